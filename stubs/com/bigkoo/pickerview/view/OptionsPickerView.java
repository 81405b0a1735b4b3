// Stand-in for the Android-PickerView library's options picker: one to three NumberPicker
// columns filled by setPicker. The lists are linked: the second column shows the list that the
// first column's choice indexes in options2Items, the third the list under the first two
// choices. An empty list shows one blank entry and reports index 0. Confirm hands the three
// indexes to OnOptionsSelectListener. Column tags: "options1", "options2", "options3".
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final WheelColumn[] columns = new WheelColumn[3];
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < columns.length; i++) {
            String label = options.labels != null && i < options.labels.length ? options.labels[i] : "";
            columns[i] = addColumn("options" + (i + 1), label);
            ((View) columns[i].getParent()).setVisibility(View.GONE);
        }
        columns[0].setOnPickListener(column -> fill(1));
        columns[1].setOnPickListener(column -> fill(2));
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        ((View) columns[0].getParent()).setVisibility(View.VISIBLE);
        ((View) columns[1].getParent()).setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        ((View) columns[2].getParent()).setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        fill(0);
    }

    public void setSelectOptions(int option1) {
        columns[0].setValue(option1);
    }

    public void setSelectOptions(int option1, int option2) {
        columns[0].setValue(option1);
        columns[1].setValue(option2);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        columns[0].setValue(option1);
        columns[1].setValue(option2);
        columns[2].setValue(option3);
    }

    @Override
    protected void returnData(View v) {
        if (options.optionsSelectListener == null) {
            return;
        }
        int[] chosen = new int[3];
        for (int i = 0; i < columns.length; i++) {
            List<T> items = itemsOf(i);
            chosen[i] = items == null || items.isEmpty() ? 0 : columns[i].getValue();
        }
        options.optionsSelectListener.onOptionsSelect(chosen[0], chosen[1], chosen[2], v);
    }

    /** Fills the column from its list, then the columns after it, which depend on its choice. */
    private void fill(int column) {
        for (int i = column; i < columns.length; i++) {
            List<T> items = itemsOf(i);
            String[] texts = new String[items == null ? 0 : items.size()];
            for (int j = 0; j < texts.length; j++) {
                texts[j] = String.valueOf(items.get(j));
            }
            columns[i].setEntries(0, texts);
        }
    }

    /** The list the column shows under the choices of the columns before it, or null. */
    private List<T> itemsOf(int column) {
        if (column == 0) {
            return options1Items;
        }
        int first = columns[0].getValue();
        if (column == 1) {
            return options2Items == null || first >= options2Items.size() ? null : options2Items.get(first);
        }
        int second = columns[1].getValue();
        if (options3Items == null || first >= options3Items.size()) {
            return null;
        }
        List<List<T>> under = options3Items.get(first);
        return under == null || second >= under.size() ? null : under.get(second);
    }
}
