/*
 * Lets the user pick an execution time (hour and minute) and a repeat pattern for a scene model,
 * then saves it to the server as either an update or an add. initView reads the launch extras and
 * fills the two labels from an optional serialized DataBean. The rows open a time picker or the
 * repeat screen, and the title's function button sends the request. Network replies come back
 * through callBackUiThread as message codes; success closes the screen with result 1012 carrying
 * the displayed texts. The seven-character week mask, built in setViewDate or returned by the
 * repeat screen, is shared state read by both save methods.
 */
package com.mivoria.z1.homemanage;

import android.content.Intent;
import android.graphics.Color;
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

public class TimeSetting4Activity extends BaseActivity {
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;

    private RelativeLayout modelSelectRl;
    private RelativeLayout repeatTimeRl;
    private RelativeLayout timeSetRl;
    private TextView onceTimeTv;
    private TextView timeSetTv;

    /**
     * Starts as the "model" extra, but setViewDate overwrites it with the entity's model type when
     * an entity is supplied.
     */
    private String modelType;
    private String houseId;
    private String execType;
    /**
     * The existing time record passed in as "mObjEntity"; when it is absent, setViewDate leaves
     * both labels as the layout defines them.
     */
    private TimeSetEntity.DataBean mObjEntity;
    /**
     * 是否修改
     */
    private boolean isModify = false;

