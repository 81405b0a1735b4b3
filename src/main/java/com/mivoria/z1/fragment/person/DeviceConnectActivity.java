/*
 * Lets the user bind devices by dragging them between two lists: it loads the user's homes, fills
 * a home picker, then fetches one home's device list and splits it into a horizontal list of alone
 * devices and a vertical list of online devices and bind records. Each network reply becomes a
 * Message with a numeric code and goes to callBackUiThread, the one place that changes the lists
 * and labels. DragUtils reports drops through complete, which binds, asks for confirmation first,
 * or unbinds. A successful bind or unbind refetches the list for the home at deviceNumListPos.
 * queryHouses must succeed before any device request, because those requests read house ids from
 * Constans.getHomeListEntity().
 */
package com.mivoria.z1.fragment.person;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.BindEntity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.fragment.person.binddevice.DragUtils;
import com.mivoria.z1.fragment.person.binddevice.HorizontalAdapter;
import com.mivoria.z1.fragment.person.binddevice.VerticalAdapter;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceConnectActivity extends BaseActivity implements DragUtils.DragStatus {
    /**
     * Last house list received under code 268; it is only checked for null.
     */
    private HomeListEntity homeListEntity;
    /**
     * Display names for the home picker, built in the same order as
     * Constans.getHomeListEntity().getData(), so a picker position is also a house index.
     */
    private List<String> deviceNumListBind = new ArrayList<>();

    /**
     * Index of the current home in the Constans house data; used to refetch after a bind or unbind
     * and to set the title.
     */
    private int deviceNumListPos;


    private RecyclerView horizontalRecyclerView;//捕获可移动控件
    private RecyclerView verticalRecyclerView;//捕获拖动放开控件
    private HorizontalAdapter mHorizontalAdapter;
    private VerticalAdapter mVerticalAdapter;
    /**
     * Shared by reference with mHorizontalAdapter, so it is cleared and refilled in place and
     * never reassigned after initView.
     */
    private List<BindEntity.ObjBean.AloneDevicesBean> aloneDevices;
    /**
     * Shared with mVerticalAdapter; it holds wrapped online devices (only onlineDevice set) first,
     * followed by complete bind records.
     */
    private List<BindEntity.ObjBean.BindDevicesBean> bindDevices;


    private TitleView mTitleView;

    private RelativeLayout rl_bind_guide;
    private TextView tv_my_home;
    /**
     * Rebuilt by setPopupWindowListener each time the picker opens.
     */
    private RankingPopupWindow.Listener listener;
    private RankingPopupWindow mWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        // Registered before any drag can start, so every drop result reaches complete.
        DragUtils.setCallBack(this);//设置拖拽结果监听
        initView();
    }

    private void initView() {
        // Created before the adapters so that both adapters receive these exact list instances.
        aloneDevices = new ArrayList<>();
        bindDevices = new ArrayList<>();
        tv_my_home = (TextView) findViewById(R.id.tv_my_home);
        verticalRecyclerView = (RecyclerView) findViewById(R.id.vertical_RecyclerView);
        horizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontal_RecyclerView);
        rl_bind_guide = (RelativeLayout) findViewById(R.id.rl_bind_guide);
        mTitleView = findViewById(R.id.title_device_connect);
        mTitleView.setHead(R.string.device_connect);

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

        //配置适配器
        mHorizontalAdapter = new HorizontalAdapter(this, aloneDevices);

        RecyclerViewNoBugLinearLayoutManager manager1 = new RecyclerViewNoBugLinearLayoutManager(this);
        RecyclerViewNoBugLinearLayoutManager manager2 = new RecyclerViewNoBugLinearLayoutManager(this);

        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecyclerView.setHasFixedSize(true);
        horizontalRecyclerView.setLayoutManager(manager1);
        horizontalRecyclerView.setAdapter(mHorizontalAdapter);

        mVerticalAdapter = new VerticalAdapter(this, bindDevices);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        verticalRecyclerView.setHasFixedSize(true);
        verticalRecyclerView.setLayoutManager(manager2);
        verticalRecyclerView.setAdapter(mVerticalAdapter);

        // The guide appears once per true flag: saving false here hides it on the next visit until
        // the flag is set again.
        if (SharedpreferencesUtil.get("isBind")) {
            rl_bind_guide.setVisibility(View.VISIBLE);
            SharedpreferencesUtil.save("isBind", false);
        } else {
            rl_bind_guide.setVisibility(View.GONE);
        }

        tv_my_home.setOnClickListener(this);
        rl_bind_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_bind_guide.setVisibility(View.GONE);
            }
        });

        // The "3" passed here is the same value that complete treats as an unbind request.
        DragUtils.bindDragInZone(horizontalRecyclerView, "3", -1);

        // Starts from the globally remembered home index; case 268 may later clamp it or replace
        // it with the default home.
        deviceNumListPos = Constans.deviceNumListPosition;

        // Device lists need house ids, so the house list is requested first.
        queryHouses();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //家庭管理
            case R.id.tv_my_home:
                // Passes the picker names, flag 2 and the current label so the popup can mark the
                // selected home.
                initListItem(deviceNumListBind, 2, tv_my_home.getText().toString());
                break;
            default:
                break;
        }
    }

    private void initListItem(final List<String> list, final int flag, String selectName) {
        setPopupWindowListener();
        // A fresh popup and a fresh listener are made on every click.
        mWindow = null;
        mWindow = new RankingPopupWindow(UniKongApp.getActivity(), list, selectName, listener, tv_my_home, flag);
    }

    private void setPopupWindowListener() {
        listener = null;
        listener = new RankingPopupWindow.Listener() {
            @Override
            public void onItemClickListener(int position) {
                // The same position indexes both deviceNumListBind and the Constans house data,
                // because the names were built from that data in order.
                deviceNumListPos = position;
                // Long names are shortened: a 10-character name shows its first 6 characters plus
                // "…", while a 9-character name is shown whole.
                if (deviceNumListBind.get(position).length() > 9) {
                    tv_my_home.setText(deviceNumListBind.get(position).substring(0, 6) + "…");
                } else {
                    tv_my_home.setText(deviceNumListBind.get(position));
                }
                // Manual home switches always send autoBind "0".
                getOnlineDeviceList("0", Constans.getHomeListEntity().getData().get(position).getId());
            }

            @Override
            public void onPopupWindowDismissListener() {
            }
        };
    }


    /**
     * 解除绑定
     *
     * @param onlineMac
     * @param aloneMac
     */
    private void relieveBindDevices(String onlineMac, String aloneMac) {
        // Posts the online and alone device ids; flag 1 sends code 255, which refreshes the list,
        // while a failure or any other flag sends 256 with the message text.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("onlineMac", onlineMac);
        hashMap.put("aloneMac", aloneMac);
        NetWorkUtil.instans().requestPostByAsynew("online/relieveBindDevices?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("relieveBindDevices", "onSuccess: " + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    Message message = getHandler().obtainMessage(255);
                    message.obj = simpleEntty;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(256);
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String err) {
                Message message = getHandler().obtainMessage(256);
                message.obj = err;
                callBackUiThread(message);
            }
        });
    }


    /**
     * 绑定
     *
     * @param onlineMac
     * @param aloneMac
     */
    private void addBindDevices(String onlineMac, String aloneMac) {
        // Same request shape as relieveBindDevices; flag 1 leads to code 257 and a refresh,
        // anything else to 258.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("onlineMac", onlineMac);
        hashMap.put("aloneMac", aloneMac);
        NetWorkUtil.instans().requestPostByAsynew("online/addBindDevices?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("addBindDevices", "onSuccess: " + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    Message message = getHandler().obtainMessage(257);
                    message.obj = simpleEntty;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(258);
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String err) {
                Message message = getHandler().obtainMessage(258);
                message.obj = err;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Requests one home's devices; flag 1 sends the parsed BindEntity as code 251, otherwise the
     * message text goes out as 252.
     */
    private void getOnlineDeviceList(String autoBind, String houseId) {
        HashMap<String, String> hashMap = new HashMap<>();
        NetWorkUtil instans = NetWorkUtil.instans();
        hashMap.put("autoBind", autoBind);
        hashMap.put("houseId", houseId);
        instans.requestPostByAsynew("online/getOnlineDeviceList?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getOnlineDeviceList", "onSuccess: " + respone);
                BindEntity bindEntity = JSON.parseObject(respone, BindEntity.class);
                if (1 == bindEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(251);
                    message.obj = bindEntity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(252);
                    message.obj = bindEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String err) {
                Message message = getHandler().obtainMessage(252);
                message.obj = err;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Codes without a case here (14, 252, 256, 258, 269) leave the switch without any effect.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 251:
                BindEntity bindEntity = (BindEntity) msg.obj;
                // Clearing and refilling keeps the adapter's list instance; a null obj or a null
                // alone list leaves it empty.
                aloneDevices.clear();
                if (bindEntity.getObj() != null && bindEntity.getObj().getAloneDevices() != null) {
                    aloneDevices.addAll(bindEntity.getObj().getAloneDevices());
                }
                mHorizontalAdapter.notifyDataSetChanged();


                bindDevices.clear();
                List<BindEntity.ObjBean.OnlineDevicesBean> onlineDevicesBeans = new ArrayList<>();
                if (bindEntity.getObj() != null && bindEntity.getObj().getOnlineDevices() != null) {
                    onlineDevicesBeans.addAll(bindEntity.getObj().getOnlineDevices());
                }
                // Each online device is copied into a new bind record with no alone device, so
                // these entries have a null getAloneDevice().
                if (onlineDevicesBeans.size() != 0) {
                    for (int i = 0; i < onlineDevicesBeans.size(); i++) {
                        BindEntity.ObjBean.BindDevicesBean recordsBean = new BindEntity.ObjBean.BindDevicesBean();
                        BindEntity.ObjBean.BindDevicesBean.OnlineDeviceBean onlineDevice = new BindEntity.ObjBean.BindDevicesBean.OnlineDeviceBean();
                        onlineDevice.setAddressId(onlineDevicesBeans.get(i).getAddressId());
                        onlineDevice.setDeviceVersion(onlineDevicesBeans.get(i).getDeviceVersion());
                        onlineDevice.setZiId(onlineDevicesBeans.get(i).getZiId());
                        onlineDevice.setZiName(onlineDevicesBeans.get(i).getZiName());
                        onlineDevice.setStandardCode(onlineDevicesBeans.get(i).getStandardCode());
                        onlineDevice.setConnectFlag(onlineDevicesBeans.get(i).getConnectFlag());
                        recordsBean.setOnlineDevice(onlineDevice);
                        // After the clear above, add(i, …) appends, so online devices occupy
                        // indices 0 to n-1 in server order.
                        bindDevices.add(i, recordsBean);
                    }
                }

                //只保留 onlineDevice 和 aloneDevice 都不为空的绑定记录
                List<BindEntity.ObjBean.BindDevicesBean> bindDevicesBeans = new ArrayList<>();
                if (bindEntity.getObj() != null && bindEntity.getObj().getBindDevices() != null) {
                    bindDevicesBeans.addAll(bindEntity.getObj().getBindDevices());
                }
                if (bindDevicesBeans.size() != 0) {
                    for (int i = 0; i < bindDevicesBeans.size(); i++) {
                        // Null records and records missing either side are dropped, so only
                        // complete pairs follow the online devices.
                        if (bindDevicesBeans.get(i) != null && bindDevicesBeans.get(i).getAloneDevice() != null && bindDevicesBeans.get(i).getOnlineDevice() != null) {
                            bindDevices.add(bindDevicesBeans.get(i));
                        }
                    }
                }
                mVerticalAdapter.notifyDataSetChanged();
                break;
            case 255://解除绑定成功
            case 257://绑定成功
                // Sets a flag on MainActivity4, then refetches the list for the home at
                // deviceNumListPos so the lists show the new binding state.
                MainActivity4.isRefreshMessage = true;
                getOnlineDeviceList("0", Constans.getHomeListEntity().getData().get(deviceNumListPos).getId());

                break;
            case 268:
                homeListEntity = (HomeListEntity) msg.obj;

                deviceNumListBind.clear();

                // On a null house list this returns before any label is set, and deviceNumListBind
                // stays empty.
                if (homeListEntity == null || Constans.getHomeListEntity().getData() == null) {
                    return;
                }
                // Clamps a stale index: with 3 homes and a remembered index of 5, deviceNumListPos
                // becomes 0.
                if (deviceNumListPos > Constans.getHomeListEntity().getData().size() - 1) {
                    deviceNumListPos = 0;
                }
                deviceNumListBind.clear();
                for (int i = 0; i < Constans.getHomeListEntity().getData().size(); i++) {
                    // When Constans.isUseDefFlag is set, the last home with defFlag 1 becomes the
                    // current one.
                    if (Constans.getHomeListEntity().getData().get(i).getDefFlag() == 1 && Constans.isUseDefFlag) {
                        deviceNumListPos = i;
                    }
                    // Uses the same 9-character limit and 6-character cut as the picker listener.
                    if (Constans.getHomeListEntity().getData().get(i).getName().length() > 9) {
                        deviceNumListBind.add(Constans.getHomeListEntity().getData().get(i).getName().substring(0, 6) + "…");
                    } else {
                        deviceNumListBind.add(Constans.getHomeListEntity().getData().get(i).getName());
                    }
                }
                // The label and the first fetch use deviceNumListPos, and the fetch sends the
                // starting intent's isFirst extra as its autoBind value, so that intent must carry
                // isFirst.
                tv_my_home.setText(Constans.getHomeListEntity().getData().get(deviceNumListPos).getName());
                getOnlineDeviceList(getIntent().getExtras().get("isFirst").toString(), Constans.getHomeListEntity().getData().get(deviceNumListPos).getId());
                // The title shows the full name of the home chosen above.
                mTitleView.setHomeNameTxt(Constans.getHomeListEntity().getData().get(deviceNumListPos).getName());
                break;
        }
    }


    /**
     * 响应拖拽事件
     *
     * @param obj
     * @param toDoWhat
     */
    @Override
    public void complete(String obj, String toDoWhat, final int bindPosition) {
        // Only the first two characters are read: obj "21" gives alonePosition 2 and bindResult 1.
        int alonePosition = Integer.parseInt(obj.substring(0, 1));
        final int bindResult = Integer.parseInt(obj.substring(1, 2));
        switch (toDoWhat) {
            // A drop tagged "1" binds at once unless bindResult is 1.
            case "1"://绑定设备，无需弹框
                LogUtils.INSTANCE.i("rex", obj + toDoWhat + "绑定设备，无需弹框" + bindResult);
                if (bindResult != 1) {
                    // bindPosition indexes the vertical list and alonePosition the horizontal
                    // list; the online device id is sent first.
                    addBindDevices(bindDevices.get(bindPosition).getOnlineDevice().getZiId(), aloneDevices.get(alonePosition).getZiId());
                }

                break;
            // A drop tagged "2" binds only after the user confirms in a dialog.
            case "2"://绑定设备，需要弹框确认
                LogUtils.INSTANCE.i("rex", obj + toDoWhat + "绑定设备，需要弹框" + bindResult);
                if (bindResult != 1) {
                    // Only which == 1 binds; any other value closes the dialog without a request.
                    ConfirmNextDialog confirmNextDialog = new ConfirmNextDialog(this, new Callback() {
                        @Override
                        public void callback(final int which) {
                            if (which == 1) {
                                addBindDevices(bindDevices.get(bindPosition).getOnlineDevice().getZiId(), aloneDevices.get(alonePosition).getZiId());
                            }
                        }
                    });
                    confirmNextDialog.setTopTxt("确认绑定");
                    confirmNextDialog.setContent("该设备只能绑定一个设备，绑定新设备后原有的将自动解除绑定");
                    // The dialog cannot be dismissed with back or an outside tap, so it ends only
                    // through its callback.
                    confirmNextDialog.setCancelable(false);
                    confirmNextDialog.show();
                }
                break;
            // A drop tagged "3" unbinds unless bindResult is 0.
            case "3":
                LogUtils.INSTANCE.i("rex", obj + toDoWhat + "解除绑定" + bindResult);
                if (bindResult != 0) {
                    // Here the first digit of obj indexes bindDevices, and both ids come from that
                    // one bind record.
                    relieveBindDevices(bindDevices.get(alonePosition).getOnlineDevice().getZiId(), bindDevices.get(alonePosition).getAloneDevice().getZiId());
                }
                break;
        }
    }


    /**
     * Sends a GET with autoCreate "0"; flag -401 maps to code 14, flag 1 to 268, which fills the
     * picker and starts the first device fetch, and anything else to 269.
     */
    public void queryHouses() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("autoCreate", "0");
        NetWorkUtil.instans().requestGetByAsy("house/userHouse/list?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryHouses2", "UpdatePwActivity onSuccess()" + respone);

                HomeListEntity commonEntity = JSON.parseObject(respone, HomeListEntity.class);
                if (-401 == commonEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(14);
                    message.obj = commonEntity;
                    callBackUiThread(message);
                } else if (1 == commonEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(268);
                    message.obj = commonEntity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(269);
                    message.obj = commonEntity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String err) {
                // A transport failure is reported as code 269, the same code as a non-success
                // flag.
                Message message = getHandler().obtainMessage(269);
                message.obj = err;
                callBackUiThread(message);

            }
        });

    }

}
