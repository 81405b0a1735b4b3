/*
 * Shows and edits the light and motion response settings of one sub-device. On creation it fetches
 * the current settings from subset/getDetail and fills the checkboxes, seek bars and delay labels.
 * Each user change is sent at once to subset/control as an operation name with an optional value,
 * while factory reset and light sampling go through subset/extend. Every request reports back
 * through callBackUiThread with a message code: 198/199 for detail success/failure, 241/170 for
 * control success/failure, and 169/170 for extend success/failure. The device identity from the
 * launching intent is shared by all three requests, and a loading dialog shown before control and
 * extend calls is closed by their result codes.
 */
package com.mivoria.z1.new433.light;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.AdditionEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 触发设置
 */

public class ResponseActivity extends BaseActivity {
    private CheckBox lightCb,actionCb;
    private TextView delaySecondTv,delayFirstTv,delayBrightnessTv,lightTv,actionTv,getSamplingTv;
    private SeekBar lightSb,actionSb;
    private RelativeLayout rl_delay_brightness,rl_delay_second,rl_delay_first,recoveryRl;
    /**
     * Read once from the intent extras in initView and sent as parameters on every request; they
     * are set before any request because subsetGetDetail is the last step of initView.
     */
    private String deviceId,deviceModel,deviceType;
    private TitleView mTitleView;
    /**
     * Holds the dialog from the most recent initLoadDialog call; result handlers dismiss it only
     * while it is showing, so a result with no open dialog does nothing.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_setting);
        initView();
        initListener();
    }

    private void initView() {

        // These three extras, and ziId read on each request, must be present in the intent;
        // get(...).toString() uses the string form of whatever type the extra has.
        deviceId = getIntent().getExtras().get("deviceId").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        recoveryRl = (RelativeLayout) findViewById(R.id.rl_recovery);
        rl_delay_first = (RelativeLayout) findViewById(R.id.rl_delay_first);
        rl_delay_brightness = (RelativeLayout) findViewById(R.id.rl_delay_brightness);
        rl_delay_second = (RelativeLayout) findViewById(R.id.rl_delay_second);
        lightTv = (TextView) findViewById(R.id.tv_light);
        actionTv = (TextView) findViewById(R.id.tv_action);
        delayFirstTv = (TextView) findViewById(R.id.tv_delay_first);
        delaySecondTv = (TextView) findViewById(R.id.tv_delay_second);
        getSamplingTv = (TextView) findViewById(R.id.tv_getSampling);
        delayBrightnessTv = (TextView) findViewById(R.id.tv_delay_brightness);
        lightSb = (SeekBar) findViewById(R.id.sb_light);
        actionSb = (SeekBar) findViewById(R.id.sb_action);
        lightCb = (CheckBox) findViewById(R.id.cb_response_light);
        actionCb = (CheckBox) findViewById(R.id.cb_response_action);
        mTitleView = (TitleView) findViewById(R.id.title_response);
        mTitleView.setHead("感应设置");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunctionText() {
            }
        });
        // Runs only after every view is bound, because the 198 result writes straight into these
        // views.
        subsetGetDetail();
    }

    private void initListener() {
        // The activity handles clicks for all of these, and onClick dispatches by view id.
        lightCb.setOnClickListener(this);
        actionCb.setOnClickListener(this);
        recoveryRl.setOnClickListener(this);
        rl_delay_first.setOnClickListener(this);
        rl_delay_second.setOnClickListener(this);
        rl_delay_brightness.setOnClickListener(this);
        getSamplingTv.setOnClickListener(this);
        lightSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The light seek bar works in steps of 30, so progress 4 shows 120; only the label
                // changes while dragging.
                lightTv.setText("" + (progress * 30));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent once, when the drag ends, so a drag produces one request rather than one
                // per step.
                subsetControl("light_source",""+(seekBar.getProgress() * 30));
            }
        });
        actionSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Motion sensitivity uses the progress value unscaled and shows it as a
                // percentage.
                actionTv.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                subsetControl("motion_sensitivity",""+(seekBar.getProgress()));
            }
        });
    }

    /**
     * Called before control and extend requests; result codes 169, 170 and 241 dismiss it.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_recovery:
                // Only callback position 1 starts the reset; any other position closes the dialog
                // without a request.
                ConfirmDialog dialogObj = new ConfirmDialog(this, new com.mivoria.z1.mine.aboutversion.feature.Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 1:
                                // On success this arrives as code 169 with arg1 0, which reloads
                                // the settings so the screen shows the restored values.
                                subsetExtend("resetFactory");
                                break;
                        }
                    }
                });
                dialogObj.setContent("是否恢复默认值？");
                dialogObj.setCancleBtn(R.string.cancel);
                dialogObj.setSureBtn(R.string.sure);
                dialogObj.setCancelable(false);
                dialogObj.show();
                break;
            case R.id.rl_delay_brightness:
                // The brightness delay offers 0 to 99 with a % suffix; the two minute delays below
                // offer 0 to 59.
                setTime(delayBrightnessTv,"delay_brightness","%");
                break;
            case R.id.rl_delay_first:
                setTime(delayFirstTv,"delay_first","分钟");
                break;
            case R.id.rl_delay_second:
                setTime(delaySecondTv,"delay_second","分钟");
                break;
            case R.id.tv_getSampling:
                // Asks the device for a light reading; on success code 169 with arg1 1 writes it
                // into the light label and seek bar.
                subsetExtend("getSampling");
                break;
            case R.id.cb_response_light:
                // A CheckBox toggles before its click listener runs, so isChecked is already the
                // new state and the matching open or close operation is sent with no value.
                if(lightCb.isChecked()){
                    subsetControl("light_sensation_open","");
                }else {
                    subsetControl("light_sensation_close","");
                }
                break;
            case R.id.cb_response_action:
                if(actionCb.isChecked()){
                    subsetControl("motion_open","");
                }else {
                    subsetControl("motion_close","");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-column picker of integer strings from 0 to len-1, so a picked index equals its
     * number: index 15 gives "15", shown with the unit in type and sent as the value of operation
     * order.
     */
    private void setTime(final TextView textView, final String order, final String type){
        final List<String> options1Items = new ArrayList<String>();
        options1Items.clear();
        int len = 0;
        if(order.equals("delay_brightness")){
            len = 100;
        }else {
            len = 60;
        }
        for (int i = 0; i < len; i++) {
            options1Items.add(i + "");
        }
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(ResponseActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String item = options1Items.get(options1);
                // Makes the label visible before showing the chosen value.
                textView.setVisibility(View.VISIBLE);
                textView.setText(item+type);
                subsetControl(order,item);
            }
        }).setTextColorCenter(Color.BLACK).build();
        pvNoLinkOptions.setPicker(options1Items);//一级选择器
        pvNoLinkOptions.show();
    }

    /**
     * Routes every request result by msg.what; the codes come only from the three request methods
     * at the end of the class.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 169:{
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // arg1 1 marks a getSampling reply whose data is a light value: "150" is shown as
                // is and sets progress 150/30 = 5; integer division drops the remainder, so "160"
                // also sets 5. Any other extend method, such as resetFactory, reloads all settings
                // instead.
                if (msg.arg1 == 1){
                    SimpleEntty entty = (SimpleEntty)msg.obj;
                    lightTv.setText(entty.getData());
                    lightSb.setProgress(Integer.parseInt(entty.getData())/30);
                }else {
                    subsetGetDetail();
                }
            }
            break;
            case 170: {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // The text is the server message when the flag is not 1, or the failure message
                // from the network layer.
                ToastUtil.show(String.valueOf(msg.obj));
            }
            break;
            case 198:{
                // No loading dialog is dismissed here because subsetGetDetail never shows one;
                // when setting is null every view keeps its current state.
                SafeVoiceEntity entty = (SafeVoiceEntity)msg.obj;
                if(entty.getData().getSetting() != null){
                    // "0" means off; any other value, not only "1", checks the box, and the same
                    // rule applies to light sensation.
                    if (entty.getData().getSetting().getMotion().equals("0")){
                        actionCb.setChecked(false);
                    }else{
                        actionCb.setChecked(true);
                    }
                    if (entty.getData().getSetting().getLightSensation().equals("0")){
                        lightCb.setChecked(false);
                    }else{
                        lightCb.setChecked(true);
                    }
                    actionTv.setText(entty.getData().getSetting().getMotionSensitivity() + "%");
                    // Motion sensitivity is used directly as seek bar progress, matching the
                    // unscaled value the seek bar sends.
                    actionSb.setProgress(Integer.parseInt(entty.getData().getSetting().getMotionSensitivity()));
                    lightTv.setText(entty.getData().getSetting().getLightSource());
                    // Uses the same 30-step scale as the light seek bar listener: a light source
                    // of 90 becomes progress 3.
                    lightSb.setProgress(Integer.parseInt(entty.getData().getSetting().getLightSource())/30);
                    // The delay values are shown with their units, but the pickers are not preset
                    // to them; each picker opens fresh.
                    delayFirstTv.setText(entty.getData().getSetting().getDelayFirst() + "分钟");
                    delaySecondTv.setText(entty.getData().getSetting().getDelaySecond() + "分钟");
                    delayBrightnessTv.setText(entty.getData().getSetting().getDelayBrightness() + "%");
                }
            }
            break;
            // Detail failure only closes any open dialog and shows the message; the views keep
            // what they held.
            case 199:{
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(String.valueOf(msg.obj));
            }
            break;
            // Control success only closes the dialog, since the screen already shows the value the
            // user chose and nothing is reloaded.
            case 241:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * oper names the change; an empty value sends an empty JSON object as the body, otherwise an
     * AdditionEntity carrying the value as JSON. Flag 1 maps to 241, any other flag or a network
     * failure to 170.
     */
    private void subsetControl(String oper,String value){
        initLoadDialog();
        String jsonStr = "{}";
        if(!value.isEmpty()){
            AdditionEntity entity = new AdditionEntity();
            entity.setValue(value);
            jsonStr = JSONObject.toJSONString(entity);
        }
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("deviceId", deviceId);
        paramsMap.put("deviceModel", deviceModel);
        paramsMap.put("deviceType", deviceType);
        // ziId is read from the intent on every call instead of being kept in a field like the
        // other identifiers.
        paramsMap.put("ziId",getIntent().getExtras().get("ziId").toString());
        paramsMap.put("oper",oper);
        instans.requestPostByAsyBody("subset/control?", paramsMap ,jsonStr,new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                // Only the flag and message of the reply are used; its data is ignored for control
                // operations.
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 241;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
    /**
     * GETs the current settings with the same four identifiers; flag 1 passes the whole parsed
     * entity as 198 so the handler can read every field, otherwise the message is sent as 199.
     */
    private void subsetGetDetail(){
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("deviceId", deviceId);
        paramsMap.put("deviceModel", deviceModel);
        paramsMap.put("deviceType", deviceType);
        paramsMap.put("ziId",getIntent().getExtras().get("ziId").toString());
        instans.requestGetByAsy("subset/getDetail?", paramsMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SafeVoiceEntity entty = JSON.parseObject(respone, SafeVoiceEntity.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 198;
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 199;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 199;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
    /**
     * method selects the extended action and the body is always an empty JSON object; success
     * passes the whole SimpleEntty so code 169 can read its data.
     */
    private void subsetExtend(String method){
        initLoadDialog();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("deviceId", deviceId);
        paramsMap.put("deviceType", deviceType);
        paramsMap.put("ziId", getIntent().getExtras().get("ziId").toString());
        paramsMap.put("deviceModel", deviceModel);
        paramsMap.put("method", method);
        instans.requestPostByAsyBody("subset/extend?", paramsMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetExtend", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = entty;
                    // The captured method decides through arg1 whether code 169 shows a sampled
                    // light value or reloads the settings.
                    if (method.equals("getSampling")) {
                        msg.arg1 = 1;
                    }else {
                        msg.arg1 = 0;
                    }
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                // Network failures share code 170 with control failures, so both close the dialog
                // and show the message.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
}
