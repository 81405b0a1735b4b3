/*
 * Inflates the device panel layout and drives its collect box against the test cloud. A click
 * flips the box and sends collectdevice/open with the device and the selected house, and a toast
 * confirms the result; when the house is VIRTUAL_HOME, or the box has no device, nothing is sent.
 * A settings flag read by DifferConstans.initDiffer hides the box. setUp selects house h1 in both
 * settings stores, and tearDown resets them and the flag, because those stores outlive each test.
 */
package com.mivoria.z1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceCollectCheckBoxTest {
    /**
     * A house id in which the box refuses to act and shows a toast instead, as the second test
     * checks.
     */
    private static final String VIRTUAL_HOME = "26a7a2e9fff8ce3e660ca6e495af977z";

    private CloudStandIn cloud;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        saveHouse("h1");
    }

    @After
    public void tearDown() {
        // The app's settings helpers keep their stores in statics that outlive the test.
        saveHouse("");
        SPUtils.getInstance().remove(DifferConstans.APPID_S_VOICE + "_isShowCollect");
        // Re-reads the settings after the flag is removed, so later tests see the default.
        DifferConstans.initDiffer();
    }

    /**
     * Selects the home as the home screen does (SharedpreferencesUtil); VirtualHouseUtils reads
     * the same "hilight" store through SPUtils, which in this JVM may hold an earlier test's copy.
     */
    private static void saveHouse(String houseId) {
        SharedpreferencesUtil.save("houseId", houseId);
        SPUtils.getInstance("hilight").put("houseId", houseId);
    }

    /** The device panel's box, as the panel screen inflates and fills it. */
    private DeviceCollectCheckBox panelBox(DeviceEntityV4.DataBean.DevicesBean device) {
        // Setting the inflated layout as the content attaches the box before it is filled.
        View screen = LayoutInflater.from(activity).inflate(R.layout.fragment_scene_panel, null);
        activity.setContentView(screen);
        DeviceCollectCheckBox box = screen.findViewById(R.id.tv_device_collect);
        box.setDevicesBean(device);
        return box;
    }

    /**
     * The model and type set here come back as the deviceModel and deviceType params of the
     * request.
     */
    private static DeviceEntityV4.DataBean.DevicesBean device(String id, boolean collected) {
        DeviceEntityV4.DataBean.DevicesBean device = new DeviceEntityV4.DataBean.DevicesBean();
        device.setId(id);
        device.setDeviceModel("2");
        device.setDeviceType("033");
        device.setCollect(collected);
        return device;
    }

    /**
     * Returns null when there is no toast, or when the toast has no view holding the standard
     * message text.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void clickFlipsTheDeviceOnTheCloudAndConfirms() {
        DeviceCollectCheckBox box = panelBox(device("d1", true));
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());

        box.performClick();
        // The box flips as soon as it is clicked, before the cloud's reply toast appears.
        assertFalse(box.isChecked());
        assertTrue(TestCloud.waitOnMain(() -> "取消常用设备成功".equals(toastText())));
        CloudStandIn.Request sent = cloud.lastRequest("collectdevice/open");
        assertEquals("false", sent.param("open"));
        assertEquals("d1", sent.param("deviceId"));
        assertEquals("2", sent.param("deviceModel"));
        assertEquals("033", sent.param("deviceType"));
        assertEquals("h1", sent.param("houseId"));
        // The cloud's own record of d1 follows the request.
        assertFalse(cloud.device("d1").collect);

        box.performClick();
        assertTrue(box.isChecked());
        assertTrue(TestCloud.waitOnMain(() -> "添加常用设备成功".equals(toastText())));
        // One request per click, and the second sends open=true.
        assertEquals(2, cloud.requests("collectdevice/open").size());
        assertEquals("true", cloud.lastRequest("collectdevice/open").param("open"));
        assertTrue(cloud.device("d1").collect);
    }

    @Test
    public void clickSendsNothingInTheVirtualHomeOrWithoutADevice() throws InterruptedException {
        // A box without a device is hidden; the click on it must still send nothing.
        DeviceCollectCheckBox noDevice = panelBox(null);
        assertEquals(View.GONE, noDevice.getVisibility());
        noDevice.performClick();

        saveHouse(VIRTUAL_HOME);
        DeviceCollectCheckBox box = panelBox(device("d2", false));
        box.performClick();
        // In the virtual home the click leaves the box unchecked and only shows the refusal.
        assertFalse(box.isChecked());
        assertEquals("虚拟家庭不支持该操作，更多功能请添加实物进行体验", toastText());

        // Waits 300 ms and expects no collect request from either case.
        assertNull(cloud.awaitRequest("collectdevice", 300));
    }

    @Test
    public void boxIsHiddenWhenCollectIsSwitchedOff() {
        // The setting the general settings screen saves, read at the app's start.
        SPUtils.getInstance().put(DifferConstans.APPID_S_VOICE + "_isShowCollect", false);
        // Re-reads settings so that the false flag stored above takes effect.
        DifferConstans.initDiffer();

        assertEquals(View.GONE, panelBox(device("d3", false)).getVisibility());
    }
}
