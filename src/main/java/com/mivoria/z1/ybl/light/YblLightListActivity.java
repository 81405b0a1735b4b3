/*
 * Lists the controllers passed in through the intent and lets the user test each output, tick the
 * controllers to add and edit their name, type and room, then registers the ticked ones with the
 * server. initView reads the launch extras into fields, sets the title and builds a default list
 * of outputs for every entity. The adapter callbacks then send test commands through subsetTest,
 * keep the yblDevices selection in step with the ticks, and open editor screens whose results
 * onActivityResult writes back into mNettyEntities. The next button sends the selection to one of
 * four add requests, chosen by deviceType and deviceModel. Every request reports back through
 * callBackUiThread, which closes the loading dialog and then either moves on or shows the server's
 * message.
 */
package com.mivoria.z1.ybl.light;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.BaseVersionMultiEntity;
import com.mivoria.z1.database.entity.entity5.YBLBodyEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.ModifyTypeActivity;
import com.mivoria.z1.version5.MulitiControlModifyActivity;
import com.mivoria.z1.version5.light.ModifyLightTypeActivity;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Every network result arrives in callBackUiThread as a Message. The what codes used here are 291
 * and 169 for a successful add, and 292 and 170 for a failure that carries error text.
 */
public class YblLightListActivity extends BaseActivity {

    private SwipeMenuRecyclerView mRecyclerView;
    private YblLightAdapter mLightAdapter;
    private TitleView mTitleView;

    /**
     * All controllers shown in the list. The positions reported by the adapter callbacks are
     * indexes into this list. Edits made in onActivityResult change these entries in place and
     * then ask the adapter to redraw.
     */
    private List<YblEntity> mNettyEntities = new ArrayList<>();
    /**
     * Controllers the user has ticked. They are the same objects held in mNettyEntities, so later
     * edits to a row also reach the add requests. While it is empty the next button stays
     * disabled.
     */
    private List<YblEntity> yblDevices = new ArrayList<>();
    private Button nextButton;
    private LoadingDialog mLoadingDialog;
    /**
     * Row index saved by onVoiceClick before an editor opens. onActivityResult reads it back, so
     * only one edit can be pending at a time.
     */
    private int modifyPosition;
    /**
     * Output index within the saved row. It is used together with modifyPosition when an editor
     * result comes back.
     */
    private int modifyChildPosition;
    /**
     * Type code from the intent. It is compared against "008", "009", "010" and "026" throughout
     * to choose titles, default names, test commands and the add request.
     */
    private String deviceType;
    /**
     * Sent as the subtype parameter of subsetAdd. It is overwritten whenever a row is ticked, and
     * again when an editor returns a plugType for a row that is already ticked.
     */
    private String subtype = "0"; // 0：窗帘，1：纱帘，2：开窗器，3：车库门
    /**
     * Model code from the intent, "0" when absent. "8" keeps a single selection and uses
     * subsetAdd; "14" and "15" use v1YblAdd. "15" also copies room and type edits to every output.
     */
    private String deviceModel = "0";

    /**
     * Starts as the room for every default output. It is replaced by the first output's room of
     * the last ticked row. subsetAdd sends it, and the model "8" success path passes it to the
     * control screen.
     */
    private String deviceAddress;

    /**
     * Request body for subsetAdd. It holds the id and type of the most recently ticked controller.
     */
    private YblEntity body = new YblEntity();

    private TextView tv_air_declare; //声明说明
    /**
     * Set when the intent has an isReAddLight extra, whatever its value. In that case relatedId
     * and lightType are also read from the intent, editing is switched off and subsetAdd sends the
     * related id.
     */
    private boolean isReAddLight = false;
    private String relatedId = "";

