// Stand-in for the Wi-Fi module vendor's smart-link SDK, whose linker multicasts the network's
// name and password for modules in pairing mode to pick up. No such module can be reached here:
// start sends nothing, no module ever links, and a search ends by timing out through the
// listener, on the main thread, 25 s after it started (the app sets no timeout of its own, and
// its search screen counts down 30 s).
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;

public class MulticastSmartLinker implements ISmartLinker {
    private static final long TIMEOUT_MILLIS = 25_000;
    private static MulticastSmartLinker instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOut = this::onTimeOut;
    private OnSmartLinkListener listener;
    private boolean linking;

    private MulticastSmartLinker() {
    }

    /** The one linker of the app. */
    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    /** The listener hears the searches from now on; null silences them. */
    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a search, or starts its time again when one is running.
     */
    @Override
    public void start(Context context, String password, String ssid) {
        linking = true;
        handler.removeCallbacks(timeOut);
        handler.postDelayed(timeOut, TIMEOUT_MILLIS);
    }

    @Override
    public void stop() {
        linking = false;
        handler.removeCallbacks(timeOut);
    }

    private void onTimeOut() {
        if (!linking) {
            return;
        }
        linking = false;
        if (listener != null) {
            listener.onTimeOut();
        }
    }
}
