package com.mivoria.z1.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times given in seconds since 1970 shown as text.
 */
public class DateTimeUitl {

    /**
     * The full date and time of a moment given in seconds, "yyyy-MM-dd HH:mm:ss" in the phone's
     * time zone, e.g. 1700000000 gives "2023-11-15 06:13:20" in China.
     */
    public static String toTimeFullString(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
