/*
 * Shows the sub-devices handed over in the intent, lets the user trigger test commands on each
 * row, edit a row's address, type or name in other screens, and finally register the chosen device
 * with the server. The list passed in is copied, given default light entries and shared with
 * FskClothesAdapter, so edits made here show after notifyDataSetChanged. Row callbacks record the
 * touched position in modifyPosition and modifyChildPosition, which onActivityResult and subsetAdd
 * later read. Tapping a row's select control fills yblDevices and sets body's tmpId. The confirm
 * action then posts body to subset/add, and a flag of 1 leads to the device control screen.
 */
package com.mivoria.z1.version5.clotheshanger;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.light.ModifyLightTypeActivity;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FskListActivity extends BaseActivity {


    //列表
    private SwipeMenuRecyclerView mRecyclerView;
    /**
     * Built in initView over the same list object as mNettyEntities, so in-place changes to
     * entities only need notifyDataSetChanged, not a new adapter.
     */
    private FskClothesAdapter mLightAdapter;
    //model
    private List<YblEntity> mNettyEntities = new ArrayList<>();
    /**
     * Request body for subset/add. Its tmpId is overwritten each time a row is selected, so the
     * last selected row's tmpId is what gets registered.
     */
    private BaseVersion5Entity.DataBean body;
    /**
     * Read from the same "body" extra as body but used only for subset/test. Its tmpId is switched
     * to the tapped row before every test request.
     */
    private BaseVersion5Entity.DataBean bodyTest;
    //list
    private List<YblEntity> yblDevices = new ArrayList<>();
    // loading弹出框
    private LoadingDialog mLoadingDialog;
    //deviceType
    private String deviceType = "CLOTHES_HANGER";

    private TitleView mTitleView;
    private TextView tv_air_declare;
    private Button nextButton;
    /**
     * Row index last touched in onVoiceClick. It stays 0 until then, so results and the "008"
     * subtype in subsetAdd fall back to row 0, child 0.
     */
    private int modifyPosition;
    private int modifyChildPosition;
    /**
     * Starts from the "deviceAddress" extra and is replaced when a 1009 result carries an
     * addressId. subsetAdd sends whatever value it holds at that moment.
     */
    private String deviceAddress;

    /**
     * The dialog is created once and reused, and every call shows it again. Only the 291 and 292
     * branches of callBackUiThread dismiss it.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybl_light_list);
        // Called for its side effect. The returned instance is not kept.
        NettyClient.getInstance();
        // initView must run first, because initListener attaches to nextButton and mLightAdapter,
        // which initView creates.
        initView();
        initListener();
    }

    private void initView() {
        // getExtras() must be non-null here. If no "deviceType" extra is given, the field keeps
        // its default "CLOTHES_HANGER", which takes the final else branches below.
        if (getIntent().getExtras().get("deviceType") != null) {
            deviceType = getIntent().getExtras().get("deviceType").toString();
        }
        body = (BaseVersion5Entity.DataBean) getIntent().getSerializableExtra("body");
        bodyTest = JSON.parseObject(JSONObject.toJSONString(body), BaseVersion5Entity.DataBean.class);
        nextButton = findViewById(R.id.bt_restart_config);
        tv_air_declare = findViewById(R.id.tv_air_declare);
        tv_air_declare.setText("尝试以下按钮是否可用，并选择位置");
        // Must be read before setInitAddressAndType on the next lines, which copies this address
        // into every light entry. Unlike deviceType, this extra has no null check and must be
        // present.
        deviceAddress = getIntent().getExtras().get("deviceAddress").toString();
        mNettyEntities = (List<YblEntity>) getIntent().getSerializableExtra("mNettyEntities");
        // Wraps the received list in a new ArrayList owned by this activity. The YblEntity objects
        // themselves are the same ones, not copies.
        mNettyEntities = new ArrayList<YblEntity>(mNettyEntities);
        setInitAddressAndType(mNettyEntities);
        mTitleView = (TitleView) findViewById(R.id.title_air_list);
        // The header text depends only on the deviceType code. Any code not listed, including the
        // default, gets the last text.
        if (deviceType.equals("040")) {
            mTitleView.setHead("添加温控系统");
        } else if (deviceType.equals("049")) {
            mTitleView.setHead("添加新风系统");
        } else if (deviceType.equals("050")) {
            mTitleView.setHead("添加地暖系统");
        } else if (deviceType.equals("008")) {
            mTitleView.setHead("添加设备");
        } else if (deviceType.equals("052")) {
            mTitleView.setHead("添加阀门控制器");
        } else if (deviceType.equals("053")) {
            mTitleView.setHead("添加安防机械手");
        } else if (deviceType.equals("058")) {
            mTitleView.setHead("添加沙发");
        } else {
            mTitleView.setHead("添加智能晾衣机");
        }
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setHeadFuntionTxtAndSise16("确定");
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                // Confirm only proceeds once onLightOpenCloseClick has added at least one row.
                // Otherwise a prompt is shown, chosen by deviceType.
                if (yblDevices.size() > 0) {
                    subsetAdd();
                } else {
                    if (deviceType.equals("040")) {
                        ToastUtil.show("请选择温控系统");
                    } else if (deviceType.equals("049")) {
                        ToastUtil.show("请选择新风系统");
                    } else if (deviceType.equals("050")) {
                        ToastUtil.show("请选择地暖系统");
                    } else {
                        ToastUtil.show("请选择设备");
                    }
                }
            }

            @Override
            public void onFunctionText() {

            }
        });
        mLightAdapter = new FskClothesAdapter(this, mNettyEntities, false, deviceType);
        mRecyclerView = findViewById(R.id.smr_child_device_list);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
        mRecyclerView.setHasFixedSize(true);
        // With a cache size of 0 no off-screen row views are kept, so rows are rebound from
        // mNettyEntities whenever they scroll back in.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mLightAdapter);

        // The bottom button is hidden and disabled, leaving the title's function text as the
        // visible confirm action. Its click listener is still registered in initListener.
        nextButton.setVisibility(View.GONE);
        nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
    }

    /**
     * Replaces each entity's lights with fresh entries addressed to deviceAddress with lightType
     * 0. An entity with getLightCount() == 2 gets two entries; any other count, including 0 or 3,
     * gets exactly one. For example, counts [2, 1] give lights of sizes [2, 1].
     */
    private void setInitAddressAndType(List<YblEntity> mNettyEntities) {
        List<YblEntity.LightsBean> lightsBeanList;
        for (int i = 0; i < mNettyEntities.size(); i++) {
            lightsBeanList = new ArrayList<>();
            // Any earlier lights list on the entity is discarded, because setLights below receives
            // a new list.
            if (mNettyEntities.get(i).getLightCount() == 2) {
                YblEntity.LightsBean light1 = new YblEntity.LightsBean();
                light1.setAddressId(deviceAddress);
                light1.setLightType(0);
                lightsBeanList.add(light1);
                YblEntity.LightsBean light2 = new YblEntity.LightsBean();
                light2.setAddressId(deviceAddress);
                light2.setLightType(0);
                lightsBeanList.add(light2);
            } else {
                YblEntity.LightsBean light = new YblEntity.LightsBean();
                light.setAddressId(deviceAddress);
                light.setLightType(0);
                lightsBeanList.add(light);
            }
            mNettyEntities.get(i).setLights(lightsBeanList);
        }
    }

    private void initListener() {
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (yblDevices.size() > 0) {
                    subsetAdd();
                } else {
                    if (deviceType.equals("040")) {
                        ToastUtil.show("请选择温控系统");
                    } else if (deviceType.equals("049")) {
                        ToastUtil.show("请选择新风系统");
                    } else if (deviceType.equals("050")) {
                        ToastUtil.show("请选择地暖系统");
                    } else {
                        ToastUtil.show("请选择设备");
                    }
                }
            }
        });
        mLightAdapter.setOnItemLightClickListener(new FskClothesAdapter.OnItemLightClickListener() {
            @Override
            public void onLearnLightClick(int position, int isType, int childPosition) {
                // Points bodyTest at the tapped row so the test command reaches that sub-device.
                // This happens even when isType is neither 0 nor 1, in which case no request is
                // sent.
                bodyTest.setTmpId(mNettyEntities.get(position).getTmpId());
                switch (isType) {
                    case 1:
                        ShakeUtil.setShake();
                        // The listed codes use power and poweroff. Every other type, including the
                        // default clothes hanger, uses down for isType 1 and up for isType 0.
                        if (deviceType.equals("040") || deviceType.equals("049") || deviceType.equals("050") || deviceType.equals("052") || deviceType.equals("053") || deviceType.equals("058")) {
                            subsetTest("power");
                        } else {
                            subsetTest("down");
                        }
                        break;
                    case 0:
                        ShakeUtil.setShake();
                        if (deviceType.equals("040") || deviceType.equals("049") || deviceType.equals("050") || deviceType.equals("052") || deviceType.equals("053") || deviceType.equals("058")) {
                            subsetTest("poweroff");
                        } else {
                            subsetTest("up");
                        }
                        break;
                }
            }

            @Override
            public void onLightOpenCloseClick(int position, int isOpenClose) {
                // Rows without a tmpId are ignored. Each accepted call appends the entity and
                // moves body's tmpId to that row, so only the latest one reaches subset/add.
                if (mNettyEntities.get(position).getTmpId() != null) {
                    body.setTmpId(mNettyEntities.get(position).getTmpId());
                    yblDevices.add(mNettyEntities.get(position));
                }
            }

            @Override
            public void onVoiceClick(int position, int isSelect, int childPosition) {
                // Stored before any branch so onActivityResult knows which row and light the
                // result belongs to. This happens even when the type screen is skipped for codes
                // other than "008".
                modifyPosition = position;
                modifyChildPosition = childPosition;
                if (isSelect == 2) {
                    if (!deviceType.equals("008")) {
                        return;
                    }
                    Intent it = new Intent(FskListActivity.this, ModifyLightTypeActivity.class);
                    //deviceName
                    if (mNettyEntities.get(position).getLights().get(childPosition).getDeviceName().isEmpty()) {
                        it.putExtra("deviceName", "灯光");
                    } else {
                        it.putExtra("deviceName", mNettyEntities.get(position).getLights().get(childPosition).getDeviceName());
                    }
                    it.putExtra("lightType", mNettyEntities.get(position).getLights().get(childPosition).getLightType());
                    it.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                    it.putExtra("deviceType", "008");
                    it.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                    // Both screens use request code 1009, so their results are handled in the same
                    // case of onActivityResult.
                    startActivityForResult(it, 1009);
                } else {
                    Intent intent = new Intent(FskListActivity.this, ModifyRoomActivity.class);
                    intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                    intent.putExtra("addressId", deviceAddress);
                    startActivityForResult(intent, 1009);
                }
            }
        });

    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // On success the response's data supplies the id and addressId for the control screen,
            // and the activity finishes so it does not stay on the back stack.
            case 291:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                BaseVersion5Entity yblEntity = (BaseVersion5Entity) msg.obj;
                // An event is posted on the default bus before navigation, for subscribers
                // elsewhere to react to.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                //进入设备管理界面
                Intent intent = null;
                // The target activity depends on AppIdUtil.isBaseZhiKong(); the extras passed are
                // the same either way.
                if (AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(this, DeviceControlByRoomActivity.class);
                } else {
                    intent = new Intent(this, DeviceControlActivity.class);
                }
                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                intent.putExtra("id", yblEntity.getData().getId());
                intent.putExtra("addressId", yblEntity.getData().getAddressId());
                startActivity(intent);
                finish();
                break;
            case 292:
                // On failure the loading dialog is closed. msg.obj, the server message or failure
                // text, is not read here.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 250:
                // Updates the type and address of the remembered row and light. A result without
                // lightType is ignored.
                if (data != null && data.getExtras().get("lightType") != null) {
                    int lightType = Integer.parseInt(data.getExtras().get("lightType").toString());
                    String addressId = data.getExtras().get("addressId").toString();
                    mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).setLightType(lightType);
                    mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).setAddressId(addressId);
                    mLightAdapter.notifyDataSetChanged();
                }

                break;
            case 1009:
                // The three blocks below are independent, so one result can apply several updates.
                // An addressId also replaces deviceAddress, which subsetAdd sends for the whole
                // add, not just this row.
                if (data != null && data.getExtras().get("addressId") != null) {
                    deviceAddress = data.getExtras().get("addressId").toString();
                    mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).setAddressId(data.getExtras().get("addressId").toString());
                    mLightAdapter.notifyDataSetChanged();
                }
                if (data != null && data.getExtras().get("lightType") != null) {
                    int lightType = Integer.parseInt(data.getExtras().get("lightType").toString());
                    mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).setLightType(lightType);
                    if (data.getExtras().get("lightName") != null) {
                        mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).setDeviceName(data.getExtras().get("lightName").toString());
                    }
                    mLightAdapter.notifyDataSetChanged();
                }
                if (data != null && data.getExtras().get("deviceName") != null) {
                    String deviceName = data.getExtras().get("deviceName").toString();
                    // The extra must hold an Integer for this cast. Its value becomes the light's
                    // lightType and the subType string of both light and entity; for example, 3
                    // gives lightType 3 and subType "3".
                    int deviceNamePosition = (int) data.getExtras().get("deviceNamePosition");
                    mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).setDeviceName(deviceName);
                    mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).setLightType(deviceNamePosition);
                    mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).setSubType(String.valueOf(deviceNamePosition));
                    mNettyEntities.get(modifyPosition).setSubType(String.valueOf(deviceNamePosition));
                    // Only for code "026" does the chosen name also become the entity's yblLabel.
                    if (deviceType.equals("026")) {
                        mNettyEntities.get(modifyPosition).setYblLabel(deviceName);
                    }
                    mLightAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    //添加子设备
    private void subsetAdd() {
        // The dialog stays up until callBackUiThread handles 291 or 292.
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        // "deviceModel" and "ziId" extras must be present; "floor" is sent only when given.
        parameter.put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
        parameter.put("deviceType", deviceType);
        parameter.put("ziId", getIntent().getExtras().get("ziId").toString());
        parameter.put("addressId", deviceAddress);
        if (getIntent().getExtras().get("floor") != null) {
            parameter.put("floor", getIntent().getExtras().get("floor").toString());
        }
        // For "008" the subtype is the lightType of the row last touched via onVoiceClick, not
        // necessarily the selected row.
        if (deviceType.equals("008")) {
            parameter.put("subtype", mNettyEntities.get(modifyPosition).getLights().get(modifyChildPosition).getLightType());
        }

        // body is serialized to JSON as the request body. A flag of 1 sends the parsed entity to
        // 291; anything else sends the server's msg to 292.
        netWorkUtil.requestPostByAsyBody("subset/add?", parameter, JSONObject.toJSONString(body), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == baseVersion5Entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 291;
                    msg.obj = baseVersion5Entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 292;
                    msg.obj = baseVersion5Entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String respone) {
                Message msg = Message.obtain();
                msg.what = 292;
                msg.obj = respone;
                callBackUiThread(msg);
            }
        });
    }

    //测试子设备
    private void subsetTest(String key) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
        parameter.put("deviceType", deviceType);
        parameter.put("ziId", getIntent().getExtras().get("ziId").toString());
        // key is the command picked in onLearnLightClick, such as "up", "down", "power" or
        // "poweroff". No loading dialog is shown for tests.
        parameter.put("oper", key);
        // bodyTest, not body, is sent, so testing a row never changes which row subset/add
        // registers.
        netWorkUtil.requestPostByAsyBody("subset/test?", parameter, JSONObject.toJSONString(bodyTest), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetTest", "ShareDeviceActivity onSuccess()" + respone);
                // Parsed into the same envelope type as subset/add responses.
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                baseVersion5Entity.getFlag();
            }

            @Override
            public void onFail(String respone) {
                // The failure text travels in msg.obj under code 170.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = respone;
                callBackUiThread(msg);
            }
        });
    }
}
