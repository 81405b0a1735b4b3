package com.mivoria.z1.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Base of the app's screens: each screen turns the results of its requests into Messages and
 * handles them in callBackUiThread, either directly or through getHandler(), whose messages run
 * callBackUiThread on the main thread. Screens are their own click listeners. A screen that has
 * onEvent* methods hears EventBus from its creation to its end; the screens never register
 * themselves. getScope() runs a screen's coroutines (on the main thread unless they say otherwise)
 * until the screen ends. A screen closes when the user drags from its left edge to the right,
 * unless it says otherwise (enableSliding, false for the main screen).
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /** How near the left edge, in dp, a drag must start to close the screen. */
    private static final int EDGE_DP = 20;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            callBackUiThread(msg);
        }
    };

    private final CoroutineScope scope = CoroutineScopeKt.MainScope();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // A screen without onEvent methods hears nothing.
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    public abstract void callBackUiThread(Message msg);

    public Handler getHandler() {
        return handler;
    }

    public CoroutineScope getScope() {
        return scope;
    }

    /** Runs the task on the main thread after the delay. */
    public void delayExecute(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /** Runs the block on the main thread after the delay, unless the screen has ended by then. */
    public void delayExec(Function0<Unit> block, long delayMillis) {
        handler.postDelayed(() -> {
            if (!isDestroyed()) {
                block.invoke();
            }
        }, delayMillis);
    }

    /** Closes the screen after the delay, e.g. once a toast has been read. */
    public void delayFinish(long delayMillis) {
        handler.postDelayed(this::finish, delayMillis);
    }

    /**
     * Whether a drag from the left edge to the right closes the screen; true unless a screen says
     * otherwise.
     */
    public boolean enableSliding() {
        return true;
    }

    /** Where a drag from the left edge started, or -1 when the gesture did not start there. */
    private float edgeDownX = -1;
    private float edgeDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                edgeDownX = ev.getX() <= EDGE_DP * density && enableSliding() ? ev.getX() : -1;
                edgeDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (edgeDownX >= 0) {
                    float dx = ev.getX() - edgeDownX;
                    float dy = Math.abs(ev.getY() - edgeDownY);
                    View content = getWindow().getDecorView();
                    if (dx > content.getWidth() / 3f && dy < dx / 2) {
                        edgeDownX = -1;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        finish();
                        return true;
                    }
                }
                edgeDownX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                edgeDownX = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs first for every tap that a screen hands on with super.onClick; a screen handles its
     * own views after it.
     */
    @Override
    public void onClick(View v) {
    }
}
