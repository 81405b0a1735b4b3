/*
 * Where a title of the tab strip lies: its left and right edges and those of its content, in
 * pixels from the strip's left edge.
 */
package com.mivoria.z1.view.magicindicator.buildins.commonnavigator.model;

public class PositionData {

    public int left;
    public int right;
    public int contentLeft;
    public int contentRight;
}
