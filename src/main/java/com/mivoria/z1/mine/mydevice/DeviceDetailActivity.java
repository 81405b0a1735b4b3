/*
 * Shows and edits one smart device's details, identified by the "ziId" extra, and sends its
 * settings to the server. Every visible resume calls queryDeviceDetail. That response passes
 * through callBackUiThread into setDeviceInfo, which stores the device state in fields and hides
 * or shows rows by model and feature flags. onClick and the delete listener read that stored state
 * (online flag, voiceId, nowVersion, isOwner, isVirtual) to open sub-screens or start requests
 * such as child lock, night light, no-disturb, reset and 485 address. Each request reports back by
 * posting a numbered Message to callBackUiThread, which dismisses the shared loading dialog and
 * updates the views.
 */
package com.mivoria.z1.mine.mydevice;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.floor.ChooseRoomInFloorActivity;
import com.mivoria.z1.database.entity.LockEvent;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.Z1DetailEntity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.devicelog.v2.DeviceLogV2Activity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.fragment.person.upgrade.DeviceUpgradeActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.ui.widget.Input485AddressDialog;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.adapter.DeviceTagAdapter;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Because initListener passes this to setOnClickListener, BaseActivity must act as the click
 * listener, and all plain view clicks end up in onClick below. Network results come back through
 * the overridden callBackUiThread, keyed by message code.
 */
public class DeviceDetailActivity extends BaseActivity {
    private RelativeLayout deviceLogRl, deviceSyncInfoRl, resetRl, deviceVoiceRl, deviceVoiceSetRl, deviceNameRl, deviceShareRl,
            deviceLockRl, deviceCur485AddressRl, deviceLockDeclRl, devicePositionRl;
    private TextView deleteDeviceTv, deviceMac, deviceWifi, deviceOwner, deviceHardVersion, deviceSolidVersion, deviceMacTxt, deviceNameTv, devicePositionTv;
    private TitleView mTitle;
    private LinearLayout noWifiTv, ll_frequentOffline;
    private Bitmap bitmap;
    private ImageView noWifiBg, deviceIcon;
    private CheckBox lockVoiceCb, nightLightCb, voiceSetCb;
    private String userId, childControl;
    /**
     * Replaced by each successful detail response (code 43). The online checks in onClick and the
     * 485 dialog's default address read from it. Until the first response arrives, it holds a
     * freshly constructed entity.
     */
    private Z1DetailEntity detailEntity = new Z1DetailEntity();
    /**
     * Static, so every instance of this activity shares the value and it outlives any one screen.
     * setDeviceInfo sets it from childControl before the volume branch reads it, and codes 110 and
     * 111 overwrite it.
     */
    static boolean childControlLock;
    /**
     * Device id from the intent. It is sent as "ziId" in every request and shown as the MAC text
     * in setDeviceInfo.
     */
    private String ziId;
    /**
     * voiceControlRe starts at "6" and changes only when the no-disturb config has a non-empty
     * preVolume. It is passed on to DeviceVoiceSetActivity. voiceControl stays null until
     * setVoiceControl runs.
     */
    private String voiceControl, voiceControlRe = "6";
    private String voiceSwitch;
    /**
     * Read from the "isOwner" extra. Only the value 1 allows sharing and firmware upgrade, and
     * only then is the OTA badge refreshed.
     */
    private int isOwner;
    private TextView updateSolidTv, mVoiceStageTv, mVoiceHigh, mVoiceStageSetTv, mVoiceStageTimeTv;
    private String deviceVersion;
    private String nowVersion;
    /**
     * Set to "1" or "0" from the server's OTA flag, and only for owners. Forwarded to
     * SolidVersionActivity as "isNewOtaFlag".
     */
    private String IsNewOtaFlag = "0";
    private String subVersion = "";
    private String standardCode = "";
    /**
     * Id of the no-disturb config, filled from data.getNoDisturb(). While it stays empty, tapping
     * the no-disturb switch opens the setup screen instead of toggling.
     */
    private String voiceId = "";
    private RelativeLayout rl_device_solid_version;
    private RelativeLayout rl_device_night_light;
    private TextView tv_night_light_state;

