/*
 * Tests FanA2Fragment, hosted with loadStatus 0, an empty loadErrorType and subVersion Y, for fan
 * fanA2 of type 003. Switching on must start the blade animation and set openFlag 1 in the cloud.
 * Switching off must set openFlag 0 and clear the animation. A fan marked offline must get the
 * offline toast, with no animation and no openFlag 1.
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

/** The infrared fan page (A2): switched on and off, the blade following the pushed state; a fan offline. */
@RunWith(RobolectricTestRunner.class)
public class FanA2FragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device device;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        device = Pages.device(cloud, "fanA2", "003", "风扇");
        // Pages.host pairs these strings as key and value, so the list must keep an even length.
        page = Pages.host(FanA2Fragment.getInstance(Pages.bean(device), 0), "loadStatus", "0", "loadErrorType", "", "subVersion", "Y");
    }

    @After
    public void tearDown() {
        Pages.close();
        TestLink.drop(cloud);
    }

    @Test
    public void switchedOnAndOffAsThePushesSay() throws Exception {
        TestLink.link(cloud, "s1");
        // The blade is looked up once and reused, since its animation is checked after both the on
        // click and the off click.
        View blade = page.findViewById(R.id.iv_fan_blade);
        page.findViewById(R.id.tv_fan_open).performClick();
        assertTrue(TestCloud.waitOnMain(() -> blade.getAnimation() != null));
        assertEquals("风扇已打开", TestLink.toastText());
        assertEquals("1", device.status.get("openFlag"));

        page.findViewById(R.id.tv_fan_close).performClick();
        // The animation is checked right after the cloud shows openFlag 0, so the page must have
        // stopped the blade by the time the off state is stored.
        assertTrue(TestCloud.waitOnMain(() -> "0".equals(device.status.get("openFlag"))));
        assertNull(blade.getAnimation());
    }

    @Test
    public void aFanOfflineIsRefused() {
        // The fan itself is marked offline, so the open click must be refused before anything
        // changes in the cloud.
        device.status.put("online", "0");
        page.findViewById(R.id.tv_fan_open).performClick();
        assertTrue(Pages.toast("设备不在线"));
        assertNull(page.findViewById(R.id.iv_fan_blade).getAnimation());
        assertNotEquals("1", device.status.get("openFlag"));
    }
}
