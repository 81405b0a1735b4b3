/*
 * Opens SafeMessageActivity with an isOwner extra against a test cloud that CloudAccount fills
 * with safety logs. The list is read back through shownDays, which renders each day row as one
 * string of its time-and-text entries, and entryCounts counts those entries. The tests cover the
 * first page grouped by day with the newest first, and the next page asked at offset 20 when the
 * list reaches its end. They also cover clearing (the cloud request, the empty view, the hidden
 * clear action and a reopened screen that is still empty), the owner-only clear action, a refused
 * request and a missing network.
 */
package com.mivoria.z1.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The safety log: pages from the cloud grouped by day, more on scrolling, and clearing. */
@RunWith(RobolectricTestRunner.class)
public class SafeMessageActivityTest {
    private CloudStandIn cloud;
    private CloudAccount account;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        account = CloudAccount.of(cloud);
        // Each request needs the saved token and session; the refusal test blanks the token to
        // make the cloud refuse.
        SharedpreferencesUtil.save("tokenId", "token-1");
        SharedpreferencesUtil.save("sessionId", "session-1");
    }

    @Test
    public void theFirstPageIsShownOneDayARowNewestFirst() throws Exception {
        // Three logs over two days, so the later day's row holds two entries.
        account.addSafetyLog("012", "门磁", "门被打开", "2024-05-01 08:00:00");
        account.addSafetyLog("014", "烟雾报警器", "检测到烟雾", "2024-05-02 09:00:00");
        account.addSafetyLog("012", "门磁", "门被打开", "2024-05-02 10:30:00");

        SafeMessageActivity activity = start("1");

        CloudStandIn.Request select = cloud.awaitRequest("safety/selectSafetyLog", 5000);
        // Paging here uses an entry offset that starts at 0, not a page number.
        assertEquals("1", select.param("viewFlag"));
        assertEquals("0", select.param("startNo"));
        RecyclerView list = activity.findViewById(R.id.log_recyclerview);
        assertTrue(TestCloud.waitOnMain(() -> shownDays(list).size() == 2));
        List<String> days = shownDays(list);
        // Within a day, entries also run newest first, so 10:30 comes above 09:00; each entry
        // reads as time, device name and content.
        assertEquals("2024-05-02 星期四: 10:30 门磁 门被打开 | 09:00 烟雾报警器 检测到烟雾", days.get(0));
        assertEquals("2024-05-01 星期三: 08:00 门磁 门被打开", days.get(1));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_record).getVisibility());
        // An owner who has records sees the clear action labelled "清除".
        assertEquals("清除", ((TextView) activity.findViewById(R.id.tv_set)).getText().toString());
    }

    @Test
    public void scrollingToTheEndAddsTheNextPageUnderItsDays() throws Exception {
        // 3 + 10 + 12 = 25 logs over three days, more than one page of 20.
        for (int i = 0; i < 3; i++) {
            account.addSafetyLog("012", "门磁", "门被打开", String.format("2024-05-01 10:%02d:00", i));
        }
        for (int i = 0; i < 10; i++) {
            account.addSafetyLog("012", "门磁", "门被打开", String.format("2024-05-02 10:%02d:00", i));
        }
        for (int i = 0; i < 12; i++) {
            account.addSafetyLog("012", "门磁", "门被打开", String.format("2024-05-03 10:%02d:00", i));
        }
        SafeMessageActivity activity = start("1");
        RecyclerView list = activity.findViewById(R.id.log_recyclerview);
        // The first 20: 12 of May 3rd, 8 of May 2nd.
        assertTrue(TestCloud.waitOnMain(() -> entryCounts(list).equals("12 8")));
        // Drops the requests recorded so far, so the request awaited next has to come from the
        // scroll.
        cloud.clearRecords();

        list.scrollBy(0, 100000);

        CloudStandIn.Request more = cloud.awaitRequest("safety/selectSafetyLog", 5000);
        // The next offset is 20, the number of entries already loaded.
        assertEquals("20", more.param("startNo"));
        // The 2 remaining entries of the middle day join its existing row (8 + 2 = 10) instead of
        // starting a new one, and the 3 of the oldest day form a third row.
        TestCloud.waitOnMain(() -> entryCounts(list).equals("12 10 3"));
        assertEquals("12 10 3", entryCounts(list));
    }

    @Test
    public void clearingEmptiesTheLogHereAndAtTheCloud() throws Exception {
        account.addSafetyLog("012", "门磁", "门被打开", "2024-05-01 08:00:00");
        SafeMessageActivity activity = start("1");
        RecyclerView list = activity.findViewById(R.id.log_recyclerview);
        assertTrue(TestCloud.waitOnMain(() -> shownDays(list).size() == 1));

        // For an owner, this click sends the clear request to the cloud.
        activity.findViewById(R.id.iv_funtion).performClick();

        cloud.awaitRequest("safety/clearSafetyLog", 5000);
        assertTrue(TestCloud.waitOnMain(() -> activity.findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE));
        assertTrue(shownDays(list).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_set).getVisibility());

        // A new screen asks the cloud again, so finding it empty shows the clear reached the cloud
        // and not only this list.
        SafeMessageActivity again = start("1");
        assertTrue(TestCloud.waitOnMain(() -> again.findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE));
    }

    @Test
    public void anEmptyLogShowsNoRecordAndNoClearAction() {
        SafeMessageActivity activity = start("1");
        assertTrue(TestCloud.waitOnMain(() -> activity.findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_set).getVisibility());
        // A dialog is shown while loading and has to be closed once the empty answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyTheOwnerMayClear() {
        account.addSafetyLog("012", "门磁", "门被打开", "2024-05-01 08:00:00");
        // "0" marks a user who is not the owner: records still show, but the clear action stays
        // hidden.
        SafeMessageActivity activity = start("0");
        RecyclerView list = activity.findViewById(R.id.log_recyclerview);
        assertTrue(TestCloud.waitOnMain(() -> shownDays(list).size() == 1));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_set).getVisibility());
    }

    @Test
    public void aRefusedRequestShowsTheCloudsMessage() {
        // With a blank token the cloud refuses, and its message "请先登录" becomes the toast.
        SharedpreferencesUtil.save("tokenId", "");
        account.addSafetyLog("012", "门磁", "门被打开", "2024-05-01 08:00:00");
        SafeMessageActivity activity = start("1");
        assertTrue(TestCloud.waitOnMain(() -> "请先登录".equals(lastToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refusal is not an empty log, so the no-record view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_record).getVisibility());
    }

    @Test
    public void withoutANetworkNothingIsAsked() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows a toast and sends no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        start("1");
        // Runs the work posted to the main thread, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接失败，请检查网络", lastToast());
        assertTrue(cloud.requests("safety/selectSafetyLog").isEmpty());
    }

    /** As the message page opens it; "1" for the owner. */
    private static SafeMessageActivity start(String isOwner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeMessageActivity.class);
        intent.putExtra("isOwner", isOwner);
        return Robolectric.buildActivity(SafeMessageActivity.class, intent).setup().get();
    }

    /** Each day row as shown: "day: time text | time text ...", from the top to the end; back at the top after. */
    static List<String> shownDays(RecyclerView list) {
        List<String> days = new ArrayList<>();
        // A list without an adapter counts as having no rows.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // A RecyclerView creates views only for positions inside its 800-pixel height, so each
            // position is scrolled into view and laid out before findViewByPosition can return its
            // row.
            list.scrollToPosition(i);
            layOut(list);
            View row = list.getLayoutManager().findViewByPosition(i);
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.tv_log_day)).getText() + ":");
            LinearLayout entries = row.findViewById(R.id.ll_log_entries);
            for (int e = 0; e < entries.getChildCount(); e++) {
                View entry = entries.getChildAt(e);
                // The first entry follows the colon after a space, and later ones follow " | ", as
                // in "day: 10:30 a | 09:00 b".
                text.append(e == 0 ? " " : " | ")
                        .append(((TextView) entry.findViewById(R.id.tv_log_time)).getText())
                        .append(' ')
                        .append(((TextView) entry.findViewById(R.id.tv_log_content)).getText());
            }
            days.add(text.toString());
        }
        // Going back to the top leaves the list where callers expect it, for example before a
        // later scrollBy to the end.
        list.scrollToPosition(0);
        layOut(list);
        return days;
    }

    /**
     * The same fixed 480x800 size is used on every pass, so the rows on screen depend only on the
     * scroll position.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The number of entries shown under each day, e.g. "12 8". */
    static String entryCounts(RecyclerView list) {
        StringBuilder counts = new StringBuilder();
        for (String day : shownDays(list)) {
            // Splitting on " | " gives one part per entry: a row with one entry gives 1, and a row
            // with two entries gives 2.
            counts.append(counts.length() == 0 ? "" : " ").append(day.split(" \\| ", -1).length);
        }
        return counts.toString();
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown or the toast has no view to read its text from.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
