// Stand-in for the camera platform's open API SDK's device callbacks: a device unbound, the
// locally cached picture of a device found, a device renamed, and the Wi-Fi a device is on. Those
// that can fail hear the error through onError.
package com.common.openapi;

import com.common.openapi.entity.DeviceLocalCacheData;
import com.mm.android.deviceaddmodule.device_wifi.CurWifiInfo;

public interface IGetDeviceInfoCallBack {

    interface IUnbindDeviceCallBack {
        void unBindDevice(boolean bResult);

        void onError(Throwable throwable);
    }

    interface IDeviceCacheCallBack {
        void deviceCache(DeviceLocalCacheData deviceLocalCacheData);

        void onError(Throwable throwable);
    }

    interface IModifyDeviceName {
        void deviceName(String deviceName);
    }

    interface IDeviceCurrentWifiInfoCallBack {
        void deviceCurrentWifiInfo(CurWifiInfo curWifiInfo);

        void onError(Throwable throwable);
    }
}
