// Stand-in for the notch library's screen interface: what a screen tells about the notch (display
// cutout) at its top, and the callback that hears it.
package com.smarx.notchlib;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

public interface INotchScreen {

    /** Lets the activity's window draw into the notch area. */
    void setDisplayInNotch(Activity activity);

    /** Finds the activity's notch and tells the callback. */
    void getNotchInfo(Activity activity, NotchScreenCallback callback);

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    /** Whether the screen has a notch, and the areas it covers in window coordinates. */
    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects;
    }
}
