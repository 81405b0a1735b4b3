/*
 * Covers SureSwitchLearnActivity, which confirms a socket's learned remote codes or drops them.
 * learned reaches the screen the way the app does: the plug is told it heard an on code and an off
 * code, SwitcherLearnActivity saves them, and the Intent it starts is opened. The last test opens
 * the screen directly for a plug that has no learning record. Screens are opened with
 * TestScreens.start, and tearDown hands them to TestScreens.closeStarted.
 */
package com.mivoria.z1.device.switcher;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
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
import org.robolectric.RobolectricTestRunner;

/** The socket's learned codes confirmed as working, or dropped to learn again. */
@RunWith(RobolectricTestRunner.class)
public class SureSwitchLearnActivityTest {
    private CloudStandIn cloud;
    private CloudInfrared ir;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        SharedpreferencesUtil.save("voice", false);
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    /** The socket learned the remote's codes: the confirmation as the learning screen opens it. */
    private SureSwitchLearnActivity learned() {
        // The on and off codes are set up as heard by plug "p1" before learning starts, so the
        // save succeeds.
        ir.plugHeard("p1", "ON-A1", "OFF-A1");
        SwitcherLearnActivity learning = start(SwitcherLearnActivity.class, new Intent()
                .putExtra("id", "p1").putExtra("ziId", "z1").putExtra("studyType", "2"));
        // The start button only becomes enabled once this tick is set.
        learning.findViewById(R.id.iv_select_unnor_reveal).performClick();
        learning.findViewById(R.id.bt_start_config).performClick();
        assertTrue(TestCloud.waitOnMain(learning::isFinishing));
        // The Intent passed on is the one the learning screen really started, so it carries that
        // screen's extras.
        return start(SureSwitchLearnActivity.class, shadowOf(learning).getNextStartedActivity());
    }

    @Test
    public void confirmingMarksTheCodesLearnedAndCloses() throws InterruptedException {
        SureSwitchLearnActivity activity = learned();

        activity.findViewById(R.id.bt_sure_config).performClick();

        CloudStandIn.Request sent = cloud.awaitRequest("plug/updateStudyFlag", 5000);
        assertEquals("p1", sent.param("id"));
        // A studyFlag of "1" marks the codes as confirmed; the cloud's record for "p1" shows the
        // same value afterwards.
        assertEquals("1", sent.param("studyFlag"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        assertEquals("1", ir.plugStudy("p1").studyFlag);
    }

    @Test
    public void noResponseDropsTheCodesAndLearnsAgain() throws InterruptedException {
        SureSwitchLearnActivity activity = learned();

        activity.findViewById(R.id.tv_no_use).performClick();

        // Choosing "no response" asks the cloud to delete the failed learning for "p1", and waits
        // up to 5000 ms for that request.
        assertEquals("p1", cloud.awaitRequest("plug/delStudyFail", 5000).param("id"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwitcherLearnActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("p1", again.getStringExtra("id"));
        assertEquals("z1", again.getStringExtra("ziId"));
        // The new learning screen gets the same id, hub and study type, so learning starts again
        // for the same plug.
        assertEquals("2", again.getStringExtra("studyType"));
        // After the delete there is no learning record for "p1".
        assertNull(ir.plugStudy("p1"));

        SwitcherLearnActivity learning = start(SwitcherLearnActivity.class, again);
        learning.findViewById(R.id.iv_select_unnor_reveal).performClick();
        learning.findViewById(R.id.bt_start_config).performClick();
        // Learning again with nothing heard brings the cloud's "no remote signal, learn again"
        // message.
        assertTrue(TestCloud.waitOnMain(() -> "未接收到遥控器信号，请重新学习".equals(TestLink.toastText())));
    }

    @Test
    public void confirmingCodesTheCloudHasNoRecordOfShowsItsMessage() throws InterruptedException {
        // Plug "p9" was never learned, so the cloud has no record of it to update.
        SureSwitchLearnActivity activity = start(SureSwitchLearnActivity.class, new Intent()
                .putExtra("id", "p9").putExtra("ziId", "z1").putExtra("studyType", "2")
                .putExtra("learnGuide", 0).putExtra("type", "010"));

        activity.findViewById(R.id.bt_sure_config).performClick();

        assertNotNull(cloud.awaitRequest("plug/updateStudyFlag", 5000));
        assertTrue(TestCloud.waitOnMain(() -> "学习记录不存在".equals(TestLink.toastText())));
        // When the cloud rejects the update, the screen shows the message and stays open.
        assertFalse(activity.isFinishing());
    }
}