    /**
     * True when the server marks the device virtual or its wifi name is "wifi_virtual". Most
     * actions then only call VirtualHouseUtils.showTips() instead of doing anything.
     */
    private boolean isVirtual = false;
    /**
     * Created lazily by initLoadDialog and reused afterwards. Every result code for a settings
     * request dismisses it if it exists.
     */
    private LoadingDialog mLoadingDialog;
    private RecyclerView deviceTagRc;
    private DeviceTagAdapter mAdapter;
    /**
     * Holds the server's tag list once one with entries arrives. It is handed to a new
     * DeviceTagAdapter on each such refresh.
     */
    private List<Z1DetailEntity.DataBean.TagsBean> dataList = new ArrayList<>();
    private boolean isShowAll;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        // The intent is expected to carry "ziId" and "deviceVersion" together. deviceVersion is
        // read only when ziId is present.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("ziId") != null) {
                ziId = getIntent().getExtras().get("ziId").toString();
                deviceVersion = getIntent().getExtras().get("deviceVersion").toString();
            }
        }
        // Cast to int, so the caller must put "isOwner" as an Integer extra.
        isOwner = (int) getIntent().getExtras().get("isOwner");
        // initView must run before initListener, because the listeners are attached to the views
        // that initView looks up.
        initView();
        initListener();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        // The stored "userphone" value is used as the userId parameter of the detail query, with
        // an empty string as the default.
        userId = SharedpreferencesUtil.get("userphone", "");
        rl_device_night_light = (RelativeLayout) findViewById(R.id.rl_device_night_light);
        rl_device_solid_version = (RelativeLayout) findViewById(R.id.rl_device_solid_version);
        deviceIcon = (ImageView) findViewById(R.id.iv_device_icon);
        mVoiceHigh = (TextView) findViewById(R.id.tv_voice_high);
        updateSolidTv = (TextView) findViewById(R.id.tv_red_to_update_solid);
        lockVoiceCb = (CheckBox) findViewById(R.id.cb_voice_lock);
        nightLightCb = (CheckBox) findViewById(R.id.cb_voice_night_light);
        voiceSetCb = (CheckBox) findViewById(R.id.cb_voice_set);
        noWifiTv = (LinearLayout) findViewById(R.id.tv_no_wifi);
        ll_frequentOffline = (LinearLayout) findViewById(R.id.ll_frequentOffline);
        deviceOwner = (TextView) findViewById(R.id.tv_device_owner);
        deviceHardVersion = (TextView) findViewById(R.id.tv_device_hard_version);
        deviceSolidVersion = (TextView) findViewById(R.id.tv_device_solid_version);
        deviceMac = (TextView) findViewById(R.id.iv_user_modifyPw_mac);
        deviceMacTxt = (TextView) findViewById(R.id.tv_device_mac);
        deviceWifi = (TextView) findViewById(R.id.tv_wifi_name);
        tv_night_light_state = (TextView) findViewById(R.id.tv_night_light_state);
        deviceLogRl = (RelativeLayout) findViewById(R.id.rl_device_log);
        deviceVoiceRl = (RelativeLayout) findViewById(R.id.rl_device_voice);
        deviceVoiceSetRl = (RelativeLayout) findViewById(R.id.rl_device_voice_set);
        deviceCur485AddressRl = (RelativeLayout) findViewById(R.id.rl_device_485_address);
        deviceSyncInfoRl = (RelativeLayout) findViewById(R.id.rl_device_syncinfo);
        deviceLockRl = (RelativeLayout) findViewById(R.id.rl_device_lock);
        deviceLockDeclRl = (RelativeLayout) findViewById(R.id.rl_lock_declare);
        resetRl = (RelativeLayout) findViewById(R.id.rl_reset);
        deviceNameRl = (RelativeLayout) findViewById(R.id.rl_device_detail_top);
        devicePositionRl = (RelativeLayout) findViewById(R.id.rl_device_position);
        deviceShareRl = (RelativeLayout) findViewById(R.id.rl_device_share);
        deviceNameTv = (TextView) findViewById(R.id.tv_device_name);
        devicePositionTv = (TextView) findViewById(R.id.tv_device_address);
        deleteDeviceTv = (TextView) findViewById(R.id.tv_delete_device);

        mTitle = (com.mivoria.z1.view.TitleView) findViewById(R.id.title_device_detail);
        // The title, name and position rows are first filled from the intent extras "deviceName"
        // and "devicePosition". They are updated later only by onActivityResult, not by the detail
        // response.
        mTitle.setHead(getIntent().getExtras().get("deviceName").toString());
        deviceNameTv.setText(getIntent().getExtras().get("deviceName").toString());
        devicePositionTv.setText(getIntent().getExtras().get("devicePosition").toString());
        mVoiceStageTv = (TextView) findViewById(R.id.tv_voice_stage);
        mVoiceStageSetTv = (TextView) findViewById(R.id.tv_voice_stage_set);
        mVoiceStageTimeTv = (TextView) findViewById(R.id.tv_voice_stage_time);
        deviceTagRc = (RecyclerView) findViewById(R.id.rc_device_tag);

        mTitle.setTitleListener(new OnTitleItemClickListener() {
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
        // Picks an initial icon before any server data arrives. The "deviceIcon" extra URL wins.
        // Otherwise deviceVersion "2" selects pic_a2, and the remaining cases choose by the
        // hardware label's text. setDeviceInfo may replace the image later if the server returns
        // an icon.
        if (DensityUtil.isNetworkConnected(this)) {
            if (getIntent().getExtras().get("deviceIcon") != null) {
                GlideExts.INSTANCE.load(getIntent().getExtras().get("deviceIcon").toString(), deviceIcon, R.drawable.adddevice_default);
            } else {
                if (deviceVersion != null && deviceVersion.equals("2")) {
                    deviceIcon.setImageResource(R.drawable.pic_a2);
                }else {
                    if (deviceHardVersion.getText().equals("A1联机版")) {
                        deviceIcon.setImageResource(R.drawable.pic_z1_online);
                    }else {
                        deviceIcon.setImageResource(R.drawable.pic_a1);
                    }
                }
            }
        } else {
            // With no network, no icon is set and only a toast is shown.
            ToastUtil.show(R.string.net_error);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initListener() {
        // These views all dispatch to this activity's onClick by view id. The delete text is the
        // only one that gets its own listener.
        ll_frequentOffline.setOnClickListener(this);
        deviceMac.setOnClickListener(this);
        deviceHardVersion.setOnClickListener(this);
        lockVoiceCb.setOnClickListener(this);
        nightLightCb.setOnClickListener(this);
        voiceSetCb.setOnClickListener(this);
        deviceNameRl.setOnClickListener(this);
        devicePositionRl.setOnClickListener(this);
        deviceShareRl.setOnClickListener(this);
        deviceCur485AddressRl.setOnClickListener(this);
        deviceSyncInfoRl.setOnClickListener(this);
        // NoDoubleClickListener wraps the delete action so that repeated taps go through
        // onNoDoubleClick. Deleting needs a network connection and a non-virtual device.
        deleteDeviceTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (DensityUtil.isNetworkConnected(getApplicationContext())) {
                    if (isVirtual) {
                        VirtualHouseUtils.INSTANCE.showTips();
                    } else {
                        // "upgradeStatus" is an optional extra. When its string form is exactly
                        // "3" or "5", deletion takes two confirmations instead of one. Any other
                        // value, an empty one, or a missing one gives the single dialog.
                        if (getIntent().getExtras().get("upgradeStatus") != null
                                && !getIntent().getExtras().get("upgradeStatus").toString().isEmpty()
                                && (getIntent().getExtras().get("upgradeStatus").toString().equals("3")
                                || getIntent().getExtras().get("upgradeStatus").toString().equals("5"))) {
                            // The outer dialog's confirm (position 1) only opens a second,
                            // stronger warning, and deleteDevice runs only if that one is
                            // confirmed too. Both dialogs are non-cancelable, so the user must
                            // press a button.
                            final ConfirmDialog dialog = new ConfirmDialog(UniKongApp.getActivity(), new Callback() {
                                @Override
                                public void callback(int position) {
                                    if (position == 1) {
                                        ConfirmDialog dialog = new ConfirmDialog(UniKongApp.getActivity(), new Callback() {
                                            @Override
                                            public void callback(int position) {
                                                if (position == 1) {
                                                    deleteDevice();
                                                }
                                            }
                                        });
                                        dialog.setContent("请尝试重新升级直到成功为止，否则该网关只能返厂维修，确定要删除吗？");
                                        dialog.setCancleBtn(R.string.cancel);
                                        dialog.setSureBtn(R.string.sure);
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }
                                }
                            });
                            dialog.setContent("升级失败之后请继续尝试重新升级，否则该网关将无法继续使用，确定要删除吗？");
                            dialog.setCancleBtn(R.string.cancel);
                            dialog.setSureBtn(R.string.sure);
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            // Normal path: one non-cancelable confirmation, and position 1 calls
                            // deleteDevice.
                            ConfirmDialog dialog = new ConfirmDialog(UniKongApp.getActivity(), new Callback() {
                                @Override
                                public void callback(int position) {
                                    if (position == 1) {
                                        deleteDevice();
                                    }
                                }
                            });
                            dialog.setContent(R.string.sure_delete_device);
                            dialog.setCancleBtn(R.string.cancel);
                            dialog.setSureBtn(R.string.sure);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }
                } else {
                    ToastUtil.show(R.string.net_error);
                }
            }
        });
        noWifiTv.setOnClickListener(this);
        deviceLogRl.setOnClickListener(this);
        deviceVoiceRl.setOnClickListener(this);
        deviceVoiceSetRl.setOnClickListener(this);
        resetRl.setOnClickListener(this);
        rl_device_solid_version.setOnClickListener(this);
    }

    /**
     * 查询设备详情
     */
    private void queryDeviceDetail() {
        // Async GET of the device detail. The result is routed by flag: -401 goes to code 14
        // (session replaced), 1 to code 43 with the whole entity, and anything else to code 44
        // with the message. Called from onResume and again after codes 110 and 111.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("userId", userId);
        netWorkUtil.requestGetByAsy("device/aiDevice/detail?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                Z1DetailEntity entity = JSON.parseObject(result, Z1DetailEntity.class);
                if (-401 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 14;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 43;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 44;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String result) {
                Message msg = Message.obtain();
                msg.what = 44;
                msg.obj = result;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 删除设备
     */
    private void deleteDevice() {
        // Sends the delete request for ziId. Flag 1 posts code 19, which toasts and closes the
        // screen after one second. Any other flag or a failure posts code 20 with the text to
        // toast.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        netWorkUtil.requestPostByAsynewApi("device/aiDevice/delete?", map,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        ResponeEntity entity = JSON.parseObject(result, ResponeEntity.class);
                        if (1 == entity.getFlag()) {
                            Message msg = Message.obtain();
                            msg.what = 19;
                            msg.obj = entity;
                            callBackUiThread(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 20;
                            msg.obj = entity.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        Message msg = Message.obtain();
                        msg.what = 20;
                        msg.obj = result;
                        callBackUiThread(msg);
                    }
                });
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void callBackUiThread(Message msg) {
        // Handles every result code the request methods and onEventMainThread post. Codes not
        // listed here are ignored.
        switch (msg.what) {
            // Session lost: clears the stored session and token ids and closes the Netty
            // connection. After a 1000 ms delay on BaseActivity's handler, it opens LoginActivity
            // and finishes this screen, which gives the toast time to appear.
            case 14:
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                NettyClient.closeCtx();
                ToastUtil.show("用户在其他手机登陆");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(DeviceDetailActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        DeviceDetailActivity.this.finish();
                    }
                }, 1000);
                break;
            // The parsed response is cast but not used further. The delay lets the success toast
            // show before finish() returns to the previous screen.
            case 19:
                ResponeEntity responeEntity = (ResponeEntity) msg.obj;
                ToastUtil.show("删除成功");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceDetailActivity.this.finish();
                    }
                }, 1000);
                break;
            case 20:
                ToastUtil.show((String) msg.obj);
                break;
            // Stores the fresh detail in detailEntity before setDeviceInfo runs, because
            // setDeviceInfo reads the online flag from detailEntity rather than from its parameter.
            // A wifi name of "wifi_virtual" forces isVirtual even when the server flag is false.
            case 43:
                detailEntity = (Z1DetailEntity) msg.obj;
                if (detailEntity.getData() != null) {
                    isVirtual = detailEntity.getData().isVirtual();
                    if ("wifi_virtual".equals(detailEntity.getData().getWifiName())) {
                        isVirtual = true;
                    }
                    setDeviceInfo(detailEntity);
                } else {
                    voiceSwitch = "0";
                    childControlLock = true;
                    mVoiceHigh.setVisibility(View.GONE);
                    mVoiceStageTv.setText("音量已关闭");
                }
                break;
            // Detail query failure: the only effect is closing a loading dialog that a settings
            // request left open.
            case 44:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                break;
            // Child lock confirmed by the server. The obj is the "lock" value that was sent, so
            // "1" checks the box and anything else unchecks it. This undoes the revert onClick did
            // before the request.
            case 108:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                if (((String) msg.obj).equals("1")) {
                    lockVoiceCb.setChecked(true);
                } else {
                    lockVoiceCb.setChecked(false);
                }
                break;
            // Shared failure code for child lock, no-disturb and 485 updates. It only dismisses
            // the dialog, so the checkbox stays in the reverted, pre-tap state.
            case 109:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                break;
            // Posted by onEventMainThread for a successful lock message. It sets the lock on
            // locally, then re-queries so the volume rows match the server.
            case 110:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                lockVoiceCb.setChecked(true);
                childControlLock = true;
                queryDeviceDetail();
                break;
            // Any other lock event message turns the lock off locally and also re-queries.
            case 111:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                lockVoiceCb.setChecked(false);
                childControlLock = false;
                queryDeviceDetail();
                break;
            // The ignore request succeeded, so the frequent-offline banner is hidden until a later
            // detail response shows it again.
            case 112:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ll_frequentOffline.setVisibility(View.GONE);
                break;
            case 113:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                break;
            // No-disturb confirmed. obj is the "open" value sent, so "1" checks the switch. Like
            // 108, it applies the state only after the server agrees.
            case 116:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                if (((String) msg.obj).equals("1")) {
                    voiceSetCb.setChecked(true);
                } else {
                    voiceSetCb.setChecked(false);
                }
                break;
            // Factory reset accepted. Only a toast is shown; the detail fields are refreshed on
            // the next onResume.
            case 266:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show("重置成功");
                break;
            case 267:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                break;
            // Night light confirmed. The box was reverted in onClick, so this flips it back and
            // sets the matching label. Example: tapping an off switch reverts it to unchecked,
            // sends "1", and on success the unchecked branch checks it and shows the open text.
            case 211:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                if (nightLightCb.isChecked()) {
                    tv_night_light_state.setText("夜灯已关闭");
                    nightLightCb.setChecked(false);
                } else {
                    tv_night_light_state.setText("夜灯已打开");
                    nightLightCb.setChecked(true);
                }
                break;
            case 212:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_wifi:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    startActivity(new Intent(this, DeviceLossActivity.class));
                }
                break;
            // Copies the MAC text, which setDeviceInfo fills with ziId, to the clipboard through
            // the system ClipboardManager of UniKongApp's current activity.
            case R.id.iv_user_modifyPw_mac:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    ClipboardManager cmb = (ClipboardManager) UniKongApp.getActivity().getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(deviceMacTxt.getText());
                    cmb.getText(); // 获取粘贴信息
                    Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_device_hard_version:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    // The upgrade screen opens only when the hardware label equals this exact
                    // string. Other hardware names do nothing on tap.
                    if (deviceHardVersion.getText().equals("A1单机版")) {
                        Intent intent = new Intent(UniKongApp.getActivity(), DeviceUpgradeActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            // Rename uses request code 1001. onActivityResult reads the new name from the "data"
            // extra.
            case R.id.rl_device_detail_top:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (DensityUtil.isNetworkConnected(this)) {
                        Intent intent = new Intent(this, RenameDeviceActivity.class);
                        intent.putExtra("name", deviceNameTv.getText().toString());
                        intent.putExtra("ziId", ziId);
                        startActivityForResult(intent, 1001);
                    } else {
                        ToastUtil.show(R.string.net_error);
                    }
                }
                break;
            case R.id.rl_device_position:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    // The home list entry at Constans.deviceNumListPosition decides the flow. A
                    // non-empty floor list opens the floor-aware room chooser; otherwise
                    // ModifyRoomActivity gets the current address id derived from the position
                    // text. Both report back with request code 1009.
                    if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList())) {
                        Intent intent = new Intent(this, ChooseRoomInFloorActivity.class);
                        intent.putExtra("floorList", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList());
                        intent.putExtra("houseTypeName", "房间选择");
                        intent.putExtra("deviceType", "100");
                        intent.putExtra("deviceModel", "0");
                        intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                        intent.putExtra("ziId", ziId);
                        startActivityForResult(intent, 1009);
                    } else {
                        Intent intent = new Intent(UniKongApp.getActivity(), ModifyRoomActivity.class);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("deviceType", "000");
                        intent.putExtra("deviceModel", "0");
                        intent.putExtra("addressId", AddressNameUtil.getAddressId(devicePositionTv.getText().toString()));
                        intent.putExtra("deviceId", ziId);
                        startActivityForResult(intent, 1009);
                    }
                }
                break;
            // Shown whenever the frequent-offline banner is tapped, with no virtual check.
            // Confirming (position 1) calls ignoreFrequentOffline.
            case R.id.ll_frequentOffline:
                ConfirmDialog ignoreDialog = new ConfirmDialog(this, new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            //忽略频繁检测
                            ignoreFrequentOffline();
                        }
                    }
                });
                ignoreDialog.setContent("是否忽略本段时间频繁检测？");
                ignoreDialog.setCancleBtn(R.string.cancel);
                ignoreDialog.setSureBtn(R.string.sure);
                ignoreDialog.setCancelable(false);
                ignoreDialog.show();
                break;
            case R.id.rl_device_log:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (DensityUtil.isNetworkConnected(this)) {
                        Intent intent = new Intent(this, DeviceLogV2Activity.class);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("isOwner", isOwner);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(R.string.net_error);
                    }
                }
                break;
            // Sharing needs network access, a non-virtual device and owner status (isOwner == 1).
            // Non-owners only get a toast.
            case R.id.rl_device_share:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (DensityUtil.isNetworkConnected(this)) {
                        if (isOwner == 1) {
                            Intent intent = new Intent(this, ShareDeviceActivity.class);
                            intent.putExtra("ziId", ziId);
                            startActivity(intent);
                        } else {
                            ToastUtil.show("您没有分享的权限");
                        }
                    } else {
                        ToastUtil.show(R.string.net_error);
                    }
                }
                break;
            // Opens the sync info screen with ziId and the stored houseId. Unlike the other rows,
            // it has no virtual or network check.
            case R.id.rl_device_syncinfo:
                Intent intent = new Intent(this, DeviceSyncInfoActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                startActivity(intent);
                break;
            case R.id.rl_device_voice:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (DensityUtil.isNetworkConnected(this)) {
                        // The voice screen opens only when a detail response has arrived and
                        // reports online "1". It receives the voiceControl and voiceSwitch values
                        // that setDeviceInfo stored.
                        if (detailEntity.getData() != null && !TextUtils.isEmpty(detailEntity.getData().getOnline()) && detailEntity.getData().getOnline().equals("1")) {
                            Intent intent3 = new Intent(this, DeviceVoiceActivity.class);
                            intent3.putExtra("ziId", ziId);
                            intent3.putExtra("isOwner", isOwner);
                            intent3.putExtra("voiceControl", voiceControl);
                            intent3.putExtra("voiceSwitch", voiceSwitch);
                            startActivity(intent3);
                        } else {
                            ToastUtil.show("设备不在线，设置失败");
                        }
                    } else {
                        ToastUtil.show(R.string.net_error);
                    }
                }
                break;
            case R.id.rl_device_voice_set:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (DensityUtil.isNetworkConnected(this)) {
                        if (detailEntity.getData() != null && !TextUtils.isEmpty(detailEntity.getData().getOnline()) && detailEntity.getData().getOnline().equals("1")) {
                            Intent intent2 = new Intent(this, DeviceVoiceSetActivity.class);
                            intent2.putExtra("ziId", ziId);
                            intent2.putExtra("isOwner", isOwner);
                            intent2.putExtra("voiceSwitch", voiceSwitch);
                            intent2.putExtra("voiceId", voiceId);
                            // An empty no-disturb volume text means no config was loaded, so fixed
                            // defaults are sent: volume "1", restore "6", and the time range
                            // shown. Otherwise the screen gets the values currently displayed.
                            if (mVoiceStageSetTv.getText().toString().isEmpty()) {
                                intent2.putExtra("voiceControl", "1");
                                intent2.putExtra("voiceControlRe", "6");
                                intent2.putExtra("voiceTime", "00:00 - 20:00");
                            } else {
                                intent2.putExtra("voiceControl", mVoiceStageSetTv.getText().toString());
                                intent2.putExtra("voiceControlRe", voiceControlRe);
                                intent2.putExtra("voiceTime", mVoiceStageTimeTv.getText().toString());
                            }
                            startActivity(intent2);
                        } else {
                            ToastUtil.show("设备不在线，设置失败");
                        }
                    } else {
                        ToastUtil.show(R.string.net_error);
                    }
                }
                break;
            case R.id.rl_reset:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    final ConfirmDialog resetDialog = new ConfirmDialog(this, new Callback() {
                        @Override
                        public void callback(int position) {
                            if (position == 1) {
                                aideviceReset();
                            }
                        }
                    });
                    resetDialog.setContent("是否确定恢复出厂设置？");
                    resetDialog.setCancleBtn(R.string.cancel);
                    resetDialog.setSureBtn(R.string.sure);
                    resetDialog.setCancelable(false);
                    resetDialog.show();
                }
                break;
            case R.id.cb_voice_set:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (DensityUtil.isNetworkConnected(this)) {
                        // With no stored config (empty volume text or empty voiceId), the tap
                        // reverts the box and opens the setup screen with the defaults. When a
                        // config exists it reverts the box and calls setNoDisturb.
                        if (mVoiceStageSetTv.getText().toString().isEmpty() || voiceId.isEmpty()) {
                            voiceSetCb.setChecked(!voiceSetCb.isChecked());
                            if (detailEntity.getData() != null && !TextUtils.isEmpty(detailEntity.getData().getOnline()) && detailEntity.getData().getOnline().equals("1")) {
                                Intent intent2 = new Intent(this, DeviceVoiceSetActivity.class);
                                intent2.putExtra("ziId", ziId);
                                intent2.putExtra("isOwner", isOwner);
                                intent2.putExtra("voiceSwitch", voiceSwitch);
                                intent2.putExtra("voiceId", voiceId);
                                intent2.putExtra("voiceControl", "1");
                                intent2.putExtra("voiceControlRe", "6");
                                intent2.putExtra("voiceTime", "00:00 - 20:00");
                                startActivity(intent2);
                            } else {
                                ToastUtil.show("设备不在线，设置失败");
                            }
                        } else {
                            // Sends the opposite of the reverted state. If the box became checked,
                            // it is unchecked again and "1" (open) is requested; code 116 then
                            // sets the final state.
                            if (detailEntity.getData().getOnline().equals("1")) {
                                if (voiceSetCb.isChecked()) {
                                    voiceSetCb.setChecked(false);
                                    setNoDisturb("1");
                                } else {
                                    voiceSetCb.setChecked(true);
                                    setNoDisturb("0");
                                }
                            } else {
                                if (voiceSetCb.isChecked()) {
                                    voiceSetCb.setChecked(false);
                                } else {
                                    voiceSetCb.setChecked(true);
                                }
                                ToastUtil.show("设备不在线，设置失败");
                            }
                        }
                    } else {
                        // Offline network: the automatic toggle is undone and nothing is sent.
                        if (voiceSetCb.isChecked()) {
                            voiceSetCb.setChecked(false);
                        } else {
                            voiceSetCb.setChecked(true);
                        }
                        ToastUtil.show(R.string.net_error);
                    }
                }
                break;
            case R.id.cb_voice_lock:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (DensityUtil.isNetworkConnected(this)) {
                        // Same revert-then-request pattern as no-disturb. "1" is sent when the
                        // user turned the lock on. The loading dialog stays up until code 108 or
                        // 109 arrives.
                        if (detailEntity.getData() != null && detailEntity.getData().getOnline().equals("1")) {
                            if (lockVoiceCb.isChecked()) {
                                lockVoiceCb.setChecked(false);
                                initLoadDialog();
                                childLockSwitch("1");
                            } else {
                                lockVoiceCb.setChecked(true);
                                initLoadDialog();
                                childLockSwitch("0");
                            }
                        } else {
                            if (lockVoiceCb.isChecked()) {
                                lockVoiceCb.setChecked(false);
                            } else {
                                lockVoiceCb.setChecked(true);
                            }
                            ToastUtil.show("设备不在线，设置失败");
                        }
                    } else {
                        if (lockVoiceCb.isChecked()) {
                            lockVoiceCb.setChecked(false);
                        } else {
                            lockVoiceCb.setChecked(true);
                        }
                        ToastUtil.show(R.string.net_error);
                    }
                }
                break;
            // Night light toggle. Unlike the lock case, it reads detailEntity.getData() without a
            // null check, so it relies on a detail response having arrived.
            case R.id.cb_voice_night_light:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (DensityUtil.isNetworkConnected(this)) {
                        if (detailEntity.getData().getOnline().equals("1")) {
                            if (nightLightCb.isChecked()) {
                                nightLightCb.setChecked(false);
                                initLoadDialog();
                                nightLight("1");
                            } else {
                                nightLightCb.setChecked(true);
                                initLoadDialog();
                                nightLight("0");
                            }
                        } else {
                            if (nightLightCb.isChecked()) {
                                nightLightCb.setChecked(false);
                            } else {
                                nightLightCb.setChecked(true);
                            }
                            ToastUtil.show("设备不在线，设置失败");
                        }
                    } else {
                        if (nightLightCb.isChecked()) {
                            nightLightCb.setChecked(false);
                        } else {
                            nightLightCb.setChecked(true);
                        }
                        ToastUtil.show(R.string.net_error);
                    }
                }
                break;
            case R.id.rl_device_solid_version:
                if (isVirtual) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    // Only owners can open the firmware screen, and only after a detail response
                    // has set nowVersion. Before that, the tap does nothing.
                    if (isOwner == 1) {
                        if (nowVersion != null) {
                            Intent intent1 = new Intent(this, SolidVersionActivity.class);
                            intent1.putExtra("deviceVersion", deviceVersion);
                            intent1.putExtra("nowVersion", nowVersion);
                            intent1.putExtra("ziId", ziId);
                            intent1.putExtra("isNewOtaFlag", IsNewOtaFlag);
                            intent1.putExtra("subVersion", subVersion);
                            intent1.putExtra("standardCode", standardCode);
                            startActivity(intent1);
                        }
                    } else {
                        ToastUtil.show("您没有升级权限");
                    }
                }
                break;
            // The dialog's default comes from the last loaded detail. On confirm, the entered text
            // is sent as-is by update485Address.
            case R.id.rl_device_485_address:
                if (detailEntity.getData() == null) {
                    break;
                }
                Input485AddressDialog input485AddressDialog = new Input485AddressDialog(this);
                input485AddressDialog.setDefaultAddress(detailEntity.getData().getAddress485())
                        .setOnConfirmListener(new Input485AddressDialog.OnConfirmListener() {
                            @Override
                            public void confirm(String address) {
                                update485Address(address);

                            }
                        }).show();
                break;
        }

    }

    /**
     * Re-queries on every resume, including the first one after onCreate and every return from the
     * rename, room, voice and firmware screens, so the shown state follows the server.
     */
    public void onResume() {
        super.onResume();
        queryDeviceDetail();
    }

    /**
     * Reuses one LoadingDialog per activity. Callers must make sure a later result code dismisses
     * it, since nothing here hides it.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("设置中…");
        mLoadingDialog.show();
    }

    /**
     * Posts the no-disturb config with the stored voiceId and the volume currently shown. It shows
     * the loading dialog itself, so the caller does not call initLoadDialog.
     */
    private void setNoDisturb(String open) {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", voiceId);
        map.put("ziId", ziId);
        map.put("open", open);
        map.put("volume", mVoiceStageSetTv.getText().toString());
        netWorkUtil.requestPostByAsynewApi("aiDevice/config/setNoDisturb?", map,
                new NetWorkUtil.ReqCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        BaseVersion5Entity entity = JSON.parseObject(result, BaseVersion5Entity.class);
                        if (1 == entity.getFlag()) {
                            Message msg = Message.obtain();
                            msg.what = 116;
                            // open is effectively final, so the callback can pass the requested
                            // value to code 116 and the handler can set the checkbox to match.
                            msg.obj = open;
                            callBackUiThread(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 109;
                            msg.obj = entity.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        Message msg = Message.obtain();
                        msg.what = 109;
                        msg.obj = result;
                        callBackUiThread(msg);
                    }
                });
    }

    /**
     * Posts the new 485 address as query parameters with an empty JSON body. Flag 1 toasts and
     * updates the address label directly in the callback instead of posting a message code.
     */
    private void update485Address(String address) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("address485", address);
        netWorkUtil.requestPostByAsyBody("subset/centralair/modify485?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("childLockSwitch", "ShareDeviceActivity onSuccess()" + result);
                BaseVersion5Entity entity = JSON.parseObject(result, BaseVersion5Entity.class);
                // A non-1 flag gives no feedback here. Only a transport failure reaches code 109.
                if (1 == entity.getFlag()) {
                    ToastUtil.show("修改成功");
                    TextView tv_485address = ((TextView) findViewById(R.id.tv_485_cur_address));
                    tv_485address.setText("当前地址：" + address);
                }
            }

            @Override
            public void onFail(String result) {
                Message msg = Message.obtain();
                msg.what = 109;
                msg.obj = result;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Posts the child lock state ("1" on, "0" off) for ziId. The caller shows the loading dialog
     * beforehand. The sent value comes back as obj of code 108 so the checkbox can be set to what
     * the server accepted.
     */
    private void childLockSwitch(final String sendMsg) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("lock", sendMsg);
        map.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("device/aiDevice/childLockSwitch?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("childLockSwitch", "ShareDeviceActivity onSuccess()" + result);
                BaseVersion5Entity entity = JSON.parseObject(result, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 108;
                    msg.obj = sendMsg;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 109;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String result) {
                Message msg = Message.obtain();
                msg.what = 109;
                msg.obj = result;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 恢复出厂设置
     */
    private void aideviceReset() {
        // Factory reset is sent as a GET with only ziId. Flag 1 posts code 266, anything else or a
        // failure posts 267, and both close the loading dialog.
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        netWorkUtil.requestGetByAsy("device/aiDevice/reset?", map,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DeviceSimpleEntity entity = JSON.parseObject(result,
                                DeviceSimpleEntity.class);
                        if (1 == entity.getFlag()) {
                            Message msg = Message.obtain();
                            msg.what = 266;
                            msg.obj = entity;
                            // The handler for 266 reads neither obj nor arg1; it only shows the
                            // success toast.
                            msg.arg1 = 0;
                            callBackUiThread(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 267;
                            msg.obj = entity.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        Message msg = Message.obtain();
                        msg.what = 267;
                        msg.obj = result;
                        callBackUiThread(msg);
                    }
                });
    }

    /**
     * 忽略频繁检测
     */
    private void ignoreFrequentOffline() {
        // Asks the server to ignore the current frequent-offline period. Success (112) hides the
        // banner, and failure (113) only closes the dialog.
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);

        netWorkUtil.requestPostByAsynewApi("device/aiDevice/ignoreFrequentOffline?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("ignoreFrequentOffline", "onSuccess: " + result);
                SimpleEntty entty = JSON.parseObject(result, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 112;
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 113;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String result) {
                Message msg = Message.obtain();
                msg.what = 113;
                msg.obj = result;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 夜灯模式
     */
    private void nightLight(String sendMsg) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("open", sendMsg);
        netWorkUtil.requestPostByAsynewApi("device/aiDevice/nightLightSwitch?", map,
                new NetWorkUtil.ReqCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.INSTANCE.i("nightLight", "onSuccess: " + result);
                        SimpleEntty entty = JSON.parseObject(result, SimpleEntty.class);
                        if (1 == entty.getFlag()) {
                            Message msg = Message.obtain();
                            msg.what = 211;
                            msg.obj = entty;
                            callBackUiThread(msg);
                        } else if (5003 == entty.getFlag()) {
                            NettyClient.getInstance();
                            Message msg = Message.obtain();
                            msg.what = 212;
                            msg.obj = entty.getMsg();
                            callBackUiThread(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 212;
                            msg.obj = entty.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        Message msg = Message.obtain();
                        msg.what = 212;
                        msg.obj = result;
                        callBackUiThread(msg);
                    }
                });
    }

    /**
     * 设备介绍
     *
     * @param entity
     */
    private void setDeviceInfo(Z1DetailEntity entity) {
        // The MAC row shows ziId, not a field of the response.
        deviceMacTxt.setText(ziId);
        // Reads the online flag from detailEntity, which callBackUiThread set to this same entity
        // just before the call. Offline hides the lock declaration row and shows the
        // not-connected text.
        if (detailEntity.getData().getOnline().equals("1")) {
            noWifiTv.setVisibility(View.GONE);
            deviceLockDeclRl.setVisibility(View.VISIBLE);
        } else {
            noWifiTv.setVisibility(View.VISIBLE);
            deviceWifi.setText(R.string.Unconnected);
            deviceLockDeclRl.setVisibility(View.GONE);
        }
        if (entity.getData() != null) {
            Z1DetailEntity.DataBean data = entity.getData();
            Z1DetailEntity.DataBean.SoftwaresBean softwares = data.getSoftwares();
            // Feature flags hide rows and never re-show them. A row hidden once stays hidden for
            // the life of this screen, even if a later response sets the flag.
            if (softwares != null) {
                if (!softwares.isVoice()) {
                    deviceLockRl.setVisibility(View.GONE);
                    deviceLockDeclRl.setVisibility(View.GONE);
                    deviceVoiceRl.setVisibility(View.GONE);
                }
                if (!softwares.isNoDisturb()) {
                    deviceVoiceSetRl.setVisibility(View.GONE);
                }

                if (!softwares.isCentralAir()) {
                    deviceSyncInfoRl.setVisibility(View.GONE);
                    deviceCur485AddressRl.setVisibility(View.GONE);
                }
            }
            ((TextView) findViewById(R.id.tv_485_cur_address)).setText("当前地址：" + data.getAddress485());
            this.subVersion = data.getSubVersion();
            this.standardCode = data.getStandardCode();
            // Model code "B19" hides the reset row and its description.
            if ("B19".equals(standardCode)) {
                resetRl.setVisibility(View.GONE);
                findViewById(R.id.rl_reset_declare).setVisibility(View.GONE);
            }
            deviceOwner.setText(data.getOwnerUserName());
            // A server icon replaces whatever initView chose. An empty icon keeps the earlier
            // image.
            if (!TextUtils.isEmpty(data.getIcon())) {
                GlideExts.INSTANCE.load(data.getIcon(), deviceIcon, R.drawable.adddevice_default);
            }
            deviceHardVersion.setText(data.getStandardName());
            deviceSolidVersion.setText(data.getFirmwareVersion());
            // nowVersion being non-null is what lets owners open the firmware screen.
            nowVersion = data.getFirmwareVersion();
            // Repeats the online check on data. When online, the wifi name and the
            // frequent-offline banner come from the response; when offline, the banner keeps its
            // last visibility.
            if (data.getOnline().equals("1")) {
                noWifiTv.setVisibility(View.GONE);
                if (data.getWifiName() != null) {
                    deviceWifi.setText(data.getWifiName());
                }
                if (data.isFrequentOffline()) {
                    ll_frequentOffline.setVisibility(View.VISIBLE);
                } else {
                    ll_frequentOffline.setVisibility(View.GONE);
                }
            } else {
                noWifiTv.setVisibility(View.VISIBLE);
                deviceWifi.setText("未连接");
            }

            // Values other than "0" and "1" leave childControl and the static lock unchanged from
            // before.
            if (data.getChildControl() != null) {
                switch (data.getChildControl()) {
                    case "0":
                        this.childControl = "0";
                        lockVoiceCb.setChecked(false);
                        childControlLock = false;
                        break;
                    case "1":
                        this.childControl = "1";
                        lockVoiceCb.setChecked(true);
                        childControlLock = true;
                        break;
                }
            }

            // Models matched by this name, code "YK1", or codes containing "B3" or "B4" lose all
            // voice, no-disturb and lock rows, whatever the software flags say.
            if (data.getStandardName().equals("小水滴") || data.getStandardCode().equals("YK1")
                    || data.getStandardCode().contains("B3") || data.getStandardCode().contains("B4")) {
                deviceVoiceRl.setVisibility(View.GONE);
                deviceVoiceSetRl.setVisibility(View.GONE);
                deviceLockRl.setVisibility(View.GONE);
                deviceLockDeclRl.setVisibility(View.GONE);
            }

            // The night light row is shown only for codes "A2-L" and "D1-L" and is hidden again on
            // every other refresh.
            if (data.getStandardCode().equals("A2-L") || data.getStandardCode().equals("D1-L")) {
                rl_device_night_light.setVisibility(View.VISIBLE);
            } else {
                rl_device_night_light.setVisibility(View.GONE);
            }

            // Three volume cases. If the lock is on, the closed text shows. If the switch is "1",
            // the level shows with its unit. Otherwise voiceControl is still stored, but the later
            // setText overwrites the level, so the closed text shows. voiceControl is updated in
            // all three when present, for the voice screen.
            if (data.getVoiceControl() != null && childControlLock) {
                setVoiceControl(detailEntity);
                mVoiceHigh.setVisibility(View.GONE);
                mVoiceStageTv.setText("音量已关闭");
            } else {
                if (data.getVoiceControl() != null && "1".equals(data.getVoiceSwitch())) {
                    mVoiceHigh.setVisibility(View.VISIBLE);
                    setVoiceControl(detailEntity);
                    mVoiceStageTv.setText(voiceControl);
                } else {
                    if (data.getVoiceControl() != null) {
                        setVoiceControl(detailEntity);
                        mVoiceStageTv.setText(voiceControl);
                    }
                    mVoiceHigh.setVisibility(View.GONE);
                    mVoiceStageTv.setText("音量已关闭");
                }
            }
            // Loads the no-disturb config: voiceId, volume and time text. These make the
            // no-disturb switch toggle directly instead of opening setup. For example, start
            // "22:00" and end "07:00" would display as "22:00 - 07:00".
            if (data.getNoDisturb() != null) {
                voiceId = data.getNoDisturb().getId();
                mVoiceStageSetTv.setText(data.getNoDisturb().getVolume());
                if (!data.getNoDisturb().getPreVolume().isEmpty()) {
                    voiceControlRe = data.getNoDisturb().getPreVolume();
                }
                mVoiceStageTimeTv.setText(data.getNoDisturb().getStartTime() + " - " + data.getNoDisturb().getEndTime());
                if (data.getNoDisturb().getOpen().equals("1")) {
                    voiceSetCb.setChecked(true);
                } else {
                    voiceSetCb.setChecked(false);
                }
            }
            // Any value other than "0" or "1" keeps the previous voiceSwitch, and a missing value
            // resets it to "0".
            if (data.getVoiceSwitch() != null) {
                switch (data.getVoiceSwitch()) {
                    case "0":
                        this.voiceSwitch = "0";
                        break;
                    case "1":
                        this.voiceSwitch = "1";
                        break;
                }

            } else {
                this.voiceSwitch = "0";
            }
            // Only the exact value "1" counts as on. Null or anything else shows the light as off.
            if (data.getLightFlag() != null && data.getLightFlag().equals("1")) {
                nightLightCb.setChecked(true);
                tv_night_light_state.setText("夜灯已打开");
            } else {
                nightLightCb.setChecked(false);
                tv_night_light_state.setText("夜灯已关闭");
            }
            // The OTA badge and flag are refreshed only for owners. For others the flag stays "0"
            // and the badge keeps its layout visibility.
            if (isOwner == 1) {
                if (data.getIsNewOtaFlag() != null && data.getIsNewOtaFlag().equals("1")) {
                    updateSolidTv.setVisibility(View.VISIBLE);
                    IsNewOtaFlag = "1";
                } else {
                    updateSolidTv.setVisibility(View.GONE);
                    IsNewOtaFlag = "0";
                }
            }
            // A new grid adapter with 4 columns is built on each refresh that has tags. An empty
            // or missing list leaves any earlier adapter in place.
            if (data.getTags() != null && data.getTags().size() != 0) {
                dataList = data.getTags();
                GridLayoutManager layoutManager = new GridLayoutManager(this,4);
                deviceTagRc.setLayoutManager(layoutManager);
                mAdapter = new DeviceTagAdapter(this,dataList,false);
                deviceTagRc.setAdapter(mAdapter);
            }
        }
    }


    /**
     * Copies the response's voiceControl into the field that the voice screen intent and the
     * volume label use.
     */
    private void setVoiceControl(Z1DetailEntity detailEntity) {
        voiceControl = detailEntity.getData().getVoiceControl();
    }


    /**
     * Maps a LockEvent to code 110 when its message equals the exact success text, and to code 111
     * for any other message. Both codes update the lock locally and re-query the detail.
     */
    public void onEventMainThread(LockEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("打开成功")) {
            Message msg1 = new Message();
            msg1.what = 110;
            callBackUiThread(msg1);
        } else {
            Message msg2 = new Message();
            msg2.what = 111;
            callBackUiThread(msg2);
        }
    }

    /**
     * Handles the rename (1001) and room (1009) screens without checking resultCode, so any
     * returned intent with the extra is applied. The room result is an address id, converted to a
     * display name via AddressNameUtil.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    if (data.getExtras().get("data") != null) {
                        deviceNameTv.setText((String) data.getExtras().get("data"));
                    }
                }
                break;
            case 1009:
                if (data != null) {
                    if (data.getExtras().get("devicePosition") != null) {
                        devicePositionTv.setText(AddressNameUtil.getAddressName(data.getExtras().get("devicePosition").toString()));
                    }
                }
                break;
            default:
                break;
        }
    }
}
