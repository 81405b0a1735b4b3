/*
 * Shows the details of one gateway and lets the user rename it, move it to another room, copy its
 * device number or unbind it. The launching intent must carry deviceName, deviceModel, deviceType,
 * deviceId and addressId. initView reads them, shows the name and address at once, then asks the
 * server for the other fields. Every network result is wrapped in a Message whose what code picks
 * the branch of callBackUiThread that updates the views or shows a toast. A room change comes back
 * through onActivityResult under request code 1009, and a name pushed in a ChooseHomeEvent is
 * written straight into the name view.
 */
package com.mivoria.z1.gateway;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.floor.ChooseRoomInFloorActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class GatewayDetailActivity extends BaseActivity {
    /**
     * initView copies these from the launching intent. Only deviceName and addressId are later
     * replaced, after a successful rename or room change; the others keep their first values for
     * the life of the screen.
     */
    private String deviceName, deviceModel, deviceType, deviceId, addressId;
    /**
     * Despite its prefix, iv_user_modifyPw_mac is a TextView, and it works as the button that
     * copies the device number.
     */
    private TextView tv_wifi_name, tv_device_model, tv_device_number, tv_device_version, tv_device_name, tv_device_address, iv_user_modifyPw_mac;
    private ImageView iv_last_pic;
    private RelativeLayout rl_device_detail_top;
    private TitleView mTitleView;
    private TextView deleteDevice;

    /**
     * These are the Message codes passed to callBackUiThread, and each must be distinct because
     * the switch there picks its branch by this value alone. GET_DEVICE_INFO_FAIL shares the toast
     * branch of the other failure codes.
     */
    private static final int UPDATE_DEVICE_NAME = 169;
    private static final int DEVICE_FAIL = 170;
    private static final int GET_DEVICE_INFO = 301;
    private static final int GET_DEVICE_INFO_FAIL = 302;
    private static final int UNBIND_DEVICE = 298;

    /**
     * Any message other than the literals "1", "2", "3" and "5" is taken as a new device name and
     * shown. Those four leave the view as it is. getMsg must not return null, since equals is
     * called on it.
     */
    public void onEventMainThread(ChooseHomeEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);

        if (msg.equals("1") || msg.equals("3") || msg.equals("2") || msg.equals("5")) {

        } else {
            tv_device_name.setText(msg);
        }
    }

    /**
     * initView has to run before initListener, because the listeners are attached to views that
     * initView looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_detail);
        initView();
        initListener();
    }

    private void initView() {
        // All five extras must be present. Bundle.get returns null for a missing key, and toString
        // on that null throws, so the caller has to supply every one.
        deviceName = getIntent().getExtras().get("deviceName").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceId = getIntent().getExtras().get("deviceId").toString();
        addressId = getIntent().getExtras().get("addressId").toString();

        rl_device_detail_top = findViewById(R.id.rl_device_detail_top);
        iv_user_modifyPw_mac = findViewById(R.id.iv_user_modifyPw_mac);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_version = findViewById(R.id.tv_device_version);
        tv_device_model = findViewById(R.id.tv_device_model);
        tv_device_number = findViewById(R.id.tv_device_number);
        tv_wifi_name = findViewById(R.id.tv_wifi_name);
        deleteDevice = findViewById(R.id.tv_delete_device);
        tv_device_address = findViewById(R.id.tv_device_address);
        iv_last_pic = findViewById(R.id.iv_last_pic);

        //标题
        mTitleView = findViewById(R.id.title_device_detail);
        mTitleView.setHead("设备详情");
        mTitleView.clearBackGroud();
        //设置标题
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

        tv_device_name.setText(deviceName);
        // The address label comes from addressId through AddressNameUtil, not from the server
        // reply.
        tv_device_address.setText(AddressNameUtil.getAddressName(addressId));

        // The request starts last, so the name and address are already on screen while the other
        // details load.
        getDeviceInfo();
    }

    private void initListener() {
        // Passing this means BaseActivity must implement View.OnClickListener, so that all four
        // clicks reach onClick below.
        deleteDevice.setOnClickListener(this);
        tv_device_address.setOnClickListener(this);
        iv_user_modifyPw_mac.setOnClickListener(this);
        rl_device_detail_top.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_modifyPw_mac:
                // This copies whatever the number view shows at the moment. Before the device info
                // reply arrives, that is still the layout's initial text.
                ClipboardManager cm = (ClipboardManager) UniKongApp.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(tv_device_number.getText());
                // 从剪贴板中获取文本内容
                cm.getText();
                Toast.makeText(GatewayDetailActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_device_detail_top:
                RenameNameDialog renameNameDialog = new RenameNameDialog(this, new Callback1() {

                    @Override
                    public void callback(int position, String positioName) {
                        // Only position 1 sends a request. A name that is blank after trimming is
                        // dropped with no request, but the untrimmed text is what gets sent.
                        if (position == 1) {
                            if (TextUtils.isEmpty(positioName.trim())) {
                                return;
                            }
                            modifyDevice(positioName);
                        } else {
                            return;
                        }
                    }
                });
                // The hint reads deviceName, which callBackUiThread updates after each rename, so
                // the dialog always offers the latest name.
                renameNameDialog.setHintName(deviceName);
                renameNameDialog.setContent("修改设备名称");
                renameNameDialog.setMaxEms(10);
                renameNameDialog.setCancleBtn(R.string.cancel);
                renameNameDialog.setSureBtn(R.string.save);
                renameNameDialog.setCancelable(false);
                renameNameDialog.show();
                break;
            case R.id.tv_delete_device:
                ConfirmDialog confirmDialog = new ConfirmDialog(this, new Callback() {
                    @Override
                    public void callback(int position) {
                        // Unbinding starts only for position 1; any other position does nothing
                        // here.
                        if (position == 1) {
                            unBindDevice();
                        }
                    }
                });
                confirmDialog.setContent("是否删除网关？");
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn(R.string.sure);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
                break;
            case R.id.tv_device_address:
                // The floor list of the current home, read from shared Constans state at
                // deviceNumListPosition, decides the picker. A non-empty list opens
                // ChooseRoomInFloorActivity with that list and the fixed type "101". Otherwise
                // ModifyRoomActivity opens with this device's own deviceType. Both use request
                // 1009 so that onActivityResult can show the chosen room.
                if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList())) {
                    Intent chooseRoomInFloor = new Intent(GatewayDetailActivity.this, ChooseRoomInFloorActivity.class);
                    chooseRoomInFloor.putExtra("floorList", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList());
                    chooseRoomInFloor.putExtra("houseTypeName", "房间选择");
                    chooseRoomInFloor.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                    chooseRoomInFloor.putExtra("ziId", "");
                    chooseRoomInFloor.putExtra("deviceType", "101");
                    chooseRoomInFloor.putExtra("deviceModel", deviceModel);
                    chooseRoomInFloor.putExtra("addressId", addressId);
                    chooseRoomInFloor.putExtra("deviceId", deviceId);
                    startActivityForResult(chooseRoomInFloor, 1009);
                } else {
                    Intent intent = new Intent(this, ModifyRoomActivity.class);
                    intent.putExtra("ziId", "");
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("deviceModel", deviceModel);
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("deviceId", deviceId);
                    startActivityForResult(intent, 1009);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to unbind deviceId. A reply flag of 1 closes the screen, any other flag
     * leaves it open with no message, and a request failure shows its text through UNBIND_DEVICE.
     */
    private void unBindDevice() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> param = new HashMap<>();
        param.put("deviceId", deviceId);
        netWorkUtil.requestPostByAsynewApi("thirdDevice/unBindDevice?", param,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("unBindDevice", "onSuccess()" + respone);
                        BaseVersion5Entity addressListBean = JSON.parseObject(respone, BaseVersion5Entity.class);
                        if (1 == addressListBean.getFlag()) {
                            finish();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        Message message = Message.obtain();
                        message.what = UNBIND_DEVICE;
                        message.obj = msg;
                        callBackUiThread(message);
                    }
                });
    }

    /**
     * Dispatches every request result: a toast for failures, a name refresh for UPDATE_DEVICE_NAME
     * and the detail fields for GET_DEVICE_INFO. It touches views directly, so it must be running
     * on the main thread.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case DEVICE_FAIL:
            case UNBIND_DEVICE:
            case GET_DEVICE_INFO_FAIL:
                ToastUtil.show((String) msg.obj);
                break;
            case UPDATE_DEVICE_NAME:
                // Storing the new name in deviceName keeps the rename dialog's hint in step with
                // the screen.
                deviceName = (String) msg.obj;
                tv_device_name.setText(deviceName);
                break;
            case GET_DEVICE_INFO:
                BaseVersion5Entity deviceInfoEntity = (BaseVersion5Entity) msg.obj;
                tv_wifi_name.setText(deviceInfoEntity.getData().getWifiName());
                tv_device_version.setText(deviceInfoEntity.getData().getVersion());
                tv_device_number.setText(deviceInfoEntity.getData().getDeviceId());
                tv_device_model.setText(deviceInfoEntity.getData().getThirdDeviceModel());

                // Only a model whose name contains "G1" switches the picture to icon_gateway_dh;
                // any other model keeps the layout's image. getThirdDeviceModel must be non-null
                // here, since contains is called on it.
                if (deviceInfoEntity.getData().getThirdDeviceModel().contains("G1")) {
                    iv_last_pic.setImageResource(R.drawable.icon_gateway_dh);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for 1009 that carries an addressId extra updates the label, so a cancelled
        // pick with no data changes nothing. The addressId field is reassigned too, so a later
        // room change sends the chosen id.
        if (requestCode == 1009 && data != null && data.getExtras().get("addressId") != null) {
            String newAddressId = data.getExtras().get("addressId").toString();
            addressId = newAddressId;
            tv_device_address.setText(AddressNameUtil.getAddressName(newAddressId));
        }
    }


    /**
     * 获取网关信息
     */


    private synchronized void getDeviceInfo() {
        // Fetches the wifi name, version, device number and model for deviceId in the current
        // house. The house id comes from shared preferences, with an empty default. Only a reply
        // flag of 1 reaches the views; any other flag is dropped after logging.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("deviceId", deviceId);
        netWorkUtil.requestGetByAsy("thirdDevice/getDeviceInfo?", params,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("getDeviceInfo", "onSuccess()" + respone);
                        BaseVersion5Entity deviceInfoEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                        if (1 == deviceInfoEntity.getFlag()) {

                            Message message = Message.obtain();
                            message.what = GET_DEVICE_INFO;
                            message.obj = deviceInfoEntity;
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        Message message = Message.obtain();
                        message.what = GET_DEVICE_INFO_FAIL;
                        message.obj = msg;
                        callBackUiThread(message);
                    }
                });
    }


    /**
     * 修改设备名称
     */
    private void modifyDevice(final String deviceName) {
        // The parameter deviceName shadows the field. The field changes only when
        // UPDATE_DEVICE_NAME is handled after a reply flag of 1, so a failed rename leaves the
        // screen and the hint as they were.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> param = new HashMap<>();
        param.put("deviceId", deviceId);
        param.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        param.put("deviceName", deviceName);

        netWorkUtil.requestPostByAsynewApi("thirdDevice/modifyDevice?", param,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity " + "onSuccess()" + respone);
                        SimpleEntty addressListBean = JSON.parseObject(respone, SimpleEntty.class);
                        if (1 == addressListBean.getFlag()) {

                            Message message = Message.obtain();
                            message.what = UPDATE_DEVICE_NAME;
                            message.obj = deviceName;
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        Message message = Message.obtain();
                        message.what = DEVICE_FAIL;
                        message.obj = msg;
                        callBackUiThread(message);
                    }
                });
    }

}
