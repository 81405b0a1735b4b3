/*
 * The devices that can be bound to a gateway but are bound to none ("alone" devices), as a
 * horizontal strip of pictures with names. A long press starts dragging the device: the drag
 * carries the text "<position>0" (the device's position in the strip, then 0 for a device not yet
 * bound), which a gateway row of VerticalAdapter turns into a binding when it is dropped there
 * (DragUtils). The list is the screen's own, refilled in place.
 */
package com.mivoria.z1.fragment.person.binddevice;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.BindEntity;
import com.mivoria.z1.utils.StandardCodeUtil;

import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.AloneHolder> {
    private final Context mContext;
    private final List<BindEntity.ObjBean.AloneDevicesBean> mDevices;

    public HorizontalAdapter(Context context, List<BindEntity.ObjBean.AloneDevicesBean> devices) {
        mContext = context;
        mDevices = devices;
    }

    @NonNull
    @Override
    public AloneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AloneHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bind_alone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AloneHolder holder, int position) {
        BindEntity.ObjBean.AloneDevicesBean device = mDevices.get(position);
        holder.name.setText(name(device.getZiName(), device.getZiId()));
        holder.icon.setImageResource(picture(device.getStandardCode()));
        holder.itemView.setOnLongClickListener(v -> startDrag(v, holder.getAdapterPosition(), "0"));
    }

    /** A device's name, its id when it has none. */
    static String name(String ziName, String ziId) {
        return TextUtils.isEmpty(ziName) ? ziId : ziName;
    }

    /** The picture of a device's standard code, the stock device picture without one. */
    static int picture(String standardCode) {
        return TextUtils.isEmpty(standardCode) ? R.drawable.icon_kind_device
                : StandardCodeUtil.getDevicePicDrawable(standardCode);
    }

    /**
     * Starts dragging the view of the row at position, carrying "<position><kind>" (kind 0 for a
     * free device, 1 for a bound one); false, and no drag, for a row no longer in the list.
     */
    static boolean startDrag(View v, int position, String kind) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        String state = position + kind;
        return ViewCompat.startDragAndDrop(v, ClipData.newPlainText("device", state),
                new View.DragShadowBuilder(v), state, 0);
    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    static class AloneHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AloneHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_alone_icon);
            name = view.findViewById(R.id.tv_alone_name);
        }
    }
}
