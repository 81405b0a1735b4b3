/*
 * Second step of adding a switch-type subdevice. It reads device details and a serialized body
 * from the intent, lets the user send power on and off test commands through subset/test, and on
 * confirm posts the body to subset/add. Network callbacks and EventBus events are turned into
 * Message codes handled in callBackUiThread, which opens a device control screen and finishes
 * after a successful add. The body string is built in initView and rewritten by subsetAdd, and
 * isOpen tracks the last confirmed test command so the test button alternates between commands.
 */
package com.mivoria.z1.new433.switcher;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 开关 - 第二页
 */

public class SwitcherStepTwoActivity extends BaseActivity {
    private TitleView mTitleView;
    private String ziId;
    private String addressId;
    private String offInfrared;
    private String onInfrared;
    private boolean isFirst;
    private String largeClass;
    /**
     * Taken from the intent and sent to subset/add as subtype and on to the control screen.
     */
    private String plugType;
    private String deviceAddress;
    private Button sureBtn;
    private TextView noUse;
    private TextView openSwitcher;
    /**
     * Only one of dataBean and yblBean is filled, chosen by largeClass in subsetAdd.
     */
    private BaseVersion5Entity.DataBean dataBean;
    private YblEntity yblBean;

    /**
     * JSON text of the intent's body extra. subsetAdd replaces it with the re-serialized entity
     * carrying the name, and subsetTest posts whatever it holds at that moment.
     */
    private String body;
    /**
     * Starts true, so the first tap on the test text sends "poweroff"; it changes only when the
     * server answers a test with flag 1.
     */
    private boolean isOpen = true;
    private LoadingDialog mLoadingDialog;

