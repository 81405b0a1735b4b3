/*
 * Shows and controls one device that is passed in the fragment arguments under "DATA". A checkbox
 * shows its on/off state and a seek bar shows its brightness. State comes in two ways: a GET to
 * subset/getLastStatus on every resume (code 242), and pushed AppControlEvent JSON delivered
 * through EventBus (code 241), which is filtered to this device. The open and close buttons and
 * releasing the seek bar call subsetControl, which POSTs a command and reports only failures. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy, and initView must run
 * before onResume because it fills devicesBean from the arguments.
 */
package com.mivoria.z1.version5.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.AdditionEntity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEvent;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.version5.DeviceOtherNameActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GemstoneElvesFragment extends BaseFragment implements View.OnClickListener {

    private View fragView;
    /**
     * Set once in initView from the arguments; the string fields below are copies of its values
     * taken at that moment.
     */
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    private String deviceType;
    private String id;
    private String ziId;
    private String addressId;
    private String addressName;
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    private SeekBar brightNessSb;
    private CheckBox iv_child_picture;
    private TextView childPosition;

    private TextView openControl;
    private TextView closeControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so the onEventMainThread
        // handlers receive events on the main thread for the whole lifetime of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.activity_gemstone_elves, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // State is reloaded on every resume, with device type "027" and the id from devicesBean,
        // which initView has already set during onCreateView.
        queryDeviceLastInfo(devicesBean.getId(), "027");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销eventbus
        EventBus.getDefault().unregister(this);
    }

    private void initView(View fragView) {
        // The argument stored under "DATA" must be a DevicesBean; the cast and every later field
        // read depend on it.
        devicesBean = (DeviceEntityV4.DataBean.DevicesBean) getArguments().get("DATA");
        deviceType = devicesBean.getDeviceType();
        id = devicesBean.getId();
        ziId = devicesBean.getZiId();
        addressId = devicesBean.getAddressId();
        addressName = devicesBean.getAddressName();
        childPosition = fragView.findViewById(R.id.tv_child_position);
        brightNessSb = fragView.findViewById(R.id.sb_lightness);
        iv_child_picture = fragView.findViewById(R.id.iv_child_picture);
        openControl = fragView.findViewById(R.id.tv_open_control);
        closeControl = fragView.findViewById(R.id.tv_close_control);
        mTitleView = fragView.findViewById(R.id.title_gemstone_elves);
        mTitleView.clearBackGroud();
        mTitleView.setHead("宝石精灵");
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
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
                        // Only dialog positions 3 and 7 start an activity; every other position is
                        // ignored.
                        switch (position) {
                            case 3:
                                Intent intent = new Intent(getContext(), VoiceDeclareActivity.class);
                                intent.putExtra("tag", "027");
                                startActivity(intent);
                                break;
                            case 7:
                                Intent intent2 = new Intent(getContext(), DeviceOtherNameActivity.class);
                                // ziId comes from the cached field, while the other extras are
                                // read again from devicesBean.
                                intent2.putExtra("ziId", ziId);
                                intent2.putExtra("deviceType", devicesBean.getDeviceType());
                                intent2.putExtra("deviceModel", devicesBean.getDeviceModel());
                                intent2.putExtra("addressId", devicesBean.getAddressId());
                                intent2.putExtra("deviceId", devicesBean.getId());
                                startActivity(intent2);
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.setContent();
                dialog.setLearn();
                dialog.setSureBtn();
                dialog.setOtherNameGone();
                // A non-cancelable dialog is not dismissed by the back key or by a touch outside
                // it.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                // The dialog is placed at the bottom of the screen and stretched to full width.
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                dialog.show();
            }

            @Override
            public void onFunctionText() {

            }
        });
        // The location label shows the address name taken from the device bean.
        childPosition.setText(addressName);
    }

    private void initListener() {
        iv_child_picture.setOnClickListener(this);
        openControl.setOnClickListener(this);
        closeControl.setOnClickListener(this);
        brightNessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Progress changes while dragging are only logged, so no command is sent until the
                // finger lifts.
                LogUtils.INSTANCE.i("GemstoneElvesFragment", "onProgressChanged()" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.INSTANCE.i("GemstoneElvesFragment", "onStopTrackingTouch()" + seekBar.getProgress());
                // One dimming command is sent per drag, using the final progress; for example,
                // releasing at 40 sends brightness "40".
                subsetControl("dimming", seekBar.getProgress());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_child_picture:
                // The checkbox toggles itself before onClick runs; it is set back so that, as after
                // the open and close buttons, only the device's state changes it.
                iv_child_picture.setChecked(!iv_child_picture.isChecked());
                subsetControl(iv_child_picture.isChecked() ? "poweroff" : "power", 0);
                break;
            case R.id.tv_open_control:
                // The brightness argument 0 is ignored by subsetControl for any key other than
                // "dimming".
                subsetControl("power", 0);
                break;
            case R.id.tv_close_control:
                subsetControl("poweroff", 0);
                break;

        }


    }

    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
    }

    /**
     * The event carries raw JSON text, which is parsed later in the 241 branch.
     */
    public void onEventMainThread(AppControlEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = new Message();
        message.what = 241;
        message.obj = msg;
        callBackUiThread(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only the event text is logged; the posted message 200 carries no payload.
     */
    public void onEventMainThread(SafeVoiceEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message message = Message.obtain();
        message.what = 200;
        callBackUiThread(message);
    }

    /**
     * Forwards messages to the fragment through a weak reference, so the handler does not keep the
     * fragment alive.
     */
    private static class UIHandle extends Handler {
        WeakReference<GemstoneElvesFragment> weakReference;

        public UIHandle(GemstoneElvesFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }

    private void callBackUiThread(Message msg) {
        // Only codes 241 and 242 have cases here; other codes fall through the switch and change
        // nothing.
        switch (msg.what) {
            case 241:
                NettyEntity nettyEntity = JSON.parseObject(msg.obj.toString(), NettyEntity.class);
                // Pushed events are applied only when the type is "027" and deviceIds matches this
                // device's id; events for any other device are dropped.
                if (nettyEntity.getDeviceType().equals("027") && id.equals(nettyEntity.getDeviceIds())) {
                    // In pushed state, openFlag "1" or "2" checks the box, while the polled branch
                    // below checks it only for "1".
                    if (nettyEntity.getOpenFlag().equals("1") || nettyEntity.getOpenFlag().equals("2")) {
                        iv_child_picture.setChecked(true);
                    } else {
                        iv_child_picture.setChecked(false);
                    }
                    // Brightness comes in as a string and becomes the seek bar progress; a
                    // non-numeric value makes parseInt throw NumberFormatException.
                    brightNessSb.setProgress(Integer.parseInt(nettyEntity.getBrightness()));
                }
                break;
            case 242:
                DeviceStateEntity activityDeviceStateEntity = (DeviceStateEntity) msg.obj;
                if (activityDeviceStateEntity.getData().getOpenFlag().equals("1")) {
                    iv_child_picture.setChecked(true);
                } else {
                    iv_child_picture.setChecked(false);
                }
                brightNessSb.setProgress(Integer.parseInt(activityDeviceStateEntity.getData().getBrightness()));
                break;
        }
    }

    private void queryDeviceLastInfo(final String deviceId, final String deviceType) {
        // The anonymous HashMap subclass fills itself in an instance initializer, mixing the
        // passed deviceId and deviceType with deviceModel and ziId from the fragment.
        NetWorkUtil.instans().requestGetByAsy("subset/getLastStatus?", new HashMap<String, String>() {
            {
                put("deviceId", deviceId);
                put("deviceType", deviceType);

                put("deviceModel", devicesBean.getDeviceModel());
                put("ziId", ziId);

            }
        }, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity activityDeviceStateEntity = JSON.parseObject(respone, DeviceStateEntity.class);
                // A flag of 1 sends the parsed state as code 242; any other flag sends the
                // server's message text as code 243.
                if (1 == activityDeviceStateEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 242;
                    message.obj = activityDeviceStateEntity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 243;
                    message.obj = activityDeviceStateEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                // A network failure sends the failure text as code 243, the same code used for a
                // non-success flag.
                Message msg = Message.obtain();
                msg.what = 243;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    private void subsetControl(final String key, final int brightness) {


        AdditionEntity entity = new AdditionEntity();
        // Only "dimming" attaches an addition with the brightness as a string; for power and
        // poweroff the body is an AdditionEntity with no addition set.
        if ("dimming".equals(key)) {
            AdditionEntity.AdditionBean bean = new AdditionEntity.AdditionBean();
            bean.setBrightness(String.valueOf(brightness));
            entity.setAddition(bean);
        }


        // Called once per command, before the request is sent.
        ShakeUtil.setShake();
        NetWorkUtil.instans().requestPostByAsyBody("subset/control?", new HashMap<String, Object>() {
            {
                put("deviceId", id);
                put("deviceModel", "0");
                put("deviceType", deviceType);
                put("ziId", ziId);
                put("oper", key);
                put("waitReturn", "true");
                // The map is Object-valued, so isVirtual is put in with whatever type the bean
                // returns.
                put("isVirtual", devicesBean.isVirtual());
            }
        }, JSONObject.toJSONString(entity), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // A successful response produces no message, so the checkbox and seek bar change
                // only through the 241 and 242 paths.
                if (1 != entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                // A network failure uses code 170, the same as a non-success flag in the response.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });

    }
}
