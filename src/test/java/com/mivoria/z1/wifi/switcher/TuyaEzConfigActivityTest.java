/*
 * Exercises the Wi-Fi pairing screen's progress ring and its outcomes on Robolectric's paused main
 * looper, advancing virtual time one second at a time. setUp creates a house and saves its id as
 * the current house. start opens the screen with network and placement extras, ringStarts waits
 * for the token reply and the first tick, and seconds moves the clock on. The tests cover no
 * device joining until the fail screen at 100 seconds, a joined device being added to the house,
 * and a missing house that leaves the ring at 0%.
 */
package com.mivoria.z1.wifi.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudPairing;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.device.deviceadd.SearchFailActivity;
import com.mivoria.z1.gateway.AddLCSafeCompleteActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/**
 * Pairing a Wi-Fi socket: the screen gets a token for the current house, hands it to the pairing
 * SDK stand-in (which no device joins) and asks the cloud every five seconds from the fifteenth
 * which devices joined with it, for at most 100 seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class TuyaEzConfigActivityTest {
    private CloudStandIn cloud;
    private CloudPairing pairing;
    private CloudHouses.House home;
    /**
     * Set by start and used by tearDown, so every test must call start or tearDown throws
     * NullPointerException.
     */
    private ActivityController<TuyaEzConfigActivity> controller;
    private TuyaEzConfigActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        pairing = CloudPairing.of(cloud);
        home = CloudHouses.of(cloud).addHouse("我的家", "1");
        // The saved houseId is what the token request sends; the third test overwrites it with an
        // empty string.
        SharedpreferencesUtil.save("houseId", home.id);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** As the Wi-Fi screen opens it for a socket of type 1 going to room 3 on floor 1. */
    private void start() {
        // plugType 1 comes back as subtype in the add request and subType on the complete screen;
        // deviceAddress 3 becomes addressTypeCode on the fail screen and addressId on the complete
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuyaEzConfigActivity.class)
                .putExtra("ssid", "home-wifi").putExtra("password", "12345678").putExtra("houseId", home.id)
                .putExtra("deviceAddress", "3").putExtra("floor", "1").putExtra("plugType", "1");
        controller = Robolectric.buildActivity(TuyaEzConfigActivity.class, intent).setup();
        activity = controller.get();
    }

    private String progress() {
        return ((TextView) activity.findViewById(R.id.tv_progress_text)).getText().toString();
    }

    /** Lets the token arrive, then runs the ring to its first second. */
    private void ringStarts() {
        // The token reply arrives asynchronously, so each poll advances one virtual second until
        // the ring first reads 1%.
        assertTrue(TestCloud.waitOnMain(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "1%".equals(progress());
        }));
    }

    /**
     * Advances one second per step, so each per-second tick of the ring runs in turn.
     */
    private void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void noDeviceJoinsSoTheRingRunsOutOnTheFailScreen() throws InterruptedException {
        start();
        ringStarts();
        assertEquals(home.id, cloud.lastRequest("getDeviceToken").param("houseId"));

        // From 1%, fourteen more seconds bring the ring to 15%, the point at which the devices
        // joined with the token are first asked for.
        seconds(14);
        assertEquals("15%", progress());
        // awaitRequest waits up to 5000 ms for that poll to reach the cloud.
        assertEquals(pairing.lastToken().token, cloud.awaitRequest("deviceListOfToken", 5000).param("token"));
        // 15 + 85 = 100 seconds: the ring is full, but the fail screen only opens on the next
        // second.
        seconds(85);
        assertEquals("100%", progress());
        assertNull(shadowOf(activity).getNextStartedActivity());

        seconds(1);
        Intent fail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals("home-wifi", fail.getStringExtra("ssid"));
        assertEquals("12345678", fail.getStringExtra("password"));
        assertEquals(home.id, fail.getStringExtra("houseId"));
        assertEquals("3", fail.getStringExtra("addressTypeCode"));
        assertEquals("1", fail.getStringExtra("floor"));
        assertEquals("010", fail.getStringExtra("deviceType"));
        assertEquals("1", fail.getStringExtra("plugType"));
        // The pairing screen finishes as it hands over, and no add request was made because
        // nothing joined.
        assertTrue(activity.isFinishing());
        assertTrue(cloud.requests("subset/add").isEmpty());
    }

    @Test
    public void aDeviceThatJoinedIsAddedToTheHouseAndTheCompleteScreenOpens() throws InterruptedException {
        start();
        ringStarts();
        // The device joins under the token just issued, before the first poll at the fifteenth
        // second.
        pairing.join(pairing.lastToken().token, "wifi-01", "智能插座");

        seconds(14);
        // Waits for the add call that follows the poll that found wifi-01.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/add") != null));
        CloudStandIn.Request add = cloud.lastRequest("subset/add");
        assertEquals("010", add.param("deviceType"));
        assertEquals("1", add.param("subtype"));
        assertTrue(TestCloud.waitOnMain(() -> activity.isFinishing()));

        Intent complete = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddLCSafeCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("wifi-01", complete.getStringExtra("deviceId"));
        assertEquals("1", complete.getStringExtra("subType"));
        assertEquals("3", complete.getStringExtra("addressId"));
        // Reads the house's device list back from the cloud to confirm the add stored the name,
        // room and floor.
        JSONArray listed = SceneSetup.call("device/aiDevice/list", Map.of("houseId", home.id), null).getJSONArray("data");
        assertEquals(1, listed.size());
        assertEquals("智能插座", listed.getJSONObject(0).getString("name"));
        assertEquals("3", listed.getJSONObject(0).getString("addressId"));
        assertEquals("1", listed.getJSONObject(0).getString("floor"));
    }

    @Test
    public void withoutAHouseTheCloudGivesNoTokenAndNothingRuns() throws InterruptedException {
        // An empty houseId makes the token request fail with the house-not-found message.
        SharedpreferencesUtil.save("houseId", "");
        start();

        assertTrue(TestCloud.waitOnMain(() -> "房屋不存在".equals(SceneSetup.lastToast())));
        // Twenty seconds would pass the first poll at fifteen if the ring had started; with no
        // token it stays at 0% and the 300 ms await finds no poll.
        seconds(20);
        assertEquals("0%", progress());
        assertNull(cloud.awaitRequest("deviceListOfToken", 300));
    }
}
