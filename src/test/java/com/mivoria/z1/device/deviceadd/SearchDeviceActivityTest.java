/*
 * Drives SearchDeviceActivity under Robolectric and advances the main looper's clock by hand to
 * check three things: the countdown text, the time-out toast and the hand-off to
 * SearchFailActivity. setUp points the app at a CloudStandIn and saves the "voice" setting as
 * false. The test builds the screen from an Intent carrying its extras. tearDown then takes that
 * same controller through pause, stop and destroy, so each test has to assign controller before it
 * ends.
 */
package com.mivoria.z1.device.deviceadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The smart-link search for Wi-Fi gateways. No module answers the stand-in's linker, so every
 * search runs out: the linker's own time-out after 25 s, then the screen's 30 s countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceActivityTest {
    private CloudStandIn cloud;
    private ActivityController<SearchDeviceActivity> controller;

    @Before
    public void setUp() {
        // Kept so the last assertion can ask the cloud which requests the screen sent.
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("voice", false);
    }

    @After
    public void tearDown() {
        // Uses the controller that the test stored, so the activity goes through the rest of its
        // lifecycle after each run.
        controller.pause().stop().destroy();
    }

    /**
     * Moves the paused main looper's clock forward n seconds, one second per step, and runs
     * whatever falls due in each step. The countdown can then be read at exact whole-second
     * points.
     */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void aSearchThatFindsNothingCountsDownAndEndsOnTheFailScreen() {
        // as the Wi-Fi screen opens it: network, house, room and floor
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDeviceActivity.class)
                .putExtra("ssid", " home-wifi ").putExtra("password", "12345678")
                .putExtra("houseId", "h1").putExtra("addressTypeCode", "3").putExtra("floor", "2")
                .putExtra("apNet", false);
        controller = Robolectric.buildActivity(SearchDeviceActivity.class, intent).setup();
        SearchDeviceActivity activity = controller.get();
        TextView countdown = activity.findViewById(R.id.bt_sec);
        // Straight after setup the countdown already shows 29, and each idled second lowers it by
        // one. So 23 seconds later it reads 29 - 23 = 6, and after 28 seconds in all it reads 1.
        assertEquals("29秒", countdown.getText().toString());

        seconds(23);
        assertEquals("6秒", countdown.getText().toString());
        // No toast yet: the linker's time-out has not fired after 23 idled seconds.
        assertNull(ShadowToast.getTextOfLatestToast());
        seconds(1); // the linker gives up 25 s after it started
        assertEquals("搜索超时，未发现设备", ShadowToast.getTextOfLatestToast());
        seconds(4);
        assertEquals("1秒", countdown.getText().toString());
        // At 28 seconds the countdown has not run out, so the failure screen is not open yet, even
        // though the search has already timed out.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The 29th second ends the countdown, and only then does the screen move on.
        seconds(1);
        Intent fail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals("home-wifi", fail.getStringExtra("ssid"));
        assertEquals("12345678", fail.getStringExtra("password"));
        assertEquals("h1", fail.getStringExtra("houseId"));
        assertEquals("3", fail.getStringExtra("addressTypeCode"));
        assertEquals("2", fail.getStringExtra("floor"));
        // The default passed here is true, so the check only passes if a false "apNet" extra
        // really reached the fail screen.
        assertFalse(fail.getBooleanExtra("apNet", true));
        assertTrue(activity.isFinishing());
        // With nothing found, no device-add request went to the cloud.
        assertTrue(cloud.requests("aiDevice/add").isEmpty());
    }
}
