/*
 * The SMS alerts of the person page ("设备短信"): what the service does (a text message to the
 * account's phone when a house's safety device raises an alarm, besides the app's own message) and
 * a row that opens MessageManageActivity, where each house's SMS alerts are switched on or off.
 */
package com.mivoria.z1.fragment.person.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

//设备短信
public class UpgradeSmsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_sms);
        TitleView titleView = findViewById(R.id.title_upgrade_sms);
        titleView.setHead(R.string.upgrade_sms_title);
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
        findViewById(R.id.rl_sms_manage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_sms_manage) {
            startActivity(new Intent(this, MessageManageActivity.class));
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
