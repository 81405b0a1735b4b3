/*
 * Shows one scene panel device as a row of up to six key slots, highlights the key that last
 * fired, and lets the user press a key, rename, move, delete or open the detail page for the
 * panel. Each resume fetches the key layout (getControlKeys) and the last pressed key
 * (getLastStatus). Both replies go through callBackUiThread: the layout reply stores key5Entity
 * and writes slot labels, and the status reply marks a slot through updateKey. Key presses from
 * the user, server replies and EventBus push events all end in updateKey, which keeps one selected
 * slot in lastIndex. The key-to-slot mapping depends on key5Entity, so it changes once the layout
 * reply has arrived.
 */
package com.mivoria.z1.ybl.panel;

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
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.YblPanelControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.Key5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TextViewVertical;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 情景面板页面
 */
public class YblPanelFragment extends BaseFragment implements View.OnClickListener {

    private TitleView mTitleView;
    private View fragView;
    private LinearLayout ll_bg;
    private TextView panelPosition, aiNameAndState, aiModelName,tv_child_position;
    private String id, ziId, panelType, allDate;
    private JSONObject jsonObject;
    private LoadingDialog mLoadingDialog;
    private CompoundButton lastTimeCheckBox;
    /**
     * The device this page controls, set by getInstance or recovered from the host activity in
     * initView; id, ziId and deviceCount are copied from it there.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Four parallel arrays indexed by on-screen slot 0..5, filled in initView from the id lists
     * below; index i in each refers to the same physical key slot.
     */
    private RelativeLayout[] mRelativeLayouts = new RelativeLayout[7];
    private CheckBox[] timeCheckBox = new CheckBox[7];
    private TextView[] mTextPosition = new TextView[7];
    private TextViewVertical[] mTextViewVerticals = new TextViewVertical[7];

    private ImageView[] ivModifys = new ImageView[7];
    /**
     * Each id list holds six view ids in slot order; the fill loop in initView reads the same
     * index from all four so the arrays line up.
     */
    private List<Integer> positionIds = new ArrayList<>();
    private List<Integer> mTextPositionIds = new ArrayList<>();
    private List<Integer> mTextViewVerticalsIds = new ArrayList<>();
    private List<Integer> mRelativeLayoutsIds = new ArrayList<>();
    private List<Integer> ivModifysIds = new ArrayList<>();
    private List<String> condition = new ArrayList<>();
    /**
     * Index of this device in DeviceControlByRoomActivity's list, used only to fetch the bean
     * again when devicesBean is null.
     */
    private int curPos;
    /**
     * Number of keys on the panel, which picks the background and visible slots in setBgPic and
     * turns on the six-key offset for status replies.
     */
    private int deviceCount = 1;
    /**
     * Latest key layout from getControlKeys; a data list of size 4 marks a four-key panel, and
     * tapPanel and updateKey remap keys 3 and 4 only when it is set.
     */
    private Key5Entity key5Entity;
    private UIHandle mHandler;
    private LoadingDialog loadingDialog;
    /**
     * Slot index of the highlighted key, or -1 before any key has been highlighted.
     */
    private int lastIndex = -1;
    private ImageView localControlIv;
    private LinearLayout sixPanelLl;

