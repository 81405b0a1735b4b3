/*
 * Checks the time page of a preset mode against times seeded in the cloud. setUp adds one saved
 * time for mode "4" and one for mode "2". show() hosts a fresh TimeSettingFragment built with a
 * main-looper Handler, and the tests read the labels and the message codes that handler received.
 * The mode, repeat and time rows are driven by delivering results for the screens they open and by
 * setting the tagged pickers of the time dialog.
 */
package com.mivoria.z1.fragment.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.model.ModelSelectActivity;
import com.mivoria.z1.model.ReapetTimeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The time page of one preset mode, hosted as the fragment asks: a screen whose intent carries
 * the mode ("model") and "isAdd", and a handler that is told each result.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSettingFragmentTest {
    /**
     * Holds the what of every Message the fragment sends to its handler, in arrival order.
     */
    private final List<Integer> told = new ArrayList<>();
    private AppCompatActivity host;
    private View page;

    @Before
    public void setUp() {
        TestCloud.pointAppAtCloud();
        // Seeded with empty house and mode ids, so only the mode type, time and repeat string tie
        // an entry to a page.
        SceneSetup.addTime("", "4", "", "06:00", "1111111");
        SceneSetup.addTime("", "2", "", "22:00", "0000011");
    }

    private void show(int model) {
        // The fragment reads its mode from the host's intent, so the extras must be in place
        // before the activity is built; "model" is put as an int.
        Intent intent = new Intent().putExtra("model", model).putExtra("isAdd", true);
        host = Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get();
        // Bound to the main looper, so messages are recorded on the same thread the assertions run
        // on.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        };
        TimeSettingFragment fragment = new TimeSettingFragment(handler);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        page = fragment.requireView();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the row and answers the screen it opened with the given result. */
    private Intent pick(int row, Intent result) {
        page.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each pick sees only the screen
        // its own tap opened.
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The result is delivered through the host activity with RESULT_OK.
        shadowOf(host).receiveResult(opened, Activity.RESULT_OK, result);
        return opened;
    }

    @Test
    public void showsTheSavedTimeOfItsMode() {
        show(2);
        assertEquals("离家模式", text(R.id.tv_model_select));
        // The time label fills in once the saved entry for mode "2" has loaded, and the repeat
        // label is derived from that entry's string "0000011".
        assertTrue(TestCloud.waitOnMain(() -> "22:00".equals(text(R.id.tv_time_set))));
        assertEquals("周六  周天", text(R.id.tv_once_time));
        // Exactly one message, with what 157, reaches the handler while the page loads.
        assertEquals(List.of(157), told);
    }

    @Test
    public void thePickersGiveBackTheirChoice() {
        show(2);
        assertTrue(TestCloud.waitOnMain(() -> "22:00".equals(text(R.id.tv_time_set))));

        Intent modes = pick(R.id.rl_model_select, new Intent().putExtra("modelSelect", "起床模式"));
        assertEquals(ModelSelectActivity.class.getName(), modes.getComponent().getClassName());
        // The mode picker is given the current label under "modelNow".
        assertEquals("离家模式", modes.getStringExtra("modelNow"));
        assertEquals("起床模式", text(R.id.tv_model_select));

        Intent days = pick(R.id.rl_repeat_time, new Intent().putExtra("week", "1000001").putExtra("modelRepeat", "周一  周日"));
        assertEquals(ReapetTimeActivity.class.getName(), days.getComponent().getClassName());
        // The repeat screen receives the saved repeat string rather than its label, and the label
        // returned as "modelRepeat" is shown as it is.
        assertEquals("0000011", days.getStringExtra("repeatTime"));
        assertEquals("周一  周日", text(R.id.tv_once_time));

        // The time dialog's pickers and submit button are found by view tag; hour 23 and minute 45
        // give the label "23:45".
        page.findViewById(R.id.rl_time_set).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("hour")).setValue(23);
        ((NumberPicker) picker.findViewWithTag("minute")).setValue(45);
        picker.findViewWithTag("submit").performClick();
        assertEquals("23:45", text(R.id.tv_time_set));
    }
}
