/*
 * Hosts a KuQiPanelFragment for panel "k1" through DevicePage and checks it against the cloud
 * record seeded in setUp. The serial number appearing in the device number label shows that
 * loading finished. One test renames, moves and deletes the panel. The other removes the record
 * first, so the delete is refused and the page has to stay as it was.
 */
package com.mivoria.z1.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A screen panel's page: its serial number shown; renamed, moved, deleted; a delete the cloud refuses. */
@RunWith(RobolectricTestRunner.class)
public class KuQiPanelFragmentTest {
    private CloudStandIn cloud;
    /**
     * Cloud record of the panel, checked after each change; after a delete it is gone.
     */
    private CloudStandIn.Device panel;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        panel = cloud.deviceOrNew("k1");
        panel.fields.putAll(Map.of("deviceType", "054", "name", "客厅屏", "sn", "KQ-2048"));
        // setUp waits for the serial "KQ-2048", not the id "k1", in the number label, so every
        // test starts after loading.
        page = DevicePage.host(KuQiPanelFragment.getInstance(DevicePage.bean("k1", "054", "", "客厅屏", 1), 0));
        assertTrue(TestCloud.waitOnMain(() -> "KQ-2048".equals(text(R.id.tv_device_number))));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void renamedMovedAndDeleted() {
        assertEquals("客厅屏", text(R.id.tv_device_name));
        page.findViewById(R.id.rl_device_detail_top).performClick();
        DevicePage.name("卧室屏");
        assertTrue(TestCloud.waitOnMain(() -> "卧室屏".equals(text(R.id.tv_device_name))));
        assertEquals("卧室屏", panel.fields.get("name"));

        page.findViewById(R.id.tv_device_address).performClick();
        // The fragment's context is its host activity, which is the one that started the room
        // screen.
        Activity host = (Activity) page.getContext();
        Intent move = shadowOf(host).getNextStartedActivity();
        assertEquals(ModifyRoomActivity.class.getName(), move.getComponent().getClassName());
        assertEquals("k1", move.getStringExtra("deviceId"));
        // The room screen saves the room and answers it, as it does.
        shadowOf(host).receiveResult(move, Activity.RESULT_OK, new Intent().putExtra("addressId", "3"));
        // Unlike the gateway screen, this page is answered with RESULT_OK, and the label follows
        // the returned addressId "3".
        assertEquals(AddressNameUtil.getAddressName("3"), text(R.id.tv_device_address));

        page.findViewById(R.id.tv_delete_device).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        // A delete shows the success string from resources and removes the record from the cloud
        // entirely.
        assertTrue(TestCloud.waitOnMain(() -> host.getString(R.string.Delete_successful).equals(TestLink.toastText())));
        assertNull(cloud.device("k1"));
    }

    @Test
    public void aDeleteTheCloudRefusesLeavesThePageOpen() throws Exception {
        cloud.removeDevice("k1"); // deleted elsewhere: the cloud answers flag 0
        page.findViewById(R.id.tv_delete_device).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertNotNull(cloud.awaitRequest("subset/delete", 5000));
        // The delete request is still sent. The sleep and the empty wait let its refusal be
        // handled before the checks that no success toast appeared and the page stayed open.
        Thread.sleep(300);
        TestCloud.waitOnMain(() -> true);
        assertNotEquals("删除成功", TestLink.toastText());
        assertFalse(((Activity) page.getContext()).isFinishing());
    }
}
