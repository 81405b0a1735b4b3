/*
 * The page of one remote behind a second-generation hub, opened from the home page's tile of that
 * remote: the hub's house devices are loaded (appliance/listByAi for the stored "houseId"), the hub
 * "ziId" is found among them and, among its children, the remote: the one with the "id" extra,
 * else the one of this page's device type with the "rid" extra's code set, else the first of that
 * type. Its remote-control fragment (the air conditioner's, fan's, TV's or sweeper's, as each
 * subclass makes it) then fills the screen with the hub's load state as its arguments, as the
 * hub's device pager gives them. The hub's local link is opened as in the pager and closed on
 * leaving under local control. A hub or remote the list does not hold, or a failed load, is said
 * in a toast and the page closes. Extras also: "cancelFlag" and a "...StateTag" "1", the state
 * the home page opens a saved remote in, and its name ("airName"...), which the fragment reads
 * from the remote itself.
 */
package com.mivoria.z1.devicea2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.tcpudp.NettyManager;
import com.mivoria.z1.utils.ConnectNettyUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public abstract class A2DeviceActivity extends BaseActivity {
    private LoadingDialog mLoadingDialog;
    protected String ziId;

    /** The device type of the remote this page shows ("001", "003", "004", "005"). */
    protected abstract String deviceType();

    /** The remote-control fragment for the remote at index pos of the hub's children. */
    protected abstract Fragment createFragment(DeviceEntityV4.DataBean hub, DeviceEntityV4.DataBean.DevicesBean device, int pos);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments keep their device in fields only, so a page made again starts from the
        // cloud's list rather than from fragments restored without their device.
        super.onCreate(null);
        setContentView(R.layout.activity_a2_device);
        ziId = extra("ziId");
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        loadHub();
        ConnectNettyUtil.connectNetty(ziId, "", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Constans.isLocalControl) {
            NettyManager.closeCtx();
        }
    }

    protected String extra(String key) {
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return v == null ? "" : v.toString();
    }

    /** The hub's arguments for the remote's fragment, as the hub's device pager gives them. */
    protected Bundle hubArguments(DeviceEntityV4.DataBean hub) {
        Bundle bundle = new Bundle();
        bundle.putString("loadStatus", hub.getLoadStatus());
        bundle.putString("loadErrorType", hub.getLoadErrorType());
        bundle.putString("subVersion", hub.getSubVersion());
        return bundle;
    }

    private void loadHub() {
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        NetWorkUtil.instans().requestGetByAsy("appliance/listByAi?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                DeviceEntityV4 entity = JSON.parseObject(respone, DeviceEntityV4.class);
                Message msg = Message.obtain();
                if (1 == entity.getFlag()) {
                    msg.what = 17;
                    msg.obj = entity;
                } else {
                    msg.what = 18;
                    msg.obj = entity.getMsg();
                }
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 18;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /** The index of the remote among the hub's children, or -1. */
    private int findDevice(List<DeviceEntityV4.DataBean.DevicesBean> children) {
        String id = extra("id");
        String rid = extra("rid");
        int firstOfType = -1;
        for (int i = 0; i < children.size(); i++) {
            DeviceEntityV4.DataBean.DevicesBean d = children.get(i);
            if (!TextUtils.isEmpty(id) && id.equals(d.getId())) {
                return i;
            }
            if (TextUtils.isEmpty(id) && deviceType().equals(d.getDeviceType())) {
                if (!TextUtils.isEmpty(rid) && rid.equals(d.getRid())) {
                    return i;
                }
                if (firstOfType < 0) {
                    firstOfType = i;
                }
            }
        }
        return firstOfType;
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 17:
                DeviceEntityV4.DataBean hub = null;
                List<DeviceEntityV4.DataBean> hubs = ((DeviceEntityV4) msg.obj).getData();
                if (hubs != null) {
                    for (DeviceEntityV4.DataBean h : hubs) {
                        if (ziId.equals(h.getZiId())) {
                            hub = h;
                        }
                    }
                }
                int pos = hub == null || hub.getChildren() == null ? -1 : findDevice(hub.getChildren());
                if (pos < 0) {
                    ToastUtil.show(R.string.a2_device_missing);
                    finish();
                    return;
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_a2_device, createFragment(hub, hub.getChildren().get(pos), pos))
                        .commitAllowingStateLoss();
                break;
            case 18:
                ToastUtil.show((String) msg.obj);
                finish();
                break;
        }
    }
}
