/*
 * Lets the user name a newly added device, pick one of fourteen position checkboxes, and submit
 * the name and position to the server. initView connects the fourteen boxes to onCheckedChanged,
 * which makes them behave as a single-choice group and stores the chosen index in addressId. The
 * confirm button calls modifyDevice, whose network callback sends message codes 169 and 170 back
 * into callBackUiThread. On success a toast appears and the screen closes two seconds later. Any
 * EventBusEntity delivered to onEventMainThread also closes the screen.
 */
package com.lorreno.demo.mivoria;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCompleteAndRenameActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView cleanIv;
    private TextView deviceName;
    private Button nextConfig;
    /**
     * Parallel to positionIds: timeCheckBox[i] is the view for positionIds.get(i). Both are fixed
     * at 14 entries, so adding a box means growing this array as well.
     */
    private CheckBox[] timeCheckBox = new CheckBox[14];
    private List<Integer> positionIds = new ArrayList<>();
    /**
     * The currently selected box. onCheckedChanged unchecks it whenever another box is checked,
     * which is what keeps only one box selected.
     */
    private CompoundButton lastTimeCheckBox;
    /**
     * Holds the selected box index as a string from "0" to "13". It starts as deviceAddress but is
     * overwritten during initView when the initial box is checked.
     */
    private String addressId;
    private TitleView mTitleView;
    private String deviceAddress = "1" ;
    private List<String> condition = new ArrayList<>();

    /**
     * Closes the screen for any delivered event, whatever its message, after logging it.
     */
    public void onEventMainThread(EventBusEntity data) {
        String receive = data.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",receive);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_camera_name);
        initView();
        initListener();
    }

    private void initView() {
        addressId = deviceAddress;
        cleanIv = (ImageView) findViewById(R.id.iv_clean);
        cleanIv.setOnClickListener(this);
        deviceName = (TextView) findViewById(R.id.edit_device_name);
        nextConfig = (Button) findViewById(R.id.bt_sure_config);
        nextConfig.setOnClickListener(this);

        mTitleView = (TitleView) findViewById(R.id.title_switcher_two);
        mTitleView.setHead(R.string.add_device);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                AddCompleteAndRenameActivity.this.finish();
            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onFunction() {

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

        // Listeners are attached before the switch below, so the initial setChecked there already
        // runs through onCheckedChanged, which records lastTimeCheckBox and addressId.
        for (int i = 0; i < positionIds.size(); i++) {
            timeCheckBox[i] = findViewById(positionIds.get(i));
            timeCheckBox[i].setOnCheckedChangeListener(this);
        }

        // Trace for deviceAddress "1": timeCheckBox[0] is checked, the listener sees
        // lastTimeCheckBox is null, stores box 0 and sets addressId to "0", and then this case
        // sets lastTimeCheckBox to the same view again. Each case string n selects box n-1, and
        // "0" selects box 13. A value no case matches leaves every box unchecked and
        // lastTimeCheckBox null.
        switch (deviceAddress) {
            case "1":
                timeCheckBox[0].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position0);
                condition.add("0");
                break;
            case "2":
                timeCheckBox[1].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position1);
                condition.add("1");
                break;
            case "3":
                timeCheckBox[2].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position2);
                condition.add("2");
                break;
            case "4":
                timeCheckBox[3].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position3);
                condition.add("3");
                break;
            case "5":
                timeCheckBox[4].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position4);
                condition.add("4");
                break;
            case "6":
                timeCheckBox[5].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position5);
                condition.add("5");
                break;
            case "7":
                timeCheckBox[6].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position6);
                condition.add("6");
                break;
            case "8":
                timeCheckBox[7].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position7);
                condition.add("7");
                break;
            case "9":
                timeCheckBox[8].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position8);
                condition.add("8");
                break;
            case "10":
                timeCheckBox[9].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position9);
                condition.add("9");
                break;
            case "11":
                timeCheckBox[10].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position10);
                condition.add("10");
                break;
            case "12":
                timeCheckBox[11].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position11);
                condition.add("11");
                break;
            case "13":
                timeCheckBox[12].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position12);
                condition.add("12");
                break;
            case "0":
                timeCheckBox[13].setChecked(true);
                lastTimeCheckBox = findViewById(R.id.cb_position13);
                condition.add("13");
                break;

        }
        // Prefills a default name, which the user can edit or clear with the clean icon.
        deviceName.setText("摄像头");
    }

    private void initListener() {
    }

    /**
     * Requires the launching intent to carry a "deviceSN" extra; a missing extras bundle or key
     * throws in the get and toString chain. houseId falls back to an empty string when nothing is
     * stored. The name is trimmed, so text made only of whitespace is sent as empty.
     */
    private void modifyDevice( String addressId) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", getIntent().getExtras().get("deviceSN").toString());
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("deviceName", deviceName.getText().toString().trim());
        map.put("addressId", "13".equals(addressId) ? "0" : String.valueOf(Integer.parseInt(addressId) + 1));

        instans.requestPostByAsynewApi("thirdDevice/modifyDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty message = JSON.parseObject(respone, SimpleEntty.class);
                // Only flag 1 posts a message; a response with any other flag shows no toast and
                // leaves the screen open.
                if (1 == message.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = message;
                    callBackUiThread(msg);
                }

            }

            @Override
            public void onFail(String message) {
                // The failure text travels as msg.obj so that case 170 can show it directly.
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure_config:
                modifyDevice( addressId);
                break;
            case R.id.iv_clean:
                deviceName.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Handles the codes posted by modifyDevice's callback: 169 for a flag-1 success and 170 for a
     * failure that carries its text.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 169:
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                // Waits 2000 ms before finishing so the success toast is visible before the screen
                // closes.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;
            case 170:
                // This cast depends on onFail always storing a String in obj.
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Checking a box unchecks the previous one and records the new one. Trace: box 0 is
        // selected and the user taps box 3. Box 3 becomes checked, then box0.setChecked(false)
        // re-enters this method with checked false. The loop finds box 3 still checked, so nothing
        // is re-checked. Back in the outer call, lastTimeCheckBox becomes box 3 and the switch
        // sets addressId to "3". The nested call runs before lastTimeCheckBox is reassigned.
        if (positionIds.contains(buttonView.getId())){

            //没有任何checkbox选中时，保持当前checkbox选中
            if(!checked){
                boolean state = true;
                // Scans all 14 boxes; state stays true only when none is checked, which means the
                // user tapped off the only selected box. That box is then checked again, so the
                // group is never left empty.
                for (int i = 0; i < timeCheckBox.length;i++){
                    if (timeCheckBox[i].isChecked()){
                        state = false;
                    }
                }
                if(state){
                    buttonView.setChecked(true);
                }
            }else{
                if(lastTimeCheckBox!=null){
                    lastTimeCheckBox.setChecked(false);
                }
                lastTimeCheckBox = buttonView;
            }
        }

        // addressId changes only when a box is checked, never when one is unchecked, so it always
        // names the last box checked; box index n gives the string "n".
        switch (buttonView.getId()){
            case R.id.cb_position0:
                if (checked) addressId = "0";
                break;
            case R.id.cb_position1:
                if (checked) addressId = "1";
                break;
            case R.id.cb_position2:
                if (checked) addressId = "2";
                break;
            case R.id.cb_position3:
                if (checked) addressId = "3";
                break;
            case R.id.cb_position4:
                if (checked) addressId = "4";
                break;
            case R.id.cb_position5:
                if (checked) addressId = "5";
                break;
            case R.id.cb_position6:
                if (checked) addressId = "6";
                break;
            case R.id.cb_position7:
                if (checked) addressId = "7";
                break;
            case R.id.cb_position8:
                if (checked) addressId = "8";
                break;
            case R.id.cb_position9:
                if (checked) addressId = "9";
                break;
            case R.id.cb_position10:
                if (checked) addressId = "10";
                break;
            case R.id.cb_position11:
                if (checked) addressId = "11";
                break;
            case R.id.cb_position12:
                if (checked) addressId = "12";
                break;
            case R.id.cb_position13:
                if (checked) addressId = "13";
                break;
        }

    }
}
