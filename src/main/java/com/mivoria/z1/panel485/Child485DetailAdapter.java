/*
 * A grid of the choices for a switch panel under a 485 converter (how many gangs it has: 一位,
 * 二位...), one cell per entry of the caller's list, showing its name. The screen marks the chosen
 * cell with setNowPosition (drawn in the app's blue with white text, none at first); a tap tells
 * the listener the tapped position.
 */
package com.mivoria.z1.panel485;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;

import java.util.List;

public class Child485DetailAdapter extends RecyclerView.Adapter<Child485DetailAdapter.ChoiceHolder> {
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
    public ChoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChoiceHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChoiceHolder holder, int position) {
        boolean marked = position == nowPosition;
        holder.name.setText(mChoices.get(position).getName());
        holder.cell.setBackgroundResource(marked ? R.color.z1_398dee : R.color.z1_f0f0fa);
        holder.name.setTextColor(mContext.getResources().getColor(marked ? R.color.z1_ffffff : R.color.z1_333333));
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

    static class ChoiceHolder extends RecyclerView.ViewHolder {
        final LinearLayout cell;
        final TextView name;

        ChoiceHolder(View view) {
            super(view);
            cell = view.findViewById(R.id.ll_choose_cell);
            name = view.findViewById(R.id.tv_choose_name);
        }
    }
}
