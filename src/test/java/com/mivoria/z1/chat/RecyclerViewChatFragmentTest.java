/*
 * Opens RecyclerViewChatFragment as an activity, with a token, a session and house id "h1" saved
 * in preferences. It checks the first chat/message/list request and how the returned records are
 * laid out as rows. The records come from the cloud. A voiceControll exchange is then posted on
 * EventBus as an AppControlEvent and must add two rows. The shown helper lays the list out at a
 * fixed 480 by 2000 size, so each row's side can be read from where its content ends.
 */
package com.mivoria.z1.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chat screen of the message page: the house's records, then the exchanges pushed. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewChatFragmentTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("tokenId", "token-1");
        SharedpreferencesUtil.save("sessionId", "session-1");
        // The saved houseId picks which house's records are asked for, so the record seeded for
        // "h2" must not show.
        SharedpreferencesUtil.save("houseId", "h1");
    }

    @After
    public void tearDown() {
        SPUtils.getInstance("hilight").remove("houseId");
    }

    @Test
    public void showsTheHousesRecordsOldestFirstThenWhatIsSaid() throws Exception {
        CloudAccount account = CloudAccount.of(cloud);
        account.addChatMessage("h1", "m1", 2, "我", "打开客厅灯");
        account.addChatMessage("h1", "m1", 3, "客厅音箱", "好的，客厅灯已打开");
        account.addChatMessage("h2", "m9", 2, "我", "别家的话");

        RecyclerViewChatFragment chat = Robolectric.buildActivity(RecyclerViewChatFragment.class).setup().get();

        // Waits up to 5000 ms for the first list request, which must ask for page "1" of house h1.
        CloudStandIn.Request list = cloud.awaitRequest("chat/message/list", 5000);
        assertEquals("h1", list.param("houseId"));
        assertEquals("1", list.param("page"));
        RecyclerView rows = chat.findViewById(R.id.rv_chat_record);
        // Exactly two rows are expected, which also shows the h2 record was left out.
        assertTrue(TestCloud.waitOnMain(() -> shown(rows).size() == 2));
        // The user's line (sender type 2) sits right with no name shown. The device reply (type 3)
        // sits left with its speaker's name.
        assertEquals("right 打开客厅灯", shown(rows).get(0));
        assertEquals("left 客厅音箱 好的，客厅灯已打开", shown(rows).get(1));

        EventBus.getDefault().post(new AppControlEvent("{\"cmdType\":\"voiceControll\",\"macId\":\"m1\","
                + "\"voice\":\"关闭客厅灯\",\"reply\":\"好的，客厅灯已关闭\",\"exceptionType\":\"0\"}"));
        // Idling the main looper runs the work the event posted before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> after = shown(rows);
        assertEquals(4, after.size());
        assertEquals("right 关闭客厅灯", after.get(2));
        // The pushed reply is labelled with the macId "m1", not with the name stored in the seeded
        // record.
        assertEquals("left m1 好的，客厅灯已关闭", after.get(3));
    }

    @Test
    public void withoutRecordsItSaysSo() {
        RecyclerViewChatFragment chat = Robolectric.buildActivity(RecyclerViewChatFragment.class).setup().get();
        RecyclerView rows = chat.findViewById(R.id.rv_chat_record);
        // With no records, a single left-side placeholder row is shown.
        assertTrue(TestCloud.waitOnMain(() -> shown(rows).size() == 1));
        assertEquals("left 您与设备还没有对话", shown(rows).get(0));
    }

    /** Each row as shown: its side, the speaker when shown, and the words. */
    private static List<String> shown(RecyclerView rows) {
        // Measuring and laying out here fills in the children and their positions, which getRight
        // below depends on.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_chat_name);
            TextView content = row.findViewById(R.id.tv_chat_content);
            // In the 480-wide list, content whose right edge is past x=400 counts as right, and
            // anything ending at 400 or less counts as left.
            String side = content.getRight() > 400 ? "right" : "left";
            // The speaker's name and a space are added only when the name view is visible.
            String who = name.getVisibility() == View.VISIBLE ? name.getText() + " " : "";
            out.add(side + " " + who + content.getText());
        }
        return out;
    }
}
