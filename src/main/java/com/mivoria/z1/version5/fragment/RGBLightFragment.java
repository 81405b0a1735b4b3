/*
 * Shows a remote-control screen for one RGB light device: it fills a four-column grid of keys and
 * sends each tapped key to the server, or opens a learning screen for that key while learn mode is
 * on. It also offers menu actions to delete, rename, move or custom-name the device. Server
 * replies and EventBus events are turned into Message objects with a numeric code and handed to
 * callBackUiThread, the single switch that updates the UI. devicesBean must be set before initView
 * runs, because every request reads its ids from it.
 */
package com.mivoria.z1.version5.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.devicea2.LearnGuideA2Activity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnRecyclerNameClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.adapter.RGBLightAdapter;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RGBLightFragment extends BaseFragment implements View.OnClickListener {
    private View fragView;
    private TitleView mTitleView;
    private RecyclerView verticalRecyclerView;
    /**
     * Placeholder until initView copies the device's real model; it decides whether the power key
     * toggles.
     */
    private String deviceModel = "0";
    private RGBLightAdapter mVerticalAdapter;
    /**
     * Set by getInstance; if it is still null, initView fetches it from the hosting activity by
     * curPos.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private String ziId;
    private String deviceId;
    /**
     * Taken from devicesBean at start, replaced when a move-room result returns, and compared with
     * incoming app-control events to pick out this device's room.
     */
    private String addressId;
    private UIHandle mHandler;
    private LoadingDialog mLoadingDialog;
    private TextView learnTv;//学习标识
    /**
     * While true, key taps open the learn screen instead of sending a command, and the title's
     * function button acts as a confirm that leaves learn mode.
     */
    private boolean isLearn = false;
    /**
     * Index handed to DeviceControlByRoomActivity.getDeviceBean when no device was passed in.
     */
    private int curPos;
    private ImageView localControlIv;//局域网状态

    /**
     * Stores the device and position straight on the instance and also in the arguments Bundle,
     * so a recreated page gets them back; initView's fallback to the activity covers the case
     * where devicesBean is missing.
     */
    public static RGBLightFragment getInstance(DeviceEntityV4.DataBean.DevicesBean data, int pos) {
        RGBLightFragment fragment = new RGBLightFragment();
        fragment.devicesBean = data;
        fragment.curPos = pos;
        Bundle args = new Bundle();
        args.putInt("curPos", pos);
        args.putSerializable("devicesBean", data);
        fragment.setArguments(args);
        return fragment;
    }

    //局域网有倒控制状态
    public void onEventMainThread(LocalControlEvent event) {
        // Forwards the LAN control state to the handler as code 236; callBackUiThread shows the
        // LAN icon only when the string is exactly "1".
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    //app有控制状态
    public void onEventMainThread(AppControlEvent event) {
        // Forwards the raw app-control JSON as code 241; callBackUiThread parses it and acts only
        // when it names this device.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            curPos = getArguments().getInt("curPos", curPos);
            if (devicesBean == null) {
                devicesBean = (DeviceEntityV4.DataBean.DevicesBean)
                        getArguments().getSerializable("devicesBean");
            }
        }
        // Registration here is paired with unregister in onDestroy; both event methods rely on
        // mHandler, which is created on the next line.
        EventBus.getDefault().register(this);
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //创建view
        fragView = View.inflate(getActivity(), R.layout.frgment_rgb_light, null);
        initView(fragView);
        return fragView;
    }

    private void initView(View view) {
        // Falls back to the activity's list only when no device was supplied and the host is
        // DeviceControlByRoomActivity; every later line in this method dereferences devicesBean.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        DeviceCollectCheckBox checkBox = view.findViewById(R.id.tv_device_collect);
        checkBox.setDevicesBean(devicesBean);
        // These ids are copied once here and reused by every request built later.
        ziId = devicesBean.getZiId();
        deviceId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        deviceModel = devicesBean.getDeviceModel();
        verticalRecyclerView = view.findViewById(R.id.vertical_RecyclerView);
        learnTv = view.findViewById(R.id.tv_learn);
        localControlIv = view.findViewById(R.id.iv_local_control);
        mTitleView = (TitleView) view.findViewById(R.id.title_light4);
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.clearBackGroud();
        mTitleView.setHead(devicesBean.getDeviceName());
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                // In learn mode the function button shows "确定" instead of the menu icon, so a tap
                // only restores the icon and hides the learn label.
                if (isLearn) {
                    isLearn = false;
                    mTitleView.setHeadFuntion(R.drawable.icon_device_more);
                    mTitleView.setHeadFuntionTxtGone();
                    learnTv.setVisibility(View.GONE);
                } else {
                    DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {

                        @Override
                        public void callback(int menuPosition) {
                            switch (menuPosition) {
                                case 1://删除设备
                                    // Deletion needs a second confirmation; only the confirm
                                    // button (position 1) sends the delete request.
                                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                                        @Override
                                        public void callback(int position) {
                                            if (position == 1) {
                                                subsetDelete();
                                            }
                                        }
                                    });
                                    confirmDialog.setContent(R.string.sure_delete_device);
                                    confirmDialog.setCancleBtn(R.string.cancel);
                                    confirmDialog.setSureBtn(R.string.sure);
                                    confirmDialog.setCancelable(false);
                                    confirmDialog.show();
                                    break;
                                case 3://学习遥控器
                                    // Toggles learn mode: entering swaps the menu icon for a "确定"
                                    // text button and shows the learn label, leaving restores
                                    // both.
                                    if (isLearn) {
                                        isLearn = false;
                                        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
                                        mTitleView.setHeadFuntionTxtGone();
                                        learnTv.setVisibility(View.GONE);
                                    } else {
                                        isLearn = true;
                                        mTitleView.setHeadFuntionTxtAndSise16("确定");
                                        mTitleView.setHeadFuntionGone();
                                        learnTv.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 4://移动位置
                                    // Request code 1009 routes the result to onActivityResult,
                                    // which reads back the new addressId and any name changes.
                                    Intent intent = new Intent(getActivity(), ModifyRoomActivity.class);
                                    intent.putExtra("ziId", ziId);
                                    intent.putExtra("deviceType", "047");
                                    intent.putExtra("deviceModel", deviceModel);
                                    intent.putExtra("deviceId", deviceId);
                                    intent.putExtra("addressId", addressId);
                                    startActivityForResult(intent, 1009);
                                    break;
                                case 5://修改名字
                                    // Virtual homes cannot be renamed; a tip is shown and no
                                    // dialog opens.
                                    if (AddressNameUtil.isVirtual(ziId)) {
                                        VirtualHouseUtils.INSTANCE.showTips();
                                    } else {
                                        ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                            @Override
                                            public void callback(int position, String positioName) {
                                                if (position == 1) {
                                                    // A blank or all-space name is ignored, so no modify
                                                    // request is sent for it.
                                                    if (TextUtils.isEmpty(positioName.trim())) {
                                                        return;
                                                    }
                                                    subsetModify(positioName);
                                                }
                                            }
                                        });
                                        // The dialog starts with the name currently shown in the
                                        // title and limits input through setMaxEms(12).
                                        confirmNameDialog.setMaxEms(12);
                                        confirmNameDialog.setOldName(mTitleView.getHead());
                                        confirmNameDialog.setContent("修改设备名称");
                                        confirmNameDialog.setCancleBtn(R.string.cancel);
                                        confirmNameDialog.setSureBtn(R.string.sure);
                                        confirmNameDialog.setCancelable(false);
                                        confirmNameDialog.show();
                                    }
                                    break;
                                case 7://自定义名称
                                    Intent intent1 = new Intent(getContext(), DeviceOtherNameActivity.class);
                                    intent1.putExtra("ziId", ziId);
                                    intent1.putExtra("deviceType", devicesBean.getDeviceType());
                                    intent1.putExtra("deviceModel", devicesBean.getDeviceModel());
                                    intent1.putExtra("addressId", devicesBean.getAddressId());
                                    intent1.putExtra("deviceId", devicesBean.getId());
                                    startActivity(intent1);
                                    break;
                            }
                        }
                    });
                    deviceBottomDialog.setTop("修改遥控器");
                    deviceBottomDialog.setContent();
                    deviceBottomDialog.setLearn();
                    deviceBottomDialog.setSureBtnTxt("删除设备");
                    deviceBottomDialog.setCancelable(false);
                    // Gravity and a MATCH_PARENT width make the menu a full-width sheet at the
                    // bottom of the screen.
                    Window window = deviceBottomDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    deviceBottomDialog.show();
                }
            }

            @Override
            public void onFunctionText() {

            }
        });

        // The adapter receives the model so it can pick the key layout, and isLearn as it is at
        // creation.
        mVerticalAdapter = new RGBLightAdapter(getContext(), devicesBean.getDeviceModel(), isLearn);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        verticalRecyclerView.setLayoutManager(manager);
        verticalRecyclerView.setHasFixedSize(true);
        verticalRecyclerView.setLayoutManager(manager);
        verticalRecyclerView.setAdapter(mVerticalAdapter);

        mVerticalAdapter.setmOnItemClickListener(new OnRecyclerNameClickListener() {
            @Override
            public void onClick(View view, String strName) {
                if (isLearn) {
                    toLearnByNmber(strName);
                } else {
                    //电源键是个开关已关代开，已开代关
                    if (deviceModel.equals("1")) {
                        if (strName.equals("power") && devicesBean.getLastInfo() != null) {
                            if (devicesBean.getLastInfo().getOpenFlag() != null && "1".equals(devicesBean.getLastInfo().getOpenFlag())) {
                                strName = "poweroff";
                            } else {
                                strName = "power";
                            }
                        }
                    }
                    //控制
                    subsetControl(strName);
                }
            }
        });
    }

    //学习按键
    private void toLearnByNmber(String instruction) {
        // Opens the learn guide for the tapped key name; request code 1004 is used and
        // onActivityResult handles only 1009.
        Intent intent = new Intent(getContext(), LearnGuideA2Activity.class);
        intent.putExtra("learnGuide", instruction);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "047");
        intent.putExtra("deviceId", devicesBean.getId());
        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //删除遥控器
    private void subsetDelete() {
        // Posts the delete request; a reply flag of 1 leads to code 63 (toast, then delayFinish
        // with 1000L), and any other flag or a network failure leads to code 170 with the message
        // as a toast.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> param = new HashMap<>();
        param.put("deviceId", deviceId);
        param.put("deviceModel", deviceModel);
        param.put("deviceType", "047");
        param.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/delete?", param, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    // The message is taken from mHandler but passed straight to callBackUiThread
                    // rather than sent through the handler.
                    Message message = mHandler.obtainMessage(63);
                    message.obj = simpleEntty;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(170);
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String err) {
                Message message = mHandler.obtainMessage(170);
                message.obj = err;
                callBackUiThread(message);
            }
        });
    }

    //真正控制遥控器
    private void subsetControl(String oper) {
        // Triggers ShakeUtil before the request goes out, so each key press gives feedback
        // whatever the server answers.
        ShakeUtil.setShake();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> param = new HashMap<>();
        param.put("deviceId", deviceId);
        param.put("deviceModel", deviceModel);
        param.put("deviceType", "047");
        param.put("ziId", ziId);
        param.put("oper", oper);
        // isVirtual is sent with every command, so the server can treat virtual-home devices
        // separately.
        param.put("isVirtual", devicesBean.isVirtual());
        instans.requestPostByAsyBody("subset/control?", param, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                // A successful command changes nothing on screen; only a non-1 flag or a failure
                // surfaces as a toast through code 170.
                if (1 == simpleEntty.getFlag()) {
                    //无响应
                    if ("1".equals(deviceModel) && devicesBean.getLastInfo() != null) {
                        if ("poweroff".equals(oper)) {
                            devicesBean.getLastInfo().setOpenFlag("0");
                        } else if ("power".equals(oper)) {
                            devicesBean.getLastInfo().setOpenFlag("1");
                        }
                    }
                } else {
                    Message message = mHandler.obtainMessage(170);
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String err) {
                Message message = mHandler.obtainMessage(170);
                message.obj = err;
                callBackUiThread(message);
            }
        });
    }

    //修改遥控器
    private void subsetModify(final String deviceName) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> param = new HashMap<>();
        // Unlike delete and control, this request takes the device type from devicesBean instead
        // of the fixed "047".
        param.put("deviceId", devicesBean.getId());
        param.put("deviceModel", devicesBean.getDeviceModel());
        param.put("deviceType", devicesBean.getDeviceType());
        param.put("ziId", ziId);
        // The name is sent only when non-empty.
        if (!TextUtils.isEmpty(deviceName)) {
            param.put("name", deviceName);
        }

        instans.requestPostByAsyBody("subset/modify?", param, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == baseEntity.getFlag()) {
                    // The new name is stored before code 71 is dispatched, because case 71 reads
                    // the title text back from devicesBean.
                    devicesBean.setDeviceName(deviceName);
                    Message message = mHandler.obtainMessage(71);
                    message.obj = baseEntity;
                    callBackUiThread(message);
                } else {
                    // Code 72 both closes any loading dialog and shows the server or network
                    // message.
                    Message message = mHandler.obtainMessage(72);
                    message.obj = baseEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String err) {
                Message message = mHandler.obtainMessage(72);
                message.obj = err;
                callBackUiThread(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Sends the "close" command through the same control request as the grid keys.
        if (v.getId() == R.id.tv_third_control) {
            subsetControl("close");
        }
    }

    //统一处理消息
    private void callBackUiThread(Message msg) {
        // Central dispatcher for every numeric code produced by the event methods and request
        // callbacks; codes with no case here are ignored.
        switch (msg.what) {
            case 72:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 63:
                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000L);
                break;
            case 68:
            case 80:
            case 170:
                // These codes only show their message text, so msg.obj must be a String.
                ToastUtil.show((String) msg.obj);
                break;
            case 236:
                // Any string other than "1" hides the LAN-control icon.
                if (((String) msg.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 241:
                // Reacts only when the event's addressId equals this fragment's addressId, its
                // device type is "047", and this deviceId appears in its comma-separated
                // deviceIds, e.g. "12,34" with deviceId "34" matches.
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                if (nettyEntity.getAddressId().equals(addressId)
                        && nettyEntity.getDeviceType().equals("047")) {
                    String[] array = nettyEntity.getDeviceIds().split(",");
                    List<String> deviceIds = Arrays.asList(array);
                    if (deviceIds.contains(deviceId)) {
                        if (nettyEntity.getOpenFlag().equals("1")) {//表示已开
                        } else if (nettyEntity.getOpenFlag().equals("0")) {//表示已关
                        } else if (nettyEntity.getOpenFlag().equals("2")) {

                        }
                    }
                }
                break;
            case 64:
            case 233:
                // Closes the loading dialog only if one exists and is visible, then shows the
                // message.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 242:
                DeviceStateEntity deviceStateEntity = (DeviceStateEntity) msg.obj;
                if (deviceStateEntity.getData().getOpenFlag().equals("1")) {
                    //属于开
                } else if ((deviceStateEntity.getData().getOpenFlag().equals("0"))) {
                    //属于关
                } else if ((deviceStateEntity.getData().getOpenFlag().equals("2"))) {
                }
                break;
            case 1008:
                getActivity().finish();
                break;
            case 71:
                // Refreshes the title from devicesBean, which subsetModify updated before
                // dispatching this code.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
        }
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive, and
     * hands every message to callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<RGBLightFragment> weakReference;

        public UIHandle(RGBLightFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }

    /**
     * Creates and shows a new dialog on each call; codes 72, 64 and 233 dismiss it.
     */
    private void initLoadDialog() {
        //初始化加载
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the move-room result is handled; each extras check below is independent, so a
        // single result may update the address, the type and the name together.
        if (requestCode == 1009) {
            // The new addressId is read only when "devicePosition" is present, and it is the value
            // later compared against incoming app-control events.
            if (data != null && data.getExtras().get("devicePosition") != null) {
                //返回修改后的addressId
                addressId = data.getExtras().get("addressId").toString();
            }
            if (data != null && data.getExtras().get("plugType") != null) {
                // The "plugType" result also carries "plugName"; both are copied onto the device,
                // but the title is not refreshed here.
                devicesBean.setSubType(data.getExtras().get("plugType").toString());
                devicesBean.setDeviceName(data.getExtras().get("plugName").toString());
            }
            // A returned "deviceName" comes with "deviceNamePosition", stored as the sub-type, and
            // updates the title immediately.
            if (data != null && data.getExtras().get("deviceName") != null) {
                String deviceName = data.getExtras().get("deviceName").toString();
                devicesBean.setDeviceName(deviceName);
                devicesBean.setSubType(data.getExtras().get("deviceNamePosition").toString());
                mTitleView.setHead(deviceName);
            }
        }
    }
}
