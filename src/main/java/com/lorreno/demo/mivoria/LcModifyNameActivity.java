/*
 * Lets the user pick one of fourteen camera positions from a grid of check boxes and saves the
 * choice to the server. The incoming deviceAddress extra (0 to 13) preselects a box: address 0
 * maps to box 13, and address n maps to box n-1. onCheckedChanged keeps exactly one box checked
 * and records the chosen box index in addressId. modifyDevice converts that index back to an
 * address (box 13 to 0, box k to k+1) before posting it. On a successful reply callBackUiThread
 * returns the address as result code 250 and closes the screen; an EventBus event also closes it.
 */
package com.lorreno.demo.mivoria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.fragment.CurtainFragment;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: LcModifyNameActivity
 * @Description: 修改摄像头位置信息
 */
public class LcModifyNameActivity extends BaseActivity implements CheckBox.OnCheckedChangeListener {
    private TitleView mTitleView;

    private TextView tv_curtain_step_two;
    private Button nextConfig;
    /**
     * One entry per cb_position id, filled in the same order as positionIds, so index k holds the
     * box for cb_positionK; the array size must match the fourteen ids added in initView.
     */
    private CheckBox[] timeCheckBox = new CheckBox[14];
    /**
     * Layout ids of the position boxes; onCheckedChanged uses this list to tell these boxes apart
     * from any other button routed to the listener.
     */
    private List<Integer> positionIds = new ArrayList<Integer>();
    /**
     * Holds the index of the checked box as a string ("0" to "13"), not the server address;
     * modifyDevice and callBackUiThread convert it. It starts as the raw extra until the
     * preselecting setChecked call overwrites it.
     */
    private String addressId;
    /**
     * Server-side address read from the launching intent; the "0" default is replaced in initView
     * before it is used.
     */
    private String deviceAddress = "0";
    private List<String> condition = new ArrayList<String>();
    /**
     * The box currently checked; onCheckedChanged unchecks it when another box is checked so that
     * only one stays selected.
     */
    private CompoundButton lastTimeCheckBox;

