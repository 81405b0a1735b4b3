/*
 * First step of adding a smart lock of the wireless family (the room picker opens it for a lock
 * "023" of model "2"): it asks the user to get the lock ready (batteries in, set up, near the
 * gateway) and to tick that it is; the next button, enabled once ticked, opens the pairing step
 * (YblPanelStepTwoActivity) with all this step was given: "panelType", "ziId", "addressId",
 * "deviceAddress", "deviceModel", "deviceType". The "关闭" that ends the adding flow, like any
 * EventBusEntity, closes this screen.
 */
package com.mivoria.z1.ybl.panel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.view.TitleView;

public class LockStepOneActivity extends BaseActivity {
    private CheckBox readyCb;
    private Button nextBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybl_step);
        initView();
    }

    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_ybl_step);
        titleView.setHead(R.string.add_smart_lock);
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
        ((TextView) findViewById(R.id.tv_ybl_step_tip)).setText(R.string.lock_ready_tip);
        readyCb = findViewById(R.id.cb_ybl_step_done);
        nextBt = findViewById(R.id.bt_start_config);
        nextBt.setText(R.string.next);
        readyCb.setOnClickListener(v -> setNextEnabled(readyCb.isChecked()));
        setNextEnabled(false);
        nextBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(LockStepOneActivity.this, YblPanelStepTwoActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        });
    }

    private void setNextEnabled(boolean enabled) {
        nextBt.setBackgroundResource(enabled ? R.drawable.btn_round_5dp : R.drawable.btn_round_e3e3e3_5dp);
        nextBt.setEnabled(enabled);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
