package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback3;

/**
 * Offers to keep the infrared codes a remote now uses as a named code library: a heading, a line
 * for the library's name (started with setOldName, usually the brand) and one for the remote's
 * model, and cancel and save buttons. Save reports 1 with the name and the model as typed,
 * untrimmed; cancel reports 0 with them; either then closes the dialog. Callers check the name.
 */
public class SaveCodeDialog extends Dialog {
    private final Callback3 callback;
    private final EditText nameEt;
    private final EditText modelEt;
    private final TextView sureBtn;
    private final TextView cancleBtn;

    public SaveCodeDialog(Context context, Callback3 callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_save_code, null);
        nameEt = view.findViewById(R.id.et_code_name);
        modelEt = view.findViewById(R.id.et_code_model);
        sureBtn = view.findViewById(R.id.dialog_confirm_sure);
        cancleBtn = view.findViewById(R.id.dialog_confirm_cancle);
        sureBtn.setOnClickListener(v -> answer(1));
        cancleBtn.setOnClickListener(v -> answer(0));
        setContentView(view);
    }

    private void answer(int position) {
        dismiss();
        if (callback != null) {
            callback.callback(position, nameEt.getText().toString(), modelEt.getText().toString());
        }
    }

    /**
     * Starts the name line with the given name, the cursor at its end.
     */
    public void setOldName(String name) {
        nameEt.setText(name);
        nameEt.setSelection(nameEt.getText().length());
    }

    public void setSureBtn(int resId) {
        sureBtn.setText(resId);
    }

    public void setCancleBtn(String text) {
        cancleBtn.setText(text);
    }
}
