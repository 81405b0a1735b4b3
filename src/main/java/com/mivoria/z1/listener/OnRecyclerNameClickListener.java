package com.mivoria.z1.listener;

import android.view.View;

/**
 * A tap on a named key of a remote's key grid: the view tapped and the key's name (e.g. "power").
 */
public interface OnRecyclerNameClickListener {
    void onClick(View view, String strName);
}
