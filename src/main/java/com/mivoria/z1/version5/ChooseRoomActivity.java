/*
 * Lets the user pick which room of the current house a new device goes in, then opens the next
 * device-adding screen chosen from the deviceType and deviceModel extras it was started with. On
 * create it reads those extras, requests the house's room list and shows it as a grid; tapping a
 * room stores that room's addressTypeCode and icon and enables the next-step button. The button
 * handler forwards the room code, icon and device identifiers to the matching screen, or for some
 * types calls LCDeviceEngine.addDevice and stays open. A receiver registered in initView turns
 * goMainbind broadcasts into a thirdDevice/bindDevice request using the room picked here. That
 * request then posts close events and finishes the activity.
 */
package com.mivoria.z1.version5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.device.deviceadd.ConnectWifiActivity;
import com.mivoria.z1.device.deviceadd.NoWifiConnectActicity;
import com.mivoria.z1.devicea2.safedevice.ScanCodeActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.new433.curtain.CurtainOneActivity;
import com.mivoria.z1.new433.light.LightTwoActivity;
import com.mivoria.z1.new433.switcher.SwitcherTwoActivity;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.adapter.RoomChooseAdapter;
import com.mivoria.z1.version5.clotheshanger.ClothesHangerStepOneActivity;
import com.mivoria.z1.version5.clotheshanger.FSKSearchActivity;
import com.mivoria.z1.version5.curtainandWindow.CurtainAndWindowClickActivity;
import com.mivoria.z1.version5.curtainandWindow.CurtainTypeActivity;
import com.mivoria.z1.version5.light.LightT3TypeActivity;
import com.mivoria.z1.version5.light.ModifyTriggerTypeActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.ybl.light.YblHandSearchActivity;
import com.mivoria.z1.ybl.light.YblLightSearchActivity;
import com.mivoria.z1.ybl.panel.LockStepOneActivity;
import com.mivoria.z1.ybl.panel.YblPanelStepOneActivity;
import com.mivoria.z1.ybl.panel.YblPanelStepTwoActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//选择设备所在的房间
public class ChooseRoomActivity extends BaseActivity {
    private TitleView mTitleView;
    private RecyclerView chooseHouseTypeRv;
    /**
     * Rebuilt on every successful room-list response, so it always wraps the current dataList.
     */
    private RoomChooseAdapter mAdapter;
    private TextView roomTypeTv;

    /**
     * Replaced wholesale by the room-list response; click positions from the adapter index into
     * it, so it must be the same list the adapter was built with.
     */
    private List<HouseEntity.DataBean> dataList = new ArrayList<>();

    /**
     * Starts disabled and is enabled only from a room tap, so the dispatch in initListener never
     * runs before a room has been chosen.
     */
    private Button bt_start_config;

