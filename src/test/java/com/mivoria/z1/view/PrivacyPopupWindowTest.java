/*
 * Shows the privacy popup centred on the activity's decor view and records which of its four
 * listener callbacks fire, in order, in events. One test compares the popup's text with the asset
 * file read from the source tree, then checks that confirm closes the popup and reports complete.
 * The other checks that cancel reports finish, and that the privacy line closes a second popup and
 * reports privacy.
 */
package com.mivoria.z1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivoria.z1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPopupWindowTest {
    private AppCompatActivity activity;
    /**
     * Not reset between popups within a test, so the second test expects both callbacks in a row.
     */
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private PrivacyPopupWindow show() {
        PrivacyPopupWindow popup = new PrivacyPopupWindow(activity, new PrivacyPopupWindow.OnCompleteListener() {
            @Override
            public void onComplete() {
                events.append("complete;");
            }

            @Override
            public void onFinish() {
                events.append("finish;");
            }

            @Override
            public void onPrivacy() {
                events.append("privacy;");
            }

            @Override
            public void onUserProtocol() {
                events.append("protocol;");
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Each test starts from a popup that is known to be open.
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void showsThePrivacyTextAndReportsConfirm() throws IOException {
        // The app's start (DifferConstans.initDiffer) picks the flavour whose text is privacyyj.txt.
        StringBuilder expected = new StringBuilder();
        // The path is relative to the working directory, so the test must run from the module
        // directory.
        for (String line : Files.readAllLines(Paths.get("src/main/assets/privacyyj.txt"), StandardCharsets.UTF_8)) {
            // Every line, the last included, is re-terminated with '\n', so the comparison needs
            // the popup's text to end each line that way.
            expected.append(line).append('\n');
        }
        PrivacyPopupWindow popup = show();
        TextView content = popup.getContentView().findViewById(R.id.tv_content);
        assertEquals(expected.toString(), content.getText().toString());

        popup.getContentView().findViewById(R.id.tv_position_sure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("complete;", events.toString());
    }

    @Test
    public void cancelReportsFinishAndThePrivacyLineReportsPrivacy() {
        PrivacyPopupWindow declined = show();
        declined.getContentView().findViewById(R.id.tv_position_cancel).performClick();
        assertFalse(declined.isShowing());
        assertEquals("finish;", events.toString());

        // A fresh popup, because the first one closed on cancel.
        PrivacyPopupWindow read = show();
        read.getContentView().findViewById(R.id.tv_privacy).performClick();
        assertFalse(read.isShowing());
        assertEquals("finish;privacy;", events.toString());
    }
}
