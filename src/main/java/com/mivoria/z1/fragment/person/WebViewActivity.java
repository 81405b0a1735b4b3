/*
 * Hosts a WebView whose page is chosen by the "platform" extra. Most keys map to fixed help pages
 * built from the app id, while some keys take the whole address from an extra or append the stored
 * session id. onCreate calls initView before initListener because initListener uses the layouts
 * initView binds. initView also sets up the title bar, WebView settings and clients, and loads the
 * address only when it has an http or https scheme. After each finished page,
 * callEvaluateJavascript reads the page's status and, on success, hands off to SwoitSyncActivity.
 * For the "find" key it also registers with the WeChat SDK and offers a share menu from the title
 * bar.
 */
package com.mivoria.z1.fragment.person;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ShareBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.SwoitSyncActivity;
import com.mivoria.z1.view.TitleView;

/**
 * 显示网页的Activty
 */
public class WebViewActivity extends BaseActivity implements IWXAPIEventHandler {

    private RelativeLayout instructionRl;     //使用说明
    private RelativeLayout afterServiceRl;    //售后服务

    private TitleView mTitleView;                        //标题
    private WebView webView;
    /**
     * Set in initView from the platform key and reused as the shared and copied link. It stays
     * null when the key matches no case.
     */
    private String loadUrl;
    private String platform;          //根据平台加载不同页面
    /**
     * Created only in the "find" case, which is also the only case that shows the title function
     * icon whose handler uses it.
     */
    private IWXAPI iwxapi;                   //IWXAPI是第三方app和微信通信的openapi接口的借口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sevice_center);

        initView();

        initListener();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // The launching intent must carry a "platform" extra, and the extras Bundle must exist; a
        // missing one throws a NullPointerException here.
        platform = getIntent().getExtras().get("platform").toString();
        instructionRl = findViewById(R.id.rl_instruction);
        afterServiceRl = findViewById(R.id.rl_after_service);

        mTitleView = findViewById(R.id.title_service_center);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                // Without WeChat installed only a toast appears and no menu opens.
                if (!iwxapi.isWXAppInstalled()) {
                    Toast.makeText(WebViewActivity.this, getString(R.string.not_installed_Wechat), Toast.LENGTH_SHORT).show();
                } else {
                    //初始化一个 WXWebpageObject，填写url
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The shared message carries loadUrl, the "title" extra as its title and the
                    // app icon, converted to bytes by PersonFragment.bmpToByteArray, as its
                    // thumbnail.
                    webpage.webpageUrl = loadUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = getIntent().getExtras().get("title").toString();
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.app_lan);
                    msg.thumbData = PersonFragment.bmpToByteArray(thumb, true);
                    //分享到微信会话消息体
                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Each press gets a transaction tag made unique by the current time, as built
                    // in buildTransaction.
                    req.transaction = buildTransaction("Req");
                    req.message = msg;
                    Callback shareCallback=new Callback() {
                        @Override
                        public void callback(int position) {
                            // Position 1 resumes and reloads the WebView, 2 sends to the timeline
                            // scene, 3 sends to a chat session and 4 copies loadUrl to the
                            // clipboard. Positions 2 and 3 reuse the same req and only change its
                            // scene before sending.
                            switch (position) {
                                case 1:
                                    if (webView != null) {
                                        webView.onResume();
                                        // 恢复所有的Timer（计时器）
                                        webView.resumeTimers();
                                        // 重新加载网页
                                        webView.reload();
                                    }
                                    break;
                                case 2:
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                    iwxapi.sendReq(req);
                                    break;
                                case 3:
                                    req.scene = SendMessageToWX.Req.WXSceneSession;
                                    iwxapi.sendReq(req);
                                    break;
                                case 4:
                                    ClipboardManager cmb = (ClipboardManager) UniKongApp.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(loadUrl);
                                    //提取文本字符串。
                                    cmb.getText();
                                    Toast.makeText(WebViewActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    ShareBottomDialog dialog = new ShareBottomDialog(WebViewActivity.this,shareCallback);
                    // The dialog cannot be cancelled. It is pinned to the bottom and stretched to
                    // full width through its window attributes, which are applied before show().
                    dialog.setCancelable(false);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    dialog.show();

                }
            }

            @Override
            public void onFunctionText() {

            }
        });

