/*
 * Drives one background-music device page. It builds its controls from a devices bean that
 * getInstance hands in, or that it fetches from DeviceControlByRoomActivity. Each button or
 * pie-chart sector then does one of two things: if Constans.isLocalControl is set, it sends a
 * short code through NettyManager; otherwise it posts an oper string to subset/control. EventBus
 * events for download progress, control results and local-control state become Message objects
 * with fixed what codes, and UIHandle routes them into callBackUiThread, which the network
 * callbacks also call directly. onCreate must register and create mHandler before events arrive,
 * and initView must set isInit before showLoadDiaolog can prompt for a re-download.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.database.entity.entitya2.LoadEvent;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.device.tv.FanItem;
import com.mivoria.z1.device.tv.OnFanItemClickListener;
import com.mivoria.z1.device.tv.PieChartView;
import com.mivoria.z1.devicea2.tva2.HorizontalProgressBarWithNumber;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.tcpudp.NettyManager;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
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

/**
 * 背景音乐
 */

public class MusicFragment extends BaseFragment implements View.OnClickListener {


    private TextView voiceStop;
    private TextView mDown;
    private TextView mLeft;
    private TextView mUp;
    private TextView mRight;
    /**
     * Id of the pie-chart sector last pressed or released; onFanClick and onUp both write it, and
     * the delayed runnable in onUp reads a copy taken at release.
     */
    private int mId;
    private PieChartView chartView;
    private TextView voiceChangeTv;
    private TextView voiceModelTv;
    private TextView voiceTv;
    private TextView openTv;
    private TitleView mTitleView;
    /**
     * Position given to getInstance; it is only used to ask DeviceControlByRoomActivity for the
     * bean when devicesBean was not set.
     */
    private int curPos;
    private View fragView;
    private String ziId;
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * String form of the bean's cancel flag, rebuilt on each visible call of showLoadDiaolog; the
     * value "1" triggers the re-download prompt.
     */
    private String cancelFlag;
    private RelativeLayout progressRl;
    private TextView loadBackTv;
    private TextView progressTv;
    private TextView tv_cancel_load;
    /**
     * True while an infrared download for device type "017" is running. initView sets it from the
     * arguments and case 127 clears it when progress reaches 100%. While it is true, the title
     * bar's back button does nothing.
     */
    private boolean isLoading = false;
    private HorizontalProgressBarWithNumber mProgressBar;
    private RelativeLayout mProgressTop;
    private UIHandle mHandler;
    private String deviceIp = "";
    private ImageView localControlIv;
    /**
     * Set at the start of initView so showLoadDiaolog only acts once the views and devicesBean are
     * in place, whichever of setUserVisibleHint and initView runs last.
     */
    private boolean isInit = false;
    /**
     * Only created by initLoadDialog, so every dismiss path checks it for null and for isShowing
     * first.
     */
    private LoadingDialog mLoadingDialog;
    private String musicStateTag;

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; callers use
     * getInstance to attach the bean and position.
     */
    public MusicFragment() {

    }

    /**
     * 实例化该碎片对象
     */
    public static MusicFragment getInstance(DeviceEntityV4.DataBean.DevicesBean bean, int pos) {
        // Bean and position go into fields and also into the arguments, so a recreated page gets
        // them back. Callers must still add "loadStatus" and "loadErrorType" to the arguments,
        // because initView calls toString on both.
        MusicFragment fragment = new MusicFragment();
        fragment.devicesBean = bean;
        fragment.curPos = pos;
        Bundle args = new Bundle();
        args.putInt("curPos", pos);
        args.putSerializable("devicesBean", bean);
        fragment.setArguments(args);
        return fragment;

    }

