package com.mivoria.z1.mine.aboutversion.customview;

import android.content.Context;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * Tells the user that a device is offline and what to check (its power and the gateway's
 * network), with one button that closes the dialog and reports 1. The layout draws its own
 * rounded card, so callers may make the window background transparent.
 */
public class DviceOffLineDialog extends CallbackDialog {

    public DviceOffLineDialog(Context context, Callback callback) {
        super(context, R.layout.dialog_device_offline, callback);
        report(findViewById(R.id.dialog_offline_sure), 1);
    }
}
