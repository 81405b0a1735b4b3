/*
 * The message page's ScrollView. It scrolls its content as usual, but when the content is already
 * at its top and the finger pulls down, or at its bottom and the finger pushes up, or while the
 * content is still pulled away from its place, it leaves the gesture to its CustomLinearLayout,
 * whose elastic touch listener then drags the content and lets it spring back.
 */
package com.mivoria.z1.fragment.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private CustomLinearLayout mCustomLinearLayout;
    private float mDownY;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The container inside this view that takes the pulls this view lets go.
     */
    public void setCustomLinearLayout(CustomLinearLayout customLinearLayout) {
        mCustomLinearLayout = customLinearLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCustomLinearLayout != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (mCustomLinearLayout.isPulled() || isAtEdgeFor(ev.getY() - mDownY)) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Whether the content cannot scroll any further in the direction a finger moving by dy would
     * scroll it: a pull down (dy > 0) at the top, or a push up (dy < 0) at the bottom.
     */
    boolean isAtEdgeFor(float dy) {
        if (dy > 0) {
            return !canScrollVertically(-1);
        }
        if (dy < 0) {
            return !canScrollVertically(1);
        }
        return false;
    }
}
