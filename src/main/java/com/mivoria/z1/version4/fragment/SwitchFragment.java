/*
 * Shows the detail screen for one plug-type child device and lets the user control it. Views are
 * built from a DevicesBean. Each onResume asks the server for the last reported on/off state and
 * for the next timer. Button taps send control, voice, rename and delete requests through
 * NetWorkUtil. Each reply, and each EventBus push (LocalControlEvent, AppControlEvent), becomes a
 * Message with a numeric code and goes to callBackUiThread, the one place that updates the views.
 * switcherId, ziId, plugType, addressId, voiceFlag and the bean are shared state: every request
 * reads them, and replies and activity results rewrite them.
 */
package com.mivoria.z1.version4.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.LightEntity;
import com.mivoria.z1.database.entity.LightListEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.VoiceControllEntity;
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
import com.mivoria.z1.mine.aboutversion.customview.DviceOffLineDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.new433.switcher.SwitcherModifyActivity;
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
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.wifi.switcher.ElectricQuantityActivity;
import com.mivoria.z1.wifi.switcher.WifiSwitcherDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * The fragment needs a non-null devicesBean by the time initView runs. It comes either from
 * getInstance or from a DeviceControlByRoomActivity host. initView must run before any message is
 * dispatched, because every handler writes to views that initView looks up.
 */
public class SwitchFragment extends BaseFragment implements View.OnClickListener{
    private TextView tv_switcher_time,tv_state;
    private TextView tv_next_week; //下一次什么时间
    private TextView childPosition;//位置
    private TextView aiNameAndState;
    private TextView aiModelName;
    private CheckBox childVoiceCb;//语音控制
    private CheckBox childPicture;
    private TextView timeControl;
    private TextView firstControl;
    private TextView thirdControl;
    private ImageView localControlIv;
    private TextView electricQuantityTv;//计量:电量
    /**
     * Holds the voice-control state as a string, where "1" means on. onClick uses it to decide
     * which value to send. It is rewritten only after the server confirms (codes 71 and 87), so
     * the checkbox is always redrawn from this field rather than from its own toggle.
     */
    private String voiceFlag;
    private View fragView;


    private String plugType;//插座类型
    /**
     * Holds the device id. It is sent as deviceId in every request, and push messages with any
     * other id are ignored in case 241.
     */
    private String switcherId;
    private String addressId;
    private String addressName;
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private LoadingDialog mLoadingDialog;
    private String largeClass;
    private TitleView mTitleView;
    /**
     * Index passed to DeviceControlByRoomActivity.getDeviceBean when no bean was supplied
     * directly.
     */
    private int curPos;

    private FrameLayout fl_electric_quantity;
    /**
     * Starts as "" so requests and extras carry an empty string rather than null when the bean has
     * no ziId.
     */
    private String ziId = "";

