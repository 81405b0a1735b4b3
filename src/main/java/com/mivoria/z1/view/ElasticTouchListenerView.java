/*
 * A touch listener that makes the view it is set on elastic: a vertical drag moves the view with
 * the finger at a damped rate, and on release the view springs back into place. On a
 * CustomLinearLayout it pulls only where its CustomScrollView cannot scroll further. Pushing the
 * view up by more than a fifth of its height and letting go asks the message page to open the
 * chat screen, by posting a CloseActivityEntity named after this class.
 */
package com.mivoria.z1.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.mivoria.z1.database.entity.entity4.CloseActivityEntity;
import com.mivoria.z1.fragment.message.CustomLinearLayout;

import de.greenrobot.event.EventBus;

public class ElasticTouchListenerView implements View.OnTouchListener {
    /**
     * The view moves this share of the finger's way.
     */
    private static final float DAMPING = 0.4f;
    private static final long SPRING_BACK_MS = 300;
    private float mStartRawY;
    private float mStartTranslationY;
    private boolean mTracking = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(v, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    // The container took the gesture over after it began, so the drag starts
                    // where the finger is now.
                    startTracking(v, event);
                }
                float dy = event.getRawY() - mStartRawY;
                float translation = mStartTranslationY + dy * DAMPING;
                if (v instanceof CustomLinearLayout && v.getTranslationY() == 0f
                        && !((CustomLinearLayout) v).canPull(dy)) {
                    return true;
                }
                v.setTranslationY(translation);
                return true;
            case MotionEvent.ACTION_UP:
                boolean openChat = mTracking && v.getHeight() > 0 && v.getTranslationY() < -v.getHeight() / 5f;
                springBack(v);
                if (openChat) {
                    EventBus.getDefault().post(new CloseActivityEntity(ElasticTouchListenerView.class.getSimpleName()));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                springBack(v);
                return true;
            default:
                return mTracking;
        }
    }

    private void startTracking(View v, MotionEvent event) {
        v.animate().cancel();
        mStartRawY = event.getRawY();
        mStartTranslationY = v.getTranslationY();
        mTracking = true;
    }

    private void springBack(View v) {
        mTracking = false;
        if (v.getTranslationY() != 0f) {
            v.animate().translationY(0f).setDuration(SPRING_BACK_MS)
                    .setInterpolator(new OvershootInterpolator(1.2f)).start();
        }
    }
}
