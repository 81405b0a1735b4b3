/*
 * Exercises the floor-range screen. Its picker is a dialog with two NumberPicker columns found by
 * tag, and the confirmed range is shown as text and expanded into a comma-separated floor list.
 * For a new house, next opens ChooseFloorRoomActivity with that list and the house name. Opened
 * from the room screen for an existing house, next sends house/addHouse with the id and toasts the
 * result. About a second later it opens the room screen and finishes itself. A refused save toasts
 * the server's message and keeps the screen open.
 */
package com.mivoria.z1.createfamily.floor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;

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

@RunWith(RobolectricTestRunner.class)
public class ChooseFloorTypeActivityTest {
    private CloudStandIn cloud;
    private ActivityController<ChooseFloorTypeActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private ChooseFloorTypeActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ChooseFloorTypeActivity.class);
        // The controller is kept so tearDown can pause, stop and destroy the activity.
        controller = Robolectric.buildActivity(ChooseFloorTypeActivity.class, intent).setup();
        return controller.get();
    }

    /** The new-house flow, as a screen that names the house opens it. */
    private static Intent newHouse() {
        return new Intent().putExtra("houseName", "新家");
    }

    /** The room screen's "楼层设置" row, for a house that exists. */
    private static Intent fromRoomScreen(String houseId) {
        // houseCategory is passed as the string "2" here, yet it is expected in the request as the
        // number 2.
        return new Intent()
                .putExtra("houseName", "选择楼层")
                .putExtra("houseCategory", "2")
                .putExtra("from", "ChooseFloorRoomActivity")
                .putExtra("floorList", "1,2")
                .putExtra("houseId", houseId);
    }

    /** Picks rows of the floor picker's two columns ("20层" is row 0, "-5层" row 25) and confirms. */
    private static void pick(ChooseFloorTypeActivity activity, int lower, int upper) {
        // The lower column is set before the upper one, because the upper column's rows depend on
        // the lower pick.
        activity.findViewById(R.id.bt_choose_floor).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("options1")).setValue(lower);
        ((NumberPicker) picker.findViewWithTag("options2")).setValue(upper);
        picker.findViewWithTag("submit").performClick();
    }

    private static String shown(ChooseFloorTypeActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_choose_floor)).getText().toString();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void pickedRangeBecomesTheFloorListOfTheNewHouse() {
        ChooseFloorTypeActivity activity = start(newHouse());
        // "-2层" and, above it, "2层": the second column of "-2层" runs from "20层" down to "-1层"
        pick(activity, 21, 18);
        // Worked example: row 21 of the first column is "-2层". The second column then starts at
        // "20层", so its row 18 is "2层", which gives "已选择-2层～2层".
        assertEquals("已选择-2层～2层", shown(activity));

        activity.findViewById(R.id.bt_start_config).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseFloorRoomActivity.class.getName(), next.getComponent().getClassName());
        // Floor 0 is never listed, so -2 to 2 expands to "-2,-1,1,2".
        assertEquals("-2,-1,1,2", next.getStringExtra("floorList"));
        assertEquals("新家", next.getStringExtra("houseName"));
        // The room screen for a new house gets type code "9" and type name "房间设置".
        assertEquals("9", next.getStringExtra("houseTypeCode"));
        assertEquals("房间设置", next.getStringExtra("houseTypeName"));
    }

    @Test
    public void topFloorAloneIsAOneFloorList() {
        ChooseFloorTypeActivity activity = start(newHouse());
        pick(activity, 0, 0);
        // Row 0 in both columns picks 20层 to 20层, which is shown as a single floor and sent as a
        // one-floor list.
        assertEquals("已选择20层", shown(activity));

        activity.findViewById(R.id.bt_start_config).performClick();

        assertEquals("20", shadowOf(activity).getNextStartedActivity().getStringExtra("floorList"));
    }

    @Test
    public void nextWithoutFloorsAsksForThem() throws InterruptedException {
        ChooseFloorTypeActivity activity = start(newHouse());

        activity.findViewById(R.id.bt_start_config).performClick();

        // With nothing picked, next only toasts: it neither opens a screen nor saves.
        assertEquals("请先选择楼层", toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A null after a 200 ms wait shows that no save was sent.
        assertNull(cloud.awaitRequest("house/addHouse", 200));
    }

    @Test
    public void floorsOfAHouseAreSavedThenItsRoomsOpen() throws InterruptedException {
        CloudHouses.House house = CloudHouses.of(cloud).addHouse("我的家", "1,2");
        ChooseFloorTypeActivity activity = start(fromRoomScreen(house.id));
        // The floors passed in, "1,2", are shown as "1层～2层" before any pick.
        assertEquals("已选择1层～2层", shown(activity));
        pick(activity, 19, 17); // "1层" to "3层"

        activity.findViewById(R.id.bt_start_config).performClick();

        JSONObject body = cloud.awaitRequest("house/addHouse", 5000).json();
        assertEquals(house.id, body.getString("id"));
        assertEquals("1,2,3", body.getString("floorList"));
        // houseCategory arrives as a number even though the intent carried it as a string.
        assertEquals(2, body.getIntValue("houseCategory"));
        assertTrue(TestCloud.waitOnMain(() -> "修改楼层成功".equals(toastText())));
        assertEquals("1,2,3", house.floorList);
        // Right after a successful save, the room screen is not yet opened.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One second of simulated time lets the delayed step run: the room screen opens with the
        // new floors and this activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent rooms = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseFloorRoomActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals("1,2,3", rooms.getStringExtra("floorList"));
        assertEquals(house.id, rooms.getStringExtra("houseId"));
        assertEquals("房间设置", rooms.getStringExtra("houseTypeName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedSaveShowsWhyAndStays() throws InterruptedException {
        ChooseFloorTypeActivity activity = start(fromRoomScreen("h-gone"));

        // Next is clicked without a pick; for an existing house the floors passed in are enough
        // for a save to be sent.
        activity.findViewById(R.id.bt_start_config).performClick();

        assertEquals("h-gone", cloud.awaitRequest("house/addHouse", 5000).json().getString("id"));
        assertTrue(TestCloud.waitOnMain(() -> "场所不存在".equals(toastText())));
        // Letting another second pass shows that no delayed room screen follows a refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
