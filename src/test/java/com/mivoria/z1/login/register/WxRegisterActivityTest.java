/*
 * Tests WxRegisterActivity built with the extras the sign-in screen passes for a WeChat account,
 * and the sign-in screen's WeChat button on a device without WeChat. bind types the phone and the
 * picture code and asks for an SMS code. After the SMS code is typed and the agreement box ticked,
 * the confirm button's request either creates a cloud account for PHONE carrying the WeChat id,
 * nickname and avatar and opens MainActivity4, or is refused and binds nothing. The helpers come
 * from RegisterActivityTest.
 */
package com.mivoria.z1.login.register;

import static com.mivoria.z1.login.register.RegisterActivityTest.last;
import static com.mivoria.z1.login.register.RegisterActivityTest.open;
import static com.mivoria.z1.login.register.RegisterActivityTest.shownPictureCode;
import static com.mivoria.z1.login.register.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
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

/**
 * WeChat sign-up. Without the WeChat app (as here) the sign-in screen's WeChat button only says
 * so; the phone binding screen, which the sign-in screen opens when WeChat's account has no phone,
 * binds the WeChat account to a phone with the picture and SMS codes and signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class WxRegisterActivityTest {
    /**
     * A number of its own, different from the ones RegisterActivityTest and ForgetPWActivityTest
     * use.
     */
    private static final String PHONE = "13900000002";

    private CloudStandIn cloud;
    private CloudAccount accounts;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        accounts = CloudAccount.of(cloud);
        SharedpreferencesUtil.save("sessionId", "");
        SharedpreferencesUtil.save("phoneArea", "+86");
        SharedpreferencesUtil.save("isAgreePrivacy", true);
    }

    /** Built as the sign-in screen builds it from login/quickLogin's answer 1013. */
    private WxRegisterActivity openForWeChatAccount() {
        // The WeChat id, avatar address and nickname each reappear on the created account; the
        // nickname also shows on screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WxRegisterActivity.class)
                .putExtra("wxId", "wx-77")
                .putExtra("headUrl", "http://img.example/wx77.png")
                .putExtra("userName", "微信小王");
        return open(intent, WxRegisterActivity.class);
    }

    private void bind(WxRegisterActivity screen, String pictureCode) {
        type(screen, R.id.edit_username, PHONE);
        type(screen, R.id.editText_code, pictureCode);
        screen.findViewById(R.id.tv_getcode).performClick();
    }

    @Test
    public void withoutWeChatTheSignInScreenSaysSoAndOpensNothing() {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), LoginActivity.class);
        login.findViewById(R.id.ll_wx_login).performClick();
        assertEquals("您还未安装微信客户端", TestLink.toastText());
        // No screen starts and no quick-login request is sent.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(cloud.requests("login/quick").isEmpty());
    }

    @Test
    public void bindsThePhoneWithTheCodesAndSignsIn() {
        WxRegisterActivity screen = openForWeChatAccount();
        assertEquals("微信小王", ((TextView) screen.findViewById(R.id.tv_user)).getText().toString());
        // The picture code must come from the cloud's picture for this screen before the SMS code
        // is asked for.
        bind(screen, shownPictureCode(cloud, screen));
        assertTrue(TestCloud.waitOnMain(() -> "验证码已发送，请注意查收".equals(TestLink.toastText())));

        // Typed from the cloud's record, so it is the code that was sent.
        type(screen, R.id.edit_code, accounts.smsCode(PHONE));
        ((CheckBox) screen.findViewById(R.id.iv_select_unnor_reveal)).setChecked(true);
        screen.findViewById(R.id.bt_sure).performClick();
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // A correct code signs in straight to MainActivity4, and the binding screen finishes.
        assertEquals(MainActivity4.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        CloudAccount.Account account = accounts.account(PHONE);
        assertEquals("wx-77", account.wxId);
        assertEquals("微信小王", account.nickName);
        assertEquals("http://img.example/wx77.png", account.avatar);
        // The stored userId is the id of the account the cloud just created.
        assertEquals(account.userId, SharedpreferencesUtil.get("userId", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMissingPictureCodeOrAWrongSmsCodeBindsNothing() {
        WxRegisterActivity screen = openForWeChatAccount();
        bind(screen, "");
        // An empty picture code is refused on the screen, so no send-code request is made.
        assertEquals("请输入图片验证码", TestLink.toastText());
        assertNull(last(cloud, "sms/sendCode"));

        // A second try with the shown code goes through, so the wrong-SMS case can be reached.
        bind(screen, shownPictureCode(cloud, screen));
        assertTrue(TestCloud.waitOnMain(() -> "验证码已发送，请注意查收".equals(TestLink.toastText())));
        String wrong = accounts.smsCode(PHONE).equals("000000") ? "111111" : "000000";
        type(screen, R.id.edit_code, wrong);
        ((CheckBox) screen.findViewById(R.id.iv_select_unnor_reveal)).setChecked(true);
        screen.findViewById(R.id.bt_sure).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "验证码错误".equals(TestLink.toastText())));
        // The wrong code reached the cloud as the quickRegist request's checkCode, yet no account
        // exists and nothing has started.
        assertEquals(wrong, last(cloud, "login/quickRegist").param("checkCode"));
        assertNull(accounts.account(PHONE));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
