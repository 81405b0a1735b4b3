/*
 * Controls one air conditioner sub-device: it sends operation keys to the server and renders the
 * state that comes back. The device arrives through getInstance, kept when recreated, or from the
 * hosting DeviceControlByRoomActivity. initView binds the views and decides whether an
 * infrared-code download is still running. onResume starts REST queries for the last status, the
 * next timer and the device detail, while EventBus events deliver push messages. Both paths end in
 * callBackUiThread, which switches on Message.what to update views. The shared fields nettyEntity,
 * settings, openInit and isLoading carry state between event handlers, network callbacks and menu
 * dialogs.
 */
package com.mivoria.z1.version4.fragment;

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
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.AirStateEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.Z1TimeEntity;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.NewModelSetEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.database.entity.entitya2.LoadEvent;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.devicea2.tva2.HorizontalProgressBarWithNumber;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmValueDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.mine.aboutversion.feature.Callback4;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.childdevice.SwitcherTimeActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.SwoitSyncActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 空调设备控制界面
 */

public class AirA2Fragment extends BaseFragment implements View.OnClickListener {

    private TitleView mTitleView;

    private TextView mOpenClose;
    private boolean mOpenCloseTag = false;

    private TextView mCloseAir;
    private TextView mLeftRight;
    private boolean mLeftRightTag = false;
    private TextView mUpDown;
    private boolean mUpDownTag = false;
    private TextView mSavePower;
    private boolean mSavePowerTag = false;
    private TextView mCold;
    private boolean mColdTag = false;
    private TextView mWarm;
    private boolean mWarmTag = false;
    private TextView mSleep;
    private boolean mSleepTag = false;
    private TextView mAdd;
    private boolean mAddTag = false;
    private TextView mReduce;
    private boolean mReduceTag = false;
    private TextView mWindSpeed;
    private boolean mWindSpeedTag = false;

    private TextView mTiming;

    private TextView tv_next_time;
    private TextView tv_next_week;
    private TextView tv_next_time_state;

    private Context context;

    private TextView airTempicon;
    private TextView airTempoC;
    private RelativeLayout airTopBg;
    private ImageView airIconStation;
    private TextView airWindIcon;

    /**
     * Set to true when the last rendered status had open flag "1" and to false otherwise, by both
     * case 42 and case 125.
     */
    private boolean isOpen = false;
    /**
     * Holds the last push message parsed by the LoadEvent or AppControlEvent handler. Case 127
     * reads this field instead of msg.obj, so it relies on the LoadEvent handler having assigned
     * it just before forwarding.
     */
    private NettyEntity nettyEntity;

    /**
     * Sub-device id copied from devicesBean in initView. It is sent as ziId or macId in every
     * request and compared against the macId of push messages so that pushes for other devices are
     * ignored.
     */
    private String ziId;

    /**
     * The device being controlled, set by getInstance or, when null, fetched from the host
     * activity in initView. Nearly every method dereferences it, so initView must resolve it
     * before any request or menu action runs.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private RelativeLayout mProgressTop;
    private HorizontalProgressBarWithNumber mProgressBar;
    /**
     * True while an infrared-code download is in progress. It blocks the title's back and menu
     * actions and is cleared when case 127 sees the final chunk.
     */
    private boolean isLoading = false;
    private String airName;
    /**
     * String form of the device's cancel flag. The value "1" makes showLoadDiaolog prompt for a
     * re-download.
     */
    private String cancelFlag;
    private LoadingDialog mLoadingDialog;
    private TextView loadBackTv;
    private TextView progressTv;
    private RelativeLayout progressRl;
    private ImageView localControlIv;
    private String deviceIp = "";
    /**
     * Set at the start of view setup, so setUserVisibleHint, which may run before the view exists,
     * shows the dialog only after devicesBean and the views are ready.
     */
    private boolean isInit = false;
    /**
     * Index given to getInstance. It is used to look the device up in DeviceControlByRoomActivity
     * when devicesBean is null.
     */
    private int curPos;

    private String airStateTag;
    private TextView tv_cancel_load;

    /**
     * EventBus delivers onEventMainThread methods on the main thread. This one forwards the raw
     * message string as code 236, where "1" shows the local-control icon and any other value hides
     * it.
     */
    public void onEventMainThread(LocalControlEvent localControlEvent) {
        String msg = localControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        callBackUiThread(message);
    }


    /**
     * Parses download-progress pushes into the shared nettyEntity and forwards only those whose
     * device type is "001" as code 127. The macId check against ziId happens later in case 127.
     */
    public void onEventMainThread(LoadEvent loadEvent) {
        String msg = loadEvent.getMsg();
        nettyEntity = JSON.parseObject(msg, NettyEntity.class);
        if (nettyEntity.getDeviceType().equals("001")) {
            LogUtils.INSTANCE.e("nettyUtilAir", msg);
            Message message = new Message();
            message.what = 127;
            message.obj = msg;
            callBackUiThread(message);
        }
    }

