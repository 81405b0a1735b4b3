/*
 * Covers SwitcherLearnActivity, where a socket learns a remote's on and off codes and the screen
 * saves whatever the plug heard. Each test opens the screen through start, which stores the
 * controller that tearDown destroys, and ticks the box that enables the start button. Whether the
 * cloud finds heard codes for "p1" decides which way it goes. If it does, the codes are saved and
 * SureSwitchLearnActivity opens. If it doesn't, a message is shown and the screen stays.
 */
package com.mivoria.z1.device.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudInfrared;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A socket learning a remote's on and off codes: saving what it picked up. */
@RunWith(RobolectricTestRunner.class)
public class SwitcherLearnActivityTest {
    private CloudStandIn cloud;
    private CloudInfrared ir;
    private ActivityController<SwitcherLearnActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        SharedpreferencesUtil.save("voice", false);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** As the confirmation screen opens it to learn again. */
    private SwitcherLearnActivity start() {
        // These are the extras the confirmation screen passes when it opens learning again: study
        // type "1" and "learnGuide" 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitcherLearnActivity.class)
                .putExtra("id", "p1")
                .putExtra("ziId", "z1")
                .putExtra("studyType", "1")
                .putExtra("learnGuide", 0);
        controller = Robolectric.buildActivity(SwitcherLearnActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void onceTickedTheCodesThePlugHeardAreSavedAndConfirmedNext() throws InterruptedException {
        // Codes heard by the plug must be in place before the screen saves, or the save fails as
        // in the last test.
        ir.plugHeard("p1", "ON-A1", "OFF-A1");
        SwitcherLearnActivity activity = start();
        // The start button begins disabled and is enabled only by the tick.
        assertFalse(activity.findViewById(R.id.bt_start_config).isEnabled());
        activity.findViewById(R.id.iv_select_unnor_reveal).performClick();
        assertTrue(activity.findViewById(R.id.bt_start_config).isEnabled());

        activity.findViewById(R.id.bt_start_config).performClick();

        CloudStandIn.Request sent = cloud.awaitRequest("plug/savePlugStudyInfo", 5000);
        assertEquals("p1", sent.param("id"));
        assertEquals("1", sent.param("studyType"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        Intent sure = shadowOf(activity).getNextStartedActivity();
        assertEquals(SureSwitchLearnActivity.class.getName(), sure.getComponent().getClassName());
        // The confirmation gets the codes the cloud stored as heard, not values from the test's
        // Intent.
        assertEquals("ON-A1", sure.getStringExtra("onInfrared"));
        assertEquals("OFF-A1", sure.getStringExtra("offInfrared"));
        assertEquals("p1", sure.getStringExtra("id"));
        assertEquals("z1", sure.getStringExtra("ziId"));
        assertEquals("1", sure.getStringExtra("studyType"));
        // The type "010" was never passed in; the learning screen adds it for the confirmation.
        assertEquals("010", sure.getStringExtra("type"));
        assertNotNull(ir.plugStudy("p1"));
    }

    @Test
    public void untickingDisablesTheStartAgain() {
        SwitcherLearnActivity activity = start();
        activity.findViewById(R.id.iv_select_unnor_reveal).performClick();
        // A second click clears the tick, so the button goes back to disabled.
        activity.findViewById(R.id.iv_select_unnor_reveal).performClick();

        assertFalse(activity.findViewById(R.id.bt_start_config).isEnabled());
    }

    @Test
    public void whenThePlugHeardNothingTheCloudsMessageShowsAndTheScreenStays() throws InterruptedException {
        SwitcherLearnActivity activity = start();
        activity.findViewById(R.id.iv_select_unnor_reveal).performClick();

        activity.findViewById(R.id.bt_start_config).performClick();

        // The save request is still sent, and it is the cloud's answer that turns it down.
        assertNotNull(cloud.awaitRequest("plug/savePlugStudyInfo", 5000));
        assertTrue(TestCloud.waitOnMain(() -> "未接收到遥控器信号，请重新学习".equals(TestLink.toastText())));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed save leaves no learning record for "p1".
        assertNull(ir.plugStudy("p1"));
    }
}
