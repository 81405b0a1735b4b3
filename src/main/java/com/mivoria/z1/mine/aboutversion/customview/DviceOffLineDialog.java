package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * Tells the user that a device is offline and what to check (its power and the gateway's
 * network), with one button that closes the dialog and reports 1. The layout draws its own
 * rounded card, so callers may make the window background transparent.
 */
public class DviceOffLineDialog extends Dialog {
    private final Callback callback;

    public DviceOffLineDialog(Context context, Callback callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_device_offline, null);
        view.findViewById(R.id.dialog_offline_sure).setOnClickListener(v -> {
            dismiss();
            if (this.callback != null) {
                this.callback.callback(1);
            }
        });
        setContentView(view);
    }
}
