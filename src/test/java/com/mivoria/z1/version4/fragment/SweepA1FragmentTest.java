/*
 * Drives the A1 sweeper page for sweeper w1 behind gateway z1, hosted with one sweepStateTag
 * argument, against the cloud the app is pointed at. setUp seeds the sweeper as running and waits
 * until the page's green circle shows that. Each test then taps the page or pushes a cloud
 * message, and polls on the main thread with TestCloud.waitOnMain until the page or the cloud's
 * stored status agrees. tearDown closes the hosted pages before dropping the link.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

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

/** The A1 sweeper's page: stopped and started, followed from the cloud, renamed, deleted; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class SweepA1FragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device sweeper;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        sweeper = Pages.device(cloud, "w1", "005", "扫地机");
        // The sweeper is seeded as running before the page opens, so the wait at the end of setUp
        // shows that the page took its first state from the cloud.
        sweeper.status.put("openFlag", "1");
        // As the pagers hand an A1 sweeper to its page, with the same arguments.
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("w1", "005", "z1", "扫地机", 1);
        bean.setDeviceBrand("云鲸"); // a remote is listed with the brand it was added under
        page = Pages.host(SweepA1Fragment.getInstance(bean, 0), "sweepStateTag", "1");
        assertTrue(TestCloud.waitOnMain(this::running)); // as the cloud last heard
    }

    @After
    public void tearDown() {
        Pages.close();
        TestLink.drop(cloud);
    }

    /**
     * The green circle's visibility is the only running indicator these tests read; hidden means
     * stopped.
     */
    private boolean running() {
        return page.findViewById(R.id.iv_online_green_circle).getVisibility() == View.VISIBLE;
    }

    @Test
    public void stoppedAndStartedAndThePageFollowsTheCloud() throws Exception {
        TestLink.link(cloud, "s1");
        // Stopped with its own remote: the cloud tells the page.
        sweeper.status.put("openFlag", "0");
        cloud.push("{\"cmdType\":\"appControll\",\"deviceType\":\"005\",\"deviceIds\":\"w1\",\"openFlag\":\"0\"}");
        assertTrue(TestCloud.waitOnMain(() -> !running()));

        // Starting from stopped, one tap on the open button must send subset/control with oper
        // power and leave the cloud's openFlag at 1.
        page.findViewById(R.id.tv_sweep_open).performClick();
        assertTrue(TestCloud.waitOnMain(this::running));
        assertEquals("power", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("1", sweeper.status.get("openFlag"));
    }

    @Test
    public void renamedAndDeleted() throws Exception {
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_modify_name);
        DevicePage.name("卧室扫地机");
        assertTrue(TestCloud.waitOnMain(() -> "卧室扫地机".equals(Pages.text(page, R.id.tv_title))));
        assertEquals("卧室扫地机", sweeper.fields.get("name"));
        Thread.sleep(1000); // the menu takes one tap a second
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        // Deletion is checked in the cloud as well: the device record must be gone, not only the
        // toast shown.
        assertNull(cloud.device("w1"));
    }

    @Test
    public void aSweeperBehindAnOfflineGatewayIsRefused() {
        // The sweeper is stopped and gateway z1 is marked offline, so the tap must end in the
        // offline toast. openFlag staying at 0 shows that no control reached the cloud.
        sweeper.status.put("openFlag", "0");
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_sweep_open).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertEquals("0", sweeper.status.get("openFlag"));
    }
}
