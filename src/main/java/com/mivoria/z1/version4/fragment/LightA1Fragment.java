/*
 * Shows and controls one light child device (device type "008") on a device page: on and off
 * buttons, an optional brightness slider, a voice-control toggle, the next timer and a settings
 * menu for renaming, moving, retyping, deleting and related screens. initView copies the device
 * fields from devicesBean, and those copies are sent with every server request. Every request
 * callback and every EventBus event ends in callBackUiThread, which switches on a Message
 * what-code to update views or show a toast. onResume refreshes the on/off state, brightness and
 * next timer. Results under request code 1009 feed a new name, room or type back into the views.
 */
package com.mivoria.z1.version4.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.AdditionEntity;
import com.mivoria.z1.database.entity.LightEntity;
import com.mivoria.z1.database.entity.LightListEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.Z1TimeEntity;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.BlindTestEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.new433.light.ColorTemperatureActivity;
import com.mivoria.z1.new433.light.ResponseActivity;
import com.mivoria.z1.ui.activity.DeviceDetailsActivity;
import com.mivoria.z1.ui.activity.PairingEnergySwitchActivity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.childdevice.SwitcherTimeActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.ModifyTypeActivity;
import com.mivoria.z1.version5.light.ModifyLightTypeActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * Lifecycle order matters. getInstance sets the bean, onCreate registers for events and builds
 * mHandler, onCreateView runs initView, onResume fires the state and timer queries, and onDestroy
 * unregisters. Fields such as ziId, lightId and voiceFlag are cached copies of the bean that later
 * code changes locally, usually after the server confirms.
 */
