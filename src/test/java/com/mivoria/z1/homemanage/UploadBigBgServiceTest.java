/*
 * Starts the upload service under Robolectric with the extras a house screen sends, a list of
 * picture paths as data and the house id as parentId, then watches the cloud's requests. One
 * picture must produce one house/uploadPic carrying the saved token and session. The cloud must
 * store the picture's bytes, and the house's picUrl must point at the stored file. An empty list
 * must send nothing, and in both cases the service stops itself.
 */
package com.mivoria.z1.homemanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadBigBgServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("tokenId", "t1");
        SharedpreferencesUtil.save("sessionId", "s1");
    }

    /** Starts the service with the picked pictures and the house, as a house screen would. */
    private static UploadBigBgService start(ArrayList<String> paths, String houseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadBigBgService.class)
                .putExtra("data", paths).putExtra("parentId", houseId);
        // Calling create and then startCommand with flags 0 and start id 1 runs the service's
        // start path.
        return Robolectric.buildService(UploadBigBgService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void theBackgroundReachesTheCloudAndBecomesTheHousePicture() throws IOException, InterruptedException {
        CloudHouses.House home = CloudHouses.of(cloud).addHouse("我的家", "");
        File picture = folder.newFile("bg.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});

        UploadBigBgService service = start(new ArrayList<>(List.of(picture.getPath())), home.id);

        CloudStandIn.Request sent = cloud.awaitRequest("house/uploadPic", 5000);
        assertEquals(home.id, sent.param("houseId"));
        assertEquals("t1", sent.param("tokenId"));
        // The value saved as sessionId is sent as the session parameter.
        assertEquals("s1", sent.param("session"));
        assertEquals(1, sent.files.size());
        assertEquals("housePicFile", sent.files.get(0).name);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), cloud.files().get(0).bytes);
        // The house picture becomes the download address of the file the cloud just stored, ending
        // in that file's id.
        assertTrue(home.picUrl.endsWith("api/file/download?id=" + cloud.files().get(0).id));
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void noPictureUploadsNothing() throws InterruptedException {
        UploadBigBgService service = start(new ArrayList<>(), "h1");

        assertNull(cloud.awaitRequest("house/uploadPic", 300));
        // This is checked without waiting: with nothing to send, the service has already stopped
        // itself when startCommand returns.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
