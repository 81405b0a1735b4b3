/*
 * Lets the user step through candidate sweeper remote code sets, fire a test code from the
 * selected set through the hub, and then register the set as a new sweeper sub-device. The
 * candidate list arrives as JSON in the allData extra, and currentIndex is a 1-based position into
 * it that the buttons move and the screen shows. Confirming starts a chain: subsetAdd creates the
 * device, its result (code 21) starts downloadInfraredByRid, and that result (code 135) closes
 * related screens over EventBus and opens the device control screen. Both requests use the entry
 * at currentIndex - 1, so they refer to whichever candidate is selected at the time each runs.
 */
package com.mivoria.z1.devicea2.sweepa2;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.NormalEntity;
import com.mivoria.z1.database.entity.entitya2.RomoteListA2Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SweepTryA2Activity extends BaseActivity {
    private Button sureBt;
    private TextView tryBt;
    private TextView beforeOne;
    private TextView nextOne;
    private TextView currentNumber;
    private TextView totalNumber;
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    private String allData;
    /**
     * Candidate code sets parsed from allData. The list stays empty when allData is absent, and
     * totalIndex then becomes 0.
     */
    private List<RomoteListA2Entity.ObjEntity.RoundListEntity> mRoundListEntities = new ArrayList<>();
    private int totalIndex;
    /**
     * Position shown to the user, counted from 1. Array lookups always subtract one: position 3
     * reads element 2.
     */
    private int currentIndex;
    private String ziId;
    private MediaPlayer mediaPlayer01;
    /**
     * Id of the device created by subsetAdd. It is set in case 21 and later passed to the control
     * screen as "id".
     */
    private String redId;
    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_try);
        deviceType = getIntent().getExtras().get("deviceType").toString();
        initView();

        if (SharedpreferencesUtil.get("voice")){
            mediaPlayer01 = MediaPlayer.create(SweepTryA2Activity.this, R.raw.recording_53);
            mediaPlayer01.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadDialog();
        if (mediaPlayer01 != null){
            mediaPlayer01.release();
        }
    }
    private void initView() {
        ziId = getIntent().getExtras().get("ziId").toString();
        allData = (String) getIntent().getExtras().get("allData");
        if (allData != null) {
            RomoteListA2Entity allDataEntity = JSON.parseObject(allData, RomoteListA2Entity.class);
            mRoundListEntities = allDataEntity.getObj().getRoundList();
        }
        currentNumber = (TextView) findViewById(R.id.tv_current_number);
        totalNumber = (TextView) findViewById(R.id.tv_total_number);
        sureBt = (Button) findViewById(R.id.bt_sure_config);
        tryBt = (TextView) findViewById(R.id.tv_open_light);
        beforeOne = (TextView) findViewById(R.id.tv_no_use);
        nextOne = (TextView) findViewById(R.id.tv_next);
        mTitleView = (TitleView) findViewById(R.id.title_fan_try);
        mTitleView.setHead(R.string.match_remote);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });
        sureBt.setOnClickListener(this);
        tryBt.setOnClickListener(this);
        beforeOne.setOnClickListener(this);
        nextOne.setOnClickListener(this);
        totalNumber.setText(mRoundListEntities.size() + "");
        totalIndex = mRoundListEntities.size();
        // The starting position comes from the extras as a boxed number. Whatever value the caller
        // supplies is used as is, with no check against totalIndex.
        currentIndex = (int) getIntent().getExtras().get("currentIndex");
        currentNumber.setText(currentIndex + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure_config:
                subsetAdd(ziId, deviceType, getIntent().getExtras().get("brandName").toString());
                break;
            case R.id.tv_no_use:
                // The tv_no_use view acts as the "previous" button. It never moves below position
                // 1, so with a single candidate both step buttons do nothing.
                if (currentIndex > 1) {
                    currentIndex--;
                    currentNumber.setText(currentIndex + "");
                }
                break;
            case R.id.tv_open_light:
                setShake();
                // Converts the 1-based position to a list index before sending. For example, with
                // five candidates at position 3, element 2's code is tried.
                searchRound(currentIndex - 1);
                break;
            case R.id.tv_next:
                // Stops at totalIndex, so with 5 candidates position 5 is the last one reachable.
                if (currentIndex < totalIndex) {
                    currentIndex++;
                    currentNumber.setText(currentIndex + "");
                }
                break;
        }
    }

    private void setShake() {
        //获取系统震动服务，震动100毫秒
        Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        long[] pattern = {0, 100};// 停止 开启
        // The pattern {0, 100} waits 0 ms and then vibrates for 100 ms. A repeat index of -1 plays
        // it once.
        vib.vibrate(pattern, -1);           //不重复

    }
    /**
     * The parameter is already the 0-based list index, and it shadows the field of the same name.
     */
    private void searchRound(final int currentIndex) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("macId", ziId);
        // The zip value is cast to int and then joined as decimal text in front of keyInfrared.
        // The int-plus-String concatenation yields text, so a zip of 2 followed by key text K
        // becomes "2K".
        map.put("code", mRoundListEntities.get(currentIndex).getZip() + mRoundListEntities.get(currentIndex).getKeyInfrared());
        util.requestPostByAsynewApi("infrared/cmd/sendRound?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("searchRound", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    // Message 181 has no case in callBackUiThread, so a successful send shows
                    // nothing. Only failures (182) show a toast.
                    Message message = getHandler().obtainMessage(181);
                    message.obj = entty;

                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else if (5003 == entty.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = getHandler().obtainMessage(182);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {

            case 22:
                dismissLoadDialog();
                ToastUtil.show((String) msg.obj);
                break;
            case 21:
                // The created device's id is saved before the download starts, because case 135
                // needs it after the download callback returns.
                redId = ((BaseVersion5Entity) msg.obj).getData().getId();
                downloadInfraredByRid();
                break;
            //创建遥控器成功
            case 135:
                NettyClient.getInstance();
                // Posts the "关闭" EventBusEntity before opening the control screen, so other
                // EventBus subscribers see it first.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent;
                // AppIdUtil.isBaseZhiKong() picks the room-based control screen. Otherwise the
                // older device control screen is used. Both receive the same extras, with
                // sweepStateTag "0".
                if (AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(SweepTryA2Activity.this, DeviceControlByRoomActivity.class);
                } else {
                    intent = new Intent(SweepTryA2Activity.this, DeviceControlActivity.class);
                }
                intent.putExtra("sweepStateTag", "0");
                intent.putExtra("ziId", ziId);
                intent.putExtra("id", redId);
                intent.putExtra("sweepName", getIntent().getExtras().get("brandName").toString());
                dismissLoadDialog();
                startActivity(intent);
                finish();
                break;
            //发送失败
            case 182:
                ToastUtil.show((String) msg.obj);
                break;
            case 136:
                dismissLoadDialog();
                ToastUtil.show((String) msg.obj);
                break;
            case 138:
                ToastUtil.show((String) msg.obj);
                break;


            case 1008:
                finish();
                break;
        }
    }

    /**
     * 红外遥控下载
     */
    private void downloadInfraredByRid() {
        NetWorkUtil util = NetWorkUtil.instans();
        final HashMap<String, String> map = new HashMap<>();
        map.put("macId", ziId);
        map.put("deviceType", deviceType);
        // Reads currentIndex - 1 at call time, so the downloaded rid matches the one subsetAdd
        // registered only while the selection has not moved.
        map.put("rid", mRoundListEntities.get(currentIndex - 1).getRid());
        util.requestPostByAsynewApi("infrared/yky/download?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("downloadInfraredByRid", "ShareDeviceActivity onSuccess()" + respone);
                NormalEntity knowledgeEntity = JSON.parseObject(respone, NormalEntity.class);
                if (1 == knowledgeEntity.getFlag()) {
                    Message msg = getHandler().obtainMessage(135);
                    msg.obj = knowledgeEntity;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message message1 = getHandler().obtainMessage(136);
                    message1.obj = knowledgeEntity.getMsg();
                    callBackUiThread(message1);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = getHandler().obtainMessage(136);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    /**
     * Creates the loading dialog on first use and shows it again on later calls, without setting a
     * message.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(SweepTryA2Activity.this);
        }
        mLoadingDialog.show();
    }

    private void dismissLoadDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 新的添加子设备接口
     */
    private void subsetAdd(final String ziId, final String deviceType, String deviceBrand) {
        BaseVersion5Entity.DataBean versionEntity = new BaseVersion5Entity.DataBean();
        versionEntity.setRid(mRoundListEntities.get(currentIndex - 1).getRid());
        versionEntity.setDeviceBrand(deviceBrand); //品牌名称
        // The dialog is shown before the request goes out.
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", "1");
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("addressId", Constans.localAddAddressId);
        util.requestPostByAsyBody("subset/add?", map, JSONObject.toJSONString(versionEntity), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + response);
                BaseVersion5Entity addSubset = JSON.parseObject(response, BaseVersion5Entity.class);
                if (1 == addSubset.getFlag()) {
                    Message message = getHandler().obtainMessage(21);
                    message.obj = addSubset;
                    callBackUiThread(message);
                } else {
                    Message message1 = getHandler().obtainMessage(22);
                    message1.obj = addSubset.getMsg();
                    callBackUiThread(message1);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = getHandler().obtainMessage(22);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }
}