    /**
     * Seven '0'/'1' characters, Monday first; sent as the "week" parameter for repeating
     * schedules. setViewDate appends to it rather than resetting it.
     */
    private String week = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting4);

        initView();

    }
    /**
     * Hardware back returns the displayed time and repeat texts only after the confirm button has
     * set isModify. Otherwise the activity finishes without calling setResult.
     */
    @Override
    public void onBackPressed(){
        if(isModify) {
            Intent intent = new Intent(this, ModelDetailActivity.class);
            intent.putExtra("setTime", timeSetTv.getText());
            intent.putExtra("repeatTime", onceTimeTv.getText());
            setResult(1012, intent);
        }
        finish();
    }
    private void initView() {
        // The extras "model", "houseId" and "execType" are read with toString(), so a missing one
        // throws NullPointerException here.
        modelType = getIntent().getExtras().get("model").toString();
        houseId = getIntent().getExtras().get("houseId").toString();
        execType = getIntent().getExtras().get("execType").toString();
        mTitleView = (TitleView) findViewById(R.id.title_time_set);
        mTitleView.setHead(R.string.set_time);
        mTitleView.setHeadFuntionTxt(R.string.ok);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            public void onFunctionText() {
            }

            // "isAdd" is unboxed from the extras, so it must be present. When it is true and
            // "modelId" is non-empty, the existing time is updated; every other case adds a new
            // time.
            public void onFunction() {
                isModify = true;
                if ((Boolean) getIntent().getExtras().get("isAdd")) {
                    if (!TextUtils.isEmpty(getIntent().getExtras().get("modelId").toString())) {
                        updateModelTime();
                    }else {
                        addModelTime();
                    }
                }else {
                    addModelTime();
                }
            }

            public void onBack() {
                if(isModify) {
                    Intent intent = new Intent(TimeSetting4Activity.this, ModelDetailActivity.class);
                    intent.putExtra("setTime", timeSetTv.getText());
                    intent.putExtra("repeatTime", onceTimeTv.getText());
                    setResult(1012, intent);
                }
                finish();

            }

        });

        modelSelectRl = (RelativeLayout) findViewById(R.id.rl_model_select);
        repeatTimeRl = (RelativeLayout) findViewById(R.id.rl_repeat_time);
        onceTimeTv = (TextView) findViewById(R.id.tv_once_time);
        timeSetRl = (RelativeLayout) findViewById(R.id.rl_time_set);

        timeSetTv = (TextView) findViewById(R.id.tv_time_set);

        modelSelectRl.setOnClickListener(this);
        repeatTimeRl.setOnClickListener(this);
        timeSetRl.setOnClickListener(this);
        // The entity must be read after the views are bound, because setViewDate writes into
        // timeSetTv and onceTimeTv.
        mObjEntity = (TimeSetEntity.DataBean) getIntent().getSerializableExtra("mObjEntity");
        setViewDate(mObjEntity);

    }

    /**
     * For a repeating record (onceFlag 0), each weekday flag adds that day's name to the label and
     * one character to the mask. Example: weekNum1="1", weekNum3="1" and the rest "0" give the
     * Monday name followed directly by the Wednesday name, with no separator, and week "1010000".
     * Any other onceFlag shows the once-only label and leaves week untouched.
     */
    public void setViewDate(TimeSetEntity.DataBean mObjEntity) {
        if (mObjEntity != null) {
            timeSetTv.setText(mObjEntity.getExecTime().toString());
            modelType = mObjEntity.getModelType().toString();
            if ((mObjEntity.getOnceFlag() == 0)) {
                String weekStr = "";
                // Each flag is compared with equals on the getter's result, so a null flag throws.
                if (mObjEntity.getWeekNum1().equals("1")) {
                    weekStr = weekStr + getString(R.string.Monday);
                    week = week + "1";
                }else{
                    week = week + "0";
                }
                if (mObjEntity.getWeekNum2().equals("1")) {
                    weekStr = weekStr + getString(R.string.Tuesday);
                    week = week + "1";
                }else{
                    week = week + "0";
                }
                if (mObjEntity.getWeekNum3().equals("1")) {
                    weekStr = weekStr + getString(R.string.Wednesday);
                    week = week + "1";
                }else{
                    week = week + "0";
                }
                if (mObjEntity.getWeekNum4().equals("1")) {
                    weekStr = weekStr + getString(R.string.Thursday);
                    week = week + "1";
                }else{
                    week = week + "0";
                }
                if (mObjEntity.getWeekNum5().equals("1")) {
                    weekStr = weekStr + getString(R.string.Friday);
                    week = week + "1";
                }else{
                    week = week + "0";
                }
                if (mObjEntity.getWeekNum6().equals("1")) {
                    weekStr = weekStr + getString(R.string.Saturday);
                    week = week + "1";
                }else{
                    week = week + "0";
                }
                if (mObjEntity.getWeekNum7().equals("1")) {
                    weekStr = weekStr + getString(R.string.Sunday);
                    week = week + "1";
                }else{
                    week = week + "0";
                }
                onceTimeTv.setText(weekStr);
            } else {
                onceTimeTv.setText(getString(R.string.once_time));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_repeat_time:
                Intent intent = new Intent(TimeSetting4Activity.this, ReapetTimeActivity.class);
                // The current mask is passed on only when it is exactly seven characters. An empty
                // mask from a once-only entity is not sent, so the repeat screen opens without a
                // preset.
                if (week.length()==7) {
                    intent.putExtra("repeatTime",week);
                }
                // Request code 1012 is the one onActivityResult accepts.
                startActivityForResult(intent, 1012);
                break;
            case R.id.rl_time_set:
                setTime(timeSetTv);
                break;
            default:
                break;
        }

    }

    /**
     * 选择执行时间（时:分）
     */
    private void setTime(final TextView textView) {
        // The picker enables only the fourth and fifth columns, which carry the hour and minute
        // labels. It always opens at the current clock time, not at the time already shown, and
        // the selection is written straight into the label.
        TimePickerView pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                textView.setText(getTime(date));
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", getString(R.string.hour), getString(R.string.Minute), "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setBackgroundId(0xFFFFFF)
                .setDecorView(null)
                .build();
        pvCustomTime.setDate(Calendar.getInstance());
        pvCustomTime.show();


    }

    private String getTime(Date date) {
        // 24-hour formatting: 7:05 PM becomes "19:05". This string is sent verbatim as execTime.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    /**
     * Codes 155 and 161 (add or update succeeded) dismiss the loading dialog and finish, setting
     * result 1012 when isModify is true. Codes 156 and 162 show the server or transport message
     * and keep the screen open so the user can retry. The dialog is expected to exist because
     * initLoadDialog runs before every request that produces these codes.
     */
    @Override
    public void callBackUiThread(Message msg) {

        switch (msg.what) {
            case 155:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                AddModelEntity obj2 = (AddModelEntity) msg.obj;
                if(isModify) {
                    Intent intent = new Intent(TimeSetting4Activity.this, ModelDetailActivity.class);
                    intent.putExtra("setTime", timeSetTv.getText());
                    intent.putExtra("repeatTime", onceTimeTv.getText());
                    setResult(1012, intent);
                }
                finish();

                break;
            case 156:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                isModify = false;
                ToastUtil.show((String) msg.obj);
                break;
            case 161:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                AddModelEntity obj3 = (AddModelEntity) msg.obj;
                if(isModify) {
                    Intent intent = new Intent(TimeSetting4Activity.this, ModelDetailActivity.class);
                    intent.putExtra("setTime", timeSetTv.getText());
                    intent.putExtra("repeatTime", onceTimeTv.getText());
                    setResult(1012, intent);
                }
                finish();
                break;
            case 162:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                isModify = false;
                ToastUtil.show((String) msg.obj);
                break;
            // Unlike onFunction, this path chooses update whenever "isAdd" is true, without
            // checking "modelId".
            case 222:
                if ((Boolean)getIntent().getExtras().get("isAdd")) {
                    updateModelTime();
                    return;
                }
                addModelTime();
                break;
        }
    }

    /**
     * An empty time label stops the request with a toast, before the loading dialog is shown.
     * Otherwise the record identified by the "timeId" extra is posted with its type, time, once
     * flag and, for repeating schedules, the week mask.
     */
    public void updateModelTime() {
        if (timeSetTv.getText().toString().isEmpty()) {
            isModify = false;
            ToastUtil.show("时间设置不能为空");
            return;
        }
        initLoadDialog();

        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> childParams = new HashMap<String, String>();
        childParams.put("id", getIntent().getExtras().get("timeId").toString());
        // "1" is used as the model type whenever modelType is null.
        if (modelType != null) {
            childParams.put("modelType", modelType);
        } else {
            childParams.put("modelType", "1");
        }
        childParams.put("execTime", timeSetTv.getText().toString());

        // Whether the schedule is once-only is decided by comparing the displayed label with the
        // once-only string resource, so the label text drives the flag. In this method, once-only
        // sends no "week" key at all.
        if (onceTimeTv.getText().toString().equals(getString(R.string.once_time)))
             {
            childParams.put("onceFlag", "1");
        } else {
                 childParams.put("week",week);
            childParams.put("onceFlag", "0");
        }
        childParams.put("houseId", houseId);
        // A reply with flag 1 becomes code 161. Any other flag becomes code 162 with the server's
        // message, and a transport failure becomes 162 with the raw response.
        netWorkUtil.requestPostByAsynewApi("timeManager/updateSceneTime?", childParams,
                new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateModelTime", "ShareDeviceActivity onSuccess()" + respone);
                AddModelEntity obj = JSON.parseObject(respone, AddModelEntity.class);
                if (1 == obj.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 161;
                    msg.obj = obj;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 162;
                    msg.obj = obj.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String respone) {
                Message msg = Message.obtain();
                msg.what = 162;
                msg.obj = respone;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * The dialog is created lazily on first use and reused for later requests.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * Posts a new time for the model named by the "modelId" extra. It uses the same empty-time
     * check and the same once-only test as updateModelTime, but sends an empty "week" for
     * once-only schedules.
     */
    public void addModelTime() {
        if (timeSetTv.getText().toString().isEmpty()) {
            isModify = false;
            ToastUtil.show("时间设置不能为空");
            return;
        }
        initLoadDialog();

            NetWorkUtil netWorkUtil = NetWorkUtil.instans();
            HashMap<String, String> childParams = new HashMap<String, String>();
            childParams.put("modelId", getIntent().getExtras().get("modelId").toString());
            if (modelType != null) {
                childParams.put("modelType", modelType);
            } else {
                childParams.put("modelType", "1");
            }
            childParams.put("execTime", timeSetTv.getText().toString());

        if (onceTimeTv.getText().toString().equals(getString(R.string.once_time))) {
            childParams.put("onceFlag", "1");
            childParams.put("week", "");
        } else {
            childParams.put("week",week);
            childParams.put("onceFlag", "0");
        }
            childParams.put("houseId", houseId);
            // execType "group" adds the "groupId" extra and "single" adds "ziId". Any other value
            // sends neither target.
            if (execType.equals("group")) {
                childParams.put("groupId", getIntent().getExtras().get("groupId").toString());
            }else if (execType.equals("single")) {
                childParams.put("ziId",getIntent().getExtras().get("ziId").toString());
            }
            // Flag 1 in the reply becomes code 155. A different flag or a transport failure
            // becomes code 156 carrying the message text.
            netWorkUtil.requestPostByAsynewApi("scene/houseScene/addModelTime?", childParams,
                    new NetWorkUtil.ReqCallBack() {
                        @Override
                        public void onSuccess(String respone) {
                            LogUtils.INSTANCE.i("addModelTime", "ShareDeviceActivity onSuccess()" + respone);
                            AddModelEntity obj = JSON.parseObject(respone, AddModelEntity.class);
                            if (1 == obj.getFlag()) {
                                Message msg = Message.obtain();
                                msg.what = 155;
                                msg.obj = obj;
                                callBackUiThread(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 156;
                                msg.obj = obj.getMsg();
                                callBackUiThread(msg);
                            }
                        }

                        @Override
                        public void onFail(String respone) {
                            Message msg = Message.obtain();
                            msg.what = 156;
                            msg.obj = respone;
                            callBackUiThread(msg);
                        }
                    });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1012) {
            // Nothing changes when the repeat screen returns no data or no "modelRepeat". A
            // non-blank label replaces both the text and the mask from the "week" extra; a blank
            // one switches to once-only with the mask "0000000". That mask is seven characters
            // long, so it is passed back on the next visit.
            if (data!=null&&data.getExtras().get("modelRepeat")!=null) {
                if (!TextUtils.isEmpty(data.getExtras().get("modelRepeat").toString().trim())) {
                    onceTimeTv.setText(data.getExtras().get("modelRepeat").toString().trim());
                    week = data.getExtras().get("week").toString().trim();
                    return;
                }
                onceTimeTv.setText(getString(R.string.once_time));
                week = "0000000";
            }
            return;
        }
        return;
    }

    /**
     * Fetches the stored times for this house and model type with a GET request. Flag 1 posts code
     * 157 with the parsed TimeSetEntity; any other flag or a failure posts code 158 with the
     * message.
     */
    private void selectModelTime() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> childParams = new HashMap<String, String>();
        childParams.put("houseId", houseId);
        childParams.put("modelType", modelType);
        netWorkUtil.requestGetByAsy("scene/houseScene/selectModelTime?", childParams,
                new NetWorkUtil.ReqCallBack() {

                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("selectModelTime", "ShareDeviceActivity onSuccess()" + respone);
                        TimeSetEntity obj = JSON.parseObject(respone, TimeSetEntity.class);
                        if (1 == obj.getFlag()) {
                            Message msg = Message.obtain();
                            msg.what = 157;
                            msg.obj = obj;
                            callBackUiThread(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 158;
                            msg.obj = obj.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String respone) {
                        Message msg = Message.obtain();
                        msg.what = 158;
                        msg.obj = respone;
                        callBackUiThread(msg);
                    }
                });
    }

}
