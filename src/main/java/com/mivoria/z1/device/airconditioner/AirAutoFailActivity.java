/*
 * Failure screen of a hub's infrared learning: the learning guides open it when the hub reports
 * that it got no usable signal for the key, and the air conditioner's automatic recognition opens
 * it when no code set was recognised. It names the remote (by "tag", the device type: "001" or
 * none for the air conditioner's recognition, "003" fan, "004" TV or set-top box, "005" sweeper,
 * "028" projector, "029" purifier, "047" RGB strip, "057" stand-alone air conditioner), gives the
 * usual causes, and its retry button or the back arrow close it: the guide that opened it has
 * finished, so the user is back on the remote's page, still in learning, to press the key again.
 * The other extras ("ziId", "learnGuide", "deviceId", "deviceModel", "isTv", "subVersion") tell
 * which hub and key failed; this screen does not need them.
 */
package com.mivoria.z1.device.airconditioner;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.devicea2.SureLearnA2Activity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class AirAutoFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_auto_fail);
        initView();
    }

    private void initView() {
        String tag = getIntent().getStringExtra("tag");
        // The air conditioner's recognition matches a whole code set; every other tag learns a key.
        boolean recognition = tag == null || "001".equals(tag);

        TitleView titleView = findViewById(R.id.title_air_auto_fail);
        titleView.setHead(recognition ? getString(R.string.air_auto_match) : SureLearnA2Activity.remoteTitle(this, tag));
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
        state.setText(recognition ? R.string.air_auto_fail : R.string.learn_fail);
        tip.setText(recognition ? R.string.air_auto_fail_tip : R.string.learn_fail_tip);
        retry.setText(recognition ? R.string.air_auto_retry : R.string.learn_again);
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
