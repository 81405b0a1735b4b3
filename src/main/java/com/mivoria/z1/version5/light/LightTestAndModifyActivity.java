/*
 * Builds one editable row per light channel of a panel and lets the user test each channel on or
 * off through the server, change its type, name or room in other screens, and then register every
 * channel in one request. Intent extras supply the device identifiers, a serialized DataBean and
 * the channel count that decides how many LightsBean rows exist. Test taps write order and count
 * into dataBean, serialize it into the shared body field and send it with subsetTest. Edits return
 * through onActivityResult, which updates the row saved in modifyPosition. Request outcomes reach
 * callBackUiThread as code 169 for success or 170 for failure.
 */
package com.mivoria.z1.version5.light;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.BaseVersionMultiEntity;
import com.mivoria.z1.database.entity.entity5.YBLBodyEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.ModifyTypeActivity;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LightTestAndModifyActivity extends BaseActivity {


    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;

    private Light5Adapter mLightAdapter;
    /**
     * The adapter is built on this same list instance, so changing a row here and then calling
     * notifyDataSetChanged is enough to refresh the screen.
     */
    private List<YblEntity.LightsBean> lightsBeans = new ArrayList<>();
    private SwipeMenuRecyclerView mRecyclerView;
    private LinearLayout ll_try_again;
    private Button sureBtn;

    /**
     * Kept as the raw extra string. initView parses it to size the row list, and it is sent
     * unchanged as the device count.
     */
    private String lightNumber;//灯数量
    private String ziId;
    private String deviceModel;//型号
    private String deviceType;
    private String addressTypeCode;
    /**
     * Deserialized from the "body" extra. Test clicks overwrite its order and device count.
     * subsetAddmulti reads its code and count, and subsetAdd overwrites its id and subtype lists
     * before sending it.
     */
    private BaseVersion5Entity.DataBean dataBean;
    /**
     * Holds the most recent JSON form of dataBean. subsetTest sends whatever this field holds at
     * call time, so callers must serialize dataBean before calling it.
     */
    private String body;

    /**
     * Creates the dialog only once and shows it again on later calls. callBackUiThread dismisses
     * it for both the success and the failure code.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * Index of the row whose edit screen was opened last. onActivityResult applies every returned
     * value to this row, so the value must not change while that screen is open.
     */
    private int modifyPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_modify_light);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any EventBusEntity delivered here is logged and then closes the screen, whatever its
     * message.
     */
    public void onEventMainThread(EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        finish();
    }


    private void initView() {
        // Every extra read below must be present. A missing key makes get return null, and
        // toString then throws.
        dataBean = (BaseVersion5Entity.DataBean) getIntent().getSerializableExtra("body");
        ziId = getIntent().getExtras().get("ziId").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        addressTypeCode = getIntent().getExtras().get("addressTypeCode").toString();
        lightNumber = getIntent().getExtras().get("lightNumber").toString();

        ll_try_again = findViewById(R.id.ll_try_again);
        sureBtn = findViewById(R.id.bt_restart_config);
        mTitleView = (TitleView) findViewById(R.id.title_light_test_modify);
        mTitleView.setHead("添加智能面板");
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
        // Creates one row per channel. Each row starts with the panel's address code and light
        // type 0. For example, "3" gives three rows at positions 0 to 2, and "0" gives an empty
        // list. Text that is not a number throws NumberFormatException.
        for (int i = 0; i < Integer.parseInt(lightNumber); i++) {
            YblEntity.LightsBean bean = new YblEntity.LightsBean();
            bean.setAddressId(addressTypeCode);
            bean.setLightType(0);
            lightsBeans.add(bean);
        }

        mLightAdapter = new Light5Adapter(this, lightsBeans, false, false);
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.smr_child_device_list);
        // The orientation is set before the manager is attached to the list.
        final RecyclerViewNoBugLinearLayoutManager mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        // 1: 竖直方向
        mLayoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mLightAdapter);
    }

    private void initListener() {
        // The retry area uses this activity's onClick, which only closes the screen.
        ll_try_again.setOnClickListener(this);
        // The confirm button sends all rows at once through subsetAddmulti, not the comma-joined
        // subsetAdd.
        sureBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                subsetAddmulti();
            }
        });

        mLightAdapter.setOnItemLightClickListener(new Light5Adapter.OnItemLightClickListener() {

            /**
             * 测试点击回调
             *
             * @param learnLightTag, 0:测试关灯,1:测试开灯
             */
            @Override
            public void onLearnLightClick(int position, int learnLightTag, int i) {

                // The order sent is 1-based, so tapping the row at position 0 sends order 1. Count
                // and order are written and body is serialized before subsetTest runs, because
                // subsetTest sends body as it stands. Tag 0 sends "poweroff" and tag 1 sends
                // "power". Any other tag does nothing.
                switch (learnLightTag) {
                    case 0:
                        ShakeUtil.setShake();
                        dataBean.setOrder(position + 1);
                        dataBean.setDeviceCount(lightNumber);
                        body = JSONObject.toJSONString(dataBean);
                        subsetTest("poweroff");
                        break;
                    case 1:
                        ShakeUtil.setShake();
                        dataBean.setOrder(position + 1);
                        dataBean.setDeviceCount(lightNumber);
                        body = JSONObject.toJSONString(dataBean);
                        subsetTest("power");
                        break;
                }
            }

            @Override
            public void onVoiceClick(int position, int voiceControlTag, int childPosition) {
                // Saved before the edit screen opens so the result is applied to the tapped row.
                modifyPosition = position;
                if (voiceControlTag == 0) {
                    Intent intent;
                    // AppIdUtil.isWork decides which of the two type-editing screens opens. Both
                    // receive the same extras.
                    if (AppIdUtil.isWork()) {
                        intent = new Intent(LightTestAndModifyActivity.this, ModifyTypeActivity.class);
                    } else {
                        intent = new Intent(LightTestAndModifyActivity.this, ModifyLightTypeActivity.class);
                    }
                    intent.putExtra("lightType", lightsBeans.get(position).getLightType());
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("deviceType", "008");
                    intent.putExtra("deviceModel", deviceModel);
                    // Rows created in initView never set a name, so the edit screen gets the
                    // default label "灯光" until a name comes back.
                    if (lightsBeans.get(position).getDeviceName().isEmpty()) {
                        intent.putExtra("deviceName", "灯光");
                    } else {
                        intent.putExtra("deviceName", lightsBeans.get(position).getDeviceName());
                    }
                    // The type edit and the room edit both use request code 1009. onActivityResult
                    // therefore tells them apart by the extras in the result, not by the code.
                    startActivityForResult(intent, 1009);
                } else if (voiceControlTag == 1) {
                    Intent intent = new Intent(LightTestAndModifyActivity.this, ModifyRoomActivity.class);
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("deviceType", "008");
                    intent.putExtra("deviceModel", deviceModel);
                    intent.putExtra("addressId", lightsBeans.get(position).getAddressId());
                    startActivityForResult(intent, 1009);
                }
            }

            @Override
            public void onLightOpenCloseClick(int position, int lightsOpenCloseTag) {


            }
        });
    }

    @Override
    public void onClick(View v) {
        // The curtain control sends "up" using whatever body was last serialized by a test tap.
        switch (v.getId()) {
            case R.id.ll_try_again:
                finish();
                break;
            case R.id.tv_close_curtains:
                ShakeUtil.setShake();
                subsetTest("up");
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // 169 is the success code. The dialog closes and an EventBusEntity carrying "关闭" is
            // posted on the default bus.
            case 169:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                break;
            // 170 is the failure code. msg.obj must be a String, either the server's message or
            // the network failure text, because it is cast and shown as a toast.
            case 170:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }


    /**
     * Sends one item per row, carrying the row's address, its type as a string subtype and the
     * panel code. For example, a row with light type 2 becomes subtype "2". A row's name is
     * attached only when it is non-empty.
     */
    private void subsetAddmulti() {
        initLoadDialog();
        YBLBodyEntity yBLBodyEntity = new YBLBodyEntity();
        List<YBLBodyEntity.ItemsBean> items = new ArrayList<>();
        for (int i = 0; i < lightsBeans.size(); i++) {
            YBLBodyEntity.ItemsBean itemsBean = new YBLBodyEntity.ItemsBean();
            itemsBean.setAddressId(lightsBeans.get(i).getAddressId());
            if (!lightsBeans.get(i).getDeviceName().isEmpty()) {
                itemsBean.setDeviceName(lightsBeans.get(i).getDeviceName());
            }
            itemsBean.setSubtype(String.valueOf(lightsBeans.get(i).getLightType()));
            itemsBean.setCode(dataBean.getCode());
            items.add(itemsBean);
        }
        // Code and device count go on the top-level body only when they are non-empty strings.
        if (!dataBean.getCode().isEmpty()) {
            yBLBodyEntity.setCode(dataBean.getCode());
        }
        if (!dataBean.getDeviceCount().isEmpty()) {
            yBLBodyEntity.setDeviceCount(dataBean.getDeviceCount());
        }
        yBLBodyEntity.setItems(items);
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);

        // The identifiers travel in the map and the item list travels as the JSON body. A response
        // flag of 1 maps to code 169, and any other flag or a network failure maps to 170.
        instans.requestPostByAsyBody("subset/addMulti?", map, JSONObject.toJSONString(yBLBodyEntity), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAddmulti", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersionMultiEntity baseVersionEntity = JSON.parseObject(respone, BaseVersionMultiEntity.class);
                if (1 == baseVersionEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = baseVersionEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = baseVersionEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                Message message = Message.obtain();
                message.what = 170;
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Registers the panel in one request by joining the rows into comma-separated lists. For
     * example, rows with addresses A and B and types 0 and 1 give "A,B" and "0,1". The check i <
     * size - 1 leaves no trailing comma.
     */
    private void subsetAdd() {
        initLoadDialog();
        StringBuilder addressIdssb = new StringBuilder();
        StringBuilder subtypessb = new StringBuilder();
        for (int i = 0; i < lightsBeans.size(); i++) {

            if (i < lightsBeans.size() - 1) {
                addressIdssb.append(lightsBeans.get(i).getAddressId()).append(",");
                subtypessb.append(lightsBeans.get(i).getLightType()).append(",");
            } else {
                addressIdssb.append(lightsBeans.get(i).getAddressId());
                subtypessb.append(lightsBeans.get(i).getLightType());
            }

        }
        LogUtils.INSTANCE.i("subsetAdd", addressIdssb + "---" + subtypessb);

        // The joined lists and the count are written into dataBean and serialized into body, so
        // body afterwards matches this request and no longer a test request.
        dataBean.setAddressIds(String.valueOf(addressIdssb));
        dataBean.setSubtypes(String.valueOf(subtypessb));
        dataBean.setDeviceCount(lightNumber);
        body = JSONObject.toJSONString(dataBean);

        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        // Unlike subsetAddmulti, this request also sends the panel address code and a fixed
        // subtype "1" as parameters.
        map.put("addressId", addressTypeCode);
        map.put("subtype", "1");

        instans.requestPostByAsyBody("subset/add?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseVersionEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == baseVersionEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = baseVersionEntity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = baseVersionEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                Message message = Message.obtain();
                message.what = 170;
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }

    /**
     * Shows no loading dialog and stays silent on success. Only a flag other than 1 or a network
     * failure is reported, through code 170.
     */
    private void subsetTest(String oper) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        map.put("oper", oper);

        instans.requestPostByAsyBody("subset/test?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetTest", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseVersionEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 != baseVersionEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = baseVersionEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                Message message = Message.obtain();
                message.what = 170;
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three checks below run independently. If a result carries several of these extras,
        // later blocks overwrite the fields set by earlier ones on the same row.
        if (requestCode == 1009) {
            // A returned addressId replaces the row's room address.
            if (data != null && data.getExtras().get("addressId") != null) {
                String addressId = data.getExtras().get("addressId").toString();
                lightsBeans.get(modifyPosition).setAddressId(data.getExtras().get("addressId").toString());
                mLightAdapter.notifyDataSetChanged();
            }
            if (data != null && data.getExtras().get("lightType") != null) {
                // lightType must parse as an integer. The optional lightName is applied only
                // together with a type.
                lightsBeans.get(modifyPosition).setLightType(Integer.parseInt(data.getExtras().get("lightType").toString()));
                if (data.getExtras().get("lightName") != null) {
                    lightsBeans.get(modifyPosition).setDeviceName(data.getExtras().get("lightName").toString());
                }
                mLightAdapter.notifyDataSetChanged();
            }

            if (data != null && data.getExtras().get("deviceName") != null) {
                String lightName = data.getExtras().get("deviceName").toString();
                // A returned deviceName also requires deviceNamePosition, which becomes both the
                // numeric light type and the string subtype. For example, position 3 sets light
                // type 3 and subtype "3".
                int position = Integer.parseInt(data.getExtras().get("deviceNamePosition").toString());
                lightsBeans.get(modifyPosition).setDeviceName(lightName);
                lightsBeans.get(modifyPosition).setLightType(position);
                lightsBeans.get(modifyPosition).setSubType(String.valueOf(position));

                mLightAdapter.notifyDataSetChanged();
            }

        }
    }
}