public class LightA1Fragment extends BaseFragment implements View.OnClickListener {
    private View fragView;
    private TitleView mTitleView;
    private TextView childPosition, aiModelName;
    private CheckBox childVoiceCb;
    private CheckBox childPicture;
    private TextView firstControl;
    private TextView thirdControl;
    private TextView timeControl;
    private TextView aiNameAndState;
    private TextView tv_switcher_time;
    private TextView tv_next_week;
    private TextView tv_state;
    private TextView tv_brightness;
    /**
     * Built in onCreate. The two event handlers send messages through it. The request callbacks
     * only use it to obtain a Message and then pass that Message straight to callBackUiThread.
     */
    private UIHandle mHandler;
    /**
     * voiceFlag counts as on only when it equals "1". It is read from the bean in initView and
     * changed only in case 71, after the server accepts a new value. lightType picks the control
     * picture in setLightTypePic and is updated by case 232 and by type-change results.
     */
    private String voiceFlag, lightType = "";
    private String ziId, lightId, addressId, addressName, deviceModel = "";
    private String yblType = "";
    private SeekBar brightNessSb;//明亮度
    private ImageView localControlIv;
    private LinearLayout ll_light_control;
    /**
     * Index into DeviceControlByRoomActivity's device list. It is used only when devicesBean is
     * still null when initView runs.
     */
    private int curPos;
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Created anew by initLoadDialog before the delete and voice requests. It stays null until the
     * first of those requests runs.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * The bean and position go into plain fields and are also kept in the arguments Bundle, so a
     * recreated page gets them back. initView covers a null bean by asking the host activity for it.
     */
    public static LightA1Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        LightA1Fragment lightA1Fragment = new LightA1Fragment();
        lightA1Fragment.devicesBean = devicesBean;
        lightA1Fragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        lightA1Fragment.setArguments(args);
        return lightA1Fragment;
    }

    /**
     * Local-control push. The message text is forwarded as what-code 236: "1" shows localControlIv
     * and any other text hides it. mHandler must already exist, and onCreate creates it right
     * after registering with EventBus.
     */
    public void onEventMainThread(LocalControlEvent localControlEvent) {//接收
        String topMsg = localControlEvent.getMsg();//获取
        LogUtils.INSTANCE.e("nettyUtil", topMsg);
        Message message = new Message();
        message.what = 236;
        message.obj = topMsg;
        mHandler.sendMessage(message);
    }

    /**
     * App-control push. The raw JSON text goes through what-code 241, which parses it as a
     * NettyEntity and updates this light only when lightId appears in the pushed id list.
     */
    public void onEventMainThread(AppControlEvent appControlEvent) {//接收
        String msg = appControlEvent.getMsg();//获取
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            curPos = getArguments().getInt("curPos", curPos);
            if (devicesBean == null) {
                devicesBean = (DeviceEntityV4.DataBean.DevicesBean) getArguments().getSerializable("devicesBean");
            }
        }
        // Paired with the unregister call in onDestroy. The handler built on the next line is what
        // both event methods post to.
        EventBus.getDefault().register(this);//接收事件
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. initView must run before the view is returned
        // because it fills the id fields and listeners that onResume and the click handlers depend
        // on.
        fragView = View.inflate(getActivity(), R.layout.activity_light4, null);
        initView(fragView);
        return fragView;
    }

    private void initView(View fragView) {
        // Fallback when no bean was passed in: the host activity supplies the bean at curPos.
        // Every line after this reads devicesBean, so one of these two sources must provide it.
        if (null == devicesBean && getActivity() instanceof DeviceControlByRoomActivity){
            devicesBean = ((DeviceControlByRoomActivity)getActivity()).getDeviceBean(curPos);
        }
        // Cached copies. Later changes to addressId, lightType and voiceFlag update these fields,
        // and sometimes the bean, instead of reading the bean again.
        deviceModel = devicesBean.getDeviceModel();
        ziId = devicesBean.getZiId();
        lightType = devicesBean.getSubType();
        lightId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        addressName = devicesBean.getAddressName();
        voiceFlag = devicesBean.getVoiceFlag();
        yblType = devicesBean.getYblType();
        childPosition = (TextView) fragView.findViewById(R.id.tv_child_position);
        brightNessSb = (SeekBar) fragView.findViewById(R.id.sb_lightness);
        tv_brightness = (TextView) fragView.findViewById(R.id.tv_brightness);
        ll_light_control = (LinearLayout) fragView.findViewById(R.id.ll_light_control);
        aiNameAndState = (TextView) fragView.findViewById(R.id.tv_ai_state);
        aiModelName = (TextView) fragView.findViewById(R.id.tv_ai_modelname);
        childVoiceCb = (CheckBox) fragView.findViewById(R.id.tv_child_voice);
        // The collect checkbox receives the bean itself and is not registered with this fragment's
        // click listener.
        DeviceCollectCheckBox deviceCollectView = (DeviceCollectCheckBox) fragView.findViewById(R.id.tv_device_collect);
        deviceCollectView.setDevicesBean(devicesBean);
        childPicture = (CheckBox) fragView.findViewById(R.id.iv_child_picture);
        firstControl = (TextView) fragView.findViewById(R.id.tv_first_control);
        thirdControl = (TextView) fragView.findViewById(R.id.tv_third_control);
        timeControl = (TextView) fragView.findViewById(R.id.tv_time_control);
        tv_switcher_time = (TextView) fragView.findViewById(R.id.tv_switcher_time);
        tv_next_week = (TextView) fragView.findViewById(R.id.tv_next_week);
        tv_state = (TextView) fragView.findViewById(R.id.tv_state);
        localControlIv = (ImageView) fragView.findViewById(R.id.iv_local_control);
        childVoiceCb.setOnClickListener(this);
        timeControl.setOnClickListener(this);
        firstControl.setOnClickListener(this);
        thirdControl.setOnClickListener(this);
        childPicture.setOnClickListener(this);
        mTitleView = (TitleView) fragView.findViewById(R.id.title_light4);
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.clearBackGroud();
        // Runs before any state query, so the title and picture come from the bean's stored name
        // and subType. The checked on/off state is set later by case 242 or 241.
        setLightTypePic();
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                // In a virtual home the whole menu is replaced by a tip, so none of the actions
                // below can run.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()){
                    VirtualHouseUtils.INSTANCE.showTips();
                }else {
                    DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
                        @Override
                        public void callback(int position) {
                            // Position 1 deletes the light, except for model "11", where it opens
                            // the type change instead. Positions 2 to 9 each open one screen or
                            // dialog, passing the same device ids as extras.
                            switch (position) {
                                case 1:
                                    if (deviceModel.equals("11")) {
                                        modifyType();
                                    }else if (Objects.equals(devicesBean.getDeviceType(), "008") && devicesBean.deviceCount > 1){
                                        requestDeviceList();
                                    } else {
                                        showDeleteLight(null);
                                    }

                                    break;
                                case 2:
                                    Intent roomIntent = new Intent(getActivity(), ModifyRoomActivity.class);
                                    roomIntent.putExtra("ziId", ziId);
                                    roomIntent.putExtra("deviceType", "008");
                                    roomIntent.putExtra("deviceModel", deviceModel);
                                    roomIntent.putExtra("addressId", addressId);
                                    roomIntent.putExtra("deviceId", lightId);
                                    // Request code 1009 is shared with modifyType.
                                    // onActivityResult tells the two results apart by which extras
                                    // are present.
                                    startActivityForResult(roomIntent, 1009);
                                    break;
                                case 3:
                                    Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                    intent.putExtra("tag", "008");
                                    intent.putExtra("lightType", lightType);
                                    startActivity(intent);
                                    break;
                                case 4://修改类型
                                    modifyType();
                                    break;

                                case 5://修改名称
                                    if (AddressNameUtil.isVirtual(ziId)) {
                                        VirtualHouseUtils.INSTANCE.showTips();
                                        return;
                                    }
                                    final ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                        @Override
                                        public void callback(int position, String editText) {
                                            if (position == 1) {
                                                // A name made only of spaces is dropped without a
                                                // request. Otherwise the untrimmed text is sent, so
                                                // " Lamp " is saved with its spaces.
                                                if (TextUtils.isEmpty(editText.trim())) {
                                                    return;
                                                }
                                                subsetModify(editText);
                                            }

                                        }
                                    });
                                    // The dialog starts from the current title text as the old
                                    // name and limits input to 12 ems.
                                    confirmNameDialog.setMaxEms(12);
                                    confirmNameDialog.setOldName(mTitleView.getHead());
                                    confirmNameDialog.setContent("修改设备名称");
                                    confirmNameDialog.setCancleBtn(R.string.cancel);
                                    confirmNameDialog.setSureBtn(R.string.sure);
                                    confirmNameDialog.setCancelable(false);
                                    confirmNameDialog.show();

                                    break;
                                case 6:
                                    // Model "9" opens ResponseActivity and every other model opens
                                    // ColorTemperatureActivity; both get the same six extras.
                                    if (deviceModel.equals("9")) {
                                        Intent intent_light = new Intent(getContext(), ResponseActivity.class);
                                        intent_light.putExtra("lightType", lightType);
                                        intent_light.putExtra("ziId", ziId);
                                        intent_light.putExtra("deviceType", "008");
                                        intent_light.putExtra("deviceModel", deviceModel);
                                        intent_light.putExtra("addressId", addressId);
                                        intent_light.putExtra("deviceId", lightId);
                                        startActivity(intent_light);
                                    } else {
                                        Intent intent_light = new Intent(getContext(), ColorTemperatureActivity.class);
                                        intent_light.putExtra("lightType", lightType);
                                        intent_light.putExtra("ziId", ziId);
                                        intent_light.putExtra("deviceType", "008");
                                        intent_light.putExtra("deviceModel", deviceModel);
                                        intent_light.putExtra("addressId", addressId);
                                        intent_light.putExtra("deviceId", lightId);
                                        startActivity(intent_light);
                                    }
                                    break;
                                case 7:
                                    Intent intent_light = new Intent(getContext(), DeviceOtherNameActivity.class);
                                    intent_light.putExtra("lightType", lightType);
                                    intent_light.putExtra("ziId", ziId);
                                    intent_light.putExtra("deviceType", "008");
                                    intent_light.putExtra("deviceModel", deviceModel);
                                    intent_light.putExtra("addressId", addressId);
                                    intent_light.putExtra("deviceId", lightId);
                                    startActivity(intent_light);
                                    break;
                                case 8:
                                    Intent energyIntent = new Intent(getContext(), PairingEnergySwitchActivity.class);
                                    energyIntent.putExtra("lightType", lightType);
                                    energyIntent.putExtra("ziId", ziId);
                                    energyIntent.putExtra("deviceType", "008");
                                    energyIntent.putExtra("deviceModel", deviceModel);
                                    energyIntent.putExtra("addressId", addressId);
                                    energyIntent.putExtra("deviceId", lightId);
                                    startActivity(energyIntent);
                                    break;

                                case 9:
                                    Intent deviceDetailsIntent = new Intent(getContext(), DeviceDetailsActivity.class);
                                    deviceDetailsIntent.putExtra("ziId", ziId);
                                    deviceDetailsIntent.putExtra("deviceType", "008");
                                    deviceDetailsIntent.putExtra("deviceModel", deviceModel);
                                    deviceDetailsIntent.putExtra("deviceId", lightId);
                                    startActivity(deviceDetailsIntent);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // Optional entries are set before show(). Item 8 is added only when the bean
                    // reports kinetic switch pairing. Item 9 is added only for multiway "008"
                    // devices, the same test that position 1 uses to fetch the linked list.
                    if (devicesBean.isPairingKineticSwitch()) {
                        deviceBottomDialog.setItem8("配对动能开关");
                    }
                    if (Objects.equals(devicesBean.getDeviceType(), "008")
                            && devicesBean.deviceCount > 1 ){
                        deviceBottomDialog.setItem9("设备详细信息");
                    }
                    deviceBottomDialog.setContent("修改设备位置");
                    deviceBottomDialog.setLearnTxt("修改设备类型");
                    // Model "7" calls the no-argument setSureBtnTxt, while every other model
                    // labels that button with the delete-light string.
                    if (deviceModel.equals("7")) {
                        deviceBottomDialog.setSureBtnTxt();
                    } else {
                        deviceBottomDialog.setSureBtnTxt(R.string.Delete_light);
                    }
                    if (deviceModel.equals("9")) {
                        deviceBottomDialog.setAddTxt("设备感应设置");
                    }
                    // For model "11" the dialog's learn and bottom entries are reconfigured for
                    // type change, consistent with position 1 calling modifyType for that model.
                    if (deviceModel.equals("11")) {
                        deviceBottomDialog.setLearn();
                        deviceBottomDialog.setBottom("修改设备类型");
                    }
                    deviceBottomDialog.setCancelable(false);
                    // The window is pinned to the bottom and stretched to full screen width; these
                    // attributes are applied before show().
                    Window window = deviceBottomDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    deviceBottomDialog.show();
                }
            }

            @Override
            public void onFunctionText() {
            }
        });



        childPosition.setText(AddressNameUtil.getAddressName(addressId));
        aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));
        aiModelName.setText(devicesBean.getModelName());
        // Only the exact string "1" checks the box. "0", "" or any other value leaves it
        // unchecked.
        if (voiceFlag.equals("1")) {
            childVoiceCb.setChecked(true);
        } else {
            childVoiceCb.setChecked(false);
        }
        //判断是否是调光灯
        if ((!yblType.isEmpty() && yblType.equals("02")) || deviceModel.equals("6") || deviceModel.equals("9")) {
            ll_light_control.setVisibility(View.VISIBLE);
            tv_brightness.setVisibility(View.VISIBLE);

        } else {
            ll_light_control.setVisibility(View.GONE);
            tv_brightness.setVisibility(View.GONE);
        }
        brightNessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.INSTANCE.i("LightA1Fragment", "onStopTrackingTouch()" + seekBar.getProgress());
                subsetControl("dimming", seekBar.getProgress());//滑动屏幕完成后执行
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.INSTANCE.i("LightA1Fragment", "onProgressChanged()" + progress);
                tv_brightness.setText("亮度" + progress + "%");//滑动过程中执行
            }
        });

    }

    /**
     * Lists the devices linked to this multiway light and builds the delete tip from them. The
     * confirmation dialog appears only after this request succeeds; onFail shows the error as a
     * toast instead.
     */
    private void requestDeviceList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", devicesBean.getDeviceId());
        params.put("deviceModel", devicesBean.getDeviceModel());
        params.put("deviceType", devicesBean.getDeviceType());
        params.put("ziId", devicesBean.getZiId());
        NetWorkUtil.instans().requestGetByAsy("subset/light/default/listMultiway?", params, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String s) {
                Log.d("打印", "onSuccess: "+s);
                JSONArray jSONArray = JSONObject.parseObject(s).getJSONArray("data");
                StringBuilder builder = new StringBuilder();
                builder.append("注：删除本设备的同时也会删除以下设备：");
                // Each entry is the room name for the entry's addressId followed by its
                // deviceName. Entries are separated by "、" with none after the last, so two
                // devices give prefix + first + "、" + second.
                for (int i = 0; i < jSONArray.size(); i++){
                    JSONObject object = jSONArray.getJSONObject(i);
                    String deviceName = object.getString("deviceName");
                    builder.append(AddressNameUtil.getAddressName(object.getString("addressId")) + deviceName);
                    if (i != jSONArray.size() - 1){
                        builder.append("、");
                    }
                }
                showDeleteLight(builder.toString());
            }

            @Override
            public void onFail(String e) {
                Message message = mHandler.obtainMessage(170);
                message.obj = e;
                callBackUiThread(message);
            }
        });

    }

    /**
     * A virtual gateway gets a tip instead. AppIdUtil.isWork() chooses which type screen opens;
     * both screens receive the same extras, and the result returns under code 1009.
     */
    private void modifyType() {
        if (AddressNameUtil.isVirtual(ziId)) {
            VirtualHouseUtils.INSTANCE.showTips();
            return;
        }
        Intent intent;
        if (AppIdUtil.isWork()) {
            intent = new Intent(getContext(), ModifyTypeActivity.class);
        } else {
            intent = new Intent(getContext(), ModifyLightTypeActivity.class);
        }
        intent.putExtra("lightType", lightType);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "008");
        intent.putExtra("deviceModel", deviceModel);
        intent.putExtra("addressId", addressId);
        intent.putExtra("deviceId", lightId);
        // An empty bean name is replaced by a default light label, so the type screen always gets
        // a non-empty name.
        if (devicesBean.getDeviceName().isEmpty()) {
            intent.putExtra("deviceName", "灯光");
        } else {
            intent.putExtra("deviceName", devicesBean.getDeviceName());
        }
        startActivityForResult(intent, 1009);

    }

    /**
     * tip is null for a plain delete and holds the linked-device text for multiway lights; only a
     * non-null tip is added to the dialog. Choosing position 1 in the dialog starts subsetDelete.
     */
    private void showDeleteLight(String tip) {
        if (AddressNameUtil.isVirtual(ziId)) {
            VirtualHouseUtils.INSTANCE.showTips();
            return;
        }
        ConfirmDialog gatewayDialog = new ConfirmDialog(getContext(), new Callback() {
            @Override
            public void callback(int position) {
                if (position == 1) {
                    subsetDelete();
                }
            }
        });
        gatewayDialog.setContent(R.string.sure_delete_device);
        if (tip != null){
            gatewayDialog.setTip(tip);
        }
        gatewayDialog.setCancleBtn(R.string.cancel);
        gatewayDialog.setSureBtn(R.string.sure);
        gatewayDialog.setCancelable(false);
        gatewayDialog.show();
    }

    //修改类型后，控制按键重新设置
    private void setLightTypePic() {
        tv_state.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(devicesBean.getDeviceName())) {
            mTitleView.setHead(R.string.light);
        } else {
            mTitleView.setHead(devicesBean.getDeviceName());
        }
        if (!AppIdUtil.isWork()) {
            if (deviceModel.equals("7")) {
                childPicture.setBackground(getResources().getDrawable(R.drawable.pic_b4_mosquito_control));
            } else if (AppIdUtil.isZhiKong()){
                // lightType codes "0" to "7" each pick a picture, and an unknown or empty code
                // falls back to the default light picture. This branch and the one below differ
                // only in the picture used for code "7".
                switch (lightType) {
                    case "0":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.pic_light_open_close));
                        break;
                    case "1":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_tubelamp_open_close));
                        break;
                    case "2":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_lightbelt_open_close));
                        break;
                    case "3":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_lamp_open_close));
                        break;
                    case "4":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_walllamp_open_close));
                        break;
                    case "5":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_chandelier_open_close));
                        break;
                    case "6":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_porchlamp_open_close));
                        break;
                    case "7":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.pic_exhaust));
                        break;
                    default:
                        if (TextUtils.isEmpty(devicesBean.getDeviceName())) {
                            mTitleView.setHead(R.string.light);
                        } else {
                            mTitleView.setHead(devicesBean.getDeviceName());
                        }
                        childPicture.setBackground(getResources().getDrawable(R.drawable.pic_light_open_close));
                        break;
                }
            } else {
                switch (lightType) {
                    case "0":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.pic_light_open_close));
                        break;
                    case "1":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_tubelamp_open_close));
                        break;
                    case "2":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_lightbelt_open_close));
                        break;
                    case "3":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_lamp_open_close));
                        break;
                    case "4":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_walllamp_open_close));
                        break;
                    case "5":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_chandelier_open_close));
                        break;
                    case "6":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_porchlamp_open_close));
                        break;
                    case "7":
                        childPicture.setBackground(getResources().getDrawable(R.drawable.icon_exhaust_open_close));
                        break;
                    default:
                        if (TextUtils.isEmpty(devicesBean.getDeviceName())) {
                            mTitleView.setHead(R.string.light);
                        } else {
                            mTitleView.setHead(devicesBean.getDeviceName());
                        }
                        childPicture.setBackground(getResources().getDrawable(R.drawable.pic_light_open_close));
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the timer, room or type screens refreshes both
        // the on/off state and the next timer.
        queryDeviceLastInfo(lightId, "008");
        queryNextTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//接收事件
    }

    //查询设备最新状态
    private void queryDeviceLastInfo(String lightId, String deviceType) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", lightId);
        map.put("deviceType", deviceType);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        netWorkUtil.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity DeviceError = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == DeviceError.getFlag()) {
                    Message message = mHandler.obtainMessage(242);
                    message.obj = DeviceError;
                    // arg1 is filled, but case 242 reads only obj.
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {

                    Message message = mHandler.obtainMessage(243);
                    message.obj = DeviceError.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String e) {
                Message message = mHandler.obtainMessage(243);
                message.obj = e;
                callBackUiThread(message);

            }
        });
    }

    //修改设备名称
    private void subsetModify(final String deviceName) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        String body = "{}";
        netWorkUtil.requestPostByAsyBody("subset/modify?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity findGatewayEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == findGatewayEntity.getFlag()) {
                    devicesBean.setDeviceName(deviceName);
                    Message message = mHandler.obtainMessage(313);
                    message.obj = findGatewayEntity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(314);
                    message.obj = findGatewayEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String e) {
                Message message = mHandler.obtainMessage(314);
                message.obj = e;
                callBackUiThread(message);
            }
        });

    }

    //删除设备
    private void subsetDelete() {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", lightId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        String body = "{}";
        netWorkUtil.requestPostByAsyBody("subset/delete?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty findGatewayEntity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == findGatewayEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(63);
                    message.obj = findGatewayEntity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(64);
                    String errorMsg = findGatewayEntity.getMsg();
                    message.obj = errorMsg;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String e) {
                Message message = mHandler.obtainMessage(64);
                message.obj = e;
                callBackUiThread(message);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The voice box, the two control buttons, the timer entry and the picture checkbox are all
        // registered here.
        switch (v.getId()) {
            case R.id.tv_child_voice:
                // A CheckBox flips itself before onClick runs, so the virtual case flips it back
                // before showing the tip.
                if (devicesBean.isVirtual()){
                    childVoiceCb.setChecked(!childVoiceCb.isChecked());
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                ShakeUtil.setShake();
                // Resets the box to the stored voiceFlag. The visible state changes only in case
                // 71, after the server accepts the new flag.
                if (voiceFlag.equals("1")) {
                    childVoiceCb.setChecked(true);
                } else {
                    childVoiceCb.setChecked(false);
                }
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            // Requests the opposite of the current flag: "1" becomes "0" and
                            // anything else becomes "1".
                            if (voiceFlag.equals("1")) {
                                subseSetVoice("0");//关闭
                            } else {
                                subseSetVoice("1");
                            }
                        }
                    }
                });
                if (!voiceFlag.equals("1")) {
                    confirmDialog.setContent("开启语音控制？");
                } else {
                    confirmDialog.setContent("关闭语音控制？");
                }
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn(R.string.sure);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
                break;
            case R.id.iv_child_picture:
                // The picture toggles itself before onClick runs; it is set back, and the tap does
                // what the open or close button does, so that only the light's state changes it.
                childPicture.setChecked(!childPicture.isChecked());
                (childPicture.isChecked() ? thirdControl : firstControl).performClick();
                break;
            case R.id.tv_first_control://开启
                ShakeUtil.setShake();
                // The value argument matters only for dimming. Power on and off send oper "power"
                // or "poweroff" with an empty JSON body, so 100 and 0 here are not transmitted.
                subsetControl("power", 100);
                break;

            case R.id.tv_third_control:
                ShakeUtil.setShake();
                subsetControl("poweroff", 0);
                break;

            case R.id.tv_time_control:
                // The timer screen is blocked both for a virtual gateway and for a virtual home.
                if (AddressNameUtil.isVirtual(ziId) || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                Intent intentTime = new Intent(getContext(), SwitcherTimeActivity.class);
                intentTime.putExtra("ziId", ziId);
                intentTime.putExtra("id", lightId);
                intentTime.putExtra("deviceModel", deviceModel);
                intentTime.putExtra("deviceType", "008");
                startActivity(intentTime);
                break;
            default:
                break;
        }

    }


    //设置语音控制
    private void subseSetVoice(final String flag) {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", lightId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        map.put("voiceFlag", flag);
        String body = "{}";
        netWorkUtil.requestPostByAsyBody("subset/setVoice?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty findGatewayEntity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == findGatewayEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(71);
                    message.obj = flag;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(72);
                    String errorMsg = findGatewayEntity.getMsg();
                    message.obj = errorMsg;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String e) {
                Message message = mHandler.obtainMessage(72);
                message.obj = e;
                callBackUiThread(message);

            }
        });

    }

    /**
     * "dimming" is rewritten to oper "brightness" with a body that holds the value as text; slider
     * 40 gives an AdditionEntity whose value is "40". Every other type keeps its own name as oper
     * and sends "{}".
     */
    private void subsetControl(String type, int value) {
        String jsonBody = "{}";
        if (type.equals("dimming")) {//调光
            AdditionEntity additionEntity = new AdditionEntity();
            additionEntity.setValue(String.valueOf(value));
            jsonBody = JSONObject.toJSONString(additionEntity);
            type = "brightness";
        }
        ShakeUtil.setShake();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", lightId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        map.put("oper", type);
        map.put("isVirtual", devicesBean.isVirtual());
        netWorkUtil.requestPostByAsyBody("subset/control?", map, jsonBody, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + s);
                SimpleEntty deviceControl = JSON.parseObject(s, SimpleEntty.class);
                // A successful reply leaves the views unchanged. Only a non-1 flag or a transport
                // error reaches the user, as a 170 toast.
                if (1 != deviceControl.getFlag()) {
                    Message message = mHandler.obtainMessage(170);
                    message.obj = deviceControl.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String e) {
                Message message = mHandler.obtainMessage(170);
                message.obj = e;
                callBackUiThread(message);
            }
        });
    }

    //处理请求和事件结果
    private void callBackUiThread(Message msg) {
        int week = 0;
        switch (msg.what) {
            case 313://修改成功
                mTitleView.setHead(devicesBean.getDeviceName());
                break;

            case 314://修改失败
                ToastUtil.show((String)msg.obj);
                break;

            case 64://解绑失败
                // Cases 64, 71 and 72 follow requests that call initLoadDialog first, so the
                // dialog exists on those paths.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;

            case 63://解绑成功
                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Delete_successful);
                // The activity is finished one second after the success toast, via delayFinish.
                delayFinish(1000);
                break;

            case 1008:
                getActivity().finish();
                break;
            case 78:
                LightListEntity lightListDefaultEntry2 = (LightListEntity) msg.obj;
                //获取的数据
                break;
            case 77:
                ToastUtil.show((String) msg.obj);
                break;
            case 80:
                ToastUtil.show((String) msg.obj);
                break;
            case 68:
                ToastUtil.show((String) msg.obj);
                break;
            case 169:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Stores the new room id in addressId, so later requests use it, and shows the
                // room name from the entity.
                BlindTestEntity blindTestEntity = (BlindTestEntity) msg.obj;
                addressId = blindTestEntity.getObj().getAddressId();
                childPosition.setText(blindTestEntity.getObj().getAddressName());
                break;
            case 236:
                // The pushed text "1" shows the local-control icon; any other text hides it.
                if (((String) msg.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }

                break;

            case 45:
                Z1TimeEntity Z1Time = (Z1TimeEntity) msg.obj;
                String time;
                // The timer comes in two forms: a countdown with min set, or a weekly schedule
                // with week and time. When data is null, both labels are cleared.
                if (null != Z1Time.getData() && !TextUtils.isEmpty(Z1Time.getData().getMin())) {
                    String type = Z1Time.getData().getCmdType();
                    time = Z1Time.getData().getMin();
                    int min = Integer.parseInt(time);
                    // Minutes under 60 are shown as minutes only, so 45 reads as a 45-minute
                    // countdown. cmdType "1" selects the open wording and any other value the
                    // close wording.
                    if (min < 60) {
                        if (type.equals("1")) {
                            tv_switcher_time.setText(min + "分钟后开启");
                        } else {
                            tv_switcher_time.setText(min + "分钟后关闭");
                        }
                    } else {
                        // For example, 135 splits into hour 2 and min 15 and shows both parts,
                        // while 120 gives hour 2 and min 0 and shows hours only.
                        int hour = min / 60;
                        min = min % 60;
                        if (min == 0) {
                            if (type.equals("1")) {
                                tv_switcher_time.setText(hour + "小时后开启");
                            } else {
                                tv_switcher_time.setText(hour + "小时后关闭");
                            }
                        } else {
                            if (type.equals("1")) {
                                tv_switcher_time.setText(hour + "小时" + min + "分钟后开启");
                            } else {
                                tv_switcher_time.setText(hour + "小时" + min + "分钟后关闭");
                            }
                        }

                    }
                    // A countdown has no weekday, so the weekday label is cleared.
                    tv_next_week.setText("");

                } else if (null != Z1Time.getData()) {
                    String weektype = Z1Time.getData().getWeek().toString();
                    // Server week "1" is Sunday and "7" is Saturday, mapped to 0 to 6. Any other
                    // value gives -1, which matches no case below and leaves the weekday label
                    // unchanged.
                    switch (weektype) {
                        case "1":
                            week = 0; //周日
                            break;
                        case "2":
                            week = 1; //周1
                            break;
                        case "3":
                            week = 2;
                            break;
                        case "4":
                            week = 3;
                            break;
                        case "5":
                            week = 4;
                            break;
                        case "6":
                            week = 5;
                            break;
                        case "7":
                            week = 6;
                            break;
                        default:
                            week = -1;
                            break;
                    }
                    switch (week) {
                        case 0:
                            tv_next_week.setText("周日");
                            break;
                        case 1:
                            tv_next_week.setText("周一");
                            break;
                        case 2:
                            tv_next_week.setText("周二");
                            break;
                        case 3:
                            tv_next_week.setText("周三");
                            break;
                        case 4:
                            tv_next_week.setText("周四");
                            break;
                        case 5:
                            tv_next_week.setText("周五");
                            break;
                        case 6:
                            tv_next_week.setText("周六");
                            break;
                        default:
                            break;
                    }
                    if (Z1Time.getData().getCmdType().toString().equals("1")) {
                        // Shows two leading spaces, the schedule time, then the open or close
                        // string chosen by cmdType.
                        tv_switcher_time.setText("  " + Z1Time.getData().getTime().toString() + getString(R.string.open));
                    } else {
                        tv_switcher_time.setText("  " + Z1Time.getData().getTime().toString() + getString(R.string.close));
                    }
                } else {
                    tv_switcher_time.setText("");
                    tv_next_week.setText("");
                }
                break;
            case 233:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 232:
                // Updates the cached type from the entity and redraws the title and picture.
                lightType = ((LightEntity) msg.obj).getObj().getLightType();
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                setLightTypePic();
                ToastUtil.show("修改成功");
                break;
            case 241:
                NettyEntity deviceControl = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // A push carries a comma-separated id list, and the light updates only if lightId
                // equals one whole entry: "12,34" matches "34" but not "3".
                if (deviceControl.getDeviceType().equals("008")) {
                    if (Arrays.asList(deviceControl.getDeviceIds().split(",")).contains(lightId)) {
                        if (deviceControl.getOpenFlag().equals("1")) {
                            childPicture.setChecked(true);
                            tv_state.setText(devicesBean.getDeviceName()+"已打开");
                        } else {
                            childPicture.setChecked(false);
                            tv_state.setText(devicesBean.getDeviceName()+"已关闭");
                        }
                        // An empty brightness counts as full, so the slider and label show 100.
                        // Otherwise the text is parsed as an integer, and "60" sets the slider to
                        // 60.
                        if (deviceControl.getBrightness().isEmpty()) {
                            brightNessSb.setProgress(100);
                            tv_brightness.setText("亮度100%");
                        } else {
                            brightNessSb.setProgress(Integer.parseInt(deviceControl.getBrightness()));
                            tv_brightness.setText("亮度" + deviceControl.getBrightness() + "%");
                        }
                    }
                }
                break;

            case 242:
                DeviceStateEntity DeviceControl = (DeviceStateEntity) msg.obj;

                // Same rules as the 241 push: openFlag "1" means on and anything else off, and an
                // empty brightness shows as 100.
                if (DeviceControl.getData().getOpenFlag().equals("1")) {
                    childPicture.setChecked(true);
                    tv_state.setText(devicesBean.getDeviceName()+"已打开");
                } else {
                    childPicture.setChecked(false);
                    tv_state.setText(devicesBean.getDeviceName()+"已关闭");
                }
                if (DeviceControl.getData().getBrightness().isEmpty()) {
                    brightNessSb.setProgress(100);
                    tv_brightness.setText("亮度100%");
                } else {
                    brightNessSb.setProgress(Integer.parseInt(DeviceControl.getData().getBrightness()));
                    tv_brightness.setText("亮度" + DeviceControl.getData().getBrightness() + "%");
                }
                break;

            case 170:
                ToastUtil.show((String) msg.obj);
                break;

            case 72:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 71:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // msg.obj is the flag sent by subseSetVoice. 0 means voice is now off and any
                // other number means on, and the cached voiceFlag is kept in step with the
                // checkbox.
                if (Integer.parseInt((String) msg.obj) == 0) {
                    voiceFlag = "0";
                    ToastUtil.show("关闭语音成功");
                    childVoiceCb.setChecked(false);
                } else {
                    voiceFlag = "1";
                    ToastUtil.show("开启语音成功");
                    childVoiceCb.setChecked(true);
                }
                break;
            default:
                break;
        }
    }


    //查询定时器
    private void queryNextTimer() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceId", lightId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        netWorkUtil.requestGetByAsy("device/timer/queryTimerNext?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + respone);
                Z1TimeEntity findGatewayEntity = JSON.parseObject(respone, Z1TimeEntity.class);
                if (1 == findGatewayEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(45);
                    message.obj = findGatewayEntity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(46);
                    message.obj = findGatewayEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String e) {
                Message message = mHandler.obtainMessage(46);
                message.obj = e;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Each call creates and shows a new dialog and replaces the field, so mLoadingDialog always
     * refers to the latest one shown.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment
     * reachable. handleMessage forwards every message to callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<LightA1Fragment> weakReference;

        public UIHandle(LightA1Fragment activity) {
            weakReference = new WeakReference<LightA1Fragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LightA1Fragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Room changes and type changes both return here. devicePosition with addressId come from
        // the room screen, lightType with lightName from the type screen, and deviceName alone
        // updates the title. The three checks are independent, so one result can apply more than
        // one of them.
        if (requestCode == 1009) {
            if (data != null && data.getExtras().get("devicePosition") != null) {
                childPosition.setText(data.getExtras().get("devicePosition").toString());
                addressId = data.getExtras().get("addressId").toString();
                setLightTypePic();
            }
            if (data != null && data.getExtras().get("lightType") != null) {
                lightType = data.getExtras().get("lightType").toString();
                // lightName is read whenever lightType is present, and it replaces the bean's name
                // before the picture and title are redrawn.
                devicesBean.setDeviceName(data.getExtras().get("lightName").toString());
                setLightTypePic();
            }
            if (data != null && data.getExtras().get("deviceName") != null){
                String name = data.getExtras().get("deviceName").toString();
                devicesBean.setDeviceName(name);
                mTitleView.setHead(name);
            }
        }

    }
}
