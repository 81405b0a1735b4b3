/*
 * Drives the scene-follow chooser the way its callers open it, through Robolectric with the app
 * pointed at the cloud from TestCloud, and checks the gateways it offers and the setSceneFollow
 * requests it sends. Each test builds the activity from the extras houseId, ziId, deviceId,
 * deviceName and followId. It waits on the main looper for the gateway rows, then clicks rows and
 * the confirm or clear button. Results are read back from the cloud's recorded requests and device
 * fields, and the first test also reopens DeviceSyncInfoActivity to see the change from the other
 * side.
 */
package com.mivoria.z1.mine.mydevice;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.device.deviceadd.SearchH3eDeviceActivity;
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
public class DeviceSceneFollowActivityTest {
    private CloudStandIn cloud;
    private CentralAirHome home;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The session is saved before any activity is built, so it is in place when the screens'
        // onCreate runs.
        SharedpreferencesUtil.save("sessionId", "s1");
        // CentralAirHome seeds the cloud with the house these tests use. The assertions expect
        // gateway z1 to hold 客厅空调 (a1, following z2) and 新风 (a2, no follow), next to the gateways
        // 主卧的卧室网关 (z2) and 书房的书房网关.
        home = new CentralAirHome(cloud);
    }

    /** As the sync info screen opens it for one of its rows. */
    private DeviceSceneFollowActivity open(String deviceId, String deviceName, String followId) {
        // Defaults to home's house and gateway z1, the gateway the devices under test sit behind.
        return open(home.houseId, "z1", deviceId, deviceName, followId);
    }

    /**
     * An empty followId means the device follows nothing yet; the first test shows the clear
     * button hidden in that case.
     */
    private static DeviceSceneFollowActivity open(String houseId, String ziId, String deviceId, String deviceName,
            String followId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSceneFollowActivity.class)
                .putExtra("houseId", houseId).putExtra("deviceName", deviceName).putExtra("ziId", ziId)
                .putExtra("deviceId", deviceId).putExtra("followId", followId);
        // Rows arrive after the cloud answers, so callers wait for them with TestCloud.waitOnMain
        // instead of reading the list at once.
        return Robolectric.buildActivity(DeviceSceneFollowActivity.class, intent).setup().get();
    }

    /** A hub added by its scanned code to a room on a floor of the house, as the adding flow does. */
    private void addHub(String houseId, String code, String room, String floor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchH3eDeviceActivity.class)
                .putExtra("ssid", "").putExtra("password", "").putExtra("houseId", houseId)
                .putExtra("deviceCode", "000").putExtra("addressTypeCode", room).putExtra("floor", floor)
                .putExtra("result", code);
        SearchH3eDeviceActivity adding = Robolectric.buildActivity(SearchH3eDeviceActivity.class, intent).setup().get();
        // The adding screen finishes itself once the hub is added. Waiting for that, then checking
        // the hub's houseId on the cloud, makes sure the hub belongs to this house before the
        // chooser is opened.
        assertTrue(TestCloud.waitOnMain(adding::isFinishing));
        assertEquals(houseId, cloud.device(code).fields.get("houseId"));
    }

    private static RecyclerView list(DeviceSceneFollowActivity screen) {
        // layOut is called before every read so rows bound since the last read are present as
        // children.
        layOut(screen);
        return screen.findViewById(R.id.rv_gateway_list);
    }

    private static boolean checked(DeviceSceneFollowActivity screen, int row) {
        // The row index counts laid-out children, which matches list positions only while every
        // row is on screen; the lists here hold at most two rows.
        return ((CheckBox) list(screen).getChildAt(row).findViewById(R.id.cb_device_choose)).isChecked();
    }

    @Test
    public void anotherGatewayChosenIsFollowedAndTheListShowsIt() {
        // a2 has no follow yet, hence the empty followId and the hidden clear button.
        DeviceSceneFollowActivity screen = open("a2", "新风", "");
        assertEquals(View.GONE, screen.findViewById(R.id.tv_clear).getVisibility());
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 2));
        // the device's own gateway z1 is not offered
        assertEquals(Arrays.asList("主卧的卧室网关", "书房的书房网关"), texts(list(screen), R.id.tv_home_name));

        // Clicking ll_root, the row itself, selects it; the checkbox is read back to prove the
        // selection took.
        list(screen).getChildAt(0).findViewById(R.id.ll_root).performClick();
        assertTrue(checked(screen, 0));
        screen.findViewById(R.id.tv_confirm).performClick();

        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("设置成功")));
        // The chosen row, 主卧的卧室网关, is sent as followZiId z2 together with the device and the
        // house.
        CloudStandIn.Request sent = cloud.lastRequest("subset/centralair/setSceneFollow");
        assertEquals("a2", sent.param("deviceId"));
        assertEquals("z2", sent.param("followZiId"));
        assertEquals(home.houseId, sent.param("houseId"));
        assertTrue(screen.isFinishing());

        // The sync info screen for z1 now shows its second row, 新风, following the chosen gateway.
        DeviceSyncInfoActivity info = DeviceSyncInfoActivityTest.open(home.houseId, "z1");
        assertTrue(TestCloud.waitOnMain(() -> DeviceSyncInfoActivityTest.list(info).getChildCount() == 2));
        assertEquals("情景跟随：主卧的卧室网关", texts(DeviceSyncInfoActivityTest.list(info), R.id.tv_scene).get(1));
    }

    @Test
    public void aHubOnAFloorOfAVillaIsOfferedWithItsFloor() {
        // CloudHouses adds a house named 别墅 with the floors string 1,2; both hubs go into the
        // house it returns.
        String villa = CloudHouses.of(cloud).addHouse("别墅", "1,2").id;
        addHub(villa, "A1B2C3D4E5F1", "1", "1");
        addHub(villa, "A1B2C3D4E5F2", "2", "2");

        // the air conditioner behind the living-room hub
        DeviceSceneFollowActivity screen = open(villa, "A1B2C3D4E5F1", "a7", "客厅空调", "");
        // One row only: the first hub is the device's own gateway and is left out, so just the
        // second hub is offered.
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 1));
        // The offered name puts the floor first: floor 2 gives 2楼 and room code 2 gives 主卧,
        // followed by 智能网关.
        assertEquals(Arrays.asList("2楼主卧的智能网关"), texts(list(screen), R.id.tv_home_name));

        list(screen).getChildAt(0).findViewById(R.id.ll_root).performClick();
        assertTrue(checked(screen, 0));
    }

    @Test
    public void theFollowIsClearedOnceConfirmed() {
        // a1 already follows z2, so the z2 row opens checked.
        DeviceSceneFollowActivity screen = open("a1", "客厅空调", "z2");
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 2));
        assertTrue(checked(screen, 0));

        screen.findViewById(R.id.tv_clear).performClick();
        // Clearing asks for confirmation in a dialog, and only the click on its sure button goes
        // on to clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();

        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("清除成功")));
        // Clearing sends the same setSceneFollow call with an empty followZiId, after which the
        // cloud holds no sceneFollow field for the device.
        assertEquals("", cloud.lastRequest("subset/centralair/setSceneFollow").param("followZiId"));
        assertNull(cloud.device("a1").fields.get("sceneFollow"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anOfflineGatewayIsNotChosenAndARefusalKeepsTheScreen() {
        // The confirm for a9 is refused by the cloud with 设备不存在 further down.
        DeviceSceneFollowActivity screen = open("a9", "客厅空调", "");
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 2));
        // Row 1 is the offline gateway; clicking it leaves its checkbox clear.
        list(screen).getChildAt(1).findViewById(R.id.ll_root).performClick();
        assertFalse(checked(screen, 1));

        list(screen).getChildAt(0).findViewById(R.id.ll_root).performClick();
        screen.findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("设备不存在")));
        // The request still went out with z2. It is the cloud's answer that refuses it, and the
        // screen stays open for another try.
        assertEquals("z2", cloud.lastRequest("subset/centralair/setSceneFollow").param("followZiId"));
        assertFalse(screen.isFinishing());
    }
}
