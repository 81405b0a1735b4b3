/*
 * Presents the remote-control screen for one sub-device of type "029". Button presses go to the
 * server as named keys, and a learn mode lets the user teach keys that are missing. Device data
 * comes from getInstance or from the hosting DeviceControlByRoomActivity, and initView reads the
 * fragment arguments, so both must be available before the view is created. Network callbacks and
 * EventBus events all pack their result into a Message whose what code callBackUiThread switches
 * on. The learned-key flags filled by setIsLearned decide whether showControl dims a button or
 * showLearn points at it as the next key to learn.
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
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import com.mivoria.z1.database.entity.entitya2.EventCloseEntity;
import com.mivoria.z1.database.entity.entitya2.LearnWhatEvent;
import com.mivoria.z1.database.entity.entitya2.LoadEvent;
import com.mivoria.z1.device.VoiceDeclareActivity;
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
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Registered with EventBus from onCreate until onDestroy. The onEventMainThread methods receive
 * AppControlEvent, LocalControlEvent and LoadEvent posts and pass them to callBackUiThread as
 * codes 241, 236 and 127.
 */
public class AirCleanerFragment extends BaseFragment implements View.OnClickListener  {
    /**
     * Spin loaded from R.anim.rotate360_fan_anim in initView. It is started on fanBladeIv when the
     * device reports openFlag "1" and cleared for any other value.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Loaded only in showLearn. showLearnInstruction starts it on the background of the next
     * unlearned key, so showLearnInstruction relies on showLearn having run first.
     */
    private  AlphaAnimation mAlphaAnimation;

    /**
     * Device record used by every request and menu action. It may still be null until initView
     * asks the hosting activity for entry curPos.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Index passed to DeviceControlByRoomActivity.getDeviceBean when no devicesBean was supplied.
     */
    private int curPos;



     /**
      * Brand taken from devicesBean; used as the title unless it is empty.
      */
     private String fanName;
     private TitleView   mTitleView;
     private ImageView   localControlIv;
     private ImageView   windAddIv;
     private ImageView   windReduceIv;

    private TextView   loadBackTv;
    private TextView   tv_cancel_load;
    private TextView   openFan;
    private TextView   closeFan;
    private TextView   timing;
    private TextView   childlock ;
    private TextView   auto;
    private TextView   atomize;
    private TextView   sleep;
    private TextView   anion;
    private TextView   sterilize;
    private TextView   windAdd;
    private TextView   windReduce;

    /**
     * Background views behind each key. Only the learn-mode pulse animation and clearAlph touch
     * them.
     */
    private TextView   openFanBg;
    private TextView   closeFanBg;
    private TextView   timingBg;
    private TextView   childlockBg;
    private TextView   autoBg;
    private TextView   atomizeBg;
    private TextView   sleepBg;
    private TextView   anionBg;
    private TextView   sterilizeBg;
    private TextView   windAddBg;
    private TextView   windReduceBg;

    /**
     * Learned-key flags, each set true by setIsLearned when the server lists its key name. Nothing
     * here sets them back to false, so a key once reported stays enabled for the life of this
     * fragment.
     */
    private boolean    openTag=false;
    private boolean    closeTag=false;
    private boolean    timeTag=false;
    private boolean    childlockTag=false;
    private boolean    autoTag=false;
    private boolean    atomizeTag=false;
    private boolean    sleepTag=false;
    private boolean    anionTag=false;
    private boolean    sterilizeTag;
    private boolean    windAddTag;
    private boolean    windReduceTag;

    private  View      fragView;
    private LinearLayout fanTopLl;
    private TextView     learnInstruction;
    private LinearLayout learningLl;
    private ImageView    fanBladeIv;
    /**
     * Hub id copied from devicesBean. It is sent with the subset requests, and it is the prefix of
     * the ziId+"029" preference key that decides whether the learn guide overlay is shown.
     */
    private String       ziId;
    /**
     * True while in free-learning mode. In that mode onClick opens the learning guide for a key
     * instead of sending it, and the title function button leaves the mode.
     */
    private boolean isLearn = false;


    private RelativeLayout progressRl;
    private TextView    progressTv;
    private HorizontalProgressBarWithNumber mProgressBar;
    private LoadingDialog mLoadingDialog;
    /**
     * True while a code library download is running. It blocks the back arrow and the more menu,
     * and it is cleared when a LoadEvent reports full progress.
     */
    private boolean isLoading = false;
    /**
     * Set when the arguments carry an acStateTag; initView then opens the save-code dialog at
     * once.
     */
    private boolean isShow = false;

    /**
     * Text form of devicesBean's cancel flag; "1" triggers the reload prompt in showLoadDiaolog.
     */
    private String cancelFlag;
    private RelativeLayout rl_learn_guide;
    /**
     * Set when a download completes, so that the next key-list result shows the learn guide
     * overlay.
     */
    private boolean isShowLearnGuide = false;
    /**
     * Marks that initView has run. setUserVisibleHint can be called before the view exists, and
     * showLoadDiaolog needs devicesBean, which is resolved in initView.
     */
    private boolean isInit           = false;


