/*
 * A screen that lets the user choose one function of a bound device and save it as a trigger for a
 * scene. initView reads the device identifiers from the intent extras, wires a list adapter over
 * mDatas, and calls getAutomationOpers to fetch the device's available operations. The fetched
 * operations arrive in callBackUiThread under code 157, are merged with any saved condition when
 * editing, and replace mDatas. Tapping an item edits its value through AutoSeekBarActivity, a
 * seek-bar dialog or an options popup. The title's save action then posts the first operation's
 * value through subsetSetscene; a successful save broadcasts a close event and finishes the screen
 * after two seconds.
 */
package com.mivoria.z1.version5.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.AutoFunctionEntity;
import com.mivoria.z1.database.entity.entity5.AutomationEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.feature.Callback3;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.auto.AutoFunctionAdapter;
import com.mivoria.z1.version5.auto.AutoFunctionPopupWindow;
import com.mivoria.z1.version5.auto.AutoSeekBarActivity;
import com.mivoria.z1.version5.auto.AutoSeekBarDialog;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All network replies and local results are funnelled through callBackUiThread by message code:
 * 157 and 158 for loading operations, 293 and 294 for saving.
 */
public class TriggerDeviceFunctionActivity extends BaseActivity {
    private String gatewayId;
    private String deviceId;
    private String deviceModel;
    private String deviceType;
    private String deviceName;
    private boolean isAdd;//是否添加，否则为编辑

    private TitleView mTitleView;
    private Button mButton;

    private RecyclerView mRecyclerView;
    private LinearLayout cardView_add;
    private AutoFunctionAdapter autoFunctionAdapter;
    /**
     * The same list instance is handed to the adapter, so it is only ever mutated in place (clear,
     * addAll, setValue) and never reassigned; otherwise the adapter would keep showing the old
     * list.
     */
    private List<AutoFunctionEntity.DataBean.OpersBean> mDatas = new ArrayList<>();
    /**
     * A second, detached inflation of the activity layout, used only as the anchor view passed to
     * the options popup's showAtLocation.
     */
    private View rootview;

