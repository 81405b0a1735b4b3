/*
 * Drives the type 026, sub type 3 controller page against CloudStandIn. The controller starts
 * closed, and setUp waits until the state label says so. One test opens it over a linked socket,
 * then pushes an appControll message carrying openFlag 0 to show that the page follows a change
 * made elsewhere. The other marks z1 offline and expects the offline toast, with nothing changed.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A multi-place controller's page: switched here, and followed when switched at another place. */
@RunWith(RobolectricTestRunner.class)
public class MultiControllerFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device controller;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        controller = cloud.deviceOrNew("w1");
        controller.fields.putAll(Map.of("deviceType", "026", "ziId", "z1", "addressId", "2", "name", "阳台窗控"));
        controller.status.put("openFlag", "0");
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("w1", "026", "z1", "阳台窗控", 1);
        bean.setVoiceFlag("0"); // as the pager hands it on
        bean.setSubType("3");
        page = DevicePage.host(MultiControllerFragment.getInstance(bean, 0));
        // The label joins the device name with its state, which is why the name appears in every
        // expected text.
        assertTrue(TestCloud.waitOnMain(() -> "阳台窗控已关闭".equals(state())));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String state() {
        return ((TextView) page.findViewById(R.id.tv_window_state)).getText().toString();
    }

    @Test
    public void itIsSwitchedHereAndFollowedWhenSwitchedAtAnotherPlace() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "阳台窗控已打开".equals(state())));
        assertEquals("1", controller.status.get("openFlag"));
        // The click sends oper open, and the cloud's stored openFlag 1 is the state the label
        // followed.
        assertEquals("open", cloud.lastRequest("subset/control").param("oper"));

        // Closed from the other place: the cloud tells the page.
        cloud.push("{\"cmdType\":\"appControll\",\"deviceType\":\"026\",\"deviceIds\":\"w1\",\"addressId\":\"2\",\"openFlag\":\"0\"}");
        // The push names w1 and addressId 2, matching the device's fields, so the page must take
        // it as its own.
        assertTrue(TestCloud.waitOnMain(() -> "阳台窗控已关闭".equals(state())));
    }

    @Test
    public void aControllerWhoseGatewayIsOfflineIsRefused() {
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        // No link is made in this test; the toast and the unchanged openFlag 0 show the click went
        // no further than the refusal.
        assertEquals("0", controller.status.get("openFlag"));
        assertEquals("阳台窗控已关闭", state());
    }
}
