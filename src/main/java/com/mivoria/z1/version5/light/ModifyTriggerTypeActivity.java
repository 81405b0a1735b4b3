/*
 * Lets the user pick a light subtype for a device, either one of eight icon codes from "0" to "7"
 * or a custom type name sent with code "254", and then save or pass on that choice. The Intent
 * extras seed the state: the current code, ziId, deviceModel and an optional deviceId. The field
 * lightType is shared by the click handler and subsetModify. When deviceId is present, the choice
 * goes to the server through subsetModify. The async reply comes back as message 71 or 72 to
 * callBackUiThread, which closes the loading dialog and shows a toast. Without deviceId, the
 * choice is handed onward or returned to the caller instead.
 */
package com.mivoria.z1.version5.light;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.ybl.panel.YblPanelStepTwoActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ModifyTriggerTypeActivity extends BaseActivity {

    private Button mButton;
    private RelativeLayout rl_light_type;
    private ImageView dengGuangIv, tongDengIv, dengDaiIv, sheDengIv, biDengIv, diaoDengIv, langDengIv, paqiIv;
    private ImageView dengGuangMark, tongDengMark, dengDaiMark, sheDengMark, biDengMark, diaoDengMark, langDengMark, paqiMark;
    /**
     * Code for the chosen subtype: "0" to "7" for the icons, "254" for a custom name. The value
     * given here is replaced by the Intent extra in initView.
     */
    private String lightType = "254";
    private String ziId;
    /**
     * Stays null when no deviceId extra is passed. The click handlers test the extra itself, not
     * this field, to pick between the server path and the local path.
     */
    private String deviceId;
    private TitleView mTitleView;
    /**
     * Created on first use and then reused, so repeated saves show the same dialog rather than
     * stacking new ones.
     */
    private LoadingDialog mLoadingDialog;

    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }


    /**
     * Finishes the screen when an event with the text "关闭" arrives; callBackUiThread posts that
     * same text after a successful save.
     */
    public void onEventMainThread(EventBusEntity entity) {
        String msg = entity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        if (msg.equals("关闭")) {
            finish();
        }
    }

    /**
     * initView must run before initListener, because the listeners are attached to views that
     * initView looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_trigger);
        initView();
        initListener();

    }

    /**
     * Read from the extras and forwarded unchanged, both in the save request and to the panel
     * step-two screen.
     */
    private String deviceModel;

    private void initView() {
        // The lightType, ziId and deviceModel extras must be present, since toString() on a
        // missing extra throws; deviceId alone is checked for null.
        lightType = getIntent().getExtras().get("lightType").toString();
        ziId = getIntent().getExtras().get("ziId").toString();
        if (getIntent().getExtras().get("deviceId") != null) {
            deviceId = getIntent().getExtras().get("deviceId").toString();
        }
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        mButton = (Button) findViewById(R.id.bt_sure_config);
        rl_light_type = (RelativeLayout) findViewById(R.id.rl_light_type);
        dengGuangIv = (ImageView) findViewById(R.id.iv_deng_guang);
        tongDengIv = (ImageView) findViewById(R.id.iv_tong_deng);
        dengDaiIv = (ImageView) findViewById(R.id.iv_deng_dai);
        sheDengIv = (ImageView) findViewById(R.id.iv_she_deng);
        biDengIv = (ImageView) findViewById(R.id.iv_bi_deng);
        diaoDengIv = (ImageView) findViewById(R.id.iv_diao_deng);
        langDengIv = (ImageView) findViewById(R.id.iv_lang_deng);
        paqiIv = (ImageView) findViewById(R.id.iv_pai_qi);

        dengGuangMark = (ImageView) findViewById(R.id.iv_deng_guang_mark);
        tongDengMark = (ImageView) findViewById(R.id.iv_tong_deng_mark);
        dengDaiMark = (ImageView) findViewById(R.id.iv_deng_dai_mark);
        sheDengMark = (ImageView) findViewById(R.id.iv_she_deng_mark);
        biDengMark = (ImageView) findViewById(R.id.iv_bi_deng_mark);
        diaoDengMark = (ImageView) findViewById(R.id.iv_diao_deng_mark);
        langDengMark = (ImageView) findViewById(R.id.iv_lang_deng_mark);
        paqiMark = (ImageView) findViewById(R.id.iv_pai_qi_mark);

        mTitleView = (TitleView) findViewById(R.id.title_type_light);
        mTitleView.setHead("修改类型");
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        // Only the back action does anything here; the function callbacks are left empty.
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onBack() {
                finish();
            }
        });

        // Shows the mark for the incoming code. Note that "1" is the dengDai mark and "2" the
        // tongDeng mark. For "254" or any other value no mark is shown, so nothing appears
        // preselected.
        switch (lightType) {
            case "0":
                dengGuangMark.setVisibility(View.VISIBLE);
                break;
            case "1":
                dengDaiMark.setVisibility(View.VISIBLE);
                break;
            case "2":
                tongDengMark.setVisibility(View.VISIBLE);
                break;
            case "3":
                sheDengMark.setVisibility(View.VISIBLE);
                break;
            case "4":
                biDengMark.setVisibility(View.VISIBLE);
                break;
            case "5":
                diaoDengMark.setVisibility(View.VISIBLE);
                break;
            case "6":
                langDengMark.setVisibility(View.VISIBLE);
                break;
            case "7":
                paqiMark.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Every icon, the confirm button and the rename row share one handler, onClick, which
     * dispatches on the view id.
     */
    private void initListener() {
        dengGuangIv.setOnClickListener(this);
        tongDengIv.setOnClickListener(this);
        dengDaiIv.setOnClickListener(this);
        sheDengIv.setOnClickListener(this);
        biDengIv.setOnClickListener(this);
        diaoDengIv.setOnClickListener(this);
        langDengIv.setOnClickListener(this);
        paqiIv.setOnClickListener(this);
        mButton.setOnClickListener(this);
        rl_light_type.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens a rename dialog; a custom name replaces the icon choice, and the dialog cannot
            // be dismissed by touching outside it.
            case R.id.rl_light_type://更改名字
                final RenameNameDialog dialog = new RenameNameDialog(this, new Callback1() {
                    @Override
                    public void callback(int code, String name) {
                        // Only code 1 acts. A name that is empty after trimming is ignored, but a
                        // valid name is used untrimmed.
                        if (code == 1) {
                            if (TextUtils.isEmpty(name.trim())) {
                                return;
                            }
                            // A custom name always goes with code "254", overriding any icon
                            // picked earlier on this screen.
                            lightType = "254";
                            // With a deviceId the name is saved at once. Otherwise the code and
                            // name are returned to the caller with result code 1009, and the
                            // screen closes.
                            if (getIntent().getExtras().get("deviceId") != null) {
                                subsetModify(name);
                            } else {
                                Intent intent = new Intent(ModifyTriggerTypeActivity.this, LightTestAndModifyActivity.class);
                                intent.putExtra("lightType", lightType);
                                intent.putExtra("lightName", name);
                                setResult(1009, intent);
                                finish();
                            }
                        }
                    }
                });
                dialog.setHintName("");
                dialog.setContent("设置设备类型名称");
                dialog.setMaxEms(10);
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.save);
                dialog.setCancelable(false);
                dialog.show();
                break;
            // Each icon click sets its code and hides every other mark, so exactly one mark is
            // visible. Nothing is saved until the confirm button is pressed.
            case R.id.iv_deng_guang:
                lightType = "0";
                dengGuangMark.setVisibility(View.VISIBLE);
                tongDengMark.setVisibility(View.GONE);
                dengDaiMark.setVisibility(View.GONE);
                sheDengMark.setVisibility(View.GONE);
                biDengMark.setVisibility(View.GONE);
                diaoDengMark.setVisibility(View.GONE);
                langDengMark.setVisibility(View.GONE);
                paqiMark.setVisibility(View.GONE);
                break;
            case R.id.iv_tong_deng:
                lightType = "2";
                dengGuangMark.setVisibility(View.GONE);
                tongDengMark.setVisibility(View.VISIBLE);
                dengDaiMark.setVisibility(View.GONE);
                sheDengMark.setVisibility(View.GONE);
                biDengMark.setVisibility(View.GONE);
                diaoDengMark.setVisibility(View.GONE);
                langDengMark.setVisibility(View.GONE);
                paqiMark.setVisibility(View.GONE);
                break;
            case R.id.iv_deng_dai:
                lightType = "1";
                dengGuangMark.setVisibility(View.GONE);
                tongDengMark.setVisibility(View.GONE);
                dengDaiMark.setVisibility(View.VISIBLE);
                sheDengMark.setVisibility(View.GONE);
                biDengMark.setVisibility(View.GONE);
                diaoDengMark.setVisibility(View.GONE);
                langDengMark.setVisibility(View.GONE);
                paqiMark.setVisibility(View.GONE);
                break;
            case R.id.iv_she_deng:
                lightType = "3";

                dengGuangMark.setVisibility(View.GONE);
                tongDengMark.setVisibility(View.GONE);
                dengDaiMark.setVisibility(View.GONE);
                sheDengMark.setVisibility(View.VISIBLE);
                biDengMark.setVisibility(View.GONE);
                diaoDengMark.setVisibility(View.GONE);
                langDengMark.setVisibility(View.GONE);
                paqiMark.setVisibility(View.GONE);
                break;
            case R.id.iv_bi_deng:
                lightType = "4";

                dengGuangMark.setVisibility(View.GONE);
                tongDengMark.setVisibility(View.GONE);
                dengDaiMark.setVisibility(View.GONE);
                sheDengMark.setVisibility(View.GONE);
                biDengMark.setVisibility(View.VISIBLE);
                diaoDengMark.setVisibility(View.GONE);
                langDengMark.setVisibility(View.GONE);
                paqiMark.setVisibility(View.GONE);
                break;
            case R.id.iv_diao_deng:
                lightType = "5";

                dengGuangMark.setVisibility(View.GONE);
                tongDengMark.setVisibility(View.GONE);
                dengDaiMark.setVisibility(View.GONE);
                sheDengMark.setVisibility(View.GONE);
                biDengMark.setVisibility(View.GONE);
                diaoDengMark.setVisibility(View.VISIBLE);
                langDengMark.setVisibility(View.GONE);
                paqiMark.setVisibility(View.GONE);
                break;
            case R.id.iv_lang_deng:
                lightType = "6";

                dengGuangMark.setVisibility(View.GONE);
                tongDengMark.setVisibility(View.GONE);
                dengDaiMark.setVisibility(View.GONE);
                sheDengMark.setVisibility(View.GONE);
                biDengMark.setVisibility(View.GONE);
                diaoDengMark.setVisibility(View.GONE);
                langDengMark.setVisibility(View.VISIBLE);
                paqiMark.setVisibility(View.GONE);
                break;
            case R.id.iv_pai_qi:
                lightType = "7";

                dengGuangMark.setVisibility(View.GONE);
                tongDengMark.setVisibility(View.GONE);
                dengDaiMark.setVisibility(View.GONE);
                sheDengMark.setVisibility(View.GONE);
                biDengMark.setVisibility(View.GONE);
                diaoDengMark.setVisibility(View.GONE);
                langDengMark.setVisibility(View.GONE);
                paqiMark.setVisibility(View.VISIBLE);
                break;
            // With a deviceId, the current code is saved with an empty name, which subsetModify
            // leaves out of the request. Otherwise the panel step-two screen opens with panelType
            // "2", deviceType "048" and subType set to the current code.
            case R.id.bt_sure_config:
                if (getIntent().getExtras().get("deviceId") != null) {
                    subsetModify("");
                } else {
                    Intent intent = new Intent(ModifyTriggerTypeActivity.this, YblPanelStepTwoActivity.class);
                    intent.putExtra("panelType", "2");
                    intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                    // Both addressId and deviceAddress take the addressId extra, which must be
                    // present on this path.
                    intent.putExtra("addressId", getIntent().getExtras().get("addressId").toString());
                    intent.putExtra("deviceAddress", getIntent().getExtras().get("addressId").toString());
                    intent.putExtra("deviceModel", deviceModel);
                    intent.putExtra("deviceType", "048");
                    intent.putExtra("subType", lightType);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Shows the loading dialog, then posts deviceId, deviceModel, deviceType "048", subtype and
     * ziId. It adds "name" only when deviceName is non-empty, so saving an icon choice never
     * clears an existing name.
     */
    private void subsetModify(String deviceName) {
        initLoadDialog();
        NetWorkUtil mNetWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", "048");
        map.put("subtype", lightType);
        map.put("ziId", ziId);
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("name", deviceName);
        }
        // The request runs asynchronously, and both callbacks hand their outcome to
        // callBackUiThread as a Message rather than touching views directly.
        mNetWorkUtil.requestPostByAsyBody("subset/modify?", map, "{}",
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.INSTANCE.i("subsetModify",
                                "ShareDeviceActivity onSuccess()" + result);
                        BaseVersion5Entity entity = JSON.parseObject(result,
                                BaseVersion5Entity.class);
                        // A flag of 1 counts as success (what 71, carrying the parsed entity). Any
                        // other flag becomes what 72 carrying the server's msg text.
                        if (1 == entity.getFlag()) {
                            {
                                Message message = Message.obtain();
                                message.what = 71;
                                message.obj = entity;
                                callBackUiThread(message);
                            }
                        } else {
                            Message message = Message.obtain();
                            message.what = 72;
                            message.obj = entity.getMsg();
                            callBackUiThread(message);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        // A transport failure also becomes what 72, with the raw failure string as
                        // the toast text.
                        Message message = Message.obtain();
                        message.what = 72;
                        message.obj = result;
                        callBackUiThread(message);
                    }
                });
    }

    /**
     * Handles the results of subsetModify. Both branches dismiss the loading dialog only if it
     * exists and is showing.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 71: {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // Posts the close event that onEventMainThread reacts to, then delays this
                // screen's own finish by 1000 ms after the success toast.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                ToastUtil.show("保存成功");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

                break;
            }
            case 72: {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // On failure the screen stays open with the current selection intact, so the user
                // can press confirm again.
                ToastUtil.show((String) msg.obj);
                break;
            }
        }
    }

}
