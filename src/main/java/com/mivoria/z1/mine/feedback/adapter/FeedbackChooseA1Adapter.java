/*
 * Lists devices in a RecyclerView so one can be chosen in the feedback flow, with each row showing
 * a composed name, the address name and an icon. All rows share one selected index, nowPosition,
 * and binding checks the box only on the matching row. Tapping a row or its box reports the
 * position to the listener, moves the selection there and rebinds every row, so at most one is
 * checked. setNowPosition lets the caller set the selection from outside.
 */
package com.mivoria.z1.mine.feedback.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class FeedbackChooseA1Adapter extends RecyclerView.Adapter<FeedbackChooseA1Adapter.MessageViewHolder> {
    private Context mContext;
    private List<DeviceSimpleEntity.DataBean> mObjEntity;
    private OnRecyclerClickListener mOnItemClickListener;
    /**
     * Selected row index. It starts at 100, so before any tap or setNowPosition call, a row is
     * checked only if it sits at that index.
     */
    private int nowPosition = 100;

    public FeedbackChooseA1Adapter(Context context, List<DeviceSimpleEntity.DataBean> oEntity) {
        mContext = context;
        mObjEntity = oEntity;
    }

    /**
     * Rebinds every row so the old selection is unchecked and the new one checked.
     */
    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        notifyDataSetChanged();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_manager, parent, false);

        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.setViews(position);
    }

    @Override
    public int getItemCount() {
        return mObjEntity == null ? 0 : mObjEntity.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        private final TextView homeName;
        private final TextView homePosition;
        private final ImageView iv_device_pic;
        private final CheckBox cb_device_choose;
        private final LinearLayout ll_root;

        public MessageViewHolder(View view) {
            super(view);
            homeName = view.findViewById(R.id.tv_home_name);
            homePosition = view.findViewById(R.id.tv_home_position);
            TextView tvFloorPosition = view.findViewById(R.id.tv_floor_position);
            iv_device_pic = view.findViewById(R.id.iv_device_pic);
            cb_device_choose = view.findViewById(R.id.cb_device_choose);
            ll_root = view.findViewById(R.id.ll_root);
        }

        public void setViews(final int position) {
            // Device type "022" builds its name from getFloorCode, and other types use getFloor.
            // With a floor value the text is floor, 楼, address name, 的, device name: floor "2",
            // address "Hall" and device "Lamp" give "2楼Hall的Lamp". With an empty floor, the first
            // two parts are dropped.
            if (mObjEntity.get(position).getDeviceType() != null && mObjEntity.get(position).getDeviceType().equals("022")) {
                if (!TextUtils.isEmpty(mObjEntity.get(position).getFloorCode())) {
                    homeName.setText(String.format("%s%s%s%s%s", mObjEntity.get(position).getFloorCode(), "楼", AddressNameUtil.getAddressName(mObjEntity.get(position).getAddressId()), "的", mObjEntity.get(position).getDeviceName()));
                } else {
                    homeName.setText(String.format("%s%s%s", AddressNameUtil.getAddressName(mObjEntity.get(position).getAddressId()), "的", mObjEntity.get(position).getDeviceName()));
                }
            } else {
                if (!TextUtils.isEmpty(mObjEntity.get(position).getFloor())) {
                    homeName.setText(String.format("%s%s%s%s%s", mObjEntity.get(position).getFloor(), "楼", AddressNameUtil.getAddressName(mObjEntity.get(position).getAddressId()), "的", mObjEntity.get(position).getDeviceName()));
                } else {
                    homeName.setText(String.format("%s%s%s", AddressNameUtil.getAddressName(mObjEntity.get(position).getAddressId()), "的", mObjEntity.get(position).getDeviceName()));
                }
            }
            // Type "022" always gets the built-in gateway icon; other types load their own icon
            // through GlideExts.
            if (mObjEntity.get(position).getDeviceType() != null && mObjEntity.get(position).getDeviceType().equals("022")) {
                iv_device_pic.setImageResource(R.drawable.icon_gateway_dh);
            }else{
                GlideExts.INSTANCE.load(mObjEntity.get(position).getIcon(), iv_device_pic);
            }
            homePosition.setText(AddressNameUtil.getAddressName(mObjEntity.get(position).getAddressId()));
            // The box is hidden, yet its checked state is still set from nowPosition on every
            // bind, because a recycled holder keeps the state from its previous row.
            cb_device_choose.setVisibility(View.GONE);
            if (nowPosition == position) {
                cb_device_choose.setChecked(true);
            } else {
                cb_device_choose.setChecked(false);
            }
            // The selection moves only when a listener is set. The listener is told first, then
            // nowPosition changes and all rows rebind.
            cb_device_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position);
                        nowPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
            // A tap anywhere on the row acts the same as a tap on the box.
            ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position);
                        nowPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Until this is set, taps neither notify anyone nor change the selection.
     */
    public void setmOnItemClickListener(OnRecyclerClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
