/*
 * The controllers found for a gateway, one card each: a tick that chooses the controller for
 * adding (onLightOpenCloseClick 0 when ticked, 1 when unticked; model "8" takes one controller, so
 * a tick there unticks the others), its name, and its outputs. The kind of device being added is
 * the host screen's deviceType extra. A curtain ("009") or a multi-purpose controller ("026") shows
 * one line with open, pause and close buttons (onLearnLightClick 1 with 0, 0 with 0, 1 with 1) and,
 * for a curtain other than models "9" and "7", a reverse button (0 with 1). Any other kind shows a
 * line per output with on and off buttons (1 and 0 with the output's index). A tap on a line's name
 * asks to change its type and name (onVoiceClick tag 0), on its room to change its room (tag 1).
 * While learning (isLearn) or deleting (isDelete) the lines offer no test buttons. The list is the
 * screen's own; the screen changes a controller and calls notifyDataSetChanged.
 */
package com.mivoria.z1.ybl.light;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.mivoria.z1.version5.light.Light5Adapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YblLightAdapter extends RecyclerView.Adapter<YblLightAdapter.ControllerHolder> {

    /**
     * Taps on a card. onLearnLightClick: a test button (value and output or button index as in the
     * class comment). onLightOpenCloseClick: the tick, 0 chosen and 1 no longer chosen.
     * onVoiceClick: tag 0 a line's name (type), 1 its room, with the output's index.
     */
    public interface OnItemLightClickListener {
        void onLearnLightClick(int position, int lightOpenValue, int pos);

        void onLightOpenCloseClick(int position, int lightOpenValue);

        void onVoiceClick(int position, int voiceControlTag, int childPosition);
    }

    private final Context mContext;
    private final List<YblEntity> mControllers;
    private final boolean isLearn;
    private final boolean isDelete;
    private final Set<YblEntity> chosen = new HashSet<>();
    private String deviceModel = "";
    private OnItemLightClickListener mListener;

    public YblLightAdapter(Context context, List<YblEntity> controllers, boolean isLearn, boolean isDelete) {
        mContext = context;
        mControllers = controllers;
        this.isLearn = isLearn;
        this.isDelete = isDelete;
    }

    /** The model being added: "8" takes a single controller; curtains "9" and "7" have no reverse. */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel == null ? "" : deviceModel;
    }

    public void setOnItemLightClickListener(OnItemLightClickListener listener) {
        mListener = listener;
    }

    /** The host screen's deviceType extra, "" when there is none. */
    private String deviceType() {
        if (mContext instanceof Activity) {
            Bundle extras = ((Activity) mContext).getIntent().getExtras();
            if (extras != null && extras.get("deviceType") != null) {
                return extras.get("deviceType").toString();
            }
        }
        return "";
    }

    @NonNull
    @Override
    public ControllerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ControllerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ybl_light, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ControllerHolder holder, int position) {
        YblEntity controller = mControllers.get(position);
        String title = !TextUtils.isEmpty(controller.getYblLabel()) ? controller.getYblLabel()
                : !TextUtils.isEmpty(controller.getDeviceName()) ? controller.getDeviceName()
                : mContext.getString(R.string.ybl_controller_name, position + 1);
        holder.title.setText(title);
        holder.choose.setChecked(chosen.contains(controller));
        holder.choose.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            boolean checked = holder.choose.isChecked();
            YblEntity tapped = mControllers.get(at);
            if (checked) {
                if ("8".equals(deviceModel)) {
                    chosen.clear();
                    notifyDataSetChanged();
                }
                chosen.add(tapped);
            } else {
                chosen.remove(tapped);
            }
            if (mListener != null) {
                mListener.onLightOpenCloseClick(at, checked ? 0 : 1);
            }
        });

        holder.outputs.removeAllViews();
        List<YblEntity.LightsBean> lights = controller.getLights();
        String type = deviceType();
        if ("009".equals(type) || "026".equals(type)) {
            YblEntity.LightsBean first = lights == null || lights.isEmpty() ? null : lights.get(0);
            LinearLayout buttons = addLine(holder, title, first, 0, R.drawable.icon_curtains);
            if (!isLearn && !isDelete) {
                addButton(holder, buttons, R.string.ybl_open, 1, 0);
                addButton(holder, buttons, R.string.ybl_pause, 0, 0);
                addButton(holder, buttons, R.string.ybl_close, 1, 1);
                if ("009".equals(type) && !"9".equals(deviceModel) && !"7".equals(deviceModel)) {
                    addButton(holder, buttons, R.string.ybl_reverse, 0, 1);
                }
            }
            return;
        }
        if (lights == null) {
            return;
        }
        for (int i = 0; i < lights.size(); i++) {
            YblEntity.LightsBean light = lights.get(i);
            String name = TextUtils.isEmpty(light.getDeviceName()) ? Light5Adapter.lightTypeName(light.getLightType()) : light.getDeviceName();
            LinearLayout buttons = addLine(holder, name, light, i, "010".equals(type) ? R.drawable.icon_chazuo : R.drawable.icon_light);
            if (!isLearn && !isDelete) {
                addButton(holder, buttons, R.string.light5_on, 1, i);
                addButton(holder, buttons, R.string.light5_off, 0, i);
            }
        }
    }

    /** A line of the card for output index; its button row. */
    private LinearLayout addLine(ControllerHolder holder, String name, YblEntity.LightsBean light, int index, int icon) {
        View line = LayoutInflater.from(mContext).inflate(R.layout.item_light_output, holder.outputs, false);
        ((ImageView) line.findViewById(R.id.iv_output_icon)).setImageResource(icon);
        TextView nameTv = line.findViewById(R.id.tv_output_name);
        TextView roomTv = line.findViewById(R.id.tv_output_room);
        nameTv.setText(name);
        roomTv.setText(light == null ? "" : AddressNameUtil.getAddressName(light.getAddressId()));
        nameTv.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mListener != null) {
                mListener.onVoiceClick(at, 0, index);
            }
        });
        roomTv.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mListener != null) {
                mListener.onVoiceClick(at, 1, index);
            }
        });
        holder.outputs.addView(line);
        return line.findViewById(R.id.ll_output_buttons);
    }

    private void addButton(ControllerHolder holder, LinearLayout buttons, int text, int value, int pos) {
        TextView button = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_output_button, buttons, false);
        button.setText(text);
        button.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mListener != null) {
                mListener.onLearnLightClick(at, value, pos);
            }
        });
        buttons.addView(button);
    }

    @Override
    public int getItemCount() {
        return mControllers == null ? 0 : mControllers.size();
    }

    static class ControllerHolder extends RecyclerView.ViewHolder {
        final CheckBox choose;
        final TextView title;
        final LinearLayout outputs;

        ControllerHolder(View view) {
            super(view);
            choose = view.findViewById(R.id.cb_ybl_choose);
            title = view.findViewById(R.id.tv_ybl_title);
            outputs = view.findViewById(R.id.ll_ybl_outputs);
        }
    }
}
