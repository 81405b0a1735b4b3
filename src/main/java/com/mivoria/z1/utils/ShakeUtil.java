/*
 * Vibrates the device once for 100 ms through the application context's vibrator service.
 */
package com.mivoria.z1.utils;

import android.content.Context;
import android.os.Vibrator;

import com.mivoria.z1.UniKongApp;

public class ShakeUtil {
    public static void setShake(){
        Vibrator mVibrator = (Vibrator) UniKongApp.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.vibrate(new long[]{0, 100}, -1); // 震动100ms
    }
}
