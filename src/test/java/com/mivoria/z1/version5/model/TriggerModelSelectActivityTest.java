package com.mivoria.z1.version5.model;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.tapTitleFunction;
import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.TestScreens.views;
import static com.mivoria.z1.version5.model.ModelBindTypeActivityTest.addMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.ybl.panel.YblModelDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TriggerModelSelectActivityTest {
    private CloudStandIn cloud;
    /**
     * Kept after open so a test can drive the lifecycle later, as the new-scene test does with
     * pause and resume.
     */
    private ActivityController<TriggerModelSelectActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Matches the id home() gives its only house, and it is the houseId expected on scene/add.
        SharedpreferencesUtil.save("houseId", "h1");
        home(1);
        // P1 is registered with type 048, which the saved setScene request is expected to carry as
        // deviceType.
        TestScreens.device(cloud, "P1", "048", "情景面板", "1", "h1");
    }

    /** The current home, of the category given (3 and 5 are offices). */
    private static void home(int category) {
        HomeListEntity.DataBean house = new HomeListEntity.DataBean();
        house.setId("h1");
        house.setName("我的家");
        house.setHouseCategory(category);
        HomeListEntity homes = new HomeListEntity();
        homes.setData(List.of(house));
        Constans.setHomeListEntity(homes);
        // Reset to 0 so the position indexes the one entry of the list just set.
        Constans.deviceNumListPosition = 0;
    }

    /** As a trigger panel's key opens it to choose the scene the key runs. */
    private TriggerModelSelectActivity open(String modelId, String keyName) {
        // The id, deviceId, pushKey and ziId given here come back as the parameters of the saved
        // setScene request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TriggerModelSelectActivity.class);
        intent.putExtra("id", "P1");
        intent.putExtra("configKey", "2");
        intent.putExtra("keyName", keyName);
        intent.putExtra("modelId", modelId);
        intent.putExtra("deviceId", "P1");
        intent.putExtra("deviceModel", "0");
        intent.putExtra("pushKey", "2");
        intent.putExtra("ziId", "z1");
        controller = Robolectric.buildActivity(TriggerModelSelectActivity.class, intent).setup();
        // open returns once the list request is recorded, not once the rows are bound, so the
        // tests still wait on the rows.
        TestCloud.waitOnMain(() -> cloud.lastRequest("scene/houseScene/selectModelTime") != null);
        return controller.get();
    }

    /**
     * Lays the screen out first because list rows exist only after layout, then returns the texts
     * of the given view id in list order.
     */
    private static List<String> modes(TriggerModelSelectActivity screen, int id) {
        layOut(screen);
        return texts(screen.findViewById(R.id.my_share_list), id);
    }

    @Test
    public void aChosenSceneIsSavedAsWhatTheKeyRuns() {
        String movie = addMode("观影");
        String party = addMode("聚会");
        TriggerModelSelectActivity screen = open(movie, "观影");
        assertTrue(TestCloud.waitOnMain(() -> modes(screen, R.id.tv_model_name).size() == 2));
        // The list is fetched with isCustom 1, so it asks for the house's custom scenes.
        assertEquals("1", cloud.lastRequest("scene/houseScene/selectModelTime").param("isCustom"));
        assertEquals(Arrays.asList("观影", "聚会"), modes(screen, R.id.tv_model_name));
        // the scene the key runs now is ticked
        assertEquals(1, views(screen.findViewById(R.id.my_share_list), R.id.iv_model_check).size());

        // Row 1 is 聚会 in the order asserted above, so the save must send party's id.
        views(screen.findViewById(R.id.my_share_list), R.id.rl_model).get(1).performClick();
        tapTitleFunction(screen);
        assertTrue(TestScreens.awaitToast("保存成功"));
        CloudStandIn.Request saved = cloud.lastRequest("subset/scene/setScene");
        assertEquals("P1", saved.param("deviceId"));
        assertEquals("048", saved.param("deviceType"));
        assertEquals("2", saved.param("pushKey"));
        assertEquals("z1", saved.param("ziId"));
        assertEquals(party, saved.param("modelId"));
        Map<?, ?> key = (Map<?, ?>) ((Map<?, ?>) cloud.device("P1").fields.get("keyScenes")).get("2");
        assertEquals(party, key.get("modelId"));
        // Moving the clock on 2 seconds lets the screen's delayed close run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPresetSceneTheHouseHasIsSavedAsWhatTheKeyRuns() {
        // the house has its away preset on
        String away = SceneSetup.call("scene/add",
                Map.of("houseId", "h1", "modelName", "离家模式", "modelType", "2"), "")
                .getJSONObject("data").getString("modelId");
        TriggerModelSelectActivity screen = open("", "");
        assertTrue(TestCloud.waitOnMain(() -> modes(screen, R.id.tv_model_name).size() == 1));

        // The away preset has its own fixed row outside the list, and choosing it must send the
        // preset's id.
        screen.findViewById(R.id.rl_out_home_model).performClick();
        tapTitleFunction(screen);
        assertTrue(TestScreens.awaitToast("保存成功"));
        assertEquals(away, cloud.lastRequest("subset/scene/setScene").param("modelId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aHousePositionLeftFromALongerHouseListStillOpensTheScenes() {
        String movie = addMode("观影");
        // Position 1 is past the end of the one-house list, and the screen is expected to reset it
        // to 0 and still show the preset block.
        Constans.deviceNumListPosition = 1; // the second house was left meanwhile
        TriggerModelSelectActivity screen = open(movie, "观影");
        assertTrue(TestCloud.waitOnMain(() -> modes(screen, R.id.tv_model_name).size() == 1));
        assertEquals(0, Constans.deviceNumListPosition);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_office).getVisibility());
    }

    @Test
    public void nothingIsSavedBeforeASceneIsChosen() {
        TriggerModelSelectActivity screen = open("", "");
        // Saving with no scene chosen must only show the 请选择情景模式 toast and send nothing.
        tapTitleFunction(screen);
        assertTrue(TestScreens.awaitToast("请选择情景模式"));
        assertNull(cloud.lastRequest("subset/scene/setScene"));
    }

    @Test
    public void aNewCustomSceneIsMadeAndOpenedForItsDetailsButABlankNameIsDropped() {
        TriggerModelSelectActivity screen = open("", "");
        screen.findViewById(R.id.rl_user_defined).performClick();
        // The latest dialog is the name dialog that rl_user_defined opened.
        Dialog blank = ShadowDialog.getLatestDialog();
        ((EditText) blank.findViewById(R.id.et_name)).setText("  ");
        blank.findViewById(R.id.dialog_confirm_sure).performClick();
        assertNull(cloud.lastRequest("scene/add"));

        screen.findViewById(R.id.rl_user_defined).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.et_name)).setText("影院");
        named.findViewById(R.id.dialog_confirm_sure).performClick();
        // The detail screen starts only after scene/add answers, so the test waits for it.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals("影院", cloud.lastRequest("scene/add").param("modelName"));
        assertEquals("h1", cloud.lastRequest("scene/add").param("houseId"));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(YblModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("影院", detail.getStringExtra("modelName"));
        assertEquals("h1", detail.getStringExtra("houseId"));
        String id = detail.getStringExtra("modelId");

        // the detail screen shows the new scene, and the list has it on return
        YblModelDetailActivity shown = Robolectric.buildActivity(YblModelDetailActivity.class, detail).setup().get();
        assertEquals("影院", ((TextView) shown.findViewById(R.id.tv_model_name)).getText().toString());
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("scene/houseScene/queryGroupModelDetail") != null));
        assertEquals(id, cloud.lastRequest("scene/houseScene/queryGroupModelDetail").param("modelId"));
        cloud.clearRecords();
        // Pausing and resuming is expected to fetch the list again, and the reloaded list must
        // hold the new scene.
        controller.pause().resume();
        assertTrue(TestCloud.waitOnMain(() -> modes(screen, R.id.tv_model_name).contains("影院")));
    }

    @Test
    public void anOfficeHasNoPresetModes() {
        // Category 3 is one of the office categories, so the preset block must be hidden.
        home(3);
        TriggerModelSelectActivity screen = open("", "");
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_office).getVisibility());
    }
}
