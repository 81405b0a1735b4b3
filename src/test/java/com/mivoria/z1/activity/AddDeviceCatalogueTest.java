package com.mivoria.z1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreno.demo.mivoria.LechengLoginActivity;
import com.mivoria.z1.R;
import com.alibaba.fastjson.JSON;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudCameras;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudLogs;
import com.mivoria.z1.cloud.CloudPairing;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.device.deviceadd.ConnectWifiActivity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.gateway.GatewayTypeActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.ChooseA1AddDeviceActivity;
import com.mivoria.z1.version5.ChooseRoomActivity;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.ybl.light.YblLightSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue of models to add, by category, as the main page's add buttons open it (the
 * smart-control pages: AsxAddDeviceListActivity with houseId and floorList; the other pages:
 * GatewagAddListActivity), and the gateway type chosen before the room of a new gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceCatalogueTest {
    private CloudStandIn cloud;
    private CloudPairing pairing;

    @Before
    public void setUp() throws Exception {
        // Runs before any screen is built, because it saves the server and socket settings and
        // gives each test a fresh default EventBus.
        cloud = TestCloud.pointAppAtCloud();
        pairing = CloudPairing.of(cloud);
        // "h1" matches the houseId extra that open passes and the houseId the tests give their
        // hubs.
        SharedpreferencesUtil.save("houseId", "h1");
        pairing.catalogueModel("网关", 1, "智能网关", "000", "0");
        pairing.catalogueModel("网关", 1, "第三方网关", "022", "0");
        // aModelLeadsToTheHousesHubs expects this standardCodes value to come back as the hub list
        // request's standardCodes parameter.
        pairing.catalogueModel("安防", 20, "门磁", "015", "0").put("standardCodes", "S15");
        // Only the smoke sensor carries postStatus 0. noHubNoSubDeviceAndModelsToComeAreRefused
        // expects tapping it to give the coming-soon toast.
        pairing.catalogueModel("安防", 20, "烟感", "030", "0").put("postStatus", 0);
        pairing.catalogueModel("摄像头", 60, "云台摄像机", "051", "0");
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // An empty floorList is passed, so the screens get no floors from the intent.
        Intent intent = new Intent().putExtra("houseId", "h1").putExtra("floorList", "");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertTrue(TestCloud.waitOnMain(() -> find(activity.getWindow().getDecorView(), "门磁") != null));
        return activity;
    }

    /** The view that shows the text, laid out as on a phone's screen. */
    private static View find(View root, String text) {
        // Layout runs before each search so that views filled by adapters have built their rows.
        // The 4000-pixel height leaves room for rows below the first screenful.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return search(root, text);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given one exactly,
     * or null when none does.
     */
    private static View search(View v, String text) {
        // contentEquals compares against any CharSequence, so a styled text matches on its
        // characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The text view itself may have no click listener, so the walk climbs to the first ancestor
     * that has one. The model's text must be on screen, or the walk fails with an exception.
     */
    private static void tap(Activity screen, String model) {
        View v = find(screen.getWindow().getDecorView(), model);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Polls the main looper until the screen has started an activity, then takes that intent off
     * the queue. A later call therefore sees only screens started after it.
     */
    private static Intent next(Activity screen) {
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * A hub of type 000 exists in h1. Tapping the door sensor asks the cloud for that house's
     * devices with the model's type and standardCodes, then opens the hub picker listing the one
     * hub.
     */
    @Test
    public void aModelLeadsToTheHousesHubs() throws Exception {
        cloud.deviceOrNew("hub1").fields.putAll(Map.of("houseId", "h1", "name", "客厅网关", "deviceType", "000", "deviceModel", "A1-L"));
        AsxAddDeviceListActivity screen = open(AsxAddDeviceListActivity.class);
        assertTrue(find(screen.getWindow().getDecorView(), "安防") != null);
        tap(screen, "门磁");

        CloudStandIn.Request asked = cloud.awaitRequest("device/aiDevice/list", 5000);
        assertEquals("015", asked.param("deviceType"));
        assertEquals("S15", asked.param("standardCodes"));
        Intent hubs = next(screen);
        assertEquals(ChooseA1AddDeviceActivity.class.getName(), hubs.getComponent().getClassName());
        assertEquals("门磁", hubs.getStringExtra("deviceName"));
        assertEquals(1, ((List<?>) hubs.getSerializableExtra("dataBeanList")).size());
    }

    /**
     * The TV model is added here only. CloudLogs links hub1 to stand for the user's bound TV
     * account, so the flow goes straight to the hub picker.
     */
    @Test
    public void aTvOfABoundAccountLeadsToTheHubs() throws Exception {
        pairing.catalogueModel("影音", 70, "创维电视", "056", "0");
        cloud.deviceOrNew("hub1").fields.putAll(Map.of("houseId", "h1", "name", "客厅网关", "deviceType", "000", "deviceModel", "A2"));
        CloudLogs.of(cloud).link("hub1"); // the user's TV account, bound
        AsxAddDeviceListActivity screen = open(AsxAddDeviceListActivity.class);
        tap(screen, "创维电视");
        Intent hubs = next(screen);
        assertEquals(ChooseA1AddDeviceActivity.class.getName(), hubs.getComponent().getClassName());
        assertEquals("056", cloud.awaitRequest("device/aiDevice/list", 5000).param("deviceType"));
        assertNull(hubs.getStringExtra("platform")); // no authorization page: the hub's pick syncs
    }

    /**
     * Builds a house with one room of address type 3, makes it the saved house and the sole entry
     * of Constans' home list with no floor, and adds a searching light model. The route runs from
     * hub picker to room picker to YblLightSearchActivity, carrying the hub's id as ziId.
     */
    @Test
    public void aLightOfAHubThatSearchesGoesToTheSearch() throws Exception {
        CloudHouses.House home = CloudHouses.of(cloud).addHouse("我的家", "");
        home.addresses.add(new LinkedHashMap<>(Map.of("addressTypeCode", "3", "addressTypeName", "主卧")));
        SharedpreferencesUtil.save("houseId", home.id);
        Constans.localAddFloorId = "";
        Constans.setHomeListEntity(JSON.parseObject("{\"data\":[{\"id\":\"" + home.id + "\",\"floorList\":\"\"}]}", HomeListEntity.class));
        pairing.catalogueModel("灯光", 30, "无线灯", "008", "2");
        // This hub has deviceModel A2 and gateway250k set to true; the test expects the light to
        // end at the search screen.
        CloudHouses.of(cloud).putDevice("hub1", "客厅网关", "000", home).fields.putAll(Map.of("deviceModel", "A2", "gateway250k", true));
        AsxAddDeviceListActivity screen = open(AsxAddDeviceListActivity.class);
        tap(screen, "无线灯");
        // Each following screen is built from the intent its predecessor started; TestScreens.tap
        // picks a list row by its text.
        ChooseA1AddDeviceActivity hubs = Robolectric.buildActivity(ChooseA1AddDeviceActivity.class, next(screen)).setup().get();
        TestScreens.tap(hubs, "客厅网关");
        hubs.findViewById(R.id.bt_next).performClick();
        ChooseRoomActivity rooms = Robolectric.buildActivity(ChooseRoomActivity.class, next(hubs)).setup().get();
        TestScreens.tap(rooms, "主卧");
        rooms.findViewById(R.id.bt_start_config).performClick();
        Intent search = next(rooms);
        assertEquals(YblLightSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("hub1", search.getStringExtra("ziId"));
    }

    /**
     * No hub is seeded here. The smoke sensor gives the coming-soon toast, and the door sensor
     * gives a no-voice-butler toast, without opening a screen.
     */
    @Test
    public void noHubNoSubDeviceAndModelsToComeAreRefused() throws Exception {
        AsxAddDeviceListActivity screen = open(AsxAddDeviceListActivity.class);
        tap(screen, "烟感");
        // This toast is read right after the click, while the next one is polled with waitOnMain.
        assertEquals("敬请期待！", TestLink.toastText());
        tap(screen, "门磁");
        assertTrue(TestCloud.waitOnMain(() -> "暂无语音管家，无法添加该设备".equals(TestLink.toastText())));
        // getNextStartedActivity returns null, so neither tap started a screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * A plain gateway on GatewagAddListActivity opens the room picker with the model's type 000
     * and the house id.
     */
    @Test
    public void aGatewayGoesToTheRoomPicker() throws Exception {
        GatewagAddListActivity screen = open(GatewagAddListActivity.class);
        tap(screen, "智能网关");
        Intent room = next(screen);
        assertEquals(ChooseRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("000", room.getStringExtra("deviceType"));
        assertEquals("h1", room.getStringExtra("houseId"));
    }

    /**
     * Sets up the house and room as in the light test. Picking the room after the gateway leads to
     * ConnectWifiActivity with that room's address type code, 3.
     */
    @Test
    public void aGatewayModelWithoutARemarkGoesFromItsRoomToTheWifiSetup() throws Exception {
        CloudHouses.House home = CloudHouses.of(cloud).addHouse("我的家", "");
        home.addresses.add(new LinkedHashMap<>(Map.of("addressTypeCode", "3", "addressTypeName", "主卧")));
        SharedpreferencesUtil.save("houseId", home.id);
        Constans.localAddFloorId = "";
        Constans.setHomeListEntity(JSON.parseObject("{\"data\":[{\"id\":\"" + home.id + "\",\"floorList\":\"\"}]}", HomeListEntity.class));
        GatewagAddListActivity screen = open(GatewagAddListActivity.class);
        tap(screen, "智能网关");
        ChooseRoomActivity rooms = Robolectric.buildActivity(ChooseRoomActivity.class, next(screen)).setup().get();
        TestScreens.tap(rooms, "主卧");
        rooms.findViewById(R.id.bt_start_config).performClick();
        Intent wifi = next(rooms);
        assertEquals(ConnectWifiActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals("3", wifi.getStringExtra("addressTypeCode"));
    }

    @Test
    public void aThirdPartyGatewayNeedsTheCameraAccountThenItsType() throws Exception {
        AsxAddDeviceListActivity screen = open(AsxAddDeviceListActivity.class);
        tap(screen, "第三方网关");
        assertEquals("h1", cloud.awaitRequest("thirdDevice/checkUserBind", 5000).param("houseId"));
        // next removes the login intent here, so the second next returns the type screen.
        assertEquals(LechengLoginActivity.class.getName(), next(screen).getComponent().getClassName());

        CloudCameras.of(cloud).signIn("13800000000");
        tap(screen, "第三方网关");
        Intent type = next(screen);
        assertEquals(GatewayTypeActivity.class.getName(), type.getComponent().getClassName());

        GatewayTypeActivity types = Robolectric.buildActivity(GatewayTypeActivity.class, type).setup().get();
        assertTrue(!types.findViewById(R.id.bt_start_config).isEnabled());
        types.findViewById(R.id.cb_position1).performClick();
        types.findViewById(R.id.bt_start_config).performClick();
        Intent room = next(types);
        assertEquals(ChooseRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("022", room.getStringExtra("deviceType"));
        assertEquals("2", room.getStringExtra("deviceModel"));
        assertEquals("h1", room.getStringExtra("houseId"));
    }

    /**
     * Builds the type screen straight from an intent, without the catalogue, to check the model
     * sent for the cb_position2 type.
     */
    @Test
    public void theThirdGatewayTypeIsSentAsItsOwnModel() throws Exception {
        Intent type = new Intent().putExtra("houseId", "h1").putExtra("floorList", "");
        GatewayTypeActivity types =
                Robolectric.buildActivity(GatewayTypeActivity.class, type).setup().get();
        types.findViewById(R.id.cb_position2).performClick();
        types.findViewById(R.id.bt_start_config).performClick();
        Intent room = next(types);
        assertEquals("022", room.getStringExtra("deviceType"));
        assertEquals("3", room.getStringExtra("deviceModel")); // the first type sends "1"
    }

    /**
     * The camera tap first asks thirdDevice/isAdd for h1. With no hub it gets the no-voice-butler
     * toast and opens nothing. Once a hub of type 000 is in the house, the same tap opens the room
     * picker with type 051.
     */
    @Test
    public void aCameraNeedsAHubInTheHouse() throws Exception {
        AsxAddDeviceListActivity screen = open(AsxAddDeviceListActivity.class);
        tap(screen, "云台摄像机");
        assertEquals("h1", cloud.awaitRequest("thirdDevice/isAdd", 5000).param("houseId"));
        assertTrue(TestCloud.waitOnMain(() -> "暂无语音管家，无法添加该设备".equals(TestLink.toastText())));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // This hub has no deviceModel; the house and type alone are enough for the camera to go
        // on.
        cloud.deviceOrNew("hub1").fields.putAll(Map.of("houseId", "h1", "name", "客厅网关", "deviceType", "000"));
        tap(screen, "云台摄像机");
        Intent room = next(screen);
        assertEquals(ChooseRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("051", room.getStringExtra("deviceType"));
    }
}
