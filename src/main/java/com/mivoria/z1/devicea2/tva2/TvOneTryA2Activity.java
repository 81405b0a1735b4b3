/*
 * Lets the user step through candidate remote code sets for device type "006", read from the
 * "allData" extra, and test each one against the hub identified by ziId. For the candidate at
 * 1-based currentIndex, selectConfrimKeyByRid fetches its key codes. callBackUiThread then shows
 * the button rows for the keys that came back, and pressing a button sends that key's code through
 * searchRound. Confirming calls subsetAdd, whose returned id is kept in redId. downloadOnlyBox
 * then runs, and on success a device control screen opens and this one finishes. Every request
 * reads the same mRoundListEntities entry at currentIndex-1, so the candidate stays fixed across
 * the add and download steps.
 */
package com.mivoria.z1.devicea2.tva2;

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
 * 匹配红外红外转发器尝试
 */
public class TvOneTryA2Activity extends BaseActivity {
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;//加载圈

    /**
     * Hub identifier from the "ziId" extra. It is sent as macId when sending or downloading codes
     * and as ziId when adding the subset.
     */
    private String ziId;
    /**
     * Raw JSON for the candidate list. When it is null, mRoundListEntities stays an empty list.
     */
    private String allData;

    private List<RomoteListA2Entity.ObjEntity.RoundListEntity> mRoundListEntities = new ArrayList<>();
    /**
     * Key entries for the candidate under test, replaced on every 141 result. searchRound finds
     * codes here by keyId.
     */
    private List<TvTryEntity.ObjEntity> tvTryEntityObj = new ArrayList<>();

    private TextView currentNumber;
    private TextView totalNumber;
    private TextView tryBt;
    private TextView viewAdd;
    private TextView okTv;
    private TextView volAdd;
    private TextView viewBack;
    private TextView viewJidinghe;
    private TextView beforeOne;
    private TextView nextOne;
    private Button sureBt;

