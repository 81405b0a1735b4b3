package com.lorreno.demo.business.entity;

/**
 * One channel of a camera on the third-party camera account: its UUID (how screens find it),
 * its channel name, the name the user gave the device, and the device's model and serial code.
 */
public class ChannelInfo {
    private String uuid;
    private String name;
    private String deviceName;
    private String deviceModel;
    private String deviceCode;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
