/*
 * Drives a home-screen RecyclerView that always shows four full-width rows: a weather header with
 * a background picture, a four-column category grid, a horizontal security-and-camera strip, and a
 * tabbed pager of device groups by room or floor. Callers push data through the setter methods,
 * which store it in fields and call notifyDataSetChanged; onBindViewHolder then rebuilds each row
 * from those fields. The device row also reads and writes shared static state in Constans (current
 * home index, selected tab) and keeps the chosen floor in SharedPreferences under the home's id.
 * Clicks from the nested category and camera adapters are all forwarded to the one listener set
 * through setmOnItemClickListener.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.common.openapi.entity.DeviceDetailListData;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.database.entity.entity4.WeatherNewEntity;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.fragment.ScrollViewPager;
import com.mivoria.z1.version5.fragment.DeviceInRoomFragment;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;
import com.mivoria.z1.version5.weidget.MyStaggerGrildLayoutManger;
import com.mivoria.z1.version5.weidget.RoomPopupWindow;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * @description 首页recycleview的适配器
 */
public class HomepagerRecycleAdapter extends RecyclerView.Adapter {
    private int count = 1;
    /**
     * View type ids used only by getItemViewType and onCreateViewHolder; positions 0 to 3 map to
     * TYPE_TOP, TYPE_CATEGORY, TYPE_SAFE_AND_CAMERA and TYPE_ROOM_POSITION, and any other id falls
     * through to the last branch of onCreateViewHolder.
     */
    private int TYPE_TOP = 1;
    private int CENTERPOSITION;
    private int TYPE_CENTER = 2;
    private int TYPE_CATEGORY = 3;
    private int TYPE_HEADER = 4;
    private int REFRESHPOSITION = 5;
    private int TYPE_REFRESH = 6;
    private int TYPE_ROOM_POSITION = 7;
    private int TYPE_SAFE_AND_CAMERA = 8;
    /**
     * Holds the most recently inflated device row so setLayoutParamsHeight can resize it; it stays
     * null until that row has been created, so resizing earlier throws a NullPointerException.
     */
    private View changeHeightView;//用于切换楼层，改变recyclerView高度
    /**
     * Set in onAttachedToRecyclerView only when the attached RecyclerView uses this layout manager
     * type; it stays null otherwise.
     */
    private MyStaggerGrildLayoutManger mystager;
    private RecyclerView recyclerView;
    private List<Integer> mHeights = new ArrayList<>();
    private final Context mContext;
    private LayoutInflater inflater;
    private WeatherNewEntity weatherEntity;
    /**
     * Null until setAllDevicebean is called; initAllDevice returns early while it is null, leaving
     * the device row empty.
     */
    private AllDeviceEntity allDevicebean;
    private BaseFragmentPagerAdapter mExamplePagerAdapter;
    /**
     * One list reused for every rebuild of the device row: it is cleared and refilled with fresh
     * fragments each time initAllDevice runs.
     */
    private List<BaseFragment> fragmentList;
    private boolean isShowSafeControl = false;
    private String safeSwitch = "";
    /**
     * These two lists start empty so the nested adapters always receive a non-null list, even if
     * they are built before the setters run.
     */
    private List<TimeSetEntity.DataBean> mHomeCategories;
    private List<DeviceDetailListData.ResponseData.DeviceListBean> mChannelInfoList;
    private FragmentManager manager;
    private TypeCategoryAdapter categoryAdapter;
    private SafeAndCameraAdapter safeAndCameraAdapter;
    /**
     * Set by setCategoryBean and cleared by initcategory, so the category grid is rebuilt once per
     * new data set and not on every full rebind.
     */
    private boolean isRefreshCategroy = false;

    public HomepagerRecycleAdapter(FragmentManager supportFragmentManager, Context context) {
        this.mContext = context;
        this.manager = supportFragmentManager;
        this.inflater = LayoutInflater.from(mContext);
        this.fragmentList = new ArrayList<>();
        mHomeCategories = new ArrayList<>();
        mChannelInfoList = new ArrayList<>();
    }

