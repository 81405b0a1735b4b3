/*
 * What can be added to one hub of the version-4 home: its infrared remotes (air conditioner, fan,
 * TV, sweeper, set-top box, background music, projector, air purifier). MainFragment4 opens it from
 * a hub's add tile with the hub's "ziId", "subVersion" and "deviceVersion" ("1" or "2"). A tap
 * goes on as the add-device screens do for a known hub: the air conditioner to AirListActivity
 * ("airStateTag" "0"), the fan, TV, sweeper and set-top box to FanListActivity, the others to the
 * brand list DeviceList4Activity, each with the hub's ziId and the device type.
 */
package com.mivoria.z1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.mivoria.z1.R;
import com.mivoria.z1.device.tv.AirListActivity;
import com.mivoria.z1.device.tv.FanListActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.version4.devicelist.DeviceList4Activity;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//网关添加设备列表
public class HotelAddDeviceListActivity extends BaseActivity {
    /** The kinds offered: device type, name and icon. */
    private static final String[] TYPES = {"001", "003", "004", "005", "006", "017", "028", "029"};
    private static final int[] NAMES = {R.string.air, R.string.fan, R.string.tv, R.string.sweep,
            R.string.hotel_add_set_top_box, R.string.hotel_add_music, R.string.hotel_add_projector, R.string.hotel_add_purifier};
    private static final int[] ICONS = {Constans.Img[1], Constans.Img[2], Constans.Img[0], Constans.Img[3],
            Constans.Img[0], Constans.Img[13], Constans.Img[7], Constans.Img[7]};

    private String ziId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_add_device_list);
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("ziId");
        ziId = id == null ? "" : id.toString();
        TitleView titleView = findViewById(R.id.title_hotel_add);
        titleView.setHead(R.string.hotel_add_title);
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
        List<Map<String, Object>> kinds = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            Map<String, Object> kind = new HashMap<>();
            kind.put("icon", ICONS[i]);
            kind.put("name", getString(NAMES[i]));
            kinds.add(kind);
        }
        GridView gridView = findViewById(R.id.gv_hotel_add);
        gridView.setAdapter(new SimpleAdapter(this, kinds, R.layout.item_hotel_add_device,
                new String[]{"icon", "name"}, new int[]{R.id.iv_kind_icon, R.id.tv_kind_name}));
        gridView.setOnItemClickListener((parent, view, position, rowId) -> add(TYPES[position]));
    }

    private void add(String deviceType) {
        Intent intent;
        switch (deviceType) {
            case "001":
                intent = new Intent(this, AirListActivity.class);
                intent.putExtra("airStateTag", "0");
                intent.putExtra("ziId", ziId);
                break;
            case "003":
            case "004":
            case "005":
            case "006":
                intent = new Intent(this, FanListActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("nameTag", "");
                intent.putExtra("deviceType", deviceType);
                break;
            default:
                intent = new Intent(this, DeviceList4Activity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("nameTag", "");
                intent.putExtra("id", "");
                intent.putExtra("deviceType", deviceType);
                break;
        }
        startActivity(intent);
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
