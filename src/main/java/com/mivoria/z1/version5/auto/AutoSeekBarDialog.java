/*
 * Lets the user pick one number for a device function of an automation or trigger with a seek
 * bar: a temperature for an air conditioner (type "001", 16 to 30 ℃), a brightness for a light
 * ("008", 1 to 100 %), an opening for a curtain ("009") or any other type (0 to 100 %). The bar
 * starts at the value handed in; a value that is empty or not a number starts it at the type's
 * default (26 ℃ or 50 %), and one out of range is pulled into it. Save reports 1, the chosen
 * number as a string ("24") and how it reads ("温度 24℃") through Callback3; cancel reports 0
 * with the value handed in, unchanged. Either closes the dialog.
 */
package com.mivoria.z1.version5.auto;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback3;

public class AutoSeekBarDialog extends Dialog {
    private final Callback3 callback;
    private final TextView topTxt;
    private final TextView content;
    private final TextView progressTv;
    private final TextView sureBtn;
    private final TextView cancleBtn;
    /**
     * Lowest and highest value of the type; the bar runs from 0 to max - min.
     */
    private final int min;
    private final int max;
    /**
     * "℃" for the air conditioner, "%" for the others.
     */
    private final String unit;
    /**
     * The value handed in, given back unchanged on cancel.
     */
    private final String oldValue;
    private int value;

    public AutoSeekBarDialog(Context context, String deviceType, String value, Callback3 callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        this.oldValue = value;
        int def;
        if ("001".equals(deviceType)) {
            min = 16;
            max = 30;
            def = 26;
            unit = "℃";
        } else if ("008".equals(deviceType)) {
            min = 1;
            max = 100;
            def = 50;
            unit = "%";
        } else {
            min = 0;
            max = 100;
            def = 50;
            unit = "%";
        }
        this.value = clamp(parse(value, def));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_auto_seek_bar, null);
        topTxt = view.findViewById(R.id.dialog_confirm_top);
        content = view.findViewById(R.id.tv_seek_name);
        progressTv = view.findViewById(R.id.dialog_seek_progress);
        SeekBar seekBar = view.findViewById(R.id.sb_value);
        TextView minTv = view.findViewById(R.id.tv_seek_min);
        TextView maxTv = view.findViewById(R.id.tv_seek_max);
        sureBtn = view.findViewById(R.id.dialog_confirm_sure);
        cancleBtn = view.findViewById(R.id.dialog_confirm_cancle);

        minTv.setText(min + unit);
        maxTv.setText(max + unit);
        seekBar.setMax(max - min);
        seekBar.setProgress(this.value - min);
        progressTv.setText(this.value + unit);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AutoSeekBarDialog.this.value = min + progress;
                progressTv.setText(AutoSeekBarDialog.this.value + unit);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sureBtn.setOnClickListener(v -> {
            dismiss();
            if (this.callback != null) {
                String instructions = content.getText().toString().trim();
                if (!instructions.isEmpty()) {
                    instructions += " ";
                }
                this.callback.callback(1, String.valueOf(this.value), instructions + this.value + unit);
            }
        });
        cancleBtn.setOnClickListener(v -> {
            dismiss();
            if (this.callback != null) {
                this.callback.callback(0, oldValue, "");
            }
        });
        setContentView(view);
    }

    private static int parse(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private int clamp(int v) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * The heading, e.g. "温度".
     */
    public void setTopTxt(String txt) {
        topTxt.setText(txt);
    }

    /**
     * The name shown before the value, e.g. "亮度" or "打开".
     */
    public void setContent(String txt) {
        content.setText(txt);
    }

    public void setSureBtn(int resId) {
        sureBtn.setText(resId);
    }

    public void setCancleBtn(int resId) {
        cancleBtn.setText(resId);
    }
}
