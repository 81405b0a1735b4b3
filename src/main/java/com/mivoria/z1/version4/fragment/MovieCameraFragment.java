/*
 * Drives a remote-control screen for an infrared device of type "028" (titled 投影仪, projector, when
 * the brand is empty). It sends key commands to the server, runs a learning mode for keys not yet
 * learned, and shows code-library download progress. initView reads the fragment arguments and
 * calls subsetGetControlKeys to fetch the learned keys. Every server reply and EventBus event
 * becomes a Message handled in callBackUiThread, which sets the per-key tag booleans and redraws
 * the panel. The shared flags isLearn and isLoading decide whether a key press sends a command,
 * opens the learning screen, or is ignored.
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
import com.mivoria.z1.database.entity.entity5.Key5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.database.entity.entitya2.LoadEvent;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.device.tv.FanItem;
import com.mivoria.z1.device.tv.OnFanItemClickListener;
import com.mivoria.z1.device.tv.PieChartView;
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
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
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
 * Lifecycle order: getInstance sets devicesBean and curPos, and onCreate registers for EventBus
 * and builds mHandler. onCreateView calls initView and then initListener. onResume refreshes the
 * power state and, in learning mode, the key list. The EventBus subscription lasts from onCreate
 * to onDestroy.
 */
public class MovieCameraFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Device record this screen controls; it supplies the id, model, brand, ziId, rid and
     * cancelFlag for every request. It is set by getInstance, or taken from the host activity in
     * initView when still null.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private String ziId;
    private RelativeLayout progressRl, rl_learn_guide;
    private ImageView localControlIv;//本地是否控制
    private TextView progressTv, learnInstruction, loadBackTv, tv_cancel_load;
    private LinearLayout learningLl;
    private HorizontalProgressBarWithNumber mProgressBar;
    private TextView mUp, mDown, mLeft, mRight, mMenu, mOpenClose, mNoVoice;//上、下、左、右、菜单、开关、静音、
    private TextView mOk, mBack, mReset, mVolAdd, mVolReduce, mChAdd, mChReduce;//ok、返回、重置、音量+、音量-、大小+、大小-
    private TextView mMenuBg, mOpenCloseBg, mNoVoiceBg;//菜单、开关、静音的背景图层
    private TextView mOkBg, mBackBg, mResetBg, mVolAddBg, mVolReduceBg, mChAddBg, mChReduceBg;//ok、返回、重置、音量+、音量-、大小+、大小-的背景图层
    private TextView mAuto, mSignal;//自动调整、输入选择
    private TextView mAutoBg, mSignalBg;//自动调整、输入选择的背景图层
    private ImageView greenCircle;
    private ImageView mVolAddPic, mVolRedPic, mChAddPic, mChRedPic;
    /**
     * True while the infrared code library is downloading. It blocks the title back and function
     * buttons and defers the key-list request until case 127 reports completion.
     */
    private boolean isLoading = false;
    /**
     * Set in initView when the arguments contain mcStateTag; initView then opens the
     * save-to-library dialog once.
     */
    private boolean isShow = false;
    /**
     * Learning-mode switch. When true, key presses open LearnGuideA2Activity instead of sending
     * commands, and onResume re-reads the learned keys.
     */
    private boolean isLearn = false;
    private boolean isTv = true;
    /**
     * Set when a download completes, so the next key-list reply shows rl_learn_guide even if the
     * stored preference is false.
     */
    private boolean isShowLearnGuide = false;

    /**
     * Guards showLoadDiaolog. setUserVisibleHint can fire before the views and devicesBean are
     * ready, so the dialog only runs after initView has set this.
     */
    private boolean isInit = false;//view初始化之后，通知要执行的方法


    /**
     * Sector id of the last touched pie-chart sector: 0 down, 1 left, 2 up, 3 right. The delayed
     * runnables in onUp read a copy taken at release, so a new touch within 200 ms does not
     * change which key they act on.
     */
    public int mId;
    private TitleView mTitleView;
    private PieChartView chartView;
    /**
     * Created in onCreate. The EventBus handlers send their messages through it, while network
     * callbacks only use it to obtain Message objects.
     */
    private UIHandle mHandler;
    private View fragView;
    private String tvStateTag;
    private LoadingDialog mLoadingDialog;
    private String tvName;
    private AlphaAnimation mAlphaAnimation;
    /**
     * One flag per key, true once the server's key list contains that key's operation name.
     * setIsLearned only ever sets them to true, so within one fragment instance a key never
     * returns to the unlearned state.
     */
    private boolean mUpTag, mDownTag, mLeftTag, mRightTag, mOkTag, mMenuTag, mBackTag, mResetTag, mChAddTag, mChReduceTag, mVolAddTag, mVolReduceTag;
    private boolean mOpenCloseTag, mNoVoiceTag, mAutoTag, mSignalTag;
    /**
     * Position passed to DeviceControlByRoomActivity.getDeviceBean when devicesBean is still null
     * in initView.
     */
    private int curPos;

    /**
     * Text form of devicesBean.getCancelFlag(). The value "1" means the download did not finish
     * and triggers the reload dialog.
     */
    private String cancelFlag;


    /**
     * Sets the fields directly and also keeps them in the arguments, so a recreated page gets them
     * back. initView still calls toString() on getArguments() entries, so the caller must also
     * add loadStatus and loadErrorType to the arguments; mcStateTag is optional.
     */
    public static MovieCameraFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        MovieCameraFragment fragment = new MovieCameraFragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cloud-side state push. The raw JSON is sent on as message 241, where only pushes matching
     * this device's id and type 028 update the power indicator.
     */
    public void onEventMainThread(AppControlEvent mEvent) {//云端数据改变控制界面
        String s = mEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", s);
        Message msg = new Message();
        msg.what = 241;
        msg.obj = s;
        mHandler.sendMessage(msg);
    }

    /**
     * Local-control state push, sent on as message 236. The payload "1" shows localControlIv; any
     * other payload hides it.
     */
    public void onEventMainThread(LocalControlEvent mEvent) {//本地控制数据改变界面
        String s = mEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", s);
        Message msg = new Message();
        msg.what = 236;
        msg.obj = s;
        mHandler.sendMessage(msg);
    }

    /**
     * Download-progress push. Only payloads whose deviceType is 028 are sent on as 127; the device
     * id is not checked here. The payload is parsed here for this filter and parsed again in case
     * 127.
     */
    public void onEventMainThread(LoadEvent mEvent) {//红外码库加载进度
        String loadMsg = mEvent.getMsg();
        NettyEntity nettyEntity = JSON.parseObject(loadMsg, NettyEntity.class);
        if (nettyEntity.getDeviceType().equals("028")) {
            LogUtils.INSTANCE.e("nettyUtilTv", loadMsg);
            Message msg = new Message();
            msg.what = 127;
            msg.obj = loadMsg;
            mHandler.sendMessage(msg);
        }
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
        // The subscription lasts until onDestroy. mHandler, which all three onEventMainThread
        // methods use, is created on the next line.
        EventBus.getDefault().register(this);
        // The handler reaches this fragment through a WeakReference, so queued or delayed messages
        // do not keep the fragment alive.
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. initView must run before initListener, because
        // initListener uses the views that initView looks up.
        fragView = View.inflate(getActivity(), R.layout.activity_movie_camera, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on paging visibility changes. Before initView has run, the isInit check in
        // showLoadDiaolog makes this a no-op, and initView repeats the call at its end.
        showLoadDiaolog(getUserVisibleHint());
    }

    /**
     * Shows the unfinished-download dialog when this page is visible, initialised, and the
     * device's cancelFlag is "1". Sure (position 1) restarts the download through reloadInfrared;
     * cancel (position 0) finishes the host activity. The dialog cannot be cancelled, so one of
     * the two must be chosen. It can reappear on each visibility change until case 127 resets the
     * flag to 0 after a completed download.
     */
    private void showLoadDiaolog(boolean isVisibleToUser) {
        if (isVisibleToUser && isInit) {
            // Appending an empty string turns the flag into text for the string comparison below.
            cancelFlag = devicesBean.getCancelFlag() + "";
            if (cancelFlag.equals("1")) {//数据未下载完成，提示重新加载
                // Posted with true before the dialog appears; case 127 posts false once the
                // download completes.
                EventBus.getDefault().post(new CanloopEvent(true));
                ConfirmDialog mDialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 1:
                                reloadInfrared("028");//重新加载红外数据
                                break;
                            case 0:
                                getActivity().finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
                mDialog.setContent(R.string.Data_not_downloaded_reloaded);
                mDialog.setCancleBtn(R.string.cancel);
                mDialog.setSureBtn(R.string.sure);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }
    }


    /**
     * Runs on every return to the page, including coming back from LearnGuideA2Activity. The power
     * state is always re-queried, and in learning mode the key list is fetched again so a newly
     * learned key stops being the highlighted one.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryDeviceLastInfo(devicesBean.getId(), "028");
        if (isLearn) {
            subsetGetControlKeys();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取设备上次开关状态
     */
    private void queryDeviceLastInfo(String deviceId, String deviceType) {
        // Fetches the device's last open state. A flag of 1 builds message 242, which shows or
        // hides the green power circle. Other flags and failures build 243, which callBackUiThread
        // has no case for. arg1 is set, but case 242 does not read it.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        instans.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + response);
                DeviceStateEntity entty = JSON.parseObject(response, DeviceStateEntity.class);
                if (1 == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(242);
                    msg.obj = entty;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(243);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = mHandler.obtainMessage(243);
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    private void initView(View fragView) {
        // Set first so that the showLoadDiaolog call at the end of this method is allowed to run.
        isInit = true;//提醒加载按钮要执行的方法
        // devicesBean is null when the fragment was not built through getInstance; the bean is
        // then taken from the host activity by curPos. Later lines use it without a null check.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        tvName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();
        // The progress overlay is shown at start only when loadStatus is "1", this page is the
        // visible one, and loadErrorType is "028". Example: those values on a visible page set
        // isLoading and post CanloopEvent(true); any other loadErrorType leaves isLoading false.
        if (getArguments().get("loadStatus").toString().equals("1") && getUserVisibleHint() && getArguments().get("loadErrorType").toString().equals("028")) {
            isLoading = true;
            EventBus.getDefault().post(new CanloopEvent(isLoading));
        } else {
            isLoading = false;
        }
        // Only the presence of mcStateTag matters, not its value.
        if (getArguments().get("mcStateTag") != null) {
            isShow = true;

        } else {
            isShow = false;
        }
        DeviceCollectCheckBox cb_tv_collect = fragView.findViewById(R.id.tv_device_collect);
        cb_tv_collect.setDevicesBean(devicesBean);

        rl_learn_guide = fragView.findViewById(R.id.rl_learn_guide);
        localControlIv = fragView.findViewById(R.id.iv_local_control);
        greenCircle = fragView.findViewById(R.id.iv_online_green_circle);
        learnInstruction = fragView.findViewById(R.id.tv_learn_instruction);
        learningLl = fragView.findViewById(R.id.ll_learning);//学习状态布局
        loadBackTv = fragView.findViewById(R.id.tv_load_back);//返回设备列表按钮
        tv_cancel_load = fragView.findViewById(R.id.tv_cancel_load);//取消加载按钮

        // The four arrow views double as touch highlights. They are shown while a pie sector is
        // pressed and hidden on release; in learning mode the unlearned arrow pulses.
        mDown = fragView.findViewById(R.id.iv_down);
        mLeft = fragView.findViewById(R.id.iv_left);
        mUp = fragView.findViewById(R.id.iv_up);
        mRight = fragView.findViewById(R.id.iv_right);
        mOpenClose = fragView.findViewById(R.id.tv_tv_open);
        mNoVoice = fragView.findViewById(R.id.tv_no_voice);
        mOk = fragView.findViewById(R.id.tv_tv_ok);
        mMenu = fragView.findViewById(R.id.tv_tv_menu);
        mBack = fragView.findViewById(R.id.tv_tv_back);
        mSignal = fragView.findViewById(R.id.tv_tv_signal);
        mAuto = fragView.findViewById(R.id.tv_auto);
        mReset = fragView.findViewById(R.id.tv_reset);
        mVolAdd = fragView.findViewById(R.id.tv_tv_voladd);
        mVolReduce = fragView.findViewById(R.id.tv_tv_volreduce);
        mChAdd = fragView.findViewById(R.id.tv_tv_chadd);
        mChReduce = fragView.findViewById(R.id.tv_tv_chreduce);

        // The _Bg views are separate layers behind the buttons. Learning mode animates these
        // layers rather than the buttons, except for the arrows, which animate themselves.
        mOpenCloseBg = fragView.findViewById(R.id.tv_tv_open_bg);
        mNoVoiceBg = fragView.findViewById(R.id.tv_no_voice_bg);
        mOkBg = fragView.findViewById(R.id.tv_tv_ok_bg);
        mMenuBg = fragView.findViewById(R.id.tv_tv_menu_bg);
        mBackBg = fragView.findViewById(R.id.tv_tv_back_bg);
        mSignalBg = fragView.findViewById(R.id.tv_tv_signal_bg);
        mAutoBg = fragView.findViewById(R.id.tv_auto_bg);
        mResetBg = fragView.findViewById(R.id.tv_reset_bg);
        mVolAddBg = fragView.findViewById(R.id.tv_tv_voladd_bg);
        mVolReduceBg = fragView.findViewById(R.id.tv_tv_volreduce_bg);
        mChAddBg = fragView.findViewById(R.id.tv_tv_chadd_bg);
        mChReduceBg = fragView.findViewById(R.id.tv_tv_chreduce_bg);

        mVolAddPic = fragView.findViewById(R.id.iv_tv_add);
        mVolRedPic = fragView.findViewById(R.id.iv_tv_reduce);
        mChAddPic = fragView.findViewById(R.id.iv_tv_ch_add);
        mChRedPic = fragView.findViewById(R.id.iv_tv_ch_reduce);

        // Download progress overlay; case 127 fills mProgressBar and hides the overlay when the
        // download is done.
        progressRl = fragView.findViewById(R.id.rl_progress_top);
        progressTv = fragView.findViewById(R.id.tv_progress_top);
        mProgressBar = fragView.findViewById(R.id.pg_horizontal_fan);

        mTitleView = fragView.findViewById(R.id.title_tv);
        mTitleView.clearBackGroud();
        // An empty brand falls back to the fixed title 投影仪 (projector).
        if (!tvName.isEmpty()) {
            mTitleView.setHead(tvName);
        } else {
            mTitleView.setHead("投影仪");
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        // This single animation is shared by the green power circle and the learning highlight.
        mAlphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_device);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                //返回
                if (!isLoading) {
                    // Back is ignored while a download is in progress.
                    getActivity().finish();
                }
            }

            @Override
            public void onFunction() {
                // In a virtual home the button only shows a tip; neither the menu nor the save
                // action runs.
                if(VirtualHouseUtils.INSTANCE.isVirtualHome()){
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                //保存
                if (!isLoading) {
                    // In learning mode the function button acts as save. Learning ends, the key
                    // list is fetched again so case 139 switches to showControl, and
                    // CanloopEvent(false) is posted.
                    if (isLearn) {
                        isLearn = false;
                        subsetGetControlKeys();
                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                    } else {
                        // Bottom menu positions: 1 delete, 2 save to code library, 3 voice data
                        // report, 4 start learning, 5 rename, 7 alternate names. Delete, save,
                        // learn and rename only show a tip for a virtual ziId.
                        DeviceBottomDialog deleteDialog = new DeviceBottomDialog(getContext(), new Callback() {
                            @Override
                            public void callback(int position) {
                                switch (position) {
                                    case 1:
                                    //删除设备
                                        if(AddressNameUtil.isVirtual(ziId)){
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        // Deletion needs a second confirmation that cannot be
                                        // cancelled; only position 1 sends the delete request.
                                        ConfirmDialog mDialog = new ConfirmDialog(getContext(), new Callback() {
                                            @Override
                                            public void callback(int position) {
                                                if (position == 1) {
                                                    deleteChildDevice("028", ziId);
                                                }
                                            }
                                        });
                                        mDialog.setContent(R.string.sure_delete_device);
                                        mDialog.setCancleBtn(R.string.cancel);
                                        mDialog.setSureBtn(R.string.sure);
                                        mDialog.setCancelable(false);
                                        mDialog.show();
                                        break;
                                    case 2:
                                    //保存到码库
                                        if(AddressNameUtil.isVirtual(ziId)){
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        showSavecode();
                                        break;
                                    case 3:
                                    //声音数据上报
                                        Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                        intent.putExtra("tag", "028");
                                        startActivity(intent);
                                        break;
                                    case 4:
                                    //开始学习
                                        if(AddressNameUtil.isVirtual(ziId)){
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        // The flag is set before the key fetch, so case 139 calls
                                        // showLearn and highlights the first unlearned key.
                                        isLearn = true;
                                        subsetGetControlKeys();
                                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                                        break;
                                    case 5:
                                    //修改名称
                                        if(AddressNameUtil.isVirtual(ziId)){
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        ConfirmNameDialog mDialog3 = new ConfirmNameDialog(getContext(), new Callback1() {
                                            @Override
                                            public void callback(int position, String positioName) {
                                                if (position == 1) {
                                                    // A blank or all-space name is dropped without a
                                                    // message; setMaxEms(12) below limits the field
                                                    // width.
                                                    if (TextUtils.isEmpty(positioName.trim())) {
                                                        return;
                                                    }
                                                    subsetModify(positioName);
                                                }
                                            }
                                        });
                                        mDialog3.setMaxEms(12);
                                        mDialog3.setOldName(mTitleView.getHead());
                                        mDialog3.setContent("修改设备名称");
                                        mDialog3.setCancleBtn(R.string.cancel);
                                        mDialog3.setSureBtn(R.string.sure);
                                        mDialog3.setCancelable(false);
                                        mDialog3.show();
                                        break;
                                    case 7:
                                        // Opens DeviceOtherNameActivity with the device
                                        // identifiers. With no break, execution falls into
                                        // default, which only breaks.
                                        Intent other = new Intent(getContext(), DeviceOtherNameActivity.class);
                                        other.putExtra("ziId", ziId);
                                        other.putExtra("deviceType", devicesBean.getDeviceType());
                                        other.putExtra("deviceModel", devicesBean.getDeviceModel());
                                        other.putExtra("addressId", devicesBean.getAddressId());
                                        other.putExtra("deviceId", devicesBean.getId());
                                        startActivity(other);
                                    default:
                                        break;
                                }
                            }
                        });
                        deleteDialog.setContent("保存到码库");
                        deleteDialog.setCancelable(false);
                        // The dialog window is anchored to the bottom and stretched to full width
                        // before show().
                        Window window = deleteDialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams lp;
                        lp = window.getAttributes();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        window.setAttributes(lp);
                        deleteDialog.show();
                    }
                }
            }

            @Override
            public void onFunctionText() {

            }
        });

        chartView = fragView.findViewById(R.id.pieChartView);
        // Four 90-degree sectors form the direction pad. The click handlers treat their ids 0 to 3
        // as down, left, up and right. mHandler is also handed to the chart.
        chartView.setFanClickAbleData(new double[]{90, 90, 90, 90}, new int[]{0, 0, 0, 0}, 0, mHandler);
        setPanClick();
        // During a download the key list is not requested here; case 127 requests it two seconds
        // after the download finishes.
        if (isLoading) {
            progressRl.setVisibility(View.VISIBLE);
        } else {
            progressRl.setVisibility(View.GONE);
            subsetGetControlKeys();
        }
        if (isShow) {
            showSavecode();
        }
        // This second call covers a page that was already visible when setUserVisibleHint ran
        // before isInit was set.
        showLoadDiaolog(getUserVisibleHint());
    }

    /**
     * Offers to store the current codes under a name, prefilled with the brand. Sure with a blank
     * name shows a toast and saves nothing; otherwise infraredHistoryAdd sends the name. The model
     * from the dialog is passed along but is not put into the request.
     */
    private void showSavecode() {
        SaveCodeDialog mDialog = new SaveCodeDialog(getContext(), new Callback3() {
            @Override
            public void callback(int position, String positionName, String model) {
                switch (position) {
                    case 1:
                        if (TextUtils.isEmpty(positionName.trim())) {
                            ToastUtil.show("请输入码库名称");
                            return;
                        }
                        infraredHistoryAdd(positionName, model);
                        break;
                    default:
                        break;
                }
            }
        });
        mDialog.setOldName(devicesBean.getDeviceBrand());
        mDialog.setCancleBtn("不用了");
        mDialog.setSureBtn(R.string.sure);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * 重新加载加载红外信息
     */
    private void reloadInfrared(String deviceType) {
        // Restarts the code download for this device's rid. NettyClient.getInstance() is called
        // first and its result is not kept. Success builds message 260, which shows the progress
        // overlay; the progress itself then arrives through LoadEvent as message 127. Failure
        // builds 136, which shows the error and offers the reload dialog again.
        NettyClient.getInstance();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("macId", ziId);
        map.put("deviceType", deviceType);
        map.put("rid", devicesBean.getRid());
        instans.requestPostByAsynewApi("infrared/yky/download?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("reloadInfrared", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
                Message msg = mHandler.obtainMessage(260);
                msg.obj = entty;
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String error) {
                Message msg = mHandler.obtainMessage(136);
                msg.obj = error;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * Wires the direction pad. In control mode a press only shows or disables the arrow, and the
     * command is sent on release in onUp. In learning mode a press opens the learning screen.
     * PieChartView.isLongClickModule, a static flag on the chart, switches release handling to
     * the long-press path.
     */
    private void setPanClick() {
        chartView.setOnFanClick(new OnFanItemClickListener() {
            @Override
            public void onFanClick(FanItem fanItem) {
                mId = fanItem.getId();
                // Learning mode: the arrow is shown as a highlight and the learning screen opens
                // for that direction.
                if (isLearn) {
                    switch (mId) {
                        case 0:
                            mDown.setVisibility(View.VISIBLE);
                            toLearnByNmber("down");
                            break;
                        case 1:
                            mLeft.setVisibility(View.VISIBLE);
                            toLearnByNmber("left");
                            break;
                        case 2:
                            mUp.setVisibility(View.VISIBLE);
                            toLearnByNmber("up");
                            break;
                        case 3:
                            mRight.setVisibility(View.VISIBLE);
                            toLearnByNmber("right");
                            break;
                        default:
                            break;
                    }
                } else {
                    // Control mode: an unlearned direction has its arrow disabled; a learned one
                    // is enabled and shown until onUp hides it.
                    switch (mId) {
                        case 0:
                            if (!mDownTag) {
                                mDown.setClickable(false);
                                mDown.setEnabled(false);
                            } else {
                                mDown.setEnabled(true);
                                mDown.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            if (!mLeftTag) {
                                mLeft.setEnabled(false);
                            } else {
                                mLeft.setEnabled(true);
                                mLeft.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            if (!mUpTag) {
                                mUp.setEnabled(false);
                            } else {
                                mUp.setEnabled(true);
                                mUp.setVisibility(View.VISIBLE);

                            }
                            break;
                        case 3:
                            if (!mRightTag) {
                                mRight.setEnabled(false);
                            } else {
                                mRight.setEnabled(true);
                                mRight.setVisibility(View.VISIBLE);

                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFanLongClick(FanItem fanItem) {
                mId = fanItem.getId();
                // A long press only acts outside learning mode while the chart is in long-press
                // mode. It shows or disables the arrow in the same way as a click.
                if (!isLearn && PieChartView.isLongClickModule) {
                    LogUtils.INSTANCE.i("OnTouchListener", "处理长按---处理" + mId);
                    switch (mId) {
                        case 0:
                            if (!mDownTag) {
                                mDown.setClickable(false);
                                mDown.setEnabled(false);
                            } else {
                                mDown.setEnabled(true);
                                mDown.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            if (!mLeftTag) {
                                mLeft.setEnabled(false);
                            } else {
                                mLeft.setEnabled(true);
                                mLeft.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            if (!mUpTag) {
                                mUp.setEnabled(false);
                            } else {
                                mUp.setEnabled(true);
                                mUp.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 3:
                            if (!mRightTag) {
                                mRight.setEnabled(false);
                            } else {
                                mRight.setEnabled(true);
                                mRight.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onUp(FanItem fanItem) {
                // fanItem can be null on release; the id from the press is then kept.
                if (fanItem != null) {
                    mId = fanItem.getId();
                }
                final int upId = mId;
                // Learning mode hides the highlight after 200 ms and sends nothing.
                if (isLearn) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (upId) {
                                case 0:
                                    mDown.setVisibility(View.INVISIBLE);
                                    break;
                                case 1:
                                    mLeft.setVisibility(View.INVISIBLE);
                                    break;
                                case 2:
                                    mUp.setVisibility(View.INVISIBLE);
                                    break;
                                case 3:
                                    mRight.setVisibility(View.INVISIBLE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 200);
                } else if (PieChartView.isLongClickModule) {
                    // A long-press release hides the arrow at once and sends no command from this
                    // handler.
                    LogUtils.INSTANCE.i("OnTouchListener", "处理长按---处理抬起" + mId);
                    switch (mId) {
                        case 0:
                            mDown.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            mLeft.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            mUp.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            mRight.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Plain click: after 200 ms a learned direction sends its command and the
                    // arrow is hidden. Example: releasing sector 2 with mUpTag true sends "up";
                    // with mUpTag false it only hides mUp.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.INSTANCE.i("OnTouchListener", "点击---处理抬起" + upId);
                            switch (upId) {
                                case 0:
                                    if (mDownTag) {
                                        subsetControl("down");
                                    }
                                    mDown.setVisibility(View.INVISIBLE);
                                    break;
                                case 1:
                                    if (mLeftTag) {
                                        subsetControl("left");
                                    }
                                    mLeft.setVisibility(View.INVISIBLE);
                                    break;
                                case 2:
                                    if (mUpTag) {
                                        subsetControl("up");
                                    }
                                    mUp.setVisibility(View.INVISIBLE);
                                    break;
                                case 3:
                                    if (mRightTag) {
                                        subsetControl("right");
                                    }
                                    mRight.setVisibility(View.INVISIBLE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 200);
                }
            }

        });

    }

    /**
     * The direction pad is wired in setPanClick, not here. progressRl has no case in onClick, but
     * giving it a listener makes it clickable, so touches on the overlay do not reach the keys
     * beneath it.
     */
    private void initListener() {
        mOpenClose.setOnClickListener(this);
        mNoVoice.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mMenu.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSignal.setOnClickListener(this);
        mAuto.setOnClickListener(this);
        mReset.setOnClickListener(this);
        mVolAdd.setOnClickListener(this);
        mVolReduce.setOnClickListener(this);
        mChAdd.setOnClickListener(this);
        mChReduce.setOnClickListener(this);
        loadBackTv.setOnClickListener(this);
        tv_cancel_load.setOnClickListener(this);
        progressRl.setOnClickListener(this);
        rl_learn_guide.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Learning mode: each key opens LearnGuideA2Activity with the same operation name that
        // setIsLearned and subsetControl use, so the learned key is recognised by name in the next
        // key list.
        if (isLearn) {
            switch (v.getId()) {

                case R.id.tv_tv_volreduce://音量-
                    toLearnByNmber("volminus");
                    break;
                case R.id.tv_auto://自动调整
                    toLearnByNmber("auto");
                    break;
                case R.id.tv_tv_chadd://大小+
                    toLearnByNmber("zoomplus");
                    break;
                case R.id.tv_no_voice://静音
                    toLearnByNmber("mute");
                    break;
                case R.id.tv_reset://重置
                    toLearnByNmber("reset");
                    break;
                case R.id.tv_tv_voladd://音量+
                    toLearnByNmber("volplus");
                    break;
                case R.id.tv_tv_menu://菜单
                    toLearnByNmber("menu");
                    break;
                case R.id.tv_tv_ok://ok
                    toLearnByNmber("ok");
                    break;
                case R.id.tv_tv_chreduce://大小-
                    toLearnByNmber("zoomminus");
                    break;
                case R.id.tv_tv_open://开关
                    toLearnByNmber("power");
                    break;
                case R.id.tv_tv_back://返回
                    toLearnByNmber("exit");
                    break;
                case R.id.tv_tv_signal://输入选择
                    toLearnByNmber("signal");
                    break;
                // Stores true under ziId + "028", so the learning guide shows on the next key-list
                // reply. It then posts EventCloseEntity and finishes the activity.
                case R.id.tv_load_back:
                    SharedpreferencesUtil.save(ziId + "028", true);
                    EventBus.getDefault().post(new EventCloseEntity("关闭"));
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        } else {
            // Control mode. Keys greyed out by controlShowAlph are disabled and do not receive
            // clicks here.
            switch (v.getId()) {
                case R.id.tv_tv_volreduce://音量-
                    subsetControl("volminus");
                    break;
                case R.id.tv_auto://自动调整
                    subsetControl("auto");
                    break;
                case R.id.tv_tv_chadd://大小+
                    subsetControl("zoomplus");
                    break;
                case R.id.tv_no_voice://静音
                    subsetControl("mute");
                    break;
                case R.id.tv_reset://重置
                    subsetControl("reset");
                    break;
                case R.id.tv_tv_voladd://音量+
                    subsetControl("volplus");
                    break;
                case R.id.tv_tv_menu://菜单
                    subsetControl("menu");
                    break;
                case R.id.tv_tv_ok://ok
                    subsetControl("ok");
                    break;
                case R.id.tv_tv_chreduce://大小-
                    subsetControl("zoomminus");
                    break;
                case R.id.tv_tv_open://开关
                    // Power follows the indicator. A visible green circle means the device is on,
                    // so "poweroff" is sent; otherwise "power" is sent. setIsLearned accepts
                    // either name as the power key.
                    if (greenCircle.getVisibility() == View.VISIBLE) {
                        subsetControl("poweroff");
                    } else {
                        subsetControl("power");
                    }
                    break;
                case R.id.tv_tv_back://返回
                    subsetControl("exit");
                    break;
                case R.id.tv_tv_signal://输入选择
                    subsetControl("signal");
                    break;
                case R.id.tv_load_back:
                    SharedpreferencesUtil.save(ziId + "028", true);
                    EventBus.getDefault().post(new EventCloseEntity("关闭"));
                    getActivity().finish();
                    break;
                // Cancel is only handled outside learning mode. On success cancelDownload finishes
                // the activity; on failure the error is shown as a toast.
                case R.id.tv_cancel_load:
                    cancelDownload();
                    break;
                // Dismissing the guide stores false under ziId + "028". Case 139 then keeps the
                // guide hidden unless a completed download has set isShowLearnGuide.
                case R.id.rl_learn_guide:
                    rl_learn_guide.setVisibility(View.GONE);
                    isShowLearnGuide = false;
                    SharedpreferencesUtil.save(ziId + "028", false);//不再显示学习引导
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delivers every message to callBackUiThread on the looper of the thread that created it;
     * onCreate creates it on the main thread. The fragment is held only weakly.
     */
    private static class UIHandle extends Handler {
        WeakReference<MovieCameraFragment> weakReference;

        public UIHandle(MovieCameraFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MovieCameraFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }

    /**
     * 修改设备名称
     */
    private void subsetModify(String deviceName) {
        // Renames the device on the server; an empty name is left out of the request. The name is
        // written into devicesBean before message 71 is built, because case 71 reads the title
        // back from devicesBean. Failures carry the server message or error text to case 72, which
        // shows it as a toast.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        instans.requestPostByAsyBody("subset/modify?", map, "{}",
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + response);
                        BaseVersion5Entity entty = JSON.parseObject(response, BaseVersion5Entity.class);
                        if (1 == entty.getFlag()) {
                            devicesBean.setDeviceName(deviceName);
                            // Messages are obtained from mHandler but passed straight to
                            // callBackUiThread. They run on whatever thread invokes this callback,
                            // not through the handler queue.
                            Message msg = mHandler.obtainMessage(71);
                            msg.obj = entty;
                            callBackUiThread(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(72);
                            msg.obj = entty.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message msg = mHandler.obtainMessage(72);
                        msg.obj = error;
                        callBackUiThread(msg);
                    }
                });
    }


    /**
     * 子设备控制
     */
    private void subsetControl(String key) {
        // Sends one key operation after calling ShakeUtil.setShake(). deviceType is fixed to
        // "028", while deviceModel and isVirtual come from the bean. A successful reply is not
        // passed on. A non-1 flag or a failure builds message 170, which callBackUiThread has no
        // case for.
        ShakeUtil.setShake();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "028");
        map.put("ziId", ziId);
        map.put("oper", key);
        map.put("isVirtual", devicesBean.isVirtual());
        instans.requestPostByAsyBody("subset/control?", map, "{}",
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + response);
                        SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
                        if (1 != entty.getFlag()) {
                            Message msg = mHandler.obtainMessage(170);
                            msg.obj = entty.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message msg = mHandler.obtainMessage(170);
                        msg.obj = error;
                        callBackUiThread(msg);
                    }
                });
    }

    private void toLearnByNmber(String number) {
        // Opens the learning screen for one operation name with request code 1004. The updated key
        // list is then fetched by onResume while isLearn is true.
        Intent learn = new Intent(getContext(), LearnGuideA2Activity.class);
        learn.putExtra("learnGuide", number);
        learn.putExtra("ziId", ziId);
        learn.putExtra("deviceId", devicesBean.getId());
        learn.putExtra("deviceModel", devicesBean.getDeviceModel());
        learn.putExtra("deviceType", "028");
        startActivityForResult(learn, 1004);
    }

    private void cancelDownload() {
        // Asks the server to stop the code download for this ziId. Success finishes the activity;
        // failure shows the error as a toast.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", "028");
        instans.requestPostByAsynewApi("infrared/yky/cancelDownload?", map,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.INSTANCE.i("cancelDownload", "ShareDeviceActivity onSuccess()" + response);
                        getActivity().finish();
                    }

                    @Override
                    public void onFail(String error) {
                        ToastUtil.show(error);
                    }
                });
    }

    private void callBackUiThread(Message msg) {
        // Central UI dispatcher keyed by msg.what. 139 is the key list, 71/72 rename, 23 delete,
        // 241 cloud state, 242 last state, 236 local control, 85/86 code-library save, 127
        // download progress, 260 download started, 136 reload failure, 24 delete failure and
        // 120/140 key list failure. Codes with no case, such as 170 and 243, go to default and
        // change nothing.
        switch (msg.what) {
            case 139:
                Key5Entity keys = (Key5Entity) msg.obj;
                // The tags are merged before the mode is chosen, so showLearn and controlShowAlph
                // see the new list.
                setIsLearned(keys);
                if (isLearn) {
                    showLearn();
                } else {
                    showControl();
                }
                // Closes the dialog that case 127 opened after a completed download.
                if (mLoadingDialog != null) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();//关闭学习加载
                    }
                }
                // The guide shows after a completed download, or when the preference stored under
                // ziId + "028" is true.
                if (isShowLearnGuide || SharedpreferencesUtil.get(ziId + "028")) {
                    rl_learn_guide.setVisibility(View.VISIBLE);
                } else {
                    rl_learn_guide.setVisibility(View.GONE);
                }
                break;
            case 71:
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
            case 23:
                ToastUtil.show("删除成功");
                delayFinish(2000);
                break;
            case 241:
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Pushes without a context or device type are dropped, then pushes for other
                // devices. Only type 028 with a non-empty openFlag reaches the indicator.
                if (nettyEntity.getContext() == null || TextUtils.isEmpty(nettyEntity.getContext().getDeviceType())) {
                    return;
                }
                if (!nettyEntity.getContext().getDeviceId().equals(devicesBean.getId())) {
                    return;
                }
                if (nettyEntity.getContext().getDeviceType() != null && nettyEntity.getContext().getDeviceType().equals("028")) {
                    if (TextUtils.isEmpty(nettyEntity.getContext().getLastInfo().getOpenFlag())) {
                        return;
                    }
                    // openFlag "1" shows the green circle, starts its pulse and shows a toast; any
                    // other value hides it. onClick reads this visibility to choose between power
                    // and poweroff.
                    if (nettyEntity.getContext().getLastInfo().getOpenFlag().equals("1")) {
                        greenCircle.setVisibility(View.VISIBLE);
                        greenCircle.startAnimation(mAlphaAnimation);
                        ToastUtil.show("投影仪已打开");
                    } else {
                        greenCircle.setVisibility(View.GONE);
                        greenCircle.clearAnimation();
                        ToastUtil.show("投影仪已关闭");
                    }
                }
                break;
            case 242:
                DeviceStateEntity entty = (DeviceStateEntity) msg.obj;
                // Same open/closed rule as case 241, but without a toast.
                if ("1".equals(entty.getData().getOpenFlag())) {
                    greenCircle.setVisibility(View.VISIBLE);
                    greenCircle.startAnimation(mAlphaAnimation);
                } else {
                    greenCircle.setVisibility(View.GONE);
                    greenCircle.clearAnimation();
                }
                break;
            case 236:
                String localS = msg.obj.toString();
                // Only the exact text "1" counts as local control.
                if (localS.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 24:
            case 86:
                ToastUtil.show((String) msg.obj);
                break;
            case 120:
            case 140:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 136:
                ToastUtil.show((String) msg.obj);
                showLoadDiaolog(getUserVisibleHint());
                break;
            case 85:
                ToastUtil.show("保存成功");
                break;
            case 127:
                NettyEntity nettyEntity1 = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Progress is loadNum / countNum as a truncated percentage. Example: loadNum 45
                // and countNum 120 give 0.375, so the bar shows 37. Only a ratio of exactly 1
                // counts as done. A countNum of 0 gives NaN or infinity, which never equals 1.
                // Both values must parse as integers.
                float countNum = Integer.parseInt(nettyEntity1.getCountNum());
                float loadNum = Integer.parseInt(nettyEntity1.getLoadNum());
                progressRl.setVisibility(View.VISIBLE);
                mProgressBar.setProgress((int) (loadNum / countNum * 100));
                if (loadNum / countNum == 1) {
                    // Completion clears isLoading, hides the overlay, flags the guide and opens a
                    // loading dialog unless one is showing. It fetches keys after 2 s (case 139
                    // then closes the dialog), resets cancelFlag to 0 so the reload dialog stops
                    // appearing, and posts CanloopEvent(false).
                    isLoading = false;
                    progressTv.setText(R.string.load_complete);
                    isShowLearnGuide = true;
                    progressRl.setVisibility(View.GONE);
                    if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                        initLoadDialog();
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            subsetGetControlKeys();
                        }
                    }, 2000);
                    devicesBean.setCancelFlag(0);
                    EventBus.getDefault().post(new CanloopEvent(isLoading));
                }
                break;
            case 260:
                // Download restarted: show the overlay; the bar then advances through case 127.
                progressRl.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets a tag to true for each known operation name in the reply. Unknown names are ignored,
     * and a null or empty list changes nothing. Names must not be null, since a switch on a null
     * String throws. Example: [power, up, volplus] sets mOpenCloseTag, mUpTag and mVolAddTag.
     */
    private void setIsLearned(Key5Entity entity) {
        List<Key5Entity.DataBean> beanList = entity.getData();
        if (beanList == null || beanList.size() == 0)
            return;
        for (int i = 0; i < beanList.size(); i++) {
            switch (beanList.get(i).getName()) {
                case "power":
                // Both operation names stand for the single power key.
                case "poweroff":
                    mOpenCloseTag = true;
                    break;
                case "mute":
                    mNoVoiceTag = true;
                    break;
                case "down":
                    mDownTag = true;
                    break;
                case "up":
                    mUpTag = true;
                    break;
                case "left":
                    mLeftTag = true;
                    break;
                case "right":
                    mRightTag = true;
                    break;
                case "ok":
                    mOkTag = true;
                    break;
                case "menu":
                    mMenuTag = true;
                    break;
                case "exit":
                    mBackTag = true;
                    break;
                case "volplus":
                    mVolAddTag = true;
                    break;
                case "volminus":
                    mVolReduceTag = true;
                    break;
                case "zoomplus":
                    mChAddTag = true;
                    break;
                case "zoomminus":
                    mChReduceTag = true;
                    break;
                case "signal":
                    mSignalTag = true;
                    break;
                case "auto":
                    mAutoTag = true;
                    break;
                case "reset":
                    mResetTag = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除子设备
     */
    private void deleteChildDevice(String deviceType, String ziId) {
        // Deletes the device, taking the device type from the bean. Success builds 23, which shows
        // a toast and calls delayFinish(2000). Failures build 24, which shows the error.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/delete?", map, "{}",
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + response);
                        SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
                        if (1 == entty.getFlag()) {
                            Message msg = mHandler.obtainMessage(23);
                            msg.obj = entty;
                            callBackUiThread(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(24);
                            msg.obj = entty.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message msg = mHandler.obtainMessage(24);
                        msg.obj = error;
                        callBackUiThread(msg);
                    }
                });
    }

    /**
     * Learning view. The title function becomes a text save button, the learning bar appears, and
     * every key is enabled at full opacity. Keys are checked in a fixed order: power, up, down,
     * left, right, OK, menu, back, vol+, vol-, zoom+, zoom-, signal, reset, auto, mute. The first
     * unlearned key is named and pulsed. Example: with power and up learned but not down, the bar
     * reads 向下 and mDown pulses. When all keys are learned, power is highlighted again.
     */
    private void showLearn() {
        mTitleView.setHeadFuntionTxt(R.string.save);
        mTitleView.setHeadFuntionGone();
        learningLl.setVisibility(View.VISIBLE);
        setLearnAlph();
        if (!mOpenCloseTag) {
            showTopTxtAndAlpha(getString(R.string.Switch), mOpenCloseBg);
            return;
        }
        if (!mUpTag) {
            showTopTxtAndAlpha("向上", mUp);
            return;
        }
        if (!mDownTag) {
            showTopTxtAndAlpha("向下", mDown);
            return;
        }
        if (!mLeftTag) {
            showTopTxtAndAlpha("向左", mLeft);
            return;
        }
        if (!mRightTag) {
            showTopTxtAndAlpha("向右", mRight);
            return;
        }
        if (!mOkTag) {
            showTopTxtAndAlpha("OK", mOkBg);
            return;
        }
        if (!mMenuTag) {
            showTopTxtAndAlpha("菜单", mMenuBg);
            return;
        }
        if (!mBackTag) {
            showTopTxtAndAlpha("返回", mBackBg);
            return;
        }
        if (!mVolAddTag) {
            showTopTxtAndAlpha("音量+", mVolAddBg);
            return;
        }
        if (!mVolReduceTag) {
            showTopTxtAndAlpha("音量-", mVolReduceBg);
            return;
        }
        if (!mChAddTag) {
            showTopTxtAndAlpha("大小+", mChAddBg);
            return;
        }
        if (!mChReduceTag) {
            showTopTxtAndAlpha("大小-", mChReduceBg);
            return;
        }
        if (!mSignalTag) {
            showTopTxtAndAlpha("输入选择", mSignalBg);
            return;
        }
        if (!mResetTag) {
            showTopTxtAndAlpha("重置", mResetBg);
            return;
        }
        if (!mAutoTag) {
            showTopTxtAndAlpha("自动调整", mAutoBg);
            return;
        }
        if (!mNoVoiceTag) {
            showTopTxtAndAlpha("静音", mNoVoiceBg);
            return;
        }
        showTopTxtAndAlpha(getString(R.string.Switch), mOpenCloseBg);
    }

    /**
     * Clears every highlight before starting the shared animation on tv, so only one key pulses at
     * a time.
     */
    private void showTopTxtAndAlpha(String txt, TextView tv) {
        learningLl.setVisibility(View.VISIBLE);
        learnInstruction.setText(txt);
        clearAlph();
        tv.startAnimation(mAlphaAnimation);
    }

    /**
     * Covers every view that showTopTxtAndAlpha can animate: the _Bg layers and the four arrows.
     */
    private void clearAlph() {
        mVolReduceBg.clearAnimation();
        mVolAddBg.clearAnimation();
        mChReduceBg.clearAnimation();
        mChAddBg.clearAnimation();
        mBackBg.clearAnimation();
        mSignalBg.clearAnimation();
        mAutoBg.clearAnimation();
        mResetBg.clearAnimation();
        mMenuBg.clearAnimation();
        mOkBg.clearAnimation();
        mRight.clearAnimation();
        mLeft.clearAnimation();
        mDown.clearAnimation();
        mUp.clearAnimation();
        mOpenCloseBg.clearAnimation();
        mNoVoiceBg.clearAnimation();
    }

    /**
     * Learning mode makes every key pressable, including unlearned ones, so any key can be chosen
     * for learning.
     */
    private void setLearnAlph() {
        mOpenClose.setAlpha(1f);
        mOpenClose.setEnabled(true);
        mNoVoice.setAlpha(1f);
        mNoVoice.setEnabled(true);
        mOk.setAlpha(1f);
        mOk.setEnabled(true);
        mBack.setAlpha(1f);
        mBack.setEnabled(true);
        mSignal.setAlpha(1f);
        mSignal.setEnabled(true);
        mAuto.setAlpha(1f);
        mAuto.setEnabled(true);
        mReset.setAlpha(1f);
        mReset.setEnabled(true);
        mMenu.setAlpha(1f);
        mMenu.setEnabled(true);
        mVolAdd.setAlpha(1f);
        mVolAdd.setEnabled(true);
        mVolReduce.setAlpha(1f);
        mVolReduce.setEnabled(true);
        mChAdd.setAlpha(1f);
        mChAdd.setEnabled(true);
        mChReduce.setAlpha(1f);
        mChReduce.setEnabled(true);
        mVolAddPic.setAlpha(1f);
        mVolRedPic.setAlpha(1f);
        mChAddPic.setAlpha(1f);
        mChRedPic.setAlpha(1f);
    }

    /**
     * Restores the menu icon, hides the learning bar, stops all highlights and greys out unlearned
     * keys.
     */
    private void showControl() {
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setHeadFuntionTxtGone();
        learningLl.setVisibility(View.GONE);
        clearAlph();
        controlShowAlph();

    }

    /**
     * Unlearned keys get alpha 0.5 and are disabled; learned keys get alpha 1 and are enabled. The
     * volume and zoom keys also dim or restore their icons. Arrows are not handled here; the
     * pie-chart handlers decide on each press.
     */
    private void controlShowAlph() {
        if (!mOpenCloseTag) {
            mOpenClose.setAlpha(0.5f);
            mOpenClose.setEnabled(false);
        } else {
            mOpenClose.setAlpha(1f);
            mOpenClose.setEnabled(true);
        }
        if (!mNoVoiceTag) {
            mNoVoice.setAlpha(0.5f);
            mNoVoice.setEnabled(false);
        } else {
            mNoVoice.setAlpha(1f);
            mNoVoice.setEnabled(true);
        }
        if (!mOkTag) {
            mOk.setAlpha(0.5f);
            mOk.setEnabled(false);
        } else {
            mOk.setAlpha(1f);
            mOk.setEnabled(true);
        }
        if (!mBackTag) {
            mBack.setAlpha(0.5f);
            mBack.setEnabled(false);
        } else {
            mBack.setAlpha(1f);
            mBack.setEnabled(true);
        }
        if (!mMenuTag) {
            mMenu.setAlpha(0.5f);
            mMenu.setEnabled(false);
        } else {
            mMenu.setAlpha(1f);
            mMenu.setEnabled(true);
        }
        if (!mVolAddTag) {
            mVolAdd.setAlpha(0.5f);
            mVolAddPic.setAlpha(0.5f);
            mVolAdd.setEnabled(false);
        } else {
            mVolAdd.setAlpha(1f);
            mVolAddPic.setAlpha(1f);
            mVolAdd.setEnabled(true);
        }
        if (!mVolReduceTag) {
            mVolReduce.setAlpha(0.5f);
            mVolRedPic.setAlpha(0.5f);
            mVolReduce.setEnabled(false);
        } else {
            mVolReduce.setAlpha(1f);
            mVolRedPic.setAlpha(1f);
            mVolReduce.setEnabled(true);
        }
        if (!mChAddTag) {
            mChAdd.setAlpha(0.5f);
            mChAddPic.setAlpha(0.5f);
            mChAdd.setEnabled(false);
        } else {
            mChAdd.setAlpha(1f);
            mChAddPic.setAlpha(1f);
            mChAdd.setEnabled(true);
        }
        if (!mChReduceTag) {
            mChReduce.setAlpha(0.5f);
            mChRedPic.setAlpha(0.5f);
            mChReduce.setEnabled(false);
        } else {
            mChReduce.setAlpha(1f);
            mChRedPic.setAlpha(1f);
            mChReduce.setEnabled(true);
        }
        if (!mSignalTag) {
            mSignal.setAlpha(0.5f);
            mSignal.setEnabled(false);
        } else {
            mSignal.setAlpha(1f);
            mSignal.setEnabled(true);
        }
        if (!mResetTag) {
            mReset.setAlpha(0.5f);
            mReset.setEnabled(false);
        } else {
            mReset.setAlpha(1f);
            mReset.setEnabled(true);
        }
        if (!mAutoTag) {
            mAuto.setAlpha(0.5f);
            mAuto.setEnabled(false);
        } else {
            mAuto.setAlpha(1f);
            mAuto.setEnabled(true);
        }
    }

    private void initLoadDialog() {
        // Replaces mLoadingDialog with a new, showing dialog; case 139 dismisses it.
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    /**
     * 获取控制键
     */
    private void subsetGetControlKeys() {
        // Fetches the learned key list for this device. Flag 1 builds 139, which updates the tags
        // and redraws for the current mode. Other flags build 140 and failures build 120; both
        // close the loading dialog and show the error. Called from initView, from onResume in
        // learning mode, on entering or leaving learning mode, and 2 s after a download.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "028");
        map.put("ziId", ziId);
        instans.requestGetByAsy("subset/getControlKeys?", map,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        Key5Entity entty = JSON.parseObject(response, Key5Entity.class);
                        if (1 == entty.getFlag()) {
                            Message msg = mHandler.obtainMessage(139);
                            msg.obj = entty;
                            callBackUiThread(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(140);
                            msg.obj = entty.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message msg = mHandler.obtainMessage(120);
                        msg.obj = error;
                        callBackUiThread(msg);
                    }
                });
    }

    private void infraredHistoryAdd(final String infraredCodeName, String model) {
        // Saves the current codes to the history under the given name, sending only deviceId and
        // name. Success builds 85, which shows a 保存成功 toast. A non-1 flag or a failure builds 86,
        // which shows the server message or error text.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("name", infraredCodeName);
        instans.requestPostByAsynewApi("infrared/history/add?", map,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.INSTANCE.i("infraredHistoryModify", "ShareDeviceActivity onSuccess()" + response);
                        SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
                        if (1 == entty.getFlag()) {
                            Message msg = mHandler.obtainMessage(85);
                            msg.obj = infraredCodeName;
                            callBackUiThread(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(86);
                            msg.obj = entty.getMsg();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message msg = mHandler.obtainMessage(86);
                        msg.obj = error;
                        callBackUiThread(msg);
                    }
                });
    }

}
