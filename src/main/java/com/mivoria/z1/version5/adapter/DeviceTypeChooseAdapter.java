/*
 * A grid of type labels for a device (窗帘, 纱帘, 筒灯...), one cell per label of the caller's list:
 * the chosen label is drawn in the app's blue with white text, the others grey. setAddressId names
 * the label chosen at first (the device's current type). A tap chooses the tapped label and tells
 * the listener its position; with canCancel, a tap on the chosen label clears the choice instead
 * (and is still told).
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.listener.OnRecyclerListener;

import java.util.List;

public class DeviceTypeChooseAdapter extends RecyclerView.Adapter<DeviceTypeChooseAdapter.TypeHolder> {
    private final Context mContext;
    private final List<String> mTypes;
    private final boolean canCancel;
    private OnRecyclerListener mOnItemClickListener;
    /** The chosen label, or null. */
    private String chosen;

    public DeviceTypeChooseAdapter(Context context, List<String> types, boolean canCancel) {
        mContext = context;
        mTypes = types;
        this.canCancel = canCancel;
    }

    /** Chooses the given label, as the device's current type. */
    public void setAddressId(String label) {
        chosen = label;
        notifyDataSetChanged();
    }

    public void setmOnItemClickListener(OnRecyclerListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        String label = mTypes.get(position);
        boolean marked = TextUtils.equals(label, chosen);
        holder.name.setText(label);
        holder.cell.setBackgroundResource(marked ? R.color.z1_398dee : R.color.z1_f0f0fa);
        holder.name.setTextColor(mContext.getResources().getColor(marked ? R.color.z1_ffffff : R.color.z1_333333));
        holder.cell.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            String tapped = mTypes.get(at);
            chosen = canCancel && TextUtils.equals(tapped, chosen) ? null : tapped;
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTypes == null ? 0 : mTypes.size();
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final LinearLayout cell;
        final TextView name;

        TypeHolder(View view) {
            super(view);
            cell = view.findViewById(R.id.ll_choose_cell);
            name = view.findViewById(R.id.tv_choose_name);
        }
    }
}