    /**
     * Null until a room is tapped; bindDevice also sends it as addressId, so a bind broadcast
     * arriving before any tap puts null into that parameter.
     */
    private String addressTypeCode;//房间类型
    private String deviceType; //设备类型
    private String deviceModel; //设备型号
    /**
     * Stays "" when the extra is absent; paths that forward this field then send "", while paths
     * that read the ziId extra directly with toString need it to be present.
     */
    private String ziId = ""; //设备编号
    private String icon = "";
    /**
     * Read with a default of false, so after initView it is never null; it selects between the two
     * search screens in enterYblSearchOrBindAdd.
     */
    private Boolean gateway250k;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_house_type);
        // initView must run first: it looks up bt_start_config, which initListener styles and
        // wires up immediately.
        initView();
        initListener();
    }

    private void initView() {
        // The activity must be started with extras, since getExtras() is dereferenced here.
        // deviceType and deviceModel are required, because toString is called on them
        // unconditionally; ziId is optional.
        if (null != getIntent().getExtras().get("ziId")) {
            ziId = getIntent().getExtras().get("ziId").toString();
        }
        gateway250k = getIntent().getExtras().getBoolean("gateway250k", false);
        // The click dispatch switches on deviceType, so it must be non-null; that holds once this
        // line has succeeded.
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        // The layout is shared with house-type selection, so the header text and size are
        // overridden here for room selection.
        roomTypeTv = (TextView) findViewById(R.id.tv_create_house);
        roomTypeTv.setText("选择设备所在的房间");
        roomTypeTv.setTextSize(16);
        bt_start_config = (Button) findViewById(R.id.bt_start_config);
        chooseHouseTypeRv = (RecyclerView) findViewById(R.id.rv_choose_house_type);
        mTitleView = (TitleView) findViewById(R.id.title_house_name);
        mTitleView.setHead("选择设备位置");
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        // Only the back action does anything; the two function callbacks are left empty.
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

        // The room list request is asynchronous; the grid and its click handling are set up only
        // when the response reaches callBackUiThread.
        getAddresstypeList();
        // Registered at the end of initView and removed in onDestroy, so the receiver is live for
        // the whole life of the activity, including while later screens are on top.
        registReceiver();
    }
    /**
     * Picks which credential goes to bindDevice as its code. If encryptPwd is empty the code extra
     * is used. Otherwise type "022" with model "0" still uses code, and every other type uses
     * encryptPwd. Example: type "020" with encryptPwd "abc" binds with "abc"; type "022", model
     * "0" with the same broadcast binds with the code extra.
     */
    public class LcBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.INSTANCE.i("goMainbind",intent.getStringExtra("sn"));
            // isEmpty is called directly on the extra, so a broadcast must carry encryptPwd, even
            // if only as an empty string.
            if(intent.getStringExtra("encryptPwd").isEmpty()){
                bindDevice(intent.getStringExtra("sn"),intent.getStringExtra("code"));
            }else{
                if(deviceType.equals("022") && deviceModel.equals("0")){
                    bindDevice(intent.getStringExtra("sn"),intent.getStringExtra("code"));
                }else{
                    bindDevice(intent.getStringExtra("sn"),intent.getStringExtra("encryptPwd"));
                }
            }
        }
    }

    /**
     * Kept in a field so onDestroy unregisters exactly the instance that registReceiver
     * registered.
     */
    private LcBindReceiver lcBindReceiver = null;

    private void registReceiver() {
        //注册设备绑定广播
        lcBindReceiver = new LcBindReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("goMainbind");
        // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps;
        // only goMainbind broadcasts from within the app reach it. (The flag is the platform's:
        // this androidx.core has no ContextCompat.registerReceiver.)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(lcBindReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(lcBindReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made from onCreate, so each instance unregisters
        // once.
        unregisterReceiver(lcBindReceiver);
    }

    /**
     * EventBus handler for EventBusEntity messages, delivered on the main thread by the
     * onEventMainThread naming convention; any message other than "关闭" is only logged.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // bindDevice posts exactly this message after a bind attempt, and any other sender of the
        // same text also closes this screen.
        if (msg.equals("关闭")) {
            finish();
        }
    }

    private void initListener() {
        // Initial disabled look; the tap handler in callBackUiThread swaps in the enabled drawable
        // when it enables the button.
        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        bt_start_config.setEnabled(false);
        bt_start_config.setText("下一步");
        bt_start_config.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Dispatches on the device type, then usually on the model. Unlisted types, and
                // unlisted models inside types with no default, do nothing on click. The chosen
                // room code is forwarded under different keys (addressTypeCode, deviceAddress or
                // addressId) depending on what the target screen reads.
                switch (deviceType) {
                    case "000":
                    {
                        Intent intent;
                        //判断手机WIFI是否开启
                        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        // The Wi-Fi state decides the route: with Wi-Fi on, the user goes to
                        // scanning or Wi-Fi configuration; with it off, to NoWifiConnectActicity.
                        if (wifiMgr.isWifiEnabled()) {
                            // A titleRemark containing "B3E" goes to scanning instead of Wi-Fi
                            // configuration; the null check keeps a missing titleRemark on the
                            // ConnectWifiActivity path.
                            if(getIntent().getExtras().get("titleRemark") != null && getIntent().getExtras().get("titleRemark").toString().contains("B3E")){
                                intent = new Intent(ChooseRoomActivity.this, ScanCodeActivity.class);
                            }else{
                                intent = new Intent(ChooseRoomActivity.this, ConnectWifiActivity.class);
                            }
                            // netSetMethod and apNet are passed through from the starting intent;
                            // apNet defaults to false when absent.
                            intent.putStringArrayListExtra("netSetMethod",  getIntent().getStringArrayListExtra("netSetMethod"));
                            intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                            intent.putExtra("from", "AsxAddDeviceListActivity");
                            intent.putExtra("addressTypeCode",addressTypeCode);
                            intent.putExtra("deviceAddress", addressTypeCode);
                            intent.putExtra("icon", icon);
                            intent.putExtra("titleRemark", getIntent().getExtras().get("titleRemark") != null ? getIntent().getExtras().get("titleRemark").toString() : null);
                            intent.putExtra("deviceType", "000");
                            intent.putExtra("apNet", getIntent().getBooleanExtra("apNet",
                                    false));
                            startActivity(intent);
                        } else {
                            // The Wi-Fi-off route carries the same house, room and icon extras but
                            // omits netSetMethod and apNet.
                            intent = new Intent(ChooseRoomActivity.this, NoWifiConnectActicity.class);
                            intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                            intent.putExtra("from", "AsxAddDeviceListActivity");
                            intent.putExtra("addressTypeCode",addressTypeCode);
                            intent.putExtra("deviceAddress", addressTypeCode);
                            intent.putExtra("icon", icon);
                            intent.putExtra("titleRemark", getIntent().getExtras().get("titleRemark") != null ? getIntent().getExtras().get("titleRemark").toString() : null);
                            intent.putExtra("deviceType", "000");
                            startActivity(intent);
                        }
                        break;
                    }
                    // Models "0" and "1" go to different screens and use different keys for the
                    // room code: addressTypeCode for the first, deviceAddress for the search
                    // screen.
                    case "019":
                        switch (deviceModel){
                            case "0":
                                // Declared inside the inner switch block, so case "1" below reuses
                                // this variable rather than declaring its own.
                                Intent intent=new Intent(ChooseRoomActivity.this,ClothesHangerStepOneActivity.class);
                                intent.putExtra("addressTypeCode", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("ziId",getIntent().getExtras().get("ziId").toString());
                                startActivity(intent);
                                break;
                            case "1":
                                intent=new Intent(ChooseRoomActivity.this,FSKSearchActivity.class);
                                intent.putExtra("deviceAddress", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceType", deviceType);
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("ziId",getIntent().getExtras().get("ziId").toString());
                                startActivity(intent);
                                break;
                        }
                        break;
                    case "009":
                        switch (deviceModel){
                            case "0": //窗帘
                                Intent intent=new Intent(ChooseRoomActivity.this,CurtainOneActivity.class);
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("deviceType", deviceType);
                                startActivity(intent);
                                break;
                            // Models "1" and "3" open the same screen with identical extras; only
                            // the deviceModel value differs.
                            case "1":
                                intent=new Intent(ChooseRoomActivity.this, CurtainTypeActivity.class);
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("deviceType", deviceType);
                                startActivity(intent);
                                break;
                            case "2": //燕百灵
                                intent=new Intent(ChooseRoomActivity.this,YblLightSearchActivity.class);
                                intent.putExtra("deviceAddress", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceType", deviceType);
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("ziId",getIntent().getExtras().get("ziId").toString());
                                startActivity(intent);
                                break;
                            case "3":
                                intent=new Intent(ChooseRoomActivity.this, CurtainTypeActivity.class);
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("deviceType", deviceType);
                                startActivity(intent);
                                break;
                            // Window model: same target as type "021", plus a fixed subtype "2".
                            case "4": //窗户
                                intent=new Intent(ChooseRoomActivity.this,CurtainAndWindowClickActivity.class);
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                intent.putExtra("deviceType", deviceType);
                                intent.putExtra("subtype", "2");
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceModel", deviceModel);
                                startActivity(intent);
                                break;
                            // Model "7" takes the shared search-or-bind route, which picks its
                            // screen from gateway250k.
                            case "7"://燕百灵
                                enterYblSearchOrBindAdd();
                                break;
                        }
                        break;

                    case "008": //灯
                        switch (deviceModel){
                            case "0":
                                Intent intent=new Intent(ChooseRoomActivity.this,LightTwoActivity.class);
                                // Models "0" and "1" open the same screen and differ only in the
                                // panelType value passed.
                                intent.putExtra("panelType", "0");
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("icon", icon);
                                startActivity(intent);
                                break;
                            case "1":
                                intent=new Intent(ChooseRoomActivity.this,LightTwoActivity.class);
                                intent.putExtra("panelType", "1");
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("icon", icon);
                                startActivity(intent);
                                break;
                            // These four models share the search-or-bind route in
                            // enterYblSearchOrBindAdd.
                            case "2":
                            case "8":
                            case "14":
                            case "15":
                                enterYblSearchOrBindAdd();
                                break;
                            // Models "3" and "4" share one screen; deviceModel tells them apart
                            // there.
                            case "3":
                            case "4":
                                intent=new Intent(ChooseRoomActivity.this, LightT3TypeActivity.class);
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceModel", deviceModel);
                                startActivity(intent);
                                break;
                            case "9":
                                // Only this light model calls NettyClient.getInstance() before
                                // opening the search screen; the returned instance is not kept
                                // here.
                                NettyClient.getInstance();
                                intent = new Intent(ChooseRoomActivity.this, FSKSearchActivity.class);
                                intent.putExtra("deviceAddress", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceType", deviceType);
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                startActivity(intent);
                                break;
                        }
                        break;
                    // These types all open the same search screen with the same extras, passing
                    // deviceType and deviceModel through unchanged.
                    case "040":
                    case "053":
                    case "050":
                    case "049":
                    case "052":
                    case "058":
                    {
                        Intent intent = new Intent(ChooseRoomActivity.this, FSKSearchActivity.class);
                        intent.putExtra("deviceAddress", addressTypeCode);
                        intent.putExtra("icon", icon);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("deviceModel", deviceModel);
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        startActivity(intent);
                        break;
                    }
                    // Model "2" goes to panel step two with panelType "2"; any other model goes to
                    // scan-code binding with the house id.
                    case "012":
                    case "013":
                    case "014":
                    case "016":
                        if(deviceModel.equals("2")){//燕百灵
                            Intent intent = new Intent(ChooseRoomActivity.this, YblPanelStepTwoActivity.class);
                            intent.putExtra("panelType", "2");
                            intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                            intent.putExtra("addressId", addressTypeCode);
                            intent.putExtra("deviceAddress", addressTypeCode);
                            intent.putExtra("deviceModel", deviceModel);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(ChooseRoomActivity.this, ScanCodeActivity.class);
                            // The scan-code route forwards the ziId field, which may be "", unlike
                            // the panel route above, which reads the extra directly.
                            intent.putExtra("ziId", ziId);
                            intent.putExtra("deviceAddress", addressTypeCode);
                            intent.putExtra("icon", icon);
                            intent.putExtra("deviceType", deviceType);
                            intent.putExtra("deviceModel", deviceModel);
                            intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                            // parentThirdDeviceId is forwarded only when the starting intent
                            // carried one.
                            if (null != getIntent().getExtras().get("parentThirdDeviceId")) {
                                intent.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                            }
                            startActivity(intent);
                        }
                        break;
                    // These types go straight to scan-code binding, whatever the model.
                    case "045":
                    case "025":
                    case "043":
                    case "044":
                    case "011":
                    case "安防":
                        // Declared in the outer switch's scope, so the later cases that assign
                        // intent ("018", "010", "015", "024", "021") reuse this variable. Wrapping
                        // this case in braces or declaring intent again in a later case would
                        // break those cases.
                        Intent intent = new Intent(ChooseRoomActivity.this, ScanCodeActivity.class);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("deviceAddress", addressTypeCode);
                        intent.putExtra("icon", icon);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("deviceModel", deviceModel);
                        intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                        if (null != getIntent().getExtras().get("parentThirdDeviceId")) {
                            intent.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                        }
                        startActivity(intent);
                        break;
                    // Type "026" always uses the shared search-or-bind route, regardless of model.
                    case "026": //燕百灵
                        enterYblSearchOrBindAdd();
                        break;
                    // Model "0" starts at panel step one; any other model goes to curtain type
                    // selection with the same extras.
                    case "018":
                        if(deviceModel.equals("0")){
                            intent=new Intent(ChooseRoomActivity.this, YblPanelStepOneActivity.class);
                        }else{
                            intent=new Intent(ChooseRoomActivity.this,CurtainTypeActivity.class);
                        }
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("addressId", addressTypeCode);
                        intent.putExtra("icon", icon);
                        intent.putExtra("deviceModel", deviceModel);
                        intent.putExtra("deviceType", deviceType);
                        // version is forwarded only when present, so the next screen sees no
                        // version extra rather than a "null" string.
                        if(null != getIntent().getExtras().get("version")) {
                            intent.putExtra("version",getIntent().getExtras().get("version").toString());
                        }
                        startActivity(intent);
                        break;
                    // Model "2" goes to light search; every other model goes to the switch screen.
                    case "010":
                        if(deviceModel.equals("2")){
                            intent = new Intent(ChooseRoomActivity.this, YblLightSearchActivity.class);
                            intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                            intent.putExtra("deviceAddress", addressTypeCode);
                            // The search screen always gets an empty icon and the fixed model "2"
                            // and type "010", rather than the picked room's icon.
                            intent.putExtra("icon", "");
                            intent.putExtra("deviceModel", "2");
                            intent.putExtra("deviceType", "010");
                            startActivity(intent);
                        }else{
                            intent = new Intent(ChooseRoomActivity.this, SwitcherTwoActivity.class);
                            // Model "4" deliberately sends an empty ziId; other models need the
                            // ziId extra to be present.
                            if(deviceModel.equals("4")){
                                intent.putExtra("ziId", "");
                            }else{
                                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                            }
                            intent.putExtra("deviceType", "010");
                            // The model is sent twice, as largeClass and as deviceModel, for the
                            // switch screen.
                            intent.putExtra("largeClass", deviceModel);
                            intent.putExtra("deviceModel", deviceModel);
                            intent.putExtra("deviceAddress", addressTypeCode);
                            intent.putExtra("icon", icon);
                            startActivity(intent);
                        }
                        break;
                    case "015":
                        // Models "1" and "2" go to panel step two; every other model goes to
                        // scan-code binding.
                        if(deviceModel.equals("1")||deviceModel.equals("2")){ //燕百灵
                            intent=new Intent(ChooseRoomActivity.this,YblPanelStepTwoActivity.class);
                            intent.putExtra("panelType", "2");
                            intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                            intent.putExtra("addressId", addressTypeCode);
                            intent.putExtra("deviceAddress", addressTypeCode);
                            intent.putExtra("deviceModel", deviceModel);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }else{
                            // This in is local to the else block, so it does not clash with the
                            // outer-scope in declared for type "054".
                            Intent in = new Intent(ChooseRoomActivity.this, ScanCodeActivity.class);
                            in.putExtra("ziId", ziId);
                            in.putExtra("deviceAddress", addressTypeCode);
                            in.putExtra("icon", icon);
                            in.putExtra("deviceType", deviceType);
                            in.putExtra("deviceModel", deviceModel);
                            in.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                            if (null != getIntent().getExtras().get("parentThirdDeviceId")) {
                                in.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                            }
                            startActivity(in);
                        }
                        break;
                    // LCDeviceEngine.addDevice starts the flow itself; this activity stays open,
                    // so its receiver can still handle a goMainbind broadcast and bind using the
                    // room chosen here.
                    case "020":
                    case "022":
                        try {
                            LCDeviceEngine.newInstance().addDevice(ChooseRoomActivity.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // Model "0" goes to scan-code binding and model "1" to panel step two; other
                    // models do nothing.
                    case "024"://燕百灵
                        switch (deviceModel){
                            case "0"://扫码绑定
                                // Scoped to this inner switch block, so it ends before the
                                // outer-scope in declared for type "054".
                                Intent in = new Intent(ChooseRoomActivity.this, ScanCodeActivity.class);
                                in.putExtra("ziId", ziId);
                                in.putExtra("deviceAddress", addressTypeCode);
                                in.putExtra("icon", icon);
                                in.putExtra("deviceType", deviceType);
                                in.putExtra("deviceModel", deviceModel);
                                in.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                                if (null != getIntent().getExtras().get("parentThirdDeviceId")) {
                                    in.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                                }
                                startActivity(in);
                                break;
                            case "1":
                                intent=new Intent(ChooseRoomActivity.this,YblPanelStepTwoActivity.class);
                                // Uses the ziId field, so a missing extra sends "" instead of
                                // failing.
                                intent.putExtra("ziId", ziId);
                                intent.putExtra("deviceType", deviceType);
                                intent.putExtra("subtype", "0");
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("deviceModel", deviceModel);
                                // This panel route uses panelType "1" and subtype "0", unlike the
                                // panelType "2" routes elsewhere.
                                intent.putExtra("panelType", "1");
                                startActivity(intent);
                                break;
                        }
                        break;
                    // Same LCDeviceEngine hand-off as types "020" and "022".
                    case "051":
                        try {
                            LCDeviceEngine.newInstance().addDevice(ChooseRoomActivity.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case "054":
                        // Declared at the outer switch's scope; type "023" below assigns to this
                        // same variable. This route does not forward parentThirdDeviceId.
                        Intent in = new Intent(ChooseRoomActivity.this, ScanCodeActivity.class);
                        in.putExtra("ziId", ziId);
                        in.putExtra("deviceAddress", addressTypeCode);
                        in.putExtra("icon", icon);
                        in.putExtra("deviceType", deviceType);
                        in.putExtra("deviceModel", deviceModel);
                        in.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                        startActivity(in);
                        break;
                    // Types "041" and "042" open the same screen; "042" omits the deviceAddress
                    // extra.
                    case "041":
                        Intent in2 = new Intent(ChooseRoomActivity.this, YblPanelStepTwoActivity.class);
                        in2.putExtra("panelType", "2");
                        in2.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        in2.putExtra("addressId", addressTypeCode);
                        in2.putExtra("deviceAddress", addressTypeCode);
                        in2.putExtra("deviceModel", deviceModel);
                        in2.putExtra("deviceType", deviceType);
                        startActivity(in2);
                        break;
                    case "042":
                        Intent in1 = new Intent(ChooseRoomActivity.this, YblPanelStepTwoActivity.class);
                        in1.putExtra("panelType", "2");
                        in1.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        in1.putExtra("addressId", addressTypeCode);
                        in1.putExtra("deviceModel", deviceModel);
                        in1.putExtra("deviceType", deviceType);
                        startActivity(in1);
                        break;
                    case "048":
                        // Opens trigger-type modification with fixed panelType "2", lightType "0"
                        // and type "048".
                        Intent trigger = new Intent(ChooseRoomActivity.this, ModifyTriggerTypeActivity.class);
                        trigger.putExtra("panelType", "2");
                        trigger.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        trigger.putExtra("addressId", addressTypeCode);
                        trigger.putExtra("deviceAddress", addressTypeCode);
                        trigger.putExtra("deviceModel", deviceModel);
                        trigger.putExtra("deviceType", "048");
                        trigger.putExtra("lightType", "0");
                        startActivity(trigger);
                        break;
                    case "023":
                        // The default label shares the scan-code body with "0". Label order does
                        // not matter in a switch, so every model except "1" and "2" ends up here,
                        // e.g. model "5" scans a code.
                        switch (deviceModel){
                            case "0"://扫码绑定
                            default:
                                in = new Intent(ChooseRoomActivity.this, ScanCodeActivity.class);
                                in.putExtra("ziId", ziId);
                                in.putExtra("deviceAddress", addressTypeCode);
                                in.putExtra("icon", icon);
                                in.putExtra("deviceType", deviceType);
                                in.putExtra("deviceModel", deviceModel);
                                in.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                                if (null != getIntent().getExtras().get("parentThirdDeviceId")) {
                                    in.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                                }
                                startActivity(in);
                                break;
                            // Model "1" hands off to LCDeviceEngine, like types "020" and "022".
                            case "1":
                                try {
                                    LCDeviceEngine.newInstance().addDevice(ChooseRoomActivity.this);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case "2"://燕百灵
                                // Model "2" goes to the lock flow with panelType "2".
                                Intent lock = new Intent(ChooseRoomActivity.this, LockStepOneActivity.class);
                                lock.putExtra("panelType", "2");
                                lock.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                lock.putExtra("addressId", addressTypeCode);
                                lock.putExtra("deviceAddress", addressTypeCode);
                                lock.putExtra("deviceModel", deviceModel);
                                lock.putExtra("deviceType", deviceType);
                                startActivity(lock);
                                break;
                        }
                        break;
                    case "021": //窗户
                        // Both models open the same screen with the same extras, using separate
                        // variables; other models do nothing.
                        switch (deviceModel){
                            case "0":
                                intent=new Intent(ChooseRoomActivity.this,CurtainAndWindowClickActivity.class);
                                intent.putExtra("ziId",
                                        getIntent().getExtras().get("ziId").toString());
                                intent.putExtra("deviceType", deviceType);
                                intent.putExtra("addressId", addressTypeCode);
                                intent.putExtra("icon", icon);
                                intent.putExtra("deviceModel", deviceModel);
                                startActivity(intent);
                                break;
                            case "1":
                                Intent intent1=new Intent(ChooseRoomActivity.this,CurtainAndWindowClickActivity.class);
                                intent1.putExtra("ziId",
                                        getIntent().getExtras().get("ziId").toString());
                                intent1.putExtra("deviceType", deviceType);
                                intent1.putExtra("addressId", addressTypeCode);
                                intent1.putExtra("icon", icon);
                                intent1.putExtra("deviceModel", deviceModel);
                                startActivity(intent1);
                                break;
                        }
                }
            }
        });
    }

    /**
     * Shared by several light, curtain and panel models. With gateway250k true it opens
     * YblLightSearchActivity, otherwise YblHandSearchActivity, forwarding the room, icon and
     * device identifiers along with the starting intent's descriptive extras.
     */
    private void enterYblSearchOrBindAdd(){
        Intent intent;
        // The null check guards the unboxing, though initView always leaves a value here.
        if (null != gateway250k && gateway250k) {
            intent = new Intent(ChooseRoomActivity.this, YblLightSearchActivity.class);
        } else {
            intent = new Intent(ChooseRoomActivity.this, YblHandSearchActivity.class);
        }
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceAddress", addressTypeCode);
        intent.putExtra("icon", icon);
        intent.putExtra("deviceModel", deviceModel);
        intent.putExtra("deviceType", deviceType);
        // getStringExtra returns null when the extra is absent, and that null is forwarded as is.
        intent.putExtra("titleRemark", getIntent().getStringExtra("titleRemark"));
        intent.putExtra("deviceName", getIntent().getStringExtra("deviceName"));
        // subType and version are copied only when present.
        if(null != getIntent().getExtras().get("subType")) {
            intent.putExtra("subType",getIntent().getExtras().get("subType").toString());
        }
        if(null != getIntent().getExtras().get("version")) {
            intent.putExtra("version",getIntent().getExtras().get("version").toString());
        }

        startActivity(intent);
    }

    /**
     * Builds the room-list query for the current house and posts the outcome to callBackUiThread:
     * code 303 carries the parsed entity, 304 carries an error text.
     */
    private void getAddresstypeList() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // Without the home list nothing is requested, so the grid stays empty and the next-step
        // button stays disabled.
        if (null == Constans.getHomeListEntity()) {
            return;
        }
        // A floor is added only when the selected home, at Constans.deviceNumListPosition, has a
        // non-empty floor list.
        if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().
                get(Constans.deviceNumListPosition).getFloorList())) {
            // Floor precedence: the starting intent's floor extra first, then
            // Constans.localAddFloorId, then the preference stored under the house id.
            if (null != getIntent().getExtras().get("floor")) {
                map.put("floor", getIntent().getExtras().get("floor").toString());
            } else if (!TextUtils.isEmpty(Constans.localAddFloorId)) {
                map.put("floor", Constans.localAddFloorId);
            } else if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().
                    get(Constans.deviceNumListPosition).getFloorList())) {
                // The preference key is the house id value itself, so each house keeps its own
                // remembered floor.
                map.put("floor", SharedpreferencesUtil.get(SharedpreferencesUtil.get("houseId", ""), ""));
            }
        }

        util.requestGetByAsy("house/houseaddress/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                HouseEntity applyHouseListEntity = JSON.parseObject(respone, HouseEntity.class);
                // Only flag 1 counts as success; any other flag turns the server's msg into an
                // error message.
                if (1 == applyHouseListEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 303;
                    message.obj = applyHouseListEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 304;
                    message.obj = applyHouseListEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                // Transport failures use the same 304 path, so the user sees the failure text as a
                // toast.
                Message message1 = Message.obtain();
                message1.what = 304;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 303: //房间列表获取
                // Replacing dataList before building the adapter keeps the click positions below
                // consistent with what is shown.
                dataList = ((HouseEntity) msg.obj).getData();
                // Two columns; a new layout manager and adapter are created on every successful
                // response.
                GridLayoutManager manager1 = new GridLayoutManager(this, 2);
                chooseHouseTypeRv.setLayoutManager(manager1);
                mAdapter = new RoomChooseAdapter(this, dataList, false);
                chooseHouseTypeRv.setAdapter(mAdapter);
                mAdapter.setmOnItemClickListener(new OnRecyclerListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The tapped position indexes dataList; a later tap overwrites the
                        // previously picked room and icon.
                        addressTypeCode = dataList.get(position).getAddressTypeCode();
                        icon = dataList.get(position).getIcon();
                        // The picked room is also stored in the static Constans.localAddAddressId,
                        // where other screens can read it.
                        Constans.localAddAddressId = addressTypeCode;
                        // Enabling the button is the only way the dispatch in initListener becomes
                        // reachable.
                        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee_20dp));
                        bt_start_config.setEnabled(true);
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder view, int position) {

                    }
                });
                break;
            case 304: //异常提示
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /**
     * Sends the bind request with the device id from the broadcast, the chosen credential, the
     * current house and the room chosen here. Whatever the server's flag, a parsed reply closes
     * the flow; a transport failure leaves the activity open.
     */
    private void bindDevice(String id, String code){
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap();
        // id is the broadcast's sn value.
        params.put("deviceId", id);
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("code", code);
        params.put("addressId", addressTypeCode);
        params.put("deviceModel", deviceModel);
        params.put("deviceType", deviceType);
        // isBind "true" asks thirdDevice/bindDevice to bind rather than unbind.
        params.put("isBind", "true");//绑定设备
        util.requestPostByAsynewApi("thirdDevice/bindDevice?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("bindDevice", "onSuccess()"+respone);
                // Parsing and the toast, event posts and finish run inside runOnUiThread so the UI
                // work happens on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                        // Flag 1 shows no message; any other flag shows the server's msg for a
                        // long duration.
                        if (simpleEntty.getFlag() == 1) {
                        } else {
                            Toast.makeText(getApplicationContext(), simpleEntty.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        //添加完成 结束页面
                        EventBus.getDefault().post(new EventBusEntity("关闭"));
                        // After the close message, ChooseHomeEvent "2" is posted to subscribers of
                        // that event.
                        EventBus.getDefault().post(new ChooseHomeEvent("2"));
                        // Finishing here as well means this screen closes even if it did not
                        // receive the close event.
                        finish();
                    }
                });
            }

            @Override
            public void onFail(String message) {
                // A failure is only logged; the receiver stays registered, so another goMainbind
                // broadcast can retry the bind.
                LogUtils.INSTANCE.i("bindDevice", "onFail()"+message);
            }
        });
    }
}
