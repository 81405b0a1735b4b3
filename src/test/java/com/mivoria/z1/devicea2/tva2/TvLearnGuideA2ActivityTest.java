/*
 * Robolectric tests run the TV and set-top box learning guide on hub a2 against the test cloud and
 * its infrared part. The learn helper starts the guide with isTv and a key number, then waits
 * until the hub has a learning session. Each test checks the key and device type sent for study,
 * has the hub report success or failure, and follows the screen the guide opens. isTv sets the
 * device type: 004 for a TV and 006 for a set-top box. tearDown ends every screen started.
 */
package com.mivoria.z1.devicea2.tva2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudInfrared;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.device.airconditioner.AirAutoFailActivity;
import com.mivoria.z1.devicea2.SureLearnA2Activity;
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

/** TV and set-top box keys learned through a second-generation hub. */
@RunWith(RobolectricTestRunner.class)
public class TvLearnGuideA2ActivityTest {
    private CloudStandIn cloud;
    private CloudInfrared ir;
    /**
     * These are the controllers of every screen started in a test; tearDown ends them in start
     * order so that none outlives the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        SharedpreferencesUtil.save("voice", false);
        TestLink.drop(cloud);
        // Dropping first means the session links from no link, even if an earlier test left one.
        TestLink.link(cloud, "session-tv");
        // This ties tv1 to hub a2 in the test cloud.
        cloud.deviceOrNew("tv1").fields.put("ziId", "a2");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestLink.drop(cloud);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass points the intent at the screen, so an intent produced by another screen can be
        // started as is.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private TvLearnGuideA2Activity learn(boolean isTv, int key) throws InterruptedException {
        TvLearnGuideA2Activity activity = start(TvLearnGuideA2Activity.class, new Intent()
                .putExtra("isTv", isTv)
                .putExtra("learnGuide", key)
                .putExtra("ziId", "a2")
                .putExtra("deviceId", "tv1")
                .putExtra("deviceModel", "T1"));
        // The helper returns only once the hub's learning session exists, so a test's hubLearned
        // or hubFailed reply always comes after the guide has asked.
        assertTrue(TestCloud.waitOnMain(() -> ir.session("a2") != null));
        return activity;
    }

    private static String title(Activity activity, int id) {
        return ((TextView) ((TitleView) activity.findViewById(id)).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void aSetTopBoxsPowerKeyGoesAsPowertvAndIsConfirmedForTheBox() throws InterruptedException {
        TvLearnGuideA2Activity activity = learn(false, 10);

        // With isTv false, the title names the set-top box remote.
        assertEquals("机顶盒遥控学习", title(activity, R.id.title_learn_guide));
        CloudStandIn.Request sent = cloud.lastRequest("subset/infrared/keyStudy");
        // Key 10 on a set-top box is studied as powertv under device type 006.
        assertEquals("powertv", sent.param("pushKey"));
        assertEquals("006", sent.param("deviceType"));

        ir.hubLearned("a2");
        assertTrue(TestCloud.waitOnMain(() -> "学习成功".equals(TestLink.toastText())));
        // The main looper's clock moves on a second, so delayed work posted after the success
        // toast runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent sure = shadowOf(activity).getNextStartedActivity();
        assertEquals(SureLearnA2Activity.class.getName(), sure.getComponent().getClassName());
        assertEquals("006", sure.getStringExtra("type"));
        // The default of true makes this check fail if isTv is missing, not only if it is true.
        assertFalse(sure.getBooleanExtra("isTv", true));
        assertEquals(10, sure.getIntExtra("learnGuide", 0));

        SureLearnA2Activity confirmation = start(SureLearnA2Activity.class, sure);
        // The confirmation keeps the set-top box title, following the isTv extra it was given.
        assertEquals("机顶盒遥控学习", title(confirmation, R.id.title_sure_learn));
        confirmation.findViewById(R.id.tv_learn_again).performClick();
        Intent again = shadowOf(confirmation).getNextStartedActivity();
        // Here learning again restarts the TV guide, with isTv still false and the same key.
        assertEquals(TvLearnGuideA2Activity.class.getName(), again.getComponent().getClassName());
        assertFalse(again.getBooleanExtra("isTv", true));
        assertEquals("10", again.getStringExtra("learnGuide"));
    }

    @Test
    public void aTvVolumeKeyIsHeldAndItsFailureIsTaggedTv() throws InterruptedException {
        TvLearnGuideA2Activity activity = learn(true, 11);
        // Key 11 on a TV must be held down, so the guide says to press long and shows the
        // two-second hint.
        assertEquals("长按", ((TextView) activity.findViewById(R.id.tv_press)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_2_second).getVisibility());
        // Volume up goes to the cloud as volplus, with TV type 004.
        assertEquals("volplus", cloud.lastRequest("subset/infrared/keyStudy").param("pushKey"));
        assertEquals("004", cloud.lastRequest("subset/infrared/keyStudy").param("deviceType"));

        ir.hubFailed("a2");

        // A failure reported by the hub finishes the guide, which starts the fail screen.
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        Intent fail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AirAutoFailActivity.class.getName(), fail.getComponent().getClassName());
        // The fail screen's tag is the TV device type, and isTv and the key number pass on to it.
        assertEquals("004", fail.getStringExtra("tag"));
        assertTrue(fail.getBooleanExtra("isTv", false));
        assertEquals(11, fail.getIntExtra("learnGuide", 0));
        // After the failure the test cloud no longer holds a learning session for the hub.
        assertNull(ir.session("a2"));
    }
}
