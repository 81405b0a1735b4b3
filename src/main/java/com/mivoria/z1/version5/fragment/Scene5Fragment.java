/*
 * Shows the scene list of the current home in a RecyclerView and lets the user run a scene, open a
 * template to add it, view or rename a device group, and reorder scenes by dragging. Scene data
 * comes from findTimeAndExecList, either from a local virtual-home source or from an HTTP request,
 * and every reply is passed as a Message into callBackUiThread, whose what code picks the UI
 * update. Switching homes goes through a popup that writes the shared Constans selection and calls
 * queryHouses, which rebuilds the home name list and then reloads scenes. Separately, two UDP
 * broadcasters opened in onCreateView scan the network and save each module's MAC-to-IP pair to
 * shared preferences.
 */
package com.mivoria.z1.version5.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.database.entity.entity5.AvtiveModelEntity;
import com.mivoria.z1.database.entity.entity5.BaseModelEntity;
import com.mivoria.z1.database.entity.entity5.EventPacketEntity;
import com.mivoria.z1.database.entity.entity5.NewSceneEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.fragment.main4.MainFragment4;
import com.mivoria.z1.homemanage.HomeManageActivity;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.CombinationBindDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.mine.aboutversion.feature.Callback2;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.tcpudp.net.Udp1Broadcast;
import com.mivoria.z1.tcpudp.net.UdpBroadcast;
import com.mivoria.z1.tcpudp.utils.Utils;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.model.ActiveModelActivity;
import com.mivoria.z1.version5.model.ModelAdapter;
import com.mivoria.z1.version5.scene.ModelNewDetailActivity;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 *  场景fragment，管理场景列表
 */
public class Scene5Fragment extends BaseFragment implements View.OnClickListener {

    private View view;
    /**
     * Group id of the group whose menu was last opened from the list. updateGroupName and
     * findDevicesByGroupId both send whatever value is stored here, so it must be set before
     * either runs.
     */
    private String groupId = "";


    /**
     * Returns the live backing list, not a copy, so callers see later refills and drag reorders.
     */
    public List<NewSceneEntity.DataBean> getSceneList() {
        return mDatas;
    }


    /**
     * Static so other classes can reach the broadcasters through the getters below. They are
     * recreated on every onCreateView and set to null in onDestroy, after which the getters return
     * null.
     */
    private static UdpBroadcast udpBroadcast;
    private static Udp1Broadcast udpBroadcast1;
    /**
     * Holds the last decoded batch from either broadcaster; each reply replaces it rather than
     * adding to it.
     */
    private List<com.mivoria.z1.tcpudp.model.Module> mModules;
    private WifiManager wifimanager;
    /**
     * Once set it stays true, because nothing in this class resets it, so every later onResume
     * reloads the scene list.
     */
    private boolean isQueryHouses = false;
    private String modelId;
    private long lastTime;
    private ListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with ModelAdapter. It is created once in initView and then cleared and
     * refilled in place, so the adapter, the drag code and the sort upload all work on the same
     * object.
     */
    private List<NewSceneEntity.DataBean> mDatas;
    private ModelAdapter modelAdapter;
    private ItemTouchHelper itemTouchHelper;

    public static Udp1Broadcast getUdpBroadcast1() {
        return udpBroadcast1;
    }

    public static UdpBroadcast getUdpBroadcast() {
        return udpBroadcast;
    }


