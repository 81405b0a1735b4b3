/*
 * Shows one curtain device and controls it inside a host activity. When the device is paired, the
 * related curtain or sheer on the same window is controlled too. Open, stop, close, travel
 * position, reverse, voice, rename and delete requests all go through NetWorkUtil. initView copies
 * the device fields from devicesBean once, and onResume fetches the last reported state every time
 * the fragment is shown. Server replies, EventBus pushes and local actions all end in
 * callBackUiThread. It switches on a message code and updates the views and the shared fields
 * openFlag, relatedOpenFlag, voiceFlag, relatedStatus and addressId.
 */
package com.mivoria.z1.version5.curtainandWindow;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.AdditionEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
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
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.new433.curtain.CurtainsStepOneActivity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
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
import java.util.List;

/**
 * .控制窗帘（激活后控制）
 */
public class Curtain5Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Voice toggle. A click resets its checked state from voiceFlag, and the state only changes
     * for real once the server confirms with code 87.
     */
    private CheckBox childVoiceCb;
    /**
     * Room name label. It is first set from addressId and is updated when ModifyRoomActivity
     * returns with request code 1009.
     */
    private TextView childPosition;
    /**
     * Picture for the single-panel view. Its checked state mirrors the open flag ("1" checked) of
     * this device when it is not paired.
     */
    private CheckBox childPicture;
    /**
     * Panel with both curtain and sheer button rows. setPicState makes it visible only when
     * relatedStatus is "1", and then hides ll_show_one.
     */
    private RelativeLayout rl_show_all;
    private LinearLayout ll_show_one;
    /**
     * Status text. When paired it shows the combined state from setBlindState; otherwise it shows
     * deviceName followed by an opened or closed suffix.
     */
    private TextView tv_state;
    /**
     * openFlag belongs to this device and relatedOpenFlag to the related one. "1" means open. Both
     * start empty, and setBlindDateChanged treats any value other than "1" as closed, so before any
     * state arrives both count as closed.
     */
    private String openFlag = "", relatedOpenFlag = "";
    /**
     * curtainId is this device and relatedId is its partner, which the curtain and sheer rows
     * target. addressId changes after a room move, either through code 169 or through
     * onActivityResult.
     */
    private String curtainId, addressId, ziId, relatedId;
    private ImageView localControlIv;
    /**
     * Created lazily by initLoadDialog and reused for every later request.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Chooses which controls are visible, which menu items appear, which re-add screen opens and
     * whether the "all" buttons send one combined command.
     */
    private String deviceModel;
    private TextView tv_brightness;
    private SeekBar brightNessSb;
    /**
     * Kept in a field so that reverseBlind can dismiss the menu when the reverse succeeds.
     */
    private DeviceBottomDialog dialog2;
    private TitleView mTitleView;
    /**
     * Fallback title used when the bean's name is empty. It is also the prefix of the
     * single-device status text.
     */
    private String deviceName = "窗帘";
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * "1" means paired and shows both rows. "-1" makes setPicState offer to add the other panel.
     * Both answers of that prompt set it to "0".
     */
    private String relatedStatus;
    /**
     * "1" means voice is on. It is replaced only by a confirmed setVoice response in case 87.
     */
    private String voiceFlag;
    private UIHandle mHandler;
    /**
     * Index into the host activity's device list. It is used only when devicesBean was not
     * supplied.
     */
    private int curPos;
    /**
     * Per the comments in onClick, "0" is a curtain and "1" is a sheer. It decides which row maps
     * to curtainId and which to relatedId.
     */
    private String blindType;

    /**
     * Stores the bean and index in plain fields and also in the arguments bundle, so a recreated
     * page gets them back. initView covers a null devicesBean by asking the host activity for the
     * bean at curPos.
     */
    public static Curtain5Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        Curtain5Fragment fragment = new Curtain5Fragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);


        // Only this exact message closes the host activity; any other EventBusEntity is just
        // logged. The null check covers a fragment that is no longer attached.
        if (msg.equals("Curtai4Activity")) {

            if (getActivity() != null) {

                getActivity().finish();

            }
        }

    }

    /**
     * 消息队列里有数据发过来
     *
     * @param message
     */
    public void onEventMainThread(LocalControlEvent message) {
        String msg = message.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // Re-posts the push to mHandler with code 236. The visibility change then runs later from
        // the handler queue instead of inside the EventBus delivery.
        Message msgCallBack = new Message();
        msgCallBack.what = 236;
        msgCallBack.obj = msg;
        mHandler.sendMessage(msgCallBack);
    }

    /**
     * APP 控制同步
     *
     * @param message
     */
    public void onEventMainThread(AppControlEvent message) {
        String msg = message.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // Re-posts the raw JSON payload with code 241. Case 241 parses it into a NettyEntity and
        // applies it only to device type "009".
        Message msgCallBack = new Message();
        msgCallBack.what = 241;
        msgCallBack.obj = msg;
        mHandler.sendMessage(msgCallBack);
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
        // Registration lasts from onCreate to onDestroy, so pushes keep arriving while the view is
        // torn down and rebuilt.
        EventBus.getDefault().register(this);
        // Created in onCreate with the no-argument Handler constructor. It binds to the looper of
        // the thread that runs onCreate.
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root layout's params are not taken from the container.
        View view = View.inflate(getActivity(), R.layout.activity_curtain4, null);
        initView(view);
        return view;
    }

    private void initView(View view) {

        // devicesBean is null only when getInstance was not used. It is recovered only from
        // DeviceControlByRoomActivity, and the getters below require it to be non-null by this
        // point.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        ziId = devicesBean.getZiId();
        curtainId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        deviceModel = devicesBean.getDeviceModel();

        String address = AddressNameUtil.getAddressName(addressId);
        voiceFlag = devicesBean.getVoiceFlag();

        blindType = devicesBean.getBlindType();
        relatedId = devicesBean.getRelatedId();
        //参数中带有关联状态时优先使用
        if (getArguments() != null && getArguments().get("relatedStatus") != null) {
            relatedStatus = getArguments().get("relatedStatus").toString();
        } else {
            relatedStatus = devicesBean.getRelatedStatus();
        }
        tv_state = view.findViewById(R.id.tv_state);

        childPosition = view.findViewById(R.id.tv_child_position);
        brightNessSb = view.findViewById(R.id.sb_lightness);
        tv_brightness = view.findViewById(R.id.tv_brightness);
        LinearLayout ll_light_control = view.findViewById(R.id.ll_light_control);
        TextView tvAiState = view.findViewById(R.id.tv_ai_state);
        TextView tvAiModelName = view.findViewById(R.id.tv_ai_modelname);
        childVoiceCb = view.findViewById(R.id.tv_child_voice);
        DeviceCollectCheckBox collectCheck = view.findViewById(R.id.tv_device_collect);
        // The collect checkbox receives the bean directly and handles its own clicks.
        collectCheck.setDevicesBean(devicesBean);
        childPicture = view.findViewById(R.id.iv_child_picture);
        TextView tv_first_control = view.findViewById(R.id.tv_first_control);
        TextView tv_second_control = view.findViewById(R.id.tv_second_control);
        TextView tv_third_control = view.findViewById(R.id.tv_third_control);
        // Curtain row; onClick sends these to curtainId when blindType is "0" and to relatedId
        // otherwise.
        TextView iv_first_control = view.findViewById(R.id.tv_first_control_chuanglian);
        TextView iv_second_control = view.findViewById(R.id.tv_second_control_chuanglian);
        TextView iv_third_control = view.findViewById(R.id.tv_third_control_chuanglian);
        // Sheer row; this is the mirror of the curtain row, sent to curtainId only when blindType
        // is "1".
        TextView tv_first_control_shalian = view.findViewById(R.id.tv_first_control_shalian);
        TextView tv_second_control_shalian = view.findViewById(R.id.tv_second_control_shalian);
        TextView tv_third_control_shalian = view.findViewById(R.id.tv_third_control_shalian);

        // "All" row. Model "4" sends one combined command; other models send the same command
        // separately to both ids.
        TextView tv_first_control_all = view.findViewById(R.id.tv_first_control_all);
        TextView tv_second_control_all = view.findViewById(R.id.tv_second_control_all);
        TextView tv_third_control_all = view.findViewById(R.id.tv_third_control_all);
        localControlIv = view.findViewById(R.id.iv_local_control);
        ll_show_one = view.findViewById(R.id.ll_show_one);
        rl_show_all = view.findViewById(R.id.rl_show_all);

        // 监听事件
        childVoiceCb.setOnClickListener(this);
        tv_first_control.setOnClickListener(this);
        tv_second_control.setOnClickListener(this);
        tv_third_control.setOnClickListener(this);
        iv_first_control.setOnClickListener(this);
        iv_second_control.setOnClickListener(this);
        iv_third_control.setOnClickListener(this);

        tv_first_control_shalian.setOnClickListener(this);
        tv_second_control_shalian.setOnClickListener(this);
        tv_third_control_shalian.setOnClickListener(this);
        tv_first_control_all.setOnClickListener(this);
        tv_second_control_all.setOnClickListener(this);
        tv_third_control_all.setOnClickListener(this);


        mTitleView = view.findViewById(R.id.title_light4);

        // getDeviceName must not be null. An empty name falls back to the default title.
        if (devicesBean.getDeviceName().isEmpty()) {


            deviceName = "窗帘";

            mTitleView.setHead(deviceName);

        } else {
            deviceName = devicesBean.getDeviceName();
            mTitleView.setHead(deviceName);
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.clearBackGroud();

        //打开设备操作菜单
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {

                // In a virtual home the whole menu is blocked before any dialog is built.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }

                // The dialog reports the chosen item as a number. Only the numbers with a case
                // below act, and each one may re-check for a virtual device via ziId.
                dialog2 = new DeviceBottomDialog(getContext(), position -> {
                    switch (position) {

                        case 1:  //删除设备
                            // The device is deleted only when the confirm dialog reports position
                            // 1; any other position just closes the dialog.
                            ConfirmDialog dialog = new ConfirmDialog(getContext(), position1 -> {
                                if (position1 == 1) {
                                    subsetDelete();
                                }
                            });
                            dialog.setContent(R.string.sure_delete_device);
                            dialog.setCancleBtn(R.string.cancel);
                            dialog.setSureBtn(R.string.sure);
                            dialog.setCancelable(false);
                            dialog.show();
                            break;
                        case 2:  //修改房间
                            if (AddressNameUtil.isVirtual(ziId)) {
                                VirtualHouseUtils.INSTANCE.showTips();
                                return;
                            }
                            Intent intent2 = new Intent(getActivity(), ModifyRoomActivity.class);
                            intent2.putExtra("ziId", ziId);
                            intent2.putExtra("deviceType", "009");
                            intent2.putExtra("deviceModel", deviceModel);
                            intent2.putExtra("addressId", addressId);
                            intent2.putExtra("deviceId", curtainId);
                            // Request code 1009 is the one onActivityResult matches to refresh the
                            // room label and addressId.
                            startActivityForResult(intent2, 1009);
                            break;
                        case 3:  //语音申明
                            Intent intent3 = new Intent(getContext(), VoiceDeclareActivity.class);
                            intent3.putExtra("tag", "009");
                            intent3.putExtra("blindType", blindType);
                            intent3.putExtra("relatedStatus", relatedStatus);
                            startActivity(intent3);
                            break;
                        case 4: //重新添加
                            if (AddressNameUtil.isVirtual(ziId)) {
                                VirtualHouseUtils.INSTANCE.showTips();
                                return;
                            }
                            gotoReAddCurtain();
                            break;
                        case  5:     //修改设备名称
                            if (AddressNameUtil.isVirtual(ziId)) {
                                VirtualHouseUtils.INSTANCE.showTips();
                                return;
                            }
                            ConfirmNameDialog nameDialog = new ConfirmNameDialog(getContext(), (position11, positioName) -> {
                                if (position11 == 1) {
                                    // The trim check rejects blank names, but subsetModify
                                    // receives the original untrimmed text.
                                    if (!TextUtils.isEmpty(positioName.trim())) {

                                        subsetModify(positioName);
                                    }

                                }
                            });
                            // The name field is limited to 12 ems, and the current title is
                            // preloaded as the old name.
                            nameDialog.setMaxEms(12);
                            nameDialog.setOldName(mTitleView.getHead());
                            nameDialog.setContent("修改设备名称");
                            nameDialog.setCancleBtn(R.string.cancel);
                            nameDialog.setSureBtn(R.string.sure);
                            nameDialog.setCancelable(false);
                            nameDialog.show();

                            break;
                        case  7:  //修改其它名称
                            Intent intent4 = new Intent(getContext(), DeviceOtherNameActivity.class);
                            intent4.putExtra("ziId", ziId);
                            intent4.putExtra("deviceType", devicesBean.getDeviceType());
                            intent4.putExtra("deviceModel", devicesBean.getDeviceModel());
                            intent4.putExtra("addressId", devicesBean.getAddressId());
                            intent4.putExtra("deviceId", devicesBean.getId());
                            startActivity(intent4);
                            break;
                        case  9:   //窗帘纱帘 反转
                            ConfirmDialog reverseDialog = new ConfirmDialog(getContext(), position1 -> {
                                if (position1 == 1) {
                                    reverseBlind();
                                }
                            });
                            reverseDialog.setContent(R.string.blind_reverse);
                            reverseDialog.setCancleBtn(R.string.cancel);
                            reverseDialog.setSureBtn(R.string.sure);
                            reverseDialog.setCancelable(false);
                            reverseDialog.show();
                            break;
                    }
                });
                // A paired device gets the paired texts and setLearn. A single device gets texts
                // chosen by blindType that offer to add the other kind of panel.
                if (relatedStatus.equals("1")) {
                    dialog2.setContent(R.string.modify_curtains);
                    dialog2.setLearn();
                    dialog2.setSureBtnTxt(R.string.delete_curtains);
                } else {
                    if (blindType.equals("1")) {
                        dialog2.setContent(R.string.modify_shalian);
                        dialog2.setLearnTxt(R.string.add_chuanglian);
                        dialog2.setSureBtnTxt(R.string.delete_shalian);
                    } else {
                        dialog2.setContent(R.string.modify_chuanglian);
                        dialog2.setLearnTxt(R.string.add_shalian);
                        dialog2.setSureBtnTxt(R.string.delete_chuanglian);
                    }
                }
                // Models "2" and "5" also call setLearn, whatever the pairing state.
                if (deviceModel.equals("2") || deviceModel.equals("5")) {
                    dialog2.setLearn();
                }

                // getReverse returns a nullable Boolean, so the reverse item (position 9) is added
                // only when it is explicitly true.
                if (devicesBean.getReverse() != null && devicesBean.getReverse()) {
                    dialog2.setItemReverse("控制换向");
                }
                dialog2.setModifyName("修改设备名称");
                if (devicesBean.isPairingKineticSwitch()) {
                    dialog2.setItem8("配对动能开关");
                }
                dialog2.setCancelable(false);
                // Pins the menu to the bottom edge and stretches it to full width before it is
                // shown.
                Window win = dialog2.getWindow();
                win.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                win.setAttributes(lp);
                dialog2.show();
            }

            @Override
            public void onFunctionText() {

            }
        });


        // Models "5" and "6" hide the voice toggle and the travel slider. Model "2" shows the
        // slider. Every other model hides the slider and keeps the voice toggle.
        if (deviceModel.equals("5") || deviceModel.equals("6"))
        {
            childVoiceCb.setVisibility(View.GONE);
            ll_light_control.setVisibility(View.GONE);
            tv_brightness.setVisibility(View.GONE);
        } else if (deviceModel.equals("2")) {
            ll_light_control.setVisibility(View.VISIBLE);
            tv_brightness.setVisibility(View.VISIBLE);
        } else {
            ll_light_control.setVisibility(View.GONE);
            tv_brightness.setVisibility(View.GONE);

        }
        childPosition.setText(address);
        tvAiState.setText(AddressNameUtil.getAiNameAndState(ziId));
        tvAiModelName.setText(devicesBean.getModelName());
        // voiceFlag must be non-null here. Only "1" counts as on.
        if (voiceFlag.equals("1")) {
            childVoiceCb.setChecked(true);
        } else {
            childVoiceCb.setChecked(false);
        }
        tv_state.setVisibility(View.VISIBLE);

        // Runs last so the picture and panels reflect relatedStatus. For "-1" it also opens the
        // add-other-panel prompt straight away.
        setPicState();

        brightNessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int i, boolean b) {
                LogUtils.INSTANCE.i("Curtain5Fragment", "onProgressChanged()" + i);
                tv_brightness.setText(i + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.INSTANCE.i("Curtain5Fragment", "onStopTrackingTouch()" + seekBar.getProgress());
                // subsetControl puts the progress into the body as {"value":"<n>"} for the
                // travelControl key only.
                subsetControl("travelControl", curtainId, seekBar.getProgress());
            }
        });
    }

    /**
     * .重新添加窗帘设备
     */
    private void gotoReAddCurtain() {
        Intent intent;
        // Models "1" and "3" go to CurtainAndWindowClickActivity; all other models go to
        // CurtainsStepOneActivity.
        if (deviceModel.equals("1") || deviceModel.equals("3")) {
            intent = new Intent(getContext(), CurtainAndWindowClickActivity.class);
        } else {
            intent = new Intent(getContext(), CurtainsStepOneActivity.class);
        }

        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "009");
        // subtype and largeClass get the opposite of blindType. For a sheer ("1") both extras are
        // "0", so the flow adds the other kind of panel.
        if (blindType.equals("1")) {
            intent.putExtra("subtype", "0");
            intent.putExtra("largeClass", "0");
        } else {
            intent.putExtra("subtype", "1");
            intent.putExtra("largeClass", "1");
        }
        intent.putExtra("addressId", addressId);
        intent.putExtra("deviceModel", deviceModel);

        // Passes curtainId as relatedId together with the re-add flag, so the next screen can link
        // the new device to this one.
        intent.putExtra("isReAddCurtain", true);
        intent.putExtra("relatedId", curtainId);
        startActivity(intent);
    }

    /**
     * 根据关联状态更新状态图片
     */
    private void setPicState() {

        // "-1" shows the single view with a prompt only when the model is not "5". Model "5" with
        // "-1" falls through to the plain single-view branch at the end.
        if (relatedStatus.equals("-1") && !deviceModel.equals("5")) {

            ll_show_one.setVisibility(View.VISIBLE);
            rl_show_all.setVisibility(View.GONE);
            // Only when isBaseZhiKong is true does a sheer get its own picture. Otherwise every
            // single device shows the curtain picture.
            if (AppIdUtil.isBaseZhiKong()) {
                //如果是纱帘，设置纱帘的状态图
                if (blindType.equals("1")) {
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_shalian_open_close));
                } else {
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
                }
            } else {
                childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
            }
            //提示添加同一窗户的另一窗帘
            ConfirmNextDialog nextDialog = new ConfirmNextDialog(getContext(), position -> {
                // Both answers set relatedStatus to "0", so later menus and pushes use the
                // unpaired paths. Position 1 also starts the re-add flow.
                switch (position) {
                    case 0:
                        relatedStatus = "0";
                        break;
                    case 1:  //重新添加
                        relatedStatus = "0";
                        gotoReAddCurtain();
                        break;

                }
            });
            // Chooses the text by blindType, so a sheer is offered a curtain and a curtain a sheer,
            // whatever the device name.
            if (blindType.equals("1")) {
                nextDialog.setContent(R.string.is_add_chuanglian);
            } else {
                nextDialog.setContent(R.string.is_add_shalian);
            }
            nextDialog.setTopTxt(R.string.same_window);
            nextDialog.setCancleBtn(R.string.no_add);
            nextDialog.setSureBtn(R.string.rec_add);
            nextDialog.setCancelable(false);
            nextDialog.show();
        } else if (relatedStatus.equals("1")) {
            ll_show_one.setVisibility(View.GONE);
            rl_show_all.setVisibility(View.VISIBLE);
        } else {
            ll_show_one.setVisibility(View.VISIBLE);
            rl_show_all.setVisibility(View.GONE);
            if (AppIdUtil.isBaseZhiKong()) {
                //如果是纱帘，设置纱帘的状态图
                if (blindType.equals("1")) {
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_shalian_open_close));
                } else {
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
                }
            } else {
                childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so state is refreshed after returning from the rename, room, voice
        // or re-add screens.
        queryDeviceLastInfo(curtainId, "009");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it the bus would keep a reference to
        // the fragment and keep delivering to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 查询上次上报状态
     */
    private void queryDeviceLastInfo(String deviceIds, String deviceType) {
        // GET request whose query carries device id, type, model and ziId. A reply flag of 1 sends
        // the parsed entity as code 242; any other flag or a transport failure sends code 243 with
        // a message.
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceIds);
        map.put("deviceType", deviceType);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        mNetWorkUtil.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity entity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == entity.getFlag()) {
                    // The handler is used only to obtain the Message. The message is passed
                    // straight to callBackUiThread, so the UI work runs on whichever thread
                    // NetWorkUtil calls onSuccess on.
                    Message msg = mHandler.obtainMessage(242);
                    msg.obj = entity;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {

                    Message msg = mHandler.obtainMessage(243);
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(243);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    /**
     * .删除设备
     */
    private void subsetDelete() {
        // The loader is shown before the POST. Code 63 dismisses it, shows the deleted toast and
        // finishes via delayFinish(1000). A rejection or failure is reported through code 170.
        initLoadDialog();
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", curtainId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "009");
        map.put("ziId", ziId);
        mNetWorkUtil.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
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

    /**
     * .纱帘，窗帘 换向
     */
    private void reverseBlind() {
        // Sends the "reverse" operation with waitReturn "true", so the reply reflects the device's
        // answer. The loader covers the whole round trip.
        AdditionEntity addEntity = new AdditionEntity();
        String body = "{}";

        ShakeUtil.setShake();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", curtainId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "009");
        map.put("ziId", ziId);
        map.put("oper", "reverse");
        map.put("waitReturn", "true");
        map.put("isVirtual", devicesBean.isVirtual());
        initLoadDialog();
        instans.requestPostByAsyBody("subset/control?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    // On success the loader and the bottom menu that started this are both
                    // dismissed, then a success toast is shown.
                    dismissLoadDialog();
                    if (dialog2 != null && dialog2.isShowing()) {
                        dialog2.dismiss();
                    }

                    ToastUtil.show("控制成功");

                } else {
                    dismissLoadDialog();
                    Message msg = mHandler.obtainMessage(170);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                dismissLoadDialog();
                Message msg = mHandler.obtainMessage(170);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    // 控制按钮及语音开关点击
    @Override
    public void onClick(View v) {
        // Every control button vibrates through ShakeUtil first. Success gives no feedback here;
        // new state arrives by the 241 push or the next onResume query.
        switch (v.getId()) {
            case R.id.tv_first_control:
                ShakeUtil.setShake();

                subsetControl("open", curtainId, 0);

                break;
            case R.id.tv_second_control:
                ShakeUtil.setShake();
                subsetControl("stop", curtainId, 0);

                break;
            case R.id.tv_third_control:
                ShakeUtil.setShake();
                subsetControl("close", curtainId, 0);
                break;
            case R.id.tv_first_control_chuanglian:
                ShakeUtil.setShake();
                // Example: blindType "1" means this device is a sheer. Opening from the curtain
                // row then sends "open" with relatedId, the paired curtain.
                if (blindType.equals("0")) { //0 窗帘   1 纱帘
                    subsetControl("open", curtainId, 0);
                } else {
                    subsetControl("open", relatedId, 0);
                }

                break;
            case R.id.tv_second_control_chuanglian:
                ShakeUtil.setShake();

                if (blindType.equals("0")) {  //0 窗帘   1 纱帘
                    subsetControl("stop", curtainId, 0);
                } else {
                    subsetControl("stop", relatedId, 0);
                }

                break;
            case R.id.tv_third_control_chuanglian:
                ShakeUtil.setShake();

                if (blindType.equals("0")) {  //0 窗帘   1 纱帘
                    subsetControl("close", curtainId, 0);
                } else {
                    subsetControl("close", relatedId, 0);
                }

                break;
            case R.id.tv_first_control_shalian:
                ShakeUtil.setShake();
                if (blindType.equals("1")) {  //0 窗帘   1 纱帘
                    subsetControl("open", curtainId, 0);
                } else {
                    subsetControl("open", relatedId, 0);
                }

                break;
            case R.id.tv_second_control_shalian:
                ShakeUtil.setShake();
                if (blindType.equals("1")) {  //0 窗帘   1 纱帘
                    subsetControl("stop", curtainId, 0);
                } else {
                    subsetControl("stop", relatedId, 0);
                }

                break;
            case R.id.tv_third_control_shalian:
                ShakeUtil.setShake();
                if (blindType.equals("1")) {  //0 窗帘   1 纱帘
                    subsetControl("close", curtainId, 0);
                } else {
                    subsetControl("close", relatedId, 0);
                }

                break;

            case R.id.tv_first_control_all:
                ShakeUtil.setShake();
                // Model "4" takes one combined "allOpen" on this device. Other models get two
                // independent "open" requests, so one can succeed while the other fails.
                if (deviceModel.equals("4")) {
                    subsetControl("allOpen", curtainId, 0);
                } else {
                    subsetControl("open", curtainId, 0);
                    subsetControl("open", relatedId, 0);
                }

                break;
            case R.id.tv_second_control_all:
                ShakeUtil.setShake();
                if (deviceModel.equals("4")) {
                    subsetControl("allStop", curtainId, 0);
                } else {
                    subsetControl("stop", curtainId, 0);
                    subsetControl("stop", relatedId, 0);
                }
                break;
            case R.id.tv_third_control_all:
                ShakeUtil.setShake();
                if (deviceModel.equals("4")) {
                    subsetControl("allClose", curtainId, 0);
                } else {
                    subsetControl("close", curtainId, 0);
                    subsetControl("close", relatedId, 0);
                }
                break;

            case R.id.tv_child_voice:
                // On a virtual device the checkbox's own toggle from this click is undone, and
                // only the tip is shown.
                if (devicesBean.isVirtual()) {
                    childVoiceCb.setChecked(!childVoiceCb.isChecked());
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                ShakeUtil.setShake();
                // Clicking a CheckBox toggles it, so it is put back to voiceFlag. The real change
                // happens only after the dialog is confirmed and the server agrees (code 87).
                if (voiceFlag.equals("1")) {
                    childVoiceCb.setChecked(true);
                } else {
                    childVoiceCb.setChecked(false);
                }
                ConfirmDialog vioceDialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            // Confirming asks for the opposite of the current flag. If voiceFlag
                            // is "1" this sends "0"; any other value sends "1".
                            if (voiceFlag.equals("1")) {
                                subseSetVoice("0");
                            } else {
                                subseSetVoice("1");
                            }
                        }
                    }
                });
                // The dialog text offers to turn voice on unless voiceFlag is exactly "1".
                if (!voiceFlag.equals("1")) {
                    vioceDialog.setContent(R.string.open_voice);
                } else {
                    vioceDialog.setContent(R.string.close_voice);
                }
                vioceDialog.setCancleBtn(R.string.cancel);
                vioceDialog.setSureBtn(R.string.sure);
                vioceDialog.setCancelable(false);
                vioceDialog.show();
                break;

        }

    }

    /**
     * @param vale 设置指令参数
     */
    private void subsetControl(final String key, String deviceId, Integer vale) {

        AdditionEntity addEntity = new AdditionEntity();

        // All commands except travelControl send an empty JSON object. vale is ignored for them,
        // which is why callers pass 0.
        String body = "{}";

        if (vale != null && key.equals("travelControl")) {
            // Example: progress 60 builds the body {"value":"60"}, with the number as a JSON
            // string.
            body = "{\"value\":\"" + vale + "\"}";
        }
        ShakeUtil.setShake();

        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "009");
        map.put("ziId", ziId);
        map.put("oper", key);
        map.put("waitReturn", "true");
        map.put("isVirtual", devicesBean.isVirtual());

        // Only rejections (flag not 1) and transport failures are reported, as code 170 toasts. A
        // successful command changes no view here.
        instans.requestPostByAsyBody("subset/control?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 != entty.getFlag()) {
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
     * @param flag 是否需要开启语音 0 关闭  1 开启
     */
    private void subseSetVoice(final String flag) {

        // The loader is dismissed in both callbacks. On success code 87 carries the requested flag
        // so voiceFlag is updated only after the server accepts. A server rejection is toasted
        // here directly.
        initLoadDialog();
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", curtainId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "009");
        map.put("ziId", ziId);
        map.put("voiceFlag", flag);
        mNetWorkUtil.requestPostByAsyBody("subset/setVoice?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                dismissLoadDialog();
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(87);
                    msg.obj = flag;
                    callBackUiThread(msg);
                } else {
                    ToastUtil.show(entty.getMsg());
                }
            }

            @Override
            public void onFail(String message) {
                dismissLoadDialog();
                Message msg = mHandler.obtainMessage(88);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * .主线程执行 根据传递过来的参数 改变控件的状态
     *
     * @param msg
     */
    private void callBackUiThread(Message msg) {
        // Single place where all outcomes become view changes. It is reached both from UIHandle
        // for EventBus pushes and directly from network callbacks.
        switch (msg.what) {

            // 删除成功
            case 63:
                dismissLoadDialog();
                ToastUtil.show(R.string.Delete_successful);
                // Finishes the host screen after a delay of 1000 passed to delayFinish, so the
                // toast appears before the screen closes.
                delayFinish(1000);
                break;
            //修改名称成功
            case 71:
                // subsetModify has already written the new name into devicesBean, so the title
                // reads it back from there.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 72:   //提示修改失败
                ToastUtil.show((String) msg.obj);
                break;
            case 77:
                ToastUtil.show((String) msg.obj);
                break;
            case 236:  //本地控制推送
                // Only the text "1" shows the local-control icon. Any other push value hides it.
                if (((String) msg.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 241: //APP 控制同步
                NettyEntity entity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // deviceIds is a comma-separated list. The split does not trim, so an id must
                // match exactly to be found.
                List<String> list = Arrays.asList(entity.getDeviceIds().split(","));
                if (entity.getDeviceType() != null && entity.getDeviceType().equals("009")) {
                    // relatedId is re-read from the bean before matching. A push that names both
                    // ids updates both flags. An openFlag other than "1" or "0" leaves the stored
                    // flag unchanged.
                    if (relatedStatus.equals("1")) {
                        relatedId = devicesBean.getRelatedId();
                        if (list.contains(curtainId)) {
                            if (entity.getOpenFlag().equals("1")) {
                                openFlag = "1";

                            } else if (entity.getOpenFlag().equals("0")) {
                                openFlag = "0";
                            }
                        }
                        if (list.contains(relatedId)) {
                            if (entity.getOpenFlag().equals("1")) {
                                relatedOpenFlag = "1";
                            } else if (entity.getOpenFlag().equals("0")) {
                                relatedOpenFlag = "0";
                            }
                        }
                        // Example: push ids "A,B" with openFlag "1", where curtainId is A and
                        // relatedId is B. Both flags become "1" and the status shows both open.
                        setBlindDateChanged();

                    } else {
                        if (list.contains(curtainId)) {
                            if (entity.getOpenFlag().equals("1")) {
                                childPicture.setChecked(true);
                                tv_state.setText(deviceName + "已开启");

                            } else if (entity.getOpenFlag().equals("0")) {
                                childPicture.setChecked(false);
                                tv_state.setText(deviceName + "已关闭");
                            }
                        }
                    }

                    // An empty travel value resets the slider to 100 except in a virtual home.
                    // Otherwise the value must parse as an int.
                    if (entity.getTravelControl().isEmpty()) {
                        if (!VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                            brightNessSb.setProgress(100);
                            tv_brightness.setText("100%");
                        }
                    } else {
                        brightNessSb.setProgress(Integer.parseInt(entity.getTravelControl()));
                        tv_brightness.setText(entity.getTravelControl() + "%");
                    }
                }


                break;

            case 80:
                dismissLoadDialog();
                ToastUtil.show((String) msg.obj);
                break;
            case 83:
                dismissLoadDialog();
                finish();
                break;
            case 84:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 1008:
                finish();
                break;
            case 87: // 设置语音成功
                // msg.obj is the flag string originally sent to setVoice. A value of 0 means voice
                // was turned off; anything else means it was turned on.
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
            case 88:
            case 170:   //提示失败信息
                ToastUtil.show((String) msg.obj);
                break;
            case 169:
                dismissLoadDialog();
                BlindTestEntity obj = (BlindTestEntity) msg.obj;
                // Moves the device to the reported room by replacing addressId and the room label.
                addressId = obj.getObj().getAddressId();
                childPosition.setText(obj.getObj().getAddressName());
                break;
            case 242:
                //获取上传最新状态
                DeviceStateEntity deviceState = (DeviceStateEntity) msg.obj;
                if (relatedStatus.equals("1")) {

                    // When paired, this device's flag comes from the reply. The partner's flag
                    // comes from relatedLastInfo, or failing that from the bean's relatedBlind. If
                    // neither exists, relatedOpenFlag keeps its previous value.
                    openFlag = deviceState.getData().getOpenFlag();

                    if (deviceState.getData().getRelatedLastInfo() != null) {
                        relatedOpenFlag = deviceState.getData().getRelatedLastInfo().getOpenFlag();
                    } else if (devicesBean.getRelatedBlind() != null && devicesBean.getRelatedBlind().getOpenFlag() != null) {
                        relatedOpenFlag = devicesBean.getRelatedBlind().getOpenFlag();
                    }
                    setBlindDateChanged();
                } else {
                    // Unpaired devices show open only for "1". Any other value is shown as closed.
                    if (deviceState.getData().getOpenFlag().equals("1")) {
                        childPicture.setChecked(true);
                        tv_state.setText(deviceName + "已开启");

                    } else {
                        childPicture.setChecked(false);
                        tv_state.setText(deviceName + "已关闭");
                    }
                }

                int brightness = 0;

                // Unlike case 241, an empty travel value here always resets the slider to 100,
                // even in a virtual home.
                if (deviceState.getData().getTravelControl().isEmpty()) {
                    brightNessSb.setProgress(100);
                    tv_brightness.setText("100%");
                } else {
                    brightness = Integer.parseInt(deviceState.getData().getTravelControl());
                    brightNessSb.setProgress(brightness);
                    tv_brightness.setText(deviceState.getData().getTravelControl() + "%");
                }
                break;
            case 243: //状态获取失败
                // A failed query shows state "3" for a paired device. An unpaired device keeps its
                // current picture and text.
                if (relatedStatus.equals("1")) {
                    setBlindState("3");
                }
                break;
        }
    }

    /**
     * 修改设备名称
     *
     * @param name
     */
    private void subsetModify(final String name) {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", curtainId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "009");
        map.put("ziId", ziId);
        // The name is sent only when non-empty. On success the bean is updated before code 71, so
        // the title and later menus use the new name.
        if (!TextUtils.isEmpty(name)) {  //修改设备名称
            map.put("name", name);
        }
        mNetWorkUtil.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);

                BaseVersion5Entity modifyEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == modifyEntity.getFlag()) {
                    devicesBean.setDeviceName(name);
                    Message msgs = mHandler.obtainMessage(71);
                    msgs.obj = modifyEntity;
                    callBackUiThread(msgs);
                } else {
                    Message msg = mHandler.obtainMessage(72);
                    msg.obj = modifyEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(72);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 根据窗帘、纱帘开关状态设置显示
     */

    private void setBlindDateChanged() {
        // 0 窗帘   1 纱帘
        if (blindType.equals("0")) {

            if (openFlag.equals("1")) {
                if (relatedOpenFlag.equals("1")) {
                    setBlindState("1"); //窗帘开启, 纱帘开启
                } else {
                    setBlindState("3"); //窗帘开启, 纱帘关闭
                }
            } else {
                if (relatedOpenFlag.equals("1")) {
                    setBlindState("4"); //窗帘关闭, 纱帘开启
                } else {
                    setBlindState("2"); //窗帘关闭, 纱帘关闭
                }
            }
        } else {
            // Example: blindType "1" with openFlag "1" (sheer open) and relatedOpenFlag "0"
            // (curtain closed) gives code "4".
            if (openFlag.equals("1")) {
                if (relatedOpenFlag.equals("1")) {
                    setBlindState("1"); //窗帘开启, 纱帘开启
                } else {
                    setBlindState("4"); //窗帘关闭, 纱帘开启
                }
            } else {
                if (relatedOpenFlag.equals("1")) {
                    setBlindState("3"); //窗帘开启, 纱帘关闭
                } else {
                    setBlindState("2"); //窗帘关闭, 纱帘关闭
                }
            }
        }

    }

    /**
     * .根据窗帘，纱帘状态 设置图片
     *
     * @param blindType
     */
    private void setBlindState(String blindType) {

        if (AppIdUtil.isBaseZhiKong()) {
            // With isBaseZhiKong the picture is always the open/close one and only the text
            // varies. Otherwise code "2" switches to the closed picture.
            childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
            switch (blindType) {
                case "1":  // 窗帘纱帘都开启
                    tv_state.setText("窗帘纱帘已开启");
                    break;
                case "2":   //窗帘纱帘都关闭
                    tv_state.setText("窗帘纱帘已关闭");
                    break;
                case "3":  // 窗帘开启, 纱帘关闭
                    tv_state.setText("窗帘开启纱帘关闭");
                    break;
                case "4":  // 窗帘关闭,  纱帘开启
                    tv_state.setText("窗帘关闭纱帘开启");
                    break;
                // An unknown code blanks the status text.
                default:
                    tv_state.setText("");
            }
        } else {
            switch (blindType) {
                case "1":  // 窗帘纱帘都开启
                    tv_state.setText("窗帘纱帘已开启");
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
                    break;
                case "2":   //窗帘纱帘都关闭
                    tv_state.setText("窗帘纱帘已关闭");
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_close));
                    break;
                case "3":  // 窗帘开启, 纱帘关闭
                    tv_state.setText("窗帘开启纱帘关闭");
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
                    break;
                case "4":  // 窗帘关闭,  纱帘开启
                    tv_state.setText("窗帘关闭纱帘开启");
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
                    break;
                default:
                    childPicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_curtain_open_close));
                    tv_state.setText("");
            }
        }
    }


    /**
     * .显示加载框
     */
    private void initLoadDialog() {
        // The dialog is built from getContext on first use and reused afterwards, so every request
        // shows the same instance.
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.show();
        }
    }

    /**
     * .关闭加载框
     */
    private void dismissLoadDialog() {
        // Does nothing when the loader was never created or is already hidden, so callbacks can
        // call it unconditionally.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1009 with returned data is handled, and the result code is not checked.
        // When devicePosition is present, addressId must be present too.
        if (requestCode == 1009 && data != null) {
            if (data.getExtras().get("devicePosition") != null) {
                childPosition.setText(data.getExtras().get("devicePosition").toString());
                addressId = data.getExtras().get("addressId").toString();
            }

        }
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep a finished fragment in memory.
     * Every message is forwarded to callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<Curtain5Fragment> weakReference;

        public UIHandle(Curtain5Fragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Curtain5Fragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }
}
