package com.mivoria.z1.tcpudp.model;

/**
 * A Wi-Fi module found on the LAN by UDP broadcast: its number in the scan, IP, MAC and module id.
 */
public class Module {
    private int id;
    private String ip;
    private String mac;
    private String moduleID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }
}
