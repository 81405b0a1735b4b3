/*
 * Shows a device's child entries as a flat RecyclerView list, one row per kept entry.
 * getStringList filters and orders the entity's children into mStringList. Both the constructor
 * and getNewData rebuild that list from the shared mObjEntity. onBindViewHolder then has
 * MessageViewHolder.setViews fill each row from that list, plus the online flag and counts read
 * from mObjEntity. Taps on a row's switch icon go to the listener set through
 * setmOnItemClickListener, along with the row index.
 */
package com.mivoria.z1.device.childdevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.DeviceDetailEntity;
import com.mivoria.z1.database.entity.DeviceEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerItemClickListener;
import com.mivoria.z1.net.Constans;

import java.util.ArrayList;
import java.util.List;

public class ChilidSlideA1Adapter extends RecyclerView.Adapter<ChilidSlideA1Adapter.MessageViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 when the adapter is built with a null entity.
     * getStringList clears and refills this same instance rather than making a new one.
     */
    private List<DeviceDetailEntity> mStringList = new ArrayList<>();
    /**
     * Read again at bind time for the online flag and the light, curtain and plug counts, so it
     * must be set before any row is bound.
     */
    private DeviceEntity.ObjEntity mObjEntity;
    private OnRecyclerItemClickListener mOnItemClickListener;

    public ChilidSlideA1Adapter(Context context, DeviceEntity.ObjEntity objEntity) {
        this.mContext = context;
        this.mObjEntity = objEntity;
        if (objEntity != null) {
            mStringList = getStringList(objEntity);
        }
    }

    /**
     * Rebuilds the rows from a new entity but does not notify the adapter, so a caller must follow
     * with a notify call for the view to change. A null entity replaces mObjEntity and clears the
     * previous rows.
     */
    public void getNewData(DeviceEntity.ObjEntity objEntity) {
        this.mObjEntity = objEntity;
        if (objEntity != null) {
            mStringList = getStringList(objEntity);
        } else {
            mStringList.clear();
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_child_one, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // setViews only ever hides the divider and switch and shows the count text, and never
        // restores them. Recycling is turned off so one row's hidden views do not carry over to
        // another position.
        holder.setIsRecyclable(false);
        if (mStringList != null) {
            holder.setViews(position);
        }
    }

    @Override
    public int getItemCount() {
        return mStringList == null ? 0 : mStringList.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView deleteHolder;
        private ImageView mSwitch;
        private ImageView mAdd;
        private TextView childBrandTv;
        private TextView tv_device_number;
        private LinearLayout childLl;
        private RelativeLayout deviceChildRl;
        private View mViewLine;

        public MessageViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.tv_child_device);
            deleteHolder = (TextView) view.findViewById(R.id.deleteDevice);
            mSwitch = (ImageView) view.findViewById(R.id.iv_main_device_switch);
            mAdd = (ImageView) view.findViewById(R.id.iv_main_device_add);
            childBrandTv = (TextView) view.findViewById(R.id.tv_child_brand);
            tv_device_number = (TextView) view.findViewById(R.id.tv_device_number);
            childLl = (LinearLayout) view.findViewById(R.id.ll_device_child);
            deviceChildRl = (RelativeLayout) view.findViewById(R.id.rl_innet_bg);
            mViewLine = (View) view.findViewById(R.id.line_expand);
        }

        /**
         * Picks the icon, title and extra views from the row's device type. position indexes
         * mStringList, not the entity's raw child list. The online flag on mObjEntity must not be
         * null, since equals is called on it.
         */
        public void setViews(final int position) {
            List<DeviceDetailEntity> list = mObjEntity.getList();
            String onLine = mObjEntity.getOnlineFlag();
            boolean isOnLine = onLine.equals("1");
            // 最后一项不显示分割线
            if (position == mStringList.size() - 1) {
                mViewLine.setVisibility(View.GONE);
            }
            // Only the seven codes kept by getStringList reach this switch, so every row matches a
            // case. The group types 008, 009 and 010 hide the switch and show a count from
            // mObjEntity instead. The per-device types 001, 004, 003 and 005 keep the switch
            // visible, so only they can raise the click below.
            switch (mStringList.get(position).getDeviceType()) {
                case "009":// 窗帘设备
                    icon.setImageResource(Constans.Img[5]);
                    title.setText(R.string.curtains);
                    mSwitch.setVisibility(View.GONE);
                    tv_device_number.setVisibility(View.VISIBLE);
                    tv_device_number.setText("\u5171\u6709" + mObjEntity.getBlindNum() + "\u4e2a\u7a97\u5e18\u8bbe\u5907");
                    break;
                case "008":// 灯光设备
                    icon.setImageResource(Constans.Img[4]);
                    title.setText(R.string.light);
                    mSwitch.setVisibility(View.GONE);
                    tv_device_number.setVisibility(View.VISIBLE);
                    tv_device_number.setText("\u5171\u6709" + mObjEntity.getLightNum() + "\u76cf\u706f\u8bbe\u5907");
                    break;
                case "001":// 空调设备
                    icon.setImageResource(Constans.Img[1]);
                    title.setText(R.string.air);
                    break;
                case "004":// 电视设备
                    icon.setImageResource(Constans.Img[0]);
                    title.setText(R.string.tv);
                    break;
                case "010":// 插座设备
                    icon.setImageResource(Constans.Img[6]);
                    title.setText(R.string.chazuo);
                    mSwitch.setVisibility(View.GONE);
                    tv_device_number.setVisibility(View.VISIBLE);
                    tv_device_number.setText("\u5171\u6709" + mObjEntity.getPlugNum() + "\u4e2a\u63d2\u5ea7\u8bbe\u5907");
                    break;
                case "003":// 风扇设备
                    icon.setImageResource(Constans.Img[2]);
                    title.setText(R.string.fan);

                    break;
                case "005":// 扫地机设备
                    icon.setImageResource(Constans.Img[3]);
                    title.setText(R.string.sweep);

                    break;

            }
            // The captured position is the index in mStringList, and 0 is passed as the last
            // argument. The listener field is read at click time, so a listener set after binding
            // still receives taps.
            mSwitch.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onClick(v, position, null, 0);
                }
            });
        }
    }

    /**
     * Builds the rows in a fixed type order by scanning the children once per type: 001, 004, 003,
     * 005, 008, 009, 010. Within a type the original order is kept, and any other type is dropped.
     * For example, children typed 008, 001, 004, 001 with a light count of "2" give 001, 001, 004,
     * 008; with a light count of "0" they give 001, 001, 004.
     */
    private List<DeviceDetailEntity> getStringList(DeviceEntity.ObjEntity objEntity) {
        // Clearing first stops repeated calls from appending duplicates, because the list returned
        // and assigned back is this same field.
        mStringList.clear();
        if (objEntity.getList() != null) {

            for (int i = 0; i < objEntity.getList().size(); i++) {
                switch (objEntity.getList().get(i).getDeviceType()) {
                    case "001": //空调控制面板
                        mStringList.add(objEntity.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < objEntity.getList().size(); i++) {
                switch (objEntity.getList().get(i).getDeviceType()) {
                    case "004": //电视
                        mStringList.add(objEntity.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < objEntity.getList().size(); i++) {
                switch (objEntity.getList().get(i).getDeviceType()) {
                    case "003": //风扇面板
                        mStringList.add(objEntity.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < objEntity.getList().size(); i++) {
                switch (objEntity.getList().get(i).getDeviceType()) {
                    case "005": //扫地机控制面板
                        mStringList.add(objEntity.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < objEntity.getList().size(); i++) {
                switch (objEntity.getList().get(i).getDeviceType()) {
                    case "008": //灯光面板
                        // Compared as a string, so the count getter must not return null whenever
                        // a light child is present. Every matching light child is added, not only
                        // the first.
                        if (!objEntity.getLightNum().equals("0"))
                            mStringList.add(objEntity.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < objEntity.getList().size(); i++) {
                switch (objEntity.getList().get(i).getDeviceType()) {
                    case "009": //窗帘面板
                        if (!objEntity.getBlindNum().equals("0"))
                            mStringList.add(objEntity.getList().get(i));
                        break;
                }
            }
            for (int i = 0; i < objEntity.getList().size(); i++) {
                switch (objEntity.getList().get(i).getDeviceType()) {
                    case "010": //插座面板
                        if (!objEntity.getPlugNum().equals("0"))
                            mStringList.add(objEntity.getList().get(i));
                        break;
                }
            }
        }
        return mStringList;
    }

    public void setmOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
