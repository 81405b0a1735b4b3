/*
 * Guides the user through teaching one infrared remote key to a hub, then moves to a confirmation
 * screen or a failure screen. initView reads the intent extras to choose the prompt, the title and
 * the key name, and enterLearnState posts the key-study request. The results arrive later as
 * events, which become message codes handled in callBackUiThread alongside a countdown that ticks
 * once per second from onResume. The countdown and the event cases share sec and learningFlag: a
 * learn event cuts the countdown to ten seconds and makes its expiry open the confirmation screen
 * instead of just closing. Every screen change re-reads the intent extras, so learnGuide, deviceId
 * and deviceModel must be present by then.
 */
package com.mivoria.z1.devicea2;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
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

public class LearnGuideA2Activity extends BaseActivity {

    private TextView mLearnGuide;
    private TextView learnGuideTv;
    private LinearLayout ll_learn_bg;
    private StateButton mStateButton;
    private LoadingDialog mLoadingDialog;

    private String userId;
    private String ziId;
    /**
     * Seconds left on the countdown. It starts at 30, message 7 lowers it by one each second, and
     * message 127 resets it to 10.
     */
    private int sec = 30;
    /**
     * Set to true only by message 127. When the countdown runs out, this decides between opening
     * SureLearnA2Activity and simply finishing.
     */
    private boolean learningFlag = false;
    /**
     * Voice prompt player. initView creates at most one, only when the "voice" preference is on,
     * and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer01;
    /**
     * Numeric key index parsed from the learnGuide extra. It stays 0 for types 028, 029, 047 and
     * 057, which pass a key name string instead.
     */
    private int learnGuide;
    private TitleView mTitleView;
    /**
     * Used when the intent carries no deviceType extra. Because "003" matches no named case, it
     * takes the fan branch of every switch.
     */
    private String deviceType = "003";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_guide);
        // Gets the Netty client singleton before any request is sent. The 5003 reply in
        // enterLearnState calls it the same way.
        NettyClient.getInstance();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the countdown: message 7 arrives one second later, and callBackUiThread re-posts
        // it each second while sec is above 1.
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    private void initView() {
        // getExtras() must be non-null here. deviceType is optional, but ziId is read with
        // toString below and so must be present.
        if (getIntent().getExtras().get("deviceType") != null) {
            deviceType = getIntent().getExtras().get("deviceType").toString();
        }
        mStateButton = findViewById(R.id.bt_sec);
        // Phone number stored under "userphone", with an empty string when absent. The request
        // sends it as userId.
        userId = SharedpreferencesUtil.get("userphone", "");
        ziId = getIntent().getExtras().get("ziId").toString();
        mLearnGuide = findViewById(R.id.tv_learn_guide);
        mTitleView = findViewById(R.id.title_learn_guide);
        ll_learn_bg = findViewById(R.id.ll_learn_bg);
        ll_learn_bg.setBackgroundResource(R.drawable.pic_instruction_fs);

        learnGuideTv = findViewById(R.id.tv_guide_device);
        // Codes 028, 029, 047 and 057 each get their own prompt and title. Every other code,
        // including the default 003, is shown as a fan.
        switch (deviceType) {
            case "028":
                learnGuideTv.setText("指示灯变为红色后，将投影仪遥控器对");
                mTitleView.setHead("投影仪遥控器学习");
                break;
            case "029":
                learnGuideTv.setText("指示灯变为红色后，将净化器遥控器对");
                mTitleView.setHead("净化器遥控学习");
                break;
            case "047":
                learnGuideTv.setText("指示灯变为红色后，将RGB灯带遥控器对");
                mTitleView.setHead("RGB灯带遥控学习");
                break;
            case "057":
                learnGuideTv.setText("指示灯变为红色后，将独立空调遥控器对");
                mTitleView.setHead("独立空调遥控学习");
                break;
            default:
                learnGuideTv.setText("指示灯变为红色后，将风扇遥控器对");
                mTitleView.setHead(R.string.fan_learn_guide);
                break;
        }
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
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

        // Replaces the background set just above when the hub model string for ziId contains "B3".
        if (AddressNameUtil.getAiModel(ziId).contains("B3")) {
            ll_learn_bg.setBackgroundResource(R.drawable.pic_instruction_b3);
        }

        // With no learnGuide extra, no request is sent. The screen only counts down and finishes
        // after about 30 seconds.
        if (getIntent().getExtras().get("learnGuide") != null) {
            // For the four string-keyed types, the extra already is the key name, for example
            // "tempUp". It sets the label and is also sent as the request key.
            switch (deviceType) {
                case "028":
                case "029":
                case "047":
                case "057":
                    setGuideText(getIntent().getExtras().get("learnGuide").toString());
                    enterLearnState(getIntent().getExtras().get("learnGuide").toString());
                    break;
                default:
                    // Other types pass a number that maps to a fixed key name, for example 3 →
                    // "speedplus" with label wind_speed_add. A non-numeric value throws
                    // NumberFormatException. A number outside 1–7 matches no case, so nothing is
                    // sent.
                    learnGuide = Integer.parseInt(getIntent().getExtras().get("learnGuide").toString());
                    switch (learnGuide) {
                        case 1:
                            mLearnGuide.setText(R.string.open);
                            enterLearnState("power");
                            // Plays a spoken prompt when the "voice" preference is on. Keys 1 and
                            // 6 share recording_18, and keys 3 and 7 share recording_20.
                            if (SharedpreferencesUtil.get("voice")) {
                                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_18);
                                mediaPlayer01.start();
                            }
                            break;
                        case 2:
                            mLearnGuide.setText(R.string.shake_head);
                            enterLearnState("oscillation");
                            if (SharedpreferencesUtil.get("voice")) {
                                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_19);
                                mediaPlayer01.start();
                            }
                            break;
                        case 3:
                            mLearnGuide.setText(R.string.wind_speed_add);
                            enterLearnState("speedplus");
                            if (SharedpreferencesUtil.get("voice")) {
                                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_20);
                                mediaPlayer01.start();
                            }
                            break;
                        case 4:
                            mLearnGuide.setText(R.string.time);
                            enterLearnState("timer");
                            if (SharedpreferencesUtil.get("voice")) {
                                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_21);
                                mediaPlayer01.start();
                            }
                            break;
                        case 5:
                            mLearnGuide.setText(R.string.wind_type);
                            enterLearnState("mode");
                            if (SharedpreferencesUtil.get("voice")) {
                                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_64);
                                mediaPlayer01.start();
                            }
                            break;
                        case 6:
                            mLearnGuide.setText(R.string.close);
                            enterLearnState("poweroff");
                            if (SharedpreferencesUtil.get("voice")) {
                                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_18);
                                mediaPlayer01.start();
                            }
                            break;
                        case 7:
                            mLearnGuide.setText(R.string.wind_speed_reduce);
                            enterLearnState("speedreduce");
                            if (SharedpreferencesUtil.get("voice")) {
                                mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_20);
                                mediaPlayer01.start();
                            }
                            break;
                    }
            }

        }
    }

    /**
     * Maps a key name from the learnGuide extra to the Chinese button label shown in mLearnGuide.
     * "power" and "poweroff" both show the same label. An unknown name hits default and leaves the
     * text as it was.
     */
    private void setGuideText(String learnGuide) {
        switch (learnGuide) {
            case "up":
                mLearnGuide.setText("向上");
                break;
            case "down":
                mLearnGuide.setText("向下");
                break;
            case "left":
                mLearnGuide.setText("向左");
                break;
            case "right":
                mLearnGuide.setText("向右");
                break;
            case "ok":
                mLearnGuide.setText("OK");
                break;
            case "power":
                mLearnGuide.setText("开关");
                break;
            case "speed":
                mLearnGuide.setText("风速+");
                break;
            case "fanspeed":
                mLearnGuide.setText("风速");
                break;
            case "timer":
                mLearnGuide.setText("定时");
                break;
            case "reset":
                mLearnGuide.setText("重置");
                break;
            case "sleep":
                mLearnGuide.setText("睡眠");
                break;
            case "exit":
                mLearnGuide.setText("返回");
                break;
            case "menu":
                mLearnGuide.setText("菜单");
                break;
            case "poweroff":
                mLearnGuide.setText("开关");
                break;
            case "mute":
                mLearnGuide.setText("静音");
                break;
            case "stop":
                mLearnGuide.setText("暂停");
                break;
            case "windspeedreduction":
                mLearnGuide.setText("风速-");
                break;
            case "jump":
                mLearnGuide.setText("跳变");
                break;
            case "modelCycle":
                mLearnGuide.setText("模式循环");
                break;
            case "diy1":
                mLearnGuide.setText("DIY1");
                break;
            case "diy2":
                mLearnGuide.setText("DIY2");
                break;
            case "diy3":
                mLearnGuide.setText("DIY3");
                break;
            case "diy4":
                mLearnGuide.setText("DIY4");
                break;
            case "diy5":
                mLearnGuide.setText("DIY5");
                break;
            case "diy6":
                mLearnGuide.setText("DIY6");
                break;
            case "auto":
                mLearnGuide.setText("自动调整");
                break;
            case "gradient":
                mLearnGuide.setText("渐变");
                break;
            case "smoothGradient":
                mLearnGuide.setText("平滑渐变");
                break;
            case "jump3":
                mLearnGuide.setText("跳变3");
                break;
            case "jump7":
                mLearnGuide.setText("跳变7");
                break;
            case "zoomplus":
                mLearnGuide.setText("放大");
                break;
            case "zoomminus":
                mLearnGuide.setText("缩小");
                break;
            case "gradient3":
                mLearnGuide.setText("渐变3");
                break;

            case "gradient7":
                mLearnGuide.setText("渐变7");
                break;
            case "strobe":
                mLearnGuide.setText("频闪");
                break;
            case "vividBlue":
                mLearnGuide.setText("碧蓝");
                break;
            case "tempUp":
                mLearnGuide.setText("温度+");
                break;
            case "tempDown":
                mLearnGuide.setText("温度-");
                break;
            case "childlock":
                mLearnGuide.setText("童锁");
                break;
            case "vermilion":
                mLearnGuide.setText("朱砂红");
                break;
            case "speedLess":
                mLearnGuide.setText("速度-");
                break;
            case "speedPlus":
                mLearnGuide.setText("速度+");
                break;
            case "atomize":
                mLearnGuide.setText("雾化");
                break;
            case "skyBlue":
                mLearnGuide.setText("天蓝");
                break;
            case "signal":
                mLearnGuide.setText("输入选择");
                break;
            case "bluishViolet":
                mLearnGuide.setText("蓝紫");
                break;
            case "acidBlue":
                mLearnGuide.setText("湖蓝");
                break;
            case "purple":
                mLearnGuide.setText("紫");
                break;
            case "orange":
                mLearnGuide.setText("橙");
                break;
            case "lemonYellow":
                mLearnGuide.setText("柠檬黄");
                break;
            case "pink":
                mLearnGuide.setText("粉色");
                break;
            case "volplus":
                mLearnGuide.setText("音量+");
                break;
            case "volminus":
                mLearnGuide.setText("音量-");
                break;
            case "green":
                mLearnGuide.setText("绿");
                break;
            case "grassGreen":
                mLearnGuide.setText("草绿");
                break;
            case "blackishgreen":
                mLearnGuide.setText("墨绿");
                break;
            case "blue":
                mLearnGuide.setText("蓝");
                break;
            case "darkBlue":
                mLearnGuide.setText("深蓝");
                break;
            case "bluePlus":
                mLearnGuide.setText("蓝色+");
                break;
            case "blueLess":
                mLearnGuide.setText("蓝色-");
                break;
            case "amber":
                mLearnGuide.setText("琥珀");
                break;
            case "orangeYellow":
                mLearnGuide.setText("橙黄");
                break;
            case "white":
                mLearnGuide.setText("白");
                break;
            case "azure":
                mLearnGuide.setText("蔚蓝");
                break;
            case "redPurple":
                mLearnGuide.setText("红紫");
                break;
            case "red":
                mLearnGuide.setText("红");
                break;
            case "greenLess":
                mLearnGuide.setText("绿色-");
                break;
            case "greenPlus":
                mLearnGuide.setText("绿色+");
                break;
            case "redPlus":
                mLearnGuide.setText("红色+");
                break;
            case "redLess":
                mLearnGuide.setText("红色-");
                break;
            case "brightnessPlus":
                mLearnGuide.setText("亮度+");
                break;
            case "brightnessLess":
                mLearnGuide.setText("亮度-");
                break;
            case "brightnessSpeedPlus":
                mLearnGuide.setText("亮/速度+");
                break;
            case "brightnessSpeedLess":
                mLearnGuide.setText("亮/速度-");
                break;
            case "flash":
                mLearnGuide.setText("白光屏闪");
                break;
            case "anion":
                mLearnGuide.setText("负离子");
                break;
            case "sterilize":
                mLearnGuide.setText("杀菌");
                break;
            default:
                break;
        }
    }

    /**
     * Sends one key-study request for sendMsg. The same key goes out as sendMsg, oper and pushKey,
     * and ziId is sent as both macId and ziId. This only starts learning: whether a key was
     * learned or failed is reported later through the events below, not through this callback.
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
        // Reads deviceId with toString, so a missing deviceId extra throws here before any request
        // goes out.
        map.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        util.requestPostByAsynewApi("subset/infrared/keyStudy?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("enterLearnState", "onSuccess: " + respone);

                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);

                // Flag 1 becomes message 61, which callBackUiThread ignores. Flag 5003 fetches the
                // Netty client again. Any other flag is dropped without feedback, and the
                // countdown keeps running.
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 61;
                    message.obj = entty;
                    callBackUiThread(message);
                } else if (5003 == entty.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String message) {
                // Forwards the failure text as message 62, which shows it as a toast. The
                // countdown is not stopped, so the screen still closes when it runs out.
                Message message1 = Message.obtain();
                message1.what = 62;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    /**
     * A SecondEvent is treated as learning success and becomes message 29. The event text is only
     * logged.
     */
    public void onEventMainThread(SecondEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 29;
        callBackUiThread(message);
    }

    /**
     * A LearnFailEvent becomes message 128, which replaces this screen with the failure screen.
     */
    public void onEventMainThread(LearnFailEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 128;
        callBackUiThread(message);
    }

    /**
     * A LearnEvent becomes message 127: show the saving dialog and switch the countdown into its
     * ten-second confirm phase.
     */
    public void onEventMainThread(LearnEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 127;
        callBackUiThread(message);
    }


    /**
     * Single dispatch point for the network results (61, 62), the countdown tick (7) and the
     * translated events (127, 128, 29). It relies on getHandler() delivering message 7 here.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 61:
                break;
            case 62:
                ToastUtil.show((String) msg.obj);
                break;

            case 7:
                // Trace: onResume posts 7 with sec at 30. Each tick while sec > 1 lowers it and
                // re-posts, so the button shows 29 down to 1. The tick after 1 takes the else
                // branch about 30 seconds after the first post.
                if (sec > 1) {
                    sec--;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    // Updates the button label with the value just decremented, through the sec_30
                    // format string.
                    mStateButton.setText(getResources().getString(R.string.sec_30, sec));
                } else {
                    // Expiry after a learn event opens the confirmation screen with the same
                    // extras as the success path. Without a learn event, the screen just closes.
                    if (learningFlag) {
                        //倒计时结束
                        Intent intent = new Intent(this, SureLearnA2Activity.class);
                        // These toString calls throw if learnGuide, deviceId or deviceModel is
                        // missing at expiry time.
                        intent.putExtra("learnGuide", getIntent().getExtras().get("learnGuide").toString());
                        intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        intent.putExtra("type", deviceType);
                        intent.putExtra("ziId", ziId);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            case 127:
                // Reuses one dialog across events. Setting sec to 10 means the confirmation screen
                // opens about ten ticks later unless message 29 or 128 leaves first.
                initLoadDialog();
                learningFlag = true;
                sec = 10;
                break;
            case 128:
                // Opens the failure screen, passing deviceType under "tag" rather than "type".
                Intent intent = new Intent(this, AirAutoFailActivity.class);
                intent.putExtra("ziId", ziId);
                //tag 区分学习设备
                intent.putExtra("tag", deviceType);
                // The "learnGuide" key is written twice. The int put below replaces this string,
                // so the failure screen receives the numeric field, which is 0 for the four
                // string-keyed types.
                intent.putExtra("learnGuide", getIntent().getExtras().get("learnGuide").toString());
                intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                intent.putExtra("learnGuide", learnGuide);
                startActivity(intent);
                finish();
                break;
            case 29:
                // The dialog exists only if message 127 came first, hence the null check.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show("学习成功");
                // Waits one second so the success toast is visible before this screen is replaced.
                // It then opens SureLearnA2Activity with the same extras as the countdown expiry
                // path.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LearnGuideA2Activity.this, SureLearnA2Activity.class);
                        intent.putExtra("learnGuide", getIntent().getExtras().get("learnGuide").toString());
                        intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        intent.putExtra("type", deviceType);
                        intent.putExtra("ziId", ziId);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
                break;
        }
    }

    /**
     * Creates the loading dialog the first time it is needed and reuses it after that. The message
     * is set again on every call.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage(R.string.saving);
        mLoadingDialog.show();
    }


    /**
     * Releases the prompt player and dismisses any dialog still showing, whichever path closed the
     * screen.
     */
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
