/*
 * A grid of the rooms of a house (HouseEntity.DataBean, their addressTypeName over their icon
 * when they have one), for choosing where a device goes. setAddressId names the room chosen at
 * first (the device's current room, by its addressTypeCode). A tap chooses the tapped room (drawn
 * in the app's blue with white text) and tells the listener its position; with canCancel, a tap on
 * the chosen room clears the choice instead (and is still told).
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnRecyclerListener;

import java.util.List;

public class RoomChooseAdapter extends RecyclerView.Adapter<RoomChooseAdapter.RoomHolder> {
    private final Context mContext;
    private final List<HouseEntity.DataBean> mRooms;
    private final boolean canCancel;
    private OnRecyclerListener mOnItemClickListener;
    /** The addressTypeCode of the chosen room, or null. */
    private String chosen;

    public RoomChooseAdapter(Context context, List<HouseEntity.DataBean> rooms, boolean canCancel) {
        mContext = context;
        mRooms = rooms;
        this.canCancel = canCancel;
    }

    /** Chooses the room with this addressTypeCode, as the device's current room. */
    public void setAddressId(String addressId) {
        chosen = addressId;
        notifyDataSetChanged();
    }

    public void setmOnItemClickListener(OnRecyclerListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public RoomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RoomHolder holder, int position) {
        HouseEntity.DataBean room = mRooms.get(position);
        boolean marked = chosen != null && TextUtils.equals(room.getAddressTypeCode(), chosen);
        holder.name.setText(room.getAddressTypeName());
        holder.cell.setBackgroundResource(marked ? R.color.z1_398dee : R.color.z1_f0f0fa);
        holder.name.setTextColor(mContext.getResources().getColor(marked ? R.color.z1_ffffff : R.color.z1_333333));
        if (TextUtils.isEmpty(room.getIcon())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            GlideExts.INSTANCE.load(room.getIcon(), holder.icon, R.drawable.icon_not_set);
        }
        holder.cell.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            String tapped = mRooms.get(at).getAddressTypeCode();
            chosen = canCancel && TextUtils.equals(tapped, chosen) ? null : tapped;
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRooms == null ? 0 : mRooms.size();
    }

    static class RoomHolder extends RecyclerView.ViewHolder {
        final LinearLayout cell;
        final ImageView icon;
        final TextView name;

        RoomHolder(View view) {
            super(view);
            cell = view.findViewById(R.id.ll_choose_cell);
            icon = view.findViewById(R.id.iv_choose_icon);
            name = view.findViewById(R.id.tv_choose_name);
        }
    }
}
