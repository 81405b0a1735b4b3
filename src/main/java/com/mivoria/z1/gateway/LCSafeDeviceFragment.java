/*
 * Shows the detail screen for one security sub-device, such as a sensor, alarm button or smart
 * lock, and lets the user rename it, move it to another room, switch its defence or scene-linkage
 * state, copy its id and delete it. initView reads the DevicesBean handed in by getInstance, picks
 * the heading, image and visible rows from the device-type code, then starts getDeviceInfo and,
 * for some types, subsetGetDetail. Every network reply is wrapped in a Message with a numeric what
 * code and fed to callBackUiThread, which is the single place that updates the views. Fields such
 * as voiceEntity, modelId and isSeteModel are filled from those replies and later read by the
 * click handlers.
 */
package com.mivoria.z1.gateway;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEvent;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.model.ModelBindActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Detail fragment for one security sub-device; it is built through getInstance, and the views it
 * binds exist only after onCreateView has run initView.
 */
public class LCSafeDeviceFragment extends BaseFragment implements View.OnClickListener {
    private TitleView mTitleView;

    private View fragView;

    private ImageView safeImage;

    private TextView safeTypeName;

    private TextView safeTypeNameM;

    private TextView deviceName, deleteTv;

    private TextView safePositionTv;

    private TextView devicePosition;

    private TextView tv_device_version;//AP固件版本

    private TextView tv_device_number;//设备Id
    private TextView iv_user_modifyPw_mac;

    private TextView tv_device_model;//AP版本

    private TextView tv_device_power;//电量

    private TextView defenceTv;

    private TextView localStageTv;

    private CheckBox mCheckBox;

    private RelativeLayout deviceOwnerRl, keyManagementRl, unlockRecordRl;
    private RelativeLayout devicePowerRl, deviceDefenceRl, panelNameRl, safePositionRL, safeModelRl, deviceSafeRl, deviceStorageRl, temporaryKeyRl;
    /**
     * Server identifiers copied from devicesBean in initView; id goes to the thirdDevice endpoints
     * and the room screen, ziId to the subset endpoints.
     */
    private String id;
    private String deviceType;
    private String deviceInfrared;
    private String ziId;
    /**
     * Created in onCreate, before any request, because every network callback calls obtainMessage
     * on it.
     */
    private UIHandle mHandler;

    private LoadingDialog mLoadingDialog;

    /**
     * The device shown, set by getInstance or, when absent, fetched from the host activity by
     * curPos; the rest of the fragment assumes it is non-null after initView.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Position of this device in the host activity's list, used only to look up devicesBean again.
     */
    private int curPos;
    /**
     * Last successful subset/getDetail reply, stored by message 198; the temporary-key and
     * unlock-record rows read it and do nothing while it is still null.
     */
    private SafeVoiceEntity voiceEntity;
    /**
     * Id of the reply's target, copied from voiceEntity each time a detail reply arrives.
     */
    private String targetId = "";
    private TextView tv_safe_model;
    /**
     * Set to true when a delete is confirmed and to false when the defence box is toggled.
     */
    private boolean isDelete = false;
    /**
     * Scene-linkage settings taken from the detail reply and forwarded to ModelBindActivity;
     * modelDelay stays -1 until a reply arrives, then holds the reply's value or 0 when no mode
     * trigger exists.
     */
    private String modelId = "";
    private String modelName = "";
    private int modelDelay = -1;
    private String addressName;
    /**
     * When true the status label reads as scene linkage on or off; when false it reads as armed or
     * disarmed.
     */
    private boolean isSeteModel = false;
    private String addressId;
    /**
     * Kept as a string, not a boolean, because it is copied verbatim from the reply and passed as
     * a string extra; it stays "false" unless the reply carries a non-empty value.
     */
    private String autoCloseAfterTrigger = "false";

