/*
 * Shows one scene panel device: which of its six key rows are visible, its artwork, its room, and
 * what each key is currently bound to. The launching intent supplies the device id, model, panel
 * type, address and ziId, and initView fixes the layout from them once. Every onResume asks the
 * server for the key bindings and routes the answer through callBackUiThread, which fills the row
 * labels and the per-key modelId/oper caches. onClick and onEventMainThread then hand one key's
 * cached values to PanelModelSelectActivity. Deleting the device and changing its room go through
 * a confirm dialog and ModifyRoomActivity.
 */
package com.mivoria.z1.ybl.panel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity4.YblPanelControlEvent;
import com.mivoria.z1.database.entity.entity5.Key5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 情景面板
 * </pre>
 */

public class YblPanelDetailActivity extends BaseActivity {

    /**
     * Handles a control event from the event bus on the main thread. The event text is parsed with
     * fastjson into a YblEntity, and only events whose deviceId equals this screen's id are acted
     * on. For a matching event, it reads the key's modelId and name from the JSON held in response
     * and opens the key configuration screen as if that row had been tapped.
     */
    public void onEventMainThread(YblPanelControlEvent event) {
        String controlMsg = event.getMsg();
        // Logs the raw message followed directly by its character count, so a 12-character message
        // is logged with "12" appended.
        LogUtils.INSTANCE.e("nettyUtil", controlMsg + controlMsg.length());
        YblEntity entity = JSON.parseObject(controlMsg, YblEntity.class);
        String deviceIdControl = entity.getDeviceId();

        // id comes from the launching intent in initView, so events for other devices are ignored
        // without any effect.
        if (id.equals(deviceIdControl)) {
            // The key must be a decimal string such as "3". The parsed value builds the lookup
            // name "key3" and is sent back as the configKey extra "3".
            int key = Integer.parseInt(entity.getKey());
            String modelName = "";
            String modelId = "";

            // When there is no stored response, modelId and modelName both stay empty, and the
            // selection screen opens with a blank key name and model.
            if (response != null) {
                try {
                    // response is expected to hold an object with an "obj" member that maps names
                    // such as "key1" to objects carrying "modelId" and "name".
                    JSONObject obj = new JSONObject(response);
                    JSONObject jsonObject = obj.getJSONObject("obj");
                    // isNull is true both when the key entry is absent and when it is JSON null.
                    // In either case the key is treated as unbound and modelName keeps its empty
                    // start value.
                    if (jsonObject.isNull("key" + key)) {
                        modelId = "";
                    } else {
                        modelId = jsonObject.getJSONObject("key" + key).getString("modelId");
                        modelName = jsonObject.getJSONObject("key" + key).getString("name");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    modelName = "";

                }
            }
            // Carries the same extras as a row tap in onClick, except that no "oper" extra is sent
            // on this path.
            Intent intent = new Intent(YblPanelDetailActivity.this, PanelModelSelectActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("deviceModel", deviceModel);
            intent.putExtra("ziId", ziId);
            intent.putExtra("configKey", key + "");
            intent.putExtra("keyName", modelName);
            intent.putExtra("modelId", modelId);
            startActivity(intent);
        }
    }

    /**
     * View references are looked up once in initView and kept for the life of the activity.
     */
    private ImageView panelImage;
    private TextView panelName;
    private TextView deleteTv;
    private TextView panelPostion;
    private RelativeLayout panelNameRl;
    /**
     * ziId is passed unchanged to both server requests and to every screen this activity opens.
     */
    private String ziId;
    /**
     * Replaced in initView by the launching intent's value. Together with panelType it picks the
     * panel artwork.
     */
    private String deviceModel = "";
    /**
     * Rows one to six map one to one onto the server's "key1".."key6" entries. panelType decides
     * how many of them stay visible.
     */
    private RelativeLayout congigOneRl;
    private RelativeLayout congigTwoRl;
    private RelativeLayout congigThreeRl;
    private RelativeLayout congigFourRl;
    private RelativeLayout congigFiveRl;
    private RelativeLayout congigSixRl;

    private RelativeLayout panelPostionRl;
    /**
     * Labels for the six rows. Each is filled with the label and the operation name of its key,
     * and that text is forwarded as "keyName" when the row is tapped.
     */
    private TextView congigOneTv;
    private TextView congigTwoTv;
    private TextView congigThreeTv;
    private TextView congigFourTv;
    private TextView congigFiveTv;
    private TextView congigSixTv;
    /**
     * Device id of the panel. It identifies the device in both requests and filters incoming
     * control events.
     */
    private String id;
    /**
     * A string code read from the intent. Only "0" to "6" change the layout, and any other value
     * leaves all six rows visible.
     */
    private String panelType;
    /**
     * The bound model value for each key, taken from the last successful query. An empty string
     * means the key is disabled or has not been loaded yet.
     */
    private String modelId1 = "";
    private String modelId2 = "";
    private String modelId3 = "";
    private String modelId4 = "";
    private String modelId5 = "";
    private String modelId6 = "";
    /**
     * Operation codes for each key. Each is only overwritten when the server sends a non-empty
     * value, and disabling a key does not clear it.
     */
    private String oper1 = "";
    private String oper2 = "";
    private String oper3 = "";
    private String oper4 = "";
    private String oper5 = "";
    private String oper6 = "";
    private TitleView mTitleView;
    /**
     * Address id of the room the panel is in. It changes after a room edit and is handed back to
     * the caller as the result "data" extra.
     */
    private String deviceAddress;
    /**
     * Read by onEventMainThread as JSON text. When it is null, the event path opens the selection
     * screen with empty key values.
     */
    private String response;

    /**
     * initView must run before initListener, because the listeners are attached to views that
     * initView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybl_panel_three);
        initView();
        initListener();


    }

    /**
     * The bindings are fetched here rather than in onCreate, so returning from
     * PanelModelSelectActivity refreshes the labels and caches.
     */
    @Override
    public void onResume() {
        super.onResume();
        //查询配置情况
        queryStudyValue();
    }


    /**
     * The activity itself serves as the click listener, so every tap is routed to onClick and
     * dispatched there by view id.
     */
    private void initListener() {
        congigOneRl.setOnClickListener(this);
        congigTwoRl.setOnClickListener(this);
        congigThreeRl.setOnClickListener(this);
        congigFourRl.setOnClickListener(this);
        congigFiveRl.setOnClickListener(this);
        congigSixRl.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        panelPostionRl.setOnClickListener(this);
    }

    private void initView() {
        // All five extras are required. A missing one makes toString throw and stops the activity
        // during creation.
        id = getIntent().getExtras().get("id").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        ziId = getIntent().getExtras().get("ziId").toString();
        panelType = getIntent().getExtras().get("panelType").toString();
        deviceAddress = getIntent().getExtras().get("deviceAddress").toString();

        congigOneRl = findViewById(R.id.rl_config_one);
        congigTwoRl = findViewById(R.id.rl_config_two);
        congigThreeRl = findViewById(R.id.rl_config_three);
        congigFourRl = findViewById(R.id.rl_config_four);
        congigFiveRl = findViewById(R.id.rl_config_five);
        congigSixRl = findViewById(R.id.rl_config_six);
        panelPostionRl = findViewById(R.id.rl_panel_position);
        panelNameRl = findViewById(R.id.rl_panel_name);
        congigOneTv = findViewById(R.id.tv_config_one_position);
        congigTwoTv = findViewById(R.id.tv_config_two_position);
        congigThreeTv = findViewById(R.id.tv_config_three_position);
        congigFourTv = findViewById(R.id.tv_config_four_position);
        congigFiveTv = findViewById(R.id.tv_config_five_position);
        congigSixTv = findViewById(R.id.tv_config_six_position);

        panelImage = findViewById(R.id.iv_panel_image);
        panelName = findViewById(R.id.iv_panel_name);
        deleteTv = findViewById(R.id.btn_exit);
        panelPostion = findViewById(R.id.tv_panel_position);

        // Restyles the shared title bar with a black heading and back icon on a cleared
        // background. Only the back action does anything.
        mTitleView = (TitleView) findViewById(R.id.title_panel_three);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setHead(R.string.Situational_panel);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onBack() {
                // Same result logic as onBackPressed. The "from" extra must be present, and only a
                // caller that passed "YblPanelFragment" receives the updated address.
                if (getIntent().getExtras().get("from").toString().equals("YblPanelFragment")) {
                    // The intent only carries the result extras back to the caller, with result
                    // code 1002 and "data" set to the current address id.
                    Intent intent = new Intent(YblPanelDetailActivity.this, YblPanelFragment.class);
                    intent.putExtra("data", deviceAddress);
                    setResult(1002, intent);
                }
                finish();
            }
        });
        // The name row is hidden, and the position row shows the room name that AddressNameUtil
        // resolves from the address id.
        panelNameRl.setVisibility(View.GONE);
        panelPostion.setText(AddressNameUtil.getAddressName(deviceAddress));

        // panelType sets how many key rows stay visible and which title string is shown. For
        // example, "2" hides rows three to six, leaving keys one and two. An unlisted type hides
        // no rows and sets neither image nor name.
        switch (panelType) {
            case "1":
                // Inside each type, deviceModel "3" selects the alternative artwork. An unlisted
                // model falls to the default image for types one to three, but sets no image at
                // all for types four and six.
                switch (deviceModel) {
                    case "3":
                        panelImage.setImageResource(R.drawable.pic_t5_scene_one);
                        break;
                    default:
                        panelImage.setImageResource(R.drawable.pic_scene_one);
                        break;
                }
                panelName.setText(R.string.panel_one_big);
                congigTwoRl.setVisibility(View.GONE);
                congigThreeRl.setVisibility(View.GONE);
                congigFourRl.setVisibility(View.GONE);
                congigFiveRl.setVisibility(View.GONE);
                congigSixRl.setVisibility(View.GONE);
                break;
            case "2":
                switch (deviceModel) {
                    case "3":
                        panelImage.setImageResource(R.drawable.pic_t5_scene_two);
                        break;
                    default:
                        panelImage.setImageResource(R.drawable.pic_scene_two);
                        break;
                }
                panelName.setText(R.string.panel_two_big);
                congigThreeRl.setVisibility(View.GONE);
                congigFourRl.setVisibility(View.GONE);
                congigFiveRl.setVisibility(View.GONE);
                congigSixRl.setVisibility(View.GONE);
                break;
            case "3":
                switch (deviceModel) {
                    case "3":
                        panelImage.setImageResource(R.drawable.pic_t5_scene_three);
                        break;
                    default:
                        panelImage.setImageResource(R.drawable.pic_scene_three);
                        break;

                }
                panelName.setText(R.string.panel_three_big);
                congigFourRl.setVisibility(View.GONE);
                congigFiveRl.setVisibility(View.GONE);
                congigSixRl.setVisibility(View.GONE);
                break;
            case "4":
                switch (deviceModel) {
                    case "0":
                        panelImage.setImageResource(R.drawable.icon_t4_scene_four);
                        break;
                    case "1":
                        panelImage.setImageResource(R.drawable.pic_t3_scene_four);
                        break;
                    case "3":
                        panelImage.setImageResource(R.drawable.pic_t5_scene_four);
                        break;
                    case "2":
                        panelImage.setImageResource(R.drawable.pic_t5_scene_four);
                        break;
                }
                panelName.setText(R.string.panel_four_big);
                congigFiveRl.setVisibility(View.GONE);
                congigSixRl.setVisibility(View.GONE);
                break;
            // Types "0" and "5" show four keys like "4", but choose their image without looking at
            // deviceModel.
            case "0":
                panelImage.setImageResource(R.drawable.icon_t6_scene_four);
                panelName.setText(R.string.panel_four_big);
                congigFiveRl.setVisibility(View.GONE);
                congigSixRl.setVisibility(View.GONE);
                break;
            case "5":
                panelImage.setImageResource(R.drawable.pic_add_scene_four_t4);
                panelName.setText(R.string.panel_four_big);
                congigFiveRl.setVisibility(View.GONE);
                congigSixRl.setVisibility(View.GONE);
                break;
            // Type "6" keeps all six rows, so nothing is hidden here.
            case "6":
                switch (deviceModel) {
                    case "4":
                        panelImage.setImageResource(R.drawable.icon_t6_scene_six);
                        break;
                    case "0":
                        panelImage.setImageResource(R.drawable.pic_scene_six);

                        break;
                    case "3":
                        panelImage.setImageResource(R.drawable.pic_t5_scene_six);

                        break;
                    case "1":
                        panelImage.setImageResource(R.drawable.pic_t3_scene_six);

                        break;
                    case "2":
                        panelImage.setImageResource(R.drawable.pic_t5_scene_six);

                        break;
                }

                panelName.setText(R.string.panel_six_big);
                break;

        }
    }

