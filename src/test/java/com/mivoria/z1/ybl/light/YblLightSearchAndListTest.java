/*
 * Drives the wireless light controller search and list screens through the test cloud and a linked
 * session. setUp makes a house with gateway z1 and opens the link. searched opens the search
 * screen, checks the search request and advances virtual time until a screen is started, then
 * returns that intent. listOfOneTwoWayController queues a controller with two lights to join and
 * opens the list from the search result. tearDown closes the started screens and drops the link.
 */
package com.mivoria.z1.ybl.light;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.TestScreens;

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
import java.util.Map;

/**
 * Wireless light controllers: those that answer the gateway's search are listed, tried, chosen and
 * their lights added in the room picked; a search that finds nothing times out.
 */
@RunWith(RobolectricTestRunner.class)
public class YblLightSearchAndListTest {
    private CloudStandIn cloud;
    private CloudHouses.House home;

    @Before
    public void setUp() throws InterruptedException {
        cloud = TestCloud.pointAppAtCloud();
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        CloudHouses.of(cloud).putDevice("z1", "网关", "101", home);
        SharedpreferencesUtil.save("voice", false);
        // Dropping first clears any link left by another test before linking again.
        TestLink.drop(cloud);
        TestLink.link(cloud, "session-ybl");
    }

    @After
    public void tearDown() {
        closeStarted();
        TestLink.drop(cloud);
    }

    /** As the room picker opens it for a 250k gateway's lights (008, model 2) in room 3. */
    private Intent searched(int seconds) throws InterruptedException {
        return searched(seconds, "2");
    }

