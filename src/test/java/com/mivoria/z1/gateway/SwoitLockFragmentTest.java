/*
 * Hosts the page of lock "d1", model "2", under hub "z1". It checks the three notice boxes, the
 * temporary-key row, renaming and deletion against the cloud record. open() builds a page from the
 * current record and waits for the hub name, so calling it again shows which switch states were
 * stored. The last test removes the record first and expects a notice change to be refused with
 * the server's message.
 */
package com.mivoria.z1.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A lock's page: its hub shown; its notices switched and kept, its keys opened; renamed, deleted; a notice refused. */
@RunWith(RobolectricTestRunner.class)
public class SwoitLockFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device lock;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The hub whose name the page shows in tv_device_name.
        cloud.deviceOrNew("z1").fields.putAll(Map.of("deviceType", "000", "name", "客厅网关", "addressId", "3"));
        lock = cloud.deviceOrNew("d1");
        // Only callNotifySwitch is set to "1", and only the doorbell box starts checked.
        lock.fields.putAll(Map.of("deviceType", "023", "deviceModel", "2", "ziId", "z1", "name", "大门锁", "callNotifySwitch", "1"));
        page = open();
    }

    /** The page as its pager makes it for a lock of model 2: the ids swapped. */
    private View open() {
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean("d1", "023", "z1", "大门锁", 1);
        bean.setDeviceModel("2");
        bean.setDeviceId("d1");
        View view = DevicePage.host(SwoitLockFragment.getInstance(bean, 0));
        assertTrue(TestCloud.waitOnMain(() -> "客厅网关".equals(((TextView) view.findViewById(R.id.tv_device_name)).getText().toString())));
        return view;
    }

    private CheckBox box(View view, int id) {
        return view.findViewById(id);
    }

    @Test
    public void noticesSwitchedAndKeptKeysOpenedRenamedAndDeleted() {
        assertTrue(box(page, R.id.cb_doorbell).isChecked());
        assertFalse(box(page, R.id.cb_open_door).isChecked());
        box(page, R.id.cb_open_door).performClick();
        // Each click is followed by a wait for the new state, so the next click starts from a
        // settled page.
        assertTrue(TestCloud.waitOnMain(() -> box(page, R.id.cb_open_door).isChecked()));
        box(page, R.id.cb_doorbell).performClick();
        assertTrue(TestCloud.waitOnMain(() -> !box(page, R.id.cb_doorbell).isChecked()));
        box(page, R.id.cb_alarm).performClick();
        assertTrue(TestCloud.waitOnMain(() -> box(page, R.id.cb_alarm).isChecked()));
        // A second page built from the record shows that all three changes were stored, not just
        // drawn.
        View again = open(); // kept
        assertTrue(box(again, R.id.cb_open_door).isChecked() && !box(again, R.id.cb_doorbell).isChecked() && box(again, R.id.cb_alarm).isChecked());

        page.findViewById(R.id.rl_temporary_key).performClick();
        Activity host = (Activity) page.getContext();
        Intent keys = shadowOf(host).getNextStartedActivity();
        assertEquals(SwoitTemporaryKeyActivity.class.getName(), keys.getComponent().getClassName());
        // The key screen is opened for this lock's id.
        assertEquals("d1", keys.getStringExtra("deviceId"));

        page.findViewById(R.id.rl_panel_position).performClick();
        DevicePage.name("后门锁");
        // The new name lands in tv_panel_position, the label on the row that was tapped.
        assertTrue(TestCloud.waitOnMain(() -> "后门锁".equals(((TextView) page.findViewById(R.id.tv_panel_position)).getText().toString())));
        assertEquals("后门锁", lock.fields.get("name"));

        page.findViewById(R.id.btn_exit).performClick();
        DevicePage.tap(R.id.dialog_confirm_sure);
        // Deleting shows the literal success text and removes the lock record from the cloud.
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        assertNull(cloud.device("d1"));
    }

    @Test
    public void aNoticeForALockTheCloudNoLongerKnowsIsRefused() {
        cloud.removeDevice("d1");
        box(page, R.id.cb_alarm).performClick();
        // The cloud's refusal text is shown and the box reverts to unchecked.
        assertTrue(TestCloud.waitOnMain(() -> "设备不存在".equals(TestLink.toastText())));
        assertFalse(box(page, R.id.cb_alarm).isChecked());
    }
}
