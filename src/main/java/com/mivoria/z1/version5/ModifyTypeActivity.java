/*
 * Lets the user pick a type label for a device, then either saves that choice on the server or
 * hands it back to the calling screen. initView reads the intent extras, fills dataList with a
 * label set chosen by deviceType and shows it in a grid. Tapping a label records deviceName and
 * deviceNamePosition and enables the confirm button. The confirm handler switches on deviceType to
 * call subsetModify, modifyDevice or saveUserInfo, or it finishes at once with result code 1009.
 * Network callbacks post Message codes to callBackUiThread, which either shows a toast or sets the
 * 1009 result and finishes.
 */
package com.mivoria.z1.version5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;
import com.lorreno.demo.localvideo.PowerfulStickyDecoration;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.ModifyDeviceEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.gateway.GatewayDetailActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.mine.mydevice.DeviceDetailActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.adapter.DeviceTypeChooseAdapter;
import com.mivoria.z1.version5.curtainandWindow.CurtainAndWindowClickActivity;
import com.mivoria.z1.version5.fragment.ClothesHangerFragment;
import com.mivoria.z1.version5.light.LightTestAndModifyActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.ybl.light.YblLightListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fields below are shared by the grid click handler, the confirm handler, the rename dialog
 * and the network callbacks, so each of them sees the latest tapped label and position.
 */
public class ModifyTypeActivity extends BaseActivity {
    private TitleView mTitleView;

