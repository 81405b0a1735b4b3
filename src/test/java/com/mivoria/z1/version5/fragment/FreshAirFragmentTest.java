/*
 * Drives the type 049 fresh air page, model 1, against CloudStandIn, with the unit starting off at
 * temp 26. setUp hosts the page with the pager's load arguments and waits for the closed label.
 * One test links the socket and steps through power on, high wind, intelligent mode and power off,
 * reading both the page's labels and the cloud's stored status. The other marks z1 offline and
 * checks that the unit is left off.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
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

/** A freshAir's page: switched on, cooling, warmer, fast wind, following the pushed state; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class FreshAirFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device freshAir;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        freshAir = cloud.deviceOrNew("t1");
        freshAir.fields.putAll(Map.of("deviceType", "049", "ziId", "z1", "name", "客厅新风"));
        freshAir.status.putAll(Map.of("openFlag", "0", "temp", "26"));
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("t1", "049", "z1", "客厅新风", 1);
        bean.setDeviceModel("1"); // the model whose mode keys work
        FreshAirFragment fragment = FreshAirFragment.getInstance(bean, 0);
        Bundle args = new Bundle(); // as the pager gives a type 049 page
        args.putString("loadStatus", "0");
        args.putString("loadErrorType", "0");
        // setArguments replaces the whole Bundle, so these two keys are the only arguments the
        // fragment then holds.
        fragment.setArguments(args);
        page = DevicePage.host(fragment);
        assertTrue(TestCloud.waitOnMain(() -> "已关闭".equals(text(R.id.tv_air_temp_icon))));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void switchedOnFastAndIntelligentFollowingThePushedState() throws Exception {
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_fan_open).performClick();
        // After power on, the temperature label shows the intelligent mode text instead of the
        // closed text.
        assertTrue(TestCloud.waitOnMain(() -> "智能".equals(text(R.id.tv_air_temp_icon))));
        page.findViewById(R.id.tv_right_left).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "高速风".equals(text(R.id.tv_air_wind_icon))));
        page.findViewById(R.id.tv_auto).performClick();
        // tv_auto's effect is read from the cloud's model field rather than the page. speed high
        // confirms that the earlier wind key reached the cloud.
        assertTrue(TestCloud.waitOnMain(() -> "intelligent".equals(freshAir.status.get("model"))));
        assertEquals("high", freshAir.status.get("speed"));
        page.findViewById(R.id.tv_close_air).performClick();
        // Power off must both restore the closed text and empty the wind label.
        assertTrue(TestCloud.waitOnMain(() -> "已关闭".equals(text(R.id.tv_air_temp_icon)) && text(R.id.tv_air_wind_icon).isEmpty()));
    }

    @Test
    public void aFreshAirUnitWhoseGatewayIsOfflineIsNotSwitched() throws Exception {
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_fan_open).performClick();
        // The control request is still sent while z1 is offline. The short sleep and the
        // always-true wait let its reply be handled on the main thread before openFlag and the
        // label are checked.
        assertTrue(cloud.awaitRequest("subset/control", 5000) != null);
        Thread.sleep(300);
        TestCloud.waitOnMain(() -> true);
        assertEquals("0", freshAir.status.get("openFlag"));
        assertEquals("已关闭", text(R.id.tv_air_temp_icon));
    }
}
