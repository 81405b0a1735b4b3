package com.mivoria.z1.activity;

import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: each screen turns the results of its requests into Messages and
 * handles them in callBackUiThread.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void callBackUiThread(Message msg);
}