    /**
     * Stores the bean and list position straight into fields and also into the arguments Bundle,
     * so a fragment created by the system gets them back; if devicesBean is still null, initView
     * asks the host activity for it.
     */
    public static YblPanelFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        YblPanelFragment fragment = new YblPanelFragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Called by greenrobot EventBus on the main thread for each YblPanelControlEvent, because the
     * fragment registers in onCreate. The JSON message is parsed into a YblEntity, and only events
     * whose deviceId equals this panel's id reach updateKey, with the key string parsed as an int.
     * A non-numeric key throws NumberFormatException.
     */
    public void onEventMainThread(YblPanelControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", "YblPanelFragment: " + msg + msg.length());
        YblEntity yblEntity = JSON.parseObject(msg, YblEntity.class);
        String deviceId = yblEntity.getDeviceId();

        if (deviceCount == 6) {
            if (id.equals(deviceId)) {
                int key = Integer.parseInt(yblEntity.getKey());
                updateKey(Integer.parseInt(yblEntity.getKey()));
            }
        } else {
            if (id.equals(deviceId))
                updateKey(Integer.parseInt(yblEntity.getKey()));
        }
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
        // Registration here pairs with the unregister in onDestroy, so push events arrive for the
        // fragment's whole life, including while its view is being rebuilt.
        EventBus.getDefault().register(this);
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.fragment_ybl_panel, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    private void initView(View contentView) {
        // Recovers the bean when the fragment was built without getInstance; every later line
        // dereferences devicesBean, so it must be non-null past this point.
        if(devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity){
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        DeviceCollectCheckBox tv_device_collect = contentView.findViewById(R.id.tv_device_collect);
        tv_device_collect.setDevicesBean(devicesBean);
        id = devicesBean.getId();
        ziId = devicesBean.getZiId();
        // panelType keeps the key count as text, while deviceCount keeps it as an int for the
        // switches in setBgPic and callBackUiThread.
        panelType = String.valueOf(devicesBean.getDeviceCount());
        deviceCount = devicesBean.getDeviceCount();
        ll_bg = contentView.findViewById(R.id.ll_bg);
        panelPosition = contentView.findViewById(R.id.tv_panel_position);
        aiNameAndState= contentView.findViewById(R.id.tv_ai_state);
        aiModelName = contentView.findViewById(R.id.tv_ai_modelname);
        localControlIv = contentView.findViewById(R.id.iv_local_control);
        sixPanelLl = contentView.findViewById(R.id.ll_six_panel);

        mTitleView = contentView.findViewById(R.id.title_music);
        mTitleView.setHead(devicesBean.getDeviceName());
        mTitleView.clearBackGroud();
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onFunction() {
                // The bottom menu reports a fixed position code: 1 deletes after a confirm, 2
                // opens ModifyRoomActivity with request code 1009, 3 opens the panel detail page,
                // 5 renames, 7 opens DeviceOtherNameActivity. Other codes do nothing.
                DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 1:
                                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                                    @Override
                                    public void callback(int position) {
                                        switch (position) {
                                            case 1:
                                                // Only the confirm button's code 1 deletes;
                                                // cancelling the confirm dialog leaves the device
                                                // untouched.
                                                subsetDelete();
                                                break;
                                        }
                                    }
                                });
                                dialog.setContent(R.string.sure_delete_device);
                                dialog.setCancleBtn(R.string.cancel);
                                dialog.setSureBtn(R.string.sure);
                                dialog.setCancelable(false);
                                dialog.show();
                                break;
                            case 2:
                                Intent intent = new Intent(getActivity(), ModifyRoomActivity.class);
                                intent.putExtra("addressId", devicesBean.getAddressId());
                                intent.putExtra("deviceId", devicesBean.getId());
                                intent.putExtra("id", devicesBean.getId());
                                intent.putExtra("ziId", devicesBean.getZiId());
                                intent.putExtra("deviceAddress", devicesBean.getAddressId());
                                intent.putExtra("panelType", devicesBean.getDeviceCount());
                                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                intent.putExtra("deviceType", devicesBean.getDeviceType()); // ModifyRoomActivity needs it
                                startActivityForResult(intent, 1009);
                                break;
                            case 3:
                                toYbtolPanelDetailActivity();
                                break;
                            case 5:
                                // Devices in a virtual house cannot be renamed; a tip is shown and
                                // the rename dialog never opens.
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                ConfirmNameDialog dialog2 = new ConfirmNameDialog(getContext(), new Callback1() {
                                    @Override
                                    public void callback(int position, String positioName) {
                                        if (position == 1) {
                                            // A name that is empty after trimming is ignored, but
                                            // a non-empty name is sent untrimmed, so surrounding
                                            // spaces reach the server.
                                            if (TextUtils.isEmpty(positioName.trim())) {
                                                return;
                                            }
                                            subsetModify(positioName);
                                        }
                                    }
                                });
                                // Limits the input to 12 ems, and the current title fills the
                                // field as the starting value.
                                dialog2.setMaxEms(12);
                                dialog2.setOldName(mTitleView.getHead());
                                dialog2.setContent("修改设备名称");
                                dialog2.setCancleBtn(R.string.cancel);
                                dialog2.setSureBtn(R.string.sure);
                                dialog2.setCancelable(false);
                                dialog2.show();
                                break;
                            case 7:
                                intent = new Intent(getContext(), DeviceOtherNameActivity.class);
                                intent.putExtra("ziId", ziId);
                                intent.putExtra("deviceType", devicesBean.getDeviceType());
                                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                intent.putExtra("addressId", devicesBean.getAddressId());
                                intent.putExtra("deviceId",  devicesBean.getId());
                                startActivity(intent);
                                break;
                        }
                    }
                });
                dialog.setContent();
                dialog.setOtherNameGone();
                dialog.setTop("修改情景面板信息");
                dialog.setSureBtnTxt("删除情景面板");
                dialog.setLearn();
                dialog.setCancelable(false);
                // Pins the dialog to the bottom edge at full screen width; the attributes must be
                // written back with setAttributes before show for the change to take effect.
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                dialog.show();
            }
        });

        panelPosition.setText(AddressNameUtil.getAddressName(devicesBean.getAddressId()));
        aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));
        aiModelName.setText(devicesBean.getModelName());

        mTextPositionIds.clear();
        mTextViewVerticalsIds.clear();
        mRelativeLayoutsIds.clear();
        ivModifysIds.clear();
        mTextPositionIds.add(R.id.tv_panel_position_1);
        mTextPositionIds.add(R.id.tv_panel_position_2);
        mTextPositionIds.add(R.id.tv_panel_position_3);
        mTextPositionIds.add(R.id.tv_panel_position_4);
        mTextPositionIds.add(R.id.tv_panel_position_5);
        mTextPositionIds.add(R.id.tv_panel_position_6);

        mTextViewVerticalsIds.add(R.id.tv_panel_1);
        mTextViewVerticalsIds.add(R.id.tv_panel_2);
        mTextViewVerticalsIds.add(R.id.tv_panel_3);
        mTextViewVerticalsIds.add(R.id.tv_panel_4);
        mTextViewVerticalsIds.add(R.id.tv_panel_5);
        mTextViewVerticalsIds.add(R.id.tv_panel_6);

        mRelativeLayoutsIds.add(R.id.rl_panel_1);
        mRelativeLayoutsIds.add(R.id.rl_panel_2);
        mRelativeLayoutsIds.add(R.id.rl_panel_3);
        mRelativeLayoutsIds.add(R.id.rl_panel_4);
        mRelativeLayoutsIds.add(R.id.rl_panel_5);
        mRelativeLayoutsIds.add(R.id.rl_panel_6);

        ivModifysIds.add(R.id.iv_panel_1);
        ivModifysIds.add(R.id.iv_panel_2);
        ivModifysIds.add(R.id.iv_panel_3);
        ivModifysIds.add(R.id.iv_panel_4);
        ivModifysIds.add(R.id.iv_panel_5);
        ivModifysIds.add(R.id.iv_panel_6);
        // Binds slot i to the i-th id from each list, then gives each slot layout a listener that
        // maps its view id back to a zero-based slot for tapPanel, so rl_panel_4 gives
        // tapPanel(3).
        for (int i = 0; i < mRelativeLayoutsIds.size(); i++) {
            if (i >= 7)
                return;
            mRelativeLayouts[i] = contentView.findViewById(mRelativeLayoutsIds.get(i));
            mTextPosition[i] = contentView.findViewById(mTextPositionIds.get(i));
            mTextViewVerticals[i] = contentView.findViewById(mTextViewVerticalsIds.get(i));
            ivModifys[i] = contentView.findViewById(ivModifysIds.get(i));
            mRelativeLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.rl_panel_1:
                            tapPanel(0);
                            break;
                        case R.id.rl_panel_2:
                            tapPanel(1);
                            break;
                        case R.id.rl_panel_3:
                            tapPanel(2);
                            break;
                        case R.id.rl_panel_4:
                            tapPanel(3);
                            break;
                        case R.id.rl_panel_5:
                            tapPanel(4);
                            break;
                        case R.id.rl_panel_6:
                            tapPanel(5);
                            break;
                    }

                }
            });
        }
        // Called here and again after each getLastStatus reply, so the slot visibility matches
        // deviceCount even before the network answers.
        setBgPic();
    }

    /**
     * Turns a slot index into the panel's key number, then either sends that key or opens the
     * detail page when the key is disabled. On a four-key layout the visible slots are 0, 1, 3 and
     * 4, so slot 3 becomes key 3 and slot 4 becomes key 4. For example, pos 3 gives tempPos 4, the
     * list size is 4, and tempPos becomes 3. With any other list size, slots 3 and 4 send keys 4
     * and 5. Slots 0 to 2 always send pos + 1.
     */
    private void tapPanel(int pos) {//四键面板中，第四、五个位置分别对应key3、key4
        int tempPos = pos + 1;

        if (tempPos == 4) {
            // Before getControlKeys has answered, key5Entity is null and slots 3 and 4 keep the
            // default mapping, as in updateKey.
            if (key5Entity != null && key5Entity.getData().size() == 4) {
                tempPos = 3;
            } else {
                tempPos = 4;
            }
        } else if (tempPos == 5) {
            if (key5Entity == null || key5Entity.getData().size() != 4) {
                tempPos = 5;
            } else {
                tempPos = 4;
            }
        }

        // A disabled key has no scene bound, so the detail page opens to configure it instead of
        // sending a command. The try catches a list shorter than tempPos, and the key is then
        // still sent.
        try {
            if (key5Entity.getData().get(tempPos - 1).isDisabled()) {
                toYbtolPanelDetailActivity();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        subsetControl(tempPos);

    }

    /**
     * Only the ZhiKong app variant swaps the background and hides slots by key count; other
     * variants keep the inflated layout. A count outside 1, 2, 3, 4 and 6 matches no case and
     * changes nothing.
     */
    private void setBgPic() {
        if (!AppIdUtil.isZhiKong()) {
            return;
        }
        switch (deviceCount) {
            case 1:
                ll_bg.setBackgroundResource(R.drawable.pic_control_scene);
                sixPanelLl.setVisibility(View.GONE);
                mRelativeLayouts[0].setVisibility(View.VISIBLE);
                mRelativeLayouts[1].setVisibility(View.GONE);
                mRelativeLayouts[2].setVisibility(View.GONE);
                mRelativeLayouts[3].setVisibility(View.GONE);
                mRelativeLayouts[4].setVisibility(View.GONE);
                mRelativeLayouts[5].setVisibility(View.GONE);
                break;
            case 2:
                ll_bg.setBackgroundResource(R.drawable.pic_control_scene2);
                sixPanelLl.setVisibility(View.GONE);
                mRelativeLayouts[0].setVisibility(View.VISIBLE);
                mRelativeLayouts[1].setVisibility(View.VISIBLE);
                mRelativeLayouts[2].setVisibility(View.GONE);
                mRelativeLayouts[3].setVisibility(View.GONE);
                mRelativeLayouts[4].setVisibility(View.GONE);
                mRelativeLayouts[5].setVisibility(View.GONE);
                break;
            case 3:
                ll_bg.setBackgroundResource(R.drawable.pic_control_scene3);
                sixPanelLl.setVisibility(View.GONE);
                mRelativeLayouts[0].setVisibility(View.VISIBLE);
                mRelativeLayouts[1].setVisibility(View.VISIBLE);
                mRelativeLayouts[2].setVisibility(View.VISIBLE);
                mRelativeLayouts[3].setVisibility(View.GONE);
                mRelativeLayouts[4].setVisibility(View.GONE);
                mRelativeLayouts[5].setVisibility(View.GONE);
                break;
            // Four-key panels use slots 0, 1, 3 and 4 in the six-slot row and hide 2 and 5;
            // tapPanel, setViewDate and updateKey all assume this arrangement.
            case 4:
                ll_bg.setBackgroundResource(R.drawable.pic_control_scene4_485);
                sixPanelLl.setVisibility(View.VISIBLE);
                mRelativeLayouts[0].setVisibility(View.VISIBLE);
                mRelativeLayouts[1].setVisibility(View.VISIBLE);
                mRelativeLayouts[2].setVisibility(View.GONE);
                mRelativeLayouts[3].setVisibility(View.VISIBLE);
                mRelativeLayouts[4].setVisibility(View.VISIBLE);
                mRelativeLayouts[5].setVisibility(View.GONE);
                break;
            case 6:
                ll_bg.setBackgroundResource(R.drawable.pic_control_scene6);
                sixPanelLl.setVisibility(View.VISIBLE);
                mRelativeLayouts[0].setVisibility(View.VISIBLE);
                mRelativeLayouts[1].setVisibility(View.VISIBLE);
                mRelativeLayouts[2].setVisibility(View.VISIBLE);
                mRelativeLayouts[3].setVisibility(View.VISIBLE);
                mRelativeLayouts[4].setVisibility(View.VISIBLE);
                mRelativeLayouts[5].setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both queries run on every resume, so returning from the detail, room or rename pages
        // reloads the highlighted key and the key labels.
        queryDeviceLastInfo();
        queryStudyValue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Dispatches results by message code. 242 highlights the last pressed key, 23 reports a
     * completed delete, 313 refreshes the title from the renamed bean, 31 stores and shows the key
     * layout, and 236 toggles the local-control icon. Any other code falls through with no effect.
     * Network callbacks call this directly with messages taken from mHandler rather than sending
     * them.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 242:
                DeviceStateEntity entity = (DeviceStateEntity) msg.obj;
                // openFlag 0 means no key is recorded, so the current highlight is kept.
                int key = Integer.parseInt(entity.getData().getOpenFlag());
                if (key == 0) {
                    return;
                }
                if (deviceCount == 6) {//按键为6的话，需要 越过 第三个key
                    // Worked value: a six-key panel reporting openFlag 3 calls updateKey(4), which
                    // highlights slot 3, while openFlag 2 stays key 2 in slot 1.
                    if (key > 2) {//越过第三个键
                        updateKey(key + 1);
                    } else
                        updateKey(key);
                } else
                    updateKey(key);
                break;
            case 23://删除设备成功
                ToastUtil.show("删除成功");
                // The page closes itself through delayFinish after 2000, leaving the toast visible
                // before it ends.
                delayFinish(2000);
                break;

            case 313:
                // By this point the bean already holds the new name from subsetModify's success
                // path, so the title simply re-reads it.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;

            case 31:
                if (msg.obj == null) {
                    return;
                }
                // Must be stored before setViewDate and before any later tap or updateKey, which
                // read the list size to detect a four-key panel.
                key5Entity = (Key5Entity) msg.obj;
                setViewDate(key5Entity);
                //设置回显控制的视图
                break;

            case 178: // a key, a rename or a delete refused: the server's message
            case 314:
            case 24:
                if (loadingDialog != null) loadingDialog.dismiss();
                ToastUtil.show((String) msg.obj);
                break;
            case 236:
                // Only the string "1" shows the local-control icon; any other value hides it. A
                // null obj would throw here.
                if (((String) msg.obj).equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 修改设备名称
     *
     * @param roomName
     */
    private void subsetModify(final String roomName) {
        // Sends the rename for this device; the name field is added only when non-empty. On flag 1
        // the bean is renamed locally first, so code 313 can set the title from it.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> reqBody = new HashMap<String, Object>();
        reqBody.put("deviceId", devicesBean.getId());
        reqBody.put("deviceModel", devicesBean.getDeviceModel());
        reqBody.put("deviceType", devicesBean.getDeviceType());
        reqBody.put("ziId", ziId);
        if (!TextUtils.isEmpty(roomName)) {
            reqBody.put("name", roomName);
        }

        util.requestPostByAsyBody("subset/modify?", reqBody, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity yblBase = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == yblBase.getFlag()) {
                    devicesBean.setDeviceName(roomName);
                    Message message = mHandler.obtainMessage(313);
                    message.obj = yblBase;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(314);
                    message.obj = yblBase.getMsg();
                    callBackUiThread(message);
                }
            }


            @Override
            public void onFail(String message) {
                Message mm = mHandler.obtainMessage(314);
                mm.obj = message;
                callBackUiThread(mm);
            }
        });

    }

    /**
     * 更新界面显示的控制文案
     *
     * @param key5Entity
     */
    private void setViewDate(Key5Entity key5Entity) {
        // Labels each slot from the layout list by key name, not by list position, so the order of
        // entries in the reply does not matter. Each label is the key's label followed by
        // AddressNameUtil.getOperName of its oper, and a disabled key shows "未开启" instead. Names
        // outside key1 to key6 are skipped.
        if (key5Entity == null || key5Entity.getData() == null) return;
        List<Key5Entity.DataBean> dataBeans = key5Entity.getData();
        for (int i = 0; i < dataBeans.size(); i++) {
            String oper = dataBeans.get(i).getLabel() + AddressNameUtil.getOperName(dataBeans.get(i).getOper());
            String keyName = dataBeans.get(i).getName();
            switch (keyName) {
                case "key1":
                    if (dataBeans.get(i).isDisabled()) {
                        mTextViewVerticals[0].setText("未开启");
                    } else {
                        mTextViewVerticals[0].setText(oper);
                    }
                    break;
                case "key2":
                    if (dataBeans.get(i).isDisabled()) {
                        mTextViewVerticals[1].setText("未开启");
                    } else {
                        mTextViewVerticals[1].setText(oper);
                    }
                    break;
                case "key3":
                    // The same shift as in tapPanel: on a four-key list key3 labels slot 3 and
                    // key4 labels slot 4, leaving slots 2 and 5, which setBgPic hides, untouched.
                    if (dataBeans.size() == 4) {
                        if (dataBeans.get(i).isDisabled()) {
                            mTextViewVerticals[3].setText("未开启");
                        } else {
                            mTextViewVerticals[3].setText(oper);
                        }
                    } else {
                        if (dataBeans.get(i).isDisabled()) {
                            mTextViewVerticals[2].setText("未开启");
                        } else {
                            mTextViewVerticals[2].setText(oper);
                        }
                    }
                    break;
                case "key4":
                    if (dataBeans.size() == 4) {
                        if (dataBeans.get(i).isDisabled()) {
                            mTextViewVerticals[4].setText("未开启");
                        } else {
                            mTextViewVerticals[4].setText(oper);
                        }
                    } else {
                        if (dataBeans.get(i).isDisabled()) {
                            mTextViewVerticals[3].setText("未开启");
                        } else {
                            mTextViewVerticals[3].setText(oper);
                        }
                    }
                    break;
                case "key5":
                    if (dataBeans.get(i).isDisabled()) {
                        mTextViewVerticals[4].setText("未开启");
                    } else {
                        mTextViewVerticals[4].setText(oper);
                    }
                    break;
                case "key6":
                    if (dataBeans.get(i).isDisabled()) {
                        mTextViewVerticals[5].setText("未开启");
                    } else {
                        mTextViewVerticals[5].setText(oper);
                    }
                    break;
            }
        }

    }


    /**
     * 情景面板按键控制
     *
     * @param sceneKey
     */
    private void subsetControl(final int sceneKey) {

        // The loading dialog is created once and reused; the isShowing check stops a second show
        // while a press is still waiting.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> reqBody = new HashMap<String, Object>();
        reqBody.put("deviceId", id);
        reqBody.put("deviceModel", devicesBean.getDeviceModel());
        // Every request in this fragment sends the fixed device type "018" rather than the bean's
        // type, except subsetModify.
        reqBody.put("deviceType", "018");
        reqBody.put("ziId", ziId);
        // The server receives the key as text, for example sceneKey 3 becomes "key3".
        reqBody.put("oper", "key" + sceneKey);
        reqBody.put("isVirtual", devicesBean.isVirtual());


        util.requestPostByAsyBody("subset/control?", reqBody, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                // On flag 1 the pressed key is highlighted at once through updateKey with the same
                // key number. Worked value on a four-key panel: slot 3 sends "key3", updateKey
                // turns 3 into 4, and slot 3 is highlighted again. The loading dialog is dismissed
                // only in this success callback.
                loadingDialog.dismiss();
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    updateKey(sceneKey);
                } else {
                    Message message = mHandler.obtainMessage(178);
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }


            @Override
            public void onFail(String message) {
                Message mm = mHandler.obtainMessage(178);
                mm.obj = message;
                callBackUiThread(mm);
            }
        });
    }


    /**
     * Opens the detail page with request code 1002; onActivityResult reads that code back to take
     * a new address from it.
     */
    private void toYbtolPanelDetailActivity() {
        Intent intent = new Intent(getContext(), YblPanelDetailActivity.class);
        intent.putExtra("id", devicesBean.getId());
        intent.putExtra("ziId", devicesBean.getZiId());
        intent.putExtra("deviceAddress", devicesBean.getAddressId());
        intent.putExtra("panelType", devicesBean.getDeviceCount());
        intent.putExtra("deviceModel", devicesBean.getDeviceModel());
        intent.putExtra("from", "YblPanelFragment");
        startActivityForResult(intent, 1002);
    }


    /**
     * Holds the fragment only weakly so that queued messages do not keep a closed fragment alive;
     * handleMessage forwards each message to callBackUiThread.
     */
    private static class UIHandle extends Handler {

        WeakReference<YblPanelFragment> weakReference;

        public UIHandle(YblPanelFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }


    /**
     * 激活情景模式
     *
     * @param sceneKey
     */
    private void activeModel(final String sceneKey) {

        // Vibrates before the network check, so the press is felt even when offline, where only a
        // toast follows.
        ShakeUtil.setShake();
        if (DensityUtil.isNetworkConnected(getActivity())) {

            String modelId = "";
            String modelType = "";

            try {
                // Reads the modelId and modelType for key<sceneKey> from the "obj" object of the
                // JSON held in allDate. A missing key ends the call silently. A JSON parse failure
                // is only logged, and the request is then sent with empty ids.
                JSONObject jsonObject = new JSONObject(allDate).getJSONObject("obj");
                if (!jsonObject.isNull("key" + sceneKey)) {
                    modelId = jsonObject.getJSONObject("key" + sceneKey).getString("modelId");
                    modelType = jsonObject.getJSONObject("key" + sceneKey).getString("modelType");
                } else {
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            NettyClient.getInstance();
            NetWorkUtil util = NetWorkUtil.instans();
            HashMap<String, String> reqBody = new HashMap<String, String>();
            reqBody.put("modelId", modelId);
            // The house id comes from shared preferences, defaulting to an empty string when none
            // is stored.
            reqBody.put("houseId", SharedpreferencesUtil.get("houseId", ""));
            reqBody.put("modelType", modelType);//模块类型
            reqBody.put("deviceId", id);
            reqBody.put("sceneKey", sceneKey);
            util.requestPostByAsynewApi("scene/houseScene/activeModel?", reqBody, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    LogUtils.INSTANCE.i("activeModel", "ShareDeviceActivity onSuccess()" + respone);
                    SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                    if (1 == simpleEntty.getFlag()) {
                        Message message = mHandler.obtainMessage(177);
                        message.obj = simpleEntty;
                        callBackUiThread(message);
                    } else {
                        Message message = mHandler.obtainMessage(178);
                        message.obj = simpleEntty.getMsg();
                        callBackUiThread(message);
                    }
                }

                @Override
                public void onFail(String message) {
                    Message mm = mHandler.obtainMessage(178);
                    mm.obj = message;
                    callBackUiThread(mm);
                }
            });
        } else {
            ToastUtil.show(R.string.net_error);

        }
    }

    /**
     * 删除单个情景面板
     */
    private void subsetDelete() {
        // Deletes this panel; on flag 1, code 23 shows the toast and closes the page, and any
        // other outcome sends code 24.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> reqBody = new HashMap<String, Object>();
        reqBody.put("deviceId", id);
        reqBody.put("deviceModel", devicesBean.getDeviceModel());
        reqBody.put("deviceType", "018");
        reqBody.put("ziId", ziId);

        util.requestPostByAsyBody("subset/delete?", reqBody, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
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
                Message mm = mHandler.obtainMessage(24);
                mm.obj = message;
                callBackUiThread(mm);
            }
        });
    }


    /**
     * 查询面板按键配置
     */
    private void queryStudyValue() {
        // Fetches the per-key scene layout; on flag 1 the parsed Key5Entity goes out as code 31,
        // where it becomes key5Entity and fills the slot labels.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> reqBody = new HashMap<String, String>();
        reqBody.put("deviceId", devicesBean.getId());
        reqBody.put("deviceModel", devicesBean.getDeviceModel());
        reqBody.put("deviceType", "018");
        reqBody.put("ziId", ziId);

        util.requestGetByAsy("subset/getControlKeys?", reqBody, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                Key5Entity keyValueEntity = JSON.parseObject(respone, Key5Entity.class);
                if (1 == keyValueEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(31);
                    message.obj = keyValueEntity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(32);
                    message.obj = keyValueEntity.getMsg();
                    callBackUiThread(message);
                }
            }


            @Override
            public void onFail(String message) {
                Message mm = mHandler.obtainMessage(32);
                mm.obj = message;
                callBackUiThread(mm);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The room page (1009) and the detail request (1002) hand back the new address id, as
        // "addressId" and "data", which updates both the bean and the position label.
        if (1009 == requestCode && data != null && data.getExtras().get("addressId") != null) {
            devicesBean.setAddressId(String.valueOf(data.getExtras().get("addressId")));
            panelPosition.setText(AddressNameUtil.getAddressName(devicesBean.getAddressId()));
        }
        if (1002 == requestCode && data != null && data.getExtras().get("data") != null) {
            devicesBean.setAddressId((String) data.getExtras().get("data"));
            panelPosition.setText(AddressNameUtil.getAddressName((String) data.getExtras().get("data")));
        }
    }

    /**
     * 获取面板的最新状态
     */
    private void queryDeviceLastInfo() {
        // Asks for the panel's last pressed key. setBgPic runs before parsing so slot visibility
        // is in place before code 242 highlights a slot.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> reqBody = new HashMap<String, String>();
        reqBody.put("deviceId", id);
        reqBody.put("deviceType", "018");
        reqBody.put("deviceModel", devicesBean.getDeviceModel());
        reqBody.put("ziId", ziId);

        util.requestGetByAsy("subset/getLastStatus?", reqBody, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo1", "ShareDeviceActivity onSuccess()" + id + " -- " + respone);
                setBgPic();
                DeviceStateEntity deviceStateEntity = JSON.parseObject(respone, DeviceStateEntity.class);
                if (1 == deviceStateEntity.getFlag()) {
                    Message message = mHandler.obtainMessage(242);
                    message.arg1 = R.string.position;
                    message.obj = deviceStateEntity;
                    callBackUiThread(message);
                } else {
                    Message message = mHandler.obtainMessage(243);
                    message.obj = deviceStateEntity.getMsg();
                    callBackUiThread(message);
                }
            }


            @Override
            public void onFail(String message) {
                Message mm = mHandler.obtainMessage(243);
                mm.obj = message;
                callBackUiThread(mm);
            }
        });
    }

    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    private void initListener() {
    }

    /**
     * Keeps exactly one slot highlighted. It takes a 1-based key number from the panel and must
     * end in slot 0..5, otherwise the array index is out of range. On a four-key layout keys 3 and
     * 4 move to slots 3 and 4. For example, key 4 becomes 5, which gives slot 4. The same slot as
     * last time is forced to selected rather than toggled, so repeated status replies cannot clear
     * it. A new slot clears the old one and becomes selected.
     */
    private void updateKey(int curKey) {
        if (key5Entity != null) {
            if (key5Entity.getData().size() == 4) {//四键面板
                if (curKey == 3 || curKey == 4) {
                    curKey++;
                }
            }
        }
        int curPos = curKey - 1;//当前所在位置
        if (lastIndex == curPos) {
            mRelativeLayouts[lastIndex].setSelected(true);
            return;
        }
        if (lastIndex != -1 && lastIndex != curPos)
            mRelativeLayouts[lastIndex].setSelected(false);
        // Toggles rather than sets, but the current slot differs from lastIndex here and was
        // cleared when it stopped being the highlighted one, so it normally turns selected.
        mRelativeLayouts[curPos].setSelected(!mRelativeLayouts[curPos].isSelected());
        lastIndex = curPos;
    }

}
