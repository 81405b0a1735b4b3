/*
 * Runs the first step of adding a smart clothes hanger. It reads the address code, device model
 * and ziId from the launching intent and keeps the start button grey and disabled until the user
 * ticks the checkbox. Pressing the button posts a "subset/study" request. The network callback
 * turns the reply into a Message with code 169 on success or 170 on failure and passes it to
 * callBackUiThread. That method closes the loading dialog and either opens
 * ClothesHangerStepTwoActivity with the returned data or shows the error text. An incoming
 * EventBusEntity closes the screen.
 */
package com.mivoria.z1.version5.clotheshanger;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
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

/**
 * 智能晾衣架第一步
 */
public class ClothesHangerStepOneActivity extends BaseActivity {

    private TitleView mTitleView;
    private CheckBox selectUnnorReveal;
    private Button nextConfig;
    private String addressTypeCode;
    private String ziId;
    private String deviceModel;
    private LoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clothes_step_one);
        initView();
    }

    /**
     * Any EventBusEntity delivered here logs its message and ends this screen. Step two posts one
     * after a device has been added, so a successful add also closes this step when the event
     * reaches it.
     */
    public void onEventMainThread(EventBusEntity event) {
        String message = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the front resets the page to unticked and disabled, for example after
        // backing out of step two. setChecked(false) does not fire the click listener, so the
        // button state has to be reset here directly.
        if(nextConfig!=null&&selectUnnorReveal!=null) {
            nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
            nextConfig.setClickable(false);
            nextConfig.setEnabled(false);
            selectUnnorReveal.setChecked(false);
        }
    }
    private void initView(){
        // get(...).toString() throws a NullPointerException if an extra is absent, so the
        // launching screen must supply addressTypeCode, deviceModel and ziId.
        addressTypeCode=getIntent().getExtras().get("addressTypeCode").toString();
        deviceModel=getIntent().getExtras().get("deviceModel").toString();
        ziId=getIntent().getExtras().get("ziId").toString();
        selectUnnorReveal = (CheckBox) findViewById(R.id.iv_select_unnor_reveal);
        selectUnnorReveal.setOnClickListener(this);
        nextConfig=findViewById(R.id.bt_start_config);
        nextConfig.setOnClickListener(this);
        // The button starts greyed, unclickable and disabled. Only ticking the checkbox in onClick
        // turns it on.
        nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
        nextConfig.setClickable(false);
        nextConfig.setEnabled(false);
        nextConfig.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A press on the enabled button starts the study request, which shows the loading
                // dialog.
                subsetStudy();
            }
        });
        mTitleView = (TitleView) findViewById(R.id.title_light_learn);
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

    @Override
    public void onClick(View v) {
        // When onClick runs, isChecked() already holds the new state. Ticking the box therefore
        // selects the active drawable and enables the button, and unticking restores the grey,
        // disabled look.
        if(v.getId()==R.id.iv_select_unnor_reveal){
            if(selectUnnorReveal.isChecked()){
                nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_5dp));
                nextConfig.setClickable(true);
                nextConfig.setEnabled(true);
            }else{
                nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
                nextConfig.setClickable(false);
                nextConfig.setEnabled(false);
            }
        }
    }


    /**
     * One dialog is created lazily and reused across presses; later calls only show it again.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    public void callBackUiThread(Message msg) {
        // 169 carries a successful BaseVersion5Entity. 170 and 174 carry a String error and are
        // handled identically.
        switch (msg.what) {
            //智能晾衣机学习
            case 169:
                if(mLoadingDialog!=null){
                    if(mLoadingDialog .isShowing()){
                        mLoadingDialog .dismiss();
                    }
                }
                //跳转配置页面
                BaseVersion5Entity baseVersion5Entity= (BaseVersion5Entity) msg.obj;
                // The reply's getData() is passed on as the Serializable extra "body". It travels
                // with the fixed device type "019" and the three intent values, which step two
                // sends back when testing and adding the device.
                Intent intent=new Intent(ClothesHangerStepOneActivity.this,ClothesHangerStepTwoActivity.class);
                intent.putExtra("deviceModel",deviceModel);
                intent.putExtra("deviceType","019");
                intent.putExtra("ziId",ziId);
                intent.putExtra("addressTypeCode",addressTypeCode);
                Bundle mbundle=new Bundle();
                mbundle.putSerializable("body",baseVersion5Entity.getData());
                intent.putExtras(mbundle);
                startActivity(intent);
                break;
            case 170:
            case 174:
                // Both failure codes close the dialog before showing the toast, so the user can
                // press again; msg.obj must be a String here.
                if(mLoadingDialog!=null){
                    if(mLoadingDialog .isShowing()){
                        mLoadingDialog .dismiss();
                    }
                }
                ToastUtil.show((String)msg.obj);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * 智能晾衣机学习（返回body)
     */
    private void subsetStudy() {
        // The dialog is shown first and closed only by callBackUiThread. The request sends
        // deviceModel, the fixed deviceType "019" and ziId as parameters and an empty JSON object
        // "{}" as the body.
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceModel", deviceModel);
        params.put("deviceType", "019");
        params.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/study?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetStudy", "ShareDeviceActivity onSuccess()"+result);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(result, BaseVersion5Entity.class);
                // A flag of 1 means success and forwards the whole entity as code 169. Any other
                // flag forwards only the server's message as code 170.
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
                // A transport failure is reported like a rejected reply: code 170 with the error
                // text, which callBackUiThread shows as a toast.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = errorMsg;
                callBackUiThread(msg);
            }
        });
    }

}
