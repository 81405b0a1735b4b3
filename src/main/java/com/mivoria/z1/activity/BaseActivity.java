package com.mivoria.z1.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: each screen turns the results of its requests into Messages and
 * handles them in callBackUiThread, either directly or through getHandler(), whose messages run
 * callBackUiThread on the main thread. Screens are their own click listeners. A screen with
 * onEvent... methods receives EventBus events from its creation until it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            callBackUiThread(msg);
        }
    };

    public abstract void callBackUiThread(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasEventMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus refuses a subscriber without onEvent... methods, so only screens with them are
     * registered.
     */
    private boolean hasEventMethods() {
        for (Method m : getClass().getMethods()) {
            if (m.getName().startsWith("onEvent") && m.getParameterTypes().length == 1) {
                return true;
            }
        }
        return false;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs first for every tap that a screen hands on with super.onClick; a screen handles its
     * own views after it.
     */
    @Override
    public void onClick(View v) {
    }
}
