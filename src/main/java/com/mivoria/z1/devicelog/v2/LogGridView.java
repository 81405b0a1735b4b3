package com.mivoria.z1.devicelog.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, for use inside a scroll view, where a plain
 * GridView would show only its first row and scroll on its own.
 */
public class LogGridView extends GridView {

    public LogGridView(Context context) {
        super(context);
    }

    public LogGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest height a measure spec can carry, so every row is laid out.
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