        webView = findViewById(R.id.webView);
        //js调用android方法
        webView.addJavascriptInterface(new JsObject(), "oauthResult");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAppCacheEnabled(false);
        //support zoom 支持缩放
        webView.getSettings().setDisplayZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setter exists only from Lollipop, hence the version guard.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //Webview在安卓5.0之前默认允许其加载混合网络协议内容
        //在安卓5.0之后，默认不允许加载http与https混合内容，需要设置webview允许其加载混合网络协议内容
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link navigation inside this WebView by loading the url itself and
                // returning true.
                view.loadUrl(url);
                return true;
            }
        });
        final String appId = DifferConstans.APPID_S_VOICE;
        // A key not listed leaves loadUrl null. One key builds the address from
        // NetWorkUrl.getSERVER() and the stored sessionId, falling back to the literal "null" when
        // no session is stored. Two keys take the full address from the "data" or "linkUrl" extra.
        switch (platform) {
            case "mycode":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/code-help.html";
                break;
            case "xiaoai":
                loadUrl = "https://static.appvendor.example/help/intro/xiaoai.html";
                break;
            case "lecheng":
                loadUrl = NetWorkUrl.getSERVER() + "api/thirdDevice/goPayAccessPoint?session=" + SharedpreferencesUtil.get("sessionId", "null");
                break;
            case "tmall":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/intro/tianmao.html";
                break;
            case "register":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/privacy.html";
                break;
            case "model":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/help.html";
                break;
            case "skyworth_tv":
                loadUrl = getIntent().getExtras().get("data").toString();
                break;
            case "heartbeat":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/heartbeat-help.html";
                break;
            case "find":
                // Creates the WeChat API with the app context, passes the launching intent to it
                // with this activity as the event handler, and registers the app id. It then sets
                // the title icon that opens the share menu in onFunction.
                iwxapi = WXAPIFactory.createWXAPI(UniKongApp.appContext, DifferConstans.WX_APP_ID, false);
                iwxapi.handleIntent(WebViewActivity.this.getIntent(), WebViewActivity.this);
                iwxapi.registerApp(DifferConstans.WX_APP_ID);
                mTitleView.setHeadFuntion(R.drawable.icon_device_more);

                loadUrl = getIntent().getExtras().get("linkUrl").toString();
                break;
            case "manager":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/device-help.html";
                break;
            case "userAgreement":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/agreement.html";
                break;
            case "xiaodu":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/intro/xiaodu.html";
                break;
            case "dingdong":
                loadUrl = "https://static.appvendor.example/help/intro/dingdong.html";
                break;
            case "chuangwei":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/intro/chuangwei.html";
                break;
            case "xiaomi":
                loadUrl = "https://static.appvendor.example/help/" + appId + "/intro/mijia.html";
                break;
        }

        // 未知平台时不加载页面
        if (loadUrl != null && (loadUrl.startsWith("http://") || loadUrl.startsWith("https://"))) {
            // The scheme check also applies to addresses taken from extras, so a value starting
            // with file: or javascript: is not loaded.
            webView.loadUrl(loadUrl);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            //获取到网页到标题后替换顶部默认到标题
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title replaces the header once it arrives. A null title keeps the
                // current header.
                if (title != null) {
                    mTitleView.setHead(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            //页面完全加载
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                LogUtils.INSTANCE.i("onPageFinished", s);
                // Runs the status check against the activity's WebView after each finished page,
                // including pages reached through links.
                callEvaluateJavascript(WebViewActivity.this.webView);
            }
        });
    }

    /**
     * Evaluates the page expression "status" and receives its result as a JSON-encoded string. For
     * example, status = "success" arrives as "\"success\"", which contains success and triggers
     * the hand-off. Any result that does not contain success is ignored.
     */
    private void callEvaluateJavascript(WebView webView) {
        final String jsFuncName = "status";
        webView.evaluateJavascript(jsFuncName, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String returnValue) {
                System.out.println("_]onReceiveValue value=" + returnValue);
                if (returnValue.contains("success")) {
                    runOnUiThread(new Runnable() {//必须切换到主线程
                        @Override
                        public void run() {
                            Intent intent = new Intent(WebViewActivity.this, SwoitSyncActivity.class);
                            // The launching intent must carry a "ziId" extra, which is forwarded
                            // to SwoitSyncActivity. finish() then drops this page from the back
                            // stack.
                            intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    class JsObject {
        @Override
        @JavascriptInterface
        public String toString() {
            return "injectedObject";
        }
    }

    @Override
    public void callBackUiThread(Message message) {

    }

    /**
     * Appends the current millisecond count to the type, so "Req" and 12345 give "Req12345". A
     * null type gives just the millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Both WeChat callbacks are empty, so share results are never shown to the user.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // Both rows deliver their clicks to this activity as the listener.
        instructionRl.setOnClickListener(this);
        afterServiceRl.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView's history and consumes the event. Only
        // when there is no history left does it reach the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
