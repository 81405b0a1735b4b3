/*
 * Shows one sweeper device of type "005" and lets the user send its commands, learn missing
 * infrared keys, follow a code-library download and manage the device. Server requests all go
 * through NetWorkUtil: the learned key list, the last status, control, rename, delete, download
 * and save-to-library. Each result becomes a Message handled by callBackUiThread, the single place
 * where views change. EventBus events arrive on the main thread and reach the same method through
 * UIHandle. The key list from selectConnDevicePushkey sets per-key flags that decide which buttons
 * work in control mode and which key is highlighted next in learn mode, while isLearn and
 * isLoading gate most taps.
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
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.database.entity.entitya2.KeyEntity;
import com.mivoria.z1.database.entity.entitya2.LearnWhatEvent;
import com.mivoria.z1.database.entity.entitya2.LoadEvent;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.device.tv.FanItem;
import com.mivoria.z1.device.tv.OnFanItemClickListener;
import com.mivoria.z1.device.tv.PieChartView;
import com.mivoria.z1.devicea2.sweepa2.SweepLearnGuideA2Activity;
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
 * 扫地机
 */
public class SweepA2Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Switches every tap handler between opening a learn guide for the tapped key and sending that
     * key. Only the title bar's function menu changes it, and onResume refetches the key list
     * while it is true.
     */
    private boolean isLearn = false;//学习中,否则控制
    /**
     * True while a code download for this device runs. It is set in initView from the arguments
     * and cleared in case 127 at 100 percent. While it is true, the title bar's back and menu taps
     * are ignored.
     */
    private boolean isLoading = false;//是否加载中
    /**
     * Makes the save-to-library dialog appear at most once per fragment instance after a download
     * completes.
     */
    private boolean isShow = true;//是否第一次显示

    /**
     * Set by getInstance and also stored in the arguments Bundle, from which a recreated fragment
     * gets it back in onCreate; otherwise initView asks DeviceControlByRoomActivity.getDeviceBean.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private String sweepName;// 设备名称
    /**
     * String form of devicesBean.getCancelFlag(). The value "1" makes showLoadDiaolog offer a
     * reload, and case 127 sets the bean's flag to 0 once a download completes.
     */
    private String cancelFlag;//是否下载 取消
    private LinearLayout fanContinueLearnLl;
    private LinearLayout fanTopLl;
    private View fragView;
    private TitleView mTitleView;
    private String userId;
    /**
     * Host id copied from devicesBean. It is sent as ziId with most requests and as macId for the
     * download. With the suffix "005" it also forms the SharedpreferencesUtil key for the learn
     * guide overlay.
     */
    private String ziId;

    //扫地机控制
    private TextView mDown, mLeft, mUp, mRight;
    /**
     * Mode buttons: open/close, ok (sends "charge"), along (sends "edgewise") and strong.
     * showControl dims and disables them when their key is not learned.
     */
    private TextView mOpenClose, mAlong, mOk, mStrong;
    /**
     * Background views that pulse in learn mode to point at the next unlearned mode key; clearAlph
     * stops them.
     */
    private TextView mOpenCloseBg, mAlongBg, mOkBg, mStrongBg;
    /**
     * Check marks that learnShowMark shows for keys flagged through case 213 and that clearMark
     * hides.
     */
    private ImageView mDownMark, mLeftMark, mUpMark, mRightMark;
    private ImageView mOpenCloseMark, mOkMark, mAlongMark, mStrongMark;
    /**
     * Round four-sector pad for the direction keys; the fan callbacks map sector id 0 to down, 1
     * to left, 2 to up and 3 to right.
     */
    private PieChartView chartView;
    /**
     * Id of the last touched sector, overwritten on each click, long click and release. The
     * delayed runnables in onUp read a copy taken at release, so a new touch within 200 ms does
     * not change which sector they act on.
     */
    public int mId;
    /**
     * One pulse animation reused for the online indicator and for the learn highlights.
     */
    private AlphaAnimation mAlphaAnimation;
    /**
     * Every event handler and network callback builds its Message from this handler, so it must
     * exist before either can fire.
     */
    private UIHandle mHandler;
    /**
     * These eight tags become true when the server's learned key list holds the matching pushKey
     * (case 139). No code here sets them back to false, so a key reported once stays learned for
     * the life of the fragment.
     */
    private boolean mOpenCloseTag;
    private boolean mAlongTag;
    private boolean mOkTag;
    private boolean mUpTag;
    private boolean mDownTag;
    private boolean mLeftTag;
    private boolean mRightTag;
    private boolean mStrongTag;
    /**
     * Set by case 213 from a key number "1" to "8"; only learnShowMark reads them.
     */
    private boolean isOpenLearn = false;
    private boolean isAlongLearn = false;
    private boolean isOkLearn = false;
    private boolean isUpLearn = false;
    private boolean isDownlearn = false;
    private boolean isLeftLearn = false;
    private boolean isRightLearn = false;
    private boolean isStrongLearn = false;
    private LinearLayout learningLl;
    private RelativeLayout progressRl;
    private TextView progressTv;
    private HorizontalProgressBarWithNumber mProgressBar;
    private TextView loadBackTv;
    private LoadingDialog mLoadingDialog;
    private ImageView greenCircle;
    private TextView learnInstruction;
    private ImageView localControlIv;
    private RelativeLayout rl_learn_guide;
    /**
     * Forces the learn guide overlay on the next key-list refresh after a download completes.
     * Tapping the overlay clears it.
     */
    private boolean isShowLearnGuide = false;
    /**
     * Set once initView has run, so a showLoadDiaolog triggered by setUserVisibleHint before the
     * views exist does nothing.
     */
    private boolean isInit = false;
    /**
     * Page index in the host activity, used only to recover a missing devicesBean.
     */
    private int curPos;
    private TextView tv_cancel_load;
    private TextView tv_tv_ok;

    /**
     * Builds the fragment by setting fields directly and keeping them in the arguments Bundle.
     * initView still reads loadStatus and loadErrorType from getArguments(), so the caller must
     * also add both keys to it before the view is created.
     */
    public static SweepA2Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        SweepA2Fragment fragView = new SweepA2Fragment();
        fragView.devicesBean = devicesBean;
        fragView.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragView.setArguments(args);
        return fragView;
    }

    //APP控制广播
    public void onEventMainThread(AppControlEvent event) {
        // greenrobot EventBus calls onEventMainThread methods on the main thread. The raw message
        // goes on as what 241, and callBackUiThread then updates the online indicator from it.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    //本地控制广播
    public void onEventMainThread(LocalControlEvent event) {
        // Forwarded as what 236: a payload of "1" shows the local control icon, and any other
        // value hides it.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    //下载广播
    public void onEventMainThread(LoadEvent event) {
        String msg = event.getMsg();
        // The message is parsed here only to filter by type: other device types are dropped, and
        // "005" messages go on as what 127. The raw JSON is forwarded and parsed again in
        // callBackUiThread.
        NettyEntity data = JSON.parseObject(msg, NettyEntity.class);
        if (data.getDeviceType().equals("005")) {
            LogUtils.INSTANCE.e("nettyUtilSweep", msg);
            Message message = new Message();
            message.what = 127;
            message.obj = msg;
            mHandler.sendMessage(message);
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
        // Registered in onCreate and unregistered in onDestroy, so events also reach the fragment
        // while its view is gone between those two calls.
        EventBus.getDefault().register(this);
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initView must run before initListener, because the listeners
        // attach to the views that initView finds.
        fragView = View.inflate(getActivity(), R.layout.activity_sweep_a2, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visibility change of the page rechecks whether the reload prompt is needed;
        // showLoadDiaolog ignores calls made before initView.
        showLoadDiaolog(getUserVisibleHint());
    }

    /**
     * Shows a prompt that cannot be cancelled when the page is visible, initialized and the cancel
     * flag is "1"; CanloopEvent(true) is posted first. Button 0 finishes the host activity and
     * button 1 restarts the download through reloadInfrared. Because setUserVisibleHint and
     * initView both call it, the prompt comes back each time the page becomes visible while the
     * flag stays "1".
     */
    private void showLoadDiaolog(boolean isVisibleToUser) {

        if (isVisibleToUser && isInit) {
            // Concatenating with an empty string turns the flag into a String so it can be
            // compared with "1".
            cancelFlag = devicesBean.getCancelFlag() + "";
            if (cancelFlag.equals("1")) {
                EventBus.getDefault().post(new CanloopEvent(true));
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 0) {
                            getActivity().finish();
                        } else if (position == 1) {
                            reloadInfrared("005");
                        }
                    }
                });
                dialog.setContent(R.string.Data_not_downloaded_reloaded);
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the page refreshes the online indicator. In learn mode the key list is
        // refetched as well, which is how a key learned in SweepLearnGuideA2Activity shows up
        // after that activity closes.
        queryDeviceLastInfo(devicesBean.getId(), "005");
        if (isLearn) {
            selectConnDevicePushkey();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * GETs the device's last status. Only a reply flag of 1 reaches case 242; a failure reaches
     * case 243, which leaves the views unchanged.
     */
    private void queryDeviceLastInfo(String deviceId, String deviceType) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);

        util.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity entity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == entity.getFlag()) {
                    // The Message comes from mHandler but is passed straight to callBackUiThread
                    // instead of being queued; every other request callback here does the same.
                    Message message = mHandler.obtainMessage(242);
                    message.obj = entity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(243);
                message1.obj = message;
                callBackUiThread(message1);
            }

        });
    }

    //初始化
    private void initView(View fragView) {
        // isInit is set first so that the showLoadDiaolog call at the end of this method can act.
        isInit = true;
        // devicesBean is null when the fragment was not built by getInstance; the host activity
        // supplies it by page index.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        sweepName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();

        // loadStatus "1" counts as loading only when this page is visible and loadErrorType is
        // "005"; CanloopEvent(true) then announces it. get(...).toString() throws a
        // NullPointerException if either key is absent from the arguments.
        String status = getArguments().get("loadStatus").toString();
        //1代表下载中,其他情况是未下载或者下载完成了
        if (status.equals("1") && getUserVisibleHint() && (getArguments().get("loadErrorType").toString().equals("005"))) {
            isLoading = true;
            EventBus.getDefault().post(new CanloopEvent(isLoading));
        } else {
            isLoading = false;
        }
        ((DeviceCollectCheckBox) fragView.findViewById(R.id.tv_device_collect)).setDevicesBean(devicesBean);

        rl_learn_guide = fragView.findViewById(R.id.rl_learn_guide);
        tv_tv_ok = fragView.findViewById(R.id.tv_tv_ok);

        localControlIv = (ImageView) fragView.findViewById(R.id.iv_local_control);

        greenCircle = (ImageView) fragView.findViewById(R.id.iv_online_green_circle);

        learnInstruction = (TextView) fragView.findViewById(R.id.tv_learn_instruction);

        //底部-正在学习
        learningLl = (LinearLayout) fragView.findViewById(R.id.ll_learning);
        //正在学习-返回
        loadBackTv = (TextView) fragView.findViewById(R.id.tv_load_back);
        tv_cancel_load = fragView.findViewById(R.id.tv_cancel_load);

        mDown = (TextView) fragView.findViewById(R.id.iv_down);
        mLeft = (TextView) fragView.findViewById(R.id.iv_left);
        mUp = (TextView) fragView.findViewById(R.id.iv_up);
        mRight = (TextView) fragView.findViewById(R.id.iv_right);

        mOpenClose = (TextView) fragView.findViewById(R.id.tv_sweep_open);
        mOk = (TextView) fragView.findViewById(R.id.tv_sweep_ok);
        mAlong = (TextView) fragView.findViewById(R.id.tv_along);
        mStrong = (TextView) fragView.findViewById(R.id.tv_strong);

        mOpenCloseBg = (TextView) fragView.findViewById(R.id.tv_sweep_open_bg);
        mOkBg = (TextView) fragView.findViewById(R.id.tv_sweep_ok_bg);
        mAlongBg = (TextView) fragView.findViewById(R.id.tv_along_bg);
        mStrongBg = (TextView) fragView.findViewById(R.id.tv_strong_bg);
        mDownMark = (ImageView) fragView.findViewById(R.id.iv_down_bg);
        mLeftMark = (ImageView) fragView.findViewById(R.id.iv_left_bg);
        mUpMark = (ImageView) fragView.findViewById(R.id.iv_up_bg);
        mRightMark = (ImageView) fragView.findViewById(R.id.iv_right_bg);
        mOpenCloseMark = (ImageView) fragView.findViewById(R.id.tv_sweep_open_mark);
        mOkMark = (ImageView) fragView.findViewById(R.id.tv_sweep_ok_mark);
        mAlongMark = (ImageView) fragView.findViewById(R.id.tv_along_mark);
        mStrongMark = (ImageView) fragView.findViewById(R.id.tv_strong_mark);

        //圆形
        chartView = (PieChartView) fragView.findViewById(R.id.pieChartView);
        // Four equal sectors of 90 add up to a full circle of 360, starting at position 0 with all
        // colors 0. mHandler is handed to the chart as well.
        double[] values = {90, 90, 90, 90};
        int[] colors = {0, 0, 0, 0};
        double startPosition = 0;
        chartView.setFanClickAbleData(values, colors, startPosition, mHandler);
        setPanClick();

        progressRl = (RelativeLayout) fragView.findViewById(R.id.rl_progress_top);
        progressTv = (TextView) fragView.findViewById(R.id.tv_progress_top);
        mProgressBar = (HorizontalProgressBarWithNumber) fragView.findViewById(R.id.pg_horizontal_fan);

        mTitleView = (TitleView) fragView.findViewById(R.id.title_sweep_a2);
        mTitleView.clearBackGroud();
        // The title comes from getDeviceBrand, not from the device name; an empty brand falls back
        // to the fixed title.
        if (!sweepName.isEmpty()) {
            mTitleView.setHead(sweepName);
        } else {
            mTitleView.setHead("扫地机");
        }

        // Loaded once here; the same instance is started on whichever view is highlighted.
        mAlphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_device);

        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Back is ignored while a download runs; tv_load_back is the way out in that
                // state.
                if (!isLoading) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFunction() {
                // In a virtual home the menu only shows tips, and during a download it does
                // nothing. In learn mode the button ends learning: isLearn is cleared before the
                // key list is refetched so case 139 redraws control mode, and CanloopEvent(false)
                // follows. Otherwise a bottom sheet of actions opens.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                if (!isLoading) {
                    if (isLearn) {
                        isLearn = false;
                        selectConnDevicePushkey();
                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                    } else {
                        DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new Callback() {
                            @Override
                            public void callback(int position) {
                                // Sheet positions: 1 deletes after a confirmation, 2 saves to the
                                // code library, 3 opens VoiceDeclareActivity with tag "005", 4
                                // enters learn mode, 5 renames, and 7 opens
                                // DeviceOtherNameActivity with the device ids. Any other position
                                // does nothing. Actions that change data show tips instead when
                                // ziId belongs to a virtual home.
                                switch (position) {
                                    case 1:
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                                            @Override
                                            public void callback(int position) {
                                                if (position == 1) {
                                                    deleteChildDevice("005",ziId);
                                                }
                                            }
                                        });
                                        dialog.setContent(R.string.sure_delete_device);
                                        dialog.setCancleBtn(R.string.cancel);
                                        dialog.setSureBtn(R.string.sure);
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        break;
                                    case 2:
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        showSavecode();
                                        break;
                                    case 3:
                                        Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                        intent.putExtra("tag", "005");
                                        startActivity(intent);
                                        break;
                                    case 4:
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        // Learn mode starts by setting the flag and refetching
                                        // keys; case 139 then calls showLearn instead of
                                        // showControl.
                                        isLearn = true;
                                        selectConnDevicePushkey();
                                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                                        break;
                                    case 5:
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                            return;
                                        }
                                        ConfirmNameDialog dialog2 = new ConfirmNameDialog(getContext(), new Callback1() {
                                            @Override
                                            public void callback(int position, final String positioName) {
                                                if (position == 1) {
                                                    // A name that is blank after trimming is ignored
                                                    // without a message.
                                                    if (TextUtils.isEmpty(positioName.trim())) return;
                                                    subsetModify(positioName);
                                                }
                                            }
                                        });
                                        // Rename input is limited to 12 ems and prefilled with the
                                        // current title text.
                                        dialog2.setMaxEms(12);
                                        dialog2.setOldName(mTitleView.getHead());
                                        dialog2.setContent("修改设备名称");
                                        dialog2.setCancleBtn(R.string.cancel);
                                        dialog2.setSureBtn(R.string.sure);
                                        dialog2.setCancelable(false);
                                        dialog2.show();
                                        break;
                                    case 7:
                                        Intent intent2 = new Intent(getContext(), DeviceOtherNameActivity.class);
                                        intent2.putExtra("ziId", ziId);
                                        intent2.putExtra("deviceType", devicesBean.getDeviceType());
                                        intent2.putExtra("deviceModel", devicesBean.getDeviceModel());
                                        intent2.putExtra("addressId", devicesBean.getAddressId());
                                        intent2.putExtra("deviceId", devicesBean.getId());
                                        startActivity(intent2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                        // Laid out as a full-width sheet pinned to the bottom of the window.
                        dialog.setContent("保存到码库");
                        dialog.setCancelable(false);
                        Window window = dialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置窗体宽度为充满全屏
                        window.setAttributes(lp);
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFunctionText() {

            }
        });

        // While loading, the progress strip is shown and the key list is not fetched yet; case 127
        // fetches it 2 seconds after the download reaches 100 percent. Otherwise the key list is
        // fetched immediately.
        if (isLoading) {
            progressRl.setVisibility(View.VISIBLE);
        } else {
            progressRl.setVisibility(View.GONE);
            selectConnDevicePushkey();
        }
        // Covers the case where the page is already visible when the view is created, since
        // setUserVisibleHint ran before isInit was set.
        showLoadDiaolog(getUserVisibleHint());
    }

    /**
     * Asks for a library name prefilled with the device brand. A blank name shows a toast and
     * saves nothing, and a confirmed name goes to infraredHistoryAdd together with the model the
     * dialog returns.
     */
    private void showSavecode() {
        SaveCodeDialog dialog1 = new SaveCodeDialog(getContext(), new Callback3() {
            @Override
            public void callback(int position, final String positioName, String model) {
                if (position == 1) {
                    if (TextUtils.isEmpty(positioName.trim())) {
                        ToastUtil.show("请输入码库名称");
                        return;
                    }
                    infraredHistoryAdd(positioName, model);
                }
            }
        });
        dialog1.setOldName(devicesBean.getDeviceBrand());
        dialog1.setCancleBtn("不用了");
        dialog1.setSureBtn(R.string.sure);
        dialog1.setCancelable(false);
        dialog1.show();
    }

    /**
     * Requests a fresh code download for this host and the device rid. Any parsed reply leads to
     * case 261, which shows the progress strip so that later LoadEvent progress (case 127) is
     * visible. A failure is sent as what 136, which shows the error.
     */
    private void reloadInfrared(String deviceType) {
        NettyClient.getInstance();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("macId", ziId);
        map.put("deviceType", deviceType);
        map.put("rid", devicesBean.getRid());
        util.requestPostByAsynewApi("infrared/yky/download?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("reloadInfrared", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message message = mHandler.obtainMessage(261);
                message.obj = entty;
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(136);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Only the mode buttons, the progress strip and the loading and guide views use this click
     * listener. The four direction keys are driven by the pie chart callbacks instead.
     */
    private void initListener() {
        mOpenClose.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mStrong.setOnClickListener(this);
        mAlong.setOnClickListener(this);
        progressRl.setOnClickListener(this);
        loadBackTv.setOnClickListener(this);
        tv_cancel_load.setOnClickListener(this);
        tv_tv_ok.setOnClickListener(this);
        rl_learn_guide.setOnClickListener(this);
    }

    /**
     * Each sector touch produces a press callback (onFanClick or onFanLongClick) and a release
     * callback (onUp). The static flag PieChartView.isLongClickModule chooses which press path
     * runs in control mode. In learn mode a press opens the learn guide for that direction and the
     * release hides its highlight.
     */
    private void setPanClick() {

        chartView.setOnFanClick(new OnFanItemClickListener() {
            @Override
            public void onFanClick(FanItem fanItem) {

                mId = fanItem.getId();
                // Sector to learn number: down 3, left 4, up 2, right 5. These match the pushKey
                // values "03", "04", "02" and "05" that case 139 reads.
                if (isLearn) {
                    switch (mId) {
                        case 0:
                            mDown.setVisibility(View.VISIBLE);
                            toLearnByNmber(3);
                            break;
                        case 1:
                            mLeft.setVisibility(View.VISIBLE);
                            toLearnByNmber(4);
                            break;
                        case 2:
                            mUp.setVisibility(View.VISIBLE);
                            toLearnByNmber(2);
                            break;
                        case 3:
                            mRight.setVisibility(View.VISIBLE);
                            toLearnByNmber(5);
                            break;
                        default:
                            break;
                    }

                } else {
                    // Short-click press in control mode: a learned direction is enabled and its
                    // pressed overlay shown, while an unlearned one is only disabled. The command
                    // itself is sent on release in onUp.
                    if (!PieChartView.isLongClickModule) {
                        LogUtils.INSTANCE.i("OnTouchListener", "点击---处理" + mId);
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
            }

            @Override
            public void onFanLongClick(FanItem fanItem) {
                mId = fanItem.getId();

                // The long-click press mirrors the short-click press handling. On release this
                // path only hides the overlay and never sends a command.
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

                mId = fanItem.getId();
                final int upId = mId;
                if (isLearn) {
                    // In learn mode the highlight is hidden 200 ms after release, so even a quick
                    // tap shows it briefly.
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
                } else {
                    if (!PieChartView.isLongClickModule) {
                        // Short-click release: after 200 ms a learned direction is sent, and the
                        // overlay is hidden either way. In local control it vibrates and then
                        // sends that direction's fixed code through
                        // NettyManager.sendBleMsg2Server. Otherwise subsetControl sends the
                        // direction word. An unlearned direction sends nothing.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.INSTANCE.i("OnTouchListener", "点击---处理抬起" + upId);
                                switch (upId) {
                                    case 0:
                                        if (mDownTag) {
                                            if (Constans.isLocalControl) {
                                                ShakeUtil.setShake();
                                                NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0503"));
                                            } else {
                                                subsetControl("down");
                                            }
                                        }
                                        mDown.setVisibility(View.INVISIBLE);

                                        break;
                                    case 1:
                                        if (mLeftTag) {
                                            if (Constans.isLocalControl) {
                                                ShakeUtil.setShake();
                                                NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0504"));
                                            } else {
                                                subsetControl("left");
                                            }
                                        }
                                        mLeft.setVisibility(View.INVISIBLE);

                                        break;
                                    case 2:
                                        if (mUpTag) {
                                            if (Constans.isLocalControl) {
                                                ShakeUtil.setShake();
                                                NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0502"));
                                            } else {
                                                subsetControl("up");
                                            }
                                        }
                                        mUp.setVisibility(View.INVISIBLE);

                                        break;
                                    case 3:
                                        if (mRightTag) {
                                            if (Constans.isLocalControl) {
                                                ShakeUtil.setShake();
                                                NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0505"));
                                            } else {
                                                subsetControl("right");
                                            }
                                        }
                                        mRight.setVisibility(View.INVISIBLE);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, 200);
                    } else {
                        // Release after a long press: the overlay is hidden at once and no command
                        // is sent.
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

                    }

                }
            }
        });
    }

    /**
     * Opens SweepLearnGuideA2Activity for key number num (1 open/close, 2 up, 3 down, 4 left, 5
     * right, 6 ok, 7 along, 8 strong, as the callers use them), passing the ids needed to learn
     * it. It is started for a result with request code 1004, and the refetch in onResume shows the
     * newly learned key.
     */
    private void toLearnByNmber(int num) {
        Intent intent = new Intent(getContext(), SweepLearnGuideA2Activity.class);
        intent.putExtra("learnGuide", num);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "005");
        intent.putExtra("deviceId", devicesBean.getId());
        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onClick(View v) {
        // In learn mode the four mode buttons open their learn guides; tv_load_back still exits,
        // and other taps are ignored.
        if (isLearn) {
            switch (v.getId()) {
                case R.id.tv_sweep_open:
                    toLearnByNmber(1);
                    break;
                case R.id.tv_sweep_ok:
                    toLearnByNmber(6);
                    break;
                case R.id.tv_along:
                    toLearnByNmber(7);
                    break;
                case R.id.tv_strong:
                    toLearnByNmber(8);
                    break;
                case R.id.tv_load_back:
                    // Leaving mid-load stores true under ziId + "005" so the learn guide overlay
                    // appears on a later key-list refresh. It then posts EventCloseEntity and
                    // finishes the host activity.
                    SharedpreferencesUtil.save(ziId+"005", true);
                    EventBus.getDefault().post(new EventCloseEntity("关闭"));
                    getActivity().finish();
                    break;
            }
        } else {
            switch (v.getId()) {

                // Dismissing the overlay clears both the in-memory flag and the stored one, so
                // later refreshes keep it hidden.
                case R.id.rl_learn_guide:
                    rl_learn_guide.setVisibility(View.GONE);
                    isShowLearnGuide = false;
                    SharedpreferencesUtil.save(ziId + "005", false);
                    break;

                case R.id.tv_sweep_open:
                    // All mode buttons follow one pattern. When Constans.isLocalControl is set,
                    // they vibrate and send a fixed code through NettyManager. Otherwise
                    // subsetControl sends an oper word ("power", "charge", "edgewise" or
                    // "strong"). Buttons that showControl disabled never receive the click.
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0506"));
                    } else {
                        subsetControl("power");
                    }
                    break;

                case R.id.tv_sweep_ok:
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0501"));
                    } else {
                        subsetControl("charge");
                    }
                    break;
                case R.id.tv_along:
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0507"));
                    } else {
                        subsetControl("edgewise");
                    }
                    break;
                case R.id.tv_strong:
                    if (Constans.isLocalControl) {
                        ShakeUtil.setShake();
                        NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("0508"));
                    } else {
                        subsetControl("strong");
                    }
                    break;
                case R.id.tv_load_back:
                    SharedpreferencesUtil.save(ziId+"005", true);
                    EventBus.getDefault().post(new EventCloseEntity("关闭"));
                    getActivity().finish();
                    break;
                case R.id.tv_cancel_load:
                    cancelDownload();
                    break;
            }
        }
    }

    /**
     * Asks the server to stop the download for this host and type "005", and closes the host
     * activity on success. A failure leaves the screen as it is.
     */
    private void cancelDownload() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", "005");
        util.requestPostByAsynewApi("infrared/yky/cancelDownload?", map, new NetWorkUtil.ReqCallBack() {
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
     * Central dispatcher on msg.what, reached from UIHandle for EventBus events and directly from
     * request callbacks. Codes: 23/24 delete, 71/72 rename, 85/86 save to library, 127 download
     * progress, 139/140 key list, 170 control failure, 213 learned key, 236 local control, 241 app
     * control, 242/243 last status, 261 download accepted.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 23: //异步删除成功，主线程返回
                ToastUtil.show("删除成功");
                // Finishes through the inherited delayFinish with 2000, after the success toast.
                delayFinish(2000);
                break;
            case 24: //异步删除失败，主线程返回
                ToastUtil.show((String) msg.obj);
                break;
            case 127:
                NettyEntity entity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // countNum and loadNum arrive as strings, and parseInt throws
                // NumberFormatException on non-numeric text. Progress is the float ratio times
                // 100, truncated: loadNum 3 of countNum 8 gives 0.375 * 100 = 37.
                int countNum = Integer.parseInt(entity.getCountNum());
                int loadNum = Integer.parseInt(entity.getLoadNum());
                progressRl.setVisibility(View.VISIBLE);
                mProgressBar.setProgress((int) (((float) loadNum / (float) countNum) * 100.0f));
                // Only an exact ratio of 1.0f counts as complete, for example 8 of 8. Completion
                // clears isLoading, hides the strip, shows a loading dialog if none is up and
                // refetches the key list 2 seconds later. That case 139 then dismisses the dialog
                // and shows the learn guide because isShowLearnGuide is set.
                if (((float) loadNum / (float) countNum) == 1.0f) {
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
                            selectConnDevicePushkey();
                        }
                    }, 2000);
                    // Resetting the cancel flag to 0 keeps showLoadDiaolog from offering a reload
                    // again.
                    devicesBean.setCancelFlag(0);
                    EventBus.getDefault().post(new CanloopEvent(isLoading));
                    if (isShow) {
                        isShow = false;
                        showSavecode();

                    }
                }
                break;
            case 139: //异步请求成功，主线程返回
                KeyEntity keyEntity = (KeyEntity) msg.obj;
                List<KeyEntity.ObjEntity> objEntityList = keyEntity.getObj();
                // Each pushKey marks one key as learned: 01 ok, 02 up, 03 down, 04 left, 05 right,
                // 06 open/close, 07 along, 08 strong. Other values are ignored, and a null or
                // empty list leaves every tag unchanged.
                if (objEntityList != null && objEntityList.size() != 0) {
                    for (int i = 0; i < objEntityList.size(); i++) {
                        LogUtils.INSTANCE.i("getPushKey", "FanA2Activity callBackUiThread()" + objEntityList.get(i).getPushKey());
                        switch (objEntityList.get(i).getPushKey()) {
                            case "01":
                                mOkTag = true;
                                break;
                            case "02":
                                mUpTag = true;
                                break;
                            case "03":
                                mDownTag = true;
                                break;
                            case "04":
                                mLeftTag = true;
                                break;
                            case "05":
                                mRightTag = true;
                                break;
                            case "06":
                                mOpenCloseTag = true;
                                break;
                            case "07":
                                mAlongTag = true;
                                break;
                            case "08":
                                mStrongTag = true;
                                break;
                            default:
                                break;
                        }
                    }
                }

                // The same reply redraws whichever mode isLearn selects, so every switch between
                // learn and control mode goes through a refetch.
                if (!isLearn) {
                    showControl();
                } else {
                    showLearn();
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                // The guide overlay shows when a download just completed or when the stored flag
                // for ziId + "005" is true.
                if (isShowLearnGuide || SharedpreferencesUtil.get(ziId+"005")) {
                    rl_learn_guide.setVisibility(View.VISIBLE);
                } else {
                    rl_learn_guide.setVisibility(View.GONE);
                }

                break;


            case 140: //异步请求失败，主线程返回
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 242: //异步请求成功，主线程返回
                DeviceStateEntity stateEntity = (DeviceStateEntity) msg.obj;
                // An openFlag of "1" shows the green circle and pulses it; any other value hides
                // it and stops the animation.
                String open_flag_sweep = stateEntity.getData().getOpenFlag();
                if (open_flag_sweep.equals("1")) {
                    greenCircle.setVisibility(View.VISIBLE);
                    greenCircle.startAnimation(mAlphaAnimation);
                } else {
                    greenCircle.setVisibility(View.GONE);
                    greenCircle.clearAnimation();
                }
                break;
            case 243: //异步请求失败，主线程返回
                break;
            case 136:
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 72:
            case 86:
                ToastUtil.show((String) msg.obj);
                break;
            case 71:
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 85:
                ToastUtil.show("保存成功");
                break;
            case 213:
                // Records a learned key by number, "1" open/close through "8" strong, for
                // learnShowMark; values outside 1 to 8 change nothing.
                String ctrl_state = (String) msg.obj;
                switch (ctrl_state) {
                    case "1":
                        isOpenLearn = true;
                        break;
                    case "2":
                        isUpLearn = true;
                        break;
                    case "3":
                        isDownlearn = true;
                        break;
                    case "4":
                        isLeftLearn = true;
                        break;
                    case "5":
                        isRightLearn = true;
                        break;
                    case "6":
                        isOkLearn = true;
                        break;
                    case "7":
                        isAlongLearn = true;
                        break;
                    case "8":
                        isStrongLearn = true;
                        break;
                }
                break;
            case 241:
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Only "005" events with a non-empty openFlag touch the indicator; all others
                // leave it as it is.
                if (nettyEntity.getDeviceType().equals("005")) {
                    if (!TextUtils.isEmpty(nettyEntity.getOpenFlag())) {
                        if (nettyEntity.getOpenFlag().equals("1")) {
                            greenCircle.setVisibility(View.VISIBLE);
                            greenCircle.startAnimation(mAlphaAnimation);
                        } else {
                            greenCircle.setVisibility(View.GONE);
                            greenCircle.clearAnimation();
                        }
                    }
                }
                break;
            case 236:
                if (((String) msg.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;

            case 261:
                // The download was accepted, so the progress strip is shown for the case 127
                // updates that follow.
                progressRl.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Sends the new name. On flag 1 the bean's name is updated first, and case 71 then copies
     * devicesBean.getDeviceName() into the title, so this order is required. Any other flag
     * changes nothing, and a failure message is shown through case 72.
     */
    private void subsetModify(final String deviceName) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        util.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    devicesBean.setDeviceName(deviceName);
                    Message message = mHandler.obtainMessage(71);
                    message.obj = entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(72);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Creates a new dialog on each call; case 127 calls it only when no dialog is showing, so two
     * are never stacked from there.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    //异步删除子设备
    private void deleteChildDevice(String deviceType, String ziId) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        util.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty shareEntity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == shareEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(23);
                    message.obj = shareEntity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(24);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Switches the title function to text and then hides it. It shows the learning bar, enables
     * all four mode buttons at full opacity so any of them can be tapped to learn, and highlights
     * the next unlearned key.
     */
    private void showLearn() {
        mTitleView.setHeadFuntionTxt(R.string.save);
        mTitleView.setHeadFuntionGone();
        learningLl.setVisibility(View.VISIBLE);
        setLearnAlph();
        showLearnInstruction();
    }

    /**
     * Walks the keys in a fixed order: open/close, up, down, left, right, ok, along, strong. For
     * the first one whose tag is false it clears other highlights, sets the instruction and pulses
     * that key; with open/close and up learned, for example, down is highlighted. When all eight
     * are learned it falls back to open/close.
     */
    private void showLearnInstruction() {

        if (!mOpenCloseTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.Switch);
            mOpenCloseBg.startAnimation(mAlphaAnimation);
            return;
        }

        if (!mUpTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("向上");
            mUp.startAnimation(mAlphaAnimation);
            return;
        }
        if (!mDownTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("向下");
            mDown.startAnimation(mAlphaAnimation);
            return;
        }
        if (!mLeftTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("向左");
            mLeft.startAnimation(mAlphaAnimation);
            return;
        }
        if (!mRightTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("向右");
            mRight.startAnimation(mAlphaAnimation);
            return;
        }
        if (!mOkTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("回充");
            mOkBg.startAnimation(mAlphaAnimation);
            return;
        }
        if (!mAlongTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.Edgeways_mode);
            mAlongBg.startAnimation(mAlphaAnimation);
            return;
        }
        if (!mStrongTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.Strong_mode);
            mStrongBg.startAnimation(mAlphaAnimation);
            return;
        }

        clearAlph();
        learningLl.setVisibility(View.VISIBLE);
        learnInstruction.setText(R.string.Switch);
        mOpenCloseBg.startAnimation(mAlphaAnimation);
    }

    /**
     * Stops the pulse on every view showLearnInstruction may animate, so only one highlight runs
     * at a time.
     */
    private void clearAlph() {
        mRight.clearAnimation();
        mLeft.clearAnimation();
        mDown.clearAnimation();
        mUp.clearAnimation();
        mOkBg.clearAnimation();
        mAlongBg.clearAnimation();
        mOpenCloseBg.clearAnimation();
        mStrongBg.clearAnimation();
    }

    /**
     * Learn mode needs every mode button tappable, even those with no learned key yet.
     */
    private void setLearnAlph() {
        mOpenClose.setAlpha(1.0f);
        mOpenClose.setEnabled(true);
        mAlong.setAlpha(1.0f);
        mAlong.setEnabled(true);
        mOk.setAlpha(1.0f);
        mOk.setEnabled(true);
        mStrong.setAlpha(1.0f);
        mStrong.setEnabled(true);
    }

    /**
     * Shows the check mark of each key flagged by case 213; marks already visible stay visible.
     */
    private void learnShowMark() {
        if (isOpenLearn) {
            mOpenCloseMark.setVisibility(View.VISIBLE);
        }
        if (isUpLearn) {
            mUpMark.setVisibility(View.VISIBLE);
        }
        if (isDownlearn) {
            mDownMark.setVisibility(View.VISIBLE);
        }
        if (isLeftLearn) {
            mLeftMark.setVisibility(View.VISIBLE);
        }
        if (isRightLearn) {
            mRightMark.setVisibility(View.VISIBLE);
        }
        if (isOkLearn) {
            mOkMark.setVisibility(View.VISIBLE);
        }
        if (isAlongLearn) {
            mAlongMark.setVisibility(View.VISIBLE);
        }
        if (isStrongLearn) {
            mStrongMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Control mode: restores the menu icon, hides the learning bar, and dims to half opacity and
     * disables each mode button whose key is not learned. Direction keys are not changed here;
     * their state is set on each press in the pie chart callbacks.
     */
    private void showControl() {
        clearAlph();
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setHeadFuntionTxtGone();
        learningLl.setVisibility(View.GONE);
        if (!mOpenCloseTag) {
            mOpenClose.setAlpha(0.5f);
            mOpenClose.setEnabled(false);
        } else {
            mOpenClose.setAlpha(1.0f);
            mOpenClose.setEnabled(true);
        }

        if (!mOkTag) {
            mOk.setAlpha(0.5f);
            mOk.setEnabled(false);
        } else {
            mOk.setAlpha(1.0f);
            mOk.setEnabled(true);
        }
        if (!mAlongTag) {
            mAlong.setAlpha(0.5f);
            mAlong.setEnabled(false);
        } else {
            mAlong.setAlpha(1.0f);
            mAlong.setEnabled(true);
        }
        if (!mStrongTag) {
            mStrong.setAlpha(0.5f);
            mStrong.setEnabled(false);
        } else {
            mStrong.setAlpha(1.0f);
            mStrong.setEnabled(true);
        }
    }

    /**
     * Hides all eight check marks, whatever the learned flags say.
     */
    private void clearMark() {
        mOpenCloseMark.setVisibility(View.GONE);
        mUpMark.setVisibility(View.GONE);
        mDownMark.setVisibility(View.GONE);
        mLeftMark.setVisibility(View.GONE);
        mRightMark.setVisibility(View.GONE);
        mOkMark.setVisibility(View.GONE);
        mStrongMark.setVisibility(View.GONE);
        mAlongMark.setVisibility(View.GONE);
    }

    //获取红外外测学习码集合key
    private void selectConnDevicePushkey() {
        // Fetches the learned key list for this host and type "005". Flag 1 reaches case 139,
        // which sets the tags and redraws the current mode; a rejection or failure reaches case
        // 140, which closes the loading dialog and shows the error. It is called from initView,
        // onResume in learn mode, both learn toggles and after a download.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceType", "005");
        map.put("ziId", ziId);
        util.requestPostByAsynew("yky/selectConnDevicePushkey?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectConnDevicePushkey", "ShareDeviceActivity onSuccess()" + respone);
                KeyEntity shareEntity = JSON.parseObject(respone, KeyEntity.class);
                if (1 == shareEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(139);
                    message.obj = shareEntity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(140);
                    message.obj = shareEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(140);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    //扫地机设备控制
    private void subsetControl(final String key) {
        // Vibrates, then posts the oper word with the device ids and the virtual flag. The success
        // reply is parsed but updates no view, and a failure message is shown as a toast through
        // case 170.
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "005");
        map.put("ziId", ziId);
        map.put("oper", key);
        map.put("isVirtual", devicesBean.isVirtual());
        util.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty shareEntity = JSON.parseObject(respone, SimpleEntty.class);
                shareEntity.getFlag();
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(170);
                message1.obj = message;
                callBackUiThread(message1);
            }

        });
    }

    /**
     * Saves the current codes to the library under the given name. Flag 1 shows a success toast
     * through case 85, and a failure shows the server message through case 86.
     */
    private void infraredHistoryAdd(final String name, String model) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("name", name);
        util.requestPostByAsynewApi("infrared/history/add?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("infraredHistoryModify", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty shareEntity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == shareEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(85);
                    message.obj = name;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(86);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    public void onEventMainThread(LearnWhatEvent event) {
    }

    /**
     * Holds the fragment through a WeakReference so that queued messages do not keep it reachable.
     * The no-argument Handler constructor binds to the Looper of the creating thread, which is the
     * main thread because onCreate builds it. Every message goes to callBackUiThread.
     */
    private static class UIHandle extends Handler {

        WeakReference<SweepA2Fragment> weakReference;

        public UIHandle(SweepA2Fragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }
}
