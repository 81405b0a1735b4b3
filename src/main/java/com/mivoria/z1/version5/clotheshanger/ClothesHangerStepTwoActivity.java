/*
 * Runs the second step of adding a smart clothes hanger, taking the study data and device
 * identifiers handed over by step one. The user can test the hanger with up, light and down
 * commands, then confirm to register it through "subset/add". Every request sends the study data,
 * re-serialized to JSON, as its body, and replies come back as Message codes 169 or 170 through
 * callBackUiThread. A successful add posts a close event on EventBus and opens a device-control
 * screen chosen by AppIdUtil. Any failure shows the error as a toast.
 */
package com.mivoria.z1.version5.clotheshanger;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 智能晾衣机配置
 */
public class ClothesHangerStepTwoActivity extends BaseActivity {

    private TitleView mTitleView;
    private LinearLayout ll_try_again;
    private RelativeLayout closeRl;
    private RelativeLayout opneRl;
    private RelativeLayout stopRl;
    private Button sureBtn;
    /**
     * This holds the JSON text of the "body" extra from step one. It is sent unchanged as the
     * request body of every test and add call.
     */
    private String body;
    private String ziId;
    private String deviceModel;
    private String deviceType;
    private String addressTypeCode;
    private LoadingDialog mLoadingDialog;
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_clothes_hanger);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any EventBusEntity delivered here logs its message and ends this screen. That includes the
     * close event this class posts after a successful add.
     */
    public void onEventMainThread(EventBusEntity event) {
        String message = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        finish();
    }
    private void initView(){
        // The Serializable data from step one is turned back into JSON text with fastjson, so it
        // can be posted as a raw body.
        body=JSONObject.toJSONString(getIntent().getSerializableExtra("body"));
        // As in step one, get(...).toString() throws a NullPointerException if any of these extras
        // is missing.
        ziId=getIntent().getExtras().get("ziId").toString();
        deviceModel=getIntent().getExtras().get("deviceModel").toString();
        deviceType=getIntent().getExtras().get("deviceType").toString();
        addressTypeCode=getIntent().getExtras().get("addressTypeCode").toString();
        ll_try_again = (LinearLayout) findViewById(R.id.ll_try_again);
        // The view ids carry curtain names, but onClick maps close to "up", open to "light" and
        // stop to "down".
        closeRl=findViewById(R.id.tv_close_curtains);
        opneRl=findViewById(R.id.tv_open_curtains);
        stopRl=findViewById(R.id.tv_stop_curtains);
        sureBtn=findViewById(R.id.bt_sure_config);
        mTitleView = (TitleView) findViewById(R.id.title_sure_light);
        mTitleView.setHead("添加智能晾衣机");
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onFunction() { }
            @Override
            public void onFunctionText() {
            }
        });
    }
    private void initListener(){
        closeRl.setOnClickListener(this);
        opneRl.setOnClickListener(this);
        stopRl.setOnClickListener(this);
        // "Try again" only finishes this screen, returning to step one. Step one's onResume has
        // already reset its checkbox and button there.
        ll_try_again.setOnClickListener(this);
        // The confirm button registers the device with subsetAdd.
        sureBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                subsetAdd();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //重新尝试
            case R.id.ll_try_again:
                finish();
                break;
            //上升
            case R.id.tv_close_curtains:
                // Each test button vibrates through ShakeUtil for feedback before sending its oper
                // value to "subset/test".
                ShakeUtil.setShake();
                subsetTest("up");
                break;
            //照明
            case R.id.tv_open_curtains:
                ShakeUtil.setShake();
                subsetTest("light");
                break;
            //下降
            case R.id.tv_stop_curtains:
                ShakeUtil.setShake();
                subsetTest("down");
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        Intent intent;
        switch (msg.what) {
            //添加设备
            case 169:
                BaseVersion5Entity baseVersion5Entity= (BaseVersion5Entity) msg.obj;
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                // AppIdUtil.isBaseZhiKong() picks the room-based control screen; otherwise the
                // older DeviceControlActivity opens.
                if(AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(ClothesHangerStepTwoActivity.this, DeviceControlByRoomActivity.class);
                }else{
                    intent = new Intent(ClothesHangerStepTwoActivity.this, DeviceControlActivity.class);
                }
                intent.putExtra("ziId",ziId);
                // The new device's id comes from the add reply's data, and the addressTypeCode
                // extra is passed on under the key "addressId".
                intent.putExtra("id",baseVersion5Entity.getData().getId());
                intent.putExtra("addressId",addressTypeCode);
                startActivity(intent);
                break;
            case 170:
                // Code 170 only shows msg.obj as a toast and leaves the screen open, so the user
                // can test or confirm again.
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
    /**
     * 配置智能晾衣机
     */
    private void subsetAdd(){
        // The add request sends deviceModel, the fixed deviceType "019", ziId and addressId as
        // parameters, with the step-one study JSON as the body.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceModel",deviceModel);
        params.put("deviceType", "019");
        params.put("ziId", ziId);
        params.put("addressId", addressTypeCode);
        netWorkUtil.requestPostByAsyBody("subset/add?", params, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()"+result);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(result, BaseVersion5Entity.class);
                // A flag of 1 forwards the entity as code 169, whose data supplies the new device
                // id. Any other flag forwards the server's message as code 170.
                if(1==baseVersion5Entity.getFlag()){
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = baseVersion5Entity;
                    callBackUiThread(msg);
                }else{
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = baseVersion5Entity.getMsg();
                    callBackUiThread(msg);
                }
            }
            @Override
            public void onFail(String errorMsg) {
                // A network failure is shown as a toast through the same 170 path as a rejected
                // reply.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = errorMsg;
                callBackUiThread(msg);
            }
        });
    }
    /**
     * 测试晾衣机
     */
    private void subsetTest(String control){
        // The test request sends the same parameters as the add request, except that "oper" ("up",
        // "light" or "down") replaces addressId, again with the study JSON as the body.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceModel",deviceModel);
        params.put("deviceType", "019");
        params.put("ziId", ziId);
        params.put("oper",control);
        netWorkUtil.requestPostByAsyBody("subset/test?", params, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetTest", "ShareDeviceActivity onSuccess()"+result);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(result, BaseVersion5Entity.class);
                // Only failures are reported. A successful test shows nothing on screen, and the
                // user judges the result by watching the hanger.
                if(1!=baseVersion5Entity.getFlag()){
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = baseVersion5Entity.getMsg();
                    callBackUiThread(msg);
                }
            }
            @Override
            public void onFail(String errorMsg) {
                // A transport failure during a test is shown as a toast, like a rejected command.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = errorMsg;
                callBackUiThread(msg);
            }
        });
    }

}
