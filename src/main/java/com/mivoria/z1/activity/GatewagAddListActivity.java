/*
 * Lists the device categories and models fetched from the server and, when the user taps a model,
 * picks which screen opens next to add it. getDevicemodelList loads the list; every network
 * callback wraps its result in a Message whose what code callBackUiThread switches on. A tap runs
 * addDevice, which stores the chosen model in dataBean and starts one of four requests. Their
 * replies come back as codes 266/267, 297/298 or 307/308, and the handlers read dataBean and the
 * launching intent's "houseId" and "floorList" extras to build the next Intent.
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
import com.mivoria.z1.database.entity.entity4.CheckBindEntity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.AllDeviceTypeEntity;
import com.mivoria.z1.devicea2.safedevice.ScanCodeActivity;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.ChooseA1AddDeviceActivity;
import com.mivoria.z1.version5.ChooseRoomActivity;
import com.mivoria.z1.version5.adapter.AddListAdapter;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

/**
 * The launching intent must carry non-null "houseId" and, for the room-choice paths, "floorList"
 * extras, because the branches call toString on them and would throw a NullPointerException if a
 * key were missing.
 */
public class GatewagAddListActivity extends BaseActivity {

    private TitleView mTitleView;
    private RecyclerView verticalRecyclerView;
    private RelativeLayout a1Rl,lechengRl;
    private AddListAdapter mVerticalAdapter;
    /**
     * Filled when message 306 arrives; addDevice and setRecycleView index into its data list, so
     * the list adapter is only built after this is set.
     */
    private AllDeviceTypeEntity allDeviceTypeEntity;
    /**
     * Created on first use by initLoadDialog and reused after that; messages 266 and 267 dismiss
     * it.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * The model chosen by the latest tap. The 266 and 297 handlers and getAideviceList read it
     * after their replies arrive, so a second tap before a reply makes that reply act on the newer
     * model.
     */
    private AllDeviceTypeEntity.DataBean.DeviceModelsBean dataBean;
    private PowerfulStickyDecoration decoration;

    /**
     * Logs the event text and closes the screen whatever the text says.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msg);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_add_device_list);
        initView();
        initListener();
    }

    /**
     * Binds the views, sets the back arrow to close the screen, and ends by requesting the model
     * list, so the list stays empty until message 306 is handled.
     */
    private void initView() {
        verticalRecyclerView = findViewById(R.id.vertical_RecyclerView);
        a1Rl = findViewById(R.id.rl_a1);
        lechengRl = findViewById(R.id.rl_lecheng);

        mTitleView = findViewById(R.id.title_asx_add_device);
        mTitleView.setHead(R.string.add_device);
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.clearBackGroud();
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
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

        getDevicemodelList();
    }

