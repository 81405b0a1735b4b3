/*
 * Shows the gateways that can take a device as cells of a grid, each with its picture (its icon
 * address, or the gateway picture when it has none), its name and its room, and marks the one
 * chosen. Tapping a cell tells the listener its position and moves the mark there, so at most one
 * cell is marked (setNowPosition moves or clears it); until a listener is set, taps do nothing.
 * The list is the caller's own, so the caller adds to it and calls notifyDataSetChanged.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class ChooseA1Adapter extends RecyclerView.Adapter<ChooseA1Adapter.A1ViewHolder> {
    private final Context mContext;
    private final List<DeviceSimpleEntity.DataBean> mDevices;
    private OnRecyclerClickListener mOnItemClickListener;
    /** The marked cell, -1 for none. */
    private int chosen = -1;

    public ChooseA1Adapter(Context context, List<DeviceSimpleEntity.DataBean> devices) {
        mContext = context;
        mDevices = devices;
    }

    public void setmOnItemClickListener(OnRecyclerClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Moves the mark to the cell at this position, or clears it with -1. */
    public void setNowPosition(int position) {
        chosen = position;
        notifyDataSetChanged();
    }

    @Override
    public A1ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new A1ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_a1, parent, false));
    }

    @Override
    public void onBindViewHolder(A1ViewHolder holder, int position) {
        DeviceSimpleEntity.DataBean device = mDevices.get(position);
        String name = TextUtils.isEmpty(device.getName()) ? device.getDeviceName() : device.getName();
        holder.name.setText(name);
        holder.room.setText(TextUtils.isEmpty(device.getAddressId()) ? "" : AddressNameUtil.getAddressName(device.getAddressId()));
        if (TextUtils.isEmpty(device.getIcon())) {
            holder.pic.setImageResource(R.drawable.pic_z1_online);
        } else {
            GlideExts.INSTANCE.load(device.getIcon(), holder.pic, R.drawable.pic_z1_online);
        }
        holder.mark.setVisibility(position == chosen ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null) {
                    return;
                }
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                mOnItemClickListener.onClick(v, at);
                chosen = at;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    static class A1ViewHolder extends RecyclerView.ViewHolder {
        final ImageView pic;
        final ImageView mark;
        final TextView name;
        final TextView room;

        A1ViewHolder(View view) {
            super(view);
            pic = view.findViewById(R.id.iv_a1_pic);
            mark = view.findViewById(R.id.iv_a1_mark);
            name = view.findViewById(R.id.tv_a1_name);
            room = view.findViewById(R.id.tv_a1_room);
        }
    }
}
