/*
 * Learns the keys of a fan's remote through its hub: one button per key (on, oscillation, speed
 * up, timer, wind type, off, speed down, numbered 1 to 7 as the fan's learning guide numbers
 * them), each opening LearnGuideActivity for that key, which puts the hub in learning and moves on
 * to the confirmation or the failure screen. The title is the fan's name. Extras: "deviceName",
 * the fan's name (the brand a fan was added with: the brand list hands it back under this name);
 * "ziId", the hub; "deviceId" and "deviceModel", the fan as the cloud knows it.
 */
package com.mivoria.z1.device.fan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.device.LearnGuideActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;

public class FanLearnActivity extends BaseActivity {
    /**
     * The key buttons in the order of their key numbers, 1 to 7 (the layout is the fan's remote
     * page, which the fan's control page shares).
     */
    private static final int[] KEY_BUTTONS = {R.id.tv_fan_open, R.id.tv_shake_head, R.id.tv_wind_speed,
            R.id.tv_timing, R.id.tv_wind_type, R.id.tv_fan_close, R.id.tv_tv_windreduce};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_learn);
        TitleView titleView = findViewById(R.id.title_fan);
        // No device bean here: the collect box of the shared layout hides itself.
        ((DeviceCollectCheckBox) findViewById(R.id.tv_device_collect)).setDevicesBean(null);
        String name = getIntent().getStringExtra("deviceName");
        titleView.setHead(TextUtils.isEmpty(name) ? getString(R.string.fan_learn_guide) : name);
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
        for (int id : KEY_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < KEY_BUTTONS.length; i++) {
            if (KEY_BUTTONS[i] == v.getId()) {
                learn(i + 1);
            }
        }
    }

    /**
     * Opens the learning guide for one key with the extras the fan's remote page passes.
     */
    private void learn(int key) {
        Intent intent = new Intent(this, LearnGuideActivity.class);
        intent.putExtra("learnGuide", key);
        intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
        intent.putExtra("deviceType", "003");
        intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
        intent.putExtra("deviceModel", getIntent().getStringExtra("deviceModel"));
        startActivity(intent);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
