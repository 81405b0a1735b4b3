/*
 * Checks sign-in of another client by QR code without a camera. Each test encodes text as a QR
 * image with ZXing and decodes it with CodeUtils. The result is posted to the CaptureFragment's
 * handler as a decode_succeeded message, as its decode loop would post it. A valid login code
 * makes the app set status 2 in the cloud and open QrCodeLoginActivity. There, confirming sets
 * status 3 and refusing sets 4. A malformed or unknown code only shows a toast.
 */
package com.mivoria.z1.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudCameras;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.devicea2.safedevice.CaptureFragment;
import com.mivoria.z1.devicea2.safedevice.CodeUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Signing another client (the TV app) in by scanning the QR code it shows, then confirming. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // A stored sessionId, as after sign-in.
        SharedpreferencesUtil.save("sessionId", "session-1");
        // With the camera permission granted, the scan screen goes straight to its capture
        // fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void aScannedLoginCodeIsMarkedScannedThenConfirmed() throws Exception {
        // The cloud knows code qr-7 for client type 1 and house tv-house, with a random code it
        // generated.
        CloudCameras.QrCode code = CloudCameras.of(cloud).addQrCode("qr-7", "1", "tv-house");
        ScanActivity scan = start();

        scanImage(scan, "{\"clientType\":1,\"id\":\"qr-7\"}");

        CloudStandIn.Request scanned = cloud.awaitRequest("login/qrcode/status/modify", 5000);
        assertEquals("1", scanned.param("clientType"));
        assertEquals("qr-7", scanned.param("id"));
        assertEquals("2", scanned.param("status"));
        // The next screen opens only after the cloud's reply, so the test polls for it.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(scan).peekNextStartedActivity() != null));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(QrCodeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("clientType", 0));
        assertEquals("qr-7", next.getStringExtra("id"));
        assertEquals(code.randomCode, next.getStringExtra("randomCode"));
        assertEquals("tv-house", next.getStringExtra("houseIdOfTV"));
        // The scan screen closes once it hands over.
        assertTrue(scan.isFinishing());

        // Clears the recorded requests, so the await below finds the confirm request and not the
        // scan request.
        cloud.clearRecords();
        QrCodeLoginActivity confirm = Robolectric.buildActivity(QrCodeLoginActivity.class, next).setup().get();
        assertEquals("电视端请求登录您的账号", ((TextView) confirm.findViewById(R.id.tv_qr_login_tip)).getText().toString());
        confirm.findViewById(R.id.bt_qr_login_confirm).performClick();
        CloudStandIn.Request confirmed = cloud.awaitRequest("login/qrcode/status/modify", 5000);
        assertEquals("3", confirmed.param("status"));
        assertTrue(TestCloud.waitOnMain(confirm::isFinishing));
        // The cloud now holds the confirmed status and the house.
        assertEquals("3", code.status);
        assertEquals("tv-house", code.houseId);
    }

    @Test
    public void aCodeThatIsNoLoginCodeIsRefusedAndScanningGoesOn() throws Exception {
        ScanActivity scan = start();

        scanImage(scan, "not a login code");

        // Text that is not JSON with clientType and id is refused locally.
        assertTrue(TestCloud.waitOnMain(() -> "解析二位码数据失败,请确认二维码是否正确".equals(lastToast())));
        // No request went to the cloud.
        assertTrue(cloud.requests("login/qrcode").isEmpty());
        assertNull(shadowOf(scan).getNextStartedActivity());
        // Scanning starts again three seconds later: the next code is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CloudCameras.of(cloud).addQrCode("qr-8", "1", "tv-house");
        scanImage(scan, "{\"clientType\":1,\"id\":\"qr-8\"}");
        assertEquals("qr-8", cloud.awaitRequest("login/qrcode/status/modify", 5000).param("id"));
    }

    @Test
    public void aCodeTheCloudNoLongerKnowsShowsItsAnswer() throws Exception {
        ScanActivity scan = start();

        // The cloud has no code with this id.
        scanImage(scan, "{\"clientType\":1,\"id\":\"gone\"}");

        // The status request is still sent, and the toast shows the cloud's answer.
        cloud.awaitRequest("login/qrcode/status/modify", 5000);
        assertTrue(TestCloud.waitOnMain(() -> "二维码已失效，请刷新后重试".equals(lastToast())));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void refusingTheLoginTellsTheCloudAndCloses() throws Exception {
        CloudCameras.QrCode code = CloudCameras.of(cloud).addQrCode("qr-9", "1", "tv-house");
        ScanActivity scan = start();
        scanImage(scan, "{\"clientType\":1,\"id\":\"qr-9\"}");
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(scan).peekNextStartedActivity() != null));
        QrCodeLoginActivity confirm = Robolectric.buildActivity(QrCodeLoginActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        // Clears the recorded requests, so the await below finds the refusal and not the scan
        // request.
        cloud.clearRecords();

        confirm.findViewById(R.id.tv_qr_login_cancel).performClick();

        // The screen closes on the tap, without waiting for the cloud.
        assertTrue(confirm.isFinishing());
        assertEquals("4", cloud.awaitRequest("login/qrcode/status/modify", 5000).param("status"));
        assertTrue(TestCloud.waitOnMain(() -> "4".equals(code.status)));
    }

    private static ScanActivity start() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Lets the fragment attach and inflate its views.
        shadowOf(Looper.getMainLooper()).idle();
        CaptureFragment fragment = fragment(scan);
        // The handler is made when the preview surface is created. If that has not happened yet,
        // the test calls surfaceCreated with the preview's holder.
        if (fragment.getHandler() == null) {
            SurfaceView preview = fragment.getView().findViewById(R.id.preview_view);
            fragment.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    private static CaptureFragment fragment(ScanActivity scan) {
        return (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** The scan loop decodes a picture of the QR code of the text, as a camera frame would give. */
    private static void scanImage(ScanActivity scan, String text) throws Exception {
        // A 240 by 240 module matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Set modules become opaque black and the rest opaque white, giving a clean ARGB
                // image.
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap picture = Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
        // The decoded text goes in obj and the picture in the data bundle under barcode_bitmap, as
        // the decode loop sends them.
        Message decoded = Message.obtain(fragment(scan).getHandler(), R.id.decode_succeeded, CodeUtils.decode(picture));
        Bundle data = new Bundle();
        data.putParcelable("barcode_bitmap", picture);
        decoded.setData(data);
        decoded.sendToTarget();
        // Runs the handler, so the fragment acts on the result before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A plain toast has no view and is read through ShadowToast; otherwise the text comes from
        // the message TextView of the toast's custom view.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
