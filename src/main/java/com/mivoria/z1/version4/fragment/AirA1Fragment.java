/*
 * Drives the screen for one infrared air conditioner in one of three modes picked by the
 * "airStateTag" argument: "0" adds a device, "2" tests codes, anything else controls a saved
 * device. initView reads the mode and ids, binds views and calls setAirStage, which shapes the
 * layout and starts the first requests. Buttons send raw hex codes through airAutoTest while
 * adding or testing, and named operations through subsetControl otherwise. Every network result,
 * EventBus push and local-control event becomes a Message whose what code callBackUiThread
 * switches on to update views. The fields isAdd, isTestControl, ziId and deviceId hold the mode
 * and ids that all requests share.
 */
package com.mivoria.z1.version4.fragment;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.AirControlEvent;
import com.mivoria.z1.database.entity.AirStateEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.Z1TimeEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.childdevice.SwitcherTimeActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 空调
 */
public class AirA1Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance: when the "GroupNum1" extra is absent in add mode,
     * the value left by an earlier fragment is encoded instead.
     */
    static int groupNum1;
    // 设置空调物理按键的编码
    static int groupNum = 1;
    static int groupNum3;
    static int groupNum2;

    // 在房间设备列表中的位置
    private int curPos;

    /**
     * Room device entry; it may be null when built without one and the host activity is not
     * DeviceControlByRoomActivity, hence the null checks before most uses.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;

    /**
     * Root view inflated in onCreateView and handed to initView for all lookups.
     */
    private View fragView;
    /**
     * Starts empty and is filled from devicesBean, or from the add response in case 21; requests
     * made before then send an empty deviceId.
     */
    private String deviceId = "";//设备id
    /**
     * First read from the "ziId" intent extra; in control mode it is replaced by the device's own
     * ziId. Pushes in onEventMainThread(AirControlEvent) are filtered by it.
     */
    private String ziId;//模组zid

    /**
     * True only while a new device is being added; cleared by case 21 once the add succeeds.
     */
    private boolean isAdd;//是否是添加
    /**
     * True in test mode ("airStateTag" equal to "2"); cleared together with isAdd after a
     * successful add.
     */
    private boolean isTestControl;//是否是测试命令
    private String deviceIp = "";
    /**
     * Set true or false by cases 125 and 42 from the reported power state; nothing shown here
     * reads it.
     */
    private boolean isOpen;
    /**
     * Hex code built from the group number in initView, then reused by airAutoSureOrder and
     * airAutoSendOrder.
     */
    private String sendMsg;
    private String userId;
    private String airName;
    /**
     * Mode tag read from the fragment arguments: "0" add, "2" test, anything else control.
     */
    private String airStateTag;

    private TextView mOpenClose,//开关空调
            mCloseAir,//关闭空调
            mLeftRight,//风扇左右
            mUpDown,//风扇上下
            mSavePower,//节能
            mCold,//制冷
            mWarm,//制暖
            mSleep,//睡眠
            mAdd,//制冷加/制暖加
            mReduce,//制冷减/制暖减
            mWindSpeed,//风速
            mTiming;//设备的定时
    private TextView tv_next_time;
    private TextView tv_next_week;
    // 睡眠图标
    private ImageView airSleepIcon;
    // 上层背景
    private RelativeLayout airTopBg;
    // 当前使用的设备的局域网控制
    private ImageView localControlIv;
    // 模式图标
    private ImageView airIconStation;
    // 温度图标和显示
    private TextView airTempicon;
    // 温度
    private TextView airTempoC;
    // 风速图标
    private TextView airWindIcon;
    // 下次定时的状态
    private TextView tv_next_time_state;
    // 空调的控制区域
    private RelativeLayout mAirControl;
    // 测试提示
    private TextView mTestTv;
    // 控制区域的显示区
    private RelativeLayout rl_main_screen;
    private FrameLayout mTimingFl;
    private TitleView mTitleView;

    /**
     * Factory that fills the two fields directly and keeps them in the arguments too, so a
     * recreated page gets them back; the caller must still add "airStateTag", which initView
     * reads, to those arguments.
     */
    public static AirA1Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        AirA1Fragment fragment = new AirA1Fragment();
        fragment.curPos = curPos;
        fragment.devicesBean = devicesBean;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    // 局域网控制状态
    public void onEventMainThread(LocalControlEvent event) {
        // The event text is "1" when local-network control is active; case 236 shows the icon on
        // "1" and hides it on anything else.
        String json = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", json);
        // Code 236 tells callBackUiThread to toggle localControlIv; the message is handed over
        // directly, with no Handler.
        Message msg = new Message();
        msg.what = 236;
        msg.obj = json;
        callBackUiThread(msg);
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
        // Registers for the onEventMainThread callbacks; onDestroy unregisters, so the pair must
        // stay matched.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener, because the listeners attach to views that
        // initView binds.
        fragView = View.inflate(getActivity(), R.layout.activity_air_condition, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    private void initView(View view) {
        // Without a passed bean, it is fetched from the hosting room activity by list position;
        // any other host leaves it null.
        if (devicesBean == null) {
            if (getActivity() instanceof DeviceControlByRoomActivity) {
                DeviceControlByRoomActivity activity = (DeviceControlByRoomActivity) getActivity();
                devicesBean = activity.getDeviceBean(curPos);
            }
        }
        // Both the "ziId" extra and the "airStateTag" argument must be present, since toString on
        // a missing value throws.
        ziId = requireActivity().getIntent().getExtras().get("ziId").toString();
        userId = SharedpreferencesUtil.get("userphone", "");
        // 设备是否已经添加 0:红外未添加
        airStateTag = getArguments().get("airStateTag").toString();
        // 添加红外
        if (airStateTag.equals("0")) {
            // Add mode: encode the group number into a search code, send it now, and setAirStage
            // later sends the same code through sendRound.
            isAdd = true;
            if (requireActivity().getIntent().getExtras().get("GroupNum1") != null) {
                groupNum1 = (int) requireActivity().getIntent().getExtras().get("GroupNum1");
            }
            // The group number becomes a two-byte little-endian hex string. Examples: 11 → "b" →
            // "0b00"; 255 → "ff00"; 300 → "12c" → "2c" + "0" + "1" = "2c01". Hex lengths of 4 or
            // more match no case and leave sendMsg unchanged.
            String hexString = Integer.toHexString(groupNum1);
            switch (hexString.length()) {
                case 1:
                    // 0b00
                    sendMsg = "0" + hexString + "00";
                    break;
                case 2:
                    sendMsg = hexString + "00";
                    break;
                case 3:
                    sendMsg = hexString.substring(1, 3) + "0" + hexString.substring(0, 1);
                    break;
            }
            // The argument is ignored; airAutoSureOrder reads sendMsg from the field.
            airAutoSureOrder(sendMsg);

        } else if (airStateTag.equals("2")) {
            // 测试
            isAdd = false;
            isTestControl = true;
            // Test mode reads the group number as a decimal string; text that does not parse
            // becomes -1, and then sendMsg is left unset.
            if (getActivity().getIntent().getExtras().get("mGroupList") != null) {
                String group = (String) getActivity().getIntent().getExtras().get("mGroupList");
                int gro;
                if (group != null) {
                    try {
                        gro = Integer.parseInt(group);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        gro = -1;
                    }
                    // Same little-endian encoding as in add mode, e.g. "300" → 300 → "2c01".
                    if (gro != -1) {
                        String hexString = Integer.toHexString(gro);
                        switch (hexString.length()) {
                            case 1:
                                sendMsg = "0" + hexString + "00";
                                break;
                            case 2:
                                sendMsg = hexString + "00";
                                break;
                            case 3:
                                sendMsg = hexString.substring(1, 3) + "0" + hexString.substring(0, 1);
                                break;
                        }
                    }
                }
            }
            // Sent even when no code was built, in which case sendMsg still holds its previous
            // value.
            airAutoSureOrder(sendMsg);
        } else {
            // Control mode: the saved device's ziId takes the place of the intent's value for
            // every later request.
            if (devicesBean != null) {
                ziId = devicesBean.getZiId();
            }
            isAdd = false;
            isTestControl = false;
        }
        ((DeviceCollectCheckBox) view.findViewById(R.id.tv_device_collect)).setDevicesBean(devicesBean);
        // 睡眠图标
        airSleepIcon = (ImageView) view.findViewById(R.id.iv_icon_pinxian);
        // 空调上层的背景
        airTopBg = (RelativeLayout) view.findViewById(R.id.rl_air_top_bg);
        // 当前使用的设备的局域网控制
        localControlIv = (ImageView) view.findViewById(R.id.iv_local_control);
        // 模式图标
        airIconStation = (ImageView) view.findViewById(R.id.iv_air_icon_station);
        // 温度图标
        airTempicon = (TextView) view.findViewById(R.id.tv_air_temp_icon);
        // 温度
        airTempoC = (TextView) view.findViewById(R.id.tv_air_temp_oc);
        // 风速图标
        airWindIcon = (TextView) view.findViewById(R.id.tv_air_wind_icon);
        mTimingFl = (FrameLayout) view.findViewById(R.id.fl_timing);
        mTestTv = (TextView) view.findViewById(R.id.tv_air_top_test);
        // 控制显示的区域
        rl_main_screen = (RelativeLayout) view.findViewById(R.id.rl_main_screen);
        // 控制区域
        mAirControl = (RelativeLayout) view.findViewById(R.id.rl_activity_control);
        // 定时
        mTiming = (TextView) view.findViewById(R.id.tv_timing);
        // 下次定时时间
        tv_next_time = (TextView) view.findViewById(R.id.tv_next_time);
        // 下次定时的状态
        tv_next_time_state = (TextView) view.findViewById(R.id.tv_next_time_state);
        // 下次定时的星期
        tv_next_week = (TextView) view.findViewById(R.id.tv_next_week);

        // mTitleView, mAirControl, rl_main_screen and mTestTv must be bound before setAirStage
        // runs below.
        mTitleView = (TitleView) view.findViewById(R.id.title_aircondition);
        if (devicesBean != null) {
            deviceId = devicesBean.getId();
            // The brand is used as the title only in mode "1" with a non-empty brand; otherwise
            // the generic name is shown.
            if (!TextUtils.isEmpty(devicesBean.getDeviceBrand()) && airStateTag.equals("1")) {
                airName = devicesBean.getDeviceBrand();
            } else {
                airName = "空调";
            }
        } else {
            airName = "空调";
        }
        mTitleView.setHead(airName);
        mTitleView.clearBackGroud();
        // The right-hand title action depends on the mode: it confirms the add in add and test
        // modes, and opens the device menu in control mode.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                // In add and test modes the function button reads "sure", and pressing it
                // registers the device under type "001".
                if (isAdd) {
                    addChildDevice("001", "空调");
                } else if (isTestControl) {
                    addChildDevice("001", "空调");
                } else {
                    // 弹出窗
                    DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), position -> {
                        // Menu positions: 1 delete (after confirmation), 3 voice help, 5 rename, 7
                        // aliases; any other position does nothing.
                        switch (position) {
                            case 1:
                                // 删除
                                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), position1 -> {
                                    // Only the confirm button, position 1, deletes; cancelling
                                    // falls through and changes nothing.
                                    switch (position1) {
                                        case 1:
                                            deleteChildDevice("001", ziId);
                                            break;
                                    }
                                });
                                confirmDialog.setContent(R.string.sure_delete_device);
                                confirmDialog.setCancleBtn(R.string.cancel);
                                confirmDialog.setSureBtn(R.string.sure);
                                confirmDialog.setCancelable(false);
                                confirmDialog.show();
                                break;
                            case 3:
                                // 语音
                                Intent intent1 = new Intent(getContext(), VoiceDeclareActivity.class);
                                intent1.putExtra("tag", "001");
                                startActivity(intent1);
                                break;
                            case 5:
                                // 修改名称
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    // Renaming is blocked for virtual houses: a tip is shown and
                                    // the dialog never opens.
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                // Position 1 is confirm. Names that are empty after trim are
                                // dropped, so no request goes out for blank input.
                                ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                    @Override
                                    public void callback(int position, String positioName) {
                                        switch (position) {
                                            case 1:
                                                if (TextUtils.isEmpty(positioName.trim())) {
                                                    return;
                                                }
                                                // 设备云端修改名称
                                                subsetModify(positioName);
                                                break;
                                        }
                                    }
                                });
                                // The old title text seeds the dialog, and input is capped at 12
                                // ems.
                                confirmNameDialog.setMaxEms(12);
                                confirmNameDialog.setOldName(mTitleView.getHead());
                                confirmNameDialog.setContent("修改设备名称");
                                confirmNameDialog.setCancleBtn(R.string.cancel);
                                confirmNameDialog.setSureBtn(R.string.sure);
                                confirmNameDialog.setCancelable(false);
                                confirmNameDialog.show();
                                break;
                            case 7:
                                // 设备别名
                                Intent intent = new Intent(getContext(), DeviceOtherNameActivity.class);
                                // Hands over the device's ids so the alias screen can look it up;
                                // with no bean, only ziId is passed.
                                intent.putExtra("ziId", ziId);
                                if (devicesBean != null) {
                                    intent.putExtra("deviceType", devicesBean.getDeviceType());
                                }
                                if (devicesBean != null) {
                                    intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                }
                                if (devicesBean != null) {
                                    intent.putExtra("addressId", devicesBean.getAddressId());
                                }
                                if (devicesBean != null) {
                                    intent.putExtra("deviceId", devicesBean.getId());
                                }
                                startActivity(intent);
                                break;
                        }
                    });
                    // The dialog is pinned to the bottom of the window at full width.
                    deviceBottomDialog.setContent();
                    deviceBottomDialog.setLearn();
                    deviceBottomDialog.setCancelable(false);
                    Window dialogWindow = deviceBottomDialog.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    dialogWindow.setAttributes(p);
                    deviceBottomDialog.show();
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
        // Runs once the mode flags are set, because it uses isAdd and isTestControl to pick the
        // layout and requests.
        setAirStage();

        // The control buttons are bound after setAirStage, which does not touch them; initListener
        // depends on them being bound.
        mOpenClose = (TextView) view.findViewById(R.id.tv_fan_open);
        mCloseAir = (TextView) view.findViewById(R.id.tv_close_air);
        mLeftRight = (TextView) view.findViewById(R.id.tv_right_left);
        mUpDown = (TextView) view.findViewById(R.id.tv_up_down);
        mSavePower = (TextView) view.findViewById(R.id.tv_save_power);
        mCold = (TextView) view.findViewById(R.id.tv_cold);
        mWarm = (TextView) view.findViewById(R.id.tv_warm);
        mSleep = (TextView) view.findViewById(R.id.tv_sleep);
        mAdd = (TextView) view.findViewById(R.id.tv_temperature_add);
        mReduce = (TextView) view.findViewById(R.id.tv_temperature_reduce);
        mWindSpeed = (TextView) view.findViewById(R.id.tv_air_wind_speed);
    }

    /**
     * The timing frame and its text both route to onClick, which branches on the clicked view's
     * id.
     */
    private void initListener() {
        mOpenClose.setOnClickListener(this);
        mCloseAir.setOnClickListener(this);
        mLeftRight.setOnClickListener(this);
        mUpDown.setOnClickListener(this);
        mSavePower.setOnClickListener(this);
        mCold.setOnClickListener(this);
        mWarm.setOnClickListener(this);
        mSleep.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mReduce.setOnClickListener(this);
        mWindSpeed.setOnClickListener(this);
        mTimingFl.setOnClickListener(this);
        mTiming.setOnClickListener(this);
    }

    // 发送搜索码
    private void airAutoSureOrder(String airSwitchNum) {
        // Sends the search code for the current group to the module identified by ziId; the
        // outcome is only logged.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("macId", ziId);
        // Uses the sendMsg field rather than the airSwitchNum argument.
        params.put("code", sendMsg);
        LogUtils.INSTANCE.i("airAutoSureOrder", "AirConditionActivity airAutoSureOrder()" + sendMsg);
        instans.requestPostByAsynewApi("infrared/cmd/sendSearchInfo?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("airAutoSureOrder", "onSuccess: " + respone);
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    // 新增设备
    private void addChildDevice(String type, String airName) {
        // Registers the tested remote as a new child device of type "001" under the local address.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> params1 = new HashMap<>();
        params1.put("deviceModel", "0");
        params1.put("deviceType", type);
        params1.put("ziId", ziId);
        params1.put("addressId", Constans.localAddAddressId);
        // In add mode the brand is the given name; in test mode it comes from the "deviceBrand"
        // intent extra, which must exist.
        if (isAdd) {
            params1.put("deviceBrand", airName);
        } else {
            params1.put("deviceBrand", getActivity().getIntent().getExtras().get("deviceBrand").toString());
        }
        instans.requestPostByAsyBody("subset/add?", params1, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Only flag 1 is passed on as case 21; any other flag in a successful response is
                // dropped without feedback.
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 21;
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                // Transport failures become case 22, which shows the message as a toast.
                Message msg = Message.obtain();
                msg.what = 22;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    // 删除设备
    private void deleteChildDevice(String type, String ziId) {
        // Deletes the device using the bean's ids and the given ziId; when the bean is null only
        // ziId is sent.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> params1 = new HashMap<>();
        if (devicesBean != null) {
            params1.put("deviceId", devicesBean.getId());
        }
        if (devicesBean != null) {
            params1.put("deviceModel", devicesBean.getDeviceModel());
        }
        if (devicesBean != null) {
            params1.put("deviceType", devicesBean.getDeviceType());
        }
        params1.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/delete?", params1, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // Only flag 1 leads to case 23 (toast, then the activity closes); failures post
                // 24, which shows the message as a toast.
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 23;
                    msg.obj = entty;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 24;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    // 设置空调界面的呈现方式
    private void setAirStage() {
        // Add mode shows the control pad and the test hint, hides the status screen, and fires the
        // round of test codes.
        if (isAdd) {
            mAirControl.setVisibility(View.VISIBLE);
            mTitleView.setHeadFuntionTxt(R.string.sure);
            rl_main_screen.setVisibility(View.GONE);
            mTestTv.setVisibility(View.VISIBLE);
            airAutoSendOrder();
        } else {
            // Test mode uses the same layout as add mode but sends nothing until a button is
            // pressed.
            if (isTestControl) {
                mAirControl.setVisibility(View.VISIBLE);
                mTitleView.setHeadFuntionTxt(R.string.sure);
                rl_main_screen.setVisibility(View.GONE);
                mTestTv.setVisibility(View.VISIBLE);
            } else {
                // Control mode swaps the "sure" text for the more icon and loads the next timer
                // and the last state.
                mAirControl.setVisibility(View.VISIBLE);
                mTitleView.setHeadFuntionTxtGone();
                mTitleView.setHeadFuntion(R.drawable.icon_device_more);
                rl_main_screen.setVisibility(View.VISIBLE);
                mTestTv.setVisibility(View.GONE);
                // 查询空调定时
                queryNextTimer();
                // 查询空调状态
                queryAirLastStatus();
            }
        }
    }

    // 发送测试码
    private void airAutoSendOrder() {
        // Sends the current sendMsg through the sendRound endpoint; only success is logged.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("macId", ziId);
        params.put("code", sendMsg);
        instans.requestPostByAsynewApi("infrared/cmd/sendRound?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("airAutoSendOrder", "onSuccess: " + respone);
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    // 查询空调下次定时
    private void queryNextTimer() {
        // Fetches the device's next scheduled action; success with flag 1 becomes case 45, failure
        // becomes 46, which has no case.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("ziId", ziId);
        params1.put("deviceId", deviceId);
        params1.put("deviceType", "001");
        if (devicesBean != null) {
            params1.put("deviceModel", devicesBean.getDeviceModel());
        }
        // Runs from setAirStage and again on every onResume, so the label refreshes after
        // returning from the timer screen.
        instans.requestGetByAsy("device/timer/queryTimerNext?", params1, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + respone);
                Z1TimeEntity entty = JSON.parseObject(respone, Z1TimeEntity.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 45;
                    msg.obj = entty;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 46;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    // 查询空调状态
    private void queryAirLastStatus() {
        // Fetches the last known state; flag 1 becomes case 125, failure becomes 126, which
        // callBackUiThread ignores.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("deviceId", deviceId);
        params1.put("deviceType", "001");
        if (devicesBean != null) {
            params1.put("deviceModel", devicesBean.getDeviceModel());
        }
        params1.put("ziId", ziId);
        instans.requestGetByAsy("subset/getLastStatus?", params1, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryAirLastStatus", "ShareDeviceActivity onSuccess()" + respone);
                AirStateEntity entty = JSON.parseObject(respone, AirStateEntity.class);
                // arg1 is set but case 125 does not read it.
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 125;
                    msg.obj = entty;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 126;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    // 处理界面消息
    private void callBackUiThread(Message msg) {
        // Central dispatcher keyed on msg.what; unknown codes such as 46 and 126 fall through
        // with no effect.
        switch (msg.what) {
            // Two layouts: without a minute count, the absolute weekday, time and on/off state are
            // shown; with one, a relative countdown is shown and the weekday is cleared.
            case 45:
                Z1TimeEntity entty = (Z1TimeEntity) msg.obj;
                if (entty.getData() == null || TextUtils.isEmpty(entty.getData().getMin())) {
                    if (entty.getData() != null) {
                        // Week values "1" to "7" map to Sunday through Saturday; other values
                        // leave the previous weekday text in place.
                        switch (entty.getData().getWeek().toString()) {
                            case "1":
                                tv_next_week.setText("周日");
                                break;
                            case "2":
                                tv_next_week.setText("周一");
                                break;
                            case "3":
                                tv_next_week.setText("周二");
                                break;
                            case "4":
                                tv_next_week.setText("周三");
                                break;
                            case "5":
                                tv_next_week.setText("周四");
                                break;
                            case "6":
                                tv_next_week.setText("周五");
                                break;
                            case "7":
                                tv_next_week.setText("周六");
                                break;
                        }
                        // cmdType "1" means the timer switches the unit on; any other value is
                        // shown as off.
                        tv_next_time.setText(entty.getData().getTime().toString());
                        if (entty.getData().getCmdType().toString().equals("1")) {
                            tv_next_time_state.setText(R.string.open);
                        } else {
                            tv_next_time_state.setText(getString(R.string.close));
                        }
                    } else {
                        // No pending timer: all three labels are blanked.
                        tv_next_week.setText("");
                        tv_next_time.setText("");
                        tv_next_time_state.setText("");
                    }

                } else {
                    // Relative branch: cmdType "1" gives an "on in" text, anything else an "off
                    // in" text.
                    String lastStatus = entty.getData().getCmdType();
                    int minute = Integer.parseInt(entty.getData().getMin());
                    // Below one hour only minutes are shown, e.g. 45 gives "45分钟后…".
                    if (minute < 60) {
                        if (lastStatus.equals("1")) {
                            tv_next_time.setText(minute + "分钟后开启");
                        } else {
                            tv_next_time.setText(minute + "分钟后关闭");
                        }
                    } else {

                        // Hours and minutes split: 135 gives hour 2, leftMinute 15 → "2小时15分钟后…";
                        // 120 gives leftMinute 0 → "2小时后…".
                        int leftMinute = minute % 60;
                        int hour = minute / 60;
                        if (leftMinute == 0) {
                            if (lastStatus.equals("1")) {
                                tv_next_time.setText(hour + "小时后开启");
                            } else {
                                tv_next_time.setText(hour + "小时后关闭");
                            }
                        } else {
                            if (lastStatus.equals("1")) {
                                tv_next_time.setText(hour + "小时" + leftMinute + "分钟后开启");
                            } else {
                                tv_next_time.setText(hour + "小时" + leftMinute + "分钟后关闭");
                            }
                        }

                    }
                    tv_next_week.setText("");
                }
                break;
            // Local-control toggle posted by onEventMainThread(LocalControlEvent).
            case 236:
                String result = (String) msg.obj;
                if (result.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            // Pulled state from getLastStatus; it is drawn only in mode "1" or when neither adding
            // nor testing.
            case 125:
                AirStateEntity airStateEntity = (AirStateEntity) msg.obj;
                // 添加或测试状态下不显示状态
                if (airStateTag.equals("1") || (!isTestControl && !isAdd)) {
                    // Any switch value other than "1", or missing data, is drawn as off.
                    if (airStateEntity.getData() != null
                            && airStateEntity.getData().getAirSwitch() != null
                            && airStateEntity.getData().getAirSwitch().toString().equals("1")) {
                        isOpen = true;
                        if (airStateEntity.getData().getTemp() != null) {
                            airTempoC.setVisibility(View.VISIBLE);
                            // Temperature has a leading space and a ℃ suffix, e.g. 26 → " 26℃".
                            airTempicon.setText(" " + airStateEntity.getData().getTemp().toString() + "℃");
                        }
                        if (airStateEntity.getData().getModel() != null) {
                            switch (airStateEntity.getData().getModel().toString()) {
                                // 制冷
                                case "1":
                                    airTopBg.setBackground(getResources().getDrawable(R.drawable.pic_refrigeration_back));
                                    airIconStation.setVisibility(View.VISIBLE);
                                    airIconStation.setImageDrawable(getResources().getDrawable(R.drawable.icon_cold));
                                    break;
                                // 除湿
                                case "2":
                                    airTopBg.setBackground(getResources().getDrawable(R.drawable.pic_dehumidify_back));
                                    airIconStation.setVisibility(View.VISIBLE);
                                    airIconStation.setImageDrawable(getResources().getDrawable(R.drawable.icon_chushi));
                                    break;
                                // Mode "3" only hides the mode icon and leaves the background from
                                // the previous state.
                                case "3":
                                    airIconStation.setVisibility(View.GONE);
                                    break;
                                // 制热
                                case "4":
                                    airTopBg.setBackground(getResources().getDrawable(R.drawable.pic_heating_back));
                                    airIconStation.setVisibility(View.VISIBLE);
                                    airIconStation.setImageDrawable(getResources().getDrawable(R.drawable.icon_hot));
                                    break;
                            }
                        }
                        // Speed "0" is automatic and "1"–"3" are low to high; other values keep
                        // the earlier text.
                        if (airStateEntity.getData().getSpeed() != null) {
                            switch (airStateEntity.getData().getSpeed().toString()) {
                                case "0":
                                    airWindIcon.setText("自动风");
                                    break;
                                case "1":
                                    airWindIcon.setText("低速风");
                                    break;
                                case "2":
                                    airWindIcon.setText("中速风");
                                    break;
                                case "3":
                                    airWindIcon.setText("高速风");
                                    break;
                            }
                        }
                        // Screen flag "1" shows the sleep icon and "0" hides it.
                        if (airStateEntity.getData().getAirScreen() != null) {
                            switch (airStateEntity.getData().getAirScreen().toString()) {
                                case "0":
                                    airSleepIcon.setVisibility(View.GONE);
                                    break;
                                case "1":
                                    airSleepIcon.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }

                    } else {
                        // 关闭
                        airTopBg.setBackground(getResources().getDrawable(R.drawable.pic_close_back));
                        // Off state: closed background, closed text, and the temperature, mode
                        // icon and wind text cleared.
                        isOpen = false;
                        airTempicon.setText("已关闭");
                        airTempoC.setVisibility(View.GONE);
                        airIconStation.setVisibility(View.GONE);
                        airWindIcon.setText("");
                    }
                }
                break;
            // Pushed state from onEventMainThread(AirControlEvent), already checked against ziId;
            // drawn like case 125 under the same mode guard.
            case 42:
                // The JSON is parsed again here because the event handler passes on the raw
                // string, not the parsed entity.
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                if (airStateTag.equals("1") || (!isTestControl && !isAdd)) {
                    // Unlike case 125, there is no null check on the switch value before comparing
                    // it.
                    if (nettyEntity.getSwitch().toString().equals("1")) {
                        isOpen = true;
                        if (nettyEntity.getTemp() != null) {
                            airTempoC.setVisibility(View.VISIBLE);
                            airTempicon.setText(" " + nettyEntity.getTemp().toString() + "℃");
                        }
                        if (nettyEntity.getModel() != null) {
                            switch (nettyEntity.getModel().toString()) {
                                // 制冷
                                case "1":
                                    airTopBg.setBackground(getResources().getDrawable(R.drawable.pic_refrigeration_back));
                                    airIconStation.setVisibility(View.VISIBLE);
                                    airIconStation.setImageDrawable(getResources().getDrawable(R.drawable.icon_cold));
                                    break;
                                // 除湿
                                case "2":
                                    airTopBg.setBackground(getResources().getDrawable(R.drawable.pic_dehumidify_back));
                                    airIconStation.setVisibility(View.VISIBLE);
                                    airIconStation.setImageDrawable(getResources().getDrawable(R.drawable.icon_chushi));
                                    break;
                                case "3":
                                    airIconStation.setVisibility(View.GONE);
                                    break;
                                // 制热
                                case "4":
                                    airTopBg.setBackground(getResources().getDrawable(R.drawable.pic_heating_back));
                                    airIconStation.setVisibility(View.VISIBLE);
                                    airIconStation.setImageDrawable(getResources().getDrawable(R.drawable.icon_hot));
                                    break;
                            }
                        }
                        if (nettyEntity.getSpeed() != null) {
                            switch (nettyEntity.getSpeed().toString()) {
                                case "0":
                                    airWindIcon.setText("自动风");
                                    break;
                                case "1":
                                    airWindIcon.setText("低速风");
                                    break;
                                case "2":
                                    airWindIcon.setText("中速风");
                                    break;
                                case "3":
                                    airWindIcon.setText("高速风");
                                    break;
                            }
                        }
                        // Screen flag "1" shows the sleep icon and "0" hides it.
                        if (nettyEntity.getScreen() != null) {
                            switch (nettyEntity.getScreen().toString()) {
                                case "0":
                                    airSleepIcon.setVisibility(View.GONE);
                                    break;
                                case "1":
                                    airSleepIcon.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    } else {
                        // 关闭
                        airTopBg.setBackground(getResources().getDrawable(R.drawable.pic_close_back));
                        isOpen = false;
                        airTempicon.setText("已关闭");
                        airTempoC.setVisibility(View.GONE);
                        airIconStation.setVisibility(View.GONE);
                        airWindIcon.setText("");
                    }
                }
                break;
            // Plain failure toasts; 170 comes from subsetControl's failure path.
            case 62:
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            // Add confirmed: the new id becomes deviceId, so later control, timer and status
            // requests target the saved device.
            case 21:
                BaseVersion5Entity entity = (BaseVersion5Entity) msg.obj;
                deviceId = entity.getData().getId();
                ToastUtil.show(entity.getMsg());
                // Posts a closing EventBusEntity through delayExec with zero delay, leaving it to
                // subscribers elsewhere.
                delayExec(() -> {
                    EventBus.getDefault().post(new EventBusEntity("关闭"));
                    return null;
                }, 0L);
                // Clearing both flags before setAirStage switches the screen to control mode and
                // triggers the first timer and state queries.
                isAdd = false;
                isTestControl = false;

                setAirStage();
                break;
            case 22:
            case 24:
                ToastUtil.show((String) msg.obj);
                break;
            case 23:
                ToastUtil.show("删除成功");
                // The two-second delay keeps the success toast on screen before the activity
                // finishes.
                delayExec(() -> {
                    getActivity().finish();
                    return null;
                }, 2000L);
                break;
            // The rename succeeded; the title is read back from the bean that subsetModify
            // updated, so without a bean the title stays the same.
            case 71:
                if (devicesBean != null) {
                    mTitleView.setHead(devicesBean.getDeviceName());
                }
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button has a raw hex code used while adding or testing, and a named operation used
        // for a saved device.
        switch (v.getId()) {
            // 开关空调
            case R.id.tv_fan_open:
                // Power toggle: code "0101" while adding or testing, "power" otherwise.
                if (isAdd || isTestControl) {
                    airAutoTest("0101");
                } else {
                    subsetControl("power");
                }
                break;
            // 制冷加 或者 制热加
            case R.id.tv_temperature_add:
                if (isAdd || isTestControl) {
                    airAutoTest("0102");
                } else {
                    subsetControl("tempUp");
                }
                break;
            // 制冷减 或者 制热减
            case R.id.tv_temperature_reduce:
                if (isAdd || isTestControl) {
                    airAutoTest("0103");
                } else {
                    subsetControl("tempDown");
                }
                break;
            // 风速
            case R.id.tv_air_wind_speed:
                if (isAdd || isTestControl) {
                    airAutoTest("0105");
                } else {
                    subsetControl("windSpeed");
                }
                break;
            // 睡眠
            case R.id.tv_sleep:
                if (isAdd || isTestControl) {
                    airAutoTest("010f");
                } else {
                    subsetControl("sleep");
                }
                break;
            // 制暖
            case R.id.tv_warm:
                if (isAdd || isTestControl) {
                    airAutoTest("010e");
                } else {
                    subsetControl("heat");
                }
                break;
            // 制冷
            case R.id.tv_cold:
                if (isAdd || isTestControl) {
                    airAutoTest("010d");
                } else {
                    subsetControl("cold");
                }
                break;
            //  上下
            case R.id.tv_up_down:
                if (isAdd || isTestControl) {
                    airAutoTest("0107");
                } else {
                    subsetControl("windVertical");
                }
                break;
            // 左右
            case R.id.tv_right_left:
                if (isAdd || isTestControl) {
                    airAutoTest("0106");
                } else {
                    subsetControl("windHorizontal");
                }
                break;
            // 关闭空调
            case R.id.tv_close_air:
                if (isAdd || isTestControl) {
                    airAutoTest("010c");
                } else {
                    subsetControl("poweroff");
                }
                break;
            // 节能
            case R.id.tv_save_power:
                if (isAdd || isTestControl) {
                    airAutoTest("0109");
                } else {
                    // Energy saving passes the raw code "0109" as the operation name in control
                    // mode as well.
                    subsetControl("0109");
                }
                break;
            // Opens the timer screen for this device, type "001"; queryNextTimer in onResume
            // refreshes the label after returning.
            case R.id.tv_timing:
                Intent intent = new Intent(getContext(), SwitcherTimeActivity.class);
                intent.putExtra("ziId", ziId);
                if (devicesBean != null) {
                    intent.putExtra("id", devicesBean.getId());
                }
                intent.putExtra("deviceType", "001");
                // model
                if (devicesBean != null) {
                    intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                }
                startActivity(intent);
                break;
        }
    }

    // 测试控制指令
    private void airAutoTest(String operAir) {
        // Sends one raw code to the module addressed by ziId; the result is only logged and
        // failures are silent.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("macId", ziId);
        params.put("code", operAir);
        instans.requestPostByAsynewApi("infrared/cmd/controlDevice?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("airAutoSendOrder", "onSuccess: " + respone);
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    // 对设备进行操作
    private void subsetControl(String oper) {
        // Gives haptic feedback before the request goes out.
        ShakeUtil.setShake();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        // Model is fixed at "0" and type at "001"; deviceId must already be set, from the bean or
        // from the add response.
        params.put("deviceId", deviceId);
        params.put("deviceModel", "0");
        params.put("deviceType", "001");
        params.put("ziId", ziId);
        params.put("oper", oper);
        // The virtual flag is sent only when a bean is present.
        if (devicesBean != null) {
            params.put("isVirtual", devicesBean.isVirtual());
        }
        instans.requestPostByAsyBody("subset/control?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                // The parsed flag is discarded; only transport failures give the user feedback,
                // via case 170.
                JSON.parseObject(respone, SimpleEntty.class).getFlag();
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    // 修改设备
    private void subsetModify(final String airName) {
        // Renames the device on the server; a null or empty name leaves the "name" key out of the
        // request.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> params1 = new HashMap<>();
        params1.put("deviceId", deviceId);
        if (devicesBean != null) {
            params1.put("deviceModel", devicesBean.getDeviceModel());
        }
        if (devicesBean != null) {
            params1.put("deviceType", devicesBean.getDeviceType());
        }
        params1.put("ziId", ziId);
        if (!TextUtils.isEmpty(airName)) {
            params1.put("name", airName);
        }
        instans.requestPostByAsyBody("subset/modify?", params1, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // The bean is updated before posting 71, because case 71 reads the new title from
                // the bean.
                if (1 == entity.getFlag()) {
                    if (devicesBean != null) {
                        devicesBean.setDeviceName(airName);
                    }
                    Message msg = Message.obtain();
                    msg.what = 71;
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 72;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the timer and state on every resume; for add and test modes case 125 still
        // skips drawing the state.
        queryNextTimer();
        queryAirLastStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Realtime state push. Only messages whose ziId equals this fragment's ziId are passed on as
     * case 42.
     */
    public void onEventMainThread(AirControlEvent event) {
        String json = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", json);
        NettyEntity entity1 = JSON.parseObject(json, NettyEntity.class);
        // Calls equals on the pushed ziId, so a push without one throws here.
        if (entity1.getZiId().equals(ziId)) {
            Message msg = new Message();
            msg.what = 42;
            msg.obj = json;
            callBackUiThread(msg);
        }
    }

    /**
     * Handler that forwards messages to the fragment's dispatcher; the weak reference keeps the
     * fragment from being held alive by queued messages.
     */
    private static class UIHandle extends Handler {
        WeakReference<AirA1Fragment> weakReference;

        public UIHandle(AirA1Fragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the fragment has been collected, and the call is made
            // without a check.
            weakReference.get().callBackUiThread(msg);
        }
    }
}
