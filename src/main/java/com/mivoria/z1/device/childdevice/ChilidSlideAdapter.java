/*
 * Shows the same filtered device rows in a RecyclerView, with one extra header row at adapter
 * position 0 that reports the number of safety devices. getStringList orders the entity's children
 * into mStringList. getItemViewType and onCreateViewHolder choose between the header layout and
 * the row layout. onBindViewHolder subtracts mHeaderViewCount from the adapter position before
 * handing it to MessageViewHolder.setViews. Both holders read the shared mObjEntity at bind time
 * and report taps to one listener, whose last argument is 0 for a row switch and 1 for the header.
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

public class ChilidSlideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Scratch storage for getItemViewType's result only; nothing else reads it.
     */
    private int viewType;
    private List<DeviceDetailEntity> mStringList = new ArrayList<>();
    private DeviceEntity.ObjEntity mObjEntity;
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ITEM = 1;
    /**
     * Number of header rows placed before the device rows; every conversion between adapter
     * position and list index subtracts or adds it.
     */
    private final int mHeaderViewCount = 1;
    private OnRecyclerItemClickListener mOnItemClickListener;

    public ChilidSlideAdapter(Context context, DeviceEntity.ObjEntity objEntity) {
        this.mContext = context;
        this.mObjEntity = objEntity;
        if (objEntity != null) {
            mStringList = getStringList(objEntity);
        }
    }

    /**
     * Rebuilds the rows but does not notify the adapter, so the caller must follow with a notify
     * call. A null entity keeps the previous rows and the previous mObjEntity.
     */
    public void getNewData(DeviceEntity.ObjEntity objEntity) {
        if (objEntity != null) {
            this.mObjEntity = objEntity;
            mStringList = getStringList(objEntity);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than VIEW_ITEM, which here can only be VIEW_HEADER, gets the
        // header layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_child_one, parent, false);
            return new MessageViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_child_top, parent, false);
            return new ViewHeaderHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Turned off because setViews hides the divider and switch without ever showing them
        // again, so a reused holder would keep another row's hidden views.
        holder.setIsRecyclable(false);
        // With three device rows, adapter positions run 0 to 3. Position 0 binds the header, and
        // position 2 binds mStringList index 1. The casts hold because getItemViewType splits
        // positions on the same boundary.
        if (i >= mHeaderViewCount) {
            int position = i - mHeaderViewCount;
            if (mStringList != null) {
                ((MessageViewHolder) holder).setViews(position);
            }

        } else {
            ((ViewHeaderHolder) holder).setHeaderView(i);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With mHeaderViewCount at 1, only position 0 is a header.
        if (position < mHeaderViewCount) {
            viewType = VIEW_HEADER;
        } else {
            viewType = VIEW_ITEM;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so even with no device rows the list has one item; three
        // rows give 4.
        return mStringList == null ? mHeaderViewCount : mStringList.size() + mHeaderViewCount;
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
         * position has already had the header removed, so it indexes mStringList directly. The
         * online flag must not be null, since equals is called on it.
         */
        public void setViews(final int position) {
            List<DeviceDetailEntity> list = mObjEntity.getList();
            String onLine = mObjEntity.getOnlineFlag();
            boolean isOnLine = onLine.equals("1");
            // 最后一项不显示分割线
            if (position == mStringList.size() - 1) {
                mViewLine.setVisibility(View.GONE);
            }
            // Only the seven codes kept by getStringList arrive here. Light, curtain and plug rows
            // swap the switch for a count read from mObjEntity, while the other four types keep
            // the switch.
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
            // A plain click listener, unlike the header's NoDoubleClickListener. The listener
            // receives the list index without the header offset, and 0 as the last argument.
            mSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onClick(v, position, null, 0);
                }
            });
        }
    }

    /**
     * Builds the rows in type order 001, 004, 003, 005, 008, 009, 010 with one scan per type,
     * keeping the original order within a type and dropping other types. Lights, curtains and
     * plugs are added only when their count string is not "0". For example, children typed 010,
     * 004, 001 with a plug count of "0" give 001, 004.
     */
    private List<DeviceDetailEntity> getStringList(DeviceEntity.ObjEntity objEntity) {
        // Clearing first keeps repeated calls from duplicating rows, since the returned list is
        // this same field.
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
                        // The count getter must not return null when a light child is present,
                        // because equals is called on its result.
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

    /**
     * Header row: shows the safety device count from mObjEntity and reports taps on its whole
     * block.
     */
    class ViewHeaderHolder extends RecyclerView.ViewHolder {

        private RelativeLayout safeDeviceRl;
        private TextView safeNumberTv;
        private TextView safeDelcare;

        public ViewHeaderHolder(View viewHeader) {
            super(viewHeader);
            safeDeviceRl = (RelativeLayout) viewHeader.findViewById(R.id.rl_safe_device);
            safeNumberTv = (TextView) viewHeader.findViewById(R.id.tv_safe_number);
            safeDelcare = (TextView) viewHeader.findViewById(R.id.tv_safe_declare);
        }

        /**
         * Handles three cases. A count of "0" hides the declaration and shows fixed text. Any
         * other non-null count shows the declaration and text built around the count. A null count
         * changes nothing and leaves the inflated layout as it is. toString is used, so getSafeNum
         * need not return a String.
         */
        public void setHeaderView(final int position) {
            if (mObjEntity != null && mObjEntity.getSafeNum() != null && mObjEntity.getSafeNum().toString().equals("0")) {
                safeDelcare.setVisibility(View.GONE);
                safeNumberTv.setText("\u672a\u6dfb\u52a0\u5b89\u9632\u8bbe\u5907");
            } else {
                if (mObjEntity != null && mObjEntity.getSafeNum() != null) {
                    safeDelcare.setVisibility(View.VISIBLE);
                    safeNumberTv.setText("\u5171\u6709" + mObjEntity.getSafeNum().toString() + "\u4e2a\u5b89\u9632\u8bbe\u5907");
                }
            }
            // Sends 1 as the last argument so the listener can tell a header tap from a row switch
            // tap, which sends 0. position is always 0 here.
            safeDeviceRl.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onClick(v, position, null, 1);
                }
            });
        }
    }


    public void setmOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
