/*
 * Shows and edits the settings of one camera channel, looked up in the Business singleton by the
 * "UUID" intent extra. Opening the screen starts a strict chain. The house device list request
 * fills the version and the alarm-reminder box. Then the Wi-Fi name, breathing light, frame
 * reverse and alarm plan are queried one after another, each started only from the previous step's
 * success callback, so a failed step leaves every later control at its layout default. Clicks send
 * each toggle to either the Business SDK or the backend thirdDevice API, and room or name changes
 * come back through onActivityResult and EventBus.
 */
package com.lorreno.demo.mivoria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.floor.ChooseRoomInFloorActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.MainFragment5;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class CameraDetailActivity extends BaseActivity {

    private LinearLayout ll_device_detail_top;
    private TextView tv_device_name, tv_device_version, tv_device_address;
    private ImageView iv_last_pic;
    private TextView tv_wifi_name;
    private TextView deleteDevice;
    private CheckBox cb_camera_reverse, cb_device_light, cb_device_check, cb_device_alarm;
    private RelativeLayout rl_device_storage, rl_alarm;
    /**
     * Used as the key for every Business query, and passed on to the name screen and the SD card
     * screen.
     */
    private String mChannelUUID = null;
    private ChannelInfo channel;
    private TitleView mTitleView;
    /**
     * Kept from initView so that callBackUiThread can pick this camera's entry out of the whole
     * house device list.
     */
    private String deviceCode;
    /**
     * Room part of the device name. It stays "1" when the name has no "的", and it is always turned
     * into an address id through AddressNameUtil before being sent to another screen.
     */
    private String devicePosition = "1";

    /**
     * Receives ChooseHomeEvent posts, including the new name that CameraNameDetailActivity posts
     * after a rename, and keeps tv_device_name in step with it.
     */
    public void onEventMainThread(ChooseHomeEvent chooseHomeEvent) {
        String msg = chooseHomeEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // The codes "1", "2", "3" and "5" are treated as signals and ignored. Any other text is
        // taken as a name, so a device renamed to exactly "2" would not update here.
        if (msg.equals("1") || msg.equals("3") || msg.equals("2") || msg.equals("5")) {

        } else {
            tv_device_name.setText(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detail);
        initView();
        initListener();
    }

    /**
     * Must run before initListener, which attaches listeners to the views found here. It also
     * starts the status chain through getLcDeviceList.
     */
    private void initView() {
        mChannelUUID = getIntent().getStringExtra("UUID");

        ll_device_detail_top = findViewById(R.id.ll_device_detail_top);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_version = findViewById(R.id.tv_device_version);
        iv_last_pic = findViewById(R.id.iv_last_pic);
        tv_wifi_name = findViewById(R.id.tv_wifi_name);
        cb_camera_reverse = (CheckBox) findViewById(R.id.cb_camera_reverse);
        cb_device_light = (CheckBox) findViewById(R.id.cb_device_light);
        cb_device_check = (CheckBox) findViewById(R.id.cb_device_check);
        cb_device_alarm = (CheckBox) findViewById(R.id.cb_device_alarm);
        rl_device_storage = (RelativeLayout) findViewById(R.id.rl_device_storage);
        rl_alarm = (RelativeLayout) findViewById(R.id.rl_alarm);
        deleteDevice = (TextView) findViewById(R.id.tv_delete_device);
        tv_device_address = findViewById(R.id.tv_device_address);

        mTitleView = (TitleView) findViewById(R.id.title_device_detail);
        mTitleView.setHead("设备详情");  // 标题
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

        // A UUID that Business does not know gives a null channel, and the next line would then
        // throw, so callers must pass a known UUID.
        channel = Business.getInstance().getChannel(mChannelUUID);
        deviceCode = channel.getDeviceCode();

        // Example: a device name of "客厅的摄像头" gives devicePosition "客厅", which is shown as the
        // address. A name without "的" leaves the address text unchanged and devicePosition at "1".
        if (channel.getDeviceName().contains("的")) {
            devicePosition = channel.getDeviceName().substring(0, channel.getDeviceName().indexOf("的"));
            tv_device_address.setText(devicePosition);
        }

        tv_device_name.setText(channel.getName());
        // The model fills the version field at first. It is replaced by the firmware version once
        // this camera's entry is found in the device list.
        tv_device_version.setText(channel.getDeviceModel());

        getLcDeviceList();
    }

    private void initListener() {
        // The activity itself listens to all eight views, so onClick has to dispatch on the view
        // id.
        rl_device_storage.setOnClickListener(this);
        cb_camera_reverse.setOnClickListener(this);
        cb_device_light.setOnClickListener(this);
        cb_device_check.setOnClickListener(this);
        cb_device_alarm.setOnClickListener(this);
        deleteDevice.setOnClickListener(this);
        ll_device_detail_top.setOnClickListener(this);
        tv_device_address.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A CheckBox has already toggled when onClick runs, so isChecked gives the new state the
        // user chose. The handlers below never set the boxes back; success or failure is only
        // reported by a toast.
        switch (view.getId()) {
            case R.id.ll_device_detail_top:
                Intent intentName = new Intent(this, CameraNameDetailActivity.class);
                intentName.putExtra("UUID", mChannelUUID);
                startActivity(intentName);
                return;
            case R.id.rl_device_storage:
                Intent intent = new Intent(this, RecoverSDCardActivity.class);
                intent.putExtra("UUID", mChannelUUID);
                startActivity(intent);
                break;
            case R.id.cb_camera_reverse:
                if (cb_camera_reverse.isChecked()) {
                    modifyFrameReverseStatus("reverse");
                } else {
                    modifyFrameReverseStatus("normal");
                }
                break;
            case R.id.cb_device_light:
                if (cb_device_light.isChecked()) {
                    modifyBreathingLight("on");
                } else {
                    modifyBreathingLight("off");
                }
                break;
            case R.id.cb_device_check:
                if (cb_device_check.isChecked()) {
                    // The monitoring box goes through the Business SDK alarm plan. The alarm box
                    // below goes through the backend thirdDevice API with "1" or "0" instead.
                    modifyAlarmPlan(true);
                } else {
                    modifyAlarmPlan(false);
                }
                break;
            case R.id.cb_device_alarm:
                if (cb_device_alarm.isChecked()) {
                    modifyAlarmStatus("1");
                } else {
                    modifyAlarmStatus("0");
                }
                break;
            case R.id.tv_delete_device:
                ConfirmDialog dialog = new ConfirmDialog(CameraDetailActivity.this, new Callback() {
                    @Override
                    public void callback(int position) {
                        // Position 1 is the confirm button. Any other value leaves the device
                        // bound.
                        if (position == 1) {
                            unBindDevice();
                        }
                    }
                });
                dialog.setContent("是否删除摄像头？");
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.tv_device_address:
                Intent intentChoose;
                // The floor picker is used only when a home list is cached and its entry at
                // deviceNumListPosition has a non-empty floor list; otherwise the flat room editor
                // opens. The two paths send different deviceType codes and use request codes 1009
                // and 250, and onActivityResult handles both.
                if (Constans.getHomeListEntity() != null && !TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList())) {
                    intentChoose = new Intent(this, ChooseRoomInFloorActivity.class);
                    intentChoose.putExtra("floorList", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList());
                    intentChoose.putExtra("houseTypeName", "房间选择");
                    intentChoose.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                    intentChoose.putExtra("deviceId", channel.getDeviceCode());
                    intentChoose.putExtra("ziId", "");
                    intentChoose.putExtra("deviceType", "102");
                    intentChoose.putExtra("deviceModel", "0");
                    intentChoose.putExtra("addressId", AddressNameUtil.getAddressId(devicePosition));
                    intentChoose.putExtra("deviceAddress", AddressNameUtil.getAddressId(devicePosition));
                    startActivityForResult(intentChoose, 1009);
                } else {
                    intentChoose = new Intent(this, ModifyRoomActivity.class);
                    intentChoose.putExtra("deviceAddress", AddressNameUtil.getAddressId(devicePosition));
                    intentChoose.putExtra("deviceId", channel.getDeviceCode());
                    intentChoose.putExtra("ziId", "");
                    intentChoose.putExtra("deviceType", "020");
                    intentChoose.putExtra("deviceModel", "0");
                    intentChoose.putExtra("addressId", AddressNameUtil.getAddressId(devicePosition));
                    startActivityForResult(intentChoose, 250);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the new alarm-reminder flag for this device. A response with flag 1 becomes message
     * 309 for a success toast, and any other flag is dropped without notice. A transport failure
     * goes through 298 to show the error text.
     */
    private void modifyAlarmStatus(String alarmStatus) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("deviceId", channel.getDeviceCode());
        parms.put("alarmStatus", alarmStatus);
        instans.requestPostByAsynewApi("thirdDevice/modifyAlarmStatus?", parms, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("modifyAlarmStatus", "onSuccess()" + response);
                SimpleEntty entity = JSON.parseObject(response, SimpleEntty.class);
                //成功
                if (1 == entity.getFlag()) {
                    Message msg = getHandler().obtainMessage(309);
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String ex) {
                Message msg = getHandler().obtainMessage(298);
                msg.obj = ex;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Only a response with flag 1 has any effect. It marks the camera list in MainFragment5 for
     * refresh, posts a close event and the "2" home event (which this activity's own handler
     * ignores), then finishes. Any other flag leaves the screen open with no message.
     */
    private void unBindDevice() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("deviceId", channel.getDeviceCode());
        instans.requestPostByAsynewApi("thirdDevice/unBindDevice?", parms, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                SimpleEntty entity = JSON.parseObject(response, SimpleEntty.class);
                //成功
                if (1 == entity.getFlag()) {
                    MainFragment5.isRefreshCamera = true;
                    LogUtils.INSTANCE.i("unBindDevice", "onSuccess()" + response);
                    EventBus.getDefault().post(new EventBusEntity("关闭"));
                    EventBus.getDefault().post(new ChooseHomeEvent("2"));
                    finish();
                }
            }

            @Override
            public void onFail(String ex) {
                Message msg = getHandler().obtainMessage(298);
                msg.obj = ex;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * First SDK step of the status chain, started from callBackUiThread after the device list
     * arrives. Only what 0 shows the Wi-Fi name and moves on to breathingLightStatus. The views
     * are updated through runOnUiThread.
     */
    private void currentDeviceWifi() {
        Business.getInstance().currentDeviceWifi(mChannelUUID, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        final String wifiName = (String) msg.obj;
                        CameraDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_wifi_name.setText(wifiName);
                                breathingLightStatus();
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * An arg1 of 1 means the light is on, and any other value unchecks the box. Success then
     * continues the chain with frameReverseStatus.
     */
    private void breathingLightStatus() {
        Business.getInstance().breathingLightStatus(mChannelUUID, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        final int breathingLightStatus = msg.arg1;
                        CameraDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (breathingLightStatus == 1) {
                                    cb_device_light.setChecked(true);
                                } else {
                                    cb_device_light.setChecked(false);
                                }
                                frameReverseStatus();
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Called from the click path, so the no-argument Handler is bound to the main thread and its
     * views are touched directly. On success, rl_alarm visibility follows the new plan state, the
     * same way getAlarmStatus sets it on load.
     */
    private void modifyAlarmPlan(final boolean isChecked) {
        Business.getInstance().modifyAlarmStatus(isChecked, mChannelUUID, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        Toast.makeText(CameraDetailActivity.this, R.string.toast_alarmplan_modifyalarmstatus_success, Toast.LENGTH_LONG).show();
                        if (isChecked) {
                            rl_alarm.setVisibility(View.VISIBLE);
                        } else {
                            rl_alarm.setVisibility(View.GONE);
                        }
                        break;
                    }
                    default: {
                        Toast.makeText(CameraDetailActivity.this, R.string.toast_alarmplan_modifyalarmstatus_failed, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Sends "on" or "off" to match the box. Only a toast reports the outcome.
     */
    private void modifyBreathingLight(String breathingStatus) {
        Business.getInstance().modifyBreathingLight(breathingStatus, mChannelUUID, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        Toast.makeText(CameraDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        Toast.makeText(CameraDetailActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });
    }

    /**
     * An arg1 of 1 means the picture is reversed. Success continues the chain with getAlarmStatus,
     * its last link.
     */
    private void frameReverseStatus() {
        Business.getInstance().frameReverseStatus(mChannelUUID, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        final int reverseStatus = msg.arg1;
                        CameraDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (reverseStatus == 1) {
                                    cb_camera_reverse.setChecked(true);
                                } else {
                                    cb_camera_reverse.setChecked(false);
                                }
                                getAlarmStatus();
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Last step of the chain. An arg1 of 1 checks the monitoring box and shows rl_alarm; anything
     * else hides the row, so it is visible only while the plan is on.
     */
    private void getAlarmStatus() {
        Business.getInstance().getAlarmStatus(mChannelUUID, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        final int alarmStatus = msg.arg1;
                        CameraDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (alarmStatus == 1) {
                                    cb_device_check.setChecked(true);
                                    rl_alarm.setVisibility(View.VISIBLE);
                                } else {
                                    cb_device_check.setChecked(false);
                                    rl_alarm.setVisibility(View.GONE);
                                }
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends "reverse" or "normal" to match the box. Only a toast reports the outcome.
     */
    private void modifyFrameReverseStatus(String reverseStatus) {
        Business.getInstance().modifyFrameReverseStatus(reverseStatus, mChannelUUID, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        Toast.makeText(CameraDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        Toast.makeText(CameraDetailActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 298:
                ToastUtil.show((String) msg.obj);
                break;
            case 301:
                LcListEntity lcListEntity = (LcListEntity) msg.obj;
                // Every entry is scanned. If none matches deviceCode, the version keeps the model
                // text and the alarm box keeps its layout state, but the chain still goes on with
                // currentDeviceWifi.
                for (int i = 0; i < lcListEntity.getData().size(); i++) {
                    if (deviceCode.equals(lcListEntity.getData().get(i).getDeviceId())) {
                        tv_device_version.setText(lcListEntity.getData().get(i).getVersion());
                        if (lcListEntity.getData().get(i).getAlarmStatus().equals("1")) {
                            cb_device_alarm.setChecked(true);
                        } else {
                            cb_device_alarm.setChecked(false);
                        }
                    }
                }
                currentDeviceWifi();
                break;
            case 309:
                ToastUtil.show("修改报警消息提醒成功");
                break;

            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both room pickers opened from onClick. The returned addressId is mapped back to
        // a room name for display. A null intent or a missing addressId leaves the address text
        // unchanged.
        if ((requestCode == 250) || (requestCode == 1009)) {
            if (data != null) {
                if (data.getExtras().get("addressId") != null) {
                    String addressId = data.getExtras().get("addressId").toString();
                    tv_device_address.setText(AddressNameUtil.getAddressName(addressId));
                }
            }
        }
    }

    /**
     * Requests every third-party device of the current house, using the houseId stored in
     * preferences, or an empty string when none is saved. Only a response with flag 1 becomes
     * message 301 and continues the status chain.
     */
    private synchronized void getLcDeviceList() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        instans.requestPostByAsynewApi("thirdDevice/deviceList?", parms, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("findDevices", "onSuccess()" + response);
                LcListEntity entity = JSON.parseObject(response, LcListEntity.class);
                //成功
                if (1 == entity.getFlag()) {
                    Message msg = getHandler().obtainMessage(301);
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String ex) {
                Message msg = getHandler().obtainMessage(298);
                msg.obj = ex;
                callBackUiThread(msg);
            }
        });
    }
}
