/*
 * The scanner: shows the camera preview with the viewfinder over it (in the layout its arguments
 * name, see CodeUtils.setFragmentArgs, else my_camera) and runs the scan loop
 * (CaptureActivityHandler) while it is in front, from the moment the preview surface exists. What
 * the loop decodes comes back through handleDecode and goes on to the AnalyzeCallback: the text,
 * or a failure when the code holds none. restartPreviewAndDecode asks the loop for the next code.
 */
package com.mivoria.z1.devicea2.safedevice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.uuzuche.lib_zxing.camera.CameraManager;
import com.uuzuche.lib_zxing.view.ViewfinderView;
import com.mivoria.z1.R;
import com.mivoria.z1.utils.LogUtils;

import java.io.IOException;
import java.util.Vector;

public class CaptureFragment extends Fragment implements SurfaceHolder.Callback {

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private CodeUtils.AnalyzeCallback analyzeCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraManager.init(requireActivity().getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = R.layout.my_camera;
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getInt(CodeUtils.LAYOUT_ID, -1) != -1) {
            layoutId = arguments.getInt(CodeUtils.LAYOUT_ID);
        }
        View view = inflater.inflate(layoutId, container, false);
        viewfinderView = view.findViewById(R.id.viewfinder_view);
        surfaceView = view.findViewById(R.id.preview_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroyView() {
        surfaceView.getHolder().removeCallback(this);
        super.onDestroyView();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            LogUtils.INSTANCE.e("CaptureFragment", "camera not opened: " + e);
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet, viewfinderView);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (isResumed()) {
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        hasSurface = false;
    }

    /** The scan loop's handler while the scanner runs, else null. */
    public Handler getHandler() {
        return handler;
    }

    /** Redraws the viewfinder for a new scan. */
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /** A code was decoded from the picture barcode: hands its text on to the callback. */
    public void handleDecode(Result result, Bitmap barcode) {
        if (analyzeCallback == null) {
            return;
        }
        if (result == null || TextUtils.isEmpty(result.getText())) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(barcode, result.getText());
        }
    }

    /** Looks for the next code, after one was handed on. */
    public void restartPreviewAndDecode() {
        if (handler != null) {
            handler.sendEmptyMessage(R.id.restart_preview);
        }
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }
}