    //加载进度
    public void onEventMainThread(LoadEvent event) {
        // Progress events for every device type arrive here. The JSON is parsed once just to read
        // deviceType, anything other than "017" is dropped, and the raw string is parsed again in
        // case 127.
        String message = event.getMsg();
        String deviceType = JSON.parseObject(message, NettyEntity.class).getDeviceType();
        if (!deviceType.equals("017")) {
            return;
        }
        LogUtils.INSTANCE.e("nettyUtilMusic", message);
        // Events are turned into messages on mHandler, so all UI work happens in callBackUiThread
        // under a numeric what code.
        Message msg = new Message();
        msg.what = 127;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    //控制结果解析
    public void onEventMainThread(AppControlEvent event) {
        // Control results are forwarded without filtering; case 241 checks the device type before
        // showing anything.
        String message = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        Message msg = new Message();
        msg.what = 241;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    //本地控制
    public void onEventMainThread(LocalControlEvent event) {
        // The message body is a flag string; case 236 shows the local-control icon only for "1".
        String messageType = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", messageType);
        Message msg = new Message();
        msg.what = 236;
        msg.obj = messageType;
        mHandler.sendMessage(msg);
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
        // Paired with the unregister in onDestroy, so events arrive for the fragment's whole
        // lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
        // Created here, before any view, so the onEventMainThread methods and the pie chart always
        // have a handler to post to.
        mHandler = new UIHandle(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener, because initListener sets click listeners on the
        // views that initView looks up.
        fragView = View.inflate(getActivity(), R.layout.activity_music, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The framework calls this when the page's visibility hint changes; the call is ignored
        // until initView has set isInit.
        showLoadDiaolog(getUserVisibleHint());
    }

    /**
     * Shows a non-cancelable prompt when the bean's cancel flag is "1". This method runs both from
     * setUserVisibleHint and at the end of initView, so the prompt appears once the page is
     * visible and its view is built. Cancel (pos 0) finishes the activity; confirm (pos 1) calls
     * reloadInfrared with "017".
     */
    private void showLoadDiaolog(boolean isVisibleToUser) {
        if (isVisibleToUser && isInit) {//页面可见且视图已初始化
            // Concatenating with "" turns the bean's flag into a string, so a flag of 1 compares
            // equal to "1".
            cancelFlag = "" + devicesBean.getCancelFlag();
            if (cancelFlag.equals("1")) {
                // Same event type that initView and case 127 post with isLoading, here fixed to
                // true while the prompt is pending.
                EventBus.getDefault().post(new CanloopEvent(true));
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new com.mivoria.z1.mine.aboutversion.feature.Callback() {
                    @Override
                    public void callback(int pos) {
                        switch (pos) {
                            case 0:
                                getActivity().finish();
                                break;
                            case 1:
                                reloadInfrared("017");
                                break;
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


    private void initView(View fragView) {
        isInit = true;
        // devicesBean is null when the fragment was not built through getInstance; the host
        // activity's list is then indexed with curPos. Any other host must already have set
        // devicesBean, since the next line dereferences it.
        if (devicesBean == null) {
            if (getActivity() instanceof DeviceControlByRoomActivity) {
                DeviceControlByRoomActivity mActivity = (DeviceControlByRoomActivity) getActivity();
                devicesBean = mActivity.getDeviceBean(curPos);
            }
        }
        ziId = devicesBean.getZiId();
        mProgressTop = (RelativeLayout) fragView.findViewById(R.id.rl_progress_top);
        // Loading is true only when both arguments match: status "1" and error type "017".
        // getArguments() must be non-null and hold both keys.
        if (getArguments().get("loadStatus").toString().equals("1") &&
                getArguments().get("loadErrorType").toString().equals("017")) {
            //设备是加载状态显示状态为加载的
            isLoading = true;
        } else {
            //没有在加载中，把状态变为加载完成
            isLoading = false;
        }
        // Posted in both cases so subscribers learn the initial loading state, true or false.
        EventBus.getDefault().post(new CanloopEvent(isLoading));
        DeviceCollectCheckBox tvCollect = (DeviceCollectCheckBox) fragView.findViewById(R.id.tv_device_collect);
        tvCollect.setDevicesBean(devicesBean);
        loadBackTv = (TextView) fragView.findViewById(R.id.tv_load_back);
        tv_cancel_load = (TextView) fragView.findViewById(R.id.tv_cancel_load);
        progressRl = (RelativeLayout) fragView.findViewById(R.id.rl_progress_top);
        progressTv = (TextView) fragView.findViewById(R.id.tv_progress_top);
        mProgressBar = (HorizontalProgressBarWithNumber) fragView.findViewById(R.id.pg_horizontal_fan);
        localControlIv = (ImageView) fragView.findViewById(R.id.iv_local_control);

        voiceTv = (TextView) fragView.findViewById(R.id.tv_voice);
        openTv = (TextView) fragView.findViewById(R.id.tv_music_open);
        voiceChangeTv = (TextView) fragView.findViewById(R.id.tv_music_change);
        voiceModelTv = (TextView) fragView.findViewById(R.id.tv_music_model);
        voiceStop = (TextView) fragView.findViewById(R.id.tv_music_stop);
        mDown = (TextView) fragView.findViewById(R.id.iv_down);
        mLeft = (TextView) fragView.findViewById(R.id.iv_left);
        mUp = (TextView) fragView.findViewById(R.id.iv_up);
        mRight = (TextView) fragView.findViewById(R.id.iv_right);
        chartView = (PieChartView) fragView.findViewById(R.id.pieChartView);
        // Four equal 90-degree sectors give ids 0 to 3, which setPanClick maps to the down, left,
        // up and right arrow views; mHandler is handed to the chart too.
        chartView.setFanClickAbleData(new double[]{90, 90, 90, 90}, new int[]{0, 0, 0, 0}, 0, mHandler);
        setPanClick();
        mTitleView = (TitleView) fragView.findViewById(R.id.title_music);
        // An empty name falls back to the fixed title; getDeviceName() is expected to be non-null.
        if (!devicesBean.getDeviceName().isEmpty()) {
            mTitleView.setHead(devicesBean.getDeviceName());
        } else {
            mTitleView.setHead("背景音乐");
        }

        mTitleView.clearBackGroud();
        // The function icon opens the bottom menu built in onFunction below.
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Back is ignored while a download runs; the download strip's own back and cancel
                // buttons in onClick still work then.
                if (!isLoading) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFunction() {
                // The bottom menu reports position 1 for delete, 3 to open VoiceDeclareActivity, 5
                // to rename and 7 to open DeviceOtherNameActivity; other positions do nothing
                // here.
                DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new com.mivoria.z1.mine.aboutversion.feature.Callback() {
                    @Override
                    public void callback(int pos) {
                        switch (pos) {
                            case 1:
                                //判断虚拟设备
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                ConfirmDialog dialog = new ConfirmDialog(getContext(), new com.mivoria.z1.mine.aboutversion.feature.Callback() {
                                    @Override
                                    public void callback(int pos) {
                                        switch (pos) {
                                            case 0:
                                                break;
                                            case 1:
                                                // Only the confirm button (pos 1) deletes; cancel
                                                // (pos 0) just closes the dialog.
                                                deleteChildDevice("017", ziId);
                                                break;
                                        }
                                    }
                                });
                                dialog.setContent(R.string.sure_delete_device);
                                dialog.setCancleBtn(R.string.cancel);
                                dialog.setSureBtn(R.string.sure);
                                dialog.setCancelable(false);
                                dialog.show();
                                break;
                            case 3:
                                Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                intent.putExtra("tag", "017");
                                startActivity(intent);
                                break;
                            case 5:
                                //判断虚拟设备
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                ConfirmNameDialog nameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                    @Override
                                    public void callback(int pos, String content) {
                                        switch (pos) {
                                            case -1:
                                                break;
                                            case 1:
                                                // Blank or whitespace-only names are ignored. The
                                                // untrimmed content is what gets sent, so leading
                                                // and trailing spaces are kept.
                                                if (TextUtils.isEmpty(content.trim())) {
                                                    return;
                                                }
                                                subsetModify(content);
                                                break;
                                            case 0:
                                                break;
                                        }
                                    }
                                });
                                // Input is limited to 12 ems and pre-filled with the current
                                // title, so confirming without changes resends the same name.
                                nameDialog.setMaxEms(12);
                                nameDialog.setOldName(mTitleView.getHead());
                                nameDialog.setContent("修改设备名称");
                                nameDialog.setCancleBtn(R.string.cancel);
                                nameDialog.setSureBtn(R.string.sure);
                                nameDialog.setCancelable(false);
                                nameDialog.show();
                                break;
                            case 7:
                                // Passes every identifier DeviceOtherNameActivity gets for this
                                // device: ziId, type, model, address and id.
                                Intent sensorIntent = new Intent(getContext(), DeviceOtherNameActivity.class);
                                sensorIntent.putExtra("ziId", ziId);
                                sensorIntent.putExtra("deviceType", devicesBean.getDeviceType());
                                sensorIntent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                sensorIntent.putExtra("addressId", devicesBean.getAddressId());
                                sensorIntent.putExtra("deviceId", devicesBean.getId());
                                startActivity(sensorIntent);
                                break;
                        }
                    }
                });
                dialog.setContent();
                dialog.setLearn();
                dialog.setCancelable(false);
                //修改弹框显示在下面
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                dialog.show();
            }

            @Override
            public void onFunctionText() {

            }
        });
        // The progress strip follows the loading state read from the arguments; later LoadEvents
        // show it again through case 127.
        if (isLoading) {
            progressRl.setVisibility(View.VISIBLE);
        } else {
            progressRl.setVisibility(View.GONE);
        }
        // Called here as well because setUserVisibleHint may have fired before the view existed,
        // when isInit was still false.
        showLoadDiaolog(getUserVisibleHint());
    }


    /**
     * Only the five music buttons and the two download-strip controls go through onClick; the four
     * arrow views are driven by the pie-chart listener instead.
     */
    private void initListener() {
        voiceTv.setOnClickListener(this);
        openTv.setOnClickListener(this);
        voiceChangeTv.setOnClickListener(this);
        voiceModelTv.setOnClickListener(this);
        voiceStop.setOnClickListener(this);

        tv_cancel_load.setOnClickListener(this);
        loadBackTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each music button has two paths. With Constans.isLocalControl set, it vibrates and sends
        // a four-digit code wrapped by ToolsUtil.completeAiInfo through NettyManager. Otherwise
        // subsetControl posts the matching oper string to the server, and subsetControl vibrates
        // itself.
        switch (view.getId()) {
            case R.id.tv_voice:
                if (Constans.isLocalControl) {
                    ShakeUtil.setShake();
                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1307"));
                } else {
                    subsetControl("mute");
                }
                break;
            case R.id.tv_music_open:
                if (Constans.isLocalControl) {
                    ShakeUtil.setShake();
                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1301"));
                } else {
                    subsetControl("power");
                }
                break;
            case R.id.tv_music_change:
                //点击音乐切换
                if (Constans.isLocalControl) {
                    ShakeUtil.setShake();
                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1306"));
                } else {
                    subsetControl("source");
                }
                break;
            case R.id.tv_music_model:
                //点击模式
                if (Constans.isLocalControl) {
                    ShakeUtil.setShake();
                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1308"));
                } else {
                    subsetControl("loop");
                }
                break;
            case R.id.tv_music_stop:
                //点击音乐暂停
                if (Constans.isLocalControl) {
                    ShakeUtil.setShake();
                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1309"));
                } else {
                    subsetControl("stop");
                }
                break;
            case R.id.tv_cancel_load:
                // Cancels the running infrared download on the server; the page closes only if
                // that request succeeds.
                cancelDownload();
                break;
            case R.id.tv_load_back:
                // EventCloseEntity is posted before finishing so other subscribers can close too;
                // unlike the title back button, this works while loading.
                EventBus.getDefault().post(new EventCloseEntity("关闭"));
                getActivity().finish();
                break;
            default:
                break;
        }

    }

    /**
     * 取消红外下载
     */
    private void cancelDownload() {
        // Sends ziId and the fixed device type "017" to infrared/yky/cancelDownload. A failed
        // request is ignored, so the page and its progress strip stay as they are.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", "017");
        instans.requestPostByAsynewApi("infrared/yky/cancelDownload?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("cancelDownload", "ShareDeviceActivity onSuccess()" + response);
                getActivity().finish();
            }

            @Override
            public void onFail(String error) {
            }
        });
    }


    /**
     * 绑定监听器
     */
    private void setPanClick() {
        // A press makes the sector's arrow view visible. A release schedules the matching command
        // 200 ms later and hides the arrow again, so the arrow stays on screen for at least that
        // long.
        chartView.setOnFanClick(new OnFanItemClickListener() {
            @Override
            public void onFanClick(FanItem mFanItem) {
                // Sector 0 shows the down arrow, 1 the left, 2 the up and 3 the right, matching
                // the order of the four 90-degree sectors set in initView.
                mId = mFanItem.getId();
                switch (mId) {
                    case 0:
                        mDown.setEnabled(true);
                        mDown.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mLeft.setEnabled(true);
                        mLeft.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mUp.setEnabled(true);
                        mUp.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        mRight.setEnabled(true);
                        mRight.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onFanLongClick(FanItem mFanItem) {
            }

            @Override
            public void onUp(FanItem mFanItem) {
                // The runnable reads a copy of mId taken here, when it runs 200 ms later on
                // mHandler.
                mId = mFanItem.getId();
                final int upId = mId;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sector ids map to commands: 0 is volume down (volminus), 1 is previous
                        // (last), 2 is volume up (volplus) and 3 is next (next). Each has its own
                        // local code and server oper.
                        switch (upId) {
                            case 0:
                                if (Constans.isLocalControl) {
                                    ShakeUtil.setShake();
                                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1303"));
                                } else {
                                    subsetControl("volminus");
                                }
                                mDown.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                if (Constans.isLocalControl) {
                                    ShakeUtil.setShake();
                                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1304"));
                                } else {
                                    subsetControl("last");
                                }
                                mLeft.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                if (Constans.isLocalControl) {
                                    ShakeUtil.setShake();
                                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1302"));
                                } else {
                                    subsetControl("volplus");

                                }
                                mUp.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                if (Constans.isLocalControl) {
                                    ShakeUtil.setShake();
                                    NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo("1305"));
                                } else {
                                    subsetControl("next");

                                }
                                mRight.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Central dispatcher for UI updates, keyed by msg.what: 127 progress, 241 control result, 236
     * local-control icon, 23 and 24 delete result, 263 download restarted, 170 control failure,
     * 313 and 314 rename result, 140 loading dialog. EventBus messages reach it through mHandler.
     * The network callbacks pass in messages taken from mHandler.obtainMessage without sending
     * them.
     */
    private void callBackUiThread(Message msg) {
        SimpleEntty msgBean;
        NettyEntity nettyBean;
        switch (msg.what) {
            case 127:
                nettyBean = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Counts arrive as decimal strings and are held as floats, so the division is
                // fractional. For loadNum 15 of countNum 60, the bar shows (15/60)*100 = 25.
                float countD = Integer.parseInt(nettyBean.getCountNum());
                float loadD = Integer.parseInt(nettyBean.getLoadNum());
                progressRl.setVisibility(View.VISIBLE);
                mProgressBar.setProgress((int) ((loadD / countD) * 100));
                // Completion is only detected at an exact ratio of 1, when loadNum equals
                // countNum. The strip is then hidden and the cancel flag cleared, so
                // showLoadDiaolog stops prompting, and CanloopEvent(false) is posted.
                if (loadD / countD == 1) {
                    isLoading = false;
                    progressTv.setText(R.string.load_complete);
                    progressRl.setVisibility(View.GONE);
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    devicesBean.setCancelFlag(0);
                    EventBus.getDefault().post(new CanloopEvent(isLoading));
                }
                break;
            case 241:
                String appControlMessage = msg.obj.toString();
                nettyBean = JSON.parseObject(appControlMessage, NettyEntity.class);
                String deviceTypeControl = nettyBean.getDeviceType();
                // Only results for device type "017" produce a toast. An openFlag of "1" means
                // opened, any other non-empty value means closed, and an empty flag shows nothing.
                if (deviceTypeControl.equals("017")) {

                    String controlFlag = nettyBean.getOpenFlag();
                    if (!TextUtils.isEmpty(controlFlag)) {
                        if (controlFlag.equals("1")) {
                            ToastUtil.show("背景音乐已打开");
                        } else {
                            ToastUtil.show("背景音乐已关闭");
                        }
                    }
                }
                break;
            case 23:
                msgBean = (SimpleEntty) msg.obj;
                ToastUtil.show("删除成功");
                // The success toast is followed by delayFinish with a 1000 value; delayFinish is
                // inherited, since this class does not define it.
                delayFinish(1000);
                break;
            case 24:
                ToastUtil.show((String) msg.obj);
                break;
            case 236:
                String localControl = (String) msg.obj;
                // Any value other than "1", including null-free strings like "0", hides the icon.
                if (localControl.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 263:
                // Reached after any response to the re-download request, so the strip appears
                // before the first LoadEvent arrives.
                progressRl.setVisibility(View.VISIBLE);
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 313:
                // Reads the device name that subsetModify's success callback just stored, so the
                // title matches the saved name.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 314:
                ToastUtil.show((String) msg.obj);
                break;
            case 140:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
        }
    }


    /**
     * 子机编辑
     */
    private void subsetModify(final String deviceName) {
        // Posts the rename to subset/modify with the device identifiers in the map and "{}" as the
        // body. On flag 1, the bean's device name is updated before case 313 refreshes the title;
        // any other flag is ignored.
        NetWorkUtil mInstance = NetWorkUtil.instans();
        HashMap map = new HashMap();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        // The only caller has already rejected blank names, so name is always included when
        // reached from the rename dialog.
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        String body = "{}";
        mInstance.requestPostByAsyBody("subset/modify?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + response);
                BaseVersion5Entity bean = JSON.parseObject(response, BaseVersion5Entity.class);
                int flag = bean.getFlag();
                if (1 == flag) {
                    devicesBean.setDeviceName(deviceName);
                    Message msg = mHandler.obtainMessage(313);
                    msg.obj = bean;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = mHandler.obtainMessage(314);
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 控制子机
     */
    private void subsetControl(String oper) {
        // Vibrates before the request so the server path gives the same feedback as the local path
        // in onClick and onUp.
        ShakeUtil.setShake();
        NetWorkUtil mInstance = NetWorkUtil.instans();
        HashMap map = new HashMap();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        // deviceType is fixed to "017" here, while subsetModify and deleteChildDevice send the
        // bean's own type.
        map.put("deviceType", "017");
        map.put("ziId", ziId);
        map.put("oper", oper);
        map.put("isVirtual", devicesBean.isVirtual());
        String body = "{}";
        mInstance.requestPostByAsyBody("subset/control?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
                // A success needs no UI update. Only a flag other than 1, or a failed request,
                // shows a message through case 170.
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

    /**
     * Holds the fragment through a WeakReference, so messages queued on this handler do not keep
     * the fragment reachable; handleMessage forwards every message to callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<MusicFragment> weakReference;

        public UIHandle(MusicFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MusicFragment musicActivity = weakReference.get();
            musicActivity.callBackUiThread(msg);
        }
    }

    /**
     * 删除子机
     */
    private void deleteChildDevice(String deviceType, String ziId) {
        // Deletes this device on the server. Flag 1 goes to case 23, which shows a toast and then
        // calls delayFinish. Any other flag, or a failed request, goes to case 24, which toasts
        // the server or error message.
        NetWorkUtil mInstance = NetWorkUtil.instans();
        HashMap map = new HashMap();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        String body = "{}";
        mInstance.requestPostByAsyBody("subset/delete?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
                int stateTag = entty.getFlag();
                if (1 == stateTag) {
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
     * 重新下载红外
     */
    private void reloadInfrared(String deviceType) {
        NettyClient.getInstance();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // The download endpoint takes the device id under macId rather than ziId, together with
        // the bean's rid and the given device type.
        map.put("macId", ziId);
        map.put("deviceType", deviceType);
        map.put("rid", devicesBean.getRid());
        instans.requestPostByAsynewApi("infrared/yky/download?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("reloadInfrared", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
                // Every response goes to case 263 whatever its flag, so the progress strip is
                // shown before download events start.
                Message msg = mHandler.obtainMessage(263);
                msg.obj = entty;
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String error) {
                Message msg = mHandler.obtainMessage(170);
                msg.obj = error;
                callBackUiThread(msg);
            }
        });

    }


    /**
     * Creates and shows the loading dialog that cases 127 and 140 later dismiss when it is
     * showing.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }
}
