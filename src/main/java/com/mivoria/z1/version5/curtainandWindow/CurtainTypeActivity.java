/*
 * Picks the kind of panel being added before it is paired (the room pickers open it for a curtain
 * panel "009" of model "1" or "3", and for a scene panel "018" of a model other than "0"): a
 * curtain panel drives a curtain (subtype "0") or a sheer (subtype "1"); a scene panel has four
 * keys (subtype "0") or six (subtype "1"). Confirming opens the pairing step
 * (CurtainAndWindowClickActivity) with the choice as "subtype" and what this step was given:
 * "ziId", "addressId" (the room), "icon", "deviceModel", "deviceType", "version" when given. The
 * "关闭" that ends the adding flow, like any EventBusEntity, closes this screen.
 */
package com.mivoria.z1.version5.curtainandWindow;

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

public class CurtainTypeActivity extends BaseActivity {
    private RadioGroup kindGroup;
    private boolean scenePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
        scenePanel = "018".equals(getIntent().getStringExtra("deviceType"));
        initView();
    }

    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_choose_option);
        titleView.setHead(scenePanel ? R.string.add_scene_panel : R.string.add_smart_panel);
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
        ((TextView) findViewById(R.id.tv_choose_tip)).setText(scenePanel ? R.string.panel_kind_tip : R.string.curtain_one_choose);
        kindGroup = findViewById(R.id.rg_choose_option);
        int[] kinds = scenePanel ? new int[]{R.string.panel_four_keys, R.string.panel_six_keys}
                : new int[]{R.string.curtains, R.string.curtain_sheer};
        for (int kind : kinds) {
            RadioButton rb = new RadioButton(this);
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
                int index = kindGroup.indexOfChild(kindGroup.findViewById(kindGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.panel_choose_kind);
                } else {
                    next(String.valueOf(index));
                }
            }
        });
    }

    private void next(String subtype) {
        Intent intent = new Intent(this, CurtainAndWindowClickActivity.class);
        intent.putExtra("subtype", subtype);
        intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
        intent.putExtra("addressId", getIntent().getStringExtra("addressId"));
        intent.putExtra("icon", getIntent().getStringExtra("icon"));
        intent.putExtra("deviceModel", getIntent().getStringExtra("deviceModel"));
        intent.putExtra("deviceType", getIntent().getStringExtra("deviceType"));
        if (getIntent().getStringExtra("version") != null) {
            intent.putExtra("version", getIntent().getStringExtra("version"));
        }
        startActivity(intent);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
