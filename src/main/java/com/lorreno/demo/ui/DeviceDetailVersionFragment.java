/*
 * The firmware of a camera inside a camera's detail screen: the detail page hides itself and adds
 * this page with its own arguments ("deviceDetail", the device). It shows the device's version
 * and asks the cloud (thirdDevice/version/check, by the camera's serial) whether a newer one is
 * offered; if so, the button upgrades to it (thirdDevice/version/upgrade) and the new version
 * shows.
 */
package com.lorreno.demo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.openapi.entity.DeviceDetailListData;
import com.mivoria.z1.R;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;

import java.util.HashMap;

public class DeviceDetailVersionFragment extends Fragment {
    private DeviceDetailListData.ResponseData.DeviceListBean device;
    private TextView currentTv;
    private TextView newTv;
    private View upgradeBt;

    public static DeviceDetailVersionFragment newInstance() {
        return new DeviceDetailVersionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail_version, container, false);
        currentTv = view.findViewById(R.id.tv_version_current);
        newTv = view.findViewById(R.id.tv_version_new);
        upgradeBt = view.findViewById(R.id.bt_version_upgrade);
        Bundle args = getArguments();
        device = args == null ? null : (DeviceDetailListData.ResponseData.DeviceListBean) args.getSerializable("deviceDetail");
        if (device != null) {
            // The version from the arguments shows at once; the check runs only when a device
            // came, because request() reads its deviceId.
            currentTv.setText(device.version);
            request("thirdDevice/version/check?", false);
        }
        // show() makes this button visible only after a check offers a newer version, and hides it
        // otherwise.
        upgradeBt.setOnClickListener(v -> request("thirdDevice/version/upgrade?", true));
        return view;
    }

    /**
     * One callback serves both calls: upgrade picks POST or GET and decides how "data" is read.
     */
    private void request(String path, boolean upgrade) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", device.deviceId);
        NetWorkUtil.ReqCallBack callBack = new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                // Parsing happens first, but a reply that arrives after the page left is dropped,
                // because the toast strings and views below need the page attached.
                if (!isAdded()) {
                    return;
                }
                if (json == null || json.getIntValue("flag") != 1) {
                    ToastUtil.show(json == null ? "" : json.getString("msg"));
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                if (upgrade) {
                    ToastUtil.show("升级成功");
                    // The upgraded version is kept in the device, and show() with no offer hides
                    // the button.
                    device.version = data.getString("version");
                    show(device.version, "");
                } else {
                    // An empty "version" in the check falls back to the device's own, e.g.
                    // {"version":"","newVersion":"2.2"} shows the current version with 2.2 on
                    // offer.
                    show(TextUtils.isEmpty(data.getString("version")) ? device.version : data.getString("version"),
                            data.getString("newVersion"));
                }
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(message);
            }
        };
        if (upgrade) {
            NetWorkUtil.instans().requestPostByAsynewApi(path, map, callBack);
        } else {
            NetWorkUtil.instans().requestGetByAsy(path, map, callBack);
        }
    }

    private void show(String version, String newVersion) {
        currentTv.setText(version);
        // A null or empty newVersion means the firmware is the latest, so the upgrade button goes.
        boolean offered = !TextUtils.isEmpty(newVersion);
        newTv.setText(offered ? getString(R.string.lc_detail_version_new, newVersion) : getString(R.string.lc_detail_version_latest));
        upgradeBt.setVisibility(offered ? View.VISIBLE : View.GONE);
    }
}
