/*
 * The channels of a light panel being added, one row each: the channel's name (its own, or its
 * type's: 灯光, 筒灯, 灯带...), its room, and on and off buttons that test the channel. A tap on
 * the name asks to change the channel's type and name (onVoiceClick tag 0), on the room to change
 * its room (tag 1); the on and off buttons report onLearnLightClick with 1 and 0. While learning
 * (isLearn) or deleting (isDelete) the rows offer no test buttons. The list is the screen's own;
 * the screen changes a row and calls notifyDataSetChanged.
 */
package com.mivoria.z1.version5.light;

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
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class Light5Adapter extends RecyclerView.Adapter<Light5Adapter.ChannelHolder> {

    /**
     * Taps on a row. onLearnLightClick: a test button, tag 1 on and 0 off (the third value is the
     * output, always 0 for a channel). onVoiceClick: tag 0 the name (type), 1 the room.
     * onLightOpenCloseClick: the choice of a row, for lists that offer one (the channel rows have
     * none).
     */
    public interface OnItemLightClickListener {
        void onLearnLightClick(int position, int learnLightTag, int childPosition);

        void onVoiceClick(int position, int voiceControlTag, int childPosition);

        void onLightOpenCloseClick(int position, int lightsOpenCloseTag);
    }

    /** Names of the light types 0 to 7, as the type screens list them. */
    private static final String[] LIGHT_TYPES = {"灯光", "筒灯", "灯带", "射灯", "壁灯", "吊灯", "廊灯", "排气扇"};

    private final Context mContext;
    private final List<YblEntity.LightsBean> mLights;
    private final boolean isLearn;
    private final boolean isDelete;
    private OnItemLightClickListener mListener;

    public Light5Adapter(Context context, List<YblEntity.LightsBean> lights, boolean isLearn, boolean isDelete) {
        mContext = context;
        mLights = lights;
        this.isLearn = isLearn;
        this.isDelete = isDelete;
    }

    public void setOnItemLightClickListener(OnItemLightClickListener listener) {
        mListener = listener;
    }

    /** The name of light type 0 to 7 (灯光 for any other). */
    public static String lightTypeName(int lightType) {
        return lightType >= 0 && lightType < LIGHT_TYPES.length ? LIGHT_TYPES[lightType] : LIGHT_TYPES[0];
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(mContext).inflate(R.layout.item_light_output, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        YblEntity.LightsBean light = mLights.get(position);
        String name = TextUtils.isEmpty(light.getDeviceName()) ? lightTypeName(light.getLightType()) : light.getDeviceName();
        holder.name.setText(mContext.getString(R.string.light5_channel_name, position + 1, name));
        holder.room.setText(AddressNameUtil.getAddressName(light.getAddressId()));
        holder.icon.setImageResource(R.drawable.icon_light);
        holder.name.setOnClickListener(v -> report(holder, (at) -> mListener.onVoiceClick(at, 0, 0)));
        holder.room.setOnClickListener(v -> report(holder, (at) -> mListener.onVoiceClick(at, 1, 0)));
        holder.buttons.removeAllViews();
        if (isLearn || isDelete) {
            return;
        }
        addButton(holder, R.string.light5_on, (at) -> mListener.onLearnLightClick(at, 1, 0));
        addButton(holder, R.string.light5_off, (at) -> mListener.onLearnLightClick(at, 0, 0));
    }

    private void addButton(ChannelHolder holder, int text, Tap tap) {
        TextView button = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_output_button, holder.buttons, false);
        button.setText(text);
        button.setOnClickListener(v -> report(holder, tap));
        holder.buttons.addView(button);
    }

    private void report(ChannelHolder holder, Tap tap) {
        int at = holder.getAdapterPosition();
        if (at != RecyclerView.NO_POSITION && mListener != null) {
            tap.on(at);
        }
    }

    private interface Tap {
        void on(int position);
    }

    @Override
    public int getItemCount() {
        return mLights == null ? 0 : mLights.size();
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView room;
        final LinearLayout buttons;

        ChannelHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_output_icon);
            name = view.findViewById(R.id.tv_output_name);
            room = view.findViewById(R.id.tv_output_room);
            buttons = view.findViewById(R.id.ll_output_buttons);
        }
    }
}
