/*
 * The installed app's own version, as the about and personal pages show it and compare it with
 * the newest version the server names.
 */
package com.mivoria.z1.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppGenerUtil {

    /**
     * The version name (e.g. "2.3.1"), or null when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * The version name for display, "" when it cannot be read; the about page shows it as
     * "V" + this.
     */
    public static String getPackageVersion(Context context) {
        String name = getVersionName(context);
        return name == null ? "" : name;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