    /**
     * Forwards a state push only when it carries a context whose macId equals ziId and whose
     * device type is "001". nettyEntity is reassigned before this filter, so it always holds the
     * most recently parsed message of either event kind.
     */
    public void onEventMainThread(AppControlEvent appControlEvent) {
        String msg = appControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        nettyEntity = JSON.parseObject(msg, NettyEntity.class);
        if (nettyEntity.getContext() != null && nettyEntity.getContext().getMacId().equals(ziId) && nettyEntity.getContext().getDeviceType().equals("001")) {
            Message message = new Message();
            message.what = 42;
            message.obj = msg;
            callBackUiThread(message);
        }
    }

    /**
     * Stores the device and its position directly in fields and also in the arguments Bundle, so
     * a recreated page gets them back; initView falls back to the host activity when the device
     * is missing. The caller still has to add the keys loadStatus and loadErrorType to those
     * arguments, because initView calls toString on both values.
     */
    public static AirA2Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int pos) {
        AirA2Fragment airA2Fragment = new AirA2Fragment();
        airA2Fragment.devicesBean = devicesBean;
        airA2Fragment.curPos = pos;
        Bundle args = new Bundle();
        args.putInt("curPos", pos);
        args.putSerializable("devicesBean", devicesBean);
        airA2Fragment.setArguments(args);
        return airA2Fragment;
    }

    /**
     * Registration must happen before any onEventMainThread handler can receive events. It is
     * paired with unregister in onDestroy so that a destroyed fragment gets no further pushes.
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
    }

    private View fragView;

    /**
     * initView must run before initListener, because initListener attaches click listeners to the
     * views that initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.activity_air_a2, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    /**
     * In a pager this can be called before onCreateView. The isInit check keeps showLoadDiaolog
     * from reading devicesBean before initView has resolved it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isInit && isVisibleToUser) {
            showLoadDiaolog(isVisibleToUser);
        }

    }

    /**
     * Recomputes cancelFlag from devicesBean on every call, so once case 127 resets the flag to 0
     * the prompt no longer appears. For "1" it posts CanloopEvent(true) and shows a dialog: button
     * 0 closes the activity, button 1 requests the infrared download again for type "001".
     */
    private void showLoadDiaolog(boolean isVisibleToUser) {
        if (isVisibleToUser && isInit) {
            // Concatenating with "" turns the flag into a string whatever its declared type, so a
            // flag of 1 compares equal to "1".
            cancelFlag = devicesBean.getCancelFlag() + "";
            if (cancelFlag.equals("1")) {
                EventBus.getDefault().post(new CanloopEvent(true));

                ConfirmDialog pictureDialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int pos) {
                        switch (pos) {
                            case 0:
                                getActivity().finish();
                                break;
                            case 1:
                                reloadInfrared("001");
                                break;
                        }
                    }
                });
                pictureDialog.setContent(R.string.Data_not_downloaded_reloaded);
                pictureDialog.setCancleBtn(R.string.cancel);
                pictureDialog.setSureBtn(R.string.sure);
                // Not cancelable, so the user must choose between leaving the screen and
                // reloading; the dialog cannot be dismissed with a download still pending.
                pictureDialog.setCancelable(false);
                pictureDialog.show();

            }
        }
    }


    /**
     * Resolves devicesBean, derives the name, ziId and cancelFlag from it, decides isLoading from
     * the arguments, binds every view and configures the title bar and its menu.
     */
    private void initView(View view) {

        // A fragment given no devicesBean asks the host activity for the device at curPos. Every
        // following line requires a non-null device.
        if (devicesBean == null) {
            if (getActivity() instanceof DeviceControlByRoomActivity) {
                devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
            }
        }
        isInit = true;
        airName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();
        cancelFlag = devicesBean.getCancelFlag() + "";
        // A download counts as running only when loadStatus is "1", this page is currently visible
        // and loadErrorType is "001". For example, loadStatus "1" on a hidden page leaves
        // isLoading false. CanloopEvent(true) tells other subscribers that a download is in
        // progress.
        if (getArguments().get("loadStatus").toString().equals("1") && getUserVisibleHint() && getArguments().get("loadErrorType").toString().equals("001")) {
            isLoading = true;
            EventBus.getDefault().post(new CanloopEvent(isLoading));
        } else {
            isLoading = false;
        }
        // The collect checkbox receives the device so that it can read and change that device's
        // collected state itself.
        DeviceCollectCheckBox tvDeviceCollect = view.findViewById(R.id.tv_device_collect);
        tvDeviceCollect.setDevicesBean(devicesBean);
        localControlIv = view.findViewById(R.id.iv_local_control);
        mProgressTop = view.findViewById(R.id.rl_progress_top);
        airTopBg = view.findViewById(R.id.rl_air_top_bg);
        loadBackTv = view.findViewById(R.id.tv_load_back);
        tv_cancel_load = view.findViewById(R.id.tv_cancel_load);
        airTempicon = view.findViewById(R.id.tv_air_temp_icon);
        airTempoC = view.findViewById(R.id.tv_air_temp_oc);
        airWindIcon = view.findViewById(R.id.tv_air_wind_icon);
        airIconStation = view.findViewById(R.id.iv_air_icon_station);
        mOpenClose = view.findViewById(R.id.tv_fan_open);
        mCloseAir = view.findViewById(R.id.tv_close_air);
        mLeftRight = view.findViewById(R.id.tv_right_left);
        mUpDown = view.findViewById(R.id.tv_up_down);

        mCold = view.findViewById(R.id.tv_cold);
        mWarm = view.findViewById(R.id.tv_warm);
        mSleep = view.findViewById(R.id.tv_sleep);
        mAdd = view.findViewById(R.id.tv_temperature_add);
        mReduce = view.findViewById(R.id.tv_temperature_reduce);
        mWindSpeed = view.findViewById(R.id.tv_air_wind_speed);
        mTiming = view.findViewById(R.id.tv_timing);
        tv_next_time = view.findViewById(R.id.tv_next_time);
        tv_next_time_state = view.findViewById(R.id.tv_next_time_state);
        tv_next_week = view.findViewById(R.id.tv_next_week);
        progressRl = view.findViewById(R.id.rl_progress_top);
        progressTv = view.findViewById(R.id.tv_progress_top);
        mProgressBar = view.findViewById(R.id.pg_horizontal_fan);
        mTitleView = view.findViewById(R.id.title_aircondition);
        mTitleView.clearBackGroud();
        // A null or empty brand falls back to the generic air conditioner title.
        if (airName != null && !airName.isEmpty()) {
            mTitleView.setHead(airName);
        } else {
            mTitleView.setHead("空调");
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Back is ignored while a download runs, so the user stays on the screen until it
                // finishes or is cancelled from the banner.
                if (!isLoading) {
                    getActivity().finish();
                }

            }

            @Override
            public void onFunction() {
                //虚拟家庭只能查看控制，其他功能都会进行提示
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                if (!isLoading) {
                    // Device type "056" gets the reduced menu from showSkyworthBottom. Every other
                    // type gets the full menu from showAirBootom.
                    if (devicesBean.getDeviceType().equals("056")) {
                        showSkyworthBottom();
                    } else {
                        showAirBootom();
                    }
                }
            }

            @Override
            public void onFunctionText() {

            }
        });
        // A loadErrorType of "0" shows the re-download prompt immediately if the page is visible.
        // Other values leave it to setUserVisibleHint to show the prompt when the page becomes
        // visible.
        if (getArguments().get("loadErrorType").toString().equals("0")) {
            showLoadDiaolog(getUserVisibleHint());
        }
        // The progress banner's visibility mirrors isLoading at setup time. Afterwards cases 127
        // and 262 take over control of the banner.
        if (isLoading) {
            progressRl.setVisibility(View.VISIBLE);
        } else {
            progressRl.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the full device menu. Position 1 deletes after confirmation, 3 opens voice
     * instructions for type "001", 4 edits the default power-on settings, 5 renames and 7 opens
     * the alias screen. Other positions do nothing here.
     */
    private void showAirBootom() {
        DeviceBottomDialog bottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
            @Override
            public void callback(int pos) {
                switch (pos) {
                    case 1:
                        // Virtual devices cannot be deleted; the tip is shown and the dialog is
                        // never built.
                        if (AddressNameUtil.isVirtual(ziId)) {
                            VirtualHouseUtils.INSTANCE.showTips();
                            return;
                        }
                        ConfirmDialog pictureDialog = new ConfirmDialog(getContext(), new Callback() {
                            @Override
                            public void callback(int pos) {
                                switch (pos) {
                                    case 0:
                                        break;
                                    case 1:
                                        // Deletion uses the device's own type together with ziId.
                                        // Confirmation is required because the result of a
                                        // successful delete closes the screen.
                                        deleteChildDevice(devicesBean.getDeviceType(), ziId);
                                        break;
                                }
                            }
                        });
                        pictureDialog.setContent(R.string.sure_delete_device);
                        pictureDialog.setCancleBtn(R.string.cancel);
                        pictureDialog.setSureBtn(R.string.sure);
                        pictureDialog.setCancelable(false);
                        pictureDialog.show();
                        break;
                    case 3:
                        Intent intentInfrared = new Intent(getContext(), VoiceDeclareActivity.class);
                        intentInfrared.putExtra("tag", "001");
                        startActivity(intentInfrared);
                        break;
                    case 4:
                        // When getDetail supplied no openInit entries, settings starts with
                        // mode=cold and temperature=26, so the dialog always has two values to
                        // show and edit.
                        if (settings.size() == 0) {
                            NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean modeBean = new NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean();
                            modeBean.setName("mode");
                            modeBean.setValue("cold");

                            NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean windSpeedBean = new NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean();
                            windSpeedBean.setName("temperature");
                            windSpeedBean.setValue("26");

                            settings.add(modeBean);
                            settings.add(windSpeedBean);
                        }
                        // The dialog shares the settings list. On confirm (position 1) every entry
                        // named mode or function takes modeType and every other entry takes step.
                        // For example, mode=cold and temperature=26 with step "24" and modeType
                        // "heat" become mode=heat and temperature=24, and then the whole list is
                        // posted.
                        ConfirmValueDialog confirmValueDialog = new ConfirmValueDialog(getActivity(), settings, "001",devicesBean.getDeviceModel(), new Callback4() {
                            @Override
                            public void callback(int position, String step, String modeType, List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> resultKeys) {
                                if (position==1){
                                    for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean keysBean : settings) {
                                        if (keysBean.getName().equals("mode")||keysBean.getName().equals("function")){
                                            keysBean.setValue(modeType);
                                        }else {
                                            keysBean.setValue(step);
                                        }
                                    }
                                    subsetOpeninitSet();
                                }
                            }
                        });
                        confirmValueDialog.setTopTxt("设置默认状态");
                        confirmValueDialog.setContent("温度");
                        confirmValueDialog.setCancleBtn(R.string.cancel);
                        confirmValueDialog.setSureBtn(R.string.save);
                        confirmValueDialog.setCancelable(false);
                        confirmValueDialog.show();
                        break;
                    case 5:
                        // Renaming is blocked for virtual devices before the name dialog is
                        // created.
                        if (AddressNameUtil.isVirtual(ziId)) {
                            VirtualHouseUtils.INSTANCE.showTips();
                            return;
                        }
                        ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                            @Override
                            public void callback(int pos, String name) {
                                switch (pos) {
                                    case 0:
                                        break;
                                    case 1:
                                        // A name made only of whitespace is ignored and no request
                                        // is sent. A non-blank name is passed untrimmed.
                                        if (TextUtils.isEmpty(name.trim())) {
                                            return;
                                        }
                                        subsetModify(name);
                                        break;
                                }
                            }
                        });
                        // Limits the name field to 12 ems. The current title is preloaded so that
                        // the user edits it rather than typing it again.
                        confirmNameDialog.setMaxEms(12);
                        confirmNameDialog.setOldName(mTitleView.getHead());
                        confirmNameDialog.setContent("修改设备名称");
                        confirmNameDialog.setCancleBtn(R.string.cancel);
                        confirmNameDialog.setSureBtn(R.string.sure);
                        confirmNameDialog.setCancelable(false);
                        confirmNameDialog.show();
                        break;
                    case 7:
                        // Passes the identifying fields the alias screen needs to address this
                        // device; nothing is returned to this fragment.
                        Intent intent = new Intent(getContext(), DeviceOtherNameActivity.class);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("deviceType", devicesBean.getDeviceType());
                        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                        intent.putExtra("addressId", devicesBean.getAddressId());
                        intent.putExtra("deviceId", devicesBean.getId());
                        startActivity(intent);
                        break;
                }
            }
        });
        bottomDialog.setContent();
        // openInit comes from the device abilities in case 198. When it is true the learning slot
        // is relabelled as the default-state entry that position 4 handles; otherwise setLearn is
        // applied to the slot.
        if (openInit) {
            bottomDialog.setLearnTxt("设置默认状态");
        } else {
            bottomDialog.setLearn();
        }
        bottomDialog.setContent(airName);
        bottomDialog.setCancelable(false);
        // The dialog is pinned to the bottom and stretched to full width by changing its window
        // attributes before show.
        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        bottomDialog.show();
    }

    /**
     * Menu for type "056". Position 1 opens the sync-info screen, 3 moves the device to another
     * room with request code 1009, and 7 opens the alias screen.
     */
    private void showSkyworthBottom() {
        DeviceBottomDialog bottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
            @Override
            public void callback(int pos) {
                switch (pos) {
                    case 1:
                        Intent intent = new Intent(getContext(), SwoitSyncActivity.class);
                        intent.putExtra("ziId", devicesBean.getZiId());
                        startActivity(intent);
                        break;
                    case 3:
                        Intent intentMove = new Intent(getActivity(), ModifyRoomActivity.class);
                        intentMove.putExtra("ziId", devicesBean.getZiId());
                        intentMove.putExtra("deviceType", devicesBean.getDeviceType());
                        intentMove.putExtra("deviceModel", devicesBean.getDeviceModel());
                        intentMove.putExtra("addressId", devicesBean.getAddressId());
                        intentMove.putExtra("deviceId", devicesBean.getId());
                        startActivityForResult(intentMove, 1009);
                        break;
                    case 7:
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
        // Relabels the menu slots to fit the "056" actions above; setLearn and setModifyName are
        // applied to the learning and rename slots.
        bottomDialog.setTop("修改设备位置");
        bottomDialog.setContent();
        bottomDialog.setLearn();
        bottomDialog.setModifyName();
        bottomDialog.setBottom("查看同步设备信息");
        bottomDialog.setCancelable(false);
        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        bottomDialog.show();
    }

    /**
     * Every control view shares this fragment's onClick, which dispatches on the view id. Views
     * not attached here never reach onClick.
     */
    private void initListener() {
        mOpenClose.setOnClickListener(this);
        mCloseAir.setOnClickListener(this);
        mLeftRight.setOnClickListener(this);
        mUpDown.setOnClickListener(this);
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


    //子设备设备删除
    private void deleteChildDevice(String deviceType, String ziId) {
        // Posts the delete request with an empty JSON body. Flag 1 becomes code 23 (toast, then
        // close after 2 s). Any other flag or a transport failure becomes code 24, which toasts
        // the message text.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 23;
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 24;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 24;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Requests a fresh infrared code download identified by macId, device type and rid.
     */
    private void reloadInfrared(String deviceType) {
        // The client instance is obtained but not stored.
        NettyClient.getInstance();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("macId", ziId);
        map.put("deviceType", deviceType);
        map.put("rid", devicesBean.getRid());
        netWorkUtil.requestPostByAsynewApi("infrared/yky/download?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("reloadInfrared", "ShareDeviceActivity onSuccess()" + respone);
                // Every parsed response maps to 262, whatever its flag, and reveals the progress
                // banner. Progress then arrives as LoadEvent pushes. Transport failures map to
                // 136, which shows the error.
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message message = Message.obtain();
                message.what = 262;
                message.obj = entty;
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 136;
                message1.obj = message;
                callBackUiThread(message1);

            }
        });
    }

    /**
     * Default power-on settings shared by three places: case 198 fills it from getDetail, menu
     * position 4 adds defaults and applies edits, and subsetOpeninitSet serializes it as the
     * request body.
     */
    private List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> settings = new ArrayList<>();

    /**
     * Whether the device supports a default power-on state. It is read from the detail abilities
     * and only changes the menu label.
     */
    private boolean openInit = false;

    /**
     * Sends the current settings list as the JSON body, so the list must already contain the
     * edited values when this is called. Flag 1 becomes code 73 (saved toast). Any other flag or a
     * failure becomes code 72, which toasts the message.
     */
    private void subsetOpeninitSet() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/openInit/set?", map, JSONObject.toJSONString(settings), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("sceneModeTriggerSet", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 73;
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 72;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 72;
                message1.obj = message;
                callBackUiThread(message1);

            }
        });
    }

    /**
     * Single dispatcher for network callbacks and EventBus events, keyed by Message.what. It
     * updates views directly. The event handlers call it on the main thread, while network
     * callbacks call it directly from whatever thread NetWorkUtil uses.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 23:
                ToastUtil.show("删除成功");
                // The 2000 ms delay leaves the success toast visible before the hosting activity
                // is closed.
                delayExec(() -> {
                    getActivity().finish();
                    return null;
                }, 2000);
                break;
            case 24:
                ToastUtil.show((String) msg.obj);
                break;
            case 42:
                String openFlag;
                String speed;
                String model;
                // Parses msg.obj again and reassigns nettyEntity, so this case uses the message it
                // was given rather than an earlier value of the field.
                nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Messages with a context and a device model other than "2" carry their state in
                // context.lastInfo. Model "2" reads the top-level switch, speed and model fields
                // instead. Because AppControlEvent forwards only messages with a context, the
                // top-level branch is reached here only for model "2".
                if (nettyEntity.getContext() != null && !devicesBean.getDeviceModel().equals("2")) {
                    openFlag = nettyEntity.getContext().getLastInfo().getOpenFlag();
                    speed = nettyEntity.getContext().getLastInfo().getSpeed();
                    model = nettyEntity.getContext().getLastInfo().getModel();
                } else {
                    openFlag = nettyEntity.getSwitch();
                    speed = nettyEntity.getSpeed();
                    model = nettyEntity.getModel();
                }
                // Open flag "1" renders the running state. Any other value renders the closed
                // background and clears the temperature unit, the mode icon and the wind text.
                if ("1".equals(openFlag)) {
                    isOpen = true;
                    // The temperature exists only inside lastInfo, so model "2" messages keep the
                    // previously shown number. The leading space is part of the displayed text.
                    if (nettyEntity.getContext() != null && nettyEntity.getContext().getLastInfo().getTemp() != null) {
                        airTempoC.setVisibility(View.VISIBLE);
                        airTempicon.setText(" " + nettyEntity.getContext().getLastInfo().getTemp().toString());
                    }
                    if (model != null) {
                        // Mode "1" shows cooling, "2" dehumidifying, and "3" and "4" share the
                        // heating look. Any other code leaves the previous background and icon in
                        // place.
                        switch (model.toString()) {
                            case "1":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_refrigeration_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_cold));
                                break;
                            case "2":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_dehumidify_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_chushi));
                                break;
                            case "3":
                            case "4":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_heating_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_hot));
                                break;
                        }
                    }
                    if (speed != null) {
                        // Speed "0" is automatic and "1" to "3" are low, medium and high. Any
                        // other code keeps the previous wind text.
                        switch (speed.toString()) {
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
                } else {
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airTempoC.setVisibility(View.GONE);
                    airIconStation.setVisibility(View.GONE);
                    airWindIcon.setText("");
                }
                break;
            case 45:
                // Shows the next timer in one of two formats: a relative countdown when data.min
                // is present and non-empty, otherwise an absolute weekday and time.
                Z1TimeEntity entty = (Z1TimeEntity) msg.obj;
                if (entty.getData() != null && !TextUtils.isEmpty(entty.getData().getMin())) {
                    String cmdType = entty.getData().getCmdType();
                    int timeMin = Integer.parseInt(entty.getData().getMin());
                    // Under 60 minutes only minutes are shown, e.g. 45 gives "45分钟后…". At 60 or
                    // more the value is split into hours and remainder: 135 gives 2 hours 15
                    // minutes, while 120 gives exactly 2 hours with no minutes part.
                    if (timeMin < 60) {
                        // cmdType "1" selects the opening wording; every other value selects the
                        // closing wording.
                        if (cmdType.equals("1")) {
                            tv_next_time.setText(timeMin + "分钟后开启");

                        } else {
                            tv_next_time.setText(timeMin + "分钟后关闭");
                        }
                    } else {
                        int time = timeMin % 60;
                        int hour = timeMin / 60;
                        if (time == 0) {
                            if (cmdType.equals("1")) {
                                tv_next_time.setText(hour + "小时后开启");
                            } else {
                                tv_next_time.setText(hour + "小时后关闭");
                            }
                        } else {
                            if (cmdType.equals("1")) {
                                tv_next_time.setText(hour + "小时" + time + "分钟后开启");
                            } else {
                                tv_next_time.setText(hour + "小时" + time + "分钟后关闭");
                            }
                        }
                    }
                    // The weekday is cleared in countdown mode. tv_next_time_state is not touched
                    // in this branch and keeps its previous text.
                    tv_next_week.setText("");
                } else {
                    if (entty.getData() != null) {
                        // Week codes start on Sunday: "1" is Sunday, "2" Monday, and so on up to
                        // "7" Saturday. Any other code keeps the previous weekday text.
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
                        tv_next_time.setText(entty.getData().getTime().toString());
                        if (entty.getData().getCmdType().toString().equals("1")) {
                            tv_next_time_state.setText(R.string.open);
                        } else {
                            tv_next_time_state.setText(getString(R.string.close));
                        }
                    } else {
                        // No timer data at all clears all three timer fields so that no stale
                        // schedule remains on screen.
                        tv_next_week.setText("");
                        tv_next_time.setText("");
                        tv_next_time_state.setText("");
                    }
                }
                break;
            // Failed timer queries are silent and keep whatever timer text is already displayed.
            case 46:
                break;
            case 71:
                // subsetModify has already written the new name into devicesBean before posting
                // this code, so the title reads it from there.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
            case 73:
                ToastUtil.show("保存成功");
                break;
            // Same rendering rules as case 42, but from the REST status query. Missing data, a
            // missing open flag or a flag other than "1" all count as closed.
            case 125:
                AirStateEntity airStateEntity = (AirStateEntity) msg.obj;
                if (airStateEntity.getData() != null && airStateEntity.getData().getOpenFlag() != null && airStateEntity.getData().getOpenFlag().equals("1")) {
                    isOpen = true;
                    if (airStateEntity.getData().getTemp() != null) {
                        airTempoC.setVisibility(View.VISIBLE);
                        airTempicon.setText(" " + airStateEntity.getData().getTemp().toString());
                    }
                    if (airStateEntity.getData().getModel() != null) {
                        switch (airStateEntity.getData().getModel().toString()) {
                            case "1":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_refrigeration_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_cold));
                                break;
                            case "2":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_dehumidify_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_chushi));
                                break;
                            case "3":
                            case "4":
                                airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_heating_back));
                                airIconStation.setVisibility(View.VISIBLE);
                                airIconStation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_hot));
                                break;
                        }
                    }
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
                } else {
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airTempoC.setVisibility(View.GONE);
                    airIconStation.setVisibility(View.GONE);
                    airWindIcon.setText("");
                }
                break;
            case 126:
                break;
            case 127:
                // Uses the nettyEntity field set by the LoadEvent handler; progress pushes for
                // other devices are ignored.
                if (nettyEntity.getMacId().equals(ziId)) {
                    int num = Integer.parseInt(nettyEntity.getCountNum());
                    int loadNum = Integer.parseInt(nettyEntity.getLoadNum());
                    progressRl.setVisibility(View.VISIBLE);
                    // Integer percentage computed as 100000 / num * loadNum / 1000. For num 50 and
                    // loadNum 25: 2000 * 25 = 50000, then /1000 gives 50. For num 3 and loadNum 3:
                    // 33333 * 3 / 1000 gives 99, so truncation can stop the bar just below 100.
                    mProgressBar.setProgress(100000 / num * loadNum / 1000);
                    // Integer division makes loadNum / num equal 1 once loadNum reaches num (e.g.
                    // 50/50, or 1/1 for a single-chunk download).
                    if (loadNum / num == 1) {
                        isLoading = false;
                        progressTv.setText(R.string.load_complete);
                        progressRl.setVisibility(View.GONE);
                        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                            initLoadDialog();
                        }
                        // Clearing the cancel flag stops showLoadDiaolog from prompting again.
                        // CanloopEvent(false) tells subscribers that the download has ended.
                        devicesBean.setCancelFlag(0);
                        EventBus.getDefault().post(new CanloopEvent(isLoading));
                    }
                }
                break;
            // Reload failures show the error; the banner stays in whatever state it had.
            case 136:
                ToastUtil.show((String) msg.obj);
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 198:
                // The abilities decide openInit, which drives the menu label. A non-empty openInit
                // list replaces settings completely, while a missing or empty list keeps what
                // settings already held; menu position 4 fills it with defaults if it is still
                // empty.
                SafeVoiceEntity safeVoiceEntity = (SafeVoiceEntity) msg.obj;
                if (safeVoiceEntity.getData().getAbilities() != null) {
                    openInit = safeVoiceEntity.getData().getAbilities().isOpenInit();
                }
                if (safeVoiceEntity.getData().getOpenInit() != null && safeVoiceEntity.getData().getOpenInit().size() != 0) {
                    settings.clear();
                    for (SafeVoiceEntity.DataBean.KeysBean openInitBean : safeVoiceEntity.getData().getOpenInit()) {
                        NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean settingsBean = new NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean();
                        settingsBean.setName(openInitBean.getName());
                        settingsBean.setValue(openInitBean.getValue());
                        settings.add(settingsBean);
                    }
                }
                break;
            case 199:
                ToastUtil.show((String) msg.obj);
                break;
            case 236:
                // "1" shows the local-control icon; any other string hides it.
                String msg1 = (String) msg.obj;
                if (msg1.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 262:
                // A completed reload request only reveals the banner. The bar itself advances
                // through later code 127 messages.
                progressRl.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Each control button maps to an operation key sent by subsetControl. The control response is
     * used only to report failures; the displayed state changes through case 42 pushes or the next
     * status query.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fan_open:
                subsetControl("power");

                break;
            case R.id.tv_right_left:
                subsetControl("windHorizontal");
                break;
            case R.id.tv_up_down:
                subsetControl("windVertical");
                break;
            case R.id.tv_save_power:
                subsetControl("0109");
                break;
            // The view with id tv_sleep sends the dehumidification key.
            case R.id.tv_sleep:
                subsetControl("dehumidification");
                break;
            case R.id.tv_cold:
                subsetControl("cold");
                break;
            case R.id.tv_warm:
                subsetControl("heat");
                break;
            case R.id.tv_temperature_add:
                subsetControl("tempUp");

                break;
            case R.id.tv_temperature_reduce:
                subsetControl("tempDown");

                break;
            case R.id.tv_air_wind_speed:
                subsetControl("windSpeed");
                break;
            case R.id.tv_close_air:
                subsetControl("poweroff");

                break;
            case R.id.tv_timing:
                // Timers are blocked for virtual devices and virtual homes alike, and the shared
                // tip is shown instead.
                if (!AddressNameUtil.isVirtual(ziId) && !VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    Intent intent = new Intent(getContext(), SwitcherTimeActivity.class);
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("id", devicesBean.getId());
                    intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                    intent.putExtra("deviceType", devicesBean.getDeviceType());
                    startActivity(intent);
                } else {
                    VirtualHouseUtils.INSTANCE.showTips();
                }
                break;
            case R.id.tv_load_back:
                // EventCloseEntity is posted before this activity closes so that other subscribers
                // receive it while the screen is being left.
                EventBus.getDefault().post(new EventCloseEntity("关闭"));
                getActivity().finish();
                break;
            case R.id.tv_cancel_load:
                cancelDownload();
                break;
        }
    }

    /**
     * Asks the server to stop the infrared download for this device. Any parsed success closes the
     * activity whatever its flag. Failures are ignored, which leaves the banner and the back lock
     * in place.
     */
    private void cancelDownload() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", "001");
        netWorkUtil.requestPostByAsynewApi("infrared/yky/cancelDownload?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("cancelDownload", "ShareDeviceActivity onSuccess()" + respone);
                getActivity().finish();
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Runs on every resume, so returning from the timer, rename or alias screens refreshes the
     * data. The timer and detail queries run only for type "001"; the last-status query runs for
     * every type, including "056".
     */
    @Override
    public void onResume() {
        super.onResume();
        if (devicesBean.getDeviceType().equals("001")) {
            queryNextTimer();
            subsetGetDetail();
        }
        queryAirLastStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 获取设备详情
     */
    private void subsetGetDetail() {
        // Flag 1 passes the entity on as code 198, which loads openInit and the default settings.
        // Any other flag toasts the message through code 199, and transport failures do the same.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        netWorkUtil.requestGetByAsy("subset/getDetail?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SafeVoiceEntity safeVoiceEntity = JSON.parseObject(respone, SafeVoiceEntity.class);
                if (1 == safeVoiceEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 198;
                    message.obj = safeVoiceEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 199;
                    message.obj = safeVoiceEntity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 199;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    /**
     * 查询下次定时任务
     */
    private void queryNextTimer() {
        // Flag 1 becomes code 45, which renders the next timer. Flag failures and transport
        // failures both become code 46, which is silent and leaves the previous timer text.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceId", devicesBean.getId());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("deviceModel", devicesBean.getDeviceModel());
        netWorkUtil.requestGetByAsy("device/timer/queryTimerNext?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + respone);
                Z1TimeEntity z1TimeEntity = JSON.parseObject(respone, Z1TimeEntity.class);
                if (1 == z1TimeEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 45;
                    message.obj = z1TimeEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 46;
                    message.obj = z1TimeEntity.getMsg();
                    callBackUiThread(message);

                }

            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 46;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * 查询最新状态
     */
    private void queryAirLastStatus() {
        // Flag 1 becomes code 125, which renders the status. Failures become code 126, which is
        // silent, so the last rendered state stays on screen.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        netWorkUtil.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryAirLastStatus", "ShareDeviceActivity onSuccess()" + respone);
                AirStateEntity airStateEntity = JSON.parseObject(respone, AirStateEntity.class);
                if (1 == airStateEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 125;
                    message.obj = airStateEntity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 126;
                    message.obj = airStateEntity.getMsg();
                    callBackUiThread(message);

                }

            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 126;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    /**
     * 子设备控制
     */
    private void subsetControl(String key) {
        // Vibrates as feedback before the request leaves. The isVirtual value from devicesBean is
        // sent together with the operation key.
        ShakeUtil.setShake();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        map.put("oper", key);
        map.put("isVirtual",devicesBean.isVirtual());
        netWorkUtil.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // A flag of 1 produces no UI change here. Any other flag, or a transport failure,
                // toasts through code 170.
                if (1 != entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 170;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * 子设备修改名称
     */
    private void subsetModify(final String deviceName) {
        // Sends the new name to the server. Only after a flag-1 reply is the local devicesBean
        // renamed and code 71 posted, so the title never shows a name the server rejected.
        // Failures toast through code 72.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        // An empty name is left out of the request; the rename dialog already rejects blank input
        // before reaching here.
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        netWorkUtil.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseEntty = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == baseEntty.getFlag()) {
                    devicesBean.setDeviceName(deviceName);
                    Message message = Message.obtain();
                    message.what = 71;
                    message.obj = baseEntty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 72;
                    message.obj = baseEntty.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 72;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            return;
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.show();
        }
    }

    /**
     * Handler that passes each message to callBackUiThread through a weak reference, so a queued
     * message does not keep the fragment reachable.
     */
    private static class UIHandle extends Handler {
        WeakReference<AirA2Fragment> weakReference;

        public UIHandle(AirA2Fragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }
}
