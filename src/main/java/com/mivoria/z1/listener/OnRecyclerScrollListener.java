package com.mivoria.z1.listener;

/**
 * A horizontal strip that settles on one item after a scroll: the position of that item.
 */
public interface OnRecyclerScrollListener {
    void onScroll(int position);
}