    /**
     * 获取所有设备类型型号列表
     */
    private void getDevicemodelList() {
        // Sends a GET with no parameters. A reply with flag 1 posts 306 carrying the parsed
        // entity, any other flag posts nothing, and a transport failure posts 18 with the error
        // text, which is shown as a toast.
        NetWorkUtil.instans().requestGetByAsy("device/devicemodel/category/list?", new HashMap<String, String>(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                AllDeviceTypeEntity allDeviceTypeEntity = JSON.parseObject(respone, AllDeviceTypeEntity.class);
                if (1 == allDeviceTypeEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 306;
                    message.obj = allDeviceTypeEntity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 18;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    private void initListener() {
        // Both rows send their clicks to this activity's onClick.
        a1Rl.setOnClickListener(this);
        lechengRl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 306:
                // Each 306 message rebuilds the adapter and a vertical linear layout. The
                // adapter's click gives groupPosition, the category index, and childPosition, the
                // model index within that category, and both go straight to addDevice.
                allDeviceTypeEntity = (AllDeviceTypeEntity) msg.obj;
                mVerticalAdapter = new AddListAdapter(GatewagAddListActivity.this, allDeviceTypeEntity.getData());
                RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(GatewagAddListActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                verticalRecyclerView.setHasFixedSize(true);
                verticalRecyclerView.setLayoutManager(layoutManager);
                verticalRecyclerView.setAdapter(mVerticalAdapter);
                mVerticalAdapter.setmOnItemClickListener(new OnExbandItemClickListener() {
                    @Override
                    public void onClick(View view, int groupPosition, int childPosition, int childClickMode, int groupTitle, String code) {
                        addDevice(groupPosition,childPosition);
                    }
                });

                break;
            case 18:

                ToastUtil.show((String) msg.obj);

                break;
            case 266:
                // The dialog exists only if initLoadDialog ran earlier.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    this.mLoadingDialog.dismiss();
                }
                    // A model with type code "010" and code "4" goes straight to room selection
                    // and ignores the returned list; every other model needs a non-empty list to
                    // go on.
                    if (dataBean.getDeviceTypeCode().equals("010")&&dataBean.getCode().equals("4")){
                        Intent intent = null;
                        // An empty floorList string opens ChooseRoomActivity; a non-empty one
                        // opens ChooseRoomInFloorActivity and forwards the string.
                        if (TextUtils.isEmpty(getIntent().getExtras().get("floorList").toString())){//楼层为空
                            intent = new Intent(GatewagAddListActivity.this, ChooseRoomActivity.class);
                        }else{//楼层不为空
                            intent = new Intent(GatewagAddListActivity.this, ChooseRoomInFloorActivity.class);
                            intent.putExtra("floorList",getIntent().getExtras().get("floorList").toString());
                        }
                        intent.putExtra("houseTypeName","房间选择");
                        intent.putExtra("deviceType",dataBean.getDeviceTypeCode());
                        intent.putExtra("deviceModel",dataBean.getCode());
                        intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                        startActivity(intent);

                    }else{
                        // obj is the entity posted by getLcDeviceList (arg1 1) or getAideviceList
                        // (arg1 0); its device list is handed on as a Serializable extra.
                        DeviceSimpleEntity deviceSimpleEntity = (DeviceSimpleEntity) msg.obj;
                        if (deviceSimpleEntity.getData().size() != 0) {
                            Intent intent = new Intent(GatewagAddListActivity.this, ChooseA1AddDeviceActivity.class);
                            Bundle args = new Bundle();
                            args.putSerializable("dataBeanList", deviceSimpleEntity.getData());
                            intent.putExtras(args);
                            intent.putExtra("deviceType", dataBean.getDeviceTypeCode());
                            intent.putExtra("deviceModel", dataBean.getCode());
                            intent.putExtra("subType", dataBean.getSubType());
                            startActivity(intent);
                        } else if (msg.arg1 == 0) {
                            ToastUtil.show("暂无语音管家，无法添加该设备");
                        } else {
                            ToastUtil.show("暂无网关，无法添加该设备");
                        }
                    }


                break;
            case 267:
                // Code 267 comes from a flag other than 1 or a failed request in either list call;
                // it closes the loading dialog and shows the text in obj when there is one.
                if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing()) {
                    this.mLoadingDialog.dismiss();
                }
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    ToastUtil.show((String) msg.obj);
                }
                break;

            case 297:
                CheckBindEntity checkBindEntity = (CheckBindEntity) msg.obj;
                // The account counts as bound when bindStatus is 1 or a non-empty user token came
                // back. The token is stored in the Business singleton before any screen is
                // started.
                if (checkBindEntity.getData().getBindStatus() == 1 || !TextUtils.isEmpty(checkBindEntity.getData().getUserToken())) {
                    Business.getInstance().setToken(checkBindEntity.getData().getUserToken());
                    // Only type codes "022" and "020" reach checkUserBind from addDevice, and both
                    // lead here to room selection with the same extras as the 266 path.
                    if (dataBean.getDeviceTypeCode().equals("022") ||
                            dataBean.getDeviceTypeCode().equals("020")) {

                        Intent intent = null;
                        if (TextUtils.isEmpty(getIntent().getExtras().get("floorList").toString())){//楼层为空
                            intent = new Intent(GatewagAddListActivity.this, ChooseRoomActivity.class);
                        }else{//楼层不为空
                            intent = new Intent(GatewagAddListActivity.this, ChooseRoomInFloorActivity.class);
                            intent.putExtra("floorList",getIntent().getExtras().get("floorList").toString());
                        }
                        intent.putExtra("houseTypeName","房间选择");
                        intent.putExtra("deviceType",dataBean.getDeviceTypeCode());
                        intent.putExtra("deviceModel",dataBean.getCode());
                        intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(GatewagAddListActivity.this, ScanCodeActivity.class);
                        intent.putExtra("ziId", "AsxAddDeviceListActivity");
                        intent.putExtra("deviceAddress", "AsxAddDeviceListActivity");
                        intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                        intent.putExtra("deviceType",dataBean.getDeviceTypeCode());
                        startActivity(intent);
                    }
                } else {
                    // When not bound, the login screen opens with the house id, and the add flow
                    // starts over from there.
                    Intent intent = new Intent(GatewagAddListActivity.this, LechengLoginActivity.class);
                    intent.putExtra("ziId", "123");
                    intent.putExtra("deviceAddress", "123");
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    startActivity(intent);
                }
                break;
            case 298:
                ToastUtil.show((String) msg.obj);
                break;
            // Code 307 comes only from cameraIscCanAdd, so type "020" makes two requests in a row
            // (isAdd, then checkUserBind) before 297 arrives; an isAdd value other than "1" stops
            // with a toast.
            case 307://返回是否可以添加
                CheckBindEntity isAdd = (CheckBindEntity) msg.obj;
                if (isAdd.getData().getIsAdd().equals("1")) {
                    checkUserBind();//获取乐橙token
                } else {
                    ToastUtil.show("暂无语音管家，无法添加该设备");
                }
                break;
            case 308:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /**
     * Builds a 4-column grid whose sticky group headers come from each category's sort value. The
     * decoration is added before the adapter is set, and allDeviceTypeEntity must already be
     * loaded.
     */
    private void setRecycleView() {

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        verticalRecyclerView.setLayoutManager(layoutManager);
        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        //获取组名，用于判断是否是同一组
                        if (allDeviceTypeEntity.getData().size() > position) {
                            // The sort value is bucketed into a header name, for example sort 2
                            // gives "网关", 5 gives "红外", 20 gives "433" and 60 gives "大华".
                            // Positions past the end of the data return null.
                            int i = allDeviceTypeEntity.getData().get(position).getSort();
                            if (i < 3) {
                                return "网关";
                            } else if (i < 9) {
                                return "红外";
                            } else if (i < 50) {
                                return "433";
                            } else {
                                return "大华";
                            }
                        } else
                            return null;
                    }

                    @Override
                    public View getGroupView(int position) {
                        //获取自定义的组View
                        if (allDeviceTypeEntity.getData().size() > position) {

                            // Uses the same thresholds as getGroupName, so the label drawn and the
                            // grouping key stay in step only if both are changed together.
                            int i = allDeviceTypeEntity.getData().get(position).getSort();
                            String typeName;
                            if (i < 3) {
                                typeName = "网关";
                            } else if (i < 9) {
                                typeName = "红外";
                            } else if (i < 50) {
                                typeName = "433";
                            } else {
                                typeName = "大华";
                            }
                            // Inflates the header layout with no parent and writes the bucket name
                            // into its text view.
                            View view = getLayoutInflater().inflate(R.layout.add_room_group, null, true);
                            TextView textView = view.findViewById(R.id.tv_room_type);
                            textView.setText(typeName);
                            return view;
                        } else {
                            return null;
                        }
                    }
                }).setCacheEnable(true)
                .resetSpan(verticalRecyclerView, layoutManager)
                .setGroupHeight(DensityUtil.dip2px(this, 40))
                .setDivideHeight(0)
                .setGroupBackground(Color.parseColor("#FAFAFA"))
                .setOnClickListener(new OnGroupClickListener() {
                    @Override
                    public void onClick(int i, int id) {
                        int size = allDeviceTypeEntity.getData().size();
                    }
                })
                .build();
        verticalRecyclerView.addItemDecoration(decoration);
        verticalRecyclerView.setVisibility(View.VISIBLE);
        // The adapter and click routing are the same as in the 306 handler; only the layout
        // manager and the header decoration differ.
        mVerticalAdapter = new AddListAdapter(GatewagAddListActivity.this, allDeviceTypeEntity.getData());
        verticalRecyclerView.setAdapter(mVerticalAdapter);
        mVerticalAdapter.setmOnItemClickListener(new OnExbandItemClickListener() {
            @Override
            public void onClick(View view, int groupPosition, int childPosition, int childClickMode, int groupTitle, String code) {
                addDevice(groupPosition,childPosition);
            }
        });


    }



