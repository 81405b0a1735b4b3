/*
 * A flat progress bar with the percentage written at the end of the filled part ("45%"), for
 * following a remote's code-library download on the device screens. setProgress takes 0 to
 * getMax() (100 unless set otherwise); the filled part is blue, the rest light grey.
 */
package com.mivoria.z1.devicea2.tva2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Draws the bar itself instead of the platform drawable: a filled line, the percentage label right
 * after it, then an empty line up to the right edge. onMeasure sizes the view to fit the taller of
 * the bar and the text, and onDraw works everything out from getProgress and getMax at each draw.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private static final int REACHED_COLOR = 0xFF398DEE;
    private static final int UNREACHED_COLOR = 0xFFE3E3E3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Bar thickness and the label gaps are in dp, and the text size is in sp, so all of them
        // scale with the screen and the font setting.
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textOffset = 6 * density;
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        setIndeterminate(false);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        float textHeight = paint.descent() - paint.ascent();
        // The height is the taller of the bar and the text line, plus padding; resolveSize still
        // gives way to an exact or smaller parent limit.
        int height = (int) Math.ceil(Math.max(barHeight, textHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, View.resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float width = right - left;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A max of zero or less is treated as 100, so the division below never divides by zero.
        int max = getMax() <= 0 ? 100 : getMax();
        float ratio = Math.max(0f, Math.min(1f, getProgress() / (float) max));
        String text = Math.round(ratio * 100) + "%";
        float textWidth = paint.measureText(text);

        // The label and its two gaps are taken out of the track first. For example, with a width
        // of 200, a label 20 wide and gaps of 6, 168 are left to fill, and 45% ends the fill at
        // left + 75.6.
        float reachedEnd = left + ratio * (width - textWidth - 2 * textOffset);
        paint.setStrokeWidth(barHeight);
        if (reachedEnd > left) {
            paint.setColor(REACHED_COLOR);
            canvas.drawLine(left, centerY, reachedEnd, centerY, paint);
        }
        float textX = reachedEnd + textOffset;
        paint.setColor(REACHED_COLOR);
        // Moving the baseline down by half of (ascent + descent) centres the text on the bar line.
        canvas.drawText(text, textX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        float unreachedStart = textX + textWidth + textOffset;
        // At 100% this start equals right, so no grey line is drawn.
        if (unreachedStart < right) {
            paint.setColor(UNREACHED_COLOR);
            canvas.drawLine(unreachedStart, centerY, right, centerY, paint);
        }
    }
}
