/*
 * Pairing step of adding a light switch panel behind a gateway (the room pickers open it for light
 * models "0" and "1", and the gang step LightT3TypeActivity for models "3" and "4"): it asks the
 * user to press a key of the panel until the gateway's light blinks and to tick that it did; when
 * no gang count came with it ("lightNumber"), the user also picks one, one to four. "开始学习" has
 * the gateway learn the panel (subset/study: deviceModel, deviceType "008", ziId; body
 * {deviceCount}) and opens the test step (LightTestAndModifyActivity) with what was learned as the
 * Serializable "body", the count as "lightNumber", the room "addressId" as "addressTypeCode", and
 * "ziId", "deviceModel", "deviceType" "008"; this step stays under it, to learn again. A refusal
 * shows the cloud's text. Extras also: "panelType" ("0", "1": the panel's kind chosen at the first
 * step; "3", "4" from the gang step), "icon". The "关闭" that ends the adding flow, like any
 * EventBusEntity, closes this screen.
 */
package com.mivoria.z1.new433.light;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.mivoria.z1.version5.light.LightTestAndModifyActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class LightTwoActivity extends BaseActivity {
    private static final int[] GANGS = {R.string.gang_one, R.string.gang_two, R.string.gang_three, R.string.gang_four};

    private CheckBox doneCb;
    private Button startBt;
    private RadioGroup countGroup;
    private LoadingDialog mLoadingDialog;
    private String lightNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_two);
        lightNumber = getIntent().getStringExtra("lightNumber");
        initView();
    }

    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_light_two);
        titleView.setHead(R.string.Add_Light);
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
        countGroup = findViewById(R.id.rg_light_count);
        if (TextUtils.isEmpty(lightNumber)) {
            for (int gang : GANGS) {
                RadioButton rb = new RadioButton(this);
                rb.setId(View.generateViewId());
                rb.setText(gang);
                countGroup.addView(rb, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        } else {
            countGroup.setVisibility(View.GONE);
        }
        doneCb = findViewById(R.id.cb_light_two_done);
        startBt = findViewById(R.id.bt_start_config);
        doneCb.setOnClickListener(v -> setStartEnabled(doneCb.isChecked()));
        setStartEnabled(false);
        startBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String count = lightNumber;
                if (TextUtils.isEmpty(count)) {
                    int index = countGroup.indexOfChild(countGroup.findViewById(countGroup.getCheckedRadioButtonId()));
                    if (index < 0) {
                        ToastUtil.show(R.string.gang_choose);
                        return;
                    }
                    count = String.valueOf(index + 1);
                }
                study(count);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the test step, the user must press the panel again before learning anew.
        doneCb.setChecked(false);
        setStartEnabled(false);
    }

    private void setStartEnabled(boolean enabled) {
        startBt.setBackgroundResource(enabled ? R.drawable.btn_round_5dp : R.drawable.btn_round_e3e3e3_5dp);
        startBt.setEnabled(enabled);
    }

    private void study(String count) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", getIntent().getStringExtra("deviceModel"));
        map.put("deviceType", "008");
        map.put("ziId", getIntent().getStringExtra("ziId"));
        JSONObject body = new JSONObject();
        body.put("deviceCount", count);
        NetWorkUtil.instans().requestPostByAsyBody("subset/study?", map, body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                Message msg = Message.obtain();
                if (json.getIntValue("flag") == 1 && json.getJSONObject("data") != null) {
                    msg.what = 169;
                    msg.obj = json.getObject("data", BaseVersion5Entity.DataBean.class);
                    msg.arg1 = Integer.parseInt(count);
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
                Intent intent = new Intent(this, LightTestAndModifyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("body", (BaseVersion5Entity.DataBean) msg.obj);
                intent.putExtras(bundle);
                intent.putExtra("lightNumber", String.valueOf(msg.arg1));
                intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
                intent.putExtra("deviceModel", getIntent().getStringExtra("deviceModel"));
                intent.putExtra("deviceType", "008");
                intent.putExtra("addressTypeCode", getIntent().getStringExtra("addressId"));
                startActivity(intent);
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
