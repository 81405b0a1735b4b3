/*
 * Fetches a house's scenes or devices after the view is created and splits them into tabbed pages.
 * Each page is a DeviceManagerFragment in a ScrollViewPager, with a MagicIndicator tab strip above
 * it. initView picks the request by timeType, and every request reports to callBackUiThread. Code
 * 157, while the fragment is added, refills mDatas from the response and calls initAllDevice to
 * rebuild tab titles and pages; code 158 shows a toast. mStringList and fragmentList are filled in
 * step, so title n always labels page n. timeType 0 gives a single scene tab. timeType 2 gives an
 * all tab plus one tab per floor and address, and any other value gives an all tab plus one tab per
 * device type.
 */
package com.mivoria.z1.version5.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.fragment.ScrollViewPager;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;
import com.mivoria.z1.view.magicindicator.MagicIndicator;
import com.mivoria.z1.view.magicindicator.ViewPagerHelper;
import com.mivoria.z1.view.magicindicator.buildins.UIUtil;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceTypeFragment extends BaseFragment {
    private Context mContext;
    /**
     * Tab titles, kept index for index with fragmentList; the navigator reads its size and entries
     * directly.
     */
    private List<String> mStringList = new ArrayList<>();
    private MagicIndicator magicIndicator;
    private ScrollViewPager mViewPager;
    private BaseFragmentPagerAdapter mExamplePagerAdapter;
    private int timeType;
    private String houseId;
    /**
     * The list object is kept for the fragment's lifetime; each successful response clears and
     * refills it.
     */
    private List<TimeSetEntity.DataBean> mDatas = new ArrayList<>();
    private List<BaseFragment> fragmentList;
    private View fragView;
    private int houseCategory;

    private View changeHeightView;
    private FragmentManager manager;

    /**
     * houseId and houseCategory are read from dataBean here, so dataBean must not be null. They and
     * timeType are also kept in the arguments Bundle, so a page the system recreates gets them back
     * in onCreate; mContext, manager and mDatas stay plain fields.
     */
    public static DeviceTypeFragment getInstance(Context context, List<TimeSetEntity.DataBean> mDatas, int timeType, FragmentManager supportFragmentManager, HomeListEntity.DataBean dataBean) {
        DeviceTypeFragment sf = new DeviceTypeFragment();
        sf.mDatas = mDatas;
        sf.timeType = timeType;
        sf.mContext = context;
        sf.houseId = dataBean.getHouseId();
        sf.houseCategory = dataBean.getHouseCategory();
        sf.manager = supportFragmentManager;
        Bundle args = new Bundle();
        args.putInt("timeType", timeType);
        args.putString("houseId", sf.houseId);
        args.putInt("houseCategory", sf.houseCategory);
        sf.setArguments(args);
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            timeType = getArguments().getInt("timeType", timeType);
            houseId = getArguments().getString("houseId", houseId);
            houseCategory = getArguments().getInt("houseCategory", houseCategory);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.activity_time_type, null);
        initView(fragView);
        return fragView;
    }

    /**
     * fragmentList exists from here on, but the pager and tabs are only built once a response
     * arrives; a timeType other than 0, 1 or 2 sends no request and leaves them empty.
     */
    private void initView(View view) {
        fragmentList = new ArrayList<>();
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        mViewPager = (ScrollViewPager) view.findViewById(R.id.view_pager);

        if (timeType == 0) {
            // Scenes use their own request; types 1 and 2 share the device list request, and only
            // type 2 may add the collect parameter.
            findTimeAndExecList();
        } else if (timeType == 1) {
            getTimemanageList();
        } else if (timeType == 2) {
            getTimemanageList();
        }
    }

    /**
     * The parameter hides the field of the same name; callBackUiThread passes the field itself.
     */
    private void initAllDevice(List<TimeSetEntity.DataBean> mDatas) {
        mStringList.clear();
        if (timeType == 0) { //情景
            mStringList.add("场景");
            fragmentList.clear();
            // The scene page is given the fetched list itself, so the next 157 response, which
            // clears and refills mDatas, also changes this page's data.
            DeviceManagerFragment fragA = DeviceManagerFragment.getInstance(mDatas, timeType, houseCategory);
            fragmentList.add(fragA);
        } else {
            if (timeType == 2) {
                mStringList.add("全部");
                fragmentList.clear();
                // The all tab gets a new list holding the same bean objects, so a toggle edited on
                // one tab changes that bean on every tab that contains it.
                List<TimeSetEntity.DataBean> mDataLists = new ArrayList<>();
                for (int i = 0; i < mDatas.size(); i++) {
                    mDataLists.add(mDatas.get(i));
                }
                DeviceManagerFragment fragA = DeviceManagerFragment.getInstance(mDataLists, timeType, houseCategory);
                fragmentList.add(fragA);
                List<String> addressList = new ArrayList<>();
                String addressName = "";
                // Tabs are keyed as floor + "层" + address, and a bean is skipped if its key is
                // already a tab. For beans (1,A), (2,A), (1,B), the result is tabs "1层A", "2层A"
                // and "1层B".
                for (int j = 0; j < mDatas.size(); j++) {
                    String floor = mDatas.get(j).getFloor() + "层" + mDatas.get(j).getAddress();
                    if (addressList.contains(floor)) {
                        continue;
                    } else {
                        addressName = mDatas.get(j).getAddress();
                        String floorNo = mDatas.get(j).getFloor();
                        addressList.add(floor);
                        if (houseCategory == 2) {
                            floor = mDatas.get(j).getFloor() + "层" + addressName;
                        }
                        mStringList.add(floor);
                        // Gathers every bean matching both floor and address; each bean's floor
                        // must be non-null because equals is called on it.
                        List<TimeSetEntity.DataBean> mdataList01 = new ArrayList<>();
                        for (int i = 0; i < mDatas.size(); i++) {
                            if (mDatas.get(i).getFloor().equals(floorNo) && mDatas.get(i).getAddress().equals(addressName)) {
                                mdataList01.add(mDatas.get(i));
                            }
                        }
                        DeviceManagerFragment floorFragB = DeviceManagerFragment.getInstance(mdataList01, timeType, houseCategory);
                        fragmentList.add(floorFragB);
                    }
                }
            } else {
                mStringList.add("全部");
                fragmentList.clear();
                List<TimeSetEntity.DataBean> mDataLists = new ArrayList<>();
                for (int i = 0; i < mDatas.size(); i++) {
                    mDataLists.add(mDatas.get(i));
                }
                DeviceManagerFragment fragA = DeviceManagerFragment.getInstance(mDataLists, timeType, houseCategory);
                fragmentList.add(fragA);

                // Tabs are deduplicated by display name, but beans are grouped by raw deviceType.
                // If two types map to the same name, only the first type gets a tab. Beans of the
                // second type then appear only under the all tab.
                for (int i = 0; i < mDatas.size(); i++) {
                    String deviceTypeName = AddressNameUtil.getDeviceTypeName(mDatas.get(i).getDeviceType());
                    if (!mStringList.contains(deviceTypeName)) {
                        mStringList.add(deviceTypeName);
                        List<TimeSetEntity.DataBean> mdataList01 = new ArrayList<>();
                        for (int j = 0; j < mDatas.size(); j++) {
                            if (mDatas.get(j).getDeviceType().equals(mDatas.get(i).getDeviceType())) {
                                mdataList01.add(mDatas.get(j));
                            }
                        }
                        DeviceManagerFragment floorFragB = DeviceManagerFragment.getInstance(mdataList01, timeType, houseCategory);
                        fragmentList.add(floorFragB);
                    }
                }
            }
        }

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        mExamplePagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        mViewPager.setScanScroll(true);
        mViewPager.setAdapter(mExamplePagerAdapter);

        // A limit equal to the page count keeps every page created, so onRefreshData can reach
        // each page's adapter.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the selected page's list; edits made on another tab change the shared
                // beans, and this redraw makes them show up here.
                fragmentList.get(position).onRefreshData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mExamplePagerAdapter.notifyDataSetChanged();

        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        // A page the system recreated has no mContext and falls back to its own context.
        CommonNavigator commonNavigator = new CommonNavigator(mContext != null ? mContext : getContext());
        // The navigator adapter reads mStringList each time it is asked, so its count follows the
        // latest rebuild; a null list counts as zero tabs.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mStringList == null ? 0 : mStringList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View view = LayoutInflater.from(context).inflate(R.layout.title_time_manager, null);
                final TextView titleText = (TextView) view.findViewById(R.id.title_text);
                titleText.setText(mStringList.get(index));
                commonPagerTitleView.setContentView(view);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // In the isWork branch only the text color changes. The background stays
                        // the one onDeselected last set.
                        if (AppIdUtil.isWork()) {
                            titleText.setTextColor(0xff24c1da);
                        } else {
                            titleText.setTextColor(Color.WHITE);
                            titleText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee_20dp));
                        }

                        LogUtils.INSTANCE.i("TAG", "HomepagerRecycleAdapter onSelected()" + index);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(0xff333333);
                        titleText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_000000));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        LogUtils.INSTANCE.i("TAG", "LoadCustomLayoutExampleActivity onEnter()" + (1 + (enterPercent * -0.2f)) + "===" + index);
                    }
                });

                // index is captured per title, so a tap jumps the pager to the matching page;
                // NoDoubleClickListener filters repeated taps.
                commonPagerTitleView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });

                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                if (AppIdUtil.isWork()) {
                    indicator.setColors(Color.parseColor("#24C1DA"));
                } else {
                    indicator.setColors(Color.parseColor("#398DEE"));
                }
                // A line height of 0 dp draws no visible indicator line, so selection shows only
                // through the title styling.
                indicator.setLineHeight(UIUtil.dip2px(context, 0));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setXOffset(10.0f);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding the indicator to the pager makes the tab strip follow pager scrolls and page
        // changes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }


    /**
     * Each 157 runs initAllDevice again, which builds a new pager adapter and navigator from the
     * refreshed list; a 157 that comes after the fragment has left its host builds nothing.
     */
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 157:
                if (!isAdded()) {
                    break;
                }
                TimeSetEntity timeSetEntity = (TimeSetEntity) msg.obj;
                // The list is cleared and refilled in place rather than replaced, so anything
                // holding this list object sees the new data.
                mDatas.clear();
                mDatas.addAll(timeSetEntity.getData());
                initAllDevice(mDatas);
                break;
            case 158:
                String msg1 = (String) msg.obj;
                ToastUtil.show(msg1);
                break;
        }
    }

    /**
     * 查询定时与执行列表
     */
    private void findTimeAndExecList() {
        // Constans.deviceNumListPosition is reset to 0 when it points past the end of the home
        // list; for example, position 3 with three homes (last index 2) becomes 0.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> paramsBoody = new HashMap<String, String>();
        if (Constans.getHomeListEntity() != null) {
            if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
                Constans.deviceNumListPosition = 0;
            }
        }
        if (SharedpreferencesUtil.get("houseId", "") != null) {
            paramsBoody.put("houseId", houseId);
            paramsBoody.put("isCustom", "1");
            // A reply flag of 1 is sent on as 157 with the parsed entity; any other flag sends the
            // server's msg as 158.
            netWorkUtil.requestGetByAsy("scene/houseScene/findTimeAndExecList?", paramsBoody, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    TimeSetEntity timeSetEntity = JSON.parseObject(respone, TimeSetEntity.class);
                    if (1 == timeSetEntity.getFlag()) {
                        Message msg = Message.obtain();
                        msg.what = 157;
                        msg.obj = timeSetEntity;
                        callBackUiThread(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 158;
                        msg.obj = timeSetEntity.getMsg();
                        callBackUiThread(msg);
                    }

                }

                @Override
                public void onFail(String message) {
                    Message msg = Message.obtain();
                    msg.what = 158;
                    msg.obj = message;
                    callBackUiThread(msg);
                }
            });
        }
    }

    /**
     * 获取情景list
     */
    private void selectModelTime() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> paramsBoody = new HashMap<String, String>();
        // Scene request for the house given to getInstance, with isCustom set to "1".
        paramsBoody.put("houseId", houseId);
        paramsBoody.put("isCustom", "1");
        netWorkUtil.requestGetByAsy("scene/houseScene/selectModelTime?", paramsBoody, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // fastjson parses the reply into TimeSetEntity; flag 1 means the data is usable
                // and goes to initAllDevice through code 157.
                TimeSetEntity jsonModel = JSON.parseObject(respone, TimeSetEntity.class);
                if (1 == jsonModel.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = jsonModel;
                    callBackUiThread(msg);
                } else {

                    Message msg = Message.obtain();
                    msg.what = 158;
                    msg.obj = jsonModel.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                // The failure text is passed on as 158 and shown as a toast; the pager stays
                // unbuilt.
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 获取设备管理list(可包括收藏设备)
     */
    private void getTimemanageList() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> paramsBoody = new HashMap<String, String>();
        paramsBoody.put("houseId", houseId);
        // isShowCollect is sent only when the global CommonConstant.isShowCollect is set and this
        // fragment is in timeType 2.
        if (CommonConstant.isShowCollect && timeType == 2) { // 显示收藏设备
            paramsBoody.put("isShowCollect", "true");
        }
        netWorkUtil.requestGetByAsy("appliance/manage/list?", paramsBoody, new NetWorkUtil.ReqCallBack() {
            // 请求成功执行的代码
            @Override
            public void onSuccess(String respone) {

                // Same handling as the scene request: flag 1 becomes 157 and rebuilds the tabs,
                // anything else becomes 158 carrying the server message.
                TimeSetEntity jsonModel = JSON.parseObject(respone, TimeSetEntity.class);
                if (1 == jsonModel.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = jsonModel;
                    callBackUiThread(msg);
                } else {

                    Message msg = Message.obtain();
                    msg.what = 158;
                    msg.obj = jsonModel.getMsg();
                    callBackUiThread(msg);
                }
            }

            // 发生异常时执行的代码
            @Override
            public void onFail(String message) {
                // A failed request sends its message as 158, so it is toasted and no tabs are
                // built.
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

}
