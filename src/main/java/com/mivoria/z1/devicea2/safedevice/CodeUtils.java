/*
 * The QR helpers of the scanner screens: the callback through which CaptureFragment hands on what
 * it decoded, the fragment arguments that choose its layout, and the decoding of a code from a
 * picture (e.g. one saved or received as an image) with zxing, QR codes first and the other
 * formats after.
 */
package com.mivoria.z1.devicea2.safedevice;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CodeUtils {

    /** The argument of CaptureFragment that names the layout it shows. */
    public static final String LAYOUT_ID = "layout_id";

    /** Hears the outcome of a scan. */
    public interface AnalyzeCallback {
        /** A code was read: the picture it was read from and its text. */
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        /** The scan gave no text. */
        void onAnalyzeFailed();
    }

    /**
     * Makes the fragment show the given layout, which holds the preview (a SurfaceView
     * preview_view) and the viewfinder (viewfinder_view) over it.
     */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null || layoutId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /** Reads the code in a picture; null when it holds none. */
    public static Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            } catch (ReaderException notFound) {
                return null;
            }
        }
    }
}
