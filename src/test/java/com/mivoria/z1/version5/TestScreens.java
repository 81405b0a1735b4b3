package com.mivoria.z1.version5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screen tests share: starting screens and closing them after a test, reading what a
 * screen shows and tapping a title's right-hand function.
 */
public final class TestScreens {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private TestScreens() {
    }

    /** Starts the screen with the intent (set to the screen) up to resumed; closeStarted ends it. */
    public static <T extends Activity> ActivityController<T> startController(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        return c;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return startController(screen, intent).get();
    }

    /** Pauses, stops and destroys every screen started so far; for a test's @After. */
    public static void closeStarted() {
        List<ActivityController<?>> open = new ArrayList<>(started);
        started.clear();
        for (ActivityController<?> c : open) {
            c.pause().stop().destroy();
        }
    }

    /** The screen the activity opened, once it has, which must be of the class. */
    public static Intent next(Activity from, Class<?> expected) {
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of every toast shown so far, oldest first. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                TextView message = toast.getView().findViewById(android.R.id.message);
                texts.add(message.getText().toString());
            }
        }
        return texts;
    }

    /** Waits until a toast with the text has been shown. */
    public static boolean awaitToast(String text) {
        return TestCloud.waitOnMain(() -> toasts().contains(text));
    }

    /** Measures and lays out the view tree on a phone-sized screen, so lists and pagers fill. */
    public static void layOut(View root) {
        for (int i = 0; i < 3; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            TestCloud.waitOnMain(() -> true);
        }
    }

    public static void layOut(Activity activity) {
        layOut(activity.getWindow().getDecorView());
    }

    /** The shown views with the id under root, in layout order. */
    public static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    /** The texts of the shown TextViews with the id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root, id)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** The shown text view with this text under the view, or null. */
    public static View shown(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the cell that shows the text, once it is there. */
    public static void tap(Activity screen, String text) {
        assertTrue(text, TestCloud.waitOnMain(() -> shown(screen.getWindow().getDecorView(), text) != null));
        View v = shown(screen.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the right-hand function (e.g. "保存") of the screen's title. */
    public static void tapTitleFunction(Activity activity) {
        activity.findViewById(R.id.iv_funtion).performClick();
    }

    /** A device of a house (room by address id) as the cloud knows it after it was added. */
    public static CloudStandIn.Device device(CloudStandIn cloud, String id, String type, String name, String room,
                                             String house) {
        CloudStandIn.Device d = cloud.deviceOrNew(id);
        d.fields.put("deviceType", type);
        d.fields.put("deviceModel", "0");
        d.fields.put("subType", "0");
        d.fields.put("name", name);
        d.fields.put("addressId", room);
        d.fields.put("houseId", house);
        d.fields.put("ziId", "z1");
        return d;
    }
}
