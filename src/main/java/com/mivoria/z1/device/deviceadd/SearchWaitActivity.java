/*
 * Shown once a Wi-Fi search has bound at least one device to the house: the device is added and
 * comes online by itself within a minute or so, and the done button (or back) closes the screen.
 * The search screen opens it without extras and has already closed the adding flow. Once it
 * closes, the main screen is told (QureyBindEntity "SearchWaitActivity") to ask whether the house
 * now holds devices to bind.
 */
package com.mivoria.z1.device.deviceadd;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.QureyBindEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

public class SearchWaitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_wait);
        TitleView titleView = findViewById(R.id.title_search_wait);
        titleView.setHead(R.string.add_device);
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
        findViewById(R.id.bt_search_wait_done).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new QureyBindEntity("SearchWaitActivity"));
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
