/*
 * Robolectric tests for two screens: the naming screen opened after a camera is bound, and the
 * position screen that changes the camera's position later. setUp points the app at a recording
 * cloud, saves house "h1" in shared preferences and seeds the device under the serial. Each test
 * ticks position boxes, taps bt_sure_config and waits for the "thirdDevice/modifyDevice" request.
 * It then checks that request's parameters, the device fields the cloud kept, any toast, and
 * whether the screen closed. In these tests cb_position3 sends addressId "4", cb_position1 sends
 * "2" and cb_position13 sends "0".
 */
package com.lorreno.demo.mivoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Naming a camera just added and choosing its position, then changing the position later. */
@RunWith(RobolectricTestRunner.class)
public class AddCompleteAndRenameActivityTest {
    /**
     * The serial is the deviceId in every request and the key of the cloud's device record. It is
     * also the starting name, so the second test can check that the name did not change.
     */
    private static final String SN = "7G0ABCD1234EF56";

    /**
     * Each test gets a new one from setUp, so requests and fields recorded in one test do not
     * carry into the next.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        // This runs before any test builds an activity, so every request the screens send reaches
        // this cloud.
        cloud = TestCloud.pointAppAtCloud();
        // The houseId parameter checked at 62 comes from this saved preference. The intent carries
        // no house.
        SharedpreferencesUtil.save("houseId", "h1");
        // The camera as binding it to the house leaves it.
        CloudStandIn.Device camera = cloud.deviceOrNew(SN);
        camera.fields.put("houseId", "h1");
        camera.fields.put("deviceType", "020");
        // The name field (52) opens with "摄像头" and not this stored name, so the screen does not
        // prefill it from the cloud.
        camera.fields.put("name", SN);
    }

    @Test
    public void theNameAndPositionAreSavedAndTheSavedPositionIsShownAgain() throws Exception {
        AddCompleteAndRenameActivity naming = naming();
        EditText name = naming.findViewById(R.id.edit_device_name);
        assertEquals("摄像头", name.getText().toString());
        // The first position box starts ticked.
        assertTrue(box(naming, R.id.cb_position0).isChecked());

        name.setText("客厅摄像头");
        box(naming, R.id.cb_position3).performClick();
        // The boxes act as a single choice: ticking cb_position3 unticks cb_position0.
        assertFalse(box(naming, R.id.cb_position0).isChecked());
        naming.findViewById(R.id.bt_sure_config).performClick();

        CloudStandIn.Request modify = cloud.awaitRequest("thirdDevice/modifyDevice", 5000);
        assertEquals(SN, modify.param("deviceId"));
        assertEquals("h1", modify.param("houseId"));
        assertEquals("客厅摄像头", modify.param("deviceName"));
        // cb_position3 is sent as addressId "4".
        assertEquals("4", modify.param("addressId"));
        assertTrue(TestCloud.waitOnMain(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        // Advancing the main looper two seconds lets the screen close after the success toast.
        // isFinishing is only checked after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(naming.isFinishing());
        assertEquals("客厅摄像头", cloud.device(SN).fields.get("name"));
        assertEquals("4", cloud.device(SN).fields.get("addressId"));

        // The position screen opens on the saved position; moving the camera outdoors saves 0.
        cloud.clearRecords();
        // The stored "4" is passed as deviceAddress, and the screen maps it back to cb_position3.
        LcModifyNameActivity position = position((String) cloud.device(SN).fields.get("addressId"));
        assertTrue(box(position, R.id.cb_position3).isChecked());
        box(position, R.id.cb_position13).performClick();
        position.findViewById(R.id.bt_sure_config).performClick();

        assertEquals("0", cloud.awaitRequest("thirdDevice/modifyDevice", 5000).param("addressId"));
        assertTrue(TestCloud.waitOnMain(position::isFinishing));
        // The screen returns result code 250 with an int addressId extra. The default of -1 tells
        // a missing extra apart from 0.
        assertEquals(250, shadowOf(position).getResultCode());
        assertEquals(0, shadowOf(position).getResultIntent().getIntExtra("addressId", -1));
        assertEquals("0", cloud.device(SN).fields.get("addressId"));
    }

    @Test
    public void onePositionStaysChosenAndAnEmptyNameIsNotSaved() throws Exception {
        AddCompleteAndRenameActivity naming = naming();
        // Tapping the box that is already chosen leaves it ticked, so one position always stays
        // chosen.
        box(naming, R.id.cb_position0).performClick();
        assertTrue(box(naming, R.id.cb_position0).isChecked());

        naming.findViewById(R.id.iv_clean).performClick();
        assertEquals("", ((EditText) naming.findViewById(R.id.edit_device_name)).getText().toString());
        naming.findViewById(R.id.bt_sure_config).performClick();

        // The empty name is still sent as "". The cloud keeps the serial as the name (99), there
        // is no toast, and the screen is still open three seconds later.
        assertEquals("", cloud.awaitRequest("thirdDevice/modifyDevice", 5000).param("deviceName"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(naming.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(SN, cloud.device(SN).fields.get("name"));
    }

    @Test
    public void aPositionTheCloudRefusesLeavesThePositionScreenOpen() throws Exception {
        // Address "0" opens with cb_position13 ticked.
        LcModifyNameActivity position = position("0");
        assertTrue(box(position, R.id.cb_position13).isChecked());
        // The device is moved to "h2" after the screen opens. The request made for house "h1" is
        // then refused, and addressId stays unset (114).
        cloud.device(SN).fields.put("houseId", "h2");

        box(position, R.id.cb_position1).performClick();
        position.findViewById(R.id.bt_sure_config).performClick();

        assertEquals("2", cloud.awaitRequest("thirdDevice/modifyDevice", 5000).param("addressId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(position.isFinishing());
        assertNull(cloud.device(SN).fields.get("addressId"));
    }

    /** As the camera's reset step opens it once the camera is bound. */
    private static AddCompleteAndRenameActivity naming() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCompleteAndRenameActivity.class);
        intent.putExtra("deviceSN", SN);
        // setup() takes the activity through create, start and resume, so its views are ready to
        // query.
        return Robolectric.buildActivity(AddCompleteAndRenameActivity.class, intent).setup().get();
    }

    /**
     * deviceAddress picks the box that starts ticked, and deviceId becomes the request's deviceId.
     */
    private static LcModifyNameActivity position(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LcModifyNameActivity.class);
        intent.putExtra("deviceAddress", address);
        intent.putExtra("deviceId", SN);
        return Robolectric.buildActivity(LcModifyNameActivity.class, intent).setup().get();
    }

    /**
     * The result is cast to CheckBox, so the id must belong to a checkbox.
     */
    private static CheckBox box(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }
}
