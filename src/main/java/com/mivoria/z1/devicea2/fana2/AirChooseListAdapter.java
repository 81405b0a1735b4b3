/*
 * The air-conditioner remote models a match found, one card each: the model's name (its number in
 * the list), a tick that chooses it (one at a time) and four buttons that test it on the device.
 * Taps go to the listener with the card's position and an action: 0 power on, 1 power off, 2 cool,
 * 3 heat, 4 the card was chosen, 5 it is no longer chosen (the image list is always null).
 */
package com.mivoria.z1.devicea2.fana2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.AirAllEntity;
import com.mivoria.z1.listener.OnRecyclerItemClickListener;

import java.util.List;

public class AirChooseListAdapter extends RecyclerView.Adapter<AirChooseListAdapter.ModelHolder> {
    private final Context mContext;
    private final List<AirAllEntity.RsBean> mModels;
    private OnRecyclerItemClickListener mOnItemClickListener;
    /** The chosen card, -1 for none. */
    private int chosen = -1;

    public AirChooseListAdapter(Context context, List<AirAllEntity.RsBean> models) {
        mContext = context;
        mModels = models;
    }

    public void setmOnItemClickListener(OnRecyclerItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ModelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModelHolder(LayoutInflater.from(mContext).inflate(R.layout.item_air_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ModelHolder holder, int position) {
        holder.model.setText(mContext.getString(R.string.air_choose_model, position + 1));
        holder.choose.setChecked(position == chosen);
        holder.choose.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            boolean checked = holder.choose.isChecked();
            chosen = checked ? at : -1;
            notifyDataSetChanged();
            report(v, at, checked ? 4 : 5);
        });
        holder.on.setOnClickListener(v -> report(v, holder.getAdapterPosition(), 0));
        holder.off.setOnClickListener(v -> report(v, holder.getAdapterPosition(), 1));
        holder.cool.setOnClickListener(v -> report(v, holder.getAdapterPosition(), 2));
        holder.heat.setOnClickListener(v -> report(v, holder.getAdapterPosition(), 3));
    }

    private void report(View view, int position, int action) {
        if (position != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
            mOnItemClickListener.onClick(view, position, null, action);
        }
    }

    @Override
    public int getItemCount() {
        return mModels == null ? 0 : mModels.size();
    }

    static class ModelHolder extends RecyclerView.ViewHolder {
        final CheckBox choose;
        final TextView model;
        final TextView on;
        final TextView off;
        final TextView cool;
        final TextView heat;

        ModelHolder(View view) {
            super(view);
            choose = view.findViewById(R.id.cb_air_choose);
            model = view.findViewById(R.id.tv_air_model);
            on = view.findViewById(R.id.tv_air_on);
            off = view.findViewById(R.id.tv_air_off);
            cool = view.findViewById(R.id.tv_air_cool);
            heat = view.findViewById(R.id.tv_air_heat);
        }
    }
}
