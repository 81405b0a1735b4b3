/*
 * Runs a timed search for sub-devices of one type and shows each device found as an animated slot
 * on screen. On creation it reads the intent extras, sets the title and slot icons from the type
 * code, posts the search request, and starts a countdown. The countdown runs as message 7 on the
 * base handler and is handled in callBackUiThread. Found devices arrive as YblLightEvent strings,
 * are parsed into YblEntity, filtered for curtain type "04", and added to mNettyEntities. Results
 * go to FskListActivity when a "搜索完成" event has arrived with results, or when the countdown ends
 * with results; with no results at the end, the fail screen opens instead.
 */
package com.mivoria.z1.version5.clotheshanger;

import android.content.Intent;
import android.graphics.Color;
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
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.view.StateButton;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.ybl.light.YblLightSearchFailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class FSKSearchActivity extends BaseActivity{
    private ImageView mScanTop;
    private TitleView mTitleView;
    private StateButton mStateButton;
    private RotateAnimation rotateAnimation;
    private AlphaAnimation alphaAnimation;

    private ImageView mImageView01,mImageView02,mImageView03,mImageView04,mImageView05;
    private ImageView markIv01,markIv02,markIv03,markIv04,markIv05;
    private ImageView circleIv01,circleIv02,circleIv03,circleIv04,circleIv05;

    /**
     * Devices kept after filtering, in arrival order. It is passed whole, as a Serializable extra,
     * to the list screen, and its size picks which of the five slots to animate.
     */
    private List<YblEntity> mNettyEntities = new ArrayList<>();

    /**
     * Message codes for callBackUiThread: CIRCLE carries the slot number in arg1, MARK carries it
     * as a boxed Integer in obj.
     */
    private static final int SEARCH_YBL_LIGHT_CIRCLE = 1;
    private static final int SEARCH_YBL_LIGHT_MARK = 2;
    /**
     * Countdown ticks left; each tick is one delayed message 7 of 1000 ms.
     */
    private int sec = 20;

    /**
     * One-shot guards, one per slot, so a slot animates only the first time the list size reaches
     * its number.
     */
    private boolean isOne = true;
    private boolean isTwo = true;
    private boolean isThree = true;
    private boolean isFour = true;
    private boolean isFive = true;

    /**
     * Set when the "搜索完成" event arrives; the next countdown tick then leaves early if any device
     * was found.
     */
    private boolean isSearchEnd = false;

    /**
     * Payload of the search reply, filled only by message 71; it stays null if the reply never
     * came or its flag was not 1, and is then forwarded as null.
     */
    private BaseVersion5Entity.DataBean body;

    /**
     * Empty unless the intent carries a deviceType extra; "009" switches filtering and the search
     * body to curtain mode.
     */
    private String deviceType = "";

    public void onEventMainThread(YblLightEvent event) {
        String msg = event.getMsg();
        // Logs each raw message with its length appended, which helps check it against the length
        // cutoff below.
        LogUtils.INSTANCE.e("打印 nettyUtil", msg + msg.length());
        if (msg.equals("搜索完成")) {
            isSearchEnd = true;
        }else {
            //TODO 搜索无效数据问题
            if (msg.length() < 188) { //过长的消息视为垃圾数据
                // Any message that is not the completion text and is under 188 characters is
                // parsed as one YblEntity.
                YblEntity mNettyEntity = JSON.parseObject(msg, YblEntity.class);
                // With deviceType "009" only entities of yblType "04" are kept; for any other type
                // "04" entities are dropped. For example, a "04" reply during a sofa ("058")
                // search is ignored, and the slot counters do not move.
                if (!TextUtils.isEmpty(deviceType) && deviceType.equals("009")){ //判断是否添加窗帘
                    if (mNettyEntity.getYblType().equals("04")){ //只添加窗帘
                        mNettyEntities.add(mNettyEntity);
                    }
                }else { //设备
                    if (!mNettyEntity.getYblType().equals("04")){ //不添加窗帘
                        mNettyEntities.add(mNettyEntity);
                    }
                }
                LogUtils.INSTANCE.e("nettyUtil", mNettyEntities.size()+"");
                // Only sizes 1 to 5 have slots, so a sixth device is still kept in the list but
                // shows no animation. callBackUiThread is called directly, so the animation runs
                // on the thread delivering this event.
                switch (mNettyEntities.size()) {
                    case 1:
                        if (isOne) {
                            isOne = false;
                            Message message = Message.obtain();
                            message.what = SEARCH_YBL_LIGHT_CIRCLE;
                            message.arg1 = 1;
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
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybl_search);
        initView();
        initListener();
        // Only obtains the NettyClient singleton; the search itself is started from initView
        // through subsetSearch.
        NettyClient.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        //每秒倒计时一次
        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 1000);
    }

    private void initView(){

        // getExtras() is used without a null check here and below, so this screen needs a bundle
        // with deviceType, deviceModel and ziId; floor is optional.
        if (getIntent().getExtras().get("deviceType") != null){
            deviceType = getIntent().getExtras().get("deviceType").toString();
        }
        mStateButton = (StateButton)findViewById(R.id.bt_sec);
        mScanTop = (ImageView)findViewById(R.id.iv_scan_top);
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(FSKSearchActivity.this,R.anim.rotate360_anim);
        alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(FSKSearchActivity.this,R.anim.alpha_anim);

        mScanTop.startAnimation(rotateAnimation);
        mTitleView =(TitleView)findViewById(R.id.title_wifi_search);
        // Sets the title from the type code: clothes airer "019", curtain "009", and the listed
        // codes as a generic device; any other code leaves the title from the layout.
        switch (getIntent().getExtras().get("deviceType").toString()){
            case "019":mTitleView.setHead("添加智能晾衣机");break;
            case "009":mTitleView.setHead("添加窗帘");break;
            case "040":
            case "053":
            case "050":
            case "052":
            case "008":
            case "049":
            case "058":mTitleView.setHead("添加设备"); break;
        }

        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);

        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setHeadFuntionTxt("");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Going back while the countdown runs asks for confirmation instead of leaving at
                // once; onBackPressed applies the same rule.
                if (sec > 0){
                    showIsFinishThis();
                }else {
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

        mImageView01 = (ImageView)findViewById(R.id.imageView01);
        mImageView02 = (ImageView)findViewById(R.id.imageView02);
        mImageView03 = (ImageView)findViewById(R.id.imageView03);
        mImageView04 = (ImageView)findViewById(R.id.imageView04);
        mImageView05 = (ImageView)findViewById(R.id.imageView05);
        markIv01 = (ImageView)findViewById(R.id.iv_mark01);
        markIv02 = (ImageView)findViewById(R.id.iv_mark02);
        markIv03 = (ImageView)findViewById(R.id.iv_mark03);
        markIv04 = (ImageView)findViewById(R.id.iv_mark04);
        markIv05 = (ImageView)findViewById(R.id.iv_mark05);

        circleIv01 = (ImageView)findViewById(R.id.iv_circle_search01);
        circleIv02 = (ImageView)findViewById(R.id.iv_circle_search02);
        circleIv03 = (ImageView)findViewById(R.id.iv_circle_search03);
        circleIv04 = (ImageView)findViewById(R.id.iv_circle_search04);
        circleIv05 = (ImageView)findViewById(R.id.iv_circle_search05);

        // Reads deviceType again into a local that shadows the field. The switch below therefore
        // uses the raw extra, while the search filtering uses the field.
        String deviceModel = getIntent().getExtras().get("deviceModel").toString();
        String deviceType = getIntent().getExtras().get("deviceType").toString();
        // Picks one icon for all five slots. For "050", "040" and "049", a deviceModel of exactly
        // "1" selects a model-specific icon and any other value a generic one. "009" only re-sets
        // the title, so curtains keep the layout's slot images.
        switch (deviceType){
            case "019": setImg(R.drawable.icon_search_airer);break;
            case "009": mTitleView.setHead("添加窗帘");break;
            case "053": setImg(R.drawable.icon_security_manipulator);break;
            case "050": {
                if (Objects.equals(deviceModel, "1"))
                    setImg(R.drawable.icon_device_050);
                else
                    setImg(R.drawable.icon_device_heating);
            }break;
            case "052": setImg(R.drawable.icon_valve_controller);break;
            case "040": {
                if (Objects.equals(deviceModel, "1"))
                    setImg(R.drawable.icon_device_040);
                else
                    setImg(R.drawable.icon_device_temperature);
            }break;
            case "008": setImg(R.drawable.icon_search_illuminance_controller);break;
            case "049": {
                if (Objects.equals(deviceModel, "1"))
                    setImg(R.drawable.icon_device_049);
                else
                    setImg(R.drawable.icon_device_fresh_air);
            }break;
            case "058": setImg(R.drawable.icon_add_sofa);break;
        }

        // Sends the search request last, after the slot views are bound, so the reply and device
        // events can safely touch the views.
        subsetSearch(); //搜索设备
    }
    /**
     * Applies the same drawable to all five device slots.
     */
    private void setImg(int img){
        mImageView01.setImageDrawable(getResources().getDrawable(img));
        mImageView02.setImageDrawable(getResources().getDrawable(img));
        mImageView03.setImageDrawable(getResources().getDrawable(img));
        mImageView04.setImageDrawable(getResources().getDrawable(img));
        mImageView05.setImageDrawable(getResources().getDrawable(img));
    }

    @Override
    public void onBackPressed() {
        if (sec > 0){
            showIsFinishThis();
        }else {
            finish();
        }
    }

    /**弹出确认退出Dialog*/
    private void showIsFinishThis() {
        // The dialog is built on UniKongApp.getActivity() rather than this; only a callback value
        // of 1 (confirm) closes the search screen.
        ConfirmDialog dialog = new ConfirmDialog(UniKongApp.getActivity(), new Callback() {
            @Override
            public void callback(int what) {
                if (what == 1){
                    finish();
                }
            }
        });
        dialog.setContent("您正在搜索设备中请勿退出，如有退出可能在接下来的20秒期间无法再次添加设备");
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        // Not cancelable, so the user must press one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless rotation started on the scan image in initView.
        mScanTop.clearAnimation();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what){
            // One countdown tick. Starting from sec = 20, each tick with sec > 1 decrements it and
            // re-posts. After 19 ticks sec is 1, so the 20th tick, about 20 s after onResume,
            // takes the final branch.
            case 7:{ //倒计时
                if(sec>1){
                    // Early exit: once the search reports completion and at least one device is
                    // kept, the list screen opens on the next tick instead of waiting out the
                    // countdown.
                    if (isSearchEnd && mNettyEntities.size() > 0){
                        Intent intent = new Intent(FSKSearchActivity.this, FskListActivity.class);
                        // Hands over the kept entities plus the caller's ziId, deviceAddress,
                        // deviceModel, optional deviceType and floor, and the search reply body.
                        // finish() then removes this screen from the back stack.
                        intent.putExtra("mNettyEntities", (Serializable) mNettyEntities);
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceAddress", getIntent().getExtras().get("deviceAddress").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        if (getIntent().getExtras().get("deviceType") != null) {
                            intent.putExtra("deviceType", deviceType);
                        }
                        if (getIntent().getExtras().get("floor") != null){
                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("body", body);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }else {
                        // Still searching: the tick is counted down, the next one is scheduled,
                        // and the button shows the remaining seconds.
                        sec--;
                        getHandler().sendEmptyMessageDelayed(7, 1000);
                        mStateButton.setText(getResources().getString(R.string.sec_30,sec));
                    }
                }else{
                    // Countdown over: any kept device leads to the same list handoff as the early
                    // exit above.
                    if (mNettyEntities.size() > 0){ //如果搜索到了, 跳转列表界面
                        Intent intent = new Intent(FSKSearchActivity.this, FskListActivity.class);
                        intent.putExtra("mNettyEntities", (Serializable) mNettyEntities);
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceAddress", getIntent().getExtras().get("deviceAddress").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        if (getIntent().getExtras().get("deviceType") != null) {
                            intent.putExtra("deviceType", deviceType);
                        }
                        if (getIntent().getExtras().get("floor") != null){
                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("body", body);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }else { //没有搜索到跳出失败界面
                        // Nothing found: the fail screen gets the same identifying extras, with
                        // deviceType taken straight from the intent, plus a "from" marker naming
                        // FskListActivity.
                        Intent intent = new Intent(FSKSearchActivity.this, YblLightSearchFailActivity.class);
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceAddress", getIntent().getExtras().get("deviceAddress").toString());
                        intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                        intent.putExtra("deviceType", getIntent().getExtras().get("deviceType").toString());
                        if (getIntent().getExtras().get("floor") != null){
                            intent.putExtra("floor", getIntent().getExtras().get("floor").toString());
                        }
                        intent.putExtra("from", "FskListActivity");
                        startActivity(intent);
                        finish();
                    }
                }
            }break;
            // Slot animation: the search circle for slot arg1 is shown, then setPicAnimate fades
            // in its mark and hides the circle again.
            case SEARCH_YBL_LIGHT_CIRCLE:{
                switch (msg.arg1) {
                    case 1:
                        circleIv01.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv01, mImageView01, 1);
                        break;
                    case 2:
                        circleIv02.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv02, mImageView02, 2);
                        break;
                    case 3:
                        circleIv03.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv03, mImageView03, 3);
                        break;
                    case 4:
                        circleIv04.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv04, mImageView04, 4);
                        break;
                    case 5:
                        circleIv05.setVisibility(View.VISIBLE);
                        setPicAnimate(circleIv05, mImageView05, 5);
                        break;
                }
            }break;
            // msg.obj holds the slot number boxed by setPicAnimate; the cast unboxes it to pick
            // which mark fades in.
            case SEARCH_YBL_LIGHT_MARK:{
                switch ((int)msg.obj) {
                    case 1:
                        // All marks and slot icons share the single alphaAnimation instance loaded
                        // in initView.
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
                }
            }break;
            // Keeps the reply data so it can be sent to the list screen at handoff.
            case 71: { //搜索接口返回的数据
                body = ((BaseVersion5Entity) msg.obj).getData();
            }break;
        }
    }

    /**
     * Runs the mark animation synchronously through callBackUiThread, hides the circle, and fades
     * in the device icon, so all three changes happen in one call.
     */
    private void setPicAnimate(ImageView view, ImageView imageView, int what) {
        Message message6 = Message.obtain();
        message6.what = SEARCH_YBL_LIGHT_MARK;
        message6.obj = what;
        callBackUiThread(message6);
        view.setVisibility(View.INVISIBLE);
        imageView.startAnimation(alphaAnimation);
    }

    private void initListener(){

    }

    //搜索设备
    private void subsetSearch() {
        // The request body is an empty JSON object by default; curtain searches ("009") send type
        // 3 instead.
        String params = "{}";
        if (deviceType.equals("009")) { //搜索指令
            params = "{\"type\":\"3\"}";
        }
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        // deviceModel, deviceType and ziId go in the map next to the "subset/search?" path, while
        // params is the request body.
        map.put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
        map.put("deviceType", getIntent().getExtras().get("deviceType").toString());
        map.put("ziId",getIntent().getExtras().get("ziId").toString());
        netWorkUtil.requestPostByAsyBody("subset/search?", map, params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetSearch", "ShareDeviceActivity onSuccess()" + result);
                BaseVersion5Entity entity = JSON.parseObject(result, BaseVersion5Entity.class);
                // Only a reply with flag 1 is forwarded as message 71, so body stays null for any
                // other flag.
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 71;
                    message.obj = entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                // On failure the error text is sent as message 288.
                Message message = Message.obtain();
                message.what = 288;
                message.obj = error;
                callBackUiThread(message);
            }
        });

    }
}
