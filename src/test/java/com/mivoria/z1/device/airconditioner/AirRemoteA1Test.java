package com.mivoria.z1.device.airconditioner;

import static com.mivoria.z1.version5.TestScreens.awaitToast;
import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.next;
import static com.mivoria.z1.version5.TestScreens.start;
import static com.mivoria.z1.version5.TestScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudInfrared;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.device.tv.AddByHandActivity;
import com.mivoria.z1.device.tv.AirListActivity;
import com.mivoria.z1.devicea2.fana2.AirChoseListActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * A first-generation hub's air conditioner remote: matched by hand through the brand's code
 * groups, recognised from the remote's signal, or picked among the models of a match.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRemoteA1Test {
    /**
     * Used both as the hub's device id and as the ziId or macId that the screens pass on.
     */
    private static final String HUB = "a1hub";
    private CloudStandIn cloud;
    private CloudInfrared ir;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        cloud.deviceOrNew(HUB).fields.put("houseId", "h1");
        SharedpreferencesUtil.save("voice", false);
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    /** The brand list as the hub's add screen opens it for an air conditioner. */
    private AirListActivity brands() {
        AirListActivity list = start(AirListActivity.class,
                new Intent().putExtra("airStateTag", "0").putExtra("ziId", HUB));
        ListView view = list.findViewById(R.id.listview_brand_list);
        assertTrue(TestCloud.waitOnMain(() -> view.getAdapter().getCount() == 6));
        return list;
    }

    /** Hand matching of the brand at that row of the list. */
    private AddByHandActivity byHand(int row) {
        AirListActivity list = brands();
        ListView view = list.findViewById(R.id.listview_brand_list);
        // Clicks the row's own view, with row as both position and id, so the list's item listener
        // starts the hand-matching screen.
        view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
        return start(AddByHandActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /**
     * Down time and event time are both now, at the view's origin, so a press can be held between
     * a DOWN and a later UP.
     */
    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void holdingTheButtonStepsTheHubThroughTheBrandsGroupsAndReleaseTriesTheLast() {
        AddByHandActivity hand = byHand(0);
        // Brand row 0 (格力) shows 6 as its total number of code groups.
        assertEquals("6", ((TextView) hand.findViewById(R.id.tv_total_number)).getText().toString());
        touch(hand.findViewById(R.id.tv_long_click), MotionEvent.ACTION_DOWN);
        // Releasing only after the first code has gone out makes the release try group 1 (code
        // 0100). That group is passed on as mGroupList 1 with airStateTag 2.
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 1));
        touch(hand.findViewById(R.id.tv_long_click), MotionEvent.ACTION_UP);

        assertEquals(List.of("0100"), ir.sentCodes(HUB));
        Intent control = shadowOf(hand).getNextStartedActivity();
        assertTrue(control.getComponent().getClassName().contains("DeviceControl"));
        assertEquals("2", control.getStringExtra("airStateTag"));
        assertEquals("1", control.getStringExtra("mGroupList"));
        assertEquals("格力", control.getStringExtra("deviceBrand"));
        assertEquals(HUB, control.getStringExtra("ziId"));
    }

    @Test
    public void theGroupMatchedByHandIsTriedOnTheHubAndTheAirConditionerSaved() {
        // Builds a house with a living room and places the hub in address 1. The saved houseId and
        // Constans' home list, at position 0, give the room control page a current home to work
        // with.
        CloudHouses.House house = CloudHouses.of(cloud).addHouse("我的家", "");
        house.addresses.add(Map.of("addressTypeCode", "1", "addressTypeName", "客厅"));
        CloudHouses.of(cloud).putDevice(HUB, "网关", "000", house).fields.put("addressId", "1");
        SharedpreferencesUtil.save("houseId", house.id);
        Constans.setHomeListEntity(JSON.parseObject("{\"flag\":1,\"data\":[{\"id\":\"" + house.id + "\"}]}", HomeListEntity.class));
        Constans.deviceNumListPosition = 0;
        AddByHandActivity hand = byHand(0);
        touch(hand.findViewById(R.id.tv_long_click), MotionEvent.ACTION_DOWN);
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 1));
        touch(hand.findViewById(R.id.tv_long_click), MotionEvent.ACTION_UP);
        DeviceControlByRoomActivity test = start(DeviceControlByRoomActivity.class, next(hand, DeviceControlByRoomActivity.class));
        // The second 0100 is sent when the control page opens with the matched group; the power
        // button then sends 0101.
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 2)); // the group searched for
        // Lays out the page so its buttons have a size before they are clicked.
        TestScreens.layOut(test);
        test.findViewById(R.id.tv_fan_open).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 3));

        assertEquals(List.of("0100", "0100", "0101"), ir.sentCodes(HUB));
        // String.valueOf turns a missing toast into "null", so this check also passes when no
        // toast was shown.
        assertFalse(String.valueOf(TestLink.toastText()).contains("unknown path"));
        tap(test, "确定");
        assertTrue(awaitToast("添加成功"));
        // the page goes on as the saved air conditioner's
        assertTrue(TestCloud.waitOnMain(() -> !HUB.equals(cloud.lastRequest("device/timer/queryTimerNext").param("deviceId"))));
        CloudStandIn.Device added = cloud.device(cloud.lastRequest("device/timer/queryTimerNext").param("deviceId"));
        assertEquals(HUB, added.fields.get("ziId"));
        assertEquals("001", added.fields.get("deviceType"));
        assertEquals("格力", added.fields.get("name"));
    }

    @Test
    public void holdingPastTheLastGroupOpensTheFailureScreen() {
        // Row 4 (志高) has two groups. Holding without releasing sends 5100, then 5200, then opens
        // the failure screen with the brand.
        AddByHandActivity hand = byHand(4);
        touch(hand.findViewById(R.id.tv_long_click), MotionEvent.ACTION_DOWN);

        assertTrue(TestCloud.waitOnMain(hand::isFinishing));
        assertEquals(List.of("5100", "5200"), ir.sentCodes(HUB));
        Intent fail = shadowOf(hand).getNextStartedActivity();
        assertEquals(AirhandFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals("志高", fail.getStringExtra("tmp_brand"));
    }

    @Test
    public void aRemoteHeardByTheHubThatTheLibraryCannotMatchOpensTheFailureScreen() throws Exception {
        AirListActivity list = brands();
        // The function icon opens automatic recognition, which sends sendAuthAgree for the hub.
        list.findViewById(R.id.iv_funtion).performClick();
        AddAirAutoActivity auto = start(AddAirAutoActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals(HUB, cloud.awaitRequest("infrared/cmd/sendAuthAgree", 5000).param("macId"));
        // The socket is relinked only after the screen is open, so the heard-remote push goes out
        // on a session the screen is listening to.
        TestLink.drop(cloud);
        TestLink.link(cloud, "session-air-auto");
        assertTrue(TestCloud.waitOnMain(() -> {
            try {
                // Until the screen listens, hubHeardAirRemote throws IllegalStateException; the
                // catch turns that into a failed poll and waitOnMain tries again.
                return ir.hubHeardAirRemote(HUB, "A1B2C3D4E5F6") == 1;
            } catch (IllegalStateException notYetListening) {
                return false;
            }
        }));

        assertTrue(TestCloud.waitOnMain(auto::isFinishing));
        Intent fail = shadowOf(auto).getNextStartedActivity();
        assertEquals(AirAutoFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals("001", fail.getStringExtra("tag"));
        assertEquals(HUB, fail.getStringExtra("ziId"));
        // tearDown does not drop the socket link, so this test drops the one it opened.
        TestLink.drop(cloud);
    }

    /** The models of a match as the list's "deviceDetail" carries them: two 格力 code sets. */
    private AirChoseListActivity models() {
        SimpleEntty detail = new SimpleEntty();
        // sm gives the count of models, two, each built by model().
        detail.setObj("{\"sm\":2,\"rs\":[" + model("0010101", "A1") + "," + model("0010102", "B2") + "]}");
        AirChoseListActivity screen = start(AirChoseListActivity.class, new Intent()
                .putExtra("ziId", HUB).putExtra("brandName", "格力").putExtra("deviceDetail", detail));
        RecyclerView rv = screen.findViewById(R.id.smr_child_device_list);
        // Without measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return screen;
    }

    /**
     * Each key's src is the model's code followed by the key's length. For example, model B2's off
     * key gets src B23, and tapping off on row 1 is expected to send 1B23.
     */
    private static String model(String rid, String code) {
        String keys = "";
        for (String key : new String[]{"on", "off", "a_s1__u1_l1_p0", "a_s2__u0_l0_p0"}) {
            keys += (keys.isEmpty() ? "" : ",") + "\"" + key + "\":{\"src\":\"" + code + key.length() + "\"}";
        }
        return "{\"rid\":\"" + rid + "\",\"zip\":\"1\",\"rc_command\":{" + keys + "}}";
    }

    /**
     * Works only after models() has laid out the list; any row not bound there gives a
     * NullPointerException.
     */
    private static View row(Activity screen, int position, int id) {
        RecyclerView rv = screen.findViewById(R.id.smr_child_device_list);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aModelTriedAndChosenIsAddedBehindTheHubAndDownloaded() {
        AirChoseListActivity screen = models();
        row(screen, 1, R.id.tv_air_off).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).equals(List.of("1B23"))));
        // The row's checkbox chooses model 0010102, and the function icon confirms the choice.
        row(screen, 1, R.id.cb_air_choose).performClick();
        screen.findViewById(R.id.iv_funtion).performClick();

        assertTrue(TestCloud.waitOnMain(screen::isFinishing));
        CloudStandIn.Device added = null;
        for (CloudStandIn.Device d : cloud.devices()) {
            // The added device is the one behind the hub that is not the hub itself; if several
            // match, the last one listed wins.
            if (HUB.equals(d.fields.get("ziId")) && !HUB.equals(d.id)) {
                added = d;
            }
        }
        assertNotNull(added);
        assertEquals("0010102", added.fields.get("rid"));
        assertEquals("格力", added.fields.get("deviceBrand"));
        assertEquals("0010102", ir.downloaded(HUB, "001"));
        Intent control = shadowOf(screen).getNextStartedActivity();
        assertEquals(added.id, control.getStringExtra("id"));
        assertEquals("格力", control.getStringExtra("airName"));
    }

    @Test
    public void confirmingWithNoModelChosenIsRefused() {
        AirChoseListActivity screen = models();
        // Confirms with no checkbox ticked: a toast asks for a model and no add request reaches
        // the cloud.
        screen.findViewById(R.id.iv_funtion).performClick();

        assertEquals("选择一个型号", TestLink.toastText());
        assertEquals(null, cloud.lastRequest("zidevice/addZiConnDevice"));
    }
}
