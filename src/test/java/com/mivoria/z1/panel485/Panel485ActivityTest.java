/*
 * Opens the converter details over a cloud that holds gateway z1, converter c1 and one panel b1
 * under c1. open() waits until the list shows that single panel, so later clicks run after the
 * first cloud reply. The first test switches the backlight, renames the converter through
 * DevicePage and deletes it, checking both the screen and the cloud records. The second marks the
 * gateway offline and checks that the backlight is refused.
 */
package com.mivoria.z1.panel485;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A 485 converter's details, as the hub's device list opens them: backlight, name, deletion. */
@RunWith(RobolectricTestRunner.class)
public class Panel485ActivityTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device converter;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        converter = cloud.deviceOrNew("c1");
        converter.fields.put("deviceType", "042");
        converter.fields.put("ziId", "z1");
        converter.fields.put("addressId", "2");
        // Panel b1 is given parentId c1, so it is the one entry open() waits for in the
        // converter's list.
        CloudStandIn.Device panel = cloud.deviceOrNew("b1");
        panel.fields.put("parentId", "c1");
        panel.fields.put("addressNo", "5");
    }

    /** With the extras of the hub's device list (DeviceDetailAdapter); returns once the details show. */
    private Panel485Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Panel485Activity.class)
                .putExtra("ziId", "z1").putExtra("deviceName", "485转换器").putExtra("deviceModel", "0")
                .putExtra("deviceType", "042").putExtra("deviceId", "c1").putExtra("addressId", "2").putExtra("id", "c1");
        Panel485Activity screen = Robolectric.buildActivity(Panel485Activity.class, intent).setup().get();
        RecyclerView numbers = screen.findViewById(R.id.vertical_RecyclerView);
        // A count of 1 shows the reply listing the converter's panels has been applied.
        assertTrue(TestCloud.waitOnMain(() -> numbers.getAdapter().getItemCount() == 1));
        return screen;
    }

    private static String text(Panel485Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theBacklightIsSwitchedAndTheConverterRenamedAndDeleted() {
        Panel485Activity screen = open();
        CheckBox backlight = screen.findViewById(R.id.cb_bg_light);
        // The converter has no backLight status yet, so the box starts unchecked.
        assertFalse(backlight.isChecked());
        backlight.performClick();
        assertTrue(TestCloud.waitOnMain(() -> "1".equals(converter.status.get("backLight"))));
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/control") != null // recorded once answered
                && "back_light_open".equals(cloud.lastRequest("subset/control").param("oper"))));
        // A second screen is opened to show that the backlight state is read back from the cloud
        // rather than kept in the first screen's checkbox.
        Panel485Activity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_bg_light)).isChecked());
        assertEquals("背光灯已打开", text(again, R.id.tv_local_stage));

        again.findViewById(R.id.rl_panel_name).performClick();
        DevicePage.name("客厅转换器");
        // The label changes only after the cloud accepts the new name; the cloud record is checked
        // as well.
        assertTrue(TestCloud.waitOnMain(() -> "客厅转换器".equals(text(again, R.id.tv_panel_name))));
        assertEquals("客厅转换器", converter.fields.get("name"));

        again.findViewById(R.id.btn_exit).performClick();
        // The exit button only asks for confirmation; the delete is sent once the confirm button
        // is tapped.
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(again::isFinishing));
        assertNull(cloud.device("c1"));
    }

    @Test
    public void theBacklightOfAConverterBehindAnOfflineGatewayIsRefused() {
        Panel485Activity screen = open();
        // Set after the screen has loaded, so only the backlight click meets the offline gateway.
        cloud.device("z1").status.put("online", "0");
        screen.findViewById(R.id.cb_bg_light).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        // The status stays unset or unchanged, but never "1".
        assertFalse("1".equals(converter.status.get("backLight")));
    }
}
