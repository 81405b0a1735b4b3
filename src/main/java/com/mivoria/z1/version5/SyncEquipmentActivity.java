/*
 * Fetches the cloud device list for one third-party device and, for device type "054", runs an
 * authorization-code sync. Startup calls subsetExtend("1"), which asks subset/extend for the
 * device list with an empty JSON body. Pressing the button calls getCode; the returned code is fed
 * back into subsetExtend. That sends method sync, and on success it calls subsetExtend("2") to
 * reload the list and show a success toast. Results reach callBackUiThread as Messages. It
 * rebuilds dataList, which is shared with the adapter, or toasts an error.
 */
package com.mivoria.z1.version5;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;
import com.lorreno.demo.localvideo.PowerfulStickyDecoration;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.SyncEquipmentEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.adapter.SyncEquipmentAdapter;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 同步第三方设备信息界面
 */
public class SyncEquipmentActivity extends BaseActivity {
    private Button bt_start_config;
    private RecyclerView chooseHouseTypeRv;
    private TitleView mTitleView;
    private SyncEquipmentAdapter mAdapter;
    private TextView roomTypeTv;

    /**
     * Shared by reference with the adapter; callBackUiThread refills it in place and then notifies
     * the adapter.
     */
    private List<String> dataList = new ArrayList<>();
    private PowerfulStickyDecoration decoration;
    private String addressTypeCode;
    /**
     * Read from the launching Intent in initView. deviceName is later overwritten with the label
     * of the tapped row.
     */
    private String deviceId, ziId, deviceType, deviceModel, deviceName;
    private int deviceNamePosition = 0;


    private LoadingDialog mLoadingDialog;

