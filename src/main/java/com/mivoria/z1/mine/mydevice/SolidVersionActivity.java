/*
 * Shows one device's firmware version, fetches the newest OTA firmware from the server and runs
 * either a local or a remote upgrade. On creation it loads the saved module list, reads intent
 * extras, asks the server for the newest version and sends a UDP scan; when a newer version is
 * offered, the file is downloaded into the external cache dir. Every network callback and the
 * netty EventBus event become a Message whose what code callBackUiThread switches on, so that
 * method is where state and views change. A local upgrade streams the downloaded file with YModem
 * over netty to the device's LAN IP, while a remote upgrade creates a server task and polls its
 * status every two seconds. The flag isUpadate and the texts on the two buttons together block
 * repeated starts and decide whether back needs a confirmation.
 */
package com.mivoria.z1.mine.mydevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SolidUpEvent;
import com.mivoria.z1.database.entity.Z1DetailEntity;
import com.mivoria.z1.database.entity.entity5.UpgradeEntity;
import com.mivoria.z1.database.entity.entitya2.SolidEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.VersionDecalreActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.tcpudp.model.Module;
import com.mivoria.z1.tcpudp.utils.Utils;
import com.mivoria.z1.tcpudp.ymodem.YModem;
import com.mivoria.z1.tcpudp.ymodem.YModemListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.NettyHandlerUtilTry;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.fragment.Scene5Fragment;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Function:固件版本
 **/

public class SolidVersionActivity extends BaseActivity {
    private TitleView mTitleView;
    private RelativeLayout versionDecalreRl;// 版本升级声明
    private RelativeLayout versionUpdateRl;// 版本升级
    private LoadingDialog mLoadingDialog;// 自定义加载框
    private SolidEntity mSolidEntity;// 固件实体类
    private SolidEntity.ObjBean mViewDate;
    private ProgressBar mProgressBar;
    private RelativeLayout newVersion;//版本更新区域
    private TextView nowVersion,newVersionName,toUpadate,serviceUpadate,otaDeclareTv;
    /**
     * True only from the start of a local YModem transfer until it succeeds or fails; the remote
     * path never sets it, so back during a remote upgrade finishes at once.
     */
    private boolean isUpadate = false; //是否在升级中
    private String mSDCardPath;
    private LinearLayout progressLl;
    private TextView progressTv;

    /**
     * Filled by getDeviceIp; an empty value means the device is not known on the LAN and blocks
     * the local upgrade.
     */
    private String deviceIp = ""; //局域网下IP
    /**
     * Read from the "ziId" extra; it is also the SharedPreferences key for a saved IP and the MAC
     * matched in the module list.
     */
    private String ziId = ""; //设备唯一标识
    private String fileName;
    private String filePath;
    /**
     * The downloaded firmware file; it stays null until downloadFile creates it, and
     * startTransmission reads its path and name.
     */
    private File dest;
    private String fileMD5;
    /**
     * Set only by downloadFile; case 307 refuses a local upgrade while it is false.
     */
    private boolean isHaveFile = false;//文件是否下载成功
    /**
     * Sent to the server only when non-empty.
     */
    private String subVersion = ""; //子版本号
    /**
     * Task id from the remote upgrade reply (case 112), sent with every status poll.
     */
    private String taskId = ""; // 远程升级任务Id

    /**
     * 设备状态
     */
    private String deviceStatus = "-1";
    /**
     * Loaded once in onCreate from the "module_list" preferences, before initView runs, because
     * getDeviceIp walks this list.
     */
    private List<Module> mModules;
    private BroadcastReceiver mWifiChangedReceiver;

    /**
     * Built anew by each startTransmission call and null before the first local upgrade.
     */
    private YModem ymodem;