    /**
     * Labels shown in the grid. Their order matters, because the tapped index becomes the subtype
     * value sent to the server or returned to the caller.
     */
    private List<String> dataList = new ArrayList<>();
    private String addressTypeCode;
    /**
     * Set only when the intent carries a deviceId extra. The confirm handler checks that same
     * extra to choose between saving through subsetModify and returning the choice to the caller.
     */
    private String deviceId;
    private TextView roomTypeTv;
    private Button bt_start_config;
    private RecyclerView chooseHouseTypeRv;
    private DeviceTypeChooseAdapter mAdapter;
    /**
     * Three-digit type code from the intent. It picks the title, the label set, the group header
     * text and the branch taken on confirm.
     */
    private String deviceType;
    /**
     * Starts as the intent's deviceName. It is replaced by the tapped label or by a name typed in
     * the rename dialog, and is sent to the server as "name" when not empty.
     */
    private String deviceName;
    /**
     * Subtype for the chosen label. It starts at 0, is set to the tapped index, and the confirm or
     * rename paths may rewrite it to 254 or shift it down by one.
     */
    private int deviceNamePosition = 0;
    private String ziId;
    private String deviceModel;
    private RelativeLayout rl_light_type;
    /**
     * Created on first use by initLoadDialog and shown only around subsetModify; callBackUiThread
     * dismisses it on results 71, 72, 170 and 304.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener, because initListener uses views found in
        // initView. initListener also disables the confirm button after the grid has been built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device_type);
        initView();
        initListener();
    }

    private void initView() {
        // The ziId, deviceType, deviceModel and deviceName extras must be present: calling
        // toString on a missing one throws a NullPointerException. deviceId and addressId are
        // optional here.
        ziId = getIntent().getExtras().get("ziId").toString();
        if (getIntent().getExtras().get("deviceId") != null) {
            deviceId = getIntent().getExtras().get("deviceId").toString();
        }
        // The type changes here, not the room: the address sent and returned is the one passed in.
        if (getIntent().getExtras().get("addressId") != null) {
            addressTypeCode = getIntent().getExtras().get("addressId").toString();
        }
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceName = getIntent().getExtras().get("deviceName").toString();
        roomTypeTv = (TextView) findViewById(R.id.tv_create_house);
        roomTypeTv.setText("选择设备的类型");
        roomTypeTv.setTextSize(16);
        rl_light_type = (RelativeLayout) findViewById(R.id.rl_light_type);
        bt_start_config = (Button) findViewById(R.id.bt_start_config);
        chooseHouseTypeRv = (RecyclerView) findViewById(R.id.rv_choose_house_type);
        mTitleView = findViewById(R.id.title_house_name);
        mTitleView.clearBackGroud();
        // Type "026" gets its own heading; every other type, including "009", gets the other
        // heading.
        if (deviceType.equals("026")) {
            mTitleView.setHead("添加多功能控制器");
        } else {
            mTitleView.setHead("添加智能面板");
        }
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                ModifyTypeActivity.this.finish();
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {
            }
        });

        // "009" gets two labels and hides the custom-name row; "026" gets eight. Every other type,
        // including "021", gets the eight light labels and keeps the custom-name row visible.
        if (deviceType.equals("009")) {
            dataList.add("窗帘");
            dataList.add("纱帘");
            rl_light_type.setVisibility(View.GONE);
        } else if (deviceType.equals("026")) {
            dataList.add("控制器");
            dataList.add("窗帘");
            dataList.add("纱帘");
            dataList.add("开窗器");
            dataList.add("车库门");
            dataList.add("电动门");
            dataList.add("投影升降机");
            dataList.add("幕布升降机");
        } else {
            dataList.add("灯光");
            dataList.add("筒灯");
            dataList.add("灯带");
            dataList.add("射灯");
            dataList.add("壁灯");
            dataList.add("吊灯");
            dataList.add("廊灯");
            dataList.add("排气扇");
        }
        // Runs after dataList is filled, because the adapter and the header listener read this
        // list.
        setRecycleView();
    }

    private PowerfulStickyDecoration decoration;

    private void setRecycleView() {
        // Four columns: eight labels fill two rows, and the two "009" labels fill one row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);

        chooseHouseTypeRv.setLayoutManager(manager);

        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        // Returns the same heading for every index inside dataList and null past
                        // its end. The heading depends only on whether deviceType is "009" or
                        // "026".
                        if (dataList.size() > position) {
                            if (deviceType.equals("009") || deviceType.equals("026")) {
                                return "选择设备的类型";
                            }
                            return "选择灯光面板的类型";
                        }
                        return null;
                    }

                    @Override
                    public View getGroupView(int position) {
                        // Builds the header view for an index inside dataList, using the same
                        // heading text as getGroupName, and returns null past the end of the list.
                        if (dataList.size() > position) {
                            String groupName;
                            if (dataList.size() > position) {
                                if (deviceType.equals("009") || deviceType.equals("026")) {
                                    groupName = "选择设备的类型";
                                } else {
                                    groupName = "选择灯光面板的类型";
                                }
                            } else {
                                groupName = "";
                            }
                            View view = getLayoutInflater().inflate(R.layout.add_room_group, null, true);
                            ((TextView) view.findViewById(R.id.tv_room_type)).setText(groupName);
                            return view;
                        }
                        return null;

                    }
                })
                .setCacheEnable(true)
                .resetSpan(chooseHouseTypeRv, manager)
                .setGroupHeight(DensityUtil.dip2px(this, 40))
                .setDivideHeight(0)
                .setGroupBackground(0xfffafafa)
                .setOnClickListener(new OnGroupClickListener() {
                    @Override
                    public void onClick(int position, int id) {

                    }
                }).build();


        chooseHouseTypeRv.addItemDecoration(decoration);
        chooseHouseTypeRv.setVisibility(View.VISIBLE);
        // The adapter gets the same list instance as the click handler, so the index it reports
        // maps straight into dataList.
        mAdapter = new DeviceTypeChooseAdapter(this, dataList, false);
        chooseHouseTypeRv.setAdapter(mAdapter);
        // Gives the adapter its initial label: the intent's deviceName when that is not empty,
        // otherwise the first label of the current set. This does not enable the confirm button;
        // only a tap does.
        if (deviceName.isEmpty()) {
            if (deviceType.equals("009")) {
                mAdapter.setAddressId("窗帘");
            } else if (deviceType.equals("026")) {
                mAdapter.setAddressId("控制器");
            } else {
                mAdapter.setAddressId("灯光");
            }
        } else {
            mAdapter.setAddressId(deviceName);
        }

        mAdapter.setmOnItemClickListener(new OnRecyclerListener() {
            @Override
            public void onClick(View view, int position) {
                // For example, tapping the third light label stores that label as deviceName and 2
                // as deviceNamePosition.
                deviceName = dataList.get(position);

                if (deviceType.equals("009")) {
                    if (position < 2) {
                        deviceNamePosition = position;
                    } else {
                        deviceNamePosition = position + 1;
                    }
                } else {
                    deviceNamePosition = position;
                }
                // The only place the confirm button is enabled, so confirm can run only after at
                // least one label has been tapped.
                bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_398dee_20dp));
                bt_start_config.setEnabled(true);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder view, int position) {

            }
        });
    }


    private void initListener() {
        rl_light_type.setOnClickListener(this);
        // The button starts disabled with the lighter background until a grid tap enables it.
        bt_start_config.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_9cc6f6));
        bt_start_config.setEnabled(false);
        bt_start_config.setText("确定");
        bt_start_config.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Types not listed in this switch leave the button with no effect.
                switch (deviceType) {
                    case "000":
                        saveUserInfo();
                        break;
                    case "008":
                        // With a deviceId extra, the choice is saved on the server. Without it,
                        // the name and int position go back under result 1009; the caller reads
                        // only the extras, and the target class in the Intent has no effect on a
                        // result.
                        if (getIntent().getExtras().get("deviceId") != null) {
                            subsetModify();
                        } else {
                            Intent mIntent = new Intent(ModifyTypeActivity.this, LightTestAndModifyActivity.class);
                            mIntent.putExtra("deviceName", deviceName);
                            mIntent.putExtra("deviceNamePosition", deviceNamePosition);
                            setResult(1009, mIntent);
                            finish();
                        }
                        break;
                    case "009":
                        if (getIntent().getExtras().get("deviceId") != null) {
                            subsetModify();
                        } else {
                            // Without deviceId, deviceModel "3" opens
                            // CurtainAndWindowClickActivity, passing the subtype as a String; this
                            // path also needs the addressId extra. Any other model returns the
                            // choice as a result. Both paths then finish.
                            if (deviceModel.equals("3")) {
                                Intent mIntent = new Intent(ModifyTypeActivity.this, CurtainAndWindowClickActivity.class);
                                mIntent.putExtra("deviceName", deviceName);
                                mIntent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                                mIntent.putExtra("deviceType", deviceType);
                                mIntent.putExtra("subtype", String.valueOf(deviceNamePosition));
                                mIntent.putExtra("addressId", getIntent().getExtras().get("addressId").toString());
                                mIntent.putExtra("deviceModel", getIntent().getExtras().get("deviceModel").toString());
                                startActivity(mIntent);
                            } else {
                                Intent mIntent = new Intent(ModifyTypeActivity.this, LightTestAndModifyActivity.class);
                                mIntent.putExtra("deviceName", deviceName);
                                mIntent.putExtra("deviceNamePosition", deviceNamePosition);
                                setResult(1009, mIntent);
                            }
                            finish();
                        }
                        break;
                    case "010":
                        // "010" acts only when a deviceId extra is present; otherwise the tap does
                        // nothing.
                        if (getIntent().getExtras().get("deviceId") != null) {
                            subsetModify();
                        }
                        break;
                    case "012":
                    case "013":
                    case "014":
                    case "015":
                    case "016":
                        // For these types, deviceModel "1" goes through modifyDevice and any other
                        // model goes through subsetModify. Neither branch checks for a deviceId
                        // extra.
                        if (deviceModel.equals("1")) {
                            modifyDevice();
                        }else {
                            subsetModify();
                        }
                        break;
                    case "018":
                        subsetModify();
                        break;
                    case "019":
                        if (getIntent().getExtras().get("deviceId") != null) {
                            subsetModify();
                        } else {
                            // Without deviceId, only addressTypeCode goes back to the caller; the
                            // label choice is not included.
                            Intent mIntent = new Intent(ModifyTypeActivity.this, ClothesHangerFragment.class);
                            mIntent.putExtra("addressId", addressTypeCode);
                            setResult(1009, mIntent);
                            finish();
                        }
                        break;
                    case "021":
                    case "026":
                        // Remaps the tapped index before either branch, so both the server and the
                        // caller see the mapped value. Index 0 becomes 254 and the first label of
                        // the current set is restored as the name. Indices 1 to 4 drop by one
                        // (tapping index 3 sends 2), and indices 5 to 7 are kept as they are.
                        if (deviceNamePosition == 0 && dataList.indexOf(deviceName) == 0) {
                            deviceNamePosition = 254;
                            deviceName = dataList.get(0);
                        }
                        else if (deviceNamePosition < 5 && deviceNamePosition == dataList.indexOf(deviceName)) {
                            deviceNamePosition = deviceNamePosition - 1;
                        }
                        if (getIntent().getExtras().get("deviceId") != null) {
                            subsetModify();
                        } else {
                            Intent mIntent = new Intent(ModifyTypeActivity.this, YblLightListActivity.class);
                            mIntent.putExtra("deviceName", deviceName);
                            mIntent.putExtra("deviceNamePosition", deviceNamePosition);
                            setResult(1009, mIntent);
                            finish();
                        }
                        break;
                    case "022":
                    case "023":
                    case "024":
                    case "025":
                        // These types always use the thirdDevice path, whatever deviceModel or
                        // deviceId hold.
                        modifyDevice();
                        break;
                }
            }
        });
        rl_light_type.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Acts only on code 1 with a name that is not blank. A blank name or any other
                // code leaves the screen unchanged. A custom name always uses subtype 254.
                RenameNameDialog dialog = new RenameNameDialog(ModifyTypeActivity.this, new Callback1() {
                    @Override
                    public void callback(int code, String name) {
                        if (code == 1) {
                            if (TextUtils.isEmpty(name.trim())) {
                                return;
                            }
                            deviceNamePosition = 254;
                            // With a deviceId extra, the typed name replaces deviceName and is
                            // saved through subsetModify.
                            if (getIntent().getExtras().get("deviceId") != null) {
                                deviceName = name;
                                subsetModify();
                            } else {
                                Intent mIntent = new Intent(ModifyTypeActivity.this, LightTestAndModifyActivity.class);
                                // On this path the position goes into the result as the String
                                // "254", not as an int as on the grid paths.
                                mIntent.putExtra("deviceNamePosition", deviceNamePosition + "");
                                mIntent.putExtra("deviceName", name);
                                setResult(1009, mIntent);
                                finish();
                            }
                        }
                    }
                });
                // The prompt starts with an empty hint and limits the width to 10 ems.
                dialog.setHintName("");
                dialog.setContent("设置设备类型名称");
                dialog.setMaxEms(10);
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.save);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Posts ziId and addressId to the address-update endpoint. Flag 1 posts message 25 carrying
     * the address code, and any other flag except 5003 posts 26 with the server text. Flag 5003
     * only calls NettyClient.getInstance() and shows nothing. A transport failure also posts 26.
     */
    private void saveUserInfo() {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> paraMap = new HashMap<>();
        paraMap.put("ziId", ziId);
        paraMap.put("addressId", addressTypeCode);
        mNetWorkUtil.requestPostByAsynewApi("device/aiDevice/updateAddress?", paraMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("saveUserInfo", "DeviceA2PositionActivity onSuccess()" + respone);
                ModifyDeviceEntity mModifyDeviceEntity = JSON.parseObject(respone, ModifyDeviceEntity.class);
                if (1 == mModifyDeviceEntity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 25;
                    message.obj = addressTypeCode;
                    callBackUiThread(message);
                } else if (5003 == mModifyDeviceEntity.getFlag()) {
                    NettyClient.getInstance();
                } else {
                    Message message = Message.obtain();
                    message.what = 26;
                    message.obj = mModifyDeviceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message mMessage = Message.obtain();
                mMessage.what = 26;
                mMessage.obj = message;
                callBackUiThread(mMessage);
            }
        });
    }

    /**
     * Shows the loading dialog before sending, and every outcome's message dismisses it. The
     * addressId extra must be present or toString throws before the request is made. The subtype
     * goes in as the int deviceNamePosition, and "name" is left out when deviceName is empty. Flag
     * 1 posts 71 with the parsed entity; any other flag or a failure posts 72 with the text.
     */
    private void subsetModify() {
        initLoadDialog();
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("deviceId", deviceId);
        paraMap.put("deviceModel", deviceModel);
        paraMap.put("deviceType", deviceType);
        paraMap.put("addressId", getIntent().getExtras().get("addressId").toString());
        paraMap.put("subtype", deviceNamePosition);
        paraMap.put("ziId", ziId);
        if (!TextUtils.isEmpty(deviceName)) {
            paraMap.put("name", deviceName);
        }
        mNetWorkUtil.requestPostByAsyBody("subset/modify?", paraMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 71;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 72;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message nMessage = Message.obtain();
                nMessage.what = 72;
                nMessage.obj = message;
                callBackUiThread(nMessage);
            }
        });
    }

    /**
     * Sends deviceId, the houseId stored in shared preferences (an empty string when none is
     * stored) and addressTypeCode. No loading dialog is shown here. Flag 1 posts 169 with the
     * current deviceName; any other flag or a failure posts 170.
     */
    private void modifyDevice() {
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> paraMap = new HashMap<>();
        paraMap.put("deviceId", deviceId);
        paraMap.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        paraMap.put("addressId", addressTypeCode);
        mNetWorkUtil.requestPostByAsynewApi("thirdDevice/modifyDevice?", paraMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == simpleEntty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 169;
                    message.obj = deviceName;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message nMessage = Message.obtain();
                nMessage.what = 170;
                nMessage.obj = message;
                callBackUiThread(nMessage);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 25:
                String devicePosition = (String) msg.obj;
                ToastUtil.show("修改成功");
                // The result and finish wait 1000 ms on the activity handler after the success
                // toast; the captured devicePosition is the address code sent in saveUserInfo.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mIntent = new Intent(ModifyTypeActivity.this, DeviceDetailActivity.class);
                        mIntent.putExtra("devicePosition", devicePosition);
                        setResult(1009, mIntent);
                        finish();
                    }
                }, 1000);
                break;
            case 26:
                ToastUtil.show((String) msg.obj);
                break;
            case 71:
                // The dialog is checked for null and visibility first, because it exists only if
                // subsetModify ran.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                BaseVersion5Entity mBaseVersion5Entity = (BaseVersion5Entity) msg.obj;
                Intent mIntent = new Intent(ModifyTypeActivity.this, ClothesHangerFragment.class);
                // Builds the result from the server data rather than local state. devicePosition
                // is the display name that AddressNameUtil gives for the returned addressId.
                // deviceName falls back to the entity's name when its deviceName is empty, and a
                // null deviceName would throw here.
                mIntent.putExtra("devicePosition", AddressNameUtil.getAddressName(mBaseVersion5Entity.getData().getAddressId().toString()));
                mIntent.putExtra("deviceNamePosition", deviceNamePosition);
                mIntent.putExtra("addressId", mBaseVersion5Entity.getData().getAddressId());
                if (mBaseVersion5Entity.getData().getDeviceName().isEmpty()) {
                    mIntent.putExtra("deviceName", mBaseVersion5Entity.getData().getName());
                } else {
                    mIntent.putExtra("deviceName", mBaseVersion5Entity.getData().getDeviceName());
                }
                setResult(1009, mIntent);
                finish();
                break;
            case 72:
            case 170:
            case 304:
                // All failure codes share this branch: dismiss the dialog if it is showing, then
                // toast the server or transport text.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 169:
                Intent mIntent1 = new Intent(ModifyTypeActivity.this, GatewayDetailActivity.class);
                // On success from modifyDevice, only addressTypeCode is returned; the current name
                // and subtype are not included.
                mIntent1.putExtra("addressId", addressTypeCode);
                setResult(1009, mIntent1);
                finish();
                break;
        }
    }

    private void updateSafetyEntity() {
    }

    private void initLoadDialog() {
        // Created once and reused, so repeated calls to subsetModify show the same dialog
        // instance.
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
    }

    public void onEventMainThread(EventBusEntity event) {
        // Any EventBusEntity that reaches this method is logged and closes the screen, whatever
        // the message content.
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        finish();
    }

}
