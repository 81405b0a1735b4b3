/*
 * Shows a device's overall electricity figures (today's use, current, power, voltage and total)
 * plus a list of monthly entries, and opens ElectricByMonthActivity when an entry is tapped.
 * initView reads the device identifiers from the launching intent, shows the current year, then
 * calls getElectricQuantity. Its callback hands a Message to callBackUiThread: code 301 carries
 * the parsed entity and code 302 carries an error text. The entity from 301 is kept in a field
 * because the click handler later indexes its status list to build the extras for the month
 * screen.
 */
package com.mivoria.z1.wifi.switcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.ElectricQuantityEntity;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.wifi.ElectricByMonthActivity;

import java.util.Calendar;
import java.util.HashMap;

public class ElectricQuantityActivity extends BaseActivity {


    private RecyclerView verticalRecyclerView;
    private TextView  yearTv;
    private TextView  todayTv;
    private TextView  curCurrentTv;
    private TextView  curPowerTv;
    private TextView  curVoltageTv;
    private TextView  tatalTv;
    private TitleView    mtTitleView;
    private String  deviceName;
    private String  deviceModel;
    private String  deviceType;
    private String  deviceId;
    private String  addressId;


    /**
     * This field is assigned only on result 301. The adapter, and so any item click, exists only
     * after that point, so the click handler always finds it set.
     */
    private ElectricQuantityEntity electricQuantityEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_quantity);
        initView();
        initListener();
    }

    private void initView() {
        // A missing extra throws during onCreate. ziId is also required, but it is read later, on
        // each request and on each click.
        deviceName=getIntent().getExtras().get("deviceName").toString();
        deviceModel=getIntent().getExtras().get("deviceModel").toString();
        deviceType=getIntent().getExtras().get("deviceType").toString();
        deviceId=getIntent().getExtras().get("deviceId").toString();
        addressId=getIntent().getExtras().get("addressId").toString();
        verticalRecyclerView = (RecyclerView)findViewById(R.id.vertical_RecyclerView);
        yearTv = (TextView)findViewById(R.id.tv_year);
        todayTv = (TextView)findViewById(R.id.tv_today);
        curCurrentTv = (TextView)findViewById(R.id.tv_curCurrent);
        curPowerTv = (TextView)findViewById(R.id.tv_curPower);
        curVoltageTv = (TextView)findViewById(R.id.tv_curVoltage);
        tatalTv = (TextView)findViewById(R.id.tv_total);
        mtTitleView = (TitleView) findViewById(R.id.title_electric_quantity);
        mtTitleView.setHead("用电量");
        mtTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                ElectricQuantityActivity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });
        // The year header comes from the device clock, not from the server response.
        Calendar calendar = Calendar.getInstance();
        yearTv.setText(calendar.get(Calendar.YEAR) + "");
        getElectricQuantity();
    }

    private void initListener() {

    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 301:
               electricQuantityEntity = (ElectricQuantityEntity) msg.obj;
                // Server strings are shown as they arrive, with no unit or number formatting.
                todayTv.setText(electricQuantityEntity.getData().getToday());
                curCurrentTv.setText(electricQuantityEntity.getData().getCurCurrent());
                curPowerTv.setText(electricQuantityEntity.getData().getCurPower());
                curVoltageTv.setText(electricQuantityEntity.getData().getCurVoltage());
                tatalTv.setText(electricQuantityEntity.getData().getTotal());

                // Each 301 result builds a new adapter and layout manager, which replace any
                // earlier list. The adapter and the click handler read the same status list, so
                // parentPositon indexes the entry that was tapped.
                ElectricAllAdapter electricAllAdapter = new ElectricAllAdapter(ElectricQuantityActivity.this, electricQuantityEntity.getData().getStatus());
                RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                // setHasFixedSize tells RecyclerView that changes to its items will not change the
                // RecyclerView's own size.
                verticalRecyclerView.setHasFixedSize(true);
                verticalRecyclerView.setLayoutManager(linearLayoutManager);
                verticalRecyclerView.setAdapter(electricAllAdapter);
                electricAllAdapter.setmOnItemClickListener(new OnExbandItemClickListener() {
                    @Override
                    public void onClick(View view, int parentPositon, int childPositon, int viewType, int childType, String name) {
                        Intent intent = new Intent(ElectricQuantityActivity.this, ElectricByMonthActivity.class);
                        intent.putExtra("deviceName",deviceName);
                        intent.putExtra("deviceModel",deviceModel);
                        // The month screen receives the fixed type "010" instead of this screen's
                        // deviceType, and it sends that value in its own request.
                        intent.putExtra("deviceType","010");
                        intent.putExtra("deviceId",deviceId);
                        intent.putExtra("addressId",addressId);
                        // The entry's date becomes the month screen's month query parameter. Its
                        // value and the tapped name become that screen's header total and label.
                        intent.putExtra("month",electricQuantityEntity.getData().getStatus().get(parentPositon).getDate());
                        intent.putExtra("monthElctric",electricQuantityEntity.getData().getStatus().get(parentPositon).getValue());
                        intent.putExtra("monthName",name);
                        intent.putExtra("ziId",getIntent().getExtras().get("ziId").toString());
                        startActivity(intent);
                    }
                });

                break;
            case 302:
                // String.valueOf turns a null message text into "null" instead of throwing.
                ToastUtil.show(String.valueOf(msg.obj));
                break;
        }
    }
    /**
     * 描述：获取用电量
     */
    private void getElectricQuantity() {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("deviceId", deviceId);
        requestMap.put("deviceModel", deviceModel);
        requestMap.put("deviceType", deviceType);
        requestMap.put("ziId", getIntent().getExtras().get("ziId").toString());
        mNetWorkUtil.requestGetByAsy("subset/plug/electricQuantity?", requestMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("getElectricQuantity", "onSuccess()" + response);
                ElectricQuantityEntity electricQuantityEntity = JSON.parseObject(response, ElectricQuantityEntity.class);
                // A flag other than 1 still reaches the user, because the server's msg text is
                // shown as a toast through code 302.
                if (1 == electricQuantityEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 301;
                    msg.obj = electricQuantityEntity;
                    callBackUiThread(msg);
                }else {
                    Message msg = Message.obtain();
                    msg.what = 302;
                    msg.obj = electricQuantityEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String err) {
                // Transport failures reuse code 302, so both failure paths end in the same toast.
                Message msg = Message.obtain();
                msg.what = 302;
                msg.obj = err;
                callBackUiThread(msg);
            }
        });
    }
}
