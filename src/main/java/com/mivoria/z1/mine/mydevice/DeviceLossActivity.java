/*
 * Help for a hub that is offline: DeviceDetailActivity opens it from the "no network" row (nothing
 * is passed). It lists what to check, in order: power, the router and its Wi-Fi, the distance to
 * the router, a changed Wi-Fi name or password (which needs the hub paired again), and the reset.
 */
package com.mivoria.z1.mine.mydevice;

import android.os.Bundle;
import android.os.Message;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

//设备离线帮助
public class DeviceLossActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_loss);
        TitleView titleView = findViewById(R.id.title_device_loss);
        titleView.setHead(R.string.device_loss_title);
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
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
