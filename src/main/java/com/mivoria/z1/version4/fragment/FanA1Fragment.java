/*
 * Drives a fan remote-control screen with two modes: learning, where each key is taught to the
 * device, and control, where learned keys send commands. The bean, ziId and the arguments flag set
 * the starting mode, and queryStudyValue fetches which keys are learned. Every network reply and
 * EventBus event is turned into a Message and routed through callBackUiThread, which updates the
 * seven learned-key flags and then rebuilds the layout with showLearn or showControl. Those flags
 * are the shared state: they decide which keys are dimmed in control mode and which key blinks
 * next in learning mode.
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
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.AddChildDeviceEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.Key5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.device.LearnGuideActivity;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.device.tv.FanList1Activity;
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
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 风扇遥控界面：控制与按键学习
 */
public class FanA1Fragment extends BaseFragment implements View.OnClickListener {


    /**
     * Root view inflated in onCreateView; initView looks up every child view through it.
     */
    private View fragView;
    private TitleView mTitleView;
    private Context context;
    /**
     * Set by getInstance, or in initView from the host activity when it is still null; every
     * request reads the id and model from it, so it must be non-null once initView runs.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private String userId;
    /**
     * Copied from devicesBean in initView and sent with every request and every launched screen.
     */
    private String ziId;
    private ImageView localControlIv;

    private TextView openFan;
    private TextView closeFan;
    private TextView openFanBg;
    private TextView closeFanBg;
    private TextView timing;
    private TextView timingBg;
    private TextView windSpeed;
    private TextView windSpeedBg;
    private TextView windReduce;
    private TextView windReduceBg;
    private TextView shakeHead;
    private TextView shakeheadbg;
    private TextView windType;
    private TextView windTypeBg;
    private ImageView fanBladeIv;
    private String fanName;//风扇的名称

    private ImageView winReduceIv;
    private ImageView windAddIv;
    private ImageView openFanMark;
    private ImageView closeFanMark;
    private ImageView shakeHeadMark;
    private ImageView windTypeMark;
    private ImageView timingMark;
    private ImageView windSpeedMark;
    private ImageView windReduceMark;

    private LinearLayout fanTopLl;
    private TextView learnInstruction;
    private TextView learnComplete;
    private LinearLayout learningLl;
    private LinearLayout fanContinueLearnLl;
    /**
     * Loaded once in initView; started on the blade image when the device reports itself open, and
     * cleared otherwise.
     */
    private RotateAnimation rotateAnimation;


    /**
     * Loaded in showLearn. showLearnInstruction only runs after that call, so the blink animation
     * is always set before it starts.
     */
    private AlphaAnimation mAlphaAnimation;
    /**
     * The seven key flags are set to true only by setIsLearned and are never reset in this class,
     * so a key stays learned for the life of the fragment.
     */
    private boolean openTag = false;
    private boolean shakeTag = false;
    private boolean windTag = false;
    private boolean windReduceTag = false;
    private boolean timeTag = false;
    private boolean windTypeTag = false;
    private boolean closeTag = false;
    /**
     * Picks the onClick branch (learn or send) and the layout chosen after each key query; it is
     * changed before queryStudyValue so the reply draws the new mode.
     */
    private boolean isLearn;//是否为学习模式
    /**
     * Index passed to DeviceControlByRoomActivity.getDeviceBean when no bean was given.
     */
    private int curPos;

    /**
     * Handler that keeps only a weak reference to the fragment and hands each message to
     * callBackUiThread, so the handler itself does not keep the fragment alive.
     */
    private static class UIHandle extends Handler {
        //对Fragment的弱引用
        WeakReference<FanA1Fragment> weakReference;

        public UIHandle(FanA1Fragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment is read from the weak reference at delivery time and the message is
            // forwarded unchanged.
            FanA1Fragment activity = weakReference.get();
            activity.callBackUiThread(msg);
        }
    }

