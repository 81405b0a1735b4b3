/*
 * Confirms adding a scene panel. It reads device identifiers and a serialized data bean from the
 * launching Intent, then chooses a preview image and key count from the model and subtype. When
 * the confirm button is pressed, it posts a "subset/add" request. The result reaches
 * callBackUiThread as message code 169 on success, which opens the panel detail screen, or 170 on
 * failure, which shows a toast. The subtype and body fields are set in initView, and subsetAdd
 * sends whatever they hold.
 */
package com.mivoria.z1.version5.curtainandWindow;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.ybl.panel.YblPanelDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class PanelTestAndAddActivity extends BaseActivity {

    private ImageView lightClickPic;
    private LinearLayout ll_try_again;
    private TitleView mTitleView;
    private Button sureBtn;
    private String ziId;
    private String deviceModel;
    private String deviceType;
    private String addressTypeCode;
    private LoadingDialog mLoadingDialog;
    /**
     * Starts empty and is overwritten with the raw "subtype" extra. For known models, "0" becomes
     * "4" and "1" becomes "6"; any other value is sent unchanged.
     */
    private String subtype="";
    /**
     * JSON form of the intent's data bean, with its device count updated. It is assigned only when
     * the model and subtype match a case in initView and stays null otherwise.
     */
    private String body;

    /**
     * One dialog instance is reused across repeated requests. Both outcomes in callBackUiThread
     * dismiss it.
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
        setContentView(R.layout.activity_sure_add_panel);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes on any EventBusEntity, whatever its message. This includes the "关闭" event posted by
     * the success branch of callBackUiThread.
     */
    public void onEventMainThread(EventBusEntity msg) {
        String reciverMsg = msg.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", reciverMsg);
        finish();
    }

    private void initView() {
        // This local shadows the body field. The field only receives its JSON string inside the
        // switch below.
        BaseVersion5Entity.DataBean body= (BaseVersion5Entity.DataBean) getIntent().getSerializableExtra("body");
        // Each extra is read with toString, so every key must be present in the Intent. A missing
        // key throws NullPointerException here.
        ziId = getIntent().getExtras().get("ziId").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        addressTypeCode = getIntent().getExtras().get("addressTypeCode").toString();

        lightClickPic = (ImageView) findViewById(R.id.iv_click_light_pic);
        ll_try_again = (LinearLayout) findViewById(R.id.ll_try_again);
        sureBtn = (Button) findViewById(R.id.bt_sure_config);

        mTitleView = (TitleView) findViewById(R.id.title_sure_light);
        mTitleView.setHead("添加情景面板");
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

        // map the panel model and subtype to its key count and preview image
        subtype  =  getIntent().getExtras().get("subtype").toString();
        // Example: model "2" with subtype "1" sets subtype to "6", shows the six-key T5 image and
        // serializes the bean with deviceCount "6". Any other model or subtype leaves the image,
        // count and body field unchanged.
        switch (getIntent().getExtras().get("deviceModel").toString()){
            case   "1":
                switch (subtype){
                    case "0":
                        subtype="4";
                        lightClickPic.setImageResource(R.drawable.icon_t3_four);
                        body.setDeviceCount("4");
                        this.body= JSONObject.toJSONString(body);
                        break;
                    case "1":
                        subtype="6";
                        lightClickPic.setImageResource(R.drawable.icon_add_t3_six);
                        body.setDeviceCount("6");
                        this.body= JSONObject.toJSONString(body);
                        break;
                }
            break;
            case "2":
                switch (subtype){
                    case "0":
                        subtype="4";
                        lightClickPic.setImageResource(R.drawable.icon_t5_four);
                        body.setDeviceCount("4");
                        this.body= JSONObject.toJSONString(body);
                        break;
                    case "1":
                        subtype="6";
                        lightClickPic.setImageResource(R.drawable.icon_t5_scene_six);
                        body.setDeviceCount("6");
                        this.body= JSONObject.toJSONString(body);
                        break;
                }
                break;
        }
    }

    private void initListener() {
        // The try-again row goes through this activity's onClick, which just finishes the screen.
        ll_try_again.setOnClickListener(this);
        sureBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The request uses the subtype and body prepared in initView.
                subsetAdd();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_try_again:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {

        switch (msg.what) {
            // Success code from subsetAdd. The dialog is dismissed only if it is still showing.
            case 169:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                BaseVersion5Entity resultObj = (BaseVersion5Entity) msg.obj;

                    // Posted before the detail screen starts. Every EventBusEntity subscriber gets
                    // it, including this activity, which then finishes.
                    EventBus.getDefault().post(new EventBusEntity("关闭"));
                    Intent intent = new Intent(PanelTestAndAddActivity.this, YblPanelDetailActivity.class);
                    intent.putExtra("ziId", ziId);
                    intent.putExtra("deviceModel", deviceModel);
                    // addressTypeCode is sent under both "addressId" and "deviceAddress".
                    intent.putExtra("addressId", addressTypeCode);
                    intent.putExtra("id", resultObj.getData().getId());
                    // Passes the remapped value ("4" or "6" for known models), not the raw intent
                    // extra.
                    intent.putExtra("panelType",subtype);
                    intent.putExtra("deviceAddress", addressTypeCode);

                    intent.putExtra("from", "PanelTestAndAddActivity");
                    startActivity(intent);

                break;
            // Failure code, used both for a non-1 server flag and for a transport error.
            case 170:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // msg.obj is either the server's message or the error string from onFail.
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
    /**
     * Builds the query map from the fields set in initView and posts it with the JSON body. The
     * result is handed to callBackUiThread.
     */
    private void subsetAdd() {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("subtype", subtype);
        map.put("addressId", addressTypeCode);
        // The version parameter is added only for deviceType "018".
        if (deviceType.equals("018")) {
            map.put("version", 2);
        }
        netWorkUtil.requestPostByAsyBody("subset/add?", map,body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + result);
                BaseVersion5Entity jsonObject = JSON.parseObject(result, BaseVersion5Entity.class);
                // A flag of 1 means success and carries the whole entity, whose data id the detail
                // screen needs. Any other flag forwards only the server message.
                if (1 == jsonObject.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = jsonObject;
                    // callBackUiThread is called directly from the callback rather than posted
                    // through a Handler, so it runs on whatever thread delivers the response.
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = jsonObject.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = error;
                // Network failures reuse code 170, so the user sees the same toast path as for a
                // rejected request.
                callBackUiThread(msg);
            }
        });
    }

}
