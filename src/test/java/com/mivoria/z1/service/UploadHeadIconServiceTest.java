/*
 * Starts the upload service with intents shaped like its two callers and checks where the file
 * goes. With no TAG it posts to user/upload as "avatar", stops itself, clears the saved usericon
 * and posts no event. With TAG "4" it posts to feedback/upload as "attachment" and posts the
 * stored file's download address followed by ";" on the EventBus, leaving usericon untouched.
 * Feedback is registered on the default bus before each test and unregistered after it, so events
 * from one test are not heard in another.
 */
package com.mivoria.z1.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class UploadHeadIconServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;
    private final Feedback feedback = new Feedback();

    /** Stands where the feedback screen hears of each uploaded picture. */
    public static class Feedback {
        /**
         * Holds each event message in the order it arrives; the avatar test expects it to stay
         * empty.
         */
        final List<String> heard = new ArrayList<>();

        /**
         * Invoked by the EventBus on the main thread for each posted EventBusEntity, through this
         * method-name convention.
         */
        public void onEventMainThread(EventBusEntity event) {
            heard.add(event.getMsg());
        }
    }

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("tokenId", "t1");
        SharedpreferencesUtil.save("sessionId", "s1");
        // A known value, so each test can tell whether the service cleared it.
        SharedpreferencesUtil.save("usericon", "content://media/old");
        EventBus.getDefault().register(feedback);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(feedback);
    }

    private File picture(String name) throws IOException {
        File file = folder.newFile(name);
        // Five fixed bytes; the tests compare them byte for byte with what the cloud received.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 7});
        return file;
    }

    private static UploadHeadIconService start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), UploadHeadIconService.class);
        // Creates the service and delivers one start command with flags 0 and startId 1.
        return Robolectric.buildService(UploadHeadIconService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void theAvatarGoesToTheUserUploadAndTheSavedIconIsCleared() throws IOException, InterruptedException {
        File avatar = picture("avatar.png");

        // as the person centre starts it
        UploadHeadIconService service = start(new Intent()
                .putExtra("data", new ArrayList<>(List.of(avatar.getPath())))
                .putExtra("parentId", "13800000000"));

        CloudStandIn.Request sent = cloud.awaitRequest("user/upload", 5000);
        assertEquals("13800000000", sent.param("parentId"));
        assertEquals("avatar", sent.param("type"));
        assertEquals("avatar", sent.files.get(0).name);
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), sent.files.get(0).bytes);
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(service).isStoppedBySelf()));
        // The default "x" would come back if the key were removed, so "" proves it was saved as
        // empty.
        assertEquals("", SharedpreferencesUtil.get("usericon", "x"));
        assertTrue(feedback.heard.isEmpty());
    }

    @Test
    public void aFeedbackPictureGoesToTheFeedbackUploadAndItsAddressIsPosted() throws IOException, InterruptedException {
        File photo = picture("photo.png");

        // as the feedback screen starts it for its last picture
        Intent intent = new Intent()
                .putStringArrayListExtra("data", new ArrayList<>(List.of(photo.getPath())))
                .putExtra("parentId", "13800000000")
                .putExtra("TAG", "4")
                .putExtra("mDatas", 1);
        UploadHeadIconService service = start(intent);

        CloudStandIn.Request sent = cloud.awaitRequest("feedback/upload", 5000);
        assertEquals("attachment", sent.param("type"));
        assertEquals("attachment", sent.files.get(0).name);
        // Built from the cloud's base URL, api/file/download?id= and the id of the first file the
        // cloud stored.
        String address = cloud.baseUrl() + "api/file/download?id=" + cloud.files().get(0).id;
        // Exact list equality, so exactly one message arrives, and it ends with ";".
        assertTrue(TestCloud.waitOnMain(() -> feedback.heard.equals(List.of(address + ";"))));
        // Checked without waiting, since the event has already arrived by this point.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("content://media/old", SharedpreferencesUtil.get("usericon", "x"));
    }
}
