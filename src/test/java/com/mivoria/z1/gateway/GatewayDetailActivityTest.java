/*
 * Opens the gateway detail screen for device "g1" with the extras a room's device list uses, after
 * seeding the cloud record and a one-home list for "h1". setUp waits for the version label, so
 * every test starts after the details have loaded. The first test walks through rename, room
 * change and unbind, checking both the labels and the cloud record. The second moves the record to
 * another home so the cloud refuses a rename, then checks that nothing on screen changes.
 */
package com.mivoria.z1.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.ModifyRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A gateway's details: shown, renamed, moved and unbound; a rename the cloud refuses. */
@RunWith(RobolectricTestRunner.class)
public class GatewayDetailActivityTest {
    private CloudStandIn cloud;
    /**
     * Cloud record for g1; tests read its fields to see what the screen saved.
     */
    private CloudStandIn.Device gateway;
    private GatewayDetailActivity screen;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The saved "h1" matches the record's houseId; the refusal test changes the record so the
        // two no longer match.
        SharedpreferencesUtil.save("houseId", "h1");
        HomeListEntity.DataBean home = new HomeListEntity.DataBean(); // the current home, no floors
        home.setId("h1");
        HomeListEntity homes = new HomeListEntity();
        homes.setData(new ArrayList<>(List.of(home)));
        Constans.setHomeListEntity(homes);
        Constans.deviceNumListPosition = 0;
        gateway = cloud.deviceOrNew("g1");
        // These are the fields the screen displays, and "3.0.1" serves as the marker that loading
        // has finished.
        gateway.fields.putAll(Map.of("deviceType", "022", "houseId", "h1", "name", "安防网关", "addressId", "2",
                "version", "3.0.1", "wifiName", "home-wifi", "thirdDeviceModel", "AP-G1"));
        // as a room's device list opens a gateway (type 022)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GatewayDetailActivity.class)
                .putExtra("ziId", "").putExtra("deviceName", "安防网关").putExtra("deviceModel", "0")
                .putExtra("deviceType", "022").putExtra("deviceId", "g1").putExtra("addressId", "2");
        screen = Robolectric.buildActivity(GatewayDetailActivity.class, intent).setup().get();
        assertTrue(TestCloud.waitOnMain(() -> "3.0.1".equals(text(R.id.tv_device_version))));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void shownRenamedMovedAndUnbound() {
        assertEquals("home-wifi", text(R.id.tv_wifi_name));
        assertEquals("AP-G1", text(R.id.tv_device_model));
        // The number label shows the device id.
        assertEquals("g1", text(R.id.tv_device_number));

        screen.findViewById(R.id.rl_device_detail_top).performClick();
        // The tap opens the rename prompt, which DevicePage.name answers with the new name.
        DevicePage.name("门厅网关");
        assertTrue(TestCloud.waitOnMain(() -> "门厅网关".equals(text(R.id.tv_device_name))));
        assertEquals("门厅网关", gateway.fields.get("name"));

        screen.findViewById(R.id.tv_device_address).performClick();
        Intent move = shadowOf(screen).getNextStartedActivity();
        assertEquals(ModifyRoomActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("g1", move.getStringExtra("deviceId"));
        // The room screen is answered with result code 1009 and the new addressId. The label is
        // compared through AddressNameUtil, so the test does not depend on room names.
        shadowOf(screen).receiveResult(move, 1009, new Intent().putExtra("addressId", "5"));
        assertEquals(AddressNameUtil.getAddressName("5"), text(R.id.tv_device_address));

        screen.findViewById(R.id.tv_delete_device).performClick();
        // Confirming the unbind finishes the screen and clears houseId on the record.
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(screen::isFinishing));
        assertNull(gateway.fields.get("houseId"));
    }

    @Test
    public void aRenameTheCloudRefusesKeepsTheName() throws Exception {
        // With the record now in "h2", the rename is refused.
        gateway.fields.put("houseId", "h2"); // moved to another home meanwhile
        screen.findViewById(R.id.rl_device_detail_top).performClick();
        DevicePage.name("门厅网关");
        assertNotNull(cloud.awaitRequest("thirdDevice/modifyDevice", 5000));
        // A refusal changes nothing, so there is no condition to wait for. The sleep lets the
        // answer arrive, and the empty wait drains the main looper before the checks.
        Thread.sleep(300);
        TestCloud.waitOnMain(() -> true);
        assertEquals("安防网关", text(R.id.tv_device_name));
        assertFalse(screen.isFinishing());
    }
}
