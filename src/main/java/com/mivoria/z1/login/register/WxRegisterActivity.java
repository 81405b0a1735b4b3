package com.mivoria.z1.login.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.RegisterEntity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.PhoneAreaActivity;
import com.mivoria.z1.mine.personcenter.PersonCenterActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VerificationUtils;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.view.CircleImageView;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class WxRegisterActivity extends BaseActivity {

    private TitleView mTitleView;
    private EditText mUserPhone;
    private EditText mUserCode;
    private TextView mGetCode;
    private TextView conpyRightTv;
    private CheckBox selectUnnorReveal;
    private TextView phoneArea;
    private Button mSure;
    /**
     * Countdown seconds shown on the get-code button; message 7 lowers it and it is put back to 60
     * when the countdown ends.
     */
    private int sec = 60;
    private CircleImageView civ_personl;
    private TextView wxUserNameTv;
    private LinearLayout phoneAreaLl;

    /**
     * Created lazily; shown only from getCode1 through initLoadDialog and dismissed at the start
     * of every callBackUiThread call.
     */
    private LoadingDialog mLoadingDialog;
    private EditText editTextCode;
    private ImageView renovateIv;
    /**
     * Replaced when a picValidateCode call shows its new image; getCode1 sends whatever value is
     * current, so a captcha refresh also changes the randomStr of the next SMS request.
     */
    private String randomString = "";
    private ImageView renovateRefresh;


    /**
     * Reuses one dialog instance across calls so repeated SMS requests do not stack new dialogs.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_register);
        initView();
        initListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        picValidateCode();
    }

    private void initView() {
        phoneArea = (TextView) findViewById(R.id.tv_phone_area);
        phoneAreaLl = (LinearLayout) findViewById(R.id.ll_phone_area);
        editTextCode = (EditText) findViewById(R.id.editText_code);
        renovateIv = (ImageView) findViewById(R.id.iv_renovate);
        renovateRefresh = (ImageView) findViewById(R.id.iv_renovate_refresh);
        // A tap goes to onClick, which calls picValidateCode for a new image.
        renovateRefresh.setOnClickListener(this);

        mTitleView = (TitleView) findViewById(R.id.title_register);
        mTitleView.setHead("绑定手机");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }

            // Back only closes this screen; no registration data is kept.
            @Override
            public void onBack() {
                finish();

            }
        });

        wxUserNameTv = (TextView) findViewById(R.id.tv_user);
        civ_personl = (CircleImageView) findViewById(R.id.civ_personl);
        selectUnnorReveal = (CheckBox) findViewById(R.id.iv_select_unnor_reveal);
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(this);
        mUserPhone = (EditText) findViewById(R.id.edit_username);
        mUserCode = (EditText) findViewById(R.id.edit_code);
        mGetCode = (TextView) findViewById(R.id.tv_getcode);
        conpyRightTv = (TextView) findViewById(R.id.tv_copyright_statement);
        mSure = (Button) findViewById(R.id.bt_sure);
        // Starts greyed and disabled because both inputs begin empty; the text watchers and the
        // checkbox click enable it later.
        mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        mSure.setEnabled(false);

        mSure.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        conpyRightTv.setOnClickListener(this);
        phoneAreaLl.setOnClickListener(this);

        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(this);
        // The launching intent must carry userName (and later headUrl and wxId), since calling
        // toString on a missing extra throws.
        wxUserNameTv.setText(getIntent().getExtras().get("userName").toString());
        if (SharedpreferencesUtil.get("usericon", "").toString() != null) {
            GlideExts.INSTANCE.load(getIntent().getExtras().get("headUrl").toString(), civ_personl);
        }

        // Phone watcher: recomputes the confirm button state on every edit and strips typed
        // spaces.
        mUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty() || TextUtils.isEmpty(mUserPhone.getText().toString()) || TextUtils.isEmpty(mUserCode.getText().toString()) || (!selectUnnorReveal.isChecked())) {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                    mSure.setClickable(false);
                    mSure.setEnabled(false);
                } else {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mSure.setClickable(true);
                    mSure.setEnabled(true);
                }

                // Removes every space, e.g. "138 0013" splits into "138" and "0013" and is
                // rejoined as "1380013".
                if (s.toString().contains(" ")) {  //判断字符串中是否包含空格
                    String[] parts = s.toString().split(" ");   //利用split方法截取，split方法的参数是正则表达式
                    String withoutSpaces = "";
                    for (int i = 0; i < parts.length; i++) {
                        withoutSpaces += parts[i];
                    }
                    // setText fires onTextChanged again with the stripped text; having no space,
                    // that pass only re-evaluates the button, so the recursion stops after one
                    // level.
                    mUserPhone.setText(withoutSpaces);
                    //setSelection方法的参数对应一个整数（int），指光标的位置。
                    mUserPhone.setSelection(start);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {

                } else {

                }
            }
        });

        // SMS-code watcher: same enable rule and space stripping as the phone field, so the button
        // reacts to whichever field changes last.
        mUserCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The rule is repeated here because a change to either field can complete or break
                // it.
                if (s.toString().isEmpty() || TextUtils.isEmpty(mUserPhone.getText().toString()) || TextUtils.isEmpty(mUserCode.getText().toString()) || (!selectUnnorReveal.isChecked())) {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                    mSure.setClickable(false);
                    mSure.setEnabled(false);
                } else {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mSure.setClickable(true);
                    mSure.setEnabled(true);
                }

                if (s.toString().contains(" ")) {  //判断字符串中是否包含空格
                    String[] parts = s.toString().split(" ");   //利用split方法截取，split方法的参数是正则表达式
                    String withoutSpaces = "";
                    for (int i = 0; i < parts.length; i++) {
                        withoutSpaces += parts[i];
                    }
                    mUserCode.setText(withoutSpaces);
                    //setSelection方法的参数对应一个整数（int），指光标的位置。
                    mUserCode.setSelection(start);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {

                } else {

                }
            }
        });


    }

    private void initListener() {
        selectUnnorReveal.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {


        // Dispatches every click registered in initView and initListener by view id.
        switch (v.getId()) {
            case R.id.bt_sure:
                // Checks run in order: phone format against the chosen area code, then SMS code,
                // then checkbox; only the first failure is shown and quickRegist runs only when
                // all pass.
                if (!VerificationUtils.checkPhoneNumber(mUserPhone.getText().toString().trim(), phoneArea.getText().toString())) {
                    ToastUtil.show(R.string.phone_error);
                } else if (TextUtils.isEmpty(mUserCode.getText().toString())) {
                    ToastUtil.show(R.string.code_null);
                } else if (!selectUnnorReveal.isChecked()) {
                    ToastUtil.show("需要勾选版权声明");
                } else {
                    quickRegist();
                }

                break;
            case R.id.iv_renovate_refresh:
                picValidateCode();
                break;
            case R.id.iv_select_unnor_reveal:
                // Toggling the checkbox changes no text, so the watchers do not run; this repeats
                // their enable rule for the checkbox state.
                if (selectUnnorReveal.isChecked() && !TextUtils.isEmpty(mUserCode.getText().toString()) && !TextUtils.isEmpty(mUserPhone.getText().toString())) {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mSure.setClickable(true);
                    mSure.setEnabled(true);
                } else {
                    mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                    mSure.setClickable(false);
                    mSure.setEnabled(false);
                }
                break;

            case R.id.tv_copyright_statement:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("platform", "register");
                startActivity(intent);
                break;

            case R.id.tv_getcode:
                getCode1();
                break;
            case R.id.ll_phone_area:
                Intent intent1 = new Intent(this, PhoneAreaActivity.class);
                intent1.putExtra("type", "register");
                // 0x11e must equal the request code checked in onActivityResult, or the chosen
                // area is ignored.
                startActivityForResult(intent1, 0x11e);
                break;

        }
    }

    /**
     * Makes a new 8-character string, requests the captcha image tied to it as randomStr and shows
     * the returned bytes as a bitmap.
     */
    private void picValidateCode() {
        final String newRandomString = RegisterActivity.getRandomString(8);
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("randomStr", newRandomString);
        instans.requestGetByAsy("code?", map, new NetWorkUtil.ReqCallBackOta() {
            @Override
            public void onSuccess(Response respone) {
                ResponseBody body = respone.body();
                try {
                    byte[] bytes = body.bytes();
                    // decodeByteArray gives null when the bytes are not an image, which leaves the
                    // ImageView with no image.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    // The callback may run off the main thread, so the view is updated through
                    // runOnUiThread.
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

            // A failed load leaves the previous image in place together with its randomString.
            @Override
            public void onFail(String er) {

            }
        });

    }


    /**
     * Sends the phone, SMS code, area code and the WeChat nickname, avatar URL and wxId from the
     * intent; the response flag selects message 214 or 215.
     */
    private void quickRegist() {

        String areaText = phoneArea.getText().toString();
        // Keeps the text after the first "+", e.g. "+86" gives "86"; with no "+", indexOf returns
        // -1 and the whole string is kept.
        String areaCode = areaText.substring(areaText.indexOf("+") + 1, areaText.length());
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("telAreaCode", areaCode);
        map.put("appId", DifferConstans.APPID_S);
        map.put("checkCode", mUserCode.getText().toString());
        map.put("username", mUserPhone.getText().toString());
        map.put("nickName", getIntent().getExtras().get("userName").toString());
        map.put("headUrl", getIntent().getExtras().get("headUrl").toString());
        map.put("wxId", getIntent().getExtras().get("wxId").toString());

        instans.requestPostByAsynewApi("login/quickRegist?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("quickRegist", "onSuccess: " + respone);
                ResponeEntity responeEntity = JSON.parseObject(respone, ResponeEntity.class);

                // Flag 1 means success; the whole entity is passed on so case 214 can read the
                // session and user id.
                if (1 == responeEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 214;
                    msg.obj = responeEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 215;
                    msg.obj = responeEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                // Code 2 shares case 215, so a network failure shows its text as well.
                msg.what = 2;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Requests an SMS code; it needs the picture code and the randomString of the captcha
     * currently shown.
     */
    private void getCode1() {

        String code = editTextCode.getText().toString().trim();
        // Returns before showing the loading dialog, so an empty picture code leaves no dialog
        // open.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入图片验证码");
            return;
        }
        initLoadDialog();

        String sasa = phoneArea.getText().toString();
        // Area code taken the same way as in quickRegist, e.g. "+86" becomes "86".
        String sasasa = sasa.substring(sasa.indexOf("+") + 1, sasa.length());
        HashMap<String, String> map = new HashMap<>();
        map.put("appId", DifferConstans.APPID_S);
        map.put("code", code);
        map.put("mobile", mUserPhone.getText().toString());
        map.put("randomStr", randomString);
        map.put("telAreaCode", sasasa);
        NetWorkUtil.instans().requestGetByAsy("sms/sendCode?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getCode1", "UpdatePwActivity onSuccess()" + respone);
                ResponeEntity responeEntity = JSON.parseObject(respone, ResponeEntity.class);

                if (1 == responeEntity.getFlag()) {
                    // Success goes through the activity handler as message 3, which starts the
                    // countdown in callBackUiThread.
                    getHandler().sendEmptyMessage(3);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    // Server rejections and network failures share code 4, so both get a new
                    // captcha and a toast.
                    msg.obj = responeEntity.getMsg();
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

    @Override
    public void callBackUiThread(Message msg) {
        mLoadingDialog.dismiss();
        switch (msg.what) {
            // SMS sent: disables the get-code button, shows the full seconds and schedules the
            // first tick one second later.
            case 3:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.notice_sms);
                mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
                mGetCode.setEnabled(false);
                mGetCode.setText(getResources().getString(R.string.sec, sec));
                getHandler().sendEmptyMessageDelayed(7, 1000);
                break;
            case 4:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // A fresh captcha and randomString are fetched after any SMS failure before the
                // user retries.
                picValidateCode();
                // Shows the server message when one came back, otherwise the generic SMS failure
                // text.
                ToastUtil.show(((msg.obj != null) ? (String) msg.obj : getResources().getString(R.string.sms_fail)));
                break;
            case 5:
                ToastUtil.show(R.string.update_success);
                RegisterEntity data = (RegisterEntity) msg.obj;
                SharedpreferencesUtil.save("userphone", data.getObj().getLoginName());
                SharedpreferencesUtil.save("sessionId", data.getObj().getId());
                SharedpreferencesUtil.save("userName", data.getObj().getLoginName());
                break;
            case 6:
                ToastUtil.show(((msg.obj != null) ? (String) msg.obj : getResources().getString(R.string.update_fail)));

                break;
            case 7:
                // Each tick lowers sec and schedules the next one a second later; e.g. with sec at
                // 2 it drops to 1 and shows 1, and on the next tick sec is 1, so the button is
                // re-enabled and sec returns to 60 for the next request.
                if (sec > 1) {
                    --sec;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    mGetCode.setText(getResources().getString(R.string.sec, sec));
                } else {
                    mGetCode.setText(R.string.get_code);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                    mGetCode.setEnabled(true);
                    sec = 60;
                }
                break;

            case 8:
                getCode1();


                break;

            case 2:
            case 215:
                ToastUtil.show((String) msg.obj);
                break;

            case 214:
                // Registration succeeded: stores the returned session and user id before leaving
                // this screen.
                ResponeEntity data1 = (ResponeEntity) msg.obj;
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                SharedpreferencesUtil.save("sessionId", data1.getData().getSession());
                SharedpreferencesUtil.save("userId", data1.getData().getUserId());

                // A "tag" extra in the launching intent sends the user to PersonCenterActivity;
                // without it MainActivity4 opens.
                if (getIntent().getExtras() != null && getIntent().getExtras().get("tag") != null) {
                    startActivity(new Intent(this, PersonCenterActivity.class));
                } else {
                    startActivity(new Intent(this, MainActivity4.class));
                }
                // Finishing removes this screen from the back stack so Back does not return to the
                // binding form.
                finish();
                break;

            case 10:
                startActivity(new Intent(this, MainActivity4.class));
                finish();
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for the 0x11e request that carries a phoneArea extra changes the area
        // text; cancelling leaves the previous area in place.
        if (requestCode == 0x11e && data != null && (data.getExtras().get("phoneArea")) != null) {
            phoneArea.setText(data.getExtras().get("phoneArea").toString());
        }
    }
}
