/*
 * Drives a thermostat page (type 040 under gateway z1) against the test cloud by tapping its
 * buttons and reading its labels. setUp seeds the gateway and thermostat records before it builds
 * the fragment, so the first status load finds the device switched off at 26. Each test then waits
 * on the main thread for the label that a reply or a push should produce. The first test opens a
 * push link so state changes come back to the page. The second leaves the link dropped, marks the
 * gateway offline and checks that nothing changes.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A thermostat's page: switched on, cooling, warmer, fast wind, following the pushed state; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class TempControlFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device thermostat;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Drops any link left by an earlier test, so the page starts with no push channel.
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        thermostat = cloud.deviceOrNew("t1");
        thermostat.fields.putAll(Map.of("deviceType", "040", "ziId", "z1", "name", "书房温控"));
        thermostat.status.putAll(Map.of("openFlag", "0", "temp", "26"));
        // The bean carries the same id, type, gateway and name as the cloud record just seeded, so
        // the page's requests name that device.
        TempControlFragment fragment = TempControlFragment.getInstance(DevicePage.bean("t1", "040", "z1", "书房温控", 1), 0);
        Bundle args = new Bundle(); // as the pager gives a type 040 page
        args.putString("loadStatus", "0");
        args.putString("loadErrorType", "0");
        fragment.setArguments(args);
        page = DevicePage.host(fragment);
        // Blocks until the initial status load shows the off label, so every test starts from the
        // seeded state.
        assertTrue(TestCloud.waitOnMain(() -> "已关闭".equals(text(R.id.tv_air_temp_icon))));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void switchedOnCooledWarmerAndFasterFollowingThePushedState() throws Exception {
        // With the link open, the cloud's state changes reach the page, and the labels below
        // follow them.
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_fan_open).performClick();
        // Once the device is on, the temperature label shows the seeded 26 with a leading space.
        assertTrue(TestCloud.waitOnMain(() -> " 26".equals(text(R.id.tv_air_temp_icon))));
        page.findViewById(R.id.tv_cold).performClick();
        assertTrue(TestCloud.waitOnMain(() -> page.findViewById(R.id.iv_air_icon_station).getVisibility() == View.VISIBLE));
        page.findViewById(R.id.tv_temperature_add).performClick();
        assertTrue(TestCloud.waitOnMain(() -> " 27".equals(text(R.id.tv_air_temp_icon))));
        page.findViewById(R.id.tv_right_left).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "高速风".equals(text(R.id.tv_air_wind_icon))));
        // The four stored fields are compared as one map, so a failure shows every value the cloud
        // kept.
        assertEquals(Map.of("openFlag", "1", "model", "cold", "temp", "27", "speed", "high"),
                Map.of("openFlag", thermostat.status.get("openFlag"), "model", thermostat.status.get("model"),
                        "temp", thermostat.status.get("temp"), "speed", thermostat.status.get("speed")));
    }

    @Test
    public void aThermostatWhoseGatewayIsOfflineIsNotSwitched() throws Exception {
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_fan_open).performClick();
        // The page still sends the control request, so the refusal comes from the cloud's side.
        assertTrue(cloud.awaitRequest("subset/control", 5000) != null);
        // No new state is expected, so there is nothing to wait for; the sleep and an empty
        // main-thread pass give any late reply time to be applied before the checks.
        Thread.sleep(300);
        TestCloud.waitOnMain(() -> true);
        assertEquals("0", thermostat.status.get("openFlag"));
        assertEquals("已关闭", text(R.id.tv_air_temp_icon));
    }
}