    /**
     * Selects which kind of operations the server returns and which saved extra is read back when
     * editing; initView fixes it to triggerCondition.
     */
    private String supportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_auto_function);

        initView();
    }

    private void initView() {
        rootview = LayoutInflater.from(this).inflate(R.layout.fragment_auto_function, null);

        // The cast unboxes the extra, so the launching intent must contain isAdd along with the
        // five string extras below; a missing key makes get return null and the unboxing or
        // toString throws.
        isAdd = (boolean) getIntent().getExtras().get("isAdd");//添加还是编辑
        supportType = "triggerCondition";

        gatewayId = getIntent().getExtras().get("gatewayId").toString();
        deviceId = getIntent().getExtras().get("deviceId").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceName = getIntent().getExtras().get("deviceName").toString();


        mButton = (Button) findViewById(R.id.bt_sure_config);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        cardView_add = (LinearLayout) findViewById(R.id.cardView_add);

        mTitleView = (TitleView) findViewById(R.id.title_auto_function);

        mTitleView.setHead("选择配置的设备");
        mTitleView.setHeadFuntionTxtAndSise16("保存");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {

                // Only the first operation's value is submitted; an empty list is treated like an
                // empty value.
                if (mDatas.isEmpty() || mDatas.get(0).getValue().isEmpty()) {
                    ToastUtil.show("请选择功能");
                } else {
                    subsetSetscene(mDatas.get(0).getValue());
                }
            }

            @Override
            public void onFunctionText() {

            }
        });


        mButton.setVisibility(View.GONE);

        RecyclerViewNoBugLinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        autoFunctionAdapter = new AutoFunctionAdapter(this, mDatas, supportType);

        mRecyclerView.setAdapter(autoFunctionAdapter);

        // Both branches hide the add card, so it stays hidden whatever the list size; at this
        // point mDatas is still empty because the fetch below has not answered yet.
        if (mDatas.size() != 0) {
            cardView_add.setVisibility(View.GONE);
        } else {
            cardView_add.setVisibility(View.GONE);
        }

        // Started only after the adapter is attached, so the 157 handler can refresh it as soon as
        // the data arrives.
        getAutomationOpers();


        autoFunctionAdapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {
            @Override
            public void onClick(View view, final int position, int pos) {
                // The three numeric cases fall through to one shared handler, and the option-style
                // names below fall through to the popup handler; any other name does nothing
                // except the refresh at the end.
                switch (mDatas.get(position).getName()) {//根据下方功能名称
                    case "tempSet"://温度设置

                    case "brightness"://亮度设置

                    case "travelControl"://窗帘行程

                        // For triggerCondition, which initView sets, the value is edited in
                        // AutoSeekBarActivity and comes back through onActivityResult rather than
                        // a callback.
                        if (supportType.equals("triggerCondition") || supportType.equals("execCondition")) {
                            Intent intent = new Intent(TriggerDeviceFunctionActivity.this, AutoSeekBarActivity.class);
                            intent.putExtra("deviceType", deviceType);

                            // The index travels as a string and is parsed back in
                            // onActivityResult; for example, tapping the third row sends "2", and
                            // the result updates mDatas.get(2).
                            intent.putExtra("position", "" + position);//传入item下标
                            if (isAdd) {
                                // A new condition starts at symbol "<" with value "20" when
                                // deviceType is "008" and "26" for any other type.
                                intent.putExtra("symbol", "<");
                                if (deviceType.equals("008")) {
                                    intent.putExtra("value", "20");

                                } else {
                                    intent.putExtra("value", "26");
                                }
                            } else {//编辑
                                // When editing, the saved condition's symbol and value are passed
                                // in so the seek bar opens at them; if the extra is absent,
                                // neither symbol nor value is sent.
                                switch (supportType) {

                                    case "triggerCondition":
                                        if (getIntent().getExtras() != null && getIntent().getSerializableExtra("triggerCondition") != null) {
                                            AutomationEntity.DataBean.TriggerConditionsBean triggerConditionsBean = (AutomationEntity.DataBean.TriggerConditionsBean) getIntent().getSerializableExtra("triggerCondition");
                                            intent.putExtra("symbol", triggerConditionsBean.getSymbol());
                                            intent.putExtra("value", triggerConditionsBean.getValue());
                                        }
                                        break;
                                    case "execCondition":
                                        if (getIntent().getExtras() != null && getIntent().getSerializableExtra("execCondition") != null) {
                                            AutomationEntity.DataBean.ExecConditionsBean triggerConditionsBean = (AutomationEntity.DataBean.ExecConditionsBean) getIntent().getSerializableExtra("execCondition");
                                            intent.putExtra("symbol", triggerConditionsBean.getSymbol());
                                            intent.putExtra("value", triggerConditionsBean.getValue());
                                        }
                                        break;
                                }
                            }

                            // 1012 is the request code that onActivityResult checks before reading
                            // the result.
                            startActivityForResult(intent, 1012);

                        } else if (mDatas.get(0).getValue().equals("poweroff")) {
                            ToastUtil.show("请确保开关处于开启状态！");
                            return;

                        } else {
                            // The dialog starts from the row's current value and reports back
                            // through Callback3; only flag 1 writes the chosen value into the row,
                            // so any other flag leaves it unchanged.
                            AutoSeekBarDialog autoSeekBarDialog = new AutoSeekBarDialog(TriggerDeviceFunctionActivity.this, deviceType, mDatas.get(position).getValue(), new Callback3() {
                                @Override
                                public void callback(int flag, String value, String instructions) {
                                    if (flag == 1) {
                                        mDatas.get(position).setValue(value);
                                        autoFunctionAdapter.notifyDataSetChanged();
                                    }

                                }
                            });

                            // Only types "001", "008" and "009" get labels; any other type shows
                            // the dialog with whatever default text it has.
                            switch (deviceType) {
                                case "001":
                                    autoSeekBarDialog.setTopTxt("温度");

                                    autoSeekBarDialog.setContent("温度");
                                    break;
                                case "008":
                                    autoSeekBarDialog.setTopTxt("亮度");
                                    autoSeekBarDialog.setContent("亮度");
                                    break;
                                case "009":
                                    autoSeekBarDialog.setTopTxt("百分比");

                                    autoSeekBarDialog.setContent("打开");
                                    break;

                            }

                            autoSeekBarDialog.setCancleBtn(R.string.cancel);
                            autoSeekBarDialog.setSureBtn(R.string.save);
                            autoSeekBarDialog.setCancelable(false);
                            autoSeekBarDialog.show();
                        }


                        break;
                    case "switch":
                        //开关

                    case "mode":
                        //模式

                    case "key":
                    case "windSpeed":
                    case "safetySwitch":
                    case "safetyAlarm":

                        // The popup lists the row's own options, and choosing one copies that
                        // option's value into the row captured by position.
                        List<AutoFunctionEntity.DataBean.OpersBean.OptionsBean> optionsBeans = mDatas.get(position).getOptions();

                        AutoFunctionPopupWindow.OnCompleteListener onCompleteListener = new AutoFunctionPopupWindow.OnCompleteListener() {
                            @Override
                            public void onComplete(AutoFunctionEntity.DataBean.OpersBean.OptionsBean options) {
                                mDatas.get(position).setValue(options.getValue());
                                autoFunctionAdapter.notifyDataSetChanged();
                            }
                        };
                        AutoFunctionPopupWindow autoFunctionPopupWindow = new AutoFunctionPopupWindow(TriggerDeviceFunctionActivity.this, optionsBeans, onCompleteListener);

                        autoFunctionPopupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

                        break;
                }


                // Runs after every tap, including names that match no case, so the list is redrawn
                // even when nothing changed.
                autoFunctionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder holder, int pos) {

            }
        });


    }


    @Override
    public void callBackUiThread(Message msg) {
        // The network callbacks call this method directly with these codes; 157 carries an
        // AutoFunctionEntity, while 158 and 294 carry a message string.
        switch (msg.what) {

            case 157:
                List<AutoFunctionEntity.DataBean.OpersBean> opersBeans = ((AutoFunctionEntity) msg.obj).getData().getOpers();

                // When editing, the server's fresh operations are pre-filled with the saved
                // selection before they are shown, so the user sees the choices they made earlier.
                if (!isAdd) {
                    //将设备已经选的功能高亮
                    switch (supportType) {

                        case "triggerCondition":
                            if (getIntent().getExtras() != null && getIntent().getSerializableExtra("triggerCondition") != null) {
                                AutomationEntity.DataBean.TriggerConditionsBean triggerConditionsBean = (AutomationEntity.DataBean.TriggerConditionsBean) getIntent().getSerializableExtra("triggerCondition");
                                // A condition stores a single operation, so only the first fetched
                                // operation receives the saved value and symbol.
                                opersBeans.get(0).setValue(triggerConditionsBean.getValue());
                                opersBeans.get(0).setSymbol(triggerConditionsBean.getSymbol());
                            }
                            break;
                        case "execCondition":
                            if (getIntent().getExtras() != null && getIntent().getSerializableExtra("execCondition") != null) {
                                AutomationEntity.DataBean.ExecConditionsBean triggerConditionsBean = (AutomationEntity.DataBean.ExecConditionsBean) getIntent().getSerializableExtra("execCondition");
                                opersBeans.get(0).setValue(triggerConditionsBean.getValue());
                                opersBeans.get(0).setSymbol(triggerConditionsBean.getSymbol());
                            }
                            break;
                        case "action":
                            if (getIntent().getExtras() != null && getIntent().getSerializableExtra("action") != null) {
                                AutomationEntity.DataBean.ActionsBean actionsBeans = (AutomationEntity.DataBean.ActionsBean) getIntent().getSerializableExtra("action");
                                List<AutomationEntity.DataBean.ActionsBean.ActionBean.OpersBean> opersA = actionsBeans.getAction().getOpers();


                                // Actions can hold several operations, so they are matched by
                                // name; for example, a saved opers [{name "switch", value "on"}]
                                // against fetched [mode, switch] sets only the switch row to "on".
                                // If a name appears twice in the saved list, the last match wins.
                                for (int i = 0; i < opersBeans.size(); i++) {
                                    AutoFunctionEntity.DataBean.OpersBean bean = opersBeans.get(i);
                                    for (int j = 0; j < opersA.size(); j++) {
                                        if (bean.getName().equals(opersA.get(j).getName())) {
                                            bean.setValue(opersA.get(j).getValue());
                                            bean.setSymbol(opersA.get(j).getSymbol());
                                        }

                                    }
                                }
                            }
                            break;
                    }
                }

                //刷新数据
                mDatas.clear();

                // Replaces the contents of the list the adapter already holds, so the one notify
                // call is enough to show the new rows.
                mDatas.addAll(opersBeans);
                autoFunctionAdapter.notifyDataSetChanged();

                break;

            // A failed load leaves mDatas empty, and the message in obj is shown.
            case 158://获取设备失败
                ToastUtil.show((String) msg.obj);
                break;
            case 293:
                // The close event is posted before the delayed finish, so subscribers learn of the
                // save right away while the toast stays visible for 2000 ms.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                ToastUtil.show("保存成功");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            case 294:
                ToastUtil.show((String) msg.obj);
                break;

        }
    }


    private void getAutomationOpers() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();


        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("gatewayId", gatewayId);
        // The query asks about the bound device (the bind* extras), not the deviceId and
        // deviceType read in initView; the gateway id is the only value taken from the fields.
        hashMap.put("deviceType", getIntent().getExtras().get("bindDeviceType").toString());
        hashMap.put("deviceId", getIntent().getExtras().get("bindDeviceId").toString());
        hashMap.put("deviceModel", getIntent().getExtras().get("bindDeviceModel").toString());
        hashMap.put("supportType", supportType);
        // operName is optional and is sent only when the launching intent supplies it.
        if (getIntent().getExtras().get("operName") != null) {
            hashMap.put("operName", getIntent().getExtras().get("operName").toString());
        }


        netWorkUtil.requestGetByAsy("automation/subset/opers?", hashMap, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String result) {

                AutoFunctionEntity autoFunctionEntity = JSON.parseObject(result, AutoFunctionEntity.class);
                // Only flag 1 counts as success; any other flag goes to code 158 with the server's
                // message, the same path as a transport failure.
                if (1 == autoFunctionEntity.getFlag()) {

                    Message message = Message.obtain();
                    message.what = 157;
                    message.obj = autoFunctionEntity;
                    callBackUiThread(message);
                } else {

                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = autoFunctionEntity.getMsg();
                    callBackUiThread(message);

                }
            }

            @Override
            public void onFail(String msg) {
                Message message = Message.obtain();
                message.what = 158;
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }

    private void subsetSetscene(String oper) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();

        HashMap<String, Object> hashMap = new HashMap<>();
        // deviceId and deviceModel are read again from the extras, while deviceType is always sent
        // as "048", whatever deviceType the intent carried.
        hashMap.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        hashMap.put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
        hashMap.put("deviceType", "048");

        hashMap.put("pushKey", getIntent().getExtras().get("pushKey").toString());
        hashMap.put("ziId", getIntent().getExtras().get("ziId").toString());
        hashMap.put("bindDeviceId", getIntent().getExtras().get("bindDeviceId").toString());
        hashMap.put("bindDeviceModel", getIntent().getExtras().get("bindDeviceModel").toString());
        hashMap.put("bindDeviceType", getIntent().getExtras().get("bindDeviceType").toString());
        // bindZiId is filled from the gatewayId extra, not from a separate key.
        hashMap.put("bindZiId", getIntent().getExtras().get("gatewayId").toString());
        // onFunction already rejects an empty value, so oper is normally present; the check keeps
        // the key out of the request when it is empty.
        if (!oper.isEmpty()) {
            hashMap.put("oper", oper);
        }


        // The parameters go in the map, and the request body is the empty JSON object "{}".
        netWorkUtil.requestPostByAsyBody("subset/scene/setScene?", hashMap, "{}", new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetSetscene", "ShareDeviceActivity onSuccess()" + result);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(result, BaseVersion5Entity.class);
                // A reply whose flag is not 1 sends no message, so the screen stays open and no
                // toast appears; only a transport failure reaches code 294.
                if (1 == baseVersion5Entity.getFlag()) {

                    Message message = Message.obtain();
                    message.what = 293;
                    message.obj = baseVersion5Entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String msg) {
                Message message = Message.obtain();
                message.what = 294;
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //接收选择功能界面结果
        if (requestCode == 1012 && data != null && data.getExtras().get("symbol") != null) {

            String symbol = data.getExtras().get("symbol").toString();
            String s = data.getExtras().get("value").toString();
            // The position string was written by the click handler as "" + position, so parseInt
            // recovers the same row index; the row must still exist in mDatas.
            int position = Integer.parseInt(data.getExtras().get("position").toString());

            mDatas.get(position).setValue(s);
            mDatas.get(position).setSymbol(symbol);

            // The new symbol and value are held only in mDatas until save is pressed; nothing is
            // sent to the server here.
            autoFunctionAdapter.notifyDataSetChanged();

        }
    }
}
