/*
 * Covers the screen that asks the cloud for a lock's temporary key. A deadline and a use count are
 * chosen from option pickers, the request is sent, and the key the cloud stores is handed back to
 * the key screen that opened it. The main test runs that round trip with both screens. The others
 * check the order of the input prompts and a refusal for a lock the cloud does not know. Picks go
 * through the latest dialog, so each pick must follow the tap that opened it.
 */
package com.mivoria.z1.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class TemporaryKeySetActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // A saved session and home are in place before any screen opens.
        SharedpreferencesUtil.save("sessionId", "s1");
        SharedpreferencesUtil.save("houseId", "h1");
    }

    /**
     * Opens the key-setting screen directly, with only the deviceId extra.
     */
    private static TemporaryKeySetActivity openSet(String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemporaryKeySetActivity.class)
                .putExtra("deviceId", deviceId);
        return Robolectric.buildActivity(TemporaryKeySetActivity.class, intent).setup().get();
    }

    /**
     * Sets the wheel tagged "options1" in the most recent dialog and submits it; index selects a
     * position in the option list, not a value.
     */
    private static void pick(int index) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("options1")).setValue(index);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theKeyAskedForIsHandedBackAndShown() throws Exception {
        // The lock must exist in the cloud for the key request to succeed, in contrast to "L9" in
        // the refusal test.
        cloud.deviceOrNew("L1");
        // as the lock's page opens it for a lock without a key
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), TemporaryKeyActivity.class)
                .putExtra("deviceId", "L1").putExtra("isExpire", "false");
        TemporaryKeyActivity keyScreen = Robolectric.buildActivity(TemporaryKeyActivity.class, shown).setup().get();
        // With isExpire "false" and no key stored, the screen shows its no-key text.
        assertEquals("暂无临时密钥", text(keyScreen, R.id.tv_snap_key));
        keyScreen.findViewById(R.id.bt_set_key).performClick();
        // The set screen is started for a result and then built from that same intent, so the
        // extras it reads are the ones the key screen sent.
        Intent asked = shadowOf(keyScreen).getNextStartedActivityForResult().intent;
        assertEquals(TemporaryKeySetActivity.class.getName(), asked.getComponent().getClassName());
        TemporaryKeySetActivity screen = Robolectric.buildActivity(TemporaryKeySetActivity.class, asked).setup().get();

        // before is taken ahead of the pick, giving a known lower bound for the deadline.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.rl_repeat_time).performClick();
        pick(5); // 1小时
        screen.findViewById(R.id.rl_time_set).performClick();
        pick(2); // 3次
        assertEquals("3次", text(screen, R.id.tv_time_set));
        long deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(screen, R.id.tv_once_time)).getTime();
        // Worked example: with before = T, the deadline should be T + 3,600,000 ms. The label has
        // only second precision and the test itself takes time, so a 5,000 ms tolerance is allowed
        // either way.
        assertTrue(Math.abs(deadline - before - 3_600_000L) < 5_000L);
        screen.findViewById(R.id.bt_complete).performClick();

        CloudStandIn.Request sent = cloud.awaitRequest("thirdDevice/getDeviceSnapKey", 5000);
        assertEquals("L1", sent.param("deviceId"));
        assertEquals("3", sent.param("number"));
        // The request carries the label text itself as expirationDate and the count as a bare
        // number.
        assertEquals(text(screen, R.id.tv_once_time), sent.param("expirationDate"));
        assertTrue(TestCloud.waitOnMain(screen::isFinishing));
        CloudLogs.LockKey kept = CloudLogs.of(cloud).keys("L1").get(0);
        // The screen answers with result code 1009, not RESULT_OK, and its extras match the key
        // the cloud kept.
        assertEquals(1009, shadowOf(screen).getResultCode());
        Intent answer = shadowOf(screen).getResultIntent();
        assertEquals(kept.snapKey, answer.getStringExtra("snapKey"));
        assertEquals(kept.expireDate, answer.getStringExtra("expireDate"));
        assertEquals("3", answer.getStringExtra("securityCode"));

        // Feeding the answer back to the key screen shows the new key and the remaining-count
        // label for 3 uses.
        shadowOf(keyScreen).receiveResult(asked, 1009, answer);
        assertEquals(kept.snapKey, text(keyScreen, R.id.tv_snap_key));
        assertEquals("剩余次数：3次", text(keyScreen, R.id.tv_key_residue));
    }

    @Test
    public void withoutADeadlineAndACountNothingIsAsked() throws InterruptedException {
        cloud.deviceOrNew("L1");
        TemporaryKeySetActivity screen = openSet("L1");
        screen.findViewById(R.id.bt_complete).performClick();
        // The deadline is checked first: with neither value set, only the deadline prompt is
        // expected.
        assertTrue(LogScreens.shown("请设置截止时间"));

        screen.findViewById(R.id.rl_repeat_time).performClick();
        pick(0);
        screen.findViewById(R.id.bt_complete).performClick();
        // With a deadline but no count, the count prompt comes next.
        assertTrue(LogScreens.shown("请设置使用次数"));
        // A 300 ms wait that returns null shows that neither tap sent a request.
        assertNull(cloud.awaitRequest("thirdDevice/getDeviceSnapKey", 300));
    }

    @Test
    public void aRefusedKeyShowsWhyAndTheScreenStays() {
        // "L9" was never added to the cloud, so the key request is refused.
        TemporaryKeySetActivity screen = openSet("L9");
        screen.findViewById(R.id.rl_repeat_time).performClick();
        pick(0);
        screen.findViewById(R.id.rl_time_set).performClick();
        pick(0);
        screen.findViewById(R.id.bt_complete).performClick();

        // The cloud's message is shown, no result is set, the screen stays open and no key is
        // stored for the lock.
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("设备不存在")));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
        assertTrue(CloudLogs.of(cloud).keys("L9").isEmpty());
    }
}
