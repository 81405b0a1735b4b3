/*
 * Exercises the profile screen PersonCenterActivity and the own page PersonalActivity against the
 * cloud that TestCloud.pointAppAtCloud returns, using the open, type, last and waitASecond helpers
 * of RegisterActivityTest. setUp creates a signed-in account with nickname 老王 and stores its token
 * as both sessionId and tokenId, so every screen's request is made for that account. The tests
 * follow each flow across screens by taking the intent a screen started, opening the next screen
 * from it and handing its result back with receiveResult. PictureStore backs the media store for
 * the avatar test, so that a camera photo can be saved to a real file.
 */
package com.mivoria.z1.mine.personcenter;

import static com.mivoria.z1.login.register.RegisterActivityTest.last;
import static com.mivoria.z1.login.register.RegisterActivityTest.open;
import static com.mivoria.z1.login.register.RegisterActivityTest.type;
import static com.mivoria.z1.login.register.RegisterActivityTest.waitASecond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.login.forgetpw.ForgetPWActivity;
import com.mivoria.z1.mine.PersonalActivity;
import com.mivoria.z1.service.UploadHeadIconService;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The own page and the profile: nickname, password, avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterActivityTest {
    private static final String PHONE = "13900000004";

    private CloudStandIn cloud;
    private CloudAccount accounts;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        accounts = CloudAccount.of(cloud);
        accounts.setPassword(PHONE, "secret1");
        accounts.account(PHONE).nickName = "老王";
        // signIn returns the token the cloud accepts for this phone; the nickname test later swaps
        // it for an unknown one and then restores it.
        String token = accounts.signIn(PHONE);
        SharedpreferencesUtil.save("sessionId", token);
        SharedpreferencesUtil.save("tokenId", token);
        SharedpreferencesUtil.save("userphone", PHONE);
        SharedpreferencesUtil.save("phoneArea", "+86");
    }

    /** The phone's picture store: a picture saved into it is a file of the test's folder. */
    public static class PictureStore extends android.content.ContentProvider {
        final java.util.Map<String, java.io.File> files = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            android.net.Uri item = android.content.ContentUris.withAppendedId(uri, files.size() + 1);
            try {
                files.put(item.toString(), java.io.File.createTempFile("picture", ".jpg"));
            } catch (java.io.IOException e) {
                // insert cannot throw a checked exception, so a failed temp file surfaces as
                // UncheckedIOException and fails the test.
                throw new java.io.UncheckedIOException(e);
            }
            return item;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // The caller's mode string, such as "w", is turned into the flags that
            // ParcelFileDescriptor.open needs.
            return android.os.ParcelFileDescriptor.open(files.get(uri.toString()), android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers with the single DATA column: a known item's row holds its file path, and an
            // unknown uri gets an empty cursor.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            if (files.containsKey(uri.toString())) {
                cursor.addRow(new Object[]{files.get(uri.toString()).getPath()});
            }
            return cursor;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            // Reports one row changed whatever the values; nothing is stored.
            return 1;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            // Returns 1 only when the item existed, and 0 otherwise.
            return files.remove(uri.toString()) == null ? 0 : 1;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opened as the person page opens it, with the profile it loaded. */
    private PersonCenterActivity openProfile() {
        Bundle bundle = new Bundle();
        // A null user makes the screen fetch the profile itself; the wait below passes only once
        // the loaded nickname 老王 is shown.
        bundle.putSerializable("user", null);
        PersonCenterActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class).putExtras(bundle), PersonCenterActivity.class);
        assertTrue(TestCloud.waitOnMain(() -> "老王".equals(text(screen, R.id.tv_user_nickname))));
        return screen;
    }

    @Test
    public void theNicknameChangesInTheCloudAndOnThePage() {
        PersonCenterActivity screen = openProfile();
        // The phone shows its first three and last four digits, so 13900000004 becomes
        // 139****0004; the wx_binding row reads 未绑定.
        assertEquals("139****0004", text(screen, R.id.tv_change_phone));
        assertEquals("未绑定", text(screen, R.id.wx_binding));

        screen.findViewById(R.id.rl_user_nickname).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The row hands the current nickname to NickNameActivity as the "content" extra and waits
        // for a result.
        assertEquals("老王", asked.intent.getStringExtra("content"));
        NickNameActivity nick = open(asked.intent, NickNameActivity.class);
        type(nick, R.id.et_nick_name, " ");
        nick.findViewById(R.id.iv_funtion).performClick();
        // A name made only of a space is refused with this toast.
        assertEquals("昵称不能为空", TestLink.toastText());
        // a session the cloud no longer knows is refused (flag 0) and the screen stays
        String session = SharedpreferencesUtil.get("sessionId", "");
        SharedpreferencesUtil.save("sessionId", "t-gone");
        SharedpreferencesUtil.save("tokenId", "t-gone");
        type(nick, R.id.et_nick_name, "小明");
        waitASecond(); // the title's button takes one tap a second
        nick.findViewById(R.id.iv_funtion).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "请先登录".equals(TestLink.toastText())));
        assertFalse(nick.isFinishing());
        // The refused request left the cloud's nickname untouched.
        assertEquals("老王", accounts.account(PHONE).nickName);
        // Restoring the saved session makes the same tap succeed; the second waitASecond keeps
        // this tap outside the one-second lock left by the refused one.
        SharedpreferencesUtil.save("sessionId", session);
        SharedpreferencesUtil.save("tokenId", session);
        waitASecond();
        nick.findViewById(R.id.iv_funtion).performClick();
        // The screen finishes once the change is through, and the next line confirms that the
        // cloud holds it.
        assertTrue(TestCloud.waitOnMain(nick::isFinishing));
        assertEquals("小明", accounts.account(PHONE).nickName);

        // Hands NickNameActivity's own result code and intent back to the profile, as the system
        // would on return.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("小明", text(screen, R.id.tv_user_nickname));
        // back on the own page, which opened the profile, the new name shows
        screen.onBackPressed();
        // Leaving the profile sets its result with the new name under "data", the same extra that
        // PersonalActivity reads in the last test.
        assertEquals("小明", shadowOf(screen).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void thePasswordRowAsksForACodeToTheAccountsOwnPhone() {
        PersonCenterActivity screen = openProfile();
        screen.findViewById(R.id.rl_user_modifyPw).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The tag marks ForgetPWActivity as opened from the profile; it then fills in the
        // account's phone and disables the field, so the code can go only to that number.
        assertEquals("PersonCenterActivity", next.getStringExtra("tag"));
        ForgetPWActivity forget = open(next, ForgetPWActivity.class);
        assertEquals(PHONE, text(forget, R.id.edit_username));
        assertFalse(forget.findViewById(R.id.edit_username).isEnabled());
    }

    @Test
    public void aPhotoCroppedBecomesTheAvatar() throws InterruptedException {
        // CAMERA is granted up front, so the photograph choice is not held back by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers PictureStore under the media store's authority, so that whatever the screen
        // inserts there lands in temp files.
        PictureStore store = org.robolectric.Robolectric.setupContentProvider(PictureStore.class, android.provider.MediaStore.AUTHORITY);
        PersonCenterActivity screen = openProfile();
        screen.findViewById(R.id.rl_user_icon).performClick();
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.photograph).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());

        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The camera result carries a 60 by 40 bitmap as "data"; on RESULT_OK the screen goes on
        // to start the crop screen for a result.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CutImageViewActivity cut = open(crop.intent, CutImageViewActivity.class);
        cut.findViewById(R.id.tv_cut_sure).performClick();
        // Passing the crop result back, as the system would, is what makes the screen start the
        // upload service.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());

        Intent upload = shadowOf(screen).getNextStartedService();
        assertNotNull(upload);
        assertEquals(UploadHeadIconService.class.getName(), upload.getComponent().getClassName());
        assertEquals(PHONE, upload.getStringExtra("parentId"));
        // The service's "data" extra is a list whose first entry is the saved picture's path; a
        // non-empty file there shows that the cropped picture was written out.
        String saved = ((java.util.List<?>) upload.getExtras().get("data")).get(0).toString();
        assertTrue(new java.io.File(saved).length() > 0);
        // the service that the screen started sends it, and the account's avatar is that picture
        org.robolectric.Robolectric.buildService(UploadHeadIconService.class, upload).create().startCommand(0, 1);
        assertEquals("avatar", cloud.awaitRequest("user/upload", 5000).param("type"));
        // The account's avatar is polled on the main thread until the upload's effect shows.
        assertTrue(TestCloud.waitOnMain(() -> !accounts.account(PHONE).avatar.isEmpty()));
    }

    @Test
    public void theOwnPageShowsTheNameOpensTheProfileAndSignsOut() {
        // nothing in the app opens this page now; it is started as its own caller would, bare
        PersonalActivity page = open(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class), PersonalActivity.class);
        assertTrue(TestCloud.waitOnMain(() -> "老王".equals(text(page, R.id.tv_user))));
        // last returns the most recent recorded request on that path; the page asks for the
        // profile with the phone number as userId.
        assertEquals(PHONE, last(cloud, "user/getUserInfoDetail").param("userId"));

        page.findViewById(R.id.civ_personl).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PersonCenterActivity.class.getName(), profile.intent.getComponent().getClassName());
        // 1006 is the request code the page uses for the profile; the result handed back below
        // reuses it as the result code and carries 小明 as "data".
        assertEquals(1006, profile.requestCode);
        shadowOf(page).receiveResult(profile.intent, 1006, new Intent().putExtra("data", "小明"));
        assertEquals("小明", text(page, R.id.tv_user));

        page.findViewById(R.id.btn_exit).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm_sure).performClick();
        // The default "x" tells a cleared value, "", apart from a missing key.
        assertEquals("", SharedpreferencesUtil.get("sessionId", "x"));
        assertEquals(com.mivoria.z1.login.LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
