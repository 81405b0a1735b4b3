// Stand-in for the camera platform's device-add SDK's log: errors go to the Android log.
package com.mm.android.deviceaddmodule.mobilecommon.utils;

import android.util.Log;

public class LogUtil {

    private LogUtil() {
    }

    public static void errorLog(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
