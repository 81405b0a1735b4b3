/*
 * Opens ChooseA1AddDeviceActivity with the two hubs a catalogue would pass, then checks which hubs
 * it offers and where Next leads. setUp creates a house in the cloud, saves its id as the current
 * houseId, and adds hub1 and hub2 to it in rooms with addressIds 2 and 3. open() builds the intent
 * extras and runs the activity to resumed, and grid() forces a layout so that view holders exist.
 * The tests wait for the cloud requests the screen makes before reading the grid.
 */
package com.mivoria.z1.version5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.devicelist.DeviceList4Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

/** Choosing the hub that takes a new device, as the catalogue opens it with the house's hubs. */
@RunWith(RobolectricTestRunner.class)
public class ChooseA1AddDeviceActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        CloudHouses.House home = CloudHouses.of(cloud).addHouse("我的家", "");
        // The id is saved to shared preferences because both the screen and the assertions read
        // the current house from there.
        SharedpreferencesUtil.save("houseId", home.id);
        for (String hub : new String[]{"hub1", "hub2"}) {
            // The cloud records mirror the hub list open() passes, with matching ids, names,
            // models and addressIds, so the two sources agree.
            cloud.deviceOrNew(hub).fields.putAll(Map.of("houseId", home.id, "name", hub.equals("hub1") ? "客厅管家" : "卧室管家",
                    "deviceType", "000", "deviceModel", "A2", "addressId", hub.equals("hub1") ? "2" : "3"));
        }
    }

    /** The extras AsxAddDeviceListActivity hands on for a model, with the hubs device/aiDevice/list gave. */
    private ChooseA1AddDeviceActivity open(String deviceType) {
        // The JSON is parsed into the entity type and copied into an ArrayList, because
        // putSerializable needs a Serializable list.
        ArrayList<DeviceSimpleEntity.DataBean> hubs = new ArrayList<>(JSON.parseArray(
                "[{\"id\":\"hub1\",\"ziId\":\"hub1\",\"name\":\"客厅管家\",\"deviceModel\":\"A2\",\"addressId\":\"2\"},"
                        + "{\"id\":\"hub2\",\"ziId\":\"hub2\",\"name\":\"卧室管家\",\"deviceModel\":\"A2\",\"addressId\":\"3\"}]",
                DeviceSimpleEntity.DataBean.class));
        Bundle bundle = new Bundle();
        bundle.putSerializable("dataBeanList", hubs);
        Intent intent = new Intent().putExtras(bundle).putExtra("deviceType", deviceType).putExtra("deviceModel", "0")
                .putExtra("subType", "").putExtra("standardCodes", "").putExtra("titleRemark", "").putExtra("deviceName", "背景音乐")
                .putExtra("ziId", "").putExtra("nameTag", "").putExtra("id", "");
        return Robolectric.buildActivity(ChooseA1AddDeviceActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(ChooseA1AddDeviceActivity screen) {
        RecyclerView grid = screen.findViewById(R.id.rv_device_number);
        // RecyclerView creates no child views until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void aHubThatHasTheDeviceIsLeftOutAndTheChosenOneLeadsOn() throws Exception {
        // A type 017 device already under hub1 in the same house is what should make hub1 drop out
        // of the grid.
        cloud.deviceOrNew("m1").fields.putAll(Map.of("houseId", SharedpreferencesUtil.get("houseId", ""), "ziId", "hub1",
                "name", "客厅音乐", "deviceType", "017"));
        ChooseA1AddDeviceActivity screen = open("017");
        // The screen asks appliance/list for the house's devices. Waiting for that request keeps
        // the grid from being read before the filter has run.
        cloud.awaitRequest("appliance/list", 5000);
        assertTrue(TestCloud.waitOnMain(() -> grid(screen).getAdapter().getItemCount() == 1));
        RecyclerView grid = grid(screen);
        assertEquals("卧室管家", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_a1_name)).getText().toString());
        // Next stays disabled until a hub is picked.
        assertFalse(screen.findViewById(R.id.bt_next).isEnabled());

        // Picking the only remaining hub, hub2, and pressing Next must open DeviceList4Activity
        // with hub2 as ziId and type 017 passed on.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.bt_next).performClick();
        Intent brands = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceList4Activity.class.getName(), brands.getComponent().getClassName());
        assertEquals("hub2", brands.getStringExtra("ziId"));
        assertEquals("017", brands.getStringExtra("deviceType"));
    }

    @Test
    public void aSubDeviceAddedStraightAwayIsListedInTheHubsRoom() throws Exception {
        // hub1's stored type becomes 047, the same type that is then added; the assertions below
        // expect grid position 0 to be hub1.
        cloud.deviceOrNew("hub1").fields.put("deviceType", "047");
        ChooseA1AddDeviceActivity screen = open("047");
        // For this type the screen queries device/aiDevice/list with the deviceType, not the
        // appliance/list request of the other test.
        assertEquals("047", cloud.awaitRequest("device/aiDevice/list", 5000).param("deviceType"));
        // The grid rows come from this reply, so it is awaited before layout; the result of the
        // wait itself is not asserted.
        TestCloud.waitOnMain(() -> cloud.lastRequest("device/aiDevice/list").reply() != null);
        RecyclerView grid = grid(screen);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.bt_next).performClick();

        // For this type, Next sends subset/add straight away with the chosen hub instead of
        // opening a brand list.
        CloudStandIn.Request add = cloud.awaitRequest("subset/add", 5000);
        assertEquals("hub1", add.param("ziId"));
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // The new device's id is read from the started activity's extra. The cloud must store that
        // device in the current house, with hub1's addressId 2 and type 047.
        String id = shadowOf(screen).getNextStartedActivity().getStringExtra("id");
        assertEquals(SharedpreferencesUtil.get("houseId", ""), cloud.device(id).fields.get("houseId"));
        assertEquals("2", cloud.device(id).fields.get("addressId"));
        assertEquals("047", cloud.device(id).fields.get("deviceType"));
    }
}
