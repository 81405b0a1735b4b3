/*
 * Tests the screen that lists a house's devices for one part of an automation, chosen by the
 * supportType extra. setUp stores house h1 and gives CloudStandIn four devices: lights in rooms 1
 * and 2, a door sensor, and a light of house h2. On opening the screen asks automation/subset/list
 * with the house and part, then fills a ViewPager with a "所有设备" tab and one tab per room; tapping
 * a device opens AutoDeviceFunctionActivity with its details. AutoDeviceFunctionActivityTest
 * reuses open to put a picker behind the function screen.
 */
package com.mivoria.z1.version5.auto;

import static com.mivoria.z1.version5.TestScreens.device;
import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.TestScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoDeviceActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        // Room ids 1 and 2 appear as tabs "客厅" and "主卧"; the ziId z1 that device() sets is what
        // the tap later passes on as gatewayId.
        device(cloud, "L1", "008", "客厅灯", "1", "h1");
        device(cloud, "L2", "008", "主卧灯", "2", "h1");
        // Type 012 door sensor, left out of the action list.
        device(cloud, "S1", "012", "门磁", "1", "h1");
        // Same room id but house h2, so it must not be listed for h1.
        device(cloud, "X1", "008", "别家的灯", "1", "h2");
    }


    /**
     * Package-private so AutoDeviceFunctionActivityTest can open a picker as well.
     */
    static AutoDeviceActivity open(String supportType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoDeviceActivity.class);
        intent.putExtra("supportType", supportType);
        return Robolectric.buildActivity(AutoDeviceActivity.class, intent).setup().get();
    }

    static View page(AutoDeviceActivity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Reads the fragment's view at the index straight from the adapter: index 0 is the
        // all-devices tab, 2 the second room's tab.
        return ((BaseFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void theHousesDevicesForThePartAreTabbedByRoomAndATapOpensTheDevicesFunctions() {
        AutoDeviceActivity screen = open("action");
        // The adapter is set only once the list arrives, so the test waits for it before laying
        // out.
        assertTrue(TestCloud.waitOnMain(() -> ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter() != null));
        layOut(screen);
        assertEquals("h1", cloud.lastRequest("automation/subset/list").param("houseId"));
        assertEquals("action", cloud.lastRequest("automation/subset/list").param("supportType"));

        // the door sensor can't be set by an action, and the other house's light isn't listed
        assertEquals(Arrays.asList("所有设备", "客厅", "主卧"), texts(screen.findViewById(R.id.magic_indicator), R.id.title_text));
        assertEquals(Arrays.asList("客厅灯", "主卧灯"), texts(page(screen, 0), R.id.tv_child_device));
        // The all-devices tab labels each device with its room, while a room's own tab shows no
        // room labels, as page 2 checks.
        assertEquals(Arrays.asList("客厅", "主卧"), texts(page(screen, 0), R.id.tv_position));
        assertEquals(List.of("主卧灯"), texts(page(screen, 2), R.id.tv_child_device));
        assertEquals(List.of(), texts(page(screen, 2), R.id.tv_position));

        // The only row on the second room's tab is L2, so the tap opens its functions.
        views(page(screen, 2), R.id.rl_device_child).get(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AutoDeviceFunctionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("L2", next.getStringExtra("deviceId"));
        assertEquals("z1", next.getStringExtra("gatewayId"));
        assertEquals("008", next.getStringExtra("deviceType"));
        assertEquals("主卧灯", next.getStringExtra("deviceName"));
        assertEquals("action", next.getStringExtra("supportType"));
        assertTrue(next.getBooleanExtra("isAdd", false));
    }

    @Test
    public void withoutAChosenHouseTheCloudsRefusalIsShownAndNoTabs() {
        // An empty house id makes the cloud refuse the list: a toast shows, no adapter is set and
        // the screen stays open.
        SharedpreferencesUtil.save("houseId", "");
        AutoDeviceActivity screen = open("triggerCondition");
        assertTrue(TestScreens.awaitToast("请先选择家庭"));
        assertEquals(null, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter());
        assertFalse(screen.isFinishing());
    }
}