    /**
     * initLoadDialog：初始化加载弹框
     */
    private void initLoadDialog() {
        // One dialog is reused across calls; each caller dismisses it in its own result case.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solid_version);
        // loadDevices must run before initView, since initView calls getDeviceIp, which iterates
        // mModules.
        mModules = loadDevices();
        initView();
        // Shows the loading dialog; the result arrives as case 220 or 221.
        getNewOtaVer();

        // Sends the module scan command through the UDP broadcaster shared by Scene5Fragment, so
        // that devices on the LAN can answer.
        Scene5Fragment.getUdpBroadcast().send(Utils.getCMDScanModules(SolidVersionActivity.this));

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    //=======================初始化视图控件===============================
    private void initView() {
        // The "ziId" and "subVersion" extras must be present, because toString on a missing extra
        // throws.
        ziId = getIntent().getExtras().get("ziId").toString();
        subVersion = getIntent().getExtras().get("subVersion").toString();

        mTitleView = (TitleView) findViewById(R.id.title_solid_version);
        versionDecalreRl = (RelativeLayout) findViewById(R.id.rl_solid_version_declare);
        versionUpdateRl = (RelativeLayout) findViewById(R.id.rl_solid_version_update);
        //TitleView赋值
        mTitleView.setHead(R.string.firmware_version);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Only a local transfer sets isUpadate, so the confirmation dialog appears only
                // then.
                if (isUpadate) {
                    quickOta();
                    return;
                }
                finish();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {

            }
        });

