package com.mivoria.z1.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the server's records shown as text.
 */
public class DateUtil {
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A time in milliseconds since 1970, given as text, in the given SimpleDateFormat pattern
     * and the phone's time zone, e.g. "1660184759000" with "yyyy-MM-dd" gives "2022-08-11" in
     * China; an empty or null pattern means "yyyy-MM-dd HH:mm:ss". Text that is not a number is
     * given back as it is (null gives "").
     */
    public static String timeStamp2Date(String millis, String format) {
        if (millis == null) {
            return "";
        }
        long time;
        try {
            time = Long.parseLong(millis.trim());
        } catch (NumberFormatException e) {
            return millis;
        }
        String pattern = format == null || format.isEmpty() ? DEFAULT_FORMAT : format;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
