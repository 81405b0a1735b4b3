/*
 * Told of presses on the sectors of the round direction pad (PieChartView): a press
 * (onFanClick), a press held past the long-press time (onFanLongClick, with
 * PieChartView.isLongClickModule then set), and the release of the finger (onUp).
 */
package com.mivoria.z1.device.tv;

public interface OnFanItemClickListener {
    void onFanClick(FanItem fanItem);

    void onFanLongClick(FanItem fanItem);

    void onUp(FanItem fanItem);
}
