/*
 * Shows how many devices a house has, lists them, and lets the user open the move screen for one
 * device. onResume requests the devices of the house whose id arrived as the "id" intent extra.
 * The callback wraps the parsed response in a Message with code 266 and hands it to
 * callBackUiThread, which refills dataBeanList and the count text. Tapping a row starts
 * DeviceMoveFamilyActivity with that device's ziId, and coming back runs onResume again so the
 * count reflects any move.
 */
package com.mivoria.z1.homemanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//设备数量列表页
public class DeviceNumberActivity extends BaseActivity {
    private RecyclerView deviceNumberRv;
    private TitleView mTitleView;
    private HomeNumberAdapter mHomeNumberAdapter;
    /**
     * Shared with HomeNumberAdapter and refilled in place, so the adapter's reference stays valid.
     */
    private List<DeviceSimpleEntity.DataBean> dataBeanList;
    private TextView deviceNumberTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_number);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on each resume, so returning from the move screen reloads the devices.
        getUserDevices4SimpleInfo();
    }

    //初始化布局&设置监听
    private void initView() {
        dataBeanList = new ArrayList<>();
        deviceNumberTv = findViewById(R.id.tv_device_number);
        deviceNumberRv = findViewById(R.id.rv_device_number);
        mTitleView = findViewById(R.id.title_device_number);
        mTitleView.setHead("设备数量");
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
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
        mHomeNumberAdapter = new HomeNumberAdapter(this, dataBeanList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceNumberRv.setHasFixedSize(true);
        deviceNumberRv.setLayoutManager(linearLayoutManager);


        deviceNumberRv.setAdapter(mHomeNumberAdapter);
        mHomeNumberAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(DeviceNumberActivity.this, DeviceMoveFamilyActivity.class);
                // DeviceMoveFamilyActivity reads this "ziId" extra to build its move request; the
                // tapped row's position indexes dataBeanList directly.
                intent.putExtra("ziId", dataBeanList.get(position).getZiId());
                startActivity(intent);
            }
        });

    }

    //异步回调处理
    @Override
    public void callBackUiThread(Message msg) {
        // Code 267 (query failed or flag not 1) has no case, so the previous list and count stay
        // as they were.
        switch (msg.what) {
            // 设备信息查询成功
            case 266:
                DeviceSimpleEntity deviceSimpleEntity = (DeviceSimpleEntity) msg.obj;
                dataBeanList.clear();
                if (deviceSimpleEntity.getData() != null) {
                    // The count is the size of the returned list; for example, three devices give
                    // "已有3台设备".
                    deviceNumberTv.setText("已有" + deviceSimpleEntity.getData().size() + "台设备");
                    this.dataBeanList.addAll(deviceSimpleEntity.getData());
                    mHomeNumberAdapter.notifyDataSetChanged();
                }else
                {
                    // A flag-1 response without data is shown as zero devices.
                    deviceNumberTv.setText("已有0台设备");
                    mHomeNumberAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    //查询用户下所有设备的简要信息
    private void getUserDevices4SimpleInfo() {
        String sessionId = SharedpreferencesUtil.get("sessionId", "");
        // Without a saved sessionId no request is made, and the screen keeps its current contents.
        if (sessionId.isEmpty())
            return;
        NetWorkUtil oknetUtil = NetWorkUtil.instans();
        HashMap<String, String> hashMap = new HashMap<>();
        // Requires the starting intent to carry an "id" extra holding the house id; a missing one
        // makes toString throw on null.
        hashMap.put("houseId", getIntent().getExtras().get("id").toString());
        oknetUtil.requestPostByAsynew("zidevice/getUserDevices4SimpleInfo", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getUserDevices4", "SolidVersionActivity onSuccess()" + respone);
                DeviceSimpleEntity deviceSimpleEntity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                // Only flag 1 counts as success; other flags pass the server msg on with code 267.
                if (1 == deviceSimpleEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(266);
                    message.obj = deviceSimpleEntity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(267);
                    message.obj = deviceSimpleEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                // Network failures use the same code 267 as a server-side rejection.
                Message mainMessage = getHandler().obtainMessage(267);
                mainMessage.obj = message;
                callBackUiThread(mainMessage);
            }
        });
    }
}
