/*
 * Drives a clothes hanger's device page in Robolectric against CloudStandIn. CloudStandIn answers
 * the page's requests and holds the hanger's fields and status, which the tests then assert on.
 * Each test gets a fresh page from setUp. setUp and tearDown both drop the socket link, so no
 * session carries over between tests.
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

/** A clothes hanger's page: drying switched on and off as the hanger reports it; offline refused. */
@RunWith(RobolectricTestRunner.class)
public class ClothesHangerFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device hanger;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        // Device z1 is created before the hanger because the hanger's ziId field refers to it.
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        hanger = cloud.deviceOrNew("h1");
        hanger.fields.putAll(Map.of("deviceType", "019", "ziId", "z1", "addressId", "2", "name", "晾衣架"));
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("h1", "019", "z1", "晾衣架", 1);
        bean.setVoiceFlag("0"); // as the pager hands it on
        page = DevicePage.host(ClothesHangerFragment.getInstance(bean, 0));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String mode() {
        return ((TextView) page.findViewById(R.id.tv_model_dry)).getText().toString();
    }

    @Test
    public void dryingIsSwitchedOnAndOffAsTheHangerReports() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_stoving).performClick();
        // Once drying is on, the mode label changes to the two-mode text, and the cloud side
        // records stoving as 1.
        assertTrue(TestCloud.waitOnMain(() -> "烘干模式·风干模式".equals(mode())));
        assertEquals("1", hanger.status.get("stoving"));
        // The page now knows drying is on: the same button switches it off.
        page.findViewById(R.id.tv_stoving).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "风干模式".equals(mode())));
        // The second request's oper is stovingoff, which shows the page sent the off command
        // rather than repeating the first one.
        assertEquals("stovingoff", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("0", hanger.status.get("stoving"));
    }

    @Test
    public void aHangerThatIsOfflineIsRefused() {
        // Only the hanger is marked offline, and no link is made, yet the toast still appears.
        // movement staying null shows that no up command took effect on the cloud side.
        hanger.status.put("online", "0");
        page.findViewById(R.id.tv_up).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertEquals(null, hanger.status.get("movement"));
    }
}
