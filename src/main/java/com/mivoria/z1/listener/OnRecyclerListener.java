package com.mivoria.z1.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A tap on a RecyclerView row, and a long press that hands over the row's view holder (for
 * example to start a drag). Listeners that ignore long presses need not override it.
 */
public interface OnRecyclerListener {
    void onClick(View view, int position);

    default void onLongClick(RecyclerView.ViewHolder holder, int position) {
    }
}
