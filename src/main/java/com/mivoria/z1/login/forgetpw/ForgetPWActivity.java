/*
 * Drives the forgot-password phone check: the user picks an area code, enters a phone number and a
 * picture captcha, requests an SMS code, then submits that code to move on to SetPassWordActivity.
 * Getting a code runs three steps: a local phone check, a registration lookup
 * (register/isRegistered), and sms/sendCode with the typed captcha. Every server reply is turned
 * into a Message whose what value picks a branch in callBackUiThread. randomString ties the
 * captcha image to the later send-code request. sec holds the resend countdown between handler
 * ticks.
 */
package com.mivoria.z1.login.forgetpw;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.PhoneAreaActivity;
import com.mivoria.z1.login.register.RegisterActivity;
import com.mivoria.z1.net.NetWorkUtil;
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

//忘记密码界面
public class ForgetPWActivity extends BaseActivity {

    private TextView mGetCode;
    private TitleView mTitleView;
    private Button btNext;
    private EditText mUserCode;
    private EditText mUserPhone;
    private EditText editTextCode;
    private ImageView renovateIv;
    private ImageView renovateRefresh;
    private TextView phoneArea;
    private LinearLayout phoneAreaLl;
    /**
     * Seconds left before the get-code button works again; it counts down on message 7 ticks and
     * is set back to 60 when the countdown ends.
     */
    private int sec = 60;
    /**
     * Key sent with the captcha image request and sent again with the typed captcha in getCode, so
     * it must always match the image on screen.
     */
    private String randomString = "";
    /**
     * Created on first use and reused; shown only by getCode and dismissed in the success (3) and
     * failure (4) branches.
     */
    private LoadingDialog mLoadingDialog;

    private void initLoadDialog() {
        // Creates the dialog lazily so repeated sends show the same instance instead of stacking
        // new ones.
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every finger press the event and the current focus go to KeyboardUtil.hideKeyboard
        // before normal dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtil.hideKeyboard(ev, getCurrentFocus(), ForgetPWActivity.this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpw);
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads a fresh captcha each time the screen comes to the front, including on return from
        // PhoneAreaActivity, which also replaces randomString.
        picValidateCode();
    }

