package com.mivoria.z1.view.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivoria.z1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsAWaitingMessageUntilDismissed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.tv_loading_message);
        assertEquals("加载中...", message.getText().toString());

        dialog.setMessage("执行中..");
        assertEquals("执行中..", message.getText().toString());
        dialog.setMessage(R.string.sure);
        assertEquals("确定", message.getText().toString());
        dialog.setMessage("");
        assertEquals(View.GONE, message.getVisibility());

        dialog.dismiss();
        assertFalse(dialog.isShowing());
        // A second dismiss is harmless.
        dialog.dismiss();
    }

    @Test
    public void aFinishingScreenShowsNothing() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        LoadingDialog dialog = new LoadingDialog(activity);
        activity.finish();
        dialog.show();
        assertFalse(dialog.isShowing());
    }
}
