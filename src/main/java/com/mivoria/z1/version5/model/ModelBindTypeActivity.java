/*
 * Shows a lock device's two scene-mode linkages, one for unlock and one for lock, and opens the
 * editing screen for either. initView loads both sets of values from the intent. Clicking a row
 * passes that row's set to ModelBindActivity with lockType "unlock" or "lock". onEventMainThread
 * takes the LockModellEvent that screen posts after a save or clear and updates the matching set
 * and label. So after an event, reopening a row starts from the values just saved.
 */
package com.mivoria.z1.version5.model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.LockModellEvent;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

/***  设备安防联动场景  */
public class ModelBindTypeActivity extends BaseActivity {
    private RelativeLayout unlockRl, lockRl;
    private TextView lockTv, unlockTv;
    private TitleView mTitleView;
    /**
     * The unlock linkage; a delay of -1 means it is not set.
     */
    private String modelId = "", modelName = "";
    private String deviceId = "", autoCloseAfterTrigger = "false", deviceModel = "0";
    private int modelDelay = -1;
    /**
     * The lock linkage, kept separately from the unlock one so each row can be edited on its own.
     */
    private String lockModelId = "", lockModelName = "", lockAutoCloseAfterTrigger = "false";
    private int lockModelDelay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_bind_type);
        initView();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * By the EventBus onEventMainThread naming, this runs on the main thread, so it can update the
     * labels directly. Type "unlock" updates the unlock set; any other type, including "lock",
     * updates the lock set.
     */
    public void onEventMainThread(LockModellEvent event) {
        LogUtils.INSTANCE.i("LockModellEvent", JSON.toJSONString(event));
        SafeVoiceEntity.DataBean.ModeTriggerBean msg = event.getMsg();
        if (msg.getType().equals("unlock")) {
            modelId = msg.getModeId();
            modelName = msg.getModeName();
            modelDelay = msg.getValidTimeAfter();
            autoCloseAfterTrigger = msg.getAutoCloseAfterTrigger();
            unlockTv.setText(modelName);
        } else {
            lockModelId = msg.getModeId();
            lockModelName = msg.getModeName();
            lockModelDelay = msg.getValidTimeAfter();
            lockAutoCloseAfterTrigger = msg.getAutoCloseAfterTrigger();
            lockTv.setText(lockModelName);
        }
    }

    /**
     * As in ModelBindActivity, the auto-close flags are optional. The ids, names, deviceId and
     * both delays are read without null checks, and both delays must be int extras.
     */
    private void initView() {
        if (getIntent().getExtras().get("autoCloseAfterTrigger") != null)
            autoCloseAfterTrigger = getIntent().getExtras().get("autoCloseAfterTrigger").toString();
        if (getIntent().getExtras().get("lockAutoCloseAfterTrigger") != null)
            lockAutoCloseAfterTrigger = getIntent().getExtras().get("lockAutoCloseAfterTrigger").toString();
        if (getIntent().getExtras().get("deviceModel") != null)
            deviceModel = getIntent().getExtras().get("deviceModel").toString();
        modelId = getIntent().getExtras().get("modelId").toString();
        modelName = getIntent().getExtras().get("modelName").toString();
        modelDelay = (int) getIntent().getExtras().get("modelDelay");
        lockModelId = getIntent().getExtras().get("lockModelId").toString();
        lockModelName = getIntent().getExtras().get("lockModelName").toString();
        lockModelDelay = (int) getIntent().getExtras().get("lockModelDelay");
        deviceId = getIntent().getExtras().get("deviceId").toString();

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
        unlockRl = (RelativeLayout) findViewById(R.id.rl_unlock);
        lockRl = (RelativeLayout) findViewById(R.id.rl_lock);
        lockTv = (TextView) findViewById(R.id.tv_lock);
        unlockTv = (TextView) findViewById(R.id.tv_unlock);
        unlockRl.setOnClickListener(this);
        lockRl.setOnClickListener(this);
        lockTv.setText(lockModelName);
        unlockTv.setText(modelName);
    }

    /**
     * Both rows forward apModel, so the K2R delay behaviour carries over, and both use request
     * 1012. The unlock row always sends deviceType "023"; the lock row forwards this screen's own
     * deviceType extra, which must be present.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_unlock:
                Intent intent = new Intent(this, ModelBindActivity.class);
                intent.putExtra("apModel",getIntent().getStringExtra("apModel"));
                intent.putExtra("modelId", modelId);
                intent.putExtra("modelDelay", modelDelay);
                intent.putExtra("modelName", modelName);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("deviceType", "023");
                intent.putExtra("lockType", "unlock");
                intent.putExtra("deviceModel", deviceModel);
                intent.putExtra("autoCloseAfterTrigger", autoCloseAfterTrigger);
                startActivityForResult(intent, 1012);
                break;
            case R.id.rl_lock:
                Intent intent1 = new Intent(this, ModelBindActivity.class);
                intent1.putExtra("apModel",getIntent().getStringExtra("apModel"));
                intent1.putExtra("modelId", lockModelId);
                intent1.putExtra("modelDelay", lockModelDelay);
                intent1.putExtra("modelName", lockModelName);
                intent1.putExtra("deviceId", deviceId);
                intent1.putExtra("deviceType", getIntent().getExtras().get("deviceType").toString());
                intent1.putExtra("lockType", "lock");
                intent1.putExtra("deviceModel", deviceModel);
                intent1.putExtra("autoCloseAfterTrigger", lockAutoCloseAfterTrigger);
                startActivityForResult(intent1, 1012);
                break;
        }
    }

    /**
     * Shows the error text carried by messages 162 and 72 as a toast.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 162:
                String msgError2 = (String) msg.obj;
                ToastUtil.show(msgError2);
                break;
            case 72:
                String msgError1 = (String) msg.obj;
                ToastUtil.show(msgError1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1012:
                if (data != null)
                    if (data.getExtras().get("modelRepeat") != null)
                        if (TextUtils.isEmpty(data.getExtras().get("modelRepeat").toString().trim())) { } else {
                        }
                break;
        }
    }

}