    /**
     * The bean and position are stored straight in fields and also in the arguments, so a page the
     * system re-creates gets them back; initView covers a missing bean by that position.
     */
    public static LCSafeDeviceFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        LCSafeDeviceFragment fragment = new LCSafeDeviceFragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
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
        // Registration here is paired with unregistration in onDestroy, so the onEventMainThread
        // methods receive events for the whole fragment lifetime, even while its view is gone.
        EventBus.getDefault().register(this);//订阅
        // The handler holds this fragment only through a weak reference, so pending messages do
        // not keep it alive.
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so initView can look up all child views through fragView before
        // the view is attached.
        fragView = View.inflate(getActivity(), R.layout.activity_lc_safe_detail, null);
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
        EventBus.getDefault().unregister(this);//取消订阅
    }

    /**
     * Receives socket push messages for safe devices and only logs their text.
     */
    public void onEventMainThread(SafeVoiceEvent event) {
        String type = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", type);
    }

    /**
     * Any EventBusEntity broadcast makes the fragment reload the sub-device detail, which
     * refreshes voiceEntity and the scene-linkage row through message 198.
     */
    public void onEventMainThread(EventBusEntity event) {
        subsetGetDetail();
    }

    private void initView(View view) {
        // Recovery path for a page given no bean: DeviceControlByRoomActivity gives back the bean
        // at the stored position; with any other host, devicesBean must already have been set by
        // getInstance.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        deviceType = devicesBean.getDeviceType();
        id = devicesBean.getId();
        ziId = devicesBean.getZiId();
        deviceInfrared = devicesBean.getDeviceInfrared();
        addressId = devicesBean.getAddressId();
        // The room name is resolved locally from the address id; it is shown in the position row
        // and passed back to ModifyRoomActivity.
        addressName = AddressNameUtil.getAddressName(addressId);
        iv_user_modifyPw_mac = fragView.findViewById(R.id.iv_user_modifyPw_mac);
        tv_device_version = fragView.findViewById(R.id.tv_device_version);
        tv_device_model = fragView.findViewById(R.id.tv_device_model);
        tv_device_number = fragView.findViewById(R.id.tv_device_number);
        tv_device_power = fragView.findViewById(R.id.tv_device_power);
        localStageTv = fragView.findViewById(R.id.tv_local_stage);
        defenceTv = fragView.findViewById(R.id.tv_defence);
        devicePosition = fragView.findViewById(R.id.tv_device_position);
        deviceName = fragView.findViewById(R.id.tv_device_name);
        mCheckBox = fragView.findViewById(R.id.cb_device_defence);
        safePositionTv = fragView.findViewById(R.id.tv_safe_position);
        deviceOwnerRl = fragView.findViewById(R.id.rl_device_owner);
        deviceSafeRl = fragView.findViewById(R.id.rl_device_safe);
        deviceStorageRl = fragView.findViewById(R.id.rl_device_storage);
        safePositionRL = fragView.findViewById(R.id.rl_safe_position);
        panelNameRl = fragView.findViewById(R.id.rl_panel_name);
        devicePowerRl = fragView.findViewById(R.id.rl_device_power);
        deviceDefenceRl = fragView.findViewById(R.id.rl_device_defence);
        safeModelRl = fragView.findViewById(R.id.rl_safe_model);
        keyManagementRl = fragView.findViewById(R.id.rl_key_management);
        unlockRecordRl = fragView.findViewById(R.id.rl_unlock_record);
        temporaryKeyRl = fragView.findViewById(R.id.rl_temporary_key);
        tv_safe_model = fragView.findViewById(R.id.tv_safe_model);
        deleteTv = fragView.findViewById(R.id.btn_exit);
        safeImage = fragView.findViewById(R.id.iv_safe_image);
        safeTypeName = fragView.findViewById(R.id.iv_safe_name);
        safeTypeNameM = fragView.findViewById(R.id.tv_panel_name);
        mTitleView = fragView.findViewById(R.id.title_safe_detail);
        // The title bar is switched to a transparent style with a black head and a black back
        // icon, and its back action closes the whole host activity, not just this fragment.
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(0xFF000000);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });

        // Each device-type code chooses a heading, a type label, an image and which optional rows
        // stay visible; any code not listed keeps the layout defaults. Two branches also set
        // isSeteModel and start subsetGetDetail, because only those devices use the subset detail
        // data.
        switch (deviceType) {
            case "012":
                mTitleView.setHead("门磁感应器");
                safeTypeName.setText("门磁感应器");
                safeImage.setImageResource(R.drawable.pic_magnetism_dh);
                break;
            case "013":
                mTitleView.setHead("无线红外探测器");
                safeTypeName.setText("无线红外探测器");
                safeImage.setImageResource(R.drawable.pic_infrared_dh);
                break;
            case "014":
                mTitleView.setHead("无线烟感探测器");
                safeTypeName.setText("无线烟感探测器");
                safeImage.setImageResource(R.drawable.pic_smoke_dh);
                devicePowerRl.setVisibility(View.GONE);
                deviceDefenceRl.setVisibility(View.GONE);
                break;
            case "015":
                // This type sets no title head here, so the head stays at its default unless the
                // device name below replaces it.
                safeTypeName.setText(R.string.gas_warn);
                safeImage.setImageResource(Constans.SAFE_BIG_IMG[1]);
                devicePowerRl.setVisibility(View.GONE);
                deviceDefenceRl.setVisibility(View.GONE);
                break;
            case "016":
                mTitleView.setHead("无线水浸探测器");
                safeTypeName.setText("无线水浸探测器");
                safeImage.setImageResource(R.drawable.pic_water_immersion_dh);
                deviceDefenceRl.setVisibility(View.GONE);
                break;
            case "023":
                mTitleView.setHead("智能门锁");
                safeTypeName.setText("智能门锁");
                safeImage.setImageResource(R.drawable.pic_lock_dh);
                devicePowerRl.setVisibility(View.VISIBLE);
                deviceDefenceRl.setVisibility(View.GONE);
                safeModelRl.setVisibility(View.VISIBLE);
                unlockRecordRl.setVisibility(View.VISIBLE);
                temporaryKeyRl.setVisibility(View.VISIBLE);
                // Marked as scene-linkage before any reply arrives, so the first getDeviceInfo
                // result already uses the linkage wording on the status label.
                isSeteModel = true;
                subsetGetDetail();
                break;
            case "024":
                // For this type, deviceModel "1" chooses a different path across the whole
                // fragment: the detail request here, the reply handling in message 198 and
                // subsetDelete instead of unBindDevice.
                if (devicesBean.getDeviceModel().equals("1")) {
                    mTitleView.setHead("紧急按钮");
                    safeTypeName.setText("紧急求助按钮");
                    safeImage.setImageResource(R.drawable.pic_sos);
                    deviceDefenceRl.setVisibility(View.VISIBLE);
                    deviceOwnerRl.setVisibility(View.GONE);
                    deviceSafeRl.setVisibility(View.GONE);
                    deviceStorageRl.setVisibility(View.GONE);
                    subsetGetDetail();
                } else {
                    mTitleView.setHead("无线紧急按钮");
                    safeTypeName.setText("无线紧急按钮");
                    safeImage.setImageResource(R.drawable.pic_panic_button_dh);
                    deviceDefenceRl.setVisibility(View.GONE);
                }
                break;
            case "025":
                mTitleView.setHead("幕帘式红外探测器");
                safeTypeName.setText("幕帘式红外探测器");
                safeImage.setImageResource(R.drawable.pic_curtain_dh);
                break;
            case "043":
                mTitleView.setHead("位移探测器");
                safeTypeName.setText("位移探测器");
                safeImage.setImageResource(R.drawable.pic_shift_dh_1);
                break;
            case "044":
                mTitleView.setHead("声光报警器");
                safeTypeName.setText("无线声光报警器");
                safeImage.setImageResource(R.drawable.pic_acousto_optic_dh_1);
                break;
            case "045":
                mTitleView.setHead("无线遥控器");
                safeTypeName.setText("无线遥控器");
                safeImage.setImageResource(R.drawable.pic_remote_control_dh_1);
                deviceDefenceRl.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Runs after the switch for every type, so the position row always shows the resolved room
        // name.
        safePositionTv.setText(addressName);

        // A user-given name overrides the type label set by the switch in the head and in both
        // name labels; with no name the type label stays.
        if (devicesBean.getDeviceName() != null) {
            mTitleView.setHead(devicesBean.getDeviceName());
            safeTypeName.setText(devicesBean.getDeviceName());
            safeTypeNameM.setText(devicesBean.getDeviceName());
        }

        // Always requested last, once id and the views are ready; its reply becomes message 301.
        getDeviceInfo();
    }

    /**
     * All rows share one listener and are told apart by view id in onClick; rows hidden by
     * initView still have it but cannot be tapped.
     */
    private void initListener() {
        deleteTv.setOnClickListener(this);
        safePositionRL.setOnClickListener(this);
        panelNameRl.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        iv_user_modifyPw_mac.setOnClickListener(this);
        safeModelRl.setOnClickListener(this);
        keyManagementRl.setOnClickListener(this);//密码管理界面
        unlockRecordRl.setOnClickListener(this);//开锁记录
        temporaryKeyRl.setOnClickListener(this);//临时密码
    }

    @Override
    public void onClick(View v) {
        // Clicks on the title bar are handled by its own listener, not here.
        switch (v.getId()) {
            case R.id.btn_exit:
                // Deletion only starts when the dialog reports position 1 (the confirm button);
                // any other position does nothing.
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            isDelete = true;
                            // Sub-devices of type 024 with model "1" are removed through
                            // subset/delete, and every other device through
                            // thirdDevice/unBindDevice, matching the way initView split them.
                            if (deviceType.equals("024") && devicesBean.getDeviceModel().equals("1")) {
                                subsetDelete();
                            } else {
                                unBindDevice();//删除设备
                            }
                        }
                    }
                });
                dialog.setContent(R.string.sure_delete_device);
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.cb_device_defence:
                // The CheckBox has already toggled itself before this listener runs, so flipping
                // it back undoes the user's change for a virtual house, where only a tip is shown.
                if (devicesBean.isVirtual()) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                // Stores the device type in a static field of DeviceControlActivity, which that
                // activity can read later.
                DeviceControlActivity.safeDefenceType = deviceType;
                isDelete = false;

                // The box is put back to its old state and the opposite flag is sent; it only
                // changes once the server agrees. Example: the box was off, the tap turned it on,
                // so it is set off again and "1" is sent; reply 196 with "1" then checks it.
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                    subseSetVoice("1");
                } else {
                    mCheckBox.setChecked(true);
                    subseSetVoice("0");
                }
                break;

            case R.id.iv_user_modifyPw_mac:
                // Copies whatever text the device-number label shows, which is filled from
                // getDeviceInfo, so before that reply arrives the copied text is whatever the
                // layout holds.
                ClipboardManager cd = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cd.setText(tv_device_number.getText());
                cd.getText();

                Toast.makeText(getContext(), "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            // Opens the rename dialog; the request runs only after the user confirms a non-blank
            // name.
            case R.id.rl_panel_name:
                subsetModifyName();
                break;
            case R.id.rl_safe_model:
                // Hands the current scene-linkage settings to the binding screen with request code
                // 1012; until subset/getDetail has answered, modelId and modelName are empty and
                // modelDelay is -1.
                Intent intent = new Intent(getContext(), ModelBindActivity.class);
                intent.putExtra("modelId", modelId);
                intent.putExtra("modelDelay", modelDelay);
                intent.putExtra("modelName", modelName);
                intent.putExtra("deviceId", devicesBean.getDeviceId());
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent.putExtra("autoCloseAfterTrigger", autoCloseAfterTrigger);
                startActivityForResult(intent, 1012);
                break;
            case R.id.rl_safe_position:
                // An empty ziId is sent on purpose; the room screen gets the device through
                // deviceId, and its result comes back with request code 1009.
                Intent intent1 = new Intent(getContext(), ModifyRoomActivity.class);
                intent1.putExtra("ziId", "");
                intent1.putExtra("deviceType", deviceType);
                intent1.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent1.putExtra("addressId", addressId);
                intent1.putExtra("deviceId", id);
                startActivityForResult(intent1, 1009);

                break;
            case R.id.rl_temporary_key:
                Intent intent2 = new Intent(getContext(), TemporaryKeyActivity.class);
                // Both lock screens need the third-party device id from the detail reply, so
                // nothing happens until subset/getDetail has answered with thirdInfo.
                if (voiceEntity == null || voiceEntity.getData() == null) {
                    return;
                }
                if (voiceEntity.getData().getThirdInfo() == null) {
                    return;
                }
                intent2.putExtra("deviceId", voiceEntity.getData().getThirdInfo().getDeviceId());
                // With an addition block present, its expiry data, expiry flag, snap key and
                // residue number are passed on, the residue number under the key securityCode;
                // without it only isExpire "false" is sent.
                if (voiceEntity != null && voiceEntity.getData() != null && voiceEntity.getData().getThirdInfo().getAddition() != null) {
                    intent2.putExtra("expireData", voiceEntity.getData().getThirdInfo().getAddition().getExpireData());
                    intent2.putExtra("isExpire", voiceEntity.getData().getThirdInfo().getAddition().getIsExpire());
                    intent2.putExtra("securityCode", voiceEntity.getData().getThirdInfo().getAddition().getResidueNum());
                    intent2.putExtra("snapKey", voiceEntity.getData().getThirdInfo().getAddition().getSnapKey());
                } else {
                    intent2.putExtra("isExpire", "false");
                }
                startActivity(intent2);
                break;
            case R.id.rl_unlock_record:
                // Only the third-party device id is passed to the unlock record screen.
                Intent intent3 = new Intent(getContext(), UnlockRecordActivity.class);
                if (voiceEntity == null || voiceEntity.getData() == null) {
                    return;
                }
                if (voiceEntity.getData().getThirdInfo() == null) {
                    return;
                }
                intent3.putExtra("deviceId", voiceEntity.getData().getThirdInfo().getDeviceId());
                startActivity(intent3);
                break;
        }
    }

    /**
     * The dialog is limited to 12 ems and starts from the current head text, so it shows either
     * the device name or the type label set by initView.
     */
    private void subsetModifyName() {
        ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
            @Override
            public void callback(int position, final String deviceName) {
                if (position == 1) {
                    // A name made only of spaces is dropped without a message, so the request
                    // never sends a blank name.
                    if (android.text.TextUtils.isEmpty(deviceName.trim())) {
                        return;
                    }
                    subsetModify(deviceName);
                }
            }
        });
        confirmNameDialog.setMaxEms(12);
        confirmNameDialog.setOldName(mTitleView.getHead());
        confirmNameDialog.setContent("修改设备名称");
        confirmNameDialog.setCancleBtn(R.string.cancel);
        confirmNameDialog.setSureBtn(R.string.sure);
        confirmNameDialog.setCancelable(false);
        confirmNameDialog.show();
    }

    /**
     * Sends the new name to subset/modify keyed by the bean's id, model, type and ziId; on success
     * the bean is updated first so that message 313 can redraw the labels from it.
     */
    private void subsetModify(final String deviceName) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", devicesBean.getDeviceType());
        params.put("ziId", ziId);
        // The name is put in only when it is non-empty; subsetModifyName already makes sure of
        // that, so this matters only for other callers.
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("name", deviceName);
        }
        // The params go along with a literal "{}" body; the reply is read as a BaseVersion5Entity
        // whose flag 1 means success.
        netWorkUtil.requestPostByAsyBody("subset/modify?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // A reply with any other flag is ignored: no message is sent and the labels keep
                // the old name.
                if (1 == entity.getFlag()) {
                    devicesBean.setDeviceName(deviceName);
                    Message message = mHandler.obtainMessage(313);
                    message.obj = entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                // Network failure passes the error text to message 314, which shows it as a toast.
                Message message = mHandler.obtainMessage(314);
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    /**
     * A new dialog is built on every call; the reply handlers for 196, 194, 192, 170, 197 and 298
     * dismiss the one held in mLoadingDialog.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }


    /**
     * Handler that reaches the fragment through a weak reference; its messages are routed to
     * callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<LCSafeDeviceFragment> weakReference;

        public UIHandle(LCSafeDeviceFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns the fragment only while it is still reachable.
            LCSafeDeviceFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }

    /**
     * Single dispatcher for every request result, keyed by msg.what. The network callbacks call it
     * directly with the Message they built, instead of sending it through mHandler, so it runs on
     * whichever thread the callback arrives on. Codes that have no case here, such as 302 and 199,
     * leave the screen unchanged.
     */
    private void callBackUiThread(final Message msg) {
        switch (msg.what) {
            // Message 301 carries the getDeviceInfo reply: firmware version, device id, model, the
            // parent device's name and room, the open flag and the battery level.
            case 301:
                BaseVersion5Entity baseVersion5Entity = (BaseVersion5Entity) msg.obj;
                tv_device_version.setText(baseVersion5Entity.getData().getApVersion());
                tv_device_number.setText(baseVersion5Entity.getData().getDeviceId());
                tv_device_model.setText(baseVersion5Entity.getData().getApModel());
                deviceName.setText(baseVersion5Entity.getData().getParentDeviceName());
                devicePosition.setText(AddressNameUtil.getAddressName(baseVersion5Entity.getData().getParentDeviceAddressId()));
                // openFlag "1" checks the box; the label uses the linkage wording when isSeteModel
                // is true and the armed or disarmed strings otherwise. Either way the box is made
                // visible.
                if (baseVersion5Entity.getData().getOpenFlag().equals("1")) {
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
                // Electric is shown with a percent sign, so a value of 85 appears as "85%"; a
                // missing value leaves the label unchanged.
                if (baseVersion5Entity.getData().getElectric() != null) {
                    tv_device_power.setText(baseVersion5Entity.getData().getElectric() + "%");
                }
                break;
            // Message 313 follows a successful rename; subsetModify has already written the new
            // name into devicesBean, and the three labels are redrawn from it.
            case 313:
                mTitleView.setHead(devicesBean.getDeviceName());
                safeTypeName.setText(devicesBean.getDeviceName());
                safeTypeNameM.setText(devicesBean.getDeviceName());
                break;
            case 314:
                ToastUtil.show((String) msg.obj);
                break;
            // Message 196 confirms a flag change; msg.obj is the flag that was sent ("1" or "0"),
            // so the box and label follow what the server accepted, not the tap.
            case 196:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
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
            // Message 194 flips the box from its current state and shows an open or close toast,
            // using the same label rules as 196.
            case 194:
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
            // Message 63 follows a successful subset/delete: a toast, then the screen closes after
            // 1000 ms.
            case 63:
                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000);
                break;
            // Message 192 does the same as 63 but first dismisses the loading dialog.
            case 192:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000);
                break;
            // Failure codes for delete (170), unbind (197) and the flag change (298) only dismiss
            // the loading dialog; the message text they carry is not shown, and the checkbox keeps
            // the state onClick restored.
            case 170:
            case 197:
            case 298:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            // Message 198 stores the subset/getDetail reply and sets the scene-linkage row from
            // it: a mode trigger means linkage wording and stored mode values; no trigger means
            // defence wording and the default hint.
            case 198:
                voiceEntity = (SafeVoiceEntity) msg.obj;
                // Reads the target id without a null check, so this path expects every successful
                // detail reply to contain a target.
                targetId = voiceEntity.getData().getTarget().getId();
                if (voiceEntity.getData().getModeTrigger() != null) {
                    // An empty value keeps the earlier autoCloseAfterTrigger, which starts as
                    // "false".
                    if (!voiceEntity.getData().getModeTrigger().getAutoCloseAfterTrigger().isEmpty())
                        autoCloseAfterTrigger = voiceEntity.getData().getModeTrigger().getAutoCloseAfterTrigger();
                    deviceDefenceRl.setVisibility(View.VISIBLE);
                    isSeteModel = true;
                    defenceTv.setText("场景联动：");
                    modelId = voiceEntity.getData().getModeTrigger().getModeId();
                    // The trigger's valid-time-after value becomes the delay passed to
                    // ModelBindActivity.
                    modelDelay = voiceEntity.getData().getModeTrigger().getValidTimeAfter();
                    modelName = voiceEntity.getData().getModeTrigger().getModeName();
                    tv_safe_model.setText(modelName);
                } else {
                    // Without a mode trigger, sub-devices of type 024 with model "1" show the
                    // paired AI device's name and room, and take their armed state from the
                    // target's voiceFlag, "1" meaning armed.
                    if (deviceType.equals("024") && devicesBean.getDeviceModel().equals("1")) {
                        if (voiceEntity.getData().getAiDevice() != null) {
                            deviceName.setText(voiceEntity.getData().getAiDevice().getName());
                            devicePosition.setText(AddressNameUtil.getAddressName(voiceEntity.getData().getAiDevice().getAddressId()));
                        }
                        deviceDefenceRl.setVisibility(View.VISIBLE);
                        modelName = "";
                        modelDelay = 0;
                        tv_safe_model.setText(" 设置您需要联动的场景模式");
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
                    } else {
                        deviceDefenceRl.setVisibility(View.GONE);
                        // Every other device hides the defence row; only type 023 keeps
                        // isSeteModel true, so later 301 and 196 replies still use the linkage
                        // wording for it.
                        if (deviceType.equals("023")){
                            isSeteModel = true;
                        }else {
                            isSeteModel = false;
                        }
                        defenceTv.setText("布防：");
                        modelName = "";
                        modelDelay = 0;
                        tv_safe_model.setText(" 设置您需要联动的场景模式");
                    }

                }

                break;
        }
    }

    /**
     * Only request codes 1002 and 1009 update the screen; results for other codes, including 1012
     * from the binding screen, are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                // Code 1002 expects the new room name as a string under "data".
                if (data != null && (data.getExtras().get("data") != null)) {
                    String name = (String) data.getExtras().get("data");
                    safePositionTv.setText(name);
                }
                break;
            case 1009: //修改房间
                // Code 1009 returns an address id, which is turned into a room name locally; the
                // addressId field is updated too, so a later room change sends the new id.
                if (data != null && (data.getExtras().get("addressId")) != null) {
                    addressId = data.getExtras().get("addressId").toString();
                    safePositionTv.setText(AddressNameUtil.getAddressName(addressId));
                }
                break;
        }
    }


    /**
     * Asks thirdDevice/getDeviceInfo for firmware, model, battery and open-state data, using the
     * house id saved in shared preferences (empty when none is saved) and the bean's id; only a
     * flag-1 reply updates the screen, as message 301.
     */
    private synchronized void getDeviceInfo() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("deviceId", id);
        netWorkUtil.requestGetByAsy("thirdDevice/getDeviceInfo?", params,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("getDeviceInfo", "onSuccess()" + respone);
                        BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                        if (1 == entity.getFlag()) {
                            Message message = mHandler.obtainMessage(301);
                            message.obj = entity;
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message message = mHandler.obtainMessage(302);
                        message.obj = error;
                        callBackUiThread(message);
                    }
                });
    }

    /**
     * Sends the arm flag ("1" on, "0" off) to subset/setVoice, showing a loading dialog until the
     * reply. Success reports message 196 carrying the same flag; a non-1 flag or a network failure
     * reports 298.
     */
    private void subseSetVoice(final String flag) {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("voiceFlag", flag);
        params.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/setVoice?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = mHandler.obtainMessage(196);
                    message.obj = flag;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(298);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = mHandler.obtainMessage(298);
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Same shape as subseSetVoice but for the thirdDevice endpoint: sends openFlag with the bean's
     * id and the saved house id, and reports 196 with the flag on success, 298 otherwise.
     */
    private void setApAlarmStatus(final String flag) {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", id);
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("openFlag", flag);
        netWorkUtil.requestPostByAsynewApi("thirdDevice/setApAlarmStatus?", params,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("setApAlarmStatus", "onSuccess()" + respone);
                        BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                        if (1 == entity.getFlag()) {
                            Message message = mHandler.obtainMessage(196);
                            message.obj = flag;
                            callBackUiThread(message);
                        } else {
                            Message message = mHandler.obtainMessage(298);
                            message.obj = entity.getMsg();
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message message = mHandler.obtainMessage(298);
                        message.obj = error;
                        callBackUiThread(message);
                    }
                });
    }

    /**
     * 解绑设备
     */
    private void unBindDevice() {
        // Only the bean's id is sent. On flag 1 the host activity finishes at once, with no toast
        // or delay; any other flag or a network failure goes to message 197.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", id);
        netWorkUtil.requestPostByAsynewApi("thirdDevice/unBindDevice?", params,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("unBindDevice", "onSuccess()" + respone);
                        BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                        if (1 == entity.getFlag()) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            Message message = mHandler.obtainMessage(197);
                            message.obj = entity.getMsg();
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message message = mHandler.obtainMessage(197);
                        message.obj = error;
                        callBackUiThread(message);
                    }
                });
    }

    /**
     * Loads the sub-device's linkage and defence detail through subset/getDetail. It runs from
     * initView for some types and again on every EventBusEntity, and a flag-1 reply becomes
     * message 198.
     */
    private void subsetGetDetail() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("ziId", ziId);
        netWorkUtil.requestGetByAsy("subset/getDetail?", params,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        // A non-1 flag or a failure is sent as message 199 with the error text.
                        SafeVoiceEntity entity = JSON.parseObject(respone, SafeVoiceEntity.class);
                        if (1 == entity.getFlag()) {
                            Message message = mHandler.obtainMessage(198);
                            message.obj = entity;
                            callBackUiThread(message);
                        } else {
                            Message message = mHandler.obtainMessage(199);
                            message.obj = entity.getMsg();
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Message message = mHandler.obtainMessage(199);
                        message.obj = error;
                        callBackUiThread(message);
                    }
                });
    }

    /**
     * 删除子设备。
     */
    private void subsetDelete() {
        // Sends the subset identifiers with a "{}" body. Flag 1 leads to message 63, which shows a
        // toast and closes the screen after a delay; any other flag or a network failure leads to
        // message 170.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/delete?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = mHandler.obtainMessage(63);
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(170);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = mHandler.obtainMessage(170);
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }
}
