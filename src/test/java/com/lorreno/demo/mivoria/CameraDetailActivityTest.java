/*
 * Tests for the camera settings screen against two fakes: the house cloud and the CameraCloud
 * platform object. setUp seeds the device fields, clears CameraCloud, connects the camera to Wi-Fi
 * "Home", binds it under TOKEN, and gives the app the same token. The screen fetches the house's
 * device list and reads Wi-Fi, version and light state. Each toggle then goes either to the camera
 * platform or to the house cloud, and each test checks the effect there.
 */
package com.lorreno.demo.mivoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.openapi.CameraCloud;
import com.lorreno.demo.business.Business;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A camera's settings, as its player (MediaPlayActivity) opens them for the channel's UUID. */
@RunWith(RobolectricTestRunner.class)
public class CameraDetailActivityTest {
    private static final String SN = "7G0ABCD1234EF57";
    /**
     * The camera is bound under this token and the app uses the same one. boundCamera (201) finds
     * the camera by this token and the serial.
     */
    private static final String TOKEN = "lc-13800000003";

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        cloud.deviceOrNew(SN).fields.putAll(Map.of("houseId", "h1", "code", "L2B3C4", "name", "门口", "version", "2.1.0"));
        // CameraCloud.get() is shared across tests, so its cameras and bindings are cleared before
        // seeding.
        CameraCloud.get().reset();
        CameraCloud.get().connectWifi(SN, "Home", "secret12");
        CameraCloud.get().bindDevice(TOKEN, SN, "L2B3C4", "TC1");
        Business.getInstance().setToken(TOKEN);
    }

    private static CameraDetailActivity open() {
        // The UUID is the serial followed by the channel suffix "-0".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraDetailActivity.class).putExtra("UUID", SN + "-0");
        return Robolectric.buildActivity(CameraDetailActivity.class, intent).setup().get();
    }

    private static String text(CameraDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCamerasSettingsAndChangesThem() throws Exception {
        CameraDetailActivity screen = open();
        // The device list is requested for the house saved in preferences.
        assertEquals("h1", cloud.awaitRequest("thirdDevice/deviceList", 5000).param("houseId"));
        assertTrue(TestCloud.waitOnMain(() -> "Home".equals(text(screen, R.id.tv_wifi_name))));
        assertEquals("2.1.0", text(screen, R.id.tv_device_version));
        // The light box ends up ticked from the bound camera's state, and the test waits on the
        // main thread for that.
        assertTrue(TestCloud.waitOnMain(() -> ((CheckBox) screen.findViewById(R.id.cb_device_light)).isChecked()));

        CameraCloud.Camera camera = CameraCloud.get().boundCamera(TOKEN, SN);
        screen.findViewById(R.id.cb_camera_reverse).performClick();
        // The reverse toggle goes to the camera platform and sets frameReversed on the bound
        // camera.
        assertTrue(TestCloud.waitOnMain(() -> camera.frameReversed));
        screen.findViewById(R.id.cb_device_alarm).performClick();
        // The alarm toggle goes to the house cloud as alarmStatus "1", and the stored field
        // follows.
        assertEquals("1", cloud.awaitRequest("thirdDevice/modifyAlarmStatus", 5000).param("alarmStatus"));
        assertTrue(TestCloud.waitOnMain(() -> "1".equals(cloud.device(SN).fields.get("alarmStatus"))));

        screen.findViewById(R.id.tv_delete_device).performClick();
        // Deleting asks for confirmation first. Confirming sends unBindDevice, which clears the
        // device's houseId and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals(SN, cloud.awaitRequest("thirdDevice/unBindDevice", 5000).param("deviceId"));
        assertTrue(TestCloud.waitOnMain(screen::isFinishing));
        assertNull(cloud.device(SN).fields.get("houseId"));
    }

    @Test
    public void aSettingTheCameraRefusesIsNotKept() throws Exception {
        CameraDetailActivity screen = open();
        assertTrue(TestCloud.waitOnMain(() -> "Home".equals(text(screen, R.id.tv_wifi_name))));
        // The camera is unbound after the screen loads, so the next setting change is refused. The
        // screen shows "修改失败" and stays open.
        CameraCloud.get().unbindDevice(TOKEN, SN);

        screen.findViewById(R.id.cb_device_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "修改失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(screen.isFinishing());
    }
}
