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
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnRecyclerListener;

import java.util.List;

public class RoomChooseAdapter extends RecyclerView.Adapter<ChooseCellHolder> {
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
    public ChooseCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChooseCellHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseCellHolder holder, int position) {
        HouseEntity.DataBean room = mRooms.get(position);
        boolean marked = chosen != null && TextUtils.equals(room.getAddressTypeCode(), chosen);
        holder.show(room.getAddressTypeName(), marked);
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
}
