/*
 * Shows a paged picker of devices grouped by address, for choosing a device state. When created,
 * it reads "supportType" from the launching intent and fetches a device list from one of two
 * endpoints. Both requests end in callBackUiThread with code 157 (parsed AutoDeviceEntity) or 158
 * (error text). On 157, initAllDevice builds one "所有设备" tab plus one tab per distinct address
 * name, each holding an AutoDeviceFragment. The tabs are bound to a MagicIndicator title strip.
 * The activity closes itself when any of four event types is posted to its onEventMainThread
 * handlers.
 */
package com.mivoria.z1.version5.auto;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.ActionEvent;
import com.mivoria.z1.database.entity.entity5.AutoDeviceEntity;
import com.mivoria.z1.database.entity.entity5.ExecConditionEvent;
import com.mivoria.z1.database.entity.entity5.TriggerConditionEvent;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.fragment.ScrollViewPager;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;
import com.mivoria.z1.view.TitleView;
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

public class AutoDeviceActivity extends BaseActivity {

    /**
     * Read once from the intent in initView. It picks the endpoint and is passed to every
     * AutoDeviceFragment and to the automation requests.
     */
    private String supportType;
    private MagicIndicator magicIndicator;
    private ScrollViewPager mViewPager;
    private TitleView titleView;
    private List<BaseFragment> fragmentList;
    private BaseFragmentPagerAdapter mExamplePagerAdapter;
    /**
     * Tab titles, index-aligned with fragmentList: entry i titles page i, and the navigator's
     * count comes from this list.
     */
    private List<String> mStringList = new ArrayList<>();
    private View changeHeightView;

