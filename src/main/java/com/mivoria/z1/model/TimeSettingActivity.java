/*
 * Edits or creates one timed scene-mode entry: which mode runs, at what HH:mm time, and whether it
 * runs once or on chosen weekdays. The boolean flag extra selects edit or create; in edit mode the
 * passed TimeSetEntity.ObjEntity prefills the labels and the seven-character week mask. Mode and
 * repeat choices come back from ModelSelectActivity and ReapetTimeActivity through
 * onActivityResult, and the time comes from a wheel picker. The title's function button then posts
 * either updateModelTime or addModelTime. Their results arrive at callBackUiThread, which closes
 * the loading dialog and either finishes the screen or shows the failure text.
 */
package com.mivoria.z1.model;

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
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TimeSettingActivity extends BaseActivity {

    private TitleView mTitleView;
    private RelativeLayout modelSelectRl;
    private TextView modelSelectTv;
    private RelativeLayout repeatTimeRl;
    private TextView onceTimeTv;
    private RelativeLayout timeSetRl;
    private TextView timeSetTv;
    /**
     * Mode code "1" to "4", matching the four mode labels. It stays null until it is prefilled or
     * chosen, and in that case both requests send "1".
     */
    private String modelType;
    /**
     * Seven 0/1 characters in weekNum1 to weekNum7 order, from Monday to Sunday; for example,
     * Monday and Friday give "1000100". It stays empty for a new entry until the repeat screen
     * returns.
     */
    private String week = "";
    /**
     * Set from the flag extra. True updates the entity passed in; false adds a new entry.
     */
    private boolean isModify;
    /**
     * Id of the edited entry, sent as id in updates; it stays null when adding.
     */
    private String useId;
    private TimeSetEntity.ObjEntity mObjEntity;
    /**
     * Created on first use and then reused. Every branch of callBackUiThread that handles a result
     * reads it, so a request must pass through initLoadDialog first.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting);
        initView();
    }

    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void initView() {
        // Unboxed directly from the extras, so callers must always pass flag; both launches in
        // ModelTimeSetActivity do.
        isModify = (boolean) getIntent().getExtras().get("flag");
        if (isModify) {
            // Read under the same key mDatas that ModelTimeSetActivity uses with putSerializable.
            mObjEntity = (TimeSetEntity.ObjEntity) getIntent().getExtras().get("mDatas");
            useId = mObjEntity.getId().toString();
        }
        modelSelectRl = (RelativeLayout) findViewById(R.id.rl_model_select);
        repeatTimeRl = (RelativeLayout) findViewById(R.id.rl_repeat_time);
        onceTimeTv = (TextView) findViewById(R.id.tv_once_time);
        timeSetRl = (RelativeLayout) findViewById(R.id.rl_time_set);
        timeSetTv = (TextView) findViewById(R.id.tv_time_set);
        modelSelectTv = (TextView) findViewById(R.id.tv_model_select);

        mTitleView = findViewById(R.id.title_time_set);
        mTitleView.setHead(R.string.time_set);
        mTitleView.setHeadFuntionTxt(R.string.sure);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                // isModify alone decides whether a submit updates the existing entry or adds a new
                // one.
                if (isModify) {
                    updateModelTime();
                } else {
                    addModelTime();
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
        // Passing this routes all three row taps to the onClick override below.
        modelSelectRl.setOnClickListener(TimeSettingActivity.this);
        repeatTimeRl.setOnClickListener(TimeSettingActivity.this);
        timeSetRl.setOnClickListener(TimeSettingActivity.this);

        // Only edit mode has an entity, so a new entry keeps the text the layout gives these
        // views.
        if (mObjEntity != null) {
            timeSetTv.setText(mObjEntity.getExecTime().toString());

            // The server's code is kept in modelType, so an edit that leaves the mode unchanged
            // resends it. A code outside 1 to 4 leaves the mode label untouched.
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
                default:
                    break;
            }
            // The repeat label and the week mask are built only when onceFlag is 0, and each of
            // the seven checks appends exactly one mask character. For example, weekNum1 and
            // weekNum5 set to "1" give the mask "1000100" and a label listing Monday and Friday.
            // For any other onceFlag, week stays empty.
            if (mObjEntity.getOnceFlag() == 0) {
                String repeat = "";
                if (mObjEntity.getWeekNum1().equals("1")) {
                    repeat += "周一  ";
                    week += "1";
                } else {
                    week += "0";
                }
                if (mObjEntity.getWeekNum2().equals("1")) {
                    repeat += "周二  ";
                    week += "1";
                } else {
                    week += "0";
                }
                if (mObjEntity.getWeekNum3().equals("1")) {
                    repeat += "周三  ";
                    week += "1";
                } else {
                    week += "0";
                }
                if (mObjEntity.getWeekNum4().equals("1")) {
                    repeat += "周四  ";
                    week += "1";
                } else {
                    week += "0";
                }
                if (mObjEntity.getWeekNum5().equals("1")) {
                    repeat += "周五  ";
                    week += "1";
                } else {
                    week += "0";
                }
                if (mObjEntity.getWeekNum6().equals("1")) {
                    repeat += "周六  ";
                    week += "1";
                } else {
                    week += "0";
                }
                if (mObjEntity.getWeekNum7().equals("1")) {
                    repeat += "周天";
                    week += "1";
                } else {
                    week += "0";
                }
                onceTimeTv.setText(repeat);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Calls BaseActivity's onClick before handling this screen's three rows.
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.rl_model_select) {
            Intent intent = new Intent(TimeSettingActivity.this, ModelSelectActivity.class);
            // Sends the current label as modelNow. The choice comes back through onActivityResult
            // with request code 132.
            intent.putExtra("modelNow", modelSelectTv.getText().toString().trim());
            startActivityForResult(intent, 132);


        } else if (vId == R.id.rl_repeat_time) {
            Intent intent = new Intent(TimeSettingActivity.this, ReapetTimeActivity.class);
            // Only a complete seven-character mask is passed on, so a new entry or a one-time edit
            // opens the repeat screen with no preset.
            if (week.length() == 7) {
                intent.putExtra("repeatTime", week);
            }
            startActivityForResult(intent, 1012);


        } else if (vId == R.id.rl_time_set) {
            setTime(timeSetTv);


        }
    }

    /**
     * The wheel shows only hours and minutes and starts at the current time, not at the time
     * already in the field. A selection overwrites mTextView in HH:mm form; for example, 7:05 pm
     * becomes "19:05".
     */
    private void setTime(final TextView mTextView) {
        TimePickerView timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mTextView.setText(getTime(date));
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "点", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setBackgroundId(0xFFFFFF)//设置外部遮罩颜色
                .setDecorView(null)
                .build();
        Calendar calendar = Calendar.getInstance();
        timePickerView.setDate(calendar);
        timePickerView.show();


    }

    /**
     * Uses a 24-hour, zero-padded format, which becomes the execTime text that is sent.
     */
    private String getTime(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are read whatever the resultCode, and a null Intent leaves everything unchanged.
        switch (requestCode) {
            case 132:

                // The returned label is shown and mapped back to its code 1 to 4. Any other label
                // changes the text but keeps the previous modelType.
                if (data != null && data.getExtras().get("modelSelect") != null) {
                    modelSelectTv.setText(data.getExtras().get("modelSelect").toString().trim());
                    switch (data.getExtras().get("modelSelect").toString().trim()) {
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
                        default:
                            break;

                    }

                }
                break;
            case 1012:

                // A non-empty label copies both the label and the returned week mask. An empty one
                // means the entry runs once: the once_time string is shown and the mask becomes
                // all zeros. Submitting checks for that exact string to send onceFlag 1.
                if (data != null && data.getExtras().get("modelRepeat") != null) {
                    if (!TextUtils.isEmpty(data.getExtras().get("modelRepeat").toString().trim())) {
                        onceTimeTv.setText(data.getExtras().get("modelRepeat").toString().trim());
                        week = data.getExtras().get("week").toString().trim();
                    } else {
                        onceTimeTv.setText(R.string.once_time);
                        week = "0000000";
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Codes 155 and 156 answer addModelTime, and 161 and 162 answer updateModelTime. Success
        // finishes back to the list, which refetches in onResume; failure keeps this screen open
        // and shows a toast.
        switch (msg.what) {
            case 155://7、定时的增加
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                finish();
                AddModelEntity memberEntity_success = (AddModelEntity) msg.obj;
                break;
            case 156://7、定时的增加
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                String fail_reason = (String) msg.obj;
                ToastUtil.show(fail_reason);
                break;
            case 161://6、定时的修改
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                finish();
                AddModelEntity memberEntity = (AddModelEntity) msg.obj;
                break;
            case 162://6、定时的修改
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                fail_reason = (String) msg.obj;
                ToastUtil.show(fail_reason);
                break;
            default:
                break;
        }
    }

    /**
     * Sends id with the current mode, time and repeat settings. The once_time text decides
     * onceFlag, and week is sent only for repeating entries.
     */
    private void updateModelTime() {
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", useId);
        if (modelType != null) {
            map.put("modelType", modelType);
        } else {
            map.put("modelType", "1");
        }
        // execTime is the label text as shown, so if the picker was never used, the text the
        // entity or the layout put there is sent unchanged.
        map.put("execTime", timeSetTv.getText().toString());
        // Compares against the same once_time string that onActivityResult writes for a one-time
        // choice.
        if (onceTimeTv.getText().toString().equals(getString(R.string.once_time))) {
            map.put("onceFlag", "1");
        } else {
            map.put("week", week);
            map.put("onceFlag", "0");
        }
        util.requestPostByAsynewApi("timeManager/updateSceneTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("updateModelTime", "ShareDeviceActivity onSuccess()" + result);
                final AddModelEntity memberEntity = JSON.parseObject(result, AddModelEntity.class);
                // Any flag other than 1 is reported as a failure carrying the server's msg.
                if (1 == memberEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 161;
                    msg.obj = memberEntity;
                    callBackUiThread(msg);

                } else {
                    Message msg = Message.obtain();
                    msg.what = 162;
                    msg.obj = memberEntity.getMsg();
                    callBackUiThread(msg);

                }
            }

            @Override
            public void onFail(String msg) {
                Message req_msg = Message.obtain();
                req_msg.what = 162;
                req_msg.obj = msg;
                callBackUiThread(req_msg);
            }
        });
    }

    /**
     * Sends the same fields as updateModelTime but without id, to the add endpoint. Its results
     * use codes 155 and 156, so the dialog is dismissed and the screen finishes in the same way.
     */
    private void addModelTime() {
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        if (modelType != null) {
            map.put("modelType", modelType);
        } else {
            map.put("modelType", "1");
        }
        map.put("execTime", timeSetTv.getText().toString());
        if (onceTimeTv.getText().toString().equals(getString(R.string.once_time))) {
            map.put("onceFlag", "1");
        } else {
            map.put("week", week);
            map.put("onceFlag", "0");
        }
        util.requestPostByAsynewApi("scene/houseScene/addModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("addModelTime", "ShareDeviceActivity onSuccess()" + result);
                final AddModelEntity memberEntity = JSON.parseObject(result, AddModelEntity.class);
                // A flag of 1 finishes the screen through code 155; any other flag keeps the
                // screen open and shows the server's msg through code 156.
                if (1 == memberEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 155;
                    msg.obj = memberEntity;
                    callBackUiThread(msg);

                } else {
                    Message msg = Message.obtain();
                    msg.what = 156;
                    msg.obj = memberEntity.getMsg();
                    callBackUiThread(msg);

                }
            }

            @Override
            public void onFail(String msg) {
                Message req_msg = Message.obtain();
                req_msg.what = 156;
                req_msg.obj = msg;
                callBackUiThread(req_msg);
            }
        });
    }
}
