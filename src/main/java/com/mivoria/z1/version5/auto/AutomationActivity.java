/*
 * Makes or changes an automation of the current house (the stored houseId): its name, what starts
 * it (a time of day, every day, or a device function), what must hold then (device functions) and
 * what it does (device actions). Opened plain from the scene tab's menu to make one, or from
 * AutoFragment with the automation's "id" and "name" to change it (automation/detail fills the
 * lists) or delete it (automation/delete). A device part is picked in AutoDeviceActivity with the
 * part as "supportType" ("triggerCondition", "execCondition" or "action"); the choice comes back as
 * the TriggerConditionEvent, ExecConditionEvent or ActionEvent that AutoDeviceFunctionActivity
 * posts. Each row can be deleted. Saving (the title's text button) needs a name, a trigger and an
 * action, and sends them to automation/save; the screen then closes and the list reloads.
 */
package com.mivoria.z1.version5.auto;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.ActionEvent;
import com.mivoria.z1.database.entity.entity5.AutomationEntity;
import com.mivoria.z1.database.entity.entity5.ExecConditionEvent;
import com.mivoria.z1.database.entity.entity5.TriggerConditionEvent;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//创建/编辑自动化
public class AutomationActivity extends BaseActivity {
    /**
     * The parts sent as they are by save and replaced by the detail reply (code 157): every
     * trigger, condition and action, in the order they were added.
     */
    private final List<AutomationEntity.DataBean.TriggerConditionsBean> triggers = new ArrayList<>();
    private final List<AutomationEntity.DataBean.ExecConditionsBean> execs = new ArrayList<>();
    private final List<AutomationEntity.DataBean.ActionsBean> actions = new ArrayList<>();
    /** What the rows show: the triggers and actions as condition rows, the conditions as they are. */
    private final List<AutomationEntity.DataBean.ExecConditionsBean> triggerRows = new ArrayList<>();
    /**
     * One row per entry of actions, in the same order, so a row's position is also its action's
     * index when a row is deleted.
     */
    private final List<AutomationEntity.DataBean.ExecConditionsBean> actionRows = new ArrayList<>();
    private AutoExecConditionAdapter triggerAdapter;
    private AutoExecConditionAdapter execAdapter;
    private AutoExecConditionAdapter actionAdapter;
    private EditText nameEt;
    /** The automation being changed, or "" for a new one. */
    private String id;
    /**
     * Made on first use by loading(); callBackUiThread dismisses it whenever a message arrives.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Each of the three handlers appends the one part its event carries and rebuilds the rows, so
     * picking the same function twice gives two entries.
     */
    public void onEventMainThread(TriggerConditionEvent event) {
        triggers.add(event.getMsg());
        showRows();
    }

    public void onEventMainThread(ExecConditionEvent event) {
        execs.add(event.getMsg());
        showRows();
    }

