package com.mivoria.z1.ybl.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.version5.ModifyRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The scene panel's page: a key pressed lights up, a key pressed on the panel too; renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class YblPanelFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device panel;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        cloud.deviceOrNew("l1").fields.put("name", "客厅灯");
        panel = cloud.deviceOrNew("p1");
        panel.fields.putAll(Map.of("deviceType", "018", "ziId", "z1", "deviceCount", "3", "name", "门口面板"));
        // Key 3 has no entry here, which is why its label reads 未开启 in the first test.
        panel.fields.put("keyScenes", Map.of("key1", Map.of("bindDeviceId", "l1", "oper", "open"),
                "key2", Map.of("bindDeviceId", "l1", "oper", "close")));
        page = DevicePage.host(YblPanelFragment.getInstance(DevicePage.bean("p1", "018", "z1", "门口面板", 3), 0));
        // Waiting on key 1's label means the panel's key layout has been loaded from the cloud
        // before any test acts.
        assertTrue(TestCloud.waitOnMain(() -> text(R.id.tv_panel_1).startsWith("客厅灯")));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * A key counts as lit when its row view is selected.
     */
    private boolean lit(int id) {
        return page.findViewById(id).isSelected();
    }

    @Test
    public void aKeyIsPressedAndThePageFollowsThePanel() throws Exception {
        assertEquals("未开启", text(R.id.tv_panel_3));
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.rl_panel_2).performClick();
        assertTrue(TestCloud.waitOnMain(() -> lit(R.id.rl_panel_2)));
        assertEquals("key2", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("2", panel.status.get("openFlag"));

        // Key 1 pressed on the panel itself: the cloud tells the page.
        cloud.push("{\"cmdType\":\"scenePanelKey\",\"deviceId\":\"p1\",\"key\":\"1\"}");
        // Only one key is lit at a time, so the pushed key 1 takes the selection from key 2.
        assertTrue(TestCloud.waitOnMain(() -> lit(R.id.rl_panel_1) && !lit(R.id.rl_panel_2)));
    }

    @Test
    public void renamedMovedAndDeleted() throws Exception {
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_modify_name);
        DevicePage.name("玄关面板");
        assertTrue(TestCloud.waitOnMain(() -> "玄关面板".equals(text(R.id.tv_title))));
        assertEquals("玄关面板", panel.fields.get("name"));

        Thread.sleep(1000); // the menu takes one tap a second
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_content);
        Activity host = (Activity) page.getContext();
        Intent move = shadowOf(host).getNextStartedActivity();
        assertEquals(ModifyRoomActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("018", move.getStringExtra("deviceType"));
        // The room screen saves the room and answers it, as it does.
        shadowOf(host).receiveResult(move, 1009, new Intent().putExtra("devicePosition", "书房").putExtra("addressId", "3"));
        // The position label is derived from address id 3 through AddressNameUtil, not from the 书房
        // text in the result.
        assertEquals(AddressNameUtil.getAddressName("3"), text(R.id.tv_panel_position));

        Thread.sleep(1000);
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("p1"));
    }

    @Test
    public void aKeyOfAPanelWhoseGatewayIsOfflineIsRefused() throws Exception {
        // With gateway z1 marked offline, tapping key 1 only shows 设备不在线. The key does not light,
        // and the panel's openFlag does not become 1.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.rl_panel_1).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertFalse(lit(R.id.rl_panel_1));
        assertFalse("1".equals(panel.status.get("openFlag")));
    }

    @Test
    public void aKeyTappedBeforeThePanelsKeysHaveComeIsSent() {
        CloudStandIn.Device six = cloud.deviceOrNew("p2");
        six.fields.putAll(Map.of("deviceType", "018", "ziId", "z1", "deviceCount", "6", "name", "客厅面板"));
        // Replaces the page with one for a six-key panel p2 that has no keyScenes, so the key
        // layout the page asks for is still on its way when key 4 is tapped.
        page = DevicePage.host(YblPanelFragment.getInstance(DevicePage.bean("p2", "018", "z1", "客厅面板", 6), 0));

        page.findViewById(R.id.rl_panel_4).performClick(); // at once, before the key layout has come

        // A request is recorded only once it has been answered, so the wait first checks that one
        // exists. It also checks that its deviceId is p2, so only a request for the new panel
        // satisfies it.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/control") != null // recorded once answered
                && "p2".equals(cloud.lastRequest("subset/control").param("deviceId"))));
        assertEquals("key4", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("4", six.status.get("openFlag"));
    }
}
