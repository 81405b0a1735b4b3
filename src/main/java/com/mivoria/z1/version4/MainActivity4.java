/*
 * Hosts the app's main screen: a four-page pager whose pages depend on the app variant, plus a
 * bottom radio bar, a title bar, and badges for unread messages and updates. Server calls made
 * through NetWorkUtil do not touch the UI directly; each callback packs its result into a Message
 * with a numeric code and passes it to callBackUiThread, which switches on that code. EventBus
 * events and a location listener start further refreshes. Several public static fields (badges,
 * coordinates, version data, the refresh flag) are state that other screens read or set. onCreate
 * must run initView before anything uses the badges, fragments or receivers.
 */
package com.mivoria.z1.version4;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.AppUtils;
import com.lorreno.demo.business.Business;
import com.qw.soul.permission.SoulPermission;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.activity.MainActivityAdapter;
import com.mivoria.z1.baiduai.UnitActivity;
import com.mivoria.z1.chat.NewChatFragment;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.ThirdEvent;
import com.mivoria.z1.database.entity.VersionEntity;
import com.mivoria.z1.database.entity.entity4.QureyBindEntity;
import com.mivoria.z1.database.entity.entity5.ThemeEntity;
import com.mivoria.z1.database.entity.entitya2.MessageAllEntity;
import com.mivoria.z1.database.entity.entitya2.SafeLogEntity;
import com.mivoria.z1.device.deviceadd.ConfigWifiActicity;
import com.mivoria.z1.devicea2.safedevice.FullDialogActivity;
import com.mivoria.z1.devicea2.safedevice.dialog.FullDialogFragment;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.main4.MainFragment4;
import com.mivoria.z1.fragment.person.DeviceConnectActivity;
import com.mivoria.z1.fragment.person.PersonFragment;
import com.mivoria.z1.fragment.scene.SceneFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmBindDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.util.UpdateAppReceiver;
import com.mivoria.z1.mine.aboutversion.util.UpdateAppUtils;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.MainFragment5;
import com.mivoria.z1.version5.ScreenStatusReceiver;
import com.mivoria.z1.version5.fragment.FindFragment;
import com.mivoria.z1.version5.scene.MainSceneFragment;
import com.mivoria.z1.version6.MainFragment6;
import com.mivoria.z1.view.BadgeView;
import com.mivoria.z1.view.MainViewPager;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as a dialog dismiss listener, but onDismiss does nothing, so that role has no effect
 * on behaviour.
 */
public class MainActivity4 extends BaseActivity implements DialogInterface.OnDismissListener {

    /**
     * Static so the static remind method can reach it; it is null until initView builds it on the
     * home button.
     */
    private static BadgeView homeBadge;
    /**
     * Sits on the "my" button and shows the unread message total set in callBackUiThread case 224.
     */
    private static BadgeView myBadge;

    private Button btn_msg;

    private MainViewPager mViewPager;
    private PersonFragment mPersonFragment;
    private SceneFragment mSceneFragment;
    /**
     * Used as page 0 in the non-ChuangWei branch of the base variant; the location callback also
     * asks it to reload.
     */
    private MainFragment5 mAsxMainFragment;
    /**
     * Used as page 0 when AppIdUtil.isChuangWei() is true, and reloaded the same way as
     * mAsxMainFragment.
     */
    private MainFragment6 mHotelMainFragment;
    private TitleView mTitle;

    private FullDialogActivity mFullDialogActivity;
    private FullDialogFragment fullDialogFragment;
    private Message mMessage;

    /**
     * Fires once per location result because getDefaultOption asks for a single fix.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result or a non-zero error code leaves the last stored coordinates as they
            // were.
            if (null != aMapLocation) {
                //解析定位结果
                if (aMapLocation.getErrorCode() == 0) {//定位成功
                    // Written to public static fields so that other screens can read the last good
                    // fix without a reference to this activity.
                    latitudeMain = aMapLocation.getLatitude();
                    longitudeMain = aMapLocation.getLongitude();
                }
            }

            // Runs whether or not the fix succeeded, so the home page still loads its data after a
            // failed or null location; only the fragment for the active variant is asked.
            if (AppIdUtil.isChuangWei()) {
                if (null != mHotelMainFragment) {
                    mHotelMainFragment.getAllDate();
                }
            } else {
                if (null != mAsxMainFragment) {
                    mAsxMainFragment.getAllDate();
                }
            }

        }
    };
    private final NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    /**
     * Public static counter; nothing in this class reads or writes it.
     */
    public static int msgViewNum;
    /**
     * Filled in by callBackUiThread case 51 from the server's version reply, and kept static so
     * other screens can read it.
     */
    public static VersionEntity.ObjEntity versionEntity;

