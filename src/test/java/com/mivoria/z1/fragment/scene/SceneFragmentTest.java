/*
 * Drives the scene list fragment against the cloud object returned by TestCloud. Each test seeds
 * modes, times, devices and links through SceneSetup, then attaches a fresh SceneFragment to a
 * plain AppCompatActivity. It forces a reload and waits for bound rows before tapping anything.
 * Assertions cover both the screen (row names, dialogs, toasts, started intents) and what the
 * cloud recorded (request paths and parameters, device status, stored order). The helpers read the
 * fields that show() sets, so show() must run before reload(), row() or names().
 */
package com.mivoria.z1.fragment.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.scene.Model5DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene page of the home screen: the current home's own modes, started, added and
 * reordered, as MainActivity4 hosts it and refreshes it when its tab is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {
    /**
     * Cloud object the app is pointed at for this test; its recorded requests are what the tests
     * inspect, so tests clear them just before the step under test.
     */
    private CloudStandIn cloud;
    private ActivityController<AppCompatActivity> controller;
    private SceneFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The saved houseId and the one-home list both name "h1", the home that every request
        // checked below must carry.
        SharedpreferencesUtil.save("houseId", "h1");
        // As the home screen keeps the user's homes once they are loaded.
        Constans.setHomeListEntity(JSON.parseObject(
                "{\"flag\":1,\"data\":[{\"id\":\"h1\",\"name\":\"我的家\",\"defFlag\":1}]}", HomeListEntity.class));
        // Constans is static state, so it is set again in every setUp and each test starts from
        // the same values.
        Constans.deviceNumListPosition = 0;
        // setup() takes the host through create, start and resume, so show() can commit the
        // fragment synchronously.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        WifiManager wifi = (WifiManager) controller.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false); // no LAN scan socket in tests
    }

    @After
    public void tearDown() {
        // Runs the host down through pause, stop and destroy, ending the fragment's views with the
        // test.
        controller.pause().stop().destroy();
    }

    /**
     * commitNow attaches the fragment before returning, so its view exists and the RecyclerView
     * can be looked up at once; rows are not loaded yet, which is what reload() is for.
     */
    private void show() {
        fragment = new SceneFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        list = fragment.requireView().findViewById(R.id.recyclerView);
    }

    /**
     * Idles the main looper first so pending adapter and layout work is applied. A row with no
     * laid-out view holder yields a null entry rather than being skipped, and a missing adapter
     * gives an empty list.
     */
    private List<String> names() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            names.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_model_name_home)).getText().toString());
        }
        return names;
    }

    /**
     * Asks the fragment to reload, then waits until the adapter holds exactly rows items and the
     * last one has a bound view holder. After that, row(i) is usable for every i below rows. rows
     * must be at least 1, since position rows - 1 is looked up.
     */
    private void reload(int rows) {
        fragment.reRefrash();
        assertTrue(TestCloud.waitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null));
    }

    /**
     * Throws NullPointerException when the position has no view holder, which is why each test
     * calls reload() before tapping rows.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addsAModeThroughItsNameDialogAndShowsIt() throws Exception {
        SceneSetup.addMode("h1", "回家");
        // Drops the request made by addMode, so the selectModelTime checked at the end of the test
        // is one the fragment made itself.
        cloud.clearRecords();
        show();
        reload(1);

        // The add button opens a name dialog, and the latest dialog shown is that one.
        fragment.requireView().findViewById(R.id.iv_funtion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("观影模式");
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();

        CloudStandIn.Request add = cloud.awaitRequest("scene/add", 5000);
        assertEquals("h1", add.param("houseId"));
        assertEquals("观影模式", add.param("modelName"));
        // A custom mode is added without any modelType parameter.
        assertNull(add.param("modelType"));
        // After the add, the list reloads to two rows in creation order.
        assertTrue(TestCloud.waitOnMain(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(List.of("回家", "观影模式"), names());
        // The latest load asks for the current home's custom modes only, with isCustom "1".
        CloudStandIn.Request load = cloud.lastRequest("selectModelTime");
        assertEquals("h1", load.param("houseId"));
        assertEquals("1", load.param("isCustom"));
    }

    @Test
    public void aBlankNameIsNotSentAndATakenNameShowsTheServersMessage() throws Exception {
        SceneSetup.addMode("h1", "回家");
        show();
        reload(1);
        // Cleared after the first load, so only requests coming from the two dialogs are counted.
        cloud.clearRecords();

        fragment.requireView().findViewById(R.id.iv_funtion).performClick();
        Dialog blank = ShadowDialog.getLatestDialog();
        ((EditText) blank.findViewById(R.id.et_name)).setText("   ");
        // A name made only of spaces must not reach the cloud: the single scene/add counted below
        // belongs to the taken name.
        blank.findViewById(R.id.dialog_confirm_sure).performClick();
        fragment.requireView().findViewById(R.id.iv_funtion).performClick();
        Dialog taken = ShadowDialog.getLatestDialog();
        ((EditText) taken.findViewById(R.id.et_name)).setText("回家");
        taken.findViewById(R.id.dialog_confirm_sure).performClick();

        // The taken name is still sent, the cloud's refusal text appears as a toast, and the list
        // keeps its one row.
        assertTrue(TestCloud.waitOnMain(() -> "模式名称已存在".equals(SceneSetup.lastToast())));
        assertEquals(1, cloud.requests("scene/add").size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void startsAModeAfterConfirmingAndTheDeviceRunsItsAction() throws Exception {
        SceneSetup.device("d1", "h1", "客厅灯", "008", "Z1", "客厅");
        String modelId = SceneSetup.addMode("h1", "回家");
        // Linking the mode to one device gives it an action to run when started.
        SceneSetup.link("h1", modelId, "d1");
        cloud.clearRecords();
        show();
        reload(1);

        // Starting asks for confirmation first; the dialog title is the asserted prefix followed
        // by the mode name.
        row(0).findViewById(R.id.tv_active_model).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("开启回家", ((TextView) confirm.findViewById(R.id.dialog_confirm_top)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm_sure).performClick();

        CloudStandIn.Request start = cloud.awaitRequest("activeModel", 5000);
        assertEquals(modelId, start.param("modelId"));
        assertEquals("h1", start.param("houseId"));
        // Starting a custom mode sends modelType "254", the same value the detail screen receives
        // in the last test.
        assertEquals("254", start.param("modelType"));
        assertTrue(TestCloud.waitOnMain(() -> "开启成功".equals(SceneSetup.lastToast())));
        // The linked device's status on the cloud shows that the action was carried out.
        assertEquals("1", cloud.device("d1").status.get("openFlag"));
    }

    @Test
    public void aModeWithoutDeviceActionsIsRefusedWithTheServersMessage() throws Exception {
        SceneSetup.addMode("h1", "回家");
        show();
        reload(1);

        row(0).findViewById(R.id.tv_active_model).performClick();
        // The confirmation is accepted straight away. The request is still sent, and the cloud
        // answers with the asserted message because no device is linked to the mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();

        assertNotNull(cloud.awaitRequest("activeModel", 5000));
        assertTrue(TestCloud.waitOnMain(() -> "该模式还未设置设备动作".equals(SceneSetup.lastToast())));
    }

    @Test
    public void aDraggedRowKeepsItsPlaceAfterTheNextLoad() throws Exception {
        String a = SceneSetup.addMode("h1", "回家");
        String b = SceneSetup.addMode("h1", "离家");
        String c = SceneSetup.addMode("h1", "睡眠");
        show();
        reload(3);
        // Cleared after loading, so awaitRequest below sees only the sort request sent by the
        // drop.
        cloud.clearRecords();

        // Long press starts the drag; the finger then moves the row below the second one.
        View first = row(0);
        first.performLongClick();
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // step is the distance between the tops of the first two rows. Moving the finger 1.5 steps
        // down from the middle of the first row puts it past the middle of the second, which is
        // far enough for the two rows to swap.
        float step = row(1).getTop() - first.getTop();
        long down = SystemClock.uptimeMillis();
        // All three events share down as their downTime, so they form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y + step * 1.5f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y + step * 1.5f, 0));

        CloudStandIn.Request sort = cloud.awaitRequest("houseScene/sort", 5000);
        // Worked example: after the drop the order is b, a, c. It is sent as each id joined to its
        // 1-based position, "b_1,a_2,c_3".
        assertEquals(b + "_1," + a + "_2," + c + "_3", sort.param("sortInfos"));
        // Both the reload and the direct cloud query check that the new order was stored, not just
        // drawn.
        reload(3);
        assertEquals(List.of("离家", "回家", "睡眠"), names());
        JSONArray modes = SceneSetup.modelTimes("houseId", "h1", "isCustom", "1").getJSONArray("data");
        assertEquals(b, modes.getJSONObject(0).getString("modelId"));
    }

    @Test
    public void aTapOnARowOpensTheModesDetail() throws Exception {
        String modelId = SceneSetup.addMode("h1", "回家");
        // addTime returns the id of the time entry, which the detail screen gets under a different
        // key than the mode id.
        String timeId = SceneSetup.addTime("h1", "254", modelId, "07:30", "1111100");
        show();
        reload(1);
        // The row shows the saved time of its mode.
        assertEquals("07:30", ((TextView) row(0).findViewById(R.id.tv_once_time_home)).getText().toString());

        row(0).performClick();

        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Model5DetailActivity.class.getName(), detail.getComponent().getClassName());
        // "modelId1" carries the mode id, while "modelId" carries the time entry id.
        assertEquals(modelId, detail.getStringExtra("modelId1"));
        assertEquals(timeId, detail.getStringExtra("modelId"));
        assertEquals("254", detail.getStringExtra("model"));
        assertEquals("h1", detail.getStringExtra("houseId"));
        assertEquals("回家", detail.getStringExtra("houseModelName"));
        assertTrue(detail.getBooleanExtra("isAdd", false));
        // isHaveDevice must be present as well as non-empty, since a null from getStringExtra
        // would fail here with NullPointerException.
        assertFalse(detail.getStringExtra("isHaveDevice").isEmpty());
    }
}
