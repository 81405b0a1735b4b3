/*
 * A grid of the choices for a switch panel under a 485 converter (how many gangs it has: 一位,
 * 二位...), one cell per entry of the caller's list, showing its name. The screen marks the chosen
 * cell with setNowPosition (drawn in the app's blue with white text, none at first); a tap tells
 * the listener the tapped position.
 */
package com.mivoria.z1.panel485;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.version5.adapter.ChooseCellHolder;

import java.util.List;

public class Child485DetailAdapter extends RecyclerView.Adapter<ChooseCellHolder> {
    private final Context mContext;
    private final List<HouseEntity.DataBean> mChoices;
    private OnRecyclerClickListener mOnItemClickListener;
    /** The marked cell, -1 for none. */
    private int nowPosition = -1;

    public Child485DetailAdapter(Context context, List<HouseEntity.DataBean> choices) {
        mContext = context;
        mChoices = choices;
    }

    public void setmOnItemClickListener(OnRecyclerClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Marks the cell at this position as the chosen one. */
    public void setNowPosition(int position) {
        nowPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChooseCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChooseCellHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseCellHolder holder, int position) {
        boolean marked = position == nowPosition;
        holder.show(mChoices.get(position).getName(), marked);
        holder.cell.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChoices == null ? 0 : mChoices.size();
    }
}
