/*
 * Hosts the switch panel's page for panel b1 with two lights, l1 and l2, each also stored in the
 * cloud under parentId b1. Clicking a light's box sends subset/control, and a message pushed by
 * the cloud turns on the other light's box. The function menu renames and deletes the panel.
 * TestLink.drop runs in both setUp and tearDown so that no link outlives a test; only the first
 * test opens one, before it receives a push.
 */
package com.mivoria.z1.panel485;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity.DataBean.DeviceBean.ChildrenBean;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A 485 switch panel's page: its lights switched and followed from the cloud; renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class Panel485FragmentTest {
    private CloudStandIn cloud;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        // The children are added in order, so rb_panel_1 and tv_panel_1 belong to l1 and
        // rb_panel_2 to l2; distinct names let the label check tell them apart.
        List<ChildrenBean> lights = new ArrayList<>();
        for (String id : new String[]{"l1", "l2"}) {
            CloudStandIn.Device light = cloud.deviceOrNew(id);
            light.fields.put("deviceType", "008");
            light.fields.put("ziId", "z1");
            light.fields.put("parentId", "b1");
            ChildrenBean child = new ChildrenBean();
            child.setId(id);
            child.setName("l1".equals(id) ? "吊灯" : "筒灯");
            child.setAddressId("2");
            child.setDeviceModel("0");
            lights.add(child);
        }
        cloud.deviceOrNew("b1").fields.put("deviceType", "042");
        // The bean is built for two gangs, matching the two children set on it.
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("b1", "042", "z1", "开关面板", 2);
        bean.setChildren(lights);
        page = DevicePage.host(Panel485Fragment.getInstance(bean, 0));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private boolean on(int id) {
        return ((CheckBox) page.findViewById(id)).isChecked();
    }

    @Test
    public void aLightIsSwitchedAndThePageFollowsTheCloud() throws Exception {
        assertEquals("吊灯", ((TextView) page.findViewById(R.id.tv_panel_1)).getText().toString());
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.rb_panel_1).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "1".equals(cloud.device("l1").status.get("openFlag"))));
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/control") != null // recorded once answered
                && "power".equals(cloud.lastRequest("subset/control").param("oper"))));
        // The box stays checked after the cloud has answered.
        assertTrue(on(R.id.rb_panel_1));

        // The second light switched on at the wall: the cloud tells the page.
        cloud.push("{\"cmdType\":\"appControll\",\"deviceType\":\"008\",\"deviceIds\":\"l2\",\"openFlag\":\"1\"}");
        // The push names l2, so only the second box should follow it.
        assertTrue(TestCloud.waitOnMain(() -> on(R.id.rb_panel_2)));
    }

    @Test
    public void renamedAndDeleted() throws Exception {
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_modify_name);
        DevicePage.name("走廊面板");
        // The new name is checked in the cloud record, since the page itself is not reread here.
        assertTrue(TestCloud.waitOnMain(() -> "走廊面板".equals(cloud.device("b1").fields.get("name"))));
        Thread.sleep(1000); // the menu takes one tap a second
        page.findViewById(R.id.iv_funtion).performClick();
        // The same menu opens the delete confirmation, and the next tap confirms it.
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("b1"));
    }

    @Test
    public void aLightBehindAnOfflineGatewayIsRefused() {
        // Set after the page is hosted, so only the click meets the offline gateway.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.rb_panel_1).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertFalse("1".equals(cloud.device("l1").status.get("openFlag")));
    }
}
