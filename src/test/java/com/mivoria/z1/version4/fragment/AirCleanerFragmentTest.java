/*
 * Hosts AirCleanerFragment for device cleaner through Pages.host with loadStatus and loadErrorType
 * 0, checking that open and close reach the cloud, bring their toasts and start or stop the blade
 * animation, and that an offline gateway refuses a key with a toast. Pages.close and TestLink.drop
 * after each test release the host and the link.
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

/** The air-cleaner page: switched on and off, the blade following the pushed state; a cleaner behind an offline gateway. */
@RunWith(RobolectricTestRunner.class)
public class AirCleanerFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device device;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        device = Pages.device(cloud, "cleaner", "029", "净化器");
        page = Pages.host(AirCleanerFragment.getInstance(Pages.bean(device), 0), "loadStatus", "0", "loadErrorType", "0");
    }

    @After
    public void tearDown() {
        Pages.close();
        TestLink.drop(cloud);
    }

    @Test
    public void switchedOnAndOffAsThePushesSay() throws Exception {
        TestLink.link(cloud, "s1");
        // The blade's animation shows the state on screen: set after opening, cleared after
        // closing.
        View blade = page.findViewById(R.id.iv_fan_blade);
        page.findViewById(R.id.tv_fan_open).performClick();
        assertTrue(Pages.toast("净化器已打开"));
        assertNotNull(blade.getAnimation());

        page.findViewById(R.id.tv_fan_close).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "0".equals(device.status.get("openFlag"))));
        assertTrue(Pages.toast("净化器已关闭"));
        assertNull(blade.getAnimation());
    }

    @Test
    public void aCleanerBehindAnOfflineGatewayIsRefused() {
        cloud.device("z1").status.put("online", "0");
        // The sleep key, pressed while z1 is offline, is refused before any lastKey is recorded.
        page.findViewById(R.id.tv_sleep).performClick();
        assertTrue(Pages.toast("设备不在线"));
        assertNull(device.status.get("lastKey"));
    }
}
