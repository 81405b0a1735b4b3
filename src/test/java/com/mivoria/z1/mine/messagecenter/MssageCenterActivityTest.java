/*
 * Checks the message centre against the local cloud. With two system messages added, the count
 * shows 2条未读 and the text shown is the one added last; tapping the function button sends
 * msg/clearUnread, after which the count is empty while the message row stays visible. With no
 * messages, the no-message view shows and the message row is hidden. setUp saves token and session
 * ids before each test builds its activity.
 */
package com.mivoria.z1.mine.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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

/** The system messages: the latest one with the unread count, and marking them read. */
@RunWith(RobolectricTestRunner.class)
public class MssageCenterActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("tokenId", "token-1");
        SharedpreferencesUtil.save("sessionId", "session-1");
    }

    @Test
    public void showsTheLatestMessageAndClearsTheUnreadCount() throws Exception {
        CloudAccount.of(cloud).addSystemMessage("欢迎使用");
        CloudAccount.of(cloud).addSystemMessage("您的家庭“我的家”新增了成员");
        MssageCenterActivity activity = Robolectric.buildActivity(MssageCenterActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.tv_sys_num);
        // Polled because the count is filled from the cloud's answer after setup() returns.
        assertTrue(TestCloud.waitOnMain(() -> "2条未读".equals(count.getText().toString())));
        assertEquals("您的家庭“我的家”新增了成员", ((TextView) activity.findViewById(R.id.tv_sys_message)).getText().toString());

        activity.findViewById(R.id.iv_funtion).performClick();

        // Waits up to 5000 ms for the clear request before looking at the count.
        cloud.awaitRequest("msg/clearUnread", 5000);
        assertTrue(TestCloud.waitOnMain(() -> count.getText().toString().isEmpty()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_sys_message).getVisibility());
    }

    @Test
    public void withoutMessagesItSaysSo() {
        MssageCenterActivity activity = Robolectric.buildActivity(MssageCenterActivity.class).setup().get();
        assertTrue(TestCloud.waitOnMain(() -> activity.findViewById(R.id.tv_no_message).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_sys_message).getVisibility());
    }
}
