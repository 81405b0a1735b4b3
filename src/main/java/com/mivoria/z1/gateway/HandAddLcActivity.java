/*
 * The manual form of a code scan for the camera platform's devices (cameras, its smart plug and
 * the safety devices that join its hubs): the user types the device's serial (SN) and safety code.
 * The serial is checked with the cloud (thirdDevice/isAdd), and a device that may be added goes
 * on as a scanned one does: a safety device (types 011 to 016, 023 to 025, 043 to 045) to
 * AddLCSafeActivity under its hub (parentThirdDeviceId), the smart plug (022) and every other
 * device to the Wi-Fi step, ConnectWifiActivity, or to NoWifiConnectActicity while the phone's
 * Wi-Fi is off. Extras from ScanCodeActivity: ziId, deviceAddress, houseId, from ("022" or
 * "others"), floor, parentThirdDeviceId, deviceModel, deviceType. The close event of the adding
 * flow closes it.
 */
package com.mivoria.z1.gateway;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.CheckBindEntity;
import com.mivoria.z1.device.deviceadd.ConnectWifiActivity;
import com.mivoria.z1.device.deviceadd.NoWifiConnectActicity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HandAddLcActivity extends BaseActivity {
    /** The safety devices that join a hub of the camera platform rather than the Wi-Fi. */
    private static final List<String> SAFE_TYPES = Arrays.asList("011", "012", "013", "014", "015",
            "016", "023", "024", "025", "043", "044", "045");

    private EditText snEdit;
    private EditText codeEdit;

    /** The adding flow is over: this screen closes with the others. */
    public void onEventMainThread(EventBusEntity event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_add_code);
        TitleView titleView = findViewById(R.id.title_hand_add);
        titleView.setHead(R.string.hand_add_title);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });
        snEdit = findViewById(R.id.et_device_sn);
        codeEdit = findViewById(R.id.et_device_code);
        findViewById(R.id.bt_hand_add_next).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String sn = snEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(sn)) {
                    ToastUtil.show(R.string.hand_add_no_sn);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(R.string.hand_add_no_code);
                    return;
                }
                checkCanAdd(sn, code);
            }
        });
    }

    /** GET thirdDevice/isAdd: may the device of this serial be added to the house? */
    private void checkCanAdd(final String sn, final String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", extra("houseId"));
        map.put("deviceId", sn);
        map.put("deviceType", extra("deviceType"));
        if (getIntent().getStringExtra("deviceModel") != null) {
            map.put("deviceModel", extra("deviceModel"));
        }
        NetWorkUtil.instans().requestGetByAsy("thirdDevice/isAdd?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                CheckBindEntity entity = JSON.parseObject(respone, CheckBindEntity.class);
                Message msg = getHandler().obtainMessage(entity.getFlag() == 1 ? 1 : 2);
                msg.obj = entity.getFlag() == 1 ? new String[]{sn, code} : entity.getMsg();
                msg.sendToTarget();
            }

            @Override
            public void onFail(String message) {
                getHandler().obtainMessage(2, message).sendToTarget();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (msg.what == 2) {
            ToastUtil.show((String) msg.obj);
            return;
        }
        if (msg.what != 1) {
            return;
        }
        String[] device = (String[]) msg.obj;
        String deviceType = extra("deviceType");
        Intent intent;
        if (SAFE_TYPES.contains(deviceType)) {
            intent = new Intent(this, AddLCSafeActivity.class);
            intent.putExtra("from", "HandAddLcActivity");
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("deviceModel", extra("deviceModel"));
            intent.putExtra("parentThirdDeviceId", extra("parentThirdDeviceId"));
        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            intent = new Intent(this, wifiManager.isWifiEnabled()
                    ? ConnectWifiActivity.class : NoWifiConnectActicity.class);
            // The manual form of the scan: the Wi-Fi step goes on as after a scanned code.
            intent.putExtra("from", "022".equals(deviceType) ? "022" : "ScanCodeActivity");
            for (String key : new String[]{"deviceAddress", "deviceModel"}) {
                if (getIntent().getStringExtra(key) != null) {
                    intent.putExtra(key, getIntent().getStringExtra(key));
                }
            }
        }
        intent.putExtra("houseId", extra("houseId"));
        intent.putExtra("deviceSN", device[0]);
        intent.putExtra("deviceCode", device[1]);
        if (getIntent().getStringExtra("floor") != null) {
            intent.putExtra("floor", getIntent().getStringExtra("floor"));
        }
        startActivity(intent);
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }
}
