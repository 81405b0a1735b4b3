/*
 * Runs a smart-link search that sends the phone's Wi-Fi name and password to nearby modules, then
 * binds each module that answers and shows its progress in one of five slots. onCreate reads the
 * network name and password from the intent, and starts the linker and a connectivity receiver.
 * onResume starts a once-a-second countdown driven by message 7. Each onLinked callback takes the
 * next slot number, saves the module's MAC-to-IP pair and fires a bind request and a version
 * lookup, whose results come back as Messages to callBackUiThread to update that slot's circle,
 * icon and mark. When the countdown ends, the screen moves to SearchWaitActivity if at least one
 * bind succeeded, and otherwise to SearchFailActivity with the setup extras passed on.
 */
package com.mivoria.z1.device.deviceadd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.BindDeviceEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.A1A2Entity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.StandardCodeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.StateButton;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在搜索设备
 */
public class SearchDeviceActivity extends BaseActivity implements OnSmartLinkListener {
    private static final String TAG = "CustomizedActivity";
    /**
     * Message codes for the per-slot steps: 3 shows the slot's circle, 1 hides that circle and
     * fades in the device icon, and 2 fades the slot's mark. Step 1 always sends step 2. The other
     * codes in callBackUiThread are plain literals: 7 is the countdown tick, 15 a bind success, 16
     * a failure text and 245 a version result.
     */
    private static final int LINK_WIFI_SUCCESS = 1, LINK_WIFI_SUCCESS_MARK = 2, LINK_WIFI_SUCCESS_CIRCLE = 3;
    protected Handler mViewHandler = new Handler();
    /**
     * Singleton linker from MulticastSmartLinker. This activity sets itself as listener on start
     * and clears that listener in onDestroy.
     */
    protected ISmartLinker mSnifferSmartLinker;
    /**
     * ssid and pswd come from the intent extras. mac and moduleIP hold only the most recently
     * linked module, so each new module overwrites the previous values.
     */
    private String ssid, pswd, mac, moduleIP;
    private BroadcastReceiver mWifiChangedReceiver;
    /**
     * Set once start succeeds and cleared by onTimeOut or onCompleted, so connectWifi does not
     * start the linker twice while a round is running.
     */
    private boolean mIsConncting = false;
    private ImageView mScanTop, circleIv01, circleIv02, circleIv03, circleIv04, circleIv05,
            mImageView01, mImageView02, mImageView03, mImageView04, mImageView05, markIv01, markIv02, markIv03, markIv04, markIv05;
    private StateButton mStateButton;
    private TitleView mTitleView;
    private RotateAnimation rotateAnimation;
    private AlphaAnimation alphaAnimation;
    private MediaPlayer mediaPlayer01;
    /**
     * Countdown value shown on the button. Message 7 counts it down from 30 to 1, and the screen
     * leaves on the tick after it reaches 1.
     */
    private int sec = 30;
    /**
     * searchDeviceNum is incremented for each linked module and serves as its slot number, 1 to 5.
     * A sixth module gets number 6, which no switch case handles, so it gets no UI. addedNumber
     * counts bind replies with flag 1 and decides where the countdown ends.
     */
    private int searchDeviceNum = 0, addedNumber = 0;
    private Timer timer;
    private TimerTask timerTask;
    private TextView msg1, msg2, msg3, msg4, msg5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The linker is fetched before initView because initView ends by calling connectWifi,
        // which uses it.
        mSnifferSmartLinker = MulticastSmartLinker.getInstance();
        setContentView(R.layout.activity_search_device);
        initView();
        initListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the countdown one second after the screen shows; each message-7 tick schedules
        // the next one.
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    private void initView() {

        // getExtras() is assumed non-null here. A missing ssid or password leaves the field null,
        // and the null is passed to the linker as is.
        if (getIntent().getExtras().get("ssid") != null) {
            ssid = getIntent().getExtras().get("ssid").toString().trim();
        }
        if (getIntent().getExtras().get("password") != null) {
            pswd = getIntent().getExtras().get("password").toString().trim();
        }
        mStateButton = (StateButton) findViewById(R.id.bt_sec);
        mTitleView = (TitleView) findViewById(R.id.title_wifi_search);
        mScanTop = (ImageView) findViewById(R.id.iv_scan_top);

        msg1 = (TextView) findViewById(R.id.msg1);
        msg2 = (TextView) findViewById(R.id.msg2);
        msg3 = (TextView) findViewById(R.id.msg3);
        msg4 = (TextView) findViewById(R.id.msg4);
        msg5 = (TextView) findViewById(R.id.msg5);

        //图标图片
        mImageView01 = (ImageView) findViewById(R.id.imageView01);
        mImageView02 = (ImageView) findViewById(R.id.imageView02);
        mImageView03 = (ImageView) findViewById(R.id.imageView03);
        mImageView04 = (ImageView) findViewById(R.id.imageView04);
        mImageView05 = (ImageView) findViewById(R.id.imageView05);
        //失败标记
        markIv01 = (ImageView) findViewById(R.id.iv_mark01);
        markIv02 = (ImageView) findViewById(R.id.iv_mark02);
        markIv03 = (ImageView) findViewById(R.id.iv_mark03);
        markIv04 = (ImageView) findViewById(R.id.iv_mark04);
        markIv05 = (ImageView) findViewById(R.id.iv_mark05);
        //圆圈图片
        circleIv01 = (ImageView) findViewById(R.id.iv_circle_search01);
        circleIv02 = (ImageView) findViewById(R.id.iv_circle_search02);
        circleIv03 = (ImageView) findViewById(R.id.iv_circle_search03);
        circleIv04 = (ImageView) findViewById(R.id.iv_circle_search04);
        circleIv05 = (ImageView) findViewById(R.id.iv_circle_search05);

        // Both animations are loaded once and shared: the same AlphaAnimation instance is started
        // on every icon and mark view.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(SearchDeviceActivity.this, R.anim.rotate360_anim);
        alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(SearchDeviceActivity.this, R.anim.alpha_anim);
        mScanTop.startAnimation(rotateAnimation);
        mTitleView.setHead(R.string.add_device);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setHeadFuntionTxtAndSise16("");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            // The title's function button leaves for SearchWaitActivity only once some module has
            // linked; the close event is posted in either case.
            @Override
            public void onFunction() {
                if (mac != null) {
                    startActivity(new Intent(SearchDeviceActivity.this, SearchWaitActivity.class));
                    finish();
                }
                EventBus.getDefault().post(new EventBusEntity("关闭"));
            }

            @Override
            public void onFunctionText() {
            }
        });

        // onCreate already runs on the UI thread, so runOnUiThread executes connectWifi at once
        // rather than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectWifi();
            }
        });

    }

    /**
     * Wifi 连接
     */
    private void connectWifi() {
        // Starts the smart-link broadcast of pswd and ssid unless a round is already running, with
        // this activity receiving onLinked, onTimeOut and onCompleted. A failed start is only
        // printed, so mIsConncting stays false and a later call can try again.
        if (!mIsConncting) {
            try {
                mSnifferSmartLinker.setOnSmartLinkListener(this);
                mSnifferSmartLinker.start(this.getApplicationContext(), pswd, ssid);
                mIsConncting = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The receiver only shows a toast when the Wi-Fi network is missing or not connected. It
        // does not stop or restart the linker.
        mWifiChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (ni == null || !ni.isConnected()) {
                    Toast.makeText(SearchDeviceActivity.this, R.string.hiflying_smartlinker_no_wifi_connectivity, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        // A new receiver is created and registered on every call, and only the latest one is kept
        // in mWifiChangedReceiver for onDestroy to unregister.
        registerReceiver(mWifiChangedReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));


    }

    /**
     * 保存设备
     */
    private void saveDevice(final int number, String mac) {
        // Binds the module with the given MAC to the house named in the intent extras, and sends
        // nothing when mac is null. The addressTypeCode and houseId extras must be present,
        // because toString() is called on them unchecked; floor is optional. A reply with flag 1
        // goes to case 15, while any other flag or a failed request goes to case 16 with the
        // message text.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        if (mac != null) {
            map.put("ziId", mac);
            map.put("isOwner", "1");
            map.put("deviceAddress", getIntent().getExtras().get("addressTypeCode").toString());
            map.put("wifiName", ssid);
            map.put("netType", "0");
            map.put("houseId", getIntent().getExtras().get("houseId").toString());
            if (getIntent().getExtras().get("floor") != null) {
                map.put("floor", getIntent().getExtras().get("floor").toString());
            }
            map.put("appBrandId", DifferConstans.APPID_S_VOICE);
            util.requestPostByAsynewApi("device/aiDevice/add?", map, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    BindDeviceEntity entity = JSON.parseObject(respone, BindDeviceEntity.class);
                    LogUtils.INSTANCE.i("bind_device", "onSuccess: " + respone);
                    if (1 == entity.getFlag()) {
                        Message message = Message.obtain();
                        message.what = 15;
                        message.obj = entity;
                        callBackUiThread(message);

                    } else {
                        Message message = getHandler().obtainMessage(16);
                        message.obj = entity.getMsg();
                        message.arg1 = number;
                        callBackUiThread(message);
                    }
                }

                @Override
                public void onFail(String message) {
                    Message message1 = getHandler().obtainMessage(16);
                    message1.obj = message;
                    // Carries the slot number so that case 16 can put the fail mark on that slot.
                    message1.arg1 = number;
                    callBackUiThread(message1);
                }
            });
        }
    }


    /**
     * The listener is cleared so the shared linker stops calling into this destroyed activity.
     * unregisterReceiver is wrapped because it throws when the receiver is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSnifferSmartLinker.setOnSmartLinkListener(null);
        mSnifferSmartLinker.stop();
        try {
            unregisterReceiver(mWifiChangedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mScanTop.clearAnimation();
        if (mediaPlayer01 != null)
            mediaPlayer01.release();
    }

    /**
     * Called by the linker for each module that receives the network settings. The work is posted
     * to mViewHandler, a Handler created on the main thread, so the counter and fields change on
     * the UI thread.
     */
    @Override
    public void onLinked(final SmartLinkedModule module) {
        LogUtils.INSTANCE.w(TAG, "onLinked");
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.INSTANCE.i(TAG, "SearchDeviceActivity run()" + getString(R.string.hiflying_smartlinker_new_module_found,
                        module.getMac(), module.getModuleIP()) + "----");
                // Example: the second module to answer gets searchDeviceNum 2, so message 3 shows
                // circleIv02, and both requests carry 2 back so their results land on slot 2.
                searchDeviceNum++;
                mac = module.getMac();
                moduleIP = module.getModuleIP();
                Message message = getHandler().obtainMessage(LINK_WIFI_SUCCESS_CIRCLE);
                message.obj = searchDeviceNum;
                callBackUiThread(message);
                // Stores the module's IP under its MAC as the key.
                SharedpreferencesUtil.save(mac, moduleIP);
                saveDevice(searchDeviceNum, mac);
                getZiVer(searchDeviceNum, mac);

            }

        });
    }


    /**
     * Only clears the running flag and shows a toast; the countdown alone decides where the screen
     * goes next.
     */
    @Override
    public void onTimeOut() {
        LogUtils.INSTANCE.w(TAG, "onTimeOut");
        mViewHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.hiflying_smartlinker_timeout), Toast.LENGTH_SHORT).show();
                mIsConncting = false;
            }
        });
    }

    /**
     * Clears the running flag so that connectWifi could start a new round.
     */
    @Override
    public void onCompleted() {
        LogUtils.INSTANCE.w(TAG, "onCompleted");
        mViewHandler.post(new Runnable() {
            public void run() {

                mIsConncting = false;
            }
        });
    }


    private void initListener() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Dispatcher for every UI update. The helpers below also call it directly, so a step like
     * LINK_WIFI_SUCCESS runs its follow-up mark step synchronously within the same call.
     */
    @Override
    public void callBackUiThread(Message msg) {
        int num;
        switch (msg.what) {
            case 7:

                // Trace: the first tick at 1 s turns 30 into 29, and at 29 s sec goes from 2 to 1.
                // The tick at 30 s finds sec equal to 1 and stops rescheduling, so the screen
                // leaves about 30 seconds after the first resume.
                if (sec > 1) {
                    sec--;

                    getHandler().sendEmptyMessageDelayed(7, 1000);

                    mStateButton.setText(getResources().getString(R.string.sec_30, sec));
                } else {
                    // Success needs both a linked module and at least one confirmed bind. A module
                    // that linked but failed to bind still leads to the fail screen.
                    if (mac != null && addedNumber > 0) {
                        startActivity(new Intent(SearchDeviceActivity.this, SearchWaitActivity.class));
                        finish();
                    } else {
                        // Passes the setup extras on so the fail screen has the same network and
                        // house data. houseId must exist, and addressTypeCode falls back to a
                        // deviceAddress extra when it is absent.
                        Intent intent = new Intent(SearchDeviceActivity.this, SearchFailActivity.class);
                        intent.putExtra("ssid", ssid);
                        intent.putExtra("password", pswd);
                        intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                        if (getIntent().getExtras().get("addressTypeCode") != null) {
                            intent.putExtra("addressTypeCode", getIntent().getExtras().get("addressTypeCode").toString());
                        } else if (getIntent().getExtras().get("deviceAddress") != null) {
                            intent.putExtra("addressTypeCode", getIntent().getExtras().get("deviceAddress").toString());
                        }
                        if (getIntent().getExtras().get("floor") != null) {
                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                        }
                        if (getIntent().getExtras().get("titleRemark") != null) {
                            intent.putExtra("titleRemark", getIntent().getExtras().get("titleRemark").toString());
                        }
                        intent.putExtra("apNet", getIntent().getBooleanExtra("apNet", false));
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            // 显示第num个设备的白色圆圈
            case LINK_WIFI_SUCCESS_CIRCLE:
                // obj is the boxed slot number set in onLinked; values outside 1 to 5 match no
                // case and change nothing.
                num = (int) msg.obj;
                switch (num) {
                    case 1:
                        circleIv01.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        circleIv02.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        circleIv03.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        circleIv04.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        circleIv05.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            //第num个设备的标记播放渐变动画
            case LINK_WIFI_SUCCESS_MARK:
                num = (int) msg.obj;
                switch (num) {
                    case 1:
                        markIv01.startAnimation(alphaAnimation);
                        break;
                    case 2:
                        markIv02.startAnimation(alphaAnimation);
                        break;
                    case 3:
                        markIv03.startAnimation(alphaAnimation);
                        break;
                    case 4:
                        markIv04.startAnimation(alphaAnimation);
                        break;
                    case 5:
                        markIv05.startAnimation(alphaAnimation);
                        break;
                }
                break;
            //隐藏圆圈，设备图标播放渐变动画
            case LINK_WIFI_SUCCESS:
                num = (int) msg.obj;
                switch (num) {
                    case 1:
                        // Only slot 1 plays the sound, and only when the voice preference is on;
                        // the player is released in onDestroy.
                        if (SharedpreferencesUtil.get("voice") && SharedpreferencesUtil.get("voice")) {
                            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording1_1);
                            mediaPlayer01.start();
                        }
                        setPicAnimate(circleIv01, mImageView01, num);
                        break;
                    case 2:
                        setPicAnimate(circleIv02, mImageView02, num);
                        break;
                    case 3:
                        setPicAnimate(circleIv03, mImageView03, num);
                        break;
                    case 4:
                        setPicAnimate(circleIv04, mImageView04, num);
                        break;
                    case 5:
                        setPicAnimate(circleIv05, mImageView05, num);
                        break;
                }
                break;
            // Version lookup result, with the slot number in arg1. With flag 1 the icon is set
            // from the returned standard code. Otherwise the slot also gets the fail mark with the
            // server text, and the icon is still updated if data came back.
            case 245:
                int val = msg.arg1;
                A1A2Entity entity = (A1A2Entity) msg.obj;
                if (entity.getFlag() == 1) {
                    switch (val) {
                        case 1:
                            setPicA1OrA2(mImageView01, entity, val);
                            break;
                        case 2:
                            setPicA1OrA2(mImageView02, entity, val);
                            break;
                        case 3:
                            setPicA1OrA2(mImageView03, entity, val);
                            break;
                        case 4:
                            setPicA1OrA2(mImageView04, entity, val);
                            break;
                        case 5:
                            setPicA1OrA2(mImageView05, entity, val);
                            break;
                    }
                } else {
                    switch (val) {
                        case 1:
                            setPicA1OrA2(mImageView01, entity, val);
                            setFailMark(entity, markIv01, msg1);
                            break;
                        case 2:
                            setFailMark(entity, markIv02, msg2);
                            setPicA1OrA2(mImageView02, entity, val);
                            break;
                        case 3:
                            setFailMark(entity, markIv03, msg3);
                            setPicA1OrA2(mImageView03, entity, val);
                            break;
                        case 4:
                            setFailMark(entity, markIv04, msg4);
                            setPicA1OrA2(mImageView04, entity, val);
                            break;
                        case 5:
                            setFailMark(entity, markIv05, msg5);
                            setPicA1OrA2(mImageView05, entity, val);
                            break;
                    }
                }

                break;
            // A confirmed bind. The count lets the countdown choose the wait screen, and the
            // title's function text becomes the add label.
            case 15:
                addedNumber++;
                mTitleView.setHeadFuntionTxtAndSise16("添加");
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                break;
            // Failure text is shown as a toast, and is also written under the slot named in arg1
            // when that is 1 to 5.
            case 16:
                String failText = (String) msg.obj;
                int val1 = msg.arg1;
                ToastUtil.show((String) msg.obj, true);
                switch (val1) {
                    case 1:
                        setFailMark(failText, markIv01, msg1);
                        break;
                    case 2:
                        setFailMark(failText, markIv02, msg2);
                        break;
                    case 3:
                        setFailMark(failText, markIv03, msg3);
                        break;
                    case 4:
                        setFailMark(failText, markIv04, msg4);
                        break;
                    case 5:
                        setFailMark(failText, markIv05, msg5);
                        break;
                }
                break;

        }
    }

    /**
     * Swaps the slot's mark to the error icon and shows the server message under it; the String
     * overload below does the same with plain text.
     */
    private synchronized void setFailMark(A1A2Entity entity, ImageView markIv, final TextView msg) {
        markIv.setImageResource(R.drawable.icon_add_error);
        msg.setVisibility(View.VISIBLE);
        msg.setText(entity.getMsg());
    }

    private synchronized void setFailMark(String text, ImageView markIv, final TextView msg) {
        markIv.setImageResource(R.drawable.icon_add_error);
        msg.setVisibility(View.VISIBLE);
        msg.setText(text);
    }

    /**
     * Fades the slot's mark first, then hides the searching circle and fades in the device icon.
     */
    private void setPicAnimate(ImageView circleIv, ImageView mImageView, int number) {
        Message message = getHandler().obtainMessage(LINK_WIFI_SUCCESS_MARK);
        message.obj = number;
        callBackUiThread(message);
        circleIv.setVisibility(View.INVISIBLE);
        mImageView.startAnimation(alphaAnimation);
    }

    /**
     * Sets the icon from the device's standard code, then starts the LINK_WIFI_SUCCESS chain. With
     * no data in the reply, nothing on the slot changes.
     */
    private void setPicA1OrA2(ImageView imageView, A1A2Entity entity, int deviceNum) {
        if (entity.getData() != null) {
            imageView.setImageResource(StandardCodeUtil.getDevicePicDrawable(entity.getData().getStandardCode()));
            Message message = getHandler().obtainMessage(LINK_WIFI_SUCCESS);
            message.obj = deviceNum;
            callBackUiThread(message);
        }
    }

    /**
     * Asks the server for the module's version data by MAC. The reply is parsed into A1A2Entity
     * and handled by case 245 with the slot number in arg1, while a failed request goes to case 16
     * as toast text.
     */
    private void getZiVer(final int number, String mac) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("macId", mac);
        map.put("appBrandId", DifferConstans.APPID_S_VOICE);
        util.requestPostByAsynew("zidevice/getZiVer?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getZiVer", "SolidVersionActivity onSuccess()" + respone);
                A1A2Entity entity = JSON.parseObject(respone, A1A2Entity.class);
                Message message = getHandler().obtainMessage(245);
                message.obj = entity;
                message.arg1 = number;
                callBackUiThread(message);
            }


            @Override
            public void onFail(String message) {
                Message message1 = getHandler().obtainMessage(16);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    /**
     * Adds nothing to the base class behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
