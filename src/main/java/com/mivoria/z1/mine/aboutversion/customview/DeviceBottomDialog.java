package com.mivoria.z1.mine.aboutversion.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.mine.aboutversion.feature.Callback;

/**
 * The action sheet of a device screen: a column of choices over a cancel button, each choice
 * reporting its fixed number to the Callback after the sheet closes (cancel reports nothing).
 * From the top: voice declaration (3), the content choice (2, moving the device by default),
 * the learn choice (4), renaming (5), the alias (7), then the choices a screen adds, hidden until
 * it names them: the add choice (6), items 8 and 9 and the reverse choice (9), and, in red at the
 * bottom, deleting (1). A screen relabels a choice for its own use, e.g. setContent(R.string.x)
 * or setContent("x") makes choice 2 read x, or hides it with the same setter without text; the
 * setters return the sheet. setTop and setBottom relabel choices 3 and 1 (a share sheet uses them
 * for its two targets). The screens put the window at the bottom, full width, before show().
 */
public class DeviceBottomDialog extends CallbackDialog {
    private final TextView contentTv;
    private final TextView learnTv;
    private final TextView otherNameTv;
    private final TextView sureTv;
    private final TextView topTv;
    private final TextView modifyNameTv;
    private final TextView addTv;
    private final TextView item8Tv;
    private final TextView item9Tv;
    private final TextView reverseTv;

    public DeviceBottomDialog(Context context, Callback callback) {
        super(context, R.layout.dialog_device_bottom, callback);
        contentTv = findViewById(R.id.tv_bottom_content);
        learnTv = findViewById(R.id.tv_bottom_learn);
        otherNameTv = findViewById(R.id.tv_bottom_other_name);
        sureTv = findViewById(R.id.tv_bottom_sure);
        topTv = findViewById(R.id.tv_bottom_top);
        modifyNameTv = findViewById(R.id.tv_bottom_modify_name);
        addTv = findViewById(R.id.tv_bottom_add);
        item8Tv = findViewById(R.id.tv_bottom_item8);
        item9Tv = findViewById(R.id.tv_bottom_item9);
        reverseTv = findViewById(R.id.tv_bottom_reverse);
        report(sureTv, 1);
        report(contentTv, 2);
        report(topTv, 3);
        report(learnTv, 4);
        report(modifyNameTv, 5);
        report(addTv, 6);
        report(otherNameTv, 7);
        report(item8Tv, 8);
        report(item9Tv, 9);
        report(reverseTv, 9);
        findViewById(R.id.tv_bottom_cancel).setOnClickListener(v -> dismiss());
    }

    /** Choice 2 reads the given text. */
    public DeviceBottomDialog setContent(int resId) {
        return showItem(contentTv, resId);
    }

    /** Hides choice 2. */
    public DeviceBottomDialog setContent() {
        return hideItem(contentTv);
    }

    /** Choice 4 reads the given text. */
    public DeviceBottomDialog setLearnTxt(int resId) {
        return showItem(learnTv, resId);
    }

    /** Hides choice 4. */
    public DeviceBottomDialog setLearn() {
        return hideItem(learnTv);
    }

    /** The delete choice (1) reads the given text. */
    public DeviceBottomDialog setSureBtnTxt(int resId) {
        return showItem(sureTv, resId);
    }

    /** Hides the delete choice (1). */
    public DeviceBottomDialog setSureBtn() {
        return hideItem(sureTv);
    }

    /** Hides the alias choice (7). */
    public DeviceBottomDialog setOtherNameGone() {
        return hideItem(otherNameTv);
    }

    /** Choice 2 reads the given text. */
    public DeviceBottomDialog setContent(String text) {
        return showItem(contentTv, text);
    }

    /** Choice 4 reads the given text. */
    public DeviceBottomDialog setLearnTxt(String text) {
        return showItem(learnTv, text);
    }

    /** The delete choice (1) reads the given text. */
    public DeviceBottomDialog setSureBtnTxt(String text) {
        return showItem(sureTv, text);
    }

    /** Hides the delete choice (1), as setSureBtn does. */
    public DeviceBottomDialog setSureBtnTxt() {
        return setSureBtn();
    }

    /** The bottom choice (1) reads the given text, e.g. a share target instead of deleting. */
    public DeviceBottomDialog setBottom(String text) {
        return showItem(sureTv, text);
    }

    /** The top choice (3) reads the given text. */
    public DeviceBottomDialog setTop(String text) {
        return showItem(topTv, text);
    }

    /** The renaming choice (5) reads the given text. */
    public DeviceBottomDialog setModifyName(String text) {
        return showItem(modifyNameTv, text);
    }

    /** Hides the renaming choice (5). */
    public DeviceBottomDialog setModifyName() {
        return hideItem(modifyNameTv);
    }

    /** Shows the add choice (6) with the given text. */
    public DeviceBottomDialog setAddTxt(String text) {
        return showItem(addTv, text);
    }

    /** Hides the add choice (6). */
    public DeviceBottomDialog setAdd() {
        return hideItem(addTv);
    }

    /** Shows choice 8 with the given text. */
    public DeviceBottomDialog setItem8(String text) {
        return showItem(item8Tv, text);
    }

    /** Shows choice 9 with the given text. */
    public DeviceBottomDialog setItem9(String text) {
        return showItem(item9Tv, text);
    }

    /** Shows the reverse choice, which reports 9, with the given text. */
    public DeviceBottomDialog setItemReverse(String text) {
        return showItem(reverseTv, text);
    }

    private DeviceBottomDialog showItem(TextView item, String text) {
        item.setText(text);
        item.setVisibility(View.VISIBLE);
        return this;
    }

    private DeviceBottomDialog showItem(TextView item, int resId) {
        item.setText(resId);
        item.setVisibility(View.VISIBLE);
        return this;
    }

    private DeviceBottomDialog hideItem(TextView item) {
        item.setVisibility(View.GONE);
        return this;
    }
}
