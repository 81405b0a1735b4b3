/*
 * Hands a device IP to NettyManager.getInstance. An IP stored through SharedpreferencesUtil under
 * the ziId overrides the ip argument, and nothing happens if Wi-Fi is off or no IP is left. The
 * call is made only when the server setting is SERVER_PROD or SERVER_STRESS.
 */
package com.mivoria.z1.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.tcpudp.NettyManager;

public class ConnectNettyUtil {

    // 连接集成盒
    public static void connectNetty(String ziId, String ip, Context context) {
        if (!TextUtils.isEmpty(SharedpreferencesUtil.get(ziId,""))){
            ip = SharedpreferencesUtil.get(ziId,"");
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        LogUtils.INSTANCE.i("nettymanager","ChildDeviceListActivity onCreate()"+ip + "===");

        if (!wifiManager.isWifiEnabled() || TextUtils.isEmpty(ip)) {
            return;
        }
        if (NetWorkUrl.getSERVER().equals(NetWorkUrl.SERVER_PROD) || NetWorkUrl.getSERVER().equals(NetWorkUrl.SERVER_STRESS)) {
            NettyManager.getInstance(ip);
        }
    }
}
