/*
 * Tests LightA1Fragment for a dimmable light l1 (type 008, model 6) behind hub z1, hosted through
 * DevicePage with a bean built the way the room pager builds it. setUp seeds the cloud with the
 * light off at brightness 80 and one clock at 07:30, then waits until the page shows the off
 * state, so each test starts after the page's first reply. The tests click, drag the slider or
 * push cloud messages, then compare the page with the cloud's fields, status and last
 * subset/control request.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.cloud.CloudTimers;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.version4.childdevice.SwitcherTimeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dimmable light's page: switched, dimmed and followed from the cloud, its timer shown, renamed, deleted; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class LightA1FragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device light;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // As in Pages.device, the link is dropped before the devices are seeded, so setUp starts
        // without the link.
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        light = cloud.deviceOrNew("l1");
        light.fields.put("deviceType", "008");
        light.fields.put("ziId", "z1");
        light.fields.put("name", "客厅灯");
        light.status.put("openFlag", "0");
        light.status.put("brightness", "80");
        // Seeds the one clock the timer test expects the page to show, as a Monday entry at 07:30.
        CloudTimers.of(cloud).addClock("l1", "07:30", "2", "1");
        // As DeviceControlByRoomActivity hands a light (model 6, dimmable) to its page.
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("l1", "008", "z1", "客厅灯", 1);
        bean.setDeviceModel("6");
        bean.setSubType("0");
        bean.setLightType("0");
        bean.setVoiceFlag("0");
        bean.setYblType("");
        page = DevicePage.host(LightA1Fragment.getInstance(bean, 0));
        // Waiting for the off label here guarantees the page has read the cloud's state before any
        // test clicks.
        assertTrue(TestCloud.waitOnMain(() -> "客厅灯已关闭".equals(Pages.text(page, R.id.tv_state))));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    @Test
    public void switchedOnAndThePageFollowsTheCloud() throws Exception {
        // The slider starts from the cloud's brightness of 80, set in setUp.
        assertEquals(80, ((SeekBar) page.findViewById(R.id.sb_lightness)).getProgress());
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "客厅灯已打开".equals(Pages.text(page, R.id.tv_state))));
        // Switching sends the power operation of subset/control; the light's own openFlag in the
        // cloud becomes 1 and its picture checkbox turns checked.
        assertEquals("power", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("1", light.status.get("openFlag"));
        assertTrue(((CheckBox) page.findViewById(R.id.iv_child_picture)).isChecked());

        // Dimmed by dragging the slider: the light keeps the brightness the slider ends at.
        SeekBar bar = page.findViewById(R.id.sb_lightness);
        long t = SystemClock.uptimeMillis();
        // A tap at 30 percent of the slider's width moves progress below 80. Down, then up 50 ms
        // later, makes the page send brightness on release, and the cloud keeps exactly the
        // slider's final progress.
        float x = bar.getWidth() * 0.3f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertTrue(TestCloud.waitOnMain(() -> "brightness".equals(cloud.lastRequest("subset/control").param("oper"))));
        assertTrue(bar.getProgress() < 80);
        assertEquals(String.valueOf(bar.getProgress()), light.status.get("brightness"));

        // Dimmed at the wall: the cloud tells the page.
        cloud.push("{\"cmdType\":\"appControll\",\"deviceType\":\"008\",\"deviceIds\":\"l1\",\"openFlag\":\"1\",\"brightness\":\"40\"}");
        // The push names l1 in deviceIds with brightness 40, so the page must show 40 percent and
        // move the slider to 40, overriding the dragged value.
        assertTrue(TestCloud.waitOnMain(() -> "亮度40%".equals(Pages.text(page, R.id.tv_brightness))));
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void itsTimerIsShownRenamedAndDeleted() throws Exception {
        assertTrue(TestCloud.waitOnMain(() -> "周一".equals(Pages.text(page, R.id.tv_next_week))));
        assertTrue(Pages.text(page, R.id.tv_switcher_time).contains("07:30"));
        page.findViewById(R.id.tv_time_control).performClick();
        // Robolectric's shadow of the host activity records the intent started by the timer key.
        // It must target SwitcherTimeActivity and carry the light's id l1.
        Intent timer = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals(SwitcherTimeActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals("l1", timer.getStringExtra("id"));

        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_modify_name);
        DevicePage.name("餐厅灯");
        // The rename must reach both the page title and the name field of the device in the cloud.
        assertTrue(TestCloud.waitOnMain(() -> "餐厅灯".equals(Pages.text(page, R.id.tv_title))));
        assertEquals("餐厅灯", light.fields.get("name"));
        Thread.sleep(1000); // the menu takes one tap a second
        page.findViewById(R.id.iv_funtion).performClick();
        // Deleting takes two taps: the menu's confirm item, then the dialog's confirm button.
        // After both, the device must be gone from the cloud.
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("l1"));
    }

    @Test
    public void aLightBehindAnOfflineGatewayIsRefused() {
        // Only the hub is marked offline while the light itself is untouched, so the refusal comes
        // from the gateway's state. The light must stay off, with its label unchanged.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertEquals("0", light.status.get("openFlag"));
        assertEquals("客厅灯已关闭", Pages.text(page, R.id.tv_state));
    }
}
