/*
 * First step of setting up a remote of the chosen brand on a hub, after the brand list: it names
 * the brand and the kind of device and asks the user to switch the device on and set the hub
 * facing it, then its next button goes on to matching the brand's code sets, where the hub sends
 * each candidate code to the device until it responds. The matching screen
 * (devicea2.fana2.FanMatchA2Activity) comes into the build with the app's core, so it is named
 * here by its class name; until then the next button only says that matching is not available.
 * The adding flow ends with an EventBusEntity ("关闭") once the device is added, which closes
 * this screen too. Extras, as the brand list and the matching screen pass them: "brandId",
 * "brandName", "fanStateTag" ("0": the remote's page opens in learning once it is added), "ziId",
 * the hub, "deviceType", and optionally "rid", all handed on to the matching screen.
 */
package com.mivoria.z1.devicea2.fana2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

public class FanStepOneActivity extends BaseActivity {
    /**
     * The screen that matches the brand's code sets, part of the app's core.
     */
    static final String MATCH_SCREEN = "com.mivoria.z1.devicea2.fana2.FanMatchA2Activity";

    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_step_one);
        deviceType = getIntent().getStringExtra("deviceType");
        initView();
    }

    private void initView() {
        String kind = kindName(deviceType);
        TitleView titleView = findViewById(R.id.title_fan_step_one);
        titleView.setHead(getString(R.string.add_remote_device, kind));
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
        TextView brand = findViewById(R.id.tv_step_brand);
        brand.setText(getIntent().getStringExtra("brandName") + kind);
        findViewById(R.id.bt_step_next).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                toMatch();
            }
        });
    }

    /**
     * The kind of device a type code stands for, as the remote screens name it.
     */
    private static String kindName(String deviceType) {
        if (deviceType == null) {
            return "设备";
        }
        switch (deviceType) {
            case "001":
                return "空调";
            case "003":
                return "风扇";
            case "004":
                return "电视";
            case "005":
                return "扫地机";
            case "006":
                return "机顶盒";
            case "028":
                return "投影仪";
            case "029":
                return "净化器";
            default:
                return "设备";
        }
    }

    private void toMatch() {
        Intent intent = new Intent();
        intent.setClassName(this, MATCH_SCREEN);
        intent.putExtra("brandId", getIntent().getStringExtra("brandId"));
        intent.putExtra("brandName", getIntent().getStringExtra("brandName"));
        intent.putExtra("fanStateTag", getIntent().getStringExtra("fanStateTag"));
        intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
        intent.putExtra("deviceType", deviceType);
        if (getIntent().getStringExtra("rid") != null) {
            intent.putExtra("rid", getIntent().getStringExtra("rid"));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(getString(R.string.match_unavailable));
        }
    }

    /**
     * The adding flow is over (the device was added, or the flow was left).
     */
    public void onEventMainThread(EventBusEntity event) {
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
