/*
 * Runs one infrared key-learning step for a fan remote. It reads the target ids from the intent,
 * posts a key-study request for the key chosen by the "learnGuide" extra, and counts down on a
 * button. Results arrive in two ways, the HTTP callback and three onEventMainThread handlers, and
 * all of them are funnelled into callBackUiThread as Message codes. Code 127 shows a saving dialog
 * and cuts the countdown to 10, code 29 reports success and opens SureLearnActivity after a
 * second, and code 128 opens AirAutoFailActivity. Countdown code 7, when it runs out, closes the
 * screen, or moves on to SureLearnActivity if learning had begun.
 */
package com.mivoria.z1.device;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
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

public class LearnGuideActivity extends BaseActivity {

    /**
     * Created only when the "voice" preference is on; released in onDestroy.
     */
    private MediaPlayer mediaPlayer01;//音频播放
    private TextView learnGuideTv;
    private String userId;
    private String id;

    private LoadingDialog mLoadingDialog;
    /**
     * Seconds left on the countdown. It starts at 30 and is reset to 10 by code 127.
     */
    private int sec = 30;
    private StateButton mStateButton;
    private TitleView mTitleView;
    private TextView mLearnGuide;
    private LinearLayout ll_learn_bg;
    /**
     * Key index 1 to 7 from the intent. It is also forwarded to whichever screen opens next.
     */
    private int learnGuide;
    /**
     * Set only by code 127. It decides whether the end of the countdown opens SureLearnActivity or
     * just finishes.
     */
    private boolean learningFlag = false;
    /**
     * Sent as deviceType in the request and passed on as "type" or "tag" to the next screens.
     */
    private String deviceType = "003";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_guide);
        NettyClient.getInstance();
        initView();
    }

    private void initView() {
        //倒数
        mStateButton=(StateButton)findViewById(R.id.bt_sec);
        // Falls back to an empty string when nothing is stored; sent as userId.
        userId = SharedpreferencesUtil.get("userphone","");
        Bundle extras = getIntent().getExtras();
        // The "ziId" extra must be present, or toString() throws. Its value is later sent as both
        // macId and ziId.
        id = extras.get("ziId").toString();
        mLearnGuide = (TextView) findViewById(R.id.tv_learn_guide);
        mTitleView = (TitleView) findViewById(R.id.title_learn_guide);
        ll_learn_bg = (LinearLayout) findViewById(R.id.ll_learn_bg);
        ll_learn_bg.setBackground(getResources().getDrawable(R.drawable.pic_instruction_fs));
        learnGuideTv = (TextView) findViewById(R.id.tv_guide_device);
        learnGuideTv.setText("提示灯变为红色后，将风扇遥控器对");
        mTitleView.setHead(R.string.fan_learn_guide);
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

        // A request is sent only when this extra exists. Without it the screen only counts down
        // and finishes.
        if (getIntent().getExtras().get("learnGuide") != null) {
            // A non-numeric value throws NumberFormatException. A number outside 1 to 7 matches no
            // case, so nothing is sent.
            learnGuide = Integer.parseInt(getIntent().getExtras().get("learnGuide").toString());
            switch (learnGuide) {
                // Each case sets the prompt, sends one key name and plays a clip only if "voice"
                // is true. Cases 1 and 6 share recording_18, and cases 3 and 7 share recording_20.
                case 1:
                    mLearnGuide.setText(R.string.open);
                    enterLearnState("power");
                    if (SharedpreferencesUtil.get("voice"))//播放音频
                    {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_18);
                        mediaPlayer01.start();
                    }
                    break;
                case 2:
                    mLearnGuide.setText(R.string.shake_head);
                    enterLearnState("oscillation");
                    if (SharedpreferencesUtil.get("voice"))//播放音频
                    {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_19);
                        mediaPlayer01.start();
                    }
                    break;
                case 3:
                    mLearnGuide.setText(R.string.wind_speed_add);
                    enterLearnState("speedplus");
                    if (SharedpreferencesUtil.get("voice"))//播放音频
                    {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_20);
                        mediaPlayer01.start();
                    }
                    break;
                case 4:
                    mLearnGuide.setText(R.string.time);
                    enterLearnState("timer");
                    if (SharedpreferencesUtil.get("voice"))//播放音频
                    {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_21);
                        mediaPlayer01.start();
                    }
                    break;
                case 5:
                    mLearnGuide.setText(R.string.wind_type);
                    enterLearnState("mode");
                    if (SharedpreferencesUtil.get("voice"))//播放音频
                    {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_64);
                        mediaPlayer01.start();
                    }
                    break;
                case 6:
                    mLearnGuide.setText(R.string.close);
                    enterLearnState("poweroff");
                    if (SharedpreferencesUtil.get("voice"))//播放音频
                    {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_18);
                        mediaPlayer01.start();
                    }
                    break;
                case 7:
                    mLearnGuide.setText(R.string.wind_speed_reduce);
                    enterLearnState("speedreduce");
                    if (SharedpreferencesUtil.get("voice"))//播放音频
                    {
                        mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_20);
                        mediaPlayer01.start();
                    }
                    break;
            }
        }
    }

    /**
     * The same key name goes into sendMsg, oper and pushKey, and id fills both macId and ziId. The
     * "deviceId" extra must be present.
     */
    private void enterLearnState(final String sendMsg) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("appId", DifferConstans.APPID_S);
        params.put("macId", id);
        params.put("ziId", id);
        params.put("sendMsg", sendMsg);
        params.put("oper", sendMsg);
        params.put("pushKey", sendMsg);
        params.put("deviceType", deviceType);
        params.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        instans.requestPostByAsynewApi("subset/infrared/keyStudy?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("enterLearnState", "onSuccess: "+respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // Flag 1 is forwarded as code 61, and callBackUiThread has no branch for 61, so
                // this changes nothing on screen; progress comes from the events below. Flag 5003
                // only calls NettyClient.getInstance(). Any other flag is dropped.
                if (1==entty.getFlag()) {
                    Message obtain = Message.obtain();
                    obtain.what = 61;
                    obtain.obj = entty;
                    callBackUiThread(obtain);
                }else if (5003 == entty.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String m) {
                // The failure text reaches the user as a toast through code 62.
                Message msg = Message.obtain();
                msg.what = 62;
                msg.obj = m;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only if a clip was started. The dialog is dismissed so it does not
        // outlive the activity's window.
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Learning has begun. After this, about ten more ticks without a result lead to
            // SureLearnActivity rather than a plain finish.
            case 127:
                initLoadDialog();
                learningFlag = true;
                sec = 10;
                break;
            case 128:
                // On failure, passes ziId, the device type as "tag" and learnGuide to
                // AirAutoFailActivity, then closes this screen.
                Intent intent1 = new Intent(this, AirAutoFailActivity.class);
                intent1.putExtra("ziId",id);
                intent1.putExtra("tag",deviceType);
                intent1.putExtra("learnGuide",learnGuide);
                startActivity(intent1);
                finish();
                break;
            case 29:
                getHandler().removeMessages(7);
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(this, "学习成功", Toast.LENGTH_SHORT).show();
                // Leaves after 1000 ms so the success toast can show. The "deviceId" and
                // "deviceModel" extras must both be present.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LearnGuideActivity.this, SureLearnActivity.class);
                        intent.putExtra("learnGuide", learnGuide);
                        intent.putExtra("type",deviceType);
                        intent.putExtra("ziId",id);
                        intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        startActivity(intent);
                        finish();
                    }
                },1000);
                break;
            case 7:
                // Example: sec starts at 30. The first tick, one second after onResume, makes it
                // 29, shows it and posts the next tick. When a tick finds sec at 1, the countdown
                // ends, so the whole run takes about 30 seconds.
                if (sec > 1) {
                    sec = sec-1;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    mStateButton.setText(getResources().getString(R.string.sec_30,sec));
                } else {
                    if (learningFlag) {
                        Intent intent = new Intent(this, SureLearnActivity.class);
                        intent.putExtra("learnGuide" , learnGuide);
                        intent.putExtra("type",deviceType);
                        intent.putExtra("ziId",id);
                        intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            case 62:
                ToastUtil.show((String) msg.obj);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the countdown chain handled by code 7.
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7,1000);
    }

    private void initLoadDialog() {
        // The dialog is created once and reused on later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage(R.string.saving);
        mLoadingDialog.show();
    }

    /**
     * Handled synchronously through callBackUiThread rather than queued; SecondEvent maps to
     * success code 29.
     */
    public void onEventMainThread(SecondEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 29;
        callBackUiThread(message);
    }

    /**
     * LearnFailEvent maps to failure code 128, which opens AirAutoFailActivity.
     */
    public void onEventMainThread(LearnFailEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 128;
        callBackUiThread(message);
    }

    /**
     * LearnEvent maps to code 127, which starts the saving dialog and the shorter countdown.
     */
    public void onEventMainThread(LearnEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 127;
        callBackUiThread(message);
    }
}
