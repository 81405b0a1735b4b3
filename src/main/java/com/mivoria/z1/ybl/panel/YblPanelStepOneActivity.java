/*
 * First step of adding a scene panel of the wireless family (the room picker opens it for a scene
 * panel "018" of model "0"): the user picks the panel's kind, four keys (subtype "0") or six keys
 * (subtype "1"), and confirming opens the pairing step (YblPanelStepTwoActivity) with the choice,
 * "panelType" "2", and what this step was given: "ziId", "addressId" (the room, passed on also as
 * "deviceAddress"), "icon", "deviceModel", "deviceType", "version" when given. The "关闭" that ends
 * the adding flow, like any EventBusEntity, closes this screen.
 */
package com.mivoria.z1.ybl.panel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

public class YblPanelStepOneActivity extends BaseActivity {
    /**
     * The buttons are added to the group in this order, so the checked button's place in the group
     * becomes the subtype. Four keys gives "0" and six keys gives "1", which is how the pairing
     * step reads "subtype".
     */
    private static final int[] KINDS = {R.string.panel_four_keys, R.string.panel_six_keys};
    private RadioGroup kindGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
        initView();
    }

    /**
     * Any EventBusEntity closes this step, whatever its message; the message is only logged under
     * "nettyUtil". This step stays open behind the pairing step until such an event arrives.
     */
    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_choose_option);
        titleView.setHead(R.string.add_scene_panel);
        titleView.clearBackGroud();
        titleView.setHeadColor(Color.BLACK);
        titleView.setBackFuntion(R.drawable.icon_nav_back_black);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });
        ((TextView) findViewById(R.id.tv_choose_tip)).setText(R.string.panel_kind_tip);
        kindGroup = findViewById(R.id.rg_choose_option);
        for (int kind : KINDS) {
            RadioButton rb = new RadioButton(this);
            // Each button gets its own generated id, which the confirm handler reads back through
            // getCheckedRadioButtonId to find the ticked button.
            rb.setId(View.generateViewId());
            rb.setText(kind);
            rb.setTextSize(16);
            rb.setMinHeight(getResources().getDimensionPixelSize(R.dimen.option_row_height));
            kindGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((TextView) findViewById(R.id.bt_sure_config)).setText(R.string.next);
        findViewById(R.id.bt_sure_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // With nothing ticked, getCheckedRadioButtonId gives -1, findViewById finds no
                // view, and indexOfChild of that gives -1. So index is -1 and the toast asks for a
                // kind instead of moving on.
                int index = kindGroup.indexOfChild(kindGroup.findViewById(kindGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.panel_choose_kind);
                } else {
                    next(String.valueOf(index));
                }
            }
        });
    }

    /**
     * "addressId" goes out under two names, "addressId" and "deviceAddress". "version" is put only
     * when this step was given one, so the pairing step reads it as "" and leaves it out of
     * subset/add.
     */
    private void next(String subtype) {
        Intent intent = new Intent(this, YblPanelStepTwoActivity.class);
        intent.putExtra("panelType", "2");
        intent.putExtra("subtype", subtype);
        intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
        intent.putExtra("addressId", getIntent().getStringExtra("addressId"));
        intent.putExtra("deviceAddress", getIntent().getStringExtra("addressId"));
        intent.putExtra("icon", getIntent().getStringExtra("icon"));
        intent.putExtra("deviceModel", getIntent().getStringExtra("deviceModel"));
        intent.putExtra("deviceType", getIntent().getStringExtra("deviceType"));
        if (getIntent().getStringExtra("version") != null) {
            intent.putExtra("version", getIntent().getStringExtra("version"));
        }
        startActivity(intent);
    }

    /**
     * This step sends no requests, so no message ever needs handling here.
     */
    @Override
    public void callBackUiThread(Message msg) {
    }
}
