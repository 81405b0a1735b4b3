/*
 * Signs the user in to the third-party device account with a phone number and an SMS code, then
 * hands over to code scanning. Requesting a code posts the phone number; on success the code
 * button is disabled, and a one-second countdown driven by message 7 re-enables it later. Signing
 * in posts the phone and code; on success the returned user token is stored in Business and
 * ScanCodeActivity opens with the houseId extra this screen received. Both network callbacks route
 * their outcome through callBackUiThread with their own message codes, while checkSms and
 * getUserSms reach the same outcomes through Business handlers.
 */
package com.lorreno.demo.mivoria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorreno.demo.business.Business;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.CheckBindEntity;
import com.mivoria.z1.devicea2.safedevice.ScanCodeActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.PhoneAreaActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

/**
 * @ClassName: LechengLoginActivity
 * @Description: 乐橙登录界面
 */

public class LechengLoginActivity extends BaseActivity {
    private EditText mUserPhone;

    private EditText mUserCode;

    private TextView mGetCode;

    private TitleView mTitleView;

    private Button btNext;

    /**
     * Seconds left in the code countdown. It is shared by every path that starts the countdown and
     * reset to 60 when the countdown ends, so a new request starts from the full value.
     */
    private int sec = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecheng_login);
        initView();
        initListener();
    }

    private void initView() {
        mUserPhone = (EditText) findViewById(R.id.edit_username);
        mUserCode = (EditText) findViewById(R.id.edit_code);
        mGetCode = (TextView) findViewById(R.id.tv_getcode);
        btNext = ((Button) findViewById(R.id.bt_forgetpw_next));
        // The next button starts with the same drawable the watcher uses for an empty code. It
        // stays clickable either way, and userBind rejects an empty code itself.
        btNext.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.btn_round_9cc6f6));
        mTitleView = (TitleView) findViewById(R.id.title_forgetpw);
        mTitleView.setHead(R.string.login);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onBack() {
                LechengLoginActivity.this.finish();
            }
        });
        // Prefills the phone field from the number saved under userphone, or leaves it empty.
        mUserPhone.setText(SharedpreferencesUtil.get("userphone", ""));
    }


    private void initListener() {
        btNext.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        //验证码
        mUserCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the background changes with the code's length; nothing is enabled or
                // disabled here.
                if (s.length() != 0) {
                    btNext.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_round_398dee));
                } else {
                    btNext.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_round_9cc6f6));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_forgetpw_next: //登陆
                userBind();
                break;

            // Opens the area code list for request 286, tagged as forgetPw.
            case R.id.ll_phone_area://跳到国家列表界面
                Intent intent = new Intent(this, PhoneAreaActivity.class);
                intent.putExtra("type", "forgetPw");
                startActivityForResult(intent, 286);
                break;
            case R.id.tv_getcode:  //发送验证码
                userBindSms();
                break;
        }
    }

    /**
     * @return void
     * @Title: checkSms
     * @Description: 验证手机和验证码是否正确
     */
    public void checkSms() {
        String smc = mUserCode.getText().toString().trim();
        if (smc.length() == 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_userbind_no_idcode, Toast.LENGTH_LONG).show();
            return;
        }
        // Business reports the check through a Handler. A what of 0 opens code scanning with the
        // same extras as message 297 but without storing a token; any other value shows msg.obj as
        // the error text.
        Business.getInstance().checkUserSms(mUserPhone.getText().toString().trim(), smc, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Intent it = new Intent(LechengLoginActivity.this,ScanCodeActivity.class);
                    it.putExtra("ziId","LechengLoginActivity");
                    it.putExtra("deviceAddress","LechengLoginActivity");
                    // The launching intent must carry a houseId extra, which is passed through to
                    // ScanCodeActivity.
                    it.putExtra("houseId",getIntent().getExtras().get("houseId").toString());
                    startActivity(it);
                    LechengLoginActivity.this.finish();
                }else{
                    ToastUtil.show((String)msg.obj);
                }
            }
        });

    }

    /**
     * @return void
     * @Title: getUserSms
     * @Description: 发送手机验证码
     */
    public void getUserSms() {
        // On what 0 the countdown starts the same way as for message 299; otherwise msg.obj is
        // shown as the error.
        Business.getInstance().getUserSms(mUserPhone.getText().toString().trim(), new Handler(){
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 0) {
                    ToastUtil.show(R.string.notice_sms);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_round_9cc6f6));
                    mGetCode.setEnabled(false);
                    mGetCode.setText(getResources().getString(R.string.sec,sec));
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                }else{
                    ToastUtil.show((String)msg.obj);
                }
            }
        });
    }


    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 3:
                ToastUtil.show(R.string.notice_sms);
                mGetCode.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_round_9cc6f6));
                mGetCode.setEnabled(false);
                mGetCode.setText(getResources().getString(R.string.sec,sec));
                getHandler().sendEmptyMessageDelayed(7, 1000);
                break;
            case 4:
                String errmsg = (String) msg.obj;
                // Falls back to the generic sms_fail text when no error message is attached.
                if (errmsg != null){
                    ToastUtil.show(errmsg);
                }else{
                    ToastUtil.show(getResources().getString(R.string.sms_fail));
                }
                break;
            case 7:
                // Each tick lowers sec, shows it and schedules the next tick one second later
                // while sec is above 2. On the tick where sec is 2, the button's text, background
                // and enabled state are restored and sec goes back to 60; starting from 60 that
                // takes 59 ticks.
                if (sec > 2) {
                    sec--;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    mGetCode.setText(getResources().getString(R.string.sec,
                            sec));
                } else {
                    mGetCode.setText(R.string.get_code);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_round_398dee));
                    mGetCode.setEnabled(true);
                    sec = 60;
                }
                break;
            case 297 :
                // The user token from the bind reply is stored in Business. Code scanning then
                // opens with ziId and deviceAddress both set to the literal screen name, and this
                // screen closes.
                CheckBindEntity checkBindEntity = (CheckBindEntity) msg.obj;
                Business.getInstance().setToken(checkBindEntity.getData().getUserToken());
                Intent  it = new Intent(LechengLoginActivity.this,ScanCodeActivity.class);
                it.putExtra("ziId","LechengLoginActivity");
                it.putExtra("deviceAddress","LechengLoginActivity");
                it.putExtra("houseId",getIntent().getExtras().get("houseId").toString());
                startActivity(it);
                LechengLoginActivity.this.finish();
                break;
            case 298 :
                ToastUtil.show((String) msg.obj);
                break;
            case 299 :
                ToastUtil.show(R.string.notice_sms);
                mGetCode.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_round_9cc6f6));
                mGetCode.setEnabled(false);
                mGetCode.setText(getResources().getString(R.string.sec, sec));
                getHandler().removeMessages(7);
                getHandler().sendEmptyMessageDelayed(7, 1000);
                break;
            case 300:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
    /**
     * 乐橙登录
     */
    private void userBind() {
        String smc = mUserCode.getText().toString().trim();
        // An empty code is rejected here with a toast, and no request is sent.
        if (smc.length() == 0) {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_userbind_no_idcode, Toast.LENGTH_LONG).show();
            return;
        }
        NetWorkUtil instans = NetWorkUtil.instans();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone",mUserPhone.getText().toString().trim());
        hashMap.put("smsCode",smc);
        instans.requestPostByAsynewApi("thirdDevice/userBind?",hashMap,new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("userBind","onSuccess()"+result);
                CheckBindEntity checkBindEntity = JSON.parseObject(result,CheckBindEntity.class);
                // Only flag 1 leads on to 297; a reply with any other flag has its message shown
                // by NetWorkUtil and leaves the screen as it is.
                if(1==checkBindEntity.getFlag()){
                    // The message is taken from the handler for its what value but passed straight
                    // to callBackUiThread, not sent.
                    Message msg = getHandler().obtainMessage(297);
                    msg.obj = checkBindEntity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String errString) {
                Message msg = getHandler().obtainMessage(298);
                msg.obj = errString;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * 发送验证码
     */
    private void userBindSms() {
        NetWorkUtil instans = NetWorkUtil.instans();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone",mUserPhone.getText().toString().trim());
        // Posts the trimmed phone number with no empty check, so the server decides whether the
        // number is valid.
        instans.requestPostByAsynewApi("thirdDevice/userBindSms?",hashMap,new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("userBindSms","onSuccess()"+result);
                SimpleEntty simpleEntty = JSON.parseObject(result,SimpleEntty.class);
                // Flag 1 starts the countdown through 299; any other flag sends no message, so the
                // code button stays enabled.
                if(1==simpleEntty.getFlag()){
                    Message msg = getHandler().obtainMessage(299);
                    msg.obj = simpleEntty;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String errString) {
                // Request failures show the error text through 300 and leave the code button
                // enabled.
                Message msg = getHandler().obtainMessage(300);
                msg.obj = errString;
                callBackUiThread(msg);
            }
        });
    }


}
