/*
 * Shown instead of the Wi-Fi step while the phone's Wi-Fi is off: it asks the user to switch it on
 * (the button opens the system's Wi-Fi settings) and, as soon as Wi-Fi is on when the screen
 * comes to the front or a connectivity change arrives, goes on to ConnectWifiActivity with every
 * extra it was started with (houseId, from, deviceSN, deviceCode, floor, deviceAddress,
 * deviceModel, addressTypeCode, icon, titleRemark, deviceType...) and closes. The close event of
 * the adding flow closes it too.
 */
package com.mivoria.z1.device.deviceadd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class NoWifiConnectActicity extends BaseActivity {
    private final BroadcastReceiver wifiChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            goOnIfWifiIsOn();
        }
    };

    /** The adding flow is over: this screen closes with the others. */
    public void onEventMainThread(EventBusEntity event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_wifi_connect);
        TitleView titleView = findViewById(R.id.title_no_wifi);
        titleView.setHead(R.string.connect_wifi);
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
        findViewById(R.id.bt_open_wifi).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        registerReceiver(wifiChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        goOnIfWifiIsOn();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wifiChanged);
        super.onDestroy();
    }

    private void goOnIfWifiIsOn() {
        if (isFinishing()) {
            return;
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            Intent intent = new Intent(this, ConnectWifiActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
