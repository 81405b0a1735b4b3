/*
 * Drives a two-step flow for changing the account's bound phone number, with the step chosen by
 * the "tag" extra. In "msgCheck" or "pwCheck" mode the user proves ownership with an SMS code or
 * the password through user/mobile/change/check. On success the activity restarts itself with
 * another tag, passing the returned checkCode and the area prefix. In that second mode the new
 * number and its SMS code go to user/mobile/change/update together with the checkCode, and success
 * clears stored session data and returns to login. Network callbacks report back through
 * callBackUiThread with message codes 3, 4, 7 and 9, and a picture captcha keyed by randomString
 * must be on screen before an SMS can be requested.
 */
package com.mivoria.z1.mine.personcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.login.PhoneAreaActivity;
import com.mivoria.z1.login.register.RegisterActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.KeyboardUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VerificationUtils;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 修改绑定手机号界面
 */

public class PhoneCheckAndModifyActivity extends BaseActivity {


    private TextView mGetCode;
    private EditText mUserCode;
    private EditText mUserPhone;
    /**
     * Seconds for the SMS resend countdown driven by message 7; it is reset to 60 when the
     * countdown ends.
     */
    private int sec = 60;
    private LoadingDialog mLoadingDialog;
    private Button btNext;
    private TitleView mTitleView;
    private ImageView renovateIv, renovateRefresh;
    /**
     * Random key sent with the captcha image request and again with sms/sendCode, so the server
     * can pair the typed picture code with the image shown. It is replaced on every
     * picValidateCode call.
     */
    private String randomString = "";
    private EditText editTextCode, edit_pw;
    private TextView phoneArea;
    private LinearLayout phoneAreaLl, panePwLl;
    private RelativeLayout rl_msg;
    /**
     * Mode taken from the launching intent: "msgCheck", "pwCheck", or any other value for the
     * change step.
     */
    private String tag = "";
    private TextView tv_declare;


