package com.mivoria.z1.mine.aboutversion.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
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

/**
 * The go-on dialog and the rename dialog, as the scene and home screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmNextDialogTest {
    private AppCompatActivity activity;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void nextDialogShowsItsTextsAndAnswersOneOrZero() {
        ConfirmNextDialog dialog = new ConfirmNextDialog(activity, position -> answers.add("next " + position));
        dialog.setTopTxt("开启回家模式").setContent("开启回家模式下的设备预设动作");
        dialog.setCancelable(false);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertSame(dialog, shown);
        assertEquals("开启回家模式", text(shown, R.id.dialog_confirm_top));
        assertEquals("开启回家模式下的设备预设动作", text(shown, R.id.dialog_confirm_title));
        assertEquals("确定", text(shown, R.id.dialog_confirm_sure));
        shown.findViewById(R.id.dialog_confirm_sure).performClick();
        assertFalse(shown.isShowing());

        ConfirmNextDialog second = new ConfirmNextDialog(activity, position -> answers.add("next " + position));
        second.setTopTxt(R.string.model_detail_exit_top);
        second.setCancleBtn(R.string.model_detail_not_save);
        second.show();
        assertEquals("退出编辑", text(second, R.id.dialog_confirm_top));
        assertEquals("不保存", text(second, R.id.dialog_confirm_cancle));
        second.findViewById(R.id.dialog_confirm_cancle).performClick();
        assertFalse(second.isShowing());

        assertEquals(List.of("next 1", "next 0"), answers);
    }

    @Test
    public void renameDialogHandsBackTheTextAsTyped() {
        RenameNameDialog dialog = new RenameNameDialog(activity, (position, name) -> answers.add(position + ":" + name));
        dialog.setOldName("客厅灯");
        dialog.setContent("修改设备名称");
        dialog.setMaxEms(5);
        dialog.show();
        EditText et = dialog.findViewById(R.id.et_name);
        assertEquals("客厅灯", et.getText().toString());
        assertEquals(3, et.getSelectionStart());
        assertEquals("修改设备名称", text(dialog, R.id.dialog_confirm_title));
        et.setText(" 卧室吊灯abc ");
        // Five characters at most.
        assertEquals(" 卧室吊灯", et.getText().toString());
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        assertFalse(dialog.isShowing());

        RenameNameDialog area = new RenameNameDialog(activity, (position, name) -> answers.add(position + ":" + name));
        area.setHintName("");
        area.setInsertType();
        area.show();
        EditText areaEt = area.findViewById(R.id.et_name);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, areaEt.getInputType());
        areaEt.setText("88.5");
        area.findViewById(R.id.dialog_confirm_cancle).performClick();

        assertEquals(List.of("1: 卧室吊灯", "0:88.5"), answers);
    }
}
