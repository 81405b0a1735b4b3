/*
 * Tests MovieCameraFragment, hosted with loadStatus 0 and loadErrorType 0, for device projector of
 * type 028 behind hub z1. One test presses the power key twice. The first press must bring the on
 * toast, show the green circle and set openFlag 1 in the cloud; the second must send poweroff and
 * hide the circle. The other test removes rid and expects the menu key to be refused with no
 * lastKey stored.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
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

/** The projector page: its power key follows the state the cloud pushes back; a key not learned. */
@RunWith(RobolectricTestRunner.class)
public class MovieCameraFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device projector;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        projector = Pages.device(cloud, "projector", "028", "投影仪");
        page = Pages.host(MovieCameraFragment.getInstance(Pages.bean(projector), 0), "loadStatus", "0", "loadErrorType", "0");
    }

    @After
    public void tearDown() {
        Pages.close();
        TestLink.drop(cloud);
    }

    @Test
    public void poweredOnThenOffAsThePushesSay() throws Exception {
        TestLink.link(cloud, "s1");
        // The green circle is the page's on indicator, looked up once and checked after both
        // presses.
        View on = page.findViewById(R.id.iv_online_green_circle);
        page.findViewById(R.id.tv_tv_open).performClick();
        assertTrue(Pages.toast("投影仪已打开"));
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals("1", projector.status.get("openFlag"));

        // The same key toggles: with openFlag now 1, the second press must go out as the poweroff
        // operation.
        page.findViewById(R.id.tv_tv_open).performClick();
        assertTrue(Pages.toast("投影仪已关闭"));
        assertEquals("poweroff", cloud.lastRequest("subset/control").param("oper"));
        assertEquals(View.GONE, on.getVisibility());
    }

    @Test
    public void aKeyOfAProjectorWithoutCodesIsRefused() {
        // Without the rid from Pages.device, the projector has no remote code set, so the menu key
        // must bring the not-learned toast.
        projector.fields.remove("rid");
        page.findViewById(R.id.tv_tv_menu).performClick();
        assertTrue(Pages.toast("该按键未学习"));
        assertEquals(null, projector.status.get("lastKey"));
    }
}
