/*
 * The mode picker of a timed scene mode: the four preset modes (home, away, sleep, wake-up) in
 * rows, the current one ticked. Callers start it for a result (request 132) with "modelNow", the
 * name of the mode they show. A tap on a row hands back "modelSelect", that mode's name exactly
 * as callers map it back to a mode type ("回家模式" is 1 ... "起床模式" is 4), and closes the
 * screen. Back leaves without a result, so the caller keeps its mode.
 */
package com.mivoria.z1.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class ModelSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final int[] ROW_IDS = {R.id.rl_model_1, R.id.rl_model_2, R.id.rl_model_3,
            R.id.rl_model_4};
    private static final int[] CHECK_IDS = {R.id.iv_model_check_1, R.id.iv_model_check_2,
            R.id.iv_model_check_3, R.id.iv_model_check_4};
    /**
     * In mode-type order: index 0 is type 1.
     */
    private static final int[] MODEL_NAMES = {R.string.model_select_home,
            R.string.model_select_away, R.string.model_select_sleep, R.string.model_select_wake};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_select);
        initView();
    }

    private void initView() {
        TitleView mTitleView = findViewById(R.id.title_model_select);
        mTitleView.setHead(R.string.model_select_title);
        mTitleView.setHeadFuntionTxtGone();
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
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
        // Only a name that matches one of the four ticks a row; an empty or other name ticks none.
        String modelNow = getIntent().getStringExtra("modelNow");
        for (int i = 0; i < ROW_IDS.length; i++) {
            findViewById(ROW_IDS[i]).setOnClickListener(this);
            boolean now = modelNow != null && modelNow.trim().equals(getString(MODEL_NAMES[i]));
            ImageView check = findViewById(CHECK_IDS[i]);
            check.setVisibility(now ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (v.getId() == ROW_IDS[i]) {
                Intent intent = new Intent();
                intent.putExtra("modelSelect", getString(MODEL_NAMES[i]));
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
