/*
 * Exercises DeviceLogV2Activity, the log list for a whole house or for one gateway, against a test
 * cloud that CloudLogs fills with records. The tests cover paging 20 rows at a time, newest first,
 * with one day header per day, then search, then a round trip through DeviceLogFilterActivity, and
 * last a refused request. In the round trip, the test catches the intent the screen starts and
 * builds the filter from it. It then picks a gateway, a type and two times, and hands the filter's
 * result back with receiveResult. The helpers at and pickTime have package access and can be used
 * by other tests in the package.
 */
package com.mivoria.z1.devicelog.v2;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogV2ActivityTest {
    private CloudStandIn cloud;
    private CloudLogs logs;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        logs = CloudLogs.of(cloud);
        SharedpreferencesUtil.save("sessionId", "s1");
        SharedpreferencesUtil.save("houseId", "h1");
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone into epoch milliseconds; a bad string
     * becomes an IllegalArgumentException, so callers need no checked exception.
     */
    static long at(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** As a device's detail page opens it: for its gateway, or without one. */
    private static DeviceLogV2Activity open(String ziId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceLogV2Activity.class);
        if (ziId != null) {
            intent.putExtra("ziId", ziId);
        }
        return Robolectric.buildActivity(DeviceLogV2Activity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.log_recyclerview);
    }

    private static int count(Activity screen) {
        return list(screen).getAdapter().getItemCount();
    }

    private static void scrollToEnd(Activity screen) {
        LogScreens.scrollToEnd(list(screen));
    }

    /**
     * Works on whichever dialog opened last, so call it right after the click that opens the time
     * picker; each NumberPicker is found by its tag, and the submit click writes the picked time
     * into the field that opened it.
     */
    static void pickTime(int year, int month, int day, int hour, int minute) {
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        ((NumberPicker) root.findViewWithTag("year")).setValue(year);
        ((NumberPicker) root.findViewWithTag("month")).setValue(month);
        ((NumberPicker) root.findViewWithTag("day")).setValue(day);
        ((NumberPicker) root.findViewWithTag("hour")).setValue(hour);
        ((NumberPicker) root.findViewWithTag("minute")).setValue(minute);
        root.findViewWithTag("submit").performClick();
    }

    @Test
    public void theHousesLogComesNewestFirstByDayAndTheNextPageAtTheEnd() throws InterruptedException {
        // 25 records of one gateway, a minute apart from 10:00, so the newest one is record 24 at
        // 10:24.
        for (int i = 0; i < 25; i++) {
            logs.addLog("h1", "z1", "su", "记录" + i, at("2024-03-05 10:00") + i * 60_000L);
        }
        // This record belongs to another house and gateway, so it must not show.
        logs.addLog("h2", "z7", "su", "别家的记录", at("2024-03-05 12:00"));
        DeviceLogV2Activity screen = open(null);
        assertTrue(TestCloud.waitOnMain(() -> count(screen) == 20));
        CloudStandIn.Request first = cloud.awaitRequest("device/log/page", 0);
        assertEquals("1", first.param("page"));
        // The page size is 20, so the first page shows 20 of the 25 records.
        assertEquals("20", first.param("limit"));
        assertNull(first.param("ziId"));

        // Rows exist as child views only after a layout pass.
        layOut(screen);
        RecyclerView rows = list(screen);
        // Newest first: the top row holds the last record added, index 24, timed 10:24.
        assertEquals("记录24", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_log_record)).getText().toString());
        assertEquals("10:24", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_log_time)).getText().toString());
        // the day heads its first row only
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ll_top).getVisibility());
        assertEquals("05", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_log_data)).getText().toString());
        assertEquals("星期二", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_log_week)).getText().toString());
        // The second row falls on the same day, so its header stays hidden.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_top).getVisibility());

        // Scrolling to the end asks for page 2, which brings the 5 older records: 20 + 5 = 25.
        scrollToEnd(screen);
        assertTrue(TestCloud.waitOnMain(() -> count(screen) == 25));
        assertEquals("2", cloud.lastRequest("device/log/page").param("page"));

        scrollToEnd(screen);
        // A third page is still asked for after the short second page; its empty answer brings the
        // end-of-list toast and adds nothing.
        assertTrue(TestCloud.waitOnMain(() -> "3".equals(cloud.lastRequest("device/log/page").param("page"))));
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("我是有底线的")));
        assertEquals(25, count(screen));
    }

    @Test
    public void aSearchAsksForItsTextAndAnEmptyAnswerSaysSo() throws InterruptedException {
        // Of three records, two contain the search word "客厅" that is used below.
        logs.addLog("h1", "z1", "su", "客厅灯 打开", at("2024-03-05 10:00"));
        logs.addLog("h1", "z1", "su", "门锁 开锁", at("2024-03-05 10:05"));
        logs.addLog("h1", "z1", "su", "客厅灯 关闭", at("2024-03-05 10:10"));
        DeviceLogV2Activity screen = open("z1");
        assertTrue(TestCloud.waitOnMain(() -> count(screen) == 3));

        ((EditText) screen.findViewById(R.id.et_search_text)).setText("客厅");
        // The search goes out as a new request that carries the search text and keeps the gateway
        // the screen was opened for.
        screen.findViewById(R.id.log_search_btn).performClick();
        assertTrue(TestCloud.waitOnMain(() -> count(screen) == 2));
        CloudStandIn.Request searched = cloud.awaitRequest("device/log/page", 0);
        assertEquals("客厅", searched.param("search"));
        assertEquals("z1", searched.param("ziId"));
        layOut(screen);
        // Newest first: the 10:10 record comes above the 10:00 one.
        assertEquals(Arrays.asList("客厅灯 关闭", "客厅灯 打开"), texts(list(screen), R.id.tv_log_record));

        ((EditText) screen.findViewById(R.id.et_search_text)).setText("窗帘");
        screen.findViewById(R.id.log_search_btn).performClick();
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("搜索结果为空")));
        assertEquals(0, count(screen));
    }

    @Test
    public void theFilterOpensOnTheCurrentChoiceAndItsAnswerNarrowsTheList() {
        // Two named gateways under house h1; with the all-gateways entry first, the filter grid
        // lists 3 entries.
        for (String[] g : new String[][]{{"z1", "客厅网关"}, {"z2", "卧室网关"}}) {
            CloudStandIn.Device gateway = cloud.deviceOrNew(g[0]);
            gateway.fields.put("houseId", "h1");
            gateway.fields.put("name", g[1]);
        }
        // Four records: two "ai" records of z1 (one a day later), one "su" record of z1 and one
        // "ai" record of z2.
        logs.addLog("h1", "z1", "ai", "客厅网关 上线", at("2024-03-05 10:00"));
        logs.addLog("h1", "z1", "su", "客厅灯 打开", at("2024-03-05 10:30"));
        logs.addLog("h1", "z2", "ai", "卧室网关 上线", at("2024-03-05 11:00"));
        logs.addLog("h1", "z1", "ai", "客厅网关 离线", at("2024-03-06 09:00"));
        DeviceLogV2Activity screen = open("z1");
        // Opened on z1, the screen shows z1's three records and leaves out z2's record.
        assertTrue(TestCloud.waitOnMain(() -> count(screen) == 3));

        screen.findViewById(R.id.log_search_filter).performClick();
        // The filter button starts the filter activity, and its intent carries the current
        // gateway.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceLogFilterActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("z1", asked.getStringExtra("ziId"));
        DeviceLogFilterActivity filter = Robolectric.buildActivity(DeviceLogFilterActivity.class, asked).setup().get();
        LogGridView gateways = filter.findViewById(R.id.gv_button_gateway);
        // The gateway grid fills only after the cloud answers, so the test waits for 1 + 2
        // entries.
        assertTrue(TestCloud.waitOnMain(() -> gateways.getAdapter() != null && gateways.getAdapter().getCount() == 3));

        // all gateways, smart devices only, on the 5th
        gateways.performItemClick(null, 0, 0);
        filter.findViewById(R.id.tv_log_type_ai).performClick();
        filter.findViewById(R.id.tv_log_filter_start).performClick();
        pickTime(2024, 3, 5, 0, 0);
        filter.findViewById(R.id.tv_log_filter_end).performClick();
        pickTime(2024, 3, 5, 23, 59);
        assertEquals("2024-03-05 23:59", ((TextView) filter.findViewById(R.id.tv_log_filter_end)).getText().toString());
        // Confirming sets the result intent checked below; the start is earlier than the end here,
        // so it is accepted.
        filter.findViewById(R.id.btn_log_filter_ok).performClick();

        Intent answer = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // A null ziId in the answer stands for all gateways, the grid entry at position 0.
        assertNull(answer.getStringExtra("ziId"));
        assertEquals("ai", answer.getStringExtra("logType"));
        assertEquals("2024-03-05 00:00", answer.getStringExtra("startTime"));
        // This hands the answer back to the log screen the way a finished filter would.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, answer);
        // Only "ai" records of the chosen day remain: z2's 11:00 record and z1's 10:00 record, 2
        // in all; the "su" record and the next day's record drop out.
        assertTrue(TestCloud.waitOnMain(() -> count(screen) == 2));
        layOut(screen);
        assertEquals(Arrays.asList("卧室网关 上线", "客厅网关 上线"), texts(list(screen), R.id.tv_log_record));
        CloudStandIn.Request filtered = cloud.lastRequest("device/log/page");
        assertNull(filtered.param("ziId"));
        assertEquals("2024-03-05 23:59", filtered.param("endTime"));
    }

    @Test
    public void aRefusedPageShowsWhyAndLeavesTheListEmpty() {
        // A blank house id makes the cloud refuse the page even though a record exists.
        SharedpreferencesUtil.save("houseId", "");
        logs.addLog("h1", "z1", "su", "客厅灯 打开", at("2024-03-05 10:00"));
        DeviceLogV2Activity screen = open("z1");
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("请先选择场所")));
        assertEquals(Collections.emptyList(), texts(list(screen), R.id.tv_log_record));
    }
}
