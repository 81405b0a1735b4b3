package com.mivoria.z1.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A tap on a RecyclerView row together with a code that the adapter chooses to say what was
 * tapped (which part of the row, or which action), and a long press that hands over the row's
 * view holder. Listeners that ignore long presses need not override it.
 */
public interface OnRecyclerTypeClickListener {
    void onClick(View view, int position, int type);

    default void onLongClick(RecyclerView.ViewHolder holder, int position) {
    }
}
