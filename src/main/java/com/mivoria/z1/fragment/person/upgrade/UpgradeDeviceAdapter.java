/*
 * Rows of UpgradeChooseActivity's expandable list: one group row per device that can be upgraded
 * (pay/needUpgradeToOnlineDevices), showing a tick box, the device's name, its MAC and its price;
 * the groups have no children. A tap on the row or its box ticks or unticks the device and tells
 * the OnExbandItemClickListener with groupTitle 1 (ticked) or 0 (unticked) and the device's MAC
 * as code, the key that the screen totals and pays for. The ticks live here, so they survive the
 * list's rebinding.
 */
package com.mivoria.z1.fragment.person.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.UpgradeDeviceEntity;
import com.mivoria.z1.listener.OnExbandItemClickListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpgradeDeviceAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<UpgradeDeviceEntity.DataBean> mDatas;
    private final Set<String> mChecked = new HashSet<>();
    private OnExbandItemClickListener mListener;

    public UpgradeDeviceAdapter(Context context, List<UpgradeDeviceEntity.DataBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public void setmOnExpandItemClickListener(OnExbandItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_upgrade_device, parent, false);
        }
        final UpgradeDeviceEntity.DataBean device = mDatas.get(groupPosition);
        final CheckBox check = view.findViewById(R.id.cb_upgrade_device);
        ((TextView) view.findViewById(R.id.tv_upgrade_device_name)).setText(device.getDeviceName());
        ((TextView) view.findViewById(R.id.tv_upgrade_device_mac)).setText(device.getMac());
        ((TextView) view.findViewById(R.id.tv_upgrade_device_price))
                .setText(mContext.getString(R.string.upgrade_device_price, device.getPrice()));
        check.setChecked(mChecked.contains(device.getMac()));
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean nowChecked = !mChecked.contains(device.getMac());
                if (nowChecked) {
                    mChecked.add(device.getMac());
                } else {
                    mChecked.remove(device.getMac());
                }
                check.setChecked(nowChecked);
                if (mListener != null) {
                    mListener.onClick(v, groupPosition, -1, 0, nowChecked ? 1 : 0, device.getMac());
                }
            }
        };
        check.setOnClickListener(toggle);
        view.setOnClickListener(toggle);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
