/*
 * Drives the type 052 valve page against CloudStandIn, starting with openFlag 0; setUp waits for
 * the closed label. Over a linked socket, the tests open the valve from the control button and
 * from its picture check box, and reverse its wiring through the function menu. A third test
 * checks that an offline z1 leaves the valve closed. Each step reads the page's state label and
 * the cloud's stored openFlag together.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A valve controller's page: opened as the cloud reports, its wiring reversed; offline refused. */
@RunWith(RobolectricTestRunner.class)
public class SafetyValveFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device valve;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        valve = cloud.deviceOrNew("v1");
        valve.fields.putAll(Map.of("deviceType", "052", "ziId", "z1", "addressId", "2", "name", "水阀"));
        valve.status.put("openFlag", "0");
        page = DevicePage.host(SafetyValveFragment.getInstance(DevicePage.bean("v1", "052", "z1", "水阀", 1), 0));
        assertTrue(TestCloud.waitOnMain(() -> "阀门控制器已关闭".equals(state())));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String state() {
        // trim removes any padding around the label so the comparisons match the bare words.
        return ((TextView) page.findViewById(R.id.tv_window_state)).getText().toString().trim();
    }

    @Test
    public void theValveIsOpenedAsTheCloudReportsAndItsWiringReversed() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "阀门控制器已开启".equals(state())));
        assertEquals("power", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("1", valve.status.get("openFlag"));

        page.findViewById(R.id.iv_funtion).performClick();
        // The bottom sheet's learn item is the one that sets reverse; its toast confirms the
        // change.
        DevicePage.tap(R.id.tv_bottom_learn);
        assertTrue(TestCloud.waitOnMain(() -> "设置反向成功".equals(TestLink.toastText())));
        // After reversal, the label reads closed again and the cloud holds reverse true with
        // openFlag 0.
        assertTrue(TestCloud.waitOnMain(() -> "阀门控制器已关闭".equals(state())));
        assertEquals("true", valve.fields.get("reverse"));
        assertEquals("0", valve.status.get("openFlag"));
    }

    @Test
    public void aTapOnTheValvesPictureOpensItAndAnotherClosesIt() throws Exception {
        TestLink.link(cloud, "s1");
        CheckBox picture = page.findViewById(R.id.iv_child_picture);

        picture.performClick();
        // The picture is a CheckBox. The wait needs both the open label and the check mark, so the
        // two must stay in step.
        assertTrue(TestCloud.waitOnMain(() -> "阀门控制器已开启".equals(state()) && picture.isChecked()));
        assertEquals("power", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("1", valve.status.get("openFlag"));

        picture.performClick();
        // the stand-in records a request once it has answered it
        assertTrue(TestCloud.waitOnMain(() -> "阀门控制器已关闭".equals(state()) && !picture.isChecked()
                && "poweroff".equals(cloud.lastRequest("subset/control").param("oper"))));
        assertEquals("0", valve.status.get("openFlag"));
    }

    @Test
    public void aValveWhoseGatewayIsOfflineIsRefused() {
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_first_control).performClick();
        // No link is made here. The toast marks the refusal, and both the label and openFlag stay
        // closed.
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertEquals("0", valve.status.get("openFlag"));
        assertEquals("阀门控制器已关闭", state());
    }
}
