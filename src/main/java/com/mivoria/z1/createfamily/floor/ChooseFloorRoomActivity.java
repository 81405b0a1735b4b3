/*
 * Lets the user lay out rooms per floor for a house, then submits the result to the server. The
 * comma-separated floor list from the intent becomes a sorted list of HouseEntity, one per floor.
 * Each entry backs one ViewPager page and one vertical tab. Room lists come back through
 * AddHouseEvent into that shared list. The start button turns all floors and rooms into one JSON
 * body for addHouse, and a flag-1 reply closes the screen. Tapping the new-floor row hands the
 * list to ChooseFloorTypeActivity, and the returned floor list rebuilds the pages.
 */
package com.mivoria.z1.createfamily.floor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.HomeDetailEntity;
import com.mivoria.z1.database.entity.entity5.AddHouseEvent;
import com.mivoria.z1.database.entity.entity5.EditHouseEvent;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.weidget.YViewPager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import q.rorbin.verticaltablayout.VerticalTabLayout;

public class ChooseFloorRoomActivity extends BaseActivity {

    private TitleView mTitleView;
    private RelativeLayout bulidNewHomeRl;
    private VerticalTabLayout tabLayout;
    private YViewPager viewPager;
    private TextView roomTypeTv;
    private Button bt_start_config;
    /**
     * Raw comma-separated floor codes as received. It is sent unchanged as the body's floor list
     * and replaced when the floor picker returns.
     */
    private String floorList;
    /**
     * One entry per floor, sorted, shared by the adapter, the event handlers and the submit code,
     * so its indexes are the page indexes.
     */
    private List<HouseEntity> dataList;
    private ItemFragmentAdapter adapter;
    /**
     * Bumped each time the pages are rebuilt, so rebuilt pages get new fragment ids.
     */
    private int pageGeneration = 0;
    /**
     * JSON built by the start button just before addHouse reads it.
     */
    private String body;
    private String houseId;
    private LoadingDialog mLoadingDialog;
    private boolean isModifyFloor = false;
    /**
     * Used when the intent has no houseTypeCode extra. The value "9" hides the new-floor row in
     * every mode.
     */
    private String houseTypeCode = "2";

