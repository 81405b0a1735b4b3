package com.mivoria.z1.tcpudp.ymodem;

import java.util.Timer;

/**
 * Times a packet's answer; stopping it cancels a wait still running.
 */
public class TimeOutHelper {
    private Timer timer;
    private Runnable listener;

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void unRegisterListener() {
        listener = null;
    }
}
