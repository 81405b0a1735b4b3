/*
 * Tests for signing in to the camera account with a phone number and an SMS code. tv_getcode sends
 * "thirdDevice/userBindSms" and starts a countdown that disables the button. bt_forgetpw_next
 * sends "thirdDevice/userBind" with the phone and code. On success the app stores the user token,
 * opens ScanCodeActivity and closes. An empty code is rejected on the device. A bad phone number
 * or wrong code is rejected by the cloud, and the token stays "".
 */
package com.lorreno.demo.mivoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreno.demo.business.Business;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudCameras;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.devicea2.safedevice.ScanCodeActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Signing in to the camera account with the phone and the SMS code the cloud sends. */
@RunWith(RobolectricTestRunner.class)
public class LechengLoginActivityTest {
    /**
     * Saved as "userphone", this number is what edit_username opens with.
     */
    private static final String PHONE = "13800000002";

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("userphone", PHONE);
        // An empty token means signed out. The failure test checks it is still "" at the end.
        Business.getInstance().setToken("");
    }

    @Test
    public void theCodeSentToThePhoneSignsInAndScanningOpens() throws Exception {
        LechengLoginActivity login = start();
        TextView getCode = login.findViewById(R.id.tv_getcode);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.edit_username)).getText().toString());

        getCode.performClick();

        assertEquals(PHONE, cloud.awaitRequest("thirdDevice/userBindSms", 5000).param("phone"));
        assertTrue(TestCloud.waitOnMain(() -> !getCode.isEnabled()));
        // The countdown starts at 60 seconds.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        // The cloud's camera helper returns the code it issued for this phone. That code is the
        // one typed in at 431.
        String code = CloudCameras.of(cloud).smsCode(PHONE);
        cloud.clearRecords();
        ((EditText) login.findViewById(R.id.edit_code)).setText(code);
        login.findViewById(R.id.bt_forgetpw_next).performClick();

        CloudStandIn.Request bind = cloud.awaitRequest("thirdDevice/userBind", 5000);
        assertEquals(PHONE, bind.param("phone"));
        assertEquals(code, bind.param("smsCode"));
        // The test waits until the screen has started its next activity, which happens after the
        // cloud answers on the main thread.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), next.getComponent().getClassName());
        // ziId and deviceAddress carry the fixed "LechengLoginActivity" and not the "123" given in
        // start(). houseId is passed through as "h1".
        assertEquals("LechengLoginActivity", next.getStringExtra("ziId"));
        assertEquals("LechengLoginActivity", next.getStringExtra("deviceAddress"));
        assertEquals("h1", next.getStringExtra("houseId"));
        // The stored token equals the user token the cloud holds for this phone.
        assertEquals(CloudCameras.of(cloud).userToken(PHONE), Business.getInstance().getToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theCodeButtonComesBackAfterItsCountdown() throws Exception {
        LechengLoginActivity login = start();
        TextView getCode = login.findViewById(R.id.tv_getcode);
        getCode.performClick();
        cloud.awaitRequest("thirdDevice/userBindSms", 5000);
        assertTrue(TestCloud.waitOnMain(() -> !getCode.isEnabled()));

        // After 30 seconds the label reads 60 − 30 = 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒后重新获取", getCode.getText().toString());
        // After 59 seconds in total, the button is enabled again with its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));

        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void anEmptyCodeIsRefusedWithoutAsking() {
        LechengLoginActivity login = start();

        login.findViewById(R.id.bt_forgetpw_next).performClick();

        // An empty code is caught before any request: the toast shows at once, and after idling
        // there is no userBind request and no next screen.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cloud.requests("thirdDevice/userBind").isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeOrAPhoneTheCloudRefusesGoesNoFurther() throws Exception {
        LechengLoginActivity login = start();
        TextView getCode = login.findViewById(R.id.tv_getcode);
        ((EditText) login.findViewById(R.id.edit_username)).setText("12345");
        getCode.performClick();
        cloud.awaitRequest("thirdDevice/userBindSms", 5000);
        assertTrue(TestCloud.waitOnMain(() -> "手机号码格式不正确".equals(TestLink.toastText())));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        cloud.clearRecords();
        ((EditText) login.findViewById(R.id.edit_username)).setText(PHONE);
        getCode.performClick();
        cloud.awaitRequest("thirdDevice/userBindSms", 5000);
        String code = CloudCameras.of(cloud).smsCode(PHONE);
        cloud.clearRecords();
        ((EditText) login.findViewById(R.id.edit_code)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.bt_forgetpw_next).performClick();
        cloud.awaitRequest("thirdDevice/userBind", 5000);
        assertTrue(TestCloud.waitOnMain(() -> "验证码错误".equals(TestLink.toastText())));

        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", Business.getInstance().getToken());
    }

    private static LechengLoginActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LechengLoginActivity.class);
        // These "123" values are not what the next screen receives (440–441).
        intent.putExtra("ziId", "123");
        intent.putExtra("deviceAddress", "123");
        intent.putExtra("houseId", "h1");
        return Robolectric.buildActivity(LechengLoginActivity.class, intent).setup().get();
    }
}
