/*
 * Drives DeviceOtherNameActivity under Robolectric against the cloud returned by
 * TestCloud.pointAppAtCloud. Every test opens the screen with the same extras through start(). It
 * edits an alias through the dialog that a row opens, then checks the text on screen and what the
 * cloud received or stored. setUp seeds device d1 with its name and ziId before any screen opens,
 * because the screen's title is built from that name. Every test must call start, since tearDown
 * tears down whichever controller start assigned last.
 */
package com.mivoria.z1.version5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

/** A sub-device's two aliases: shown, each saved, both cleared. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOtherNameActivityTest {
    /**
     * The cloud every request of the screen reaches; the tests read back its requests and its
     * device fields.
     */
    private CloudStandIn cloud;
    private CloudStandIn.Device lamp;
    private ActivityController<DeviceOtherNameActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // deviceOrNew creates d1 when it is absent. No test creates d9, and the refusal test
        // depends on that.
        lamp = cloud.deviceOrNew("d1");
        lamp.fields.put("name", "吊灯");
        lamp.fields.put("ziId", "z1");
    }

    @After
    public void tearDown() {
        // This dereferences controller without a null check, so it relies on each test having
        // called start. After the first test restarts the screen, it is the second screen that
        // gets torn down here.
        controller.pause().stop().destroy();
    }

    /** As a device page opens it from its "more" sheet. */
    private DeviceOtherNameActivity start(String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceOtherNameActivity.class)
                .putExtra("ziId", "z1").putExtra("deviceType", "008").putExtra("deviceModel", "0")
                .putExtra("addressId", "1").putExtra("deviceId", deviceId);
        // setup() runs the activity through create, start and resume, so the screen's first load
        // is already on its way when start returns.
        controller = Robolectric.buildActivity(DeviceOtherNameActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(DeviceOtherNameActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row and saves the name in the dialog it opens. */
    private static void rename(DeviceOtherNameActivity activity, int row, String name) {
        activity.findViewById(row).performClick();
        // The row tap must show its dialog at once, because getLatestDialog only returns the most
        // recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
    }

    @Test
    public void bothAliasesAreSavedAndShownAgain() throws Exception {
        DeviceOtherNameActivity activity = start("d1");
        // waitOnMain keeps running the main looper until the condition holds. The title, the
        // device name with its suffix, only appears once the cloud has answered the first load.
        assertTrue(TestCloud.waitOnMain(() -> "吊灯别名设置".equals(text(activity, R.id.tv_set_device))));
        assertEquals("", text(activity, R.id.tv_device_alias));

        rename(activity, R.id.rl_name, "大灯");
        assertTrue(TestCloud.waitOnMain(() -> "大灯".equals(text(activity, R.id.tv_device_alias))));
        CloudStandIn.Request sent = cloud.lastRequest("subset/setDeviceAlias");
        // The device-alias row sends no addressAlias parameter, so the two aliases travel in
        // separate requests, one per row.
        assertNull(sent.param("addressAlias"));
        assertEquals("z1", sent.param("ziId"));
        rename(activity, R.id.rl_position, "客厅顶");
        assertTrue(TestCloud.waitOnMain(() -> "客厅顶".equals(text(activity, R.id.tv_position_alias))));
        // Each row has already saved its alias, so the confirm button only has to close the
        // screen.
        activity.findViewById(R.id.bt_sure).performClick();
        assertTrue(activity.isFinishing());

        // Destroying the screen and opening a new one proves that both aliases come back from the
        // cloud rather than from the old activity.
        controller.pause().stop().destroy();
        DeviceOtherNameActivity again = start("d1");
        assertTrue(TestCloud.waitOnMain(() -> "大灯".equals(text(again, R.id.tv_device_alias))));
        assertEquals("客厅顶", text(again, R.id.tv_position_alias));

        // The clear button asks for confirmation first. Confirming empties both aliases, and the
        // cloud then stores empty strings rather than dropping the fields.
        again.findViewById(R.id.bt_start_config).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "".equals(text(again, R.id.tv_position_alias))));
        assertEquals("", text(again, R.id.tv_device_alias));
        assertEquals("", lamp.fields.get("deviceAlias"));
        assertEquals("", lamp.fields.get("positionAlias"));
    }

    @Test
    public void aBlankAliasIsRefusedBeforeItIsSent() {
        DeviceOtherNameActivity activity = start("d1");
        assertTrue(TestCloud.waitOnMain(() -> "吊灯别名设置".equals(text(activity, R.id.tv_set_device))));

        // An alias of spaces only is rejected with a toast. lastRequest returning null below shows
        // that nothing was sent.
        rename(activity, R.id.rl_name, "   ");

        assertEquals("别名不能为空", SceneSetup.lastToast());
        assertNull(cloud.lastRequest("subset/setDeviceAlias"));
    }

    @Test
    public void whatTheCloudRefusesIsShownAsItsMessage() {
        DeviceOtherNameActivity activity = start("d9");
        // d9 does not exist on the cloud, so the first load already fails with this message.
        assertTrue(TestCloud.waitOnMain(() -> "设备不存在".equals(SceneSetup.lastToast())));

        // Clearing the toasts makes the next wait see the toast from the rename rather than the
        // one left by the load.
        ShadowToast.reset();

        rename(activity, R.id.rl_name, "大灯");

        assertTrue(TestCloud.waitOnMain(() -> "设备不存在".equals(SceneSetup.lastToast())));
        assertEquals("d9", cloud.lastRequest("subset/setDeviceAlias").param("deviceId"));
        assertEquals("", text(activity, R.id.tv_device_alias));
    }
}
