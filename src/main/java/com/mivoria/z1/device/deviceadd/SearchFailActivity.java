/*
 * Tells the user that a Wi-Fi search or pairing ended without a device, with what to check, and
 * offers to search again on the same network for the same house and room. The search screens
 * open it with ssid, password, houseId, addressTypeCode and, when they have them, floor,
 * titleRemark and apNet; the Wi-Fi socket pairing adds deviceType "010" and plugType. Searching
 * again opens TuyaEzConfigActivity for a socket (the room as deviceAddress) and
 * SearchDeviceActivity otherwise, with those extras, and closes this screen; back closes it.
 */
package com.mivoria.z1.device.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.wifi.switcher.TuyaEzConfigActivity;

public class SearchFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_fail);
        TitleView titleView = findViewById(R.id.title_search_fail);
        titleView.setHead(R.string.add_device);
        titleView.setBackFuntion(R.drawable.icon_nav_back_black);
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
        findViewById(R.id.bt_search_again).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                searchAgain();
            }
        });
        findViewById(R.id.bt_search_quit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void searchAgain() {
        Intent from = getIntent();
        Intent intent;
        if ("010".equals(from.getStringExtra("deviceType"))) {
            intent = new Intent(this, TuyaEzConfigActivity.class);
            intent.putExtra("deviceAddress", from.getStringExtra("addressTypeCode"));
            intent.putExtra("plugType", from.getStringExtra("plugType"));
        } else {
            intent = new Intent(this, SearchDeviceActivity.class);
            intent.putExtra("addressTypeCode", from.getStringExtra("addressTypeCode"));
            if (from.getStringExtra("titleRemark") != null) {
                intent.putExtra("titleRemark", from.getStringExtra("titleRemark"));
            }
            intent.putExtra("apNet", from.getBooleanExtra("apNet", false));
        }
        intent.putExtra("ssid", from.getStringExtra("ssid"));
        intent.putExtra("password", from.getStringExtra("password"));
        intent.putExtra("houseId", from.getStringExtra("houseId"));
        if (from.getStringExtra("floor") != null) {
            intent.putExtra("floor", from.getStringExtra("floor"));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
