/*
 * The last step of adding a camera of the camera platform (or its smart plug, configWifiType
 * "022"): the user resets the device into pairing mode and confirms it; the device is then given
 * the Wi-Fi network (ssid, password from ConnectWifiActivity) and bound to the signed-in camera
 * account with its safety code, both through Business, and finally bound to the house in the
 * cloud (thirdDevice/bindDevice) in the room chosen. On success the adding flow is closed
 * (EventBusEntity "关闭") and AddCompleteAndRenameActivity opens for naming it; a failure shows
 * the reason and the confirm button tries again from the step that failed. Extras: deviceSN,
 * deviceCode, configWifiType ("lecheng" or "022"), ssid, password, houseId, and optionally floor,
 * deviceAddress, devType and deviceModel.
 */
package com.lorreno.demo.mivoria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorreno.demo.business.Business;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ResetLechengActivity extends BaseActivity {
    private static final int BOUND = 1;
    private static final int FAILED = 2;

    private TextView stateText;
    private Button nextButton;
    private CheckBox confirmBox;
    private boolean plug;
    /** Steps already done, so that trying again goes on from the one that failed. */
    private boolean online;
    private boolean boundToAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_lecheng);
        plug = "022".equals(getIntent().getStringExtra("configWifiType"));
        TitleView titleView = findViewById(R.id.title_reset_lecheng);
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
        ((TextView) findViewById(R.id.tv_reset_guide)).setText(plug ? R.string.reset_guide_plug : R.string.reset_guide_camera);
        ((TextView) findViewById(R.id.tv_reset_sn)).setText(getString(R.string.reset_sn, extra("deviceSN")));
        stateText = findViewById(R.id.tv_reset_state);
        confirmBox = findViewById(R.id.cb_reset_confirm);
        nextButton = findViewById(R.id.bt_reset_next);
        nextButton.setEnabled(false);
        confirmBox.setOnCheckedChangeListener((button, checked) -> nextButton.setEnabled(checked));
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                nextButton.setEnabled(false);
                confirmBox.setEnabled(false);
                nextStep();
            }
        });
    }

    /** Runs the first step not yet done. */
    private void nextStep() {
        if (!online) {
            stateText.setText(R.string.reset_state_wifi);
            Business.getInstance().connectWifi(extra("deviceSN"), extra("ssid"), extra("password"), stepHandler(() -> online = true));
        } else if (!boundToAccount) {
            stateText.setText(R.string.reset_state_account);
            Business.getInstance().bindDevice(extra("deviceSN"), extra("deviceCode"), extra("deviceModel"),
                    stepHandler(() -> boundToAccount = true));
        } else {
            stateText.setText(R.string.reset_state_house);
            bindToHouse();
        }
    }

    /** Hears one step of Business: what 0 marks it done and runs the next, else the failure shows. */
    private Handler stepHandler(final Runnable done) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                Business.RetObject ret = (Business.RetObject) msg.obj;
                if (msg.what == 0) {
                    done.run();
                    nextStep();
                } else {
                    callBackUiThread(getHandler().obtainMessage(FAILED, ret.mMsg));
                }
            }
        };
    }

    /** The room the device goes in: the deviceAddress extra, else the one chosen for adding. */
    private String room() {
        String room = getIntent().getStringExtra("deviceAddress");
        return room != null ? room : Constans.localAddAddressId;
    }

    /** Form POST thirdDevice/bindDevice: the device joins the house. */
    private void bindToHouse() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", extra("deviceSN"));
        map.put("houseId", extra("houseId"));
        map.put("code", extra("deviceCode"));
        map.put("addressId", room());
        map.put("deviceModel", getIntent().getStringExtra("deviceModel") != null ? extra("deviceModel") : "0");
        map.put("deviceType", plug ? "022" : "020");
        if (getIntent().getStringExtra("floor") != null) {
            map.put("floor", extra("floor"));
        }
        map.put("isBind", "true");
        NetWorkUtil.instans().requestPostByAsynewApi("thirdDevice/bindDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (entity.getFlag() == 1) {
                    getHandler().obtainMessage(BOUND).sendToTarget();
                } else {
                    getHandler().obtainMessage(FAILED, entity.getMsg()).sendToTarget();
                }
            }

            @Override
            public void onFail(String message) {
                getHandler().obtainMessage(FAILED, message).sendToTarget();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (msg.what == BOUND) {
            EventBus.getDefault().post(new EventBusEntity("关闭"));
            Intent intent = new Intent(this, AddCompleteAndRenameActivity.class);
            intent.putExtra("deviceSN", extra("deviceSN"));
            startActivity(intent);
            finish();
        } else if (msg.what == FAILED) {
            stateText.setText(getString(R.string.reset_state_failed, msg.obj == null ? "" : (String) msg.obj));
            confirmBox.setEnabled(true);
            nextButton.setText(R.string.config_wifi_retry);
            nextButton.setEnabled(confirmBox.isChecked());
        }
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }
}
