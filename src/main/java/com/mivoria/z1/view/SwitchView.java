package com.mivoria.z1.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a rounded track, blue when on and grey when off, with a white knob that
 * slides to the right when on. A tap flips the state first and then runs the click listener, so
 * the listener reads the new state from isOpened(); setOpened shows a state without telling the
 * listener, as the lists do when they bind a row.
 */
public class SwitchView extends View {
    private static final int ON_COLOR = 0xff398dee;
    private static final int OFF_COLOR = 0xffe3e3e3;
    private static final int KNOB_COLOR = 0xffffffff;
    private static final int KNOB_EDGE_COLOR = 0x22000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    /** Where the knob is drawn, 0 at the off end and 1 at the on end. */
    private float position;
    private ValueAnimator animator;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Shows the given state at once; the click listener is not called.
     */
    public void setOpened(boolean opened) {
        if (animator != null) {
            animator.cancel();
        }
        this.opened = opened;
        position = opened ? 1f : 0f;
        invalidate();
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    private void toggle() {
        opened = !opened;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, opened ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            position = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight();
                setPressed(false);
                if (inside) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The track keeps the proportions of a switch inside whatever box the layout gives.
        float trackHeight = Math.min(height, width * 0.6f);
        float trackTop = top + (height - trackHeight) / 2;
        float radius = trackHeight / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(OFF_COLOR, ON_COLOR, position));
        rect.set(left, trackTop, left + width, trackTop + trackHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = trackHeight * 0.08f;
        float knobRadius = radius - inset;
        float cx = left + radius + (width - 2 * radius) * position;
        float cy = trackTop + radius;
        paint.setColor(KNOB_EDGE_COLOR);
        canvas.drawCircle(cx, cy + inset / 2, knobRadius, paint);
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(cx, cy, knobRadius, paint);
    }

    private static int blend(int from, int to, float ratio) {
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * ratio);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * ratio);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * ratio);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