        //初始化变量
        progressTv = (TextView) findViewById(R.id.tv_progress);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_ota);
        newVersion = (RelativeLayout) findViewById(R.id.rl_new_version);
        nowVersion = (TextView) findViewById(R.id.tv_now_version);
        newVersionName = (TextView) findViewById(R.id.tv_new_version_name);
        toUpadate = (TextView) findViewById(R.id.tv_to_update);
        serviceUpadate = (TextView) findViewById(R.id.tv_service_update);
        progressLl = (LinearLayout) findViewById(R.id.ll_progress);
        otaDeclareTv = (TextView) findViewById(R.id.tv_ota_stage_declare);

        toUpadate.setOnClickListener(this);
        serviceUpadate.setOnClickListener(this);

        // The literal "main" means the main board, whose version is fetched by queryDeviceDetail
        // and shown in case 43; any other value is shown as it is.
        if (getIntent().getExtras().get("nowVersion").toString().equals("main")) {
            //主控板版本在详情里获取
            queryDeviceDetail();
        } else {
            nowVersion.setText(getIntent().getExtras().get("nowVersion").toString());
        }

        // The receiver only warns: if the Wi-Fi link drops during a local upgrade it shows a toast
        // and leaves isUpadate and the transfer untouched.
        mWifiChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo wiFiNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((wiFiNetworkInfo == null || !wiFiNetworkInfo.isConnected()) && isUpadate) {
                    Toast.makeText(SolidVersionActivity.this, R.string.Upgrade_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };

        //注册广播，实时更新连接状态
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so each activity instance holds exactly
        // one registration.
        registerReceiver(mWifiChangedReceiver, mFilter);

        // Runs after mModules is loaded, so the list fallback is available.
        getDeviceIp();

        //版本升级声明
        versionDecalreRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SolidVersionActivity.this, VersionDecalreActivity.class);
                intent.putExtra("activity", "SolidVersionActivity");
                intent.putExtra("deviceVersion", getIntent().getExtras().get("deviceVersion").toString());
                intent.putExtra("subVersion", subVersion);
                if (getIntent().getExtras().get("standardCode") != null) {
                    intent.putExtra("standardCode", getIntent().getExtras().get("standardCode").toString());
                }
                startActivity(intent);
            }
        });

        //版本升级
        versionUpdateRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An "isNewOtaFlag" of "1" fetches the version info again, and setViewDate then
                // always downloads and shows the buttons; any other value shows only a toast.
                if(getIntent().getExtras().get("isNewOtaFlag").equals("1")){
                    getNewOtaVer();
                }else{
                    ToastUtil.show(R.string.No_escalation);
                }
            }
        });
    }


    /**
     * 获取设备局域网IP地址
     * */
    private void getDeviceIp(){
        //优先使用sp保存的IP地址
        if(!TextUtils.isEmpty(SharedpreferencesUtil.get(ziId,""))){
            // A saved IP takes priority; the module list is searched only when nothing is saved
            // under ziId.
            deviceIp = SharedpreferencesUtil.get(ziId,"").toString();
        }else{
            //其次从本地保存的模组列表里取IP地址
            for (int i= 0; i<mModules.size(); i++){
                // The loop has no break, so the last module whose MAC equals ziId wins; if none
                // matches, deviceIp keeps its previous value.
                if(mModules.get(i).getMac().equals(ziId)){
                    deviceIp =mModules.get(i).getIp();
                }
            }
        }
        LogUtils.INSTANCE.i("netty", "SolidVersionActivity onCreate()" + deviceIp + "===");
    }

    /**
     * getNewOtaVer:获取最新OTA固件版本信息
     */
    private void getNewOtaVer() {

        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> remap = new HashMap<>();
        remap.put("deviceVersion", getIntent().getExtras().get("deviceVersion").toString());
        remap.put("type", "1");
        // subVersion is added only when non-empty; type is always "1".
        if(!TextUtils.isEmpty(subVersion)){
            remap.put("subVersion", subVersion);
        }
        remap.put("ziId", ziId);

        util.requestPostByAsynew("zidevice/getNewOtaVer?", remap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

                LogUtils.INSTANCE.i("getNewOtaVer", "SolidVersionActivity onSuccess()" + respone);
                SolidEntity solidEntity = JSON.parseObject(respone, SolidEntity.class);
                // A flag of 1 posts the entity as message 220, which stores it and updates the
                // views; any other flag posts the server message as 221, which is shown as a
                // toast.
                if (1 == solidEntity.getFlag()) {
                    //1=成功
                    Message message = Message.obtain();
                    message.what = 220;
                    message.obj = solidEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 221;
                    message.obj = solidEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 221;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });

    }

    /**
     * 变更设备状态（3-升级中，4-升级成功，5-升级失败）
     * */
    private void chageDeviceState(String status) {

        // deviceStatus changes before the request is sent, so the check in onDataReady sees "3"
        // after the first packet even if this request later fails.
        deviceStatus = status;
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> remap = new HashMap<>();
        remap.put("ziId", getIntent().getExtras().get("ziId").toString());
        remap.put("status", status);
        remap.put("otaType", "1");//升级类型（1:本地升级）
        if(!TextUtils.isEmpty(subVersion)){
            remap.put("subVersion", subVersion);
        }
        // A success body is only logged; a failure reuses message 221, so it shows a toast and
        // dismisses the loading dialog if it is open.
        util.requestPostByAsynew("zidevice/chageDeviceState?", remap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

                LogUtils.INSTANCE.i("chageDeviceState", "SolidVersionActivity onSuccess()" + respone);
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 221;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWifiChangedReceiver);
        //断开netty链接
        try {
            // The try block means that when no local upgrade ever ran and ymodem is null, the
            // exception goes to the empty catch and does not crash the destroy.
            ymodem.stop();
            NettyHandlerUtilTry.closeCtx();
        } catch (Exception e) {
        }
    }

    /**
     * Function: 回退控制，升级中需确认后退出
     */
    @Override
    public void onBackPressed() {
        // Same rule as the title back button: confirm only during a local transfer.
        if (isUpadate) {
            quickOta();
        } else {
            finish();
        }
    }


    @Override
    public void callBackUiThread(Message msg) {
        // Dispatches on the what code set by the network callbacks, by the delayed handler message
        // 7 and by the netty event; a code without a case falls to default and changes nothing.
        switch (msg.what) {
            case 7: //定时查询远程升级状态
                // Message 7 is posted with a 2000 ms delay by cases 112 and 266, which makes a
                // poll loop; it ends when a status other than 0, 1 or 2 arrives or when a query
                // fails.
                deviceQueryUpgradeTask();
                break;
            case 43://获取设备细节信息
                Z1DetailEntity deviceEntity = (Z1DetailEntity) msg.obj;
                nowVersion.setText(deviceEntity.getObj().getFirmwareVersion());
                break;
            case 228: //下载文件失败
                // Acts only while a local transfer is running; otherwise the message is ignored.
                if (isUpadate) {
                    isUpadate = false;
                    chageDeviceState("5");
                    toUpadate.setAlpha(1.0f);
                    toUpadate.setText("重新升级");
                    serviceUpadate.setVisibility(View.VISIBLE);
                    otaDeclareTv.setTextColor(0xFFF5A623);
                    otaDeclareTv.setText(R.string.Upgrade_failed);
                    Toast.makeText(this, "下载文件失败 ", Toast.LENGTH_SHORT).show();
                }
                break;
            case 307: //可以升级，1=本地升级，其他=远程升级
                // arg1 carries the flag given to canUpgrade: 1 for local, anything else for
                // remote.
                if (msg.arg1 == 1) {
                    // Refreshes deviceIp from the saved IP or the module list before it is
                    // checked.
                    getDeviceIp();
                    //判断是否处于当前局域网下，并且设备存在
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // The checks run in order: Wi-Fi enabled, firmware downloaded, device IP
                    // known; each failure shows its own toast and starts nothing.
                    if (wifiManager.isWifiEnabled()) {
                        if (isHaveFile) {
                            if (!deviceIp.isEmpty()) {
                                // Only the idle labels start a transfer; once the label below
                                // switches to the in-progress text, repeated taps fall through,
                                // and a running remote upgrade, whose label sits on
                                // serviceUpadate, also blocks this path.
                                if (toUpadate.getText().toString().equals("本地升级") || toUpadate.getText().toString().equals("重新升级") ) {
                                    if(serviceUpadate.getText().toString().equals("正在升级中…")){
                                        return;
                                    }
                                    isUpadate = true;
                                    toUpadate.setText("正在升级中…");
                                    toUpadate.setAlpha(0.5f);
                                    serviceUpadate.setAlpha(0.5f);
                                    progressLl.setVisibility(View.VISIBLE);
                                    otaDeclareTv.setVisibility(View.VISIBLE);
                                    mProgressBar.setProgress(0);
                                    progressTv.setText("0");
                                    otaDeclareTv.setTextColor(0xFF333333);
                                    otaDeclareTv.setText("正在升级中...");

                                    //传输中
                                    startTransmission();

                                    //连接netty
                                    NettyHandlerUtilTry.initNetty(ymodem, deviceIp);
                                }
                            } else {
                                Toast.makeText(SolidVersionActivity.this, "尚未在此网络下搜索到设备", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SolidVersionActivity.this, "下载文件失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SolidVersionActivity.this, R.string.Upgrade_failed, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The remote path starts only while its label still reads "远程升级" and no local
                    // transfer shows the in-progress label.
                    if (serviceUpadate.getText().toString().equals("远程升级")){
                        if(toUpadate.getText().toString().equals("正在升级中…")){
                            return;
                        }
                        deviceUpgrade();
                    }
                }
                break;
            case 112: // 远程OTA固件升级
                 UpgradeEntity upgradeEntity = (UpgradeEntity) msg.obj;
                 // The task id is kept for the status polls, which start two seconds later.
                 taskId = String.valueOf(upgradeEntity.getData().getId());
                toUpadate.setAlpha(0.5f);
                serviceUpadate.setText("正在升级中…");
                serviceUpadate.setAlpha(0.5f);
                progressLl.setVisibility(View.VISIBLE);
                otaDeclareTv.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
                progressTv.setText("0");
                otaDeclareTv.setTextColor(0xFF333333);
                otaDeclareTv.setText("正在升级中...");
                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                //启动定时器 查询升级状态
                getHandler().sendEmptyMessageDelayed(7, 2000);
                break;
            case 113: // 远程OTA固件升级失败
            // Both failures share this path; after 267 no new poll is scheduled, so status polling
            // ends here.
            case 267: // 查询远程升级状态失败
                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                if (msg.what == 267) {
                    serviceUpadate.setText("远程升级");
                    serviceUpadate.setAlpha(1.0f);
                    toUpadate.setAlpha(1.0f);
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 266: //查询远程升级状态
                UpgradeEntity temDeviceEntity = (UpgradeEntity) msg.obj;
                // Status 0 keeps polling; 1 or 2 updates the progress and keeps polling; 3 shows
                // the success layout; 4 shows the reason as a toast and restores the buttons. Any
                // other status stops the loop and changes nothing.
                if (temDeviceEntity.getData().getStatus() == 0) {
                    getHandler().sendEmptyMessageDelayed(7,2000);
                } else if (temDeviceEntity.getData().getStatus() == 1 || temDeviceEntity.getData().getStatus() == 2) {
                    //正在升级中 设置进度
                    if(!temDeviceEntity.getData().getProgress().isEmpty()){
                        // The progress string is parsed as an integer, so "45" sets both the bar
                        // and the label to 45.
                        mProgressBar.setProgress(Integer.parseInt(temDeviceEntity.getData().getProgress()));
                        progressTv.setText(temDeviceEntity.getData().getProgress());
                    }
                    getHandler().sendEmptyMessageDelayed(7,2000);
                }else if(temDeviceEntity.getData().getStatus() == 3){
                    //任务完成
                    isUpadate = false;
                    // mViewDate was set by setViewDate when the version info arrived.
                    nowVersion.setText(mViewDate.getVersionName().toString());
                    newVersion.setVisibility(View.GONE);
                    toUpadate.setAlpha(1.0f);
                    toUpadate.setVisibility(View.GONE);
                    serviceUpadate.setAlpha(1.0f);
                    serviceUpadate.setVisibility(View.GONE);
                    progressLl.setVisibility(View.GONE);
                    otaDeclareTv.setVisibility(View.GONE);
                    otaDeclareTv.setText("正在升级中...");
                    Toast.makeText(this, "固件升级成功", Toast.LENGTH_SHORT).show();
                } else if (temDeviceEntity.getData().getStatus() == 4) {
                    //任务失败
                    serviceUpadate.setText("远程升级");
                    serviceUpadate.setAlpha(1.0f);
                    toUpadate.setAlpha(1.0f);
                    ToastUtil.show(temDeviceEntity.getData().getReason());
                }
                break;
            case 219: //更改设备状态
                // A "连接失败" event always reports status 5 and restores the upgrade label, even when
                // no transfer is running; any other event acts only while isUpadate is true.
                if (msg.obj.equals("连接失败")) {
                    isUpadate = false;
                    chageDeviceState("5");
                    toUpadate.setAlpha(1.0f);
                    toUpadate.setText(R.string.upgrade);
                    otaDeclareTv.setTextColor(0xFFF5A623);
                    otaDeclareTv.setText(R.string.Upgrade_failed);
                } else {
                    if (isUpadate) {
                        isUpadate = false;
                        chageDeviceState("5");
                        toUpadate.setAlpha(1.0f);
                        toUpadate.setText("重新升级");
                        serviceUpadate.setVisibility(View.VISIBLE);
                        otaDeclareTv.setTextColor(0xFFF5A623);
                        otaDeclareTv.setText(R.string.Upgrade_failed);
                        Toast.makeText(this, "升级失败，请重新升级 ", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 220:// 获取最新OTA固件信息
                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                // mSolidEntity must be assigned before setViewDate, which reads the download URL
                // and the version name from it.
                mSolidEntity = (SolidEntity) msg.obj;
                if (mSolidEntity.getObj() != null) {
                    setViewDate(mSolidEntity.getObj());
                } else {
                    // A null obj means there is no firmware info, so the new-version area is
                    // hidden.
                    newVersion.setVisibility(View.GONE);
                }

                break;
            case 221:// 获取最新OTA固件信息失败
                if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);

                break;
            default:
                break;
        }
    }

    /**
     * setViewDate:设置视图显示
     */
    private void setViewDate(SolidEntity.ObjBean viewDate) {
        // Kept so that the success paths can show the new version name.
        mViewDate = viewDate;
        //判断是否有新的固件版本


            String currentVersion = getIntent().getExtras().get("nowVersion").toString();
            if (currentVersion.equals("main")) {
                currentVersion = nowVersion.getText().toString();
            }
            if (compareVersion(viewDate.getVersionName(), currentVersion) <= 0 && !getIntent().getExtras().get("isNewOtaFlag").equals("1")) {
                newVersion.setVisibility(View.GONE);
                toUpadate.setVisibility(View.GONE);
                serviceUpadate.setVisibility(View.GONE);
                return;
            }

        // The download starts as soon as an update is offered, so the file is usually ready before
        // the user taps local upgrade; case 307 still checks isHaveFile.
        downloadFile(mSolidEntity.getObj().getDownUrl().toString());

        newVersion.setVisibility(View.VISIBLE);
            newVersionName.setText(mSolidEntity.getObj().getVersionName());
            toUpadate.setVisibility(View.VISIBLE);
            serviceUpadate.setVisibility(View.VISIBLE);
    }

    public static int compareVersion(String a, String b) {
        String[] pa = a.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
        String[] pb = b.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long vb = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }


    /**
     * okhttp下载文件
     *
     */
    private void downloadFile(final String url) {
        // Captured for the total-time log written after the file is stored.
        long startTime = System.currentTimeMillis();
        LogUtils.INSTANCE.i("DOWNLOAD","startTime="+startTime);
        NetWorkUtil.instans().downloadFile(url, new NetWorkUtil.ReqCallBackOta() {
            @Override
            public void onSuccess(Response respone) {
                // Only HTTP 200 writes a file; any other code clears isHaveFile.
                if(respone.code()==200){
                    BufferedSink sink = null;
                    try {
                        String path = getExternalCacheDir().getAbsolutePath();
                        // The file name is the last 19 characters of the URL; a URL shorter than
                        // 19 characters throws here, and the catch clears isHaveFile.
                        dest = new File(path, url.substring(url.length() -19));
                        // Deleting first and then creating the file means an earlier download with
                        // the same name is replaced.
                        if (dest.exists()) {
                            dest.delete();
                        }
                        dest.createNewFile();
                        LogUtils.INSTANCE.i("DOWNLOAD", "download success " + dest.getAbsolutePath());
                        sink = Okio.buffer(Okio.sink(dest));

                        // writeAll drains the whole response body into the file before isHaveFile
                        // is set, so the flag becomes true only after a complete write.
                        sink.writeAll(respone.body().source());
                        sink.close();

                        long totalTime = System.currentTimeMillis() - startTime ;
                        LogUtils.INSTANCE.i("DOWNLOAD","totalTime=" + totalTime + ", file length=" + dest.length());
                        isHaveFile = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.INSTANCE.i("DOWNLOAD", "download failed" + e.getMessage()+"====="+e.getCause());
                        isHaveFile = false;
                    } finally {
                        // This close covers a failure that happens after the sink is opened but
                        // before the explicit close.
                        if (sink != null) {
                            try {
                                sink.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }else {
                    isHaveFile = false;
                }
            }

            // onFail does nothing, so isHaveFile keeps its previous value.
            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * 升级中退出的确认弹窗，确认后停止传输并退出
     */
    private void quickOta() {
        ConfirmDialog dialog = new ConfirmDialog(SolidVersionActivity.this, new Callback() {
            @Override
            public void callback(int val) {
                // Only a value of 1 from the dialog stops the transfer, closes the netty channel
                // and finishes; any other value leaves the upgrade running.
                if (val == 1) {
                    ymodem.stop();
                    NettyHandlerUtilTry.closeCtx();
                    finish();
                }
            }
        });
        dialog.setContent(R.string.back_declare);
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        // Not cancelable, so the dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * onClick:点击响应事件
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        // Both buttons go through canUpgrade first, so the server is asked before case 307 chooses
        // the path.
        switch (view.getId()) {
            case R.id.tv_service_update: //远程升级
                canUpgrade(2);
                break;
            case R.id.tv_to_update: //本地升级
                // When the IP is unknown it broadcasts a scan, shows the loading dialog and tries
                // again after 5000 ms; case 307 still refuses if deviceIp is still empty.
                if(!deviceIp.isEmpty()){
                    canUpgrade(1);
                }else{
                      //搜索局域网设备
                      Scene5Fragment.getUdpBroadcast().send(Utils.getCMDScanModules(SolidVersionActivity.this));
                      initLoadDialog();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.dismiss();
                            canUpgrade(1);
                        }
                    },5000);

                }
                break;
            default:
                break;
        }
    }

    /**
     * canUpgrade:判断是否可以升级
     * @param flag 1=本地升级；2=远程升级
     */
    private void canUpgrade(int flag) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> remap = new HashMap<>();
        remap.put("ziId", ziId);
        // The response body is not inspected: any successful reply posts 307 with the flag in
        // arg1, and a failure posts 113, which only shows a toast.
        util.requestGetByAsy("device/aiDevice/canUpgrade?", remap, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("canUpgrade", "onSuccess: " + respone);
                Message message = Message.obtain();
                message.what = 307;
                message.arg1 = flag;
                callBackUiThread(message);

            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 113;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * Function：开始传输
     * startTransmission:
     */
    private void startTransmission() {
        ymodem = new YModem.Builder()
                .filePath("file:/" + dest.getAbsolutePath())
                .fileName(dest.getName())
                .checkMd5(mSolidEntity.getObj().getMd5().toString())
                .callback(new YModemListener() {
                    @Override
                    public void onDataReady(byte[] packet) {
                        //修改设备状态为升级中
                        if(!Objects.equals(deviceStatus, "3")){
                            chageDeviceState("3");
                        };
                        //发送数据到设备
                        NettyHandlerUtilTry.sendBleMsg2Server(packet);
                    }

                    @Override
                    public void onProgress(final int current, final int pkgSize) {
                        LogUtils.INSTANCE.i("startTransmission", "MainActivity onDataReady()" + current + "===" + pkgSize);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The percent uses integer division: current 37 of pkgSize 50
                                // gives 3700 / 50 = 74; the label is capped at "100", while the
                                // bar gets the raw value.
                                mProgressBar.setProgress(current*100/pkgSize);
                                if(current*100/pkgSize<100){
                                    progressTv.setText("" + current*100/pkgSize);
                                }else{
                                    progressTv.setText("100");
                                }

                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.INSTANCE.i("startTransmission", "MainActivity onSuccess()升级成功");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isUpadate = false;
                                // Reports status "4", switches to the success layout and then
                                // closes the netty channel.
                                chageDeviceState("4");
                                nowVersion.setText(mViewDate.getVersionName().toString());
                                newVersion.setVisibility(View.GONE);
                                toUpadate.setAlpha(1.0f);
                                toUpadate.setVisibility(View.GONE);
                                serviceUpadate.setVisibility(View.GONE);
                                progressLl.setVisibility(View.GONE);
                                otaDeclareTv.setVisibility(View.GONE);
                                otaDeclareTv.setText("正在升级中...");
                                Toast.makeText(SolidVersionActivity.this, "固件升级成功", Toast.LENGTH_SHORT).show();
                                NettyHandlerUtilTry.closeCtx();
                            }
                        });

                    }

                    @Override
                    public void onFailed(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //升级失败后
                                isUpadate = false;
                                // Reports status "5" and offers a retry through the "重新升级" label,
                                // which case 307 accepts.
                                chageDeviceState("5");
                                toUpadate.setAlpha(1.0f);
                                toUpadate.setText("重新升级");
                                otaDeclareTv.setTextColor(0xFFF5A623);
                                otaDeclareTv.setText(R.string.Upgrade_failed);
                                Toast.makeText(SolidVersionActivity.this, "升级失败，请重新升级 ", Toast.LENGTH_SHORT).show();
                                // Sends the bytes of "a" to the device before the channel is
                                // closed.
                                NettyHandlerUtilTry.sendBleMsg2Server("a".getBytes());
                                NettyHandlerUtilTry.closeCtx();
                            }
                        });

                    }
                })
                .build();
        // Starts right away; in case 307, initNetty is called right after this method returns.
        ymodem.start();
    }

    //监听事件   通过EventBus接收netty连接状态消息
    public void onEventMainThread(SolidUpEvent event) {
        // The netty event text is passed on as message 219 by calling callBackUiThread directly.
        String conTent = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", conTent);
        Message message = new Message();
        message.what = 219;
        message.obj = conTent;
        callBackUiThread(message);

    }
    /**
     * Function: 结束传输
     * onStopYmodem:
     */
    public void onStopYmodem(){
        // Requires that startTransmission has already built ymodem.
        ymodem.stop();
    }

    /**
     * 查询设备详情 获取版本信息
     * */
    private void queryDeviceDetail() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> remap = new HashMap<>();
        remap.put("ziId", getIntent().getExtras().get("ziId").toString());

        // userId comes from the "userphone" preference and defaults to empty.
        String userid = SharedpreferencesUtil.get("userphone", "");
        remap.put("userId", userid);

        util.requestPostByAsynew("device/aiDevice/detail?", remap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

                LogUtils.INSTANCE.i("queryDeviceDetail", "ShareDeviceActivity onSuccess()" + respone);
                Z1DetailEntity detailEntity = JSON.parseObject(respone, Z1DetailEntity.class);
                // A flag of 1 posts the entity as 43, which shows its firmware version; otherwise
                // the message is posted as 44.
                if (1 == detailEntity.getFlag()) {
                    //1=成功
                    Message message = Message.obtain();
                    message.what = 43;
                    message.obj = detailEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 44;
                    message.obj = detailEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 44;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * 远程升级
     * */
    private void deviceUpgrade() {
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> remap = new HashMap<>();
        remap.put("ziId", ziId);
        util.requestPostByAsynewApi("device/aiDevice/upgrade?", remap, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("deviceUpgrade", "onSuccess: " + respone);

                UpgradeEntity upgradeEntity = JSON.parseObject(respone, UpgradeEntity.class);
                // A flag of 1 posts 112, which locks the buttons and starts polling; any other
                // flag, or a request failure, posts 113, which only shows a toast.
                if (1 == upgradeEntity.getFlag()) {
                    //1=成功
                    Message message = Message.obtain();
                    message.what = 112;
                    message.obj = upgradeEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 113;
                    message.obj = upgradeEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 113;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * 查询远程升级状态
     * */
    private void deviceQueryUpgradeTask() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> remap = new HashMap<>();
        // taskId comes from case 112 and is empty until a remote upgrade has started.
        remap.put("taskId", taskId);
        util.requestGetByAsy("device/aiDevice/queryOtaTask?", remap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                UpgradeEntity upgradeEntity = com.alibaba.fastjson.JSONObject.parseObject(respone, UpgradeEntity.class);
                // A flag of 1 posts 266 for the status handling; otherwise 267 shows a toast and
                // polling stops.
                if (1 == upgradeEntity.getFlag()) {
                    //1=成功
                    Message message = Message.obtain();
                    message.what = 266;
                    message.obj = upgradeEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 267;
                    message.obj = upgradeEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 267;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }


    /**
     * 从本地读取保存的模组列表
     */
    private List<Module> loadDevices() {
        List<Module> mList = new ArrayList<Module>();
        SharedPreferences sp = SolidVersionActivity.this.getSharedPreferences("module_list", Context.MODE_PRIVATE);
        // A missing count gives 0 and an empty list; a missing entry falls back to id -1 and null
        // strings.
        int count = sp.getInt("module_count", 0);
        for (int i = 0; i < count; i++) {
            Module m = new Module();
            m.setId(sp.getInt("id_" + i, -1));
            m.setIp(sp.getString("ip_" + i, null));
            m.setMac(sp.getString("mac_" + i, null));
            m.setModuleID(sp.getString("moduleid_" + i, null));
            mList.add(m);
        }
        return mList;
    }

    /**
     * 对缓存器中获取到的广播消息解码·去重
     *
     * @param datas 收到的广播数据包
     * @return 解码出的模组列表
     */
    private List<Module> decodePackets(List<DatagramPacket> datas) {
        // Ids start at 1 and increase only for packets that decode to a module.
        int id = 1;
        List<String> datalist = new ArrayList<String>();
        List<Module> modulelist = new ArrayList<Module>();
        for (DatagramPacket data : datas) {
            String temp = new String(data.getData(), 0, data.getLength());
            LogUtils.INSTANCE.i("NettyManager", id + ": " + temp);
            // A packet equal to the scan command this activity sends is skipped.
            if (temp.equals(Utils.getCMDScanModules(SolidVersionActivity.this))) {
                continue;
            }

            boolean contain = false;
            // Duplicates are found by exact string match, so identical replies give one module;
            // the packets [scan, A, A, B] give A with id 1 and B with id 2 when both decode.
            for (String rawdata : datalist) {
                if (rawdata.equals(temp)) {
                    contain = true;
                    break;
                }
            }
            if (contain) {
                continue;
            }

            datalist.add(temp);

            // A null result drops the packet, but its text stays in datalist, so a repeat of it is
            // skipped as well.
            Module module = Utils.decodeBroadcast2Module(temp);
            if (module != null) {
                module.setId(id++);
                modulelist.add(module);
            }
        }
        return modulelist;
    }

    /**
     * 将模组列表保存到本地
     */
    private void saveDevices(List<Module> mList) {
        int i = 0;
        SharedPreferences.Editor editor = SolidVersionActivity.this.getSharedPreferences("module_list", Context.MODE_PRIVATE).edit();
        // An empty list writes nothing, so the stored count and entries stay as they were; a
        // shorter list overwrites the first entries and lowers module_count, so loadDevices
        // ignores the rest.
        if (mList.size() > 0) {
            for (Module m : mList) {
                editor.putInt("id_" + i, m.getId());
                editor.putString("ip_" + i, m.getIp());
                editor.putString("mac_" + i, m.getMac());
                editor.putString("moduleid_" + i, m.getModuleID());
                i++;
            }
            editor.putInt("module_count", mList.size());
            // commit writes the preferences synchronously before returning.
            editor.commit();
        }
    }

}
