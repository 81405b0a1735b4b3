/*
 * Edits one scene-mode linkage for a device trigger: which mode runs, after what delay, and
 * whether the auto-close checkbox is set. initView fills the fields and the screen from intent
 * extras. onClick opens the mode picker, the repeat picker or the delay picker, and
 * onActivityResult writes the picks back into modelId, modelName and week. On confirm, the delay
 * text in timeSetTv is parsed back into seconds and sent through sceneModeTriggerSet, while a
 * clear sends an empty mode id and -1. A successful reply arrives as message 71, which broadcasts
 * the new or cleared setting as a LockModellEvent tagged with lockType.
 */
package com.mivoria.z1.version5.model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.LockModellEvent;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.homemanage.ModelDetailActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.model.ReapetTimeActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备安防联动场景
 */

public class ModelBindActivity extends BaseActivity {
    private String useId;
    private RelativeLayout modelSelectRl, repeatTimeRl, timeSetRl;
    private TextView onceTimeTv, modelSelectTv, timeSetTv;
    private boolean isModify = false;
    private TitleView mTitleView;
    private TextView tv_clear;
    /**
     * week holds the seven-character repeat mask returned by ReapetTimeActivity; it is passed back
     * to that screen only when it has exactly seven characters.
     */
    private String week = "", modelId = "", modelName = "";
    private LoadingDialog mLoadingDialog;
    /**
     * Defaults used when the matching extras are absent; autoCloseAfterTrigger is kept as the
     * string "true" or "false", not as a boolean.
     */
    private String deviceId = "", autoCloseAfterTrigger = "false", deviceModel = "0";
    /**
     * Delay in seconds, where -1 means no linkage is set; initView fills the delay label and the
     * checkbox only when this is not -1.
     */
    private int modelDelay = -1;
    private CheckBox cb_device_defence;
    private TextView tv_sure;
    /**
     * Sent to the server as "type" and stamped onto the posted event, so the receiving screen
     * knows which of its two rows to update.
     */
    private String lockType = "lock";
    /**
     * Delay in seconds computed by the last confirm; message 71 reads it again to publish
     * validTimeAfter.
     */
    private int min = 0;
    /**
     * True only when apModel is "K2R"; it puts the "无需缓冲" entry at index 0 of the picker and lets
     * that label pass the confirm parse as zero.
     */
    private boolean isAdd0Time=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_bind);
        initView();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Optional extras fall back to the field defaults. modelId, modelName, deviceId and modelDelay
     * are read without a null check, so the caller must supply them, and modelDelay must be an int
     * extra for the cast.
     */
    private void initView() {
        String apModel = getIntent().getStringExtra("apModel");
        if(apModel!=null&& "K2R".equals(apModel)){
            isAdd0Time=true;
        }
        if (getIntent().getExtras().get("autoCloseAfterTrigger") != null)
            autoCloseAfterTrigger = getIntent().getExtras().get("autoCloseAfterTrigger").toString();
        if (getIntent().getExtras().get("deviceModel") != null)
            deviceModel = getIntent().getExtras().get("deviceModel").toString();
        if (getIntent().getExtras().get("lockType") != null)
            lockType = getIntent().getExtras().get("lockType").toString();

        modelId = getIntent().getExtras().get("modelId").toString();
        modelName = getIntent().getExtras().get("modelName").toString();
        deviceId = getIntent().getExtras().get("deviceId").toString();
        modelDelay = (int) getIntent().getExtras().get("modelDelay");
        cb_device_defence = (CheckBox) findViewById(R.id.cb_device_defence);
        mTitleView = (TitleView) findViewById(R.id.title_time_set);
        mTitleView.setHead("场景联动");
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.clearBackGroud();
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setHeadFuntionTxtAndSise16("");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunctionText() {
            }

            @Override
            public void onFunction() {
            }
        });
        modelSelectRl=(RelativeLayout)findViewById(R.id.rl_model_select);
        repeatTimeRl=(RelativeLayout)findViewById(R.id.rl_repeat_time);
        onceTimeTv=(TextView)findViewById(R.id.tv_once_time);
        tv_clear=(TextView)findViewById(R.id.tv_clear);
        tv_sure=(TextView)findViewById(R.id.tv_sure);
        timeSetRl=(RelativeLayout)findViewById(R.id.rl_time_set);
        timeSetTv=(TextView)findViewById(R.id.tv_time_set);
        modelSelectTv=(TextView)findViewById(R.id.tv_model_select);

        modelSelectRl.setOnClickListener(this);
        repeatTimeRl.setOnClickListener(this);
        timeSetRl.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        cb_device_defence.setOnClickListener(this);
        modelSelectTv.setText(modelName);

        // For K2R with no mode name yet, a default delay of 60 seconds is shown, which the next
        // block renders as "1" plus minute_later.
        if(apModel!=null&& "K2R".equals(apModel) &&(modelSelectTv.getText()==null|| modelSelectTv.getText().toString().isEmpty())){
            modelDelay=60;
        }
        // Turns seconds into a label. Under 60 the value is shown as seconds; otherwise it is
        // split into whole minutes j and a remainder i. For example, 90 gives j=1 and i=30, so the
        // label is "1" + minute_later + "30秒钟后", while 120 gives i=0 and just "2" + minute_later.
        if (modelDelay != -1) {
            timeSetTv.setVisibility(View.VISIBLE);
            // Zero shows the no-buffer label only for K2R; other devices get empty text, which the
            // confirm button then rejects as no delay set.
            if (modelDelay == 0) {
                if(apModel!=null&& "K2R".equals(apModel)){
                    timeSetTv.setText("无需缓冲");
                }else {
                    timeSetTv.setText("");
                }
            } else if (modelDelay < 60) {
                timeSetTv.setText(modelDelay + "秒钟后");
            } else {
                int i = modelDelay % 60;
                int j = modelDelay / 60;
                if (i == 0) {
                    timeSetTv.setText(j + getString(R.string.minute_later));
                } else {
                    timeSetTv.setText(j + getString(R.string.minute_later) + i + "秒钟后");
                }
            }
            // The checkbox is restored only inside this block, so with a delay of -1 it keeps its
            // layout default.
            if (autoCloseAfterTrigger.equals("true")) {
                cb_device_defence.setChecked(true);
            } else {
                cb_device_defence.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_model_select:
                Intent intent = new Intent(this, SafeModelSelectActivity.class);
                intent.putExtra("configKey", "1");
                intent.putExtra("id", deviceId);
                intent.putExtra("keyName", modelName);
                intent.putExtra("modelId", modelId);
                // Request 132 is answered in onActivityResult with the extras "modelSelect" and
                // "modelName".
                startActivityForResult(intent, 132);
                break;
            case R.id.rl_repeat_time:
                Intent intent1 = new Intent(this, ReapetTimeActivity.class);
                if (week.length() == 7)
                    intent1.putExtra("repeatTime", week);
                startActivityForResult(intent1, 1012);
                break;
            case R.id.rl_time_set:
                setTime(timeSetTv);
                break;
            case R.id.tv_clear:
                // The clear request is sent only when the dialog reports position 1. It passes an
                // empty mode id and delay -1, and message 71 recognises that -1 as a clear.
                ConfirmDialog dialog = new ConfirmDialog(this, new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            sceneModeTriggerSet("", -1, lockType);
                        }
                    }
                });
                dialog.setContent("确定清除场景联动设置？");
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.tv_sure:
                // Confirm needs both a chosen mode and a non-empty delay label before anything is
                // sent.
                if (TextUtils.isEmpty(modelId)) {
                    ToastUtil.show("请选择情景模式");
                    return;
                } else if (TextUtils.isEmpty( timeSetTv.getText().toString())) {
                    ToastUtil.show("请设置缓冲时间");
                    return;
                } else {
                    // Recovers seconds from the label by its ending. With the suffix "秒钟后", the
                    // leading number is seconds, so "30秒钟后" gives 30, unless minute_later comes
                    // first, so "1分钟后30秒钟后" gives 90. With the minute_later
                    // suffix, the leading number is multiplied by 60. The last two branches strip
                    // a fixed 12 or 10 characters. The label must have one of these shapes, or
                    // parseInt throws.
                    String toStr =(String) timeSetTv.getText();
                    // Reset first so the no-buffer label yields 0 and no earlier value carries
                    // over.
                    min = 0;
                    if(isAdd0Time && "无需缓冲".equals(toStr)){
                        min = 0;
                    }else if (toStr.substring(toStr.length() - 3, toStr.length()).equals("秒钟后")) {
                        String secStr = toStr.substring(0, toStr.length() - 3);
                        String minuteLater = getString(R.string.minute_later);
                        int idx = secStr.indexOf(minuteLater);
                        if (idx >= 0) {
                            min = Integer.parseInt(secStr.substring(0, idx)) * 60
                                    + Integer.parseInt(secStr.substring(idx + minuteLater.length()));
                        } else {
                            min = Integer.parseInt(secStr);
                        }
                    } else if (toStr.substring(toStr.length() - 3, toStr.length()).equals(getString(R.string.minute_later))) {
                        min = Integer.parseInt(toStr.substring(0, toStr.length() - 3)) * 60;
                    } else if (toStr.substring(toStr.length() - 7, toStr.length()).equals("eslater")) {
                        min = Integer.parseInt(toStr.substring(0, toStr.length() - 12));
                    } else {
                        min = Integer.parseInt(toStr.substring(0, toStr.length() - 10)) * 60;
                    }
                    // min stays in the field because the success message 71 publishes it as
                    // validTimeAfter.
                    sceneModeTriggerSet(modelId, min, lockType);
                }
                break;
        }
    }

    /**
     * Static, so all instances share one list. setTime clears and refills it on every call, so the
     * index handed to the listener matches the entries currently shown.
     */
    private static final List<String> options1Items = new ArrayList<>();

    /**
     * Builds the delay choices and shows an options picker; the selection is written into the
     * given TextView as the label that confirm later parses. For K2R the list has ten entries with
     * the no-buffer item first; otherwise it has nine.
     */
    private void setTime(final TextView textView) {
        options1Items.clear();
        if(isAdd0Time){
            options1Items.add("无需缓冲");
        }
        options1Items.add("10秒钟");
        options1Items.add("30秒钟");
        options1Items.add(getString(R.string.time_1m));
        options1Items.add("2分钟");
        options1Items.add(getString(R.string.time_3m));
        options1Items.add(getString(R.string.time_5m));
        options1Items.add(getString(R.string.time_10m));
        options1Items.add(getString(R.string.time_15m));
        options1Items.add(getString(R.string.time_30m));
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String dateTime = options1Items.get(options1);
                textView.setVisibility(View.VISIBLE);
                // The no-buffer item is written unchanged. Every other item gets R.string.later
                // appended, for example "10秒钟" plus later, which is the form the confirm step
                // parses.
                if(isAdd0Time && options1==0){
                    textView.setText(dateTime);
                }else {
                    textView.setText(dateTime + getString(R.string.later));
                }
            }
        }).setTextColorCenter(Color.BLACK).build();
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    /**
     * Dispatches results by message code; 71 (success) and 72 (failure) come from
     * sceneModeTriggerSet.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 155:
            case 161:
                if (mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                if (isModify) {
                    Intent intent = new Intent(ModelBindActivity.this, ModelDetailActivity.class);
                    intent.putExtra("setTime", timeSetTv.getText());
                    intent.putExtra("repeatTime", onceTimeTv.getText());
                    setResult(1012, intent);
                }
                finish();
                break;
            case 156:
                if (mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                String msgError2 = (String) msg.obj;
                ToastUtil.show(msgError2);
                break;
            case 157:
                TimeSetEntity timeSetEntity = (TimeSetEntity) msg.obj;
                List<TimeSetEntity.ObjEntity> objEntities = timeSetEntity.getObj();
                for (int i = 0; i < objEntities.size(); i++) {
                    if (objEntities.get(i).getModelType().equals(modelType))
                        mObjEntity = objEntities.get(i);
                }
                break;
            case 71:
                int arg1 = msg.arg1;
                // "关闭" is broadcast on both save and clear, before the branch.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                SafeVoiceEntity.DataBean.ModeTriggerBean modeTriggerBean = new SafeVoiceEntity.DataBean.ModeTriggerBean();
                modeTriggerBean.setType(lockType);
                // arg1 carries the delay given to sceneModeTriggerSet. Only the clear path passes
                // -1, and a confirmed delay is zero or more, so this separates clear from save.
                if (arg1 == -1) {
                    ToastUtil.show("清除成功");
                    modelId = "";
                    modelName = "";
                    modelSelectTv.setText("");
                    timeSetTv.setText("");
                    // The cleared event carries empty ids, delay -1 and "false", so a listener
                    // such as ModelBindTypeActivity resets its row to the unset state.
                    modeTriggerBean.setModeId("");
                    modeTriggerBean.setModeName("");
                    modeTriggerBean.setValidTimeAfter(-1);
                    modeTriggerBean.setAutoCloseAfterTrigger("false");
                    cb_device_defence.setChecked(false);
                    EventBus.getDefault().post(new LockModellEvent(modeTriggerBean));
                } else {
                    ToastUtil.show("保存成功");
                    modeTriggerBean.setModeId(modelId);
                    modeTriggerBean.setModeName(modelName);
                    modeTriggerBean.setValidTimeAfter(min);
                    // The checkbox state is turned into "true" or "false" to match the string
                    // field of the bean.
                    modeTriggerBean.setAutoCloseAfterTrigger(cb_device_defence.isChecked() + "");
                    EventBus.getDefault().post(new LockModellEvent(modeTriggerBean));
                    // After a save the screen closes one second later through the activity
                    // handler; after a clear it stays open.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
                break;
            // The failure text is toasted and the screen stays open, so the user can try again.
            case 72:
            case 162:
                String msgError1 = (String) msg.obj;
                ToastUtil.show(msgError1);
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it on later calls.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private TimeSetEntity.ObjEntity mObjEntity;
    private String modelType;

    /**
     * For request 132, only a non-blank "modelSelect" replaces the current mode, and "modelName"
     * must then be present. For request 1012, a blank "modelRepeat" means a one-time setting: the
     * label becomes once_time and week becomes "0000000".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 132:
                if (data != null)
                    if (data.getExtras().get("modelSelect") != null)
                        if (!TextUtils.isEmpty(data.getExtras().get("modelSelect").toString().trim())) {
                            modelId = data.getExtras().get("modelSelect").toString().trim();
                            modelName = data.getExtras().get("modelName").toString().trim();
                            modelSelectTv.setText(modelName);
                        }
                break;
            case 1012:
                if (data != null)
                    if (data.getExtras().get("modelRepeat") != null)
                        if (!TextUtils.isEmpty(data.getExtras().get("modelRepeat").toString().trim())) {
                            onceTimeTv.setText(data.getExtras().get("modelRepeat").toString().trim());
                            week = data.getExtras().get("week").toString().trim();
                        } else {
                            onceTimeTv.setText(getString(R.string.once_time));
                            week = "0000000";
                        }
                break;
        }
    }

    /**
     * Builds the request body. deviceType is read from this screen's intent and must be present,
     * and autoCloseAfterTrigger is the checkbox state at the moment of the call. Only replies with
     * flag 1 produce message 71, with arg1 set to validTimeAfter. Other flags produce no message,
     * and a failed request produces 72 with the error text.
     */
    private void sceneModeTriggerSet(String id, final int validTimeAfter, String type) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("deviceModel", deviceModel);
        params.put("deviceType", getIntent().getExtras().get("deviceType").toString());
        params.put("modeId", id);
        params.put("validTimeAfter", validTimeAfter);
        params.put("type", type);
        params.put("autoCloseAfterTrigger", cb_device_defence.isChecked());
        instans.requestPostByAsyBody("subset/sceneModeTrigger/set?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String object) {
                LogUtils.INSTANCE.i("sceneModeTriggerSet", "ShareDeviceActivity onSuccess()" + object);
                BaseVersion5Entity baseEntity = JSON.parseObject(object, BaseVersion5Entity.class);
                if (1 == baseEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 71;
                    message.obj = baseEntity;
                    message.arg1 = validTimeAfter;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String e) {
                Message message = Message.obtain();
                message.what = 72;
                message.obj = e;
                callBackUiThread(message);
            }
        });
    }
}
