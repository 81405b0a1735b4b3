/*
 * My devices: the hubs of the current house (the stored houseId), as device/aiDevice/list gives
 * them on every resume, each with its room and whether it is online. A tap opens the hub's
 * DeviceDetailActivity with what that screen reads: "ziId", "deviceVersion" (the hub's model, as
 * the add-device screens take it), "deviceName", "devicePosition" (the room's name), "deviceIcon"
 * when the cloud has one, and "isOwner" (the current house's, 1 when the home list is not known).
 */
package com.mivoria.z1.mine.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的设备
public class MyDeviceActivity extends BaseActivity {
    /**
     * Every resume asks the cloud for the current house's hubs and, on success, rebuilds the list
     * from scratch; a tap then reads the hub at the tapped position and packs it into the detail
     * screen's extras. devices holds the hubs and rows holds what the adapter shows, both filled
     * in the same order, so a row's position is also its hub's index in devices. Only a flag-1
     * reply changes the screen; any other reply or a failed request leaves the last list in place.
     */
    private final List<DeviceSimpleEntity.DataBean> devices = new ArrayList<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    /**
     * Shows each row's "name" in text1 and "state" in text2 of the platform's two-line item.
     */
    private SimpleAdapter adapter;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        TitleView titleView = findViewById(R.id.title_my_device);
        titleView.setHead(R.string.my_device_title);
        titleView.setTitleListener(new OnTitleItemClickListener() {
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
        emptyTv = findViewById(R.id.tv_no_device);
        ListView listView = findViewById(R.id.lv_my_device);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "state"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(devices.get(position)));
    }

    @Override
    public void onResume() {
        // Reloading on every resume, not only on create, brings back a name, room or online state
        // changed while another screen was open.
        super.onResume();
        aiDeviceList();
    }

    /**
     * The owner flag comes from the home list entry at deviceNumListPosition; with no home list,
     * no data, or a position past its end, the user is taken as owner (1).
     */
    private int isOwner() {
        if (Constans.getHomeListEntity() != null && Constans.getHomeListEntity().getData() != null
                && Constans.deviceNumListPosition < Constans.getHomeListEntity().getData().size()) {
            return Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getIsOwner();
        }
        return 1;
    }

    private void openDetail(DeviceSimpleEntity.DataBean device) {
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        intent.putExtra("isOwner", isOwner());
        intent.putExtra("ziId", device.getZiId());
        // A missing model or name goes as an empty string, and the icon extra is left out entirely
        // when the cloud gives none or an empty one.
        intent.putExtra("deviceVersion", device.getDeviceModel() == null ? "" : device.getDeviceModel());
        intent.putExtra("deviceName", device.getName() == null ? "" : device.getName());
        intent.putExtra("devicePosition", AddressNameUtil.getAddressName(device.getAddressId()));
        if (!TextUtils.isEmpty(device.getIcon())) {
            intent.putExtra("deviceIcon", device.getIcon());
        }
        startActivity(intent);
    }

    /** The house's hubs: flag 1 goes to 266. */
    private void aiDeviceList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        NetWorkUtil.instans().requestGetByAsy("device/aiDevice/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                DeviceSimpleEntity entity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 266;
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (msg.what == 266) {
            // Both lists are cleared together and refilled in one pass, which keeps their
            // positions aligned for the click handler; a null data list leaves them empty and
            // shows the empty text.
            devices.clear();
            rows.clear();
            List<DeviceSimpleEntity.DataBean> data = ((DeviceSimpleEntity) msg.obj).getData();
            if (data != null) {
                devices.addAll(data);
            }
            for (DeviceSimpleEntity.DataBean device : devices) {
                Map<String, String> row = new HashMap<>();
                // A hub without a name is listed by its ziId.
                row.put("name", TextUtils.isEmpty(device.getName()) ? device.getZiId() : device.getName());
                String room = AddressNameUtil.getAddressName(device.getAddressId());
                // Only an online value of "1" counts as online; anything else, null included,
                // shows as offline.
                String state = getString("1".equals(device.getOnline()) ? R.string.my_device_online : R.string.my_device_offline);
                // With a room the second line reads the room, an ideographic space, then the
                // state; without one it is the state alone.
                row.put("state", TextUtils.isEmpty(room) ? state : room + "　" + state);
                rows.add(row);
            }
            adapter.notifyDataSetChanged();
            emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
