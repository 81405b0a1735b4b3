/*
 * Shows one window-opener device and lets the user open, stop or close it, switch its voice
 * control, and rename, move or delete it. Network callbacks and EventBus events each build a
 * Message with a numeric `what` code, and every one ends in callBackUiThread, which switches on
 * that code to update the views. All requests and handlers share the state that initView copies
 * from devicesBean: the ids, deviceModel and voiceFlag. getInstance must supply the bean, or the
 * host activity must, before the view is created. initView must run before onResume, which sends
 * the status query using deviceId.
 */
package com.mivoria.z1.version5.fragment;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.LightListEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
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
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Handles clicks for the open, stop and close buttons, the picture checkbox and the voice
 * checkbox; the same instance is registered as the listener on each.
 */
public  class WindowOpenerFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Created in onCreate. It delivers the EventBus messages through handleMessage and is also
     * used as a Message factory through obtainMessage for network results.
     */
    private UIHandle mHandler;
    private View fragView;
    private TextView openWindow;
    private TextView stopWindow;
    private CheckBox childPicture;
    private TextView closeWindow;
    private TextView childPosition;
    private TextView aiNameAndState;
    private CheckBox childVoiceCb;
    /**
     * addressId starts from the bean but is replaced in onActivityResult after a move. Incoming
     * 241 events are matched against the current value.
     */
    private String addressId;
    private String deviceId;
    private String ziId;
    /**
     * Holds "1" when voice control is on. It changes only after the server accepts a change (code
     * 71), so the checkbox can always be reset to it.
     */
    private String voiceFlag;
    private String addressName;
    /**
     * Replaced in initView by the bean's model, so the "0" default is seen only before the view is
     * built.
     */
    private String deviceModel ="0";

    private ImageView localControlIv;
    /**
     * Index passed to the host DeviceControlByRoomActivity to look up the bean when none was given
     * to getInstance.
     */
    private int curPos;

    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private LoadingDialog mLoadingDialog;

    private TextView tv_window_state;
    private TitleView mTitleView;

    /**
     * Sets the fields directly on the new instance, and keeps both in the arguments Bundle too. If
     * devicesBean is still null when the view is built, initView asks the host activity for the
     * bean at curPos.
     */
    public static WindowOpenerFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean,int curPos){
        WindowOpenerFragment windowOpenerFragment = new WindowOpenerFragment();
        windowOpenerFragment.devicesBean = devicesBean;
        windowOpenerFragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        windowOpenerFragment.setArguments(args);
        return windowOpenerFragment;
    }


    /**
     * EventBus calls this on the main thread. The payload string is wrapped as code 236, and
     * callBackUiThread shows the local-control icon only when the payload equals "1".
     */
    public void onEventMainThread(LocalControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Raw JSON from the event is passed on as code 241. callBackUiThread parses it as a
     * NettyEntity and applies it only if it names this device.
     */
    public void onEventMainThread(AppControlEvent event) {
        String msg = event.getMsg();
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
                devicesBean = (DeviceEntityV4.DataBean.DevicesBean)
                        getArguments().getSerializable("devicesBean");
            }
        }
        // Registration here is paired with the unregister in onDestroy, so events keep arriving
        // while the fragment's view is destroyed and rebuilt.
        EventBus.getDefault().register(this);
        //用弱引用持有Fragment实例
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout's root layout parameters are not resolved against
        // the container.
        fragView = View.inflate(getActivity(),R.layout.frgment_window_opener,null);
        initView(fragView);
        return fragView;
    }

    private void initView(View fragView){
        //未传入设备时从所在Activity获取
        if(devicesBean==null && (getActivity() instanceof  DeviceControlByRoomActivity)){
            devicesBean = ((DeviceControlByRoomActivity)getActivity()).getDeviceBean(curPos);
        }
        ziId = devicesBean.getZiId();
        deviceId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        deviceModel = devicesBean.getDeviceModel();
        // The room name comes from a lookup by addressId; it is refreshed later from the result of
        // ModifyRoomActivity.
        addressName = AddressNameUtil.getAddressName(addressId);
        voiceFlag = devicesBean.getVoiceFlag();
        openWindow = (TextView)fragView.findViewById(R.id.tv_first_control);
        stopWindow = (TextView)fragView.findViewById(R.id.tv_second_control);
        closeWindow = (TextView)fragView.findViewById(R.id.tv_third_control);
        childPicture = (CheckBox)fragView.findViewById(R.id.iv_child_picture);
        tv_window_state = (TextView)fragView.findViewById(R.id.tv_window_state);
        openWindow.setOnClickListener(this);
        stopWindow.setOnClickListener(this);
        closeWindow.setOnClickListener(this);
        childPicture.setOnClickListener(this);

        childPosition = (TextView)fragView.findViewById(R.id.tv_child_position);
        aiNameAndState = (TextView)fragView.findViewById(R.id.tv_ai_state);
        childVoiceCb = (CheckBox)fragView.findViewById(R.id.tv_child_voice);
        // The collect checkbox gets the same bean object, so any changes it makes to the bean are
        // shared with this fragment.
        DeviceCollectCheckBox deviceCollectCheckBox = (DeviceCollectCheckBox)fragView.findViewById(R.id.tv_device_collect);
        deviceCollectCheckBox.setDevicesBean(devicesBean);
        localControlIv = (ImageView)fragView.findViewById(R.id.iv_local_control);
        childVoiceCb.setOnClickListener(this);

        //标题栏及更多操作
        mTitleView = (TitleView)fragView.findViewById(R.id.title_light4);
        // The title shows the device name from the bean. The rename flow updates the bean first
        // and then redraws this title from it.
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.clearBackGroud();
        mTitleView.setHead(devicesBean.getDeviceName());
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                // The bottom dialog reports which row was tapped. 1 deletes, 3 opens the voice
                // help screen, 4 moves the device, 5 renames it and 7 opens the alias screen. Any
                // other value does nothing.
                DeviceBottomDialog controlBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position){
                            case 1://删除开窗器
                                // The confirm dialog reports 1 for the sure button. Only that
                                // value sends the delete request; cancel does nothing.
                                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                                    @Override
                                    public void callback(int position) {
                                        switch (position) {
                                            case 1:
                                                subsetDelete();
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
                            case 4://修改设备位置
                                Intent intent = new Intent(getActivity(), ModifyRoomActivity.class);
                                intent.putExtra("ziId",ziId);
                                intent.putExtra("deviceType","021");
                                intent.putExtra("deviceModel",deviceModel);
                                intent.putExtra("deviceId",deviceId);
                                intent.putExtra("addressId",addressId);
                                // Request code 1009 is the one onActivityResult checks, to read
                                // back the new room name and addressId.
                                startActivityForResult(intent, 1009);
                                break;
                            case 5://修改设备名称
                                // Devices in a virtual house cannot be renamed; only the tips are
                                // shown and no request is sent.
                                if(AddressNameUtil.isVirtual(ziId)){
                                    VirtualHouseUtils.INSTANCE.showTips();
                                }else{
                                    ConfirmNameDialog confirmLightNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                        @Override
                                        public void callback(int position, String positioName) {
                                            switch (position) {
                                                case 1:
                                                    // A name of only spaces trims to empty and is
                                                    // dropped. For example, "  " returns here without a
                                                    // request, while " Den " is sent untrimmed.
                                                    if (TextUtils.isEmpty(positioName.trim())) return;
                                                    subsetModify(positioName);
                                                    break;
                                            }
                                        }
                                    });
                                    // The rename dialog is prefilled with the current title text
                                    // and limited by setMaxEms(12).
                                    confirmLightNameDialog.setMaxEms(12);
                                    confirmLightNameDialog.setOldName(mTitleView.getHead());
                                    confirmLightNameDialog.setContent("修改设备名称");
                                    confirmLightNameDialog.setCancleBtn(R.string.cancel);
                                    confirmLightNameDialog.setSureBtn(R.string.sure);
                                    confirmLightNameDialog.setCancelable(false);
                                    confirmLightNameDialog.show();
                                }
                                break;
                            case 3:
                                Intent intentAgentArea = new Intent(getContext(), VoiceDeclareActivity.class);
                                intentAgentArea.putExtra("tag", "021");
                                startActivity(intentAgentArea);

                                break;
                            case 7:
                                Intent intent1 = new Intent(getContext(), DeviceOtherNameActivity.class);
                                intent1.putExtra("ziId",ziId);
                                intent1.putExtra("deviceType",devicesBean.getDeviceType());
                                intent1.putExtra("deviceModel",devicesBean.getDeviceModel());
                                intent1.putExtra("addressId",devicesBean.getAddressId());
                                intent1.putExtra("deviceId",devicesBean.getId());
                                startActivity(intent1);
                                break;
                        }
                    }
                });
                controlBottomDialog.setContent();
                controlBottomDialog.setLearnTxt("修改设备位置");

                controlBottomDialog.setSureBtnTxt("删除开窗器");
                controlBottomDialog.setCancelable(false);
                // The dialog window is moved to the bottom of the screen and set to match the
                // parent width before show, so it appears as a full-width bottom sheet.
                Window window = controlBottomDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                controlBottomDialog.show();
            }

            @Override
            public void onFunctionText() {

            }
        });

        childPosition.setText(addressName);
        aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));
        // The checkbox starts from the bean's voice flag. Any value other than "1" shows it
        // unchecked.
        if(voiceFlag.equals("1")){
            childVoiceCb.setChecked(true);
        }else {
            childVoiceCb.setChecked(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from the move, alias or voice help
        // screens, so the shown open or closed state is reloaded from the server each time.
        queryDeviceLastInfo(deviceId,"021");
    }

    /**
     * Sends a GET with the device's identifiers. A flag of 1 sends code 242 carrying the whole
     * DeviceStateEntity. Any other flag, or a network failure, sends code 243 carrying a message
     * string.
     */
    private void queryDeviceLastInfo(String deviceId, String deviceType){
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("deviceModel",devicesBean.getDeviceModel());
        map.put("ziId",ziId);
        util.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity entity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = mHandler.obtainMessage(242);
                    message.obj = entity;
                    // arg1 carries a string resource id along with the state entity. The 242
                    // branch of callBackUiThread reads only obj.
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(243);
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }
            @Override
            public void onFail(String message) {
                Message failMsg = mHandler.obtainMessage(243);
                failMsg.obj = message;
                callBackUiThread(failMsg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_first_control:
                subsetControl("open");
                break;
            case R.id.tv_second_control:
                subsetControl("stop");
                break;
            case R.id.tv_third_control:
                subsetControl("close");
                break;
            case R.id.tv_child_voice:
                // A CheckBox toggles itself before onClick runs, so this line undoes the toggle.
                // For example, a tap on an unchecked box checks it, and this sets it back to
                // unchecked before the tips are shown.
                if(devicesBean.isVirtual()){
                    childVoiceCb.setChecked(!childVoiceCb.isChecked());
                    VirtualHouseUtils.INSTANCE.showTips();
                    break;
                }
                ShakeUtil.setShake();
                // Resets the box to the confirmed flag so the tap does not change it yet. The box
                // only changes after the server agrees, in code 71.
                if(voiceFlag.equals("1")){
                    childVoiceCb.setChecked(true);
                }else {
                    childVoiceCb.setChecked(false);
                }
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 1:
                                // Requests the opposite of the current flag. With voiceFlag "1"
                                // the request sends "0", and with any other value it sends "1".
                                if (voiceFlag.equals("1")) {
                                    subseSetVoice("0");
                                } else {
                                    subseSetVoice("1");
                                }
                                break;
                        }
                    }
                });
                // The prompt matches the requested change: it asks to enable when the flag is not
                // "1", and to disable otherwise.
                if(!voiceFlag.equals("1")){
                    confirmDialog.setContent("开启语音控制？");
                }else {
                    confirmDialog.setContent("关闭语音控制？");
                }
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn(R.string.sure);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
                break;
            default:
                break;
        }
    }
    /**
     * Single dispatcher for every message code, whether it comes from the handler or is called
     * directly from a request callback. Codes without a case, such as 243 sent by the
     * callbacks, reach the empty default and change nothing.
     */
    private void callBackUiThread( Message msg) {
        int tag = msg.what;
        switch (tag) {
            // Delete succeeded: a toast is shown, then delayFinish is called with 1000.
            case 63:
                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000);
                break;
            case 64:
            case 233:
                // Uses mLoadingDialog, which is assigned only in initLoadDialog.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 68:
            case 72:
            case 314:
            case 77:
            case 80:
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 71:
                // obj is the flag string sent by subseSetVoice. Only "0" counts as off; for
                // example "1" parses to 1 and turns voice on, and voiceFlag is updated to match.
                int status = Integer.parseInt( (String)msg.obj);
                if (status == 0) {
                    voiceFlag = "0";
                    ToastUtil.show("关闭语音成功");
                    childVoiceCb.setChecked(false);
                } else {
                    voiceFlag = "1";
                    ToastUtil.show("开启语音成功");
                    childVoiceCb.setChecked(true);
                }
                break;
            case 313://修改设备名称成功，刷新标题
                // Reads the name already stored in the bean by subsetModify's success callback, so
                // the order there (set the name, then send 313) matters.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 241:
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Applies the event only if its address and type match and this deviceId is one
                // whole element of the comma-separated list. For example, "a1,b2" splits into
                // ["a1","b2"], which matches "b2" but not "b".
                if (nettyEntity.getAddressId().equals((this.addressId))
                        && nettyEntity.getDeviceType().equals("021")
                        && Arrays.asList(nettyEntity.getDeviceIds().split(",")).contains(deviceId)
                ) {
                    // Only "1" and "0" change the picture and the text. Any other openFlag leaves
                    // the last shown state in place.
                    if (nettyEntity.getOpenFlag().equals("1")) {
                        childPicture.setChecked(true);
                        tv_window_state.setText("窗户已打开");
                    } else if (nettyEntity.getOpenFlag().equals("0")) {
                        childPicture.setChecked(false);
                        tv_window_state.setText("窗户已关闭");
                    }
                }
                break;
            case 1008:
                getActivity().finish();
                break;
            case 78:
                LightListEntity allLightEntity = (LightListEntity)msg.obj;

                break;
            case 236:
                if(((String) msg.obj).equals("1")){
                    localControlIv.setVisibility(View.VISIBLE);
                }else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 242:
                DeviceStateEntity deviceStateEntity = (DeviceStateEntity) msg.obj;
                // Same open and closed mapping as the 241 branch, but taken from the status
                // query's data. Other values again leave the display unchanged.
                if(deviceStateEntity.getData().getOpenFlag().equals("1")){
                    childPicture.setChecked(true);
                    tv_window_state.setText("窗户已打开");
                }else if(deviceStateEntity.getData().getOpenFlag().equals("0")){
                    childPicture.setChecked(false);
                    tv_window_state.setText("窗户已关闭");
                }
                break;
            default:
        }
    }
    /**
     * The name is added only when it is non-empty. On success the local bean is renamed before
     * code 313 is sent, so the title redraw picks up the new name.
     */
    private void subsetModify(String deviceName){
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String,Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId",ziId);
        if (!TextUtils.isEmpty(deviceName)) map.put("name", deviceName);
        // Fields travel in the map while the body is a fixed "{}", the same pattern used by the
        // other POST requests here.
        util.requestPostByAsyBody("subset/modify?", map, "{}",new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity dataEntity=JSON.parseObject(respone,BaseVersion5Entity.class);
                if (1==dataEntity.getFlag()){
                    devicesBean.setDeviceName(deviceName);
                    Message message=mHandler.obtainMessage(313);
                    message.obj= dataEntity;
                    callBackUiThread(message);
                }else {
                    Message message=mHandler.obtainMessage(314);
                    message.obj=dataEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message failMsg = mHandler.obtainMessage(314);
                failMsg.obj = message;
                callBackUiThread(failMsg);
            }
        });
    }
    /**
     * flag is final so the success callback can pass the requested value as code 71. That is how
     * voiceFlag learns the new state.
     */
    private void subseSetVoice(final String flag){
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel",  deviceModel);
        map.put("deviceType", "021");
        map.put("ziId",ziId);
        map.put("voiceFlag",flag);
        util.requestPostByAsyBody("subset/setVoice?", map, "{}",new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty=JSON.parseObject(respone,SimpleEntty.class);
                // Only a flag of 1 counts as success. Otherwise the server message, or the network
                // failure text, goes out as code 72.
                if (1==entty.getFlag()){
                    Message message=mHandler.obtainMessage(71);
                    message.obj=flag;
                    callBackUiThread(message);
                }else {
                    Message message=mHandler.obtainMessage(72);
                    message.obj= entty.getMsg();
                    callBackUiThread(message);
                }
            }
            @Override
            public void onFail(String message) {
                Message failMsg = mHandler.obtainMessage(72);
                failMsg.obj = message;
                callBackUiThread(failMsg);
            }
        });
    }

    /**
     * Deletes the device on the server. Success sends code 63, which toasts and calls delayFinish;
     * a rejection or failure sends code 170, which only shows a toast.
     */
    private void subsetDelete(){
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "021");
        map.put("ziId",ziId);
        util.requestPostByAsyBody("subset/delete?", map, "{}",new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty=JSON.parseObject(respone,SimpleEntty.class);
                if(1==entty.getFlag()){
                    Message message=mHandler.obtainMessage(63);
                    message.obj= entty;
                    callBackUiThread(message);
                }else {
                    Message message=mHandler.obtainMessage(170);
                    message.obj=entty.getMsg();
                    callBackUiThread(message);
                }
            }
            @Override
            public void onFail(String message) {
                Message failMsg = mHandler.obtainMessage(170);
                failMsg.obj = message;
                callBackUiThread(failMsg);
            }
        });
    }

    /**
     * oper is "open", "stop" or "close" from onClick. A successful reply does nothing here; the
     * shown window state changes only through a matching 241 event or the status query on resume.
     */
    private void subsetControl(String key){
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "021");
        map.put("ziId",ziId);
        map.put("oper", key);
        // isVirtual goes into the map as a boolean, unlike the other fields, which are strings.
        map.put("isVirtual",devicesBean.isVirtual());
        util.requestPostByAsyBody("subset/control?", map, "{}",new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty=JSON.parseObject(respone,SimpleEntty.class);
                // Only a response whose flag is not 1 reaches the UI, as a code 170 toast of the
                // server message.
                if (1!=entty.getFlag()){
                    Message message = mHandler.obtainMessage(170);
                    message.obj= entty.getMsg();
                    callBackUiThread(message);
                }
            }
            @Override
            public void onFail(String message) {
                Message failMsg = mHandler.obtainMessage(170);
                failMsg.obj = message;
                callBackUiThread(failMsg);
            }
        });
    }

    private void initLoadDialog(){
        // Creates the dialog and shows it at once.
        mLoadingDialog =new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the move request 1009 is handled, and resultCode is not checked. A result with no
        // data is ignored.
        if (requestCode == 1009 && null != data) {
            // devicePosition and addressId are expected to come back together. When a position is
            // present, addressId is read and replaced as well, so later 241 events are matched
            // against the new room.
            if (data.getExtras().get("devicePosition") != null) {
                childPosition.setText(data.getExtras().get("devicePosition").toString());
                addressId = data.getExtras().get("addressId").toString();
            }
        }
    }

    /**
     * Static, and it holds the fragment only through a WeakReference, so queued messages do not
     * keep a destroyed fragment reachable.
     */
    private static class UIHandle extends Handler {
        WeakReference<WindowOpenerFragment> weakReference;

        public UIHandle(WindowOpenerFragment activity) {
            weakReference = new WeakReference<WindowOpenerFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Forwards every message to the fragment's dispatcher, so handler-delivered codes and
            // directly called codes go through the same switch.
            weakReference.get().callBackUiThread(msg);
        }
    }
}
