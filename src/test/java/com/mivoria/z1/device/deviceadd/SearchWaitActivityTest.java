/*
 * Checks that after a device search, the main screen offers to bind the house's hubs once
 * SearchWaitActivity closes. JUnit makes a new instance per test, so each test gets a fresh
 * CloudStandIn and a SignedInMain signed into it. The test signs in through LoginActivity and
 * builds MainActivity4 from the Intent the login started. It then opens the wait screen over the
 * main screen and plays the lifecycle of closing it. tearDown destroys the main screen and closes
 * the SignedInMain; it depends on the test having assigned main.
 */
package com.mivoria.z1.device.deviceadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.fragment.person.DeviceConnectActivity;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmBindDialog;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.TestScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Once a search has added a device, closing its last screen lets the main screen offer binding. */
@RunWith(RobolectricTestRunner.class)
public class SearchWaitActivityTest {
    private final CloudStandIn cloud = TestCloud.pointAppAtCloud();
    private final SignedInMain app = new SignedInMain(cloud, "");

    private ActivityController<MainActivity4> main;

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        app.close();
    }

    @Test
    public void closingItOffersToBindTheHousesFreeHubsAndOpensTheBindingScreen() {
        // Two devices put into the signed-in house before login, so the first device list the main
        // screen loads already has them.
        CloudHouses.of(cloud).putDevice("g1", "客厅网关", "000", app.house);
        CloudHouses.of(cloud).putDevice("a1", "单机网关", "000", app.house).fields.put("needUpgrade", "true");
        Activity login = app.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The main screen is built from the very Intent that the login screen started, so it gets
        // the same extras it would get in the app.
        main = Robolectric.buildActivity(MainActivity4.class, shadowOf(login).getNextStartedActivity()).setup();
        // Waits until the main screen has asked for its device list, so its loading has finished
        // before the search screens come in.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("appliance/list") != null));

        // as the search opens it, with no extras; done closes it and the main screen comes back
        main.pause();
        ActivityController<SearchWaitActivity> wait = Robolectric.buildActivity(SearchWaitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchWaitActivity.class)).setup();
        wait.get().findViewById(R.id.bt_search_wait_done).performClick();
        assertTrue(wait.get().isFinishing());
        wait.pause();
        // The bind check runs from here: the dialog below is only awaited after the main screen is
        // resumed.
        main.resume();
        wait.stop().destroy();

        assertTrue(TestCloud.waitOnMain(() -> ShadowDialog.getLatestDialog() instanceof ConfirmBindDialog));
        // The bind check asks the cloud about the signed-in house by its id.
        assertEquals(app.house.id, cloud.lastRequest("online/hasBindDevice").param("houseId"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        // Confirming the dialog opens DeviceConnectActivity with "isFirst" set to "1".
        assertEquals("1", TestScreens.next(main.get(), DeviceConnectActivity.class).getStringExtra("isFirst"));
    }
}
