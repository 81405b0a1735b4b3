/*
 * The Wi-Fi configuration step of adding a Wi-Fi device, between the network form
 * (ConnectWifiActivity) and the search: it shows how to put the device into pairing mode, as
 * configWifiType says it listens: "apType" (its light blinks slowly; the phone first joins the
 * device's own hotspot, which the hotspot button opens the Wi-Fi settings for), or "smartType"
 * and "010" (a socket) for smart link (its light blinks fast). Once the user confirms the light,
 * it hands everything it was given (ssid, password, houseId, addressTypeCode or deviceAddress,
 * floor, titleRemark, apNet, plugType...) to the search, which sends the network to the device
 * through the smart-link linker and binds what joins: TuyaEzConfigActivity for a socket,
 * SearchDeviceActivity otherwise, and closes. Started without a network (from the main screen's
 * add button), it first sends the user to ConnectWifiActivity, which comes back here with one.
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

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.wifi.switcher.TuyaEzConfigActivity;

public class ConfigWifiActicity extends BaseActivity {

    /** The adding flow is over: this screen closes with the others. */
    public void onEventMainThread(EventBusEntity event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ssid = getIntent().getStringExtra("ssid");
        if (ssid == null) {
            Intent intent = new Intent(this, ConnectWifiActivity.class);
            intent.putExtra("from", "ConfigWifiActicity");
            intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_config_wifi);
        String type = getIntent().getStringExtra("configWifiType");
        boolean ap = "apType".equals(type);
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
        CheckBox confirmBox = findViewById(R.id.cb_config_confirm);
        confirmBox.setText(ap ? R.string.config_wifi_confirm_ap : R.string.config_wifi_confirm_smart);
        Button startButton = findViewById(R.id.bt_config_start);
        startButton.setEnabled(false);
        confirmBox.setOnCheckedChangeListener((button, checked) -> startButton.setEnabled(checked));
        startButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(ConfigWifiActicity.this, "010".equals(type)
                        ? TuyaEzConfigActivity.class : SearchDeviceActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
