/*
 * Builds a name-entry dialog from dialog_confirm_name in the CustomDialog style. Both buttons are
 * wired in the constructor, so a caller only sets texts, a length limit and a starting name before
 * show(). Each button passes the field's current text to Callback1, so cancel also carries
 * whatever was typed; with a null callback the buttons just close the dialog.
 */
package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;

/**
 * A dialog that asks for a name: confirm reports 1 with the text entered, cancel reports 0.
 */
public class ConfirmNameDialog extends Dialog {
    private final Callback1 callback;
    private final TextView title;
    private final EditText nameEt;
    private final TextView sureBtn;
    private final TextView cancleBtn;

    public ConfirmNameDialog(Context context, Callback1 callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_name, null);
        title = view.findViewById(R.id.dialog_confirm_title);
        nameEt = view.findViewById(R.id.et_name);
        sureBtn = view.findViewById(R.id.dialog_confirm_sure);
        cancleBtn = view.findViewById(R.id.dialog_confirm_cancle);
        // Unlike ConfirmNextDialog, the callback runs before dismiss() here.
        sureBtn.setOnClickListener(v -> {
            if (this.callback != null) {
                this.callback.callback(1, nameEt.getText().toString());
            }
            dismiss();
        });
        cancleBtn.setOnClickListener(v -> {
            if (this.callback != null) {
                this.callback.callback(0, nameEt.getText().toString());
            }
            dismiss();
        });
        setContentView(view);
    }

    /**
     * The longest name that can be entered, in characters.
     */
    public void setMaxEms(int max) {
        // Replaces any filters already on the field with one LengthFilter; for example,
        // setMaxEms(10) stops typing at 10 characters.
        nameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public void setOldName(String name) {
        nameEt.setText(name);
        // Puts the cursor after the last character so typing continues the old name. The length is
        // read back from the field rather than from name, so a null name gives position 0.
        nameEt.setSelection(nameEt.getText().length());
    }

    public void setContent(String content) {
        title.setText(content);
    }

    public void setContent(int resId) {
        title.setText(resId);
    }

    /**
     * The hint shown in the empty name field.
     */
    public void setHintName(int resId) {
        nameEt.setHint(resId);
    }

    public void setSureBtn(int resId) {
        sureBtn.setText(resId);
    }

    public void setCancleBtn(int resId) {
        cancleBtn.setText(resId);
    }
}
