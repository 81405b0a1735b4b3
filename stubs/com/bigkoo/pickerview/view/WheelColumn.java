// Part of the Android-PickerView stand-in: one column of a picker, an android.widget.NumberPicker
// that reports every change of its value, made by a finger or by setValue, so that the columns
// after it (the days of a month, a linked list of options) follow at once.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

class WheelColumn extends NumberPicker {

    interface OnPickListener {
        void onPick(WheelColumn column);
    }

    private final PickerOptions options;
    private final String label;
    private OnPickListener onPickListener;

    WheelColumn(Context context, PickerOptions options, String label) {
        super(context);
        this.options = options;
        this.label = label == null ? "" : label;
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(options.textColorCenter);
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                    context.getResources().getDisplayMetrics()));
        }
        setOnValueChangedListener((picker, oldVal, newVal) -> notifyPick());
    }

    void setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
    }

    @Override
    public void setValue(int value) {
        int old = getValue();
        super.setValue(value);
        if (old != getValue()) {
            notifyPick();
        }
    }

    /**
     * Gives the column the values min..max shown as texts (an entry carries the unit unless the
     * unit is shown once beside the column); the value stays where it was, within the new range.
     * No texts at all leaves one blank, disabled entry.
     */
    void setEntries(int min, String[] texts) {
        int old = getValue();
        boolean empty = texts.length == 0;
        String[] shown = empty ? new String[]{""} : new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            shown[i] = options.centerLabel ? texts[i] : texts[i] + label;
        }
        setDisplayedValues(null);
        setMinValue(min);
        setMaxValue(min + shown.length - 1);
        setDisplayedValues(shown);
        setWrapSelectorWheel(options.cyclic);
        setEnabled(!empty);
        if (old != getValue()) {
            notifyPick();
        }
    }

    private void notifyPick() {
        if (onPickListener != null) {
            onPickListener.onPick(this);
        }
    }
}
