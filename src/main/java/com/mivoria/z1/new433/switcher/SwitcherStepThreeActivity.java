/*
 * Lets the user pick one of six icon options for a socket, keeping the choice in plugType and
 * showing a mark only under the chosen icon. Intent extras read in initView decide, through
 * isFirst, which of two private routines the confirm button calls. callBackUiThread then reacts to
 * result codes by chaining to addPlugEntity, showing a toast, or hiding the loading dialog and
 * closing the screen. initView must run before initListener, because the listeners are attached to
 * views that initView looks up.
 */
package com.mivoria.z1.new433.switcher;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

/**
 * 开关 - 种类选择
 */

public class SwitcherStepThreeActivity extends BaseActivity {
    private TitleView mTitleView;
    private String ziId;
    private String addressId;
    private String offInfrared;
    private String onInfrared;
    private boolean isFirst;
    private LoadingDialog mLoadingDialog;
    private Button mButton;
    private ImageView chazuoIv;
    private ImageView taidengIv;
    private ImageView chudianIv;
    private ImageView reshuihuIv;
    private ImageView qunuanqiIv;
    private ImageView dwxIv;
    /**
     * Defaults to "0", the same value the iv_nothing icon sets, so confirming without tapping any
     * icon keeps that choice.
     */
    private String plugType = "0";

    /**
     * Selection marks, one per icon; every icon branch in onClick makes exactly one of them
     * VISIBLE and the other five GONE.
     */
    private ImageView chazuoMark;
    private ImageView taidengMark;
    private ImageView chudianMark;
    private ImageView reshuihuMark;
    private ImageView qunuanqiMark;
    private ImageView dwxMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_switch_type);
        // Views are found before listeners are attached; reversing these calls would hand null
        // views to initListener.
        initView();
        initListener();
    }

    private void initView() {

        // isFirst is true only when the string form of the "isFirst" extra is exactly "1", so "0"
        // or any other value gives false. The extra must be present, since toString is called on
        // it.
        if (getIntent().getExtras().get("isFirst").toString().equals("1")) {
            isFirst = true;
        } else {
            isFirst = false;
        }
        // These extras are cast to String, so each must be a String or absent.
        offInfrared = (String) getIntent().getExtras().get("offInfrared");
        onInfrared = (String) getIntent().getExtras().get("onInfrared");
        ziId = (String) getIntent().getExtras().get("ziId");
        addressId = (String) getIntent().getExtras().get("addressId");

        // ziId is read again through toString, which also accepts a non-String extra but requires
        // it to be present; this value replaces the cast above.
        ziId = getIntent().getExtras().get("ziId").toString();


        mButton = (Button) findViewById(R.id.bt_sure_config);

        chazuoIv = (ImageView) findViewById(R.id.iv_nothing);
        taidengIv = (ImageView) findViewById(R.id.iv_taideng);
        chudianIv = (ImageView) findViewById(R.id.iv_chudian);
        reshuihuIv = (ImageView) findViewById(R.id.iv_reshuihu);
        qunuanqiIv = (ImageView) findViewById(R.id.iv_qunuanqi);
        dwxIv = (ImageView) findViewById(R.id.iv_dwx);

        chazuoMark = (ImageView) findViewById(R.id.iv_nothing_mark);
        taidengMark = (ImageView) findViewById(R.id.iv_taideng_mark);
        chudianMark = (ImageView) findViewById(R.id.iv_chudian_mark);
        reshuihuMark = (ImageView) findViewById(R.id.iv_reshuihu_mark);
        qunuanqiMark = (ImageView) findViewById(R.id.iv_qunuanqi_mark);
        dwxMark = (ImageView) findViewById(R.id.iv_dwx_mark);

        mTitleView = (TitleView) findViewById(R.id.title_switcher_three);
        mTitleView.setHead(R.string.Add_socket);
        // Only the back action does anything, and it closes this screen.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onBack() {
                finish();
            }
        });
    }

    /**
     * The activity itself is the listener for all seven views, so every tap is routed to onClick
     * and told apart by view id.
     */
    private void initListener() {
        chazuoIv.setOnClickListener(this);
        taidengIv.setOnClickListener(this);
        chudianIv.setOnClickListener(this);
        reshuihuIv.setOnClickListener(this);
        qunuanqiIv.setOnClickListener(this);
        dwxIv.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure_config:
                //选择类型添加
                if (isFirst) {
                    addChildDevice(ziId, "010", "未知品牌");
                } else {
                    addPlugEntity();
                }
                break;
            case R.id.iv_chudian:
                plugType = "2";
                chazuoMark.setVisibility(View.GONE);
                taidengMark.setVisibility(View.GONE);
                chudianMark.setVisibility(View.VISIBLE);
                reshuihuMark.setVisibility(View.GONE);
                qunuanqiMark.setVisibility(View.GONE);
                dwxMark.setVisibility(View.GONE);
                break;
            case R.id.iv_dwx:
                plugType = "6";
                chazuoMark.setVisibility(View.GONE);
                taidengMark.setVisibility(View.GONE);
                chudianMark.setVisibility(View.GONE);
                reshuihuMark.setVisibility(View.GONE);
                qunuanqiMark.setVisibility(View.GONE);
                dwxMark.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_nothing:
                plugType = "0";
                chazuoMark.setVisibility(View.VISIBLE);
                taidengMark.setVisibility(View.GONE);
                chudianMark.setVisibility(View.GONE);
                reshuihuMark.setVisibility(View.GONE);
                qunuanqiMark.setVisibility(View.GONE);
                dwxMark.setVisibility(View.GONE);
                break;
            case R.id.iv_qunuanqi:
                plugType = "5";
                chazuoMark.setVisibility(View.GONE);
                taidengMark.setVisibility(View.GONE);
                chudianMark.setVisibility(View.GONE);
                reshuihuMark.setVisibility(View.GONE);
                qunuanqiMark.setVisibility(View.VISIBLE);
                dwxMark.setVisibility(View.GONE);
                break;
            case R.id.iv_reshuihu:
                plugType = "4";
                chazuoMark.setVisibility(View.GONE);
                taidengMark.setVisibility(View.GONE);
                chudianMark.setVisibility(View.GONE);
                reshuihuMark.setVisibility(View.VISIBLE);
                qunuanqiMark.setVisibility(View.GONE);
                dwxMark.setVisibility(View.GONE);
                break;
            case R.id.iv_taideng:
                plugType = "1";
                chazuoMark.setVisibility(View.GONE);
                taidengMark.setVisibility(View.VISIBLE);
                chudianMark.setVisibility(View.GONE);
                reshuihuMark.setVisibility(View.GONE);
                qunuanqiMark.setVisibility(View.GONE);
                dwxMark.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 21:
                addPlugEntity();
                break;

            case 22:
                ToastUtil.show((String) msg.obj);
                break;
            case 166:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 165:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                finish();
                break;
        }
    }

    /**
     * The dialog is created on first use and reused afterwards, so repeated calls show the same
     * instance.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void addChildDevice(String ziId, String deviceType, String deviceBrand) {
    }

    private void addPlugEntity() {
    }
}
