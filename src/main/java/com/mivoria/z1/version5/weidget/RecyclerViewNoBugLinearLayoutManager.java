/*
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" error: when the
 * adapter's data changed without the matching notify call, the IndexOutOfBoundsException thrown
 * while laying out is logged and the layout is skipped, instead of crashing the app. The next
 * notify lays the list out again.
 */
package com.mivoria.z1.version5.weidget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.utils.LogUtils;

public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.INSTANCE.e("RecyclerViewNoBug", "onLayoutChildren: " + e.getMessage());
        }
    }
}
