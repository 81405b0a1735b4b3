package com.mivoria.z1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.mivoria.z1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The repeat-days picker and the mode picker, started as TimeSettingActivity starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatAndModelPickerTest {

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repeatPickerTicksThePresetAndHandsBackMaskAndNames() {
        Intent start = new Intent().putExtra("repeatTime", "1000100");
        ReapetTimeActivity activity = Robolectric.buildActivity(ReapetTimeActivity.class, start).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_week_1)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_week_5)).isChecked());
        // Friday off by its row, Wednesday on by its box.
        click(activity, R.id.rl_week_5);
        click(activity, R.id.cb_week_3);
        click(activity, R.id.iv_funtion);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        Intent result = shadow.getResultIntent();
        assertEquals("1010000", result.getStringExtra("week"));
        assertEquals("周一  周三", result.getStringExtra("modelRepeat"));
    }

    @Test
    public void repeatPickerWithNoDayHandsBackAOneTimeRun() {
        ReapetTimeActivity activity = Robolectric.buildActivity(ReapetTimeActivity.class, new Intent()).setup().get();
        click(activity, R.id.iv_funtion);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("0000000", result.getStringExtra("week"));
        assertEquals("", result.getStringExtra("modelRepeat"));
    }

    @Test
    public void repeatPickerNamesWorkDays() {
        Intent start = new Intent().putExtra("repeatTime", "1111100");
        ReapetTimeActivity activity = Robolectric.buildActivity(ReapetTimeActivity.class, start).setup().get();
        click(activity, R.id.iv_funtion);
        assertEquals("工作日", shadowOf(activity).getResultIntent().getStringExtra("modelRepeat"));
    }

    @Test
    public void modelPickerTicksTheCurrentModeAndHandsBackTheChosenName() {
        Intent start = new Intent().putExtra("modelNow", "睡眠模式");
        ModelSelectActivity activity = Robolectric.buildActivity(ModelSelectActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_model_check_3).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_model_check_1).getVisibility());
        click(activity, R.id.rl_model_2);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("离家模式", result.getStringExtra("modelSelect"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backLeavesWithoutAResult() {
        ModelSelectActivity activity = Robolectric.buildActivity(ModelSelectActivity.class, new Intent()).setup().get();
        click(activity, R.id.rl_back);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
