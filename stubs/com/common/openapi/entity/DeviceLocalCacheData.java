// Stand-in for the camera platform's open API SDK's local cache entry: the device and channel a
// cached picture belongs to, and the picture's file.
package com.common.openapi.entity;

import java.io.Serializable;

public class DeviceLocalCacheData implements Serializable {
    private String deviceId;
    private String channelId;
    private String picPath;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPicPath() {
        return picPath;
    }
}
