/*
 * The sub-devices a search found, one card each: a tick that chooses the device to add (one at a
 * time; onLightOpenCloseClick 0), its name, room and test buttons. A clothes hanger tests with
 * down and up (onLearnLightClick 1 and 0); a thermostat, fresh-air or floor-heating system, valve,
 * manipulator or sofa ("040", "049", "050", "052", "053", "058") with on and off (1 and 0). A tap
 * on the name asks to change the device's type (onVoiceClick tag 2), on the room to change its
 * room (tag 1). While learning (isLearn) the cards offer no test buttons. The list is the
 * screen's own; the screen changes a device and calls notifyDataSetChanged.
 */
package com.mivoria.z1.version5.clotheshanger;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.Arrays;
import java.util.List;

public class FskClothesAdapter extends RecyclerView.Adapter<FskClothesAdapter.DeviceHolder> {

    /**
     * Taps on a card. onLearnLightClick: a test button, 1 down or on and 0 up or off (output 0).
     * onLightOpenCloseClick: the tick, 0 when the device is chosen. onVoiceClick: tag 2 the name
     * (type), 1 the room (output 0).
     */
    public interface OnItemLightClickListener {
        void onLearnLightClick(int position, int isType, int childPosition);

        void onLightOpenCloseClick(int position, int isOpenClose);

        void onVoiceClick(int position, int isSelect, int childPosition);
    }

    /** The kinds that switch on and off rather than go up and down. */
    private static final List<String> POWER_TYPES = Arrays.asList("040", "049", "050", "052", "053", "058");

    private final Context mContext;
    private final List<YblEntity> mDevices;
    private final boolean isLearn;
    private final String deviceType;
    /** The chosen device, -1 for none. */
    private int chosen = -1;
    private OnItemLightClickListener mListener;

    public FskClothesAdapter(Context context, List<YblEntity> devices, boolean isLearn, String deviceType) {
        mContext = context;
        mDevices = devices;
        this.isLearn = isLearn;
        this.deviceType = deviceType == null ? "" : deviceType;
    }

    public void setOnItemLightClickListener(OnItemLightClickListener listener) {
        mListener = listener;
    }

    private int kindName() {
        switch (deviceType) {
            case "040":
                return R.string.fsk_kind_040;
            case "049":
                return R.string.fsk_kind_049;
            case "050":
                return R.string.fsk_kind_050;
            case "052":
                return R.string.fsk_kind_052;
            case "053":
                return R.string.fsk_kind_053;
            case "058":
                return R.string.fsk_kind_058;
            default:
                return R.string.fsk_kind_hanger;
        }
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ybl_light, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        YblEntity device = mDevices.get(position);
        String kind = mContext.getString(kindName());
        holder.title.setText(mContext.getString(R.string.fsk_device_name, kind, position + 1));
        holder.choose.setChecked(position == chosen);
        holder.choose.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            if (at == chosen) {
                holder.choose.setChecked(true);
                return;
            }
            chosen = at;
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onLightOpenCloseClick(at, 0);
            }
        });

        holder.outputs.removeAllViews();
        View line = LayoutInflater.from(mContext).inflate(R.layout.item_light_output, holder.outputs, false);
        ((ImageView) line.findViewById(R.id.iv_output_icon)).setImageResource(R.drawable.icon_airer);
        TextView name = line.findViewById(R.id.tv_output_name);
        TextView room = line.findViewById(R.id.tv_output_room);
        List<YblEntity.LightsBean> lights = device.getLights();
        YblEntity.LightsBean first = lights == null || lights.isEmpty() ? null : lights.get(0);
        name.setText(first != null && !TextUtils.isEmpty(first.getDeviceName()) ? first.getDeviceName() : kind);
        room.setText(first == null ? "" : AddressNameUtil.getAddressName(first.getAddressId()));
        name.setOnClickListener(v -> tap(holder, 2, -1));
        room.setOnClickListener(v -> tap(holder, 1, -1));
        holder.outputs.addView(line);
        if (isLearn) {
            return;
        }
        LinearLayout buttons = line.findViewById(R.id.ll_output_buttons);
        boolean power = POWER_TYPES.contains(deviceType);
        addButton(holder, buttons, power ? R.string.light5_on : R.string.fsk_down, 1);
        addButton(holder, buttons, power ? R.string.light5_off : R.string.fsk_up, 0);
    }

    private void addButton(DeviceHolder holder, LinearLayout buttons, int text, int isType) {
        TextView button = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_output_button, buttons, false);
        button.setText(text);
        button.setOnClickListener(v -> tap(holder, -1, isType));
        buttons.addView(button);
    }

    /** A name or room tap (select tag), or a test button (isType). */
    private void tap(DeviceHolder holder, int select, int isType) {
        int at = holder.getAdapterPosition();
        if (at == RecyclerView.NO_POSITION || mListener == null) {
            return;
        }
        if (select >= 0) {
            mListener.onVoiceClick(at, select, 0);
        } else {
            mListener.onLearnLightClick(at, isType, 0);
        }
    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        final CheckBox choose;
        final TextView title;
        final LinearLayout outputs;

        DeviceHolder(View view) {
            super(view);
            choose = view.findViewById(R.id.cb_ybl_choose);
            title = view.findViewById(R.id.tv_ybl_title);
            outputs = view.findViewById(R.id.ll_ybl_outputs);
        }
    }
}
