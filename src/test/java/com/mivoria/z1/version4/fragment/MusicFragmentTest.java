/*
 * Tests MusicFragment, hosted with loadStatus 0 and an empty loadErrorType and subVersion, for
 * device music of type 017 behind hub z1. Switching on must bring the on toast, send the power
 * operation and set openFlag 1 in the cloud. With hub z1 marked offline, the same click must bring
 * the offline toast and leave openFlag at a value other than 1.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

/** The background-music page: switched on through the cloud, and the page follows the pushed state. */
@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device music;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        music = Pages.device(cloud, "music", "017", "背景音乐");
        // As in the other pages, Pages.host waits 300 ms for the page's first replies before the
        // view is returned.
        page = Pages.host(MusicFragment.getInstance(Pages.bean(music), 0), "loadStatus", "0", "loadErrorType", "", "subVersion", "");
    }

    @After
    public void tearDown() {
        Pages.close();
        TestLink.drop(cloud);
    }

    @Test
    public void switchedOnAndThePageFollowsThePush() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_music_open).performClick();
        assertTrue(Pages.toast("背景音乐已打开"));
        // The switch-on request must reach subset/control with the power operation before the
        // cloud's openFlag is read.
        assertEquals("power", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("1", music.status.get("openFlag"));
    }

    @Test
    public void aMusicBoxBehindAnOfflineGatewayIsRefused() {
        // The hub, not the music box, is marked offline, so the refusal must come from the
        // gateway's state.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_music_open).performClick();
        assertTrue(Pages.toast("设备不在线"));
        assertNotEquals("1", music.status.get("openFlag"));
    }
}
