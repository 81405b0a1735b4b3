package com.mivoria.z1.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Base of the app's screens: each screen turns the results of its requests into Messages and
 * handles them in callBackUiThread, either directly or through getHandler(), whose messages run
 * callBackUiThread on the main thread. Screens are their own click listeners. A screen that has
 * onEvent* methods hears EventBus from its creation to its end; the screens never register
 * themselves. getScope() runs a screen's coroutines (on the main thread unless they say otherwise)
 * until the screen ends.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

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

    /**
     * Runs first for every tap that a screen hands on with super.onClick; a screen handles its
     * own views after it.
     */
    @Override
    public void onClick(View v) {
    }
}
