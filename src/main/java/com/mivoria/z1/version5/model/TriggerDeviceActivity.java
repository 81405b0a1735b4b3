/*
 * Shows a paged device picker. On creation it reads the "supportType" extra and fetches one of two
 * device lists: a safety-bind list built from the deviceId, deviceModel, deviceType and ziId
 * extras, or an automation device list for the stored houseId. Each response is parsed with
 * fastjson and handed to callBackUiThread, where what 157 builds the pages and what 158 shows a
 * toast. The pages are one "所有设备" tab holding every device, followed by one tab per distinct
 * address name, each backed by a TriggerDeviceFragment, with a MagicIndicator tab strip bound to
 * the ViewPager. The onEventMainThread handlers close the screen on a "关闭" EventBusEntity or on
 * any TriggerConditionEvent, ExecConditionEvent or ActionEvent.
 */
package com.mivoria.z1.version5.model;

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

/**
 * 触发设备选择页面
 */
public class TriggerDeviceActivity extends BaseActivity {

    private View changeHeightView;
    private MagicIndicator magicIndicator;

    /**
     * One fragment per tab, kept index-aligned with mStringList; index 0 is always the unfiltered
     * all-devices page.
     */
    private List<BaseFragment> fragmentList;//导航页面

    private ScrollViewPager mViewPager;//能左右拖动切换fragment的控件
    /**
     * Tab titles: "所有设备" first, then address names in the order they first appear, each listed
     * once.
     */
    private List<String> mStringList = new ArrayList<>();

    private BaseFragmentPagerAdapter mExamplePagerAdapter;//fragment适配器

    /**
     * Chooses which list request initView makes, and is passed to every page fragment and from
     * there to the next screen.
     */
    private String supportType;//判断哪个界面跳转过来
    private TitleView titleView;

