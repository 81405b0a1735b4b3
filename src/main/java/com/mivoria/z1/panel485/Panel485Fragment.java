/*
 * Shows and controls a wall switch panel whose keys are light sub-devices of type "008", one key
 * for each child of the panel's device bean. initView reads the bean, or asks the hosting room
 * activity for it, and binds five key slots. setShowState then maps children to slots and paints
 * their on/off state. Tapping a key flips the local flag and sends a subset/control request.
 * Server replies, renames, deletions and panel events pushed over EventBus all reach
 * callBackUiThread by message code, either by direct call or through the weakly held UIHandle. Key
 * type and room edits come back through onActivityResult, which uses the modifyPosition recorded
 * when the edit dialog opened.
 */
package com.mivoria.z1.panel485;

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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.YblPanelControlEvent;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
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
import com.mivoria.z1.version5.light.ModifyLightTypeActivity;
import com.mivoria.z1.view.TextViewVertical;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registered on EventBus from onCreate until onDestroy. The View.OnClickListener implementation
 * has no cases, so key clicks go through the per-view listeners set in initView.
 */
public class Panel485Fragment extends BaseFragment implements View.OnClickListener {
    private View fragView;

    /**
     * Index of this panel in the host DeviceControlByRoomActivity; it is used only to fetch the
     * bean again when getInstance did not set devicesBean.
     */
    private int curPos;

    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Sub-devices of the panel, one per key. Indexes here are child indexes, which differ from the
     * slot indexes of the view arrays on four-key panels (see setShowState).
     */
    private List<AllDeviceEntity.DataBean.DeviceBean.ChildrenBean> childrenBeans;

    private TextView panelPosition, aiNameAndState;//面板位置，Ai状态
    private TextView tv_child_position;//子设备位置
    private LinearLayout sixPanelLl;
    private ImageView localControlIv;//本地控制的图标

    private LinearLayout ll_bg;//背景图片

    private TitleView mTitleView;

    private LoadingDialog mLoadingDialog;

    private String panelType;
    private UIHandle mHandler;
    /**
     * id is the panel's own device id and is used for deletion. ziId is sent with every request
     * and checked by AddressNameUtil.isVirtual before a rename.
     */
    private String id, ziId;
    /**
     * Five key slots in layout order 1, 2, 3, 31, 4; slot index k refers to the same key in all
     * five arrays.
     */
    private RelativeLayout[] mRelativeLayouts = new RelativeLayout[5];
    private CheckBox[] timeCheckBox = new CheckBox[5];
    private TextView[] mTextPosition = new TextView[5];
    private TextViewVertical[] mTextViewVerticals = new TextViewVertical[5];
    private ImageView[] ivModifys = new ImageView[5];
    /**
     * Layout ids for the slots, in the same order as the arrays above; initView walks all these
     * lists together by index.
     */
    private List<Integer> positionIds = new ArrayList<>();
    private List<Integer> mTextPositionIds = new ArrayList<>();
    private List<Integer> mTextViewVerticalsIds = new ArrayList<>();
    private List<Integer> mRelativeLayoutsIds = new ArrayList<>();
    private List<Integer> ivModifysIds = new ArrayList<>();
    private List<String> condition = new ArrayList<>();
    private CompoundButton lastTimeCheckBox;
    private String allDate;
    /**
     * Set when the type or room dialog opens and read back in onActivityResult for request 1009.
     */
    private int modifyPosition;//修改开关位置和名称点击的按钮下标
    /**
     * Drives the background choice and which slots are hidden. Only the values 1 to 4 have cases;
     * any other value leaves the layout as inflated.
     */
    private int deviceCount = 1;//按键个数
    private boolean isModify = false;//是否是编辑状态

    /**
     * 创建实例
     */
    public static Panel485Fragment getInstance(DeviceEntityV4.DataBean.DevicesBean bean, int pos) {
        // The bean is set directly; the position is also kept in the fragment arguments. A fragment
        // recreated by the system therefore has a null devicesBean and relies on the fallback in
        // initView, which reads the position back from the arguments.
        Panel485Fragment mFragment = new Panel485Fragment();
        mFragment.devicesBean = bean;
        mFragment.curPos = pos;
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        mFragment.setArguments(args);
        return mFragment;
    }

