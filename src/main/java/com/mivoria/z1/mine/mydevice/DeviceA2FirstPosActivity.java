/*
 * Sets the room of a hub that has none yet (the home page opens it when a hub in the catch-all
 * room "其他", or in no room, is tapped, before its sub-devices can be added): it lists the rooms of
 * the current house (house/houseaddress/list for the stored "houseId"; with "isShowAll" false only
 * those of the stored floor) and, once one is picked and confirmed, moves the hub there
 * (device/aiDevice/updateAddress, ziId and addressId, the room's addressTypeCode). Done, it says
 * so and closes, handing the room back as "addressId" and "devicePosition" (result code 1009); the
 * home page shows the hub in its room when it loads again. A refusal shows the cloud's text.
 * Extras: "ziId" the hub, "isShowAll", "tag" ("a1" a first-generation hub, "a2" a
 * second-generation one, which only the tip tells apart).
 */
package com.mivoria.z1.mine.mydevice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * rooms and the radio buttons in roomGroup are kept in the same order: the child at index i of the
 * group stands for rooms.get(i). Both are rebuilt together in case 303, and the confirm button
 * relies on that order.
 */
public class DeviceA2FirstPosActivity extends BaseActivity {
    private final List<HouseEntity.DataBean> rooms = new ArrayList<>();
    private RadioGroup roomGroup;
    private String ziId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
        // Read once; if the extra is missing, null is sent as ziId when saving.
        ziId = getIntent().getStringExtra("ziId");
        initView();
        loadRooms();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_choose_option);
        titleView.setHead(R.string.first_pos_title);
        titleView.clearBackGroud();
        titleView.setHeadColor(Color.BLACK);
        titleView.setBackFuntion(R.drawable.icon_nav_back_black);
        titleView.setTitleListener(new OnTitleItemClickListener() {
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
        ((TextView) findViewById(R.id.tv_choose_tip)).setText("a1".equals(getIntent().getStringExtra("tag"))
                ? R.string.first_pos_tip_a1 : R.string.first_pos_tip_a2);
        roomGroup = findViewById(R.id.rg_choose_option);
        findViewById(R.id.bt_sure_config).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Turns the checked button into its index in the group. With nothing checked the
                // id is -1, findViewById returns null, and indexOfChild(null) gives -1, which
                // leads to the toast.
                int index = roomGroup.indexOfChild(roomGroup.findViewById(roomGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    ToastUtil.show(R.string.first_pos_choose);
                } else {
                    // The index picks the room at the same place in rooms, and its addressTypeCode
                    // is sent as the addressId.
                    save(rooms.get(index).getAddressTypeCode());
                }
            }
        });
    }

    private void loadRooms() {
        String houseId = SharedpreferencesUtil.get("houseId", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        // The floor is stored under the house id as its key, with an empty default when none is
        // stored.
        String floor = SharedpreferencesUtil.get(houseId, "");
        // isShowAll defaults to true when the extra is missing, so the floor filter is added only
        // when the extra is explicitly false and a floor is stored.
        if (!getIntent().getBooleanExtra("isShowAll", true) && !TextUtils.isEmpty(floor)) {
            map.put("floor", floor);
        }
        NetWorkUtil.instans().requestGetByAsy("house/houseaddress/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                HouseEntity entity = JSON.parseObject(respone, HouseEntity.class);
                // 303 carries the whole reply to build the list; a refusal or failure sends its
                // text to 304 for a toast.
                if (1 == entity.getFlag()) {
                    post(303, entity);
                } else {
                    post(304, entity.getMsg());
                }
            }

            @Override
            public void onFail(String message) {
                post(304, message);
            }
        });
    }

    /**
     * addressId is read inside the callback, so the room code sent is the one handed back in case
     * 25.
     */
    private void save(String addressId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("addressId", addressId);
        NetWorkUtil.instans().requestPostByAsynewApi("device/aiDevice/updateAddress?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    post(25, addressId);
                } else {
                    post(304, entity.getMsg());
                }
            }

            @Override
            public void onFail(String message) {
                post(304, message);
            }
        });
    }

    /**
     * Wraps a code and payload in a Message and hands it straight to callBackUiThread, which
     * handles every outcome of both requests.
     */
    private void post(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        callBackUiThread(msg);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 303:
                // Both lists are emptied before refilling so that a repeated load neither
                // duplicates rows nor lets the indexes of rooms and buttons drift apart.
                rooms.clear();
                roomGroup.removeAllViews();
                List<HouseEntity.DataBean> data = ((HouseEntity) msg.obj).getData();
                // A null data list leaves rooms empty, which leads to the no-room toast below.
                if (data != null) {
                    rooms.addAll(data);
                }
                for (HouseEntity.DataBean room : rooms) {
                    RadioButton rb = new RadioButton(this);
                    // Each button needs its own id so that the RadioGroup can keep only one of
                    // them checked and report which one that is.
                    rb.setId(View.generateViewId());
                    // A blank room name falls back to the name that AddressNameUtil gives for the
                    // room's code.
                    rb.setText(TextUtils.isEmpty(room.getAddressTypeName())
                            ? AddressNameUtil.getAddressName(room.getAddressTypeCode()) : room.getAddressTypeName());
                    rb.setTextSize(16);
                    rb.setMinHeight(getResources().getDimensionPixelSize(R.dimen.option_row_height));
                    roomGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // With no rooms nothing can be checked, so confirming only shows the choose
                // prompt.
                if (rooms.isEmpty()) {
                    ToastUtil.show(R.string.first_pos_no_room);
                }
                break;
            case 304:
                ToastUtil.show((String) msg.obj);
                break;
            case 25:
                String addressId = (String) msg.obj;
                ToastUtil.show(R.string.first_pos_done);
                Intent intent = new Intent();
                intent.putExtra("addressId", addressId);
                // The position text is derived from the code through AddressNameUtil, not taken
                // from the button text that was shown.
                intent.putExtra("devicePosition", AddressNameUtil.getAddressName(addressId));
                // The result is set before finish so that the caller receives code 1009 with both
                // extras.
                setResult(1009, intent);
                finish();
                break;
        }
    }
}
