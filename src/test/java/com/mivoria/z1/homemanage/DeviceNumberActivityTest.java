/*
 * Tests the screen that counts and lists the devices of one house, opened with that house's id.
 * Each test seeds houses and devices in the test cloud, starts the screen and reads the count text
 * and the rows. list idles the main looper for 100 ms before returning the recycler, and names
 * joins each row's device name and place with a slash. The saved session id decides whether the
 * screen asks the cloud at all.
 */
package com.mivoria.z1.homemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceNumberActivityTest {
    private CloudStandIn cloud;
    private CloudHouses houses;
    /**
     * Set by start and closed in tearDown; stays null if a test never starts the screen.
     */
    private ActivityController<DeviceNumberActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        houses = CloudHouses.of(cloud);
        SharedpreferencesUtil.save("sessionId", "s1");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** As a house's detail screen opens it. */
    private DeviceNumberActivity start(String houseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceNumberActivity.class).putExtra("id", houseId);
        controller = Robolectric.buildActivity(DeviceNumberActivity.class, intent).setup();
        return controller.get();
    }

    private static String count(DeviceNumberActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_device_number)).getText().toString();
    }

    private static RecyclerView list(DeviceNumberActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.rv_device_number);
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString()
                    + "/" + ((TextView) list.getChildAt(i).findViewById(R.id.tv_device_place)).getText());
        }
        return out;
    }

    @Test
    public void theHouseDevicesAreCountedAndListedAndARowOpensTheMove() {
        CloudHouses.House home = houses.addHouse("我的家", "1");
        CloudHouses.House office = houses.addHouse("公司", "");
        CloudStandIn.Device hub = houses.putDevice("z1", "客厅网关", "101", home);
        // Floor 1 and address 1 make z1's place read 1层 客厅; z2 gets neither, so its place is
        // empty.
        hub.fields.put("floor", "1");
        hub.fields.put("addressId", "1");
        houses.putDevice("z2", "主卧网关", "101", home);
        // z3 belongs to the other house and must not be counted.
        houses.putDevice("z3", "公司网关", "101", office);
        // a light behind z1 is no device of its own on this list
        houses.putDevice("s1", "吊灯", "008", home).fields.put("ziId", "z1");

        DeviceNumberActivity activity = start(home.id);

        // Two devices: z1 and z2 of this house, while z3 is in another house and s1 is behind z1.
        assertTrue(TestCloud.waitOnMain(() -> "已有2台设备".equals(count(activity))));
        // The list request is scoped by the house id from the intent extra.
        assertEquals(home.id, cloud.lastRequest("getUserDevices4SimpleInfo").param("houseId"));
        RecyclerView list = list(activity);
        assertEquals(List.of("客厅网关/1层 客厅", "主卧网关/"), names(list));

        // Tapping the second row starts the move screen for z2, passed as ziId.
        list.getChildAt(1).performClick();

        Intent move = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceMoveFamilyActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("z2", move.getStringExtra("ziId"));
    }

    @Test
    public void withoutASessionNothingIsAsked() throws InterruptedException {
        // Overwrites the session id saved in setUp with an empty one.
        SharedpreferencesUtil.save("sessionId", "");
        CloudHouses.House home = houses.addHouse("我的家", "");

        DeviceNumberActivity activity = start(home.id);

        assertNull(cloud.awaitRequest("getUserDevices4SimpleInfo", 300));
        // Nothing arrives within 300 ms and the count text stays empty, so the screen does not ask
        // without a session.
        assertEquals("", count(activity));
    }
}