    public void onEventMainThread(ActionEvent event) {
        actions.add(event.getMsg());
        showRows();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automation);
        // Opened plain from the scene tab there are no extras, so an empty Bundle stands in and
        // both lookups below give null.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // Any "id" extra is read through toString, so a number works as well as text; with none,
        // id is "" and the screen makes a new automation.
        id = extras.get("id") == null ? "" : extras.get("id").toString();
        nameEt = findViewById(R.id.et_auto_name);
        if (extras.get("name") != null) {
            nameEt.setText(extras.get("name").toString());
        }
        TitleView titleView = findViewById(R.id.title_automation);
        titleView.setHead(id.isEmpty() ? R.string.automation_new : R.string.automation_edit);
        titleView.setHeadFuntionTxt(R.string.save);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                save();
            }

            @Override
            public void onFunctionText() {
            }
        });
        // Triggers and actions are shown through rebuilt copies, while conditions are shown from
        // execs itself, which is why execs is passed both as the rows and as the source.
        triggerAdapter = rows(R.id.rv_trigger, triggerRows, triggers);
        execAdapter = rows(R.id.rv_exec, execs, execs);
        actionAdapter = rows(R.id.rv_action, actionRows, actions);
        // All three add buttons and the delete button share this activity's onClick, which tells
        // them apart by view id.
        findViewById(R.id.tv_add_trigger).setOnClickListener(this);
        findViewById(R.id.tv_add_exec).setOnClickListener(this);
        findViewById(R.id.tv_add_action).setOnClickListener(this);
        View deleteTv = findViewById(R.id.tv_delete_auto);
        // Only an automation that already exists can be deleted, so the button is hidden for a new
        // one.
        deleteTv.setVisibility(id.isEmpty() ? View.GONE : View.VISIBLE);
        deleteTv.setOnClickListener(this);
        // The name comes from the extras at once; the parts follow later, when automation/detail
        // answers.
        if (!id.isEmpty()) {
            loadDetail();
        }
    }

    /** A list of rows, each with a delete button that takes its part out of the source list. */
    private AutoExecConditionAdapter rows(int viewId, List<AutomationEntity.DataBean.ExecConditionsBean> shown, List<?> source) {
        RecyclerView recyclerView = findViewById(viewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        AutoExecConditionAdapter adapter = new AutoExecConditionAdapter(this, shown, 0);
        adapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {
            @Override
            public void onClick(View view, int position, int type) {
                // Type -1 is a row's delete button. The size check stops a remove from going out
                // of range if the shown rows and the source list are out of step; each removal
                // rebuilds every row, so later positions shift down by one.
                if (type == -1 && position < source.size()) {
                    source.remove(position);
                    showRows();
                }
            }
        });
        adapter.setIsEdit(true);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Rebuilds triggerRows and actionRows from the part lists, then calls setIsEdit(true) on every
     * adapter; this is the only call this class makes to the adapters after the lists change.
     */
    private void showRows() {
        triggerRows.clear();
        for (AutomationEntity.DataBean.TriggerConditionsBean t : triggers) {
            AutomationEntity.DataBean.ExecConditionsBean row = new AutomationEntity.DataBean.ExecConditionsBean();
            row.setType(t.getType());
            row.setDeviceId(t.getDeviceId());
            // A time trigger has no device, so its time ("07:30") is shown where a device name
            // would be.
            row.setDeviceName("timer".equals(t.getType()) ? t.getTime() : t.getDeviceName());
            row.setDeviceType(t.getDeviceType());
            row.setDeviceModel(t.getDeviceModel());
            row.setSubType(t.getSubType());
            row.setZiId(t.getZiId());
            row.setName(t.getName());
            row.setSymbol(t.getSymbol());
            row.setValue(t.getValue());
            triggerRows.add(row);
        }
        actionRows.clear();
        for (AutomationEntity.DataBean.ActionsBean a : actions) {
            AutomationEntity.DataBean.ActionsBean.ActionBean action = a.getAction();
            AutomationEntity.DataBean.ExecConditionsBean row = new AutomationEntity.DataBean.ExecConditionsBean();
            row.setType("device");
            row.setDeviceId(action.getDeviceId());
            row.setDeviceName(action.getDeviceName());
            row.setDeviceType(action.getDeviceType());
            row.setDeviceModel(action.getDeviceModel());
            row.setSubType(action.getSubType());
            row.setZiId(action.getZiId());
            // Only the first function of an action is shown in its row; an action without
            // functions gets a row with a device but no name, symbol or value.
            if (action.getOpers() != null && !action.getOpers().isEmpty()) {
                row.setName(action.getOpers().get(0).getName());
                row.setSymbol(action.getOpers().get(0).getSymbol());
                row.setValue(action.getOpers().get(0).getValue());
            }
            actionRows.add(row);
        }
        triggerAdapter.setIsEdit(true);
        execAdapter.setIsEdit(true);
        actionAdapter.setIsEdit(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.tv_add_trigger) {
            // Two choices: index 0 picks a time of day, any other index picks a device function
            // for the trigger.
            new AlertDialog.Builder(this)
                    .setItems(new String[]{getString(R.string.automation_trigger_time), getString(R.string.automation_trigger_device)},
                            (dialog, which) -> {
                                if (which == 0) {
                                    pickTime();
                                } else {
                                    pickDevice("triggerCondition");
                                }
                            })
                    .show();
        } else if (viewId == R.id.tv_add_exec) {
            pickDevice("execCondition");
        } else if (viewId == R.id.tv_add_action) {
            pickDevice("action");
        } else if (viewId == R.id.tv_delete_auto) {
            // Only position 1 of the confirm dialog deletes; any other answer leaves the
            // automation as it is.
            ConfirmDialog dialog = new ConfirmDialog(this, position -> {
                if (position == 1) {
                    delete();
                }
            });
            dialog.setContent(R.string.automation_delete_sure);
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn(R.string.delete);
            // The dialog cannot be dismissed with back, so one of its two buttons must be pressed.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Started without asking for a result: the chosen part comes back through one of the event
     * handlers above.
     */
    private void pickDevice(String supportType) {
        Intent intent = new Intent(this, AutoDeviceActivity.class);
        intent.putExtra("supportType", supportType);
        startActivity(intent);
    }

    /** A time trigger: the picked hour and minute, every day. */
    private void pickTime() {
        // Only the hour and minute columns are shown; the time is written as 24-hour "HH:mm", so
        // 7:05 pm becomes "19:05".
        TimePickerView picker = new TimePickerBuilder(this, (date, v) -> {
            AutomationEntity.DataBean.TriggerConditionsBean bean = new AutomationEntity.DataBean.TriggerConditionsBean();
            bean.setType("timer");
            bean.setTime(new SimpleDateFormat("HH:mm", Locale.CHINA).format(date));
            bean.setRepeatType("1");
            bean.setWeek1("1");
            bean.setWeek2("1");
            bean.setWeek3("1");
            bean.setWeek4("1");
            bean.setWeek5("1");
            bean.setWeek6("1");
            bean.setWeek7("1");
            triggers.add(bean);
            showRows();
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", getString(R.string.hour), getString(R.string.Minute), "")
                .build();
        // The picker opens at the current time.
        picker.setDate(Calendar.getInstance());
        picker.show();
    }

    /**
     * One loading dialog is reused by save and delete.
     */
    private LoadingDialog loading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        return mLoadingDialog;
    }

    /** The automation's parts: flag 1 goes to 157. */
    private void loadDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        NetWorkUtil.instans().requestGetByAsy("automation/detail?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                AutomationEntity entity = JSON.parseObject(respone, AutomationEntity.class);
                // Anything other than flag 1 with data is ignored, so the screen keeps just the
                // name it was opened with.
                if (1 == entity.getFlag() && entity.getData() != null) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = entity.getData();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                // A failed detail request shows its message (or the network error text) and closes
                // the screen, so the automation is never edited or saved with empty lists.
                Message msg = getHandler().obtainMessage(273);
                msg.obj = message;
                callBackUiThread(msg);
                finish();
            }
        });
    }

    /**
     * Checks run in this order, name, trigger, action, and stop at the first that fails;
     * conditions are optional and may be sent empty.
     */
    private void save() {
        String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(R.string.automation_name_empty);
            return;
        }
        if (triggers.isEmpty()) {
            ToastUtil.show(R.string.automation_trigger_empty);
            return;
        }
        if (actions.isEmpty()) {
            ToastUtil.show(R.string.automation_action_empty);
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        // The id goes in only when an existing automation is changed; a new automation's body has
        // no id key at all.
        if (!id.isEmpty()) {
            body.put("id", id);
        }
        // The house is the one stored under houseId; with none stored it is sent as "".
        body.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        body.put("name", name);
        body.put("triggerConditions", triggers);
        body.put("execConditions", execs);
        body.put("actions", actions);
        loading().show();
        // The three lists are serialized whole by fastjson into the JSON text sent as the request
        // body; the parameter map is left empty.
        NetWorkUtil.instans().requestPostByAsyBody("automation/save?", new HashMap<String, Object>(), JSON.toJSONString(body), reply(270));
    }

    private void delete() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        loading().show();
        NetWorkUtil.instans().requestPostByAsynewApi("automation/delete?", map, reply(272));
    }

    /** flag 1 goes to the code given, a refusal (shown by NetWorkUtil) to 271, a failure to 273. */
    private NetWorkUtil.ReqCallBack reply(int success) {
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // Any flag other than 1 gives 271, which callBackUiThread handles only by closing
                // the loading dialog, so the screen stays open and keeps what was entered.
                callBackUiThread(getHandler().obtainMessage(1 == entty.getFlag() ? success : 271));
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(273);
                msg.obj = message;
                callBackUiThread(msg);
            }
        };
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Every reply, including failures, first closes a showing loading dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 157:
                AutomationEntity.DataBean data = (AutomationEntity.DataBean) msg.obj;
                // The detail replaces all three lists, so parts picked before it arrives are
                // dropped.
                triggers.clear();
                execs.clear();
                actions.clear();
                if (data.getTriggerConditions() != null) {
                    triggers.addAll(data.getTriggerConditions());
                }
                if (data.getExecConditions() != null) {
                    execs.addAll(data.getExecConditions());
                }
                if (data.getActions() != null) {
                    actions.addAll(data.getActions());
                }
                showRows();
                break;
            case 270:
                ToastUtil.show(R.string.automation_saved);
                // After a save or delete the screen closes, and AutoFragment reloads its list when
                // it resumes.
                finish();
                break;
            case 272:
                ToastUtil.show(R.string.automation_deleted);
                finish();
                break;
            case 273:
                // A failure with no message falls back to the generic network error text.
                ToastUtil.show(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.net_error) : (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
