/*
 * Runs a timed scan for sub-devices of a given ziId and animates up to five placeholder icons as
 * matching devices arrive. initView asks the server to start the search, and onResume starts a
 * once-per-second countdown that runs through message 7. onEventMainThread receives each result
 * string, filters it by the deviceType extra into mNettyEntities, and triggers one icon animation
 * per new set size. The countdown then opens YblLightListActivity with the collected set, or
 * YblLightSearchFailActivity if the set is empty. The end comes either when the search-complete
 * marker has arrived or when sec runs out.
 */
package com.mivoria.z1.ybl.light;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity4.YblLightEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.view.StateButton;
import com.mivoria.z1.view.TitleView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class YblLightSearchActivity extends BaseActivity {

    private TitleView mTitleView;//标题栏
    private ImageView mScanTop;//大放射线
    private ImageView circleIv01, circleIv02, circleIv03, circleIv04, circleIv05;//小放射线
    private ImageView mImageView01, mImageView02, mImageView03, mImageView04, mImageView05;//灯泡
    private ImageView markIv01, markIv02, markIv03, markIv04, markIv05;//灯泡下线
    /**
     * Both animations are loaded once in initView and reused for every view they are started on.
     */
    private RotateAnimation rotateAnimation;
    private AlphaAnimation alphaAnimation;

    private StateButton mStateButton;

    /**
     * Message codes handled by callBackUiThread; 7 is the countdown tick, and 71 and 288 are sent
     * by the network callbacks.
     */
    private static final int SEARCH_YBL_LIGHT_CIRCLE = 1;
    private static final int SEARCH_YBL_LIGHT_MARK = 2;
    /**
     * Results kept in insertion order; duplicates are dropped by YblEntity's equals/hashCode, and
     * the whole set is passed as the "mNettyEntities" extra.
     */
    private Set<YblEntity> mNettyEntities = new LinkedHashSet<YblEntity>();

    /**
     * Countdown seconds: it drops by one per tick and stops at 1, so with 20 the final decision
     * comes on about the 20th tick.
     */
    private int sec = 20;

    /**
     * One-shot guards, one per icon slot, so each slot animates at most once even if the set size
     * returns to the same value.
     */
    private boolean isOne = true, isTwo = true, isThree = true, isFour = true, isFive = true;

    /**
     * Set when the search-complete event arrives; it lets the next tick leave early if something
     * was found.
     */
    private boolean isSearchEnd = false;
    /**
     * Empty unless the "deviceType" extra is present; it controls filtering, titles, icons and the
     * extras passed on.
     */
    private String deviceType = "";

    /**
     * Each event string is either the literal completion marker or a JSON YblEntity; strings of
     * 188 characters or more are ignored without parsing.
     */
    public void onEventMainThread(YblLightEvent event) {
        String msg = event.getMsg();

        LogUtils.INSTANCE.e("nettyUtil", msg + msg.length());
        if (msg.equals("搜索完成")) {
            isSearchEnd = true;
        } else if (msg.length() < 188) {
            // Throws if msg is not valid JSON for YblEntity; getYblType() is dereferenced below,
            // so a parsed entity must carry a type.
            YblEntity entity = JSON.parseObject(msg, YblEntity.class);

            // 按设备类型筛选搜索到的子设备
            if (!TextUtils.isEmpty(deviceType)) {
                // The switch runs only when deviceType is non-empty, so with no deviceType nothing
                // is ever added. Example: with "009", types "12" and "04" are kept; with any
                // unlisted deviceType, everything except "04", "12" and "1f" is kept.
                switch (deviceType){
                    case "026":
                        if (entity.getYblType().equals("04")) {
                            mNettyEntities.add(entity);
                        }
                        break;
                    case "009":
                        if (entity.getYblType().equals("12")|| entity.getYblType().equals("04")) {
                            mNettyEntities.add(entity);
                        }
                        break;
                    case "010":
                        if (entity.getYblType().equals("01") || entity.getYblType().equals("02")||entity.getYblType().equals("1f")) {
                            mNettyEntities.add(entity);
                        }
                        break;
                    default:
                        if (!entity.getYblType().equals("04")&&!entity.getYblType().equals("12")&&!entity.getYblType().equals("1f")) {
                            mNettyEntities.add(entity);
                        }
                        break;
                }
            }
            LogUtils.INSTANCE.e("nettyUtil", "" + mNettyEntities.size());

            // The set size picks the slot: the third distinct entity makes the size 3 and animates
            // slot 3 once. Sizes above 5 get no animation, but the entities are still kept and
            // passed on.
            switch (mNettyEntities.size()) {
                case 1:
                    if (isOne) {
                        isOne = false;
                        Message message = Message.obtain();
                        message.what = SEARCH_YBL_LIGHT_CIRCLE;
                        message.arg1 = 1;
                        // Called directly on the current thread rather than posted to the handler,
                        // so the views are touched right away.
                        callBackUiThread(message);
                    }
                    break;
                case 2:
                    if (isTwo) {
                        isTwo = false;
                        Message message = Message.obtain();
                        message.what = SEARCH_YBL_LIGHT_CIRCLE;
                        message.arg1 = 2;
                        callBackUiThread(message);
                    }
                    break;
                case 3:
                    if (isThree) {
                        isThree = false;
                        Message message = Message.obtain();
                        message.what = SEARCH_YBL_LIGHT_CIRCLE;
                        message.arg1 = 3;
                        callBackUiThread(message);
                    }
                    break;
                case 4:
                    if (isFour) {
                        isFour = false;
                        Message message = Message.obtain();
                        message.what = SEARCH_YBL_LIGHT_CIRCLE;
                        message.arg1 = 4;
                        callBackUiThread(message);
                    }
                    break;
                case 5:
                    if (isFive) {
                        isFive = false;
                        Message message = Message.obtain();
                        message.what = SEARCH_YBL_LIGHT_CIRCLE;
                        message.arg1 = 5;
                        callBackUiThread(message);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Layout must be set before initView, because initView looks up the views and starts the
     * server search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybl_search);
        initView();
        initListener();
        // Only obtains the client singleton; the returned instance is not kept.
        NettyClient.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the countdown chain: each message 7 handled in callBackUiThread posts the next
        // one a second later until the activity finishes.
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    /**
     * Requires a non-null extras bundle; "ziId" is read by yblSearch at the end, so it must be
     * present too.
     */
    private void initView() {

        if (getIntent().getExtras().get("deviceType") != null) {
            deviceType = getIntent().getExtras().get("deviceType").toString();
        }
        mStateButton = findViewById(R.id.bt_sec);
        mScanTop = findViewById(R.id.iv_scan_top);
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate360_anim);
        alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
        mScanTop.startAnimation(rotateAnimation);
        mTitleView = findViewById(R.id.title_wifi_search);

        // The title depends on deviceType, and for "026" also on the optional subType extra; any
        // subType not in 0–9 falls back to the generic controller title.
        if(deviceType.equals("026")){
            if (getIntent().getExtras().get("subType") != null) {
                String subType = getIntent().getExtras().get("subType").toString();
                switch (subType){
                    case "0":
                        mTitleView.setHead("添加窗帘");
                        break;
                    case "1":
                        mTitleView.setHead("添加纱帘");
                        break;
                    case "2":
                        mTitleView.setHead("添加开窗器");
                        break;
                    case "3":
                        mTitleView.setHead("添加车库门");
                        break;
                    case "4":
                        mTitleView.setHead("添加遮阳棚");
                        break;
                    case "5":
                        mTitleView.setHead("添加电动门");
                        break;
                    case "6":
                        mTitleView.setHead("添加投影升降");
                        break;
                    case "7":
                        mTitleView.setHead("添加幕布升降");
                        break;
                    case "8":
                        mTitleView.setHead("添加电动喷淋");
                        break;
                    case "9":
                        mTitleView.setHead("添加卷闸门");
                        break;
                    default:
                        mTitleView.setHead("添加多功能控制器");
                        break;
                }
            } else {
                mTitleView.setHead("添加多功能控制器");
            }

        }else if(deviceType.equals("009")){
            mTitleView.setHead("添加窗帘");

        }else if(deviceType.equals("010")){
            mTitleView.setHead("添加插座");

        }else{
            mTitleView.setHead(R.string.Add_Light);

        }
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setHeadFuntionTxt("");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // While the countdown is running, leaving goes through a confirm dialog instead of
                // finishing right away.
                if (sec > 0) {
                    showIsFinishThis();
                } else {
                    finish();
                }
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });

        mImageView01 = (ImageView) findViewById(R.id.imageView01);
        mImageView02 = (ImageView) findViewById(R.id.imageView02);
        mImageView03 = (ImageView) findViewById(R.id.imageView03);
        mImageView04 = (ImageView) findViewById(R.id.imageView04);
        mImageView05 = (ImageView) findViewById(R.id.imageView05);
        markIv01 = (ImageView) findViewById(R.id.iv_mark01);
        markIv02 = (ImageView) findViewById(R.id.iv_mark02);
        markIv03 = (ImageView) findViewById(R.id.iv_mark03);
        markIv04 = (ImageView) findViewById(R.id.iv_mark04);
        markIv05 = (ImageView) findViewById(R.id.iv_mark05);
        circleIv01 = (ImageView) findViewById(R.id.iv_circle_search01);
        circleIv02 = (ImageView) findViewById(R.id.iv_circle_search02);
        circleIv03 = (ImageView) findViewById(R.id.iv_circle_search03);
        circleIv04 = (ImageView) findViewById(R.id.iv_circle_search04);
        circleIv05 = (ImageView) findViewById(R.id.iv_circle_search05);

        // Only "009" swaps the five placeholder icons; other types keep the layout's default
        // images.
        if (deviceType.equals("009")){
            mImageView01.setImageResource(R.drawable.icon_curtains);
            mImageView02.setImageResource(R.drawable.icon_curtains);
            mImageView03.setImageResource(R.drawable.icon_curtains);
            mImageView04.setImageResource(R.drawable.icon_curtains);
            mImageView05.setImageResource(R.drawable.icon_curtains);
        }
        // Sent last, after every view is bound, so results that arrive later find the views ready.
        yblSearch();
    }

    /**
     * Same rule as the title bar's back button, so both exit paths behave the same.
     */
    @Override
    public void onBackPressed() {
        if (sec > 0) {
            showIsFinishThis();
        } else {
            finish();
        }
    }

    private void showIsFinishThis() {
        // The dialog is created on UniKongApp.getActivity(), not on this; only position 1 (the
        // confirm button) closes the activity, and any other choice leaves the search running.
        ConfirmDialog mConfirmDialog = new ConfirmDialog(UniKongApp.getActivity(), position -> {
            if (position == 1) {
                finish();
            }
        });
        mConfirmDialog.setContent("您正在搜索设备中请勿退出，如有退出可能在接下来的20秒期间无法再次添加设备");
        mConfirmDialog.setCancleBtn(R.string.cancel);
        mConfirmDialog.setSureBtn(R.string.sure);
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the rotating scan graphic that initView started, and the countdown, so a search
        // left through back opens no result screen afterwards.
        mScanTop.clearAnimation();
        getHandler().removeMessages(7);
    }

    /**
     * Handles both the messages built in this class and the countdown ticks posted through
     * getHandler().
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case SEARCH_YBL_LIGHT_CIRCLE:
                // arg1 is the slot number 1–5 chosen in onEventMainThread.
                switch (msg.arg1) {
                    case 1:
                        circleIv01.setVisibility(View.VISIBLE);
                        // Order inside setPicAnimate: the slot's mark animates first, then the
                        // circle is hidden again and the icon fades, so the circle made visible
                        // here ends up invisible.
                        setPicAnimate(circleIv01, mImageView01, msg.arg1);
                        break;
                    case 2:
                        circleIv02.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv02, mImageView02, msg.arg1);
                        break;
                    case 3:
                        circleIv03.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv03, mImageView03, msg.arg1);
                        break;
                    case 4:
                        circleIv04.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv04, mImageView04, msg.arg1);
                        break;
                    case 5:
                        circleIv05.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv05, mImageView05, msg.arg1);
                        break;

                    default:
                        break;
                }
                break;
            case SEARCH_YBL_LIGHT_MARK:
                // obj must be a boxed Integer, as setPicAnimate supplies; any other type throws on
                // this unboxing cast.
                switch ((int) msg.obj) {
                    case 1:
                        markIv01.startAnimation(alphaAnimation);
                        break;
                    case 2:
                        markIv02.startAnimation(alphaAnimation);
                        break;
                    case 3:
                        markIv03.startAnimation(alphaAnimation);
                        break;
                    case 4:
                        markIv04.startAnimation(alphaAnimation);
                        break;
                    case 5:
                        markIv05.startAnimation(alphaAnimation);
                        break;
                    default:
                        break;
                }
                break;

            // 每秒倒计时，搜索结束或超时后跳转到结果页
            case 7: {
                // Example: sec 20 → 19 on the first tick, and so on down to 1 on the 19th tick.
                // The 20th tick takes the else branch and always leaves the screen.
                if (this.sec > 1) {
                    // Early exit needs both the completion marker and at least one kept entity; a
                    // completion with an empty set keeps counting down.
                    if (isSearchEnd && mNettyEntities.size() > 0) {
                        Intent intent = new Intent(this, YblLightListActivity.class);
                        intent.putExtra("mNettyEntities", (Serializable) mNettyEntities);
                        // ziId, deviceAddress and deviceModel are required extras; toString() on a
                        // missing one throws. subType and version are forwarded only when present.
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceAddress", getIntent().getExtras().get("deviceAddress").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        intent.putExtra("deviceType", deviceType);
                        if (getIntent().getExtras().get("subType") != null) {
                            intent.putExtra("subType", getIntent().getExtras().get("subType").toString());
                        }
                        if (getIntent().getExtras().get("version") != null) {
                            intent.putExtra("version", getIntent().getExtras().get("version").toString());
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        this.sec--;
                        // Reposted before the text update; the next tick's arrival depends only on
                        // this post.
                        getHandler().sendEmptyMessageDelayed(7, 1000);
                        // The button shows the remaining seconds through the formatted sec_30
                        // string.
                        mStateButton.setText(getResources().getString(R.string.sec_30, this.sec));
                    }
                } else {
                    // Timeout: any kept entity goes to the list screen, otherwise to the failure
                    // screen.
                    if (mNettyEntities.size() > 0) {
                        Intent intent = new Intent(this, YblLightListActivity.class);
                        intent.putExtra("mNettyEntities", (Serializable) mNettyEntities);
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceAddress", getIntent().getExtras().get("deviceAddress").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        intent.putExtra("deviceType", deviceType);
                        if (getIntent().getExtras().get("subType") != null) {
                            intent.putExtra("subType", getIntent().getExtras().get("subType").toString());
                        }
                        if (getIntent().getExtras().get("version") != null) {
                            intent.putExtra("version", getIntent().getExtras().get("version").toString());
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, YblLightSearchFailActivity.class);
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceAddress", getIntent().getExtras().get("deviceAddress").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        // The "from" extra tells the failure screen where it came from: "009" or
                        // "010" for those types, and this activity's name otherwise.
                        if (deviceType.equals("009")){
                            intent.putExtra("from", "009");
                        }else if(deviceType.equals("010")){
                            intent.putExtra("from", "010");
                        } else {
                            intent.putExtra("from", "YblLightSearchActivity");
                        }
                        intent.putExtra("deviceType", deviceType);
                        if (getIntent().getExtras().get("subType") != null) {
                            intent.putExtra("subType", getIntent().getExtras().get("subType").toString());
                        }
                        if (getIntent().getExtras().get("version") != null) {
                            intent.putExtra("version", getIntent().getExtras().get("version").toString());
                        }
                        startActivity(intent);
                        finish();
                    }
                }

            }
            break;

            default:
                break;


        }
    }

    /**
     * arg1 is forwarded as the boxed Integer that the SEARCH_YBL_LIGHT_MARK branch unboxes.
     */
    private void setPicAnimate(ImageView img, ImageView img02, int arg1) {
        Message message = Message.obtain();
        message.what = SEARCH_YBL_LIGHT_MARK;
        message.obj = arg1;
        callBackUiThread(message);
        img.setVisibility(View.INVISIBLE);
        // The shared alphaAnimation is also used by the mark started just above.
        img02.startAnimation(alphaAnimation);
    }

    /**
     * The posted body is "{}", or a type of "3" when deviceType is "009"; deviceModel, deviceType
     * and ziId go in the params.
     */
    private void subsetSearch() {
        String commandLine = "{}";
        if (deviceType.equals("009")){
            commandLine = "{\"type\":\"3\"}";
        }
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> params2 = new HashMap<String, Object>();
        params2.put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
        params2.put("deviceType", deviceType);
        params2.put("ziId", getIntent().getExtras().get("ziId").toString());
        mNetWorkUtil.requestPostByAsyBody("subset/search?", params2, commandLine, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetSearch", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Only a flag of 1 counts as success; other flags and transport failures both send
                // code 288 with a message string.
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 71;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 288;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messages = Message.obtain();
                messages.what = 288;
                messages.obj = message;
                callBackUiThread(messages);
            }
        });
    }

    /**
     * 请求服务器开始搜索子设备
     */
    private void yblSearch() {
        // Fire-and-forget: a successful response is only logged, and the results themselves come
        // in through onEventMainThread.
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params2 = new HashMap<>();
        params2.put("ziId", getIntent().getExtras().get("ziId").toString());
        // The type value "1" is sent as given, and the ziId extra is required.
        params2.put("type", "1");
        mNetWorkUtil.requestPostByAsynewApi("subset/light/ybl/search?", params2, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("yblSearch", "onSuccess()" + respone);
            }

            @Override
            public void onFail(String message) {
                // A request failure sends code 288 with the error text; the countdown keeps
                // running either way.
                Message messages = Message.obtain();
                messages.what = 288;
                messages.obj = message;
                callBackUiThread(messages);
            }
        });
    }

    private void initListener() {

    }
}
