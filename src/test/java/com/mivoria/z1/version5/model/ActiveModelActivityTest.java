/*
 * Opens the mode screen with the scene list the scene page would pass, and drives its rows against
 * the test cloud for house h1. start builds the activity, then waits until the list has the
 * expected row count and its last row is bound. row idles the main looper before it reads a
 * holder. Confirming a preset's activate button sends scene/add with a modelType and removes the
 * row on success. The last row opens the copy dialog, which sends a name and an optional
 * copyModeId and then finishes the screen. Cloud refusals show as toasts and leave the list and
 * the screen in place.
 */
package com.mivoria.z1.version5.model;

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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity5.NewSceneEntity;
import com.mivoria.z1.database.entity.entity5.ThemeEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.difference.Edition;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activating the house's preset modes, and making a custom one (optionally a copy of an existing
 * scene) in the copy dialog, as the scene page opens the screen with its scene list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ActiveModelActivityTest {
    private CloudStandIn cloud;
    private ActiveModelActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The activity reads the house from here, and every add below is checked for h1.
        SharedpreferencesUtil.save("houseId", "h1");
    }

    /**
     * The wait also needs the last row's holder, so row() finds a bound holder at any index up to
     * rows - 1.
     */
    private void start(ArrayList<NewSceneEntity.DataBean> scenes, int rows) {
        Intent intent = new Intent().putParcelableArrayListExtra("sceneList", scenes);
        // The intent was made without a context, so the component is set by name.
        intent.setClassName("com.mivoria.z1", ActiveModelActivity.class.getName());
        activity = Robolectric.buildActivity(ActiveModelActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        assertTrue(TestCloud.waitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null));
    }

    private View row(int position) {
        // Runs pending binds and updates before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static NewSceneEntity.DataBean scene(String modelId, String name) {
        NewSceneEntity.DataBean bean = new NewSceneEntity.DataBean();
        bean.setModelId(modelId);
        bean.setModelName(name);
        return bean;
    }

    @Test
    public void activatingAPresetAddsItToTheHouseAndTakesItOffTheList() throws Exception {
        // With no presets of its own, the house gets four preset rows plus the custom row, five in
        // all.
        start(new ArrayList<>(), 5);
        assertEquals("回家模式", text(row(0), R.id.tv_model_name_home));
        assertEquals("自定义模式", text(row(4), R.id.tv_model_name_home));

        // Row 1 is 离家模式, the second preset.
        row(1).findViewById(R.id.tv_active_model).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();

        CloudStandIn.Request add = cloud.awaitRequest("scene/add", 5000);
        assertEquals("2", add.param("modelType"));
        assertEquals("离家模式", add.param("modelName"));
        assertEquals("h1", add.param("houseId"));
        // Success removes the row but does not close the screen.
        assertTrue(TestCloud.waitOnMain(() -> list.getAdapter().getItemCount() == 4));
        assertFalse(activity.isFinishing());
        JSONArray own = SceneSetup.modelTimes("houseId", "h1", "isCustom", "1").getJSONArray("data");
        assertEquals(1, own.size());
        assertEquals("2", own.getJSONObject(0).getString("modelType"));

        // A new screen asks the cloud again. The activated preset is gone, so 睡眠模式 moves up to row
        // 1.
        start(new ArrayList<>(), 4);
        assertEquals("睡眠模式", text(row(1), R.id.tv_model_name_home));
    }

    @Test
    public void aRefusedPresetStaysOnTheListAndTheNextTapActivatesTheRowTapped() throws Exception {
        // A mode named 离家模式 already exists, so the cloud refuses the preset by name.
        SceneSetup.addMode("h1", "离家模式");
        cloud.clearRecords();
        start(new ArrayList<>(), 5);

        row(1).findViewById(R.id.tv_active_model).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals("离家模式", cloud.awaitRequest("scene/add", 5000).param("modelName"));
        assertTrue(TestCloud.waitOnMain(() -> "模式名称已存在".equals(SceneSetup.lastToast())));
        // The refused preset keeps its row, and the list stays at five.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("离家模式", text(row(1), R.id.tv_model_name_home));
        assertEquals("睡眠模式", text(row(2), R.id.tv_model_name_home));

        cloud.clearRecords();
        // Row 2 is 睡眠模式. The request carries that name, not the name of the row tapped before.
        row(2).findViewById(R.id.tv_active_model).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals("睡眠模式", cloud.awaitRequest("scene/add", 5000).param("modelName"));
        assertTrue(TestCloud.waitOnMain(() -> list.getAdapter().getItemCount() == 4));
        assertEquals("离家模式", text(row(1), R.id.tv_model_name_home));
        // With 睡眠模式 removed, 起床模式 moves into row 2 while 离家模式 stays in row 1.
        assertEquals("起床模式", text(row(2), R.id.tv_model_name_home));
    }

    @Test
    public void theCustomRowShowsItsOwnIconInTheEditionThatHasOne() {
        // Edition.NAME and the differ setup are global, so the built value is saved here and
        // restored in finally.
        String built = Edition.NAME;
        Edition.NAME = "skyworth";
        DifferConstans.initDiffer();
        AddressNameUtil.setInstance((ThemeEntity) null);
        try {
            start(new ArrayList<>(), 5);
            View custom = row(4);
            assertEquals("自定义模式", text(custom, R.id.tv_model_name_home));
            // getCreatedFromResId names the resource the drawable was loaded from.
            assertEquals(R.drawable.icon_scene_custom, shadowOf(((ImageView) custom.findViewById(R.id.iv_model_type_pic))
                    .getDrawable()).getCreatedFromResId());
        } finally {
            Edition.NAME = built;
            DifferConstans.initDiffer();
        }
    }

    @Test
    public void theCustomRowMakesACopyOfTheChosenSceneAndCloses() throws Exception {
        // Seeds a light so that 观影 can be linked to it and a copy has a control to carry over.
        SceneSetup.device("d1", "h1", "客厅灯", "008", "Z1", "客厅");
        String cinema = SceneSetup.addMode("h1", "观影");
        SceneSetup.link("h1", cinema, "d1");
        cloud.clearRecords();
        ArrayList<NewSceneEntity.DataBean> scenes = new ArrayList<>();
        // Only the scenes passed in the intent are offered as copy sources.
        scenes.add(scene(cinema, "观影"));
        start(scenes, 5);

        row(4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_scene_name)).setText(" 夜读 ");
        // Tapping this field opens a popup of the scenes to copy from.
        TextView copyFrom = dialog.findViewById(R.id.tv_copy_scene_name);
        copyFrom.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView choices = popup.getContentView().findViewById(R.id.rv_scene_list);
        // The popup's list is measured and laid out by hand, so its holders exist to be read and
        // clicked.
        choices.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 400, 400);
        // Position 0 is the no-copy choice, so the passed scenes start at position 1.
        assertEquals("无需复制", text(choices.findViewHolderForAdapterPosition(0).itemView, R.id.tv_scene_name));
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("观影", copyFrom.getText().toString());
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();

        CloudStandIn.Request add = cloud.awaitRequest("scene/add", 5000);
        // The spaces typed around the name are trimmed before it is sent.
        assertEquals("夜读", add.param("modelName"));
        assertEquals(cinema, add.param("copyModeId"));
        // A copy carries no modelType, unlike a preset.
        assertNull(add.param("modelType"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        // Index 1 of the house's custom scenes is taken as the copy, after 观影 at index 0.
        String copy = SceneSetup.modelTimes("houseId", "h1", "isCustom", "1").getJSONArray("data")
                .getJSONObject(1).getString("modelId");
        Map<String, String> query = new HashMap<>();
        query.put("houseId", "h1");
        query.put("modelId", copy);
        // The copy's detail lists d1 with openFlag 1, so the control linked to 观影 was carried
        // over.
        JSONObject light = SceneSetup.call("scene/houseScene/queryGroupModelDetail", query, null).getJSONObject("data")
                .getJSONArray("modeAiDevices").getJSONObject(0).getJSONArray("controls").getJSONObject(0);
        assertEquals("d1", light.getString("deviceId"));
        assertEquals(1, light.getIntValue("openFlag"));
    }

    @Test
    public void theCopyDialogWantsANameAndAServerRefusalLeavesTheScreenOpen() throws Exception {
        SceneSetup.addMode("h1", "观影");
        cloud.clearRecords();
        start(new ArrayList<>(), 5);

        row(4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty name is stopped before sending: a toast appears and no
        // scene/add request goes out.
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals("请输入模式名称", SceneSetup.lastToast());
        assertTrue(cloud.requests("scene/add").isEmpty());

        ((EditText) dialog.findViewById(R.id.et_scene_name)).setText("观影");
        // A name that already exists is sent to the cloud without a copy source.
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        CloudStandIn.Request add = cloud.awaitRequest("scene/add", 5000);
        assertNull(add.param("copyModeId"));
        assertTrue(TestCloud.waitOnMain(() -> "模式名称已存在".equals(SceneSetup.lastToast())));
        // The refusal keeps the screen open, and the house still holds only its one custom scene.
        assertFalse(activity.isFinishing());
        List<Object> own = SceneSetup.modelTimes("houseId", "h1", "isCustom", "1").getJSONArray("data");
        assertEquals(1, own.size());
    }
}
