/*
 * Changes what a socket powers, its type (the socket page's and the Wi-Fi socket page's menu open
 * it): one choice per type, "0" a socket, "1" a desk lamp, "2" kitchen appliances, "3" a wall
 * socket, "4" a kettle, "5" a heater, "6" an oven, "7" an ultraviolet lamp, the current one
 * ("plugType") chosen at first. Confirming saves the type as the socket's subtype and its label as
 * the socket's name (subset/modify for "switcherId", model "largeClass", behind "ziId", in the room
 * "deviceAddress"); once the cloud took it, the type and label go back to the page as "plugType"
 * and "plugName" with result code 1009, which redraws its icon and title. A refusal shows the
 * cloud's text and the screen stays.
 */
package com.mivoria.z1.new433.switcher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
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

public class SwitcherModifyActivity extends BaseActivity {
    /** The types' labels, by their code (the index). */
    static final int[] PLUG_TYPES = {R.string.chazuo, R.string.tai_deng, R.string.chu_dian, R.string.bi_cha,
            R.string.reshui_hu, R.string.qunuan_qi, R.string.dianwen_xiang, R.string.uv_lamp};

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
        ((TextView) findViewById(R.id.tv_choose_tip)).setText(R.string.socket_modify_tip);
        typeGroup = findViewById(R.id.rg_choose_option);
        String current = extra("plugType");
        for (int i = 0; i < PLUG_TYPES.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(PLUG_TYPES[i]);
            rb.setTextSize(16);
            rb.setMinHeight(getResources().getDimensionPixelSize(R.dimen.option_row_height));
            typeGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (String.valueOf(i).equals(current)) {
                typeGroup.check(rb.getId());
            }
        }
        findViewById(R.id.bt_sure_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = typeGroup.indexOfChild(typeGroup.findViewById(typeGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.socket_choose_type);
                    return;
                }
                save(index);
            }
        });
    }

    private void save(int type) {
        String plugName = getString(PLUG_TYPES[type]);
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", extra("switcherId"));
        map.put("deviceModel", extra("largeClass"));
        map.put("deviceType", "010");
        map.put("ziId", extra("ziId"));
        map.put("addressId", extra("deviceAddress"));
        map.put("subtype", String.valueOf(type));
        map.put("name", plugName);
        NetWorkUtil.instans().requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                Message msg = Message.obtain();
                if (json.getIntValue("flag") == 1) {
                    msg.what = 71;
                    msg.obj = new String[]{String.valueOf(type), plugName};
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

    @Override
    public void callBackUiThread(Message msg) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 71:
                String[] saved = (String[]) msg.obj;
                Intent intent = new Intent();
                intent.putExtra("plugType", saved[0]);
                intent.putExtra("plugName", saved[1]);
                setResult(1009, intent);
                finish();
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
