/*
 * Tests AboutVersionActivity started inside a signed-in SignedInMain: its shown version, its
 * update check and its other rows. checkForUpdate opens the screen, taps the update row and waits,
 * with a limit of 5000, for the state request. It then checks that the request carries the
 * signed-in phone as userId and the app's brand id. The version published on the cloud beforehand
 * decides the result: a newer one brings an offer dialog and fills the static version fields, and
 * the same one brings a toast and no dialog.
 */
package com.mivoria.z1.mine.aboutversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.version4.MainActivity4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** About, opened from the person page's 关于版本 row: the installed version and the update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutVersionActivityTest {
    private CloudStandIn cloud;
    private SignedInMain app;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        app = new SignedInMain(cloud, "小明");
        // Cleared so that a test sees only what its own check stores.
        MainActivity4.versionId = "";
    }

    @After
    public void tearDown() {
        app.close();
    }

    private Activity checkForUpdate() throws InterruptedException {
        Activity about = app.start(new Intent(RuntimeEnvironment.getApplication(), AboutVersionActivity.class));
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.rl_version_update).performClick();
        CloudStandIn.Request asked = cloud.awaitRequest("userInfo/updateUserInfoOfState", 5000);
        assertEquals(SignedInMain.PHONE, asked.param("userId"));
        assertEquals(DifferConstans.APPID_S_VOICE, asked.param("appBrandId"));
        return about;
    }

    @Test
    public void aNewerPublishedVersionIsOffered() throws InterruptedException {
        CloudAccount.of(cloud).setAppVersion("android_1.2.0", cloud.baseUrl() + "download/z1.apk");
        checkForUpdate();
        // The offer depends on the cloud's answer, so the test waits for the dialog.
        assertTrue(TestCloud.waitOnMain(() -> ShadowDialog.getLatestDialog() != null));
        Dialog offer = ShadowDialog.getLatestDialog();
        // The title turns the published android_1.2.0 into V1.2.0.
        assertEquals("发现新版本V1.2.0，是否更新？",
                ((TextView) offer.findViewById(R.id.dialog_confirm_title)).getText().toString());
        // The offered version id and download address are left in static fields.
        assertEquals("android_1.2.0", MainActivity4.versionId);
        assertEquals(cloud.baseUrl() + "download/z1.apk", DifferConstans.versionUrl);
    }

    @Test
    public void theInstalledVersionIsTheNewest() throws InterruptedException {
        CloudAccount.of(cloud).setAppVersion("android_1.0.0", cloud.baseUrl() + "download/z1.apk");
        checkForUpdate();
        assertTrue(TestCloud.waitOnMain(() -> "当前已是最新版本".equals(TestLink.toastText())));
        // A version equal to the installed V1.0.0 gives only the toast.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRowsOpenTheVersionNotesOfferTheHotlineAndShareTheCodeOnlyWithWeChat() {
        Activity about = app.start(new Intent(RuntimeEnvironment.getApplication(), AboutVersionActivity.class));
        about.findViewById(R.id.rl_version_declare).performClick();
        Intent notes = shadowOf(about).getNextStartedActivity();
        assertEquals(VersionDecalreActivity.class.getName(), notes.getComponent().getClassName());
        // The notes screen is told which screen opened it.
        assertEquals("AboutVersionActivity", notes.getStringExtra("activity"));

        about.findViewById(R.id.tv_customer_service_hotline).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("020-12345678", ((TextView) call.findViewById(R.id.dialog_confirm_title)).getText().toString());
        call.findViewById(R.id.dialog_confirm_cancle).performClick();
        // Cancelling the hotline dialog starts no activity.
        assertNull(shadowOf(about).getNextStartedActivity());

        about.findViewById(R.id.iv_code).performClick(); // share the public account's code
        // Without WeChat, sharing the code shows the not-installed message.
        assertEquals(about.getString(R.string.not_installed_Wechat), TestLink.toastText());
    }
}
