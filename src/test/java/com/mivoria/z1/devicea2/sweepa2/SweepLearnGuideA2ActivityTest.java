/*
 * A Robolectric test runs the learning guide for a sweeper key on a hub that reports sub-version
 * D, against the test cloud and its infrared part. setUp links a session and ties the sweeper to
 * hub d1 in the cloud. The test starts the guide, waits for its key-study request and for the
 * hub's learning session, has the hub report success, then follows the confirmation screen the
 * guide opens. Every screen started is kept so that tearDown can end it.
 */
package com.mivoria.z1.devicea2.sweepa2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.mivoria.z1.devicea2.SureLearnA2Activity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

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

/** A sweeper key learned through a second-generation hub of the D version. */
@RunWith(RobolectricTestRunner.class)
public class SweepLearnGuideA2ActivityTest {
    private CloudStandIn cloud;
    private CloudInfrared ir;
    /**
     * These are the controllers of the screens started in a test, in start order; tearDown pauses,
     * stops and destroys each one so that none outlives the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        SharedpreferencesUtil.save("voice", false);
        // Dropping first means the link made next starts from no link, even if an earlier test
        // left one.
        TestLink.drop(cloud);
        TestLink.link(cloud, "session-sweep-a2");
        // This ties device sw2 to d1, the hub named by the guide's ziId.
        cloud.deviceOrNew("sw2").fields.put("ziId", "d1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestLink.drop(cloud);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass aims the intent at the screen, so an intent built by another screen can be
        // started here as is.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    @Test
    public void theHubsVersionShowsItsPictureAndGoesOnToTheConfirmation() throws InterruptedException {
        SweepLearnGuideA2Activity activity = start(SweepLearnGuideA2Activity.class, new Intent()
                .putExtra("learnGuide", 8)
                .putExtra("ziId", "d1")
                .putExtra("deviceType", "005")
                .putExtra("deviceId", "sw2")
                .putExtra("deviceModel", "S2")
                .putExtra("subVersion", "D"));

        // With sub-version D, the guide's background is the D instruction picture.
        assertEquals(R.drawable.pic_instruction_d1,
                shadowOf(activity.findViewById(R.id.ll_learn_bg).getBackground()).getCreatedFromResId());
        assertEquals("强力模式", ((TextView) activity.findViewById(R.id.tv_learn_guide)).getText().toString());
        CloudStandIn.Request sent = cloud.awaitRequest("subset/infrared/keyStudy", 5000);
        // learnGuide 8 is sent to the cloud as the key "strong" with sweeper type 005, while the
        // label shows that mode's name.
        assertEquals("strong", sent.param("pushKey"));
        assertEquals("005", sent.param("deviceType"));
        // The hub's reply is sent only after the cloud has opened a learning session for hub d1.
        assertTrue(TestCloud.waitOnMain(() -> ir.session("d1") != null));

        ir.hubLearned("d1");
        assertTrue(TestCloud.waitOnMain(() -> "学习成功".equals(TestLink.toastText())));
        // The main looper's clock moves on a second, so delayed work posted after the toast runs
        // before the next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent sure = shadowOf(activity).getNextStartedActivity();
        assertEquals(SureLearnA2Activity.class.getName(), sure.getComponent().getClassName());
        assertEquals(8, sure.getIntExtra("learnGuide", 0));
        assertEquals("005", sure.getStringExtra("type"));
        assertEquals("D", sure.getStringExtra("subVersion"));
        // The guide hands the learnGuide number, the type and the sub-version to the confirmation,
        // then finishes.
        assertTrue(activity.isFinishing());

        // The sweeper's guide names the hub but not the sweeper: learning again goes back to the
        // remote's page, where the key is chosen anew.
        SureLearnA2Activity confirmation = start(SureLearnA2Activity.class, sure);
        confirmation.findViewById(R.id.tv_learn_again).performClick();
        assertTrue(confirmation.isFinishing());
        assertNull(shadowOf(confirmation).getNextStartedActivity());
    }
}
