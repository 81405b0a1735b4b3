/*
 * Shows and controls one light device described by a DevicesBean. It offers on/off buttons and a
 * brightness slider for lightId and, when relatedId is non-empty, a color-temperature slider that
 * sends its commands to the related device. initView takes the ids and flags from the bean, wires
 * the views, and builds a bottom menu for delete, room, type, rename, alias, color setup and
 * reverse. onResume then fetches the last status and the next timer over HTTP. Every HTTP reply,
 * EventBus push and local result becomes an android.os.Message whose what code picks a branch in
 * callBackUiThread, the one place that updates the views.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.new433.light.ColorTemperatureActivity;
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
import com.mivoria.z1.ybl.light.YblHandSearchActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class LightMultiFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Source of every id and flag this screen uses. It is set by getInstance or, when that left it
     * null, taken from the host activity in initView. The rename and activity-result paths change
     * its device name, and later titles read that name back.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private TitleView mTitleView;
    private View fragView;
    /**
     * Selects the picture in setLightTypePic. It is replaced by a type-change result in
     * onActivityResult or by message 232, and each change is followed by a redraw.
     */
    private String lightType = "";//灯光类型
    private String ziId;
    private TextView childPosition;
    private CheckBox childVoiceCb;
    private CheckBox childPicture;
    private TextView tv_switcher_time, tv_next_week, tv_state;
    /**
     * Index passed to DeviceControlByRoomActivity.getDeviceBean when devicesBean was not supplied
     * through getInstance.
     */
    private int curPos;
    private TextView firstControl, thirdControl;
    private TextView timeControl;
    /**
     * Target of the on/off buttons, brightness, delete, voice, reverse, timer and status queries.
     * It is the "light" entry of the control id map, or the bean's own id when that entry is null
     * or empty.
     */
    private String lightId;
    /**
     * "1" means voice control is on and the checkbox is checked. It changes only after the server
     * confirms a change (message 71), never on the click itself.
     */
    private String voiceFlag;
    /**
     * Recreated by every initLoadDialog call and null until the first one. The delete success
     * branch checks for null before dismissing it.
     */
    private LoadingDialog mLoadingDialog;
    private String addressId, addressName;
    private String yblType="";
    private String deviceModel="";
    private SeekBar brightNessSb,colorSb;
    private TextView tv_brightness,tv_color;
    /**
     * Id of the related color device. An empty value hides the color row, makes the power buttons
     * send "power"/"poweroff" instead of "allOpen"/"allClose", and makes the menu offer adding a
     * color controller.
     */
    private String relatedId;
    /**
     * Shown when a LocalControlEvent carries "1" and hidden for any other value.
     */
    private ImageView localControlIv;
    private TextView aiNameAndState, aiModelName;
    /**
     * "-1" from the bean makes setPicState prompt to add a color controller. Either answer in that
     * prompt resets only this field to "0"; the bean itself keeps its value.
     */
    private String relatedStatus = "0";

    /**
     * Forwards the event text as message 236 through mHandler. callBackUiThread then runs when the
     * handler's looper processes it and shows or hides the local-control icon.
     */
    public void onEventMainThread(final LocalControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 236;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Forwards the pushed JSON as message 241. callBackUiThread parses it as a NettyEntity and
     * applies any state meant for lightId or relatedId.
     */
    public void onEventMainThread(final AppControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * Registers with EventBus before any view exists and is paired with the unregister call in
     * onDestroy. The handler is built here with the default looper, so messages posted from the
     * event methods run on the thread that created the fragment.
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

    /**
     * ll_light_control holds the brightness slider and is shown only for the models listed in
     * initView. ll_light_color holds the color slider and is shown only when relatedId is
     * non-empty.
     */
    private LinearLayout ll_light_control,ll_light_color;

    /**
     * Used in two ways. The event methods post messages through it with sendMessage, while the
     * HTTP callbacks only take pooled messages from it with obtainMessage and hand them straight
     * to callBackUiThread.
     */
    private UIHandle mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView needs the inflated tree before it can look up any child, so it runs here before
        // the view is returned.
        fragView = View.inflate(getActivity(), R.layout.activity_lightmulti, null);
        initView(fragView);
        return fragView;
    }

    /**
     * The bean and position go into plain fields and are also kept in the arguments Bundle, so a
     * recreated page gets them back. initView covers a null bean by asking the host activity for
     * it.
     */
    public static LightMultiFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        LightMultiFragment fragment = new LightMultiFragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the fragment through a WeakReference so that queued messages do not keep the fragment
     * reachable. Each message is passed on to callBackUiThread.
     */
    private static class UIHandle extends Handler {

        WeakReference<LightMultiFragment> weakReference;

        public UIHandle(LightMultiFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LightMultiFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }

    /**
     * Order matters here. The bean is resolved first, the ids and flags are derived from it, then
     * the views are found, then listeners are attached. setLightTypePic runs only after mTitleView
     * and childPicture exist, and setPicState runs last because it may open a dialog.
     */
    private void initView(View fragView) {
        if (devicesBean == null) {
            if (getActivity() instanceof DeviceControlByRoomActivity) {
                devicesBean = ((DeviceControlByRoomActivity) (getActivity())).getDeviceBean(curPos);
            }
        }

        deviceModel = devicesBean.getDeviceModel();
        ziId = devicesBean.getZiId();
        lightType = devicesBean.getLightType();
        // The control id map takes priority over the bean's own fields. For example, a map of
        // {"light": ""} leaves lightId as bean.getId(), while {"color": "c1"} sets relatedId to
        // "c1" regardless of bean.getRelatedId().
        lightId = devicesBean.getControlDeviceIdMap().get("light");
        relatedId = devicesBean.getControlDeviceIdMap().get("color");
        if (lightId == null || "".equals(lightId)) {
            lightId = devicesBean.getId();
        }

        if (relatedId == null || "".equals(relatedId)) {
            relatedId = devicesBean.getRelatedId();
        }


        addressId = devicesBean.getAddressId();
        addressName = devicesBean.getAddressName();
        voiceFlag = devicesBean.getVoiceFlag();
        yblType=devicesBean.getYblType();

        childPosition = fragView.findViewById(R.id.tv_child_position);
        brightNessSb = fragView.findViewById(R.id.sb_lightness);
        colorSb = fragView.findViewById(R.id.sb_color);
        tv_brightness=fragView.findViewById(R.id.tv_brightness);
        tv_color=fragView.findViewById(R.id.tv_color);
        ll_light_control=fragView.findViewById(R.id.ll_light_control);
        ll_light_color=fragView.findViewById(R.id.ll_light_color);
        aiNameAndState = fragView.findViewById(R.id.tv_ai_state);
        aiModelName = fragView.findViewById(R.id.tv_ai_modelname);
        childVoiceCb = fragView.findViewById(R.id.tv_child_voice);
        // The collect checkbox receives the same bean and manages its own state from it.
        DeviceCollectCheckBox deviceCollectCheckBox = fragView.findViewById(R.id.tv_device_collect);
        deviceCollectCheckBox.setDevicesBean(devicesBean);
        childPicture = fragView.findViewById(R.id.iv_child_picture);
        firstControl = fragView.findViewById(R.id.tv_first_control);
        thirdControl = fragView.findViewById(R.id.tv_third_control);
        timeControl = fragView.findViewById(R.id.tv_time_control);
        tv_switcher_time = fragView.findViewById(R.id.tv_switcher_time);
        tv_next_week = fragView.findViewById(R.id.tv_next_week);
        tv_state = fragView.findViewById(R.id.tv_state);
        localControlIv = fragView.findViewById(R.id.iv_local_control);
        //跳转
        childVoiceCb.setOnClickListener(this);
        timeControl.setOnClickListener(this);
        firstControl.setOnClickListener(this);
        thirdControl.setOnClickListener(this);
        childPicture.setOnClickListener(this);
        mTitleView = fragView.findViewById(R.id.title_light4);
        // The title's function icon opens the bottom menu built in onFunction below.
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.clearBackGroud();
        setLightTypePic();
        //跳转
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                // In a virtual home the whole menu is replaced by a tip. Several cases below
                // repeat the check together with the per-device AddressNameUtil.isVirtual(ziId)
                // test.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                // Kept in a field so that a successful reverse request can dismiss the menu once
                // the server answers.
                dialog2 = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        // Each menu position runs one action: 1 deletes, 2 changes the room, 3
                        // opens the voice description, 4 changes the type, 5 renames, 6 configures
                        // or adds a color controller, 7 edits aliases and 9 reverses control.
                        // Other positions do nothing here.
                        switch (position) {
                            case 1:
                                if (AddressNameUtil.isVirtual(ziId) || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                // Deletion runs only when the confirm dialog reports position 1.
                                // Any other answer just closes the dialog.
                                final ConfirmDialog dialog1 = new ConfirmDialog(getContext(), new Callback() {
                                    @Override
                                    public void callback(int position) {
                                        if (position == 1) {
                                            subsetDelete();
                                        }
                                    }
                                });
                                dialog1.setContent(R.string.sure_delete_device);
                                dialog1.setCancleBtn(R.string.cancel);
                                dialog1.setSureBtn(R.string.sure);
                                dialog1.setCancelable(false);
                                dialog1.show();
                                break;
                            case 2:
                                // Result code 1009 comes back to onActivityResult, which reads the
                                // "devicePosition" and "addressId" extras.
                                Intent intent1 = new Intent(getActivity(), ModifyRoomActivity.class);
                                intent1.putExtra("ziId", ziId);
                                intent1.putExtra("deviceType", "008");
                                intent1.putExtra("deviceModel", deviceModel);
                                intent1.putExtra("addressId", addressId);
                                intent1.putExtra("deviceId", lightId);
                                startActivityForResult(intent1, 1009);
                                break;
                            case 3:
                                // Started without expecting a result, so nothing on this screen
                                // refreshes when it returns.
                                Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                intent.putExtra("tag", "008");
                                intent.putExtra("lightType", lightType);
                                startActivity(intent);

                                break;
                            case 4:
                                if (AddressNameUtil.isVirtual(ziId) || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                Intent intent2 = null;
                                // A work build opens ModifyTypeActivity and other builds open
                                // ModifyLightTypeActivity. Both report back under 1009, where a
                                // "lightType" extra updates the type and the "lightName" extra.
                                if (AppIdUtil.isWork()) {
                                    intent2 = new Intent(getContext(), ModifyTypeActivity.class);
                                } else {
                                    intent2 = new Intent(getContext(), ModifyLightTypeActivity.class);
                                }
                                intent2.putExtra("lightType", lightType);
                                intent2.putExtra("ziId", ziId);
                                intent2.putExtra("deviceType", "008");
                                intent2.putExtra("deviceModel", deviceModel);
                                intent2.putExtra("addressId", addressId);
                                intent2.putExtra("deviceId", lightId);
                                // An empty device name is sent as the fixed label "灯光" so the type
                                // screen always has a name to show.
                                if (devicesBean.getDeviceName().isEmpty()) {
                                    intent2.putExtra("deviceName", "灯光");
                                } else {
                                    intent2.putExtra("deviceName", devicesBean.getDeviceName());
                                }

                                startActivityForResult(intent2, 1009);
                                break;
                            case 5:
                                if (AddressNameUtil.isVirtual(ziId) || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                final ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                    @Override
                                    public void callback(int position, String positioName) {
                                        if (position == 1) {
                                            // A name that is blank after trimming is ignored. A
                                            // name with surrounding spaces passes the check and is
                                            // sent untrimmed, so "  Desk " reaches the server as "
                                            // Desk ".
                                            if (TextUtils.isEmpty(positioName.trim())) {
                                                return;
                                            }
                                            subsetModify(positioName);
                                        }
                                    }
                                });
                                // Caps the input width at 12 ems and seeds the field with the
                                // current title as the old name.
                                confirmNameDialog.setMaxEms(12);
                                confirmNameDialog.setOldName(mTitleView.getHead());
                                confirmNameDialog.setContent("修改设备名称");
                                confirmNameDialog.setCancleBtn(R.string.cancel);
                                confirmNameDialog.setSureBtn(R.string.sure);
                                confirmNameDialog.setCancelable(false);
                                confirmNameDialog.show();
                                break;
                            case 6:
                                if (AddressNameUtil.isVirtual(ziId) || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                // Only model "8" with a related id opens the color-temperature
                                // setup. Every other case, including a missing related id, starts
                                // the hand-search flow to pair a color controller.
                                if (deviceModel.equals("8") && !relatedId.isEmpty()) {
                                    Intent intent3 = new Intent(getContext(), ColorTemperatureActivity.class);
                                    intent3.putExtra("lightType", lightType);
                                    intent3.putExtra("ziId", ziId);
                                    intent3.putExtra("deviceType", "008");
                                    intent3.putExtra("deviceModel", deviceModel);
                                    intent3.putExtra("addressId", addressId);
                                    intent3.putExtra("deviceId", lightId);
                                    startActivity(intent3);
                                } else {
                                    gotoReAddCurtain();
                                }

                                break;
                            case 7:
                                // Reads the type, model, address and id straight from the bean
                                // rather than the derived fields. The alias screen therefore gets
                                // the bean's own id even when the control id map supplied a
                                // different lightId.
                                Intent intentOther = new Intent(getContext(), DeviceOtherNameActivity.class);
                                intentOther.putExtra("ziId", ziId);
                                intentOther.putExtra("deviceType", devicesBean.getDeviceType());
                                intentOther.putExtra("deviceModel", devicesBean.getDeviceModel());
                                intentOther.putExtra("addressId", devicesBean.getAddressId());
                                intentOther.putExtra("deviceId", devicesBean.getId());
                                startActivity(intentOther);
                                break;

                            case 9:
                                // The reverse request is sent only after the confirm dialog
                                // reports position 1.
                                final ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                                    @Override
                                    public void callback(int position) {
                                        if (position == 1) {
                                            reverseDoubleColorTempLight();
                                        }
                                    }
                                });
                                confirmDialog.setContent(R.string.blind_reverse);
                                confirmDialog.setCancleBtn(R.string.cancel);
                                confirmDialog.setSureBtn(R.string.sure);
                                confirmDialog.setCancelable(false);
                                confirmDialog.show();
                                break;
                        }
                    }
                });
                dialog2.setContent("修改设备位置");
                dialog2.setLearnTxt("修改设备类型");
                dialog2.setSureBtnTxt(R.string.Delete_light);
                // With no related id, every model except "14" gets an "add color controller"
                // label. Otherwise setAdd() is called, and only model "8" relabels that item to
                // configure color temperature.
                if (relatedId.isEmpty()&&!Objects.equals(deviceModel, "14")) {
                    dialog2.setAddTxt("添加调色控制器");
                }else{
                    dialog2.setAdd();
                    if (deviceModel.equals("8")){
                        dialog2.setAddTxt("配置设备色温");
                    }
                }
                // getReverse() returns a Boolean, and the null check comes first so a missing
                // value does not throw on unboxing. The reverse item appears only for an explicit
                // true.
                if(devicesBean.getReverse()!=null&&devicesBean.getReverse()){
                    dialog2.setItemReverse("控制换向");
                }
                dialog2.setCancelable(false);
                // Anchors the menu window to the bottom edge and stretches it to the full screen
                // width before it is shown.
                Window window = dialog2.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                dialog2.show();
            }
                @Override
                public void onFunctionText () {

                }
            });
            // Fills the room name, the AI name/state and the model name from the stored ids and
            // bean.
            childPosition.setText(AddressNameUtil.getAddressName(addressId));
            aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));
            aiModelName.setText(devicesBean.getModelName());
            // The checkbox mirrors voiceFlag, so any value other than "1" shows it unchecked.
            if (voiceFlag.equals("1")) {
                childVoiceCb.setChecked(true);
            } else {
                childVoiceCb.setChecked(false);
            }
            // && binds tighter than ||, so the test reads (yblType non-empty and "02") or model
            // "8", "14" or "15". For example, yblType "" with model "15" shows the brightness row,
            // while yblType "02" with model "3" shows it too.
            if (!yblType.isEmpty() && yblType.equals("02") || deviceModel.equals("8") || deviceModel.equals("14")||deviceModel.equals("15")) {
                ll_light_control.setVisibility(View.VISIBLE);
                tv_brightness.setVisibility(View.VISIBLE);
            }else {
                ll_light_control.setVisibility(View.GONE);
                tv_brightness.setVisibility(View.GONE);
            }
            // The color row exists only for lights with a related device.
            if (relatedId.isEmpty()) {
                ll_light_color.setVisibility(View.GONE);
            }else {
                ll_light_color.setVisibility(View.VISIBLE);
            }
            // The label follows every progress change, including setProgress calls made by status
            // updates, but a request is sent only when a touch drag ends. Dragging to 40 therefore
            // sends one "brightness" command with value "40" for lightId.
            brightNessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                    LogUtils.INSTANCE.i("LightA1Fragment", "onProgressChanged()" + progress);
                    tv_brightness.setText("亮度"+progress+"%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LogUtils.INSTANCE.i("LightA1Fragment", "onStopTrackingTouch()" + seekBar.getProgress());
                    subsetControl("dimming",seekBar.getProgress());
                }
            });//调整亮度滑动条

            // Works the same way as the brightness slider, but its "color" key makes subsetControl
            // send the value to relatedId.
            colorSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                    LogUtils.INSTANCE.i("LightA1Fragment", "onProgressChanged()" + progress);
                    tv_color.setText("色温"+progress+"%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LogUtils.INSTANCE.i("LightA1Fragment", "onStopTrackingTouch()" + seekBar.getProgress());
                    subsetControl("color",seekBar.getProgress());
                }
            });//调整色温滑动条
            // Runs last so that the prompt for an unfinished color controller appears over a fully
            // built screen.
            setPicState();
    }

    /**
     * Prompts only when the bean's relatedStatus is "-1". Both answers reset the local field to
     * "0", and "continue" also opens the hand-search flow. Because the bean is not changed, a
     * later initView with the same bean prompts again.
     */
    private void setPicState() {
        relatedStatus = devicesBean.getRelatedStatus();
        if (relatedStatus.equals("-1")) {
            final ConfirmNextDialog dialog = new ConfirmNextDialog(getContext(), new Callback() {
                @Override
                public void callback(int position) {
                    switch (position) {
                        case 0:
                            relatedStatus = "0";
                            break;
                        case 1:
                            relatedStatus = "0";
                            gotoReAddCurtain();

                            break;
                    }
                }
            });
            dialog.setContent("添加调色控制器");
            dialog.setTopTxt("是否继续添加调色控制器？");
            dialog.setCancleBtn(R.string.no_add);
            dialog.setSureBtn(R.string.rec_add);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Sets the title from the device name, falling back to R.string.light. It picks a picture only
     * outside work builds: model "7" gets a fixed picture, and other models map lightType "0"–"7"
     * to drawables. The ZhiKong and other branches differ only for "7". Unknown types fall back to
     * the default light picture.
     */
    private void setLightTypePic() {
        //开和关的图标不同 图标名称一样
        tv_state.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(devicesBean.getDeviceName())) {
            mTitleView.setHead(R.string.light);
        } else {
            mTitleView.setHead(devicesBean.getDeviceName());
        }
        if (!AppIdUtil.isWork()) {
            if (deviceModel.equals("7")) {
                childPicture.setBackground(getResources().getDrawable(R.drawable.pic_b4_mosquito_control));
            } else {
                if (AppIdUtil.isZhiKong()) {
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes made in launched screens, such as a new
        // timer, show up without extra wiring.
        queryDeviceLastInfo(lightId, "008");
        queryNextTimer();

    }

    /**
     * Sends a GET to subset/getLastStatus for the given id and type plus the current model and
     * ziId. Flag 1 yields message 242, which fills the power, brightness and color state. Any
     * other flag, or a transport failure, yields message 243, for which callBackUiThread has no
     * branch, so nothing is shown.
     */
    private void queryDeviceLastInfo(final String deviceId, final String deviceType) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("deviceModel", deviceModel);
        map.put("ziId", ziId);
        util.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity entity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == entity.getFlag()) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Sends a POST to subset/modify with an empty JSON body, identifying the device by the bean's
     * own id, type and model. The name is left out when it is empty. On success the bean's name is
     * updated before message 313, because that branch reads the title back from the bean. Message
     * 314 has no handling branch.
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
        util.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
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
     * Shows the loading dialog first so that both result branches have one to dismiss. Success
     * (63) toasts and calls delayFinish(1000). Failure (64) dismisses the dialog and toasts the
     * server or transport message.
     */
    private void subsetDelete() {
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", lightId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        util.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = mHandler.obtainMessage(63);
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(64);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(64);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_child_voice:
                // A CheckBox toggles itself before its click listener runs, so checking it again
                // restores the old state when the action is refused.
                if (devicesBean.isVirtual() || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    childVoiceCb.setChecked(!childVoiceCb.isChecked());
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                ShakeUtil.setShake();
                // Puts the checkbox back to the saved flag. Its state changes only when message 71
                // confirms the server accepted the new value.
                if (voiceFlag.equals("1")) {
                    childVoiceCb.setChecked(true);
                } else {
                    childVoiceCb.setChecked(false);
                }
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            // Requests the opposite of the current flag, for example "1" becomes
                            // "0".
                            if (voiceFlag.equals("1")) {
                                subseSetVoice("0");
                            } else {
                                subseSetVoice("1");
                            }
                        }
                    }
                });
                if (!voiceFlag.equals("1")) {
                    //当前关闭 设置为开
                    dialog.setContent("开启语音控制？");
                } else {
                    dialog.setContent("关闭语音控制？");
                }
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;

            case R.id.iv_child_picture:
                // The picture toggles itself before onClick runs; it is set back, and the tap does
                // what the open or close button does, so that only the light's state changes it.
                childPicture.setChecked(!childPicture.isChecked());
                (childPicture.isChecked() ? thirdControl : firstControl).performClick();
                break;
            case R.id.tv_first_control:
                ShakeUtil.setShake();
                //开
                if (relatedId.isEmpty()) {
                    subsetControl("power", 100);
                } else {
                    subsetControl("allOpen", 100);
                }
                break;
            case R.id.tv_third_control:
                ShakeUtil.setShake();
                if (relatedId.isEmpty()) {
                    subsetControl("poweroff", 0);
                } else {
                    subsetControl("allClose", 100);
                }
                break;
            case R.id.tv_time_control:
                // The timer screen is started without a result, and the next onResume re-queries
                // the upcoming timer to refresh the summary.
                if (AddressNameUtil.isVirtual(ziId) || VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                Intent intent = new Intent(getContext(), SwitcherTimeActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("id", lightId);
                intent.putExtra("deviceType", "008");
                intent.putExtra("deviceModel", deviceModel);
                startActivity(intent);
                break;
        }
    }

    private void dismissLoadDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
    }

    /**
     * Sends a POST to subset/extend with method "reverse" and the bean's virtual flag. Success
     * closes the loading dialog and the menu, then warns that scenes may need reconfiguring.
     * Failure closes the loading dialog and toasts the message through branch 170.
     */
    private void reverseDoubleColorTempLight() {
        AdditionEntity entity = new AdditionEntity();
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", lightId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        map.put("method", "reverse");
        map.put("isVirtual", devicesBean.isVirtual());
        initLoadDialog();
        util.requestPostByAsyBody("subset/extend?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String string) {
                SimpleEntty entty = JSON.parseObject(string, SimpleEntty.class);
                if (entty.getFlag() == 1) {
                    dismissLoadDialog();
                    if (dialog2 != null && dialog2.isShowing()) {
                        dialog2.dismiss();
                    }
                    ToastUtil.show("操作成功，如果该设备有设置过情景模式，可能需要重新配置");
                } else {
                    dismissLoadDialog();
                    Message message = mHandler.obtainMessage(170);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                dismissLoadDialog();
                Message message1 = mHandler.obtainMessage(170);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Sends a POST to subset/setVoice. The requested flag, not a server value, rides on message
     * 71, so the UI is set to exactly what was asked for once the server reports flag 1.
     */
    private void subseSetVoice(final String flag) {
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", lightId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        map.put("voiceFlag", flag);
        util.requestPostByAsyBody("subset/setVoice?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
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
     * Maps a UI key to a request. "color" targets relatedId with oper "brightness"; "dimming"
     * targets lightId with oper "brightness"; other keys target lightId unchanged. Only "dimming"
     * and "color" send a body, which is an AdditionEntity with the value as a string, so color at
     * 35 sends value "35" for relatedId. Success is silent, and failures toast through branch 170.
     */
    private void subsetControl(String key, final int brightness) {
        String info = "{}";
        if (key.equals("dimming") || key.equals("color")) {
            AdditionEntity entity = new AdditionEntity();
            entity.setValue(String.valueOf(brightness));
            info = JSONObject.toJSONString(entity);
        }
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap map = new HashMap<>();
        if(key.equals("color")){
            map.put("deviceId", relatedId);
            key = "brightness";
        }else {
            if (key.equals("dimming")) {
                key = "brightness";
            }
            map.put("deviceId", lightId);
        }
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        map.put("oper", key);
        map.put("isVirtual", devicesBean.isVirtual());
        LogUtils.INSTANCE.d("info - " + JSONObject.toJSONString(info) + " --- " + map.toString());
        util.requestPostByAsyBody("subset/control?", map, info, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 != entty.getFlag()) {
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
     * Opens the hand-search screen in re-add mode. It passes this light's lightId under the
     * "relatedId" extra, the address id as both "addressId" and "deviceAddress", and an empty
     * icon.
     */
    private void gotoReAddCurtain() {
        Intent intent = new Intent(getContext(), YblHandSearchActivity.class);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "008");
        intent.putExtra("addressId", addressId);
        intent.putExtra("lightType", lightType);
        intent.putExtra("deviceModel", deviceModel);
        intent.putExtra("isReAddLight", true);
        intent.putExtra("relatedId", lightId);
        intent.putExtra("deviceAddress",addressId);
        intent.putExtra("icon","");
        intent.putExtra("subType",devicesBean.getSubType());
        startActivity(intent);
    }

    /**
     * Single dispatcher for every result. The what code chosen by the caller selects the branch,
     * and codes with no case, such as 243, 314 and 46 from the callers shown, are ignored.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Plain error paths: the obj is the message string to toast.
            case 170:
            case 80:
            case 68:
                ToastUtil.show((String) msg.obj);
                break;
            // Failures of calls that opened the loading dialog. The dialog is dismissed before the
            // message is toasted.
            case 72:
            case 64:
                if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                ToastUtil.show((String) msg.obj);
                break;
            case 78:
                LightListEntity lightListEntity = (LightListEntity) msg.obj;
                break;
            // The obj is the flag that was requested. "0" turns voice off; any other number turns
            // it on and checks the box.
            case 71:
                if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                int tag = Integer.parseInt((String) msg.obj);
                if (tag == 0) {
                    voiceFlag = "0";
                    ToastUtil.show("关闭语音成功");
                    childVoiceCb.setChecked(false);
                } else {
                    voiceFlag = "1";
                    ToastUtil.show("开启语音成功");
                    childVoiceCb.setChecked(true);
                }
                break;
            case 77:
                ToastUtil.show((String) msg.obj);
                break;
            // Successful delete: the loading dialog is closed, a toast is shown, then
            // delayFinish(1000) is called.
            case 63:
                if (mLoadingDialog != null && mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000);
                break;
            case 1008:
                getActivity().finish();
                break;
            // Room change reported through a BlindTestEntity. The stored addressId and the room
            // label both take the new values.
            case 169:
                if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                BlindTestEntity mBlindTestEntity = (BlindTestEntity) msg.obj;
                addressId = mBlindTestEntity.getObj().getAddressId();
                childPosition.setText(mBlindTestEntity.getObj().getAddressName());
                break;
            // subsetModify has already stored the new name in the bean, so the title is read back
            // from there.
            case 313:
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            // Timer summary. Without a "min" value the next run shows as a weekday plus clock
            // time, with week "1" as 周日 through "7" as 周六. With no data at all both labels are
            // cleared. cmdType "1" means an open action; anything else means a close action.
            case 45:
                Z1TimeEntity timeBean = (Z1TimeEntity) msg.obj;
                if (timeBean.getData() == null || TextUtils.isEmpty(timeBean.getData().getMin())) {
                    if (timeBean.getData() != null) {
                        String datas = timeBean.getData().getWeek().toString();
                        switch (datas) {
                            case "1":
                                tv_next_week.setText("周日");
                                break;
                            case "2":
                                tv_next_week.setText("周一");
                                break;
                            case "3":
                                tv_next_week.setText("周二");
                                break;
                            case "4":
                                tv_next_week.setText("周三");
                                break;
                            case "5":
                                tv_next_week.setText("周四");
                                break;
                            case "6":
                                tv_next_week.setText("周五");
                                break;
                            case "7":
                                tv_next_week.setText("周六");
                                break;
                        }
                        if (timeBean.getData().getCmdType().toString().equals("1")) {
                            tv_switcher_time.setText("  " + timeBean.getData().getTime().toString() + getString(R.string.open));
                        } else {
                            tv_switcher_time.setText("  " + timeBean.getData().getTime().toString() + getString(R.string.close));
                        }
                    } else {
                        tv_switcher_time.setText("");
                        tv_next_week.setText("");
                    }
                } else {
                    // A relative countdown is split into hours and minutes. For example, min 30
                    // shows "30分钟后…", min 120 shows "2小时后…" and min 135 gives h 2, s 45,
                    // "2小时45分钟后…". The weekday label is cleared in all three cases.
                    String cmdType = timeBean.getData().getCmdType();
                    int min = Integer.parseInt(timeBean.getData().getMin());
                    if (min < 60) {
                        if (cmdType.equals("1")) {
                            tv_switcher_time.setText(min + "分钟后开启");
                        } else {
                            tv_switcher_time.setText(min + "分钟后关闭");
                        }
                    } else {
                        int s = min % 60;
                        int h = min / 60;
                        if (s == 0) {
                            if (cmdType.equals("1")) {
                                tv_switcher_time.setText(h + "小时后开启");
                            } else {
                                tv_switcher_time.setText(h + "小时后关闭");
                            }
                        } else {
                            if (cmdType.equals("1")) {
                                tv_switcher_time.setText(h + "小时" + s + "分钟后开启");
                            } else {
                                tv_switcher_time.setText(h + "小时" + s + "分钟后关闭");
                            }
                        }
                    }
                    tv_next_week.setText("");
                }
                break;
            case 46:
                break;
            // Only the exact string "1" shows the local-control icon.
            case 236:

                String controlType = (String) msg.obj;
                if (controlType.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }

                break;
            // Pushed state applies only to type "008" and only to ids in the comma-separated
            // deviceIds list, matched exactly with no trimming. For "a,b" with lightId "a", the
            // power state and brightness are updated. A match on relatedId updates the power state
            // and color slider, and one push can match both.
            case 241:

                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                if (nettyEntity.getDeviceType().equals("008")) {
                    List<String> idArr = Arrays.asList(nettyEntity.getDeviceIds().split(","));
                    if (idArr.contains(lightId)) {
                        if (nettyEntity.getOpenFlag().equals("1")) {
                            childPicture.setChecked(true);
                            tv_state.setText(devicesBean.getDeviceName()+"已打开");
                        } else {
                            childPicture.setChecked(false);
                            tv_state.setText(devicesBean.getDeviceName()+"已关闭");
                        }
                        // An empty brightness resets the slider to 100, except in a virtual home,
                        // where the light slider keeps its current value.
                        if (nettyEntity.getBrightness().isEmpty()) {
                            if(!VirtualHouseUtils.INSTANCE.isVirtualHome()){
                                brightNessSb.setProgress(100);
                                tv_brightness.setText("亮度100%");
                            }
                        }else {
                            brightNessSb.setProgress(Integer.parseInt(nettyEntity.getBrightness()));
                            tv_brightness.setText("亮度"+nettyEntity.getBrightness()+"%");
                        }
                    }
                    if (idArr.contains(relatedId)) {
                        if (nettyEntity.getOpenFlag().equals("1")) {
                            childPicture.setChecked(true);
                            tv_state.setText(devicesBean.getDeviceName()+"已打开");
                        } else {
                            childPicture.setChecked(false);
                            tv_state.setText(devicesBean.getDeviceName()+"已关闭");
                        }
                        if (nettyEntity.getBrightness().isEmpty()) {
                            colorSb.setProgress(100);
                            tv_color.setText("色温100%");
                        } else {
                            colorSb.setProgress(Integer.parseInt(nettyEntity.getBrightness()));
                            tv_color.setText("色温"+nettyEntity.getBrightness()+"%");
                        }
                    }
                }

                break;
            // Initial status from queryDeviceLastInfo. An empty brightness shows 100%. The color
            // slider is set only when relatedId is non-empty and falls back to 100% when the
            // related info is missing or empty.
            case 242:

                final DeviceStateEntity mDeviceStateEntity = (DeviceStateEntity) msg.obj;
                if (mDeviceStateEntity.getData().getOpenFlag().equals("1")) {
                    childPicture.setChecked(true);
                    tv_state.setText(devicesBean.getDeviceName()+"已打开");
                } else {
                    childPicture.setChecked(false);
                    tv_state.setText(devicesBean.getDeviceName()+"已关闭");
                }
                if (mDeviceStateEntity.getData().getBrightness().isEmpty()) {
                    brightNessSb.setProgress(100);
                    tv_brightness.setText("亮度100%");
                }else {
                    brightNessSb.setProgress(Integer.parseInt(mDeviceStateEntity.getData().getBrightness()));
                    tv_brightness.setText("亮度"+mDeviceStateEntity.getData().getBrightness()+"%");
                }

                if (!relatedId.isEmpty()) {
                    if (mDeviceStateEntity.getData().getRelatedLastInfo()==null||mDeviceStateEntity.getData().getRelatedLastInfo().getBrightness().isEmpty()) {
                        colorSb.setProgress(100);
                        tv_color.setText("色温100%");
                    } else {
                        colorSb.setProgress(Integer.parseInt(mDeviceStateEntity.getData().getRelatedLastInfo().getBrightness()));
                        tv_color.setText("色温"+mDeviceStateEntity.getData().getRelatedLastInfo().getBrightness()+"%");
                    }
                }

                break;
            case 233:
                if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                ToastUtil.show((String) msg.obj);
                break;
            // Type change reported through a LightEntity. The new lightType is stored and the
            // picture is redrawn before the success toast.
            case 232:
                LightEntity mLightEntity = (LightEntity) msg.obj;
                lightType = mLightEntity.getObj().getLightType();
                if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                setLightTypePic();
                ToastUtil.show("修改成功");
                break;
        }
    }

    /**
     * Sends a GET to device/timer/queryTimerNext for lightId, using the bean's type and model.
     * Flag 1 yields message 45 with the entity; anything else yields message 46, which
     * callBackUiThread ignores.
     */
    private void queryNextTimer() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceId", lightId);
        util.requestGetByAsy("device/timer/queryTimerNext?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + respone);
                Z1TimeEntity entty = JSON.parseObject(respone, Z1TimeEntity.class);
                if (1 == entty.getFlag()) {
                    Message message = mHandler.obtainMessage(45);
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(46);
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = mHandler.obtainMessage(46);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    /**
     * Bottom menu from the title bar. It stays null until the menu is first opened, which is why
     * the reverse callback checks it before dismissing.
     */
    DeviceBottomDialog dialog2;

    /**
     * Every call builds and shows a new dialog and replaces the earlier reference, so only the
     * latest one can be dismissed through this field.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three child screens answer under 1009 and are told apart by which extra is present.
        // The checks are independent, so one result can update the room, the type and the name
        // together.
        switch (requestCode) {
            case 1009:
                //position
                if (data != null && data.getExtras().get("devicePosition") != null) {
                    childPosition.setText(data.getExtras().get("devicePosition").toString());
                    addressId = data.getExtras().get("addressId").toString();
                    setLightTypePic();
                }
                // A type result is expected to carry "lightName" as well. It becomes the bean's
                // name before setLightTypePic rebuilds the title and picture.
                if (data != null && data.getExtras().get("lightType") != null) {
                    lightType = data.getExtras().get("lightType").toString();
                    devicesBean.setDeviceName(data.getExtras().get("lightName").toString());
                    setLightTypePic();
                }
                // A rename result updates both the bean and the title directly, without redrawing
                // the picture.
                if (data != null && data.getExtras().get("deviceName") != null) {
                    String deviceName = data.getExtras().get("deviceName").toString();
                    devicesBean.setDeviceName(deviceName);
                    mTitleView.setHead(deviceName);
                }
                break;
        }
    }
}
