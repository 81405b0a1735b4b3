/*
 * A grid of the versions a device model comes in, one cell per version of the caller's list,
 * showing the version's value. A tap marks the tapped cell as the chosen one (drawn in the app's
 * blue with white text; at most one is) and tells the listener its position.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.AllDeviceTypeEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;

import java.util.List;

public class ChooseVersionAdapter extends RecyclerView.Adapter<ChooseVersionAdapter.VersionHolder> {
    private final Context mContext;
    private final List<AllDeviceTypeEntity.DataBean.DeviceModelsBean.VersionListBean> mVersions;
    private OnRecyclerClickListener mOnItemClickListener;
    /** The chosen cell, -1 for none. */
    private int chosen = -1;

    public ChooseVersionAdapter(Context context, List<AllDeviceTypeEntity.DataBean.DeviceModelsBean.VersionListBean> versions) {
        mContext = context;
        mVersions = versions;
    }

    public void setmOnItemClickListener(OnRecyclerClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public VersionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VersionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VersionHolder holder, int position) {
        boolean marked = position == chosen;
        holder.name.setText(mVersions.get(position).getValue());
        holder.cell.setBackgroundResource(marked ? R.color.z1_398dee : R.color.z1_f0f0fa);
        holder.name.setTextColor(mContext.getResources().getColor(marked ? R.color.z1_ffffff : R.color.z1_333333));
        holder.cell.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            chosen = at;
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVersions == null ? 0 : mVersions.size();
    }

    static class VersionHolder extends RecyclerView.ViewHolder {
        final LinearLayout cell;
        final TextView name;

        VersionHolder(View view) {
            super(view);
            cell = view.findViewById(R.id.ll_choose_cell);
            name = view.findViewById(R.id.tv_choose_name);
        }
    }
}