    /**
     * 主动回调
     */
    public void onEventMainThread(YblPanelControlEvent event) {
        // Only logs the message and its length; panel state is not changed by this event.
        String json = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", json + json.length());
    }

    /**
     * 接收面板APP主动回执
     * @param event
     */
    public void onEventMainThread(AppControlEvent event) {
        // Delivered on the main thread under EventBus's onEventMainThread naming rule. The JSON is
        // forwarded as message 241 so callBackUiThread can update the matching keys.
        String json = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", json);
        Message msg = new Message();
        msg.what = 241;
        msg.obj = json;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. The handler is created here, before any event can
        // arrive, because onEventMainThread(AppControlEvent) sends to it.
        EventBus.getDefault().register(this);
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied. initView
        // must run before the view is returned, since it binds every slot.
        fragView = View.inflate(getActivity(), R.layout.fragment_panel_485_light, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    private void initView(View view) {
        // Fallback for when getInstance did not supply the bean; only DeviceControlByRoomActivity
        // can provide it, looked up by curPos.
        if (devicesBean == null) {
            if (getArguments() != null) {
                curPos = getArguments().getInt("pos", curPos);
            }
            if (getActivity() instanceof DeviceControlByRoomActivity) {
                DeviceControlByRoomActivity activity = (DeviceControlByRoomActivity) getActivity();
                devicesBean = activity.getDeviceBean(curPos);
            }
        }
        childrenBeans = devicesBean.getChildren();
        id = devicesBean.getId();
        ziId = devicesBean.getZiId();
        panelType = String.valueOf(devicesBean.getDeviceCount());
        deviceCount = devicesBean.getDeviceCount();

        ll_bg = view.findViewById(R.id.ll_bg);
        panelPosition = view.findViewById(R.id.tv_panel_position);
        aiNameAndState = view.findViewById(R.id.tv_ai_state);
        localControlIv = view.findViewById(R.id.iv_local_control);
        sixPanelLl = view.findViewById(R.id.ll_six_panel);
        mTitleView = view.findViewById(R.id.title_music);
        mTitleView.setHead(devicesBean.getDeviceName());
        mTitleView.clearBackGroud();//清除背景图片
        // The title's function button opens the options menu; in edit mode it instead acts as the
        // confirm button that leaves edit mode.
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {//更多
                //三个点
                if (isModify) {
                    isModify = false;
                    mTitleView.setHeadFuntionTxtGone();
                    mTitleView.setHeadFuntion(R.drawable.icon_device_more);
                    setModifyState(isModify);
                } else {
                    // Menu codes: 1 deletes the panel after confirmation, 3 enters edit mode, 5
                    // renames the panel, 7 opens the alias screen; other codes do nothing.
                    DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
                        @Override
                        public void callback(int position) {
                            switch (position) {
                                case 1://删除面板
                                    ConfirmDialog deleteDialog = new ConfirmDialog(getContext(), new Callback() {
                                        @Override
                                        public void callback(int position) {
                                            switch (position) {
                                                case 1:
                                                    // Only the confirm button (code 1) deletes; the
                                                    // result arrives as message 23 or 24.
                                                    subsetDelete();
                                                    break;
                                            }
                                        }
                                    });
                                    deleteDialog.setContent(R.string.sure_delete_device);
                                    deleteDialog.setCancleBtn(R.string.cancel);
                                    deleteDialog.setSureBtn(R.string.sure);
                                    deleteDialog.setCancelable(false);
                                    deleteDialog.show();
                                    break;
                                case 3://编辑
                                    isModify = true;
                                    mTitleView.setHeadFuntionGone();
                                    // In edit mode the icon is replaced by a text button, which
                                    // onFunction treats as the exit from edit mode.
                                    mTitleView.setHeadFuntionTxtAndSise16("确定");
                                    setModifyState(isModify);
                                    break;
                                case 5://名称
                                    // Devices in virtual houses cannot be renamed; a tip is shown
                                    // instead and the menu callback returns.
                                    if (AddressNameUtil.isVirtual(ziId)) {
                                        VirtualHouseUtils.INSTANCE.showTips();
                                        return;
                                    } else {
                                        ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                            @Override
                                            public void callback(int position, String positioName) {
                                                switch (position) {
                                                    case 1:
                                                        // A name made only of spaces is ignored; otherwise
                                                        // the untrimmed name is what gets sent.
                                                        if (TextUtils.isEmpty(positioName.trim())) {
                                                            return;
                                                        }
                                                        subsetModify(positioName);
                                                        break;
                                                }
                                            }
                                        });
                                        // Limits input to 12 ems and prefills the current title,
                                        // so confirming without edits resends the same name.
                                        confirmNameDialog.setMaxEms(12);
                                        confirmNameDialog.setOldName(mTitleView.getHead());
                                        confirmNameDialog.setContent("修改设备名称");
                                        confirmNameDialog.setCancleBtn(R.string.cancel);
                                        confirmNameDialog.setSureBtn(R.string.sure);
                                        confirmNameDialog.setCancelable(false);
                                        confirmNameDialog.show();
                                    }
                                    break;
                                case 7:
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
                    deviceBottomDialog.setTop("编辑修改类型位置");
                    deviceBottomDialog.setSureBtnTxt("删除开关面板");
                    deviceBottomDialog.setContent();
                    deviceBottomDialog.setLearn();
                    deviceBottomDialog.setCancelable(false);
                    Window deviceDialogWindow = deviceBottomDialog.getWindow();
                    deviceDialogWindow.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = deviceDialogWindow.getAttributes();
                    // Full-width sheet anchored to the bottom; toModifyType repeats the same
                    // window setup.
                    lp.width = WindowManager.LayoutParams.FILL_PARENT;
                    deviceDialogWindow.setAttributes(lp);
                    deviceBottomDialog.show();
                }
            }

            @Override
            public void onFunctionText() {

            }
        });

        //根据按键个数设置背景
        if (AppIdUtil.isZhiKong()) {
            switch (deviceCount) {
                case 1:
                    ll_bg.setBackgroundResource(R.drawable.pic_control_scene);//智控
                    break;
                case 2:
                    ll_bg.setBackgroundResource(R.drawable.pic_control_scene2);
                    break;
                case 3:
                    ll_bg.setBackgroundResource(R.drawable.pic_control_scene3);
                    break;
                case 4:
                    ll_bg.setBackgroundResource(R.drawable.pic_control_scene4_485);
                    break;
            }
        }

        //面板位置和Ai状态显示
        panelPosition.setText(AddressNameUtil.getAddressName(devicesBean.getAddressId()));
        aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));

        // Slot order is 1, 2, 3, 31, 4; indices 0 to 4 in every list and array below refer to the
        // same key.
        positionIds.clear();
        mTextPositionIds.clear();
        mTextViewVerticalsIds.clear();
        mRelativeLayoutsIds.clear();
        ivModifysIds.clear();
        positionIds.add(R.id.rb_panel_1);
        positionIds.add(R.id.rb_panel_2);
        positionIds.add(R.id.rb_panel_3);
        positionIds.add(R.id.rb_panel_31);
        positionIds.add(R.id.rb_panel_4);

        mTextPositionIds.add(R.id.tv_panel_position_1);
        mTextPositionIds.add(R.id.tv_panel_position_2);
        mTextPositionIds.add(R.id.tv_panel_position_3);
        mTextPositionIds.add(R.id.tv_panel_position_31);
        mTextPositionIds.add(R.id.tv_panel_position_4);

        mTextViewVerticalsIds.add(R.id.tv_panel_1);
        mTextViewVerticalsIds.add(R.id.tv_panel_2);
        mTextViewVerticalsIds.add(R.id.tv_panel_3);
        mTextViewVerticalsIds.add(R.id.tv_panel_31);
        mTextViewVerticalsIds.add(R.id.tv_panel_4);

        mRelativeLayoutsIds.add(R.id.rl_panel_1);
        mRelativeLayoutsIds.add(R.id.rl_panel_2);
        mRelativeLayoutsIds.add(R.id.rl_panel_3);
        mRelativeLayoutsIds.add(R.id.rl_panel_31);
        mRelativeLayoutsIds.add(R.id.rl_panel_4);

        ivModifysIds.add(R.id.iv_panel_1);
        ivModifysIds.add(R.id.iv_panel_2);
        ivModifysIds.add(R.id.iv_panel_3);
        ivModifysIds.add(R.id.iv_panel_31);
        ivModifysIds.add(R.id.iv_panel_4);
        for (int i = 0; i < positionIds.size(); i++) {
            // Guards the five-element arrays. positionIds holds exactly five ids, so the loop
            // always ends normally and reaches setShowState.
            if (i >= 5) {
                return;
            }
            mRelativeLayouts[i] = view.findViewById(mRelativeLayoutsIds.get(i));
            timeCheckBox[i] = view.findViewById(positionIds.get(i));
            mTextPosition[i] = view.findViewById(mTextPositionIds.get(i));
            mTextViewVerticals[i] = view.findViewById(mTextViewVerticalsIds.get(i));
            ivModifys[i] = view.findViewById(ivModifysIds.get(i));
            timeCheckBox[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the tapped slot to a child index. rb_panel_3 and rb_panel_31 both
                    // control child 2, and rb_panel_4 controls child 3, which matches the four-key
                    // layout where child 2 sits in slot 31.
                    switch (v.getId()) {
                        case R.id.rb_panel_1:
                            subsetControl(0);
                            break;
                        case R.id.rb_panel_2:
                            subsetControl(1);
                            break;
                        case R.id.rb_panel_3:
                            subsetControl(2);
                            break;
                        case R.id.rb_panel_31:
                            subsetControl(2);
                            break;
                        case R.id.rb_panel_4:
                            subsetControl(3);
                            break;
                    }
                }
            });
            // Child index for slot i, using the same slot mapping as setShowState; toModifyType
            // uses it as a child index.
            final int finalI = (deviceCount == 4 && i >= 3) ? i - 1 : i;
            ivModifys[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.iv_panel_1:
                        case R.id.iv_panel_2:
                        case R.id.iv_panel_3:
                        case R.id.iv_panel_31:
                        case R.id.iv_panel_4:
                            toModifyType(finalI);
                            break;
                    }
                }
            });
        }
        // Key names and states are rendered only after every slot view has been found.
        setShowState();
    }

    /**
     * Toggles the pencil icon of every slot, including slots that setShowState has hidden.
     */
    private void setModifyState(boolean isModify) {
        for (int i = 0; i < ivModifysIds.size(); i++) {
            if (i >= 5) {
                break;
            }
            if (isModify) {
                ivModifys[i].setVisibility(View.VISIBLE);
            } else {
                ivModifys[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the per-key menu for child i. Code 1 changes the light type and 3 moves the key to
     * another room; both return through request 1009 with modifyPosition set to i. Code 7 opens
     * the alias screen for the whole panel, not for the key.
     */
    private void toModifyType(int i) {
        DeviceBottomDialog deviceBottomDialog = new DeviceBottomDialog(getContext(), new Callback() {
            @Override
            public void callback(int position) {
                switch (position) {
                    case 1://类型
                        // Recorded before launching so onActivityResult knows which child and
                        // which slot to update.
                        modifyPosition = i;
                        Intent lightIntent = new Intent(getContext(), ModifyLightTypeActivity.class);
                        lightIntent.putExtra("lightType", childrenBeans.get(i).getSubType());
                        lightIntent.putExtra("ziId", ziId);
                        lightIntent.putExtra("deviceType", "008");
                        lightIntent.putExtra("deviceModel", childrenBeans.get(i).getDeviceModel());
                        lightIntent.putExtra("addressId", childrenBeans.get(i).getAddressId());
                        lightIntent.putExtra("deviceId", childrenBeans.get(i).getId());
                        // A panel with an empty name is passed as "灯光". deviceType is fixed to the
                        // light type "008" for the child.
                        if (devicesBean.getDeviceName().isEmpty()) {
                            lightIntent.putExtra("deviceName", "灯光");
                        } else {
                            lightIntent.putExtra("deviceName", devicesBean.getDeviceName());
                        }
                        startActivityForResult(lightIntent, 1009);
                        break;
                    case 3://位置
                        modifyPosition = i;
                        Intent intent = new Intent(getContext(), ModifyRoomActivity.class);
                        intent.putExtra("lightType", childrenBeans.get(i).getSubType());
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("deviceType", "008");
                        intent.putExtra("deviceModel", childrenBeans.get(i).getDeviceModel());
                        intent.putExtra("addressId", childrenBeans.get(i).getAddressId());
                        intent.putExtra("deviceId", childrenBeans.get(i).getId());
                        if (devicesBean.getDeviceName().isEmpty()) {
                            intent.putExtra("deviceName", "灯光");
                        } else {
                            intent.putExtra("deviceName", devicesBean.getDeviceName());
                        }
                        startActivityForResult(intent, 1009);
                        break;
                    case 7://名称
                        Intent modifyintent = new Intent(getContext(), DeviceOtherNameActivity.class);
                        modifyintent.putExtra("ziId", ziId);
                        modifyintent.putExtra("deviceType", devicesBean.getDeviceType());
                        modifyintent.putExtra("deviceModel", devicesBean.getDeviceModel());
                        modifyintent.putExtra("addressId", devicesBean.getAddressId());
                        modifyintent.putExtra("deviceId", devicesBean.getId());
                        startActivity(modifyintent);
                        break;
                }
            }
        });
        deviceBottomDialog.setTop("修改设备位置");
        deviceBottomDialog.setBottom("修改开关面板类型");
        deviceBottomDialog.setContent();
        deviceBottomDialog.setLearn();
        deviceBottomDialog.setCancelable(false);
        Window deviceDialogWindow = deviceBottomDialog.getWindow();
        deviceDialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = deviceDialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        deviceDialogWindow.setAttributes(lp);
        deviceBottomDialog.show();
    }

    /**
     * Hides unused slots for the key count, then paints each child. Trace for four keys: children
     * 0, 1, 2, 3 land in slots 0, 1, 3 (rb_panel_31) and 4 (rb_panel_4); slot 2 is hidden and the
     * six-panel row is shown.
     */
    private void setShowState() {
        //设置隐藏
        switch (deviceCount) {
            case 1:
                sixPanelLl.setVisibility(View.GONE);
                mRelativeLayouts[1].setVisibility(View.GONE);
                mRelativeLayouts[2].setVisibility(View.GONE);
                break;
            case 2:
                sixPanelLl.setVisibility(View.GONE);
                mRelativeLayouts[2].setVisibility(View.GONE);
                break;
            case 3:
                sixPanelLl.setVisibility(View.GONE);
                break;
            case 4:
                sixPanelLl.setVisibility(View.VISIBLE);
                mRelativeLayouts[2].setVisibility(View.GONE);
                break;
        }

        //设置按钮状态
        for (int i = 0; i < childrenBeans.size(); i++) {
            if (deviceCount == 4) {
                if (i == 3) {
                    setItemName(i, 4);
                } else if (i == 2) {
                    setItemName(i, 3);
                } else {
                    setItemName(i, i);
                }
            } else {
                setItemName(i, i);
            }
        }
    }

    /**
     * Copies child i into slot j: the name or "未设置", the room name, the enabled state, and the
     * checked state and colour from lastInfo.openFlag, where "1" means on.
     */
    private void setItemName(int i, int j) {
        if (childrenBeans.get(i).getName().isEmpty()) {
            mTextViewVerticals[j].setText("未设置");
        } else {
            mTextViewVerticals[j].setText(childrenBeans.get(i).getName());
        }
        mTextPosition[j].setText(AddressNameUtil.getAddressName(childrenBeans.get(i).getAddressId()));
        timeCheckBox[j].setEnabled(true);
        if (childrenBeans.get(i).getLastInfo() != null) {
            if (childrenBeans.get(i).getLastInfo().getOpenFlag().equals("1")) {
                timeCheckBox[j].setChecked(true);
                mTextPosition[j].setTextColor(getResources().getColor(R.color.z1_control));
                mTextViewVerticals[j].setTextColor(getResources().getColor(R.color.z1_control));
            } else {
                timeCheckBox[j].setChecked(false);
                mTextPosition[j].setTextColor(getResources().getColor(R.color.z1_999999));
                mTextViewVerticals[j].setTextColor(getResources().getColor(R.color.z1_999999));
            }
        } else {
            // Without lastInfo the key shows as off but keeps whatever text colour it already had.
            timeCheckBox[j].setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery; messages already queued on mHandler can still reach
        // callBackUiThread.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Has no cases; every click on this screen goes through the anonymous listeners set in
        // initView and on the title view.
        switch (view.getId()) {
        }
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive. Being
     * created in onCreate, it runs handleMessage on the main looper and forwards every message to
     * callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<Panel485Fragment> weakReference;

        public UIHandle(Panel485Fragment view) {
            this.weakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Panel485Fragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }

    private void callBackUiThread(Message msg) {
        // Central dispatcher by message code: 236 sets the local-control icon ("1" shows it),
        // 23/24 carry the delete result, 71/72 the rename result, and 241 a pushed state change;
        // other codes are ignored.
        switch (msg.what) {
            case 236: {
                if (((String) msg.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            }
            //删除设备成功后调用
            case 23: {
                ToastUtil.show("删除成功");
                delayFinish(2000);
                break;
            }
            //设备删除失败时调用
            case 24: {
                ToastUtil.show((String) msg.obj);
                break;
            }
            case 71: {
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            }
            case 170: // a key refused
            case 72: {
                ToastUtil.show((String) msg.obj);
                break;
            }
            case 241: {
                // Trace for 241: deviceType "008" with deviceIds "a,b" gives the list [a, b].
                // Every child whose id is in that list gets a fresh lastInfo carrying the pushed
                // openFlag, and the panel is repainted once if any child matched.
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                if (nettyEntity.getDeviceType().equals("008")) {
                    List<String> deviceIds = Arrays.asList(nettyEntity.getDeviceIds().split(","));
                    boolean isHave = false;
                    for (int j = 0; j < childrenBeans.size(); j++) {
                        if (deviceIds.contains(childrenBeans.get(j).getId())) {
                            AllDeviceEntity.DataBean.DeviceBean.ChildrenBean.LastInfoBean lastInfoBean = new AllDeviceEntity.DataBean.DeviceBean.ChildrenBean.LastInfoBean();
                            lastInfoBean.setOpenFlag(nettyEntity.getOpenFlag());
                            childrenBeans.get(j).setLastInfo(lastInfoBean);
                            isHave = true;
                        }
                    }
                    if (isHave) {
                        setShowState();
                    }
                }
                break;
            }
        }
    }

    /**
     * 修改设备名称
     *
     * @param positioName
     */
    private void subsetModify(String positioName) {
        // Renames the panel. On flag 1 the new name is stored in devicesBean first, so that
        // message 71 can copy it into the title; any other flag or a failure toasts via 72.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("deviceId", devicesBean.getId());
        hashMap.put("deviceModel", devicesBean.getDeviceModel());
        hashMap.put("deviceType", devicesBean.getDeviceType());
        hashMap.put("ziId", ziId);
        if (!TextUtils.isEmpty(positioName)) {
            hashMap.put("name", positioName);
        }
        netWorkUtil.requestPostByAsyBody("subset/modify?", hashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity personE = JSON.parseObject(respone, BaseVersion5Entity.class);
                Message msg;
                if (1 == personE.getFlag()) {
                    devicesBean.setDeviceName(positioName);
                    msg = mHandler.obtainMessage(71);
                    msg.obj = personE;
                } else {
                    msg = mHandler.obtainMessage(72);
                    msg.obj = personE.getMsg();
                }
                // Dispatched by direct call, not through the handler queue; the message object
                // only carries the code and payload.
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String content) {
                Message msg = mHandler.obtainMessage(72);
                msg.obj = content;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 设备控开关操作
     *
     */
    private void subsetControl(int l) {
        // The toggle is optimistic: the local flag flips before the request, and the reply does
        // not revert it. Trace: flag "1" sends "poweroff" and stores "0"; flag "0" or a missing
        // lastInfo sends "power" and stores "1".
        String operate = null;
        if (childrenBeans.get(l).getLastInfo() != null) {
            if (childrenBeans.get(l).getLastInfo().getOpenFlag().equals("1")) {
                operate = "poweroff";
                childrenBeans.get(l).getLastInfo().setOpenFlag("0");
            } else {
                operate = "power";
                childrenBeans.get(l).getLastInfo().setOpenFlag("1");
            }
        } else {
            operate = "power";
            AllDeviceEntity.DataBean.DeviceBean.ChildrenBean.LastInfoBean lastInfoBean = new AllDeviceEntity.DataBean.DeviceBean.ChildrenBean.LastInfoBean();
            lastInfoBean.setOpenFlag("1");
            childrenBeans.get(l).setLastInfo(lastInfoBean);
        }
        // Vibration feedback is given before the request is sent.
        ShakeUtil.setShake();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("deviceId", childrenBeans.get(l).getId());
        hashMap.put("deviceModel", childrenBeans.get(l).getDeviceModel());
        // Each key is addressed as a light sub-device with its own id and model, under the panel's
        // ziId.
        hashMap.put("deviceType", "008");
        hashMap.put("ziId", ziId);
        hashMap.put("oper", operate);
        netWorkUtil.requestPostByAsyBody("subset/control?", hashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty personE = JSON.parseObject(respone, SimpleEntty.class);
                // Only a flag other than 1, or a transport failure, produces a message. Success
                // needs no UI work because the CheckBox already toggled itself on click.
                if (1 != personE.getFlag()) {
                    Message msg;
                    msg = mHandler.obtainMessage(170);
                    msg.obj = personE.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String content) {
                Message msg = mHandler.obtainMessage(170);
                msg.obj = content;
                callBackUiThread(msg);
            }

        });
    }

    /**
     * 删除设备
     */
    private void subsetDelete() {
        // Deletes the whole panel by its own id. Success shows a toast and closes through
        // delayFinish after 2000 ms; failure toasts the server or transport message.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("deviceId", id);
        hashMap.put("deviceModel", devicesBean.getDeviceModel());
        hashMap.put("deviceType", "008");
        hashMap.put("ziId", ziId);
        netWorkUtil.requestPostByAsyBody("subset/delete?", hashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty personE = JSON.parseObject(respone, SimpleEntty.class);
                Message msg;
                if (1 == personE.getFlag()) {
                    msg = mHandler.obtainMessage(23);
                    msg.obj = personE;
                    callBackUiThread(msg);
                } else {
                    msg = mHandler.obtainMessage(24);
                    msg.obj = personE.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String content) {
                Message msg = mHandler.obtainMessage(24);
                msg.obj = content;
                callBackUiThread(msg);
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002 updates the panel's room or swaps in a whole new bean; 1009 updates the child
        // recorded in modifyPosition. resultCode is not checked, so any returned data is applied.
        switch (requestCode) {
            case 1002://设备位置修改回调
                if (data != null && data.getExtras().get("data") != null) {
                    devicesBean.setAddressId((String) data.getExtras().get("data"));
                    panelPosition.setText(AddressNameUtil.getAddressName((String) data.getExtras().get("data")));
                }

                if (data != null && data.getSerializableExtra("devicesBean") != null) {
                    devicesBean = (DeviceEntityV4.DataBean.DevicesBean) data.getSerializableExtra("devicesBean");
                    // The old list is emptied before the new bean's children replace it, then all
                    // slots are repainted.
                    childrenBeans.clear();
                    childrenBeans = devicesBean.getChildren();
                    setShowState();
                }
                break;
            case 1009://子设备位置类型修改回调
                // modifyPosition is a child index; slot is its place in the view arrays, mapped
                // as in setShowState.
                int slot = (deviceCount == 4 && modifyPosition >= 2) ? modifyPosition + 1 : modifyPosition;
                if (data != null && data.getExtras().get("addressId") != null) {
                    String addressId = data.getExtras().get("addressId").toString();
                    childrenBeans.get(modifyPosition).setAddressId(addressId);
                    mTextPosition[slot].setText(AddressNameUtil.getAddressName(addressId));
                }

                if (data != null && data.getExtras().get("lightType") != null) {
                    String lightType = data.getExtras().get("lightType").toString();
                    // lightName is read whenever lightType is present, and the slot's label shows
                    // it in place of the child's name.
                    String lightName = data.getExtras().get("lightName").toString();
                    childrenBeans.get(modifyPosition).setSubType(lightType);
                    mTextViewVerticals[slot].setText(lightName);
                }
                break;
            default:
                break;
        }
    }

    private void initLoadDialog() {
        // Creates and shows a new LoadingDialog on each call, replacing the reference held in
        // mLoadingDialog.
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    /**
     * Empty; called from onCreateView after initView, which already wires every listener.
     */
    private void initListener() {

    }


}
