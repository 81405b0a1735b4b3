/*
 * The details of one ZigBee sub-device behind a gateway. The home page opens it with the device's
 * "id", "deviceType", "ziId", "deviceName", "addressId", "addressName"/"devicePosition" (its room),
 * "deviceInfrared" and "ZigBeeType". It shows the device's name, room and number and whether the
 * cloud has it online; the name row renames it (subset/modify), the number row copies the number,
 * and the delete button removes it (subset/delete) after a confirmation and closes the screen.
 * A rename or a deletion posts ChooseHomeEvent("2"), on which the home page reloads the house.
 */
package com.mivoria.z1.zigbee;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ZigBeeDetailActivity extends BaseActivity {
    /**
     * Message codes that route each reply through callBackUiThread. FAILED carries the text to
     * toast; the others carry what the reply built for them.
     */
    private static final int STATUS = 242;
    private static final int RENAMED = 71;
    private static final int DELETED = 23;
    private static final int FAILED = 24;

    private TitleView titleView;
    private TextView nameTv;
    private TextView stateTv;
    private String id;
    private String ziId;
    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zigbee_detail);
        // text() gives "" for any extra that is absent and toString() for any that is not a
        // String. So none of these fields is null.
        id = text("id");
        ziId = text("ziId");
        deviceType = text("deviceType");
        String name = text("deviceName");

        titleView = findViewById(R.id.title_zigbee_detail);
        // With no "deviceName" given, the title falls back to the generic device label, while the
        // name row stays empty.
        titleView.setHead(name.isEmpty() ? getString(R.string.zigbee_device) : name);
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
        nameTv = findViewById(R.id.tv_zigbee_name);
        stateTv = findViewById(R.id.tv_zigbee_state);
        nameTv.setText(name);
        ((TextView) findViewById(R.id.tv_zigbee_type)).setText(R.string.zigbee_device);
        // The room shown is "devicePosition" if set, else "addressName", else the name
        // AddressNameUtil finds for "addressId".
        String position = text("devicePosition").isEmpty() ? text("addressName") : text("devicePosition");
        ((TextView) findViewById(R.id.tv_zigbee_position)).setText(
                position.isEmpty() ? AddressNameUtil.getAddressName(text("addressId")) : position);
        ((TextView) findViewById(R.id.tv_zigbee_id)).setText(id);
        findViewById(R.id.rl_zigbee_name).setOnClickListener(this);
        findViewById(R.id.rl_zigbee_id).setOnClickListener(this);
        findViewById(R.id.tv_zigbee_delete).setOnClickListener(this);
        loadStatus();
    }

    private String text(String key) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Copying the number is handled before the virtual-house check, so it also works in a
        // virtual house; renaming and deleting there show that house's tips instead.
        if (viewId == R.id.rl_zigbee_id) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("deviceId", id));
            ToastUtil.show("已复制设备编号");
            return;
        }
        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            VirtualHouseUtils.INSTANCE.showTips();
            return;
        }
        if (viewId == R.id.rl_zigbee_name) {
            ConfirmNameDialog dialog = new ConfirmNameDialog(this, (position, name) -> {
                // Only the dialog's position 1 with a name that is non-blank after trimming
                // renames the device. For example, "  Lamp " is sent as "Lamp"; a blank name or
                // any other position does nothing.
                if (position == 1 && !TextUtils.isEmpty(name == null ? "" : name.trim())) {
                    rename(name.trim());
                }
            });
            dialog.setMaxEms(12);
            dialog.setOldName(nameTv.getText().toString());
            dialog.setContent("修改设备名称");
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn(R.string.sure);
            dialog.setCancelable(false);
            dialog.show();
        } else if (viewId == R.id.tv_zigbee_delete) {
            ConfirmDialog dialog = new ConfirmDialog(this, position -> {
                if (position == 1) {
                    delete();
                }
            });
            dialog.setContent(R.string.sure_delete_device);
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn(R.string.sure);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Shared by rename and delete; deviceModel is always sent empty for these devices.
     */
    private HashMap<String, Object> ids() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceType", deviceType);
        map.put("deviceModel", "");
        map.put("ziId", ziId);
        return map;
    }

    /**
     * Builds each request's callback. success is the code used when the reply's flag is 1, and
     * carried is what that message holds: rename passes the new name, delete passes "", and the
     * status load passes null so the reply's "data" object is handed on.
     */
    private NetWorkUtil.ReqCallBack reply(int success, Object carried) {
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                boolean ok = json != null && json.getIntValue("flag") == 1;
                Message msg = getHandler().obtainMessage(ok ? success : FAILED);
                // For example, a rename to "Lamp" accepted by the cloud gives RENAMED holding
                // "Lamp". A refusal gives FAILED holding the reply's "msg", or "" when the reply
                // did not parse.
                msg.obj = ok ? (carried != null ? carried : json.getJSONObject("data")) : (json == null ? "" : json.getString("msg"));
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                // A network failure of the status load does not toast: it becomes STATUS with no
                // object, which shows the device as offline. Failures of rename or delete toast
                // the network message.
                Message msg = getHandler().obtainMessage(success == STATUS ? STATUS : FAILED);
                msg.obj = success == STATUS ? null : message;
                callBackUiThread(msg);
            }
        };
    }

    /**
     * The status is read once, when the screen opens, and is not refreshed later.
     */
    private void loadStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        NetWorkUtil.instans().requestGetByAsy("subset/getLastStatus?", map, reply(STATUS, null));
    }

    private void rename(String name) {
        HashMap<String, Object> map = ids();
        map.put("name", name);
        NetWorkUtil.instans().requestPostByAsyBody("subset/modify?", map, "{}", reply(RENAMED, name));
    }

    private void delete() {
        NetWorkUtil.instans().requestPostByAsyBody("subset/delete?", ids(), "{}", reply(DELETED, ""));
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case STATUS:
                // Without a data object the device shows offline. Otherwise only an "online" of
                // "0" shows offline, so "1" shows online.
                JSONObject data = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
                boolean online = data != null && !"0".equals(data.getString("online"));
                stateTv.setText(online ? R.string.zigbee_online : R.string.zigbee_offline);
                break;
            case RENAMED:
                // The new name comes from the message rather than from a reload, so the name row
                // and the title change together.
                nameTv.setText((String) msg.obj);
                titleView.setHead((String) msg.obj);
                EventBus.getDefault().post(new ChooseHomeEvent("2"));
                break;
            case DELETED:
                ToastUtil.show("删除成功");
                EventBus.getDefault().post(new ChooseHomeEvent("2"));
                // The screen is closed through delayExecute with 1000, after the toast is shown
                // and the home page has been told to reload.
                delayExecute(this::finish, 1000);
                break;
            case FAILED:
                // The toast shows whatever text the failure carried, which may be "" when the
                // reply did not parse.
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
