/*
 * Opens PairingEnergySwitchActivity as a light's page does and drives both of its cards. card1
 * opens the learning screen, which is checked for the pairing request, the cloud's recorded
 * pairing and the countdown. card2 asks for confirmation before a clear request is sent, and its
 * result is shown as a toast. Every activity built is tracked, so tearDown can take each one down.
 */
package com.mivoria.z1.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudDevices;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.view.TitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Pairing a kinetic switch with a light, through the two screens' data bindings, and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class PairingEnergySwitchActivityTest {
    private CloudStandIn cloud;
    /**
     * Holds each activity a test builds, since one test opens up to three.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Clears toasts left by earlier tests, so lastToast sees only this test's.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    /** As a light's page opens it from its "more" sheet. */
    private PairingEnergySwitchActivity start() {
        // The extras a light's page passes, including light l1 at address 1 on gateway z1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PairingEnergySwitchActivity.class)
                .putExtra("lightType", "0").putExtra("ziId", "z1").putExtra("deviceType", "008")
                .putExtra("deviceModel", "2").putExtra("addressId", "1").putExtra("deviceId", "l1");
        return track(Robolectric.buildActivity(PairingEnergySwitchActivity.class, intent).setup());
    }

    private <T extends android.app.Activity> T track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.get();
    }

    /** Starts pairing on the first screen and runs the learning screen it opens. */
    private PairingEnergySwitchStudyActivity study(PairingEnergySwitchActivity activity) {
        activity.findViewById(R.id.card1).performClick();
        // Takes the started intent off the queue, so a second call would not see it again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PairingEnergySwitchStudyActivity.class.getName(), next.getComponent().getClassName());
        return track(Robolectric.buildActivity(PairingEnergySwitchStudyActivity.class, next).setup());
    }

    private static String timer(PairingEnergySwitchStudyActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_timer)).getText().toString();
    }

    @Test
    public void pairingIsAskedForAndCountsDown() throws Exception {
        PairingEnergySwitchActivity activity = start();
        assertEquals("配对动能开关", ((TitleView) activity.findViewById(R.id.title_view)).getHead());

        PairingEnergySwitchStudyActivity learning = study(activity);

        // Waits up to 5 s for the pairing request to reach the cloud.
        CloudStandIn.Request asked = cloud.awaitRequest("ybl/pairingKineticSwitch", 5000);
        assertEquals("2", asked.param("deviceModel"));
        // The cloud has recorded a pairing for l1 under gateway z1.
        assertEquals("z1", CloudDevices.of(cloud).pairing("l1").get("ziId"));
        // The countdown shows 25 s first and then steps down by one second.
        assertTrue(TestCloud.waitOnMain(() -> "学习中... 25s".equals(timer(learning))));
        assertTrue(TestCloud.waitOnMain(() -> "学习中... 24s".equals(timer(learning))));
        learning.findViewById(R.id.bt_complete).performClick();
        assertTrue(learning.isFinishing());
        ((TitleView) activity.findViewById(R.id.title_view)).getBackView().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPairingIsClearedOnlyAfterConfirming() throws Exception {
        PairingEnergySwitchActivity activity = start();
        study(activity);
        assertNotNull(cloud.awaitRequest("ybl/pairingKineticSwitch", 5000));

        activity.findViewById(R.id.card2).performClick();
        // Cancelling the dialog must send nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_cancle).performClick();
        // No clear request within 300 ms.
        assertNull(cloud.awaitRequest("ybl/clearKineticSwitch", 300));
        // A fresh page is opened to confirm this time; it is tracked like the first.
        PairingEnergySwitchActivity again = start();
        again.findViewById(R.id.card2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();

        assertTrue(TestCloud.waitOnMain(() -> "清除配对成功".equals(SceneSetup.lastToast())));
        assertEquals("l1", cloud.lastRequest("ybl/clearKineticSwitch").param("deviceId"));
        // After confirming, the cloud no longer holds a pairing for l1.
        assertNull(CloudDevices.of(cloud).pairing("l1"));
    }

    @Test
    public void clearingWhatIsNotPairedShowsTheCloudsReason() throws Exception {
        PairingEnergySwitchActivity activity = start();

        // Nothing was paired in this test, so the cloud refuses and the toast shows its reason.
        activity.findViewById(R.id.card2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();

        assertTrue(TestCloud.waitOnMain(() -> "未配对动能开关".equals(SceneSetup.lastToast())));
    }
}
