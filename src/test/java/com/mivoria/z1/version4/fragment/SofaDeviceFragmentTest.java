package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.version5.ModifyRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** A sofa's page: a mode and power sent and kept; renamed, moved, deleted; an offline sofa left as it was. */
@RunWith(RobolectricTestRunner.class)
public class SofaDeviceFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device sofa;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        sofa = cloud.deviceOrNew("f1");
        sofa.fields.put("deviceType", "058");
        sofa.fields.put("ziId", "z1");
        // As DeviceControlByRoomActivity hands a sofa to its page (deviceId is the device's id).
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("f1", "058", "z1", "客厅沙发", 1);
        bean.setDeviceId("f1");
        bean.setSubType("0");
        page = DevicePage.host(SofaDeviceFragment.Companion.getInstance(bean, 0));
        // The buttons are bound at the next frame.
        assertTrue(TestCloud.waitOnMain(() -> page.findViewById(R.id.ll_read).hasOnClickListeners()));
    }

    /** The page's button that reads the text. */
    private View button(int text) {
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, page.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void aModeAndPowerAreSentAndKept() {
        page.findViewById(R.id.ll_read).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "read".equals(sofa.status.get("mode"))));
        button(R.string.v4_sofa_open).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "1".equals(sofa.status.get("openFlag"))));
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/control") != null // recorded once answered
                && "true".equals(cloud.lastRequest("subset/control").param("waitReturn"))));
        assertTrue(TestCloud.waitOnMain(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void renamedMovedAndDeleted() throws Exception {
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_modify_name);
        DevicePage.name("懒人沙发");
        assertTrue(TestCloud.waitOnMain(() -> "懒人沙发".equals(Pages.text(page, R.id.tv_title))));
        assertEquals("懒人沙发", sofa.fields.get("name"));

        Thread.sleep(1000); // the menu takes one tap a second
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_top);
        Activity host = (Activity) page.getContext();
        Intent move = shadowOf(host).getNextStartedActivity();
        assertEquals(ModifyRoomActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("f1", move.getStringExtra("deviceId"));
        // The room screen saves the room and answers it, as it does.
        shadowOf(host).receiveResult(move, 1009, new Intent().putExtra("devicePosition", "书房").putExtra("addressId", "3"));
        assertTrue(TestCloud.waitOnMain(() -> "书房".equals(Pages.text(page, R.id.tv_device_position))));

        Thread.sleep(1000);
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("f1"));
    }

    @Test
    public void anOfflineSofaIsLeftAsItWas() {
        // The page reads no reply to a command: a refused one closes the loader, and the app's
        // network layer shows the cloud's message.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.ll_work).performClick();
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/control") != null
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(sofa.status.containsKey("mode"));
        assertEquals("设备不在线", TestLink.toastText());
    }
}
