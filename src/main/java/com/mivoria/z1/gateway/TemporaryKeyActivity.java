/*
 * A lock's temporary key: the key itself, until when it works and how many openings it has left,
 * or a line saying there is none or that it has lapsed. The lock's page opens it with the lock's
 * third-party "deviceId" and, when the lock has a key, its "snapKey", its expiry "expireData", its
 * residue count "securityCode" and "isExpire" ("true" once lapsed; only "false" when the lock has
 * no key data). Its button opens TemporaryKeySetActivity for the same deviceId, which asks the
 * cloud for a new key and answers with result code 1009 and the new "snapKey", "expireDate" and
 * "securityCode" (the count asked for), shown here in place of the old key.
 */
package com.mivoria.z1.gateway;

import android.content.Intent;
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
import com.mivoria.z1.view.TitleView;

public class TemporaryKeyActivity extends BaseActivity {
    /** Request code of the key setting screen; it answers with RESULT_KEY. */
    private static final int REQUEST_SET_KEY = 1009;
    private static final int RESULT_KEY = 1009;

    private TextView snapKeyTv, expireTv, residueTv;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_key);
        initView();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_temporary_key_show);
        titleView.setHead(R.string.temporary_key_title);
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
        snapKeyTv = findViewById(R.id.tv_snap_key);
        expireTv = findViewById(R.id.tv_key_expire);
        residueTv = findViewById(R.id.tv_key_residue);

        Bundle extras = getIntent().getExtras();
        deviceId = extra(extras, "deviceId");
        showKey(extra(extras, "snapKey"), extra(extras, "expireData"), extra(extras, "securityCode"),
                "true".equalsIgnoreCase(extra(extras, "isExpire")));

        findViewById(R.id.bt_set_key).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(TemporaryKeyActivity.this, TemporaryKeySetActivity.class);
                intent.putExtra("deviceId", deviceId);
                startActivityForResult(intent, REQUEST_SET_KEY);
            }
        });
    }

    /** An extra as text, whatever type the caller put it in; null when absent. */
    private static String extra(Bundle extras, String key) {
        Object value = extras == null ? null : extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private void showKey(String snapKey, String expireDate, String residue, boolean expired) {
        if (TextUtils.isEmpty(snapKey) || expired) {
            snapKeyTv.setText(expired && !TextUtils.isEmpty(snapKey) ? R.string.temporary_key_expired : R.string.temporary_key_none);
            expireTv.setVisibility(View.GONE);
            residueTv.setVisibility(View.GONE);
            return;
        }
        snapKeyTv.setText(snapKey);
        expireTv.setVisibility(TextUtils.isEmpty(expireDate) ? View.GONE : View.VISIBLE);
        expireTv.setText(getString(R.string.temporary_key_expire, expireDate));
        residueTv.setVisibility(TextUtils.isEmpty(residue) ? View.GONE : View.VISIBLE);
        residueTv.setText(getString(R.string.temporary_key_residue, residue));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_KEY && resultCode == RESULT_KEY && data != null) {
            showKey(data.getStringExtra("snapKey"), data.getStringExtra("expireDate"),
                    data.getStringExtra("securityCode"), false);
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
