/*
 * Shows the catalogue of addable device models fetched from the server in two linked lists, a
 * category index on the left and the full model list on the right, and routes a tapped model to
 * the right setup screen. Control runs onCreate → initView → getDevicemodelList, and every network
 * helper answers by building a Message whose what code selects one branch of callBackUiThread. The
 * tapped model is kept in dataBean, which later branches and getAideviceList read, so those
 * helpers must only run after addDevice has set it. Several branches read the "houseId" and
 * "floorList" extras of the launching intent, so the caller is expected to supply both.
 */
package com.mivoria.z1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.localvideo.PowerfulStickyDecoration;
import com.lorreno.demo.mivoria.LechengLoginActivity;
import com.mivoria.z1.R;
import com.mivoria.z1.createfamily.floor.ChooseRoomInFloorActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.CheckBindEntity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.AllDeviceTypeEntity;
import com.mivoria.z1.devicea2.safedevice.ScanCodeActivity;
import com.mivoria.z1.gateway.GatewayTypeActivity;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.devicelist.DeviceList4Activity;
import com.mivoria.z1.version5.ChooseA1AddDeviceActivity;
import com.mivoria.z1.version5.ChooseRoomActivity;
import com.mivoria.z1.version5.ChooseVersionActivity;
import com.mivoria.z1.version5.adapter.AddLeftListAdapter;
import com.mivoria.z1.version5.adapter.AddListAdapter;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.widget.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity registers itself as the click listener for the two header rows, and it funnels
 * every asynchronous result through callBackUiThread using integer message codes.
 */
public class AsxAddDeviceListActivity extends BaseActivity {
    private RecyclerView verticalRecyclerView,leftRecyclerView;
    private AddListAdapter mVerticalAdapter;
    private AddLeftListAdapter mLeftAdapter;

    private RelativeLayout a1Rl,lechengRl;
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    /**
     * The model last tapped in addDevice. It stays null until the first tap, and every result
     * branch that reads it assumes a tap came first.
     */
    private AllDeviceTypeEntity.DataBean.DeviceModelsBean dataBean;
    private PowerfulStickyDecoration decoration;
    /**
     * The catalogue stored by the 306 branch. addDevice and the grid setup index into its data
     * list, so they only work once the catalogue has loaded.
     */
    private AllDeviceTypeEntity allDeviceTypeEntity;
    //切换列表标识符
    private boolean isSlideChange = false;
    //swaiot绑定查询的返回结果
    private String skyworthIsadd = "true";

