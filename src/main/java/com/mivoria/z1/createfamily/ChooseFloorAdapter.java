/*
 * Lists floor names for the floor picking screen, one row each.
 */
package com.mivoria.z1.createfamily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;

import java.util.List;

/**
 * Binds each string of the given list to one row's text, in list order. The list is kept by
 * reference, so changes made to it show only after the owner calls a notify method.
 */
public class ChooseFloorAdapter extends RecyclerView.Adapter<ChooseFloorAdapter.FloorViewHolder> {
    private final Context mContext;
    private final List<String> mFloorList;

    public ChooseFloorAdapter(Context context, List<String> floorList) {
        this.mContext = context;
        this.mFloorList = floorList;
    }

    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the context given at construction and are not attached to the
        // parent here; the RecyclerView attaches them itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_floor, parent, false);
        return new FloorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FloorViewHolder holder, int position) {
        holder.floorTv.setText(mFloorList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return mFloorList == null ? 0 : mFloorList.size();
    }

    static class FloorViewHolder extends RecyclerView.ViewHolder {
        final TextView floorTv;

        FloorViewHolder(View itemView) {
            super(itemView);
            floorTv = itemView.findViewById(R.id.tv_floor_name);
        }
    }
}
