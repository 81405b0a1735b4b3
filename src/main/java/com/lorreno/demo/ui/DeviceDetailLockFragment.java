/*
 * Shows and edits the details of one lock device inside DeviceDetailLCActivity. It combines a
 * device bean passed in the fragment arguments with lock settings fetched from the subset and
 * device endpoints. onCreate wires up the activity, the event bus and the handler. onViewCreated
 * fills the views from the bean, decides which rows appear from the channel count and online
 * status, then starts the detail query. Network callbacks wrap their results in Message objects
 * whose what codes select a branch in callBackUiThread, which updates the battery, gateway, scene
 * mode and linkage rows and stores the mode fields later passed to ModelBindActivity.
 */
package com.lorreno.demo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.common.openapi.ClassInstanceManager;
import com.common.openapi.DeviceDetailService;
import com.common.openapi.IGetDeviceInfoCallBack;
import com.common.openapi.entity.DeviceDetailListData;
import com.common.openapi.entity.DeviceLocalCacheData;
import com.common.openapi.entity.DeviceUnBindData;
import com.lorreno.demo.tools.DialogUtils;
import com.lorreno.demo.tools.MediaPlayHelper;
import com.lorreno.demo.mivoria.RecoverSDCardActivity;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mm.android.deviceaddmodule.device_wifi.CurWifiInfo;
import com.mm.android.deviceaddmodule.mobilecommon.entity.device.DHDevice;
import com.mm.android.deviceaddmodule.mobilecommon.utils.LogUtil;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.gateway.UnlockRecordActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.ChooseA1OrUnbindActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.model.ModelBindActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Besides handling clicks, it is the callback for unbinding, local cache lookup and name changes
 * from the child name fragment, so the service and child fragments report back through these
 * interface methods.
 */
public class DeviceDetailLockFragment extends Fragment implements View.OnClickListener, IGetDeviceInfoCallBack.IUnbindDeviceCallBack, IGetDeviceInfoCallBack.IDeviceCacheCallBack, IGetDeviceInfoCallBack.IModifyDeviceName {

    private static final String TAG = DeviceDetailLockFragment.class.getSimpleName();


    private RelativeLayout rlDeviceDetail;
    private RelativeLayout rlDetailVersion;
    private RelativeLayout rlDeployment;
    private RelativeLayout rlDetele;
    private ImageView ivDevicePic;
    private TextView tvDeviceName;
    private TextView tvDeviceVersion;
    private TextView tvCurrentWifi;
    private RelativeLayout rlCurWifi;

    /**
     * The bundle received in onCreate; it is handed unchanged to every child fragment opened from
     * here, so they all see the same deviceDetail bean and list flag.
     */
    private Bundle arguments;
    private DeviceDetailLCActivity deviceDetailActivity;
    private DeviceDetailService deviceDetailService;
    private CurWifiInfo wifiInfo;
    /**
     * Device bean from the arguments; when it has channels, checkedChannel indexes the one shown,
     * and both the view setup and renaming target either this bean or that channel.
     */
    private DeviceDetailListData.ResponseData.DeviceListBean deviceListBean;
    /**
     * Holds the "list" argument; with more than one channel, only the value "list" makes the page
     * describe the whole device instead of one channel.
     */
    private String fromWhere;
    private IGetDeviceInfoCallBack.IModifyDeviceName modifyNameListener;
    private TextView localStageTv;
    private TextView tv_device_address;
    private TextView tv_electric;
    private TextView tv_bind_ai;
    private TextView tv_safe_model;
    private RelativeLayout rl_device_storage;
    private RelativeLayout unlockRecordRl;
    private RelativeLayout safeModelRl;
    /**
     * Read from the host intent's deviceId extra and used for the room change and the unbind
     * request, whereas the subset, mode and gateway requests send the intent's id extra instead.
     */
    private String deviceId;
    /**
     * 复选框
     */
    private CheckBox mCheckBox;
    private RelativeLayout rl_bind_ai;
    /**
     * Address id; starts at "1" and is replaced by the host intent's addressId extra in
     * onViewCreated before any click can read it.
     */
    private String devicePosition = "1";

    public static DeviceDetailLockFragment newInstance() {
        return new DeviceDetailLockFragment();
    }

