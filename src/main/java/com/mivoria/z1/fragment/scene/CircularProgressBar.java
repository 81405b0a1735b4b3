/*
 * setProgress clamps and stores the value and asks for a redraw. onDraw then fits the largest ring
 * the padded area allows, centred in it, and draws the full track before the arc. Both paints
 * share one stroke width, set once from the screen density.
 */
package com.mivoria.z1.fragment.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100: a grey track
 * with a blue arc over it. Values outside 0..100 are held at the ends.
 */
public class CircularProgressBar extends View {
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xffe3e3e3);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xff398dee);
    }

    public void setProgress(int progress) {
        // For example 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 160 dp; resolveSize lets an exact size from the parent win and
        // shrinks this to an at-most limit.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A stroke is centred on the oval's edge, so taking off one stroke width keeps its outer
        // half inside the view: a 320 px square with a 12 px stroke gets a 308 px oval from 6 to
        // 314.
        float diameter = Math.min(width, height) - trackPaint.getStrokeWidth();
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        oval.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (progress > 0) {
            // The arc starts at -90 degrees, the top, since 0 is at three o'clock; progress 25
            // sweeps 360 * 25 / 100 = 90 degrees and ends at the right.
            canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
        }
    }
}
