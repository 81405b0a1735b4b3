package com.bigkoo.pickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static View shownPicker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void hourMinutePickerOpensOnTheDateSetAndHandsBackTheTurnedTime() {
        Date[] picked = new Date[1];
        TimePickerView picker = new TimePickerBuilder(activity, (date, v) -> picked[0] = date)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "点", "分", "")
                .isCenterLabel(false)
                .setDecorView(null)
                .build();
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.FEBRUARY, 10, 8, 30, 0);
        picker.setDate(start);
        picker.show();

        View root = shownPicker();
        NumberPicker hour = root.findViewWithTag("hour");
        NumberPicker minute = root.findViewWithTag("minute");
        assertEquals(8, hour.getValue());
        assertEquals(30, minute.getValue());
        assertEquals("08点", hour.getDisplayedValues()[8]);
        assertEquals(View.GONE, ((View) root.findViewWithTag("year").getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) hour.getParent()).getVisibility());
        hour.setValue(19);
        minute.setValue(5);
        root.findViewWithTag("submit").performClick();

        assertEquals("2024-02-10 19:05", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(picked[0]));
        assertFalse(picker.isShowing());
    }

    @Test
    public void dayColumnFollowsYearAndMonthAndCancelHandsNothingBack() {
        Date[] picked = new Date[1];
        TimePickerView picker = new TimePickerBuilder(activity, (date, v) -> picked[0] = date)
                .setType(new boolean[]{true, true, true, true, true, false}).build();
        Calendar start = Calendar.getInstance();
        start.set(2023, Calendar.JANUARY, 31, 10, 0, 0);
        picker.setDate(start);
        picker.show();

        View root = shownPicker();
        NumberPicker year = root.findViewWithTag("year");
        NumberPicker month = root.findViewWithTag("month");
        NumberPicker day = root.findViewWithTag("day");
        month.setValue(2);
        assertEquals(28, day.getMaxValue());
        assertEquals(28, day.getValue());
        year.setValue(2024);
        assertEquals(29, day.getMaxValue());
        root.findViewWithTag("cancel").performClick();
        assertNull(picked[0]);
        assertFalse(picker.isShowing());
    }

    @Test
    public void linkedOptionsFollowTheFirstColumnAndAnEmptyListGivesIndexZero() {
        List<String> floors = Arrays.asList("3层", "2层", "1层");
        List<List<String>> above = Arrays.asList(Collections.emptyList(),
                Collections.singletonList("3层"), Arrays.asList("3层", "2层"));
        int[] picked = new int[3];
        OptionsPickerView picker = new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> {
            picked[0] = o1;
            picked[1] = o2;
            picked[2] = o3;
        }).setLabels("   ～", "", "").build();
        picker.setPicker(floors, above);
        picker.setSelectOptions(2, 1);
        picker.show();

        View root = shownPicker();
        NumberPicker first = root.findViewWithTag("options1");
        NumberPicker second = root.findViewWithTag("options2");
        assertEquals(2, first.getValue());
        assertEquals(Arrays.asList("3层", "2层"), Arrays.asList(second.getDisplayedValues()));
        assertEquals(1, second.getValue());
        assertEquals(View.GONE, ((View) root.findViewWithTag("options3").getParent()).getVisibility());
        root.findViewWithTag("submit").performClick();
        assertEquals(2, picked[0]);
        assertEquals(1, picked[1]);

        picker.show();
        first.setValue(0);
        assertFalse(second.isEnabled());
        root.findViewWithTag("submit").performClick();
        assertEquals(0, picked[0]);
        assertEquals(0, picked[1]);
        assertEquals(0, picked[2]);
    }

    @Test
    public void singleColumnPickerHandsBackTheChosenIndex() {
        int[] picked = {-1};
        OptionsPickerView picker = new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> picked[0] = o1)
                .setTextColorCenter(0xFF000000).build();
        picker.setPicker(Arrays.asList("空调控制器", "新风控制器", "地暖控制器"));
        picker.setSelectOptions(1);
        picker.show();

        View root = shownPicker();
        assertEquals(View.GONE, ((View) root.findViewWithTag("options2").getParent()).getVisibility());
        NumberPicker first = root.findViewWithTag("options1");
        assertEquals(1, first.getValue());
        first.setValue(2);
        root.findViewWithTag("submit").performClick();
        assertEquals(2, picked[0]);
    }
}