    /**
     * Finishes directly instead of calling the superclass. A result is set only when the screen
     * was opened with "from" equal to "YblPanelFragment".
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getExtras().get("from").toString().equals("YblPanelFragment")) {
            Intent intent = new Intent(YblPanelDetailActivity.this, YblPanelFragment.class);
            intent.putExtra("data", deviceAddress);
            setResult(1002, intent);
        }
        finish();
    }

    /**
     * The selection intent is built before dispatch with the fields common to all six rows, and
     * only the row cases complete and start it.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(YblPanelDetailActivity.this, PanelModelSelectActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("deviceModel", deviceModel);
        intent.putExtra("ziId", ziId);
        switch (v.getId()) {
            // The device is deleted only after the dialog reports flag 1. Any other flag leaves
            // the device and the screen unchanged.
            case R.id.btn_exit:
                //删除设备
                ConfirmDialog dialog = new ConfirmDialog(this, new Callback() {
                    @Override
                    public void callback(int flag) {
                        if (flag == 1) {
                            deleteChildDevice();
                        }

                    }
                });
                dialog.setContent(R.string.sure_delete_device);
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                // The dialog cannot be dismissed by back or outside touch, so the user has to pick
                // one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.rl_panel_position:
                // Opens the room editor with this panel's identity and current address. The
                // request code 1009 is what onActivityResult matches to take the new address.
                Intent intent0 = new Intent(this, ModifyRoomActivity.class);
                intent0.putExtra("ziId", ziId);
                intent0.putExtra("deviceType", "018");
                intent0.putExtra("deviceModel", deviceModel);
                intent0.putExtra("addressId", deviceAddress);
                intent0.putExtra("deviceId", id);
                startActivityForResult(intent0, 1009);
                break;
            // Each row sends its key number as a string together with the cached bindings. For
            // example, tapping row three sends configKey "3", its label text, modelId3 and oper3.
            // A row tapped before the first query finishes sends empty modelId and oper values.
            case R.id.rl_config_one:
                intent.putExtra("configKey", "1");
                intent.putExtra("keyName", congigOneTv.getText().toString());
                intent.putExtra("modelId", modelId1);
                intent.putExtra("oper", oper1);
                startActivity(intent);
                break;
            case R.id.rl_config_six:
                intent.putExtra("configKey", "6");
                intent.putExtra("keyName", congigSixTv.getText().toString());
                intent.putExtra("modelId", modelId6);
                intent.putExtra("oper", oper6);
                startActivity(intent);
                break;
            case R.id.rl_config_five:
                intent.putExtra("configKey", "5");
                intent.putExtra("keyName", congigFiveTv.getText().toString());
                intent.putExtra("modelId", modelId5);
                intent.putExtra("oper", oper5);
                startActivity(intent);
                break;
            case R.id.rl_config_four:
                intent.putExtra("configKey", "4");
                intent.putExtra("keyName", congigFourTv.getText().toString());
                intent.putExtra("modelId", modelId4);

                intent.putExtra("oper", oper4);
                startActivity(intent);
                break;
            case R.id.rl_config_three:
                intent.putExtra("configKey", "3");
                intent.putExtra("keyName", congigThreeTv.getText().toString());
                intent.putExtra("modelId", modelId3);

                intent.putExtra("oper", oper3);
                startActivity(intent);
                break;
            case R.id.rl_config_two:
                intent.putExtra("configKey", "2");
                intent.putExtra("keyName", congigTwoTv.getText().toString());
                intent.putExtra("modelId", modelId2);

                intent.putExtra("oper", oper2);
                startActivity(intent);
                break;

        }

    }

    /**
     * Applies server results to the screen. Code 31 carries a Key5Entity with the key bindings,
     * and code 23 means the device was deleted. Other codes, including 32 and 24 sent by the
     * requests here, reach no case and cause no change.
     */
    @Override
    public void callBackUiThread(Message msg) {
        String string;
        switch (msg.what) {
            case 31:
                if (msg.obj != null) {
                    Key5Entity entity5Key2 = (Key5Entity) msg.obj;
                    if (entity5Key2 != null) {
                        if (null != entity5Key2.getData()) {
                            // Entries are matched by name, and names other than "key1".."key6" are
                            // skipped. If two entries share a name, the later one overwrites the
                            // row's label and caches.
                            List<Key5Entity.DataBean> longkeysBean = entity5Key2.getData();
                            for (int i = 0; i < longkeysBean.size(); i++) {
                                switch (longkeysBean.get(i).getName()) {
                                    case "key1":
                                        // The row text is the key's label followed directly by
                                        // whatever getOperName returns for its oper, with no
                                        // separator.
                                        string = String.format("%s%s", longkeysBean.get(i).getLabel(), AddressNameUtil.getOperName(longkeysBean.get(i).getOper()));
                                        congigOneTv.setText(string);
                                        // An enabled key caches its value and, if the oper is
                                        // non-empty, its oper. A disabled key clears only modelId,
                                        // so the label is still shown and the earlier oper stays
                                        // cached.
                                        if (!longkeysBean.get(i).isDisabled()) {
                                            modelId1 = longkeysBean.get(i).getValue();
                                            if (!longkeysBean.get(i).getOper().isEmpty()) {
                                                oper1 = longkeysBean.get(i).getOper();

                                            }
                                        } else {
                                            modelId1 = "";

                                        }

                                        break;
                                    case "key2":
                                        string = String.format("%s%s", longkeysBean.get(i).getLabel(), AddressNameUtil.getOperName(longkeysBean.get(i).getOper()));

                                        congigTwoTv.setText(string);
                                        if (!longkeysBean.get(i).isDisabled()) {
                                            modelId2 = longkeysBean.get(i).getValue();
                                            if (!longkeysBean.get(i).getOper().isEmpty()) {
                                                oper2 = longkeysBean.get(i).getOper();

                                            }
                                        } else {
                                            modelId2 = "";

                                        }
                                        break;
                                    case "key3":
                                        string = String.format("%s%s", longkeysBean.get(i).getLabel(), AddressNameUtil.getOperName(longkeysBean.get(i).getOper()));

                                        congigThreeTv.setText(string);
                                        if (!longkeysBean.get(i).isDisabled()) {
                                            modelId3 = longkeysBean.get(i).getValue();
                                            if (!longkeysBean.get(i).getOper().isEmpty()) {
                                                oper3 = longkeysBean.get(i).getOper();

                                            }
                                        } else {
                                            modelId3 = "";

                                        }
                                        break;
                                    case "key4":
                                        string = String.format("%s%s", longkeysBean.get(i).getLabel(), AddressNameUtil.getOperName(longkeysBean.get(i).getOper()));

                                        congigFourTv.setText(string);
                                        if (!longkeysBean.get(i).isDisabled()) {
                                            modelId4 = longkeysBean.get(i).getValue();
                                            if (!longkeysBean.get(i).getOper().isEmpty()) {
                                                oper4 = longkeysBean.get(i).getOper();

                                            }
                                        } else {
                                            modelId4 = "";
                                        }
                                        break;
                                    case "key5":
                                        string = String.format("%s%s", longkeysBean.get(i).getLabel(), AddressNameUtil.getOperName(longkeysBean.get(i).getOper()));

                                        congigFiveTv.setText(string);
                                        if (!longkeysBean.get(i).isDisabled()) {
                                            modelId5 = longkeysBean.get(i).getValue();
                                            if (!longkeysBean.get(i).getOper().isEmpty()) {
                                                oper5 = longkeysBean.get(i).getOper();

                                            }
                                        } else {
                                            modelId5 = "";
                                        }
                                        break;
                                    case "key6":
                                        string = String.format("%s%s", longkeysBean.get(i).getLabel(), AddressNameUtil.getOperName(longkeysBean.get(i).getOper()));

                                        congigSixTv.setText(string);
                                        if (!longkeysBean.get(i).isDisabled()) {
                                            modelId6 = longkeysBean.get(i).getValue();
                                            if (!longkeysBean.get(i).getOper().isEmpty()) {
                                                oper6 = longkeysBean.get(i).getOper();

                                            }
                                        } else {
                                            modelId6 = "";
                                        }
                                        break;
                                }
                            }

                        }
                    }
                }
                break;
            case 24: // the delete refused
                ToastUtil.show((String) msg.obj);
                break;
            // Delete succeeded: shows a toast and closes the screen after 2000 ms, giving the
            // toast time to appear first.
            case 23:
                ToastUtil.show("删除成功");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();

                    }
                }, 2000);
                break;




        }
    }

    /**
     * Updates the stored address and the room label when a child screen returns data. The
     * superclass call comes first so that its own handling still runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1009:
                // The new address is applied only when the result carries a non-null
                // "devicePosition". The id itself is read from the separate "addressId" extra.
                if (null != data) {
                    if (data.getExtras().get("devicePosition") != null) {
                        deviceAddress = data.getExtras().get("addressId").toString();
                        panelPostion.setText(AddressNameUtil.getAddressName((String) data.getExtras().get("addressId")));
                    }
                }
                break;
            // Takes the new address id from the "data" extra, the same key this activity uses for
            // its own result.
            case 1002:
                if (null != data) {
                    if (data.getExtras().get("data") != null) {
                        deviceAddress = (String) data.getExtras().get("data");
                        panelPostion.setText(AddressNameUtil.getAddressName((String) data.getExtras().get("data")));
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Requests the key bindings with GET "subset/getControlKeys" using the panel's deviceId,
     * deviceModel, ziId and the fixed deviceType "018". The reply is parsed with fastjson into
     * Key5Entity and passed to callBackUiThread.
     */
    private void queryStudyValue() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", id);
        params.put("deviceModel", deviceModel);
        params.put("deviceType", "018");
        params.put("ziId", ziId);

        netWorkUtil.requestGetByAsy("subset/getControlKeys?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                Key5Entity entityKey = JSON.parseObject(respone, Key5Entity.class);
                response = respone; // the keys' modes, for a key pressed on the panel
                // A flag of 1 means success and sends the whole entity as code 31. Any other flag,
                // or a transport failure, sends code 32 with the server message or failure text.
                if ((1 == (entityKey.getFlag()))) {
                    //调用方法改变状态
                    Message msgKey = Message.obtain();
                    msgKey.what = 31;
                    msgKey.obj = entityKey;
                    callBackUiThread(msgKey);

                } else {
                    Message msg = Message.obtain();
                    msg.what = 32;
                    msg.obj = entityKey.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String result) {
                Message msgKey = Message.obtain();
                msgKey.what = 32;
                msgKey.obj = result;
                callBackUiThread(msgKey);
            }
        });
    }

    /**
     * 删除子设备
     */
    private void deleteChildDevice() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", id);
        params.put("deviceModel", deviceModel);
        params.put("deviceType", "018");
        params.put("ziId", ziId);

        netWorkUtil.requestPostByAsyBody("subset/delete?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

                LogUtils.INSTANCE.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone);
                // The reply is parsed with fastjson into SimpleEntty, and only its flag and
                // message are used.
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                if ((1 == (entty.getFlag()))) {
                    //调用方法改变状态
                    Message msg = Message.obtain();
                    msg.what = 23;
                    msg.obj = entty;
                    callBackUiThread(msg);

                } else {
                    Message msg = Message.obtain();
                    msg.what = 24;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String result) {
                Message msg = Message.obtain();
                msg.what = 24;
                msg.obj = result;
                callBackUiThread(msg);
            }
        });
    }
}
