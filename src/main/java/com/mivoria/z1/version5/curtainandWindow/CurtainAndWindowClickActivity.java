/*
 * Screen that asks the user to put a panel or curtain device into pairing mode and confirm it with
 * a checkbox, then posts a subset/study request and opens the next test screen when the response
 * succeeds. initView reads the device identifiers from the launching Intent and uses deviceType,
 * deviceModel and subtype to pick the title, instructions, picture and request body. The checkbox
 * enables the start button. The button calls subsetStudy, whose callback feeds callBackUiThread.
 * callBackUiThread either shows an error toast or forwards the identifiers and response data to
 * PanelTestAndAddActivity or CurtainAndWindowTestActivity.
 */
package com.mivoria.z1.version5.curtainandWindow;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

import java.util.HashMap;

public class CurtainAndWindowClickActivity extends BaseActivity{
    private ImageView lightClickPic;
    private CheckBox selectUnnorReveal;
    private Button nextConfig;
    private TextView lightClickDeclare,tv_first_declare,tv_second_declare;
    private TitleView mTitleView;
    /**
     * Request body for subset/study. It stays "{}" unless deviceType is 018 with deviceModel 1 or
     * 2 and subtype 0 or 1, which sets deviceCount to 4 or 6.
     */
    private String bodyMap = "{}";
    private LoadingDialog mLoadingDialog;
    /**
     * Filled from Intent extras in initView and forwarded unchanged to the next screen. subtype
     * stays "" for device types outside the switch.
     */
    private String deviceModel, deviceType, ziId, addressTypeCode, subtype = "",relatedId;
    private boolean isReAddCurtain=false;//是否为重新添加窗帘了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_window_click);
        initView();

    }

    /**
     * Any EventBus event of this type closes the screen; its message is only logged.
     */
    public void onEventMainThread(final EventBusEntity event) {
        String msg = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil",msg);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-locks the start button and clears the checkbox whenever the screen becomes visible
        // again, so returning from the next screen needs a fresh confirmation.
        if (nextConfig != null && selectUnnorReveal != null) {
            nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
            nextConfig.setClickable(false);
            nextConfig.setEnabled(false);
            selectUnnorReveal.setChecked(false);
        }
    }

    private void initView() {
        // The flag turns true whenever the extra key exists, whatever its value, and relatedId is
        // then required. A missing addressId, deviceModel, deviceType or ziId extra throws a
        // NullPointerException at toString.
        if ( getIntent().getExtras().get("isReAddCurtain") != null) {
            isReAddCurtain = true;
            relatedId = getIntent().getExtras().get("relatedId").toString();
        }
        addressTypeCode = getIntent().getExtras().get("addressId").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        ziId = getIntent().getExtras().get("ziId").toString();
        lightClickPic = (ImageView) findViewById(R.id.iv_click_light_pic);
        tv_first_declare = (TextView) findViewById(R.id.tv_first_declare);
        tv_second_declare = (TextView) findViewById(R.id.tv_second_declare);
        lightClickDeclare = (TextView) findViewById(R.id.tv_click_light_three);
        selectUnnorReveal = (CheckBox) findViewById(R.id.iv_select_unnor_reveal);
        // The checkbox click reaches onClick, which switches the start button on and off.
        selectUnnorReveal.setOnClickListener(this);
        nextConfig = (Button) findViewById(R.id.bt_start_config);
        // This listener is replaced at once by the NoDoubleClickListener below, so the button's
        // clicks only ever reach subsetStudy.
        nextConfig.setOnClickListener(this);
        // The button starts disabled until the checkbox is ticked.
        nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
        nextConfig.setClickable(false);
        nextConfig.setEnabled(false);
        nextConfig.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                subsetStudy();
            }
        });
        mTitleView = (TitleView) findViewById(R.id.title_light_learn);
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
        // Picks the title, instructions, image and subtype per device type. An unmatched type
        // leaves the layout defaults, subtype "" and bodyMap "{}".
        switch (deviceType) {
            case "021":
                // For 021 subtype is fixed to "2" and not read from the extras.
                subtype = "2";
                mTitleView.setHead("添加智能面板");
                tv_first_declare.setText("请选择要添加的智能面板");
                tv_second_declare.setText("长按智能面板上的任意按钮约3秒");
                switch (deviceModel) {
                    case "1":
                        lightClickPic.setImageResource(R.drawable.pic_t5_three);
                        break;
                    default:
                        break;
                }
                break;
            case "009":
                // 009 and 018 need a subtype extra; without it toString throws.
                subtype = getIntent().getExtras().get("subtype").toString();
                mTitleView.setHead("添加智能面板");
                tv_first_declare.setText("请选择要添加的智能面板");
                tv_second_declare.setText("长按智能面板的任意按钮约3秒");
                switch (deviceModel) {
                    case "3":
                        tv_second_declare.setText("3秒内快速点击面板的任意按钮三次以上，然后长按面板约3秒；");
                        lightClickPic.setImageResource(R.drawable.pic_t5_three);
                        break;
                    case "4":
                        tv_second_declare.setText("3秒内快速点击面板的任意按钮三次以上，然后长按面板约3秒；");
                        lightClickPic.setImageResource(R.drawable.icon_t5_four);
                        break;
                    default:
                        break;
                }
                break;
            case "018": //情景面板
                mTitleView.setHead("添加情景面板");
                tv_first_declare.setText("请选择要添加的情景面板");
                tv_second_declare.setText("长按情景面板上的任意按钮约3秒");
                subtype = getIntent().getExtras().get("subtype").toString();
                // This local shadows the field but reads the same extra, so both hold the same
                // value.
                String deviceModel= getIntent().getExtras().get("deviceModel").toString();
                switch (deviceModel) {
                    case "2":
                        tv_second_declare.setText("3秒内快速点击面板的任意按钮三次以上，然后长按面板约3秒；");
                        // Example: deviceModel "2" with subtype "1" shows pic_t5_six and sets
                        // bodyMap to {"deviceCount":6}. Any other subtype keeps the previous image
                        // and "{}".
                        switch (subtype) {
                            case "0":
                                lightClickPic.setImageResource(R.drawable.pic_t5_four);
                                bodyMap = " {\"deviceCount\":4}";
                                break;
                            case "1":
                                lightClickPic.setImageResource(R.drawable.pic_t5_six);
                                bodyMap = " {\"deviceCount\":6}";
                                break;
                            default:
                                break;
                        }
                        break;
                    // Model 1 keeps the generic long-press instruction and only swaps the picture
                    // and device count.
                    case "1":
                        switch (subtype) {
                            case "0":
                                lightClickPic.setImageResource(R.drawable.pic_add_t3_four);
                                bodyMap = " {\"deviceCount\":4}";
                                break;
                            case "1":
                                lightClickPic.setImageResource(R.drawable.pic_add_t3_six);
                                bodyMap = " {\"deviceCount\":6}";
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Checked state enables and colours the start button; unchecked greys it out and disables
        // it again.
        if (v.getId() == R.id.iv_select_unnor_reveal) {
            if (selectUnnorReveal.isChecked()) {
                nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_5dp));
                nextConfig.setClickable(true);
                nextConfig.setEnabled(true);
            } else {
                nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
                nextConfig.setClickable(false);
                nextConfig.setEnabled(false);
            }
            return;
        }
    }

    /**
     * Creates one dialog lazily and reuses it on later requests. It is dismissed in
     * callBackUiThread.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    @Override
    public void callBackUiThread(Message msg) {
        // 170 and 174 carry a String message for a toast. 169 carries the parsed
        // BaseVersion5Entity.
        switch (msg.what){
            case 174:
            case 170:
                // Dismiss is guarded because the dialog may never have been created or may already
                // be closed.
                if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String)msg.obj);
                break;
            case 169:
                if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                BaseVersion5Entity obj = (BaseVersion5Entity)msg.obj;
                Intent intent = null;
                // Panel type 018 goes to PanelTestAndAddActivity; every other type goes to
                // CurtainAndWindowTestActivity.
                if (deviceType.equals("018")) {
                    intent = new Intent(this,PanelTestAndAddActivity.class);
                } else {
                    intent = new Intent(this,CurtainAndWindowTestActivity.class);
                }
                intent.putExtra("deviceModel",deviceModel);
                intent.putExtra("deviceType",deviceType);
                intent.putExtra("ziId",ziId);
                intent.putExtra("subtype",subtype);
                // The value read from the addressId extra is forwarded under the key
                // addressTypeCode.
                intent.putExtra("addressTypeCode",addressTypeCode);
                intent.putExtra("isReAddCurtain",isReAddCurtain);
                // relatedId is only set when re-adding, matching how initView reads it.
                if ( isReAddCurtain ) {
                    intent.putExtra("relatedId",relatedId);
                }
                Bundle bundle = new Bundle();
                // The response's data object goes into the extras as a Serializable named body.
                // The screen is not finished here, so onResume re-locks the button when the user
                // comes back.
                bundle.putSerializable("body",obj.getData());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void subsetStudy() {
        initLoadDialog();
        // Sends deviceModel, deviceType and ziId as parameters and bodyMap as the raw body. These
        // fields must already be set by initView.
        NetWorkUtil.instans().requestPostByAsyBody("subset/study?", new HashMap<String, Object>() {{
            put("deviceModel", deviceModel);
            put("deviceType", deviceType);
            put("ziId", ziId);
        }}, bodyMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetStudy", "ShareDeviceActivity onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Only a flag of exactly 1 counts as success. Any other flag shows the server's
                // msg text through the 170 branch.
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 169;
                    message.obj = entity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(170);
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                // Network failures reuse the 170 path, so they appear as a toast with the failure
                // text and close the loading dialog.
                Message message1 = getHandler().obtainMessage(170);
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

}
