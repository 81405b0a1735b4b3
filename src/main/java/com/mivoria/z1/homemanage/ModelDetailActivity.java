/*
 * Shows one scene mode of a house (home, away, sleep, wake-up, or a custom one) and lets the user
 * switch it on or off, set when it runs and choose which preset device actions it executes.
 * Callers pass "model" (the mode type, an int), "isAdd", "isCheckBoxOpen", "modelId" (the id of
 * the mode's run time, "" when it has none), "modelId1" (the mode's own id), "isHaveDevice" ("1"
 * when the house has devices), "repeatTime", "setTime", "houseId" and, for a custom mode,
 * "houseModelName". Each onResume fetches the mode's device actions and its run time. The time row
 * opens TimeSetting5Activity (request 1012), which hands back the time and repeat texts under
 * "setTime" and "repeatTime". Ticking device rows marks the screen changed; the title's save
 * button posts the ticked actions in one request, and leaving with changes asks whether to save
 * first. Every request callback packs its outcome into a Message and passes it to
 * callBackUiThread.
 */
package com.mivoria.z1.homemanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode names of the preset types 1 to 4, index 0 being type 1.
     */
    private static final int[] MODEL_NAMES = {R.string.model_select_home,
            R.string.model_select_away, R.string.model_select_sleep, R.string.model_select_wake};
    private static final int[] DAY_NAMES = {R.string.repeat_week_1, R.string.repeat_week_2,
            R.string.repeat_week_3, R.string.repeat_week_4, R.string.repeat_week_5,
            R.string.repeat_week_6, R.string.repeat_week_7};

    private TitleView mTitleView;
    private CheckBox modelOpenCb;
    private TextView setTimeTv, repeatTimeTv, declareTv, noDeviceTv;
    private RelativeLayout timeSetRl;
    private RecyclerView deviceRv;
    private DeviceAdapter mAdapter;

    private int model;
    private boolean isAdd;
    private String modelName = "";
    /**
     * timeId is the id of the mode's run-time entry (the "modelId" extra, then the one the time
     * query finds); modelId is the mode's own id (the "modelId1" extra), sent with every request.
     */
    private String timeId = "", modelId = "", houseId = "";
    private String isHaveDevice = "1", setTime = "", repeatTime = "";
    /**
     * One entry per device action of the mode, as the server sent it; "openFlag" 1 means the
     * action runs with the mode. rooms holds the room name of each entry, in the same order.
     */
    private final List<JSONObject> controls = new ArrayList<>();
    private final List<String> rooms = new ArrayList<>();
    /**
     * Set when a device row is ticked or unticked, cleared by a successful save.
     */
    private boolean isChangeAndToSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_model_detail);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ticks not yet saved are kept: the actions are fetched again only without them.
        if (!isChangeAndToSave) {
            queryGroupModelDetail();
        }
        selectModelTime();
    }

    private void initView() {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // "model" may come as an int or as its text.
        model = extras.get("model") != null ? Integer.parseInt(extras.get("model").toString()) : 1;
        isAdd = extras.getBoolean("isAdd", false);
        timeId = textOf(extras.get("modelId"));
        modelId = textOf(extras.get("modelId1"));
        if (extras.get("isHaveDevice") != null) {
            isHaveDevice = extras.get("isHaveDevice").toString();
        }
        setTime = textOf(extras.get("setTime"));
        repeatTime = textOf(extras.get("repeatTime"));
        houseId = extras.get("houseId") != null ? extras.get("houseId").toString()
                : SharedpreferencesUtil.get("houseId", "");
        if (model >= 1 && model <= 4) {
            modelName = getString(MODEL_NAMES[model - 1]);
        } else {
            modelName = textOf(extras.get("houseModelName"));
        }

        mTitleView = findViewById(R.id.title_model_detail);
        mTitleView.setHead(modelName);
        mTitleView.setHeadFuntionTxt(R.string.model_detail_save);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onFunction() {
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else if (isChangeAndToSave) {
                    batchUpdateModelControl(false);
                } else {
                    ToastUtil.show(R.string.model_detail_no_change);
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
        TextView modelNameTv = findViewById(R.id.tv_model_name);
        modelNameTv.setText(modelName);
        declareTv = findViewById(R.id.tv_model_declare);
        modelOpenCb = findViewById(R.id.cb_model_open);
        timeSetRl = findViewById(R.id.rl_time_set);
        setTimeTv = findViewById(R.id.tv_set_time);
        repeatTimeTv = findViewById(R.id.tv_repeat_time);
        noDeviceTv = findViewById(R.id.tv_no_device);
        deviceRv = findViewById(R.id.rv_model_device);
        deviceRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceAdapter();
        deviceRv.setAdapter(mAdapter);

        modelOpenCb.setChecked(extras.getBoolean("isCheckBoxOpen", false));
        modelOpenCb.setOnClickListener(this);
        timeSetRl.setOnClickListener(this);
        showTime();
        showOpenState();
    }

    private static String textOf(Object o) {
        return o == null ? "" : o.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cb_model_open) {
            // The box has already toggled, so isChecked is the state asked for. Nothing can be
            // stored in a virtual house, so the box goes back.
            if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                modelOpenCb.setChecked(!modelOpenCb.isChecked());
                VirtualHouseUtils.INSTANCE.showTips();
            } else {
                updateModelBasic(modelOpenCb.isChecked() ? "1" : "0");
            }
        } else if (id == R.id.rl_time_set) {
            if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                VirtualHouseUtils.INSTANCE.showTips();
                return;
            }
            // With a known run-time entry the time screen updates it (isAdd with a non-empty
            // modelId); otherwise it adds one for this mode (nullmodelId).
            Intent intent = new Intent(this, TimeSetting5Activity.class);
            intent.putExtra("model", model);
            intent.putExtra("houseId", houseId);
            intent.putExtra("isAdd", isAdd || !TextUtils.isEmpty(timeId));
            intent.putExtra("modelId", timeId);
            intent.putExtra("nullmodelId", modelId);
            startActivityForResult(intent, 1012);
        }
    }

    @Override
    public void onBackPressed() {
        if (isChangeAndToSave && !VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            ConfirmNextDialog dialog = new ConfirmNextDialog(this, position -> {
                if (position == 1) {
                    batchUpdateModelControl(true);
                } else {
                    finish();
                }
            });
            dialog.setTopTxt(R.string.model_detail_exit_top);
            dialog.setContent(R.string.model_detail_exit_content);
            dialog.setCancleBtn(R.string.model_detail_not_save);
            dialog.setSureBtn(R.string.model_detail_save);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1012 && data != null && data.getExtras() != null) {
            if (data.getExtras().get("setTime") != null) {
                setTime = data.getExtras().get("setTime").toString().trim();
            }
            if (data.getExtras().get("repeatTime") != null) {
                repeatTime = data.getExtras().get("repeatTime").toString().trim();
            }
            showTime();
        }
    }

    private void showTime() {
        setTimeTv.setText(TextUtils.isEmpty(setTime) ? getString(R.string.model_detail_no_time) : setTime);
        repeatTimeTv.setText(repeatTime);
    }

    /**
     * The time row and the device list are shown only while the mode is on; otherwise a line says
     * the mode is off. With no devices in the house a hint replaces the list.
     */
    private void showOpenState() {
        boolean open = modelOpenCb.isChecked();
        timeSetRl.setVisibility(open ? View.VISIBLE : View.GONE);
        if (!open) {
            declareTv.setText(getString(R.string.model_detail_closed, modelName));
            deviceRv.setVisibility(View.GONE);
            noDeviceTv.setVisibility(View.GONE);
            return;
        }
        declareTv.setText(getString(R.string.model_detail_declare, modelName));
        boolean empty = !"1".equals(isHaveDevice) || controls.isEmpty();
        deviceRv.setVisibility(empty ? View.GONE : View.VISIBLE);
        noDeviceTv.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 145:
                // The detail: data.flag says whether the mode is on, data.modeAiDevices lists
                // the devices by gateway or group, each with its controls.
                JSONObject data = (JSONObject) msg.obj;
                controls.clear();
                rooms.clear();
                if (data != null) {
                    if (data.containsKey("flag")) {
                        modelOpenCb.setChecked(data.getIntValue("flag") == 1);
                    }
                    JSONArray devices = data.getJSONArray("modeAiDevices");
                    for (int i = 0; devices != null && i < devices.size(); i++) {
                        JSONObject device = devices.getJSONObject(i);
                        JSONArray list = device.getJSONArray("controls");
                        for (int j = 0; list != null && j < list.size(); j++) {
                            controls.add(list.getJSONObject(j));
                            rooms.add(textOf(device.get("addressName")));
                        }
                    }
                }
                isChangeAndToSave = false;
                mAdapter.notifyDataSetChanged();
                showOpenState();
                break;
            case 146:
            case 150:
            case 158:
                if (msg.obj != null) {
                    ToastUtil.show(msg.obj.toString());
                }
                break;
            case 147:
                isChangeAndToSave = false;
                ToastUtil.show(R.string.model_detail_saved);
                if (msg.arg1 == 1) {
                    finish();
                }
                break;
            case 148:
                ToastUtil.show(textOf(msg.obj));
                if (msg.arg1 == 1) {
                    finish();
                }
                break;
            case 149:
                // Switched: turning the mode on fetches its actions again.
                showOpenState();
                if (modelOpenCb.isChecked()) {
                    queryGroupModelDetail();
                }
                break;
            case 151:
                // The switch was refused, so the box goes back to what the server has.
                modelOpenCb.setChecked(!modelOpenCb.isChecked());
                showOpenState();
                ToastUtil.show(textOf(msg.obj));
                break;
            case 157:
                // The first entry of this mode type (and of this mode, when its id is known)
                // gives the run time and its id.
                JSONArray times = (JSONArray) msg.obj;
                for (int i = 0; times != null && i < times.size(); i++) {
                    JSONObject time = times.getJSONObject(i);
                    boolean sameType = String.valueOf(model).equals(textOf(time.get("modelType")));
                    boolean sameModel = TextUtils.isEmpty(modelId) || modelId.equals(textOf(time.get("modelId")));
                    if (sameType && sameModel) {
                        timeId = textOf(time.get("id"));
                        setTime = textOf(time.get("execTime"));
                        repeatTime = repeatName(time);
                        showTime();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * onceFlag 1 is a one-time run; otherwise weekNum1 to weekNum7 ("1" or "0", Monday first)
     * name the days.
     */
    private String repeatName(JSONObject time) {
        if (time.getIntValue("onceFlag") != 0) {
            return getString(R.string.model_detail_once);
        }
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ("1".equals(textOf(time.get("weekNum" + (i + 1))))) {
                if (name.length() > 0) {
                    name.append("  ");
                }
                name.append(getString(DAY_NAMES[i]));
            }
        }
        return name.toString();
    }

    /**
     * GET scene/houseScene/queryGroupModelDetail? with houseId, modelType, modelId and
     * showInfrared. The answer is {flag, msg, data: {flag, modeAiDevices: [{addressName,
     * controls: [{id, ziId, deviceId, conndeviceId, deviceName, deviceType, deviceModel, cmdType,
     * openFlag, settings: [{id, name, value}]}]}]}}; flag 1 posts 145 with data, else 146.
     */
    private void queryGroupModelDetail() {
        HashMap<String, String> param = new HashMap<>();
        param.put("houseId", houseId);
        param.put("modelType", String.valueOf(model));
        param.put("modelId", modelId);
        param.put("showInfrared", "true");
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/queryGroupModelDetail?", param, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryGroupModelDetail", "ModelDetailActivity onSuccess()" + respone);
                JSONObject result = JSON.parseObject(respone);
                Message message = Message.obtain();
                if (result != null && result.getIntValue("flag") == 1) {
                    message.what = 145;
                    message.obj = result.getJSONObject("data");
                } else {
                    message.what = 146;
                    message.obj = result == null ? null : result.getString("msg");
                }
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 146;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * GET scene/houseScene/selectModelTime? with houseId, modelType and modelId. The answer is
     * {flag, msg, obj: [{id, modelId, modelType, execTime, onceFlag, weekNum1..weekNum7}]}; flag 1
     * posts 157 with obj, else 158.
     */
    private void selectModelTime() {
        HashMap<String, String> param = new HashMap<>();
        param.put("houseId", houseId);
        param.put("modelType", String.valueOf(model));
        param.put("modelId", modelId);
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectModelTime?", param, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectModelTime", "ModelDetailActivity onSuccess()" + respone);
                JSONObject result = JSON.parseObject(respone);
                Message message = Message.obtain();
                if (result != null && result.getIntValue("flag") == 1) {
                    message.what = 157;
                    message.obj = result.getJSONArray("obj");
                } else {
                    message.what = 158;
                    message.obj = result == null ? null : result.getString("msg");
                }
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * POST scene/houseScene/updateModelBasic? with userId, modelType, flag ("1" on, "0" off),
     * houseId, modelId and modelName; the answer is {flag, msg}. Flag 1 posts 149, anything else
     * 151 so the box goes back.
     */
    private void updateModelBasic(String flag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", SharedpreferencesUtil.get("userphone", ""));
        map.put("modelType", String.valueOf(model));
        map.put("flag", flag);
        map.put("houseId", houseId);
        map.put("modelId", modelId);
        map.put("modelName", modelName);
        NetWorkUtil.instans().requestPostByAsynewApi("scene/houseScene/updateModelBasic?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateModelBasic", "ModelDetailActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                Message message = Message.obtain();
                if (entity.getFlag() == 1) {
                    message.what = 149;
                } else {
                    message.what = 151;
                    message.obj = entity.getMsg();
                }
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 151;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * POST scene/houseScene/batchUpdateGroupModeControl? with houseId and modelId as parameters
     * and the body {"modeControls": [{id, ziId, deviceId, deviceType, deviceModel, cmdType,
     * settings}]} holding only the ticked actions (deviceId is the connected device's id when the
     * action has one). The answer is {flag, msg}: flag 1 posts 147, else 148; arg1 is 1 when the
     * screen is to close afterwards.
     */
    private void batchUpdateModelControl(final boolean thenFinish) {
        JSONArray modeControls = new JSONArray();
        for (JSONObject control : controls) {
            if (control.getIntValue("openFlag") != 1) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("id", control.get("id"));
            item.put("ziId", control.get("ziId"));
            Object deviceId = control.get("conndeviceId") != null ? control.get("conndeviceId") : control.get("deviceId");
            item.put("deviceId", deviceId);
            item.put("deviceType", control.get("deviceType"));
            item.put("deviceModel", control.get("deviceModel"));
            item.put("cmdType", control.get("cmdType"));
            item.put("settings", control.get("settings") != null ? control.get("settings") : new JSONArray());
            modeControls.add(item);
        }
        JSONObject body = new JSONObject();
        body.put("modeControls", modeControls);
        HashMap<String, Object> param = new HashMap<>();
        param.put("houseId", houseId);
        param.put("modelId", modelId);
        NetWorkUtil.instans().requestPostByAsyBody("scene/houseScene/batchUpdateGroupModeControl?", param, body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("batchUpdateModelControl", "ModelDetailActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                Message message = Message.obtain();
                message.arg1 = thenFinish ? 1 : 0;
                if (entity.getFlag() == 1) {
                    message.what = 147;
                } else {
                    message.what = 148;
                    message.obj = entity.getMsg();
                }
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 148;
                msg.obj = message;
                msg.arg1 = thenFinish ? 1 : 0;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * One row per device action: its name, its room and a box that says whether the mode runs it.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView room;
            final CheckBox open;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_device_name);
                room = itemView.findViewById(R.id.tv_device_room);
                open = itemView.findViewById(R.id.cb_device_open);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_model_device, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            JSONObject control = controls.get(position);
            holder.name.setText(textOf(control.get("deviceName")));
            holder.room.setText(rooms.get(position));
            holder.open.setChecked(control.getIntValue("openFlag") == 1);
            View.OnClickListener toggle = v -> {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                JSONObject item = controls.get(pos);
                boolean open = item.getIntValue("openFlag") != 1;
                item.put("openFlag", open ? 1 : 0);
                holder.open.setChecked(open);
                isChangeAndToSave = true;
            };
            holder.open.setOnClickListener(toggle);
            holder.itemView.setOnClickListener(toggle);
        }

        @Override
        public int getItemCount() {
            return controls.size();
        }
    }
}
