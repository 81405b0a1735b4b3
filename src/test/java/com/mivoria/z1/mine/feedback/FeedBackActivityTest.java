/*
 * Drives the feedback form under Robolectric against a local cloud, from the form's first open to
 * the saved report. setUp seeds the cloud with two problem types and one device in house h1,
 * writes five PNG files, registers a content provider under the media store authority that lists
 * them, and only then starts the activity. Helpers open the bottom popups and tap a row once the
 * cloud has filled them, answer the photo picker by building PhotoPickerActivity from the intent
 * the form started and feeding its result back, and run the upload service intents by hand. Tests
 * then check what the cloud saved, the toasts, and the slots of the picture grid. MEDIA is static
 * because the provider, which Robolectric constructs, can reach no test instance, so setUp clears
 * and refills it before each test.
 */
package com.mivoria.z1.mine.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudFeedback;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.service.UploadHeadIconService;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The feedback form as the personal centre opens it: a problem type and a device chosen from
 * what the cloud lists, photos picked from the media store, and the report saved with them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==",
            Base64.DEFAULT);
    /** The images the media store holds: their file paths. */
    private static final List<String> MEDIA = new ArrayList<>();

    /** The phone's media store, holding the images of MEDIA in one camera folder. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; nothing needs preparing because rows are
         * built afresh on each query.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query the same way whatever the uri, selection, arguments or order: one
         * row per MEDIA path in list order, all in one bucket, filling only the columns the caller
         * asked for. For example, a projection of DATA and BUCKET_ID gives five rows, the first
         * being p1.png's path with camera. The caller must pass a projection, since its length
         * sizes both the cursor and each row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the caller's projection, so its column indexes match
            // whatever the caller looks up.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : MEDIA) {
                // Each row has one slot per projected column in projection order, which is the
                // length MatrixCursor.addRow expects.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Images.Media.DATA:
                            row[i] = path;
                            break;
                        // Every image shares one bucket id and display name, so all five photos
                        // appear in a single folder.
                        case MediaStore.Images.Media.BUCKET_ID:
                            row[i] = "camera";
                            break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                            row[i] = "Camera";
                            break;
                        // Any column other than the three known ones is left null instead of being
                        // dropped, which keeps the row's length equal to the projection's.
                        default:
                            row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Every uri reports the PNG type, matching the files setUp writes.
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Nothing is written through this provider: insert returns no uri, and delete and update
         * report zero rows touched.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The local cloud the app is pointed at; tests seed it before the form opens and read back
     * what the form sent and saved.
     */
    private CloudStandIn cloud;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<FeedBackActivity> controller;
    private FeedBackActivity activity;

    /**
     * Everything the form and the picker read is put in place before setup() creates the activity:
     * cloud address, saved house id and phone, problem types, the device, the photo files, the
     * provider and the read permission.
     */
    @Before
    public void setUp() throws IOException {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        SharedpreferencesUtil.save("userphone", "13800000000");
        // Two types: index 0 has code 1 and no template; index 1 has code 2 and a template that
        // the form puts into the content box when that type is chosen.
        CloudFeedback.of(cloud).addType("功能异常", "1", "").addType("产品建议", "2", "我希望：");
        // The only device, in house h1 as saved above; its name is what the device popup shows and
        // its id zi-a1 is what a report carries as deviceId.
        CloudStandIn.Device speaker = cloud.deviceOrNew("zi-a1");
        speaker.fields.put("houseId", "h1");
        speaker.fields.put("name", "客厅小A");
        speaker.fields.put("deviceName", "小A");
        speaker.fields.put("deviceType", "A1");
        speaker.fields.put("addressId", "1");
        // MEDIA is static, so without this clear each test would add five more paths and the
        // provider would list ten, fifteen and so on.
        MEDIA.clear();
        File camera = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        // Fails setUp if the folder neither exists already nor can be created.
        assertTrue(camera.isDirectory() || camera.mkdirs());
        // Five photos p1 to p5, so MEDIA index 0 is p1.png and index 4 is p5.png; the places that
        // tests pass to pickPhotos are these indexes.
        for (int i = 1; i <= 5; i++) {
            File photo = new File(camera, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(PNG);
            }
            MEDIA.add(photo.getPath());
        }
        // Registers MediaStoreProvider under the media store authority, so queries made there
        // through the content resolver reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Grants the image-read permission up front, so a permission check in the form or the
        // picker passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // setup() takes the activity through create, start and resume, so its views exist and the
        // calls it makes on opening have started.
        controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click finishes before the
     * next assertion reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns null while no toast has been shown; otherwise it reads the standard message text
     * view of the latest toast, which the toast must have.
     */
    private static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    /** Opens a bottom list once the cloud's answer has filled it, and taps its row at index. */
    private void choose(int trigger, int list, int index) {
        // A one-element array lets the lambda hand the filled list out, since a local captured by
        // a lambda must be effectively final.
        final RecyclerView[] rows = new RecyclerView[1];
        // Each attempt reopens the popup, because its list stays short until the cloud answers; an
        // attempt that finds too few rows dismisses the popup so the next attempt starts clean.
        assertTrue(TestCloud.waitOnMain(() -> {
            click(trigger);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView rv = popup.getContentView().findViewById(list);
            // Measuring at a fixed width of 480 with unbounded height, then laying out, makes the
            // RecyclerView bind its rows so getChildCount reflects them.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rv.layout(0, 0, 480, rv.getMeasuredHeight());
            // Needs more rows than index: for index 1 at least two rows must be bound.
            if (rv.getChildCount() > index) {
                rows[0] = rv;
                return true;
            }
            popup.dismiss();
            return false;
        }));
        View row = rows[0].getChildAt(index);
        // Clicks the row's ll_root view when its layout has one and the row itself otherwise, so
        // one helper serves both the type list and the device list.
        View root = row.findViewById(R.id.ll_root);
        (root != null ? root : row).performClick();
        idle();
    }

    /**
     * Lays the grid out again on every call, so its children match the adapter after photos have
     * been added or removed.
     */
    private RecyclerView grid() {
        RecyclerView grid = activity.findViewById(R.id.rc_picture);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        return grid;
    }

    /** Taps the grid's first slot and answers the picker it opens by ticking the photos at these places. */
    private Intent pickPhotos(int... places) {
        // While the grid is not full, slot 0 is the add slot, and tapping it must start the picker
        // for a result.
        grid().getChildAt(0).findViewById(R.id.iv_pic).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        Intent request = started.intent;
        // The picker is built from the very intent the form started, so it sees MAX_COUNT and
        // ORIGINAL_PHOTOS exactly as the form set them.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup().get();
        RecyclerView photos = picker.findViewById(R.id.rv_photos);
        // Waits until all five photos are bound, so every place from 0 to 4 exists as a child.
        assertTrue(TestCloud.waitOnMain(() -> photos.getChildCount() == MEDIA.size()));
        // Each place is an index into MEDIA and is clicked in the order given.
        for (int place : places) {
            photos.getChildAt(place).performClick();
            idle();
        }
        picker.findViewById(R.id.bt_done).performClick();
        idle();
        // The done button must finish the picker; its result code and intent are then handed to
        // the form as if the system returned them.
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // Returns the request so tests can check what the form asked the picker for.
        return request;
    }

    /** Runs the uploads that the form started, as the system would run the service. */
    private void runUploads(int count) {
        // Polls the started services until exactly count intents have been collected, then runs
        // each one by building the service from it, because startService only records the intent
        // under Robolectric.
        List<Intent> uploads = new ArrayList<>();
        assertTrue(TestCloud.waitOnMain(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null) {
                uploads.add(next);
            }
            return uploads.size() == count;
        }));
        for (Intent upload : uploads) {
            assertEquals(UploadHeadIconService.class.getName(), upload.getComponent().getClassName());
            // startCommand is called with no flags and start id 1.
            Robolectric.buildService(UploadHeadIconService.class, upload).create().startCommand(0, 1);
        }
    }

    @Test
    public void aReportWithTwoPhotosIsSavedWithThem() throws InterruptedException {
        // Trace: type row 0 is 功能异常 with code 1, device row 0 is zi-a1, and places 0 and 2 are
        // p1.png and p3.png, so the saved report must carry type 1, deviceId zi-a1 and those two
        // attachments.
        choose(R.id.rl_question_type, R.id.rv_feedback_type, 0);
        assertEquals("功能异常", ((TextView) activity.findViewById(R.id.tv_feedback_type)).getText().toString());
        choose(R.id.tv_choose_device, R.id.rv_feedback_device, 0);
        assertEquals("客厅小A", ((TextView) activity.findViewById(R.id.tv_choose_device)).getText().toString());
        Intent request = pickPhotos(0, 2);
        // With an empty grid the form asks for at most four photos and sends no earlier selection.
        assertEquals(4, request.getIntExtra("MAX_COUNT", 0));
        assertNull(request.getStringArrayListExtra("ORIGINAL_PHOTOS"));
        assertEquals(3, grid().getChildCount()); // the add slot and two photos

        ((EditText) activity.findViewById(R.id.edit_content)).setText("音箱经常没有响应");
        click(R.id.bt_commit);
        // Two photos give two upload intents; the saved report is looked for only after both have
        // been run.
        runUploads(2);

        assertTrue(TestCloud.waitOnMain(() -> CloudFeedback.of(cloud).feedbacks().size() == 1));
        CloudFeedback.Feedback saved = CloudFeedback.of(cloud).feedbacks().get(0);
        assertEquals("1", saved.fields.get("type"));
        assertEquals("音箱经常没有响应", saved.fields.get("description"));
        assertEquals("zi-a1", saved.fields.get("deviceId"));
        // The upload request carries the phone number saved in setUp as its parentId.
        assertEquals("13800000000", cloud.lastRequest("feedback/upload").query("parentId"));
        assertEquals(2, saved.photos.size());
        List<String> names = new ArrayList<>();
        for (CloudStandIn.StoredFile photo : saved.photos) {
            assertEquals("attachment", photo.field);
            names.add(photo.fileName);
        }
        // Collected as a list and checked by membership, so the two attachments may have been
        // saved in either order.
        assertTrue(names.toString(), names.contains("p1.png") && names.contains("p3.png"));

        assertTrue(TestCloud.waitOnMain(() -> "提交成功".equals(lastToast())));
        // Moves the main clock on one second, so a finish that is delayed after the success toast
        // has time to run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReportNeedsATypeAndFiveToTwoHundredCharacters() {
        // Checks run in order: type first, then empty content, then length, and each failure shows
        // its own toast.
        click(R.id.bt_commit);
        assertEquals("请选择问题分类", lastToast());

        choose(R.id.rl_question_type, R.id.rv_feedback_type, 1);
        EditText content = activity.findViewById(R.id.edit_content);
        assertEquals("我希望：", content.getText().toString()); // the type's template replaces the text
        // Three spaces give the empty message rather than the length one, so content of only
        // whitespace counts as empty.
        content.setText("   ");
        click(R.id.bt_commit);
        assertEquals("反馈内容不能为空!", lastToast());
        // 太慢了 is three characters, below the minimum of five, so the length message follows.
        content.setText("太慢了");
        click(R.id.bt_commit);
        assertEquals("字数限制在5-200个", lastToast());

        // None of the failed commits reached the cloud's save endpoint or started an upload.
        assertNull(cloud.lastRequest("feedback/save"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aReportWithoutPhotosGoesAtOnceAndAnAddressGoesAsEmail() throws InterruptedException {
        choose(R.id.rl_question_type, R.id.rv_feedback_type, 0);
        ((EditText) activity.findViewById(R.id.edit_content)).setText("APP打不开设备页面");
        ((EditText) activity.findViewById(R.id.editText_phone)).setText("me@example.com");
        click(R.id.bt_commit);

        // Waits up to 5000 ms for the save request to arrive.
        CloudStandIn.Request save = cloud.awaitRequest("feedback/save", 5000);
        assertNotNull(save);
        assertEquals("me@example.com", save.param("email"));
        assertNull(save.param("phone"));
        assertNull(save.param("attachments"));
        // With no device chosen the form sends deviceId as an empty string rather than leaving it
        // out.
        assertEquals("", save.param("deviceId")); // no device chosen
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(TestCloud.waitOnMain(() -> CloudFeedback.of(cloud).feedbacks().size() == 1));
        assertTrue(CloudFeedback.of(cloud).feedbacks().get(0).photos.isEmpty());
    }

    @Test
    public void aSaveThatCannotReachTheCloudClosesTheWaitAndSaysSo() throws IOException {
        choose(R.id.rl_question_type, R.id.rv_feedback_type, 0);
        ((EditText) activity.findViewById(R.id.edit_content)).setText("APP打不开设备页面");
        // Ports are read before stopping, so the finally block can bring the cloud back on the
        // same ones whether or not the assertions pass.
        int httpPort = cloud.httpPort();
        int tcpPort = cloud.tcpPort();
        cloud.stop();
        try {
            click(R.id.bt_commit);
            // The latest dialog after the commit is the loading dialog, which must close once the
            // request fails.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(TestCloud.waitOnMain(() -> !loading.isShowing()));
            assertNotNull(lastToast());
            // The form stays open after the failed save, so the report can be sent again.
            assertFalse(activity.isFinishing());
        } finally {
            cloud.start(httpPort, tcpPort);
        }
    }

    @Test
    public void aPhotoThatCannotBeCompressedStopsTheSubmit() {
        choose(R.id.rl_question_type, R.id.rv_feedback_type, 0);
        pickPhotos(0);
        assertTrue(new File(MEDIA.get(0)).delete()); // gone from the phone before the submit
        ((EditText) activity.findViewById(R.id.edit_content)).setText("音箱经常没有响应");
        click(R.id.bt_commit);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestCloud.waitOnMain(() -> !loading.isShowing()));
        assertNull(cloud.lastRequest("feedback/save"));
    }

    @Test
    public void fourPhotosFillTheGridAndThePickerIsNotOpenedAgain() {
        pickPhotos(0, 1);
        Intent second = pickPhotos(3, 4);
        ArrayList<String> original = second.getStringArrayListExtra("ORIGINAL_PHOTOS");
        assertEquals(MEDIA.subList(0, 2), original); // the two chosen first start ticked
        RecyclerView grid = grid();
        assertEquals(4, grid.getChildCount()); // four photos and no add slot
        // In a full grid slot 0 holds a photo, so its close button shows.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_close).getVisibility());

        // Tapping a photo in a full grid must start no picker and instead show a preview popup.
        grid.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing()); // a full grid previews the tapped photo instead
    }

    @Test
    public void aPhotoRemovedFromAGridFilledASecondTimeBringsBackTheAddSlot() {
        pickPhotos(0, 1, 2, 3);
        grid().getChildAt(1).findViewById(R.id.iv_close).performClick();
        idle();
        pickPhotos(4); // the three kept start ticked, and a fifth fills the grid again
        assertEquals(4, grid().getChildCount());

        grid().getChildAt(1).findViewById(R.id.iv_close).performClick();
        idle();
        RecyclerView grid = grid();
        assertEquals(4, grid.getChildCount()); // the add slot and three photos
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_close).getVisibility());
        // pickPhotos with no places only opens the picker and confirms it, to read what it was
        // started with.
        assertEquals(3, pickPhotos().getStringArrayListExtra("ORIGINAL_PHOTOS").size());
    }

    @Test
    public void aPhotoRemovedByALongPressFromAFullGridBringsBackTheAddSlot() {
        pickPhotos(0, 1, 2, 3);
        grid().getChildAt(1).findViewById(R.id.iv_close).performLongClick();
        idle();
        RecyclerView grid = grid();
        assertEquals(4, grid.getChildCount()); // the add slot and three photos
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_close).getVisibility());
        assertEquals(3, pickPhotos().getStringArrayListExtra("ORIGINAL_PHOTOS").size());
    }
}
