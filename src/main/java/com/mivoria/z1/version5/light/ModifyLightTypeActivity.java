/*
 * Picks what kind of light a light output is (the light pages' menus and the lists of lights being
 * added open it): "0" a light, "1" a downlight, "2" a light strip, "3" a spotlight, "4" a wall lamp,
 * "5" a chandelier, "6" a porch lamp, "7" an exhaust fan, or a kind named by the user ("自定义名称",
 * code "254"). The current kind ("lightType", a code as text or a number) is chosen at first. For
 * a light already added ("deviceId") the kind is saved as its subtype and the kind's label (or the
 * typed name) as its name (subset/modify, with "deviceModel", "deviceType", "ziId" and the room
 * "addressId"); without one it only goes back. Either way the code and the label go back as
 * "lightType" and "lightName" with result code 1009, which the callers apply to the light's picture
 * and title. A refusal shows the cloud's text and the screen stays. Extras also: "deviceName" (the
 * light's name now).
 */
package com.mivoria.z1.version5.light;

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
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class ModifyLightTypeActivity extends BaseActivity {
    /** The kinds' labels, by their code (the index). */
    static final String[] LIGHT_TYPES = {"灯光", "筒灯", "灯带", "射灯", "壁灯", "吊灯", "廊灯", "排气扇"};

    private RadioGroup typeGroup;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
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
        ((TextView) findViewById(R.id.tv_choose_tip)).setText(R.string.light_type_tip);
        typeGroup = findViewById(R.id.rg_choose_option);
        String current = extra("lightType");
        for (int i = 0; i < LIGHT_TYPES.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(LIGHT_TYPES[i]);
            rb.setTextSize(16);
            rb.setMinHeight(getResources().getDimensionPixelSize(R.dimen.option_row_height));
            typeGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (String.valueOf(i).equals(current)) {
                typeGroup.check(rb.getId());
            }
        }
        TextView customTv = findViewById(R.id.tv_custom_name);
        customTv.setVisibility(View.VISIBLE);
        customTv.setText(R.string.light_type_custom);
        customTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showCustomName();
            }
        });
        findViewById(R.id.bt_sure_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = typeGroup.indexOfChild(typeGroup.findViewById(typeGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.socket_choose_type);
                } else {
                    choose(String.valueOf(index), LIGHT_TYPES[index]);
                }
            }
        });
    }

    private void showCustomName() {
        RenameNameDialog dialog = new RenameNameDialog(this, (code, name) -> {
            if (code == 1) {
                if (name == null || TextUtils.isEmpty(name.trim())) {
                    ToastUtil.show(R.string.light_type_name_empty);
                    return;
                }
                choose("254", name.trim());
            }
        });
        dialog.setHintName("");
        dialog.setContent(getString(R.string.light_type_custom_content));
        dialog.setMaxEms(10);
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.save);
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Saves the kind first for a light already added; hands it back at once otherwise. */
    private void choose(String lightType, String lightName) {
        if (TextUtils.isEmpty(extra("deviceId"))) {
            done(lightType, lightName);
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", extra("deviceId"));
        map.put("deviceModel", extra("deviceModel"));
        map.put("deviceType", TextUtils.isEmpty(extra("deviceType")) ? "008" : extra("deviceType"));
        map.put("ziId", extra("ziId"));
        map.put("addressId", extra("addressId"));
        map.put("subtype", lightType);
        map.put("name", lightName);
        NetWorkUtil.instans().requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                Message msg = Message.obtain();
                if (json.getIntValue("flag") == 1) {
                    msg.what = 71;
                    msg.obj = new String[]{lightType, lightName};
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

    private void done(String lightType, String lightName) {
        Intent intent = new Intent();
        intent.putExtra("lightType", lightType);
        intent.putExtra("lightName", lightName);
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
                String[] saved = (String[]) msg.obj;
                done(saved[0], saved[1]);
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
