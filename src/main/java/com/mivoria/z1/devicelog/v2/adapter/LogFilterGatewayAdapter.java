/*
 * The gateway choices of the device log filter, one cell of a grid each, showing the gateway's
 * name. The cell of the chosen gateway (by ziId; null chooses the "all gateways" entry, which has
 * no ziId) is drawn in the selected colours, the others in the plain ones, as the filter's type
 * labels are.
 */
package com.mivoria.z1.devicelog.v2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;

import java.util.List;
import java.util.Objects;

public class LogFilterGatewayAdapter extends BaseAdapter {
    private final List<DeviceSimpleEntity.DataBean> gateways;
    private final int layoutId;
    /** ziId of the chosen gateway; null for all gateways. */
    private String selectedZiId;

    public LogFilterGatewayAdapter(List<DeviceSimpleEntity.DataBean> gateways, int layoutId) {
        this.gateways = gateways;
        this.layoutId = layoutId;
    }

    /** Marks the gateway with this ziId as chosen and redraws the cells. */
    public void setSelected(String ziId) {
        selectedZiId = ziId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gateways == null ? 0 : gateways.size();
    }

    @Override
    public DeviceSimpleEntity.DataBean getItem(int position) {
        return gateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        TextView name = view.findViewById(R.id.tv_log_filter_gateway);
        DeviceSimpleEntity.DataBean gateway = getItem(position);
        name.setText(gateway.getZiName());
        boolean chosen = Objects.equals(selectedZiId, gateway.getZiId());
        name.setTextColor(view.getResources().getColor(chosen ? R.color.color_selected_tv_text : R.color.color_log_tv_text));
        name.setBackgroundColor(view.getResources().getColor(chosen ? R.color.color_selected_tv_bg : R.color.color_log_tv_bg));
        return view;
    }
}
