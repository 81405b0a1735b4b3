/*
 * The decode thread's handler: a decode message carries one camera frame (its bytes in obj, its
 * width and height in arg1 and arg2), which is read for a code; the outcome goes to the scan
 * loop's handler as decode_succeeded, with the Result and the frame's picture under
 * "barcode_bitmap", or as decode_failed. A quit message ends the thread's Looper.
 */
package com.mivoria.z1.devicea2.safedevice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.uuzuche.lib_zxing.camera.CameraManager;
import com.mivoria.z1.R;

import java.util.Map;

final class DecodeHandler extends Handler {

    private final CaptureFragment fragment;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    DecodeHandler(CaptureFragment fragment, Map<DecodeHintType, Object> hints) {
        this.fragment = fragment;
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            Looper.myLooper().quit();
        }
    }

    /** Reads the frame for a code and tells the scan loop what came of it. */
    private void decode(byte[] data, int width, int height) {
        Handler loop = fragment.getHandler();
        if (loop == null) {
            return;
        }
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        if (data != null && width > 0 && height > 0) {
            source = CameraManager.get().buildLuminanceSource(data, width, height);
            try {
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // no code in this frame
            } finally {
                multiFormatReader.reset();
            }
        }
        if (rawResult != null) {
            Message message = Message.obtain(loop, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", picture(source));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(loop, R.id.decode_failed).sendToTarget();
        }
    }

    /** The frame as a grey picture. */
    private static Bitmap picture(PlanarYUVLuminanceSource source) {
        int width = source.getWidth();
        int height = source.getHeight();
        byte[] luminance = source.getMatrix();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = luminance[i] & 0xff;
            pixels[i] = 0xff000000 | (grey << 16) | (grey << 8) | grey;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