    private void initView() {
        editTextCode = findViewById(R.id.editText_code);
        renovateIv = findViewById(R.id.iv_renovate);
        renovateRefresh = findViewById(R.id.iv_renovate_refresh);
        renovateRefresh.setOnClickListener(this);
        phoneArea = findViewById(R.id.tv_phone_area);
        phoneAreaLl = findViewById(R.id.ll_phone_area);
        mUserPhone = findViewById(R.id.edit_username);
        mUserCode = findViewById(R.id.edit_code);
        mGetCode = findViewById(R.id.tv_getcode);
        btNext = findViewById(R.id.bt_forgetpw_next);
        // The pale drawable is the idle look; the text watcher on mUserCode switches it, but the
        // button is never disabled, so it can be tapped with an empty code.
        btNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        mTitleView = findViewById(R.id.title_forgetpw);
        mTitleView.setHead(R.string.phone_vertify);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                ForgetPWActivity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {
            }
        });
        // Restores the last stored area code, if any; otherwise the label keeps its layout text.
        if (!SharedpreferencesUtil.get("phoneArea", "").isEmpty()) {
            phoneArea.setText(SharedpreferencesUtil.get("phoneArea", ""));
        }

        // When opened with tag "PersonCenterActivity", the phone field is filled from the stored
        // "userphone" and locked so the number can't be changed.
        if (getIntent().getExtras().get("tag") != null) {
            if (getIntent().getExtras().get("tag").equals("PersonCenterActivity")) {
                mUserPhone.setText(SharedpreferencesUtil.get("userphone", ""));
                mUserPhone.setEnabled(false);
                mUserPhone.setFocusable(false);
            }
        }

    }

    private void initListener() {
        phoneAreaLl.setOnClickListener(this);
        btNext.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mUserCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only changes the button colour: the darker drawable while the SMS code field has
                // any text, the pale one when it is empty.
                if (s.length() != 0) {
                    btNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                } else {
                    btNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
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
                // The phone is trimmed here but the SMS code is sent exactly as typed.
                checkUserCode(mUserPhone.getText().toString().trim(), mUserCode.getText().toString());
                break;
            case R.id.iv_renovate_refresh:
                picValidateCode();
                break;
            case R.id.ll_phone_area:
                // In the locked PersonCenterActivity mode the area picker is skipped, so the area
                // code can't be changed either.
                if (getIntent().getExtras().get("tag") != null) {
                    if (getIntent().getExtras().get("tag").equals("PersonCenterActivity")) {
                        break;
                    }
                }
                Intent intent = new Intent(this, PhoneAreaActivity.class);
                intent.putExtra("type","forgetPw");
                // The request code must match the one checked in onActivityResult, or the chosen
                // area is ignored.
                startActivityForResult(intent, 0x11E);
                break;
            case R.id.tv_getcode:
                // A valid number starts the registration lookup; an invalid one gets a different
                // toast depending on whether the field is blank or just malformed.
                if (VerificationUtils.checkPhoneNumber(mUserPhone.getText().toString().trim(), phoneArea.getText().toString())) {
                    checkUserName(mUserPhone.getText().toString().trim());
                } else if (TextUtils.isEmpty(mUserPhone.getText().toString().trim())) {
                    ToastUtil.show(R.string.phone_error_null);
                } else {
                    ToastUtil.show(R.string.phone_error);
                }
                break;
        }
    }

    /**
     * First network step of sending a code: asks whether the number is registered and posts
     * message 8 with the parsed entity on flag 1, otherwise message 4 with the server or network
     * message.
     */
    private void checkUserName(String userName) {
        String phoneAreas = phoneArea.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("appId", DifferConstans.APPID_S);
        map.put("username", userName);
        map.put("userType", "3");
        // Keeps only the text after the first "+"; for "+86" this gives "86", and with no "+"
        // indexOf gives -1, so the whole label is sent.
        map.put("telAreaCode", phoneAreas.substring(phoneAreas.indexOf("+") + 1, phoneAreas.length()));
        NetWorkUtil.instans().requestPostByAsynewApi("register/isRegistered?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("dev", "checkUserName onSuccess()" + respone);
                SimpleEntty ey = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == ey.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.obj = ey;
                    // The entity itself is passed on, because case 8 reads its data field to
                    // decide whether to send the SMS.
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = ey.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Makes a new 8-character key, fetches the captcha image for it and shows the decoded bitmap.
     * randomString takes the new key only when the new image is shown, so a failed request keeps
     * the old image and its key together.
     */
    private void picValidateCode() {
        final String newRandom = RegisterActivity.getRandomString(8);
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("randomStr", newRandom);
        instans.requestGetByAsy("code?", params, new NetWorkUtil.ReqCallBackOta() {
            @Override
            public void onSuccess(Response respone) {
                ResponseBody body = respone.body();
                try {
                    byte[] bytes = body.bytes();
                    // The bytes are read and decoded in the network callback; only setImageBitmap
                    // is posted to the UI thread.
                    Bitmap btt = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renovateIv.setImageBitmap(btt);
                            randomString = newRandom;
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
     * Checks the SMS code with the server. On flag 1 it sends message 9, which opens the
     * set-password screen. Otherwise it sends message 4.
     */
    private void checkUserCode(String userName, String code) {
        String phoneAreas = phoneArea.getText().toString();
        // The number is checked again locally before any request, because this runs from the Next
        // button without going through the get-code checks.
        if (!VerificationUtils.checkPhoneNumber(userName, phoneAreas)) {
            ToastUtil.show(R.string.phone_error);
            return;
        }
        HashMap map = new HashMap();
        map.put("mobile", userName);
        map.put("code", code);
        map.put("telAreaCode", phoneAreas.substring(phoneAreas.indexOf("+") + 1, phoneAreas.length()));
        NetWorkUtil instans = NetWorkUtil.instans();
        LogUtils.INSTANCE.i("devTAG", "UpdatePwActivity checkUserCode()sms/check?");
        instans.requestPostByAsynewApi("sms/check?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("dev", "checkUserCode onSuccess()" + respone);
                ResponeEntity ey = JSON.parseObject(respone, ResponeEntity.class);
                if (1 == ey.getFlag()) {
                    // Uses the activity handler directly, since message 9 needs no payload.
                    getHandler().sendEmptyMessage(9);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = ey.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Last step of sending a code, reached only from case 8 once the number is known to be
     * registered. It needs a non-empty captcha and a valid number, then sends both with
     * randomString to sms/sendCode.
     */
    private void getCode() {
        String imageCode = editTextCode.getText().toString().trim();
        // Returns before the loading dialog is shown, so a missing captcha leaves no dialog to
        // dismiss.
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtil.show("请输入图片验证码");
            return;
        }
        String phoneAreas = phoneArea.getText().toString();
        if (!VerificationUtils.checkPhoneNumber(mUserPhone.getText().toString().trim(), phoneAreas)) {
            ToastUtil.show(R.string.phone_error);
            return;
        }
        initLoadDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", DifferConstans.APPID_S);
        params.put("code", imageCode);
        params.put("mobile", mUserPhone.getText().toString().trim());
        // Without the same key used to fetch the image, the server can't match the typed captcha
        // to it.
        params.put("randomStr", randomString);
        params.put("telAreaCode", phoneAreas.substring(phoneAreas.indexOf("+") + 1, phoneAreas.length()));
        NetWorkUtil.instans().requestGetByAsy("sms/sendCode?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("UPdatePw", "onSuccess: " + respone);
                ResponeEntity ey = JSON.parseObject(respone, ResponeEntity.class);
                if (1 == ey.getFlag()) {
                    getHandler().sendEmptyMessage(3);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = ey.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                Message msgs = Message.obtain();
                msgs.what = 4;
                msgs.obj = msg;
                callBackUiThread(msgs);
            }
        });
    }

    // 3: sms sent, 4: failure, 7: countdown tick, 8: username checked, 9: sms code confirmed
    @Override
    public void callBackUiThread(Message msg) {
        // Messages sent through getHandler and those passed in directly from the network callbacks
        // are both handled here by what value.
        switch (msg.what) {
            // SMS sent: hides the loader, greys and disables the get-code button, shows the full
            // sec value and schedules the first countdown tick one second later.
            case 3:
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                ToastUtil.show(R.string.notice_sms);
                mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                mGetCode.setEnabled(false);
                mGetCode.setText(getResources().getString(R.string.sec, sec));
                getHandler().sendEmptyMessageDelayed(7, 1000);
                break;
            case 7:
                // Each tick lowers sec and shows the new value. From 60 the label then reads 59,
                // 58 and so on down to 2. On the next tick sec is 2, so the else branch restores
                // the button and resets sec to 60.
                if (sec > 2) {
                    sec -= 1;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    mGetCode.setText(getResources().getString(R.string.sec, sec));
                } else {
                    mGetCode.setText(R.string.get_code);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mGetCode.setEnabled(true);
                    sec = 60;
                }
                break;
            // Any failure hides the loader and loads a new captcha, so an old captcha can't be
            // resubmitted. A null message falls back to the generic sms_fail text.
            case 4:
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                picValidateCode();
                if (msg.obj != null) {
                    ToastUtil.show((String) msg.obj);
                } else {
                    ToastUtil.show(getResources().getString(R.string.sms_fail));
                }


                break;
            case 8:
                // The registration lookup returns its answer as the string "true"; only then is
                // the SMS requested, otherwise the user is told the name is not registered.
                if (((SimpleEntty) msg.obj).getData().equals("true")) {
                    getCode();
                } else {
                    ToastUtil.show("用户名未注册");
                }
                break;
            // Code confirmed: the phone, the code and the area label go to SetPassWordActivity.
            case 9:
                Intent in = new Intent(ForgetPWActivity.this, SetPassWordActivity.class);
                in.putExtra("mUserPhone", mUserPhone.getText().toString().trim());
                in.putExtra("mUserCode", mUserCode.getText().toString());
                in.putExtra("phoneArea", phoneArea.getText().toString());
                // Passes on whether the flow started from the person centre, and treats any other
                // case, including no tag, as the login flow.
                if (getIntent().getExtras().get("tag") != null
                        && getIntent().getExtras().get("tag").equals("PersonCenterActivity")) {
                    in.putExtra("tag", "PersonCenterActivity");
                } else {
                    in.putExtra("tag", "LoginActivity");
                }
                startActivity(in);
                // Closed so that going back from the password screen skips this step.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the area picker that carry data are used; a cancelled pick leaves the
        // current area code.
        if (requestCode == 0x11E && data != null) {
            if (data.getExtras().get("phoneArea") != null) {
                // Appending "" turns the extra into text, whatever object type it arrived as.
                phoneArea.setText(data.getExtras().get("phoneArea") + "");
            }
        }
    }

}
