/*
 * Shows a swipeable pager of device control fragments for one hub, picked by the "ziId" intent
 * extra. Each page is mostly one child device of that hub. The intent either carries the hub as
 * "parentBean", and the pages are built at once, or the hub is fetched by getZ1Info, whose
 * callback goes through callBackUiThread (what 17 builds the pages, what 18 reports an error).
 * setPagerNumber turns each child's device type code into a fragment and sets localPosition, which
 * is the page shown first. A Netty connection is opened during setup and closed on destroy under
 * local control, and CanloopEvent turns swiping on or off.
 */
package com.mivoria.z1.version4;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.tcpudp.NettyManager;
import com.mivoria.z1.utils.ConnectNettyUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.fragment.AirA1Fragment;
import com.mivoria.z1.version4.fragment.AirA2Fragment;
import com.mivoria.z1.version4.fragment.AirCleanerFragment;
import com.mivoria.z1.version4.fragment.FanA1Fragment;
import com.mivoria.z1.version4.fragment.FanA2Fragment;
import com.mivoria.z1.version4.fragment.LightA1Fragment;
import com.mivoria.z1.version4.fragment.MovieCameraFragment;
import com.mivoria.z1.version4.fragment.MusicFragment;
import com.mivoria.z1.version4.fragment.SafeDeviceFragment;
import com.mivoria.z1.version4.fragment.ScrollViewPager;
import com.mivoria.z1.version4.fragment.SweepA1Fragment;
import com.mivoria.z1.version4.fragment.SweepA2Fragment;
import com.mivoria.z1.version4.fragment.SwitchFragment;
import com.mivoria.z1.version4.fragment.TvA1BoxFragment;
import com.mivoria.z1.version4.fragment.TvA1Fragment;
import com.mivoria.z1.version4.fragment.TvA2BoxFragment;
import com.mivoria.z1.version4.fragment.TvA2Fragment;
import com.mivoria.z1.version4.fragment.ViewPagerAdapter;
import com.mivoria.z1.version4.fragment.ZigbeeDeviceFragment;
import com.mivoria.z1.version5.curtainandWindow.Curtain5Fragment;
import com.mivoria.z1.version5.fragment.ClothesHangerFragment;
import com.mivoria.z1.version5.fragment.GemstoneElvesFragment;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.ybl.panel.YblPanelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceControlActivity extends BaseActivity {
    public static String safeDefenceType = "";
    private ScrollViewPager mViewPager;
    private List<BaseFragment> fragmentList;
    private ViewPagerAdapter mAdAdapter;
    private String id;
    private String ziId;
    /**
     * Index of the page shown first; setPagerNumber sets it to the matching child's page index, or to
     * dataList.size() when id is "air", and onPageSelected updates it on every swipe.
     */
    private int localPosition = 0;
    private FragmentManager manager;
    private String deviceIp = "";
    private RelativeLayout rl_learn_guide;
    private LoadingDialog mLoadingDialog;
    /**
     * The hub entry whose children become pages; setPagerNumber reads its version and load fields,
     * so it must be assigned before setPagerNumber runs, which both call sites do.
     */
    private DeviceEntityV4.DataBean parentBean;
    /**
     * Stays "0" when the hub comes from the intent and becomes "1" only on the network path (what
     * 17); it reaches AirA2Fragment as its "loadErrorType" argument.
     */
    private String isAddState = "0";

    //接收Nettty的启动状态
    public void onEventMainThread(CanloopEvent event) {
        boolean msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg + "");
        // A true event turns pager swiping off and a false event turns it back on.
        if (msg) {
            mViewPager.setScanScroll(false);
        } else {
            mViewPager.setScanScroll(true);
        }
    }

    /**
     * 启动加载动画
     */
    protected void initLoadDialog() {
        // The dialog is created once and reused, so repeated calls show the same instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        // All pager and connection setup happens here, only after the layout is inflated, because
        // initView looks up views by id.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        mViewPager = findViewById(R.id.mvp_main_top);
        rl_learn_guide = findViewById(R.id.rl_learn_guide);
        rl_learn_guide.setOnClickListener(this);
        fragmentList = new ArrayList<>();
        // This id is compared with each child's id to choose the first page; the literal "air"
        // also adds an extra air page at the end.
        id = getIntent().getExtras().get("id").toString();
        ziId = getIntent().getExtras().get("ziId").toString();
        //初始化进入
        if (getIntent().getExtras() == null || getIntent().getExtras().get("parentBean") == null) {
            getZ1Info();
        } else {
            parentBean = (DeviceEntityV4.DataBean) getIntent().getExtras().get("parentBean");
            // With null children no pages are added, and the adapter below gets an empty list.
            if (parentBean.getChildren() != null) {
                setPagerNumber(parentBean.getChildren());
            }
            //多个Fragment嵌套，用getSupportFragmentManager
            manager = getSupportFragmentManager();
            mAdAdapter = new ViewPagerAdapter(manager, fragmentList);
            mViewPager.setScanScroll(true);
            mViewPager.setAdapter(mAdAdapter);
            // Keeping every page offscreen means no control fragment is torn down while swiping;
            // with an empty list, ViewPager raises a limit below 1 to 1.
            mViewPager.setOffscreenPageLimit(fragmentList.size());
            // Jumps straight to the chosen device without a scroll animation.
            mViewPager.setCurrentItem(localPosition, false);
            mAdAdapter.notifyDataSetChanged();
        }
        // Runs on both paths; on the network path it starts before the device list has arrived.
        ConnectNettyUtil.connectNetty(ziId, deviceIp, this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Remembers the selected page so localPosition always matches what is on screen.
                localPosition = i;
                printCurFragmentName();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void printCurFragmentName() {
        int position = -1;

        if (mViewPager.getCurrentItem() >= 0) {
            position = mViewPager.getCurrentItem();
            fragmentList.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Netty context is closed only when Constans.isLocalControl is set; otherwise the
        // connection is left as it is.
        if (Constans.isLocalControl) {
            NettyManager.closeCtx();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_learn_guide:
                rl_learn_guide.setVisibility(View.GONE);
                // Dismissing the guide stores false under this hub's key (ziId followed by
                // "scroll"), so the setting is kept per hub.
                SharedpreferencesUtil.save(ziId + "scroll", false);
                break;
        }
    }


    /**
     * Builds one fragment per child in list order, passing the child and its index i. The list is
     * cleared first, so a second call replaces the pages instead of adding to them. localPosition
     * is the page index the matching child gets, counting only pages already added; type codes
     * with no case add nothing. If several children share id, the last one wins.
     */
    private List<BaseFragment> setPagerNumber(List<DeviceEntityV4.DataBean.DevicesBean> dataList) {
        fragmentList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            //id:空调为air、风扇为fan、电视为tv、扫地机为sweep
            if (dataList.get(i).getId().equals(id)) {
                localPosition = fragmentList.size();
            }
            //001-空调、003-电扇、004-板子电视、005-扫地机、006-机顶盒电视、008-灯光、010-插座、017-音乐盒子
            switch (dataList.get(i).getDeviceType()) {
                case "001"://空调
                    //判断是否为A1的空调
                    if (parentBean.getDeviceVersion().equals("1") && !parentBean.getSubVersion().equals("Y") && !parentBean.getSubVersion().equals("D")) {
                        //deviceVersion为1，且subVersion不为“Y”&"D"时，为A1
                        AirA1Fragment mFragment = AirA1Fragment.getInstance(dataList.get(i), i);
                        Bundle bundle = mFragment.getArguments();
                        // The A1 state tag comes from the intent when present and otherwise
                        // defaults to "1"; the fan, TV, sweeper and box branches follow the same
                        // rule with their own keys.
                        if (null != getIntent().getExtras().get("airStateTag")) {
                            bundle.putString("airStateTag", getIntent().getExtras().get("airStateTag").toString());
                        } else {
                            bundle.putString("airStateTag", "1");
                        }
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    } else {
                        AirA2Fragment mFragment = AirA2Fragment.getInstance(dataList.get(i), i);
                        Bundle bundle = mFragment.getArguments();
                        bundle.putString("loadStatus", parentBean.getLoadStatus());//设备错误状态
                        // Unlike the other A2 branches, the air page gets isAddState as
                        // "loadErrorType" rather than the hub's own load error type.
                        bundle.putString("loadErrorType", isAddState);//是否添加过
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    }
                    break;
                case "003"://风扇
                    //判断是否为A1的风扇
                    if (parentBean.getDeviceVersion().equals("1") && !parentBean.getSubVersion().equals("Y") && !parentBean.getSubVersion().equals("D")) {
                        FanA1Fragment mFragment = FanA1Fragment.getInstance(dataList.get(i), i);
                        Bundle bundle = new Bundle();
                        if (null != getIntent().getExtras().get("fanStateTag")) {
                            bundle.putString("fanStateTag", getIntent().getExtras().get("fanStateTag").toString());
                        } else {
                            bundle.putString("fanStateTag", "1");
                        }
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    } else {
                        FanA2Fragment mFragment = FanA2Fragment.getInstance(dataList.get(i), i);
                        Bundle bundle = mFragment.getArguments();
                        bundle.putString("loadStatus", parentBean.getLoadStatus());//设备错误状态
                        bundle.putString("loadErrorType", parentBean.getLoadErrorType());//设备错误状态
                        bundle.putString("subVersion", parentBean.getSubVersion());
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    }
                    break;
                case "004"://板子电视
                    //判断是否为A1的电视
                    if (parentBean.getDeviceVersion().equals("1") && !parentBean.getSubVersion().equals("Y") && !parentBean.getSubVersion().equals("D")) {
                        TvA1Fragment mFragment = TvA1Fragment.getInstance(dataList.get(i), i);
                        Bundle bundle = new Bundle();
                        if (null != getIntent().getExtras().get("tvStateTag")) {
                            bundle.putString("tvStateTag", getIntent().getExtras().get("tvStateTag").toString());
                        } else {
                            bundle.putString("tvStateTag", "1");
                        }
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    } else {
                        TvA2Fragment mFragment = TvA2Fragment.getInstance(dataList.get(i), i);
                        Bundle bundle = new Bundle();
                        bundle.putString("loadStatus", parentBean.getLoadStatus());//设备错误状态
                        bundle.putString("loadErrorType", parentBean.getLoadErrorType());//设备错误状态
                        bundle.putString("subVersion", parentBean.getSubVersion());
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    }
                    break;
                case "005"://扫地机
                    //判断是否为A1的扫地机
                    if (parentBean.getDeviceVersion().equals("1") && !parentBean.getSubVersion().equals("Y") && !parentBean.getSubVersion().equals("D")) {
                        SweepA1Fragment mFragment = SweepA1Fragment.getInstance(dataList.get(i), i);
                        Bundle bundle = mFragment.getArguments();
                        if (null != getIntent().getExtras().get("sweepStateTag")) {
                            bundle.putString("sweepStateTag", getIntent().getExtras().get("sweepStateTag").toString());
                        } else {
                            bundle.putString("sweepStateTag", "1");
                        }
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    } else {
                        SweepA2Fragment mFragment = SweepA2Fragment.getInstance(dataList.get(i), i);
                        Bundle bundle = mFragment.getArguments();
                        bundle.putString("loadStatus", parentBean.getLoadStatus());//设备错误状态
                        bundle.putString("loadErrorType", parentBean.getLoadErrorType());//设备错误状态
                        bundle.putString("subVersion", parentBean.getSubVersion());
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    }
                    break;
                //006-机顶盒电视
                case "006":
                    //判断是否为板子电视或者A1机顶盒电视
                    if (parentBean.getDeviceVersion().equals("1") && !parentBean.getSubVersion().equals("Y") && !parentBean.getSubVersion().equals("D")) {
                        TvA1BoxFragment mFragment = TvA1BoxFragment.getInstance(dataList.get(i), i);
                        Bundle bundle = new Bundle();
                        if (null != getIntent().getExtras().get("tvStateTag")) {
                            bundle.putString("tvStateTag", getIntent().getExtras().get("tvStateTag").toString());
                        } else {
                            bundle.putString("tvStateTag", "1");
                        }
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    } else {
                        TvA2BoxFragment mFragment = TvA2BoxFragment.getInstance(dataList.get(i), i);
                        Bundle bundle = new Bundle();
                        bundle.putString("loadStatus", parentBean.getLoadStatus());//设备错误状态
                        bundle.putString("loadErrorType", parentBean.getLoadErrorType());//设备错误状态
                        bundle.putString("subVersion", parentBean.getSubVersion());
                        mFragment.setArguments(bundle);
                        fragmentList.add(mFragment);
                    }
                    break;
                case "031":
                case "032":
                case "033":
                case "034":
                case "035":
                case "036":
                case "037":
                case "038":
                    // Codes 031 to 038 all get a bare ZigbeeDeviceFragment, made with neither the
                    // child's data nor its index.
                    fragmentList.add(new ZigbeeDeviceFragment());
                    break;

                case "008"://灯光
                    // Lights get no extra arguments.
                    LightA1Fragment mFragment = LightA1Fragment.getInstance(dataList.get(i), i);
                    fragmentList.add(mFragment);
                    break;
                case "009"://窗帘
                    Curtain5Fragment mFragment1 = Curtain5Fragment.getInstance(dataList.get(i), i);
                    Bundle bundle = mFragment1.getArguments();
                    // The "relatedStatus" from the intent applies only to a curtain at the last
                    // child index; otherwise the child's own value is used. With three children
                    // and the curtain at index 2, an intent value wins, but at index 1 the child's
                    // value is used.
                    if (getIntent().getExtras().get("relatedStatus") != null && i == dataList.size() - 1) {
                        bundle.putString("relatedStatus", getIntent().getExtras().get("relatedStatus").toString());
                    } else {
                        bundle.putString("relatedStatus", dataList.get(i).getRelatedStatus());
                    }
                    mFragment1.setArguments(bundle);
                    fragmentList.add(mFragment1);
                    break;
                case "010"://开关
                    // Switches get no extra arguments.
                    SwitchFragment mFragment2 = SwitchFragment.getInstance(dataList.get(i), i);
                    fragmentList.add(mFragment2);
                    break;

                case "012"://传感型安防设备
                case "013"://门磁
                case "014"://烟感
                case "015"://水浸
                case "016"://气感
                    // All five sensor codes share one fragment type, which tells them apart by the
                    // child bean it is given.
                    SafeDeviceFragment mFragment3 = SafeDeviceFragment.getInstance(dataList.get(i), i);
                    fragmentList.add(mFragment3);
                    break;
                case "017"://音乐盒子
                    // Music boxes get the hub's load status, load error type and subVersion, the
                    // same set as the A2 fragments.
                    MusicFragment mFragment4 = MusicFragment.getInstance(dataList.get(i), i);
                    Bundle bundle1 = mFragment4.getArguments();
                    bundle1.putString("loadStatus", parentBean.getLoadStatus());//设备错误状态
                    bundle1.putString("loadErrorType", parentBean.getLoadErrorType());//设备错误状态
                    bundle1.putString("subVersion", parentBean.getSubVersion());
                    mFragment4.setArguments(bundle1);
                    fragmentList.add(mFragment4);
                    break;
                case "018"://健康面板
                    // Health panels get no extra arguments.
                    YblPanelFragment yblPanelFragment = YblPanelFragment.getInstance(dataList.get(i), i);
                    fragmentList.add(yblPanelFragment);
                    break;
                case "019"://晾衣架
                    // Clothes hangers get no extra arguments.
                    ClothesHangerFragment clothesHangerFragment = ClothesHangerFragment.getInstance(dataList.get(i), i);
                    fragmentList.add(clothesHangerFragment);
                    break;
                case "027":
                    //宝石精灵
                    GemstoneElvesFragment fragment = new GemstoneElvesFragment();
                    Bundle data = new Bundle();
                    data.putSerializable("DATA", dataList.get(i));
                    fragment.setArguments(data);
                    fragmentList.add(fragment);
                    break;
                case "028":
                    MovieCameraFragment mFragmentMC = MovieCameraFragment.getInstance(dataList.get(i), i);
                    Bundle bundleMC = mFragmentMC.getArguments();
                    // Camera and fresh-air pages always get "0" for both load fields. Their state
                    // tag is added only when the intent has one, with no default "1".
                    bundleMC.putString("loadStatus", "0");
                    bundleMC.putString("loadErrorType", "0");
                    if (null != getIntent().getExtras().get("mcStateTag")) {
                        bundleMC.putString("mcStateTag", getIntent().getExtras().get("mcStateTag").toString());
                    }
                    mFragmentMC.setArguments(bundleMC);
                    fragmentList.add(mFragmentMC);
                    break;
                case "029":
                    //新风机
                    AirCleanerFragment mFragmentAC = AirCleanerFragment.getInstance(dataList.get(i), i);
                    Bundle bundleAC = mFragmentAC.getArguments();
                    bundleAC.putString("loadStatus", "0");
                    bundleAC.putString("loadErrorType", "0");
                    if (null != getIntent().getExtras().get("acStateTag")) {
                        bundleAC.putString("acStateTag", getIntent().getExtras().get("acStateTag").toString());
                    }
                    mFragmentAC.setArguments(bundleAC);
                    fragmentList.add(mFragmentAC);
                    break;
            }

        }
        // For id "air", one more AirA1Fragment is added after every child, and localPosition
        // points at it. With three children that each made a page, the extra page sits at index 3.
        if ("air".equals(id)) {
            localPosition = dataList.size();
            AirA1Fragment mFragment = new AirA1Fragment();
            Bundle bundle = new Bundle();
            // Zero means the hub has no children, so DATA holds an empty string instead of a child
            // bean; otherwise it holds the first child.
            if (localPosition != 0) {
                bundle.putSerializable("DATA", dataList.get(0));
            } else {
                bundle.putSerializable("DATA", "");
            }
            // Uses the same "airStateTag" rule as the A1 air branch above, defaulting to "1".
            if (null != getIntent().getExtras().get("airStateTag")) {
                bundle.putString("airStateTag", getIntent().getExtras().get("airStateTag").toString());
            } else {
                bundle.putString("airStateTag", "1");
            }
            mFragment.setArguments(bundle);
            fragmentList.add(mFragment);

        }

        // Both callers ignore this return value and use the fragmentList field instead.
        return fragmentList;

    }

    @Override
    public void callBackUiThread(Message msg) {
        // 14 means the session was taken over on another phone, 17 carries the fetched device
        // list, and 18 carries an error message.
        switch (msg.what) {
            case 14:
                // Closes the Netty client and clears "sessionId" and "tokenId", then opens login
                // after 1000 ms and finishes this screen, so the toast is visible before the
                // screen leaves.
                NettyClient.closeCtx();
                ToastUtil.show("用户在其他手机登陆");
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(DeviceControlActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
                break;
            //新版本获取该房间所有的设备
            case 17:
                // Starts from an empty bean, so if no entry matches ziId its children are null and
                // no pages are built; if several match, the last one is kept.
                parentBean = new DeviceEntityV4.DataBean();
                DeviceEntityV4 v2 = (DeviceEntityV4) msg.obj;
                for (int i = 0; i < v2.getData().size(); i++) {
                    if (v2.getData().get(i).getZiId().equals(ziId)) {
                        parentBean = v2.getData().get(i);
                    }
                }
                if (parentBean.getChildren() != null) {
                    // Marks the network path before the pages are built, so AirA2Fragment sees
                    // "1".
                    isAddState = "1";
                    setPagerNumber(parentBean.getChildren());
                }
                //多个Fragment嵌套，用getSupportFragmentManager
                manager = getSupportFragmentManager();
                mAdAdapter = new ViewPagerAdapter(manager, fragmentList);
                mViewPager.setScanScroll(true);
                mViewPager.setAdapter(mAdAdapter);
                mViewPager.setOffscreenPageLimit(fragmentList.size());
                mViewPager.setCurrentItem(localPosition, false);
                mAdAdapter.notifyDataSetChanged();
                // Dismisses the loading dialog only when it was created and is still showing.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // The learn guide is shown only when exactly two pages were built, and hidden for
                // every other count.
                if (fragmentList.size() == 2) {
                    rl_learn_guide.setVisibility(View.VISIBLE);
                } else {
                    rl_learn_guide.setVisibility(View.GONE);
                }
                break;
            case 18:

                // Errors dismiss the loading dialog the same way as success, then show the message
                // from msg.obj.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    private void getZ1Info() {
        // Asks for every device in the house stored under "houseId"; the hub matching ziId is
        // picked out later in what 17.
        NetWorkUtil instans = NetWorkUtil.instans();

        HashMap<String, String> map = new HashMap<>();
        // Resets an out-of-range deviceNumListPosition to 0; with three homes in the list, a
        // position of 5 becomes 0.
        if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
            Constans.deviceNumListPosition = 0;
        }
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        instans.requestGetByAsy("appliance/listByAi?", map, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                // A flag of 1 sends the parsed list on as what 17; any other flag sends the
                // server's message as what 18.
                DeviceEntityV4 v2 = JSON.parseObject(respone, DeviceEntityV4.class);
                if (1 == v2.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 17;
                    msg.obj = v2;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 18;
                    msg.obj = v2.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                // A request failure is handled like a server error: the message goes to what 18,
                // which dismisses the dialog and shows a toast.
                Message msg = Message.obtain();
                msg.what = 18;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

}
