/*
 * Adds a safety device of the camera platform (door lock, door or window contact, water or
 * infrared sensor, smart switch, badge...) to the hub it joins. The user puts the device into
 * pairing mode and confirms it; the device is then bound to the house in the cloud
 * (thirdDevice/bindDevice) under its hub, parentThirdDeviceId, in the room chosen for the device
 * being added (Constans.localAddAddressId). On success the adding flow is closed (EventBusEntity
 * "关闭") and AddLCSafeCompleteActivity shows the device's code and room; a refusal shows the
 * cloud's text. Extras (from ScanCodeActivity or HandAddLcActivity): houseId, from, deviceSN,
 * deviceCode, deviceType, deviceModel, parentThirdDeviceId, floor (optional).
 */
package com.mivoria.z1.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class AddLCSafeActivity extends BaseActivity {
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lc_safe);
        TitleView titleView = findViewById(R.id.title_add_lc_safe);
        titleView.setHead(R.string.add_device);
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
        ((TextView) findViewById(R.id.tv_lc_safe_sn)).setText(getString(R.string.add_lc_safe_sn, extra("deviceSN")));
        nextButton = findViewById(R.id.bt_lc_safe_next);
        CheckBox confirm = findViewById(R.id.cb_lc_safe_confirm);
        nextButton.setEnabled(false);
        confirm.setOnCheckedChangeListener((button, checked) -> nextButton.setEnabled(checked));
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                nextButton.setEnabled(false);
                bindDevice();
            }
        });
    }

    /** Form POST thirdDevice/bindDevice: the device joins the house under its hub. */
    private void bindDevice() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", extra("deviceSN"));
        map.put("code", extra("deviceCode"));
        map.put("houseId", extra("houseId"));
        map.put("deviceType", extra("deviceType"));
        map.put("deviceModel", extra("deviceModel"));
        map.put("parentThirdDeviceId", extra("parentThirdDeviceId"));
        map.put("addressId", Constans.localAddAddressId);
        if (getIntent().getStringExtra("floor") != null) {
            map.put("floor", extra("floor"));
        }
        map.put("isBind", "true");
        NetWorkUtil.instans().requestPostByAsynewApi("thirdDevice/bindDevice?", map, new NetWorkUtil.ReqCallBack() {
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
            intent.putExtra("deviceCode", extra("deviceCode"));
            intent.putExtra("addressId", Constans.localAddAddressId);
            intent.putExtra("deviceType", extra("deviceType"));
            intent.putExtra("deviceModel", extra("deviceModel"));
            startActivity(intent);
            finish();
        } else if (msg.what == 2) {
            nextButton.setEnabled(true);
            ToastUtil.show((String) msg.obj);
        }
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }
}
