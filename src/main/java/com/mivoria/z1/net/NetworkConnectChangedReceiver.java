/*
 * On each connectivity broadcast, checks whether the device is online; when it is,
 * NettyClient.getInstance() creates the client or rebuilds a dead connection. Every broadcast,
 * online or not, posts a NetworkChangeEvent with the state on EventBus.
 */
package com.mivoria.z1.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkConnectChanged";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnectd = DensityUtil.isConnected(context);

        LogUtils.INSTANCE.d(TAG, "onReceive: 当前网络 " + isConnectd);
        if (isConnectd) {
            NettyClient.getInstance();
        }
        EventBus.getDefault().post(new NetworkChangeEvent(isConnectd));
    }
}
