/*
 * Renames a camera, or one channel of a camera with several, inside a camera's detail screen:
 * the detail page hides itself and adds this page with its own arguments ("deviceDetail", the
 * device; "list", "list" when the page stands for the whole device) and itself as listener. The
 * name goes to the cloud (thirdDevice/modifyDevice, by the camera's serial, in the house in use);
 * on success the listener hears the new name and the page goes back.
 */
package com.lorreno.demo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.openapi.IGetDeviceInfoCallBack;
import com.common.openapi.entity.DeviceDetailListData;
import com.mivoria.z1.R;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;

import java.util.HashMap;

public class DeviceDetailNameFragment extends Fragment {
    private IGetDeviceInfoCallBack.IModifyDeviceName modifyNameListener;
    private DeviceDetailListData.ResponseData.DeviceListBean device;
    private EditText nameEt;

    public static DeviceDetailNameFragment newInstance() {
        return new DeviceDetailNameFragment();
    }

    public void setModifyNameListener(IGetDeviceInfoCallBack.IModifyDeviceName modifyNameListener) {
        this.modifyNameListener = modifyNameListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail_name, container, false);
        nameEt = view.findViewById(R.id.et_device_name);
        Bundle args = getArguments();
        device = args == null ? null : (DeviceDetailListData.ResponseData.DeviceListBean) args.getSerializable("deviceDetail");
        if (device != null) {
            nameEt.setText(currentName(args.getString("list")));
        }
        view.findViewById(R.id.bt_save_name).setOnClickListener(v -> save());
        return view;
    }

    /** The channel's name when the page stands for one channel, else the device's. */
    private String currentName(String fromWhere) {
        int channels = device.getChannelList() == null ? 0 : device.getChannelList().size();
        boolean wholeDevice = channels == 0 || (channels > 1 && "list".equals(fromWhere));
        return wholeDevice ? device.name : device.getChannelList().get(device.checkedChannel).channelName;
    }

    private void save() {
        String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("设备名称不能为空");
            return;
        }
        if (device == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", device.deviceId);
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("deviceName", name);
        NetWorkUtil.instans().requestPostByAsynewApi("thirdDevice/modifyDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                if (!isAdded()) {
                    return;
                }
                if (json != null && json.getIntValue("flag") == 1) {
                    ToastUtil.show("修改成功");
                    if (modifyNameListener != null) {
                        modifyNameListener.deviceName(name);
                    }
                    getParentFragmentManager().popBackStack();
                } else {
                    ToastUtil.show(json == null ? "" : json.getString("msg"));
                }
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(message);
            }
        });
    }
}
