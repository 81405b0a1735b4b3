/*
 * Walks the forgotten-password flow from LoginActivity's link through ForgetPWActivity and
 * SetPassWordActivity, against a CloudStandIn whose account for PHONE starts with the password
 * oldpw12. setUp also stores an empty session, the +86 area and the privacy agreement so the
 * sign-in screen opens signed out. The helpers open, type, last, shownPictureCode and waitASecond
 * come from RegisterActivityTest. askForCode brings each test to the moment a code is requested;
 * the tests differ in whether the number has an account and in which SMS code is typed.
 */
package com.mivoria.z1.login.forgetpw;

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

/** The forgotten password: from the sign-in screen's link, the SMS code, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPWActivityTest {
    private static final String PHONE = "13900000003";

    private CloudStandIn cloud;
    private CloudAccount accounts;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        accounts = CloudAccount.of(cloud);
        accounts.setPassword(PHONE, "oldpw12");
        SharedpreferencesUtil.save("sessionId", "");
        SharedpreferencesUtil.save("phoneArea", "+86");
        SharedpreferencesUtil.save("isAgreePrivacy", true);
    }

    private static LoginActivity signInScreen() {
        return open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), LoginActivity.class);
    }

    /** Opened from the sign-in screen; the phone and picture code typed and a code asked for. */
    private ForgetPWActivity askForCode(String phone) {
        LoginActivity login = signInScreen();
        login.findViewById(R.id.tv_forget_pw).performClick();
        // The link only queues an intent; open builds ForgetPWActivity from exactly that intent.
        ForgetPWActivity forget = open(shadowOf(login).getNextStartedActivity(), ForgetPWActivity.class);
        type(forget, R.id.edit_username, phone);
        // shownPictureCode waits for the picture this screen requested, so the typed code matches
        // what the cloud served.
        type(forget, R.id.editText_code, shownPictureCode(cloud, forget));
        forget.findViewById(R.id.tv_getcode).performClick();
        return forget;
    }

    @Test
    public void theNewPasswordIsTheOneTheNextSignInNeeds() {
        ForgetPWActivity forget = askForCode(PHONE);
        assertTrue(TestCloud.waitOnMain(() -> "验证码已发送，请注意查收".equals(TestLink.toastText())));
        // Read from the cloud's record for PHONE, so it is the code that was actually sent.
        type(forget, R.id.edit_code, accounts.smsCode(PHONE));
        forget.findViewById(R.id.bt_forgetpw_next).performClick();
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(forget).peekNextStartedActivity() != null));
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(SetPassWordActivity.class.getName(), next.getComponent().getClassName());
        // The tag extra names LoginActivity as the screen the flow began from.
        assertEquals("LoginActivity", next.getStringExtra("tag"));
        assertTrue(forget.isFinishing());

        SetPassWordActivity setPw = open(next, SetPassWordActivity.class);
        type(setPw, R.id.edit_new_pw, "newpw34");
        type(setPw, R.id.edit_pw_sure, "newpw35");
        setPw.findViewById(R.id.bt_sure).performClick();
        assertEquals("两次输入的新密码不一致", TestLink.toastText());
        // A mismatched confirmation is refused on the screen: the toast is there at once and no
        // reset request reached the cloud.
        assertNull(last(cloud, "user/password/reset"));

        type(setPw, R.id.edit_pw_sure, "newpw34");
        waitASecond(); // the button takes one tap a second
        setPw.findViewById(R.id.bt_sure).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "密码设置成功".equals(TestLink.toastText())));
        // The cloud now holds the typed new password.
        assertEquals("newpw34", accounts.password(PHONE));
        // The screen must be finishing once another second has passed after the success toast.
        waitASecond();
        assertTrue(setPw.isFinishing());

        // the sign-in screen below: the old password is refused, the new one signs in
        LoginActivity login = signInScreen();
        type(login, R.id.edit_username, PHONE);
        type(login, R.id.edit_pw, "oldpw12");
        login.findViewById(R.id.bt_login).performClick();
        // After the reset, the cloud refuses the old password.
        assertTrue(TestCloud.waitOnMain(() -> "账号或密码错误".equals(TestLink.toastText())));
        type(login, R.id.edit_pw, "newpw34");
        // Another second passes before the second tap so that the button accepts it again.
        waitASecond();
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(MainActivity4.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNumberWithNoAccountGetsNoCode() {
        ForgetPWActivity forget = askForCode("13900000009");
        assertTrue(TestCloud.waitOnMain(() -> "用户名未注册".equals(TestLink.toastText())));
        // Only the registration check is made, with the typed number; because that number has no
        // account, no send-code request follows.
        assertEquals("13900000009", last(cloud, "register/isRegistered").param("username"));
        assertNull(last(cloud, "sms/sendCode"));
    }

    @Test
    public void aWrongSmsCodeGoesNoFurther() {
        ForgetPWActivity forget = askForCode(PHONE);
        assertTrue(TestCloud.waitOnMain(() -> "验证码已发送，请注意查收".equals(TestLink.toastText())));
        // Chooses a six-digit code that cannot equal the real one: 000000, or 111111 when 000000
        // is the real code.
        String wrong = accounts.smsCode(PHONE).equals("000000") ? "111111" : "000000";
        type(forget, R.id.edit_code, wrong);
        forget.findViewById(R.id.bt_forgetpw_next).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "验证码错误".equals(TestLink.toastText())));
        assertEquals(wrong, last(cloud, "sms/check").param("code"));
        // The check request carried the wrong code, the screen starts nothing and the stored
        // password is unchanged.
        assertNull(shadowOf(forget).getNextStartedActivity());
        assertEquals("oldpw12", accounts.password(PHONE));
    }
}
