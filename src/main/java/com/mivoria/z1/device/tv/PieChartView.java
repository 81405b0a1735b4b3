/*
 * The round direction pad of the remote-control screens (sweeper, projector, music): a circle cut
 * into sectors, each a key. setFanClickAbleData gives the sectors' shares of the circle (in
 * degrees, e.g. four of 90), their fill colours (0 draws nothing, so the pad's own picture shows
 * through), an extra turn in degrees, and the screen's Handler, on which the long-press timer
 * runs. The first sector is centred at the bottom and the others follow clockwise, so four equal
 * sectors are 0 down, 1 left, 2 up and 3 right. A finger put down on a sector reports
 * onFanClick; held past the long-press time it sets isLongClickModule and reports
 * onFanLongClick; lifted it reports onUp. isLongClickModule stays as the last press left it
 * until the next press starts, so onUp can tell a long press from a tap.
 */
package com.mivoria.z1.device.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {
    /**
     * Whether the press under way (or the last one) was held long enough to be a long press.
     */
    public static boolean isLongClickModule = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final List<FanItem> items = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnFanItemClickListener listener;
    private FanItem pressed;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (pressed != null) {
                isLongClickModule = true;
                if (listener != null) {
                    listener.onFanLongClick(pressed);
                }
            }
        }
    };

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFanClickAbleData(double[] values, int[] colors, double startPosition, Handler handler) {
        if (handler != null) {
            this.handler = handler;
        }
        items.clear();
        double total = 0;
        for (double value : values) {
            total += value;
        }
        if (values.length == 0 || total <= 0) {
            invalidate();
            return;
        }
        float start = (float) (90 - values[0] * 360 / total / 2 + startPosition);
        for (int i = 0; i < values.length; i++) {
            int color = colors != null && i < colors.length ? colors[i] : 0;
            FanItem item = new FanItem(i, values[i], color);
            float sweep = (float) (values[i] * 360 / total);
            item.setStartAngle(start);
            item.setSweepAngle(sweep);
            items.add(item);
            start += sweep;
        }
        invalidate();
    }

    public void setOnFanClick(OnFanItemClickListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        oval.set(centerX() - r, centerY() - r, centerX() + r, centerY() + r);
        for (FanItem item : items) {
            if (item.getColor() == 0) {
                continue;
            }
            paint.setColor(item.getColor());
            canvas.drawArc(oval, item.getStartAngle(), item.getSweepAngle(), true, paint);
        }
    }

    /** The sector under the point, or null outside the circle. */
    private FanItem itemAt(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        if (dx * dx + dy * dy > radius() * radius()) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        for (FanItem item : items) {
            if (item.contains(angle)) {
                return item;
            }
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                FanItem item = itemAt(event.getX(), event.getY());
                if (item == null) {
                    return false;
                }
                pressed = item;
                isLongClickModule = false;
                if (listener != null) {
                    listener.onFanClick(item);
                }
                handler.removeCallbacks(longPress);
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (pressed != null) {
                    FanItem released = pressed;
                    pressed = null;
                    if (listener != null) {
                        listener.onUp(released);
                    }
                }
                return true;
            default:
                return pressed != null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(longPress);
        super.onDetachedFromWindow();
    }
}