    /**
     * 接收某个事件，关闭界面
     * @param eventBusEntity
     */
    public void onEventMainThread(EventBusEntity eventBusEntity){
        // Only the exact text "关闭" closes the screen; any other message is ignored.
        if (eventBusEntity.getMsg().equals("关闭")){
            finish();
        }
    }
    /**
     * These three handlers ignore the event's contents; receiving the event at all is enough to
     * close the picker.
     */
    public void onEventMainThread(TriggerConditionEvent triggerConditionEvent){
        finish();
    }
    public void onEventMainThread(ExecConditionEvent execConditionEvent){
        finish();
    }
    public void onEventMainThread(ActionEvent actionEvent){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_device);
        initView();
    }

    private void initView() {
        // The intent must carry a "supportType" extra, because toString is called on the value
        // directly.
        supportType = getIntent().getExtras().get("supportType").toString();
        fragmentList = new ArrayList<>();
        magicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
        titleView = findViewById(R.id.title_time_manager);
        titleView.setHead("选择配置的设备");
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
        });

        // Exact string match; every other value, including an empty string, takes the
        // automation-list path.
        if(supportType.equals("TriggerBindActivity")){
            getSafetyBindList();
        }else{
            getAutomationList();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {

        // 157 carries a parsed AutoDeviceEntity and builds the tabs; 158 carries plain text for a
        // toast. Any other code is ignored.
        switch (msg.what) {
            case 157:
                initAllDevice((AutoDeviceEntity) msg.obj);
                break;
            case 158:
                ToastUtil.show((String) msg.obj);
                break;

        }
    }

    /**
     * 处理返回的数据信息
     * @param autoDeviceEntity
     */
    private void initAllDevice(AutoDeviceEntity autoDeviceEntity) {

        List<AutoDeviceEntity.DataBean> data = autoDeviceEntity.getData();
        fragmentList.clear();
        // Added before the address names so that title 0 lines up with fragment 0, which gets the
        // full list.
        mStringList.add("所有设备");
        for (int i = 0; i < data.size(); i++) {
            // Deduplicates by resolved name, not by addressId. For example, devices at addresses
            // A, B, A give the titles [所有设备, name(A), name(B)].
            if (!mStringList.contains(AddressNameUtil.getAddressName(data.get(i).getAddressId()))) {//判断是否一致
                mStringList.add(AddressNameUtil.getAddressName(data.get(i).getAddressId()));
            }
        }
        // Page 0 receives the server list object itself, with the index 0 passed as timeType.
        TriggerDeviceFragment triggerDeviceFragment_0 = TriggerDeviceFragment.getInstance(data, 0, supportType);
        fragmentList.add(triggerDeviceFragment_0);
        // For each later title j, all devices are scanned again and those whose address name
        // matches are collected. For example, d1(A), d2(B), d3(A) give page 1 = [d1, d3] and page
        // 2 = [d2]. The cost is titles × devices name lookups.
        for (int j = 1; j < mStringList.size(); j++) {
            List<AutoDeviceEntity.DataBean> dataList = new ArrayList<>();

            for (int i = 0; i < data.size(); i++) {
                if (mStringList.get(j).equals(AddressNameUtil.getAddressName(data.get(i).getAddressId()))) {
                    dataList.add(data.get(i));
                }
            }
            TriggerDeviceFragment triggerDeviceFragment = TriggerDeviceFragment.getInstance(dataList, j, supportType);
            fragmentList.add(triggerDeviceFragment);
        }

        // The adapter is built only after fragmentList is complete, so the pager sees every page
        // at once.
        mExamplePagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);

        mViewPager.setScanScroll(true);
        mViewPager.setAdapter(mExamplePagerAdapter);
        // The limit equals the page count, so once a page is created it stays alive while the user
        // swipes between tabs.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mExamplePagerAdapter.notifyDataSetChanged();


        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Uses the title list, which always has the same size as fragmentList after
                // initAllDevice.
                return mStringList == null ? 0 : mStringList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The accent colour depends on AppIdUtil.isWork(); the selected title text at
                // onSelected uses the same pair of colours.
                if (AppIdUtil.isWork()){
                    indicator.setColors(Color.parseColor("#24C1DA"));
                } else{
                    indicator.setColors(Color.parseColor("#398dee"));
                }

                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setXOffset(10f);


                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Each tab inflates its own title layout with no parent, and the
                // CommonPagerTitleView then hosts it as its content.
                View inflate = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_time_manager, null);

                final TextView titleText = inflate.findViewById(R.id.title_text);

                titleText.setText(mStringList.get(index));
                commonPagerTitleView.setContentView(inflate);
                // The selected tab takes the accent colour and deselected tabs fall back to
                // 0xFF333333; onEnter and onLeave change nothing visible.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        if (AppIdUtil.isWork()){
                            titleText.setTextColor(0xFF24C1DA);
                        } else{
                            titleText.setTextColor(0xFF398dee);
                        }
                        LogUtils.INSTANCE.i("TAG", "HomepagerRecycleAdapter onSelected()"+index);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(0xFF333333);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        LogUtils.INSTANCE.i("TAG", "LoadCustomLayoutExampleActivity onEnter()" + (enterPercent * -0.20000005f + 1.1f) + "===" + index);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }
                });
                // Tapping a tab jumps the pager to that tab's index. The final index captured here
                // is the one given to getTitleView, not the listener's own index parameter.
                commonPagerTitleView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }

                });
                return commonPagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator's highlight following swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * 设置高度
     * @param height
     */
    public void setLayoutParamsHeight(int height) {
        // Changes the height field on the view's existing LayoutParams object in place.
        changeHeightView.getLayoutParams().height = height;
    }

    /**
     * 启动撤防、布防时的待绑定数据
     */
    private void getSafetyBindList(){
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,String> para=new HashMap<>();
        // All four extras must be present, since toString is called on each one.
        para.put("deviceId",getIntent().getExtras().get("deviceId").toString());
        para.put("deviceModel",getIntent().getExtras().get("deviceModel").toString());
        para.put("deviceType",getIntent().getExtras().get("deviceType").toString());
        para.put("ziId",getIntent().getExtras().get("ziId").toString());

        // Both outcomes are reported through callBackUiThread, so the tabs are built only from a
        // successful response.
        netWorkUtil.requestGetByAsy("subset/scene/safetyBindList?", para, new NetWorkUtil.ReqCallBack(){
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("getSafetyBindList", "onSuccess()"+response);

                AutoDeviceEntity autoDeviceEntity = JSON.parseObject(response, AutoDeviceEntity.class);
                // Only flag 1 is treated as success; any other flag sends the server's msg text to
                // the toast path instead.
                if (1==autoDeviceEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 157;
                    message.obj = autoDeviceEntity;
                    callBackUiThread(message);
                }else {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = autoDeviceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String erroMsg) {
                // A transport failure shows the error text, and no pages are built.
                Message message = Message.obtain();
                message.what = 158;
                message.obj = erroMsg;
                callBackUiThread(message);
            }
        });
    }

    /**
     * 获取可自动控制的设备列表
     *
     */
    private void getAutomationList() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,String> para=new HashMap<>();
        // The house comes from the value saved in shared preferences, and supportType is passed
        // through unchanged as a filter.
        para.put("houseId", SharedpreferencesUtil.get("houseId",""));
        para.put("supportType",supportType);

        netWorkUtil.requestGetByAsy("automation/subset/list?", para, new NetWorkUtil.ReqCallBack(){
            @Override
            public void onSuccess(String response) {

                AutoDeviceEntity autoDeviceEntity = JSON.parseObject(response, AutoDeviceEntity.class);
                if (1==autoDeviceEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 157;
                    message.obj = autoDeviceEntity;
                    callBackUiThread(message);
                }else {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = autoDeviceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String erroMsg) {
                Message message = Message.obtain();
                message.what = 158;
                message.obj = erroMsg;
                callBackUiThread(message);
            }
        });
    }
    /**
     * 获取执行条件
     *
     */
    private void getAutomationOpers() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,String> para=new HashMap<>();
        para.put("supportType",supportType);
        // Sends only supportType, to a different endpoint, but routes the result through the same
        // 157/158 codes. A successful reply would therefore be rendered as device tabs by
        // initAllDevice.
        netWorkUtil.requestGetByAsy("automation/subset/opers?", para, new NetWorkUtil.ReqCallBack(){
            @Override
            public void onSuccess(String response) {

                AutoDeviceEntity autoDeviceEntity = JSON.parseObject(response, AutoDeviceEntity.class);
                if (1==autoDeviceEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 157;
                    message.obj = autoDeviceEntity;
                    callBackUiThread(message);
                }else {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = autoDeviceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String erroMsg) {
                Message message = Message.obtain();
                message.what = 158;
                message.obj = erroMsg;
                callBackUiThread(message);
            }
        });
    }

}
