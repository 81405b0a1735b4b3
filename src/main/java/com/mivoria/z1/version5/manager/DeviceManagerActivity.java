/*
 * Builds a device-management screen whose tabs each hold a DeviceTypeFragment for one home taken
 * from the shared Constans home list. initView sets up the title bar and the home selector row,
 * then calls initAllDevice with the stored home index. initAllDevice rebuilds the tab titles, the
 * fragments, the pager adapter and the MagicIndicator navigator each time it runs. Picking a home
 * in the RankingPopupWindow updates the label and calls initAllDevice again with the picked index.
 * Constans.deviceNumListPosition and Constans.getHomeListEntity() are shared state that this
 * screen reads and can reset.
 */
package com.mivoria.z1.version5.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.fragment.ScrollViewPager;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow;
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
import java.util.List;

public class DeviceManagerActivity extends BaseActivity {

    private MagicIndicator magicIndicator;
    private ScrollViewPager mViewPager;
    /**
     * Tab titles, read by the navigator adapter's getCount and getTitleView; initAllDevice clears
     * and refills it, so it holds either two or three entries.
     */
    private List<String> mStringList = new ArrayList<>();
    private BaseFragmentPagerAdapter mExamplePagerAdapter;
    private List<BaseFragment> fragmentList;
    private TitleView titleView;
    private View changeHeightView;
    private RankingPopupWindow mWindow;
    /**
     * Home names shown in the popup, in the same order as the home list data, so a popup index can
     * be used on both lists.
     */
    private List<String> deviceNumListBind = new ArrayList<>();
    private TextView tv_my_home;
    /**
     * Recreated by setPopupWindowListener each time the popup opens, then handed to the new
     * RankingPopupWindow.
     */
    private RankingPopupWindow.Listener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        initView();
    }

    private void initView() {
        fragmentList = new ArrayList<>();
        RelativeLayout rv_home = findViewById(R.id.rv_home);
        tv_my_home = findViewById(R.id.tv_my_home);
        magicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);

        titleView = findViewById(R.id.title_time_manager);

        titleView.setHead("设备管理");
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onFunction() {

            }
        });
        if (Constans.getHomeListEntity() != null) {
            if (Constans.getHomeListEntity().getData() != null && !Constans.getHomeListEntity().getData().isEmpty()) {
                // Keeps the stored index in range: with 3 homes and a stored index of 5, 5 > 2, so
                // it is reset to 0.
                if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
                    Constans.deviceNumListPosition = 0;
                }
                tv_my_home.setText(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getName());
                deviceNumListBind.clear();
                for (int i = 0; i < Constans.getHomeListEntity().getData().size(); i++) {
                    // Long names are shortened for the popup: a 10-character name becomes its
                    // first 6 characters plus "…", while a 9-character name is kept whole.
                    if (Constans.getHomeListEntity().getData().get(i).getName().length() > 9) {
                        deviceNumListBind.add(Constans.getHomeListEntity().getData().get(i).getName().substring(0, 6) + "…");
                    } else {
                        deviceNumListBind.add(Constans.getHomeListEntity().getData().get(i).getName());
                    }
                }
            }
        }

        // Builds the tabs for the home index stored in Constans.
        initAllDevice(Constans.deviceNumListPosition);

        rv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 2 and the current label text are passed to the popup as its mode and
                // selected name.
                initListItem(deviceNumListBind, 2, tv_my_home.getText().toString());
            }
        });
    }

    /**
     * 选择房间
     */
    private void initListItem(final List<String> windows, final int flag, final String selectName) {
        // The listener must exist before the window is built, because the constructor receives it.
        setPopupWindowListener();
        mWindow = null;
        mWindow = new RankingPopupWindow(UniKongApp.getActivity(), windows, selectName, listener, tv_my_home, flag);
    }

    private void setPopupWindowListener() {
        listener=null;
        listener = new RankingPopupWindow.Listener() {
            @Override
            public void onItemClickListener(int currentIndex) {
                // currentIndex is used on both deviceNumListBind and the home list data; this
                // works because both lists were filled in the same order.
                tv_my_home.setText(deviceNumListBind.get(currentIndex));
                initAllDevice(currentIndex);
            }

            @Override
            public void onPopupWindowDismissListener() {

            }
        };
    }

    /**
     * positon indexes Constans.getHomeListEntity().getData() and picks the home that every tab's
     * fragment receives.
     */
    private void  initAllDevice(int positon){
        mStringList.clear();
            mStringList.add("场景隐藏");
            mStringList.add("设备隐藏");
            // The third tab only appears when collecting is enabled and the current home is not
            // virtual, so there are two or three tabs.
            if (CommonConstant.isShowCollect&&!VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                mStringList.add("常用设备");
            }
        fragmentList.clear();
        // With no home list or no homes the method returns after clearing the lists, without
        // building a new adapter or navigator.
        if (Constans.getHomeListEntity() == null || Constans.getHomeListEntity().getData() == null
                || Constans.getHomeListEntity().getData().isEmpty()) return;
        for (int i = 0; i < mStringList.size(); i++) {
            // Each fragment gets its own empty list, and the tab index i is passed as its type.
            ArrayList<TimeSetEntity.DataBean> mList = new ArrayList<>();
            if (Constans.getHomeListEntity() == null) return;
            DeviceTypeFragment timeSetgingFragment = DeviceTypeFragment.getInstance(this, mList, i, getSupportFragmentManager(), Constans.getHomeListEntity().getData().get(positon));
            fragmentList.add(timeSetgingFragment);
        }
        // A fresh adapter is built over fragmentList on every rebuild, replacing the previous one
        // on the pager.
        mExamplePagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);

        mViewPager.setScanScroll(false);
        mViewPager.setAdapter(mExamplePagerAdapter);
        //设置预加载个数
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mExamplePagerAdapter.notifyDataSetChanged();
        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        // A new navigator is created on each rebuild; setNavigator below swaps it in, so titles
        // follow the refilled mStringList.
        final CommonNavigator commonNavigator = new CommonNavigator(this);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mStringList == null ? 0 : mStringList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);

                // The title layout is inflated without a parent; CommonPagerTitleView takes it as
                // its content.
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_time_manager, null);
                final TextView titleText = customLayout.findViewById(R.id.title_text);
                titleText.setText(mStringList.get(index));
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The selected colour depends on AppIdUtil.isWork(); onDeselected sets
                        // every other title back to dark grey.
                        if (AppIdUtil.isWork()) {
                            titleText.setTextColor(0xFF24C1DA);
                        } else {
                            titleText.setTextColor(0xFF398DEE);
                        }
                        LogUtils.INSTANCE.i("TAG", "HomepagerRecycleAdapter onSelected()" + index);

                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {

                        titleText.setTextColor(0xFF333333);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // Only logs a value: at enterPercent 0 it is 1.1 and at 1 it is 0.9;
                        // nothing is scaled here.
                        LogUtils.INSTANCE.i("TAG", "LoadCustomLayoutExampleActivity onEnter()" + (-0.2f * enterPercent + 1.1f) + "===" + index);

                    }
                });
                // Tapping a title switches the pager to that tab, with repeated taps filtered by
                // NoDoubleClickListener.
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
                // The indicator line uses the same colour as the selected title text for each app
                // variant.
                if (AppIdUtil.isWork()) {
                    indicator.setColors( Color.parseColor("#24C1DA"));
                } else {
                    indicator.setColors( Color.parseColor("#398DEE"));
                }
                // The line is 2dp high and, in wrap-content mode, as wide as the title content.
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setXOffset(10);
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator position in step with the pager's page changes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        // When the caller sets this extra, the pager opens on index 2, the common-devices tab.
        boolean isEnterDeviceCollect = getIntent().getBooleanExtra("isEnterDeviceCollect", false);
        if (isEnterDeviceCollect) {
            mViewPager.setCurrentItem(2);
        }

    }

    /**
     * Sets the height, in pixels, directly on changeHeightView's existing LayoutParams.
     */
    public void setLayoutParamsHeight(int height) {
        changeHeightView.getLayoutParams().height = height;
    }



    /**
     * This screen handles no UI-thread messages.
     */
    @Override
    public void callBackUiThread(Message msg) {

    }

}
