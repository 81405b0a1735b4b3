package com.mivoria.z1.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Screen and network helpers.
 */
public class DensityUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the device has a connected network, as isConnected. */
    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    /** Whether the device has a connected network, as isConnected. */
    public static boolean isNetConnected(Context context) {
        return isConnected(context);
    }

    /** dp to whole pixels at the screen's density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
