/*
 * The alarm plan (movement detection) of one camera channel inside a camera's detail screen: the
 * detail page hides itself and adds this page with its own arguments ("deviceDetail", the device,
 * whose checkedChannel is the channel shown). The switch shows the plan as the cloud holds it
 * (thirdDevice/alarm/status, by the camera's serial and the channel) and turns it on or off
 * (thirdDevice/alarm/modify); it changes only once the cloud accepts.
 */
package com.lorreno.demo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.openapi.entity.DeviceDetailListData;
import com.mivoria.z1.R;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;

import java.util.HashMap;

public class DeviceDetailDeploymentFragment extends Fragment {
    private CheckBox alarmCb;
    private String serial = "";
    private String channelId = "";

    public static DeviceDetailDeploymentFragment newInstance() {
        return new DeviceDetailDeploymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail_deployment, container, false);
        alarmCb = view.findViewById(R.id.cb_alarm_plan);
        Bundle args = getArguments();
        DeviceDetailListData.ResponseData.DeviceListBean device = args == null ? null
                : (DeviceDetailListData.ResponseData.DeviceListBean) args.getSerializable("deviceDetail");
        if (device != null) {
            serial = device.deviceId;
            if (device.getChannelList() != null && device.getChannelList().size() > device.checkedChannel) {
                channelId = device.getChannelList().get(device.checkedChannel).channelId;
            }
            send("thirdDevice/alarm/status?", null);
        }
        alarmCb.setOnClickListener(v -> {
            // The box has already flipped: it goes back until the cloud accepts the change.
            boolean wanted = alarmCb.isChecked();
            alarmCb.setChecked(!wanted);
            send("thirdDevice/alarm/modify?", wanted ? "1" : "0");
        });
        return view;
    }

    /** open null asks for the plan, "1" or "0" sets it. */
    private void send(String path, String open) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", serial);
        map.put("channelId", channelId);
        if (open != null) {
            map.put("open", open);
        }
        NetWorkUtil.ReqCallBack callBack = new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                if (!isAdded()) {
                    return;
                }
                if (json == null || json.getIntValue("flag") != 1) {
                    ToastUtil.show(json == null ? "" : json.getString("msg"));
                    return;
                }
                alarmCb.setEnabled(true);
                alarmCb.setChecked(open != null ? "1".equals(open) : "1".equals(json.getJSONObject("data").getString("open")));
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(message);
            }
        };
        if (open == null) {
            NetWorkUtil.instans().requestGetByAsy(path, map, callBack);
        } else {
            NetWorkUtil.instans().requestPostByAsynewApi(path, map, callBack);
        }
    }
}
