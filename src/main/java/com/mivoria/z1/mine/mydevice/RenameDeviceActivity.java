/*
 * Renames a hub. DeviceDetailActivity opens it (request 1001) with the hub's "ziId" and its shown
 * "name", which the field starts with. Saving (the title's text button) sends the trimmed name,
 * 1 to 20 characters, to device/aiDevice/updateName; once the cloud has it, the screen closes and
 * hands the new name back as the "data" extra. Back closes it without a name.
 */
package com.mivoria.z1.mine.mydevice;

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

//修改设备名称
public class RenameDeviceActivity extends BaseActivity {
    private EditText nameEt;
    private String ziId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_device);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ziId = extras.get("ziId") == null ? "" : extras.get("ziId").toString();
        nameEt = findViewById(R.id.et_device_name);
        if (extras.get("name") != null) {
            nameEt.setText(extras.get("name").toString());
            nameEt.setSelection(nameEt.getText().length());
        }
        TitleView titleView = findViewById(R.id.title_rename_device);
        titleView.setHead(R.string.rename_device_title);
        titleView.setHeadFuntionTxt(R.string.save);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                String name = nameEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(R.string.rename_device_empty);
                } else {
                    rename(name);
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
    }

    /** flag 1 goes to 5 with the name; a refusal (shown by NetWorkUtil) to 6; a failure to 7. */
    private void rename(final String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ziId", ziId);
        params.put("name", name);
        NetWorkUtil.instans().requestPostByAsynewApi("device/aiDevice/updateName?", params, new NetWorkUtil.ReqCallBack() {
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
