/*
 * First step of adding a light switch panel of models "3" and "4" (the room pickers open it): the
 * user picks how many lights the panel switches, one to four gangs, and confirming opens the
 * pairing step (LightTwoActivity) with the count as "lightNumber", the model as "panelType" and
 * "deviceModel", and the gateway "ziId", the room "addressId" and "icon" it was given. The "关闭"
 * that ends the adding flow, like any EventBusEntity, closes this screen.
 */
package com.mivoria.z1.version5.light;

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
import com.mivoria.z1.new433.light.LightTwoActivity;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

public class LightT3TypeActivity extends BaseActivity {
    /** The gang counts on offer, the index plus one. */
    static final int[] GANGS = {R.string.gang_one, R.string.gang_two, R.string.gang_three, R.string.gang_four};
    private RadioGroup gangGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
        initView();
    }

    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_choose_option);
        titleView.setHead(R.string.Select_light_panel_type);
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
        ((TextView) findViewById(R.id.tv_choose_tip)).setText(R.string.gang_tip);
        gangGroup = findViewById(R.id.rg_choose_option);
        for (int gang : GANGS) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(gang);
            rb.setTextSize(16);
            rb.setMinHeight(getResources().getDimensionPixelSize(R.dimen.option_row_height));
            gangGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((TextView) findViewById(R.id.bt_sure_config)).setText(R.string.next);
        findViewById(R.id.bt_sure_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = gangGroup.indexOfChild(gangGroup.findViewById(gangGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.gang_choose);
                } else {
                    next(String.valueOf(index + 1));
                }
            }
        });
    }

    private void next(String lightNumber) {
        String model = getIntent().getStringExtra("deviceModel");
        Intent intent = new Intent(this, LightTwoActivity.class);
        intent.putExtra("lightNumber", lightNumber);
        intent.putExtra("panelType", model);
        intent.putExtra("deviceModel", model);
        intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
        intent.putExtra("addressId", getIntent().getStringExtra("addressId"));
        intent.putExtra("icon", getIntent().getStringExtra("icon"));
        startActivity(intent);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
