/*
 * Tests ChooseDeviceActivity, the picker that links devices to preset mode 1. Devices are seeded
 * with SceneSetup.device, the screen is opened with or without a mode detail under the "respone"
 * extra, rows of its ExpandableListView are ticked, and the save icon is tapped. The cloud's
 * records are then checked for an addModelControl or delModelControl request. controls() reads the
 * mode's links back through selectModelDetail to confirm that the change was stored.
 */
package com.mivoria.z1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Choosing the devices a preset mode runs, as its settings screen opens the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDeviceActivityTest {
    private CloudStandIn cloud;
    private ChooseDeviceActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
    }

    /**
     * Builds a map from alternating keys and values, so params("a", "1") gives {a=1}; an odd count
     * throws on the missing value.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private void start(String respone, int rows) {
        // A null respone leaves the screen to load the mode's detail itself; a given one is used
        // as is, which the second test confirms by finding no selectModelDetail request.
        Intent intent = new Intent().putExtra("model", 1).putExtra("respone", respone);
        activity = Robolectric.buildActivity(ChooseDeviceActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.el_choose_device);
        // rows counts group rows and child rows together, once all of them are shown.
        assertTrue(TestCloud.waitOnMain(() -> list.getChildCount() == rows));
    }

    /** The row at a flat position: groups and their devices in order. */
    private View row(int position) {
        // Runs pending main-looper work, so the rows reflect the latest clicks before one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private JSONArray controls() {
        return SceneSetup.call("scene/houseScene/selectModelDetail", params("modelType", "1"), null)
                .getJSONObject("data").getJSONArray("controlList");
    }

    private void save() {
        activity.findViewById(R.id.iv_funtion).performClick();
    }

    @Test
    public void theTickedDevicesAreLinkedToTheMode() throws Exception {
        SceneSetup.device("d1", "h1", "客厅灯", "008", "Z1", "客厅");
        SceneSetup.device("d2", "h1", "插座", "010", "Z1", "客厅");
        SceneSetup.device("d3", "h1", "空调", "001", "Z2", "卧室");
        // Three devices in two rooms give five rows: 客厅 at 0, its two devices at 1 and 2, 卧室 at 3
        // and its one device at 4; the row for 客厅灯 reads 灯.
        start(null, 5);
        assertEquals("客厅", ((TextView) row(0).findViewById(R.id.tv_device_position)).getText().toString());
        assertEquals("灯", ((TextView) row(1).findViewById(R.id.tv_child_device)).getText().toString());
        assertEquals("插座", ((TextView) row(2).findViewById(R.id.tv_child_device)).getText().toString());
        assertEquals("空调", ((TextView) row(4).findViewById(R.id.tv_child_device)).getText().toString());

        row(1).findViewById(R.id.cb_choose_device).performClick();
        row(4).findViewById(R.id.cb_choose_device).performClick();
        save();

        CloudStandIn.Request add = cloud.awaitRequest("addModelControl", 5000);
        assertEquals("1", add.param("modelType"));
        // Each ticked device is sent as its fifth, fourth and first SceneSetup.device arguments
        // joined by underscores, each followed by a comma: d1 gives Z1_008_d1, and d3 gives
        // Z2_001_d3.
        assertEquals("Z1_008_d1,Z2_001_d3,", add.param("controls"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        // Nothing was linked before, so no removal request is made.
        assertTrue(cloud.requests("delModelControl").isEmpty());
        JSONArray linked = controls();
        assertEquals(2, linked.size());
        // The links come back in the order they were sent, so d3 is second.
        assertEquals("d3", linked.getJSONObject(1).getString("conndeviceId"));
    }

    @Test
    public void untickingALinkedDeviceRemovesItsLink() throws Exception {
        SceneSetup.device("d1", "h1", "客厅灯", "008", "Z1", "客厅");
        // Links d1 before the screen opens; the detail passed in then already holds that link, so
        // its box starts ticked.
        SceneSetup.call("scene/houseScene/addModelControl", params("modelType", "1", "controls", "Z1_008_d1,"), "");
        String detail = SceneSetup.call("scene/houseScene/selectModelDetail", params("modelType", "1"), null).toJSONString();
        String link = controls().getJSONObject(0).getString("id");
        // Clears the setup's own calls, so the assertion below sees only the screen's requests.
        cloud.clearRecords();
        start(detail, 2);
        assertNull(cloud.lastRequest("selectModelDetail"));
        CheckBox light = row(1).findViewById(R.id.cb_choose_device);
        assertTrue(light.isChecked());

        light.performClick();
        save();

        // The removal names the link's id taken from the detail, not the device id.
        assertEquals(link, cloud.awaitRequest("delModelControl", 5000).param("ids"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        assertTrue(cloud.requests("addModelControl").isEmpty());
        assertTrue(controls().isEmpty());
    }

    @Test
    public void withNoDevicesANoticeShowsAndNothingIsSaved() throws Exception {
        start(null, 0);
        assertTrue(TestCloud.waitOnMain(() -> activity.findViewById(R.id.tv_choose_device_empty).getVisibility() == View.VISIBLE));
        save();
        // With no devices and no ticks there is nothing to send: the toast shows and the screen
        // stays open.
        assertEquals("没有需要保存的修改", SceneSetup.lastToast());
        assertFalse(activity.isFinishing());
        assertTrue(cloud.requests("ModelControl").isEmpty());
    }
}
