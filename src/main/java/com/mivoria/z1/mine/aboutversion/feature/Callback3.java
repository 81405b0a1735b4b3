package com.mivoria.z1.mine.aboutversion.feature;

/**
 * A dialog's answer with two texts: which button was pressed (1 confirm, 0 cancel), the value or
 * name entered, and a second text that goes with it (a model, or how the value reads).
 */
public interface Callback3 {
    void callback(int position, String positionName, String model);
}
