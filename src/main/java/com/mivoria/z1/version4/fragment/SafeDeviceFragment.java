package com.mivoria.z1.version4.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEvent;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.DateTimeUitl;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version4.NoticeDelayActivity;
import com.mivoria.z1.version4.NoticeTypeActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.light.ModifyTriggerTypeActivity;
import com.mivoria.z1.version5.model.ModelBindActivity;
import com.mivoria.z1.version5.model.SafeFunctionSelectActivity;
import com.mivoria.z1.version5.model.TriggerBindActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Fields hold the device identity read in initView and the scene-linkage settings read in
 * setInitDate. The click handlers forward both sets of values to the settings activities they
 * open.
 */
public class SafeDeviceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced with a new shown dialog by initLoadDialog before each write request. The reply
     * branches dismiss it only if it is still showing.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Supplies the Message objects that carry a what code and a payload from the network callbacks
     * into callBackUiThread.
     */
    private UIHandle mHandler;
    /**
     * When true, reply code 200 is ignored. The defence click sets it back to false before each
     * request.
     */
    private boolean isDelete = false;

    /**
     * Bean and position are stored in plain fields and also in the arguments Bundle, so a
     * recreated page gets them back. If devicesBean is still null, initView falls back to asking
     * the host activity for the bean at curPos.
     */
    public static SafeDeviceFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {

        SafeDeviceFragment fragment = new SafeDeviceFragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    private String deviceType;
    private String id;
    private String ziId;
    private String addressId;
    /**
     * The next four fields mirror the device's scene-linkage setup and are passed to
     * ModelBindActivity. modelDelay starts at -1 and becomes 0 when the server reports no mode
     * trigger.
     */
    private String modelId = "";
    private String modelName = "";
    private int modelDelay = -1;
    /**
     * Chooses between the scene-linkage labels and the defence labels whenever callBackUiThread
     * redraws the defence switch.
     */
    private boolean isSeteModel = false;
    /**
     * Kept as a string. A server value replaces it only when that value is non-empty, so it stays
     * "false" or its previous value otherwise.
     */
    private String autoCloseAfterTrigger = "false";

    private TextView tv_device_power, localStageTv, defenceTv, devicePosition, deviceName, noticeDelayTv,
            deviceMessageTv, safePositionTv, deviceSubtypeTv, safeFunctionTv, openStateTv, triggerOnTv;
    private CheckBox mCheckBox, manipulatorOpenCb, manipulatorReverseCb;
    private RelativeLayout safePositionRL, panelNameRl, devicePowerRl, safeFunctionRl, heartbeatRl,
            noticeDelayRl, noticeTypeRl, deviceDefenceRl, seeTimeRl, triggerOnRl, triggerOffRl,
            deviceSubtypeRl, safeModelRl;
    private TextView tv_safe_model, tv_heartbeat_time, deleteTv;
    private ImageView safeImage, iv_heartbeat_help;
    private TitleView mTitleView;
    private String addressName;
    private LinearLayout securityTriggerLl, securityManipulatorLl, heartbeatLl;
    private String deviceInfrared;

    private DeviceEntityV4.DataBean.DevicesBean devicesBean;

    private View fragView;

    /**
     * Index used with DeviceControlByRoomActivity.getDeviceBean when no bean was passed in.
     */
    private int curPos;
    private TextView safeTypeName, safeTypeNameM;
    private TextView triggerOffTv;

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
        // Must stay paired with the unregister in onDestroy, or the bus keeps delivering events to
        // a destroyed fragment.
        EventBus.getDefault().register(this);
        // The handler holds only a weak reference, so a queued message does not keep the fragment
        // alive.
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.activity_safe_detail, null);
        // initView must run before initListener, because initListener attaches listeners to the
        // views found there.
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 广播接收
     *
     * @param msg
     */
    public void onEventMainThread(SafeVoiceEvent msg) {
        // Only logs the event text under the tag nettyUtil; the screen is not changed.
        String result = msg.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", result);
    }


    /**
     * Any EventBusEntity triggers a refetch, whatever its content. EventBus delivers
     * onEventMainThread methods on the main thread, so the request starts from there.
     */
    public void onEventMainThread(EventBusEntity msg) {
        subsetGetDetail();
    }

    /**
     * Forwards each handled message to the fragment's callBackUiThread through a weak reference,
     * so the Android Handler does not pin the fragment.
     */
    private static class UIHandle extends Handler {
        WeakReference<SafeDeviceFragment> weakReference;

        public UIHandle(SafeDeviceFragment activity) {
            this.weakReference = new WeakReference<SafeDeviceFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SafeDeviceFragment activity = weakReference.get();
            activity.callBackUiThread(msg);
        }
    }

    /**
     * 初始化视图
     */
    private void initView(View fragView) {
        // Fallback for when getInstance was given no bean, or the fields were not set: the host
        // activity supplies the bean by position.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        // These values feed every request and intent below. deviceType must be non-null, because a
        // switch on a null String throws NullPointerException.
        deviceType = devicesBean.getDeviceType();
        id = devicesBean.getId();
        ziId = devicesBean.getZiId();
        deviceInfrared = devicesBean.getDeviceInfrared();
        addressId = devicesBean.getAddressId();
        // The position label is resolved locally from addressId. setInitDate later replaces it
        // with the server's address.
        addressName = AddressNameUtil.getAddressName(addressId);

        tv_device_power = (TextView) fragView.findViewById(R.id.tv_device_power);
        localStageTv = (TextView) fragView.findViewById(R.id.tv_local_stage);
        defenceTv = (TextView) fragView.findViewById(R.id.tv_defence);
        devicePosition = (TextView) fragView.findViewById(R.id.tv_device_position);
        deviceName = (TextView) fragView.findViewById(R.id.tv_device_name);
        noticeDelayTv = (TextView) fragView.findViewById(R.id.tv_notice_delay);
        deviceMessageTv = (TextView) fragView.findViewById(R.id.tv_device_message);
        mCheckBox = (CheckBox) fragView.findViewById(R.id.cb_device_defence);
        manipulatorOpenCb = (CheckBox) fragView.findViewById(R.id.cb_manipulator_open);
        manipulatorReverseCb = (CheckBox) fragView.findViewById(R.id.cb_manipulator_reverse);
        safePositionTv = (TextView) fragView.findViewById(R.id.tv_safe_position);
        deviceSubtypeTv = (TextView) fragView.findViewById(R.id.tv_device_subtype);
        safeFunctionTv = (TextView) fragView.findViewById(R.id.tv_safe_function);
        openStateTv = (TextView) fragView.findViewById(R.id.tv_manipulator_open_state);
        triggerOnTv = (TextView) fragView.findViewById(R.id.tv_trigger_on);
        triggerOffTv = (TextView) fragView.findViewById(R.id.tv_trigger_off);

        safePositionRL = (RelativeLayout) fragView.findViewById(R.id.rl_safe_position);
        panelNameRl = (RelativeLayout) fragView.findViewById(R.id.rl_panel_name);
        devicePowerRl = (RelativeLayout) fragView.findViewById(R.id.rl_device_power);
        safeFunctionRl = (RelativeLayout) fragView.findViewById(R.id.rl_safe_function);
        heartbeatRl = (RelativeLayout) fragView.findViewById(R.id.rl_heartbeat);
        noticeDelayRl = (RelativeLayout) fragView.findViewById(R.id.rl_notice_delay);
        noticeTypeRl = (RelativeLayout) fragView.findViewById(R.id.rl_notice_type);
        deviceDefenceRl = (RelativeLayout) fragView.findViewById(R.id.rl_device_defence);
        seeTimeRl = (RelativeLayout) fragView.findViewById(R.id.rl_see_time);
        triggerOnRl = (RelativeLayout) fragView.findViewById(R.id.rl_trigger_on);
        triggerOffRl = (RelativeLayout) fragView.findViewById(R.id.rl_trigger_off);
        deviceSubtypeRl = (RelativeLayout) fragView.findViewById(R.id.rl_device_subtype);

        securityTriggerLl = (LinearLayout) fragView.findViewById(R.id.ll_security_trigger);
        securityManipulatorLl = (LinearLayout) fragView.findViewById(R.id.ll_security_manipulator);
        heartbeatLl = (LinearLayout) fragView.findViewById(R.id.ll_no_heartbeat);
        safeModelRl = (RelativeLayout) fragView.findViewById(R.id.rl_safe_model);

        tv_safe_model = (TextView) fragView.findViewById(R.id.tv_safe_model);
        tv_heartbeat_time = (TextView) fragView.findViewById(R.id.tv_heartbeat_time);
        deleteTv = (TextView) fragView.findViewById(R.id.btn_exit);
        safeImage = (ImageView) fragView.findViewById(R.id.iv_safe_image);
        iv_heartbeat_help = (ImageView) fragView.findViewById(R.id.iv_heartbeat_help);
        safeTypeName = (TextView) fragView.findViewById(R.id.iv_safe_name);
        safeTypeNameM = (TextView) fragView.findViewById(R.id.tv_panel_name);

        mTitleView = (TitleView) fragView.findViewById(R.id.title_safe_detail);
        mTitleView.setHead(R.string.device_info);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunctionText() {

            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onBack() {
                getActivity().finish();
            }
        });
        // Trigger, manipulator and function rows start hidden; only the 048 and 053 branches show
        // them again. A deviceType outside the listed cases leaves these hidden and the other rows
        // as the layout defines them.
        securityTriggerLl.setVisibility(View.GONE);
        securityManipulatorLl.setVisibility(View.GONE);
        safeFunctionRl.setVisibility(View.GONE);
        // Each case sets the label, the image and which optional rows show. For the 012 to 016
        // types, a specific deviceModel gets its own drawable and a visible heartbeat row, and any
        // other model falls back to a Constans.SAFE_BIG_IMG entry. For 015, both model "1" and
        // model "2" take the specific path.
        switch (deviceType) {
            case "012":
                switch (devicesBean.getDeviceModel()) {
                    case "2":
                        safeTypeName.setText("门磁探测器");
                        safeImage.setImageResource(R.drawable.pic_magnetism_jd);
                        heartbeatRl.setVisibility(View.VISIBLE);
                        break;
                    default:
                        safeTypeName.setText(R.string.door_warn);
                        safeImage.setImageResource(Constans.SAFE_BIG_IMG[3]);
                        break;
                }
                // Visibility of the scene-model row for these types is set here, after the inner
                // switch, so it applies to every model.
                safeModelRl.setVisibility(View.VISIBLE);
                break;
            case "013":
                switch (devicesBean.getDeviceModel()) {
                    case "2":
                        safeTypeName.setText("红外探测器");
                        safeImage.setImageResource(R.drawable.pic_infrared_jd);
                        heartbeatRl.setVisibility(View.VISIBLE);
                        break;
                    default:
                        safeTypeName.setText(R.string.red_warn);
                        safeImage.setImageResource(Constans.SAFE_BIG_IMG[4]);
                        break;
                }
                safeModelRl.setVisibility(View.VISIBLE);
                break;
            case "014":
                switch (devicesBean.getDeviceModel()) {
                    case "2":
                        safeTypeName.setText("烟雾探测器");
                        safeImage.setImageResource(R.drawable.pic_smoke_jd);
                        devicePowerRl.setVisibility(View.VISIBLE);
                        heartbeatRl.setVisibility(View.VISIBLE);
                        break;
                    default:
                        safeTypeName.setText(R.string.smoke_warn);
                        safeImage.setImageResource(Constans.SAFE_BIG_IMG[2]);
                        devicePowerRl.setVisibility(View.GONE);
                        break;
                }
                deviceDefenceRl.setVisibility(View.VISIBLE);
                safeModelRl.setVisibility(View.VISIBLE);
                break;
            case "015":
                switch (devicesBean.getDeviceModel()) {
                    case "1":
                        safeTypeName.setText("可燃气探测器");
                        safeImage.setImageResource(R.drawable.pic_gas_jd);
                        devicePowerRl.setVisibility(View.GONE);
                        heartbeatRl.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        safeTypeName.setText("壁挂燃气探测器");
                        safeImage.setImageResource(R.drawable.pic_wall_hanging_gas_jd);
                        devicePowerRl.setVisibility(View.GONE);
                        heartbeatRl.setVisibility(View.VISIBLE);
                        break;
                    default:
                        safeTypeName.setText(R.string.gas_warn);
                        safeImage.setImageResource(Constans.SAFE_BIG_IMG[1]);
                        devicePowerRl.setVisibility(View.GONE);
                        break;
                }
                deviceDefenceRl.setVisibility(View.VISIBLE);
                safeModelRl.setVisibility(View.VISIBLE);
                break;
            case "016":
                switch (devicesBean.getDeviceModel()) {
                    case "2":
                        safeTypeName.setText("水浸探测器");
                        safeImage.setImageResource(R.drawable.pic_water_jd);
                        devicePowerRl.setVisibility(View.VISIBLE);
                        heartbeatRl.setVisibility(View.VISIBLE);
                        break;
                    default:
                        safeTypeName.setText(R.string.water_warn);
                        safeImage.setImageResource(Constans.SAFE_BIG_IMG[0]);
                        break;
                }
                deviceDefenceRl.setVisibility(View.VISIBLE);
                safeModelRl.setVisibility(View.VISIBLE);
                break;

            case "024":
                // Types 024, 048 and 053 also replace the header with a fixed title. The
                // device-name check after the switch can override that title again.
                mTitleView.setHead("紧急按钮");
                safeTypeName.setText("紧急求助按钮");
                safeImage.setImageResource(R.drawable.pic_sos);
                heartbeatRl.setVisibility(View.GONE);
                devicePowerRl.setVisibility(View.GONE);
                break;
            case "048":// 安防触发器
                mTitleView.setHead("安防触发器");
                devicePowerRl.setVisibility(View.GONE);
                seeTimeRl.setVisibility(View.GONE);
                securityTriggerLl.setVisibility(View.VISIBLE);
                // For the trigger, the label and image depend on subType rather than on
                // deviceModel, so they come from setSecurityTriggerName.
                setSecurityTriggerName();
                break;
            case "053":// 安防机械手
                mTitleView.setHead("安防机械手");
                safeTypeName.setText("安防机械手");
                safeImage.setImageResource(R.drawable.pic_security_manipulator);
                // The manipulator shows its open and reverse switches and the function row.
                // setInitDate may hide the scene-model row again, depending on the function the
                // server reports.
                safeModelRl.setVisibility(View.VISIBLE);
                heartbeatRl.setVisibility(View.GONE);
                devicePowerRl.setVisibility(View.GONE);
                securityManipulatorLl.setVisibility(View.VISIBLE);
                safeFunctionRl.setVisibility(View.VISIBLE);
                break;
        }
        // A non-null device name overrides both the header and the label chosen by the switch, and
        // is copied into the editable name row.
        safePositionTv.setText(addressName);
        if (devicesBean.getDeviceName() != null) {
            mTitleView.setHead(devicesBean.getDeviceName());
            safeTypeName.setText(devicesBean.getDeviceName());
            safeTypeNameM.setText(devicesBean.getDeviceName());
        }

        // Fetched last, so every field and view that setInitDate writes already exists.
        subsetGetDetail();

    }

    // 安防触发器界面名称
    private void setSecurityTriggerName() {
        // Maps subType "0" to "4" onto the subtype text, the header label and the image. Any other
        // value leaves the previous ones, and a null subType throws in the switch. It is called
        // from initView with the bean's value and again from setInitDate after the server's value
        // is stored.
        switch (devicesBean.getSubType()) {
            case "0":
                deviceSubtypeTv.setText("燃气触发器");
                safeTypeName.setText("燃气触发器");
                safeImage.setImageResource(R.drawable.pic_trigger_gas);
                break;
            case "1":
                deviceSubtypeTv.setText("烟雾触发器");
                safeTypeName.setText("烟雾触发器");
                safeImage.setImageResource(R.drawable.pic_trigger_smoke);
                break;
            case "2":
                deviceSubtypeTv.setText("红外触发器");
                safeTypeName.setText("红外触发器");
                safeImage.setImageResource(R.drawable.pic_trigger_infrared);
                break;
            case "3":
                deviceSubtypeTv.setText("门磁触发器");
                safeTypeName.setText("门磁触发器");
                safeImage.setImageResource(R.drawable.pic_trigger_magnetism);
                break;
            case "4":
                deviceSubtypeTv.setText("紧急按钮触发器");
                safeTypeName.setText("紧急按钮触发器");
                safeImage.setImageResource(R.drawable.pic_trigger_sos);
                break;
        }

    }

    /**
     * 初始化界面数据
     */
    private void setInitDate(SafeVoiceEntity voiceEntity) {

        // Server values replace the ones read from the bean, so later intents such as the
        // ModifyRoomActivity launch carry the server's addressId.
        deviceInfrared = voiceEntity.getData().getTarget().getDeviceInfrared();
        addressId = voiceEntity.getData().getTarget().getAddressId();
        safePositionTv.setText(AddressNameUtil.getAddressName(voiceEntity.getData().getTarget().getAddressId()));
        // interval is shown in minutes: 5 becomes "5分钟". The same text, suffix included, is sent
        // as the "interval" extra to NoticeDelayActivity.
        noticeDelayTv.setText(voiceEntity.getData().getInterval() + "分钟");
        if (deviceType.equals("048")) {// 安防触发器
            // The bean is updated first because setSecurityTriggerName reads subType from
            // devicesBean, not from the reply.
            devicesBean.setSubType(voiceEntity.getData().getTarget().getSubType());
            setSecurityTriggerName();
            // Only keys named key1 and key2 are used, setting the on and off labels; other names
            // are skipped. The keys list must be non-null.
            List<SafeVoiceEntity.DataBean.KeysBean> keys = voiceEntity.getData().getKeys();
            for (int i = 0; i < keys.size(); i++) {
                if (keys.get(i).getName().equals("key1")) {
                    triggerOnTv.setText(keys.get(i).getLabel());
                }

                if (keys.get(i).getName().equals("key2")) {
                    triggerOffTv.setText(keys.get(i).getLabel());

                }
            }
        }

        if (deviceType.equals("053")) {// 安防机械手
            // The open box and the reverse box take the server's power and reverse flags directly,
            // and the state text follows power.
            manipulatorOpenCb.setChecked(voiceEntity.getData().isPower());
            if (voiceEntity.getData().isPower()) {
                openStateTv.setText("当前为开启状态");
            } else {
                openStateTv.setText("当前为关闭状态");
            }
            manipulatorReverseCb.setChecked(voiceEntity.getData().isReverse());
        }

        // An empty lastHeartbeat skips this block and leaves the heartbeat views as they were.
        // Otherwise the value is parsed as a long and compared with System.currentTimeMillis, so
        // it must be numeric in the same unit; other text makes Long.parseLong throw
        // NumberFormatException.
        if (!voiceEntity.getData().getLastHeartbeat().isEmpty()) {
            String currectTime = voiceEntity.getData().getLastHeartbeat();
            DateTimeUitl.getCurrentWithFormate(currectTime);
            tv_heartbeat_time.setText(DateTimeUitl.getDistanceTime(System.currentTimeMillis(), Long.parseLong(currectTime)));
            // The long-heartbeat flag alone decides whether the missing-heartbeat notice block
            // shows.
            if (voiceEntity.getData().isLongHeartbeat()) {
                heartbeatLl.setVisibility(View.VISIBLE);
            } else {
                heartbeatLl.setVisibility(View.GONE);
            }
        }
        // An empty list shows the all-off text. Otherwise each known entry appends a space and its
        // label, so ["app","sms"] gives " APP 短信提醒" with a leading space, and unknown entries add
        // nothing. This text is passed on as "deviceMessage" to NoticeTypeActivity and
        // ModifyTriggerTypeActivity.
        if (voiceEntity.getData().getReminds().size() == 0) {
            deviceMessageTv.setText("已关闭所有提醒");
        } else {
            List<String> reminds = voiceEntity.getData().getReminds();
            String reminde = "";
            for (int i = 0; i < reminds.size(); i++) {
                switch (reminds.get(i)) {
                    case "app":
                        reminde += " APP";
                        break;
                    case "sms":
                        reminde += " 短信提醒";
                        break;
                }
            }
            deviceMessageTv.setText(reminde);
        }

        // The linked AI device is optional; without it, its name and position views keep their
        // previous text.
        if (voiceEntity.getData().getAiDevice() != null) {
            deviceName.setText(voiceEntity.getData().getAiDevice().getName());
            devicePosition.setText(AddressNameUtil.getAddressName(voiceEntity.getData().getAiDevice().getAddressId()));
        }

        // powerFlag "1" shows the low-battery text in orange. Any other value, null included,
        // shows the normal text in grey.
        if (voiceEntity.getData().getTarget().getPowerFlag() != null && voiceEntity.getData().getTarget().getPowerFlag().equals("1")) {
            tv_device_power.setText(R.string.Electric_quantity_low);
            tv_device_power.setTextColor(0xfff79d28);
        } else {
            tv_device_power.setText(R.string.zheng_chang);
            tv_device_power.setTextColor(0xff666666);
        }

        // For the manipulator, isModeTriggerBound picks scene-linkage or alarm mode. In alarm mode
        // the scene-model row is hidden and the stored model values are cleared.
        if (deviceType.equals("053")) {
            if (voiceEntity.getData().getTarget().isModeTriggerBound()) {
                safeFunctionTv.setText("场景联动");
                safeModelRl.setVisibility(View.VISIBLE);
                if (voiceEntity.getData().getModeTrigger() != null) {
                    // An empty autoCloseAfterTrigger from the server leaves the current field
                    // value in place rather than clearing it.
                    if (!voiceEntity.getData().getModeTrigger().getAutoCloseAfterTrigger().isEmpty()) {
                        autoCloseAfterTrigger = voiceEntity.getData().getModeTrigger().getAutoCloseAfterTrigger();
                    }
                    modelId = voiceEntity.getData().getModeTrigger().getModeId();
                    modelDelay = voiceEntity.getData().getModeTrigger().getValidTimeAfter();
                    modelName = voiceEntity.getData().getModeTrigger().getModeName();
                    tv_safe_model.setText(modelName);
                } else {
                    modelName = "";
                    modelDelay = 0;
                    tv_safe_model.setText("设置您需要联动的场景模式");
                }
                // In bound mode, isSeteModel is true even when modeTrigger is null. So the defence
                // switch uses scene-linkage labels while the model row invites the user to pick a
                // scene.
                isSeteModel = true;
                defenceTv.setText("场景联动：");
                // voiceFlag "1" means the switch is on; any other value means off. getVoiceFlag
                // must not return null, because equals is called on it.
                if (voiceEntity.getData().getTarget().getVoiceFlag().equals("1")) {
                    mCheckBox.setChecked(true);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText("场景联动开");
                } else {
                    mCheckBox.setChecked(false);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText("场景联动关");
                }
            } else {
                safeFunctionTv.setText("安防报警");
                safeModelRl.setVisibility(View.GONE);
                modelName = "";
                modelDelay = 0;
                tv_safe_model.setText("设置您需要联动的场景模式");
                isSeteModel = false;
                defenceTv.setText("布防：");
                if (voiceEntity.getData().getTarget().getVoiceFlag().equals("1")) {
                    mCheckBox.setChecked(true);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText(R.string.defence_stage);
                } else {
                    mCheckBox.setChecked(false);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText(R.string.defence_back_stage);
                }
            }
        } else {
            // For all other types, the presence of modeTrigger alone decides between scene-linkage
            // and defence mode, with the same field resets as the manipulator branches.
            if (voiceEntity.getData().getModeTrigger() != null) {
                if (!voiceEntity.getData().getModeTrigger().getAutoCloseAfterTrigger().isEmpty()) {
                    autoCloseAfterTrigger = voiceEntity.getData().getModeTrigger().getAutoCloseAfterTrigger();
                }
                modelId = voiceEntity.getData().getModeTrigger().getModeId();
                modelDelay = voiceEntity.getData().getModeTrigger().getValidTimeAfter();
                modelName = voiceEntity.getData().getModeTrigger().getModeName();
                tv_safe_model.setText(modelName);
                isSeteModel = true;
                defenceTv.setText("场景联动：");
                if (voiceEntity.getData().getTarget().getVoiceFlag().equals("1")) {
                    mCheckBox.setChecked(true);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText("场景联动开");
                } else {
                    mCheckBox.setChecked(false);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText("场景联动关");
                }
            } else {
                modelName = "";
                modelDelay = 0;
                tv_safe_model.setText("设置您需要联动的场景模式");
                isSeteModel = false;
                defenceTv.setText("布防：");
                if (voiceEntity.getData().getTarget().getVoiceFlag().equals("1")) {
                    mCheckBox.setChecked(true);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText(R.string.defence_stage);
                } else {
                    mCheckBox.setChecked(false);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText(R.string.defence_back_stage);
                }
            }

        }

        // setInitDate also serves as the end of a refresh, so it closes any loading dialog still
        // open.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Every row and switch routes to onClick, which branches on the view id. Rows hidden by
     * initView keep their listener but cannot be tapped.
     */
    private void initListener() {
        deleteTv.setOnClickListener(this);
        safePositionRL.setOnClickListener(this);
        panelNameRl.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        manipulatorOpenCb.setOnClickListener(this);
        manipulatorReverseCb.setOnClickListener(this);
        safeModelRl.setOnClickListener(this);
        noticeDelayRl.setOnClickListener(this);
        noticeTypeRl.setOnClickListener(this);
        triggerOnRl.setOnClickListener(this);
        triggerOffRl.setOnClickListener(this);
        deviceSubtypeRl.setOnClickListener(this);
        safeFunctionRl.setOnClickListener(this);
        iv_heartbeat_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit: {
                // Deletion runs only when the dialog reports position 1. The dialog cannot be
                // cancelled from outside, so one of its buttons must be pressed.
                final ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            subsetDelete();
                        }

                    }
                });
                dialog.setContent(R.string.sure_delete_device);
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            case R.id.rl_safe_position:
                // ziId is sent empty here, unlike the other screens. The reply comes back under
                // request code 1009 to onActivityResult.
                Intent intent = new Intent(getContext(), ModifyRoomActivity.class);
                intent.putExtra("ziId", "");
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent.putExtra("addressId", addressId);
                intent.putExtra("deviceId", id);
                startActivityForResult(intent, 1009);
                break;
            case R.id.rl_device_subtype:// 触发器名称类型选择
                // Request code 1012 is shared by all settings screens, and onActivityResult has no
                // case for it.
                Intent intent1 = new Intent(getContext(), ModifyTriggerTypeActivity.class);
                intent1.putExtra("deviceId", id);
                intent1.putExtra("deviceType", deviceType);
                intent1.putExtra("ziId", ziId);
                intent1.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent1.putExtra("deviceMessage", deviceMessageTv.getText().toString());
                intent1.putExtra("lightType", devicesBean.getSubType());
                startActivityForResult(intent1, 1012);
                break;
            case R.id.cb_device_defence:
                // A CheckBox has already toggled itself by the time onClick runs. For a virtual
                // device the toggle is undone and a tip is shown instead of a request.
                if (devicesBean.isVirtual()) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    VirtualHouseUtils.INSTANCE.showTips();
                    break;
                }
                // Records which device type sent the request, so reply code 200 can ignore replies
                // meant for another type.
                DeviceControlActivity.safeDefenceType = deviceType;
                isDelete = false;
                // isChecked is the state after the tap. The box is set back and the new state is
                // requested. Example: the box was off, the tap turns it on, so it is set off again
                // and "1" is sent; on success, branch 196 with "1" turns it on.
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                    subseSetVoice("1");
                } else {
                    mCheckBox.setChecked(true);
                    subseSetVoice("0");
                }
                break;
            case R.id.cb_manipulator_open:
                // Same undo-then-request pattern. isCheck is the state to apply once subsetControl
                // succeeds, with "power" for on and "poweroff" for off.
                if (manipulatorOpenCb.isChecked()) {
                    manipulatorOpenCb.setChecked(false);
                    subsetControl(manipulatorOpenCb, true, "power");
                } else {
                    manipulatorOpenCb.setChecked(true);
                    subsetControl(manipulatorOpenCb, false, "poweroff");
                }

                break;
            case R.id.cb_manipulator_reverse:
                // Reverse uses the same pattern with keys "reverse_open" and "reverse_close". On
                // success it also flips the open switch.
                if (manipulatorReverseCb.isChecked()) {
                    manipulatorReverseCb.setChecked(false);
                    subsetControl(manipulatorReverseCb, true, "reverse_open");
                } else {
                    manipulatorReverseCb.setChecked(true);
                    subsetControl(manipulatorReverseCb, false, "reverse_close");
                }

                break;
            case R.id.rl_trigger_on:
                Intent intent4 = new Intent(getContext(), TriggerBindActivity.class);
                intent4.putExtra("deviceId", id);
                intent4.putExtra("deviceType", deviceType);
                intent4.putExtra("ziId", ziId);
                intent4.putExtra("deviceModel", devicesBean.getDeviceModel());
                // The on and off rows open the same TriggerBindActivity and differ only in
                // configKey: "1" for on, "2" for off.
                intent4.putExtra("configKey", "1");
                startActivityForResult(intent4, 1012);
                break;
            case R.id.rl_panel_name:
                subsetModifyName();
                break;
            case R.id.rl_safe_function: // 选择安防功能
                Intent intent3 = new Intent(getContext(), SafeFunctionSelectActivity.class);
                intent3.putExtra("deviceId", id);
                intent3.putExtra("deviceType", deviceType);
                intent3.putExtra("ziId", ziId);
                intent3.putExtra("deviceModel", devicesBean.getDeviceModel());
                // The current function label is passed so the chooser can start from it.
                intent3.putExtra("safeFunction", safeFunctionTv.getText().toString());
                startActivityForResult(intent3, 1012);
                break;
            case R.id.rl_safe_model:
                Intent intent2 = new Intent(getContext(), ModelBindActivity.class);
                // Passes the scene values last stored by setInitDate. modelDelay is -1 if no
                // detail reply has arrived yet.
                intent2.putExtra("modelId", modelId);
                intent2.putExtra("modelDelay", modelDelay);
                intent2.putExtra("modelName", modelName);
                intent2.putExtra("deviceId", id);
                intent2.putExtra("deviceType", deviceType);
                intent2.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent2.putExtra("autoCloseAfterTrigger", autoCloseAfterTrigger);
                startActivityForResult(intent2, 1012);
                break;

            case R.id.rl_notice_delay:
                Intent intent5 = new Intent(getContext(), NoticeDelayActivity.class);
                intent5.putExtra("deviceId", id);
                intent5.putExtra("deviceType", deviceType);
                intent5.putExtra("ziId", ziId);
                intent5.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent5.putExtra("interval", noticeDelayTv.getText().toString());
                startActivityForResult(intent5, 1012);
                break;
            case R.id.rl_notice_type:
                Intent intent6 = new Intent(getContext(), NoticeTypeActivity.class);
                intent6.putExtra("deviceId", id);
                intent6.putExtra("deviceType", deviceType);
                intent6.putExtra("ziId", ziId);
                intent6.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent6.putExtra("deviceMessage", deviceMessageTv.getText().toString());
                startActivityForResult(intent6, 1012);
                break;
            case R.id.rl_trigger_off:
                Intent intent7 = new Intent(getContext(), TriggerBindActivity.class);
                intent7.putExtra("deviceId", id);
                intent7.putExtra("deviceType", deviceType);
                intent7.putExtra("ziId", ziId);
                intent7.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent7.putExtra("configKey", "2");
                startActivityForResult(intent7, 1012);
                break;
            case R.id.iv_heartbeat_help:
                Intent intent8 = new Intent(getActivity(), WebViewActivity.class);
                // WebViewActivity picks its page from the "platform" extra; no result is expected.
                intent8.putExtra("platform", "heartbeat");
                startActivity(intent8);
                break;
        }
    }

    /**
     * 修改设备名称对话框
     */
    private void subsetModifyName() {
        // Shows the rename dialog. The callback saves only on position 1 and only when the trimmed
        // name is not blank.
        final ConfirmNameDialog dialog = new ConfirmNameDialog(getContext(), new Callback1() {
            @Override
            public void callback(int position, String positioName) {
                if (position == 1) {
                    if (!TextUtils.isEmpty(positioName.trim())) {
                        // The untrimmed text is sent, so leading and trailing spaces reach the
                        // server.
                        subsetModify(positioName);
                    }
                }

            }
        });
        // Input is limited to 12 ems, and the dialog is prefilled with the current header, which
        // is the device name or the type title.
        dialog.setMaxEms(12);
        dialog.setOldName(mTitleView.getHead());
        dialog.setContent("修改设备名称");
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the new name to subset/modify. The "name" key is added only for non-empty input. Flag
     * 1 leads to code 313; any other flag, or a failure, leads to 314 with the message.
     */
    private void subsetModify(String deviceName) {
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
                BaseVersion5Entity entty = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entty.getFlag()) {
                    // The bean is updated before branch 313 runs, because that branch reads the
                    // name back from devicesBean.
                    devicesBean.setDeviceName(deviceName);
                    Message msg = mHandler.obtainMessage(313);
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(314);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(314);
                msg.obj = message;
                callBackUiThread(msg);
            }

        });

    }

    /**
     * Creates and shows a new dialog on every call, replacing the field, so only the latest dialog
     * is dismissed by the reply branches.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    private void callBackUiThread(Message msg) {
        // Codes by source: 313 and 314 for rename; 196 and 197 for the defence switch; 198 for
        // detail; 63 for delete success; 170 for control and delete failures. Codes 192, 194 and
        // 200 are handled alongside them.
        switch (msg.what) {
            case 313:
                mTitleView.setHead(devicesBean.getDeviceName());
                safeTypeName.setText(devicesBean.getDeviceName());
                safeTypeNameM.setText(devicesBean.getDeviceName());
                break;
            case 314:
                ToastUtil.show((String) msg.obj);
                break;
            case 63:
            case 192:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Delete_successful);
                // Deletion success shows a toast, then calls delayFinish with 1000.
                delayFinish(1000);
                break;
            case 194:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Branch 194 flips the defence box from its current state rather than reading a
                // flag, and labels it by isSeteModel.
                if (!mCheckBox.isChecked()) {
                    mCheckBox.setChecked(true);
                    if (isSeteModel) {
                        localStageTv.setText("场景联动开");
                    } else {
                        localStageTv.setText(R.string.defence_stage);
                    }
                    ToastUtil.show(R.string.Open_up_success);
                } else {
                    mCheckBox.setChecked(false);
                    if (isSeteModel) {
                        localStageTv.setText("场景联动关");
                    } else {
                        localStageTv.setText(R.string.defence_back_stage);
                    }
                    ToastUtil.show(R.string.Close_off_success);
                }
                break;
            case 198:
                //获取详情
                SafeVoiceEntity entty = (SafeVoiceEntity) msg.obj;
                setInitDate(entty);
                break;
            case 199:
            case 197:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 196:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Branch 196 sets the box from the flag that was sent rather than flipping it, so
                // the switch matches what the server accepted.
                if (((String) msg.obj).equals("1")) {
                    mCheckBox.setChecked(true);
                    mCheckBox.setVisibility(View.VISIBLE);
                    if (isSeteModel) {
                        localStageTv.setText("场景联动开");
                    } else {
                        localStageTv.setText(R.string.defence_stage);
                    }
                } else {
                    mCheckBox.setChecked(false);
                    mCheckBox.setVisibility(View.VISIBLE);
                    if (isSeteModel) {
                        localStageTv.setText("场景联动关");
                    } else {
                        localStageTv.setText(R.string.defence_back_stage);
                    }
                }

                break;
            case 200:
                // Branch 200 skips when isDelete is set or when the type recorded at the last
                // defence click differs from this fragment's type. Otherwise it flips the box like
                // branch 194.
                if (isDelete) {
                    return;
                }
                if (!DeviceControlActivity.safeDefenceType.equals(deviceType)) {
                    return;
                }
                // 开启布防
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                if (!mCheckBox.isChecked()) {
                    mCheckBox.setChecked(true);
                    if (isSeteModel) {
                        localStageTv.setText("场景联动开");
                    } else {
                        localStageTv.setText(R.string.defence_stage);
                    }
                    ToastUtil.show(R.string.Open_up_success);
                } else {// 关闭布防
                    mCheckBox.setChecked(false);
                    if (isSeteModel) {
                        localStageTv.setText("场景联动关");
                    } else {
                        localStageTv.setText(R.string.defence_back_stage);
                    }
                    ToastUtil.show(R.string.Close_off_success);
                }
                break;
            case 170:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the position text is redrawn here. The addressId field keeps the value from
        // setInitDate until the next detail fetch.
        switch (requestCode) {
            case 1002:
                // Assumes any returned intent has extras; getExtras is dereferenced directly.
                if (data != null && data.getExtras().get("data") != null) {
                    String position = (String) data.getExtras().get("data");
                    safePositionTv.setText(position);
                }
                break;
            case 1009:
                if (data != null && data.getExtras().get("addressId") != null) {
                    String position = data.getExtras().get("addressId").toString();
                    safePositionTv.setText(AddressNameUtil.getAddressName(position));
                }
                break;
        }
    }


    /**
     * GET subset/getDetail with id, model, type and ziId. Flag 1 passes the parsed SafeVoiceEntity
     * on as code 198, which reaches setInitDate. A different flag or a failure is sent on as code
     * 199 with its message.
     */
    private void subsetGetDetail() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        util.requestGetByAsy("subset/getDetail?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SafeVoiceEntity entty = JSON.parseObject(respone, SafeVoiceEntity.class);
                if (1 == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(198);
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(199);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(199);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    /**
     * 布防与撤防
     *
     * @param flag 0/1
     */
    private void subseSetVoice(final String flag) {
        // Posts voiceFlag "1" or "0" to subset/setVoice behind a loading dialog. Success goes to
        // 196 carrying the sent flag, so the box ends in the requested state. A rejected flag or a
        // failure goes to 197, which dismisses the dialog and shows the message, leaving the box
        // as onClick left it.
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", deviceType);
        map.put("voiceFlag", flag);
        map.put("ziId", ziId);
        util.requestPostByAsyBody("subset/setVoice?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(196);
                    msg.obj = flag;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(197);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(197);
                msg.obj = message;
                callBackUiThread(msg);
            }

        });
    }

    /**
     * Posts one manipulator operation to subset/control. On success, checkBox is set to isCheck
     * and the UI is updated by key. A rejected flag or a failure goes to 170, which shows the
     * message and leaves the box in its pre-tap state.
     */
    private void subsetControl(final CheckBox checkBox, final boolean isCheck, final String key) {
        initLoadDialog();
        // ShakeUtil.setShake runs before the request is sent, so it fires even when the request
        // later fails.
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("oper", key);
        // The virtual flag goes to the server as a boolean, unlike the string values around it.
        map.put("isVirtual", devicesBean.isVirtual());
        util.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    // Success is applied by posting to mHandler, which runs on the main thread,
                    // rather than through callBackUiThread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }
                            checkBox.setChecked(isCheck);
                            if (key.equals("power")) {
                                openStateTv.setText("当前为开启状态");
                            } else if (key.equals("poweroff")) {
                                openStateTv.setText("当前为关闭状态");
                            } else if (key.equals("reverse_open")) {
                                ToastUtil.show("设置反向成功");
                                if (manipulatorOpenCb.isChecked()) {
                                    manipulatorOpenCb.setChecked(false);
                                    openStateTv.setText("当前为关闭状态");
                                } else {
                                    manipulatorOpenCb.setChecked(true);
                                    openStateTv.setText("当前为开启状态");
                                }
                            } else if (key.equals("reverse_close")) {
                                ToastUtil.show("设置反向成功");
                                if (manipulatorOpenCb.isChecked()) {
                                    manipulatorOpenCb.setChecked(false);
                                    openStateTv.setText("当前为关闭状态");
                                } else {
                                    manipulatorOpenCb.setChecked(true);
                                    openStateTv.setText("当前为开启状态");
                                }
                            }
                        }
                    });
                } else {
                    Message msg = mHandler.obtainMessage(170);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }

            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(170);
                msg.obj = message;
                callBackUiThread(msg);
            }

        });
    }

    /**
     * 删除子设备
     */
    private void subsetDelete() {
        // Posts to subset/delete behind a loading dialog. Flag 1 goes to 63, which toasts and
        // finishes after a delay. A different flag or a failure goes to 170 with its message.
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        util.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(63);
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(170);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }

            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(170);
                msg.obj = message;
                callBackUiThread(msg);
            }

        });
    }
}
