/*
 * Shows one device that has light, disinfect, air-drying and stoving switches plus up, stop and
 * down moves, and sends the user's taps to the server as subset/control requests. The device state
 * is kept in plain string fields. initView first copies them from the bean's last info, and pushed
 * AppControlEvent payloads overwrite them later; every tap reads them to choose between an on and
 * an off operation. Network replies and EventBus events are turned into Message codes and handled
 * in callBackUiThread, which updates the views. onCreate must run before any event or request,
 * because it registers with EventBus and creates mHandler.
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
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 晾衣机
 */
public class ClothesHangerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; every view below is looked up from it once in initView.
     */
    private View fragView;
    /**
     * Picture views that setClothesModel hides when the matching state string is not "1" in its
     * first branch.
     */
    private ImageView iv_clothes_position, iv_clothes_disinfect, iv_clothes_dry, iv_clothes_lighting;
    private TextView tv_model_dry, tv_model_disinfection;
    /**
     * Shows the room name; onActivityResult replaces it after ModifyRoomActivity returns a new
     * position.
     */
    private TextView childPosition;
    private TextView aiNameAndState, aiModelName;
    private CheckBox childVoiceCb;
    private ImageView localControlIv;
    /**
     * addressId starts from the bean and is overwritten by the addressId extra that
     * ModifyRoomActivity returns.
     */
    private String addressId, addressName;
    private String deviceId;
    /**
     * Sent with every request, and checked by AddressNameUtil.isVirtual before the delete, move
     * and rename actions.
     */
    private String ziId;
    /**
     * Current voice-control setting, where "1" means on. After initView, only a successful
     * setVoice reply (case 71) changes it.
     */
    private String voiceFlag;
    private TitleView mTitleView;

    /**
     * Set by getInstance, or fetched from DeviceControlByRoomActivity in initView when it is still
     * null.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private TextView lightTv;
    private TextView disinfectionTv;
    private TextView airDryingTv;
    private TextView stovingTv;
    private TextView upTv;
    private TextView stopTv;
    private TextView downTv;

    /**
     * State strings where "1" means on. They start empty so that equals and switch calls have a
     * value when the bean has no last info, and an empty value takes the off path everywhere.
     */
    private String openFlag = "";
    private String airdrying = "";
    private String anion = "";
    private String disinfect = "";
    private String light = "";
    private String stoving = "";
    private String voice = "";
    /**
     * Assigned only in initLoadDialog; cases 64 and 233 dismiss it if it is showing.
     */
    private LoadingDialog mLoadingDialog;
    private String deviceModel = "";
    /**
     * Index passed to DeviceControlByRoomActivity.getDeviceBean when the fragment has no bean of
     * its own.
     */
    private int curPos;

    /**
     * EventBus calls onEventMainThread methods on the main thread. This one forwards the
     * local-control message as code 236, so callBackUiThread shows or hides the local-control
     * icon.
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
     * Forwards pushed device state as code 241. callBackUiThread parses it and uses it only when
     * the device id and type match this device.
     */
    public void onEventMainThread(AppControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Writes the bean and position straight into fields and also into an arguments Bundle, so a
     * fragment the system recreates gets them back; a still missing bean is resolved by initView
     * through curPos.
     */
    public static ClothesHangerFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int pos) {
        ClothesHangerFragment clothesHangerFragment = new ClothesHangerFragment();
        clothesHangerFragment.devicesBean = devicesBean;
        clothesHangerFragment.curPos = pos;
        Bundle args = new Bundle();
        args.putInt("curPos", pos);
        args.putSerializable("devicesBean", devicesBean);
        clothesHangerFragment.setArguments(args);
        return clothesHangerFragment;
    }

    /**
     * Registration here is paired with the unregister in onDestroy. mHandler must exist before any
     * event handler or network callback uses it.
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
        // Inflated with no parent; the fragment manager attaches the returned view.
        fragView = View.inflate(getActivity(), R.layout.frgment_clothes_hanger, null);
        initView(fragView);
        return fragView;
    }

    /**
     * Works in a fixed order: resolve the bean, copy its ids and state, find and wire the views,
     * set up the title, and finally render. setClothesModel runs last because it needs both the
     * state strings and the views.
     */
    private void initView(final View fragView) {

        // Fallback for a fragment that was not built through getInstance.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }

        ziId = devicesBean.getZiId();
        deviceId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        deviceModel = devicesBean.getDeviceModel();
        // With no last info, every state string stays empty. setClothesModel then takes its
        // default cases, so, for example, an empty airdrying hides iv_clothes_dry and
        // tv_model_dry.
        if (null != devicesBean.getLastInfo()) {
            openFlag = devicesBean.getLastInfo().getOpenFlag();
            airdrying = devicesBean.getLastInfo().getAirdrying();
            anion = devicesBean.getLastInfo().getAnion();
            disinfect = devicesBean.getLastInfo().getDisinfect();
            light = devicesBean.getLastInfo().getLight();
            stoving = devicesBean.getLastInfo().getStoving();
            voice = devicesBean.getLastInfo().getVoice();
        }
        // The room name is looked up from addressId rather than read from the bean.
        addressName = AddressNameUtil.getAddressName(addressId);
        voiceFlag = devicesBean.getVoiceFlag();

        iv_clothes_position = (ImageView) fragView.findViewById(R.id.iv_clothes_position);
        iv_clothes_disinfect = (ImageView) fragView.findViewById(R.id.iv_clothes_disinfect);
        iv_clothes_dry = (ImageView) fragView.findViewById(R.id.iv_clothes_dry);
        iv_clothes_lighting = (ImageView) fragView.findViewById(R.id.iv_clothes_lighting);

        tv_model_dry = (TextView) fragView.findViewById(R.id.tv_model_dry);
        tv_model_disinfection = (TextView) fragView.findViewById(R.id.tv_model_disinfection);

        lightTv = (TextView) fragView.findViewById(R.id.tv_light);
        disinfectionTv = (TextView) fragView.findViewById(R.id.tv_disinfection);
        airDryingTv = (TextView) fragView.findViewById(R.id.tv_air_drying);
        stovingTv = (TextView) fragView.findViewById(R.id.tv_stoving);
        upTv = (TextView) fragView.findViewById(R.id.tv_up);
        stopTv = (TextView) fragView.findViewById(R.id.tv_stop);
        downTv = (TextView) fragView.findViewById(R.id.tv_down);

        // Only these seven buttons and childVoiceCb send their clicks to onClick.
        lightTv.setOnClickListener(this);
        disinfectionTv.setOnClickListener(this);
        airDryingTv.setOnClickListener(this);
        stovingTv.setOnClickListener(this);
        upTv.setOnClickListener(this);
        stopTv.setOnClickListener(this);
        downTv.setOnClickListener(this);

        childPosition = (TextView) fragView.findViewById(R.id.tv_child_position);
        aiNameAndState = fragView.findViewById(R.id.tv_ai_state);
        aiModelName = fragView.findViewById(R.id.tv_ai_modelname);
        childVoiceCb = fragView.findViewById(R.id.tv_child_voice);

        // The collect checkbox is given the bean and is not wired to onClick here.
        DeviceCollectCheckBox deviceCollectCb = fragView.findViewById(R.id.tv_device_collect);
        deviceCollectCb.setDevicesBean(devicesBean);

        localControlIv = (ImageView) fragView.findViewById(R.id.iv_local_control);

        childVoiceCb.setOnClickListener(this);

        mTitleView = (TitleView) fragView.findViewById(R.id.title_light4);
        // The head function icon opens the bottom action sheet built in onFunction.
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
                // The sheet reports a position: 1 deletes, 3 opens the declaration page, 4 moves
                // the device to another room, 5 renames it, and 7 opens the alias page. Other
                // positions are ignored.
                DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position1) {
                        switch (position1) {
                            case 1: {
                                // Delete, move and rename are blocked for virtual houses: a tip is
                                // shown and the callback returns before any dialog or request.
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                // Only position 1, the sure button, triggers subsetDelete. Its
                                // result comes back as code 63 on success or 170 on failure.
                                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                                    @Override
                                    public void callback(int position) {
                                        if (position == 1) {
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
                            }
                            case 3: {
                                // 声明
                                Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                intent.putExtra("tag", "019");
                                startActivity(intent);
                                break;
                            }
                            case 4: {
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), ModifyRoomActivity.class);
                                intent.putExtra("ziId", ziId);
                                intent.putExtra("deviceType", "019");
                                intent.putExtra("deviceModel", deviceModel);
                                intent.putExtra("deviceId", deviceId);
                                intent.putExtra("addressId", addressId);
                                // Request code 1009 is matched in onActivityResult to read back
                                // the new room.
                                startActivityForResult(intent, 1009);
                                break;
                            }
                            case 5: {
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                // A name that is blank after trimming is ignored. Any other name
                                // is sent by subsetModify, and the title changes only once case
                                // 313 confirms it.
                                ConfirmNameDialog dialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                    @Override
                                    public void callback(int position, String positioName) {
                                        if (position == 1) {
                                            if (TextUtils.isEmpty(positioName.trim())) {
                                                return;
                                            }
                                            subsetModify(positioName);
                                        }
                                    }
                                });
                                // Limits the name field to 12 ems and prefills it with the title
                                // currently shown.
                                dialog.setMaxEms(12);
                                dialog.setOldName(mTitleView.getHead());
                                dialog.setContent("修改设备名称");
                                dialog.setCancleBtn(R.string.cancel);
                                dialog.setSureBtn(R.string.sure);
                                dialog.setCancelable(false);
                                dialog.show();
                                break;
                            }
                            case 7: {
                                Intent intent = new Intent(getContext(), DeviceOtherNameActivity.class);
                                intent.putExtra("ziId", ziId);
                                intent.putExtra("deviceType", devicesBean.getDeviceType());
                                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                intent.putExtra("addressId", devicesBean.getAddressId());
                                intent.putExtra("deviceId", devicesBean.getId());
                                startActivity(intent);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

                dialog.setContent();
                dialog.setLearnTxt("修改设备位置");
                dialog.setSureBtnTxt("删除智能晾衣机");
                dialog.setCancelable(false);
                // Gravity and width are changed on the dialog window before show, so the sheet
                // appears across the full width at the bottom of the screen.
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                dialog.show();
            }

            @Override
            public void onFunctionText() {

            }
        });

        childPosition.setText(addressName);
        aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));
        aiModelName.setText(devicesBean.getModelName());
        // A voiceFlag of "1" checks the box; any other value leaves it unchecked.
        if (voiceFlag.equals("1")) {
            childVoiceCb.setChecked(true);
        } else {
            childVoiceCb.setChecked(false);
        }
        setClothesModel();
    }

    /**
     * Turns the state strings into visibility and text. Only the isZhiKong branch hides views.
     * Both branches pick the dry-mode label from stoving: "1" gives "烘干模式·风干模式" and anything else,
     * including an empty string, gives "风干模式".
     */
    private void setClothesModel() {
        if (AppIdUtil.isZhiKong()) {
            iv_clothes_position.setImageDrawable(getResources().getDrawable(R.drawable.pic_airer_decline));
            // The default case shares the "0" body, so an empty or unknown airdrying value also
            // hides the dry picture and label.
            switch (airdrying) {
                case "0":
                default:
                    iv_clothes_dry.setVisibility(View.GONE);
                    tv_model_dry.setVisibility(View.GONE);
                    break;
                case "1":
                    iv_clothes_dry.setVisibility(View.VISIBLE);
                    tv_model_dry.setVisibility(View.VISIBLE);
                    break;
            }
            switch (anion) {
                case "0":
                    break;
                case "1":
                    break;
            }
            // Same pattern as airdrying: only "1" shows the disinfection label, and every other
            // value hides it together with its picture.
            switch (disinfect) {
                case "0":
                default:
                    iv_clothes_disinfect.setVisibility(View.GONE);
                    tv_model_disinfection.setVisibility(View.GONE);
                    break;
                case "1":
                    iv_clothes_disinfect.setVisibility(View.VISIBLE);
                    tv_model_disinfection.setVisibility(View.VISIBLE);
                    break;
            }
            // Any light value other than "1" hides the lighting picture; "1" shows it.
            switch (light) {
                case "0":
                default:
                    iv_clothes_lighting.setVisibility(View.GONE);
                    break;
                case "1":
                    iv_clothes_lighting.setVisibility(View.VISIBLE);
                    break;
            }
            switch (stoving) {
                case "0":
                default:
                    tv_model_dry.setText("风干模式");
                    break;
                case "1":
                    tv_model_dry.setText("烘干模式·风干模式");
                    break;
            }
            switch (voice) {
                case "0":
                    break;
                case "1":
                    break;
            }
        } else {
            // Without isZhiKong, the pictures and labels keep their layout visibility and only the
            // dry-mode text follows stoving.
            iv_clothes_position.setImageDrawable(getResources().getDrawable(R.drawable.pic_airer_decline));
            switch (stoving) {
                case "0":
                default:
                    tv_model_dry.setText("风干模式");
                    break;
                case "1":
                    tv_model_dry.setText("烘干模式·风干模式");
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from EventBus so that no further events are routed through mHandler after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Toggle buttons send the off operation when the state string is "1" and the on operation
     * otherwise. For example, light "1" sends "lightoff" and light "" sends "light". The state
     * itself is not changed here, only when a case 241 push arrives. Up, stop and down are sent
     * unconditionally.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 晾衣机
            case R.id.tv_light:
                if (light.equals("1")) {
                    subsetControl("lightoff");
                } else {
                    subsetControl("light");
                }
                break;
            case R.id.tv_disinfection:
                if (disinfect.equals("1")) {
                    subsetControl("disinfectoff");
                } else {
                    subsetControl("disinfect");
                }
                break;
            case R.id.tv_air_drying:
                if (airdrying.equals("1")) {
                    subsetControl("airdryingoff");
                } else {
                    subsetControl("airdrying");
                }
                break;
            case R.id.tv_stoving:
                if (stoving.equals("1")) {
                    subsetControl("stovingoff");
                } else {
                    subsetControl("stoving");
                }
                break;
            case R.id.tv_up:
                subsetControl("up");
                break;
            case R.id.tv_stop:
                subsetControl("stop");
                break;
            case R.id.tv_down:
                subsetControl("down");
                break;
            // A CheckBox flips its own checked state before onClick runs. The virtual branch flips
            // it back. The real branch resets it to voiceFlag, so the box changes only after the
            // server confirms in case 71.
            case R.id.tv_child_voice:
                if (devicesBean.isVirtual()) {
                    childVoiceCb.setChecked(!childVoiceCb.isChecked());
                    VirtualHouseUtils.INSTANCE.showTips();
                    break;
                }
                ShakeUtil.setShake();
                if (voiceFlag.equals("1")) {
                    childVoiceCb.setChecked(true);
                } else {
                    childVoiceCb.setChecked(false);
                }
                // Confirming sends the opposite of the current flag: "1" sends "0", and any other
                // value sends "1".
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            if (voiceFlag.equals("1")) {
                                subseSetVoice("0");
                            } else {
                                subseSetVoice("1");
                            }
                        }
                    }
                });
                // The prompt matches the action that confirming will take, turning voice on or
                // off.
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
        }
    }

    /**
     * Central dispatcher keyed on msg.what. Codes 236 and 241 arrive through mHandler from
     * EventBus. The network callbacks call this method directly with obtained messages, so those
     * run on whatever thread NetWorkUtil uses for its callbacks.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            // 设备名称修改
            case 313: {
                // subsetModify stores the new name in the bean before sending 313, so the title
                // reads the confirmed name.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            }

            // Code 314 carries either the server's message or the network error text.
            case 314: {
                ToastUtil.show((String) msg.obj);
                break;
            }
            // The success toast is shown first, then delayFinish from BaseFragment is called with
            // 1000L.
            case 63: {
                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000L);
                break;
            }
            // Code 170 is shared by failed delete and failed control requests; obj is the server
            // message or the error text.
            case 170: {
                ToastUtil.show((String) msg.obj);
                break;
            }
            // obj is the flag string that subseSetVoice sent. "0" parses to 0 and turns voice off;
            // any other number, such as "1", turns it on. voiceFlag and the box are updated
            // together so that the next tap asks the right question.
            case 71: {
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
            }
            case 64: {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            }
            case 233: {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            }
            case 72: {
                ToastUtil.show((String) msg.obj);
                break;
            }
            case 68: {
                ToastUtil.show((String) msg.obj);
                break;
            }
            case 80: {
                ToastUtil.show((String) msg.obj);
                break;
            }
            // Code 1008 closes the hosting activity.
            case 1008:
                getActivity().finish();
                break;
            case 77: {
                ToastUtil.show((String) msg.obj);
                break;
            }
            case 78: {
                LightListEntity lightListEntity = (LightListEntity) msg.obj;
                break;
            }
            // Parses the pushed payload as a NettyEntity and ignores it unless both the device id
            // and the type match. All seven state strings are replaced at once, then
            // setClothesModel renders them. This is the only place the state changes after
            // initView.
            case 241: {
                NettyEntity entity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                if (entity.getDeviceIds().equals(deviceId)) {
                    if (entity.getDeviceType().equals("019")) {
                        openFlag = entity.getOpenFlag();
                        airdrying = entity.getAirdrying();
                        anion = entity.getAnion();
                        disinfect = entity.getDisinfect();
                        light = entity.getLight();
                        stoving = entity.getStoving();
                        voice = entity.getVoice();
                        setClothesModel();
                    }
                }
                break;
            }
            // The payload "1" shows the local-control icon; any other string hides it.
            case 236: {
                // 本地局域网控制
                if (((String) msg.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends the new name with the bean's ids. The name key is left out when the name is empty. On
     * a flag of 1, the bean is updated before code 313 is dispatched so that the title reads the
     * new name.
     */
    private void subsetModify(final String deviceName) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }

        String url = "subset/modify?";

        // The request parameters travel in the map, and "{}" is passed as the body argument.
        util.requestPostByAsyBody(url, map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                Message message;
                if (1 == entity.getFlag()) {
                    devicesBean.setDeviceName(deviceName);
                    message = mHandler.obtainMessage(313);
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    message = mHandler.obtainMessage(314);
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = mHandler.obtainMessage(314);
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }


    /**
     * The requested flag is echoed as the obj of code 71, so the UI applies exactly the value that
     * was sent.
     */
    private void subseSetVoice(final String flag) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "019");
        map.put("ziId", ziId);
        map.put("voiceFlag", flag);
        String url = "subset/setVoice?";

        util.requestPostByAsyBody(url, map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message message;

                if (1 == entty.getFlag()) {
                    message = mHandler.obtainMessage(71);
                    message.obj = flag;
                    callBackUiThread(message);
                } else {
                    message = mHandler.obtainMessage(72);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = mHandler.obtainMessage(72);
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    /**
     * A successful delete dispatches 63, which ends in delayFinish. A failure or error dispatches
     * 170 with its text.
     */
    private void subsetDelete() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "019");
        map.put("ziId", ziId);
        String url = "subset/delete?";

        util.requestPostByAsyBody(url, map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message message;
                if (1 == entty.getFlag()) {
                    message = mHandler.obtainMessage(63);
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    message = mHandler.obtainMessage(170);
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

    /**
     * Each tap vibrates through ShakeUtil and then posts the operation key as oper, together with
     * the bean's virtual flag. Nothing is changed locally.
     */
    private void subsetControl(String key) {
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "019");
        map.put("ziId", ziId);
        map.put("oper", key);
        map.put("isVirtual", devicesBean.isVirtual());
        String url = "subset/control?";

        util.requestPostByAsyBody(url, map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // A flag of 1 is silent; the new state is shown when the device's push reaches
                // case 241. Any other flag shows the server message through code 170.
                if (1 == entty.getFlag()) {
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

    /**
     * 初始化加载Dialog
     */
    private void initLoadDialog() {
        // Created and shown in one step; this is the only place mLoadingDialog is assigned.
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment in memory.
     */
    private static class UIHandle extends Handler {
        WeakReference<ClothesHangerFragment> weakReference;

        public UIHandle(ClothesHangerFragment activity) {
            weakReference = new WeakReference<ClothesHangerFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Forwards every message to the fragment's callBackUiThread, which branches on
            // msg.what.
            ClothesHangerFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }

    /**
     * Created in onCreate; all event forwarding and network callbacks obtain their messages from
     * it.
     */
    private UIHandle mHandler;

    /**
     * Handles only request 1009 from the move-room page. When a devicePosition extra is present,
     * the room label and addressId are both replaced; otherwise nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1009:
                if (data != null && data.getExtras().get("devicePosition") != null) {
                    childPosition.setText(data.getExtras().get("devicePosition").toString());
                    addressId = data.getExtras().get("addressId").toString();
                }
        }
    }
}
