package com.mivoria.z1.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: each screen turns the results of its requests into Messages and
 * handles them in callBackUiThread, either directly or through getHandler(), whose messages run
 * callBackUiThread on the main thread. Screens are their own click listeners.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            callBackUiThread(msg);
        }
    };

    public abstract void callBackUiThread(Message msg);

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