    /**
     * Registering here and unregistering in onDestroy keeps the EventBus subscription for the
     * whole fragment life, including times when no view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //订阅事件
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scene5, container, false);
        // Each broadcaster decodes its replies, stores them and then notifies subscribers. This
        // one posts the raw packets wrapped in EventPacketEntity, while the second one posts a
        // plain refresh string instead.
        if (udpBroadcast != null) {
            udpBroadcast.close();
            udpBroadcast1.close();
        }
        udpBroadcast = new UdpBroadcast(48899, getPsdnIp()) {
            @Override
            public void onReceived(List<DatagramPacket> packet) {
                LogUtils.INSTANCE.i("udpBroadcast", "SceneFragment onReceived()");
                mModules = decodePackets(packet);
                saveDevices(mModules);
                EventBus.getDefault().post(new EventPacketEntity(packet));

            }
        };
        udpBroadcast1 = new Udp1Broadcast(38899) {
            @Override
            public void onReceived(List<DatagramPacket> packet) {
                LogUtils.INSTANCE.i("udpBroadcast1", "SceneFragment onReceived()");
                mModules = decodePackets(packet);
                saveDevices(mModules);
                EventBus.getDefault().post(new EventBusEntity("可以刷新了"));
            }

        };

        //获取系统服务  WifiManager,是Android提供Wifi管理类
        wifimanager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //查看WiFi是否打开，返回true打开，反之未打开
        //判断wifi是否开启
        if (wifimanager.isWifiEnabled()) {

            // The sockets open only when Wi-Fi is on, yet the scan command below is sent to both
            // broadcasters in either case.
            udpBroadcast.open();
            udpBroadcast1.open();
        }
        // initView must run before any reply reaches callBackUiThread, because the reply handling
        // uses the mDatas list and mTitleView that it creates.
        initView(view);
        initListener();
        udpBroadcast1.send(Utils.getCMDScanModules(getActivity()));
        udpBroadcast.send(Utils.getCMDScanModules(getActivity()));

        return view;
    }

    /**
     * Runs on the main thread for every ChooseHomeEvent. Only messages "1" and "3" update the
     * title and set isQueryHouses; the "2" posted after a house refresh and the "10" posted after
     * a sort are ignored here. The title is read at Constans.deviceNumListPosition, so that index
     * must already be in range.
     */
    public void onEventMainThread(ChooseHomeEvent event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("1") || msg.equals("3")) {
            mTitleView.setHomeNameTxt(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getName());

            isQueryHouses = true;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming fetches scenes only after a home-choice event has been seen; before that,
        // onResume sends no request.
        if (isQueryHouses) {
            findTimeAndExecList();
        }

    }

    /**
     * Public entry point that forces a scene reload without the isQueryHouses check used by
     * onResume.
     */
    public void reRefrash() {
        findTimeAndExecList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both sockets are closed before the static fields are cleared, so the static getters stop
        // returning closed broadcasters.
        udpBroadcast.close();
        udpBroadcast1.close();
        udpBroadcast = null;
        udpBroadcast1 = null;
    }


    private TitleView mTitleView;
    private MainFragment4 mMainFragment;


