/*
 * Tests for adding a reset camera. After the confirm box is ticked, bt_reset_next takes the camera
 * through the camera platform steps and then "thirdDevice/bindDevice" for the house. On success
 * the naming screen opens and Business holds the channel. Without a camera token, the screen
 * stops, shows a reason and offers a retry. If the cloud refuses, its reason is shown after
 * "添加失败：".
 */
package com.lorreno.demo.mivoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.openapi.CameraCloud;
import com.lorreno.demo.business.Business;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.net.Constans;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a reset camera: it gets the Wi-Fi, joins the camera account and then the house. */
@RunWith(RobolectricTestRunner.class)
public class ResetLechengActivityTest {
    private static final String SN = "7G0ABCD1234EF56";
    /**
     * This token is set in setUp. The retry test clears it and then restores it.
     */
    private static final String TOKEN = "lc-13800000002";

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The camera platform object is shared between tests, so it is cleared before each one.
        CameraCloud.get().reset();
        Business.getInstance().setToken(TOKEN);
        // The bind request's addressId ("3" at 568) comes from this static field.
        Constans.localAddAddressId = "3";
    }

    @Test
    public void theCameraJoinsTheAccountAndTheHouseThenIsNamed() throws Exception {
        ResetLechengActivity reset = start();
        Button next = reset.findViewById(R.id.bt_reset_next);
        // The next button stays disabled until cb_reset_confirm is ticked.
        assertTrue(!next.isEnabled());
        ((CheckBox) reset.findViewById(R.id.cb_reset_confirm)).setChecked(true);

        next.performClick();

        CloudStandIn.Request bind = bindRequest();
        assertEquals(SN, bind.param("deviceId"));
        assertEquals("h1", bind.param("houseId"));
        // The code comes from the intent's deviceCode extra.
        assertEquals("L2B3C4", bind.param("code"));
        assertEquals("020", bind.param("deviceType"));
        assertEquals("3", bind.param("addressId"));
        assertEquals("true", bind.param("isBind"));
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(reset).peekNextStartedActivity() != null));
        Intent naming = shadowOf(reset).getNextStartedActivity();
        assertEquals(AddCompleteAndRenameActivity.class.getName(), naming.getComponent().getClassName());
        assertEquals(SN, naming.getStringExtra("deviceSN"));
        assertEquals("h1", cloud.device(SN).fields.get("houseId"));
        // After binding, Business holds the channel under the serial plus "-0".
        assertNotNull(Business.getInstance().getChannel(SN + "-0"));
    }

    @Test
    public void withoutTheCameraAccountItStopsAndGoesOnFromThereOnceSignedIn() throws Exception {
        // With no camera token, the screen stops before any bind request and shows a reason. The
        // button changes to "重试" and stays enabled.
        Business.getInstance().setToken("");
        ResetLechengActivity reset = start();
        TextView state = reset.findViewById(R.id.tv_reset_state);
        ((CheckBox) reset.findViewById(R.id.cb_reset_confirm)).setChecked(true);

        reset.findViewById(R.id.bt_reset_next).performClick();

        assertTrue(TestCloud.waitOnMain(() -> "添加失败：请先登录摄像头账号".equals(state.getText().toString())));
        assertTrue(cloud.requests("thirdDevice/bindDevice").isEmpty());
        Button next = reset.findViewById(R.id.bt_reset_next);
        assertEquals("重试", next.getText().toString());
        assertTrue(next.isEnabled());

        Business.getInstance().setToken(TOKEN);
        Thread.sleep(1000); // the button takes one tap a second
        next.performClick();
        assertEquals(SN, bindRequest().param("deviceId"));
    }

    @Test
    public void aCameraInAnotherHouseIsRefusedWithTheCloudsReason() throws Exception {
        // The device already belongs to "h2", so the cloud refuses the bind. The state text shows
        // the cloud's reason, and no next screen opens.
        cloud.deviceOrNew(SN).fields.put("houseId", "h2");
        ResetLechengActivity reset = start();
        TextView state = reset.findViewById(R.id.tv_reset_state);
        ((CheckBox) reset.findViewById(R.id.cb_reset_confirm)).setChecked(true);

        reset.findViewById(R.id.bt_reset_next).performClick();

        bindRequest();
        assertTrue(TestCloud.waitOnMain(() -> "添加失败：该设备已被其他场所添加".equals(state.getText().toString())));
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    /** The house binding, once the camera platform's steps (answered on the main thread) are done. */
    private CloudStandIn.Request bindRequest() {
        // lastRequest gives the most recent bind request, which is the retry's request in the
        // second test.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("thirdDevice/bindDevice") != null));
        return cloud.lastRequest("thirdDevice/bindDevice");
    }

    /** As the Wi-Fi step passes a scanned camera. */
    private static ResetLechengActivity start() {
        // The extras match what the Wi-Fi step passes. deviceCode becomes the bind code, and
        // houseId becomes the bind's houseId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetLechengActivity.class);
        intent.putExtra("deviceSN", SN);
        intent.putExtra("configWifiType", "lecheng");
        intent.putExtra("deviceCode", "L2B3C4");
        intent.putExtra("ssid", "Home");
        intent.putExtra("password", "secret12");
        intent.putExtra("houseId", "h1");
        return Robolectric.buildActivity(ResetLechengActivity.class, intent).setup().get();
    }
}