    /**
     * Replaces the whole room list of the floor at the event's position. The position must be a
     * valid dataList index or get throws.
     */
    public void onEventMainThread(AddHouseEvent addHouseEvent) {
        int posotion = addHouseEvent.getPosotion();
        List<HouseEntity.DataBean> msg = addHouseEvent.getMsg();
        dataList.get(posotion).setData(msg);
    }
    /**
     * Any message other than "100" is only logged.
     */
    public void onEventMainThread(ChooseHomeEvent chooseHomeEvent) {
        String msg = chooseHomeEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("100")){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_floor_room_type);
        initView();
        initListener();
    }

    private void initView() {
        // houseId is optional and stays null when absent. Submit then sends a name instead of an
        // id.
        if(getIntent().getExtras().get("houseId") != null){
            houseId = getIntent().getExtras().get("houseId").toString();
        }
        floorList = getIntent().getExtras().get("floorList").toString();
        dataList = new ArrayList<>();
        bulidNewHomeRl = findViewById(R.id.rl_new_build_home);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        roomTypeTv = findViewById(R.id.tv_create_house);
        roomTypeTv.setText(getIntent().getExtras().get("houseTypeName").toString());

        bt_start_config = findViewById(R.id.bt_start_config);
        mTitleView = findViewById(R.id.title_house_name);
        mTitleView.clearBackGroud();
        // For "房间选择" the function text is empty and no submit listener is attached, so the screen
        // only lets rooms be picked.
        if(getIntent().getExtras().get("houseTypeName").toString().equals("房间选择")){
            mTitleView.setHeadFuntionTxtAndSise16("");
        }else{
            mTitleView.setHeadFuntionTxtAndSise16("完成");
        }
        if(getIntent().getExtras().get("houseTypeCode") !=null){
            houseTypeCode = getIntent().getExtras().get("houseTypeCode").toString();
            if(houseTypeCode.equals("9")){
                bulidNewHomeRl.setVisibility(View.GONE);
            }
        }
        // The start button starts hidden and only appears after the title function switches to the
        // "编辑" state.
        bt_start_config.setVisibility(View.GONE);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);

        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                if(mTitleView.getHeadFuntionTxt().equals("编辑")){
                    mTitleView.setHeadFuntionTxtAndSise16("完成");
                    bt_start_config.setVisibility(View.GONE);
                    if(houseTypeCode.equals("9")){
                        bulidNewHomeRl.setVisibility(View.GONE);
                    }else {
                        bulidNewHomeRl.setVisibility(View.VISIBLE);
                    }
                    EventBus.getDefault().post(new EditHouseEvent(true));
                }else {
                    mTitleView.setHeadFuntionTxtAndSise16("编辑");
                    bt_start_config.setVisibility(View.VISIBLE);
                    bulidNewHomeRl.setVisibility(View.GONE);
                    EventBus.getDefault().post(new EditHouseEvent(false));
                }
            }

            @Override
            public void onFunctionText() {

            }
        });
        // Falls back to the first page when no floor matches.
        int selectIndex = 0;
        //获取当前选中的家庭
        String deviceNum = "";
        // The stored floor is read only when the global position is inside the home list.
        // Otherwise deviceNum stays "" and only a floor coded "" could match.
        if(Constans.deviceNumListPosition >= 0 && Constans.deviceNumListPosition <Constans.getHomeListEntity().getData().size() && Constans.getHomeListEntity().getData().size() > 0){
            deviceNum = SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(),"");
        }
        // split drops trailing empty strings, so "1,2," gives two floors. Each new HouseEntity
        // carries only a floor code until rooms arrive.
        List<String> list = Arrays.asList(floorList.split(","));
        for (int i = 0; i < list.size(); i++) {
            HouseEntity houseEntity = new HouseEntity();
            houseEntity.setFloorCode(list.get(i));
            dataList.add(houseEntity);
        }
        // Ordering comes from HouseEntity's own compareTo. It must run before the index search and
        // adapter creation, because both use sorted positions.
        Collections.sort(dataList);
        for (int i = 0; i < dataList.size(); i++) {
            // The last matching floor wins if codes repeat.
            if(Objects.equals(dataList.get(i).getFloorCode(), deviceNum)){
                selectIndex = i;
            }
        }
        // Keeps every floor page alive, so no page's fragment state is dropped when switching
        // tabs.
        viewPager.setOffscreenPageLimit(list.size());
        adapter = new ItemFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if(selectIndex < list.size()){
            viewPager.setCurrentItem(selectIndex);
        }
        // Must follow setAdapter, since the tabs are built from the adapter's titles and count.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initListener() {
        // Routes the row's clicks to onClick below.
        bulidNewHomeRl.setOnClickListener(this);
        if(getIntent().getExtras().get("houseTypeName").toString().equals("房间选择")){
            mTitleView.setHeadFuntionTxtAndSise16("");
        }else {
            bt_start_config.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    HomeDetailEntity.DataBean addDataBean = new HomeDetailEntity.DataBean();
                    addDataBean.setFloorList(floorList);
                    // Category is always 2 here, whatever houseTypeCode was passed.
                    addDataBean.setHouseCategory(2);
                    // An existing house is identified by id. A new one needs the houseName extra,
                    // and its absence would throw.
                    if(!TextUtils.isEmpty(houseId)){
                        addDataBean.setId(houseId);
                    }else{
                        addDataBean.setName(getIntent().getExtras().get("houseName").toString());
                    }
                    List<HomeDetailEntity.DataBean.HouseAddressesBean> houseAddressesBeans = new ArrayList<>();
                    // Flattens floors and rooms into one address per room, tagged with its floor.
                    // Example: floor 1 with two rooms and floor 2 with one gives three entries.
                    // Every floor's getData() is iterated, so each must hold a list by now.
                    for (int i = 0; i < dataList.size(); i++) {
                        String floorCode = dataList.get(i).getFloorCode();
                        for (int j = 0; j < dataList.get(i).getData().size(); j++) {
                            HomeDetailEntity.DataBean.HouseAddressesBean houseAddressesBean = new HomeDetailEntity.DataBean.HouseAddressesBean();
                            houseAddressesBean.setFloorCode(floorCode);
                            // Rooms without an address type code fall back to their plain code.
                            if(!TextUtils.isEmpty(dataList.get(i).getData().get(j).getAddressTypeCode())){
                                houseAddressesBean.setAddressTypeCode(dataList.get(i).getData().get(j).getAddressTypeCode());
                            }else{
                                houseAddressesBean.setAddressTypeCode(dataList.get(i).getData().get(j).getCode());
                            }
                            houseAddressesBean.setAddressTypeName(dataList.get(i).getData().get(j).getAddressTypeName());
                            houseAddressesBeans.add(houseAddressesBean);
                        }
                    }
                    addDataBean.setHouseAddresses(houseAddressesBeans);
                    body = JSONObject.toJSONString(addDataBean);
                    addHouse();
                }
            });

        }

    }
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }
    private void addHouse() {
        initLoadDialog();
        // The callback only packs results into messages. Flag 1 sends 270 with the parsed entity.
        // Any other flag sends 271 with the server message, and a network failure sends 271 with
        // the error text.
        NetWorkUtil.instans().requestPostByAsyBody("house/addHouse?",new HashMap<>(), body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("addHouse", "ShareDeviceActivity onSuccess()" + respone);
                HomeDetailEntity homeDetailEntity = JSON.parseObject(respone,HomeDetailEntity.class);
                if(1 == homeDetailEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 270;
                    message.obj = homeDetailEntity;
                    callBackUiThread(message);
                }else {
                    Message message = Message.obtain();
                    message.what = 271;
                    message.obj = homeDetailEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 271;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_new_build_home) {
            Intent intent = new Intent(this, ChooseFloorTypeActivity.class);
            intent.putExtra("houseName", "选择楼层");
            intent.putExtra("houseCategory", "2");
            intent.putExtra("from", "ChooseFloorRoomActivity");
            intent.putExtra("floorList", floorList);
            // The cast relies on dataList being an ArrayList, which is Serializable. The picker
            // gets the current rooms as well as the floor codes.
            intent.putExtra("dataList", (Serializable) dataList);
            intent.putExtra("houseId", houseId);
            // 1013 is the request code onActivityResult checks for.
            startActivityForResult(intent, 1013);
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Success dismisses the loader, broadcasts an EventBusEntity carrying "关闭" to other
            // listeners, then closes this screen.
            case 270:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                finish();
                break;
            // Failure only hides the loader. msg.obj is ignored, so the user stays on the screen
            // and can retry.
            case 271:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
        }
    }

    class ItemFragmentAdapter extends FragmentPagerAdapter {

        public ItemFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab text is the floor code followed by "层", e.g. "2层".
            return dataList.get(position).getFloorCode() + "层";
        }

        @Override
        public Fragment getItem(int i) {
            // Page type follows the same houseTypeName check as the title. Each fragment gets its
            // floor code and its index in dataList.
            if(getIntent().getExtras().get("houseTypeName").toString().equals("房间选择")){
                return ItemRoomChooseFragment.getInstance(dataList.get(i).getFloorCode(), i);
            }else {
                return ItemRoomFragment.getInstance(dataList.get(i).getFloorCode(), i);
            }
        }

        @Override
        public long getItemId(int position) {
            return ((long) pageGeneration << 32) | position;
        }

        @Override
        public int getCount() {
            // Page count tracks dataList directly, so dataList must not change size without the
            // adapter being told.
            return dataList.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, or for other request codes, change nothing here.
        if(requestCode == 1013 && data != null){
            if(data.getExtras().get("floorList") != null){
                floorList = (String) data.getExtras().get("floorList");
                // Every floor is rebuilt from codes alone, so room lists gathered before the
                // picker are not kept in dataList. They exist only if sent back later through
                // AddHouseEvent.
                dataList.clear();
                List<String> list = Arrays.asList(floorList.split(","));
                for (int i = 0; i < list.size(); i++) {
                    HouseEntity houseEntity = new HouseEntity();
                    houseEntity.setFloorCode(list.get(i));
                    dataList.add(houseEntity);
                }
                Collections.sort(dataList);
                // A fresh adapter is attached and the tabs are rebound, so pages and titles follow
                // the new sorted list.
                pageGeneration++;
                adapter = new ItemFragmentAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                adapter.notifyDataSetChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
