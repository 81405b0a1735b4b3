package com.mivoria.z1.mine.aboutversion.feature;

/**
 * A dialog's answer with the text that was entered.
 */
public interface Callback1 {
    void callback(int position, String positioName);
}
