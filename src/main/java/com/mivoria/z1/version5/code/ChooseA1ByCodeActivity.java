/*
 * Lets the user pick one device from a list fetched for a given code, then adds a subset under the
 * chosen device. initView reads the intent extras, builds a three-column grid and starts the list
 * request. Both network callbacks post Message objects to callBackUiThread, which either fills the
 * list, shows a toast or closes the screen. Tapping an item records its ziId and writes its
 * address id into the shared Constans.localAddAddressId, which subsetAdd later sends. A successful
 * add returns the ziId to the caller with result code 1004.
 */
package com.mivoria.z1.version5.code;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.adapter.ChooseA1Adapter;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseA1ByCodeActivity extends BaseActivity {
    /**
     * The adapter holds this same list, so entries appended in callBackUiThread appear after
     * notifyDataSetChanged.
     */
    private List<DeviceSimpleEntity.DataBean> dataBeanList = new ArrayList<>();

    private TitleView mTitleView;
    private RecyclerView deviceNumberRv;
    private ChooseA1Adapter mChooseA1Adapter;
    private Button bt_next;
    private String codeId = "";
    private String rid;
    private String brand;
    private String deviceType;
    /**
     * Stays empty until a grid item is tapped; the Next button is enabled only by that tap, so
     * subsetAdd never runs before it is set.
     */
    private String ziId = "";

    /**
     * Any EventBusEntity closes this screen; its message is only logged and never checked.
     */
    public void onEventMainThread(EventBusEntity entity) {
        String result = entity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_a1_add_device);
        initView();
    }

    private void initView() {
        // All four extras must be present, because calling toString on the null that Bundle.get
        // returns for a missing key throws NullPointerException.
        codeId = getIntent().getExtras().get("codeId").toString();
        rid = getIntent().getExtras().get("rid").toString();
        brand = getIntent().getExtras().get("brand").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        // Next starts greyed and disabled so nothing can be submitted before a selection.
        bt_next.setClickable(false);
        bt_next.setEnabled(false);
        this.deviceNumberRv = (RecyclerView) this.findViewById(R.id.rv_device_number);
        this.mTitleView = (TitleView) this.findViewById(R.id.title_device_number);
        this.mTitleView.setHead(R.string.add_device);
        this.mTitleView.setHeadColor(Color.BLACK);
        this.mTitleView.clearBackGroud();
        this.mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        this.mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunctionText() {

            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {

            }
        });

        this.mChooseA1Adapter = new ChooseA1Adapter(this, this.dataBeanList);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        this.deviceNumberRv.setHasFixedSize(true);
        this.deviceNumberRv.setLayoutManager(manager);
        this.deviceNumberRv.setAdapter(this.mChooseA1Adapter);
        mChooseA1Adapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Each tap re-enables the button and overwrites the previous choice, so the last
                // tapped item wins.
                bt_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                bt_next.setClickable(true);
                bt_next.setEnabled(true);
                ziId = dataBeanList.get(position).getZiId();
                // Stored in a static shared field rather than in this activity, and read back as
                // addressId by subsetAdd.
                Constans.localAddAddressId = dataBeanList.get(position).getAddressId();
            }
        });
        bt_next.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                subsetAdd(ziId, deviceType, brand);
            }
        });

        getInfraredAidevicelist();
    }

    /**
     * Sends the selection two ways: ziId, deviceType and addressId as request parameters, and rid
     * with brand as a JSON body; deviceModel is always "0".
     */
    private void subsetAdd(String ziId, String deviceType, String brand) {
        BaseVersion5Entity.DataBean dataBeanRequest = new BaseVersion5Entity.DataBean();
        dataBeanRequest.setRid(rid);
        dataBeanRequest.setDeviceBrand(brand);
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", "0");
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("addressId", Constans.localAddAddressId);
        util.requestPostByAsyBody("subset/add?", map, JSONObject.toJSONString(dataBeanRequest), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + result);
                BaseVersion5Entity shareCodeResponse = JSON.parseObject(result, BaseVersion5Entity.class);
                // Only a flag of 1 posts a message; any other flag posts nothing, so the screen
                // stays open with no toast.
                if (1 == shareCodeResponse.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = shareCodeResponse;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String errMsg) {
                // A transport failure posts code 170, which callBackUiThread shows as a toast with
                // the error text.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = errMsg;
                callBackUiThread(msg);
            }

        });
    }

    private void getInfraredAidevicelist() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> parmas = new HashMap<>();
        // houseId comes from shared preferences and defaults to an empty string when none is
        // stored.
        parmas.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        parmas.put("id", codeId);
        util.requestGetByAsy("infrared/history/aiDevice/list?", parmas, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                DeviceSimpleEntity deviceSimpleEntity = JSON.parseObject(result, DeviceSimpleEntity.class);
                // A flag of 1 posts the whole entity as code 305 for the list; any other flag
                // posts the server message under code 18.
                if (1 == deviceSimpleEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 305;
                    message.obj = deviceSimpleEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 18;
                    message.obj = deviceSimpleEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String errMsg) {
                Message message = Message.obtain();
                message.what = 18;
                message.obj = errMsg;
                callBackUiThread(message);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Runs on the UI thread, so the list and adapter are only changed here and never from the
        // network callbacks.
        switch (msg.what) {
            case 18:
            case 22:
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            case 305: {
                DeviceSimpleEntity deviceSimpleEntity = (DeviceSimpleEntity) msg.obj;
                // addAll appends without clearing; since the request is made once from initView,
                // the list holds a single response.
                this.dataBeanList.addAll(deviceSimpleEntity.getData());
                this.mChooseA1Adapter.notifyDataSetChanged();
                break;
            }
            case 169: {
                // The result intent carries only the selected ziId; setResult must come before
                // finish so the caller receives code 1004.
                Intent intent = new Intent(this, MyCodeActivity.class);
                intent.putExtra("ziId", ziId);
                setResult(1004, intent);
                finish();
                break;
            }
            default:
                break;
        }
    }
}
