package com.mivoria.z1.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudInfrared;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.device.airconditioner.AirAutoFailActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The fan remote's key learning through a hub: request, socket pushes, countdown. */
@RunWith(RobolectricTestRunner.class)
public class LearnGuideActivityTest {
    /**
     * Rebuilt in each setUp, so requests and devices recorded by one test do not reach the next.
     */
    private CloudStandIn cloud;
    private CloudInfrared ir;
    /**
     * Filled by start(); tearDown closes each entry, and the pause-and-resume test takes the last
     * entry as the learn screen's controller.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        SharedpreferencesUtil.save("voice", false);
        // The saved userphone is what the keyStudy request carries as userId, as the first test
        // checks.
        SharedpreferencesUtil.save("userphone", "13800000000");
        // Dropping before linking means each test's socket pushes travel over a session named
        // session-fan opened for that test alone.
        TestLink.drop(cloud);
        TestLink.link(cloud, "session-fan");
        // Records fan1 as sitting behind hub z1, the same id the screens get as ziId and the
        // request sends as macId.
        cloud.deviceOrNew("fan1").fields.put("ziId", "z1");
    }

    @After
    public void tearDown() {
        // Pause, stop, then destroy walks each started screen down from the resumed state that
        // setup() left it in.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestLink.drop(cloud);
    }

    /**
     * The class is set on the caller's intent so its extras reach the screen; setup() takes the
     * screen through create, start and resume before it is returned.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** As the fan's remote page opens it for one key. */
    private LearnGuideActivity learn(int key) throws InterruptedException {
        LearnGuideActivity activity = start(LearnGuideActivity.class, new Intent()
                .putExtra("learnGuide", key)
                .putExtra("ziId", "z1")
                .putExtra("deviceType", "003")
                .putExtra("deviceId", "fan1")
                .putExtra("deviceModel", "F1"));
        assertNotNull(cloud.awaitRequest("subset/infrared/keyStudy", 5000));
        assertTrue(TestCloud.waitOnMain(() -> ir.session("z1") != null));
        return activity;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next intent off the shadow's queue, so a second call sees the following
     * start, not the same one.
     */
    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void aLearnedKeyMovesOnToItsConfirmationWhichCanLearnItAgain() throws InterruptedException {
        // Key 3 is shown as 风速+ and sent to the cloud as pushKey speedplus.
        LearnGuideActivity activity = learn(3);

        assertEquals("风速+", text(activity, R.id.tv_learn_guide));
        CloudStandIn.Request sent = cloud.lastRequest("subset/infrared/keyStudy");
        assertEquals("speedplus", sent.param("pushKey"));
        assertEquals("z1", sent.param("macId"));
        assertEquals("fan1", sent.param("deviceId"));
        assertEquals("003", sent.param("deviceType"));
        assertEquals("13800000000", sent.param("userId"));

        // First push: the hub caught the signal, which must bring up the saving dialog. The second
        // push, learned, must close it with a success toast and record speedplus for fan1.
        assertEquals(1, ir.hubCaughtSignal("z1"));
        assertTrue(TestCloud.waitOnMain(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog saving = ShadowDialog.getLatestDialog();
        assertEquals(1, ir.hubLearned("z1"));
        assertTrue(TestCloud.waitOnMain(() -> "学习成功".equals(TestLink.toastText())));
        assertFalse(saving.isShowing());
        assertEquals(Set.of("speedplus"), ir.learnedKeys("fan1"));

        // The move to the confirmation screen comes only after a further second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent sure = nextStarted(activity);
        assertEquals(SureLearnActivity.class.getName(), sure.getComponent().getClassName());
        assertEquals(3, sure.getIntExtra("learnGuide", 0));
        assertEquals("003", sure.getStringExtra("type"));
        assertEquals("z1", sure.getStringExtra("ziId"));
        assertEquals("fan1", sure.getStringExtra("deviceId"));
        assertEquals("F1", sure.getStringExtra("deviceModel"));
        assertTrue(activity.isFinishing());

        // The confirmation is opened from the very intent the learn screen produced. Learning
        // again restarts the learn screen with the same key and device and closes the
        // confirmation.
        SureLearnActivity confirmation = start(SureLearnActivity.class, sure);
        assertEquals("已学会「风速+」键", text(confirmation, R.id.tv_learned_key));
        confirmation.findViewById(R.id.tv_learn_again).performClick();
        Intent again = nextStarted(confirmation);
        assertEquals(LearnGuideActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("learnGuide", 0));
        assertEquals("fan1", again.getStringExtra("deviceId"));
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void aFailurePushShowsTheFailureScreen() throws InterruptedException {
        LearnGuideActivity activity = learn(1);

        // A failure push ends the session and stores no key. It opens the failure screen tagged
        // with device type 003, and that screen's retry button simply finishes it.
        assertEquals(1, ir.hubFailed("z1"));

        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        Intent fail = nextStarted(activity);
        assertEquals(AirAutoFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals("003", fail.getStringExtra("tag"));
        assertEquals(1, fail.getIntExtra("learnGuide", 0));
        assertEquals("z1", fail.getStringExtra("ziId"));
        assertNull(ir.session("z1"));
        assertTrue(ir.learnedKeys("fan1").isEmpty());

        AirAutoFailActivity failScreen = start(AirAutoFailActivity.class, fail);
        assertEquals("学习失败", text(failScreen, R.id.tv_fail_state));
        failScreen.findViewById(R.id.bt_fail_retry).performClick();
        assertTrue(failScreen.isFinishing());
    }

    @Test
    public void onceTheHubIsSavingTheEndOfTheCountdownMovesOnWithoutASuccessPush() throws InterruptedException {
        LearnGuideActivity activity = learn(6);
        // Only the caught-signal push is sent. The test then checks that the screen is still open
        // at 9 s and has gone to the confirmation by 11 s, with no learned push at all.
        ir.hubCaughtSignal("z1");
        assertTrue(TestCloud.waitOnMain(() -> ShadowDialog.getLatestDialog() != null));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.isFinishing());
        Intent sure = nextStarted(activity);
        assertEquals(SureLearnActivity.class.getName(), sure.getComponent().getClassName());
        assertEquals(6, sure.getIntExtra("learnGuide", 0));
    }

    @Test
    public void withoutAnyPushTheScreenClosesAfterThirtySeconds() throws InterruptedException {
        LearnGuideActivity activity = learn(2);

        // The countdown starts at 30 s, so 15 s in it reads 15秒. At 31 s the screen has closed
        // without starting another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("15秒", text(activity, R.id.bt_sec));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingAndReturningDuringTheCountdownKeepsItsFullLength() throws InterruptedException {
        LearnGuideActivity activity = learn(2);
        ActivityController<?> controller = controllers.get(controllers.size() - 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("25秒", text(activity, R.id.bt_sec));
        // After 5 s it reads 25秒. The pause and resume must neither reset nor freeze it: 20 s in
        // it reads 10秒 (30 − 20), and it closes by 31 s.
        controller.pause().resume(); // the user looks at another app for a moment and comes back

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("10秒", text(activity, R.id.bt_sec));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRequestTheCloudRefusesShowsItsMessage() throws InterruptedException {
        LearnGuideActivity activity = start(LearnGuideActivity.class, new Intent()
                .putExtra("learnGuide", 4)
                .putExtra("ziId", "z1")
                .putExtra("deviceId", "unknown")
                .putExtra("deviceModel", "F1"));

        assertTrue(TestCloud.waitOnMain(() -> "设备不存在".equals(TestLink.toastText())));
        assertNull(ir.session("z1"));
        assertFalse(activity.isFinishing());
    }
}
