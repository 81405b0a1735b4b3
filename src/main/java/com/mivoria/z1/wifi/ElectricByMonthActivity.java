/*
 * Shows one month's electricity use for a device: it reads device identifiers, the month label and
 * the month total from the launching intent, asks the server for that month's data points, and
 * plots them on a line chart. initView fills the header and then starts the request, so every
 * extra must be in the intent before onCreate runs. Results come back as a Message passed to
 * callBackUiThread. Code 301 carries the parsed entity and code 302 carries an error string.
 */
package com.mivoria.z1.wifi;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.ElectricMonthEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.LineChartView;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ElectricByMonthActivity extends BaseActivity {

    private  TitleView    titleView;
    private String  deviceName;
    private String  deviceModel;
    private String  deviceType;
    private String  deviceId;
    private String  addressId;
    private TextView monthName;
    private TextView monthElctric;
    LineChartView lineChartView;
    private int[] dataArr={};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_month);
        initView();
        initListener();
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.title_electric_quantity);
        monthName = (TextView)findViewById(R.id.tv_month_name);
        monthElctric = (TextView)findViewById(R.id.tv_month_electric);
        lineChartView = (LineChartView)findViewById(R.id.line_chart_view);
        // Each extra is read with get(...).toString(), so a missing key throws a
        // NullPointerException during onCreate. deviceName and addressId are stored but are not
        // sent in the request below.
        deviceName=getIntent().getExtras().get("deviceName").toString();
        deviceModel=getIntent().getExtras().get("deviceModel").toString();
        deviceType=getIntent().getExtras().get("deviceType").toString();
        deviceId=getIntent().getExtras().get("deviceId").toString();
        addressId=getIntent().getExtras().get("addressId").toString();
        // The label appends a fixed unit suffix to the month name the caller passed. monthElctric
        // is shown exactly as it was passed, with no number formatting.
        monthName.setText(getIntent().getExtras().get("monthName").toString()+"电量(度)");
        monthElctric.setText(getIntent().getExtras().get("monthElctric").toString());
        titleView.setHead("用电量");
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                ElectricByMonthActivity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });
        // The request is started last so that deviceId, deviceModel and deviceType are already set
        // when the request map is built.
        getElectricQuantityByMonth();
    }

    private void initListener() {

    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Code 301 carries an entity whose flag was 1. Its data list is sorted in place by
            // DataBean's natural ordering before plotting, so the chart follows that ordering
            // rather than the server's order.
            case 301:
                ElectricMonthEntity monthElectricEntity = (ElectricMonthEntity) msg.obj;
                List<ElectricMonthEntity.DataBean> dataList = monthElectricEntity.getData();
                Collections.sort(dataList);

                List<LineChartView.Data> data = new ArrayList<>();
                int axlyMax = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    // Each value string is scaled by 100 and truncated to an int, so "12.345"
                    // becomes 1234. A non-numeric string throws a NumberFormatException. axlyMax
                    // keeps the largest scaled value and stays 0 for an empty list.
                    int value = (int) (Double.parseDouble(dataList.get(i).getValue())*100);
                    if(value>axlyMax){
                        axlyMax=value;
                    }
                    data.add(new LineChartView.Data(value));
                }

                lineChartView.setData(data);

                if (lineChartView != null) {
                    // round the maximum up to the next whole step for the Y axis
                    int rulerYMaxBase =0;
                    int rulerYMax =0;
                    // The step is 10000, 1000 or 100, chosen by the size of the maximum, and the
                    // maximum is rounded up to the next multiple of that step. For example, 2345
                    // uses step 1000: 2345/1000*1000 gives 2000, which is below 2345, so the
                    // result is 3000. An exact multiple such as 3000 stays 3000, and a maximum of
                    // 0 stays 0.
                    if(axlyMax>10000){
                        rulerYMaxBase =10000;
                        rulerYMax=(axlyMax/rulerYMaxBase)*rulerYMaxBase;
                        if(rulerYMax<axlyMax){
                            rulerYMax=((axlyMax/rulerYMaxBase)+1)*rulerYMaxBase;
                        }
                    }else if(axlyMax>1000){
                        rulerYMaxBase =1000;
                        rulerYMax=(axlyMax/rulerYMaxBase)*rulerYMaxBase;
                        if(rulerYMax<axlyMax){
                            rulerYMax=((axlyMax/rulerYMaxBase)+1)*rulerYMaxBase;
                        }
                    }else {
                        rulerYMaxBase =100;
                        rulerYMax=(axlyMax/rulerYMaxBase)*rulerYMaxBase;
                        if(rulerYMax<axlyMax){
                            rulerYMax=((axlyMax/rulerYMaxBase)+1)*rulerYMaxBase;
                        }
                    }
                    // The Y-axis spacing is a tenth of the rounded maximum, so there are ten rows:
                    // 3000 gives 300. A maximum of 0 gives a spacing of 0.
                    lineChartView.setRulerYSpace(rulerYMax/10);
                    lineChartView.setStepSpace(30);
                    lineChartView.setBezierLine(true);
                    lineChartView.setShowTable(true);


                }

                break;
            // Code 302 carries the failure text from onFail, cast to String.
            case 302:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }
    /**
     * 描述：获取据月统计用电量
     */
    private synchronized void getElectricQuantityByMonth() {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("deviceId", deviceId);
        requestMap.put("deviceModel", deviceModel);
        requestMap.put("deviceType", deviceType);
        requestMap.put("month", getIntent().getExtras().get("month").toString());
        requestMap.put("ziId", getIntent().getExtras().get("ziId").toString());
        mNetWorkUtil.requestGetByAsy("subset/plug/electricQuantityByMonth?", requestMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("electricQuantityByMonth", "onSuccess()" + response);
                ElectricMonthEntity monthElectricEntity = JSON.parseObject(response, ElectricMonthEntity.class);
                // Only flag 1 is forwarded. Any other flag sends nothing, so the screen shows
                // neither a chart nor a toast.
                if (1 == monthElectricEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 301;
                    msg.obj = monthElectricEntity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String err) {
                Message msg = Message.obtain();
                msg.what = 302;
                msg.obj = err;
                callBackUiThread(msg);
            }
        });
    }

}
