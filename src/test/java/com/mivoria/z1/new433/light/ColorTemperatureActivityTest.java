package com.mivoria.z1.new433.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudDevices;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** A light's modes: the stored ones shown as sliders, edited, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ColorTemperatureActivityTest {
    private CloudStandIn cloud;
    /**
     * Seeds and reads modes on the same cloud the page talks to.
     */
    private CloudDevices devices;
    private ActivityController<ColorTemperatureActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        devices = CloudDevices.of(cloud);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** As a light's page opens it from its "more" sheet (a light of model other than "9"). */
    private ColorTemperatureActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorTemperatureActivity.class)
                .putExtra("lightType", "0").putExtra("ziId", "z1").putExtra("deviceType", "008")
                .putExtra("deviceModel", "3").putExtra("addressId", "1").putExtra("deviceId", "l1");
        // setup() creates and resumes the page, which asks for the mode list; tests wait for the
        // labels rather than assume the answer has arrived.
        controller = Robolectric.buildActivity(ColorTemperatureActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(ColorTemperatureActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user drags the slider to the value and lets go. */
    private static void drag(ColorTemperatureActivity activity, int id, int progress) {
        // Calls the listener's start and stop tracking around setProgress, in the order a real
        // drag produces, so whatever the page does on release runs.
        SeekBar bar = activity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void theStoredModesAreShownEditedSavedAndShownAgain() throws Exception {
        // Modes are seeded in the order warm, white, warm_white, and the assertions below read
        // them by index: 0 for warm, 2 for warm_white. The first value shows as brightness and the
        // second as colour temperature, so warm's 40 and 60 appear as 40% and 60%.
        devices.addMode("l1", "warm", "40", "60");
        devices.addMode("l1", "white", "70", "20");
        devices.addMode("l1", "warm_white", "55", "45");
        ColorTemperatureActivity activity = start();

        assertTrue(TestCloud.waitOnMain(() -> "40%".equals(text(activity, R.id.tv_warm_brightness))));
        assertEquals("60%", text(activity, R.id.tv_warm_colorTemp));
        // White's colour temperature is checked on its slider, which holds the seeded 20.
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.sb_white_colorTemp)).getProgress());
        assertEquals("55%", text(activity, R.id.tv_warm_white_brightness));
        // The list request carries the deviceModel extra, 3 from start.
        assertEquals("3", cloud.lastRequest("subsetmode/list").param("deviceModel"));

        drag(activity, R.id.sb_warm_brightness, 80);
        drag(activity, R.id.sb_warm_white_colorTemp, 10);
        // The label follows the drag at once, before any save.
        assertEquals("80%", text(activity, R.id.tv_warm_brightness));
        // The title button saves all modes in one request.
        activity.findViewById(R.id.iv_funtion).performClick();

        assertEquals("l1", cloud.awaitRequest("subsetmode/save", 5000).param("deviceId"));
        assertTrue(TestCloud.waitOnMain(() -> "保存成功".equals(SceneSetup.lastToast())));
        List<Map<String, Object>> stored = devices.modes("l1");
        assertEquals("warm", stored.get(0).get("name"));
        // In attrs, index 0 holds brightness and 1 colour temperature. Warm now stores 80 from the
        // drag and keeps 60, and warm_white (index 2) stores 10.
        assertEquals("80", value(stored.get(0), 0));
        assertEquals("60", value(stored.get(0), 1));
        assertEquals("10", value(stored.get(2), 1));
        // after the save the page lists the modes again, and so does the page opened anew
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("subsetmode/list").size() == 2));
        // The first page is destroyed before start reassigns controller, so tearDown closes only
        // the reopened page.
        controller.pause().stop().destroy();
        ColorTemperatureActivity again = start();
        assertTrue(TestCloud.waitOnMain(() -> "80%".equals(text(again, R.id.tv_warm_brightness))));
        assertEquals("10%", text(again, R.id.tv_warm_white_colorTemp));
        // White brightness was never dragged, so its seeded 70 survives the save.
        assertEquals("70%", text(again, R.id.tv_white_brightness));
    }

    /**
     * Reads the value of the attribute at index in a stored mode's attrs list; the casts expect
     * attrs to be a list of maps.
     */
    @SuppressWarnings("unchecked")
    private static Object value(Map<String, Object> mode, int index) {
        return ((Map<String, Object>) ((List<?>) mode.get("attrs")).get(index)).get("value");
    }

    @Test
    public void withoutStoredModesTheSaveIsRefusedAndNothingIsReloaded() throws Exception {
        ColorTemperatureActivity activity = start();
        // The save is pressed only after the page has asked for its modes.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subsetmode/list") != null));

        activity.findViewById(R.id.iv_funtion).performClick();

        // With nothing seeded, the cloud's reply to the save begins with flag 0.
        assertTrue(cloud.awaitRequest("subsetmode/save", 5000).reply().bodyText().startsWith("{\"flag\":0"));
        // The progress dialog must close even though the save was refused.
        assertTrue(TestCloud.waitOnMain(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNotEquals("保存成功", SceneSetup.lastToast());
        // Only the list sent on open has been made; a refused save triggers no reload.
        assertEquals(1, cloud.requests("subsetmode/list").size());
        // No mode was ever shown, so the warm brightness label is still empty.
        assertEquals("", text(activity, R.id.tv_warm_brightness));
    }
}
