/*
 * Tests RegisterActivity as LoginActivity opens it, and holds the static helpers that the other
 * login tests import. setUp clears the stored session and token and stores the +86 area and the
 * privacy agreement. Each test reads the picture code the cloud served and asks for an SMS code
 * with it, then submits an SMS code, the password and the ticked agreement box. The CloudStandIn's
 * records show what each request carried and whether a code or an account now exists. Two tests
 * follow a good sign-up into sign-in; two check that a wrong picture code or SMS code stops the
 * flow.
 */
package com.mivoria.z1.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.personcenter.EnterNewPwActivity;
import com.mivoria.z1.mine.personcenter.ModifyPwActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Signing up from the sign-in screen's 注册账号: picture code, SMS code, password, agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * The number every test here signs up with.
     */
    static final String PHONE = "13900000001";

    private CloudStandIn cloud;
    private CloudAccount accounts;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        accounts = CloudAccount.of(cloud);
        SharedpreferencesUtil.save("sessionId", "");
        SharedpreferencesUtil.save("tokenId", "");
        SharedpreferencesUtil.save("phoneArea", "+86");
        SharedpreferencesUtil.save("isAgreePrivacy", true);
    }

    public static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // setup takes the activity through create, start and resume; idling the main looper then
        // runs whatever those steps posted before the test touches the screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Sets the text directly, so the field's text watchers run but no key events are sent.
     */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The last request to exactly that routing path, or null. */
    public static CloudStandIn.Request last(CloudStandIn cloud, String path) {
        // Keeping the second of each pair leaves the last match in the list's order; the path must
        // be equal, so login does not match login/quick.
        return cloud.requests().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElse(null);
    }

    /** The code that the picture shown last on the screen holds, as the user reads it. */
    public static String shownPictureCode(CloudStandIn cloud, Activity screen) {
        ImageView picture = screen.findViewById(R.id.iv_renovate);
        // Waits until a picture request exists and the image view has a drawable. That request's
        // randomStr names the picture, which CloudAccount maps to its code, so after a refresh the
        // newer code is returned.
        assertTrue(TestCloud.waitOnMain(() -> last(cloud, "code") != null && picture.getDrawable() != null));
        return CloudAccount.of(cloud).pictureCode(last(cloud, "code").param("randomStr"));
    }

    /** Opened as the sign-in screen opens it. */
    private RegisterActivity openFromSignIn() {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        // The click only queues the intent; the test checks that it targets RegisterActivity
        // before opening it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return open(next, RegisterActivity.class);
    }

    /** Lets a second pass, on the looper's clock and the wall clock. */
    public static void waitASecond() {
        // Advancing the looper runs posts delayed by up to a second, and the real sleep serves any
        // check on elapsed wall time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Phone and picture code typed, 获取验证码 tapped. */
    private void askForSmsCode(RegisterActivity register, String pictureCode) {
        type(register, R.id.edit_username, PHONE);
        type(register, R.id.editText_code, pictureCode);
        register.findViewById(R.id.tv_getcode).performClick();
    }

    private void submit(RegisterActivity register, String smsCode, String password) {
        type(register, R.id.edit_code, smsCode);
        type(register, R.id.edit_pw, password);
        ((CheckBox) register.findViewById(R.id.iv_select_unnor_reveal)).setChecked(true);
        waitASecond(); // the button takes one tap a second
        register.findViewById(R.id.bt_sure).performClick();
    }

    @Test
    public void signsUpWithTheCodesThenSignsInToTheMainScreen() {
        RegisterActivity register = openFromSignIn();
        askForSmsCode(register, shownPictureCode(cloud, register));
        // Waits until the cloud holds a code for the phone, which shows the send request was
        // handled, before the toast is checked.
        assertTrue(TestCloud.waitOnMain(() -> accounts.smsCode(PHONE) != null));
        assertTrue(TestCloud.waitOnMain(() -> "验证码已发送，请注意查收".equals(TestLink.toastText())));
        // The get-code button is disabled once a code has gone out.
        assertFalse(register.findViewById(R.id.tv_getcode).isEnabled());

        submit(register, accounts.smsCode(PHONE), "secret7");
        // signed up, then signed in a second later with the same phone and password
        assertTrue(TestCloud.waitOnMain(() -> {
            // Each poll advances the looper by a second so that the delayed sign-in can run while
            // the test waits.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(register).peekNextStartedActivity() != null;
        }));
        assertEquals(MainActivity4.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("secret7", accounts.password(PHONE));
        // The login request used the same phone, the stored userId belongs to the new account and
        // a session was stored.
        assertEquals(PHONE, last(cloud, "login").param("mobile"));
        assertEquals(accounts.account(PHONE).userId, SharedpreferencesUtil.get("userId", ""));
        assertFalse(SharedpreferencesUtil.get("sessionId", "").isEmpty());
        assertTrue(register.isFinishing());
    }

    @Test
    public void theSavedPasswordIsNotThePlainOneYetChangingItTakesTheTypedOne() {
        RegisterActivity register = openFromSignIn();
        askForSmsCode(register, shownPictureCode(cloud, register));
        assertTrue(TestCloud.waitOnMain(() -> accounts.smsCode(PHONE) != null));
        submit(register, accounts.smsCode(PHONE), "secret7");
        assertTrue(TestCloud.waitOnMain(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(register).peekNextStartedActivity() != null;
        }));
        String saved = SharedpreferencesUtil.get("password", "");
        assertFalse(saved.isEmpty());
        // The stored password exists but does not contain the typed text, so it is kept in another
        // form.
        assertFalse(saved.contains("secret7"));

        ModifyPwActivity modify = open(new Intent(RuntimeEnvironment.getApplication(),
                ModifyPwActivity.class), ModifyPwActivity.class);
        type(modify, R.id.editText_modifypw, "secret7");
        modify.findViewById(R.id.iv_funtion).performClick();
        Intent next = shadowOf(modify).getNextStartedActivity();
        assertEquals(EnterNewPwActivity.class.getName(), next.getComponent().getClassName());
        // ModifyPwActivity still accepts the plain password and passes it unchanged to
        // EnterNewPwActivity as oldPw.
        assertEquals("secret7", next.getStringExtra("oldPw"));
    }

    @Test
    public void aWrongPictureCodeSendsNoSmsAndShowsANewPicture() {
        RegisterActivity register = openFromSignIn();
        String shown = shownPictureCode(cloud, register);
        // Kept to show later that a different picture was fetched after the rejection.
        String firstPicture = last(cloud, "code").param("randomStr");
        // A four-digit code certain to differ from the shown one.
        askForSmsCode(register, shown.equals("0000") ? "1111" : "0000");
        assertTrue(TestCloud.waitOnMain(() -> "图片验证码错误".equals(TestLink.toastText())));
        assertNull(accounts.smsCode(PHONE));
        assertTrue(TestCloud.waitOnMain(() -> !firstPicture.equals(last(cloud, "code").param("randomStr"))));
        // No SMS code exists for the phone, a picture with a new randomStr was requested, and the
        // get-code button stays enabled for another try.
        assertTrue(register.findViewById(R.id.tv_getcode).isEnabled());
    }

    @Test
    public void aWrongOrMissingSmsCodeSignsNoOneUp() {
        RegisterActivity register = openFromSignIn();
        askForSmsCode(register, shownPictureCode(cloud, register));
        assertTrue(TestCloud.waitOnMain(() -> accounts.smsCode(PHONE) != null));

        submit(register, "", "secret7");
        assertEquals("验证码不能为空", TestLink.toastText());
        // An empty SMS code is refused on the screen: the toast shows at once and no register
        // request is made.
        assertNull(last(cloud, "register"));

        String wrong = accounts.smsCode(PHONE).equals("000000") ? "111111" : "000000";
        submit(register, wrong, "secret7");
        assertTrue(TestCloud.waitOnMain(() -> "验证码错误".equals(TestLink.toastText())));
        // The wrong code reached the cloud as smsCode, yet no account exists for the phone and
        // nothing was started.
        assertEquals(wrong, last(cloud, "register").param("smsCode"));
        assertNull(accounts.account(PHONE));
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
