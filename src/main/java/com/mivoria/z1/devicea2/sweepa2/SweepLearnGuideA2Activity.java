/*
 * Guides the user through teaching one sweeper remote key to a hub over infrared, then hands off
 * to a confirmation or failure screen. The intent's learnGuide number picks the key (1 power, 2–5
 * up/down/left/right, 6 charge, 7 edgewise, 8 strong). The chosen key is posted once to the learn
 * endpoint, and an optional voice prompt plays. From then on, three event handlers and a
 * one-second countdown all feed message codes into callBackUiThread, which owns every screen
 * change. The countdown runs until a success or failure event arrives, or until it reaches its
 * floor.
 */
package com.mivoria.z1.devicea2.sweepa2;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.LearnEvent;
import com.mivoria.z1.database.entity.LearnFailEvent;
import com.mivoria.z1.database.entity.SecondEvent;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.device.airconditioner.AirAutoFailActivity;
import com.mivoria.z1.devicea2.SureLearnA2Activity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.StateButton;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class SweepLearnGuideA2Activity extends BaseActivity {

    private TitleView mTitleView;
    private TextView mLearnGuide;
    private TextView learnGuideTv;
    private MediaPlayer mediaPlayer01;
    private LoadingDialog mLoadingDialog;
    private StateButton mStateButton;
    /**
     * Seconds left on the countdown. Case 7 lowers it once per tick, and a LearnEvent resets it to
     * 10, which gives the device a shorter grace period once it reports that learning has begun.
     */
    private int sec = 30;
    private String ziId;
    private String userId;
    /**
     * Set only by the LearnEvent path (code 127). It decides whether a countdown timeout goes on
     * to the confirmation screen or just closes this screen.
     */
    private boolean learningFlag = false;
    private int learnGuide;
    private String deviceType = "005";
    private TextView tv_2_second;
    private TextView tv_press;
    private LinearLayout ll_learn_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_guide_new);
        NettyClient.getInstance();
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the tick loop: message 7 re-queues itself in callBackUiThread for as long as sec
        // stays above 1.
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    private void initView() {
        mStateButton = (StateButton) findViewById(R.id.bt_sec);
        userId = SharedpreferencesUtil.get("userphone", "");
        // ziId is required here: the extras must carry it, and it becomes both macId and ziId in
        // the learn request.
        ziId = getIntent().getExtras().get("ziId").toString();
        mLearnGuide = (TextView) findViewById(R.id.tv_learn_guide);
        mTitleView = (TitleView) findViewById(R.id.title_learn_guide);
        ll_learn_bg = (LinearLayout) findViewById(R.id.ll_learn_bg);
        if (getIntent().getExtras().get("subVersion") != null){
            if (getIntent().getExtras().get("subVersion").toString().equals("D")){
                ll_learn_bg.setBackgroundResource(R.drawable.pic_instruction_d1);
            }
        }
        // This check runs after the subVersion check, so a B3 model replaces the D picture even
        // when subVersion is "D".
        if (AddressNameUtil.getAiModel(ziId).contains("B3")){
            ll_learn_bg.setBackgroundResource(R.drawable.pic_instruction_b3);
        }
        learnGuideTv = (TextView) findViewById(R.id.tv_guide_device);
        tv_2_second = (TextView) findViewById(R.id.tv_2_second);
        tv_press = (TextView) findViewById(R.id.tv_press);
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
        // Without a learnGuide extra, or with a value outside 1–8, no key text is set, no request
        // is sent and no prompt plays. Only the countdown then runs, and it ends in a plain
        // finish.
        if (getIntent().getExtras().get("learnGuide") != null) {
            learnGuide = Integer.parseInt(getIntent().getExtras().get("learnGuide").toString());
            switch (learnGuide) {
                case 1:
                    mLearnGuide.setText(R.string.Switch);
                    enterLearnState("power");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(SweepLearnGuideA2Activity.this, R.raw.recording_22);
                        mediaPlayer01.start();
                    }
                    break;
                case 2:
                    mLearnGuide.setText("向上");
                    // The direction keys (2–5) switch the hint to long-click and show tv_2_second.
                    // The other keys keep the layout's default press hint.
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    enterLearnState("up");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(SweepLearnGuideA2Activity.this, R.raw.recording_24);
                        mediaPlayer01.start();
                    }
                    break;
                case 3:
                    mLearnGuide.setText("向下");
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    enterLearnState("down");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(SweepLearnGuideA2Activity.this, R.raw.recording_25);
                        mediaPlayer01.start();
                    }
                    break;
                case 4:
                    mLearnGuide.setText("向左");
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    enterLearnState("left");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(SweepLearnGuideA2Activity.this, R.raw.recording_26);
                        mediaPlayer01.start();
                    }
                    break;
                case 5:
                    mLearnGuide.setText("向右");
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    enterLearnState("right");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(SweepLearnGuideA2Activity.this, R.raw.recording_27);
                        mediaPlayer01.start();
                    }
                    break;
                case 6:
                    mLearnGuide.setText("回充");
                    enterLearnState("charge");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(SweepLearnGuideA2Activity.this, R.raw.recording_23);
                        mediaPlayer01.start();
                    }
                    break;
                case 7:
                    mLearnGuide.setText(R.string.Edgeways_mode);
                    enterLearnState("edgewise");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(SweepLearnGuideA2Activity.this, R.raw.recording_28);
                        mediaPlayer01.start();
                    }
                    break;
                case 8:
                    mLearnGuide.setText(R.string.Strong_mode);
                    enterLearnState("strong");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(SweepLearnGuideA2Activity.this, R.raw.recording_29);
                        mediaPlayer01.start();
                    }
                    break;
            }
        }
    }

    /**
     * 通过接口往设备发送指令，控制其进入学习状态
     */
    private void enterLearnState(String string) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("appId", DifferConstans.APPID_S);
        map.put("macId", ziId);
        map.put("ziId", ziId);
        map.put("sendMsg", string);
        map.put("oper", string);
        map.put("pushKey", string);
        map.put("deviceType", deviceType);
        map.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        util.requestPostByAsynewApi("subset/infrared/keyStudy?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("enterLearnState", "onSuccess: " + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = getHandler().obtainMessage(61);
                    message.obj = entty;
                    callBackUiThread(message);
                } else if (5003 == entty.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = getHandler().obtainMessage(62);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * 收到Netty发来的学习成功的回复
     *
     * @param event
     */
    public void onEventMainThread(SecondEvent event) {
        String message = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        Message message1 = new Message();
        message1.what = 29;
        callBackUiThread(message1);
    }

    public void onEventMainThread(LearnFailEvent event) {
        String message = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        Message message1 = new Message();
        message1.what = 128;
        callBackUiThread(message1);
    }
    public void onEventMainThread(LearnEvent event) {
        String message = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        Message message1 = new Message();
        message1.what = 127;
        callBackUiThread(message1);
    }

    /**
     * 处理各种Netty返回得到的结构
     *
     * @param msg
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 127:
                // Shows the saving dialog and shortens the countdown. For example, if the event
                // arrives at sec 22, the next tick shows 9, and about nine seconds later the
                // timeout branch opens the confirmation screen because learningFlag is now true.
                initLoadDialog();
                learningFlag = true;
                sec = 10;
                break;
            case 29: //学习成功

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show("学习成功");
                if (mediaPlayer01 != null) {
                    mediaPlayer01.release();
                }
                // The one-second delay leaves the success toast visible before this screen closes.
                // The confirmation screen receives learnGuide, type "005", ziId and, when present,
                // subVersion.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent sureIntent = new Intent(SweepLearnGuideA2Activity.this, SureLearnA2Activity.class);
                        sureIntent.putExtra("learnGuide", learnGuide);
                        sureIntent.putExtra("type", "005");
                        sureIntent.putExtra("ziId", ziId);
                        if (getIntent().getExtras().get("subVersion") != null){
                            sureIntent.putExtra("subVersion", getIntent().getExtras().get("subVersion").toString());
                        }
                        startActivity(sureIntent);
                        SweepLearnGuideA2Activity.this.finish();
                    }
                }, 1000);
                break;
            case 128: //学习失败
                // Failure goes to the shared auto-fail screen with tag "005" and the same
                // learnGuide, so that screen knows which sweeper key failed.
                Intent intent = new Intent(SweepLearnGuideA2Activity.this, AirAutoFailActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("tag", "005");
                intent.putExtra("learnGuide", learnGuide);
                if (getIntent().getExtras().get("subVersion") != null){
                    intent.putExtra("subVersion", getIntent().getExtras().get("subVersion").toString());
                }
                startActivity(intent);
                finish();
                break;
            case 7:
                // Timeline without events: sec goes 30 → 29 on the first tick and keeps dropping
                // to 1. That takes 29 ticks of one second each. The tick at sec 1 takes the else
                // branch and does not reschedule.
                if (this.sec > 1) {
                    this.sec--;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    mStateButton.setText(getResources().getString(R.string.sec_30, sec));
                } else {
                    // On timeout, a screen that has seen a LearnEvent still goes to confirmation,
                    // as if learning had succeeded. With no LearnEvent it simply closes.
                    if (learningFlag) {
                        Intent intent4 = new Intent(SweepLearnGuideA2Activity.this, SureLearnA2Activity.class);
                        intent4.putExtra("learnGuide", learnGuide);
                        intent4.putExtra("type", "005");
                        intent4.putExtra("ziId", ziId);
                        if (getIntent().getExtras().get("subVersion") != null){
                            intent4.putExtra("subVersion", getIntent().getExtras().get("subVersion").toString());
                        }
                        startActivity(intent4);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;

        }
    }

    /**
     * Creates the dialog once and reuses it for later learning events, setting the message each
     * time before showing it.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(SweepLearnGuideA2Activity.this);
        }
        mLoadingDialog.setMessage(R.string.saving);
        mLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getHandler().removeMessages(7);
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
