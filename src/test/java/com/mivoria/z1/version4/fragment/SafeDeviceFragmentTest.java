/*
 * Tests SafeDeviceFragment for devices behind hub z1. setUp names the hub, and each test calls
 * open to seed one device and host its page; the page counts as ready once it shows the hub's
 * name. The first test arms a sensor of type 013, follows a settings change posted on the default
 * EventBus, then renames and deletes it. The second switches and reverses a manipulator of type
 * 053, then has a reverse refused with the hub offline. The third has a delete refused for a
 * device already removed from the cloud.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.EventBusEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/** A security sensor's page: armed, its settings followed, renamed, deleted; a manipulator switched, refused offline. */
@RunWith(RobolectricTestRunner.class)
public class SafeDeviceFragmentTest {
    private CloudStandIn cloud;
    /**
     * Set by open, so it is null until a test calls open.
     */
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        CloudStandIn.Device hub = cloud.deviceOrNew("z1");
        hub.fields.put("deviceType", "000");
        // The hub's name is what open waits for on the page, so it must be set before any test
        // hosts a page.
        hub.fields.put("name", "客厅网关");
    }

    /** The device behind the gateway, and its page as the pager hands it over (type and infrared copied). */
    private CloudStandIn.Device open(String id, String type, String name) {
        CloudStandIn.Device d = cloud.deviceOrNew(id);
        d.fields.put("deviceType", type);
        d.fields.put("ziId", "z1");
        d.fields.put("name", name);
        page = DevicePage.host(SafeDeviceFragment.getInstance(DevicePage.bean(id, type, "z1", name, 1), 0));
        // Waiting for the hub's name means the page has loaded its data before the caller clicks;
        // open relies on setUp having named the hub.
        assertTrue(TestCloud.waitOnMain(() -> "客厅网关".equals(Pages.text(page, R.id.tv_device_name))));
        return d;
    }

    @Test
    public void armedSettingsFollowedRenamedAndDeleted() {
        CloudStandIn.Device sensor = open("r1", "013", "走廊红外");
        assertEquals("已撤防", Pages.text(page, R.id.tv_local_stage));
        page.findViewById(R.id.cb_device_defence).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "已布防".equals(Pages.text(page, R.id.tv_local_stage))));
        // Arming is stored in the sensor's voiceFlag field as 1, not in its status map.
        assertEquals("1", sensor.fields.get("voiceFlag"));
        assertTrue(((CheckBox) page.findViewById(R.id.cb_device_defence)).isChecked());

        // A settings screen saved a new notice interval and says so: the page reads it again.
        sensor.fields.put("interval", 10);
        EventBus.getDefault().post(new EventBusEntity("设置成功"));
        assertTrue(TestCloud.waitOnMain(() -> "10分钟".equals(Pages.text(page, R.id.tv_notice_delay))));

        page.findViewById(R.id.rl_panel_name).performClick();
        DevicePage.name("玄关红外");
        assertTrue(TestCloud.waitOnMain(() -> "玄关红外".equals(Pages.text(page, R.id.tv_panel_name))));
        assertEquals("玄关红外", sensor.fields.get("name"));

        page.findViewById(R.id.btn_exit).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("r1"));
    }

    @Test
    public void aManipulatorSwitchedReversedAndRefusedOffline() {
        CloudStandIn.Device arm = open("m1", "053", "阀门机械手");
        assertEquals("当前为关闭状态", Pages.text(page, R.id.tv_manipulator_open_state));
        // The switch checkbox must turn the page's state text to the open text and set openFlag 1
        // in the cloud.
        page.findViewById(R.id.cb_manipulator_open).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "当前为开启状态".equals(Pages.text(page, R.id.tv_manipulator_open_state))));
        assertEquals("1", arm.status.get("openFlag"));
        page.findViewById(R.id.cb_manipulator_reverse).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设置反向成功".equals(TestLink.toastText())));
        // Reversing is kept in the arm's status as reverse 1.
        assertEquals("1", arm.status.get("reverse"));

        cloud.device("z1").status.put("online", "0");
        // With the hub offline, this click on the already checked reverse box must be refused: the
        // box stays checked and reverse stays 1 in the cloud.
        page.findViewById(R.id.cb_manipulator_reverse).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertTrue(((CheckBox) page.findViewById(R.id.cb_manipulator_reverse)).isChecked());
        assertEquals("1", arm.status.get("reverse"));
    }

    @Test
    public void deletingADeviceTheCloudNoLongerHasIsRefused() {
        open("r2", "014", "厨房烟感");
        // The device is removed after its page is hosted, so the page still holds it when the
        // cloud answers the delete with the not-exists toast.
        cloud.removeDevice("r2");
        page.findViewById(R.id.btn_exit).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "设备不存在".equals(TestLink.toastText())));
        // A panel name still shown means the page did not clear itself as if the refused delete
        // had succeeded.
        assertFalse(Pages.text(page, R.id.tv_panel_name).isEmpty());
    }
}
