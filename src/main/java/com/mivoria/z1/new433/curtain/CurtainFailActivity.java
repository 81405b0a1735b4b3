/*
 * Help screen of a curtain's second adding step (the open, close and stop test of the codes the
 * gateway learned): its help icon opens it when the curtain does not move as the buttons say. It
 * gives the usual causes of a bad learning and offers to learn again: the retry button closes the
 * test step (CloseActivityEntity naming it, the close event the step listens for) and this screen,
 * so the user is back on the learning step, which stays open under the test step, to learn the
 * curtain's remote anew. The back arrow only closes this screen, back to the test. Extras (as the
 * test step passes them): "largeClass" ("1" a sheer curtain, else a curtain), "ziId",
 * "addressId", "deviceAddress", "isFirst".
 */
package com.mivoria.z1.new433.curtain;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.CloseActivityEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

public class CurtainFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_auto_fail);
        initView();
    }

    /** The test step that opened this screen, by the simple name its close handler compares. */
    protected String testStep() {
        return "CurtainsStepTwoActivity";
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_air_auto_fail);
        titleView.setHead("1".equals(getIntent().getStringExtra("largeClass")) ? R.string.add_smart_c_screen : R.string.add_smart_c);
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
        state.setText(R.string.curtain_fail_state);
        tip.setText(R.string.curtain_fail_tip);
        retry.setText(R.string.learn_again);
        retry.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                EventBus.getDefault().post(new CloseActivityEntity(testStep()));
                finish();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
