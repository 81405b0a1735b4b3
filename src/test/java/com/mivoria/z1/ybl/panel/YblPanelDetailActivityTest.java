package com.mivoria.z1.ybl.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.version5.ModifyRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The scene panel's details, opened from its page: its keys, a key pressed on it, moved, deleted. */
@RunWith(RobolectricTestRunner.class)
public class YblPanelDetailActivityTest {
    private CloudStandIn cloud;
    private String modeId;
    private YblPanelDetailActivity detail;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Starts with no link to the cloud; only the key-press test links, right before its push.
        TestLink.drop(cloud);
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        modeId = SceneSetup.addMode("h1", "回家");
        CloudStandIn.Device panel = cloud.deviceOrNew("p1");
        panel.fields.putAll(Map.of("deviceType", "018", "ziId", "z1", "deviceCount", "2", "name", "门口面板"));
        // Binding key1 to the mode's id is what makes the details label key 1 with 回家, the text
        // setUp waits for.
        panel.fields.put("keyScenes", Map.of("key1", Map.of("modelId", modeId)));
        // The page's menu opens the details.
        android.view.View page = DevicePage.host(YblPanelFragment.getInstance(DevicePage.bean("p1", "018", "z1", "门口面板", 2), 0));
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_top);
        // The page started the details with an intent, so the test takes that intent from the
        // shadow and builds the activity with it, keeping every extra the page put on it.
        Intent open = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        detail = Robolectric.buildActivity(YblPanelDetailActivity.class, open).setup().get();
        // Setup only finishes once the panel's keys have come from the cloud; startsWith leaves
        // room for text after the name.
        assertTrue(TestCloud.waitOnMain(() -> text(R.id.tv_config_one_position).startsWith("回家")));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void aKeyPressedOnThePanelOpensItsMode() throws Exception {
        TestLink.link(cloud, "s1");
        // A press of key 1 on the panel reaches the details as a push. The screen answers by
        // opening the mode selection for that key, with the key number, mode id and mode name as
        // extras.
        cloud.push("{\"cmdType\":\"scenePanelKey\",\"deviceId\":\"p1\",\"key\":\"1\"}");
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent select = shadowOf(detail).getNextStartedActivity();
        assertEquals(PanelModelSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("1", select.getStringExtra("configKey"));
        assertEquals(modeId, select.getStringExtra("modelId"));
        assertEquals("回家", select.getStringExtra("keyName"));
    }

    @Test
    public void movedAndDeleted() {
        detail.findViewById(R.id.rl_panel_position).performClick();
        Intent move = shadowOf(detail).getNextStartedActivity();
        assertEquals(ModifyRoomActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("p1", move.getStringExtra("deviceId"));
        // Returns the room screen's result under request code 1009. The label then shows
        // AddressNameUtil's name for address id 3, not the 主卧 text in the extra.
        shadowOf(detail).receiveResult(move, 1009, new Intent().putExtra("devicePosition", "主卧").putExtra("addressId", "3"));
        assertEquals(AddressNameUtil.getAddressName("3"), text(R.id.tv_panel_position));

        detail.findViewById(R.id.btn_exit).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("p1"));
    }

    @Test
    public void aDeleteTheCloudRefusesIsShown() {
        cloud.removeDevice("p1"); // deleted meanwhile on another phone
        detail.findViewById(R.id.btn_exit).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "设备不存在".equals(TestLink.toastText())));
        assertFalse(detail.isFinishing());
    }
}
