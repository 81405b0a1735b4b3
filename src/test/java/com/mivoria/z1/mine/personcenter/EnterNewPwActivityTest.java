/*
 * Checks EnterNewPwActivity's own validation of the two fields and how it handles a refusal from
 * the cloud. Each screen is built by start with oldPw abc123, both fields are typed and iv_funtion
 * is tapped, and the result is read from the latest toast through lastToast. setUp saves the
 * session and the password abc123, so a refusal can be checked against the stored value.
 */
package com.mivoria.z1.mine.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The new password: both fields checked here, then the change asked of the cloud. */
@RunWith(RobolectricTestRunner.class)
public class EnterNewPwActivityTest {
    private static final String PHONE = "13800000002";

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("tokenId", "token-1");
        SharedpreferencesUtil.save("sessionId", "session-1");
        SharedpreferencesUtil.save("userphone", PHONE);
        SharedpreferencesUtil.save("password", "abc123");
    }

    @Test
    public void aShortOrUnconfirmedNewPasswordIsNotSent() {
        // Length is checked first, on both fields: a five-character new password (xyz78), or a
        // three-character confirmation (xyz), gives the length message even when the two differ.
        // Only two six-character passwords reach the match check.
        assertEquals("密码不能少于6位", save("xyz78", "xyz78"));
        assertEquals("密码不能少于6位", save("xyz789", "xyz"));
        assertEquals("两次输入的新密码不一致", save("xyz789", "xyz788"));
        // None of the three taps reached the cloud.
        assertTrue(cloud.requests("user/password/change").isEmpty());
    }

    @Test
    public void aChangeTheCloudRefusesShowsItsMessageAndKeepsTheOldPassword() throws Exception {
        // The password was changed on another phone since this one saved it.
        CloudAccount.of(cloud).setPassword(PHONE, "other1");

        EnterNewPwActivity enter = start();
        ((EditText) enter.findViewById(R.id.edit_new_pw)).setText("xyz789");
        ((EditText) enter.findViewById(R.id.edit_pw_sure)).setText("xyz789");
        enter.findViewById(R.id.iv_funtion).performClick();

        // Waits for the request to reach the cloud before looking for the toast.
        cloud.awaitRequest("user/password/change", 5000);
        assertTrue(TestCloud.waitOnMain(() -> "原密码错误".equals(lastToast())));
        // A second of looper time passes, so a delayed finish would already have run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(enter.isFinishing());
        // The stored password stays abc123, and the cloud keeps other1.
        assertEquals("abc123", SharedpreferencesUtil.get("password", ""));
        assertEquals("other1", CloudAccount.of(cloud).password(PHONE));
    }

    /** Types both fields into a new screen and taps "save": the toast. */
    private static String save(String newPassword, String again) {
        EnterNewPwActivity enter = start();
        ((EditText) enter.findViewById(R.id.edit_new_pw)).setText(newPassword);
        ((EditText) enter.findViewById(R.id.edit_pw_sure)).setText(again);
        enter.findViewById(R.id.iv_funtion).performClick();
        // idle runs the queued main-thread work so the toast is shown before it is read; the taps
        // here make no request, so nothing else needs waiting for.
        shadowOf(Looper.getMainLooper()).idle();
        return lastToast();
    }

    /** As ModifyPwActivity opens it once the old password matched. */
    private static EnterNewPwActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterNewPwActivity.class);
        intent.putExtra("oldPw", "abc123");
        return Robolectric.buildActivity(EnterNewPwActivity.class, intent).setup().get();
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown or the toast has no view, so callers compare by calling
        // equals on the expected literal.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