    /**
     * The bean and position go into plain fields and are also kept in the arguments Bundle, so a
     * recreated page gets them back. initView handles a missing bean by asking the host activity
     * for it.
     */
    public static SwitchFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int position){
        SwitchFragment fragment = new SwitchFragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = position;
        Bundle args = new Bundle();
        args.putInt("curPos", position);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards the message string as code 236. A value of "1" shows the local-control icon and any
     * other value hides it.
     */
    public void onEventMainThread(LocalControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msg);

        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        callBackUiThread(message);
    }

    /**
     * Forwards the raw JSON as code 241. That handler parses it, keeps only messages for this
     * device, and updates the on/off picture and text.
     */
    public void onEventMainThread(AppControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);

        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        callBackUiThread(message);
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
        // Registration lasts for the fragment instance and is undone in onDestroy, so the two
        // onEventMainThread methods receive events between those calls.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the root are not resolved against a
        // container.
        fragView = View.inflate(getActivity(), R.layout.activity_switcher4,null);
        initView(fragView);
        return fragView;
    }

    private void initView(View fragView) {
        // Fallback for a fragment created without getInstance. The host activity supplies the bean
        // for curPos.
        if (devicesBean == null  && getActivity() instanceof DeviceControlByRoomActivity){
            devicesBean =((DeviceControlByRoomActivity)getActivity()).getDeviceBean(curPos);
        }

        if (devicesBean.getZiId() != null){
            ziId = devicesBean.getZiId();
        }

        switcherId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        // addressName is only a lookup from addressId. Later room changes update the label and
        // addressId directly, without calling this again.
        addressName = AddressNameUtil.getAddressName(addressId);
        voiceFlag = devicesBean.getVoiceFlag();
        plugType = devicesBean.getPlugType();
        largeClass = devicesBean.getLargeClass();

        tv_switcher_time = fragView.findViewById(R.id.tv_switcher_time);
        tv_next_week = fragView.findViewById(R.id.tv_next_week);
        tv_state = fragView.findViewById(R.id.tv_state);
        childPosition = fragView.findViewById(R.id.tv_child_position);
        aiNameAndState = fragView.findViewById(R.id.tv_ai_state);
        aiModelName = fragView.findViewById(R.id.tv_ai_modelname);
        childVoiceCb = fragView.findViewById(R.id.tv_child_voice);
        // The collect checkbox gets the bean and handles its own clicks, so it is not given this
        // fragment as a listener.
        DeviceCollectCheckBox collectCheckBox = fragView.findViewById(R.id.tv_device_collect);
        collectCheckBox.setDevicesBean(devicesBean);
        childPicture = fragView.findViewById(R.id.iv_child_picture);
        firstControl = fragView.findViewById(R.id.tv_first_control);
        thirdControl = fragView.findViewById(R.id.tv_second_control);
        timeControl = fragView.findViewById(R.id.tv_time_control);
        electricQuantityTv = fragView.findViewById(R.id.tv_electric_quantity);
        fl_electric_quantity = fragView.findViewById(R.id.fl_electric_quantity);
        localControlIv = fragView.findViewById(R.id.iv_local_control);


        childVoiceCb.setOnClickListener(this);
        firstControl.setOnClickListener(this);
        thirdControl.setOnClickListener(this);
        timeControl.setOnClickListener(this);
        electricQuantityTv.setOnClickListener(this);
        childPicture.setOnClickListener(this);
        mTitleView = fragView.findViewById(R.id.title_light4);
        // Sets a first title. setSwitchTypePic below may overwrite it for some plug types, so that
        // call has to come after this one.
        if (TextUtils.isEmpty(devicesBean.getDeviceName())){
            mTitleView.setHead(R.string.chazuo);
        }else {
            mTitleView.setHead(devicesBean.getDeviceName());
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.clearBackGroud();
        // Writes childPicture, tv_state and mTitleView and reads plugType, so it must run after
        // those are assigned above.
        setSwitchTypePic();//设置界面图标、标题
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunctionText() {}

            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                // In a virtual home the menu is replaced by a tip.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    // Devices with metering open a detail activity, and all others get the bottom
                    // menu. Request code 1009 is shared with ModifyRoomActivity and
                    // SwitcherModifyActivity, so onActivityResult treats every result from these
                    // three the same way.
                    if (devicesBean.isElectricquantity()) {
                        Intent intent = new Intent(getContext(), WifiSwitcherDetailActivity.class);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("deviceName", devicesBean.getDeviceName());
                        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                        intent.putExtra("deviceType", "010");
                        intent.putExtra("deviceId", switcherId);
                        intent.putExtra("addressId", devicesBean.getAddressId());
                        startActivityForResult(intent, 1009);
                    } else {
                        showFunctionDialog();
                    }
                }
            }
        });

        childPosition.setText(addressName);
        aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));
        aiModelName.setText(devicesBean.getModelName());
        // Only "1" checks the box; any other value unchecks it.
        if(voiceFlag.equals("1")){ //1为开启
            childVoiceCb.setChecked(true);
        }else{
            childVoiceCb.setChecked(false);
        }

        // Metering devices swap the voice checkbox for the electric-quantity frame. The offline
        // dialog appears only when the fragment is currently visible to the user, so a fragment
        // built off screen does not show it.
        if (devicesBean.isElectricquantity()) {
            fl_electric_quantity.setVisibility(View.VISIBLE);
            childVoiceCb.setVisibility(View.GONE);
            if (!devicesBean.isOnline()){
                if (getUserVisibleHint()){
                    showOfflineDialog();
                }
            }
        } else {
            childVoiceCb.setVisibility(View.VISIBLE);
            fl_electric_quantity.setVisibility(View.GONE);
        }

        // Shows the state cached in the bean. onResume then replaces it with the server's latest
        // state through code 242.
        if(devicesBean.getLastInfo()!=null && devicesBean.getLastInfo().getOpenFlag()!=null){
            if(devicesBean.getLastInfo().getOpenFlag().equals("1")){
                childPicture.setChecked(true);
                tv_state.setText(devicesBean.getDeviceName()+"已打开");
            }else{
                childPicture.setChecked(false);
                tv_state.setText(devicesBean.getDeviceName()+"已关闭");
            }
        }
    }

    /**
     * Builds the bottom menu. Its callback receives a position from 1 to 7, and each position
     * starts one action on this device.
     */
    private void showFunctionDialog() {
        DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
            @Override
            public void callback(int position) {
                // Position 5 renames the device, 6 does nothing, and 7 opens
                // DeviceOtherNameActivity. Virtual devices (AddressNameUtil.isVirtual) get a tip
                // instead of delete, type change or rename.
                switch (position) {
                    case 1://删除
                        if (AddressNameUtil.isVirtual(ziId)){
                            VirtualHouseUtils.INSTANCE.showTips();
                        }else {
                            ConfirmDialog deleteDialog = new ConfirmDialog(getContext(), new Callback() {
                                @Override
                                public void callback(int position) {
                                    // Position 1 is the confirm button. Any other value closes the
                                    // dialog without deleting.
                                    if (position == 1){
                                        subsetDelete();
                                    }
                                }
                            });
                            deleteDialog.setContent(R.string.sure_delete_device);
                            deleteDialog.setCancleBtn(R.string.cancel);
                            deleteDialog.setSureBtn(R.string.sure);
                            deleteDialog.setCancelable(false);
                            deleteDialog.show();
                        }
                        break;

                    case 2://位置
                        // The chosen room comes back through onActivityResult under 1009, as the
                        // devicePosition and addressId extras.
                        Intent intent1 = new Intent(getActivity(), ModifyRoomActivity.class);
                        intent1.putExtra("ziId",ziId);
                        intent1.putExtra("deviceType","010");
                        intent1.putExtra("deviceModel", devicesBean.getDeviceModel());
                        intent1.putExtra("addressId",addressId);
                        intent1.putExtra("deviceId",switcherId);
                        startActivityForResult(intent1,1009);
                        break;

                    case 3://语音声明
                        Intent intent3 = new Intent(getContext(), VoiceDeclareActivity.class);
                        intent3.putExtra("tag","010");
                        intent3.putExtra("plugType",plugType);
                        startActivity(intent3);
                        break;

                    case 4://修改类型
                        if (AddressNameUtil.isVirtual(ziId)){
                            VirtualHouseUtils.INSTANCE.showTips();
                        }else {
                            // The result of this activity may carry plugType and plugName, which
                            // onActivityResult applies before redrawing the icon.
                            Intent intent5 = new Intent(getContext(), SwitcherModifyActivity.class);
                            intent5.putExtra("plugType",plugType);
                            intent5.putExtra("switcherId",switcherId);
                            intent5.putExtra("deviceAddress",addressId);
                            // The "largeClass" extra is filled with the device model, not with the
                            // largeClass field.
                            intent5.putExtra("largeClass",devicesBean.getDeviceModel());
                            intent5.putExtra("ziId",ziId);
                            startActivityForResult(intent5, 1009);
                        }
                        break;

                    case 5:
                        if (AddressNameUtil.isVirtual(ziId)){
                            VirtualHouseUtils.INSTANCE.showTips();
                        } else {
                            ConfirmNameDialog dialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                @Override
                                public void callback(int position, String positioName) {
                                    if (position == 1) {
                                        // Names that are empty after trimming are dropped.
                                        // Otherwise the name is sent as typed, without the trim.
                                        if (TextUtils.isEmpty(positioName.trim())){
                                            return;
                                        }
                                        subsetModify(positioName);
                                    }
                                }
                            });
                            // Input is limited to 12 ems and starts with the current title, which
                            // may be a default string rather than the device name.
                            dialog.setMaxEms(12);
                            dialog.setOldName(mTitleView.getHead());
                            dialog.setContent("修改设备名称");
                            dialog.setCancleBtn(R.string.cancel);
                            dialog.setSureBtn(R.string.sure);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        break;

                    case 6:
                        break;

                    case 7:
                        Intent intent8 = new Intent(getContext(), DeviceOtherNameActivity.class);
                        intent8.putExtra("ziId",ziId);
                        intent8.putExtra("deviceType",devicesBean.getDeviceType());
                        intent8.putExtra("deviceModel", devicesBean.getDeviceModel());
                        intent8.putExtra("addressId",devicesBean.getAddressId());
                        intent8.putExtra("deviceId",devicesBean.getId());
                        startActivity(intent8);
                        break;
                }
            }
        });
        // Sets the labels of the bottom menu. The window is then pinned to the bottom edge and
        // stretched to the full screen width.
        deviceBottomDialog.setContent("修改设备位置");
        deviceBottomDialog.setLearnTxt("修改设备类型");
        deviceBottomDialog.setSureBtnTxt(R.string.Delete_socket);
        deviceBottomDialog.setCancelable(false);
        Window win = deviceBottomDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        deviceBottomDialog.show();
    }


    private void showOfflineDialog() {
        // The dialog's callback ignores the button pressed, so the dialog only informs the user.
        DviceOffLineDialog myDialog = new DviceOffLineDialog(getActivity(), new Callback() {
            @Override
            public void callback(int position) {

            }
        });
        // A transparent window background lets the dialog layout draw its own shape.
        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (!myDialog.isShowing()) {
            myDialog.show();
        }
    }

    //设置界面图标、标题
    private void setSwitchTypePic(){
        if (AppIdUtil.isWork()){
           // The isWork build ignores plugType and device model entirely.
           childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t4_open_close));
            tv_state.setVisibility(View.VISIBLE);
        }else if (AppIdUtil.isZhiKong()) {
            tv_state.setVisibility(View.VISIBLE);
            // Types that do not match any case fall to the default branch. It restores the title
            // from the bean's name, because an earlier call for another type may have replaced it.
            switch (plugType) {
                case "0":
                    switch (devicesBean.getDeviceModel()) {
                        case "0":
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t1));
                            break;
                        case "1":
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_wallsocket_t2));
                            break;
                        case "2":
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t4_open_close));
                            break;
                        case "4":
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_wifi_socket));
                            break;
                        default:
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t4_open_close));
                            break;
                    }
                    break;
                case "1"://台灯
                    childPicture.setBackground(getResources().getDrawable(R.drawable.icon_desklamp_open_close));
                    break;
                case "3"://墙壁开关
                    childPicture.setBackground(getResources().getDrawable(R.drawable.pic_wallsocket_t2));
                    break;
                case "2"://厨房电器
                    childPicture.setBackground(getResources().getDrawable(R.drawable.pic_kitchen_electricity_open_close));
                    break;
                case "4"://热水壶
                    // Replaces the title with a fixed string, hiding the device name while this
                    // type is set.
                    mTitleView.setHead(R.string.reshui_hu);
                    childPicture.setBackground(getResources().getDrawable(R.drawable.icon_kettle_open_close));
                    break;
                case "5":
                    childPicture.setBackground(getResources().getDrawable(R.drawable.icon_heater_open_close));
                    break;

                case "6"://电蚊香
                    childPicture.setBackground(getResources().getDrawable(R.drawable.pic_dwx_open_close));
                    break;
                case "7"://紫外消毒灯
                    childPicture.setBackground(getResources().getDrawable(R.drawable.icon_sterilizing_open_close));
                    break;
                default: //插座
                    if (TextUtils.isEmpty(devicesBean.getDeviceName())) {
                        mTitleView.setHead(R.string.chazuo);
                    } else {
                        mTitleView.setHead(devicesBean.getDeviceName());
                    }
                    switch (devicesBean.getDeviceModel()) {
                        case "0":
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t1));
                            break;
                        case "1"://墙壁开关
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_wallsocket_t2));
                            break;
                        case "2":
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t4_open_close));
                            break;
                        case "4":
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_wifi_socket));
                            break;
                        default:
                            childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t4_open_close));
                            break;
                    }
                    break;
            }
        }else {
            // Builds that are neither isWork nor ZhiKong do not look at the device model.
            switch (plugType) {
                case "0":
                    childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t4_open_close));
                    break;
                case "1"://台灯
                    childPicture.setBackground(getResources().getDrawable(R.drawable.icon_desklamp_open_close));
                    break;
                case "2"://厨房电器
                    childPicture.setBackground(getResources().getDrawable(R.drawable.pic_kitchen_electricity_open_close));
                    break;

                case "3":
                    childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t4_open_close));
                    break;

                case "4"://热水壶
                    childPicture.setBackground(getResources().getDrawable(R.drawable.icon_kettle_open_close));
                    break;
                case "5":
                    childPicture.setBackground(getResources().getDrawable(R.drawable.icon_heater_open_close));
                    break;

                case "6"://电蚊香
                    childPicture.setBackground(getResources().getDrawable(R.drawable.pic_dwx_open_close));
                    break;
                case "7"://紫外消毒灯
                    // Fixed title for this type only. Changing to another type resets the title
                    // only through the default branch.
                    mTitleView.setHead("紫外消毒灯");
                    childPicture.setBackground(getResources().getDrawable(R.drawable.icon_sterilizing_open_close));
                    break;
                default: //插座
                    if (TextUtils.isEmpty(devicesBean.getDeviceName())) {
                        mTitleView.setHead(R.string.chazuo);
                    } else {
                        mTitleView.setHead(devicesBean.getDeviceName());
                    }
                    childPicture.setBackground(getResources().getDrawable(R.drawable.pic_plug_t4_open_close));

                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the timer, type or room screens refreshes both
        // the on/off state and the next-timer line.
        queryDeviceLastInfo(switcherId, "010", devicesBean.getDeviceModel());

        queryNextTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //获取最后一次设备上报信息
    private void queryDeviceLastInfo(String deviceId,String deviceType,String deviceModel){
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("deviceId",deviceId);
        map.put("deviceType",deviceType);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId",ziId);
        netWorkUtil.requestGetByAsy("subset/getLastStatus?",map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo","ShareDeviceActivity onSuccess()"+respone);
                DeviceStateEntity deviceLast = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == deviceLast.getFlag()){
                    Message message = Message.obtain();
                    message.what = 242;
                    message.obj = deviceLast;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                }
            }
            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 243;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * Adds the name only when it is non-empty. On flag 1 it stores the new name in the bean before
     * sending code 313, because that handler reads the title from the bean, not from the message.
     */
    private void subsetModify(final String deviceName) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("deviceId",devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType",devicesBean.getDeviceType());
        map.put("ziId",ziId);
        if (!TextUtils.isEmpty(deviceName)){
            map.put("name", deviceName);
        }
        netWorkUtil.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify","ShareDeviceActivity onSuccess()"+respone);
                BaseVersion5Entity aiControlEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == aiControlEntity.getFlag()){
                    // Must happen before callBackUiThread, or case 313 would show the old name.
                    devicesBean.setDeviceName(deviceName);
                    Message message = Message.obtain();
                    message.what = 313;
                    message.obj = aiControlEntity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 314;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * The loading dialog is shown first because the result handlers dismiss it. Code 83 closes the
     * dismissed dialog and finishes the host activity, and code 84 shows the error.
     */
    private void subsetDelete() {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("deviceId", switcherId);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType","010");
        map.put("ziId",ziId);
        netWorkUtil.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete","ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty aiControlEntity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == aiControlEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 83;
                    message.obj = aiControlEntity;
                    callBackUiThread(message);
                }
            }
            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 84;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * Dispatches synchronously on whatever thread calls it; no Handler is involved. Each request
     * and event picks a code, and this switch applies that code's effect to the views and fields.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what){
            case 77:
                ToastUtil.show((String) msg.obj);
                break;
            case 78:
                LightListEntity lightListEntity = (LightListEntity) msg.obj;
                break;
            case 83:
                // A confirmed delete leaves the screen, because the device no longer exists.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                finish();
                break;
            case 84:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 87:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Reads the new flag from the reply object and then redraws the checkbox from it,
                // the same as case 71.
                VoiceControllEntity lightControl = (VoiceControllEntity) msg.obj;
                voiceFlag = lightControl.getObj().getVoiceFlag();
                if (voiceFlag.equals("1")) {
                    ToastUtil.show("开启语音成功");
                    childVoiceCb.setChecked(true);
                } else {
                    ToastUtil.show("关闭语音成功");
                    childVoiceCb.setChecked(false);
                }
                break;
            case 68:
                ToastUtil.show((String) msg.obj);
                break;
            case 71://控制加载dialog取消
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // obj is the flag that was sent. Example: "0" turns the voice state off; "1", or
                // any other number, turns it on. A value that is not a number would throw here.
                int falg = Integer.parseInt((String) msg.obj);
                if (falg == 0){
                    voiceFlag = "0";
                    ToastUtil.show("关闭语音成功");
                    childVoiceCb.setChecked(false);
                }else{
                    voiceFlag = "1";
                    ToastUtil.show("开启语音成功");
                    childVoiceCb.setChecked(true);
                }
                break;
            case 72://控制加载dialog取消
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            case 45://查询定时成功
                Z1TimeEntity activitymodel = (Z1TimeEntity) msg.obj;
                // A non-empty min field means a relative timer. Otherwise data is read as a
                // weekday plus a clock time, and no data clears both lines.
                if (activitymodel.getData() != null && !TextUtils.isEmpty(activitymodel.getData().getMin())){
                    String cmdType = activitymodel.getData().getCmdType();
                    // cmdType "1" means turn on and any other value means turn off. Example: 45
                    // shows "45分钟后...".
                    int allMin = Integer.parseInt(activitymodel.getData().getMin());
                    if (allMin < 60){
                        if (cmdType.equals("1")){
                            tv_switcher_time.setText(allMin + "分钟后开启");
                        }else {
                            tv_switcher_time.setText(allMin + "分钟后关闭");
                        }
                    }else {
                        // Example: 135 gives hour 2 and min 15, so "2小时15分钟后...". 120 gives min 0
                        // and takes the whole-hour branch, "2小时后...".
                        int min = allMin%60;
                        int hour = allMin/60;
                        if (min == 0){ //整小时
                            if (cmdType.equals("1")){
                                tv_switcher_time.setText(hour + "小时后开启");
                            }else {
                                tv_switcher_time.setText(hour + "小时后关闭");
                            }
                        }else {
                            if (cmdType.equals("1")){
                                tv_switcher_time.setText(hour + "小时" + min + "分钟后开启");
                            }else {
                                tv_switcher_time.setText(hour + "小时" + min + "分钟后关闭");
                            }
                        }
                    }
                    // A relative timer has no weekday, so a weekday from an earlier result is
                    // cleared.
                    tv_next_week.setText("");
                }else if (activitymodel.getData() != null){
                    // Week "1" maps to Sunday through "7" to Saturday. Other values leave the
                    // previous weekday text in place.
                    switch (activitymodel.getData().getWeek().toString()) {
                        case "1":
                            tv_next_week.setText(R.string.Sunday);
                            break;

                        case "2":
                            tv_next_week.setText(R.string.Monday);
                            break;

                        case "3":
                            tv_next_week.setText(R.string.Tuesday);
                            break;

                        case "4":
                            tv_next_week.setText(R.string.Wednesday);
                            break;

                        case "5":
                            tv_next_week.setText(R.string.Thursday);
                            break;

                        case "6":
                            tv_next_week.setText(R.string.Friday);
                            break;
                        case "7":
                            tv_next_week.setText(R.string.Saturday);
                            break;
                        default:
                            break;
                    }
                    if (activitymodel.getData().getCmdType().toString().equals("1")) {
                        // Shows two spaces, the time string, then the open or close suffix.
                        tv_switcher_time.setText("  " + activitymodel.getData().getTime().toString() + getString(R.string.open));
                    } else {
                        tv_switcher_time.setText("  " + activitymodel.getData().getTime().toString() + getString(R.string.close));
                    }
                } else {
                    tv_switcher_time.setText("");
                    tv_next_week.setText("");
                }
                break;

            case 169://更新数据
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                BlindTestEntity event = (BlindTestEntity) msg.obj;
                // Keeps addressId in step with the label so later requests and extras use the new
                // room.
                addressId = event.getObj().getAddressId();
                childPosition.setText(event.getObj().getAddressName().toString());
                break;
            case 170:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 234://修改
                LightEntity lightEntity = (LightEntity) msg.obj;
                // Takes the new type from the reply, then redraws the picture and title for it.
                plugType = lightEntity.getObj().getPlugType();
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                setSwitchTypePic();
                ToastUtil.show("修改成功");
                break;

            case 235:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;

            case 236://局域网
                String lanControl = (String) msg.obj;
                // Only "1" shows the icon.
                if(lanControl.equals("1")){
                    localControlIv.setVisibility(View.VISIBLE);
                }else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;

            case 313:
                // Reads the name stored in the bean by subsetModify.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;

            case 314:
                ToastUtil.show((String) msg.obj);
                break;

            case 1008:
                getActivity().finish();
                break;

            case 241:
                // Pushes come in two JSON shapes. One has a context object holding deviceId,
                // deviceType and lastInfo.openFlag. The other is flat, with deviceIds, deviceType
                // and openFlag. Example: a flat push with deviceIds equal to switcherId,
                // deviceType "010" and openFlag "0" unchecks the picture and shows "…已关闭".
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                if(nettyEntity.getContext() != null && !TextUtils.isEmpty(nettyEntity.getContext().getDeviceType())) {
                    // Returns from callBackUiThread, so pushes for other devices change nothing.
                    if (!nettyEntity.getContext().getDeviceId().equals(switcherId)) return;
                    if (nettyEntity.getContext().getDeviceType()!= null && nettyEntity.getContext().getDeviceType().equals("010")) {
                        if(!TextUtils.isEmpty(nettyEntity.getContext().getLastInfo().getOpenFlag())){
                            if(nettyEntity.getContext().getLastInfo().getOpenFlag().equals("1")){
                                childPicture.setChecked(true);
                                tv_state.setText(devicesBean.getDeviceName()+"已打开");
                            }else{
                                childPicture.setChecked(false);
                                tv_state.setText(devicesBean.getDeviceName()+"已关闭");
                            }
                        }
                    }
                } else {
                    if(!TextUtils.isEmpty(nettyEntity.getDeviceType())) {
                        if (!nettyEntity.getDeviceIds().equals(switcherId)) return;
                        if (nettyEntity.getDeviceType()!= null && nettyEntity.getDeviceType().equals("010")) {
                            // An empty openFlag leaves the current state on screen.
                            if(!TextUtils.isEmpty(nettyEntity.getOpenFlag())){
                                if(nettyEntity.getOpenFlag().equals("1")){
                                    childPicture.setChecked(true);
                                    tv_state.setText(devicesBean.getDeviceName()+"已打开");
                                }else{
                                    childPicture.setChecked(false);
                                    tv_state.setText(devicesBean.getDeviceName()+"已关闭");
                                }
                            }
                        }
                    }
                }
                break;
            case 242:
                // Only "1" counts as open; any other value shows closed.
                if (((DeviceStateEntity)msg.obj).getData().getOpenFlag().equals("1")) {
                    childPicture.setChecked(true);
                    tv_state.setText(devicesBean.getDeviceName()+"已打开");
                }else{
                    childPicture.setChecked(false);
                    tv_state.setText(devicesBean.getDeviceName()+"已关闭");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps from the views registered in initView. The collect checkbox is not
        // routed here.
        switch (v.getId()) {
            case R.id.tv_child_voice:
                if (devicesBean.isVirtual()) {
                    // The CheckBox toggles itself before the click listener runs, so on a virtual
                    // device it is flipped back and only the tip appears.
                    childVoiceCb.setChecked(!childVoiceCb.isChecked());
                    VirtualHouseUtils.INSTANCE.showTips();
                    break;
                }
                ShakeUtil.setShake();
                // Resets the box to the stored flag. It changes only after the server confirms
                // through code 71.
                if(voiceFlag.equals("1")){
                    childVoiceCb.setChecked(true);
                }else{
                    childVoiceCb.setChecked(false);
                }
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1){
                            // Sends the opposite of the current flag, and the dialog text is
                            // chosen the same way.
                            if(voiceFlag.equals("1")){
                                subseSetVoice("0");
                            }else{
                                subseSetVoice("1");
                            }
                        }
                    }
                });
                if(!voiceFlag.equals("1")){
                    dialog.setContent("开启语音控制？");
                }else{
                    dialog.setContent("关闭语音控制？");
                }
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;

            case R.id.iv_child_picture:
                // The picture toggles itself before onClick runs; it is set back, and the tap does
                // what the open or close button does, so that only the switch's state changes it.
                childPicture.setChecked(!childPicture.isChecked());
                (childPicture.isChecked() ? thirdControl : firstControl).performClick();
                break;

            case R.id.tv_first_control:
                ShakeUtil.setShake();
                // The first control sends oper "power", and tv_second_control, held in
                // thirdControl, sends "poweroff".
                subsetControl("power");
                break;

            case R.id.tv_second_control:
                ShakeUtil.setShake();
                subsetControl("poweroff");
                break;

            case R.id.tv_time_control:
                // Timers are blocked for virtual devices and in a virtual home.
                if (AddressNameUtil.isVirtual(ziId) || VirtualHouseUtils.INSTANCE.isVirtualHome()){
                    VirtualHouseUtils.INSTANCE.showTips();
                }else {
                    Intent intent = new Intent(getContext(), SwitcherTimeActivity.class);
                    intent.putExtra("ziId",ziId);
                    intent.putExtra("id",devicesBean.getId());
                    intent.putExtra("deviceModel",devicesBean.getDeviceModel());
                    intent.putExtra("deviceType","010");
                    startActivity(intent);
                }
                break;

            case R.id.tv_electric_quantity:
                // Reached only on metering devices, because the frame holding this view is hidden
                // for the others.
                Intent intent = new Intent(getContext(), ElectricQuantityActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("deviceName", devicesBean.getDeviceName());
                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent.putExtra("deviceType", "010");
                intent.putExtra("deviceId", switcherId);
                intent.putExtra("addressId", devicesBean.getAddressId());
                startActivity(intent);
                break;
        }
    }

    //插座一级控制。
    private void subsetControl(final String key) {
        ShakeUtil.setShake();
        final NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("deviceId",switcherId);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType","010");
        map.put("ziId",ziId);
        map.put("oper", key);
        map.put("isVirtual", devicesBean.isVirtual());
        netWorkUtil.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl","ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty dataEntity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == dataEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 67;
                    message.obj = dataEntity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message2 = Message.obtain();
                message2.what = 68;
                message2.obj = message;
                callBackUiThread(message2);
            }
        });
    }

    /**
     * Unlike the other requests, it sends the bean's own deviceType rather than "010". A reply
     * with flag 1 is handled as code 45.
     */
    private void queryNextTimer() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("ziId",ziId);
        map.put("deviceType",devicesBean.getDeviceType());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceId",switcherId);
        netWorkUtil.requestGetByAsy("device/timer/queryTimerNext?",map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer","ShareDeviceActivity onSuccess()"+respone);
                Z1TimeEntity nearlyEntity = JSON.parseObject(respone, Z1TimeEntity.class);
                if (1 == nearlyEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 45;
                    message.obj = nearlyEntity;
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
     * Success forwards the flag that was sent as code 71, which updates voiceFlag. A refusal (flag
     * not 1) or a failure forwards code 72, which only dismisses the loading dialog, so the
     * checkbox stays at the old state.
     */
    private void subseSetVoice(final String flag) {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("deviceId", switcherId);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType","010");
        map.put("ziId",ziId);
        map.put("voiceFlag",flag);
        netWorkUtil.requestPostByAsyBody("subset/setVoice?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice","ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty dataEntity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == dataEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 71;
                    message.obj = flag;
                    callBackUiThread(message);
                }else {
                    Message msg = Message.obtain();
                    msg.what = 72;
                    msg.obj = dataEntity.getMsg();
                    callBackUiThread(msg);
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
     * Creates a new dialog on every call and replaces the field. Handlers dismiss whichever dialog
     * was created last.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1009){
            if (data != null && data.getExtras().get("devicePosition") != null ){
                childPosition.setText(data.getExtras().get("devicePosition").toString());
                // addressId is read only when devicePosition is present, which keeps the label and
                // the id in step.
                addressId = data.getExtras().get("addressId").toString();
            }
            if (data != null && data.getExtras().get("plugType") != null ){
                plugType = data.getExtras().get("plugType").toString();
                // A type result must also carry plugName. The new name goes into the bean before
                // setSwitchTypePic, which may read it for the title.
                devicesBean.setDeviceName(data.getExtras().get("plugName").toString());
                setSwitchTypePic();
            }
            if (data != null && data.getExtras().get("gatewayName") != null ){
                aiNameAndState.setText(data.getExtras().get("gatewayName").toString());
            }
        }
    }

}
