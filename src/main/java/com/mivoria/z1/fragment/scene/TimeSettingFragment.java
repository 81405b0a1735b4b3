/*
 * Lets the user set the time, weekly repeat and mode of a scene mode, loading any saved setting
 * from the server. On creation it reads the integer "model" extra from the host activity's intent,
 * shows the matching mode label and calls selectModelTime. The response goes through
 * callBackUiThread as message 157, which picks the entry whose modelType matches and fills the
 * views via setViewDate. Row clicks open ModelSelectActivity (request 132), ReapetTimeActivity
 * (request 1012) or an hour-minute picker, and onActivityResult writes the picks back into
 * modelType and week. Every message is first handed to the Handler passed to the constructor, or
 * to a plain main-thread handler when the fragment is built without one.
 */
package com.mivoria.z1.fragment.scene;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entitya2.AddModelEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.model.ModelSelectActivity;
import com.mivoria.z1.model.ReapetTimeActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimeSettingFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private RelativeLayout modelSelectRl;
    private RelativeLayout repeatTimeRl;
    private RelativeLayout timeSetRl;
    private TextView onceTimeTv,timeSetTv,modelSelectTv;
    /**
     * One '0' or '1' per day, Monday first, as built in setViewDate; it starts empty, so the
     * repeat screen gets no preset until seven characters are present.
     */
    private String week="";
    /**
     * Mode as the string "1" to "4"; matched against server entries in message 157 and replaced by
     * the pick from ModelSelectActivity.
     */
    private String modelType;
    private TimeSetEntity.ObjEntity mObjEntity;
    private String useId;
    private boolean isModify;
    private int model;
    /**
     * Set by the constructors (the no-argument one uses a main-looper handler with no host
     * handling); selectModelTime obtains its messages from this
     * handler and callBackUiThread forwards each one to it.
     */
    protected Handler mHandler;
    /**
     * Created and shown by initLoadDialog; the result cases in callBackUiThread dismiss it only if
     * it is still showing.
     */
    private LoadingDialog mLoadingDialog;

    public TimeSettingFragment(){
        mHandler = new Handler(Looper.getMainLooper());
    }

    public TimeSettingFragment(Handler handler){
        mHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_time_setting4, container, false);
        initView(view);
        return view;
    }

    /**
     * 事件回调，仅打印消息
     */
    public void onEventMainThread(EventBusEntity event){

        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);

    }

    private void initLoadDialog(){
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    private void initView(View view) {
        // The host intent must carry a "model" extra holding an Integer; the cast unboxes it, so a
        // missing value fails here.
        model = (int) getActivity().getIntent().getExtras().get("model");
        isModify = true;
        modelSelectRl = (RelativeLayout) view.findViewById(R.id.rl_model_select);
        repeatTimeRl = (RelativeLayout) view.findViewById(R.id.rl_repeat_time);
        onceTimeTv = (TextView) view.findViewById(R.id.tv_once_time);
        timeSetRl = (RelativeLayout) view.findViewById(R.id.rl_time_set);
        timeSetTv = (TextView) view.findViewById(R.id.tv_time_set);
        modelSelectTv = (TextView) view.findViewById(R.id.tv_model_select);
        modelSelectRl.setOnClickListener(this);
        repeatTimeRl.setOnClickListener(this);
        timeSetRl.setOnClickListener(this);
        // A value outside 1 to 4 leaves modelType null and the label as set in the layout, so no
        // server entry can match it later.
        switch (model) {
            case 1:
                modelType = "1";
                modelSelectTv.setText("回家模式");
                break;
            case 2:
                modelType = "2";
                modelSelectTv.setText("离家模式");
                break;
            case 3:
                modelType = "3";
                modelSelectTv.setText("睡眠模式");
                break;
            case 4:
                modelType = "4";
                modelSelectTv.setText("起床模式");
                break;
        }
        // Runs after the views are bound because the response handler writes into them.
        selectModelTime();
    }

    /**
     * Ignores a null entity, which happens when message 157 found no matching modelType.
     */
    public void setViewDate(TimeSetEntity.ObjEntity mObjEntity){
        if(mObjEntity!=null){
            timeSetTv.setText(mObjEntity.getExecTime().toString());
            modelType = mObjEntity.getModelType().toString();
            switch (modelType) {
                case "1":
                    modelSelectTv.setText("回家模式");
                    break;
                case "2":
                    modelSelectTv.setText("离家模式");
                    break;
                case "3":
                    modelSelectTv.setText("睡眠模式");
                    break;
                case "4":
                    modelSelectTv.setText("起床模式");
                    break;
            }
            // Only when onceFlag is 0 are the day label and week rebuilt; any other flag leaves
            // the repeat text from the layout or an earlier pick.
            if(mObjEntity.getOnceFlag()==0){
                // Each day appends one character to week, in order from Monday to Sunday; for
                // example, with weekNum1 and weekNum3 equal to "1" and the rest "0", an empty week
                // becomes "1010000" and the label shows two day names.
                String weekDate = "";
                //设置weeknum的日期
                if(mObjEntity.getWeekNum1().equals("1")){
                    weekDate = weekDate + "周一  ";
                    week = week + "1";
                }else {
                    week = week + "0";
                }
                if(mObjEntity.getWeekNum2().equals("1")){
                    weekDate = weekDate + "周二  ";
                    week = week + "1";
                }else {
                    week = week + "0";
                }

                if(mObjEntity.getWeekNum3().equals("1")){
                    weekDate = weekDate + "周三  ";
                    week = week + "1";
                }else {
                    week = week + "0";
                }

                if(mObjEntity.getWeekNum4().equals("1")){
                    weekDate = weekDate + "周四  ";
                    week = week + "1";
                }else {
                    week = week + "0";
                }

                if(mObjEntity.getWeekNum5().equals("1")){
                    weekDate = weekDate + "周五  ";
                    week = week + "1";
                }else {
                    week = week + "0";
                }

                if(mObjEntity.getWeekNum6().equals("1")){
                    weekDate = weekDate + "周六  ";
                    week = week + "1";
                }else {
                    week = week + "0";
                }

                if(mObjEntity.getWeekNum7().equals("1")){
                    // The last day name has no trailing spaces, unlike the others.
                    weekDate = weekDate + "周天";
                    week = week + "1";
                }else {
                    week = week + "0";
                }
                onceTimeTv.setText(weekDate);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_model_select:
                Intent intent = new Intent(getActivity(), ModelSelectActivity.class);
                intent.putExtra("modelNow",modelSelectTv.getText().toString().trim());
                // Request codes 132 and 1012 are the ones onActivityResult switches on.
                startActivityForResult(intent, 132);
                break;
            case R.id.rl_repeat_time:
                Intent mIntent = new Intent(getActivity(), ReapetTimeActivity.class);
                // Only a full seven-day string is forwarded; otherwise the repeat screen opens
                // with no "repeatTime" extra.
                if(week.length()==7){
                    mIntent.putExtra("repeatTime", week);
                }
                startActivityForResult(mIntent, 1012);
                break;
            case R.id.rl_time_set:
                setTime(timeSetTv);
                break;
        }
    }

    /**
     * 弹出时间选择器，选中后写入textView
     */
    private void setTime(final TextView textView) {

        TimePickerView pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Runs when the user confirms a time, replacing the label text with the "HH:mm"
                // form.
                textView.setText(getTime(date));
            }
        })
                .setType(new boolean[]{false, false, false, true, true,false})// 只显示时和分
                .setLabel("", "", "", "点", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setBackgroundId(0xffffff)
                .setDecorView(null)
                .build();

        // The picker opens at the current time, not at the time already shown in the label.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    private String getTime(Date date) {

        // HH is the 24-hour field, so 9:05 PM becomes "21:05"; a new formatter is built on each
        // call.
        SimpleDateFormat formatDate = new SimpleDateFormat("HH:mm");
        return formatDate.format(date);

    }

    /**
     * The message is first passed straight to the host handler's handleMessage on the calling
     * thread, then handled here; the host therefore sees every code, including ones this switch
     * ignores.
     */
    private void callBackUiThread(Message msg){
        mHandler.handleMessage(msg);
        switch (msg.what){
            case 222:
                // The host intent must carry "isAdd" as a Boolean; the cast unboxes it.
                boolean obj = (boolean) getActivity().getIntent().getExtras().get("isAdd");
                if(obj){
                    updateModelTime();
                }else {
                    addModelTime();
                }
                break;
            case 155:
            case 161:
                if(mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                // For 155 and 161 msg.obj must be an AddModelEntity, while for 156 and 162 it must
                // be a String.
                AddModelEntity mAddModelEntity = (AddModelEntity) msg.obj;
                ToastUtil.show(mAddModelEntity.getMsg().toString());
                delayFinish(1000);
                break;
            case 156:
            case 162:
                if(mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 157:
                TimeSetEntity mTimeSetEntity = (TimeSetEntity) msg.obj;
                List<TimeSetEntity.ObjEntity> objList = mTimeSetEntity.getObj();
                // If several entries share the modelType, the last one wins; if none match,
                // mObjEntity keeps its earlier value.
                for (int i = 0; i < objList.size(); i++) {
                    if(objList.get(i).getModelType().equals(modelType)){
                        mObjEntity = objList.get(i);
                    }
                }
                setViewDate(mObjEntity);
                break;
            // A failed or rejected load is left to the host handler, which already received the
            // message.
            case 158:
                break;
            default:break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return that carries data is applied.
        switch (requestCode) {
            case 1012:
                if (data != null) {
                    if (data.getExtras().get("modelRepeat") != null) {
                        // Empty repeat text is read as a one-time run: the label is reset to the
                        // string resource and week becomes all zeros.
                        if (!TextUtils.isEmpty(data.getExtras().get("modelRepeat").toString().trim())) {
                            onceTimeTv.setText(data.getExtras().get("modelRepeat").toString().trim());
                            // A non-empty "modelRepeat" is expected to come with a "week" extra in
                            // the same bundle.
                            week = data.getExtras().get("week").toString().trim();
                        } else {
                            onceTimeTv.setText(R.string.once_time);
                            week = "0000000";
                        }
                    }
                }
                break;
            case 132:
                if (data != null) {
                    if (data.getExtras().get("modelSelect") != null) {
                        modelSelectTv.setText(data.getExtras().get("modelSelect").toString().trim());
                        String modelSelect = data.getExtras().get("modelSelect").toString().trim();
                        // An unrecognised label still updates the text but leaves modelType as it
                        // was.
                        switch (modelSelect) {
                            case "回家模式":
                                modelType = "1";
                                break;
                            case "离家模式":
                                modelType = "2";
                                break;
                            case "睡眠模式":
                                modelType = "3";
                                break;
                            case "起床模式":
                                modelType = "4";
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void selectModelTime(){

        // The request sends no parameters.
        HashMap<String,String> hashMap = new HashMap<>();

        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectModelTime?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectModelTime","ShareDeviceActivity onSuccess()"+respone);
                TimeSetEntity mTimeSetEntity = JSON.parseObject(respone,TimeSetEntity.class);
                // Only flag 1 counts as success and becomes message 157 with the parsed entity;
                // any other flag becomes 158 with the server's message text.
                if(1==mTimeSetEntity.getFlag()){
                    Message message = mHandler.obtainMessage(157);
                    message.obj =  mTimeSetEntity;
                    callBackUiThread(message);
                }else {
                    Message message = mHandler.obtainMessage(158);
                    message.obj = mTimeSetEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                // Network failure also becomes 158, carrying the error text, so callers see one
                // failure code either way.
                Message mMsgErr = mHandler.obtainMessage(158);
                mMsgErr.obj = message;
                callBackUiThread(mMsgErr);
            }
        });

    }

    public void addModelTime(){

    }

    public void updateModelTime(){

    }

}
