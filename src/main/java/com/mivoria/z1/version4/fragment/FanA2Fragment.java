/*
 * Runs the control page for one infrared fan sub-device, which every request tags with device type
 * "003". Each button press goes either as a local command string through NettyManager or as an
 * HTTP subset/control request with an operation keyword. In learn mode the same buttons instead
 * open LearnGuideA2Activity for one key. selectConnDevicePushkey fetches the learned push keys,
 * which set the per-button tag flags that showControl and showLearnInstruction read to decide
 * which buttons are usable or highlighted. EventBus events (download progress, control echoes,
 * local-control state) and every network reply are turned into numbered Message codes and handled
 * in callBackUiThread, the one place that changes the UI. initView must run before anything that
 * touches views, and isLoading, isLearn and the tag flags are the shared state that gate clicks
 * and refreshes.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.database.entity.entitya2.KeyEntity;
import com.mivoria.z1.database.entity.entitya2.LearnWhatEvent;
import com.mivoria.z1.database.entity.entitya2.LoadEvent;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.devicea2.LearnGuideA2Activity;
import com.mivoria.z1.devicea2.tva2.HorizontalProgressBarWithNumber;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.customview.SaveCodeDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.mine.aboutversion.feature.Callback3;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.tcpudp.NettyManager;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.ToolsUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one onClick method serves every button and overlay
 * registered in initListener.
 */
public class FanA2Fragment extends BaseFragment implements View.OnClickListener{

    private TextView openFan;
    private TextView closeFan;
    private TextView windSpeed;
    private TextView timing;
    private TextView windType;
    private TextView shakeHead;
    private TitleView mTitleView;
    private View fragView;
    private ImageView fanIv;
    private ImageView fanBladeIv;
    private String fanName;
    /**
     * Device record behind this page; it supplies id, model, type, ziId, rid and the cancel flag
     * to every request. It is changed in place (device name after a rename, cancel flag after a
     * finished download) so that later reads see the new values.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private RotateAnimation rotateAnimation;
    private TextView learnComplete;
    private TextView learnInstruction;
    private LinearLayout learningLl;
    private HorizontalProgressBarWithNumber mProgressBar;
    private LoadingDialog mLoadingDialog;
    private TextView progressTxt;
    private RelativeLayout progressRl;
    /**
     * Index used only to fetch the device bean from DeviceControlByRoomActivity when devicesBean
     * was not set through getInstance.
     */
    private int curPos;
    private TextView tv_load_back,tv_cancel_load;
    /**
     * Copied from devicesBean in initView. It is sent with every request, and joined with "003" it
     * forms the preference key that decides whether the learn guide overlay shows.
     */
    private String ziId;
    /**
     * True while the page is in learn mode. It makes button taps open the learning guide instead
     * of sending commands, makes reply 139 pick showLearn over showControl, and makes onResume
     * query the learned keys again.
     */
    private boolean isLearn = false;
    private LinearLayout fanTopLl;
    /**
     * Each flag marks one fan function as learned. Reply 139 only ever sets them to true and
     * nothing here clears them, so a key reported once stays enabled for the life of this
     * fragment.
     */
    private boolean openTag = false,closeTag = false,shakeTag = false,windTag = false,windReduceTag = false,timeTag = false,windTypeTag=false;
    private TextView windReduce;
    private TextView openFanBg,closeFanBg,windSpeedBg,windReduceBg,timingBg,windTypeBg,shakeheadbg;
    /**
     * Blink animation loaded in showLearn. showLearnInstruction starts it on one background view,
     * so showLearn must load it before showLearnInstruction runs.
     */
    private AlphaAnimation mAlphaAnimation;
    private LinearLayout fanContinueLearnLl;
    private ImageView openFanMark,closeFanMark,shakeHeadMark,windSpeedMark,timingMark,windTypeMark;
    private ImageView localControlIv;
    /**
     * True while infrared code data for this device is still downloading. The back and menu
     * actions are ignored meanwhile, the progress panel stays visible, and the learned-key query
     * waits until the download reaches 100 percent.
     */
    private boolean isLoading = false;
    private RelativeLayout rl_learn_guide;
    /**
     * String form of the device's cancel flag; the value "1" makes showLoadDiaolog offer to
     * download the data again.
     */
    private String cancelFlag;
    /**
     * Lets the save-to-code-library dialog appear at most once per fragment instance, on the first
     * completed download.
     */
    private boolean isShow = true;
    private ImageView winReduceIv;
    private ImageView windAddIv;
    private ImageView fan1006Iv;
    /**
     * Set when a download completes so that the next learned-key reply shows the learn guide
     * overlay even when the stored preference is false.
     */
    private boolean isOpenLearn = false,isCloselearn = false,isShakeLearn = false,isSpeedLearn = false,isTypeLearn = false,isTimelearn = false,isShowLearnGuide = false;

