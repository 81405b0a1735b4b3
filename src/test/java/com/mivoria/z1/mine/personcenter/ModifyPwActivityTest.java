/*
 * Drives the two-step password change through Robolectric: ModifyPwActivity takes the old password
 * and, when it is accepted, starts EnterNewPwActivity with it as the "oldPw" extra and finishes.
 * The second screen then sends user/password/change to the cloud and saves the new password's
 * SHA-256 hex locally. setUp gives both the local preferences and the cloud account the same old
 * password, abc123, so the screen and the cloud agree on it. The success path reads the toast
 * through lastToast, and the refusal cases read it through the helper next.
 */
package com.mivoria.z1.mine.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.crypto.digest.DigestUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Changing the password: the old one checked on this screen, the new one set at the cloud. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwActivityTest {
    private static final String PHONE = "13800000001";

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("tokenId", "token-1");
        SharedpreferencesUtil.save("sessionId", "session-1");
        SharedpreferencesUtil.save("userphone", PHONE);
        // The local copy is the SHA-256 hex of the password rather than its text, and the first
        // test's last local check expects the same form for xyz789.
        SharedpreferencesUtil.save("password", DigestUtil.sha256Hex("abc123"));
        CloudAccount.of(cloud).setPassword(PHONE, "abc123");
    }

    @Test
    public void theOldPasswordLeadsToTheNewOneWhichTheCloudThenHolds() throws Exception {
        ModifyPwActivity modify = Robolectric.buildActivity(ModifyPwActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.editText_modifypw)).setText("abc123");
        modify.findViewById(R.id.iv_funtion).performClick();

        Intent next = shadowOf(modify).getNextStartedActivity();
        assertEquals(EnterNewPwActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123", next.getStringExtra("oldPw"));
        assertTrue(modify.isFinishing());

        // The second screen is built from the captured intent itself, so it receives oldPw exactly
        // as the first screen passed it.
        EnterNewPwActivity enter = Robolectric.buildActivity(EnterNewPwActivity.class, next).setup().get();
        ((EditText) enter.findViewById(R.id.edit_new_pw)).setText("xyz789");
        ((EditText) enter.findViewById(R.id.edit_pw_sure)).setText("xyz789");
        enter.findViewById(R.id.iv_funtion).performClick();

        // Waits up to 5000 ms for the screen's request to reach the cloud; it carries the
        // account's phone and the old password as typed, not a hash of it.
        CloudStandIn.Request change = cloud.awaitRequest("user/password/change", 5000);
        assertEquals(PHONE, change.param("mobile"));
        assertEquals("abc123", change.param("oldPassword"));
        assertTrue(TestCloud.waitOnMain(() -> "修改成功".equals(lastToast())));
        // Advances the main looper's clock by one second, so work the screen posts with a delay
        // after the success toast has run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(enter.isFinishing());
        assertEquals(DigestUtil.sha256Hex("xyz789"), SharedpreferencesUtil.get("password", ""));
        // Besides the local hash, the cloud account itself now holds xyz789.
        assertEquals("xyz789", CloudAccount.of(cloud).password(PHONE));
    }

    @Test
    public void anEmptyShortOrWrongOldPasswordGoesNoFurther() {
        // Three refusals in the order of the checks: empty, fewer than six characters (abc has
        // three), then six characters that differ from abc123 only in the last one.
        assertEquals("密码不能为空", next(""));
        assertEquals("密码不能少于6位", next("abc"));
        assertEquals("原密码错误", next("abc124"));
    }

    /** Types the old password into a new screen and taps "next": the toast; nothing opens. */
    private static String next(String oldPassword) {
        ModifyPwActivity modify = Robolectric.buildActivity(ModifyPwActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.editText_modifypw)).setText(oldPassword);
        modify.findViewById(R.id.iv_funtion).performClick();
        // Runs whatever the click posted to the main looper, so the toast exists before it is read
        // and any started activity would already be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(modify).getNextStartedActivity());
        return lastToast();
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null covers both cases, no toast yet and a toast without a view; otherwise the text
        // comes from the view's android.R.id.message TextView.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
