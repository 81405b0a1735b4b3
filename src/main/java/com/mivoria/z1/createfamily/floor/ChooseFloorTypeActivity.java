/*
 * Lets the user pick a floor range for a house from a picker, then turns the choice into a
 * comma-separated floor list. The picker writes a readable range into tv_choose_floor, and the
 * next button parses that text back into numbers, skipping floor 0. There are two flows, chosen by
 * the "from" extra. When opened from ChooseFloorRoomActivity, the list is posted to
 * house/addHouse, and on success the user moves on after a short delay. Otherwise the list goes
 * straight to ChooseFloorRoomActivity for a new house.
 */
package com.mivoria.z1.createfamily.floor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.ChooseFloorAdapter;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.HomeDetailEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.DragScaleView;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFloorTypeActivity extends BaseActivity {
    private TitleView mTitleView;
    private ChooseFloorAdapter mAdapter;
    private Button bt_choose_floor;
    private TextView tv_choose_floor;
    private List<String> dataList = new ArrayList<>();
    private Button bt_start_config;

    private TextView tv_1floor;
    private TextView tv_2floor;
    private TextView tv_3floor;
    private TextView tv_01floor;
    private TextView tv_02floor;
    private RecyclerView chooseHouseTypeRv;
    private DragScaleView dragScaleView;
    private int nowPosition;
    private OptionsPickerView pvOptions;
    private List<String> strings = new ArrayList<>();
    /**
     * Comma-separated floor numbers, for example "2,3,4,5", built by the next-button handler; the
     * delayed navigation in callBackUiThread reads it again after the server replies, so it must
     * be set before addHouse runs.
     */
    private String floorList;

    private List<HouseEntity> dataListFrom = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_floor_type);
        initView();
        initListener();
    }

    /**
     * Any EventBusEntity delivered here closes the screen; the message text is only logged.
     */
    public void onEventMainThread(EventBusEntity msg) {
        String message = msg.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", message);
        finish();
    }

    private void initView() {
        tv_choose_floor = (TextView) findViewById(R.id.tv_choose_floor);
        bt_start_config = findViewById(R.id.bt_start_config);
        bt_choose_floor = findViewById(R.id.bt_choose_floor);
        mTitleView = (TitleView) findViewById(R.id.title_house_name);
        mTitleView.clearBackGroud();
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

    }

    /**
     * Pre-fills the selection from the intent when "from" is present, then wires the next button
     * (parse and submit or forward) and the choose button (open picker).
     */
    private void initListener() {

        String fromClass = "";
        // Requires the launching intent to carry extras; when "from" is set, "floorList" and, for
        // the server flow, "houseId" are also read from them.
        if (getIntent().getExtras().get("from") != null) {
            fromClass = getIntent().getExtras().get("from").toString();
            List<String> floorList = Arrays.asList(getIntent().getExtras().get("floorList").toString().split(","));
            if (floorList.size() == 0) {
                return;
            } else {
                tv_choose_floor.setVisibility(View.VISIBLE);
                // Writes the same "已选择A层～B层" form the picker produces, so the next-button parser
                // handles both sources; a one-element list gives A equal to B.
                tv_choose_floor.setText("已选择" + floorList.get(0) + "层～" + floorList.get(floorList.size() - 1) + "层");
            }
        }
        bt_start_config.setText(R.string.next);
        // Copied into an effectively final local so the anonymous click listener can capture it.
        String finalFromClass = fromClass;
        bt_start_config.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Empty text means neither the picker nor the intent has supplied a selection yet.
                if (tv_choose_floor.getText().toString().isEmpty()) {
                    ToastUtil.show("请先选择楼层");
                    return;
                } else {
                    StringBuilder floorListBuilder = new StringBuilder();
                    String chosenText = tv_choose_floor.getText().toString();
                    // Takes the text between "择" and the first "层" as the lower floor, e.g.
                    // "已选择-2层～1层" gives -2.
                    int i = Integer.parseInt(chosenText.substring(chosenText.indexOf("择") + 1, chosenText.indexOf("层")));
                    if (chosenText.contains("～")) {
                        // Takes the text between "～" and the last "层" as the upper floor, e.g. 1;
                        // the loop then emits -2,-1,1 because 0 is skipped.
                        int topFloor = Integer.parseInt(chosenText.substring(chosenText.indexOf("～") + 1, chosenText.lastIndexOf("层")));
                        // floor 0 does not exist, skip it
                        while (i <= topFloor) {
                            if (i != 0) {
                                floorListBuilder.append(i);
                                floorListBuilder.append(",");
                            }
                            i++;
                        }
                    } else {
                        floorListBuilder.append(i);
                        floorListBuilder.append(",");
                    }
                    // Drops the trailing comma, so "2,3,4,5," becomes "2,3,4,5".
                    floorList = String.valueOf(floorListBuilder.substring(0, floorListBuilder.lastIndexOf(",")));
                    // The source screen decides between saving on the server and continuing the
                    // creation flow locally.
                    if (finalFromClass.equals("ChooseFloorRoomActivity")) {
                        //从设置房间过来
                        if (getIntent().getSerializableExtra("dataList") != null) {
                            dataListFrom = (List<HouseEntity>) getIntent().getSerializableExtra("dataList");
                        }
                        List<String> strings = Arrays.asList(floorList.split(","));
                        List<String> oldFloorList = Arrays.asList(getIntent().getExtras().get("floorList").toString().split(","));

                        // Request body: the new floor list, house category 2 and the existing
                        // house id from the intent.
                        HomeDetailEntity.DataBean dataBean = new HomeDetailEntity.DataBean();
                        dataBean.setFloorList(floorList);
                        dataBean.setHouseCategory(2);
                        dataBean.setId(getIntent().getExtras().get("houseId").toString());
                        String params = JSONObject.toJSONString(dataBean);
                        addHouse(params);
                    } else {
                        // New-house flow: no server call; the floor list and the house name from
                        // the intent are handed forward.
                        Intent intent = new Intent(ChooseFloorTypeActivity.this, ChooseFloorRoomActivity.class);
                        intent.putExtra("houseTypeCode", "9");
                        intent.putExtra("houseTypeName", "房间设置");
                        intent.putExtra("houseName", getIntent().getExtras().get("houseName").toString());
                        intent.putExtra("floorList", floorList);
                        startActivity(intent);
                    }
                }
            }
        });
        bt_choose_floor.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setFloor();
            }
        });

    }

    /**
     * Posts the JSON body to house/addHouse with an empty parameter map and reports back through
     * callBackUiThread.
     */
    private void addHouse(String params) {
        Map<String, String> map = new HashMap<>();
        NetWorkUtil.instans().requestPostByAsyBody("house/addHouse?", map, params, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("addHouse", "ShareDeviceActivity onSuccess()" + result);
                //成功的ui响应
                HomeDetailEntity entity = JSON.parseObject(result, HomeDetailEntity.class);
                // Only a flag of 1 sends message 270; any other flag produces no message at all.
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 270;
                    message.obj = entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String failMsg) {
                //失败的ui响应
                Message message = Message.obtain();
                // Failures send 271 with the failure text; callBackUiThread shows it to the user.
                message.what = 271;
                message.obj = failMsg;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Builds a two-column picker: column one holds every floor from 20 down to -5, and column two
     * holds the floors above the one chosen.
     */
    private void setFloor() {
        List<String> options1Items = new ArrayList<>();
        List<List<String>> options2Items = new ArrayList<>();
        options1Items.clear();
        options1Items.add("20层");
        options1Items.add("19层");
        options1Items.add("18层");
        options1Items.add("17层");
        options1Items.add("16层");
        options1Items.add("15层");
        options1Items.add("14层");
        options1Items.add("13层");
        options1Items.add("12层");
        options1Items.add("11层");
        options1Items.add("10层");
        options1Items.add("9层");
        options1Items.add("8层");
        options1Items.add("7层");
        options1Items.add("6层");
        options1Items.add("5层");
        options1Items.add("4层");
        options1Items.add("3层");
        options1Items.add("2层");
        options1Items.add("1层");
        options1Items.add("-1层");
        options1Items.add("-2层");
        options1Items.add("-3层");
        options1Items.add("-4层");
        options1Items.add("-5层");

        // the second column only offers floors above the one picked in the first column
        for (int i = 0; i < options1Items.size(); i++) {
            // subList(0, i) holds the entries listed before index i, which are the higher floors;
            // index 0 ("20层") gets an empty column, and index 19 ("1层") gets 20 down to 2.
            options2Items.add(options1Items.subList(0,i));
        }
        //选项选择器
        OptionsPickerView view = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(final int options1, int option2, int options3, View v) {
                tv_choose_floor.setVisibility(View.VISIBLE);
                String lowFloor = options1Items.get(options1);
                String highFloor;
                // An empty second column (top floor chosen) yields a single floor with no "～",
                // which the parser handles in its else branch.
                if (options2Items.get(options1).size() != 0) {
                    highFloor = options2Items.get(options1).get(option2);
                    // For example, lowFloor "-2层" and highFloor "1层" give "已选择-2层～1层".
                    tv_choose_floor.setText("已选择" + lowFloor + "～" + highFloor);
                } else {
                    tv_choose_floor.setText("已选择" + lowFloor);
                }
                LogUtils.INSTANCE.i("TAG", "ChooseFloorTypeActivity onOptionsSelect()" + lowFloor + "====");
            }
        }).setLabels("   ～", "", "").setTextColorCenter(Color.BLACK).build();

        view.setPicker(options1Items, options2Items);
        // Opens on column-one index 20 ("-1层") and column-two index 17 ("3层").
        view.setSelectOptions(20, 17);
        view.show();
    }


    @Override
    public void callBackUiThread(Message msg) {
        // On a successful save, other screens are notified through a ChooseHomeEvent, and then the
        // user moves on.
        if (msg.what == 270) {
            EventBus.getDefault().post(new ChooseHomeEvent("100"));
            ToastUtil.show("修改楼层成功");
            // Waits 1000 ms so the toast can be seen, then opens room setup with the saved
            // floorList and finishes this screen so Back does not return here.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ChooseFloorTypeActivity.this, ChooseFloorRoomActivity.class);
                    intent.putExtra("floorList", floorList);
                    intent.putExtra("houseTypeCode", "2");
                    intent.putExtra("houseTypeName", "房间设置");
                    intent.putExtra("houseId", getIntent().getExtras().get("houseId").toString());
                    intent.putExtra("houseCategory", "2");
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        } else if (msg.what == 271) {
            ToastUtil.show(String.valueOf(msg.obj));
        }
    }
}