    private IntentFilter mIntentFilter = null;
    private UpdateAppReceiver mMyBroadcastRecvier = null;
    private ScreenStatusReceiver mScreenStatusReceiver = null;

    /**
     * Default 0.0 until the first successful location callback sets it.
     */
    public static double latitudeMain;
    public static double longitudeMain;

    /**
     * Needs initView to have run first, since homeBadge is static and stays null until then; a
     * total of 0 hides the badge and any other value shows it with no text.
     */
    public static void remind(int totalNum) {
        homeBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        homeBadge.setBadgeBackgroundColor(Color.RED);
        homeBadge.setTextSize(7);
        if (totalNum != 0) {
            homeBadge.show();
        } else {
            homeBadge.hide();
        }
    }

    //设置默认家
    public static void setDefaultHouse() {

        // Reads the entry at Constans.deviceNumListPosition, so the home list has to be loaded and
        // that index has to be in range before this is called.
        SharedpreferencesUtil.save("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());
        SharedpreferencesUtil.save("houseCategory", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory());

        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());
        // Fire-and-forget: the house is already saved locally above, and both callbacks discard
        // the server reply.
        util.requestPostByAsynewApi("house/setDefaultHouse?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Touching the singleton starts or fetches the shared netty client before any view is
        // built.
        NettyClient.getInstance();

        // Despite the name, the method only registers for push and binds the stored user id; it
        // never checks permissions.
        checkLocationPermission();

        initView();
        // Posted to the pager, so it runs after the first layout and the home page that a fix
        // reloads has its view.
        mViewPager.post(this::initLocation);

        // Removing these providers keeps fragment and activity-result state out of the saved
        // bundle, so after recreation the pager uses the new fragments that initView builds and
        // not restored copies.
        getSavedStateRegistry().unregisterSavedStateProvider("android:support:activity-result");
        getSavedStateRegistry().unregisterSavedStateProvider("android:support:fragments");

        //乐橙
        if (AppIdUtil.isBaseZhiKong()) {
            // The chosen variant gets its camera SDK set up with the app id and secret from
            // DifferConstans.
            Business.getInstance().init(DifferConstans.LECHENG_APPID, DifferConstans.LECHENG_APPSECRET, "openapi.lorreno.cn:443");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void checkLocationPermission() {
        //腾讯推送
        XGPushManager.registerPush(this,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        LogUtils.INSTANCE.d("TPush", "注册成功，设备token为：" + data);

                        // The account is bound only after registration succeeds, using the saved
                        // userId; if no id is saved, an empty string is bound.
                        XGPushManager.bindAccount(MainActivity4.this, SharedpreferencesUtil.get("userId", ""));
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        LogUtils.INSTANCE.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
    }

    /**
     * Builds a client on the application context so that it does not keep this activity alive,
     * then starts a single location request.
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();

        // If fine location is not granted, the fragment reloads at once and does not wait on the
        // listener.
        boolean granted = SoulPermission.getInstance().checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION).isGranted();
        if (!granted) {
            if (AppIdUtil.isChuangWei()) {
                if (mHotelMainFragment != null)
                    mHotelMainFragment.getAllDate();
            } else {
                if (mAsxMainFragment != null)
                    mAsxMainFragment.getAllDate();
            }
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//不优先使用gps
        // Timeout is in milliseconds: 30000 is 30 seconds.
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(2000);//定位间隔2秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        // One fix and then stop, so the listener's reload runs once for each startLocation call.
        mOption.setOnceLocation(true);//单次定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // This setter is static, so the protocol choice applies to every location client in the
        // process, not just this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求协议为HTTP
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//逆地理信息使用默认语言
        return mOption;
    }

    /**
     * 接受netty的消息
     *
     * @param event
     */
    public void onEventMainThread(ThirdEvent event) {
        String smg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", smg);

        // Routed through callBackUiThread and not a direct call, so every safety log reload goes
        // through the same switch.
        Message message = new Message();
        message.what = 1016;
        callBackUiThread(message);
    }

    /**
     * 添加设备
     *
     * @param event
     */
    public void onEventMainThread(QureyBindEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // Only this exact message text sets off the bind check; other QureyBindEntity events are
        // only logged.
        if (msg.equals("SearchWaitActivity")) {
            hasBindDevice();
        }
    }

    private void hasBindDevice() {
        HashMap<String, String> map = new HashMap<>();
        NetWorkUtil util = NetWorkUtil.instans();

        // houseId is sent only once the home list is loaded; otherwise the request goes out with
        // an empty map.
        if (Constans.getHomeListEntity() != null && Constans.getHomeListEntity().getData() != null) {
            map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        }
        util.requestPostByAsynew("online/hasBindDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("hasBindDevice", "onSuccess: " + respone);

                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // A flag of 1 goes to case 253, which may show the bind dialog; any other flag, or
                // a network failure, goes to 254, which callBackUiThread does not handle, so it is
                // dropped.
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 253;
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 254;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 254;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    //用于设备添加或其他情况需要刷新数据的标志位
    public static boolean isRefreshMessage = true;

    @Override
    public void onResume() {
        super.onResume();

        // Both requests are sent one after the other as separate calls; they are not merged into
        // one.
        if (isRefreshMessage) {
            //接口要分开调用
            selectSafetyLog();
            getListMessage();
        }
        // Cleared after every resume, so a reload happens only when something sets the flag again.
        isRefreshMessage = false;

    }

    /*
     * 初始化底部标签栏
     */
    private void initView() {
        // Also builds the variant-specific fragment list and starts the first server calls and
        // receivers, so onCreate must call it before anything that uses those fields.
        RadioGroup rb = (RadioGroup) findViewById(R.id.rg_main_activity);
        btn_msg = findViewById(R.id.btn_msg);
        Button btnMy = findViewById(R.id.btn_my);
        Button btnHome = findViewById(R.id.btn_home);
        // Assigning the static badges here is what makes remind and remindMy usable from now on.
        homeBadge = new BadgeView(this, btnHome);
        myBadge = new BadgeView(this, btnMy);
        //测试侧边栏，现在不用
        ImageView ivIconSideNavMy = findViewById(R.id.iv_icon_side_nav_my);
        ImageView ivIconSideNavShare = findViewById(R.id.iv_icon_side_nav_share);
        TextView tvSindNavMy = findViewById(R.id.tv_side_nav_my);
        TextView tvSideNavShare = findViewById(R.id.tv_side_nav_share);

        mTitle = (TitleView) findViewById(R.id.title_main);
        mTitle.setHeadBackGone();
        mTitle.setHeadFuntionGone();
        mTitle.clearBackGroud();
        mTitle.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {

            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {

            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        notchScreenManager.setDisplayInNotch(this);
        notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    // Each rect overwrites the same top margin, so with several notch areas the
                    // last rect's bottom edge is the one that counts.
                    for (Rect rect : notchScreenInfo.notchRects) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitle.getLayoutParams();
                        layoutParams.topMargin = rect.bottom;
                        mTitle.setLayoutParams(layoutParams);
                    }

                }
            }
        });

        RadioButton rb_main_page = (RadioButton) findViewById(R.id.rb_main_page);
        ImageView btn_voice = (ImageView) findViewById(R.id.btn_voice);
        RadioButton rb_message_page = (RadioButton) findViewById(R.id.rb_message_page);
        RadioButton rb_me_page = (RadioButton) findViewById(R.id.rb_me_page);
        RadioButton rb_scene_page = (RadioButton) findViewById(R.id.rb_scene_page);
        rb_main_page.setOnClickListener(this);
        btn_voice.setOnClickListener(this);
        rb_message_page.setOnClickListener(this);
        rb_me_page.setOnClickListener(this);
        rb_scene_page.setOnClickListener(this);

        mViewPager = (MainViewPager) findViewById(R.id.mvp_main);

        // All three are built for every variant, but only the one for the variant is added to the
        // pager; the others stay detached.
        mAsxMainFragment = new MainFragment5();
        mHotelMainFragment = new MainFragment6();
        mPersonFragment = new PersonFragment();

        // Whichever branch runs, the list always ends with four pages, indexed 0 to 3, and onClick
        // maps the radio buttons to those indices.
        List<Fragment> fragments = new ArrayList<>();

        if (AppIdUtil.isBaseZhiKong()) {
            if (AppIdUtil.isChuangWei()) {
                fragments.add(mHotelMainFragment);
            }else{
                fragments.add(mAsxMainFragment);
            }


            fragments.add(new MainSceneFragment());

            //当前小助手fragment加载
            NewChatFragment chatFragment = new NewChatFragment();
            fragments.add(chatFragment);
        } else {
            // In this variant the third tab shows the find page, so its label is changed to "发现"
            // to match.
            rb_message_page.setText("发现");

            // Kept in a field only in this branch, because onClick calls reRefrash on it when the
            // scene tab is pressed.
            mSceneFragment = new SceneFragment();

            fragments.add(new MainFragment4());
            fragments.add(mSceneFragment);

            FindFragment findFragment = new FindFragment();
            fragments.add(findFragment);
        }

        fragments.add(mPersonFragment);
        FragmentManager manager = getSupportFragmentManager();

        mViewPager.setAdapter(new MainActivityAdapter(manager, fragments));
        // A limit of 3 beside the current page keeps all four pages alive, so switching tabs does
        // not rebuild fragments.
        mViewPager.setOffscreenPageLimit(3);

        // With no network, neither the user state nor the theme is fetched; only a toast is shown
        // and nothing retries later.
        if (DensityUtil.isNetConnected(this)) {
            updataUserState();

            if (AppIdUtil.isChuangWei()) {//从后台获取主题和应用logo
                getThemeCode();
            }
        } else {
            ToastUtil.show(R.string.net_error_info);
        }

        registReceiver();
    }

    private void registReceiver() {
        //注册app更新广播接收器
        mIntentFilter = new IntentFilter(DifferConstans.TEPRINCIPLE_UPDATE);
        mMyBroadcastRecvier = new UpdateAppReceiver();
        registerReceiver(mMyBroadcastRecvier, mIntentFilter);

        //注册屏幕锁屏广播接收器
        mScreenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter mScreenStatusFilter = new IntentFilter();
        mScreenStatusFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenStatusFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, mScreenStatusFilter);
    }

    //获取信息
    private void getListMessage() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // The null check never fails, because the default value is an empty string; with no saved
        // house, the request is sent with an empty houseId.
        if (SharedpreferencesUtil.get("houseId", "") != null) {
            map.put("houseId", SharedpreferencesUtil.get("houseId", ""));

            util.requestPostByAsynew("sysMsg/getUserMsgs?", map, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    LogUtils.INSTANCE.i("getListMessage", "onSuccess: " + respone);

                    MessageAllEntity messageAllEntity = JSON.parseObject(respone, MessageAllEntity.class);
                    // Flag 1 sends the whole entity to case 224 for the badges; failures go to
                    // 225, which callBackUiThread does not handle.
                    if (1 == messageAllEntity.getFlag()) {
                        Message message = Message.obtain();
                        message.what = 224;
                        message.obj = messageAllEntity;
                        callBackUiThread(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = 225;
                        message.obj = messageAllEntity.getMsg();
                        callBackUiThread(message);
                    }
                }

                @Override
                public void onFail(String message) {
                    Message message1 = Message.obtain();
                    message1.what = 225;
                    message1.obj = message;
                    callBackUiThread(message1);
                }
            });
        }
    }


