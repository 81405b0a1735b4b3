/*
 * Confirmation screen shown after a socket remote learn attempt. Confirming posts studyFlag 1 for
 * the record id to plug/updateStudyFlag and closes the screen when the server flag is 1. Reporting
 * that the key had no effect posts the id to plug/delStudyFail; on success it reopens
 * SwitcherLearnActivity with the same learnGuide, ziId, id and studyType to learn again. Network
 * callbacks reach callBackUiThread as Messages keyed by what codes. Tapping the on/off label
 * passes the fixed study key to sendAirControlOrder again.
 */
package com.mivoria.z1.device.switcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.LightEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class SureSwitchLearnActivity extends BaseActivity {
    private TextView openLight, noUse;
    private Button sureBtn;
    private TitleView mTitleView;
    private String studyType;
    private String ziId;
    private int learnGuide;
    private String studyKey;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_switch_learn);
        initView();
        initListener();
    }

    private void initView() {
        // The studyType, ziId, type and learnGuide extras are required, and learnGuide must parse
        // as an integer; the id extra is read later on each request.
        studyType = getIntent().getExtras().get("studyType").toString();
        ziId = getIntent().getExtras().get("ziId").toString();
        type = getIntent().getExtras().get("type").toString();
        learnGuide = Integer.parseInt(getIntent().getExtras().get("learnGuide").toString());
        openLight = (TextView) findViewById(R.id.tv_open_light);
        noUse = (TextView) findViewById(R.id.tv_no_use);
        sureBtn = (Button) findViewById(R.id.bt_sure_config);
        mTitleView = findViewById(R.id.title_sure_light);
        mTitleView.setHead(R.string.Socket_remote_learning);
        openLight.setText(R.string.On_off);
        // Fixed key passed to sendAirControlOrder once when the screen opens and again on each tap
        // of the on/off label.
        studyKey = "1001";
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onBack() {
                finish();
            }
        });
        sendAirControlOrder(studyKey);
    }

    private void initListener() {
        // The activity itself is the click listener, so onClick below dispatches by view id.
        noUse.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        openLight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_light:
                sendAirControlOrder(studyKey);
                break;
            case R.id.tv_no_use:
                delStudyFail();
                break;
            case R.id.bt_sure_config:
                updateStudyFlag();
                break;
        }
    }

    private void sendAirControlOrder(String keyVal) {
    }

    /**
     * Only a parsed flag of 1 produces message 91, which closes the screen. Any other flag
     * produces no message, and onFail forwards the error text as message 92.
     */
    private void updateStudyFlag() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("studyFlag", "1");
        map.put("id", getIntent().getExtras().get("id").toString());
        util.requestPostByAsynewApi("plug/updateStudyFlag?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateStudyFlag", "ShareDeviceActivity onSuccess()" + respone);
                LightEntity lightEntity = JSON.parseObject(respone, LightEntity.class);
                if (1 == lightEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 91;
                    message.obj = lightEntity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 92;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * A parsed flag of 1 produces message 121, which restarts learning; onFail forwards the error
     * text as message 122.
     */
    private void delStudyFail() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", getIntent().getExtras().get("id").toString());
        util.requestPostByAsynewApi("plug/delStudyFail?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("delStudyFail", "ShareDeviceActivity onSuccess()" + respone);
                LightEntity lightEntity = JSON.parseObject(respone, LightEntity.class);
                if (1 == lightEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 121;
                    message.obj = lightEntity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 122;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Pattern {0, 100} vibrates once for 100 ms with no initial delay; repeat index -1 means it
     * does not repeat.
     */
    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = {0, 100};
        vibrator.vibrate(pattern, -1);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 121://删除学习记录成功，重新学习
                // Restarts learning for the same record by passing the original id and studyType
                // back to SwitcherLearnActivity, then finishes.
                Intent intent = new Intent(this, SwitcherLearnActivity.class);
                intent.putExtra("learnGuide", learnGuide);
                intent.putExtra("ziId", ziId);
                intent.putExtra("id", getIntent().getExtras().get("id").toString());
                intent.putExtra("studyType", getIntent().getExtras().get("studyType").toString());
                startActivity(intent);
                finish();
                break;
            case 91://确认学习成功
                finish();
                break;
            // Shows msg.obj as a toast, so the sender must put a String in obj.
            case 62:
            case 92:
            case 122:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
}
