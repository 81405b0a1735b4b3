package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;

/**
 * A dialog that asks for a new name (of a device, a home, a mode...) or for a number: a heading,
 * one input line and cancel and save buttons. Save reports 1 with the text as typed, untrimmed;
 * cancel reports 0 with the text; either then closes the dialog. Callers check the text
 * themselves.
 */
public class RenameNameDialog extends Dialog {
    private final Callback1 callback;
    private final TextView title;
    private final EditText nameEt;
    private final TextView sureBtn;
    private final TextView cancleBtn;

    public RenameNameDialog(Context context, Callback1 callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename_name, null);
        title = view.findViewById(R.id.dialog_confirm_title);
        nameEt = view.findViewById(R.id.et_name);
        sureBtn = view.findViewById(R.id.dialog_confirm_sure);
        cancleBtn = view.findViewById(R.id.dialog_confirm_cancle);
        sureBtn.setOnClickListener(v -> {
            dismiss();
            if (this.callback != null) {
                this.callback.callback(1, nameEt.getText().toString());
            }
        });
        cancleBtn.setOnClickListener(v -> {
            dismiss();
            if (this.callback != null) {
                this.callback.callback(0, nameEt.getText().toString());
            }
        });
        setContentView(view);
    }

    /**
     * The longest text that can be entered, in characters.
     */
    public void setMaxEms(int max) {
        nameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * The grey hint shown while the line is empty.
     */
    public void setHintName(String hint) {
        nameEt.setHint(hint);
    }

    /**
     * Starts the line with the current name, the cursor at its end.
     */
    public void setOldName(String name) {
        nameEt.setText(name);
        nameEt.setSelection(nameEt.getText().length());
    }

    /**
     * Takes a number with an optional decimal part instead of text (an area in square metres).
     */
    public void setInsertType() {
        nameEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void setContent(String content) {
        title.setText(content);
    }

    public void setContent(int resId) {
        title.setText(resId);
    }

    public void setSureBtn(int resId) {
        sureBtn.setText(resId);
    }

    public void setCancleBtn(int resId) {
        cancleBtn.setText(resId);
    }
}
