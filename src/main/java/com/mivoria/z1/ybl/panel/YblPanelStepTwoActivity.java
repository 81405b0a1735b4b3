/*
 * Pairs a panel, sensor, lock or trigger with a gateway and adds it (the room pickers open it for
 * the panels and sensors of the wireless family: types "012" to "016", "024", "041", "042", "048",
 * after the panel step one for a scene panel "018", after the lock's step one for a lock "023").
 * It asks the user to put the device into pairing (long press its key until its light blinks) and
 * to tick that it did; "开始添加" then has the gateway learn it (subset/study with deviceModel,
 * deviceType and ziId, the body holding its subtype) and adds what was learned to the house
 * (subset/add with the learning's id, in the room "addressId", on the "floor" when given): done,
 * the adding flow is closed ("关闭") with a toast and this screen with it. A refusal of either
 * request shows the cloud's text, and the user may try again. The subtype is "subType" (a trigger's
 * light type), else "subtype" (a panel's key count: "0" four keys, "1" six), else "0". Extras also:
 * "panelType" ("1" or "2", the family's generation, passed on as the learning's panelType),
 * "deviceAddress", "icon", "version".
 */
package com.mivoria.z1.ybl.panel;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class YblPanelStepTwoActivity extends BaseActivity {
    private CheckBox doneCb;
    private Button startBt;
    private LoadingDialog mLoadingDialog;
    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybl_step);
        deviceType = extra("deviceType");
        initView();
    }

    /** The "关闭" that ends the adding flow, like any EventBusEntity, closes this screen. */
    public void onEventMainThread(EventBusEntity event) {
        LogUtils.INSTANCE.e("nettyUtil", event.getMsg());
        finish();
    }

    private String extra(String key) {
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return v == null ? "" : v.toString();
    }

    static int titleOf(String deviceType) {
        switch (deviceType) {
            case "018":
                return R.string.add_scene_panel;
            case "023":
                return R.string.add_smart_lock;
            case "012":
            case "013":
            case "014":
            case "015":
            case "016":
                return R.string.add_sensor;
            case "048":
                return R.string.add_trigger_panel;
            default:
                return R.string.add_smart_panel;
        }
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_ybl_step);
        titleView.setHead(titleOf(deviceType));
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
        ((TextView) findViewById(R.id.tv_ybl_step_tip)).setText(R.string.ybl_pair_tip);
        doneCb = findViewById(R.id.cb_ybl_step_done);
        startBt = findViewById(R.id.bt_start_config);
        startBt.setText(R.string.ybl_pair_start);
        doneCb.setOnClickListener(v -> setStartEnabled(doneCb.isChecked()));
        setStartEnabled(false);
        startBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                study();
            }
        });
    }

    private void setStartEnabled(boolean enabled) {
        startBt.setBackgroundResource(enabled ? R.drawable.btn_round_5dp : R.drawable.btn_round_e3e3e3_5dp);
        startBt.setEnabled(enabled);
    }

    private String subtype() {
        if (!TextUtils.isEmpty(extra("subType"))) {
            return extra("subType");
        }
        return TextUtils.isEmpty(extra("subtype")) ? "0" : extra("subtype");
    }

    private HashMap<String, Object> deviceParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", extra("deviceModel"));
        map.put("deviceType", deviceType);
        map.put("ziId", extra("ziId"));
        return map;
    }

    /** The gateway learns the device the user put into pairing. */
    private void study() {
        showLoading();
        JSONObject body = new JSONObject();
        body.put("subtype", subtype());
        body.put("panelType", extra("panelType"));
        NetWorkUtil.instans().requestPostByAsyBody("subset/study?", deviceParams(), body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                JSONObject data = json.getJSONObject("data");
                if (json.getIntValue("flag") == 1 && data != null) {
                    post(169, data.getString("id"));
                } else {
                    post(170, json.getString("msg"));
                }
            }

            @Override
            public void onFail(String message) {
                post(170, message);
            }
        });
    }

    /** Adds what the gateway learned to the house, in the room chosen. */
    private void add(String studyId) {
        HashMap<String, Object> map = deviceParams();
        map.put("addressId", extra("addressId"));
        map.put("subtype", subtype());
        if (!TextUtils.isEmpty(extra("floor"))) {
            map.put("floor", extra("floor"));
        }
        if (!TextUtils.isEmpty(extra("version"))) {
            map.put("version", extra("version"));
        }
        JSONObject body = new JSONObject();
        body.put("id", studyId);
        NetWorkUtil.instans().requestPostByAsyBody("subset/add?", map, body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                post(json.getIntValue("flag") == 1 ? 291 : 170, json.getString("msg"));
            }

            @Override
            public void onFail(String message) {
                post(170, message);
            }
        });
    }

    private void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void post(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        callBackUiThread(msg);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 169:
                add((String) msg.obj);
                break;
            case 170:
                dismissLoading();
                ToastUtil.show((String) msg.obj);
                break;
            case 291:
                dismissLoading();
                ToastUtil.show(R.string.ybl_pair_added);
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                finish();
                break;
        }
    }
}
