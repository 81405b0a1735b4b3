package com.mivoria.z1.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times given in seconds (or, where said, milliseconds) since 1970 shown as text.
 */
public class DateTimeUitl {

    /**
     * The full date and time of a moment given in seconds, "yyyy-MM-dd HH:mm:ss" in the phone's
     * time zone, e.g. 1700000000 gives "2023-11-15 06:13:20" in China.
     */
    public static String toTimeFullString(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * The full date and time of a moment given as milliseconds in text, "yyyy-MM-dd HH:mm:ss";
     * text that is not a number is given back as it is.
     */
    public static String getCurrentWithFormate(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(Long.parseLong(millis.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return millis;
        }
    }

    /**
     * How long before now a moment was, both in milliseconds, as a device's last heartbeat is
     * shown: "刚刚" under a minute, then "5分钟前", "3小时前", "2天前".
     */
    public static String getDistanceTime(long now, long time) {
        long minutes = Math.max(0, now - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        return hours / 24 + "天前";
    }
}