    /**
     * Lazily creates the single LoadingDialog and shows it; subsetExtend relies on this when no
     * dialog exists yet.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * EventBus calls this main-thread handler. Only the exact text "关闭" finishes the screen; any
     * other message is just logged.
     */
    public void onEventMainThread(EventBusEntity message) {
        String msg = message.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("关闭")){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_equipment);
        initView();
        initListener();
    }

    private void initView() {
        // ziId, deviceType, deviceModel and deviceName are required extras, because toString() is
        // called on them directly. deviceId is optional and stays null when it is absent.
        ziId = getIntent().getExtras().get("ziId").toString();
        if (getIntent().getExtras().get("deviceId") != null) {
            deviceId = getIntent().getExtras().get("deviceId").toString();
        }
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceName = getIntent().getExtras().get("deviceName").toString();

        roomTypeTv = findViewById(R.id.tv_create_house);
        roomTypeTv.setText("设备");
        roomTypeTv.setTextSize(16);
        bt_start_config = findViewById(R.id.bt_start_config);
        chooseHouseTypeRv = findViewById(R.id.rv_choose_house_type);
        mTitleView = findViewById(R.id.title_house_name);
        mTitleView.clearBackGroud();
        mTitleView.setHead("同步设备信息");
        mTitleView.setHeadColor(Color.BLACK);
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
        // Startup load: "1" selects method getCloudDeviceList with body "{}", and arg1 1
        // suppresses the success toast.
        subsetExtend("1");
        setRecycleView();
    }

    private void setRecycleView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        chooseHouseTypeRv.setLayoutManager(gridLayoutManager);
        PowerGroupListener mOnGroupClickListener1 = new PowerGroupListener() {
            @Override
            public String getGroupName(int position) {
                // All positions within dataList share one group name, giving a single "设备" sticky
                // header. Positions past the end return null and get no group.
                if (dataList.size() > position) {
                    return "设备";
                } else {
                    return null;
                }
            }

            @Override
            public View getGroupView(int position) {
                if (dataList.size() > position) {
                    View view = getLayoutInflater().inflate(R.layout.add_room_group, null, true);
                    ((TextView) view.findViewById(R.id.tv_room_type)).setText("设备");
                    return view;
                } else {
                    return null;
                }
            }
        };
        // 40dp sticky headers without dividers on a light grey background; the group click handler
        // does nothing.
        decoration = PowerfulStickyDecoration.Builder.init(mOnGroupClickListener1)
                .setCacheEnable(true)
                //重置span
                .resetSpan(chooseHouseTypeRv, gridLayoutManager)
                .setGroupHeight(DensityUtil.dip2px(this, 40f))
                .setDivideHeight(0)
                .setGroupBackground(0xfffafafa)
                .setOnClickListener(new OnGroupClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                    }
                })
                .build();
        chooseHouseTypeRv.addItemDecoration(decoration);
        chooseHouseTypeRv.setVisibility(View.VISIBLE);
        mAdapter = new SyncEquipmentAdapter(this, dataList, false);
        chooseHouseTypeRv.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new OnRecyclerListener() {
            @Override
            public void onClick(View view, final int position) {
                // Keeps the display label (room-alias or alias) of the tapped row in deviceName,
                // together with its position.
                deviceName = dataList.get(position);
                deviceNamePosition = position;
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder view, int position) {
            }
        });
    }

    private void initListener() {
        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee_20dp));
        bt_start_config.setEnabled(true);
        bt_start_config.setText("同步设备");
        bt_start_config.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only deviceType "054" has a sync flow; for any other type the button press does
                // nothing.
                switch (deviceType) {
                    case "054":
                        getCode();
                        break;
                }
            }
        });
    }
    /**
     * 获取getCode
     */
    private void getCode() {
        HashMap<String, String> map = new HashMap<>();
        // The clientId and redirectUri are sent as form parameters to auth/getCode through the
        // POST helper.
        map.put("clientId", "YOUR_CLIENT_ID");
        map.put("redirectUri", "https://auth.example/api/v2/third_cloud/auth/YOUR_REDIRECT_TOKEN");
        NetWorkUtil.instans().requestPostByAsynewApi("auth/getCode?", map,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("getCode", "UpdatePwActivity onSuccess()" + respone);
                        SimpleEntty getCodeEntity = JSON.parseObject(respone, SimpleEntty.class);
                        if (1 == getCodeEntity.getFlag()) {
                            // The returned code is handed to subsetExtend on the UI thread,
                            // because subsetExtend shows the loading dialog before sending its
                            // request.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    subsetExtend(getCodeEntity.getData());
                                }
                            });
                        } else {
                            Message message = Message.obtain();
                            // A rejected getCode response is posted with code 4 and the server's
                            // msg.
                            message.what = 4;
                            message.obj = getCodeEntity.getMsg();
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        Message message1 = Message.obtain();
                        message1.what = 170;
                        message1.obj = message;
                        callBackUiThread(message1);
                    }
                });
    }

    /**
     * 调用接口
     */
    private void subsetExtend(String code) {
        // Shows the existing dialog if it is hidden. Otherwise initLoadDialog creates the dialog
        // when it is null, then shows it.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }else {
            initLoadDialog();
        }
        String mData ;
        // The markers "1" and "2" (and an empty string) mean "fetch the list" with an empty body.
        // Any other value is treated as an auth code and wrapped with JSON.toJSONString, which
        // quotes and escapes it; for example, abc becomes {"code":"abc"}.
        if (code.isEmpty() || code == "1" || code == "2"){
            mData = "{}";
        }else {
            mData = "{\"code\":" + JSON.toJSONString(code) + "}";
        }
        // The query map is built inline. deviceModel is read from the Intent again rather than
        // from the field, and deviceId may be null.
        NetWorkUtil.instans().requestPostByAsyBody("subset/extend?", new HashMap<String, Object>() {{
            put("deviceId", deviceId);
            put("deviceType", deviceType);
            put("ziId", ziId);
            put("deviceModel", getIntent().getExtras().get("deviceModel").toString());
            if (code.isEmpty() || code == "1" || code == "2") {
                put("method", "getCloudDeviceList");
            } else {
                put("method", "sync");
            }
        }}, mData,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("subsetExtend", "ShareDeviceActivity onSuccess()" + respone);
                        // A successful sync call does not carry the list itself. It dismisses the
                        // dialog and reloads through subsetExtend("2"), whose arg1 2 then produces
                        // the "同步成功" toast.
                        if (!code.isEmpty() && code != "1" && code != "2") {
                            JSONObject syncResult = JSON.parseObject(respone);
                            if (1 != syncResult.getIntValue("flag")) {
                                Message message = Message.obtain();
                                message.what = 170;
                                message.obj = syncResult.getString("msg");
                                callBackUiThread(message);
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                        mLoadingDialog.dismiss();
                                    }
                                    subsetExtend("2");
                                }
                            });
                        } else {
                            SyncEquipmentEntity syncEquipmentEntity = JSON.parseObject(respone, SyncEquipmentEntity.class);
                            if (1 == syncEquipmentEntity.getFlag()) {
                                Message message = Message.obtain();
                                message.what = 169;
                                message.obj = syncEquipmentEntity;
                                // arg1 is the numeric marker, 1 or 2; only 2 triggers the success
                                // toast in callBackUiThread.
                                message.arg1 = Integer.parseInt(code);
                                callBackUiThread(message);
                            } else {
                                Message message = Message.obtain();
                                // Both a rejected list response and a transport failure use code
                                // 170, which dismisses the dialog and toasts the text.
                                message.what = 170;
                                message.obj = syncEquipmentEntity.getMsg();
                                callBackUiThread(message);
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        Message message1 = Message.obtain();
                        message1.what = 170;
                        message1.obj = message;
                        callBackUiThread(message1);
                    }
                });
    }

    // 169: device list loaded, 72/170/304: error text to show
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 169:
                if(null != mLoadingDialog && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                // The success toast appears only after the reload that follows a sync, never after
                // the startup load.
                if (msg.arg1 == 2) {
                    ToastUtil.show("同步成功");
                }
                SyncEquipmentEntity syncEquipmentEntity = (SyncEquipmentEntity) msg.obj;
                // Null or empty data keeps the previous rows; the adapter is still notified
                // afterwards.
                if (syncEquipmentEntity.getData() != null && syncEquipmentEntity.getData().size() != 0) {
                    dataList.clear();
                    List<SyncEquipmentEntity.DataBean> data = syncEquipmentEntity.getData();
                    for (int i = 0; i < data.size(); i++) {
                        // Row label rule: room "Hall" with alias "Fan" becomes "Hall-Fan", and an
                        // empty room leaves just "Fan".
                        if (data.get(i).getRoom().isEmpty()) {
                            dataList.add(data.get(i).getAlias());
                        } else {
                            dataList.add(data.get(i).getRoom() + "-" + data.get(i).getAlias());
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 72:
            case 170:
            case 304:
                // Error branch: closes any showing loading dialog and shows msg.obj, which must be
                // a String, as a toast.
                if(null != mLoadingDialog && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

}
