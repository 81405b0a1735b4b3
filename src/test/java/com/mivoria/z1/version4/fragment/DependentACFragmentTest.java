/*
 * Drives DependentACFragment against a CloudStandIn holding hub z1 and device airDep of type 057,
 * set up and hosted through Pages. Each test clicks views on the hosted page and then checks two
 * things: the device's status map in the cloud, and the text the page shows. tearDown closes the
 * host before dropping the link.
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

/** The companion air-conditioner page: switched on, the page following the pushed state; offline. */
@RunWith(RobolectricTestRunner.class)
public class DependentACFragmentTest {
    /**
     * Points the app at this cloud in setUp; the tests read and change its devices directly.
     */
    private CloudStandIn cloud;
    /**
     * The air conditioner's cloud record, whose status map the tests change and check.
     */
    private CloudStandIn.Device device;
    /**
     * The root view of the hosted page, returned by Pages.host once the page's first replies have
     * had 300 ms to arrive.
     */
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        device = Pages.device(cloud, "airDep", "057", "空调");
        // Pages.host puts each key/value pair into the page's argument bundle, so the page starts
        // with loadStatus 0 and an empty loadErrorType.
        page = Pages.host(DependentACFragment.getInstance(Pages.bean(device), 0), "loadStatus", "0", "loadErrorType", "");
    }

    @After
    public void tearDown() {
        // Closing the host first stops this page from reacting to pushes sent during later tests.
        Pages.close();
        TestLink.drop(cloud);
    }

    @Test
    public void switchedOnAndThePageFollowsThePush() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_fan_open).performClick();
        // The switched-on label appears only after the pushed state reaches the page. The wait's
        // result is not asserted here, because the two assertions below make the check.
        TestCloud.waitOnMain(() -> "已开启".equals(Pages.text(page, R.id.tv_air_temp_icon)));
        assertEquals("1", device.status.get("openFlag"));
        assertEquals("已开启", Pages.text(page, R.id.tv_air_temp_icon));

        page.findViewById(R.id.tv_temperature_add).performClick();
        // Passes only once the cloud's status for the device records temp 27 after the add key is
        // clicked.
        assertTrue(TestCloud.waitOnMain(() -> "27".equals(device.status.get("temp"))));
    }

    @Test
    public void anOfflineAirConditionerIsRefused() {
        // Only the device itself is marked offline here, not hub z1. The click must then bring the
        // offline toast and leave the label without the switched-on text.
        device.status.put("online", "0");
        page.findViewById(R.id.tv_fan_open).performClick();
        assertTrue(Pages.toast("设备不在线"));
        assertNotEquals("已开启", Pages.text(page, R.id.tv_air_temp_icon));
    }
}
