/*
 * The LAN module scan's text protocol, that of the Wi-Fi modules in the gateways (UDP port 48899).
 * getCMDScanModules gives the command broadcast to find modules; a module answers with one line
 * "ip,mac,moduleId", which decodeBroadcast2Module turns into a Module, or into null when the
 * reply is not in that form.
 */
package com.mivoria.z1.tcpudp.utils;

import android.content.Context;

import com.mivoria.z1.tcpudp.model.Module;

import java.util.regex.Pattern;

public class Utils {
    private static final String CMD_SCAN_MODULES = "HF-A11ASSISTHREAD";
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern MAC = Pattern.compile("[0-9A-Fa-f]{12}|([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");

    private Utils() {
    }

    /**
     * 获取扫描模组的广播命令. The command is the same for every caller; the context may be null
     * (a fragment already detached when late replies are decoded).
     */
    public static String getCMDScanModules(Context context) {
        return CMD_SCAN_MODULES;
    }

    /**
     * 将模组回复的广播 "ip,mac,moduleId" 解析为模组；格式不符时返回 null。The id is left for the
     * caller to number.
     */
    public static Module decodeBroadcast2Module(String response) {
        if (response == null) {
            return null;
        }
        String[] parts = response.trim().split(",");
        if (parts.length < 3) {
            return null;
        }
        String ip = parts[0].trim();
        String mac = parts[1].trim();
        String moduleId = parts[2].trim();
        if (!IPV4.matcher(ip).matches() || !MAC.matcher(mac).matches()) {
            return null;
        }
        Module module = new Module();
        module.setIp(ip);
        module.setMac(mac);
        module.setModuleID(moduleId);
        return module;
    }
}
