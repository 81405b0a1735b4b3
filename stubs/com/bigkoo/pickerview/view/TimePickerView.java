// Stand-in for the Android-PickerView library's time picker: up to six NumberPicker columns
// (year 1900-2100, month, day, hour, minute, second; setType says which show), opening on the
// date given by setDate (now by default). The day column follows the year and month. Confirm
// hands the date the columns make to OnTimeSelectListener; hidden columns keep the values of
// the date set. Column tags: "year", "month", "day", "hour", "minute", "second".
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView extends BasePickerView {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;
    private static final String[] TAGS = {"year", "month", "day", "hour", "minute", "second"};

    private final WheelColumn[] columns = new WheelColumn[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < columns.length; i++) {
            String label = options.labels != null && i < options.labels.length ? options.labels[i] : "";
            columns[i] = addColumn(TAGS[i], label);
            boolean shown = options.type != null && i < options.type.length && options.type[i];
            ((View) columns[i].getParent()).setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        columns[0].setEntries(MIN_YEAR, numbers(MIN_YEAR, MAX_YEAR, "%d"));
        columns[1].setEntries(1, numbers(1, 12, "%02d"));
        columns[3].setEntries(0, numbers(0, 23, "%02d"));
        columns[4].setEntries(0, numbers(0, 59, "%02d"));
        columns[5].setEntries(0, numbers(0, 59, "%02d"));
        columns[0].setOnPickListener(column -> refreshDays());
        columns[1].setOnPickListener(column -> refreshDays());
        setDate(Calendar.getInstance());
    }

    /** Turns the columns to the given date (a year outside 1900-2100 goes to the nearest end). */
    public void setDate(Calendar date) {
        columns[0].setValue(Math.max(MIN_YEAR, Math.min(MAX_YEAR, date.get(Calendar.YEAR))));
        columns[1].setValue(date.get(Calendar.MONTH) + 1);
        refreshDays();
        columns[2].setValue(date.get(Calendar.DAY_OF_MONTH));
        columns[3].setValue(date.get(Calendar.HOUR_OF_DAY));
        columns[4].setValue(date.get(Calendar.MINUTE));
        columns[5].setValue(date.get(Calendar.SECOND));
    }

    @Override
    protected void returnData(View v) {
        if (options.timeSelectListener == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(columns[0].getValue(), columns[1].getValue() - 1, columns[2].getValue(),
                columns[3].getValue(), columns[4].getValue(), columns[5].getValue());
        options.timeSelectListener.onTimeSelect(calendar.getTime(), v);
    }

    /** Gives the day column the days of the month shown, keeping the day within them. */
    private void refreshDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(columns[0].getValue(), columns[1].getValue() - 1, 1);
        columns[2].setEntries(1, numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
    }

    private static String[] numbers(int from, int to, String format) {
        String[] texts = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            texts[i - from] = String.format(Locale.ROOT, format, i);
        }
        return texts;
    }
}
