/*
 * Drives the type 050 floor heating page against CloudStandIn. setUp registers z1 and the heater
 * with openFlag 0 and temp 24, hosts the page with the pager's load arguments, then waits for the
 * getLastStatus request and the closed label. The tests switch the heater and set its temperature
 * over a linked socket, rename and delete it through the function menu's bottom sheet, and check
 * that an offline z1 leaves the heater off. Labels change asynchronously, so checks poll with
 * waitOnMain.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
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

/** Floor heating's page: switched on and set warmer, following the pushed state; renamed, deleted; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class FloorHeatingFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device heating;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        heating = cloud.deviceOrNew("h1");
        heating.fields.putAll(Map.of("deviceType", "050", "ziId", "z1", "name", "客厅地暖"));
        heating.status.putAll(Map.of("openFlag", "0", "temp", "24"));
        page = host(DevicePage.bean("h1", "050", "z1", "客厅地暖", 1));
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/getLastStatus") != null));
        // Unlike the line above, this wait's result is not asserted, so setUp goes on even if the
        // closed label has not yet appeared.
        TestCloud.waitOnMain(() -> "已关闭".equals(text(R.id.tv_air_temp_icon)));
    }

    /** The page with the arguments its pager gives a type 050 page. */
    static View host(com.mivoria.z1.database.entity.entitya2.DeviceEntityV4.DataBean.DevicesBean bean) {
        FloorHeatingFragment fragment = FloorHeatingFragment.getInstance(bean, 0);
        // setArguments swaps in this whole Bundle, so loadStatus and loadErrorType, both 0,
        // replace any arguments getInstance set.
        Bundle args = new Bundle();
        args.putString("loadStatus", "0");
        args.putString("loadErrorType", "0");
        fragment.setArguments(args);
        return DevicePage.host(fragment);
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void switchedOnAndSetWarmerFollowingThePushedState() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_first_control).performClick();
        // The leading space in " 24" is part of the label the page builds from temp 24.
        assertTrue(TestCloud.waitOnMain(() -> " 24".equals(text(R.id.tv_air_temp_icon))));
        assertEquals("1", heating.status.get("openFlag"));

        SeekBar slider = page.findViewById(R.id.sb_lightness);
        slider.setProgress(50); // 16 + 50 * 1000 / 5263 = 25 degrees
        // Robolectric does not drag the bar, so the listener's onStopTrackingTouch is called by
        // hand to end the change, as a lifted finger would.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertTrue(TestCloud.waitOnMain(() -> " 25".equals(text(R.id.tv_air_temp_icon))));
        // The oper value is tempSet followed by the degrees the slider gave, so 25 becomes
        // tempSet25.
        assertEquals("tempSet25", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("25", heating.status.get("temp"));

        page.findViewById(R.id.tv_third_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "已关闭".equals(text(R.id.tv_air_temp_icon))));
        assertEquals("0", heating.status.get("openFlag"));
    }

    @Test
    public void renamedAndDeleted() throws Exception {
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_top);
        DevicePage.name("卧室地暖");
        assertTrue(TestCloud.waitOnMain(() -> "卧室地暖".equals(text(R.id.tv_title))));
        assertEquals("卧室地暖", heating.fields.get("name"));

        Thread.sleep(1000); // the menu takes one tap a second
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        // cloud.device returns null once the cloud no longer holds h1; that is how the delete is
        // confirmed.
        assertNull(cloud.device("h1"));
    }

    @Test
    public void switchingOnWhileTheGatewayIsOfflineIsRefused() throws Exception {
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_first_control).performClick();
        // The request still goes out while z1 is offline, so the refusal must come back in the
        // reply.
        assertTrue(cloud.awaitRequest("subset/control", 5000) != null);
        // The sleep lets that reply be handled. The always-true wait just passes through
        // waitOnMain, so the checks below read the page afterwards; openFlag and the label must
        // both still show off.
        Thread.sleep(300);
        TestCloud.waitOnMain(() -> true);
        assertEquals("0", heating.status.get("openFlag"));
        assertEquals("已关闭", text(R.id.tv_air_temp_icon));
    }
}
