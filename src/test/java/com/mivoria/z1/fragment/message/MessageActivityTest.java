/*
 * Starts MessageActivity as a signed-in user through SignedInMain, after seeding one system
 * message and one safety log with CloudAccount. It checks that both rows show their latest text
 * and an unread badge. Clearing must send msg/clearUnread and hide both badges, while the texts
 * stay. Tapping each row starts the system message center or SafeMessageActivity. setUp makes the
 * signed-in app after pointing it at the test cloud, and tearDown closes it after each test.
 */
package com.mivoria.z1.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.mine.messagecenter.MssageCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages, opened from the person page's 帮助反馈 row: unread counts, clearing them, the lists. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private CloudStandIn cloud;
    private SignedInMain app;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // This must follow pointAppAtCloud so that the signed-in app talks to this cloud; tearDown
        // closes it.
        app = new SignedInMain(cloud, "小明");
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void showsTheLatestMessagesAndClearsTheUnreadOnes() throws InterruptedException {
        CloudAccount account = CloudAccount.of(cloud);
        account.addSystemMessage("系统维护通知");
        // The safety row's text has to end with the device name "门磁" and a fixed alarm phrase;
        // what comes before that part is not checked.
        account.addSafetyLog("012", "门磁", "门被打开", "2026-12-01 10:00:00");
        Activity messages = app.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        TextView sysText = messages.findViewById(R.id.tv_sys_text);
        TextView safeText = messages.findViewById(R.id.tv_safe_text);
        TextView sysUnread = messages.findViewById(R.id.tv_system_message_red_circle);
        TextView safeUnread = messages.findViewById(R.id.tv_safe_message_red_circle);

        // Both rows become visible once their data has loaded, so this waits for the load.
        assertTrue(TestCloud.waitOnMain(() -> sysText.isShown() && safeText.isShown()));
        assertEquals("系统维护通知", sysText.getText().toString());
        assertTrue(safeText.getText().toString().endsWith(" 门磁报警器发出警报"));
        assertTrue(sysUnread.isShown());
        assertTrue(safeUnread.isShown());

        messages.findViewById(R.id.iv_funtion).performClick(); // 清除未读
        cloud.awaitRequest("msg/clearUnread", 5000);
        // The badges hide only after the cloud has answered the clear request.
        assertTrue(TestCloud.waitOnMain(() -> !sysUnread.isShown() && !safeUnread.isShown()));
        assertEquals("系统维护通知", sysText.getText().toString());

        messages.findViewById(R.id.rl_person_system_message).performClick();
        assertEquals(MssageCenterActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        messages.findViewById(R.id.rl_safe_message).performClick();
        Intent safe = shadowOf(messages).getNextStartedActivity();
        assertEquals(SafeMessageActivity.class.getName(), safe.getComponent().getClassName());
        // The signed-in user opens the safety log as its owner, marked as "1".
        assertEquals("1", safe.getStringExtra("isOwner"));
    }
}
