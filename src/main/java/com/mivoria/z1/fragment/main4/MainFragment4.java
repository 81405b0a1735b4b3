/*
 * Loads the user's houses, picks the current one, then loads that house's devices and shows them
 * grouped by room in a draggable tree grid, with a security arm/disarm panel, a weather pager and
 * a horizontal camera-channel strip. Control runs from onResume or pull-to-refresh to queryHouses,
 * then to code 268, which stores the chosen house id in shared preferences, then to getZ1Info,
 * then to code 17, which rebuilds everything below the title. Every request packs its result into
 * a Message with a numeric code and passes it to callBackUiThread, the one place that updates
 * views. The selected house index and name list are static Constans fields shared with other
 * screens.
 */
package com.mivoria.z1.fragment.main4;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.mivoria.CustomSnapHelper;
import com.lorreno.demo.mivoria.LcListEntity;
import com.lorreno.demo.mivoria.LechengChannelAdapter;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.AsxAddDeviceListActivity;
import com.mivoria.z1.activity.GatewagAddListActivity;
import com.mivoria.z1.activity.HotelAddDeviceListActivity;
import com.mivoria.z1.activity.MainActivityAdapter;
import com.mivoria.z1.database.entity.AdInfo;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.CheckBindEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.GetZ1Event;
import com.mivoria.z1.database.entity.entity4.HomeDetailEntity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entitya2.DevieFirstBean;
import com.mivoria.z1.database.entity.entitya2.ModelOpenEntity;
import com.mivoria.z1.devicea2.aira2.AirA2Activity;
import com.mivoria.z1.devicea2.fana2.FanA2Activity;
import com.mivoria.z1.devicea2.sweepa2.SweepA2Activity;
import com.mivoria.z1.devicea2.tva2.TvA2Activity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.fragment.scene.ProvinceItemParent;
import com.mivoria.z1.fragment.scene.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.adpater.TreeRecyclerType;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.ViewHolder;
import com.mivoria.z1.fragment.scene.treerecyclerview.factory.ItemHelperFactory;
import com.mivoria.z1.fragment.scene.treerecyclerview.helper.ItemTouchHelperCallback;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;
import com.mivoria.z1.homemanage.HomeManageActivity;
import com.mivoria.z1.homemanage.ModelDetailActivity;
import com.mivoria.z1.listener.OnRecyclerScrollListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.customview.ForceUpdateDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.mine.mydevice.DeviceA2FirstPosActivity;
import com.mivoria.z1.mine.mydevice.DeviceDetailActivity;
import com.mivoria.z1.mine.mydevice.SolidVersionActivity;
import com.mivoria.z1.model.ModelSettingActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.new433.curtain.CurtainsStepOneActivity;
import com.mivoria.z1.new433.switcher.SwitcherStepOneActivity;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version4.WeatherFragment;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.MainViewPager;
import com.mivoria.z1.view.MySwipeRefreshLayout;
import com.mivoria.z1.view.PositionPopupWindow;
import com.mivoria.z1.view.SwitchView;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.zigbee.ZigBeeDetailActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment itself is the click listener for the big add button and the safety switch; onClick
 * dispatches on the view id, and all other taps go through title, adapter or dialog callbacks set
 * up in initView and setTreelistener.
 */
