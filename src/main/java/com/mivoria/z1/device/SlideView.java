/*
 * A list row that can slide left to uncover a red "删除" button (id deleteDevice) at its end. The
 * row's own view goes in with setContentView; shrink() closes the row again, as a recycled row
 * must be before it is bound to other data. The first constructor flag lets the user slide the
 * row; the second shows the delete button at all. A row that cannot slide passes every touch to
 * its content, so list taps and expanding work as on a plain row; its delete button is still
 * there for the adapter to bind, out of sight.
 */
package com.mivoria.z1.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.mivoria.z1.R;

public class SlideView extends ViewGroup {
    private static final int HOLDER_WIDTH_DP = 80;

    private final boolean canSlide;
    private final TextView deleteView;
    private final Scroller scroller;
    private final int touchSlop;
    private View contentView;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlideView(Context context, boolean canSlide, boolean showDelete) {
        super(context);
        this.canSlide = canSlide;
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        deleteView = new TextView(context);
        deleteView.setId(R.id.deleteDevice);
        deleteView.setText(R.string.light_new_delete);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundColor(0xFFFF3B30);
        deleteView.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
        addView(deleteView);
    }

    /** Puts the row's own view in, replacing any earlier one. */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0);
    }

    /** Closes the row at once. */
    public void shrink() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    private int holderWidth() {
        return (int) (HOLDER_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null) {
            LayoutParams params = contentView.getLayoutParams();
            int childHeightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            height = contentView.getMeasuredHeight();
        }
        deleteView.measure(MeasureSpec.makeMeasureSpec(holderWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (contentView != null) {
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        }
        deleteView.layout(width, 0, width + deleteView.getMeasuredWidth(), deleteView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSlide) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSlide) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int scroll = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(holderWidth(), scroll)), 0);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int target = getScrollX() > holderWidth() / 2 ? holderWidth() : 0;
                scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