    /**
     * Subscriber for events delivered on the main thread; whatever message arrives is logged and
     * the screen closes without saving.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        String msg = eventBusEntity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msg);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_two);
        initView();
        initListener();
    }

    private void initView() {
        // The launching intent must carry a deviceAddress extra; addressId holds the same value
        // only until the switch below checks a box.
        addressId = deviceAddress = getIntent().getExtras().get("deviceAddress").toString();
        tv_curtain_step_two = (TextView) findViewById(R.id.tv_curtain_step_two);
        tv_curtain_step_two.setVisibility(View.GONE);
        nextConfig = (Button) findViewById(R.id.bt_sure_config);
        // Clicks on the confirm button reach this activity's onClick, which starts the save.
        nextConfig.setOnClickListener(this);
        nextConfig.setText("确定");
        nextConfig.setVisibility(View.VISIBLE);
        mTitleView = (TitleView) findViewById(R.id.title_switcher_two);
        mTitleView.setHead("修改摄像头位置信息");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }

            @Override
            public void onBack() {
                finish();
            }
        });

        positionIds.add(R.id.cb_position0);
        positionIds.add(R.id.cb_position1);
        positionIds.add(R.id.cb_position2);
        positionIds.add(R.id.cb_position3);
        positionIds.add(R.id.cb_position4);
        positionIds.add(R.id.cb_position5);
        positionIds.add(R.id.cb_position6);
        positionIds.add(R.id.cb_position7);
        positionIds.add(R.id.cb_position8);
        positionIds.add(R.id.cb_position9);
        positionIds.add(R.id.cb_position10);
        positionIds.add(R.id.cb_position11);
        positionIds.add(R.id.cb_position12);
        positionIds.add(R.id.cb_position13);

        // Listeners are attached before the preselection below, so the setChecked call there
        // already runs onCheckedChanged and sets addressId.
        for (int i = 0; i <positionIds.size(); i++) {
            timeCheckBox[i] = (CheckBox) findViewById(positionIds.get(i));
            timeCheckBox[i].setOnCheckedChangeListener(this);
        }

        // Maps the server address to a box index: address 0 selects box 13, and address n selects
        // box n-1. Example: deviceAddress "5" checks timeCheckBox[4], the listener sets addressId
        // to "4", and saving sends 5 again. An address outside "0" to "13" checks no box, and
        // addressId keeps the raw value.
        switch (deviceAddress) {
            case "0":
                timeCheckBox[13].setChecked(true);
                // Stores the same box the listener has just stored, so lastTimeCheckBox points at
                // the preselected box either way.
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position13));
                condition.add("13");
                break;
            case "1":
                timeCheckBox[0].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position0));
                condition.add("0");
                break;
            case "2":
                timeCheckBox[1].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position1));
                condition.add("1");
                break;
            case "3":
                timeCheckBox[2].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position2));
                condition.add("2");
                break;
            case "4":
                timeCheckBox[3].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position3));
                condition.add("3");
                break;
            case "5":
                timeCheckBox[4].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position4));
                condition.add("4");
                break;
            case "6":
                timeCheckBox[5].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position5));
                condition.add("5");
                break;
            case "7":
                timeCheckBox[6].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position6));
                condition.add("6");
                break;
            case "8":
                timeCheckBox[7].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position7));
                condition.add("7");
                break;
            case "9":
                timeCheckBox[8].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position8));
                condition.add("8");
                break;
            case "10":
                timeCheckBox[9].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position9));
                condition.add("9");
                break;
            case "11":
                timeCheckBox[10].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position10));
                condition.add("10");
                break;
            case "12":
                timeCheckBox[11].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position11));
                condition.add("11");
                break;
            case "13":
                timeCheckBox[12].setChecked(true);
                lastTimeCheckBox = ((CheckBox) findViewById(R.id.cb_position12));
                condition.add("12");
                break;
        }
    }

    /**
     * Posts the device id extra, the house id from shared preferences (empty string if none) and
     * the chosen address to thirdDevice/modifyDevice.
     */
    private void modifyDevice() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", getIntent().getExtras().get("deviceId")
                .toString());
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // Reverses the box-to-address mapping of initView: box 13 becomes address 0 and box k
        // becomes k+1, so box 4 is sent as 5.
        if(addressId.equals("13")){
            map.put("addressId", "0"); // 设备地址
        }else {
            int intAddresId = (Integer.valueOf(addressId))+1;
            map.put("addressId", String.valueOf(intAddresId)); // 设备地址
        }
        instans.requestPostByAsynewApi("thirdDevice/modifyDevice?", map,
                new NetWorkUtil.ReqCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity onSuccess()" + result);
                        SimpleEntty simpleEntty = JSON.parseObject(result,SimpleEntty.class);
                        // Only a reply whose flag is 1 produces message 169; any other flag leaves
                        // the screen open with nothing shown. msg.obj carries the box index, not
                        // the address.
                        if(1==simpleEntty.getFlag()){
                            Message msg = Message.obtain();
                            msg.what = 169;
                            msg.obj = addressId;
                            // The message is handed straight to callBackUiThread rather than sent
                            // through a handler.
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String errString) {
                        // Failures are reported as message 170 with the error text;
                        // callBackUiThread acts only on 169.
                        Message msg = Message.obtain();
                        msg.what = 170;
                        msg.obj = errString;
                        callBackUiThread(msg);
                    }


                });
    }
    private void initListener() {
    }



    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Saving starts only from the confirm button, and addressId is read at the moment the
        // request is built.
        if (i == R.id.bt_sure_config) {
            modifyDevice();

        }
    }
    @Override
    public void callBackUiThread(Message msg) {
        // Recomputes the address from addressId with the same rule as modifyDevice and returns it
        // as an int extra under result code 250 before closing.
        if (msg.what == 169) {
            Intent it = new Intent(LcModifyNameActivity.this, CurtainFragment.class);
            if(addressId.equals("13")){
                it.putExtra("addressId", 0);
            }else {
                int intAddresId = (Integer.valueOf(addressId))+1;
                it.putExtra("addressId", intAddresId);
            }
            setResult(250, it);
            LcModifyNameActivity.this.finish();

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Makes the fourteen boxes behave like a radio group: the boxes are never all left
        // cleared, and checking one clears the previous one.
        if (positionIds.contains(id)) {
            // Unchecking happens either because the user tapped the checked box or because another
            // box was just checked. In the first case no box remains checked, so the tapped box is
            // checked again and the selection stays.
            if (!isChecked) {
                boolean flag = true;
                for (int i = 0; i < timeCheckBox.length; i++) {
                    if(timeCheckBox[i].isChecked()){
                        flag = false;
                    }
                }
                if(flag){
                    buttonView.setChecked(true);
                }

            } else {
                // The previous box is cleared before lastTimeCheckBox moves; its own listener call
                // then finds the new box checked and leaves it cleared. Example: with box 2
                // checked, checking box 7 clears box 2 and addressId becomes "7".
                if (lastTimeCheckBox != null) {
                    lastTimeCheckBox.setChecked(false);
                }
                lastTimeCheckBox = buttonView;
            }
        }
        // Only a box becoming checked changes addressId, so clearing the previous box does not
        // overwrite the new index.
        switch (id) {
            case R.id.cb_position0:
                if (isChecked) {
                    addressId = "0";
                }
                break;
            case R.id.cb_position1:
                if (isChecked) {
                    addressId = "1";
                }
                break;
            case R.id.cb_position2:
                if (isChecked) {
                    addressId = "2";
                }
                break;
            case R.id.cb_position3:
                if (isChecked) {
                    addressId = "3";
                }
                break;
            case R.id.cb_position4:
                if (isChecked) {
                    addressId = "4";
                }
                break;
            case R.id.cb_position5:
                if (isChecked) {
                    addressId = "5";
                }
                break;
            case R.id.cb_position6:
                if (isChecked) {
                    addressId = "6";
                }
                break;
            case R.id.cb_position7:
                if (isChecked) {
                    addressId = "7";
                }
                break;
            case R.id.cb_position8:
                if (isChecked) {
                    addressId = "8";
                }
                break;
            case R.id.cb_position9:
                if (isChecked) {
                    addressId = "9";
                }
                break;
            case R.id.cb_position10:
                if (isChecked) {
                    addressId = "10";
                }
                break;
            case R.id.cb_position11:
                if (isChecked) {
                    addressId = "11";
                }
                break;
            case R.id.cb_position12:
                if (isChecked) {
                    addressId = "12";
                }
                break;
            case R.id.cb_position13:
                if (isChecked) {
                    addressId = "13";
                }
                break;
        }
    }
}
