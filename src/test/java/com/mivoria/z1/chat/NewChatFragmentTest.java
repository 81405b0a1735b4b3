/*
 * Drives the chat page of the main screen through a signed-in app and the cloud object. It checks
 * which chat requests the page sends, which rows its list shows, and how pushed messages are kept
 * or dropped by house and device. Each test opens the main activity, switches to the message tab
 * and finds the NewChatFragment page. It then seeds history, sends JSON pushes through cloud.push,
 * or taps the title's device list and the home page's house picker. The helpers shown and texts
 * flatten the visible rows into one "|"-joined string, so assertions can check order with indexOf,
 * contains and endsWith.
 */
package com.mivoria.z1.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.activity.AsxAddDeviceListActivity;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.MainFragment5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chat page of the main screen: the current house's history and live voice pushes. */
@RunWith(RobolectricTestRunner.class)
public class NewChatFragmentTest {
    private CloudStandIn cloud;
    /**
     * The signed-in app is built fresh for each test and closed in tearDown.
     */
    private SignedInMain app;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Dropping any link before the app is built means the app starts unlinked. The tests that
        // need pushes call TestLink.link themselves before opening the main screen.
        TestLink.drop(cloud);
        app = new SignedInMain(cloud, "小明");
    }

    @After
    public void tearDown() {
        app.close();
        TestLink.drop(cloud);
    }

    /** The texts that the list's rows show, top to bottom. */
    private static String shown(RecyclerView rows) {
        // Only the children currently attached to the RecyclerView are read, so rows scrolled out
        // of view are not part of the result.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts(rows.getChildAt(i), out);
        }
        // The "|" separator lets a test check that a text is followed by another entry, as the
        // check for "关闭客厅灯|" does.
        return String.join("|", out);
    }

    private static void texts(View v, List<String> out) {
        // A hidden view cuts off its whole subtree, so text inside a GONE or INVISIBLE container
        // is skipped even when the TextView itself is visible.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped so blank labels add no empty entries between the "|"
        // separators.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsTheHousesHistoryThenWhatIsSaidToItsDevices() throws InterruptedException {
        // History is seeded before linking and opening the page, so it is already there when the
        // page first asks chat/message/list.
        CloudAccount account = CloudAccount.of(cloud);
        account.addChatMessage(app.house.id, "d1", 2, "小明", "打开客厅灯");
        account.addChatMessage(app.house.id, "d1", 3, "客厅灯", "已为您打开客厅灯");
        TestLink.link(cloud, app.session);
        MainActivity4 main = app.openMain();
        main.findViewById(R.id.rb_message_page).performClick();
        View page = SignedInMain.page(main, NewChatFragment.class).getView();
        RecyclerView rows = page.findViewById(R.id.rv_chat_list);

        // The list fills after its request is answered, so the test waits on the main thread until
        // the reply shows up.
        assertTrue(TestCloud.waitOnMain(() -> shown(rows).contains("已为您打开客厅灯")));
        assertEquals(app.house.id, cloud.lastRequest("chat/message/list").param("houseId"));
        // The reply also contains "打开客厅灯", so indexOf finds whichever comes first. The check holds
        // only when the user's own line sits above the reply.
        assertTrue(shown(rows).indexOf("打开客厅灯") < shown(rows).indexOf("已为您打开客厅灯"));
        // With no device chosen, the title reads "全部>".
        assertEquals("全部>", ((TextView) page.findViewById(R.id.tv_set)).getText().toString());

        // a device of another house speaks: not shown; this house's lamp: the words and its reply
        cloud.push("{\"cmdType\":\"voiceControll\",\"macId\":\"x9\",\"voice\":\"别家的话\",\"reply\":\"别家的答\",\"exceptionType\":\"0\"}");
        // "d1" is the device of the app's house and "x9" is not, so only the second push may add
        // rows.
        cloud.push("{\"cmdType\":\"voiceControll\",\"macId\":\"d1\",\"voice\":\"关闭客厅灯\",\"reply\":\"已为您关闭客厅灯\",\"exceptionType\":\"0\"}");
        // x9's push is sent before d1's, so waiting until d1's reply ends the list gives the
        // earlier push its turn before the "别家" check.
        assertTrue(TestCloud.waitOnMain(() -> shown(rows).endsWith("已为您关闭客厅灯")));
        // "关闭客厅灯|" must be an entry with another after it, so the spoken words show as their own
        // entry ahead of the reply.
        assertTrue(shown(rows).contains("关闭客厅灯|"));
        assertTrue(!shown(rows).contains("别家"));
        // a chat line said in this house by the user on another phone, then one of another house
        cloud.push("{\"cmdType\":\"chatMessage\",\"exceptionType\":\"0\",\"context\":{\"houseId\":\"h-other\","
                + "\"senderType\":2,\"content\":\"别家的话\"}}");
        // chatMessage pushes carry their house in context.houseId, and the one for "h-other" is
        // sent first and must not appear.
        cloud.push("{\"cmdType\":\"chatMessage\",\"exceptionType\":\"0\",\"context\":{\"houseId\":\"" + app.house.id
                + "\",\"senderType\":2,\"content\":\"明天早上七点叫我\"}}");
        // senderType 2 is the same value the seeded history uses for the user's own lines.
        assertTrue(TestCloud.waitOnMain(() -> shown(rows).endsWith("明天早上七点叫我")));
        assertTrue(!shown(rows).contains("别家"));

        // the title's device list narrows the history to one device
        int asked = cloud.requests("chat/message/list").size();
        page.findViewById(R.id.iv_funtion).performClick();
        // The device list opens in a popup window, which is reached through Robolectric's latest
        // popup.
        ListView devices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_ranking);
        assertEquals("全部", devices.getAdapter().getItem(0));
        // Row 0 is "全部"; row 1 joins the room and device names of d1.
        assertEquals("客厅的客厅灯", devices.getAdapter().getItem(1));
        // The click is made with a null view at position 1, id 1, which picks the lamp.
        devices.performItemClick(null, 1, 1);
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("chat/message/list").size() > asked));
        CloudStandIn.Request one = cloud.lastRequest("chat/message/list");
        // Choosing one device asks again with scopeType "2" and the device id in ziId. The title
        // then shows the device label followed by ">".
        assertEquals("2", one.param("scopeType"));
        assertEquals("d1", one.param("ziId"));
        assertEquals("客厅的客厅灯>", ((TextView) page.findViewById(R.id.tv_set)).getText().toString());
    }

    @Test
    public void aHouseWithoutDevicesOffersToAddOne() {
        // With d1 removed the house has no devices, so the page shows rl_no_device and never asks
        // for the chat list.
        cloud.removeDevice("d1");
        MainActivity4 main = app.openMain();
        main.findViewById(R.id.rb_message_page).performClick();
        View page = SignedInMain.page(main, NewChatFragment.class).getView();

        assertTrue(TestCloud.waitOnMain(() -> page.findViewById(R.id.rl_no_device).isShown()));
        assertTrue(cloud.requests("chat/message/list").isEmpty());
        // The queue of started activities is emptied first, so the next read returns only what the
        // add button starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the other pages opened
        }
        page.findViewById(R.id.iv_no_device_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AsxAddDeviceListActivity.class.getName(), add.getComponent().getClassName());
        // The add screen is opened with the current house's id.
        assertEquals(app.house.id, add.getStringExtra("houseId"));
    }

    @Test
    public void aHouseChosenOnTheHomePageShowsWhatIsSaidToAnyOfItsDevices() throws InterruptedException {
        CloudHouses.House parents = CloudHouses.of(cloud).addHouse("爸妈家", "");
        CloudHouses.of(cloud).putDevice("d2", "卧室灯", "001", parents);
        CloudHouses.of(cloud).putDevice("d3", "书房灯", "001", parents);
        TestLink.link(cloud, app.session);
        MainActivity4 main = app.openMain();
        main.findViewById(R.id.rb_message_page).performClick();
        View page = SignedInMain.page(main, NewChatFragment.class).getView();
        RecyclerView rows = page.findViewById(R.id.rv_chat_list);
        TextView devicesTitle = page.findViewById(R.id.tv_set);
        assertTrue(TestCloud.waitOnMain(() -> "全部>".equals(devicesTitle.getText().toString())));
        // the chat narrowed to the lamp of 我的家
        page.findViewById(R.id.iv_funtion).performClick();
        // The page is narrowed to the lamp first, so the test can check that a house switch resets
        // the title to "全部>".
        latestPopupList().performItemClick(null, 1, 1);
        assertEquals("客厅的客厅灯>", devicesTitle.getText().toString());

        // the home page's house picker goes to 爸妈家; the chat page follows with all its devices
        main.findViewById(R.id.rb_main_page).performClick();
        SignedInMain.page(main, MainFragment5.class).getView().findViewById(R.id.ll_home_name).performClick();
        ListView houses = latestPopupList();
        int at = 0;
        // The row for 爸妈家 is found by its text instead of at a fixed position.
        while (!"爸妈家".equals(houses.getAdapter().getItem(at))) {
            at++;
        }
        houses.performItemClick(null, at, at);
        main.findViewById(R.id.rb_message_page).performClick();
        // The wait joins four conditions because each arrives separately: the title reset, a list
        // request, that request asking for the parents' house id, and the empty-history row.
        assertTrue(TestCloud.waitOnMain(() -> "全部>".equals(devicesTitle.getText().toString())
                && cloud.lastRequest("chat/message/list") != null
                && parents.id.equals(cloud.lastRequest("chat/message/list").param("houseId"))
                && shown(rows).contains("您与设备还没有对话")));

        // d2 and d3 both belong to 爸妈家, so after the switch pushes from either device are shown.
        cloud.push("{\"cmdType\":\"voiceControll\",\"macId\":\"d2\",\"voice\":\"打开卧室灯\",\"reply\":\"已为您打开卧室灯\",\"exceptionType\":\"0\"}");
        cloud.push("{\"cmdType\":\"voiceControll\",\"macId\":\"d3\",\"voice\":\"打开书房灯\",\"reply\":\"已为您打开书房灯\",\"exceptionType\":\"0\"}");
        // This wait's result is not asserted. The assertion below repeats the check with
        // shown(rows) as its message, so a failure prints the rows.
        TestCloud.waitOnMain(() -> shown(rows).contains("已为您打开卧室灯") && shown(rows).contains("已为您打开书房灯"));
        assertTrue(shown(rows), shown(rows).contains("已为您打开卧室灯") && shown(rows).contains("已为您打开书房灯"));
    }

    /**
     * Both the device list and the house picker use lv_ranking inside the latest popup, so one
     * helper serves both.
     */
    private static ListView latestPopupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_ranking);
    }
}
