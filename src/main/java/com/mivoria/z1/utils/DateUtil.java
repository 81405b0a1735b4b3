package com.mivoria.z1.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

    /**
     * How long ago a record's time reads in a message line: "HH:mm" today, "昨天 HH:mm"
     * yesterday, "MM-dd HH:mm" earlier this year, "yyyy-MM-dd HH:mm" before. The time is
     * milliseconds since 1970 or "yyyy-MM-dd HH:mm[:ss]" as text; other text is given back as it
     * is (null gives "").
     */
    public static String getDateStr(Context context, String time) {
        if (time == null) {
            return "";
        }
        Date date = parse(time.trim());
        if (date == null) {
            return time;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        int days = dayNumber(today) - dayNumber(then);
        String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (days == 0) {
            return clock;
        }
        if (days == 1) {
            return "昨天 " + clock;
        }
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parse(String time) {
        try {
            return new Date(Long.parseLong(time));
        } catch (NumberFormatException e) {
            // not milliseconds; try the date formats below
        }
        for (String pattern : new String[]{DEFAULT_FORMAT, "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** Days since 1970 of the calendar's date in its time zone, to count whole days between dates. */
    private static int dayNumber(Calendar calendar) {
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) Math.floorDiv(local, 24L * 60 * 60 * 1000);
    }
}
