/*
 * Takes a signed-in account through the phone change, from the profile screen to the next sign-in,
 * using the screen helpers shared from RegisterActivityTest. setUp gives PHONE the password
 * secret1 on the cloud and saves its token, number and area in shared preferences as a signed-in
 * app holds them. proveWithPassword opens the profile, the change screen and the password check in
 * turn, each from the intent its predecessor started. The tests continue on the modify screen that
 * a passed check opens, where the picture code is typed before an SMS code is asked for. Outcomes
 * are read from toasts, saved preferences and the cloud's accounts.
 */
package com.mivoria.z1.mine.personcenter;

import static com.mivoria.z1.login.register.RegisterActivityTest.last;
import static com.mivoria.z1.login.register.RegisterActivityTest.open;
import static com.mivoria.z1.login.register.RegisterActivityTest.shownPictureCode;
import static com.mivoria.z1.login.register.RegisterActivityTest.type;
import static com.mivoria.z1.login.register.RegisterActivityTest.waitASecond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the account's phone: proving the account, then the new number with its SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {
    private static final String PHONE = "13900000005";
    private static final String NEW_PHONE = "13900000006";

    private CloudStandIn cloud;
    private CloudAccount accounts;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        accounts = CloudAccount.of(cloud);
        accounts.setPassword(PHONE, "secret1");
        // The same token is saved as both sessionId and tokenId, so each key holds a session the
        // cloud issued.
        String token = accounts.signIn(PHONE);
        SharedpreferencesUtil.save("sessionId", token);
        SharedpreferencesUtil.save("tokenId", token);
        SharedpreferencesUtil.save("userphone", PHONE);
        SharedpreferencesUtil.save("phoneArea", "+86");
        SharedpreferencesUtil.save("isAgreePrivacy", true);
    }

    /** From the profile's 修改手机号 row, the password way of proving the account, password typed. */
    private PhoneCheckAndModifyActivity proveWithPassword(String password) {
        PersonCenterActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class), PersonCenterActivity.class);
        profile.findViewById(R.id.rl_change_phone).performClick();
        ChangePhoneActivity change = open(shadowOf(profile).getNextStartedActivity(), ChangePhoneActivity.class);
        // The current number is shown masked, keeping the first three and last four digits:
        // 13900000005 becomes 139****0005.
        assertEquals("当前手机号码：139****0005", ((TextView) change.findViewById(R.id.number)).getText().toString());
        // bt_pw picks proving by password; the activity it starts is the check screen.
        change.findViewById(R.id.bt_pw).performClick();
        PhoneCheckAndModifyActivity check = open(shadowOf(change).getNextStartedActivity(), PhoneCheckAndModifyActivity.class);
        type(check, R.id.edit_username, PHONE);
        type(check, R.id.edit_pw, password);
        // The tap only sends the check, so callers wait for its answer themselves.
        check.findViewById(R.id.bt_forgetpw_next).performClick();
        return check;
    }

    @Test
    public void theNewNumberIsTheOneTheNextSignInNeeds() {
        PhoneCheckAndModifyActivity check = proveWithPassword("secret1");
        // A passed check starts a second PhoneCheckAndModifyActivity, this time for the new
        // number, and finishes itself.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(check).peekNextStartedActivity() != null));
        PhoneCheckAndModifyActivity modify = open(shadowOf(check).getNextStartedActivity(), PhoneCheckAndModifyActivity.class);
        assertTrue(check.isFinishing());

        type(modify, R.id.edit_username, NEW_PHONE);
        // shownPictureCode reads the code the cloud issued for this screen's picture, so the SMS
        // request that follows is accepted.
        type(modify, R.id.editText_code, shownPictureCode(cloud, modify));
        modify.findViewById(R.id.tv_getcode).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "验证码已发送，请注意查收".equals(TestLink.toastText())));
        // accounts.smsCode gives the code the cloud sent to NEW_PHONE.
        type(modify, R.id.edit_code, accounts.smsCode(NEW_PHONE));
        modify.findViewById(R.id.bt_forgetpw_next).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "修改手机号成功，请用新手机号重新登录".equals(TestLink.toastText())));
        // The session is cleared to an empty string while the saved number becomes the new one.
        // The default x proves the key holds an empty value and is not simply missing.
        assertEquals("", SharedpreferencesUtil.get("sessionId", "x"));
        assertEquals(NEW_PHONE, SharedpreferencesUtil.get("userphone", ""));
        // A second passes before the next started activity is read, since the move to
        // LoginActivity comes after a delay.
        waitASecond();
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());

        // the old number has no account now; the new one signs in with the same password
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), LoginActivity.class);
        type(login, R.id.edit_username, PHONE);
        type(login, R.id.edit_pw, "secret1");
        login.findViewById(R.id.bt_login).performClick();
        // The old number no longer has an account, so signing in with it is refused.
        assertTrue(TestCloud.waitOnMain(() -> "账号不存在，请先注册".equals(TestLink.toastText())));
        type(login, R.id.edit_username, NEW_PHONE);
        waitASecond();
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The new number with the unchanged password signs in and reaches MainActivity4.
        assertEquals(MainActivity4.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordProvesNothing() {
        PhoneCheckAndModifyActivity check = proveWithPassword("wrong12");
        assertTrue(TestCloud.waitOnMain(() -> "密码错误".equals(TestLink.toastText())));
        // The typed password is sent to user/mobile/change/check as typed, and no next screen is
        // started.
        assertEquals("wrong12", last(cloud, "user/mobile/change/check").param("password"));
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void theNewNumberNeedsItsOwnRightSmsCode() {
        PhoneCheckAndModifyActivity check = proveWithPassword("secret1");
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(check).peekNextStartedActivity() != null));
        PhoneCheckAndModifyActivity modify = open(shadowOf(check).getNextStartedActivity(), PhoneCheckAndModifyActivity.class);
        type(modify, R.id.edit_username, NEW_PHONE);
        modify.findViewById(R.id.bt_forgetpw_next).performClick();
        // With the number typed but no code, next is refused with 验证码不能为空.
        assertEquals("验证码不能为空", TestLink.toastText());

        type(modify, R.id.editText_code, shownPictureCode(cloud, modify));
        modify.findViewById(R.id.tv_getcode).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "验证码已发送，请注意查收".equals(TestLink.toastText())));
        // The wrong code is sure to differ from the real one: 000000, unless that happens to be
        // the code sent, then 111111.
        String wrong = accounts.smsCode(NEW_PHONE).equals("000000") ? "111111" : "000000";
        type(modify, R.id.edit_code, wrong);
        modify.findViewById(R.id.bt_forgetpw_next).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "验证码错误".equals(TestLink.toastText())));
        // A refused code changes nothing: the saved number, the absence of an account for
        // NEW_PHONE and PHONE's password all stay as they were.
        assertEquals(PHONE, SharedpreferencesUtil.get("userphone", ""));
        assertNull(accounts.account(NEW_PHONE));
        assertEquals("secret1", accounts.password(PHONE));
    }
}
