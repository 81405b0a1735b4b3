/*
 * Checks the Wi-Fi socket firmware screen against socket w1 in the test cloud, which runs version
 * 1.0 and has 2.0 held for it. start opens the screen with the extras a detail page sends,
 * including the reported version. offered tells whether both the new-version row and the upgrade
 * button are visible. The tests cover an upgrade confirmed through a dialog, a socket already on
 * the held version, and an unknown device id.
 */
package com.mivoria.z1.wifi.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A Wi-Fi socket's firmware: the version it runs, the one the cloud holds for it, the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class WifiSolidVersionActivityTest {
    private CloudStandIn cloud;
    private ActivityController<WifiSolidVersionActivity> controller;
    private WifiSolidVersionActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // deviceOrNew creates w1 if absent; version and newVersion are the two fields the tests
        // compare.
        CloudStandIn.Device socket = cloud.deviceOrNew("w1");
        socket.fields.put("version", "1.0");
        socket.fields.put("newVersion", "2.0");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** As the socket's detail page would open it, with the version the socket reported. */
    private void start(String deviceId, String nowVersion) {
        // nowVersion is shown before any reply arrives, which is why the first test reads it
        // straight after start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiSolidVersionActivity.class)
                .putExtra("deviceModel", "4").putExtra("deviceType", "010").putExtra("deviceId", deviceId)
                .putExtra("deviceAddress", "3").putExtra("ziId", "").putExtra("nowVersion", nowVersion)
                .putExtra("isNewOtaFlag", "0");
        controller = Robolectric.buildActivity(WifiSolidVersionActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both views must be visible; one alone does not count as an offer.
     */
    private boolean offered() {
        return activity.findViewById(R.id.rl_new_version).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.tv_to_update).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theHeldFirmwareIsOfferedAndAfterTheUpgradeTheSocketRunsIt() {
        start("w1", "1.0");
        assertEquals("1.0", text(R.id.tv_now_version));
        // Waited on because the held version comes from an asynchronous cloud reply.
        assertTrue(TestCloud.waitOnMain(this::offered));
        assertEquals("2.0", text(R.id.tv_new_version_name));

        activity.findViewById(R.id.tv_to_update).performClick();
        // The latest dialog is the confirmation opened by the tap; its sure button sends the
        // upgrade.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm_sure).performClick();

        // The shown version turns to 2.0 only after the confirmUpgrade reply; then the offer row
        // is hidden and the cloud record updated.
        assertTrue(TestCloud.waitOnMain(() -> "2.0".equals(text(R.id.tv_now_version))));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_new_version).getVisibility());
        assertEquals("w1", cloud.lastRequest("confirmUpgrade").param("deviceId"));
        assertEquals("2.0", cloud.device("w1").fields.get("version"));
    }

    @Test
    public void aSocketOnTheHeldFirmwareIsOfferedNothing() {
        // The cloud record and the reported version are both 2.0, so nothing is newer.
        cloud.device("w1").fields.put("version", "2.0");
        start("w1", "2.0");

        // Here the latest dialog is the loading dialog shown while the version is fetched; its
        // closing marks the reply as handled before visibility is checked.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestCloud.waitOnMain(() -> !loading.isShowing()));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_new_version).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_to_update).getVisibility());
    }

    @Test
    public void aDeviceTheCloudDoesNotKnowGetsItsMessage() {
        start("w9", "1.0");

        // w9 was never created in the cloud.
        assertTrue(TestCloud.waitOnMain(() -> "设备不存在".equals(SceneSetup.lastToast())));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_new_version).getVisibility());
    }
}
