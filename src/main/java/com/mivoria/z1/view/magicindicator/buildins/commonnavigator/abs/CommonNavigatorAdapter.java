/*
 * What a CommonNavigator shows: how many titles, the view of each title, and the indicator
 * drawn under the selected one.
 */
package com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
