/*
 * One sector of the round direction pad (PieChartView): its index (0 down, 1 left, 2 up, 3 right
 * for the four-sector pads), its share of the circle in degrees, its fill colour, and where it
 * starts and how far it sweeps in screen degrees (clockwise from three o'clock).
 */
package com.mivoria.z1.device.tv;

public class FanItem {
    private final int id;
    private final double value;
    private final int color;
    private float startAngle;
    private float sweepAngle;

    public FanItem(int id, double value, int color) {
        this.id = id;
        this.value = value;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public double getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    /** Whether the screen angle (0 to 360) falls in this sector. */
    public boolean contains(float angle) {
        float from = ((startAngle % 360) + 360) % 360;
        float offset = ((angle - from) % 360 + 360) % 360;
        return offset < sweepAngle;
    }
}