    private void initView(View view) {
        mDatas = new ArrayList<>();
        mMainFragment = new MainFragment4();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //设置标题
        mTitleView = view.findViewById(R.id.title_scene);
        mTitleView.clearBackGroud();
        mTitleView.setHeadHomeVisible(R.drawable.icon_home_house1);
        mTitleView.setHeadFuntion(R.drawable.icon_scene_activation);
        // The back slot opens the home-chooser popup (flag 0) and the function slot opens
        // ActiveModelActivity with the current scene list. The bar is set up fully and then hidden
        // below.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
                                        @Override
                                        public void onBack() {
                                            initListItem(Constans.deviceNumList, 0, mTitleView.getHomeNameTxt(), mTitleView);
                                        }

                                        @Override
                                        public void onFunction() {
                                          Intent intent = new Intent(getContext(), ActiveModelActivity.class);
                                            // The cast holds because mDatas is always the
                                            // ArrayList built above; its entries are passed as
                                            // Parcelable extras.
                                            intent.putParcelableArrayListExtra("sceneList", (ArrayList<? extends Parcelable>) mDatas);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onFunctionText() {

                                        }
                                    }
        );
        mTitleView.setVisibility(View.GONE);

    }

    private RankingPopupWindow mWindow;

    /**
     * The listener is rebuilt first because the new popup takes the listener field as it stands at
     * construction. Flag 1 means the group menu; any other value means the home chooser.
     */
    private void initListItem(final List<String> list, final int flag, final String selectName, View view) {
        setPopupWindowListener(flag);
        mWindow = null;
        mWindow = new RankingPopupWindow(getActivity(), list, selectName, listener, view, flag);


    }


    private RankingPopupWindow.Listener listener;

    private void setPopupWindowListener(final int flag) {
        listener = null;
        // The listener captures flag, so each popup reacts according to the flag it was opened
        // with.
        listener = new RankingPopupWindow.Listener() {
            @Override
            public void onItemClickListener(int position) {
                if (flag == 1) {

                    // The group menu order is fixed by the list built in the adapter click
                    // handler: index 0 renames the group and index 1 shows its devices.
                    if (position == 1) {

                        findDevicesByGroupId();
                    } else {
                        RenameNameDialog renameNameDialog = new RenameNameDialog(getContext(),
                                new Callback1() {
                                    @Override
                                    public void callback(int position, String positioName) {
                                        if (position == 1) {
                                            // Only a dialog callback with position 1 sends the
                                            // rename; any other position does nothing.
                                            updateGroupName(positioName);

                                        }
                                    }
                                });
                        renameNameDialog.setHintName("");
                        renameNameDialog.setContent("设置组合名称");
                        renameNameDialog.setMaxEms(30);
                        renameNameDialog.setCancleBtn(R.string.cancel);
                        renameNameDialog.setSureBtn(R.string.save);
                        renameNameDialog.setCancelable(false);
                        renameNameDialog.show();
                    }

                } else {
                    // In the home chooser, the last index opens home management instead of
                    // switching homes.
                    if (position == Constans.deviceNumList.size() - 1) {
                        Intent intent = new Intent(getContext(), HomeManageActivity.class);
                        startActivity(intent);
                    } else {
                        // Clearing isUseDefFlag stops case 268 from moving the selection back to
                        // the server's default home, so the index chosen here survives
                        // queryHouses.
                        Constans.isUseDefFlag = false;
                        Constans.deviceNumListPosition = position;
                        mTitleView.setHomeNameTxt(Constans.deviceNumList.get(position));
                        MainActivity4.setDefaultHouse();
                        queryHouses();
                    }

                }
            }

            @Override
            public void onPopupWindowDismissListener() {

            }
        };
    }

    /**
     * Both branches end in message 157 on success. The virtual-home path sends its parsed local
     * JSON to 157 without checking a flag. The server path sends flag-1 replies to 157 and any
     * other reply, or a transport failure, to 158 with the error text.
     */
    private void findTimeAndExecList() {
        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {//虚拟家庭
            VirtualHouseUtils.INSTANCE.getVirtualHouseScene(getContext(), json -> {
                NewSceneEntity sceneEntity = JSON.parseObject(json, NewSceneEntity.class);
                Message message = Message.obtain();
                message.what = 157;
                message.obj = sceneEntity;
                callBackUiThread(message);
                return null;
            });
        } else {
            NetWorkUtil netWorkUtil = NetWorkUtil.instans();
            HashMap<String, String> map = new HashMap<>();

            if (Constans.getHomeListEntity() != null) {
                // Clamps a stale home index so later lookups stay in bounds; for example, index 3
                // after the list shrank to 2 homes becomes 0.
                if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
                    Constans.deviceNumListPosition = 0;
                }
            }
            // The request is sent only when the stored houseId lookup is non-null, and isCustom is
            // always 1 here.
            if (SharedpreferencesUtil.get("houseId", "") != null) {
                map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
                map.put("isCustom", "1");
                netWorkUtil.requestGetByAsy("scene/houseScene/findTimeAndExecList?", map, new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        NewSceneEntity sceneEntity = JSON.parseObject(respone, NewSceneEntity.class);

                        if (1 == sceneEntity.getFlag()) {
                            Message message = Message.obtain();
                            message.what = 157;
                            message.obj = sceneEntity;
                            callBackUiThread(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 158;
                            message.obj = sceneEntity.getMsg();
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        Message msg = Message.obtain();
                        msg.what = 158;
                        msg.obj = message;
                        callBackUiThread(msg);
                    }
                });
            }
        }

    }

    /**
     * Fetches the user's homes with autoCreate set to 0. A flag-1 reply goes to case 268, which
     * rebuilds the home list and then reloads scenes; any other outcome goes to 269 with the
     * message text.
     */
    public void queryHouses() {
        HashMap<String, String> map = new HashMap<>();
        map.put("autoCreate", "0");

        NetWorkUtil.instans().requestGetByAsy("house/userHouse/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryHouses2", "UpdatePwActivity onSuccess()" + respone);
                HomeListEntity entity = JSON.parseObject(respone, HomeListEntity.class);

                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 268;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 269;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 269;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * 处理请求结果
     */
    private void callBackUiThread(Message msg) {
        // Single dispatcher for every request result, keyed by msg.what. A code with no case here
        // leaves the switch without any effect.
        switch (msg.what) {
            case 310:
                BaseModelEntity baseModelEntity = (BaseModelEntity) msg.obj;
                // The dialog gets an empty selection list and a callback that does nothing, so it
                // only displays the group's gateways.
                List<BaseModelEntity.DataBean> finalzi = new ArrayList<>();
                CombinationBindDialog customDialog = new CombinationBindDialog(getContext(), baseModelEntity.getData(), finalzi,
                        new Callback2() {
                            @Override
                            public void callback(int position, List<BaseModelEntity.DataBean> finalZiId) {

                            }
                        });
                customDialog.setContent("已选择组合的网关");
                customDialog.setCancleBtn("");
                customDialog.setSureBtn("");
                customDialog.setCancelable(true);
                customDialog.show();
                break;


            case 149://执行情景结果
                AvtiveModelEntity avtiveModelEntity = (AvtiveModelEntity) msg.obj;
                List<?> successData = avtiveModelEntity.getData().getSuccess();
                List<?> faildData = avtiveModelEntity.getData().getFailed();
                // "执行成功" shows only when at least one device succeeded and none failed. For
                // example, 3 successes and 1 failure show both counts, and 0 successes with 0
                // failures also falls through to the count message.
                if (successData.size() > 0 && faildData.size() == 0)
                    ToastUtil.show("执行成功");
                else {
                    /*有失败时，只显示多少台设备执行成功和多少台设备执行失败*/
                    ToastUtil.show(successData.size() + "台设备执行成功，" + faildData.size() + "台设备执行失败");
                }

                break;
            case 150://执行情景失败
                ToastUtil.show((String) msg.obj);
                break;

            case 155://组合重命名成功
                // After a successful rename the whole list is reloaded, so the new group name
                // comes from the server.
                findTimeAndExecList();
                break;


            case 157: //情景列表
                NewSceneEntity entity = (NewSceneEntity) msg.obj;

                // The list is refilled in place rather than replaced, because getSceneList callers
                // and the drag code hold this same list object.
                mDatas.clear();
                mDatas.addAll(entity.getData());


                // Every scene-list reply builds and attaches a fresh layout manager, adapter and
                // drag helper instead of notifying the existing adapter.
                RecyclerViewNoBugLinearLayoutManager mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);

                modelAdapter = new ModelAdapter(getContext(), mDatas);
                mRecyclerView.setAdapter(modelAdapter);
                if (itemTouchHelper != null) {
                    itemTouchHelper.attachToRecyclerView(null);
                }
                //实现拖动排序
                itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                    //设置滑动类型标记
                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Drag directions depend on the layout manager: all four in a grid, only
                        // up and down otherwise. Swipe flags are 0, so swiping never triggers
                        // onSwiped.
                        LogUtils.INSTANCE.i("getMovementFlags", "getMovementFlags: " );
                        int flag;
                        if(recyclerView.getLayoutManager() instanceof GridLayoutManager ) {
                            //上下左右
                            flag = ItemTouchHelper.LEFT|ItemTouchHelper.UP|ItemTouchHelper.RIGHT|ItemTouchHelper.DOWN ;
                        }else {
                            //上下
                            flag = ItemTouchHelper.UP|ItemTouchHelper.DOWN;
                        }
                        return makeMovementFlags(flag, 0);
                    }

                    //拖动时回调
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // 得到当拖拽的viewHolder的Position
                        fromPosition = viewHolder.getAdapterPosition();
                        // 拿到当前拖拽到的item的viewHolder
                        toPosition = target.getAdapterPosition();
                        LogUtils.INSTANCE.i("onMove", "onMove: "+fromPosition+"==="+toPosition+"==="+ mDatas.size());
                        //不可以交换位置
                        if (fromPosition == mDatas.size() || toPosition == mDatas.size()) {
                            return false;
                        }
                        // Adjacent swaps move the dragged item one step at a time and keep the
                        // others in order. Moving from 1 to 3 swaps (1,2) and then (2,3), so the
                        // item lands at 3 and the old items at 2 and 3 shift up to 1 and 2.
                        if (fromPosition < toPosition) {
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(mDatas, i, i + 1);
                            }
                        } else {
                            //向上拖动
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(mDatas, i, i - 1);

                            }
                        }
                        // Each step changes only the local list and the adapter; the server is
                        // told once, when the drag ends.
                        modelAdapter.notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }

                    //滑动时回调
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                        LogUtils.INSTANCE.i("onSwiped", "onSwiped: " );

                    }

                    //禁用长按拖动，由长按点击回调手动开始拖动
                    @Override
                    public boolean isLongPressDragEnabled() {
                        // A drag therefore starts only from onLongClick below, which calls
                        // startDrag itself.
                        return false;
                    }

                    //拖动或滑动状态改变时
                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        // lastDragViewHolder links the two states: it is set when a drag begins
                        // and cleared at the next idle state. sortModel therefore runs once per
                        // finished drag, and idle changes with no drag before them send nothing.
                        super.onSelectedChanged(viewHolder, actionState);

                        // 选中状态改变
                        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                            // 记录拖拽对象
                            lastDragViewHolder = viewHolder;
                        }

                        // 保存拖拽后的顺序
                        if (lastDragViewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                            lastDragViewHolder = null;
                            // 保存位置
                            sortModel();
                        }

                    }
                });
                itemTouchHelper.attachToRecyclerView(mRecyclerView);

                // The click type encodes the action. Above 100 is a group, where type minus 150
                // indexes modeExecs, so type 152 selects entry 2. Below 100 runs a scene and
                // passes type on as the modeExecs index. Exactly 100 opens the template to add it.
                modelAdapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {

                    @Override
                    public void onClick(final View view, final int position, final int type) {
                        if (type > 100) { //组合设备
                            NewSceneEntity.DataBean dataBean = mDatas.get(position);
                            List<String> list = new ArrayList<>();
                            list.add("编辑名称");
                            list.add("查看组合详情");
                            initListItem(list, 1, "", view);
                            // groupId is stored here for the later menu choice, which reads the
                            // field when the rename or detail request is made.
                            groupId = dataBean.getModeExecs().get(type - 150).getGroupId();

                        } else {
                            if (type < 100) { //具体情景
                                final NewSceneEntity.DataBean activeEntity = mDatas.get(position);
                                ConfirmNextDialog confirmNextDialog = new ConfirmNextDialog(getActivity(), new Callback() {
                                    @Override
                                    public void callback(int positioin) {
                                        if (positioin == 1) {
                                            // For a virtual home only a tip is shown and no
                                            // activation request is sent.
                                            if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                                                VirtualHouseUtils.INSTANCE.showTips();
                                            } else {
                                                avtiveModelNew(activeEntity, type);
                                            }
                                        }

                                    }
                                }
                                );
                                confirmNextDialog.setTopTxt("开启" + activeEntity.getModelName());
                                confirmNextDialog.setContent("开启" + activeEntity.getModelName() +"下的设备预设动作");
                                confirmNextDialog.setCancelable(false);
                                confirmNextDialog.show();
                            } else if (type == 100) { //添加模版

                                NewSceneEntity.DataBean dataBean = mDatas.get(position);
                                // The extras describe a new entry built from this template: empty
                                // repeat and set times, isAdd true, and both the template's model
                                // id and the entry id.
                                Intent intent = new Intent(getActivity(), ModelNewDetailActivity.class);
                                intent.putExtra("model", dataBean.getModelType());
                                intent.putExtra("isAdd", true);
                                intent.putExtra("modelId1", dataBean.getModelId());
                                intent.putExtra("modelId", dataBean.getId());
                                intent.putExtra("repeatTime", "");
                                intent.putExtra("setTime", "");
                                intent.putExtra("isHaveDevice","1");
                                intent.putExtra("houseId",dataBean.getHouseId());
                                intent.putExtra("houseModelName",dataBean.getModelName());
                                startActivity(intent);

                            }

                        }
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder viewHolder, int position) {
                        // A long press on the position equal to the list size never starts a drag,
                        // matching the guard in onMove.
                        if (position != mDatas.size())
                            itemTouchHelper.startDrag(viewHolder);
                    }

                });

                break;


            case 268: //家庭管理刷新PopLayout对应的Item
                // Stores the new home list, then rebuilds the shared name list from it in server
                // order.
                Constans.setHomeListEntity((HomeListEntity) msg.obj);
                Constans.deviceNumList.clear();
                if (Constans.getHomeListEntity().getData() != null && !Constans.getHomeListEntity().getData().isEmpty()) {
                    // The index is clamped first. Then, while isUseDefFlag is set, the selection
                    // moves to the home marked default; if several carry defFlag 1, the last one
                    // wins.
                    if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
                        Constans.deviceNumListPosition = 0;
                    }
                    Constans.deviceNumList.clear();
                    for (int i = 0; i < Constans.getHomeListEntity().getData().size(); i++) {
                        if (Constans.getHomeListEntity().getData().get(i).getDefFlag() == 1 && Constans.isUseDefFlag)
                            Constans.deviceNumListPosition = i;
                        Constans.deviceNumList.add(Constans.getHomeListEntity().getData().get(i).getName());
                    }
                    // The title shows the home at the final index. When the reply has no homes, the
                    // name list stays empty and the title is left unchanged.
                    mTitleView.setHomeNameTxt(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getName());

                }
                // Tells other subscribers that the home list changed. This fragment's own handler
                // ignores "2", so posting it does not loop back here.
                EventBus.getDefault().post(new ChooseHomeEvent("2"));
                findTimeAndExecList();

                break;

        }
    }

    /**
     * 执行模版
     */
    private void avtiveModelNew(NewSceneEntity.DataBean activeEntity, int position) {
        // The network check runs first; when offline only a toast is shown and nothing is sent.
        if (DensityUtil.isNetworkConnected(getActivity())) {
            NettyClient.getInstance();
            NetWorkUtil netWorkUtil = NetWorkUtil.instans();
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", activeEntity.getUserId());
            map.put("modelType", activeEntity.getModelType());
            map.put("modelId", activeEntity.getModelId());
            map.put("houseId", activeEntity.getHouseId());
            // position is the click type from the list. -1 would send the scene without gateway or
            // group ids; any other value picks that modeExecs entry for both ids.
            if (position != -1) {
                map.put("gatewayId", activeEntity.getModeExecs().get(position).getZiId());
                map.put("groupId", activeEntity.getModeExecs().get(position).getGroupId());

            }

            // Flag-1 replies go to case 149 for the result counts; other replies and failures go
            // to 150 and are shown as a toast.
            netWorkUtil.requestPostByAsynewApi("scene/houseScene/activeModel?", map, new NetWorkUtil.ReqCallBack() {
                @Override
                public void onSuccess(String respone) {
                    LogUtils.INSTANCE.i("avtiveModelNew", "ShareDeviceActivity onSuccess()" + respone);
                    AvtiveModelEntity dataEntity = JSON.parseObject(respone, AvtiveModelEntity.class);
                    if (1 == dataEntity.getFlag()) {
                        Message message = Message.obtain();
                        message.what = 149;
                        message.obj = dataEntity;
                        callBackUiThread(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = 150;
                        message.obj = dataEntity.getMsg();
                        callBackUiThread(message);
                    }
                }

                @Override
                public void onFail(String message) {
                    Message msg = Message.obtain();
                    msg.what = 150;
                    msg.obj = message;
                    callBackUiThread(msg);
                }
            });

        } else {
            ToastUtil.show(R.string.net_error);

        }
    }

    // 正在拖拽的条目
    private RecyclerView.ViewHolder lastDragViewHolder;


    /**
     * Positions from the latest onMove call, stored as fields because the callback writes them;
     * nothing else in this class reads them.
     */
    private int fromPosition;
    private int toPosition;

    /**
     * 编辑完模板排序后保存模版id和索引
     */
    private void sortModel() {
        // Builds one comma-separated string of modelId_rank pairs, with ranks starting at 1. For
        // example, model ids a, b and c give "a_1,b_2,c_3", and an empty list sends an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mDatas.size(); i++) {
            sb.append(mDatas.get(i).getModelId());
            sb.append("_" + (i + 1));
            if (i < mDatas.size() - 1)
                sb.append(",");
        }
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("sortInfos", String.valueOf(sb));

        netWorkUtil.requestPostByAsynewApi("scene/houseScene/sort?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("sortModel", "onSuccess()" + respone);
                // On success only ChooseHomeEvent("10") is posted, and this class's event handler
                // ignores that message.
                EventBus.getDefault().post(new ChooseHomeEvent("10"));

            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 296;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * 重命名组合
     */
    public void updateGroupName(final String groupName) {
        // Sends the stored groupId with the new name; success code 155 reloads the scene list.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("groupName", groupName);
        netWorkUtil.requestPostByAsynewApi("scene/houseScene/updateGroupName?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateGroupName", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty dataEntity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == dataEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 155;
                    message.obj = dataEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 156;
                    message.obj = dataEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 156;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Loads the devices of the stored group; a flag-1 reply opens the read-only dialog in case
     * 310.
     */
    private void findDevicesByGroupId() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        netWorkUtil.requestGetByAsy("scene/houseScene/findDevicesByGroupId?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BaseModelEntity datasEntity = JSON.parseObject(respone, BaseModelEntity.class);
                if (1 == datasEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 310;
                    message.obj = datasEntity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = datasEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Forwards messages to callBackUiThread while holding the fragment only through a weak
     * reference, so queued messages do not keep it reachable.
     */
    static class UIHandle extends Handler {
        //创建弱引用
        WeakReference<Scene5Fragment> weakReference;

        public UIHandle(Scene5Fragment activity) {

            weakReference = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    //获取本机第一个非回环的IPv4地址
    public static String getPsdnIp() {
        // Returns the first non-loopback IPv4 address in the order the interfaces and their
        // addresses are listed. If there is none, or if listing throws, it returns the empty
        // string.
        try {
            //遍历所用的网络接口
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                //得到每一个网络接口绑定的所有IP
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    //遍历到回环IP时忽略
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            LogUtils.INSTANCE.i("getPsdnIp", inetAddress.getHostAddress().toString());
                            return inetAddress.getHostAddress().toString();

                        }
                    }
                }
            }
        } catch (Exception ex) {//捕获异常
        }
        return "";
    }

    /**
     * Turns raw replies into modules: it drops the echo of this app's own scan command, drops
     * exact duplicate payloads, and numbers the modules that decode from 1 upward. For example,
     * three packets where one is a duplicate and one fails to decode yield a single module with id
     * 1.
     */
    private List<com.mivoria.z1.tcpudp.model.Module> decodePackets(List<DatagramPacket> packetList) {
        int innerCount = 1;
        List<String> rawStringList = new ArrayList<>();
        List<com.mivoria.z1.tcpudp.model.Module> modules = new ArrayList<>();
        for (DatagramPacket packet : packetList) {
            // Only the first getLength bytes hold the payload; the packet buffer can be larger.
            String rawString = new String(packet.getData(), 0, packet.getLength());
            LogUtils.INSTANCE.i("UdpBroadcast", innerCount + ": " + rawString);
            if (rawString.equals(Utils.getCMDScanModules(getActivity()))) {
                continue;
            }
            boolean isCached = false;
            for (String s : rawStringList) {
                if (s.equals(rawString)) {
                    isCached = true;
                    break;
                }
            }
            if (isCached) {
                continue;
            }
            // A string is cached even if it later fails to decode, so a repeat of an undecodable
            // payload is skipped without decoding it again.
            rawStringList.add(rawString);
            com.mivoria.z1.tcpudp.model.Module module
                    = Utils.decodeBroadcast2Module(rawString);
            if (module != null) {
                module.setId(innerCount);
                modules.add(module);
                // The counter advances only on a successful decode, so ids have no gaps when
                // packets are skipped, and the log prefix can repeat for the skipped ones.
                innerCount++;
            }
        }
        return modules;
    }

    /**
     * Each module is saved under its MAC with its IP as the value, so a later module with the same
     * MAC replaces the earlier IP.
     */
    private void saveDevices(List<com.mivoria.z1.tcpudp.model.Module> mModules) {
        if (mModules.size() > 0) {
            for (com.mivoria.z1.tcpudp.model.Module mid : mModules) {
                SharedpreferencesUtil.save(mid.getMac(), mid.getIp());

            }
        }
    }

    private void initListener() {

    }

}
