/*
 * Hears the screen going off and on (registered by the main screen). While the screen is off the
 * phone may drop the cloud socket; when it comes on again the socket is brought back
 * (NettyClient.getInstance reconnects a signed-in user whose connection is gone).
 */
package com.mivoria.z1.version5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

public class ScreenStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            LogUtils.INSTANCE.i("ScreenStatusReceiver", "screen off");
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            LogUtils.INSTANCE.i("ScreenStatusReceiver", "screen on");
            String sessionId = SharedpreferencesUtil.get("sessionId", "");
            if (sessionId != null && !sessionId.isEmpty()) {
                NettyClient.getInstance();
            }
        }
    }
}
