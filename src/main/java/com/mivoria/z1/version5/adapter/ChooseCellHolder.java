/*
 * A cell of the choosing grids (item_choose_cell): a name on grey, or in white on the app's blue
 * when the cell is the chosen one, with an icon above it that only the room grid shows.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;

public class ChooseCellHolder extends RecyclerView.ViewHolder {
    public final LinearLayout cell;
    public final ImageView icon;
    public final TextView name;

    public ChooseCellHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_choose_cell, parent, false));
        cell = itemView.findViewById(R.id.ll_choose_cell);
        icon = itemView.findViewById(R.id.iv_choose_icon);
        name = itemView.findViewById(R.id.tv_choose_name);
    }

    /** Shows the name, drawn as the chosen cell or not. */
    public void show(CharSequence text, boolean marked) {
        name.setText(text);
        cell.setBackgroundResource(marked ? R.color.z1_398dee : R.color.z1_f0f0fa);
        name.setTextColor(itemView.getResources().getColor(marked ? R.color.z1_ffffff : R.color.z1_333333));
    }
}
