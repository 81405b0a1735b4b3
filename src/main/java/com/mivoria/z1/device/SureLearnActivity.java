/*
 * Confirmation screen after a remote key was learned by a hub (the fan and sweeper learning guides
 * open it when the hub reports success, or when their countdown ends after the hub began saving).
 * It says which key of which remote was learned and asks the user to try it from the remote's
 * page. The done button closes it; the learn-again link opens the learning guide for the same key
 * once more, since the hub keeps only the last code it learned for a key, and closes this screen.
 * Extras, as the guides pass them: "learnGuide", the key number (int); "type", the device type
 * ("003" fan, "005" sweeper); "ziId", the hub; "deviceId" and "deviceModel", the remote's device.
 */
package com.mivoria.z1.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.device.sweep.SweepLearnGuideActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class SureLearnActivity extends BaseActivity {
    /**
     * Key labels of the fan remote by key number 1 to 7, as the fan guide numbers them.
     */
    private static final int[] FAN_KEYS = {R.string.open, R.string.shake_head, R.string.wind_speed_add,
            R.string.time, R.string.wind_type, R.string.close, R.string.wind_speed_reduce};
    /**
     * Key labels of the sweeper remote by key number 1 to 8, as the sweeper guide numbers them.
     */
    private static final int[] SWEEP_KEYS = {R.string.Switch, R.string.key_up, R.string.key_down,
            R.string.key_left, R.string.key_right, R.string.key_charge, R.string.Edgeways_mode,
            R.string.Strong_mode};

    private int learnGuide;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_learn);
        learnGuide = getIntent().getIntExtra("learnGuide", 0);
        type = getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        boolean sweeper = "005".equals(type);
        TitleView titleView = findViewById(R.id.title_sure_learn);
        titleView.setHead(sweeper ? R.string.sweep_learn_guide : R.string.fan_learn_guide);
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

        int[] keys = sweeper ? SWEEP_KEYS : FAN_KEYS;
        TextView learnedKey = findViewById(R.id.tv_learned_key);
        if (learnGuide >= 1 && learnGuide <= keys.length) {
            learnedKey.setText(getString(R.string.learned_key, getString(keys[learnGuide - 1])));
        } else {
            learnedKey.setText(R.string.learn_success);
        }

        findViewById(R.id.bt_sure_learn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_learn_again).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                learnAgain();
            }
        });
    }

    /**
     * Opens the guide of this remote for the same key, with the extras the remote's page passes.
     */
    private void learnAgain() {
        Intent intent = new Intent(this, "005".equals(type) ? SweepLearnGuideActivity.class : LearnGuideActivity.class);
        intent.putExtra("learnGuide", learnGuide);
        intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
        intent.putExtra("deviceType", type);
        intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
        intent.putExtra("deviceModel", getIntent().getStringExtra("deviceModel"));
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
