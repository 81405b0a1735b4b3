/*
 * Lists a house's devices for the device count screen: each row shows the device's icon, its name
 * (its own name, else its model's name) and where it is (floor and room, when known). A tap
 * reports the row's position.
 */
package com.mivoria.z1.homemanage;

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
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class HomeNumberAdapter extends RecyclerView.Adapter<HomeNumberAdapter.DeviceViewHolder> {
    private final Context mContext;
    /**
     * The adapter keeps the caller's list by reference, not a copy, so the caller changes it and
     * then notifies the adapter before rows read from it again.
     */
    private final List<DeviceSimpleEntity.DataBean> mDeviceList;
    private OnRecyclerClickListener mOnItemClickListener;

    public HomeNumberAdapter(Context context, List<DeviceSimpleEntity.DataBean> deviceList) {
        this.mContext = context;
        this.mDeviceList = deviceList;
    }

    public void setmOnItemClickListener(OnRecyclerClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_number, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        DeviceSimpleEntity.DataBean device = mDeviceList.get(position);
        // An empty or null own name falls back to getDeviceName, so a device named "" but with
        // device name "Lamp" shows "Lamp".
        holder.nameTv.setText(TextUtils.isEmpty(device.getName()) ? device.getDeviceName() : device.getName());
        // Builds the place line from floor and address. Floor "2" with an address id that resolves
        // to "Kitchen" gives "2层 Kitchen"; floor only gives "2层 " and then "2层" after the trim;
        // address only gives just the address name; neither gives an empty line.
        String place = "";
        if (!TextUtils.isEmpty(device.getFloor())) {
            place = device.getFloor() + "层 ";
        }
        if (!TextUtils.isEmpty(device.getAddressId())) {
            place += AddressNameUtil.getAddressName(device.getAddressId());
        }
        holder.placeTv.setText(place.trim());
        // Both branches set the image, because holders are recycled and a row would otherwise keep
        // the icon of the device it showed before.
        if (TextUtils.isEmpty(device.getIcon())) {
            holder.iconIv.setImageResource(R.drawable.icon_kind_device);
        } else {
            GlideExts.INSTANCE.load(device.getIcon(), holder.iconIv);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, so a row
            // that has shifted reports where it is now; NO_POSITION (a row being removed or
            // rebound) reports nothing.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        // size() is called without a null check, so the list passed to the constructor must not be
        // null.
        return mDeviceList.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconIv;
        final TextView nameTv;
        final TextView placeTv;

        DeviceViewHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.iv_device_icon);
            nameTv = itemView.findViewById(R.id.tv_device_name);
            placeTv = itemView.findViewById(R.id.tv_device_place);
        }
    }
}
