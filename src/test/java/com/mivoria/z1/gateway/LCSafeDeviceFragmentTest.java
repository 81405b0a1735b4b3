/*
 * Hosts the page of security device "s1", type "043", whose hub is "g1". It checks that the hub's
 * name, address, model and firmware and the device's own battery level are shown. The defence box,
 * the panel name and the unbind button each write to the cloud record of s1. open() can be called
 * again to build a second page from the same record and see what was stored. The last test removes
 * the record and checks that arming is undone.
 */
package com.mivoria.z1.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A security device's page: its hub, firmware and battery shown; armed, renamed, unbound; arming refused. */
@RunWith(RobolectricTestRunner.class)
public class LCSafeDeviceFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device sensor;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        // Hub record; its name, address, model and version are the values the page shows at the
        // top.
        cloud.deviceOrNew("g1").fields.putAll(Map.of("houseId", "h1", "name", "安防主机", "addressId", "3",
                "thirdDeviceModel", "AP-G1", "version", "2.1.0"));
        sensor = cloud.deviceOrNew("s1");
        // ziId and parentThirdDeviceId both point at g1, the hub whose fields the page shows.
        sensor.fields.putAll(Map.of("deviceType", "043", "houseId", "h1", "ziId", "g1", "name", "阳台探测器", "parentThirdDeviceId", "g1"));
        // The battery level is kept in status rather than fields, and is shown with a percent
        // sign.
        sensor.status.put("electric", "80");
        page = open();
    }

    /** The page as its pager makes it for a type 043: the ids swapped. */
    private View open() {
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("s1", "043", "g1", "阳台探测器", 1);
        bean.setDeviceId("s1");
        View view = DevicePage.host(LCSafeDeviceFragment.getInstance(bean, 0));
        // Waits for "80%", so the caller always gets a page that has loaded.
        assertTrue(TestCloud.waitOnMain(() -> "80%".equals(((TextView) view.findViewById(R.id.tv_device_power)).getText().toString())));
        return view;
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void shownArmedRenamedAndUnbound() {
        assertEquals("安防主机", text(R.id.tv_device_name));
        assertEquals(AddressNameUtil.getAddressName("3"), text(R.id.tv_device_position));
        assertEquals("2.1.0", text(R.id.tv_device_version));
        assertEquals("AP-G1", text(R.id.tv_device_model));
        CheckBox defence = page.findViewById(R.id.cb_device_defence);
        // The record has no voiceFlag, so the box starts unchecked.
        assertFalse(defence.isChecked());

        defence.performClick();
        assertTrue(TestCloud.waitOnMain(defence::isChecked));
        // Arming writes voiceFlag "1", and a page opened afterwards reads it back as checked.
        assertEquals("1", sensor.fields.get("voiceFlag"));
        assertTrue(((CheckBox) open().findViewById(R.id.cb_device_defence)).isChecked()); // kept

        page.findViewById(R.id.rl_panel_name).performClick();
        DevicePage.name("门厅探测器");
        // The rename goes to the panel name label and the sensor's record, while tv_device_name
        // keeps showing the hub's name.
        assertTrue(TestCloud.waitOnMain(() -> "门厅探测器".equals(text(R.id.tv_panel_name))));
        assertEquals("门厅探测器", sensor.fields.get("name"));

        page.findViewById(R.id.btn_exit).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> ((Activity) page.getContext()).isFinishing()));
        // Unbinding finishes the host and clears the sensor's houseId.
        assertNull(sensor.fields.get("houseId"));
    }

    @Test
    public void armingADeviceTheCloudNoLongerKnowsIsRefused() throws Exception {
        cloud.removeDevice("s1");
        CheckBox defence = page.findViewById(R.id.cb_device_defence);
        defence.performClick();
        assertNotNull(cloud.awaitRequest("subset/setVoice", 5000));
        Thread.sleep(300);
        TestCloud.waitOnMain(() -> true);
        // The setVoice request is sent and refused, and once the answer is handled the box returns
        // to unchecked.
        assertFalse(defence.isChecked());
    }
}
