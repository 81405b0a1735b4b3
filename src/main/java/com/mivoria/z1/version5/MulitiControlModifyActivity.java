/*
 * Picks what a multi-function controller drives (the controller's page menu, and the list of
 * controllers found when adding them, open it): for a controller ("deviceType" "026") a curtain
 * "0", a sheer "1", a window opener "2", a garage door "3", a sunshade "4", an electric gate "5", a
 * projector lift "6", a screen lift "7", an electric sprinkler "8", a roller shutter "9" or a plain
 * controller "254"; for a curtain controller ("009") a curtain or a sheer. The current subtype
 * ("subtype") is chosen at first. For a device already added ("deviceId") confirming saves the
 * choice as its subtype and the label as its name (subset/modify, with "deviceModel", "ziId" and
 * the room "addressId"); without one the choice only goes back. Either way the label and the code
 * go back as "deviceName" and "deviceNamePosition" (an int) with result code 1009. A refusal shows
 * the cloud's text and the screen stays.
 */
package com.mivoria.z1.version5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class MulitiControlModifyActivity extends BaseActivity {
    private static final int[] CONTROLLER_CODES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 254};
    private static final String[] CONTROLLER_NAMES = {"窗帘", "纱帘", "开窗器", "车库门", "遮阳棚", "电动门",
            "投影升降", "幕布升降", "电动喷淋", "卷闸门", "控制器"};

    private int[] codes;
    private String[] names;
    private RadioGroup typeGroup;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
        if ("009".equals(extra("deviceType"))) {
            codes = new int[]{0, 1};
            names = new String[]{CONTROLLER_NAMES[0], CONTROLLER_NAMES[1]};
        } else {
            codes = CONTROLLER_CODES;
            names = CONTROLLER_NAMES;
        }
        initView();
    }

    private String extra(String key) {
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return v == null ? "" : v.toString();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_choose_option);
        titleView.setHead(R.string.socket_modify_type);
        titleView.clearBackGroud();
        titleView.setHeadColor(Color.BLACK);
        titleView.setBackFuntion(R.drawable.icon_nav_back_black);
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
        ((TextView) findViewById(R.id.tv_choose_tip)).setText(R.string.controller_modify_tip);
        typeGroup = findViewById(R.id.rg_choose_option);
        String current = extra("subtype");
        for (int i = 0; i < codes.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(names[i]);
            rb.setTextSize(16);
            rb.setMinHeight(getResources().getDimensionPixelSize(R.dimen.option_row_height));
            typeGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (String.valueOf(codes[i]).equals(current)) {
                typeGroup.check(rb.getId());
            }
        }
        findViewById(R.id.bt_sure_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = typeGroup.indexOfChild(typeGroup.findViewById(typeGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.socket_choose_type);
                } else if (TextUtils.isEmpty(extra("deviceId"))) {
                    done(codes[index], names[index]);
                } else {
                    save(codes[index], names[index]);
                }
            }
        });
    }

    private void save(int code, String name) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", extra("deviceId"));
        map.put("deviceModel", extra("deviceModel"));
        map.put("deviceType", extra("deviceType"));
        map.put("ziId", extra("ziId"));
        map.put("addressId", extra("addressId"));
        map.put("subtype", code);
        map.put("name", name);
        NetWorkUtil.instans().requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                Message msg = Message.obtain();
                if (json.getIntValue("flag") == 1) {
                    msg.what = 71;
                    msg.arg1 = code;
                    msg.obj = name;
                } else {
                    msg.what = 72;
                    msg.obj = json.getString("msg");
                }
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 72;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void done(int code, String name) {
        Intent intent = new Intent();
        intent.putExtra("deviceName", name);
        intent.putExtra("deviceNamePosition", code);
        setResult(1009, intent);
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 71:
                done(msg.arg1, (String) msg.obj);
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
