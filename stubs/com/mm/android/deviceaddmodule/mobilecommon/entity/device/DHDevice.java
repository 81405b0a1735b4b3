// Stand-in for the camera platform's device-add SDK's device: its serial, name and online status
// ("online" or "offline"), as the app hands it over to change the device's network.
package com.mm.android.deviceaddmodule.mobilecommon.entity.device;

import java.io.Serializable;

public class DHDevice implements Serializable {
    private String deviceId;
    private String name;
    private String status;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
