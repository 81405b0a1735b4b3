/*
 * A check box that marks a device as a frequently used device and sends each change to the server.
 * setDevicesBean seeds the checked state from the device. Each click flips that state and posts it
 * through NetWorkUtil. A toast confirms success.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;

import java.util.HashMap;

public class DeviceCollectCheckBox extends AppCompatCheckBox implements View.OnClickListener {
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Kept in step with the checked state so that each click sends the opposite of the last value;
     * setDevicesBean resets it from the device.
     */
    private boolean isCheck = false;

    public DeviceCollectCheckBox(Context context) {
        this(context, null);
    }

    public DeviceCollectCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceCollectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Hidden when the collect feature is off; nothing here makes it visible again later.
        if (!CommonConstant.isShowCollect)
            this.setVisibility(GONE);

        setOnClickListener(this);
    }

    public void setDevicesBean(DeviceEntityV4.DataBean.DevicesBean devicesBean) {
        this.devicesBean = devicesBean;
        // A non-null bean only sets the checked state; it does not show a box that was hidden.
        if (devicesBean == null) {
            this.setVisibility(GONE);
        } else {
            isCheck = devicesBean.isCollect();
            setChecked(isCheck);
        }
    }

    @Override
    public void onClick(View v) {
        isCheck = !isCheck;
        setChecked(isCheck);
        collectDevice();
    }

    /**
     * 收藏设备
     */
    private void collectDevice() {
        // In a virtual home no request is sent; the box is unchecked and a tip is shown instead.
        if(VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            isCheck = false;
            setChecked(false);
            VirtualHouseUtils.INSTANCE.showTips();
            return;
        } else {
            if (devicesBean == null) {
                return;
            }
        }
        NetWorkUtil instance = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // Captured as final so the callback reports the state that was actually sent, even if the
        // box is clicked again before the reply arrives.
        final boolean isChecked = isChecked();
        map.put("open", isChecked ? "true" : "false");
        instance.requestPostByAsynewApi("collectdevice/open?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {


                // post queues the toast on this view's UI thread, whichever thread the callback
                // runs on.
                post(()-> {
                    ToastUtil.show(isChecked ? "添加常用设备成功" : "取消常用设备成功");
                });
            }

            @Override
            public void onFail(String respone) {
                post(() -> {
                    ToastUtil.show(respone);
                    if (isChecked() == isChecked) {
                        isCheck = !isChecked;
                        setChecked(isCheck);
                    }
                });
            }
        });
    }
}
