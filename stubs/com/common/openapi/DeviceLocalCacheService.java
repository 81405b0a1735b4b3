// Stand-in for the camera platform's open API SDK's local cache of device pictures (the last
// snapshot of each camera or channel, kept on the phone). Nothing is cached here, as no video was
// ever played: a look-up reports the SDK's "null point" error, on the main thread, after the call
// has returned.
package com.common.openapi;

import android.os.Handler;
import android.os.Looper;

import com.common.openapi.entity.DeviceLocalCacheData;

public class DeviceLocalCacheService {
    /** The error text of a look-up that found no picture. */
    private static final String NOTHING_CACHED = "null point";

    private final Handler main = new Handler(Looper.getMainLooper());

    DeviceLocalCacheService() {
    }

    /** Finds the cached picture of the device (and channel) in the data. */
    public void findLocalCache(DeviceLocalCacheData data, final IGetDeviceInfoCallBack.IDeviceCacheCallBack callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(new Throwable(NOTHING_CACHED));
            }
        });
    }
}
