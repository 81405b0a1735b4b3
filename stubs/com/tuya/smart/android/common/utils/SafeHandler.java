// Stand-in for the Wi-Fi pairing SDK's SafeHandler: a Handler on the main thread that the
// pairing model reports its stages to (a screen overrides handleMessage).
package com.tuya.smart.android.common.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler extends Handler {

    public SafeHandler() {
        super(Looper.getMainLooper());
    }
}
