/*
 * An image that the user can move with one finger and zoom with two, for looking closely at a
 * picture such as a floor plan. Zoom stays between half and three times the laid-out size, and a
 * double tap puts the picture back where and how big it was laid out.
 */
package com.mivoria.z1.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class DragScaleView extends AppCompatImageView {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 3f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mLastRawX;
    private float mLastRawY;
    /**
     * The finger that moves the view; -1 while no single-finger drag runs (for example during a
     * pinch, after which the view does not jump to the finger left on the screen).
     */
    private int mDragPointerId = -1;

    public DragScaleView(Context context) {
        this(context, null);
    }

    public DragScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animate().cancel();
                mDragPointerId = event.getPointerId(0);
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mDragPointerId = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPointerId != -1 && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    setTranslationX(getTranslationX() + rawX - mLastRawX);
                    setTranslationY(getTranslationY() + rawY - mLastRawY);
                    mLastRawX = rawX;
                    mLastRawY = rawY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPointerId = -1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // After the down case, so the reset that a double tap's second down starts is not
        // cancelled at once.
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
