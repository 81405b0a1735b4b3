/*
 * A RecyclerView that tells its load-data listener when the user scrolls down to the end of the
 * list, so the next page can be fetched. It calls the listener once each time the end is reached
 * by a downward scroll; callers still guard against a page that is already loading.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.listener.OnRecyclerLoadDataListener;

public class LoadMoreRecyclerView extends RecyclerView {
    private OnRecyclerLoadDataListener mOnLoadDataListener;
    /**
     * The number of items when the end was last reported, or -1 once the list can scroll further
     * down again; the end is reported again only after rows were added or the list moved away
     * from its end, so one arrival gives one call.
     */
    private int mReportedCount = -1;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLoadDataListener(OnRecyclerLoadDataListener onLoadDataListener) {
        mOnLoadDataListener = onLoadDataListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (canScrollVertically(1)) {
            mReportedCount = -1;
            return;
        }
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (dy > 0 && count != mReportedCount && mOnLoadDataListener != null) {
            mReportedCount = count;
            mOnLoadDataListener.onLoadMore();
        }
    }
}
