/*
 * Crops a picture to the square the avatar uses. PersonCenterActivity decodes the photo it got from
 * the camera or the album (readStream, getPicFromBytes), puts it in myBitmap and starts this
 * screen for CUT_IMAGE. The picture fills the width of the screen under a square frame as large as
 * its shorter side; one finger moves the frame over it. "确定" cuts the framed square out of the
 * picture (at most 480 pixels a side) into cutBitmap and closes the screen with RESULT_OK; back or
 * "取消" closes it with cutBitmap left null, so the person centre saves nothing.
 */
package com.mivoria.z1.mine.personcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

//裁剪头像
public class CutImageViewActivity extends BaseActivity {
    /** The picture to crop, put here by the caller before it starts this screen. */
    public static Bitmap myBitmap;
    /** The cropped square, or null when the user left without cropping. */
    public static Bitmap cutBitmap;

    private static final int MAX_SIDE = 480;

    private CropView cropView;

    /** Every byte of the stream, which is closed afterwards. */
    public static byte[] readStream(InputStream inStream) throws IOException {
        try (InputStream in = inStream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The picture those bytes hold (decoded with the options when given), or null. */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes == null) {
            return null;
        }
        return opts == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
                : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_image);
        cutBitmap = null;
        if (myBitmap == null) {
            ToastUtil.show(R.string.cut_image_none);
            finish();
            return;
        }
        cropView = new CropView(this, null);
        cropView.setBitmap(myBitmap);
        FrameLayout frame = findViewById(R.id.fl_cut_image);
        frame.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.tv_cut_cancel).setOnClickListener(this);
        findViewById(R.id.tv_cut_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_cut_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_cut_sure) {
            Rect square = cropView.squareOfBitmap();
            Bitmap cut = Bitmap.createBitmap(myBitmap, square.left, square.top, square.width(), square.height());
            if (cut.getWidth() > MAX_SIDE) {
                cut = Bitmap.createScaledBitmap(cut, MAX_SIDE, MAX_SIDE, true);
            }
            cutBitmap = cut;
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }

    /** The picture fitted into the view and a square frame that one finger moves over it. */
    static class CropView extends View {
        private final Paint shade = new Paint();
        private final Paint line = new Paint();
        private Bitmap bitmap;
        /** Where the picture is drawn, and the frame within it, in view pixels. */
        private final RectF shown = new RectF();
        private final RectF frame = new RectF();
        private float lastX;
        private float lastY;

        CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            shade.setColor(0x99000000);
            line.setColor(Color.WHITE);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(3);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (bitmap == null || w == 0 || h == 0) {
                return;
            }
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float bw = bitmap.getWidth() * scale;
            float bh = bitmap.getHeight() * scale;
            shown.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            float side = Math.min(bw, bh);
            frame.set(shown.centerX() - side / 2, shown.centerY() - side / 2, shown.centerX() + side / 2, shown.centerY() + side / 2);
        }

        /** The framed square in the picture's own pixels. */
        Rect squareOfBitmap() {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            if (shown.width() == 0) {
                int left = (bitmap.getWidth() - side) / 2;
                int top = (bitmap.getHeight() - side) / 2;
                return new Rect(left, top, left + side, top + side);
            }
            float scale = bitmap.getWidth() / shown.width();
            int left = Math.max(0, Math.min(bitmap.getWidth() - side, Math.round((frame.left - shown.left) * scale)));
            int top = Math.max(0, Math.min(bitmap.getHeight() - side, Math.round((frame.top - shown.top) * scale)));
            return new Rect(left, top, left + side, top + side);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.max(shown.left - frame.left, Math.min(shown.right - frame.right, event.getX() - lastX));
                    float dy = Math.max(shown.top - frame.top, Math.min(shown.bottom - frame.bottom, event.getY() - lastY));
                    frame.offset(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, shown, null);
            canvas.drawRect(shown.left, shown.top, shown.right, frame.top, shade);
            canvas.drawRect(shown.left, frame.bottom, shown.right, shown.bottom, shade);
            canvas.drawRect(shown.left, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, shown.right, frame.bottom, shade);
            canvas.drawRect(frame, line);
        }
    }
}
