/*
 * Lets the user pick one version of a device model handed over by the previous screen, then asks
 * the server for matching AI devices before moving on. initView reads the serialized model from
 * the intent extra "dataBeanList" and fills a three-column grid with that model's versions. It
 * keeps the Next button disabled until a grid item is tapped, and the tap stores that version's
 * value in chooseValue. Next calls getAideviceList, whose callback wraps the result in a Message
 * and passes it to callBackUiThread. On a non-empty device list that opens
 * ChooseA1AddDeviceActivity with the list and the model's fields; otherwise it shows a toast.
 */
package com.mivoria.z1.version5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.AllDeviceTypeEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.adapter.ChooseVersionAdapter;
import com.mivoria.z1.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseVersionActivity extends BaseActivity {
    private RecyclerView deviceNumberRv;
    private TitleView mTitleView;
    private Button bt_next;
    private TextView tv_choose_version;
    /**
     * Grid data; initView replaces this empty list with the model's own version list, so the
     * adapter and the item click handler index the same list.
     */
    private List<AllDeviceTypeEntity.DataBean.DeviceModelsBean.VersionListBean> dataBeanList = new ArrayList<>();
    private AllDeviceTypeEntity.DataBean.DeviceModelsBean deviceModelsBean;
    private ChooseVersionAdapter mChooseA1Adapter;
    private String deviceType;
    private String deviceModel = "";
    /**
     * Stays empty until a version is tapped; getAideviceList adds the version parameter only when
     * this is non-empty.
     */
    private String chooseValue = "";

    /**
     * EventBus handler: only a message equal to the fixed close text finishes this screen, and
     * every other message is just logged.
     */
    public void onEventMainThread(EventBusEntity entity) {
        String msg = entity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("关闭")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_a1_add_device);
        initView();
    }


    private void initView() {
        // Precondition: the starting intent must carry a serializable DeviceModelsBean under
        // "dataBeanList"; if it is absent, the getVersionList call on the next line throws.
        deviceModelsBean = (AllDeviceTypeEntity.DataBean.DeviceModelsBean) getIntent().getSerializableExtra("dataBeanList");
        dataBeanList = deviceModelsBean.getVersionList();
        deviceType = deviceModelsBean.getDeviceTypeCode();
        deviceModel = deviceModelsBean.getCode();

        tv_choose_version = findViewById(R.id.tv_device_number);

        bt_next = findViewById(R.id.bt_next);
        // Next starts in the pale, unclickable and disabled state, so the device query cannot run
        // before a version is chosen.
        bt_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        bt_next.setClickable(false);
        bt_next.setEnabled(false);

        deviceNumberRv = findViewById(R.id.rv_device_number);

        mTitleView = findViewById(R.id.title_device_number);
        mTitleView.setHead(R.string.add_device);

        tv_choose_version.setText("请选择设备版本");

        mTitleView.setHeadColor(Color.parseColor("#000000"));
        mTitleView.clearBackGroud();
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);

        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {

            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunctionText() {

            }
        });

        mChooseA1Adapter = new ChooseVersionAdapter(this, dataBeanList);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        deviceNumberRv.setHasFixedSize(true);
        deviceNumberRv.setLayoutManager(manager);
        deviceNumberRv.setAdapter(mChooseA1Adapter);
        // Any tap switches Next to the active style and records that item's version value; a later
        // tap overwrites chooseValue, so the last tap wins.
        mChooseA1Adapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View v, int position) {
                bt_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee));
                bt_next.setClickable(true);
                bt_next.setEnabled(true);
                chooseValue = dataBeanList.get(position).getValue();
            }
        });

        // NoDoubleClickListener filters rapid repeat taps, so one tap sends one request.
        bt_next.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getAideviceList();
            }
        });
    }

    /**
     * Builds the query from the stored houseId (empty string if none was saved), the model's
     * standard codes, type and code, plus the chosen version. A response flag of 1 becomes message
     * 0x010a with arg1 set to 0; any other flag, or a network failure, becomes 0x010b carrying the
     * text to show.
     */
    private void getAideviceList() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("standardCodes", deviceModelsBean.getStandardCodes());
        map.put("deviceType", deviceType);
        map.put("deviceModel", deviceModel);
        if (!chooseValue.isEmpty()) {
            map.put("version", chooseValue);
        }

        instans.requestGetByAsy("device/aiDevice/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                DeviceSimpleEntity simpleEntty = JSON.parseObject(respone, DeviceSimpleEntity.class);
                if (1 == simpleEntty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 0x010a;
                    msg.obj = simpleEntty;
                    msg.arg1 = 0;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0x010b;
                    msg.obj = simpleEntty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 0x010b;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 0x010a:
                DeviceSimpleEntity obj = (DeviceSimpleEntity) msg.obj;
                // A non-empty list is cast to Serializable and forwarded with the model's type,
                // code, standard codes, chosen version, title remark and name; an empty list falls
                // through to a toast picked by arg1.
                if (obj.getData().size() != 0) {
                    Intent intent = new Intent(ChooseVersionActivity.this, ChooseA1AddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataBeanList", (Serializable) obj.getData());
                    intent.putExtras(bundle);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("deviceModel", deviceModel);
                    intent.putExtra("standardCodes", deviceModelsBean.getStandardCodes());
                    intent.putExtra("version", chooseValue);
                    intent.putExtra("titleRemark", deviceModelsBean.getTitleRemark());
                    intent.putExtra("deviceName", deviceModelsBean.getName());
                    startActivity(intent);
                } else {
                    if (msg.arg1 == 0) {
                        ToastUtil.show("暂无语音管家，无法添加该设备");
                    } else {
                        ToastUtil.show("暂无网关，无法添加该设备");
                    }
                }
                break;
            // Failure path shows the server message or the network error text held in obj.
            case 0x010b:
                ToastUtil.show((String) msg.obj);
                break;

        }
    }
}
