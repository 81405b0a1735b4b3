/*
 * Lets the user choose an execution time and repeat days for a house's scene mode and saves them
 * to the server. On creation it reads the "model" and "houseId" extras, fetches the existing time
 * settings with a GET request, and fills the time and repeat labels from the entry whose mode type
 * and id match. The title's function button either updates that entry or adds a new one, depending
 * on the "isAdd" and "modelId" extras. Every network callback builds a handler message and passes
 * it straight to callBackUiThread, which dismisses the dialog, shows a toast or finishes. After a
 * save, leaving the screen returns result 1012 with the displayed time and repeat text.
 */
package com.mivoria.z1.homemanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.AddModelEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.model.ReapetTimeActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 设置时间界面
 */
public class TimeSetting5Activity extends BaseActivity {
    private TitleView mTitleView;
    private RelativeLayout modelSelectRl;
    private RelativeLayout repeatTimeRl;
    private RelativeLayout timeSetRl;
    private TextView onceTimeTv;
    private TextView timeSetTv;
    private LoadingDialog mLoadingDialog;
    /**
     * Becomes true only when the function button is pressed. All four exit paths check it before
     * setting result 1012, so backing out without saving returns no data.
     */
    private boolean isModify = false;// 设置时间是否修改 默认false 页面回退时做一个刷新
    private String houseId;
    /**
     * The raw "model" extra, which selectModelTime sends as the mode type of the query.
     */
    private int model;
    /**
     * Starts as the string form of model, and setViewDate replaces it with the loaded entry's
     * type. Both save requests send it, falling back to "1" when it is null.
     */
    private String modelType;
    /**
     * The entry picked from the fetched list, or null when none matches, in which case setViewDate
     * leaves the views empty.
     */
    private TimeSetEntity.ObjEntity mObjEntity;
    /**
     * Seven-character day mask, Monday first, with '1' for each active day: Monday plus Friday
     * gives "1000100". setViewDate or the repeat screen's result fills it, and it is sent as
     * "week" only for repeating schedules.
     */
    private String week = "";
    /** Whether the stored times have been read. */
    private boolean loaded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting4);
        initView();
    }
    @Override
    public void onBackPressed() {
        // Same result handling as the title's back button, so the hardware back key and the title
        // bar both give the caller the same data.
        if (isModify){
            Intent intent = new Intent(this,ModelDetailActivity.class);
            intent.putExtra("setTime",timeSetTv.getText());
            intent.putExtra("repeatTime",onceTimeTv.getText());
            setResult(1012,intent);
        }
        finish();
    }

    private void initView() {
        // Both extras are read without checks, so the intent must carry "model" as an int and
        // "houseId", or the cast or toString throws.
        model = (int) getIntent().getExtras().get("model");
        modelType = model + "";
        houseId = getIntent().getExtras().get("houseId").toString();

        mTitleView = (TitleView) findViewById(R.id.title_time_set);
        mTitleView.setHead(R.string.set_time);
        mTitleView.setHeadFuntionTxt(R.string.ok);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                if (isModify){
                    Intent intent = new Intent(TimeSetting5Activity.this,ModelDetailActivity.class);
                    intent.putExtra("setTime",timeSetTv.getText());
                    intent.putExtra("repeatTime",onceTimeTv.getText());
                    setResult(1012,intent);
                }
                finish();
            }


            @Override
            public void onFunction() {
                isModify = true;
                // The update path runs only when isAdd is true and "modelId" is non-empty.
                // Otherwise a new time is added under the "nullmodelId" extra.
                boolean isAdd = (boolean) getIntent().getExtras().get("isAdd");
                if (isAdd && !TextUtils.isEmpty(getIntent().getExtras().get("modelId").toString())) {
                    updateModelTime();
                } else {
                    addModelTime();
                }

            }

            @Override
            public void onFunctionText() {

            }
        });

        modelSelectRl = (RelativeLayout) findViewById(R.id.rl_model_select);
        repeatTimeRl = (RelativeLayout) findViewById(R.id.rl_repeat_time);
        onceTimeTv = (TextView) findViewById(R.id.tv_once_time);
        timeSetRl = (RelativeLayout) findViewById(R.id.rl_time_set);
        timeSetTv = (TextView) findViewById(R.id.tv_time_set);

        // The activity is the click listener for all three rows, and onClick dispatches on the
        // view id.
        modelSelectRl.setOnClickListener(this);
        repeatTimeRl.setOnClickListener(this);
        timeSetRl.setOnClickListener(this);

        // The fetch starts only after every view is bound, because its result writes straight into
        // timeSetTv and onceTimeTv.
        selectModelTime();
    }

    /**
     * Shows the entry's exec time and adopts its mode type. For a repeating entry (onceFlag 0), it
     * checks weekNum1 to weekNum7 in order: each "1" appends the localized day name to the label
     * and '1' to week, and anything else appends '0'. Any other onceFlag shows the once-only text
     * and leaves week untouched.
     */
    public void setViewDate(TimeSetEntity.ObjEntity objEntity) {
        if (objEntity != null) {
            timeSetTv.setText(objEntity.getExecTime().toString());
            modelType = objEntity.getModelType().toString();
            // Example: weekNum1 and weekNum3 are "1" and the rest are "0", so the label becomes
            // Monday followed by Wednesday and week gains "1010000".
            if (objEntity.getOnceFlag() == 0) {
                String onseTime = "";
                if (objEntity.getWeekNum1().equals("1")) {
                    onseTime += getString(R.string.Monday);
                    week += "1";
                }else {
                    week += "0";
                }
                if (objEntity.getWeekNum2().equals("1")) {
                    onseTime += getString(R.string.Tuesday);
                    week += "1";
                }else {
                    week += "0";
                }
                if (objEntity.getWeekNum3().equals("1")) {
                    onseTime += getString(R.string.Wednesday);
                    week += "1";
                }else {
                    week += "0";
                }
                if (objEntity.getWeekNum4().equals("1")) {
                    onseTime += getString(R.string.Thursday);
                    week += "1";
                }else {
                    week += "0";
                }
                if (objEntity.getWeekNum5().equals("1")) {
                    onseTime += getString(R.string.Friday);
                    week += "1";
                }else {
                    week += "0";
                }
                if (objEntity.getWeekNum6().equals("1")) {
                    onseTime += getString(R.string.Saturday);
                    week += "1";
                }else {
                    week += "0";
                }
                if (objEntity.getWeekNum7().equals("1")) {
                    onseTime += getString(R.string.Sunday);
                    week += "1";
                }else {
                    week += "0";
                }
                onceTimeTv.setText(onseTime);
            } else {
                onceTimeTv.setText(getString(R.string.once_time));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_model_select:

                break;
            case R.id.rl_repeat_time:
                Intent intent = new Intent(TimeSetting5Activity.this, ReapetTimeActivity.class);
                // The mask is passed only when it has exactly seven characters. When nothing was
                // loaded or chosen, week is still empty and the repeat screen opens without a
                // preset.
                if (week.length()==7){
                    intent.putExtra("repeatTime",week);
                }
                // Request code 1012 routes the chosen days back through onActivityResult.
                startActivityForResult(intent, 1012);
                break;
            case R.id.rl_time_set:
                // The picker writes its result into timeSetTv, and the save methods later read
                // that text as execTime.
                setTime(timeSetTv);
                break;
        }
    }

    private void setTime(final TextView textView) {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                textView.setText(getTime(date));
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", getString(R.string.hour), getString(R.string.Minute), "")
                //设置空字符串以隐藏单位提示   hide label
                .isCenterLabel(false)
                //设置为true 只显示中间选中项的Label文字,false则每项item全部都有label.
                .setDividerColor(0xFF444444)
                //设置分割线的颜色
                .setContentTextSize(21)
                //设置滚轮文字大小
                .setBackgroundId(0xFFFFFF)
                //设置外部遮罩颜色
                .setDecorView(null)
                .build();
        // The picker always opens at the current clock time, not at the time shown in the label.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    private String getTime(Date date) {
        // Gives a 24-hour, zero-padded value: 7:05 pm becomes "19:05", the form sent as execTime.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // 155 is a successful add and 161 a successful update. Both return the shown values
            // only when isModify is set, then close the screen.
            case 155:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                AddModelEntity entity = (AddModelEntity) msg.obj;
                if (isModify){
                    Intent intent = new Intent(this,ModelDetailActivity.class);
                    intent.putExtra("setTime",timeSetTv.getText());
                    intent.putExtra("repeatTime",onceTimeTv.getText());
                    setResult(1012,intent);
                }
                finish();
                break;
            // 156 comes from the add request and 162 from the update request. The payload is the
            // server's message or the failure text, which is shown as a toast, and the screen
            // stays open.
            case 156:
            case 162:
                isModify = false;
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 161:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                AddModelEntity entity2 = (AddModelEntity) msg.obj;
                if (isModify){
                    Intent intent = new Intent(this,ModelDetailActivity.class);
                    intent.putExtra("setTime",timeSetTv.getText());
                    intent.putExtra("repeatTime",onceTimeTv.getText());
                    setResult(1012,intent);
                }
                finish();
                break;
            // The loop does not stop at the first hit, so the last entry matching both the mode
            // type and the "nullmodelId" extra wins.
            case 157:
                loaded = true;
                TimeSetEntity entity3 = (TimeSetEntity) msg.obj;
                List<TimeSetEntity.ObjEntity> objEntities = entity3.getObj();
                for (int i=0;i<objEntities.size();i++){
                    if (objEntities.get(i).getModelType().equals(this.modelType) && objEntities.get(i).getModelId().equals(getIntent().getExtras().get("nullmodelId").toString())){
                        mObjEntity = objEntities.get(i);
                    }
                }
                setViewDate(mObjEntity);
                break;
            case 158:
                ToastUtil.show((String) msg.obj);
                break;
            // This branch chooses by isAdd alone, without the "modelId" check that onFunction
            // applies.
            case 222:
                boolean isAdd = (boolean) getIntent().getExtras().get("isAdd");
                if (isAdd) {
                    updateModelTime();
                } else {
                    addModelTime();
                }
                break;
        }
    }

    /**
     * 修改情景
     */
    public void updateModelTime() {
        // An empty time stops the update before the loading dialog appears, so no request is sent.
        if (timeSetTv.getText().toString().isEmpty()) {
            isModify = false;
            ToastUtil.show("时间设置不能为空");
            return;
        }
        // Until the stored time is read, its repeat days are unknown; it is read again instead.
        if (!loaded) {
            isModify = false;
            selectModelTime();
            return;
        }
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // The update keys the record as "id" taken from "modelId", while the add sends "modelId"
        // taken from "nullmodelId".
        map.put("id", getIntent().getExtras().get("modelId").toString());//模式ID
        if (modelType != null) {
            map.put("modelType", modelType);
        } else {
            map.put("modelType", "1");
        }
        map.put("execTime", timeSetTv.getText().toString());//执行时间
        // Whether the schedule is one-time is decided by comparing the label with the localized
        // once_time text, so the label, not week, decides onceFlag. A one-time save omits "week".
        if (onceTimeTv.getText().toString().equals(getString(R.string.once_time))) {
            map.put("onceFlag", "1");//是否是一次性的 0 否 1 是
        } else {
            map.put("week", week);//当前执行的日, 第一位为星期一
            map.put("onceFlag", "0");//是否是一次性的 0 否 1 是
        }
        map.put("houseId", houseId);//房间ID
        netWorkUtil.requestPostByAsynewApi("timeManager/updateSceneTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateModelTime", "ShareDeviceActivity onSuccess()" + respone);
                AddModelEntity updateModeEntity = JSON.parseObject(respone, AddModelEntity.class);
                // A flag of 1 means success. Any other flag passes the server's message on as
                // failure code 162.
                if (1 == updateModeEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(161);
                    message.obj = updateModeEntity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(162);
                    message.obj = updateModeEntity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String msg) {
                Message message = getHandler().obtainMessage(162);
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Reuses a single dialog instance across requests, and callBackUiThread dismisses it.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * 添加情景
     */
    public void addModelTime() {
        // Same empty-time guard as updateModelTime.
        if (timeSetTv.getText().toString().isEmpty()) {
            isModify = false;
            ToastUtil.show("时间设置不能为空");
            return;
        }
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("modelId", getIntent().getExtras().get("nullmodelId").toString());//模式ID
        if (modelType != null) {
            map.put("modelType", modelType);
        } else {
            map.put("modelType", "1");
        }
        map.put("execTime", timeSetTv.getText().toString());//执行时间
        if (onceTimeTv.getText().toString().equals(getString(R.string.once_time))) {
            map.put("onceFlag", "1");//是否是一次性的 0 否 1 是
        } else {
            map.put("week", week);//当前执行的日, 第一位为星期一
            map.put("onceFlag", "0");//是否是一次性的 0 否 1 是
        }
        map.put("houseId", houseId);//房间ID
        netWorkUtil.requestPostByAsynewApi("scene/houseScene/addModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("addModelTime", "ShareDeviceActivity onSuccess()" + respone);
                AddModelEntity addModelEntity = JSON.parseObject(respone, AddModelEntity.class);
                // A flag of 1 is reported as 155. Any other flag and transport failures are
                // reported as 156 with the message text.
                if (1 == addModelEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(155);
                    message.obj = addModelEntity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(156);
                    message.obj = addModelEntity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String msg) {
                Message message = getHandler().obtainMessage(156);
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1012:
                // Only a result carrying "modelRepeat" changes anything; a missing intent or extra
                // keeps the previous label and mask. Non-blank text becomes the label and "week"
                // is taken as the mask. Blank text means one-time, and the mask resets to
                // "0000000".
                if (data != null && data.getExtras().get("modelRepeat") != null) {
                    if (!TextUtils.isEmpty(data.getExtras().get("modelRepeat").toString().trim())) {
                        onceTimeTv.setText(data.getExtras().get("modelRepeat").toString().trim());
                        week = data.getExtras().get("week").toString().trim();
                    } else {
                        onceTimeTv.setText(getString(R.string.once_time));
                        week = "0000000";
                    }
                }
                break;
        }
    }

    /**
     * Queries by houseId and the raw model value, then hands the whole list to case 157, which
     * selects the matching entry.
     */
    private void selectModelTime() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", houseId);//房间ID
        map.put("modelType", model+"");
        netWorkUtil.requestGetByAsy("scene/houseScene/selectModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectModelTime", "ShareDeviceActivity onSuccess()" + respone);
                TimeSetEntity timeSetEntity = JSON.parseObject(respone, TimeSetEntity.class);
                if (1 == timeSetEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(157);
                    message.obj = timeSetEntity;
                    callBackUiThread(message);
                } else {
                    // Both a non-1 flag and a transport failure arrive as code 158, which shows
                    // the message.
                    Message message = getHandler().obtainMessage(158);
                    message.obj = timeSetEntity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String msg) {
                Message message = getHandler().obtainMessage(158);
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }
}
