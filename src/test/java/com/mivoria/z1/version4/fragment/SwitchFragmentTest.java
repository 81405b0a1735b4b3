/*
 * Drives the plug page for device p1 of type 010 behind gateway z1, hosted by DevicePage.host from
 * a bean built the way the room pager builds one. setUp drops any live link, seeds the plug as off
 * and waits until the state line reads off. The tests switch the plug, rename and delete it, leave
 * the page in the middle of a delete, and refuse it behind an offline gateway. The last test
 * rebuilds a whole DeviceControlByRoomActivity to check that the plug page survives recreation.
 * Every check polls with TestCloud.waitOnMain because the page answers the cloud asynchronously.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** A plug's page: switched and followed from the cloud, renamed, deleted; refused offline. */
@RunWith(RobolectricTestRunner.class)
public class SwitchFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device plug;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The link is dropped before seeding so that no earlier link delivers pushes to this page;
        // tests that need pushes link again with TestLink.link.
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        plug = cloud.deviceOrNew("p1");
        plug.fields.put("deviceType", "010");
        plug.fields.put("ziId", "z1");
        // The plug starts off, matching the off text setUp waits for.
        plug.status.put("openFlag", "0");
        // As DeviceControlByRoomActivity hands a one-way plug to its page.
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("p1", "010", "z1", "电视插座", 1);
        bean.setVoiceFlag("0");
        bean.setPlugType("0");
        page = DevicePage.host(SwitchFragment.getInstance(bean, 0));
        assertTrue(TestCloud.waitOnMain(() -> "电视插座已关闭".equals(Pages.text(page, R.id.tv_state))));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    @Test
    public void switchedOnAndThePageFollowsTheCloud() throws Exception {
        TestLink.link(cloud, "s1");
        // One tap on the first control must change both the state text and the check box, and must
        // write openFlag 1 to the cloud.
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "电视插座已打开".equals(Pages.text(page, R.id.tv_state))));
        assertEquals("1", plug.status.get("openFlag"));
        assertTrue(((CheckBox) page.findViewById(R.id.iv_child_picture)).isChecked());

        // Switched off at the plug: the cloud tells the page.
        cloud.push("{\"cmdType\":\"appControll\",\"deviceType\":\"010\",\"deviceIds\":\"p1\",\"openFlag\":\"0\"}");
        // The pushed message carries openFlag 0 while the cloud's stored status is still 1, so the
        // page must follow the message itself.
        assertTrue(TestCloud.waitOnMain(() -> "电视插座已关闭".equals(Pages.text(page, R.id.tv_state))));
    }

    @Test
    public void renamedAndDeleted() throws Exception {
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_modify_name);
        DevicePage.name("台灯插座");
        assertTrue(TestCloud.waitOnMain(() -> "台灯插座".equals(Pages.text(page, R.id.tv_title))));
        assertEquals("台灯插座", plug.fields.get("name"));
        Thread.sleep(1000); // the menu takes one tap a second
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        // The plug page ends a delete by finishing its activity, which is what this waits for.
        assertTrue(TestCloud.waitOnMain(() -> ((Activity) page.getContext()).isFinishing()));
        assertNull(cloud.device("p1"));
    }

    @Test
    public void aDeleteAnsweredAfterThePageIsLeftChangesNothingMore() {
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        // The loading dialog and the toast count are captured before the fragment is removed, so
        // the checks below see only what the late delete answer does.
        Dialog loading = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        FragmentManager pages = ((AppCompatActivity) page.getContext()).getSupportFragmentManager();
        pages.beginTransaction().remove(pages.getFragments().get(0)).commitNow(); // left before the answer
        // The delete still completes in the cloud and the loading dialog is dismissed, but no
        // further toast may appear.
        assertTrue(TestCloud.waitOnMain(() -> !loading.isShowing()));
        assertNull(cloud.device("p1"));
        assertEquals(toasts, ShadowToast.shownToastCount()); // no failure shown for the delete
    }

    @Test
    public void aPlugBehindAnOfflineGatewayIsRefused() {
        // Only the gateway goes offline and the plug stays off. A refusal therefore shows as the
        // offline toast, with openFlag and the check box left unchanged.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertEquals("0", plug.status.get("openFlag"));
        assertFalse(((CheckBox) page.findViewById(R.id.iv_child_picture)).isChecked());
    }

    @Test
    public void theRoomsPagerRebuiltByTheSystemShowsThePlugAgain() {
        // As a device list opens the room's pager with the room's devices.
        Map<String, Object> plug = Map.of("id", "p1", "deviceType", "010", "deviceModel", "0",
                "ziId", "z1", "name", "电视插座", "subType", "0", "voiceFlag", "0",
                "addition", Map.of("cancelFlag", "", "rid", ""));
        // The room is wrapped as a devices list in the JSON parentBean extra that the pager
        // parses; addition carries an empty cancelFlag and rid.
        String room = JSON.toJSONString(Map.of("devices", List.of(plug)));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceControlByRoomActivity.class)
                .putExtra("parentBean", room).putExtra("ziId", "z1").putExtra("id", "p1");
        // setup() runs the activity through its whole start lifecycle, so the plug page exists
        // before the first wait.
        ActivityController<DeviceControlByRoomActivity> pager =
                Robolectric.buildActivity(DeviceControlByRoomActivity.class, open).setup();
        try {
            assertTrue(TestCloud.waitOnMain(() -> plugPagesShow(pager.get(), "电视插座已关闭")));
            pager.recreate(); // the phone turned: the system rebuilds the screen and its pages
            assertTrue(TestCloud.waitOnMain(() -> plugPagesShow(pager.get(), "电视插座已关闭")));
        } finally {
            // Teardown runs in finally so that a failed wait does not leave the activity alive for
            // later tests.
            pager.pause().stop().destroy();
        }
    }

    /** Whether the screen holds a plug page and each one shows that state. */
    private static boolean plugPagesShow(DeviceControlByRoomActivity pager, String state) {
        // any starts false, so a screen with no plug page fails instead of passing with nothing
        // checked.
        boolean any = false;
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof SwitchFragment) {
                // A page with no view yet, as happens just after recreate, fails this round, so
                // waitOnMain polls again.
                if (f.getView() == null || !state.equals(Pages.text(f.getView(), R.id.tv_state))) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }
}
