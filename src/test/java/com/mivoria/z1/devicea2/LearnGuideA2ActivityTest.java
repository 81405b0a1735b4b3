/*
 * Drives LearnGuideA2Activity, which learns a key through a second-generation hub, together with
 * the success and failure screens it opens. setUp points the app at a CloudStandIn, turns voice
 * prompts off, links a fresh session and gives device "pj1" the hub id "a2". learnProjectorKey
 * opens the guide for a projector key and waits for both the key study request and the hub
 * session. The test then has the hub report success or failure. Every screen opened through start
 * has its controller recorded, and tearDown destroys each one.
 */
package com.mivoria.z1.devicea2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.mivoria.z1.view.TitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Key learning through a second-generation hub for remotes whose keys go by name. */
@RunWith(RobolectricTestRunner.class)
public class LearnGuideA2ActivityTest {
    private CloudStandIn cloud;
    private CloudInfrared ir;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        SharedpreferencesUtil.save("voice", false);
        TestLink.drop(cloud);
        TestLink.link(cloud, "session-a2");
        // The device record is given the same hub id that the tests pass as "ziId".
        cloud.deviceOrNew("pj1").fields.put("ziId", "a2");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestLink.drop(cloud);
    }

    /**
     * Sets the screen class on the Intent and records the controller so tearDown can destroy it;
     * Intents taken from getNextStartedActivity can be reused this way.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** As the projector's remote page opens it for one key. */
    private LearnGuideA2Activity learnProjectorKey(String key) throws InterruptedException {
        // Here "learnGuide" is a key name String, not an int as on the first-generation guide;
        // device type "028" brings up the projector wording.
        LearnGuideA2Activity activity = start(LearnGuideA2Activity.class, new Intent()
                .putExtra("learnGuide", key)
                .putExtra("ziId", "a2")
                .putExtra("deviceId", "pj1")
                .putExtra("deviceModel", "P1")
                .putExtra("deviceType", "028"));
        // Waiting for the study request and then for the hub session to exist means hubLearned or
        // hubFailed is never called before the session is there.
        assertNotNull(cloud.awaitRequest("subset/infrared/keyStudy", 5000));
        assertTrue(TestCloud.waitOnMain(() -> ir.session("a2") != null));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the title text from the tv_title view inside the TitleView with the given id.
     */
    private static String title(Activity activity, int id) {
        return ((TextView) ((TitleView) activity.findViewById(id)).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void aKeyNamedByTheRemotePageIsLearnedAndConfirmedUnderItsName() throws InterruptedException {
        LearnGuideA2Activity activity = learnProjectorKey("volplus");

        assertEquals("投影仪遥控器学习", title(activity, R.id.title_learn_guide));
        assertEquals("指示灯变为红色后，将投影仪遥控器对", text(activity, R.id.tv_guide_device));
        // The key name "volplus" is shown as the label "音量+".
        assertEquals("音量+", text(activity, R.id.tv_learn_guide));
        CloudStandIn.Request sent = cloud.lastRequest("subset/infrared/keyStudy");
        assertEquals("volplus", sent.param("pushKey"));
        assertEquals("028", sent.param("deviceType"));

        ir.hubLearned("a2");
        assertTrue(TestCloud.waitOnMain(() -> "学习成功".equals(TestLink.toastText())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent sure = shadowOf(activity).getNextStartedActivity();
        assertEquals(SureLearnA2Activity.class.getName(), sure.getComponent().getClassName());
        assertEquals("volplus", sure.getStringExtra("learnGuide"));
        assertEquals("028", sure.getStringExtra("type"));
        assertEquals("pj1", sure.getStringExtra("deviceId"));
        // Only the one key has been learned for "pj1" on the cloud.
        assertEquals(Set.of("volplus"), ir.learnedKeys("pj1"));

        SureLearnA2Activity confirmation = start(SureLearnA2Activity.class, sure);
        assertEquals("投影仪遥控器学习", title(confirmation, R.id.title_sure_learn));
        // "Learn again" reopens the guide for the same key and type.
        confirmation.findViewById(R.id.tv_learn_again).performClick();
        Intent again = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(LearnGuideA2Activity.class.getName(), again.getComponent().getClassName());
        assertEquals("volplus", again.getStringExtra("learnGuide"));
        assertEquals("028", again.getStringExtra("deviceType"));
    }

    @Test
    public void aFailureTellsTheFailureScreenTheDeviceTypeAndDevice() throws InterruptedException {
        LearnGuideA2Activity activity = learnProjectorKey("power");

        // The hub reports that learning failed, and the guide closes.
        ir.hubFailed("a2");

        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        Intent fail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AirAutoFailActivity.class.getName(), fail.getComponent().getClassName());
        // The device type goes to the failure screen under the extra name "tag".
        assertEquals("028", fail.getStringExtra("tag"));
        assertEquals("pj1", fail.getStringExtra("deviceId"));
        AirAutoFailActivity failScreen = start(AirAutoFailActivity.class, fail);
        // The failure screen shows the same projector title, taken from the "tag" it was given.
        assertEquals("投影仪遥控器学习", title(failScreen, R.id.title_air_auto_fail));
        assertEquals("重新学习", text(failScreen, R.id.bt_fail_retry));
    }
}
