/*
 * Device upgrade: what upgrading a stand-alone hub to the online version brings, and the hubs of
 * the current house (the stored houseId) that can be upgraded, each with its MAC and price, as
 * pay/needUpgradeToOnlineDevices lists them on every resume. With any listed, the button opens
 * UpgradeChooseActivity, where the user ticks the hubs and pays; with none, the list says so and
 * the button stays off. Opened from the person page and from a stand-alone hub's detail screen.
 */
package com.mivoria.z1.fragment.person.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.UpgradeDeviceEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//设备升级
public class DeviceUpgradeActivity extends BaseActivity {
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView emptyTv;
    private Button upgradeBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);
        TitleView titleView = findViewById(R.id.title_device_upgrade);
        titleView.setHead(R.string.device_upgrade_title);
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
        ListView listView = findViewById(R.id.lv_upgrade_device);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        upgradeBt = findViewById(R.id.bt_to_upgrade);
        upgradeBt.setEnabled(false);
        upgradeBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(DeviceUpgradeActivity.this, UpgradeChooseActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        needUpgradeToOnlineDevices();
    }

    /** The house's hubs that can be upgraded: flag 1 goes to 284, anything else to 285. */
    private void needUpgradeToOnlineDevices() {
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        NetWorkUtil.instans().requestPostByAsynewApi("pay/needUpgradeToOnlineDevices?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                UpgradeDeviceEntity entity = JSON.parseObject(respone, UpgradeDeviceEntity.class);
                Message msg = getHandler().obtainMessage(1 == entity.getFlag() ? 284 : 285);
                msg.obj = 1 == entity.getFlag() ? entity : null;
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(285);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 284:
                rows.clear();
                List<UpgradeDeviceEntity.DataBean> devices = ((UpgradeDeviceEntity) msg.obj).getData();
                if (devices != null) {
                    for (UpgradeDeviceEntity.DataBean device : devices) {
                        Map<String, String> row = new HashMap<>();
                        row.put("name", TextUtils.isEmpty(device.getDeviceName()) ? device.getMac() : device.getDeviceName());
                        row.put("detail", getString(R.string.device_upgrade_detail, device.getMac(), device.getPrice()));
                        rows.add(row);
                    }
                }
                adapter.notifyDataSetChanged();
                emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                upgradeBt.setEnabled(!rows.isEmpty());
                break;
            case 285:
                // a refusal's message is shown by NetWorkUtil; a failed request is told here
                if (msg.obj != null) {
                    ToastUtil.show((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