    /**
     * Finishes this screen when an EventBus message arrives whose text exactly equals the string
     * checked below. A null message text would throw on equals.
     */
    public void onEventMainThread(EventBusEntity entity) {
        String msg = entity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("关闭")) {
            finish();
        }

    }

    /**
     * setContentView must run before initView, because initView looks up views in the inflated
     * layout and then starts the catalogue request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asx_add_device_list);
        initView();
        initListener();
    }

    private void initView() {
        verticalRecyclerView = (RecyclerView) findViewById(R.id.vertical_RecyclerView);
        leftRecyclerView = (RecyclerView) findViewById(R.id.left_RecyclerView);
        a1Rl = (RelativeLayout) findViewById(R.id.rl_a1);
        lechengRl = (RelativeLayout) findViewById(R.id.rl_lecheng);
        mTitleView = (TitleView) findViewById(R.id.title_asx_add_device);
        mTitleView.setHead(R.string.add_device);
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.clearBackGroud();
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        // Only the back action does anything here. The function icon and function text callbacks
        // are left empty.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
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
        // The catalogue request starts once the views are bound, so the 306 branch always finds
        // both RecyclerViews ready to receive adapters.
        getDevicemodelList();
    }

    /**
     * Shows the loading dialog and requests the category list with no parameters. A flag of 1
     * posts code 306 with the parsed entity. Any other flag posts code 18 with the server message,
     * and a transport failure posts 18 with the error text.
     */
    private void getDevicemodelList() {
        initLoadDialog();
        HashMap<String, String> reqMap = new HashMap<>();
        NetWorkUtil.instans().requestGetByAsy("device/devicemodel/category/list?", reqMap, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String response) {
                AllDeviceTypeEntity allDeviceTypeEntity = JSON.parseObject(response, AllDeviceTypeEntity.class);
                // The flag is turned into a String and parsed, so a missing or non-numeric flag
                // throws NumberFormatException inside the callback instead of reaching the error
                // branch.
                if (Integer.parseInt(String.valueOf(allDeviceTypeEntity.getFlag())) == 1) {
                    Message msg = Message.obtain();
                    msg.what = 306;
                    msg.obj = allDeviceTypeEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 18;
                    msg.obj = allDeviceTypeEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String erro) {
                Message msg = Message.obtain();
                msg.what = 18;
                msg.obj = erro;
                callBackUiThread(msg);

            }
        });
    }

    /**
     * Both rows route their clicks to this activity's onClick.
     */
    private void initListener() {
        a1Rl.setOnClickListener(this);
        lechengRl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Dispatches results by code. 306 builds the lists. 315 stores the bind-check result and then
     * queries devices. 266 handles a device-list result, where arg1 is 1 from getLcDeviceList and
     * 0 from getAideviceList. 307 is the cameraIscCanAdd result and 297 is the checkUserBind
     * result. 18, 298, 308 and 267 only dismiss the dialog and show the message text.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 306:
                // The dialog is null if it was never created, so it is checked before being
                // dismissed.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                allDeviceTypeEntity = (AllDeviceTypeEntity) msg.obj;
                //创建并设置Adapter
                mVerticalAdapter = new AddListAdapter(this, allDeviceTypeEntity.getData());
                mLeftAdapter = new AddLeftListAdapter(this, allDeviceTypeEntity.getData());
                // The right list must use CenterLinearLayoutManager, because the left-tap handler
                // below only scrolls when it finds that exact type.
                CenterLinearLayoutManager linearLayoutManager= new CenterLinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                verticalRecyclerView.setHasFixedSize(true);
                verticalRecyclerView.setLayoutManager(linearLayoutManager);
                verticalRecyclerView.setAdapter(mVerticalAdapter);

                RecyclerViewNoBugLinearLayoutManager linearLayoutManager1= new RecyclerViewNoBugLinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                leftRecyclerView.setHasFixedSize(true);
                leftRecyclerView.setLayoutManager(linearLayoutManager1);
                leftRecyclerView.setAdapter(mLeftAdapter);
                // Once the right list comes to rest, the left list scrolls to the first visible
                // category and highlights it, unless a tap on the left list started the scroll.
                verticalRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                    /**
                     * 是否正在向右滑动
                     */
                    boolean isSlidingToLast = false;

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        // 滚动停止后同步左侧列表
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // 获得最后一个完全可见的index
                            int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                            //第一个可见
                            int firstItem = manager.findFirstVisibleItemPosition();

                            int totalItemCount = manager.getItemCount();
                            LogUtils.INSTANCE.i("TAG","AsxAddDeviceListActivity onScrollStateChanged()" + lastVisibleItem+"----"+newState+"----"+firstItem);
                            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                            // when nothing is visible. Math.abs turns that into 1, so a negative
                            // index never reaches the left list.
                            leftRecyclerView.smoothScrollToPosition(Math.abs(firstItem));
                            // isSlideChange is true only when the scroll came from a left-list
                            // tap. In that case the highlight is left as it is. Both branches end
                            // with the flag false, so the next scroll made by the user updates the
                            // highlight again.
                            if(isSlideChange==false) {
                                mLeftAdapter.setNowPosition(Math.abs(firstItem));
                                isSlideChange = false;
                            }else {

                                isSlideChange =false;

                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        //dx>0 表示 右滑，dx<0表示 左滑，dy>0表示 上滑，dy<0表示 下滑
                        if (dx > 0) {
                            //大于0表示，正在向右滚动
                            isSlidingToLast = true;
                        } else {
                            //小于等于0 表示停止或向左滚动
                            isSlidingToLast = false;
                        }
                    }
                });
                // position is the category index and childPosition is the model index within that
                // category. addDevice uses both to find the tapped model.
                mVerticalAdapter.setmOnItemClickListener(new OnExbandItemClickListener() {
                    @Override
                    public void onClick(View view, int position, int childPosition, int childClickMode, int groupTitle, String code) {

                        addDevice(position,childPosition);

                    }
                });
                mLeftAdapter.setmOnItemClickListener(new OnExbandItemClickListener() {
                    @Override
                    public void onClick(View view, int position, int childPosition, int childClickMode, int groupTitle, String code) {
                           // The flag is set before the scroll starts, so the idle callback can
                           // tell this programmatic scroll apart from a user drag.
                           isSlideChange = true;
                        RecyclerView.LayoutManager layoutManager = verticalRecyclerView.getLayoutManager();
                        // If the layout manager were ever swapped for another type, tapping the
                        // left list would silently do nothing.
                        if (layoutManager instanceof CenterLinearLayoutManager)
                            ((CenterLinearLayoutManager)layoutManager).smoothScrollToPosition(verticalRecyclerView, new RecyclerView.State(), position);
                    }
                });
                break;
            // msg.obj is the data string returned by swaiotDeviceIsbind. It is stored first
            // because the 266 branch reached through getAideviceList reads skyworthIsadd when the
            // type is "056".
            case 315:
                skyworthIsadd= (String) msg.obj;
                getAideviceList(dataBean.getDeviceTypeCode());
                break;
            // Handles a successful device-list query from either getLcDeviceList or
            // getAideviceList.
            case 266:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Type "010" with model "4" goes straight to room selection without looking at the
                // returned list. Every other type needs at least one existing device in that list.
                if (dataBean.getDeviceTypeCode().equals("010") && dataBean.getCode().equals("4")) {
                    Intent intent = null;
                    // get("floorList") returns null when the extra is absent, and toString would
                    // then throw, so callers pass an empty string to mean no floors. An empty
                    // value picks ChooseRoomActivity. A non-empty value picks
                    // ChooseRoomInFloorActivity and forwards the floor list.
                    if (TextUtils.isEmpty(getIntent().getExtras().get("floorList").toString())) {
                        intent = new Intent(AsxAddDeviceListActivity.this, ChooseRoomActivity.class);
                    } else {
                        intent = new Intent(AsxAddDeviceListActivity.this, ChooseRoomInFloorActivity.class);
                        intent.putExtra("floorList", getIntent().getExtras().get("floorList").toString());
                    }
                    intent.putExtra("houseTypeName", "房间选择");
                    intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                    intent.putExtra("deviceModel", dataBean.getCode());
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    startActivity(intent);
                } else {

                    // For a non-empty list, type "047" opens DeviceList4Activity and every other
                    // type opens ChooseA1AddDeviceActivity. Both receive the device list and the
                    // tapped model's fields.
                    DeviceSimpleEntity entity = (DeviceSimpleEntity) msg.obj;
                    if (entity.getData().size() != 0) {
                        Intent intent;
                        if (dataBean.getDeviceTypeCode().equals("047")) {
                            intent = new Intent(AsxAddDeviceListActivity.this, DeviceList4Activity.class);
                        } else {
                            intent = new Intent(AsxAddDeviceListActivity.this, ChooseA1AddDeviceActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dataBeanList", entity.getData());
                        intent.putExtras(bundle);
                        intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                        intent.putExtra("deviceModel", dataBean.getCode());
                        intent.putExtra("subType", dataBean.getSubType());
                        intent.putExtra("standardCodes", dataBean.getStandardCodes());
                        intent.putExtra("titleRemark", dataBean.getTitleRemark());
                        intent.putExtra("deviceName", dataBean.getName());
                        // These three extras are sent as empty strings, not left out, so the next
                        // screen always finds them.
                        intent.putExtra("ziId", "");
                        intent.putExtra("nameTag", "");
                        intent.putExtra("id", "");
                        // skyworthIsadd starts as "true", so the platform extras are added only
                        // for type "056" after the 315 branch has stored some other value.
                        if (dataBean.getDeviceTypeCode().equals("056") && !skyworthIsadd.equals("true")) {
                            intent.putExtra("platform", "skyworth_tv");
                            intent.putExtra("data", skyworthIsadd);
                        }
                        startActivity(intent);
                    } else {
                        // arg1 records which query produced the empty list: 0 means
                        // getAideviceList and 1 means getLcDeviceList. Each source shows its own
                        // toast.
                        if (msg.arg1 == 0) {
                            ToastUtil.show("暂无语音管家，无法添加该设备");
                        } else {
                            ToastUtil.show("暂无网关，无法添加该设备");
                        }
                    }
                }
                break;
            // These codes are shared failure paths from the catalogue, bind-check, can-add and
            // swaiot queries. msg.obj is always a message string for these codes.
            case 18:
            case 298:
            case 308:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);

                break;
            // This is the failure path of both device-list queries.
            case 267:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            // This is the cameraIscCanAdd result. arg1 is 1 for types "023" and "051" and 0
            // otherwise.
            case 307:
                CheckBindEntity checkBindEntity = (CheckBindEntity) msg.obj;
                // When isAdd is not "1", no further request is made and only the toast is shown.
                if (checkBindEntity.getData().getIsAdd().equals("1")) {
                    // arg1 1 opens room selection directly. arg1 0, which in practice means type
                    // "020", first calls checkUserBind, whose 297 result then sends "020" to room
                    // selection.
                    if (msg.arg1==1) {
                        Intent intent = null;
                        if (TextUtils.isEmpty(getIntent().getExtras().get("floorList").toString())) {
                            intent = new Intent(AsxAddDeviceListActivity.this, ChooseRoomActivity.class);
                        } else {
                            intent = new Intent(AsxAddDeviceListActivity.this, ChooseRoomInFloorActivity.class);
                            intent.putExtra("floorList", getIntent().getExtras().get("floorList").toString());
                        }
                        intent.putExtra("houseTypeName", "房间选择");
                        intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                        intent.putExtra("deviceModel", dataBean.getCode());
                        intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                        startActivity(intent);
                    }else {
                        checkUserBind();
                    }
                } else {
                    ToastUtil.show("暂无语音管家，无法添加该设备");
                }
                break;
            // This is the checkUserBind result.
            case 297:
                CheckBindEntity entity = (CheckBindEntity) msg.obj;
                // The login screen opens only when the status is not 1 and the token is empty. A
                // bound status with an empty token falls through and stores that empty token.
                if (entity.getData().getBindStatus() != 1 && TextUtils.isEmpty(entity.getData().getUserToken())) {
                    Intent intent = new Intent(this, LechengLoginActivity.class);
                    intent.putExtra("ziId", "123");
                    intent.putExtra("deviceAddress", "123");
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    startActivity(intent);
                    return;
                }
                // The token is stored in the Business singleton before the next screen opens, so
                // that screen can use it.
                Business.getInstance().setToken(entity.getData().getUserToken());

                // "022" first has its gateway type chosen (GatewayTypeActivity), which then opens
                // the room picker with the floor list handed on here (a missing one as empty).
                if (dataBean.getDeviceTypeCode().equals("022")) {
                    Intent intent = new Intent(AsxAddDeviceListActivity.this, GatewayTypeActivity.class);
                    intent.putExtra("floorList", getIntent().getExtras().get("floorList") == null ? "" : getIntent().getExtras().get("floorList").toString());
                    intent.putExtra("houseTypeName", "房间选择");
                    intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                    intent.putExtra("deviceModel", dataBean.getCode());
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    startActivity(intent);
                } else if (dataBean.getDeviceTypeCode().equals("020")) {
                    Intent intent = null;
                    if (TextUtils.isEmpty(getIntent().getExtras().get("floorList").toString())) {
                        intent = new Intent(AsxAddDeviceListActivity.this, ChooseRoomActivity.class);
                    } else {
                        intent = new Intent(AsxAddDeviceListActivity.this, ChooseRoomInFloorActivity.class);
                        intent.putExtra("floorList", getIntent().getExtras().get("floorList").toString());
                    }
                    intent.putExtra("houseTypeName", "房间选择");
                    intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                    intent.putExtra("deviceModel", dataBean.getCode());
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    startActivity(intent);
                } else {
                    // Types other than "022" and "020" go to code scanning. The activity's own
                    // name is passed as ziId and deviceAddress.
                    Intent intent = new Intent(AsxAddDeviceListActivity.this, ScanCodeActivity.class);
                    intent.putExtra("ziId", "AsxAddDeviceListActivity");
                    intent.putExtra("deviceAddress", "AsxAddDeviceListActivity");
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds a four-column grid with sticky group headers over the same catalogue. It reads
     * allDeviceTypeEntity, so it can only run after the 306 branch has stored it.
     */
    private void setRecycleView() {
        /*
         * 这里必须要注意使用的是GridLayoutManager，同时需要重新调整SpanSize，具体请看源码中的方法：
         * resetSpan(RecyclerView rv, GridLayoutManager layoutManager)
         * */
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        verticalRecyclerView.setLayoutManager(manager);
        decoration = PowerfulStickyDecoration.Builder.init(new PowerGroupListener() {
            // Maps a category's sort value to a header label: below 3, 3 to 8, 9 to 49, and 50 or
            // above. For example, sort 5 gives the second label. Neighbouring positions that
            // return the same name share one header, and positions past the end of the list return
            // null.
            @Override
            public String getGroupName(int position) {
                //获取组名，用于判断是否是同一组
                if (allDeviceTypeEntity.getData().size() > position) {
                    int sort = allDeviceTypeEntity.getData().get(position).getSort();
                    String s;
                    if(sort<3) {
                        s = "网关";
                    }else if(sort<9) {
                        s = "红外";
                    }else if(sort<50){
                        s = "433";
                    }else {
                        s = "大华";
                    }
                    return s;
                }
                return null;
            }

            // This repeats the same sort thresholds as getGroupName, so the header text matches
            // the grouping only while the two stay identical.
            @Override
            public View getGroupView(int position) {
                if (allDeviceTypeEntity.getData().size() > position) {
                    int sort = allDeviceTypeEntity.getData().get(position).getSort();
                    String s;
                    if(sort<3) {
                        s = "网关";
                    }else if(sort<9) {
                        s = "红外";
                    }else if(sort<50){
                        s = "433";
                    }else {
                        s = "大华";
                    }
                    // Inflates a new header view for each call, and writes the label into its
                    // tv_room_type text view.
                    View view = getLayoutInflater().inflate(R.layout.add_room_group, null, true);
                    TextView textView = view.findViewById(R.id.tv_room_type);
                    textView.setText(s);
                    return view;
                }
                return null;
            }
        }).setCacheEnable(true)
                .resetSpan(verticalRecyclerView, manager)
                //重新调整SpanSize
                .setGroupHeight(DensityUtil.dip2px(this, 40))//设置高度
                .setDivideHeight(0)
                .setGroupBackground(0xfffafafa)//背景颜色
                .setOnClickListener(new OnGroupClickListener() {
                    @Override
                    public void onClick(int i, int id) {
                        allDeviceTypeEntity.getData().size();
                    }
                })
                .build();
        verticalRecyclerView.addItemDecoration(decoration);
        verticalRecyclerView.setVisibility(View.VISIBLE);
        // This adapter replaces whatever adapter the list had, and its click listener is attached
        // again below.
        mVerticalAdapter = new AddListAdapter(this, allDeviceTypeEntity.getData());
        verticalRecyclerView.setAdapter(mVerticalAdapter);

        mVerticalAdapter.setmOnItemClickListener(new OnExbandItemClickListener() {
            @Override
            public void onClick(View view, int groupPosition, int childPosition, int childClickMode, int groupTitle, String code) {

                addDevice(groupPosition,childPosition);

            }
        });

    }

    /**
     * Resolves the tapped model and dispatches on its type code. Most types first check
     * postStatus: a value of 0 shows the coming-soon toast and stops there. Types "022", "020",
     * "056" and "000" skip that check.
     */
    private void addDevice(int groupPosition, int childPosition) {
        // The two indices come straight from the adapter click, so they must be valid for the
        // currently loaded catalogue.
        dataBean = allDeviceTypeEntity.getData().get(groupPosition).getDeviceModels().get(childPosition);
        if (!TextUtils.isEmpty(dataBean.getDeviceTypeCode())) {
            switch (dataBean.getDeviceTypeCode()) {
                // For type "023", code "1" checks whether a device can be added, code "2" queries
                // getAideviceList, and any other code queries getLcDeviceList.
                case "023":
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        if (dataBean.getCode().equals("1")) {
                            cameraIscCanAdd(dataBean.getDeviceTypeCode());
                        } else if (dataBean.getCode().equals("2")) {
                            getAideviceList(dataBean.getDeviceTypeCode());
                        } else {
                            getLcDeviceList();
                        }

                    }
                    break;
                case "011":
                case "012":
                case "013":
                case "014":
                case "016":
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        // For these types, a code other than "0", "1" or "2" starts no request and
                        // shows nothing.
                        if (dataBean.getCode().equals("1")) {
                            getLcDeviceList();
                        } else if (dataBean.getCode().equals("0") || dataBean.getCode().equals("2")) {
                            getAideviceList(dataBean.getDeviceTypeCode());
                        }
                    }

                    break;
                case "015":
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        getAideviceList(dataBean.getDeviceTypeCode());
                    }
                    break;
                case "022":
                    checkUserBind();
                    break;
                case "051":
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        cameraIscCanAdd(dataBean.getDeviceTypeCode());

                    }
                    break;
                // Type "020" goes through cameraIscCanAdd with arg1 0, which chains into
                // checkUserBind and then the "020" branch of 297.
                case "020":
                    cameraIscCanAdd(dataBean.getDeviceTypeCode());
                    break;

                case "043":
                case "044":
                case "045":
                case "025":
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        getLcDeviceList();
                    }
                    break;
                // The bind check runs first, so skyworthIsadd is set before the device query that
                // the 315 branch starts.
                case "056":
                    swaiotDeviceIsbind(dataBean.getDeviceTypeCode());
                    break;
                case "008":
                case "018":
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        // An empty version list queries devices directly. Otherwise the whole
                        // model is passed on for a version to be picked.
                        if (dataBean.getVersionList().size() == 0) {
                            getAideviceList(dataBean.getDeviceTypeCode());
                        } else {
                            Intent intent = new Intent(AsxAddDeviceListActivity.this, ChooseVersionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dataBeanList", dataBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    break;
                case "024":
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        if (dataBean.getCode().equals("0")) {
                            getLcDeviceList();
                        } else {
                            getAideviceList(dataBean.getDeviceTypeCode());
                        }
                    }
                    break;
                // Type "000" goes straight to room selection and forwards settings from the
                // model's software map.
                case "000":
                    Intent intent=null;
                    if (TextUtils.isEmpty(getIntent().getExtras().get("floorList").toString())) {
                        intent = new Intent(AsxAddDeviceListActivity.this, ChooseRoomActivity.class);
                    } else {
                        intent = new Intent(AsxAddDeviceListActivity.this, ChooseRoomInFloorActivity.class);
                        intent.putExtra("floorList", getIntent().getExtras().get("floorList").toString());
                    }
                    Map<String, Object> softwareMap = dataBean.getSoftwareMap();
                    Object apNet = null;
                    if (softwareMap != null) {
                        apNet = softwareMap.get("apNet");
                    }
                    // apNet is true only when the key is present and holds true. A value that is
                    // not a Boolean would throw ClassCastException on the cast.
                    intent.putExtra("apNet", apNet != null && (boolean) apNet);
                    intent.putExtra("houseTypeName", "房间选择");
                    if (softwareMap != null && softwareMap.get("netSetMethod") != null) {
                        // netSetMethod is forwarded only when it is a List. The unchecked cast
                        // assumes its elements are strings.
                        if (softwareMap.get("netSetMethod") instanceof List) {
                            intent.putStringArrayListExtra("netSetMethod", new ArrayList<>((List<String>) softwareMap.get("netSetMethod")));
                        }
                    }
                    intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                    intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                    intent.putExtra("deviceModel", dataBean.getCode());
                    intent.putExtra("titleRemark", dataBean.getTitleRemark());
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    startActivity(intent);
                    break;
                // Any type code not listed above uses the postStatus check followed by
                // getAideviceList.
                default:
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        getAideviceList(dataBean.getDeviceTypeCode());
                    }
                    break;
            }
        }else{
            // A model with an empty type code gets the same coming-soon toast as one with
            // postStatus 0.
            ToastUtil.show("敬请期待！");
        }
    }

    /**
     * Queries the third-party device list and answers with 266 and arg1=1, or with 267 on failure.
     * The method is synchronized on the activity.
     */
    private synchronized void getLcDeviceList() {
        initLoadDialog();
        HashMap<String, String> requestParam = new HashMap<>();
        // houseId comes from shared preferences, with "" as the default, not from the intent extra
        // that other helpers read.
        requestParam.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // The device type sent is always "022", whichever model was tapped.
        requestParam.put("deviceType", "022");
        NetWorkUtil.instans().requestPostByAsynewApi("thirdDevice/findDevices?", requestParam, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("findDevices", "onSuccess()" + response);
                DeviceSimpleEntity entity = JSON.parseObject(response, DeviceSimpleEntity.class);
                if (Integer.parseInt(String.valueOf(entity.getFlag())) == 1) {
                    Message msg = Message.obtain();
                    msg.what = 266;
                    msg.obj = entity;
                    msg.arg1=1;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 267;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String erro) {
                Message msg = Message.obtain();
                msg.what = 267;
                msg.obj = erro;
                callBackUiThread(msg);

            }
        });
    }

    /**
     * Queries the existing devices for the tapped model and answers with 266 and arg1=0, or with
     * 267. It reads dataBean.getStandardCodes(), so dataBean must already be set.
     */
    private void getAideviceList(final String deviceType) {
        initLoadDialog();
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        requestParam.put("standardCodes", dataBean.getStandardCodes());
        requestParam.put("deviceType", deviceType);
        NetWorkUtil.instans().requestGetByAsy("device/aiDevice/list?", requestParam, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                DeviceSimpleEntity entity = JSON.parseObject(response, DeviceSimpleEntity.class);
                if (Integer.parseInt(String.valueOf(entity.getFlag())) == 1) {
                    Message msg = Message.obtain();
                    msg.what = 266;
                    msg.obj = entity;
                    msg.arg1=0;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 267;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String erro) {
                Message msg = Message.obtain();
                msg.what = 267;
                msg.obj = erro;
                callBackUiThread(msg);

            }
        });
    }

    /**
     * Asks whether a device may be added for the house. It shows no loading dialog, and it encodes
     * the model type in arg1 so the 307 branch can choose between room selection and
     * checkUserBind.
     */
    private void cameraIscCanAdd(final String deviceType) {
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("houseId", getIntent().getExtras().get("houseId").toString());
        NetWorkUtil.instans().requestGetByAsy("thirdDevice/isAdd?", reqMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("cameraIscCanAdd", "onSuccess()" + response);
                CheckBindEntity checkBindEntity = JSON.parseObject(response, CheckBindEntity.class);
                if (Integer.parseInt(String.valueOf(checkBindEntity.getFlag())) == 1) {
                    Message msg = Message.obtain();
                    msg.what = 307;
                    msg.obj = checkBindEntity;
                    // Only "023" and "051" get arg1 1. Every other caller, currently "020", gets
                    // 0.
                    if (deviceType.equals("023")||deviceType.equals("051")){
                        msg.arg1=1;
                    }else {
                        msg.arg1=0;
                    }
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 308;
                    msg.obj = checkBindEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String erro) {
                Message msg = Message.obtain();
                msg.what = 308;
                msg.obj = erro;
                callBackUiThread(msg);

            }
        });
    }
    /**
     * Checks the bind state with no parameters. On flag 1 it passes the response data string to
     * 315, which then starts getAideviceList. Both failure paths post 308.
     */
    private void swaiotDeviceIsbind(final String deviceType) {
        HashMap<String, String> reqMap = new HashMap<>();
        NetWorkUtil.instans().requestGetByAsy("swaiot/device/isBind?", reqMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("swaiotDeviceIsbind", "onSuccess()" + response);
                SimpleEntty simpleEntty = JSON.parseObject(response, SimpleEntty.class);
                if (Integer.parseInt(String.valueOf(simpleEntty.getFlag())) == 1) {
                    Message msg = Message.obtain();
                    msg.what = 315;
                    msg.obj = simpleEntty.getData();
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 308;
                    msg.obj = simpleEntty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String erro) {
                Message msg = Message.obtain();
                msg.what = 308;
                msg.obj = erro;
                callBackUiThread(msg);

            }
        });
    }


    /**
     * Checks the user's third-party binding for the house. The result goes to 297 on flag 1 and to
     * 298 otherwise. Both callers come from paths that have already set dataBean.
     */
    private void checkUserBind() {
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("houseId", getIntent().getExtras().get("houseId").toString());
        NetWorkUtil.instans().requestPostByAsynewApi("thirdDevice/checkUserBind?", reqMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("checkUserBind", "onSuccess()" + response);
                CheckBindEntity checkBindEntity = JSON.parseObject(response, CheckBindEntity.class);
                if (Integer.parseInt(String.valueOf(checkBindEntity.getFlag())) == 1) {
                    Message msg = Message.obtain();
                    msg.what = 297;
                    msg.obj = checkBindEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 298;
                    msg.obj = checkBindEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String erro) {
                Message msg = Message.obtain();
                msg.what = 298;
                msg.obj = erro;
                callBackUiThread(msg);

            }
        });

    }

    /**
     * Reuses a single dialog for every request. Any exception thrown while creating or showing it
     * is printed and swallowed, so the request still goes ahead.
     */
    private void initLoadDialog() {
        try {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
            }
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
