/*
 * The labels of a device (its tags) as a grid of grey chips, one per tag name. Unless showAll is
 * set, at most two rows of four chips are shown.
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
import com.mivoria.z1.database.entity.Z1DetailEntity;

import java.util.List;

public class DeviceTagAdapter extends RecyclerView.Adapter<DeviceTagAdapter.TagHolder> {
    /** Chips shown when not all are: two rows of four. */
    private static final int FEW = 8;

    private final Context mContext;
    private final List<Z1DetailEntity.DataBean.TagsBean> mTags;
    private final boolean showAll;

    public DeviceTagAdapter(Context context, List<Z1DetailEntity.DataBean.TagsBean> tags, boolean showAll) {
        mContext = context;
        mTags = tags;
        this.showAll = showAll;
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        holder.name.setText(mTags.get(position).getName());
    }

    @Override
    public int getItemCount() {
        int count = mTags == null ? 0 : mTags.size();
        return showAll ? count : Math.min(count, FEW);
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TagHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_tag_name);
        }
    }
}
