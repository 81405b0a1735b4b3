/*
 * The last screen of adding a device by code or by Wi-Fi pairing: it tells the user that adding
 * is over and goes back with its done button or the back arrow. The screens before it have
 * already closed the adding flow (an EventBusEntity "关闭") and finished, so nothing is sent back.
 * Extras, all optional: "deviceSN", a line shown under the headline when not empty (code scans
 * of type "000" put the server's answer there); "deviceCode", shown as the device's code when not
 * empty; "addressId", the room the device went to, named from AddressNameUtil. The pairing screen
 * also passes deviceId, deviceType, deviceModel and subType, which this screen does not need.
 */
package com.mivoria.z1.gateway;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.view.TitleView;

public class AddLCSafeCompleteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lc_safe_complete);
        initView();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_lc_safe_complete);
        titleView.setHead(R.string.lc_safe_complete_title);
        titleView.clearBackGroud();
        titleView.setHeadColor(Color.BLACK);
        titleView.setBackFuntion(R.drawable.icon_nav_back_black);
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

        showIfGiven(findViewById(R.id.tv_complete_note), getIntent().getStringExtra("deviceSN"), null);
        showIfGiven(findViewById(R.id.tv_complete_code), getIntent().getStringExtra("deviceCode"),
                R.string.lc_safe_complete_code);
        String addressId = getIntent().getStringExtra("addressId");
        showIfGiven(findViewById(R.id.tv_complete_position),
                TextUtils.isEmpty(addressId) ? null : AddressNameUtil.getAddressName(addressId),
                R.string.lc_safe_complete_position);

        findViewById(R.id.bt_complete).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the text, in the given format when there is one, or hides the line when it is empty.
     */
    private void showIfGiven(TextView line, String text, Integer formatId) {
        if (TextUtils.isEmpty(text)) {
            line.setVisibility(View.GONE);
            return;
        }
        line.setVisibility(View.VISIBLE);
        line.setText(formatId == null ? text : getString(formatId, text));
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
