/*
 * Shows a single-choice list of DeviceSimpleEntity beans for picking one target. convert builds
 * each row's label, icon and online styling, ticks the row whose position equals nowPosition, and
 * wires both the checkbox and the whole row to select. For an online bean, select stores the
 * position and redraws every row, so at most one box ends up checked.
 */
package com.mivoria.z1.mine.mydevice.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.ToastUtil;

public class SyncGatewayListAdapter extends BaseQuickAdapter<DeviceSimpleEntity.DataBean, BaseViewHolder> {
    /**
     * Index of the chosen row; -1 means nothing is chosen. It is public so the hosting screen can
     * read the selection.
     */
    public int nowPosition = -1;

    public SyncGatewayListAdapter() {
        super(R.layout.item_sync_gateway_list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DeviceSimpleEntity.DataBean dataBean) {
        LinearLayout linearLayout;
        TextView tv_name;
        TextView textView;
        ImageView imageView;
        CheckBox checkBox;
        linearLayout = baseViewHolder.getView(R.id.ll_root);
        tv_name = baseViewHolder.getView(R.id.tv_home_name);
        textView = baseViewHolder.getView(R.id.tv_home_position);
        imageView = baseViewHolder.getView(R.id.iv_device_pic);
        checkBox = baseViewHolder.getView(R.id.cb_device_choose);
        // The position is looked up from the bean at bind time and captured by both click
        // listeners below.
        int position = getItemPosition(dataBean);
        // Type "022" is labelled from floorCode and deviceName, while every other type uses floor
        // and name. For example, a floor of "2" gives "2楼" followed by the address name, "的" and
        // the name. An empty floor drops the "楼" prefix.
        if (dataBean.getDeviceType() != null && dataBean.getDeviceType().equals("022")) {
            if (!TextUtils.isEmpty(dataBean.getFloorCode())) {
                tv_name.setText(dataBean.getFloorCode() + "楼"+AddressNameUtil.getAddressName(dataBean.getAddressId())+ "的"+dataBean.getDeviceName());
            }else{
                tv_name.setText(AddressNameUtil.getAddressName(dataBean.getAddressId()) + "的"+dataBean.getDeviceName());
            }

        }else{
            if (!TextUtils.isEmpty(dataBean.getFloor())) {
                tv_name.setText(dataBean.getFloor() + "楼"+AddressNameUtil.getAddressName(dataBean.getAddressId())+ "的"+dataBean.getName());
            }else{
                tv_name.setText(AddressNameUtil.getAddressName(dataBean.getAddressId()) + "的"+dataBean.getName());
            }
        }

        // Type "022" uses one of two bundled drawables chosen by deviceModel "1". All other types
        // load their icon from the bean's icon value through GlideExts.
        if (dataBean.getDeviceType() != null && dataBean.getDeviceType().equals("022")) {
            if(dataBean.getDeviceModel().equals("1")){
                imageView.setImageResource(R.drawable.icon_g2);
            }else {
                imageView.setImageResource(R.drawable.icon_gateway_dh);
            }
        }else{
            GlideExts.INSTANCE.load(dataBean.getIcon(), imageView);

        }


        // Only an online value of exactly "0" dims the row to half alpha and disables the
        // checkbox. Null or any other value shows it fully enabled. Row clicks still reach select
        // in either case.
        if (dataBean.getOnline() != null && dataBean.getOnline().equals("0")) {
            imageView.setAlpha(0.5F);
            checkBox.setAlpha(0.5F);
            tv_name.setAlpha(0.5F);
            textView.setAlpha(0.5F);
            checkBox.setEnabled(false);
        } else {
            imageView.setAlpha(1F);
            checkBox.setAlpha(1F);
            tv_name.setAlpha(1F);
            textView.setAlpha(1F);
            checkBox.setEnabled(true);
        }
        textView.setText(AddressNameUtil.getAddressName(dataBean.getAddressId()));

        // The checkbox is set explicitly on every bind, so recycled views never carry a stale
        // tick.
        if (nowPosition == (position)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }


        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(dataBean, position);
            }
        });


        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(dataBean, position);
            }
        });
    }


    /**
     * Anything other than an online value of "1" counts as offline here. An offline bean is never
     * selected; the offline toast appears only when the type is null or "000", and other offline
     * types are ignored silently. For an online bean, notifyDataSetChanged rebinds all rows so the
     * previously ticked row clears.
     */
    private void select(DeviceSimpleEntity.DataBean dataBean, int position) {

        if (!"1".equals(dataBean.getOnline())) {
            if (dataBean.getDeviceType() != null) {
                if (dataBean.getDeviceType().equals("000")) {
                    ToastUtil.show("设备已离线");
                }
            } else {
                ToastUtil.show("设备已离线");
            }

        } else {
            nowPosition = position;
            notifyDataSetChanged();

        }


    }


}
