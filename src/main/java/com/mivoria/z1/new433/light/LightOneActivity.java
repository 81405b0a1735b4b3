/*
 * Lets the user pick one of two switch-panel types before setting up a light, then opens room
 * selection with the choice. Both checkboxes act as one radio group through onClick, and the next
 * button stays disabled until either has been tapped. The gateway and address extras from the
 * launching Intent are passed on unchanged, along with device type "008" and the chosen panel
 * type. Any event bus message closes the page.
 */
package com.mivoria.z1.new433.light;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.version5.ChooseRoomActivity;
import com.mivoria.z1.view.TitleView;

public class LightOneActivity extends BaseActivity {
    private CheckBox cb_position0;
    private CheckBox cb_position1;
    private Button nextConfig;
    private TitleView mTitleView;
    /**
     * Either "0" or "1" after a choice; it stays null until then, but the next button cannot be
     * pressed while it is null.
     */
    private String panelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_one);

        initView();

        initListener();

    }

    /**
     * 消息通知
     *
     * @param eventBusEntity mEvent
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        String mMsg = eventBusEntity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", mMsg);

        // Whatever the event text is, the page closes.
        finish();

    }

    private void initListener() {
        // Both boxes report to this activity's onClick, which keeps exactly one checked.
        cb_position0.setOnClickListener(this);
        cb_position1.setOnClickListener(this);
    }

    private void initView() {
        cb_position0 = (CheckBox) findViewById(R.id.cb_position0);
        cb_position1 = (CheckBox) findViewById(R.id.cb_position1);
        nextConfig = (Button) findViewById(R.id.bt_start_config);
        // This listener is replaced a few lines down by the NoDoubleClickListener, so onClick only
        // ever receives clicks from the two checkboxes.
        nextConfig.setOnClickListener(this);
        nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));;
        nextConfig.setClickable(false);
        // The button starts greyed out and disabled; it is enabled only in onClick.
        nextConfig.setEnabled(false);

        nextConfig.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(LightOneActivity.this, ChooseRoomActivity.class);

                // Requires the "ziId" and "addressId" extras on the launching Intent; if either is
                // missing, toString throws.
                intent.putExtra("ziId",getIntent().getExtras().get("ziId").toString());
                intent.putExtra("addressId",getIntent().getExtras().get("addressId").toString());
                intent.putExtra("deviceType","008");
                intent.putExtra("deviceModel",panelType);

                startActivity(intent);
            }
        });

        mTitleView = (TitleView) findViewById(R.id.title_light_one);
        mTitleView.setHead(R.string.Select_smart_switch_panel_type);
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.clearBackGroud();
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);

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
    }

    @Override
    public void callBackUiThread(Message message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cb_position0:
                // Sets the type, checks this box, unchecks the other, and turns the next button on
                // with its active background; the cb_position1 branch does the same with "1".
                panelType = "0";

                cb_position0.setChecked(true);
                cb_position1.setChecked(false);
                nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_5dp));;
                nextConfig.setClickable(true);
                nextConfig.setEnabled(true);
                break;

            case R.id.cb_position1:
                panelType = "1";

                cb_position1.setChecked(true);
                cb_position0.setChecked(false);
                nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_5dp));;
                nextConfig.setClickable(true);
                nextConfig.setEnabled(true);
                break;
        }
    }
}
