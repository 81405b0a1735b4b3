/*
 * Opens a gateway's sync info screen the way the gateway's detail page does. It checks the
 * central-air devices the screen lists, the follow shown on each row, and the device search
 * started from its type picker. Tests build the activity with open and wait on the main looper
 * until list shows the expected row count, then act on a row or on the sync button. open and list
 * are static and package-visible, so DeviceSceneFollowActivityTest can reopen this screen and read
 * its rows after setting a follow.
 */
package com.mivoria.z1.mine.mydevice;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudLogs;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.devicelog.LogScreens;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceSyncInfoActivityTest {
    private CloudStandIn cloud;
    private CentralAirHome home;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("sessionId", "s1");
        home = new CentralAirHome(cloud);
    }

    /** As a gateway's detail page opens it. */
    static DeviceSyncInfoActivity open(String houseId, String ziId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSyncInfoActivity.class)
                .putExtra("ziId", ziId).putExtra("houseId", houseId);
        return Robolectric.buildActivity(DeviceSyncInfoActivity.class, intent).setup().get();
    }

    static RecyclerView list(DeviceSyncInfoActivity screen) {
        // layOut runs first so rows delivered since the last read are children before they are
        // counted or read.
        layOut(screen);
        return screen.findViewById(R.id.rv_device_list);
    }

    @Test
    public void theGatewaysCentralAirIsListedWithItsFollowAndARowOpensTheFollowChoice() {
        DeviceSyncInfoActivity screen = open(home.houseId, "z1");
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 2));
        // Rows keep the order of the cloud's list for z1; the second device has no follow, which
        // is shown as 未设置.
        assertEquals(Arrays.asList("客厅空调", "新风"), texts(list(screen), R.id.tv_name));
        assertEquals(Arrays.asList("情景跟随：主卧的卧室网关", "情景跟随：未设置"), texts(list(screen), R.id.tv_scene));

        // Clicking the first row starts DeviceSceneFollowActivity with that row's device, its name
        // and its current follow z2 in followId.
        list(screen).getChildAt(0).performClick();
        Intent follow = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceSceneFollowActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(home.houseId, follow.getStringExtra("houseId"));
        assertEquals("z1", follow.getStringExtra("ziId"));
        assertEquals("a1", follow.getStringExtra("deviceId"));
        assertEquals("客厅空调", follow.getStringExtra("deviceName"));
        assertEquals("z2", follow.getStringExtra("followId"));
    }

    @Test
    public void aSearchOfTheChosenTypeAddsWhatTheGatewayFinds() throws InterruptedException {
        // CloudLogs has gateway z1 answer a bus search with device a4 of type 050, named 地暖. This
        // is arranged before the screen opens.
        CloudLogs.of(cloud).waitOnBus("z1", "a4", "050", "地暖");
        DeviceSyncInfoActivity screen = open(home.houseId, "z1");
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 2));

        screen.findViewById(R.id.tv_sync_device).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's wheel and button are found by their tags; options1 is the type wheel.
        NumberPicker types = picker.getWindow().getDecorView().findViewWithTag("options1");
        assertEquals(0, types.getValue()); // the first row is an air conditioner
        // Index 2 of the type wheel is the type sent below as 050 with model 1.
        types.setValue(2);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();

        // awaitRequest blocks up to 5000 ms for the search to reach the cloud.
        CloudStandIn.Request search = cloud.awaitRequest("subset/search", 5000);
        assertEquals("z1", search.param("ziId"));
        assertEquals("050", search.param("deviceType"));
        assertEquals("1", search.param("deviceModel"));
        // The device found joins as a third row after the two already listed.
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 3));
        assertEquals(Arrays.asList("客厅空调", "新风", "地暖"), texts(list(screen), R.id.tv_name));
    }

    @Test
    public void aSearchOnAGatewayTheCloudDoesNotKnowIsRefused() throws InterruptedException {
        // z9 is a gateway the cloud has no record of.
        DeviceSyncInfoActivity screen = open(home.houseId, "z9");
        // Waiting for the list request means the empty list below is the cloud's answer and not a
        // load still under way.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/centralair/list") != null));
        screen.findViewById(R.id.tv_sync_device).performClick();
        // Submitting without turning the wheel searches with the first type, sent as 040.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("submit").performClick();

        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("网关不存在")));
        assertEquals("040", cloud.awaitRequest("subset/search", 0).param("deviceType"));
        // The refused search adds no row.
        assertEquals(0, list(screen).getChildCount());
    }
}
