package com.mivoria.z1.new433.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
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

/** A sensor light's response settings: shown, each change saved, reset, the light level read. */
@RunWith(RobolectricTestRunner.class)
public class ResponseActivityTest {
    private CloudStandIn cloud;
    /**
     * Kept so tests can seed and read the light's status map directly.
     */
    private CloudStandIn.Device light;
    private ActivityController<ResponseActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        light = cloud.deviceOrNew("s1");
        light.fields.put("deviceType", "008");
        light.fields.put("ziId", "z1");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** As a light's page of model "9" opens it from its "more" sheet. */
    private ResponseActivity start(String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResponseActivity.class)
                .putExtra("lightType", "0").putExtra("ziId", "z1").putExtra("deviceType", "008")
                .putExtra("deviceModel", "9").putExtra("addressId", "1").putExtra("deviceId", deviceId);
        controller = Robolectric.buildActivity(ResponseActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(ResponseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Compares with value.equals, so a missing key gives false and the waits keep polling.
     */
    private boolean status(String key, String value) {
        return value.equals(light.status.get(key));
    }

    @Test
    public void theSettingsAreShownAndEachChangeIsSaved() {
        ResponseActivity activity = start("s1");
        // Waiting for the first label means the detail reply has been applied before the other
        // controls are read.
        assertTrue(TestCloud.waitOnMain(() -> "50%".equals(text(activity, R.id.tv_action))));
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_response_light)).isChecked());
        assertEquals("90", text(activity, R.id.tv_light));
        // Threshold 90 sits at slider step 3; below, step 4 saves 120 and a sample of 150 moves
        // the slider to step 5.
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.sb_light)).getProgress());
        assertEquals("1分钟", text(activity, R.id.tv_delay_first));
        assertEquals("30%", text(activity, R.id.tv_delay_brightness));

        // Unticking the box sends light_sensation_close and stores lightSensation 0.
        activity.findViewById(R.id.cb_response_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> status("lightSensation", "0")));
        assertEquals("light_sensation_close", cloud.lastRequest("subset/control").param("oper"));
        // The action slider's progress is stored as it is: 70 becomes motionSensitivity 70.
        drag(activity.findViewById(R.id.sb_action), 70);
        assertTrue(TestCloud.waitOnMain(() -> status("motionSensitivity", "70")));
        drag(activity.findViewById(R.id.sb_light), 4);
        assertTrue(TestCloud.waitOnMain(() -> status("lightSource", "120")));
        activity.findViewById(R.id.rl_delay_first).performClick();
        // The delay picker is found by the tags on the dialog's views; option 15 is saved as
        // delayFirst 15.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("options1")).setValue(15);
        picker.findViewWithTag("submit").performClick();
        // The label changes before the cloud confirms, so the status wait comes after it.
        assertEquals("15分钟", text(activity, R.id.tv_delay_first));
        assertTrue(TestCloud.waitOnMain(() -> status("delayFirst", "15")));

        controller.pause().stop().destroy();
        // The reopened page shows the saved values, read back from the cloud.
        ResponseActivity again = start("s1");
        assertTrue(TestCloud.waitOnMain(() -> "70%".equals(text(again, R.id.tv_action))));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_response_light)).isChecked());
        assertEquals("120", text(again, R.id.tv_light));
        assertEquals("15分钟", text(again, R.id.tv_delay_first));
    }

    @Test
    public void theLightLevelIsReadAndTheDefaultsComeBack() {
        light.status.put("motionSensitivity", "80");
        light.status.put("lightSample", "150");
        ResponseActivity activity = start("s1");
        assertTrue(TestCloud.waitOnMain(() -> "80%".equals(text(activity, R.id.tv_action))));

        // Reading the sample puts 150 in the label and moves the slider to step 5.
        activity.findViewById(R.id.tv_getSampling).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "150".equals(text(activity, R.id.tv_light))));
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.sb_light)).getProgress());

        activity.findViewById(R.id.rl_recovery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        // After the reset the action label is back at 50%.
        assertTrue(TestCloud.waitOnMain(() -> "50%".equals(text(activity, R.id.tv_action))));
        assertEquals("resetFactory", cloud.lastRequest("subset/extend").param("method"));
        // Two detail requests, one on open and one after the reset, show that the page reloads
        // after restoring defaults.
        assertEquals(2, cloud.requests("subset/getDetail").size());
    }

    @Test
    public void whatTheCloudRefusesIsShownAsItsMessage() {
        ResponseActivity activity = start("s1");
        assertTrue(TestCloud.waitOnMain(() -> "50%".equals(text(activity, R.id.tv_action))));

        // With no lightSample in status, the cloud refuses and the label keeps 90.
        activity.findViewById(R.id.tv_getSampling).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备未上报光照".equals(SceneSetup.lastToast())));
        assertEquals("90", text(activity, R.id.tv_light));

        controller.pause().stop().destroy();
        // The cloud has no device s9, so loading its details fails and the action label stays
        // empty.
        ResponseActivity unknown = start("s9");
        assertTrue(TestCloud.waitOnMain(() -> "设备不存在".equals(SceneSetup.lastToast())));
        assertEquals("", text(unknown, R.id.tv_action));
    }
}
