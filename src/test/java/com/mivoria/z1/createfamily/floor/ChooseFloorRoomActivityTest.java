/*
 * Exercises the room-picking screen. It shows one tab and one fragment page per floor code;
 * tapping a room toggles it, and iv_funtion ends editing so only picked rooms remain and saving is
 * offered. Saving posts house/addHouse: for a new house with name, floor list and category, for an
 * existing house with its id. Success finishes the activity, while a refusal leaves it open with
 * the server's message as a toast. setUp seeds Constans with a one-home list. The helpers walk
 * view trees to read tabs, room cells and their selected state, and settle idles the main looper
 * 100 ms before each read or tap.
 */
package com.mivoria.z1.createfamily.floor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChooseFloorRoomActivityTest {
    private CloudStandIn cloud;
    private CloudHouses houses;
    /**
     * Every activity opened through start is kept here, including the floor-type screen of the
     * last test, so tearDown can close them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        houses = CloudHouses.of(cloud);
        // the home screen has loaded the user's homes; the current one has no floor remembered
        HomeListEntity.DataBean current = new HomeListEntity.DataBean();
        current.setId("h-current");
        HomeListEntity homes = new HomeListEntity();
        homes.setData(new ArrayList<>(List.of(current)));
        Constans.setHomeListEntity(homes);
        // Position 0 points at the single seeded home "h-current".
        Constans.deviceNumListPosition = 0;
        SharedpreferencesUtil.save("h-current", "");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        // setClass replaces any component already on the intent, so an intent captured from
        // another screen can be replayed through start.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** As the floor screen opens it for a new house. */
    private static Intent newHouse(String floorList) {
        // These are the extras ChooseFloorTypeActivity is expected to send for a new house, per
        // its test: type code "9" and no houseId.
        return new Intent().putExtra("houseTypeCode", "9").putExtra("houseTypeName", "房间设置")
                .putExtra("houseName", "新家").putExtra("floorList", floorList);
    }

    /** As a house's detail screen opens it. */
    private static Intent house(CloudHouses.House house) {
        // An existing house brings type code "2", its id, a category and its current floorList.
        return new Intent().putExtra("houseTypeCode", "2").putExtra("houseTypeName", "房间设置")
                .putExtra("houseName", house.name).putExtra("houseId", house.id)
                .putExtra("houseCategory", 2).putExtra("floorList", house.floorList);
    }

    private static void settle() {
        // 100 ms of simulated time lets posted work and short delays run before views are read or
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The page of one floor. */
    private static Fragment page(ChooseFloorRoomActivity activity, String floorCode) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by the "floorCode" argument each fragment carries.
            // requireArguments throws for a fragment that has no arguments.
            if (floorCode.equals(f.requireArguments().getString("floorCode"))) {
                return f;
            }
        }
        throw new AssertionError("no page for floor " + floorCode);
    }

    /** The room cells a page shows, and whether each is picked. */
    private static Map<String, Boolean> rooms(Fragment page) {
        settle();
        Map<String, Boolean> out = new LinkedHashMap<>();
        collect(page.requireView(), out);
        return out;
    }

    private static void collect(View view, Map<String, Boolean> out) {
        // Only tv_room_name cells count. They are keyed by room name in view order, so a repeated
        // name keeps its first position but takes the later cell's selected state.
        if (view instanceof TextView && view.getId() == R.id.tv_room_name) {
            out.put(((TextView) view).getText().toString(), view.isSelected());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Unlike collect, this takes every TextView, even empty or hidden ones. It is used to read
        // the tab labels.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void tap(Fragment page, String room) {
        settle();
        List<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the room name, ignoring case, and
        // the first match is clicked.
        page.requireView().findViewsWithText((ArrayList<View>) found, room, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no room " + room, found.isEmpty());
        found.get(0).performClick();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null for no toast, for a toast without a view, and for a view lacking
        // android.R.id.message.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Builds one expected houseAddresses entry, which the sent entry's inner map must equal key
     * for key.
     */
    private static Map<String, Object> room(String floor, String code, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("floorCode", floor);
        m.put("addressTypeCode", code);
        m.put("addressTypeName", name);
        return m;
    }

    @Test
    public void roomsPickedPerFloorAreSavedAsANewHouse() throws InterruptedException {
        ChooseFloorRoomActivity activity = start(ChooseFloorRoomActivity.class, newHouse("2,1"));
        // For a new house, the floor-setting row and the save button both start hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_new_build_home).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_start_config).getVisibility());
        // floorList "2,1" still gives the tabs in the order "1层", "2层".
        assertEquals(List.of("1层", "2层"), texts(activity.findViewById(R.id.tab_layout)));

        tap(page(activity, "1"), "客厅");
        tap(page(activity, "1"), "主卧");
        tap(page(activity, "2"), "书房");
        tap(page(activity, "2"), "厨房");
        // A second tap on 厨房 unpicks it, leaving 书房 as floor 2's only room.
        tap(page(activity, "2"), "厨房"); // picked again: dropped
        assertTrue(rooms(page(activity, "1")).get("客厅"));
        assertFalse(rooms(page(activity, "2")).get("厨房"));

        // "完成" ends the editing: the pages show the picked rooms alone, and saving is offered
        activity.findViewById(R.id.iv_funtion).performClick();
        // After editing ends, the title button reads "编辑". Page 1 keeps its 2 picked cells and
        // page 2 its 1.
        assertEquals("编辑", ((TextView) activity.findViewById(R.id.tv_set)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_start_config).getVisibility());
        assertEquals(2, rooms(page(activity, "1")).size());
        assertEquals(1, rooms(page(activity, "2")).size());

        activity.findViewById(R.id.bt_start_config).performClick();

        // Waits up to 5000 ms for the save and parses its body as JSON.
        JSONObject body = cloud.awaitRequest("house/addHouse", 5000).json();
        assertEquals("新家", body.getString("name"));
        assertEquals("2,1", body.getString("floorList"));
        // houseCategory goes out as 2 even though the new-house intent set none.
        assertEquals(2, body.getIntValue("houseCategory"));
        JSONArray sent = body.getJSONArray("houseAddresses");
        // Floor 1's rooms come first, each with its type code: 客厅 "1", 主卧 "2", then floor 2's 书房
        // "5". The unpicked 厨房 is absent.
        assertEquals(3, sent.size());
        assertEquals(room("1", "1", "客厅"), sent.getJSONObject(0).getInnerMap());
        assertEquals(room("1", "2", "主卧"), sent.getJSONObject(1).getInnerMap());
        assertEquals(room("2", "5", "书房"), sent.getJSONObject(2).getInnerMap());
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        // After the save, the cloud holds one house named 新家 with the three addresses.
        assertEquals(1, houses.houses().size());
        assertEquals("新家", houses.houses().get(0).name);
        assertEquals(3, houses.houses().get(0).addresses.size());
    }

    @Test
    public void roomsOfAHouseAreShownPickedAndSavedWithItsId() throws InterruptedException {
        CloudHouses.House home = houses.addHouse("我的家", "1,2");
        home.addresses.add(room("1", "1", "客厅"));
        ChooseFloorRoomActivity activity = start(ChooseFloorRoomActivity.class, house(home));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_new_build_home).getVisibility());
        // The seeded 客厅 must come up already selected. Boolean.TRUE.equals also copes with the
        // cell not being there yet, which returns null.
        assertTrue(TestCloud.waitOnMain(() -> Boolean.TRUE.equals(rooms(page(activity, "1")).get("客厅"))));

        tap(page(activity, "2"), "厨房");
        activity.findViewById(R.id.iv_funtion).performClick();
        activity.findViewById(R.id.bt_start_config).performClick();

        JSONObject body = cloud.awaitRequest("house/addHouse", 5000).json();
        assertEquals(home.id, body.getString("id"));
        // For an existing house the id is sent and the name is left out.
        assertFalse(body.containsKey("name"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        // The house's addresses become the old room plus 厨房, which goes as code "6".
        assertEquals(List.of(room("1", "1", "客厅"), room("2", "6", "厨房")), home.addresses);
    }

    @Test
    public void refusedSaveKeepsTheScreen() throws InterruptedException {
        // a house that has been deleted meanwhile
        ChooseFloorRoomActivity activity = start(ChooseFloorRoomActivity.class, new Intent()
                .putExtra("houseTypeCode", "2").putExtra("houseTypeName", "房间设置")
                .putExtra("houseId", "h-gone").putExtra("floorList", "1"));
        // "h-gone" is a house id the cloud does not hold, so the save below is refused.
        tap(page(activity, "1"), "客厅");
        activity.findViewById(R.id.iv_funtion).performClick();

        activity.findViewById(R.id.bt_start_config).performClick();

        assertNotNull(cloud.awaitRequest("house/addHouse", 5000));
        // Waits both for the "场所不存在" toast and for the latest dialog to be closed.
        assertTrue(TestCloud.waitOnMain(() -> "场所不存在".equals(toastText())
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void floorsChangedFromTheRoomScreenCloseIt() throws InterruptedException {
        CloudHouses.House home = houses.addHouse("我的家", "1,2");
        ChooseFloorRoomActivity activity = start(ChooseFloorRoomActivity.class, house(home));

        // The floor-setting row starts ChooseFloorTypeActivity for a result. It passes the house's
        // floors, its id and "ChooseFloorRoomActivity" as from.
        activity.findViewById(R.id.rl_new_build_home).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1013, asked.requestCode);
        assertEquals(ChooseFloorTypeActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("1,2", asked.intent.getStringExtra("floorList"));
        assertEquals(home.id, asked.intent.getStringExtra("houseId"));
        assertEquals("ChooseFloorRoomActivity", asked.intent.getStringExtra("from"));

        // Robolectric does not launch the started activity itself, so the captured intent is
        // replayed through start.
        ChooseFloorTypeActivity floors = start(ChooseFloorTypeActivity.class, asked.intent);
        floors.findViewById(R.id.bt_choose_floor).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("options1")).setValue(19); // 1层
        ((NumberPicker) picker.findViewWithTag("options2")).setValue(17); // 3层
        // Submit confirms the range 1层 to 3层, and the next button saves it.
        picker.findViewWithTag("submit").performClick();
        floors.findViewById(R.id.bt_start_config).performClick();

        // Saving floors from the floor screen finishes this room screen, and the house's floorList
        // becomes "1,2,3".
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        assertEquals("1,2,3", home.floorList);
    }
}
