/*
 * Tests LightMultiFragment for a model 8 light l2 paired through relatedId with a colour
 * controller c1, both of type 008 behind hub z1. setUp seeds l2 off at brightness 70 and c1 at
 * brightness 30, hosts the page with a bean marked as related and reversed, and waits until the
 * page shows colour temperature 30 percent. The tests check the allOpen switch and a push for c1,
 * the voice and reverse settings, and the offline hub. A DeviceControlByRoomActivity rebuilt by
 * recreate must show the light page again.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** A double colour-temperature light's page: both channels switched and followed; voice and direction kept; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class LightMultiFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device light;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The link is dropped before seeding, as Pages.device also does.
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        light = cloud.deviceOrNew("l2");
        light.fields.put("deviceType", "008");
        light.fields.put("ziId", "z1");
        // relatedId links l2 to c1 in the cloud, matching the related id set on the bean below.
        light.fields.put("relatedId", "c1");
        light.status.put("openFlag", "0");
        light.status.put("brightness", "70");
        CloudStandIn.Device colour = cloud.deviceOrNew("c1");
        colour.fields.put("deviceType", "008");
        colour.fields.put("ziId", "z1");
        // The page's colour temperature follows this brightness of c1, so 30 here is the value
        // setUp waits to see.
        colour.status.put("brightness", "30");
        // As DeviceControlByRoomActivity hands a model 8 light with its colour controller to its page.
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("l2", "008", "z1", "书房灯", 1);
        bean.setDeviceModel("8");
        bean.setSubType("0");
        bean.setLightType("0");
        bean.setVoiceFlag("0");
        bean.setYblType("");
        bean.setRelatedId("c1");
        bean.setRelatedStatus("0");
        // Marks the bean as reversed before the page starts; the direction test still expects the
        // cloud to store the reversal afterwards.
        bean.setReverse(true);
        page = DevicePage.host(LightMultiFragment.getInstance(bean, 0));
        // Seeing 30 percent, which exists only on c1, proves the page has read the related
        // controller before any test runs.
        assertTrue(TestCloud.waitOnMain(() -> "色温30%".equals(Pages.text(page, R.id.tv_color))));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    @Test
    public void bothChannelsSwitchedAndThePageFollowsTheCloud() throws Exception {
        assertEquals("书房灯已关闭", Pages.text(page, R.id.tv_state));
        assertEquals("亮度70%", Pages.text(page, R.id.tv_brightness));
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "书房灯已打开".equals(Pages.text(page, R.id.tv_state))));
        // Switching a double light sends the allOpen operation, and the check is that c1 in the
        // cloud turns on as well.
        assertEquals("allOpen", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("1", cloud.device("c1").status.get("openFlag"));
        assertTrue(((CheckBox) page.findViewById(R.id.iv_child_picture)).isChecked());

        // The colour controller warmed at the wall: the cloud tells the page.
        cloud.push("{\"cmdType\":\"appControll\",\"deviceType\":\"008\",\"deviceIds\":\"c1\",\"openFlag\":\"1\",\"brightness\":\"55\"}");
        // The push names only c1, yet the colour label must follow it, because c1's brightness is
        // what the page shows as colour temperature.
        assertTrue(TestCloud.waitOnMain(() -> "色温55%".equals(Pages.text(page, R.id.tv_color))));
    }

    @Test
    public void voiceSwitchedOnAndDirectionReversed() throws Exception {
        page.findViewById(R.id.tv_child_voice).performClick();
        // The voice checkbox opens a confirm dialog; only after its confirm button must the cloud
        // store voiceFlag 1 and the checkbox show checked.
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "开启语音成功".equals(TestLink.toastText())));
        assertEquals("1", light.fields.get("voiceFlag"));
        assertTrue(((CheckBox) page.findViewById(R.id.tv_child_voice)).isChecked());

        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_reverse);
        DevicePage.tap(R.id.dialog_confirm_sure);
        // String.valueOf turns a missing toast into the text null, so startsWith cannot throw
        // while waiting. Only the start of the success text is compared.
        assertTrue(TestCloud.waitOnMain(() -> String.valueOf(TestLink.toastText()).startsWith("操作成功")));
        // The reversal is stored in the light's cloud field reversed as 1.
        assertEquals("1", light.fields.get("reversed"));
    }

    @Test
    public void aLightBehindAnOfflineGatewayIsRefused() {
        // The hub goes offline while l2 itself is untouched, so the switch must be refused and l2
        // must stay at openFlag 0.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertEquals("0", light.status.get("openFlag"));
    }

    @Test
    public void theRoomsPagerRebuiltByTheSystemShowsTheLightAgain() {
        // As a device list opens the room's pager with the room's devices.
        Map<String, Object> light = Map.of("id", "l2", "deviceType", "008", "deviceModel", "8",
                "ziId", "z1", "name", "书房灯", "subType", "0", "voiceFlag", "0", "relatedId", "c1",
                "addition", Map.of("cancelFlag", "", "rid", "", "yblType", ""));
        // The room travels as fastjson text under parentBean and holds the single device map built
        // above. Inside this method the local name light hides the field of the same name.
        String room = JSON.toJSONString(Map.of("devices", List.of(light)));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceControlByRoomActivity.class)
                .putExtra("parentBean", room).putExtra("ziId", "z1").putExtra("id", "l2");
        ActivityController<DeviceControlByRoomActivity> pager =
                Robolectric.buildActivity(DeviceControlByRoomActivity.class, open).setup();
        try {
            assertTrue(TestCloud.waitOnMain(() -> lightPagesShow(pager.get(), "色温30%")));
            pager.recreate(); // the phone turned: the system rebuilds the screen and its pages
            // After recreate, pager.get() returns the rebuilt activity, so this wait checks the
            // fragments the system restored, not the old ones.
            assertTrue(TestCloud.waitOnMain(() -> lightPagesShow(pager.get(), "色温30%")));
        } finally {
            // Ending the pager in finally stops its pages from hearing later pushes even when an
            // assertion above fails.
            pager.pause().stop().destroy();
        }
    }

    /** Whether the screen holds a light page and each one shows that colour temperature. */
    private static boolean lightPagesShow(DeviceControlByRoomActivity pager, String colour) {
        // any starts false, so a screen without a LightMultiFragment fails the check.
        boolean any = false;
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof LightMultiFragment) {
                // A light page without a view yet, or showing another value, ends the check at
                // once with false, leaving the wait to try again.
                if (f.getView() == null || !colour.equals(Pages.text(f.getView(), R.id.tv_color))) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }
}
