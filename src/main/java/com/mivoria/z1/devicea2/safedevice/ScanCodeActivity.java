/*
 * Runs a device QR scanner. Once camera permission is granted it hosts a CaptureFragment, and the
 * fragment hands each decoded string to analyzeCallback, whose shape decides what happens next. A
 * 26-character code with a valid checksum goes straight to SafeDevicePositionActivity. Codes with
 * an SN: marker, colon-separated codes, type 000 scans and type 054 scans each start a server
 * check or binding request; its callback either opens the next add-device screen or builds a
 * Message and passes it to callBackUiThread. The launch Intent's extras are read throughout and
 * forwarded to the next screens, while the request houseId usually comes from
 * SharedpreferencesUtil. Unrecognised text or a failed decode closes the screen with result code
 * 1013.
 */
package com.mivoria.z1.devicea2.safedevice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorreno.demo.business.Business;
import com.lorreno.opensdk.api.bean.CheckDeviceBindOrNot;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.CheckBindEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.device.deviceadd.ConnectWifiActivity;
import com.mivoria.z1.device.deviceadd.NoWifiConnectActicity;
import com.mivoria.z1.device.deviceadd.SearchH3eDeviceActivity;
import com.mivoria.z1.gateway.AddLCSafeActivity;
import com.mivoria.z1.gateway.AddLCSafeCompleteActivity;
import com.mivoria.z1.gateway.HandAddLcActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.EncodingConversionTools;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.PermissionUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * @desc 设备扫一扫
 */
public class ScanCodeActivity extends BaseActivity {
    private TitleView mTitleView;
    private LinearLayout addByHandIv, ll_add_by_hand;
    /**
     * Created only in the permission-granted callback, so it stays null while the request is
     * pending or after a refusal; every branch that calls restartPreviewAndDecode relies on it
     * having been created.
     */
    private CaptureFragment captureFragment;
    /**
     * Read from the launch extras in initView and forwarded to the manual-entry screens, the
     * position screen and the subsetAdd request.
     */
    private String ziId;
    private String deviceAddress;
    /**
     * Holds the last checksum-valid scan so that the 185 branch of callBackUiThread can send it
     * with the same extras that the scan callback uses.
     */
    private String resultString;
    /**
     * Starts as the empty string so the equals checks in initView, onClick and callBackUiThread
     * never see null when the launch extras have no deviceType; once set it holds the toString
     * form of that extra.
     */
    private String deviceType="";

    /**
     * A subscriber method that greenrobot EventBus finds by its onEventMainThread name and runs on
     * the main thread. Any EventBusEntity delivered here closes the scanner whatever its message,
     * and the message is only logged.
     */
    public void onEventMainThread(EventBusEntity busEntty) {
        String msg = busEntty.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);