    /**
     * EventBus delivers any EventBusEntity here on the main thread, whoever posted it, and each
     * one re-runs the detail query so the mode, gateway and battery rows refresh.
     */
    public void onEventMainThread(EventBusEntity event) {
        subsetGetDetail();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment only works inside DeviceDetailLCActivity; that activity's
        // title, loading view and operate bar are reached directly through this reference.
        deviceDetailActivity = (DeviceDetailLCActivity) getActivity();
        deviceDetailActivity.llOperate.setVisibility(View.GONE);
        // Registration happens here and is undone in onDestroy, so events arrive for the whole
        // fragment life, including while it is hidden under a child fragment.
        EventBus.getDefault().register(this);
        arguments = getArguments();
        // The handler must exist before onViewCreated starts subsetGetDetail, since every network
        // callback obtains its Message from it.
        mHandler = new UIHandle(DeviceDetailLockFragment.this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_detail_lock, container, false);
    }

    public void setModifyNameListener(IGetDeviceInfoCallBack.IModifyDeviceName modifyNameListener) {
        this.modifyNameListener = modifyNameListener;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rlDeviceDetail = (RelativeLayout) view.findViewById(R.id.rl_device_detail);
        rlDetailVersion = (RelativeLayout) view.findViewById(R.id.rl_detail_version);
        rlDeployment = (RelativeLayout) view.findViewById(R.id.rl_deployment);
        rlDetele = (RelativeLayout) view.findViewById(R.id.rl_detele);
        tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        ivDevicePic = (ImageView) view.findViewById(R.id.iv_device_pic);
        tvDeviceVersion = (TextView) view.findViewById(R.id.tv_device_version);
        tvCurrentWifi = (TextView) view.findViewById(R.id.tv_current_wifi);
        rlCurWifi = (RelativeLayout) view.findViewById(R.id.rl_cur_wifi);
        localStageTv = (TextView) view.findViewById(R.id.tv_local_stage);
        tv_device_address = (TextView) view.findViewById(R.id.tv_device_address);
        tv_electric = (TextView) view.findViewById(R.id.tv_electric);
        tv_bind_ai = (TextView) view.findViewById(R.id.tv_bind_ai);
        tv_safe_model = (TextView) view.findViewById(R.id.tv_safe_model);
        rl_device_storage = (RelativeLayout) view.findViewById(R.id.rl_device_storage);
        unlockRecordRl = (RelativeLayout) view.findViewById(R.id.rl_unlock_record);
        safeModelRl = (RelativeLayout) view.findViewById(R.id.rl_safe_model);
        rl_bind_ai = (RelativeLayout) view.findViewById(R.id.rl_bind_ai);
        mCheckBox = (CheckBox) view.findViewById(R.id.cb_device_defence);

        rlDeployment.setOnClickListener(this);
        rlDetele.setOnClickListener(this);
        rlDeviceDetail.setOnClickListener(this);
        rlCurWifi.setOnClickListener(this);
        tv_device_address.setOnClickListener(this);
        rl_device_storage.setOnClickListener(this);
        unlockRecordRl.setOnClickListener(this);
        rl_bind_ai.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        safeModelRl.setOnClickListener(this);
        ((DeviceDetailLCActivity) getActivity()).tvTitle.setText(getResources().getString(R.string.lc_demo_device_detail_title));

        // Without arguments or a bean, the click listeners are still set but no row is filled and
        // no request runs.
        if (arguments == null) {
            return;
        }

        deviceListBean = (DeviceDetailListData.ResponseData.DeviceListBean) arguments.getSerializable("deviceDetail");
        fromWhere = arguments.getString("list");

        if (deviceListBean == null) {
            return;
        }

        deviceDetailService = ClassInstanceManager.newInstance().getDeviceDetailService();
        // Three layouts: more than one channel, exactly one channel, or none, with a null list
        // counting as none here. For example, with three channels opened with fromWhere "list",
        // the device name and version show and wifi is queried; opened any other way, the channel
        // at checkedChannel names the page and the version, wifi and delete rows are hidden.
        if (deviceListBean.getChannelList() != null && deviceListBean.getChannelList().size() > 1) {
            if ("list".equals(fromWhere)) {
                tvDeviceName.setText(deviceListBean.name);
                tvDeviceVersion.setText(deviceListBean.version);
                rlDeployment.setVisibility(View.GONE);
                rlCurWifi.setVisibility(View.VISIBLE);
                getCurrentWifiInfo();

            } else {
                tvDeviceName.setText(deviceListBean.getChannelList().get(deviceListBean.checkedChannel).channelName);
                getDeviceLocalCache();
                rlDetailVersion.setVisibility(View.GONE);
                rlCurWifi.setVisibility(View.GONE);
                rlDetele.setVisibility(View.GONE);
            }
        } else if (deviceListBean.getChannelList() != null && deviceListBean.getChannelList().size() == 1) {
            tvDeviceName.setText(deviceListBean.getChannelList().get(deviceListBean.checkedChannel).channelName);
            getDeviceLocalCache();
            tvDeviceVersion.setText(deviceListBean.version);
            // A deviceSource of 2 hides the delete row for a single-channel device; the wifi row
            // still shows.
            if (deviceListBean.deviceSource == 2) {
                rlDetele.setVisibility(View.GONE);
            }
            rlCurWifi.setVisibility(View.VISIBLE);
            getCurrentWifiInfo();
        } else {
            tvDeviceName.setText(deviceListBean.name);
            tvDeviceVersion.setText(deviceListBean.version);
            rlDeployment.setVisibility(View.GONE);
            /**
             * 无线设备需要展示连接wifi菜单，若是有线设备则不展示
             */
            if (deviceListBean.getDeviceAbility() != null && deviceListBean.getDeviceAbility().contains("WLAN")) {
                rlCurWifi.setVisibility(View.VISIBLE);
                getCurrentWifiInfo();
            } else {
                rlCurWifi.setVisibility(View.GONE);
            }
        }

        // The version row only becomes clickable when the device, or for channel devices the
        // selected channel, is not "offline"; offline ones also lose the wifi row. A null channel
        // list falls to the last branch and stays clickable.
        if (deviceListBean.getChannelList() != null && deviceListBean.getChannelList().size() == 0) {
            if ("offline".equals(deviceListBean.status)) {
                rlCurWifi.setVisibility(View.GONE);
            } else {
                rlDetailVersion.setOnClickListener(this);
            }
        } else if (deviceListBean.getChannelList() != null && "offline".equals(deviceListBean.getChannelList().get(deviceListBean.checkedChannel).status)) {
            rlCurWifi.setVisibility(View.GONE);
        } else {
            rlDetailVersion.setOnClickListener(this);
        }

        // Both extras must be present on the host intent, since toString is called on them
        // directly.
        deviceId = getActivity().getIntent().getExtras().get("deviceId").toString();
        devicePosition = getActivity().getIntent().getExtras().get("addressId").toString();
        tv_device_address.setText(AddressNameUtil.getAddressName(devicePosition));
        // Runs last, after deviceId and devicePosition are set, so the detail response and later
        // clicks see the final values.
        subsetGetDetail();
    }

