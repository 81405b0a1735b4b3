// Stand-in for the notch library's manager, which asks the phone's maker-specific notch API about
// the screen. Here the phone has no notch: there is no notch area to draw into, and the callback
// hears at once that there is no notch (no areas).
package com.smarx.notchlib;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;

public class NotchScreenManager implements INotchScreen {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /** Without a notch the window already uses the whole screen: nothing to change. */
    @Override
    public void setDisplayInNotch(Activity activity) {
    }

    @Override
    public void getNotchInfo(Activity activity, NotchScreenCallback callback) {
        NotchScreenInfo info = new NotchScreenInfo();
        info.hasNotch = false;
        info.notchRects = new ArrayList<Rect>();
        callback.onResult(info);
    }
}
