/*
 * Shows the remote-control models carried in the "deviceDetail" extra and lets the user test one
 * model and pick it. Row actions 0–3 send one of the row's codes through searchRound, while
 * actions 4 and 5 set or clear currrentPosition and switch the title's confirm text on or off.
 * Confirming starts a chain: addChildDevice posts the new child device, and its reply comes back
 * to callBackUiThread as 21. That branch stores the returned id and calls downloadInfraredByRid,
 * whose success (135) opens the device control screen. ziId, currrentPosition and id are the state
 * shared along this chain.
 */
package com.mivoria.z1.devicea2.fana2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.AddChildDeviceEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entitya2.AirAllEntity;
import com.mivoria.z1.database.entity.entitya2.NormalEntity;
import com.mivoria.z1.listener.OnRecyclerItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AirChoseListActivity extends BaseActivity {
    private TitleView mTitleView;
    private SwipeMenuRecyclerView mRecyclerView;
    private AirChooseListAdapter mAirChooseListAdapter;
    private SimpleEntty mSimpleEntty;
    private AirAllEntity airAllEntity;
    /**
     * Rows parsed from the extra; the adapter, the test sends and both confirm requests all index
     * into this list.
     */
    private List<AirAllEntity.RsBean> mRsBeanList = new ArrayList<>();
    private String ziId;
    private String id;
    /**
     * Chosen row index, with -1 meaning nothing is chosen; the confirm button checks it, and
     * addChildDevice and downloadInfraredByRid both read the row's rid through it.
     */
    private int currrentPosition = -1;
    /**
     * Created on the first confirm and reused afterwards; it is shown in addChildDevice and
     * dismissed when the download succeeds.
     */
    private LoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_choose_list);
        // Only the call's side effect matters here, because the returned instance is discarded.
        NettyClient.getInstance();
        initView();
        initListener();
    }
    private void initView() {
        // The extras must hold "ziId"; it is sent as macId or ziId in every request this screen
        // makes.
        ziId = getIntent().getExtras().get("ziId").toString();
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.smr_child_device_list);
        mTitleView = (TitleView) findViewById(R.id.title_air_list);
        mTitleView.setHead("遥控器选择列表");
        mTitleView.setHeadFuntionTxt(R.string.sure);
        mTitleView.setHeadFuntionTxtColor(false);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                // A value of -1 blocks confirming with a toast; otherwise the device is added with
                // type "001" and the brand name from the extras.
                if (currrentPosition==-1){
                    ToastUtil.show("选择一个型号");
                }else{
                    addChildDevice(ziId, "001",getIntent().getExtras().get("brandName").toString());
                }
            }

            @Override
            public void onFunctionText() {

            }
        });
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("deviceDetail") != null) {
                mSimpleEntty = (SimpleEntty) getIntent().getExtras().get("deviceDetail");
                // The extra's obj string is JSON that parses into AirAllEntity; its rs rows fill
                // the list and its sm value decides whether the list is shown.
                airAllEntity = JSON.parseObject(mSimpleEntty.getObj(), AirAllEntity.class);
                mRsBeanList = airAllEntity.getRs();
                // A zero sm hides the list, so no row can be picked and confirming stays blocked
                // only while currrentPosition is -1.
                if (airAllEntity.getSm()!=0){
                    mAirChooseListAdapter = new AirChooseListAdapter(AirChoseListActivity.this, mRsBeanList);
                    RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
                    layoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(mAirChooseListAdapter);
                    mAirChooseListAdapter.setmOnItemClickListener(new OnRecyclerItemClickListener() {
                        @Override
                        public void onClick(View view, int position, List<String> photos, int id) {
                            // Here id is the action code the adapter reports for the clicked row,
                            // not a view id.
                            switch (id) {
                                case 0:
                                    // The payload is the row's zip value with the chosen command's
                                    // src appended, so zip "Z" and src "S" send "ZS".
                                    searchRound(mRsBeanList.get(position).getZip()+ mRsBeanList.get(position).getRc_command().getOn().getSrc());
                                    break;
                                case 1:
                                    searchRound(mRsBeanList.get(position).getZip()+ mRsBeanList.get(position).getRc_command().getOff().getSrc());
                                    break;
                                case 2:
                                    searchRound(mRsBeanList.get(position).getZip()+ mRsBeanList.get(position).getRc_command().getA_s1__u1_l1_p0().getSrc());
                                    break;
                                case 3:
                                    searchRound(mRsBeanList.get(position).getZip()+ mRsBeanList.get(position).getRc_command().getA_s2__u0_l0_p0().getSrc());
                                    break;
                                case 4:
                                    // Remembers the row and turns the confirm text on; action 5
                                    // undoes both.
                                    currrentPosition=position;
                                    mTitleView.setHeadFuntionTxtColor(true);
                                    break;
                                case 5:
                                    currrentPosition=-1;
                                    mTitleView.setHeadFuntionTxtColor(false);
                                    break;
                            }
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    });
                }else{
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initListener() {

    }


    @Override
    public void callBackUiThread(Message msg) {
        // Replies from addChildDevice, downloadInfraredByRid and searchRound arrive here, keyed by
        // msg.what.
        switch (msg.what) {
            // 量码下载成功
            case 135:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                NettyClient.getInstance();
                // FanListA2Activity turns any such event into its finish branch, so the brand list
                // closes along with this screen.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent;
                // AppIdUtil.isBaseZhiKong decides which control screen opens; both screens get the
                // same extras.
                if (AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(AirChoseListActivity.this, DeviceControlByRoomActivity.class);
                } else {
                    intent = new Intent(AirChoseListActivity.this, DeviceControlActivity.class);
                }
                intent.putExtra("airStateTag", "0");
                intent.putExtra("ziId", ziId);
                // id was set in case 21, so it names the child device that was created just before
                // the download.
                intent.putExtra("id",
                        id);
                intent.putExtra("airName", getIntent().getExtras().get("brandName").toString());
                startActivity(intent);
                finish();
                break;
            // 量码下载失败
            case 136:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            // 添加子设备
            case 21:
                // After addChildDevice succeeds, the new device's id is kept for the control
                // screen and the selected row's code is downloaded next.
                AddChildDeviceEntity addDeviceEntity = (AddChildDeviceEntity) msg.obj;
                id = addDeviceEntity.getObj().getId();
                downloadInfraredByRid(addDeviceEntity);
                break;
            // Covers both a reply whose flag is not 1 (the server's message is shown) and a failed
            // request.
            case 22:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            // 发射失败
            case 182:
                ToastUtil.show((String) msg.obj);
                break;
            case 138:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
    /**
     * 根据rid下载量码信息
     *
     * @param addDeviceEntity
     */
    private void downloadInfraredByRid(final AddChildDeviceEntity addDeviceEntity) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("macId", ziId);
        bodyParams.put("deviceType", "001");
        // currrentPosition must still point at the row the device was added with.
        bodyParams.put("rid", mRsBeanList.get(currrentPosition).getRid());
        util.requestPostByAsynewApi("infrared/yky/download?", bodyParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("downloadInfraredByRid", "ShareDeviceActivity onSuccess()" + respone);
                NormalEntity normal = JSON.parseObject(respone, NormalEntity.class);
                // Only flag 1 moves on to 135; any other flag is reported as 136 with the server's
                // message.
                if (1 == normal.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 135;
                    msg.obj = normal;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);

                } else {
                    Message msg = Message.obtain();
                    msg.what = 136;
                    msg.obj = normal.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 136;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });

    }
    /**
     * 圈内发射量码
     */
    private void searchRound(String sendMsg) {
        // Vibrates before every test send as touch feedback.
        setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("macId", ziId);
        bodyParams.put("code", sendMsg);
        util.requestPostByAsynewApi("infrared/cmd/sendRound?", bodyParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("searchRound", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 181;
                    msg.obj = simpleEntty;
                    msg.arg1 = R.string.position;
                    // 181 has no case in callBackUiThread, so a successful test send shows
                    // nothing.
                    callBackUiThread(msg);
                } else if (5003 == simpleEntty.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 182;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });

    }
    /**
     * 震动效果
     */
    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern of 0 ms delay then 100 ms vibration; the -1 repeat index plays it once.
        long[] pattern = {0, 100};   // 停止 开启
        vibrator.vibrate(pattern, -1);           // 不重复
    }
    /**
     * 向子节点设备添加子设备
     *
     * @param ziId
     * @param deviceType
     * @param deviceBrand
     */
    private void addChildDevice(String ziId, String deviceType, final String deviceBrand) {
        // Built once and reused on later confirms.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(AirChoseListActivity.this);
        }
        mLoadingDialog.show();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("ziId", ziId);
        // The same type value is sent as both deviceId and deviceType.
        bodyParams.put("deviceId", deviceType);
        bodyParams.put("deviceType", deviceType);
        bodyParams.put("deviceBrand", deviceBrand);
        // Reads the chosen row's rid, so currrentPosition must be a valid index into mRsBeanList.
        bodyParams.put("rid", mRsBeanList.get(currrentPosition).getRid());
        util.requestPostByAsynew("zidevice/addZiConnDevice?", bodyParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                AddChildDeviceEntity addDeviceEntity = JSON.parseObject(respone, AddChildDeviceEntity.class);
                LogUtils.INSTANCE.i("addChildDevice", "onSuccess: " + respone);
                if (1 == addDeviceEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 21;
                    msg.obj = addDeviceEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 22;
                    msg.obj = addDeviceEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 22;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
}
