/*
 * The pager of the main screen and of the pages inside it. The bottom tabs or the radio buttons
 * above the pages change the page (setCurrentItem), so swiping between pages is off until a
 * caller turns it on with setScanScroll(true), as the home page's weather pager and the scene
 * page's scene/automation pager do.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mivoria.z1.version4.fragment.ScrollViewPager;

public class MainViewPager extends ScrollViewPager {

    public MainViewPager(Context context) {
        super(context);
        setScanScroll(false);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScanScroll(false);
    }
}
