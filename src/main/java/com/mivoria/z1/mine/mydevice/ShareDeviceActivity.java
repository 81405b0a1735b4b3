/*
 * Shares a hub with another account. DeviceDetailActivity opens it for the owner with the hub's
 * "ziId". The user picks the area code (PhoneAreaActivity, request 286) and types the other
 * person's phone number or picks it from the contacts (PhoneAdressActivity with tag "1", request
 * 281, once the contacts permission is granted). Sharing checks the number (eleven digits from
 * 1 for +86, 5 to 15 digits elsewhere) and sends it to device/aiDevice/share; the cloud refuses a
 * number without an account or one the hub is shared with already, and NetWorkUtil shows why.
 */
package com.mivoria.z1.mine.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.PhoneAreaActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.PermissionUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

//分享设备
public class ShareDeviceActivity extends BaseActivity {
    /**
     * The area label is the one place the area code lives: it starts from the stored phoneArea,
     * PhoneAreaActivity's result replaces it, and areaCode() reads it back both when checking the
     * number and when sending it. The share button checks for an empty number, then the format,
     * and only then calls share(), which shows a loading dialog that callBackUiThread() closes for
     * every outcome. The contacts row first asks for the contacts permission, and
     * onActivityResult() routes the two picker results by request code into the matching field.
     */
    private static final int PICK_CONTACT = 281;
    private static final int PICK_AREA = 286;

    private String ziId;
    private TextView phoneAreaTv;
    private EditText phoneEt;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("ziId");
        ziId = id == null ? "" : id.toString();
        TitleView titleView = findViewById(R.id.title_share_device);
        titleView.setHead(R.string.share_device_title);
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
        phoneAreaTv = findViewById(R.id.tv_phone_area);
        // With no stored area, the label keeps the layout's own text.
        if (!SharedpreferencesUtil.get("phoneArea", "").isEmpty()) {
            phoneAreaTv.setText(SharedpreferencesUtil.get("phoneArea", ""));
        }
        phoneEt = findViewById(R.id.et_share_phone);
        findViewById(R.id.ll_phone_area).setOnClickListener(this);
        findViewById(R.id.tv_contacts).setOnClickListener(this);
        findViewById(R.id.bt_share).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String phone = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(R.string.share_device_phone_empty);
                } else if (!isPhone(phone, areaCode())) {
                    ToastUtil.show(R.string.share_device_phone_error);
                } else {
                    share(phone);
                }
            }
        });
    }

    /** "86" for "+86". */
    private String areaCode() {
        // Everything after the first "+" is the code; with no "+", indexOf gives -1 and the whole
        // label is returned, so "852" stays "852".
        String area = phoneAreaTv.getText().toString();
        return area.substring(area.indexOf("+") + 1);
    }

    static boolean isPhone(String phone, String areaCode) {
        // For 86, "13800138000" passes, while ten digits or a first digit other than 1 fails; for
        // 852, "91234567" passes. Both patterns take digits only, so a typed "+" or space fails
        // either way.
        if ("86".equals(areaCode)) {
            return phone.matches("1\\d{10}");
        }
        return phone.matches("\\d{5,15}");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_phone_area) {
            Intent intent = new Intent(this, PhoneAreaActivity.class);
            // The picked area comes back through onActivityResult() under PICK_AREA as the
            // "phoneArea" extra.
            intent.putExtra("type", "share");
            startActivityForResult(intent, PICK_AREA);
        } else if (v.getId() == R.id.tv_contacts) {
            // The contact picker opens only from the all-granted callback; a refusal opens the
            // dialog that points to the system settings instead, and the field is left as it was.
            SoulPermission.getInstance().checkAndRequestPermissions(
                    Permissions.build("android.permission.READ_CONTACTS"), new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(Permission[] allPermissions) {
                            Intent intent = new Intent(ShareDeviceActivity.this, PhoneAdressActivity.class);
                            intent.putExtra("id", ziId);
                            intent.putExtra("tag", "1");
                            startActivityForResult(intent, PICK_CONTACT);
                        }

                        @Override
                        public void onPermissionDenied(Permission[] refusedPermissions) {
                            PermissionUtil.INSTANCE.showOpenPermissionDialog(ShareDeviceActivity.this, "您未允许获取联系人权限，您可在系统“设置”-“权限”中开启", "");
                        }
                    });
        }
    }

    /** flag 1 goes to 5; a refusal (shown by NetWorkUtil) to 6; a failed request to 7. */
    private void share(String phone) {
        // The dialog is made once and reused across shares.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("ziId", ziId);
        params.put("mobile", phone);
        // The area code is read again at send time, from the same label the check used.
        params.put("telAreaCode", areaCode());
        NetWorkUtil.instans().requestPostByAsynewApi("device/aiDevice/share?", params, new NetWorkUtil.ReqCallBack() {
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
        // The dialog is dismissed before the switch, so every reply, case 6 included, ends the
        // loading state.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 5:
                ToastUtil.show(R.string.share_device_success);
                // Clearing the field after a share readies the screen for the next number; the
                // area is kept.
                phoneEt.setText("");
                break;
            case 7:
                // A failed request with no message of its own falls back to the network-error
                // text.
                ToastUtil.show(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.net_error) : (String) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed with back gives no data, so the fields are left untouched.
        if (data == null || data.getExtras() == null) {
            return;
        }
        // The contact's number replaces whatever was typed and is checked like a typed number when
        // sharing.
        if (requestCode == PICK_CONTACT && data.getExtras().get("phoneNumber") != null) {
            phoneEt.setText(data.getExtras().get("phoneNumber").toString());
        } else if (requestCode == PICK_AREA && data.getExtras().get("phoneArea") != null) {
            phoneAreaTv.setText(data.getExtras().get("phoneArea").toString());
        }
    }
}
