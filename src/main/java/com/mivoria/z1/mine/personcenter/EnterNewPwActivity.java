/*
 * Collects a new password twice and submits the change to the server. Spaces are stripped from
 * both fields as they are typed, and the save label is enabled only while both fields are
 * non-empty. On save, the input is checked for length and equality before modifyPw posts the old
 * password from the intent with the new one. The reply goes through callBackUiThread: code 5
 * stores the new password's SHA-256 hex locally and closes after one second, and code 6 shows an
 * error.
 */
package com.mivoria.z1.mine.personcenter;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.hutool.crypto.digest.DigestUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class EnterNewPwActivity extends BaseActivity {
    private EditText newPwEt;
    private EditText surePwEt;
    private TitleView mTitleView;
    private String oldPw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_newpw);
        initView();
    }

    private void initView() {
        // The old password comes from the "oldPw" extra, trimmed. If the extra is absent, oldPw
        // stays null and is sent as such.
        if (getIntent().getExtras().get("oldPw") != null) {
            oldPw = getIntent().getExtras().get("oldPw").toString().trim();
        }
        newPwEt = findViewById(R.id.edit_new_pw);
        surePwEt = findViewById(R.id.edit_pw_sure);
        mTitleView = findViewById(R.id.title_input_pw);
        mTitleView.setHead(R.string.modify_password);
        mTitleView.setHeadFuntionTxt(R.string.save);
        // The save label starts in its disabled colour until both fields hold text.
        mTitleView.setHeadFuntionTxtColor(false);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onFunction() {
                // Checks run in this order: the new field must have at least 6 characters, then
                // the confirm field must, then both must match. For example, "abc12" in the first
                // field stops at password_error_6 before the fields are compared.
                if (TextUtils.isEmpty(newPwEt.getText().toString()) || newPwEt.getText().toString().length() < 6) {
                    ToastUtil.show(R.string.password_error_6);
                } else {
                    if (TextUtils.isEmpty(surePwEt.getText().toString()) || surePwEt.getText().toString().length() < 6) {
                        ToastUtil.show(R.string.password_error_6);
                    } else {
                        if (!newPwEt.getText().toString().equals(surePwEt.getText().toString())) {
                            ToastUtil.show(R.string.login_new_different);
                        } else {
                            modifyPw();
                        }
                    }
                }

            }
        });

        newPwEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the save label's colour on every change in this field. The confirm
                // field's watcher does the same, so the colour reflects both fields whichever one
                // is edited.
                if (TextUtils.isEmpty(newPwEt.getText()) || TextUtils.isEmpty(surePwEt.getText())) {
                    mTitleView.setHeadFuntionTxtColor(false);
                } else {
                    mTitleView.setHeadFuntionTxtColor(true);
                }

                // Removes every space by splitting and re-joining the text. Setting the text fires
                // this watcher again, but the new text has no spaces, so it stops there. For
                // example, typing a space at index 2 of "ab" gives "ab", with the cursor kept at
                // start 2.
                if (s.toString().contains(" ")) {
                    String[] pieces = s.toString().split(" ");
                    String withoutSpaces = "";
                    for (int i = 0; i < pieces.length; i++) {
                        withoutSpaces += pieces[i];
                    }
                    newPwEt.setText(withoutSpaces);
                    newPwEt.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                }
            }
        });

        surePwEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(newPwEt.getText()) || TextUtils.isEmpty(surePwEt.getText())) {
                    mTitleView.setHeadFuntionTxtColor(false);
                } else {
                    mTitleView.setHeadFuntionTxtColor(true);
                }

                // Applies the same space removal to the confirm field.
                if (s.toString().contains(" ")) {
                    String[] pieces = s.toString().split(" ");
                    String withoutSpaces = "";
                    for (int i = 0; i < pieces.length; i++) {
                        withoutSpaces += pieces[i];
                    }
                    surePwEt.setText(withoutSpaces);
                    surePwEt.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                }

            }
        });
    }

    private void modifyPw() {
        // Asks the cloud to change the account's (userphone) password from oldPw to the new one:
        // flag 1 goes to 5, anything else to 6 with the server's message.
        JSONObject body = new JSONObject();
        body.put("mobile", SharedpreferencesUtil.get("userphone", ""));
        body.put("oldPassword", oldPw);
        body.put("newPassword", newPwEt.getText().toString());
        NetWorkUtil.instans().requestPostByAsyBody("user/password/change?", new HashMap<String, Object>(), body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message msg = Message.obtain();
                // Server flag 1 maps to code 5 and any other flag maps to code 6. The server's
                // message travels in obj either way.
                msg.what = 1 == entty.getFlag() ? 5 : 6;
                msg.obj = entty.getMsg();
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 5:
                ToastUtil.show(R.string.modify_success);
                // Saves the password and finishes after a 1000 ms delay on the activity handler.
                // The confirm field is hashed, and it already equals the new field because it
                // passed validation.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedpreferencesUtil.save("password",
                                DigestUtil.sha256Hex(surePwEt.getText().toString()));
                        finish();
                    }
                }, 1000);

                break;
            case 6:
                // A null message, from either the server or the network failure path, falls back
                // to the update_fail string.
                String errStr = (String) msg.obj == null ? getResources().getString(R.string.update_fail) : (String) msg.obj;
                //失败
                ToastUtil.show(errStr);
                break;

            default:
                break;
        }
    }
}
