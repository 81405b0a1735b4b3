package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * Tells the user, after a device has joined, that the home holds online devices that can be
 * bound to it, and asks whether to bind them now: "go and bind" reports 1 (the caller opens the
 * binding screen), "not now" reports 0; either then closes the dialog.
 */
public class ConfirmBindDialog extends Dialog {
    private final Callback callback;

    public ConfirmBindDialog(Context context, Callback callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_bind, null);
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
