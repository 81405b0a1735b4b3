/*
 * Lets the user pick a floor and a room for a device that is being added or moved, then either
 * opens the next setup screen or sends a server update, depending on the deviceType extra. The
 * floor codes come from the comma-separated "floorList" extra. They are sorted and each one
 * becomes a page of ItemRoomChooseFragment, shown in a ViewPager that is linked to a vertical tab
 * strip. Picking a room arrives as an AddHouseEvent, which fills addressTypeCode and floor and
 * enables the next button; every later screen or request carries those two fields. Network replies
 * are wrapped in Messages and passed to callBackUiThread, which shows a toast or sets result 1009
 * and finishes, while a "goMainbind" broadcast starts bindDevice.
 */
package com.mivoria.z1.createfamily.floor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.mm.android.deviceaddmodule.CommonParam;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.ModifyDeviceEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity5.AddHouseEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.device.deviceadd.ConnectWifiActivity;
import com.mivoria.z1.device.deviceadd.NoWifiConnectActicity;
import com.mivoria.z1.devicea2.safedevice.ScanCodeActivity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.gateway.GatewayDetailActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.mydevice.DeviceDetailActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.new433.light.LightTwoActivity;
import com.mivoria.z1.new433.switcher.SwitcherTwoActivity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.clotheshanger.ClothesHangerStepOneActivity;
import com.mivoria.z1.version5.curtainandWindow.CurtainAndWindowClickActivity;
import com.mivoria.z1.version5.curtainandWindow.CurtainTypeActivity;
import com.mivoria.z1.version5.light.LightT3TypeActivity;
import com.mivoria.z1.version5.weidget.YViewPager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.wifi.switcher.WifiSwitcherDetailActivity;
import com.mivoria.z1.ybl.light.YblHandSearchActivity;
import com.mivoria.z1.ybl.panel.YblPanelStepTwoActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import q.rorbin.verticaltablayout.VerticalTabLayout;

/**
 * 每层楼对应的房间
 */
public class ChooseRoomInFloorActivity extends BaseActivity {
    private TitleView mTitleView;
    private TextView roomTypeTv;
    /**
     * One HouseEntity per floor code, in sorted order; the adapter reads its size, titles and
     * fragment arguments from it, so it must be filled before the adapter is attached.
     */
    private List<HouseEntity> dataList;
    private YViewPager viewPager;
    private VerticalTabLayout tabLayout;
    private Button bt_start_config;
    /**
     * Read from the required "deviceType" extra; its value alone picks the branch taken when the
     * next button is pressed.
     */
    private String deviceType;
    private String ziId;
    /**
     * Null until an AddHouseEvent arrives. The next button stays disabled until that event, so
     * every click branch sees the value the event set.
     */
    private String addressTypeCode;
    /**
     * Starts as "" and is replaced by the first floor code carried by an AddHouseEvent; it is sent
     * with most follow-up screens and every server request.
     */
    private String floor = "";
    private String deviceModel;
    private String houseId;
    /**
     * Comma-separated floor codes, for example "3,1,2", which produces three pages.
     */
    private String floorList;
    /**
     * Stays null when initView returns early, which is why onDestroy checks it before
     * unregistering.
     */
    private LcBindReceiver lcBindReceiver = null;

    /**
     * Maps each page index to the matching dataList entry, so the page count, tab titles and
     * fragments always follow dataList.
     */
    class ItemFragmentAdapter extends FragmentPagerAdapter {
        public ItemFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the floor code with a 层 suffix, for example "2" becomes "2层".
            return dataList.get(position).getFloorCode() + "层";
        }

