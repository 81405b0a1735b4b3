/*
 * Shows and edits one scene mode of a house: its name, on/off switch, run time and the device
 * controls it executes. Each onResume without unsaved edits fetches the mode detail (from the
 * server, or from VirtualHouseUtils for a virtual house) and its run time. Every request callback packs its
 * outcome into a Message with a numeric what code and passes it to callBackUiThread, which updates
 * the views and shared fields. List edits change modelSetEntity in place and set
 * isChangeAndToSave. Saving flattens that entity through reConvertList and posts it in one batch
 * request, and leaving with unsaved edits goes through a dialog that can save first.
 */
package com.mivoria.z1.version5.scene;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity5.BaseModelEntity;
import com.mivoria.z1.database.entity.entity5.ModelChangeEntity;
import com.mivoria.z1.database.entity.entity5.ModelOperationEntity;
import com.mivoria.z1.database.entity.entity5.NewModelSetEntity;
import com.mivoria.z1.database.entity.entitya2.DeviceAllEntity;
import com.mivoria.z1.database.entity.entitya2.ModelOpenEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.device.DeviceExpandableListView;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.CombinationBindDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmValueDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.mine.aboutversion.feature.Callback2;
import com.mivoria.z1.mine.aboutversion.feature.Callback4;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.model.ModelTimeActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelNewDetailActivity extends BaseActivity {
    private CheckBox modelOpenCb;
    private TextView modelNameTv,tvDeclare,tv_1;
    private RelativeLayout saveModelRl;
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    private DeviceExpandableListView mListView;
    /**
     * Group beans shown by the list, refilled by setViewData. addAll copies references, so these
     * are the same objects held in modelSetEntity, and a change made through either list is seen
     * by both and by the adapter.
     */
    private List<NewModelSetEntity.DataBean.ModeAiDevicesBean> mObjEntity;
    private Model5SetAdapter mModelSetAdapter;
    private RelativeLayout rl_time_set,topDecalre,mainDeclare;
    /**
     * isHaveDevice comes from the intent, and only the value "1" lets a loaded detail be applied.
     * repeatTime and setTime start from the intent and are replaced by results from child screens
     * or by the time query.
     */
    private String isHaveDevice,repeatTime = "",setTime = "";
    /**
     * Mode type from the intent. Values 1 to 4 select built-in texts, any other value uses the
     * houseModelName extra, values of 60 and up show the rename icon, and the number is sent to
     * the server as modelType.
     */
    private int model;
    /**
     * timeId is filled from the extra named modelId and modelId from the extra named modelId1.
     * Requests use modelId; timeId is only forwarded to child screens and replaced when the time
     * query returns entries.
     */
    private String timeId = "",modelId = "",houseId;
    /**
     * Last loaded mode detail and the single source for batch saves. It is null until the first
     * what-145 message is handled, and batchUpdateModelControl dereferences it, so a save expects
     * a detail to have been loaded.
     */
    private NewModelSetEntity modelSetEntity;
    /**
     * True once the user edits a control or a gateway grouping, and cleared only by a successful
     * save (what 147). It decides whether Back shows the save prompt and whether the title save
     * button sends anything.
     */
    private boolean isChangeAndToSave = false;
    /**
     * Set when gateway grouping changes and never cleared in this class. While it is true,
     * reConvertList also sends the modeAiDevices grouping, not just the controls.
     */
    private boolean isChangeCombination = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_detail);
        initView();
    }

    /**
     * One LoadingDialog is created lazily and reused, and each call shows it again. It is
     * dismissed only in the callBackUiThread branches and in the detail query's success callback.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isChangeAndToSave) {
            queryGroupModelDetail();
        }
        selectModelTime();
    }

    private void initView() {
        mTitleView = findViewById(R.id.title_model_detail);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        // The save label starts in the gray style. List edits switch it to the non-gray variant to
        // signal pending changes.
        mTitleView.setHeadFuntionTxtAndSise16Gray("保存");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                // Title back button. Unlike onBackPressed, it shows the save prompt whenever there
                // are unsaved edits, even in a virtual house.
                if (isChangeAndToSave) {
                    saveChangeDialog();
                } else {
                    finish();
                }
            }

            @Override
            public void onFunction() {
                // A virtual house cannot save. Otherwise nothing is sent unless an edit is
                // pending, and falg 0 keeps the screen open after the result.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (isChangeAndToSave) {
                        batchUpdateModelControl(0);
                    }
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
        // Extras are read without null checks, so the caller must supply modelId, modelId1 and
        // model. model goes through toString, so an int or a String extra both parse; a
        // non-numeric value makes parseInt throw NumberFormatException.
        timeId = getIntent().getExtras().get("modelId").toString();
        modelId = getIntent().getExtras().get("modelId1").toString();
        model = Integer.parseInt(getIntent().getExtras().get("model").toString());
        isHaveDevice = (String) getIntent().getExtras().get("isHaveDevice");
        houseId = (String) getIntent().getExtras().get("houseId");
        repeatTime = (String) getIntent().getExtras().get("repeatTime");
        setTime = (String) getIntent().getExtras().get("setTime");
        rl_time_set = findViewById(R.id.rl_time_set);
        findViewById(R.id.rl_sort).setOnClickListener(this);
        findViewById(R.id.rl_other_name).setOnClickListener(this);
        rl_time_set.setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_model_save).setOnClickListener(this);
        ImageView modifyNameIv = findViewById(R.id.iv_modify_name);
        TextView declareTv = findViewById(R.id.tv_model_declare);
        modelNameTv = findViewById(R.id.tv_model_name);
        tvDeclare = findViewById(R.id.tv_che_dan);
        findViewById(R.id.ll_help).setOnClickListener(this);
        tv_1 = findViewById(R.id.tv_1);
        topDecalre = findViewById(R.id.rl_declare);
        saveModelRl = findViewById(R.id.rl_model_edit);
        mainDeclare = findViewById(R.id.rl_text_declare);
        RelativeLayout declareNoDeviceRl = findViewById(R.id.rl_text_declare_no_device);
        modelOpenCb = findViewById(R.id.cb_model_open);
        modelOpenCb.setOnClickListener(this);
        modifyNameIv.setOnClickListener(this);
        findViewById(R.id.rl_light_batch_control).setOnClickListener(this);

        // Modes 1 to 4 take title, name and both description texts from fixed resources. Any other
        // value builds them from the houseModelName extra, which must then be present.
        switch (model) {
            case 1:
                mTitleView.setHead(R.string.in_home_model);
                modelNameTv.setText(R.string.in_home_model);
                declareTv.setText(R.string.You_can_turn_on_1);
                tvDeclare.setText(R.string.At_home_mode);
                tv_1.setText(R.string.click_in_home);
                break;
            case 2:
                mTitleView.setHead(R.string.out_home_model);
                modelNameTv.setText(R.string.out_home_model);
                declareTv.setText(R.string.You_can_turn_on_2);
                tvDeclare.setText(R.string.Out_home_mode);
                tv_1.setText(R.string.click_out_home);
                break;
            case 3:
                mTitleView.setHead(R.string.in_bed_model);
                modelNameTv.setText(R.string.in_bed_model);
                declareTv.setText(R.string.You_can_turn_on_3);
                tvDeclare.setText(R.string.Sleep_mode);
                tv_1.setText(R.string.click_in_bed);
                break;
            case 4:
                mTitleView.setHead(R.string.out_bed_model);
                modelNameTv.setText(R.string.out_bed_model);
                declareTv.setText(R.string.You_can_turn_on_4);
                tvDeclare.setText(R.string.Wake_up_mode);
                tv_1.setText(R.string.click_out_bed);
                break;
            default:
                String modelName = getIntent().getExtras().get("houseModelName").toString();
                mTitleView.setHead(modelName);
                modelNameTv.setText(modelName);
                tvDeclare.setText("触发“" +modelName+"”后，执行以下动作");
                tv_1.setText("触发“" +modelName+"”后，所要");
                break;
        }

        mListView = findViewById(R.id.expandablelist);
        mObjEntity = new ArrayList<>();
        // Only custom modes with a number of 60 or more expose the rename icon, which leads to
        // showModifyPop.
        if (model >= 60) {
            modifyNameIv.setVisibility(View.VISIBLE);
        } else {
            modifyNameIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (isChangeAndToSave) {
            if (!VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                saveChangeDialog();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Position 0 discards the edits and finishes. Position 1 saves with falg 1, so both the
     * success branch (147) and the failure branch (148) finish the activity after a one-second
     * delay.
     */
    private void saveChangeDialog() {
        ConfirmNextDialog dialog = new ConfirmNextDialog(this, new Callback() {
            @Override
            public void callback(int position) {
                switch (position) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        batchUpdateModelControl(1);
                        break;
                }
            }
        });
        dialog.setContent("您的修改尚未保存，是否保存？");
        dialog.setTopTxt("退出编辑");
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        // Not cancelable, so the user must pick one of the two buttons; dismissing without a
        // choice would leave the screen with no action taken.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The CheckBox has already toggled when the click arrives, so isChecked is the new
            // state, sent as "1" or "0". In a virtual house the box is forced back to checked,
            // because the change cannot be stored.
            case R.id.cb_model_open:
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    modelOpenCb.setChecked(true);
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    if (modelOpenCb.isChecked()) {
                        updateModelBasic("1");
                    } else {
                        updateModelBasic("0");
                    }
                }
                break;
            case R.id.iv_modify_name:
                showModifyPop();
                break;
            case R.id.rl_other_name:
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    // The alias, time and sort screens share request code 1012, so
                    // onActivityResult handles their results in one place.
                    intent = new Intent(this, ModelOtherNameActivity.class);
                    intent.putExtra("model", model);
                    // isAdd must be present as a Boolean extra; the cast unboxes it and throws if
                    // it is missing.
                    intent.putExtra("isAdd", (boolean) getIntent().getExtras().get("isAdd"));
                    intent.putExtra("modelId", modelId);
                    intent.putExtra("timeId", timeId);
                    intent.putExtra("houseId", houseId);
                    startActivityForResult(intent, 1012);
                }
                break;
            case R.id.rl_time_set:
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    intent = new Intent(this, ModelTimeActivity.class);
                    intent.putExtra("model", model);
                    intent.putExtra("isAdd", (boolean) getIntent().getExtras().get("isAdd"));
                    intent.putExtra("modelId", modelId);
                    intent.putExtra("timeId", timeId);
                    intent.putExtra("houseId", houseId);
                    startActivityForResult(intent, 1012);
                }
                break;
            case R.id.tv_delete:
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    // Only the confirm position (1) deletes; any other position just closes the
                    // dialog.
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, new Callback() {
                        @Override
                        public void callback(int position) {
                            switch (position) {
                                case 1:
                                    sceneHousesceneDelete(modelId);
                                    break;
                            }
                        }
                    });
                    confirmDialog.setContent("是否删除该情景模式？");
                    confirmDialog.setCancleBtn(R.string.cancel);
                    confirmDialog.setSureBtn(R.string.sure);
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                }
                break;
            case R.id.rl_sort:
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    intent = new Intent(this, ModelSortActivity.class);
                    intent.putExtra("model", model);
                    intent.putExtra("isAdd", (boolean) getIntent().getExtras().get("isAdd"));
                    intent.putExtra("modelId", modelId);
                    intent.putExtra("timeId", timeId);
                    intent.putExtra("houseId", houseId);
                    startActivityForResult(intent, 1012);
                }
                break;
            case R.id.tv_model_save:
                // The bottom save button calls the batch save directly, with no check for pending
                // edits or a virtual house, unlike the title save.
                batchUpdateModelControl(0);
                break;
            case R.id.rl_light_batch_control:
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
                    VirtualHouseUtils.INSTANCE.showTips();
                } else {
                    intent = new Intent(this, LightBatchControlActivity.class);
                    // This screen receives the mode id under the key modeId, not modelId.
                    intent.putExtra("modeId", modelId);
                    intent.putExtra("houseId", houseId);
                    startActivity(intent);
                }
                break;
            case R.id.ll_help:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("platform", "model");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Rename dialog limited to 12 ems and prefilled with the current name. A blank or
     * whitespace-only name is ignored. Otherwise the name is sent together with the checkbox's
     * current state, so renaming does not change whether the mode is on.
     */
    private void showModifyPop() {
        RenameNameDialog renameDialog = new RenameNameDialog(this, new Callback1() {
            @Override
            public void callback(int position, String positioName) {
                switch (position) {
                    case 1:
                        if (TextUtils.isEmpty(positioName.trim())) {
                            return;
                        } else {
                            if (modelOpenCb.isChecked()) {
                                updateModelBasic("1", positioName);
                            } else {
                                updateModelBasic("0", positioName);
                            }
                        }
                        break;
                }
            }
        });
        renameDialog.setMaxEms(12);
        renameDialog.setOldName(modelNameTv.getText().toString());
        renameDialog.setContent("重命名");
        renameDialog.setCancleBtn(R.string.cancel);
        renameDialog.setSureBtn(R.string.save);
        renameDialog.setCancelable(false);
        renameDialog.show();
    }

    /**
     * Rename variant of updateModelBasic. On success it posts what 149 with arg1 = 1 and the new
     * name as obj, and the handler then rewrites the title, name and both description texts.
     * Server rejection and transport failure both post 150 with a message to toast.
     */
    private void updateModelBasic(String flag, final String modelName) {
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SharedpreferencesUtil.get("userphone", ""));
        params.put("modelType", String.valueOf(model));
        params.put("flag", flag);
        params.put("houseId", houseId);
        params.put("modelId", modelId);
        params.put("modelName", modelName);
        util.requestPostByAsynewApi("scene/houseScene/updateModelBasic?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateModelBasic", "ShareDeviceActivity onSuccess()" + respone);
                ModelOpenEntity entity = JSON.parseObject(respone, ModelOpenEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 149;
                    message.obj = modelName;
                    message.arg1 = 1;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 150;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messagess = Message.obtain();
                messagess.what = 150;
                messagess.obj = message;
                callBackUiThread(messagess);
            }
        });
    }

    //删除情景
    private void sceneHousesceneDelete(String controlId) {
        // Deletes the mode by sending modeId and houseId as parameters with an empty JSON body.
        // Success posts 151, which toasts, broadcasts a ChooseHomeEvent and finishes; failure
        // posts 152 for a toast. No loading dialog is shown for this request.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("modeId", controlId);
        params.put("houseId", houseId);
        util.requestPostByAsyBody("scene/houseScene/delete?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("sceneHousesceneDelete", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty;
                entty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 151;
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 152;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messagess = Message.obtain();
                messagess.what = 152;
                messagess.obj = message;
                callBackUiThread(messagess);
            }
        });
    }

    @Override
    public void callBackUiThread(Message message) {
        switch (message.what) {
            case 145:
                if (message.obj != null) {
                    // The detail is applied only when the caller passed isHaveDevice as "1"; for
                    // any other value the response is dropped and the list stays empty.
                    if (isHaveDevice.equals("1")) {
                        modelSetEntity = (NewModelSetEntity) message.obj;
                        // The switch is checked first and then cleared when the detail's flag is
                        // anything other than 1, so a missing or zero flag shows the mode as off.
                        modelOpenCb.setChecked(true);
                        if (modelSetEntity.getData() != null) {
                            if (!String.valueOf(modelSetEntity.getData().getFlag()).equals("1")) {
                                modelOpenCb.setChecked(false);
                            }
                            setViewData(modelSetEntity);
                        }
                        // Gives every entry a ziIds list describing its gateway grouping. A single
                        // entry gets its own ziId; any other entry collects the ziId of every
                        // entry with the same groupId, itself included. Example: A(group g1, z1),
                        // B(group g1, z2), C(single, z3) gives A and B [z1, z2] and C [z3]. Each
                        // entry gets its own list, and the split and combine editors work on these
                        // lists.
                        for (int index = 0; modelSetEntity.getData() != null && index < modelSetEntity.getData().getModeAiDevices().size(); index++) {
                            if (modelSetEntity.getData().getModeAiDevices().get(index).getExecType().equals("single")) {
                                List<String> ziIdEntity = new ArrayList<>();
                                ziIdEntity.add(modelSetEntity.getData().getModeAiDevices().get(index).getZiId());
                                modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(ziIdEntity);
                            } else {
                                String groupId = modelSetEntity.getData().getModeAiDevices().get(index).getGroupId();
                                List<String> ziIdEntity = new ArrayList<>();
                                for (int j = 0; j < modelSetEntity.getData().getModeAiDevices().size(); j++) {
                                    // getGroupId is called on every entry, including single ones,
                                    // so every entry in the detail is expected to carry a non-null
                                    // groupId whenever any group entry exists.
                                    if (modelSetEntity.getData().getModeAiDevices().get(j).getGroupId().equals(groupId)) {
                                        ziIdEntity.add(modelSetEntity.getData().getModeAiDevices().get(j).getZiId());
                                    }
                                }
                                modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(ziIdEntity);
                            }
                        }
                    }
                }
                break;
            // Failure of updateModelBasic in either form: dismiss the loader and toast the server
            // or transport message.
            case 150:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) message.obj);
                break;
            case 149:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // arg1 tells the two updateModelBasic variants apart. 1 carries the new name as a
                // String; 0 carries the ModelOpenEntity, whose obj flag decides whether the device
                // list is shown.
                if (message.arg1 == 1) {
                    String modelName = (String) message.obj;
                    modelNameTv.setText(modelName);
                    mTitleView.setHead(modelName);
                    tvDeclare.setText("触发“" +modelName+"”后，执行以下动作");
                    tv_1.setText("触发“" +modelName+"”后，所要");
                } else {
                    ModelOpenEntity entity = (ModelOpenEntity) message.obj;
                    if (entity.getObj() != null) {
                        if (entity.getObj().getFlag() == 1) {
                            mListView.setVisibility(View.VISIBLE);
                            mainDeclare.setVisibility(View.GONE);
                            topDecalre.setVisibility(View.VISIBLE);
                            saveModelRl.setVisibility(View.GONE);
                            rl_time_set.setVisibility(View.VISIBLE);
                            // When the mode is switched on, the detail and time are fetched again
                            // so the list is rebuilt through the normal what-145 path.
                            queryGroupModelDetail();
                            selectModelTime();
                        } else {
                            mListView.setVisibility(View.GONE);
                            mainDeclare.setVisibility(View.VISIBLE);
                            topDecalre.setVisibility(View.GONE);
                            saveModelRl.setVisibility(View.GONE);
                            rl_time_set.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            // Save succeeded, so pending edits are cleared. If the save was started from the exit
            // prompt (arg1 = 1), the screen closes after one second.
            case 147:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                isChangeAndToSave = false;
                ToastUtil.show("保存成功");
                if (message.arg1 == 1) {
                    delayFinish(1000);
                }
                break;
            // Save failed. isChangeAndToSave stays true so the edits can be saved again, but an
            // exit-prompt save still closes the screen after one second.
            case 148:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) message.obj);
                if (message.arg1 == 1) {
                    delayFinish(1000);
                }
                break;
            // Only the first time entry is used: its exec time becomes setTime and its id replaces
            // timeId. An empty list leaves both unchanged.
            case 157:
                TimeSetEntity modelEntity = (TimeSetEntity) message.obj;
                if (modelEntity.getObj().size() > 0) {
                    setTime = modelEntity.getObj().get(0).getExecTime();
                    timeId = modelEntity.getObj().get(0).getId();
                }
                break;
            // 159 and 151 share the delete-success path. The ChooseHomeEvent with "10" is posted
            // through EventBus before the delayed finish, so subscribers hear of the deletion
            // while this screen is still closing.
            case 159:
            case 151:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Delete_successful);
                EventBus.getDefault().post(new ChooseHomeEvent("10"));
                delayFinish(1000);
                break;
            // Failure codes that only need the loader dismissed and the carried String shown as a
            // toast.
            case 160:
            case 154:
            case 152:
            case 146:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) message.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the list from a loaded detail. When the mode flag is "1", the list, top description
     * and time row are shown and a new adapter is created over the detail's own device list, with
     * every group expanded. Any other flag hides the list and shows the plain description. A new
     * click listener is attached on every call, so it always refers to the newest detail passed
     * in.
     */
    private void setViewData(final NewModelSetEntity modelSetEntity) {
        mObjEntity.clear();
        mObjEntity.addAll(modelSetEntity.getData().getModeAiDevices());
        if (String.valueOf(modelSetEntity.getData().getFlag()).equals("1")) {
            if (mObjEntity != null) {
                mListView.setVisibility(View.VISIBLE);
                mainDeclare.setVisibility(View.GONE);
                topDecalre.setVisibility(View.VISIBLE);
                saveModelRl.setVisibility(View.GONE);
                rl_time_set.setVisibility(View.VISIBLE);
                // The adapter is given the detail's list, not mObjEntity, but both hold the same
                // beans, so edits made through mObjEntity appear after notifyDataSetChanged.
                mModelSetAdapter = new Model5SetAdapter(getBaseContext(), modelSetEntity.getData().getModeAiDevices());
                mListView.setAdapter(mModelSetAdapter);
                for (int i = 0; i < mModelSetAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                // Row events arrive with UiType as the action. 0 ticks or unticks a control, 1
                // flips its command, 2 reports the device offline, 3 splits or combines gateway
                // groups, 4 collapses or expands a group, and 5 opens the value editor. flag
                // carries the new state, and id carries the ziId involved in grouping actions.
                mModelSetAdapter.setmOnExpandItemClickListener(new OnExbandItemClickListener() {
                    @Override
                    public void onClick(View view, final int group, int child, int UiType, final int flag, final String id) {
                        // The control is looked up by group and child for every UiType before the
                        // switch, so the child index must be valid for the group even for events
                        // that do not use the control.
                        NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean settingsBean = mObjEntity.get(group).getControls().get(child);
                        switch (UiType) {
                            case 0:
                                isChangeAndToSave = true;
                                mTitleView.setHeadFuntionTxtAndSise16("保存");
                                if (flag == 0) {
                                    settingsBean.setOpenFlag(0);
                                } else {
                                    // For the listed device types, and for type 047 when its
                                    // deviceModel is "1", a tick needs confirmation. openFlag
                                    // becomes 1 only in the dialog's confirm branch, and other
                                    // types are ticked at once.
                                    switch (settingsBean.getDeviceType()) {
                                        case "003":
                                        case "004":
                                        case "005":
                                        case "006":
                                        case "017":
                                        case "028":
                                        case "029":
                                            showRedChooseDialog(group, child);
                                            break;
                                        case "047":
                                            if (settingsBean.getDeviceModel().equals("1")) {
                                                showRedChooseDialog(group, child);
                                            } else {
                                                settingsBean.setOpenFlag(1);
                                            }
                                            break;
                                        default:
                                            settingsBean.setOpenFlag(1);
                                            break;
                                    }
                                }

                                break;
                            case 1:
                                isChangeAndToSave = true;
                                mTitleView.setHeadFuntionTxtAndSise16("保存");
                                // cmdType is set to the opposite of flag: flag 0 stores "1" and
                                // any other flag stores "0".
                                if (flag == 0) {
                                    settingsBean.setCmdType("1");
                                } else {
                                    settingsBean.setCmdType("0");
                                }
                                break;
                            case 2:
                                ToastUtil.show("设备已离线");
                                break;
                            case 3:
                                // flag 0 means split. Clicking a single entry does nothing.
                                // Otherwise every entry is visited: the clicked one becomes single
                                // [id], single entries keep [own ziId], and group entries holding
                                // id with more than one member drop it, turning single if one
                                // member is left. Example: three entries each [z1, z2, z3], split
                                // z1 at entry 0: entry 0 becomes single [z1], entries 1 and 2
                                // become [z2, z3] and stay group.
                                if (flag == 0) {
                                    if (modelSetEntity.getData().getModeAiDevices().get(group).getExecType().equals("single")) {
                                        return;
                                    } else {
                                        isChangeAndToSave = true;
                                        mTitleView.setHeadFuntionTxtAndSise16("保存");
                                        isChangeCombination = true;
                                        for (int index = 0; index < modelSetEntity.getData().getModeAiDevices().size(); index++) {
                                            String execType = modelSetEntity.getData().getModeAiDevices().get(index).getExecType();
                                            String ziId = modelSetEntity.getData().getModeAiDevices().get(index).getZiId();
                                            List<String> ziIdEntity = modelSetEntity.getData().getModeAiDevices().get(index).getZiIds();
                                            if (index == group) {
                                                modelSetEntity.getData().getModeAiDevices().get(index).setExecType("single");
                                                List<String> ziIdList = new ArrayList<>();
                                                ziIdList.add(id);
                                                modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(ziIdList);
                                                //拆单
                                            } else {
                                                if (execType.equals("single")) {
                                                    modelSetEntity.getData().getModeAiDevices().get(index).setExecType("single");
                                                    List<String> ziIdList = new ArrayList<>();
                                                    ziIdList.add(ziId);
                                                    modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(ziIdList);
                                                    //木变化
                                                } else {
                                                    // Group entries without id, or with only one member,
                                                    // are left as they are, but are still written back
                                                    // as group.
                                                    if (ziIdEntity.size() > 1 && ziIdEntity.contains(id)) {
                                                        ziIdEntity.remove(id);
                                                        if (ziIdEntity.size() == 1) {
                                                            modelSetEntity.getData().getModeAiDevices().get(index).setExecType("single");
                                                            modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(ziIdEntity);
                                                        } else {
                                                            modelSetEntity.getData().getModeAiDevices().get(index).setExecType("group");
                                                            modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(ziIdEntity);
                                                        }
                                                    } else {
                                                        modelSetEntity.getData().getModeAiDevices().get(index).setExecType("group");
                                                        modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(ziIdEntity);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Other flags open the combine dialog. entityList offers every
                                    // entry, and ziIdEntity preselects the entries whose current
                                    // ziIds contain id, so the clicked entry's present group
                                    // starts out checked.
                                    List<BaseModelEntity.DataBean> ziIdEntity = new ArrayList<>();
                                    List<BaseModelEntity.DataBean> entityList = new ArrayList<>();
                                    for (int index = 0; index < modelSetEntity.getData().getModeAiDevices().size(); index++) {
                                        BaseModelEntity.DataBean entity = new BaseModelEntity.DataBean();
                                        entity.setAddressName(modelSetEntity.getData().getModeAiDevices().get(index).getAddressName());
                                        entity.setGatewayName(modelSetEntity.getData().getModeAiDevices().get(index).getGatewayName());
                                        entity.setZiId(modelSetEntity.getData().getModeAiDevices().get(index).getZiId());
                                        entityList.add(entity);
                                        if (modelSetEntity.getData().getModeAiDevices().get(index).getZiIds().contains(id)) {
                                            BaseModelEntity.DataBean finalEntity = new BaseModelEntity.DataBean();
                                            finalEntity.setAddressName(modelSetEntity.getData().getModeAiDevices().get(index).getAddressName());
                                            finalEntity.setGatewayName(modelSetEntity.getData().getModeAiDevices().get(index).getGatewayName());
                                            finalEntity.setZiId(modelSetEntity.getData().getModeAiDevices().get(index).getZiId());
                                            ziIdEntity.add(finalEntity);
                                        }
                                    }
                                    // On confirm, the checked ziIds become one new group. Every
                                    // checked entry gets execType group and the same list
                                    // instance. Every other entry has those ids removed from its
                                    // own list and becomes single when one or no members remain.
                                    // Example: z1 single [z1], z2 and z3 group [z2, z3]; checking
                                    // z1 and z2 gives both [z1, z2] as group, and z3 becomes
                                    // single [z3].
                                    CombinationBindDialog dialog = new CombinationBindDialog(ModelNewDetailActivity.this, entityList, ziIdEntity, new Callback2() {
                                        @Override
                                        public void callback(int position, List<BaseModelEntity.DataBean> ziIdEntity) {
                                            switch (position) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    List<String> finalZiIdEntity = new ArrayList<>();
                                                    for (int index = 0; index < ziIdEntity.size(); index++) {
                                                        finalZiIdEntity.add(ziIdEntity.get(index).getZiId());
                                                    }
                                                    isChangeAndToSave = true;
                                                    mTitleView.setHeadFuntionTxtAndSise16("保存");
                                                    isChangeCombination = true;
                                                    for (int index = 0; index < modelSetEntity.getData().getModeAiDevices().size(); index++) {
                                                        String execType = modelSetEntity.getData().getModeAiDevices().get(index).getExecType();
                                                        String ziId = modelSetEntity.getData().getModeAiDevices().get(index).getZiId();
                                                        List<String> ziIdEntityList = modelSetEntity.getData().getModeAiDevices().get(index).getZiIds();
                                                        if (finalZiIdEntity.contains(ziId)) {
                                                            modelSetEntity.getData().getModeAiDevices().get(index).setExecType("group");
                                                            modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(finalZiIdEntity);
                                                        } else {
                                                            for (int j = 0; j < finalZiIdEntity.size(); j++) {
                                                                if (ziIdEntityList.contains(finalZiIdEntity.get(j))) {
                                                                    ziIdEntityList.remove(finalZiIdEntity.get(j));
                                                                }
                                                            }
                                                            if (ziIdEntityList.size() > 1) {
                                                                modelSetEntity.getData().getModeAiDevices().get(index).setExecType("group");
                                                            } else {
                                                                modelSetEntity.getData().getModeAiDevices().get(index).setExecType("single");
                                                            }
                                                            modelSetEntity.getData().getModeAiDevices().get(index).setZiIds(ziIdEntityList);
                                                        }
                                                    }
                                                    // This refresh covers the dialog path, because the
                                                    // combine is applied only when the dialog confirms,
                                                    // after the immediate refresh below has already run.
                                                    mModelSetAdapter.notifyDataSetChanged();
                                                    break;

                                            }
                                        }

                                    });
                                    dialog.setContent("选择需要组合的网关");
                                    dialog.setCancleBtn(R.string.cancel);
                                    dialog.setSureBtn(R.string.sure);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                                // Refreshes right away. For a split the changes are already made;
                                // for the combine path nothing has changed yet when this runs.
                                mModelSetAdapter.notifyDataSetChanged();
                                break;
                            case 4:
                                if (flag == 0) {
                                    // Expansion is driven by the row's flag rather than the list's
                                    // own state: 0 collapses and anything else expands.
                                    mListView.collapseGroup(group);
                                } else {
                                    mListView.expandGroup(group);
                                }
                                break;
                            case 5:

                                // Opens the value editor for one control's settings list. On
                                // confirm the values are written into the live setting beans and a
                                // batch save is sent immediately with falg 0, so value edits are
                                // stored without the title save and isChangeAndToSave is not set.
                                List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> settingsList = settingsBean.getSettings();
                                String deviceType = settingsBean.getDeviceType();
                                String deviceModel = settingsBean.getDeviceModel();
                                String settingsId = settingsBean.getId();
                                ConfirmValueDialog dialog = new ConfirmValueDialog(ModelNewDetailActivity.this, settingsList, deviceType, deviceModel, new Callback4() {
                                    @Override
                                    public void callback(int position, String temperature, String mode, List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> functions) {
                                        switch (position) {
                                            case 0:
                                                break;
                                            case 1:
                                                // Each setting is matched by name. power, mode,
                                                // effect, function and poweroff take the mode value.
                                                // temperature, brightness and any unlisted name take
                                                // the temperature value, plus the label of the first
                                                // functions entry when that label is non-null.
                                                // airdrying, disinfect and stoving copy the value of
                                                // the functions entry with the same name.
                                                for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean item : settingsList) {
                                                    switch (item.getName()) {
                                                        case "power":
                                                            item.setValue(mode);
                                                            break;
                                                        case "temperature":
                                                            item.setValue(temperature);
                                                            // functions.get(0) is read for temperature-style
                                                            // settings, so the dialog must return at least one
                                                            // function entry for them.
                                                            if (functions.get(0).getLabel() != null) {
                                                                item.setLabel(functions.get(0).getLabel());
                                                            }
                                                            break;
                                                        case "mode":
                                                            item.setValue(mode);
                                                            break;
                                                        case "effect":
                                                            item.setValue(mode);
                                                            break;
                                                        case "function":
                                                            item.setValue(mode);
                                                            break;
                                                        // brightness shares the default branch, so it is
                                                        // handled exactly like any name not listed.
                                                        case "brightness":
                                                        default:
                                                            item.setValue(temperature);
                                                            if (functions.get(0).getLabel() != null) {
                                                                item.setLabel(functions.get(0).getLabel());
                                                            }
                                                            break;
                                                        case "airdrying":
                                                            for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean entity : functions) {
                                                                if (entity.getName().equals("airdrying")) {
                                                                    item.setValue(entity.getValue());
                                                                }
                                                            }
                                                            break;
                                                        case "disinfect":
                                                            for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean entity : functions) {
                                                                if (entity.getName().equals("disinfect")) {
                                                                    item.setValue(entity.getValue());
                                                                }
                                                            }
                                                            break;
                                                        case "stoving":
                                                            for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean entity : functions) {
                                                                if (entity.getName().equals("stoving")) {
                                                                    item.setValue(entity.getValue());
                                                                }
                                                            }
                                                            break;
                                                        case "poweroff":
                                                            item.setValue(mode);
                                                            break;
                                                    }
                                                }
                                                mModelSetAdapter.notifyDataSetChanged();
                                                batchUpdateModelControl(0);
                                                break;
                                        }
                                    }
                                });
                                // Title and content depend on deviceType. Types not listed keep
                                // the dialog's own defaults and still get the cancel and save
                                // buttons below.
                                switch (deviceType) {
                                    case "001":
                                    case "040":
                                        dialog.setTopTxt("空调温度设置");
                                        dialog.setContent("温度");
                                        break;
                                    case "053":
                                        dialog.setTopTxt("开关设置");
                                        dialog.setFunction("状态");
                                        break;
                                    case "008":
                                        dialog.setTopTxt("灯光设置");
                                        // For type 008 the content label follows the first
                                        // setting's label, which must therefore be non-null.
                                        if (settingsList.get(0).getLabel().equals("色温")) {
                                            dialog.setContent("色温");
                                        } else {
                                            dialog.setContent("亮度");
                                        }
                                        break;
                                    case "047":
                                        dialog.setTopTxt("颜色效果设置");
                                        dialog.setContent("");
                                        break;
                                    case "058":
                                        dialog.setTopTxt("模式设置");
                                        dialog.setContent("");
                                        break;
                                    case "009":
                                        // For type 009, subType "1" selects the first of the two
                                        // titles; any other subType selects the second. subType
                                        // must be non-null.
                                        if (settingsBean.getSubType().equals("1")) {
                                            dialog.setTopTxt("纱帘设置");
                                        } else {
                                            dialog.setTopTxt("窗帘设置");
                                        }
                                        dialog.setContent("打开");
                                        break;
                                    case "019":
                                        dialog.setTopTxt("晾衣机功能设置");
                                        dialog.setFunction("功能");
                                        break;
                                }
                                dialog.setCancleBtn(R.string.cancel);
                                dialog.setSureBtn(R.string.save);
                                dialog.setCancelable(false);
                                dialog.show();
                                break;
                        }
                    }
                });
            } else {
                mListView.setVisibility(View.GONE);
                mainDeclare.setVisibility(View.VISIBLE);
                topDecalre.setVisibility(View.GONE);
                saveModelRl.setVisibility(View.GONE);
                rl_time_set.setVisibility(View.GONE);
            }
        } else {
            // The mode is off (flag not "1"), so only the plain description is shown and the list,
            // top description and time row are hidden.
            mListView.setVisibility(View.GONE);
            mainDeclare.setVisibility(View.VISIBLE);
            topDecalre.setVisibility(View.GONE);
            saveModelRl.setVisibility(View.GONE);
            rl_time_set.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms ticking a control of one of the flagged types. Cancel stores openFlag 0 and
     * refreshes so the row redraws from the bean; confirm stores 1. The dialog uses
     * UniKongApp.getActivity() as its context rather than this activity.
     */
    private void showRedChooseDialog(final int group, final int child) {
        ConfirmDialog dialog = new ConfirmDialog(UniKongApp.getActivity(), new Callback() {
            @Override
            public void callback(int position) {
                switch (position) {
                    case 0:
                        mObjEntity.get(group).getControls().get(child).setOpenFlag(0);
                        mModelSetAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        mObjEntity.get(group).getControls().get(child).setOpenFlag(1);
                        break;
                }
            }
        });
        dialog.setContent("执行时系统可能会反向控制电器，请再次确认是否勾选？");
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds one ModelOperationEntity per setting: mode settings take the mode value, all others
     * the temperature value, each tagged with the control id. The list is posted as a JSON body
     * with no query parameters. The response flag is parsed, and failures are ignored.
     */
    private void setControlOperation(List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> settingsList, String id, String temperature, String mode) {
        List<ModelOperationEntity> entityList = new ArrayList<>();
        for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean item : settingsList) {
            switch (item.getName()) {
                case "mode":
                    ModelOperationEntity operationMode = new ModelOperationEntity();
                    operationMode.setModeControlId(id);
                    operationMode.setId(item.getId());
                    operationMode.setName(item.getName());
                    operationMode.setValue(mode);
                    entityList.add(operationMode);
                    break;
                default:
                    ModelOperationEntity entity = new ModelOperationEntity();
                    entity.setModeControlId(id);
                    entity.setId(item.getId());
                    entity.setName(item.getName());
                    entity.setValue(temperature);
                    entityList.add(entity);
                    break;
            }
        }
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> param = new HashMap<String, Object>();
        util.requestPostByAsyBody("scene/houseScene/setControlOperation?", param, JSONObject.toJSONString(entityList), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("setControlOperation", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                int flag = simpleEntty.getFlag();
            }

            @Override
            public void onFail(String message) {

            }
        });

    }


    /**
     * Saves the whole edited detail in one request. falg 0 keeps the screen open, and 1 (from the
     * exit prompt) closes it after the result, whether it succeeded or failed. The payload is
     * built before the loader is shown; houseId and modelId travel as parameters and the converted
     * entity as the JSON body.
     */
    private void batchUpdateModelControl(final int falg) {

        ModelChangeEntity data = reConvertList(modelSetEntity.getData());
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> param = new HashMap<>();
        param.put("houseId", houseId);
        param.put("modelId", modelId);
        util.requestPostByAsyBody("scene/houseScene/batchUpdateGroupModeControl?", param, JSONObject.toJSONString(data), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("batchUpdateModelControl", "ShareDeviceActivity onSuccess()" + respone);
                DeviceAllEntity obearList;
                obearList = JSON.parseObject(respone, DeviceAllEntity.class);
                if (1 == obearList.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 147;
                    message.arg1 = falg;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 148;
                    message.obj = obearList.getMsg();
                    message.arg1 = falg;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messagess = Message.obtain();
                messagess.what = 148;
                messagess.obj = message;
                messagess.arg1 = falg;
                callBackUiThread(messagess);
            }
        });
    }

    /**
     * Converts the live detail into the save payload and changes it along the way: deviceId is
     * overwritten with conndeviceId, and some "100" values are rewritten. Only controls with
     * openFlag 1 are sent, so unticked controls are left out. Grouping entries are built only
     * while isChangeCombination is true, with groupId blanked and gatewayIds set to the same ziIds
     * list.
     */
    private ModelChangeEntity reConvertList(NewModelSetEntity.DataBean modelSetEntity) {
        ModelChangeEntity data = new ModelChangeEntity();
        List<ModelChangeEntity.ModeAiDevicesBean> modeAiDevices = new ArrayList<>();
        List<ModelChangeEntity.ModeControlsBean> modeControls = new ArrayList<>();

        for (int index = 0; index < modelSetEntity.getModeAiDevices().size(); index++) {
            if (isChangeCombination) {
                ModelChangeEntity.ModeAiDevicesBean aiDevicesEntity = new ModelChangeEntity.ModeAiDevicesBean();
                aiDevicesEntity.setZiIds(modelSetEntity.getModeAiDevices().get(index).getZiIds());
                aiDevicesEntity.setGatewayIds(modelSetEntity.getModeAiDevices().get(index).getZiIds());
                aiDevicesEntity.setExecType(modelSetEntity.getModeAiDevices().get(index).getExecType());
                aiDevicesEntity.setGroupName(modelSetEntity.getModeAiDevices().get(index).getGroupName());
                aiDevicesEntity.setGroupId("");
                // Skipping duplicates depends on ModeAiDevicesBean.equals, because entries of one
                // group carry identical ziIds, execType and name.
                if (!modeAiDevices.contains(aiDevicesEntity)) {
                    modeAiDevices.add(aiDevicesEntity);
                }
            }
            for (int index1 = 0; index1 < modelSetEntity.getModeAiDevices().get(index).getControls().size(); index1++) {
                if (modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getOpenFlag() == 1) {
                    // Copies conndeviceId into deviceId on the live bean first, so the payload,
                    // and any later save, carries that value as the device id.
                    modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).setDeviceId(modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getConndeviceId());
                    ModelChangeEntity.ModeControlsBean modeControlsBean = new ModelChangeEntity.ModeControlsBean();
                    modeControlsBean.setCmdType(modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getCmdType());
                    modeControlsBean.setDeviceId(modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getDeviceId());
                    modeControlsBean.setDeviceModel(modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getDeviceModel());
                    modeControlsBean.setDeviceType(modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getDeviceType());
                    modeControlsBean.setId(modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getId());
                    modeControlsBean.setZiId(modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getZiId());
                    for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean settingsBean : modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getSettings()) {
                        switch (settingsBean.getName()) {
                            case "mode":
                                // A mode setting with value "100" is sent as "cold". For any other
                                // setting, "100" becomes "26" on device types 001 and 040 and
                                // stays "100" otherwise. Example: a type 040 temperature of "100"
                                // is saved as "26". The rewrite is applied to the live beans, so
                                // the list shows the new value afterwards.
                                if (settingsBean.getValue().equals("100")) {
                                    settingsBean.setValue("cold");
                                }
                                break;
                            default:
                                if (settingsBean.getValue().equals("100")) {
                                    switch (modeControlsBean.getDeviceType()) {
                                        case "001":
                                        case "040":
                                            settingsBean.setValue("26");
                                            break;
                                        default:
                                            settingsBean.setValue("100");
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                    modeControlsBean.setSettings(modelSetEntity.getModeAiDevices().get(index).getControls().get(index1).getSettings());
                    modeControls.add(modeControlsBean);
                }
            }
        }
        // Without a grouping change, modeAiDevices is left unset, so the server receives controls
        // only and the existing grouping is kept.
        if (isChangeCombination) {
            data.setModeAiDevices(modeAiDevices);
        }
        data.setModeControls(modeControls);
        return data;
    }

    //查询情景/模式信息
    private void queryGroupModelDetail() {
        // In a virtual house the detail comes from VirtualHouseUtils instead of the network and is
        // adjusted per mode before display. Modes 2 and 3 set every cmdType to "0". Modes 3 and 4
        // untick controls whose name equals either of two fixed names and tick those whose name
        // contains a fixed character. The result takes the same what-145 path as server data, and
        // the lambda returns null only to satisfy the callback's return type.
        if (VirtualHouseUtils.INSTANCE.isVirtualHome()) {
            VirtualHouseUtils.INSTANCE.getVirtualSceneDetail(UniKongApp.getActivity(), (result) -> {
                NewModelSetEntity entity = JSON.parseObject(result, NewModelSetEntity.class);
                for (NewModelSetEntity.DataBean.ModeAiDevicesBean modeAiDevicesBean : entity.getData().getModeAiDevices()) {
                    for (NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean controls : modeAiDevicesBean.getControls()) {
                        if (model == 2 || model == 3) {
                            controls.setCmdType("0");
                        }
                        if (model == 4) {
                            if (controls.getDeviceName().equals("空调") || controls.getDeviceName().equals("电视")) {
                                controls.setOpenFlag(0);
                            }
                            if (controls.getDeviceName().contains("帘")) {
                                controls.setOpenFlag(1);
                            }
                        }
                        if (model == 3) {
                            if (controls.getDeviceName().equals("空调") || controls.getDeviceName().equals("电视")) {
                                controls.setOpenFlag(0);
                            }
                            if (controls.getDeviceName().contains("帘")) {
                                controls.setOpenFlag(1);
                            }
                        }
                    }
                }
                Message message = Message.obtain();
                message.what = 145;
                message.obj = entity;
                callBackUiThread(message);
                return null;
            });
        } else {
            // The server query asks for infrared devices too (showInfrared true). Flag 1 posts 145
            // with the whole entity, and anything else posts 146 with the message. The loader is
            // dismissed after dispatch only on the success path; onFail leaves it to the handler.
            initLoadDialog();
            NetWorkUtil util = NetWorkUtil.instans();
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("houseId", houseId);
            param.put("modelType", String.valueOf(model));
            param.put("modelId", modelId);
            param.put("showInfrared", "true");
            util.requestGetByAsy("scene/houseScene/queryGroupModelDetail?", param, new NetWorkUtil.ReqCallBack() {

                @Override
                public void onSuccess(String respone) {
                    NewModelSetEntity obearList;
                    obearList = JSON.parseObject(respone, NewModelSetEntity.class);
                    if (1 == obearList.getFlag()) {
                        Message message = Message.obtain();
                        message.what = 145;
                        message.obj = obearList;
                        callBackUiThread(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = 146;
                        message.obj = obearList.getMsg();
                        callBackUiThread(message);

                    }
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onFail(String message) {
                    Message messagess = Message.obtain();
                    messagess.what = 146;
                    messagess.obj = message;
                    callBackUiThread(messagess);
                }
            });
        }
    }

    //修改模式打开关闭
    private void updateModelBasic(String flag) {
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SharedpreferencesUtil.get("userphone", ""));
        params.put("modelType", String.valueOf(model));
        params.put("flag", flag);
        params.put("houseId", houseId);
        params.put("modelId", modelId);
        params.put("modelName", modelNameTv.getText().toString());
        util.requestPostByAsynewApi("scene/houseScene/updateModelBasic?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                ModelOpenEntity entity = JSON.parseObject(respone, ModelOpenEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 149;
                    message.obj = entity;
                    message.arg1 = 0;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 150;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messagess = Message.obtain();
                messagess.what = 150;
                messagess.obj = message;
                callBackUiThread(messagess);
            }
        });
    }

    //查询模式运行时间
    private void selectModelTime() {
        // Fetches the mode's run time without showing the loader. Success posts 157, which keeps
        // only the first entry's time and id; failure posts 158, which the handler ignores.
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("houseId", houseId);
        param.put("modelType", String.valueOf(model));
        param.put("modelId", modelId);
        util.requestGetByAsy("scene/houseScene/selectModelTime?", param, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectModelTime", "ShareDeviceActivity onSuccess()" + respone);
                TimeSetEntity obearList;
                obearList = JSON.parseObject(respone, TimeSetEntity.class);
                if (1 == obearList.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 157;
                    message.obj = obearList;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = obearList.getMsg();
                    callBackUiThread(message);

                }
            }

            @Override
            public void onFail(String message) {
                Message messagess = Message.obtain();
                messagess.what = 158;
                messagess.obj = message;
                callBackUiThread(messagess);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1012) {
            if (data != null) {
                if (data.getExtras().get("repeatTime") != null) {
                    if (!TextUtils.isEmpty(data.getExtras().get("repeatTime").toString().trim())) {
                        repeatTime = data.getExtras().get("repeatTime").toString().trim();
                    } else {
                        repeatTime = getString(R.string.once_time);
                    }
                }
            }
            if (data != null) {
                if (data.getExtras().get("setTime") != null) {
                    if (!TextUtils.isEmpty(data.getExtras().get("setTime").toString().trim())) {
                        setTime = data.getExtras().get("setTime").toString().trim();
                    } else {
                        setTime = "";
                    }
                }
            }
        }
    }
}
