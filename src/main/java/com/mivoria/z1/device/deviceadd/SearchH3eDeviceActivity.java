/*
 * Adds a voice hub that joins by cable (its code scanned or typed, and found addable by
 * device/aiDevice/add/check): it binds the hub of that code (the "result" extra) to the house in
 * the chosen room and floor with device/aiDevice/add, as the Wi-Fi search does for a module that
 * joined, only with no Wi-Fi to hand over (ssid and password come empty). On success the adding
 * flow is closed (EventBusEntity "关闭") and AddLCSafeCompleteActivity shows the hub's code and
 * room; a refusal or a failed request shows the reason and a button to try again. Extras (from
 * ScanCodeActivity): ssid, password, houseId, deviceCode ("000"), addressTypeCode, floor,
 * deviceAddress, titleRemark, deviceModel (each but houseId and result optional), result.
 */
package com.mivoria.z1.device.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.gateway.AddLCSafeCompleteActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class SearchH3eDeviceActivity extends BaseActivity {
    private TextView stateText;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_h3e_device);
        TitleView titleView = findViewById(R.id.title_search_h3e);
        titleView.setHead(getIntent().getStringExtra("titleRemark") != null
                ? getIntent().getStringExtra("titleRemark") : getString(R.string.add_device));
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
        ((TextView) findViewById(R.id.tv_h3e_code)).setText(getString(R.string.h3e_code, extra("result")));
        stateText = findViewById(R.id.tv_h3e_state);
        retryButton = findViewById(R.id.bt_h3e_retry);
        retryButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                bindDevice();
            }
        });
        bindDevice();
    }

    /** The room the hub goes in: addressTypeCode, else deviceAddress. */
    private String room() {
        String room = getIntent().getStringExtra("addressTypeCode");
        return room != null ? room : extra("deviceAddress");
    }

    /** Form POST device/aiDevice/add: the hub of the scanned code joins the house. */
    private void bindDevice() {
        stateText.setText(R.string.h3e_adding);
        retryButton.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", extra("result"));
        map.put("isOwner", "1");
        map.put("deviceAddress", room());
        map.put("wifiName", extra("ssid"));
        map.put("netType", "1");
        map.put("houseId", extra("houseId"));
        if (getIntent().getStringExtra("floor") != null) {
            map.put("floor", extra("floor"));
        }
        if (getIntent().getStringExtra("deviceModel") != null) {
            map.put("deviceModel", extra("deviceModel"));
        }
        map.put("appBrandId", "110301");
        NetWorkUtil.instans().requestPostByAsynewApi("device/aiDevice/add?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (entity.getFlag() == 1) {
                    getHandler().obtainMessage(1).sendToTarget();
                } else {
                    getHandler().obtainMessage(2, entity.getMsg()).sendToTarget();
                }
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
            EventBus.getDefault().post(new EventBusEntity("关闭"));
            Intent intent = new Intent(this, AddLCSafeCompleteActivity.class);
            intent.putExtra("deviceCode", extra("result"));
            intent.putExtra("addressId", room());
            startActivity(intent);
            finish();
        } else if (msg.what == 2) {
            stateText.setText(getString(R.string.h3e_add_failed, msg.obj == null ? "" : (String) msg.obj));
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }
}
