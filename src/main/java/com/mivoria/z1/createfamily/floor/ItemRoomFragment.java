/*
 * One floor's page of ChooseFloorRoomActivity: the room types a house can have, as a three-column
 * grid, with the floor's rooms picked. While the screen edits (as it opens, and after an
 * EditHouseEvent(true)) a tap picks or drops a room type; once the screen is done editing
 * (EditHouseEvent(false)) only the picked rooms show and taps do nothing. The floor's rooms go to
 * the screen as an AddHouseEvent with the page's position: at once (none picked), after the rooms
 * of a house that exists (the screen's "houseId" extra) have come from house/houseaddress/list,
 * and after each tap.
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
import com.mivoria.z1.database.entity.entity5.EditHouseEvent;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ItemRoomFragment extends Fragment {
    private static final String FLOOR_CODE = "floorCode";
    private static final String POSITION = "position";

    private String floorCode;
    private int position;
    private boolean isEdit = true;
    /** Whether the house's rooms have come already. */
    private boolean roomsLoaded;
    /** Every room type offered on this floor. */
    private final List<HouseEntity.DataBean> roomTypes = new ArrayList<>();
    /** The floor's rooms, in the order of roomTypes. */
    private final List<HouseEntity.DataBean> picked = new ArrayList<>();
    /** What the grid shows: roomTypes while editing, picked otherwise. */
    private final List<HouseEntity.DataBean> shown = new ArrayList<>();
    private RoomTypeAdapter adapter;

    public static ItemRoomFragment getInstance(String floorCode, int position) {
        ItemRoomFragment fragment = new ItemRoomFragment();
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
        position = requireArguments().getInt(POSITION);
        roomTypes.addAll(RoomTypeAdapter.roomTypes());
        for (HouseEntity.DataBean room : roomTypes) {
            room.setFloorCode(floorCode);
        }
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_room, container, false);
        RecyclerView roomRv = view.findViewById(R.id.rv_room);
        roomRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new RoomTypeAdapter(getContext(), shown, this::isPicked, (v, at) -> {
            if (isEdit) {
                toggle(shown.get(at));
            }
        });
        roomRv.setAdapter(adapter);
        refresh();
        handOver();
        Object houseId = requireActivity().getIntent().getExtras() == null ? null
                : requireActivity().getIntent().getExtras().get("houseId");
        if (!roomsLoaded && houseId != null && !TextUtils.isEmpty(houseId.toString())) {
            loadRooms(houseId.toString());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The screen switches between editing (true) and done (false).
     */
    public void onEventMainThread(EditHouseEvent event) {
        isEdit = event.isEdit();
        refresh();
    }

    private boolean isPicked(HouseEntity.DataBean room) {
        return indexOf(picked, room.getAddressTypeCode()) >= 0;
    }

    private void toggle(HouseEntity.DataBean room) {
        int at = indexOf(picked, room.getAddressTypeCode());
        if (at >= 0) {
            picked.remove(at);
        } else {
            picked.add(room);
            List<HouseEntity.DataBean> ordered = new ArrayList<>();
            for (HouseEntity.DataBean type : roomTypes) {
                if (indexOf(picked, type.getAddressTypeCode()) >= 0) {
                    ordered.add(type);
                }
            }
            picked.clear();
            picked.addAll(ordered);
        }
        refresh();
        handOver();
    }

    private void refresh() {
        shown.clear();
        shown.addAll(isEdit ? roomTypes : picked);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handOver() {
        EventBus.getDefault().post(new AddHouseEvent(position, new ArrayList<>(picked)));
    }

    /**
     * The rooms the house has on this floor; a room of a type not in the table is offered too.
     */
    private void loadRooms(String houseId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        map.put("floor", floorCode);
        NetWorkUtil.instans().requestGetByAsy("house/houseaddress/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("houseaddress", "ItemRoomFragment onSuccess()" + respone);
                HouseEntity entity = JSON.parseObject(respone, HouseEntity.class);
                if (1 != entity.getFlag() || entity.getData() == null || !isAdded()) {
                    return;
                }
                roomsLoaded = true;
                picked.clear();
                for (HouseEntity.DataBean room : entity.getData()) {
                    String code = TextUtils.isEmpty(room.getAddressTypeCode()) ? room.getCode() : room.getAddressTypeCode();
                    if (indexOf(roomTypes, code) < 0) {
                        room.setAddressTypeCode(code);
                        room.setFloorCode(floorCode);
                        roomTypes.add(room);
                    }
                    if (indexOf(picked, code) < 0) {
                        picked.add(roomTypes.get(indexOf(roomTypes, code)));
                    }
                }
                refresh();
                handOver();
            }

            @Override
            public void onFail(String message) {
                LogUtils.INSTANCE.i("houseaddress", "ItemRoomFragment onFail()" + message);
            }
        });
    }

    private static int indexOf(List<HouseEntity.DataBean> rooms, String code) {
        for (int i = 0; i < rooms.size(); i++) {
            if (Objects.equals(rooms.get(i).getAddressTypeCode(), code)) {
                return i;
            }
        }
        return -1;
    }
}
