// Stand-in for the Wi-Fi pairing SDK's DeviceBean: a device that joined through pairing, by its
// id and name. With no pairing SDK here no device joins, so none is ever made by the app.
package com.tuya.smart.sdk.bean;

public class DeviceBean {
    private String devId;
    private String name;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
