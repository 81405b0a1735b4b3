/*
 * Opens DeviceDetailsActivity for a light, as the light's page does, against a test cloud seeded
 * with three devices on two panels. The list is read through the RecyclerView's bound rows after
 * the main looper is idled. The tests check the listMultiway request and the rows the reply
 * produces, including no rows for a device the cloud does not know.
 */
package com.mivoria.z1.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.view.TitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A light's device list, through its data binding: the devices on its panel, numbered. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {
    private CloudStandIn cloud;
    private ActivityController<DeviceDetailsActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // g1 and l1 are on panel p1 and l2 is on p2, so the list for l1 shows the two devices of
        // p1.
        device("g1", "027", "0", "p1", "3");
        device("l1", "008", "1", "p1", "2");
        device("l2", "008", "0", "p2", "1");
    }

    @After
    public void tearDown() {
        // Every test calls start, which sets controller before this runs.
        controller.pause().stop().destroy();
    }

    private void device(String id, String type, String subType, String panelId, String addressId) {
        CloudStandIn.Device d = cloud.deviceOrNew(id);
        d.fields.put("ziId", "z1");
        d.fields.put("deviceType", type);
        d.fields.put("subType", subType);
        d.fields.put("deviceModel", "0");
        d.fields.put("panelId", panelId);
        d.fields.put("addressId", addressId);
    }

    /** As a light's page opens it from its "more" sheet. */
    private DeviceDetailsActivity start(String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class)
                .putExtra("ziId", "z1").putExtra("deviceType", "008").putExtra("deviceModel", "0")
                .putExtra("deviceId", deviceId);
        controller = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup();
        return controller.get();
    }

    private static List<String> rows(DeviceDetailsActivity activity) {
        // Runs pending main-thread work so the adapter binds its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.device_list);
        List<String> out = new ArrayList<>();
        // Counts only the row views the RecyclerView has laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads "number name place".
            out.add(text(row, R.id.tv_position) + " " + text(row, R.id.tv_child_device) + " "
                    + text(row, R.id.tv_child_device_position));
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theDevicesOnTheLightsPanelAreListed() throws Exception {
        DeviceDetailsActivity activity = start("l1");

        // Polls on the main thread until the reply has filled both rows.
        assertTrue(TestCloud.waitOnMain(() -> rows(activity).size() == 2));
        assertEquals(List.of("1 宝石精灵 次卧", "2 筒灯 主卧"), rows(activity));
        // The request carries the gateway id given in the intent.
        assertEquals("z1", cloud.awaitRequest("listMultiway", 5000).param("ziId"));
        TitleView title = activity.findViewById(R.id.title_view);
        assertEquals("设备详细信息", title.getHead());

        title.getBackView().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceTheCloudDoesNotKnowListsNothing() throws Exception {
        DeviceDetailsActivity activity = start("l9");

        // The cloud answers flag 0 for the unknown device.
        assertTrue(cloud.awaitRequest("listMultiway", 5000).reply().bodyText().contains("\"flag\":0"));
        // Waits half a second past the reply so that any late row would have shown.
        long replied = System.currentTimeMillis() + 500;
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > replied);
        assertEquals(List.of(), rows(activity));
    }
}
