/*
 * The letter index beside the brand list: "A" to "Z" and "#" from top to bottom. Touching or
 * sliding over it reports the letter under the finger to the listener (once per letter),
 * highlights it, and shows it large in the overlay TextView given by setTextView until the finger
 * lifts.
 */
package com.mivoria.z1.version4.devicelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * The letters are drawn in this order, top to bottom. SortAdapter also returns this array as
     * its sections.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int TEXT_COLOR = 0xFF999999;
    private static final int CHOSEN_COLOR = 0xFF398DEE;
    private static final int TOUCHED_BACKGROUND = 0x22000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /** The letter under the finger, or -1. */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 12sp in pixels, using scaledDensity so it follows the user's font size
        // setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The overlay that shows the touched letter large; it is hidden when the finger lifts. */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The padded height is split evenly among the 27 letters. For example, a height of 540
        // gives a cell of 20.
        float cell = height / (float) LETTERS.length;
        // With the paint aligned to CENTER, each letter is centred on the middle of the content
        // width.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // This is the offset from a cell's top to the baseline that centres the glyph's
        // ascent-to-descent box in the cell.
        float baseline = (cell - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? CHOSEN_COLOR : TEXT_COLOR);
            paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(LETTERS[i], x, getPaddingTop() + cell * i + baseline, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The finger's position in the padded height is scaled to a letter index. For example,
        // with a height of 540 and no padding, y = 45 gives 45 / 540 × 27 = 2.25, which is index
        // 2, "C". A view with no height gives -1 before clamping.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // A finger above or below the bar is clamped to "A" or "#", so LETTERS[index] is always in
        // range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(TOUCHED_BACKGROUND);
                // The listener and overlay are updated only when the finger enters a new letter.
                // Moving within one cell reports nothing more.
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                // Returning true for down and move keeps the rest of the gesture coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lift, cancel and any other action reset the bar. Setting choose back to -1 makes the
            // next touch on the same letter report again.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
        }
    }
}
