/*
 * Hosts ScenePanelFragment for a three-key panel whose keys are bound to scenes, with a test cloud
 * behind it. A key counts as lit when its name is drawn in color_398DEE. openFlag names the lit
 * key, and setUp waits until key 2 shows lit. The tests press keys on the page, push a key press
 * from the panel, take the gateway offline, and delete a panel the cloud no longer has.
 * TestLink.drop runs before and after each test.
 */
package com.mivoria.z1.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A scene panel's page: the key last pressed lit, a key pressed here or on the panel; offline. */
@RunWith(RobolectricTestRunner.class)
public class ScenePanelFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device panel;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestLink.drop(cloud);
        // The gateway the panel hangs off.
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        cloud.deviceOrNew("m1").fields.put("name", "吊灯");
        panel = cloud.deviceOrNew("p1");
        // deviceCount 3 gives the three key rows.
        panel.fields.putAll(Map.of("deviceType", "018", "ziId", "z1", "addressId", "2", "deviceCount", "3", "name", "情景面板"));
        // Each key is bound to scene device m1 with an operation.
        panel.fields.put("keyScenes", Map.of("key1", Map.of("bindDeviceId", "m1", "oper", "open"),
                "key2", Map.of("bindDeviceId", "m1", "oper", "close"), "key3", Map.of("bindDeviceId", "m1", "oper", "open")));
        // Key 2 starts lit.
        panel.status.put("openFlag", "2");
        page = DevicePage.host(ScenePanelFragment.Companion.getInstance(DevicePage.bean("p1", "018", "z1", "情景面板", 3), 0));
        assertTrue(TestCloud.waitOnMain(() -> keys().getChildCount() == 3 && lit(2)));
    }

    @After
    public void tearDown() {
        TestLink.drop(cloud);
    }

    private RecyclerView keys() {
        return page.findViewById(R.id.rv_panel_key_list);
    }

    private boolean lit(int key) {
        TextView name = keys().getChildAt(key - 1).findViewById(R.id.tv_scene_name);
        // A key is lit when its name text is in color_398DEE.
        return name.getCurrentTextColor() == ContextCompat.getColor(page.getContext(), R.color.color_398DEE);
    }

    @Test
    public void aKeyPressedHereOrOnThePanelIsLit() throws Exception {
        TestLink.link(cloud, "s1");
        keys().getChildAt(0).performClick();
        assertTrue(TestCloud.waitOnMain(() -> lit(1) && !lit(2)));
        // The control request names the key pressed, and the cloud's openFlag moves to 1.
        assertEquals("key1", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("1", panel.status.get("openFlag"));

        // Key 3 pressed on the panel itself: the cloud tells the page.
        cloud.push("{\"cmdType\":\"scenePanelKey\",\"deviceId\":\"p1\",\"key\":\"3\"}");
        // The pushed key 3 takes over the lit state from key 1.
        assertTrue(TestCloud.waitOnMain(() -> lit(3) && !lit(1)));
    }

    @Test
    public void aKeyOfAPanelWhoseGatewayIsOfflineIsNotLit() {
        // The gateway is marked offline.
        cloud.device("z1").status.put("online", "0");
        keys().getChildAt(0).performClick();
        // Waits until the progress dialog has closed.
        assertTrue(TestCloud.waitOnMain(() -> !ShadowDialog.getLatestDialog().isShowing())); // the reply came
        assertEquals("p1", cloud.lastRequest("subset/control").param("deviceId"));
        // The request was sent, but with the gateway offline the key stays unlit and key 2 keeps
        // the lit state.
        assertFalse(lit(1));
        assertTrue(lit(2));
        assertEquals("2", panel.status.get("openFlag"));
    }

    @Test
    public void aDeleteTheCloudRefusesIsNotReportedDoneAndThePageStays() throws Exception {
        cloud.removeDevice("p1"); // deleted elsewhere meanwhile: the cloud answers flag 0
        // Opens the menu; the two taps then choose delete and confirm it.
        page.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertNotNull(cloud.awaitRequest("subset/delete", 5000));
        long settled = System.currentTimeMillis() + 1500; // the reply comes, and a close would follow in 1 s
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > settled);
        // No success toast was shown.
        assertNotEquals("删除成功", TestLink.toastText());
        assertFalse(((Activity) page.getContext()).isFinishing());
    }
}
