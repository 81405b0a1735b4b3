/*
 * An ExpandableListView that is as tall as all its rows, so it can sit inside a ScrollView and
 * let the ScrollView do the scrolling instead of scrolling on its own.
 */
package com.mivoria.z1.device;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class DeviceExpandableListView extends ExpandableListView {

    public DeviceExpandableListView(Context context) {
        super(context);
    }

    public DeviceExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry, so the list measures every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
