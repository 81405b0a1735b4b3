/*
 * Lets the user pick one of three gateway types, then opens a room picker for the new device. Each
 * checkbox click sets addNum, unchecks the other two so they act as a single choice, and enables
 * the next button, which starts greyed and disabled. The next button sends deviceType "022",
 * addNum as deviceModel and the houseId extra on to the room picker. It opens the floor-aware
 * picker when the launching intent carries a non-empty floorList. Any EventBusEntity that arrives
 * closes this screen.
 */
package com.mivoria.z1.gateway;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.floor.ChooseRoomInFloorActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.version5.ChooseRoomActivity;
import com.mivoria.z1.view.TitleView;

public class GatewayTypeActivity extends BaseActivity {

    private CheckBox cb_position0, cb_position1, cb_position2;
    private ImageView panelOneIv, panelTwoIv, panelThreeIv;
    private TitleView mTitleView;
    private Button nextConfig; //下一步
    /**
     * This is sent as deviceModel. It stays null until a checkbox is clicked, which is why the
     * next button starts disabled.
     */
    private String addNum;

    /**
     * Finishes on every EventBusEntity whatever its message; the message is only logged.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        finish();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_type);
        initView();
        initListener();
    }

    /**
     * Passing this means the activity must be a View.OnClickListener through BaseActivity, and
     * each click is routed to onClick by view id.
     */
    private void initListener() {
        cb_position0.setOnClickListener(this);
        cb_position1.setOnClickListener(this);
        cb_position2.setOnClickListener(this);
    }

    private void initView() {
        cb_position0 = findViewById(R.id.cb_position0);
        cb_position1 = findViewById(R.id.cb_position1);
        cb_position2 = findViewById(R.id.cb_position2);

        panelOneIv = findViewById(R.id.iv_panel_one);
        panelTwoIv = findViewById(R.id.iv_panel_two);
        panelThreeIv = findViewById(R.id.iv_panel_three);

        nextConfig = findViewById(R.id.bt_start_config);         //下一步
        // The NoDoubleClickListener set just below replaces this listener, so clicks on the next
        // button never reach onClick.
        nextConfig.setOnClickListener(this);
        nextConfig.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.btn_round_e3e3e3_5dp));
        // The button stays disabled until a type is chosen, so addNum is always set before the
        // intent below is built.
        nextConfig.setClickable(false);
        nextConfig.setEnabled(false);
        nextConfig.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent;
                // floorList may be missing or empty, and then ChooseRoomActivity opens instead.
                // houseId, by contrast, must be present, or toString throws.
                if (getIntent().getExtras().get("floorList") != null && !TextUtils.isEmpty(getIntent().getExtras().get("floorList").toString())) {
                    intent = new Intent(GatewayTypeActivity.this, ChooseRoomInFloorActivity.class);
                    intent.putExtra("floorList", getIntent().getExtras().get("floorList").toString());
                } else {
                    intent = new Intent(GatewayTypeActivity.this, ChooseRoomActivity.class);
                }
                intent.putExtra("houseTypeName", "房间选择");
                intent.putExtra("deviceType", "022");
                intent.putExtra("deviceModel", addNum);
                intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                startActivity(intent);

            }
        });


        //标题
        mTitleView = findViewById(R.id.title_light_one);
        mTitleView.setHead("选择网关类型");
        mTitleView.clearBackGroud();
        //设置标题
        mTitleView.setHeadColor(Color.BLACK);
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

    public void onClick(View v) {
        switch (v.getId()) {
            // cb_position0, cb_position1 and cb_position2 set addNum to "1", "2" and "3". Each
            // branch also enables the next button and gives it the active background.
            case R.id.cb_position0:
                addNum = "1";
                cb_position0.setChecked(true);
                cb_position1.setChecked(false);
                cb_position2.setChecked(false);
                nextConfig.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_round_5dp));
                nextConfig.setClickable(true);
                nextConfig.setEnabled(true);
                break;
            case R.id.cb_position1:
                addNum = "2";
                cb_position1.setChecked(true);
                cb_position0.setChecked(false);
                cb_position2.setChecked(false);
                nextConfig.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_round_5dp));
                nextConfig.setClickable(true);
                nextConfig.setEnabled(true);
                break;
            case R.id.cb_position2:
                addNum = "3";
                cb_position1.setChecked(false);
                cb_position0.setChecked(false);
                cb_position2.setChecked(true);
                nextConfig.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_round_5dp));
                nextConfig.setClickable(true);
                nextConfig.setEnabled(true);
                break;

            default:
                break;
        }
    }

    /**
     * Left empty because this screen sends no requests, so no Message ever needs handling.
     */
    @Override
    public void callBackUiThread(Message msg) {

    }
}
