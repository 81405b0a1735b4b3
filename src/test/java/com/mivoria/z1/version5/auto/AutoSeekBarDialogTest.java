package com.mivoria.z1.version5.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivoria.z1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoSeekBarDialogTest {
    private AppCompatActivity activity;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private AutoSeekBarDialog open(String type, String value) {
        AutoSeekBarDialog dialog = new AutoSeekBarDialog(activity, type, value,
                (flag, v, instructions) -> answers.add(flag + ":" + v + ":" + instructions));
        dialog.show();
        return dialog;
    }

    private static String text(AutoSeekBarDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void temperatureStartsAtTheValueAndHandsBackTheNewOne() {
        AutoSeekBarDialog dialog = open("001", "24");
        dialog.setTopTxt("温度");
        dialog.setContent("温度");
        SeekBar bar = dialog.findViewById(R.id.sb_value);
        assertEquals(14, bar.getMax());
        assertEquals(8, bar.getProgress());
        assertEquals("24℃", text(dialog, R.id.dialog_seek_progress));
        assertEquals("16℃", text(dialog, R.id.tv_seek_min));
        bar.setProgress(12);
        assertEquals("28℃", text(dialog, R.id.dialog_seek_progress));
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("1:28:温度 28℃"), answers);
    }

    @Test
    public void aValueThatIsNoNumberStartsAtTheDefaultAndCancelKeepsIt() {
        AutoSeekBarDialog dialog = open("008", "");
        assertEquals("50%", text(dialog, R.id.dialog_seek_progress));
        AutoSeekBarDialog curtain = open("009", "150");
        assertEquals("100%", text(curtain, R.id.dialog_seek_progress));
        dialog.findViewById(R.id.dialog_confirm_cancle).performClick();
        curtain.findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals(List.of("0::", "1:100:100%"), answers);
    }
}
