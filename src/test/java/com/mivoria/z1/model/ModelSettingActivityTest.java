/*
 * Tests ModelSettingActivity for preset mode 1 in house h1, with two devices seeded in 客厅 and
 * userphone saved as the account id that the screen sends. The screen loads the mode's detail
 * through selectModelDetail on creation and again on resume, so settle waits for those answers
 * before any tap. Switching the mode on sends updateModelBasic and loads the detail once more,
 * which is why the count rises to three. Each action row toggles or deletes one linked device
 * through updateModelControl or delModelControl, and controls() reads the cloud's copy back to
 * check that the change was stored.
 */
package com.mivoria.z1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one of the four preset modes, as the home page opens it when a mode is not set
 * yet: its switch, its device actions and the way to the device picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelSettingActivityTest {
    private CloudStandIn cloud;
    private ModelSettingActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The switch request carries this value as userId.
        SharedpreferencesUtil.save("userphone", "13800000000");
        SceneSetup.device("d1", "h1", "客厅灯", "008", "Z1", "客厅");
        SceneSetup.device("d2", "h1", "客厅窗帘", "009", "Z1", "客厅");
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * isHaveDevice is a string flag: "1" lets the mode be switched, while "0" locks the switch and
     * shows the no-device notice.
     */
    private void start(String isHaveDevice) {
        Intent intent = new Intent().putExtra("model", 1).putExtra("isHaveDevice", isHaveDevice)
                .putExtra("repeatTime", "").putExtra("setTime", "").putExtra("houseId", "h1");
        activity = Robolectric.buildActivity(ModelSettingActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.expandablelist);
    }

    /**
     * Lets the screen handle the answers to its first loads (onCreate and onResume both load),
     * so that a late one does not reset the switch after a tap.
     */
    private void settle(int loads) {
        // Counts the detail loads and requires the last one to have its reply, then lets the main
        // thread run another 300 ms so that the screen has applied it.
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("selectModelDetail").size() == loads
                && cloud.lastRequest("selectModelDetail").reply() != null));
        long until = System.currentTimeMillis() + 300;
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > until);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The action rows now shown, after the group row. */
    private View action(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 of the list is the group row, so action 0 sits at child 1.
        return list.getChildAt(1 + index);
    }

    private JSONArray controls() {
        return SceneSetup.call("scene/houseScene/selectModelDetail", params("modelType", "1"), null)
                .getJSONObject("data").getJSONArray("controlList");
    }

    @Test
    public void switchingTheModeShowsOrHidesItsActionsAndAddOpensTheDevicePicker() throws Exception {
        start("1");
        // Two loads have happened by now: one on creation and one on resume.
        settle(2);
        assertEquals("回家模式", ((TextView) activity.findViewById(R.id.tv_model_name)).getText().toString());
        CheckBox open = activity.findViewById(R.id.cb_model_open);
        // The mode is off at first, so its action list is hidden.
        assertFalse(open.isChecked());
        assertEquals(View.GONE, visibility(R.id.expandablelist));

        open.performClick();
        CloudStandIn.Request on = cloud.awaitRequest("updateModelBasic", 5000);
        assertEquals("1", on.param("modelType"));
        assertEquals("1", on.param("flag"));
        assertEquals("13800000000", on.param("userId"));
        // Once the mode is switched on, the action list shows and rl_declare replaces
        // rl_text_declare.
        assertTrue(TestCloud.waitOnMain(() -> visibility(R.id.expandablelist) == View.VISIBLE));
        assertEquals(View.VISIBLE, visibility(R.id.rl_declare));
        assertEquals(View.GONE, visibility(R.id.rl_text_declare));
        // Switching on causes one more detail load, and waiting for its answer keeps a late reply
        // from resetting the switch before the next tap.
        settle(3);

        activity.findViewById(R.id.iv_time_set_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseDeviceActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("model", 0));
        // The mode's detail as the screen last loaded it, so that the picker knows the links.
        assertEquals(1, JSON.parseObject(picker.getStringExtra("respone")).getJSONObject("data").getIntValue("flag"));

        // Drops earlier records, so the next await finds only the switch-off request.
        cloud.clearRecords();
        open.performClick();
        assertEquals("0", cloud.awaitRequest("updateModelBasic", 5000).param("flag"));
        assertTrue(TestCloud.waitOnMain(() -> visibility(R.id.expandablelist) == View.GONE));
        assertEquals(View.VISIBLE, visibility(R.id.rl_text_declare));
    }

    @Test
    public void theModesActionsShowAndCanBeSwitchedOffAndDeleted() throws Exception {
        // Turns the mode on and links the light and then the curtain before the screen opens, so
        // controls() lists them in that order.
        SceneSetup.call("scene/houseScene/updateModelBasic", params("modelType", "1", "flag", "1"), "");
        SceneSetup.call("scene/houseScene/addModelControl", params("modelType", "1", "controls", "Z1_008_d1,Z1_009_d2,"), "");
        String light = controls().getJSONObject(0).getString("id");
        String curtain = controls().getJSONObject(1).getString("id");
        cloud.clearRecords();
        start("1");
        settle(2);
        // Three rows: the group and one action per linked device.
        assertTrue(TestCloud.waitOnMain(() -> list.getChildCount() == 3));
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_model_open)).isChecked());
        assertEquals("客厅窗帘", ((TextView) action(1).findViewById(R.id.tv_model_set_device)).getText().toString());
        assertTrue(((CheckBox) action(1).findViewById(R.id.cb_model_set_action)).isChecked());

        // Unticking the curtain's action sends cmdType 0 for its link id, and the cloud's stored
        // copy is polled until it shows the change.
        action(1).findViewById(R.id.cb_model_set_action).performClick();
        CloudStandIn.Request off = cloud.awaitRequest("updateModelControl", 5000);
        assertEquals(curtain, off.param("id"));
        assertEquals("0", off.param("cmdType"));
        assertTrue(TestCloud.waitOnMain(() -> "0".equals(controls().getJSONObject(1).getString("cmdType"))));

        action(0).findViewById(R.id.tv_model_set_delete).performClick();
        assertEquals(light, cloud.awaitRequest("delModelControl", 5000).param("ids"));
        // After the light's removal only the group and the curtain remain; the curtain is now
        // first and still switched off.
        assertTrue(TestCloud.waitOnMain(() -> list.getChildCount() == 2));
        assertEquals("客厅窗帘", ((TextView) action(0).findViewById(R.id.tv_model_set_device)).getText().toString());
        assertFalse(((CheckBox) action(0).findViewById(R.id.cb_model_set_action)).isChecked());
        assertEquals(1, controls().size());
    }

    @Test
    public void withoutDevicesTheSwitchIsLockedAndANoticeShows() {
        start("0");
        // With isHaveDevice "0" no load is awaited; the switch is disabled at once.
        assertFalse(activity.findViewById(R.id.cb_model_open).isEnabled());
        assertEquals(View.VISIBLE, visibility(R.id.rl_text_declare_no_device));
        assertEquals(View.GONE, visibility(R.id.rl_time_set_add));
    }
}
