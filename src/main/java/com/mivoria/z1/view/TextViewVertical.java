/*
 * A label written top to bottom, one character under another, for the names on the keys of a
 * wall switch panel drawn as on the real panel. Text, colour and size are set as on any TextView;
 * the column is centred in the view.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewVertical extends AppCompatTextView {

    public TextViewVertical(Context context) {
        super(context);
    }

    public TextViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Height of one character cell: from the font's ascent, which is negative and above the
     * baseline, down to its descent, so each character placed in a cell of this height fits the
     * paint's current text size.
     */
    private float lineHeight(TextPaint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size asked for is the widest single character by one cell per character, plus
        // padding, raised to the suggested minimum and then fitted to the parent's specs by
        // resolveSize; e.g. three characters with a 20 px cell and no padding ask for 60 px of
        // height.
        TextPaint paint = getPaint();
        CharSequence text = getText();
        float columnWidth = 0;
        // Each character is measured alone because each sits alone on its row; an empty text gives
        // a width and height of the padding only.
        for (int i = 0; i < text.length(); i++) {
            columnWidth = Math.max(columnWidth, paint.measureText(text, i, i + 1));
        }
        int width = (int) Math.ceil(columnWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(lineHeight(paint) * text.length()) + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Align.CENTER makes x the centre of each character rather than its left edge, so glyphs
        // of different widths share one vertical axis.
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        CharSequence text = getText();
        float line = lineHeight(paint);
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Spare height is split above and below the column; when the text is taller than the view
        // the offset stays 0, so the column starts at the top padding and runs past the bottom
        // instead of the top.
        float top = getPaddingTop() + Math.max(0, (innerHeight - line * text.length()) / 2);
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float ascent = paint.getFontMetrics().ascent;
        for (int i = 0; i < text.length(); i++) {
            // The baseline is the cell's top minus the negative ascent, putting the glyph's top at
            // the cell's top; e.g. top 10, cell 20, ascent -16, i = 2 gives baseline 10 + 40 + 16
            // = 66.
            canvas.drawText(text, i, i + 1, x, top + line * i - ascent, paint);
        }
    }
}