    /**
     * Creates the dialog once and reuses it; cases 3 and 4 of callBackUiThread dismiss it.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(PhoneCheckAndModifyActivity.this);
        }
        mLoadingDialog.show();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down the focused view is passed to KeyboardUtil, which may hide the
        // keyboard. The event still goes through normal dispatch, so taps keep reaching their
        // views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            KeyboardUtil.hideKeyboard(ev, v, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_change_pw);
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate gives a fresh captcha and randomString every time
        // the screen comes back, for example after the area picker closes.
        picValidateCode();//图片验证码
    }

    private void initView() {
        // Requires the launching intent to carry a "tag" extra. In the change step it must also
        // carry "checkCode" and "phoneArea", which are read in mobileChangeUpdate and setPhone.
        tag = getIntent().getExtras().get("tag").toString();

        rl_msg = findViewById(R.id.rl_msg);
        editTextCode = findViewById(R.id.editText_code);
        edit_pw = findViewById(R.id.edit_pw);
        renovateIv = findViewById(R.id.iv_renovate);
        renovateRefresh = findViewById(R.id.iv_renovate_refresh);
        renovateRefresh.setOnClickListener(this);
        phoneArea = findViewById(R.id.tv_phone_area);
        phoneAreaLl = findViewById(R.id.ll_phone_area);
        panePwLl = findViewById(R.id.pane_pw);

        mUserPhone =  findViewById(R.id.edit_username);
        mUserCode =  findViewById(R.id.edit_code);
        mGetCode =  findViewById(R.id.tv_getcode);
        tv_declare =  findViewById(R.id.tv_declare);
        btNext = findViewById(R.id.bt_forgetpw_next);
        // Only the disabled-looking background is set here; the TextWatchers in initListener
        // switch it once a field has text.
        btNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        mTitleView =  findViewById(R.id.title_forgetpw);

        // msgCheck keeps the SMS row; pwCheck hides it and shows the password pane; the change
        // step also shows the masked current number.
        if (tag.equals("msgCheck")) {
            mTitleView.setHead("帐号验证");
        } else if (tag.equals("pwCheck")) {
            mTitleView.setHead("帐号验证");
            rl_msg.setVisibility(View.GONE);
            panePwLl.setVisibility(View.VISIBLE);

        } else {
            mTitleView.setHead("更换手机");

            tv_declare.setVisibility(View.VISIBLE);
            setPhone(SharedpreferencesUtil.get("userphone", ""));

        }

        mTitleView.setTitleListener(new OnTitleItemClickListener() {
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

        // A previously saved area prefix replaces the layout default, and onActivityResult may
        // replace it later.
        if (!SharedpreferencesUtil.get("phoneArea", "").isEmpty()) {
            phoneArea.setText(SharedpreferencesUtil.get("phoneArea", ""));
        }
    }

    /**
     * 设置需要显示的手机号（隐藏4位）
     *
     * @param phoneNum 手机号码
     */
    private void setPhone(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        // Numbers of 6 characters or fewer leave tv_declare untouched. Indices 3 to 6 become
        // asterisks, so "13812345678" shows as "138****5678", with the prefix from the intent
        // extra, such as "+86", placed in front.
        if (phoneNum.length() > 6) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < phoneNum.length(); i++) {
                char c = phoneNum.charAt(i);
                if (i >= 3 && i <= 6) {
                    stringBuilder.append('*');
                } else {
                    stringBuilder.append(c);
                }
            }
            tv_declare.setText("更换手机号，下次登录使用新的手机号登录。当前绑定手机号"
                    + getIntent().getExtras().get("phoneArea").toString()+stringBuilder.toString());
        }
    }

    private void initListener() {
        phoneAreaLl.setOnClickListener(this);
        btNext.setOnClickListener(this);
        mGetCode.setOnClickListener(this);

        // Both watchers drive the same button from whichever field the current mode uses. Any text
        // enables it with the active background, and clearing the field disables it again.
        mUserCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    btNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    btNext.setEnabled(true);
                } else {
                    btNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                    btNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edit_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    btNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    btNext.setEnabled(true);
                } else {
                    btNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                    btNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_forgetpw_next:
                // Both check modes reuse checkUserCode and differ only in which field supplies the
                // secret; the change step sends the new number with its SMS code.
                if (tag.equals("msgCheck")) {
                    //校验码确认
                    checkUserCode(mUserPhone.getText().toString().trim(), mUserCode.getText().toString());
                } else if (tag.equals("pwCheck")) {

                    //校验码确认
                    checkUserCode(mUserPhone.getText().toString().trim(), edit_pw.getText().toString());
                } else {
                    //手机号修改
                    mobileChangeUpdate(mUserPhone.getText().toString().trim(), mUserCode.getText().toString());
                }

                break;
            case R.id.iv_renovate_refresh:
                picValidateCode();
                break;
            // The request code 286 must match the case in onActivityResult, which writes the
            // chosen prefix into phoneArea.
            case R.id.ll_phone_area://国家选择
                Intent intent = new Intent(this, PhoneAreaActivity.class);
                intent.putExtra("type", "forgetPw");
                startActivityForResult(intent, 286);
                break;
            case R.id.tv_getcode:
                getCode();
                break;
        }
    }

    /**
     * 获取图片验证码
     */
    private void picValidateCode() {
        // An 8-character key from RegisterActivity identifies this captcha. The field takes it
        // when its image is shown, so getCode always sends the key of the shown image.
        final String newRandomString = RegisterActivity.getRandomString(8);

        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("randomStr", newRandomString);
        instans.requestGetByAsy("code?", paramsMap, new NetWorkUtil.ReqCallBackOta() {
            @Override
            public void onSuccess(Response response) {
                ResponseBody responseBody = response.body();
                try {
                    // The response bytes are decoded as an image; BitmapFactory returns null for
                    // undecodable data, which would leave the ImageView empty. The view is set
                    // through runOnUiThread because views belong to the main thread.
                    byte[] dataByte = responseBody.bytes();

                    final Bitmap bitmap = BitmapFactory.decodeByteArray(dataByte, 0, dataByte.length);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            randomString = newRandomString;
                            renovateIv.setImageBitmap(bitmap);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing on screen; the refresh icon calls this method
            // again.
            @Override
            public void onFail(String priario) {

            }
        });

    }


    /**
     * 手机号修改接口
     */
    private void mobileChangeUpdate(String userName, String password) {
        // Captured as final so the success callback can store it as the new "userphone".
        final String phoneN = userName;

        String phoneNo = phoneArea.getText().toString();
        // Keeps only what follows the "+": "+86" gives "86". With no "+", indexOf returns -1, so
        // the index becomes 0 and the whole text is kept.
        String telAreaCode = phoneNo.substring(phoneNo.indexOf("+") + 1, phoneNo.length());


        if (!VerificationUtils.checkPhoneNumber(userName, telAreaCode)) {
            ToastUtil.show(R.string.phone_error);
            return;
        }

        if (password.isEmpty()) {
            ToastUtil.show("验证码不能为空");
            return;
        }

        // JSON built by concatenation: only the SMS code goes through JSON.toJSONString, which
        // adds the quotes and escapes. The mobile, telAreaCode and the first step's checkCode are
        // placed between literal quotes as they are.
        body = "{\"mobile\":" + "\"" + userName + "\"" + "," + "\"smsCode\":" + JSON.toJSONString(password)
                + "," + "\"telAreaCode\":" + "\"" + telAreaCode + "\",\"checkCode\":\"" +
                getIntent().getExtras().get("checkCode").toString() + "\"}";


        HashMap<String, Object> mapHeader = new HashMap<>();

        NetWorkUtil.instans().requestPostByAsyBody("user/mobile/change/update?", mapHeader, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String response) {

                LogUtils.INSTANCE.i("PhoneCheck", "checkUserCode onSuccess()" + response);
                Message message = Message.obtain();

                SimpleEntty resObj = JSON.parseObject(response, SimpleEntty.class);

                // A flag of 1 means success. The new number is saved before message 9 is sent, and
                // case 9 casts data to String.
                if (1 == (resObj.getFlag())) {
                    //成功
                    SharedpreferencesUtil.save("userphone", phoneN);
                    message.what = 9;
                    message.obj = resObj.getData();

                    callBackUiThread(message);

                } else {
                    //失败
                    message.what = 4;
                    // The server message becomes the toast text in case 4; if it is null, case 4
                    // falls back to R.string.sms_fail.
                    message.obj = resObj.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(final String failMsg) {
                Message message = Message.obtain();
                message.what = 4;
                message.obj = failMsg;
                callBackUiThread(message);
            }
        });

    }


    /**
     * Request body shared by checkUserCode and mobileChangeUpdate; each one overwrites it before
     * posting.
     */
    private String body = "{}";

    /**
     * 校验码确认接口
     */
    private void checkUserCode(String userName, String password) {

        String phoneNo = phoneArea.getText().toString();
        String telAreaCode = phoneNo.substring(phoneNo.indexOf("+") + 1, phoneNo.length());

        if (!VerificationUtils.checkPhoneNumber(userName, telAreaCode)) {
            ToastUtil.show(R.string.phone_error);
            return;
        }

        if (password.isEmpty()) {
            ToastUtil.show("验证码不能为空");
            return;
        }

        // msgCheck sends the SMS code with checkType "smsCode"; pwCheck sends the password under
        // "password" with checkType "password".
        if (tag.equals("msgCheck")) {
            body = "{\"mobile\":" + "\"" + userName + "\"" + "," + "\"smsCode\":" + JSON.toJSONString(password) + "," + "\"telAreaCode\":" + "\""
                    + telAreaCode + "\",\"checkType\":\"smsCode\"" + "}";
        } else if (tag.equals("pwCheck")) {
            body = "{\"mobile\":" + "\"" + userName + "\"" + "," + "\"password\":" + JSON.toJSONString(password) + "," + "\"telAreaCode\":" + "\""
                    + telAreaCode + "\",\"checkType\":\"password\"" + "}";

        }

        HashMap<String, Object> mapHeader = new HashMap<>();

        NetWorkUtil.instans().requestPostByAsyBody("user/mobile/change/check?", mapHeader, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String response) {

                LogUtils.INSTANCE.i("PhoneCheck", "checkUserCode onSuccess()" + response);
                Message message = Message.obtain();

                SimpleEntty resObj = JSON.parseObject(response, SimpleEntty.class);


                // On success, data carries the checkCode that case 9 forwards to the change step.
                if (1 == (resObj.getFlag())) {
                    //成功

                    message.what = 9;
                    message.obj = resObj.getData();

                    callBackUiThread(message);

                } else {
                    //失败
                    message.what = 4;
                    message.obj = resObj.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(final String failMsg) {
                Message message = Message.obtain();
                message.what = 4;
                message.obj = failMsg;
                callBackUiThread(message);
            }
        });

    }


    private void getCode() {
        String editCode = editTextCode.getText().toString().trim();

        // The picture code is checked first, then the number. If either check fails, nothing is
        // sent and no dialog is shown.
        if (TextUtils.isEmpty(editCode)) {
            ToastUtil.show("请输入图片验证码");
            return;
        }

        String phoneNo = phoneArea.getText().toString();
        if (!VerificationUtils.checkPhoneNumber(mUserPhone.getText().toString(), phoneNo)) {
            ToastUtil.show(R.string.phone_error);
            return;
        }


        // The dialog stays up until case 3 or case 4 dismisses it.
        initLoadDialog();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appId", DifferConstans.APPID_S);
        paramsMap.put("code", editCode);
        paramsMap.put("mobile", mUserPhone.getText().toString());
        // Sending the same randomString that fetched the shown image lets the server match the
        // typed code to that image.
        paramsMap.put("randomStr", randomString);


        String phoneNo1 = phoneArea.getText().toString();
        String telAreaCode = phoneNo1.substring(phoneNo1.indexOf("+") + 1, phoneNo1.length());
        paramsMap.put("telAreaCode", telAreaCode);

        NetWorkUtil.instans().requestGetByAsy("sms/sendCode?", paramsMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("UPdatePw", "onSuccess: " + respone);
                ResponeEntity resObj = JSON.parseObject(respone, ResponeEntity.class);

                if (1 == (resObj.getFlag())) {
                    // Success goes through getHandler() as message 3, which starts the countdown;
                    // failures call callBackUiThread directly with message 4.
                    getHandler().sendEmptyMessage(3);

                } else {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = resObj.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String messa) {
                Message message = Message.obtain();
                message.what = 4;
                message.obj = messa;
                callBackUiThread(message);
            }
        });

    }

    /**
     * Routes results by msg.what: 3 starts the resend countdown, 7 is its once-a-second tick, 4
     * reports a failure, and 9 handles a successful check or change.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 3:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.notice_sms);

                mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                mGetCode.setEnabled(false);
                // The button is disabled and shows the full 60 before the first tick is scheduled
                // one second later.
                mGetCode.setText(getResources().getString(R.string.sec, sec));
                getHandler().sendEmptyMessageDelayed(7, 1000);
                break;
            case 7:
                // Each tick stores one less and displays the stored value. From 60, the first
                // tick stores and shows 59, and the last one stores and shows 1. The next tick
                // finds sec at 1, restores the button and resets sec to 60, and because it posts
                // no further 7 the chain ends.
                if (sec > 1) {//目前秒数大于1
                    sec = sec - 1;
                    mGetCode.setText(getResources().getString(R.string.sec, sec));
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                } else {//恢复到原来的状态
                    mGetCode.setText(R.string.get_code);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mGetCode.setEnabled(true);
                    sec = 60;
                }
                break;

            case 4:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // Any failure fetches a new captcha, so the next SMS request must use the freshly
                // shown picture code.
                picValidateCode();

                ToastUtil.show(msg.obj != null ? (String) msg.obj : getResources().getString(R.string.sms_fail));

                break;

            case 9:
                // The cast requires the server to have returned a String in data.
                final String checkCode = (String) msg.obj;
                // A successful check relaunches this activity in change mode and finishes the
                // current one, so pressing back does not return to the check step.
                if (tag.equals("msgCheck") || tag.equals("pwCheck")) {
                    Intent intent = new Intent(this, PhoneCheckAndModifyActivity.class);
                    intent.putExtra("checkCode", checkCode);
                    intent.putExtra("phoneArea", phoneArea.getText().toString());
                    intent.putExtra("tag", "PhoneCheckAndModifyActivity");
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show("修改手机号成功，请用新手机号重新登录");
                    // Stored credentials are blanked and the Netty connection is closed before
                    // leaving for login.
                    SharedpreferencesUtil.save("sessionId", ""); // 清除sessionId
                    SharedpreferencesUtil.save("tokenId", ""); // 清除tokenId
                    SharedpreferencesUtil.save("password", ""); // 清除保存的用户密码

                    SharedpreferencesUtil.save("mainBgUrl", "");

                    //清除连接状态
                    NettyClient.closeCtx();
                    // Login opens after a one-second delay on the handler. FLAG_ACTIVITY_CLEAR_TOP
                    // drops activities above an existing LoginActivity in the task.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(PhoneCheckAndModifyActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();


                        }
                    }, 1000);
                }


                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 286://选择国家回调
                // Only the presence of a "phoneArea" extra decides whether the prefix changes;
                // resultCode is ignored.
                if (data != null && data.getExtras().get("phoneArea") != null) {
                    phoneArea.setText(data.getExtras().get("phoneArea").toString());
                }
                break;

        }
    }
}
