/*
 * The manual form of a device code scan, for devices whose label code the scanner could not read:
 * the user types the device's serial (SN) and its safety code. The serial is checked with the
 * cloud (thirdDevice/isAdd, as a scanned camera code is), and a device that may be added goes on
 * to the Wi-Fi step, ConnectWifiActivity, or to NoWifiConnectActicity while the phone's Wi-Fi is
 * off, with the serial, the code and the launch extras (houseId, floor, deviceAddress,
 * deviceModel) it got from ScanCodeActivity. A smart plug ("from" 022) keeps that source, every
 * other device goes on as from this screen. The close event of the adding flow closes it.
 */
package com.mivoria.z1.devicea2.safedevice;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;

public class HandAddCodeActivity extends BaseActivity {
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
        Button next = findViewById(R.id.bt_hand_add_next);
        next.setOnClickListener(new NoDoubleClickListener() {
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
        if (msg.what == 1) {
            String[] device = (String[]) msg.obj;
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Intent intent = new Intent(this, wifiManager.isWifiEnabled()
                    ? ConnectWifiActivity.class : NoWifiConnectActicity.class);
            intent.putExtra("from", "022".equals(getIntent().getStringExtra("from")) ? "022" : "HandAddCodeActivity");
            intent.putExtra("deviceSN", device[0]);
            intent.putExtra("deviceCode", device[1]);
            intent.putExtra("houseId", extra("houseId"));
            for (String key : new String[]{"floor", "deviceAddress", "deviceModel"}) {
                if (getIntent().getStringExtra(key) != null) {
                    intent.putExtra(key, getIntent().getStringExtra(key));
                }
            }
            startActivity(intent);
        } else if (msg.what == 2) {
            ToastUtil.show((String) msg.obj);
        }
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }
}
