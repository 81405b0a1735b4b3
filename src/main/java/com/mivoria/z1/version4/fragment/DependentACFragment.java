/*
 * Runs the remote-control screen for one device of type "057" inside a paged room view. It shows
 * the on/off state and the next timer, sends power, temperature and fan-speed keys to the server,
 * and has a learning mode that hands each key to LearnGuideA2Activity for capture. Network replies
 * from NetWorkUtil and pushes from EventBus all become a Message whose what code picks a branch in
 * callBackUiThread, the one place that updates views. Fields carry the shared state: devicesBean
 * and ziId name the device in every request, isLearn decides what a key tap does, and isLoading
 * blocks leaving the page during an infrared code download. Expected order: getInstance, then
 * setArguments with loadStatus and loadErrorType, then onCreate registers for events, onCreateView
 * builds the views, and onResume refreshes the detail, the status, the next timer and, in learning mode, the
 * learned keys.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.AirStateEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.Z1TimeEntity;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.Key5Entity;
import com.mivoria.z1.database.entity.entity5.NewModelSetEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.database.entity.entitya2.LoadEvent;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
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
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DependentACFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private AlphaAnimation mAlphaAnimation;
    private TextView mOpenClose, mAdd, mReduce, mWindSpeed;
    private TextView mOpenCloseBg, mAddBg, mReduceBg, mWindSpeedBg;
    /**
     * True while the screen is in learning mode. onClick reads it to send a tapped key to the
     * learn guide instead of sending a control command, and case 139 reads it to choose between
     * showLearn and showControl.
     */
    private boolean isLearn = false;
    /**
     * Per-key learned markers filled by setIsLearned from the server key list.
     * showLearnInstruction walks them in order power, tempUp, tempDown, fanspeed to pick which
     * button to pulse. Shown code only ever sets them to true.
     */
    private boolean mOpenCloseTag = false;
    private boolean mAddTag = false;
    private boolean mReduceTag = false;
    private boolean mWindSpeedTag = false;
    private TextView loadBackTv, tv_next_time, tv_next_time_state, tv_next_week;
    private TextView airTempicon, airTempoC;
    private RelativeLayout airTopBg;
    private TextView airWindIcon;
    private ImageView airIconStation;
    /**
     * String form of devicesBean's cancel flag. "1" means the infrared data was not downloaded,
     * and showLoadDiaolog then offers a reload.
     */
    private String airStateTag, cancelFlag;
    /**
     * Last known power state, written by the status branches 42 and 125 of callBackUiThread.
     */
    private boolean isOpen = false;
    /**
     * True while an infrared code download is in progress. While it is set, the title back and
     * function actions do nothing. Case 127 clears it when the count completes.
     */
    private boolean isLoading = false;
    private LinearLayout fanTopLl;
    private TextView learnInstruction, tv_cancel_load;
    private RelativeLayout progressRl;
    private TextView progressTv;
    private HorizontalProgressBarWithNumber mProgressBar;
    /**
     * Device id copied from devicesBean in initView. Every request sends it, and push messages are
     * matched against it so that other devices' events are ignored.
     */
    private String ziId;
    private TitleView mTitleView;
    /**
     * Last push parsed by the LoadEvent or AppControlEvent handler. Case 127 reads this field
     * rather than msg.obj, so it depends on the LoadEvent handler having stored it just before
     * posting.
     */
    private NettyEntity nettyEntity;
    private LoadingDialog mLoadingDialog;
    private String deviceIp = "";

    private ImageView localControlIv;
    private RelativeLayout mProgressTop;
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;//设备
    /**
     * Set once the views exist. showLoadDiaolog checks it so that a visibility callback arriving
     * before onCreateView does not touch devicesBean or show a dialog.
     */
    private boolean isInit = false;
    /**
     * Page index used to fetch the device from DeviceControlByRoomActivity when devicesBean was
     * not set through getInstance.
     */
    private int curPos;
    private View fragView;

    private List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> settings = new ArrayList<>();
    private boolean openInit = false;

    private String airName;

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the main thread. The payload
     * string goes to case 236, where "1" shows the local-control icon and anything else hides it.
     */
    public void onEventMainThread(LocalControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        callBackUiThread(message);
    }

    /**
     * Download progress push. The message is parsed into the shared nettyEntity field before the
     * device-type check, so the field is replaced even when the push is for another type.
     */
    public void onEventMainThread(LoadEvent event) {
        String msg = event.getMsg();
        nettyEntity = JSON.parseObject(msg, NettyEntity.class);
        // Only type "057" pushes are forwarded. The ziId match is done later, inside case 127.
        if (nettyEntity.getDeviceType().equals("057")) {
            LogUtils.INSTANCE.e("nettyUtilAir", msg);
            Message message = new Message();
            message.what = 127;
            message.obj = msg;
            callBackUiThread(message);
        }
    }

    /**
     * Device status push. It is forwarded to case 42 only when it has a context whose macId equals
     * this page's ziId and whose device type is "057"; every other push is dropped after parsing.
     */
    public void onEventMainThread(AppControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        nettyEntity = JSON.parseObject(msg, NettyEntity.class);
        if (nettyEntity.getContext() != null) {
            if (nettyEntity.getContext().getMacId().equals(ziId)) {
                if (nettyEntity.getContext().getDeviceType().equals("057")) {
                    Message message = new Message();
                    message.what = 42;
                    message.obj = msg;
                    callBackUiThread(message);
                }
            }
        }
    }

    /**
     * Builds the page with its device and position set directly on the fields and also kept in
     * the arguments Bundle, so a recreated page gets them back. initView reads "loadStatus" and
     * "loadErrorType" from getArguments(), so the caller must also add those.
     */
    public static DependentACFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        DependentACFragment sf = new DependentACFragment();
        sf.devicesBean = devicesBean;
        sf.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        sf.setArguments(args);
        return sf;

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
        // Registration is paired with the unregister in onDestroy. Without it none of the
        // onEventMainThread handlers would receive pushes.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied against
        // the container.
        fragView = View.inflate(getActivity(), R.layout.activity_ac, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    /**
     * The pager calls this when the page becomes or stops being the visible one, which lets the
     * reload prompt appear only for the page the user is looking at.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        showLoadDiaolog(isVisibleToUser);
    }

    /**
     * Shows a blocking reload prompt when the page is visible, the views exist, and the device's
     * cancel flag is "1". Button 0 closes the activity and button 1 asks the server to download
     * the "057" infrared codes again.
     */
    private void showLoadDiaolog(boolean isVisibleToUser) {
        if (isVisibleToUser && isInit) {
            // Read again here because devicesBean may have changed since initView, for example
            // after case 127 sets the flag to 0.
            cancelFlag = devicesBean.getCancelFlag() + "";
            if (cancelFlag.equals("1")) {
                // A CanloopEvent(true) is posted before the dialog appears. The same event type is
                // posted with the learning or loading state elsewhere in this file.
                EventBus.getDefault().post(new CanloopEvent(true));
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                    public void callback(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                getActivity().finish();
                                break;
                            case 1:
                                reloadInfrared("057");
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

    private boolean showInfraredStudy = false;

    private void initView(View fragView) {
        isInit = true;
        // Falls back to the host activity when the fragment was created without getInstance's
        // fields. Any other host leaves devicesBean null and the next line would fail.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        airName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();
        cancelFlag = "" + devicesBean.getCancelFlag();
        // Loading mode starts only when all three hold: the download status is "1", this page is
        // visible, and the failing type is "057". For example, loadStatus "1" with loadErrorType
        // "0" leaves isLoading false.
        if (getArguments().get("loadStatus").toString().equals("1") && getUserVisibleHint() && getArguments().get("loadErrorType").toString().equals("057")) {
            isLoading = true;
            EventBus.getDefault().post(new CanloopEvent(isLoading));
        } else {
            isLoading = false;
        }

        // The collect checkbox is given the device bean directly, so it can act on this device
        // without a callback from the fragment.
        DeviceCollectCheckBox cb = fragView.findViewById(R.id.tv_device_collect);
        cb.setDevicesBean(devicesBean);

        localControlIv = fragView.findViewById(R.id.iv_local_control);
        mProgressTop = fragView.findViewById(R.id.rl_progress_top);
        airTopBg = fragView.findViewById(R.id.rl_air_top_bg);
        loadBackTv = fragView.findViewById(R.id.tv_load_back);
        tv_cancel_load = fragView.findViewById(R.id.tv_cancel_load);
        airTempicon = fragView.findViewById(R.id.tv_air_temp_icon);
        airTempoC = fragView.findViewById(R.id.tv_air_temp_oc);
        airWindIcon = fragView.findViewById(R.id.tv_air_wind_icon);
        airIconStation = fragView.findViewById(R.id.iv_air_icon_station);
        mOpenClose = fragView.findViewById(R.id.tv_fan_open);
        mAdd = fragView.findViewById(R.id.tv_temperature_add);
        mReduce = fragView.findViewById(R.id.tv_temperature_reduce);
        mWindSpeed = fragView.findViewById(R.id.tv_air_wind_speed);
        mOpenCloseBg = fragView.findViewById(R.id.tv_fan_open_bg);
        mAddBg = fragView.findViewById(R.id.tv_temperature_add_bg);
        mReduceBg = fragView.findViewById(R.id.tv_temperature_reduce_bg);
        mWindSpeedBg = fragView.findViewById(R.id.tv_air_wind_speed_bg);

        fanTopLl = fragView.findViewById(R.id.ll_fan_top);
        learnInstruction = fragView.findViewById(R.id.tv_learn_instruction);

        tv_next_time = fragView.findViewById(R.id.tv_next_time);
        tv_next_time_state = fragView.findViewById(R.id.tv_next_time_state);
        tv_next_week = fragView.findViewById(R.id.tv_next_week);

        // rl_progress_top is looked up twice, so progressRl and mProgressTop refer to the same
        // view.
        progressRl = fragView.findViewById(R.id.rl_progress_top);
        progressTv = fragView.findViewById(R.id.tv_progress_top);
        mProgressBar = fragView.findViewById(R.id.pg_horizontal_fan);

        mTitleView = fragView.findViewById(R.id.title_aircondition);
        mTitleView.clearBackGroud();
        // An empty or null brand falls back to the literal title "空调".
        if (airName != null && !airName.isEmpty()) {
            mTitleView.setHead(airName);
        } else {
            mTitleView.setHead("空调");
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Back is ignored while a download runs, so the user cannot leave mid-download
                // through the title bar.
                if (!isLoading) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFunction() {
                // When in learning mode, the function button leaves it: isLearn is cleared first,
                // so the reply to subsetGetControlKeys renders the normal control view. Otherwise
                // it opens the device menu.
                if (!isLoading) {
                    if (isLearn) {
                        isLearn = false;
                        subsetGetControlKeys();
                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                    } else {
                        showAirBootom();
                    }
                }
            }

            @Override
            public void onFunctionText() {
            }
        });

        // A visibility callback that arrives before initView is ignored because isInit was still
        // false. When loadErrorType is "0" the check runs again here, so that an already visible
        // first page still gets the reload prompt.
        if (getArguments().get("loadErrorType").toString().equals("0")) {
            showLoadDiaolog(getUserVisibleHint());
        }

        // The progress strip is shown only in loading mode. Case 127 and case 262 can show it
        // again later.
        if (isLoading) {
            progressRl.setVisibility(View.VISIBLE);
        } else {
            progressRl.setVisibility(View.GONE);
        }


    }

    /**
     * Device menu. Button 1 confirms and deletes, 2 saves the codes to a named library, 3 renames,
     * 4 enters learning mode, and 7 opens DeviceOtherNameActivity. Actions 1 through 4 are refused
     * with a tip when ziId is virtual, while 7 has no such check.
     */
    private void showAirBootom() {
        DeviceBottomDialog bottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
            @Override
            public void callback(int whichButton) {
                switch (whichButton) {
                    case 1:
                        if (AddressNameUtil.isVirtual(ziId)) {
                            VirtualHouseUtils.INSTANCE.showTips();
                            return;
                        }
                        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                            @Override
                            public void callback(int whichButton) {
                                if (whichButton == 1) {
                                    // The delete request goes out only after the second confirm
                                    // dialog returns button 1.
                                    deleteChildDevice(devicesBean.getDeviceType(), ziId);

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
                        if (AddressNameUtil.isVirtual(ziId)) {
                            VirtualHouseUtils.INSTANCE.showTips();
                            return;
                        }
                        showSavecode();
                        break;
                    case 3:
                        if (AddressNameUtil.isVirtual(ziId)) {
                            VirtualHouseUtils.INSTANCE.showTips();
                            return;
                        }
                        ConfirmNameDialog cnDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                            @Override
                            public void callback(int whichButton, String positioName) {
                                if (whichButton == 1) {
                                    // A name that is blank after trimming closes the dialog with
                                    // no request and no message.
                                    if (TextUtils.isEmpty(positioName.trim())) {
                                        return;
                                    } else {
                                        subsetModify(positioName);
                                    }
                                }
                            }
                        });
                        // Limits the new name to 12 ems, and the input starts with the title
                        // currently shown.
                        cnDialog.setMaxEms(12);
                        cnDialog.setOldName(mTitleView.getHead());
                        cnDialog.setContent("修改设备名称");
                        cnDialog.setCancleBtn(R.string.cancel);
                        cnDialog.setSureBtn(R.string.sure);
                        cnDialog.setCancelable(false);
                        cnDialog.show();
                        break;
                    case 4:
                        if (AddressNameUtil.isVirtual(ziId)) {
                            VirtualHouseUtils.INSTANCE.showTips();
                            return;
                        }
                        // isLearn is set before the key list is fetched, so case 139 calls
                        // showLearn with the learned flags already filled.
                        isLearn = true;
                        subsetGetControlKeys();
                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                        break;
                    case 7:
                        // Passes the device's identity fields so that the other-name screen can
                        // address the same device.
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
        bottomDialog.setTop("修改设备名称");
        // setLearn is applied to the menu only when the last detail reply did not enable
        // showInfraredStudy. That value comes from case 198, so it reflects the latest
        // subsetGetDetail reply.
        if (!showInfraredStudy) {
            bottomDialog.setLearn();
        }

        bottomDialog.setContent("保存到码库");
        bottomDialog.setModifyName();
        bottomDialog.setCancelable(false);
        // The dialog window is pinned to the bottom and given full width before show, so these
        // attributes are in place when it is first drawn.
        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        dialogWindow.setAttributes(lp);
        bottomDialog.show();
    }

    /**
     * Renames the device on the server. On flag 1 the local bean's name is updated and case 71
     * copies it into the title; a failure flag or a transport failure both reach case 72 as a
     * toast.
     */
    private void subsetModify(String positioName) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> olist = new HashMap<String, Object>();
        olist.put("deviceId", devicesBean.getId());
        olist.put("deviceModel", devicesBean.getDeviceModel());
        olist.put("deviceType", devicesBean.getDeviceType());
        olist.put("ziId", ziId);
        // The name key is left out when empty. The rename dialog already rejects blank input, so
        // in practice it is always sent.
        if (!TextUtils.isEmpty(positioName)) {
            olist.put("name", positioName);
        }
        netWorkUtil.requestPostByAsyBody("subset/modify?", olist, "{}", new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    // The local bean is updated inside the success callback, before case 71 reads
                    // it back for the title.
                    devicesBean.setDeviceName(positioName);
                    Message message = Message.obtain();
                    message.what = 71;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 72;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 72;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * The progress strip is also given this listener, but onClick has no case for its id, so a tap
     * on it is taken and does nothing.
     */
    private void initListener() {
        mOpenClose.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mReduce.setOnClickListener(this);
        mWindSpeed.setOnClickListener(this);
        mProgressTop.setOnClickListener(this);
        loadBackTv.setOnClickListener(this);
        tv_cancel_load.setOnClickListener(this);
    }

    /**
     * Asks for a code library name, starting from the device brand. A blank name shows a prompt
     * and keeps nothing; a valid one is sent by infraredHistoryAdd.
     */
    private void showSavecode() {
        SaveCodeDialog cDialog = new SaveCodeDialog(getContext(), new Callback3() {
            @Override
            public void callback(int which, String positioName, String tag) {
                if (which == 1) {
                    // Trimmed so that a name made of spaces counts as empty.
                    if (TextUtils.isEmpty(positioName.trim())) {
                        ToastUtil.show("请输入码库名称");
                        return;
                    } else {
                        infraredHistoryAdd(positioName, tag);
                    }
                }
            }
        });
        cDialog.setOldName(devicesBean.getDeviceBrand());
        cDialog.setCancleBtn("不用了");
        cDialog.setSureBtn(R.string.sure);
        cDialog.setCancelable(false);
        cDialog.show();
    }

    /**
     * Saves the device's current codes under the given name. Flag 1 reaches case 85 and shows
     * "保存成功"; any other flag or a transport failure reaches case 86, which toasts the message.
     */
    private void infraredHistoryAdd(String name, String model) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> param = new HashMap<>();
        param.put("deviceId", devicesBean.getId());
        param.put("name", name);
        netWorkUtil.requestPostByAsynewApi("infrared/history/add?", param, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("infraredHistoryModify", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 85;
                    message.obj = name;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 86;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 86;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    //删除子设备
    private void deleteChildDevice(String deviceType, String ziId) {
        // Deletes the device. Flag 1 reaches case 23, which toasts and closes the host activity
        // 2000 ms later; otherwise case 24 toasts the server or transport message.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> olist = new HashMap<String, Object>();
        olist.put("deviceId", devicesBean.getId());
        olist.put("deviceModel", devicesBean.getDeviceModel());
        olist.put("deviceType", deviceType);
        olist.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/delete?", olist, "{}", new NetWorkUtil.ReqCallBack() {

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
                Message message2 = Message.obtain();
                message2.what = 24;
                message2.obj = message;
                callBackUiThread(message2);
            }

        });
    }

    /**
     * Asks the server to download the infrared codes again for this device and its rid. The
     * reply's flag is not checked: any successful response posts 262, which shows the progress
     * strip, and the actual progress then arrives through LoadEvent pushes.
     */
    private void reloadInfrared(String deviceType) {
        NettyClient.getInstance();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("macId", ziId);
        param.put("deviceType", deviceType);
        param.put("rid", devicesBean.getRid());
        netWorkUtil.requestPostByAsynewApi("infrared/yky/download?", param, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("reloadInfrared", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message message = Message.obtain();
                // A transport failure posts 136, which callBackUiThread shows as a toast.
                message.what = 262;
                message.obj = entty;
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 136;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * 设置按钮是否被编写过
     */
    private void setIsLearned(Key5Entity entity) {

        // Turns the server's learned-key list into the four tag flags. An empty or missing list
        // returns without changing any flag.
        List<Key5Entity.DataBean> keyBeanList = entity.getData();
        if (keyBeanList == null || keyBeanList.size() == 0) { //没有已学习的按键
            return;
        }

        for (int m = 0; m < keyBeanList.size(); m++) {
            String name = keyBeanList.get(m).getName();

            // "power" and "poweroff" both mark the power button. Names other than the five listed
            // are ignored.
            switch (name) {
                case "power":
                case "poweroff":
                    mOpenCloseTag = true;
                    break;
                case "tempUp":
                    mAddTag = true;
                    break;
                case "tempDown":
                    mReduceTag = true;
                    break;
                case "fanspeed":
                    mWindSpeedTag = true;
                    break;
            }
        }
    }

    //显示学习模式
    private void showLearn() {
        // The pulse animation is loaded here, before showLearnInstruction uses it, so that field
        // is set the first time learning mode is shown. The function slot is switched to text with
        // the save label, and the hint row is shown.
        mAlphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_device);
        mTitleView.setHeadFuntionTxt(R.string.save);
        mTitleView.setHeadFuntionGone();
        fanTopLl.setVisibility(View.VISIBLE);
        setLearnAlph();
        showLearnInstruction();
    }

    private void setLearnAlph() {

    }

    /**
     * Pulses the first unlearned button in the fixed order power, temperature up, temperature
     * down, fan speed, and names it in the hint. For example, with only power learned, the
     * temperature up background pulses and the hint reads "温度+".
     */
    private void showLearnInstruction() {
        if (!mOpenCloseTag) {
            clearAlph();
            learnInstruction.setText("开关");
            mOpenCloseBg.startAnimation(mAlphaAnimation);
        } else if (!mAddTag) {
            clearAlph();
            learnInstruction.setText("温度+");
            mAddBg.startAnimation(mAlphaAnimation);
        } else if (!mReduceTag) {
            clearAlph();
            learnInstruction.setText("温度-");
            mReduceBg.startAnimation(mAlphaAnimation);
        } else if (!mWindSpeedTag) {
            clearAlph();
            learnInstruction.setText("风速");
            mWindSpeedBg.startAnimation(mAlphaAnimation);
        } else {
            // When all four keys are learned, the hint returns to power. clearAlph is not called
            // in this branch, so earlier animations are not cleared.
            learnInstruction.setText("开关");
            mOpenCloseBg.startAnimation(mAlphaAnimation);
        }
    }

    /**
     * Stops the pulse on all four button backgrounds, so that only one pulses at a time.
     */
    private void clearAlph() {
        mOpenCloseBg.clearAnimation();
        mAddBg.clearAnimation();
        mReduceBg.clearAnimation();
        mWindSpeedBg.clearAnimation();
    }

    //退出学习模式，显示遥控界面
    private void showControl() {
        // Back to normal mode: the pulse stops, the more icon returns to the function slot and the
        // hint row is hidden.
        clearAlph();
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setHeadFuntionTxtGone();
        fanTopLl.setVisibility(View.GONE);
    }

    /**
     * Handler that forwards messages to callBackUiThread. It holds the fragment through a
     * WeakReference, so a queued message does not keep the fragment reachable.
     */
    private static class UIHandle extends Handler {

        WeakReference<DependentACFragment> weakReference;

        public UIHandle(DependentACFragment activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the fragment has been collected, and this line dereferences
            // it directly.
            weakReference.get().callBackUiThread(msg);
        }
    }

    /**
     * Central dispatcher: every network reply and push is given a what code and handled here.
     * Codes with no case (46, 120, 126, 140) fall through the switch with no effect.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {

            case 42://设备状态推送
                nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // The device is treated as on only when the push carries a context and its last
                // info has open flag "1"; any other value shows "已关闭" and the closed background.
                if (nettyEntity.getContext() != null && nettyEntity.getContext().getLastInfo().getOpenFlag().equals("1")) {
                    isOpen = true;
                    airTempicon.setText("已开启");
                    airTempoC.setVisibility(View.GONE);
                    airIconStation.setVisibility(View.GONE);
                    airWindIcon.setText("");
                } else {
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airTempoC.setVisibility(View.GONE);
                    airIconStation.setVisibility(View.GONE);
                    airWindIcon.setText("");
                }
                break;
            case 125://空调状态
                // The status reply is on only when data and its open flag exist and equal "1";
                // missing data counts as closed. Both branches set the same background drawable.
                AirStateEntity airStateEntity = (AirStateEntity) msg.obj;
                if (airStateEntity.getData() != null && airStateEntity.getData().getOpenFlag() != null
                        && airStateEntity.getData().getOpenFlag().equals("1")) {  //开启
                    isOpen = true;
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    airTempicon.setText("已开启");
                    airTempoC.setVisibility(View.GONE);
                    airIconStation.setVisibility(View.GONE);
                    airWindIcon.setText("");
                } else {
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airTempoC.setVisibility(View.GONE);
                    airIconStation.setVisibility(View.GONE);
                    airWindIcon.setText("");
                }
                break;
            case 45://下次定时
                Z1TimeEntity obj = (Z1TimeEntity) msg.obj;
                // A non-empty minute count means a countdown timer. Without it, the reply is read
                // as a weekly timer with a weekday and a clock time.
                if (obj.getData() != null && !TextUtils.isEmpty(obj.getData().getMin())) {
                    String model = obj.getData().getCmdType();
                    // Under 60 minutes the text is in minutes only, for example 45 with cmdType
                    // "1" gives "45分钟后开启". Any cmdType other than "1" gives the closing wording.
                    int time = Integer.parseInt(obj.getData().getMin());
                    if (time < 60) {

                        if (model.equals("1")) {
                            tv_next_time.setText(time + "分钟后开启");
                        } else {
                            tv_next_time.setText(time + "分钟后关闭");
                        }

                    } else {
                        // Splits the count into hours and minutes. For example, 135 gives hour 2
                        // and minute 15, which shows "2小时15分钟后开启"; 120 gives minute 0, which shows
                        // "2小时后开启".
                        int minute = time % 60;//分钟
                        int hour = time / 60;//小时
                        if (minute == 0) {
                            if (model.equals("1")) {
                                tv_next_time.setText(hour + "小时后开启");
                            } else {
                                tv_next_time.setText(hour + "小时后关闭");
                            }
                        } else {
                            if (model.equals("1")) {
                                tv_next_time.setText(hour + "小时" + minute + "分钟后开启");
                            } else {
                                tv_next_time.setText(hour + "小时" + minute + "分钟后关闭");
                            }

                        }
                    }
                    tv_next_week.setText("");
                } else if (obj.getData() != null) {
                    // Weekday codes run from "1" for 周日 to "7" for 周六. Any other value leaves the
                    // previous weekday text in place.
                    String week = obj.getData().getWeek().toString();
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
                    tv_next_time.setText(obj.getData().getTime().toString());
                    if (obj.getData().getCmdType().toString().equals("1")) {
                        tv_next_time_state.setText(R.string.open);
                    } else {
                        tv_next_time_state.setText(getString(R.string.close));
                    }
                } else {
                    tv_next_week.setText("");
                    tv_next_time.setText("");
                    tv_next_time_state.setText("");
                }
                break;
            case 85:
            case 73:
                ToastUtil.show("保存成功");
                break;
            case 86:
                ToastUtil.show((String) msg.obj);
                break;
            case 127:
                // Applies only to pushes for this page's device, taken from the shared nettyEntity
                // rather than msg.obj.
                if (nettyEntity.getMacId().equals(ziId)) {
                    int sum = Integer.parseInt(nettyEntity.getCountNum());
                    int thisSum = Integer.parseInt(nettyEntity.getLoadNum());
                    progressRl.setVisibility(View.VISIBLE);
                    // Integer percentage computed in steps. For example, sum 200 and thisSum 50
                    // give 100000/200 = 500, then 500*50 = 25000, then 25000/1000 = 25. A sum
                    // above 100000 makes the first division 0, and a sum of 0 throws.
                    mProgressBar.setProgress(100000 / sum * thisSum / 1000);
                    // Completion needs thisSum/sum to equal 1, meaning thisSum is at least sum but
                    // below twice sum.
                    if (thisSum / sum == 1) {
                        isLoading = false;
                        progressTv.setText(R.string.load_complete);
                        progressRl.setVisibility(View.GONE);
                        // After completion the loading dialog is started only when one is not
                        // already on screen.
                        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                            initLoadDialog();
                        }
                        // The local cancel flag is reset to 0, so a later visibility change no
                        // longer offers the reload prompt.
                        devicesBean.setCancelFlag(0);
                        EventBus.getDefault().post(new CanloopEvent(isLoading));
                    }
                }
                break;
            case 139:
                // The learned flags are updated first, so showLearn picks the right button to
                // pulse. The loading dialog is closed after either view is drawn.
                setIsLearned((Key5Entity) msg.obj);
                if (isLearn) {
                    showLearn();
                } else {
                    showControl();
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            case 262:
                progressRl.setVisibility(View.VISIBLE);
                break;

            case 236:
                // Any payload other than "1" hides the local-control icon.
                if (((String) msg.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;

            case 71:
                // Reads the name that subsetModify stored in the bean before posting this code.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
            case 23:
                ToastUtil.show("删除成功");
                // Finishes the host activity after a 2000 ms delay through delayExec, so the toast
                // stays visible until then.
                delayExec(() -> {
                    getActivity().finish();
                    return null;
                }, 2000L);
                break;
            case 24:
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 199:
            case 136:
                ToastUtil.show((String) msg.obj);
                break;
            case 198:
                // A reply without data leaves showInfraredStudy at its previous value.
                SafeVoiceEntity aEntity = (SafeVoiceEntity) msg.obj;
                if (aEntity.getData() != null) {
                    if (aEntity.getData().isShowInfraredStudy()) {
                        showInfraredStudy = true;
                    } else {
                        showInfraredStudy = false;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Learning mode and normal mode differ only for the four key buttons: one opens the learn
        // guide for the key, the other sends the key to the device. Close and cancel-download
        // behave the same in both.
        if (isLearn) {
            switch (v.getId()) {
                case R.id.tv_fan_open:  //开关
                    toLearnByNmber("power");  //开关
                    break;
                case R.id.tv_temperature_add:  //温度+
                    toLearnByNmber("tempUp");
                    break;
                case R.id.tv_temperature_reduce:  //温度-
                    toLearnByNmber("tempDown");
                    break;
                case R.id.tv_air_wind_speed:  //风速
                    toLearnByNmber("fanspeed");
                    break;
                // EventCloseEntity is posted before the host activity finishes, so the close
                // reaches EventBus subscribers first.
                case R.id.tv_load_back:
                    EventBus.getDefault().post(new EventCloseEntity("关闭"));
                    getActivity().finish();
                    break;
                case R.id.tv_cancel_load:
                    cancelDownload();
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.tv_fan_open:  //开关
                    subsetControl("power");
                    break;
                case R.id.tv_temperature_add:  //温度+
                    subsetControl("tempUp");
                    break;
                case R.id.tv_temperature_reduce:  //温度-
                    subsetControl("tempDown");
                    break;
                case R.id.tv_air_wind_speed:  //风速
                    subsetControl("fanspeed");
                    break;
                case R.id.tv_load_back:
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
     * Opens the learn guide for one key name, fixed to device type "057". Request code 1004 marks
     * the result, and onResume reloads the learned keys while isLearn is still set.
     */
    private void toLearnByNmber(String number) {
        Intent intent = new Intent(getContext(), LearnGuideA2Activity.class);
        intent.putExtra("learnGuide", number);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "057");
        intent.putExtra("deviceId", devicesBean.getId());
        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
        startActivityForResult(intent, 1004);
    }

    /**
     * 取消下载接口
     */
    private void cancelDownload() {
        // Asks the server to stop the "057" code download for this device. On success the host
        // activity closes; a failure shows the message and leaves the screen as it is.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("ziId", ziId);
        param.put("deviceType", "057");
        netWorkUtil.requestPostByAsynewApi("infrared/yky/cancelDownload?", param, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("cancelDownload", "ShareDeviceActivity onSuccess()" + respone);
                // getActivity() is called from the network callback, and it returns null once the
                // fragment is detached.
                getActivity().finish();
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 170;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    private void initLoadDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail request runs only for type "057" devices and feeds showInfraredStudy through
        // case 198. The status and next-timer queries run on every resume.
        if (devicesBean.getDeviceType().equals("057")) {
            subsetGetDetail();
        }
        queryAirLastStatus();
        queryNextTimer();
        // Covers returning from LearnGuideA2Activity, so the key that was just learned stops
        // pulsing.
        if (isLearn) {
            subsetGetControlKeys();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so a destroyed fragment receives no more pushes.
        EventBus.getDefault().unregister(this);
    }


    private void subsetGetControlKeys() {
        // Fetches the keys the server has stored for this device. Flag 1 reaches case 139, which
        // redraws learning or normal mode according to isLearn; any other result goes to codes 140
        // or 120.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        final HashMap<String, String> olist = new HashMap<>();
        olist.put("deviceId", devicesBean.getId());
        olist.put("deviceModel", devicesBean.getDeviceModel());
        olist.put("deviceType", devicesBean.getDeviceType());
        olist.put("ziId", ziId);
        netWorkUtil.requestGetByAsy("subset/getControlKeys?", olist, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                Key5Entity keyEntity = JSON.parseObject(respone, Key5Entity.class);
                if (1 == keyEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 139;
                    message.obj = keyEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 140;
                    message.obj = keyEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 120;
                message2.obj = message;
                callBackUiThread(message2);
            }

        });
    }

    private void subsetGetDetail() {
        // Fetches device detail. Flag 1 reaches case 198, which sets showInfraredStudy for the
        // next time the menu opens; errors reach case 199, which toasts the message.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        final HashMap<String, String> olist = new HashMap<>();
        olist.put("deviceId", devicesBean.getId());
        olist.put("deviceModel", devicesBean.getDeviceModel());
        olist.put("deviceType", devicesBean.getDeviceType());
        olist.put("ziId", ziId);
        netWorkUtil.requestGetByAsy("subset/getDetail?", olist, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {

                SafeVoiceEntity aEntity = JSON.parseObject(respone, SafeVoiceEntity.class);
                if (1 == aEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 198;
                    message.obj = aEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 199;
                    message.obj = aEntity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 199;
                message2.obj = message;
                callBackUiThread(message2);
            }

        });
    }

    private void queryNextTimer() {
        // Asks for the device's next scheduled timer. Flag 1 reaches case 45, which formats either
        // a countdown or a weekday and time into the three timer text views; errors post 46.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> olist = new HashMap<>();
        olist.put("ziId", ziId);
        olist.put("deviceId", devicesBean.getId());
        olist.put("deviceType", devicesBean.getDeviceType());
        olist.put("deviceModel", devicesBean.getDeviceModel());
        netWorkUtil.requestGetByAsy("device/timer/queryTimerNext?", olist, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + respone);
                Z1TimeEntity entity = JSON.parseObject(respone, Z1TimeEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 45;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 46;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 46;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }


    /**
     * 查询空调最新状态
     */
    private void queryAirLastStatus() {
        // Asks for the device's latest power state. Flag 1 reaches case 125, which updates isOpen
        // and the header; errors post 126.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> olist = new HashMap<>();
        olist.put("deviceId", devicesBean.getId());
        olist.put("deviceType", devicesBean.getDeviceType());
        olist.put("deviceModel", devicesBean.getDeviceModel());
        olist.put("ziId", ziId);
        String api = "subset/getLastStatus?";
        netWorkUtil.requestGetByAsy(api, olist, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryAirLastStatus", "ShareDeviceActivity onSuccess()" + respone);
                AirStateEntity entity = JSON.parseObject(respone, AirStateEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 125;
                    message.obj = entity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 126;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }

            }
            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 126;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * 下发按键控制
     */
    private void subsetControl(final String data) {
        // Vibrates before the request is sent, so the tap is felt whatever the network result.
        ShakeUtil.setShake();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> olist = new HashMap<String, Object>();
        olist.put("deviceId", devicesBean.getId());
        olist.put("deviceModel", devicesBean.getDeviceModel());
        olist.put("deviceType", devicesBean.getDeviceType());
        olist.put("ziId", ziId);
        olist.put("oper", data);
        // The virtual flag from the device bean is sent with every command.
        olist.put("isVirtual", devicesBean.isVirtual());
        netWorkUtil.requestPostByAsyBody("subset/control?", olist, "{}", new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // A successful command produces no UI change; only a failure flag or a transport
                // failure reaches case 170, which toasts the message.
                if (1 != entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 170;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }


}
