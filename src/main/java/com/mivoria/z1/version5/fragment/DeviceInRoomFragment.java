/*
 * Shows the devices of one address type in a two-column grid and lets the user reorder them by a
 * long-press drag. When the drag ends, the new order is posted to the server. getInstance stores
 * the data bean, and initView chooses between the grid and an add-device card and wires an
 * ItemTouchHelper. The drag callbacks reorder the devices list in place before updateSort
 * serializes it. A leading run of certain device types, counted in xiaoAiNum, is kept out of
 * reordering. Upload failures come back as Messages to callBackUiThread, and onDestroyView tears
 * down the helper, the adapter and the view references.
 */
package com.mivoria.z1.version5.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.AsxAddDeviceListActivity;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.adapter.DeviceDetailAdapter;
import com.mivoria.z1.version5.manager.DeviceManagerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeviceInRoomFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private DeviceDetailAdapter mAdapter;
    /**
     * Taken from devicesBean and reordered in place by onMove. updateSort serializes its current
     * order as the new sort.
     */
    private List<AllDeviceEntity.DataBean.DeviceBean> devices;
    private AllDeviceEntity.DataBean devicesBean;
    private View fragView;
    private RecyclerView.ViewHolder lastDragViewHolder;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Number of devices whose type is one of the three codes checked in initView. onMove refuses
     * any position below this count as a drag source or target.
     */
    private int xiaoAiNum = 0;

    /**
     * devicesBean may be null. initView then skips the grid setup and shows only an add-device
     * card.
     */
    public static DeviceInRoomFragment getInstance(AllDeviceEntity.DataBean devicesBean) {
        DeviceInRoomFragment fragment = new DeviceInRoomFragment();
        fragment.devicesBean = devicesBean;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_device_in_room, null);
        fragView = view;
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching the helper first removes its touch handling, so no drag callback reaches
        // mAdapter after it is set to null below.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        if (mAdapter != null) {
            mAdapter.clearView();
            mAdapter.clearData();
            mAdapter.onDetachedFromRecyclerView(recyclerView);
            mAdapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (fragView != null) {
            fragView = null;
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        TextView addDeviceTextView = (TextView) view.findViewById(R.id.tv_add_device);
        CardView cardViewAdd = (CardView) view.findViewById(R.id.cardView_add);
        RelativeLayout cardViewAddRL = (RelativeLayout) view.findViewById(R.id.cw_add);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        if (devicesBean != null) {
            cardViewAdd.setVisibility(View.GONE);
            cardViewAddRL.setVisibility(View.GONE);
            devices = devicesBean.getDevices();

            // 小爱类设备固定排在最前，不参与拖动排序
            xiaoAiNum = 0;
            for (int i = 0; i < devices.size(); i++) {
                // Matching types are counted wherever they sit in the list, while onMove locks the
                // first xiaoAiNum positions. The two agree only when those devices already come
                // first in devices.
                if (devices.get(i).getDeviceType().equals("000") || devices.get(i).getDeviceType().equals("022") || devices.get(i).getDeviceType().equals("042")) {
                    xiaoAiNum++;
                }
            }

            // An empty list still creates the adapter and the drag helper below. It hides the grid
            // and shows one of the two add cards, chosen by AppIdUtil.isChuangWei().
            if (devices.size() == 0) {
                if (AppIdUtil.isChuangWei()) {
                    cardViewAdd.setVisibility(View.GONE);
                    cardViewAddRL.setVisibility(View.VISIBLE);
                } else {
                    cardViewAdd.setVisibility(View.VISIBLE);
                    cardViewAddRL.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            String addressType = devicesBean.getAddressType().getName();
            mAdapter = new DeviceDetailAdapter(devices, addressType);
            // Two columns; with a GridLayoutManager, getMovementFlags allows drags in all four
            // directions.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    LogUtils.INSTANCE.i("getMovementFlags", "getMovementFlags: ");
                    int dragFlags = 0;
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    } else {
                        dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    }
                    // Swipe flags are 0, so no swipe ever starts and onSwiped only logs.
                    return makeMovementFlags(dragFlags, 0);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    LogUtils.INSTANCE.i("onMove", "onMove: " + fromPosition + "===" + toPosition + "===" + devices.size());
                    // A move is accepted only when both ends are device indexes at or above
                    // xiaoAiNum. A position equal to devices.size() never moves, and neither do
                    // the locked leading items. Returning false leaves the dragged item where it
                    // is.
                    if (fromPosition != devices.size() && toPosition != devices.size() && fromPosition >= xiaoAiNum && toPosition >= xiaoAiNum) {
                        //交换item数据
                        if (fromPosition < toPosition) {
                            // Adjacent swaps shift the item one slot at a time. Moving from 2 to 5
                            // swaps (2,3), (3,4) and (4,5), so the dragged device lands at 5 and
                            // the devices formerly at 3 to 5 each move up one. This matches what
                            // notifyItemMoved animates.
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(devices, i, i + 1);
                            }
                        } else {
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(devices, i, i - 1);
                            }
                        }
                        mAdapter.notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    LogUtils.INSTANCE.i("onSwiped", "onSwiped: ");
                }

                /**
                 * 关闭长按自动拖拽，拖拽由长按回调手动开始
                 */
                @Override
                public boolean isLongPressDragEnabled() {
                    return false;
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);
                    if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        //拖动中，记录被拖动的条目
                        lastDragViewHolder = viewHolder;
                    }
                    //所有状态重置为0的时候，刷新数据（即所有拖动完成）
                    if (lastDragViewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        // The holder is cleared before uploading, so a later IDLE with no drag in
                        // between does not upload again. updateSort runs once per finished drag,
                        // even if the item ends where it started.
                        lastDragViewHolder = null;
                        updateSort();
                    }
                }
            });
            itemTouchHelper.attachToRecyclerView(recyclerView);

            mAdapter.setmOnItemClickListener(new OnRecyclerListener() {
                @Override
                public void onClick(View view, final int position) {

                }

                @Override
                public void onLongClick(RecyclerView.ViewHolder viewHolder, int position) {
                    // Drags start only here. Position devices.size() is skipped, so nothing past
                    // the last device can be picked up. Locked leading items can still be picked
                    // up, but onMove refuses every move for them.
                    if (position != devices.size()) {
                        itemTouchHelper.startDrag(viewHolder);
                    }

                }
            });
        } else {
            // A null devicesBean leaves mAdapter and itemTouchHelper unset, so onDestroyView skips
            // their teardown.
            if (AppIdUtil.isChuangWei()) {
                cardViewAdd.setVisibility(View.GONE);
                cardViewAddRL.setVisibility(View.VISIBLE);
            } else {
                cardViewAdd.setVisibility(View.VISIBLE);
                cardViewAddRL.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
        }


        addDeviceTextView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The 常用设备 group opens DeviceManagerActivity with isEnterDeviceCollect set. Every
                // other case, including a null devicesBean, opens the add-device list. That list
                // gets the stored houseId and the floor list of the home at
                // Constans.deviceNumListPosition.
                if (devicesBean != null && "常用设备".equals(devicesBean.getAddressType().getName())) {
                    Intent intent = new Intent(getActivity(), DeviceManagerActivity.class);
                    intent.putExtra("isEnterDeviceCollect", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AsxAddDeviceListActivity.class);
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                    intent.putExtra("floorList", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList());
                    getActivity().startActivity(intent);
                }
            }
        });

        cardViewAddRL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Same choice as the text button, except that the 常用设备 branch starts
                // DeviceManagerActivity without the isEnterDeviceCollect extra.
                if (devicesBean != null && "常用设备".equals(devicesBean.getAddressType().getName())) {
                    Intent intent = new Intent(getActivity(), DeviceManagerActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AsxAddDeviceListActivity.class);
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                    intent.putExtra("floorList", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getFloorList());
                    getActivity().startActivity(intent);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * 跟新排序
     */
    private void updateSort() {
        String url = "";
        String json = "";
        // The default body is the full device list in its current order. For 常用设备 it is replaced
        // by just the collect ids in that order, for example [12, 7, 30], and sent to a different
        // endpoint.
        json = JSONObject.toJSONString(devices);
        if ("常用设备".equals(devicesBean.getAddressType().getName())) {
            List<Integer> ids = new ArrayList<>();
            for (AllDeviceEntity.DataBean.DeviceBean tag : devices) {
                ids.add(tag.getCollectId());
            }
            json = JSONObject.toJSONString(ids);
            url = "collectdevice/sort?";
        } else {
            url = "index/appliance/updateSort?";
        }
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        // houseId travels as a request parameter, while the ordering travels as the request body.
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));

        netWorkUtil.requestPostByAsyBody(url, map, json, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateSort", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity base = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Success posts no message. Only a flag other than 1, or a transport failure,
                // sends what 170 with its text to callBackUiThread.
                if (1 != base.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = base.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Holds the fragment through a WeakReference so that a queued message does not keep the
     * fragment reachable. Each message it handles is forwarded to callBackUiThread.
     */
    static class UIHandle extends Handler {
        WeakReference<DeviceInRoomFragment> weakReference;

        public UIHandle(DeviceInRoomFragment activity) {
            weakReference = new WeakReference<DeviceInRoomFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }

    /**
     * Reads the code and returns. After a failed upload, devices keeps the order the drag
     * produced.
     */
    private void callBackUiThread(Message msg) {
        // 排序失败的消息目前不做处理
        int what = msg.what;
    }
}