    private MediaPlayer mediaPlayer01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_switch_learn);
        initView();
        initListener();

        // The recording plays only when the stored voice preference is true, and the player is
        // kept so onDestroy can release it.
        if (SharedpreferencesUtil.get("voice")) {
            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_101);
            mediaPlayer01.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only when the voice preference was on at creation, hence the null
        // check.
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
        }
    }

    /**
     * Every EventBusEntity received here becomes code 1008, which closes this screen; its text is
     * only logged and does not change the outcome.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message mes = new Message();
        mes.what = 1008;
        callBackUiThread(mes);
    }

    private void initView() {
        // The serializable body extra is turned straight into a JSON string so that subsetAdd can
        // later parse it as whichever entity type largeClass calls for.
        body = JSONObject.toJSONString(getIntent().getSerializableExtra("body"));
        // largeClass, plugType, deviceAddress and isFirst must all be present, since toString is
        // called on each.
        largeClass = getIntent().getExtras().get("largeClass").toString();
        plugType = getIntent().getExtras().get("plugType").toString();
        deviceAddress = getIntent().getExtras().get("deviceAddress").toString();
        if (getIntent().getExtras().get("isFirst").toString().equals("1")) {
            isFirst = true;
        } else {
            isFirst = false;
        }

        ziId = (String) getIntent().getExtras().get("ziId");
        offInfrared = (String) getIntent().getExtras().get("offInfrared");
        onInfrared = (String) getIntent().getExtras().get("onInfrared");
        ziId = (String) getIntent().getExtras().get("ziId");
        addressId = (String) getIntent().getExtras().get("addressId");

        noUse = (TextView) findViewById(R.id.tv_no_use);
        sureBtn = (Button) findViewById(R.id.bt_sure_config);

        openSwitcher = (TextView) findViewById(R.id.tv_open_light);

        mTitleView = (TitleView) findViewById(R.id.title_sure_light);

        // The title depends on largeClass: "0" gives the socket title, "3" or "5" the text "添加设备",
        // and any other value the wall-socket title.
        if (largeClass.equals("0")) {
            mTitleView.setHead(R.string.Add_socket);

        } else if (largeClass.equals("3") || largeClass.equals("5")) {
            mTitleView.setHead("添加设备");

        } else {
            mTitleView.setHead(R.string.Add_Wall_socket);
        }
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

    }

    private void initListener() {
        sureBtn.setOnClickListener(this);
        noUse.setOnClickListener(this);
        openSwitcher.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure_config:
                subsetAdd();
                break;
            case R.id.tv_no_use:
                finish();
                break;
            case R.id.tv_open_light:
                // Sends the opposite of the current state: with isOpen true it requests
                // "poweroff", otherwise "power". The phone vibrates briefly either way, before the
                // reply arrives.
                if (isOpen) {
                    setShake();
                    subsetTest("poweroff");
                } else {
                    setShake();
                    subsetTest("power");
                }
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Codes 169 and 170 come from the network callbacks in subsetAdd and subsetTest, and 1008
        // comes from the EventBus handler.
        switch (msg.what) {
            //433添加开关
            case 21:
                addPlugEntity();
                break;
            case 22:
                ToastUtil.show((String) msg.obj);
                break;
            case 166:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;

            // A flag-1 reply to subset/add hides the dialog, posts a "关闭" event on the default
            // EventBus, and opens a control screen for the new id with the same identifiers, then
            // finishes.
            case 169:
                if (mLoadingDialog != null) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }

                BaseVersion5Entity baseEntity = (BaseVersion5Entity) msg.obj;

                EventBus.getDefault().post(new EventBusEntity("关闭"));


                Intent intent1;
                // AppIdUtil.isBaseZhiKong() decides which of the two control activities receives
                // the new device.
                if (AppIdUtil.isBaseZhiKong()) {
                    intent1 = new Intent(this, DeviceControlByRoomActivity.class);
                } else {
                    intent1 = new Intent(this, DeviceControlActivity.class);
                }
                intent1.putExtra("ziId", ziId);
                intent1.putExtra("addressId", addressId);
                intent1.putExtra("deviceAddress", deviceAddress);
                intent1.putExtra("id", baseEntity.getData().getId());

                // isFirst is passed on in its original string form, not as the parsed boolean.
                intent1.putExtra("isFirst", getIntent().getExtras().get("isFirst").toString());
                intent1.putExtra("plugType", plugType);
                intent1.putExtra("largeClass", largeClass);
                startActivity(intent1);
                finish();


                break;
            // Covers a non-1 flag or a network failure from both add and test. It hides the dialog
            // only if one was created, then shows the text in msg.obj.
            case 170:
                if (mLoadingDialog != null) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 1008:
                finish();
                break;
            case 68:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // No delay then 100 ms of vibration; repeat index -1 plays the pattern once.
        long[] pattern = {0, 100};
        vibrator.vibrate(pattern, -1);
    }


    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }


    /**
     * For largeClass "3" or "5" the body is parsed as YblEntity and only deviceName is replaced.
     * For other classes it is parsed as DataBean and both deviceName and name take the name extra.
     * Without a name extra the body is re-serialized with its content unchanged.
     */
    private void subsetAdd() {
        if (largeClass.equals("3") || largeClass.equals("5")) {
            yblBean = JSON.parseObject(body, YblEntity.class);
            if (getIntent().getExtras().get("name") != null) {
                yblBean.setDeviceName(getIntent().getExtras().get("name").toString());
            }
            body = JSONObject.toJSONString(yblBean);
        } else {
            dataBean = JSON.parseObject(body, BaseVersion5Entity.DataBean.class);
            if (getIntent().getExtras().get("name") != null) {
                dataBean.setDeviceName(getIntent().getExtras().get("name").toString());
                dataBean.setName(getIntent().getExtras().get("name").toString());
            }
            body = JSONObject.toJSONString(dataBean);
        }
        // The dialog is shown before the request and hidden again in the 169 or 170 handling.
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        // deviceModel carries largeClass and subtype carries plugType, while deviceType is always
        // "010".
        map.put("deviceModel", largeClass);
        map.put("deviceType", "010");
        map.put("ziId", ziId);
        map.put("subtype", plugType);
        map.put("addressId", addressId);

        util.requestPostByAsyBody("subset/add?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);

                BaseVersion5Entity baseEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Only flag 1 counts as success, and the whole parsed entity goes to code 169 so
                // the new id can be read from its data.
                if (1 == baseEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 169;
                    message.obj = baseEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = baseEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message mes = Message.obtain();
                mes.what = 170;
                mes.obj = message;
                callBackUiThread(mes);
            }
        });
    }

    /**
     * Unlike subsetAdd, no loading dialog is shown and addressId and subtype are not sent. The
     * posted body is the current body field, which before any add is the intent's original JSON.
     */
    private void subsetTest(final String key) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", largeClass);
        map.put("deviceType", "010");
        map.put("ziId", ziId);
        map.put("oper", key);

        util.requestPostByAsyBody("subset/test?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetTest", "ShareDeviceActivity onSuccess()" + respone);

                BaseVersion5Entity baseEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // On flag 1, isOpen becomes true only for "power" and false for "poweroff", so the
                // next tap sends the other command. A failed reply leaves isOpen unchanged, so the
                // same command is sent again on the next tap.
                if (1 == baseEntity.getFlag()) {
                    if (key.equals("power")) {
                        isOpen = true;
                    } else {
                        isOpen = false;
                    }

                } else {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = baseEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message mes = Message.obtain();
                mes.what = 170;
                mes.obj = message;
                callBackUiThread(mes);
            }
        });

    }


    private void addPlugEntity() {
    }

}
