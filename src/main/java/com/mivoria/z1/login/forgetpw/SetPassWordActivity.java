/*
 * Last step of the forgotten-password flow: ForgetPWActivity has checked the SMS code sent to the
 * phone and hands over "mUserPhone", "mUserCode" (that code), "phoneArea" (e.g. "+86") and "tag"
 * (the screen the flow started from, "LoginActivity" or "PersonCenterActivity"). The user types the
 * new password twice (at least six characters, both the same); user/password/reset sets it with
 * the code. On success the screen closes after a second, so the sign-in or person-centre screen
 * below shows again; from the person centre the new password's digest is kept as the saved one, and
 * from sign-in the phone is kept as the one to sign in with.
 */
package com.mivoria.z1.login.forgetpw;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.hutool.crypto.digest.DigestUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

//设置新密码界面
public class SetPassWordActivity extends BaseActivity {
    private EditText newPwEt;
    private EditText surePwEt;
    private LoadingDialog mLoadingDialog;
    private String phone;
    private String code;
    private String phoneArea;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        phone = extra("mUserPhone");
        code = extra("mUserCode");
        phoneArea = extra("phoneArea");
        tag = extra("tag");
        initView();
    }

    private String extra(String name) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(name);
        return value == null ? "" : value.toString();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_set_pw);
        titleView.setHead(R.string.set_new_password);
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
        TextView phoneTv = findViewById(R.id.tv_set_pw_phone);
        phoneTv.setText(getString(R.string.set_new_password_for, phoneArea + " " + phone));
        newPwEt = findViewById(R.id.edit_new_pw);
        surePwEt = findViewById(R.id.edit_pw_sure);
        Button sure = findViewById(R.id.bt_sure);
        sure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String pw = newPwEt.getText().toString();
                if (TextUtils.isEmpty(pw) || pw.length() < 6 || surePwEt.getText().toString().length() < 6) {
                    ToastUtil.show(R.string.password_error_6);
                } else if (pw.contains(" ")) {
                    ToastUtil.show(R.string.password_no_space);
                } else if (!pw.equals(surePwEt.getText().toString())) {
                    ToastUtil.show(R.string.login_new_different);
                } else {
                    resetPassword(pw);
                }
            }
        });
    }

    /**
     * Sets the new password with the checked SMS code: flag 1 goes to 5, a refusal to 6 (its
     * message shown by NetWorkUtil), a failed request to 7.
     */
    private void resetPassword(String password) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        JSONObject body = new JSONObject();
        body.put("mobile", phone);
        body.put("smsCode", code);
        body.put("telAreaCode", phoneArea.substring(phoneArea.indexOf("+") + 1));
        body.put("newPassword", password);
        NetWorkUtil.instans().requestPostByAsyBody("user/password/reset?", new HashMap<String, Object>(), body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message msg = Message.obtain();
                msg.what = 1 == entty.getFlag() ? 5 : 6;
                msg.obj = entty.getMsg();
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 5:
                ToastUtil.show(R.string.set_new_password_success);
                if ("PersonCenterActivity".equals(tag)) {
                    SharedpreferencesUtil.save("password",
                            DigestUtil.sha256Hex(newPwEt.getText().toString()));
                } else {
                    SharedpreferencesUtil.save("userphone", phone);
                }
                getHandler().postDelayed(this::finish, 1000);
                break;
            case 7:
                ToastUtil.show(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.update_fail) : (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
