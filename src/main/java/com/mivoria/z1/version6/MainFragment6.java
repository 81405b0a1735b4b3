/*
 * Home-screen fragment that loads the user's houses, picks the current one, then loads that
 * house's rooms and devices, its scene mode time, a camera token and the camera device list, and
 * shows the devices as one tabbed page per room under a weather header. Every network and event
 * callback packs its result into a Message and hands it to callBackUiThread, whose switch on
 * msg.what chooses the next step; the house-list result (268) starts the device, mode-time and
 * camera requests. State is shared through static Constans fields (the house list,
 * deviceNumListPosition, roomPosition) and through SharedPreferences keys such as houseId and the
 * floor stored under each house id. queryHouses is the entry point, reached from onResume,
 * pull-to-refresh, a home switch and EventBus events, and it relies on initView having already
 * bound the views.
 */
package com.mivoria.z1.version6;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.common.openapi.entity.DeviceDetailListData;
import com.google.android.material.tabs.TabLayout;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.mivoria.LcDataListEntity;
import com.mm.android.deviceaddmodule.CommonParam;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.AsxAddDeviceListActivity;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.createfamily.CreateFamilyActivity;
import com.mivoria.z1.database.entity.OnlineEvent;
import com.mivoria.z1.database.entity.entity4.CheckBindEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.GetZ1Event;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.database.entity.entity4.WeatherNewEntity;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.homemanage.HomeManageActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.ui.activity.ScanActivity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.fragment.DeviceInRoomFragment;
import com.mivoria.z1.version5.weidget.Main6FragmentPagerAdapter;
import com.mivoria.z1.version5.weidget.RoomPopupWindow;
import com.mivoria.z1.view.StickHeadScrollView;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Also handles clicks on the room arrow and floor label; it is registered with EventBus from
 * onCreate until onDestroy, and its onEventMainThread overloads are matched by event type.
 */
public class MainFragment6 extends BaseFragment implements View.OnClickListener {

    /**
     * Static so other code can set it; when true, the next house-list result (case 268) fetches a
     * new camera user token through userToken and clears the flag, otherwise only the camera
     * device list is reloaded.
     */
    public static boolean isRefreshCamera = true;

    /**
     * Last device response for the current house, set in case 305 and read by initAllDevice,
     * isHaveDevice, isNeedUpdate and the floor popup; initAllDevice may insert a collected-devices
     * group at index 0 of its data list.
     */
    private AllDeviceEntity allDeviceEntity; //所有空间和设备
    private View fragView;

    //安防
    private static final ArrayList<ChannelInfo> mChannelInfoList = new ArrayList<>();

    /**
     * Add/scan drop-down menu built in showMenuPopupWindow; if an instance exists and is showing,
     * that method returns early.
     */
    private PopupWindow menuPopupWindow;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so event handlers can still run between
        // onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container passed in is not used to resolve the root
        // layout params.
        fragView = View.inflate(getActivity(), R.layout.fragment_main6, null);

