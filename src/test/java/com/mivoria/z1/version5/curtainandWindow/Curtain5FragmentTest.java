/*
 * Robolectric tests host one curtain's control page, built for a curtain without a blind, and
 * drive it against a test cloud. setUp puts a gateway and a closed curtain in the cloud, hosts the
 * page, and waits until it shows the closed state at 0%. The socket link is opened only by the
 * test that expects the curtain to answer, so the offline test runs without one. The tests check
 * both what the page shows and the status the cloud holds.
 */
package com.mivoria.z1.version5.curtainandWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A curtain's page (no blind): opened as the curtain reports, drawn to a point; offline refused. */
@RunWith(RobolectricTestRunner.class)
public class Curtain5FragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device curtain;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Dropped here and not linked, so a test must link itself when it needs the curtain to
        // report.
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        curtain = cloud.deviceOrNew("c1");
        curtain.fields.putAll(Map.of("deviceType", "009", "ziId", "z1", "addressId", "2", "name", "客厅窗帘"));
        // Closed with travel 0, which is why setUp waits for the closed text and 0%.
        curtain.status.putAll(Map.of("openFlag", "0", "travelControl", "0"));
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("c1", "009", "z1", "客厅窗帘", 1);
        bean.setRelatedStatus("0"); // as the pager gives a curtain without a blind
        bean.setVoiceFlag("0");
        bean.setBlindType("0"); // a curtain, not a sheer
        // The page is hosted for list index 0, with the bean holding the cloud's id, type, gateway
        // and name.
        page = DevicePage.host(Curtain5Fragment.getInstance(bean, 0));
        assertTrue(TestCloud.waitOnMain(() -> "客厅窗帘已关闭".equals(text(R.id.tv_state)) && "0%".equals(text(R.id.tv_brightness))));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theCurtainOpensAsItReportsAndIsDrawnToAPoint() throws Exception {
        // Linking lets the curtain's report of opening reach the page.
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "客厅窗帘已开启".equals(text(R.id.tv_state)) && "100%".equals(text(R.id.tv_brightness))));
        // The cloud's status, not only the page, must show the curtain open.
        assertEquals("1", curtain.status.get("openFlag"));

        SeekBar travel = page.findViewById(R.id.sb_lightness);
        travel.setProgress(40);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand to send
        // 40.
        shadowOf(travel).getOnSeekBarChangeListener().onStopTrackingTouch(travel);
        // The curtain must reach travel 40 before the control request is checked.
        assertTrue(TestCloud.waitOnMain(() -> "40".equals(curtain.status.get("travelControl"))));
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/control") != null // recorded once answered
                && "travelControl".equals(cloud.lastRequest("subset/control").param("oper"))));
        // The page shows the travel it reported as a percentage.
        assertEquals("40%", text(R.id.tv_brightness));
    }

    @Test
    public void aCurtainWhoseGatewayIsOfflineIsRefused() {
        // The gateway is marked offline in the cloud, so the curtain under it must be refused.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        // A refused open leaves the cloud's status and the page's state closed.
        assertEquals("0", curtain.status.get("openFlag"));
        assertEquals("客厅窗帘已关闭", text(R.id.tv_state));
    }
}
