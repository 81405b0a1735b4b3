/*
 * Lets the user test candidate infrared code sets ("rounds") for one TV brand on the device
 * identified by ziId, then registers the chosen one. Startup fetches the round list for the brand
 * in the intent, and each change of round fetches that round's test keys, which decide which test
 * rows are shown. Test buttons send the matching key code, and previous/next step the 1-based
 * currentIndex through the list. Confirming adds a subset, downloads the chosen rid to the device,
 * then opens the control screen. Every network result comes back through callBackUiThread keyed by
 * message.what, so each step starts from the success branch of the one before.
 */
package com.mivoria.z1.devicea2.tva2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.mivoria.z1.database.entity.entitya2.TvTryEntity;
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

/**
 * Request results are routed by integer codes: 133 round list, 141 key list, 169 subset added, 217
 * download done, and 22 and 182 show an error text; 134, 142, 170 and 218 also close the dialog.
 */
public class TvTryA2Activity extends BaseActivity {
    private TextView tryBt;
    private TextView volAdd;
    private TextView viewAdd;
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    /**
     * Round list for the brand; entry currentIndex - 1 is the one being tested, so every lookup
     * needs the list loaded and currentIndex between 1 and its size.
     */
    private List<RomoteListA2Entity.ObjEntity.RoundListEntity> mRoundListEntities = new ArrayList<>();
    private String ziId;
    /**
     * 1-based position of the shown round, first taken from the intent; previous/next keep it
     * within 1..totalIndex.
     */
    private int currentIndex;
    private TextView currentNumber;
    private TextView totalNumber;
    /**
     * Set to the round list size when the 133 result arrives, so next stops at the last round.
     */
    private int totalIndex;
    private TextView beforeOne;
    private TextView nextOne;
    private LinearLayout firstLl;
    private LinearLayout secondLl;
    private LinearLayout thirdLl;
    private LinearLayout forthLl;
    private LinearLayout fiveLl;
    /**
     * Test keys of the current round from selectConfrimKeyByRid; searchRound looks the pressed key
     * up here by keyId, so it is empty until the first 141 result arrives.
     */
    private List<TvTryEntity.ObjEntity> tvTryEntityObj = new ArrayList<>();
    private TextView okTv;
    private Button sureBt;
    /**
     * Id of the added subset from the 169 result, passed as the "id" extra to the control screen.
     */
    private String redId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_try);
        initView();
    }
    /**
     * One dialog instance is reused across calls; it is dismissed when a key list (141) arrives,
     * when a request fails, or before the screen finishes after a download.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void initView(){
        // The intent must carry ziId, brandId, brandName and currentIndex; calling toString on a
        // missing extra throws NullPointerException. The round list request starts here, before
        // the views below are looked up, and its result later drives the key request.
        ziId = getIntent().getExtras().get("ziId").toString();
        getRoundInfoByBrandId("004");
        firstLl = (LinearLayout) findViewById(R.id.ll_first_position);
        secondLl = (LinearLayout) findViewById(R.id.ll_second_position);
        thirdLl = (LinearLayout) findViewById(R.id.ll_third_position);
        forthLl = (LinearLayout) findViewById(R.id.ll_forth_position);
        fiveLl = (LinearLayout) findViewById(R.id.ll_five_position);

        currentNumber = (TextView) findViewById(R.id.tv_current_number);
        totalNumber = (TextView) findViewById(R.id.tv_total_number);

        sureBt = (Button) findViewById(R.id.bt_sure_config);
        tryBt = (TextView) findViewById(R.id.tv_open_light);
        volAdd = (TextView) findViewById(R.id.tv_vol_add);
        viewAdd = (TextView) findViewById(R.id.tv_view_add);
        okTv = (TextView) findViewById(R.id.tv_ok);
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
        // The activity itself is the click listener, so every button is dispatched by view id in
        // onClick.
        sureBt.setOnClickListener(this);
        tryBt.setOnClickListener(this);
        volAdd.setOnClickListener(this);
        viewAdd.setOnClickListener(this);
        okTv.setOnClickListener(this);
        beforeOne.setOnClickListener(this);
        nextOne.setOnClickListener(this);
        // The cast unboxes the extra, so it must be stored as an Integer; the number shown is
        // 1-based.
        currentIndex = (int) getIntent().getExtras().get("currentIndex");
        currentNumber.setText(currentIndex+"");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each test button sends the code whose keyId equals this string; a key absent from
            // the current round still sends a request, just without a code.
            case R.id.tv_open_light://power
                searchRound("power");
                break;
            // Registers the round at currentIndex, with the brand name read from the intent at
            // click time.
            case R.id.bt_sure_config:
                subsetAdd(ziId, "004",getIntent().getExtras().get("brandName").toString());
                break;
            case R.id.tv_vol_add://vol+
                searchRound("vol+");
                break;
            case R.id.tv_view_add://ch+
                searchRound("ch+");
                break;
            case R.id.tv_ok:
                searchRound("ok");
                break;
            case R.id.tv_no_use:
                // At a bound the index stays the same but the key list is still requested again;
                // at 1 of 5, for example, pressing previous reloads round 1.
                if (currentIndex>1){
                    currentIndex--;
                    currentNumber.setText(currentIndex+"");
                }
                selectConfrimKeyByRid();
                break;
            case R.id.tv_next:
                if (currentIndex<totalIndex){
                    currentIndex++;
                    currentNumber.setText(currentIndex+"");
                }
                selectConfrimKeyByRid();
                break;
            default:
                break;
        }
    }

    /**
     * The pattern starts at once, vibrates 100 ms, and -1 means it does not repeat; it gives
     * feedback before each test send.
     */
    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = { 0, 100 };
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Fetches the test keys for the round at currentIndex using its brandId and rid. Only flag 1
     * is forwarded, as 141; other flags and a failure are posted as 142.
     */
    private void selectConfrimKeyByRid() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceType", "004");
        map.put("brandId", String.valueOf(mRoundListEntities.get(currentIndex - 1).getBrandId()));
        map.put("rid", mRoundListEntities.get(currentIndex - 1).getRid());
        util.requestGetByAsy("infrared/yky/selectConfrimKeyByRid?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone){
                LogUtils.INSTANCE.i("selectConfrimKeyByRid", "ShareDeviceActivity onSuccess()" + respone);
                TvTryEntity entity = JSON.parseObject(respone, TvTryEntity.class);
                if (1 == entity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 141;
                    message.obj = entity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message1 = Message.obtain();
                    message1.what = 142;
                    message1.obj = entity.getMsg();
                    callBackUiThread(message1);
                }
            }

            @Override
            public void onFail(String message){
                Message message1 = Message.obtain();
                message1.what = 142;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Sends one infrared test code to the device whose macId is ziId. The loop scans every key, so
     * if several share a keyId the last one's code wins; the code value is built from that entry's
     * zip, cast to int, and its keyInfrared.
     */
    private void searchRound( String currentBt) {
        setShake();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("macId", ziId);
        for (int i = 0; i< tvTryEntityObj.size(); i++){
            if (tvTryEntityObj.get(i).getKeyId().equals(currentBt)){
                map.put("code", (int)tvTryEntityObj.get(i).getZip() +tvTryEntityObj.get(i).getKeyInfrared());
            }

        }
        util.requestPostByAsynewApi("infrared/cmd/sendRound?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone){
                LogUtils.INSTANCE.i("searchRound", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // Flag 1 is posted as 181, which has no branch in callBackUiThread; flag 5003 only
                // calls NettyClient.getInstance, and any other flag is ignored.
                if (1 == entty.getFlag()){
                    Message message = Message.obtain();
                    message.what = 181;
                    message.obj = entty;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else if (5003 == entty.getFlag()) {
                    NettyClient.getInstance();
                }
            }

            @Override
            public void onFail(String message){
                // Failure is posted as 182, whose branch toasts the error text.
                Message message1 = Message.obtain();
                message1.what = 182;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    @Override
    public void callBackUiThread(Message message) {
        switch (message.what) {
            // 169 comes from subsetAdd; the new subset id is kept in redId before the rid is
            // downloaded, because the 217 branch passes it on.
            case 21:
            case 169:
                BaseVersion5Entity baseTryEntity = (BaseVersion5Entity) message.obj;
                redId = baseTryEntity.getData().getId().toString();
                downloadOnlyTv();
                break;
            // Runs after the download succeeds: posts an EventBusEntity built from a fixed text to
            // other subscribers, then opens the room-based or plain control screen depending on
            // AppIdUtil.isBaseZhiKong, both with the same extras, and finishes this screen.
            case 217:

                NettyClient.getInstance();
                EventBusEntity eventBusEntity = new EventBusEntity("关闭");
                EventBus.getDefault().post(eventBusEntity);
                if (AppIdUtil.isBaseZhiKong()) {
                    Intent intent = new Intent(this, DeviceControlByRoomActivity.class);
                    intent.putExtra("tvStateTag","0");
                    intent.putExtra("ziId",ziId);
                    intent.putExtra("id",redId);
                    intent.putExtra("tvName",getIntent().getExtras().get("brandName").toString());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this, DeviceControlActivity.class);
                    intent.putExtra("tvStateTag","0");
                    intent.putExtra("ziId",ziId);
                    intent.putExtra("id",redId);
                    intent.putExtra("tvName",getIntent().getExtras().get("brandName").toString());
                    startActivity(intent);
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                TvTryA2Activity.this.finish();
                break;
            case 1008:
                finish();
                break;
            case 141:
                // Replaces the key list, hides every row, then shows the row of each key present;
                // vol+ and volplus both map to the second row, and unknown keys show nothing.
                tvTryEntityObj = ((TvTryEntity)message.obj).getObj();
                firstLl.setVisibility(View.GONE);
                secondLl.setVisibility(View.GONE);
                thirdLl.setVisibility(View.GONE);
                forthLl.setVisibility(View.GONE);
                fiveLl.setVisibility(View.GONE);
                for (int i = 0;i<tvTryEntityObj.size();i++){
                    switch (tvTryEntityObj.get(i).getKeyId()){
                        case "power":
                            firstLl.setVisibility(View.VISIBLE);
                            break;
                        case "vol+":
                            secondLl.setVisibility(View.VISIBLE);
                            break;
                        case "volplus":
                            secondLl.setVisibility(View.VISIBLE);
                            break;
                        case "ch+":
                            thirdLl.setVisibility(View.VISIBLE);
                            break;
                        case "back":
                            forthLl.setVisibility(View.VISIBLE);
                            break;
                        case "ok":
                            fiveLl.setVisibility(View.VISIBLE);
                            break;
                            default:
                                break;
                    }
                }
                // The dialog opened at startup stays up until this key list arrives.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            // A failed request closes the loading dialog and shows the error text.
            case 134:
            case 142:
            case 170:
            case 218:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) message.obj);
                break;
            case 22:
                ToastUtil.show((String) message.obj);
                break;
            case 133:
                // After the list is stored, the key request uses the currentIndex that came from
                // the intent, so that index must fall within the list.
                mRoundListEntities = ((RomoteListA2Entity) message.obj).getObj().getRoundList();
                totalNumber.setText(mRoundListEntities.size()+"");
                totalIndex = mRoundListEntities.size();
                selectConfrimKeyByRid();
                break;
            case 182:
                // failure callback carries the error text as a String
                ToastUtil.show((String) message.obj);

                break;
            default:
                break;
        }
    }

    /**
     * Downloads the chosen rid to the device ziId. Only flag 1 continues to 217; other flags and a
     * failure are posted as 218, leaving this screen open.
     */
    private void downloadOnlyTv() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("macId", ziId);
        map.put("deviceType", "004");
        map.put("rid", mRoundListEntities.get(currentIndex - 1).getRid());
        util.requestPostByAsynewApi("infrared/yky/download?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone){
                LogUtils.INSTANCE.i("downloadOnlyTv", "ShareDeviceActivity onSuccess()" + respone);
                NormalEntity entity = JSON.parseObject(respone, NormalEntity.class);
                if (1 == entity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 217;
                    message.obj = entity;
                    message.arg1 = R.string.position;
                    callBackUiThread(message);
                } else {
                    Message message1 = Message.obtain();
                    message1.what = 218;
                    message1.obj = entity.getMsg();
                    callBackUiThread(message1);
                }
            }

            @Override
            public void onFail(String message){
                Message message1 = Message.obtain();
                message1.what = 218;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Requests the rounds for the brandId from the intent and the given device type; flag 1
     * continues as 133, and a failure is posted as 134.
     */
    private void getRoundInfoByBrandId(String deviceType) {
        initLoadDialog();
            NetWorkUtil util = NetWorkUtil.instans();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ziId", ziId);
            map.put("deviceType", deviceType);
            map.put("brandId", getIntent().getExtras().get("brandId").toString());
            util.requestGetByAsy("infrared/yky/round/list?", map, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone){
                    LogUtils.INSTANCE.i("getRoundInfoByBrandId", "ShareDeviceActivity onSuccess()" + respone);
                    RomoteListA2Entity entity = JSON.parseObject(respone, RomoteListA2Entity.class);
                    if (1 == entity.getFlag()){
                        Message message = Message.obtain();
                        message.what = 133;
                        message.obj = entity;
                        message.arg1 = R.string.position;
                        callBackUiThread(message);
                    }
                }

                @Override
                public void onFail(String message){
                    Message message1 = Message.obtain();
                    message1.what = 134;
                    message1.obj = message;
                    callBackUiThread(message1);
                }
            });
    }

    /**
     * Builds a JSON body with the chosen rid and the brand name. It posts that body with the
     * fields deviceModel "0", the device type, ziId and Constans.localAddAddressId. Flag 1
     * continues as 169; other flags and a failure are posted as 170.
     */
    private void subsetAdd(String ziId, String deviceType,String deviceBrand) {
        BaseVersion5Entity.DataBean dataBean = new BaseVersion5Entity.DataBean();
        dataBean.setRid(mRoundListEntities.get(currentIndex - 1).getRid());
        dataBean.setDeviceBrand(deviceBrand);
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("deviceModel","0");
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("addressId", Constans.localAddAddressId);
        util.requestPostByAsyBody("subset/add?", map, JSONObject.toJSONString(dataBean), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone){
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity configEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 ==  configEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 169;
                    message.obj = configEntity;
                    callBackUiThread(message);
                } else {
                    Message message1 = Message.obtain();
                    message1.what = 170;
                    message1.obj = configEntity.getMsg();
                    callBackUiThread(message1);
                }
            }

            @Override
            public void onFail(String message){
                Message message1 = Message.obtain();
                message1.what = 170;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }
}
