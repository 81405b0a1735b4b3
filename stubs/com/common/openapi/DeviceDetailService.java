// Stand-in for the camera platform's open API SDK's device detail service, acting for the account
// signed in on the camera platform stand-in (CameraCloud): the Wi-Fi network a bound camera is on
// (none, link off, until it has been given one), and unbinding a camera from the account. Each
// answer reaches the callback on the main thread, after the call has returned.
package com.common.openapi;

import android.os.Handler;
import android.os.Looper;

import com.common.openapi.entity.DeviceUnBindData;
import com.mm.android.deviceaddmodule.device_wifi.CurWifiInfo;

public class DeviceDetailService {
    private final ClassInstanceManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());

    DeviceDetailService(ClassInstanceManager manager) {
        this.manager = manager;
    }

    /** The Wi-Fi network of the camera of this serial, bound to the account. */
    public void currentDeviceWifi(final String deviceId, final IGetDeviceInfoCallBack.IDeviceCurrentWifiInfoCallBack callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String ssid;
                try {
                    ssid = CameraCloud.get().boundCamera(manager.getUserToken(), deviceId).ssid;
                } catch (CameraCloud.CloudException e) {
                    callBack.onError(e);
                    return;
                }
                callBack.deviceCurrentWifiInfo(new CurWifiInfo(ssid == null ? "" : ssid, ssid != null));
            }
        });
    }

    /** Unbinds the camera named in the data from the account. */
    public void unBindDevice(final DeviceUnBindData data, final IGetDeviceInfoCallBack.IUnbindDeviceCallBack callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraCloud.get().unbindDevice(manager.getUserToken(), data.data.deviceId);
                } catch (CameraCloud.CloudException e) {
                    callBack.onError(e);
                    return;
                }
                callBack.unBindDevice(true);
            }
        });
    }
}
