/*
 * Tests the screen that a trigger panel's key opens to pick the device whose state will trigger
 * that key. setUp registers panel P1 and three devices of house h1, plus a sensor of house h2. The
 * fourth argument puts D1 and L1 in one room and T1 in another, as the page checks show. The
 * screen asks the cloud's bind list for panel P1 and builds an all-devices page followed by one
 * page per room. A tap on a device starts TriggerDeviceFunctionActivity. EventBus events decide
 * when the screen closes.
 */
package com.mivoria.z1.version5.model;

import static com.mivoria.z1.version5.TestScreens.device;
import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.TestScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.AutomationEntity;
import com.mivoria.z1.database.entity.entity5.TriggerConditionEvent;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TriggerDeviceActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        device(cloud, "P1", "048", "情景面板", "1", "h1");
        device(cloud, "D1", "012", "门磁", "1", "h1");
        device(cloud, "L1", "008", "客厅灯", "1", "h1");
        device(cloud, "T1", "040", "温湿度计", "2", "h1");
        device(cloud, "X1", "012", "别家的门磁", "1", "h2");
    }


    /** As a trigger panel's key opens it to bind a device state to the key. */
    static TriggerDeviceActivity open(String panelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TriggerDeviceActivity.class);
        // supportType names the flow that the screen serves, and TriggerDeviceFunctionActivityTest
        // passes the same value to the next screen.
        intent.putExtra("supportType", "TriggerBindActivity");
        intent.putExtra("deviceId", panelId);
        intent.putExtra("deviceModel", "0");
        intent.putExtra("deviceType", "048");
        intent.putExtra("ziId", "z1");
        intent.putExtra("pushKey", "2");
        return Robolectric.buildActivity(TriggerDeviceActivity.class, intent).setup().get();
    }

    private static View page(TriggerDeviceActivity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Reads a page's view through the adapter's fragment at that index, where index 0 is the
        // all-devices page.
        return ((BaseFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void theDevicesThatCanTriggerThePanelArePagedByRoomAndATapOpensTheirFunctions() {
        TriggerDeviceActivity screen = open("P1");
        // The pager gets its adapter only once the bind list arrives, so a non-null adapter marks
        // the load as done.
        assertTrue(TestCloud.waitOnMain(() -> ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter() != null));
        layOut(screen);
        CloudStandIn.Request asked = cloud.lastRequest("subset/scene/safetyBindList");
        assertEquals("P1", asked.param("deviceId"));
        assertEquals("048", asked.param("deviceType"));
        assertEquals("z1", asked.param("ziId"));

        // The tabs are the all-devices tab and then the rooms of the listed devices.
        assertEquals(Arrays.asList("所有设备", "客厅", "主卧"), texts(screen.findViewById(R.id.magic_indicator), R.id.title_text));
        // the panel itself and the other house's sensor are not offered
        assertEquals(Arrays.asList("门磁", "客厅灯", "温湿度计"), texts(page(screen, 0), R.id.tv_child_device));
        // Page 1 holds the room of D1 and L1, and page 2 the room of T1.
        assertEquals(Arrays.asList("门磁", "客厅灯"), texts(page(screen, 1), R.id.tv_child_device));
        assertEquals(List.of("温湿度计"), texts(page(screen, 2), R.id.tv_child_device));

        // The first row of page 1 is D1, so its id, type and name reach the next screen. isAdd is
        // true because this is a new binding.
        views(page(screen, 1), R.id.rl_device_child).get(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TriggerDeviceFunctionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("D1", next.getStringExtra("bindDeviceId"));
        assertEquals("012", next.getStringExtra("bindDeviceType"));
        assertEquals("z1", next.getStringExtra("gatewayId"));
        assertEquals("门磁", next.getStringExtra("deviceName"));
        assertEquals("P1", next.getStringExtra("deviceId"));
        assertEquals("048", next.getStringExtra("deviceType"));
        assertEquals("2", next.getStringExtra("pushKey"));
        assertTrue(next.getBooleanExtra("isAdd", false));
    }

    @Test
    public void thePickerClosesOnASavedTriggerOnly() {
        TriggerDeviceActivity screen = open("P1");
        // A refresh event leaves the screen open, while the close event finishes it.
        EventBus.getDefault().post(new EventBusEntity("刷新"));
        assertFalse(screen.isFinishing());
        EventBus.getDefault().post(new EventBusEntity("关闭"));
        assertTrue(screen.isFinishing());

        // A second screen is needed because the first is already finishing, so the
        // trigger-condition event is checked on its own.
        TriggerDeviceActivity other = open("P1");
        EventBus.getDefault().post(new TriggerConditionEvent(new AutomationEntity.DataBean.TriggerConditionsBean()));
        assertTrue(other.isFinishing());
    }

    @Test
    public void aPanelTheCloudDoesNotKnowShowsTheRefusalAndNoPages() {
        // An unknown panel id brings back the cloud's refusal as a toast, and the pager never gets
        // an adapter.
        TriggerDeviceActivity screen = open("gone");
        assertTrue(TestScreens.awaitToast("设备不存在"));
        assertNull(((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter());
    }
}
