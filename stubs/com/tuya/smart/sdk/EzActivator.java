// Stand-in for the Wi-Fi pairing SDK's activator in EZ mode, which broadcasts the network's name
// and password with the pairing token for a device in pairing mode to pick up and join the cloud
// with. No device can be reached here: start sends nothing, no device joins, and a pairing ends by
// timing out through the listener, on the main thread, when its time is up.
package com.tuya.smart.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;

public class EzActivator {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOut = this::onTimeOut;
    private final long timeoutSeconds;
    private ITuyaSmartActivatorListener listener;
    private boolean running;

    /** A pairing of the network ssid (password) with the token, given timeoutSeconds to end. */
    public EzActivator(Context context, String ssid, String password, String token, long timeoutSeconds,
                       ITuyaSmartActivatorListener listener) {
        this.timeoutSeconds = timeoutSeconds;
        this.listener = listener;
    }

    /** Starts the pairing, or starts its time again when it is running. */
    public void start() {
        running = true;
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, timeoutSeconds * 1000);
    }

    /** Ends the pairing without a report. */
    public void stop() {
        running = false;
        handler.removeCallbacks(timeOut);
    }

    /** Ends the pairing and forgets the listener. */
    public void onDestroy() {
        stop();
        listener = null;
    }

    private void onTimeOut() {
        if (!running) {
            return;
        }
        running = false;
        if (listener != null) {
            listener.onError("timeout", "配网超时");
        }
    }
}
