package com.mivoria.z1.listener;

/**
 * Clicks on a TitleView: back, the right-hand function, and the right-hand text.
 */
public interface OnTitleItemClickListener {
    void onBack();

    void onFunction();

    void onFunctionText();
}
