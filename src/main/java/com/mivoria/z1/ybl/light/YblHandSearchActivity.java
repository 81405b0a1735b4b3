/*
 * Search by hand for the wireless lights and controllers around a gateway that cannot scan by
 * itself (the room pickers open it when the gateway is not a 250k one; a light page opens it to
 * add a light again, "isReAddLight" with "relatedId" the light and "lightType" its kind). It asks
 * the user to put the devices into pairing (power them off and on, or press their pairing key) and
 * to tick that it is done; "开始搜索" has the gateway search (subset/light/ybl/search, ziId and
 * type "1"), and each device the gateway reports over the socket (YblLightEvent) is kept when it
 * is of the kind being added, as the timed search keeps it, and counted on screen. Once one is
 * found, "下一步" opens the list of found devices (YblLightListActivity) with them as the
 * Serializable set "mNettyEntities" and "ziId", "deviceAddress", "deviceModel", "deviceType",
 * "subType", "version", "floor" and the re-add extras as given. When the search ends ("搜索完成")
 * or a minute passes with nothing found, the failure screen (YblLightSearchFailActivity, "from"
 * this screen) opens instead and this one closes. Without "deviceType" or "deviceModel" (the
 * floor picker sends neither) a light ("008") of model "2" is being added.
 */
package com.mivoria.z1.ybl.light;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity4.YblLightEvent;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class YblHandSearchActivity extends BaseActivity {
    /** How long a search may find nothing before it counts as failed. */
    private static final long SEARCH_MS = 60_000;
    private static final int SEARCH_TIMEOUT = 7;

    private final Set<YblEntity> found = new LinkedHashSet<>();
    private TextView stateTv;
    private CheckBox doneCb;
    private Button startBt;
    private String deviceType;
    private String deviceModel;
    private boolean searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybl_step);
        deviceType = TextUtils.isEmpty(extra("deviceType")) ? "008" : extra("deviceType");
        deviceModel = TextUtils.isEmpty(extra("deviceModel")) ? "2" : extra("deviceModel");
        initView();
        NettyClient.getInstance();
    }

    @Override
    protected void onDestroy() {
        getHandler().removeMessages(SEARCH_TIMEOUT);
        super.onDestroy();
    }

    private String extra(String key) {
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return v == null ? "" : v.toString();
    }

    /** A found device, or "搜索完成" when the gateway's search ended. */
    public void onEventMainThread(YblLightEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (!searching) {
            return;
        }
        if ("搜索完成".equals(msg)) {
            if (found.isEmpty()) {
                fail();
            }
            return;
        }
        YblEntity entity = JSON.parseObject(msg, YblEntity.class);
        if (entity.getYblType() != null && wanted(entity.getYblType()) && found.add(entity)) {
            stateTv.setText(getString(R.string.ybl_hand_found, found.size()));
            startBt.setText(R.string.next);
            setStartEnabled(true);
        }
    }

    /** The kinds each type keeps, as the timed search keeps them. */
    private boolean wanted(String yblType) {
        switch (deviceType) {
            case "026":
                return yblType.equals("04");
            case "009":
                return yblType.equals("12") || yblType.equals("04");
            case "010":
                return yblType.equals("01") || yblType.equals("02") || yblType.equals("1f");
            default:
                return !yblType.equals("04") && !yblType.equals("12") && !yblType.equals("1f");
        }
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_ybl_step);
        titleView.setHead("009".equals(deviceType) ? R.string.add_smart_c : "010".equals(deviceType) ? R.string.Add_socket : R.string.Add_Light);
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
        ((TextView) findViewById(R.id.tv_ybl_step_tip)).setText(R.string.ybl_hand_tip);
        stateTv = findViewById(R.id.tv_ybl_step_state);
        doneCb = findViewById(R.id.cb_ybl_step_done);
        startBt = findViewById(R.id.bt_start_config);
        startBt.setText(R.string.ybl_hand_start);
        doneCb.setOnClickListener(v -> {
            if (!searching) {
                setStartEnabled(doneCb.isChecked());
            }
        });
        setStartEnabled(false);
        startBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!found.isEmpty()) {
                    toList();
                } else if (!searching) {
                    search();
                }
            }
        });
    }

    private void setStartEnabled(boolean enabled) {
        startBt.setBackgroundResource(enabled ? R.drawable.btn_round_5dp : R.drawable.btn_round_e3e3e3_5dp);
        startBt.setEnabled(enabled);
    }

    private void search() {
        searching = true;
        setStartEnabled(false);
        doneCb.setEnabled(false);
        stateTv.setText(R.string.ybl_hand_searching);
        getHandler().sendEmptyMessageDelayed(SEARCH_TIMEOUT, SEARCH_MS);
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", extra("ziId"));
        map.put("type", "1");
        NetWorkUtil.instans().requestPostByAsynewApi("subset/light/ybl/search?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                if (JSON.parseObject(respone).getIntValue("flag") != 1) {
                    Message msg = Message.obtain();
                    msg.what = 288;
                    msg.obj = JSON.parseObject(respone).getString("msg");
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 288;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void toList() {
        getHandler().removeMessages(SEARCH_TIMEOUT);
        Intent intent = new Intent(this, YblLightListActivity.class);
        intent.putExtra("mNettyEntities", (Serializable) found);
        intent.putExtra("ziId", extra("ziId"));
        intent.putExtra("deviceAddress", extra("deviceAddress"));
        intent.putExtra("deviceModel", deviceModel);
        intent.putExtra("deviceType", deviceType);
        for (String key : new String[]{"subType", "version", "floor", "relatedId", "lightType"}) {
            if (!TextUtils.isEmpty(extra(key))) {
                intent.putExtra(key, extra(key));
            }
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().get("isReAddLight") != null) {
            intent.putExtra("isReAddLight", true);
        }
        startActivity(intent);
        finish();
    }

    private void fail() {
        getHandler().removeMessages(SEARCH_TIMEOUT);
        searching = false;
        Intent intent = new Intent(this, YblLightSearchFailActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("from", "YblHandSearchActivity");
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("deviceModel", deviceModel);
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case SEARCH_TIMEOUT:
                if (found.isEmpty()) {
                    fail();
                }
                break;
            case 288:
                // The search was refused: the user may try again.
                getHandler().removeMessages(SEARCH_TIMEOUT);
                searching = false;
                doneCb.setEnabled(true);
                setStartEnabled(doneCb.isChecked());
                stateTv.setText("");
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
