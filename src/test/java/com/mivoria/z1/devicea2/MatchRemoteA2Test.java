/*
 * Tests matching a second-generation hub's remote to one of its brand's code sets, from
 * FanMatchA2Activity through the try screen for each device type. setUp gives the hub "a2hub" a
 * house and sets the static Constans.localAddAddressId to "3"; every added device has to show that
 * address later. matched steps through the code sets and hands its Intent to a try screen. Each
 * try screen sends one more code, and confirmAdds checks what the cloud stored and what the hub
 * downloaded. Codes go out to the hub in the form built by code, so the tests compare them as
 * strings.
 */
package com.mivoria.z1.devicea2;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudInfrared;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.devicea2.aira2.AirTryA2Activity;
import com.mivoria.z1.devicea2.fana2.FanMatchA2Activity;
import com.mivoria.z1.devicea2.fana2.FanTryA2Activity;
import com.mivoria.z1.devicea2.sweepa2.SweepTryA2Activity;
import com.mivoria.z1.devicea2.tva2.TvOneTryA2Activity;
import com.mivoria.z1.devicea2.tva2.TvTryA2Activity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Matching a second-generation hub's remote to a code set of its brand: the match screen steps the
 * hub through the brand's code sets, the try screen of the device type tries one and confirms it,
 * which adds the remote with that set and downloads the set into the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchRemoteA2Test {
    /**
     * The hub id, used as "ziId" by every screen and when looking up codes the hub received.
     */
    private static final String HUB = "a2hub";
    private CloudStandIn cloud;
    private CloudInfrared ir;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        ir = CloudInfrared.of(cloud);
        // The hub is put in house "h1" before any screen runs.
        cloud.deviceOrNew(HUB).fields.put("houseId", "h1");
        Constans.localAddAddressId = "3";
        SharedpreferencesUtil.save("voice", false); // the try screens' voice prompts off, whatever an earlier test left
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The match screen as the brand list opens it for a brand the user tapped. */
    private FanMatchA2Activity match(String type, String brandId, String brandName) {
        // "fanStateTag" is "0" for every type, so the device type is passed only as "deviceType".
        return start(FanMatchA2Activity.class, new Intent().putExtra("brandId", brandId)
                .putExtra("brandName", brandName).putExtra("fanStateTag", "0")
                .putExtra("ziId", HUB).putExtra("deviceType", type));
    }

    /** Sends the brand's first `steps` code sets from the match screen, then confirms the last. */
    private Intent matched(String type, String brandId, String brandName, int steps) {
        FanMatchA2Activity match = match(type, brandId, brandName);
        // The total is the number of code sets the cloud holds for the brand. The test waits for
        // the screen to show it, which means the list has loaded before any code is sent.
        String total = String.valueOf(ir.rounds(brandId).size());
        assertTrue(TestCloud.waitOnMain(() -> text(match, R.id.tv_total_number).equals(total)));
        match.findViewById(R.id.tv_long_click).performClick();
        for (int i = 1; i < steps; i++) {
            match.findViewById(R.id.iv_fan_match_up).performClick();
        }
        // Codes reach the hub away from the main thread, so the test waits until all steps have
        // arrived.
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == steps));
        assertEquals(String.valueOf(steps), text(match, R.id.tv_current_number));
        match.findViewById(R.id.bt_sure_config).performClick();
        return shadowOf(match).getNextStartedActivity();
    }

    /**
     * Places are counted from 1, so place 1 is the first entry in the brand's list.
     */
    private String rid(String brandId, int place) {
        return (String) ir.rounds(brandId).get(place - 1).get("rid");
    }

    /** The code the hub gets for a key of a code set: zip 1, then the key's code. */
    private static String code(String rid, int key) {
        // Writes "1", then the rid as eight upper-case hex digits, then the key as two. For
        // example, rid "255" with key 1 gives "1000000FF01". It throws if the rid is not a decimal
        // number.
        return String.format("1%08X%02X", Long.parseLong(rid), key);
    }

    /** Confirms on the try screen: the remote is added with the set, the hub takes the set. */
    private void confirmAdds(Activity tryScreen, String type, String rid, String brand) throws Exception {
        tryScreen.findViewById(R.id.bt_sure_config).performClick();
        assertTrue(TestCloud.waitOnMain(tryScreen::isFinishing));
        CloudStandIn.Device added = null;
        // Looks for the device on this hub with the given type; if there are several, the last one
        // wins.
        for (CloudStandIn.Device d : cloud.devices()) {
            if (HUB.equals(d.fields.get("ziId")) && type.equals(d.fields.get("deviceType"))) {
                added = d;
            }
        }
        assertNotNull(added);
        assertEquals(rid, added.fields.get("rid"));
        assertEquals(brand, added.fields.get("name"));
        // The address id comes from the Constans value set in setUp.
        assertEquals("3", added.fields.get("addressId"));
        assertEquals(rid, ir.downloaded(HUB, type));
        Intent control = shadowOf(tryScreen).getNextStartedActivity();
        // Only part of the class name is checked, since the control screen depends on the device
        // type.
        assertTrue(control.getComponent().getClassName().contains("DeviceControl"));
        assertEquals(added.id, control.getStringExtra("id"));
        assertEquals(HUB, control.getStringExtra("ziId"));
    }

    @Test
    public void theMatchScreenSendsEachCodeSetAndHandsTheChosenOneToTheTryScreen() throws Exception {
        Intent next = matched("003", "003-1", "美的", 2);
        // The set comparison ignores the order in which the two codes arrived, and each is key 1
        // of its code set.
        assertEquals(Set.of(code(rid("003-1", 1), 1), code(rid("003-1", 2), 1)), new HashSet<>(ir.sentCodes(HUB)));
        assertEquals(FanTryA2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("currentIndex", 0));
        assertEquals("美的", next.getStringExtra("brandName"));
        assertEquals("003", next.getStringExtra("deviceType"));
    }

    @Test
    public void aBrandWithoutCodeSetsForTheTypeLeavesNothingToStepThrough() throws Exception {
        // Brand "004-1" is used here with the fan type "003", and the test expects no fan code
        // sets for it.
        FanMatchA2Activity match = match("003", "004-1", "海信");
        assertNotNull(cloud.awaitRequest("infrared/yky/round/list", 5000));
        // The screen's loading dialog must be closed before the tap, or the tap would come before
        // the list.
        assertTrue(TestCloud.waitOnMain(() -> !ShadowDialog.getLatestDialog().isShowing()));
        match.findViewById(R.id.tv_long_click).performClick();
        assertEquals("已到最后一个", TestLink.toastText());
        // The place stays at 0 and no code is sent.
        assertEquals("0", text(match, R.id.tv_current_number));
        assertTrue(ir.sentCodes(HUB).isEmpty());
    }

    @Test
    public void aPlaceAboveTheTotalTypedInKeepsThePlaceReached() throws Exception {
        FanMatchA2Activity match = match("001", "001-1", "格力");
        // Brand "001-1" has 5 code sets, so typing 6 is above the total.
        assertTrue(TestCloud.waitOnMain(() -> text(match, R.id.tv_total_number).equals("5")));
        match.findViewById(R.id.tv_long_click).performClick();
        match.findViewById(R.id.iv_fan_match_up).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 2));
        match.findViewById(R.id.ll_current_number).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("6");
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        // The limit in the message is the total, 5.
        assertEquals("请输入小于5的数字", TestLink.toastText());
        assertEquals("2", text(match, R.id.tv_current_number));
        match.findViewById(R.id.iv_fan_match_up).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 3));
        // Stepping up after the rejected entry continues from place 2, so the third code sent is
        // key 1 of set 3.
        assertEquals(code(rid("001-1", 3), 1), ir.sentCodes(HUB).get(2));
        assertEquals("3", text(match, R.id.tv_current_number));
    }

    @Test
    public void aFanCodeSetTriedAndConfirmedIsAddedAndDownloaded() throws Exception {
        // Only one step is taken on the match screen, so the try screen starts at set 1.
        FanTryA2Activity fan = start(FanTryA2Activity.class, matched("003", "003-2", "格力", 1));
        fan.findViewById(R.id.tv_next).performClick();
        fan.findViewById(R.id.tv_open_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 2));
        // The next button moved the fan try screen to set 2, and the light key sends key 1 of that
        // set as the second code.
        assertEquals(code(rid("003-2", 2), 1), ir.sentCodes(HUB).get(1));
        confirmAdds(fan, "003", rid("003-2", 2), "格力");
    }

    @Test
    public void anAirConditionerCodeSetTriedAndConfirmedIsAddedAndDownloaded() throws Exception {
        AirTryA2Activity air = start(AirTryA2Activity.class, matched("001", "001-1", "格力", 3));
        // The air conditioner try screen shows the place and total it was handed: 3 of 5.
        assertEquals("3", text(air, R.id.tv_current_number));
        assertEquals("5", text(air, R.id.tv_total_number));
        air.findViewById(R.id.tv_no_use).performClick();
        air.findViewById(R.id.tv_open_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 4));
        // After tv_no_use, the light key goes out with set 2's rid, one below the place 3 it was
        // handed, and it is the fourth code in all.
        assertEquals(code(rid("001-1", 2), 1), ir.sentCodes(HUB).get(3));
        confirmAdds(air, "001", rid("001-1", 2), "格力");
    }

    @Test
    public void aSweeperCodeSetTriedAndConfirmedIsAddedAndDownloaded() throws Exception {
        SweepTryA2Activity sweep = start(SweepTryA2Activity.class, matched("005", "005-2", "石头", 2));
        sweep.findViewById(R.id.tv_open_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 3));
        // Without stepping, the light key sends key 1 of set 2, the place the match screen handed
        // over.
        assertEquals(code(rid("005-2", 2), 1), ir.sentCodes(HUB).get(2));
        confirmAdds(sweep, "005", rid("005-2", 2), "石头");
        // Adding a sweeper sends "1" as the device model.
        assertEquals("1", cloud.lastRequest("subset/add").param("deviceModel"));
    }

    @Test
    public void aTvCodeSetIsTriedKeyByKeyAndConfirmed() throws Exception {
        TvTryA2Activity tv = start(TvTryA2Activity.class, matched("004", "004-3", "创维", 2));
        // The TV try screen builds its keys after loading them; the test waits until the five-key
        // layout shows.
        assertTrue(TestCloud.waitOnMain(() -> tv.findViewById(R.id.ll_five_position).getVisibility() == View.VISIBLE));
        assertEquals("3", text(tv, R.id.tv_total_number));
        // The keys are loaded for the rid of set 2, the place handed over.
        assertEquals(rid("004-3", 2), cloud.lastRequest("infrared/yky/selectConfrimKeyByRid").param("rid"));
        tv.findViewById(R.id.tv_vol_add).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 3));
        // The volume-up key is sent as key 2 of set 2.
        assertEquals(code(rid("004-3", 2), 2), ir.sentCodes(HUB).get(2));
        confirmAdds(tv, "004", rid("004-3", 2), "创维");
    }

    @Test
    public void aSetTopBoxCodeSetIsTriedKeyByKeyAndConfirmed() throws Exception {
        TvOneTryA2Activity box = start(TvOneTryA2Activity.class, matched("006", "006-1", "华为", 2));
        // The set-top box screen shows its third key row once its keys have loaded.
        assertTrue(TestCloud.waitOnMain(() -> box.findViewById(R.id.ll_third_position).getVisibility() == View.VISIBLE));
        box.findViewById(R.id.tv_view_add).performClick();
        assertTrue(TestCloud.waitOnMain(() -> ir.sentCodes(HUB).size() == 3));
        // tv_view_add is sent as key 3 of set 2.
        assertEquals(code(rid("006-1", 2), 3), ir.sentCodes(HUB).get(2));
        confirmAdds(box, "006", rid("006-1", 2), "华为");
    }
}
