/*
 * Lets the user step through candidate infrared code sets parsed from the "allData" extra, send
 * the selected one to the device whose id arrives as "ziId" to test it, and then register it as a
 * sub-device. The shared 1-based currentIndex picks the entry for every request, while the list is
 * 0-based, so each use subtracts one. Confirming runs subsetAdd, whose success message (21) stores
 * redId and starts downloadInfraredByRid. That success (135) posts an EventBus event, opens a
 * device control screen and finishes. Network results come back as Message objects routed through
 * callBackUiThread by their what code.
 */
package com.mivoria.z1.devicea2.fana2;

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
import java.util.Map;

public class FanTryA2Activity extends BaseActivity {


    /**
     * Raw JSON from the launching intent; when it is absent the candidate list stays empty and
     * totalIndex becomes 0.
     */
    private String allData;
    private Button sureBt;
    private TextView tryBt;
    private TextView beforeOne;
    private TextView nextOne;
    /**
     * Candidate code sets in server order, read at position currentIndex - 1 by searchRound,
     * downloadInfraredByRid and subsetAdd.
     */
    private List<RomoteListA2Entity.ObjEntity.RoundListEntity> mRoundListEntities = new ArrayList<>();
    private TitleView mTitleView;
    /**
     * 1-based position shown to the user; the previous and next buttons keep it within
     * 1..totalIndex, while its first value comes straight from the "currentIndex" extra.
     */
    private int currentIndex;
    private int totalIndex;
    private TextView currentNumber;
    private TextView totalNumber;
    private String deviceType;
    private String ziId;
    /**
     * Id returned by the sub-device registration, passed on to the control screen as the "id"
     * extra.
     */
    private String redId;
    private LoadingDialog mLoadingDialog;
    /**
     * Created only when the "voice" preference is set, so it may stay null.
     */
    private MediaPlayer mediaPlayer01;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_try);
        // The intent must carry a deviceType extra, because calling toString on a missing one
        // throws a NullPointerException; the value is reused for the requests and the
        // control-screen extras.
        deviceType = getIntent().getExtras().get("deviceType").toString();
        initView();
        if (SharedpreferencesUtil.get("voice")) {
            //音效资源
            mediaPlayer01 = MediaPlayer.create(this, R.raw.recording_53);
            mediaPlayer01.start(); //开始播放
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because the player exists only when the sound was played in onCreate.
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
        }
        dismissLoadDialog();
    }

    private void initView() {
        ziId = getIntent().getExtras().get("ziId").toString();
        allData = (String) getIntent().getExtras().get("allData");
        if (allData != null) {
            // Only obj.roundList is kept; the rest of the parsed response is dropped.
            RomoteListA2Entity data = JSON.parseObject(allData, RomoteListA2Entity.class);
            mRoundListEntities = data.getObj().getRoundList();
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
        // The shown total and the upper limit both come from the list size, e.g. 8 entries show
        // "8" and next stops at 8.
        totalNumber.setText("" + mRoundListEntities.size());
        totalIndex = mRoundListEntities.size();
        // The extra must hold an Integer for this unboxing cast to succeed.
        currentIndex = (int) getIntent().getExtras().get("currentIndex");
        currentNumber.setText("" + currentIndex);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure_config:
                //添加子设备
                subsetAdd(ziId, deviceType, getIntent().getExtras().get("brandName").toString());
                break;
            case R.id.tv_no_use:
                // At the first entry pressing previous does nothing, so the index never drops
                // below 1.
                if (currentIndex <= 1) {

                } else {
                    currentIndex--;
                    currentNumber.setText(currentIndex + "");
                }
                break;
            case R.id.tv_next:
                // Next stops at the last entry; with an empty list totalIndex is 0 and the index
                // never moves forward.
                if (currentIndex >= totalIndex) {

                } else {
                    currentIndex++;
                    currentNumber.setText(currentIndex + "");
                }
                break;
            case R.id.tv_open_light:
                // Vibrates, then sends the code at the shown position converted to a list index,
                // e.g. display 3 sends entry 2.
                setShake();
                searchRound(currentIndex - 1);
                break;
            default:
                break;
        }
    }

    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern {0, 100} means no delay, then 100 ms of vibration; repeat -1 plays it once.
        vibrator.vibrate(new long[]{0, 100}, -1);
    }

    /**
     * Posts the selected entry's code to infrared/cmd/sendRound with the device id as macId. Flag
     * 1 reports message 181, flag 5003 only calls NettyClient.getInstance(), and a transport
     * failure reports 182, which shows a toast.
     */
    private void searchRound(int pos) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        Map<String, String> paramsTemp = new HashMap<>();
        paramsTemp.put("macId", ziId);
        // The int zip is concatenated with keyInfrared as text, e.g. zip 2 and key "x"
        // give "2x"; the String map type means the right operand is a String.
        paramsTemp.put("code", mRoundListEntities.get(pos).getZip() + mRoundListEntities.get(pos).getKeyInfrared());

        netWorkUtil.requestPostByAsynewApi("infrared/cmd/sendRound?", paramsTemp, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("searchRound", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty data = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == data.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 181;
                    msg.obj = data;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else if (5003 == data.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Message msg = Message.obtain();
                msg.what = 182;
                msg.obj = errorMessage;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 21:
                // The server-assigned id must be stored before the download, since the
                // control-screen intent reads redId later.
                redId = ((BaseVersion5Entity) msg.obj).getData().getId();
                downloadInfraredByRid();
                break;
            case 22:
            case 136:
            case 138:
                dismissLoadDialog();
                ToastUtil.show((String) msg.obj);
                break;
            case 182:
                ToastUtil.show((String) msg.obj);
                break;
            case 135:
                // 红外码下载成功后跳转到设备控制页
                NettyClient.getInstance();
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent1;
                // AppIdUtil.isBaseZhiKong() chooses between the room-based and the plain control
                // activity; both get the same extras.
                if (AppIdUtil.isBaseZhiKong()) {
                    intent1 = new Intent(FanTryA2Activity.this, DeviceControlByRoomActivity.class);
                } else {
                    intent1 = new Intent(FanTryA2Activity.this, DeviceControlActivity.class);
                }
                intent1.putExtra("fanStateTag", "0");
                intent1.putExtra("ziId", ziId);
                intent1.putExtra("fanName", getIntent().getExtras().get("brandName").toString());
                intent1.putExtra("id", redId);

                // Device type "029" adds acStateTag and "028" adds mcStateTag, each set to "1";
                // other types get only the common extras.
                if (deviceType.equals("029")) {
                    intent1.putExtra("acStateTag", "1");
                }
                if (deviceType.equals("028")) {
                    intent1.putExtra("mcStateTag", "1");
                }
                startActivity(intent1);
                // Finishing removes this matching screen from the back stack once control opens.
                finish();
                break;
            case 1008:
                finish();
                break;
        }
    }


    /**
     * Asks infrared/yky/download for the codes of the selected entry's rid for this device. Only
     * flag 1 leads on to message 135; other flags and a transport failure are reported as 136.
     */
    private void downloadInfraredByRid() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        Map<String, String> paramsTemp = new HashMap<>();
        paramsTemp.put("macId", ziId);
        paramsTemp.put("deviceType", deviceType);
        paramsTemp.put("rid", mRoundListEntities.get(currentIndex - 1).getRid());

        netWorkUtil.requestPostByAsynewApi("infrared/yky/download?", paramsTemp, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("downloadInfraredByRid", "ShareDeviceActivity onSuccess()" + respone);
                NormalEntity entity = JSON.parseObject(respone, NormalEntity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 135;
                    msg.obj = entity;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 136;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Message msg = Message.obtain();
                msg.what = 136;
                msg.obj = errorMessage;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Creates the dialog on first use and reuses it afterwards, showing it on every call.
     */
    private void initLoadDialog() {
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void dismissLoadDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 添加子设备
     */
    private void subsetAdd(String ziId, final String deviceType, String deviceBrand) {//003/028/029
        // Registers the selected entry as a sub-device: the JSON body carries its rid and brand,
        // while deviceModel, deviceType, ziId and the address id from Constans.localAddAddressId
        // go as parameters.
        BaseVersion5Entity.DataBean dataBean = new BaseVersion5Entity.DataBean();
        dataBean.setRid(mRoundListEntities.get(currentIndex - 1).getRid());
        dataBean.setDeviceBrand(deviceBrand);
        // The loading dialog is shown before the request starts.
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        Map<String, Object> paramsTemp = new HashMap<>();

        if (deviceType.equals("003")) {
            paramsTemp.put("deviceModel", "0");
        } else {
            paramsTemp.put("deviceModel", "0");
        }
        paramsTemp.put("deviceType", deviceType);
        paramsTemp.put("ziId", ziId);
        paramsTemp.put("addressId", Constans.localAddAddressId);

        netWorkUtil.requestPostByAsyBody("subset/add?", paramsTemp, JSONObject.toJSONString(dataBean), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity data = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Only flag 1 produces message 21, so other flags lead nowhere; a transport
                // failure becomes message 22, shown as a toast.
                if (1 == data.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 21;
                    msg.obj = data;
                    callBackUiThread(msg);
                } else {
                    dismissLoadDialog();
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Message msg = Message.obtain();
                msg.what = 22;
                msg.obj = errorMessage;
                callBackUiThread(msg);
            }
        });
    }

    private void addChildDevice(String ziId, final String deviceType, String deviceBrand) {
    }

}
