/*
 * Runs the scan loop between the camera, a background DecodeThread and CaptureFragment as a small
 * three-state machine. The constructor starts the decode thread and the preview, then requests the
 * first frame. A failed decode asks for another frame, while a successful one hands the Result and
 * an optional bitmap to the fragment and waits in SUCCESS until a restart_preview message arrives.
 * Auto-focus re-arms itself only in PREVIEW, and quitSynchronously stops the camera and the decode
 * thread.
 */
package com.mivoria.z1.devicea2.safedevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.uuzuche.lib_zxing.camera.CameraManager;
import com.uuzuche.lib_zxing.view.ViewfinderResultPointCallback;
import com.uuzuche.lib_zxing.view.ViewfinderView;
import com.mivoria.z1.R;
import com.mivoria.z1.utils.LogUtils;

import java.util.Vector;

public class CaptureActivityHandler extends Handler {

    private static final String TAG = "CaptureActivityHandler";

    private final CaptureFragment fragment;
    private final DecodeThread decodeThread;
    /**
     * PREVIEW while frames are being decoded, SUCCESS after a result or before the first frame,
     * DONE once quitting.
     */
    private State state;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet, ViewfinderView viewfinderView) {
        this.fragment = fragment;
        decodeThread = new DecodeThread(fragment, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(viewfinderView));
        decodeThread.start();
        // Starting in SUCCESS lets the guard in restartPreviewAndDecode pass, which requests the
        // first frame.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {

            // Re-requesting focus only in PREVIEW ends the focus loop once a code is found or
            // scanning quits.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            LogUtils.INSTANCE.d(TAG, "Got restart preview message");
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            LogUtils.INSTANCE.d(TAG, "Got decode succeeded message");
            // Leaving PREVIEW stops the focus loop; scanning resumes only through
            // restartPreviewAndDecode.
            state = State.SUCCESS;
            Bundle bundle = message.getData();

            // The bitmap is optional; with no data bundle, null is passed on.
            Bitmap barcode = bundle == null ? null :
                    (Bitmap) bundle.getParcelable("barcode_bitmap");

            fragment.handleDecode((Result) message.obj, barcode);

        } else if (message.what == R.id.decode_failed) {

            // Back in PREVIEW, so focus keeps cycling while another frame is requested.
            state = State.PREVIEW;
            // Scan failed: ask the decode thread for another preview frame
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),
                    R.id.decode);

        } else if (message.what == R.id.return_scan_result) {
            LogUtils.INSTANCE.d(TAG, "Got return scan result message");
            // The intent carried by the message becomes the activity result, and the activity
            // finishes.
            fragment.getActivity().setResult(Activity.RESULT_OK, (Intent) message.obj);
            fragment.getActivity().finish();
        } else if (message.what == R.id.launch_product_query) {
            LogUtils.INSTANCE.d(TAG, "Got product query message");
            String url = (String) message.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            fragment.getActivity().startActivity(intent);
        }
    }

    public void quitSynchronously() {
        // DONE is set first so a late auto_focus message no longer re-arms focusing.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits for the decode thread to handle quit and end; an interrupt just skips the
            // wait.
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    public void restartPreviewAndDecode() {
        // Acts only from SUCCESS, so repeated restart requests during a scan queue no extra frames
        // or focus calls.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            fragment.drawViewfinder();
        }
    }
}
