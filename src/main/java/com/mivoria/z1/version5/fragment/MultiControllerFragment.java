/*
 * Shows and drives one device of type "026": open, stop and close buttons, a state picture with a
 * status line, a voice-control switch, and a title-bar menu to delete the device, change its type,
 * room, name or nickname, or open the voice declaration screen. On resume it asks the server for
 * the last status. Status also arrives as EventBus events, which are posted to the UIHandle
 * handler. Every network reply and every handler message ends in callBackUiThread, which switches
 * on the message's what code and updates views or shows a toast. Bean fields read in initView feed
 * every request and every launched screen.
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
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.ModifyTypeActivity;
import com.mivoria.z1.version5.MulitiControlModifyActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

public class MultiControllerFragment extends BaseFragment implements View.OnClickListener {

    private TitleView mTitleView;
    private View fragView;
    private CheckBox childVoiceCb;
    private TextView childPosition, aiNameAndState;
    private String deviceId;
    private String ziId;
    private String addressId;
    /**
     * Fixed at "0" and never reassigned. It is the deviceModel sent by control, delete, setVoice
     * and the room-change screen. getLastStatus, modify, the type screen and the nickname screen
     * send devicesBean.getDeviceModel() instead.
     */
    private String deviceModel = "0";

    private String addressName;
    /**
     * Copied from the bean in initView and replaced only after the server confirms a change (case
     * 71). The checkbox is always reset to match it, so it must be non-null because equals is
     * called on it.
     */
    private String voiceFlag;
    private TextView openWindow;
    private TextView stopWindow;
    private TextView closeWindow;
    private CheckBox childPicture;
    private ImageView localControlIv;
    private TextView tv_window_state;
    /**
     * Set by getInstance, or looked up from the hosting activity in initView. It is the fragment's
     * model of the device: the name, subtype and addressId are updated on it in place.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;

    /**
     * Created in onCreate. It must exist before any EventBus event or network reply arrives,
     * because all of them use it for messages.
     */
    private UIHandle mHandler;
    /**
     * Index of this device in DeviceControlByRoomActivity's list. It is used only when devicesBean
     * has to be looked up again.
     */
    private int curPos;

    /**
     * Stores the bean and position directly in fields and also in an arguments Bundle, so a
     * fragment re-created by the framework gets them back. A missing bean relies on the fallback
     * in initView.
     */
    public static MultiControllerFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int position) {

        MultiControllerFragment controllerFragment = new MultiControllerFragment();
        controllerFragment.devicesBean = devicesBean;
        controllerFragment.curPos = position;
        Bundle args = new Bundle();
        args.putInt("curPos", position);
        args.putSerializable("devicesBean", devicesBean);
        controllerFragment.setArguments(args);
        return controllerFragment;
    }

    //接收服务器返回的局域网内数据
    public void onEventMainThread(LocalControlEvent localControlEvent) {
        // The raw message is passed on unparsed as code 236. callBackUiThread shows the
        // local-control icon only when the message is exactly "1".
        String message = localControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);

        Message text = new Message();
        text.what = 236;
        text.obj = message;
        mHandler.sendMessage(text);
    }
    //接收服务器返回的外网数据
    public void onEventMainThread(AppControlEvent appControlEvent) {
        // The raw message is passed on as code 241. It is JSON that callBackUiThread parses as a
        // NettyEntity and filters by address, type and device id before changing the picture.
        String message = appControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);

        Message text = new Message();
        text.what = 241;
        text.obj = message;
        mHandler.sendMessage(text);
    }


    /**
     * Registers for the onEventMainThread methods here and unregisters in onDestroy. The
     * subscription therefore covers the whole fragment lifetime, including while its view is
     * destroyed and stopped.
     */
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
        EventBus.getDefault().register(this);
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied; the view
        // is returned as the fragment's root.
        fragView = View.inflate(getActivity(), R.layout.frgment_multi_controller, null);
        initView(fragView);
        return fragView ;
    }

    private void initView(View view) {

        // Fallback for a fragment built without getInstance. Only DeviceControlByRoomActivity can
        // supply the bean. With any other host the bean stays null and the next getZiId call
        // throws.
        if (devicesBean==null) {
            if (getActivity() instanceof DeviceControlByRoomActivity) {
                DeviceControlByRoomActivity activity = (DeviceControlByRoomActivity) getActivity();
                devicesBean = activity.getDeviceBean(curPos);
            }
        }

        ((DeviceCollectCheckBox) view.findViewById(R.id.tv_device_collect)).setDevicesBean(devicesBean);
        // These ids are cached once. Later requests use the cached ziId and deviceId, while
        // addressId is overwritten when the room-change screen returns a new one.
        ziId = devicesBean.getZiId();
        deviceId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        // Resolved once here from the starting addressId. After a room change the label is set
        // straight from the returned devicePosition extra instead.
        addressName = AddressNameUtil.getAddressName(addressId);
        voiceFlag = devicesBean.getVoiceFlag();
        openWindow = view.findViewById(R.id.tv_first_control);
        stopWindow = view.findViewById(R.id.tv_second_control);
        closeWindow = view.findViewById(R.id.tv_third_control);
        childPicture = view.findViewById(R.id.iv_child_picture);
        tv_window_state = view.findViewById(R.id.tv_window_state);
        openWindow.setOnClickListener(this);
        stopWindow.setOnClickListener(this);
        closeWindow.setOnClickListener(this);
        childPicture.setOnClickListener(this);


        childPosition = view.findViewById(R.id.tv_child_position);
        aiNameAndState = view.findViewById(R.id.tv_ai_state);
        childVoiceCb = view.findViewById(R.id.tv_child_voice);
        localControlIv = view.findViewById(R.id.iv_local_control);
        childVoiceCb.setOnClickListener(this);
        mTitleView = view.findViewById(R.id.title_light4);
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
                // The bottom dialog reports the chosen row as a number: 1 delete, 2 change type, 3
                // voice declaration, 4 change room, 5 rename, 7 nickname. Any other value falls to
                // default and does nothing.
                DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 1:
                                // Deletion runs only when the confirm dialog reports position 1.
                                // The dialog is not cancelable, so one of its buttons must close
                                // it.
                                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                                    @Override
                                    public void callback(int position) {
                                        if (1 == position) {
                                            subsetDelete();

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
                                Intent mullticontrolIntent;
                                // AppIdUtil.isWork() picks which type-editing screen opens; both
                                // receive the same extras and return through request code 1009.
                                if (AppIdUtil.isWork()) {
                                    mullticontrolIntent = new Intent(getContext(), ModifyTypeActivity.class);
                                } else {
                                    mullticontrolIntent = new Intent(getContext(), MulitiControlModifyActivity.class);
                                }
                                mullticontrolIntent.putExtra("subtype", devicesBean.getSubType());
                                mullticontrolIntent.putExtra("deviceId", deviceId);
                                mullticontrolIntent.putExtra("deviceAddress", addressId);
                                mullticontrolIntent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                mullticontrolIntent.putExtra("ziId", ziId);
                                mullticontrolIntent.putExtra("deviceName", devicesBean.getDeviceName());
                                mullticontrolIntent.putExtra("deviceType", "026");
                                mullticontrolIntent.putExtra("addressId", addressId);
                                // Started from the fragment so onActivityResult here receives code
                                // 1009. The type screen's result is expected to carry
                                // plugType/plugName or deviceName/deviceNamePosition.
                                MultiControllerFragment.this.startActivityForResult(mullticontrolIntent, 1009);
                                break;
                            case 3:
                                //语音申明
                                Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                intent.putExtra("tag", "026");
                                startActivity(intent);
                                break;
                            case 4:
                                Intent addressIntent = new Intent(getActivity(), ModifyRoomActivity.class);
                                addressIntent.putExtra("ziId", ziId);
                                addressIntent.putExtra("deviceType", "026");
                                // This passes the fixed "0" deviceModel field, not the bean's
                                // model. The screen's result is expected to carry devicePosition
                                // and addressId under code 1009.
                                addressIntent.putExtra("deviceModel", deviceModel);
                                addressIntent.putExtra("deviceId", deviceId);
                                addressIntent.putExtra("addressId", addressId);
                                MultiControllerFragment.this.startActivityForResult(addressIntent, 1009);
                                break;
                            case 5:
                                // Virtual devices cannot be renamed; they only show the
                                // virtual-house tip and the dialog is never built.
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    break;
                                }
                                ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                    @Override
                                    public void callback(int position, String positioName) {

                                        if (position == 1) {
                                            // Names that are empty after trimming are ignored
                                            // without a message. Otherwise the untrimmed text is
                                            // sent, so surrounding spaces reach the server.
                                            if (TextUtils.isEmpty(positioName.trim())) {
                                                return;
                                            }
                                            subsetModify(positioName);
                                        }
                                    }
                                });
                                // The input is limited to 12 ems and pre-filled with the name
                                // currently in the title, which onActivityResult and case 313 keep
                                // in step with the bean.
                                confirmNameDialog.setMaxEms(12);
                                confirmNameDialog.setOldName(mTitleView.getHead());
                                confirmNameDialog.setContent("修改设备名称");
                                confirmNameDialog.setCancleBtn(R.string.cancel);
                                confirmNameDialog.setSureBtn(R.string.sure);
                                confirmNameDialog.setCancelable(false);
                                confirmNameDialog.show();
                                break;
                            case 7:
                                Intent nickName = new Intent(getContext(), DeviceOtherNameActivity.class);
                                nickName.putExtra("ziId", ziId);
                                nickName.putExtra("deviceType", devicesBean.getDeviceType());
                                nickName.putExtra("deviceModel", devicesBean.getDeviceModel());
                                nickName.putExtra("addressId", devicesBean.getAddressId());
                                nickName.putExtra("deviceId", devicesBean.getId());
                                startActivity(nickName);
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.setContent("修改设备类型");
                dialog.setLearnTxt("修改设备位置");
                dialog.setSureBtnTxt("删除设备");
                dialog.setCancelable(false);
                // The window is taken before show(), and its attributes are changed then, so the
                // sheet opens pinned to the bottom and stretched to full screen width.
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
                WindowManager.LayoutParams params = window.getAttributes();  //获取dialog布局的参数
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                dialog.show();
            }

            @Override
            public void onFunctionText() {
            }
        });


        childPosition.setText(addressName);
        aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));

        // Needs mTitleView, childPicture and tv_window_state from above, so it must run after
        // those lookups.
        setMulticontrolTypePic();

        // The initial checkbox state mirrors the bean's voiceFlag: only "1" counts as on, and any
        // other non-null value shows off.
        if (voiceFlag.equals("1")) {
            childVoiceCb.setChecked(true);
        } else {
            childVoiceCb.setChecked(false);
        }
    }

    /**
     * Also sets the title from the bean, so callers that change the name or subtype can refresh
     * both with one call. The subtype switch throws if getSubType() returns null.
     */
    private void setMulticontrolTypePic() {

        mTitleView.setHead(devicesBean.getDeviceName());
        // Two picture tables chosen by AppIdUtil.isZhiKong(). Under it, subtypes "0" and "1" use
        // other pictures and keep the status line visible. Otherwise those two hide the status
        // line. Subtypes "2" to "9" and unknown values match in both tables.
        if (AppIdUtil.isZhiKong()) {
            switch (devicesBean.getSubType()) {
                // Example: subType "0" under ZhiKong shows pic_curtain_open with the status line;
                // outside ZhiKong the same subtype shows pic_curtain_open_close and hides it.
                case "0":
                    childPicture.setBackgroundResource(R.drawable.pic_curtain_open);
                    if (AppIdUtil.isZhiKong()) {
                        tv_window_state.setVisibility(View.VISIBLE);
                    } else {
                        tv_window_state.setVisibility(View.GONE);
                    }
                    break;
                case "1":
                    childPicture.setBackgroundResource(R.drawable.pic_gauze);
                    if (AppIdUtil.isZhiKong()) {
                        tv_window_state.setVisibility(View.VISIBLE);
                    } else {
                        tv_window_state.setVisibility(View.GONE);
                    }
                    break;
                case "2":
                    childPicture.setBackgroundResource(R.drawable.pic_window_open_close);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "3":
                    childPicture.setBackgroundResource(R.drawable.pic_garage);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "4":
                    childPicture.setBackgroundResource(R.drawable.pic_sunshade);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "5":
                    childPicture.setBackgroundResource(R.drawable.pic_autogate);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "6":
                    childPicture.setBackgroundResource(R.drawable.pic_elevator);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "7":
                    childPicture.setBackgroundResource(R.drawable.pic_curtain_elevator_open_close);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "8":
                    childPicture.setBackgroundResource(R.drawable.pic_spray);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "9":
                    // Subtype "9" reuses the garage picture of "3", so the two look the same on
                    // this screen.
                    childPicture.setBackgroundResource(R.drawable.pic_garage);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                // Any subtype other than "0" to "9", such as "10" or "", lands here with the
                // multifunctional picture.
                default:
                    childPicture.setBackgroundResource(R.drawable.pic_multifunctional);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
            }


        } else {
            // Non-ZhiKong table. The status line is hidden only for "0" and "1", so status text
            // set later for those subtypes is not seen.
            switch (devicesBean.getSubType()) {
                case "0":
                    childPicture.setBackgroundResource(R.drawable.pic_curtain_open_close);
                    tv_window_state.setVisibility(View.GONE);

                    break;
                case "1":
                    childPicture.setBackgroundResource(R.drawable.pic_shalian_open_close);
                    tv_window_state.setVisibility(View.GONE);

                    break;
                case "2":
                    childPicture.setBackgroundResource(R.drawable.pic_window_open_close);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "3":
                    childPicture.setBackgroundResource(R.drawable.pic_garage);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "4":
                    childPicture.setBackgroundResource(R.drawable.pic_sunshade);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "5":
                    childPicture.setBackgroundResource(R.drawable.pic_autogate);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "6":
                    childPicture.setBackgroundResource(R.drawable.pic_elevator);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "7":
                    childPicture.setBackgroundResource(R.drawable.pic_curtain_elevator_open_close);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "8":
                    childPicture.setBackgroundResource(R.drawable.pic_spray);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                case "9":
                    childPicture.setBackgroundResource(R.drawable.pic_garage);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
                default:
                    childPicture.setBackgroundResource(R.drawable.pic_multifunctional);
                    tv_window_state.setVisibility(View.VISIBLE);

                    break;
            }
        }
    }

    /**
     * Re-queries status on every resume, including on return from the edit screens, so the picture
     * reflects the server state after any change made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        queryDeviceLastInfo(deviceId, "026");

    }

    /**
     * Sends a GET to subset/getLastStatus. A flag of 1 becomes code 242 carrying the whole
     * DeviceStateEntity. Any other flag, or a failure, becomes code 243, which has no case in
     * callBackUiThread, so errors are dropped silently.
     */
    private void queryDeviceLastInfo(String deviceId, String deviceType) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        // Unlike the control calls, this sends the bean's own deviceModel, not the fixed "0"
        // field.
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        util.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity entity = JSON.parseObject(respone, DeviceStateEntity.class);
                if ((1 == entity.getFlag())) {
                    // obtainMessage only supplies a Message with the code set; it is handled at
                    // once by callBackUiThread, not queued on mHandler. It runs on whatever thread
                    // NetWorkUtil delivers the reply.
                    Message message = mHandler.obtainMessage(242);
                    message.obj = entity;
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
                Message message1 = mHandler.obtainMessage(243);
                message1.obj = message;
                callBackUiThread(message1);
            }

        });
    }


    /**
     * Matches the register call in onCreate. Events that arrive after the view is gone but before
     * this point still reach callBackUiThread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each button sends one operation word to subset/control: first is "open", second
            // "stop", third "close".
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

                // A click on a CheckBox flips it before onClick runs. Flipping it back here leaves
                // a virtual device's switch unchanged while its tip is shown.
                if (devicesBean.isVirtual()) {
                    childVoiceCb.setChecked(!childVoiceCb.isChecked()); //不改变状态。只弹出提示框
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                // Resetting the box to voiceFlag undoes the automatic flip. The switch moves only
                // when the server confirms through code 71.
                ShakeUtil.setShake();

                if (voiceFlag.equals("1")) {
                    childVoiceCb.setChecked(true);
                } else {
                    childVoiceCb.setChecked(false);
                }
                // Confirming sends the opposite of the current flag: "1" sends "0", anything else
                // sends "1". Cancelling leaves both the flag and the box unchanged.
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (1 == position) {
                            if (voiceFlag.equals("1")) {
                                subseSetVoice("0");
                            } else {
                                subseSetVoice("1");
                            }
                        }
                    }
                });
                // The prompt asks to turn voice on unless the flag is exactly "1", matching the
                // value the confirm button will send.
                if (!voiceFlag.equals("1")) {
                    dialog.setContent("开启语音控制？");

                } else {
                    dialog.setContent("关闭语音控制？");
                }
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * Single switch for every message code, reached both from mHandler and directly from the
     * network callbacks. Codes without a case, such as 243, do nothing.
     */
    private void callBackUiThread(Message message) {
        switch (message.what) {
            case 63:
                ToastUtil.show(R.string.Delete_successful);
                // Shows the success toast and then calls delayFinish with 1000 from BaseFragment.
                delayFinish(1000);
                break;
            // Codes 64, 72 and 233 fall through to the same block. It closes the loading dialog if
            // one was created and is showing, then toasts the string in obj. The null check covers
            // the case where initLoadDialog never ran.
            case 64:

            case 72:

            case 233:
                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) message.obj);
                break;
            // Codes 68, 80 and 170 only toast obj as a String. Delete and control failures arrive
            // as 170 with the server's message or the failure text.
            case 68:

            case 80:

            case 170:
                ToastUtil.show((String) message.obj);

                break;
            case 71:
                // obj is the flag string this fragment sent. "0" turns voice off. Any other
                // number, such as "1", turns it on. A non-numeric string would throw
                // NumberFormatException.
                if (Integer.parseInt((String) message.obj) == 0) {
                    voiceFlag = "0";
                    ToastUtil.show("关闭语音成功");
                    childVoiceCb.setChecked(false);
                } else {
                    voiceFlag = "1";
                    ToastUtil.show("开启语音成功");
                    childVoiceCb.setChecked(true);
                }
                break;
            case 1008:
                getActivity().finish();
                break;
            // Exact match on "1" shows the local-control icon; every other message, including an
            // empty one, hides it.
            case 236:
                if (((String) message.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            // Parsed only after checking this device: the address must equal the current
            // addressId, the type must be "026", and the comma-split id list must contain deviceId
            // as a whole entry. Example: ids "12,345" with deviceId "34" does not match.
            case 241:
                NettyEntity nettyEntity = JSON.parseObject(message.obj.toString(), NettyEntity.class);
                if (nettyEntity.getAddressId().equals(addressId)) {
                    if (nettyEntity.getDeviceType().equals("026")) {
                        if (Arrays.asList(nettyEntity.getDeviceIds().split(",")).contains(deviceId)) {
                            // Only "1" and "0" change the picture and text; any other openFlag
                            // value leaves both unchanged.
                            if (nettyEntity.getOpenFlag().equals("1")) {
                                childPicture.setChecked(true);
                                tv_window_state.setText(devicesBean.getDeviceName() + "已打开");
                            } else if (nettyEntity.getOpenFlag().equals("0")) {
                                childPicture.setChecked(false);
                                tv_window_state.setText(devicesBean.getDeviceName() + "已关闭");
                            }
                        }
                    }
                }


                break;
            // From getLastStatus. "1" and "0" set both the checked picture and the text. "2" only
            // changes the text, so the picture keeps its last checked state.
            case 242:
                DeviceStateEntity deviceStateEntity = (DeviceStateEntity) message.obj;

                if (deviceStateEntity.getData().getOpenFlag().equals("1")) {
                    childPicture.setChecked(true);
                    tv_window_state.setText(devicesBean.getDeviceName() + "已打开");
                } else if (deviceStateEntity.getData().getOpenFlag().equals("0")) {
                    childPicture.setChecked(false);
                    tv_window_state.setText(devicesBean.getDeviceName() + "已关闭");
                } else if (deviceStateEntity.getData().getOpenFlag().equals("2")) {
                    //子类型0、1、2不显示停止状态
                    if (!devicesBean.getSubType().equals("0") && !devicesBean.getSubType().equals("1") && !devicesBean.getSubType().equals("2")) {
                        tv_window_state.setText(devicesBean.getDeviceName() + "已停止");
                    }

                }
                break;
            // The bean's name was already updated in subsetModify, so the title is just refreshed
            // from the bean.
            case 313:
                mTitleView.setHead(devicesBean.getDeviceName());
                break;

            case 314:
                ToastUtil.show((String) message.obj);
                break;
        }
    }

    /**
     * Posts to subset/modify using the bean's id, model and type. On flag 1 the new name goes into
     * the bean before code 313 refreshes the title. Failures and other flags toast through code
     * 314.
     */
    private void subsetModify(String deviceName) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        // The name key is left out entirely when empty. The rename dialog already blocks blank
        // names before calling this.
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        util.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if ((1 == entity.getFlag())) {
                    devicesBean.setDeviceName(deviceName);
                    Message message = mHandler.obtainMessage(313);
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(314);
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(314);
                message1.obj = message;
                callBackUiThread(message1);
            }

        });
    }

    /**
     * Posts the requested flag to subset/setVoice. On flag 1 the same flag string is handed to
     * code 71, which updates voiceFlag and the checkbox. Any other reply or a failure toasts
     * through code 72.
     */
    private void subseSetVoice(final String flag) {

        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "026");
        map.put("ziId", ziId);
        map.put("voiceFlag", flag);
        util.requestPostByAsyBody("subset/setVoice?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if ((1 == entty.getFlag())) {
                    Message message = mHandler.obtainMessage(71);
                    message.obj = flag;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(72);
                    message.obj = entty.getMsg();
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
     * Posts to subset/delete. Flag 1 leads to code 63, which toasts success and finishes after a
     * delay. Otherwise code 170 toasts the server's message or the failure text.
     */
    private void subsetDelete() {

        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "026");
        map.put("ziId", ziId);
        util.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if ((1 == entty.getFlag())) {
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
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(170);
                message1.obj = message;
                callBackUiThread(message1);
            }

        });
    }

    /**
     * Posts one operation to subset/control. A successful reply changes no view. In this file the
     * picture and status text move only through AppControlEvent (code 241) or the next
     * getLastStatus (code 242). Non-1 flags and failures toast through code 170.
     */
    private void subsetControl(String key) {
        ShakeUtil.setShake();

        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "026");
        map.put("ziId", ziId);
        map.put("oper", key);
        // isVirtual is sent as a Boolean value, not a string, which is why this map is typed
        // String to Object.
        map.put("isVirtual", devicesBean.isVirtual());
        util.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (!(1 == entty.getFlag())) {
                    Message message = mHandler.obtainMessage(170);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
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
     * Static nested Handler bound to the main looper of the thread that created it in onCreate.
     */
    private static class UIHandle extends Handler {
        /**
         * Holds the fragment weakly so messages waiting in the queue do not keep a destroyed
         * fragment reachable.
         */
        WeakReference<MultiControllerFragment> weakReference;

        public UIHandle(MultiControllerFragment activity) {
            weakReference = new WeakReference<MultiControllerFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Delegates every message to the fragment; the handler itself keeps no state.
            MultiControllerFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }

    }

    /**
     * Assigned only by initLoadDialog. It may be null when codes 64, 72 or 233 arrive, which is
     * why that case checks it.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the type screen and the room screen use 1009. Which extras are present decides what
        // is updated, and more than one block may run for one result.
        if (requestCode == 1009) {
            //更换位置回调
            if (data != null && data.getExtras().get("devicePosition") != null) {
                // When devicePosition is present, addressId must be present too, because toString
                // is called on it without a check. Only the label and addressId change; the cached
                // addressName stays as it was.
                childPosition.setText(data.getExtras().get("devicePosition").toString());
                addressId = data.getExtras().get("addressId").toString();
                devicesBean.setAddressId(addressId);
            }
            //更换设备类型
            if (data != null && data.getExtras().get("plugType") != null) {

                // When plugType is present, plugName must be present too. The bean is updated
                // first so setMulticontrolTypePic redraws both picture and title from it.
                devicesBean.setSubType(data.getExtras().get("plugType").toString());
                devicesBean.setDeviceName(data.getExtras().get("plugName").toString());
                setMulticontrolTypePic();
            }
            // When deviceName is present, deviceNamePosition must also be present; it becomes the
            // new subtype before the redraw.
            if (data != null && data.getExtras().get("deviceName") != null) {
                String deviceName = data.getExtras().get("deviceName").toString();

                devicesBean.setDeviceName(deviceName);
                devicesBean.setSubType(data.getExtras().get("deviceNamePosition").toString());
                mTitleView.setHead(deviceName);
                setMulticontrolTypePic();
            }
        }
    }

    /**
     * Creates and immediately shows a new loading dialog, replacing any earlier reference. Codes
     * 64, 72 and 233 dismiss it.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

}
