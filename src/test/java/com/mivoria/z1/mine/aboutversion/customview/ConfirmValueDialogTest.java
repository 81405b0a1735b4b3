/*
 * Tests ConfirmValueDialog, which edits one device's settings for a type and model code and
 * reports, through one callback, the button, a value, a mode code and the settings list. The tests
 * build it from SettingsBean lists, move its seek bar, pick from its mode popup or set rows in its
 * function popup, then read the last entry of answers. Confirm reports 1 and cancel 0;
 * temperatures come back as degrees, percents as the raw percent, and modes as codes that reopen
 * on the same label. Function choices are checked through the values written back into the
 * settings list itself.
 */
package com.mivoria.z1.mine.aboutversion.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class ConfirmValueDialogTest {
    private AppCompatActivity activity;
    /** What the dialog handed back: button, value, mode, settings. */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static SettingsBean setting(String name, String value) {
        SettingsBean bean = new SettingsBean();
        bean.setName(name);
        bean.setValue(value);
        return bean;
    }

    /** A device's stored settings: its mode, and a temperature for the air conditioners. */
    private static SettingsBean[] settings(String type, String modeName, String mode) {
        // Types 001 and 040 also get a temperature of 24; every other type gets only the mode
        // setting.
        if (type.equals("001") || type.equals("040")) {
            return new SettingsBean[]{setting(modeName, mode), setting("temperature", "24")};
        }
        return new SettingsBean[]{setting(modeName, mode)};
    }

    private Dialog build(String type, String model, List<SettingsBean> settings) {
        // The callback's four arguments are recorded as one array, in the order they are received.
        return new ConfirmValueDialog(activity, settings, type, model,
                (position, value, mode, functions) -> answers.add(new Object[]{position, value, mode, functions}));
    }

    private Dialog build(String type, String model, SettingsBean... settings) {
        // Copied into an ArrayList so the dialog receives a resizable list rather than the
        // fixed-size view that Arrays.asList gives.
        return build(type, model, new ArrayList<>(Arrays.asList(settings)));
    }

    private Dialog open(String type, String model, List<SettingsBean> settings) {
        Dialog dialog = build(type, model, settings);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertSame(dialog, shown);
        return shown;
    }

    private Dialog open(String type, String model, SettingsBean... settings) {
        return open(type, model, new ArrayList<>(Arrays.asList(settings)));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        // Robolectric records the popup shown last in the application; if the tap did not open
        // one, these checks fail.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Opens the mode list, picks the entry at index and answers its label. */
    private static String pickMode(Dialog dialog, int index) {
        dialog.findViewById(R.id.rl_model_choose).performClick();
        PopupWindow popup = latestPopup();
        ListView list = popup.getContentView().findViewById(R.id.lv_ranking);
        ListAdapter adapter = list.getAdapter();
        // The label is read from the adapter first, and performItemClick goes through the list's
        // item listener as a tap would; the popup must close once the pick is handled.
        String label = (String) adapter.getItem(index);
        list.performItemClick(adapter.getView(index, null, list), index, adapter.getItemId(index));
        assertFalse(popup.isShowing());
        return label;
    }

    private static int modeCount(Dialog dialog) {
        dialog.findViewById(R.id.rl_model_choose).performClick();
        PopupWindow popup = latestPopup();
        int count = ((ListView) popup.getContentView().findViewById(R.id.lv_ranking)).getAdapter().getCount();
        // Dismissed so that no popup is left open after counting.
        popup.dismiss();
        return count;
    }

    private Object[] confirm(Dialog dialog) {
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        // Each tap appends an answer, so the last one belongs to this tap.
        return answers.get(answers.size() - 1);
    }

    @Test
    public void airConditionerHandsBackTheDraggedTemperatureAndThePickedMode() {
        // As the air conditioner's screen opens it for the state it starts in.
        List<SettingsBean> settings = new ArrayList<>(List.of(setting("mode", "cold"), setting("temperature", "26")));
        Dialog shown = open("001", "1", settings);
        assertEquals("26℃", text(shown, R.id.dialog_seek_progress));
        assertEquals("制冷模式", text(shown, R.id.tv_model_name));
        SeekBar bar = shown.findViewById(R.id.sb_lightness);
        // The stored 26 degrees opens at progress 71 of the bar.
        assertEquals(71, bar.getProgress());

        // Setting the progress in code still fires the bar's change listener, so the label
        // follows; the end of the bar, 100, reads 30 degrees.
        bar.setProgress(100);
        assertEquals("30℃", text(shown, R.id.dialog_seek_progress));
        assertEquals("除湿模式", pickMode(shown, 2));
        assertEquals("除湿模式", text(shown, R.id.tv_model_name));

        Object[] answer = confirm(shown);
        assertFalse(shown.isShowing());
        assertEquals(1, answer[0]);
        assertEquals("30", answer[1]);
        assertEquals("dehumidification", answer[2]);
        // The settings list reported is the same object that was passed in.
        assertSame(settings, answer[3]);
    }

    @Test
    public void storedValuesAreNormalisedAndCancelHandsThemBackWithZero() {
        Dialog shown = open("001", "1", setting("mode", "auto"), setting("temperature", "100"));
        // A temperature of 100 opens at 26 degrees and progress 71, and the stored auto mode opens
        // on the same label as cold.
        assertEquals("26℃", text(shown, R.id.dialog_seek_progress));
        assertEquals(71, ((SeekBar) shown.findViewById(R.id.sb_lightness)).getProgress());
        assertEquals("制冷模式", text(shown, R.id.tv_model_name));

        shown.findViewById(R.id.dialog_confirm_cancle).performClick();
        assertFalse(shown.isShowing());
        Object[] answer = answers.get(0);
        // Cancel still reports the opening temperature and mode code, with 0 as the button.
        assertEquals(0, answer[0]);
        assertEquals("26", answer[1]);
        assertEquals("cold", answer[2]);
    }

    @Test
    public void percentDeviceShowsAndHandsBackTheRawPercent() {
        Dialog shown = open("002", "1", setting("brightness", "40"));
        // A type with no mode list hides the mode row.
        assertEquals(View.GONE, shown.findViewById(R.id.rl_model).getVisibility());
        assertEquals("40%", text(shown, R.id.dialog_seek_progress));
        SeekBar bar = shown.findViewById(R.id.sb_lightness);
        // For this type the progress is the stored percent, with no conversion.
        assertEquals(40, bar.getProgress());

        bar.setProgress(75);
        assertEquals("75%", text(shown, R.id.dialog_seek_progress));
        Object[] answer = confirm(shown);
        assertFalse(shown.isShowing());
        assertEquals(1, answer[0]);
        assertEquals("75", answer[1]);
        // With no mode, the mode code is an empty string.
        assertEquals("", answer[2]);
    }

    /**
     * For each device type with a mode list, the entry picked is shown with its label, a code of
     * its own is handed back, and a dialog opened on that code shows the same label again.
     */
    @Test
    public void everyPickedModeIsShownAgainWithItsLabel() {
        Object[][] kinds = {
                // type, model, setting that carries the mode, list size, entries picked (all if none)
                {"001", "1", "mode", 3, null},
                {"040", "1", "mode", 3, null},
                {"019", "1", "function", 2, null},
                {"053", "1", "power", 2, null},
                {"058", "1", "mode", 5, null},
                {"047", "1", "mode", 32, null},
                // The other light strip model differs from model 1 only at these four entries.
                {"047", "0", "mode", 20, new int[]{7, 11, 15, 19}},
        };
        for (Object[] kind : kinds) {
            String type = (String) kind[0];
            String model = (String) kind[1];
            String modeName = (String) kind[2];
            // Built, not shown, to keep this fast; the list may be opened again and again.
            Dialog dialog = build(type, model, settings(type, modeName, ""));
            int count = modeCount(dialog);
            // The messages carry the type and model so that a failing row can be identified.
            assertEquals(type + "/" + model, kind[3], count);
            int[] picks = kind[4] != null ? (int[]) kind[4] : IntStream.range(0, count).toArray();
            List<String> codes = new ArrayList<>();
            for (int i : picks) {
                String label = pickMode(dialog, i);
                String where = type + "/" + model + " #" + i + " " + label;
                assertEquals(where, label, text(dialog, R.id.tv_model_name));
                String code = (String) confirm(dialog)[2];
                // No two picked entries in one row may report the same code.
                assertFalse(where + " code " + code + " handed back twice", codes.contains(code));
                codes.add(code);

                // A dialog built on the reported code must show the same label, so codes and
                // labels map both ways.
                Dialog again = build(type, model, settings(type, modeName, code));
                assertEquals(where + " reopened on " + code, label, text(again, R.id.tv_model_name));
            }
        }
    }

    @Test
    public void functionListSetsEachFunctionAndSummarisesIt() {
        // The first setting holds the mode; the other three are functions whose values the rows
        // will rewrite.
        List<SettingsBean> settings = new ArrayList<>(List.of(setting("function", "down"), setting("stoving", "100"),
                setting("disinfect", "disinfect"), setting("airdrying", "airdryingoff")));
        Dialog shown = open("019", "1", settings);
        assertEquals("下降", text(shown, R.id.tv_model_name));
        // The opening summary covers disinfect and airdrying from their stored values; stoving,
        // stored as 100, is not in it.
        assertEquals("消毒开、风干关", text(shown, R.id.tv_function_name));

        shown.findViewById(R.id.rl_function_choose).performClick();
        PopupWindow popup = latestPopup();
        // Idling the main looper lets the RecyclerView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = popup.getContentView().findViewById(R.id.recyclerView);
        assertEquals(3, rows.getChildCount());
        // The function rows follow the order of the settings after the mode, with stoving first.
        assertEquals("烘干", text(rows.getChildAt(0), R.id.tv_function_name));
        tap(rows, 0, R.id.rb_on);
        tap(rows, 1, R.id.rb_off);
        tap(rows, 2, R.id.rb_none);
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.rb_on)).isChecked());
        assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.rb_off)).isChecked());
        assertTrue(((RadioButton) rows.getChildAt(2).findViewById(R.id.rb_none)).isChecked());
        // The summary now names stoving on and disinfect off, and airdrying, set to none, drops
        // out.
        assertEquals("烘干开、消毒关", text(shown, R.id.tv_function_name));

        Object[] answer = confirm(shown);
        assertFalse(shown.isShowing());
        assertEquals(1, answer[0]);
        // Function changes leave the mode code as it was.
        assertEquals("down", answer[2]);
        // Confirming wrote each choice back into the list: on gives the bare name (stoving), off
        // gives the name plus off (disinfectoff), and none gives an empty value.
        assertEquals("stoving", valueOf(settings, "stoving"));
        assertEquals("disinfectoff", valueOf(settings, "disinfect"));
        assertEquals("", valueOf(settings, "airdrying"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a choice in a row, then lets the list lay out again as it would between two taps. */
    private static void tap(RecyclerView rows, int row, int choice) {
        rows.getChildAt(row).findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first setting with that name, or null when no setting has it.
     */
    private static String valueOf(List<SettingsBean> settings, String name) {
        for (SettingsBean bean : settings) {
            if (bean.getName().equals(name)) {
                return bean.getValue();
            }
        }
        return null;
    }
}
