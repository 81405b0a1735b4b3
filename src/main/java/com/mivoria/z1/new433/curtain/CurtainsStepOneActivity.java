/*
 * Runs the first step of adding a curtain. The user must tick a checkbox to unlock a button, and
 * that button posts a study request to "subset/study?". The server reply comes back through
 * callBackUiThread: code 169 passes the returned data on to CurtainAndWindowTestActivity, and code
 * 170 closes the loading dialog and shows the error text. onResume locks the button again each
 * time the page shows, so the user has to tick again after coming back from the test screen.
 */
package com.mivoria.z1.new433.curtain;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.BlindTestEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.curtainandWindow.CurtainAndWindowTestActivity;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

/**
 * 窗帘新增第一步
 * 窗帘新增简版
 */

public class CurtainsStepOneActivity extends BaseActivity {

    private CheckBox selectUnnorReveal;
    private TextView tv_choose_type;
    private Button nextConfig;
    private TitleView mTitleViewl;
    private String largeClass,deviceAddress;
    private String ziId;
    private LoadingDialog mLoadingDialog;
    /**
     * Starts out as an empty BlindTestEntity.
     */
    private BlindTestEntity blindTestEntity = new BlindTestEntity();
    private MediaPlayer mediaPlayer01;
    /**
     * True when the launch Intent holds any "isReAddCurtain" extra, whatever its value. In that
     * case relatedId is read and passed on to the test screen.
     */
    private boolean isReAddCurtain = false;
    /**
     * Holds the JSON request body; subsetStudy rewrites it on every request.
     */
    private String bodyMap = "{}";
    private String relatedId;
    /**
     * 收到事件后关闭页面
     *
     * @param event
     */
    public void onEventMainThread(EventBusEntity event) {
        // Any EventBusEntity finishes the page through code 1008, whatever its message.
        String str = event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", str);
        Message message = new Message();
        message.what = 1008;
        callBackUiThread(message);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtains_learn);
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets on every resume, not only the first, so an earlier tick never leaves the button
        // usable.
        selectUnnorReveal.setChecked(false);
        nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
        nextConfig.setClickable(false);
        nextConfig.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer01 != null)
            mediaPlayer01.release();
    }

    private void initView() {
        if(getIntent().getExtras().get("isReAddCurtain")!=null){
            isReAddCurtain =true;
            // When re-adding, "relatedId" is required; toString throws if it is missing.
            relatedId =  getIntent().getExtras().get("relatedId").toString();
        }
        // "largeClass" and "ziId" are required in every launch; "addressId" is read later, in code
        // 169.
        largeClass = getIntent().getExtras().get("largeClass").toString();
        ziId = getIntent().getExtras().get("ziId").toString();

        selectUnnorReveal = (CheckBox) findViewById(R.id.iv_select_unnor_reveal);
        selectUnnorReveal.setOnClickListener(this);
        tv_choose_type = (TextView) findViewById(R.id.tv_choose_type);
        nextConfig = (Button) findViewById(R.id.bt_start_config);
        // This listener is replaced a few lines below by the NoDoubleClickListener, so onClick
        // never receives this button.
        nextConfig.setOnClickListener(this);
        nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
        nextConfig.setClickable(false);
        nextConfig.setEnabled(false);
        // A quick second tap does not start another request.
        nextConfig.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                subsetStudy();
            }
        });
        mTitleViewl = findViewById(R.id.title_light_learn);
        // A largeClass of "1" means a screen curtain, with its own title, hint text and prompt
        // recording_65. Any other value uses the curtain title and recording_35.
        if (largeClass.equals("1")) {
            mTitleViewl.setHead(R.string.add_smart_c_screen);
            tv_choose_type.setText("选择要学习的纱帘;");
            if (SharedpreferencesUtil.get("voice")) {
                mediaPlayer01 = MediaPlayer
                        .create(CurtainsStepOneActivity.this, R.raw.recording_65);
                mediaPlayer01.start();
            }
        } else {
            mTitleViewl.setHead(R.string.add_smart_c);
            if (SharedpreferencesUtil.get("voice")) {
                mediaPlayer01 = MediaPlayer
                        .create(CurtainsStepOneActivity.this, R.raw.recording_35);
                mediaPlayer01.start();
            }

        }

        mTitleViewl.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }

            @Override
            public void onBack() {
                CurtainsStepOneActivity.this.finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_unnor_reveal: // 勾选后才可进入下一步
                // The button's look and its enabled state follow the checkbox's new state. Ticking
                // enables it; unticking greys it out and disables it again.
                if (selectUnnorReveal.isChecked()) {
                    nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_5dp));
                    nextConfig.setClickable(true);
                    nextConfig.setEnabled(true);
                } else {
                    nextConfig.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_e3e3e3_5dp));
                    nextConfig.setClickable(false);
                    nextConfig.setEnabled(false);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 1008:
                finish();
                break;
            case 164:
                ToastUtil.show((String) msg.obj);
                break;
            case 169:
                // The null check is needed because the dialog exists only after subsetStudy has
                // run once.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                BaseVersion5Entity.DataBean baseVersionEntity = (BaseVersion5Entity.DataBean) msg.obj;
                Intent intent=new Intent(CurtainsStepOneActivity.this, CurtainAndWindowTestActivity.class);
                intent.putExtra("deviceModel", "0");
                intent.putExtra("deviceType", "009");
                intent.putExtra("ziId", ziId);
                intent.putExtra("subtype", largeClass);
                // The test screen gets this step's "addressId" extra under the key
                // "addressTypeCode".
                intent.putExtra("addressTypeCode", getIntent().getExtras().get("addressId").toString());
                intent.putExtra("isReAddCurtain", isReAddCurtain);
                if(isReAddCurtain){
                    intent.putExtra("relatedId", relatedId);
                }
                Bundle bundle = new Bundle();
                // The server's data goes through a Bundle as a Serializable under "body". This
                // page does not finish, so returning from the test screen lands back here.
                bundle.putSerializable("body", baseVersionEntity);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 170:
                // Code 170 closes the dialog and shows the error text in msg.obj.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;



        }
    }

    /**
     * 進入配置流程
     */
    private void subsetStudy() {

        // largeClass "1" becomes subtype 1 (纱帘); any other value becomes subtype 0 (窗帘). For
        // example, "2" sends {"subtype":0}.
        if (largeClass.equals("1")) {
            bodyMap = "{\"subtype\":1}";  //纱帘
        } else {
            bodyMap = "{\"subtype\":0}";      //窗帘
        }
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        // The query always asks for deviceModel "0" and deviceType "009", the same values code 169
        // forwards.
        map.put("deviceModel", "0");
        map.put("deviceType", "009");
        map.put("ziId",ziId);

        util.requestPostByAsyBody("subset/study?", map, bodyMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetStudy", "ShareDeviceActivity onSuccess()"+respone);
                BaseVersion5Entity baseEntity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // A flag of exactly 1 counts as success. Any other flag, or a network failure in
                // onFail, becomes code 170.
                if (1 == baseEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = JSON.parseObject(respone).getObject("data", BaseVersion5Entity.DataBean.class);
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = baseEntity.getMsg();
                    callBackUiThread(msg);
                }
            }
            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

}
