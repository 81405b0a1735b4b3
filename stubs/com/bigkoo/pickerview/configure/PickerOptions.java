// Stand-in for the Android-PickerView library's settings: what the builders collect and the
// picker views read when they build their dialog.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {

    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;

    /** Columns of the time picker: year, month, day, hour, minute, second. */
    public boolean[] type = {true, true, true, false, false, false};
    /** Units of the time picker's six columns, or of the options picker's three. */
    public String[] labels;
    /** True: a column's unit is shown once beside it; false: every entry carries it. */
    public boolean centerLabel = true;
    public boolean cyclic = false;
    public String titleText = "";
    /** Colour of the lines between the title bar and the columns. */
    public int dividerColor = 0xFFD5D5D5;
    /** Colour of the column text, in sp for the size. */
    public int textColorCenter = 0xFF2A2A2A;
    public int contentTextSize = 18;
    /** Colour of the mask around the panel. */
    public int outSideColor = 0x60000000;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
