/*
 * The setup of one key of a security trigger: what sets it off. The trigger's page opens it for a
 * result (request 1012) with the trigger's "deviceId", "deviceType", "ziId", "deviceModel" and
 * "configKey", "1" for its on key and "2" for its off key (pushKey "key1", "key2"). It shows what
 * the key is bound to now, as the trigger's detail (subset/getDetail) names it, and offers two
 * ways to bind it: a device's state (TriggerDeviceActivity, supportType "TriggerBindActivity") or
 * a scene mode (TriggerModelSelectActivity). Those screens save the binding and post an
 * EventBusEntity, on which this screen reads the trigger again; back closes it.
 */
package com.mivoria.z1.version5.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class TriggerBindActivity extends BaseActivity {
    private static final int LOADED = 198;
    private static final int FAILED = 199;

    private TextView currentTv;
    private String pushKey;
    /** What the key is bound to now: its label and, for a scene, the mode's id. */
    private String keyLabel = "";
    private String keyModelId = "";

    /** A binding was saved by one of the two pickers: the key is read again. */
    public void onEventMainThread(EventBusEntity event) {
        loadKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trigger_bind);
        pushKey = "key" + extra("configKey");
        TitleView titleView = findViewById(R.id.title_trigger_bind);
        titleView.setHead("2".equals(extra("configKey")) ? "关闭触发设置" : "开启触发设置");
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
        currentTv = findViewById(R.id.tv_trigger_current);
        findViewById(R.id.rl_trigger_device).setOnClickListener(this);
        findViewById(R.id.rl_trigger_model).setOnClickListener(this);
        loadKey();
    }

    private String extra(String key) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            VirtualHouseUtils.INSTANCE.showTips();
            return;
        }
        Intent intent;
        if (v.getId() == R.id.rl_trigger_device) {
            intent = new Intent(this, TriggerDeviceActivity.class);
            intent.putExtra("supportType", "TriggerBindActivity");
        } else if (v.getId() == R.id.rl_trigger_model) {
            intent = new Intent(this, TriggerModelSelectActivity.class);
            intent.putExtra("id", extra("deviceId"));
            intent.putExtra("configKey", extra("configKey"));
            intent.putExtra("keyName", keyLabel);
            intent.putExtra("modelId", keyModelId);
        } else {
            return;
        }
        intent.putExtra("deviceId", extra("deviceId"));
        intent.putExtra("deviceModel", extra("deviceModel"));
        intent.putExtra("deviceType", extra("deviceType"));
        intent.putExtra("ziId", extra("ziId"));
        intent.putExtra("pushKey", pushKey);
        startActivity(intent);
    }

    private void loadKey() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", extra("deviceId"));
        map.put("deviceModel", extra("deviceModel"));
        map.put("deviceType", extra("deviceType"));
        map.put("ziId", extra("ziId"));
        NetWorkUtil.instans().requestGetByAsy("subset/getDetail?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                boolean ok = json != null && json.getIntValue("flag") == 1;
                Message msg = getHandler().obtainMessage(ok ? LOADED : FAILED);
                msg.obj = ok ? json.getJSONObject("data") : (json == null ? "" : json.getString("msg"));
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(FAILED);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case LOADED:
                JSONObject data = (JSONObject) msg.obj;
                JSONArray keys = data == null ? null : data.getJSONArray("keys");
                keyLabel = "";
                keyModelId = "";
                for (int i = 0; keys != null && i < keys.size(); i++) {
                    JSONObject key = keys.getJSONObject(i);
                    if (pushKey.equals(key.getString("name"))) {
                        keyLabel = key.getString("label") == null ? "" : key.getString("label");
                        keyModelId = key.getString("modelId") == null ? "" : key.getString("modelId");
                    }
                }
                if (TextUtils.isEmpty(keyLabel)) {
                    currentTv.setText(R.string.trigger_bind_none);
                } else {
                    currentTv.setText(keyLabel);
                }
                break;
            case FAILED:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
