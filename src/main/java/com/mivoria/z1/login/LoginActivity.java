/*
 * The app's launcher and sign-in. With a saved session (sessionId) it goes straight on to
 * MainActivity4; the screens that sign out blank the session and open this one again. On the
 * first start the agreement (PrivacyPopupWindow) asks to be accepted: the choice is saved, its
 * links open the agreement and privacy pages, and refusing closes the app. The form takes the
 * area code (PhoneAreaActivity, request 286), the phone number and the password, checks them and
 * signs in with login?, as the sign-up screen does after signing up; flag 1 saves the session,
 * token, user id, phone, password digest and area and opens MainActivity4. Links lead to sign-up
 * (RegisterActivity), the forgotten password (ForgetPWActivity, tagged "LoginActivity") and the
 * WeChat sign-in: without the WeChat app a toast says so; with it, the auth code WeChat hands back
 * (onResp, then WxLoginEvent) goes to login/quickLogin, whose flag 1 signs in and whose 1011 or
 * 1013 (a WeChat account without a phone) opens WxRegisterActivity with its wxId, headUrl and
 * userName. The title "登录" opens the server choice on a long press in non-prod builds.
 */
package com.mivoria.z1.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.crypto.digest.DigestUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.database.entity.entitya2.WxLoginEvent;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.fragment.person.language.Languagetils;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.forgetpw.ForgetPWActivity;
import com.mivoria.z1.login.register.RegisterActivity;
import com.mivoria.z1.login.register.WxRegisterActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.KeyboardUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VerificationUtils;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.view.PrivacyPopupWindow;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements IWXAPIEventHandler {
    /** Saved once the user accepts the agreement. */
    private static final String PRIVACY_AGREED = "isAgreePrivacy";
    /**
     * Request code for the area picker; onActivityResult acts only on a result carrying this code.
     */
    private static final int PICK_AREA = 286;

    /**
     * The what-codes of the Messages handed to callBackUiThread. LOGIN_SUC carries an Object[] of
     * the reply entity and its token, and LOGIN_FAIL carries an error string.
     */
    private static final int LOGIN_SUC = 1;
    private static final int LOGIN_FAIL = 2;
    private static final int LOGIN_REFUSED = 3;
    /**
     * WX_LOGIN carries WeChat's auth code. OTHER_LOGIN carries the whole ResponeEntity, whose obj
     * fills the WxRegisterActivity extras.
     */
    private static final int WX_LOGIN = 213;
    private static final int WX_LOGIN_FAIL = 215;
    private static final int OTHER_LOGIN = 216;

    /**
     * Stays null when onCreate leaves early for a saved session, which is why onResume tests it
     * before showing the agreement.
     */
    private EditText mUserPhone;
    private EditText mUserPass;
    private TextView phoneArea;
    /**
     * Built on first use in showLoading and reused afterwards; callBackUiThread dismisses it
     * before handling any message.
     */
    private LoadingDialog mLoadingDialog;
    private IWXAPI iwxapi;
    /**
     * Kept so that showPrivacy can tell whether a window is already showing and not open a second
     * one.
     */
    private PrivacyPopupWindow privacyPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the session check and before any layout is inflated.
        Languagetils.applyLanguage(getApplicationContext());
        // A non-empty saved sessionId means an earlier sign-in succeeded. The form is skipped, and
        // the return also skips the layout, initView and the WeChat set-up.
        if (!TextUtils.isEmpty(SharedpreferencesUtil.get("sessionId", ""))) {
            startActivity(new Intent(this, MainActivity4.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        initView();
        // handleIntent passes the launching intent to the SDK with this activity as the handler,
        // so WeChat answers can reach onReq or onResp.
        iwxapi = WXAPIFactory.createWXAPI(UniKongApp.appContext, DifferConstans.WX_APP_ID, true);
        iwxapi.handleIntent(getIntent(), this);
        iwxapi.registerApp(DifferConstans.WX_APP_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the agreement keeps coming back until it is
        // accepted. The post waits until the view is attached.
        if (!isFinishing() && mUserPhone != null && !SharedpreferencesUtil.get(PRIVACY_AGREED)) {
            // the window needs the screen attached first
            mUserPhone.post(this::showPrivacy);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down events reach KeyboardUtil. super is always called afterwards, so the
        // touch is still delivered to its target as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtil.hideKeyboard(ev, getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_login);
        titleView.setHead(R.string.login);
        // The back arrow is hidden and all three title callbacks do nothing.
        titleView.setBackGone();
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });
        phoneArea = findViewById(R.id.tv_phone_area);
        // Restores the area saved by the last successful sign-in; when none is saved, the layout's
        // own text stays.
        if (!SharedpreferencesUtil.get("phoneArea", "").isEmpty()) {
            phoneArea.setText(SharedpreferencesUtil.get("phoneArea", ""));
        }
        mUserPhone = findViewById(R.id.edit_username);
        mUserPass = findViewById(R.id.edit_pw);
        // Prefills the phone number saved by the last sign-in that had a phone entered.
        mUserPhone.setText(SharedpreferencesUtil.get("userphone", ""));
        // These four views route to this activity's onClick. The sign-in button has its own
        // NoDoubleClickListener, so a second tap within a second sends no second request.
        findViewById(R.id.ll_phone_area).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pw).setOnClickListener(this);
        findViewById(R.id.ll_wx_login).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The phone number is trimmed but the password is not, so spaces count toward its
                // length. The checks run in order and the first failure shows its toast; a
                // 5-character password such as "abc12" gets password_error_6.
                String phone = mUserPhone.getText().toString().trim();
                String password = mUserPass.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(R.string.phone_error_null);
                } else if (!VerificationUtils.checkPhoneNumber(phone, phoneArea.getText().toString())) {
                    ToastUtil.show(R.string.phone_error);
                } else if (TextUtils.isEmpty(password) || password.length() < 6) {
                    ToastUtil.show(R.string.password_error_6);
                } else {
                    login(phone, password);
                }
            }
        });
    }

    private void showPrivacy() {
        // The posted call can run after the activity started finishing, after the agreement was
        // accepted, or while a window from an earlier onResume is still showing.
        if (isFinishing() || SharedpreferencesUtil.get(PRIVACY_AGREED)
                || (privacyPopupWindow != null && privacyPopupWindow.isShowing())) {
            return;
        }
        privacyPopupWindow = new PrivacyPopupWindow(this, new PrivacyPopupWindow.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Once saved as true, both onResume and this method skip the window on every later
                // start.
                SharedpreferencesUtil.save(PRIVACY_AGREED, true);
            }

            @Override
            public void onFinish() {
                // The app can't be used without the agreement.
                finish();
            }

            @Override
            public void onPrivacy() {
                openPage("register");
            }

            @Override
            public void onUserProtocol() {
                openPage("userAgreement");
            }
        });
        // Shown centred on the screen, using the title view as the anchor.
        privacyPopupWindow.showAtLocation((View) findViewById(R.id.title_login), Gravity.CENTER, 0, 0);
    }

    private void openPage(String platform) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The page key travels to WebViewActivity as the "platform" extra.
        intent.putExtra("platform", platform);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_phone_area:
                // The "type" extra is "login"; the chosen area comes back in onActivityResult
                // under PICK_AREA.
                Intent area = new Intent(this, PhoneAreaActivity.class);
                area.putExtra("type", "login");
                startActivityForResult(area, PICK_AREA);
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_pw:
                Intent forget = new Intent(this, ForgetPWActivity.class);
                // The "tag" extra names this screen as the caller.
                forget.putExtra("tag", "LoginActivity");
                startActivity(forget);
                break;
            case R.id.ll_wx_login:
                // Without the WeChat app no request is sent. With it, WeChat answers through
                // onResp, which starts the chain to quickLogin.
                if (!iwxapi.isWXAppInstalled()) {
                    Toast.makeText(this, getString(R.string.not_installed_Wechat), Toast.LENGTH_SHORT).show();
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    iwxapi.sendReq(req);
                }
                break;
            default:
                break;
        }
    }

    private void showLoading() {
        // One dialog serves both the password and the WeChat requests.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * The same request as the sign-up screen's: flag 1 goes to LOGIN_SUC, a refusal (its message
     * shown by NetWorkUtil) to LOGIN_REFUSED, a failed request to LOGIN_FAIL.
     */
    private void login(String phone, String password) {
        // Everything after the first "+" is sent, so "+44" becomes "44". With no "+", indexOf
        // returns -1 and the substring starts at 0, sending the whole text.
        String area = phoneArea.getText().toString().trim();
        HashMap<String, String> empty = new HashMap<>();
        empty.put("appId", DifferConstans.APPID_S);
        empty.put("mobile", phone);
        empty.put("password", password);
        empty.put("telAreaCode", area.substring(area.indexOf("+") + 1));
        empty.put("mobileLogin", "true");
        empty.put("clientType", "1");
        showLoading();
        // Both outcomes are packed into a Message and go to callBackUiThread. That method
        // dismisses the loading dialog and does all the view and preference work.
        NetWorkUtil.instans().requestPostByAsynewApi("login?", empty, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                ResponeEntity emp = JSON.parseObject(respone, ResponeEntity.class);
                Message message = Message.obtain();
                if (emp.getFlag() == 1) {
                    message.what = LOGIN_SUC;
                    // The token is read from the raw JSON separately and paired with the parsed
                    // entity.
                    message.obj = new Object[]{emp, tokenOf(respone)};
                } else {
                    message.what = LOGIN_REFUSED;
                    message.obj = emp.getMsg();
                }
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = LOGIN_FAIL;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /** The reply's token (data.tokenId), which the requests after sign-in carry. */
    private static String tokenOf(String respone) {
        // When the reply has no data object, or data has no tokenId, this returns null.
        // callBackUiThread then saves the session value as the token.
        JSONObject data = JSON.parseObject(respone).getJSONObject("data");
        return data == null ? null : data.getString("tokenId");
    }

    /** Trades WeChat's auth code for a session: flag 1 signs in; 1011 and 1013 need a phone bound. */
    private void quickLogin(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("appId", DifferConstans.APPID_S);
        showLoading();
        NetWorkUtil.instans().requestPostByAsynewApi("login/quickLogin?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // Logs the raw reply before parsing it.
                LogUtils.INSTANCE.i("quickLogin", "onSuccess: " + respone);
                ResponeEntity entty = JSON.parseObject(respone, ResponeEntity.class);
                Message msg = Message.obtain();
                // There are three outcomes: flag 1 signs in as a password sign-in does, 1011 or
                // 1013 goes to phone binding, and any other flag ends as WX_LOGIN_FAIL.
                if (1 == entty.getFlag()) {
                    msg.what = LOGIN_SUC;
                    msg.obj = new Object[]{entty, tokenOf(respone)};
                } else if (1011 == entty.getFlag() || 1013 == entty.getFlag()) {
                    msg.what = OTHER_LOGIN;
                    msg.obj = entty;
                } else {
                    msg.what = WX_LOGIN_FAIL;
                    msg.obj = entty.getMsg();
                }
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String error) {
                // A failed request uses the same LOGIN_FAIL path as the password sign-in.
                Message msg = Message.obtain();
                msg.what = LOGIN_FAIL;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // The dialog is dismissed for every message, including WX_LOGIN, whose quickLogin call
        // then shows it again.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case LOGIN_SUC:
                Object[] signedIn = (Object[]) msg.obj;
                ResponeEntity entity = (ResponeEntity) signedIn[0];
                // Saves the session first, then the token. The token falls back to the session
                // when tokenOf found none.
                SharedpreferencesUtil.save("sessionId", entity.getData().getSession());
                SharedpreferencesUtil.save("tokenId", signedIn[1] == null ? entity.getData().getSession() : (String) signedIn[1]);
                SharedpreferencesUtil.save("userId", entity.getData().getUserId());
                // The phone and the password digest are saved only when the phone field is
                // non-empty. The password is stored as a SHA-256 hex digest, not as the text
                // typed.
                if (!TextUtils.isEmpty(mUserPhone.getText().toString().trim())) {
                    SharedpreferencesUtil.save("userphone", mUserPhone.getText().toString().trim());
                    SharedpreferencesUtil.save("password",
                            DigestUtil.sha256Hex(mUserPass.getText().toString()));
                }
                // The area is saved whether or not a phone was entered.
                SharedpreferencesUtil.save("phoneArea", phoneArea.getText().toString());
                startActivity(new Intent(this, MainActivity4.class));
                // Finishing means that pressing back in MainActivity4 does not return to this
                // form.
                finish();
                break;
            case LOGIN_FAIL:
                // A null or empty error string falls back to the generic network-error text.
                ToastUtil.show(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.net_error) : (String) msg.obj);
                break;
            case WX_LOGIN:
                // The auth code arrives here from onEventMainThread and is traded for a session.
                quickLogin((String) msg.obj);
                break;
            case WX_LOGIN_FAIL:
                // NetWorkUtil has shown the refusal; the user may try again.
                break;
            case OTHER_LOGIN:
                ResponeEntity respone = (ResponeEntity) msg.obj;
                Intent intent = new Intent(this, WxRegisterActivity.class);
                // These three extras come from the reply's obj, and the form stays open
                // underneath.
                intent.putExtra("wxId", respone.getObj().getWxId());
                intent.putExtra("headUrl", respone.getObj().getHeadUrl());
                intent.putExtra("userName", respone.getObj().getUserName());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pressing back in the picker can return null data, and a result may lack "phoneArea";
        // each check keeps the current area text in those cases.
        if (requestCode == PICK_AREA && data != null && data.getExtras() != null && data.getExtras().get("phoneArea") != null) {
            phoneArea.setText(data.getExtras().get("phoneArea").toString());
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // WeChat's answer to the auth request: its code goes on as a WxLoginEvent.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp) {
            de.greenrobot.event.EventBus.getDefault().post(new WxLoginEvent(((SendAuth.Resp) baseResp).code));
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Under greenrobot EventBus's naming, this handler runs on the main thread. It wraps the code
     * as WX_LOGIN so that it goes through the same callBackUiThread switch.
     */
    public void onEventMainThread(WxLoginEvent event) {
        Message msg = Message.obtain();
        msg.what = WX_LOGIN;
        msg.obj = event.getMsg();
        callBackUiThread(msg);
    }
}
