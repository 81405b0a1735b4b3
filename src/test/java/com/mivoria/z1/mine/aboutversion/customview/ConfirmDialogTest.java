/*
 * Checks ConfirmDialog on a bare AppCompatActivity: the dialog shows the given question, and each
 * button dismisses it and runs its own callback before the position callback. answers gathers
 * every callback across two dialogs in order, so one final comparison proves both the order and
 * the positions, 1 for confirm and 0 for cancel.
 */
package com.mivoria.z1.mine.aboutversion.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivoria.z1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    private AppCompatActivity activity;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private Dialog show(String question) {
        // The position callback goes to the constructor; the sure and cancel callbacks are chained
        // on and, as Kotlin functions, return Unit.INSTANCE.
        ConfirmDialog dialog = new ConfirmDialog(activity, position -> answers.add("callback " + position))
                .setContent(question)
                .setSureCallback(d -> {
                    answers.add("sure");
                    return Unit.INSTANCE;
                })
                .setCancelCallback(d -> {
                    answers.add("cancel");
                    return Unit.INSTANCE;
                });
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        // show must display this same object, so its buttons are the ones tapped.
        assertSame(dialog, shown);
        assertEquals(question, ((TextView) shown.findViewById(R.id.dialog_confirm_title)).getText().toString());
        return shown;
    }

    @Test
    public void confirmHandsBackOneAndCancelZero() {
        Dialog first = show("Delete the timer?");
        first.findViewById(R.id.dialog_confirm_sure).performClick();
        assertFalse(first.isShowing());

        Dialog second = show("Clear the pairing?");
        second.findViewById(R.id.dialog_confirm_cancle).performClick();
        assertFalse(second.isShowing());

        assertEquals(List.of("sure", "callback 1", "cancel", "callback 0"), answers);
    }
}
