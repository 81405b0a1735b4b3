/*
 * Shows the home screen for the selected house: a weather header, the house's device groups, scene
 * shortcuts and camera channels, reloaded on resume, on pull-to-refresh, on a house switch and on
 * EventBus events. Every full load starts at queryHouses. Its result picks the current house index
 * in Constans and stores that house's id in preferences, then fans out to the device list, the
 * scene list (once per house change) and the camera token and device list. Each network callback
 * packs its outcome into a Message with a numeric code and hands it to callBackUiThread, one
 * switch that updates the adapter, shows toasts and dialogs, or logs the user out on a -401 flag.
 * State is shared through Constans statics, preference keys such as houseId, and the static camera
 * channel list.
 */
package com.mivoria.z1.version5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.common.openapi.entity.DeviceDetailListData;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.mivoria.LcDataListEntity;
import com.mm.android.deviceaddmodule.CommonParam;
import com.mm.android.deviceaddmodule.LCDeviceEngine;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.AsxAddDeviceListActivity;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.createfamily.CreateFamilyActivity;
import com.mivoria.z1.database.entity.OnlineEvent;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.CheckBindEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.GetZ1Event;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.database.entity.entity4.WeatherNewEntity;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entitya2.ModelOpenEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.homemanage.HomeManageActivity;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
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
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.adapter.HomepagerRecycleAdapter;
import com.mivoria.z1.version5.scene.ModelNewDetailActivity;
import com.mivoria.z1.version5.weidget.MyStaggerGrildLayoutManger;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.MySwipeRefreshLayout;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Its own onClick is empty; the taps that do something are wired through the TitleView listeners,
 * the popup listener and the adapter listener set in callBackUiThread.
 */
public class MainFragment5 extends BaseFragment implements View.OnClickListener {

