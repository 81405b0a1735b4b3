package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * A dialog in the app's style showing the given layout, whose choices each close it and then
 * report their fixed number to the Callback (nothing when there is none). Subclasses find their
 * views with findViewById and name the choices with report.
 */
abstract class CallbackDialog extends Dialog {
    private final Callback callback;

    CallbackDialog(Context context, int layoutId, Callback callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /** A tap on the item closes the dialog, then reports the number. */
    void report(View item, int position) {
        item.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.callback(position);
            }
        });
    }
}
