/*
 * First step of adding a panel to a 485 converter (the converter's page opens it, with the
 * converter "deviceId" and its "code", the address numbers its panels already use ("codeList"),
 * the gateway "ziId", the converter's room as "addressId" and "deviceAddress", its "deviceModel",
 * and "deviceType" "042", "largeClass" "5", "isFirst" "1", "plugType" "0" of the adding flow): the
 * user picks the kind of panel, a switch panel ("008") or a scene panel ("018"), and a free address
 * number on the bus (1 to 16, those in use left out), and whether the number is to be written to
 * the panel as well. "下一步" opens the gang step (Choose485ChildDetailActivity) with the kind as
 * "deviceTypeCode", the number as "addressNo", the choice as "sendSetAddress" ("1" or "0") and
 * "ziId", "addressId", "code", "deviceId", "deviceModel" as given. With all sixteen numbers in
 * use it says so and adds nothing. Any EventBusEntity (the "关闭" that ends the flow) closes it.
 */
package com.mivoria.z1.panel485;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class Panel485SetCodeActivity extends BaseActivity {
    /** The address numbers a 485 bus offers. */
    private static final int ADDRESSES = 16;

    private final List<String> free = new ArrayList<>();
    private RadioGroup kindGroup;
    private Spinner addressSp;
    private CheckBox sendCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel485_set_code);
        List<String> used = getIntent().getStringArrayListExtra("codeList");
        for (int i = 1; i <= ADDRESSES; i++) {
            if (used == null || !used.contains(String.valueOf(i))) {
                free.add(String.valueOf(i));
            }
        }
        initView();
    }

    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    private String extra(String key) {
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return v == null ? "" : v.toString();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_set_code);
        titleView.setHead(R.string.set_code_title);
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
        kindGroup = findViewById(R.id.rg_child_kind);
        addressSp = findViewById(R.id.sp_address_no);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, free);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addressSp.setAdapter(adapter);
        sendCb = findViewById(R.id.cb_send_address);
        Button nextBt = findViewById(R.id.bt_start_config);
        nextBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                next();
            }
        });
        if (free.isEmpty()) {
            ToastUtil.show(R.string.set_code_full);
        }
    }

    private void next() {
        int kind = kindGroup.getCheckedRadioButtonId();
        if (kind != R.id.rb_child_switch && kind != R.id.rb_child_scene) {
            ToastUtil.show(R.string.set_code_choose_kind);
            return;
        }
        if (free.isEmpty() || addressSp.getSelectedItem() == null) {
            ToastUtil.show(R.string.set_code_full);
            return;
        }
        Intent intent = new Intent(this, Choose485ChildDetailActivity.class);
        intent.putExtra("deviceTypeCode", kind == R.id.rb_child_switch ? "008" : "018");
        intent.putExtra("addressNo", (String) addressSp.getSelectedItem());
        intent.putExtra("sendSetAddress", sendCb.isChecked() ? "1" : "0");
        intent.putExtra("ziId", extra("ziId"));
        intent.putExtra("addressId", extra("addressId"));
        intent.putExtra("code", extra("code"));
        intent.putExtra("deviceId", extra("deviceId"));
        intent.putExtra("deviceModel", extra("deviceModel"));
        startActivity(intent);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
