/*
 * Closes the soft keyboard when the user touches the screen outside the text box being typed in,
 * as the sign-up, password and sharing screens do from dispatchTouchEvent on every finger-down.
 */
package com.mivoria.z1.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    /**
     * Hides the keyboard and clears the box's focus when the focused view is a text box and the
     * touch lies outside it; anything else is left as it is.
     */
    public static void hideKeyboard(MotionEvent ev, View focus, Activity activity) {
        if (ev == null || activity == null || !isShouldHideInput(focus, ev)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        focus.clearFocus();
    }

    /** Whether the touch falls outside the focused text box. */
    public static boolean isShouldHideInput(View focus, MotionEvent ev) {
        if (!(focus instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        focus.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x < location[0] || x > location[0] + focus.getWidth()
                || y < location[1] || y > location[1] + focus.getHeight();
    }
}
