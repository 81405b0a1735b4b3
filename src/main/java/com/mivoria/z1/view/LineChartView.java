package com.mivoria.z1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain line chart: one point per Data value, left to right in the order given, joined by
 * straight lines or by a smooth curve (setBezierLine), over an optional table of grid lines
 * (setShowTable) whose rows are setRulerYSpace apart in value units. In a horizontal scroll view
 * the points are setStepSpace dp apart; elsewhere they spread over the width given. Each point is
 * labelled under the chart with its number, 1 for the first. Values are whole numbers; a caller with decimals scales them first
 * (ElectricByMonthActivity passes hundredths of a unit), so the rows carry no numbers.
 */
public class LineChartView extends View {
    private static final int LINE_COLOR = 0xff398dee;
    private static final int FILL_COLOR = 0x22398dee;
    private static final int GRID_COLOR = 0xffe3e3e3;
    private static final int LABEL_COLOR = 0xff999999;

    /**
     * One point of the chart.
     */
    public static class Data {
        private final int value;

        public Data(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final List<Data> data = new ArrayList<>();
    private int rulerYSpace;
    private int stepSpaceDp = 30;
    private boolean bezierLine;
    private boolean showTable;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(LINE_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILL_COLOR);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(GRID_COLOR);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(LINE_COLOR);
        labelPaint.setColor(LABEL_COLOR);
        labelPaint.setTextSize(10 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<Data> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        requestLayout();
        invalidate();
    }

    /**
     * The distance between two grid rows, in value units; 0 or less lets the chart pick ten rows
     * up to its largest value.
     */
    public void setRulerYSpace(int rulerYSpace) {
        this.rulerYSpace = rulerYSpace;
        invalidate();
    }

    /**
     * The distance between two neighbouring points, in dp, when the chart sits in a horizontal
     * scroll view.
     */
    public void setStepSpace(int stepSpace) {
        this.stepSpaceDp = stepSpace;
        requestLayout();
        invalidate();
    }

    public void setBezierLine(boolean bezierLine) {
        this.bezierLine = bezierLine;
        invalidate();
    }

    public void setShowTable(boolean showTable) {
        this.showTable = showTable;
        invalidate();
    }

    private float sideMargin() {
        return 16 * density;
    }

    private float labelHeight() {
        return 20 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int steps = Math.max(data.size() - 1, 1);
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + 2 * sideMargin()
                + steps * stepSpaceDp * density);
        // Inside a horizontal scroll view (no limit) the chart is as wide as its steps need;
        // elsewhere it takes the width it is given and spreads or packs the points over it.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? wanted : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize((int) (200 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + sideMargin();
        float right = getWidth() - getPaddingRight() - sideMargin();
        float top = getPaddingTop() + 8 * density;
        float bottom = getHeight() - getPaddingBottom() - labelHeight();
        if (right <= left || bottom <= top) {
            return;
        }

        int max = 0;
        for (Data d : data) {
            max = Math.max(max, d.getValue());
        }
        int rows;
        float yMax;
        if (rulerYSpace > 0) {
            rows = Math.max(1, (int) Math.ceil(max / (double) rulerYSpace));
            yMax = (float) rows * rulerYSpace;
        } else {
            rows = 10;
            yMax = Math.max(max, 1);
        }

        int count = data.size();
        float step = count > 1 ? (right - left) / (count - 1) : 0;

        if (showTable) {
            for (int i = 0; i <= rows; i++) {
                float y = bottom - (bottom - top) * i / rows;
                canvas.drawLine(left, y, right, y, gridPaint);
            }
            for (int i = 0; i < count; i++) {
                float x = left + step * i;
                canvas.drawLine(x, top, x, bottom, gridPaint);
            }
        } else {
            canvas.drawLine(left, bottom, right, bottom, gridPaint);
        }

        if (count == 0) {
            return;
        }
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = count > 1 ? left + step * i : (left + right) / 2;
            float value = Math.max(0, data.get(i).getValue());
            ys[i] = bottom - (bottom - top) * Math.min(value / yMax, 1f);
        }

        Path line = new Path();
        line.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            if (bezierLine) {
                float midX = (xs[i - 1] + xs[i]) / 2;
                line.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        if (count > 1) {
            Path area = new Path(line);
            area.lineTo(xs[count - 1], bottom);
            area.lineTo(xs[0], bottom);
            area.close();
            canvas.drawPath(area, fillPaint);
            canvas.drawPath(line, linePaint);
        }

        float labelY = bottom + labelHeight() - 6 * density;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(xs[i], ys[i], 3 * density, pointPaint);
            canvas.drawText(String.valueOf(i + 1), xs[i], labelY, labelPaint);
        }
    }
}
