/*
 * A StaggeredGridLayoutManager for the home and find pages, built from a context, a span count
 * and an orientation. Like RecyclerViewNoBugLinearLayoutManager, it logs and skips the
 * IndexOutOfBoundsException that RecyclerView throws when the data changed without the matching
 * notify call, instead of crashing.
 */
package com.mivoria.z1.version5.weidget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivoria.z1.utils.LogUtils;

public class MyStaggerGrildLayoutManger extends StaggeredGridLayoutManager {

    public MyStaggerGrildLayoutManger(Context context, int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.INSTANCE.e("MyStaggerGrild", "onLayoutChildren: " + e.getMessage());
        }
    }
}