    /**
     * position picks the category and childPosition the model inside it; either one out of range
     * throws. An empty type code only shows a toast, and any other code is routed by the switch
     * below.
     */
    private void addDevice(int position,int childPosition){
        dataBean = allDeviceTypeEntity.getData().get(position).getDeviceModels().get(childPosition);
        if (TextUtils.isEmpty(dataBean.getDeviceTypeCode())) {
            ToastUtil.show("敬请期待！");
        } else {
            switch (dataBean.getDeviceTypeCode()) {
                // Type "000" needs no server check and opens room selection directly, also
                // forwarding the model's titleRemark.
                case "000":
                    Intent intent = null;
                    if (TextUtils.isEmpty(getIntent().getExtras().get("floorList").toString())){//楼层为空
                        intent = new Intent(this, ChooseRoomActivity.class);
                    }else{//楼层不为空
                        intent = new Intent(this, ChooseRoomInFloorActivity.class);
                        intent.putExtra("floorList",getIntent().getExtras().get("floorList").toString());
                    }
                    intent.putExtra("houseTypeName","房间选择");
                    intent.putExtra("deviceType",dataBean.getDeviceTypeCode());
                    intent.putExtra("deviceModel",dataBean.getCode());
                    intent.putExtra("titleRemark", dataBean.getTitleRemark());
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    startActivity(intent);
                    break;
                case "011":
                case "012":
                case "013":
                case "014":
                case "015":
                case "016":
                    // A postStatus of 0 blocks these types with a toast. Otherwise code "1" loads
                    // the third-party list and code "0" loads the product list; any other code
                    // does nothing.
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else if (dataBean.getCode().equals("1")) {
                        getLcDeviceList();
                    } else if (dataBean.getCode().equals("0")) {
                        getAideviceList(dataBean.getDeviceTypeCode());
                    }
                    break;
                // These types always use the third-party list once postStatus is non-zero,
                // whatever the model code.
                case "023":
                case "024":
                case "025":
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        getLcDeviceList();
                    }
                    break;
                // "022" goes straight to the bind check, while "020" first asks whether the house
                // may add one.
                case "022":
                    checkUserBind();
                    break;
                case "020":
                    cameraIscCanAdd();
                    break;
                // Any other type code with a non-zero postStatus loads the product list filtered
                // by that type code.
                default:
                    if (dataBean.getPostStatus() == 0) {
                        ToastUtil.show("敬请期待！");
                    } else {
                        getAideviceList(dataBean.getDeviceTypeCode());
                    }
                    break;
            }
        }
    }

    /**
     * 获取第三方设备列表
     */
    private synchronized void getLcDeviceList() {
        initLoadDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("deviceModel", "0");
        map.put("deviceType", "022");
        NetWorkUtil.instans().requestPostByAsynewApi("thirdDevice/findDevices?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("findDevices", "onSuccess()" + respone);
                DeviceSimpleEntity deviceSimpleEntity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                if (1 == deviceSimpleEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 266;
                    message.obj = deviceSimpleEntity;
                    message.arg1 = 1;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 267;
                    message.obj = deviceSimpleEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 267;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    /**
     * 获取阿希物产品列表
     */
    private void getAideviceList(String deviceTypeCode) {
        // Reads standardCodes from dataBean, so addDevice must have set it. Success posts 266 with
        // arg1 0; a flag other than 1 or a failure posts 267 and closes the dialog.
        initLoadDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("standardCodes", dataBean.getStandardCodes());
        map.put("deviceType", deviceTypeCode);
        NetWorkUtil.instans().requestGetByAsy("device/aiDevice/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                DeviceSimpleEntity deviceSimpleEntity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                if (1 == deviceSimpleEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 266;
                    message.obj = deviceSimpleEntity;
                    message.arg1 = 0;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 267;
                    message.obj = deviceSimpleEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 267;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }


    /**
     * 获取摄像头是否可以添加
     */
    private void cameraIscCanAdd() {
        // Shows no loading dialog. A reply with flag 1 posts 307, any other flag posts nothing,
        // and a failure posts 308, which is shown as a toast.
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", getIntent().getExtras().get("houseId").toString());
        NetWorkUtil.instans().requestGetByAsy("thirdDevice/isAdd?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("cameraIscCanAdd", "onSuccess()" + respone);
                CheckBindEntity isAdd = JSON.parseObject(respone, CheckBindEntity.class);
                if (1 == isAdd.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 307;
                    message.obj = isAdd;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 308;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }

    /**
     * 判断乐橙用户是否绑定无线网络摄像头
     */
    private void checkUserBind() {
        // Posts the intent's houseId. Flag 1 leads to 297, any other flag posts nothing, and a
        // failure posts 298 with the error text.
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", getIntent().getExtras().get("houseId").toString());
        NetWorkUtil.instans().requestPostByAsynewApi("thirdDevice/checkUserBind?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("checkUserBind", "onSuccess()" + respone);
                CheckBindEntity checkBindEntity = JSON.parseObject(respone, CheckBindEntity.class);
                if (1 == checkBindEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 297;
                    message.obj = checkBindEntity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 298;
                message.obj = error;
                callBackUiThread(message);
            }
        });
    }




    /**
     * 初始化加载框
     */
    private void initLoadDialog() {
        // One dialog instance serves every request, so repeated calls just show the same dialog
        // again.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

}
