/*
 * Tests moving a gateway device from one house to another through the move screen, with the houses
 * listed from the test cloud. start builds each screen through Robolectric and keeps its
 * controller, so tearDown pauses, stops and destroys every screen a test opened. homes lets the
 * main looper run 100 ms before each read of the house list, so posted updates are in place.
 * toastText reads the latest toast's message view. The first test also opens the device count
 * screen to check the moved device is counted in its new house.
 */
package com.mivoria.z1.homemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceMoveFamilyActivityTest {
    private CloudStandIn cloud;
    private CloudHouses houses;
    /**
     * Filled by start in creation order so tearDown can close every screen.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        houses = CloudHouses.of(cloud);
        SharedpreferencesUtil.save("sessionId", "s1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** As the device count screen opens it for one device. */
    private DeviceMoveFamilyActivity startFor(String ziId) {
        return start(DeviceMoveFamilyActivity.class, new Intent().putExtra("ziId", ziId));
    }

    private static RecyclerView homes(DeviceMoveFamilyActivity activity) {
        // Idles the main looper for 100 ms on each call, so callers polling this inside waitOnMain
        // also move posted work along.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.rv_home_manage);
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_home_name)).getText().toString());
        }
        return out;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast was shown yet or the toast has no view; also null when that
        // view has no message text view.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void theDeviceGoesToTheChosenHouseAndIsListedThere() {
        CloudHouses.House home = houses.addHouse("我的家", "");
        CloudHouses.House office = houses.addHouse("公司", "");
        houses.putDevice("z1", "网关", "101", home);
        // s1 sits behind gateway z1, and moving z1 is expected to carry it to the new house too.
        houses.putDevice("s1", "吊灯", "008", home).fields.put("ziId", "z1");
        DeviceMoveFamilyActivity activity = startFor("z1");
        assertTrue(TestCloud.waitOnMain(() -> names(homes(activity)).equals(List.of("我的家", "公司"))));

        // Row 1 is the second house listed, so the move request must carry office.id.
        homes(activity).getChildAt(1).performClick();
        activity.findViewById(R.id.button_move_complete).performClick();

        assertTrue(TestCloud.waitOnMain(() -> "转出成功".equals(toastText())));
        CloudStandIn.Request sent = cloud.lastRequest("house/moveDevice");
        assertEquals("z1", sent.param("ziId"));
        assertEquals(office.id, sent.param("houseId"));
        // The screen is still open right after the toast and closes only once the main clock has
        // moved on 1 second, so it finishes after a delay rather than at once.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        // The device behind the gateway was moved with it on the cloud side.
        assertEquals(office.id, cloud.device("s1").fields.get("houseId"));

        // The office's count screen shows 1 device: z1 is counted and s1, being behind z1, is not.
        DeviceNumberActivity officeDevices = start(DeviceNumberActivity.class, new Intent().putExtra("id", office.id));
        assertTrue(TestCloud.waitOnMain(() -> "已有1台设备".equals(
                ((TextView) officeDevices.findViewById(R.id.tv_device_number)).getText().toString())));
    }

    @Test
    public void confirmWithoutAChoiceAsksForAHouse() throws InterruptedException {
        houses.addHouse("我的家", "");
        DeviceMoveFamilyActivity activity = startFor("z1");
        assertTrue(TestCloud.waitOnMain(() -> homes(activity).getChildCount() == 1));

        // No row was tapped, so confirming must stop at the toast.
        activity.findViewById(R.id.button_move_complete).performClick();

        assertEquals("请选择一个家庭", toastText());
        // No moveDevice request within 300 ms shows the check happens before anything is sent.
        assertNull(cloud.awaitRequest("house/moveDevice", 300));
    }

    @Test
    public void aRefusedMoveShowsWhyAndStays() {
        CloudHouses.House home = houses.addHouse("我的家", "");
        houses.putDevice("z1", "网关", "101", home);
        DeviceMoveFamilyActivity activity = startFor("z1");
        assertTrue(TestCloud.waitOnMain(() -> homes(activity).getChildCount() == 1));

        // Row 0 is the house z1 is already in, so the cloud refuses the move.
        homes(activity).getChildAt(0).performClick();
        activity.findViewById(R.id.button_move_complete).performClick();

        assertTrue(TestCloud.waitOnMain(() -> "设备已在该场所".equals(toastText())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the same one-second idle that closes the screen on success, a refusal leaves it
        // open and the device's house unchanged.
        assertFalse(activity.isFinishing());
        assertEquals(home.id, cloud.device("z1").fields.get("houseId"));
    }
}