        @Override
        public Fragment getItem(int position) {
            // Gives the fragment both the floor code and its page index, so each page knows which
            // floor it lists rooms for.
            return ItemRoomChooseFragment.getInstance(dataList.get(position).getFloorCode(), position);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }
    }

    /**
     * Any EventBusEntity received here closes the screen, whatever its message; the message is
     * only logged.
     */
    public void onEventMainThread(EventBusEntity entity) {
        String msg = entity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        finish();
    }

    /**
     * The event's position becomes the address code as a string, and the floor comes from the
     * first entry of getMsg(), so an empty list would throw. Both values are also copied into
     * Constans statics so other screens can read them. The button then gets its active background
     * and is enabled.
     */
    public void onEventMainThread(AddHouseEvent entity) {
        addressTypeCode = String.valueOf(entity.getPosotion());
        Constans.localAddAddressId = addressTypeCode;
        floor = entity.getMsg().get(0).getFloorCode();
        Constans.localAddFloorId = floor;
        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee_20dp));
        bt_start_config.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_floor_room_type);
        // initView must run first because it looks up bt_start_config, which initListener attaches
        // its click handler to.
        initView();
        initListener();
    }

    private void initView() {
        // ziId and houseId are optional. deviceType, deviceModel, floorList and houseTypeName are
        // required, because calling toString on a missing extra throws.
        if (getIntent().getExtras().get("ziId") != null) {
            ziId = getIntent().getExtras().get("ziId").toString();
        }
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        if (getIntent().getExtras().get("houseId") != null) {
            houseId = getIntent().getExtras().get("houseId").toString();
        }
        floorList = getIntent().getExtras().get("floorList").toString();
        dataList = new ArrayList<>();
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        roomTypeTv = findViewById(R.id.tv_create_house);
        roomTypeTv.setText(getIntent().getExtras().get("houseTypeName").toString());
        bt_start_config = findViewById(R.id.bt_start_config);
        mTitleView = findViewById(R.id.title_house_name);
        mTitleView.clearBackGroud();
        mTitleView.setHeadFuntionTxtAndSise16("");
        // The button starts disabled, with a pale background, until an AddHouseEvent supplies a
        // room.
        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        bt_start_config.setEnabled(false);
        bt_start_config.setText("下一步");
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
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
        // Without the home list no pages are built and the receiver is not registered, so the
        // screen stays empty and cannot receive bind broadcasts.
        if (Constans.getHomeListEntity() == null) {
            return;
        }
        // This local shadows the field. It holds the floor saved in preferences under the current
        // home's id and is used only to choose the first page; the field floor stays "" until an
        // AddHouseEvent.
        String floor = SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), "");
        // Splitting "3,1,2" gives ["3","1","2"], and each entry becomes one HouseEntity.
        List<String> listFloor = Arrays.asList(floorList.split(","));
        for (int i = 0; i < listFloor.size(); i++) {
            HouseEntity houseEntity = new HouseEntity();
            houseEntity.setFloorCode(listFloor.get(i));
            dataList.add(houseEntity);
        }
        // Sorted by HouseEntity's own compareTo, so page order can differ from the order given in
        // floorList.
        Collections.sort(dataList);
        //记录默认选中楼层位置
        int defLocation = 0;
        // The last matching floor wins. If the saved floor is not in the list, defLocation stays 0
        // and the first page is shown.
        for (int i = 0; i < dataList.size(); i++) {
            if (Objects.equals(dataList.get(i).getFloorCode(), floor))
                defLocation = i;
        }
        ItemFragmentAdapter adapter = new ItemFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // dataList has exactly as many entries as listFloor, so this guard compares against the
        // adapter's page count.
        if (defLocation < listFloor.size()) {
            viewPager.setCurrentItem(defLocation);
        }
        // Linked after the adapter is set, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        // Reached only after the early return above has been passed, so the receiver exists only
        // when pages were built.
        registReceiver();
    }

    private void registReceiver() {
        lcBindReceiver = new LcBindReceiver();
        IntentFilter mFilter = new IntentFilter();
        // Only broadcasts with the action "goMainbind" are delivered. RECEIVER_NOT_EXPORTED keeps
        // out those of other apps (the flag is the platform's: this androidx.core has no
        // ContextCompat.registerReceiver).
        mFilter.addAction("goMainbind");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(lcBindReceiver, mFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(lcBindReceiver, mFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered when the home list was available
        if (lcBindReceiver != null) {
            unregisterReceiver(lcBindReceiver);
        }
    }

    private void initListener() {
        bt_start_config.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Each deviceType code either opens the next setup screen with the chosen address
                // and floor, starts the LCDeviceEngine add flow, or sends a server update. Codes
                // not listed do nothing.
                switch (deviceType) {
                    case "000": {
                        // With Wi-Fi on, the user goes to a scan or connect screen. With Wi-Fi
                        // off, the user goes to NoWifiConnectActicity with the same address and
                        // floor.
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager.isWifiEnabled()) {
                            Intent scanIntent;
                            // A titleRemark containing "B3E" selects the scan screen instead of
                            // the connect screen; a missing titleRemark takes the connect screen.
                            if (getIntent().getExtras().get("titleRemark") != null && getIntent().getExtras().get("titleRemark").toString().contains("B3E")) {
                                scanIntent = new Intent(ChooseRoomInFloorActivity.this, ScanCodeActivity.class);
                            } else {
                                scanIntent = new Intent(ChooseRoomInFloorActivity.this, ConnectWifiActivity.class);
                            }
                            scanIntent.putStringArrayListExtra("netSetMethod", getIntent().getStringArrayListExtra("netSetMethod"));
                            // The houseId sent here is the one saved in preferences, not the
                            // optional houseId extra read in initView.
                            scanIntent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                            scanIntent.putExtra("from", "AsxAddDeviceListActivity");
                            scanIntent.putExtra("addressTypeCode", addressTypeCode);
                            scanIntent.putExtra("floor", floor);
                            scanIntent.putExtra("apNet", getIntent().getBooleanExtra("apNet", false));
                            if (getIntent().getExtras().get("titleRemark") != null)
                                scanIntent.putExtra("titleRemark", getIntent().getExtras().get("titleRemark").toString());
                            scanIntent.putExtra("deviceType", "000");
                            startActivity(scanIntent);
                        } else {
                            Intent nwIntent = new Intent(ChooseRoomInFloorActivity.this, NoWifiConnectActicity.class);
                            nwIntent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                            nwIntent.putExtra("from", "AsxAddDeviceListActivity");
                            nwIntent.putExtra("addressTypeCode", addressTypeCode);
                            nwIntent.putExtra("deviceAddress", addressTypeCode);
                            nwIntent.putExtra("floor", floor);
                            if (getIntent().getExtras().get("titleRemark") != null)
                                nwIntent.putExtra("titleRemark", getIntent().getExtras().get("titleRemark").toString());
                            nwIntent.putExtra("deviceType", "000");
                            startActivity(nwIntent);
                        }
                    }
                    break;
                    case "008":
                        // deviceModel chooses the screen. Models "0" and "1" both open
                        // LightTwoActivity and differ only in panelType; any model other than "0"
                        // to "3" does nothing.
                        switch (deviceModel) {
                            case "0":
                                Intent wifi1SocketIntent = new Intent(ChooseRoomInFloorActivity.this, LightTwoActivity.class);
                                wifi1SocketIntent.putExtra("panelType", "0");
                                wifi1SocketIntent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                wifi1SocketIntent.putExtra("deviceModel", deviceModel);
                                wifi1SocketIntent.putExtra("addressId", addressTypeCode);
                                startActivity(wifi1SocketIntent);
                                break;
                            case "1":
                                Intent wifi2SocketIntent = new Intent(ChooseRoomInFloorActivity.this, LightTwoActivity.class);
                                wifi2SocketIntent.putExtra("panelType", "1");
                                wifi2SocketIntent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                wifi2SocketIntent.putExtra("deviceModel", deviceModel);
                                wifi2SocketIntent.putExtra("addressId", addressTypeCode);
                                startActivity(wifi2SocketIntent);
                                break;
                            case "3":
                                Intent light3Intent = new Intent(ChooseRoomInFloorActivity.this, LightT3TypeActivity.class);
                                light3Intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                light3Intent.putExtra("addressId", addressTypeCode);
                                light3Intent.putExtra("deviceModel", deviceModel);
                                startActivity(light3Intent);
                                break;
                            case "2":
                                Intent light4Intent = new Intent(ChooseRoomInFloorActivity.this, YblHandSearchActivity.class);
                                // Uses the ziId field, which is null when the extra was absent,
                                // while the other models here read the extra directly.
                                light4Intent.putExtra("ziId", ziId);
                                light4Intent.putExtra("deviceAddress", addressTypeCode);
                                startActivity(light4Intent);
                                break;
                        }
                        break;
                    case "009":
                        // Only model "1" leads anywhere for this type; other models leave the
                        // screen as it is.
                        if (deviceModel.equals("1")) {
                            Intent curtainIntent = new Intent(ChooseRoomInFloorActivity.this, CurtainTypeActivity.class);
                            curtainIntent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                            curtainIntent.putExtra("addressId", addressTypeCode);
                            curtainIntent.putExtra("deviceModel", deviceModel);
                            curtainIntent.putExtra("deviceType", deviceType);
                            startActivity(curtainIntent);
                        }
                        break;
                    case "010":
                        // When a deviceId extra is present, the existing device is updated on the
                        // server through subsetModify. Otherwise SwitcherTwoActivity is opened to
                        // add a new one, with deviceModel sent as both largeClass and deviceModel.
                        if (getIntent().getExtras().get("deviceId") != null) {
                            subsetModify();
                        } else {
                            Intent threeIntent = new Intent(ChooseRoomInFloorActivity.this, SwitcherTwoActivity.class);
                            threeIntent.putExtra("ziId", "");
                            threeIntent.putExtra("deviceType", "010");
                            threeIntent.putExtra("largeClass", getIntent().getExtras().get("deviceModel").toString());
                            threeIntent.putExtra("deviceAddress", addressTypeCode);
                            threeIntent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                            threeIntent.putExtra("icon", "");
                            threeIntent.putExtra("floor", floor);
                            startActivity(threeIntent);
                        }
                        break;
                    case "020":
                    case "022":
                        // init and addDevice sit in separate try blocks, so a failed init shows
                        // its message as a toast and addDevice is still attempted. init is given
                        // the application context and the access token saved in preferences.
                        try {
                            CommonParam param = new CommonParam();
                            param.setEnvirment(DifferConstans.PLATFORM_SERVER);
                            param.setContext(getApplication());
                            param.setAppId(DifferConstans.LECHENG_APPID);
                            param.setAppSecret(DifferConstans.LECHENG_APPSECRET);
                            LCDeviceEngine.newInstance().init(param, SharedpreferencesUtil.get("accessToken", ""));
                        } catch (Throwable e) {
                            Toast.makeText(ChooseRoomInFloorActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        try {
                            LCDeviceEngine.newInstance().addDevice(ChooseRoomInFloorActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "023":
                        // Model "1" runs the same LCDeviceEngine init and add flow as types 020
                        // and 022; any other model opens the scan screen instead.
                        if (deviceModel.equals("1")) {
                            try {
                                CommonParam param = new CommonParam();
                                param.setEnvirment(DifferConstans.PLATFORM_SERVER);
                                param.setContext(getApplication());
                                param.setAppId(DifferConstans.LECHENG_APPID);
                                param.setAppSecret(DifferConstans.LECHENG_APPSECRET);
                                LCDeviceEngine.newInstance().init(param, SharedpreferencesUtil.get("accessToken", ""));
                            } catch (Throwable e) {
                                Toast.makeText(ChooseRoomInFloorActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            try {
                                LCDeviceEngine.newInstance().addDevice(ChooseRoomInFloorActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent scanIntent = new Intent(ChooseRoomInFloorActivity.this, ScanCodeActivity.class);
                            scanIntent.putExtra("ziId", ziId);
                            scanIntent.putExtra("deviceAddress", addressTypeCode);
                            scanIntent.putExtra("icon", "");
                            scanIntent.putExtra("deviceType", deviceType);
                            scanIntent.putExtra("deviceModel", deviceModel);
                            scanIntent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                            // parentThirdDeviceId is optional in this branch, whereas the 011 to
                            // 025 group below calls toString on it unguarded, so there it is
                            // required.
                            if (getIntent().getExtras().get("parentThirdDeviceId") != null)
                                scanIntent.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                            scanIntent.putExtra("floor", floor);
                            startActivity(scanIntent);
                        }
                        break;
                    case "011":
                    case "012":
                    case "013":
                    case "014":
                    case "015":
                    case "016":
                    case "024":
                    case "025": {
                        // Every type in this group opens the scan screen, with the chosen address
                        // and floor plus the type and model taken directly from the extras.
                        Intent scanIntent = new Intent(ChooseRoomInFloorActivity.this, ScanCodeActivity.class);
                        scanIntent.putExtra("ziId", ziId);
                        scanIntent.putExtra("deviceAddress", addressTypeCode);
                        scanIntent.putExtra("deviceType", getIntent().getExtras().get("deviceType").toString());
                        scanIntent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        scanIntent.putExtra("parentThirdDeviceId", getIntent().getExtras().get("parentThirdDeviceId").toString());
                        scanIntent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                        scanIntent.putExtra("floor", floor);
                        startActivity(scanIntent);
                    }
                    break;
                    case "019": {
                        // Only model "0" opens the next step for this type.
                        if (deviceModel.equals("0")) {
                            Intent blindIntent = new Intent(ChooseRoomInFloorActivity.this, ClothesHangerStepOneActivity.class);
                            blindIntent.putExtra("addressTypeCode", addressTypeCode);
                            blindIntent.putExtra("deviceModel", deviceModel);
                            blindIntent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                            startActivity(blindIntent);
                        }
                    }
                    break;
                    case "021":
                        // Only model "0" opens CurtainAndWindowClickActivity for this type; other
                        // models do nothing.
                        if (deviceModel.equals("0")) {
                            Intent curtainandWinIntent = new Intent(ChooseRoomInFloorActivity.this, CurtainAndWindowClickActivity.class);
                            curtainandWinIntent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                            curtainandWinIntent.putExtra("deviceType", deviceType);
                            curtainandWinIntent.putExtra("addressId", addressTypeCode);
                            curtainandWinIntent.putExtra("deviceModel", deviceModel);
                            startActivity(curtainandWinIntent);
                        }
                        break;
                    case "041": {
                        // Opens the panel step with panelType "2" and the address code under both
                        // addressId and deviceAddress.
                        Intent panelIntent = new Intent(ChooseRoomInFloorActivity.this, YblPanelStepTwoActivity.class);
                        panelIntent.putExtra("panelType", "2");
                        panelIntent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        panelIntent.putExtra("addressId", addressTypeCode);
                        panelIntent.putExtra("deviceAddress", addressTypeCode);
                        panelIntent.putExtra("deviceModel", deviceModel);
                        panelIntent.putExtra("deviceType", "041");
                        panelIntent.putExtra("floor", floor);
                        startActivity(panelIntent);
                    }
                    break;
                    case "051":
                        try {
                            // Calls addDevice without the init step that the 020, 022 and 023
                            // branches run first.
                            LCDeviceEngine.newInstance().addDevice(ChooseRoomInFloorActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "054": {
                        Intent scanIntent = new Intent(ChooseRoomInFloorActivity.this, ScanCodeActivity.class);
                        scanIntent.putExtra("ziId", ziId);
                        scanIntent.putExtra("deviceAddress", addressTypeCode);
                        scanIntent.putExtra("deviceType", deviceType);
                        scanIntent.putExtra("deviceModel", deviceModel);
                        scanIntent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                        scanIntent.putExtra("floor", floor);
                        startActivity(scanIntent);
                    }
                    break;
                    case "100": {
                        // Saves the new address and floor through saveUserInfo; the result comes
                        // back as message 25 or 26.
                        saveUserInfo();
                    }
                    break;
                    case "101": {
                        modifyDevice();
                    }
                    break;
                    case "102": {
                        // Posts ChooseHomeEvent("2") before the update request starts, so
                        // listeners get it whether or not the request succeeds.
                        EventBus.getDefault().post(new ChooseHomeEvent("2"));
                        modifyDevice();
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends the floor both in a JSON body built by concatenation (floor "2" gives {"floor":"2"})
     * and in the query map. A flag of 1 becomes message 71, a failure becomes 72 with the error
     * text, and any other flag produces nothing.
     */
    private void subsetModify() {
        String body = "{\"floor\":\"" + floor + "\"}";
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("deviceId", getIntent().getExtras().get("deviceId"));
        hashMap.put("deviceModel", deviceModel);
        hashMap.put("deviceType", deviceType);
        hashMap.put("addressId", addressTypeCode);
        hashMap.put("ziId", ziId);
        hashMap.put("floor", floor);
        netWorkUtil.requestPostByAsyBody("subset/modify?", hashMap, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == baseVersion5Entity.getFlag()) {
                    // The message is handed straight to callBackUiThread rather than sent through
                    // the Handler, so it runs on whichever thread calls onSuccess.
                    Message message = getHandler().obtainMessage(71);
                    message.obj = baseVersion5Entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message handMsg = getHandler().obtainMessage(72);
                handMsg.obj = message;
                callBackUiThread(handMsg);
            }
        });
    }

    /**
     * Central handler for request results. Message 71 is the subsetModify success, 169 the
     * modifyDevice success and 25 the saveUserInfo success. Messages 72, 26 and 170 carry failure
     * text that is shown as a toast. Each success sets result code 1009 and finishes the screen.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 71:
                BaseVersion5Entity baseVersion5Entity = (BaseVersion5Entity) msg.obj;
                Intent intent = new Intent(ChooseRoomInFloorActivity.this, WifiSwitcherDetailActivity.class);
                // The readable position name is derived from the address id in the server reply,
                // not from the locally chosen addressTypeCode.
                intent.putExtra("devicePosition", AddressNameUtil.getAddressName(baseVersion5Entity.getData().getAddressId().toString()));
                intent.putExtra("addressId", baseVersion5Entity.getData().getAddressId());
                // The Intent is never started; its target class only labels the result data
                // returned to the caller.
                setResult(1009, intent);
                finish();
                break;
            case 72:
            case 26:
                ToastUtil.show(((String) msg.obj));
                break;
            case 169: {
                Intent resultIntent = new Intent(ChooseRoomInFloorActivity.this, GatewayDetailActivity.class);
                resultIntent.putExtra("addressId", addressTypeCode);
                setResult(1009, resultIntent);
                finish();
            }
            break;
            case 170: {
                ToastUtil.show(((String) msg.obj));
            }
            break;
            case 25: {
                // Holds the address code that saveUserInfo put into the message.
                String entity = (String) msg.obj;
                ToastUtil.show("修改成功");
                // Finishing is delayed by 1000 ms, so the success toast is shown before the screen
                // closes and returns the address code as devicePosition.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ChooseRoomInFloorActivity.this, DeviceDetailActivity.class);
                        intent.putExtra("devicePosition", entity);
                        setResult(1009, intent);
                        finish();
                    }
                }, 1000);
            }
            break;
        }
    }

    /**
     * The deviceId extra is required here, because toString is called on it. A flag of 1 becomes
     * message 169 carrying the address code, any other flag is ignored, and a failure becomes 170
     * with the error text.
     */
    private void modifyDevice() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("addressId", addressTypeCode);
        map.put("floor", floor);
        netWorkUtil.requestPostByAsynewApi("thirdDevice/modifyDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);

                if (1 == entity.getFlag()) {
                    Message handMsg = getHandler().obtainMessage(169);
                    handMsg.obj = addressTypeCode;
                    callBackUiThread(handMsg);
                }
            }

            @Override
            public void onFail(String message) {
                Message handMsg = getHandler().obtainMessage(170);
                handMsg.obj = message;
                callBackUiThread(handMsg);
            }
        });
    }


    /**
     * Updates the address and floor for ziId. A flag of 1 becomes message 25 and a failure becomes
     * 26, while a flag of 5003 only calls NettyClient.getInstance() and shows nothing.
     */
    private void saveUserInfo() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> objectHttpParam = new HashMap<>();
        objectHttpParam.put("ziId", ziId);
        objectHttpParam.put("addressId", addressTypeCode);
        objectHttpParam.put("floor", floor);
        netWorkUtil.requestPostByAsynewApi("device/aiDevice/updateAddress?", objectHttpParam, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("saveUserInfo", "DeviceA2PositionActivity onSuccess()" + respone);
                ModifyDeviceEntity modifyDeviceEntity = JSON.parseObject(respone, ModifyDeviceEntity.class);

                if (1 == modifyDeviceEntity.getFlag()) {
                    Message handMsg = getHandler().obtainMessage(25);
                    handMsg.obj = addressTypeCode;
                    callBackUiThread(handMsg);
                } else if (5003 == modifyDeviceEntity.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String message) {
                Message handMsg = getHandler().obtainMessage(26);
                handMsg.obj = message;
                callBackUiThread(handMsg);
            }
        });
    }

    /**
     * Binds the device using the serial and code from the broadcast together with the chosen
     * address and floor. Whatever flag comes back, it posts both events and finishes the screen; a
     * failed request is only logged and the screen stays open.
     */
    private void bindDevice(String sn, String code) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", sn);
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("code", code);
        map.put("addressId", addressTypeCode);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("floor", floor);
        map.put("isBind", "true");
        netWorkUtil.requestPostByAsynewApi("thirdDevice/bindDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("bindDevice", "onSuccess()" + respone);
                // The toast, the EventBus posts and finish all run on the UI thread because the
                // callback may arrive on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                        // A flag other than 1 shows the server's message as a long toast, but the
                        // screen still closes.
                        if (entty.getFlag() != 1) {
                            Toast.makeText(getApplicationContext(), entty.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        // Posting an EventBusEntity makes any screen with an
                        // onEventMainThread(EventBusEntity) handler close, as this one does.
                        EventBus.getDefault().post(new EventBusEntity("关闭"));
                        EventBus.getDefault().post(new ChooseHomeEvent("2"));
                        finish();
                    }
                });
            }

            @Override
            public void onFail(String message) {
                LogUtils.INSTANCE.i("bindDevice", "onFail()" + message);
            }
        });
    }

    public class LcBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.INSTANCE.i("goMainbind", intent.getStringExtra("sn"));
            // When encryptPwd is empty, the code extra is sent; otherwise encryptPwd is sent in
            // the code field. For example, encryptPwd "" and code "X" bind with "X". A missing
            // encryptPwd extra would throw on isEmpty.
            if (intent.getStringExtra("encryptPwd").isEmpty()) {
                bindDevice(intent.getStringExtra("sn"), intent.getStringExtra("code"));
            } else {
                bindDevice(intent.getStringExtra("sn"), intent.getStringExtra("encryptPwd"));
            }
        }
    }
}
