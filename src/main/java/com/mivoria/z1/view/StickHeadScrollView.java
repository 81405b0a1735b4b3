/*
 * The hotel home page's scroll view: a header (weather, security strip) above a tab strip and a
 * pager of room pages. resetHeight makes the pager exactly as tall as the room left under the tab
 * strip, so once the header has scrolled away the tabs stay at the top (under the title bar when
 * the title lies over this view) and the pager fills the rest. While the header still shows, an
 * upward scroll that starts in a room's list scrolls the header away first; the list scrolls only
 * after that.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

public class StickHeadScrollView extends NestedScrollView {
    private View stickView;
    private View contentView;
    private View titleView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public StickHeadScrollView(Context context) {
        super(context);
    }

    public StickHeadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickHeadScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param stickView   the view that stays at the top once the header is gone (the tab strip)
     * @param contentView the view under it that gets the remaining height (the pager)
     * @param titleView   the title bar; where it lies over this view, the stick view stops under it
     */
    public void resetHeight(View stickView, View contentView, View titleView) {
        this.stickView = stickView;
        this.contentView = contentView;
        this.titleView = titleView;
        if (layoutListener == null) {
            layoutListener = this::updateContentHeight;
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        requestLayout();
    }

    private void updateContentHeight() {
        if (stickView == null || contentView == null || getHeight() == 0) {
            return;
        }
        int height = getHeight() - stickView.getHeight() - titleOverlap();
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (height > 0 && params != null && params.height != height) {
            params.height = height;
            contentView.setLayoutParams(params);
        }
    }

    /** How far the title bar reaches down over the top of this view, in pixels. */
    private int titleOverlap() {
        if (titleView == null || titleView.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int[] title = new int[2];
        int[] self = new int[2];
        titleView.getLocationInWindow(title);
        getLocationInWindow(self);
        int overlap = title[1] + titleView.getHeight() - self[1];
        return Math.max(0, Math.min(overlap, titleView.getHeight()));
    }

    /** The scroll position at which the stick view reaches its place at the top. */
    private int stickScrollY() {
        if (stickView == null) {
            return 0;
        }
        int top = 0;
        View view = stickView;
        while (view != null && view != this) {
            top += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return Math.max(0, top - titleOverlap());
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        int own = 0;
        int range = stickScrollY();
        if (dy > 0 && getScrollY() < range) {
            own = Math.min(dy, range - getScrollY());
            scrollBy(0, own);
        }
        int[] parentConsumed = new int[2];
        super.onNestedPreScroll(target, dx, dy - own, parentConsumed, type);
        consumed[0] = parentConsumed[0];
        consumed[1] = own + parentConsumed[1];
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (stickView != null && layoutListener == null) {
            layoutListener = this::updateContentHeight;
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDetachedFromWindow();
    }
}
