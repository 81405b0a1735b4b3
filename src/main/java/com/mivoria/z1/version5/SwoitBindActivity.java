/*
 * Links the user's account of a third-party TV platform before its devices are synced. The
 * device-adding flow opens it, when the account is not linked yet, with "platform"
 * ("skyworth_tv"), "data" (the platform's authorization page, as the cloud's bind check gave it)
 * and the gateway "ziId". It shows the authorization page; once the user has authorized there,
 * the button opens SwoitSyncActivity for the same ziId, which syncs the account's devices, and
 * this screen closes.
 */
package com.mivoria.z1.version5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class SwoitBindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swoit_bind);
        TitleView titleView = findViewById(R.id.title_swoit_bind);
        titleView.setHead(R.string.swoit_bind_title);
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
        WebView webView = findViewById(R.id.wv_swoit_bind);
        webView.getSettings().setJavaScriptEnabled(true);
        // The platform's pages open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = text("data");
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        }
        findViewById(R.id.bt_swoit_bind_done).setOnClickListener(this);
    }

    private String text(String key) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_swoit_bind_done) {
            Intent intent = new Intent(this, SwoitSyncActivity.class);
            intent.putExtra("ziId", text("ziId"));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