    /**
     * Puts the bean and position straight into fields rather than a Bundle; initView still reads
     * "fanStateTag" from getArguments(), so the caller must also set arguments.
     */
    public static FanA1Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean bean,
                                            int curPos) {
        FanA1Fragment fragment = new FanA1Fragment();
        fragment.devicesBean = bean;
        fragment.curPos = curPos;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            curPos = savedInstanceState.getInt("curPos", curPos);
            String beanJson = savedInstanceState.getString("devicesBean");
            if (devicesBean == null && !TextUtils.isEmpty(beanJson)) {
                devicesBean = JSON.parseObject(beanJson, DeviceEntityV4.DataBean.DevicesBean.class);
            }
        }
        // Registered here and unregistered in onDestroy, so both onEventMainThread handlers
        // receive events for the whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    /**
     * 手机发过来的信息
     * @param event
     */
    public void onEventMainThread(AppControlEvent event) {
        // Wraps the pushed JSON string as message 241 and calls callBackUiThread directly;
        // EventBus delivers onEventMainThread on the main thread, so the views can be touched.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        callBackUiThread(message);
    }

    /**
     * 本地发过来的信息
     * @param event
     */
    public void onEventMainThread(LocalControlEvent event) {
        // Forwards the local-control flag as message 236; the string "1" shows the local-control
        // icon, and any other value hides it.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        callBackUiThread(message);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root is sized by the container when it is returned and
        // added.
        fragView = View.inflate(getActivity(), R.layout.activity_fan_learn, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    private void initView(View view) {
        // Fallback for a fragment built without a bean, for example by the system: the bean is
        // fetched from the room activity by curPos. With any other host activity it stays null.
        if(devicesBean == null){
            if(getActivity() instanceof DeviceControlByRoomActivity){
                devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
            }
        }
        userId = SharedpreferencesUtil.get("userphone", "");
        ziId = devicesBean.getZiId();
        // "fanStateTag" equal to "0" starts in learning mode and any other value starts in control
        // mode; the argument must exist because toString is called on it.
        if (getArguments().get("fanStateTag").toString().equals("0")) {
            isLearn = true;
        } else {
            isLearn = false;
        }
        // Tells listeners whether the fragment is in learning mode; the same event is posted again
        // whenever the mode is toggled.
        EventBus.getDefault().post(new CanloopEvent(isLearn));
        windAddIv = fragView.findViewById(R.id.iv_wind_add);
        winReduceIv = fragView.findViewById(R.id.iv_wind_reduce);
        // The collect checkbox gets the same bean so it acts on this device.
        DeviceCollectCheckBox collectCheckBox = fragView.findViewById(R.id.tv_device_collect);
        collectCheckBox.setDevicesBean(devicesBean);

        localControlIv = fragView.findViewById(R.id.iv_local_control);
        fanBladeIv = fragView.findViewById(R.id.iv_fan_blade);

        openFanMark = fragView.findViewById(R.id.tv_fan_open_mark);
        closeFanMark = fragView.findViewById(R.id.tv_fan_close_mark);
        timingMark = fragView.findViewById(R.id.tv_timing_mark);
        windSpeedMark = fragView.findViewById(R.id.tv_wind_speed_mark);
        windReduceMark = fragView.findViewById(R.id.tv_tv_windreduce_mark);
        shakeHeadMark = fragView.findViewById(R.id.tv_shake_head_mark);
        windTypeMark = fragView.findViewById(R.id.tv_wind_type_mark);

        openFan = fragView.findViewById(R.id.tv_fan_open);
        closeFan = fragView.findViewById(R.id.tv_fan_close);
        openFanBg = fragView.findViewById(R.id.tv_fan_open_bg);
        closeFanBg = fragView.findViewById(R.id.tv_fan_close_bg);
        timing = fragView.findViewById(R.id.tv_timing);
        timingBg = fragView.findViewById(R.id.tv_timing_bg);
        windSpeed = fragView.findViewById(R.id.tv_wind_speed);
        windSpeedBg = fragView.findViewById(R.id.tv_wind_speed_bg);
        windReduce = fragView.findViewById(R.id.tv_tv_windreduce);
        windReduceBg = fragView.findViewById(R.id.tv_tv_windreduce_bg);
        shakeHead = fragView.findViewById(R.id.tv_shake_head);
        shakeheadbg = fragView.findViewById(R.id.tv_shake_head_bg);
        windType = fragView.findViewById(R.id.tv_wind_type);
        windTypeBg = fragView.findViewById(R.id.tv_wind_type_bg);
        fanTopLl = fragView.findViewById(R.id.ll_fan_top);
        learnInstruction = fragView.findViewById(R.id.tv_learn_instruction);
        learnComplete = fragView.findViewById(R.id.tv_learn_complete);
        learningLl = fragView.findViewById(R.id.ll_learning);
        fanContinueLearnLl = fragView.findViewById(R.id.ll_fan_continue_learn);
        mTitleView = fragView.findViewById(R.id.title_fan);
        // An empty brand falls back to the generic fan string; the result becomes the title and
        // the old name shown in the rename dialog.
        if (TextUtils.isEmpty(devicesBean.getDeviceBrand())) {
            fanName = getString(com.mivoria.z1.R.string.fan);
        } else {
            fanName = devicesBean.getDeviceBrand();
        }
        mTitleView.setHead(fanName);
        mTitleView.clearBackGroud();

        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotate360_fan_anim);

        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                // Stops any blinking first, so no key keeps blinking after the mode changes.
                clearAlph();
                // In learning mode the title button reads "save"; pressing it switches to control
                // mode, and the layout is redrawn when the key query returns.
                if (isLearn) {
                    isLearn = false;
                    queryStudyValue();
                    EventBus.getDefault().post(new CanloopEvent(isLearn));
                } else {
                    // Bottom menu in control mode. Positions 1 through 7 map to delete, the list
                    // screen, the voice help screen, learning, rename and the alias screen;
                    // position 6 is not handled.
                    final DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new Callback() {
                        @Override
                        public void callback(int position) {
                            switch (position) {
                                case 1://删除设备
                                    ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                                        @Override
                                        public void callback(final int position) {
                                            if (position == 1) {
                                                // Deletion runs only after the confirm dialog
                                                // returns position 1.
                                                deleteChildDevice("003", ziId);
                                            }
                                        }
                                    });
                                    dialog.setContent(com.mivoria.z1.R.string.sure_delete_device);
                                    dialog.setCancleBtn(com.mivoria.z1.R.string.cancel);
                                    dialog.setSureBtn(com.mivoria.z1.R.string.sure);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    break;
                                case 2:
                                    // Launched for result 1009; onActivityResult takes the
                                    // returned "deviceName" as the new title.
                                    Intent intent2 = new Intent(getContext(), FanList1Activity.class);
                                    intent2.putExtra("ziId", ziId);
                                    intent2.putExtra("nameTag", "name");
                                    intent2.putExtra("id", devicesBean.getId());
                                    intent2.putExtra("deviceType", "003");
                                    startActivityForResult(intent2, 1009);
                                    break;
                                case 3:
                                    Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                    intent.putExtra("tag", "003");
                                    startActivity(intent);
                                    break;
                                case 4:
                                    // Same steps as the title button in reverse: set the flag,
                                    // re-query the keys, then announce the mode.
                                    isLearn = true;
                                    queryStudyValue();
                                    EventBus.getDefault().post(new CanloopEvent(isLearn));
                                    break;
                                case 5://设备改名
                                    // A virtual home gets a tip and no rename dialog.
                                    if (AddressNameUtil.isVirtual(ziId)) {
                                        VirtualHouseUtils.INSTANCE.showTips();
                                        return;
                                    }
                                    final ConfirmNameDialog dialog2 = new ConfirmNameDialog(getContext(), new Callback1() {
                                        @Override
                                        public void callback(int position, String positioName) {
                                            switch (position) {
                                                case 1:
                                                    // Names that are blank after trimming are dropped.
                                                    // The untrimmed text is what gets sent to
                                                    // subsetModify.
                                                    if (TextUtils.isEmpty(positioName.trim())) {
                                                        return;
                                                    }
                                                    subsetModify(positioName);
                                                    break;
                                            }
                                        }
                                    });
                                    // Limits the name field to 12 ems and pre-fills it with the
                                    // current title.
                                    dialog2.setMaxEms(12);
                                    dialog2.setOldName(mTitleView.getHead());
                                    dialog2.setContent("修改设备名称");
                                    dialog2.setCancleBtn(com.mivoria.z1.R.string.cancel);
                                    dialog2.setSureBtn(com.mivoria.z1.R.string.sure);
                                    dialog2.setCancelable(false);
                                    dialog2.show();
                                    break;
                                case 7://设备别名
                                    Intent intent1 = new Intent(getContext(), DeviceOtherNameActivity.class);
                                    intent1.putExtra("ziId", ziId);
                                    intent1.putExtra("deviceType", devicesBean.getDeviceType());
                                    intent1.putExtra("deviceModel", devicesBean.getDeviceModel());
                                    intent1.putExtra("addressId", devicesBean.getAddressId());
                                    intent1.putExtra("deviceId", devicesBean.getId());
                                    startActivity(intent1);
                                    break;
                            }
                        }

                    });
                    dialog.setContent();
                    dialog.setCancelable(false);
                    // Anchors the menu at the bottom and stretches it to full width; this must be
                    // done before show so the dialog opens at that size.
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    dialog.show();
                }
            }

            @Override
            public void onFunctionText() {

            }


        });

        // First draw, made before any key data arrives. Every flag is still false, so in control
        // mode every key starts dimmed and disabled until message 31 redraws the layout.
        if (isLearn) {
            showLearn();
        } else {
            showControl();
        }


        // Fetches the learned keys. The reply, message 31, sets the flags and then redraws the
        // current mode.
        queryStudyValue();
        if (AppIdUtil.isBaseZhiKong()) {//中控没有
            fanBladeIv.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the blink on every key background, so that starting one afterwards leaves exactly one
     * key blinking.
     */
    private void clearAlph() {
        shakeheadbg.clearAnimation();
        windSpeedBg.clearAnimation();
        windReduceBg.clearAnimation();
        timingBg.clearAnimation();
        openFanBg.clearAnimation();
        closeFanBg.clearAnimation();
        windTypeBg.clearAnimation();

    }

    /**
     * 解除子设备与网关的绑定
     * @param deviceType
     * @param ziId
     */
    private void deleteChildDevice(String deviceType, String ziId) {
        // Removes the sub-device. Flag 1 becomes message 23, a success toast and
        // delayFinish(2000); any other flag or a network failure becomes message 24, which shows
        // the error text.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        // The fields travel in the map and the body is an empty JSON object.
        util.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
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
            public void onFail(final String message) {
                Message message1 = Message.obtain();
                message1.what = 24;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Control layout: hides the learning panels and the check marks, then dims keys to 0.5 alpha
     * and disables them where their flag is false. A disabled key never reaches onClick, so only
     * learned keys send commands.
     */
    private void showControl() {
        mTitleView.setHeadFuntion(com.mivoria.z1.R.drawable.icon_device_more);
        mTitleView.setHeadFuntionTxtGone();
        fanTopLl.setVisibility(View.GONE);
        learningLl.setVisibility(View.GONE);
        clearMark();
        fanContinueLearnLl.setVisibility(View.GONE);
        if (!windTag) {
            windSpeed.setAlpha(0.5f);
            windAddIv.setAlpha(0.5f);
            windSpeed.setEnabled(false);
        } else {
            windSpeed.setAlpha(1f);
            windAddIv.setAlpha(1f);
            windSpeed.setEnabled(true);
        }

        if (!windReduceTag) {
            windReduce.setAlpha(0.5f);
            winReduceIv.setAlpha(0.5f);
            windReduce.setEnabled(false);
        } else {
            windReduce.setAlpha(1f);
            winReduceIv.setAlpha(1f);
            windReduce.setEnabled(true);
        }

        if (!shakeTag) {
            shakeHead.setAlpha(0.5f);
            shakeHead.setEnabled(false);
        } else {
            shakeHead.setAlpha(1f);
            shakeHead.setEnabled(true);
        }

        if (!openTag) {
            openFan.setAlpha(0.5f);
            openFan.setEnabled(false);
        } else {
            openFan.setAlpha(1f);
            openFan.setEnabled(true);
        }
        if (!closeTag) {
            closeFan.setAlpha(0.5f);
            closeFan.setEnabled(false);
        } else {
            closeFan.setAlpha(1f);
            closeFan.setEnabled(true);
        }
        if (!timeTag) {
            timing.setAlpha(0.5f);
            timing.setEnabled(false);
        } else {
            timing.setAlpha(1f);
            timing.setEnabled(true);
        }
        if (!windTypeTag) {
            windType.setAlpha(0.5f);
            windType.setEnabled(false);
        } else {
            windType.setAlpha(1f);
            windType.setEnabled(true);
        }
    }

    private void clearMark() {
        openFanMark.setVisibility(View.GONE);
        closeFanMark.setVisibility(View.GONE);
        windSpeedMark.setVisibility(View.GONE);
        windReduceMark.setVisibility(View.GONE);
        timingMark.setVisibility(View.GONE);
        windTypeMark.setVisibility(View.GONE);
        shakeHeadMark.setVisibility(View.GONE);
    }

    /**
     * Learning layout: shows the learning panels, enables every key at full alpha so any key can
     * be taught again, marks learned keys and prompts for the next one.
     */
    private void showLearn() {
        mAlphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_device);

        mTitleView.setHeadFuntionTxt(R.string.save);
        mTitleView.setHeadFuntionGone();
        fanTopLl.setVisibility(View.VISIBLE);
        learnComplete.setVisibility(View.GONE);
        learningLl.setVisibility(View.VISIBLE);
        fanContinueLearnLl.setVisibility(View.GONE);
        // setLearnAlph undoes the dimming left by showControl, then learnShowMark adds check
        // marks. Neither call hides marks; clearMark does that in showControl.
        setLearnAlph();
        learnShowMark();
        showLearnInstruction();
    }

    /**
     * Prompts for the first unlearned key, in the fixed order open, speed up, speed down,
     * oscillation, mode, timer, close. Example: with open and speed up learned but speed down not,
     * the text becomes wind_speed_reduce and only windReduceBg blinks.
     */
    private void showLearnInstruction() {
        if (!openTag) {
            learningLl.setVisibility(View.VISIBLE);
            learnComplete.setVisibility(View.GONE);
            learnInstruction.setText(R.string.open);
            clearAlph();
            openFanBg.startAnimation(mAlphaAnimation);
        } else if (!windTag) {
            learningLl.setVisibility(View.VISIBLE);
            learnComplete.setVisibility(View.GONE);
            clearAlph();
            learnInstruction.setText(R.string.wind_speed_add);
            windSpeedBg.startAnimation(mAlphaAnimation);

        } else if (!windReduceTag) {
            learningLl.setVisibility(View.VISIBLE);
            learnComplete.setVisibility(View.GONE);
            clearAlph();
            learnInstruction.setText(R.string.wind_speed_reduce);
            windReduceBg.startAnimation(mAlphaAnimation);
        } else if (!shakeTag) {
            learningLl.setVisibility(View.VISIBLE);
            learnComplete.setVisibility(View.GONE);
            clearAlph();
            learnInstruction.setText(R.string.shake_head);
            shakeheadbg.startAnimation(mAlphaAnimation);
        } else if (!windTypeTag) {
            learningLl.setVisibility(View.VISIBLE);
            learnComplete.setVisibility(View.GONE);
            clearAlph();
            learnInstruction.setText(R.string.wind_type);
            windTypeBg.startAnimation(mAlphaAnimation);
        } else if (!timeTag) {
            learningLl.setVisibility(View.VISIBLE);
            learnComplete.setVisibility(View.GONE);
            clearAlph();
            learnInstruction.setText(R.string.time);
            timingBg.startAnimation(mAlphaAnimation);
        } else if (!closeTag) {
            learningLl.setVisibility(View.VISIBLE);
            learnComplete.setVisibility(View.GONE);
            clearAlph();
            learnInstruction.setText(getString(R.string.close));
            closeFanBg.startAnimation(mAlphaAnimation);
        } else {
            // Every key is learned: the prompt panel is hidden and the completion text is shown
            // instead.
            clearAlph();
            learningLl.setVisibility(View.GONE);
            learnComplete.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Opposite of the dimming in showControl: every key and arrow icon goes back to full alpha and
     * is enabled.
     */
    private void setLearnAlph() {
        windSpeed.setAlpha(1f);
        windAddIv.setAlpha(1f);
        windSpeed.setEnabled(true);
        windReduce.setAlpha(1f);
        winReduceIv.setAlpha(1f);
        windReduce.setEnabled(true);
        shakeHead.setAlpha(1f);
        shakeHead.setEnabled(true);
        openFan.setAlpha(1f);
        openFan.setEnabled(true);
        closeFan.setAlpha(1f);
        closeFan.setEnabled(true);
        windType.setAlpha(1f);
        windType.setEnabled(true);
        timing.setAlpha(1f);
        timing.setEnabled(true);
    }

    /**
     * Only turns marks on. A mark already visible from onActivityResult stays visible even if the
     * flag is still false.
     */
    private void learnShowMark() {
        if (windTag) {
            windSpeedMark.setVisibility(View.VISIBLE);
        }

        if (windReduceTag) {
            windReduceMark.setVisibility(View.VISIBLE);
        }

        if (shakeTag) {
            shakeHeadMark.setVisibility(View.VISIBLE);
        }

        if (openTag) {
            openFanMark.setVisibility(View.VISIBLE);
        }
        if (timeTag) {
            timingMark.setVisibility(View.VISIBLE);
        }
        if (windTypeTag) {
            windTypeMark.setVisibility(View.VISIBLE);
        }
        if (closeTag) {
            closeFanMark.setVisibility(View.VISIBLE);
        }
    }

    //查询控制按键
    private void queryStudyValue() {
        // Requests the learned key list for this device. Flag 1 sends the entity as message 31;
        // another flag or a failure sends the text as message 32, which shows the error and
        // redraws the current mode.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "003");
        map.put("ziId", ziId);
        util.requestGetByAsy("subset/getControlKeys?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                //解析数据----获取按键状态
                Key5Entity entity = JSON.parseObject(respone, Key5Entity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 31;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 32;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(final String message) {
                Message message1 = Message.obtain();
                message1.what = 32;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * The continue-learn panel is wired as well, but onClick only acts on it in control mode.
     */
    private void initListener() {
        openFan.setOnClickListener(this);
        closeFan.setOnClickListener(this);
        timing.setOnClickListener(this);
        windSpeed.setOnClickListener(this);
        windReduce.setOnClickListener(this);
        shakeHead.setOnClickListener(this);
        windType.setOnClickListener(this);
        fanContinueLearnLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both modes: in learning mode a key opens the learn guide with its
        // number, and in control mode it sends the matching command name.
        if (isLearn) {
            switch (v.getId()) {
                case R.id.tv_fan_open:
                    toLearnByNmber(1);
                    break;
                case R.id.tv_fan_close:
                    toLearnByNmber(6);
                    break;
                case R.id.tv_timing:
                    toLearnByNmber(4);
                    break;
                case R.id.tv_shake_head:
                    toLearnByNmber(2);
                    break;
                case R.id.tv_tv_windreduce:
                    toLearnByNmber(7);
                    break;
                case R.id.tv_wind_speed:
                    toLearnByNmber(3);
                    break;
                case R.id.tv_wind_type:
                    toLearnByNmber(5);
                    break;
            }
        } else {
            // These command names are the same strings setIsLearned matches, so a key is enabled
            // exactly when the server lists its name.
            switch (v.getId()) {
                case R.id.tv_fan_open:
                    subsetControl("power");
                    break;
                case R.id.tv_fan_close:
                    subsetControl("poweroff");
                    break;
                case R.id.tv_timing:
                    subsetControl("timer");
                    break;
                case R.id.tv_shake_head:
                    subsetControl("oscillation");
                    break;
                case R.id.tv_tv_windreduce:
                    subsetControl("speedreduce");
                    break;
                case R.id.tv_wind_speed:
                    subsetControl("speedplus");
                    break;
                case R.id.tv_wind_type:
                    subsetControl("mode");
                    break;
                // Switches to learning mode the same way as bottom-menu position 4.
                case R.id.ll_fan_continue_learn:
                    isLearn = true;
                    queryStudyValue();
                    EventBus.getDefault().post(new CanloopEvent(isLearn));
                    break;
            }
        }

    }

    /**
     * Key numbers: open 1, oscillation 2, speed up 3, timer 4, mode 5, close 6, speed down 7. The
     * guide returns the number under "learnGuide" with request 1004, and onActivityResult uses it
     * to show that key's mark.
     */
    private void toLearnByNmber(int i) {
        Intent intent = new Intent(getContext(), LearnGuideActivity.class);
        intent.putExtra("learnGuide", i);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "003");
        intent.putExtra("deviceId", devicesBean.getId());
        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
        startActivityForResult(intent, 1004);
    }


    /**
     * 风扇按键指令
     *
     * @param key
     */
    private void subsetControl(String key) {
        // Vibration feedback is given before the request, whether or not the command succeeds.
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "003");
        map.put("ziId", ziId);
        map.put("oper", key);
        // The virtual flag from the bean is sent with the command.
        map.put("isVirtual", devicesBean.isVirtual());
        util.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // Success is silent; only a flag other than 1, or a network failure, turns into
                // message 170 and a toast of the error text.
                if (1 != entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(final String message) {
                Message message1 = Message.obtain();
                message1.what = 170;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });

    }

    /**
     * Single routing point for the replies and events in this class, keyed by message.what. Codes
     * with no case here, such as 243, are ignored.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Flags are merged first, then the layout for the current isLearn is rebuilt from
            // them; reversing the order would draw stale flags.
            case 31:
                setIsLearned((Key5Entity) msg.obj);
                if (isLearn) {
                    showLearn();
                } else {
                    showControl();
                }

                break;
            case 32:
                ToastUtil.show((String) msg.obj);
                if (isLearn) {
                    showLearn();
                } else {
                    showControl();
                }
                break;
            case 62:
                ToastUtil.show((String) msg.obj);
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 21:
                AddChildDeviceEntity addChildDeviceEntity = (AddChildDeviceEntity) msg.obj;
                ToastUtil.show(addChildDeviceEntity.getMsg());
                break;
            case 22:
                ToastUtil.show((String) msg.obj);

                break;
            case 23:
                ToastUtil.show("删除成功");
                delayFinish(2000);

                break;
            case 24:
                ToastUtil.show((String) msg.obj);

                break;
            // The title is read from devicesBean, which subsetModify has already renamed before it
            // sends this message.
            case 71:
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
            // Last known state of the device: openFlag "1" spins the fan blade, and any other
            // value stops it.
            case 242://询问上次记忆
                DeviceStateEntity stateEntity = (DeviceStateEntity) msg.obj;
                if (stateEntity.getData().getOpenFlag().equals("1")) {
                    fanBladeIv.startAnimation(rotateAnimation);
                } else {
                    fanBladeIv.clearAnimation();
                }
                break;
            case 236:
                String str = (String) msg.obj;
                if (str.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            // Pushed state is matched only on deviceType "003". An empty openFlag changes nothing;
            // "1" spins the blade and shows a toast; any other value stops the blade.
            case 241:
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                if (nettyEntity.getDeviceType().equals("003")) {
                    if (!TextUtils.isEmpty(nettyEntity.getOpenFlag())) {
                        if (nettyEntity.getOpenFlag().equals("1")) {
                            fanBladeIv.startAnimation(rotateAnimation);
                            ToastUtil.show("风扇已打开");
                        } else {
                            fanBladeIv.clearAnimation();
                        }
                    }

                }
                break;
        }
    }

    /**
     * Sets a flag to true for each key name in the reply. A null or empty list returns early and
     * leaves all flags as they were, unknown names are skipped, and duplicates do nothing more.
     */
    private void setIsLearned(Key5Entity entity) {
        List<Key5Entity.DataBean> beanList = entity.getData();
        if (beanList == null) {
            return;
        }
        if (beanList.size() == 0) {
            return;
        }
        for (int i = 0; i < beanList.size(); i++) {
            // A switch on a String calls hashCode on it, so each entry's name must be non-null.
            switch (beanList.get(i).getName()) {
                case "speedreduce":
                    windReduceTag = true;
                    break;
                case "speedplus":
                    windTag = true;
                    break;
                case "mode":
                    windTypeTag = true;
                    break;
                case "power":
                    openTag = true;
                    break;
                case "poweroff":
                    closeTag = true;
                    break;
                case "timer":
                    timeTag = true;
                    break;
                case "oscillation":
                    shakeTag = true;
                    break;
            }
        }
    }


    /**
     * Runs every time the screen returns: fetches the last state for the blade animation and, in
     * learning mode, re-reads the learned keys so progress made in the learn guide shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryDeviceLastInfo(devicesBean.getId(), "003");
        if (isLearn) {
            queryStudyValue();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curPos", curPos);
        if (devicesBean != null) {
            outState.putString("devicesBean", JSON.toJSONString(devicesBean));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设备改名
     *
     * @param deviceName
     */
    private void subsetModify(final String deviceName) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        // The name field is sent only when it is non-empty. The dialog already drops blank input.
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        util.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    // Must run before message 71, because that case reads the name back from the
                    // bean.
                    devicesBean.setDeviceName(deviceName);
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
            public void onFail(final String message) {
                Message message1 = Message.obtain();
                message1.what = 72;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * 询问上一次的信息
     *
     * @param deviceId
     * @param deviceTypeByValue
     */
    private void queryDeviceLastInfo(String deviceId, final String deviceTypeByValue) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceTypeByValue);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        util.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity stateEntity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == stateEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 242;
                    message.obj = stateEntity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 243;
                    message.obj = stateEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 243;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Request 1004 comes back from the learn guide and request 1009 from the fan list screen. A
     * null intent or a missing extra leaves the view unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1004:
                if (data != null) {

                    if (data.getExtras().get("learnGuide") == null) return;
                    int type = (Integer) data.getExtras().get("learnGuide");
                    // Uses the same key numbers as toLearnByNmber and shows only that key's mark;
                    // the flags themselves are refreshed by the key query in onResume.
                    switch (type) {
                        case 1:
                            openFanMark.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            closeFanMark.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            timingMark.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            shakeHeadMark.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            windSpeedMark.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            windReduceMark.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            windTypeMark.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
            case 1009:
                if (data != null) {
                    if (data.getExtras().get("deviceName") == null) return;
                    // The returned name is trimmed and replaces both fanName and the title.
                    fanName = data.getExtras().get("deviceName").toString().trim();
                    mTitleView.setHead(fanName);
                }
                break;
        }
    }

}
