package com.mivoria.z1.devicelog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.TestCloud;
import com.mivoria.z1.version5.TestScreens;

import org.robolectric.shadows.ShadowToast;

/** What the log and record screen tests share: toasts shown, and scrolling a list to its end. */
public final class LogScreens {
    private LogScreens() {
    }

    /** Whether a toast with the text was shown, by the app's toast helper or by a plain Toast. */
    public static boolean shown(String text) {
        return TestScreens.toasts().contains(text) || ShadowToast.showedToast(text);
    }

    /** Lays the list out on a short screen, where a page does not fit, and scrolls it to its end. */
    public static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        TestCloud.waitOnMain(() -> true);
        list.scrollBy(0, 100000);
    }
}
