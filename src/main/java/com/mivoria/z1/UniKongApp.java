package com.mivoria.z1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.net.NetworkConnectChangedReceiver;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.qw.soul.permission.SoulPermission;

/**
 * The application: keeps the application context and the activity in front for code that has
 * no context of its own, and sets up the settings store, the flavour's constants, the libraries
 * and the watch on the network (which keeps the cloud socket up) at start.
 */
public class UniKongApp extends Application {
    public static Context appContext;
    private static UniKongApp hiApp;
    private static Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        hiApp = this;
        appContext = getApplicationContext();
        Utils.init(this);
        SoulPermission.init(this);
        SharedpreferencesUtil.instans();
        DifferConstans.initDiffer();
        registerReceiver(new NetworkConnectChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                activity = a;
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                activity = a;
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (activity == a) {
                    activity = null;
                }
            }
        });
    }

    public static UniKongApp getHiApp() {
        return hiApp;
    }

    /**
     * The activity in front, or the last one created while none is resumed.
     */
    public static Activity getActivity() {
        return activity;
    }
}
