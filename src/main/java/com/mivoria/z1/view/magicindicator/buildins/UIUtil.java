/*
 * Size conversion for the tab strip: density-independent pixels to screen pixels.
 */
package com.mivoria.z1.view.magicindicator.buildins;

import android.content.Context;

public class UIUtil {

    /** dp to px, rounded; e.g. 2 dp on a density-3 screen gives 6 px. */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
