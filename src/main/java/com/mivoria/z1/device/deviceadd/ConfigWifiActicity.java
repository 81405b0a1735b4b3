/*
 * The Wi-Fi configuration step of adding a Wi-Fi device: it hands the network's name and
 * password (ssid, password, from ConnectWifiActivity) to the device through the smart-link
 * linker, then binds the module that joins to the house, in the room and floor chosen, with
 * device/aiDevice/add, as the search screen does. configWifiType says how the device listens:
 * "apType" (its light blinks slowly; the phone first joins the device's own hotspot, which the
 * hotspot button opens the Wi-Fi settings for), or "smartType" and "010" (a socket) for smart
 * link (its light blinks fast). The user confirms the light before starting. On success the adding
 * flow is closed (EventBusEntity "关闭") and AddLCSafeCompleteActivity shows the module's code and
 * room; a search that ends with no module, or a refused binding, shows why and lets the user try
 * again. Started without a network (from the main screen's add button), it first sends the user to
 * ConnectWifiActivity, which comes back here with one.
 */
package com.mivoria.z1.device.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.gateway.AddLCSafeCompleteActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ConfigWifiActicity extends BaseActivity implements OnSmartLinkListener {
    private static final int LINKED = 1;
    private static final int BOUND = 2;
    private static final int BIND_FAILED = 3;
    private static final int NOT_FOUND = 4;

    private ISmartLinker linker;
    private String ssid;
    private String password;
    private TextView stateText;
    private Button startButton;
    private CheckBox confirmBox;
    /** The MAC of the module that joined, once one has. */
    private String linkedMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("password");
        if (ssid == null) {
            Intent intent = new Intent(this, ConnectWifiActivity.class);
            intent.putExtra("from", "ConfigWifiActicity");
            intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_config_wifi);
        boolean ap = "apType".equals(getIntent().getStringExtra("configWifiType"));
        TitleView titleView = findViewById(R.id.title_config_wifi);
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
        ((TextView) findViewById(R.id.tv_config_guide)).setText(ap ? R.string.config_wifi_guide_ap : R.string.config_wifi_guide_smart);
        ((TextView) findViewById(R.id.tv_config_ssid)).setText(getString(R.string.config_wifi_ssid, ssid));
        View hotspot = findViewById(R.id.bt_config_ap);
        hotspot.setVisibility(ap ? View.VISIBLE : View.GONE);
        hotspot.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        confirmBox = findViewById(R.id.cb_config_confirm);
        confirmBox.setText(ap ? R.string.config_wifi_confirm_ap : R.string.config_wifi_confirm_smart);
        stateText = findViewById(R.id.tv_config_state);
        startButton = findViewById(R.id.bt_config_start);
        startButton.setEnabled(false);
        confirmBox.setOnCheckedChangeListener((button, checked) -> startButton.setEnabled(checked));
        startButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startLinking();
            }
        });
        linker = MulticastSmartLinker.getInstance();
    }

    private void startLinking() {
        startButton.setEnabled(false);
        confirmBox.setEnabled(false);
        stateText.setText(R.string.config_wifi_linking);
        linkedMac = null;
        try {
            linker.setOnSmartLinkListener(this);
            linker.start(getApplicationContext(), password, ssid);
        } catch (Exception e) {
            getHandler().obtainMessage(NOT_FOUND).sendToTarget();
        }
    }

    @Override
    public void onLinked(SmartLinkedModule module) {
        getHandler().obtainMessage(LINKED, module.getMac()).sendToTarget();
    }

    @Override
    public void onCompleted() {
        if (linkedMac == null) {
            getHandler().obtainMessage(NOT_FOUND).sendToTarget();
        }
    }

    @Override
    public void onTimeOut() {
        getHandler().obtainMessage(NOT_FOUND).sendToTarget();
    }

    /** The room the device goes in: addressTypeCode, else deviceAddress. */
    private String room() {
        String room = getIntent().getStringExtra("addressTypeCode");
        if (room == null) {
            room = getIntent().getStringExtra("deviceAddress");
        }
        return room == null ? "" : room;
    }

    /** Form POST device/aiDevice/add: the module that joined becomes the house's device. */
    private void bindDevice(String mac) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", mac);
        map.put("isOwner", "1");
        map.put("deviceAddress", room());
        map.put("wifiName", ssid);
        map.put("netType", "0");
        String houseId = getIntent().getStringExtra("houseId");
        map.put("houseId", houseId == null ? "" : houseId);
        String floor = getIntent().getStringExtra("floor");
        if (floor != null && !floor.isEmpty()) {
            map.put("floor", floor);
        }
        if (getIntent().getStringExtra("plugType") != null) {
            map.put("subType", getIntent().getStringExtra("plugType"));
        }
        map.put("appBrandId", DifferConstans.APPID_S_VOICE);
        NetWorkUtil.instans().requestPostByAsynewApi("device/aiDevice/add?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (entity.getFlag() == 1) {
                    getHandler().obtainMessage(BOUND).sendToTarget();
                } else {
                    getHandler().obtainMessage(BIND_FAILED, entity.getMsg()).sendToTarget();
                }
            }

            @Override
            public void onFail(String message) {
                getHandler().obtainMessage(BIND_FAILED, message).sendToTarget();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case LINKED:
                if (linkedMac == null) {
                    linkedMac = (String) msg.obj;
                    stateText.setText(R.string.config_wifi_binding);
                    bindDevice(linkedMac);
                }
                break;
            case BOUND:
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent = new Intent(this, AddLCSafeCompleteActivity.class);
                intent.putExtra("deviceCode", linkedMac);
                intent.putExtra("addressId", room());
                startActivity(intent);
                finish();
                break;
            case BIND_FAILED:
                stateText.setText(getString(R.string.config_wifi_bind_failed, msg.obj == null ? "" : (String) msg.obj));
                tryAgain();
                break;
            case NOT_FOUND:
                if (linkedMac == null) {
                    stateText.setText(R.string.config_wifi_not_found);
                    tryAgain();
                }
                break;
            default:
                break;
        }
    }

    private void tryAgain() {
        linkedMac = null;
        confirmBox.setEnabled(true);
        startButton.setText(R.string.config_wifi_retry);
        startButton.setEnabled(confirmBox.isChecked());
    }

    @Override
    protected void onDestroy() {
        if (linker != null) {
            linker.setOnSmartLinkListener(null);
        }
        super.onDestroy();
    }
}
