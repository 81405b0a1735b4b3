/*
 * Shows centered toasts through utilcode's ToastUtils, skipping null or empty text and resource id
 * 0. Each method is synchronized on the class, so concurrent callers show their toasts one at a
 * time.
 */
package com.mivoria.z1.utils;

import android.view.Gravity;

import com.blankj.utilcode.util.ToastUtils;

public class ToastUtil {
    public static synchronized void show(String info, boolean longTime) {
        if (info == null || info.isEmpty()) {
            return;
        }

        // When longTime is true the toast uses the long duration; otherwise it uses the short one.
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).setDurationIsLong(longTime).show(info);
    }

    public static synchronized void show(String info) {

        if (info == null || info.isEmpty()) {
            return;
        }

        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(info);
    }

    public static synchronized void show(int resId) {

        // Android never assigns resource id 0, so it marks "nothing to show".
        if (resId == 0) {
            return;
        }

        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(resId);
    }
}
