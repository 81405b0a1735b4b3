/*
 * Failure screen of a gateway's search for wireless devices: the timed search
 * (YblLightSearchActivity, "from" "009", "010" or its name), the search for hangers, strips and
 * sensors (FSKSearchActivity, "from" "FskListActivity") and the search by hand
 * (YblHandSearchActivity, "from" its name) open it when nothing of the kind was found, and close.
 * It gives the usual causes, and "重新搜索" opens the search it came from again with all it was
 * given ("ziId", "deviceAddress", "deviceModel", "deviceType", "subType", "version", "floor"...)
 * and closes; the back arrow only closes it.
 */
package com.mivoria.z1.ybl.light;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.version5.clotheshanger.FSKSearchActivity;
import com.mivoria.z1.view.TitleView;

public class YblLightSearchFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_auto_fail);
        initView();
    }

    private void initView() {
        String deviceType = getIntent().getStringExtra("deviceType");
        TitleView titleView = findViewById(R.id.title_air_auto_fail);
        titleView.setHead("009".equals(deviceType) ? R.string.add_smart_c : "010".equals(deviceType) ? R.string.Add_socket : R.string.add_device);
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
        ((TextView) findViewById(R.id.tv_fail_state)).setText(R.string.ybl_search_fail);
        ((TextView) findViewById(R.id.tv_fail_tip)).setText(R.string.ybl_search_fail_tip);
        Button retry = findViewById(R.id.bt_fail_retry);
        retry.setText(R.string.ybl_search_again);
        retry.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                searchAgain();
            }
        });
    }

    private void searchAgain() {
        String from = getIntent().getStringExtra("from");
        Class<?> search;
        if ("FskListActivity".equals(from)) {
            search = FSKSearchActivity.class;
        } else if ("YblHandSearchActivity".equals(from)) {
            search = YblHandSearchActivity.class;
        } else {
            search = YblLightSearchActivity.class;
        }
        Intent intent = new Intent(this, search);
        intent.putExtras(getIntent());
        intent.removeExtra("from");
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
