/*
 * Drives LogStateFragment, the list of one log type, inside a bare AppCompatActivity whose intent
 * names gateway z1, against a test cloud that CloudLogs fills with records. Before each test,
 * setUp points the app at that cloud and saves a session and house id. Requests carry the saved
 * session and house id and the gateway from the host intent, while the log type and search text
 * come from getInstance. Each test checks the adapter count, the request parameters the cloud
 * recorded, or the toast the page shows.
 */
package com.mivoria.z1.devicelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudLogs;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogStateFragmentTest {
    /**
     * Records every request the app sends; logs is a view on the same cloud that seeds log records
     * into it.
     */
    private CloudStandIn cloud;
    private CloudLogs logs;

    @Before
    public void setUp() {
        // This must run before anything opens a screen, so that the app's requests reach this
        // cloud and not another endpoint.
        cloud = TestCloud.pointAppAtCloud();
        logs = CloudLogs.of(cloud);
        // Records are seeded under house h1, so this saved house id decides which records the page
        // can get back.
        SharedpreferencesUtil.save("sessionId", "s1");
        SharedpreferencesUtil.save("houseId", "h1");
    }

    /** The page of one log type, in a screen opened for the gateway z1. */
    private static LogStateFragment show(String logType, String search) {
        // The gateway travels on the host activity's intent, not through getInstance, so the page
        // has to read it from its activity; the request's ziId of z1 below depends on this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class).putExtra("ziId", "z1");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get();
        LogStateFragment page = LogStateFragment.getInstance(logType, search);
        // commitNow attaches the page at once, so requireView works as soon as show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static RecyclerView list(LogStateFragment page) {
        return page.requireView().findViewById(R.id.log_recyclerview);
    }

    @Test
    public void oneTypesRecordsComeAPageAtATimeUntilTheEnd() throws InterruptedException {
        // There are 25 records a minute apart for one gateway and type: one full page of 20 and a
        // second page of 5.
        for (int i = 0; i < 25; i++) {
            logs.addLog("h1", "z1", "su", "子设备记录" + i, 1_700_000_000_000L + i * 60_000L);
        }
        // These two records have another type or another gateway; neither may be counted in the
        // 25.
        logs.addLog("h1", "z1", "ai", "网关记录", 1_700_000_000_000L);
        logs.addLog("h1", "z2", "su", "别的网关的记录", 1_700_000_000_000L);
        LogStateFragment page = show("su", "");
        assertTrue(TestCloud.waitOnMain(() -> list(page).getAdapter().getItemCount() == 20));
        CloudStandIn.Request first = cloud.awaitRequest("device/log/page", 0);
        assertEquals("su", first.param("logType"));
        assertEquals("z1", first.param("ziId"));
        // Pages are counted from 1 here.
        assertEquals("1", first.param("page"));

        // Reaching the end asks for page 2, which adds the remaining 5 to the 20 already shown,
        // making 25.
        LogScreens.scrollToEnd(list(page));
        assertTrue(TestCloud.waitOnMain(() -> list(page).getAdapter().getItemCount() == 25));
        assertEquals("2", cloud.lastRequest("device/log/page").param("page"));
        // A second scroll to the end finds nothing more: the end-of-list toast shows and the count
        // stays at 25.
        LogScreens.scrollToEnd(list(page));
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("我是有底线的")));
        assertEquals(25, list(page).getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() throws InterruptedException {
        // The only record does not contain the search word, so the answer is empty.
        logs.addLog("h1", "z1", "su", "客厅灯 打开", 1_700_000_000_000L);
        show("su", "窗帘");
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("搜索结果为空")));
        assertEquals("窗帘", cloud.awaitRequest("device/log/page", 0).param("search"));
    }

    @Test
    public void aRefusedPageShowsWhy() {
        // A blank house id makes the cloud refuse the page; the page shows the refusal text as a
        // toast and adds no rows.
        SharedpreferencesUtil.save("houseId", "");
        LogStateFragment page = show("su", "");
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("请先选择场所")));
        assertEquals(0, list(page).getAdapter().getItemCount());
    }
}
