/*
 * Shows the control screen for a single sweeper device (device type "005") and switches it between
 * a control mode and a key-learning mode, driven by the isLearn flag. The device list comes from
 * the server through subset/getControlKeys and becomes eight learned-key flags, and both modes
 * draw from those flags. Commands go out either as local codes through NettyManager or as server
 * calls to subset/control, depending on Constans.isLocalControl. Network replies are passed
 * straight to callBackUiThread, while EventBus push events go through the UIHandle handler. Both
 * paths end in one switch on the message code.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.Key5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.device.sweep.SweepLearnGuideActivity;
import com.mivoria.z1.device.tv.FanItem;
import com.mivoria.z1.device.tv.OnFanItemClickListener;
import com.mivoria.z1.device.tv.PieChartView;
import com.mivoria.z1.device.tv.SweepListActivity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.tcpudp.NettyManager;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.ToolsUtil;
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
 * The fragment must be registered with EventBus, which onCreate does, before the two
 * onEventMainThread methods can receive pushes. The devicesBean and ziId fields must be set before
 * any network helper runs, because every request reads them.
 */
public class SweepA1Fragment extends BaseFragment implements View.OnClickListener {

    private ImageView localControlIv;
    private ImageView greenCircle;
    private String deviceIp = "";

    /**
     * The device this screen controls. It is set by getInstance, or filled in during initView from
     * DeviceControlByRoomActivity when it is still null. Every request reads it, so it must be
     * non-null once initView has run.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;

    /**
     * This sets the fields directly and also keeps them in an arguments Bundle, so a recreated
     * page gets them back. initView reads getArguments().get("sweepStateTag"), so the caller must
     * still add that key to the arguments before the fragment is shown.
     */
    public static SweepA1Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean,int curPos) {
        SweepA1Fragment sweepActivity = new SweepA1Fragment();
        sweepActivity.devicesBean = devicesBean;
        sweepActivity.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        sweepActivity.setArguments(args);
        return sweepActivity;
    }

    /**
     * Receives the raw push payload and forwards it through mHandler as message 241.
     * callBackUiThread then parses it as a NettyEntity to update the online indicator.
     */
    public void onEventMainThread(AppControlEvent appControlEvent) {
        String msg = appControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Forwards the local-control flag string as message 236. In callBackUiThread, "1" shows the
     * local-control icon and any other value hides it.
     */
    public void onEventMainThread(LocalControlEvent localControlEvent) {
        String msg = localControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        mHandler.sendMessage(message);
    }


    private TitleView mTitleView;
    private TextView mDown;
    private TextView mUp;
    private TextView mRight;
    private TextView mLeft;
    private TextView mOpenClose;
    private TextView mOk;
    private TextView mStrong;
    private TextView mAlong;

    private ImageView mDownMark;
    private ImageView mUpMark;
    private ImageView mRightMark;
    private ImageView mLeftMark;
    private ImageView mOpenCloseMark;
    private ImageView mOkMark;
    private ImageView mStrongMark;
    private ImageView mAlongMark;

    private LinearLayout learningLl;

    private TextView mOpenCloseBg;
    private TextView mOkBg;
    private TextView mStrongBg;
    private TextView mAlongBg;

    /**
     * Holds the id of the pie sector touched last; ids run from 0 to 3. The delayed runnables in
     * onUp read a copy taken at release, so a second touch within 200 ms does not change which
     * sector they act on.
     */
    public int mId;
    /**
     * 是否处于学习状态
     */
    private boolean isLearn;
    /**
     * Holds the fragment only through a WeakReference. Messages posted from EventBus pushes and
     * the delayed postDelayed runnables all go through this handler.
     */
    private UIHandle mHandler;
    private TextView learnInstruction;
    private TextView learnComplete;
    /**
     * Holds the four-sector direction pad. Sector ids 0, 1, 2 and 3 map to down, left, up and
     * right across all of setPanClick.
     */
    private PieChartView chartView;
    /**
     * 继续学习Ll
     */
    private LinearLayout sweepContinueLearnLl;
    private String userId;
    private String ziId;
    private String sweepName;
    private View fragView;
    /**
     * 当前设备所处的位置
     */
    private int curPos;

    /**
     * The EventBus registration here is paired with unregister in onDestroy. The handler is
     * created here, before onCreateView, because initView passes mHandler to the chart view.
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
        // The layout is inflated without a parent. initView then looks up every view, and
        // initListener wires the four round buttons plus the continue-learning row.
        fragView = View.inflate(getActivity(), R.layout.activity_sweep_control,null);
        initView(fragView);
        initListener();
        return fragView;
    }

    /**
     * Order matters here. devicesBean and ziId must be resolved before the views that depend on
     * them. The title listener and mAlphaAnimation must exist before showLearn or showControl run,
     * and the final queryStudyValue refreshes the learned-key flags from the server.
     */
    private void initView(View fragView) {
        //用户ID
        userId = SharedpreferencesUtil.get("userphone", "");

        // This is the fallback when getInstance was not used. If the bean is still null and the
        // host is some other activity, the devicesBean.getZiId() call below fails.
        if(devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }

        ziId = devicesBean.getZiId();
            // A "sweepStateTag" of "0" opens the screen straight into learning mode, and any other
            // value opens control mode. A missing key or missing arguments throws here.
            if (getArguments().get("sweepStateTag").toString().equals("0")) {
                isLearn = true;
            } else {
                isLearn = false;
            }


        //通知学习状态
        EventBus.getDefault().post(new CanloopEvent(isLearn));

        //收藏控件
        DeviceCollectCheckBox deviceCollectCheckBox = fragView.findViewById(R.id.tv_device_collect);
        // The collect checkbox gets the same bean so it can act on this device.
        deviceCollectCheckBox.setDevicesBean(devicesBean);
        localControlIv = fragView.findViewById(R.id.iv_local_control);
        greenCircle = (ImageView) fragView.findViewById(R.id.iv_online_green_circle);
        learnInstruction = fragView.findViewById(R.id.tv_learn_instruction);
        learnComplete = fragView.findViewById(R.id.tv_learn_complete);
        learningLl = fragView.findViewById(R.id.ll_learning);
        sweepContinueLearnLl = fragView.findViewById(R.id.ll_sweep_continue_learn);
        mDown = fragView.findViewById(R.id.iv_down);
        mLeft = fragView.findViewById(R.id.iv_left);
        mUp = fragView.findViewById(R.id.iv_up);
        mRight = fragView.findViewById(R.id.iv_right);
        mOpenClose = (TextView) fragView.findViewById(R.id.tv_sweep_open);
        mOk = (TextView) fragView.findViewById(R.id.tv_sweep_ok);
        mAlong = (TextView) fragView.findViewById(R.id.tv_along);
        mStrong = (TextView) fragView.findViewById(R.id.tv_strong);
        mOpenCloseBg = fragView.findViewById(R.id.tv_sweep_open_bg);
        mOkBg = fragView.findViewById(R.id.tv_sweep_ok_bg);
        mAlongBg = fragView.findViewById(R.id.tv_along_bg);
        mStrongBg = fragView.findViewById(R.id.tv_strong_bg);
        mDownMark = fragView.findViewById(R.id.iv_down_bg);
        mLeftMark = fragView.findViewById(R.id.iv_left_bg);
        mUpMark = fragView.findViewById(R.id.iv_up_bg);
        mRightMark = fragView.findViewById(R.id.iv_right_bg);
        mOpenCloseMark = (ImageView) fragView.findViewById(R.id.tv_sweep_open_mark);
        mOkMark = (ImageView) fragView.findViewById(R.id.tv_sweep_ok_mark);
        mAlongMark = (ImageView) fragView.findViewById(R.id.tv_along_mark);
        mStrongMark = (ImageView) fragView.findViewById(R.id.tv_strong_mark);

        // The chart is set up with four equal sectors of 90 each, which total 360. mHandler is
        // passed along so the chart can use this fragment's handler. setPanClick then attaches the
        // touch listener that does the actual work.
        chartView = fragView.findViewById(R.id.pieChartView);

        //扇形设置点击
        chartView.setFanClickAbleData(new double[]{90, 90, 90, 90}, new int[]{0, 0, 0, 0}, 0.0, mHandler);
        setPanClick();

        //标题
        mTitleView = fragView.findViewById(R.id.title_sweep);

        //设备名称
        if (TextUtils.isEmpty(devicesBean.getDeviceBrand())) {
            // When the brand is empty, the title falls back to a fixed default label. Otherwise
            // the brand text becomes both the title and sweepName.
            sweepName = "扫地机";
        } else {
            sweepName = devicesBean.getDeviceBrand();
        }
        mTitleView.setHead(sweepName);

        mTitleView.clearBackGroud();
        // onFunction is the title's right-hand action. In learning mode it acts as the save
        // button, because showLearn sets its text to R.string.save. In control mode it opens the
        // device menu.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                //学习状态
                clearAlph();
                clearMark();
                // Leaving learning mode clears the marks and animations first. It then re-queries
                // the keys, and the reply calls showControl, so the buttons are greyed by the
                // freshly loaded flags.
                if (isLearn) {
                    isLearn = false;
                    queryStudyValue();
                    //通知学习状态
                    EventBus.getDefault().post(new CanloopEvent(isLearn));
                } else {
                    // Opens a bottom sheet with these positions: 1 deletes the device, 2 renames
                    // it through SweepListActivity, 3 opens the voice page, 4 enters learning
                    // mode, 5 renames it in place, and 7 opens the alias page. Any other position
                    // does nothing.
                    DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
                        @Override
                        public void callback(int position) {
                            switch (position) {
                                case 1:
                                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                                        @Override
                                        public void callback(int position) {
                                            if (position == 1) {
                                                // Runs only after the user confirms (position 1).
                                                // The deviceType argument is not used inside
                                                // deleteChildDevice, which reads the type from
                                                // devicesBean.
                                                deleteChildDevice("005",ziId);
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
                                    // Started for result 1009. onActivityResult reads the
                                    // "deviceName" extra back and writes it to the title and
                                    // sweepName.
                                    Intent intent1 = new Intent(getContext(), SweepListActivity.class);
                                    intent1.putExtra("ziId", ziId);
                                    intent1.putExtra("nameTag", "name");
                                    intent1.putExtra("id", devicesBean.getId());
                                    intent1.putExtra("deviceType", "005");
                                    startActivityForResult(intent1, 1009);
                                    break;
                                case 5:
                                    // Devices that AddressNameUtil reports as virtual cannot be
                                    // renamed. A tip is shown and the listener returns before any
                                    // dialog appears.
                                    if (AddressNameUtil.isVirtual(ziId)) {
                                        VirtualHouseUtils.INSTANCE.showTips();
                                        return;
                                    }

                                    //修改名称
                                    ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                        @Override
                                        public void callback(int position, String positioName) {
                                            if (position == 1) {
                                                // A name made only of spaces is ignored. The
                                                // untrimmed text is what gets sent to subsetModify.
                                                if (TextUtils.isEmpty(positioName.trim())) {
                                                    return;
                                                }
                                                subsetModify(positioName);
                                            }
                                        }
                                    });
                                    // The input is limited to 12 ems and pre-filled with the
                                    // current title text.
                                    confirmNameDialog.setMaxEms(12);
                                    confirmNameDialog.setOldName(mTitleView.getHead());
                                    confirmNameDialog.setContent("修改设备名称");
                                    confirmNameDialog.setCancleBtn(R.string.cancel);
                                    confirmNameDialog.setSureBtn(R.string.sure);
                                    confirmNameDialog.setCancelable(false);
                                    confirmNameDialog.show();
                                    break;
                                case 3:

                                    Intent takevoiceIntent = new Intent(getContext(), VoiceDeclareActivity.class);
                                    takevoiceIntent.putExtra("tag", "005");
                                    startActivity(takevoiceIntent);
                                    break;
                                case 4:

                                    // Mirrors the continue-learning row in onClick. It sets the
                                    // flag, then reloads the keys, and the reply draws the
                                    // learning view.
                                    isLearn = true;
                                    queryStudyValue();
                                    //通知学习状态
                                    EventBus.getDefault().post(new CanloopEvent(isLearn));
                                    break;
                                case 7:
                                    // Passes the full device identity, so the alias page can find
                                    // this device.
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
                    // The sheet is stretched to full width and pinned to the bottom of the window
                    // before it is shown.
                    deviceBottomDialog.setContent();
                    deviceBottomDialog.setCancelable(false);
                    Window window = deviceBottomDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(wl);
                    deviceBottomDialog.show();
                }
            }

            @Override
            public void onFunctionText() {

            }
        });
        // One AlphaAnimation instance is shared by every blinking view: the learning prompts and
        // the online green circle.
        mAlphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_device);

        // This first draw uses the flags as they are before any key query has returned; all false
        // on a new fragment. queryStudyValue then redraws with the server data.
        if (isLearn) {
            showLearn();
        } else {
            showControl();
        }
        queryStudyValue();
    }

    /**
     * Posts subset/delete with the bean's id, model and type, plus ziId. The reply is turned into
     * message 23 on success (flag 1) or message 24 otherwise.
     */
    private void deleteChildDevice(String deviceType, String ziId) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                // A flag of 1 means success. Message 23 shows a toast and calls delayFinish(2000).
                // Message 24 shows the error text as a toast.
                if (1 == simpleEntty.getFlag()) {
                    Message message = mHandler.obtainMessage(23);
                    message.obj = simpleEntty;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(24);
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(24);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Hides every check mark and the learning-complete text. The learned flags themselves are not
     * reset here.
     */
    private void clearMark() {
        learnComplete.setVisibility(View.GONE);
        mOpenCloseMark.setVisibility(View.GONE);
        mUpMark.setVisibility(View.GONE);
        mDownMark.setVisibility(View.GONE);
        mLeftMark.setVisibility(View.GONE);
        mRightMark.setVisibility(View.GONE);
        mOkMark.setVisibility(View.GONE);
        mStrongMark.setVisibility(View.GONE);
        mAlongMark.setVisibility(View.GONE);
    }

    /**
     * Stops the blink on every key view so that only one prompt animates at a time. The four
     * direction keys are cleared on the text views themselves, and the other four on their
     * background views.
     */
    private void clearAlph() {
        mAlongBg.clearAnimation();
        mStrongBg.clearAnimation();
        mOkBg.clearAnimation();
        mRight.clearAnimation();
        mLeft.clearAnimation();
        mDown.clearAnimation();
        mUp.clearAnimation();
        mOpenCloseBg.clearAnimation();
    }


    /**
     * The learned-key flags. setIsLearned only ever sets them to true, so a later query can add
     * learned keys but never clears one during this fragment's life. In control mode they decide
     * which keys are enabled, and in learning mode which keys show a check mark.
     */
    private boolean mOpenCloseTag,mOkTag,mStrongTag,mAlongTag,mRightTag,mLeftTag,mDownTag,mUpTag;
    /**
     * 具备状态显示的按钮
     */
    private void showControl() {
        // The title switches back to the more-menu icon. Its text is hidden so onFunction opens
        // the device menu rather than acting as save.
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setHeadFuntionTxtGone();
        learningLl.setVisibility(View.GONE);
        sweepContinueLearnLl.setVisibility(View.GONE);
        controlShowAlph();
    }

    /**
     * 设置控制界面的显示与隐藏
     */
    private void controlShowAlph() {
        // Only the four round buttons are greyed here, at alpha 0.5 and disabled when their key is
        // unlearned. The direction sectors are gated instead inside the touch listener, by their
        // own flags.
        if (!mOpenCloseTag) {
            mOpenClose.setAlpha(0.5f);
            mOpenClose.setEnabled(false);
        } else {
            mOpenClose.setAlpha(1);
            mOpenClose.setEnabled(true);
        }
        if (!mAlongTag) {
            mAlong.setAlpha(0.5f);
            mAlong.setEnabled(false);
        } else {
            mAlong.setAlpha(1);
            mAlong.setEnabled(true);
        }
        if (!mOkTag) {
            mOk.setAlpha(0.5f);
            mOk.setEnabled(false);
        } else {
            mOk.setAlpha(1);
            mOk.setEnabled(true);
        }
        if (!mStrongTag) {
            mStrong.setAlpha(0.5f);
            mStrong.setEnabled(false);
        } else {
            mStrong.setAlpha(1);
            mStrong.setEnabled(true);
        }
    }

    /**
     * 显示学习
     */
    private void showLearn() {
        // The title function becomes a save text with the icon hidden. The round buttons are all
        // enabled, so any key can be learned or re-learned.
        mTitleView.setHeadFuntionTxt(R.string.save);
        mTitleView.setHeadFuntionGone();
        learnComplete.setVisibility(View.GONE);
        learningLl.setVisibility(View.VISIBLE);
        sweepContinueLearnLl.setVisibility(View.GONE);
        setLearnAlph();
        //设置按钮对号
        learnShowMark();
        showLearnInstruction();
    }

    /**
     * Prompts for the first key not yet learned, in this fixed order: power, up, down, left,
     * right, charge, edgewise, strong. For example, with only mOpenCloseTag and mUpTag true, the
     * prompt reads the down text and mDown blinks.
     */
    private void showLearnInstruction() {
        // Each branch clears the previous blink before starting a new one, because mAlphaAnimation
        // is a single shared instance.
        if (!mOpenCloseTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.Switch);
            mOpenCloseBg.startAnimation(mAlphaAnimation);
        } else if (!mUpTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("向上");
            mUp.startAnimation(mAlphaAnimation);
        } else if(!mDownTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("向下");
            mDown.startAnimation(mAlphaAnimation);
        } else if(!mLeftTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("向左");
            mLeft.startAnimation(mAlphaAnimation);
        } else if(!mRightTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("向右");
            mRight.startAnimation(mAlphaAnimation);
        }else if (!mOkTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("回充");
            mOkBg.startAnimation(mAlphaAnimation);
        } else if (!mAlongTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.Edgeways_mode);
            mAlongBg.startAnimation(mAlphaAnimation);
        } else if (!mStrongTag) {
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.Strong_mode);
            mStrongBg.startAnimation(mAlphaAnimation);
        } else {
            //全部都已学习，显示学习完成
            learningLl.setVisibility(View.GONE);
            // When all eight flags are true, the instruction row is replaced by the
            // learning-complete text.
            learnComplete.setVisibility(View.VISIBLE);
            clearAlph();
        }

    }

    /**
     * 设置给按钮加上对号
     */

    private void learnShowMark() {
        // Marks are only turned on here, never off. The callers run clearMark first when the mode
        // changes.
        if (mOpenCloseTag) {
            mOpenCloseMark.setVisibility(View.VISIBLE);
        }
        if (mAlongTag) {
            mAlongMark.setVisibility(View.VISIBLE);

        }
        if (mOkTag) {
            mOkMark.setVisibility(View.VISIBLE);

        }
        if (mStrongTag) {
            mStrongMark.setVisibility(View.VISIBLE);
        }
        if (mDownTag) {
            mDownMark.setVisibility(View.VISIBLE);
        }
        if (mLeftTag) {
            mLeftMark.setVisibility(View.VISIBLE);
        }
        if (mUpTag) {
            mUpMark.setVisibility(View.VISIBLE);
        }
        if (mRightTag) {
            mRightMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes the greying from controlShowAlph so that unlearned buttons can be tapped to start
     * learning them.
     */
    private void setLearnAlph() {
        mOpenClose.setAlpha(1);
        mOpenClose.setEnabled(true);
        mAlong.setAlpha(1);
        mAlong.setEnabled(true);
        mOk.setAlpha(1);
        mOk.setEnabled(true);
        mStrong.setAlpha(1);
        mStrong.setEnabled(true);
    }

    /**
     * Loaded in initView, after the title listener is set and before the first showLearn or
     * showControl.
     */
    private AlphaAnimation mAlphaAnimation;


    /**
     * Fetches the learned keys for this device. A reply with flag 1 goes to message 31, which
     * rebuilds the flags and redraws the current mode. Failures go to message 32, which has no
     * case in callBackUiThread.
     */
    private void queryStudyValue() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "005");
        map.put("ziId", ziId);
        // The device type is always sent as "005" here, whatever devicesBean reports.
        instans.requestGetByAsy("subset/getControlKeys?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                Key5Entity key5Entity = JSON.parseObject(respone, Key5Entity.class);
                if (1 == key5Entity.getFlag()) {
                    Message message = mHandler.obtainMessage(31);
                    message.obj = key5Entity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(32);
                    message.obj = key5Entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(32);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * The direction keys get no click listener here. They are handled only through the pie chart's
     * touch callbacks.
     */
    private void initListener() {
        mOpenClose.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mStrong.setOnClickListener(this);
        mAlong.setOnClickListener(this);
        sweepContinueLearnLl.setOnClickListener(this);
    }

    /**
     * The three callbacks divide the work. A tap either starts learning (learning mode) or just
     * updates the enabled state (control mode). A long press is handled only when
     * PieChartView.isLongClickModule is true. The release either hides the highlight or sends the
     * command after a 200 ms delay.
     */
    private void setPanClick() {
        chartView.setOnFanClick(new OnFanItemClickListener() {

            @Override
            public void onFanClick(FanItem fanItem) {
                // The guide numbers passed to toLearnByNmber follow the same scheme that
                // onActivityResult reads back: 2 is up, 3 down, 4 left and 5 right.
                boolean isLearning = isLearn;
                mId = fanItem.getId();
                if (isLearning) {
                    switch (mId) {
                        case 0:
                            mDown.setVisibility(View.VISIBLE);
                            toLearnByNmber(3);
                            break;
                        case 1:
                            mLeft.setVisibility(View.VISIBLE);
                            toLearnByNmber(4);
                            break;
                        case 2:
                            mUp.setVisibility(View.VISIBLE);
                            toLearnByNmber(2);
                            break;
                        case 3:
                            mRight.setVisibility(View.VISIBLE);
                            toLearnByNmber(5);
                            break;
                    }
                } else {
                    // In control mode a tap sends nothing. The command is sent in onUp, so here
                    // the key's view is only enabled or disabled by its learned flag.
                    LogUtils.INSTANCE.i("OnTouchListener", "点击---处理" + mId);
                    switch (mId) {
                        case 0:
                            if (!mDownTag) {
                                mDown.setClickable(false);
                                mDown.setEnabled(false);
                            } else {

                                mDown.setEnabled(true);
                                mDown.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            if (!mLeftTag) {
                                mLeft.setEnabled(false);
                            } else {
                                mLeft.setEnabled(true);
                                mLeft.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            if (!mUpTag) {
                                mUp.setEnabled(false);
                            } else {
                                mUp.setEnabled(true);
                                mUp.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 3:
                            if (!mRightTag) {
                                mRight.setEnabled(false);
                            } else {
                                mRight.setEnabled(true);
                                mRight.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onFanLongClick(FanItem fanItem) {
                mId = fanItem.getId();
                if (!isLearn) {
                    if (PieChartView.isLongClickModule) {
                        LogUtils.INSTANCE.i("OnTouchListener", "处理长按---处理" + mId);
                        switch (mId) {
                            case 0:
                                if (!mDownTag) {
                                    mDown.setClickable(false);
                                    mDown.setEnabled(false);
                                } else {
                                    mDown.setEnabled(true);
                                    mDown.setVisibility(View.VISIBLE);
                                    // The codes passed for long presses match the ones sent on
                                    // release for the same sectors: 0503 for down, 0504 for left,
                                    // 0502 for up and 0505 for right.
                                    longPressSao("0503");
                                }
                                break;
                            case 1:
                                if (!mLeftTag) {
                                    mLeft.setEnabled(false);
                                } else {
                                    mLeft.setEnabled(true);
                                    mLeft.setVisibility(View.VISIBLE);
                                    longPressSao("0504");
                                }
                                break;
                            case 2:
                                if (!mUpTag) {
                                    mUp.setEnabled(false);
                                } else {
                                    mUp.setEnabled(true);
                                    mUp.setVisibility(View.VISIBLE);
                                    longPressSao("0502");
                                }
                                break;
                            case 3:
                                if (!mRightTag) {
                                    mRight.setEnabled(false);
                                } else {
                                    mRight.setEnabled(true);
                                    mRight.setVisibility(View.VISIBLE);
                                    longPressSao("0505");
                                }
                                break;
                        }
                    }
                }
            }

            @Override
            public void onUp(FanItem fanItem) {
                mId = fanItem.getId();
                final int upId = mId;
                if (isLearn) {
                    // The 200 ms delay keeps the pressed highlight visible briefly before it is
                    // hidden.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (upId) {
                                case 0:
                                    mDown.setVisibility(View.INVISIBLE);
                                    break;
                                case 1:
                                    mLeft.setVisibility(View.INVISIBLE);
                                    break;
                                case 2:
                                    mUp.setVisibility(View.INVISIBLE);
                                    break;
                                case 3:
                                    mRight.setVisibility(View.INVISIBLE);
                                    break;
                            }

                        }
                    }, 200);
                } else {
                    // With the long-click switch on, lifting off hides the key and passes the same
                    // code to cancleLongPress. No single command is sent in this path.
                    if (PieChartView.isLongClickModule) {
                        LogUtils.INSTANCE.i("OnTouchListener", "处理长按---处理抬起" + mId);
                        switch (mId) {
                            case 0:
                                mDown.setVisibility(View.INVISIBLE);
                                cancleLongPress("0503");
                                break;
                            case 1:
                                mLeft.setVisibility(View.INVISIBLE);
                                cancleLongPress("0504");
                                break;
                            case 2:
                                mUp.setVisibility(View.INVISIBLE);
                                cancleLongPress("0502");
                                break;
                            case 3:
                                mRight.setVisibility(View.INVISIBLE);
                                cancleLongPress("0505");
                                break;

                        }
                    } else {
                        // A normal release sends the command 200 ms later, and only if that
                        // direction's flag is set. The key view is hidden either way.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.INSTANCE.i("OnTouchListener", "点击---处理抬起" + upId);
                                switch (upId) {
                                    case 0:
                                        if (mDownTag) {
                                            // With local control on, the phone vibrates and sends
                                            // the completed code through NettyManager. Otherwise
                                            // subsetControl sends the named operation through the
                                            // server, which also vibrates.
                                            if (Constans.isLocalControl) {
                                                ShakeUtil.setShake();
                                                String s = ToolsUtil.completeAiInfo("0503");
                                                NettyManager.sendBleMsg2Server(s);
                                            } else {
                                                subsetControl("down");
                                            }
                                        }
                                        mDown.setVisibility(View.INVISIBLE);
                                        break;
                                    case 1:
                                        if (mLeftTag) {
                                            if (Constans.isLocalControl) {
                                                ShakeUtil.setShake();
                                                String s = ToolsUtil.completeAiInfo("0504");
                                                NettyManager.sendBleMsg2Server(s);
                                            } else {
                                                subsetControl("left");
                                            }
                                        }
                                        mLeft.setVisibility(View.INVISIBLE);
                                        break;
                                    case 2:
                                        if (mUpTag) {
                                            if (Constans.isLocalControl) {
                                                ShakeUtil.setShake();
                                                String s = ToolsUtil.completeAiInfo("0502");
                                                NettyManager.sendBleMsg2Server(s);
                                            } else {
                                                subsetControl("up");
                                            }
                                        }

                                        mUp.setVisibility(View.INVISIBLE);
                                        break;
                                    case 3:
                                        if (mRightTag) {
                                            if (Constans.isLocalControl) {
                                                ShakeUtil.setShake();
                                                String s = ToolsUtil.completeAiInfo("0505");
                                                NettyManager.sendBleMsg2Server(s);
                                            } else {
                                                subsetControl("right");
                                            }
                                        }
                                        mRight.setVisibility(View.INVISIBLE);
                                        break;
                                }
                            }
                        }, 200);

                    }
                }
            }
        });
    }

    /**
     * 跳转到学习指引页面
     *
     * @param i
     */
    private void toLearnByNmber(int i) {
        // Opens the learning guide for one key, numbered 1 to 8, and waits for result 1004. On
        // return, onActivityResult sets that key's check mark straight away, and onResume
        // re-queries the keys while still in learning mode.
        Intent intent = new Intent(getContext(), SweepLearnGuideActivity.class);
        intent.putExtra("learnGuide", i);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "005");
        intent.putExtra("deviceId", devicesBean.getId());
        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
        startActivityForResult(intent, 1004);
    }


    @Override
    public void onClick(View v) {
        // In learning mode the round buttons open the guide for their key: 1 power, 6 charge, 8
        // strong, 7 edgewise. The continue-learning row has no case in this branch.
        if (isLearn) {
            switch (v.getId()) {
                case R.id.tv_sweep_open:
                    toLearnByNmber(1);
                    break;
                case R.id.tv_sweep_ok:
                    toLearnByNmber(6);
                    break;
                case R.id.tv_strong:
                    toLearnByNmber(8);
                    break;
                case R.id.tv_along:
                    toLearnByNmber(7);
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.tv_sweep_open:
                    // Same split as the direction keys. Local control sends a fixed code (0506
                    // power, 0501 charge, 0508 strong, 0507 edgewise); otherwise the server gets
                    // the matching operation name.
                    if (Constans.isLocalControl) {
                        //控制时候震动
                        ShakeUtil.setShake();
                        String s = ToolsUtil.completeAiInfo("0506");
                        NettyManager.sendBleMsg2Server(s);
                    } else {
                        subsetControl("power");
                    }
                    break;
                case R.id.tv_sweep_ok:
                    if (Constans.isLocalControl) {
                        //控制时候震动
                        ShakeUtil.setShake();
                        String s = ToolsUtil.completeAiInfo("0501");
                        NettyManager.sendBleMsg2Server(s);
                    } else {
                        subsetControl("charge");
                    }
                    break;
                case R.id.tv_strong:
                    if (Constans.isLocalControl) {
                        //控制时候震动
                        ShakeUtil.setShake();
                        String s = ToolsUtil.completeAiInfo("0508");
                        NettyManager.sendBleMsg2Server(s);
                    } else {
                        subsetControl("strong");
                    }
                    break;
                case R.id.tv_along:
                    if (Constans.isLocalControl) {
                        //控制时候震动
                        ShakeUtil.setShake();
                        String recheck = ToolsUtil.completeAiInfo("0507");
                        NettyManager.sendBleMsg2Server(recheck);
                    } else {
                        subsetControl("edgewise");
                    }
                    break;
                // The continue-learning row only acts in control mode. It switches to learning
                // mode, reloads the keys and broadcasts the new state.
                case R.id.ll_sweep_continue_learn:
                    isLearn = true;
                    queryStudyValue();
                    //通知学习状态
                    EventBus.getDefault().post(new CanloopEvent(isLearn));
                    break;
            }
        }
    }

    /**
     * Posts subset/control with the operation name and the bean's isVirtual flag. The operation
     * name comes from the same set of names that setIsLearned recognises.
     */
    private void subsetControl(String key) {
        // Vibration happens before the request goes out, so it occurs even when the request later
        // fails.
        ShakeUtil.setShake();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "005");
        map.put("ziId", ziId);
        map.put("oper", key);
        // The map is typed Object so the boolean virtual flag can travel next to the string
        // fields.
        map.put("isVirtual", devicesBean.isVirtual());
        instans.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                // Only failures reach the UI, as message 170 shows a toast with the server text. A
                // successful command gives no feedback.
                if (1 != simpleEntty.getFlag()) {
                    Message message = mHandler.obtainMessage(170);
                    message.obj = simpleEntty.getMsg();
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
     * The single switch that applies every result to the views. It receives messages from both the
     * network callbacks and the handler. Codes with no case here, such as 32 and 243, are
     * dropped.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            // The key list replaces nothing: it only adds flags. The current mode is then redrawn,
            // so marks and prompts or the greyed buttons match the server.
            case 31:
                setIsLearned((Key5Entity) msg.obj);
                // The mode is read at reply time, not request time. A mode change while the query
                // is in flight therefore draws the newer mode.
                if (isLearn) {
                    showLearn();
                } else {
                    showControl();
                }
                break;
            // 62, 170, 72 and 24 all carry a ready-made message string that is shown as a toast.
            case 24:
            case 62:
            case 170:
            case 72:
                ToastUtil.show((String) msg.obj);

                break;
            // subsetModify has already stored the new name in devicesBean before sending 71, so
            // the title reads it from there.
            case 71:
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            // Shows a delete-success toast and then calls delayFinish with 2000.
            case 23:
                ToastUtil.show("删除成功");
                delayFinish(2000);
                break;
            // Sent by queryDeviceLastInfo. An openFlag of "1" shows the green circle blinking, and
            // any other value hides it and stops the blink.
            case 242:
                DeviceStateEntity deviceStateEntity = (DeviceStateEntity) msg.obj;
                // getData() and getOpenFlag() must be non-null for this comparison; equals is
                // called on the reply value.
                if (deviceStateEntity.getData().getOpenFlag().equals("1")) {
                    greenCircle.setVisibility(View.VISIBLE);
                    greenCircle.startAnimation(mAlphaAnimation);
                } else {
                    greenCircle.setVisibility(View.GONE);
                    greenCircle.clearAnimation();
                }

                break;
            // Carries the string from LocalControlEvent. Only an exact "1" shows the local-control
            // icon.
            case 236:
                String localControlFlag = (String) msg.obj;
                if (localControlFlag.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            // The raw push text is parsed again here, because the event handler forwards it
            // unparsed.
            case 241:
                //根据推送的开关状态更新设备动画
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Pushes for other device types, or ones without an openFlag, change nothing. A
                // "1" also shows a toast announcing that the device is on.
                if (nettyEntity.getDeviceType().equals("005") && !TextUtils.isEmpty(nettyEntity.getOpenFlag())) {
                    //设备已打开，更改设备
                    if (nettyEntity.getOpenFlag().equals("1")) {
                        greenCircle.setVisibility(View.VISIBLE);
                        greenCircle.startAnimation(mAlphaAnimation);
                        ToastUtil.show("扫地机已打开");
                    } else {
                        greenCircle.setVisibility(View.GONE);
                        greenCircle.clearAnimation();
                    }
                }

                break;
        }
    }

    /**
     * 修改扫地机名称
     *
     * @param deviceName
     */
    private void subsetModify(String deviceName) {
        // Posts subset/modify for this device. The "name" field is left out of the map entirely
        // when the new name is empty.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        // The dialog callback has already rejected blank names, so this guard only matters for
        // other callers.
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        instans.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == baseVersion5Entity.getFlag()) {
                    // The bean is updated before message 71 is sent, because case 71 reads the
                    // title text from the bean.
                    devicesBean.setDeviceName(deviceName);
                    Message message = mHandler.obtainMessage(71);
                    message.obj = baseVersion5Entity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(72);
                    message.obj = baseVersion5Entity.getMsg();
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
     * Maps each key name the server returns onto its flag. Unknown names are ignored, and a null
     * or empty list leaves every flag as it was. switch on a String calls hashCode, so a null name
     * in the list would throw.
     */
    private void setIsLearned(Key5Entity key) {
        List<Key5Entity.DataBean> data = key.getData();
        if (data != null && data.size() != 0) {
            for (int i = 0; i < data.size(); i++) {
                String name = data.get(i).getName();
                // The names match the operation strings sent by subsetControl. For example, a
                // reply listing "up" and "power" sets mUpTag and mOpenCloseTag.
                switch (name) {
                    case "edgewise":
                        mAlongTag = true;
                        break;
                    case "charge":
                        mOkTag = true;
                        break;
                    case "power":
                        mOpenCloseTag = true;
                        break;
                    case "strong":
                        mStrongTag = true;
                        break;
                    case "up":
                        mUpTag = true;
                        break;
                    case "down":
                        mDownTag = true;
                        break;
                    case "left":
                        mLeftTag = true;
                        break;
                    case "right":
                        mRightTag = true;
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device's last status is refreshed on every resume, so the online circle reflects the
        // current state.
        queryDeviceLastInfo(devicesBean.getId(), "005");
        // In learning mode the keys are queried again on resume, which picks up keys learned in
        // the guide activity. On the first resume this repeats the query initView already made.
        if (isLearn) {
            queryStudyValue();
        }
    }

    /**
     * Static, so it does not hold the fragment implicitly. The WeakReference lets the fragment be
     * collected while messages or delayed runnables are still queued.
     */
    private static class UIHandle extends Handler {
        WeakReference<SweepA1Fragment> weakReference;

        public UIHandle(SweepA1Fragment sweepActivity) {
            this.weakReference = new WeakReference<SweepA1Fragment>(sweepActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message this handler receives goes to the same switch that the network
            // callbacks use.
            SweepA1Fragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }

        }
    }

    /**
     * Pairs with the register call in onCreate. After this, no more push events are forwarded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 扫地机查询最后的设备状态
     *
     * @param id
     */
    private void queryDeviceLastInfo(String id, String deviceType) {
        // Fetches the device's last reported status. Flag 1 becomes message 242, and anything else
        // or a failure becomes 243, which callBackUiThread does not handle.
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceType", deviceType);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        instans.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity deviceStateEntity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == deviceStateEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(242);
                    message.obj = deviceStateEntity;
                    // arg1 is filled in, but case 242 reads only obj.
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(243);
                    message.obj = deviceStateEntity.getMsg();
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
     * Request codes 1004 (learning guide) and 1009 (rename list) are handled; any other code is
     * ignored. resultCode is not checked, so only the presence of data decides.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1004:

                // A null Intent means nothing came back, and no mark changes.
                if (data != null) {
                    // The extra must be an Integer, because it is cast to int. The numbering is
                    // the same 1 to 8 scheme that toLearnByNmber sends: 1 power, 2 up, 3 down, 4
                    // left, 5 right, 6 charge, 7 edgewise, 8 strong.
                    if (data.getExtras().get("learnGuide") != null) {
                        switch ((int) data.getExtras().get("learnGuide")) {
                            case 1:
                                mOpenCloseMark.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                mUpMark.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                mDownMark.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                mLeftMark.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                mRightMark.setVisibility(View.VISIBLE);
                                break;
                            case 6:
                                mOkMark.setVisibility(View.VISIBLE);
                                break;
                            case 7:
                                mAlongMark.setVisibility(View.VISIBLE);
                                break;
                            case 8:
                                mStrongMark.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                }
                break;
            // Reply from SweepListActivity. A returned "deviceName" is trimmed and becomes both
            // the title and sweepName.
            case 1009:
                if (data != null) {
                    // getExtras() must be non-null whenever data is present, because get is called
                    // on it directly.
                    if (data.getExtras().get("deviceName") != null) {
                        String s = data.getExtras().get("deviceName").toString().trim();
                        sweepName = s;
                        mTitleView.setHead(s);
                    }
                }
                break;
        }
    }


    private void longPressSao(String sendMsg) {
    }

    private void cancleLongPress(String sendMsg) {
    }
}
