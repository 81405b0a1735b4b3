/*
 * One floor's page of the room pickers (ChooseRoomInFloorActivity): the rooms the house has on
 * this floor, from house/houseaddress/list for the screen's "houseId" extra (else the current
 * house), as a three-column grid. A tap picks one room: it is marked, and the screen gets an
 * AddHouseEvent whose position is the room's address id and whose one room carries this floor's
 * code. A room picked on another floor's page unmarks this page's.
 */
package com.mivoria.z1.createfamily.floor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.createfamily.RoomTypeAdapter;
import com.mivoria.z1.database.entity.entity5.AddHouseEvent;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Registered on the event bus from onCreate to onDestroy, so this page also receives the
 * AddHouseEvent it posts itself and must tell its own pick apart from another page's.
 */
public class ItemRoomChooseFragment extends Fragment {
    private static final String FLOOR_CODE = "floorCode";
    private static final String POSITION = "position";

    private String floorCode;
    /**
     * The adapter holds this same list, so loadRooms clears and refills it in place rather than
     * replacing it.
     */
    private final List<HouseEntity.DataBean> rooms = new ArrayList<>();
    /** The room picked on this page, or null. */
    private HouseEntity.DataBean picked;
    private RoomTypeAdapter adapter;

    /**
     * The floor code travels in the arguments so the fragment manager can rebuild the page with
     * it.
     */
    public static ItemRoomChooseFragment getInstance(String floorCode, int position) {
        ItemRoomChooseFragment fragment = new ItemRoomChooseFragment();
        Bundle args = new Bundle();
        args.putString(FLOOR_CODE, floorCode);
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        floorCode = requireArguments().getString(FLOOR_CODE);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_room, container, false);
        RecyclerView roomRv = view.findViewById(R.id.rv_room);
        roomRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A room shows as marked only when it is the same object as picked, compared by identity.
        // Each loadRooms fills the list with new objects, so a reload leaves nothing marked.
        adapter = new RoomTypeAdapter(getContext(), rooms, room -> room == picked, (v, at) -> pick(rooms.get(at)));
        roomRv.setAdapter(adapter);
        loadRooms();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A room picked on another page unmarks this page's.
     */
    public void onEventMainThread(AddHouseEvent event) {
        // This page's own event carries the picked object itself, so its mark survives. Another
        // page's event carries a different object, or no room at all, and clears the mark.
        if (picked != null && (event.getMsg().isEmpty() || event.getMsg().get(0) != picked)) {
            picked = null;
            adapter.notifyDataSetChanged();
        }
    }

    private void pick(HouseEntity.DataBean room) {
        int addressId;
        try {
            // The event position is the room's type code read as a number: a code of "3" posts 3.
            // A room whose code is not a number cannot be picked, so the tap marks nothing and
            // posts nothing.
            addressId = Integer.parseInt(room.getAddressTypeCode());
        } catch (NumberFormatException e) {
            return;
        }
        // The mark is set before the post, so that when this page receives its own event it finds
        // picked equal to the posted room.
        picked = room;
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new AddHouseEvent(addressId, Collections.singletonList(room)));
    }

    private void loadRooms() {
        // The houseId extra may have been put as a number or as a string, so it is read as an
        // Object and used through toString.
        Object houseId = requireActivity().getIntent().getExtras() == null ? null
                : requireActivity().getIntent().getExtras().get("houseId");
        HashMap<String, String> map = new HashMap<>();
        // Without a usable extra, the rooms come from the current house stored under "houseId".
        map.put("houseId", houseId != null && !TextUtils.isEmpty(houseId.toString())
                ? houseId.toString() : SharedpreferencesUtil.get("houseId", ""));
        map.put("floor", floorCode);
        NetWorkUtil.instans().requestGetByAsy("house/houseaddress/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("houseaddress", "ItemRoomChooseFragment onSuccess()" + respone);
                HouseEntity entity = JSON.parseObject(respone, HouseEntity.class);
                // Only flag 1 replaces the rooms. A reply that comes after the page has left its
                // activity is dropped.
                if (1 != entity.getFlag() || entity.getData() == null || !isAdded()) {
                    return;
                }
                rooms.clear();
                for (HouseEntity.DataBean room : entity.getData()) {
                    // A room without a type code uses its plain code instead, so pick can still
                    // turn it into a position.
                    if (TextUtils.isEmpty(room.getAddressTypeCode())) {
                        room.setAddressTypeCode(room.getCode());
                    }
                    // Every room is stamped with this page's floor code, so the posted room tells
                    // which floor it is on.
                    room.setFloorCode(floorCode);
                    rooms.add(room);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message) {
                // A failure is only logged, and the grid keeps its current rooms, which are none
                // on the first load.
                LogUtils.INSTANCE.i("houseaddress", "ItemRoomChooseFragment onFail()" + message);
            }
        });
    }
}
