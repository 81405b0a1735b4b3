/*
 * The devices synced from a linked device, one cell of a grid each, showing the row label the
 * screen built ("room-alias", or the alias alone). It renders the screen's own list, which the
 * screen refills in place, and hands a tap on a cell, with its position, to the listener. With
 * showChosen, the last tapped cell is drawn in the selected colours.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.listener.OnRecyclerListener;

import java.util.List;

public class SyncEquipmentAdapter extends RecyclerView.Adapter<SyncEquipmentAdapter.NameHolder> {
    private final Context mContext;
    private final List<String> mDatas;
    private final boolean showChosen;
    private int chosen = -1;
    private OnRecyclerListener mOnItemClickListener;

    public SyncEquipmentAdapter(Context context, List<String> datas, boolean showChosen) {
        this.mContext = context;
        this.mDatas = datas;
        this.showChosen = showChosen;
    }

    public void setmOnItemClickListener(OnRecyclerListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NameHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sync_equipment, parent, false));
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        holder.name.setText(mDatas.get(position));
        boolean isChosen = showChosen && position == chosen;
        holder.name.setTextColor(mContext.getResources().getColor(isChosen ? R.color.color_selected_tv_text : R.color.z1_333333));
        holder.name.setBackgroundColor(mContext.getResources().getColor(isChosen ? R.color.color_selected_tv_bg : R.color.color_log_tv_bg));
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            if (showChosen) {
                chosen = at;
                notifyDataSetChanged();
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onLongClick(holder, holder.getAdapterPosition());
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        final TextView name;

        NameHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_sync_equipment_name);
        }
    }
}
