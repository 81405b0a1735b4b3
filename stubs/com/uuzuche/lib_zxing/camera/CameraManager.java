// Stand-in for the QR-scanner library's CameraManager, the one camera of the scanner screens. It
// is a plain camera that gives no frames: opening and previewing succeed, but a requested
// preview frame never arrives and auto-focus never reports back, as with a camera that sees
// nothing to focus on. The scan loop (CaptureActivityHandler) therefore waits until it is
// stopped; a decoded code reaches it only from elsewhere, e.g. a picked image.
package com.uuzuche.lib_zxing.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager cameraManager;

    private boolean open;
    /** Whether a preview runs; frames would be given only then. */
    private boolean previewing;

    private CameraManager() {
    }

    /** Makes the camera ready for use; the later calls go through get(). */
    public static synchronized void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /** Opens the camera onto the preview surface. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public void closeDriver() {
        stopPreview();
        open = false;
    }

    public void startPreview() {
        if (open) {
            previewing = true;
        }
    }

    public void stopPreview() {
        previewing = false;
    }

    /**
     * Asks for the next preview frame, to be sent to the handler as a message of the given what
     * with the frame's bytes; this camera has none to give.
     */
    public void requestPreviewFrame(Handler handler, int message) {
    }

    /**
     * Asks the camera to focus and to send the handler a message of the given what when done;
     * this camera has nothing to focus and never sends it.
     */
    public void requestAutoFocus(Handler handler, int message) {
    }

    /**
     * The picture of a preview frame (NV21 bytes of the given size) for the decoder, whole.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
