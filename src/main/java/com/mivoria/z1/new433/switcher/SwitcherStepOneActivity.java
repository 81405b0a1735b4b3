/*
 * First step of adding a socket behind a first-generation hub (the home page's add tile opens it
 * for a socket, with "isFirst" "1", the hub "ziId", the room "addressId" and the hub's room
 * "deviceAddress"): the user picks a socket or a wall socket, presses the socket's key until the
 * hub's light blinks and ticks that it did; "开始学习" has the hub learn it (subset/study:
 * deviceModel the kind, "0" socket or "1" wall socket, deviceType "010", ziId) and opens the test
 * step (SwitcherStepTwoActivity) with what was learned as the Serializable "body", the kind as
 * "largeClass", "plugType" "0" (a socket; its type can be changed later), and "isFirst", "ziId",
 * "addressId", "deviceAddress" as given. This step stays under the test, to learn again. A refusal
 * shows the cloud's text. Any EventBusEntity (the "关闭" that ends the flow) closes this screen.
 */
package com.mivoria.z1.new433.switcher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class SwitcherStepOneActivity extends BaseActivity {
    private static final int[] KINDS = {R.string.chazuo, R.string.bi_cha};

    private RadioGroup kindGroup;
    private CheckBox doneCb;
    private Button startBt;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_two);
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
        TitleView titleView = findViewById(R.id.title_light_two);
        titleView.setHead(R.string.Add_socket);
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
        ((TextView) findViewById(R.id.tv_light_two_tip)).setText(R.string.socket_learn_tip);
        kindGroup = findViewById(R.id.rg_light_count);
        for (int kind : KINDS) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(kind);
            kindGroup.addView(rb, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        doneCb = findViewById(R.id.cb_light_two_done);
        startBt = findViewById(R.id.bt_start_config);
        doneCb.setOnClickListener(v -> setStartEnabled(doneCb.isChecked()));
        setStartEnabled(false);
        startBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = kindGroup.indexOfChild(kindGroup.findViewById(kindGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.socket_choose_type);
                } else {
                    study(String.valueOf(index));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        doneCb.setChecked(false);
        setStartEnabled(false);
    }

    private void setStartEnabled(boolean enabled) {
        startBt.setBackgroundResource(enabled ? R.drawable.btn_round_5dp : R.drawable.btn_round_e3e3e3_5dp);
        startBt.setEnabled(enabled);
    }

    private void study(String largeClass) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", largeClass);
        map.put("deviceType", "010");
        map.put("ziId", extra("ziId"));
        NetWorkUtil.instans().requestPostByAsyBody("subset/study?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                Message msg = Message.obtain();
                if (json.getIntValue("flag") == 1 && json.getJSONObject("data") != null) {
                    msg.what = 169;
                    msg.obj = new Object[]{largeClass, json.getObject("data", BaseVersion5Entity.DataBean.class)};
                } else {
                    msg.what = 170;
                    msg.obj = json.getString("msg");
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
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 169:
                Object[] learned = (Object[]) msg.obj;
                Intent intent = new Intent(this, SwitcherStepTwoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("body", (BaseVersion5Entity.DataBean) learned[1]);
                intent.putExtras(bundle);
                intent.putExtra("largeClass", (String) learned[0]);
                intent.putExtra("plugType", "0");
                intent.putExtra("isFirst", extra("isFirst"));
                intent.putExtra("ziId", extra("ziId"));
                intent.putExtra("addressId", extra("addressId"));
                intent.putExtra("deviceAddress", extra("deviceAddress"));
                startActivity(intent);
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
