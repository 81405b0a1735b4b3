/*
 * Shows every device of one room as a horizontally paged screen, one control fragment per device,
 * and opens on the device whose id arrived in the Intent. The device list either comes ready-made
 * as a JSON "parentBean" extra, or is fetched with getApplicanceList, whose callback hands an
 * AllDeviceEntity to callBackUiThread; there the list is filtered to the wanted address and floor.
 * Both paths end in setPagerNumber, which turns each device into a DevicesBean and picks a
 * fragment by its deviceType code; the caller then builds the adapter and chooses the first page.
 * setPagerNumber leaves fragmentList, devices, localPosition, a1Number and the lock flags behind,
 * and the page choice depends on them, so it must run before the adapter is set. Event handlers
 * can switch swiping off or close the screen, and onDestroy clears the lists.
 */
package com.mivoria.z1.version5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.CanloopEvent;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.gateway.KuQiPanelFragment;
import com.mivoria.z1.gateway.LCSafeDeviceFragment;
import com.mivoria.z1.gateway.SwoitLockFragment;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.tcpudp.NettyManager;
import com.mivoria.z1.ui.fragment.ScenePanelFragment;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.fragment.AirA1Fragment;
import com.mivoria.z1.version4.fragment.AirA2Fragment;
import com.mivoria.z1.version4.fragment.AirCleanerFragment;
import com.mivoria.z1.version4.fragment.DependentACFragment;
import com.mivoria.z1.version4.fragment.FanA1Fragment;
import com.mivoria.z1.version4.fragment.FanA2Fragment;
import com.mivoria.z1.version4.fragment.LightA1Fragment;
import com.mivoria.z1.version4.fragment.LightMultiFragment;
import com.mivoria.z1.version4.fragment.MovieCameraFragment;
import com.mivoria.z1.version4.fragment.MusicFragment;
import com.mivoria.z1.version4.fragment.SafeDeviceFragment;
import com.mivoria.z1.version4.fragment.ScrollViewPager;
import com.mivoria.z1.version4.fragment.SofaDeviceFragment;
import com.mivoria.z1.version4.fragment.SweepA1Fragment;
import com.mivoria.z1.version4.fragment.SweepA2Fragment;
import com.mivoria.z1.version4.fragment.SwitchFragment;
import com.mivoria.z1.version4.fragment.TvA1BoxFragment;
import com.mivoria.z1.version4.fragment.TvA1Fragment;
import com.mivoria.z1.version4.fragment.TvA2BoxFragment;
import com.mivoria.z1.version4.fragment.TvA2Fragment;
import com.mivoria.z1.version4.fragment.ZigbeeDeviceFragment;
import com.mivoria.z1.version5.curtainandWindow.Curtain5Fragment;
import com.mivoria.z1.version5.fragment.ClothesHangerFragment;
import com.mivoria.z1.version5.fragment.FloorHeatingFragment;
import com.mivoria.z1.version5.fragment.FreshAirFragment;
import com.mivoria.z1.version5.fragment.MultiControllerFragment;
import com.mivoria.z1.version5.fragment.RGBLightFragment;
import com.mivoria.z1.version5.fragment.SafetyValveFragment;
import com.mivoria.z1.version5.fragment.TempControlFragment;
import com.mivoria.z1.version5.fragment.WindowOpenerFragment;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.ybl.card.SituationalTriggerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceControlByRoomActivity extends BaseActivity {
    private ScrollViewPager mViewPager;
    /**
     * Pages in order, at most one per device. It is filled by setPagerNumber and passed to the
     * adapter. Because some device types add no page, a page index can be smaller than the index
     * of its device in devices.
     */
    private List<BaseFragment> fragmentList;
    private BaseFragmentPagerAdapter mAdAdapter;
    private FragmentManager manager;
    /**
     * Starts as the index in devices of the device whose id equals the Intent "id". After any page
     * is selected it holds the selected page index instead. Either way it is combined with
     * a1Number to choose the page that is shown first.
     */
    private int localPosition = 0;//设置ViewPager初始位置
    //添加计数区分A1
    private int a1Number = 0;
    private String id;
    private String ziId;
    private String deviceIp = "";
    /**
     * Stays "0" on the parentBean path and becomes "1" just before a network-fetched list is
     * paged. It is passed on as "loadErrorType" to the AirA2, type-056 air and DependentAC
     * fragments.
     */
    private String isAddState = "0";//新增设备状态
    private RelativeLayout rl_learn_guide;
    /**
     * The list given to the last setPagerNumber call. Its indices are the i values handed to each
     * fragment's getInstance, and getDeviceBean reads them.
     */
    private List<AllDeviceEntity.DataBean.DeviceBean> devices;
    /**
     * Set when setPagerNumber skips a lock (type 023 model "1", or type 051), which leaves that
     * device without a page. The position field below holds the skipped device's index, and 100
     * means none. setStartPage, which both places that build the pager call, reads and resets them.
     */
    private boolean isNeedDeleteLock = false;//是否需要删除锁数据
    private int isNeedDeleteLockPosition = 100;

    /**
     * Passes the inverse of the event flag to setScanScroll, so a true flag switches swiping off
     * and a false flag switches it back on.
     */
    public void onEventMainThread(CanloopEvent userEntity) {
        boolean msg = userEntity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg + "");
        mViewPager.setScanScroll(!msg);
    }

    /**
     * Finishes the screen when either of the two removal notices matched below arrives. Any other
     * message text is ignored.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        String msg = eventBusEntity.getMsg();
        if (msg.equals("插座已删除")) {
            LogUtils.INSTANCE.e("nettyUtil", msg);
            finish();
        }
        if (msg.equals("创维大屏已解绑")) {
            LogUtils.INSTANCE.e("nettyUtil", msg);
            finish();
        }
    }

    /**
     * Creates the dialog only on first use, then shows it. callBackUiThread dismisses
     * mLoadingDialog in its 305/17 and 18 branches without a null check, so those branches expect
     * this method to have run first; getApplicanceList calls it.
     */
    protected void initLoadDialog() {
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        mViewPager = (ScrollViewPager) findViewById(R.id.mvp_main_top);
        rl_learn_guide = findViewById(R.id.rl_learn_guide);
        // Tapping the guide overlay hides it and stores false under the key made of ziId plus
        // "scroll", so the flag is kept per ziId.
        rl_learn_guide.setOnClickListener(v -> {
            rl_learn_guide.setVisibility(View.GONE);
            SharedpreferencesUtil.save(ziId + "scroll", false);
        });

        fragmentList = new ArrayList<>();
        // "id" and "ziId" are read from the extras before any check, so both extras must be
        // present. id selects the starting device and can be the special value "air".
        id = getIntent().getExtras().get("id").toString();
        ziId = getIntent().getExtras().get("ziId").toString();
        // A "parentBean" extra lets the pages be built at once from a serialized room. Without it,
        // the device list is fetched and the pager is set up in callBackUiThread instead.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().get("parentBean")!=null){
            String parentBeanStr = getIntent().getExtras().get("parentBean").toString();
            // The JSON is parsed as a DataBean and only its devices are used. If that list is
            // null, setPagerNumber is not called and the adapter gets an empty fragmentList.
            List<AllDeviceEntity.DataBean.DeviceBean> deviceBeans = JSON.parseObject(parentBeanStr,AllDeviceEntity.DataBean.class).getDevices();
            if(deviceBeans!=null){
                setPagerNumber(deviceBeans);
            }
            manager = getSupportFragmentManager();
            mAdAdapter = new BaseFragmentPagerAdapter(manager, fragmentList);
            mViewPager.setScanScroll(true);
            mViewPager.setAdapter(mAdAdapter);
            // Keeps two pages on each side of the current one alive, so nearby device fragments
            // are not rebuilt on every swipe.
            mViewPager.setOffscreenPageLimit(2);
            setStartPage();
            printCurFragmentName();
            mAdAdapter.notifyDataSetChanged();
        }else {
            // The pager stays without an adapter until the request completes and callBackUiThread
            // builds it.
            getApplicanceList();
        }



        // Added on both paths. onPageSelected overwrites localPosition with the page index, which
        // is then no longer a device index.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                LogUtils.INSTANCE.i("onPageScrolled", "" + i);
            }

            @Override
            public void onPageSelected(int position) {
                localPosition = position;
                printCurFragmentName();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                LogUtils.INSTANCE.i("onPageChanged", "" + i);
            }
        });
    }

    private void printCurFragmentName() {
        // The bounds check keeps the log call from indexing past fragmentList. This matters when
        // the pager reports item 0 and the list is empty.
        if (mViewPager.getCurrentItem() >= 0 && mViewPager.getCurrentItem() < fragmentList.size()) {
            LogUtils.INSTANCE.d("curFragment: " + fragmentList.get(mViewPager.getCurrentItem()).getClass().getName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared page and device lists. devices is cleared only if setPagerNumber has
        // run.
        fragmentList.clear();
        if (devices != null) {
            devices.clear();
        }
        // When local control is on, closes the context held by NettyManager along with this
        // screen.
        if (Constans.isLocalControl) {
            NettyManager.closeCtx();
        }
    }

    /**
     * Builds a reduced DevicesBean for the device at index curPos in devices, which is the same
     * index the fragments received. It copies only the basic identity, address, model, type,
     * collect and count fields, not the type-specific data that setPagerNumber adds. It returns
     * null when curPos is outside the list.
     */
    public DeviceEntityV4.DataBean.DevicesBean getDeviceBean(int curPos) {
        if (curPos >= 0 && curPos < devices.size()) {
            AllDeviceEntity.DataBean.DeviceBean deviceBean = devices.get(curPos);
            DeviceEntityV4.DataBean.DevicesBean info = new DeviceEntityV4.DataBean.DevicesBean();
            info.setDeviceBrand(deviceBean.getDeviceBrand());
            info.setZiId(deviceBean.getZiId());
            info.setRid(deviceBean.getRid());
            info.setId(deviceBean.getId());
            info.setDeviceInfrared(deviceBean.getDeviceInfrared());
            info.setAddressId(deviceBean.getAddressId());
            info.setAddressName(deviceBean.getAddressName());
            info.setDeviceModel(deviceBean.getDeviceModel());
            info.setDeviceName(deviceBean.getName());
            info.setModelName(deviceBean.getModelName());
            info.setDeviceType(deviceBean.getDeviceType());
            info.setCollect(deviceBean.isCollect());
            info.setDeviceCount(deviceBean.deviceCount);
            info.setDeviceId(deviceBean.getId());
            return info;
        }
        return null;
    }

    /** Opens the pager on the opened device's page, one page earlier past a skipped lock. */
    private void setStartPage() {
        //移除锁后需重置
        if (isNeedDeleteLock && isNeedDeleteLockPosition != 100) {
            if (isNeedDeleteLockPosition < localPosition) {
                mViewPager.setCurrentItem(localPosition - a1Number - 1, false);
            } else {
                mViewPager.setCurrentItem(localPosition - a1Number, false);
            }
            isNeedDeleteLockPosition = 100;
            isNeedDeleteLock = false;
        } else {
            // With no skipped lock, the page is the device index minus a1Number. Example:
            // devices [type 000, light] with id equal to the light's id gives localPosition 1
            // and a1Number 1, so page 0 is selected, which is the only page.
            mViewPager.setCurrentItem(localPosition - a1Number, false);
        }
    }

    /**
     * Replaces devices with beans and refills fragmentList from the start, one pass in list order.
     * Along the way it records localPosition and sets the lock flags for locks it skips. Each
     * fragment gets the device's own index i, not its page index. Afterwards it may append an
     * extra air page, then grows a1Number by counting devices of types 042, 000, 022 and 020.
     * It returns the same fragmentList.
     */
    private List<BaseFragment> setPagerNumber(List<AllDeviceEntity.DataBean.DeviceBean> beans) {
        devices = beans;
        fragmentList.clear();
        for (int i = 0; i < devices.size(); i++) {
            AllDeviceEntity.DataBean.DeviceBean deviceBean = devices.get(i);
            // If several devices share the id, the last match wins, because the loop runs to the
            // end.
            if (deviceBean.getId().equals(id)) {
                localPosition = i;
            }
            // Fields shared by every device type. The cases below add or overwrite type-specific
            // fields on this same bean.
            DeviceEntityV4.DataBean.DevicesBean info = new DeviceEntityV4.DataBean.DevicesBean();
            info.setDeviceBrand(deviceBean.getDeviceBrand());
            info.setZiId(deviceBean.getZiId());
            info.setRid(deviceBean.getRid());
            info.setId(deviceBean.getId());
            info.setDeviceInfrared(deviceBean.getDeviceInfrared());
            info.setAddressId(deviceBean.getAddressId());
            info.setAddressName(deviceBean.getAddressName());
            info.setDeviceModel(deviceBean.getDeviceModel());
            info.setDeviceName(deviceBean.getName());
            info.setModelName(deviceBean.getModelName());
            info.setDeviceType(deviceBean.getDeviceType());
            info.setCollect(deviceBean.isCollect());
            info.setDeviceId(deviceBean.getId());
            info.setDeviceCount(deviceBean.deviceCount);
            info.setVersion(deviceBean.getVersion());
            info.setVirtual(deviceBean.isVirtual());
            // Values from the addition block override the basic ones. For example, a non-empty
            // addition rid replaces the rid copied above.
            if (deviceBean.getAddition() != null) {
                info.setPairingKineticSwitch(deviceBean.getAddition().isPairingKineticSwitch());
                info.setReverse(deviceBean.getAddition().getReverse());
                // cancelFlag is stored as an int only when the string is non-empty. It must then
                // be a decimal integer for Integer.parseInt.
                if (!deviceBean.getAddition().getCancelFlag().isEmpty()) {
                    info.setCancelFlag(Integer.parseInt(deviceBean.getAddition().getCancelFlag()));
                }
                if (!deviceBean.getAddition().getRid().isEmpty()) {
                    info.setRid(deviceBean.getAddition().getRid());
                }
            }

            // Chooses the fragment class by deviceType code. Codes with no case, and some
            // sub-branches (lock model "1", type 051, type 056 with an unlisted subType), add no
            // page. This is what makes page indices fall behind device indices.
            switch (deviceBean.getDeviceType()) {
                case "001":   //A1/A2空调
                    // A hardware infrared value of "101" picks the A1 fragment, whose state tag
                    // comes from the Intent. Any other value, or no hardware info, picks the A2
                    // fragment with load arguments instead.
                    if (deviceBean.getHardwares() != null && deviceBean.getHardwares().getInfrared().equals("101")) {
                        AirA1Fragment airA1Fragment = AirA1Fragment.getInstance(info, i);
                        Bundle airbundle = airA1Fragment.getArguments();
                        // The Intent's "airStateTag" is passed through when present. Otherwise the
                        // tag defaults to "1". The fan, TV, sweeper and set-top-box cases below
                        // follow the same pattern with their own keys.
                        if (getIntent().getExtras().get("airStateTag") != null) {
                            airbundle.putString("airStateTag", getIntent().getExtras().get("airStateTag").toString());
                        } else {
                            airbundle.putString("airStateTag", "1");
                        }
                        airA1Fragment.setArguments(airbundle);
                        fragmentList.add(airA1Fragment);
                    } else {
                        AirA2Fragment airA2Fragment = AirA2Fragment.getInstance(info, i);
                        Bundle airbundleStatus = airA2Fragment.getArguments();
                        // The A2 air page gets loadStatus "0" and isAddState as loadErrorType. The
                        // other A2 fragments below always get loadErrorType "0" and subVersion
                        // "A2".
                        airbundleStatus.putString("loadStatus", "0");
                        airbundleStatus.putString("loadErrorType", isAddState);
                        airA2Fragment.setArguments(airbundleStatus);
                        fragmentList.add(airA2Fragment);
                    }
                    break;
                case "003":   //A1/A2风扇
                    if (deviceBean.getHardwares() != null && deviceBean.getHardwares().getInfrared().equals("101")) {
                        FanA1Fragment fanA1Fragment = FanA1Fragment.getInstance(info, i);
                        Bundle fanbundle = new Bundle();
                        if (getIntent().getExtras().get("fanStateTag") != null) {
                            fanbundle.putString("fanStateTag", getIntent().getExtras().get("fanStateTag").toString());
                        } else {
                            fanbundle.putString("fanStateTag", "1");
                        }
                        fanA1Fragment.setArguments(fanbundle);
                        fragmentList.add(fanA1Fragment);
                    } else {
                        FanA2Fragment fanA2Fragment = FanA2Fragment.getInstance(info, i);
                        Bundle fanbundleStatus = fanA2Fragment.getArguments();
                        fanbundleStatus.putString("loadStatus", "0");
                        fanbundleStatus.putString("loadErrorType", "0");
                        fanbundleStatus.putString("subVersion", "A2");
                        fanA2Fragment.setArguments(fanbundleStatus);
                        fragmentList.add(fanA2Fragment);
                    }
                    break;
                case "004":   //A1/A2电视
                    if (deviceBean.getHardwares() != null && deviceBean.getHardwares().getInfrared().equals("101")) {
                        TvA1Fragment tvA1Fragment = TvA1Fragment.getInstance(info, i);
                        Bundle tvbundle = new Bundle();
                        if (getIntent().getExtras().get("tvStateTag") != null) {
                            tvbundle.putString("tvStateTag", getIntent().getExtras().get("tvStateTag").toString());
                        } else {
                            tvbundle.putString("tvStateTag", "1");
                        }
                        tvA1Fragment.setArguments(tvbundle);
                        fragmentList.add(tvA1Fragment);
                    } else {
                        TvA2Fragment tvA2Fragment = TvA2Fragment.getInstance(info, i);
                        Bundle tvbundleStatus = new Bundle();
                        tvbundleStatus.putString("loadStatus", "0");
                        tvbundleStatus.putString("loadErrorType", "0");
                        tvbundleStatus.putString("subVersion", "A2");
                        tvA2Fragment.setArguments(tvbundleStatus);
                        fragmentList.add(tvA2Fragment);
                    }
                    break;
                case "005":   //A1/A2扫地机
                    if (deviceBean.getHardwares() != null && deviceBean.getHardwares().getInfrared().equals("101")) {
                        SweepA1Fragment sweepA1Fragment = SweepA1Fragment.getInstance(info, i);
                        Bundle sweepbundle = sweepA1Fragment.getArguments();
                        if (getIntent().getExtras().get("sweepStateTag") != null) {
                            sweepbundle.putString("sweepStateTag", getIntent().getExtras().get("sweepStateTag").toString());
                        } else {
                            sweepbundle.putString("sweepStateTag", "1");
                        }
                        sweepA1Fragment.setArguments(sweepbundle);
                        fragmentList.add(sweepA1Fragment);
                    } else {
                        SweepA2Fragment sweepA2Fragment = SweepA2Fragment.getInstance(info, i);
                        Bundle sweepbundleStatus = sweepA2Fragment.getArguments();
                        sweepbundleStatus.putString("loadStatus", "0");
                        sweepbundleStatus.putString("loadErrorType", "0");
                        sweepbundleStatus.putString("subVersion", "A2");
                        sweepA2Fragment.setArguments(sweepbundleStatus);
                        fragmentList.add(sweepA2Fragment);
                    }
                    break;
                case "006":   //A1/A2机顶盒
                    if (deviceBean.getHardwares() != null && deviceBean.getHardwares().getInfrared().equals("101")) {
                        TvA1BoxFragment tvA1BoxFragment = TvA1BoxFragment.getInstance(info, i);
                        Bundle tvBoxbundle = new Bundle();
                        if (getIntent().getExtras().get("tvStateTag") != null) {
                            tvBoxbundle.putString("tvStateTag", getIntent().getExtras().get("tvStateTag").toString());
                        } else {
                            tvBoxbundle.putString("tvStateTag", "1");
                        }
                        tvA1BoxFragment.setArguments(tvBoxbundle);
                        fragmentList.add(tvA1BoxFragment);
                    } else {
                        TvA2BoxFragment tvBoxA2Fragment = TvA2BoxFragment.getInstance(info, i);
                        Bundle tvBoxbundleStatus = new Bundle();
                        tvBoxbundleStatus.putString("loadStatus", "0");
                        tvBoxbundleStatus.putString("loadErrorType", "0");
                        tvBoxbundleStatus.putString("subVersion", "A2");
                        tvBoxA2Fragment.setArguments(tvBoxbundleStatus);
                        fragmentList.add(tvBoxA2Fragment);
                    }
                    break;
                case "008":   //灯光
                    // Light models "8", "14" and "15" get the multi-channel page. All other models
                    // get the single-light page with the same sub-type, voice and panel fields.
                    if (!deviceBean.getDeviceModel().equals("8") && !deviceBean.getDeviceModel().equals("14") && !deviceBean.getDeviceModel().equals("15")) {
                        info.setLightType(deviceBean.getSubType());
                        info.setSubType(deviceBean.getSubType());
                        info.setVoiceFlag(deviceBean.getVoiceFlag());
                        if (deviceBean.getAddition() != null) {
                            info.setPanelId(deviceBean.getAddition().getPanelId());
                            info.setYblType(deviceBean.getAddition().getYblType());
                        }
                        LightA1Fragment fragment = LightA1Fragment.getInstance(info, i);
                        fragmentList.add(fragment);
                    } else {
                        info.setLightType(deviceBean.getSubType());
                        info.setSubType(deviceBean.getSubType());
                        info.setVoiceFlag(deviceBean.getVoiceFlag());
                        if (deviceBean.getAddition() != null) {
                            info.setPanelId(deviceBean.getAddition().getPanelId());
                            info.setYblType(deviceBean.getAddition().getYblType());
                        }
                        info.setRelatedId(deviceBean.getRelatedId());
                        if (deviceBean.getAddition() != null) {
                            // Maps each dimming type to the id of the device that handles it:
                            // first the light's own id, then one entry per child that has an
                            // addition. A child with the same dimming type overwrites the earlier
                            // entry.
                            info.getControlDeviceIdMap().put(deviceBean.getAddition().getDimmingType(), deviceBean.getId());
                        }
                        if (deviceBean.getChildren() != null && deviceBean.getChildren().size() > 0) {
                            for (AllDeviceEntity.DataBean.DeviceBean.ChildrenBean children : deviceBean.getChildren()) {
                                if (children.getAddition() != null) {
                                    info.getControlDeviceIdMap().put(children.getAddition().getDimmingType(), children.getId());
                                }
                            }
                        }
                        // Only the device that was opened takes the Intent's "relatedStatus".
                        // Example: Intent id "A" with relatedStatus "1" gives device A "1", while
                        // every other multi-channel light gets "0".
                        if (getIntent().getExtras().get("relatedStatus") != null) {
                            if (getIntent().getExtras().get("id").toString().equals(deviceBean.getId())) {
                                info.setRelatedStatus(getIntent().getExtras().get("relatedStatus").toString());
                            } else {
                                info.setRelatedStatus("0");
                            }
                        } else {
                            info.setRelatedStatus("0");
                        }
                        LightMultiFragment fragment = LightMultiFragment.getInstance(info, i);
                        fragmentList.add(fragment);
                    }
                    break;
                case "009":   //单机窗帘
                    // A curtain with children is treated as paired with a blind. Only the first
                    // child is read, for its commands, id and last openFlag. Without children the
                    // related status is "0".
                    if (deviceBean.getChildren() != null && deviceBean.getChildren().size() != 0) {
                        info.setRelatedStatus("1");
                        info.setRelatedId(deviceBean.getRelatedId());
                        DeviceEntityV4.DataBean.DevicesBean.RelatedBlindBean relatedBlind = new DeviceEntityV4.DataBean.DevicesBean.RelatedBlindBean();
                        List<AllDeviceEntity.DataBean.DeviceBean.ControlKeyBean> childrenControlKeys = deviceBean.getChildren().get(0).getControlKeys();
                        // For each control key that has at least one command, the first command is
                        // stored under the key's name. Names other than open, stop and close are
                        // ignored, and a later key with the same name overwrites an earlier one.
                        for (int j = 0; j < childrenControlKeys.size(); j++) {
                            if (childrenControlKeys.get(j).getCmds().size() != 0) {
                                String CMD = childrenControlKeys.get(j).getCmds().get(0);
                                switch (childrenControlKeys.get(j).getName()) {
                                    case "open":
                                        relatedBlind.setOpenCode(CMD);
                                        break;
                                    case "stop":
                                        relatedBlind.setStopCode(CMD);
                                        break;
                                    case "close":
                                        relatedBlind.setCloseCode(CMD);
                                        break;
                                }
                            }
                        }
                        relatedBlind.setId(deviceBean.getChildren().get(0).getId());
                        if (deviceBean.getChildren().get(0) != null && deviceBean.getChildren().get(0).getLastInfo() != null) {
                            relatedBlind.setOpenFlag(deviceBean.getChildren().get(0).getLastInfo().getOpenFlag());
                        }
                        info.setRelatedBlind(relatedBlind);
                    } else {
                        info.setRelatedStatus("0");
                    }
                    // The curtain's own keys fill open/stop/close codes on info in the same way as
                    // the child's keys fill the blind.
                    List<AllDeviceEntity.DataBean.DeviceBean.ControlKeyBean> controlKeys = deviceBean.getControlKeys();
                    for (int j = 0; j < controlKeys.size(); j++) {
                        if (controlKeys.get(j).getCmds().size() != 0) {
                            String CMD = controlKeys.get(j).getCmds().get(0);
                            switch (controlKeys.get(j).getName()) {
                                case "open":
                                    info.setOpenCode(CMD);
                                    break;
                                case "stop":
                                    info.setStopCode(CMD);
                                    break;
                                case "close":
                                    info.setCloseCode(CMD);
                                    break;
                            }
                        }
                    }
                    info.setBlindType(deviceBean.getSubType());
                    info.setVoiceFlag(deviceBean.getVoiceFlag());
                    info.setControlKeys(deviceBean.getControlKeys());
                    Bundle bundle = new Bundle();
                    // The "relatedStatus" argument is the Intent's value for the opened device
                    // only. Every other curtain gets the status worked out above, "1" with
                    // children and "0" without.
                    if (getIntent().getExtras().get("relatedStatus") != null) {
                        if (getIntent().getExtras().get("id").toString().equals(deviceBean.getId())) {
                            bundle.putString("relatedStatus", getIntent().getExtras().get("relatedStatus").toString());
                        } else {
                            bundle.putString("relatedStatus", info.getRelatedStatus());
                        }
                    } else {
                        bundle.putString("relatedStatus", info.getRelatedStatus());
                    }
                    Curtain5Fragment curtain5Fragment = Curtain5Fragment.getInstance(info, i);
                    curtain5Fragment.getArguments().putAll(bundle);
                    fragmentList.add(curtain5Fragment);
                    break;
                case "010":   //单路/三路/五路插座
                    info.setVoiceFlag(deviceBean.getVoiceFlag());
                    info.setPlugType(deviceBean.getSubType());
                    info.setControlKeys(deviceBean.getControlKeys());
                    info.setLargeClass(deviceBean.getLargeClass());
                    // Without software info, the electricity flag is false and online is left
                    // unset.
                    if (deviceBean.getSoftwares() != null) {
                        info.setElectricquantity(deviceBean.getSoftwares().isElectricquantity());
                        info.setOnline(deviceBean.getSoftwares().isOnline());
                    } else {
                        info.setElectricquantity(false);
                    }
                    // Only openFlag is carried over into a new LastInfoBean, and only when the
                    // device has one.
                    if (deviceBean.getLastInfo() != null && deviceBean.getLastInfo().getOpenFlag() != null) {
                        AllDeviceEntity.DataBean.DeviceBean.LastInfoBean lastInfoBean = deviceBean.getLastInfo();
                        DeviceEntityV4.DataBean.DevicesBean.LastInfoBean devicesBeanLastInfoBean = new DeviceEntityV4.DataBean.DevicesBean.LastInfoBean();
                        devicesBeanLastInfoBean.setOpenFlag(lastInfoBean.getOpenFlag());
                        info.setLastInfo(devicesBeanLastInfoBean);
                    }
                    SwitchFragment switchFragment = SwitchFragment.getInstance(info, i);
                    fragmentList.add(switchFragment);
                    break;
                case "016":   //魔镜
                case "013":   //摄像头
                case "014":   //波塔智能单品
                case "012":   //半木盒子
                case "053": //三路插座老的代码为制作独立页面，暂时使用通用
                    // Model "1" of these types uses LCSafeDeviceFragment. For it, info's id is set
                    // to the bean's deviceId and info's deviceId to the bean's id, the reverse of
                    // the common copy above. The types 023 (other models), 043–045 and 025 below
                    // use the same swap.
                    if (deviceBean.getDeviceModel().equals("1")) {
                        info.setDeviceType(deviceBean.getDeviceType());
                        info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                        info.setId(deviceBean.getDeviceId());
                        info.setDeviceId(deviceBean.getId());
                        LCSafeDeviceFragment lcSafeDeviceFragment = LCSafeDeviceFragment.getInstance(info, i);
                        fragmentList.add(lcSafeDeviceFragment);
                    } else {
                        info.setDeviceType(deviceBean.getDeviceType());
                        info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                        SafeDeviceFragment safeDeviceFragment = SafeDeviceFragment.getInstance(info, i);
                        fragmentList.add(safeDeviceFragment);
                    }
                    break;
                case "015":   //Netty检测仪
                case "024":   //气敏和烟雾
                    info.setDeviceType(deviceBean.getDeviceType());
                    info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                    SafeDeviceFragment safeDeviceFragment = SafeDeviceFragment.getInstance(info, i);
                    fragmentList.add(safeDeviceFragment);
                    break;
                case "017":   //音乐
                    MusicFragment musicFragment = MusicFragment.getInstance(info, i);
                    Bundle musicbundle = musicFragment.getArguments();
                    musicbundle.putString("loadStatus", "0");
                    musicbundle.putString("loadErrorType", "0");
                    musicbundle.putString("subVersion", "A2");
                    musicFragment.setArguments(musicbundle);
                    fragmentList.add(musicFragment);
                    break;
                case "018":
                    // The key count replaces the device count for scene panels, so keyCount must
                    // be a decimal integer string. Type 041 below does the same.
                    info.setDeviceCount(Integer.parseInt(deviceBean.getKeyCount()));
                    info.setId(deviceBean.getId());
                    ScenePanelFragment localSceneControlFragment = ScenePanelFragment.Companion.getInstance(info, i);
                    fragmentList.add(localSceneControlFragment);
                    break;
                case "019":
                    // The hanger's last state (drying, anion, disinfect, light, open, stoving,
                    // voice) is copied field by field only when present.
                    if (deviceBean.getLastInfo() != null) {
                        DeviceEntityV4.DataBean.DevicesBean.LastInfoBean hangerLastInfo = new DeviceEntityV4.DataBean.DevicesBean.LastInfoBean();
                        hangerLastInfo.setAirdrying(deviceBean.getLastInfo().getAirdrying());
                        hangerLastInfo.setAnion(deviceBean.getLastInfo().getAnion());
                        hangerLastInfo.setDisinfect(deviceBean.getLastInfo().getDisinfect());
                        hangerLastInfo.setLight(deviceBean.getLastInfo().getLight());
                        hangerLastInfo.setOpenFlag(deviceBean.getLastInfo().getOpenFlag());
                        hangerLastInfo.setStoving(deviceBean.getLastInfo().getStoving());
                        hangerLastInfo.setVoice(deviceBean.getLastInfo().getVoice());
                        info.setLastInfo(hangerLastInfo);
                    }
                    info.setVoiceFlag(deviceBean.getVoiceFlag());
                    ClothesHangerFragment clothesHangerFragment = ClothesHangerFragment.getInstance(info, i);
                    fragmentList.add(clothesHangerFragment);
                    break;
                case "021":   //开窗器
                    info.setVoiceFlag(deviceBean.getVoiceFlag());  //语音开关
                    WindowOpenerFragment windowOpenerFragment = WindowOpenerFragment.getInstance(info, i);
                    fragmentList.add(windowOpenerFragment);
                    break;
                case "023":   //智能锁
                    // Model "1" gets no page. Its index is recorded so the first-page choice can
                    // make up for the gap. Model "2" uses SwoitLockFragment, and any other model
                    // uses LCSafeDeviceFragment with swapped ids.
                    if (deviceBean.getDeviceModel().equals("1")) {
                        isNeedDeleteLock = true;
                        isNeedDeleteLockPosition = i;
                    } else if (deviceBean.getDeviceModel().equals("2")) {
                        info.setDeviceType(deviceBean.getDeviceType());
                        info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                        info.setId(deviceBean.getDeviceId());
                        info.setDeviceId(deviceBean.getId());
                        SwoitLockFragment swoitLockFragment = SwoitLockFragment.getInstance(info, i);
                        fragmentList.add(swoitLockFragment);
                    } else {
                        info.setDeviceType(deviceBean.getDeviceType());
                        info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                        info.setId(deviceBean.getDeviceId());
                        info.setDeviceId(deviceBean.getId());
                        LCSafeDeviceFragment lcSafeDeviceFragment = LCSafeDeviceFragment.getInstance(info, i);
                        fragmentList.add(lcSafeDeviceFragment);
                    }
                    break;
                case "026":   //多地控制器
                    info.setSubType(deviceBean.getSubType());
                    info.setVoiceFlag(deviceBean.getVoiceFlag());
                    MultiControllerFragment multiControllerFragment = MultiControllerFragment.getInstance(info, i);
                    fragmentList.add(multiControllerFragment);
                    break;
                case "029":   //空气净化器
                    AirCleanerFragment airCleanerFragment = AirCleanerFragment.getInstance(info, i);
                    Bundle airBundleStatus = airCleanerFragment.getArguments();
                    airBundleStatus.putString("loadStatus", "0");
                    airBundleStatus.putString("loadErrorType", "0");
                    airCleanerFragment.setArguments(airBundleStatus);
                    fragmentList.add(airCleanerFragment);
                    break;
                case "040"://温控器
                    TempControlFragment tempControlFragment = TempControlFragment.getInstance(info, i);
                    Bundle tempBundleStatus = tempControlFragment.getArguments();
                    tempBundleStatus.putString("loadStatus", "0");
                    tempBundleStatus.putString("loadErrorType", "0");
                    tempControlFragment.setArguments(tempBundleStatus);
                    fragmentList.add(tempControlFragment);
                    break;
                case "043"://气体阀
                case "044"://水阀
                case "045"://电子猫眼
                    info.setDeviceType(deviceBean.getDeviceType());
                    info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                    info.setId(deviceBean.getDeviceId());
                    info.setDeviceId(deviceBean.getId());
                    LCSafeDeviceFragment lcSafeDeviceFragment = LCSafeDeviceFragment.getInstance(info, i);
                    fragmentList.add(lcSafeDeviceFragment);
                    break;
                case "047": //RGB小夜灯
                    info.setSubType(deviceBean.getSubType());
                    info.setVoiceFlag(deviceBean.getVoiceFlag());
                    RGBLightFragment rgbLightFragment = RGBLightFragment.getInstance(info, i);
                    fragmentList.add(rgbLightFragment);
                    break;
                case "048": //磁力/红外/震动检测仪
                    info.setSubType(deviceBean.getSubType());
                    info.setDeviceType(deviceBean.getDeviceType());
                    info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                    safeDeviceFragment = SafeDeviceFragment.getInstance(info, i);
                    fragmentList.add(safeDeviceFragment);
                    break;
                case "049":   //新风管线机
                    FreshAirFragment freshAirFragment = FreshAirFragment.getInstance(info, i);
                    Bundle freshAirBundleStatus = freshAirFragment.getArguments();
                    freshAirBundleStatus.putString("loadStatus", "0");
                    freshAirBundleStatus.putString("loadErrorType", "0");
                    freshAirFragment.setArguments(freshAirBundleStatus);
                    fragmentList.add(freshAirFragment);
                    break;
                case "050":   //干热机
                    FloorHeatingFragment drythermalFragment = FloorHeatingFragment.getInstance(info, i);
                    Bundle drythermalBundleStatus = drythermalFragment.getArguments();
                    drythermalBundleStatus.putString("loadStatus", "0");
                    drythermalBundleStatus.putString("loadErrorType", "0");
                    drythermalFragment.setArguments(drythermalBundleStatus);
                    fragmentList.add(drythermalFragment);
                    break;
                case "051": //KNX智能锁
                    // This lock type never gets a page. Only its index is recorded. If several
                    // locks are skipped, only the last index is kept.
                    isNeedDeleteLock = true;
                    isNeedDeleteLockPosition = i;
                    break;
                case "052":
                    SafetyValveFragment safetyValveFragment = SafetyValveFragment.getInstance(info, i);
                    fragmentList.add(safetyValveFragment);
                    break;
                case "054":   //可奇屏
                    info.setDeviceType(deviceBean.getDeviceType());
                    info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                    KuQiPanelFragment kuQiPanelFragment = KuQiPanelFragment.getInstance(info, i);
                    fragmentList.add(kuQiPanelFragment);
                    break;
                case "056"://A2电视/空调
                    // Sub-type "8" is shown as an A2 air conditioner and "1" as an A2 TV. Any
                    // other sub-type adds no page.
                    switch (deviceBean.getSubType()) {
                        case "8":
                            AirA2Fragment a2AirFragment = AirA2Fragment.getInstance(info, i);
                            Bundle airA2BundleStatus = a2AirFragment.getArguments();
                            airA2BundleStatus.putString("loadStatus", "0");
                            airA2BundleStatus.putString("loadErrorType", isAddState);
                            a2AirFragment.setArguments(airA2BundleStatus);
                            fragmentList.add(a2AirFragment);
                            break;
                        case "1":
                            TvA2Fragment a2TvFragment = TvA2Fragment.getInstance(info, i);
                            Bundle tvA2BundleStatus = new Bundle();
                            tvA2BundleStatus.putString("loadStatus", "0");
                            tvA2BundleStatus.putString("loadErrorType", "0");
                            tvA2BundleStatus.putString("subVersion", "A2");
                            a2TvFragment.setArguments(tvA2BundleStatus);
                            fragmentList.add(a2TvFragment);
                            break;
                    }
                    break;
                case "057"://伴侣空调
                    DependentACFragment dependentACFragment = DependentACFragment.getInstance(info, i);
                    Bundle dependentBundleStatus = dependentACFragment.getArguments();
                    dependentBundleStatus.putString("loadStatus", "0");
                    dependentBundleStatus.putString("loadErrorType", isAddState);
                    dependentACFragment.setArguments(dependentBundleStatus);
                    fragmentList.add(dependentACFragment);
                    break;
                case "025":   //泰科猫眼
                    info.setDeviceType(deviceBean.getDeviceType());
                    info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                    info.setId(deviceBean.getDeviceId());
                    info.setDeviceId(deviceBean.getId());
                    LCSafeDeviceFragment tysafeDeviceFragment = LCSafeDeviceFragment.getInstance(info, i);
                    fragmentList.add(tysafeDeviceFragment);
                    break;
                case "028":   //电影幕布
                    MovieCameraFragment movieCameraFragment = MovieCameraFragment.getInstance(info, i);
                    Bundle freshMovieCameraStatus = movieCameraFragment.getArguments();
                    freshMovieCameraStatus.putString("loadStatus", "0");
                    freshMovieCameraStatus.putString("loadErrorType", "0");
                    movieCameraFragment.setArguments(freshMovieCameraStatus);
                    fragmentList.add(movieCameraFragment);
                    break;
                case "041":     //情景触发器
                    info.setDeviceCount(Integer.parseInt(deviceBean.getKeyCount()));
                    info.setId(deviceBean.getId());
                    SituationalTriggerFragment situationalTriggerFragment = SituationalTriggerFragment.getInstance(info, i);
                    fragmentList.add(situationalTriggerFragment);
                    break;

                // These types share one generic fragment, created without the device info or an
                // index.
                case "031":
                case "032":
                case "033":
                case "034":
                case "035":
                case "036":
                case "037":
                case "038":
                    fragmentList.add(new ZigbeeDeviceFragment());
                    break;
                case "058":
                    info.setSubType(deviceBean.getSubType());
                    info.setDeviceType(deviceBean.getDeviceType());
                    info.setDeviceInfrared(deviceBean.getDeviceInfrared());
                    SofaDeviceFragment sofaDeviceFragment = SofaDeviceFragment.Companion.getInstance(info, i);
                    fragmentList.add(sofaDeviceFragment);
                    break;
            }
        }

        // The special id "air" appends one more A1 air page after all device pages and makes it
        // the target. Example: three devices that all got pages make page 3, the fourth page, the
        // one shown.
        if ("air".equals(id)) {
            localPosition = devices.size();
            AirA1Fragment airA1Fragment = new AirA1Fragment();
            Bundle bundle = new Bundle();
            if (getIntent().getExtras().get("airStateTag") != null) {
                bundle.putString("airStateTag", getIntent().getExtras().get("airStateTag").toString());
            } else {
                bundle.putString("airStateTag", "1");
            }
            airA1Fragment.setArguments(bundle);
            fragmentList.add(airA1Fragment);
        }
        // Counts 042 devices, and the types 000, 022 and 020 that have no case in the switch and
        // add no page, from index 0 through localPosition inclusive, so the starting page can be
        // shifted back. The size check matters when localPosition equals devices.size() after the
        // "air" case. If localPosition is 0, nothing is counted.
        if (localPosition != 0) {
            for (int j = 0; j <= localPosition; j++) {
                if (devices.size() > j && devices.get(j).getDeviceType().equals("042")) {
                    a1Number++;
                }
                if (devices.size() > j && (devices.get(j).getDeviceType().equals("000") || devices.get(j).getDeviceType().equals("022") || devices.get(j).getDeviceType().equals("020"))) {//添加A1进入
                    a1Number++;
                }
            }
        }
        return fragmentList;
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Receives results both from the request callbacks in this class and under the what codes
        // handled below. Codes not listed are ignored.
        switch (msg.what) {
            // Code 14 means the session is no longer valid on this phone. It closes the Netty
            // client, empties the stored session and token ids, and tells the user.
            case 14:  //用户在多个手机同时登录，当前手机token失效，提示用户
                NettyClient.closeCtx();
                ToastUtil.show("用户在其他手机登陆");
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                // Waits one second so the toast can be seen, then opens the login screen and
                // closes this one.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent gotoLogin = new Intent(DeviceControlByRoomActivity.this, LoginActivity.class);
                        startActivity(gotoLogin);
                        finish();
                    }
                }, 1000);
                break;

            // 305 comes from this class's requests and 17 from elsewhere. Both carry an
            // AllDeviceEntity in msg.obj.
            case 305:
            case 17://获取设备列表成功
                AllDeviceEntity allDeviceEntity = (AllDeviceEntity) msg.obj;
                List<AllDeviceEntity.DataBean.DeviceBean> devicesList = new ArrayList<>();
                devicesList.clear();
                //判断楼层是否存在
                if (!TextUtils.isEmpty(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList())) {
                    for (int i = 0; i < allDeviceEntity.getData().size(); i++) {
                        String addressId = allDeviceEntity.getData().get(i).getAddressType().getCode();
                        // The Intent's "addressId" takes precedence over
                        // Constans.localAddAddressId as the address to match.
                        if (getIntent().getExtras().get("addressId") != null) {
                            if (addressId.equals(getIntent().getExtras().get("addressId").toString()) && allDeviceEntity.getData().get(i).getAddressType().getFloor().equals(Constans.localAddFloorId)) {
                                devicesList.addAll(allDeviceEntity.getData().get(i).getDevices());
                            }
                        } else {
                            if (addressId.equals(Constans.localAddAddressId) && allDeviceEntity.getData().get(i).getAddressType().getFloor().equals(Constans.localAddFloorId)) {
                                devicesList.addAll(allDeviceEntity.getData().get(i).getDevices());
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < allDeviceEntity.getData().size(); i++) {
                        String addressId = allDeviceEntity.getData().get(i).getAddressType().getCode();
                        if (getIntent().getExtras().get("addressId") != null) {
                            if (addressId.equals(getIntent().getExtras().get("addressId").toString())) {
                                devicesList.addAll(allDeviceEntity.getData().get(i).getDevices());
                            }
                        } else {
                            if (addressId.equals(Constans.localAddAddressId)) {
                                devicesList.addAll(allDeviceEntity.getData().get(i).getDevices());
                            }
                        }
                    }
                }

                // If no group matched, the first group's devices are used, whatever the address id
                // is. This needs at least one group in the response.
                if (devicesList.size() == 0) {
                    if (Constans.localAddAddressId.equals("200")) {
                        devicesList.addAll(allDeviceEntity.getData().get(0).getDevices());
                    } else {
                        devicesList.addAll(allDeviceEntity.getData().get(0).getDevices());
                    }
                }
                // isAddState is set before paging so the air fragments receive "1". If the list is
                // still empty, fragmentList is left as it was.
                if (devicesList.size() != 0) {
                    isAddState = "1";
                    setPagerNumber(devicesList);
                }
                // Builds the pager and chooses the first page the same way as the parentBean path,
                // including the adjustment for a skipped lock.
                manager = getSupportFragmentManager();
                mAdAdapter = new BaseFragmentPagerAdapter(manager, fragmentList);
                mViewPager.setScanScroll(true);
                mViewPager.setAdapter(mAdAdapter);
                mViewPager.setOffscreenPageLimit(2);
                setStartPage();
                mAdAdapter.notifyDataSetChanged();

                // Closes the dialog that getApplicanceList opened.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
            // On failure msg.obj holds the server message or the request error, and it is shown as
            // a toast.
            case 18://获取设备列表失败
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /**
     * Shows the loading dialog, then asks for the house's whole appliance list, without control
     * keys and without merging 485 devices. A result with flag 1 becomes message 305. Any other
     * flag, or a failed request, becomes message 18 with the text to show.
     */
    private void getApplicanceList() {
        initLoadDialog();
        NetWorkUtil.instans().requestGetByAsy("appliance/list?",
                new HashMap<String, String>() {
                    {
                        put("houseId", SharedpreferencesUtil.get("houseId", ""));
                        put("withControlKey", "false");//是否包含设备配置（控制按钮、发送码之类）
                        put("isMerge485", "false");//是否合并485
                    }
                }, new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(final String result) {
                        // Only flag 1 counts as success. Otherwise the server's msg text is passed
                        // on for the toast.
                        final AllDeviceEntity allDeviceEntity = JSON.parseObject(result, AllDeviceEntity.class);
                        if (1 == allDeviceEntity.getFlag()) {
                            Message msg = Message.obtain();
                            msg.what = 305;
                            msg.obj = allDeviceEntity;
                            callBackUiThread(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 18;
                            msg.obj = allDeviceEntity.getMsg();
                            callBackUiThread(msg);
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

    /**
     * Same handling as getApplicanceList, but the request is limited to Constans.localAddAddressId
     * and sets no withControlKey parameter. It does not open the loading dialog that
     * callBackUiThread dismisses.
     */
    private void getApplicanceListByAddress() {
        NetWorkUtil.instans().requestGetByAsy("appliance/listByAddress?",
                new HashMap<String, String>() {
                    {
                        put("houseId", SharedpreferencesUtil.get("houseId", ""));
                        put("addressId", Constans.localAddAddressId);
                        put("isMerge485", "false");//是否合并485
                    }
                }, new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(final String result) {
                        final AllDeviceEntity allDeviceEntity = JSON.parseObject(result, AllDeviceEntity.class);
                        if (1 == allDeviceEntity.getFlag()) {
                            Message msg = Message.obtain();
                            msg.what = 305;
                            msg.obj = allDeviceEntity;
                            callBackUiThread(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 18;
                            msg.obj = allDeviceEntity.getMsg();
                            callBackUiThread(msg);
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

    /**
     * A page whose device the cloud deleted leaves the pager (it may be called off the main
     * thread); the screen closes when no page is left.
     */
    public void subsetDeleteOnSuccess(BaseFragment fragment) {
        runOnUiThread(() -> {
            fragmentList.remove(fragment);
            if (fragmentList.isEmpty()) {
                finish();
            } else if (mAdAdapter != null) {
                mAdAdapter.notifyDataSetChanged();
            }
        });
    }
}
