/*
 * Tests FanA1Fragment, hosted with fanStateTag 1, for fan fanA1 of type 003 behind hub z1. The
 * switch-on test checks the blade animation, the toast and the cloud's openFlag, then checks that
 * the oscillation key lands in lastKey. The other test removes the device's rid, so a key press
 * must be refused and no lastKey recorded.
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

/** The learned fan page (A1): a learned key goes to the fan and the blade follows the pushed state; a key not learned. */
@RunWith(RobolectricTestRunner.class)
public class FanA1FragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device device;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        device = Pages.device(cloud, "fanA1", "003", "风扇");
        // The only argument the page gets is fanStateTag 1; Pages.host then waits 300 ms before
        // returning the view.
        page = Pages.host(FanA1Fragment.getInstance(Pages.bean(device), 0), "fanStateTag", "1");
    }

    @After
    public void tearDown() {
        Pages.close();
        TestLink.drop(cloud);
    }

    @Test
    public void switchedOnAndTheBladeFollowsThePush() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_fan_open).performClick();
        // The blade gets an animation only once the pushed on-state reaches the page, so this wait
        // is the check that the push arrived.
        assertTrue(TestCloud.waitOnMain(() -> page.findViewById(R.id.iv_fan_blade).getAnimation() != null));
        assertEquals("风扇已打开", TestLink.toastText());
        assertEquals("1", device.status.get("openFlag"));

        page.findViewById(R.id.tv_shake_head).performClick();
        // The shake-head key must reach the cloud as the key name oscillation, stored in the
        // device's lastKey status.
        assertTrue(TestCloud.waitOnMain(() -> "oscillation".equals(device.status.get("lastKey"))));
    }

    @Test
    public void aKeyOfAFanWithoutCodesIsRefused() {
        // Pages.device gives the fan rid r1; removing it leaves the fan with no remote code set,
        // which the page must answer with the not-learned toast.
        device.fields.remove("rid");
        page.findViewById(R.id.tv_shake_head).performClick();
        assertTrue(Pages.toast("该按键未学习"));
        assertNull(device.status.get("lastKey"));
    }
}
