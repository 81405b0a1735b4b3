/*
 * Reaches the Wi-Fi switch detail screen the way a user does. setUp builds plug w1 bound to voice
 * device v1 in the cloud, hosts a SwitchFragment for its bean, taps the page's menu icon and
 * starts the detail activity from the captured intent. It then waits for the third-party id to
 * show, so every test begins with the details loaded. One test checks the fields and deletes the
 * switch; the other tries a factory reset while the switch is offline, then again once it is
 * online.
 */
package com.mivoria.z1.wifi.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.version4.fragment.SwitchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Wi-Fi switch's details, opened from its page's menu: what it is, deleted, reset to the factory. */
@RunWith(RobolectricTestRunner.class)
public class WifiSwitcherDetailActivityTest {
    private CloudStandIn cloud;
    private WifiSwitcherDetailActivity detail;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // v1's name is what the bind row shows, reached through w1's bindZiId.
        cloud.deviceOrNew("v1").fields.put("name", "语音管家");
        CloudStandIn.Device plug = cloud.deviceOrNew("w1");
        plug.fields.put("deviceType", "010");
        plug.fields.put("subType", "1");
        plug.fields.put("thirdDeviceId", "TD001");
        plug.fields.put("ip", "192.168.1.9");
        plug.fields.put("bindZiId", "v1");
        // The bean supplies the name shown on the detail screen; the cloud record supplies type,
        // third-party id, IP and binding.
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("w1", "010", "wifiw1", "书房插座", 1);
        bean.setElectricquantity(true);
        bean.setPlugType("1");
        bean.setVoiceFlag("0");
        bean.setLargeClass("4");
        View page = DevicePage.host(SwitchFragment.getInstance(bean, 0));
        page.findViewById(R.id.iv_funtion).performClick();
        // Under Robolectric the menu tap only records the started intent, and building the
        // activity from it hands over the page's extras.
        Intent open = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertNotNull(open);
        detail = Robolectric.buildActivity(WifiSwitcherDetailActivity.class, open).setup().get();
        // TD001 comes from the cloud record, so seeing it means the detail reply has been applied.
        assertTrue(TestCloud.waitOnMain(() -> "TD001".equals(text(R.id.tv_device_number))));
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void itsDetailsShowAndItIsDeleted() {
        assertEquals("书房插座", text(R.id.tv_device_name));
        // The model row shows the IP field.
        assertEquals("192.168.1.9", text(R.id.tv_device_model));
        assertEquals("语音管家", text(R.id.tv_bind_name));
        assertEquals("已绑定", text(R.id.tv_is_bind));
        assertEquals("台灯", text(R.id.tv_wifi_name));

        detail.findViewById(R.id.tv_delete_device).performClick();
        // Confirms the deletion dialog; the screen finishes once the cloud has removed w1.
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(detail::isFinishing));
        assertNull(cloud.device("w1"));
    }

    @Test
    public void aResetIsRefusedWhileTheSwitchIsOfflineThenDone() {
        // Offline status makes the reset refused with a toast, and the screen stays open.
        cloud.device("w1").status.put("online", "0");
        detail.findViewById(R.id.rl_device_night_light).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertFalse(detail.isFinishing());

        // The same taps once the device is online: this time the reset goes through and w1 is
        // removed.
        cloud.device("w1").status.put("online", "1");
        detail.findViewById(R.id.rl_device_night_light).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(detail::isFinishing));
        assertNull(cloud.device("w1"));
    }
}
