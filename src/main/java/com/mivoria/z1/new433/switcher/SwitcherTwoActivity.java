/*
 * Second step of adding a socket (the room pickers open it for a socket "010" of a model other
 * than "2", with "largeClass" and "deviceModel" the model, "deviceAddress" the room, "icon", and
 * "floor" from the floor picker): the user picks what the socket powers (its plugType, the types
 * of SwitcherModifyActivity). A Wi-Fi socket (an empty "ziId": model "4", or the floor picker)
 * then goes to the Wi-Fi form (ConnectWifiActivity, "from" "SwitcherTwoActivity"), which hands the
 * network, the type, the room and the house to the socket's pairing. A socket behind a gateway
 * ("ziId") is learned by the gateway once the user pressed its key until the gateway's light
 * blinked (subset/study: deviceModel, deviceType "010", ziId) and goes to the test step
 * (SwitcherStepTwoActivity) with what was learned as the Serializable "body", "largeClass",
 * "plugType", "isFirst" "1", "ziId" and the room as "deviceAddress" and "addressId". A refusal
 * shows the cloud's text. Any EventBusEntity (the "关闭" that ends the flow) closes this screen.
 */
package com.mivoria.z1.new433.switcher;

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
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.device.deviceadd.ConnectWifiActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class SwitcherTwoActivity extends BaseActivity {
    private RadioGroup typeGroup;
    private LoadingDialog mLoadingDialog;
    private boolean wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
        wifi = TextUtils.isEmpty(extra("ziId"));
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
        TitleView titleView = findViewById(R.id.title_choose_option);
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
        ((TextView) findViewById(R.id.tv_choose_tip)).setText(wifi ? R.string.socket_modify_tip : R.string.socket_gateway_tip);
        typeGroup = findViewById(R.id.rg_choose_option);
        for (int i = 0; i < SwitcherModifyActivity.PLUG_TYPES.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(SwitcherModifyActivity.PLUG_TYPES[i]);
            rb.setTextSize(16);
            rb.setMinHeight(getResources().getDimensionPixelSize(R.dimen.option_row_height));
            typeGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                typeGroup.check(rb.getId());
            }
        }
        ((TextView) findViewById(R.id.bt_sure_config)).setText(R.string.next);
        findViewById(R.id.bt_sure_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = typeGroup.indexOfChild(typeGroup.findViewById(typeGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.socket_choose_type);
                } else if (wifi) {
                    toWifi(String.valueOf(index));
                } else {
                    study(String.valueOf(index));
                }
            }
        });
    }

    private void toWifi(String plugType) {
        Intent intent = new Intent(this, ConnectWifiActivity.class);
        intent.putExtra("from", "SwitcherTwoActivity");
        intent.putExtra("deviceType", "010");
        intent.putExtra("deviceModel", extra("deviceModel"));
        intent.putExtra("plugType", plugType);
        intent.putExtra("deviceAddress", extra("deviceAddress"));
        intent.putExtra("addressTypeCode", extra("deviceAddress"));
        intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
        intent.putExtra("apNet", false);
        if (!TextUtils.isEmpty(extra("floor"))) {
            intent.putExtra("floor", extra("floor"));
        }
        startActivity(intent);
    }

    private void study(String plugType) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", extra("largeClass"));
        map.put("deviceType", "010");
        map.put("ziId", extra("ziId"));
        NetWorkUtil.instans().requestPostByAsyBody("subset/study?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                Message msg = Message.obtain();
                if (json.getIntValue("flag") == 1 && json.getJSONObject("data") != null) {
                    msg.what = 169;
                    msg.obj = new Object[]{plugType, json.getObject("data", BaseVersion5Entity.DataBean.class)};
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
                intent.putExtra("largeClass", extra("largeClass"));
                intent.putExtra("plugType", (String) learned[0]);
                intent.putExtra("isFirst", "1");
                intent.putExtra("ziId", extra("ziId"));
                intent.putExtra("deviceAddress", extra("deviceAddress"));
                intent.putExtra("addressId", extra("deviceAddress"));
                startActivity(intent);
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
