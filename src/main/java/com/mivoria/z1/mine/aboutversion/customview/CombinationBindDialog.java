package com.mivoria.z1.mine.aboutversion.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.BaseModelEntity;
import com.mivoria.z1.mine.aboutversion.feature.Callback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the gateways of a scene mode, each as a tick with its name and room, so that several of
 * them can be combined into one group that runs the mode together: the gateways whose ziId is in
 * the chosen list start ticked. Confirm reports 1 with the ticked gateways, cancel 0 with them;
 * either then closes the dialog. A button given empty text is hidden (with both hidden, the dialog
 * only shows a group and closes by back or a tap outside).
 */
public class CombinationBindDialog extends Dialog {
    private final Callback2 callback;
    private final List<BaseModelEntity.DataBean> gateways;
    private final List<CheckBox> ticks = new ArrayList<>();
    private final TextView title;
    private final TextView sureBtn;
    private final TextView cancleBtn;
    private final View lineView;
    private final View buttonsLine;
    private final View buttons;

    public CombinationBindDialog(Context context, List<BaseModelEntity.DataBean> gateways,
                                 List<BaseModelEntity.DataBean> chosen, Callback2 callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        this.gateways = gateways == null ? new ArrayList<>() : gateways;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_combination_bind, null);
        title = view.findViewById(R.id.dialog_confirm_title);
        sureBtn = view.findViewById(R.id.dialog_confirm_sure);
        cancleBtn = view.findViewById(R.id.dialog_confirm_cancle);
        lineView = view.findViewById(R.id.line_view);
        buttons = view.findViewById(R.id.ll_combination_buttons);
        buttonsLine = view.findViewById(R.id.v_combination_line);
        LinearLayout list = view.findViewById(R.id.ll_combination_gateways);
        List<String> chosenIds = new ArrayList<>();
        if (chosen != null) {
            for (BaseModelEntity.DataBean gateway : chosen) {
                chosenIds.add(gateway.getZiId());
            }
        }
        for (BaseModelEntity.DataBean gateway : this.gateways) {
            CheckBox tick = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_combination_gateway, list, false);
            String room = TextUtils.isEmpty(gateway.getAddressName()) ? "" : "（" + gateway.getAddressName() + "）";
            tick.setText((gateway.getGatewayName() == null ? "" : gateway.getGatewayName()) + room);
            tick.setChecked(chosenIds.contains(gateway.getZiId()));
            list.addView(tick);
            ticks.add(tick);
        }
        sureBtn.setOnClickListener(v -> answer(1));
        cancleBtn.setOnClickListener(v -> answer(0));
        setContentView(view);
    }

    private void answer(int position) {
        List<BaseModelEntity.DataBean> ticked = new ArrayList<>();
        for (int i = 0; i < ticks.size(); i++) {
            if (ticks.get(i).isChecked()) {
                ticked.add(gateways.get(i));
            }
        }
        dismiss();
        if (callback != null) {
            callback.callback(position, ticked);
        }
    }

    public void setContent(String content) {
        title.setText(content);
    }

    public void setSureBtn(String text) {
        sureBtn.setText(text);
        showButtons();
    }

    public void setSureBtn(int resId) {
        sureBtn.setText(resId);
        showButtons();
    }

    public void setCancleBtn(String text) {
        cancleBtn.setText(text);
        showButtons();
    }

    public void setCancleBtn(int resId) {
        cancleBtn.setText(resId);
        showButtons();
    }

    /** Hides a button without text, the line between the two, and the row and its line when both are hidden. */
    private void showButtons() {
        boolean sure = !TextUtils.isEmpty(sureBtn.getText());
        boolean cancle = !TextUtils.isEmpty(cancleBtn.getText());
        sureBtn.setVisibility(sure ? View.VISIBLE : View.GONE);
        cancleBtn.setVisibility(cancle ? View.VISIBLE : View.GONE);
        lineView.setVisibility(sure && cancle ? View.VISIBLE : View.GONE);
        buttons.setVisibility(sure || cancle ? View.VISIBLE : View.GONE);
        buttonsLine.setVisibility(sure || cancle ? View.VISIBLE : View.GONE);
    }
}
