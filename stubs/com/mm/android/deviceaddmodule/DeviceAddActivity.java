// Stand-in for the camera platform's device-add SDK's screens, on the camera platform stand-in
// (CameraCloud), built in code as the SDK brings its own. Without a device it adds one: the user
// types the camera's serial and safety code (from its label) and the Wi-Fi network to give it;
// the camera is given the network, bound to the signed-in account, and the app hears of it in a
// "goMainbind" broadcast (sn, code and an empty encryptPwd) before the screen closes. With a
// device (EXTRA_DEVICE) it changes that device's network: the user types the network, the camera
// is given it, and the screen answers OK with the new network as DEVICE_CURRENT_WIFI_INFO. A
// refusal of the platform shows its text on the screen, which stays open.
package com.mm.android.deviceaddmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.openapi.CameraCloud;
import com.common.openapi.ClassInstanceManager;
import com.mm.android.deviceaddmodule.device_wifi.CurWifiInfo;
import com.mm.android.deviceaddmodule.mobilecommon.entity.device.DHDevice;

public class DeviceAddActivity extends Activity {
    /** The device whose network changes (a DHDevice); absent when adding one. */
    static final String EXTRA_DEVICE = "device";
    /** The network the device is on (a CurWifiInfo), to start from. */
    static final String EXTRA_WIFI = "wifi";
    /** The result extra with the device's new network. */
    static final String RESULT_WIFI = "DEVICE_CURRENT_WIFI_INFO";
    /** The broadcast that tells the app a camera was bound to the account. */
    static final String ACTION_BOUND = "goMainbind";

    private DHDevice device;
    private EditText snEdit;
    private EditText codeEdit;
    private EditText ssidEdit;
    private EditText passwordEdit;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = (DHDevice) getIntent().getSerializableExtra(EXTRA_DEVICE);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(title);
        if (device == null) {
            title.setText("添加摄像头");
            snEdit = field(column, "设备序列号", InputType.TYPE_CLASS_TEXT);
            codeEdit = field(column, "设备安全码", InputType.TYPE_CLASS_TEXT);
        } else {
            title.setText("修改设备网络");
            TextView name = new TextView(this);
            name.setText(device.getName() == null ? device.getDeviceId() : device.getName());
            column.addView(name);
        }
        ssidEdit = field(column, "Wi-Fi名称", InputType.TYPE_CLASS_TEXT);
        CurWifiInfo current = (CurWifiInfo) getIntent().getSerializableExtra(EXTRA_WIFI);
        if (current != null) {
            ssidEdit.setText(current.getSsid());
        }
        passwordEdit = field(column, "Wi-Fi密码",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        errorText = new TextView(this);
        errorText.setTextColor(0xFFD32F2F);
        column.addView(errorText);
        Button ok = new Button(this);
        ok.setText(device == null ? "添加" : "确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null) {
                    add();
                } else {
                    changeNet();
                }
            }
        });
        column.addView(ok);
        setContentView(column);
    }

    private EditText field(LinearLayout column, String hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        column.addView(edit);
        return edit;
    }

    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    private void add() {
        String sn = text(snEdit);
        String code = text(codeEdit);
        try {
            CameraCloud.get().connectWifi(sn, text(ssidEdit), passwordEdit.getText().toString());
            CameraCloud.get().bindDevice(ClassInstanceManager.newInstance().getUserToken(), sn, code, "");
        } catch (CameraCloud.CloudException e) {
            errorText.setText(e.getMessage());
            return;
        }
        Intent bound = new Intent(ACTION_BOUND);
        bound.setPackage(getPackageName());
        bound.putExtra("sn", sn);
        bound.putExtra("code", code);
        bound.putExtra("encryptPwd", "");
        sendBroadcast(bound);
        finish();
    }

    private void changeNet() {
        String ssid = text(ssidEdit);
        try {
            if ("offline".equals(device.getStatus())) {
                throw new CameraCloud.CloudException("设备离线，无法修改网络");
            }
            CameraCloud.get().boundCamera(ClassInstanceManager.newInstance().getUserToken(), device.getDeviceId());
            CameraCloud.get().connectWifi(device.getDeviceId(), ssid, passwordEdit.getText().toString());
        } catch (CameraCloud.CloudException e) {
            errorText.setText(e.getMessage());
            return;
        }
        Intent result = new Intent();
        result.putExtra(RESULT_WIFI, new CurWifiInfo(ssid, true));
        setResult(RESULT_OK, result);
        finish();
    }
}