    /**
     * The channel id is set only when channels exist, so channel-less devices are looked up by
     * device id alone; the answer comes back through deviceCache.
     */
    private void getDeviceLocalCache() {
        DeviceLocalCacheData data = new DeviceLocalCacheData();
        data.setDeviceId(deviceListBean.deviceId);
        if (deviceListBean.getChannelList() != null && deviceListBean.getChannelList().size() > 0) {
            data.setChannelId(deviceListBean.getChannelList().get(deviceListBean.checkedChannel).channelId);
        }
        ClassInstanceManager.newInstance().getDeviceLocalCacheService().findLocalCache(data, this);


    }

    /**
     * A progress dialog is shown and closed on both success and error; the views are only touched
     * while the fragment is still added.
     */
    private void getCurrentWifiInfo() {
        DialogUtils.show(getActivity());
        deviceDetailService.currentDeviceWifi(deviceListBean.deviceId, new IGetDeviceInfoCallBack.IDeviceCurrentWifiInfoCallBack() {
            @Override
            public void deviceCurrentWifiInfo(CurWifiInfo curWifiInfo) {
                DialogUtils.dismiss();
                if (isAdded()) {
                    if (curWifiInfo != null) {
                        rlCurWifi.setVisibility(View.VISIBLE);
                        // The wifi row is made visible for any non-null reply, but the ssid and
                        // wifiInfo are only taken when the link is enabled, so wifiInfo can stay
                        // null.
                        if (curWifiInfo.isLinkEnable()) {
                            wifiInfo = curWifiInfo;
                            tvCurrentWifi.setText(wifiInfo.getSsid());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                DialogUtils.dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides this fragment and adds the name editor into fr_content on the back stack, so pressing
     * back returns here. This fragment is registered as the editor's listener, so a saved name
     * comes back through deviceName. commitAllowingStateLoss lets the commit go through even after
     * the activity state is saved.
     */
    public void gotoModifyNamePage(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null || fragmentActivity.getSupportFragmentManager() == null) {
            return;
        }
        DeviceDetailNameFragment fgmt = DeviceDetailNameFragment.newInstance();
        fgmt.setArguments(arguments);
        fgmt.setModifyNameListener(this);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.hide(DeviceDetailLockFragment.this).add(R.id.fr_content, fgmt).addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same stacking pattern as the name page but with no listener, opening the version screen for
     * the same arguments.
     */
    public void gotoUpdatePage(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null || fragmentActivity.getSupportFragmentManager() == null) {
            return;
        }
        DeviceDetailVersionFragment fgmt = DeviceDetailVersionFragment.newInstance();
        fgmt.setArguments(arguments);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.hide(DeviceDetailLockFragment.this).add(R.id.fr_content, fgmt).addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same stacking pattern for the deployment screen; that row is hidden in the channel-less
     * layout and in the multi-channel "list" layout.
     */
    public void gotoDeploymentPage(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null || fragmentActivity.getSupportFragmentManager() == null) {
            return;
        }
        DeviceDetailDeploymentFragment fgmt = DeviceDetailDeploymentFragment.newInstance();
        fgmt.setArguments(arguments);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.hide(DeviceDetailLockFragment.this).add(R.id.fr_content, fgmt).addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(final View v) {
        // The if chain and the switch below both run on every click, but since each id appears in
        // only one of them, at most one branch acts.
        if (v.getId() == R.id.rl_device_detail) {
            gotoModifyNamePage(getActivity());
        } else if (v.getId() == R.id.rl_cur_wifi) {
            DHDevice dhDevice = new DHDevice();
            dhDevice.setDeviceId(deviceListBean.deviceId);
            dhDevice.setName(deviceListBean.name);
            dhDevice.setStatus(deviceListBean.status);
            // wifiInfo is null unless the current wifi query returned an enabled link or a 209
            // result supplied one.
            LCDeviceEngine.newInstance().deviceOnlineChangeNet(getActivity(), dhDevice, wifiInfo);
        } else if (v.getId() == R.id.rl_deployment) {
            gotoDeploymentPage(getActivity());
        } else if (v.getId() == R.id.rl_detail_version) {
            gotoUpdatePage(getActivity());
        } else if (v.getId() == R.id.rl_detele) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                @Override
                public void callback(int pos) {
                    // Position 1 is the confirm button; any other position closes the dialog
                    // without unbinding, and cancelling with back is turned off below.
                    if (pos == 1) {
                        unBindDevice();
                    }
                }
            });
            confirmDialog.setContent(R.string.sure_delete_device);
            confirmDialog.setCancleBtn(R.string.cancel);
            confirmDialog.setSureBtn(R.string.sure);
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        } else if (v.getId() == R.id.tv_device_address) {
            Intent intent = new Intent(getActivity(), ModifyRoomActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("ziId", "");
            // The room screen is sent device type "020" while the lock requests elsewhere use
            // "023"; its result returns under request code 250.
            intent.putExtra("deviceType", "020");
            intent.putExtra("deviceModel", "1");
            intent.putExtra("deviceAddress", devicePosition);
            intent.putExtra("addressId", devicePosition);
            startActivityForResult(intent, 250);
        } else if (v.getId() == R.id.rl_device_storage) {
            Intent intent = new Intent(getContext(), RecoverSDCardActivity.class);
            intent.putExtra("UUID", deviceListBean.deviceId);
            startActivity(intent);
        }
        switch (v.getId()) {
            case R.id.cb_device_defence:
                // By the time this runs the click has already toggled the box, so the code flips
                // it back and sends the wanted state; the box only changes when the 196 success
                // message arrives. For example, an unchecked box that is clicked becomes checked,
                // is reset to unchecked, and "1" is sent.
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                    subseSetVoice("1");
                } else {
                    mCheckBox.setChecked(true);
                    subseSetVoice("0");
                }
                break;
            case R.id.rl_bind_ai:
                getAideviceList("023");
                break;
            case R.id.rl_safe_model:
                Intent intent = new Intent(getContext(), ModelBindActivity.class);
                // These mode fields come from the last 198 detail message; before it arrives
                // modelDelay is still -1, modelId and modelName are empty, and
                // autoCloseAfterTrigger is "false".
                intent.putExtra("modelId", modelId);
                intent.putExtra("modelDelay", modelDelay);
                intent.putExtra("modelName", modelName);
                intent.putExtra("autoCloseAfterTrigger", autoCloseAfterTrigger);
                intent.putExtra("deviceId", getActivity().getIntent().getExtras().get("id").toString());
                intent.putExtra("deviceType", "023");
                intent.putExtra("deviceModel", "1");
                // onActivityResult has no branch for 1012, so the mode row only changes when the
                // next detail query runs.
                startActivityForResult(intent, 1012);
                break;
            case R.id.rl_unlock_record:
                Intent unlockRecordIntent = new Intent(getContext(), UnlockRecordActivity.class);
                unlockRecordIntent.putExtra("deviceId",deviceListBean.deviceId);
                startActivity(unlockRecordIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void unBindDevice(boolean bResult) {
        if (!isAdded()) {
            return;
        }
        DeviceUnBindData deviceUnBindData = new DeviceUnBindData();
        deviceUnBindData.data.deviceId = deviceListBean.deviceId;
        deviceDetailService.unBindDevice(deviceUnBindData, this);
        deviceDetailActivity.rlLoading.setVisibility(View.GONE);
        Toast.makeText(getContext(), getResources().getString(R.string.lc_demo_device_unbind_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("DHDEVICE_UNBIND", true);
        deviceDetailActivity.setResult(Activity.RESULT_OK, intent);
        deviceDetailActivity.finish();
    }

    @Override
    public void deviceCache(DeviceLocalCacheData deviceLocalCacheData) {
        if (!isAdded()) {
            return;
        }
        BitmapDrawable drawable = MediaPlayHelper.picDrawable(deviceLocalCacheData.getPicPath());
        if (drawable != null) {
            ivDevicePic.setImageDrawable(drawable);
        }
    }

    @Override
    public void onError(final Throwable e) {
        if (!isAdded()) {
            return;
        }
        deviceDetailActivity.rlLoading.setVisibility(View.GONE);
        LogUtil.errorLog(TAG, "error", e);
        if (!"null point".equals(e.getMessage())) {
            if (!isAdded()) {
                return;
            }
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 209 returns a new wifi state; a missing intent or a missing CurWifiInfo leaves the
        // row as it was.
        if (209 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            CurWifiInfo curWifiInfo = (CurWifiInfo) data.getSerializableExtra("DEVICE_CURRENT_WIFI_INFO");
            if (curWifiInfo != null) {
                wifiInfo = curWifiInfo;
                tvCurrentWifi.setText(wifiInfo.getSsid());
            }
        }
        // Both the room screen (250) and the gateway chooser (1009) can return an addressId; the
        // address label and the devicePosition field are set from it.
        if (250 == requestCode || 1009 == requestCode) {
            if (data != null) {
                if (data.getExtras().get("addressId") != null) {
                    String position = data.getExtras().get("addressId").toString();
                    devicePosition = position;
                    tv_device_address.setText(AddressNameUtil.getAddressName(position));
                }
            }
        }
    }

    @Override
    public void deviceName(String deviceName) {
        tvDeviceName.setText(deviceName);
        if (deviceListBean.getChannelList() == null || deviceListBean.getChannelList().size() == 0 || (deviceListBean.getChannelList().size() > 1 && "list".equals(fromWhere))) {
            deviceListBean.name = deviceName;
        } else {
            deviceListBean.getChannelList().get(deviceListBean.checkedChannel).channelName = deviceName;
        }

        if (modifyNameListener != null) {
            modifyNameListener.deviceName(deviceName);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the fragment weakly so a queued message does not keep a destroyed fragment in memory;
     * handleMessage just forwards to callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<DeviceDetailLockFragment> weakReference;

        public UIHandle(DeviceDetailLockFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceDetailLockFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }


    /**
     * 查询设备绑定状态
     */
    private void subsetGetDetail() {
        // Sends the host intent's id extra with the fixed type "023" and model "1". A flag of 1
        // becomes message 198, any other flag is dropped, and failures become 199 carrying the
        // error text.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceId", getActivity().getIntent().getExtras().get("id").toString());
        map.put("deviceModel", "1");
        map.put("deviceType", "023");
        map.put("ziId", "");
        netWorkUtil.requestGetByAsy("subset/getDetail?", map, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                SafeVoiceEntity simpleEntty = JSON.parseObject(respone, SafeVoiceEntity.class);
                if (1 == simpleEntty.getFlag()) {
                    Message msg = mHandler.obtainMessage(198);
                    msg.obj = simpleEntty;
                    // The Message from mHandler serves only as a carrier; it is passed straight to
                    // callBackUiThread rather than sent through the handler.
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(199);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Assigned in onCreate. The fields below hold state from the last 198 detail message and are
     * read when the scene mode screen or the gateway chooser is opened.
     */
    private UIHandle mHandler;
    /**
     * ziId of the current binding target, passed as ziId to the gateway chooser.
     */
    private String bindZiId = "";
    private String modelId = "";
    private String modelName = "";
    private int modelDelay = -1;
    private String autoCloseAfterTrigger = "false";//语音管家返回的控制器模式重置

    /**
     * Dispatches on the what code: 199, 197, 298 and 267 show the carried text, 198 fills the page from
     * the detail entity, 196 applies a confirmed linkage flag, and 266 opens the gateway chooser.
     * Any other code falls to default and does nothing.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 199://getDetail 失败
            case 197://删除 失败
            case 298://set 失败提示
            case 267:
                ToastUtil.show((String) msg.obj);
                break;
            case 198://getDetail 成功
                SafeVoiceEntity safeEntity = (SafeVoiceEntity) msg.obj;
                SafeVoiceEntity.DataBean dataBean = safeEntity.getData();
                if (dataBean.getTarget() != null) {
                    bindZiId = dataBean.getTarget().getZiId();
                }
                if (dataBean.getThirdInfo() != null) {
                    // Only the first entry of the battery list is shown. For example, alkElec 80
                    // and litElec 60 produce a label reading 80% for the alkaline battery and 60%
                    // for the lithium battery.
                    if (dataBean.getThirdInfo().getElectricitys() != null && dataBean.getThirdInfo().getElectricitys().size() > 0) {
                        SafeVoiceEntity.DataBean.ThirdInfoBean.ElectricitysBean electricitysBean = dataBean.getThirdInfo().getElectricitys().get(0);
                        tv_electric.setText("碱性电池" + electricitysBean.getAlkElec() + "%、锂电池" + electricitysBean.getLitElec() + "%");
                    }
                    tv_bind_ai.setText(dataBean.getThirdInfo().getGatewayName());
                }
                if (dataBean.getModeTrigger() != null) {
                    // An empty reset value keeps the previous autoCloseAfterTrigger, which starts
                    // as "false".
                    if (!dataBean.getModeTrigger().getAutoCloseAfterTrigger().isEmpty()) {
                        autoCloseAfterTrigger = dataBean.getModeTrigger().getAutoCloseAfterTrigger();//语音管家返回的控制器模式重置
                    }
                    modelId = dataBean.getModeTrigger().getModeId();
                    modelDelay = dataBean.getModeTrigger().getValidTimeAfter();
                    String modeName = dataBean.getModeTrigger().getModeName();
                    modelName = modeName;
                    tv_safe_model.setText(modeName);
                    // The checkbox is shown only once a mode is set. Its state mirrors the
                    // target's modeTriggerFlag, and the label says whether linkage is on or off.
                    if (dataBean.getTarget() != null) {
                        if (dataBean.getTarget().isModeTriggerFlag()) {
                            mCheckBox.setChecked(true);
                            mCheckBox.setVisibility(View.VISIBLE);
                            localStageTv.setText("场景联动开");
                        } else {
                            mCheckBox.setChecked(false);
                            mCheckBox.setVisibility(View.VISIBLE);
                            localStageTv.setText("场景联动关");
                        }
                    }
                } else {
                    // Without a mode trigger, the name and delay are cleared but modelId keeps its
                    // earlier value, and the checkbox visibility is not changed.
                    modelName = "";
                    modelDelay = 0;
                    tv_safe_model.setText(" 设置您需要联动的场景模式");
                }
                break;

            case 196://设置场景联动成功

                // flag is the string that subseSetVoice sent, so "1" means the server accepted
                // turning linkage on, and anything else is treated as off.
                String flag = (String) msg.obj;
                if (flag.equals("1")) {
                    mCheckBox.setChecked(true);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText("场景联动开");
                } else {
                    mCheckBox.setChecked(false);
                    mCheckBox.setVisibility(View.VISIBLE);
                    localStageTv.setText("场景联动关");
                }
                break;

            case 266:

                DeviceSimpleEntity deviceSimpleEntity = (DeviceSimpleEntity) msg.obj;
                // A non-empty list opens the chooser with request code 1009, and its addressId
                // result is handled in onActivityResult; an empty list only shows a toast.
                if (deviceSimpleEntity.getData().size() != 0) {
                    Intent selectAIIntent = new Intent(getContext(), ChooseA1OrUnbindActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataBeanList", deviceSimpleEntity.getData());
                    selectAIIntent.putExtras(bundle);
                    selectAIIntent.putExtra("addressId", devicePosition);
                    selectAIIntent.putExtra("deviceType", "023");
                    selectAIIntent.putExtra("deviceModel", "1");
                    selectAIIntent.putExtra("deviceId", getActivity().getIntent().getExtras().get("id").toString());
                    selectAIIntent.putExtra("subType", "0");
                    selectAIIntent.putExtra("ziId", bindZiId);
                    startActivityForResult(selectAIIntent, 1009);
                } else {
                    ToastUtil.show("暂无可绑定的语音管家");
                }
                break;
            default:

                break;
        }
    }

    /**
     * Posts the stored deviceId to the unbind endpoint. On flag 1 it posts a close event and a
     * home-choice event and finishes the host activity; failures become message 197. Because this
     * fragment is itself registered on the bus, the close event also re-runs the detail query.
     */
    private void unBindDevice() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        netWorkUtil.requestPostByAsynewApi("thirdDevice/unBindDevice?", map, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("unBindDevice", "onSuccess()" + respone);
                BaseVersion5Entity baseEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == baseEntity.getFlag()) {
                    EventBus.getDefault().post(new EventBusEntity("关闭"));
                    EventBus.getDefault().post(new ChooseHomeEvent("2"));
                    getActivity().finish();
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(197);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    /**
     * @param deviceTypeCode 设备类型
     *                       查询语音管家列表
     */
    private void getAideviceList(String deviceTypeCode) {

        // houseId comes from shared preferences and defaults to empty; standardCodes is a fixed
        // comma-separated list of gateway models. A flag of 1 becomes message 266, while other
        // flags and failures become 267 carrying the text.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("standardCodes", "A1-L,A2-L,D1-L,B1-L,B3-L,B3-L-A");
        map.put("deviceType", deviceTypeCode);
        netWorkUtil.requestGetByAsy("device/aiDevice/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                DeviceSimpleEntity deviceSimpleEntity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                if (1 == deviceSimpleEntity.getFlag()) {
                    Message msg = mHandler.obtainMessage(266);
                    msg.obj = deviceSimpleEntity;
                    msg.arg1 = 0;
                    callBackUiThread(msg);
                } else {
                    Message msg = mHandler.obtainMessage(267);
                    msg.obj = deviceSimpleEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage();
                msg.what = 267;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Sends "1" to turn linkage on or "0" to turn it off, as a POST with the map fields and an
     * empty JSON body. Only a flag of 1 leads to 196, which carries the same flag back; failures
     * become 298 with the error text.
     */
    private void subseSetVoice(final String flag) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("deviceId", getActivity().getIntent().getExtras().get("id").toString());
        map.put("deviceModel", "1");
        map.put("deviceType", "023");
        map.put("modeTriggerFlag", flag);
        map.put("ziId", "");
        netWorkUtil.requestPostByAsyBody("subset/setModeTriggerFlag?", map, "{}", new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subseSetVoice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    Message msg = mHandler.obtainMessage(196);
                    msg.obj = flag;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = mHandler.obtainMessage(298);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
}
