/*
 * Inflates pop_plug_type, puts the given value into its et_value field and, when tv_position_sure
 * is tapped, hands the field's current text to the listener and closes. The popup spans the screen
 * width, is as tall as its content and sits on a white background.
 */
package com.mivoria.z1.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mivoria.z1.R;

/**
 * A popup that edits one value, starting from the one given, and reports it on confirm.
 */
public class PlugTypePopupWindow extends PopupWindow {

    public interface OnCompleteListener {
        /**
         * Receives the field's text exactly as typed, with no trimming or checking, even though
         * the parameter is named time.
         */
        void onComplete(String time);
    }

    public PlugTypePopupWindow(Context context, String value, OnCompleteListener listener) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_plug_type, null);
        EditText valueEt = contentView.findViewById(R.id.et_value);
        valueEt.setText(value);
        // The listener may be null. dismiss() still runs in that case, and it always runs after
        // the listener, so the popup closes on every confirm.
        contentView.findViewById(R.id.tv_position_sure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onComplete(valueEt.getText().toString());
            }
            dismiss();
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so that the EditText can take keyboard input inside the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }
}
