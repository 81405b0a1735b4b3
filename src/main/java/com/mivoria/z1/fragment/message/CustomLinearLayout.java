/*
 * The message page's item container inside a CustomScrollView. A vertical drag that the scroll
 * view cannot follow any more (a pull down at its top, a push up at its bottom) is taken from the
 * rows and handed to this layout's own touch listener, the elastic listener that moves the
 * container with the finger and lets it spring back. Taps on the rows still reach the rows.
 */
package com.mivoria.z1.fragment.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CustomLinearLayout extends LinearLayout {
    private CustomScrollView mCustomScrollView;
    private final int mTouchSlop;
    private float mDownY;

    public CustomLinearLayout(Context context) {
        this(context, null);
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The scroll view around this layout, asked whether its content can still scroll.
     */
    public void setCustomScrollView(CustomScrollView customScrollView) {
        mCustomScrollView = customScrollView;
    }

    /**
     * Whether the layout is moved away from its place by a pull, or still springing back.
     */
    public boolean isPulled() {
        return getTranslationY() != 0f;
    }

    /**
     * Whether a finger moving by dy may pull this layout: always when there is no scroll view or
     * the layout is already pulled, otherwise only where the scroll view has reached its edge.
     */
    public boolean canPull(float dy) {
        return mCustomScrollView == null || isPulled() || mCustomScrollView.isAtEdgeFor(dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                // A touch that lands while the layout springs back takes it over at once.
                return isPulled();
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mDownY;
                return Math.abs(dy) > mTouchSlop && canPull(dy);
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }
}