    /**
     * Starts from the URL saved under "weatherpicurl", or the empty default, and is replaced by
     * setBgPic.
     */
    private String picUrl = SharedpreferencesUtil.get("weatherpicurl", "");

    public void setmOnItemClickListener(OnRecyclerClickListener myTypesliderAdapter) {
        mOnItemClickListener = myTypesliderAdapter;
    }

    /**
     * The positions passed to this listener are positions inside the nested category or camera
     * adapter, not positions in this adapter.
     */
    private OnRecyclerClickListener mOnItemClickListener;

    /**
     * Every branch marks its row full-span; the cast to StaggeredGridLayoutManager.LayoutParams
     * only works when the parent RecyclerView uses a staggered grid layout manager, because
     * RecyclerView builds child layout params through its layout manager.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOP) {
            View view = inflater.inflate(R.layout.fragment_weather5, parent, false);
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            slp.setFullSpan(true);
            view.setLayoutParams(slp);
            return new TypeTopsliderHolder(view);

        } else if (viewType == TYPE_ROOM_POSITION) {
            // Kept in a field as well, so setLayoutParamsHeight can change this row's height
            // later.
            changeHeightView = inflater.inflate(R.layout.item_all_device_by_room, parent, false);
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) changeHeightView.getLayoutParams();
            slp.setFullSpan(true);
            changeHeightView.setLayoutParams(slp);
            return new TypeAllDeviceHolder(changeHeightView);
        } else if (viewType == TYPE_SAFE_AND_CAMERA) {
            View view = inflater.inflate(R.layout.itam_homepageradapter_rv, parent, false);
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            slp.setFullSpan(true);
            view.setLayoutParams(slp);
            return new TypeSafeAndCameraHolder(view);
        } else if (viewType == TYPE_CATEGORY) {
            View view = inflater.inflate(R.layout.itam_homepageradapter_rv2, parent, false);
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            slp.setFullSpan(true);
            view.setLayoutParams(slp);
            return new TypetypeHolder(view);
        } else {
            // Fallback for any other view type: it uses a different weather layout but the same
            // holder class as TYPE_TOP, so onBindViewHolder treats it as a header.
            View view = inflater.inflate(R.layout.fragment_weather, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();//得到RecyclerView控件的布局属性，并转为对象
            layoutParams.setFullSpan(true);//设置当前控件布局属性占满一行
            view.setLayoutParams(layoutParams);//设置当前布局为本页定义的宽度和高度
            return new TypeTopsliderHolder(view);
        }
    }

    /**
     * Writes the height straight into the existing layout params without requesting a layout, so
     * the new value is applied on the next layout pass.
     */
    public void setLayoutParamsHeight(int height) {
        changeHeightView.getLayoutParams().height = height;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header fills its weather text only when weather data has arrived, but it always
        // reloads the background picture.
        if (holder instanceof TypeTopsliderHolder) {
            if (weatherEntity != null) {
                initslider((TypeTopsliderHolder) holder, weatherEntity);
            }
            initslider((TypeTopsliderHolder) holder);
        } else if (holder instanceof TypetypeHolder && isRefreshCategroy) {
            initcategory((TypetypeHolder) holder);
        } else if (holder instanceof TypeAllDeviceHolder) {
            initAllDevice((TypeAllDeviceHolder) holder);
        } else if (holder instanceof TypeSafeAndCameraHolder) {
            initSafeAndCamera((TypeSafeAndCameraHolder) holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Logs fields that no branch below reads; the row type depends only on position.
        LogUtils.INSTANCE.i("getItemViewType", "getItemViewType: " + CENTERPOSITION + ",:" + REFRESHPOSITION);
        if (position == 0) {
            return TYPE_TOP;
        } else if (position == 1) {
            return TYPE_CATEGORY;
        } else if (position == 2) {
            return TYPE_SAFE_AND_CAMERA;
        } else if (position == 3) {
            return TYPE_ROOM_POSITION;
        }
        return TYPE_REFRESH;
    }

    /**
     * Builds a new four-column grid and a new adapter over the current category list each time,
     * then routes item clicks to the shared listener.
     */
    private void initcategory(TypetypeHolder holder) {
        holder.rvtype.setLayoutManager(new GridLayoutManager(mContext, 4));
        categoryAdapter = new TypeCategoryAdapter(mContext, mHomeCategories);
        holder.rvtype.setAdapter(categoryAdapter);
        categoryAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, position);
                }
            }
        });
        isRefreshCategroy = false;
    }

    /**
     * 安防和摄像头
     */
    private void initSafeAndCamera(TypeSafeAndCameraHolder holder) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.rvtype.setLayoutManager(layoutManager);
        safeAndCameraAdapter = new SafeAndCameraAdapter(mContext, mChannelInfoList, isShowSafeControl, safeSwitch);
        holder.rvtype.setAdapter(safeAndCameraAdapter);
        safeAndCameraAdapter.notifyDataSetChanged();
        safeAndCameraAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, position);
                }
            }
        });
    }

    private void initslider(TypeTopsliderHolder holder) {
        // Loads the background from picUrl, with a local drawable passed as the third argument.
        GlideExts.INSTANCE.load(picUrl, holder.mvpBg, R.drawable.pic_index_banner);
    }

    /**
     * Fills the text only when both the data block and the city are present; otherwise the views
     * keep their earlier text. Humidity gets a "%" suffix and temperature gets a separate "℃"
     * label.
     */
    private void initslider(TypeTopsliderHolder holder, WeatherNewEntity liveData) {
        RelativeLayout mRelativeLayout = holder.mRelativeLayout;
        if (liveData.getData() != null && liveData.getData().getCity() != null) {
            holder.tv_cityName.setText(liveData.getData().getCity());

            holder.tv_warm_index.setText(liveData.getData().getTemperature());
            holder.tv_warm_index_c.setText("℃");
            holder.tv_weather_index.setText(liveData.getData().getWeather());
            holder.tv_air_index.setText(liveData.getData().getAir());
            holder.tv_humidity_index.setText(liveData.getData().getHumidity() + "%");
        }
    }

    /**
     * Builds the device row: it picks which groups to show (by saved floor, or all groups), fills
     * the "常用设备" group with every collected device, creates one fragment per group, sizes the row,
     * and sets up the tab indicator and the room or floor popup.
     */
    private void initAllDevice(TypeAllDeviceHolder holder) {
        if (allDevicebean == null) {
            return;
        }

        // This is the entity's own list, not a copy; the set and setDevices calls below change it
        // in place, so the changes are still there on later rebinds.
        List<AllDeviceEntity.DataBean> itemTitle = allDevicebean.getData();
        List<AllDeviceEntity.DataBean> itemTitleNew = new ArrayList<>();
        // The current home is the entry at Constans.deviceNumListPosition in the shared home list;
        // its comma-separated floor list and its category decide which mode runs below.
        String floor = Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList();
        int houseCategory = Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getHouseCategory();
        // Floor mode runs when the home has a floor list or its category equals 2; room mode runs
        // otherwise.
        if ((!TextUtils.isEmpty(floor)) || houseCategory == 2) {
            itemTitleNew.clear();
            // Splits the floor list on commas into the field mStringList, for example "1,2,3"
            // becomes ["1","2","3"]; the first entry is the default floor.
            List<String> asList = Arrays.asList((floor == null ? "" : floor).split(","));
            mStringList.clear();
            for (int i = 0; i < asList.size(); i++) {
                mStringList.add(asList.get(i));
            }

            // The selected floor is saved in SharedPreferences under the home's id, so each home
            // remembers its own floor.
            String mStringSave = SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), "");

            //尚未保存楼层时，默认保存第一层
            if (TextUtils.isEmpty(mStringSave)) {
                mStringSave = mStringList.get(0);
                SharedpreferencesUtil.save(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), mStringSave);
            }
            // The label shows the saved floor followed by the "层" suffix, and the icon switches to
            // the floor icon.
            holder.mTvMoreRoom.setText(mStringSave + "层");
            holder.mIvRoomOrFloor.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_floor));
            for (int i = 0; i < itemTitle.size(); i++) {
                // Keeps only groups on the saved floor, plus the "常用设备" group whatever its floor
                // field says.
                if (itemTitle.get(i).getAddressType().getFloor().equals(mStringSave) || "常用设备".equals(itemTitle.get(i).getAddressType().getName())) {
                    if ("常用设备".equals(itemTitle.get(i).getAddressType().getName())) {
                        AllDeviceEntity.DataBean dataBeanCommon = itemTitle.get(i);
                        List<AllDeviceEntity.DataBean.DeviceBean> devicesCommon = new ArrayList<>();
                        // Gathers every collected device from groups on the saved floor only. The
                        // contains check relies on DeviceBean equality to drop duplicates. Each
                        // device is tagged with the name of the group it came from, unless that
                        // group is the "常用设备" group itself.
                        for (AllDeviceEntity.DataBean dataBean : itemTitle) {
                            if (dataBean.getAddressType().getFloor().equals(mStringSave)) {
                                for (AllDeviceEntity.DataBean.DeviceBean deviceBean : dataBean.getDevices()) {
                                    if (deviceBean.isCollect() && !devicesCommon.contains(deviceBean)) {
                                        if (!"常用设备".equals(dataBean.getAddressType().getName())) {
                                            deviceBean.setAddressName(dataBean.getAddressType().getName());
                                        }
                                        devicesCommon.add(deviceBean);
                                    }
                                }
                            }

                        }
                        // Sorts ascending by collectSort, for example sort values 3, 1, 2 come out
                        // as 1, 2, 3.
                        Collections.sort(devicesCommon, (deviceBean1, deviceBean2) -> deviceBean1.getCollectSort() - deviceBean2.getCollectSort());
                        dataBeanCommon.setDevices(devicesCommon);
                        // Written back into the entity list, so the aggregated group replaces the
                        // original one for every later pass.
                        itemTitle.set(i, dataBeanCommon);
                        itemTitleNew.add(dataBeanCommon);
                    } else {
                        itemTitleNew.add(itemTitle.get(i));
                    }
                }

            }
        } else {
            // Room mode labels the selector "房间" with a room icon, except for home categories 3
            // and 5, which use "区域" with a region icon.
            if (houseCategory != 3 && houseCategory != 5) {
                holder.mTvMoreRoom.setText("房间");
                holder.mIvRoomOrFloor.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_room));
            } else {
                holder.mTvMoreRoom.setText("区域");
                holder.mIvRoomOrFloor.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_region));
            }
            itemTitleNew.clear();

            // Only the first "常用设备" group is rebuilt, from the collected devices of all groups
            // regardless of floor; the break stops the search after it.
            for (int i = 0; i < itemTitle.size(); i++) {
                if ("常用设备".equals(itemTitle.get(i).getAddressType().getName())) {
                    AllDeviceEntity.DataBean dataBeanCommon = itemTitle.get(i);
                    List<AllDeviceEntity.DataBean.DeviceBean> devicesCommon = new ArrayList<>();
                    for (AllDeviceEntity.DataBean dataBean : itemTitle) {
                        for (AllDeviceEntity.DataBean.DeviceBean deviceBean : dataBean.getDevices()) {

                            if (deviceBean.isCollect()) {
                                if (!devicesCommon.contains(deviceBean)) {
                                    if (!"常用设备".equals(dataBean.getAddressType().getName())) {
                                        deviceBean.setAddressName(dataBean.getAddressType().getName());
                                    }

                                    devicesCommon.add(deviceBean);
                                }

                            }
                        }
                    }
                    Collections.sort(devicesCommon, (deviceBean1, deviceBean2) -> deviceBean1.getCollectSort() - deviceBean2.getCollectSort());
                    dataBeanCommon.setDevices(devicesCommon);
                    itemTitle.set(i, dataBeanCommon);
                    break;
                }
            }
            // In room mode every group is shown, in the entity's order.
            itemTitleNew.addAll(itemTitle);
        }


        fragmentList.clear();
        // The row height is based on the largest group, with a floor of 6 devices at 180 pixels
        // each. Example: groups of 4, 9 and 2 devices give maxSize 9 and a height of 1620 pixels;
        // if all groups hold 6 or fewer devices, the height is 1080.
        int maxSize = 6;
        for (int i = 0; i < itemTitleNew.size(); i++) {
            DeviceInRoomFragment roomFragment = DeviceInRoomFragment.getInstance(itemTitleNew.get(i));
            fragmentList.add(roomFragment);

            //初始化数据后，计算最大设备数
            int size = itemTitleNew.get(i).getDevices().size();
            if (size > maxSize) {
                maxSize = size;
            }
        }
        setLayoutParamsHeight(maxSize * 180);

        // A new pager adapter is created on every rebuild. The offscreen limit equals the page
        // count, so all group fragments stay alive while swiping.
        mExamplePagerAdapter = new BaseFragmentPagerAdapter(manager, fragmentList);
        holder.mViewPager.setScanScroll(true);
        holder.mViewPager.setAdapter(mExamplePagerAdapter);
        holder.mViewPager.setOffscreenPageLimit(fragmentList.size());

        mExamplePagerAdapter.notifyDataSetChanged();


        holder.magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // A fixed reference for the anonymous classes below; the tab titles, the popup lists and
        // the popup's selected name all read this same list.
        List<AllDeviceEntity.DataBean> finalItemTitleNew = itemTitleNew;
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                if (finalItemTitleNew == null) {
                    return 0;
                }
                return finalItemTitleNew.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null);
                ImageView titleImg = customLayout.findViewById(R.id.title_img);
                TextView titleText = customLayout.findViewById(R.id.title_text);
                TextView tv_red_circle = customLayout.findViewById(R.id.tv_red_circle);
                // The "常用设备" tab uses a bundled icon; every other tab loads its group's icon URL.
                if ("常用设备".equals(finalItemTitleNew.get(index).getAddressType().getName())) {
                    titleImg.setVisibility(View.VISIBLE);
                    titleImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_commonly_used));
                } else {
                    GlideExts.INSTANCE.load(finalItemTitleNew.get(index).getAddressType().getIcon(), titleImg);
                    titleImg.setVisibility(View.VISIBLE);
                }

                titleText.setText(finalItemTitleNew.get(index).getAddressType().getName());
                // The red dot starts hidden and appears when any device in the group has device
                // type "000" and an addition whose hasNewVersion equals "1".
                tv_red_circle.setVisibility(View.GONE);
                List<AllDeviceEntity.DataBean.DeviceBean> child = finalItemTitleNew.get(index).getDevices();
                if (child.size() != 0) {
                    for (int i = 0; i < child.size(); i++) {
                        if (child.get(i).getDeviceType().equals("000")) {
                            if (child.get(i).getAddition() != null && child.get(i).getAddition().getHasNewVersion() != null && child.get(i).getAddition().getHasNewVersion().equals("1")) {
                                tv_red_circle.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {

                        // The selected tab text color depends on AppIdUtil.isWork(); deselected
                        // tabs go back to a dark grey.
                        if (AppIdUtil.isWork()) {
                            titleText.setTextColor(0xFF24C1DA);
                        } else {
                            titleText.setTextColor(0xFF398DEE);
                        }
                        LogUtils.INSTANCE.i("TAG", "HomepagerRecycleAdapter onSelected()" + index);
                        // Selection does not write index 0 here, but onEnter and a tab click both
                        // write any index, including 0, to Constans.roomPosition.
                        if (index != 0) {
                            Constans.roomPosition = index;
                        }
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
                        LogUtils.INSTANCE.i("TAG", "LoadCustomLayoutExampleActivity onEnter()" + (-0.20000005f * enterPercent + 1.1f) + "===" + index);

                        Constans.roomPosition = index;
                    }
                });
                // A tap on a tab moves the pager with the default animation and records the tab as
                // the shared room position.
                commonPagerTitleView.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    protected void onNoDoubleClick(View v) {
                        holder.mViewPager.setCurrentItem(index);
                        Constans.roomPosition = index;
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
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setXOffset(10);
                return indicator;
            }
        });
        // The indicator follows the pager through ViewPagerHelper, and the pager then jumps
        // without animation to the tab last stored in Constans.roomPosition, so the selection
        // survives rebuilds.
        holder.magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(holder.magicIndicator, holder.mViewPager);
        holder.mViewPager.setCurrentItem(Constans.roomPosition, false);
        // Used by the room popup: picking an entry moves the pager without animation and records
        // the position; dismiss and bottom-item events do nothing.
        RoomPopupWindow.Listener finalListener = new RoomPopupWindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {

            }

            @Override
            public void onItemClickListener(int position) {
                holder.mViewPager.setCurrentItem(position, false);
                Constans.roomPosition = position;
            }

            @Override
            public void onBottomItemClickListener(int position) {

            }
        };
        // Builds parallel name and icon lists from the shown groups and opens the popup with the
        // current tab's name as its selection; that lookup needs Constans.roomPosition to be below
        // the group count.
        holder.mLlMoreRoom.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                List<String> names = new ArrayList<>();
                List<String> icons = new ArrayList<>();
                names.clear();
                icons.clear();
                for (int i = 0; i < finalItemTitleNew.size(); i++) {
                    names.add(finalItemTitleNew.get(i).getAddressType().getName());
                    icons.add(finalItemTitleNew.get(i).getAddressType().getIcon());
                }

                // With no groups, the popup is opened with empty lists and an empty selected name.
                if (finalItemTitleNew.size() != 0) {
                    initListItem(names, icons, finalItemTitleNew.get(Constans.roomPosition).getAddressType().getName(), holder, finalListener);
                } else {
                    initListItem(names, icons, "", holder, finalListener);
                }

            }
        });
    }

    /**
     * Holds the floors split out during the last floor-mode rebuild; initListItem's first
     * parameter has the same name and hides this field inside that method.
     */
    private List<String> mStringList = new ArrayList<>();

    /**
     * Opens a RoomPopupWindow on the current activity with the given names, icons and selected
     * name, and passes it the selector label view.
     */
    private void initListItem(List<String> mStringList, List<String> mIcon, String string, TypeAllDeviceHolder holder, RoomPopupWindow.Listener finalListener) {
        RoomPopupWindow popupWindow = new RoomPopupWindow(UniKongApp.getActivity(), mStringList, mIcon, string, finalListener, holder.mTvMoreRoom, 1);
        // Choosing "其他房间" does nothing. Any other floor is saved for the current home, the tab
        // position is reset to 0, and the row is rebuilt directly on the same holder, without
        // going through notifyDataSetChanged.
        popupWindow.setOnSelectFloorListener(floor -> {
            if (floor.equals("其他房间")) {
                return;
            }

            SharedpreferencesUtil.save(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), floor);

            //这里点击后 刷新房间或楼层，重置房间位置及高度
            Constans.roomPosition = 0;
            initAllDevice(holder);
        });
    }

    /**
     * Keeps the RecyclerView and, when its type matches, its layout manager, then pauses Glide
     * requests while a fling is settling and resumes them on idle or drag.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof MyStaggerGrildLayoutManger) {
            mystager = (MyStaggerGrildLayoutManger) layoutManager;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(mContext).pauseRequests();
                } else {
                    Glide.with(mContext).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

    }

    /**
     * Each setter stores its data and rebinds all four rows; onBindViewHolder decides which rows
     * actually rebuild.
     */
    public void setBgPic(String picUrl) {
        this.picUrl = picUrl;
        notifyDataSetChanged();
    }

    public void setheaderbean(WeatherNewEntity bean) {
        this.weatherEntity = bean;
        notifyDataSetChanged();
    }

    /**
     * Only the entity is stored; initAllDevice reads it when the device row is next bound.
     */
    public void setAllDevicebean(AllDeviceEntity allDeviceEntity, int roomPosition) {
        this.allDevicebean = allDeviceEntity;
        notifyDataSetChanged();
    }

    /**
     * The list reference is replaced rather than copied. The adapter built on the last bind is
     * notified as well, and the rebind then builds a new one with the new flags.
     */
    public void setSafeAndCameraBean(ArrayList<DeviceDetailListData.ResponseData.DeviceListBean> mChannelInfoList, boolean isShowSafeControl, String safeSwitch) {
        this.mChannelInfoList = mChannelInfoList;
        this.isShowSafeControl = isShowSafeControl;
        this.safeSwitch = safeSwitch;
        notifyDataSetChanged();
        if (safeAndCameraAdapter != null) {
            safeAndCameraAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the flag so the next bind rebuilds the category grid with this list.
     */
    public void setCategoryBean(List<TimeSetEntity.DataBean> mHomeCategories) {
        this.mHomeCategories = mHomeCategories;
        this.isRefreshCategroy = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Fixed at four rows, so getItemViewType only ever sees positions 0 to 3.
        return 4;
    }

    /**
     * Both nested-list holders look up the same view id, each inside its own layout.
     */
    public class TypetypeHolder extends RecyclerView.ViewHolder {
        RecyclerView rvtype;

        public TypetypeHolder(View view) {
            super(view);
            rvtype = view.findViewById(R.id.rv_homepageradapter_artist);
        }
    }


    public class TypeSafeAndCameraHolder extends RecyclerView.ViewHolder {
        RecyclerView rvtype;

        public TypeSafeAndCameraHolder(View view) {
            super(view);
            rvtype = view.findViewById(R.id.rv_homepageradapter_artist);
        }
    }

    /**
     * Shared by both weather layouts; the lookups assume each layout contains these ids.
     */
    public class TypeTopsliderHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRelativeLayout;
        ImageView mvpBg;
        TextView tv_warm_index;
        TextView tv_warm_index_c;
        TextView tv_weather_index;
        TextView tv_air_index;
        TextView tv_humidity_index;
        TextView tv_cityName;


        public TypeTopsliderHolder(View inflate) {
            super(inflate);
            mRelativeLayout = inflate.findViewById(R.id.rl_bg_pic);
            tv_warm_index = inflate.findViewById(R.id.tv_warm_index);
            tv_warm_index_c = inflate.findViewById(R.id.tv_warm_index_c);
            tv_weather_index = inflate.findViewById(R.id.tv_weather_index);
            tv_air_index = inflate.findViewById(R.id.tv_air_index);
            tv_humidity_index = inflate.findViewById(R.id.tv_humidity_index);
            tv_cityName = inflate.findViewById(R.id.tv_cityName);
            mvpBg = inflate.findViewById(R.id.iv_mvp_bg);
        }
    }

    /**
     * Holds the tab indicator, the pager of group fragments, and the room or floor selector
     * (label, clickable container and icon) for the device row.
     */
    public class TypeAllDeviceHolder extends RecyclerView.ViewHolder {
        MagicIndicator magicIndicator;
        ScrollViewPager mViewPager;
        TextView mTvMoreRoom;
        LinearLayout mLlMoreRoom;
        ImageView mIvRoomOrFloor;

        public TypeAllDeviceHolder(View inflate) {
            super(inflate);
            magicIndicator = inflate.findViewById(R.id.magic_indicator);
            mViewPager = inflate.findViewById(R.id.view_pager);
            mTvMoreRoom = inflate.findViewById(R.id.tv_more_room);
            mLlMoreRoom = inflate.findViewById(R.id.ll_more_room);
            mIvRoomOrFloor = inflate.findViewById(R.id.iv_room_or_floor);
        }
    }
}
