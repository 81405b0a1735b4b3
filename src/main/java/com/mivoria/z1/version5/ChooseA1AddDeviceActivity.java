/*
 * Shows the hubs passed in through the intent as a three-column grid, lets the user pick one, then
 * sends the user to the next step of adding a device, chosen by deviceType, deviceModel and the
 * picked hub's own model. Picking a hub stores its ziId, address, floor and gateway250k flag in
 * fields and in static Constans fields, and the routing reads those later. For some device types
 * the list is first cut down to hubs that lack a device of that type, and for "047" it is replaced
 * by a server list. Each network request reports back through callBackUiThread with its own pair
 * of Message.what codes. After a successful bind or add, a "关闭" EventBus event is posted, and
 * every screen that handles it, this one included, closes itself.
 */
package com.mivoria.z1.version5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.device.tv.AirListActivity;
import com.mivoria.z1.device.tv.FanListActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.new433.light.LightOneActivity;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version4.devicelist.DeviceList4Activity;
import com.mivoria.z1.version5.adapter.ChooseA1Adapter;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ChooseA1AddDeviceActivity extends BaseActivity {
    private RecyclerView deviceNumberRv;
    private ChooseA1Adapter mChooseA1Adapter;
    private Button bt_next;
    /**
     * Comes from the intent and is passed by reference to ChooseA1Adapter, so in-place edits
     * followed by notifyDataSetChanged redraw the grid; the routing also checks element 0 to tell
     * whether the list holds "022" entries.
     */
    private List<DeviceSimpleEntity.DataBean> dataBeanList;
    /**
     * Boxed and null until a hub is picked; selectDevice sets it to false when the hub has no
     * addition data, and it is forwarded as an intent extra.
     */
    private Boolean gateway250k;
    /**
     * ziId, deviceVersion, subVersion and parentThirdDeviceId are filled only by selectDevice;
     * deviceVersion holds the picked hub's model and picks the routing branch, not the model of
     * the device being added.
     */
    private String ziId, deviceType, deviceModel = "", deviceVersion, subVersion = "", parentThirdDeviceId = "";
    private TitleView mTitleView;

    /**
     * EventBus calls this on the main thread by naming convention; only the "关闭" message has an
     * effect, and it closes this screen, for example when a bind or add finishes somewhere in the
     * flow.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        switch (msg) {
            case "关闭":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_a1_add_device);
        initView();
    }

    private void initView() {
        // deviceType and deviceModel must be present in the extras, because calling
        // get(...).toString() on a missing key throws NullPointerException.
        dataBeanList = (List<DeviceSimpleEntity.DataBean>) getIntent().getSerializableExtra("dataBeanList");
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        bt_next = (Button) findViewById(R.id.bt_next);
        // The next button starts greyed and disabled, and only selectDevice turns it on, so the
        // routing never runs before a hub has been picked.
        bt_next.setBackgroundDrawable(ChooseA1AddDeviceActivity.this.getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        bt_next.setClickable(false);
        bt_next.setEnabled(false);
        deviceNumberRv = (RecyclerView) findViewById(R.id.rv_device_number);

        mTitleView = (TitleView) findViewById(R.id.title_device_number);
        // Type "010" with model "4" is a special case: it gets its own title, and on next it calls
        // subsetBindaidevice instead of opening another screen.
        if (deviceType.equals("010") && deviceModel.equals("4")) {
            mTitleView.setHead("绑定语音管家");
        } else {
            mTitleView.setHead(R.string.add_device);
        }
        mTitleView.setHeadColor(Color.BLACK);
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

        // For these types the house's appliance list is fetched so that hubs which already have a
        // device of this type can be removed in case 305.
        if (deviceType.equals("003")
                || deviceType.equals("001")
                || deviceType.equals("004")
                || deviceType.equals("006")
                || deviceType.equals("057")
                || deviceType.equals("005")
                || deviceType.equals("017")
                || deviceType.equals("028")
                || deviceType.equals("029")
        ) {
            getApplicanceList();
        }
        // The adapter gets the same list object, not a copy, so later clear/addAll/remove calls on
        // dataBeanList show up in the grid after a notify.
        mChooseA1Adapter = new ChooseA1Adapter(ChooseA1AddDeviceActivity.this, dataBeanList);
        //设置布局管理器
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        deviceNumberRv.setHasFixedSize(true);
        deviceNumberRv.setLayoutManager(manager);
        deviceNumberRv.setAdapter(mChooseA1Adapter);
        mChooseA1Adapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position maps straight onto dataBeanList, which only changes on the
                // UI-thread handlers 266 and 305.
                DeviceSimpleEntity.DataBean bean = dataBeanList.get(position);
                // A "022" entry with model "0" or "1" first shows a confirmation warning that
                // adding may fail. Continue picks the hub. Cancel disables the button and clears
                // the adapter highlight with -1, so no hub is left marked as picked.
                if (Objects.equals(bean.getDeviceType(), "022") && (Objects.equals(bean.getDeviceModel(), "0") || Objects.equals(bean.getDeviceModel(), "1"))) {
                    new ConfirmDialog(ChooseA1AddDeviceActivity.this)
                            .setContent("当前网关处于离线状态，继续添加可能会失败，是否继续？")
                            .setSureBtn("继续")
                            .setCancleBtn("取消")
                            .setSureCallback((unused) -> {
                                selectDevice(bean);
                                return null;
                            }).setCancelCallback((unused) -> {
                                unselectDevice(bean);
                                mChooseA1Adapter.setNowPosition(-1);
                                return null;
                            }).show();
                } else {
                    selectDevice(bean);
                }
            }
        });

        //选择下一步--进入选择房间选项
        bt_next.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The same test as the title test, so the bind-voice path is fixed for the whole
                // life of the screen.
                if (deviceType.equals("010") && deviceModel.equals("4")) {
                    subsetBindaidevice();
                } else {
                    // The list is taken to hold only one kind of entry, so element 0 decides; a
                    // "022" list goes to room choice with the picked entry's id as
                    // parentThirdDeviceId instead of being routed by model.
                    if (dataBeanList.get(0).getDeviceType() != null && dataBeanList.get(0).getDeviceType().equals("022")) {
                        Intent intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                        intent.putExtra("ziId", ziId);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("deviceModel", deviceModel);
                        intent.putExtra("parentThirdDeviceId", parentThirdDeviceId);
                        startActivity(intent);
                    } else {
                        Intent intent;
                        // deviceVersion is always set here, because this branch runs only for
                        // non-"022" lists and selectDevice sets it in exactly that case; a switch
                        // on a null String would throw.
                        switch (deviceVersion) {
                            // Hub models "A1-L", "A1-D" and "100" share this inner routing. Every
                            // other model uses the default block, which passes on more extras
                            // (titleRemark, deviceName, gateway250k, version) and sends some types
                            // to different screens.
                            case "A1-L":
                            case "A1-D":
                            case "100":
                                switch (deviceType) {
                                    case "040":
                                    case "041":
                                    case "048":
                                    case "049":
                                    case "050":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", deviceType);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("deviceAddress", Constans.localAddAddressId);
                                        startActivity(intent);
                                        break;
                                    // In this group, "001" opens AirListActivity with airStateTag
                                    // "0", while the default group sends "001" to
                                    // DeviceList4Activity.
                                    case "001":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, AirListActivity.class);
                                        intent.putExtra("airStateTag", "0");
                                        intent.putExtra("ziId", ziId);
                                        startActivity(intent);
                                        break;
                                    case "003":
                                    case "004":
                                    case "005":
                                    case "006":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, FanListActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("nameTag", "");
                                        intent.putExtra("deviceType", deviceType);
                                        startActivity(intent);
                                        break;
                                    case "017":
                                    case "028":
                                    case "029":
                                        // The fully qualified name points to the same
                                        // DeviceList4Activity class that is imported above.
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, com.mivoria.z1.version4.devicelist.DeviceList4Activity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("nameTag", "");
                                        intent.putExtra("id", "");
                                        intent.putExtra("deviceType", deviceType);
                                        startActivity(intent);
                                        break;
                                    // Type "042" goes to room choice with panelType "2" and passes
                                    // the address as addressId, not deviceAddress.
                                    case "042":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("panelType", "2");
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("addressId", Constans.localAddAddressId);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("deviceType", deviceType);
                                        startActivity(intent);
                                        break;
                                    // Type "018" passes the same static address under both
                                    // deviceAddress and addressId.
                                    case "018":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", "018");
                                        intent.putExtra("deviceAddress", Constans.localAddAddressId);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("addressId", Constans.localAddAddressId);
                                        startActivity(intent);
                                        break;
                                    case "058":
                                    case "053":
                                    case "052":
                                    case "021":
                                    case "019":
                                    case "009":
                                    case "008":
                                        // Type "009" depends on its model: model "0" passes
                                        // deviceAddress, model "1" does not, and any other "009"
                                        // model matches no branch, so nothing is started.
                                        if (deviceType.equals("009") && deviceModel.equals("0")) {
                                            intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                            intent.putExtra("ziId", ziId);
                                            intent.putExtra("deviceType", deviceType);
                                            intent.putExtra("deviceAddress", Constans.localAddAddressId);
                                            intent.putExtra("deviceModel", deviceModel);
                                            startActivity(intent);
                                        } else if (deviceType.equals("009") && deviceModel.equals("1")) {
                                            intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                            intent.putExtra("ziId", ziId);
                                            intent.putExtra("deviceType", deviceType);
                                            intent.putExtra("deviceModel", deviceModel);
                                            startActivity(intent);
                                        } else if (!deviceType.equals("009")) {
                                            intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                            intent.putExtra("ziId", ziId);
                                            intent.putExtra("deviceType", deviceType);
                                            intent.putExtra("titleRemark", getIntent().getStringExtra("titleRemark"));
                                            intent.putExtra("deviceName", getIntent().getStringExtra("deviceName"));
                                            intent.putExtra("deviceModel", deviceModel);
                                            // version is copied only when the incoming intent has
                                            // it, so ChooseRoomActivity must handle it being
                                            // absent.
                                            if (getIntent().getExtras().get("version") != null) {
                                                intent.putExtra("version", getIntent().getExtras().get("version").toString());
                                            }
                                            startActivity(intent);
                                        }
                                        break;
                                    case "010":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", "010");
                                        intent.putExtra("deviceAddress", Constans.localAddAddressId);
                                        intent.putExtra("deviceModel", deviceModel);
                                        startActivity(intent);
                                        break;
                                    case "011":
                                    case "012":
                                    case "013":
                                    case "014":
                                    case "015":
                                    case "016":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", deviceType);
                                        intent.putExtra("deviceAddress", Constans.localAddAddressId);
                                        intent.putExtra("deviceModel", deviceModel);
                                        startActivity(intent);
                                        break;
                                    case "024":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("addressId", Constans.localAddAddressId);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("deviceType", deviceType);
                                        startActivity(intent);
                                        break;
                                    case "026":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", deviceType);
                                        intent.putExtra("deviceModel", deviceModel);
                                        // Type "026" needs a subType extra in the incoming intent;
                                        // without it toString throws. It also forwards the picked
                                        // hub's gateway250k flag.
                                        intent.putExtra("subType", getIntent().getExtras().get("subType").toString());
                                        intent.putExtra("gateway250k", gateway250k);
                                        startActivity(intent);
                                        break;

                                }
                                // A deviceType that matches no inner case falls to this break, so
                                // pressing next starts nothing.
                                break;
                            // Any hub model other than the three above, for example "B1", lands
                            // here.
                            default:
                                switch (deviceType) {
                                    case "040":
                                    case "041":
                                    case "048":
                                    case "049":
                                    case "050":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", deviceType);
                                        intent.putExtra("titleRemark", getIntent().getStringExtra("titleRemark"));
                                        intent.putExtra("deviceName", getIntent().getStringExtra("deviceName"));
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("deviceAddress", Constans.localAddAddressId);
                                        intent.putExtra("gateway250k", gateway250k);
                                        if (getIntent().getExtras().get("version") != null) {
                                            intent.putExtra("version", getIntent().getExtras().get("version").toString());
                                        }
                                        startActivity(intent);
                                        break;
                                    case "001":
                                    case "003":
                                    case "004":
                                    case "005":
                                    case "006":
                                    case "057":
                                    case "017":
                                    case "028":
                                    case "029":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, com.mivoria.z1.version4.devicelist.DeviceList4Activity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("nameTag", "");
                                        intent.putExtra("deviceType", deviceType);
                                        startActivity(intent);
                                        break;
                                    // Type "047" starts no screen here; it registers the device on
                                    // the server through subsetAdd, and the reply (291/292)
                                    // decides what happens next.
                                    case "047":
                                        subsetAdd();
                                        break;
                                    case "008":
                                    case "019":
                                    case "021":
                                    case "052":
                                    case "053":
                                    case "058":
                                    // This longer group adds "023" and "054" beside the types the
                                    // first branch knows, and all of them go to room choice with
                                    // the full set of extras.
                                    case "009":
                                    case "023":
                                    case "054":
                                    case "010":
                                    case "011":
                                    case "012":
                                    case "013":
                                    case "014":
                                    case "015":
                                    case "016":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("titleRemark", getIntent().getStringExtra("titleRemark"));
                                        intent.putExtra("deviceName", getIntent().getStringExtra("deviceName"));
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", deviceType);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("deviceAddress", Constans.localAddAddressId);
                                        intent.putExtra("gateway250k", gateway250k);
                                        if (getIntent().getExtras().get("version") != null) {
                                            intent.putExtra("version", getIntent().getExtras().get("version").toString());
                                        }
                                        startActivity(intent);
                                        break;
                                    case "042":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("panelType", "2");
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("addressId", Constans.localAddAddressId);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("deviceType", deviceType);
                                        startActivity(intent);
                                        break;
                                    case "018":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", "018");
                                        intent.putExtra("deviceAddress", Constans.localAddAddressId);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("addressId", Constans.localAddAddressId);
                                        // Unlike the first branch, "018" here also forwards
                                        // version when it is present.
                                        if (getIntent().getExtras().get("version") != null) {
                                            intent.putExtra("version", getIntent().getExtras().get("version").toString());
                                        }
                                        startActivity(intent);
                                        break;
                                    case "024":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("addressId", Constans.localAddAddressId);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("deviceType", deviceType);
                                        startActivity(intent);
                                        break;
                                    case "026":
                                        intent = new Intent(ChooseA1AddDeviceActivity.this, ChooseRoomActivity.class);
                                        intent.putExtra("ziId", ziId);
                                        intent.putExtra("deviceType", deviceType);
                                        intent.putExtra("deviceModel", deviceModel);
                                        intent.putExtra("subType", getIntent().getExtras().get("subType").toString());
                                        intent.putExtra("gateway250k", gateway250k);
                                        startActivity(intent);
                                        break;
                                    // Type "056" ignores the picked hub's address. If the intent
                                    // carries both platform and data, it opens the bind screen
                                    // with platform "skyworth_tv". Otherwise it opens the sync
                                    // screen.
                                    case "056":
                                        if (getIntent().getExtras().get("platform") != null && getIntent().getExtras().get("data") != null) {
                                            intent = new Intent(ChooseA1AddDeviceActivity.this, SwoitBindActivity.class);
                                            intent.putExtra("platform", "skyworth_tv");
                                            intent.putExtra("data", getIntent().getExtras().get("data").toString());
                                        } else {
                                            intent = new Intent(ChooseA1AddDeviceActivity.this, SwoitSyncActivity.class);
                                        }
                                        intent.putExtra("ziId", ziId);
                                        startActivity(intent);
                                        // Only this case closes the current screen right after
                                        // navigating; the other cases leave it on the back stack
                                        // until a "关闭" event arrives.
                                        finish();
                                        break;

                                }
                                break;
                        }

                    }
                }

            }
        });
        // Type "047" swaps the list passed in for the server's list. This runs after the adapter
        // is attached, so case 266 has something to refresh.
        if (deviceType.equals("047")) {
            getAideviceList();
        }
    }

    /**
     * Only puts the next button back to its disabled look. ziId, deviceVersion and the static
     * Constans values keep whatever the last selectDevice wrote.
     */
    private void unselectDevice(DeviceSimpleEntity.DataBean dataBean) {
        bt_next.setBackgroundDrawable(ChooseA1AddDeviceActivity.this.getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        bt_next.setClickable(false);
        bt_next.setEnabled(false);
    }

    /**
     * Enables next and saves everything the routing needs from the picked hub. A later pick simply
     * overwrites these values, so only the last pick counts.
     */
    private void selectDevice(DeviceSimpleEntity.DataBean entity) {
        bt_next.setBackgroundDrawable(ChooseA1AddDeviceActivity.this.getResources().getDrawable(R.drawable.btn_round_398dee));
        bt_next.setClickable(true);
        bt_next.setEnabled(true);
        ziId = entity.getZiId();
        // Constans.localAddAddressId and localAddFloorId are static, so the value picked here is
        // read both by this screen's intents and by the 21/189 handlers.
        Constans.localAddAddressId = entity.getAddressId();
        // floor wins when it is non-empty, and floorCode is the fallback; for example, an empty
        // floor with floorCode "F2" stores "F2".
        if (!TextUtils.isEmpty(entity.getFloor())) {
            Constans.localAddFloorId = entity.getFloor();
        } else {
            Constans.localAddFloorId = entity.getFloorCode();
        }
        if (entity.getAddition() == null) {
            gateway250k = false;
        } else {
            gateway250k = entity.getAddition().getGateway250k();
        }
        // For a "022" list only parentThirdDeviceId changes, so deviceVersion and subVersion keep
        // their earlier values.
        if (dataBeanList.get(0).getDeviceType() != null && dataBeanList.get(0).getDeviceType().equals("022")) {
            parentThirdDeviceId = entity.getId();
        } else {
            deviceVersion = entity.getDeviceModel();
            // Looks only at the first character of the model, so "B1" gives "Y" and "A1-L" gives
            // "". The model must be non-null and non-empty, otherwise substring throws.
            if (entity.getDeviceModel().substring(0, 1).contains("B")) {
                subVersion = "Y";
            } else {
                subVersion = "";
            }
        }
    }

    /**
     * Binds the device named by the required deviceId extra to the picked hub (ziId). The server
     * must return flag 1 for success, which is sent on as 169; any other flag sends the server's
     * message as 170.
     */
    private void subsetBindaidevice() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", getIntent().getExtras().get("deviceId").toString());
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        // The same code 170 covers both a server-side rejection and a transport failure, so the UI
        // shows a toast either way.
        util.requestPostByAsynewApi("subset/bindAiDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetBindaidevice", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 169;
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Message message = Message.obtain();
                message.what = 170;
                message.obj = errorMessage;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Fetches the hubs allowed for this type and model. houseId comes from shared preferences and
     * defaults to "", and the standardCodes extra is required. Success is sent as 266 and any
     * failure as 267.
     */
    private void getAideviceList() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("standardCodes", getIntent().getExtras().get("standardCodes").toString());
        map.put("deviceType", deviceType);
        map.put("deviceModel", deviceModel);
        util.requestGetByAsy("device/aiDevice/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                DeviceSimpleEntity entity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                // Only flag 1 counts as success; the parsed DeviceSimpleEntity goes in message.obj
                // so case 266 can read its data list.
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 266;
                    message.obj = entity;
                    message.arg1 = 0;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 267;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Message message = Message.obtain();
                message.what = 267;
                message.obj = errorMessage;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Fetches every appliance in the house, without control keys and without merging 485 devices,
     * so that case 305 can find hubs that already host this device type.
     */
    private void getApplicanceList() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("withControlKey", "false");
        map.put("isMerge485", "false");
        util.requestGetByAsy("appliance/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                AllDeviceEntity entity = JSON.parseObject(respone, AllDeviceEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 305;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    // Failures use code 18, and callBackUiThread has no case for 18, so a failed
                    // fetch leaves the list unfiltered and shows nothing to the user.
                    message.what = 18;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Message message = Message.obtain();
                message.what = 18;
                message.obj = errorMessage;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Registers a "047" device directly under the picked hub and address, sending an empty JSON
     * object "{}" as the body with the fields as parameters. Success goes to 291, where the new id
     * opens the control screen, and failure goes to 292.
     */
    private void subsetAdd() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("addressId", Constans.localAddAddressId);
        util.requestPostByAsyBody("subset/add?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // A flag other than 1 is reported with the server's msg through the same 292 toast
                // path as a network failure.
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 291;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 292;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Message message = Message.obtain();
                message.what = 292;
                message.obj = errorMessage;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Receives every request result as a Message and branches on what; each request method above
     * picks its own success and failure codes.
     */
    @Override
    public void callBackUiThread(Message msg) {
        Intent intent;
        switch (msg.what) {
            // Cases 21 and 189 both open LightOneActivity as a first run for the picked hub and
            // the static address.
            case 21:
                intent = new Intent(ChooseA1AddDeviceActivity.this, LightOneActivity.class);
                intent.putExtra("isFirst", "1");
                intent.putExtra("ziId", ziId);
                intent.putExtra("addressId", Constans.localAddAddressId);
                startActivity(intent);
                break;
            case 189:
                intent = new Intent(ChooseA1AddDeviceActivity.this, LightOneActivity.class);
                intent.putExtra("isFirst", "1");
                intent.putExtra("ziId", ziId);
                intent.putExtra("addressId", Constans.localAddAddressId);
                startActivity(intent);
                break;
            case 22:
                ToastUtil.show((String) msg.obj);
                break;
            // After a bind succeeds, the close event is posted before navigating, so other flow
            // screens that handle it close. The required addressId extra is sent as both addressId
            // and deviceAddress, and deviceId as id. finish also closes this screen if the event
            // did not.
            case 169:
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                intent = new Intent(this, DeviceControlByRoomActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("addressId", getIntent().getExtras().get("addressId").toString());
                intent.putExtra("deviceAddress", getIntent().getExtras().get("addressId").toString());
                intent.putExtra("id", getIntent().getExtras().get("deviceId").toString());
                intent.putExtra("isFirst", "true");
                intent.putExtra("plugType", "");
                intent.putExtra("largeClass", "");
                startActivity(intent);
                finish();
                break;
            case 170:
                ToastUtil.show((String) msg.obj);
                break;
            // The list is emptied and refilled in place, not replaced, so the adapter's reference
            // stays valid; clearing first prevents entries passed in from being mixed with server
            // entries.
            case 266:
                ArrayList<DeviceSimpleEntity.DataBean> data = ((DeviceSimpleEntity) msg.obj).getData();
                dataBeanList.clear();
                dataBeanList.addAll(data);
                mChooseA1Adapter.notifyDataSetChanged();
                break;
            // A failed "047" list fetch is ignored, so the grid keeps the hubs passed in through
            // the intent.
            case 267:
                break;
            // After a "047" add succeeds, the close event is posted. The control screen is
            // DeviceControlByRoomActivity when AppIdUtil.isBaseZhiKong() is true, otherwise
            // DeviceControlActivity, opened with the new device's id from the response.
            case 291:
                BaseVersion5Entity baseVersion5Entity = (BaseVersion5Entity) msg.obj;
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                if (AppIdUtil.isBaseZhiKong()) {
                    intent = new Intent(this, DeviceControlByRoomActivity.class);
                } else {
                    intent = new Intent(this, DeviceControlActivity.class);
                }
                intent.putExtra("ziId", ziId);
                intent.putExtra("musicStateTag", "0");
                intent.putExtra("id", baseVersion5Entity.getData().getId());
                startActivity(intent);
                finish();
                break;
            case 292:
                ToastUtil.show((String) msg.obj);
                break;
            case 305:
                AllDeviceEntity allApplianceEntity = (AllDeviceEntity) msg.obj;
                // drop devices of this type that are already added
                if (allApplianceEntity != null && allApplianceEntity.getData().size() != 0) {
                    // Walks every appliance group, skipping groups with no devices, and compares
                    // each device's type to this screen's deviceType.
                    for (int i = 0; i < allApplianceEntity.getData().size(); i++) {
                        List<AllDeviceEntity.DataBean.DeviceBean> deviceBeanList = allApplianceEntity.getData().get(i).getDevices();
                        if (deviceBeanList == null || deviceBeanList.size() <= 0) {
                            continue;
                        }
                        for (int n = 0; n < deviceBeanList.size(); n++) {
                            if (deviceBeanList.get(n).getDeviceType().equals(deviceType)) {
                                // This local ziId hides the field, so the field still holds the
                                // picked hub's id.
                                String ziId = deviceBeanList.get(n).getZiId();
                                // Loops from the end so that removing an element does not skip the
                                // next one. For example, with hubs [A, B, A] and an existing
                                // device on A, m=2 removes A, m=1 keeps B, m=0 removes A, leaving
                                // [B].
                                for (int m = dataBeanList.size() - 1; m >= 0; m--) {
                                    if (ziId.equals(dataBeanList.get(m).getZiId())) {
                                        dataBeanList.remove(m);
                                        unselectDevice(null);
                                        mChooseA1Adapter.setNowPosition(-1);
                                    }
                                }
                            }
                        }
                    }
                }
                // Refreshes the grid even when nothing was removed. Removal can shift positions,
                // so any removal clears the pick and the highlight, and the user picks again.
                mChooseA1Adapter.notifyDataSetChanged();
                break;
        }
    }

}
