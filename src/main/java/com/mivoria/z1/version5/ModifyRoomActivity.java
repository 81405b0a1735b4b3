/*
 * Lets the user pick the room a device belongs to and returns the choice to the calling screen. On
 * creation it reads the device's identifiers from the launching intent, requests the current
 * house's room list and shows it in a two-column grid. Tapping a room stores its addressTypeCode
 * and enables the confirm button. The confirm handler branches on deviceType, and sometimes on
 * deviceModel or on whether a deviceId was passed, to either return the room at once or call one
 * of several server endpoints. Every network callback goes through callBackUiThread with a numeric
 * code: success ends the activity with result code 1009, failure shows a toast.
 */
package com.mivoria.z1.version5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.ModifyDeviceEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.gateway.GatewayDetailActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.mydevice.DeviceDetailActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.adapter.RoomChooseAdapter;
import com.mivoria.z1.version5.clotheshanger.FskListActivity;
import com.mivoria.z1.version5.fragment.ClothesHangerFragment;
import com.mivoria.z1.version5.light.LightTestAndModifyActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//修改房间
public class ModifyRoomActivity extends BaseActivity {
    private TitleView mTitleView;
    private RecyclerView chooseHouseTypeRv;
    private TextView roomTypeTv;
    private Button bt_start_config;
    /**
     * Required intent extra; it is sent to the aiDevice, subset and safety endpoints.
     */
    private String ziId;
    /**
     * Code of the room the user last tapped in the grid. It stays null until a tap, which is why
     * the confirm button starts disabled and is enabled only in the item click handler.
     */
    private String addressTypeCode;
    /**
     * Optional intent extra. For several device types, whether it was passed decides between a
     * server update and returning the room without any request.
     */
    private String deviceId;
    private String deviceType;
    private String deviceModel;
    private RoomChooseAdapter mAdapter;
    private List<HouseEntity.DataBean> dataList = new ArrayList<>();
    private LoadingDialog mLoadingDialog;
    /**
     * The device's current room as passed in the intent. It is handed to the adapter and must not
     * be confused with addressTypeCode, the newly chosen room.
     */
    private String addressId;