    /**
     * 1-based position shown in currentNumber. The previous and next buttons keep it between 1 and
     * totalIndex.
     */
    private int currentIndex;
    private int totalIndex;
    private LinearLayout firstLl;
    private LinearLayout secondLl;
    private LinearLayout thirdLl;
    private LinearLayout forthLl;
    private LinearLayout fiveLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before selectConfrimKeyByRid, because the lookup reads
        // mRoundListEntities and currentIndex, which initView fills.
        setContentView(R.layout.activity_tv_try);
        initView();    //绑定View点击事件
        selectConfrimKeyByRid();
    }
    private void initLoadDialog() {
        // Creates one dialog lazily and reuses it for both the key lookup and subset add.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(TvOneTryA2Activity.this);
        }
        mLoadingDialog.show();
    }
    /**
     * Id returned by subset/add. It is stored before the download so the 217 branch can pass it on
     * as the "id" extra.
     */
    private String redId;
    /**
     * 绑定View点击事件
     */
    private void initView() {
        ziId = getIntent().getStringExtra("ziId");
        allData = getIntent().getStringExtra("allData");
        if (allData!=null){
            // Only the round list of the parsed object is kept; the rest of the payload is not
            // used here.
            RomoteListA2Entity romoteListEntity = JSON.parseObject(allData, RomoteListA2Entity.class);
            mRoundListEntities = romoteListEntity.getObj().getRoundList();
        }

        firstLl = (LinearLayout) findViewById(R.id.ll_first_position);
        secondLl = (LinearLayout) findViewById(R.id.ll_second_position);
        thirdLl = (LinearLayout) findViewById(R.id.ll_third_position);
        forthLl = (LinearLayout) findViewById(R.id.ll_forth_position);
        fiveLl = (LinearLayout) findViewById(R.id.ll_five_position);

        currentNumber = findViewById(R.id.tv_current_number);
        totalNumber = findViewById(R.id.tv_total_number);
        sureBt = findViewById(R.id.bt_sure_config);
        tryBt = findViewById(R.id.tv_open_light);
        volAdd = findViewById(R.id.tv_vol_add);
        viewAdd = findViewById(R.id.tv_view_add);
        okTv = findViewById(R.id.tv_ok);
        viewBack = findViewById(R.id.tv_back);
        viewJidinghe = findViewById(R.id.tv_jidinghe);
        beforeOne = findViewById(R.id.tv_no_use);
        nextOne = findViewById(R.id.tv_next);

        //头部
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
        //确认匹配
        sureBt.setOnClickListener(this);
        tryBt.setOnClickListener(this);
        volAdd.setOnClickListener(this);
        viewAdd.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        beforeOne.setOnClickListener(this);
        nextOne.setOnClickListener(this);
        okTv.setOnClickListener(this);

        // The total comes from the list size. For example, 12 candidates opened with a
        // currentIndex extra of 3 display "3" and "12".
        totalNumber.setText(""+mRoundListEntities.size());
        totalIndex=mRoundListEntities.size();
        currentIndex = getIntent().getIntExtra("currentIndex",0);
        currentNumber.setText(""+currentIndex);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.bt_sure_config://确认匹配
                // The "brandName" extra must be present, because its toString() becomes
                // deviceBrand, and the type is fixed to "006".
                subsetAdd(ziId, "006", getIntent().getExtras().get("brandName").toString());
                break;
            case R.id.tv_open_light://电源
                searchRound("power");
                break;
            case R.id.tv_vol_add://音量+
                searchRound("vol+");
                break;
            case R.id.tv_view_add://频道+
                searchRound("ch+");
                break;
            case R.id.tv_no_use:
                // At the first candidate the index stays at 1, but the lookup still runs again and
                // reloads that same candidate's keys.
                if(currentIndex>1){
                    currentIndex--;
                    currentNumber.setText(""+currentIndex);
                }
                selectConfrimKeyByRid();
                break;
            case R.id.tv_next:
                // At the last candidate the index stays at totalIndex, and the same candidate is
                // fetched again.
                if(currentIndex<totalIndex){
                    currentIndex++;
                    currentNumber.setText(""+currentIndex);
                }
                selectConfrimKeyByRid();
                break;
            case R.id.tv_back:
                searchRound("back");
                break;
            case R.id.tv_ok:
                searchRound("ok");
                break;
        }
    }

    /**
     * 震动
     */
    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Waits 0 ms, then vibrates for 100 ms. The -1 passed to vibrate means the pattern plays
        // once.
        long[] pattern = {0, 100};// OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, -1); //不重复
    }

    /**
     * 尝试指令，从服务器根据 brandId 及 rid 获取下载的红外信号
     */
    private void selectConfrimKeyByRid() {
        // The dialog shows before the request and is dismissed when callBackUiThread handles the
        // lookup result.
        initLoadDialog();
        tvTryEntityObj = new ArrayList<>();
        firstLl.setVisibility(View.GONE);
        secondLl.setVisibility(View.GONE);
        thirdLl.setVisibility(View.GONE);
        forthLl.setVisibility(View.GONE);
        fiveLl.setVisibility(View.GONE);
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> parmMap = new HashMap<>();
        parmMap.put("deviceType", "006");
        // currentIndex-1 converts the 1-based position to a list index, so currentIndex 3 reads
        // element 2.
        parmMap.put("brandId", String.valueOf(mRoundListEntities.get(currentIndex-1).getBrandId()));
        parmMap.put("rid", mRoundListEntities.get(currentIndex-1).getRid());
        util.requestGetByAsy("infrared/yky/selectConfrimKeyByRid?", parmMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectConfrimKeyByRid", "ShareDeviceActivity onSuccess()" + respone);
                TvTryEntity tvTryEntity = JSON.parseObject(respone, TvTryEntity.class);
                // A response whose flag is not 1 posts 142 without a message, and no key rows
                // are shown.
                if (1 == tvTryEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 141;
                    msg.obj = tvTryEntity;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 142;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String s) {
                Message msg = Message.obtain();
                msg.what = 142;
                msg.obj = s;
                callBackUiThread(msg);
            }
        });
    }
    /**
     * 发送指令
     *
     *
     */
    private void searchRound(String currentBt) {
        // The vibration happens before the request, whatever the outcome.
        setShake();//震动
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> parm = new HashMap<>();
        parm.put("macId", ziId);
        // Scans every entry. If several share the keyId, the last one sets "code". If none
        // matches, the request goes out with only macId.
        for (int i = 0; i < tvTryEntityObj.size(); i++) {
            if (tvTryEntityObj.get(i).getKeyId().equals(currentBt)){
                // The leading "" makes + join getZip() and getKeyInfrared() as text, whatever type
                // getZip returns.
                parm.put("code",""+tvTryEntityObj.get(i).getZip()+tvTryEntityObj.get(i).getKeyInfrared());
            }
        }
        util.requestPostByAsynewApi("infrared/cmd/sendRound?", parm, new NetWorkUtil.ReqCallBack() {
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("searchRound", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty simpleEntty = JSON.parseObject(response, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 181;
                    msg.obj = simpleEntty;
                    msg.arg1  = R.string.position;
                    callBackUiThread(msg);
                } else if (5003 == simpleEntty.getFlag()) {
                    // A flag of 5003 only calls NettyClient.getInstance(). No message is posted
                    // for the UI.
                    NettyClient.getInstance();
                }
            }

            // A failure message travels as 182, which callBackUiThread shows as a toast.
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 182;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 子线程回调主线程内容（UI）
     *
     * @param msg
     */
    @Override
    public void callBackUiThread(Message msg) {
        // Routes results by what: 141 comes from the key lookup, 169 and 21 lead into the
        // download, 182 comes from a send failure, 217 comes from the download, and 1008 finishes.
        switch (msg.what) {
            case 141:
                // Replacing the list means later button presses send this candidate's codes rather
                // than the previous one's.
                tvTryEntityObj = ((TvTryEntity) msg.obj).getObj();
                LogUtils.INSTANCE.i("selectConfrimKeyByRid", "TvOneTryA2Activity callBackUiThread()" + tvTryEntityObj.size());
                for (int i = 0; i < tvTryEntityObj.size(); i++) {
                    // Only the first three returned entries are checked. Keys at position 3 or
                    // later never make a row visible.
                    if (i < 3) {
                        switch (tvTryEntityObj.get(i).getKeyId()) {
                            case "power":
                                firstLl.setVisibility(View.VISIBLE);
                                break;
                            case "ok":
                                fiveLl.setVisibility(View.VISIBLE);
                                break;
                            case "ch+":
                                thirdLl.setVisibility(View.VISIBLE);
                                break;
                            case "back":
                                forthLl.setVisibility(View.VISIBLE);
                                break;
                            case "vol+":
                                secondLl.setVisibility(View.VISIBLE);
                                break;
                            // The key ids "volplus" and "vol+" both reveal the second row.
                            case "volplus":
                                secondLl.setVisibility(View.VISIBLE); break;
                        }
                    }
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            case 169: //subsetAdd回调
            case 21:
                // Takes the id from the response data as text. The download starts straight after,
                // using the same current candidate.
                redId = ((BaseVersion5Entity) msg.obj).getData().getId().toString();
                downloadOnlyBox();
                break;
            case 182:
                ToastUtil.show(String.valueOf(msg.obj));
                break;
            case 142:
            case 170:
            case 218:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                if (msg.obj != null) {
                    ToastUtil.show(String.valueOf(msg.obj));
                }
                break;
            case 217://下载回调
                // Posts an EventBusEntity carrying "关闭" to the default bus before leaving this
                // screen.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent;
                // AppIdUtil.isBaseZhiKong() decides which control activity receives the new
                // device.
                if (AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(TvOneTryA2Activity.this, DeviceControlByRoomActivity.class);
                } else {
                    intent = new Intent(TvOneTryA2Activity.this, DeviceControlActivity.class);
                }
                // The extras carry the hub id, the subset id from subset/add, and the brand name,
                // which is read again from this activity's intent.
                intent.putExtra("tvStateTag", "0");
                intent.putExtra("ziId", ziId);
                intent.putExtra("id", redId);
                intent.putExtra("tvName", getIntent().getExtras().get("brandName").toString());
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                startActivity(intent);
                // Finishing means Back from the control screen does not return to the matching
                // screen.
                finish();
                break;
            case 1008:
                finish();
                break;

        }
    }

    /**
     * 根据 macId 及 rid 向服务器请求下载红外码
     */
    private void downloadOnlyBox() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> parm = new HashMap<>();
        parm.put("deviceType", "006");
        parm.put("macId", ziId);
        // Uses the same rid as subsetAdd, which is correct only while currentIndex has not changed
        // between the two calls.
        parm.put("rid", mRoundListEntities.get(currentIndex-1).getRid());
        util.requestPostByAsynewApi("infrared/yky/download?", parm,new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("downloadOnlyBox", "ShareDeviceActivity onSuccess()" + response);
                NormalEntity simpleEntty = JSON.parseObject(response, NormalEntity.class);
                if (1 == simpleEntty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 217;
                    msg.obj = simpleEntty;
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 218;
                    msg.obj = simpleEntty.getMsg();
                    callBackUiThread(msg);
                }
            }
            @Override
            public void onFail(String s) {
                Message msg = Message.obtain();
                msg.what = 218;
                msg.obj = s;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 添加子设备
     * @param ziId
     * @param deviceType
     * @param deviceBrand
     */
    private void subsetAdd(String ziId, String deviceType, String deviceBrand) {
        // The rid and brand go into the JSON body through the bean. Model "0", the type, ziId and
        // Constans.localAddAddressId go in as parameters.
        BaseVersion5Entity.DataBean bean = new BaseVersion5Entity.DataBean();
        bean.setRid(mRoundListEntities.get(currentIndex-1).getRid());
        bean.setDeviceBrand(deviceBrand);
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> parm = new HashMap<>();
        parm.put("deviceModel", "0");
        parm.put("deviceType", deviceType);
        parm.put("ziId", ziId);
        parm.put("addressId", Constans.localAddAddressId);
        util.requestPostByAsyBody("subset/add?", parm, JSONObject.toJSONString(bean), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseSxEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Only flag 1 continues: it posts 169, which callBackUiThread turns into
                // downloadOnlyBox. Other flags post 170 with the server's message.
                if (1 == baseSxEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;;
                    msg.obj = baseSxEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = baseSxEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                // Network failures are posted as 170 with the message text.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
}
