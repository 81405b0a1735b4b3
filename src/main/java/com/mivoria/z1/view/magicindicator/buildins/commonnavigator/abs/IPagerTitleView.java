/*
 * A title of the tab strip, told when its page becomes or stops being the selected one and,
 * while the pager is dragged, how far its page has come in or gone out (0 to 1).
 */
package com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
