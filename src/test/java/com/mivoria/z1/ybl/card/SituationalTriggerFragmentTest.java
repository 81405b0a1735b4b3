/*
 * Hosts the scene trigger's fragment for device t1 (type 041), whose second key is bound to a mode
 * created in setUp. setUp waits until that mode's name shows on the second key's row. The first
 * test checks the unbound first key, opens the mode picker from the second key, renames the
 * trigger and deletes it. The second removes t1 from the cloud first, so the delete is refused and
 * the page stays.
 */
package com.mivoria.z1.ybl.card;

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
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.ybl.panel.PanelModelSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** The scene trigger's page: its keys' modes shown and opened, renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class SituationalTriggerFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device trigger;
    /**
     * Id of the mode bound to key2; the picker intent must carry it.
     */
    private String modeId;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        modeId = SceneSetup.addMode("h1", "离家");
        trigger = cloud.deviceOrNew("t1");
        trigger.fields.putAll(Map.of("deviceType", "041", "ziId", "z1", "name", "情景触发器"));
        // Only key2 has a scene, so the first key's row shows empty text.
        trigger.fields.put("keyScenes", Map.of("key2", Map.of("modelId", modeId)));
        // As the room pager hands it: the key count and the id set on the bean.
        page = DevicePage.host(SituationalTriggerFragment.getInstance(DevicePage.bean("t1", "041", "z1", "情景触发器", 2), 0));
        // The mode name comes from the cloud reply, so its appearance marks the page as loaded.
        assertTrue(TestCloud.waitOnMain(() -> "离家".equals(text(R.id.tv_config_two_position))));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aKeysModeIsOpenedAndTheTriggerRenamedAndDeleted() {
        assertEquals("", text(R.id.tv_config_one_position));
        page.findViewById(R.id.rl_config_two).performClick();
        Intent select = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals(PanelModelSelectActivity.class.getName(), select.getComponent().getClassName());
        // Keys are numbered from 1 in the intent, so the second row sends 2.
        assertEquals("2", select.getStringExtra("configKey"));
        assertEquals(modeId, select.getStringExtra("modelId"));

        page.findViewById(R.id.rl_panel_name).performClick();
        // Types the new name into the rename dialog; both the panel name row and the cloud's name
        // field must change.
        DevicePage.name("卧室触发器");
        assertTrue(TestCloud.waitOnMain(() -> "卧室触发器".equals(text(R.id.tv_panel_name))));
        assertEquals("卧室触发器", trigger.fields.get("name"));

        page.findViewById(R.id.btn_exit).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("t1"));
    }

    @Test
    public void aDeleteTheCloudRefusesLeavesThePage() {
        // With t1 gone, the delete request still goes out but the cloud refuses it.
        cloud.removeDevice("t1");
        page.findViewById(R.id.btn_exit).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/delete") != null));
        // Advances three seconds of virtual time so any delayed finish would have run before the
        // check.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(((Activity) page.getContext()).isFinishing());
    }
}
