/*
 * Vibrates the phone in a pattern (off and on times in milliseconds, starting with a pause), once
 * or over and over until cancle(), as the hold-to-search remote screen does while the finger is
 * down.
 */
package com.mivoria.z1.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    private static Vibrator vibrator;

    /**
     * @param isRepeat true to repeat the whole pattern until cancle(), false to play it once
     */
    public static void Vibrate(Activity activity, long[] pattern, boolean isRepeat) {
        cancle();
        vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && pattern != null && pattern.length > 0) {
            vibrator.vibrate(pattern, isRepeat ? 0 : -1);
        }
    }

    /** Stops the vibration started here, if any. */
    public static void cancle() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
