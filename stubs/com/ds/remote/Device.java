// Stand-in for the hub's infrared library (native code with its tables of remote-control codes),
// as the app drives it for automatic air conditioner recognition: it is set up with the current
// code groups and clock, put into receive mode, given a received infrared frame and then asked by
// 100 ms and 500 ms timer ticks for a result. This stand-in has no code tables: a frame it is
// given matches no air conditioner, so the next 100 ms tick reports an error and the list of
// matching groups is empty; a receive that gets no frame times out after 10 s on the 500 ms ticks.
package com.ds.remote;

import java.util.Arrays;

public class Device {

    /** The library's operations, passed to HBioctl by their ordinal. */
    public enum OPERATION {
        HB_IOCTL_INIT,
        HB_IOCTL_ARC_IRRX,
        HB_IOCTL_RX_PRO,
        HB_IOCTL_TIMER100,
        HB_IOCTL_TIMER500
    }

    /** What HBioctl answers for a timer tick: nothing new, a code matched, no code matched, time out. */
    private static final int LEN_NONE = 0;
    public static final int LEN_OK = 1;
    public static final int LEN_ERROR = 2;
    public static final int LENTIMEOUT = 3;

    /** End of the list that HBioctlGetArcGroupNum fills. */
    private static final int GROUP_END = 0xFFFF;
    /** 500 ms ticks that a receive waits for a frame: 10 s. */
    private static final int RECEIVE_TICKS = 20;

    public static int m_device;
    public static int m_group;
    public static int m_keyval;
    public static int m_arc_group;
    public static int m_arc_group_1;
    public static int m_arc_group_2;
    public static int m_arc_group_3;
    /** Set by the app while it learns a key, or recognises an air conditioner. */
    public static boolean b_learn_mode;
    public static boolean b_recognition_mode;

    private static final tagSerialPortRx RX = new tagSerialPortRx();
    /** 500 ms ticks left for the receive under way, 0 when none is. */
    private static int receiveTicks;
    /** The result that the next 100 ms tick reports. */
    private static int pending = LEN_NONE;
    /** Air conditioner code groups that the last frame matched. */
    private static int[] matched = new int[0];

    private Device() {
    }

    /** The buffer that received infrared frames are written into. */
    public static synchronized tagSerialPortRx get_RemoteRxData() {
        return RX;
    }

    /**
     * Runs one operation (an OPERATION ordinal) with its argument: the clock update for INIT and
     * TIMER500, the receive buffer for RX_PRO, none for the others. Answers LEN_NONE, or for the
     * timer ticks the result they report.
     */
    public static synchronized int HBioctl(int operation, Object arg) {
        OPERATION op = OPERATION.values()[operation];
        switch (op) {
            case HB_IOCTL_INIT:
                receiveTicks = 0;
                pending = LEN_NONE;
                matched = new int[0];
                clear(RX);
                return LEN_NONE;
            case HB_IOCTL_ARC_IRRX:
                receiveTicks = RECEIVE_TICKS;
                pending = LEN_NONE;
                matched = new int[0];
                return LEN_NONE;
            case HB_IOCTL_RX_PRO:
                // A complete frame: with no code tables it matches no air conditioner.
                if (receiveTicks > 0 && arg instanceof tagSerialPortRx && ((tagSerialPortRx) arg).wRxPos > 0) {
                    receiveTicks = 0;
                    matched = new int[0];
                    pending = LEN_ERROR;
                }
                return LEN_NONE;
            case HB_IOCTL_TIMER100: {
                int result = pending;
                pending = LEN_NONE;
                return result;
            }
            case HB_IOCTL_TIMER500:
                if (receiveTicks > 0) {
                    receiveTicks--;
                    if (receiveTicks == 0) {
                        return LENTIMEOUT;
                    }
                }
                return LEN_NONE;
            default:
                return LEN_NONE;
        }
    }

    /** Fills groups with the matched air conditioner code groups, ended by 0xFFFF. */
    public static synchronized void HBioctlGetArcGroupNum(int[] groups) {
        Arrays.fill(groups, GROUP_END);
        for (int i = 0; i < matched.length && i < groups.length - 1; i++) {
            groups[i] = matched[i];
        }
    }

    private static void clear(tagSerialPortRx rx) {
        Arrays.fill(rx.RxBuf, (byte) 0);
        rx.wRxLen = 0;
        rx.wRxPos = 0;
        rx.RxDone = 0;
    }
}
