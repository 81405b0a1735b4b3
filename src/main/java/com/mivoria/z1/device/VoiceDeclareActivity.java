/*
 * Voice declaration of one kind of device: lists what to say to the smart speaker to control it.
 * The device screens open it from their "more" sheet with the device type code as the "tag" extra
 * (for a light also its kind as "lightType", the light's subType "0".."7"). The phrases name the
 * device by its kind; a type without phrases of its own gets the plain on and off ones.
 */
package com.mivoria.z1.device;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class VoiceDeclareActivity extends BaseActivity {

    /** Names of the light kinds by subType, "0" the plain light. */
    private static final int[] LIGHT_NAMES = {R.string.light, R.string.tong_deng, R.string.deng_dai,
            R.string.she_deng, R.string.bi_deng, R.string.diao_deng, R.string.lang_deng, R.string.paiqi_shan};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_declare);
        TitleView titleView = findViewById(R.id.title_voice_declare);
        titleView.setHead(R.string.voice_declare_title);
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
        String tag = getIntent().getStringExtra("tag");
        LinearLayout list = findViewById(R.id.ll_voice_declare);
        for (String phrase : phrases(tag == null ? "" : tag, getIntent().getStringExtra("lightType"))) {
            TextView item = new TextView(this);
            item.setText("“" + phrase + "”");
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(getResources().getColor(R.color.z1_333333));
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            item.setPadding(padding, padding, padding, padding);
            list.addView(item);
        }
    }

    /** What to say for the device type; lightType picks the light's name. */
    private List<String> phrases(String tag, String lightType) {
        List<String> out = new ArrayList<>();
        String name = deviceName(tag, lightType);
        out.add("打开" + name);
        out.add("关闭" + name);
        switch (tag) {
            case "001":
                out.add(name + "温度调到26度");
                out.add(name + "调成制冷模式");
                break;
            case "003":
                out.add(name + "风速调大");
                break;
            case "005":
                out.add(name + "回去充电");
                break;
            case "008":
                out.add("打开客厅的" + name);
                out.add("关闭所有的" + name);
                break;
            case "017":
                out.add("下一首");
                break;
            case "019":
                out.add(name + "上升");
                out.add(name + "下降");
                break;
            case "027":
                out.add(name + "亮度调到50");
                break;
            default:
                break;
        }
        return out;
    }

    private String deviceName(String tag, String lightType) {
        switch (tag) {
            case "001":
                return getString(R.string.air);
            case "003":
                return getString(R.string.fan);
            case "004":
                return getString(R.string.tv);
            case "005":
                return getString(R.string.sweep);
            case "008":
                int kind = 0;
                try {
                    kind = Integer.parseInt(lightType);
                } catch (NumberFormatException e) {
                    // no kind given: a plain light
                }
                return getString(kind >= 0 && kind < LIGHT_NAMES.length ? LIGHT_NAMES[kind] : R.string.light);
            case "009":
                return getString(R.string.curtains);
            case "010":
                return getString(R.string.chazuo);
            case "017":
                return "背景音乐";
            case "019":
                return "晾衣架";
            case "026":
                return "多功能控制器";
            case "027":
                return "宝石精灵";
            case "028":
                return "投影机";
            case "029":
                return "净化器";
            default:
                return "设备";
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
