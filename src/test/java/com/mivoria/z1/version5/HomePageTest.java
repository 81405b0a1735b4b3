/*
 * Opens MainActivity4 against the cloud and checks the home page. setUp signs in an account and
 * seeds two houses: 我的家 with two rooms and three devices, and 公司 with one room and one device. It
 * also sets the weather and sets the static Constans fields the page reads. Text on screen is
 * found through labels(), which walks the visible TextViews, and tapTarget() climbs from a label
 * to the view that takes the click. The variant field keeps DifferConstans.APPID_S_VOICE and
 * tearDown puts it back, since two tests overwrite that static.
 */
package com.mivoria.z1.version5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.gateway.GatewayDetailActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The home page of each app variant: the current house, its devices by room, weather, scenes, switching house. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private static final String PHONE = "13800000000";

    private CloudStandIn cloud;
    private CloudHouses.House home;
    private CloudHouses.House office;
    private ActivityController<MainActivity4> controller;
    /**
     * Read when the test instance is constructed, before a test can change it, so tearDown
     * restores the value found at the start.
     */
    private final String variant = DifferConstans.APPID_S_VOICE;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        CloudAccount.of(cloud).setPassword(PHONE, "secret1");
        // signIn returns the session id that the page's requests then carry.
        SharedpreferencesUtil.save("sessionId", CloudAccount.of(cloud).signIn(PHONE));
        SharedpreferencesUtil.save("userphone", PHONE);
        // These statics are set before each test so that no value left by an earlier test carries
        // into this one.
        Constans.deviceNumListPosition = 0;
        Constans.isUseDefFlag = true;
        Constans.roomPosition = 0;
        CloudHouses houses = CloudHouses.of(cloud);
        home = houses.addHouse("我的家", "");
        room(home, "2", "客厅");
        room(home, "3", "卧室");
        device("d1", "客厅灯", home, "2");
        device("d2", "客厅插座", home, "2");
        device("d3", "卧室灯", home, "3");
        office = houses.addHouse("公司", "");
        room(office, "2", "客厅");
        device("d9", "办公灯", office, "2");
        houses.setWeather("深圳", "晴", "26", "60", "优");
    }

    @After
    public void tearDown() {
        // A test can fail before open() has assigned the controller.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DifferConstans.APPID_S_VOICE = variant;
    }

    private static void room(CloudHouses.House h, String code, String name) {
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("addressTypeCode", code);
        room.put("addressTypeName", name);
        h.addresses.add(room);
    }

    private void device(String id, String name, CloudHouses.House h, String room) {
        // Every seeded device is of type "001", model "0", under gateway z1, placed in the given
        // room code.
        CloudStandIn.Device d = CloudHouses.of(cloud).putDevice(id, name, "001", h);
        d.fields.put("addressId", room);
        d.fields.put("deviceModel", "0");
        d.fields.put("ziId", "z1");
    }

    /** The main screen as sign-in opens it (a plain intent), on the page of the variant. */
    private MainActivity4 open() {
        // A plain intent with no extras, so the page works out the house from what setUp saved.
        controller = Robolectric.buildActivity(MainActivity4.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity4.class)).setup();
        // Lays out the views so the RecyclerViews create their item views and the labels can be
        // found.
        TestScreens.layOut(controller.get());
        return controller.get();
    }

    /** The shown text views under v, in layout order. */
    private static List<TextView> labels(View v, List<TextView> out) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            out.add((TextView) v);
        }
        // The loop repeats the visibility check, so its body only runs for visible ViewGroups.
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            labels(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        labels(root, new ArrayList<>()).forEach(t -> out.add(t.getText().toString()));
        return out;
    }

    /** The clickable view that holds the text under root. */
    private static View tapTarget(View root, String text) {
        // Takes the first visible label whose text matches exactly. If none matches, the
        // AssertionError lists every shown text to help diagnose the failure.
        View found = labels(root, new ArrayList<>()).stream().filter(t -> text.contentEquals(t.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no " + text + " in " + shown(root)));
        // Climbs to the nearest clickable ancestor. If no ancestor is clickable, it returns the
        // top view reached.
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * The body is a JSON array. For example, [{"deviceId":"d2"},{"deviceId":"d1"}] gives "d2 d1".
     */
    private static String deviceIds(String body) {
        StringBuilder ids = new StringBuilder();
        JSON.parseArray(body).forEach(d -> ids.append(((com.alibaba.fastjson.JSONObject) d).getString("deviceId")).append(' '));
        return ids.toString().trim();
    }

    @Test
    public void theHomePageShowsTheHouseItsRoomsWeatherAndScenesAndRunsAScene() throws InterruptedException {
        // The scene is created through the cloud's API, and the returned data.modelId is used to
        // link d1 to it.
        String mode = SceneSetup.call("scene/add", Map.of("houseId", home.id, "modelType", "1", "modelName", "回家模式"), "")
                .getJSONObject("data").getString("modelId");
        SceneSetup.link(home.id, mode, "d1");
        MainActivity4 main = open();
        View page = main.findViewById(R.id.swipe_refresh);
        // Waits for both the last device and the scene shortcut, so the device list and the scene
        // list have both arrived.
        assertTrue(TestCloud.waitOnMain(() -> shown(page).contains("卧室灯") && shown(page).contains("回家模式")));
        assertEquals("我的家", ((TextView) main.findViewById(R.id.title_version5).findViewById(R.id.tv_home_name)).getText().toString());
        assertTrue(shown(page).containsAll(List.of("客厅", "卧室", "客厅灯", "客厅插座")));
        assertEquals(home.id, cloud.lastRequest("appliance/list").param("houseId"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the weather comes after 3 s
        assertTrue(TestCloud.waitOnMain(() -> shown(page).contains("深圳")));
        // The humidity "60" is shown with a percent sign.
        assertTrue(shown(page).containsAll(List.of("晴", "26", "60%", "优")));

        // a scene shortcut asks first, then runs the mode's devices
        tapTarget(page, "回家模式").performClick();
        // Tapping the scene first checks the mode's status. The confirm dialog only appears after
        // that.
        assertEquals("1", cloud.awaitRequest("scene/houseScene/checkModelStatus", 5000).param("modelType"));
        assertTrue(TestCloud.waitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("开启回家模式", ((TextView) confirm.findViewById(R.id.dialog_confirm_top)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm_sure).performClick();
        assertTrue(TestScreens.awaitToast("开启成功"));
        // Running the mode switched on its linked device d1.
        assertEquals("1", cloud.device("d1").status.get("openFlag"));
    }

    @Test
    public void aGatewaysCardOpensItsDetails() {
        CloudHouses.of(cloud).putDevice("g1", "安防网关", "022", home).fields.put("addressId", "2");
        MainActivity4 main = open();
        View page = main.findViewById(R.id.swipe_refresh);
        assertTrue(TestCloud.waitOnMain(() -> {
            // Lays out again on each poll, because the gateway card can arrive after an earlier
            // layout pass.
            TestScreens.layOut(main);
            return shown(page).containsAll(List.of("安防网关", "客厅灯"));
        }));
        tapTarget(page, "安防网关").performClick();
        // The details screen is started through the application, so its intent is read from the
        // application's shadow.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GatewayDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("g1", details.getStringExtra("deviceId"));
    }

    @Test
    public void aSceneWithoutDevicesOffersItsSettings() {
        SceneSetup.call("scene/add", Map.of("houseId", home.id, "modelType", "3", "modelName", "睡眠模式"), "");
        MainActivity4 main = open();
        View page = main.findViewById(R.id.swipe_refresh);
        assertTrue(TestCloud.waitOnMain(() -> shown(page).contains("睡眠模式")));
        tapTarget(page, "睡眠模式").performClick();
        assertTrue(TestCloud.waitOnMain(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("您还未设置情景模式，请先设置")));
        // A scene with no devices only shows the prompt dialog and never requests activeModel.
        assertEquals(null, cloud.lastRequest("scene/houseScene/activeModel"));
    }

    @Test
    public void choosingAnotherHouseShowsItsDevicesAndMakesItTheDefault() {
        MainActivity4 main = open();
        View page = main.findViewById(R.id.swipe_refresh);
        assertTrue(TestCloud.waitOnMain(() -> shown(page).contains("客厅灯")));
        TextView houseName = main.findViewById(R.id.title_version5).findViewById(R.id.tv_home_name);
        houseName.performClick();
        // Tapping the house name opens a popup list. Item 1 is 公司, the second house added.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_ranking);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(TestCloud.waitOnMain(() -> shown(page).contains("办公灯")));
        assertEquals("公司", houseName.getText().toString());
        assertEquals(office.id, cloud.lastRequest("appliance/list").param("houseId"));
        // Choosing a house makes it the default both on the cloud and in the saved preferences.
        assertEquals(office.id, cloud.lastRequest("house/setDefaultHouse").param("houseId"));
        assertEquals(office.id, SharedpreferencesUtil.get("houseId", ""));
    }

    /** Long-presses the first device of the grid that shows the names and drags it past the second. */
    private static void dragFirstPastSecond(MainActivity4 main, View page, String... names) {
        RecyclerView[] found = new RecyclerView[1];
        assertTrue(TestCloud.waitOnMain(() -> { // the grid once it shows both devices
            TestScreens.layOut(main);
            for (View v : TestScreens.views(page, R.id.recyclerView)) {
                // The texts are joined so each name can be searched for within one string. A
                // collected device's card also shows its room name.
                String text = String.join("|", shown(v)); // a collected device shows its room too
                found[0] = List.of(names).stream().allMatch(text::contains) ? (RecyclerView) v : found[0];
            }
            return found[0] != null && found[0].getChildCount() >= 2;
        }));
        RecyclerView grid = found[0];
        View first = grid.getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        float dx = grid.getChildAt(1).getLeft() - first.getLeft() + 20;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout starts the drag before any move event arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 4; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
            ShadowLooper.idleMainLooper();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void aLongPressDragReordersTheDevicesOfARoomAndTheCollectedOnes() throws InterruptedException {
        // Marking d1 and d3 as collected puts them on the grid that the first drag uses.
        cloud.device("d1").collect = true;
        cloud.device("d3").collect = true;
        MainActivity4 main = open();
        View page = main.findViewById(R.id.swipe_refresh);
        assertTrue(TestCloud.waitOnMain(() -> shown(page).contains("客厅插座")));
        // the cameras' reply, the page's last, rebuilds the grids: drag once it is in
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("thirdDevice/deviceList") != null));
        // A short pause after the cameras' request lets their reply rebuild the grids before the
        // drag begins.
        Thread.sleep(300);
        dragFirstPastSecond(main, page, "客厅灯", "卧室灯"); // the collected devices' page shows first
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("collectdevice/sort") != null)); // the drop runs on the main thread
        CloudStandIn.Request collected = cloud.lastRequest("collectdevice/sort");
        // After d1 is dragged past d3, the collected order is sent as [2,1], and d3's collectSort
        // becomes "1".
        assertEquals("[2,1]", collected.body);
        assertEquals("1", cloud.device("d3").fields.get("collectSort"));

        tapTarget(page, "客厅").performClick();
        dragFirstPastSecond(main, page, "客厅灯", "客厅插座");
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("index/appliance/updateSort") != null)); // the drop runs on the main thread
        CloudStandIn.Request sort = cloud.lastRequest("index/appliance/updateSort");
        assertEquals(home.id, sort.param("houseId"));
        // Inside the room, dragging d1 past d2 sends the order d2 then d1. The cloud stores them
        // as sort 0 and 1.
        assertEquals("d2 d1", deviceIds(sort.body));
        assertEquals("0", cloud.device("d2").fields.get("sort"));
        assertEquals("1", cloud.device("d1").fields.get("sort"));
    }

    @Test
    public void theHotelVariantShowsATabPerRoomUnderTheWeather() {
        // In this variant the page root is R.id.sl. Rooms appear as tabs, and a room's devices
        // appear once its tab is tapped.
        DifferConstans.APPID_S_VOICE = "110302";
        MainActivity4 main = open();
        View page = main.findViewById(R.id.sl);
        assertTrue(TestCloud.waitOnMain(() -> shown(page).containsAll(List.of("客厅", "卧室"))));
        assertEquals("我的家", ((TextView) main.findViewById(R.id.title_version5).findViewById(R.id.tv_home_name)).getText().toString());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(TestCloud.waitOnMain(() -> "深圳".equals(((TextView) page.findViewById(R.id.tv_cityName)).getText().toString())));
        tapTarget(page, "客厅").performClick();
        TestScreens.layOut(main);
        assertTrue(TestCloud.waitOnMain(() -> shown(page).containsAll(List.of("客厅灯", "客厅插座"))));
    }

    @Test
    public void theStandardVariantListsTheHousesHubsByRoom() {
        // In this variant the page lists hubs by room from appliance/listByAi. d9 is moved under
        // gateway z9, away from z1.
        DifferConstans.APPID_S_VOICE = "110101";
        CloudHouses.of(cloud).putDevice("z1", "网关", "000", home).fields.put("addressId", "2");
        cloud.device("d9").fields.put("ziId", "z9");
        MainActivity4 main = open();
        View page = main.findViewById(R.id.swipe_refresh);
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(main);
            return shown(page).containsAll(List.of("客厅", "网关", "在线", "深圳"));
        }));
        assertEquals(home.id, cloud.lastRequest("appliance/listByAi").param("houseId"));
    }
}
