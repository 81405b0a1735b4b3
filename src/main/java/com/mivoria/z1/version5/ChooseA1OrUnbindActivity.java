/*
 * Chooses the voice assistant a device answers through, or unbinds it (a Wi-Fi socket's and a
 * lock's detail pages open it with the assistants of the house that can take the device): one
 * choice per assistant of "dataBeanList" (its name, else its device name), the one the device is
 * bound to now ("ziId", empty when none) chosen at first. Confirming binds the device to the chosen
 * assistant (subset/bindAiDevice: deviceId, deviceType, deviceModel, subtype "subType", ziId the
 * assistant); "解除绑定", shown while the device is bound, unbinds it (the same request with an
 * empty ziId). Done, the assistant's name ("" once unbound) goes back as "gateWayName", and the
 * device's room as "addressId", with result code 1009, and the page reloads the device. A refusal
 * shows the cloud's text and the screen stays.
 */
package com.mivoria.z1.version5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseA1OrUnbindActivity extends BaseActivity {
    private final List<DeviceSimpleEntity.DataBean> assistants = new ArrayList<>();
    private RadioGroup assistantGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
        Object list = getIntent().getSerializableExtra("dataBeanList");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                if (o instanceof DeviceSimpleEntity.DataBean) {
                    assistants.add((DeviceSimpleEntity.DataBean) o);
                }
            }
        }
        initView();
    }

    private String extra(String key) {
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return v == null ? "" : v.toString();
    }

    private static String nameOf(DeviceSimpleEntity.DataBean a) {
        return TextUtils.isEmpty(a.getName()) ? a.getDeviceName() : a.getName();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_choose_option);
        titleView.setHead(R.string.bind_assistant_title);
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
        ((TextView) findViewById(R.id.tv_choose_tip)).setText(R.string.bind_assistant_tip);
        assistantGroup = findViewById(R.id.rg_choose_option);
        String bound = extra("ziId");
        for (DeviceSimpleEntity.DataBean a : assistants) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(nameOf(a));
            rb.setTextSize(16);
            rb.setMinHeight(getResources().getDimensionPixelSize(R.dimen.option_row_height));
            assistantGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!TextUtils.isEmpty(bound) && bound.equals(a.getZiId())) {
                assistantGroup.check(rb.getId());
            }
        }
        TextView unbindTv = findViewById(R.id.tv_custom_name);
        unbindTv.setText(R.string.bind_assistant_unbind);
        unbindTv.setVisibility(TextUtils.isEmpty(bound) ? View.GONE : View.VISIBLE);
        unbindTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                bind("", "");
            }
        });
        findViewById(R.id.bt_sure_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = assistantGroup.indexOfChild(assistantGroup.findViewById(assistantGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.bind_assistant_choose);
                } else {
                    bind(assistants.get(index).getZiId(), nameOf(assistants.get(index)));
                }
            }
        });
    }

    private void bind(String ziId, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", extra("deviceId"));
        map.put("deviceType", extra("deviceType"));
        map.put("deviceModel", extra("deviceModel"));
        map.put("subtype", extra("subType"));
        map.put("ziId", ziId);
        NetWorkUtil.instans().requestPostByAsynewApi("subset/bindAiDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                Message msg = Message.obtain();
                if (1 == entity.getFlag()) {
                    msg.what = 169;
                    msg.obj = name == null ? "" : name;
                } else {
                    msg.what = 170;
                    msg.obj = entity.getMsg();
                }
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 169:
                String name = (String) msg.obj;
                ToastUtil.show(TextUtils.isEmpty(name) ? R.string.bind_assistant_unbound : R.string.bind_assistant_bound);
                Intent intent = new Intent();
                intent.putExtra("gateWayName", name);
                intent.putExtra("addressId", extra("addressId"));
                setResult(1009, intent);
                finish();
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
