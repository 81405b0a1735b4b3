/*
 * The pager of the main screen and of the pages inside it. The bottom tabs or the radio buttons
 * above the pages change the page (setCurrentItem), so swiping between pages is off until a
 * caller turns it on with setScanScroll(true), as the home page's weather pager and the scene
 * page's scene/automation pager do.
 */
package com.mivoria.z1.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MainViewPager extends ViewPager {
    /**
     * Whether a swipe moves to the next page; false until set otherwise.
     */
    private boolean isCanScroll = false;

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
