/*
 * Drives the launcher screen, LoginActivity, under Robolectric against the cloud, starting with no
 * session, token, phone or privacy agreement saved. The start helper idles the main looper after
 * each start, so posted work such as showing the agreement popup has run before a test looks.
 * Tests accept or refuse the agreement, sign in with a wrong or right password, or start with a
 * saved session. On success the MainActivity4 intent the login fires is started in turn, and its
 * houses, rooms and devices are read through texts. tearDown hands cleanup to
 * TestScreens.closeStarted.
 */
package com.mivoria.z1.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.homemanage.HomeManageActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.view.PrivacyPopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The program's start: the launcher's agreement and sign-in, and the main screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800000000";

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Empty strings and false put each test at a first start; the saved-session test
        // overwrites sessionId.
        SharedpreferencesUtil.save("sessionId", "");
        SharedpreferencesUtil.save("tokenId", "");
        SharedpreferencesUtil.save("userphone", "");
        SharedpreferencesUtil.save("isAgreePrivacy", false);
        // Static fields outlive a test, so they are reset here.
        Constans.deviceNumListPosition = 0;
        Constans.isUseDefFlag = true;
        Constans.roomPosition = 0;
    }

    @After
    public void tearDown() {
        TestScreens.closeStarted();
    }

    private <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        T started = TestScreens.start(screen, intent);
        ShadowLooper.idleMainLooper();
        return started;
    }

    private LoginActivity launch() {
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * Returns the newest popup the application has shown, or null when none has been shown.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types the phone number and password and taps 登录. */
    private static void signIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_pw)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** The texts the view shows, its own and its children's, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is gone or invisible adds nothing, and neither do its children, so only
        // texts a user could see are gathered.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // EditTexts and buttons are TextViews too, so their texts are included.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // Children are walked depth first in index order, so the list follows the layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void aFirstStartAsksForTheAgreementOnceThenSignsIn() {
        LoginActivity login = launch();
        PopupWindow agreement = latestPopup();
        assertTrue(agreement instanceof PrivacyPopupWindow);
        assertTrue(agreement.isShowing());

        // The sure button hides the popup, saves isAgreePrivacy as true and leaves the sign-in
        // form in place.
        agreement.getContentView().findViewById(R.id.tv_position_sure).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(SharedpreferencesUtil.get("isAgreePrivacy"));
        assertTrue(login.findViewById(R.id.bt_login).isShown());
        assertFalse(login.isFinishing());

        // the choice is kept: the next start goes to the sign-in form without asking again
        launch();
        // This is an identity check. If the second start had shown the agreement again, the latest
        // popup would be a new one.
        assertTrue(latestPopup() == agreement);
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        LoginActivity login = launch();
        // The cancel button finishes the launcher and leaves the flag false.
        latestPopup().getContentView().findViewById(R.id.tv_position_cancel).performClick();
        assertTrue(login.isFinishing());
        assertFalse(SharedpreferencesUtil.get("isAgreePrivacy"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws InterruptedException {
        CloudAccount.of(cloud).setPassword(PHONE, "secret1");
        SharedpreferencesUtil.save("isAgreePrivacy", true);
        LoginActivity login = launch();

        signIn(login, "wrong12");
        // The typed password is sent unchanged.
        assertEquals("wrong12", cloud.awaitRequest("login", 5000).param("password"));
        assertTrue(TestCloud.waitOnMain(() -> "账号或密码错误".equals(TestLink.toastText())));
        assertNull(shadowOf(login).getNextStartedActivity());
        // No session is saved, so sessionId keeps the empty value from setUp.
        assertEquals("", SharedpreferencesUtil.get("sessionId", ""));
    }

    @Test
    public void theRightPasswordOpensTheMainScreenWithTheUsersHouses() throws InterruptedException {
        CloudAccount.of(cloud).setPassword(PHONE, "secret1");
        CloudHouses houses = CloudHouses.of(cloud);
        CloudHouses.House home = houses.addHouse("我的家", "");
        Map<String, Object> livingRoom = new LinkedHashMap<>();
        // The room and the device share address code 2, which places the device in that room.
        livingRoom.put("addressTypeCode", "2");
        livingRoom.put("addressTypeName", "客厅");
        home.addresses.add(livingRoom);
        houses.putDevice("d1", "客厅灯", "001", home).fields.put("addressId", "2");
        houses.addHouse("公司", "");
        SharedpreferencesUtil.save("isAgreePrivacy", true);
        LoginActivity login = launch();

        signIn(login, "secret1");
        CloudStandIn.Request request = cloud.awaitRequest("login", 5000);
        assertEquals(PHONE, request.param("mobile"));
        // The country code 86 is sent along with the phone number.
        assertEquals("86", request.param("telAreaCode"));
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity4.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The session from the login answer is saved before the main screen opens.
        assertFalse(SharedpreferencesUtil.get("sessionId", "").isEmpty());

        MainActivity4 main = start(MainActivity4.class, next);
        View page = main.findViewById(R.id.swipe_refresh);
        TextView houseName = main.findViewById(R.id.title_version5).findViewById(R.id.tv_home_name);
        // The device list comes back from the cloud, so the test waits until the device name
        // shows.
        assertTrue(TestCloud.waitOnMain(() -> texts(page).contains("客厅灯")));
        assertEquals("我的家", houseName.getText().toString());
        assertTrue(texts(page).contains("客厅"));
        // The first house added is the one whose devices are loaded.
        assertEquals(home.id, cloud.lastRequest("appliance/list").param("houseId"));

        // the house name opens the list of the user's houses
        houseName.performClick();
        ListView list = latestPopup().getContentView().findViewById(R.id.lv_ranking);
        // The two houses added above plus one more entry, which is the one tapped next.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("我的家", list.getAdapter().getItem(0));
        assertEquals("公司", list.getAdapter().getItem(1));
        // its last entry opens house management
        list.performItemClick(null, 2, 2);
        assertEquals(HomeManageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStartWithASavedSessionGoesStraightToTheMainScreen() {
        CloudAccount.of(cloud).setPassword(PHONE, "secret1");
        // A session from a real sign-in is saved, while isAgreePrivacy stays false from setUp.
        SharedpreferencesUtil.save("sessionId", CloudAccount.of(cloud).signIn(PHONE));
        LoginActivity login = launch();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity4.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // No popup was shown: a saved session skips both the agreement and the form.
        assertNull(latestPopup());
    }
}
