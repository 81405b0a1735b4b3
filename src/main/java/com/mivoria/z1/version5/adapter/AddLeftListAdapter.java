/*
 * The index of the add-device catalogue: one row per category name, the current one (setNowPosition,
 * the first at start) marked with a blue bar and blue text. A tap makes the tapped category the
 * current one and tells the listener its position (as groupPosition; the item is 0 and the code is
 * the category's name), so the screen can scroll the model list to it.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.AllDeviceTypeEntity;
import com.mivoria.z1.listener.OnExbandItemClickListener;

import java.util.List;

public class AddLeftListAdapter extends RecyclerView.Adapter<AddLeftListAdapter.LeftHolder> {
    private final Context mContext;
    private final List<AllDeviceTypeEntity.DataBean> mCategories;
    private OnExbandItemClickListener mOnItemClickListener;
    private int nowPosition;

    public AddLeftListAdapter(Context context, List<AllDeviceTypeEntity.DataBean> categories) {
        mContext = context;
        mCategories = categories;
    }

    public void setmOnItemClickListener(OnExbandItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Marks the category at this position as the current one. */
    public void setNowPosition(int position) {
        nowPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LeftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LeftHolder(LayoutInflater.from(mContext).inflate(R.layout.item_add_left, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LeftHolder holder, int position) {
        AllDeviceTypeEntity.DataBean category = mCategories.get(position);
        boolean now = position == nowPosition;
        holder.name.setText(category.getName());
        holder.name.setTextColor(mContext.getResources().getColor(now ? R.color.z1_398dee : R.color.z1_333333));
        holder.mark.setVisibility(now ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setBackgroundResource(now ? R.color.z1_ffffff : R.color.z1_f0f0fa);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            setNowPosition(at);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at, 0, 0, 0, mCategories.get(at).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories == null ? 0 : mCategories.size();
    }

    static class LeftHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View mark;

        LeftHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_left_name);
            mark = view.findViewById(R.id.v_left_mark);
        }
    }
}
