package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * Tells the user that a gateway's firmware is too old to go on working and must be upgraded:
 * "upgrade now" reports 1 (the caller opens the firmware screen), "not now" reports 0 (the
 * caller stops asking for this device); either then closes the dialog.
 */
public class ForceUpdateDialog extends Dialog {
    private final Callback callback;

    public ForceUpdateDialog(Context context, Callback callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_force_update, null);
        view.findViewById(R.id.dialog_confirm_sure).setOnClickListener(v -> answer(1));
        view.findViewById(R.id.dialog_confirm_cancle).setOnClickListener(v -> answer(0));
        setContentView(view);
    }

    private void answer(int position) {
        dismiss();
        if (callback != null) {
            callback.callback(position);
        }
    }
}
