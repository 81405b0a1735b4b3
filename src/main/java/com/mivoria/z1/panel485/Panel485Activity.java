/*
 * Shows one converter device: loads its details from the server, lists the sub-devices attached to
 * its address numbers, and lets the user switch the backlight, rename, move or delete it, or add a
 * child device. Every request (subsetGetDetail, subsetControl, subsetModify, subsetDelete) reports
 * back by building a Message whose what code selects a branch in callBackUiThread, which updates
 * the views. Details are fetched again on every onResume and on any EventBusEntity event, so
 * returning from the add or room screens refreshes the list. The launching Intent must carry "id",
 * "ziId" and "deviceModel" extras, because their values are read with toString() without a null
 * check.
 */
package com.mivoria.z1.panel485;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEvent;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNextDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.ModifyRoomActivity;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Panel485Activity extends BaseActivity {

    private CheckBox mCheckBox;
    private TextView deleteTv;
    private TitleView mTitleView;
    private RecyclerView verticalRecyclerView;
    private ImageView safeImage;
    private TextView safeTypeName,safeTypeNameM;
    private TextView tv_local_stage;
    private LoadingDialog mLoadingDialog;
    private TextView devicePositionTv;
    private Button bt_add;

    private RelativeLayout devicePositionRl,panelNameRl;
    /**
     * Set to true once the user confirms deletion in the dialog.
     */
    private boolean isDelete = false;
    private AddressNoAdapter mVerticalAdapter;
    /**
     * Backing list shared with mVerticalAdapter; it is cleared and refilled in place so the
     * adapter keeps the same reference.
     */
    private List<SafeVoiceEntity.DataBean.AddressNoInfoListBean> addressNoInfoListBeans = new ArrayList<>();
    /**
     * code, deviceId and addressId come from the detail response's target and are forwarded to the
     * add and room screens; addressId stays "1" until the first detail load or a room change.
     */
    private String code="";
    private String deviceId="";
    /**
     * Address numbers already in use, rebuilt on each detail load and passed to the set-code
     * screen as "codeList".
     */
    private ArrayList<String> codeList = new ArrayList<>();
    private String addressId="1";
    private String deviceModel;
    /**
     * Shown name; replaced by the "deviceName" extra if present and by a successful rename.
     */
    private String deviceNameM="485转换器";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_panel_485);
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        subsetGetDetail();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs the event text and posts a Message with what code 200 to callBackUiThread; the event's
     * contents are not used further.
     */
    public void onEventMainThread(SafeVoiceEvent event){
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msg);
        Message message= Message.obtain();
        message.what = 200;
        callBackUiThread(message);
    }


    /**
     * Any EventBusEntity, whatever its contents, triggers a full detail reload.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        subsetGetDetail();
    }

    private void initView() {
        // Throws NullPointerException if the "deviceModel" extra is missing; the value is reused
        // for every request and forwarded screen.
        deviceModel=getIntent().getExtras().get("deviceModel").toString();
        bt_add = (Button) findViewById(R.id.bt_add);
        mCheckBox = (CheckBox) findViewById(R.id.cb_bg_light);
        deleteTv = (TextView) findViewById(R.id.btn_exit);
        tv_local_stage = (TextView) findViewById(R.id.tv_local_stage);
        verticalRecyclerView = (RecyclerView) findViewById(R.id.vertical_RecyclerView);
        safeImage = (ImageView) findViewById(R.id.iv_safe_image);
        safeTypeName = (TextView) findViewById(R.id.iv_safe_name);
        safeTypeNameM = (TextView) findViewById(R.id.tv_panel_name);
        devicePositionTv = (TextView) findViewById(R.id.tv_device_address);

        devicePositionRl=(RelativeLayout)findViewById(R.id.rl_device_position);
        panelNameRl=(RelativeLayout)findViewById(R.id.rl_panel_name);
        mTitleView = (TitleView) findViewById(R.id.title_safe_detail);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setHead("485转换器");
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setHeadFuntion(R.drawable.icon_nav_add_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                toAddChildDevice();
            }

            @Override
            public void onFunctionText() {

            }
        });

        // The layout manager is set vertical and the view marked fixed-size, so adapter changes do
        // not resize the RecyclerView itself.
        mVerticalAdapter = new AddressNoAdapter(this, addressNoInfoListBeans);
        RecyclerViewNoBugLinearLayoutManager linearLayoutM = new RecyclerViewNoBugLinearLayoutManager(this);
        linearLayoutM.setOrientation(LinearLayoutManager.VERTICAL);
        verticalRecyclerView.setHasFixedSize(true);
        verticalRecyclerView.setLayoutManager(linearLayoutM);
        verticalRecyclerView.setAdapter(mVerticalAdapter);

        // Model "1" gets its own image; other models keep the layout's default.
        if (deviceModel.equals("1")) {
            safeImage.setImageResource(R.drawable.icon_485_12v);
        }
        // Without a "deviceName" extra, the title keeps the default set above and the name labels
        // keep their layout text.
        if (getIntent().getExtras().get("deviceName")!=null) {
            deviceNameM=getIntent().getExtras().get("deviceName").toString();
            mTitleView.setHead(deviceNameM);
            safeTypeName.setText(deviceNameM);
            safeTypeNameM.setText(deviceNameM);
        }

    }

    /**
     * Opens the code-setting screen for a new child device, passing the converter's current
     * addressId as both deviceAddress and addressId, plus codeList so that screen knows which
     * address numbers are taken.
     */
    private void toAddChildDevice() {
        Intent intent = new Intent(this, Panel485SetCodeActivity.class);
        intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
        intent.putExtra("deviceType", "042");
        intent.putExtra("largeClass", "5");
        intent.putExtra("isFirst", "1");
        intent.putExtra("deviceAddress", addressId);
        intent.putExtra("plugType", "0");
        intent.putExtra("addressId", addressId);
        intent.putExtra("code", code);
        intent.putStringArrayListExtra("codeList", codeList);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceModel", deviceModel);
        startActivity(intent);
    }

    /**
     * The activity itself is the click listener; onClick separates the views by id.
     */
    private void initListener() {
        deleteTv.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        bt_add.setOnClickListener(this);
        devicePositionRl.setOnClickListener(this);
        panelNameRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Delete asks for confirmation first; the backlight switch sends its command and sets the
        // status text right away, before the server answers; the room row expects a result under
        // request code 1009, handled in onActivityResult.
        switch (v.getId()) {
            case R.id.btn_exit:
                ConfirmNextDialog dialog = new ConfirmNextDialog(this, new Callback() {
                    @Override
                    public void callback(int i) {
                        // Callback value 1 is the confirm button; any other value leaves the
                        // device untouched.
                        if (i == 1){
                            isDelete = true;
                            subsetDelete();
                        }
                    }
                });
                dialog.setTopTxt("确定是否删除？");
                dialog.setContent("是否删除？删除该设备后，连接的全部设备也会删除？");
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.sure);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.cb_bg_light:
                // isChecked() already reflects the new state at click time, so checking sends the
                // open command and unchecking sends the close command.
                if (mCheckBox.isChecked()) {
                    subsetControl("back_light_open");
                    tv_local_stage.setText("背光灯已打开");
                } else {
                    subsetControl("back_light_close");
                    tv_local_stage.setText("背光灯已关闭");
                }
                break;
            case R.id.bt_add:
                toAddChildDevice();
                break;
            case R.id.rl_device_position:
                Intent intent = new Intent(UniKongApp.getActivity(), ModifyRoomActivity.class);
                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                intent.putExtra("deviceType", "042");
                intent.putExtra("deviceModel", deviceModel);
                intent.putExtra("addressId", addressId);
                intent.putExtra("deviceId", deviceId);
                startActivityForResult(intent, 1009);
                break;
            case R.id.rl_panel_name:
                subsetModifyName();
                break;
        }
    }

    /**
     * Prefills the dialog with the current title, caps input at 12 ems, and on confirm sends the
     * name only if it is not blank after trimming; the untrimmed text is what gets sent, so " Hall
     * " stays " Hall ".
     */
    private void subsetModifyName(){
        ConfirmNameDialog dialog = new ConfirmNameDialog(this, new Callback1() {
            @Override
            public void callback(int i,String positioName) {
                if (i == 1){
                    if (TextUtils.isEmpty(positioName.trim()))
                        return;
                    subsetModify(positioName);
                }
            }
        });
        dialog.setMaxEms(12);
        dialog.setOldName(mTitleView.getHead());
        dialog.setContent("修改设备名称");
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the new name to subset/modify; on flag 1 it stores the name in deviceNameM and posts
     * code 313 so the title and both labels show it, and on network failure code 314 shows the
     * error as a toast. A reply with another flag posts nothing.
     */
    private void subsetModify(final String deviceName) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("deviceId",getIntent().getExtras().get("id").toString());
        hashMap.put("ziId",getIntent().getExtras().get("ziId").toString());
        hashMap.put("deviceModel",deviceModel);
        hashMap.put("deviceType","042");
        // The dialog already rejects blank names, so this guard only matters for other callers;
        // without it the request carries no "name" key.
        if (!TextUtils.isEmpty(deviceName))
            hashMap.put("name", deviceName);
        netWorkUtil.requestPostByAsyBody("subset/modify?", hashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify","ShareDeviceActivity onSuccess()"+respone);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(respone,BaseVersion5Entity.class);

                if ( 1 == baseVersion5Entity.getFlag()){
                    deviceNameM=deviceName;
                    Message message = Message.obtain();
                    message.what = 313;
                    message.obj = baseVersion5Entity;
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messagem = Message.obtain();
                messagem.what = 314;
                messagem.obj = message;
                callBackUiThread(messagem);
            }
        });
    }

    /**
     * Vibrates as feedback, then posts the operation key to subset/control with waitReturn and
     * sync set to "true". Only a reply whose flag is not 1, or a network failure, produces a
     * message (code 170 carrying the server or error text); success posts nothing because the
     * switch state was set before sending.
     */
    private void subsetControl(String key) {
        ShakeUtil.setShake();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("deviceId",getIntent().getExtras().get("id").toString());
        hashMap.put("ziId",getIntent().getExtras().get("ziId").toString());
        hashMap.put("deviceModel",deviceModel);
        hashMap.put("deviceType","042");
        hashMap.put("oper",key);
        hashMap.put("waitReturn","true");
        hashMap.put("sync","true");
        netWorkUtil.requestPostByAsyBody("subset/control?", hashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl","ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 != simpleEntty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messagem = Message.obtain();
                messagem.what = 170;
                messagem.obj = message;
                callBackUiThread(messagem);
            }
        });
    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards; the 192 and 298 branches
     * dismiss it only if it exists and is showing.
     */
    private void initLoadDialog() {
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(this);
        }

        mLoadingDialog.show();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Detail loaded: stores the target's code, id and addressId, shows the room name, sets
            // the backlight switch, and rebuilds the sub-device list.
            case 198:
                SafeVoiceEntity safeVoiceEntity = (SafeVoiceEntity) msg.obj;
                code=safeVoiceEntity.getData().getTarget().getCode();
                deviceId=safeVoiceEntity.getData().getTarget().getId();
                addressId=safeVoiceEntity.getData().getTarget().getAddressId();
                devicePositionTv.setText(AddressNameUtil.getAddressName(addressId));

                // Only the exact string "true" counts as on; anything else, such as "false",
                // leaves the switch unchecked.
                if (safeVoiceEntity.getData().getBackLight().equals("true")){
                    mCheckBox.setChecked(true);
                    tv_local_stage.setText("背光灯已打开");
                }else {
                    mCheckBox.setChecked(false);
                    tv_local_stage.setText("背光灯已关闭");
                }
                List<SafeVoiceEntity.DataBean.AddressNoInfoListBean>  addressNoInfoListBeansM=safeVoiceEntity.getData().getAddressNoInfoList();
                // An empty list empties codeList and the adapter's list and reveals the add button;
                // a non-empty one hides it and repopulates codeList and the adapter's list.
                if (addressNoInfoListBeansM.size()==0){
                    codeList.clear();
                    addressNoInfoListBeans.clear();
                    mVerticalAdapter.notifyDataSetChanged();
                    bt_add.setVisibility(View.VISIBLE);
                }else {
                    codeList.clear();
                    for (int i = 0; i <addressNoInfoListBeansM.size() ; i++) {
                        codeList.add(addressNoInfoListBeansM.get(i).getAddressNo());
                    }
                    // With 16 or more address numbers in use, the title's add button is hidden;
                    // for example 15 entries keep it, 16 remove it. Once hidden, a later smaller
                    // list does not bring it back here.
                    if (codeList.size()>=16){
                        mTitleView.setHeadFuntionGone();
                    }
                    bt_add.setVisibility(View.GONE);
                    addressNoInfoListBeans.clear();
                    addressNoInfoListBeans.addAll(addressNoInfoListBeansM);
                    mVerticalAdapter.notifyDataSetChanged();
                }
                break;
            // Shows a success toast, then waits 1000 ms before finishing so the toast is visible
            // first.
            case 192:
                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(R.string.Delete_successful);

                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
            // Delete failure: closes any loading dialog and shows the server message or network
            // error as a toast.
            case 298:
                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                String error = (String) msg.obj;
                ToastUtil.show(error);
                break;
            // Rename succeeded: deviceNameM was already updated in the network callback, so the
            // title and both labels just read it.
            case 313:
                mTitleView.setHead(deviceNameM);
                safeTypeName.setText(deviceNameM);
                safeTypeNameM.setText(deviceNameM);
                break;
            case 170: // the backlight refused
            case 199:
            case 314:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the room screen's request code with returned data is handled; if the result has no
        // "addressId" extra, the current room stays as it is.
        if (requestCode==1009&&data!=null){
            if (data.getExtras().get("addressId")!=null){
                addressId=data.getExtras().get("addressId").toString();
                devicePositionTv.setText(AddressNameUtil.getAddressName(addressId));
            }
        }
    }
    /**
     * Posts the device identity to subset/delete; flag 1 closes the screen right away, while any
     * other flag or a network failure goes to the 298 branch with the reason.
     */
    private void subsetDelete() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("deviceId",getIntent().getExtras().get("id").toString());
        hashMap.put("deviceModel",deviceModel);
        hashMap.put("deviceType","042");
        hashMap.put("ziId",getIntent().getExtras().get("ziId").toString());
        netWorkUtil.requestPostByAsyBody("subset/delete?", hashMap, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetDelete","ShareDeviceActivity onSuccess()"+respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);

                if ( 1 == simpleEntty.getFlag()){
                    finish();
                }else {
                    Message message = Message.obtain();
                    message.what = 298;
                    message.obj = simpleEntty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messagem = Message.obtain();
                messagem.what = 298;
                messagem.obj = message;
                callBackUiThread(messagem);
            }
        });
    }

    /**
     * Requests the device detail with a GET; flag 1 posts the parsed SafeVoiceEntity as code 198
     * for callBackUiThread to apply, and any other flag or a network failure posts code 199 with
     * the message text.
     */
    private void subsetGetDetail() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("deviceId", getIntent().getExtras().get("id").toString());
        hashMap.put("deviceModel", deviceModel);
        hashMap.put("deviceType", "042");
        hashMap.put("ziId",getIntent().getExtras().get("ziId").toString());
        netWorkUtil.requestGetByAsy("subset/getDetail?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SafeVoiceEntity safeVoiceEntity = JSON.parseObject(respone,SafeVoiceEntity.class);
                if ( 1 == safeVoiceEntity.getFlag()){
                    Message message = Message.obtain();
                    message.what = 198;
                    message.obj = safeVoiceEntity;
                    callBackUiThread(message);
                }else {
                    Message message = Message.obtain();
                    message.what = 199;
                    message.obj = safeVoiceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message messagem = Message.obtain();
                messagem.what = 199;
                messagem.obj = message;
                callBackUiThread(messagem);
            }
        });
    }


}
