/*
 * Walks the hub firmware flow from the device details screen into SolidVersionActivity and checks
 * both upgrade paths against the cloud. setUp gives hub z1 version 1.0.3 and model 2 and has the
 * cloud offer 1.0.5 for model 2. It then opens DeviceDetailActivity, follows the firmware row to
 * the intent it starts, builds the firmware screen from that intent and asks it to check for a
 * newer version. Tests press the remote (tv_service_update) or local (tv_to_update) button and
 * wait through the screen's polls with polled. They read the result from the screen, the toast and
 * the hub's fields on the cloud.
 */
package com.mivoria.z1.mine.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudPairing;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.fragment.Scene5Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A hub's firmware: the newer one the cloud offers found and installed by a remote upgrade; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class SolidVersionActivityTest {
    private CloudStandIn cloud;
    /**
     * The cloud's record of hub z1; tests change its fields and status and read the version back
     * from it.
     */
    private CloudStandIn.Device hub;
    /**
     * The firmware screen left by setUp, already showing the offered 1.0.5.
     */
    private SolidVersionActivity screen;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        hub = cloud.deviceOrNew("z1");
        // deviceModel 2 matches the model the firmware is offered for below, and version 1.0.3 is
        // older than the 1.0.5 offered.
        hub.fields.putAll(Map.of("deviceType", "000", "deviceModel", "2", "name", "客厅网关", "version", "1.0.3",
                "standardName", "A2", "standardCode", "A2"));
        // the main screen's scene page has made the LAN search that the firmware screen sends with
        if (Scene5Fragment.getUdpBroadcast() == null) {
            // getUdpBroadcast is a static accessor, so once it returns non-null, later setUps in
            // the run skip hosting the fragment again.
            DevicePage.host(new Scene5Fragment());
        }
        // The image URL points back at the same cloud, so the local path downloads it from
        // api/ota/firmware.
        CloudPairing.of(cloud).offerFirmware("2", "1.0.5", cloud.baseUrl() + "api/ota/firmware?version=1.0.5");
        // the hub's details open the firmware screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra("isOwner", 1).putExtra("ziId", "z1").putExtra("deviceVersion", "2")
                .putExtra("deviceName", "客厅网关").putExtra("devicePosition", AddressNameUtil.getAddressName("2"));
        DeviceDetailActivity details = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // Waiting until the details show 1.0.3 means they have loaded the hub from the cloud
        // before the firmware row is used.
        assertTrue(TestCloud.waitOnMain(() -> "1.0.3".equals(((TextView) details.findViewById(R.id.tv_device_solid_version)).getText().toString())));
        details.findViewById(R.id.rl_device_solid_version).performClick();
        Intent firmware = shadowOf(details).getNextStartedActivity();
        // Here the details flag 1.0.5 as new with 1; the last test shows a case where the flag
        // stays 0.
        assertEquals("1", firmware.getStringExtra("isNewOtaFlag"));
        screen = Robolectric.buildActivity(SolidVersionActivity.class, firmware).setup().get();
        assertEquals("1.0.3", text(R.id.tv_now_version));
        // Asking for a check shows the offered version and the remote upgrade button once the
        // cloud answers.
        screen.findViewById(R.id.rl_solid_version_update).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "1.0.5".equals(text(R.id.tv_new_version_name))));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_service_update).getVisibility());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the screen's two-second polls run until the condition holds. */
    private static boolean polled(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds. Each round moves the main looper's clock two seconds so one poll
        // fires, then sleeps 50 ms so work on other threads can post back. That allows about 200
        // seconds of screen time for about 5 real seconds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition met in the last round still counts.
        return condition.getAsBoolean();
    }

    @Test
    public void theNewerFirmwareIsInstalledRemotely() throws Exception {
        // The remote upgrade is asked of the cloud; the screen then polls until the version it
        // reads back changes.
        screen.findViewById(R.id.tv_service_update).performClick();
        assertTrue(polled(() -> "1.0.5".equals(text(R.id.tv_now_version))));
        assertEquals("固件升级成功", TestLink.toastText());
        // The cloud's hub now reports 1.0.5, and the new-version row is hidden.
        assertEquals("1.0.5", hub.fields.get("version"));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_new_version).getVisibility());
    }

    @Test
    public void aLocalUpgradeWhoseHubDoesNotAnswerOnTheLanFails() throws Exception {
        // The image has been fetched from the offered URL by the steps in setUp alone, with no
        // further tap.
        assertTrue(cloud.awaitRequest("ota/firmware", 5000) != null);
        Thread.sleep(300); // the image is written to the cache
        SharedpreferencesUtil.save("z1", "127.0.0.1"); // where the LAN search found the hub; nothing answers there
        screen.findViewById(R.id.tv_to_update).performClick(); // searches the LAN again first, for five seconds
        // The stage text shows 升级失败 once the polls have run past the failed LAN attempt.
        assertTrue(polled(() -> "升级失败".equals(text(R.id.tv_ota_stage_declare))));
        // The failure also goes to the cloud through chageDeviceState, which leaves upgradeStatus
        // 5 on the hub and its version at 1.0.3.
        assertTrue(cloud.awaitRequest("zidevice/chageDeviceState", 5000) != null);
        assertTrue(TestCloud.waitOnMain(() -> "5".equals(hub.fields.get("upgradeStatus"))));
        assertEquals("1.0.3", hub.fields.get("version"));
    }

    @Test
    public void firmwareWhoseMinorNumberGrowsToTwoDigitsIsOffered() throws Exception {
        // 1.9 against 1.10: compared as text, 1.10 sorts before 1.9, so the offer is seen only if
        // the minor numbers are compared as numbers (9 < 10).
        hub.fields.put("version", "1.9");
        // The cloud now offers 1.10 for model 2.
        CloudPairing.of(cloud).offerFirmware("2", "1.10", cloud.baseUrl() + "api/ota/firmware?version=1.10");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra("isOwner", 1).putExtra("ziId", "z1").putExtra("deviceVersion", "2")
                .putExtra("deviceName", "客厅网关").putExtra("devicePosition", AddressNameUtil.getAddressName("2"));
        DeviceDetailActivity details = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        assertTrue(TestCloud.waitOnMain(() -> "1.9".equals(((TextView) details.findViewById(R.id.tv_device_solid_version)).getText().toString())));
        details.findViewById(R.id.rl_device_solid_version).performClick();
        Intent firmware = shadowOf(details).getNextStartedActivity();
        assertEquals("0", firmware.getStringExtra("isNewOtaFlag")); // the cloud's own flag does not mark it
        screen = Robolectric.buildActivity(SolidVersionActivity.class, firmware).setup().get();
        assertEquals("1.9", text(R.id.tv_now_version));

        // The firmware screen makes its own comparison after loading, without the check tap setUp
        // used, and offers both the local and the remote upgrade.
        assertTrue(TestCloud.waitOnMain(() -> "1.10".equals(text(R.id.tv_new_version_name))));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_new_version).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_to_update).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_service_update).getVisibility());
    }

    @Test
    public void anOfflineHubIsNotUpgraded() throws Exception {
        // Once the hub is marked offline, the remote upgrade is refused with 设备不在线, and neither
        // the cloud's version nor the screen changes.
        hub.status.put("online", "0");
        screen.findViewById(R.id.tv_service_update).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertEquals("1.0.3", hub.fields.get("version"));
        assertEquals("1.0.3", text(R.id.tv_now_version));
    }
}
