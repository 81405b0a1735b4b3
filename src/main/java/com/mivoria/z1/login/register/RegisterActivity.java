/*
 * Drives phone-number registration in three stages. First comes a server-issued image captcha
 * keyed by a random string, then an SMS code request that only goes out after a username check,
 * then a register call whose success triggers an automatic login and a jump to the main screen.
 * Network callbacks turn their results into a Message, either passed straight to callBackUiThread
 * or sent through the base class handler, and its "what" code picks the next step: 8 sends the SMS
 * request, 3 starts the resend countdown kept alive by repeated 7 messages, 5 schedules login, 1
 * stores session data and navigates, and 2, 4 and 6 show errors. Every request reads the area code
 * from the phoneArea text view, and randomString ties the captcha on screen to the code the user
 * types.
 */
package com.mivoria.z1.login.register;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hutool.crypto.digest.DigestUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.RegisterEntity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.PhoneAreaActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.KeyboardUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.RSAUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VerificationUtils;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class RegisterActivity extends BaseActivity {
    private EditText mUserPhone;
    private EditText mUserCode;
    private EditText mUserPass;
    private TextView mGetCode;

    private ImageView renovateIv;
    private ImageView renovateRefresh;
    private EditText editTextCode;
    private TextView phoneArea;
    private CheckBox selectUnnorReveal;
    private TextView conpyRightTv;
    private Button mSure;
    private LoadingDialog mLoadingDialog;
    /**
     * Seconds left on the SMS resend countdown. Case 7 decrements it once per second and puts it
     * back to 60 when the countdown ends, so the next request starts from 60 again.
     */
    private int sec = 60;
    /**
     * Key of the captcha image currently shown. It is replaced only in the same UI-thread step
     * that shows the new image, so the key sent by getCode1 matches the picture the user read the
     * code from.
     */
    private String randomString = "";
    private TitleView mTitleView;
    private LinearLayout phoneAreaLl;

    /**
     * Creates the loading dialog on first use and shows it. callBackUiThread dismisses it when any
     * network result arrives.
     */
    private void initLoadDialog() {
        if (this.mLoadingDialog == null) {
            this.mLoadingDialog = new LoadingDialog(this);
        }
        this.mLoadingDialog.show();
    }
    /**
     * 产生一个随机的字符串
     */
    public static String getRandomString(int length) {
        // A 62-character alphabet of lowercase letters, uppercase letters and digits. nextInt(62)
        // yields an index from 0 to 61, so every character can be chosen, and a length of 8 gives
        // an 8-character string.
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on each finger-down touch, then passes the event on unchanged so
        // the touched view still receives it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            KeyboardUtil.hideKeyboard(ev,getCurrentFocus(),this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The captcha is refetched on every resume, including returns from the area picker or the
        // web page, so each visit to the form gets a new key and image.
        picValidateCode();
    }

    private void initView() {
        editTextCode = findViewById(R.id.editText_code);
        renovateIv = findViewById(R.id.iv_renovate);
        renovateRefresh = findViewById(R.id.iv_renovate_refresh);
        renovateRefresh.setOnClickListener(RegisterActivity.this);
        phoneArea = findViewById(R.id.tv_phone_area);

        phoneAreaLl = findViewById(R.id.ll_phone_area);

        mTitleView = findViewById(R.id.title_register);
        mTitleView.setHead(R.string.register_);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }

            @Override
            public void onBack() {
                RegisterActivity.this.finish();
            }

        });

        // Restores the last saved area code. An empty stored value leaves the text from the layout
        // in place.
        if(!SharedpreferencesUtil.get("phoneArea","").isEmpty()){
            phoneArea.setText(SharedpreferencesUtil.get("phoneArea",""));
        }

        selectUnnorReveal = findViewById(R.id.iv_select_unnor_reveal);
        // Makes sure the dialog exists before any callback reaches callBackUiThread, which calls
        // dismiss on it without a null check.
        if (this.mLoadingDialog == null) {
            this.mLoadingDialog = new LoadingDialog(this);
        }

        mUserPhone = findViewById(R.id.edit_username);
        mUserCode = findViewById(R.id.edit_code);
        mUserPass = findViewById(R.id.edit_pw);
        mGetCode = findViewById(R.id.tv_getcode);
        conpyRightTv = findViewById(R.id.tv_copyright_statement);
        conpyRightTv.setOnClickListener(RegisterActivity.this);
        mSure = findViewById(R.id.bt_sure);

        // The confirm button starts with the pale drawable but enabled. Its state only changes
        // when the password text changes or the agreement checkbox is clicked.
        mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        mSure.setEnabled(true);
        mGetCode.setOnClickListener(this);
        if (this.mLoadingDialog == null) {
            this.mLoadingDialog = new LoadingDialog(this);
        }

        mUserPass.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Enables confirm only when the password, phone and SMS code fields are all non-empty.
            // The rule runs on password edits only, so editing the phone or code afterwards leaves
            // the button as it was.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()  ||
                        TextUtils.isEmpty(mUserPhone.getText().toString())||
                        TextUtils.isEmpty(mUserCode.getText().toString())) {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                    mSure.setClickable(false);
                    mSure.setEnabled(false);
                } else {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mSure.setClickable(true);
                    mSure.setEnabled(true);
                }
                // Removes spaces as they are typed. For example, typing a space after "abc" gives
                // "abc " with start 3, which becomes "abc" with the cursor at 3. setText fires
                // this watcher again, but the new text has no space, so it stops there.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String withoutSpaces = "";
                    for (String part : parts) {
                        withoutSpaces = withoutSpaces + part;
                    }
                    mUserPass.setText(withoutSpaces);
                    mUserPass.setSelection(start);
                }
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {

                }
            }
        });

        // Checks run in order: phone format for the chosen area, non-empty SMS code, a password of
        // at least 6 characters, then the agreement checkbox. The first check that fails shows a
        // toast and nothing is sent.
        mSure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (!VerificationUtils.checkPhoneNumber(mUserPhone.getText().toString().trim(),phoneArea.getText().toString())){
                    //手机号不正确
                    ToastUtil.show(R.string.phone_error);
                }else if (TextUtils.isEmpty(mUserCode.getText().toString())){
                    //请填写验证码
                    ToastUtil.show(R.string.code_null);
                }else if (TextUtils.isEmpty(mUserPass.getText().toString())||mUserPass.getText().toString().length()<6){
                    //密码至少6位
                    ToastUtil.show(R.string.password_error_6);
                }else{
                    // Registration is sent only while the user-agreement checkbox is ticked.
                    if (!selectUnnorReveal.isChecked()){
                        //请阅读并同意《用户协议》和《隐私政策》
                        ToastUtil.show("请阅读并同意《用户协议》和《隐私政策》");
                    }else{
                        updatePassword();
                    }

                }
            }
        });
    }



    private void initListener() {
        selectUnnorReveal.setOnClickListener(this);
        phoneAreaLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_renovate_refresh:
                //图片验证码刷新
                picValidateCode();
                break;
            case R.id.iv_select_unnor_reveal://勾选明显状态
                // Ticking the box enables confirm only if password, code and phone are all filled.
                // Unticking it disables confirm whatever the fields hold.
                if (this.selectUnnorReveal.isChecked()) {
                    if (TextUtils.isEmpty(mUserPass.getText().toString()) ||
                            TextUtils.isEmpty(mUserCode.getText().toString()) ||
                            TextUtils.isEmpty(mUserPhone.getText().toString())) {
                        mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                        mSure.setClickable(false);
                        mSure.setEnabled(false);
                    } else {
                        mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                        mSure.setClickable(true);
                        mSure.setEnabled(true);
                    }
                } else {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                    mSure.setClickable(false);
                    mSure.setEnabled(false);

                }
                break;

            case R.id.ll_phone_area:
                //跳转至区号选择页面
                Intent intent = new Intent(RegisterActivity.this, PhoneAreaActivity.class);
                intent.putExtra("type", "register");
                // Request code 286 is the value onActivityResult matches to read back the chosen
                // area code.
                startActivityForResult(intent,286);
                break;
            case R.id.tv_copyright_statement:
                //跳转至版权声明页面
                Intent intent1 = new Intent(RegisterActivity.this, WebViewActivity.class);
                // The "register" extra is passed to the web page activity under the key
                // "platform".
                intent1.putExtra("platform", "register");
                startActivity(intent1);
                break;
            case R.id.tv_getcode:
                // Validates the phone number before anything is sent. The SMS request itself waits
                // for the username check to report success.
                getCode();

                break;
            default:
                break;
        }
    }

    /**
     * 获取图片验证码
     */
    private void picValidateCode() {
        // Each fetch uses a fresh 8-character key, sent as randomStr, and the server answers with
        // raw image bytes.
        final String newRandomString = getRandomString(8);
        HashMap<String, String> map = new HashMap<>();
        map.put("randomStr", newRandomString);
        NetWorkUtil.instans().requestGetByAsy("code?",map,  new NetWorkUtil.ReqCallBackOta() {
            @Override
            public void onSuccess(Response respone) {

                ResponseBody body = respone.body();
                try {

                    byte[] requestData = body.bytes();
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // setImageBitmap then clears the view.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(requestData, 0, requestData.length);
                    // The field and view are updated together on the UI thread. A failed fetch
                    // therefore keeps the previous image and key paired.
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

            @Override
            public void onFail(String message) {

            }
        });
        
    }

    /**
     * Reads phone and SMS code, then hands off to updatePassword1, which builds and sends the
     * registration request.
     */
    private void updatePassword() {

        String phone = mUserPhone.getText().toString();
        String code = mUserCode.getText().toString();
        if (code != null) {
            if (phone != null) {
                updatePassword1();
            }
        }
    }

    private void updatePassword1() {
        String phone = mUserPhone.getText().toString();
        String code = mUserCode.getText().toString();
        String password = mUserPass.getText().toString();

        // Phone and password go through RSAUtils.encryptByPublicKey before sending. The SMS code
        // and area code are sent as typed.
        String phoneRSA = RSAUtils.encryptByPublicKey(phone);
        String passwordRSa = RSAUtils.encryptByPublicKey(password);
        String phoneArea = this.phoneArea.getText().toString();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("encryptType",1);
        jsonObject.put("appId",DifferConstans.APPID_S);
        jsonObject.put("loginName",phoneRSA);
        jsonObject.put("password",passwordRSa);
        // Sends only the digits after "+": "+86" becomes "86". If there is no "+", indexOf returns
        // -1, the start becomes 0, and the whole text is sent.
        jsonObject.put("telAreaCode",phoneArea.substring(phoneArea.indexOf("+")+1));
        jsonObject.put("smsCode",code);

        HashMap<String, Object> map = new HashMap<>();
        map.put("smsCode",code);
        map.put("encryptType",1);

        // The encrypted values are URL-encoded for the query map so characters reserved in URLs
        // survive as query values. The JSON body carries the unencoded forms.
        map.put("loginName", URLEncoder.encode(phoneRSA));
        map.put("password", URLEncoder.encode(passwordRSa));

        NetWorkUtil.instans().requestPostByAsyBody("register/?", map, jsonObject.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                LogUtils.INSTANCE.i("gaojie", "UpdatePwActivity onSuccess()" + respone + "注册成功");
                // A flag of 1 sends message 5 carrying the parsed entity, which leads to login.
                // Any other flag sends message 6 with the server's message.
                RegisterEntity emp = JSON.parseObject(respone, RegisterEntity.class);
                if (1 == emp.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = emp;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = emp.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                // Transport failures also end in message 6, with the failure text shown as a
                // toast.
                LogUtils.INSTANCE.i("gaojie", "UpdatePwActivity onFail()" + "注册失败");
                Message message1 = Message.obtain();
                message1.what = 6;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // A valid number moves on to the username check. Otherwise an empty field and a malformed
        // number get different toasts.
        if (VerificationUtils.checkPhoneNumber(mUserPhone.getText().toString().trim(),phoneArea.getText().toString())) {
            String userName = mUserPhone.getText().toString();
            checkUserName(userName);
        } else{
            if (TextUtils.isEmpty(mUserPhone.getText().toString().trim())){
                ToastUtil.show(R.string.phone_error_null);
            }else{
                ToastUtil.show(R.string.phone_error);

            }
        }
    }

    /**
     * 获取验证码
     */
    private void getCode1() {
        // An empty captcha field stops here with a toast, before the loading dialog is shown.
        String code = editTextCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入图片验证码");
            return;
        }
        String phoneArea = this.phoneArea.getText().toString();
        initLoadDialog();
        HashMap<String, String> empty = new HashMap<>();
        empty.put("appId", DifferConstans.APPID_S);
        empty.put("code", code);
        empty.put("mobile", mUserPhone.getText().toString());
        // randomStr tells the server which captcha image the typed code belongs to. It is the key
        // stored when that image was displayed.
        empty.put("randomStr", randomString);
        empty.put("telAreaCode",phoneArea.substring(phoneArea.indexOf("+")+1,phoneArea.length()));
        NetWorkUtil.instans().requestGetByAsy("sms/sendCode?", empty, new NetWorkUtil.ReqCallBack() {
            public void onSuccess(final String respone) {
                LogUtils.INSTANCE.i("gaojie", "UpdatePwActivity onSuccess()" + respone);
                ResponeEntity emp = JSON.parseObject(respone,ResponeEntity.class);
                // A flag of 1 goes through the handler as message 3 to start the countdown. Other
                // flags and failures become message 4, which also refreshes the captcha.
                if (1 == emp.getFlag()) {
                    getHandler().sendEmptyMessage(3);
                } else {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = emp.getMsg();

                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 4;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }
    private void checkUserName(String loginId) {
        String phoneArea = this.phoneArea.getText().toString();
        HashMap<String, String> empty = new HashMap<>();
        empty.put("appId", DifferConstans.APPID_S);
        empty.put("username", loginId);
        empty.put("userType", "3");
        // Area code is stripped after "+" the same way as in the other requests.
        empty.put("telAreaCode",phoneArea.substring(phoneArea.indexOf("+")+1,phoneArea.length()));

        NetWorkUtil.instans().requestPostByAsynewApi("register/checkUserName?", empty, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("gaojie", "checkUserName onSuccess()" + respone);
                ResponeEntity emp = JSON.parseObject(respone,ResponeEntity.class);
                // A flag of 1 posts message 8, which runs getCode1. Any other result becomes
                // message 4 with the server text or failure message.
                if (1 == emp.getFlag()) {
                    getHandler().sendEmptyMessage(8);
                } else {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = emp.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 4;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }
    @Override
    public void callBackUiThread(Message msg) {
        // Dismissed first for every message, so the dialog shown by getCode1 or login closes
        // whatever the outcome.
        mLoadingDialog.dismiss();
        switch (msg.what) {

            case 1:
                ResponeEntity entity = (ResponeEntity) msg.obj;
                // Saves session id, user id, phone number and a SHA-256 hex digest of the typed
                // password to shared preferences.
                SharedpreferencesUtil.save("sessionId", ((ResponeEntity) msg.obj).getData().getSession());
                SharedpreferencesUtil.save("userId", ((ResponeEntity) msg.obj).getData().getUserId());
                SharedpreferencesUtil.save("userphone", mUserPhone.getText().toString());
                SharedpreferencesUtil.save("password",
                        DigestUtil.sha256Hex(mUserPass.getText().toString()));
                // Looks up a preference keyed by the user id just saved. In both branches the main
                // screen opens and this activity finishes.
                String deviceName = SharedpreferencesUtil.get(SharedpreferencesUtil.get("userId", ""), "");
                if (!TextUtils.isEmpty(deviceName)) {
                    startActivity(new Intent(this, MainActivity4.class));
                    finish();
                } else {
                    startActivity(new Intent(this, MainActivity4.class));
                    finish();
                }
                break;
            case 2:
                // Login errors arrive here as message 2, with either the server message or the
                // failure text.
                ToastUtil.show((String) msg.obj);

                break;

            case 3:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // Disables the get-code button, shows the starting seconds and schedules the first
                // countdown tick one second later.
                ToastUtil.show(R.string.notice_sms);
                mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                mGetCode.setEnabled(false);
                mGetCode.setText(getResources().getString(R.string.sec,sec));
                getHandler().sendEmptyMessageDelayed( 7, 1000);
                break;
            case 4:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                //重置图片验证码
                picValidateCode();

                // Falls back to the generic SMS failure string when no message text came back.
                ToastUtil.show(msg.obj!=null?(String) msg.obj:getResources().getString(R.string.sms_fail));

                break;
            case 5:
                //注册成功
                ToastUtil.show(R.string.update_success);
                RegisterEntity ema = (RegisterEntity) msg.obj;
                // Login runs one second after the success toast. Posting through the password view
                // runs it on the UI thread.
                mUserPass.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("checkCode", mUserCode.getText().toString());
                        login();
                    }
                }, 1000);

                break;

            case 6:
                ToastUtil.show(msg.obj!=null? (String)msg.obj: getResources().getString(R.string.update_fail));

                break;
            case 7:
                // Traced from sec = 60: message 3 shows 60, then each tick decrements, showing 59
                // down to 1. The tick that finds sec at 1 restores the button and resets sec to
                // 60, about 60 seconds after the start.
                if (sec > 1) {
                    sec = sec-1;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    mGetCode.setText(getResources().getString(R.string.sec,sec));
                } else {
                    mGetCode.setText(R.string.get_code);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mGetCode.setEnabled(true);
                    sec = 60;
                }
                break;
            case 8:
                // Chains the successful username check to the SMS send.
                getCode1();
                break;
            case 10:
                // Message 10 opens the main screen directly and closes this activity.
                startActivity(new Intent(this, MainActivity4.class));
                finish();
                break;
            default:
                break;
        }
    }

    private void saveUserInfo() {
    }

    /**
     * Logs in with the trimmed phone and password just registered. A flag of 1 leads to message 1,
     * which saves the session and navigates, and any other result leads to message 2.
     */
    private void login() {
        String loginId = mUserPhone.getText().toString().trim();
        String phoneArea = this.phoneArea.getText().toString().trim();
        String password = mUserPass.getText().toString().trim();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> empty = new HashMap<>();
        empty.put("appId", DifferConstans.APPID_S);
        empty.put("mobile", loginId);
        empty.put("password", password);
        // Same "+" stripping as the other requests, so a value such as "+852" is sent as "852".
        empty.put("telAreaCode",phoneArea.substring(phoneArea.indexOf("+")+1,phoneArea.length()));
        empty.put("mobileLogin", "true");
        empty.put("clientType",  "1");

        // The dialog was dismissed when message 5 arrived, so it is shown again while login is in
        // flight.
        mLoadingDialog.show();
        util.requestPostByAsynewApi("login?", empty, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                ResponeEntity emp = JSON.parseObject(respone,ResponeEntity.class);
                LogUtils.INSTANCE.i("login111", "onSuccess: flag=" + emp.getFlag());
                if (emp.getFlag() == 1) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = emp;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = emp.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 2;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 286, the area picker, is handled. data is null when the picker returns
        // without a result, and the displayed area code then stays as it was.
        switch (requestCode){
            case 286:
                if( data!=null&&data.getExtras().get("phoneArea")!=null){
                    // Updating this text changes the area code that every later request and the
                    // phone check read.
                    phoneArea.setText(data.getExtras().get("phoneArea").toString());
                }
                break;

        }
    }
}
