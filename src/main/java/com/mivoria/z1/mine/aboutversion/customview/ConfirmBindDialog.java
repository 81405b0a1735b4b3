package com.mivoria.z1.mine.aboutversion.customview;

import android.content.Context;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * Tells the user, after a device has joined, that the home holds online devices that can be
 * bound to it, and asks whether to bind them now: "go and bind" reports 1 (the caller opens the
 * binding screen), "not now" reports 0; either then closes the dialog.
 */
public class ConfirmBindDialog extends CallbackDialog {

    public ConfirmBindDialog(Context context, Callback callback) {
        super(context, R.layout.dialog_confirm_bind, callback);
        report(findViewById(R.id.dialog_confirm_sure), 1);
        report(findViewById(R.id.dialog_confirm_cancle), 0);
    }
}
