/*
 * Changes the user's nickname. PersonCenterActivity opens it (request 1006) with the nickname it
 * shows as "content"; the field starts with it. Saving (the title's text button) sends the trimmed
 * name, 1 to 20 characters, to user/updateNickName; once the cloud has it, the screen closes and
 * hands the new name back as the "data" extra, which the person centre shows. Back closes it
 * without a name.
 */
package com.mivoria.z1.mine.personcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

//修改昵称
public class NickNameActivity extends BaseActivity {
    private EditText nickNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        nickNameEt = findViewById(R.id.et_nick_name);
        Object content = getIntent().getExtras() == null ? null : getIntent().getExtras().get("content");
        if (content != null) {
            nickNameEt.setText(content.toString());
            nickNameEt.setSelection(nickNameEt.getText().length());
        }
        TitleView titleView = findViewById(R.id.title_nick_name);
        titleView.setHead(R.string.nick_name_title);
        titleView.setHeadFuntionTxt(R.string.save);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                String name = nickNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(R.string.nick_name_empty);
                } else {
                    updateNickName(name);
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
    }

    /** flag 1 goes to 5 with the name; a refusal (shown by NetWorkUtil) to 6; a failure to 7. */
    private void updateNickName(final String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", name);
        NetWorkUtil.instans().requestPostByAsynewApi("user/updateNickName?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message msg = Message.obtain();
                msg.what = 1 == entty.getFlag() ? 5 : 6;
                msg.obj = 1 == entty.getFlag() ? name : entty.getMsg();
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
        switch (msg.what) {
            case 5:
                ToastUtil.show(R.string.modify_success);
                setResult(Activity.RESULT_OK, new Intent().putExtra("data", (String) msg.obj));
                finish();
                break;
            case 7:
                ToastUtil.show(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.update_fail) : (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
