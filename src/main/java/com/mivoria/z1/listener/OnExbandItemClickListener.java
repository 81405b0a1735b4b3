package com.mivoria.z1.listener;

import android.view.View;

/**
 * A click on an item of a grouped list: the group, the item in it, and how it was chosen.
 */
public interface OnExbandItemClickListener {
    void onClick(View v, int groupPosition, int itemPosition, int childClickMode, int groupTitle, String code);
}
