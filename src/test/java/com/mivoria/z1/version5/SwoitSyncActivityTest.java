/*
 * Tests the sync screen opened for a linked device: each test starts it with a ziId extra through
 * Robolectric, waits for its list of synced devices, and checks what it shows and which requests
 * reached CloudStandIn. setUp points the app at the cloud, stores a session and a house id, and
 * links account z9 with two devices. The unbind test also listens on EventBus through Heard and
 * advances the main looper to see the delayed close.
 */
package com.mivoria.z1.version5;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudLogs;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.devicelog.LogScreens;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SwoitSyncActivityTest {
    private CloudStandIn cloud;
    /**
     * Account z9 linked in setUp; tests add devices to it and read its synced list and bound flag
     * after the screen acts.
     */
    private CloudLogs.Linked screenAccount;

    /** Hears what the screen posts on EventBus. */
    public static class Heard {
        /**
         * Message text of each EventBusEntity, in posting order; the unbind test expects exactly
         * one.
         */
        final List<String> messages = new ArrayList<>();

        /**
         * EventBus finds this by its onEventMainThread name and calls it on the main thread, so
         * messages fills as the main looper runs.
         */
        public void onEventMainThread(EventBusEntity event) {
            messages.add(event.getMsg());
        }
    }

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("sessionId", "s1");
        SharedpreferencesUtil.save("houseId", "h1");
        // A device with an empty room is shown by its name alone, as "音箱"; the other joins room
        // and name into "客厅-吊灯".
        screenAccount = CloudLogs.of(cloud).link("z9").addDevice("客厅", "吊灯").addDevice("", "音箱");
    }

    /** As a linked device's page opens it. */
    private static SwoitSyncActivity open(String ziId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwoitSyncActivity.class).putExtra("ziId", ziId);
        // setup() takes the activity through create, start and resume, so the first sync request
        // goes out on opening.
        return Robolectric.buildActivity(SwoitSyncActivity.class, intent).setup().get();
    }

    private static RecyclerView list(SwoitSyncActivity screen) {
        // Laid out before every read so the RecyclerView has rows for getChildCount and texts to
        // find.
        layOut(screen);
        return screen.findViewById(R.id.rv_choose_house_type);
    }

    @Test
    public void theSyncedDevicesShowUnderTheirHeaderAndTheButtonSyncsAgain() throws InterruptedException {
        SwoitSyncActivity screen = open("z9");
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 2));
        assertEquals(Arrays.asList("客厅-吊灯", "音箱"), texts(list(screen), R.id.tv_sync_equipment_name));
        // the group header's band sits above the first row
        assertEquals(DensityUtil.dip2px(screen, 40f), list(screen).getChildAt(0).getTop());
        // The sync sent on opening carries the stored house id h1 and floor 1.
        CloudStandIn.Request first = cloud.awaitRequest("swaiot/device/syncDeviceList", 0);
        assertEquals("h1", first.param("houseId"));
        assertEquals("1", first.param("floor"));
        // Opening syncs without the completion message; only the button's sync shows it.
        assertFalse(LogScreens.shown("设备同步完成"));

        // Added after opening, so only the button's second sync can bring it in, giving three rows
        // and three synced devices.
        screenAccount.addDevice("主卧", "空调");
        screen.findViewById(R.id.bt_start_config).performClick();
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("设备同步完成")));
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 3));
        assertEquals("主卧-空调", texts(list(screen), R.id.tv_sync_equipment_name).get(2));
        assertEquals(3, screenAccount.synced.size());
    }

    @Test
    public void unbindingAsksFirstThenClosesTheScreenASecondLater() throws InterruptedException {
        Heard heard = new Heard();
        // Unregistered in finally, so later tests don't receive this listener's events.
        EventBus.getDefault().register(heard);
        try {
            SwoitSyncActivity screen = open("z9");
            assertTrue(TestCloud.waitOnMain(() -> list(screen).getChildCount() == 2));
            screen.findViewById(R.id.bt_unbind).performClick();
            // The unbind button only opens a confirm dialog; the unbind request follows the tap on
            // its sure button.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();

            assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("解绑成功")));
            assertTrue(cloud.awaitRequest("swaiot/device/userUnBind", 0) != null);
            assertFalse(screenAccount.bound);
            assertEquals(Collections.singletonList("创维大屏已解绑"), heard.messages);
            // Right after the unbind the screen is still open; idling the main looper for one
            // second runs its delayed finish.
            assertFalse(screen.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(screen.isFinishing());
        } finally {
            EventBus.getDefault().unregister(heard);
        }
    }

    @Test
    public void anUnboundDeviceIsNotSyncedAndSaysWhy() {
        // z8 was never linked, so the screen reports "设备未绑定" and the list stays empty.
        SwoitSyncActivity screen = open("z8");
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("设备未绑定")));
        assertEquals(0, list(screen).getChildCount());
    }
}
