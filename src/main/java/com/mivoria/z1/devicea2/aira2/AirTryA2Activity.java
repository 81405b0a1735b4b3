/*
 * Lets the user step through a list of candidate infrared code sets and test-send the current one
 * to a device, then register the chosen set as a sub-device. The list arrives as JSON in the
 * launching intent. A single 1-based position, currentIndex, is shared by the step buttons, the
 * test send and the confirm flow. Confirming runs a chain: subsetAdd posts the sub-device, its
 * success stores the new id and calls downloadInfraredByRid, and that success broadcasts a close
 * event and opens the device control screen.
 */
package com.mivoria.z1.devicea2.aira2;

import android.content.Intent;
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
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AirTryA2Activity extends BaseActivity {

    private LoadingDialog mLoadingDialog;
    private TextView currentNumber;
    private TextView totalNumber;
    private Button sureBt;
    private TextView tryBt;
    private TextView beforeOne;
    private TextView nextOne;
    /**
     * 1-based position shown to the user; list lookups always use currentIndex - 1.
     */
    private int currentIndex;
    /**
     * Equals the list size, so it is 0 when no list JSON was passed.
     */
    private int totalIndex;
    private String deviceType;
    /**
     * Starts empty and is replaced only when allData is present.
     */
    private List<RomoteListA2Entity.ObjEntity.RoundListEntity> mRoundListEntities = new ArrayList<>();
    private TitleView mTitleView;
    /**
     * Parent device id, sent as macId to the infrared endpoints and as ziId to subset/add.
     */
    private String ziId;
    private String allData;
    /**
     * Server id of the newly added sub-device, set by message 169 (or 21) and passed to the
     * control screen.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_try);
        // The intent must carry deviceType, brandName, ziId and an Integer currentIndex; a missing
        // one makes toString or the cast throw.
        deviceType = getIntent().getExtras().get("deviceType").toString();
        initView();
    }

    private void initView() {
        ziId = getIntent().getExtras().get("ziId").toString();
        allData = (String) getIntent().getExtras().get("allData");
        if (null != allData) {
            // Only the roundList of the parsed obj is kept; the rest of the response is discarded.
            mRoundListEntities = JSON.parseObject(allData, RomoteListA2Entity.class).getObj().getRoundList();
        }
        currentNumber = findViewById(R.id.tv_current_number);
        totalNumber = findViewById(R.id.tv_total_number);
        sureBt = findViewById(R.id.bt_sure_config);
        tryBt = findViewById(R.id.tv_open_light);
        beforeOne = findViewById(R.id.tv_no_use);
        nextOne = findViewById(R.id.tv_next);
        mTitleView = findViewById(R.id.title_fan_try);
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
        // Counter and limit come from the same list, so the next button can never go past the last
        // entry.
        totalNumber.setText(mRoundListEntities.size() + "");
        totalIndex = mRoundListEntities.size();
        // The extra is unboxed by the cast, so it must be stored as an Integer.
        currentIndex = (int) getIntent().getExtras().get("currentIndex");
        currentNumber.setText(currentIndex + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure_config:
                // Confirms whatever entry currentIndex points at; brandName becomes deviceBrand in
                // the request body.
                subsetAdd(ziId, deviceType, getIntent().getExtras().get("brandName").toString());
                break;
            case R.id.tv_open_light:
                setShake();
                // Converts the shown 1-based number into a list index, e.g. display 3 sends entry
                // 2.
                searchRound(currentIndex - 1);
                break;
            case R.id.tv_no_use:
                // Clamped at 1: pressing previous while showing 1 of 5 leaves the counter at 1.
                if (currentIndex > 1) {
                    currentIndex--;
                    currentNumber.setText(currentIndex + "");
                }
                break;
            case R.id.tv_next:
                // Clamped at totalIndex: pressing next while showing 5 of 5 changes nothing.
                if (currentIndex < totalIndex) {
                    currentIndex++;
                    currentNumber.setText(currentIndex + "");
                }
                break;
        }
    }

    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pattern is no delay then 100 ms of vibration; repeat index -1 plays it once.
        vibrator.vibrate(new long[]{0L, 100L}, -1);
    }

    private void searchRound(int mCurrentIndex) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap params = new HashMap();
        params.put("macId", ziId);
        // The command code is the entry's zip string followed directly by its keyInfrared string.
        params.put("code", mRoundListEntities.get(mCurrentIndex).getZip() + mRoundListEntities.get(mCurrentIndex).getKeyInfrared());
        instans.requestPostByAsynewApi("infrared/cmd/sendRound?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("searchRound", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty baseEntity = JSON.parseObject(response, SimpleEntty.class);
                // Flag 1 sends 181, which callBackUiThread ignores, so a successful test gives no
                // visible feedback.
                if (1 == baseEntity.getFlag()) {
                    Message obtain = Message.obtain();
                    obtain.what = 181;
                    obtain.obj = baseEntity;
                    obtain.arg1 = R.string.position;
                    callBackUiThread(obtain);
                } else if (5003 == baseEntity.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String respone) {
                Message obtain = Message.obtain();
                obtain.what = 182;
                obtain.obj = respone;
                callBackUiThread(obtain);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 21://添加子设备
            case 169://添加子设备
                // The id must be stored before downloadInfraredByRid, because the 135 branch later
                // puts it in the intent.
                id = ((BaseVersion5Entity) msg.obj).getData().getId().toString();
                downloadInfraredByRid();
                break;
            case 22://添加子设备
            case 170://添加子设备
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 181:
                break;
            case 182:
                ToastUtil.show((String) msg.obj);
                break;
            case 138:
                ToastUtil.show((String) msg.obj);
                break;
            case 135:
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                // Obtains the NettyClient instance before leaving the screen, then posts the close
                // event on the default EventBus.
                NettyClient.getInstance();
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent;
                // AppIdUtil decides which control screen opens; both receive the same extras.
                if (AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(this, DeviceControlByRoomActivity.class);
                } else {
                    intent = new Intent(this, DeviceControlActivity.class);
                }
                // airStateTag "0", ziId, the new id and brandName as airName are what the control
                // screen is given.
                intent.putExtra("airStateTag", "0");
                intent.putExtra("ziId", ziId);
                intent.putExtra("id", id);
                intent.putExtra("airName", getIntent().getExtras().get("brandName").toString());
                startActivity(intent);
                // Finishing after startActivity removes this screen from the back stack.
                finish();
                break;
            case 136:
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 1008:
                finish();
                break;
        }
    }

    //下载指令
    private void downloadInfraredByRid() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("macId", ziId);
        params.put("deviceType", deviceType);
        // Uses the same currentIndex - 1 entry as subsetAdd, so the downloaded rid matches the
        // registered one provided the user does not step the counter while the requests run.
        params.put("rid", mRoundListEntities.get(currentIndex - 1).getRid());
        instans.requestPostByAsynewApi("infrared/yky/download?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("downloadInfraredByRid", "ShareDeviceActivity onSuccess()" + respone);
                NormalEntity baseEntity = JSON.parseObject(respone, NormalEntity.class);
                // A reply whose flag is not 1 sends 136 with the server's message, so the dialog
                // closes and the message is shown.
                if (1 == baseEntity.getFlag()) {
                    Message obtain = Message.obtain();
                    obtain.what = 135;
                    obtain.obj = baseEntity;
                    obtain.arg1 = R.string.position;
                    callBackUiThread(obtain);
                } else {
                    Message obtain = Message.obtain();
                    obtain.what = 136;
                    obtain.obj = baseEntity.getMsg();
                    callBackUiThread(obtain);
                }
            }

            @Override
            public void onFail(String respone) {
                Message obtain = Message.obtain();
                obtain.what = 136;
                obtain.obj = respone;
                callBackUiThread(obtain);
            }
        });
    }

    private void initLoadDialog() {
        // Created lazily once and reused on later confirms.
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    //子设备添加
    private void subsetAdd(String ziId, String deviceType, String deviceBrand) {
        // The request body carries only rid and brand; type, parent id and address go as
        // parameters.
        BaseVersion5Entity.DataBean dataBean = new BaseVersion5Entity.DataBean();
        dataBean.setRid(mRoundListEntities.get(currentIndex - 1).getRid());
        dataBean.setDeviceBrand(deviceBrand);
        initLoadDialog();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        // deviceModel is always sent as "0".
        params.put("deviceModel", "0");
        params.put("deviceType", deviceType);//设备类型
        params.put("ziId", ziId);//母设备Id
        // addressId is read from a shared static in Constans rather than from this screen's
        // intent.
        params.put("addressId", Constans.localAddAddressId);
        instans.requestPostByAsyBody("subset/add?", params, JSONObject.toJSONString(dataBean), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity simpleEntty = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Only flag 1 continues the chain; any other flag sends 170 with the server's
                // message, closing the loading dialog.
                if (1 == simpleEntty.getFlag()) {
                    Message obtain = Message.obtain();
                    obtain.what = 169;
                    obtain.obj = simpleEntty;
                    callBackUiThread(obtain);
                } else {
                    Message obtain = Message.obtain();
                    obtain.what = 170;
                    obtain.obj = simpleEntty.getMsg();
                    callBackUiThread(obtain);
                }
            }

            @Override
            public void onFail(String respone) {
                Message obtain = Message.obtain();
                obtain.what = 170;
                obtain.obj = respone;
                callBackUiThread(obtain);
            }
        });
    }

}
