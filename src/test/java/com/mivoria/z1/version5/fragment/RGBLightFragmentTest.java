/*
 * Drives the type 047 night light's remote page, whose keys are RecyclerView rows found by their
 * text. The rid field decides whether the cloud has codes for the light. With it, keys switch the
 * light and record the last key; without it, the page shows the not-learnt toast. The third test
 * rebuilds the page as model 1, whose single power key toggles from the last known state. It
 * checks that a press refused while z1 is offline does not stop the next press from switching the
 * light on.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/** An RGB night light's remote page: a key sent to the light, an unlearnt key refused. */
@RunWith(RobolectricTestRunner.class)
public class RGBLightFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device light;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        light = cloud.deviceOrNew("r1");
        light.fields.putAll(Map.of("deviceType", "047", "ziId", "z1", "addressId", "2", "name", "小夜灯"));
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("r1", "047", "z1", "小夜灯", 1);
        bean.setVoiceFlag("0"); // as the pager hands it on
        bean.setSubType("0");
        page = DevicePage.host(RGBLightFragment.getInstance(bean, 0));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    /**
     * Only rows already laid out count as children, so the helper waits for the first row, then
     * scans those present. A key that never appears fails the test with the key's name.
     */
    private void key(String name) {
        RecyclerView keys = page.findViewById(R.id.vertical_RecyclerView);
        assertTrue(TestCloud.waitOnMain(() -> keys.getChildCount() > 0)); // laid out
        for (int i = 0; i < keys.getChildCount(); i++) {
            TextView k = keys.getChildAt(i).findViewById(R.id.tv_rgb_key);
            if (name.equals(k.getText().toString())) {
                k.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + name);
    }

    @Test
    public void aKeyOfALightWithItsCodesIsSentAndSwitchesIt() {
        // Setting rid before any key press gives the light its codes on the cloud side.
        light.fields.put("rid", "rgb-1");
        key("开");
        assertTrue(TestCloud.waitOnMain(() -> "1".equals(light.status.get("openFlag"))));
        key("红");
        assertTrue(TestCloud.waitOnMain(() -> "red".equals(light.status.get("lastKey"))));
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/control") != null // recorded once answered
                && "r1".equals(cloud.lastRequest("subset/control").param("deviceId"))));
        key("关");
        assertTrue(TestCloud.waitOnMain(() -> "0".equals(light.status.get("openFlag"))));
    }

    @Test
    public void aKeyTheLightHasNotLearntIsRefused() {
        key("红");
        assertTrue(TestCloud.waitOnMain(() -> "该按键未学习".equals(TestLink.toastText())));
        // lastKey staying unset shows the refused key never reached the cloud's status.
        assertNull(light.status.get("lastKey"));
    }

    @Test
    public void thePowerKeyOfTheSmallRemoteRefusedOnceStillSwitchesTheLightOn() {
        light.fields.put("rid", "rgb-1");
        light.status.put("openFlag", "0");
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("r1", "047", "z1", "小夜灯", 1);
        bean.setDeviceModel("1"); // the small remote, whose one power key toggles
        bean.setVoiceFlag("0");
        bean.setSubType("0");
        DeviceEntityV4.DataBean.DevicesBean.LastInfoBean last = new DeviceEntityV4.DataBean.DevicesBean.LastInfoBean();
        last.setOpenFlag("0");
        // lastInfo with openFlag 0 tells the page the light starts off, so its toggle key should
        // ask for power.
        bean.setLastInfo(last);
        // This replaces the page setUp hosted, so key() below works on the model 1 page.
        page = DevicePage.host(RGBLightFragment.getInstance(bean, 0));
        cloud.device("z1").status.put("online", "0");

        key("开关");
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        cloud.device("z1").status.put("online", "1");
        key("开关");

        // Two control requests are expected, so the refused press was still sent. The second must
        // also have a reply before its oper and the stored openFlag are read.
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("subset/control").size() == 2 // recorded once answered
                && cloud.lastRequest("subset/control").reply() != null));
        assertEquals("power", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("1", light.status.get("openFlag"));
    }
}
