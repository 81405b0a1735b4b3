package com.mivoria.z1.version5.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.auto.AutoFragment;
import com.mivoria.z1.version5.fragment.Scene5Fragment;
import com.mivoria.z1.version5.model.ActiveModelActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen's scene tab (MainSceneFragment) and its scene page (Scene5Fragment), reached
 * from sign-in: a house's mode that runs two lights behind two gateways combined in one group.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSceneFragmentTest {
    private CloudStandIn cloud;
    /**
     * The home that holds both lights, the group mode and the automation.
     */
    private CloudHouses.House home;
    private String modelId;
    /**
     * Id of the second house, which the house switch in the first test moves to.
     */
    private String office;
    private MainActivity4 main;
    /**
     * Found in setUp after the scene tab is chosen, and used to reach the list and to call
     * reRefrash.
     */
    private Scene5Fragment scenes;

    /** Takes the socket's device reports as the app's handler posts them. */
    public static class Reports {
        /**
         * Messages in the order they arrive.
         */
        public final List<String> seen = new ArrayList<>();

        /**
         * This EventBus version picks the handler by the name onEventMainThread and calls it on
         * the main thread.
         */
        public void onEventMainThread(AppControlEvent e) {
            seen.add(e.getMsg());
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.pointAppAtCloud();
        // Drops any socket link left over, so the link made later in setUp is the only one.
        TestLink.drop(cloud);
        CloudAccount.of(cloud).setPassword("13800000000", "secret1");
        String session = CloudAccount.of(cloud).signIn("13800000000");
        SharedpreferencesUtil.save("isAgreePrivacy", true);
        SharedpreferencesUtil.save("houseId", ""); // as sign-in leaves it: no house yet
        Constans.deviceNumListPosition = 0;
        Constans.isUseDefFlag = true;
        Constans.roomPosition = 0;
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        CloudHouses.of(cloud).putDevice("d1", "客厅灯", "008", home).fields.put("ziId", "z1");
        // The lights sit behind different gateways, so the group exec spans z1 and z2.
        CloudHouses.of(cloud).putDevice("d2", "卧室灯", "008", home).fields.put("ziId", "z2");
        cloud.deviceOrNew("z1").fields.put("name", "网关一");
        cloud.deviceOrNew("z2").fields.put("name", "网关二");
        modelId = SceneSetup.addMode(home.id, "观影");
        office = CloudHouses.of(cloud).addHouse("公司", "").id;
        SceneSetup.addMode(office, "会议");
        // Gives the mode both lights and one group exec over z1 and z2 named 客厅组合, which groupCell
        // reaches.
        SceneSetup.call("scene/houseScene/batchUpdateGroupModeControl", Map.of("houseId", home.id, "modelId", modelId),
                "{\"modeControls\":[{\"deviceId\":\"d1\"},{\"deviceId\":\"d2\"}],"
                        + "\"modeAiDevices\":[{\"execType\":\"group\",\"ziIds\":[\"z1\",\"z2\"],\"groupName\":\"客厅组合\"}]}");
        // An automation for the home, which the automation test expects to see listed at start.
        SceneSetup.call("automation/save", Map.of(), "{\"houseId\":\"" + home.id + "\",\"name\":\"回家开灯\","
                + "\"triggerConditions\":[{\"type\":\"timer\",\"time\":\"18:00\"}],"
                + "\"actions\":[{\"action\":{\"deviceId\":\"d1\",\"opers\":[{\"name\":\"switch\",\"value\":\"poweron\"}]}}]}");
        TestLink.link(cloud, session);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);

        LoginActivity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Sign-in starts the main screen, and start loads that screen's class from the intent's
        // component name.
        main = start(shadowOf(login).getNextStartedActivity());
        main.findViewById(R.id.rb_scene_page).performClick();
        // If several Scene5Fragment instances are present, the last one found is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Scene5Fragment) {
                scenes = (Scene5Fragment) f;
            }
        }
        // Every test reads card(0), so setUp waits until the first mode's card is bound.
        assertTrue(TestCloud.waitOnMain(() -> card(0) != null));
    }

    @After
    public void tearDown() {
        TestScreens.closeStarted();
        TestLink.drop(cloud);
        Constans.deviceNumListPosition = 0; // a house chosen here is no other test's
        Constans.isUseDefFlag = true;
    }

    @SuppressWarnings("unchecked")
    private <T extends android.app.Activity> T start(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked because the class is looked up by name at run time.
        return TestScreens.start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private View card(int position) {
        RecyclerView list = scenes.requireView().findViewById(R.id.recyclerView);
        // This returns null until the row is bound, which lets the waits use card(i) != null as a
        // readiness check.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    /** The first exec cell of the mode's card (the group). */
    private View groupCell() {
        // Each card holds its own nested list of exec cells, and cell 0 is the group.
        RecyclerView grid = card(0).findViewById(R.id.recyclerView);
        return grid.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The latest screen the main screen started of that class (it starts others as it opens). */
    private Intent next(Class<?> screen) {
        Intent i;
        // Started intents are consumed in order, and any of another class are thrown away, so
        // later calls cannot see them.
        while ((i = shadowOf(main).getNextStartedActivity()) != null) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(screen + " was not started");
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
    }

    private static void choose(int item) {
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_ranking);
        // Clicks the given row of the latest popup's list, passing the position as both the
        // position and the id.
        menu.performItemClick(null, item, item);
    }

    @Test
    public void theSceneTabShowsTheModesAndItsPagesAndMenu() throws Exception {
        // The scene list was loaded for the home that sign-in picked.
        assertEquals(home.id, cloud.lastRequest("scene/houseScene/findTimeAndExecList").param("houseId"));
        assertEquals("观影", ((TextView) card(0).findViewById(R.id.tv_model_name_home)).getText().toString());
        assertEquals("客厅组合", ((TextView) groupCell().findViewById(R.id.tv_exec_name)).getText().toString());

        main.findViewById(R.id.tv_device_auto).performClick();
        assertEquals(home.id, cloud.awaitRequest("automation/list", 5000).param("houseId"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_auto).getVisibility());
        // On the automation page the automation button shows and the scene button is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_scene).getVisibility());

        main.findViewById(R.id.title_device_log4).findViewById(R.id.iv_funtion).performClick();
        choose(0);
        // The first title-menu item starts ActiveModelActivity with the home's modes, and the home
        // has one.
        Intent activate = next(ActiveModelActivity.class);
        assertEquals(1, activate.getParcelableArrayListExtra("sceneList").size());

        // the house name opens the user's houses; another one shows its own modes
        main.findViewById(R.id.tv_device_scene).performClick();
        TextView house = main.findViewById(R.id.title_device_log4).findViewById(R.id.tv_home_name);
        assertEquals("我的家", house.getText().toString());
        main.findViewById(R.id.title_device_log4).findViewById(R.id.ll_home_name).performClick();
        // Item 1 of the house list is 公司, the second house added.
        choose(1);
        assertEquals("公司", house.getText().toString());
        assertTrue(TestCloud.waitOnMain(() -> { // laid out again as the modes come in
            TestScreens.layOut(main);
            return card(0) != null && "会议".contentEquals(((TextView) card(0).findViewById(R.id.tv_model_name_home)).getText());
        }));
        // Switching houses is also expected to make the office the account's default house.
        assertEquals(office, cloud.lastRequest("house/setDefaultHouse").param("houseId"));
    }

    @Test
    public void theStartListsTheHousesAutomationsWithoutAskingForAHouse() {
        // The automation page is reached without any tap, because it exists once the main screen
        // opens.
        View autos = SignedInMain.page(main, AutoFragment.class).requireView();
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(autos);
            return TestScreens.texts(autos, R.id.tv_auto_name).equals(List.of("回家开灯"));
        }));
        assertFalse(TestScreens.toasts().contains("请先选择家庭"));
    }

    @Test
    public void runningTheGroupSwitchesItsLightsAndTheSocketReportsThem() throws Exception {
        // Sets both lights' controls with cmdType 0, and d2 is later expected to report openFlag
        // 0.
        SceneSetup.call("scene/houseScene/batchUpdateGroupModeControl", Map.of("houseId", home.id, "modelId", modelId),
                "{\"modeControls\":[{\"deviceId\":\"d1\",\"cmdType\":\"0\"},{\"deviceId\":\"d2\",\"cmdType\":\"0\"}]}");
        Reports reports = new Reports();
        EventBus.getDefault().register(reports);
        groupCell().performClick();
        confirm();

        CloudStandIn.Request run = cloud.awaitRequest("scene/houseScene/activeModel", 5000);
        // The group run goes to the first gateway, z1, and carries a group id.
        assertEquals("z1", run.param("gatewayId"));
        assertNotNull(run.param("groupId"));
        assertTrue(TestCloud.waitOnMain(() -> "执行成功".equals(TestLink.toastText())));
        assertEquals("0", cloud.device("d2").status.get("openFlag"));
        // One socket report is expected for each light, and the first is for d1.
        assertTrue(TestCloud.waitOnMain(() -> reports.seen.size() == 2));
        assertTrue(reports.seen.get(0).contains("\"deviceId\":\"d1\""));
        EventBus.getDefault().unregister(reports);
    }

    @Test
    public void anOfflineLightIsCountedAsFailedAndAModeWithoutActionsIsRefused() throws Exception {
        // With d2 offline, running the mode must count one light as succeeded and one as failed.
        cloud.device("d2").status.put("online", "0");
        card(0).findViewById(R.id.tv_active_model).performClick();
        confirm();
        assertTrue(TestCloud.waitOnMain(() -> "1台设备执行成功，1台设备执行失败".equals(TestLink.toastText())));

        // A mode with no devices, shown as card 1 once reRefrash reloads the list.
        SceneSetup.addMode(home.id, "空模式");
        scenes.reRefrash();
        assertTrue(TestCloud.waitOnMain(() -> card(1) != null));
        card(1).findViewById(R.id.tv_active_model).performClick();
        confirm();
        assertTrue(TestCloud.waitOnMain(() -> "该模式还未设置设备动作".equals(TestLink.toastText())));
    }

    @Test
    public void theGroupMenuRenamesTheGroupAndShowsItsGateways() throws Exception {
        groupCell().findViewById(R.id.tv_exec_more).performClick();
        // Item 0 of a group cell's more-menu renames the group, and item 1 opens the gateway
        // dialog.
        choose(0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("影音组合");
        rename.findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals("影音组合", cloud.awaitRequest("scene/houseScene/updateGroupName", 5000).param("groupName"));
        assertTrue(TestCloud.waitOnMain(() -> card(0) != null && "影音组合".equals(
                ((TextView) groupCell().findViewById(R.id.tv_exec_name)).getText().toString())));

        groupCell().findViewById(R.id.tv_exec_more).performClick();
        choose(1);
        // Waits for a new dialog, other than the rename one, that holds the gateway container.
        assertTrue(TestCloud.waitOnMain(() -> ShadowDialog.getLatestDialog() != rename
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_combination_gateways) != null));
        LinearLayout gateways = ShadowDialog.getLatestDialog().findViewById(R.id.ll_combination_gateways);
        // One checkbox per gateway in the group, and the first carries z1's name set in setUp.
        assertEquals(2, gateways.getChildCount());
        assertEquals("网关一", ((CheckBox) gateways.getChildAt(0)).getText().toString());
    }

    @Test
    public void aModesGatewayCellShowsTheGatewaysName() {
        // The new mode runs only d1, so its exec cell is expected to show d1's gateway name.
        SceneSetup.link(home.id, SceneSetup.addMode(home.id, "起床"), "d1");
        scenes.reRefrash();
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(main);
            return card(1) != null && !TestScreens.texts(card(1), R.id.tv_exec_name).isEmpty();
        }));
        assertEquals("网关一", TestScreens.texts(card(1), R.id.tv_exec_name).get(0));
    }

    @Test
    public void tappingTheCardOpensTheModesDetail() {
        card(0).findViewById(R.id.ll_bg).performClick();
        Intent detail = next(ModelNewDetailActivity.class);
        // The detail screen gets the mode id under the key modelId1.
        assertEquals(modelId, detail.getStringExtra("modelId1"));
        assertEquals(home.id, detail.getStringExtra("houseId"));
        assertEquals("观影", detail.getStringExtra("houseModelName"));
    }

    @Test
    public void draggingAModeAboveAnotherKeepsTheNewOrder() throws Exception {
        String second = SceneSetup.addMode(home.id, "睡前");
        scenes.reRefrash();
        assertTrue(TestCloud.waitOnMain(() -> card(1) != null));
        RecyclerView list = scenes.requireView().findViewById(R.id.recyclerView);
        View moving = card(1);
        float x = moving.getLeft() + 10;
        float from = moving.getTop() + 10;
        long t = android.os.SystemClock.uptimeMillis();
        // Presses on card 1, then a long click starts the drag.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        moving.findViewById(R.id.ll_bg).performLongClick();
        // Moves up in 20-pixel steps until the card is past the list's top, measuring and laying
        // out after each step so the list moves its rows.
        for (float y = from; y > -moving.getHeight(); y -= 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, 0, 0));

        // The sort request lists id_position pairs, with the moved mode now first.
        assertEquals(second + "_1," + modelId + "_2", cloud.awaitRequest("scene/houseScene/sort", 5000).param("sortInfos"));
        assertEquals(second, SceneSetup.modelTimes("houseId", home.id, "isCustom", "1").getJSONArray("data").getJSONObject(0).getString("modelId"));
    }
}
