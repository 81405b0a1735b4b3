/*
 * Deletes the account. PersonCenterActivity opens it (request 1006) with the account's phone as
 * "content", shown with its middle digits hidden. The screen says what deleting takes away; the
 * button works once the user ticks that they understand, and asks again before user/delete goes
 * out. Once the cloud has deleted the account, the saved session, token, password and phone are
 * blanked, the socket is closed and the sign-in screen opens in a new task; back closes the screen
 * with nothing changed.
 */
package com.mivoria.z1.mine.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

//注销账号
public class UserDeleteActivity extends BaseActivity {
    private CheckBox knownCb;
    /**
     * Created on the first delete attempt and reused on later ones; callBackUiThread hides it
     * whatever the reply is.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_delete);
        TitleView titleView = findViewById(R.id.title_user_delete);
        titleView.setHead(R.string.user_delete_title);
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
        // With no extras or no "content" extra, the phone becomes an empty string, which masked
        // returns unchanged because it is shorter than 7 characters.
        Object content = getIntent().getExtras() == null ? null : getIntent().getExtras().get("content");
        TextView phoneTv = findViewById(R.id.tv_delete_phone);
        phoneTv.setText(getString(R.string.user_delete_account, masked(content == null ? "" : content.toString())));
        knownCb = findViewById(R.id.cb_delete_known);
        findViewById(R.id.bt_delete_user).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!knownCb.isChecked()) {
                    ToastUtil.show(R.string.user_delete_check);
                    return;
                }
                // Only choice 1 from the dialog starts the request; any other position leaves the
                // account as it is.
                ConfirmDialog dialog = new ConfirmDialog(UserDeleteActivity.this, position -> {
                    if (position == 1) {
                        deleteUser();
                    }
                });
                dialog.setContent(R.string.user_delete_sure);
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.user_delete_button);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /** "13800138000" gives "138****8000"; shorter numbers stay as they are. */
    static String masked(String phone) {
        // A number of exactly 7 characters is still masked: "1234567" gives "123****", because
        // substring(7) is empty there.
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** flag 1 goes to 5; a refusal (shown by NetWorkUtil) to 6; a failed request to 7. */
    private void deleteUser() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        // The request carries an empty parameter map; the reply is read as a SimpleEntty and only
        // its flag decides the outcome.
        NetWorkUtil.instans().requestPostByAsynewApi("user/delete?", new HashMap<String, String>(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // Codes 5 and 6 carry no obj; code 6 gets no branch in callBackUiThread, so a
                // refusal there only hides the loading dialog.
                callBackUiThread(getHandler().obtainMessage(1 == entty.getFlag() ? 5 : 6));
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(7);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // This runs before the switch, so every code, including 6 and unknown ones, closes the
        // spinner.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 5:
                ToastUtil.show(R.string.user_delete_done);
                // Six saved values are set to empty here, userId and mainBgUrl among them, before
                // the socket is closed and the sign-in screen starts.
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                SharedpreferencesUtil.save("password", "");
                SharedpreferencesUtil.save("userphone", "");
                SharedpreferencesUtil.save("userId", "");
                SharedpreferencesUtil.save("mainBgUrl", "");
                NettyClient.closeCtx();
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so back from the
                // sign-in screen cannot return to the screens of the deleted account.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case 7:
                // A null or empty failure message falls back to the generic network error text.
                ToastUtil.show(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.net_error) : (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
