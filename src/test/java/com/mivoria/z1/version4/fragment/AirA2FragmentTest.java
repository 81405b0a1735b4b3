/*
 * Hosts AirA2Fragment for device airA2 through Pages.host with loadStatus 0 and loadErrorType 1,
 * checking that switching on and raising the temperature reach the cloud and show on the page, and
 * that an offline gateway brings a toast and no state change. Pages.close and TestLink.drop after
 * each test release the host and the link.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The air-conditioner page (A2): switched on and warmed, the page following the pushed state; offline. */
@RunWith(RobolectricTestRunner.class)
public class AirA2FragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device device;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        device = Pages.device(cloud, "airA2", "001", "空调");
        page = Pages.host(AirA2Fragment.getInstance(Pages.bean(device), 0), "loadStatus", "0", "loadErrorType", "1");
    }

    @After
    public void tearDown() {
        Pages.close();
        TestLink.drop(cloud);
    }

    @Test
    public void switchedOnWarmedAndThePageFollowsThePush() throws Exception {
        // With the link up, the open press must set openFlag 1 in the cloud before the temperature
        // press.
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_fan_open).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "1".equals(device.status.get("openFlag"))));
        page.findViewById(R.id.tv_temperature_add).performClick();
        // This page shows " 27" without the ℃ the A1 page adds.
        assertTrue(TestCloud.waitOnMain(() -> " 27".equals(Pages.text(page, R.id.tv_air_temp_icon))));
        assertEquals("27", device.status.get("temp"));
        assertEquals("tempUp", cloud.lastRequest("subset/control").param("oper"));
    }

    @Test
    public void anAirConditionerBehindAnOfflineGatewayIsRefused() {
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_temperature_add).performClick();
        assertTrue(Pages.toast("设备不在线"));
        // temp stays unset, so the refused press never changed the device.
        assertNull(device.status.get("temp"));
    }
}
