/*
 * Shows the devices synced for one linked device, lets the user re-sync that list, and lets them
 * unbind it. On creation the list is fetched once, and the button fetches it again with syncType
 * 2. Every network result is wrapped in a Message and passed to callBackUiThread. That method
 * rebuilds dataList, which is the same list instance the adapter renders, and then notifies the
 * adapter. Unbinding first needs confirmation; on success it broadcasts an EventBus notice and
 * closes the screen one second later.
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
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.adapter.SyncEquipmentAdapter;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 同步设备信息界面
 */
public class SwoitSyncActivity extends BaseActivity {
    private Button bt_start_config;
    private Button bt_unbind;
    private RecyclerView chooseHouseTypeRv;
    private TitleView mTitleView;
    private SyncEquipmentAdapter mAdapter;
    private TextView roomTypeTv;

    /**
     * The adapter holds this exact list instance, so it must be cleared and refilled in place,
     * never reassigned; otherwise the adapter keeps rendering the old list.
     */
    private List<String> dataList = new ArrayList<>();
    private PowerfulStickyDecoration decoration;
    private String addressTypeCode;
    /**
     * Holds the adapter position of the last tapped item; only the item click listener updates it.
     */
    private int deviceNamePosition = 0;


    private LoadingDialog mLoadingDialog;

