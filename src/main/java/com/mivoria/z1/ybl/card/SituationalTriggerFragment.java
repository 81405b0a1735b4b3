/*
 * Shows one device's settings page, lets the user bind actions to its keys, and lets them rename,
 * move or delete the device. initView takes the device bean from the factory method or from the
 * host activity, then binds the views, which initListener wires to onClick. Each onResume posts
 * zidevice/queryControlKey, and the reply fills six key rows with a name and a modelId. Tapping a
 * row opens PanelModelSelectActivity with that key's number and current modelId. Rename, delete
 * and query replies are routed by message code through callBackUiThread, and a room change comes
 * back through onActivityResult with request code 1009.
 */
package com.mivoria.z1.ybl.card;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.StudyValueEntity;
import com.mivoria.z1.database.entity.entity4.YblPanelControlEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.ybl.panel.PanelModelSelectActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every row, the delete button and the position row; onClick tells them
 * apart by view id.
 */
public class SituationalTriggerFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout congigOneRl;
    private RelativeLayout congigTwoRl;
    private RelativeLayout congigThreeRl;
    private RelativeLayout congigFourRl;
    private RelativeLayout congigFiveRl;
    private RelativeLayout congigSixRl;
    private TextView tv_config_one;
    private TextView tv_config_two;
    private RelativeLayout panelPostionRl;
    private RelativeLayout panelNameRl;
    private TextView tv_panel_name_bottom;

    private TextView congigOneTv;
    private TextView congigTwoTv;
    private TextView congigThreeTv;
    private TextView congigFourTv;
    private TextView congigFiveTv;
    private TextView congigSixTv;
    private TextView panelPostion;
    private ImageView panelImage;
    private TextView panelName;
    private TextView deleteTv;
    private TitleView mTitleView;
    /**
     * Device id and ziId are copied from the bean in initView, and every request this fragment
     * posts sends them.
     */
    private String id;
    private String ziId;
    private String panelType;
    private View fragView;
    /**
     * Filled from the bean in initView; onClick passes it on, and subsetDelete sends it in its
     * body.
     */
    private String deviceModel = "";
    /**
     * Holds the last raw query reply, stored by case 31 of callBackUiThread just before it is
     * parsed.
     */
    private String response;

    /**
     * Current modelId for each key row, one through six. It is the empty string when the server
     * returns no entry for that key, and it is sent as the modelId extra when its row is tapped.
     */
    private String modelId1 = "";
    private String modelId2 = "";
    private String modelId3 = "";
    private String modelId4 = "";
    private String modelId5 = "";
    private String modelId6 = "";
    /**
     * Overwritten from the bean in initView, so the default of 2 only holds before the view is
     * created.
     */
    private int deviceCount = 2;
    private DeviceEntityV4.DataBean.DevicesBean devicesBean;
    /**
     * Room address id. It starts from the bean, is replaced by request codes 1002 and 1009 in
     * onActivityResult, and is passed to ModifyRoomActivity as addressId.
     */
    private String deviceAddress;
    private TextView panelNameM;
    /**
     * Index that initView passes to DeviceControlByRoomActivity.getDeviceBean when no bean was
     * handed in.
     */
    private int curPos;

    /**
     * Sets the fields directly and also keeps them in the arguments, so a fragment the system
     * rebuilds gets them back. If devicesBean is still null, initView falls back to the host
     * activity.
     */
    public static SituationalTriggerFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int position) {
        SituationalTriggerFragment panFragment = new SituationalTriggerFragment();
        panFragment.devicesBean = devicesBean;
        panFragment.curPos = position;
        Bundle args = new Bundle();
        args.putInt("curPos", position);
        args.putSerializable("devicesBean", devicesBean);
        panFragment.setArguments(args);
        return panFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            curPos = getArguments().getInt("curPos", curPos);
            if (devicesBean == null) {
                devicesBean = (DeviceEntityV4.DataBean.DevicesBean)
                        getArguments().getSerializable("devicesBean");
            }
        }
        // The handler is created here so it already exists when onResume starts the first query,
        // whose callbacks call mHandler.obtainMessage.
        EventBus.getDefault().register(this);
        mHandler = new UIHandle(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view.
        fragView = View.inflate(getActivity(), R.layout.activity_ybl_panel_three, null);
        initView(fragView);
        initListener();
        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queried on every resume, so the rows show any binding made in
        // PanelModelSelectActivity once the user comes back.
        queryStudyValue();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void initListener() {
        congigOneRl.setOnClickListener(this);
        congigTwoRl.setOnClickListener(this);
        congigThreeRl.setOnClickListener(this);
        congigFourRl.setOnClickListener(this);
        congigFiveRl.setOnClickListener(this);
        congigSixRl.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        panelPostionRl.setOnClickListener(this);
        panelNameRl.setOnClickListener(this);
    }

    private void initView(View v) {

        // devicesBean must be non-null after this check. The next lines read it with no null test.
        if (null == devicesBean && getActivity() instanceof DeviceControlByRoomActivity) {
            devicesBean = ((DeviceControlByRoomActivity) getActivity()).getDeviceBean(curPos);
        }
        id = devicesBean.getId();
        ziId = devicesBean.getZiId();
        // The key count as a string, for example a count of 2 gives "2".
        panelType = String.valueOf(devicesBean.getDeviceCount());
        deviceCount = devicesBean.getDeviceCount();
        deviceModel = devicesBean.getDeviceModel();
        deviceAddress = devicesBean.getAddressId();


        // These lookups have to run before initListener, which calls setOnClickListener on the
        // same fields.
        congigOneRl = v.findViewById(R.id.rl_config_one);
        congigTwoRl = v.findViewById(R.id.rl_config_two);
        congigThreeRl = v.findViewById(R.id.rl_config_three);
        congigFourRl = v.findViewById(R.id.rl_config_four);
        congigFiveRl = v.findViewById(R.id.rl_config_five);
        congigSixRl = v.findViewById(R.id.rl_config_six);
        panelPostionRl = v.findViewById(R.id.rl_panel_position);
        panelNameRl = v.findViewById(R.id.rl_panel_name);
        congigOneTv = v.findViewById(R.id.tv_config_one_position);
        congigTwoTv = v.findViewById(R.id.tv_config_two_position);
        congigThreeTv = v.findViewById(R.id.tv_config_three_position);
        congigFourTv = v.findViewById(R.id.tv_config_four_position);
        congigFiveTv = v.findViewById(R.id.tv_config_five_position);
        congigSixTv = v.findViewById(R.id.tv_config_six_position);
        tv_config_one = v.findViewById(R.id.tv_config_one);
        tv_config_two = v.findViewById(R.id.tv_config_two);
        tv_panel_name_bottom = v.findViewById(R.id.tv_panel_name_bottom);
        panelImage = v.findViewById(R.id.iv_panel_image);
        panelName = v.findViewById(R.id.iv_panel_name);
        panelNameM = v.findViewById(R.id.tv_panel_name);
        deleteTv = v.findViewById(R.id.btn_exit);
        panelPostion = v.findViewById(R.id.tv_panel_position);

        mTitleView = v.findViewById(R.id.title_panel_three);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                getActivity().finish();
            }

            @Override
            public void onFunction() {


            }

            @Override
            public void onFunctionText() {

            }
        });
        // Only the first two rows get fixed captions and stay visible. Rows three to six are
        // hidden here, but the query reply still fills their labels and modelIds.
        tv_config_one.setText("上电配置：");
        tv_config_two.setText("断电配置：");
        panelPostionRl.setVisibility(View.VISIBLE);
        // Shows the room name for the current address id; onActivityResult updates the same label
        // later.
        panelPostion.setText(AddressNameUtil.getAddressName(deviceAddress));
        panelImage.setImageResource(R.drawable.pic_multifunctional);
        deleteTv.setVisibility(View.VISIBLE);
        tv_panel_name_bottom.setVisibility(View.GONE);
        congigThreeRl.setVisibility(View.GONE);
        congigFourRl.setVisibility(View.GONE);
        congigFiveRl.setVisibility(View.GONE);
        congigSixRl.setVisibility(View.GONE);
        // A null device name falls back to a fixed default title, and the same text goes to all
        // three name views.
        if (devicesBean.getDeviceName() != null) {
            mTitleView.setHead(devicesBean.getDeviceName());
            panelNameM.setText(devicesBean.getDeviceName());
            panelName.setText(devicesBean.getDeviceName());
        } else {
            mTitleView.setHead("情景触发器");
            panelName.setText("情景触发器");
            panelNameM.setText("情景触发器");
        }
    }

    @Override
    public void onClick(View v) {
        // Extras shared by every row tap are set before the switch. Each row case then adds its
        // own configKey as a string from 1 to 6, the row's label text as keyName, and that row's
        // stored modelId.
        Intent intent = new Intent(getContext(), PanelModelSelectActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("deviceModel", deviceModel);
        intent.putExtra("ziId", ziId);
        intent.putExtra("deviceType", "041");
        switch (v.getId()) {
            // For example, tapping row two sends configKey "2", congigTwoTv's current text, and
            // modelId2, which is empty if the last query returned nothing for key2.
            case R.id.rl_config_one:
                intent.putExtra("configKey", "1");
                intent.putExtra("keyName", congigOneTv.getText().toString());
                intent.putExtra("modelId", modelId1);
                startActivity(intent);
                break;
            case R.id.rl_config_two:
                intent.putExtra("configKey", "2");
                intent.putExtra("keyName", congigTwoTv.getText().toString());
                intent.putExtra("modelId", modelId2);
                startActivity(intent);
                break;
            case R.id.rl_config_three:
                intent.putExtra("configKey", "3");
                intent.putExtra("keyName", congigThreeTv.getText().toString());
                intent.putExtra("modelId", modelId3);
                startActivity(intent);
                break;
            case R.id.rl_config_four:
                intent.putExtra("configKey", "4");
                intent.putExtra("keyName", congigFourTv.getText().toString());
                intent.putExtra("modelId", modelId4);
                startActivity(intent);
                break;
            case R.id.rl_config_five:
                intent.putExtra("configKey", "5");
                intent.putExtra("keyName", congigFiveTv.getText().toString());
                intent.putExtra("modelId", modelId5);
                startActivity(intent);
                break;
            case R.id.rl_config_six:
                intent.putExtra("configKey", "6");
                intent.putExtra("keyName", congigSixTv.getText().toString());
                intent.putExtra("modelId", modelId6);
                startActivity(intent);
                break;
            case R.id.rl_panel_name:
                subsetModifyName();
                break;
            // Deleting needs confirmation. Only a callback with position 1 calls subsetDelete, and
            // setCancelable(false) stops the dialog being dismissed any other way.
            case R.id.btn_exit:
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            subsetDelete();
                        }
                    }
                });
                confirmDialog.setContent(R.string.sure_delete_device);
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn(R.string.sure);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
                break;
            // Request code 1009 is the one onActivityResult looks for to read the new addressId
            // back.
            case R.id.rl_panel_position:
                Intent intent5 = new Intent(getContext(), ModifyRoomActivity.class);
                intent5.putExtra("ziId", ziId);
                intent5.putExtra("deviceType", "041");
                intent5.putExtra("deviceModel", "0");
                intent5.putExtra("addressId", deviceAddress);
                intent5.putExtra("deviceId", id);
                startActivityForResult(intent5, 1009);
                break;

            default:
                break;
        }
    }


    /**
     * The name dialog is limited to 12 ems and starts with the current title. A blank or
     * whitespace-only entry is dropped, and the name is trimmed only for that check, so it is sent
     * as typed.
     */
    private void subsetModifyName() {
        ConfirmNameDialog confirmNameDialog = new ConfirmNameDialog(getContext(), new Callback1() {
            @Override
            public void callback(int position, String positioName) {
                if (position == 1) {
                    if (TextUtils.isEmpty(positioName.trim())) {
                        return;
                    }
                    subsetModify(positioName);
                }
            }
        });
        confirmNameDialog.setMaxEms(12);
        confirmNameDialog.setOldName(mTitleView.getHead());
        confirmNameDialog.setContent("修改设备名称");
        confirmNameDialog.setCancleBtn(R.string.cancel);
        confirmNameDialog.setSureBtn(R.string.sure);
        confirmNameDialog.setCancelable(false);
        confirmNameDialog.show();
    }

    /**
     * Posts the rename with the bean's id, model and type. The name key is added only when
     * non-empty. On flag 1 the bean's name is updated before message 313 is handled, because case
     * 313 reads the name back from the bean. Any other flag leaves the screen unchanged.
     */
    private void subsetModify(final String deviceName) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", ziId);
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        // The "{}" argument is passed along with the map to requestPostByAsyBody, and the reply is
        // parsed as BaseVersion5Entity to read its flag.
        instans.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                if (1 == baseVersion5Entity.getFlag()) {
                    devicesBean.setDeviceName(deviceName);
                    Message msg = mHandler.obtainMessage(313);
                    msg.obj = baseVersion5Entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String e) {
                // A failure string goes to code 314, which shows it as a toast.
                Message msg = mHandler.obtainMessage(314);
                msg.obj = e;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Unlike subsetModify, the body is built from the cached id and deviceModel fields and a fixed
     * deviceType, not from the bean's own getters.
     */
    private void subsetDelete() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "041");
        map.put("ziId", ziId);
        instans.requestPostByAsyBody("subset/delete?", map, "{}", new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty shareUserEntity = JSON.parseObject(respone, SimpleEntty.class);
                // Only flag 1 produces message 23. Any other flag shows nothing.
                if (1 == shareUserEntity.getFlag()) {
                    Message msg = mHandler.obtainMessage(23);
                    msg.obj = shareUserEntity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String e) {
                Message msg = mHandler.obtainMessage(24);
                msg.obj = e;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Runs the UI step for each message code. 23 toasts and finishes after a 2000 ms delay, 31
     * fills the key rows, 313 refreshes the name views, and 314 toasts the error. Code 24 and any
     * code with no case, such as 32 from the query, do nothing.
     */
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 23:
                ToastUtil.show("删除成功");
                delayFinish(2000L);
                break;
            case 24:
                break;
            case 31:
                // The reply is parsed again with org.json because the key objects are read by
                // name. For example, an obj of {"key1":{"name":"A","modelId":"m1"},"key2":null}
                // sets row one to "A" and modelId1 to "m1", then clears rows two to six, since
                // isNull is true for both null and absent keys.
                response = (String) msg.obj;

                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject json2 = json.getJSONObject("obj");
                    // A present key needs both name and modelId, or getString throws and the catch
                    // below is reached.
                    if (!json2.isNull("key1")) {
                        congigOneTv.setText(json2.getJSONObject("key1").getString("name"));
                        modelId1 = json2.getJSONObject("key1").getString("modelId");
                    } else {
                        congigOneTv.setText("");
                        modelId1 = "";
                    }
                    if (!json2.isNull("key2")) {
                        congigTwoTv.setText(json2.getJSONObject("key2").getString("name"));
                        modelId2 = json2.getJSONObject("key2").getString("modelId");
                    } else {
                        congigTwoTv.setText("");
                        modelId2 = "";
                    }
                    if (!json2.isNull("key3")) {
                        congigThreeTv.setText(json2.getJSONObject("key3").getString("name"));
                        modelId3 = json2.getJSONObject("key3").getString("modelId");
                    } else {
                        congigThreeTv.setText("");
                        modelId3 = "";
                    }
                    if (!json2.isNull("key4")) {
                        congigFourTv.setText(json2.getJSONObject("key4").getString("name"));
                        modelId4 = json2.getJSONObject("key4").getString("modelId");
                    } else {
                        congigFourTv.setText("");
                        modelId4 = "";
                    }
                    if (!json2.isNull("key5")) {
                        congigFiveTv.setText(json2.getJSONObject("key5").getString("name"));
                        modelId5 = json2.getJSONObject("key5").getString("modelId");
                    } else {
                        congigFiveTv.setText("");
                        modelId5 = "";
                    }
                    if (!json2.isNull("key6")) {
                        congigSixTv.setText(json2.getJSONObject("key6").getString("name"));
                        modelId6 = json2.getJSONObject("key6").getString("modelId");
                    } else {
                        congigSixTv.setText("");
                        modelId6 = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.INSTANCE.i("queryStudyValue", "TvA1Fragment callBackUiThread()" + e.getMessage());
                }

                break;
            case 313:
                mTitleView.setHead(devicesBean.getDeviceName());
                panelNameM.setText(devicesBean.getDeviceName());
                panelName.setText(devicesBean.getDeviceName());
                break;
            case 314:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }

    private UIHandle mHandler;

    /**
     * Holds the fragment only through a WeakReference, so queued messages don't keep it reachable,
     * and forwards every message to callBackUiThread.
     */
    private static class UIHandle extends Handler {
        WeakReference<SituationalTriggerFragment> weakReference;

        public UIHandle(SituationalTriggerFragment activity) {
            weakReference = new WeakReference<SituationalTriggerFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }

    }

    /**
     * resultCode is not checked, so any returned intent carrying the expected extra updates the
     * address.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1002 reads the new address id from the "data" extra and shows its room
            // name.
            case 1002:
                if (data != null) {
                    if (data.getExtras().get("data") != null) {
                        deviceAddress = (String) data.getExtras().get("data");
                        panelPostion.setText(AddressNameUtil.getAddressName((String) data.getExtras().get("data")));
                    }
                }
                break;
            // The devicePosition extra has to be present, but the address itself is read from the
            // addressId extra. Its toString and cast both assume that extra holds a non-null
            // String.
            case 1009:
                if (data != null) {
                    if (data.getExtras().get("devicePosition") != null) {
                        deviceAddress = data.getExtras().get("addressId").toString();
                        panelPostion.setText(AddressNameUtil.getAddressName((String) data.getExtras().get("addressId")));
                    }
                }
                break;
        }
    }

    /**
     * Sends the device type, ziId and device id in a header map. The reply is parsed once as
     * StudyValueEntity just to check the flag, and on flag 1 the raw string is passed to code 31,
     * which reads the keys from it.
     */
    private void queryStudyValue() {

        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> mapHeader = new HashMap<String, String>();
        mapHeader.put("deviceType", "041");
        mapHeader.put("ziId", ziId);
        mapHeader.put("deviceId", id);
        instans.requestPostByAsynew("zidevice/queryControlKey?", mapHeader, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryStudyValue", "onSuccess: " + respone);
                StudyValueEntity response = JSON.parseObject(respone, StudyValueEntity.class);


                if (1 == response.getFlag()) {
                    Message msg = mHandler.obtainMessage(31);
                    msg.obj = respone;
                    callBackUiThread(msg);
                } else {
                    // A non-1 flag sends the server's message under code 32. callBackUiThread has
                    // no case for that code, so it shows nothing.
                    Message msg = mHandler.obtainMessage(32);
                    msg.obj = response.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String e) {
                // A network failure also uses code 32, so it is dropped in the same way.
                Message msg = mHandler.obtainMessage(32);
                msg.obj = e;
                callBackUiThread(msg);
            }
        });
    }


    /**
     * EventBus
     *
     * @param event
     */
    public void onEventMainThread(YblPanelControlEvent event) {

    }
}
