// Stand-in for the camera platform's device-add SDK's account of the Wi-Fi network a device is on:
// the network's name, and whether the device's link to it is up.
package com.mm.android.deviceaddmodule.device_wifi;

import java.io.Serializable;

public class CurWifiInfo implements Serializable {
    private final String ssid;
    private final boolean linkEnable;

    public CurWifiInfo(String ssid, boolean linkEnable) {
        this.ssid = ssid;
        this.linkEnable = linkEnable;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isLinkEnable() {
        return linkEnable;
    }
}
