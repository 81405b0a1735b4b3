/*
 * The camera screens' one waiting dialog: show(activity) puts up a loading dialog over the screen
 * while a camera request runs (replacing one still up), dismiss() takes it down when the answer
 * comes, whichever screen is then showing.
 */
package com.lorreno.demo.tools;

import android.app.Activity;

import com.mivoria.z1.view.loading.LoadingDialog;

public class DialogUtils {
    private static LoadingDialog dialog;

    public static synchronized void show(Activity activity) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new LoadingDialog(activity);
        dialog.show();
    }

    public static synchronized void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
