package com.lorreno.demo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.openapi.entity.DeviceDetailListData;
import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

/** A lock's details, opened from its live view: its hub, batteries and linked mode; linkage on, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailLockFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device lock;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        cloud.deviceOrNew("v1").fields.put("name", "语音管家");
        lock = cloud.deviceOrNew("LC1");
        // bindZiId ties the lock to the hub v1, whose name open() later waits for in tv_bind_ai.
        lock.fields.putAll(Map.of("deviceType", "023", "houseId", "h1", "bindZiId", "v1"));
        lock.status.put("alkElec", "80");
        lock.status.put("litElec", "60");
        String mode = SceneSetup.addMode("h1", "回家");
        // The trigger must be accepted with flag 1, since the detail screen's tv_safe_model shows
        // the name of this triggered mode, 回家.
        assertEquals(1, SceneSetup.call("subset/sceneModeTrigger/set", Map.of("deviceId", "LC1", "type", "unlock",
                "modeId", mode, "validTimeAfter", "5"), "{}").getIntValue("flag"));
    }

    /** As the live view's menu opens it, with the extras of the hub's device list. */
    private DeviceDetailLCActivity open() {
        DeviceDetailListData.ResponseData.DeviceListBean bean = new DeviceDetailListData.ResponseData.DeviceListBean();
        bean.deviceId = "LC1"; // the platform's serial, which is also the cloud's id of the lock
        bean.name = "入户门锁";
        bean.status = "online";
        bean.channels = new ArrayList<>();
        Bundle extras = new Bundle();
        extras.putSerializable("deviceDetail", bean);
        Intent live = new Intent(RuntimeEnvironment.getApplication(), DeviceOnlineMediaPlayActivity.class)
                .putExtra("addressId", "2").putExtra("id", "LC1").putExtra("deviceId", "LC1").putExtra("deviceType", "023")
                .putExtras(extras);
        // setup() takes the activity through create, start and resume, so its menu icon can be
        // clicked at once.
        DeviceOnlineMediaPlayActivity player = Robolectric.buildActivity(DeviceOnlineMediaPlayActivity.class, live).setup().get();
        player.findViewById(R.id.iv_funtion).performClick();
        // The detail screen is built from the intent the click actually recorded, so it gets
        // exactly the extras the live view passes on.
        Intent detail = shadowOf(player).getNextStartedActivity();
        DeviceDetailLCActivity screen = Robolectric.buildActivity(DeviceDetailLCActivity.class, detail).setup().get();
        // The hub's name arrives with the detail screen's cloud reply; waiting for it keeps the
        // assertions below from reading text that is not yet filled in.
        assertTrue(TestCloud.waitOnMain(() -> "语音管家".equals(text(screen, R.id.tv_bind_ai))));
        return screen;
    }

    private static String text(DeviceDetailLCActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theLockShowsItsSettingsKeepsItsLinkageAndIsDeleted() {
        DeviceDetailLCActivity screen = open();
        assertEquals("回家", text(screen, R.id.tv_safe_model));
        assertEquals("碱性电池80%、锂电池60%", text(screen, R.id.tv_electric));
        assertEquals("场景联动关", text(screen, R.id.tv_local_stage));
        screen.findViewById(R.id.cb_device_defence).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "场景联动开".equals(text(screen, R.id.tv_local_stage))));
        assertEquals("1", String.valueOf(lock.fields.get("modeTriggerFlag")));

        // A second open() loads its state from the cloud again, so a checked box proves the flag
        // was stored and not only toggled in the first view.
        DeviceDetailLCActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_device_defence)).isChecked());
        again.findViewById(R.id.rl_detele).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(again::isFinishing));
        // After the confirmed delete, the cloud's record of the lock no longer holds a houseId.
        assertNull(lock.fields.get("houseId"));
    }

    @Test
    public void aLinkageTheCloudRefusesLeavesTheSwitchOff() {
        DeviceDetailLCActivity screen = open();
        cloud.removeDevice("LC1"); // deleted meanwhile on another phone
        screen.findViewById(R.id.cb_device_defence).performClick();
        // Seeing the request proves that the click reached the cloud, which refuses it because the
        // device is gone.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/setModeTriggerFlag") != null));
        // No reply is exposed to wait on, so the main looper is run for half a second; the refusal
        // must be handled before the checkbox and label are read.
        long replied = System.currentTimeMillis() + 500;
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > replied); // the reply handled
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_device_defence)).isChecked());
        assertEquals("场景联动关", text(screen, R.id.tv_local_stage));
    }
}
