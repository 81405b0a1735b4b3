/*
 * The Wi-Fi pairing model that TuyaEzConfigActivity drives: setEC keeps the network's name and
 * password with the app's pairing token, start hands them to the pairing SDK's EZ activator, and
 * each stage of the pairing goes to the screen's handler as a Message: 7 when a device is found,
 * 8 when it is bound, 3 with a Result holding the activated DeviceBean, and 2 with the error text
 * when the pairing fails or runs out of time (the screen's own one-second ticks decide when it
 * gives up). onDestroy ends the pairing.
 */
package com.mivoria.z1.wifi.switcher;

import android.content.Context;
import android.os.Message;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.sdk.EzActivator;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class DeviceBindModel implements ITuyaSmartActivatorListener {
    private static final int WHAT_EC_ACTIVE_ERROR = 2;
    private static final int WHAT_EC_ACTIVE_SUCCESS = 3;
    private static final int WHAT_DEVICE_FIND = 7;
    private static final int WHAT_BIND_DEVICE_SUCCESS = 8;
    /** As long as the screen's progress ring runs: 100 ticks of a second. */
    private static final long TIMEOUT_SECONDS = 100;

    private final Context mContext;
    private final SafeHandler mHandler;
    private String mSsid, mPassword, mToken;
    private EzActivator mActivator;

    public DeviceBindModel(Context context, SafeHandler handler) {
        mContext = context.getApplicationContext();
        mHandler = handler;
    }

    /** The network the device is to join, and the token it joins the cloud with. */
    public void setEC(String ssid, String password, String token) {
        mSsid = ssid;
        mPassword = password;
        mToken = token;
    }

    /** Starts pairing with what setEC gave, ending any pairing still running. */
    public void start() {
        if (mActivator != null) {
            mActivator.onDestroy();
        }
        if (mSsid == null || mToken == null || mToken.isEmpty()) {
            onError("params", "缺少配网参数");
            return;
        }
        mActivator = new EzActivator(mContext, mSsid, mPassword, mToken, TIMEOUT_SECONDS, this);
        mActivator.start();
    }

    public void onDestroy() {
        if (mActivator != null) {
            mActivator.onDestroy();
            mActivator = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        send(WHAT_EC_ACTIVE_ERROR, errorMsg);
    }

    @Override
    public void onActiveSuccess(DeviceBean devResp) {
        send(WHAT_EC_ACTIVE_SUCCESS, new Result(devResp));
    }

    @Override
    public void onStep(String step, Object data) {
        if ("device_find".equals(step)) {
            send(WHAT_DEVICE_FIND, data);
        } else if ("device_bind_success".equals(step)) {
            send(WHAT_BIND_DEVICE_SUCCESS, data);
        }
    }

    private void send(int what, Object obj) {
        Message message = mHandler.obtainMessage(what, obj);
        mHandler.sendMessage(message);
    }
}
