/*
 * Drives the unlock-record screen under Robolectric against the test cloud, seeding lock records
 * per day and checking how they are requested, grouped and paged. setUp points the app at a fresh
 * cloud and saves a session id before each test. open starts the screen either as a gateway lock,
 * with ziId and deviceModel extras, or as a third-party lock with deviceId only, and the two tests
 * expect a different records endpoint for each. perDay forces a full layout and then reads how
 * many entries each day row holds, so assertions see every day rather than only those on screen.
 */
package com.mivoria.z1.gateway;

import static com.mivoria.z1.version5.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudLogs;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.devicelog.LogScreens;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnlockRecordActivityTest {
    private CloudStandIn cloud;
    private CloudLogs logs;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Wraps the same cloud so records seeded here are what the screen's requests get back.
        logs = CloudLogs.of(cloud);
        SharedpreferencesUtil.save("sessionId", "s1");
    }

    /** As a lock behind a gateway opens it (deviceModel and ziId given), or a third-party lock (deviceId only). */
    private static UnlockRecordActivity open(String deviceId, String ziId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockRecordActivity.class)
                .putExtra("deviceId", deviceId);
        // Without ziId the intent carries only deviceId, which the empty-view test expects to go
        // to the thirdDevice endpoint.
        if (ziId != null) {
            intent.putExtra("ziId", ziId).putExtra("deviceModel", "2");
        }
        return Robolectric.buildActivity(UnlockRecordActivity.class, intent).setup().get();
    }

    private static RecyclerView list(UnlockRecordActivity screen) {
        return screen.findViewById(R.id.log_recyclerview);
    }

    /** The number of records shown under each day. */
    private static List<Integer> perDay(UnlockRecordActivity screen) {
        // tall enough that every day row is laid out, wherever the list was scrolled to
        RecyclerView list = list(screen);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // Waits on the main thread with a condition already true, so work queued by the layout
        // runs before the rows are read.
        TestCloud.waitOnMain(() -> true);
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            // Each child is one day row, and its ll_lock_log_entries group holds one view per
            // record of that day.
            counts.add(((ViewGroup) list(screen).getChildAt(i).findViewById(R.id.ll_lock_log_entries)).getChildCount());
        }
        return counts;
    }

    private void records(String deviceId, String day, int count) {
        for (int i = 0; i < count; i++) {
            // Times run 10:00:00, 10:01:00 and on in order of i, so with count 12 the latest is
            // 10:11:00.
            logs.addLockRecord(deviceId, String.format("%s 10:%02d:00", day, i));
        }
    }

    @Test
    public void recordsComeGroupedByDayAndTheNextPageCarriesOnAndStartsNewDays() throws InterruptedException {
        // 28 records over three days. With a first page of 20, as the assertions expect, page one
        // is all 12 of the first day and 8 of the second. Page two is the remaining 5 of the
        // second day (8+5=13) and the 3 of the last.
        records("L2", "2024-03-06", 12);
        records("L2", "2024-03-05", 13);
        records("L2", "2024-03-04", 3);
        UnlockRecordActivity screen = open("L2", "z1");
        // Two adapter items means two day rows, so the 20 records arrive grouped by day rather
        // than one row each.
        assertTrue(TestCloud.waitOnMain(() -> list(screen).getAdapter().getItemCount() == 2));
        CloudStandIn.Request first = cloud.awaitRequest("subset/doorLock/findDoorLockRecords", 0);
        assertEquals("1", first.param("pageNo"));
        assertEquals("z1", first.param("ziId"));
        assertEquals(Arrays.asList(12, 8), perDay(screen));
        assertEquals(Arrays.asList("2024-03-06  星期三", "2024-03-05  星期二"), texts(list(screen), R.id.tv_lock_log_day));
        // The first time shown is the latest of the 12 records, so a day's records are listed
        // newest first.
        assertEquals("10:11:00", texts(list(screen), R.id.tv_lock_log_time).get(0));

        LogScreens.scrollToEnd(list(screen));
        // Scrolling to the end asks for page 2. The next check expects the second day's row to
        // grow from 8 to 13 rather than a second row for that day appearing.
        assertTrue(TestCloud.waitOnMain(() -> "2".equals(cloud.lastRequest("findDoorLockRecords").param("pageNo"))));
        assertTrue(TestCloud.waitOnMain(() -> perDay(screen).equals(Arrays.asList(12, 13, 3))));

        // With all 28 loaded, a further scroll shows the end-of-list text and adds no rows.
        LogScreens.scrollToEnd(list(screen));
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("我是有底线的")));
        assertEquals(Arrays.asList(12, 13, 3), perDay(screen));
    }

    @Test
    public void aLockWithoutRecordsShowsTheEmptyView() throws InterruptedException {
        // Records exist only for L3, so L4 gets an empty answer and the empty view.
        records("L3", "2024-03-06", 2);
        UnlockRecordActivity screen = open("L4", null);
        assertTrue(TestCloud.waitOnMain(() -> screen.findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE));
        assertEquals("L4", cloud.awaitRequest("thirdDevice/findDoorLockRecords", 0).param("deviceId"));
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void aRefusedPageShowsWhy() {
        // The cloud has L2 behind gateway z5 while the screen asks with z1, so the page is refused
        // and its message shown with no rows.
        cloud.deviceOrNew("L2").fields.put("ziId", "z5");
        records("L2", "2024-03-06", 2);
        UnlockRecordActivity screen = open("L2", "z1");
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("门锁不在该网关下")));
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }
}
