/*
 * Last step of adding a switch panel to a 485 converter (the gang step opens it once the number of
 * gangs is picked): one row per gang of the panel ("mNettyEntities", the gangs numbered "1".."n" as
 * their yblId), each with its name and kind of light, a light ("灯光") at first. Tapping a row opens
 * the light kind screen (ModifyLightTypeActivity) for it, whose "lightType" and "lightName" come
 * back to the row. "完成" adds the panel (subset/add: deviceModel "5", deviceType "008", ziId,
 * subtype the gang count, addressId the converter's room "deviceAddress"; the body holds the
 * "deviceCount", the "addressNo" on the bus, the converter "deviceId" as parentId, its "code", and
 * the gangs with their order, name, kind and room); once added, the adding flow is closed ("关闭")
 * with a toast. A refusal shows the cloud's text and the list stays.
 */
package com.mivoria.z1.panel485;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.light.ModifyLightTypeActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class Light485ListActivity extends BaseActivity {
    /** The gangs: lightOrder, yblId, deviceName, lightType, addressId. */
    private final List<JSONObject> gangs = new ArrayList<>();
    /**
     * Emptied and rebuilt in full by showGangs on every change, so its rows always match the gangs
     * list in order.
     */
    private LinearLayout gangList;
    private LoadingDialog mLoadingDialog;
    /**
     * Index of the row whose light kind screen is open, read back in onActivityResult; starts at 0
     * and is set just before that screen opens.
     */
    private int modifyPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_485_list);
        // Anything but a Collection, null included, leaves the gangs empty, which add() then
        // refuses with a toast.
        Object set = getIntent().getSerializableExtra("mNettyEntities");
        if (set instanceof Collection) {
            int order = 1;
            for (Object entity : (Collection<?>) set) {
                JSONObject gang = new JSONObject();
                // Each entry is turned into a fastjson object to read its yblId; with no yblId the
                // 1-based order is used, e.g. the third entry becomes "3".
                Object yblId = ((JSONObject) JSON.toJSON(entity)).get("yblId");
                gang.put("lightOrder", order);
                gang.put("yblId", yblId == null ? String.valueOf(order) : String.valueOf(yblId));
                gang.put("deviceName", getString(R.string.light_485_default));
                gang.put("lightType", 0);
                // Every gang carries the converter's room, so the add body needs no further
                // per-gang room step.
                gang.put("addressId", extra("deviceAddress"));
                gangs.add(gang);
                order++;
            }
        }
        initView();
        showGangs();
    }

    /**
     * Returns "" for a missing extras bundle or key, and the text form of any other value, so
     * numbers passed in come back as strings.
     */
    private String extra(String key) {
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return v == null ? "" : v.toString();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_light_485);
        titleView.setHead(R.string.Add_Light);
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
        gangList = findViewById(R.id.ll_light_485_list);
        findViewById(R.id.bt_restart_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                add();
            }
        });
    }

    private void showGangs() {
        // Called after onCreate and after each returned result; all rows are inflated afresh.
        gangList.removeAllViews();
        for (int i = 0; i < gangs.size(); i++) {
            JSONObject gang = gangs.get(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_light_485, gangList, false);
            ((TextView) row.findViewById(R.id.tv_light_485_order)).setText(getString(R.string.light_485_order, gang.getIntValue("lightOrder")));
            ((TextView) row.findViewById(R.id.tv_light_485_name)).setText(gang.getString("deviceName"));
            // The index and the gang object are captured per row; the gang is the same JSONObject
            // that onActivityResult changes, so a later tap sends the updated kind and name.
            int position = i;
            row.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    modifyPosition = position;
                    Intent intent = new Intent(Light485ListActivity.this, ModifyLightTypeActivity.class);
                    intent.putExtra("lightType", gang.getIntValue("lightType"));
                    intent.putExtra("ziId", extra("ziId"));
                    intent.putExtra("deviceType", "008");
                    intent.putExtra("deviceModel", extra("deviceModel"));
                    intent.putExtra("deviceName", gang.getString("deviceName"));
                    // 1009 is the request code that onActivityResult matches.
                    startActivityForResult(intent, 1009);
                }
            });
            gangList.addView(row);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applied whatever the result code is, as long as a lightType extra came back; the size
        // check keeps modifyPosition inside the list.
        if (requestCode == 1009 && data != null && data.getExtras() != null && data.getExtras().get("lightType") != null
                && modifyPosition < gangs.size()) {
            JSONObject gang = gangs.get(modifyPosition);
            // Parsed from its text form, so either an int extra or a numeric string is accepted.
            gang.put("lightType", Integer.parseInt(data.getExtras().get("lightType").toString()));
            Object name = data.getExtras().get("lightName");
            // A missing or empty name keeps the row's current name.
            if (name != null && !TextUtils.isEmpty(name.toString())) {
                gang.put("deviceName", name.toString());
            }
            showGangs();
        }
    }

    private void add() {
        if (gangs.isEmpty()) {
            ToastUtil.show(R.string.light_485_empty);
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        // The given deviceCount wins; without it the gang count is used, e.g. three gangs and no
        // deviceCount give "3", sent both as subtype and in the body.
        String count = TextUtils.isEmpty(extra("deviceCount")) ? String.valueOf(gangs.size()) : extra("deviceCount");
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", extra("deviceModel"));
        map.put("deviceType", "008");
        map.put("ziId", extra("ziId"));
        map.put("subtype", count);
        map.put("addressId", extra("deviceAddress"));
        JSONObject body = new JSONObject();
        body.put("deviceCount", count);
        body.put("addressNo", extra("addressNo"));
        body.put("parentId", extra("deviceId"));
        body.put("code", extra("code"));
        // Copies the list so the array lists the gangs in their lightOrder, each with order,
        // yblId, name, kind and room.
        body.put("lights", new JSONArray(new ArrayList<>(gangs)));
        NetWorkUtil.instans().requestPostByAsyBody("subset/add?", map, body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                Message msg = Message.obtain();
                // Only flag 1 counts as added; any other flag goes the refusal way with the
                // cloud's msg.
                msg.what = json.getIntValue("flag") == 1 ? 291 : 292;
                msg.obj = json.getString("msg");
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                // A network failure takes the same path as a refusal, showing its own message.
                Message msg = Message.obtain();
                msg.what = 292;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // The dialog shown in add() is closed before either outcome is handled.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 291:
                ToastUtil.show(R.string.ybl_pair_added);
                // Broadcast so the earlier screens of the adding flow that close on any
                // EventBusEntity finish too; this screen finishes itself on the next line.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                finish();
                break;
            case 292:
                // The gangs and their edits are kept, so the user can press the button again.
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
