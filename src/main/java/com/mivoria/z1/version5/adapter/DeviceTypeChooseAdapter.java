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
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.listener.OnRecyclerListener;

import java.util.List;

public class DeviceTypeChooseAdapter extends RecyclerView.Adapter<ChooseCellHolder> {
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
    public ChooseCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChooseCellHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseCellHolder holder, int position) {
        String label = mTypes.get(position);
        boolean marked = TextUtils.equals(label, chosen);
        holder.show(label, marked);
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
}
