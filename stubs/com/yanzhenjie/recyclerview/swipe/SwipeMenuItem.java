// Old-package face of the SwipeRecyclerView library: a swipe menu button, built with the
// library's com.yanzhenjie.recyclerview.SwipeMenuItem; its chained setters return this type.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

public class SwipeMenuItem extends com.yanzhenjie.recyclerview.SwipeMenuItem {

    public SwipeMenuItem(Context context) {
        super(context);
    }

    /** A drawable or colour resource painted behind the button. */
    @Override
    public SwipeMenuItem setBackground(int resId) {
        super.setBackground(resId);
        return this;
    }

    @Override
    public SwipeMenuItem setText(int resId) {
        super.setText(resId);
        return this;
    }

    @Override
    public SwipeMenuItem setTextColor(int color) {
        super.setTextColor(color);
        return this;
    }

    @Override
    public SwipeMenuItem setWidth(int width) {
        super.setWidth(width);
        return this;
    }

    /** Pixels, or ViewGroup.LayoutParams.MATCH_PARENT for the row's height. */
    @Override
    public SwipeMenuItem setHeight(int height) {
        super.setHeight(height);
        return this;
    }
}
