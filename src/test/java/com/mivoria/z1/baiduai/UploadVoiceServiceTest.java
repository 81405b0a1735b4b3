package com.mivoria.z1.baiduai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The voice of a chat message, uploaded in the background. */
@RunWith(RobolectricTestRunner.class)
public class UploadVoiceServiceTest {
    /**
     * JUnit creates this folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Saved here so the upload can carry them, as the tokenId and session parameters.
        SharedpreferencesUtil.save("tokenId", "token-1");
        SharedpreferencesUtil.save("sessionId", "session-1");
    }

    @Test
    public void theVoiceFileReachesTheCloudAndTheServiceStops() throws Exception {
        // The file's name is expected back unchanged as the stored part's fileName.
        File voice = temp.newFile("voice7.pcm");
        byte[] bytes = "voice of message 7".getBytes(StandardCharsets.UTF_8);
        Files.write(voice.toPath(), bytes);
        ArrayList<String> files = new ArrayList<>();
        files.add(voice.getPath());

        UploadVoiceService service = start(files, "7");

        CloudStandIn.Request upload = cloud.awaitRequest("chat/voice/upload", 5000);
        assertEquals("7", upload.param("messageId"));
        assertEquals("token-1", upload.param("tokenId"));
        assertEquals("session-1", upload.param("session"));
        assertEquals(1, cloud.files().size());
        CloudStandIn.StoredFile stored = cloud.files().get(0);
        assertEquals("voiceFile", stored.field);
        assertEquals("voice7.pcm", stored.fileName);
        assertArrayEquals(bytes, stored.bytes);
        // Stopping is polled for, because it follows the upload's completion.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void withoutFilesNothingIsSent() throws Exception {
        UploadVoiceService service = start(new ArrayList<>(), "8");
        // 300 ms gives any background work time to run before checking that no upload came and the
        // service did not stop itself.
        Thread.sleep(300);
        assertTrue(cloud.requests("chat/voice/upload").isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Passes the paths as the ArrayList extra "data" and the id as "messageId", then runs create
     * and a first start command with flags 0 and startId 1.
     */
    private static UploadVoiceService start(ArrayList<String> files, String messageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadVoiceService.class);
        intent.putExtra("data", files);
        intent.putExtra("messageId", messageId);
        return Robolectric.buildService(UploadVoiceService.class, intent).create().startCommand(0, 1).get();
    }
}
