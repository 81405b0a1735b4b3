package com.mivoria.z1.listener;

import android.view.View;

import java.util.List;

/**
 * A tap on a RecyclerView row that carries a list of image paths, such as a photo grid: the view
 * tapped, the row's position, the paths the adapter holds and a code saying which action the tap
 * means (for example 0 to preview and 1 to remove). A long press reports the view and position;
 * listeners that ignore long presses need not override it.
 */
public interface OnRecyclerItemClickListener {
    void onClick(View view, int position, List<String> imgList, int actionType);

    default void onLongClick(View view, int position) {
    }
}
