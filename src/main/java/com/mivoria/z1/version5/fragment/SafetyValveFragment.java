/*
 * Shows and controls one valve controller device of type "052". On each resume it fetches the
 * device's current open state and its next timer from the server. It sends power, poweroff and
 * reverse commands, and the title bar menu handles rename, delete, alias and room changes. Network
 * callbacks and EventBus events all end in callBackUiThread, which switches on a message code to
 * update the state checkbox, the state text and the timer text, or to show a toast. initView
 * copies ziId, deviceId, addressId and deviceModel from devicesBean, and every later request
 * reuses those copies, so the view must be built before the onResume queries run.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 安全阀门
 */
public class SafetyValveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Control views as wired in onClick: openWindow sends "power", stopWindow sends "poweroff",
     * and closeWindow opens the timer screen rather than sending a command.
     */
    private TextView openWindow;
    private TextView stopWindow;
    private TextView closeWindow;
    /**
     * Mirrors the valve state: checked when openFlag is "1", unchecked when it is "0", from either
     * the status query or an app control push.
     */
    private CheckBox childPicture;
    private TextView tv_switcher_time;
    private TextView tv_next_week;
    private TextView childPosition;
    private TextView aiNameAndState;
    private CheckBox childVoiceCb;
    private TitleView mTitleView;
    private View fragView;
    private ImageView localControlIv;

    /**
     * Index passed to DeviceControlByRoomActivity.getDeviceBean when no devicesBean was supplied
     * to this fragment.
     */
    private int curPos;
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;

    private String ziId;
    private String deviceId;
    /**
     * Starts as "0" but initView overwrites it from devicesBean, so the default applies only
     * before the view is built.
     */
    private String deviceModel="0";
    private String addressId;
    /**
     * Its text is also read back as state: the reverse success branch of subsetControl compares it
     * to the exact open and closed strings to decide which way to flip.
     */
    private TextView tv_window_state;

    /**
     * Assigns the device and position straight into fields, and both also into the arguments
     * Bundle; initView copes with a null devicesBean by asking the hosting
     * DeviceControlByRoomActivity for the bean at curPos.
     */
    public static SafetyValveFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int curPos) {
        SafetyValveFragment valveFragment = new SafetyValveFragment();
        valveFragment.devicesBean = devicesBean;
        valveFragment.curPos = curPos;
        Bundle args = new Bundle();
        args.putInt("curPos", curPos);
        args.putSerializable("devicesBean", devicesBean);
        valveFragment.setArguments(args);
        return valveFragment;
    }

    //  本地控制接口
    public void onEventMainThread(LocalControlEvent controlEvent) {
        // The event's message is a status string, relayed through the handler as code 236;
        // callBackUiThread shows the local control icon for "1" and hides it for anything else.
        String resStr = controlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", resStr);
        Message msg = new Message();
        msg.what = 236;
        msg.obj = resStr;
        mHandler.sendMessage(msg);
    }

    //  app控制接口
    public void onEventMainThread(AppControlEvent appControlEvent) {
        // The raw JSON push is relayed as code 241; callBackUiThread parses it and drops it unless
        // it targets this device.
        String resStr = appControlEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", resStr);
        Message msg = new Message();
        msg.what = 241;
        msg.obj = resStr;
        mHandler.sendMessage(msg);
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
        // Registration here is paired with unregister in onDestroy; the handler is created in the
        // same step so it exists before any request or event can post to it.
        EventBus.getDefault().register(this);
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not taken from the
        // container.
        fragView = View.inflate(getActivity(), R.layout.frgment_safety_valve, null);
        initView(fragView);
        return fragView;
    }

    private void initView(View view) {
        // Covers a fragment made without getInstance; if the host is another activity, devicesBean
        // stays null and the next lines throw.
        if (devicesBean == null && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        DeviceCollectCheckBox collect = view.findViewById(R.id.tv_device_collect);
        collect.setDevicesBean(devicesBean);
        // These copies feed every request; addressId can later be replaced by a room change in
        // onActivityResult.
        ziId = devicesBean.getZiId();
        deviceId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        deviceModel = devicesBean.getDeviceModel();

        // Resolved once here and shown in childPosition at the end of this method.
        addressName = AddressNameUtil.getAddressName(addressId);

        openWindow = view.findViewById(R.id.tv_first_control);
        stopWindow = view.findViewById(R.id.tv_second_control);
        closeWindow = view.findViewById(R.id.tv_third_control);
        childPicture = view.findViewById(R.id.iv_child_picture);
        tv_window_state = view.findViewById(R.id.tv_window_state);

        tv_switcher_time = view.findViewById(R.id.tv_switcher_time);
        tv_next_week = view.findViewById(R.id.tv_next_week);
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
                // Menu positions handled: 3 renames, 7 opens the alias screen, 1 confirms and
                // deletes, 4 sends "reverse", 5 opens the room picker; any other position does
                // nothing.
                DeviceBottomDialog dialog = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 3:
                                // Renaming is refused for a virtual house, with a tip shown
                                // instead.
                                if (AddressNameUtil.isVirtual(ziId)) {
                                    VirtualHouseUtils.INSTANCE.showTips();
                                    return;
                                }
                                ConfirmNameDialog dialog = new ConfirmNameDialog(getContext(), new Callback1() {
                                    @Override
                                    public void callback(int position, String str) {
                                        if (position == 1) {
                                            // A name that is blank after trimming is ignored; a
                                            // non-blank name is passed to subsetModify untrimmed.
                                            if (TextUtils.isEmpty(str.trim())) {
                                                return;
                                            }
                                            subsetModify(str);
                                        }
                                    }
                                });
                                // Limits input to 12 ems and prefills the current title so the
                                // user edits the existing name.
                                dialog.setMaxEms(12);
                                dialog.setOldName(mTitleView.getHead());
                                dialog.setContent("修改设备名称");
                                dialog.setCancleBtn(R.string.cancel);
                                dialog.setSureBtn(R.string.sure);
                                dialog.setCancelable(false);
                                dialog.show();
                                break;
                            case 7:
                                Intent otherName = new Intent(getContext(), DeviceOtherNameActivity.class);
                                otherName.putExtra("ziId", ziId);
                                otherName.putExtra("deviceType", devicesBean.getDeviceType());
                                otherName.putExtra("deviceModel", devicesBean.getDeviceModel());
                                otherName.putExtra("addressId", devicesBean.getAddressId());
                                otherName.putExtra("deviceId", devicesBean.getId());
                                startActivity(otherName);
                                break;
                            case 1:
                                ConfirmDialog dialog1 = new ConfirmDialog(getContext(), new Callback() {
                                    @Override
                                    public void callback(int position) {
                                        // Only the confirm button, position 1, triggers the delete
                                        // request.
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
                            case 4:
                                // Goes through subsetControl, which shows a loading dialog for
                                // "reverse" and flips the displayed state on success.
                                subsetControl("reverse");
                                break;
                            case 5:
                                Intent intent = new Intent(getActivity(), ModifyRoomActivity.class);
                                intent.putExtra("ziId", ziId);
                                intent.putExtra("deviceType", "052");
                                intent.putExtra("deviceModel",deviceModel);
                                intent.putExtra("deviceId", deviceId);
                                intent.putExtra("addressId", addressId);
                                // The result for request code 1009 is read in onActivityResult to
                                // update the position text and addressId.
                                startActivityForResult(intent, 1009);
                                break;
                        }
                    }
                });
                dialog.setContent();
                dialog.setModifyName("修改设备位置");
                dialog.setTop("修改设备名称");
                dialog.setLearnTxt("设置设备反向");
                dialog.setSureBtnTxt("删除设备");
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                dialog.show();
            }

            @Override
            public void onFunctionText() {

            }
        });

        childPosition.setText(addressName);
        // Shows the assistant name and state for this ziId, taken from AddressNameUtil.
        aiNameAndState.setText(AddressNameUtil.getAiNameAndState(ziId));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so state and timer are fetched again after returning from the
        // timer or room screens.
        queryDeviceLastInfo(deviceId, "052");
        queryNextTimer();
    }

    /********************************自定义方法start*******************************************/
    private void queryDeviceLastInfo(String id, String type) {
        // Result routing: flag 1 posts code 242 with the whole DeviceStateEntity; any other flag
        // or a failure posts 243 with the message text.
        final NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceType", type);
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("ziId", ziId);
        util.requestGetByAsy("subset/getLastStatus?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + response);
                DeviceStateEntity entity = JSON.parseObject(response, DeviceStateEntity.class);
                if (1 == entity.getFlag()) {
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
            public void onFail(String req) {
                Message msg = mHandler.obtainMessage(243);
                msg.obj = req;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 获取定时时间
     */
    private void queryNextTimer() {
        // Result routing: flag 1 posts code 45 with the Z1TimeEntity; otherwise or on failure, 46
        // with the message, which callBackUiThread shows as a toast.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceId", deviceId);
        util.requestGetByAsy("device/timer/queryTimerNext?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("queryNextTimer", "ShareDeviceActivity onSuccess()" + response);
                Z1TimeEntity entity = JSON.parseObject(response, Z1TimeEntity.class);
                if (1 == entity.getFlag()) {
                    Message msg = mHandler.obtainMessage(45);
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(46);
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String req) {
                Message msg = mHandler.obtainMessage(46);
                msg.obj = req;
                callBackUiThread(msg);
            }
        });
    }

    /********************************网络请求end*******************************************/


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_child_picture:
                // The picture toggles itself before onClick runs; it is set back, and the tap does
                // what the open or close button does, so that only the valve's state changes it.
                childPicture.setChecked(!childPicture.isChecked());
                (childPicture.isChecked() ? stopWindow : openWindow).performClick();
                break;
            case R.id.tv_first_control:
                subsetControl("power");
                break;
            case R.id.tv_second_control:
                subsetControl("poweroff");
                break;
            case R.id.tv_third_control:
                // A virtual house cannot open the timer screen; a tip is shown instead.
                if (AddressNameUtil.isVirtual(ziId)) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                // The timer screen gets the same ids and fixed type "052" that the status query
                // uses; onResume re-queries the next timer when the user comes back.
                Intent initIntent = new Intent(getContext(), SwitcherTimeActivity.class);
                initIntent.putExtra("ziId", ziId);
                initIntent.putExtra("id", deviceId);
                initIntent.putExtra("deviceType", "052");
                if (null != devicesBean) {
                    initIntent.putExtra("deviceModel", devicesBean.getDeviceModel());

                }
                startActivity(initIntent);
                break;
        }
    }
    /********************************通知UI是更新*******************************************/

    private UIHandle mHandler;
    private LoadingDialog mLoadingDialog;
    private String addressName;

    private static class UIHandle extends Handler {
        /**
         * Holds the fragment weakly so a queued message does not keep the fragment reachable after
         * it is gone.
         */
        WeakReference<SafetyValveFragment> weakReference;

        public UIHandle(SafetyValveFragment activity) {
            this.weakReference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }

    /**
     * Central UI dispatcher keyed on msg.what; it touches views directly, so callers must be on
     * the main thread, and EventBus events get there via mHandler.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 45:
                Z1TimeEntity timeEntity = (Z1TimeEntity) msg.obj;
                // A non-empty min means a relative countdown; min must parse as an integer,
                // otherwise parseInt throws NumberFormatException.
                if (timeEntity.getData() != null && !TextUtils.isEmpty(timeEntity.getData().getMin())) {
                    //cmdType	1表示开机
                    String cmdType = timeEntity.getData().getCmdType();
                    int min = Integer.parseInt(timeEntity.getData().getMin());
                    // Example: min 45 gives "45分钟后…"; min 120 gives h 2, m 0, so "2小时后…"; min 135
                    // gives h 2, m 15, so "2小时15分钟后…". A cmdType of "1" picks the open wording,
                    // anything else the close wording.
                    if (min < 60) {
                        if (cmdType.equals("1")) {
                            tv_switcher_time.setText(min + "分钟后开启");
                        } else {
                            tv_switcher_time.setText(min + "分钟后关闭");
                        }
                    } else {
                        int m = min % 60;
                        int h = min / 60;
                        if (m == 0) {
                            if (cmdType.equals("1")) {
                                tv_switcher_time.setText(h + "小时后开启");
                            } else {
                                tv_switcher_time.setText(h + "小时后关闭");
                            }
                        } else {
                            if (cmdType.equals("1")) {
                                tv_switcher_time.setText(h + "小时" + m + "分钟后开启");
                            } else {
                                tv_switcher_time.setText(h + "小时" + m + "分钟后关闭");
                            }
                        }
                    }
                    // A countdown carries no weekday, so any weekday left from an earlier absolute
                    // timer is cleared.
                    tv_next_week.setText("");
                } else if (timeEntity.getData() != null) {
                    String weekStr = null;
                    switch (timeEntity.getData().getWeek().toString()) {
                        case "1":
                            weekStr = "周日";
                            break;
                        case "2":
                            weekStr = "周一";
                            break;
                        case "3":
                            weekStr = "周二";
                            break;
                        case "4":
                            weekStr = "周三";
                            break;
                        case "5":
                            weekStr = "周四";
                            break;
                        case "6":
                            weekStr = "周五";
                            break;
                        case "7":
                            weekStr = "周六";
                            break;
                    }
                    // an unknown week value keeps the previous text
                    if (weekStr != null) {
                        tv_next_week.setText(weekStr);
                    }
                    if (timeEntity.getData().getCmdType().toString().equals("1")) {
                        tv_switcher_time.setText("  " + timeEntity.getData().getTime().toString() + getString(R.string.open));
                    } else {
                        tv_switcher_time.setText("  " + timeEntity.getData().getTime().toString() + getString(R.string.close));
                    }
                } else {
                    tv_switcher_time.setText("");
                    tv_next_week.setText("");
                }
                break;
            case 46:
                ToastUtil.show((String) msg.obj);
                break;
            case 242:
                DeviceStateEntity entity = (DeviceStateEntity) msg.obj;
                // Only "1" and "0" change the UI; any other openFlag leaves the checkbox and text
                // as they were.
                if (entity.getData().getOpenFlag().equals("1")) {
                    childPicture.setChecked(true);
                    tv_window_state.setText("阀门控制器已开启");
                } else if (entity.getData().getOpenFlag().equals("0")) {
                    childPicture.setChecked(false);
                    tv_window_state.setText("阀门控制器已关闭");
                }
                break;
            case 68:
                ToastUtil.show((String) msg.obj);
                break;
            case 241:
                NettyEntity appEty = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Drops pushes for another address or another device type before looking at device
                // ids.
                if(!appEty.getAddressId().equals(addressId)||!appEty.getDeviceType().equals("052")){
                    break;
                }
                // deviceIds is a comma list matched exactly; for "a,b,c" the id "b" matches, but
                // in "a, b" the second item is " b" and "b" would not match.
                List<String> addreessIds = Arrays.asList(appEty.getDeviceIds().split(","));
                if (!addreessIds.contains(deviceId)) {
                    break;
                }
                if (appEty.getOpenFlag().equals("1")) {
                    childPicture.setChecked(true);
                    tv_window_state.setText(" 阀门控制器已开启");
                } else if (appEty.getOpenFlag().equals("0")) {
                    childPicture.setChecked(false);
                    tv_window_state.setText(" 阀门控制器已关闭");
                }
                break;
            case 64:
            case 233:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 236:
                // The string comes from a LocalControlEvent via onEventMainThread.
                String status = (String) msg.obj;
                if (status.equals("1")) {
                    localControlIv.setVisibility(View.VISIBLE);
                } else {
                    localControlIv.setVisibility(View.GONE);
                }
                break;
            case 63:
                // Code 63 is posted by subsetDelete when the server flag is 1; it shows the
                // success toast and then calls delayFinish with 1000.
                ToastUtil.show(R.string.Delete_successful);
                delayFinish(1000);
                break;
            case 80:
            case 170:
                // Code 170 comes from delete and control failures; the dialog check matters
                // because mLoadingDialog exists only after a "reverse" command has created it.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 313:
                // subsetModify stores the new name on devicesBean before posting 313, so
                // re-reading it here shows the new title.
                mTitleView.setHead(devicesBean.getDeviceName());
                break;
            case 314:
                ToastUtil.show((String) msg.obj);
                break;
            case 1008:
                getActivity().finish();
                break;
            case 77:
                ToastUtil.show((String) msg.obj);
                break;
            case 78:
                LightListEntity lightListEntity = (LightListEntity) msg.obj;
                break;


        }
    }


    /********************************网络请求start*******************************************/

    /**
     * 修改设备名称
     *
     * @param deviceName 新名称
     */
    private void subsetModify(String deviceName) {
        // Parameters travel in the map with a literal "{}" body; the name is added only when
        // non-empty, and success or failure is reported as 313 or 314.
        final NetWorkUtil util = NetWorkUtil.instans();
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
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + response);
                BaseVersion5Entity entity = JSON.parseObject(response, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    // The name is stored before dispatching 313 because that case reads the title
                    // back from devicesBean.
                    devicesBean.setDeviceName(deviceName);
                    Message msg = mHandler.obtainMessage(313);
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(314);
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String req) {
                Message msg = mHandler.obtainMessage(314);
                msg.obj = req;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Sends the copied deviceId and deviceModel with the fixed type "052"; success posts 63 and
     * anything else posts 170.
     */
    private void subsetDelete() {
        final NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "052");
        map.put("ziId", ziId);
        util.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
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
            public void onFail(String req) {
                Message msg = mHandler.obtainMessage(170);
                msg.obj = req;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Only "reverse" shows a loading dialog and has its own success handling; a successful "power"
     * or "poweroff" changes nothing here, so the displayed state updates only through a 242 or 241
     * message.
     */
    private void subsetControl(final String key) {
        if (key.equals("reverse")) {
            initLoadDialog();
        }
        // Called before the request, so it runs for every command regardless of outcome.
        ShakeUtil.setShake();
        final NetWorkUtil util = NetWorkUtil.instans();
        final HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "052");
        map.put("ziId", ziId);
        map.put("oper", key);
        // The device's virtual flag goes with every command.
        map.put("isVirtual",devicesBean.isVirtual());
        util.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty entty = JSON.parseObject(response, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    if (key.equals("reverse")) {
                        // The reverse success UI is posted to the main thread explicitly through
                        // mHandler instead of going through callBackUiThread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.dismiss();
                                }
                                ToastUtil.show("设置反向成功");
                                // Flips by matching the exact state text: closed becomes open and
                                // open becomes closed, while any other text, such as empty before
                                // the first status arrives, leaves the state unchanged apart from
                                // the toast.
                                if (tv_window_state.getText().equals("阀门控制器已关闭")) {
                                    childPicture.setChecked(true);
                                    tv_window_state.setText("阀门控制器已开启");
                                } else if (tv_window_state.getText().equals("阀门控制器已开启")) {
                                    childPicture.setChecked(false);
                                    tv_window_state.setText("阀门控制器已关闭");
                                }
                            }
                        });

                    }
                } else {
                    // Failures go to code 170, which dismisses the loading dialog if one is
                    // showing and toasts the message.
                    Message msg = mHandler.obtainMessage(170);
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String req) {
                Message msg = mHandler.obtainMessage(170);
                msg.obj = req;
                callBackUiThread(msg);
            }
        });
    }

    private void initLoadDialog() {
        // A new dialog is made on every call and replaces the reference to any earlier one.
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    /********************************网络请求end*******************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the room picker result; a present devicePosition updates both the position
        // text and addressId, and addressId must then be present too, or toString throws.
        if (requestCode == 1009 && data != null) {
            if (data.getExtras().get("devicePosition") != null) {
                childPosition.setText(data.getExtras().get("devicePosition").toString());
                addressId = data.getExtras().get("addressId").toString();
            }
        }
    }

}
