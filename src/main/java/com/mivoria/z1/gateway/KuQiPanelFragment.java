/*
 * Shows and edits the details of one device: it takes the device bean from getInstance, or from
 * the hosting DeviceControlByRoomActivity by position, fills the name and room labels, then asks
 * the server for details to fill the serial number. Clicks open a rename dialog, a delete
 * confirmation, or the room and sync screens, both started with request code 1009 so
 * onActivityResult can refresh the room label. Each network callback wraps its outcome in a
 * Message whose what code picks a branch in callBackUiThread, the one place that sets views or
 * shows toasts. EventBus registration spans onCreate to onDestroy, and in that window
 * onEventMainThread can rename the device label.
 */
package com.mivoria.z1.gateway;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.SyncEquipmentActivity;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class KuQiPanelFragment extends BaseFragment implements View.OnClickListener{

	RelativeLayout rl_device_detail_top;
	TextView iv_user_modifyPw_mac;
	TextView tv_wifi_name,tv_device_name,tv_device_version,tv_device_model,tv_device_number;
	TextView deleteDevice,tv_device_address;
	/**
	 * Created in onCreate; in this class it only supplies Message objects, whose what codes route
	 * results through callBackUiThread.
	 */
	private UIHandle mHandler;
	/**
	 * Copied once from devicesBean in initView and reused as request parameters and intent extras.
	 */
	private String addressId,deviceId,deviceName,deviceModel,deviceType;
	/**
	 * Set by getInstance; if it is still null when initView runs, it is looked up from the host
	 * activity by curPos.
	 */
	private DeviceEntityV4.DataBean.DevicesBean devicesBean;
	TitleView mTitleView;
	RelativeLayout rl_device_synchro;
	/**
	 * Position in the host activity's device list, read only when devicesBean is null.
	 */
	private int   curPos;
	ImageView iv_last_pic;

	/**
	 * EventBus picks this method by name and calls it on the main thread; the codes "1", "2", "3"
	 * and "5" are ignored, and any other text becomes the shown name, e.g. "Hall panel" sets the
	 * name label to "Hall panel".
	 */
	public void onEventMainThread(ChooseHomeEvent event){
		String  msg=event.getMsg();
		LogUtils.INSTANCE.e("nettyUtil",msg);
		if(msg.equals("1")||msg.equals("3")||msg.equals("2")||msg.equals("5")){
			// 状态类消息不更新名称
		}else {
			tv_device_name.setText(msg);
		}
	}
	/**
	 * The bean goes straight into a field; the position is also kept in the arguments Bundle, so a
	 * recreated instance can look the bean up again from the host activity.
	 */
	public static KuQiPanelFragment getInstance(DeviceEntityV4.DataBean.DevicesBean needLogin,int curPos){
		KuQiPanelFragment kuQiPanelFragment=new KuQiPanelFragment();
		kuQiPanelFragment.devicesBean = needLogin;
		kuQiPanelFragment.curPos = curPos;
		Bundle args = new Bundle();
		args.putInt("curPos", curPos);
		kuQiPanelFragment.setArguments(args);
		return kuQiPanelFragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            curPos = getArguments().getInt("curPos", curPos);
        }

        // Paired with unregister in onDestroy; EventBus keeps a reference to every registered
        // subscriber, so both calls must stay.
        EventBus.getDefault().register(this);		
        mHandler = new UIHandle(this);
    }
    private View fragView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.activity_kuqi_detail, null);
        // initView must run first, because initListener attaches to the views that initView looks
        // up.
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initView(View view){
		if(devicesBean==null){
			if(getActivity() instanceof DeviceControlByRoomActivity){
				devicesBean = ((DeviceControlByRoomActivity)getActivity()).getDeviceBean(curPos);
			}
		}
        // From here devicesBean must be non-null: the host either used getInstance or is a
        // DeviceControlByRoomActivity that returns a bean for curPos.
        deviceName = devicesBean.getDeviceName();
        deviceModel = devicesBean.getDeviceModel();
        deviceType = devicesBean.getDeviceType();
        deviceId = devicesBean.getId();
        addressId = devicesBean.getAddressId();
        rl_device_detail_top = view.findViewById(R.id.rl_device_detail_top);
        rl_device_synchro = view.findViewById(R.id.rl_device_synchro);
        iv_user_modifyPw_mac= view.findViewById(R.id.iv_user_modifyPw_mac);
        tv_device_name= view.findViewById(R.id.tv_device_name);
        tv_device_version = view.findViewById(R.id.tv_device_version);
        tv_device_model = view.findViewById(R.id.tv_device_model);
        tv_device_number = view.findViewById(R.id.tv_device_number);
        tv_wifi_name = view.findViewById(R.id.tv_wifi_name);

        deleteDevice = view.findViewById(R.id.tv_delete_device);
        tv_device_address= view.findViewById(R.id.tv_device_address);
        iv_last_pic = view.findViewById(R.id.iv_last_pic);

        mTitleView = view.findViewById(R.id.title_device_detail);
        mTitleView.setHead("设备详情");
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        // Back finishes the whole hosting activity, not only this fragment.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }
            @Override
            public void onFunction() {}
            @Override
            public void onFunctionText() {}
        });

        tv_device_name.setText(deviceName);
        tv_device_address.setText(AddressNameUtil.getAddressName(addressId));
        // Called last because the request needs deviceId and deviceType, and its result writes
        // into tv_device_number, which must already be found.
        subsetGetDetail();
    }

    private void initListener(){
        deleteDevice.setOnClickListener(this);
        tv_device_address.setOnClickListener(this);
        iv_user_modifyPw_mac.setOnClickListener(this);
        rl_device_detail_top.setOnClickListener(this);
        rl_device_synchro.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_device_detail_top:{//修改设备名称
                // Position 1 is Save; blank or whitespace-only input is dropped, other input is
                // sent untrimmed, so "  " does nothing while " Hall " is sent as " Hall ".
                final RenameNameDialog dialog = new RenameNameDialog(getContext(), new Callback1() {
                    @Override
                    public void callback(int position, String cancel) {
                        if (position == 1) {//保存
                            if (TextUtils.isEmpty(cancel.trim())) {
                                return;
                            }
                            subsetModify(cancel);
                        }
                    }
                });
                dialog.setHintName(deviceName);
                dialog.setContent("修改设备名称");
                dialog.setMaxEms(10);
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.save);
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            case R.id.rl_device_synchro:{//同步设备
                // Uses the same request code 1009 as the room screen, so onActivityResult handles
                // a returned addressId from either screen.
                Intent intent = new Intent(getContext(), SyncEquipmentActivity.class);
                intent.putExtra("subtype", devicesBean.getSubType());
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("deviceAddress", addressId);
                intent.putExtra("deviceModel", devicesBean.getDeviceModel());
                intent.putExtra("ziId", "");
                intent.putExtra("deviceName", devicesBean.getDeviceName());
                intent.putExtra("deviceType", deviceType);
                startActivityForResult(intent, 1009);
                break;
            }
            case R.id.tv_delete_device:{
                // Position 1 is the confirm button; any other choice leaves the device untouched.
                ConfirmDialog dialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if(position==1){//确认
                            subsetDelete();
                        }
                    }
                });
                dialog.setContent("是否删除设备？");
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            case R.id.tv_device_address:{
                Intent intent = new Intent(getContext(), ModifyRoomActivity.class);
                intent.putExtra("ziId", "");
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("deviceModel", deviceModel);
                intent.putExtra("addressId", addressId);
                intent.putExtra("deviceId", deviceId);
                startActivityForResult(intent, 1009);
                break;
            }
        }
    }

    /**删除设备**/
    private void subsetDelete(){
		// Posts the device identity as parameters with a "{}" body; only a response flag of 1
		// counts as deleted, any other flag shows nothing, and a transport failure becomes a toast
		// through code 170.
		NetWorkUtil util = NetWorkUtil.instans();
		HashMap<String, Object> map = new HashMap<>();
		map.put("deviceId", deviceId);
		map.put("deviceModel", devicesBean.getDeviceModel());
		map.put("deviceType", deviceType);
		util.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack(){

			@Override
			public void onSuccess(String respone) {
				LogUtils.INSTANCE.i("subsetDelete","ShareDeviceActivity onSuccess()"+respone);
				SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
				if (1 == entty.getFlag()) {
					// Code 63 shows the success toast and then calls delayFinish with 1000.
					Message message = mHandler.obtainMessage(63);
					message.obj = entty;
					callBackUiThread(message);
				}
			}

			@Override
			public void onFail(String message) {
				Message message2 = mHandler.obtainMessage(170);
				message2.obj = message;
				callBackUiThread(message2);
			}
		});
	}

	/**
	 * Dispatches by what code: 63 after delete, 169 after rename, 198 and 301 fill detail fields,
	 * and 64, 170, 199 and 298 show msg.obj, which must then be a String, as toast text.
	 */
	public void callBackUiThread(Message msg){
		switch (msg.what) {
			case 63:
				ToastUtil.show(R.string.Delete_successful);
				delayFinish(1000);
				break;
			case 64:
			case 170:
			case 199://请求失败
			case 298:
				ToastUtil.show((String) msg.obj);
				break;
			case 198:{//请求成功
				// For 198, msg.obj must be the parsed SafeVoiceEntity; only the serial number is
				// taken from it.
				SafeVoiceEntity voiceEntity = (SafeVoiceEntity ) msg.obj;
				tv_device_number.setText(voiceEntity.getData().getSn());
				break;
			}
			case 169://重命名成功。
				// Storing the name in the field makes the next rename dialog hint with the new
				// name.
				deviceName = (String) msg.obj;
				tv_device_name.setText(deviceName);
				break;
			case 301:
				BaseVersion5Entity baseEntity = (BaseVersion5Entity ) msg.obj;

				// For 301, msg.obj must be a BaseVersion5Entity whose data holds wifi name,
				// version, id and model.
				tv_wifi_name.setText(baseEntity.getData().getWifiName());
				tv_device_version.setText(baseEntity.getData().getVersion());
				tv_device_number.setText(baseEntity.getData().getDeviceId());
				tv_device_model.setText(baseEntity.getData().getThirdDeviceModel());
				// A model containing "G1", e.g. "XX-G1", switches the picture to icon_gateway_dh;
				// any other model keeps the layout's picture.
				if(baseEntity.getData().getThirdDeviceModel().contains("G1")){
					iv_last_pic.setImageResource(R.drawable.icon_gateway_dh);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**刷新房间列表**/
		if (requestCode == 1009 && data != null) {
			// The result code is not checked, so any result from request 1009 that carries data
			// and an addressId extra updates the label; the local addressId only drives the label
			// text.
			if (data.getExtras().get("addressId") != null) {
				String addressId = data.getExtras().get("addressId").toString();
				tv_device_address.setText(AddressNameUtil.getAddressName(addressId));
			}
		}
	}

    /**获取设备详情**/
	private void subsetGetDetail(){
		// Sends the device identity as a GET query; only flag 1 reaches code 198, any other flag
		// changes nothing, and a failure shows a toast through 199.
		NetWorkUtil util = NetWorkUtil.instans();
		HashMap<String, String> map = new HashMap<>();
		map.put("deviceId", deviceId);
		map.put("deviceModel", devicesBean.getDeviceModel());
		map.put("deviceType", deviceType);
		util.requestGetByAsy("subset/getDetail?", map, new NetWorkUtil.ReqCallBack(){

			@Override
			public void onSuccess(String respone) {
				SafeVoiceEntity voiceEntity = JSON.parseObject(respone, SafeVoiceEntity.class);
				if (1 == voiceEntity.getFlag()) {
					Message message = mHandler.obtainMessage(198);
					message.obj = voiceEntity;
					callBackUiThread(message);
				}
			}

			@Override
			public void onFail(String message) {
				Message message2 = mHandler.obtainMessage(199);
				message2.obj = message;
				callBackUiThread(message2);
			}
		});
	}

    /**重命名设备**/
	private void subsetModify(final String cancel){

		NetWorkUtil util = NetWorkUtil.instans();
		HashMap<String, Object> map = new HashMap<>();
		map.put("deviceId", deviceId);
		map.put("deviceModel", devicesBean.getDeviceModel());
		map.put("deviceType", deviceType);
		// Zi_id怎么传值？？？？
		map.put("ziId", "wifi_virtual_gateway");
		// The click handler already rejects blank names, so this check only matters for other
		// callers; without a name the request still carries the device identity and ziId.
		if (!TextUtils.isEmpty(cancel)) {
			map.put("name", cancel);
		}

		util.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack(){

			@Override
			public void onSuccess(String respone) {
				LogUtils.INSTANCE.i("subsetModify","ShareDeviceActivity onSuccess()"+respone);
				BaseVersion5Entity entty = JSON.parseObject(respone, BaseVersion5Entity.class);
				if (1 == entty.getFlag()) {
					// The bean is updated as well as the label, because the sync screen reads its
					// name from devicesBean rather than from deviceName.
					devicesBean.setDeviceName(cancel);
					Message message = mHandler.obtainMessage(169);
					message.obj = cancel ;
					callBackUiThread(message);
				}
			}

			@Override
			public void onFail(String message) {
				// Shares code 170 with a failed delete, so both show the failure text as a toast.
				Message message2 = mHandler.obtainMessage(170);
				message2.obj = message;
				callBackUiThread(message2);
			}
		});
	}


    /**
     * Holds the fragment through a WeakReference so a queued message does not keep it alive, and
     * forwards every handled message to callBackUiThread.
     */
    private static class UIHandle extends Handler {

        WeakReference<KuQiPanelFragment> weakReference;

        public UIHandle(KuQiPanelFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KuQiPanelFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }
}
