/*
 * The gateways (online devices) of a home, one row each: the gateway's picture, name and room,
 * and the device bound to it, if any. Each row is a drop zone (DragUtils): a device dragged from
 * HorizontalAdapter and dropped on a free row binds at once (tag "1"); on a row that already has
 * a device the screen asks first (tag "2"), since a gateway takes one device. A long press on a
 * row's bound device starts dragging it with the text "<position>1" (the row, then 1 for a bound
 * device), which the strip of free devices takes as an unbinding. The list is the screen's own:
 * rows without a bound device first, then the bindings.
 */
package com.mivoria.z1.fragment.person.binddevice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.BindEntity;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class VerticalAdapter extends RecyclerView.Adapter<VerticalAdapter.OnlineHolder> {
    private final Context mContext;
    private final List<BindEntity.ObjBean.BindDevicesBean> mRows;

    public VerticalAdapter(Context context, List<BindEntity.ObjBean.BindDevicesBean> rows) {
        mContext = context;
        mRows = rows;
    }

    @NonNull
    @Override
    public OnlineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OnlineHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bind_online, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineHolder holder, int position) {
        BindEntity.ObjBean.BindDevicesBean row = mRows.get(position);
        BindEntity.ObjBean.BindDevicesBean.OnlineDeviceBean gateway = row.getOnlineDevice();
        BindEntity.ObjBean.AloneDevicesBean bound = row.getAloneDevice();
        if (gateway != null) {
            holder.name.setText(HorizontalAdapter.name(gateway.getZiName(), gateway.getZiId()));
            holder.room.setText(TextUtils.isEmpty(gateway.getAddressId()) ? "" : AddressNameUtil.getAddressName(gateway.getAddressId()));
            holder.icon.setImageResource(HorizontalAdapter.picture(gateway.getStandardCode()));
        }
        if (bound == null) {
            holder.bound.setVisibility(View.GONE);
            holder.hint.setVisibility(View.VISIBLE);
            holder.bound.setOnLongClickListener(null);
        } else {
            holder.bound.setVisibility(View.VISIBLE);
            holder.hint.setVisibility(View.GONE);
            holder.boundName.setText(HorizontalAdapter.name(bound.getZiName(), bound.getZiId()));
            holder.boundIcon.setImageResource(HorizontalAdapter.picture(bound.getStandardCode()));
            holder.bound.setOnLongClickListener(v -> HorizontalAdapter.startDrag(v, holder.getAdapterPosition(), "1"));
        }
        DragUtils.bindDragInZone(holder.itemView, bound == null ? "1" : "2", position);
    }

    @Override
    public int getItemCount() {
        return mRows == null ? 0 : mRows.size();
    }

    static class OnlineHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView room;
        final View bound;
        final ImageView boundIcon;
        final TextView boundName;
        final TextView hint;

        OnlineHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_online_icon);
            name = view.findViewById(R.id.tv_online_name);
            room = view.findViewById(R.id.tv_online_room);
            bound = view.findViewById(R.id.ll_bound_device);
            boundIcon = view.findViewById(R.id.iv_bound_icon);
            boundName = view.findViewById(R.id.tv_bound_name);
            hint = view.findViewById(R.id.tv_bind_hint);
        }
    }
}