    /**
     * Receiving an EventBusEntity, TriggerConditionEvent, ExecConditionEvent or ActionEvent closes
     * this picker; the payloads are ignored.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        finish();
    }

    public void onEventMainThread(TriggerConditionEvent eventBusEntity) {
        finish();
    }

    public void onEventMainThread(ExecConditionEvent eventBusEntity) {
        finish();
    }

    public void onEventMainThread(ActionEvent eventBusEntity) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_device);
        initView();
    }

    private void initView() {
        // The intent must carry extras with a "supportType" entry. A missing bundle or key throws
        // before any view is set up.
        supportType = getIntent().getExtras().get("supportType").toString();
        fragmentList = new ArrayList<>();
        magicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
        titleView = findViewById(R.id.title_time_manager);
        titleView.setHead("选择设备状态");
        titleView.setTitleListener(new OnTitleItemClickListener() {
                                       @Override
                                       public void onBack() {
                                           finish();
                                       }

                                       @Override
                                       public void onFunction() {

                                       }

                                       @Override
                                       public void onFunctionText() {

                                       }
                                   }
        );

        // Only the exact value "TriggerBindActivity" uses the safety-bind request, which needs
        // extra device extras. Every other value lists automation devices for the stored house.
        if(supportType.equals("TriggerBindActivity")){
            getSafetyBindList();
        }else {
            getAutomationList();
        }

    }



    @Override
    public void callBackUiThread(Message msg) {
        // Dispatches the shared request outcomes: 157 carries a parsed AutoDeviceEntity with flag
        // 1 and builds the tabs, while 158 carries the failure text and only shows a toast. Any
        // other code is ignored.
        switch (msg.what){
            case 157:
                initAllDevice((AutoDeviceEntity) msg.obj);
                break;
            case 158:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /**
     * Groups devices by the name that AddressNameUtil gives each addressId. Example: devices
     * d1(A), d2(B), d3(A) give titles ["所有设备", A, B], and pages [d1,d2,d3], [d1,d3], [d2] with
     * indexes 0, 1, 2. Two addressIds that map to the same name share one tab.
     */
    private void initAllDevice(AutoDeviceEntity entity){
        List<AutoDeviceEntity.DataBean> mList = entity.getData();
        //将地址作为tab名
        fragmentList.clear();
        mStringList.add("所有设备");
        for (int i = 0;i<mList.size();i++){
            if(!mStringList.contains(AddressNameUtil.getAddressName(mList.get(i).getAddressId()))){
                mStringList.add(AddressNameUtil.getAddressName(mList.get(i).getAddressId()));
            }
        }
        //添加对应页签fragment
        AutoDeviceFragment fragment = AutoDeviceFragment.getInstance(mList,0,supportType);
        fragmentList.add(fragment);
        // Starts at 1 to skip the all-devices title. For each address title it rescans every
        // device, so it costs titles × devices name lookups.
        for (int i = 1;i<mStringList.size();i++){
            List<AutoDeviceEntity.DataBean> mListplus = new ArrayList<>();
            for(int j = 0; j<mList.size();j++){
                if(mStringList.get(i).equals(AddressNameUtil.getAddressName(mList.get(j).getAddressId()))){
                    mListplus.add(mList.get(j));
                }
            }
            AutoDeviceFragment fragmenti = AutoDeviceFragment.getInstance(mListplus,i,supportType);
            fragmentList.add(fragmenti);
        }
        mExamplePagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setScanScroll(true);
        mViewPager.setAdapter(mExamplePagerAdapter);
        // A limit equal to the page count keeps every fragment alive, so switching tabs never
        // recreates a page and its state.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mExamplePagerAdapter.notifyDataSetChanged();
        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        //设置带滑动效果Indicator
        CommonNavigator mCommonNavigator = new CommonNavigator(this);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The title strip takes its tab count from mStringList, not fragmentList. Both
                // lists must stay the same length for titles and pages to line up.
                return mStringList == null ? 0 : mStringList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_time_manager, null);
                final TextView titleText = customLayout.findViewById(R.id.title_text);
                titleText.setText(mStringList.get(index));
                commonPagerTitleView.setContentView(customLayout);
                // The selected title's colour depends on AppIdUtil.isWork(), matching the
                // indicator line colour chosen in getIndicator. A deselected title goes back to
                // the darker text colour.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        if(AppIdUtil.isWork()){
                            titleText.setTextColor(0xFF24C1DA);
                        }else {
                            titleText.setTextColor(0xFF398DEE);
                        }
                        LogUtils.INSTANCE.i("TAG", "HomepagerRecycleAdapter onSelected()" + index);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(0xFF333333);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // The expression runs linearly from 1.1 at enterPercent 0 to 0.9 at 1, so
                        // 0.5 gives 1.0. It is only logged and scales nothing.
                        LogUtils.INSTANCE.i("TAG", "LoadCustomLayoutExampleActivity onEnter()" + (1.1f + (0.9f - 1.1f) * enterPercent)+"==="+index);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }
                });
                // NoDoubleClickListener filters rapid repeat taps. A tap jumps the pager to the
                // index captured when this title view was built.
                commonPagerTitleView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                if(AppIdUtil.isWork()){
                    indicator.setColors(Color.parseColor("#24C1DA"));
                }else {
                    indicator.setColors(Color.parseColor("#398DEE"));
                }
                // The line is 2 dp high, converted to pixels for the current screen.
                // MODE_WRAP_CONTENT sizes it to the title content rather than the whole tab.
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setXOffset(10);
                return indicator;
            }
        });
        // The navigator must be attached before binding. ViewPagerHelper.bind then forwards pager
        // scroll and selection to the indicator, so swiping pages moves the line and recolours the
        // titles.
        magicIndicator.setNavigator(mCommonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }
    /**
     * 设置布局高度
     */
    public void setLayoutParamsHeight(int height) {
        changeHeightView.getLayoutParams().height = height;
    }
    /**
     * 获取数据
     */
    private void getSafetyBindList() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        // Needs "deviceId", "deviceModel", "deviceType" and "ziId" extras as well as
        // "supportType"; any missing one throws while building params.
        params.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        params.put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
        params.put("deviceType", getIntent().getExtras().get("deviceType").toString());
        params.put("ziId", getIntent().getExtras().get("ziId").toString());
        // The URL ends in "?", so NetWorkUtil presumably appends the params as a query string. The
        // result comes back through the ReqCallBack below.
        netWorkUtil.requestGetByAsy("subset/scene/safetyBindList?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("getSafetyBindList", "onSuccess()" + result);
                AutoDeviceEntity autoDeviceEntity = JSON.parseObject(result, AutoDeviceEntity.class);
                // Only flag 1 reaches the UI path. Any other flag is dropped silently, with no
                // toast and no tabs.
                if (1 == autoDeviceEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = autoDeviceEntity;
                    callBackUiThread(msg);
                }
            }
            @Override
            public void onFail(String error) {
                // The error string is passed as-is to case 158 and shown as a toast. No tabs are
                // built, so the page stays empty.
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    private void getAutomationList() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        // The house comes from shared preferences, not from the intent, so this request depends on
        // houseId having been stored earlier.
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("supportType",supportType);
        netWorkUtil.requestGetByAsy("automation/subset/list?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                AutoDeviceEntity autoDeviceEntity = JSON.parseObject(result, AutoDeviceEntity.class);
                // Same success rule as the safety-bind request: a flag of 1 sends the entity to
                // case 157, and anything else does nothing.
                if (1 == autoDeviceEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = autoDeviceEntity;
                    callBackUiThread(msg);
                }

            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Sends only supportType, without houseId, to the opers endpoint. It reuses codes 157 and 158,
     * so a successful reply would rebuild the tabs through initAllDevice the same way as the two
     * list requests.
     */
    private void getAutomationOpers() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("supportType",supportType);
        netWorkUtil.requestGetByAsy("automation/subset/opers?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                AutoDeviceEntity autoDeviceEntity = JSON.parseObject(result, AutoDeviceEntity.class);
                // A parse result with flag 1 goes down the same tab-building path as a device
                // list, so the reply must fit the AutoDeviceEntity shape.
                if (1 == autoDeviceEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = autoDeviceEntity;
                    callBackUiThread(msg);
                }

            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }
}
