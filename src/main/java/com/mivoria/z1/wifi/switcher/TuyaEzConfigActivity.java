/*
 * Screen that adds a Wi-Fi device: it fetches pairing tokens for the current house, hands the
 * SSID, password and app token to a DeviceBindModel, then runs a one-second tick up to 100 that
 * drives the progress ring. From the fifteenth tick it polls the server every five ticks for
 * devices paired with the token. The first device found is registered with subset/add and the user
 * is sent to the completion screen. If tick 100 is reached first, the user is sent to
 * SearchFailActivity with the same extras. Network results come back through callBackUiThread as
 * numeric message codes, and the pairing model reports stage changes through mSafeHandler.
 */
package com.mivoria.z1.wifi.switcher;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.BindDeviceEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.LockKeyEntity;
import com.mivoria.z1.database.entity.entity5.TuyaDeviceEntity;
import com.mivoria.z1.device.deviceadd.SearchFailActivity;
import com.mivoria.z1.device.deviceadd.SearchWaitActivity;
import com.mivoria.z1.fragment.scene.CircularProgressBar;
import com.mivoria.z1.gateway.AddLCSafeCompleteActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class TuyaEzConfigActivity extends BaseActivity {
    private static final String TAG = "ApConfigActivity1111";
    protected EditText mSsidEditText;
    protected EditText mPasswordEditText;
    protected ImageView mStartButton;
    private TextView mStatusTextView;
    private Button mButtonNext, mButtonTryAgain;
    private ImageView apStageIv;
    private TextView apStageTv, apTopTv;
    private TextView progressTv;
    private TitleView mTitleView;
    private CircularProgressBar circularProgressBar;
    /**
     * Token response, kept from code 301. getToken() is later used to poll for paired devices, and
     * getDeviceTokenToApp() is given to the pairing model.
     */
    private LockKeyEntity lockKeyEntity;
    /**
     * Last device-list result with at least one paired device, or an empty one. subsetAdd reads
     * the id of its first success device.
     */
    private TuyaDeviceEntity  tuyaDeviceEntity;
    /**
     * Pairing model built in onCreate with mSafeHandler as its stage-report target. It is released
     * in onDestroy.
     */
    private DeviceBindModel mModel;
    /**
     * App-side pairing token. It stays empty until code 301 arrives, which is the only path into
     * initConfigDevice.
     */
    private String tuyaToken = "";
    /**
     * Tick counter and progress percent. It runs 0 to 100, and code 311 sets it to 101 to stop the
     * tick loop.
     */
    private int sec = 0;
    /**
     * The token request is only sent here. Everything else, including starting the model, follows
     * from its 301 result. mModel is assigned right after the request goes out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_config);
        initView();
        initListener();
        getDeviceToken();
        mModel = new DeviceBindModel(this, mSafeHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the pairing model release whatever it holds once the screen is gone.
        mModel.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the next button is handled here. The retry button has its own double-click-guarded
        // listener, set in initListener.
        if (v.getId() == R.id.button_next) {
            LogUtils.INSTANCE.i(TAG, "ApConfigActivity onClick()点击了");
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Looks up the views and underlines the status text with antialiasing. The back arrow in the
     * title bar closes the screen.
     */
    private void initView() {
        mStatusTextView = (TextView) findViewById(R.id.textView2);
        Paint paint = mStatusTextView.getPaint();
        paint.setAntiAlias(true);
        paint.setUnderlineText(true);

        apStageIv = (ImageView) findViewById(R.id.iv_ap_stage);
        apStageTv = (TextView) findViewById(R.id.tv_ap_stage);
        progressTv = (TextView) findViewById(R.id.tv_progress_text);
        mButtonNext = (Button) findViewById(R.id.button_next);
        mButtonTryAgain = (Button) findViewById(R.id.button_try_again);

        apTopTv = (TextView) findViewById(R.id.tv_ap_top);
        apTopTv.setVisibility(View.INVISIBLE);

        mSsidEditText = (EditText) findViewById(R.id.editText_hiflying_smartlinker_ssid);
        mPasswordEditText = (EditText) findViewById(R.id.editText_hiflying_smartlinker_password);
        mStartButton = (ImageView) findViewById(R.id.button_hiflying_smartlinker_start);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.progressbar_circle);
        mTitleView = (TitleView) findViewById(R.id.title_wifi_connect);
        mTitleView.setHead("连接设备");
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
    }

    private void initListener() {
        mButtonTryAgain.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Asks the server for pairing tokens for the house id kept in shared preferences, using an
     * empty string if none is stored. Flag 1 sends the whole entity as code 301; any other flag or
     * a network failure sends the message text as code 302.
     */
    private void getDeviceToken() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", (String) SharedpreferencesUtil.get("houseId", ""));
        netWorkUtil.requestGetByAsy("thirdDevice/tuya/getDeviceToken?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // the response carries the pairing tokens, so it is not logged
                LogUtils.INSTANCE.i("getDeviceToken", "onSuccess()");
                LockKeyEntity entity = JSON.parseObject(respone, LockKeyEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 301;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 302;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 302;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Asks which devices have paired using the server token from the 301 result, so it must only
     * run after that result. Flag 1 sends the entity as 311; anything else sends the message as
     * 312.
     */
    private void getDeviceListOfToken() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lockKeyEntity.getData().getToken());
        netWorkUtil.requestGetByAsy("thirdDevice/tuya/deviceListOfToken?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getDeviceListOfToken", "onSuccess()" + respone);
                TuyaDeviceEntity entity = JSON.parseObject(respone, TuyaDeviceEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 311;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 312;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 312;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Registers the first paired device under the current house. The floor and device id go in a
     * JSON body, and the model 4, type 010, plug subtype and address id go in the query map. Flag
     * 1 sends the entity as code 169; otherwise the message goes as 170.
     */
    private synchronized void subsetAdd() {
        TuyaDeviceEntity.DataBean.SuccessDevicesBean bean=new TuyaDeviceEntity.DataBean.SuccessDevicesBean();
        // Floor is optional in the launching intent, so the body only carries it when it is
        // present.
        if (null != getIntent().getExtras().get("floor")) {
            bean.setFloor(getIntent().getExtras().get("floor").toString());
        }
        // Only index 0 is used; it is reached only after code 311 saw a non-empty success list.
        bean.setDeviceId(tuyaDeviceEntity.getData().getSuccessDevices().get(0).getId());
        String tuyaDeviceSer= JSONObject.toJSONString(bean);

        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", "4");
        map.put("deviceType", "010");
        map.put("subtype", getIntent().getExtras().get("plugType").toString());
        map.put("houseId", (String) SharedpreferencesUtil.get("houseId", ""));
        map.put("addressId", getIntent().getExtras().get("deviceAddress").toString());
        netWorkUtil.requestPostByAsyBody("subset/add?", map, tuyaDeviceSer, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = (BaseVersion5Entity) JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 169;
                    message.obj = JSON.parseObject(respone).getObject("data", BaseVersion5Entity.DataBean.class);
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 初始化配网
     */
    private void initConfigDevice() {
        // Pairing needs the ssid and password extras from the launching intent plus the app token
        // from code 301.
        mModel.setEC(getIntent().getExtras().get("ssid").toString(), getIntent().getExtras().get("password").toString(), tuyaToken);
        startSearch();
        // Starts the one-second tick loop handled as code 7 in callBackUiThread.
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    /**
     * Receives stage reports from DeviceBindModel and only updates the stage text, a toast or the
     * log. It is a field initializer, so it already exists when onCreate passes it to the model.
     */
    private SafeHandler mSafeHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 2: {
                    LogUtils.INSTANCE.i(TAG, "ec_active_error");
                    break;
                }
                case 3:
                case 5: {
                    LogUtils.INSTANCE.i(TAG, "active_success");
                    // For codes 3 and 5, msg.obj must be a Result wrapping a DeviceBean, or the
                    // cast fails.
                    DeviceBean info = (DeviceBean) ((Result) msg.obj).getObj();
                    ToastUtil.show("ec激活成功");
                    apStageTv.setText("ec激活成功");
                    break;
                }
                case 4: {
                    LogUtils.INSTANCE.i(TAG, "ap_active_error");

                    break;
                }

                case 6://切换wifi 网络错误 绑定手机异常情况，
                {
                    ToastUtil.show("网络错误异常情况");
                    apStageTv.setText("网络错误异常情况");
                }
                break;
                case 7://发现设备
                {
                    LogUtils.INSTANCE.i(TAG, "device_find");
                    ToastUtil.show("发现设备");
                    apStageTv.setText("发现设备");

                }
                break;
                case 8://绑定完成
                {
                    LogUtils.INSTANCE.i(TAG, "bind_device_success");
                    ToastUtil.show("绑定成功");
                    apStageTv.setText("绑定成功");
                }
                break;

            }
        }
    };

    /**
     * 开启搜索
     */
    public void startSearch() {
        // Starts the pairing model configured by setEC, which is why initConfigDevice calls setEC
        // first.
        mModel.start();
        startLoop();
    }

    private void startLoop() {
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 7:
                // Each tick below 100 increments sec, schedules the next tick and updates the
                // ring. For example, at sec 99 it becomes 100 and one more tick is queued, and
                // that tick takes the failure branch. When sec is 101, neither branch matches, so
                // the loop ends.
                if (sec < 100) {
                    sec++;
                    getHandler().sendEmptyMessageDelayed(7, 1000);
                    circularProgressBar.setProgress(sec);
                    progressTv.setText(sec + "%");
                    // Polling starts after ten ticks and repeats every fifth tick: 15, 20, 25 and
                    // so on up to 100, so about eighteen queries at most.
                    if (sec > 10 && sec % 5 == 0) {
                        getDeviceListOfToken();
                    }
                } else if (sec == 100) {
                    // Timed out. A 关闭 event goes to EventBus subscribers, and the intent extras
                    // are forwarded so the failure screen can retry.
                    EventBus.getDefault().post(new EventBusEntity("关闭"));
                    Intent intent = new Intent(this, SearchFailActivity.class);
                    intent.putExtra("ssid", getIntent().getExtras().get("ssid").toString());
                    intent.putExtra("password", getIntent().getExtras().get("password").toString());
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    // The building code comes from addressTypeCode if present, otherwise from
                    // deviceAddress. If neither exists, it is not sent.
                    if (getIntent().getExtras().get("addressTypeCode") != null) {
                        intent.putExtra("addressTypeCode", getIntent().getExtras().get("addressTypeCode").toString());//楼栋
                    } else if (getIntent().getExtras().get("deviceAddress") != null) {
                        intent.putExtra("addressTypeCode", getIntent().getExtras().get("deviceAddress").toString());//楼栋
                    }
                    if (null != getIntent().getExtras().get("floor")) {
                        intent.putExtra("floor", getIntent().getExtras().get("floor").toString());//楼层
                    }
                    intent.putExtra("deviceType", "010");
                    intent.putExtra("plugType", getIntent().getExtras().get("plugType").toString());
                    intent.putExtra("ziId", "");
                    startActivity(intent);
                    finish();
                }
                break;
            case 311://查询到配网设备列表
                // Stores the result even when it is empty. An empty list leaves the tick loop
                // running, so a later poll can still succeed.
                if ((tuyaDeviceEntity = (TuyaDeviceEntity) msg.obj).getData().getSuccessDevices().size() == 0) {
                    //不做处理

                } else {
                    apStageIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_secondsteps));
                    apStageTv.setText("注册设备到云端");//2/3注册设备到云端
                    // Setting sec to 101 stops further ticks and polls, so a late poll cannot
                    // register the device twice.
                    sec = 101;
                    subsetAdd();

                }
                break;
            case 16:
                ToastUtil.show((String) msg.obj);
                break;

            case 301://获取到配网token
                lockKeyEntity = (LockKeyEntity) msg.obj;
                // Keeps the whole token result for later polling and passes only the app token on
                // to the pairing model.
                tuyaToken = lockKeyEntity.getData().getDeviceTokenToApp();
                initConfigDevice();
                break;

            case 169://设备添加成功
                BaseVersion5Entity.DataBean entity = (BaseVersion5Entity.DataBean) msg.obj;
                apStageIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_thirdsteps));
                apStageTv.setText("设备初始化");//3/3设备初始化
                // Registration succeeded. The new server-side device id and the same type, model,
                // subtype and address values are passed to the completion screen.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent = new Intent(this, AddLCSafeCompleteActivity.class);
                intent.putExtra("deviceId", entity.getId());
                intent.putExtra("deviceSN", "");
                intent.putExtra("deviceCode", "");
                intent.putExtra("subType", getIntent().getExtras().get("plugType").toString());
                intent.putExtra("deviceType", "010");
                intent.putExtra("deviceModel", "4");
                intent.putExtra("addressId", getIntent().getExtras().get("deviceAddress").toString());
                startActivity(intent);
                finish();
                break;
            case 302://获取配网token失败
            case 170:
                ToastUtil.show((String) msg.obj);
                break;

            case 15:
                BindDeviceEntity bindDeviceEntity = (BindDeviceEntity) msg.obj;
                apStageIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_search_complete));
                apStageTv.setText(R.string.complete);
                // Shows the finished stage for one second before moving to SearchWaitActivity.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(TuyaEzConfigActivity.this, SearchWaitActivity.class));
                        finish();
                    }
                }, 1 * 1000);
                break;

            default:
                break;
        }
    }
}
