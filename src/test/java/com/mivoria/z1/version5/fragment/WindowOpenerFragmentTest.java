/*
 * Drives a window opener page (type 021 at address 2 under gateway z1) against the test cloud
 * through its three control buttons. setUp seeds the gateway and the opener with openFlag 0, then
 * waits for the closed text before any test runs. One test opens the push link, steps through
 * open, stop and close, and checks both the cloud's openFlag and the state text. The other marks
 * the gateway offline and expects a toast with nothing changed.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

/** A window opener's page: opened and closed, the page following what the cloud reports. */
@RunWith(RobolectricTestRunner.class)
public class WindowOpenerFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device opener;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        opener = cloud.deviceOrNew("w1");
        opener.fields.putAll(Map.of("deviceType", "021", "ziId", "z1", "addressId", "2", "name", "开窗器"));
        opener.status.put("openFlag", "0");
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("w1", "021", "z1", "开窗器", 1);
        bean.setVoiceFlag("0"); // as the pager hands it on
        page = DevicePage.host(WindowOpenerFragment.getInstance(bean, 0));
        assertTrue(TestCloud.waitOnMain(() -> "窗户已关闭".equals(state())));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String state() {
        return ((TextView) page.findViewById(R.id.tv_window_state)).getText().toString();
    }

    @Test
    public void theWindowIsOpenedStoppedAndClosedAsTheCloudReports() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "窗户已打开".equals(state())));
        assertEquals("1", opener.status.get("openFlag"));
        page.findViewById(R.id.tv_second_control).performClick();
        // Stopping sets openFlag to 2 in the cloud. The wait is on the cloud record because the
        // page text stays the same.
        assertTrue(TestCloud.waitOnMain(() -> "2".equals(opener.status.get("openFlag"))));
        assertEquals("窗户已打开", state()); // stopped part way: the page keeps what it showed
        page.findViewById(R.id.tv_third_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "窗户已关闭".equals(state())));
        // The last control request must carry the close operation, not just change the text.
        assertEquals("close", cloud.lastRequest("subset/control").param("oper"));
    }

    @Test
    public void anOpenerWhoseGatewayIsOfflineIsRefused() {
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_first_control).performClick();
        // The refusal is read from the toast text.
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertEquals("0", opener.status.get("openFlag"));
        assertEquals("窗户已关闭", state());
    }
}
