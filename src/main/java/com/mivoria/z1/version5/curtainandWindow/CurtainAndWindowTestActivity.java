/*
 * Second step of adding a curtain or window opener that a gateway has just learnt: the user tries
 * the device with open, stop and close (subset/test with that oper and the learnt "body"), then
 * adds it (subset/add into the room passed as addressTypeCode, with the learnt body, and the
 * relatedId of the curtain it pairs with when isReAddCurtain is set). The learning screens open it
 * with deviceModel, deviceType, ziId, subtype, addressTypeCode, isReAddCurtain, relatedId and the
 * learnt data (a BaseVersion5Entity.DataBean) under "body", and stay open behind it. Once added,
 * the adding flow is closed (an EventBusEntity "关闭", which also closes the learning screen) and
 * so is this screen; "learn again" goes back to the learning screen. Codes: 169 added, 170 a
 * refusal or failure shown as a toast.
 */
package com.mivoria.z1.version5.curtainandWindow;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class CurtainAndWindowTestActivity extends BaseActivity {
    private String deviceModel, deviceType, ziId, subtype, addressTypeCode, relatedId;
    private boolean isReAddCurtain;
    /** The learnt data as JSON, sent with every test and with the add. */
    private String body;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_window_test);
        Bundle extras = getIntent().getExtras();
        deviceModel = String.valueOf(extras.get("deviceModel"));
        deviceType = String.valueOf(extras.get("deviceType"));
        ziId = String.valueOf(extras.get("ziId"));
        subtype = String.valueOf(extras.get("subtype"));
        addressTypeCode = String.valueOf(extras.get("addressTypeCode"));
        isReAddCurtain = extras.getBoolean("isReAddCurtain", false);
        relatedId = extras.getString("relatedId");
        BaseVersion5Entity.DataBean learnt = (BaseVersion5Entity.DataBean) extras.getSerializable("body");
        body = learnt == null ? "{}" : JSONObject.toJSONString(learnt);

        TitleView titleView = findViewById(R.id.title_curtain_test);
        titleView.setHead("1".equals(subtype) ? R.string.add_smart_c_screen : R.string.add_smart_c);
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
        testOn(R.id.bt_curtain_open, "open");
        testOn(R.id.bt_curtain_stop, "stop");
        testOn(R.id.bt_curtain_close, "close");
        findViewById(R.id.tv_learn_again).setOnClickListener(this);
        ((Button) findViewById(R.id.bt_curtain_add)).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                subsetAdd();
            }
        });
    }

    private void testOn(int buttonId, final String oper) {
        findViewById(buttonId).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                subsetTest(oper);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_learn_again) {
            finish();
        }
    }

    private HashMap<String, Object> deviceParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        return map;
    }

    /** Makes the device move; only a refusal or failure is told (170). */
    private void subsetTest(String oper) {
        HashMap<String, Object> map = deviceParams();
        map.put("oper", oper);
        NetWorkUtil.instans().requestPostByAsyBody("subset/test?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 != entity.getFlag()) {
                    callBackUiThread(getHandler().obtainMessage(170, entity.getMsg()));
                }
            }

            @Override
            public void onFail(String message) {
                callBackUiThread(getHandler().obtainMessage(170, message));
            }
        });
    }

    private void subsetAdd() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, Object> map = deviceParams();
        map.put("subtype", subtype);
        map.put("addressId", addressTypeCode);
        if (isReAddCurtain && relatedId != null) {
            map.put("relatedId", relatedId);
        }
        NetWorkUtil.instans().requestPostByAsyBody("subset/add?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    callBackUiThread(getHandler().obtainMessage(169, entity.getMsg()));
                } else {
                    callBackUiThread(getHandler().obtainMessage(170, entity.getMsg()));
                }
            }

            @Override
            public void onFail(String message) {
                callBackUiThread(getHandler().obtainMessage(170, message));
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
                ToastUtil.show(getString(R.string.curtain_added));
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                finish();
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
