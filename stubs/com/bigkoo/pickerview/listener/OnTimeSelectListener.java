// Stand-in for the Android-PickerView library's time callback: the picker hands the confirmed
// date and the confirm button to it.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