public class MainFragment4 extends BaseFragment implements View.OnClickListener {
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    private RecyclerView recyclerView;
    private TextView addDeviceIv;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Room buckets built by convertTreeList in a fixed room order. Code 17 clears this list before
     * refilling it, and its size decides, together with the camera channels, whether the empty
     * add-device panel is shown.
     */
    private List<DevieFirstBean> mDevieFirstBeans = new ArrayList<>();//列表数据
    private TreeRecyclerAdapter treeRecyclerAdapter;
    /**
     * Flat item list made from mDevieFirstBeans by ItemHelperFactory; it is replaced as a whole on
     * every device reload, together with the adapter that shows it.
     */
    private List<TreeItem> treeItemList = new ArrayList<>();
    private MainViewPager mViewPager;
    private ImageView mvpBg;
    private ImageView floatVoiceIv;
    private MainActivityAdapter mAdAdapter;
    private SwitchView safeSwitch;
    private RelativeLayout safeDeviceDetailRl;
    private ImageView safeDeviceStageIv;
    private TextView safeDetailTv;
    /**
     * Rebuilt each time the house popup opens. The chosen index 100 is reserved for opening house
     * management; any other index selects that house.
     */
    private RankingPopupWindow.Listener listener;
    private WeatherFragment weatherFragment;
    private ScrollView scrollView;
    private RankingPopupWindow mWindow;
    private RelativeLayout rl_add_device;
    private FragmentManager manager;
    /**
     * Copied from the selected house in code 268. While true, adding a gateway or adding devices
     * through openSmartMic2 first asks the user to create a real house.
     */
    private boolean isVirtual = false;
    /**
     * Cleared on every device reload by convetAdList. avtiveModel and checkModelStatus read share
     * numbers from it by position, so those positions must fall inside its current size.
     */
    private List<AdInfo> adInfoList;
    /**
     * Pages of the top view pager; rebuilt on every reload and holding one WeatherFragment.
     */
    private List<Fragment> fragmentList;
    private RecyclerView horizontalRecyclerView;
    private LechengChannelAdapter mHorizontalAdapter;
    private TextView channelName;
    /**
     * Index the channel strip last snapped to, written by the snap listener.
     */
    private int lechengPosition = 0;
    /**
     * Room id and gateway id of the bucket whose add tile was tapped last; showPositionBottom
     * reads both later when it builds the add-curtain or add-switch intent.
     */
    private String addAddressId;
    private String addZiId;
    private LinearLayout ll_lecheng;
    /**
     * Device data of the current house from the last successful list load. isHaveDevice reads it,
     * and code 17 replaces it with the response list.
     */
    private List<DeviceEntityV4.DataBean> mAllObjEntity = new ArrayList<>();
    private View fragView;
    /**
     * The same instance is handed to LechengChannelAdapter, so it is only ever changed in place
     * (clear, add) and the adapter must be notified after a change.
     */
    private ArrayList<ChannelInfo> mChannelInfoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment life, even while the view is torn down. The onEventMainThread handlers are
        // delivered on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then kept in fragView; initView must run after this because
        // it looks up every view through fragView.
        fragView = View.inflate(getActivity(), R.layout.fragment_main4, null);
        initView();
        return fragView;
    }

    // This method will be called when a MessageEvent is posted
    public void onEventMainThread(GetZ1Event event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil111111111111", msg);
        Message message = new Message();
        message.what = 227;
        message.obj = msg;
        callBackUiThread(message);
    }

    public void onEventMainThread(ChooseHomeEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        // Only texts "2" and "3" cause a reload. This fragment posts "1" after it picks a house in
        // code 268, so its own post does not loop back into another query.
        if (msg.equals("2") || msg.equals("3")) {
            queryHouses();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the house list every time the screen comes back, so changes made on detail
        // screens show up. When offline it only toasts and keeps the old content.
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

    /**
     * Looks up all views, wires the title bar, the device grid, the scroll and refresh behaviour,
     * and the channel strip. It sets up listeners only; data arrives later through queryHouses.
     */
    private void initView() {

        channelName = fragView.findViewById(R.id.list_channel_name);
        horizontalRecyclerView = (RecyclerView) fragView.findViewById(R.id.horizontal_RecyclerView);
        ll_lecheng = fragView.findViewById(R.id.ll_lecheng);

        safeDeviceDetailRl = fragView.findViewById(R.id.rl_safe_device_detail);
        safeDeviceStageIv = fragView.findViewById(R.id.iv_safe_device_stage);
        safeDetailTv = fragView.findViewById(R.id.tv_safe_detail);
        safeSwitch = fragView.findViewById(R.id.stv_safe_switch);
        floatVoiceIv = fragView.findViewById(R.id.iv_float_voice);
        swipeRefreshLayout = (MySwipeRefreshLayout) fragView.findViewById(R.id.swipe_refresh);
        mvpBg = fragView.findViewById(R.id.iv_mvp_bg);
        rl_add_device = (RelativeLayout) fragView.findViewById(R.id.rl_add_device);
        scrollView = (ScrollView) fragView.findViewById(R.id.scrollView);
        addDeviceIv = (TextView) fragView.findViewById(R.id.tv_big_add);
        addDeviceIv.setOnClickListener(this);
        mTitleView = fragView.findViewById(R.id.title_version4);
        mTitleView.clearBackGroud();
        mTitleView.setHeadHomeVisible(R.drawable.icon_home_house1);
        mTitleView.setHeadFuntion(R.drawable.icon_nav_add_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // The home icon opens the house picker with the current static name list, starting
                // at index 0 and showing the current house name.
                initListItem(Constans.deviceNumList, 0, mTitleView.getHomeNameTxt());

            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onFunction() {
                // Builds for which AppIdUtil.isBaseZhiKong is true go to their own add-device list
                // with the stored house id; all others go through startAddDevice, which checks for
                // a virtual house first.
                if (AppIdUtil.isBaseZhiKong()) {
                    Intent intent = new Intent(getActivity(), AsxAddDeviceListActivity.class);
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                    getActivity().startActivity(intent);
                } else {
                    startAddDevice();
                }
            }
        });


        recyclerView = (RecyclerView) fragView.findViewById(R.id.rv_content);
        mViewPager = (MainViewPager) fragView.findViewById(R.id.mvp_main_top);
        // Device tiles are laid out in a four-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    int index = layoutParams.getSpanIndex();
                    GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
                    int spanCount = manager.getSpanCount();
                }
            }
        });
        adInfoList = new ArrayList<>();
        fragmentList = new ArrayList<Fragment>();
        // Fragment manager of the host activity, handed to the pager adapter for the weather page.
        manager = getActivity().getSupportFragmentManager();
        //滚动时切换标题栏背景，只有滚到顶部才允许下拉刷新
        if (scrollView != null) {
            // Each scroll change updates two things: whether pull-to-refresh is allowed and which
            // title background is shown.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    LogUtils.INSTANCE.i("onScrollChanged", scrollView.getScrollY() + "");
                    if (swipeRefreshLayout != null) {
                        // Pull-to-refresh only works while the scroll view is at the very top, so
                        // dragging down in the middle of the list scrolls instead of refreshing.
                        swipeRefreshLayout.setEnabled((scrollView.getScrollY() == 0));
                    }
                    // The title has three bands: scrollY 21 to 399 uses style 6, above 400 style
                    // 5, and 0 to 20, or exactly 400, clears it. For example, 250 gives style 6,
                    // 600 gives style 5 and 10 clears it.
                    if (scrollView.getScrollY() < 400 && scrollView.getScrollY() > 20) {
                        mTitleView.showHalfWhiteBackGroud();
                    } else if (scrollView.getScrollY() > 400) {
                        mTitleView.showWhiteBackGroud();
                    } else {
                        mTitleView.clearBackGroud();
                    }
                }
            });
        }
        // The larger touch slop means a refresh needs a long, deliberate pull; the spinner settles
        // 200 px from the top.
        swipeRefreshLayout.setTouchSlop(200);
        swipeRefreshLayout.setProgressViewEndTarget(true, 200);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from the house list downward, not just the devices, so a house
                // change made elsewhere is also picked up.
                queryHouses();
            }
        });

        floatVoiceIv.setOnClickListener(this);
        safeSwitch.setOnClickListener(this);


        // The adapter shares mChannelInfoList, so later in-place changes to that list show up
        // after a notify call.
        mHorizontalAdapter = new LechengChannelAdapter(getContext(), mChannelInfoList);

        // Horizontal strip with fixed item size. The custom snap helper lines up one channel and
        // reports the snapped index through the listener below.
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); //设置为横向滑动
        horizontalRecyclerView.setHasFixedSize(true);
        horizontalRecyclerView.setLayoutManager(layoutManager);
        horizontalRecyclerView.setAdapter(mHorizontalAdapter);

        CustomSnapHelper mSnapHelper = new CustomSnapHelper();
        mSnapHelper.attachToRecyclerView(horizontalRecyclerView);

        //设置滑动监听
        mSnapHelper.setmOnItemScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onScroll(int position) {
                lechengPosition = position;
                channelName.setText(mChannelInfoList.get(lechengPosition).getDeviceName());
            }
        });
    }

    /**
     * Fetches the camera account token for the stored house and hands it to Business, then chains
     * getLcDeviceList. Flag 1 is needed to continue; any other flag or a network failure is sent
     * as code 298 with its message.
     */
    private void userToken() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        netWorkUtil.requestPostByAsynewApi("thirdDevice/userToken?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("userToken", "onSuccess()" + respone);
                CheckBindEntity lcUserTokenEntity = JSON.parseObject(respone, CheckBindEntity.class);
                if (1 == lcUserTokenEntity.getFlag()) {
                    Business.getInstance().setToken(lcUserTokenEntity.getData().getUserToken());
                    getLcDeviceList();
                } else {
                    Message message = Message.obtain();
                    message.what = 298;
                    message.obj = lcUserTokenEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {

                Message msg = Message.obtain();
                msg.what = 298;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * synchronized covers only issuing the request; the response callback runs later, outside the
     * lock. Flag 1 sends the whole LcListEntity as code 301; any other flag or a failure sends the
     * message as code 302.
     */
    private synchronized void getLcDeviceList() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        netWorkUtil.requestPostByAsynewApi("thirdDevice/findDevices?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("findDevices", "onSuccess()" + respone);
                LcListEntity lcListEntity = JSON.parseObject(respone, LcListEntity.class);
                if (1 == lcListEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 301;
                    message.obj = lcListEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 302;
                    message.obj = lcListEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 302;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void initListItem(final List<String> deviceNumList, final int selectPosition, final String HomeName) {
        // A new listener and a new RankingPopupWindow are built on every open, so the popup always
        // shows the current name list and selected index.
        setPopupWindowListener();
        mWindow = null;
        mWindow = new RankingPopupWindow(getActivity(), deviceNumList, HomeName, listener, mTitleView, selectPosition);
    }

    /**
     * 设置弹出框监听
     */
    private void setPopupWindowListener() {
        listener = null;
        listener = new RankingPopupWindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {

            }

            @Override
            public void onItemClickListener(int position) {
                // Position 100 is not a house index; it opens house management.
                if (position == 100) {
                    Intent intent = new Intent(getContext(), HomeManageActivity.class);
                    startActivity(intent);
                } else {
                    // Turning off isUseDefFlag makes code 268 keep the picked index instead of
                    // jumping to the house flagged as default. The safety panel is hidden until
                    // the new house's devices arrive and convetAdList decides again.
                    Constans.isUseDefFlag = false;
                    Constans.deviceNumListPosition = position;
                    mTitleView.setHomeNameTxt(Constans.deviceNumList.get(position));
                    MainActivity4.setDefaultHouse();
                    safeDeviceDetailRl.setVisibility(View.GONE);
                    queryHouses();
                }
            }
        };

    }

    /**
     * Central dispatcher for every result in this class. Each request puts a numeric code in
     * Message.what and its payload in obj, sometimes with arg1, and this switch updates the views.
     * Codes without a case fall to default and change nothing.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 14:
                // Code 14 comes from queryHouses when the server answers -401. The push connection
                // is closed and the stored session and token are blanked before the login screen
                // opens.
                NettyClient.closeCtx();
                ToastUtil.show("用户在其他手机登陆");
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                // After 1000 ms the login screen opens and the host activity finishes, so going
                // back does not return to this screen.
                delayExec(() -> {
                    startActivity(new Intent(getContext(), LoginActivity.class));

                    this.requireActivity().finish();

                    return null;
                }, 1000L);
                break;

            case 289:
                // Code 289 carries the same boolean that oneKeySwitch sent, so the switch, icon
                // and text show the state that was requested. mLoadingDialog is set here because
                // oneKeySwitch always calls initLoadDialog first.
                boolean openFlag = (boolean) msg.obj;
                safeSwitch.setOpened(openFlag);
                if (openFlag) {
                    safeDeviceStageIv.setImageResource(R.drawable.icon_safety_cloth);
                    safeDetailTv.setText("布防状态中");
                } else {
                    safeDeviceStageIv.setImageResource(R.drawable.icon_security_withdrawal);
                    safeDetailTv.setText("撤防状态中");
                }
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                break;
            case 290:
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                // On failure the house list is reloaded, so the panel is redrawn from the server's
                // safeSwitch value instead of the switch's local state.
                queryHouses();
                break;
            case 268:
                // Code 268 stores the house list in the static Constans holder, rebuilds the name
                // list and clamps the selected index to the list. For example, with 3 houses and a
                // stored index of 5, the index becomes 0.
                Constans.setHomeListEntity((HomeListEntity) msg.obj);
                Constans.deviceNumList.clear();
                if (Constans.getHomeListEntity().getData() != null){
                    if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
                        Constans.deviceNumListPosition = 0;
                    }
                    Constans.deviceNumList.clear();
                    for (int i = 0; i < Constans.getHomeListEntity().getData().size(); i++) {
                        // While isUseDefFlag is true, the house with defFlag 1 overrides the
                        // stored index. If several houses are flagged, the last one in list order
                        // wins.
                        if (Constans.getHomeListEntity().getData().get(i).getDefFlag() == 1 && Constans.isUseDefFlag) {
                            Constans.deviceNumListPosition = i;
                        }
                        Constans.deviceNumList.add(Constans.getHomeListEntity().getData().get(i).getName());
                    }
                    mTitleView.setHomeNameTxt(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getName());
                    // A house with its own picture loads it into the pager background; otherwise
                    // the built-in scene picture is used.
                    if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getPicUrl())) {
                        GlideExts.INSTANCE.load(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getPicUrl(), mvpBg);
                    } else {
                        mvpBg.setImageDrawable(getResources().getDrawable(R.drawable.pic_index_scene_4));
                    }

                    if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getSafeSwitch())){
                        // Server state "1" means fully armed and turns the switch on. States "0"
                        // and "2" and any unknown value leave it off; "2" differs only in its
                        // text. An empty value leaves the panel as it was.
                        switch (Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getSafeSwitch()){//0：撤防 1：布防2:局部布防
                            case "0":
                                safeDeviceStageIv.setImageResource(R.drawable.icon_security_withdrawal);
                                safeDetailTv.setText("全部撤防中");
                                safeSwitch.setOpened(false);
                                break;
                            case "1":
                                safeDeviceStageIv.setImageResource(R.drawable.icon_safety_cloth);
                                safeDetailTv.setText("全部布防中");
                                safeSwitch.setOpened(true);
                                break;
                            case "2":
                                safeDeviceStageIv.setImageResource(R.drawable.icon_security_withdrawal);
                                safeDetailTv.setText("局部布防中");
                                safeSwitch.setOpened(false);
                                break;
                            default:
                                safeDeviceStageIv.setImageResource(R.drawable.icon_security_withdrawal);
                                safeDetailTv.setText("全部撤防中");
                                safeSwitch.setOpened(false);
                                break;
                        }
                    }

                    // isVirtual follows the selected house, so the add flows see the right state
                    // after every house change.
                    isVirtual = Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).isIsVirtual();
                }

                // The chosen house's id and category are saved before getZ1Info runs, because
                // getZ1Info and most other requests here read houseId back from shared preferences
                // instead of taking it as an argument.
                SharedpreferencesUtil.save("houseCategory", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory());
                SharedpreferencesUtil.save("houseId", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId());
                // Posts "1" for other subscribers; this class's own ChooseHomeEvent handler
                // ignores "1".
                EventBus.getDefault().post(new ChooseHomeEvent("1"));
                getZ1Info();
                break;

            case 270:
                // Code 270 follows a successful addHouse. The selection is set one past the old
                // last index and the default flag is turned off. For example, with 2 houses the
                // index becomes 2, which is the last house if the reloaded list has 3; if the new
                // list is not longer, the clamp in code 268 resets it to 0.
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                Constans.isUseDefFlag = false;
                Constans.deviceNumListPosition = Constans.getHomeListEntity().getData().size();
                queryHouses();
                break;
            case 271:
                // Code 271 is an addHouse failure: the loading dialog that addHouse opened is
                // closed and the server or network message is shown.
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 17:
                // Code 17 is a full rebuild. It stops the refresh spinner, clears the buckets and
                // old device data, and updates AddressNameUtil's shared instance, which later
                // room-name lookups such as loadChannelList read.
                swipeRefreshLayout.setRefreshing(false);
                mDevieFirstBeans.clear();
                mAllObjEntity.clear();
                DeviceEntityV4 deviceEntityV4 = (DeviceEntityV4) msg.obj;
                AddressNameUtil.setInstance(deviceEntityV4);
                mAllObjEntity = deviceEntityV4.getData();
                // convetAdList runs first and redraws the safety panel and the top pager from the
                // same device data.
                convetAdList(deviceEntityV4.getData());
                // Must run before the factory call below, because it fills mDevieFirstBeans, which
                // the factory reads.
                convertTreeList(deviceEntityV4);
                treeItemList = ItemHelperFactory.createTreeItemList(mDevieFirstBeans, ProvinceItemParent.class, null, 1);
                // A fresh adapter on every load means all item listeners have to be attached
                // again, which setTreelistener does at the end of this case.
                treeRecyclerAdapter = new TreeRecyclerAdapter();
                treeRecyclerAdapter.setType(TreeRecyclerType.SHOW_ALL);
                treeRecyclerAdapter.setDatas(treeItemList);
                recyclerView.setAdapter(treeRecyclerAdapter);

                if (itemTouchHelper != null) {
                    itemTouchHelper.attachToRecyclerView(null);
                }
                ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(treeRecyclerAdapter);
                // A new ItemTouchHelper is attached on every load and stored in the field, so the
                // long-click listener always starts drags through the latest one.
                itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(recyclerView);
                setTreelistener();
                break;
                case 301:
                    LcListEntity lcListEntity = (LcListEntity) msg.obj;
                    // Only the empty case changes anything here: an empty camera list hides the
                    // strip, and shows the add panel if there are no room buckets either. A
                    // non-empty list leaves the strip as it is.
                    if (lcListEntity.getData().size() <= 0) {
                        horizontalRecyclerView.setVisibility(View.GONE);
                        ll_lecheng.setVisibility(View.GONE);
                        if (mDevieFirstBeans.size() == 0) {
                            rl_add_device.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 302:
                    // Code 302 is a camera-list failure: the message is shown and the whole strip
                    // is hidden.
                    ToastUtil.show((String) msg.obj);
                    horizontalRecyclerView.setVisibility(View.GONE);
                    ll_lecheng.setVisibility(View.GONE);
                    break;
            case 18:
                // Code 18 is a failed device load: the spinner is stopped and the old grid stays
                // as it was.
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show((String) msg.obj);
                break;
            case 22:
            case 150:
                ToastUtil.show((String) msg.obj);
                break;
            case 269:
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show((String) msg.obj);
                break;
            case 149:
                // Code 149 is sent by updateModelBasic on flag 1.
                ToastUtil.show("开启成功");
                break;
            case 179:
                //未设置情景模式，提示去设置
                int modelType = (int) msg.obj;
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), new Callback() {
                    @Override
                    public void callback(int which) {
                        switch (which) {
                            case 0:
                                break;
                            case 1:
                                Intent intent = new Intent(getActivity(), ModelSettingActivity.class);
                                intent.putExtra("model", modelType);
                                setIshaveDevice(intent);
                                startActivity(intent);
                                break;
                            case 2:
                                break;
                            default:
                                break;
                        }
                    }
                });
                confirmDialog.setContent("您还未设置情景模式，请先设置");
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn("去设置");
                confirmDialog.setCancelable(false);
                confirmDialog.show();
                break;
            case 180:
                //确认开启模式
                int modelType2 = (int) msg.obj;
                ConfirmNextDialog nextDialog = new ConfirmNextDialog(getActivity(), new Callback() {
                    @Override
                    public void callback(int which) {
                        switch (which) {
                            case 0:
                                break;
                            case 1:
                                updateModelBasic(modelType2);
                                break;
                            case 2:
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Mode types 1 to 4 choose one of four fixed title and body pairs; any other type
                // shows the dialog with its default texts.
                switch (modelType2) {
                    case 1:
                        nextDialog.setTopTxt("开启回家模式");
                        nextDialog.setContent("开启回家模式下的设备预设动作");
                        break;
                    case 2:
                        nextDialog.setTopTxt("开启离家模式");
                        nextDialog.setContent("开启离家模式下的设备预设动作");
                        break;
                    case 3:
                        nextDialog.setTopTxt("开启睡眠模式");
                        nextDialog.setContent("开启睡眠模式下的设备预设动作");
                        break;
                    case 4:
                        nextDialog.setTopTxt("开启起床模式");
                        nextDialog.setContent("开启起床模式下的设备预设动作");
                        break;
                    default:
                        break;
                }
                nextDialog.setCancelable(false);
                nextDialog.show();
                break;
            case 187:
                //确认开启模式
                int modelType4 = (int) msg.obj;
                int nowPosition4 = msg.arg1;
                        ConfirmNextDialog confirmNextDialog4 = new ConfirmNextDialog(getActivity(), new Callback() {
                            @Override
                            public void callback(int which) {
                                switch (which) {
                                    case 0:
                                        break;
                                    case 1:
                                        // Subtracting one turns the one-based position back into
                                        // an adInfoList index. For example, arg1 1 becomes index
                                        // 0, the only index for which avtiveModel handles flags
                                        // 8001 and 8002.
                                        avtiveModel(nowPosition4 - 1, modelType4);
                                        break;
                                    case 2:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        switch (modelType4) {
                            case 1:
                                confirmNextDialog4.setTopTxt("开启回家模式");
                                confirmNextDialog4.setContent("开启回家模式下的设备预设动作");
                                break;
                            case 2:
                                confirmNextDialog4.setTopTxt("开启离家模式");
                                confirmNextDialog4.setContent("开启离家模式下的设备预设动作");
                                break;
                            case 3:
                                confirmNextDialog4.setTopTxt("开启睡眠模式");
                                confirmNextDialog4.setContent("开启睡眠模式下的设备预设动作");
                                break;
                            case 4:
                                confirmNextDialog4.setTopTxt("开启起床模式");
                                confirmNextDialog4.setContent("开启起床模式下的设备预设动作");
                                break;
                            default:
                                break;
                        }
                        confirmNextDialog4.setCancelable(false);
                        confirmNextDialog4.show();
                break;
            case 188:
                //未设置情景模式，提示去设置
                int modelType3 = (int) msg.obj;
                int nowPosition3 = msg.arg1;
                ConfirmDialog confirmDialog4 = new ConfirmDialog(getActivity(), new Callback() {
                    @Override
                    public void callback(int which) {
                        switch (which) {
                            case 0:
                                break;
                            case 1:
                                Intent intent = new Intent(getActivity(), ModelDetailActivity.class);
                                intent.putExtra("model", modelType3);
                                intent.putExtra("isAdd", false);
                                intent.putExtra("isCheckBoxOpen", false);
                                intent.putExtra("modelId", "");
                                intent.putExtra("modelId1", "");
                                setIshaveDevice(intent);
                                startActivity(intent);
                                break;
                            case 2:
                                break;
                            default:
                                break;
                        }
                    }
                });
                confirmDialog4.setContent("您还未设置情景模式，请先设置");
                confirmDialog4.setCancleBtn(R.string.cancel);
                confirmDialog4.setSureBtn("去设置");
                confirmDialog4.setCancelable(false);
                confirmDialog4.show();
                break;
            case 177:
                //开启模式成功
                ToastUtil.show("开启成功");
                break;
            case 178:
                //开启模式失败
                ToastUtil.show((String) msg.obj);
                break;
            case 223:
                // obj is the position and arg1 the mode type, which matches the parameter order of
                // checkModelStatus.
                checkModelStatus((Integer) msg.obj, msg.arg1);
                break;
            case 227:
                // Code 227 is produced by the GetZ1Event handler and reloads the house list.
                queryHouses();
                break;

            case 229:
                String obj = (String) msg.obj;
                break;
            default:
                break;
        }
    }

    //更新设备排序
    private void updateSortNum(String ziId, StringBuilder sb) {
        // Sends the new order of one gateway's devices. The drag listener builds sb as
        // id_type_rank entries, each followed by a comma, and substring drops the last character.
        // For example, "a_001_1,b_003_2," becomes "a_001_1,b_003_2". On success the houses are
        // reloaded so the grid shows the server's order.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("sortInfos", sb.substring(0, sb.length() - 1).toString() + "");
        params.put("ziId", ziId);
        netWorkUtil.requestPostByAsynewApi("zidevice/updateSortNum", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateSortNum", "SolidVersionActivity onSuccess()" + respone);
                queryHouses();
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(message);
                queryHouses();
            }
        });
    }

    /**
     * Attaches long-click, drag-complete and click listeners to the current treeRecyclerAdapter;
     * code 17 calls it after every new adapter.
     */
    private void setTreelistener() {
        treeRecyclerAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(ViewHolder holder, int position, String ziId, int isOwner, String deviceVersion, String deviceName, String addressId, String devicePosition, String id, String rid, String deviceType, DeviceEntityV4.DataBean parentBean, DeviceEntityV4.DataBean.DevicesBean childBean) {

                LogUtils.INSTANCE.i("onItemLongClick", "MainFragment4 onItemLongClick()" + parentBean.getChildren().size() + "---" + holder.getLayoutPosition());
                // Layout positions 0, 1 and children size + 2 never start a drag. For example,
                // with 3 children, positions 0, 1 and 5 stay fixed and only 2 to 4 can be dragged.
                // Pull-to-refresh is turned off during the drag so the pull gesture does not
                // compete with it.
                if (holder.getLayoutPosition() != 0 && holder.getLayoutPosition() != 1 && holder.getLayoutPosition() != parentBean.getChildren().size() + 2) {
                    swipeRefreshLayout.setEnabled(false);
                    ShakeUtil.setShake();
                    itemTouchHelper.startDrag(holder);
                }
                return false;
            }
        });

        treeRecyclerAdapter.setOnItemDragCompleteListener(new BaseRecyclerAdapter.OnItemDragCompleteListener() {
            @Override
            public void OnItemDragComplete(int lastFromPosition, int lastToPosition, List<TreeItem> totalList) {
                LogUtils.INSTANCE.i("onItemLongClick--", "MainFragment4 onItemLongClick()" + lastFromPosition + "+++" + lastToPosition);
                StringBuilder sb = new StringBuilder();
                // Only moves where both ends are at index 2 or later are sent. Each item from
                // lastFromPosition to lastToPosition gets rank i - lastFromPosition + 1, so a move
                // from 3 to 5 gives ranks 1, 2 and 3 to the items now at 3, 4 and 5.
                if (lastFromPosition >= 2 && lastToPosition >= 2) {
                    String ziId = "";
                    String id = "";
                    String deviceType = "";

                    for (int i = lastFromPosition; i <= lastToPosition; i++) {
                        // Items in the moved range are expected to hold DevicesBean data. The ziId
                        // of the last item in the range is used for the whole request.
                        DeviceEntityV4.DataBean.DevicesBean devicesBean = (DeviceEntityV4.DataBean.DevicesBean) totalList.get(i).getData();
                        ziId = devicesBean.getZiId();
                        id = devicesBean.getId();
                        deviceType = devicesBean.getDeviceType();
                        sb.append(id).append("_").append(deviceType).append("_").append(i - lastFromPosition + 1).append(",");
                    }
                    updateSortNum(ziId, sb);
                }
            }
        });

        treeRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position, String ziId, int isOwner, String deviceVersion, String deviceName, String addressId, String devicePosition, String id, String rid, String deviceType, DeviceEntityV4.DataBean parentBean, DeviceEntityV4.DataBean.DevicesBean childBean) {
                // Only position values 2 and 3 are acted on; any other value leaves the click
                // unhandled.
                switch (position) {
                    case 2:
                        // A gateway in a named room opens its detail screen. One with an empty
                        // room or the catch-all room opens the first-position screen, tagged "a1"
                        // for version "1" and "a2" for everything else.
                        if (!parentBean.getAddressName().equals("其他") && !TextUtils.isEmpty(parentBean.getAddressName())) {
                            Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
                            intent.putExtra("isOwner", isOwner);
                            intent.putExtra("ziId", ziId);
                            intent.putExtra("deviceVersion", deviceVersion);
                            intent.putExtra("deviceName", deviceName);
                            intent.putExtra("devicePosition", devicePosition);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), DeviceA2FirstPosActivity.class);
                            intent.putExtra("ziId", ziId);
                            intent.putExtra("isShowAll", true);
                            if (deviceVersion.equals("1")) {
                                intent.putExtra("tag", "a1");
                            } else {
                                intent.putExtra("tag", "a2");
                            }
                            startActivity(intent);
                        }

                        break;
                    case 3://点击了设备正常显示的状态

                        // The forced-upgrade prompt shows when minOtaFlag is "-1", the device is
                        // online ("1"), and its per-device key ziId + "sessionId" is "-1" or
                        // empty. Any other stored value, such as "0", skips the prompt.
                        if ((parentBean.getMinOtaFlag().equals("-1") && parentBean.getOnline().equals("1")
                                && SharedpreferencesUtil.get(ziId + "sessionId", "").equals("-1")) || (parentBean.getMinOtaFlag().equals("-1") && parentBean.getOnline().equals("1") && TextUtils.isEmpty(SharedpreferencesUtil.get(ziId + "sessionId", "")))) {
                            toUpgradeOta(ziId, deviceVersion, parentBean.getSubVersion());
                            return;
                        } else if (parentBean.getOnline().equals("3") || parentBean.getOnline().equals("5")) {//OTA中或者升级失败
                            toUpadateOta(ziId, deviceVersion, parentBean.getSubVersion());
                        } else {
                            //其余的情况都视为设备正常
                            SharedpreferencesUtil.save(ziId + "sessionId", "-1");
                            // deviceVersion chooses the screen family, and deviceType within it
                            // chooses the screen; "100" is handled as the add-device tile in every
                            // version.
                            switch (deviceVersion) {
                                case "3":
                                    switch (deviceType) {
                                        case "100":
                                            // The add tile remembers its gateway and room for
                                            // showPositionBottom, then opens the add list with
                                            // subVersion "3" whatever the device's own subVersion
                                            // is.
                                            addZiId = parentBean.getZiId();
                                            addAddressId = parentBean.getAddressId();
                                            if (DensityUtil.isNetworkConnected(getContext())) {
                                                openSmartMic1(parentBean, "3");
                                            } else {
                                                ToastUtil.show(R.string.net_error);
                                            }
                                            break;
                                        /*进入空调详情*/
                                        case "001":
                                            Intent airControlIntent = new Intent(getContext(), AirA2Activity.class);
                                            airControlIntent.putExtra("airStateTag", "1");
                                            airControlIntent.putExtra("ziId", ziId);
                                            airControlIntent.putExtra("airName", deviceName);
                                            airControlIntent.putExtra("cancelFlag", "0");
                                            airControlIntent.putExtra("rid", rid);
                                            startActivity(airControlIntent);
                                            break;
                                        case "003":
                                            /*进入风扇详情*/
                                            Intent fanControlIntent = new Intent(getContext(), FanA2Activity.class);
                                            fanControlIntent.putExtra("fanStateTag", "1");
                                            fanControlIntent.putExtra("ziId", ziId);
                                            fanControlIntent.putExtra("fanName", deviceName);
                                            fanControlIntent.putExtra("id", id);
                                            fanControlIntent.putExtra("cancelFlag", "0");
                                            fanControlIntent.putExtra("rid", rid);
                                            startActivity(fanControlIntent);
                                            break;
                                        case "004":
                                            /*进入电视详情*/
                                            Intent tvControlIntent = new Intent(getContext(), TvA2Activity.class);
                                            tvControlIntent.putExtra("tvStateTag", "1");
                                            tvControlIntent.putExtra("ziId", ziId);
                                            tvControlIntent.putExtra("tvName", deviceName);
                                            tvControlIntent.putExtra("assistFlag", "0");
                                            tvControlIntent.putExtra("id", id);
                                            tvControlIntent.putExtra("cancelFlag", "0");
                                            tvControlIntent.putExtra("rid", rid);
                                            startActivity(tvControlIntent);
                                            break;
                                        case "005":
                                            /*进入扫地机详情*/
                                            Intent sweepControlIntent = new Intent(getContext(), SweepA2Activity.class);
                                            sweepControlIntent.putExtra("sweepStateTag", "1");
                                            sweepControlIntent.putExtra("ziId", ziId);
                                            sweepControlIntent.putExtra("sweepName", deviceName);
                                            sweepControlIntent.putExtra("id", id);
                                            sweepControlIntent.putExtra("cancelFlag", "0");
                                            sweepControlIntent.putExtra("rid", rid);
                                            startActivity(sweepControlIntent);
                                            break;
                                        default:
                                            /*进入ZigBee设备详情*/
                                            Intent intent = new Intent(getContext(), ZigBeeDetailActivity.class);
                                            intent.putExtra("deviceType", deviceType);
                                            intent.putExtra("id", id);
                                            intent.putExtra("deviceInfrared", "");
                                            intent.putExtra("ziId", ziId);
                                            intent.putExtra("addressId", addressId);
                                            intent.putExtra("addressName", devicePosition);
                                            intent.putExtra("devicePosition", devicePosition);
                                            intent.putExtra("deviceName", deviceName);
                                            intent.putExtra("ZigBeeType", "032");
                                            startActivity(intent);
                                            break;
                                    }
                                    break;
                                case "1":
                                    switch (deviceType) {
                                        case "100":
                                            // For version "1", subVersion "Y" or "D" is passed to
                                            // openSmartMic2 with that letter, and anything else
                                            // goes to openSmartMic1 with "1". A gateway without a
                                            // named room opens the first-position screen tagged
                                            // "a1" instead.
                                            addZiId = parentBean.getZiId();
                                            addAddressId = parentBean.getAddressId();
                                            if (!parentBean.getAddressName().equals("其他") && !TextUtils.isEmpty(parentBean.getAddressName())) {
                                                if (DensityUtil.isNetworkConnected(getContext())) {
                                                    if (parentBean.getSubVersion().equals("Y")) {
                                                        openSmartMic2(parentBean, "Y");
                                                    } else if (parentBean.getSubVersion().equals("D")) {
                                                        openSmartMic2(parentBean, "D");
                                                    } else {
                                                        openSmartMic1(parentBean, "1");
                                                    }
                                                } else {
                                                    ToastUtil.show(R.string.net_error);
                                                }
                                            } else {
                                                Intent intent = new Intent(getActivity(), DeviceA2FirstPosActivity.class);
                                                intent.putExtra("ziId", ziId);
                                                intent.putExtra("isShowAll", true);
                                                intent.putExtra("tag", "a1");
                                                startActivity(intent);
                                            }
                                            break;
                                        default:
                                            // Other version "1" devices open the generic control
                                            // screen; the whole parent gateway bean travels as a
                                            // Serializable extra.
                                            Intent intent = new Intent(getContext(), DeviceControlActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("parentBean", parentBean);
                                            intent.putExtras(bundle);
                                            intent.putExtra("ziId", ziId);
                                            intent.putExtra("id", id);
                                            startActivity(intent);
                                            break;
                                    }
                                    break;
                                case "2":
                                    switch (deviceType) {
                                        case "100":

                                            // For version "2" the add tile always goes through
                                            // openSmartMic2 with "2", so the virtual-house check
                                            // applies.
                                            addZiId = parentBean.getZiId();
                                            addAddressId = parentBean.getAddressId();
                                            if (!parentBean.getAddressName().equals("其他") && !TextUtils.isEmpty(parentBean.getAddressName())) {
                                                if (DensityUtil.isNetworkConnected(getContext())) {
                                                    openSmartMic2(parentBean, "2");
                                                } else {
                                                    ToastUtil.show(R.string.net_error);
                                                }
                                            } else {
                                                Intent intent = new Intent(getActivity(), DeviceA2FirstPosActivity.class);
                                                intent.putExtra("ziId", ziId);
                                                intent.putExtra("isShowAll", true);
                                                intent.putExtra("tag", "a2");
                                                startActivity(intent);
                                            }
                                            break;
                                        default:
                                            Intent intent = new Intent(getContext(), DeviceControlActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("parentBean", parentBean);
                                            intent.putExtras(bundle);
                                            intent.putExtra("ziId", ziId);
                                            intent.putExtra("id", id);
                                            startActivity(intent);
                                            break;
                                    }
                                    break;
                            }
                            break;
                        }
                }


            }
        });
    }

    /**
     * Groups the house's device entries into one bucket per fixed room name. Each bucket is filled
     * at most once, even though the loop reaches it once per matching entry, because
     * getPositionBean skips a bucket whose name is already set. Buckets are then appended in a
     * fixed display order, starting with the catch-all, and addPositionBean skips unused ones. The
     * caller must clear mDevieFirstBeans first, as code 17 does.
     */
    private void convertTreeList(DeviceEntityV4 deviceEntityV4) {
        List<DeviceEntityV4.DataBean> dataList = deviceEntityV4.getData();
        DevieFirstBean guestRoomDevieFirstBean = new DevieFirstBean();
        DevieFirstBean mamBedroomDevieFirstBean = new DevieFirstBean();
        DevieFirstBean sndBedroomDevieFirstBean = new DevieFirstBean();
        DevieFirstBean kidBedroomDevieFirstBean = new DevieFirstBean();
        DevieFirstBean studyDevieFirstBean = new DevieFirstBean();
        DevieFirstBean kitchenDevieFirstBean = new DevieFirstBean();
        DevieFirstBean dineDevieFirstBean = new DevieFirstBean();
        DevieFirstBean balconyDevieFirstBean = new DevieFirstBean();
        DevieFirstBean toiletDevieFirstBean = new DevieFirstBean();
        DevieFirstBean handDevieFirstBean = new DevieFirstBean();
        DevieFirstBean otherDevieFirstBean = new DevieFirstBean();
        if (dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                // Any room name not in the list lands in the catch-all bucket, which keeps every
                // entry whose address name is not one of the fixed room names.
                switch (dataList.get(i).getAddressName().toString()) {
                    case "客厅":
                        getPositionBean(dataList, guestRoomDevieFirstBean, "客厅");
                        break;
                    case "厨房":
                        getPositionBean(dataList, kitchenDevieFirstBean, "厨房");
                        break;
                    case "主卧":
                        getPositionBean(dataList, mamBedroomDevieFirstBean, "主卧");
                        break;
                    case "次卧":
                        getPositionBean(dataList, sndBedroomDevieFirstBean, "次卧");
                        break;
                    case "儿童房":
                        getPositionBean(dataList, kidBedroomDevieFirstBean, "儿童房");
                        break;
                    case "书房":
                        getPositionBean(dataList, studyDevieFirstBean, "书房");
                        break;
                    case "餐厅":
                        getPositionBean(dataList, dineDevieFirstBean, "餐厅");
                        break;
                    case "阳台":
                        getPositionBean(dataList, balconyDevieFirstBean, "阳台");
                        break;
                    case "卫生间":
                        getPositionBean(dataList, toiletDevieFirstBean, "卫生间");
                        break;
                    case "洗手间":
                        getPositionBean(dataList, handDevieFirstBean, "洗手间");
                        break;
                    default:
                        getOtherPositionBean(dataList, otherDevieFirstBean);
                        break;

                }
            }
            addPositionBean(otherDevieFirstBean);
            addPositionBean(guestRoomDevieFirstBean);
            addPositionBean(mamBedroomDevieFirstBean);
            addPositionBean(sndBedroomDevieFirstBean);
            addPositionBean(kidBedroomDevieFirstBean);
            addPositionBean(studyDevieFirstBean);
            addPositionBean(kitchenDevieFirstBean);
            addPositionBean(dineDevieFirstBean);
            addPositionBean(balconyDevieFirstBean);
            addPositionBean(handDevieFirstBean);
            addPositionBean(toiletDevieFirstBean);

        }
        // The empty add-device panel shows only when there are neither room buckets nor camera
        // channels.
        if (mDevieFirstBeans.size() == 0 && mChannelInfoList.size() == 0) {
            rl_add_device.setVisibility(View.VISIBLE);
        } else {
            rl_add_device.setVisibility(View.GONE);
        }
    }

    /**
     * Turns on the basic setup of a mode for the phone number stored as userphone, with flag "1".
     * Flag 1 becomes code 149; any other flag or a failure becomes code 150 with its message.
     */
    private void updateModelBasic(int modelType) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SharedpreferencesUtil.get("userphone", ""));
        params.put("modelType", modelType + "");
        params.put("flag", "1");
        netWorkUtil.requestPostByAsynewApi("scene/houseScene/updateModelBasic?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateModelBasic", "ShareDeviceActivity onSuccess()" + respone);
                ModelOpenEntity modelOpenEntity = JSON.parseObject(respone, ModelOpenEntity.class);
                if (1 == modelOpenEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 149;
                    message.obj = modelOpenEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 150;
                    message.obj = modelOpenEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 150;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * nowPosition is a zero-based index into adInfoList. For index 0, server flags 8001 and 8002
     * get their own dialogs (codes 179 and 180); at other positions any flag other than 1 is a
     * failure (178). Offline, only a toast is shown.
     */
    private void avtiveModel(int nowPosition, int modelType) {
        if (DensityUtil.isNetworkConnected(getActivity())) {
            NettyClient.getInstance();
            NetWorkUtil netWorkUtil = NetWorkUtil.instans();
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", adInfoList.get(nowPosition).getShareNumber().toString());
            params.put("modelType", modelType + "");
            params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
            netWorkUtil.requestPostByAsynewApi("scene/houseScene/activeModel?", params, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    LogUtils.INSTANCE.i("avtiveModel", "ShareDeviceActivity onSuccess()" + respone);
                    SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                    if (nowPosition == 0) {
                        if (1 == simpleEntty.getFlag()) {
                            Message message = Message.obtain();
                            message.what = 177;
                            message.obj = simpleEntty;
                            callBackUiThread(message);
                        } else {
                            if (8001 == simpleEntty.getFlag()) {
                                NettyClient.getInstance();
                                Message message = Message.obtain();
                                message.what = 179;
                                message.obj = modelType;
                                callBackUiThread(message);
                            } else if (8002 == simpleEntty.getFlag()) {
                                NettyClient.getInstance();
                                Message message = Message.obtain();
                                message.what = 180;
                                message.obj = modelType;
                                callBackUiThread(message);
                            } else {
                                Message message = Message.obtain();
                                message.what = 178;
                                message.obj = simpleEntty.getMsg();
                                message.arg1 = nowPosition;
                                callBackUiThread(message);
                            }
                        }
                    } else {
                        if (1 == simpleEntty.getFlag()) {
                            Message message = Message.obtain();
                            message.what = 177;
                            message.obj = simpleEntty;
                            callBackUiThread(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 178;
                            message.obj = simpleEntty.getMsg();
                            message.arg1 = nowPosition;
                            callBackUiThread(message);
                        }
                    }


                }

                @Override
                public void onFail(String message) {
                    Message msg = Message.obtain();
                    msg.what = 178;
                    msg.obj = message;
                    callBackUiThread(msg);
                }
            });
        } else {
            ToastUtil.show(R.string.net_error);
        }
    }

    /**
     * Fills the extras that both mode screens expect: isHaveDevice "1", empty repeat and set
     * times, and the stored house id.
     */
    private void setIshaveDevice(Intent intent) {
        intent.putExtra("isHaveDevice", "1");
        intent.putExtra("repeatTime", "");
        intent.putExtra("setTime", "");
        intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
    }

    /**
     * Returns 0 when there is no device data, 1 when no gateway has connectFlag "1", and 2 when at
     * least one has. For example, flags "0", "1" and "0" give 2.
     */
    public int isHaveDevice() {
        if (mAllObjEntity == null) {
            return 0;
        } else if (mAllObjEntity.size() == 0) {
            return 0;
        }
        int online = 1;//1：所有设备离线
        for (int i = 0; i < mAllObjEntity.size(); i++) {
            if (mAllObjEntity.get(i).getConnectFlag().equals("1")) {
                online = 2;
            }

        }
        return online;
    }

    /**
     * Here nowPosition is one-based: index nowPosition - 1 is read from adInfoList, and the
     * original value goes on in arg1 so code 187 can subtract one again. Flag 1 becomes code 187,
     * any other flag 188, and a network failure 178.
     */
    private void checkModelStatus(int nowPosition, int modelType) {
        if (DensityUtil.isNetworkConnected(getActivity())) {
            NettyClient.getInstance();
            NetWorkUtil netWorkUtil = NetWorkUtil.instans();
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", adInfoList.get(nowPosition - 1).getShareNumber().toString());
            params.put("modelType", modelType + "");
            params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
            netWorkUtil.requestPostByAsynewApi("scene/houseScene/checkModelStatus?", params, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    LogUtils.INSTANCE.i("checkModelStatus", "ShareDeviceActivity onSuccess()" + respone);
                    SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                    if (1 == simpleEntty.getFlag()) {
                        Message message = Message.obtain();
                        message.what = 187;
                        message.obj = modelType;
                        message.arg1 = nowPosition;
                        callBackUiThread(message);
                    } else {
                        NettyClient.getInstance();
                        Message message = Message.obtain();
                        message.what = 188;
                        message.obj = modelType;
                        message.arg1 = nowPosition;
                        callBackUiThread(message);
                    }
                }

                @Override
                public void onFail(String message) {
                    Message msg = Message.obtain();
                    msg.what = 178;
                    msg.obj = message;
                    msg.arg1 = nowPosition;
                    callBackUiThread(msg);
                }
            });
        } else {
            ToastUtil.show(R.string.net_error);
        }
    }


    /**
     * 固件升级中断或失败时提示重新升级
     */
    private void toUpadateOta(final String ziId, final String deviceVersion, final String subVersion) {
        // Confirming opens the firmware screen for the main board, marked as a new OTA, with the
        // device's version and subVersion. Cancel only closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new Callback() {
            @Override
            public void callback(int which) {
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), SolidVersionActivity.class);
                        intent.putExtra("deviceVersion", deviceVersion);
                        intent.putExtra("nowVersion", "main");
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("isNewOtaFlag", "1");
                        intent.putExtra("subVersion", subVersion);
                        startActivity(intent);
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setContent("尊敬的用户，由于您在升级固件时中断或失败将不支持继续使用了，请重新升级版本。");
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn("重新升级");
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 弹出固件升级提示
     */
    private void toUpgradeOta(final String ziId, final String deviceVersion, final String subVersion) {
        // Closing the prompt (which 0) stores "0" under the device's session key, so the next tap
        // opens the device instead of prompting. Confirming opens the firmware screen for the main
        // board.
        ForceUpdateDialog dialog = new ForceUpdateDialog(getActivity(), new Callback() {


            @Override
            public void callback(int which) {
                switch (which) {
                    case 0:
                        SharedpreferencesUtil.save(ziId + "sessionId", "0");
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), SolidVersionActivity.class);
                        intent.putExtra("deviceVersion", deviceVersion);
                        intent.putExtra("nowVersion", "main");
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("isNewOtaFlag", "1");
                        intent.putExtra("subVersion", subVersion);
                        startActivity(intent);
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Sums safeNum over all gateways and decides whether the safety panel is shown, then rebuilds
     * the top pager. The panel shows only if the total is above 0 and at least one child of type
     * "012" or "013" is not bound to a mode trigger. For example, totals 2 and 0 with one unbound
     * "012" child show it; if every such child is bound, it stays hidden.
     */
    private List<AdInfo> convetAdList(List<DeviceEntityV4.DataBean> objEntities) {
        adInfoList.clear();
        int safeNum = 0;
        int safeFlag = 0;//1显示 0：不显示
        if (objEntities != null && objEntities.size() != 0) {
            for (int j = 0; j < objEntities.size(); j++) {
                safeNum = safeNum + objEntities.get(j).getSafeNum();
                if (objEntities.get(j).getChildren() != null && objEntities.get(j).getChildren().size() > 0) {
                    for (int i = 0; i < objEntities.get(j).getChildren().size(); i++) {
                        if (objEntities.get(j).getChildren().get(i).getDeviceType().equals("012") || objEntities.get(j).getChildren().get(i).getDeviceType().equals("013")) {
                            if (!objEntities.get(j).getChildren().get(i).isModeTriggerBound()) {
                                safeFlag = 1;
                            }
                        }
                    }
                }
            }
        }
        if (safeNum == 0 || safeFlag == 0) {
            safeDeviceDetailRl.setVisibility(View.GONE);
        } else {
            safeDeviceDetailRl.setVisibility(View.VISIBLE);
        }
        fragmentList.clear();
        // WeatherFragment is given the total safety device count. A new page and a new adapter are
        // created on every reload.
        weatherFragment = new WeatherFragment(safeNum);
        fragmentList.add(weatherFragment);
        mAdAdapter = new MainActivityAdapter(manager, fragmentList);
        mViewPager.setScanScroll(true);
        mViewPager.setAdapter(mAdAdapter);
        // The offscreen limit equals the page count, so every page stays alive while swiping.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mAdAdapter.notifyDataSetChanged();
        return adInfoList;
    }


    /**
     * Opens the add-device list for this gateway with deviceVersion fixed to "1", then sets
     * is_add_baoshi to false. Unlike openSmartMic2, this has no virtual-house check.
     */
    private void openSmartMic1(DeviceEntityV4.DataBean parentBean, String subVersion) {
        Intent intent = new Intent(getActivity(), HotelAddDeviceListActivity.class);
        intent.putExtra("ziId", parentBean.getZiId());
        intent.putExtra("subVersion", subVersion);
        intent.putExtra("deviceVersion", "1");
        startActivity(intent);
        SharedpreferencesUtil.save("is_add_baoshi", false);
    }


    private void openSmartMic2(final DeviceEntityV4.DataBean parentBean, String subVersion) {
        // In a virtual house no device can be added; the dialog offers to create a real house
        // through showModifyPop instead.
        if (isVirtual) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), new Callback() {
                @Override
                public void callback(int which) {
                    switch (which) {
                        case 0:
                            break;
                        case 1:
                            showModifyPop();
                            break;
                        case 2:
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setContent("您现在属于虚拟家庭,请重新创建家庭后，再添加智能网关。虚拟家庭也会删除，是否创建家庭?");
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn("创建家庭");
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // is_add_baoshi ends up true only for subVersion "D": "2" and "Y" store false, "D"
            // stores true. The add list always gets deviceVersion "2".
            SharedpreferencesUtil.save("is_add_baoshi", false);
            if (subVersion.equals("2") || subVersion.equals("D")) {
                if (subVersion.equals("D")) {
                    SharedpreferencesUtil.save("is_add_baoshi", true);
                }
            }
            Intent intent = new Intent(getActivity(), HotelAddDeviceListActivity.class);
            intent.putExtra("ziId", parentBean.getZiId());
            intent.putExtra("subVersion", subVersion);
            intent.putExtra("deviceVersion", "2");
            startActivity(intent);
        }

    }


    /**
     * Fills a bucket only when its name is still empty, which stops repeat work when several
     * entries share a room. The list is copied so that dataList stays intact, and entries are
     * removed from the end backward, so that a removal never shifts an entry the loop has yet to
     * visit.
     */
    private void getPositionBean(List<DeviceEntityV4.DataBean> dataList, DevieFirstBean devieFirstBean, String name) {
        if (TextUtils.isEmpty(devieFirstBean.getAddressName().toString())) {
            devieFirstBean.setAddressName(name);
            List<DeviceEntityV4.DataBean> addressBeans = new ArrayList<>(dataList);
            for (int i = addressBeans.size() - 1; i >= 0; i--) {
                if (!addressBeans.get(i).getAddressName().toString().equals(name)) {
                    addressBeans.remove(i);
                }
            }
            devieFirstBean.setCitys(addressBeans);
        }
    }

    private void getOtherPositionBean(List<DeviceEntityV4.DataBean> dataList, DevieFirstBean devieFirstBean) {
        if (TextUtils.isEmpty(devieFirstBean.getAddressName().toString())) {
            devieFirstBean.setAddressName("其他");
            List<String> rooms = Arrays.asList("客厅", "厨房", "主卧", "次卧", "儿童房", "书房", "餐厅", "阳台", "卫生间", "洗手间");
            List<DeviceEntityV4.DataBean> addressBeans = new ArrayList<>(dataList);
            for (int i = addressBeans.size() - 1; i >= 0; i--) {
                if (rooms.contains(addressBeans.get(i).getAddressName().toString())) {
                    addressBeans.remove(i);
                }
            }
            devieFirstBean.setCitys(addressBeans);
        }
    }

    private void addPositionBean(DevieFirstBean devieFirstBean) {
        // Only buckets that getPositionBean named are added; unused buckets keep an empty name and
        // are skipped.
        if (!TextUtils.isEmpty(devieFirstBean.getAddressName())) {
            mDevieFirstBeans.add(devieFirstBean);
        }
    }


    /**
     * Clamps the static index the same way code 268 does, then lists the devices of the stored
     * house. The raw response is cached under "mObjEntity" before its flag is checked, so the
     * cache holds failure answers too. Flag 1 becomes code 17; any other flag or a failure becomes
     * code 18.
     */
    private void getZ1Info() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        if (Constans.deviceNumListPosition>Constans.getHomeListEntity().getData().size()-1){
            Constans.deviceNumListPosition = 0;
        }
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        netWorkUtil.requestGetByAsy("appliance/listByAi?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SharedpreferencesUtil.saveStringData(getActivity(), "mObjEntity", respone);
                DeviceEntityV4 deviceEntity = JSON.parseObject(respone, DeviceEntityV4.class);
                if (1 == deviceEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 17;
                    message.obj = deviceEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 18;
                    message.obj = deviceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 18;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_big_add:
                // The virtual-house check here uses VirtualHouseUtils, not the isVirtual field,
                // and stops before either add flow starts.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                if (AppIdUtil.isBaseZhiKong()) {
                    Intent intent = new Intent(getActivity(), AsxAddDeviceListActivity.class);
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                    getActivity().startActivity(intent);
                } else {
                    startAddDevice();
                }
                break;
            case R.id.stv_safe_switch:
                // Sends the value isOpened reports at click time; code 289 then sets the switch to
                // that same value.
                oneKeySwitch(safeSwitch.isOpened());
                break;
        }
    }

    /**
     * In a virtual house this offers to create a real one instead of adding a gateway; otherwise
     * it opens the gateway add list for the stored house with an empty floor list.
     */
    private void startAddDevice() {
        if (isVirtual) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), new Callback() {
                @Override
                public void callback(int which) {
                    switch (which) {
                        case 0:
                            break;
                        case 1:
                            showModifyPop();
                            break;
                        case 2:
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setContent("您现在属于虚拟家庭,请重新创建家庭后，再添加智能网关。虚拟家庭也会删除，是否创建家庭?");
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn("创建家庭");
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Intent addNavGatewayIntent = new Intent(getActivity(), GatewagAddListActivity.class);
            addNavGatewayIntent.putExtra("floorList", "");
            addNavGatewayIntent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
            startActivity(addNavGatewayIntent);
        }
    }

    /**
     * Asks for the name of a new real house, at most 12 ems long. A name that is blank after
     * trimming is refused with a toast, and the callback returns without creating a house.
     */
    public void showModifyPop() {
        RenameNameDialog dialog = new RenameNameDialog(getContext(), new Callback1() {
            @Override
            public void callback(int which, String name) {
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        if (TextUtils.isEmpty(name.trim())) {
                            ToastUtil.show("房间名不能为空");
                            return;
                        }
                        addHouse(name);
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setMaxEms(12);
        dialog.setHintName("");
        dialog.setContent(R.string.Enter_home_name);
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.Establish);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Posts a JSON body holding only the name and house category 1. The loading dialog is opened
     * first, so that codes 270 and 271 have one to close.
     */
    private void addHouse(String houseName) {
        HomeDetailEntity.DataBean addEntity = new HomeDetailEntity.DataBean();
        addEntity.setName(houseName);
        addEntity.setHouseCategory(1);
        String staff = JSONObject.toJSONString(addEntity);
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        netWorkUtil.requestPostByAsyBody("house/addHouse?", params, staff, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("addHouse", "ShareDeviceActivity onSuccess()" + respone);
                HomeDetailEntity homeDetailEntity = JSON.parseObject(respone, HomeDetailEntity.class);
                if (1 == homeDetailEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 270;
                    message.obj = homeDetailEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 271;
                    message.obj = homeDetailEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 271;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * openFlag is sent as the text "true" or "false". The loading dialog is opened before the
     * request, and codes 289 and 290 close it.
     */
    private void oneKeySwitch(boolean openFlag) {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("openFlag", String.valueOf(openFlag));
        netWorkUtil.requestPostByAsynew("safety/oneKeySwitch?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("oneKeySwitch", "onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 289;
                    message.obj = openFlag;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 290;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 290;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * The position picker returns a room index as text: "13" maps to addressId "0", and any other
     * value v maps to v + 1, so "4" becomes "5". Only device types "009" (curtain) and "010"
     * (switch) lead anywhere; both use the gateway and room that the add tile stored.
     */
    private void showPositionBottom(final String deviveType) {
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.activity_child_device_a2, null);
        PositionPopupWindow popupWindow = new PositionPopupWindow(getActivity(),addAddressId, new PositionPopupWindow.OnCompleteListener() {
            @Override
            public void onComplete(String time, List<String> condition) {
                LogUtils.INSTANCE.i("showPositionBottom", "SwitcherActivity onComplete()" + time + condition.toString());
                switch (deviveType) {
                    case "009":
                        Intent intent = new Intent(getActivity(), CurtainsStepOneActivity.class);
                        intent.putExtra("isFirst", "1");
                        if (time.equals("13")) {
                            intent.putExtra("addressId", "0");
                        } else {
                            intent.putExtra("addressId", String.valueOf(Integer.valueOf(time) + 1));
                        }

                        intent.putExtra("ziId", addZiId);
                        intent.putExtra("deviceAddress", addAddressId);
                        startActivity(intent);
                        break;
                    case "010":
                        intent = new Intent(getActivity(), SwitcherStepOneActivity.class);
                        intent.putExtra("isFirst", "1");
                        if (time.equals("13")) {
                            intent.putExtra("addressId", "0");
                        } else {
                            intent.putExtra("addressId", String.valueOf(Integer.valueOf(time) + 1));
                        }
                        intent.putExtra("deviceAddress", addAddressId);
                        intent.putExtra("ziId", addZiId);
                        startActivity(intent);
                        break;
                }
            }
        });
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Lists the user's houses with autoCreate "1". Server flag -401 becomes code 14 (logged in
     * elsewhere), flag 1 becomes code 268, and any other answer or a failure is sent as 269.
     */
    public void queryHouses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("autoCreate", "1");
        NetWorkUtil.instans().requestGetByAsy("house/userHouse/list?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryHouses1", "UpdatePwActivity onSuccess()" + respone);
                HomeListEntity homeListEntity = JSON.parseObject(respone, HomeListEntity.class);
                if (-401 == homeListEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 14;
                    message.obj = homeListEntity;
                    callBackUiThread(message);
                } else if (1 == homeListEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 268;
                    message.obj = homeListEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 269;
                    message.obj = homeListEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {

                Message msg = Message.obtain();
                msg.what = 269;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Clears the shared channel list, asks Business for the account's channels, and keeps only
     * channels whose device code contains one of the house's device ids. Each kept channel is
     * renamed to its room name, "的" and its device name; a channel that matches several entries is
     * added once per match.
     */
    private synchronized void loadChannelList(final LcListEntity lcListEntity) {
        mChannelInfoList.clear();
        Business.getInstance().getChannelList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Business.RetObject retObject = (Business.RetObject) msg.obj;
                if (msg.what == 0) {
                    List<ChannelInfo> channelInfos = (List<ChannelInfo>) retObject.resp;
                    LogUtils.INSTANCE.i("findDevices", "MainFragment4 handleMessage()" + channelInfos.size());
                    for (int i = 0; i < channelInfos.size(); i++) {
                        String devId = channelInfos.get(i).getDeviceCode();
                        LogUtils.INSTANCE.i("findDevices", "MainFragment4 handleMessage()" + devId);
                        for (int j = 0; j < lcListEntity.getData().size(); j++) {
                            // contains, not equals, so a channel is matched whenever the house's
                            // device id appears anywhere in its device code.
                            if (devId.contains(lcListEntity.getData().get(j).getDeviceId())) {
                                channelInfos.get(i).setDeviceName
                                        (AddressNameUtil.getAddressName(lcListEntity.getData().get(j).getAddressId()) + "的" + lcListEntity.getData().get(j).getDeviceName());
                                mChannelInfoList.add(channelInfos.get(i));
                            }
                        }
                    }

                    // A non-empty result shows the strip, hides the add panel and labels the first
                    // channel. An empty result hides the strip and shows the add panel only when
                    // there are no room buckets either.
                    if (mChannelInfoList != null && mChannelInfoList.size() > 0) {
                        rl_add_device.setVisibility(View.GONE);
                        ll_lecheng.setVisibility(View.VISIBLE);
                        horizontalRecyclerView.setVisibility(View.VISIBLE);

                        mHorizontalAdapter.notifyDataSetChanged();
                        channelName.setText(mChannelInfoList.get(0).getDeviceName());

                    } else {
                        ll_lecheng.setVisibility(View.GONE);
                        if (mDevieFirstBeans.size() == 0) {
                            rl_add_device.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Any result code other than 0 only shows the message Business returned; the
                    // list stays cleared.
                    Toast.makeText(getContext(), retObject.mMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep it alive;
     * every message is passed on to callBackUiThread.
     */
    static class UIHandle extends Handler {
        WeakReference<MainFragment4> weakReference;

        public UIHandle(MainFragment4 activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }

    /**
     * Makes a new dialog on every call and stores it in mLoadingDialog, which codes 270, 271, 289
     * and 290 close. It must run before the matching request so that the field is set when those
     * codes arrive.
     */
    private void initLoadDialog(){
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setMessage("执行中..");
        mLoadingDialog.show();
    }

}
