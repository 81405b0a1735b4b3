/*
 * Covers the room pickers (ChooseRoomActivity, ChooseRoomInFloorActivity, ModifyRoomActivity),
 * ModifyTypeActivity, and the position row of DeviceDetailActivity. Each screen is opened through
 * TestScreens.start with the extras its callers pass. A test taps a label and then
 * bt_start_config, and checks the outgoing request, the result code or intent, and the fields the
 * cloud now holds for the device. house() must run before a screen opens, because it saves houseId
 * and sets the static home list that the pickers read. tearDown closes every screen TestScreens
 * started.
 */
package com.mivoria.z1.version5;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.createfamily.floor.ChooseRoomInFloorActivity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.mine.mydevice.DeviceDetailActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.new433.light.LightTwoActivity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device's room and type: the room pickers offer the rooms (and floors) the house saved, and a
 * device's room or type changed is what the cloud then holds for the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRoomAndTypeTest {
    private CloudStandIn cloud;
    /**
     * The house built by house(); its id is compared against the houseId the screens send.
     */
    private CloudHouses.House home;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The token and session id are saved before any screen opens, so the screens' requests
        // carry them.
        SharedpreferencesUtil.save("tokenId", "t1");
        SharedpreferencesUtil.save("sessionId", "s1");
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    /** The current house, as the main page keeps it, with its rooms: "floor/code/name" each. */
    private void house(String floors, String... rooms) {
        home = CloudHouses.of(cloud).addHouse("我的家", floors);
        for (String room : rooms) {
            String[] p = room.split("/");
            Map<String, Object> m = new LinkedHashMap<>();
            if (!p[0].isEmpty()) {
                m.put("floorCode", p[0]);
            }
            m.put("addressTypeCode", p[1]);
            m.put("addressTypeName", p[2]);
            home.addresses.add(m);
        }
        SharedpreferencesUtil.save("houseId", home.id);
        // The home list holds just this one house (flag 1, isOwner 1), and deviceNumListPosition 0
        // selects it as the current entry.
        Constans.setHomeListEntity(JSON.parseObject("{\"flag\":1,\"data\":[{\"id\":\"" + home.id
                + "\",\"name\":\"我的家\",\"floorList\":\"" + floors + "\",\"isOwner\":1}]}", HomeListEntity.class));
        Constans.deviceNumListPosition = 0;
    }

    /**
     * Extras are given as key/value pairs. An odd count makes the last key read past the end of
     * the array and throw ArrayIndexOutOfBoundsException.
     */
    private static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void aNewDeviceGoesOnWithTheRoomPicked() throws InterruptedException {
        house("", "/2/客厅", "/3/主卧");
        // as the light's first step opens it
        Activity pick = start(ChooseRoomActivity.class, intent(ChooseRoomActivity.class,
                "ziId", "z1", "addressId", "", "deviceType", "008", "deviceModel", "0"));
        // Picking 主卧 means picking room code 3, which is why the next screen receives addressId
        // "3".
        TestScreens.tap(pick, "主卧");
        pick.findViewById(R.id.bt_start_config).performClick();
        // The picker does not save anything here. It opens LightTwoActivity next, carrying the
        // chosen room as its addressId extra.
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(LightTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("addressId"));
        // The picker loads its rooms for the houseId that house() saved.
        assertEquals(home.id, cloud.lastRequest("house/houseaddress/list").param("houseId"));
    }

    @Test
    public void aDeviceMovesToARoomOnAnotherFloor() throws InterruptedException {
        house("1,2", "1/2/客厅", "2/3/主卧");
        CloudStandIn.Device socket = CloudHouses.of(cloud).putDevice("w1", "插座", "010", home);
        socket.fields.put("floor", "1");
        socket.fields.put("addressId", "2");
        // as the wifi switch's detail page opens it
        Activity pick = start(ChooseRoomInFloorActivity.class, intent(ChooseRoomInFloorActivity.class,
                "floorList", "1,2", "houseTypeName", "房间选择", "houseId", home.id, "ziId", "", "deviceType", "010",
                "deviceModel", "1", "addressId", "2", "deviceId", "w1"));
        ViewPager floors = pick.findViewById(R.id.view_pager);
        // With floors "1,2", the page at index 1 is titled 2层. Switching to it makes the tap below
        // find the room on floor 2.
        assertEquals("2层", floors.getAdapter().getPageTitle(1));
        floors.setCurrentItem(1);
        TestScreens.tap(pick, "主卧");
        pick.findViewById(R.id.bt_start_config).performClick();
        // awaitRequest waits up to 5000 ms for the request to reach the cloud. A single
        // subset/modify carries the new floor along with the room.
        assertEquals("2", cloud.awaitRequest("subset/modify", 5000).param("floor"));
        assertTrue(TestCloud.waitOnMain(pick::isFinishing));
        // The floor picker returns result code 1009 with the new room code as addressId.
        assertEquals(1009, shadowOf(pick).getResultCode());
        assertEquals("3", shadowOf(pick).getResultIntent().getStringExtra("addressId"));
        assertEquals("3", socket.fields.get("addressId"));
        assertEquals("2", socket.fields.get("floor"));
    }

    @Test
    public void aLightsRoomIsChangedAndReturned() throws InterruptedException {
        house("", "/2/客厅", "/3/主卧");
        CloudStandIn.Device light = CloudHouses.of(cloud).putDevice("l1", "吊灯", "008", home);
        light.fields.put("addressId", "2");
        // as a light's page opens it
        Activity pick = start(ModifyRoomActivity.class, intent(ModifyRoomActivity.class,
                "ziId", "z1", "deviceType", "008", "deviceModel", "1", "addressId", "2", "deviceId", "l1"));
        TestScreens.tap(pick, "主卧");
        pick.findViewById(R.id.bt_start_config).performClick();
        assertEquals("l1", cloud.awaitRequest("subset/modify", 5000).param("deviceId"));
        assertTrue(TestCloud.waitOnMain(pick::isFinishing));
        Intent result = shadowOf(pick).getResultIntent();
        // ModifyRoomActivity returns the room's name, looked up through AddressNameUtil, in
        // devicePosition, rather than the code "3".
        assertEquals(AddressNameUtil.getAddressName("3"), result.getStringExtra("devicePosition"));
        assertEquals("3", light.fields.get("addressId"));
    }

    @Test
    public void aHubsPositionIsChangedFromItsDetails() throws InterruptedException {
        house("", "/2/客厅", "/3/主卧");
        CloudStandIn.Device hub = CloudHouses.of(cloud).putDevice("z1", "网关", "000", home);
        hub.fields.put("addressId", "2");
        hub.fields.put("version", "1.0.3");
        // as the device list opens a hub's details
        Activity detail = start(DeviceDetailActivity.class, intent(DeviceDetailActivity.class, "ziId", "z1",
                "deviceVersion", "2", "deviceName", "网关", "devicePosition", AddressNameUtil.getAddressName("2")).putExtra("isOwner", 1));
        detail.findViewById(R.id.rl_device_position).performClick();
        // Robolectric only records the intent started for a result, so the test starts
        // ModifyRoomActivity itself with that same intent.
        Intent opened = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ModifyRoomActivity.class.getName(), opened.getComponent().getClassName());
        Activity pick = start(ModifyRoomActivity.class, opened);
        TestScreens.tap(pick, "主卧");
        pick.findViewById(R.id.bt_start_config).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "修改成功".equals(TestLink.toastText())));
        assertEquals("3", hub.fields.get("addressId"));
        // The screen is only expected to be finishing after the main looper has run one more
        // second past the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pick.isFinishing());
        // The picker's result code and intent are handed back to the details screen, which then
        // shows the new room's name.
        shadowOf(detail).receiveResult(opened, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(AddressNameUtil.getAddressName("3"), ((TextView) detail.findViewById(R.id.tv_device_address)).getText().toString());
    }

    @Test
    public void aControllersTypeIsChangedAndReturned() throws InterruptedException {
        house("", "/2/客厅");
        CloudStandIn.Device controller = CloudHouses.of(cloud).putDevice("m1", "控制器", "026", home);
        // as the multi-controller's page opens it
        Activity pick = start(ModifyTypeActivity.class, intent(ModifyTypeActivity.class, "subtype", "254",
                "deviceId", "m1", "deviceAddress", "2", "deviceModel", "1", "ziId", "z1", "deviceName", "控制器",
                "deviceType", "026", "addressId", "2"));
        TestScreens.tap(pick, "开窗器");
        pick.findViewById(R.id.bt_start_config).performClick();
        CloudStandIn.Request sent = cloud.awaitRequest("subset/modify", 5000);
        assertEquals("2", sent.param("subtype"));
        assertTrue(TestCloud.waitOnMain(pick::isFinishing));
        assertEquals("开窗器", shadowOf(pick).getResultIntent().getStringExtra("deviceName"));
        assertEquals("开窗器", controller.fields.get("name"));
        assertEquals("2", controller.fields.get("subType"));
    }

    @Test
    public void aHubsTypeConfirmedKeepsTheRoomItCameWith() throws InterruptedException {
        house("", "/2/客厅", "/3/主卧");
        CloudStandIn.Device hub = CloudHouses.of(cloud).putDevice("z1", "网关", "000", home);
        hub.fields.put("addressId", "2");
        Activity pick = start(ModifyTypeActivity.class, intent(ModifyTypeActivity.class,
                "ziId", "z1", "deviceType", "000", "deviceModel", "0", "deviceName", "网关",
                "addressId", "2"));
        TestScreens.tap(pick, "筒灯");
        pick.findViewById(R.id.bt_start_config).performClick();
        // For a hub, confirming a type sends device/aiDevice/updateAddress with the room it was
        // opened with, addressId 2. No subset/modify is sent.
        CloudStandIn.Request sent = cloud.awaitRequest("device/aiDevice/updateAddress", 5000);
        assertEquals("2", sent.param("addressId"));
        assertTrue(TestCloud.waitOnMain(() -> "修改成功".equals(TestLink.toastText())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pick.isFinishing());
        // Unlike ModifyRoomActivity, this path returns the room code "2" in devicePosition, not a
        // room name.
        assertEquals("2", shadowOf(pick).getResultIntent().getStringExtra("devicePosition"));
        assertEquals("2", hub.fields.get("addressId"));
    }

    @Test
    public void aHouseTheCloudNoLongerHasOffersNoRooms() throws InterruptedException {
        house("", "/2/客厅");
        // This overwrites the saved houseId with one the cloud has no house for, so the room list
        // request fails with the cloud's message.
        SharedpreferencesUtil.save("houseId", "h404");
        Activity pick = start(ModifyRoomActivity.class, intent(ModifyRoomActivity.class,
                "ziId", "z1", "deviceType", "008", "deviceModel", "1", "addressId", "2", "deviceId", "l1"));
        assertTrue(TestCloud.waitOnMain(() -> "场所不存在".equals(TestLink.toastText())));
        // Once the room list has failed, the confirm button stays disabled and no room label is
        // shown.
        assertFalse(pick.findViewById(R.id.bt_start_config).isEnabled());
        assertNull(TestScreens.shown(pick.getWindow().getDecorView(), "客厅"));
    }
}
