/*
 * Robolectric tests hand the scan screen a decoded QR code, as its capture fragment's handler
 * would receive one from a camera frame. Each test then checks which screen the scanner starts,
 * what it asks the test cloud, or which toast it shows. The starting intent sets the kind of
 * device expected: either a room screen's intent with a device type and model, or the camera
 * sign-in screen's intent. setUp points the app at the cloud, saves the house id, grants camera
 * permission and turns wifi on. The start helper makes sure the capture handler exists before any
 * code is sent to it.
 */
package com.mivoria.z1.devicea2.safedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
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
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.device.deviceadd.ConnectWifiActivity;
import com.mivoria.z1.device.deviceadd.SearchH3eDeviceActivity;
import com.mivoria.z1.gateway.AddLCSafeCompleteActivity;
import com.mivoria.z1.gateway.HandAddLcActivity;
import com.mivoria.z1.utils.EncodingConversionTools;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Scanning a device's code to add it: what each kind of code leads to. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {
    /**
     * Tests seed this cloud with deviceOrNew and read back its checks with awaitRequest.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The cloud checks below expect houseId h1, the same value each test intent carries.
        SharedpreferencesUtil.save("houseId", "h1");
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission and enabled wifi are both set before any scan screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    @Test
    public void aSafetyCodeWithItsChecksumOpensThePositionScreen() throws Exception {
        String body = "0112345678ABCDEF012345";
        // A safety code is the body followed by its checksum in upper case.
        String code = body + EncodingConversionTools.makeChecksum(body).toUpperCase();
        ScanCodeActivity scan = start(scanIntent("z-1", "3", "012", "0"));

        scanImage(scan, code);

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SafeDevicePositionActivity.class.getName(), next.getComponent().getClassName());
        // result_type 1 marks a device code; plain text gets 2 in the test of result 1013.
        assertEquals(1, next.getIntExtra("result_type", 0));
        assertEquals(code, next.getStringExtra("result_string"));
        assertEquals("z-1", next.getStringExtra("ziId"));
        assertEquals("3", next.getStringExtra("deviceAddress"));
        // A scan started from a room screen hands the position screen addType "1", and the scanner
        // finishes behind it.
        assertEquals("1", next.getStringExtra("addType"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aSafetyCodeWithAWrongChecksumIsRefused() throws Exception {
        ScanCodeActivity scan = start(scanIntent("z-1", "3", "012", "0"));

        // This is the same body with a trailing group that is not its checksum.
        scanImage(scan, "0112345678ABCDEF0123450000");

        // The refusal is only a toast, and no screen is started.
        assertTrue(TestCloud.waitOnMain(() -> "请扫描正确的设备码".equals(lastToast())));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void aCameraCodeIsCheckedWithTheCloudThenGoesToTheWifiStep() throws Exception {
        ScanCodeActivity scan = start(lechengIntent());

        // The SN field of the camera code is checked with the cloud, and the RC field is later
        // passed on as deviceCode.
        scanImage(scan, "{SN:7G0ABCD1234EF56,DT:TC1,RC:L2B3C4}");

        // awaitRequest blocks for up to five seconds, because the check is sent off the main
        // thread.
        CloudStandIn.Request check = cloud.awaitRequest("thirdDevice/isAdd", 5000);
        assertEquals("7G0ABCD1234EF56", check.param("deviceId"));
        assertEquals("h1", check.param("houseId"));
        // peek leaves the intent in place, so the get that follows still finds it.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(scan).peekNextStartedActivity() != null));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ConnectWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ScanCodeActivity", next.getStringExtra("from"));
        assertEquals("7G0ABCD1234EF56", next.getStringExtra("deviceSN"));
        assertEquals("L2B3C4", next.getStringExtra("deviceCode"));
        assertEquals("h1", next.getStringExtra("houseId"));
    }

    @Test
    public void aCameraAlreadyInTheHouseIsRefusedAndScanningGoesOn() throws Exception {
        // The cloud already holds this serial number in h1, the current house, so the isAdd check
        // refuses it.
        cloud.deviceOrNew("7G0ABCD1234EF56").fields.put("houseId", "h1");
        ScanCodeActivity scan = start(lechengIntent());

        // A bare SN field with no braces is still read as a camera code, since the same check goes
        // to the cloud.
        scanImage(scan, "SN:7G0ABCD1234EF56");

        cloud.awaitRequest("thirdDevice/isAdd", 5000);
        assertTrue(TestCloud.waitOnMain(() -> "该设备已添加到当前场所".equals(lastToast())));
        assertNull(shadowOf(scan).getNextStartedActivity());
        // After this refusal the scanner stays open, so scanning can go on.
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void aVoiceHubCodeIsCheckedThenSearchedForOrItsRefusalShown() throws Exception {
        // An empty ziId with type 000 and model 1 is the voice hub case, and the scanned code is
        // sent as the ziId of the check.
        Intent intent = scanIntent("", "2", "000", "1");
        intent.putExtra("floor", "1");
        ScanCodeActivity scan = start(intent);

        scanImage(scan, "A1B2C3D4E5F6");

        CloudStandIn.Request check = cloud.awaitRequest("device/aiDevice/add/check", 5000);
        assertEquals("A1B2C3D4E5F6", check.param("ziId"));
        assertEquals("110301", check.param("appBrandId"));
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(scan).peekNextStartedActivity() != null));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SearchH3eDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A1B2C3D4E5F6", next.getStringExtra("result"));
        assertEquals("000", next.getStringExtra("deviceCode"));
        assertEquals("2", next.getStringExtra("addressTypeCode"));
        // floor is set only on this intent, and it reaches the search screen unchanged.
        assertEquals("1", next.getStringExtra("floor"));

        // A hub already in another house: the refusal ends the scan on the completion screen.
        cloud.deviceOrNew("A1B2C3D4E5F6").fields.put("houseId", "h2");
        // With the records cleared, the next awaitRequest waits for the second scan's check
        // instead of returning the first.
        cloud.clearRecords();
        ScanCodeActivity again = start(scanIntent("", "2", "000", "1"));
        scanImage(again, "A1B2C3D4E5F6");
        cloud.awaitRequest("device/aiDevice/add/check", 5000);
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(again).peekNextStartedActivity() != null));
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(AddLCSafeCompleteActivity.class.getName(), next.getComponent().getClassName());
        // The cloud's refusal text travels in the completion screen's deviceSN extra.
        assertEquals("该设备已被其他场所添加", next.getStringExtra("deviceSN"));
    }

    @Test
    public void textThatIsNoDeviceCodeEndsTheScanWithResult1013() throws Exception {
        ScanCodeActivity scan = start(scanIntent("z-1", "3", "012", "0"));

        // This text is neither a safety code, a camera code nor a hub code.
        scanImage(scan, "hello");

        // Instead of starting a screen, the scanner returns 1013 to its caller with result_type 2
        // and finishes.
        assertEquals(1013, shadowOf(scan).getResultCode());
        assertEquals(2, shadowOf(scan).getResultIntent().getIntExtra("result_type", 0));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void typingTheCodeByHandOpensTheFormOfTheDevicesKind() {
        Intent intent = scanIntent("z-1", "3", "012", "0");
        // The parent device id is passed on by the hand-entry path.
        intent.putExtra("parentThirdDeviceId", "hub-9");
        ScanCodeActivity scan = start(intent);

        scan.findViewById(R.id.iv_add_by_hand).performClick();

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(HandAddLcActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hub-9", next.getStringExtra("parentThirdDeviceId"));
        assertEquals("012", next.getStringExtra("deviceType"));
        assertEquals("h1", next.getStringExtra("houseId"));

        // A voice hub scanner opens a different hand-entry form from a safety device scanner,
        // chosen by the intent's device kind.
        ScanCodeActivity hub = start(scanIntent("", "2", "000", "1"));
        hub.findViewById(R.id.iv_add_by_hand).performClick();
        assertEquals(HandAddCodeActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /** As the room screens start the scanner for a device of a kind and model. */
    private static Intent scanIntent(String ziId, String room, String type, String model) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanCodeActivity.class);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceAddress", room);
        intent.putExtra("icon", "");
        intent.putExtra("deviceType", type);
        intent.putExtra("deviceModel", model);
        intent.putExtra("houseId", "h1");
        return intent;
    }

    /** As the camera sign-in screen starts the scanner. */
    private static Intent lechengIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanCodeActivity.class);
        // ziId and deviceAddress both carry the sign-in screen's name, and that is how this start
        // differs from a room screen's.
        intent.putExtra("ziId", "LechengLoginActivity");
        intent.putExtra("deviceAddress", "LechengLoginActivity");
        intent.putExtra("houseId", "h1");
        return intent;
    }

    /** Starts the scanner and lets its preview surface come up, so that the scan loop runs. */
    private static ScanCodeActivity start(Intent intent) {
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CaptureFragment fragment = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        // Robolectric gives no real surface callback, so if setup has not created the handler, the
        // preview's holder is passed to surfaceCreated by hand.
        if (fragment.getHandler() == null) {
            SurfaceView preview = fragment.getView().findViewById(R.id.preview_view);
            fragment.surfaceCreated(preview.getHolder());
        }
        // Without a handler, the decoded message sent in scanImage would have no target.
        assertNotNull(fragment.getHandler());
        return scan;
    }

    /** The scan loop decodes a picture of the QR code of the text, as a camera frame would give. */
    private static void scanImage(ScanCodeActivity scan, String text) throws Exception {
        Bitmap picture = qrPicture(text);
        CaptureFragment fragment = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        // decode_succeeded carries the result decoded from the picture, so the screen handles a
        // real decode result rather than the bare string.
        Message decoded = Message.obtain(fragment.getHandler(), R.id.decode_succeeded, CodeUtils.decode(picture));
        Bundle data = new Bundle();
        // The picture goes into the message's data under barcode_bitmap, next to the result.
        data.putParcelable("barcode_bitmap", picture);
        decoded.setData(data);
        decoded.sendToTarget();
        // Idling runs the handler's work on the main looper before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap qrPicture(String text) throws Exception {
        // The QR code is encoded into a 240 by 240 matrix, with one pixel for each cell.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Pixels are stored row by row, so cell x,y lands at y*240+x; for example, cell
                // (3,2) lands at index 483. Set cells become opaque black and all others opaque
                // white.
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null means no toast has been shown since the test began.
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            // A plain text toast has no view, so its text is read from the shadow instead.
            return ShadowToast.getTextOfLatestToast();
        }
        // A toast with its own view holds its text in the view with id android.R.id.message.
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
