package com.mivoria.z1.mine.aboutversion.feature;

/**
 * A dialog's answer: which button was pressed (1 confirm, 0 cancel) or which item was chosen.
 */
public interface Callback {
    void callback(int position);
}
