// Stand-in for the Android-PickerView library's options callback: the picker hands the index
// chosen in each column (0 for a column it does not show) and the confirm button to it.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
