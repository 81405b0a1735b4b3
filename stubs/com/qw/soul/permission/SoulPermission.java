// Stand-in for the SoulPermission library: checks runtime permissions against the app's context
// and asks for the missing ones through the activity in front. The app calls
// SoulPermission.init(application) once, in Application.onCreate; from then on this class follows
// the foreground activity through ActivityLifecycleCallbacks.
//
// The system shows its permission dialog as an activity above ours, so the requesting activity is
// paused while the user answers and resumed afterwards. When it resumes after a request, the
// permissions are checked again and the listener hears the result. (Under Robolectric a test
// grants or withholds through ShadowApplication, then pauses and resumes the activity.)
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoulPermission {

    private static final int REQUEST_CODE = 4391;
    private static final SoulPermission INSTANCE = new SoulPermission();

    private Application application;
    private Context appContext;
    private WeakReference<Activity> current = new WeakReference<>(null);
    private final List<PendingRequest> pending = new ArrayList<>();

    private SoulPermission() {
    }

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the stand-in the app's context and starts following the foreground activity. A second
     * call with a new Application (Robolectric makes one per test) starts over with that one.
     */
    public static void init(Application application) {
        if (INSTANCE.application == application) {
            return;
        }
        INSTANCE.application = application;
        INSTANCE.appContext = application.getApplicationContext();
        INSTANCE.current = new WeakReference<>(null);
        INSTANCE.pending.clear();
        application.registerActivityLifecycleCallbacks(INSTANCE.new Tracker());
    }

    public Permission checkSinglePermission(String permission) {
        return new Permission(permission, isGranted(permission));
    }

    /** Checks each permission now, without asking for any. */
    public Permission[] checkPermissions(String... permissions) {
        Permission[] out = new Permission[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            out[i] = checkSinglePermission(permissions[i]);
        }
        return out;
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        String[] names = permissions.getNames();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (!isGranted(name)) {
                missing.add(name);
            }
        }
        Activity activity = current.get();
        if (missing.isEmpty() || activity == null || activity.isFinishing()) {
            report(names, listener);
            return;
        }
        pending.add(new PendingRequest(activity, names, listener));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    private boolean isGranted(String permission) {
        if (appContext == null) {
            throw new IllegalStateException("SoulPermission.init(application) has not been called");
        }
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Checks every permission of a request now and tells the listener the outcome. */
    private void report(String[] names, CheckRequestPermissionsListener listener) {
        Permission[] all = new Permission[names.length];
        List<Permission> refused = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            all[i] = checkSinglePermission(names[i]);
            if (!all[i].isGranted()) {
                refused.add(all[i]);
            }
        }
        if (refused.isEmpty()) {
            listener.onAllPermissionOk(all);
        } else {
            listener.onPermissionDenied(refused.toArray(new Permission[0]));
        }
    }

    private static class PendingRequest {
        final Activity activity;
        final String[] names;
        final CheckRequestPermissionsListener listener;
        boolean pausedSinceRequest;

        PendingRequest(Activity activity, String[] names, CheckRequestPermissionsListener listener) {
            this.activity = activity;
            this.names = names;
            this.listener = listener;
        }
    }

    private class Tracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            current = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            current = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            current = new WeakReference<>(activity);
            // A resume that follows a pause after the request means the user has answered.
            List<PendingRequest> answered = new ArrayList<>();
            for (Iterator<PendingRequest> it = pending.iterator(); it.hasNext(); ) {
                PendingRequest request = it.next();
                if (request.activity == activity && request.pausedSinceRequest) {
                    it.remove();
                    answered.add(request);
                }
            }
            for (PendingRequest request : answered) {
                report(request.names, request.listener);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (PendingRequest request : pending) {
                if (request.activity == activity) {
                    request.pausedSinceRequest = true;
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // A listener that belongs to a destroyed screen is dropped, not called.
            for (Iterator<PendingRequest> it = pending.iterator(); it.hasNext(); ) {
                if (it.next().activity == activity) {
                    it.remove();
                }
            }
            if (current.get() == activity) {
                current = new WeakReference<>(null);
            }
        }
    }

    /**
     * Opens the system page of the app's settings, where the user grants or takes back its
     * permissions.
     */
    public void goPermissionSettings() {
        Activity activity = current.get();
        Context context = activity != null ? activity : appContext;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
