/*
 * Drives the two routes from a signed-in app back to LoginActivity: confirming the exit on the
 * person page, and opening the main screen after the same phone has signed in elsewhere. setUp
 * builds a SignedInMain on a fresh CloudStandIn and tearDown closes it. Both tests end in
 * backAtSignIn, which checks the started screen and the stored session keys, and that the sign-in
 * screen then opens usable.
 */
package com.mivoria.z1.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.fragment.person.PersonFragment;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The ways back to sign-in: signing out on the person page, and a session that ended. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {
    private CloudStandIn cloud;
    private SignedInMain app;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        app = new SignedInMain(cloud, "小明");
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The last screen the activity started, waiting for one. */
    private static Intent lastStarted(Activity from) {
        // Waits until a start is queued, then drains the queue and keeps only the last intent, so
        // earlier starts do not decide the result.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent last = null;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    private void backAtSignIn(MainActivity4 main) {
        Intent next = lastStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Both keys are empty only because the session ended; before that, sessionId held
        // app.session.
        assertEquals("", SharedpreferencesUtil.get("sessionId", ""));
        assertEquals("", SharedpreferencesUtil.get("tokenId", ""));
        // Opening the sign-in intent shows that it stays open, with its login button visible, once
        // no session is stored.
        Activity login = app.start(next);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.bt_login).isShown());
    }

    @Test
    public void signingOutAsksFirstThenLeadsBackToSignIn() {
        MainActivity4 main = app.openMain();
        main.findViewById(R.id.rb_me_page).performClick();
        PersonFragment person = SignedInMain.page(main, PersonFragment.class);

        person.getView().findViewById(R.id.btn_exit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.sure_exit),
                ((TextView) ask.findViewById(R.id.dialog_confirm_title)).getText().toString());
        // Cancelling changes nothing: the main screen stays and the stored session is still the
        // signed-in one.
        ask.findViewById(R.id.dialog_confirm_cancle).performClick();
        assertFalse(main.isFinishing());
        assertEquals(app.session, SharedpreferencesUtil.get("sessionId", ""));

        person.getView().findViewById(R.id.btn_exit).performClick();
        // The second tap opens a new dialog, which getLatestDialog now returns; its confirm button
        // ends the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        backAtSignIn(main);
    }

    @Test
    public void aSessionEndedBySigningInElsewhereLeadsBackToSignIn() {
        CloudAccount.of(cloud).signIn(SignedInMain.PHONE); // the same account signs in on another phone
        MainActivity4 main = app.openMain();

        assertTrue(TestScreens.awaitToast("用户在其他手机登陆"));
        // The main screen's house list request carried the old session as tokenId; the toast and
        // the return to sign-in follow it.
        assertEquals(app.session, cloud.lastRequest("house/userHouse/list").param("tokenId"));
        backAtSignIn(main);
    }
}
