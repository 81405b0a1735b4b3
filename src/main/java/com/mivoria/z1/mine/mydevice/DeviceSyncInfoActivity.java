/*
 * Shows the central-air subdevices under one gateway in a house and lets the user start a device
 * search or open the scene follow screen for a row. houseId and ziId come from the launch extras,
 * are reused for every request and are passed on to DeviceSceneFollowActivity. The list is fetched
 * in onResume, so coming back from the follow screen redraws the rows with any changed follow. A
 * sync picks one of three controller types, posts the search, then reloads the list on success.
 */
package com.mivoria.z1.mine.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.CentralairListEntity;
import com.mivoria.z1.mine.mydevice.adapter.DeviceSyncListAdapter;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceSyncInfoActivity extends BaseActivity {

    /**
     * Assigned in initView, which onCreate runs before the first onResume, so initData always
     * finds it set.
     */
    private DeviceSyncListAdapter adapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_sync_info);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume rather than once in onCreate, which keeps the
        // sceneFollow values current after the follow screen finishes.
        initData();
    }

    private void initView() {
        TitleView title = findViewById(R.id.title_view);
        title.setHead("设备同步信息");
        title.getBackView().setOnClickListener(v -> finish());

        RecyclerView rvDeviceList = findViewById(R.id.rv_device_list);
        rvDeviceList.setLayoutManager(new LinearLayoutManager(this));
        rvDeviceList.setAdapter(adapter = new DeviceSyncListAdapter());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                Intent intent = new Intent(DeviceSyncInfoActivity.this, DeviceSceneFollowActivity.class);
                // 房屋id
                intent.putExtra("houseId", getIntent().getStringExtra("houseId"));
                // The item's sceneFollow value becomes followId, which the follow screen uses to
                // preselect a row and to decide whether to show its clear action.
                CentralairListEntity.DataBean item = (CentralairListEntity.DataBean) baseQuickAdapter.getData().get(i);
                // 设备名称
                intent.putExtra("deviceName", item.getDeviceName());
                // 网关id
                intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
                // 当前设备id
                intent.putExtra("deviceId", item.getId());
                // 当前设置了跟随的id
                intent.putExtra("followId", item.getSceneFollow());
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_sync_device).setOnClickListener(v -> showSyncDeviceTypeDialog());
    }

    private void showSyncDeviceTypeDialog() {
        // Preselects the picker from the type code of the first listed device; an empty list or an
        // unrecognised code leaves position 0. For example, a first row with type 049 opens the
        // picker on its second entry.
        int selectedDeviceTypePostion = 0;
        List<CentralairListEntity.DataBean> data = adapter.getData();
        if (data != null && data.size() > 0) {
            CentralairListEntity.DataBean dataBean = data.get(0);
            if ("040".equals(dataBean.getDeviceType())) {
                selectedDeviceTypePostion = 0;
            } else if ("049".equals(dataBean.getDeviceType())) {
                selectedDeviceTypePostion = 1;
            } else if ("050".equals(dataBean.getDeviceType())) {
                selectedDeviceTypePostion = 2;
            }
        }
        // Label order must match the position-to-code mapping above and in onOptionsSelect, since
        // only the index links a label to its code.
        List<String> selectDeviceTypeList = new ArrayList<>();
        selectDeviceTypeList.add("空调控制器");
        selectDeviceTypeList.add("新风控制器");
        selectDeviceTypeList.add("地暖控制器");

        OptionsPickerView build = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Maps the chosen index back to the same codes, so index 2 sends 050. Any other
                // index would send an empty type.
                String deviceType = "";
                if (options1 == 0) {
                    deviceType = "040";
                } else if (options1 == 1) {
                    deviceType = "049";
                } else if (options1 == 2) {
                    deviceType = "050";
                }
                syncDevice(deviceType);
            }
        }).build();
        build.setPicker(selectDeviceTypeList);
        build.setSelectOptions(selectedDeviceTypePostion);
        build.show();
    }

    private void initData() {
        requestContralAirList();
    }

    private void syncDevice(String deviceType) {
        // The loading dialog is closed in both callbacks, so it does not stay up after either
        // outcome.
        openLoadDialog();
        String ziId = getIntent().getStringExtra("ziId");
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("ziId", ziId);
        // The search runs for the gateway ziId with deviceModel fixed to 1 and the chosen type.
        map.put("deviceModel", 1);
        // 设备类型
        map.put("deviceType", deviceType);

        util.requestPostByAsyBody("subset/search?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                closeLoading();
                // After a successful search the list is requested again so newly found devices
                // appear; the response body itself is not read.
                initData();
            }

            @Override
            public void onFail(String message) {
                closeLoading();
            }
        });
    }

    private void requestContralAirList() {
        String houseId = getIntent().getStringExtra("houseId");
        String ziId = getIntent().getStringExtra("ziId");
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        map.put("ziId", ziId);
        util.requestGetByAsy("subset/centralair/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // The list response replaces the adapter contents whole, and a failed request
                // leaves the current rows as they are.
                CentralairListEntity entity = JSONObject.parseObject(respone, CentralairListEntity.class);
                adapter.setList(entity.getData());
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    private void openLoadDialog() {
        // One dialog is created lazily and reused for later syncs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void closeLoading() {
        // Guarded so that closing does nothing when no dialog was ever opened or it is already
        // hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void callBackUiThread(Message msg) {

    }
}
