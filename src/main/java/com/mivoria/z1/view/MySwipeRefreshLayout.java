/*
 * The home pages' pull-to-refresh. Like SwipeRefreshLayout, but a refresh needs a longer,
 * deliberate pull: the finger must move down setTouchSlop() pixels before the layout takes the
 * gesture from its content, and a gesture that starts sideways (the weather pager, the camera
 * strip) stays with the content for its whole length.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private final int systemTouchSlop;
    /**
     * How far, in pixels, the finger must move down before a pull starts.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set when the gesture under way went sideways first, so it is left to the content.
     */
    private boolean sideways;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        systemTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchSlop = systemTouchSlop;
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = Math.max(touchSlop, systemTouchSlop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (sideways) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - downX);
                float dy = ev.getY() - downY;
                if (dx > systemTouchSlop && dx > Math.abs(dy)) {
                    sideways = true;
                    return false;
                }
                if (dy < touchSlop) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
