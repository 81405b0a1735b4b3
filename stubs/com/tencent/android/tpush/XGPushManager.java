// Stand-in for the push service SDK's manager, which registers the phone with the push service
// and binds the signed-in account to it so that the server can push to it. The service can't be
// reached here: a registration registers nothing and fails through its callback, on the main
// thread, and binding an account does nothing, as no phone is registered.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
    /** The error code of a registration that could not reach the push service. */
    private static final int ERROR_NO_SERVICE = -502;

    private XGPushManager() {
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(null, ERROR_NO_SERVICE, "无法连接推送服务");
            }
        });
    }

    /** Binds the account to the registered phone; with no registration there is none to bind. */
    public static void bindAccount(Context context, String account) {
    }
}
