/*
 * Lists scenes or devices in a RecyclerView, each row with a switch whose taps are passed to an
 * OnRecyclerTypeClickListener. timeType picks the row mode: 0 shows a scene's model name and theme
 * icon, 1 shows a device with its address and a switch driven by showFlag, and 2 does the same but
 * drives the switch from isCollect. Each tap reports the row position and 1 or 0 from the switch's
 * opened state. houseCategory 2 adds the floor in front of the address.
 */
package com.mivoria.z1.version5.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.view.SwitchView;

import java.util.List;

public class DeviceManagerAdapter extends RecyclerView.Adapter<DeviceManagerAdapter.MessageViewHolder> {
    /**
     * The caller's list is kept as given, and rows are read from it at bind time.
     */
    private List<TimeSetEntity.DataBean> mDataBeans;
    private OnRecyclerTypeClickListener mOnItemClickListener;
    private List<String> photos = null;
    private Context mContext;
    private int timeType;
    /**
     * When set to 2, the device's floor is added in front of the address shown in modes 1 and 2.
     */
    private int houseCategory = 0;

    public DeviceManagerAdapter(Context mContext, List<TimeSetEntity.DataBean> mDataBeans, int timeType,int houseCategory) {
        this.mDataBeans = mDataBeans;
        this.mContext = mContext;
        this.timeType = timeType;
        this.houseCategory = houseCategory;

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_manager, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        // All binding is done by the holder, which reads timeType, houseCategory and mDataBeans
        // from the adapter.
        holder.setViews(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDataBeans == null ? 0 : mDataBeans.size();
    }

    /**
     * Until a listener is set, switch taps are ignored.
     */
    public void setmOnItemClickListener(OnRecyclerTypeClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * mTvModelZiName, the address line, is only filled in modes 1 and 2.
         */
        TextView mTvModelName,mTvModelZiName,onceTimeHome,weekTvHome;
        ImageView mIvModelPic;
        RelativeLayout mLlBg;
        TextView mTvModelStage;
        SwitchView timeOpenCb;
        public MessageViewHolder(View itemView) {
            super(itemView);
            mIvModelPic = itemView.findViewById(R.id.iv_model_type_pic);
            mTvModelName = itemView.findViewById(R.id.tv_model_name_home);
            mTvModelZiName = itemView.findViewById(R.id.tv_model_name);
            mTvModelStage = itemView.findViewById(R.id.tv_model_stage_home);
            onceTimeHome = itemView.findViewById(R.id.tv_once_time_home);
            weekTvHome = itemView.findViewById(R.id.tv_week_home);
            mLlBg = itemView.findViewById(R.id.ll_bg);
            timeOpenCb = itemView.findViewById(R.id.stv_third);
        }

        public void setViews(final RecyclerView.ViewHolder holder, final int position) {
            // Scene mode: shows the model name and prefers the theme icon for the model type.
            if (timeType == 0) {
                mTvModelName.setText(mDataBeans.get(position).getModelName());
                String iconUrl = AddressNameUtil.getThemeIcon(mDataBeans.get(position).getModelType());
                mIvModelPic.setVisibility(View.VISIBLE);
                // An empty theme icon URL falls back to the bean's own icon; either load uses
                // adddevice_default as the placeholder.
                if (iconUrl.isEmpty()) {
                    GlideExts.INSTANCE.load(mDataBeans.get(position).getIcon(), mIvModelPic,R.drawable.adddevice_default);
                } else {
                    GlideExts.INSTANCE.load(iconUrl, mIvModelPic,R.drawable.adddevice_default);
                }
            } else if (timeType == 1){
                mTvModelName.setText(mDataBeans.get(position).getName());
                String addressName = mDataBeans.get(position).getAddress();

                // An empty address falls back to a lookup by addressId.
                if (addressName.isEmpty()) {
                    addressName = AddressNameUtil.getAddressName(mDataBeans.get(position).getAddressId());
                }
                // Example: floor 3 and address A give "3层   A".
                if (houseCategory == 2 ){
                    addressName  = mDataBeans.get(position).getFloor() + "层   " + addressName;
                }
                mTvModelZiName.setText(addressName);
                AddressNameUtil.setdeviceIcon(mIvModelPic,mDataBeans.get(position).getDeviceType(),mDataBeans.get(position).getDeviceModel(),mDataBeans.get(position).getSubType());
            }else if (timeType == 2){
                mTvModelName.setText(mDataBeans.get(position).getName());
                String addressName = mDataBeans.get(position).getAddress();

                if (addressName.isEmpty()) {
                    addressName = AddressNameUtil.getAddressName(mDataBeans.get(position).getAddressId());
                }
                if (houseCategory == 2){
                    addressName  = mDataBeans.get(position).getFloor() + "层   " + addressName;
                }
                mTvModelZiName.setText(addressName);
                AddressNameUtil.setdeviceIcon(mIvModelPic,mDataBeans.get(position).getDeviceType(),mDataBeans.get(position).getDeviceModel(),mDataBeans.get(position).getSubType());
            }

            // Common-device rows get their switch state from isCollect and return early, skipping
            // the showFlag logic below.
            if (timeType == 2) {
                setCommonDeviceSetting(position);
                return;
            }

            // Only showFlag 0 shows the switch closed; any other value shows it open.
            if (mDataBeans.get(position).getShowFlag() == 0) {
                timeOpenCb.setOpened(false);
            } else {
                timeOpenCb.setOpened(true);
            }

            // The click listener is set again on every bind, so it always reports the position
            // this holder was last bound to.
            timeOpenCb.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    // Sends 1 if the switch reads as opened when tapped and 0 if not; the list
                    // data itself is not changed here.
                    if (timeOpenCb.isOpened()){
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(v, position,1);
                        }
                    }else {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(v, position,0);
                        }
                    }
                }
            });
        }

        /* 用于常用设备的开关设置
         * 常用设备的开关状态取决isCollect
         */
        private void setCommonDeviceSetting(final int position) {
            // The switch state comes only from isCollect, so a stale list shows a stale state
            // until it is rebound.
            if (mDataBeans.get(position).isCollect()) {
                timeOpenCb.setOpened(true);
            }else {
                timeOpenCb.setOpened(false);
            }
            timeOpenCb.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Same 1/0 rule as in other modes, taken from the switch's opened state
                        // when tapped.
                        mOnItemClickListener.onClick(v, position,timeOpenCb.isOpened()?1:0);
                    }
                }
            });
        }
    }

}
