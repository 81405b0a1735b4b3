/*
 * Makes a horizontal strip of camera channels come to rest with one channel lined up in the
 * middle, and tells the listener which channel that is each time a scroll settles.
 */
package com.lorreno.demo.mivoria;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.listener.OnRecyclerScrollListener;

/**
 * LinearSnapHelper does the snapping itself; this class keeps one scroll listener on whichever
 * RecyclerView it is attached to, and each time scrolling goes idle it asks findSnapView for the
 * child now lined up in the middle and passes that child's adapter position to the listener.
 */
public class CustomSnapHelper extends LinearSnapHelper {
    private OnRecyclerScrollListener mOnItemScrollListener;
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener settleListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportSnapped();
            }
        }
    };

    public void setmOnItemScrollListener(OnRecyclerScrollListener listener) {
        this.mOnItemScrollListener = listener;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView view) throws IllegalStateException {
        // Taking the listener off the previously attached view keeps that view's idle events from
        // triggering reports about the newly attached one.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(settleListener);
        }
        super.attachToRecyclerView(view);
        recyclerView = view;
        if (view != null) {
            view.addOnScrollListener(settleListener);
        }
    }

    private void reportSnapped() {
        // Nothing is reported while the helper is unattached, has no listener, or the view has no
        // layout manager yet.
        if (recyclerView == null || mOnItemScrollListener == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        View snapped = findSnapView(recyclerView.getLayoutManager());
        if (snapped == null) {
            return;
        }
        // A child that is being removed or not yet bound gives NO_POSITION, and then the settle
        // goes unreported.
        int position = recyclerView.getChildAdapterPosition(snapped);
        if (position != RecyclerView.NO_POSITION) {
            mOnItemScrollListener.onScroll(position);
        }
    }
}