        // The permission request completes separately from the initView call below, so the views
        // are set up at once but the scanning fragment appears only after the camera grant. On
        // refusal a dialog is shown, and both of its actions finish the screen.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        //相机权限
                        captureFragment = new CaptureFragment();
                        // Applied to the fragment before the transaction below commits it, so the
                        // fragment starts with the custom camera layout and reports decodes to
                        // analyzeCallback.
                        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
                        captureFragment.setAnalyzeCallback(analyzeCallback);
                        // replace swaps whatever sits in fl_my_container for the scanner; commit
                        // only schedules the transaction, so the fragment is not attached when
                        // this line returns.
                        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        PermissionUtil.INSTANCE.showOpenPermissionDialog(ScanCodeActivity.this, "您未允许获取相机权限，您可在系统“设置”-“权限”中开启", "", () -> {
                            finish();
                            return null;
                        }, () -> {
                            finish();
                            return null;
                        });
                        // Each permission still refused is passed to rejectPermission by name
                        // after the dialog is shown.
                        for (Permission p : refusedPermissions) {
                            if (!p.isGranted()) {
                                PermissionUtil.INSTANCE.rejectPermission(p.permissionName);
                            }
                        }
                    }
                });

        initView();


    }

    /**
     * 初始化UI
     */
    private void initView() {
        // getExtras() must return non-null here, so the launch Intent has to carry at least one
        // extra. ziId and deviceAddress are cast to String and end up null when absent.
        ziId = (String) getIntent().getExtras().get("ziId");
        deviceAddress= (String) getIntent().getExtras().get("deviceAddress");
        // deviceType is taken through toString, so a non-String extra is accepted too; without the
        // extra the field keeps its empty default.
        if(getIntent().getExtras().get("deviceType")!=null){
            deviceType= getIntent().getExtras().get("deviceType").toString();
        }
        addByHandIv = findViewById(R.id.iv_add_by_hand);
        ll_add_by_hand=findViewById(R.id.ll_add_by_hand);
        // Clicks go to this activity's onClick, which only reacts to iv_add_by_hand.
        addByHandIv.setOnClickListener(this);
        mTitleView = findViewById(R.id.title_scan_code);
        mTitleView.setHead(R.string.scan_device_code);






        // Only back is wired up; it finishes without setting a result, unlike the 1013 result set
        // by the scan callback.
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
        //朗生产品没有手动输入SN码
        if (deviceType.equals("054")){
            // Type 054 scans are sent to subsetAdd by the scan callback, and this row for manual
            // entry is hidden for that type.
            ll_add_by_hand.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_by_hand: //手动输入
                // Type 000 opens HandAddCodeActivity and every other type, the empty default
                // included, opens HandAddLcActivity. Both get ziId, deviceAddress, the stored
                // houseId and whichever of floor, deviceModel and deviceType the launch extras
                // carry.
                if(deviceType.equals("000")){
                    Intent intent = new Intent(ScanCodeActivity.this, HandAddCodeActivity.class);
                intent.putExtra("ziId", ziId);
                    intent.putExtra("deviceAddress",deviceAddress);
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId",""));
                    //判断是否是智能插
                    if(getIntent().getExtras().get("deviceType")!=null && getIntent().getExtras().get("deviceType").toString().equals("022")){
                        intent.putExtra("from","022");
                        if(getIntent().getExtras().get("floor")!=null) {
                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                        }
                    }else{
                        intent.putExtra("from","others");
                        if(getIntent().getExtras().get("floor")!=null) {
                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                        }
                    }
                    if(getIntent().getExtras().get("deviceModel")!=null){
                        intent.putExtra("deviceModel",getIntent().getExtras().get("deviceModel").toString());
                    }
                    if(getIntent().getExtras().get("deviceType")!=null){
                        intent.putExtra("deviceType",getIntent().getExtras().get("deviceType").toString());
                    }
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ScanCodeActivity.this, HandAddLcActivity.class);
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("deviceAddress",deviceAddress);
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId",""));
                    //判断是否是智能插
                    if(getIntent().getExtras().get("deviceType")!=null && getIntent().getExtras().get("deviceType").toString().equals("022")){
                        intent.putExtra("from","022");
                        if(getIntent().getExtras().get("floor")!=null) {
                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                        }
                    }else{
                        intent.putExtra("from","others");
                        if(getIntent().getExtras().get("floor")!=null) {
                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                        }
                        // Only the HandAddLcActivity path forwards parentThirdDeviceId, and only
                        // for types other than 022.
                        if(getIntent().getExtras().get("parentThirdDeviceId")!=null) {
                            intent.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                        }
                    }
                    if(getIntent().getExtras().get("deviceModel")!=null){
                        intent.putExtra("deviceModel",getIntent().getExtras().get("deviceModel").toString());
                    }
                    if(getIntent().getExtras().get("deviceType")!=null){
                        intent.putExtra("deviceType",getIntent().getExtras().get("deviceType").toString());
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Dispatches on the msg.what values that the request callbacks in this class build with
     * Message.obtain and pass in by a direct call, not through a Handler. subsetAdd sends 169 and
     * 170, and cameraIscCanAdd and aiIscCanAdd send 308.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 169:
                // Posts the close event before opening the completion screen with empty SN, code
                // and model and the current deviceType, and then finishes this screen.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent = new Intent(ScanCodeActivity.this, AddLCSafeCompleteActivity.class);
                intent.putExtra("deviceSN", "");
                intent.putExtra("deviceCode", "");
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("deviceModel", "");
                startActivity(intent);
                finish();
                break;
            case 170://朗生失败
                // obj is a string here, either the server's msg or the error text from onFail.
                ToastUtil.show((String)msg.obj);
                captureFragment.restartPreviewAndDecode();
                break;
            case 308://失败
                // For type 000 a failed check still leads to the completion screen, with the
                // failure text carried in the deviceSN extra. For other types the text is shown
                // and decoding restarts, so another code can be read.
                if(deviceType.equals("000")){
                    EventBus.getDefault().post(new EventBusEntity("关闭"));
                    Intent intent1 = new Intent(ScanCodeActivity.this, AddLCSafeCompleteActivity.class);
                    intent1.putExtra("deviceSN", (String)msg.obj);
                    intent1.putExtra("deviceCode", "");
                    intent1.putExtra("deviceType", "000");
                    intent1.putExtra("deviceModel", "");
                    startActivity(intent1);
                    finish();
                }else{
                    ToastUtil.show((String) msg.obj);
                    captureFragment.restartPreviewAndDecode();
                }

                break;
            case  185://添加成功
                // Opens the position screen with result_type 1, resultString, ziId, deviceAddress
                // and addType 1, the same extras the checksum path of onAnalyzeSuccess sends.
                Intent intent1 = new Intent(ScanCodeActivity.this, SafeDevicePositionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", 1);
                bundle.putString("result_string", resultString);
                intent1.putExtras(bundle);
                intent1.putExtra("ziId", ziId);
                intent1.putExtra("deviceAddress",deviceAddress);
                intent1.putExtra("addType","1");
                startActivity(intent1);
                finish();
                break;
            case 186://添加失败
                ToastUtil.show((String)msg.obj);
                break;

        }
    }

    /**
     * @param sn 相机的sn码
     * @desc 相机的是否可以添加
     */
    private void cameraIscCanAdd(String sn, String rc) {
        // Asks the server with GET thirdDevice/isAdd whether sn may be added to the stored house.
        // The rc argument is never sent; it is only forwarded as deviceCode to the next screen.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("houseId",SharedpreferencesUtil.get("houseId",""));
        hashMap.put("deviceId", sn);
        // deviceModel is optional here and is left out of the query when the launch extras lack
        // it.
        if(getIntent().getExtras().get("deviceModel")!=null) {
            hashMap.put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
        }

        hashMap.put("deviceType",deviceType);
        netWorkUtil.requestGetByAsy("thirdDevice/isAdd?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("cameraIscCanAdd", "onSuccess()" + respone);
                CheckBindEntity checkBindEntity = JSON.parseObject(respone, CheckBindEntity.class);
                // Flag 1 means the device can be added. Any other flag, and also a failure
                // reported to onFail, becomes a 308 message that carries the server or error text.
                if (1 == checkBindEntity.getFlag()){
                    // isWifiEnabled tells whether the Wi-Fi radio is switched on, not which
                    // network is joined; it chooses between the Wi-Fi setup screen and the
                    // no-Wi-Fi screen.
                    WifiManager wifiMgr= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // Java picks a switch case by value, so putting default first does not hide
                    // the 022 and grouped cases below. Every type not listed falls into default,
                    // the empty default included.
                    switch (deviceType){
                        default:
                            //直接进入连接wifi的界面
                            if(wifiMgr.isWifiEnabled()){//当前连接的是有WiFi
                                Intent intent = new Intent(ScanCodeActivity.this, ConnectWifiActivity.class);
                                intent.putExtra("houseId",SharedpreferencesUtil.get("houseId",""));
                                intent.putExtra("from","ScanCodeActivity");
                                intent.putExtra("deviceCode",rc);
                                intent.putExtra("deviceSN",sn);
                               startActivity(intent);
                            }else{
                                Intent intent = new Intent(ScanCodeActivity.this, NoWifiConnectActicity.class);
                                intent.putExtra("houseId",SharedpreferencesUtil.get("houseId",""));
                                intent.putExtra("deviceSN",sn);
                                intent.putExtra("deviceCode",rc);
                                intent.putExtra("from","ScanCodeActivity");
                                startActivity(intent);
                            }
                               break;
                        case "022": //智能插
                            // The 022 path also forwards floor and deviceModel when present. It
                            // needs a deviceAddress extra, because toString is called on it with
                            // no null check.
                            if (wifiMgr.isWifiEnabled()) {
                                Intent intent = new Intent(ScanCodeActivity.this, ConnectWifiActivity.class);
                                intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                                intent.putExtra("from", "022");
                                intent.putExtra("deviceSN", sn);
                                if(getIntent().getExtras().get("floor")!=null) {
                                    intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                                }
                                if(getIntent().getExtras().get("deviceModel")!=null) {
                                    intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                                }
                                intent.putExtra("deviceAddress",getIntent().getExtras().get("deviceAddress").toString());
                                intent.putExtra("deviceCode",rc);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(ScanCodeActivity.this, NoWifiConnectActicity.class);
                                intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                                intent.putExtra("deviceSN", sn);
                                intent.putExtra("from", "022");
                                intent.putExtra("deviceCode",rc);
                                if(getIntent().getExtras().get("floor")!=null) {
                                    intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                                }
                                if(getIntent().getExtras().get("deviceModel")!=null) {
                                    intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                                }
                                intent.putExtra("deviceAddress",getIntent().getExtras().get("deviceAddress").toString());

                                startActivity(intent);
                            }
                            break;
                        case "011":
                        case"012": //智能门锁
                        case"013": //智能门磁
                        case"014": //水感
                        case"015": //红外灵敏度
                        case"016": //智能窗磁
                        case"023": //智能开关
                        case"024": //BDD06
                        case"025": //BDD10
                        case "043":  //U工牌
                        case "044":  //U脸牌
                        case "045":  //U闪牌
                                // The grouped types open AddLCSafeActivity with the field
                                // deviceType. deviceModel and parentThirdDeviceId are read without
                                // null checks, so both extras must be present for these types.
                                Intent intents = new Intent(ScanCodeActivity.this, AddLCSafeActivity.class);
                                intents.putExtra("houseId",SharedpreferencesUtil.get("houseId",""));
                                intents.putExtra("from","ScanCodeActivity");
                                intents.putExtra("deviceSN",sn);
                                intents.putExtra("deviceCode",rc);
                                intents.putExtra("deviceType",deviceType);
                                intents.putExtra("deviceModel",getIntent().getExtras().get("deviceModel").toString());
                                intents.putExtra("parentThirdDeviceId",getIntent().getExtras().get("parentThirdDeviceId").toString());
                                if(getIntent().getExtras().get("floor")!=null) {
                                    intents.putExtra("floor", getIntent().getExtras().get("floor").toString());
                                }
                                startActivity(intents);
                            break;
                    }
                }else{
                    Message msg = Message.obtain();
                    msg.what = 308;
                    msg.obj = checkBindEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error_msg) {
                Message msg = Message.obtain();
                msg.what = 308;
                msg.obj = error_msg;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * @param sn
     * @desc 艾爱特的是否可以添加
     */
    private void aiIscCanAdd(String sn) {
        // Checks with POST device/aiDevice/add/check whether the scanned text, sent as ziId
        // together with a fixed appBrandId, can be added to the stored house.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("houseId",SharedpreferencesUtil.get("houseId",""));
        hashMap.put("appBrandId", "110301");
        hashMap.put("ziId", sn);
        netWorkUtil.requestPostByAsynewApi("device/aiDevice/add/check?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("aiIscCanAdd", "onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                // On flag 1 the search screen opens with empty ssid and password, deviceCode 000
                // and the scanned text as result, and this screen finishes.
                if (1 == simpleEntty.getFlag()){
                    Intent intent = new Intent(ScanCodeActivity.this, SearchH3eDeviceActivity.class);
                    intent.putExtra("ssid", "");
                    intent.putExtra("password", "");
                    // houseId comes from the launch extras here, not from SharedpreferencesUtil,
                    // and it must be present because toString is called on it.
                    intent.putExtra("houseId",getIntent().getExtras().get("houseId").toString());
                    intent.putExtra("deviceCode","000");
                    // When present, deviceAddress is forwarded twice, under addressTypeCode and
                    // under deviceAddress.
                    if(getIntent().getExtras().get("deviceAddress")!=null) {
                        intent.putExtra("addressTypeCode", getIntent().getExtras().get("deviceAddress").toString());
                    }
                    if(getIntent().getExtras().get("floor")!=null) {
                        intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                    }
                    if(getIntent().getExtras().get("deviceAddress")!=null) {
                        intent.putExtra("deviceAddress",getIntent().getExtras().get("deviceAddress").toString());
                    }
                    if(getIntent().getExtras().get("titleRemark")!=null){
                        intent.putExtra("titleRemark",getIntent().getExtras().get("titleRemark").toString());
                    }
                    if(getIntent().getExtras().get("deviceModel")!=null){
                        intent.putExtra("deviceModel",getIntent().getExtras().get("deviceModel").toString());
                    }
                    intent.putExtra("result", sn);
                    startActivity(intent);
                    finish();
                }else{
                    // This method is reached only for type 000 scans, so the 308 message built
                    // here always takes the completion-screen branch of callBackUiThread.
                    Message msg = Message.obtain();
                    msg.what = 308;
                    msg.obj = simpleEntty.getMsg();
                    callBackUiThread(msg);
                }

            }

            @Override
            public void onFail(String error_msg) {
                Message msg = Message.obtain();
                msg.what = 308;
                msg.obj = error_msg;
                callBackUiThread(msg);
            }
        });
    }


    private void repCheck(String result) {

    }

    /**
     * 朗生产品的关联
     * @param code
     */
    private void subsetAdd(String code) {
        // The body is a JSON object with one field, built by joining strings, so the code ABC
        // gives {"code":"ABC"}. The other values go in the map passed to requestPostByAsyBody.
        String body = "{\"code\":\"" + code + "\"}";
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> hashMap = new HashMap<>();
        // The deviceModel and deviceAddress extras are required here, because toString is called
        // on both; deviceAddress is sent as addressId.
        hashMap.put("deviceModel",getIntent().getExtras().get("deviceModel").toString());
        hashMap.put("ziId",ziId);
        hashMap.put("deviceType",deviceType);
        hashMap.put("addressId",getIntent().getExtras().get("deviceAddress").toString());
        hashMap.put("houseId", SharedpreferencesUtil.get("houseId",""));
        netWorkUtil.requestPostByAsyBody("subset/add?", hashMap,body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Flag 1 gives a 169 message, which opens the completion screen. Any other flag,
                // or a failure reported to onFail, gives 170, which shows the text and restarts
                // decoding.
                if (1 == baseVersion5Entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = baseVersion5Entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = baseVersion5Entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error_msg) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = error_msg;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 三方设备检查
     *
     * @param sn
     * @desc 相机的是否可以添加
     */
    public void checkOnBindandremind(final String sn, final String rc) {
        // Asks Business.checkBindOrNot whether sn is already bound. The reply arrives on the
        // Handler created here, which binds to the Looper of the calling thread, so this must be
        // called from a thread that has one, such as the main thread.
        Business.getInstance().checkBindOrNot(sn, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is cast to Business.RetObject before the switch, so every reply must
                // carry one; the default branch reads its mMsg.
                Business.RetObject ret = (Business.RetObject) msg.obj;
                switch (msg.what) {
                    // what 0 is treated as a successful query whose resp holds the bind state; any
                    // other value only shows ret.mMsg.
                    case 0: {
                        CheckDeviceBindOrNot.Response response = (CheckDeviceBindOrNot.Response) ret.resp;
                        // Unbound devices are routed as in cameraIscCanAdd, with three
                        // differences. The type is read from the deviceType extra directly, so
                        // that extra must be present. The 022 path does not forward deviceModel.
                        // Types 043 to 045 are not listed here, so they take the default Wi-Fi
                        // path.
                        if(response.data.isBind== false) {
                            WifiManager wifiMgr= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            switch (getIntent().getExtras().get("deviceType").toString()){
                                default:
                                    //直接进入连接wifi的界面
                                    if(wifiMgr.isWifiEnabled()){//当前连接的是有WiFi
                                        Intent intent = new Intent(ScanCodeActivity.this, ConnectWifiActivity.class);
                                        intent.putExtra("houseId",SharedpreferencesUtil.get("houseId",""));
                                        intent.putExtra("from","ScanCodeActivity");
                                        intent.putExtra("deviceCode",rc);
                                        intent.putExtra("deviceSN",sn);
                                        startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(ScanCodeActivity.this, NoWifiConnectActicity.class);
                                        intent.putExtra("houseId",SharedpreferencesUtil.get("houseId",""));
                                        intent.putExtra("deviceSN",sn);
                                        intent.putExtra("deviceCode",rc);
                                        intent.putExtra("from","ScanCodeActivity");
                                        startActivity(intent);
                                    }
                                    break;

                                case "022": //智能插
                                    if (wifiMgr.isWifiEnabled()) {
                                        Intent intent = new Intent(ScanCodeActivity.this, ConnectWifiActivity.class);
                                        intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                                        intent.putExtra("from", "022");
                                        intent.putExtra("deviceSN", sn);
                                        if(getIntent().getExtras().get("floor")!=null) {
                                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                                        }
                                        intent.putExtra("deviceAddress",getIntent().getExtras().get("deviceAddress").toString());
                                        intent.putExtra("deviceCode",rc);
                                        startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(ScanCodeActivity.this, NoWifiConnectActicity.class);
                                        intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                                        intent.putExtra("deviceSN", sn);
                                        intent.putExtra("from", "022");
                                        intent.putExtra("deviceCode",rc);
                                        if(getIntent().getExtras().get("floor")!=null) {
                                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                                        }
                                        intent.putExtra("deviceAddress",getIntent().getExtras().get("deviceAddress").toString());
                                        startActivity(intent);
                                    }
                                    break;
                                case "011":
                                case"012": //智能门锁
                                case"013": //智能门磁
                                case"014": //水感
                                case"015": //红外灵敏度
                                case"016": //智能窗磁
                                case"023": //智能开关
                                case"024": //BDD06
                                case"025": //BDD10
                                    
                                    Intent intents = new Intent(ScanCodeActivity.this, AddLCSafeActivity.class);
                                    intents.putExtra("houseId",SharedpreferencesUtil.get("houseId",""));
                                    intents.putExtra("from","ScanCodeActivity");
                                    intents.putExtra("deviceSN",sn);
                                    intents.putExtra("deviceCode",rc);
                                    intents.putExtra("deviceType",getIntent().getExtras().get("deviceType").toString());
                                    intents.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                                    intents.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                                    if(getIntent().getExtras().get("floor")!=null) {
                                        intents.putExtra("floor", getIntent().getExtras().get("floor").toString());
                                    }
                                    startActivity(intents);
                                    break;
                            }
                        }else if(response.data.isBind== true && response.data.isMine == true){
                            // A device already bound, to this account or to another one, only gets
                            // a toast, and decoding restarts so another code can be scanned.
                            Toast.makeText(ScanCodeActivity.this,getString(R.string.toast_adddevice_already_binded_by_self),Toast.LENGTH_SHORT).show();
                            captureFragment.restartPreviewAndDecode();
                        }
                        else if(response.data.isBind== true && response.data.isMine == false){
                            Toast.makeText(ScanCodeActivity.this,getString(R.string.toast_adddevice_already_binded_by_others),Toast.LENGTH_SHORT).show();
                            captureFragment.restartPreviewAndDecode();
                        }
                    } //end case 0
                    break;
                    default:
                        Toast.makeText(ScanCodeActivity.this, ret.mMsg, Toast.LENGTH_SHORT).show();
                        break;
                } //end switch
            }
        });
    }

    /**
     * 二维码解析回调
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // The order of the tests matters. The checksum format is tested first, then an SN:
            // marker, then type 000, then any colon, then type 054. So a type 000 or 054 scan that
            // contains SN: goes to the camera check, and a type 054 scan that contains a colon
            // does too.
            LogUtils.INSTANCE.i("TAG", "ScanCodeActivity onAnalyzeSuccess()" + result);
            // The length test uses the trimmed text, while the substrings below are cut from
            // result itself. For a 26-character code, payload is the first 22 characters and
            // givenChecksum the last 4; the code passes when the upper-cased makeChecksum of
            // payload equals givenChecksum.
            if (result.trim().length() == 26 && result.substring(0, 2).equals("01")) {
                String payload = result.substring(0, result.length() - 4);
                String makeChecksum = EncodingConversionTools.makeChecksum(payload).toUpperCase();
                String givenChecksum = result.substring(result.length() - 4, result.length()).toUpperCase();
                if (makeChecksum.equals(givenChecksum)) {
                    resultString =result;
                    // A valid code skips the server and goes straight to the position screen with
                    // result_type 1, and this screen finishes.
                    Intent resultIntent = new Intent(ScanCodeActivity.this, SafeDevicePositionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_type", 1);
                    bundle.putString("result_string", resultString);
                    resultIntent.putExtras(bundle);
                    resultIntent.putExtra("ziId", ziId);
                    resultIntent.putExtra("deviceAddress",deviceAddress);
                    resultIntent.putExtra("addType","1");
                    startActivity(resultIntent);
                    finish();

                } else {
                    ToastUtil.show(R.string.Enter_correct_code);
                    captureFragment.restartPreviewAndDecode();
                }
            } else if (result.contains("SN:")) { //相机的
                // The serial is the 15 characters after the first SN:, so for text containing
                // SN:ABCDEFGHIJKLMNO, sn is ABCDEFGHIJKLMNO. Fewer than 15 characters after the
                // marker makes substring throw StringIndexOutOfBoundsException.
                String sn = result.substring(result.indexOf("SN:") + 3, result.indexOf("SN:") + 18);
                String rc="";
                String sc="";
                // 取二维码解绑码
                if(result.contains("RC:")) {
                    // RC: is followed by a 6-character code, and without it rc takes a fixed
                    // default.
                    rc = result.substring(result.indexOf("RC:") + 3, result.indexOf("RC:") + 9);
                }else
                    rc="123456";
                // 附加码 SC
                if(result.contains("SC:")) {
                    // SC: is followed by an 8-character code, and without it sc falls back to rc.
                    // sc, not rc, is what cameraIscCanAdd gets as its code argument.
                    sc = result.substring(result.indexOf("SC:") + 3, result.indexOf("SC:") + 11);
                }else
                    sc =rc;
                    //解绑码 rc  附加码 sc
                cameraIscCanAdd(sn,sc);


            } else if ("000".equals(getIntent().getStringExtra("deviceType"))) {//艾爱特
                // getStringExtra yields null rather than failing when the extra is missing or not
                // a String, and the equals call on the literal handles that null.
                aiIscCanAdd(result);
            } else if (result.contains(":")) {
                // For colon-separated text, the part before the first colon is the serial and the
                // 6 characters after the last colon are the code. AB12:XY:123456 gives AB12 and
                // 123456, and fewer than 6 characters after the last colon makes substring throw.
                cameraIscCanAdd(result.substring(0, result.indexOf(":")), result.substring(result.lastIndexOf(":") + 1, result.lastIndexOf(":") + 7));
            }
            else if(deviceType.equals("054")){
                // Reached only for type 054 text without SN: or a colon; the raw text becomes the
                // code in the subsetAdd body.
                subsetAdd(result);
            }
            else {
                // Unrecognised text returns result code 1013 with result_type 2 and an empty
                // result_string to the activity that started this one for a result, then closes.
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", 2);
                bundle.putString("result_string", "");
                resultIntent.putExtras(bundle);
                setResult(1013, resultIntent);
                finish();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            // A failed decode reports the same 1013 result as unrecognised text, so the caller
            // cannot tell the two cases apart from the extras.
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
            resultIntent.putExtras(bundle);
            setResult(1013, resultIntent);
            finish();
        }
    };
}
