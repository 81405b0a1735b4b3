/*
 * Runs the control page for one fresh-air device. It shows whether the device is on and at what
 * wind speed, shows its next timer, and sends control, rename, move and delete requests to the
 * server. A factory builds the fragment with its device bean and page position. onCreate then
 * registers for EventBus events and creates the handler, onCreateView builds and wires the views,
 * and onResume fetches the next timer and the last status. Every result, whether from a network
 * callback or an EventBus push routed through UIHandle, ends in callBackUiThread, which switches
 * on the message's what code. ziId and devicesBean are read by every request, so initView must
 * have set them first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.Z1TimeEntity;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.fragment.BaseFragment;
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
import com.mivoria.z1.version4.childdevice.SwitcherTimeActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

/**
 * Every clickable view on the page, including the extra mode buttons wired in initView, routes to
 * onClick, which picks an operation by view id.
 */
public class FreshAirFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The device shown by this page. It is set by getInstance or, when null, taken from the host
     * activity in initView. A successful rename writes the new name back into it.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * airTempicon shows a fixed mode text while the device is open and a closed text otherwise.
     * airWindIcon shows the current wind-speed label and is emptied when the device is closed.
     */
    private TextView airTempicon, airWindIcon;
    private ImageView localControlIv;
    /**
     * Both are copied from devicesBean in initView. ziId is sent with every request and is used to
     * drop pushed AppControlEvents meant for other devices.
     */
    private String airName, ziId;
    private TextView mOpenClose, mCloseAir, mLeftRight;
    private TextView mUpDown, mSavePower;
    private TextView tv_timing, tv_next_time, tv_next_time_state, tv_next_week;
    /**
     * The back and more-menu actions in the title bar act only while this is false.
     */
    private boolean isLoading = false;
    /**
     * The page position passed to getInstance. It is used only to fetch devicesBean from
     * DeviceControlByRoomActivity when the bean is null.
     */
    private int curPos;
    /**
     * Created in onCreate. The event methods send through it, while network callbacks use it only
     * to obtain Message objects that they hand straight to callBackUiThread.
     */
    private UIHandle mHandler;
    /**
     * True when the latest status message had openFlag "1". It is written only by cases 42 and
     * 125.
     */
    private boolean isOpen = false;
    private LoadingDialog mLoadingDialog;
    /**
     * The latest pushed status. It is overwritten on every AppControlEvent and again when message
     * 42 is handled.
     */
    private NettyEntity nettyEntity;
    private RelativeLayout progressRl;
    private TitleView mTitleView;
    private View fragView;

    /**
     * Values are set on the fields directly and also kept in an arguments Bundle, so a recreated
     * page gets them back. initView falls back to the host activity when devicesBean is null.
     */
    public static FreshAirFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        FreshAirFragment freshAirFragment = new FreshAirFragment();
        freshAirFragment.devicesBean = devicesBean;
        freshAirFragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        freshAirFragment.setArguments(args);
        return freshAirFragment;
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. The local-control text is
     * forwarded unchanged as what 236, where "1" shows the local-control icon and any other value
     * hides it.
     */
    public void onEventMainThread(LocalControlEvent localControlEvent) {
        String msg = localControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * The push is parsed here only to filter it: pushes for another ziId are dropped. Matching
     * ones are forwarded as the raw string under what 42, where they are parsed again and also
     * filtered by device type "049".
     */
    public void onEventMainThread(AppControlEvent appControlEvent) {
        String msg = appControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        nettyEntity = JSON.parseObject(msg, NettyEntity.class);
        if (!nettyEntity.getZiId().equals(ziId)) return;
        Message message = new Message();
        message.what = 42;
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
        EventBus.getDefault().register(this);
        // UIHandle is built here on the main thread, so it uses the main looper. It holds this
        // fragment weakly and passes each message to callBackUiThread.
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so it is not attached to a parent; the fragment
        // returns it as its view. initView has to run before initListener because it finds the
        // views that initListener wires.
        fragView = View.inflate(getActivity(), R.layout.activity_fresh_air, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates; no loading is tied to visibility.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Resolves the device bean, caches its brand and ziId, finds the views, enables the extra mode
     * buttons for one device model, and sets up the title bar's back and more-menu actions.
     */
    private void initView(View fragView) {
        // This fallback only works when the host is DeviceControlByRoomActivity. With any other
        // host the bean stays null and the lines below would fail.
        if (devicesBean == null) {
            if (getActivity() instanceof DeviceControlByRoomActivity) {
                devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
            }
        }
        DeviceCollectCheckBox collectCb = (DeviceCollectCheckBox) fragView.findViewById(R.id.tv_device_collect);
        // The collect checkbox works on the same bean instance as this page.
        collectCb.setDevicesBean(devicesBean);
        airName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();
        localControlIv = (ImageView) fragView.findViewById(R.id.iv_local_control);
        airTempicon = (TextView) fragView.findViewById(R.id.tv_air_temp_icon);
        airWindIcon = (TextView) fragView.findViewById(R.id.tv_air_wind_icon);
        mOpenClose = (TextView) fragView.findViewById(R.id.tv_fan_open);
        mCloseAir = (TextView) fragView.findViewById(R.id.tv_close_air);
        mLeftRight = (TextView) fragView.findViewById(R.id.tv_right_left);
        mUpDown = (TextView) fragView.findViewById(R.id.tv_up_down);
        mSavePower = (TextView) fragView.findViewById(R.id.tv_save_power);
        tv_timing = (TextView) fragView.findViewById(R.id.tv_timing);
        tv_next_time = (TextView) fragView.findViewById(R.id.tv_next_time);
        tv_next_time_state = (TextView) fragView.findViewById(R.id.tv_next_time_state);
        tv_next_week = (TextView) fragView.findViewById(R.id.tv_next_week);
        TextView tv_auto = (TextView) fragView.findViewById(R.id.tv_auto);
        TextView tv_strong = (TextView) fragView.findViewById(R.id.tv_strong);
        TextView tv_save = (TextView) fragView.findViewById(R.id.tv_save);
        TextView tv_cold = (TextView) fragView.findViewById(R.id.tv_cold);
        TextView tv_warm = (TextView) fragView.findViewById(R.id.tv_warm);
        // the extra mode buttons are only enabled for model "1" of type "049"
        if (Objects.equals(devicesBean.getDeviceModel(), "1") && Objects.equals(devicesBean.getDeviceType(), "049")) {
            // Full opacity marks the extra buttons as usable; only in this branch do they get a
            // click listener.
            tv_auto.setAlpha(1);
            tv_strong.setAlpha(1);
            tv_save.setAlpha(1);
            tv_cold.setAlpha(1);
            tv_warm.setAlpha(1);
            tv_auto.setOnClickListener(this);
            tv_strong.setOnClickListener(this);
            tv_save.setOnClickListener(this);
            tv_cold.setOnClickListener(this);
            tv_warm.setOnClickListener(this);
        } else {
            // Half opacity marks the buttons as unavailable. With no listener attached, tapping
            // them does nothing.
            tv_auto.setAlpha(0.5f);
            tv_strong.setAlpha(0.5f);
            tv_save.setAlpha(0.5f);
            tv_cold.setAlpha(0.5f);
            tv_warm.setAlpha(0.5f);
        }

        progressRl = (RelativeLayout) fragView.findViewById(R.id.rl_progress_top);
        mTitleView = (TitleView) fragView.findViewById(R.id.title_aircondition);
        mTitleView.clearBackGroud();
        // An empty device name falls back to a fixed default title; a non-empty name is shown as
        // is.
        if (devicesBean.getDeviceName().isEmpty()) {
            mTitleView.setHead("新风");
        } else {
            mTitleView.setHead(devicesBean.getDeviceName());
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                if (!isLoading) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFunction() {
                if (!isLoading) {
                    // The bottom dialog reports the chosen row as an int. 3 renames, 1 deletes
                    // after confirmation, 2 opens ModifyRoomActivity and 7 opens
                    // DeviceOtherNameActivity; any other value does nothing.
                    final DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
                        @Override
                        public void callback(int type) {
                            switch (type) {
                                case 3:
                                    // Only renaming is blocked for virtual-house ziIds, which show
                                    // a tip instead. Delete, move and alias are not checked here.
                                    if (AddressNameUtil.isVirtual(ziId)) {
                                        VirtualHouseUtils.INSTANCE.showTips();
                                        return;
                                    }
                                    ConfirmNameDialog nameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                        @Override
                                        public void callback(int type, String name) {
                                            switch (type) {
                                                case 1:
                                                    String deviceTile = name;
                                                    // A blank or whitespace-only name is ignored; any
                                                    // other name is sent untrimmed. Example: "  "
                                                    // returns here, while " Hall " is sent with its
                                                    // spaces.
                                                    if (TextUtils.isEmpty(deviceTile.trim())) {
                                                        return;
                                                    }
                                                    subsetModify(deviceTile);
                                                    break;
                                            }
                                        }
                                    });
                                    // Input is limited to 12 ems and pre-filled with the title
                                    // currently shown, so cancelling or confirming without edits
                                    // keeps the same name.
                                    nameDialog.setMaxEms(12);
                                    nameDialog.setOldName(mTitleView.getHead());
                                    nameDialog.setContent("修改设备名称");
                                    nameDialog.setCancleBtn(R.string.cancel);
                                    nameDialog.setSureBtn(R.string.sure);
                                    nameDialog.setCancelable(false);
                                    nameDialog.show();
                                    break;
                                case 1:
                                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                                        @Override
                                        public void callback(int type) {
                                            switch (type) {
                                                case 1:
                                                    // The delete request is sent only after the confirm
                                                    // button of this second dialog, never straight from
                                                    // the menu.
                                                    subsetDelete();
                                                    break;
                                            }
                                        }
                                    });
                                    confirmDialog.setContent(R.string.sure_delete_device);
                                    confirmDialog.setCancleBtn(R.string.cancel);
                                    confirmDialog.setSureBtn(R.string.sure);
                                    confirmDialog.setCancelable(false);
                                    confirmDialog.show();
                                    break;
                                case 2:
                                    Intent intent = new Intent(getActivity(), ModifyRoomActivity.class);
                                    intent.putExtra("ziId", ziId);
                                    intent.putExtra("deviceType", devicesBean.getDeviceType());
                                    intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                    intent.putExtra("addressId", devicesBean.getAddressId());
                                    intent.putExtra("deviceId", devicesBean.getId());
                                    // Starts ModifyRoomActivity for a result under request code
                                    // 1009, passing the same identity fields that the network
                                    // requests use.
                                    startActivityForResult(intent, 1009);
                                    break;
                                case 7:
                                    Intent intentName = new Intent(getContext(), DeviceOtherNameActivity.class);
                                    intentName.putExtra("ziId", ziId);
                                    intentName.putExtra("deviceType", devicesBean.getDeviceType());
                                    intentName.putExtra("deviceModel", devicesBean.getDeviceModel());
                                    intentName.putExtra("addressId", devicesBean.getAddressId());
                                    intentName.putExtra("deviceId", devicesBean.getId());
                                    // The alias screen is started with no result expected; it gets
                                    // the same identity extras as the room screen.
                                    startActivity(intentName);
                                    break;
                            }
                        }
                    });
                    // setTop and setContent set the row labels, and setModifyName and setLearn are
                    // further setters called on the same dialog before it is shown.
                    deviceBottomDialog.setTop("修改设备名称");
                    deviceBottomDialog.setContent("修改设备位置");
                    deviceBottomDialog.setModifyName();
                    deviceBottomDialog.setLearn();
                    deviceBottomDialog.setCancelable(false);
                    // The dialog window is pinned to the bottom edge and widened to the full
                    // screen width before it is shown.
                    Window dialogWindow = deviceBottomDialog.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
                    dialogWindow.setAttributes(lp);
                    deviceBottomDialog.show();
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
    }

    /**
     * Posts a rename to subset/modify, with deviceType fixed at "049" instead of read from the
     * bean. On flag 1 it first updates devicesBean's name, so case 71 can read the new name into
     * the title. Otherwise what 72 carries the server message or failure text.
     */
    private void subsetModify(final String deviceName) {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", devicesBean.getId());
        body.put("deviceModel", devicesBean.getDeviceModel());
        body.put("deviceType", "049");
        body.put("ziId", ziId);
        // The name key is left out when the name is empty. The dialog callback has already
        // rejected blank names, so it is present on this path.
        if (!TextUtils.isEmpty(deviceName)) {
            body.put("name", deviceName);
        }
        netWorkUtil.requestPostByAsyBody("subset/modify?", body, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    devicesBean.setDeviceName(deviceName);
                    Message message = mHandler.obtainMessage(71);
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(72);
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String ex) {
                Message message = mHandler.obtainMessage(72);
                message.obj = ex;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Wires the power, wind-speed and timer buttons. The extra mode buttons are wired separately
     * in initView, and only for the supported model.
     */
    private void initListener() {
        mOpenClose.setOnClickListener(this);
        mCloseAir.setOnClickListener(this);
        mLeftRight.setOnClickListener(this);
        mUpDown.setOnClickListener(this);
        mSavePower.setOnClickListener(this);
        tv_timing.setOnClickListener(this);
    }

    /**
     * Posts to subset/delete with the same identity fields as the other requests. Flag 1 leads to
     * what 23, which shows a success toast and calls delayFinish(2000L). Any other flag or a
     * failure leads to what 24, which toasts the server message or exception text.
     */
    private void subsetDelete() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", devicesBean.getId());
        body.put("deviceModel", devicesBean.getDeviceModel());
        body.put("deviceType", "049");
        body.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/delete?", body, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = mHandler.obtainMessage(23);
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(24);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String ex) {
                Message message = mHandler.obtainMessage(24);
                message.obj = ex;
                callBackUiThread(message);
            }
        });
    }

    /**
     * The single place where results change the UI, chosen by msg.what. Codes with no case here,
     * namely 46, 61, 62 and 126, pass through with no visible effect. Timer, control and
     * status-query errors therefore change nothing on screen; a rename failure (72) closes the
     * loading dialog and shows its text.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 24:
                String msgContent = (String) msg.obj;
                ToastUtil.show(msgContent);
                break;
            case 23:
                ToastUtil.show("删除成功");
                delayFinish(2000L);
                break;
            case 42:
                // Message 42 holds the raw push JSON, which is parsed again here. Pushes whose
                // device type is not "049" leave the labels and isOpen unchanged.
                String data = msg.obj.toString();
                nettyEntity = JSON.parseObject(data, NettyEntity.class);
                if (!nettyEntity.getDeviceType().equals("049")) return;
                // openFlag "1" means open. A non-null temp only switches the first label to a
                // fixed text, without showing the value. Speed maps auto, high, medium and low to
                // four labels; any other speed keeps the previous label.
                if ("1".equals(nettyEntity.getOpenFlag())) {
                    isOpen = true;
                    if (nettyEntity.getTemp() != null)
                        airTempicon.setText("智能");
                    if (nettyEntity.getSpeed() != null) {
                        switch (nettyEntity.getSpeed().toString()) {
                            case "auto":
                                airWindIcon.setText("自动风");
                                break;
                            case "high":
                                airWindIcon.setText("高速风");
                                break;
                            case "medium":
                                airWindIcon.setText("中速风");
                                break;
                            case "low":
                                airWindIcon.setText("低速风");
                                break;
                        }
                    }
                } else {
                    // Any openFlag other than "1" counts as closed: the first label shows the
                    // closed text and the wind label is emptied.
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airWindIcon.setText("");
                }
                break;
            case 125:
                // Message 125 comes from queryDeviceLastInfo. It uses the same mapping as 42, but
                // null data or a null openFlag is treated as closed rather than read.
                DeviceStateEntity deviceStateEntity = (DeviceStateEntity) msg.obj;
                DeviceStateEntity.DataBean dataBean = deviceStateEntity.getData();
                if (dataBean != null && dataBean.getOpenFlag() != null && dataBean.getOpenFlag().equals("1")) {
                    isOpen = true;
                    if (dataBean.getTemp() != null)
                        airTempicon.setText("智能");
                    if (dataBean.getSpeed() != null) {
                        switch (dataBean.getSpeed().toString()) {
                            case "auto":
                                airWindIcon.setText("自动风");
                                break;
                            case "high":
                                airWindIcon.setText("高速风");
                                break;
                            case "medium":
                                airWindIcon.setText("中速风");
                                break;
                            case "low":
                                airWindIcon.setText("低速风");
                                break;
                        }
                    }
                } else {
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airWindIcon.setText("");
                }
                break;
            case 71:
                // Reached after a successful rename; subsetModify has already stored the new name
                // in devicesBean.
                mTitleView.setHead(devicesBean.getDeviceName());
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                break;
            case 72:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 236:
                String msgLocal = (String) msg.obj;
                // Only the exact string "1" shows the icon; null would throw here, and every other
                // value hides it.
                if (msgLocal.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 45:
                // Message 45 comes from queryNextTimer. A non-empty min means a countdown timer;
                // otherwise the data, if present, describes a weekly schedule.
                Z1TimeEntity timeEntity = (Z1TimeEntity) msg.obj;
                if (timeEntity.getData() == null || TextUtils.isEmpty(timeEntity.getData().getMin())) {
                    // With schedule data, the weekday, time and open or close state are shown.
                    // When data is null, all three labels are cleared.
                    if (timeEntity.getData() != null) {
                        String week = timeEntity.getData().getWeek().toString();
                        // The week numbering starts on Sunday: "1" shows Sunday through "7" for
                        // Saturday. Any other value leaves the weekday label as it was.
                        switch (week) {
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
                        tv_next_time.setText(timeEntity.getData().getTime().toString());
                        // cmdType "1" shows the open text; every other value shows the close text.
                        if (timeEntity.getData().getCmdType().toString().equals("1")) {
                            tv_next_time_state.setText(R.string.open);
                        } else {
                            tv_next_time_state.setText(getString(R.string.close));
                        }
                    } else {
                        tv_next_week.setText("");
                        tv_next_time.setText("");
                        tv_next_time_state.setText("");
                    }
                } else {
                    // Countdown branch. min must parse as an int, and non-numeric text throws
                    // NumberFormatException. Example with cmdType "1": min 45 gives "45分钟后开启", min
                    // 120 gives hour 2, minMore 0 and "2小时后开启", and min 135 gives "2小时15分钟后开启".
                    String cmdType = timeEntity.getData().getCmdType();
                    int min = Integer.parseInt(timeEntity.getData().getMin());
                    if (min < 60) {
                        if (cmdType.equals("1")) {
                            tv_next_time.setText(min + "分钟后开启");
                        } else {
                            tv_next_time.setText(min + "分钟后关闭");
                        }
                    } else {
                        int minMore = min % 60;
                        int hour = min / 60;
                        if (minMore == 0) {
                            if (cmdType.equals("1")) {
                                tv_next_time.setText(hour + "小时后开启");
                            } else {
                                tv_next_time.setText(hour + "小时后关闭");
                            }
                        } else {
                            if (cmdType.equals("1")) {
                                tv_next_time.setText(hour + "小时" + minMore + "分钟后开启");
                            } else {
                                tv_next_time.setText(hour + "小时" + minMore + "分钟后关闭");
                            }
                        }
                    }
                    // A countdown has no weekday, so that label is cleared. tv_next_time_state is
                    // not touched on this path and keeps its earlier text.
                    tv_next_week.setText("");
                }
                break;
            case 262:
                // Shows the top progress area. No case hides it again.
                progressRl.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case sends one oper string to subsetControl, except tv_load_back and tv_timing.
        // Only views that got a listener in initListener or initView can reach this method.
        switch (v.getId()) {
            case R.id.tv_fan_open:
                subsetControl("power");
                break;
            case R.id.tv_close_air:
                subsetControl("poweroff");
                break;
            case R.id.tv_load_back:
                // Posts an EventCloseEntity on EventBus before finishing the host activity.
                EventBus.getDefault().post(new EventCloseEntity("关闭"));
                getActivity().finish();
                break;
            case R.id.tv_timing:
                // Timers are not available for virtual-house ziIds, which show a tip instead of
                // opening the timer screen.
                if (AddressNameUtil.isVirtual(ziId)) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                Intent intent = new Intent(getContext(), SwitcherTimeActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("id", devicesBean.getId());
                intent.putExtra("deviceType", "049");
                if (devicesBean != null)
                    intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                startActivity(intent);
                break;
            // The oper sent follows the view id: tv_right_left, tv_up_down and tv_save_power send
            // the high, medium and low wind speeds.
            case R.id.tv_right_left:
                subsetControl("windSpeedHigh");
                break;
            case R.id.tv_up_down:
                subsetControl("windSpeedMedium");
                break;
            case R.id.tv_save_power:
                subsetControl("windSpeedLow");
                break;
            case R.id.tv_air_wind_speed:
                subsetControl("windSpeedAuto");
                break;
            // The five extra modes below are reachable only when initView enabled them for model
            // "1" of type "049".
            case R.id.tv_auto:
                subsetControl("intelligent");
                break;
            case R.id.tv_strong:
                subsetControl("strong");
                break;
            case R.id.tv_save:
                subsetControl("powerSaving");
                break;
            case R.id.tv_cold:
                subsetControl("takeBreath");
                break;
            case R.id.tv_warm:
                subsetControl("exhaust");
                break;
            case R.id.tv_temperature_reduce:
                subsetControl("tempDown");
                break;
            case R.id.tv_temperature_add:
                subsetControl("tempUp");
                break;
            case R.id.tv_sleep:
                subsetControl("ventilate");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both queries run on every resume, so a timer changed in SwitcherTimeActivity is re-read
        // when this page comes back to the front.
        queryNextTimer();
        // The status query passes the fixed type "049", while queryNextTimer reads the type from
        // the bean.
        queryDeviceLastInfo(devicesBean.getId(), "049");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * GETs the next timer with the bean's own type and model. Flag 1 hands the parsed Z1TimeEntity
     * to case 45; otherwise what 46 carries the message, which has no case.
     */
    private void queryNextTimer() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> body = new HashMap<>();
        body.put("ziId", ziId);
        body.put("deviceType", devicesBean.getDeviceType());
        body.put("deviceModel", devicesBean.getDeviceModel());
        body.put("deviceId", devicesBean.getId());
        netWorkUtil.requestGetByAsy("device/timer/queryTimerNext?", body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + respone);
                Z1TimeEntity entity = JSON.parseObject(respone, Z1TimeEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = mHandler.obtainMessage(45);
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(46);
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String ex) {
                Message message = mHandler.obtainMessage(46);
                message.obj = ex;
                callBackUiThread(message);
            }
        });
    }

    /**
     * GETs the device's last status. Flag 1 hands the DeviceStateEntity to case 125; arg1 is set
     * to a string resource id, but case 125 does not read it. Other flags and failures go to what
     * 126.
     */
    private void queryDeviceLastInfo(String deviceId, String deviceType) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> body = new HashMap<>();
        body.put("deviceId", deviceId);
        body.put("deviceType", deviceType);
        body.put("deviceModel", devicesBean.getDeviceModel());
        body.put("ziId", ziId);
        netWorkUtil.requestGetByAsy("subset/getLastStatus?", body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity entity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = mHandler.obtainMessage(125);
                    message.obj = entity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(126);
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String ex) {
                Message message = mHandler.obtainMessage(126);
                message.obj = ex;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Sends one operation to subset/control, calling ShakeUtil.setShake() first on every press.
     * Results come back as what 61 or 62, neither of which has a case, so the labels change only
     * when a status arrives as message 42 or 125.
     */
    private void subsetControl(final String oper) {
        ShakeUtil.setShake();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceId", devicesBean.getId());
        body.put("deviceModel", devicesBean.getDeviceModel());
        body.put("deviceType", "049");
        body.put("ziId", ziId);
        body.put("oper", oper);
        // The bean's isVirtual value is sent with every command, alongside the fixed type "049".
        body.put("isVirtual", devicesBean.isVirtual());
        netWorkUtil.requestPostByAsyBody("subset/control?", body, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = mHandler.obtainMessage(61);
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(62);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String ex) {
                Message message = mHandler.obtainMessage(62);
                message.obj = ex;
                callBackUiThread(message);
            }
        });
    }

    private void initLoadDialog() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.show();
        }
    }


    /**
     * A static nested class holding the fragment through a WeakReference, so pending messages do
     * not keep the fragment strongly reachable.
     */
    private static class UIHandle extends Handler {
        WeakReference<FreshAirFragment> weakReference;

        public UIHandle(FreshAirFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its what code, is passed to the same dispatcher that the
            // network callbacks call directly.
            FreshAirFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }
}
