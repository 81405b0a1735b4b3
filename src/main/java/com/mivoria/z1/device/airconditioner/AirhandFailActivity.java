/*
 * Failure screen of matching a remote by hand: the matching screens open it when the user went
 * through every code set of the chosen brand without the device reacting (the air conditioner's
 * hand matching of a first-generation hub, or the code-set matching of a second-generation hub's
 * fan, TV, sweeper and other remotes). It names the brand ("tmp_brand") and the remote ("deviceType";
 * none for the air conditioner), gives the usual causes, and its retry button or the back arrow
 * close it: the matching screen has finished, so the user is back where the brand was picked, to
 * pick it again or another brand. "ziId" names the hub; this screen does not need it.
 */
package com.mivoria.z1.device.airconditioner;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.devicea2.SureLearnA2Activity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class AirhandFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_auto_fail);
        initView();
    }

    private void initView() {
        String deviceType = getIntent().getStringExtra("deviceType");
        String brand = getIntent().getStringExtra("tmp_brand");

        TitleView titleView = findViewById(R.id.title_air_auto_fail);
        titleView.setHead(TextUtils.isEmpty(deviceType) || "001".equals(deviceType)
                ? getString(R.string.air_auto_match) : SureLearnA2Activity.remoteTitle(this, deviceType));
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

        TextView state = findViewById(R.id.tv_fail_state);
        TextView tip = findViewById(R.id.tv_fail_tip);
        Button retry = findViewById(R.id.bt_fail_retry);
        state.setText(TextUtils.isEmpty(brand) ? getString(R.string.hand_match_fail)
                : getString(R.string.hand_match_fail_brand, brand));
        tip.setText(R.string.hand_match_fail_tip);
        retry.setText(R.string.air_auto_retry);
        retry.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