    /**
     * Sets plain instance fields and keeps them in the arguments too, so a fragment rebuilt by the
     * system gets them back; initView can still fall back to the hosting activity. The caller
     * must still add loadStatus and loadErrorType to those arguments.
     */
    public static AirCleanerFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean,int curPos) {
        AirCleanerFragment fragment = new AirCleanerFragment();
        fragment.devicesBean  = devicesBean;
        fragment.curPos       = curPos;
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
        // Needed for the onEventMainThread handlers below; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initView must run before initListener, because the listeners
        // are attached to the views that initView looks up.
        fragView = View.inflate(getActivity(), R.layout.activity_air_cleaner, null);
        initView(fragView);
        initListener();
        return fragView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called when a pager shows or hides the fragment, possibly before onCreateView; the
        // isInit guard in showLoadDiaolog covers that case.
        super.setUserVisibleHint(isVisibleToUser);
        //可见时检查码库下载情况
        showLoadDiaolog(getUserVisibleHint());
    }

    /**
     * Acts only when the fragment is visible and initialized. If the device's cancel flag reads
     * "1", it posts CanloopEvent(true) and asks whether to reload the code library. Cancel
     * finishes the activity; confirm calls reloadInfrared.
     */
    private void showLoadDiaolog(boolean isVisibleToUser) {
        if (isVisibleToUser){
            if(isInit){
                // Concatenating "" turns whatever getCancelFlag returns into text. A completed
                // download sets the flag to 0 in code 127, which stops this prompt from appearing
                // again.
                cancelFlag = devicesBean.getCancelFlag()+"";
                if (cancelFlag.equals("1")) {
                    //发送eventBus
                    EventBus.getDefault().post(new CanloopEvent(true));
                    ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                        @Override
                        public void callback(int position) {
                            switch (position) {
                                case 0:
                                    //取消则关闭页面
                                    getActivity().finish();
                                    break;
                                case 1:
                                    // Position 1 is the confirm button. reloadInfrared shows the
                                    // progress panel once the server answers.
                                    reloadInfrared("029");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialog.setContent(R.string.Data_not_downloaded_reloaded);
                    dialog.setCancleBtn(R.string.cancel);
                    dialog.setSureBtn(R.string.sure);
                    // Not cancelable, so the user has to choose between finishing and reloading.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last reported state on every resume, which starts or clears the blade spin
        // via code 242. In learn mode it also refetches keys, so the learn hint moves on when the
        // server's key list has changed.
        queryDeviceLastInfo(devicesBean.getId(), "029");
        if(isLearn){
            subsetGetControlKeys();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    //查询设备最后的状态
    private void  queryDeviceLastInfo(String deviceId,String deviceType) {

        // Asks subset/getLastStatus for the stored state. Flag 1 sends the parsed entity as code
        // 242. Any other flag, or a network failure, sends the message text as code 243, which
        // changes nothing on screen.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("deviceModel",devicesBean.getDeviceModel());
        // ziId is filled in initView, which runs before onResume in the fragment lifecycle.
        map.put("ziId", ziId);
        util.requestGetByAsy("subset/getLastStatus?", map,new NetWorkUtil.ReqCallBack(){

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()"+respone);
                DeviceStateEntity entity = JSON.parseObject(respone,DeviceStateEntity.class);
                // Only flag 1 counts as success; entity.getData() is read later in code 242 under
                // that condition.
                if(1 == entity.getFlag()){
                    //获取到最后状态
                    Message message = Message.obtain();
                    message.what = 242;
                    message.obj = entity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);

                }else{
                    Message message = Message.obtain();
                    message.what = 243;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 243;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });



    }
    private void initView(View fragView) {

        // Set first so that later setUserVisibleHint calls may show the reload prompt.
        isInit = true;
        // After this block devicesBean must be non-null, because the lines that follow read it
        // directly. Here only a DeviceControlByRoomActivity host can supply a missing bean.
        if(devicesBean == null){
            if (getActivity() instanceof DeviceControlByRoomActivity){
                devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
            }
        }

        //获取数据
        fanName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();
        // Loading mode needs all three conditions: loadStatus "1", the fragment currently visible,
        // and loadErrorType "029". Both argument keys must be present, since toString is called on
        // them directly. Example: loadStatus "1" while a neighbouring page is shown leaves
        // isLoading false.
        if(  (getArguments().get("loadStatus").toString().equals("1")
                && getUserVisibleHint())
                && getArguments().get("loadErrorType").toString().equals("029")){
            isLoading = true;
            // Posts CanloopEvent(true) only when entering loading mode; code 127 posts it again
            // with false when the download finishes.
            EventBus.getDefault().post(new CanloopEvent(isLoading));
        }else{
            isLoading = false;
        }

        // Only the presence of acStateTag matters, not its value.
        if(getArguments().get("acStateTag") != null){
            isShow = true;
        }else{
            isShow = false;
        }

        // The collect checkbox receives the same bean, so it acts on this device.
        DeviceCollectCheckBox mDeviceCollectCheckBox = fragView.findViewById(R.id.tv_device_collect);
        mDeviceCollectCheckBox.setDevicesBean(devicesBean);

        localControlIv = fragView.findViewById(R.id.iv_local_control);
        windAddIv = fragView.findViewById(R.id.iv_wind_add);
        windReduceIv = fragView.findViewById(R.id.iv_wind_reduce);
        progressRl = fragView.findViewById(R.id.rl_progress_top);
        //学习指导层
        rl_learn_guide = fragView.findViewById(R.id.rl_learn_guide);

        loadBackTv = fragView.findViewById(R.id.tv_load_back);
        tv_cancel_load = fragView.findViewById(R.id.tv_cancel_load);

        openFan= fragView.findViewById(R.id.tv_fan_open);
        closeFan= fragView.findViewById(R.id.tv_fan_close);
        timing= fragView.findViewById(R.id.tv_timing);
        childlock = fragView.findViewById(R.id.tv_childlock);
        auto= fragView.findViewById(R.id.tv_auto);
        atomize= fragView.findViewById(R.id.tv_atomize);
        sleep= fragView.findViewById(R.id.tv_sleep);
        anion= fragView.findViewById(R.id.tv_anion);
        sterilize= fragView.findViewById(R.id.tv_sterilize);
        windAdd= fragView.findViewById(R.id.tv_wind_add);
        windReduce= fragView.findViewById(R.id.tv_wind_reduce);

        openFanBg= fragView.findViewById(R.id.tv_fan_open_bg);
        closeFanBg= fragView.findViewById(R.id.tv_fan_close_bg);
        timingBg= fragView.findViewById(R.id.tv_timing_bg);
        childlockBg = fragView.findViewById(R.id.tv_childlock_bg);
        autoBg= fragView.findViewById(R.id.tv_auto_bg);
        atomizeBg= fragView.findViewById(R.id.tv_atomize_bg);
        sleepBg= fragView.findViewById(R.id.tv_sleep_bg);
        anionBg= fragView.findViewById(R.id.tv_anion_bg);
        sterilizeBg= fragView.findViewById(R.id.tv_sterilize_bg);
        windAddBg= fragView.findViewById(R.id.tv_wind_add_bg);
        windReduceBg= fragView.findViewById(R.id.tv_wind_reduce_bg);

        fanTopLl = fragView.findViewById(R.id.ll_fan_top);
        learnInstruction = fragView.findViewById(R.id.tv_learn_instruction);
        learningLl = fragView.findViewById(R.id.ll_learning);
        fanBladeIv = fragView.findViewById(R.id.iv_fan_blade);
        progressTv = fragView.findViewById(R.id.tv_progress_top);
        mProgressBar = fragView.findViewById(R.id.pg_horizontal_fan);

        mTitleView= (TitleView)fragView.findViewById(R.id.title_fan);
        mTitleView.clearBackGroud();
        // An empty brand falls back to the default title; the brand has to be non-null for isEmpty
        // to be called.
        if(!fanName.isEmpty()){
            mTitleView.setHead(fanName);
        }else {
            mTitleView.setHead("净化器");
        }

        // The more icon is the function button; showControl restores it after learn mode hides it.
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        rotateAnimation = (RotateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.rotate360_fan_anim);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Back is ignored while a download runs. Only tv_load_back or a confirmed
                // cancellation closes the screen then.
                if(!isLoading){
                    getActivity().finish();
                }
            }

            @Override
            public void onFunction() {
                // Virtual homes only see tips. Otherwise the button toggles: in learn mode it
                // leaves learning, refetches keys so code 139 calls showControl, and posts
                // CanloopEvent(false); outside learn mode it opens the bottom menu.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                     VirtualHouseUtils.INSTANCE.showTips();
                } else if(!isLoading){
                    //show basedialog

                    if(isLearn){
                        isLearn = false;
                        subsetGetControlKeys();
                        EventBus.getDefault().post(new CanloopEvent(isLearn));
                    }else{
                        // Menu positions: 1 deletes the device, 2 saves to the code library, 3
                        // opens VoiceDeclareActivity, 4 enters learning, 5 renames, and 7 opens
                        // DeviceOtherNameActivity. Any other position does nothing.
                        DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new Callback() {
                            @Override
                            public void callback(int position) {
                                switch (position) {
                                    case 1:
                                        //删除设备
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                        } else {
                                            ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {

                                                @Override
                                                public void callback(int position) {

                                                    switch (position) {
                                                        case 1:
                                                            // Only the confirm button (position 1) deletes. On
                                                            // success, code 23 shows a toast and closes the
                                                            // activity two seconds later.
                                                            deleteChildDevice("029",ziId);
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                }
                                            });
                                            dialog.setContent(R.string.sure_delete_device);
                                            dialog.setCancleBtn(R.string.cancel);
                                            dialog.setSureBtn(R.string.sure);
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }
                                        break;
                                    case 2:
                                        //保存到码库
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                        } else {
                                            showSavecode();
                                        }
                                        break;
                                    case 3:
                                        // Read-only screen, so no virtual check is applied; it
                                        // receives the type "029" as its tag.
                                        Intent intent=new Intent(getContext(), VoiceDeclareActivity.class);
                                        intent.putExtra("tag","029");
                                        startActivity(intent);
                                        break;
                                    case 4:
                                        //自由学习
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                        } else {
                                            // Enters learning mode. The key fetch makes code 139
                                            // call showLearn, which highlights the first unlearned
                                            // key.
                                            isLearn  = true;
                                            subsetGetControlKeys();
                                            EventBus.getDefault().post(new CanloopEvent(isLearn));
                                        }
                                        break;
                                    case 5:
                                        //修改名称
                                        if (AddressNameUtil.isVirtual(ziId)) {
                                            VirtualHouseUtils.INSTANCE.showTips();
                                        } else {
                                            ConfirmNameDialog dialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                                @Override
                                                public void callback(int position, String positionName) {
                                                    switch (position) {
                                                        case 1:
                                                            // A blank or whitespace-only name sends no request.
                                                            // subsetModify updates the title only after the
                                                            // server returns flag 1.
                                                            if (TextUtils.isEmpty(positionName.trim())) {
                                                                return;
                                                            }
                                                            subsetModify(positionName);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            });
                                            // Limits the name field to 12 ems and pre-fills it
                                            // with the current title.
                                            dialog.setMaxEms(12);
                                            dialog.setOldName(mTitleView.getHead());
                                            dialog.setContent("修改设备名称");
                                            dialog.setCancleBtn(R.string.cancel);
                                            dialog.setSureBtn(R.string.sure);
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }
                                        break;
                                    case 7:
                                        // Passes the hub, type, model, address and device id, so
                                        // the other-names screen can identify this device without
                                        // the bean.
                                        Intent intentName = new Intent(getContext(), DeviceOtherNameActivity.class);
                                        intentName.putExtra("ziId", ziId);
                                        intentName.putExtra("deviceType",  devicesBean.getDeviceType());
                                        intentName.putExtra("deviceModel",  devicesBean.getDeviceModel());
                                        intentName.putExtra("addressId", devicesBean.getAddressId());
                                        intentName.putExtra("deviceId", devicesBean.getId());
                                        startActivity(intentName);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        dialog.setContent("保存到码库");
                        dialog.setCancelable(false);
                        // The dialog window is docked to the bottom and stretched to full width
                        // through its layout attributes.
                        Window window = dialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(lp);
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFunctionText() {

            }
        });

        // During a download, the progress panel is shown and keys are fetched later, when code 127
        // reaches 100 percent. Otherwise keys are fetched now to set the button states.
        if(isLoading) {
            progressRl.setVisibility(View.VISIBLE);
        }else{
            progressRl.setVisibility(View.GONE);
            //获取学习按钮状态
            subsetGetControlKeys();
        }
        //是否显示保存码库按钮
        if(isShow){
            // Runs after the title setup, so the save dialog opens over a fully bound screen.
            showSavecode();
        }
        //初始化码库下载情况
        showLoadDiaolog(getUserVisibleHint());
    }

    //生成保存码库dialog
    private void showSavecode() {
        // A blank name shows a prompt toast and sends nothing. Any other name is stored through
        // infraredHistoryAdd.
        SaveCodeDialog dialog = new SaveCodeDialog(getContext(), new Callback3() {

            @Override
            public void callback(int position, String positionName,String model) {
                switch (position) {
                    case 1:
                        if(TextUtils.isEmpty(positionName.trim())){
                            ToastUtil.show("请输入码库名称");
                            return;
                        }
                        infraredHistoryAdd(positionName,model);
                        break;
                    default:
                        break;
                }

            }
        });
        // Pre-fills the brand as the suggested code library name.
        dialog.setOldName(devicesBean.getDeviceBrand());
        dialog.setCancleBtn("不用了");
        dialog.setSureBtn(R.string.sure);
        dialog.setCancelable(false);
        dialog.show();
    }



    /**
     * 用于在码库下载出错的时候重新下载码库
     * @param deviceType 设备类型
     */
    private void reloadInfrared(String deviceType){
        NettyClient.getInstance();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // The hub id is sent as macId here, unlike the ziId key used by the subset endpoints. The
        // rid comes from the device record.
        map.put("macId", ziId);
        map.put("deviceType", deviceType);
        map.put("rid",devicesBean.getRid());
        // Any parsed answer, whatever its flag, sends code 259, which shows the progress panel.
        // Progress itself arrives later as a LoadEvent.
        util.requestPostByAsynewApi("infrared/yky/download?", map, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE
                        .i("reloadInfrared", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message message = Message.obtain();
                message.what = 259;
                message.obj = entty;
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 136;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * The learn guide overlay and the progress panel are clickable too. A click on the overlay
     * hides it; the progress panel's click matches no case in onClick, so clicking it does
     * nothing.
     */
    private void initListener() {
        openFan.setOnClickListener(this);
        closeFan.setOnClickListener(this);
        timing.setOnClickListener(this);
        atomize.setOnClickListener(this);
        anion.setOnClickListener(this);
        sterilize.setOnClickListener(this);
        windAdd.setOnClickListener(this);
        windReduce.setOnClickListener(this);
        sleep.setOnClickListener(this);
        auto.setOnClickListener(this);
        childlock.setOnClickListener(this);
        loadBackTv.setOnClickListener(this);
        tv_cancel_load.setOnClickListener(this);
        progressRl.setOnClickListener(this);
        rl_learn_guide.setOnClickListener(this);
    }


    /**
     * The same views change meaning with isLearn. In learn mode each key opens the learning guide
     * for its key name; otherwise it sends that name through subsetControl. The names must match
     * those checked in setIsLearned: the wind-plus button, for example, is "speed" in all three
     * places.
     */
    @Override
    public void onClick(View v) {

        if(isLearn){
            switch (v.getId()) {
                case R.id.tv_fan_open:
                    toLearnByNmber("power");
                    break;
                case R.id.tv_fan_close:
                    toLearnByNmber("poweroff");
                    break;
                case R.id.tv_timing:
                    toLearnByNmber("timer");
                    break;
                case R.id.tv_childlock:
                    toLearnByNmber("childlock");
                    break;
                case R.id.tv_atomize:
                    toLearnByNmber("atomize");
                    break;
                case R.id.tv_sleep:
                    toLearnByNmber("sleep");
                    break;
                case R.id.tv_anion:
                    toLearnByNmber("anion");
                    break;
                case R.id.tv_sterilize:
                    toLearnByNmber("sterilize");
                    break;
                case R.id.tv_wind_add:
                    toLearnByNmber("speed");
                    break;
                case R.id.tv_wind_reduce:
                    toLearnByNmber("windspeedreduction");
                    break;
                case R.id.tv_auto:
                    toLearnByNmber("auto");
                    break;
                case R.id.rl_learn_guide:
                    rl_learn_guide.setVisibility(View.GONE);
                    isShowLearnGuide = false;
                    SharedpreferencesUtil.save(ziId+"029",false);
                    break;
                // Saves true under ziId+"029", which makes a later key list show the learn guide,
                // then finishes the activity. During a download it first posts EventCloseEntity.
                case R.id.tv_load_back:
                    SharedpreferencesUtil.save(ziId+ "029",true);
                    if(isLoading){
                        EventBus.getDefault().post(new EventCloseEntity("关闭"));
                        getActivity().finish();
                    }else{
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }else{
            switch (v.getId()) {
                // Dismissing the guide saves false under the same key. Later key lists keep it
                // hidden until another download completes.
                case R.id.rl_learn_guide:
                    rl_learn_guide.setVisibility(View.GONE);
                    isShowLearnGuide = false;
                    SharedpreferencesUtil.save(ziId+"029",false);
                    break;
                case R.id.tv_fan_open:
                    subsetControl("power");
                    break;
                case R.id.tv_cancel_load:
                    // The activity closes only after the server confirms the cancellation.
                    cancelDownload();
                    break;
                case R.id.tv_fan_close:
                    subsetControl("poweroff");
                    break;
                case R.id.tv_timing:
                    // Only the timer key is blocked for virtual homes; the other keys send their
                    // command regardless.
                    if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                        VirtualHouseUtils.INSTANCE.showTips();
                        return;
                    }
                    subsetControl("timer");
                    break;
                case R.id.tv_childlock:
                    subsetControl("childlock");
                    break;
                case R.id.tv_atomize:
                    subsetControl("atomize");
                    break;
                case R.id.tv_sleep:
                    subsetControl("sleep");
                    break;
                case R.id.tv_anion:
                    subsetControl("anion");
                    break;
                case R.id.tv_sterilize:
                    subsetControl("sterilize");
                    break;
                case R.id.tv_wind_add:
                    subsetControl("speed");
                    break;
                case R.id.tv_wind_reduce:
                    subsetControl("windspeedreduction");
                    break;
                case R.id.tv_auto:
                    subsetControl("auto");
                    break;
                case R.id.tv_load_back:
                    SharedpreferencesUtil.save(ziId+ "029",true);
                    if(isLoading){
                        EventBus.getDefault().post(new EventCloseEntity("关闭"));
                        getActivity().finish();
                    }else{
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Starts the learning guide with request code 1004, passing the key name plus the ids needed
     * to store a learned code. While isLearn is still set, onResume refreshes the key list
     * afterwards.
     */
    private void toLearnByNmber(String number){
        Intent intent  =new Intent(getContext(), LearnGuideA2Activity.class);
        intent.putExtra("learnGuide",number);
        intent.putExtra("ziId",ziId);
        intent.putExtra("deviceType","029");
        intent.putExtra("deviceId",devicesBean.getId());
        intent.putExtra("deviceModel",devicesBean.getDeviceModel());
        startActivityForResult(intent, 1004);
    }
    //修改设备名称
    private void subsetModify(String deviceName){
        // Only a non-empty name is added to the request. On flag 1, devicesBean takes the new name
        // before code 71 copies it into the title.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId",devicesBean.getId());
        map.put("deviceModel",devicesBean.getDeviceModel());
        map.put("deviceType",devicesBean.getDeviceType());
        map.put("ziId", ziId);
        if(!TextUtils.isEmpty(deviceName)){
            map.put("name",deviceName);
        }
        util.requestPostByAsyBody("subset/modify?",map,"{}",new NetWorkUtil.ReqCallBack(){
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()"+respone);
                BaseVersion5Entity entity = JSON.parseObject(respone,BaseVersion5Entity.class);
                if(1 == entity.getFlag()){
                    devicesBean.setDeviceName(deviceName);
                    Message message = Message.obtain();
                    message.what = 71;
                    message.obj = entity;
                    callBackUiThread(message);
                }else{
                    Message message = Message.obtain();
                    message.what = 72;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 72;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    //控制设备
    private void subsetControl(String key){

        // Vibrates before the request is sent. Success changes nothing on screen; the blade
        // animation only changes on code 241 or 242. A failure flag or a network error shows its
        // message via code 170.
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();

        map.put("deviceId",devicesBean.getId());
        map.put("deviceModel",devicesBean.getDeviceModel());
        map.put("deviceType","029");
        map.put("ziId",ziId);
        map.put("oper",key);
        // The bean's virtual flag goes out with the command alongside the fixed type "029".
        map.put("isVirtual", devicesBean.isVirtual());
        util.requestPostByAsyBody("subset/control?",map,"{}",new NetWorkUtil.ReqCallBack(){
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty entty = JSON.parseObject(respone,SimpleEntty.class);
                if(1 == entty.getFlag()){
                    //成功
                }else{
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Finishes the activity only after a successful answer. A failure is not reported, and the
        // screen stays open.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", "029");
        util.requestPostByAsynewApi("infrared/yky/cancelDownload?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("cancelDownload", "ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Single dispatcher for every result code. Codes with no case here, such as 243, change
     * nothing.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 23:
                ToastUtil.show("删除成功");
                // The two-second delay keeps the toast visible before the activity closes.
                // requireNonNull throws if the fragment has already been detached by then.
                delayExec(() ->{
                    FragmentActivity activity = getActivity();
                    Objects.requireNonNull(activity);
                    activity.finish();
                    return null;
                }, 2000);
                break;
            case 24:
                ToastUtil.show((String) msg.obj);
                break;
            case 85:
                ToastUtil.show("保存成功");
                break;
            case 86:
                ToastUtil.show((String) msg.obj);
                break;
            case 71:
                // devicesBean already holds the new name, set in subsetModify before this code was
                // sent.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 72:
                ToastUtil.show((String) msg.obj);
                break;
            case 259:
                // A reload request was answered. The panel stays up until code 127 reports full
                // progress.
                progressRl.setVisibility(View.VISIBLE);
                break;
            case 241:
                //设备状态推送
                NettyEntity pushEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // A device-state push is handled only if it has a context with a device type, the
                // same device id as this screen, type "029" and a non-empty openFlag. openFlag "1"
                // spins the blade and shows an opened toast; any other value stops it and shows a
                // closed toast.
                if (pushEntity.getContext() == null || pushEntity.getContext().getDeviceType() == null
                        || pushEntity.getContext().getDeviceType().isEmpty()) {
                    return;
                } else {
                    if (!pushEntity.getContext().getDeviceId().equals(devicesBean.getId())) {
                        return;
                    }
                }
                if (pushEntity.getContext().getDeviceType() == null
                        || !pushEntity.getContext().getDeviceType().equals("029")
                        || TextUtils.isEmpty(pushEntity.getContext().getLastInfo().getOpenFlag())) {
                    return;
                }
                if (pushEntity.getContext().getLastInfo().getOpenFlag().equals("1")) {
                    fanBladeIv.startAnimation(rotateAnimation);
                    ToastUtil.show("净化器已打开");
                } else {
                    fanBladeIv.clearAnimation();
                    ToastUtil.show("净化器已关闭");
                }
                break;
            case 242:
                //设备最后的状态
                DeviceStateEntity entity = (DeviceStateEntity) msg.obj;
                // Last stored state: openFlag "1" starts the spin and anything else clears it,
                // with no toast, unlike code 241.
                if(entity.getData().getOpenFlag().equals("1")){
                    fanBladeIv.startAnimation(rotateAnimation);
                }else{
                    fanBladeIv.clearAnimation();
                }
                break;
            case 236:
                String flag = (String) msg.obj;
                // A local-control push carrying "1" shows the local control icon; any other value
                // hides it.
                if (flag.equals("1")) {
					localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 136:
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 120:
            case 140:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 127:
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Progress is loadNum/countNum scaled to a percentage. Example: countNum "40" and
                // loadNum "10" give 0.25, so the bar is set to 25; loadNum "40" gives exactly 1,
                // which ends loading. Both values must parse as integers. Because the division is
                // float, a count of "0" yields infinity or NaN rather than an exception.
                float countNum = Integer.parseInt(nettyEntity.getCountNum());
                float loadNum = Integer.parseInt(nettyEntity.getLoadNum());
                progressRl.setVisibility(View.VISIBLE);
                mProgressBar.setProgress((int)(100 * (loadNum/countNum)));
                // On completion the panel is hidden and a loading dialog is shown unless one is
                // already up. Keys are fetched after two seconds, the cancel flag is reset so
                // showLoadDiaolog stops prompting, and CanloopEvent(false) is posted.
                if ((loadNum/countNum) == 1) {
                    isLoading = false;
                    progressTv.setText(R.string.load_complete);
                    isShowLearnGuide = true;
                    progressRl.setVisibility(View.GONE);
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {

                    } else {
                        initLoadDialog();
                    }
                    // The delayed fetch reaches code 139, which dismisses the loading dialog and,
                    // with isShowLearnGuide set, shows the learn guide.
                    delayExec(() -> {
                        subsetGetControlKeys();
                        return null;
                    }, 2000);
                    //更换下载提示消息
                    devicesBean.setCancelFlag(0);
                    //发送eventBus
                    EventBus.getDefault().post(new CanloopEvent(isLoading));
                }
                break;
            case 139:
                // The flags are set before either layout is drawn, because showLearn and
                // showControl both read them.
                setIsLearned((Key5Entity) msg.obj);
                if (isLearn) {
                    showLearn();
                } else {
                    showControl();
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // The overlay is shown after a fresh download, or when the saved ziId+"029"
                // preference is true.
                if (isShowLearnGuide || SharedpreferencesUtil.get(ziId+"029")) {
                    //显示学习指导层
                    rl_learn_guide.setVisibility(View.VISIBLE);
                } else {
                    rl_learn_guide.setVisibility(View.GONE);
                }

                break;

        }
    }

    private void initLoadDialog() {
        // Kept in a field so code 139 can dismiss it once the keys arrive.
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    public void onEventMainThread(LearnWhatEvent event) {
    }

    //获取已学习的按键
    private void subsetGetControlKeys(){
        // Fetches the learned keys for this device. Flag 1 sends code 139 with the entity; other
        // flags send 140 and network failures send 120, both carrying the message text, which is
        // shown after the loading dialog is closed.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();

        map.put("deviceId",devicesBean.getId());
        map.put("deviceModel",devicesBean.getDeviceModel());
        map.put("deviceType","029");
        map.put("ziId",ziId);
        util.requestGetByAsy("subset/getControlKeys?",map,new NetWorkUtil.ReqCallBack(){

            @Override
            public void onSuccess(String respone) {
                Key5Entity entity = JSON.parseObject(respone,Key5Entity.class);
                if(1 == entity.getFlag()){
                    //成功
                    Message message = Message.obtain();
                    message.what = 139;
                    message.obj = entity;
                    callBackUiThread(message);

                }else{
                    Message message = Message.obtain();
                    message.what = 140;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 120;
                msg.obj = message;
                callBackUiThread(msg);

            }
        });
    }
    /**
     * Only ever turns flags on. A name missing from the list leaves its flag unchanged, unknown
     * names are skipped, and a null or empty list changes nothing. Example: the list ["power",
     * "speed"] sets openTag and windAddTag.
     */
    private void setIsLearned(Key5Entity entity){
        List<Key5Entity.DataBean> list = entity.getData();
        //设置遥控相关控制按钮的学习状态
        if(list != null && list.size() !=0) {

            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getName();
                switch (name){
                    case "power":
                        openTag = true;
                        break;
                    case "poweroff":
                        closeTag = true;
                        break;
                    case "timer":
                        timeTag = true;
                        break;
                    case "childlock":
                        childlockTag = true;
                        break;
                    case "auto":
                        autoTag = true;
                        break;
                    case "atomize":
                        atomizeTag = true;
                        break;
                    case "sleep":
                        sleepTag = true;
                        break;
                    case "anion":
                        anionTag = true;
                        break;
                    case "sterilize":
                        sterilizeTag = true;
                        break;
                    case "speed":
                        windAddTag = true;
                        break;
                    case "windspeedreduction":
                        windReduceTag = true;
                        break;
                    default:

                        break;
                }
            }


        }


    }


    /**
     * 删除子设备
     *
     * @param deviceType
     * @param ziId
     */
    private void deleteChildDevice(String deviceType, String ziId) {
        // Sends the bean's own id, model and type together with the given ziId. Flag 1 sends code
        // 23, which shows a toast and closes the activity after two seconds; any failure shows a
        // toast via code 24.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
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
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 24;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Device-state push; the raw JSON is handed on and parsed in code 241, where other devices are
     * filtered out.
     */
    public void onEventMainThread(AppControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        callBackUiThread(message);
    }

    /**
     * Local-control push; code 236 reads the raw text as the flag that shows or hides the local
     * control icon.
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
     * Download progress push. It is parsed here only to drop other device types, then parsed again
     * in code 127.
     */
    public void onEventMainThread(LoadEvent event) {
        String msg = event.getMsg();
        NettyEntity nettyEntity = JSON.parseObject(msg, NettyEntity.class);
        if (nettyEntity.getDeviceType().equals("029")) {
            LogUtils.INSTANCE.e("nettyUtilFan",msg);
            Message message = new Message();
            message.what = 127;
            message.obj = msg;
            callBackUiThread(message);
        }
    }


    /**
     * Learn layout: the function button text is set to save and then hidden, the top banner and
     * learning hint are shown, and all keys are enabled at full opacity so unlearned keys can be
     * clicked. Finally the next key to learn is highlighted.
     */
    private void showLearn(){

        //动画初始化
        mAlphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(),R.anim.alpha_anim_device);
        mTitleView.setHeadFuntionTxt(com.mivoria.z1.R.string.save);
        mTitleView.setHeadFuntionGone();
        fanTopLl.setVisibility(View.VISIBLE);
        learningLl.setVisibility(View.VISIBLE);
        setLearnAlph();
        showLearnInstruction();
    }
    /**
     * Picks the first unlearned key in a fixed order: power, poweroff, speed, windspeedreduction,
     * childlock, auto, timer, atomize, sleep, anion, sterilize. Example: with only power and
     * poweroff learned, the hint names the wind-plus key and its background pulses.
     */
    private void showLearnInstruction(){

        if(!openTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.open);
            openFanBg.startAnimation(mAlphaAnimation);
        }else if(!closeTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(getString(R.string.close));
            closeFanBg.startAnimation(mAlphaAnimation);
        }else if(!windAddTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("风速"+"+");

            windAddBg.startAnimation(mAlphaAnimation);
        }else if(!windReduceTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("风速"+"-");

            windReduceBg.startAnimation(mAlphaAnimation);
        }else if(!childlockTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("童锁");
            childlockBg.startAnimation(mAlphaAnimation);
        }else if(!autoTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("自动");
            autoBg.startAnimation(mAlphaAnimation);
        }else if(!timeTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.time);
            timingBg.startAnimation(mAlphaAnimation);
        }else if(!atomizeTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("雾化");
            atomizeBg.startAnimation(mAlphaAnimation);
        }else if(!sleepTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("睡眠");
            sleepBg.startAnimation(mAlphaAnimation);
        }else if(!anionTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("负离子");
            anionBg.startAnimation(mAlphaAnimation);
        }else if(!sterilizeTag){
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText("杀菌");
            sterilizeBg.startAnimation(mAlphaAnimation);
        }else{
            // When every key is learned, it falls back to pointing at the power key.
            clearAlph();
            learningLl.setVisibility(View.VISIBLE);
            learnInstruction.setText(R.string.open);
            openFanBg.startAnimation(mAlphaAnimation);
        }
    }

    /**
     * Stops the pulse on every key background, so at most one pulses after showLearnInstruction
     * runs.
     */
    private void clearAlph(){
        timingBg.clearAnimation();
        atomizeBg.clearAnimation();
        anionBg.clearAnimation();
        sterilizeBg.clearAnimation();
        windAddBg.clearAnimation();
        windReduceBg.clearAnimation();
        sleepBg.clearAnimation();
        autoBg.clearAnimation();
        childlockBg.clearAnimation();
        openFanBg.clearAnimation();
        closeFanBg.clearAnimation();
    }
    private void setLearnAlph(){

        // The wind icons are restored too, because showControl dims them together with their
        // labels.
        windAddIv.setAlpha(1f);
        windReduceIv.setAlpha(1f);

        openFan.setAlpha(1f);
        openFan.setEnabled(true);

        timing.setAlpha(1f);
        timing.setEnabled(true);

        atomize.setAlpha(1f);
        atomize.setEnabled(true);

        anion.setAlpha(1f);
        anion.setEnabled(true);

        sterilize.setAlpha(1f);
        sterilize.setEnabled(true);

        windAdd.setAlpha(1f);
        windAdd.setEnabled(true);

        windReduce.setAlpha(1f);
        windReduce.setEnabled(true);

        sleep.setAlpha(1f);
        sleep.setEnabled(true);

        auto.setAlpha(1f);
        auto.setEnabled(true);

        childlock.setAlpha(1f);
        childlock.setEnabled(true);

        closeFan.setAlpha(1f);
        closeFan.setEnabled(true);
    }

    /**
     * Control layout: the function button returns to the more icon and the learn banners are
     * hidden. Each key is enabled at full opacity only if its flag is set; otherwise it is dimmed
     * to 0.5 and disabled.
     */
    private void showControl(){
        clearAlph();
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setHeadFuntionTxtGone();
        fanTopLl.setVisibility(View.GONE);
        learningLl.setVisibility(View.GONE);

        if(!openTag){
            openFan.setAlpha(0.5f);
            openFan.setEnabled(false);
        }else{
            openFan.setAlpha(1f);
            openFan.setEnabled(true);
        }

        if(!closeTag){
            closeFan.setAlpha(0.5f);
            closeFan.setEnabled(false);
        }else{
            closeFan.setAlpha(1f);
            closeFan.setEnabled(true);
        }
        if(!timeTag){
            timing.setAlpha(0.5f);
            timing.setEnabled(false);
        }else{
            timing.setAlpha(1f);
            timing.setEnabled(true);
        }
        if(!atomizeTag){
            atomize.setAlpha(0.5f);
            atomize.setEnabled(false);
        }else{
            atomize.setAlpha(1f);
            atomize.setEnabled(true);
        }

        if(!anionTag){
            anion.setAlpha(0.5f);
            anion.setEnabled(false);
        }else{
            anion.setAlpha(1f);
            anion.setEnabled(true);
        }
        if(!sterilizeTag){

            sterilize.setAlpha(0.5f);
            sterilize.setEnabled(false);
        }else{
            sterilize.setAlpha(1f);
            sterilize.setEnabled(true);
        }

        // The wind keys also dim or restore their icons, keeping label and icon in step.
        if(!windAddTag){
            windAdd.setAlpha(0.5f);
            windAddIv.setAlpha(0.5f);
            windAdd.setEnabled(false);
        }else{
            windAdd.setAlpha(1f);
            windAddIv.setAlpha(1f);
            windAdd.setEnabled(true);
        }
        if(!windReduceTag){

            windReduce.setAlpha(0.5f);
            windReduceIv.setAlpha(0.5f);
            windReduce.setEnabled(false);
        }else{
            windReduce.setAlpha(1f);
            windReduceIv.setAlpha(1f);
            windReduce.setEnabled(true);
        }
        if(!sleepTag){
            sleep.setAlpha(0.5f);
            sleep.setEnabled(false);
        }else{
            sleep.setAlpha(1f);
            sleep.setEnabled(true);
        }
        if(!autoTag){

            auto.setAlpha(0.5f);
            auto.setEnabled(false);
        }else{
            auto.setAlpha(1f);
            auto.setEnabled(true);
        }
        if(!childlockTag){
            childlock.setAlpha(0.5f);
            childlock.setEnabled(false);
        }else{
            childlock.setAlpha(1f);
            childlock.setEnabled(true);
        }
    }

    /**
     * Stores the current device's codes in the code library under the given name. Flag 1 shows a
     * saved toast via 85; anything else shows the message via 86.
     */
    private void infraredHistoryAdd(String name,String model) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("name", name);
        util.requestPostByAsynewApi("infrared/history/add?", map, new NetWorkUtil.ReqCallBack() {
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
                Message msg = Message.obtain();
                msg.what = 86;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep it reachable.
     * handleMessage forwards to callBackUiThread.
     */
    private static class UIHandle extends Handler {

        WeakReference<AirCleanerFragment> weakReference;

        public UIHandle(AirCleanerFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }



}
