/*
 * Drives the scene-mode detail screen under Robolectric against the cloud that
 * TestCloud.pointAppAtCloud points the app at. setUp seeds a house with two lights behind
 * different gateways, creates a custom mode linked only to the living-room light, and clears the
 * cloud's request log. It then opens the screen with the card's extras and waits until the device
 * list has loaded. Each test taps views found by id, waits on the main looper for asynchronous
 * results, and checks both the request the screen sent and what the cloud reports afterwards
 * through SceneSetup queries.
 */
package com.mivoria.z1.version5.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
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

import java.util.Map;

/**
 * Editing a scene mode with its devices, opened with the extras the scene page's card passes: a
 * custom mode that runs the living-room light, with a bedroom light behind a second gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelNewDetailActivityTest {
    /**
     * Records every request the app makes until clearRecords; tests read it with awaitRequest,
     * lastRequest and device lookups.
     */
    private CloudStandIn cloud;
    private CloudHouses.House home;
    private String modelId;
    private ActivityController<ModelNewDetailActivity> controller;
    private ModelNewDetailActivity screen;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        // Giving each light a different ziId puts the two devices behind two gateways, which is
        // why the combine dialog in the first test lists two gateways.
        CloudHouses.of(cloud).putDevice("d1", "客厅灯", "008", home).fields.put("ziId", "z1");
        CloudHouses.of(cloud).putDevice("d2", "卧室灯", "008", home).fields.put("ziId", "z2");
        cloud.deviceOrNew("z1").fields.put("name", "网关一");
        cloud.deviceOrNew("z2").fields.put("name", "网关二");
        modelId = SceneSetup.addMode(home.id, "观影");
        // Only d1 is linked, so the bedroom light starts unticked and a save after ticking it must
        // carry two controls.
        SceneSetup.link(home.id, modelId, "d1");
        // Drops setup's own requests, so later awaits match only what the screen sends.
        cloud.clearRecords();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelNewDetailActivity.class);
        intent.putExtra("model", "254");
        intent.putExtra("isAdd", true);
        // The mode being edited travels in modelId1, while modelId is passed empty.
        intent.putExtra("modelId1", modelId);
        intent.putExtra("modelId", "");
        intent.putExtra("repeatTime", "");
        intent.putExtra("setTime", "");
        intent.putExtra("isHaveDevice", "1");
        intent.putExtra("houseId", home.id);
        intent.putExtra("houseModelName", "观影");
        controller = Robolectric.buildActivity(ModelNewDetailActivity.class, intent).setup();
        screen = controller.get();
        // Every test starts from a loaded list: the bedroom row only appears once the screen has
        // fetched the devices from the cloud.
        assertTrue(TestCloud.waitOnMain(() -> find(screen.findViewById(R.id.expandablelist), R.id.tv_child_device, "卧室灯") != null));
    }

    @After
    public void tearDown() {
        // Runs the activity through the rest of its lifecycle so nothing it started carries into
        // the next test.
        controller.pause().stop().destroy();
    }

    /** The row (a direct child of the list) that holds a view of that id showing the text. */
    private static View find(View list, int id, String text) {
        // Scans only the list's direct children and returns the first whose view with that id
        // shows the text; a null text matches any row that has the id, and null comes back when no
        // row matches. For example, find(list, R.id.cb_combination, null) returns the first row
        // carrying a combination box.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView t = group.getChildAt(i).findViewById(id);
            if (t != null && (text == null || text.contentEquals(t.getText()))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    private void tickBedroomLight() {
        // Throws if the bedroom row is missing, which setUp's wait rules out.
        find(screen.findViewById(R.id.expandablelist), R.id.tv_child_device, "卧室灯").findViewById(R.id.cb_device_choose).performClick();
    }

    @Test
    public void tickingALightAndCombiningTheGatewaysIsSaved() throws Exception {
        tickBedroomLight();
        // The first row with a combination box; clicking the box opens the gateway dialog read
        // next.
        find(screen.findViewById(R.id.expandablelist), R.id.cb_combination, null).findViewById(R.id.cb_combination).performClick();
        Dialog combine = ShadowDialog.getLatestDialog();
        LinearLayout gateways = combine.findViewById(R.id.ll_combination_gateways);
        // The first gateway comes pre-checked; ticking the second makes both gateways part of the
        // combination.
        assertTrue(((CheckBox) gateways.getChildAt(0)).isChecked());
        gateways.getChildAt(1).performClick();
        combine.findViewById(R.id.dialog_confirm_sure).performClick();
        // The title's function icon is the save button.
        screen.findViewById(R.id.title_model_detail).findViewById(R.id.iv_funtion).performClick();

        CloudStandIn.Request save = cloud.awaitRequest("scene/houseScene/batchUpdateGroupModeControl", 5000);
        assertEquals(modelId, save.param("modelId"));
        // Two controls are expected, the linked d1 plus the newly ticked d2; the request body is
        // the failure message.
        assertEquals(save.body, 2, save.json().getJSONArray("modeControls").size());
        assertTrue(TestCloud.waitOnMain(() -> "保存成功".equals(TestLink.toastText())));
        // Reads the custom modes of the house back from the cloud; the only one is the mode under
        // test.
        JSONObject mode = SceneSetup.modelTimes("houseId", home.id, "isCustom", "1").getJSONArray("data").getJSONObject(0);
        JSONArray execs = mode.getJSONArray("modeExecs");
        // Both gateways end up in a single exec that carries a group id.
        assertEquals(1, execs.size());
        assertTrue(!execs.getJSONObject(0).getString("groupId").isEmpty());
        assertEquals(2, SceneSetup.call("scene/houseScene/modelControls", Map.of("modelId", modelId), null).getJSONArray("data").size());
    }

    @Test
    public void aTickMadeBeforeLookingAtTheHelpIsStillSaved() throws Exception {
        tickBedroomLight();
        screen.findViewById(R.id.ll_help).performClick();
        // Clears the log so the reload on resume is the request awaited below.
        cloud.clearRecords();
        controller.pause().resume(); // back from the help page
        cloud.awaitRequest("scene/houseScene/selectModelTime", 5000);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waiting for the loading dialog to close ensures the reload has finished before saving,
        // so the test shows that the earlier tick survived it.
        assertTrue(TestCloud.waitOnMain(() -> !loading.isShowing()));
        screen.findViewById(R.id.title_model_detail).findViewById(R.id.iv_funtion).performClick();

        CloudStandIn.Request save = cloud.awaitRequest("scene/houseScene/batchUpdateGroupModeControl", 5000);
        assertEquals(save.body, 2, save.json().getJSONArray("modeControls").size());
        assertEquals(2, SceneSetup.call("scene/houseScene/modelControls", Map.of("modelId", modelId), null).getJSONArray("data").size());
    }

    @Test
    public void renamingAndSwitchingOffAreKept() throws Exception {
        screen.findViewById(R.id.iv_modify_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("  ");
        rename.findViewById(R.id.dialog_confirm_sure).performClick();
        assertNull(cloud.lastRequest("scene/houseScene/updateModelBasic"));

        screen.findViewById(R.id.iv_modify_name).performClick();
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("影院");
        rename.findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals("影院", cloud.awaitRequest("scene/houseScene/updateModelBasic", 5000).param("modelName"));
        TextView name = screen.findViewById(R.id.tv_model_name);
        assertTrue(TestCloud.waitOnMain(() -> "影院".contentEquals(name.getText())));

        // Without this the await below would return the rename's updateModelBasic instead of the
        // switch's.
        cloud.clearRecords();
        screen.findViewById(R.id.cb_model_open).performClick();
        // Switching the mode off sends flag "0" through the same endpoint as the rename.
        assertEquals("0", cloud.awaitRequest("scene/houseScene/updateModelBasic", 5000).param("flag"));
        // With the mode off, the declaration text replaces the device list.
        assertTrue(TestCloud.waitOnMain(() -> screen.findViewById(R.id.rl_text_declare).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.expandablelist).getVisibility());
        JSONObject mode = SceneSetup.modelTimes("houseId", home.id, "isCustom", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("影院", mode.getString("modelName"));
        assertEquals(0, mode.getIntValue("flag"));
    }

    @Test
    public void aSaveOfAModeDeletedMeanwhileIsRefusedAndLeavingAsksAgain() throws Exception {
        tickBedroomLight();
        // Deletes the mode on the cloud behind the screen's back, while the bedroom tick is still
        // unsaved.
        SceneSetup.call("scene/houseScene/delete", Map.of("modeId", modelId, "houseId", home.id), "{}");
        screen.findViewById(R.id.title_model_detail).findViewById(R.id.iv_funtion).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "模式不存在".equals(TestLink.toastText())));

        // The refused save leaves the edit pending, so leaving asks whether to save.
        screen.onBackPressed();
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_title);
        assertEquals("您的修改尚未保存，是否保存？", ask.getText().toString());
    }

    @Test
    public void theActionOrderIsChangedOnItsOwnScreen() throws Exception {
        // Seeds the cloud with two controls, d1 then d2, before the sort screen is opened.
        SceneSetup.call("scene/houseScene/batchUpdateGroupModeControl", Map.of("houseId", home.id, "modelId", modelId),
                "{\"modeControls\":[{\"deviceId\":\"d1\"},{\"deviceId\":\"d2\"}]}");
        screen.findViewById(R.id.rl_sort).performClick();
        // The sort screen is built from the Intent the detail screen started, so it gets the same
        // extras.
        Intent open = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        ModelSortActivity sort = Robolectric.buildActivity(ModelSortActivity.class, open).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = sort.findViewById(R.id.rv_model_sort);
        // Position 1 is d2; moving it up and saving should put it first.
        assertTrue(TestCloud.waitOnMain(() -> rows.findViewHolderForAdapterPosition(1) != null));
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_sort_up).performClick();
        sort.findViewById(R.id.title_model_sort).findViewById(R.id.iv_funtion).performClick();

        cloud.awaitRequest("scene/houseScene/sortModelControl", 5000);
        // The sort screen closes once the cloud has accepted the new order.
        assertTrue(TestCloud.waitOnMain(sort::isFinishing));
        JSONArray order = SceneSetup.call("scene/houseScene/modelControls", Map.of("modelId", modelId), null).getJSONArray("data");
        assertEquals("d2", order.getJSONObject(0).getString("deviceId"));
    }
}
