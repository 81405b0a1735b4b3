/*
 * Shows the current home's custom scene modes in a reorderable list, lets the user add, start or
 * open a mode, and finds LAN modules by UDP broadcast. Creating the view opens a UDP broadcast,
 * sends a scan command, and saves each decoded module's MAC-to-IP pair. The mode list comes from a
 * scene request whose success runs through callBackUiThread, which rebuilds the adapter and drag
 * helper on every load. A drag reorders mDatas in place, and the new order is posted once the drag
 * ends. A successful add, or a home-list change handled in callBackUiThread, posts a
 * ChooseHomeEvent and reloads the list.
 */
package com.mivoria.z1.fragment.scene;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.AddPanelModelEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.tcpudp.net.UdpBroadcast;
import com.mivoria.z1.tcpudp.utils.Utils;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.model.ModelNewAdapter;
import com.mivoria.z1.version5.scene.Model5DetailActivity;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SceneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView and handed to initView to look up the title bar and list.
     */
    private View view;
    private WifiManager wifimanager;
    private UdpBroadcast udpBroadcast;
    /**
     * Modules decoded from the latest batch of broadcast replies, replaced on every batch.
     */
    private List<com.mivoria.z1.tcpudp.model.Module> mModules;
    private TitleView mTitleView;
    /**
     * Backing list shared with ModelNewAdapter; drag moves swap items in it directly, and
     * sortModel reads its order.
     */
    private List<TimeSetEntity.DataBean> mDatas;
    private RecyclerView mRecyclerView;
    private ModelNewAdapter modelAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Holder that entered the drag state; non-null only while a drag is active, so that only the
     * end of a real drag triggers sortModel.
     */
    private RecyclerView.ViewHolder lastDragViewHolder;
    /**
     * Adapter positions from the most recent onMove.
     */
    private int fromPosition;
    private int toPosition;
    /**
     * Set once a qualifying ChooseHomeEvent arrives and never cleared here, so every later
     * onResume reloads the mode list.
     */
    private boolean isQueryHouses = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy, so home-selection events are
        // received for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scene5, container, false);

        // Replies arriving on this port are decoded and their MAC/IP pairs saved through
        // saveDevices.
        if (udpBroadcast != null) {
            udpBroadcast.close();
        }
        udpBroadcast = new UdpBroadcast(48899, "") {
            @Override
            public void onReceived(List<DatagramPacket> packets) {
                LogUtils.INSTANCE.i("nettyUtil", "SceneFragment onReceived()");
                mModules = decodePackets(packets);
                saveDevices(mModules);
            }
        };
        wifimanager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否开启
        if (wifimanager.isWifiEnabled()) {
            // The socket is opened only when Wi-Fi is on; the scan command below is sent either
            // way.
            udpBroadcast.open();
        }
        initView(view);
        initListener();
        // Sent after view setup; replies arrive later in onReceived, not in this call.
        udpBroadcast.send(Utils.getCMDScanModules(getActivity()));
        return view;
    }


    //接收选择家庭结果
    public void onEventMainThread(ChooseHomeEvent homeEvent) {
        // Only messages "1", "3" and "100" switch on reloading in onResume; all others are just
        // logged.
        String msg = homeEvent.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("1") || msg.equals("3") || msg.equals("100")) {
            isQueryHouses = true;
        }
    }


    @Override
    public void onStart() {
        LogUtils.INSTANCE.i("UdpBroadcast", "onStart");
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded in onResume only after a qualifying home event has been received, or
        // when reRefrash is called.
        if (isQueryHouses) {
            selectModelTime();
        }
    }


    /**
     * Public entry for reloading the mode list without waiting for onResume.
     */
    public void reRefrash() {
        selectModelTime();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closes the broadcast opened in onCreateView.
        udpBroadcast.close();
    }


    private void initView(View view) {
        // Starts empty; it is filled only when a mode-list response arrives under code 157.
        mDatas = new ArrayList<>();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mTitleView = (TitleView) view.findViewById(R.id.title_scene);
        mTitleView.clearBackGroud();
        mTitleView.setHead("场景模式");
        mTitleView.setHeadHomeVisible();
        // The add icon's onFunction callback opens the name dialog for a new custom mode.
        mTitleView.setHeadFuntion(R.drawable.icon_nav_add_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {
                showAddDialog();
            }

            @Override
            public void onFunctionText() {
            }

            @Override
            public void onBack() {

            }
        });
    }


    private void showAddDialog() {
        RenameNameDialog renameNameDialog = new RenameNameDialog(getContext(), new Callback1() {
            @Override
            public void callback(int i, String s2) {
                // Only i == 1 creates a mode, and a name that is blank after trimming is ignored;
                // the untrimmed text is what gets sent.
                if (i == 1) {
                    if (TextUtils.isEmpty(s2.trim())) {
                        return;
                    } else {
                        // An empty modelType makes addModelBasic leave the modelType field out of
                        // the request.
                        addModelBasic(s2, "");
                    }

                }
            }
        });
        renameNameDialog.setHintName("");
        renameNameDialog.setContent("设置自定义模式名称");
        // Limits the typed name to 10 ems.
        renameNameDialog.setMaxEms(10);
        renameNameDialog.setCancleBtn(R.string.cancel);
        renameNameDialog.setSureBtn(R.string.save);
        renameNameDialog.setCancelable(false);
        renameNameDialog.show();
    }


    private void selectModelTime() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // Clamps a stale home index to 0; for example, index 3 with two homes becomes 0, so the
        // get below stays in range. With no homes there is nothing to load.
        if (Constans.getHomeListEntity().getData().isEmpty()) {
            return;
        }
        if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
            Constans.deviceNumListPosition = 0;
        }
        HomeListEntity.DataBean dataBean = Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition);
        map.put("houseId", dataBean.getId());
        // Requests the custom modes of the current home; the response is parsed as TimeSetEntity.
        map.put("isCustom", "1");
        instans.requestGetByAsy("scene/houseScene/selectModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                TimeSetEntity simpleResultEntty = JSON.parseObject(respone, TimeSetEntity.class);
                // A flag of 1 sends the whole entity on as code 157; any other flag, or a failed
                // request, sends a text message as code 158 for a toast.
                if (1 == simpleResultEntty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 157;
                    message.obj = simpleResultEntty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = simpleResultEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(final String message) {
                Message message1 = Message.obtain();
                message1.what = 158;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    /**
     * Central dispatcher for every request result in this fragment, keyed by message.what; codes
     * 150, 158 and 296 carry a String shown as a toast.
     */
    private void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 149:
                ToastUtil.show("开启成功");
                break;
            case 150:
            case 158:
            case 296:
                ToastUtil.show((String) msg.obj);
                break;
            case 157://请求数据成功
                TimeSetEntity timeSetEntity = (TimeSetEntity) msg.obj;
                // Hands the new list to AddressNameUtil before the adapter is rebuilt.
                AddressNameUtil.setInstance(timeSetEntity);
                mDatas.clear();
                mDatas.addAll(timeSetEntity.getData());
                // Layout manager, adapter and drag helper are all created anew on each successful
                // load, so all list wiring lives in this case.
                RecyclerViewNoBugLinearLayoutManager mlayoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
                mlayoutManager.setOrientation(RecyclerView.VERTICAL);
                mRecyclerView.setLayoutManager(mlayoutManager);
                modelAdapter = new ModelNewAdapter(getContext(), mDatas);
                mRecyclerView.setAdapter(modelAdapter);
                if (itemTouchHelper != null) {
                    itemTouchHelper.attachToRecyclerView(null);
                }
                itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        LogUtils.INSTANCE.i("getMovementFlags", "getMovementFlags: ");
                        int dragFlags;
                        // Grid layouts may drag in four directions and linear ones only
                        // vertically; swipe stays 0, so rows can never be swiped away.
                        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                        } else {
                            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                        }
                        int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        fromPosition = viewHolder.getAdapterPosition();
                        toPosition = target.getAdapterPosition();
                        LogUtils.INSTANCE.i("onMove", "onMove: " + fromPosition + "===" + toPosition + "===" + mDatas.size());
                        // A position equal to mDatas.size() lies past the data list, so moves from
                        // or onto that row are refused.
                        if (fromPosition == mDatas.size() || toPosition == mDatas.size()) {
                            return false;
                        }
                        // Shifts the item one step at a time so the others keep their order; for
                        // example, moving 1 to 3 swaps (1,2) then (2,3), leaving the old items 2
                        // and 3 at 1 and 2.
                        if (fromPosition < toPosition) {
                            for (int i = fromPosition; i < toPosition; i = i + 1) {
                                Collections.swap(mDatas, i, i + 1);
                            }
                        } else {
                            for (int i = fromPosition; i > toPosition; i = i - 1) {
                                Collections.swap(mDatas, i, i - 1);
                            }
                        }
                        // Tells the adapter about the move only after mDatas matches the new
                        // order, so the list and the data stay in step.
                        modelAdapter.notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        LogUtils.INSTANCE.i("onSwiped", "onSwiped: ");
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        // Long-press dragging is off, so a drag starts only through startDrag in
                        // the adapter's onLongClick below.
                        return false;
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        super.onSelectedChanged(viewHolder, actionState);
                        if (viewHolder != null) {
                            // actionState 2 is ItemTouchHelper.ACTION_STATE_DRAG; the holder is
                            // kept to show that a drag is in progress.
                            if (actionState == 2) {
                                lastDragViewHolder = viewHolder;
                            }
                        }
                        if (lastDragViewHolder != null) {
                            // actionState 0 is ACTION_STATE_IDLE; following a recorded drag it
                            // means the drag has ended, so the final order is posted once rather
                            // than on every onMove.
                            if (actionState == 0) {
                                lastDragViewHolder = null;
                                sortModel();
                            }
                        }
                    }
                });
                itemTouchHelper.attachToRecyclerView(mRecyclerView);

                modelAdapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {
                    @Override
                    public void onClick(View view, int position, int type) {
                        // Type 0 asks for confirmation and then starts the mode; type 1 opens the
                        // mode's detail screen.
                        if (type == 0) {
                            // Captured before the dialog opens, so the mode that was tapped is the
                            // one started even if the list changes meanwhile.
                            TimeSetEntity.DataBean modelBean = mDatas.get(position);
                            ConfirmNextDialog dialog2 = new ConfirmNextDialog(getActivity(),
                                    new Callback() {
                                        @Override
                                        public void callback(int i) {
                                            if (i == 1) {
                                                avtiveModel(modelBean);
                                            } else {
                                                return;
                                            }
                                        }
                                    });
                            dialog2.setTopTxt("开启" + modelBean.getModelName());
                            dialog2.setContent("开启" + modelBean.getModelName() + "下的设备预设动作");
                            dialog2.setCancelable(false);
                            dialog2.show();
                        } else if (type == 1) {
                            TimeSetEntity.DataBean bean = mDatas.get(position);
                            // Passes both getModelId (as modelId1) and getId (as modelId),
                            // together with the house and the mode name, to the detail screen.
                            Intent intent = new Intent(getActivity(), Model5DetailActivity.class);
                            intent.putExtra("model", bean.getModelType());
                            intent.putExtra("isAdd", true);
                            intent.putExtra("modelId1", bean.getModelId());
                            intent.putExtra("modelId", bean.getId());
                            intent.putExtra("repeatTime", "");
                            intent.putExtra("setTime", "");
                            intent.putExtra("isHaveDevice", "1");
                            intent.putExtra("houseId", bean.getHouseId());
                            intent.putExtra("houseModelName", bean.getModelName());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder viewHolder, int position) {
                        // The row at mDatas.size() has no data item, so it cannot be dragged.
                        if (position == mDatas.size()) {
                            return;
                        } else {
                            itemTouchHelper.startDrag(viewHolder);
                        }
                    }
                });

                break;
            case 268:
                HomeListEntity homeListEntity = (HomeListEntity) msg.obj;
                // Stores the new home list globally and rebuilds deviceNumList from the home
                // names.
                Constans.setHomeListEntity(homeListEntity);
                Constans.deviceNumList.clear();
                if (Constans.getHomeListEntity() != null && Constans.getHomeListEntity().getData() != null) {
                    // Same clamp as in selectModelTime, so the index stays in range if the list
                    // has shrunk.
                    if (Constans.deviceNumListPosition > Constans.getHomeListEntity().getData().size() - 1) {
                        Constans.deviceNumListPosition = 0;
                    }
                    Constans.deviceNumList.clear();
                    for (int i = 0; i < Constans.getHomeListEntity().getData().size(); i++) {
                        //判断是否是默认选择
                        if (Constans.getHomeListEntity().getData().get(i).getDefFlag() == 1 && Constans.isUseDefFlag) {
                            Constans.deviceNumListPosition = i;
                        }
                        Constans.deviceNumList.add(Constans.getHomeListEntity().getData().get(i).getName());
                    }
                }
                // Announces the home change before reloading the modes of the selected home.
                EventBus.getDefault().post(new ChooseHomeEvent("2"));
                selectModelTime();
                break;
            case 295:
                // Reached after a successful add; the event is posted and then the list is
                // reloaded so the new mode appears.
                EventBus.getDefault().post(new ChooseHomeEvent("10"));
                selectModelTime();
                break;
            default:
                break;
        }
    }


    /**
     * Sends the order of mDatas as 1-based ranks; for example, model ids a, b, c become
     * "a_1,b_2,c_3".
     */
    private void sortModel() {
        StringBuilder sortInfos = new StringBuilder();
        for (int i = 0; i < mDatas.size(); i++) {
            sortInfos.append(mDatas.get(i).getModelId());
            sortInfos.append("_" + (i + 1));
            if (i < mDatas.size() - 1) {
                sortInfos.append(",");
            }
        }
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("sortInfos", String.valueOf(sortInfos));
        instans.requestPostByAsynewApi("scene/houseScene/sort?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                LogUtils.INSTANCE.i("sortModel", "onSuccess()" + respone);
                // A successful sort only posts event "10" and leaves the list alone, since mDatas
                // already holds the new order.
                EventBus.getDefault().post(new ChooseHomeEvent("10"));
            }

            @Override
            public void onFail(final String message) {
                Message message1 = Message.obtain();
                message1.what = 296;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    private void initListener() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    /**
     * Turns raw replies into modules. It drops echoes of this app's own scan command and exact
     * duplicate payloads, and numbers the decoded modules from 1.
     */
    private List<com.mivoria.z1.tcpudp.model.Module> decodePackets(List<DatagramPacket> packets) {
        List<String> datas = new ArrayList<>();
        // Local list that hides the mDatas field; it holds modules, not scene modes.
        List<com.mivoria.z1.tcpudp.model.Module> mDatas = new ArrayList<>();
        int count = 1;
        com.mivoria.z1.tcpudp.model.Module m;
        for (DatagramPacket p : packets) {
            // Uses only the first getLength bytes, since the packet buffer may be longer than the
            // payload.
            String data = new String(p.getData(), 0, p.getLength());
            LogUtils.INSTANCE.i("UdpBroadcast", count + ": " + data);
            // The broadcast also reaches this device, so a payload equal to the scan command is
            // skipped.
            if (data.equals(Utils.getCMDScanModules(this.getActivity()))) {
                continue;
            }
            boolean same = false;
            for (String st : datas) {
                if (st.equals(data)) {
                    same = true;
                    break;
                }
            }
            if (same) {
                continue;
            }
            // Recorded before decoding, so a payload that fails to decode is also skipped when it
            // repeats.
            datas.add(data);
            m = Utils.decodeBroadcast2Module(data);
            if (null != m) {
                // count grows only for decoded modules, so the ids stay gap-free even when
                // payloads are skipped.
                m.setId(count++);
                mDatas.add(m);
            }
        }
        return mDatas;
    }

    private void saveDevices(List<com.mivoria.z1.tcpudp.model.Module> modules) {
        // Each module's MAC is stored as a key with its IP as the value; a later reply for the
        // same MAC overwrites the earlier IP.
        if (modules.size() > 0) {
            for (com.mivoria.z1.tcpudp.model.Module item : modules) {
                SharedpreferencesUtil.save(item.getMac(), item.getIp());
            }
        }
    }


    private void avtiveModel(final TimeSetEntity.DataBean entity) {
        // Without a network connection this stops with a toast and sends no request.
        if (!DensityUtil.isNetworkConnected(getActivity())) {
            ToastUtil.show(R.string.net_error);
            return;
        }
        NettyClient.getInstance();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // Identifies the mode by user, type, id and house, all taken from the selected row.
        map.put("userId", entity.getUserId());
        map.put("modelType", entity.getModelType());
        map.put("modelId", entity.getModelId());
        map.put("houseId", entity.getHouseId());
        instans.requestPostByAsynewApi("scene/houseScene/activeModel?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                LogUtils.INSTANCE.i("avtiveModel", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleResultEntty = JSON.parseObject(respone, SimpleEntty.class);
                // A flag of 1 leads to code 149 and a fixed success toast; other flags and
                // failures lead to code 150 with the server or error text.
                if (1 == simpleResultEntty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 149;
                    message.obj = simpleResultEntty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 150;
                    message.obj = simpleResultEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(final String message) {
                Message message1 = Message.obtain();
                message1.what = 150;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    //添加自定义模式
    private void addModelBasic(String s, final String modelType) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // The house comes from shared preferences under "houseId", not from the Constans selection
        // used by selectModelTime.
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("modelName", s);
        if (!modelType.isEmpty()) {
            map.put("modelType", modelType);
        }
        instans.requestPostByAsynewApi("scene/add?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(final String respone) {
                LogUtils.INSTANCE.i("addModelBasic", "onSuccess()" + respone);
                AddPanelModelEntity addPanelModelEntty = JSON.parseObject(respone, AddPanelModelEntity.class);
                // A flag of 1 leads to code 295, which posts an event and reloads the list;
                // otherwise code 296 shows the message.
                if (1 == addPanelModelEntty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 295;
                    message.obj = modelType;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 296;
                    message.obj = addPanelModelEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(final String message) {
                Message message1 = Message.obtain();
                message1.what = 296;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }


    /**
     * Handler that keeps only a weak reference to the fragment and passes every message to its
     * callBackUiThread.
     */
    static class UIHandle extends Handler {

        WeakReference<SceneFragment> weakReference;

        public UIHandle(SceneFragment activity) {
            // The weak reference lets the fragment be collected while messages are still queued.
            weakReference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }
}
