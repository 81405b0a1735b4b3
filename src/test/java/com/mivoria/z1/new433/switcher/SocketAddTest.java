package com.mivoria.z1.new433.switcher;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A socket behind a gateway: learnt, switched on and off to try it, and added in its room. */
@RunWith(RobolectricTestRunner.class)
public class SocketAddTest {
    private CloudStandIn cloud;
    private CloudHouses.House home;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Saved before any screen starts, so each screen reads the "voice" preference as false.
        SharedpreferencesUtil.save("voice", false);
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        // The gateway id "z1" is the ziId that learnt() passes to the type screen; the refusal
        // test removes this device to make the add fail.
        CloudHouses.of(cloud).putDevice("z1", "网关", "101", home);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        closeStarted();
    }

    /** Lets the main looper take replies for half a second. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition only turns true once the deadline has passed, so this always waits the
        // full 500 ms while the main looper runs; the boolean result is ignored.
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > end);
    }

    /** As the room picker opens the socket's type step (010, model 1) in room 3; the first type. */
    private SwitcherStepTwoActivity learnt() {
        SwitcherTwoActivity type = start(SwitcherTwoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SwitcherTwoActivity.class).putExtra("ziId", "z1").putExtra("deviceType", "010").putExtra("largeClass", "1")
                .putExtra("deviceModel", "1").putExtra("deviceAddress", "3").putExtra("icon", ""));
        ((RadioGroup) type.findViewById(R.id.rg_choose_option)).getChildAt(0).performClick();
        // Confirming starts the next screen only after the first option is chosen, and it may do
        // so after a posted reply, hence the wait that follows.
        type.findViewById(R.id.bt_sure_config).performClick();
        // peek leaves the intent queued, so getNextStartedActivity can take it on the next line.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(type).peekNextStartedActivity() != null));
        Intent test = shadowOf(type).getNextStartedActivity();
        // Guards that confirming led to the test step and not to some other screen.
        assertEquals(SwitcherStepTwoActivity.class.getName(), test.getComponent().getClassName());
        // Robolectric only records a started activity, so the test step is started for real from
        // the recorded intent.
        return start(SwitcherStepTwoActivity.class, test);
    }

    @Test
    public void aSocketIsTriedOnAndOffAndAddedInItsRoom() throws InterruptedException {
        SwitcherStepTwoActivity step = learnt();
        step.findViewById(R.id.tv_open_light).performClick();
        assertEquals("poweroff", cloud.awaitRequest("subset/test", 5000).param("oper")); // it starts as on
        settle(); // the reply marks the socket off
        // Empties the recorded requests so the next awaitRequest cannot hand back the earlier
        // poweroff request.
        cloud.clearRecords();
        step.findViewById(R.id.tv_open_light).performClick();
        // The second click toggles back, so the oper flips from poweroff to power.
        assertEquals("power", cloud.awaitRequest("subset/test", 5000).param("oper"));

        step.findViewById(R.id.bt_sure_config).performClick();
        // The step finishes only after the cloud accepts the add, so finishing marks success.
        assertTrue(TestCloud.waitOnMain(step::isFinishing));
        // The started control screen carries the new device's id under "id" and its subtype under
        // "plugType".
        Intent control = shadowOf(step).getNextStartedActivity();
        CloudStandIn.Device socket = cloud.device(control.getStringExtra("id"));
        assertEquals("010", socket.fields.get("deviceType"));
        assertEquals(home.id, socket.fields.get("houseId"));
        // Room "3" is the deviceAddress that learnt() passed to the type screen.
        assertEquals("3", socket.fields.get("addressId"));
        assertEquals(control.getStringExtra("plugType"), socket.fields.get("subType"));
    }

    @Test
    public void aSocketTheCloudRefusesStaysOnTheTestStep() throws InterruptedException {
        SwitcherStepTwoActivity step = learnt();
        cloud.removeDevice("z1");
        step.findViewById(R.id.bt_sure_config).performClick();
        // The request is still sent; the refusal shows as flag 0 in the reply body.
        assertTrue(cloud.awaitRequest("subset/add", 5000).reply().bodyText().contains("\"flag\":0"));
        // Gives the screen time to handle the refusal before checking that it stayed open.
        settle();
        assertFalse(step.isFinishing());
        assertNull(shadowOf(step).getNextStartedActivity());
    }
}