    private View fragView;
    private Context mContext;
    private MySwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when at least one device of type 012, 013, 014, 015, 016 or 025 has no addition or is
     * not bound to a mode trigger. It is recomputed on every 305 device load and sent to the
     * adapter together with the camera list.
     */
    private boolean isShowSafeControl = false;
    /**
     * Last device list received under code 305, with the collect group already inserted when
     * enabled. isNeedUpdate and isHaveDevice read it, and it is null until the first load.
     */
    private AllDeviceEntity allDeviceEntity;
    /**
     * Static and public, so code outside this fragment can set it. When true, the next house load
     * fetches a fresh camera token through userToken; when false, it only calls getLcDeviceList.
     * Case 268 clears it after use.
     */
    public static boolean isRefreshCamera = true;
    /**
     * When true, the next successful house load also reloads the scene list. Case 268 clears it
     * after one reload, and a house switch sets it again.
     */
    private boolean isRefreshModel = true;
    private HomepagerRecycleAdapter homepagerRecycleAdapter;
    /**
     * Replaced before each popup is built, so every popup gets a callback that reads the current
     * Constans state.
     */
    private RankingPopupWindow.Listener listener;
    /**
     * Set only when a weather response succeeds. The 3-second timer checks it so it does not send
     * a second request.
     */
    private boolean isGetWeather = false;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Paired with the unregister in onDestroy. Without this registration the onEventMainThread
        // handlers below never receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.fragment_main5, null);
        // In the isBaseZhiKong build only, the Business singleton is set up before initView and
        // before any request, using the app id and secret constants and a fixed host:port string.
        if (AppIdUtil.isBaseZhiKong()) {
            Business.getInstance().init(DifferConstans.LECHENG_APPID, DifferConstans.LECHENG_APPSECRET, "openapi.lorreno.cn:443");
        }
        initView();
        // Runs after initView so the adapter exists by the time a weather result reaches case 226.
        getWeatherTimer();
        return fragView;
    }

    private void getWeatherTimer() {
        // new Handler() binds to the calling thread's looper, which is the main thread here
        // because onCreateView runs there. The runnable fires once, 3000 ms later, and fetches
        // weather only if no earlier request has succeeded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isGetWeather) {
                    getWeather();
                }
            }
        }, 3000L);
    }


    /**
     * Forwards the socket message as code 227. callBackUiThread has no case for 227, so apart from
     * the log this handler has no visible effect.
     */
    public void onEventMainThread(GetZ1Event event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil111111111111", msg);

        Message message = new Message();
        message.what = 227;
        message.obj = msg;
        callBackUiThread(message);
    }

    /**
     * 切换房间，刷新数据
     */
    public void onEventMainThread(ChooseHomeEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // Codes 2 and 3 mean the house context changed: go back to the first room and force both
        // the scene list and the camera token to reload on the next house query. Code 10 reloads
        // scene times only. Any other code, including the 1 that case 268 posts, is ignored, so
        // that post does not loop back into another query.
        if (msg.equals("2") || msg.equals("3")) {
            Constans.roomPosition = 0;
            isRefreshCamera = true;
            isRefreshModel = true;
            queryHouses();
        } else if (msg.equals("10")) {
            selectModelTime();
        }
    }

    /**
     * 断线上线时刷新数据
     */
    public void onEventMainThread(OnlineEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // Any online or offline notice reruns the full load chain, starting from the house list.
        queryHouses();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that changes made on other screens show up here. When offline
        // it only shows a toast and leaves the data already shown.
        if (DensityUtil.isNetworkConnected(getActivity())) {
            queryHouses();
        } else {
            ToastUtil.show(R.string.net_error);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        swipeRefreshLayout = (MySwipeRefreshLayout) fragView.findViewById(R.id.swipe_refresh);
        mTitleView = (TitleView) fragView.findViewById(R.id.title_version5);
        mTitleView.clearBackGroud();
        mTitleView.setHeadHomeVisible(R.drawable.icon_home_house1);
        mTitleView.setHeadFuntion(R.drawable.icon_nav_add_black);
        // Tapping the house name and tapping the back slot both open the house picker over
        // Constans.deviceNumList, which case 268 fills. The picker always starts with index 0 as
        // the chosen position.
        mTitleView.setHomeNameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initListItem(Constans.deviceNumList, 0, mTitleView.getHomeNameTxt());
            }
        });
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                initListItem(Constans.deviceNumList, 0, mTitleView.getHomeNameTxt());
            }

            @Override
            public void onFunctionText() {
            }

            @Override
            public void onFunction() {
                // Adding a device is blocked for the virtual house. Outside that case, a tap only
                // opens the add-device list in the isBaseZhiKong build and does nothing in other
                // builds.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (AppIdUtil.isBaseZhiKong()) {
                        Intent intent1 = new Intent(getActivity(), AsxAddDeviceListActivity.class);
                        intent1.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                        // floorList falls back to an empty string when the house list is not
                        // loaded yet or the current house has no floor list, so the extra is never
                        // null for the next screen.
                        if (Constans.getHomeListEntity() == null || TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList())) {
                            intent1.putExtra("floorList", "");
                        } else {
                            intent1.putExtra("floorList", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList());
                        }
                        getActivity().startActivity(intent1);
                    }
                }


            }
        });

        RecyclerView recyclerView = (RecyclerView) fragView.findViewById(R.id.rv_content);
        homepagerRecycleAdapter = new HomepagerRecycleAdapter(getActivity().getSupportFragmentManager(), mContext);
        recyclerView.setAdapter(homepagerRecycleAdapter);
        // The custom staggered manager with span count 1 gives a single vertical column. The
        // scroll listener queries this same instance.
        final MyStaggerGrildLayoutManger myStaggerGrildLayoutManger = new MyStaggerGrildLayoutManger(mContext, 1, RecyclerView.VERTICAL);
        RecyclerViewNoBugLinearLayoutManager noBugLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(myStaggerGrildLayoutManger);

        // Tints the title by how far adapter item 0 has scrolled up, taking minus its top as the
        // offset. For example, a top of -250 gives 250, which is at least 100 but under 400 and
        // selects showHalfWhiteBackGroud. An offset of 400 or more selects showWhiteBackGroud, and
        // under 100 clears the background. When item 0 is no longer laid out, the strongest style,
        // showWhiteBackGroud, is kept.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (myStaggerGrildLayoutManger != null) {
                    View firstView = myStaggerGrildLayoutManger.findViewByPosition(0);

                    if (firstView != null) {
                        int childHeight = firstView.getHeight();
                        int totalOffset = -firstView.getTop();
                        if (totalOffset >= 400) {
                            mTitleView.showWhiteBackGroud();
                        } else if (totalOffset >= 100) {
                            mTitleView.showHalfWhiteBackGroud();
                        } else {
                            mTitleView.clearBackGroud();
                        }
                    } else {
                        mTitleView.showWhiteBackGroud();
                    }
                }
            }
        });
        // The custom touch slop of 200 and a scaled spinner rest offset of 200 px set when the
        // refresh gesture starts and where its indicator settles.
        swipeRefreshLayout.setTouchSlop(200);
        swipeRefreshLayout.setProgressViewEndTarget(true, 200);

        // A pull restarts the chain at the house list. Case 268 or case 269 stops the spinner
        // again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryHouses();
            }
        });
    }

    private TitleView mTitleView;

    /**
     * choose_position is passed straight to RankingPopupWindow. The popup is built for its side
     * effect of showing itself, and no reference to it is kept.
     */
    private void initListItem(final List<String> deviceNumList, final int choose_position, final String homeName) {
        setPopupWindowListener();
        new RankingPopupWindow(getActivity(), deviceNumList, homeName, listener, mTitleView, choose_position);
    }

    private void setPopupWindowListener() {
        listener = null;
        listener = new RankingPopupWindow.Listener() {
            @Override
            public void onItemClickListener(int position) {
                // 100 is a sentinel for the house-management entry, not an index into
                // deviceNumList.
                if (position == 100) {
                    Intent intent = new Intent(getContext(), HomeManageActivity.class);
                    startActivity(intent);
                } else {
                    // Clearing isUseDefFlag stops case 268 from replacing this manual pick with
                    // the house the server marks as default on the next load. case 268 builds
                    // deviceNumList in the same order as the house data, so this position also
                    // indexes getHomeListEntity().getData().
                    Constans.isUseDefFlag = false;
                    Constans.deviceNumListPosition = position;
                    mTitleView.setHomeNameTxt(Constans.deviceNumList.get(position));
                    // After updating the title and calling MainActivity4.setDefaultHouse, it
                    // resets the room and both refresh flags the same way ChooseHomeEvent 2 and 3
                    // do, then reloads.
                    MainActivity4.setDefaultHouse();
                    Constans.roomPosition = 0;
                    isRefreshCamera = true;
                    isRefreshModel = true;
                    queryHouses();
                }
            }

            @Override
            public void onPopupWindowDismissListener() {
            }
        };

    }

    /**
     * Public entry point that fetches weather unconditionally. The timer, by contrast, first
     * checks isGetWeather.
     */
    public void getAllDate() {
        getWeather();
    }

    /**
     * Loads the device groups of the current house into code 305. It needs
     * Constans.getHomeListEntity() to be loaded and deviceNumListPosition to be in range; case 268
     * ensures both before calling it.
     */
    private void getApplicanceList() {
        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            // The virtual house skips the network and sends locally supplied JSON through the same
            // 305 path, as an entity whose flag is not checked.
            VirtualHouseUtils.INSTANCE.getVirtualDevicesData(getContext(), s -> {
                AllDeviceEntity entity = JSON.parseObject(s, AllDeviceEntity.class);
                Message message1 = Message.obtain();
                message1.what = 305;
                message1.obj = entity;
                callBackUiThread(message1);
                return null;
            });
            return;
        }
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        final HashMap<String, String> responseParams = new HashMap<>();
        responseParams.put("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());
        responseParams.put("withControlKey", "false");
        responseParams.put("isMerge485", "false");
        // Only added when isShowCollect is on. Case 305 checks the same flag, together with a
        // non-virtual house, before it inserts the 常用设备 group at index 0.
        if (CommonConstant.isShowCollect) {
            responseParams.put("isShowCollect", "true");
        }
        netWorkUtil.requestGetByAsy("appliance/list?", responseParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getZ1Info", "MainFragment4 onSuccess()" + respone.length());
                AllDeviceEntity entity = JSON.parseObject(respone, AllDeviceEntity.class);

                // -401 goes to code 14, which logs out. Flag 1 goes to 305. Any other flag, and
                // any transport failure, goes to code 18, which has no case, so those results are
                // dropped without a message.
                if (-401 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 14;
                    message.what = 14;
                    message.obj = entity;
                    callBackUiThread(message);
                } else if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 305;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message1 = Message.obtain();
                    message1.what = 18;
                    message1.obj = entity.getMsg();
                    callBackUiThread(message1);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 18;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    private void getWeather() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        final HashMap<String, String> responseParams = new HashMap<>();
        responseParams.put("appId", DifferConstans.APPID_S);
        // The coordinates are whatever MainActivity4's static fields hold when the request starts.
        // Nothing here waits for a location fix.
        responseParams.put("lat", String.valueOf(MainActivity4.latitudeMain));
        responseParams.put("lng", String.valueOf(MainActivity4.longitudeMain));

        netWorkUtil.requestPostByAsynewApi("util/getWeather?", responseParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // Marks weather as fetched so the delayed timer skips its request. A failed
                // request leaves the flag false and reports code 22, which has no case.
                isGetWeather = true;
                LogUtils.INSTANCE.i("getWeather", "onSuccess: " + respone);
                WeatherNewEntity entity = JSON.parseObject(respone, WeatherNewEntity.class);
                Message message = new Message();
                message.what = 226;
                message.obj = entity;
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 22;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    private void selectModelTime() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        final HashMap<String, String> responseParams = new HashMap<>();
        // Clamps a stale index to 0; for example, position 5 with 3 houses becomes 0. The request
        // below still uses the houseId saved in preferences, not this index.
        if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
            Constans.deviceNumListPosition = 0;
        }

        if (SharedpreferencesUtil.get("houseId", "") == null) {
            return;
        }
        responseParams.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // isCustom is always 1 for this query. Success hands the TimeSetEntity to code 157. Errors
        // go to code 158, which has no case, so the scene strip keeps its previous data.
        responseParams.put("isCustom", "1");


        netWorkUtil.requestGetByAsy("scene/houseScene/selectModelTime?", responseParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                TimeSetEntity entity = JSON.parseObject(respone, TimeSetEntity.class);

                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 157;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message1 = Message.obtain();
                    message1.what = 158;
                    message1.obj = entity.getMsg();
                    callBackUiThread(message1);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 158;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * The single dispatcher for results. Every request and event reports through a code here.
     * Codes with no case (18, 22, 158, 227) fall to default and are dropped.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 305:
                // Stores the entity in the allDeviceEntity field and in AddressNameUtil in one
                // step. This has to happen before isNeedUpdate runs, because that method reads the
                // field.
                AddressNameUtil.setInstance(allDeviceEntity = (AllDeviceEntity) msg.obj);
                isNeedUpdate();// 判断设备是否升级
                List<AllDeviceEntity.DataBean> allDeviceEntityData = allDeviceEntity.getData();
                // Prepends a group named 常用设备 that has only an address type set. It is added to
                // the same list the adapter receives, so the collect section appears first.
                if (CommonConstant.isShowCollect && !VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    AllDeviceEntity.DataBean collectDataBean = new AllDeviceEntity.DataBean();
                    AllDeviceEntity.DataBean.AddressTypeBean addressTypeBean = new AllDeviceEntity.DataBean.AddressTypeBean();
                    addressTypeBean.setName("常用设备");
                    collectDataBean.setAddressType(addressTypeBean);
                    allDeviceEntityData.add(0, collectDataBean);
                }
                allDeviceEntity.setData(allDeviceEntityData);
                // The adapter gets the groups together with the current room index. The
                // safe-control flag is computed afterwards and reaches the adapter through
                // setSafeAndCameraBean below.
                homepagerRecycleAdapter.setAllDevicebean(allDeviceEntity, Constans.roomPosition);
                isShowSafeControl = false;
                if (allDeviceEntity == null || allDeviceEntity.getData().size() == 0) {

                } else {
                    // A device turns isShowSafeControl on when its type is one of the six listed
                    // and it either has no addition or has isModeTriggerBound() false. For
                    // example, a single 013 device with no addition makes it true. Once true, it
                    // stays true for the rest of the scan. Groups with a null or empty device list
                    // are skipped.
                    for (int i = 0; i < allDeviceEntity.getData().size(); i++) {
                        List<AllDeviceEntity.DataBean.DeviceBean> deviceBeanList = allDeviceEntity.getData().get(i).getDevices();
                        if (deviceBeanList == null || deviceBeanList.size() <= 0) {
                            continue;
                        }
                        for (int j = 0; j < deviceBeanList.size(); j++) {
                            if (deviceBeanList.get(j).getDeviceType().equals("012") || deviceBeanList.get(j).getDeviceType().equals("013") ||
                                    deviceBeanList.get(j).getDeviceType().equals("025") || deviceBeanList.get(j).getDeviceType().equals("014") || deviceBeanList.get(j).getDeviceType().equals("015") || deviceBeanList.get(j).getDeviceType().equals("016")) {
                                if (deviceBeanList.get(j).getAddition() != null) {
                                    if (!deviceBeanList.get(j).getAddition().isModeTriggerBound()) {
                                        isShowSafeControl = true;
                                    }
                                } else {
                                    isShowSafeControl = true;
                                }
                            }
                        }
                    }
                }
                // Resends the current static camera list with the new flag and the current house's
                // safeSwitch, so the camera area is not lost when only the devices change.
                homepagerRecycleAdapter.setSafeAndCameraBean(mChannelInfoList, isShowSafeControl, Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getSafeSwitch());
                break;

            case 268:
                swipeRefreshLayout.setRefreshing(false);
                // The new house list replaces the shared one in Constans before anything below
                // reads it.
                Constans.setHomeListEntity((HomeListEntity) msg.obj);
                // An account with no houses is sent to the create-house screen. In that case no
                // device, scene or camera request runs.
                if (Constans.getHomeListEntity().getData().size() == 0) {
                    Intent intent = new Intent(getContext(), CreateFamilyActivity.class);
                    intent.putExtra("from", "MainFragment5");
                    startActivity(intent);
                } else {
                    Constans.deviceNumList.clear();
                    if (Constans.getHomeListEntity().getData() != null) {
                        // Clamps a stale index first. Then, while isUseDefFlag is true, the loop
                        // moves the index to a house whose defFlag is 1. If several houses have
                        // it, the last one wins: flags [0,1,1] give position 2.
                        if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
                            Constans.deviceNumListPosition = 0;
                        }
                        Constans.deviceNumList.clear();
                        for (int i = 0; i < Constans.getHomeListEntity().getData().size(); i++) {
                            if (Constans.getHomeListEntity().getData().get(i).getDefFlag() == 1 && Constans.isUseDefFlag) {
                                Constans.deviceNumListPosition = i;
                            }
                            Constans.deviceNumList.add(Constans.getHomeListEntity().getData().get(i).getName());
                        }
                        mTitleView.setHomeNameTxt(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getName());
                        // The background is reset only when the current house has a non-empty
                        // picUrl that differs from the saved weatherpicurl. The adapter is
                        // therefore not redrawn on every refresh, and the saved value always holds
                        // the last picture applied.
                        if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getPicUrl()) && !Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getPicUrl().equals(SharedpreferencesUtil.get("weatherpicurl", ""))) {
                            SharedpreferencesUtil.save("weatherpicurl", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getPicUrl());
                            homepagerRecycleAdapter.setBgPic(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getPicUrl());
                        }
                    }

                    // These values are saved before the follow-up requests run, because
                    // selectModelTime, userToken and checkModelStatus read houseId from
                    // preferences rather than from Constans.
                    SharedpreferencesUtil.save("houseCategory", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory());
                    SharedpreferencesUtil.save("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());//存储当前houseId
                    // Announces the selected house with code 1. This fragment's own
                    // ChooseHomeEvent handler ignores 1.
                    EventBus.getDefault().post(new ChooseHomeEvent("1"));
                    getApplicanceList();
                    // Scenes and the camera token each reload once per house change. On ordinary
                    // refreshes only the device list and the camera device list are fetched again.
                    if (isRefreshModel) {
                        selectModelTime();
                        isRefreshModel = false;
                    }

                    if (isRefreshCamera) {
                        userToken();
                        isRefreshCamera = false;
                    } else {
                        getLcDeviceList();
                    }
                }
                break;
            case 269:
                // A failed house query only stops the spinner. Its message in obj is not shown,
                // and the data already on screen stays.
                swipeRefreshLayout.setRefreshing(false);
                break;

            case 157://打开模式

                // The listener captures this load's obj, so a click position indexes into this
                // scene list. A later 157 replaces both the data and the listener.
                TimeSetEntity obj = (TimeSetEntity) msg.obj;

                homepagerRecycleAdapter.setCategoryBean(obj.getData());
                homepagerRecycleAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                            VirtualHouseUtils.INSTANCE.showTips();
                            return;
                        }
                        // Scene taps on the virtual house show the tips here. checkModelStatus has
                        // its own virtual-house branch, which this return keeps from running.
                        checkModelStatus(obj.getData().get(position));
                    }
                });

                break;
            // Reached when activation returns flag 8001. Only the confirm button (position 1)
            // opens the scene editor, with this scene's type, both ids, its house and name, and
            // empty repeat and set times.
            case 179:
                TimeSetEntity.DataBean settingBean = (TimeSetEntity.DataBean) msg.obj;
                ConfirmDialog itemMainDialog = new ConfirmDialog(getActivity(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {

                            Intent intent = new Intent(getActivity(), ModelNewDetailActivity.class);
                            intent.putExtra("model", settingBean.getModelType());
                            intent.putExtra("isAdd", false);
                            intent.putExtra("isCheckBoxOpen", false);
                            intent.putExtra("modelId", settingBean.getId());
                            intent.putExtra("modelId1", settingBean.getModelId());
                            intent.putExtra("isHaveDevice", "1");
                            intent.putExtra("repeatTime", "");
                            intent.putExtra("setTime", "");
                            intent.putExtra("houseId", settingBean.getHouseId());
                            intent.putExtra("houseModelName", settingBean.getModelName());
                            startActivity(intent);
                        }
                    }
                });
                itemMainDialog.setContent("您还未设置情景模式，请先设置");
                itemMainDialog.setCancleBtn(R.string.cancel);
                itemMainDialog.setSureBtn("去设置");
                itemMainDialog.setCancelable(false);
                itemMainDialog.show();
                break;
            // Success toast for scene activation; case 149 shows the same text for
            // updateModelBasic.
            case 177:
                ToastUtil.show("开启成功");
                break;
            case 178:
            // Failures from avtiveModel, checkModelStatus and updateModelBasic arrive here with
            // the server message or the transport error text.
            case 150:
                ToastUtil.show((String) msg.obj);
                break;

            // Reached when activation returns flag 8002. Confirming (position 1) sends
            // updateModelBasic for the scene the message carries.
            case 180:
                final TimeSetEntity.ObjEntity entity4 = (TimeSetEntity.ObjEntity) msg.obj;

                ConfirmNextDialog itemMainDialog1 = new ConfirmNextDialog(getActivity(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            updateModelBasic(entity4);
                        }
                    }
                });
                itemMainDialog1.setTopTxt("开启" + entity4.getModelName());
                itemMainDialog1.setContent("开启" + entity4.getModelName() + "下的设备预设动作");
                itemMainDialog1.setCancelable(false);
                itemMainDialog1.show();
                break;

            // The confirmation shown before activating a scene. checkModelStatus sends code 187
            // when the server flag is 1, and always for the virtual house. Only position 1 calls
            // avtiveModel.
            case 187:
                TimeSetEntity.DataBean entity5 = (TimeSetEntity.DataBean) msg.obj;

                ConfirmNextDialog itemMainDialog2 = new ConfirmNextDialog(getActivity(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            avtiveModel(entity5);
                        }
                    }
                });
                itemMainDialog2.setTopTxt("开启" + entity5.getModelName());
                itemMainDialog2.setContent("开启" + entity5.getModelName() + "下的设备预设动作");
                itemMainDialog2.setCancelable(false);
                itemMainDialog2.show();
                break;
            // checkModelStatus returned a flag other than 1 or -401. The same setup dialog as case
            // 179 offers to open the scene editor.
            case 188:

                TimeSetEntity.DataBean entity = (TimeSetEntity.DataBean) msg.obj;

                ConfirmDialog itemMainDialog3 = new ConfirmDialog(getActivity(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            Intent intent = new Intent(getActivity(), ModelNewDetailActivity.class);
                            intent.putExtra("model", entity.getModelType());
                            intent.putExtra("isAdd", false);
                            intent.putExtra("isCheckBoxOpen", false);
                            intent.putExtra("modelId", entity.getId());
                            intent.putExtra("modelId1", entity.getModelId());
                            intent.putExtra("isHaveDevice", "1");
                            intent.putExtra("repeatTime", "");
                            intent.putExtra("setTime", "");
                            intent.putExtra("houseId", entity.getHouseId());
                            intent.putExtra("houseModelName", entity.getModelName());
                            startActivity(intent);
                        }
                    }
                });
                itemMainDialog3.setContent("您还未设置情景模式，请先设置");
                itemMainDialog3.setCancleBtn(R.string.cancel);
                itemMainDialog3.setSureBtn("去设置");
                itemMainDialog3.setCancelable(false);
                itemMainDialog3.show();
                break;
            case 149:
                ToastUtil.show("开启成功");
                break;


            case 301: {
                LcDataListEntity lcListEntity = (LcDataListEntity) msg.obj;

                // Removes camera devices with a null or empty channel list from the response in
                // place, before counting them. For example, 3 devices where one has no channels
                // leaves 2 to load. A response holding only channel-less devices is treated as
                // empty.
                Iterator<DeviceDetailListData.ResponseData.DeviceListBean> iterator = lcListEntity.getData().iterator();
                while (iterator.hasNext()) {
                    DeviceDetailListData.ResponseData.DeviceListBean deviceListBean = iterator.next();
                    if (deviceListBean.channels == null || deviceListBean.channels.isEmpty()) {
                        iterator.remove();
                    }
                }

                ArrayList<DeviceDetailListData.ResponseData.DeviceListBean> deviceList = new ArrayList<>();
                if (lcListEntity.getData().size() > 0) {
                    loadChannelList(lcListEntity);

                    deviceList.addAll(lcListEntity.getData());
                    if (deviceList.size() != 0) {
                        // AddressNameUtil receives a new list that holds the same device objects,
                        // filled only when at least one device remains.
                        AddressNameUtil.setDatas(deviceList);
                    }
                } else {
                    // With no cameras left, the shared list is emptied and pushed so that the
                    // previous house's cameras disappear.
                    mChannelInfoList.clear();
                    homepagerRecycleAdapter.setSafeAndCameraBean(mChannelInfoList, isShowSafeControl, Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getSafeSwitch());
                }
            }
            break;

            case 298:
                // A failed or rejected token request also empties the shared camera list, so
                // cameras from a previous house are not kept.
                mChannelInfoList.clear();
                homepagerRecycleAdapter.setSafeAndCameraBean(mChannelInfoList, isShowSafeControl, Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getSafeSwitch());
                break;

            case 302:
                ToastUtil.show((String) msg.obj);
                break;

            case 14: {
                // The session and token are cleared and the socket is closed right away. The login
                // screen opens, and the host activity finishes one second later, after the toast
                // has had time to show.
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                NettyClient.closeCtx();
                ToastUtil.show("用户在其他手机登陆");
                delayExec(() -> {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    Objects.requireNonNull(requireActivity()).finish();
                    return null;
                }, 1000L);
            }
            break;

            case 226:

                WeatherNewEntity weatherEntity = (WeatherNewEntity) msg.obj;
                // Weather feeds only the adapter header; this case does not touch isGetWeather.
                homepagerRecycleAdapter.setheaderbean(weatherEntity);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment only through a WeakReference and passes every message to
     * callBackUiThread.
     */
    static class UIHandle extends Handler {
        WeakReference<MainFragment5> weakReference;

        public UIHandle(MainFragment5 activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            weakReference.get().callBackUiThread(msg);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sends flag 1 with the scene's userId and modelType. Flag 1 in the reply shows the code 149
     * toast; any other flag, or a failure, shows the message through code 150.
     */
    private void updateModelBasic(TimeSetEntity.ObjEntity entity4) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        final HashMap<String, String> responseParams = new HashMap<>();
        responseParams.put("userId", entity4.getUserId());
        responseParams.put("modelType", entity4.getModelType());
        responseParams.put("flag", "1");
        netWorkUtil.requestPostByAsynewApi("scene/houseScene/updateModelBasic?", responseParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateModelBasic", "ShareDeviceActivity onSuccess()" + respone);
                ModelOpenEntity entity = JSON.parseObject(respone, ModelOpenEntity.class);


                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 149;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message1 = Message.obtain();
                    message1.what = 150;
                    message1.obj = entity.getMsg();
                    callBackUiThread(message1);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 150;
                message1.obj = message;
                callBackUiThread(message1);

            }
        });
    }

    /**
     * Activates a scene by userId, modelType, modelId and houseId after a connectivity check. Flag
     * 1 goes to 177, 8001 to the setup dialog 179, 8002 to code 180, and anything else or a
     * failure to the 178 message toast. NettyClient.getInstance() is called for its side effect;
     * the returned client is not used here.
     */
    private void avtiveModel(final TimeSetEntity.DataBean entity1) {
        if (DensityUtil.isNetworkConnected(getActivity())) {
            NettyClient.getInstance();
            NetWorkUtil netWorkUtil = NetWorkUtil.instans();
            final HashMap<String, String> responseParams = new HashMap<>();

            responseParams.put("userId", entity1.getUserId());
            responseParams.put("modelType", entity1.getModelType());
            responseParams.put("modelId", entity1.getModelId());
            responseParams.put("houseId", entity1.getHouseId());

            netWorkUtil.requestPostByAsynewApi("scene/houseScene/activeModel?", responseParams, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    LogUtils.INSTANCE.i("avtiveModel", "ShareDeviceActivity onSuccess()" + respone);
                    SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);


                    if (1 == entty.getFlag()) {
                        Message message = Message.obtain();
                        message.what = 177;
                        message.obj = entty;
                        callBackUiThread(message);
                    } else if (8001 == entty.getFlag()) {
                        NettyClient.getInstance();
                        Message message = Message.obtain();
                        message.what = 179;
                        message.obj = entity1;
                        callBackUiThread(message);
                    } else if (8002 == entty.getFlag()) {
                        NettyClient.getInstance();
                        Message message = Message.obtain();
                        message.what = 180;
                        message.obj = entity1;
                        callBackUiThread(message);
                    } else {
                        Message message1 = Message.obtain();
                        message1.what = 178;
                        message1.obj = entty.getMsg();
                        callBackUiThread(message1);
                    }
                }

                @Override
                public void onFail(String message) {
                    Message message1 = Message.obtain();
                    message1.what = 178;
                    message1.obj = message;
                    callBackUiThread(message1);
                }
            });
        } else {
            ToastUtil.show(R.string.net_error);
        }
    }

    /**
     * First step after a scene tap. The server's status reply chooses between the activation
     * confirmation (187) and the setup dialog (188). The virtual house goes straight to 187
     * without a request.
     */
    private void checkModelStatus(final TimeSetEntity.DataBean objEntity) {
        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            Message message = Message.obtain();
            message.what = 187;
            message.obj = objEntity;
            callBackUiThread(message);
            return;
        }
        if (DensityUtil.isNetworkConnected(getActivity())) {
            NettyClient.getInstance();
            NetWorkUtil netWorkUtil = NetWorkUtil.instans();
            final HashMap<String, String> responseParams = new HashMap<>();
            responseParams.put("userId", objEntity.getUserId());
            responseParams.put("modelType", objEntity.getModelType());

            // houseId is read from preferences, where case 268 saved it. If the lookup yields
            // null, the method stops without any request or message.
            if (SharedpreferencesUtil.get("houseId", "") == null) {
                return;
            }
            responseParams.put("houseId", SharedpreferencesUtil.get("houseId", ""));

            netWorkUtil.requestPostByAsynewApi("scene/houseScene/checkModelStatus?", responseParams, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    LogUtils.INSTANCE.i("checkModelStatus", "ShareDeviceActivity onSuccess()" + respone);
                    SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);


                    // -401 means the session ended and leads to the code 14 logout. Flag 1 leads
                    // to the confirmation. Any other flag leads to the setup dialog rather than an
                    // error toast.
                    if (-401 == entty.getFlag()) {
                        Message message1 = Message.obtain();
                        message1.what = 14;
                        message1.obj = entty;
                        callBackUiThread(message1);
                    } else if (1 == entty.getFlag()) {
                        Message message = Message.obtain();
                        message.what = 187;
                        message.obj = objEntity;
                        callBackUiThread(message);
                    } else {
                        NettyClient.getInstance();
                        Message message1 = Message.obtain();
                        message1.what = 188;
                        message1.obj = objEntity;
                        callBackUiThread(message1);

                    }

                }

                @Override
                public void onFail(String message) {
                    Message message1 = Message.obtain();
                    message1.what = 178;
                    message1.obj = message;
                    callBackUiThread(message1);
                }
            });
        } else {
            ToastUtil.show(R.string.net_error);
        }
    }

    /**
     * Returns 0 when no group has devices, 1 when some group has devices, and 2 as soon as any
     * device model ends in L. For example, models AB1 and CDL give 2, while AB1 alone gives 1. It
     * reads allDeviceEntity, so the answer reflects the last 305 load.
     */
    public int isHaveDevice() {

        int isHaveLightDevice = 0;

        if (allDeviceEntity == null || allDeviceEntity.getData().size() == 0) {

        } else {
            for (int i = 0; i < allDeviceEntity.getData().size(); i++) {
                if (allDeviceEntity.getData().get(i).getDevices() == null || allDeviceEntity.getData().get(i).getDevices().size() == 0) {
                    continue;
                }
                isHaveLightDevice = 1;
                List<AllDeviceEntity.DataBean.DeviceBean> deviceBeanList = allDeviceEntity.getData().get(i).getDevices();
                for (int j = 0; j < deviceBeanList.size(); j++) {

                    String deviceId = deviceBeanList.get(j).getDeviceModel();
                    // Compares only the last character of the model string.
                    if (deviceId.substring(deviceId.length() - 1, deviceId.length()).equals("L")) {
                        return 2;
                    }
                }
            }
        }
        return isHaveLightDevice;
    }

    /*********************************************************乐橙*****************************************************/
    /**
     * 获取房屋列表
     */
    public void queryHouses() {
        // autoCreate 0 is sent on every house list query. An empty result is then handled by case
        // 268, which opens the create-house screen.
        final HashMap<String, String> responseParams = new HashMap<>();
        responseParams.put("autoCreate", "0");
        NetWorkUtil.instans().requestGetByAsy("house/userHouse/list?", responseParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryHouses1", "UpdatePwActivity onSuccess()" + respone);
                HomeListEntity entity = JSON.parseObject(respone, HomeListEntity.class);
                if (-401 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 14;
                    message.obj = entity;
                    callBackUiThread(message);
                } else if (1 == entity.getFlag()) {
                    // When a virtual house is enabled, it is appended after the real houses and
                    // tagged with the stored userphone as its userId. It therefore gets the last
                    // index in deviceNumList.
                    if (VirtualHouseUtils.INSTANCE.isCreateVirtualHome()) {
                        VirtualHouseUtils.INSTANCE.getVirtualHouseData(getContext(), s -> {
                            HomeListEntity.DataBean dataBean = JSON.parseObject(s, HomeListEntity.DataBean.class);
                            dataBean.setUserId(SharedpreferencesUtil.get("userphone", ""));
                            entity.getData().add(dataBean);
                            Message message1 = Message.obtain();
                            message1.what = 268;
                            message1.obj = entity;
                            callBackUiThread(message1);
                            return null;
                        });
                    } else {
                        Message message = Message.obtain();
                        message.what = 268;
                        message.obj = entity;
                        callBackUiThread(message);
                    }
                } else {
                    // Any other flag, and any transport failure, goes to case 269, which only
                    // stops the refresh spinner.
                    Message message = Message.obtain();
                    message.what = 269;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 269;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * 获取用户token
     */
    private void userToken() {
        // Fetches a third-party token for the saved houseId, stores it as accessToken, initialises
        // LCDeviceEngine with the stored value and then loads the camera list. Any Throwable from
        // the engine set-up is caught and ignored, so getLcDeviceList still runs.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        final HashMap<String, String> responseParams = new HashMap<>();
        if (SharedpreferencesUtil.get("houseId", "") == null) {
            return;
        }
        responseParams.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        netWorkUtil.requestPostByAsynewApi("thirdDevice/userToken?", responseParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("findDevices", "onSuccess()");
                CheckBindEntity entity = JSON.parseObject(respone, CheckBindEntity.class);
                if (1 == entity.getFlag()) {
                    SharedpreferencesUtil.save("accessToken", entity.getData().getUserToken());

                    //乐橙登录
                    try {
                        CommonParam param = new CommonParam();
                        param.setEnvirment(DifferConstans.PLATFORM_SERVER);
                        param.setContext(getActivity().getApplication());
                        param.setAppId(DifferConstans.LECHENG_APPID);
                        param.setAppSecret(DifferConstans.LECHENG_APPSECRET);
                        LCDeviceEngine.newInstance().init(param, SharedpreferencesUtil.get("accessToken", ""));
                    } catch (Throwable throwable) {
                    }

                    getLcDeviceList();
                } else {
                    Message message = Message.obtain();
                    message.what = 298;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 298;
                message1.obj = message;
                callBackUiThread(message1);

            }
        });
    }

    /*****************************************************************************摄像头********************************************************************/


    private static final ArrayList<DeviceDetailListData.ResponseData.DeviceListBean> mChannelInfoList = new ArrayList<>();

    /**
     * 获取设备信息
     */
    private synchronized void getLcDeviceList() {
        // Takes the house id from Constans by index, whereas userToken takes it from preferences.
        // After case 268 both refer to the same house.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());

        netWorkUtil.requestPostByAsynewApi("thirdDevice/deviceList?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("findDevices", "onSuccess()" + respone);
                LcDataListEntity entity = JSON.parseObject(respone, LcDataListEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 301;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 302;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message message1 = Message.obtain();
                message1.what = 302;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });

    }

    /**
     * Returns the static list itself, not a copy. Callers see every later clear and reload, and
     * the list is shared by every instance of this fragment.
     */
    public static ArrayList<DeviceDetailListData.ResponseData.DeviceListBean> getChannelInfoList() {
        return mChannelInfoList;
    }

    /**
     * Replaces the shared list with the filtered devices, in their order, and pushes it to the
     * adapter with the current safe flag. If case 305 has not yet run for this house, the flag
     * from the previous computation is sent.
     */
    private synchronized void loadChannelList(final LcDataListEntity lcListEntity) {
        mChannelInfoList.clear();

        for (int i = 0; i < lcListEntity.getData().size(); i++) {
            mChannelInfoList.add(lcListEntity.getData().get(i));
        }
        homepagerRecycleAdapter.setSafeAndCameraBean(mChannelInfoList, isShowSafeControl, Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getSafeSwitch());
    }

    /*************************************************************************************************************************************/
    public void isNeedUpdate() {
        // Looks for the first device of type 000 whose addition reports hasNewVersion "1" and
        // calls MainActivity4.remind(1) for it. If no such device exists, it calls remind(0). When
        // there are no groups, neither call is made.
        if (allDeviceEntity == null || allDeviceEntity.getData().size() == 0) {

        } else {
            for (int i = 0; i < allDeviceEntity.getData().size(); i++) {
                List<AllDeviceEntity.DataBean.DeviceBean> deviceBeanList = allDeviceEntity.getData().get(i).getDevices();
                if (deviceBeanList == null || deviceBeanList.size() == 0) {
                    continue;
                }
                for (int j = 0; j < deviceBeanList.size(); j++) {
                    if (deviceBeanList.get(j).getDeviceType().equals("000")) {
                        if (deviceBeanList.get(j).getAddition() != null) {
                            if (deviceBeanList.get(j).getAddition().getHasNewVersion() != null) {
                                if (deviceBeanList.get(j).getAddition().getHasNewVersion().equals("1")) {
                                    MainActivity4.remind(1);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            MainActivity4.remind(0);
        }
    }

}
