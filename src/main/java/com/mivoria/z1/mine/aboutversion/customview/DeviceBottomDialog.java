package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * The action sheet of a device screen: a column of choices over a cancel button, each choice
 * reporting its fixed number to the Callback after the sheet closes (cancel reports nothing).
 * From the top: voice declaration (3), the content choice (2, moving the device by default),
 * the learn choice (4), renaming (5), the alias (7) and, in red at the bottom, deleting (1).
 * A screen relabels a choice for its own use, e.g. setContent(R.string.x) makes choice 2 read x,
 * or hides it with the same setter without text; the setters return the sheet. The screens put
 * the window at the bottom, full width, before show().
 */
public class DeviceBottomDialog extends Dialog {
    private final Callback callback;
    private final TextView contentTv;
    private final TextView learnTv;
    private final TextView otherNameTv;
    private final TextView sureTv;

    public DeviceBottomDialog(Context context, Callback callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_device_bottom, null);
        contentTv = view.findViewById(R.id.tv_bottom_content);
        learnTv = view.findViewById(R.id.tv_bottom_learn);
        otherNameTv = view.findViewById(R.id.tv_bottom_other_name);
        sureTv = view.findViewById(R.id.tv_bottom_sure);
        report(view.findViewById(R.id.tv_bottom_sure), 1);
        report(contentTv, 2);
        report(view.findViewById(R.id.tv_bottom_top), 3);
        report(learnTv, 4);
        report(view.findViewById(R.id.tv_bottom_modify_name), 5);
        report(otherNameTv, 7);
        view.findViewById(R.id.tv_bottom_cancel).setOnClickListener(v -> dismiss());
        setContentView(view);
    }

    private void report(View item, int position) {
        item.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.callback(position);
            }
        });
    }

    /** Choice 2 reads the given text. */
    public DeviceBottomDialog setContent(int resId) {
        contentTv.setText(resId);
        contentTv.setVisibility(View.VISIBLE);
        return this;
    }

    /** Hides choice 2. */
    public DeviceBottomDialog setContent() {
        contentTv.setVisibility(View.GONE);
        return this;
    }

    /** Choice 4 reads the given text. */
    public DeviceBottomDialog setLearnTxt(int resId) {
        learnTv.setText(resId);
        learnTv.setVisibility(View.VISIBLE);
        return this;
    }

    /** Hides choice 4. */
    public DeviceBottomDialog setLearn() {
        learnTv.setVisibility(View.GONE);
        return this;
    }

    /** The delete choice (1) reads the given text. */
    public DeviceBottomDialog setSureBtnTxt(int resId) {
        sureTv.setText(resId);
        sureTv.setVisibility(View.VISIBLE);
        return this;
    }

    /** Hides the delete choice (1). */
    public DeviceBottomDialog setSureBtn() {
        sureTv.setVisibility(View.GONE);
        return this;
    }

    /** Hides the alias choice (7). */
    public DeviceBottomDialog setOtherNameGone() {
        otherNameTv.setVisibility(View.GONE);
        return this;
    }
}
