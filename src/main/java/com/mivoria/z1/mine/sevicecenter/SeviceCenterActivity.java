/*
 * The service centre of the person page. Opened plain, it lists two rows, the user guide and the
 * after-sales service; a tap shows that help page of the app (by its APPID_S_VOICE) in the web view
 * below the title, and back returns to the rows. Opened with the "platform" extra "lecheng" (the
 * pay row), it shows the camera platform's pay page for the signed-in session at once; back then
 * closes the screen.
 */
package com.mivoria.z1.mine.sevicecenter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;

//服务中心
public class SeviceCenterActivity extends BaseActivity {
    private static final String HELP_SITE = "https://static.appvendor.example/help/";

    private TitleView mTitleView;
    private View instructionRl;
    private View afterServiceRl;
    private WebView webView;
    /** True while the rows show; false while a page shows. */
    private boolean showingRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sevice_center);
        mTitleView = findViewById(R.id.title_service_center);
        instructionRl = findViewById(R.id.rl_instruction);
        afterServiceRl = findViewById(R.id.rl_after_service);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });
        instructionRl.setOnClickListener(this);
        afterServiceRl.setOnClickListener(this);
        Object platform = getIntent().getExtras() == null ? null : getIntent().getExtras().get("platform");
        if ("lecheng".equals(platform)) {
            mTitleView.setHead(R.string.service_center_pay);
            showPage(NetWorkUrl.getSERVER() + "api/thirdDevice/goPayAccessPoint?session=" + SharedpreferencesUtil.get("sessionId", "null"));
        } else {
            showRows();
        }
    }

    private void showRows() {
        showingRows = true;
        mTitleView.setHead(R.string.service_center);
        instructionRl.setVisibility(View.VISIBLE);
        afterServiceRl.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showPage(String url) {
        showingRows = false;
        instructionRl.setVisibility(View.GONE);
        afterServiceRl.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_instruction) {
            mTitleView.setHead(R.string.service_center_instruction);
            showPage(HELP_SITE + DifferConstans.APPID_S_VOICE + "/help.html");
        } else if (v.getId() == R.id.rl_after_service) {
            mTitleView.setHead(R.string.service_center_after_service);
            showPage(HELP_SITE + DifferConstans.APPID_S_VOICE + "/service.html");
        }
    }

    @Override
    public void onBackPressed() {
        Object platform = getIntent().getExtras() == null ? null : getIntent().getExtras().get("platform");
        if (!showingRows && !"lecheng".equals(platform)) {
            showRows();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
