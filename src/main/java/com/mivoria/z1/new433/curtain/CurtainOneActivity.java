/*
 * First step of adding a curtain behind a gateway (the room picker opens it for curtain model
 * "0"): the user picks a curtain or a sheer curtain, and the next button, enabled once one is
 * picked, opens the learning step (CurtainsStepOneActivity) with the choice as "largeClass" ("0"
 * curtain, "1" sheer) and the gateway and room it was given. The two boxes act as one radio group.
 * Extras: "ziId", "addressId" (the room), "icon", "deviceModel", "deviceType"; passed on with the
 * room also as "deviceAddress". The "关闭" event that ends the adding flow, like any EventBusEntity,
 * closes this screen.
 */
package com.mivoria.z1.new433.curtain;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.view.TitleView;

public class CurtainOneActivity extends BaseActivity {
    private CheckBox curtainCb;
    private CheckBox sheerCb;
    private Button nextBt;
    /** "0" curtain or "1" sheer once picked; null before. */
    private String largeClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_one);
        initView();
    }

    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_curtain_one);
        titleView.setHead(R.string.add_smart_c);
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
        curtainCb = findViewById(R.id.cb_position0);
        sheerCb = findViewById(R.id.cb_position1);
        nextBt = findViewById(R.id.bt_start_config);
        curtainCb.setOnClickListener(this);
        sheerCb.setOnClickListener(this);
        setNextEnabled(false);
        nextBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                next();
            }
        });
    }

    private void setNextEnabled(boolean enabled) {
        nextBt.setBackgroundResource(enabled ? R.drawable.btn_round_5dp : R.drawable.btn_round_e3e3e3_5dp);
        nextBt.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cb_position0) {
            largeClass = "0";
        } else if (v.getId() == R.id.cb_position1) {
            largeClass = "1";
        } else {
            return;
        }
        curtainCb.setChecked("0".equals(largeClass));
        sheerCb.setChecked("1".equals(largeClass));
        setNextEnabled(true);
    }

    private void next() {
        String addressId = getIntent().getStringExtra("addressId");
        Intent intent = new Intent(this, CurtainsStepOneActivity.class);
        intent.putExtra("largeClass", largeClass);
        intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
        intent.putExtra("addressId", addressId);
        intent.putExtra("deviceAddress", addressId);
        intent.putExtra("icon", getIntent().getStringExtra("icon"));
        intent.putExtra("deviceModel", getIntent().getStringExtra("deviceModel"));
        intent.putExtra("deviceType", getIntent().getStringExtra("deviceType"));
        startActivity(intent);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
