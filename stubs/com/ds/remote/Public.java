// Stand-in for the hub's infrared library's shared state: the serial port service in use, whether
// the code library must be loaded again, and the clock it stamps air conditioner codes with.
package com.ds.remote;

import java.util.Calendar;

public class Public {
    public static SerialPortService serial_port_service;
    /** Set when the library must load its code tables again before the next recognition. */
    public static boolean b_require_reload;

    private Public() {
    }

    public static int get_current_hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int get_current_minute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
}