    //更新用户状态
    private void updataUserState() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // The userId parameter is filled from the saved phone number, not from the saved userId.
        map.put("userId", SharedpreferencesUtil.get("userphone", ""));
        map.put("appId", DifferConstans.APPID_S);
        map.put("appBrandId", DifferConstans.APPID_S_VOICE);

        util.requestPostByAsynew("userInfo/updateUserInfoOfState?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updataUserState", "onSuccess: " + respone);
                // Replies shorter than 100 characters are dropped before parsing, so short error
                // bodies never get to callBackUiThread.
                if (respone.length() < 100) {
                    return;
                }

                VersionEntity versionBean = JSON.parseObject(respone, VersionEntity.class);
                // Flag -401 goes to code 14, flag 1 goes to 51 (the version check), and anything
                // else goes to 52; only 51 is handled in callBackUiThread.
                if (-401 == versionBean.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 14;
                    message.obj = versionBean;
                    callBackUiThread(message);
                } else if (1 == versionBean.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 51;
                    message.obj = versionBean.getObj();
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 52;
                    message.obj = versionBean.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 52;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rb_main_page:
                // Passing false switches pages with no scroll animation; indices 0 to 3 match the
                // order of the fragment list built in initView.
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_scene_page:
                mViewPager.setCurrentItem(1, false);
                // mSceneFragment exists only in the non-base variant, so the refresh call is kept
                // to that case.
                if (!AppIdUtil.isBaseZhiKong()) {
                    mSceneFragment.reRefrash();
                }
                break;
            case R.id.rb_message_page:
                mViewPager.setCurrentItem(2, false);
                break;
            case R.id.rb_me_page:
                mViewPager.setCurrentItem(3, false);
                break;
            case R.id.iv_add_device:
                startActivity(new Intent(MainActivity4.this, ConfigWifiActicity.class));
                break;
            case R.id.btn_voice:
                // A virtual home shows tips and stops here, before any network or list check.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }

                if (DensityUtil.isNetConnected(this)) {
                    intent = new Intent(UniKongApp.getActivity(), UnitActivity.class);

                    // With no home list, the tap does nothing and shows no message.
                    if (Constans.deviceNumList == null || Constans.deviceNumList.size() == 0) {
                        return;
                    }
                    // Passes the current home entry, taken at Constans.deviceNumListPosition, to
                    // the voice screen as "homeName".
                    intent.putExtra("homeName", Constans.deviceNumList.get(Constans.deviceNumListPosition));
                    startActivity(intent);
                } else {
                    ToastUtil.show(R.string.net_error_info);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 1016:
                selectSafetyLog();

                break;
            case 253:
                SimpleEntty entty = (SimpleEntty) msg.obj;
                // The bind prompt appears only when the reply's obj is the string "1"; the dialog
                // cannot be cancelled, and only choice 1 opens DeviceConnectActivity with isFirst
                // set to "1".
                if (entty.getObj().equals("1")) {
                    ConfirmBindDialog confirmUnbindDialog = new ConfirmBindDialog(UniKongApp.getActivity(), new Callback() {
                        @Override
                        public void callback(int position) {
                            if (position == 1) {
                                Intent intent = new Intent(MainActivity4.this, DeviceConnectActivity.class);
                                intent.putExtra("isFirst", "1");
                                startActivity(intent);
                            }
                        }
                    });
                    confirmUnbindDialog.setCancelable(false);
                    confirmUnbindDialog.show();
                }
                break;
            case 51://获取版本的回调
                versionEntity = (VersionEntity.ObjEntity) msg.obj;
                String versionServer = versionEntity.getVersionInfo().getVersionId();
                // Must be set before getVersion, which reads versionId and not its argument, to
                // get the server version.
                versionId = versionServer;
                // Keeps the text after the first underscore: "x_1.2.3" becomes "1.2.3"; with no
                // underscore, indexOf gives -1, so the whole string is kept.
                versionServer = versionServer.substring(versionServer.indexOf("_") + 1);
                //本地当前版本
                String version = AppUtils.getAppVersionName();
                mPersonFragment.isShowRedCircle(UpdateAppUtils.isUpdate(versionServer, version));
                getVersion(versionEntity.getVersionInfo().getServiceUrl());
                break;
            case 224:
                MessageAllEntity bean = (MessageAllEntity) msg.obj;
                // Wrapped so that an exception in the person page's setters does not stop the
                // badge update below.
                try {
                    mPersonFragment.setBindCircle(bean);
                    //我的信息消息数量
                    mPersonFragment.setMessageNum(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A non-zero total shows myBadge with the count; zero hides it.
                if (bean.getObj().getTotalNum() != 0) {
                    remindMy(btn_msg, bean.getObj().getTotalNum());
                } else {
                    myBadge.hide();
                }

                break;
            case 266:
                ThemeEntity themeEntity = (ThemeEntity) msg.obj;

                AddressNameUtil.setInstance(themeEntity);
                break;
            case 49:
                if (null != msg.obj) {
                    // Any alert dialog already showing is closed first, so a new result replaces
                    // it and they do not stack.
                    if (null != fullDialogFragment
                            && fullDialogFragment.getShowsDialog()) {
                        fullDialogFragment.eixtDioalog();
                    }

                    List addBeans = (List) msg.obj;
                    //有安防告警
                    if (addBeans.size() != 0) {
                        //activity是MainActivity4则显示dialog,否则jump
                        if (UniKongApp.getActivity() == this) {//前端界面是主页面，弹出dialog
                            fullDialogFragment = new FullDialogFragment(UniKongApp.getActivity(), addBeans);
                            fullDialogFragment.show(getSupportFragmentManager(), "FullDialogFragment");
                        } else {//跳转页面
                            EventBus.getDefault().post(new EventBusEntity("关闭"));
                            Intent intent = new Intent(UniKongApp.getActivity(), FullDialogActivity.class);
                            // The list is sent as a Serializable extra, so its elements have to be
                            // serializable for startActivity to succeed.
                            intent.putExtra("addBeans", (Serializable) addBeans);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    private void remindMy(View view, int totalNum) {
        // Shows the count as text, unlike homeBadge, which in remind shows a plain red badge with
        // no number.
        myBadge.setText("" + totalNum);
        myBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        myBadge.setTextColor(Color.WHITE);
        myBadge.setBadgeBackgroundColor(Color.RED);
        myBadge.setTextSize(12);
        myBadge.setBadgeMargin(40, 3);
        myBadge.show();
    }

    private void getVersion(String apkPath) {
        // Stored globally so that the update flow can get the download path later.
        DifferConstans.versionUrl = apkPath;
        //从versionId中截取服务器版本号
        String versionServer = versionId;
        // Repeats the underscore trim from case 51 on versionId, so case 51 must set versionId
        // before calling this.
        String serverVersionCode = versionServer.substring(versionServer.indexOf("_") + 1);
        UpdateAppUtils
                .from(this)
                .checkBy(1001)
                .serverVersionName(serverVersionCode)
                .apkPath(apkPath)
                .downloadBy(1003)
                .isForce(false)
                .update(1);

    }

    @Override
    public boolean enableSliding() {
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Empty until case 51 copies in the server's full version id, before the underscore trim.
     */
    public static String versionId = "";


    //获取主题和应用logo
    public void getThemeCode() {
        // Called only for the ChuangWei variant when online; it asks for one fixed theme code.
        HashMap<String, String> map = new HashMap<>();
        map.put("code", "swaiot_zhikong_theme");
        NetWorkUtil.instans().requestGetByAsy("theme/get?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("getThemeCode", "UpdatePwActivity onSuccess()" + response);
                ThemeEntity themeEntity = JSON.parseObject(response, ThemeEntity.class);
                // Only a reply with flag 1 goes on to case 266, which installs the theme through
                // AddressNameUtil; failures are ignored.
                if (1 == themeEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 266;
                    message.obj = themeEntity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    //设备安全告警
    private void selectSafetyLog() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // Asks for the first page of entries (startNo 0) with viewFlag 0; a reply with flag 1
        // sends its obj list to case 49.
        map.put("startNo", "0");
        map.put("viewFlag", "0");
        util.requestPostByAsynew("safety/selectSafetyLog?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectSafetyLog", "ShareDeviceActivity onSuccess()" + respone);
                SafeLogEntity bean = JSON.parseObject(respone, SafeLogEntity.class);
                if (1 == bean.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 49;
                    message.obj = bean.getObj();
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 50;
                    message.obj = bean.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止定位
        destroyLocation();

        // Pairs with registReceiver, which initView always calls, so both receivers are registered
        // at this point.
        unregisterReceiver(mMyBroadcastRecvier);
        unregisterReceiver(mScreenStatusReceiver);
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        if (null != locationClient) {
            // The client is destroyed before its fields are cleared, so a second call does
            // nothing.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
