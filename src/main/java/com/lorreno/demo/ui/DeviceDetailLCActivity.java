/*
 * The detail screen of a device of the camera platform (a camera, or a lock with a camera): a
 * header with the back button, a title and an operate bar, the pages in fr_content, and a
 * loading cover. It opens on DeviceDetailLockFragment, which gets this screen's extras as its
 * arguments ("deviceDetail", the device; "list"; and "deviceId", "addressId", "id", which it also
 * reads from this screen's intent); that page sets the title and hides the operate bar, and adds
 * its name, version and alarm-plan pages over itself. Back leaves the page on top, then the
 * screen. When the page unbinds the device, the result is RESULT_OK with "DHDEVICE_UNBIND" true.
 */
package com.lorreno.demo.ui;

import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;

public class DeviceDetailLCActivity extends BaseActivity {
    /** The header's operate bar, which a page shows when it has actions of its own. */
    public LinearLayout llOperate;
    public TextView tvTitle;
    /** Covers the pages while a page waits for the platform. */
    public RelativeLayout rlLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail_lc);
        llOperate = findViewById(R.id.ll_lc_operate);
        tvTitle = findViewById(R.id.tv_lc_title);
        rlLoading = findViewById(R.id.rl_lc_loading);
        findViewById(R.id.iv_lc_back).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            DeviceDetailLockFragment page = DeviceDetailLockFragment.newInstance();
            page.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().add(R.id.fr_content, page).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
