/*
 * A grid of the versions a device model comes in, one cell per version of the caller's list,
 * showing the version's value. A tap marks the tapped cell as the chosen one (drawn in the app's
 * blue with white text; at most one is) and tells the listener its position.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.database.entity.entity5.AllDeviceTypeEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;

import java.util.List;

public class ChooseVersionAdapter extends RecyclerView.Adapter<ChooseCellHolder> {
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
    public ChooseCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChooseCellHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseCellHolder holder, int position) {
        boolean marked = position == chosen;
        holder.show(mVersions.get(position).getValue(), marked);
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
}
