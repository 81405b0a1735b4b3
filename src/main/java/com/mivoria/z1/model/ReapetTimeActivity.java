/*
 * The repeat-days picker of a timed scene mode: seven rows, Monday to Sunday, each with a check
 * box. Callers start it for a result (request 1012) and may pass "repeatTime", the current mask of
 * seven '0'/'1' characters, Monday first ("1000100" is Monday and Friday), which ticks those rows.
 * The title's confirm button hands back "week", the new mask, and "modelRepeat", the days as
 * they read ("周一  周五", or "每天", "工作日", "周末"); with no day ticked "modelRepeat" is empty
 * and "week" is "0000000", which callers show as a one-time run. Back leaves without a result,
 * so the caller keeps what it had.
 */
package com.mivoria.z1.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class ReapetTimeActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] ROW_IDS = {R.id.rl_week_1, R.id.rl_week_2, R.id.rl_week_3,
            R.id.rl_week_4, R.id.rl_week_5, R.id.rl_week_6, R.id.rl_week_7};
    private static final int[] CHECK_IDS = {R.id.cb_week_1, R.id.cb_week_2, R.id.cb_week_3,
            R.id.cb_week_4, R.id.cb_week_5, R.id.cb_week_6, R.id.cb_week_7};
    private static final int[] DAY_NAMES = {R.string.repeat_week_1, R.string.repeat_week_2,
            R.string.repeat_week_3, R.string.repeat_week_4, R.string.repeat_week_5,
            R.string.repeat_week_6, R.string.repeat_week_7};

    private final CheckBox[] dayCbs = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reapet_time);
        initView();
    }

    private void initView() {
        TitleView mTitleView = findViewById(R.id.title_repeat_time);
        mTitleView.setHead(R.string.repeat_time_title);
        mTitleView.setHeadFuntionTxt(R.string.sure);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                sure();
            }

            @Override
            public void onFunctionText() {
            }
        });
        for (int i = 0; i < 7; i++) {
            findViewById(ROW_IDS[i]).setOnClickListener(this);
            dayCbs[i] = findViewById(CHECK_IDS[i]);
        }
        // A preset that is not exactly seven characters is ignored and every box starts unticked.
        String repeatTime = getIntent().getStringExtra("repeatTime");
        if (repeatTime != null && repeatTime.length() == 7) {
            for (int i = 0; i < 7; i++) {
                dayCbs[i].setChecked(repeatTime.charAt(i) == '1');
            }
        }
    }

    /**
     * A tap anywhere on a row toggles its box; the box itself toggles on its own.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < 7; i++) {
            if (v.getId() == ROW_IDS[i]) {
                dayCbs[i].setChecked(!dayCbs[i].isChecked());
                return;
            }
        }
    }

    private void sure() {
        Intent intent = new Intent();
        String week = getWeek();
        intent.putExtra("week", week);
        intent.putExtra("modelRepeat", getRepeatName(week));
        setResult(RESULT_OK, intent);
        finish();
    }

    private String getWeek() {
        StringBuilder week = new StringBuilder();
        for (CheckBox cb : dayCbs) {
            week.append(cb.isChecked() ? '1' : '0');
        }
        return week.toString();
    }

    /**
     * Every day, Monday to Friday and the weekend have a name of their own; other choices list
     * the days in order, two spaces apart.
     */
    private String getRepeatName(String week) {
        switch (week) {
            case "0000000":
                return "";
            case "1111111":
                return getString(R.string.repeat_every_day);
            case "1111100":
                return getString(R.string.repeat_work_day);
            case "0000011":
                return getString(R.string.repeat_weekend);
            default:
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    if (week.charAt(i) == '1') {
                        if (name.length() > 0) {
                            name.append("  ");
                        }
                        name.append(getString(DAY_NAMES[i]));
                    }
                }
                return name.toString();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
