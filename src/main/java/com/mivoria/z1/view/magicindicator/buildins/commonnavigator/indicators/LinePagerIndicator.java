/*
 * A line along the bottom of the tab strip under the selected title, sliding with the pager.
 * MODE_MATCH_EDGE spans the whole title, MODE_WRAP_CONTENT only the title's content; either way
 * xOffset pixels are left free at each end. Its colour is the first of setColors, or the one
 * for the page (the colours repeat along the pages).
 */
package com.mivoria.z1.view.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    /**
     * Empty until the navigator's first layout provides bounds; until then onDraw draws nothing.
     */
    private List<PositionData> positions = new ArrayList<>();
    /**
     * One blue colour by default, so the line is drawn even if setColors is never called.
     */
    private List<Integer> colors = new ArrayList<>(Arrays.asList(0xFF398DEE));
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float xOffset;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        // 3 dp converted to pixels with the screen density.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColors(Integer... colors) {
        // A null or empty call keeps the colours already set.
        if (colors != null && colors.length > 0) {
            this.colors = new ArrayList<>(Arrays.asList(colors));
            invalidate();
        }
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // Offset 0 snaps the line fully under the selected title.
        this.positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (positions.isEmpty()) {
            return;
        }
        // Indices are capped at the last title, so on the last page current and next are the same
        // and the line stays put.
        int last = positions.size() - 1;
        PositionData current = positions.get(Math.min(position, last));
        PositionData next = positions.get(Math.min(position + 1, last));
        // Both ends move linearly from the current title toward the next; e.g. current 0 to 100,
        // next 100 to 260, offset 0.5 gives a line from 50 to 180.
        float left = start(current) + (start(next) - start(current)) * positionOffset;
        float right = end(current) + (end(next) - end(current)) * positionOffset;
        // When xOffset insets both ends past each other, the line collapses to zero width at the
        // midpoint instead of being drawn reversed.
        if (right < left) {
            left = right = (left + right) / 2;
        }
        // The colour follows the page on the left of the drag and repeats along the pages; e.g.
        // three colours on page 4 give the second colour. It changes in one step rather than
        // blending.
        paint.setColor(colors.get(Math.min(position, last) % colors.size()));
        // The line sits on the view's bottom edge; a corner radius of half its height rounds both
        // ends.
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, paint);
    }

    private float start(PositionData data) {
        // xOffset is added at the start and subtracted at the end, narrowing the line by xOffset
        // at each side.
        return (mode == MODE_WRAP_CONTENT ? data.contentLeft : data.left) + xOffset;
    }

    private float end(PositionData data) {
        return (mode == MODE_WRAP_CONTENT ? data.contentRight : data.right) - xOffset;
    }
}
