/*
 * Shows and edits the settings of one door-lock sub-device. getInstance supplies the device bean.
 * initView reads the bean's ids, binds the views and, for device type "023", loads the lock detail
 * from subset/getDetail. Each network call builds the same deviceId/deviceModel/deviceType/ziId
 * map. Its callback wraps the outcome in a Message whose what code picks a branch of
 * callBackUiThread, the one place that changes the views. Toggle clicks first undo the CheckBox's
 * own flip and show the new state only when the server confirms it. Values loaded by the detail
 * call are later passed on to the mode-binding screen.
 */
package com.mivoria.z1.gateway;

import android.content.ClipboardManager;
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
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.model.ModelBindTypeActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SwoitLockFragment extends BaseFragment implements View.OnClickListener {
    private View fragView;
    private TitleView mTitleView;
    /**
     * The device being shown. getInstance sets it, or initView takes it from
     * DeviceControlByRoomActivity when it is null. Every request reads deviceId and deviceModel
     * from it, and a successful rename writes the new name back into it.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Each initLoadDialog call replaces it with a new dialog. callBackUiThread can only dismiss
     * the latest one, and only while it is showing.
     */
    private LoadingDialog mLoadingDialog;
    private UIHandle mHandler;
    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment reachable. handleMessage forwards to callBackUiThread. The request callbacks below
     * take messages from it only for their what and obj fields, then pass them straight to
     * callBackUiThread instead of sending them.
     */
    private static class UIHandle extends Handler {
        WeakReference<SwoitLockFragment> weakReference;

        public UIHandle(SwoitLockFragment activity) {
            weakReference = new WeakReference<SwoitLockFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SwoitLockFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }
    private TextView deviceName, safePositionTv, panelName;
    private TextView tv_device_model, tv_device_number, tv_device_power, tv_safe_model, localStageTv, tv_device_version, devicePosition;
    private TextView deleteTv;
    private TextView defenceTv;
    private CheckBox mCheckBox, doorbellCb, opendoorCb, alarmCb;
    private RelativeLayout safePositionRL, deviceOwnerRl, devicePowerRl, deviceDefenceRl, safeModelRl, keyManagementRl, unlockRecordRl, temporaryKeyRl, panelPostionRl;
    /**
     * Position of this device in the host activity's list. It is used only when initView has to
     * look devicesBean up there.
     */
    private int curPos;
    /**
     * addressName is resolved from addressId through AddressNameUtil in initView, and again after a
     * room change, and shown in safePositionTv. ziId and deviceType are cached here and sent with
     * every request.
     */
    private String addressName, deviceInfrared, deviceType, deviceId, ziId, addressId;
    private String id;

    private TextView safeTypeName;
    //门锁图片
    private ImageView safeImage;
    /**
     * The last detail response that had flag 1, stored by message 198. It stays null until then,
     * and the safe-model and unlock-record clicks read from it.
     */
    private SafeVoiceEntity voiceEntity;
    /**
     * Copied from the detail target's id each time message 198 runs.
     */
    private String targetId = "";
    private boolean isDelete = false;
    //模式ID
    private String modelId = "";
    private String modelName = "";
    private String lockModelId = "";
    private String lockModelName = "";
    /**
     * Both delays start at -1 until a detail response arrives. Message 198 then stores the
     * trigger's validTimeAfter, or 0 when that trigger is missing. Either value is passed
     * unchanged to ModelBindTypeActivity.
     */
    private int modelDelay = -1;
    private int lockModelDelay = -1;
    //是否设置过模式
    private boolean isSeteModel = true;
    /**
     * Kept as the string the server returns. Message 198 overwrites it only when the server value
     * is non-empty, so an empty value keeps the previous one, which starts as "false".
     */
    private String autoCloseAfterTrigger = "false";
    private String lockAutoCloseAfterTrigger = "false";

    /**
     * The fields are set directly, and both are also kept in the arguments Bundle, so a page the
     * system recreates gets them back. initView falls back to the host activity at that position
     * when the bean is still missing.
     */
    public static SwoitLockFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        SwoitLockFragment swoitFragment = new SwoitLockFragment();
        swoitFragment.devicesBean = devicesBean;
        swoitFragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        swoitFragment.setArguments(args);
        return swoitFragment;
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
        // Paired with the unregister in onDestroy. The two onEventMainThread methods below are
        // found through this registration and run on the main thread.
        EventBus.getDefault().register(this);
        // Created before onCreateView, because initView there may already start a request whose
        // callback takes messages from this handler.
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity as context and no parent, so the container's layout params
        // are not applied. initView must run before initListener, because the listeners attach to
        // the views initView binds.
        fragView = View.inflate(getActivity(), R.layout.activity_swoit_lock, null);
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

    //接受消息
    public void onEventMainThread(SafeVoiceEvent message) {
        // The pushed message is only logged under the nettyUtil tag. It does not refresh the
        // screen.
        String json = message.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", json);
    }

    public void onEventMainThread(EventBusEntity event) {
        // Any EventBusEntity posted while this fragment is registered starts a fresh detail
        // request, whatever the event holds. Other screens can therefore make this one reload by
        // posting such an event.
        subsetGetDetail();
    }

    private void initView(View parentView) {
        // Falls back to the host activity's list when getInstance gave no bean. Every line below
        // uses devicesBean, so one of these two sources must supply it.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        // These values are copied here; only addressId and addressName change later, after a room
        // change. Later requests read deviceId and deviceModel from devicesBean each time, but
        // reuse the cached deviceType and ziId.
        deviceType = devicesBean.getDeviceType();
        id = devicesBean.getId();
        ziId = devicesBean.getZiId();
        deviceInfrared = devicesBean.getDeviceInfrared();
        addressId = devicesBean.getAddressId();
        addressName = AddressNameUtil.getAddressName(addressId);
        tv_device_version = (TextView) parentView.findViewById(R.id.tv_device_version);
        tv_device_model = (TextView) parentView.findViewById(R.id.tv_device_model);
        tv_device_number = (TextView) parentView.findViewById(R.id.tv_device_number);
        tv_device_power = (TextView) parentView.findViewById(R.id.tv_device_power);

        localStageTv = (TextView) parentView.findViewById(R.id.tv_local_stage);
        defenceTv = (TextView) parentView.findViewById(R.id.tv_defence);
        devicePosition = (TextView) parentView.findViewById(R.id.tv_device_position);
        deviceName = (TextView) parentView.findViewById(R.id.tv_device_name);
        mCheckBox = (CheckBox) parentView.findViewById(R.id.cb_device_defence);
        safePositionTv = (TextView) parentView.findViewById(R.id.tv_safe_position);
        deviceOwnerRl = (RelativeLayout) parentView.findViewById(R.id.rl_device_owner);
        safePositionRL = (RelativeLayout) parentView.findViewById(R.id.rl_safe_position);
        devicePowerRl = (RelativeLayout) parentView.findViewById(R.id.rl_device_power);
        deviceDefenceRl = (RelativeLayout) parentView.findViewById(R.id.rl_device_defence);
        safeModelRl = (RelativeLayout) parentView.findViewById(R.id.rl_safe_model);
        keyManagementRl = (RelativeLayout) parentView.findViewById(R.id.rl_key_management);
        unlockRecordRl = (RelativeLayout) parentView.findViewById(R.id.rl_unlock_record);
        temporaryKeyRl = (RelativeLayout) parentView.findViewById(R.id.rl_temporary_key);
        tv_safe_model = (TextView) parentView.findViewById(R.id.tv_safe_model);
        deleteTv = (TextView) parentView.findViewById(R.id.btn_exit);
        safeImage = (ImageView) parentView.findViewById(R.id.iv_safe_image);
        safeTypeName = (TextView) parentView.findViewById(R.id.iv_safe_name);
        //通知设置
        doorbellCb = (CheckBox) parentView.findViewById(R.id.cb_doorbell);
        opendoorCb = (CheckBox) parentView.findViewById(R.id.cb_open_door);
        alarmCb = (CheckBox) parentView.findViewById(R.id.cb_alarm);

        panelPostionRl=(RelativeLayout)parentView.findViewById(R.id.rl_panel_position);
        panelName=(TextView)parentView.findViewById(R.id.tv_panel_position);

        mTitleView = (TitleView) parentView.findViewById(R.id.title_safe_detail);
        // Restyles the shared title bar for this screen's background: transparent header, black
        // text and the black back icon. Back closes the whole host activity, not just this
        // fragment.
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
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
        // Only type "023" sets the headers and loads the detail. Any other type leaves the title
        // empty and never calls subset/getDetail from here, so voiceEntity stays null.
        switch (deviceType) {
            case "023":
                isSeteModel = true;
                mTitleView.setHead(devicesBean.getDeviceName());
                safeTypeName.setText(devicesBean.getDeviceName());
                panelName.setText(devicesBean.getDeviceName());
                safeImage.setImageResource(R.drawable.pic_lock_k2m);
                subsetGetDetail();
                break;
        }

        safePositionTv.setText(addressName);


    }


    private void initListener() {
        // Only views registered here reach the switch in onClick. A case there for a view not
        // listed here never runs through this method.
        deleteTv.setOnClickListener(this);
        safePositionRL.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        safeModelRl.setOnClickListener(this);
        unlockRecordRl.setOnClickListener(this);
        temporaryKeyRl.setOnClickListener(this);
        doorbellCb.setOnClickListener(this);
        opendoorCb.setOnClickListener(this);
        alarmCb.setOnClickListener(this);
        panelPostionRl.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // This local id hides the field id, so it holds the clicked view's id, not the device id.
        int id = v.getId();
        switch (id) {
            case R.id.btn_exit:
                //解绑
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            isDelete = true;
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
            case R.id.rl_safe_model:
                if (voiceEntity == null || voiceEntity.getData() == null) {
                    break;
                }
                Intent intent = new Intent(getContext(), ModelBindTypeActivity.class);
                // voiceEntity is set only by message 198, so this row expects a detail load to
                // have finished. The current mode and lock-mode settings go out under matching
                // extra names with request code 1012.
                intent.putExtra("apModel", voiceEntity.getData().getApModel());
                intent.putExtra("modelId", modelId);
                intent.putExtra("modelDelay", modelDelay);
                intent.putExtra("modelName", modelName);
                intent.putExtra("autoCloseAfterTrigger", autoCloseAfterTrigger);
                intent.putExtra("lockModelId", lockModelId);
                intent.putExtra("lockModelName", lockModelName);
                intent.putExtra("lockModelDelay", lockModelDelay);
                intent.putExtra("lockAutoCloseAfterTrigger", lockAutoCloseAfterTrigger);
                intent.putExtra("deviceId", devicesBean.getDeviceId());
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                startActivityForResult(intent, 1012);
                break;
            case R.id.rl_safe_position:
                Intent intent2 = new Intent(getContext(), ModifyRoomActivity.class);
                intent2.putExtra("ziId", ziId);
                intent2.putExtra("deviceType", deviceType);
                intent2.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent2.putExtra("addressId", addressId);
                intent2.putExtra("deviceId", devicesBean.getDeviceId());
                // Request code 1009 is handled in onActivityResult, which reads back the chosen
                // addressId.
                startActivityForResult(intent2, 1009);
                break;
            case R.id.cb_doorbell:
                // When onClick runs, the CheckBox has already flipped, so isChecked reports the
                // state the user asked for. The code flips it back and sends that requested state.
                // Example: a box that was off now reads true, is reset to off, and "1" is sent;
                // message 149 turns it on only if the server accepts.
                if (doorbellCb.isChecked()) {
                    doorbellCb.setChecked(false);
                    setCallNotifySwitch("1");
                } else {
                    doorbellCb.setChecked(true);
                    setCallNotifySwitch("0");
                }
                break;
            case R.id.cb_open_door:
                // Same undo-then-request pattern through setUnlockNotifySwitch. Message 153
                // applies the confirmed state, and a failure leaves the box as it was before the
                // click.
                isDelete = false;
                if (opendoorCb.isChecked()) {
                    opendoorCb.setChecked(false);
                    setUnlockNotifySwitch("1");
                } else {
                    opendoorCb.setChecked(true);
                    setUnlockNotifySwitch("0");
                }
                break;
            case R.id.cb_alarm:
                // Same pattern for the alarm switch, which message 161 confirms.
                isDelete = false;
                if (alarmCb.isChecked()) {
                    alarmCb.setChecked(false);
                    setAlarmNotifySwitch("1");
                } else {
                    alarmCb.setChecked(true);
                    setAlarmNotifySwitch("0");
                }
                break;
            case R.id.cb_device_defence:
                // The device type is written into a static field of DeviceControlActivity before
                // the request. subseSetVoice then sends modeTriggerFlag, and message 196 applies
                // the result.
                DeviceControlActivity.safeDefenceType = deviceType;
                isDelete = false;
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                    subseSetVoice("1");
                } else {
                    mCheckBox.setChecked(true);
                    subseSetVoice("0");
                }
                break;
            case R.id.rl_temporary_key:
                Intent pwdManage_intent = new Intent(getContext(), SwoitTemporaryKeyActivity.class);
                pwdManage_intent.putExtra("deviceId", devicesBean.getDeviceId());
                pwdManage_intent.putExtra("ziId", ziId);
                // isExpire is passed as the string "false", not as a boolean extra.
                pwdManage_intent.putExtra("isExpire","false");
                startActivity(pwdManage_intent);
                break;
            case R.id.rl_panel_position:
                subsetModifyName();
                break;
            case R.id.rl_unlock_record:
                Intent intent2Unlock = new Intent(getContext(), UnlockRecordActivity.class);
                // The unlock-record screen opens only when the detail response has a target. It
                // gets the target's id and model and the aiDevice's ziId, not the values from
                // devicesBean, and it assumes aiDevice is present whenever target is.
                if (voiceEntity != null && voiceEntity.getData() != null && voiceEntity.getData().getTarget() != null) {
                    intent2Unlock.putExtra("deviceId", voiceEntity.getData().getTarget().getId());
                    intent2Unlock.putExtra("deviceModel", voiceEntity.getData().getTarget().getDeviceModel());
                    intent2Unlock.putExtra("ziId", voiceEntity.getData().getAiDevice().getZiId());
                    startActivity(intent2Unlock);
                }
                break;
            case R.id.iv_user_modifyPw_mac:
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(tv_device_number.getText());
                cm.getText();
                Toast.makeText(getContext(), "复制成功！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //修改设备名称
    private void subsetModifyName() {
        // Opens a rename dialog. Only the confirm button (position 1) with a name that is not
        // blank leads to subsetModify.
        ConfirmNameDialog dialog = new ConfirmNameDialog(getContext(), new Callback1() {
            @Override
            public void callback(int position, String positioName) {
                if (position == 1) {
                    // Names that are empty or only whitespace are dropped before any request. The
                    // text is trimmed only for this check, so subsetModify sends it untrimmed.
                    if(TextUtils.isEmpty(positioName.trim())){
                        return;
                    }
                    subsetModify(positioName);
                }
            }
        });
        // setMaxEms(12) limits the input width. The old name is filled in from the title, which
        // message 313 keeps in step with devicesBean.
        dialog.setMaxEms(12);
        dialog.setOldName(mTitleView.getHead());
        dialog.setContent("修改设备名称");
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void subsetModify(final String name) {
        NetWorkUtil instans = NetWorkUtil.instans();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", devicesBean.getDeviceType());
        params.put("ziId", ziId);
        // The name key is added only when the name is non-empty; otherwise the body leaves it out.
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }

        // Only flag 1 counts as success. Any other flag is silently ignored, while onFail shows
        // its text through message 314.
        instans.requestPostByAsyBody("subset/modify?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    // The bean is updated before message 313, because that branch reads the new
                    // name from devicesBean rather than from message.obj.
                    devicesBean.setDeviceName(name);
                    Message message = mHandler.obtainMessage(313);
                    message.obj = entity;

                    // The message is passed directly rather than through mHandler, so
                    // callBackUiThread runs on whichever thread NetWorkUtil uses for this
                    // callback. The other request methods follow the same pattern.
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = mHandler.obtainMessage(314);
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * Creates and shows a new dialog on every call. The earlier instance is no longer referenced,
     * so only the latest one can be dismissed.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    private void callBackUiThread(Message msg) {
        // Branches on msg.what. Each request has its own success code. Failures share codes: 298
        // for the switch and linkage requests, 170 for delete, 199 for detail and 314 for rename.
        // Depending on the code, msg.obj holds the status that was sent, the parsed entity or the
        // error text.
        switch (msg.what) {
            case 313://修改设备名称成功

                mTitleView.setHead(devicesBean.getDeviceName());
                safeTypeName.setText(devicesBean.getDeviceName());
                panelName.setText(devicesBean.getDeviceName());


                break;
            case 314:
                ToastUtil.show((String) msg.obj);
                break;

            // obj is the status subseSetVoice sent. "1" checks the box and shows "场景联动开" when
            // isSeteModel is true, or the defence_stage resource otherwise. Any other value shows
            // the matching off text.
            case 196://布撤防成功
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                String flag = (String) msg.obj;
                if (flag.equals("1")) {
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
            // Reads getApModel, aiDevice and target without null checks, so the response needs
            // data, aiDevice and target for this branch to finish. The entity is kept in the field
            // for later clicks.
            case 198://开关布撤防状态获取成功
                voiceEntity = (SafeVoiceEntity) msg.obj;
                tv_device_model.setText(voiceEntity.getData().getApModel());
                deviceName.setText(voiceEntity.getData().getAiDevice().getName());
                devicePosition.setText(AddressNameUtil.getAddressName(voiceEntity.getData().getAiDevice().getAddressId()));
                targetId = voiceEntity.getData().getTarget().getId();
                // With a modeTrigger, the linkage row is shown and the mode id, delay and name are
                // copied. The checkbox then follows target.modeTriggerFlag.
                if (voiceEntity.getData().getModeTrigger() != null) {
                    if (!voiceEntity.getData().getModeTrigger().getAutoCloseAfterTrigger().isEmpty()) {
                        autoCloseAfterTrigger = voiceEntity.getData().getModeTrigger().getAutoCloseAfterTrigger();
                    }
                    deviceDefenceRl.setVisibility(View.VISIBLE);
                    isSeteModel = true;
                    defenceTv.setText("场景联动：");
                    modelId = voiceEntity.getData().getModeTrigger().getModeId();
                    modelDelay = voiceEntity.getData().getModeTrigger().getValidTimeAfter();
                    modelName = voiceEntity.getData().getModeTrigger().getModeName();
                    tv_safe_model.setText(modelName);
                    if (voiceEntity.getData().getTarget() != null) {
                        if (voiceEntity.getData().getTarget().isModeTriggerFlag()) {
                            mCheckBox.setChecked(true);
                            mCheckBox.setVisibility(View.VISIBLE);
                            localStageTv.setText("场景联动开");
                        } else {
                            mCheckBox.setChecked(false);
                            mCheckBox.setVisibility(View.VISIBLE);
                            localStageTv.setText("场景联动关");
                        }

                    }
                } else {
                    // With no modeTrigger, the delay becomes 0 rather than going back to -1.
                    // isSeteModel stays true only for type "023". modelId keeps its previous
                    // value.
                    deviceDefenceRl.setVisibility(View.GONE);
                    if (deviceType.equals("023")) {
                        isSeteModel = true;
                    } else {
                        isSeteModel = false;
                    }
                    modelName = "";
                    modelDelay = 0;
                    tv_safe_model.setText("");
                }

                // This lock-mode block runs after the mode block and writes the same views, but
                // keeps the linkage row and the mode name that a present modeTrigger has set.
                if (voiceEntity.getData().getLockModeTrigger() != null) {
                    if (!voiceEntity.getData().getLockModeTrigger().getAutoCloseAfterTrigger().isEmpty()) {
                        lockAutoCloseAfterTrigger = voiceEntity.getData().getLockModeTrigger().getAutoCloseAfterTrigger();
                    }
                    deviceDefenceRl.setVisibility(View.VISIBLE);
                    isSeteModel = true;
                    defenceTv.setText("场景联动：");
                    lockModelId = voiceEntity.getData().getLockModeTrigger().getModeId();
                    lockModelDelay = voiceEntity.getData().getLockModeTrigger().getValidTimeAfter();
                    lockModelName = voiceEntity.getData().getLockModeTrigger().getModeName();
                    tv_safe_model.setText(modelName);
                    if (voiceEntity.getData().getTarget() != null) {
                        if (voiceEntity.getData().getTarget().isModeTriggerFlag()) {
                            mCheckBox.setChecked(true);
                            mCheckBox.setVisibility(View.VISIBLE);
                            localStageTv.setText("场景联动开");
                        } else {
                            mCheckBox.setChecked(false);
                            mCheckBox.setVisibility(View.VISIBLE);
                            localStageTv.setText("场景联动关");
                        }

                    }
                } else {
                    deviceDefenceRl.setVisibility(voiceEntity.getData().getModeTrigger() != null ? View.VISIBLE : View.GONE);
                    if (deviceType.equals("023") || voiceEntity.getData().getModeTrigger() != null) {
                        isSeteModel = true;
                    } else {
                        isSeteModel = false;
                    }
                    lockModelName = "";
                    lockModelDelay = 0;
                    tv_safe_model.setText(modelName);
                }

                // Each notify box is checked only when its value equals "1". Any other value,
                // including "0", unchecks it. When notifySwitch is missing, the boxes keep their
                // current state.
                if (voiceEntity.getData().getNotifySwitch() != null) {
                    if (voiceEntity.getData().getNotifySwitch().getUnlockNotifySwitch().equals("1")) {
                        opendoorCb.setChecked(true);
                    } else {
                        opendoorCb.setChecked(false);
                    }

                    if (voiceEntity.getData().getNotifySwitch().getCallNotifySwitch().equals("1")) {
                        doorbellCb.setChecked(true);
                    } else {
                        doorbellCb.setChecked(false);
                    }


                    if (voiceEntity.getData().getNotifySwitch().getAlarmNotifySwitch().equals("1")) {
                        alarmCb.setChecked(true);
                    } else {
                        alarmCb.setChecked(false);
                    }
                }
                break;

            // A failed detail load changes nothing: no toast, no view update, and voiceEntity
            // keeps its previous value.
            case 199:
                break;

            case 149:
                // The doorbell result from setCallNotifySwitch: the box takes the status that was
                // sent, "1" for checked.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                String flag2 = (String) msg.obj;
                if (flag2.equals("1")) {
                    doorbellCb.setChecked(true);
                } else {
                    doorbellCb.setChecked(false);
                }
                break;

            case 161:
                // The alarm result from setAlarmNotifySwitch, applied the same way as the doorbell
                // case.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                String flag3 = (String) msg.obj;
                if (flag3.equals("1")) {
                    alarmCb.setChecked(true);
                } else {
                    alarmCb.setChecked(false);
                }
                break;
            case 153:
                // The unlock-notify result from setUnlockNotifySwitch, applied the same way.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                String flag4 = (String) msg.obj;
                if (flag4.equals("1")) {
                    opendoorCb.setChecked(true);
                } else {
                    opendoorCb.setChecked(false);
                }
                break;

            case 170:
            case 197:
            case 298:
                // Shared failure path. It closes any loading dialog and shows the server message
                // or failure text carried in obj.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 192:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000);
                break;

            case 63:
                // Delete succeeded: show the toast and call delayFinish with 1000. This branch
                // does not touch the loading dialog, because subsetDelete never opens one.
                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000);
                break;
            case 194:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                    if (isSeteModel) {
                        localStageTv.setText("场景联动关");
                    } else {
                        localStageTv.setText(R.string.defence_back_stage);
                    }
                    ToastUtil.show(R.string.Close_off_success);
                } else {
                    mCheckBox.setChecked(true);
                    if (isSeteModel) {
                        localStageTv.setText("场景联动开");
                    } else {
                        localStageTv.setText(R.string.defence_stage);
                    }
                    ToastUtil.show(R.string.Open_up_success);
                }
                break;
        }
    }

    /**
     * Opens a loading dialog and posts the requested unlockNotifySwitch value. Flag 1 becomes
     * message 153 with the sent status in obj. Any other flag, or a failure, becomes 298. status
     * is final so the callback can send it back.
     */
    private void setUnlockNotifySwitch(final String status) {
        initLoadDialog();
        NetWorkUtil instans = NetWorkUtil.instans();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("unlockNotifySwitch", status);
        params.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/doorLock/setUnlockNotifySwitch?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message message = mHandler.obtainMessage(153);
                    message.obj = status;
                    callBackUiThread(message);
                } else {
                    Message message2 = mHandler.obtainMessage(298);
                    message2.obj = entity.getMsg();
                    callBackUiThread(message2);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = mHandler.obtainMessage(298);
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * Same flow as setUnlockNotifySwitch, but for callNotifySwitch (the doorbell box). Success is
     * message 149.
     */
    private void setCallNotifySwitch(final String status) {
        initLoadDialog();
        NetWorkUtil instans = NetWorkUtil.instans();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("callNotifySwitch", status);
        params.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/doorLock/setCallNotifySwitch?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message message = mHandler.obtainMessage(149);
                    message.obj = status;
                    callBackUiThread(message);
                } else {
                    Message message2 = mHandler.obtainMessage(298);
                    message2.obj = entity.getMsg();
                    callBackUiThread(message2);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = mHandler.obtainMessage(298);
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * Same flow for alarmNotifySwitch. Success is message 161, and every failure shares code 298.
     */
    private void setAlarmNotifySwitch(final String status) {
        initLoadDialog();
        NetWorkUtil instans = NetWorkUtil.instans();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("alarmNotifySwitch", status);
        params.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/doorLock/setAlarmNotifySwitch?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message message = mHandler.obtainMessage(161);
                    message.obj = status;
                    callBackUiThread(message);
                } else {
                    Message message2 = mHandler.obtainMessage(298);
                    message2.obj = entity.getMsg();
                    callBackUiThread(message2);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = mHandler.obtainMessage(298);
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked. Any returned Intent carrying the expected extra updates the
        // room label, even after a cancel.
        switch (requestCode) {
            case 1002:
                if (data != null) {
                    if(data.getExtras().get("data")!=null) {
                        String name = (String) data.getExtras().get("data");
                        safePositionTv.setText(name);
                    }
                }
                break;
            case 1009:
                if (data != null) {
                    if(data.getExtras().get("addressId")!=null) {
                        // The extra is turned into text with toString, so any type works. The
                        // label and the addressId and addressName fields take the new room; only
                        // the room picker reads them later.
                        String id = data.getExtras().get("addressId").toString();
                        addressId = id;
                        addressName = AddressNameUtil.getAddressName(id);
                        safePositionTv.setText(addressName);
                    }
                }
                break;
        }
    }

    /**
     * Sends modeTriggerFlag as "1" or "0" to subset/setModeTriggerFlag. Success is message 196
     * carrying the status; a non-1 flag or a failure becomes 298 with the message text.
     */
    private void subseSetVoice(final String status) {
        initLoadDialog();
        NetWorkUtil instans = NetWorkUtil.instans();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("modeTriggerFlag", status);
        params.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/setModeTriggerFlag?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message message = mHandler.obtainMessage(196);
                    message.obj = status;
                    callBackUiThread(message);
                } else {
                    Message message2 = mHandler.obtainMessage(298);
                    message2.obj = entity.getMsg();
                    callBackUiThread(message2);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = mHandler.obtainMessage(298);
                message2.obj = message;
                callBackUiThread(message2);
            }
        });

    }

    /**
     * A GET request with a String map, unlike the Object maps of the POST calls. The local
     * voiceEntity hides the field, which is set only when message 198 is handled. A flag other
     * than 1 and a network failure both become 199.
     */
    private void subsetGetDetail() {
        NetWorkUtil instans = NetWorkUtil.instans();
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("ziId", ziId);
        instans.requestGetByAsy("subset/getDetail?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SafeVoiceEntity voiceEntity = JSON.parseObject(respone, SafeVoiceEntity.class);
                if (1 == voiceEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(198);
                    message.obj = voiceEntity;
                    callBackUiThread(message);
                } else {
                    Message message2 = mHandler.obtainMessage(199);
                    message2.obj = voiceEntity.getMsg();
                    callBackUiThread(message2);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = mHandler.obtainMessage(199);
                message2.obj = message;
                callBackUiThread(message2);
            }
        });

    }

    /**
     * Shows no loading dialog. Success is message 63, and both a non-1 flag and a failure become
     * 170 with the message text.
     */
    private void subsetDelete() {
        NetWorkUtil instans = NetWorkUtil.instans();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", deviceType);
        params.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/delete?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message message = mHandler.obtainMessage(63);
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message2 = mHandler.obtainMessage(170);
                    message2.obj = entity.getMsg();
                    callBackUiThread(message2);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = mHandler.obtainMessage(170);
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }
}
