/*
 * The mark under the selected title of the tab strip: it learns where the titles are, then
 * follows the pager's scroll and selection.
 */
package com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs;

import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The bounds of each title (and of its content), in the strip's coordinates. */
    void onPositionDataProvide(List<PositionData> dataList);
}
