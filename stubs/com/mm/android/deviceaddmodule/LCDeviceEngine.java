// Stand-in for the camera platform's device-add SDK's engine, on the camera platform stand-in
// (CameraCloud): it is set up with the app's parameters and the user token of the camera account,
// which it hands to the open API services (ClassInstanceManager). Adding a device opens the SDK's
// add screen (DeviceAddActivity), which gives a camera the Wi-Fi network, binds it to the account
// with its safety code and then tells the app in a "goMainbind" broadcast (extras sn, code and an
// empty encryptPwd), for the app to bind it to a house. Changing an online device's network opens
// the same screen for that device, which answers the request 209 with the new network as
// DEVICE_CURRENT_WIFI_INFO.
package com.mm.android.deviceaddmodule;

import android.app.Activity;
import android.content.Intent;

import com.common.openapi.ClassInstanceManager;
import com.mm.android.deviceaddmodule.device_wifi.CurWifiInfo;
import com.mm.android.deviceaddmodule.mobilecommon.entity.device.DHDevice;

public class LCDeviceEngine {
    /** The request with which the network change screen is opened. */
    static final int REQUEST_CHANGE_NET = 209;

    private static final LCDeviceEngine INSTANCE = new LCDeviceEngine();

    private LCDeviceEngine() {
    }

    /** The one engine of the app. */
    public static LCDeviceEngine newInstance() {
        return INSTANCE;
    }

    /**
     * Sets the engine up for the app and the camera account of the token; refuses parameters
     * without an application context or app id, or an empty token.
     */
    public void init(CommonParam param, String token) {
        if (param == null || param.context == null) {
            throw new IllegalArgumentException("初始化参数缺少应用上下文");
        }
        if (param.appId == null || param.appId.isEmpty()) {
            throw new IllegalArgumentException("初始化参数缺少appId");
        }
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("请先登录摄像头账号");
        }
        ClassInstanceManager.newInstance().setUserToken(token);
    }

    /** Opens the add screen over the activity. */
    public void addDevice(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceAddActivity.class));
    }

    /** Opens the network change screen of the device, with the network it is on (or null). */
    public void deviceOnlineChangeNet(Activity activity, DHDevice device, CurWifiInfo current) {
        Intent intent = new Intent(activity, DeviceAddActivity.class);
        intent.putExtra(DeviceAddActivity.EXTRA_DEVICE, device);
        if (current != null) {
            intent.putExtra(DeviceAddActivity.EXTRA_WIFI, current);
        }
        activity.startActivityForResult(intent, REQUEST_CHANGE_NET);
    }
}
