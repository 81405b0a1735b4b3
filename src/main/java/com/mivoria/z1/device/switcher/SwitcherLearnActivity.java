/*
 * Runs one step of learning a socket remote's codes. The screen plays an optional voice prompt and
 * keeps its start button greyed out until the user ticks a confirmation checkbox. A tap on the
 * button posts the device id and study type to the server. A reply with flag 1 is sent to
 * callBackUiThread as message 65, which opens SureSwitchLearnActivity with the returned on and off
 * infrared codes and closes this screen. The extras "id", "ziId" and "studyType" must be present
 * in the launching intent, since they are read with toString and no null check.
 */
package com.mivoria.z1.device.switcher;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.LightEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class SwitcherLearnActivity extends BaseActivity {
    private TitleView mTitleViewl;
    private ImageView iv_bg;
    private Button nextConfig;
    private CheckBox selectUnnorReveal;
    private MediaPlayer mediaPlayer01;
    /**
     * Copied once from the launching intent in initView, then sent both in the save request and in
     * the next screen's extras, so the two always carry the same value.
     */
    private String studyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switcher_learn);
        initView();
        // The prompt plays only when the stored "voice" preference is on; otherwise mediaPlayer01
        // stays null, which onDestroy checks before releasing.
        if (SharedpreferencesUtil.get("voice")) {
            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_100);
            mediaPlayer01.start();
        }
    }

    private void initView() {
        studyType = getIntent().getExtras().get("studyType").toString();
        selectUnnorReveal = (CheckBox) findViewById(R.id.iv_select_unnor_reveal);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        nextConfig = (Button) findViewById(R.id.bt_start_config);
        nextConfig.setOnClickListener(this);
        // The button starts grey, unclickable and disabled, so the save request cannot be sent
        // until onClick sees the checkbox ticked.
        nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
        nextConfig.setClickable(false);
        nextConfig.setEnabled(false);

        // Setting a listener replaces the earlier one, so taps on the button reach only
        // saveSwitchStudyInfo, guarded against rapid repeat taps, and never reach onClick.
        nextConfig.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                saveSwitchStudyInfo();
            }
        });

        mTitleViewl = (TitleView) findViewById(R.id.title_light_learn);
        mTitleViewl.setHead(R.string.Socket_remote_learning);
        mTitleViewl.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });
        selectUnnorReveal.setOnClickListener(this);


    }

    /**
     * 通过网络请求保存学习设备信息
     */
    private void saveSwitchStudyInfo() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> headParms = new HashMap<>();
        // The device id is read again from the intent on each save rather than stored in a field.
        headParms.put("id", getIntent().getExtras().get("id").toString());
        headParms.put("studyType", studyType);

        netWorkUtil.requestPostByAsynewApi("plug/savePlugStudyInfo?", headParms, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("saveLightStudyInfo", "ShareDeviceActivity onSuccess()" + respone);
                LightEntity lightEntity = JSON.parseObject(respone, LightEntity.class);
                // Only flag 1 moves the flow forward; any other flag is logged above and then
                // dropped, leaving the user on this screen.
                if (1 == lightEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 65;
                    message.obj = lightEntity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {

                // Failures are forwarded as message 66 carrying the error text, which
                // callBackUiThread shows to the user.
                Message msg = Message.obtain();
                msg.what = 66;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_select_unnor_reveal:
                // The checkbox state is read after the click has toggled it, so ticking enables
                // the button with the active background and unticking restores the disabled grey
                // state.
                if (selectUnnorReveal.isChecked()) {
                    nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_5dp));
                    nextConfig.setClickable(true);
                    nextConfig.setEnabled(true);
                } else {
                    nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
                    nextConfig.setClickable(false);
                    nextConfig.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Handles the save success and the failure text; the entity's obj must be non-null here because both
        // infrared codes are read from it without a check.
        if (msg.what == 65) {
            LightEntity lightEntity = (LightEntity) msg.obj;
            Intent intent = new Intent(SwitcherLearnActivity.this, SureSwitchLearnActivity.class);
            intent.putExtra("onInfrared", lightEntity.getObj().getOnInfrared());
            intent.putExtra("offInfrared", lightEntity.getObj().getOffInfrared());
            intent.putExtra("id", getIntent().getExtras().get("id").toString());
            intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
            intent.putExtra("studyType", studyType);
            intent.putExtra("learnGuide", 0);
            intent.putExtra("type", "010");
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from the confirm screen
            // does not return to the learning prompt.
            finish();
        } else if (msg.what == 66) {
            Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mediaPlayer01) {
            mediaPlayer01.release();
        }
    }


}
