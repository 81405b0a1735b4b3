/*
 * Runs one infrared key-learning step for a TV or set-top box remote. initView reads the launching
 * intent, picks the key to learn from the "learnGuide" code, shows its label, sends the learn
 * request to the server through enterLearnState and optionally plays a voice prompt. A one-second
 * countdown runs through callBackUiThread while the screen waits. Results arrive as SecondEvent,
 * LearnFailEvent or LearnEvent and are turned into Handler messages. The activity then opens
 * SureLearnA2Activity on success or on timeout after a LearnEvent, opens AirAutoFailActivity on
 * failure, or simply finishes on a plain timeout.
 */
package com.mivoria.z1.devicea2.tva2;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.LearnEvent;
import com.mivoria.z1.database.entity.LearnFailEvent;
import com.mivoria.z1.database.entity.SecondEvent;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.device.airconditioner.AirAutoFailActivity;
import com.mivoria.z1.devicea2.SureLearnA2Activity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.StateButton;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class TvLearnGuideA2Activity extends BaseActivity {
    private TitleView mTitleView;
    /**
     * Key code from the "learnGuide" extra; it selects the key in initView and is forwarded
     * unchanged to whichever result screen opens next.
     */
    private int learnGuide;
    private String ziId;
    private StateButton mStateButton;
    private TextView mLearnGuide;
    private TextView tv_2_second;
    private TextView tv_press;
    private LoadingDialog mLoadingDialog;
    private boolean isTv;
    private MediaPlayer mediaPlayer01;
    private LinearLayout ll_learn_bg;
    private String userId;
    private TextView tv_guide_device;
    /**
     * Lowered by one on each message 7; from 30 the button first shows 29 and the screen leaves
     * after about 30 seconds, or about 10 seconds after a LearnEvent resets it.
     */
    private int sec = 30; //超时退出
    /**
     * 是否正在学习
     */
    private boolean learningFlag = false;
    /**
     * Set in initView to "004" for a TV or "006" otherwise, and passed as "type" to
     * SureLearnA2Activity.
     */
    private String deviceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_guide_new);
        // The NettyClient singleton is obtained before any learn request is sent; the same call is
        // repeated when the server answers with flag 5003.
        NettyClient.getInstance();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the countdown chain: each message 7 handled in callBackUiThread schedules the
        // next one, so the chain keeps running until sec reaches 1.
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    private void initView() {
        // The "isTv" and "ziId" extras here, and "deviceId" and "deviceModel" later, are read
        // without null checks, so the launching screen must supply them; only "subVersion" and
        // "learnGuide" are optional.
        isTv = (boolean) getIntent().getExtras().get("isTv");
        mStateButton = (StateButton) findViewById(R.id.bt_sec);
        userId = SharedpreferencesUtil.get("userphone", "");
        ziId = getIntent().getExtras().get("ziId").toString();
        mLearnGuide = (TextView) findViewById(R.id.tv_learn_guide);
        tv_2_second = (TextView) findViewById(R.id.tv_2_second);
        tv_press = (TextView) findViewById(R.id.tv_press);
        tv_guide_device = (TextView) findViewById(R.id.tv_guide_device);
        mTitleView = findViewById(R.id.title_learn_guide);

        ll_learn_bg = findViewById(R.id.ll_learn_bg);
        // A "D" subVersion swaps the instruction picture; the B3 check below runs afterwards, so
        // for a B3 model its picture wins.
        if (getIntent().getExtras().get("subVersion") != null) {
            if (getIntent().getExtras().get("subVersion").toString().equals("D")) {
                ll_learn_bg.setBackgroundResource(R.drawable.pic_instruction_d1);
            }
        }

        //判断型号是否是B3
        if (AddressNameUtil.getAiModel(ziId).contains("B3")) {
            ll_learn_bg.setBackgroundResource(R.drawable.pic_instruction_b3);
        }
        mTitleView.setHead(R.string.tv_learn_guide);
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
        // isTv chooses the deviceType code together with the prompt text for a TV, or the set-top
        // box title otherwise.
        if(isTv){
            deviceType = "004";
            tv_guide_device.setText("提示灯变为红色后，将电视遥控器对");
        }else {
            deviceType = "006";
            mTitleView.setHead("机顶盒遥控学习");
        }
        // Without a "learnGuide" extra no key is chosen and no learn request is sent; the screen
        // then only counts down and finishes.
        if (getIntent().getExtras().get("learnGuide") != null) {
            learnGuide = Integer.parseInt(getIntent().getExtras().get("learnGuide").toString());
            // Each case maps a key code to the label shown, the key name sent to the server and
            // the voice clip. For example, 30 shows "0", sends "0" and plays recording_76 on a TV
            // or recording_97 otherwise; codes 21 to 29 map to the digits 1 to 9 in the same way.
            switch (learnGuide) {
                //0
                case 30:
                    mLearnGuide.setText("0");
                    enterLearnState("0");
                    // Voice prompts play only when the "voice" preference is set; the learn
                    // request above is sent either way.
                    if (SharedpreferencesUtil.get("voice")) {
                        if (isTv) {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_76);
                        } else {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_97);
                        }
                        mediaPlayer01.start();
                    }

                    break;
                //1
                case 21:
                    mLearnGuide.setText("1");
                    enterLearnState("1");
                    if (SharedpreferencesUtil.get("voice")) {
                        if (isTv) {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_67);
                        } else {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_88);
                        }
                        mediaPlayer01.start();
                    }
                    break;

                //2
                case 22:
                    mLearnGuide.setText("2");
                    enterLearnState("2");
                    if (SharedpreferencesUtil.get("voice")) {
                        if (isTv) {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_68);
                        } else {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_89);
                        }
                        mediaPlayer01.start();
                    }
                    break;
                //3
                case 23:
                    mLearnGuide.setText("3");
                    enterLearnState("3");
                    if (SharedpreferencesUtil.get("voice")) {
                        if (isTv) {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_69);
                        } else {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_90);
                        }
                        mediaPlayer01.start();
                    }
                    break;
                //4
                case 24:
                    mLearnGuide.setText("4");
                    enterLearnState("4");
                    if (SharedpreferencesUtil.get("voice")) {
                        if (isTv) {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_70);
                        } else {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_91);
                        }
                        mediaPlayer01.start();
                    }
                    break;
                //5
                case 25:
                    mLearnGuide.setText("5");
                    enterLearnState("5");
                    if (SharedpreferencesUtil.get("voice")) {
                        if (isTv) {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_71);
                        } else {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_92);
                        }
                        mediaPlayer01.start();
                    }
                    break;
                //6
                case 26:
                    mLearnGuide.setText("6");
                    enterLearnState("6");
                    if (SharedpreferencesUtil.get("voice")) {
                        if (isTv) {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_72);
                        } else {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_93);

                        }
                        mediaPlayer01.start();
                    }
                    break;
                //7
                case 27:
                    // Cases 27 to 29 get through setViewAndVoiceDate the same label, request and
                    // clip choice that the digit cases above write out inline.
                    setViewAndVoiceDate("7", "7", R.raw.recording_73, R.raw.recording_94);
                    break;
                //8
                case 28:
                    setViewAndVoiceDate("8", "8", R.raw.recording_74, R.raw.recording_95);
                    break;
                //9
                case 29:
                    setViewAndVoiceDate("9", "9", R.raw.recording_75, R.raw.recording_96);
                    break;
                //静音
                case 13:
                    tv_guide_device.setText("提示灯变为红色后，将电视遥控器对");
                    mLearnGuide.setText("静音");
                    // The mute key plays recording_7 whatever isTv is and always shows the TV
                    // prompt text.
                    enterLearnState("mute");
                    if (SharedpreferencesUtil.get("voice")) {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_7);
                        mediaPlayer01.start();
                    }
                    break;
                //开关
                case 1:
                    // Power passes the same clip twice, so TV and set-top box hear the same
                    // prompt.
                    setViewAndVoiceDate(getString(R.string.Switch), "power", R.raw.recording_77, R.raw.recording_77);
                    break;
                //电视:开关
                case 10:
                    tv_guide_device.setText("提示灯变为红色后，将电视遥控器对");
                    // For code 10 the key name sent is "power" on a TV but "powertv" on a set-top
                    // box.
                    if (isTv) {
                        setViewAndVoiceDate("开关", "power", R.raw.recording_6, R.raw.recording_6);
                    } else {
                        setViewAndVoiceDate("开关", "powertv", R.raw.recording_6, R.raw.recording_6);
                    }
                    break;
                //音量+
                case 11:
                    // Volume and direction keys switch the prompt to the long-press text and show
                    // the two-second hint before the request is sent.
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    setViewAndVoiceDate("音量+", "volplus", R.raw.recording_16, R.raw.recording_86);
                    break;
                //音量-
                case 12:
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    setViewAndVoiceDate("音量-", "volminus", R.raw.recording_17, R.raw.recording_87);
                    break;
                //频道+
                case 32:
                    // Channel keys send a learn request but never play a voice prompt.
                    mLearnGuide.setText("频道+");
                    enterLearnState("chplus");
                    break;
                //频道-
                case 33:
                    mLearnGuide.setText("频道-");
                    enterLearnState("chminus");
                    break;
                //返回
                case 8:
                    setViewAndVoiceDate("返回", "back", R.raw.recording_15, R.raw.recording_80);
                    break;
                //信号源
                case 31:
                    setViewAndVoiceDate("信号源", "signal", R.raw.recording_98, R.raw.recording_99);
                    break;
                //上
                case 2:
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    setViewAndVoiceDate("向上", "up", R.raw.recording_8, R.raw.recording_82);
                    break;
                //下
                case 3:
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    setViewAndVoiceDate("向下", "down", R.raw.recording_9, R.raw.recording_83);
                    break;
                //左
                case 4:
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    setViewAndVoiceDate("向左", "left", R.raw.recording_10, R.raw.recording_84);
                    break;
                //右
                case 5:
                    tv_press.setText(R.string.long_click);
                    tv_2_second.setVisibility(View.VISIBLE);
                    setViewAndVoiceDate("向右", "right", R.raw.recording_11, R.raw.recording_85);
                    break;
                //OK
                case 6:
                    setViewAndVoiceDate(getString(R.string.sure), "ok", R.raw.recording_12, R.raw.recording_81);
                    break;
                //菜单
                case 9:
                    setViewAndVoiceDate("菜单", "menu", R.raw.recording_14, R.raw.recording_78);
                    break;
                //主页
                case 7:
                    setViewAndVoiceDate(getString(R.string.main_page), "boot", R.raw.recording_13, R.raw.recording_79);
                    break;
            }
        }
    }


    /**
     * 显示按键名称，进入学习状态并播放语音提示
     */
    private void setViewAndVoiceDate(String learnGuideDevice, String learnDeviceId, int image, int voiceImage) {
        // The image argument is the clip used for a TV and voiceImage the clip used for a set-top
        // box. enterLearnState runs before the voice check, so the request goes out even with
        // voice prompts off.
        mLearnGuide.setText(learnGuideDevice);
        enterLearnState(learnDeviceId);
        if (SharedpreferencesUtil.get("voice")) {
            if (isTv) {
                mediaPlayer01 = MediaPlayer.create(this, image);
            } else {
                mediaPlayer01 = MediaPlayer.create(this, voiceImage);
            }
            mediaPlayer01.start();
        }
    }


    /**
     * 进入学习状态
     */
    private void enterLearnState(final String sendMsg) {
        // The same key name is sent as sendMsg, oper and pushKey. deviceType is derived again from
        // isTv with the same "004"/"006" rule as the field.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> subRequestParams = new HashMap<String, String>();
        subRequestParams.put("userId", userId);
        subRequestParams.put("macId", ziId);
        subRequestParams.put("sendMsg", sendMsg);
        subRequestParams.put("oper", sendMsg);
        subRequestParams.put("pushKey", sendMsg);
        if (isTv) {
            subRequestParams.put("deviceType", "004");
        } else {
            subRequestParams.put("deviceType", "006");
        }

        // A missing "deviceId" extra throws here before any request is made.
        subRequestParams.put("deviceId", getIntent().getExtras().get("deviceId").toString());

        // The request runs asynchronously. A response flag of 1 is passed to callBackUiThread as
        // message 61 with the parsed SimpleEntty, and a flag of 5003 only obtains the NettyClient
        // again. Any other flag is logged and dropped.
        util.requestPostByAsynewApi("subset/infrared/keyStudy?", subRequestParams, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("enterLearnState", "onSuccess: " + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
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
                Message message1 = Message.obtain();
                message1.what = 62;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * 学习成功
     */
    public void onEventMainThread(SecondEvent event) {
        // The event text is only logged; message 29 makes callBackUiThread report success and hand
        // over to the confirmation screen.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 29;
        callBackUiThread(message);
    }

    /**
     * 学习失败
     */
    public void onEventMainThread(LearnFailEvent event) {
        // Message 128 leads callBackUiThread to open AirAutoFailActivity and close this screen.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 128;
        callBackUiThread(message);

    }

    /**
     * 显示保存中并缩短倒计时
     */
    public void onEventMainThread(LearnEvent event) {
        // Message 127 also sets learningFlag, so when the shortened countdown ends the screen goes
        // to SureLearnA2Activity instead of just finishing.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 127;
        callBackUiThread(message);
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Handles the countdown tick (7), success (29), the saving state (127) and failure (128);
        // other codes fall through with no effect.
        switch (msg.what) {
            case 7:
                // Trace: at sec 2 this branch lowers it to 1 and schedules one more tick; that
                // tick finds sec at 1 and leaves the screen. Starting from 30, that is 29
                // decrements plus a final tick, about 30 seconds.
                if (sec > 1) {
                    sec = sec - 1;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    mStateButton.setText(getResources().getString(
                            R.string.sec_30, sec));
                } else {
                    // learningFlag is true only after a LearnEvent. The timeout then hands over to
                    // SureLearnA2Activity with the same extras as the success path; otherwise the
                    // screen just closes.
                    if (learningFlag) {
                        Intent intent = new Intent(this, SureLearnA2Activity.class);
                        intent.putExtra("learnGuide", learnGuide);
                        intent.putExtra("type", deviceType);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("isTv", isTv);
                        intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        if (getIntent().getExtras().get("subVersion") != null) {
                            intent.putExtra("subVersion", getIntent().getExtras().get("subVersion").toString());
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }


                }
                break;
            case 29:
                if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing()) {
                    this.mLoadingDialog.dismiss();
                }
                // The player is released so a prompt still playing stops before the one-second
                // delayed hand-off.
                Toast.makeText(this, "学习成功", Toast.LENGTH_SHORT).show();
                if (mediaPlayer01 != null) {
                    mediaPlayer01.release();
                }
                // The one-second delay leaves the success toast visible before SureLearnA2Activity
                // replaces this screen.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(TvLearnGuideA2Activity.this, SureLearnA2Activity.class);
                        intent.putExtra("learnGuide", learnGuide);
                        intent.putExtra("type", deviceType);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("isTv", isTv);
                        intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        if (getIntent().getExtras().get("subVersion") != null) {
                            intent.putExtra("subVersion", getIntent().getExtras().get("subVersion").toString());
                        }
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
                break;
            case 127:
                //显示保存中，剩余时间改为10秒
                initLoadDialog();
                learningFlag = true;
                // Resetting sec shortens the running countdown without starting a second chain, so
                // the next tick continues from 10.
                sec = 10;
                break;
            case 128:
                Intent intent = new Intent(this, AirAutoFailActivity.class);
                intent.putExtra("ziId", ziId);
                // The failure screen always receives tag "004" whatever isTv is; isTv is passed as
                // its own extra.
                intent.putExtra("tag", "004");
                intent.putExtra("learnGuide", learnGuide);
                intent.putExtra("isTv", isTv);
                intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                if (getIntent().getExtras().get("subVersion") != null) {
                    intent.putExtra("subVersion", getIntent().getExtras().get("subVersion").toString());
                }
                startActivity(intent);
                finish();
                break;

        }

    }

    private void initLoadDialog() {
        // The dialog is created once and reused if more than one LearnEvent arrives.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage(R.string.saving);
        mLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getHandler().removeMessages(7);
        // Releasing the player and dismissing the dialog here keeps neither alive after the
        // activity is gone.
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
