/*
 * Opens a hub's detail screen as the device list would and checks its settings against the local
 * cloud. setUp seeds hub z1 with version 1.0.3, 485 address 1 and a no-disturb record that is off,
 * plus device l1 under z1; open() waits until the version is shown, so each test starts with the
 * cloud's answer on screen. One test switches child lock, night light and no-disturb on, sets
 * address 17, reopens the screen to see them kept, then resets and deletes the hub; the other
 * marks the hub offline and expects the child lock change refused with no request sent.
 */
package com.mivoria.z1.mine.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.AddressNameUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** A hub's details: child lock, night light, no-disturb, 485 address switched and kept; reset; deleted; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device hub;
    private DeviceDetailActivity screen;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        hub = cloud.deviceOrNew("z1");
        // The 485 address starts at 1, so a later change to 17 shows on screen.
        hub.fields.putAll(Map.of("deviceType", "000", "deviceModel", "2", "name", "客厅网关", "version", "1.0.3",
                "standardName", "A2", "standardCode", "A2-L", "wifiName", "home-wifi", "address485", "1"));
        // noDisturb is a mutable nested map with open set to 0, so the no-disturb box starts
        // unchecked and one click turns it on.
        hub.fields.put("noDisturb", new HashMap<>(Map.of("id", "nd1", "volume", "2", "preVolume", "6",
                "startTime", "22:00", "endTime", "07:00", "open", "0")));
        // l1 belongs to z1, so deleting the hub must remove it too.
        cloud.deviceOrNew("l1").fields.put("ziId", "z1");
        screen = open();
    }

    /** The screen as the device list opens it for a hub. */
    private DeviceDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra("isOwner", 1).putExtra("ziId", "z1").putExtra("deviceVersion", "2")
                .putExtra("deviceName", "客厅网关").putExtra("devicePosition", AddressNameUtil.getAddressName("2"));
        DeviceDetailActivity a = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // Waiting for version 1.0.3 ensures the detail request has been answered before a test
        // clicks anything.
        assertTrue(TestCloud.waitOnMain(() -> "1.0.3".equals(((TextView) a.findViewById(R.id.tv_device_solid_version)).getText().toString())));
        return a;
    }

    private CheckBox box(DeviceDetailActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void settingsSwitchedAndKeptThenResetAndDeleted() {
        box(screen, R.id.cb_voice_lock).performClick();
        assertTrue(TestCloud.waitOnMain(() -> box(screen, R.id.cb_voice_lock).isChecked()));
        box(screen, R.id.cb_voice_night_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "夜灯已打开".equals(((TextView) screen.findViewById(R.id.tv_night_light_state)).getText().toString())));
        box(screen, R.id.cb_voice_set).performClick();
        assertTrue(TestCloud.waitOnMain(() -> box(screen, R.id.cb_voice_set).isChecked()));
        // The 485 address is changed through an input dialog; 17 is typed and confirmed, and the
        // screen then shows the new address.
        screen.findViewById(R.id.rl_device_485_address).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_address)).setText("17");
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "当前地址：17".equals(((TextView) screen.findViewById(R.id.tv_485_cur_address)).getText().toString())));

        // A fresh screen reads its state from the cloud again, so the checked boxes and address 17
        // prove the changes were kept there.
        DeviceDetailActivity again = open(); // kept
        assertTrue(box(again, R.id.cb_voice_lock).isChecked() && box(again, R.id.cb_voice_night_light).isChecked()
                && box(again, R.id.cb_voice_set).isChecked());
        assertEquals("当前地址：17", ((TextView) again.findViewById(R.id.tv_485_cur_address)).getText().toString());

        again.findViewById(R.id.rl_reset).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "重置成功".equals(TestLink.toastText())));
        // Reset removes the child lock and 485 address fields from the hub.
        assertNull(hub.fields.get("childControl"));
        assertNull(hub.fields.get("address485"));

        again.findViewById(R.id.tv_delete_device).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("z1"));
        assertNull(cloud.device("l1"));
    }

    @Test
    public void settingsOfAnOfflineHubAreRefused() {
        // With the hub marked offline, clicking the child lock box shows a failure toast, leaves
        // the box unchecked and sends no switch request.
        hub.status.put("online", "0");
        DeviceDetailActivity offline = open();
        box(offline, R.id.cb_voice_lock).performClick();
        assertEquals("设备不在线，设置失败", TestLink.toastText());
        assertFalse(box(offline, R.id.cb_voice_lock).isChecked());
        assertNull(cloud.lastRequest("device/aiDevice/childLockSwitch"));
    }
}