    /**
     * Creates the dialog once and reuses it on later calls. Only subsetModify shows it, so only
     * the codes that follow that request (71, 72) and the shared 304/170 branch dismiss it.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * EventBus handler, delivered on the main thread by the greenrobot naming convention. Any
     * EventBusEntity it receives is logged and closes this screen, whatever the message says.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_house_type);
        initView();
        initListener();
    }

    private void initView() {
        // ziId, deviceType, deviceModel and addressId are required: get(...).toString() throws
        // NullPointerException if any of them is missing. The same happens if the intent has no
        // extras at all.
        ziId = getIntent().getExtras().get("ziId").toString();
        // deviceId is the only optional extra, so it is null-checked before toString.
        if (getIntent().getExtras().get("deviceId")!=null){
            deviceId = getIntent().getExtras().get("deviceId").toString();
        }
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        addressId = getIntent().getExtras().get("addressId").toString();

        roomTypeTv = (TextView) findViewById(R.id.tv_create_house);
        roomTypeTv.setText("选择设备所在的房间");
        roomTypeTv.setTextSize(16);

        bt_start_config = (Button) findViewById(R.id.bt_start_config);
        chooseHouseTypeRv = (RecyclerView) findViewById(R.id.rv_choose_house_type);

        mTitleView = (TitleView) findViewById(R.id.title_house_name);
        mTitleView.clearBackGroud();
        mTitleView.setHead("选择设备位置");
        mTitleView.setHeadColor(Color.BLACK);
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
        // The room request starts here, before initListener disables the button. The grid is
        // filled only when code 303 reaches callBackUiThread.
        getAddresstypeList();
    }

    private void initListener() {
        // The button begins disabled with the inactive background. The grid's item click switches
        // it to the active background and enables it.
        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        bt_start_config.setEnabled(false);
        bt_start_config.setText("确定");
            bt_start_config.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                        // deviceType decides the action. For example, "012" with deviceModel "1"
                        // calls modifyDevice. "012" with model "3" calls subsetModify. "008"
                        // without a deviceId sets result 1009 carrying the chosen addressTypeCode
                        // and finishes with no request.
                        switch (deviceType) {
                            case "008":
                                // When a deviceId was passed, the device already exists, so its
                                // position is saved on the server. The return skips the local
                                // result below.
                                if (getIntent().getExtras().get("deviceId")!=null){
                                    // 直接修改设备位置
                                    subsetModify();
                                    return;
                                }
                                // setResult only delivers this intent's extras to the caller's
                                // onActivityResult. The activity class named in the intent is not
                                // launched.
                                Intent deviceIntentModify10 = new Intent(ModifyRoomActivity.this, LightTestAndModifyActivity.class);
                                deviceIntentModify10.putExtra("addressId", addressTypeCode);
                                setResult(1009, deviceIntentModify10);
                                finish();
                                break;
                            case "009":
                                if (getIntent().getExtras().get("deviceId")!=null){
                                    // 直接修改设备位置
                                    subsetModify();
                                    return;
                                }
                                // Only models "5" and "6" fall through to return the room. Any
                                // other model breaks here, so the tap does nothing and the screen
                                // stays open.
                                if (deviceModel.equals("5")) {
                                } else if (deviceModel.equals("6")) {
                                } else {
                                    break;
                                }
                                Intent deviceIntentModify9 = new Intent(ModifyRoomActivity.this, LightTestAndModifyActivity.class);
                                deviceIntentModify9.putExtra("addressId", addressTypeCode);
                                setResult(1009, deviceIntentModify9);
                                finish();
                                break;
                            case "010":
                                if (getIntent().getExtras().get("deviceId")!=null){
                                    // 直接修改设备位置
                                    subsetModify();
                                    return;
                                }
                                // Without a deviceId, type "010" does nothing on confirm.
                                break;
                            case "012":
                            case "013":
                            case "016":
                            case "014":
                                // For these types, model "1" goes to the third-party endpoint and
                                // every other model goes to subset/modify.
                                if (deviceModel.equals("1")) {
                                    // 到接口
                                    modifyDevice();
                                } else {
                                    // 直接修改设备位置
                                    subsetModify();
                                }
                                break;
                            case "015":
                                // 直接修改设备位置
                                subsetModify();
                                break;
                            case "019":
                            case "052":
                            case "053":
                            case "058":
                                if (getIntent().getExtras().get("deviceId")!=null){
                                    // 直接修改设备位置
                                    subsetModify();
                                    return;
                                }
                                Intent intent6 = new Intent(ModifyRoomActivity.this, ClothesHangerFragment.class);
                                intent6.putExtra("addressId", addressTypeCode);
                                setResult(1009, intent6);
                                finish();
                                break;
                            case "018":
                                // 直接修改设备位置
                                subsetModify();
                                break;
                            case "020":
                            case "051":
                                // ChooseHomeEvent("2") is posted to subscribers before the
                                // request, so it is sent even if modifyDevice later fails.
                                EventBus.getDefault().post(new ChooseHomeEvent("2"));
                                // 到接口
                                modifyDevice();
                                break;
                            case "022":
                            case "025":
                                // 到接口
                                modifyDevice();
                                break;
                            case "023":
                                // The rule here is the reverse of the 012 group: model "2" uses
                                // subset/modify and every other model uses the third-party
                                // endpoint.
                                if (deviceModel.equals("2")) {
                                    // 直接修改设备位置
                                    subsetModify();
                                } else {
                                    // 到接口
                                    modifyDevice();
                                }
                                break;
                            case "021":
                            case "026":
                                // 直接修改设备位置
                                subsetModify();
                                break;
                            case "024":
                                // 直接修改设备位置
                                subsetModify();
                                break;
                            case "042":
                            case "054":
                                if (getIntent().getExtras().get("deviceId")!=null){
                                    // 直接修改设备位置
                                    subsetModify();
                                    return;
                                }
                                // Like "010", these types without a deviceId leave the screen
                                // unchanged.
                                break;
                            case "040":
                            case "049":
                            case "050":
                                if (getIntent().getExtras().get("deviceId")!=null){
                                    // 直接修改设备位置
                                    subsetModify();
                                    return;
                                }
                                Intent intent7 = new Intent(ModifyRoomActivity.this, FskListActivity.class);
                                intent7.putExtra("addressId", addressTypeCode);
                                setResult(1009, intent7);
                                finish();

                                break;
                            case "041":
                                // 直接修改位置
                                subsetModify();
                                break;
                            case "000":
                                // 到接口
                               saveUserInfo();
                                break;
                            // Any type not listed is saved through subset/modify.
                            default:
                                subsetModify();
                                break;
                        }
                }
            });
    }

    /**
     * Posts ziId and the chosen addressTypeCode. Flag 1 posts code 25 with the chosen code. Any
     * other flag or a failed request posts code 26 with the server or error message. No loading
     * dialog is shown for this request.
     */
    private void saveUserInfo() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> par = new HashMap<>();
        par.put("ziId", ziId);
        par.put("addressId", addressTypeCode);
        netWorkUtil.requestPostByAsynewApi("device/aiDevice/updateAddress?", par, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("saveUserInfo", "DeviceA2PositionActivity onSuccess()" + respone);
                ModifyDeviceEntity entity = JSON.parseObject(respone, ModifyDeviceEntity.class);
                if (1 == entity.getFlag()) {
                    Message msg_success = Message.obtain();
                    msg_success.what = 25;
                    msg_success.obj = addressTypeCode;
                    callBackUiThread(msg_success);
                }else if(5003 == entity.getFlag()){
                    // Flag 5003 only obtains the NettyClient instance and posts no message. No
                    // toast appears and the activity stays open.
                    NettyClient.getInstance();
                } else {
                    Message msg_success = Message.obtain();
                    msg_success.what = 26;
                    msg_success.obj = entity.getMsg();
                    callBackUiThread(msg_success);
                }
            }
            @Override
            public void onFail(String message) {
                Message msg_success = Message.obtain();
                msg_success.what = 26;
                msg_success.obj = message;
                callBackUiThread(msg_success);
            }
        });
    }


    /**
     * Shows the loading dialog, then sends the device's id, model, type, ziId and the chosen
     * addressTypeCode. A response with flag 1 posts code 71 carrying the whole parsed entity. Any
     * other flag or a failure posts code 72 with a message, and both codes dismiss the dialog.
     */
    private void subsetModify() {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> par = new HashMap<>();
        par.put("deviceId", deviceId);
        par.put("deviceModel", deviceModel);
        par.put("deviceType", deviceType);
        par.put("addressId", addressTypeCode);
        par.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/modify?", par, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    Message msg_device = Message.obtain();
                    msg_device.what = 71;
                    msg_device.obj = entity;
                    callBackUiThread(msg_device);
                } else {
                    Message msg_device = Message.obtain();
                    msg_device.what = 72;
                    msg_device.obj = entity.getMsg();
                    callBackUiThread(msg_device);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg_updata = Message.obtain();
                msg_updata.what = 72;
                msg_updata.obj = message;
                callBackUiThread(msg_updata);
            }
        });
    }


    // 第三方修改设备位置
    private void modifyDevice() {
        // houseId is read from shared preferences with "" as the default. Flag 1 posts code 169
        // and every other outcome posts 170. No loading dialog is shown here.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> par = new HashMap<>();
        par.put("deviceId", deviceId);
        par.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        par.put("addressId", addressTypeCode);
        netWorkUtil.requestPostByAsynewApi("thirdDevice/modifyDevice?", par, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg_device = Message.obtain();
                    msg_device.what = 169;
                    // msg.obj holds the original addressId, but the 169 handler does not read
                    // msg.obj. It returns the addressTypeCode field instead.
                    msg_device.obj = addressId;
                    callBackUiThread(msg_device);
                } else {
                    Message msg_device = Message.obtain();
                    msg_device.what = 170;
                    msg_device.obj = entty.getMsg();
                    callBackUiThread(msg_device);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg_device = Message.obtain();
                msg_device.what = 170;
                msg_device.obj = message;
                callBackUiThread(msg_device);
            }
        });
    }

    /**
     * 获取地址列表
     */
    private void getAddresstypeList() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> par = new HashMap<String, String>();
        // The whole request, including the callback, is inside this check. If the check fails, no
        // request is sent and the grid stays empty.
        if (SharedpreferencesUtil.get("houseId", "") != null) {
            par.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // A floor parameter is added only when the currently selected home (the entry at
        // Constans.deviceNumListPosition) has a non-empty floor list. The floor value is read from
        // preferences under that home's id.
        if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList())) {
            par.put("floor", SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), ""));
        }
        netWorkUtil.requestGetByAsy("house/houseaddress/list?", par, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                //解析返回的数据
                HouseEntity entity = JSON.parseObject(respone, HouseEntity.class);
                // Flag 1 posts code 303 with the parsed room list. Anything else posts 304 with
                // the message.
                if (1 == entity.getFlag()) {
                    Message msg_content = Message.obtain();
                    msg_content.what = 303;
                    msg_content.obj = entity;
                    callBackUiThread(msg_content);
                } else {
                    Message msg_content = Message.obtain();
                    msg_content.what = 304;
                    msg_content.obj = entity.getMsg();
                    callBackUiThread(msg_content);
                }
            }
            @Override
            public void onFail(String message) {
                Message msg_content = Message.obtain();
                msg_content.what = 304;
                msg_content.obj = message;
                callBackUiThread(msg_content);
            }
        });
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Dispatches by code. 303/304 come from the room list, 71/72 from subset/modify, 169/170
        // from the third-party endpoint, and 25/26 from the aiDevice endpoint. 169 and 26 are also
        // posted by updateSafetyEntity.
        switch (msg.what) {
            case 169:
                // Returns the locally chosen addressTypeCode to the caller under "addressId", then
                // finishes.
                Intent deviceIntent = new Intent(this, GatewayDetailActivity.class);
                deviceIntent.putExtra("addressId", addressTypeCode);
                setResult(1009, deviceIntent);
                finish();

                break;
            case 26:
                // Shows the message only. Neither request that posts this code shows the loading
                // dialog, so there is nothing to dismiss.
                ToastUtil.show((String) msg.obj);
                break;
            case 71:
                // 更新位置
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // The returned values come from the server response, not the local selection. If
                // the response's data.addressId were "3", the caller would receive "3" as
                // addressId and, as devicePosition, AddressNameUtil's name for "3".
                BaseVersion5Entity entity = (BaseVersion5Entity) msg.obj;
                Intent deviceIntentmodify = new Intent(this, ClothesHangerFragment.class);
                deviceIntentmodify.putExtra("devicePosition", AddressNameUtil.getAddressName(entity.getData().getAddressId().toString()));
                deviceIntentmodify.putExtra("addressId", entity.getData().getAddressId());
                setResult(1009, deviceIntentmodify);
                finish();
                break;
            case 72:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;


            case 303:
                // Each 303 replaces dataList and builds a new adapter. The click listener
                // therefore always indexes the same list the adapter displays.
                dataList = ((HouseEntity) msg.obj).getData();
                // Lays the rooms out two per row.
                GridLayoutManager layout_Num = new GridLayoutManager(this, 2);
                chooseHouseTypeRv.setLayoutManager(layout_Num);
                mAdapter = new RoomChooseAdapter(this, dataList, false);
                mAdapter.setAddressId(addressId);
                chooseHouseTypeRv.setAdapter(mAdapter);
                mAdapter.setmOnItemClickListener(new OnRecyclerListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Position p maps to dataList.get(p), so a tap on the second cell stores
                        // the addressTypeCode of the second room. Enabling the button here is the
                        // only way it becomes enabled.
                        addressTypeCode = dataList.get(position).getAddressTypeCode();
                        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee_20dp));
                        bt_start_config.setEnabled(true);
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder view, int position) {

                    }
                });
                break;
            case 304:
            // Failures of the room list and of the third-party request share this branch. The
            // dismiss is guarded, so it is harmless when no dialog was shown.
            case 170:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 25:
                final String entity1 = (String) msg.obj;
                ToastUtil.show("修改成功");
                // The toast is shown first, and the result is set and the activity finished 1000
                // ms later on the activity's handler.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ModifyRoomActivity.this, DeviceDetailActivity.class);
                        // Here devicePosition carries the room code. In case 71 it carries the
                        // room name from AddressNameUtil.
                        intent.putExtra("devicePosition", entity1);
                        setResult(1009, intent);
                        finish();
                    }
                }, 1000);
                break;
        }
    }

    // 提交修改位置
    private void updateSafetyEntity() {
        // Sends the device as "id" together with ziId and the chosen addressTypeCode. Flag 1 posts
        // code 169, which returns addressTypeCode and finishes. Any other flag or a failure posts
        // 26, which shows a toast and keeps the screen open.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> par = new HashMap<>();
        par.put("id", deviceId);
        par.put("ziId", ziId);
        par.put("addressId", addressTypeCode);
        netWorkUtil.requestPostByAsynew("safety/updateSafetyEntity?", par, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateSafetyEntity", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message msg_device = Message.obtain();
                    msg_device.what = 169;
                    msg_device.obj = entity;
                    callBackUiThread(msg_device);
                } else {
                    Message msg_device = Message.obtain();
                    msg_device.what = 26;
                    msg_device.obj = entity.getMsg();
                    callBackUiThread(msg_device);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg_updata = Message.obtain();
                msg_updata.what = 26;
                msg_updata.obj = message;
                callBackUiThread(msg_updata);
            }
        });
    }
}
