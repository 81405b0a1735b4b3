/*
 * Confirmation screen after a remote key was learned by a hub of the second generation: the hub
 * guides for fans and other remotes, sweepers and TVs or set-top boxes open it when the hub
 * reports success, or when their countdown ends after the hub began saving. It tells the user the
 * key was learned, under the title of the remote's kind, and asks them to try it from the
 * remote's page. The done button closes it; the learn-again link opens the guide for the same key
 * once more and closes this screen, or, when the guide did not pass the remote's device (the
 * sweeper guide passes only the hub), closes it so the key can be chosen again on the remote's
 * page. Extras: "learnGuide", the key (a key name string for types 028, 029, 047 and 057, a number
 * otherwise, as a String or an int); "type", the device type ("003" fan and the default, "004"
 * TV, "005" sweeper, "006" set-top box, "028" projector, "029" purifier, "047" RGB strip, "057"
 * stand-alone air conditioner); "ziId", the hub; and, when the guide has them, "deviceId",
 * "deviceModel", "isTv" (boolean) and "subVersion".
 */
package com.mivoria.z1.devicea2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.devicea2.sweepa2.SweepLearnGuideA2Activity;
import com.mivoria.z1.devicea2.tva2.TvLearnGuideA2Activity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class SureLearnA2Activity extends BaseActivity {
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_learn);
        type = getIntent().getStringExtra("type");
        if (type == null) {
            type = "003";
        }
        initView();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_sure_learn);
        titleView.setHead(remoteTitle(this, type));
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
     * The title of a remote's learning screens by device type, as the guides show it.
     */
    public static String remoteTitle(Context context, String type) {
        switch (type) {
            case "004":
                return context.getString(R.string.tv_learn_guide);
            case "006":
                return "机顶盒遥控学习";
            case "005":
                return context.getString(R.string.sweep_learn_guide);
            case "028":
                return "投影仪遥控器学习";
            case "029":
                return "净化器遥控学习";
            case "047":
                return "RGB灯带遥控学习";
            case "057":
                return "独立空调遥控学习";
            default:
                return context.getString(R.string.fan_learn_guide);
        }
    }

    /**
     * Opens the guide of this remote for the same key with the extras its remote page passes, or
     * closes this screen when the remote's device is not known here.
     */
    private void learnAgain() {
        Object learnGuide = getIntent().getExtras().get("learnGuide");
        String deviceId = getIntent().getStringExtra("deviceId");
        if (deviceId == null || learnGuide == null) {
            finish();
            return;
        }
        Intent intent;
        switch (type) {
            case "004":
            case "006":
                intent = new Intent(this, TvLearnGuideA2Activity.class);
                intent.putExtra("isTv", getIntent().getBooleanExtra("isTv", "004".equals(type)));
                break;
            case "005":
                intent = new Intent(this, SweepLearnGuideA2Activity.class);
                break;
            default:
                intent = new Intent(this, LearnGuideA2Activity.class);
                intent.putExtra("deviceType", type);
                break;
        }
        intent.putExtra("learnGuide", learnGuide.toString());
        intent.putExtra("ziId", getIntent().getStringExtra("ziId"));
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceModel", getIntent().getStringExtra("deviceModel"));
        if (getIntent().getStringExtra("subVersion") != null) {
            intent.putExtra("subVersion", getIntent().getStringExtra("subVersion"));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
