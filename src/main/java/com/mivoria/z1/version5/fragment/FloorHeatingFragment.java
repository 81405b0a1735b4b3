/*
 * Drives the control screen for one temperature-controlled sub-device. It shows the device's
 * on/off state and set temperature, sends power, power-off and temperature commands, shows the
 * next scheduled timer, and offers delete, rename, move-room and alias actions from a bottom menu.
 * The device bean comes from getInstance or, failing that, from the hosting room activity, and
 * every request carries its id, model, the fixed type "050" and ziId. Network replies and EventBus
 * pushes all arrive as Messages in callBackUiThread, the one place that updates the state views.
 * onResume re-queries the timer and last status, so the views refresh each time the screen returns
 * to the foreground.
 */
package com.mivoria.z1.version5.fragment;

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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.Z1TimeEntity;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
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
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.childdevice.SwitcherTimeActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.DeviceCollectCheckBox;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FloorHeatingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when ModifyRoomActivity is opened from the
     * bottom menu.
     */
    private static final int UPDATE_TITLE = 1009;
    /**
     * Reply flag value that every request callback treats as success; any other flag, or a network
     * failure, is routed to the matching failure message code instead.
     */
    private static final int FLAG_SUCCESS = 1;
    private View fragView;
    private RelativeLayout airTopBg;
    private TextView airTempicon, airTempoC;
    /**
     * Last known power state, written both by the status query (LAST_INFO) and by pushed events
     * (message 42).
     */
    private boolean isOpen = false;
    /**
     * Last parsed push message; it is overwritten in the AppControlEvent handler and again when
     * message 42 is dispatched.
     */
    private NettyEntity nettyEntity;
    /**
     * Copied from devicesBean in initView; used to filter pushed events and sent with every
     * request.
     */
    private String ziId;
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    /**
     * Set by getInstance or by the fallback in initView; it must be non-null once initView reads
     * it, since nearly every method dereferences it.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Created in onCreate; event handlers and all network callbacks obtain their Messages from it.
     */
    private UIHandle mHandler;
    private TextView tv_seek;
    private SeekBar brightNessSb;
    private TextView tv_next_time_state;
    private TextView tv_next_time;
    private TextView tv_next_week;
    /**
     * Index used to fetch the bean from DeviceControlByRoomActivity when getInstance did not
     * supply one.
     */
    private int curPos;
    private TextView mOpenClose;
    private TextView mCloseAir;
    private TextView mTiming;
    private String deviceIp = "";
    private Context context;

    private boolean isInit = false;

    /**
     * Target temperature in degrees, kept as a string because it is appended to "tempSet" when the
     * slider is released; starts at "16", the bottom of the slider's 16 to 35 range.
     */
    private String thisProgress = "16";
    private String airName;

    public FloorHeatingFragment() {
    }


    /**
     * Stores the bean and position directly in fields and also in an arguments Bundle, so a
     * recreated page gets them back; initView falls back to the activity lookup when devicesBean
     * is still null.
     */
    public static FloorHeatingFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        FloorHeatingFragment fragment = new FloorHeatingFragment();
        fragment.devicesBean = devicesBean;
        fragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * By EventBus naming convention this runs on the main thread; the raw text is forwarded as
     * message 236 without any check on which device it belongs to.
     */
    public void onEventMainThread(LocalControlEvent event) {
        String message = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        Message msg = new Message();
        msg.what = 236;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * The message is parsed here only to compare its ziId with this fragment's; matching messages
     * go to the handler as 42, where the device type is filtered as well.
     */
    public void onEventMainThread(AppControlEvent event) {
        String message = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        nettyEntity = JSON.parseObject(message, NettyEntity.class);
        if (nettyEntity.getZiId().equals(ziId)) {
            Message msg = new Message();
            msg.what = 42;
            msg.obj = message;
            mHandler.sendMessage(msg);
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
        // Registration is paired with the unregister in onDestroy, so pushes are received for the
        // whole fragment lifetime.
        EventBus.getDefault().register(this);
        // Must exist before any event or network callback is processed, because every path obtains
        // its Message from this handler.
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.activity_floor_heating, null);
        // initView has to run before initListener, because the listener wiring uses the views that
        // initView looks up.
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View fragView) {
        // Fallback for when getInstance did not set the bean; if the host is not
        // DeviceControlByRoomActivity the bean stays null, and the rest of initView needs it
        // non-null.
        if (devicesBean == null) {
            if (getActivity() instanceof DeviceControlByRoomActivity) {
                devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
            }
        }

        DeviceCollectCheckBox checkBox = fragView.findViewById(R.id.tv_device_collect);
        // The collect checkbox receives the same bean that every request in this screen is keyed
        // by.
        checkBox.setDevicesBean(devicesBean);

        isInit = true;
        airName = devicesBean.getDeviceBrand();
        ziId = devicesBean.getZiId();
        airTopBg = fragView.findViewById(R.id.rl_air_top_bg);
        brightNessSb = fragView.findViewById(R.id.sb_lightness);
        airTempicon = fragView.findViewById(R.id.tv_air_temp_icon);
        airTempoC = fragView.findViewById(R.id.tv_air_temp_oc);
        mOpenClose = fragView.findViewById(R.id.tv_first_control);
        mCloseAir = fragView.findViewById(R.id.tv_third_control);
        mTiming = fragView.findViewById(R.id.tv_timing);
        tv_next_time = fragView.findViewById(R.id.tv_next_time);
        tv_next_time_state = fragView.findViewById(R.id.tv_next_time_state);
        tv_next_week = fragView.findViewById(R.id.tv_next_week);
        tv_seek = fragView.findViewById(R.id.tv_seek);
        //顶部标题栏初始化
        mTitleView = fragView.findViewById(R.id.title_aircondition);
        mTitleView.clearBackGroud();
        // An empty device name falls back to a fixed default heading; getDeviceName must return
        // non-null here.
        if (devicesBean.getDeviceName().isEmpty()) {
            mTitleView.setHead("地暖");
        } else {
            mTitleView.setHead(devicesBean.getDeviceName());
        }
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        // Back finishes the host activity; the function icon opens the bottom menu, whose chosen
        // position picks the action below.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {
                DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 1:
                                // Delete is guarded by a confirmation dialog; only position 1 from
                                // that dialog calls subsetDelete.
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
                            case 2:
                                // Passes the device identity and starts the room editor for result
                                // with UPDATE_TITLE.
                                Intent intent = new Intent(getActivity(), ModifyRoomActivity.class);
                                intent.putExtra("ziId", ziId);
                                intent.putExtra("deviceType", devicesBean.getDeviceType());
                                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                intent.putExtra("addressId", devicesBean.getAddressId());
                                intent.putExtra("deviceId", devicesBean.getId());
                                startActivityForResult(intent, UPDATE_TITLE);
                                break;
                            case 3:
                                // For a virtual house only a tip is shown and the rename dialog is
                                // never opened.
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                ConfirmNameDialog dialog4 = new ConfirmNameDialog(getContext(), new Callback1() {
                                    @Override
                                    public void callback(int position, String positioName) {
                                        if (position == 1) {
                                            // Names that are blank after trimming are ignored;
                                            // otherwise the untrimmed text is sent, so " Den "
                                            // goes out with its spaces.
                                            if (TextUtils.isEmpty(positioName.trim())) {
                                                return;
                                            }
                                            subsetModify(positioName);
                                        }
                                    }
                                });
                                // Input is limited to 12 ems and prefilled with the heading
                                // currently shown.
                                dialog4.setMaxEms(12);
                                String head = mTitleView.getHead();
                                dialog4.setOldName(head);
                                dialog4.setContent("修改设备名称");
                                dialog4.setCancleBtn(R.string.cancel);
                                dialog4.setSureBtn(R.string.sure);
                                dialog4.setCancelable(false);
                                dialog4.show();
                                break;
                            case 7:
                                // Opens the alias screen with the same identity extras as the room
                                // editor, but not for result.
                                Intent otherIntent = new Intent(getContext(), DeviceOtherNameActivity.class);
                                otherIntent.putExtra("ziId", ziId);
                                otherIntent.putExtra("deviceType", devicesBean.getDeviceType());
                                otherIntent.putExtra("deviceModel", devicesBean.getDeviceModel());
                                otherIntent.putExtra("addressId", devicesBean.getAddressId());
                                otherIntent.putExtra("deviceId", devicesBean.getId());
                                startActivity(otherIntent);
                                break;
                        }
                    }
                });
                // Labels and options are set before show, and the window is pinned to the bottom
                // edge at full width.
                dialog.setTop("修改设备名称");
                dialog.setContent("修改设备位置");
                dialog.setModifyName();
                dialog.setLearn();
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM); //底部弹出
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                dialog.show();
            }

            @Override
            public void onFunctionText() {

            }
        });

        brightNessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                LogUtils.INSTANCE.i("LightA1Fragment", "onProgressChanged()" + progress);
                tv_seek.setVisibility(View.VISIBLE);
                // Integer mapping from slider steps to degrees, progress*1000/5263 added to 16: 0
                // gives 16, 50 gives 16+9=25, 99 gives 16+18=34, and 100 is pinned to 35.
                if (progress == 100) {
                    thisProgress = "35";
                } else {
                    thisProgress = 16 + (progress * 1000 / 5263) + "";
                }
                // The label follows the finger while dragging, but no command is sent until the
                // touch ends.
                tv_seek.setText(thisProgress + "℃");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_seek.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.INSTANCE.i("LightA1Fragment", "onStopTrackingTouch()" + seekBar.getProgress());
                tv_seek.setVisibility(View.INVISIBLE);
                // Only the release sends a command, such as "tempSet25" for slider position 50, so
                // a drag produces a single request.
                subsetControl("tempSet" + thisProgress);
            }
        });
    }

    /**
     * POSTs subset/modify with the identity map and an empty JSON body; the name is added only
     * when non-empty, and on success the bean is updated before MODIFY is posted.
     */
    private void subsetModify(final String deviceName) {
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "050");
        map.put("ziId", ziId);
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        util.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entty = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (FLAG_SUCCESS == entty.getFlag()) {
                    // The bean is updated before MODIFY is dispatched because the MODIFY case
                    // reads the new title from the bean rather than from the message.
                    devicesBean.setDeviceName(deviceName);
                    Message msg = mHandler.obtainMessage(MODIFY);
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(MODIFY_FAIL);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(MODIFY_FAIL);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * All three buttons share onClick, which switches on the view id.
     */
    private void initListener() {
        mOpenClose.setOnClickListener(this);
        mCloseAir.setOnClickListener(this);
        mTiming.setOnClickListener(this);
    }

    /**
     * Sends the same identity map to subset/delete; success posts SUBSET_DEL_SUC (toast, then
     * delayed finish), and a bad flag or a network failure posts SUBSET_DEL_FAIL with the message
     * text.
     */
    private void subsetDelete() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "050");
        map.put("ziId", ziId);
        util.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (FLAG_SUCCESS == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(SUBSET_DEL_SUC);
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(SUBSET_DEL_FAIL);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(SUBSET_DEL_FAIL);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private static final int MODIFY = 71;
    private static final int MODIFY_FAIL = 72;
    private static final int SUBSET_DEL_SUC = 23;
    private static final int SUBSET_DEL_FAIL = 24;

    /**
     * Holds the fragment weakly so queued messages do not keep it reachable, and forwards every
     * message to callBackUiThread, the same dispatcher the network callbacks call directly.
     */
    private static class UIHandle extends Handler {
        WeakReference<FloorHeatingFragment> weakReference;

        public UIHandle(FloorHeatingFragment activity) {
            weakReference = new WeakReference<FloorHeatingFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloorHeatingFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }

    private static final int DEVICE_STATE = 45;
    private static final int DEVICE_STATE_FAIL = 46;
    private static final int LAST_INFO = 125;
    private static final int LAST_INFO_FAIL = 126;

    /**
     * Single dispatcher keyed on msg.what; codes with no case here, such as DEVICE_STATE_FAIL,
     * LAST_INFO_FAIL and the control codes, pass through without changing any view.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case DEVICE_STATE:
                Z1TimeEntity entity = (Z1TimeEntity) msg.obj;
                // When the reply carries minutes, the next timer is shown as a countdown, and
                // cmdType "1" picks the turn-on wording over the turn-off wording.
                if (entity.getData() != null && !TextUtils.isEmpty(entity.getData().getMin())) {
                    String cmdType = entity.getData().getCmdType();
                    int allMin = Integer.parseInt(entity.getData().getMin());
                    // Under an hour, minutes alone are shown: 45 gives a 45-minute countdown.
                    if (allMin < 60) {
                        if (cmdType.equals("1")) {
                            tv_next_time.setText(allMin + "分钟后开启");
                        } else {
                            tv_next_time.setText(allMin + "分钟后关闭");
                        }
                    } else {
                        // An hour or more is split with % and /: 135 gives 2 hours 15 minutes, and
                        // 120 gives exactly 2 hours with no minute part.
                        int min = allMin % 60;
                        int hour = allMin / 60;
                        if (min == 0) {
                            if (cmdType.equals("1")) {
                                tv_next_time.setText(hour + "小时后开启");
                            } else {
                                tv_next_time.setText(hour + "小时后关闭");
                            }
                        } else {
                            if (cmdType.equals("1")) {
                                tv_next_time.setText(hour + "小时" + min + "分钟后开启");
                            } else {
                                tv_next_time.setText(hour + "小时" + min + "分钟后关闭");
                            }
                        }
                    }
                    // The countdown form clears the weekday label so no stale day remains from an
                    // earlier absolute reply.
                    tv_next_week.setText("");
                } else if (entity.getData() != null) {
                    String week = entity.getData().getWeek().toString();
                    switch (week) {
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
                    // The time text is shown exactly as the server sent it.
                    tv_next_time.setText(entity.getData().getTime().toString());
                    if (entity.getData().getCmdType().toString().equals("1")) {
                        tv_next_time_state.setText(R.string.open);
                    } else {
                        tv_next_time_state.setText(R.string.close);
                    }
                } else {
                    // A reply with no data clears all three timer labels.
                    tv_next_week.setText("");
                    tv_next_time.setText("");
                    tv_next_time_state.setText("");
                }
                break;
            case LAST_INFO:
                DeviceStateEntity lastInfoEntity = (DeviceStateEntity) msg.obj;
                DeviceStateEntity.DataBean data = lastInfoEntity.getData();
                // Only openFlag "1" counts as on; null data, a null flag or any other value falls
                // to the off branch.
                if (data != null && data.getOpenFlag() != null && data.getOpenFlag().equals("1")) {
                    isOpen = true;
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_heating_back));
                    if (data.getTemp() != null) {
                        airTempoC.setVisibility(View.VISIBLE);
                        thisProgress = data.getTemp();
                        airTempicon.setText(" " + data.getTemp());
                        // Inverse of the slider mapping, (temp-16)*5263/1000: a temperature of 25
                        // gives 9*5263/1000 = 47; Integer.parseInt requires the temperature to be
                        // a whole-number string.
                        brightNessSb.setProgress(((Integer.parseInt(thisProgress) - 16) * 5263) / 1000);
                        thisProgress = data.getTemp();
                        tv_seek.setText(thisProgress + "℃");
                        // Kept hidden until the user touches the slider again.
                        tv_seek.setVisibility(View.INVISIBLE);
                    }
                } else {
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airTempoC.setVisibility(View.GONE);
                }
                break;
            case 42:
                // The message is re-parsed from its text because the handler receives only the raw
                // string.
                nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Pushed messages for other device types under the same ziId stop here.
                if (!nettyEntity.getDeviceType().equals("050")) {
                    return;
                }
                // A pushed on-state updates the background and the temperature text, but not the
                // slider or thisProgress; those are set only by LAST_INFO and by dragging.
                if ("1".equals(nettyEntity.getOpenFlag())) {
                    isOpen = true;
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_heating_back));
                    if (nettyEntity.getTemp() != null) {
                        airTempoC.setVisibility(View.VISIBLE);
                        airTempicon.setText(" " + nettyEntity.getTemp().toString());
                    }
                } else {
                    airTopBg.setBackground(getContext().getResources().getDrawable(R.drawable.pic_close_back));
                    isOpen = false;
                    airTempicon.setText("已关闭");
                    airTempoC.setVisibility(View.GONE);
                }
                break;
            case SUBSET_DEL_SUC:
                ToastUtil.show("删除成功");
                // Shows the toast, then calls delayFinish with 2000.
                delayFinish(2000);
                break;
            case MODIFY:
                // Reads the name that subsetModify's success callback stored in the bean.
                mTitleView.setHead(devicesBean.getDeviceName());
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                break;
            case MODIFY_FAIL:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 236:
                String netty = (String) msg.obj;

                break;

            case SUBSET_DEL_FAIL:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The open and close buttons send the fixed oper keys "power" and "poweroff" through
            // subsetControl.
            case R.id.tv_first_control://开启
                subsetControl("power");
                break;
            case R.id.tv_third_control://关闭
                subsetControl("poweroff");
                break;
            case R.id.tv_timing://定时
                // Virtual houses only get a tip; the timer screen is not opened.
                if (AddressNameUtil.isVirtual(ziId)) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                // Opens the timer screen with the fixed type "050"; because onResume re-queries
                // the next timer, the label refreshes on return.
                Intent timerIntent = new Intent(getContext(), SwitcherTimeActivity.class);
                timerIntent.putExtra("ziId", ziId);
                timerIntent.putExtra("id", devicesBean.getId());
                timerIntent.putExtra("deviceType", "050");
                if (devicesBean != null) {
                    timerIntent.putExtra("deviceModel", devicesBean.getDeviceModel());
                }
                startActivity(timerIntent);
                break;
        }
    }

    /**
     * Both queries run on every resume, so the state and timer views are reloaded after returning
     * from any screen this fragment opened; devicesBean must be set by now.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryNextTimer();
        queryDeviceLastInfo(devicesBean.getId(), "050");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * GETs device/timer/queryTimerNext; unlike the other requests, it takes deviceType from the
     * bean rather than the fixed "050", and a success flag posts DEVICE_STATE carrying the parsed
     * entity.
     */
    private void queryNextTimer() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceId", devicesBean.getId());
        util.requestGetByAsy("device/timer/queryTimerNext?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + respone);
                Z1TimeEntity entty = JSON.parseObject(respone, Z1TimeEntity.class);
                if (FLAG_SUCCESS == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(DEVICE_STATE);
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(DEVICE_STATE_FAIL);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(DEVICE_STATE_FAIL);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * GETs subset/getLastStatus for the given id and type; a success flag posts LAST_INFO with the
     * parsed entity, otherwise LAST_INFO_FAIL with the message text.
     */
    private void queryDeviceLastInfo(final String deviceId, final String deviceType) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        instans.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity entty = JSON.parseObject(respone, DeviceStateEntity.class);
                if (FLAG_SUCCESS == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(LAST_INFO);
                    msg.obj = entty;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(LAST_INFO_FAIL);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(LAST_INFO_FAIL);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private static final int SUBSET_CONTROL = 61;
    private static final int SUBSET_CONTROL_FAIL = 62;

    /**
     * ShakeUtil.setShake is called before each command; the POST carries the oper key and the
     * bean's isVirtual flag, and power state in these views changes only through LAST_INFO and
     * pushed message 42, not through this reply.
     */
    private void subsetControl(final String key) {
        ShakeUtil.setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", "050");
        map.put("ziId", ziId);
        map.put("oper", key);
        map.put("isVirtual", devicesBean.isVirtual());
        util.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (FLAG_SUCCESS == entty.getFlag()) {
                    Message msg = mHandler.obtainMessage(SUBSET_CONTROL);
                    msg.obj = entty;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(SUBSET_CONTROL_FAIL);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(SUBSET_CONTROL_FAIL);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void initLoadDialog() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.show();
        }
    }

}
