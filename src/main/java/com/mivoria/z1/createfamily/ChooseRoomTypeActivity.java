/*
 * Lays out the rooms of a house that has no floors: the room types a house can have, as a grid,
 * with the house's rooms (house/houseaddress/list) picked. A tap picks or drops a room type. The
 * button saves the picked rooms with house/addHouse (the house's id, its category and its rooms);
 * at least one room is needed. A saved house shows a toast, tells the home screens to reload
 * (ChooseHomeEvent "2") and closes the screen; a refusal shows the server's message and stays.
 * Opened from a house's detail screen and from the room popup's management row with houseId,
 * houseName, houseTypeName ("房间设置", or "办公区域" for offices, the title), houseTypeCode and
 * houseCategory.
 */
package com.mivoria.z1.createfamily;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.HomeDetailEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Runs onCreate, then initView, then loadRooms. The house's rooms arrive as message 303, which
 * adds them to the grid and marks them picked. The button then sends saveRooms, whose outcome
 * comes back as message 270 or 271. roomTypes and pickedCodes are shared by the grid, the 303
 * merge and the save.
 */
public class ChooseRoomTypeActivity extends BaseActivity {
    private TitleView mTitleView;
    private RecyclerView roomTypeRv;
    private Button bt_start_config;
    private RoomTypeAdapter mAdapter;
    private LoadingDialog mLoadingDialog;
    /**
     * The grid order, which is also the order in which rooms are saved: the table's types first,
     * then any room of the house whose code is not in the table.
     */
    private final List<HouseEntity.DataBean> roomTypes = new ArrayList<>();
    /**
     * Holds addressTypeCodes with no repeats: both the toggle and the 303 merge add a code only
     * when it is absent.
     */
    private final List<String> pickedCodes = new ArrayList<>();
    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_room_type);
        initView();
        loadRooms();
    }

    private void initView() {
        // An empty houseId makes loadRooms skip the request, so the grid starts with nothing
        // picked.
        houseId = extra("houseId");
        mTitleView = findViewById(R.id.title_room_type);
        mTitleView.setHead(TextUtils.isEmpty(extra("houseTypeName")) ? "房间设置" : extra("houseTypeName"));
        mTitleView.clearBackGroud();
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
        // The table's entries are copied into this screen's own list, so appending the house's
        // rooms later does not add to the table.
        roomTypes.addAll(RoomTypeAdapter.roomTypes());
        roomTypeRv = findViewById(R.id.rv_room_type);
        roomTypeRv.setLayoutManager(new GridLayoutManager(this, 3));
        // A cell is drawn as picked when its code is in pickedCodes. A tap flips it: remove
        // returns false for an unpicked code, which is then added, and a second tap removes it
        // again.
        mAdapter = new RoomTypeAdapter(this, roomTypes, room -> pickedCodes.contains(room.getAddressTypeCode()),
                (v, position) -> {
                    String code = roomTypes.get(position).getAddressTypeCode();
                    if (!pickedCodes.remove(code)) {
                        pickedCodes.add(code);
                    }
                    mAdapter.notifyDataSetChanged();
                });
        roomTypeRv.setAdapter(mAdapter);
        bt_start_config = findViewById(R.id.bt_start_config);
        bt_start_config.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The save is refused while nothing is picked.
                if (pickedCodes.isEmpty()) {
                    ToastUtil.show("请至少选择一个房间");
                    return;
                }
                saveRooms();
            }
        });
    }

    /** An extra as text, "" when missing (houseCategory comes as a number or as text). */
    private String extra(String name) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(name);
        return value == null ? "" : value.toString();
    }

    private void loadRooms() {
        if (TextUtils.isEmpty(houseId)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        NetWorkUtil.instans().requestGetByAsy("house/houseaddress/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("houseaddress", "ChooseRoomTypeActivity onSuccess()" + respone);
                HouseEntity entity = JSON.parseObject(respone, HouseEntity.class);
                // Any other flag, or a failure, leaves the grid as the table with nothing picked;
                // the failure is only logged.
                if (1 == entity.getFlag()) {
                    // The message is passed straight to callBackUiThread rather than sent through
                    // the handler.
                    Message message = getHandler().obtainMessage(303);
                    message.obj = entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                LogUtils.INSTANCE.i("houseaddress", "ChooseRoomTypeActivity onFail()" + message);
            }
        });
    }

    private void saveRooms() {
        HomeDetailEntity.DataBean dataBean = new HomeDetailEntity.DataBean();
        dataBean.setId(houseId);
        try {
            // The category comes from the extra; if it is missing or not a number, 2 is used. For
            // example, "1" gives 1, while "" throws and falls back to 2.
            dataBean.setHouseCategory(Integer.parseInt(extra("houseCategory")));
        } catch (NumberFormatException e) {
            dataBean.setHouseCategory(2);
        }
        List<HomeDetailEntity.DataBean.HouseAddressesBean> addresses = new ArrayList<>();
        // Looping over roomTypes rather than pickedCodes sends rooms in grid order, each with its
        // name.
        for (HouseEntity.DataBean room : roomTypes) {
            if (pickedCodes.contains(room.getAddressTypeCode())) {
                HomeDetailEntity.DataBean.HouseAddressesBean address = new HomeDetailEntity.DataBean.HouseAddressesBean();
                address.setAddressTypeCode(room.getAddressTypeCode());
                address.setAddressTypeName(room.getAddressTypeName());
                addresses.add(address);
            }
        }
        // Each address carries only a type code and name; no existing room ids are sent.
        dataBean.setHouseAddresses(addresses);
        // One dialog is made and reused for each save attempt.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        // The query map is empty; everything goes in the JSON body of dataBean.
        NetWorkUtil.instans().requestPostByAsyBody("house/addHouse?", new HashMap<>(), JSONObject.toJSONString(dataBean), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("addHouse", "ChooseRoomTypeActivity onSuccess()" + respone);
                HomeDetailEntity entity = JSON.parseObject(respone, HomeDetailEntity.class);
                // Flag 1 means saved (270); any other flag is a refusal (271), and the server's
                // msg goes along with it.
                Message message = getHandler().obtainMessage(1 == entity.getFlag() ? 270 : 271);
                message.obj = entity.getMsg();
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(271);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // the house's rooms: offered (when not of a type in the table) and picked
            case 303:
                for (HouseEntity.DataBean room : ((HouseEntity) msg.obj).getData()) {
                    // A room with no addressTypeCode is matched by its code; for example, a room
                    // whose addressTypeCode is empty and whose code is X is handled as X.
                    String code = TextUtils.isEmpty(room.getAddressTypeCode()) ? room.getCode() : room.getAddressTypeCode();
                    boolean offered = false;
                    for (HouseEntity.DataBean type : roomTypes) {
                        // Every table entry is checked and the matches are or-ed together;
                        // Objects.equals also matches when both codes are null.
                        offered |= Objects.equals(type.getAddressTypeCode(), code);
                    }
                    if (!offered) {
                        // The code is written back so that the grid's pick test and saveRooms,
                        // which both read addressTypeCode, see the fallback code too.
                        room.setAddressTypeCode(code);
                        roomTypes.add(room);
                    }
                    // Every room the house already has starts out picked.
                    if (!pickedCodes.contains(code)) {
                        pickedCodes.add(code);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 270:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show("保存成功");
                // The reload event is posted before the screen closes.
                EventBus.getDefault().post(new ChooseHomeEvent("2"));
                finish();
                break;
            // refused or failed: NetWorkUtil has shown the server's message; the user may retry
            case 271:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
        }
    }
}
