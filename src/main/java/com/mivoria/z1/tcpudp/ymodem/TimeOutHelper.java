package com.mivoria.z1.tcpudp.ymodem;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Times a packet's answer; stopping it cancels a wait still running.
 */
public class TimeOutHelper {
    private Timer timer;
    private Runnable listener;

    /**
     * Registers the listener and runs it once, on the timer's thread, after delay ms, unless the
     * wait is stopped first or the listener unregistered; a new start replaces a running wait.
     */
    public synchronized void startTimer(Runnable listener, long delay) {
        stopTimer();
        this.listener = listener;
        Timer mine = timer = new Timer(true);
        mine.schedule(new TimerTask() {
            @Override
            public void run() {
                Runnable due;
                synchronized (TimeOutHelper.this) {
                    due = timer == mine ? TimeOutHelper.this.listener : null;
                }
                if (due != null) {
                    due.run();
                }
            }
        }, delay);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void unRegisterListener() {
        listener = null;
    }
}
