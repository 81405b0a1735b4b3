package com.mivoria.z1.listener;

import android.view.View;

/**
 * A tap on a RecyclerView row: the view tapped and the row's adapter position.
 */
public interface OnRecyclerClickListener {
    void onClick(View view, int position);
}
