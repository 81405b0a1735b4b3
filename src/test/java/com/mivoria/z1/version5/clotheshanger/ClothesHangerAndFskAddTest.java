/*
 * Robolectric tests drive the clothes-hanger add screens against a test cloud and a socket link,
 * then check the requests the screens sent and the device record left in the cloud. setUp gives
 * each test a house with one gateway, z1, and a fresh link session. The helpers learn() and
 * search() open the two entry screens with the extras a room picker would pass. next() advances
 * the main looper until a screen has been started and hands back its intent. Each test starts the
 * following screen from that intent and taps through it.
 */
package com.mivoria.z1.version5.clotheshanger;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudPairing;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.ybl.light.YblLightSearchFailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/**
 * Clothes hangers: one learnt by the gateway, tried and added; one that answers the gateway's
 * search over the socket, chosen from the list, tried and added; of two that answer, the chosen one
 * added after the other was tried; a search that finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ClothesHangerAndFskAddTest {
    /**
     * The cloud every request and device is read from; it is replaced in each setUp.
     */
    private CloudStandIn cloud;
    /**
     * The house holding the gateway; every added hanger must carry its id as houseId.
     */
    private CloudHouses.House home;

    @Before
    public void setUp() throws InterruptedException {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("voice", false);
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        // Only z1 is put in the cloud, so a test passing z9 uses a gateway the cloud does not
        // know.
        CloudHouses.of(cloud).putDevice("z1", "网关", "101", home);
        // The link is dropped before it is opened, so each test starts from the single session
        // session-fsk whatever a previous test left.
        TestLink.drop(cloud);
        TestLink.link(cloud, "session-fsk");
    }

    @After
    public void tearDown() {
        // Screens opened with start are closed before the link is dropped.
        closeStarted();
        TestLink.drop(cloud);
    }

    /** The screen the activity opened (of the class, when given), the clock let run up to the seconds. */
    private static Intent next(Activity from, Class<?> expected, int seconds) {
        // Idles at most seconds steps of one simulated second, stopping early once a screen is
        // started. With seconds 0 it never idles; with 5 the search gets up to five simulated
        // seconds to answer.
        for (int i = 0; i < seconds && shadowOf(from).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The only wait when seconds is 0, and a second check after the loop ran out.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(from).peekNextStartedActivity() != null));
        // getNextStartedActivity takes the intent off the queue, unlike peek, so a later call sees
        // only screens started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null class skips the check; the tests pass null for the device's control page, whose
        // class they do not assert.
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** As the room picker opens the learning step (019, model 0) for room 3. */
    private ClothesHangerStepOneActivity learn(String ziId) {
        // Room 3 is passed as addressTypeCode here, while search() passes it as deviceAddress.
        ClothesHangerStepOneActivity one = start(ClothesHangerStepOneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ClothesHangerStepOneActivity.class).putExtra("addressTypeCode", "3").putExtra("icon", "")
                .putExtra("deviceModel", "0").putExtra("ziId", ziId));
        // The tick is tapped before the start button; the returned screen has already begun
        // learning.
        one.findViewById(R.id.iv_select_unnor_reveal).performClick();
        one.findViewById(R.id.bt_start_config).performClick();
        return one;
    }

    @Test
    public void aLearntHangerIsTriedAndAddedInItsRoom() throws InterruptedException {
        ClothesHangerStepOneActivity one = learn("z1");
        // Seconds 0: learning must already have started the second step, so only the wait in
        // next() applies.
        ClothesHangerStepTwoActivity two = start(ClothesHangerStepTwoActivity.class, next(one, ClothesHangerStepTwoActivity.class, 0));
        two.findViewById(R.id.tv_close_curtains).performClick();
        // The close button's test request carries oper up; awaitRequest allows it 5000 ms to
        // arrive.
        assertEquals("up", cloud.awaitRequest("subset/test", 5000).param("oper"));
        two.findViewById(R.id.bt_sure_config).performClick();
        // The control page's intent carries the new device's id under id, which is how the cloud
        // record is found.
        Intent control = next(two, null, 0); // the device's control page
        CloudStandIn.Device hanger = cloud.device(control.getStringExtra("id"));
        assertEquals(home.id, hanger.fields.get("houseId"));
        assertEquals("3", hanger.fields.get("addressId"));
        assertEquals("019", hanger.fields.get("deviceType"));
    }

    @Test
    public void aGatewayTheCloudDoesNotKnowLearnsNoHanger() {
        // z9 is not in the cloud, so learning must fail with a toast.
        ClothesHangerStepOneActivity one = learn("z9");
        assertTrue(TestCloud.waitOnMain(() -> "网关不在线".equals(TestLink.toastText())));
        // No started screen means learning did not move on to the second step.
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    /** As the room picker opens the search (019, model 1) for room 3. */
    private FSKSearchActivity search() {
        return start(FSKSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), FSKSearchActivity.class)
                .putExtra("deviceAddress", "3").putExtra("icon", "").putExtra("deviceType", "019")
                .putExtra("deviceModel", "1").putExtra("ziId", "z1"));
    }

    @Test
    public void aHangerThatAnswersTheSearchIsChosenTriedAndAdded() throws InterruptedException {
        // The hanger is registered before the search screen opens, so it is already waiting on z1
        // for type 019 when subset/search arrives.
        CloudPairing.of(cloud).waitToJoin("z1", "019", Map.of("cmdType", "clothesHangerSearch",
                "yblId", "f1", "yblType", "05", "tmpId", "tmp1", "lightCount", 1));
        FSKSearchActivity searching = search();
        assertEquals("019", cloud.awaitRequest("subset/search", 5000).param("deviceType"));
        // Up to five simulated seconds for the search to hand its results to the list screen.
        FskListActivity list = start(FskListActivity.class, next(searching, FskListActivity.class, 5));
        // Tapping the title button with no row chosen must only toast.
        list.findViewById(R.id.iv_funtion).performClick();
        assertEquals("请选择设备", TestLink.toastText()); // nothing chosen yet

        RecyclerView rows = list.findViewById(R.id.smr_child_device_list);
        // One waiting hanger gives exactly one row.
        assertTrue(TestCloud.waitOnMain(() -> rows.getChildCount() == 1));
        rows.getChildAt(0).findViewById(R.id.cb_ybl_choose).performClick();
        // The rows are fetched again after this idle, because references taken before the
        // rebinding may be stale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the rows are bound anew
        ((ViewGroup) rows.getChildAt(0).findViewById(R.id.ll_output_buttons)).getChildAt(0).performClick();
        // The first output button of the chosen row tries the hanger: oper down, with its tmpId in
        // the JSON body.
        CloudStandIn.Request tried = cloud.awaitRequest("subset/test", 5000);
        assertEquals("down", tried.param("oper"));
        assertEquals("tmp1", tried.json().getString("tmpId"));
        Thread.sleep(1000); // the title's button takes one tap a second
        list.findViewById(R.id.iv_funtion).performClick();
        Intent control = next(list, null, 0);
        CloudStandIn.Device hanger = cloud.device(control.getStringExtra("id"));
        // The added device keeps the tmpId it answered the search with.
        assertEquals("tmp1", hanger.fields.get("tmpId"));
        assertEquals(home.id, hanger.fields.get("houseId"));
        assertEquals("3", hanger.fields.get("addressId"));
    }

    @Test
    public void theChosenHangerIsAddedAfterAnotherOneWasTried() throws InterruptedException {
        CloudPairing.of(cloud).waitToJoin("z1", "019", Map.of("cmdType", "clothesHangerSearch",
                "yblId", "f1", "yblType", "05", "tmpId", "tmp1", "lightCount", 1));
        CloudPairing.of(cloud).waitToJoin("z1", "019", Map.of("cmdType", "clothesHangerSearch",
                "yblId", "f2", "yblType", "05", "tmpId", "tmp2", "lightCount", 1));
        FSKSearchActivity searching = search();
        FskListActivity list = start(FskListActivity.class, next(searching, FskListActivity.class, 5));
        RecyclerView rows = list.findViewById(R.id.smr_child_device_list);
        // Both waiting hangers must be listed before a row is touched.
        assertTrue(TestCloud.waitOnMain(() -> rows.getChildCount() == 2));

        // Row 0 is chosen, but row 1's button is the one tried, so the tried hanger is not the
        // chosen one.
        rows.getChildAt(0).findViewById(R.id.cb_ybl_choose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the rows are bound anew
        ((ViewGroup) rows.getChildAt(1).findViewById(R.id.ll_output_buttons)).getChildAt(0).performClick();
        String tried = cloud.awaitRequest("subset/test", 5000).json().getString("tmpId");
        // Row order is not fixed, so the chosen tmpId is derived as the other one: if row 1 sent
        // tmp2, row 0 and the added device are tmp1.
        String chosen = "tmp1".equals(tried) ? "tmp2" : "tmp1";
        Thread.sleep(1000); // the title's button takes one tap a second
        list.findViewById(R.id.iv_funtion).performClick();
        Intent control = next(list, null, 0);
        assertEquals(chosen, cloud.device(control.getStringExtra("id")).fields.get("tmpId"));
    }

    @Test
    public void aSearchThatFindsNothingTimesOutOnTheFailScreen() {
        // No hanger waits to join, so the search gets no answer.
        FSKSearchActivity searching = search();
        // Up to 25 simulated seconds for the search to give up and open the fail screen.
        Intent fail = next(searching, YblLightSearchFailActivity.class, 25);
        // The fail screen is told which flow sent it and the device type, 019.
        assertEquals("FskListActivity", fail.getStringExtra("from"));
        assertEquals("019", fail.getStringExtra("deviceType"));
    }
}