    /**
     * Stores the bean and position straight into fields and also into the arguments bundle, so a
     * fragment rebuilt by the system gets them back; initView falls back to the host activity
     * when the bean is missing. The "loadStatus" and "loadErrorType" arguments that initView
     * reads must still be added to them before its view is created.
     */
    public static FanA2Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int pos) {
        FanA2Fragment fragment = new FanA2Fragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = pos;
        Bundle args = new Bundle();
        args.putInt("curPos", pos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Control echoes arrive as raw JSON and are forwarded unchanged as code 241. Case 241 in
     * callBackUiThread filters them by device type.
     */
    public void onEventMainThread(AppControlEvent event) {
        String msgV = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msgV);
        Message msg = new Message();
        msg.what = 241;
        msg.obj = msgV;
        callBackUiThread(msg);
    }

    /**
     * Forwards the local-control state string as code 236. Case 236 shows the local-control icon
     * only when the string is "1".
     */
    public void onEventMainThread(LocalControlEvent event) {
        String msgV = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msgV);
        Message msg = new Message();
        msg.what = 236;
        msg.obj = msgV;
        callBackUiThread(msg);
    }

    /**
     * Download progress is parsed here, and only events for device type "003" that arrive while
     * this page is loading go on as code 127, so downloads running for other devices never move
     * this page's progress bar. A message without a device type would throw at the equals call.
     */
    public void onEventMainThread(LoadEvent event) {
        String msgV = event.getMsg();
        NettyEntity nettyEntity = JSON.parseObject(msgV,NettyEntity.class);
        if(nettyEntity.getDeviceType().equals("003") && isLoading){
            LogUtils.INSTANCE.e("nettyUtilFan",msgV);
            Message msg = new Message();
            msg.what = 127;
            msg.obj = msgV;
            callBackUiThread(msg);
        }
    }

    /**
     * Registering here and unregistering in onDestroy ties event delivery to the fragment's whole
     * lifetime, not only to the time it is visible.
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

    /**
     * initView must come before initListener, because initListener attaches click handlers to the
     * views that initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.activity_fan_a2, null);
        initView(fragView);
        initListener();
        return fragView;
    }
    /**
     * In a pager this is called every time the page becomes visible or hidden, so the reload
     * prompt is checked again each time the user swipes to this fan.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        showLoadDiaolog(getUserVisibleHint());
    }

    /**
     * Shows nothing unless the page is visible and initView has run (isInit), because this can be
     * called before any view exists. A cancel flag of "1" opens a dialog the user cannot dismiss:
     * button 0 closes the activity, button 1 calls reloadInfrared for type "003". A
     * CanloopEvent(true) is posted first so that other listeners see the page as busy.
     */
    private void showLoadDiaolog(boolean isVisiable){
        if(!isVisiable) return;
        if(isInit) {
            // The flag is turned into a string by concatenation, so a numeric 1 and a string "1"
            // behave the same. Case 127 resets the flag to 0 once a download completes, so the
            // prompt does not come back.
            cancelFlag = devicesBean.getCancelFlag() + "";
            if (cancelFlag.equals("1")) {
                EventBus.getDefault().post(new CanloopEvent(true));
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 0:
                                getActivity().finish();
                                break;
                            case 1:
                                reloadInfrared("003");
                                break;
                            default:
                                break;
                        }
                    }
                });
                confirmDialog.setContent(R.string.Data_not_downloaded_reloaded);
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn(R.string.sure);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            }
        }
    }

    /**
     * Refreshes the fan's on/off state on every resume. In learn mode it also asks for the learned
     * keys again, which is how a key learned in LearnGuideA2Activity shows up after returning,
     * since no activity result is read.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryDeviceLastInfo(devicesBean.getId(),"003");
        if(isLearn){
            selectConnDevicePushkey();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requests the last known status. A reply with flag 1 goes to case 242, which starts or stops
     * the blade animation. Any other reply or a failure goes out as code 243, which
     * callBackUiThread has no case for, so nothing visible happens.
     */
    private void queryDeviceLastInfo(String deviceId, String deviceType) {
        NetWorkUtil reqTools = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("deviceModel",devicesBean.getDeviceModel());
        map.put("ziId",ziId);
        reqTools.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity deviceStateEntity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == deviceStateEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 242;
                    msg.obj = deviceStateEntity;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 243;
                    msg.obj = deviceStateEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 243;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    /**
     * Marks the fragment as initialized, resolves the device bean, and decides whether a download
     * is in progress. It then finds every view, sets up the title bar, and finally either shows
     * the progress panel or asks for the learned keys.
     */
    private void initView(View fragView) {
        isInit = true;
        // Covers a fragment built without getInstance: the bean is taken from the hosting
        // DeviceControlByRoomActivity by position. Any other host leaves devicesBean null, and the
        // next line would throw.
        if(devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        fanName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();
        // Loading mode needs three things together: loadStatus "1", the page visible right now,
        // and loadErrorType "003". Both arguments must be present and non-null, or toString
        // throws. A page created while off screen starts with isLoading false even if loadStatus
        // is "1".
        if(getArguments().get("loadStatus").toString().equals("1") && getUserVisibleHint() && getArguments().get("loadErrorType").toString().equals("003")) {
            isLoading = true;
            EventBus.getDefault().post(new CanloopEvent(isLoading));
        }else{
            isLoading = false;
        }
        DeviceCollectCheckBox dcb_collect = fragView.findViewById(R.id.tv_device_collect);
        dcb_collect.setDevicesBean(devicesBean);
        localControlIv = fragView.findViewById(R.id.iv_local_control);
        windAddIv = fragView.findViewById(R.id.iv_wind_add);
        winReduceIv = fragView.findViewById(R.id.iv_wind_reduce);
        progressRl = fragView.findViewById(R.id.rl_progress_top);
        rl_learn_guide = fragView.findViewById(R.id.rl_learn_guide);
        tv_load_back = fragView.findViewById(R.id.tv_load_back);
        tv_cancel_load = fragView.findViewById(R.id.tv_cancel_load);
        openFan = fragView.findViewById(R.id.tv_fan_open);
        openFanBg = fragView.findViewById(R.id.tv_fan_open_bg);
        closeFan = fragView.findViewById(R.id.tv_fan_close);
        closeFanBg = fragView.findViewById(R.id.tv_fan_close_bg);
        timing = fragView.findViewById(R.id.tv_timing);
        timingBg = fragView.findViewById(R.id.tv_timing_bg);
        windSpeed = fragView.findViewById(R.id.tv_wind_speed);
        windSpeedBg = fragView.findViewById(R.id.tv_wind_speed_bg);
        windReduce = fragView.findViewById(R.id.tv_tv_windreduce);
        windReduceBg = fragView.findViewById(R.id.tv_tv_windreduce_bg);
        shakeHead = fragView.findViewById(R.id.tv_shake_head);
        shakeheadbg = fragView.findViewById(R.id.tv_shake_head_bg);
        windType = fragView.findViewById(R.id.tv_wind_type);
        windTypeBg = fragView.findViewById(R.id.tv_wind_type_bg);

        fanTopLl = fragView.findViewById(R.id.ll_fan_top);
        learnInstruction = fragView.findViewById(R.id.tv_learn_instruction);
        learningLl = fragView.findViewById(R.id.ll_learning);
        fanBladeIv = fragView.findViewById(R.id.iv_fan_blade);
        fanIv = fragView.findViewById(R.id.iv_fan);
        fan1006Iv = fragView.findViewById(R.id.iv_fan1006);
        progressTxt = fragView.findViewById(R.id.tv_progress_top);
        mProgressBar = fragView.findViewById(R.id.pg_horizontal_fan);
        mTitleView = (TitleView) fragView.findViewById(R.id.title_fan);
        mTitleView.clearBackGroud();
        // An empty brand falls back to the generic fan title. fanName must not be null here.
        if (!fanName.isEmpty()) {
            mTitleView.setHead(fanName);
        } else {
            mTitleView.setHead(R.string.fan);
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);

        // One rotation instance is shared by every start and clear call on the blade image.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotate360_fan_anim);

        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // While a download is in progress the back arrow does nothing, so the page can
                // only be left through the progress panel's own buttons.
                if(!isLoading)
                    getActivity().finish();
            }

            @Override
            public void onFunction() {
                if(VirtualHouseUtils.INSTANCE.isVirtualHome()){
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                if(!isLoading) {
                    // Leaving learn mode clears isLearn before the key query, so that reply 139
                    // rebuilds the normal control layout through showControl. The CanloopEvent
                    // then reports false to listeners.
                    if (isLearn) {
                        isLearn = false;
                        selectConnDevicePushkey();
                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                    } else {
                        DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
                            @Override
                            public void callback(int position) {
                                // Menu positions handled: 1 delete after confirmation, 2 save to
                                // code library, 3 voice help, 4 enter learn mode, 5 rename, 7
                                // alternative names. Options 1, 2, 4 and 5 are refused for a
                                // virtual ziId, while 3 and 7 always run.
                                switch (position){
                                    case 1:
                                        if(AddressNameUtil.isVirtual(ziId)){
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                                            @Override
                                            public void callback(int position) {
                                                // Only the confirm button (position 1) sends the
                                                // delete request; position 0 simply closes the
                                                // dialog.
                                                switch (position) {
                                                    case 0:
                                                        break;
                                                    case 1:
                                                        deleteChildDevice("003",ziId);
                                                        break;
                                                    default:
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
                                        if(AddressNameUtil.isVirtual(ziId)){
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        showSavecode();
                                        break;
                                    case 3:
                                        Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                        intent.putExtra("tag","003");
                                        startActivity(intent);
                                        break;
                                    case 4:
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        // isLearn is set before the query so that reply 139 takes
                                        // the showLearn branch and highlights the first unlearned
                                        // key.
                                        isLearn = true;
                                        selectConnDevicePushkey();
                                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                                        break;
                                    case 5:
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                            @Override
                                            public void callback(int position, String positioName) {
                                                switch (position) {
                                                    case 0:
                                                        break;
                                                    case 1:
                                                        // A name that is blank after trimming is dropped
                                                        // without any message and no request is sent. A
                                                        // valid name goes to subsetModify, and the title is
                                                        // updated only after the server confirms.
                                                        if (TextUtils.isEmpty(positioName.trim())) {
                                                            return;
                                                        }
                                                        subsetModify(positioName);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                        // The rename dialog is limited to 12 ems and prefilled
                                        // with the current title, so an unchanged confirm resends
                                        // the same name.
                                        confirmNameDialog.setMaxEms(12);
                                        confirmNameDialog.setOldName(mTitleView.getHead());
                                        confirmNameDialog.setContent("修改设备名称");
                                        confirmNameDialog.setCancleBtn(R.string.cancel);
                                        confirmNameDialog.setSureBtn(R.string.sure);

                                        confirmNameDialog.setCancelable(false);
                                        confirmNameDialog.show();
                                        break;
                                    case 7:
                                        // Passes the identifying fields of the current device so
                                        // that DeviceOtherNameActivity can address the same
                                        // sub-device.
                                        Intent intent2 = new Intent(getContext(), DeviceOtherNameActivity.class);
                                        intent2.putExtra("ziId",ziId);
                                        intent2.putExtra("deviceType",devicesBean.getDeviceType());
                                        intent2.putExtra("deviceModel",devicesBean.getDeviceModel());
                                        intent2.putExtra("addressId",devicesBean.getAddressId());
                                        intent2.putExtra("deviceId",devicesBean.getId());
                                        startActivity(intent2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        deviceBottomDialog.setContent("保存到码库");
                        deviceBottomDialog.setCancelable(false);
                        // Pins the menu dialog to the bottom of the screen at full width; the
                        // window attributes are changed before show is called.
                        Window window = deviceBottomDialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams wl = window.getAttributes();
                        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(wl);
                        deviceBottomDialog.show();
                    }
                }
            }

            @Override
            public void onFunctionText() {

            }
        });
        // During a download the learned-key query is skipped here; case 127 runs it 2000 ms after
        // progress reaches 100 percent.
        if(isLoading) {
            progressRl.setVisibility(View.VISIBLE);
        }else{
            progressRl.setVisibility(View.GONE);
            selectConnDevicePushkey();
        }
        // Covers the case where the page is already visible when its view is built, since the
        // setUserVisibleHint call that came earlier returned before isInit was set.
        showLoadDiaolog(getUserVisibleHint());
        // For this app variant a single static image replaces the fan body and blade images. The
        // blade animation calls still act on the hidden blade view.
        if(AppIdUtil.isBaseZhiKong()){
            fan1006Iv.setVisibility(View.VISIBLE);
            fanIv.setVisibility(View.GONE);
            fanBladeIv.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm (position 1) with a name that is blank after trimming shows a toast and keeps
     * nothing. Otherwise the name goes to infraredHistoryAdd. The name field starts with the
     * device brand.
     */
    private void showSavecode() {
        SaveCodeDialog saveCodeDialog = new SaveCodeDialog(getContext(), new Callback3() {
            @Override
            public void callback(int position, String positionName, String infraredModel) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        if (TextUtils.isEmpty(positionName.trim())) {
                            ToastUtil.show("请输入码库名称");
                            return;
                        }
                        infraredHistoryAdd(positionName, infraredModel);
                        break;
                    default:
                        break;
                }
            }
        });
        saveCodeDialog.setOldName(fanName);
        saveCodeDialog.setCancleBtn("不用了");
        saveCodeDialog.setSureBtn(R.string.sure);
        saveCodeDialog.setCancelable(false);
        saveCodeDialog.show();
    }

    /**
     * Asks the server to download the infrared codes again for this device and its rid. Any reply
     * that parses becomes code 259, whatever its flag, and that only reveals the progress panel.
     * Progress itself then arrives through LoadEvent as code 127.
     */
    private void reloadInfrared(String deviceType) {
        NettyClient.getInstance();
        NetWorkUtil reqTools = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("macId", ziId);
        map.put("deviceType", deviceType);
        map.put("rid", devicesBean.getRid());
        reqTools.requestPostByAsynewApi("infrared/yky/download?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("reloadInfrared","ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message msg = Message.obtain();
                msg.what = 259;
                msg.obj = entty;
                callBackUiThread(msg);
            }
            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 136;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * The progress panel is registered as well, so taps on it go to onClick and do not reach the
     * views behind it.
     */
    private void initListener() {
        openFan.setOnClickListener(this);
        closeFan.setOnClickListener(this);
        timing.setOnClickListener(this);
        windSpeed.setOnClickListener(this);
        windReduce.setOnClickListener(this);
        shakeHead.setOnClickListener(this);
        windType.setOnClickListener(this);
        tv_load_back.setOnClickListener(this);
        tv_cancel_load.setOnClickListener(this);
        progressRl.setOnClickListener(this);
        rl_learn_guide.setOnClickListener(this);
    }

    /**
     * Set only by initView. It lets showLoadDiaolog ignore visibility callbacks that come before
     * the views and bean are ready.
     */
    private boolean isInit = false;
    @Override
    public void onClick(View v) {
        if(isLearn){
            switch (v.getId()) {
                case R.id.tv_fan_open:
                    toLearnByNmber(1);
                    break;
                case R.id.tv_shake_head:
                    toLearnByNmber(2);
                    break;
                case R.id.tv_wind_speed:
                    toLearnByNmber(3);
                    break;
                case R.id.tv_timing:
                    toLearnByNmber(4);
                    break;
                case R.id.tv_wind_type:
                    toLearnByNmber(5);
                    break;
                case R.id.tv_fan_close:
                    toLearnByNmber(6);
                    break;
                case R.id.tv_tv_windreduce:
                    toLearnByNmber(7);
                    break;
                // Saves true under ziId+"003", so the learn guide overlay shows the next time keys
                // are loaded. If a download is running, an EventCloseEntity is posted first. Both
                // paths close the activity.
                case R.id.tv_load_back:
                    SharedpreferencesUtil.save(ziId+"003",true);
                    if(isLoading) {
                        EventBus.getDefault().post(new EventCloseEntity("关闭"));
                        getActivity().finish();
                    }
                    else
                        getActivity().finish();
                    break;
                default:
                    break;
            }
        }else{
            switch (v.getId()) {
                case R.id.tv_fan_open:
                    // Constans.isLocalControl is a global static switch. When it is set, the
                    // button's fixed code is completed by ToolsUtil.completeAiInfo and sent
                    // through NettyManager. Otherwise the server receives the matching operation
                    // keyword. Both paths vibrate, because subsetControl calls ShakeUtil itself.
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0301"));
                    } else {
                        subsetControl("power");
                    }
                    break;
                case R.id.tv_shake_head:
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0302"));
                    } else {
                        subsetControl("oscillation");
                    }
                    break;
                case R.id.tv_wind_speed:
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0303"));
                    } else {
                        subsetControl("speedplus");
                    }
                    break;
                case R.id.tv_timing:
                    // The timer is the only control refused in a virtual home, and it is checked
                    // before either sending path.
                    if(VirtualHouseUtils.INSTANCE.isVirtualHome()){
                        VirtualHouseUtils.INSTANCE.showTips();
                        return;
                    }
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0304"));
                    } else {
                        subsetControl("timer");
                    }
                    break;
                case R.id.tv_wind_type:
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0306"));
                    } else {
                        subsetControl("mode");
                    }
                    break;
                case R.id.tv_fan_close:
                    // Closing stops the blade at once, before any confirmation arrives. Opening
                    // never starts it here; the spin begins only when echo 241 or status 242
                    // reports openFlag "1".
                    fanBladeIv.clearAnimation();
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0305"));
                    } else {
                        subsetControl("poweroff");
                    }
                    break;
                case R.id.tv_tv_windreduce:
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0307"));
                    } else {
                        subsetControl("speedreduce");
                    }
                    break;
                case R.id.tv_load_back:
                    SharedpreferencesUtil.save(ziId+"003",true);
                    if(isLoading) {
                        EventBus.getDefault().post(new EventCloseEntity("关闭"));
                        getActivity().finish();
                    }
                    else
                        getActivity().finish();
                    break;
                // The page closes only after the server accepts the cancel request; a failed
                // request leaves the page open with nothing shown.
                case R.id.tv_cancel_load:
                    cancelDownload();
                    break;
                case R.id.rl_learn_guide:
                    // Hides the guide overlay and saves false under the same key that the back
                    // button sets to true, so the overlay stays hidden until then.
                    // isShowLearnGuide is cleared so the next key reply does not bring it back.
                    rl_learn_guide.setVisibility(View.GONE);
                    isShowLearnGuide = false;
                    SharedpreferencesUtil.save(ziId+"003",false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the guide for one key with request code 1004. The result is not read in this class;
     * onResume queries the learned keys again instead.
     */
    private void toLearnByNmber(int num) {
        Intent intent = new Intent(getContext(), LearnGuideA2Activity.class);
        intent.putExtra("learnGuide",num);
        intent.putExtra("ziId",ziId);
        intent.putExtra("deviceType","003");
        intent.putExtra("deviceId",devicesBean.getId());
        intent.putExtra("deviceModel",devicesBean.getDeviceModel());
        startActivityForResult(intent,1004);
    }

    /**
     * Sends the ziId and type "003" to cancel the download in progress. The activity closes only
     * in the success callback.
     */
    private void cancelDownload() {
        NetWorkUtil reqTools = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ziId", ziId);
        map.put("deviceType", "003");
        reqTools.requestPostByAsynewApi("infrared/yky/cancelDownload?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("cancelDownload","ShareDeviceActivity onSuccess()"+respone);
                getActivity().finish();
            }
            @Override
            public void onFail(String message) {

            }
        });
    }

    private static class UIHandle extends Handler {
        WeakReference<FanA2Fragment> weakReference;
        public UIHandle(FanA2Fragment activity) {
            weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }

    /**
     * Central dispatcher for every result code. Pairs: 23/24 delete, 71/72 rename, 85/86 save to
     * code library, 139 learned keys, 170 control error, 236 local-control state, 241 control
     * echo, 127 download progress, 259 reload started, 242 last status. Codes without a case fall
     * through to default and are ignored.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 23:
                ToastUtil.show("删除成功");
                // Shows the success toast, then hands off to the base class's delayed finish, so
                // the page closes after the delete.
                delayFinish(2000);
                break;
            case 24:
                ToastUtil.show((String) msg.obj);
                break;
            case 71:
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
            case 85:
                ToastUtil.show("保存成功");
                break;
            case 86:
                ToastUtil.show((String) msg.obj);
                break;
            case 139:
                // Each push key from "01" to "07" marks one function as learned. For example, keys
                // ["01","05"] set openTag and closeTag, so in control mode only the open and close
                // buttons stay enabled. A null or empty list changes no tags, but the layout is
                // still rebuilt.
                KeyEntity keyEntity = (KeyEntity) msg.obj;
                List<KeyEntity.ObjEntity> obj = keyEntity.getObj();
                if(obj!=null&&obj.size()!=0) {
                    for (int i = 0; i < obj.size(); i++) {
                        LogUtils.INSTANCE.i("getPushKey", "FanA2Activity callBackUiThread()" + obj.get(i).getPushKey());
                        String pushKey = obj.get(i).getPushKey();
                        switch (pushKey) {
                            case "01":
                                openTag = true;
                                break;
                            case "02":
                                shakeTag = true;
                                break;
                            case "03":
                                windTag = true;
                                break;
                            case "04":
                                timeTag = true;
                                break;
                            case "05":
                                closeTag = true;
                                break;
                            case "06":
                                windTypeTag = true;
                                break;
                            case "07":
                                windReduceTag = true;
                                break;
                        }
                    }
                }
                // The same reply rebuilds whichever layout matches the current mode. This is why
                // entering or leaving learn mode always ends with a key query.
                if(isLearn){
                    showLearn();
                }else{
                    showControl();
                }
                // Closes the loading dialog that case 127 opened to cover the 2000 ms wait before
                // this query.
                if(mLoadingDialog != null && mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                // The overlay shows when a download has just completed or the stored preference
                // for ziId+"003" is true; otherwise it is hidden.
                if(isShowLearnGuide||SharedpreferencesUtil.get(ziId+"003")) {
                    rl_learn_guide.setVisibility(View.VISIBLE);
                }else{
                    rl_learn_guide.setVisibility(View.GONE);
                }
                break;
            case 236:
                String localControl = (String) msg.obj;
                if(localControl.equals("1")){
                    localControlIv.setVisibility(View.VISIBLE);
                }else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 241:
                // The echo is applied only when it concerns type "003" and carries a non-empty
                // openFlag. "1" starts the blade spinning and shows a toast; any other value stops
                // it.
                NettyEntity nettyEntity1 = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                if(nettyEntity1.getDeviceType().equals("003")) {
                    if (!TextUtils.isEmpty(nettyEntity1.getOpenFlag())) {
                        if (nettyEntity1.getOpenFlag().equals("1")) {
                            fanBladeIv.startAnimation(rotateAnimation);
                            ToastUtil.show("风扇已打开");
                        } else
                            fanBladeIv.clearAnimation();
                    }
                }
                break;
            case 127:
                // Both counts are parsed as integers, so a non-numeric value throws
                // NumberFormatException. The ratio is computed in float: loadNum 30 of countNum
                // 120 gives 0.25, shown as 25 on the bar. A countNum of 0 gives NaN or infinity
                // instead of throwing.
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                float countNum = Integer.parseInt(nettyEntity.getCountNum());
                float loadNum = Integer.parseInt(nettyEntity.getLoadNum());
                progressRl.setVisibility(View.VISIBLE);
                mProgressBar.setProgress((int) (loadNum/countNum*100));

                // Completion needs the exact ratio 1, meaning loadNum equals countNum. For
                // example, 120 of 120 ends loading, hides the panel, shows the loading dialog,
                // queries the keys after 2000 ms, clears the cancel flag, posts
                // CanloopEvent(false) and offers the save dialog once.
                if(loadNum/countNum == 1){
                    isLoading = false;
                    progressTxt.setText(R.string.load_complete);
                    isShowLearnGuide = true;
                    progressRl.setVisibility(View.GONE);
                    if(mLoadingDialog == null || !mLoadingDialog.isShowing())
                        initLoadDialog();
                    delayExec(() -> {
                        selectConnDevicePushkey();
                        return null;
                    },2000);
                    // Clearing the cancel flag on the shared bean stops showLoadDiaolog from
                    // offering a reload when the page becomes visible again.
                    devicesBean.setCancelFlag(0);
                    EventBus.getDefault().post(new CanloopEvent(isLoading));
                    if(isShow) {
                        isShow = false;
                        showSavecode();
                    }
                }
                break;
            case 259:
                // Shows the progress panel as soon as the reload request is accepted, so the bar
                // is visible before the first progress event arrives, and marks the page as loading.
                isLoading = true;
                progressRl.setVisibility(View.VISIBLE);
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 136:
                ToastUtil.show((String) msg.obj);
                EventBus.getDefault().post(new CanloopEvent(false));
                break;
            case 140:
                if(mLoadingDialog != null && mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                ToastUtil.show((String) msg.obj);
                break;
            case 242:
                // The status reply must carry a data object and an openFlag, or the calls throw.
                // "1" means the fan is on and starts the blade spinning; anything else stops it.
                DeviceStateEntity deviceStateEntity = (DeviceStateEntity) msg.obj;
                String openFlag = deviceStateEntity.getData().getOpenFlag();
                if(openFlag.equals("1")) {
                    fanBladeIv.startAnimation(rotateAnimation);
                }else
                    fanBladeIv.clearAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * A new dialog is created each time. Case 127 only calls this when no dialog is currently
     * showing, to avoid stacking them.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    /**
     * Sends a name only when it is non-empty. Success (flag 1) writes the name into the bean
     * before sending code 71, so case 71 reads the new name for the title. A rejected or failed
     * request shows its message through code 72.
     */
    private void subsetModify(String deviceName) {
        NetWorkUtil reqTools = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        if(!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        reqTools.requestPostByAsyBody("subset/modify?", map,"{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify","ShareDeviceActivity onSuccess()"+respone);
                BaseVersion5Entity deviceStateEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == deviceStateEntity.getFlag()) {
                    devicesBean.setDeviceName(deviceName);
                    Message msg = Message.obtain();
                    msg.what = 71;
                    msg.obj = deviceStateEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 72;
                    msg.obj = deviceStateEntity.getMsg();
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

    /**
     二级设备删除
     */
    private void deleteChildDevice(String deviceType, String ziId) {
        NetWorkUtil reqTools = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        reqTools.requestPostByAsyBody("subset/delete?", map, "{}",new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 23;
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 24;
                    msg.obj = entty.getMsg();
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

    /**
     * Switches the title action to the save text and hides its icon, shows the top bar and the
     * learning row, and enables every button at full opacity. It then highlights the next key to
     * learn. The blink animation is loaded before showLearnInstruction uses it.
     */
    private void showLearn(){
        mAlphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_device);
        mTitleView.setHeadFuntionTxt(R.string.save);
        mTitleView.setHeadFuntionGone();
        fanTopLl.setVisibility(View.VISIBLE);
        learningLl.setVisibility(View.VISIBLE);
        setLearnAlph();
        showLearnInstruction();
    }

    /**
     * Checks the keys in a fixed order: open, close, oscillate, speed up, speed down, mode, timer.
     * The first one not yet learned gets the prompt text and a blinking background. For example,
     * with open and close learned but oscillate not, the oscillate background blinks. When every
     * key is learned, the prompt returns to open.
     */
    private void showLearnInstruction(){
        if (!openTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.open);
            openFanBg.startAnimation(mAlphaAnimation);
        }else if (!closeTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(getString(R.string.close));
            closeFanBg.startAnimation(mAlphaAnimation);
        }else if (!shakeTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.shake_head);
            shakeheadbg.startAnimation(mAlphaAnimation);
        }else if (!windTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.wind_speed_add);
            windSpeedBg.startAnimation(mAlphaAnimation);
        }else if (!windReduceTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.wind_speed_reduce);
            windReduceBg.startAnimation(mAlphaAnimation);
        }else if (!windTypeTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.wind_type);
            windTypeBg.startAnimation(mAlphaAnimation);
        }else if (!timeTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.time);
            timingBg.startAnimation(mAlphaAnimation);
        }else{
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.open);
            openFanBg.startAnimation(mAlphaAnimation);
        }
    }

    /**
     * Stops the blink on all seven backgrounds, so only the button chosen next is highlighted.
     */
    private void clearAlph() {
        shakeheadbg.clearAnimation();
        windSpeedBg.clearAnimation();
        windReduceBg.clearAnimation();
        timingBg.clearAnimation();
        openFanBg.clearAnimation();
        closeFanBg.clearAnimation();
        windTypeBg.clearAnimation();
    }

    private void learnShowMark(){
       if(isCloselearn){
           closeFanMark.setVisibility(View.VISIBLE);
       }
        if(isOpenLearn){
           openFanMark.setVisibility(View.VISIBLE);
       }
        if(isShakeLearn){
           shakeHeadMark.setVisibility(View.VISIBLE);
       }
        if(isTypeLearn){
           windTypeMark.setVisibility(View.VISIBLE);
       }
        if(isTimelearn){
           timingMark.setVisibility(View.VISIBLE);
       }
        if(isSpeedLearn){
           windSpeedMark.setVisibility(View.VISIBLE);
       }
    }

    /**
     * Undoes showControl's dimming. In learn mode unlearned buttons must stay tappable, because
     * tapping one is how it gets learned.
     */
    private void setLearnAlph() {
        windSpeed.setAlpha(1.0f);
        windAddIv.setAlpha(1.0f);
        windSpeed.setEnabled(true);
        windReduce.setAlpha(1.0f);
        winReduceIv.setAlpha(1.0f);
        windReduce.setEnabled(true);
        shakeHead.setAlpha(1.0f);
        shakeHead.setEnabled(true);
        openFan.setAlpha(1.0f);
        openFan.setEnabled(true);
        windType.setAlpha(1.0f);
        windType.setEnabled(true);
        timing.setAlpha(1.0f);
        timing.setEnabled(true);
        closeFan.setAlpha(1.0f);
        closeFan.setEnabled(true);
    }

    /**
     * Stops every blink, puts the menu icon back, hides the learning rows, and then sets each
     * button to match its tag. For example, windTag false dims the speed-up text and its plus icon
     * to 0.5 and disables the text. A disabled view delivers no clicks, so onClick never sends a
     * command for a key that has not been learned.
     */
    private void showControl(){
        clearAlph();
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setHeadFuntionTxtGone();
        fanTopLl.setVisibility(View.GONE);
        learningLl.setVisibility(View.GONE);
        if (!windTag){
            windSpeed.setAlpha(0.5f);
            windAddIv.setAlpha(0.5f);
            windSpeed.setEnabled(false);
        }else{
            windSpeed.setAlpha(1f);
            windAddIv.setAlpha(1f);
            windSpeed.setEnabled(true);
        }
        if (!windReduceTag){
            windReduce.setAlpha(0.5f);
            winReduceIv.setAlpha(0.5f);
            windReduce.setEnabled(false);
        }else{
            windReduce.setAlpha(1f);
            winReduceIv.setAlpha(1f);
            windReduce.setEnabled(true);
        }
        if (!shakeTag){
            shakeHead.setAlpha(0.5f);
            shakeHead.setEnabled(false);
        }else{
            shakeHead.setAlpha(1f);
            shakeHead.setEnabled(true);
        }
        if (!openTag){
            openFan.setAlpha(0.5f);
            openFan.setEnabled(false);
        }else{
            openFan.setAlpha(1f);
            openFan.setEnabled(true);
        }
        if (!closeTag){
            closeFan.setAlpha(0.5f);
            closeFan.setEnabled(false);
        }else{
            closeFan.setAlpha(1f);
            closeFan.setEnabled(true);
        }
        if (!timeTag){
            timing.setAlpha(0.5f);
            timing.setEnabled(false);
        }else{
            timing.setAlpha(1f);
            timing.setEnabled(true);
        }
        if (!windTypeTag){
            windType.setAlpha(0.5f);
            windType.setEnabled(false);
        }else{
            windType.setAlpha(1f);
            windType.setEnabled(true);
        }
    }
    private void clearMark() {
        openFanMark.setVisibility(View.GONE);
        closeFanMark.setVisibility(View.GONE);
        windSpeedMark.setVisibility(View.GONE);
        timingMark.setVisibility(View.GONE);
        windTypeMark.setVisibility(View.GONE);
        shakeHeadMark.setVisibility(View.GONE);
    }

    public void onEventMainThread(LearnWhatEvent event) {
    }

    /**
     查询设备学习情况
     */
    private void selectConnDevicePushkey() {
        NetWorkUtil reqTools = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceType", "003");
        map.put("ziId", ziId);
        reqTools.requestPostByAsynew("yky/selectConnDevicePushkey?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectConnDevicePushkey","ShareDeviceActivity onSuccess()"+respone);
                KeyEntity keyEntity = JSON.parseObject(respone, KeyEntity.class);
                if (1 == keyEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 139;
                    msg.obj = keyEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 140;
                    msg.obj = keyEntity.getMsg();
                    callBackUiThread(msg);
                }
            }
            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 140;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     二级设备控制
     */
    private void subsetControl(String key) {
        ShakeUtil.setShake();
        NetWorkUtil reqTools = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "003");
        map.put("ziId", ziId);
        map.put("oper", key);
        map.put("isVirtual", devicesBean.isVirtual());
        reqTools.requestPostByAsyBody("subset/control?", map,"{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl","ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 != entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj =entty.getMsg();
                    callBackUiThread(msg);
                }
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

    /**
     * Saves the current device's code set under the given name, sending only the device id and
     * that name. Flag 1 shows the saved toast (code 85); anything else shows the server or network
     * message (code 86).
     */
    private void infraredHistoryAdd(String name,String infraredModel) {
        NetWorkUtil reqTools = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceId", devicesBean.getId());
        map.put("name", name);
        reqTools.requestPostByAsynewApi("infrared/history/add?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("infraredHistoryModify", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 85;
                    msg.obj = name;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 86;
                    msg.obj =entty.getMsg();
                    callBackUiThread(msg);
                }
            }
            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 86;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
}
