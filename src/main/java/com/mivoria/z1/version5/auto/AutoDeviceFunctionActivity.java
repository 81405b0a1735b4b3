/*
 * Picks what an automation does with or asks of one device. AutoDeviceFragment opens it with the
 * device's "gatewayId", "deviceType", "deviceId", "deviceModel", "deviceName", "subType", the
 * "supportType" of the automation part being set up ("triggerCondition", "execCondition" or
 * "action") and "isAdd". It lists the functions the cloud offers for that device and part
 * (automation/subset/opers). Tapping a function sets its value: a number of a condition through
 * AutoSeekBarActivity (comparison and number), a number of an action through AutoSeekBarDialog,
 * any other function through its options in AutoFunctionPopupWindow. A condition holds one
 * function, so choosing one clears the others; an action may set several. The title's save
 * hands the choice on as the event the automation screens subscribe to: a TriggerConditionEvent,
 * an ExecConditionEvent or an ActionEvent, carrying the device and the chosen functions; the
 * picker (AutoDeviceActivity) closes on it, and so does this screen.
 */
package com.mivoria.z1.version5.auto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.ActionEvent;
import com.mivoria.z1.database.entity.entity5.AutoFunctionEntity;
import com.mivoria.z1.database.entity.entity5.AutomationEntity;
import com.mivoria.z1.database.entity.entity5.ExecConditionEvent;
import com.mivoria.z1.database.entity.entity5.TriggerConditionEvent;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoDeviceFunctionActivity extends BaseActivity {
    /**
     * Each of these comes from an extra through textOf, so after initView none is null; missing
     * ones are "".
     */
    private String gatewayId, deviceType, deviceId, deviceModel, deviceName, subType;
    private String supportType;
    /**
     * The adapter renders this list directly. choose and callBackUiThread change it in place and
     * then notify, and the values set in it are what save collects.
     */
    private final List<AutoFunctionEntity.DataBean.OpersBean> mDatas = new ArrayList<>();
    private AutoFunctionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_auto_function);
        initView();
        getAutomationOpers();
    }

    /**
     * Turns an extra of any type into text, with null becoming "".
     */
    private static String textOf(Object o) {
        return o == null ? "" : o.toString();
    }

    private void initView() {
        // An intent with no extras gets an empty bundle, so every field reads as "".
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        gatewayId = textOf(extras.get("gatewayId"));
        deviceType = textOf(extras.get("deviceType"));
        deviceId = textOf(extras.get("deviceId"));
        deviceModel = textOf(extras.get("deviceModel"));
        deviceName = textOf(extras.get("deviceName"));
        subType = textOf(extras.get("subType"));
        supportType = textOf(extras.get("supportType"));

        TitleView titleView = findViewById(R.id.title_auto_function);
        titleView.setHead(deviceName);
        titleView.setHeadFuntionTxtAndSise16("保存");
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
        // The layout's own confirm button and add card are hidden, because saving happens through
        // the title's function button.
        findViewById(R.id.bt_sure_config).setVisibility(View.GONE);
        LinearLayout cardViewAdd = findViewById(R.id.cardView_add);
        cardViewAdd.setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerViewNoBugLinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new AutoFunctionAdapter(this, mDatas, supportType);
        recyclerView.setAdapter(adapter);
        adapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {
            @Override
            public void onClick(View view, int position, int type) {
                // Only click type 100 opens a function for editing; the adapter's other click
                // types are ignored here.
                if (type == 100) {
                    editFunction(position);
                }
            }
        });
    }

    /**
     * Both condition kinds hold a single function, unlike an action.
     */
    private boolean isCondition() {
        return "triggerCondition".equals(supportType) || "execCondition".equals(supportType);
    }

    private void editFunction(final int position) {
        final AutoFunctionEntity.DataBean.OpersBean oper = mDatas.get(position);
        if (AutoFunctionAdapter.isNumberFunction(oper.getName())) {
            String value = oper.getValue();
            if (isCondition()) {
                Intent intent = new Intent(this, AutoSeekBarActivity.class);
                intent.putExtra("deviceType", deviceType);
                // The position travels as a string, and onActivityResult parses it back with
                // Integer.parseInt.
                intent.putExtra("position", "" + position);
                // A condition with no value yet starts at "<" with 20 when deviceType is "008" and
                // 26 otherwise. For example, "008" with an empty value opens with symbol "<" and
                // value "20".
                boolean empty = value == null || value.isEmpty();
                intent.putExtra("symbol", empty ? "<" : oper.getSymbol());
                intent.putExtra("value", empty ? ("008".equals(deviceType) ? "20" : "26") : value);
                // Request code 1012 is the one onActivityResult accepts.
                startActivityForResult(intent, 1012);
            } else {
                // Only a dialog result with flag 1 is applied, and an action's number is always
                // stored with "=".
                AutoSeekBarDialog dialog = new AutoSeekBarDialog(this, deviceType, value, (flag, chosen, instructions) -> {
                    if (flag == 1) {
                        choose(position, "=", chosen);
                    }
                });
                dialog.setContent(AutoFunctionAdapter.getFunctionName(oper.getName()));
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.save);
                dialog.show();
            }
        } else if (oper.getOptions() != null && !oper.getOptions().isEmpty()) {
            new AutoFunctionPopupWindow(this, oper.getOptions(), option -> choose(position, "=", option.getValue()))
                    .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sets a function's value; for a condition, the other functions lose theirs.
     */
    private void choose(int position, String symbol, String value) {
        // Every value is cleared, including this one, before the new value is set, so one set
        // function remains. For example, with A set, choosing B leaves A as "" and B set.
        if (isCondition()) {
            for (AutoFunctionEntity.DataBean.OpersBean oper : mDatas) {
                oper.setValue("");
            }
        }
        mDatas.get(position).setSymbol(symbol);
        mDatas.get(position).setValue(value);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a symbol, or no result data, leaves the list as it was.
        if (requestCode == 1012 && data != null && data.getStringExtra("symbol") != null) {
            int position = Integer.parseInt(data.getStringExtra("position"));
            // A position outside the current list is dropped instead of throwing.
            if (position < mDatas.size()) {
                choose(position, data.getStringExtra("symbol"), data.getStringExtra("value"));
            }
        }
    }

    private void save() {
        List<AutoFunctionEntity.DataBean.OpersBean> chosen = new ArrayList<>();
        for (AutoFunctionEntity.DataBean.OpersBean oper : mDatas) {
            // Chosen functions are those with a non-empty value, kept in list order.
            if (oper.getValue() != null && !oper.getValue().isEmpty()) {
                chosen.add(oper);
            }
        }
        if (chosen.isEmpty()) {
            ToastUtil.show("请选择功能");
            return;
        }
        // Conditions use only the first chosen function. Since choose clears the others, a
        // condition has just one anyway.
        AutoFunctionEntity.DataBean.OpersBean first = chosen.get(0);
        // Any supportType other than the two condition kinds, including "", is saved as an action.
        switch (supportType) {
            case "triggerCondition": {
                AutomationEntity.DataBean.TriggerConditionsBean bean = new AutomationEntity.DataBean.TriggerConditionsBean();
                bean.setType("device");
                bean.setDeviceId(deviceId);
                bean.setDeviceName(deviceName);
                bean.setDeviceType(deviceType);
                bean.setDeviceModel(deviceModel);
                bean.setSubType(subType);
                bean.setZiId(gatewayId);
                bean.setName(first.getName());
                bean.setSymbol(first.getSymbol());
                bean.setValue(first.getValue());
                // Posted on the default EventBus; any screen registered for this event type
                // receives the bean.
                EventBus.getDefault().post(new TriggerConditionEvent(bean));
                break;
            }
            case "execCondition": {
                AutomationEntity.DataBean.ExecConditionsBean bean = new AutomationEntity.DataBean.ExecConditionsBean();
                bean.setType("device");
                bean.setDeviceId(deviceId);
                bean.setDeviceName(deviceName);
                bean.setDeviceType(deviceType);
                bean.setDeviceModel(deviceModel);
                bean.setSubType(subType);
                bean.setZiId(gatewayId);
                bean.setName(first.getName());
                bean.setSymbol(first.getSymbol());
                bean.setValue(first.getValue());
                EventBus.getDefault().post(new ExecConditionEvent(bean));
                break;
            }
            default: {
                AutomationEntity.DataBean.ActionsBean.ActionBean action = new AutomationEntity.DataBean.ActionsBean.ActionBean();
                action.setDeviceId(deviceId);
                action.setDeviceName(deviceName);
                action.setDeviceType(deviceType);
                action.setDeviceModel(deviceModel);
                action.setSubType(subType);
                action.setZiId(gatewayId);
                // Each chosen function becomes one oper of the action, copying its name, symbol
                // and value.
                List<AutomationEntity.DataBean.ActionsBean.ActionBean.OpersBean> opers = new ArrayList<>();
                for (AutoFunctionEntity.DataBean.OpersBean oper : chosen) {
                    AutomationEntity.DataBean.ActionsBean.ActionBean.OpersBean o = new AutomationEntity.DataBean.ActionsBean.ActionBean.OpersBean();
                    o.setName(oper.getName());
                    o.setSymbol(oper.getSymbol());
                    o.setValue(oper.getValue());
                    opers.add(o);
                }
                action.setOpers(opers);
                AutomationEntity.DataBean.ActionsBean bean = new AutomationEntity.DataBean.ActionsBean();
                bean.setAction(action);
                EventBus.getDefault().post(new ActionEvent(bean));
                break;
            }
        }
        // Reached only after an event was posted; an empty choice returns earlier and keeps the
        // screen open.
        finish();
    }

    /**
     * Code 157 replaces the list with the cloud's functions, and code 158 shows the failure text.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 157:
                List<AutoFunctionEntity.DataBean.OpersBean> opers = ((AutoFunctionEntity) msg.obj).getData().getOpers();
                // The list is cleared first so a reload replaces it and does not append. Null
                // opers leave it empty.
                mDatas.clear();
                if (opers != null) {
                    mDatas.addAll(opers);
                }
                adapter.notifyDataSetChanged();
                break;
            case 158:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /**
     * supportType selects which part's functions the cloud returns for this device.
     */
    private void getAutomationOpers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("gatewayId", gatewayId);
        params.put("deviceType", deviceType);
        params.put("deviceId", deviceId);
        params.put("deviceModel", deviceModel);
        params.put("supportType", supportType);
        NetWorkUtil.instans().requestGetByAsy("automation/subset/opers?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                AutoFunctionEntity entity = JSON.parseObject(result, AutoFunctionEntity.class);
                Message message = Message.obtain();
                // A refusal's message was shown already by NetWorkUtil.
                if (entity.getFlag() == 1 && entity.getData() != null) {
                    // The list is refreshed only on flag 1 with data; otherwise the screen keeps
                    // what it showed.
                    message.what = 157;
                    message.obj = entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                // Failure text is routed through code 158 and shown as a toast.
                Message message = Message.obtain();
                message.what = 158;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }
}
