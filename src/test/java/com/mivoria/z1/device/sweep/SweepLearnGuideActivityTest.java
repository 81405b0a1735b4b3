/*
 * Drives SweepLearnGuideActivity through learning one sweeper key by way of a hub, then the
 * SureLearnActivity confirmation it opens. setUp points the app at a CloudStandIn, turns voice
 * prompts off, drops any earlier link and links again under a fresh session. It also gives device
 * "sw1" the hub id "z1", the same value the test passes as "ziId". Every screen is opened through
 * start, which records its controller so tearDown can destroy each one before dropping the link.
 */
package com.mivoria.z1.device.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.mivoria.z1.device.SureLearnActivity;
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

/** The sweeper remote's key learning through a hub: what differs from the fan's. */
@RunWith(RobolectricTestRunner.class)
public class SweepLearnGuideActivityTest {
    private CloudStandIn cloud;
    private CloudInfrared ir;
    /**
     * Holds every controller start creates, in opening order, so tearDown can take each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        SharedpreferencesUtil.save("voice", false);
        // Dropping before linking means a link left open by an earlier test cannot carry over into
        // this session.
        TestLink.drop(cloud);
        TestLink.link(cloud, "session-sweep");
        // The device record is given the same hub id that the test passes as "ziId".
        cloud.deviceOrNew("sw1").fields.put("ziId", "z1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        TestLink.drop(cloud);
    }

    /**
     * Sets the screen class on the Intent, so a bare Intent can be used here, and so can one taken
     * from getNextStartedActivity. Then it runs setup, records the controller and returns the
     * activity.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Reads a TextView's text as a String; it throws if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aDirectionKeyIsLearnedWithALongPressAndConfirmedForTheSweeper() throws InterruptedException {
        // Here "learnGuide" is an int: 2 selects the up key. The test checks this through the
        // label text and the "up" key it sends.
        SweepLearnGuideActivity activity = start(SweepLearnGuideActivity.class, new Intent()
                .putExtra("learnGuide", 2)
                .putExtra("ziId", "z1")
                .putExtra("deviceType", "005")
                .putExtra("deviceId", "sw1")
                .putExtra("deviceModel", "S1"));

        assertEquals("向上", text(activity, R.id.tv_learn_guide));
        assertEquals("长按", text(activity, R.id.tv_press));
        // The direction key asks for a long press, so the two-second hint is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_2_second).getVisibility());
        // The key study request is sent without any tap, as soon as the screen opens, and the test
        // waits up to 5000 ms for it.
        CloudStandIn.Request sent = cloud.awaitRequest("subset/infrared/keyStudy", 5000);
        assertEquals("up", sent.param("pushKey"));
        assertEquals("005", sent.param("deviceType"));
        // hubLearned below needs the hub session for "z1" to exist, so the test waits for it
        // first.
        assertTrue(TestCloud.waitOnMain(() -> ir.session("z1") != null));

        ir.hubLearned("z1");
        assertTrue(TestCloud.waitOnMain(() -> "学习成功".equals(TestLink.toastText())));
        // One more idled second lets the screen move on after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent sure = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sure);
        assertEquals(SureLearnActivity.class.getName(), sure.getComponent().getClassName());
        assertEquals("005", sure.getStringExtra("type"));
        // The same int "learnGuide" goes on to the confirmation screen; its default here is 0, so
        // a match proves 2 was passed.
        assertEquals(2, sure.getIntExtra("learnGuide", 0));
        assertTrue(activity.isFinishing());

        SureLearnActivity confirmation = start(SureLearnActivity.class, sure);
        assertEquals("已学会「向上」键", text(confirmation, R.id.tv_learned_key));
        // "Learn again" opens the guide once more, with the device type still set to the sweeper's
        // "005".
        confirmation.findViewById(R.id.tv_learn_again).performClick();
        Intent again = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(SweepLearnGuideActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("005", again.getStringExtra("deviceType"));
    }
}