    /**
     * Creates the dialog lazily and reuses that one instance, so the 169 and error branches of
     * callBackUiThread can dismiss whatever is showing.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so finish() is safe here.
     * Only the exact text "关闭" closes the screen; any other message is only logged.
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
        setContentView(R.layout.activity_swoit_equipment);
        // initView must run first: it looks up bt_start_config and bt_unbind, which initListener
        // then configures.
        initView();
        initListener();
    }

    private void initView() {
        roomTypeTv = findViewById(R.id.tv_create_house);
        roomTypeTv.setText("设备");
        roomTypeTv.setTextSize(16);
        bt_start_config = findViewById(R.id.bt_start_config);
        bt_unbind = findViewById(R.id.bt_unbind);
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
        // Initial fetch with syncType 1, so callBackUiThread fills the list without showing the
        // completion toast.
        swaiotSyncdevicelist(1);
        setRecycleView();
    }

    private void setRecycleView() {
        // Two items per row; the same manager is handed to the decoration builder below through
        // resetSpan.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        chooseHouseTypeRv.setLayoutManager(gridLayoutManager);
        PowerGroupListener mOnGroupClickListener1 = new PowerGroupListener() {
            @Override
            public String getGroupName(int position) {
                // Every position inside dataList gets the same group name, so all items fall under
                // a single "设备" header. Positions past the end return null and get no group.
                if (dataList.size() > position) {
                    return "设备";
                } else {
                    return null;
                }
            }

            @Override
            public View getGroupView(int position) {
                if (dataList.size() > position) {
                    // Builds a fresh header view on each call; caching is switched on in the
                    // builder below.
                    View view = getLayoutInflater().inflate(R.layout.add_room_group, null, true);
                    ((TextView) view.findViewById(R.id.tv_room_type)).setText("设备");
                    return view;
                } else {
                    return null;
                }
            }
        };
        // Sticky header decoration: 40dp headers, no divider, light grey background. The group
        // click handler is empty, so tapping a header does nothing.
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
        // The third argument is passed as false; the adapter reads from dataList directly.
        mAdapter = new SyncEquipmentAdapter(this, dataList, false);
        chooseHouseTypeRv.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new OnRecyclerListener() {
            @Override
            public void onClick(View view, final int position) {
                deviceNamePosition = position;
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder view, int position) {
            }
        });
    }

    private void initListener() {
        // The sync button is enabled unconditionally. NoDoubleClickListener filters rapid repeat
        // taps, so a quick second tap does not start another request.
        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee_20dp));
        bt_start_config.setEnabled(true);
        bt_start_config.setText("同步设备");
        bt_start_config.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // syncType 2 marks a user-triggered sync; it travels through arg1 so that
                // callBackUiThread shows "设备同步完成".
                swaiotSyncdevicelist(2);
            }
        });
        bt_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the chosen button as an int. Only 1 starts the unbind; any
                // other value, such as cancel, just closes the dialog.
                ConfirmDialog confirmDialog = new ConfirmDialog(SwoitSyncActivity.this, new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 1:
                                swaiotUnbind();
                                break;
                        }
                    }
                });
                confirmDialog.setContent("解除绑定？");
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn(R.string.sure);
                // Not cancelable, so the user must press one of the two buttons to dismiss it.
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            }
        });
    }

    /**
     * 同步设备列表
     */
    private void swaiotSyncdevicelist(int syncType) {
        HashMap<String, String> map = new HashMap<>();
        // houseId comes from shared preferences and defaults to "" when nothing is stored. floor
        // is always sent as "1".
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("floor", "1");
        // Precondition: the launching Intent must carry a ziId extra, because toString() is called
        // on it directly.
        map.put("ziId", getIntent().getExtras().get("ziId").toString());
        NetWorkUtil.instans().requestGetByAsy("swaiot/device/syncDeviceList?", map,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("swaiotSyncdevicelist", "UpdatePwActivity onSuccess()" + respone);
                        // The response is parsed into SyncEquipmentEntity; flag 1 means success,
                        // and any other flag is reported using the server's msg.
                        SyncEquipmentEntity syncEquipmentEntity = JSON.parseObject(respone, SyncEquipmentEntity.class);
                        if (1 == syncEquipmentEntity.getFlag()) {
                            Message message = Message.obtain();
                            message.what = 169;
                            message.obj = syncEquipmentEntity;
                            // Passes syncType through unchanged, so the UI step knows whether this
                            // was the startup fetch (1) or a user sync (2).
                            message.arg1 = syncType;
                            callBackUiThread(message);
                        } else {
                            Message message = Message.obtain();
                            // Code 4 lands in callBackUiThread's error group, which dismisses any
                            // loading dialog and toasts the text.
                            message.what = 4;
                            message.obj = syncEquipmentEntity.getMsg();
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        // A transport failure takes the same path as a rejected response: code 4
                        // with the failure text.
                        Message message1 = Message.obtain();
                        message1.what = 4;
                        message1.obj = message;
                        callBackUiThread(message1);
                    }
                });
    }
    /**
     * 解除绑定
     */
    private void swaiotUnbind() {
        // No query parameters are added; the request goes out with an empty map.
        HashMap<String, String> map = new HashMap<>();
        NetWorkUtil.instans().requestGetByAsy("swaiot/device/userUnBind?", map,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("swaiotUnbind", "UpdatePwActivity onSuccess()" + respone);
                        SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                        if (1 == simpleEntty.getFlag()) {
                            Message message = Message.obtain();
                            // Code 214 carries the parsed entity, but callBackUiThread only uses
                            // the code itself.
                            message.what = 214;
                            message.obj = simpleEntty;
                            callBackUiThread(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 4;
                            message.obj = simpleEntty.getMsg();
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        Message message1 = Message.obtain();
                        message1.what = 4;
                        message1.obj = message;
                        callBackUiThread(message1);
                    }
                });
    }

    // 169: device list loaded, 214: unbound, the other handled codes carry an error text
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 169:
                if(null != mLoadingDialog && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                // The toast appears only for the button-triggered sync (arg1 2), never for the
                // startup load (arg1 1).
                if (msg.arg1 == 2) {
                    ToastUtil.show("设备同步完成");
                }
                SyncEquipmentEntity syncEquipmentEntity = (SyncEquipmentEntity) msg.obj;
                // A null or empty data list leaves the previous rows in place.
                // notifyDataSetChanged still runs afterwards, so the adapter just redraws the same
                // content.
                if (syncEquipmentEntity.getData() != null && syncEquipmentEntity.getData().size() != 0) {
                    dataList.clear();
                    List<SyncEquipmentEntity.DataBean> data = syncEquipmentEntity.getData();
                    for (int i = 0; i < data.size(); i++) {
                        // Each row label is built as room-alias. For example, room "Kitchen" with
                        // alias "Lamp" becomes "Kitchen-Lamp"; an empty room gives just "Lamp".
                        if (data.get(i).getRoom().isEmpty()) {
                            dataList.add(data.get(i).getAlias());
                        } else {
                            dataList.add(data.get(i).getRoom() + "-" + data.get(i).getAlias());
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 214:
                ToastUtil.show("解绑成功");
                // Tells other EventBus subscribers that the unbind happened before this screen
                // closes.
                EventBus.getDefault().post(new EventBusEntity("创维大屏已解绑"));
                // finish() is posted through the base activity's handler and runs 1000 ms later,
                // so the success toast is shown while the screen is still open.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
            // All four codes share one path: dismiss any showing loading dialog, then toast
            // msg.obj, which must be a String.
            case 4:
            case 72:
            case 170:
            case 304:
                if(null != mLoadingDialog && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

}
