/*
 * Guides the user through teaching one sweeper remote key to an infrared learning device. The
 * learnGuide extra picks the key label, the optional voice prompt and the key name posted to the
 * keyStudy endpoint. A countdown driven by handler message 7 starts in onResume. The
 * onEventMainThread callbacks turn learning events into messages 127 (learning in progress), 128
 * (failure) and 29 (success), and callBackUiThread handles all of them. Progress shortens the
 * countdown and sets learningFlag, so that expiry opens SureLearnActivity instead of just closing;
 * failure opens AirAutoFailActivity.
 */
package com.mivoria.z1.device.sweep;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.LearnEvent;
import com.mivoria.z1.database.entity.LearnFailEvent;
import com.mivoria.z1.database.entity.SecondEvent;
import com.mivoria.z1.device.SureLearnActivity;
import com.mivoria.z1.device.airconditioner.AirAutoFailActivity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.StateButton;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class SweepLearnGuideActivity extends BaseActivity {
    private TextView mLearnGuide;
    private TitleView mTitleView;
    private StateButton mStateButton;
    private String userId;
    private String ziId;
    private LoadingDialog mLoadingDialog;
    private LinearLayout ll_learn_bg;
    private TextView learnGuideTv;
    private TextView tv_2_second, tv_press;
    private MediaPlayer mediaPlayer01;
    /**
     * Seconds left on the countdown: it starts at 30 and is reset to 10 once message 127 reports
     * that learning has begun.
     */
    private int sec = 30;
    /**
     * Set only by message 127; it decides whether countdown expiry leads to the confirmation
     * screen or simply closes this one.
     */
    private boolean learningFlag = false;
    /**
     * Key selector from the intent, expected in the range 1 to 8; it stays 0 if the extra is
     * absent and is forwarded unchanged to the follow-up screens.
     */
    private int learnGuide;
    /**
     * Fixed device type sent as deviceType in the learn request and passed on as the "type" or
     * "tag" extra.
     */
    private String deviceType = "005";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_guide);
        // Obtains the shared NettyClient instance before any learn request is sent; the returned
        // value is not kept.
        NettyClient.getInstance();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the one-second tick; each message 7 schedules the next one until sec runs down.
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    private void initView() {
        mStateButton = (StateButton) findViewById(R.id.bt_sec);
        userId = SharedpreferencesUtil.get("userphone", "");
        // The ziId extra, like deviceId and deviceModel read later, must be present, because
        // get(...).toString() on a missing key throws NullPointerException.
        ziId = getIntent().getExtras().get("ziId").toString();
        mLearnGuide = findViewById(R.id.tv_learn_guide);
        mTitleView = findViewById(R.id.title_learn_guide);
        ll_learn_bg = findViewById(R.id.ll_learn_bg);
        ll_learn_bg.setBackground(getResources().getDrawable(R.drawable.pic_instruction_swap));
        learnGuideTv = findViewById(R.id.tv_guide_device);
        tv_2_second = findViewById(R.id.tv_2_second);
        tv_press = findViewById(R.id.tv_press);
        learnGuideTv.setText("提示灯变为红色后，将扫地机遥控器对");
        mTitleView.setHead(R.string.sweep_learn_guide);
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
        // Without a learnGuide extra no key is chosen and no learn request is sent, but the
        // countdown still runs and closes the screen.
        if (getIntent().getExtras().get("learnGuide") != null) {
            learnGuide = Integer.parseInt(getIntent().getExtras().get("learnGuide").toString());
            // Each case sets the key label, posts the matching key name and plays its voice prompt
            // when the "voice" preference is true. The directional keys 2 to 5 also switch the
            // hint to a long press and show tv_2_second.
            switch (learnGuide) {
                case 1://开关
                    mLearnGuide.setText(R.string.Switch);
                    enterLearnState("power");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_22);
                        mediaPlayer01.start();
                    }
                    break;
                case 2://向上
                    mLearnGuide.setText("向上");
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    enterLearnState("up");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_24);
                        mediaPlayer01.start();
                    }
                    break;
                case 3://向下
                    mLearnGuide.setText("向下");
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    enterLearnState("down");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_25);
                        mediaPlayer01.start();
                    }
                    break;
                case 4://向左
                    mLearnGuide.setText("向左");
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    enterLearnState("left");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_26);
                        mediaPlayer01.start();
                    }
                    break;
                case 5://向右
                    mLearnGuide.setText("向右");
                    tv_press.setText("长按");
                    tv_2_second.setVisibility(View.VISIBLE);
                    enterLearnState("right");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_27);
                        mediaPlayer01.start();
                    }
                    break;
                case 6://回充
                    mLearnGuide.setText("回充");
                    enterLearnState("charge");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_23);
                        mediaPlayer01.start();
                    }
                    break;
                case 7://边缘模式
                    mLearnGuide.setText(R.string.Edgeways_mode);
                    enterLearnState("edgewise");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_28);
                        mediaPlayer01.start();
                    }
                    break;
                case 8://强力模式
                    mLearnGuide.setText(R.string.Strong_mode);
                    enterLearnState("strong");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_29);
                        mediaPlayer01.start();
                    }
                    break;
            }
        }
    }

    /**
     * The same key name goes out as sendMsg, oper and pushKey, and ziId fills both macId and ziId.
     * The response is only logged; the learning outcome arrives later through the
     * onEventMainThread callbacks.
     */
    private void enterLearnState(final String sendMsg) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("appId", DifferConstans.APPID_S);
        map.put("macId", ziId);
        map.put("ziId", ziId);
        map.put("sendMsg", sendMsg);
        map.put("oper", sendMsg);
        map.put("pushKey", sendMsg);
        map.put("deviceType", deviceType);
        map.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        util.requestPostByAsynewApi("subset/infrared/keyStudy?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("enterLearnState", "onSuccess: " + respone);
            }

            @Override
            public void onFail(String message) {
                LogUtils.INSTANCE.e("enterLearnState", "onFail: " + message);
                getHandler().sendEmptyMessage(128);
            }
        });
    }

    /**
     * Each event handler logs the event text and forwards a fixed what code to callBackUiThread;
     * the payload is not otherwise used. SecondEvent maps to success (29).
     */
    public void onEventMainThread(SecondEvent eventMsg) {
        String msg = eventMsg.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msg);
        Message message = new Message();
        message.what = 29;
        callBackUiThread(message);
    }

    /**
     * LearnFailEvent maps to message 128, which opens the failure screen.
     */
    public void onEventMainThread(LearnFailEvent eventMsg) {
        String msg = eventMsg.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msg);
        Message message = new Message();
        message.what = 128;
        callBackUiThread(message);
    }

    /**
     * LearnEvent maps to message 127, which marks learning as in progress.
     */
    public void onEventMainThread(LearnEvent eventMsg) {
        String msg = eventMsg.getMsg();
        Message message = new Message();
        LogUtils.INSTANCE.e("nettyUtil",msg);
        message.what = 127;
        callBackUiThread(message);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 7://倒计时
                // Each tick decrements sec while it is above 1. Starting from 30, the 29th tick
                // leaves sec at 1 and the 30th takes the else branch, so expiry comes about 30
                // seconds after onResume. After message 127 sets sec to 10, it comes about 10
                // ticks later.
                if (sec > 1) {
                    sec = sec - 1;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    // The button shows the remaining seconds through the sec_30 format string.
                    mStateButton.setText(getResources().getString(R.string.sec_30, sec));
                } else {
                    // Expiry after learning has started is treated like success and opens the
                    // confirmation screen with the same extras; otherwise the screen just closes.
                    if (learningFlag) {
                        Intent intent = new Intent(this, SureLearnActivity.class);
                        intent.putExtra("learnGuide", learnGuide);
                        intent.putExtra("type", deviceType);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            case 128://学习失败
                // On failure, the fail screen gets ziId, the device type as "tag" and learnGuide,
                // and this screen finishes.
                Intent intent = new Intent(this, AirAutoFailActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("tag", deviceType);
                intent.putExtra("learnGuide", learnGuide);
                startActivity(intent);
                finish();
                break;
            case 127://学习中
                // Shows the saving dialog, cuts the remaining time to 10 seconds and sets
                // learningFlag, so the next expiry goes to SureLearnActivity.
                initLoadDialog();
                sec = 10;
                learningFlag = true;
                break;
            case 29://学习成功
                // Dismisses the dialog, shows the toast and releases the voice prompt, then opens
                // SureLearnActivity after a one-second delay. The countdown tick is cancelled
                // here.
                getHandler().removeMessages(7);
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show("学习成功");
                if (mediaPlayer01 != null) {
                    mediaPlayer01.release();
                }
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SweepLearnGuideActivity.this, SureLearnActivity.class);
                        intent.putExtra("learnGuide", learnGuide);
                        intent.putExtra("type", deviceType);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
                break;
        }
    }

    /**
     * Reuses one dialog instance, creating it only on first use.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage(R.string.saving);
        mLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Frees the voice prompt player and closes the dialog when the activity is destroyed.
        super.onDestroy();
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
