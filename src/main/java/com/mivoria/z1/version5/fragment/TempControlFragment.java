/*
 * Shows and drives one device of type "040" on a room control screen: power, mode, fan speed,
 * temperature and the next scheduled timer. It sends commands to subset/control. State comes in
 * two ways. onResume pulls the last status and the next timer over HTTP, and EventBus push events
 * (AppControlEvent, LocalControlEvent) deliver live changes. Every result becomes a Message with a
 * numeric what code and is passed to callBackUiThread, the single place that updates the views.
 * The fragment must be made through getInstance and given arguments holding loadStatus and
 * loadErrorType before its view is created, and onCreate must run before any request or event so
 * that mHandler exists.
 */
package com.mivoria.z1.version5.fragment;

import android.content.Context;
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
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.devicea2.tva2.HorizontalProgressBarWithNumber;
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

/**
 * Acts as the one click listener for every control button, so onClick's switch on view id decides
 * which command a tap sends.
 */
public class TempControlFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Index of this device in the hosting activity's list; initView uses it to fetch the device
     * when devicesBean was not set.
     */
    private int curPos;
    private TextView mOpenClose, mCloseAir, mLeftRight, mUpDown, mSavePower, mCold, mWarm, mSleep, mAdd, mReduce, mWindSpeed, mTiming;
    private boolean mOpenCloseTag = false, mLeftRightTag = false, mUpDownTag = false, mSavePowerTag = false,
            mColdTag = false, mWarmTag = false, mSleepTag = false, mAddTag = false, mReduceTag = false, mWindSpeedTag = false;
    private HorizontalProgressBarWithNumber mProgressBar;
    private TextView airTempicon, airTempoC, airWindIcon, loadBackTv;
    private TextView tv_cancel_load;
    private ImageView airIconStation;
    /**
     * The device being controlled; every request reads its id, model and type from here, so it
     * must be non-null once initView has run.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private TextView tv_next_time, tv_next_time_state, tv_next_week;
    private RelativeLayout mProgressTop, airTopBg;
    private TitleView mTitleView;
    private RelativeLayout progressRl;
    private TextView progressTv;
    private Context context;
    /**
     * Last known power state, set by push updates (code 42) and by the status query (code 125).
     */
    private boolean isOpen = false;
    /**
     * True while the page is in the loading state given through the arguments; while set, the
     * title bar's back and menu actions return at once.
     */
    private boolean isLoading = false;
    private ImageView localControlIv;
    /**
     * Progress dialog used by initLoadDialog during a rename.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Sets the device and position as plain fields and also in the arguments Bundle, from which
     * an instance rebuilt by the fragment manager gets them back. initView falls back to looking
     * a missing device up by curPos.
     */
    public static TempControlFragment getInstance(DeviceEntityV4.DataBean.DevicesBean mDevicesBean, int mCurPos) {
        TempControlFragment fragment = new TempControlFragment();
        fragment.devicesBean = mDevicesBean;
        fragment.curPos = mCurPos;
        Bundle args = new Bundle();
        args.putInt("curPos", mCurPos);
        args.putSerializable("devicesBean", mDevicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ziId is sent with every request and compared with the macId of each push message; cancelFlag
     * keeps the device's cancel flag as a string.
     */
    private String ziId, airName, airStateTag, cancelFlag;
    /**
     * Most recently parsed push message; both the AppControlEvent handler and case 42 overwrite
     * it.
     */
    private NettyEntity nettyEntity;

    /**
     * Kept empty here; no method of this class reads or changes it.
     */
    private String deviceIp = "";
    private View fragView;
    /**
     * Set to true once initView has bound the views.
     */
    private boolean isInit = false;

    /**
     * Forwards the local-control flag to the handler as code 236 without parsing it;
     * callBackUiThread shows the local-control icon only when the text is exactly "1" and hides it
     * for any other value.
     */
    public void onEventMainThread(LocalControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Parses a pushed status message and forwards only the ones for this device: the context's
     * macId must equal ziId and its device type must be "040". The raw string, not the parsed
     * entity, is put in the message, so case 42 parses it a second time. A message with a null
     * context is dropped here, so through this path case 42 always takes its context branch.
     */
    public void onEventMainThread(AppControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        nettyEntity = JSON.parseObject(msg, NettyEntity.class);
        if (nettyEntity.getContext() != null && nettyEntity.getContext().getMacId().equals(ziId)) {
            if (nettyEntity.getContext().getDeviceType().equals("040")) {
                Message message = new Message();
                message.what = 42;
                message.obj = msg;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Creates mHandler here, before any view, request or event can use it; every network callback
     * calls mHandler.obtainMessage, so this must run first.
     */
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
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener, because the listeners are attached to the views
        // that initView finds.
        fragView = View.inflate(getActivity(), R.layout.activity_temp_control, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View mView) {
        // Falls back to the activity's list when the factory supplied no device. Any other host
        // leaves devicesBean null, and the reads below would then fail.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }

        isInit = true;
        airName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();
        cancelFlag = devicesBean.getCancelFlag() + "";
        // Enters the loading state only when loadStatus is "1", this page is visible and
        // loadErrorType is "040", and then posts CanloopEvent(true). For example, loadStatus "1"
        // with loadErrorType "041" clears isLoading. Both keys must exist in the arguments,
        // because toString() is called on their values.
        if (getArguments().get("loadStatus").toString().equals("1") && getUserVisibleHint()) {
            if (getArguments().get("loadErrorType").toString().equals("040")) {
                isLoading = true;
                EventBus.getDefault().post(new CanloopEvent(isLoading));
            } else {
                isLoading = false;
            }
        } else {
            isLoading = false;
        }

        // The collect checkbox gets the device bean so it can act on this device itself.
        DeviceCollectCheckBox tv_device_collect = mView.findViewById(R.id.tv_device_collect);
        tv_device_collect.setDevicesBean(devicesBean);

        localControlIv = mView.findViewById(R.id.iv_local_control);
        mProgressTop = mView.findViewById(R.id.rl_progress_top);
        airTopBg = mView.findViewById(R.id.rl_air_top_bg);
        loadBackTv = mView.findViewById(R.id.tv_load_back);
        tv_cancel_load = mView.findViewById(R.id.tv_cancel_load);
        airTempicon = mView.findViewById(R.id.tv_air_temp_icon);
        airTempoC = mView.findViewById(R.id.tv_air_temp_oc);
        airWindIcon = mView.findViewById(R.id.tv_air_wind_icon);
        airIconStation = mView.findViewById(R.id.iv_air_icon_station);

        mOpenClose = (TextView) mView.findViewById(R.id.tv_fan_open);
        mCloseAir = (TextView) mView.findViewById(R.id.tv_close_air);
        mLeftRight = (TextView) mView.findViewById(R.id.tv_right_left);
        mUpDown = (TextView) mView.findViewById(R.id.tv_up_down);
        mSavePower = (TextView) mView.findViewById(R.id.tv_save_power);
        mCold = (TextView) mView.findViewById(R.id.tv_cold);
        mWarm = (TextView) mView.findViewById(R.id.tv_warm);
        mSleep = (TextView) mView.findViewById(R.id.tv_sleep);
        mAdd = (TextView) mView.findViewById(R.id.tv_temperature_add);
        mReduce = (TextView) mView.findViewById(R.id.tv_temperature_reduce);
        mWindSpeed = (TextView) mView.findViewById(R.id.tv_air_wind_speed);
        mTiming = (TextView) mView.findViewById(R.id.tv_timing);
        tv_next_time = (TextView) mView.findViewById(R.id.tv_next_time);
        tv_next_time_state = (TextView) mView.findViewById(R.id.tv_next_time_state);
        tv_next_week = (TextView) mView.findViewById(R.id.tv_next_week);
        progressRl = (RelativeLayout) mView.findViewById(R.id.rl_progress_top);
        progressTv = (TextView) mView.findViewById(R.id.tv_progress_top);
        mProgressBar = (HorizontalProgressBarWithNumber) mView.findViewById(R.id.pg_horizontal_fan);
        mTitleView = mView.findViewById(R.id.title_aircondition);
        // clearBackGroud is called before the header is set.
        mTitleView.clearBackGroud();
        // An empty device name shows the fallback title "空调"; the name must not be null, because
        // isEmpty() is called on it.
        if (devicesBean.getDeviceName().isEmpty()) {
            mTitleView.setHead("空调");
        } else {
            mTitleView.setHead(devicesBean.getDeviceName());
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        // Title bar actions are all blocked while isLoading is true, so the user cannot leave or
        // edit the device mid-load.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                if (isLoading) return;
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                // Builds a bottom-sheet menu whose callback position picks the action: 1 delete, 2
                // change room, 3 rename, 7 other names; other positions do nothing.
                if (isLoading) return;
                final DeviceBottomDialog layoutEquipmentdialog = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        // Deletion needs a second confirmation; only the confirm dialog's position
                        // 1 calls subsetDelete.
                        if (position == 1) {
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

                        } else if (position == 2) {
                            // Opens the room editor with the ids it needs and asks for a result
                            // under request code 1009.
                            Intent intent2 = new Intent(getActivity(), ModifyRoomActivity.class);
                            intent2.putExtra("ziId", ziId);
                            intent2.putExtra("deviceType", devicesBean.getDeviceType());
                            intent2.putExtra("deviceModel", devicesBean.getDeviceModel());
                            intent2.putExtra("addressId", devicesBean.getAddressId());
                            intent2.putExtra("deviceId", devicesBean.getId());
                            startActivityForResult(intent2, 1009);

                        } else if (position == 3) {
                            // Renaming is refused for a virtual address: a tip is shown and no
                            // dialog opens.
                            if (AddressNameUtil.isVirtual(ziId)) {
                                VirtualHouseUtils.INSTANCE.showTips();
                                return;
                            }
                            ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                @Override
                                public void callback(int position, String positioName) {
                                    if (position == 1) {
                                        // A name that is blank after trimming is ignored, so no
                                        // request is sent.
                                        if (TextUtils.isEmpty(positioName.trim())) return;
                                        subsetModify(positioName);
                                    }
                                }
                            });
                            // The rename dialog limits input to 12 ems and prefills the current
                            // title text, not the stored device name.
                            confirmNameDialog.setMaxEms(12);
                            confirmNameDialog.setOldName(mTitleView.getHead());
                            confirmNameDialog.setContent("修改设备名称");
                            confirmNameDialog.setCancleBtn(R.string.cancel);
                            confirmNameDialog.setSureBtn(R.string.sure);
                            confirmNameDialog.setCancelable(false);
                            confirmNameDialog.show();

                        } else if (position == 7) {
                            // Opens the other-names screen without waiting for a result, passing
                            // the same identifiers as the room editor.
                            Intent intent2 = new Intent(getContext(), DeviceOtherNameActivity.class);
                            intent2.putExtra("ziId", ziId);
                            intent2.putExtra("deviceType", devicesBean.getDeviceType());
                            intent2.putExtra("deviceModel", devicesBean.getDeviceModel());
                            intent2.putExtra("addressId", devicesBean.getAddressId());
                            intent2.putExtra("deviceId", devicesBean.getId());
                            startActivity(intent2);
                        }
                    }
                });
                // Sets the menu's two text rows and turns on its rename and learn entries before
                // it is shown.
                layoutEquipmentdialog.setTop("修改设备名称");
                layoutEquipmentdialog.setContent("修改设备位置");
                layoutEquipmentdialog.setModifyName();
                layoutEquipmentdialog.setLearn();
                layoutEquipmentdialog.setCancelable(false);
                // Docks the dialog to the bottom of the screen and stretches it to full width.
                Window win = layoutEquipmentdialog.getWindow();
                win.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams winlp = win.getAttributes();
                winlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                win.setAttributes(winlp);
                layoutEquipmentdialog.show();
            }

            @Override
            public void onFunctionText() {

            }
        });
    }

    /**
     * Sends a rename request for this device. On flag 1 the new name is written into devicesBean
     * first, and then code 71 makes callBackUiThread copy it into the title; any other flag or a
     * failure yields code 72 carrying the error text.
     */
    private void subsetModify(String deviceName) {
        // Shows the progress dialog before the request is sent.
        initLoadDialog();
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("deviceId", devicesBean.getId());
        mHashMap.put("deviceModel", devicesBean.getDeviceModel());
        mHashMap.put("deviceType", "040");
        mHashMap.put("ziId", ziId);
        // The name key is left out of the request entirely when the given name is null or empty.
        if (!TextUtils.isEmpty(deviceName)) {
            mHashMap.put("name", deviceName);
        }
        mNetWorkUtil.requestPostByAsyBody("subset/modify?", mHashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    // The bean must be updated before code 71 is dispatched, because case 71 reads
                    // the name back from devicesBean.
                    devicesBean.setDeviceName(deviceName);
                    Message mHandlerMessage = mHandler.obtainMessage(71);
                    mHandlerMessage.obj = entity;
                    callBackUiThread(mHandlerMessage);
                } else {
                    Message mHandlerMessage = mHandler.obtainMessage(72);
                    mHandlerMessage.obj = entity.getMsg();
                    callBackUiThread(mHandlerMessage);
                }
            }

            @Override
            public void onFail(String msg) {
                Message mHandlerMessage = mHandler.obtainMessage(72);
                mHandlerMessage.obj = msg;
                callBackUiThread(mHandlerMessage);
            }
        });
    }

    /**
     * Every control button shares this fragment as its listener; onClick tells them apart by view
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
        mTiming.setOnClickListener(this);
        mProgressTop.setOnClickListener(this);
        loadBackTv.setOnClickListener(this);
        tv_cancel_load.setOnClickListener(this);
    }

    /**
     * Deletes this device on the server. Flag 1 leads to code 23, which shows a toast and calls
     * delayFinish(2000); any other flag or a failure leads to code 24, which toasts the server or
     * error text.
     */
    private void subsetDelete() {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("deviceId", devicesBean.getId());
        mHashMap.put("deviceModel", devicesBean.getDeviceModel());
        mHashMap.put("deviceType", "040");
        mHashMap.put("ziId", ziId);
        mNetWorkUtil.requestPostByAsyBody("subset/delete?", mHashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    Message mHandlerMessage = mHandler.obtainMessage(23);
                    mHandlerMessage.obj = simpleEntty;
                    callBackUiThread(mHandlerMessage);
                } else {
                    Message mHandlerMessage = mHandler.obtainMessage(24);
                    mHandlerMessage.obj = simpleEntty.getMsg();
                    callBackUiThread(mHandlerMessage);
                }
            }

            @Override
            public void onFail(String msg) {
                Message mHandlerMessage = mHandler.obtainMessage(24);
                mHandlerMessage.obj = msg;
                callBackUiThread(mHandlerMessage);
            }
        });
    }

    /**
     * Created in onCreate and used by every push event and network callback to build messages.
     */
    private UIHandle mHandler;

    /**
     * Static handler that holds the fragment only through a WeakReference, so queued messages do
     * not keep it strongly reachable.
     */
    private static class UIHandle extends Handler {
        WeakReference<TempControlFragment> weakReference;

        public UIHandle(TempControlFragment mAcitvity) {
            weakReference = new WeakReference<TempControlFragment>(mAcitvity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hands every queued message to callBackUiThread. Only codes 236 and 42 arrive this
            // way, through sendMessage; the network callbacks call callBackUiThread directly with
            // messages from obtainMessage.
            weakReference.get().callBackUiThread(msg);
        }

    }

    /**
     * Central dispatcher keyed on msg.what: 236 local-control icon, 262 progress area, 71 title
     * after rename, 42 pushed state, 45 next timer, 23/24 delete result, 125 queried state. Codes
     * without a case are ignored.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 236:
                // msg.obj is the raw event text, compared with the string "1".
                if (msg.obj.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 262:
                progressRl.setVisibility(View.VISIBLE);
                break;
            case 71: //修改空调名
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 42:
                // All three values start as "", so a message whose context has no lastInfo has
                // openFlag "" and falls into the closed branch.
                String openFlag = "", speed = "", model = "";
                nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // With a context, the values come from its lastInfo; without one, they come from
                // the top-level switch, speed and model fields.
                if (nettyEntity.getContext() != null) {
                    if (nettyEntity.getContext().getLastInfo() != null) {
                        openFlag = nettyEntity.getContext().getLastInfo().getOpenFlag();
                        speed = nettyEntity.getContext().getLastInfo().getSpeed();
                        model = nettyEntity.getContext().getLastInfo().getModel();
                    }
                } else {
                    openFlag = nettyEntity.getSwitch();
                    speed = nettyEntity.getSpeed();
                    model = nettyEntity.getModel();
                }
                // Only openFlag "1" counts as on; any other value, including "", shows the closed
                // state.
                if ("1".equals(openFlag)) {
                    isOpen = true;
                    // The temperature and its unit label appear only when the context's lastInfo
                    // carries a temperature; otherwise the previous text stays.
                    if (nettyEntity.getContext() != null && nettyEntity.getContext().getLastInfo().getTemp() != null) {
                        airTempoC.setVisibility(View.VISIBLE);
                        airTempicon.setText(" " + nettyEntity.getContext().getLastInfo().getTemp().toString());
                    }
                    // Each known mode sets a background and a mode icon; for example "heat" shows
                    // the heating background with the hot icon. "3" only hides the icon, and an
                    // unknown mode leaves the previous look.
                    if (model != null) {
                        switch (model.toString()) {
                            case "cold":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_refrigeration_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_cold));
                                break;
                            case "ventilate":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_dehumidify_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_wind));
                                break;
                            case "heat":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_heating_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_hot));
                                break;
                            case "3":
                                airIconStation.setVisibility(View.GONE);
                                break;
                        }
                    }
                    // Known fan speeds map to a label, for example "medium" to "中速风"; any other
                    // value keeps the current label.
                    if (speed != null) {
                        switch (speed.toString()) {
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
                    // Closed state: closed background, the "已关闭" text, unit and mode icon hidden,
                    // and the wind label cleared.
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airTempoC.setVisibility(View.GONE);
                    airIconStation.setVisibility(View.GONE);
                    airWindIcon.setText("");
                }
                break;
            case 45:
                // Fills the next-timer area in one of two forms: a countdown when data carries
                // min, or a weekday plus clock time when it does not. With no data at all, every
                // field is cleared.
                Z1TimeEntity nextTimeEntity = (Z1TimeEntity) msg.obj;
                if (nextTimeEntity.getData() != null && !TextUtils.isEmpty(nextTimeEntity.getData().getMin())) {
                    String cmd = nextTimeEntity.getData().getCmdType();
                    // min must parse as an integer; cmdType "1" means the countdown ends in
                    // switching on, any other value in switching off.
                    int min = Integer.parseInt(nextTimeEntity.getData().getMin());
                    if (min < 60) {
                        if (cmd.equals("1")) {
                            tv_next_time.setText(min + "分钟后开启");
                        } else {
                            tv_next_time.setText(min + "分钟后关闭");
                        }
                    } else {
                        // Splits the minutes into hours and the rest; for example min 125 gives
                        // hour 2 and menis 5, so cmdType "1" shows "2小时5分钟后开启", while min 120
                        // gives "2小时后开启".
                        int menis = min % 60;
                        int hour = min / 60;
                        if (menis == 0) {
                            if (cmd.equals("1")) {
                                tv_next_time.setText(hour + "小时后开启");
                            } else {
                                tv_next_time.setText(hour + "小时后关闭");
                            }
                        } else {
                            if (cmd.equals("1")) {
                                tv_next_time.setText(hour + "小时" + menis + "分钟后开启");
                            } else {
                                tv_next_time.setText(hour + "小时" + menis + "分钟后关闭");
                            }

                        }
                    }
                    // The countdown form never shows a weekday, so the week text is cleared.
                    tv_next_week.setText("");
                } else if (nextTimeEntity.getData() != null) {
                    // Week values run from "1" for Sunday (周日) to "7" for Saturday (周六); any other
                    // value leaves the previous weekday text.
                    switch (nextTimeEntity.getData().getWeek().toString()) {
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
                    // The clock form shows the time string as sent; getTime and getCmdType must
                    // not be null here.
                    tv_next_time.setText(nextTimeEntity.getData().getTime().toString());
                    if (nextTimeEntity.getData().getCmdType().toString().equals("1")) {
                        tv_next_time_state.setText(R.string.open);
                    } else {
                        tv_next_time_state.setText(R.string.close);
                    }
                } else {
                    // No timer data: all three timer texts are emptied.
                    tv_next_week.setText("");
                    tv_next_time.setText("");
                    tv_next_time_state.setText("");
                }
                break;
            case 23: //删除设备
                ToastUtil.show("删除成功");
                delayFinish(2000);
                break;
            case 72:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 24:
            case 62:
                ToastUtil.show((String) msg.obj);
                break;
            case 125: //设备状态
                // Applies the queried status. Only openFlag "1" counts as on; a missing data block
                // or a missing or other flag draws the closed state.
                DeviceStateEntity deviceStateEntity = (DeviceStateEntity) msg.obj;
                DeviceStateEntity.DataBean data = deviceStateEntity.getData();
                if (data != null && data.getOpenFlag() != null && data.getOpenFlag().equals("1"))
                    isOpen = true;
                else {
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airTempoC.setVisibility(View.GONE);
                    airIconStation.setVisibility(View.GONE);
                    airWindIcon.setText("");
                    // This break leaves the switch, so after drawing the closed state the on-state
                    // updates below are skipped; data is non-null past this point.
                    break;
                }
                // Shows the temperature only when one is present; otherwise the previous text
                // stays.
                if (data.getTemp() != null) {
                    airTempoC.setVisibility(View.VISIBLE);
                    airTempicon.setText(" " + data.getTemp());
                }
                // Same mode mapping as for push updates: known modes set background and icon, "3"
                // hides the icon, and unknown values change nothing.
                if (data.getModel() != null) {
                    switch (data.getModel()) {
                        case "cold":
                            airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_refrigeration_back));
                            airIconStation.setVisibility(View.VISIBLE);
                            airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_cold));
                            break;
                        case "ventilate":
                            airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_dehumidify_back));
                            airIconStation.setVisibility(View.VISIBLE);
                            airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_wind));
                            break;
                        case "heat":
                            airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_heating_back));
                            airIconStation.setVisibility(View.VISIBLE);
                            airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_hot));
                            break;
                        case "3":
                            airIconStation.setVisibility(View.GONE);
                            break;
                    }
                }
                // Same speed mapping as for push updates; unknown values keep the current label.
                if (data.getSpeed() != null) {
                    switch (data.getSpeed().toString()) {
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
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fan_open:
                subsetControl("power");
                break;
            case R.id.tv_close_air:
                subsetControl("poweroff");
                break;
            case R.id.tv_right_left:
                subsetControl("windSpeedHigh");
                break;
            case R.id.tv_up_down:
                subsetControl("windSpeedMedium");
                break;
            case R.id.tv_save_power:
                subsetControl("windSpeedLow");
                break;
            case R.id.tv_cold:
                subsetControl("cold");
                break;
            case R.id.tv_warm:
                subsetControl("heat");
                break;
            case R.id.tv_sleep:
                subsetControl("ventilate");
                break;
            case R.id.tv_temperature_add:
                subsetControl("tempUp");
                break;
            case R.id.tv_temperature_reduce:
                subsetControl("tempDown");
                break;
            case R.id.tv_air_wind_speed:
                subsetControl("windSpeedAuto");
                break;
            case R.id.tv_timing:
                // The timer screen gets the ids it needs, with the device type fixed to "040".
                Intent intent = new Intent(getContext(), SwitcherTimeActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("id", devicesBean.getId());
                intent.putExtra("deviceType", "040");
                if (devicesBean != null) {
                    intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                }
                startActivity(intent);
                break;
            case R.id.tv_load_back:
                // Posts a close event so other listeners can react, then finishes the hosting
                // activity.
                EventBus.getDefault().post(new EventCloseEntity("关闭"));
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        queryNextTimer();
        queryDeviceLastInfo(devicesBean.getId(), "040");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for the device's next timer. Flag 1 hands the whole entity to case 45; any other flag
     * or a failure yields code 46 with the error text. The device type comes from the bean here,
     * while the control and edit requests send the fixed "040".
     */
    private void queryNextTimer() {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("ziId", ziId);
        mHashMap.put("deviceType", devicesBean.getDeviceType());
        mHashMap.put("deviceModel", devicesBean.getDeviceModel());
        mHashMap.put("deviceId", devicesBean.getId());
        mNetWorkUtil.requestGetByAsy("device/timer/queryTimerNext?", mHashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + respone);
                Z1TimeEntity entity = JSON.parseObject(respone, Z1TimeEntity.class);
                if (1 == entity.getFlag()) {
                    Message mHandlerMessage = mHandler.obtainMessage(45);
                    mHandlerMessage.obj = entity;
                    callBackUiThread(mHandlerMessage);
                } else {
                    Message mHandlerMessage = mHandler.obtainMessage(46);
                    mHandlerMessage.obj = entity.getMsg();
                    callBackUiThread(mHandlerMessage);
                }
            }

            @Override
            public void onFail(String msg) {
                Message mHandlerMessage = mHandler.obtainMessage(46);
                mHandlerMessage.obj = msg;
                callBackUiThread(mHandlerMessage);
            }
        });
    }

    /**
     * Fetches the device's last reported state. Flag 1 yields code 125 with the entity; any other
     * flag or a failure yields code 126 with the error text. The model and ziId come from the
     * fragment's fields, and the id and type from the arguments.
     */
    private void queryDeviceLastInfo(String deviceid, String deviceType) {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("deviceId", deviceid);
        mHashMap.put("deviceType", deviceType);
        mHashMap.put("deviceModel", devicesBean.getDeviceModel());
        mHashMap.put("ziId", ziId);

        mNetWorkUtil.requestGetByAsy("subset/getLastStatus?", mHashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity entity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == entity.getFlag()) {
                    Message mHandlerMessage = mHandler.obtainMessage(125);
                    mHandlerMessage.obj = entity;
                    mHandlerMessage.arg1 = R.string.position;
                    callBackUiThread(mHandlerMessage);
                } else {
                    Message mHandlerMessage = mHandler.obtainMessage(126);
                    mHandlerMessage.obj = entity.getMsg();
                    callBackUiThread(mHandlerMessage);
                }
            }

            @Override
            public void onFail(String msg) {
                Message mHandlerMessage = mHandler.obtainMessage(126);
                mHandlerMessage.obj = msg;
                callBackUiThread(mHandlerMessage);
            }
        });
    }

    /**
     * Sends one operation string to subset/control with the device's identifiers and its virtual
     * flag. The view changes only later, through a push update or the next status query; the reply
     * maps to code 61 on flag 1 and 62 otherwise.
     */
    private void subsetControl(String cmd) {
        // Calls ShakeUtil.setShake() before the request is built, so it runs on every tap whatever
        // the network result.
        ShakeUtil.setShake();
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("deviceId", devicesBean.getId());
        mHashMap.put("deviceModel", devicesBean.getDeviceModel());
        mHashMap.put("deviceType", "040");
        mHashMap.put("ziId", ziId);
        mHashMap.put("oper", cmd);
        // isVirtual is passed as stored in the bean, which lets the server treat a virtual device
        // differently.
        mHashMap.put("isVirtual", devicesBean.isVirtual());
        mNetWorkUtil.requestPostByAsyBody("subset/control?", mHashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);

                if (1 == entty.getFlag()) {
                    Message mHandlerMessage = mHandler.obtainMessage(61);
                    mHandlerMessage.obj = entty;
                    callBackUiThread(mHandlerMessage);
                } else {
                    Message mHandlerMessage = mHandler.obtainMessage(62);
                    mHandlerMessage.obj = entty.getMsg();
                    callBackUiThread(mHandlerMessage);
                }
            }

            @Override
            public void onFail(String msg) {
                Message mHandlerMessage = mHandler.obtainMessage(62);
                mHandlerMessage.obj = msg;
                callBackUiThread(mHandlerMessage);
            }
        });
    }

    /**
     * Creates and shows a new dialog unless one is already showing; codes 71 and 72 dismiss it.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.show();
        }
    }
}
