/*
 * Tests the person page of the signed-in main screen, opened with its bottom-bar me button. Each
 * test gets a SignedInMain whose account is named 小明; the name appears once user/getUserInfoDetail
 * returns. tap empties the queue of intents already started, clicks a visible row and returns the
 * intent that click started. The header test also feeds a result back to the main screen and
 * checks that the name changes. With no active network, the page keeps the saved name, shows the
 * unconnected toast and sends no detail request.
 */
package com.mivoria.z1.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.fragment.message.MessageActivity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.mine.aboutversion.AboutVersionActivity;
import com.mivoria.z1.mine.personcenter.PersonCenterActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The person page, reached from the main screen's bottom bar: the profile and its rows. */
@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {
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

    private static Intent tap(MainActivity4 main, View page, int row) {
        // Only pops, until the queue is empty, so the intent returned below belongs to this click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the pages opened before
        }
        // performClick would also work on a hidden row, so the row is first checked to be on
        // screen.
        assertTrue(page.findViewById(row).isShown());
        page.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void thePageShowsTheProfileAndItsRowsOpenTheirScreens() throws InterruptedException {
        MainActivity4 main = app.openMain();
        main.findViewById(R.id.rb_me_page).performClick();
        View page = SignedInMain.page(main, PersonFragment.class).getView();
        TextView name = page.findViewById(R.id.tv_user);

        assertTrue(TestCloud.waitOnMain(() -> "小明".equals(name.getText().toString())));
        // The detail request carries the account's phone number as userId.
        assertEquals(SignedInMain.PHONE, cloud.awaitRequest("user/getUserInfoDetail", 5000).param("userId"));

        assertEquals(NormalSetingActivity.class.getName(), tap(main, page, R.id.rl_normal_setting).getComponent().getClassName());
        assertEquals(AboutVersionActivity.class.getName(), tap(main, page, R.id.rl_person_about_version).getComponent().getClassName());
        assertEquals(MessageActivity.class.getName(), tap(main, page, R.id.rl_person_iv_person_feed_back).getComponent().getClassName());
        Intent help = tap(main, page, R.id.iv_device_manager_help);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help icon opens the web screen with the platform extra set to "manager".
        assertEquals("manager", help.getStringExtra("platform"));
    }

    @Test
    public void theHeaderOpensTheProfileWithItAndShowsTheNameItGivesBack() {
        MainActivity4 main = app.openMain();
        main.findViewById(R.id.rb_me_page).performClick();
        View page = SignedInMain.page(main, PersonFragment.class).getView();
        TextView name = page.findViewById(R.id.tv_user);
        assertTrue(TestCloud.waitOnMain(() -> "小明".equals(name.getText().toString())));

        Intent profile = tap(main, page, R.id.rl_person_top);
        assertEquals(PersonCenterActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the loaded user as the serializable extra user, so its
        // nickname matches the page.
        assertEquals("小明", ((ResponeEntity.DataBean) profile.getSerializableExtra("user")).getNickName());

        // Sends back a result for request code 1006 with data "大明"; the page shows it as the name
        // straight away, with no cloud request in between.
        shadowOf(main).receiveResult(profile, 1006, new Intent().putExtra("data", "大明"));
        assertEquals("大明", name.getText().toString());
    }

    @Test
    public void offlineThePageKeepsTheSavedNameAndSaysSo() {
        SharedpreferencesUtil.save("userName", "小明的旧名");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the page sees that the phone is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity4 main = app.openMain();
        main.findViewById(R.id.rb_me_page).performClick();
        View page = SignedInMain.page(main, PersonFragment.class).getView();

        assertEquals("小明的旧名", ((TextView) page.findViewById(R.id.tv_user)).getText().toString());
        boolean said = false;
        // Scans every toast shown, not only the latest; a toast with no view or no message text
        // view does not count.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView m = t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
            said |= m != null && main.getString(R.string.Unconnected_network).equals(m.getText().toString());
        }
        assertTrue(said);
        // Offline, the page never asks the cloud for the profile.
        assertNull(cloud.lastRequest("user/getUserInfoDetail"));
    }
}
