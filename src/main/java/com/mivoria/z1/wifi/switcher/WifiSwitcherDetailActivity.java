/*
 * Shows and manages one Wi-Fi switch device. initView reads the device ids from the launching
 * intent, shows the name and room, then calls getDeviceInfo, whose response fills in the serial,
 * IP, gateway, bind state and plug type. Taps either start requests (delete, factory reset,
 * voice-assistant list) or open child screens, all with request code 1009. Each network callback
 * wraps its outcome in a Message whose what code picks a branch in callBackUiThread, which updates
 * views, shows a toast, or posts an EventBusEntity and finishes. Child results return through
 * onActivityResult, and both back paths hand the room, plug type and gateway name to the caller
 * with result code 1009.
 */
package com.mivoria.z1.wifi.switcher;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.floor.ChooseRoomInFloorActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.new433.switcher.SwitcherModifyActivity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.fragment.SwitchFragment;
import com.mivoria.z1.version5.ChooseA1OrUnbindActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Every clickable view registers this object as its listener in initListener, so all taps arrive
 * in the single onClick switch below.
 */
public class WifiSwitcherDetailActivity extends BaseActivity {

    private TitleView mTitleView;
    private RelativeLayout rl_device_detail_top;
    private RelativeLayout rl_device_night_light;
    private RelativeLayout rl_device_storage;
    private RelativeLayout rl_device_wifi;
    private RelativeLayout rl_device_bind;
    private TextView iv_user_modifyPw_mac;
    private TextView tv_device_name;
    private TextView tv_device_version;
    private TextView tv_device_model;
    private TextView tv_device_number;
    private TextView tv_wifi_name;
    private TextView tv_bind_name;
    private TextView deleteDevice;
    private TextView tv_is_bind;
    private TextView tv_device_address;
    /**
     * Room id from the launching intent. A room change in a child screen updates only the shown
     * room name, not this field, so later child screens still receive the id the screen opened
     * with.
     */
    private String addressId;
    /**
     * Starts empty, so setPlugName falls to its default label until the info response or a child
     * result sets it. It is sent back on the system back path and passed to the plug-type and
     * binding screens.
     */
    private String plugType = "";
    private String deviceName;
    private String deviceModel;
    private String deviceType;
    private String deviceId;
    /**
     * Holds the last successful subset/info response; it is only written in the 301 branch.
     */
    private BaseVersion5Entity obj;
    /**
     * Starts as the intent's ziId and is replaced by the info response's ziId. It decides the bind
     * label and is passed to ChooseA1OrUnbindActivity, while resetFactory and the plug-type screen
     * read ziId from the intent instead.
     */
    private String bindZiId = "";
    /**
     * Empty until the info response arrives; returned to the caller by both back paths.
     */
    private String gatewayName = "";

    /**
     * EventBus delivers ChooseHomeEvent here on the main thread while this object is registered.
     * The messages "1", "2", "3" and "5" are ignored, and any other text becomes the shown device
     * name.
     */
    public void onEventMainThread(ChooseHomeEvent event) {
        String chooseName = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", chooseName);
        if (chooseName.equals("1") || chooseName.equals("3") || chooseName.equals("2") || chooseName.equals("5")) {
            return;
        }
        tv_device_name.setText(chooseName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_switcher);

        // initView must run first, because initListener attaches listeners to views that initView
        // looks up.
        initView();
        initListener();
    }

