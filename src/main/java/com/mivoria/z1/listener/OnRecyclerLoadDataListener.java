package com.mivoria.z1.listener;

/**
 * Called by a list that has been scrolled to its end, so the next page can be loaded.
 */
public interface OnRecyclerLoadDataListener {
    void onLoadMore();
}
