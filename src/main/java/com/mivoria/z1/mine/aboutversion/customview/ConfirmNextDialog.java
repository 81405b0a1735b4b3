package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * A two-button dialog that asks whether to go on with a step: a bold heading (setTopTxt), a line
 * saying what will happen (setContent), and cancel and confirm buttons. Confirm reports 1 and
 * cancel reports 0 to the Callback, then the dialog closes. The setters return the dialog, so they
 * can be chained before show().
 */
public class ConfirmNextDialog extends Dialog {
    private final Callback callback;
    private final TextView topTxt;
    private final TextView content;
    private final TextView sureBtn;
    private final TextView cancleBtn;

    public ConfirmNextDialog(Context context, Callback callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_next, null);
        topTxt = view.findViewById(R.id.dialog_confirm_top);
        content = view.findViewById(R.id.dialog_confirm_title);
        sureBtn = view.findViewById(R.id.dialog_confirm_sure);
        cancleBtn = view.findViewById(R.id.dialog_confirm_cancle);
        sureBtn.setOnClickListener(v -> {
            dismiss();
            if (this.callback != null) {
                this.callback.callback(1);
            }
        });
        cancleBtn.setOnClickListener(v -> {
            dismiss();
            if (this.callback != null) {
                this.callback.callback(0);
            }
        });
        setContentView(view);
    }

    public ConfirmNextDialog setTopTxt(String txt) {
        topTxt.setText(txt);
        return this;
    }

    public ConfirmNextDialog setTopTxt(int resId) {
        topTxt.setText(resId);
        return this;
    }

    public ConfirmNextDialog setContent(String message) {
        content.setText(message);
        return this;
    }

    public ConfirmNextDialog setContent(int resId) {
        content.setText(resId);
        return this;
    }

    public ConfirmNextDialog setSureBtn(int resId) {
        sureBtn.setText(resId);
        return this;
    }

    public ConfirmNextDialog setCancleBtn(int resId) {
        cancleBtn.setText(resId);
        return this;
    }
}