    private void initView() {
        // All six extras must be present in the launching intent, since toString on a missing
        // value throws NullPointerException.
        bindZiId = getIntent().getExtras().get("ziId").toString();
        deviceName = getIntent().getExtras().get("deviceName").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceId = getIntent().getExtras().get("deviceId").toString();
        addressId = getIntent().getExtras().get("addressId").toString();
        rl_device_detail_top = (RelativeLayout) findViewById(R.id.rl_device_detail_top);
        rl_device_night_light = (RelativeLayout) findViewById(R.id.rl_device_night_light);
        rl_device_storage = (RelativeLayout) findViewById(R.id.rl_device_storage);
        rl_device_wifi = (RelativeLayout) findViewById(R.id.rl_device_wifi);
        rl_device_bind = (RelativeLayout) findViewById(R.id.rl_device_bind);
        iv_user_modifyPw_mac = (TextView) findViewById(R.id.iv_user_modifyPw_mac);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_version = (TextView) findViewById(R.id.tv_device_version);
        tv_device_model = (TextView) findViewById(R.id.tv_device_model);
        tv_device_number = (TextView) findViewById(R.id.tv_device_number);
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
        tv_bind_name = (TextView) findViewById(R.id.tv_bind_name);
        tv_is_bind = (TextView) findViewById(R.id.tv_is_bind);
        deleteDevice = (TextView) findViewById(R.id.tv_delete_device);
        tv_device_address = (TextView) findViewById(R.id.tv_device_address);
        mTitleView = (TitleView) findViewById(R.id.title_device_detail);
        mTitleView.setHead("设备详情");
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                Intent intent = new Intent(WifiSwitcherDetailActivity.this, SwitchFragment.class);
                intent.putExtra("devicePosition", tv_device_address.getText().toString());
                intent.putExtra("addressId", AddressNameUtil.getAddressId(tv_device_address.getText().toString()));
                intent.putExtra("plugType", plugType);
                intent.putExtra("plugName", tv_wifi_name.getText().toString());
                intent.putExtra("gatewayName", gatewayName);
                setResult(1009, intent);
                finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });
        // Shows the name and room sent by the caller until the info response, an event or a child
        // result replaces them.
        tv_device_name.setText(deviceName);
        tv_device_address.setText(AddressNameUtil.getAddressName(addressId));

        // Runs last so every view reference exists before the response is handled.
        getDeviceInfo();
    }

    @Override
    public void onBackPressed() {
        // Rebuilds the result from what is on screen: the room id is looked up from the shown room
        // name, and plugName is the text of tv_wifi_name.
        Intent intent = new Intent(WifiSwitcherDetailActivity.this, SwitchFragment.class);
        intent.putExtra("devicePosition", tv_device_address.getText().toString());
        intent.putExtra("addressId", AddressNameUtil.getAddressId(tv_device_address.getText().toString()));
        intent.putExtra("plugType", plugType);
        intent.putExtra("plugName", tv_wifi_name.getText().toString());
        intent.putExtra("gatewayName", gatewayName);
        setResult(1009, intent);
        finish();
    }

    /**
     * Maps a plug-type code to its label in tv_wifi_name. For example, "3" shows R.string.bi_cha,
     * while "" or any unlisted code such as "9" shows R.string.chazuo. A null code would throw,
     * because switching on a String calls hashCode.
     */
    private void setPlugName(String plugType) {
        switch (plugType) {
            case "0":
                tv_wifi_name.setText(R.string.chazuo);
                break;
            case "1":
                tv_wifi_name.setText(R.string.tai_deng);
                break;
            case "2":
                tv_wifi_name.setText(R.string.chu_dian);
                break;
            case "3":
                tv_wifi_name.setText(R.string.bi_cha);
                break;
            case "4":
                tv_wifi_name.setText(R.string.reshui_hu);
                break;
            case "5":
                tv_wifi_name.setText(R.string.qunuan_qi);
                break;
            case "6":
                tv_wifi_name.setText(R.string.dianwen_xiang);
                break;
            case "7":
                tv_wifi_name.setText("紫外消毒灯");
                break;
            default:
                tv_wifi_name.setText(R.string.chazuo);
                break;
        }
    }

    private void initListener() {
        deleteDevice.setOnClickListener(this);
        tv_device_address.setOnClickListener(this);
        iv_user_modifyPw_mac.setOnClickListener(this);
        rl_device_detail_top.setOnClickListener(this);
        rl_device_night_light.setOnClickListener(this);
        rl_device_storage.setOnClickListener(this);
        rl_device_wifi.setOnClickListener(this);
        rl_device_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_modifyPw_mac:
                // Copies the serial shown in tv_device_number, which stays empty until the info
                // response fills it, then confirms with a toast.
                ClipboardManager cm = (ClipboardManager) UniKongApp.getActivity().getSystemService(UniKongApp.getActivity().CLIPBOARD_SERVICE);
                cm.setText(tv_device_number.getText());
                CharSequence cs = cm.getText();
                Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_device_bind:
                // Fetches the house's voice assistants of type "010". A non-empty list opens the
                // binding chooser through the 266 branch.
                getAideviceList("010");
                break;
            case R.id.tv_device_address:
                // Reads the floor list of the home at Constans.deviceNumListPosition. If it is
                // non-empty, the floor-based room picker opens with deviceType fixed to "010";
                // otherwise ModifyRoomActivity opens with the intent's deviceType. Both report
                // back under request 1009.
                if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList())) {
                    Intent intent = new Intent(WifiSwitcherDetailActivity.this, ChooseRoomInFloorActivity.class);
                    intent.putExtra("floorList", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList());
                    intent.putExtra("houseTypeName", "房间选择");
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                    intent.putExtra("ziId", "");
                    intent.putExtra("deviceType", "010");
                    intent.putExtra("deviceModel", deviceModel);
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("deviceId", deviceId);
                    startActivityForResult(intent, 1009);
                } else {
                    Intent intent = new Intent(WifiSwitcherDetailActivity.this, ModifyRoomActivity.class);
                    intent.putExtra("ziId", "");
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("deviceModel", deviceModel);
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("deviceId", deviceId);
                    startActivityForResult(intent, 1009);
                }
                break;
            case R.id.tv_delete_device:
                // Only callback position 1 starts the delete request; any other position just
                // closes the dialog.
                ConfirmDialog dialog = new ConfirmDialog(this, new Callback() {

                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            subsetDelete();
                        }
                    }
                });
                dialog.setContent("是否删除设备？");
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                // With cancelable off, the back key does not dismiss the dialog, so it closes only
                // through its buttons.
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.rl_device_night_light:
                // Same dialog flow as delete, but position 1 starts a factory reset, which on
                // success removes the device and closes this screen.
                ConfirmDialog dialog1 = new ConfirmDialog(this, new Callback() {

                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            resetFactory();
                        }
                    }
                });
                dialog1.setContent("恢复出厂设置会删除设备，后续需使用需重新添加设备，是否确定恢复出厂设置？");
                dialog1.setCancleBtn(R.string.cancel);
                dialog1.setSureBtn(R.string.sure);
                dialog1.setCancelable(false);
                dialog1.show();
                break;
            case R.id.rl_device_storage:
                // Only shows a toast; no firmware check is made.
                ToastUtil.show("已经是最新固件");
                break;
            case R.id.rl_device_wifi:
                // Opens the plug-type editor using the raw intent values instead of the fields
                // that the info response updates. Its result returns plugType and plugName to
                // onActivityResult.
                Intent intent = new Intent(this, SwitcherModifyActivity.class);
                intent.putExtra("plugType", plugType);
                intent.putExtra("switcherId", getIntent().getExtras().get("deviceId").toString());
                intent.putExtra("deviceAddress", addressId);
                intent.putExtra("largeClass", getIntent().getExtras().get("deviceModel").toString());
                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                startActivityForResult(intent, 1009);
                break;
            case R.id.rl_device_detail_top:

                break;
        }
    }

    /**
     * GET request filtered by the stored houseId and the given device type, with standardCodes
     * left empty. A flag of 1 posts 266 with the whole entity; anything else posts 267 with a
     * message.
     */
    private void getAideviceList(String deviceType) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("standardCodes", "");
        params.put("deviceType", deviceType);
        netWorkUtil.requestGetByAsy("device/aiDevice/list?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                DeviceSimpleEntity devicesimpleEntity = JSON.parseObject(result, DeviceSimpleEntity.class);
                if (1 == devicesimpleEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 266;
                    msg.obj = devicesimpleEntity;
                    msg.arg1 = 0;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 267;
                    msg.obj = devicesimpleEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 267;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Deletes the device through a POST body of id, model and fixed type "010". A flag of 1 posts
     * 63; a rejection posts 170 with the server message, and a transport failure posts 170 with
     * the error text.
     */
    private void subsetDelete() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> paramsBody = new HashMap<String, Object>();
        paramsBody.put("deviceId", deviceId);
        paramsBody.put("deviceModel", deviceModel);
        paramsBody.put("deviceType", "010");
        netWorkUtil.requestPostByAsyBody("subset/delete?", paramsBody, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + result);
                SimpleEntty entty = JSON.parseObject(result, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 63;
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    private void unBindDevice() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        netWorkUtil.requestPostByAsynewApi("thirdDevice/unBindDevice?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("unBindDevice", "onSuccess()" + result);
                BaseVersion5Entity entty = JSON.parseObject(result, BaseVersion5Entity.class);
                if (1 == entty.getFlag()) {
                    finish();
                } else {
                    Message msg = Message.obtain();
                    msg.what = 298;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 298;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Single dispatcher for every network outcome, keyed by msg.what. Codes 63 and 169 both end
     * the screen, 170 and 298 toast the carried text, 266 opens the binding chooser, 301 fills the
     * device details, and 302 does nothing.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 63:
                // Other subscribers to EventBusEntity hear that the socket was deleted before this
                // screen closes.
                EventBus.getDefault().post(new EventBusEntity("插座已删除"));
                finish();
                break;
            case 266:
                DeviceSimpleEntity devicesimpleEntity = (DeviceSimpleEntity) msg.obj;
                // For example, a response listing two assistants passes both as a serializable
                // list to the chooser, together with fixed type "010", model "4", the current
                // plugType and bindZiId. An empty list shows a toast instead.
                if (devicesimpleEntity.getData().size() != 0) {
                    Intent intent = new Intent(this, ChooseA1OrUnbindActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataBeanList", devicesimpleEntity.getData());
                    intent.putExtras(bundle);
                    intent.putExtra("addressId", getIntent().getExtras().get("addressId").toString());
                    intent.putExtra("deviceType", "010");
                    intent.putExtra("deviceModel", "4");
                    intent.putExtra("deviceId", getIntent().getExtras().get("deviceId").toString());
                    intent.putExtra("subType", plugType);
                    intent.putExtra("ziId", bindZiId);
                    startActivityForResult(intent, 1009);
                } else {
                    ToastUtil.show("暂无可绑定的语音管家");
                }
                break;
            case 298:
                ToastUtil.show((String) msg.obj);
                break;
            case 301:
                // Fills the details from the response. tv_device_model shows the IP, and the
                // version text is cleared.
                obj = (BaseVersion5Entity) msg.obj;
                tv_device_number.setText(obj.getData().getThirdDeviceId());
                tv_device_model.setText(obj.getData().getIp());
                tv_device_version.setText("");
                gatewayName = obj.getData().getGatewayName();

                tv_bind_name.setText(gatewayName);
                bindZiId = obj.getData().getZiId();
                // The label depends on whether the ziId contains "wifi". For example, a ziId of
                // "wifi01" shows 未绑定, and any ziId without that substring shows 已绑定. A null ziId
                // would throw here.
                if (!bindZiId.contains("wifi"))
                    tv_is_bind.setText("已绑定");
                else
                    tv_is_bind.setText("未绑定");
                // The server's subType becomes plugType, so a later back press or child screen
                // uses the server value instead of the empty default.
                plugType = obj.getData().getSubType();
                setPlugName(plugType);
                break;
            case 302:
                // A rejected or failed info lookup leaves the values set in initView on screen.
                break;
            case 169:
                // Same ending as the delete branch; the device name carried in msg.obj is not
                // read.
                EventBus.getDefault().post(new EventBusEntity("插座已删除"));
                finish();
                break;
        }
    }

    /**
     * The lock is held only while the request is issued, not until its callback runs. It is called
     * from initView and again when a child result carries gateWayName.
     */
    private synchronized void getDeviceInfo() {
        final NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("deviceModel", deviceModel);
        params.put("deviceType", deviceType);
        netWorkUtil.requestGetByAsy("subset/info?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("getDeviceInfo", "onSuccess()" + result);
                BaseVersion5Entity entity = JSON.parseObject(result, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 301;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 302;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 302;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Sends ziId from the launching intent, not bindZiId. A flag of 1 posts 169, which posts the
     * delete event and finishes; a rejection or failure posts 170.
     */
    private void resetFactory() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("deviceModel", deviceModel);
        params.put("deviceType", deviceType);
        params.put("ziId", getIntent().getExtras().get("ziId").toString());
        netWorkUtil.requestPostByAsynewApi("subset/wifi/resetFactory?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity onSuccess()" + result);
                SimpleEntty entty = JSON.parseObject(result, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = deviceName;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * The result code is not checked, so any return from a 1009 child with matching extras updates
     * the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1009) {
            // Only the shown room name changes. The back paths later turn that name back into an
            // id, while the addressId field keeps its original value.
            if (data != null && data.getExtras().get("addressId") != null) {
                String addressId1 = data.getExtras().get("addressId").toString();
                tv_device_address.setText(AddressNameUtil.getAddressName(addressId1));
            }
            // tv_wifi_name first gets plugName and then setPlugName overwrites it. For example,
            // plugType "3" with plugName "Lamp" leaves tv_wifi_name showing R.string.bi_cha and
            // tv_device_name showing "Lamp". A plugType without plugName would throw on toString.
            if (data != null && data.getExtras().get("plugType") != null) {
                plugType = data.getExtras().get("plugType").toString();
                tv_wifi_name.setText(data.getExtras().get("plugName").toString());
                tv_device_name.setText(data.getExtras().get("plugName").toString());
                setPlugName(plugType);
            }
            // The key here is "gateWayName", not the "gatewayName" this screen sends back. Its
            // presence triggers a full info reload rather than a direct view update.
            if (data != null && data.getExtras().get("gateWayName") != null) {
                getDeviceInfo();
            }
        }
    }
}
