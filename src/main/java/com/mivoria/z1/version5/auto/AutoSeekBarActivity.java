/*
 * Sets the number of a device condition: how it compares ("低于" <, "等于" =, "高于" >) and the
 * number on a seek bar, a temperature for an air conditioner (deviceType "001", 16 to 30 ℃), a
 * brightness for a light ("008", 1 to 100 %), else a percentage (0 to 100 %). Callers start it
 * for a result with "deviceType", "position" (the row, as text), and the "symbol" and "value" to
 * start from (a missing or unknown symbol starts at "<", a missing or bad value at 26 ℃ or 50 %).
 * The title's save hands back "symbol", "value" and the same "position"; back leaves without a
 * result.
 */
package com.mivoria.z1.version5.auto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class AutoSeekBarActivity extends BaseActivity {
    private RadioGroup symbolRg;
    private TextView valueTv;
    private int min, max, value;
    private String unit;
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_seek_bar);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        String deviceType = intent.getStringExtra("deviceType");
        position = intent.getStringExtra("position");
        int def;
        if ("001".equals(deviceType)) {
            min = 16;
            max = 30;
            def = 26;
            unit = "℃";
        } else if ("008".equals(deviceType)) {
            min = 1;
            max = 100;
            def = 50;
            unit = "%";
        } else {
            min = 0;
            max = 100;
            def = 50;
            unit = "%";
        }
        value = Math.max(min, Math.min(max, parse(intent.getStringExtra("value"), def)));

        TitleView titleView = findViewById(R.id.title_auto_seek_bar);
        titleView.setHead("001".equals(deviceType) ? "温度" : "008".equals(deviceType) ? "亮度" : "百分比");
        titleView.setHeadFuntionTxtAndSise16("保存");
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                save();
            }

            @Override
            public void onFunctionText() {
            }
        });

        symbolRg = findViewById(R.id.rg_symbol);
        String symbol = intent.getStringExtra("symbol");
        if ("=".equals(symbol)) {
            symbolRg.check(R.id.rb_equal);
        } else if (">".equals(symbol)) {
            symbolRg.check(R.id.rb_greater);
        } else {
            symbolRg.check(R.id.rb_less);
        }

        valueTv = findViewById(R.id.tv_seek_value);
        ((TextView) findViewById(R.id.tv_seek_min)).setText(min + unit);
        ((TextView) findViewById(R.id.tv_seek_max)).setText(max + unit);
        SeekBar seekBar = findViewById(R.id.sb_auto_value);
        seekBar.setMax(max - min);
        seekBar.setProgress(value - min);
        valueTv.setText(value + unit);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value = min + progress;
                valueTv.setText(value + unit);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private static int parse(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            return (int) Math.round(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void save() {
        int checked = symbolRg.getCheckedRadioButtonId();
        String symbol = checked == R.id.rb_equal ? "=" : checked == R.id.rb_greater ? ">" : "<";
        Intent data = new Intent();
        data.putExtra("symbol", symbol);
        data.putExtra("value", String.valueOf(value));
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