        // The result is ignored here; toAsxAddDeviceListActivity calls it again to decide whether
        // to navigate.
        AppIdUtil.isBaseZhiKong();
        initView();
        // Schedules a fallback weather fetch that runs three seconds after the view is built.
        getWeatherTimer();
        return fragView;
    }


    /**
     * Posts to a Handler on the current thread's looper; after 3000 ms it fetches weather only if
     * no earlier getWeather call has succeeded, because isGetWeather is set only in the success
     * callback.
     */
    private void getWeatherTimer() {
        new Handler().postDelayed(() -> {
            if (!isGetWeather) {
                getWeather();
            }
        }, 3000);
    }

    public void onEventMainThread(GetZ1Event getZ1Event) {
        String value = getZ1Event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil111111111111", value);
        Message message = new Message();
        message.what = 227;
        message.obj = value;
        callBackUiThread(message);
    }

    /**
     * "2" or "3" resets to the first room tab and forces both the camera token and mode-time
     * refresh before reloading houses; "10" refetches only the mode time. Case 268 posts
     * ChooseHomeEvent "1", which matches neither branch, so that post does not start another
     * reload here.
     */
    public void onEventMainThread(ChooseHomeEvent chooseHomeEvent) {
        String value = chooseHomeEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", value);
        if (value.equals("2") || value.equals("3")) {
            Constans.roomPosition = 0;
            MainFragment6.isRefreshCamera = true;
            isRefreshModel = true;
            queryHouses();
        } else if (value.equals("10")) {
            // 模式时间更新
            selectModelTime();
        }
    }

    /**
     * Any online-status event reloads the house list and everything chained after it.
     */
    public void onEventMainThread(OnlineEvent onlineEvent) {
        String value = onlineEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", value);
        queryHouses();
    }

    /**
     * Reloads on every resume so data changed in other screens appears on return; without a
     * network only a toast is shown and the current pages stay.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DensityUtil.isNetworkConnected(getActivity())) {
            queryHouses();
        } else {
            ToastUtil.show(R.string.net_error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no event handler runs after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private ViewPager viewPager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Main6FragmentPagerAdapter mExamplePagerAdapter;
    private TextView tv_cityName, tv_weather_index, tv_warm_index, tv_air_index, tv_humidity_index;
    private StickHeadScrollView mStickHeadScrollView;
    private TitleView mTitleView;
    /**
     * True means the next house-list result also fetches the scene mode time; case 268 resets it
     * to false, so plain resumes and pull-to-refresh skip that request.
     */
    private boolean isRefreshModel = true;

    /**
     * Both lists are passed by reference to the pager adapter in initView, so they must be
     * refilled in place and followed by notifyDataSetChanged rather than replaced.
     */
    private final List<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * Floor names split from the current house's comma-separated floor list.
     */
    private final List<String> floorList = new ArrayList<>();
    /**
     * Room groups shown as tabs: either every group, or only those on the selected floor plus the
     * collected group; indexes match fragmentList and Constans.roomPosition.
     */
    private final List<AllDeviceEntity.DataBean> dataFloor = new ArrayList<>();
    /**
     * Exactly one of the arrow and the floor label is visible after initAllDevice: the label in
     * floor mode, the arrow otherwise; both open the room popup.
     */
    private ImageView moreRoomIv;//灰色箭头
    private TextView moreRoomTv;//楼层

    static class UIHandle extends Handler {

        /**
         * A weak reference, so a queued message does not keep the fragment alive.
         */
        WeakReference<MainFragment6> weakReference;

        public UIHandle(MainFragment6 baseActivity) {
            weakReference = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }


    /**
     * Position of the tab most recently unselected; onTabSelected uses it to tell a real move back
     * to tab 0 from tab 0 being selected again while the last unselected tab was also 0, which
     * leaves the stored room untouched.
     */
    private int tabUnselected = 0;

    private void initView() {
        viewPager = fragView.findViewById(R.id.vp);
        TabLayout tabLayout = fragView.findViewById(R.id.tb);
        mSwipeRefreshLayout = fragView.findViewById(R.id.sl);
        RecyclerView mSafeRecyclerView = fragView.findViewById(R.id.rv_safe);
        tv_cityName = fragView.findViewById(R.id.tv_cityName);
        tv_weather_index = fragView.findViewById(R.id.tv_weather_index);
        tv_warm_index = fragView.findViewById(R.id.tv_warm_index);
        tv_air_index = fragView.findViewById(R.id.tv_air_index);
        tv_humidity_index = fragView.findViewById(R.id.tv_humidity_index);

        //灰色箭头
        moreRoomIv = fragView.findViewById(R.id.iv_more_room);
        // Arrow and label share onClick, which opens the room and floor popup.
        moreRoomIv.setOnClickListener(this);
        moreRoomTv = fragView.findViewById(R.id.tv_more_room);
        moreRoomTv.setOnClickListener(this);

        mTitleView = fragView.findViewById(R.id.title_version5);
        mTitleView.clearBackGroud();
        mTitleView.setHeadHomeVisible(R.drawable.icon_home_house1);
        // With scan-code login on, the title button opens an add-or-scan menu; otherwise it goes
        // straight to adding a device, as onFunction below also checks.
        if (CommonConstant.isScanCodeLoginCwTv) {
            mTitleView.setHeadFuntion(R.drawable.icon_nav_add_and_scan);
        } else {
            mTitleView.setHeadFuntion(R.drawable.icon_nav_add_black);
        }


        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Tapping the home name opens a list of all house names with the current one
                // checked; the choice arrives in MyListener.
                initListItem(Constans.deviceNumList, 0, mTitleView.getHomeNameTxt());
            }

            @Override
            public void onFunction() {
                // A virtual home blocks adding devices and only shows a tip.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                if (CommonConstant.isScanCodeLoginCwTv) {
                    showMenuPopupWindow();
                } else {
                    toAsxAddDeviceListActivity();
                }
            }

            @Override
            public void onFunctionText() {

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the full reload; the spinner is stopped in case 268 or
                // 269.
                MainFragment6.this.queryHouses();
            }
        });

        // Uses the activity's fragment manager, so the per-room page fragments are managed by the
        // host activity.
        mExamplePagerAdapter = new Main6FragmentPagerAdapter(getActivity().getSupportFragmentManager(),
                fragmentList, dataFloor);
        viewPager.setAdapter(mExamplePagerAdapter);

        // Tabs mirror the pager's pages and titles, giving one tab per room group.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setFocusable(true);
        tabLayout.setFocusableInTouchMode(true);
        tabLayout.requestFocus();

        mStickHeadScrollView = (StickHeadScrollView) fragView.findViewById(R.id.sv);
        mStickHeadScrollView.resetHeight(tabLayout, viewPager, mTitleView);

        mStickHeadScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int height = mStickHeadScrollView.getHeight();
                // The division is integer arithmetic done before the float conversion: scrollY 130
                // gives 130*1000/200 = 650 and scrollY 1 gives 5, so the value passed to
                // showFadingBackGroud grows by five per scrolled pixel.
                float alpha = scrollY * 1000 / 200;
                LogUtils.INSTANCE.i("TAG", "MainFragment5 onScrolled()" + height + "===" + scrollX + "===" + scrollY + "===" + alpha);
                mTitleView.showFadingBackGroud(alpha);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.INSTANCE.i("TAG", "MainFragment6 onTabSelected()" + tab.getPosition());
                // Any non-zero tab is stored as the current room directly.
                if (tab.getPosition() != 0) {
                    Constans.roomPosition = tab.getPosition();
                }

                // Tab 0 is stored only when the previously unselected tab was non-zero; moving
                // from tab 2 to tab 0 leaves tabUnselected at 2, so roomPosition becomes 0.
                if (tab.getPosition() == 0 && tabUnselected != 0) {
                    Constans.roomPosition = tab.getPosition();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.INSTANCE.i("TAG", "MainFragment6 onTabUnselected()" + tab.getPosition());
                tabUnselected = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.INSTANCE.i("TAG", "MainFragment6 onTabReselected()" + tab.getPosition());
            }
        });
    }

    /**
     * 显示菜单
     */
    private void showMenuPopupWindow() {

        // A menu already on screen is left as it is.
        if (menuPopupWindow != null && menuPopupWindow.isShowing())
            return;

        if (menuPopupWindow != null) {
            menuPopupWindow.showAsDropDown(mTitleView, -requireContext().getResources().getDimensionPixelOffset(R.dimen.dp_10), 0, Gravity.END);
            return;
        }

        // Width comes from the dp_120 dimension and height wraps the menu content.
        menuPopupWindow = new PopupWindow(requireContext().getResources().getDimensionPixelOffset(R.dimen.dp_120), ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopupWindow.setOutsideTouchable(true);

        View menuView = LayoutInflater.from(requireContext()).inflate(R.layout.popup_main_menu, null);
        // 添加设备
        menuView.findViewById(R.id.bt_add_device).setOnClickListener(v -> {
            // Each menu item dismisses the menu before navigating.
            menuPopupWindow.dismiss();
            toAsxAddDeviceListActivity();
        });
        // 扫一扫
        menuView.findViewById(R.id.bt_scan).setOnClickListener(v -> {
            menuPopupWindow.dismiss();
            toScanActivity();
        });

        menuPopupWindow.setContentView(menuView);
        // Anchored below the title bar, shifted left by dp_10 and aligned to its end edge.
        menuPopupWindow.showAsDropDown(mTitleView, -requireContext().getResources().getDimensionPixelOffset(R.dimen.dp_10), 0, Gravity.END);
    }

    // 跳转到添加设备页面
    private void toAsxAddDeviceListActivity() {
        // Navigation happens only when isBaseZhiKong returns true; otherwise the tap does nothing.
        if (AppIdUtil.isBaseZhiKong()) {
            Intent intent = new Intent(getActivity(), AsxAddDeviceListActivity.class);
            // houseId is the value case 268 saved for the selected house.
            intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));


            // Passes the selected house's comma-separated floor list, or an empty string when
            // there is no house list or the house has no floors.
            if (Constans.getHomeListEntity() != null && !TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList())) {
                intent.putExtra("floorList", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList());
            } else {
                intent.putExtra("floorList", "");
            }

            getActivity().startActivity(intent);
        }
    }

    // 跳转到扫一扫
    private void toScanActivity() {
        requireContext().startActivity(new Intent(requireContext(), ScanActivity.class));
    }

    /**
     * Builds a RankingPopupWindow over the title bar with the given names and the checked name;
     * listViewWith is passed through unchanged.
     */
    private void initListItem(final List<String> mCountTypes, int listViewWith, String checkName) {
        setPopupWindowListener();
        new RankingPopupWindow(getActivity(), mCountTypes, checkName, listener, mTitleView, listViewWith);

    }

    private RankingPopupWindow.Listener listener;

    /**
     * A fresh MyListener replaces the previous one each time the house list is opened.
     */
    private void setPopupWindowListener() {
        listener = null;
        listener = new MyListener();

    }


    /**
     * 实现接口的一个实例
     */
    class MyListener implements RankingPopupWindow.Listener {

        @Override
        public void onItemClickListener(int position) {
            // Position 100 opens HomeManageActivity instead of selecting a house; any other
            // position is an index into Constans.deviceNumList, which case 268 builds in house
            // order.
            if (position == 100) {
                Intent intent = new Intent(getContext(), HomeManageActivity.class);
                startActivity(intent);
            } else {
                // Clearing isUseDefFlag stops case 268 from overriding this manual choice with the
                // house whose defFlag is 1.
                Constans.isUseDefFlag = false;
                Constans.deviceNumListPosition = position;
                mTitleView.setHomeNameTxt(Constans.deviceNumList.get(position));
                MainActivity4.setDefaultHouse();
                // The new house starts on its first room tab and forces a camera-token and
                // mode-time refresh during the reload.
                Constans.roomPosition = 0;
                MainFragment6.isRefreshCamera = true;
                isRefreshModel = true;
                queryHouses();
            }
        }

        @Override
        public void onPopupWindowDismissListener() {

        }
    }


    /**
     * Only requests the weather; if that succeeds, isGetWeather is set and the delayed fallback
     * does nothing.
     */
    public void getAllDate() {
        getWeather();
    }


    /**
     * Loads the selected house's rooms and devices. A virtual home parses local data from
     * VirtualHouseUtils and skips the network; otherwise appliance/list is queried with the house
     * id at Constans.deviceNumListPosition, which case 268 has already bounded. Flag -401 goes to
     * case 14 (logout), flag 1 to case 305 (build pages), and other flags or failures post what
     * 18, which leaves the current pages unchanged.
     */
    private void getApplicanceList() {
        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            VirtualHouseUtils.INSTANCE.getVirtualDevicesData(getContext(), houseStr -> {
                        AllDeviceEntity allDeviceEntity = JSON.parseObject(houseStr, AllDeviceEntity.class);
                        Message message = Message.obtain();
                        message.what = 305;
                        message.obj = allDeviceEntity;
                        callBackUiThread(message);
                        return null;
                    }
            );
            return;
        }

        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mAddApplinaceParam = new HashMap<>();
        mAddApplinaceParam.put("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());
        mAddApplinaceParam.put("withControlKey", "false");
        mAddApplinaceParam.put("isMerge485", "false");
        mAddApplinaceParam.put("isQueryCamera", "true");
        // With isShowCollect on, initAllDevice also builds a collected-devices group from each
        // device's isCollect flag.
        if (CommonConstant.isShowCollect)
            mAddApplinaceParam.put("isShowCollect", "true");
        mNetWorkUtil.requestGetByAsy("appliance/list?", mAddApplinaceParam, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getZ1Info", "MainFragment4 onSuccess()" + respone.length());
                AllDeviceEntity allDeviceEntity = JSON.parseObject(respone, AllDeviceEntity.class);
                if (-401 == allDeviceEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 14;
                    message.obj = allDeviceEntity;
                    callBackUiThread(message);
                    return;
                }
                if (1 == allDeviceEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 305;
                    message.obj = allDeviceEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 18;
                    message.obj = allDeviceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 18;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Set only by a successful weather response and never reset, so once any fetch has succeeded
     * the delayed fallback skips its request.
     */
    private boolean isGetWeather = false;

    /**
     * Posts the app id and the coordinates held by MainActivity4 to util/getWeather; success goes
     * to case 226, which fills the five header text views, and failure posts what 22.
     */
    private void getWeather() {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mAddApplinaceParam = new HashMap<>();
        mAddApplinaceParam.put("appId", DifferConstans.APPID_S);
        if (MainActivity4.latitudeMain + "" != null && MainActivity4.longitudeMain + "" != null) {
            mAddApplinaceParam.put("lat", MainActivity4.latitudeMain + "");
            mAddApplinaceParam.put("lng", MainActivity4.longitudeMain + "");
        }
        mNetWorkUtil.requestPostByAsynewApi("util/getWeather?", mAddApplinaceParam, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // Set before parsing, so a response that fails to parse still counts as fetched.
                isGetWeather = true;
                LogUtils.INSTANCE.i("getWeather", "onSuccess: " + respone);
                WeatherNewEntity daoSkillingData = JSON.parseObject(respone, WeatherNewEntity.class);
                Message message = new Message();
                message.what = 226;
                message.obj = daoSkillingData;
                callBackUiThread(message);
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 22;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    // 获取模式时间
    private void selectModelTime() {
        // Requests the scene mode time for the saved houseId with isCustom 1; flag 1 posts the
        // TimeSetEntity as what 157, and other flags or a failure post the message text as what
        // 158.
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mAddApplinaceParam = new HashMap<>();

        // Resets a stale house index to 0 when the list has shrunk, such as index 3 with only 2
        // houses; this needs the house list to be loaded already.
        if (Constans.deviceNumListPosition > (Constans.getHomeListEntity().getData().size() - 1)) {
            Constans.deviceNumListPosition = 0;
        }

        if (SharedpreferencesUtil.get("houseId", "") != null) {
            mAddApplinaceParam.put("houseId", SharedpreferencesUtil.get("houseId", ""));
            mAddApplinaceParam.put("isCustom", "1");


            mNetWorkUtil.requestGetByAsy("scene/houseScene/selectModelTime?", mAddApplinaceParam, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    TimeSetEntity timeSetEntity = JSON.parseObject(respone, TimeSetEntity.class);

                    if (1 == timeSetEntity.getFlag()) {
                        Message message = Message.obtain();
                        message.what = 157;
                        message.obj = timeSetEntity;
                        callBackUiThread(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = 158;
                        message.obj = timeSetEntity.getMsg();
                        callBackUiThread(message);
                    }
                }

                @Override
                public void onFail(String error) {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = error;
                    callBackUiThread(message);
                }
            });
        }
    }

    /**
     * Central dispatcher: each request result arrives as a Message whose what selects the branch.
     * It updates views directly and is called straight from the NetWorkUtil callbacks and event
     * handlers.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            // House-list error or failure only stops the refresh spinner.
            case 269:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            // House list loaded: store it globally, choose the current house, save its id and
            // category, then start the requests that depend on it.
            case 268:
                mSwipeRefreshLayout.setRefreshing(false);

                Constans.setHomeListEntity((HomeListEntity) msg.obj);
                // An empty list opens CreateFamilyActivity and skips every dependent request.
                if (Constans.getHomeListEntity().getData().size() == 0) {
                    Intent intent = new Intent(getContext(), CreateFamilyActivity.class);
                    intent.putExtra("from", "MainFragment5");
                    startActivity(intent);
                } else {
                    Constans.deviceNumList.clear();
                    if (null != Constans.getHomeListEntity().getData()) {
                        // An index left over from a longer list is reset to 0 before it is used.
                        if (Constans.deviceNumListPosition > (Constans.getHomeListEntity().getData().size() - 1)) {
                            Constans.deviceNumListPosition = 0;
                        }
                        Constans.deviceNumList.clear();
                        for (int i = 0; i < Constans.getHomeListEntity().getData().size(); i++) {
                            // While isUseDefFlag is true, the last house with defFlag 1 wins over
                            // the bounded index; for houses A, B (default) and C the index becomes
                            // 1.
                            if (Constans.getHomeListEntity().getData().get(i).getDefFlag() == 1 && Constans.isUseDefFlag) {
                                Constans.deviceNumListPosition = i;
                            }
                            // Names are added in house order, so positions in the house popup
                            // equal indexes into the house data.
                            Constans.deviceNumList.add(Constans.getHomeListEntity().getData().get(i).getName());
                        }
                        mTitleView.setHomeNameTxt(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getName());

                    }

                    //存储房屋种类
                    SharedpreferencesUtil.save("houseCategory", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory());

                    //存储houseID，供添加设备使用
                    SharedpreferencesUtil.save("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());

                    //返回更新控制和初始摄像头数据
                    EventBus.getDefault().post(new ChooseHomeEvent("1"));

                    // The device list, mode time and camera requests all read the house chosen
                    // above, through deviceNumListPosition or the saved houseId, so they must
                    // follow those saves.
                    getApplicanceList();
                    // Mode time is fetched once per forced refresh, then skipped until
                    // isRefreshModel is set again.
                    if (isRefreshModel) {
                        selectModelTime();
                        isRefreshModel = false;
                    }

                    // A camera token is fetched only on forced refreshes; userToken loads the
                    // camera device list itself on success, so both branches end in
                    // getLcDeviceList unless the token request fails.
                    if (isRefreshCamera) {
                        userToken();
                        isRefreshCamera = false;
                    } else {
                        getLcDeviceList();
                    }

                }

                break;
            case 305:
                // The new entity goes to AddressNameUtil and the update check first; initAllDevice
                // runs only when it is non-null.
                allDeviceEntity = (AllDeviceEntity) msg.obj;
                AddressNameUtil.setInstance(allDeviceEntity);
                isNeedUpdate();
                if (allDeviceEntity == null) {
                    return;
                }
                initAllDevice();
                break;
            case 301:
                // Camera device list: a non-empty list is handed to AddressNameUtil.setDatas, and
                // an empty one clears the static channel list instead.
                LcDataListEntity lcDataListEntity = (LcDataListEntity) msg.obj;

                List<DeviceDetailListData.ResponseData.DeviceListBean> mDevList = new ArrayList<>();
                if (lcDataListEntity.getData().size() > 0) {
                    mDevList.addAll(lcDataListEntity.getData());
                    if (mDevList.size() != 0) {
                        AddressNameUtil.setDatas(mDevList);
                    }
                } else {
                    mChannelInfoList.clear();
                }
                break;
            case 302:
                ToastUtil.show((String) msg.obj);
                break;
            case 226:
                // The header is filled only when both the data and the city are present; humidity
                // gets a % suffix, so 60 shows as 60%.
                WeatherNewEntity weatherNewEntity = (WeatherNewEntity) msg.obj;
                if (weatherNewEntity.getData() != null && weatherNewEntity.getData().getCity() != null) {
                    tv_cityName.setText(weatherNewEntity.getData().getCity());
                    tv_weather_index.setText(weatherNewEntity.getData().getWeather());
                    tv_warm_index.setText(weatherNewEntity.getData().getTemperature());
                    tv_air_index.setText(weatherNewEntity.getData().getAir());
                    tv_humidity_index.setText(weatherNewEntity.getData().getHumidity() + "%");
                }
                break;
            case 150:
                ToastUtil.show((String) msg.obj);
                break;
            case 14:
                //账号在其他手机登陆 清除token和sessionid
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                // Logout branch: session and token are cleared and the NettyClient context is
                // closed before moving to login.
                NettyClient.closeCtx();
                ToastUtil.show("用户在其他手机登陆");

                // The one-second delay keeps the toast on this screen before LoginActivity opens;
                // the host activity is then finished so Back does not return here.
                delayExec(() -> {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    requireActivity().finish();
                    return null;
                }, 1000);
                break;
            // Token request failed: the shared camera channel list is cleared.
            case 298:
                mChannelInfoList.clear();
                break;
            case 157:

                TimeSetEntity timeSetEntity = (TimeSetEntity) msg.obj;

                break;
        }
    }

    /**
     * Builds the pager from allDeviceEntity for the selected house. With a floor list, or house
     * category 2, only room groups whose floor equals the floor saved under the house id are
     * shown, plus the collected group; otherwise every group is shown. It then rebuilds one
     * DeviceInRoomFragment per group and restores Constans.roomPosition.
     */
    private void initAllDevice() {


        List<AllDeviceEntity.DataBean> dataBeanList = allDeviceEntity.getData();
        // The collected group gathers isCollect devices from all rooms, removes duplicates with
        // contains (equals), and is inserted at index 0 of the response list itself, so
        // allDeviceEntity.getData() includes it afterwards.
        if (CommonConstant.isShowCollect && !VirtualHouseUtils.INSTANCE.isVirtualHome()
                && !(!dataBeanList.isEmpty() && "常用设备".equals(dataBeanList.get(0).getAddressType().getName()))) {
            AllDeviceEntity.DataBean changYong = new AllDeviceEntity.DataBean();
            AllDeviceEntity.DataBean.AddressTypeBean addressTypeBean = new AllDeviceEntity.DataBean.AddressTypeBean();
            addressTypeBean.setName("常用设备");
            changYong.setAddressType(addressTypeBean);
            List<AllDeviceEntity.DataBean.DeviceBean> changyongList = new ArrayList<>();
            for (AllDeviceEntity.DataBean dataBean : dataBeanList) {
                for (AllDeviceEntity.DataBean.DeviceBean deviceBean : dataBean.getDevices()) {
                    if (deviceBean.isCollect() && !changyongList.contains(deviceBean)) {
                        changyongList.add(deviceBean);
                    }
                }
            }
            changYong.setDevices(changyongList);
            dataBeanList.add(0, changYong);
        }

        // Despite its name it holds the house's comma-separated floor list, e.g. "1,2,3".
        String houseId = Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList();
        int houseCategory = Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory();
        if (!TextUtils.isEmpty(houseId) || houseCategory == 2) {
            dataFloor.clear();
            // Split on commas: "1,2" gives floors 1 and 2.
            List<String> houseIds = Arrays.asList((houseId == null ? "" : houseId).split(","));
            floorList.clear();
            floorList.addAll(houseIds);

            //选择一个楼层
            if (TextUtils.isEmpty(SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), ""))) {
                // The selected floor is stored with the house id as key; it falls back to the
                // first floor when nothing is saved or the saved floor is no longer listed, so a
                // saved "3" with floors "1,2" becomes "1".
                SharedpreferencesUtil.save(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), floorList.get(0));
            } else if (!floorList.contains(SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), ""))) {
                SharedpreferencesUtil.save(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), floorList.get(0));
            }
            // The collected group stays visible on every floor.
            if (CommonConstant.isShowCollect && "常用设备".equals(dataBeanList.get(0).getAddressType().getName())) {
                dataFloor.add(dataBeanList.get(0));
            }

            for (int i = 0; i < dataBeanList.size(); i++) {
                // A group is shown when its addressType floor equals the saved floor string
                // exactly.
                if (TextUtils.equals(dataBeanList.get(i).getAddressType().getFloor(), SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), ""))) {
                    dataFloor.add(dataBeanList.get(i));
                }

            }

            //灰色箭头
            moreRoomTv.setVisibility(View.VISIBLE);
            moreRoomIv.setVisibility(View.GONE);

            if (SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), "") != null) {
                // The label shows the saved floor followed by 层, so floor 2 reads 2层.
                moreRoomTv.setText(SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), "") + "层");
            } else {
                moreRoomTv.setText("1" + "层");
            }
        } else {
            //灰色箭头
            moreRoomTv.setVisibility(View.GONE);
            moreRoomIv.setVisibility(View.VISIBLE);
            if (Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory() == 3 || Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory() == 5) {
                dataFloor.clear();
                dataFloor.addAll(dataBeanList);
            } else {
                dataFloor.clear();
                dataFloor.addAll(dataBeanList);
            }
        }
        // Pages are rebuilt from scratch each time, one DeviceInRoomFragment per group in
        // dataFloor order.
        fragmentList.clear();
        int maxDeviceCount = 6;
        for (int i = 0; i < dataFloor.size(); i++) {
            DeviceInRoomFragment deviceInRoomFragment = DeviceInRoomFragment.getInstance(dataFloor.get(i));
            fragmentList.add(deviceInRoomFragment);
            int deviceCount = dataFloor.get(i).getDevices().size();
            if (deviceCount > maxDeviceCount)
                maxDeviceCount = deviceCount;
        }

        mExamplePagerAdapter.notifyDataSetChanged();
        // Restores the stored room index after the rebuild; roomPosition is 0 after a house or
        // floor change.
        viewPager.setCurrentItem(Constans.roomPosition);

        if (allDeviceEntity != null && allDeviceEntity.getData().size() != 0) {
            for (int i = 0; i < allDeviceEntity.getData().size(); i++) {
                List<AllDeviceEntity.DataBean.DeviceBean> deviceBeanList = allDeviceEntity.getData().get(i).getDevices();
                if (deviceBeanList != null && deviceBeanList.size() > 0) {
                    for (int j = 0; j < deviceBeanList.size(); j++) {
                        if ((deviceBeanList.get(j).getDeviceType().equals("012")
                                || deviceBeanList.get(j).getDeviceType().equals("013")
                                || deviceBeanList.get(j).getDeviceType().equals("025")
                                || deviceBeanList.get(j).getDeviceType().equals("014")
                                || deviceBeanList.get(j).getDeviceType().equals("015")
                                || deviceBeanList.get(j).getDeviceType().equals("024")
                                || deviceBeanList.get(j).getDeviceType().equals("016"))
                                && deviceBeanList.get(j).getAddition() != null) {
                            deviceBeanList.get(j).getAddition().isModeTriggerBound();
                        }
                    }
                }
            }
        }

        initSafeAndCamera();
    }

    private void initSafeAndCamera() {
    }

    /**
     * Returns the shared static list itself, so callers see the later clears made in cases 298 and
     * 301.
     */
    public static ArrayList<ChannelInfo> getChannelInfoList() {
        return mChannelInfoList;
    }

    /**
     * Requests the user's houses with autoCreate 0. Flag -401 goes to the logout branch; flag 1
     * goes to case 268, after a virtual house is appended when VirtualHouseUtils says one should
     * exist; other flags and failures go to case 269, which only stops the spinner.
     */
    public void queryHouses() {
        HashMap<String, String> param = new HashMap<>();
        param.put("autoCreate", "0");
        NetWorkUtil.instans().requestGetByAsy("house/userHouse/list?", param, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                HomeListEntity homeListEntity = JSON.parseObject(respone, HomeListEntity.class);
                if (-401 == homeListEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 14;
                    message.obj = homeListEntity;
                    callBackUiThread(message);
                    return;
                }
                if (1 == homeListEntity.getFlag()) {
                    if (VirtualHouseUtils.INSTANCE.isCreateVirtualHome()) {
                        VirtualHouseUtils.INSTANCE.getVirtualHouseData(getContext(), houseStr -> {
                                    HomeListEntity.DataBean virtualHouse = JSON.parseObject(houseStr, HomeListEntity.DataBean.class);
                                    // The virtual house takes the saved user phone as its user id
                                    // and is appended last, so the real houses keep their indexes.
                                    virtualHouse.setUserId(SharedpreferencesUtil.get("userphone", ""));
                                    homeListEntity.getData().add(virtualHouse);
                                    Message message = Message.obtain();
                                    message.what = 268;
                                    message.obj = homeListEntity;
                                    callBackUiThread(message);
                                    return null;
                                }
                        );
                    } else {
                        Message message = Message.obtain();
                        message.what = 268;
                        message.obj = homeListEntity;
                        callBackUiThread(message);
                    }

                } else {
                    Message message = Message.obtain();
                    message.what = 269;
                    message.obj = homeListEntity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 269;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Returns 0 when no room has devices, 2 as soon as any device model ends with "L", and 1 when
     * devices exist but none ends with "L"; models "A1" and "B2L" give 2.
     */
    public int isHaveDevice() {
        int backInt = 0;
        if (allDeviceEntity != null && allDeviceEntity.getData().size() != 0) {
            for (int i = 0; i < allDeviceEntity.getData().size(); i++) {
                if (allDeviceEntity.getData().get(i).getDevices().size() != 0) {
                    List<AllDeviceEntity.DataBean.DeviceBean> deviceBeans = allDeviceEntity.getData().get(i).getDevices();
                    for (int i1 = 0; i1 < deviceBeans.size(); i1++) {
                        String deviceModel = deviceBeans.get(i1).getDeviceModel();
                        String last = deviceModel.substring(deviceModel.length() - 1, deviceModel.length());
                        if (last.equals("L")) {
                            backInt = 2;
                            return backInt;
                        }
                    }
                    // Set only after a whole non-empty room has been scanned, so a later room can
                    // still raise the result to 2.
                    backInt = 1;
                }
            }
        }
        return backInt;
    }

    // 获取乐橙Token
    private void userToken() {
        // Posts the saved houseId to thirdDevice/userToken. On flag 1 it saves the returned token
        // as accessToken, initialises LCDeviceEngine with the environment, app id and secret from
        // DifferConstans plus that token, then loads the camera device list; other flags or a
        // failure post what 298, which clears the channel list.
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mAddApplinaceParam = new HashMap<>();

        if (SharedpreferencesUtil.get("houseId", "") != null) {
            mAddApplinaceParam.put("houseId", SharedpreferencesUtil.get("houseId", ""));

            mNetWorkUtil.requestPostByAsynewApi("thirdDevice/userToken?", mAddApplinaceParam, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    CheckBindEntity authorEntity = JSON.parseObject(respone, CheckBindEntity.class);

                    if (1 == authorEntity.getFlag()) {
                        SharedpreferencesUtil.save("accessToken", authorEntity.getData().getUserToken());
                        // Any Throwable from SDK setup is caught, so getLcDeviceList still runs
                        // afterwards.
                        try {
                            CommonParam commonParam = new CommonParam();
                            commonParam.setEnvirment(DifferConstans.PLATFORM_SERVER);
                            commonParam.setContext(getActivity().getApplication());
                            String appid = DifferConstans.LECHENG_APPID;
                            String appSecret = DifferConstans.LECHENG_APPSECRET;
                            commonParam.setAppId(appid);
                            commonParam.setAppSecret(appSecret);
                            LCDeviceEngine.newInstance().init(commonParam, SharedpreferencesUtil.get("accessToken", ""));

                        } catch (Throwable throwable) {
                        }


                        getLcDeviceList();
                    } else {
                        Message message = Message.obtain();
                        message.what = 298;
                        message.obj = authorEntity.getMsg();
                        callBackUiThread(message);
                    }
                }

                @Override
                public void onFail(String error) {
                    Message message = Message.obtain();
                    message.what = 298;
                    message.obj = error;
                    callBackUiThread(message);
                }
            });
        }
    }

    // 获取乐橙设备列表
    private synchronized void getLcDeviceList() {
        // synchronized on the fragment, so overlapping calls from case 268 and userToken are
        // serialised only while the request is built; responses arrive through the callback. Flag
        // 1 posts the list as what 301; other flags or a failure post the message text as what 302
        // for a toast.
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mAddApplinaceParam = new HashMap<>();
        mAddApplinaceParam.put("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());

        mNetWorkUtil.requestPostByAsynewApi("thirdDevice/deviceList?", mAddApplinaceParam, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("findDevices", "onSuccess()" + respone);
                LcDataListEntity LcDataListEntity = JSON.parseObject(respone, LcDataListEntity.class);
                if (1 == LcDataListEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 301;
                    message.obj = LcDataListEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 302;
                    message.obj = LcDataListEntity.getMsg();
                    callBackUiThread(message);

                }

            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 302;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Opens a RoomPopupWindow listing the names and icons of the groups in dataFloor, with the
        // current room preselected.
        int id = v.getId();
        if (id == R.id.iv_more_room || id == R.id.tv_more_room) {
            RoomPopupWindow.Listener mRoomListener = new RoomPopupWindow.Listener() {
                @Override
                public void onItemClickListener(int position) {
                    //跳转房间切换
                    viewPager.setCurrentItem(position, false);
                    // Choosing a room jumps to that page without animation and records it as the
                    // current room.
                    Constans.roomPosition = position;
                }

                @Override
                public void onBottomItemClickListener(int position) {

                }


                /**
                 * 弹出框销毁监听
                 */
                @Override
                public void onPopupWindowDismissListener() {

                }
            };
            List<String> lists = new ArrayList<>();
            List<String> iconLists = new ArrayList<>();
            for (int g = 0; g < dataFloor.size(); g++) {
                lists.add(dataFloor.get(g).getAddressType().getName());
                iconLists.add(dataFloor.get(g).getAddressType().getIcon());

            }


            // The preselected name is empty when there are no groups or roomPosition is out of
            // range, such as roomPosition 4 with 3 groups.
            String selecteStyle = dataFloor.size() == 0 || Constans.roomPosition < 0 || Constans.roomPosition >= dataFloor.size() ? "" : dataFloor.get(Constans.roomPosition).getAddressType().getName();
            // Anchored to moreRoomIv even when only the floor label is visible.
            RoomPopupWindow mRoomPopupWindow = new RoomPopupWindow(UniKongApp.getActivity(), lists, iconLists, selecteStyle, mRoomListener, moreRoomIv, 1);
            mRoomPopupWindow.setOnSelectFloorListener(selectFloor -> {
                // The entry named "其他房间" is ignored rather than treated as a floor.
                if (selectFloor.equals("其他房间")) {
                    return;
                }
                // A chosen floor is saved under the house id and the pages are rebuilt from the
                // cached allDeviceEntity without a network call, starting at the first room.
                SharedpreferencesUtil.save(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), selectFloor);
                Constans.roomPosition = 0;
                initAllDevice();
            });
        }
    }

    /**
     * Calls MainActivity4.remind(1) as soon as a device of type "000" reports hasNewVersion "1",
     * otherwise remind(0) after all rooms are scanned; with no data neither call is made, so the
     * previous reminder stays.
     */
    public void isNeedUpdate() {
        if (allDeviceEntity != null && allDeviceEntity.getData().size() != 0) {
            for (int i = 0; i < allDeviceEntity.getData().size(); i++) {
                List<AllDeviceEntity.DataBean.DeviceBean> deviceBeans = allDeviceEntity.getData().get(i).getDevices();
                if (deviceBeans.size() != 0) {
                    for (int i1 = 0; i1 < deviceBeans.size(); i1++) {
                        if (deviceBeans.get(i1).getDeviceType().equals("000") && deviceBeans.get(i1).getAddition() != null && deviceBeans.get(i1).getAddition().getHasNewVersion() != null && deviceBeans.get(i1).getAddition().getHasNewVersion().equals("1")) {
                            MainActivity4.remind(1);
                            return;
                        }

                    }
                }

            }
            MainActivity4.remind(0);
        }

    }
}
