package com.mivoria.z1.mine.aboutversion.customview;

import android.content.Context;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * Tells the user that a gateway's firmware is too old to go on working and must be upgraded:
 * "upgrade now" reports 1 (the caller opens the firmware screen), "not now" reports 0 (the
 * caller stops asking for this device); either then closes the dialog.
 */
public class ForceUpdateDialog extends CallbackDialog {

    public ForceUpdateDialog(Context context, Callback callback) {
        super(context, R.layout.dialog_force_update, callback);
        report(findViewById(R.id.dialog_confirm_sure), 1);
        report(findViewById(R.id.dialog_confirm_cancle), 0);
    }
}
