// Stand-in for the Wi-Fi module vendor's smart-link SDK: a module that joined the network, by
// its MAC address and the IP address it got.
package com.hiflying.smartlink;

public class SmartLinkedModule {
    private String mac;
    private String moduleIP;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModuleIP() {
        return moduleIP;
    }

    public void setModuleIP(String moduleIP) {
        this.moduleIP = moduleIP;
    }
}