    /**
     * Creates the loading dialog once and shows it. Every add request starts with this, and
     * callBackUiThread dismisses the dialog on both success and failure.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybl_light_list);
        NettyClient.getInstance();
        // initView must run before initListener, because initListener uses nextButton and
        // mLightAdapter, which initView assigns.
        initView();
        initListener();
    }


    /**
     * Reads the launch extras into fields, sets the title from deviceType and subType, builds the
     * default outputs and attaches the adapter. The next button starts grey and disabled until a
     * row is ticked.
     */
    private void initView() {
        if (getIntent().getExtras().get("deviceType") != null) {
            deviceType = getIntent().getExtras().get("deviceType").toString();
        }
        if (getIntent().getExtras().get("deviceModel") != null) {
            deviceModel = getIntent().getExtras().get("deviceModel").toString();
        }
        if (getIntent().getExtras().get("isReAddLight") != null) {
            isReAddLight = true;
            // relatedId is read only in the re-add case. subsetAdd later puts it into body.
            relatedId = getIntent().getExtras().get("relatedId").toString();
        }
        // deviceAddress is a required extra. It becomes the room of every default output.
        deviceAddress = getIntent().getExtras().get("deviceAddress").toString();

        Object o = getIntent().getExtras().get("subType");
        if (o != null) {
            subtype = o.toString();
        }
        // The entities arrive as a serialized Set. They are copied into an ArrayList so the
        // adapter and the callbacks can reach them by index.
        Set set = (Set) getIntent().getSerializableExtra("mNettyEntities");

        nextButton = (Button) findViewById(R.id.bt_restart_config);
        mNettyEntities = new ArrayList<>(set);
        tv_air_declare = (TextView) findViewById(R.id.tv_air_declare);
        mTitleView = (TitleView) findViewById(R.id.title_air_list);
        // For "026" the title depends on subType: "0" to "9" each pick a specific device name, and
        // any other value, or no subType at all, falls back to the multi-function controller
        // title. setInitAddressAndType later cuts each entity's label out of this title, so the
        // title must be set before that call.
        if (deviceType.equals("026")) {
            if (getIntent().getExtras().get("subType") != null) {
                String type = getIntent().getExtras().get("subType").toString();
                switch (type) {
                    case "0":
                        mTitleView.setHead("添加窗帘");
                        break;
                    case "1":
                        mTitleView.setHead("添加纱帘");
                        break;
                    case "2":
                        mTitleView.setHead("添加开窗器");
                        break;
                    case "3":
                        mTitleView.setHead("添加车库门");
                        break;
                    case "4":
                        mTitleView.setHead("添加遮阳棚");
                        break;
                    case "5":
                        mTitleView.setHead("添加电动门");
                        break;
                    case "6":
                        mTitleView.setHead("添加投影升降");
                        break;
                    case "7":
                        mTitleView.setHead("添加幕布升降");
                        break;
                    case "8":
                        mTitleView.setHead("添加电动喷淋");
                        break;
                    case "9":
                        mTitleView.setHead("添加卷闸门");
                        break;
                    default:
                        mTitleView.setHead("添加多功能控制器");
                        break;
                }
            } else {
                mTitleView.setHead("添加多功能控制器");
            }
        } else if (deviceType.equals("009")) {
            mTitleView.setHead("添加窗帘");
        } else if (deviceType.equals("010")) {
            mTitleView.setHead("添加插座");
            tv_air_declare.setText("尝试以下按钮是否可用");
        } else {
            mTitleView.setHead(R.string.Add_Light);
        }
        // Runs after the title is set, because for "026" every entity's label is taken from the
        // title text.
        setInitAddressAndType(mNettyEntities);
        mTitleView.setHeadFuntionGone();
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                YblLightListActivity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });

        if (deviceType.equals("010")) {
            mTitleView.setHead("添加插座");
        }

        // Positions reported by this adapter's callbacks index mNettyEntities. deviceModel is
        // passed on to the adapter before the list is attached.
        mLightAdapter = new YblLightAdapter(this, mNettyEntities, false, false);
        mLightAdapter.setDeviceModel(deviceModel);
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.smr_child_device_list);
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL); // vertical
        mRecyclerView.setHasFixedSize(true);
        // No extra off-screen holders are cached, so rows that scroll back into view are bound
        // again from the current entity data.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mLightAdapter);

        // Disabled to match the empty yblDevices. onLightOpenCloseClick switches it on and off as
        // rows are ticked and unticked.
        nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
        nextButton.setClickable(false);
        nextButton.setEnabled(false);

        // Only when AppIdUtil.isWork() is true does the hint also ask for the device type. That
        // build is the one where onVoiceClick opens ModifyTypeActivity.
        if (AppIdUtil.isWork()) {
            tv_air_declare.setText("尝试以下按钮是否可用，并设置设备的类型与位置");
        } else {
            tv_air_declare.setText("尝试以下按钮是否可用，并设置设备的位置");
        }
    }

    /**
     * Replaces each entity's outputs with a new default list, all in room deviceAddress. A
     * non-zero light count gives that many outputs, numbered from "1". A zero count gives two
     * numbered outputs for yblType "05" and one unnumbered output otherwise. Example: a light
     * count of 3 gives orders "1", "2" and "3".
     */
    private void setInitAddressAndType(List<YblEntity> nettyEntities) {
        for (int j = 0; j < nettyEntities.size(); j++) {
            YblEntity yblEntity = nettyEntities.get(j);
            List<YblEntity.LightsBean> lights = new ArrayList<>();
            if (yblEntity.getLightCount() != 0) {
                for (int i = 0; i < yblEntity.getLightCount(); i++) {
                    YblEntity.LightsBean lightsBean = new YblEntity.LightsBean();
                    lightsBean.setAddressId(deviceAddress);
                    lightsBean.setOrder(String.valueOf(i + 1));
                    setInitDeviceName(lightsBean);
                    // For model "15" the first output is the light channel and every later one the
                    // color channel, and their names are cleared. Example: a count of 2 gives
                    // light, then color.
                    if (deviceModel.equals("15")) {
                        lightsBean.setDimmingType(i == 0 ? "light" : "color");
                        lightsBean.setDeviceName("");
                    }
                    // In the re-add case every output takes the lightType extra, parsed as an int,
                    // so that extra must then be present and numeric.
                    if (isReAddLight) {
                        lightsBean.setLightType(Integer.parseInt(getIntent().getExtras().get("lightType").toString()));
                    } else {
                        lightsBean.setLightType(0);
                    }
                    lights.add(lightsBean);
                }
            } else {
                // The two "05" outputs always get light type 0, even in the re-add case.
                if ("05".equals(yblEntity.getYblType())) {
                    for (int k = 0; k < 2; k++) {
                        YblEntity.LightsBean lightsBean = new YblEntity.LightsBean();
                        lightsBean.setAddressId(deviceAddress);
                        lightsBean.setLightType(0);
                        lightsBean.setOrder(String.valueOf(k + 1));
                        setInitDeviceName(lightsBean);
                        lights.add(lightsBean);
                    }
                } else {
                    // The single default output gets a room, a name and a light type, but no
                    // order.
                    YblEntity.LightsBean lightsBean = new YblEntity.LightsBean();
                    lightsBean.setAddressId(deviceAddress);
                    setInitDeviceName(lightsBean);
                    if (isReAddLight) {
                        lightsBean.setLightType(Integer.parseInt(getIntent().getExtras().get("lightType").toString()));
                    } else {
                        lightsBean.setLightType(0);
                    }
                    lights.add(lightsBean);
                }
            }
            // For "026" the subType extra is required. The label is the title without its first
            // two characters, the add prefix. Example: the curtain title yields just the curtain
            // name.
            if (deviceType.equals("026")) {
                mNettyEntities.get(j).setSubType(getIntent().getExtras().get("subType").toString());
                mNettyEntities.get(j).setYblLabel(mTitleView.getHead().substring(2, mTitleView.getHead().length()));
            }
            // mNettyEntities.get(j) is the same object as yblEntity, so the subtype, label and
            // outputs all land on the listed row.
            mNettyEntities.get(j).setLights(lights);
        }
    }

    /**
     * Only "008" and "010" get a default name. Outputs of other types keep whatever name the new
     * bean starts with.
     */
    private void setInitDeviceName(YblEntity.LightsBean lightsBean) {
        if (deviceType.equals("008")) {
            lightsBean.setDeviceName("灯光");
        } else if (deviceType.equals("010")) {
            lightsBean.setDeviceName("插座");
        }
    }

    /**
     * Wires the next button and the adapter's three callbacks. Both must already exist, so this
     * runs after initView.
     */
    private void initListener() {

        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // "026", "009" and "010" always go through subsetAddmulti. Otherwise model "8"
                // needs exactly one ticked row and uses subsetAdd, models "14" and "15" use
                // v1YblAdd, and every other case uses yblAdd. With nothing ticked, only a toast
                // appears, naming what to pick.
                if (yblDevices.size() > 0) {//有选中的元素
                    if (deviceType.equals("026")) {
                        subsetAddmulti();
                    } else if (deviceType.equals("009")) {
                        subsetAddmulti();
                    } else if (deviceType.equals("010")) {
                        subsetAddmulti();
                    } else if (deviceModel.equals("8")) {
                        if (yblDevices.size() > 1) { //单独控制器
                            ToastUtil.show("仅支持选择当前控制器，不可多选");
                        } else {
                            subsetAdd();
                        }
                    } else if (deviceModel.equals("14") || deviceModel.equals("15")) {
                        v1YblAdd();
                    } else {
                        yblAdd();
                    }
                } else {
                    if (deviceType.equals("026")) {
                        ToastUtil.show("请选择多功能控制器");
                    } else if (deviceType.equals("009")) {
                        ToastUtil.show("请选择窗帘");
                    } else if (deviceType.equals("010")) {
                        ToastUtil.show("请选择插座");
                    } else {
                        ToastUtil.show("请选择灯光");
                    }
                }
            }
        });

        mLightAdapter.setOnItemLightClickListener(new YblLightAdapter.OnItemLightClickListener() {
            @Override
            public void onLearnLightClick(int position, int lightOpenValue, int pos) {
                // For "026" and "009", value 1 sends close when pos is 1 and open otherwise. Value
                // 0 sends stop, except for the second "009" button (pos 1), which sends reverse
                // unless the model is "9" or "7". Example: type "009", model "3", value 0, pos 1
                // sends reverse.
                if (deviceType.equals("026") || deviceType.equals("009")) {
                    ShakeUtil.setShake();
                    //0：停，1：开
                    switch (lightOpenValue) {
                        case 0:
                            if (deviceType.equals("009") && pos == 1) {
                                if (deviceModel.equals("9")) {
                                    subsetTest("stop", position, pos);
                                } else if (deviceModel.equals("7")) {
                                    subsetTest("stop", position, pos);
                                } else {
                                    subsetTest("reverse", position, pos); // 反转
                                }
                            } else {
                                subsetTest("stop", position, pos); // 停止
                            }
                            break;
                        case 1:
                            if (pos == 1) {
                                subsetTest("close", position, pos);
                            } else {
                                subsetTest("open", position, pos);
                            }

                            break;
                        default:
                            break;
                    }
                } else {
                    // Every other type acts as a switch: value 0 sends poweroff and value 1 sends
                    // power for output pos. Other values do nothing, not even vibrate.
                    switch (lightOpenValue) {
                        case 0: //关
                            ShakeUtil.setShake();
                            subsetTest("poweroff", position, pos);
                            break;
                        case 1: //开
                            ShakeUtil.setShake();
                            subsetTest("power", position, pos);
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onLightOpenCloseClick(int position, int lightOpenValue) {
                if (lightOpenValue == 0) {
                    // Model "8" keeps a single selection by dropping earlier ticks before adding
                    // the new one.
                    if (deviceModel.equals("8")) {
                        yblDevices.clear();
                    }
                    final YblEntity entity = mNettyEntities.get(position);
                    yblDevices.add(entity);
                    // body, deviceAddress and subtype always describe the last ticked row, and
                    // subsetAdd sends those values. Unticking a row does not restore the earlier
                    // values.
                    body.setYblId(entity.getYblId());
                    body.setYblType(entity.getYblType());
                    deviceAddress = entity.getLights().get(0).getAddressId();
                    // An empty subtype becomes "36" for "010". For every other case the entity's
                    // own value, empty or not, is copied.
                    if (entity.getSubType().isEmpty()) {
                        if (deviceType.equals("010")) {
                            subtype = "36";
                        } else {
                            subtype = String.valueOf(entity.getSubType());
                        }
                    } else {
                        subtype = String.valueOf(entity.getSubType());
                    }
                } else {
                    // Unticking removes the listed row's entity from the selection.
                    yblDevices.remove(mNettyEntities.get(position));
                }

                if (yblDevices.size() > 0) {
                    nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_5dp));
                    nextButton.setClickable(true);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void onVoiceClick(int position, int voiceControlTag, int childPosition) {
                if (isReAddLight) {
                    return;
                }
                modifyPosition = position;
                modifyChildPosition = childPosition;
                if (voiceControlTag == 0) { //设备名称
                    // "026" and "009" open a type editor with the row's current subtype and label.
                    // "026" passes model "0" and "009" passes model "2". Which editor opens
                    // depends on AppIdUtil.isWork().
                    if (deviceType.equals("026")) {
                        Intent intent;
                        if (AppIdUtil.isWork()) {
                            intent = new Intent(YblLightListActivity.this, ModifyTypeActivity.class);
                        }else {
                            intent = new Intent(YblLightListActivity.this, MulitiControlModifyActivity.class);
                        }
                        intent.putExtra("subtype", mNettyEntities.get(modifyPosition).getSubType());
                        intent.putExtra("deviceModel", "0");
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceName", mNettyEntities.get(modifyPosition).getYblLabel());
                        startActivityForResult(intent, 1009);
                    } else if (deviceType.equals("009")) {
                        Intent intent;
                        if (AppIdUtil.isWork()) {
                            intent = new Intent(YblLightListActivity.this, ModifyTypeActivity.class);
                        }else {
                            intent = new Intent(YblLightListActivity.this, MulitiControlModifyActivity.class);
                        }
                        intent.putExtra("subtype", mNettyEntities.get(modifyPosition).getSubType());
                        intent.putExtra("deviceModel", "2");
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceName", mNettyEntities.get(modifyPosition).getYblLabel());
                        startActivityForResult(intent, 1009);
                    } else if (deviceType.equals("010")) {
                        // "010" has no name editor here.
                        return;
                    } else {
                        Intent intent;
                        if (AppIdUtil.isWork()) {
                            intent = new Intent(YblLightListActivity.this, ModifyTypeActivity.class);
                        }else {
                            intent = new Intent(YblLightListActivity.this, ModifyLightTypeActivity.class);
                        }
                        // The editor receives the output's name, or a default name when it is
                        // empty, along with the current light type. It is always told type "008"
                        // and model "2".
                        if (mNettyEntities.get(position).getLights().get(childPosition).getDeviceName().isEmpty()) {
                            intent.putExtra("deviceName", "灯光");
                        } else {
                            intent.putExtra("deviceName", mNettyEntities.get(position).getLights().get(childPosition).getDeviceName());
                        }
                        intent.putExtra("lightType", mNettyEntities.get(position).getLights().get(childPosition).getLightType());
                        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                        intent.putExtra("deviceType", "008");
                        intent.putExtra("deviceModel", "2");
                        startActivityForResult(intent, 1009);
                    }
                } else if (voiceControlTag == 1) {
                    // The room editor receives the chosen output's current address and is always
                    // told type "008".
                    Intent intent = new Intent(YblLightListActivity.this, ModifyRoomActivity.class);
                    intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                    intent.putExtra("deviceType", "008");
                    intent.putExtra("deviceModel", "");
                    intent.putExtra("addressId", mNettyEntities.get(position).getLights().get(childPosition).getAddressId());
                    startActivityForResult(intent, 1009);
                }
            }
        });

    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 291:
            case 169:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Posted on every successful add, so other screens subscribed to EventBus can
                // respond.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                // Only model "8" with type "008" opens the device control screen directly. For
                // that pair the next button always calls subsetAdd, and only subsetAdd posts a
                // BaseVersion5Entity, so the cast holds.
                if (deviceModel.equals("8") && deviceType.equals("008")) {
                    BaseVersion5Entity baseVersion5Entity = (BaseVersion5Entity) msg.obj;
                    Intent intent;
                    if (AppIdUtil.isBaseZhiKong()) {
                        intent = new Intent(this,DeviceControlByRoomActivity.class);
                    }else {
                        intent = new Intent(this,DeviceControlActivity.class);
                    }
                    intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                    intent.putExtra("addressId", deviceAddress);
                    intent.putExtra("deviceAddress", deviceAddress);
                    // A re-added controller is opened through its related id with relatedStatus
                    // "1". A new one is opened through its own id with "-1".
                    if (isReAddLight) {
                        intent.putExtra("relatedStatus", "1");
                        intent.putExtra("id", baseVersion5Entity.getData().getRelatedId());
                    } else {
                        intent.putExtra("id", baseVersion5Entity.getData().getId());
                        intent.putExtra("relatedStatus", "-1");
                    }
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show("添加成功");
                    // Every other success shows a toast and closes the screen 2000 ms later.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
                break;
            case 292:
            case 170:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // msg.obj is the server's message or the network error text. The screen stays open
                // with the selection unchanged, so the add can be sent again.
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /**
     * Posts one controller, the last ticked row held in body, to subset/add. Model, type, ziId,
     * room and subtype go as parameters and body goes as JSON. For model "8" the dimming type is
     * light, or color with relatedId in the re-add case. A reply with flag 1 posts 291 with the
     * parsed entity; anything else posts 292 with the reply's message.
     */
    private void subsetAdd() { // 单独添加控制器
        initLoadDialog();
        // Room and subtype are read again from the ticked row, so edits made after ticking are
        // sent.
        YblEntity selected = yblDevices.get(0);
        deviceAddress = selected.getLights().get(0).getAddressId();
        subtype = selected.getSubType().isEmpty() && deviceType.equals("010") ? "36" : String.valueOf(selected.getSubType());
        if (deviceModel.equals("8")) {
            body.setDimmingType("light");
            if (isReAddLight) {
                body.setDimmingType("color");
                body.setRelatedId(relatedId);
            }
        }
        NetWorkUtil instance = NetWorkUtil.instans();
        HashMap map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", getIntent().getExtras().get("ziId").toString());
        map.put("addressId", deviceAddress);
        map.put("subtype", subtype);
        // floor is sent only when the intent carries it.
        if (getIntent().getExtras().get("floor") != null) {
            map.put("floor", getIntent().getExtras().get("floor").toString());
        }
        LogUtils.INSTANCE.d("subsetAdd: " + JSONObject.toJSONString(map) + " --- " + JSONObject.toJSONString(body));
        instance.requestPostByAsyBody("subset/add?", map, JSONObject.toJSONString(body), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + result);
                BaseVersion5Entity entity = JSON.parseObject(result, BaseVersion5Entity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 291;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 292;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String err) {
                Message msg = Message.obtain();
                msg.what = 292;
                msg.obj = err;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * Add request for lights that are not "026", "009" or "010" and not model "8", "14" or "15".
     * The whole selection, including its edited outputs, is sent as one JSON string in the
     * yblDevices parameter. Flag 1 posts 291 and anything else posts 292.
     */
    private void yblAdd() {
        initLoadDialog();
        NetWorkUtil instance = NetWorkUtil.instans();
        HashMap map = new HashMap<>();
        map.put("yblDevices", JSONObject.toJSONString(yblDevices));
        map.put("ziId", getIntent().getExtras().get("ziId").toString());
        if (getIntent().getExtras().get("version") != null) {
            map.put("version", getIntent().getExtras().get("version").toString());
        }
        LogUtils.INSTANCE.i("yblAdd - " + map);
        instance.requestPostByAsynewApi("subset/light/ybl/add?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("yblAdd", "onSuccess()" + result);
                SimpleEntty entity = JSON.parseObject(result, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 291;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 292;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String err) {
                Message msg = Message.obtain();
                msg.what = 292;
                msg.obj = err;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * Like yblAdd, but for models "14" and "15". It calls v1/ybl/add and also sends deviceModel
     * and deviceType.
     */
    private void v1YblAdd() {
        initLoadDialog();
        NetWorkUtil instance = NetWorkUtil.instans();
        HashMap map = new HashMap<>();
        map.put("yblDevices", JSONObject.toJSONString(yblDevices));
        map.put("ziId", getIntent().getExtras().get("ziId").toString());
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        if (getIntent().getExtras().get("version") != null) {
            map.put("version", getIntent().getExtras().get("version").toString());
        }
        LogUtils.INSTANCE.i("v1YblAdd: " + map.toString());
        instance.requestPostByAsynewApi("v1/ybl/add?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                SimpleEntty entity = JSON.parseObject(result, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 291;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 292;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String err) {
                Message msg = Message.obtain();
                msg.what = 292;
                msg.obj = err;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Sends an on/off value for one output. lightOrder is the zero-based position plus one, so
     * position 0 sends "1". A success is only logged; a failure posts code 288 with the error
     * text.
     */
    private void yblControl(YblEntity entity, int lightOpenValue, int position) {
        NetWorkUtil instance = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("yblId", entity.getYblId());
        map.put("yblType", entity.getYblType());
        map.put("openFlag", String.valueOf(lightOpenValue));
        map.put("lightOrder", String.valueOf(position + 1));
        map.put("ziId", getIntent().getExtras().get("ziId").toString());
        map.put("isSend", String.valueOf(true));
        if (getIntent().getExtras().get("version") != null) {
            map.put("version", getIntent().getExtras().get("version").toString());
        }

        instance.requestPostByAsynewApi("subset/light/ybl/control?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("yblControl", "onSuccess()" + result);
            }

            @Override
            public void onFail(String err) {
                Message msg = Message.obtain();
                msg.what = 288;
                msg.obj = err;
                callBackUiThread(msg);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row is read before the request code is checked, so modifyPosition must be a valid
        // index for any result that arrives.
        YblEntity entity = mNettyEntities.get(modifyPosition);
        switch (requestCode) {
            case 1009: //设备房间名称
                if (data != null && data.getExtras().get("addressId") != null) { //房间名
                    String addressId = data.getExtras().get("addressId").toString();
                    if ("05".equals(entity.getYblType())) {
                        for (int i = 0; i < entity.getLights().size(); i++) {
                            entity.getLights().get(i).setAddressId(addressId);
                        }
                    } else {
                        entity.getLights().get(modifyChildPosition).setAddressId(addressId);
                    }

                    // For model "15" all outputs of the row, and of every ticked controller, share
                    // one room, so the new address is copied to each of them.
                    if ("15".equals(deviceModel)) {
                        for (YblEntity.LightsBean lights : entity.getLights()) {
                            lights.setAddressId(addressId);
                        }
                        for (YblEntity yblEntity : yblDevices) {
                            for (YblEntity.LightsBean lights : yblEntity.getLights()) {
                                lights.setAddressId(addressId);
                            }
                        }
                    }
                    mLightAdapter.notifyDataSetChanged();
                }
                if (data != null && data.getExtras().get("lightType") != null) { //设备灯光类型
                    int lightType = Integer.parseInt(data.getExtras().get("lightType").toString());
                    if ("05".equals(entity.getYblType())) {
                        for (int i = 0; i < entity.getLights().size(); i++) {
                            entity.getLights().get(i).setLightType(lightType);
                            // A missing lightName clears the output's name rather than keeping the
                            // old one.
                            if (data.getExtras().get("lightName") != null) {
                                entity.getLights().get(i).setDeviceName(data.getExtras().get("lightName").toString());
                            } else {
                                entity.getLights().get(i).setDeviceName("");
                            }

                        }
                    } else {
                        entity.getLights().get(modifyChildPosition).setLightType(lightType);
                        if (data.getExtras().get("lightName") != null) {
                            entity.getLights().get(modifyChildPosition).setDeviceName(data.getExtras().get("lightName").toString());
                        } else {
                            entity.getLights().get(modifyChildPosition).setDeviceName("");
                        }
                    }
                    if ("15".equals(deviceModel)) {
                        for (YblEntity.LightsBean lights : entity.getLights()) {
                            lights.setLightType(lightType);
                        }
                        for (YblEntity yblEntity : yblDevices) {
                            for (YblEntity.LightsBean lights : yblEntity.getLights()) {
                                lights.setLightType(lightType);
                            }
                        }
                    }
                    // The row's subtype follows the chosen light type, so type 3 gives "3".
                    // subsetAddmulti later sends this value.
                    entity.setSubType(String.valueOf(lightType));
                    mLightAdapter.notifyDataSetChanged();
                }

                if (data != null && data.getExtras().get("deviceName") != null) { //设备名称
                    String deviceName = data.getExtras().get("deviceName").toString();
                    // A deviceName result must come with a numeric deviceNamePosition. That index
                    // becomes the light type and subtype of the output and the subtype of the row.
                    int deviceNamePosition = Integer.parseInt(data.getExtras().get("deviceNamePosition").toString());
                    if ("05".equals(entity.getYblType())) {
                        for (int i = 0; i < entity.getLights().size(); i++) {
                            entity.getLights().get(i).setDeviceName(deviceName);
                            entity.getLights().get(i).setLightType(deviceNamePosition);
                            entity.getLights().get(i).setSubType(String.valueOf(deviceNamePosition));
                        }
                    } else {
                        entity.getLights().get(modifyChildPosition).setDeviceName(deviceName);
                        entity.getLights().get(modifyChildPosition).setLightType(deviceNamePosition);
                        entity.getLights().get(modifyChildPosition).setSubType(String.valueOf(deviceNamePosition));
                    }
                    entity.setSubType(String.valueOf(deviceNamePosition));
                    // Only "026" shows the chosen name as the row's label.
                    if (deviceType.equals("026")) {
                        entity.setYblLabel(deviceName);
                    }
                    mLightAdapter.notifyDataSetChanged();
                }

                // A plugType result needs plugName too. It sets the row's label and subtype.
                if (data != null && data.getExtras().get("plugType") != null) { //插座类型、label
                    entity.setYblLabel(data.getExtras().get("plugName").toString());
                    entity.setSubType(data.getExtras().get("plugType").toString());
                    mLightAdapter.notifyDataSetChanged();
                }
                // subtype was captured when the row was ticked, so a ticked row also updates it
                // here for subsetAdd.
                if (yblDevices.contains(entity) && data != null && data.getExtras().get("plugType") != null) { //插座类型
                    subtype = data.getExtras().get("plugType").toString();
                }
                break;
            // Request 250 carries light type and room together. Both extras must be present, and
            // only the saved output changes.
            case 250:
                if (data != null && data.getExtras().get("lightType") != null) {
                    int lightType = Integer.parseInt(data.getExtras().get("lightType").toString());
                    String addressId = data.getExtras().get("addressId").toString();
                    entity.getLights().get(modifyChildPosition).setLightType(lightType);
                    entity.getLights().get(modifyChildPosition).setAddressId(addressId);
                    mLightAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 控制灯
     *
     * @param key
     * @param position
     * @param pos
     */
    private void subsetTest(String key, int position, int pos) {
        // Sends command key for output pos of row position to subset/test. Only failures report
        // back, as 170 with the server message or error text; a success does nothing further.
        YblEntity entity = mNettyEntities.get(position);
        // The version is written onto the listed entity itself. Later requests that serialize this
        // entity carry it with them.
        if (getIntent().getExtras().get("version") != null) {
            entity.setVersion(getIntent().getExtras().get("version").toString());
        }
        NetWorkUtil instance = NetWorkUtil.instans();
        HashMap map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", getIntent().getExtras().get("ziId").toString());
        map.put("oper", key);
        JSONObject jsonObject = new JSONObject();
        // The order comes from output pos when that output exists, and otherwise from the entity's
        // own order. Example: pos 1 on a two-output "05" row sends "2".
        String order = entity.getOrder();
        if (entity.getLights() != null && pos < entity.getLights().size()) {
            order = entity.getLights().get(pos).getOrder();
        }
        jsonObject.put("order", order);
        jsonObject.put("yblId", entity.getYblId());
        jsonObject.put("yblType", entity.getYblType());
        LogUtils.INSTANCE.i("subsetTest -> " + JSONObject.toJSONString(jsonObject) + " -- " + map);
        instance.requestPostByAsyBody("subset/test?", map, jsonObject.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseVersion5Entity entity = JSON.parseObject(result, BaseVersion5Entity.class);
                if (1 != entity.getFlag()) {

                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String err) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = err;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * Builds one YBLBodyEntity for the whole selection and posts it to subset/addMulti. A reply
     * with flag 1 posts 169; anything else, or a network failure, posts 170.
     */
    private void subsetAddmulti() {
        initLoadDialog();
        YBLBodyEntity bodyEntity = new YBLBodyEntity();
        List<YBLBodyEntity.ItemsBean> items = new ArrayList<>();
        for (int i = 0; i < yblDevices.size(); i++) {
            // For "008" each output becomes one item with its room, name and light type as
            // subtype. The body's id, type, ziId and version are overwritten for each controller,
            // so the last ticked controller's values remain.
            if (deviceType.equals("008")) {
                bodyEntity.setYblId(yblDevices.get(i).getYblId());
                bodyEntity.setYblType(yblDevices.get(i).getYblType());
                bodyEntity.setZiId(getIntent().getExtras().get("ziId").toString());
                if (getIntent().getExtras().get("version") != null) {
                    bodyEntity.setVersion(getIntent().getExtras().get("version").toString());
                }
                for (int j = 0; j < yblDevices.get(i).getLights().size(); j++) {
                    YBLBodyEntity.ItemsBean itemsBean = new YBLBodyEntity.ItemsBean();
                    itemsBean.setAddressId(yblDevices.get(i).getLights().get(j).getAddressId());
                    itemsBean.setDeviceName(yblDevices.get(i).getLights().get(j).getDeviceName());
                    itemsBean.setSubtype(String.valueOf(yblDevices.get(i).getLights().get(j).getLightType()));
                    items.add(itemsBean);
                }
            } else {
                // For other types each controller becomes one item, using the room of its first
                // output.
                YBLBodyEntity.ItemsBean itemsBean = new YBLBodyEntity.ItemsBean();
                itemsBean.setAddressId(yblDevices.get(i).getLights().get(0).getAddressId());
                itemsBean.setYblId(yblDevices.get(i).getYblId());
                itemsBean.setYblType(yblDevices.get(i).getYblType());
                // A name is set only when the label is not empty: "010" sends its fixed name,
                // "009" an empty name, and other types their label.
                if (!yblDevices.get(i).getYblLabel().isEmpty()) {
                    if (deviceType.equals("010")) {
                        itemsBean.setDeviceName("插座");
                    } else if (deviceType.equals("009")) {//窗帘名称
                        itemsBean.setDeviceName("");
                    } else {
                        itemsBean.setDeviceName(yblDevices.get(i).getYblLabel());
                    }
                }
                // An empty subtype defaults by type: "36" for "010", "0" for "009" and "254" for
                // anything else.
                if (yblDevices.get(i).getSubType().isEmpty()) {
                    if (deviceType.equals("010")) {
                        itemsBean.setSubtype("36");
                    } else if (deviceType.equals("009")) {
                        itemsBean.setSubtype("0");
                    } else {
                        itemsBean.setSubtype("254");
                    }
                } else {
                    itemsBean.setSubtype(yblDevices.get(i).getSubType());
                }
                items.add(itemsBean);
            }
        }
        bodyEntity.setItems(items);
        NetWorkUtil instance = NetWorkUtil.instans();
        // Only model, type and ziId go as parameters; everything else travels in the JSON body.
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", getIntent().getExtras().get("ziId").toString());

        instance.requestPostByAsyBody("subset/addMulti?", map, JSONObject.toJSONString(bodyEntity), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetAddmulti", "ShareDeviceActivity onSuccess()" + result);
                BaseVersionMultiEntity entity = JSON.parseObject(result, BaseVersionMultiEntity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String err) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = err;
                callBackUiThread(msg);
            }
        });
    }
}