    /** The same for the lights of a gateway of the given model. */
    private Intent searched(int seconds, String model) throws InterruptedException {
        YblLightSearchActivity search = start(YblLightSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                YblLightSearchActivity.class).putExtra("ziId", "z1").putExtra("deviceAddress", "3").putExtra("icon", "")
                .putExtra("deviceModel", model).putExtra("deviceType", "008"));
        // The search request must carry type 1; awaitRequest waits up to five seconds for it.
        assertEquals("1", cloud.awaitRequest("subset/light/ybl/search", 5000).param("type"));
        // The loop stops early once a screen has started, so seconds is only an upper bound: a
        // found controller opens the list within 5, while an empty search needs up to 25.
        for (int i = 0; i < seconds && shadowOf(search).peekNextStartedActivity() == null; i++) {
            // Lets pending main-thread work from cloud replies run before the clock moves on.
            TestCloud.waitOnMain(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // A last wait covers a screen started by a reply that lands after the loop.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(search).peekNextStartedActivity() != null));
        return shadowOf(search).getNextStartedActivity();
    }

    private YblLightListActivity listOfOneTwoWayController() throws InterruptedException {
        // Controller y1 with two lights gives the list one row with two outputs.
        CloudPairing.of(cloud).waitToJoin("z1", "008", Map.of("yblId", "y1", "yblType", "01", "lightCount", 2));
        Intent list = searched(5);
        assertEquals(YblLightListActivity.class.getName(), list.getComponent().getClassName());
        return start(YblLightListActivity.class, list);
    }

    @Test
    public void aControllerFoundIsTriedChosenAndItsLightsAdded() throws InterruptedException {
        YblLightListActivity list = listOfOneTwoWayController();
        list.findViewById(R.id.bt_restart_config).performClick();
        assertEquals("请选择灯光", TestLink.toastText()); // nothing chosen yet

        RecyclerView rows = list.findViewById(R.id.smr_child_device_list);
        // Rows appear only after the list loads, hence the wait.
        assertTrue(TestCloud.waitOnMain(() -> rows.getChildCount() == 1));
        ViewGroup outputs = rows.getChildAt(0).findViewById(R.id.ll_ybl_outputs);
        assertEquals(2, outputs.getChildCount());
        ((ViewGroup) outputs.getChildAt(1).findViewById(R.id.ll_output_buttons)).getChildAt(0).performClick();
        // The first button of the second output tries that light: oper is power, and the body
        // carries controller y1 and order 2, counted from 1.
        CloudStandIn.Request tried = cloud.awaitRequest("subset/test", 5000);
        assertEquals("power", tried.param("oper"));
        assertEquals("y1", tried.json().getString("yblId"));
        assertEquals("2", tried.json().getString("order"));

        rows.getChildAt(0).findViewById(R.id.cb_ybl_choose).performClick();
        Thread.sleep(1000); // the add button takes one tap a second
        list.findViewById(R.id.bt_restart_config).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "添加成功".equals(TestLink.toastText())));
        // Counts the cloud devices created for y1, one per light, each placed in the current house
        // and in room 3 from the search extras.
        int lights = 0;
        for (CloudStandIn.Device d : cloud.devices()) {
            if ("y1".equals(d.fields.get("yblId"))) {
                lights++;
                assertEquals(home.id, d.fields.get("houseId"));
                assertEquals("3", d.fields.get("addressId"));
            }
        }
        assertEquals(2, lights);
    }

    @Test
    public void aGatewayGoneBeforeTheAddShowsTheServersRefusal() throws InterruptedException {
        YblLightListActivity list = listOfOneTwoWayController();
        RecyclerView rows = list.findViewById(R.id.smr_child_device_list);
        assertTrue(TestCloud.waitOnMain(() -> rows.getChildCount() == 1));
        rows.getChildAt(0).findViewById(R.id.cb_ybl_choose).performClick();
        // Removing z1 after the row is chosen makes the add fail at the server with its
        // gateway-not-found message, and the list stays open.
        cloud.removeDevice("z1");
        list.findViewById(R.id.bt_restart_config).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "网关不存在".equals(TestLink.toastText())));
        assertFalse(list.isFinishing());
    }

    @Test
    public void aSearchThatFindsNothingTimesOutOnTheFailScreen() throws InterruptedException {
        // With nothing queued to join, 25 seconds lets the search run out.
        Intent fail = searched(25);
        assertEquals(YblLightSearchFailActivity.class.getName(), fail.getComponent().getClassName());
        // The fail screen is told which screen sent it.
        assertEquals("YblLightSearchActivity", fail.getStringExtra("from"));
    }

    @Test
    public void aSingleControllerMovedToAnotherRoomAfterBeingChosenIsAddedThere() throws InterruptedException {
        CloudPairing.of(cloud).waitToJoin("z1", "008", Map.of("yblId", "y8", "yblType", "01", "lightCount", 1));
        // A model 8 gateway this time, with the one-light controller y8.
        YblLightListActivity list = start(YblLightListActivity.class, searched(5, "8"));
        RecyclerView rows = list.findViewById(R.id.smr_child_device_list);
        assertTrue(TestCloud.waitOnMain(() -> rows.getChildCount() == 1));
        rows.getChildAt(0).findViewById(R.id.cb_ybl_choose).performClick();
        // Lays the list out again after choosing, before the row's room view is tapped.
        TestScreens.layOut(list);

        rows.getChildAt(0).findViewById(R.id.tv_output_room).performClick();
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(ModifyRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room screen answers the room picked, as it does for a light not yet added.
        shadowOf(list).receiveResult(room, 1009, new Intent().putExtra("addressId", "5"));
        Thread.sleep(1000); // the add button takes one tap a second
        list.findViewById(R.id.bt_restart_config).performClick();

        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/add") != null // recorded once answered
                && cloud.lastRequest("subset/add").reply() != null));
        // Both the add request and every stored y8 light use room 5 from the room result, not room
        // 3 from the search.
        assertEquals("5", cloud.lastRequest("subset/add").param("addressId"));
        for (CloudStandIn.Device d : cloud.devices()) {
            if ("y8".equals(d.fields.get("yblId"))) {
                assertEquals("5", d.fields.get("addressId"));
            }
        }
    }

    @Test
    public void aSearchLeftThroughBackOpensNoScreenAfterwards() throws InterruptedException {
        Intent opened = new Intent(RuntimeEnvironment.getApplication(),
                YblLightSearchActivity.class).putExtra("ziId", "z1").putExtra("deviceAddress", "3")
                .putExtra("icon", "").putExtra("deviceModel", "2").putExtra("deviceType", "008");
        // Built directly rather than through start, so the controller can be destroyed before time
        // is advanced.
        ActivityController<YblLightSearchActivity> controller =
                Robolectric.buildActivity(YblLightSearchActivity.class, opened).setup();
        YblLightSearchActivity search = controller.get();
        // Waits until the search reply is in, so back is pressed while the search is running.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/light/ybl/search") != null
                && cloud.lastRequest("subset/light/ybl/search").reply() != null));
        search.onBackPressed();
        // Back asks for confirmation; its sure button finishes the search.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        assertTrue(search.isFinishing());
        controller.pause().stop().destroy();

        // 25 seconds is past the point where a search that finds nothing opens the fail screen, so
        // a timer still running would have started a screen.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(shadowOf(search).peekNextStartedActivity()); // neither list nor fail screen
    }
}
