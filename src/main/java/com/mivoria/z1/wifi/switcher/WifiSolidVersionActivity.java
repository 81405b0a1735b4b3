/*
 * Firmware upgrade screen for one device. initView reads the device identifiers from the intent
 * extras, and onCreate then asks the server for upgrade information. The new-version row and
 * update button are shown when the offered version sorts after the current one or an OTA flag is
 * set. Tapping update opens a confirmation dialog, and only a confirmed choice sends the upgrade
 * request. Results are routed through callBackUiThread by numeric message code.
 */
package com.mivoria.z1.wifi.switcher;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entitya2.SolidEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.mydevice.SolidVersionActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class WifiSolidVersionActivity extends BaseActivity {
    private RelativeLayout newVersion;
    private TextView nowVersion;
    private TextView newVersionName;
    private TextView toUpadate;
    private TitleView mTitleView;
    /**
     * Identifiers from the launching intent, sent with both server requests. addressId comes from
     * the deviceAddress extra.
     */
    private String deviceModel, deviceType, deviceId, addressId, deviceName;
    private LoadingDialog mLoadingDialog;
    private boolean isUpadate = false;
    /**
     * Last upgrade offer shown on screen, set by setViewDate.
     */
    private SolidEntity.ObjBean mViewDate;
    private SolidEntity mSolidEntity;
    private String subVersion="";
    /**
     * Creates the loading dialog once and reuses it afterwards. Codes 220 and 221 close it when it
     * is showing.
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
        setContentView(R.layout.activity_wifi_solid_version);
        initView();
        getUpgradeInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every extra read here is required, because calling toString on a missing one throws before
     * the screen is usable.
     */
    private void initView() {
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        deviceId = getIntent().getExtras().get("deviceId").toString();
        addressId = getIntent().getExtras().get("deviceAddress").toString();
        mTitleView = (TitleView) findViewById(R.id.title_solid_version);
        mTitleView.setHead("查看固件升级");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
                //返回事件
            }

            @Override
            public void onFunction() {
            }

            @Override
            public void onFunctionText() {

            }
        });
        newVersion = (RelativeLayout) findViewById(R.id.rl_new_version);
        nowVersion = (TextView) findViewById(R.id.tv_now_version);
        newVersionName = (TextView) findViewById(R.id.tv_new_version_name);
        toUpadate = (TextView) findViewById(R.id.tv_to_update);
        nowVersion.setText(getIntent().getExtras().get("nowVersion").toString());
        // The update text routes clicks to this activity's onClick.
        toUpadate.setOnClickListener(this);

    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Code 220 carries the upgrade result. No offer object means the new-version row is
            // hidden. Code 221 carries an error text shown as a toast.
            case 220:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mSolidEntity = (SolidEntity) msg.obj;
                if (mSolidEntity.getObj() != null){
                    setViewDate(mSolidEntity.getObj());
                }
                else{
                    newVersion.setVisibility(View.GONE);
                }

                break;
            case 169:
                nowVersion.setText(mViewDate.getVersionName());
                newVersion.setVisibility(View.GONE);
                break;
            case 170:
            case 302:
            case 221:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;

        }
    }

    /**
     * The version test compares the numbers in turn. "2.0" against "1.9" is positive, so the
     * offer is shown, and "1.10" against "1.9" is positive too because 10 is greater than 9.
     */
    private void setViewDate(SolidEntity.ObjBean objBean) {
        mViewDate = objBean;
            // The isNewOtaFlag extra must exist. It only counts when it equals the String "1"; an
            // Integer 1 would not match.
            if (SolidVersionActivity.compareVersion(objBean.getVersionName(), getIntent().getExtras().get("nowVersion").toString())>0||getIntent().getExtras().get("isNewOtaFlag").equals("1")) {
                newVersion.setVisibility(View.VISIBLE);
                newVersionName.setText(mSolidEntity.getObj().getVersionName());
                toUpadate.setVisibility(View.VISIBLE);
            }else {
                newVersion.setVisibility(View.GONE);
                toUpadate.setVisibility(View.GONE);
            }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_to_update) {
            // The dialog cannot be dismissed by back or an outside touch, and a callback result of
            // 1 is the only one that triggers confirmUpgrade.
            ConfirmDialog dialog = new ConfirmDialog(WifiSolidVersionActivity.this, new Callback() {
                @Override
                public void callback(int result) {
                    if (result == 1) {
                        confirmUpgrade();
                    }
                }
            });
            dialog.setContent("是否升级？");
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn(R.string.sure);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * GET with the device id, model, type and ziId extra. Flag 1 sends the SolidEntity as code
     * 220, any other flag its message as 221, and a failure is passed on as code 302 with its
     * message.
     */
    private void getUpgradeInfo() {
        initLoadDialog();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", getIntent().getExtras().get("ziId").toString());

        netWorkUtil.requestGetByAsy("subset/wifi/upgradeInfo?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getUpgradeInfo", "onSuccess()" + respone);
                SolidEntity entity = JSON.parseObject(respone, SolidEntity.class);
                Message msg = Message.obtain();
                msg.what = 1 == entity.getFlag() ? 220 : 221;
                msg.obj = 1 == entity.getFlag() ? entity : entity.getMsg();
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 302;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * POST with the same four parameters as getUpgradeInfo. Flag 1 sends code 169 carrying
     * deviceName; any other flag or a network failure sends code 170 with the message text.
     */
    private void confirmUpgrade() {

        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", getIntent().getExtras().get("ziId").toString());
        netWorkUtil.requestPostByAsynewApi("subset/wifi/confirmUpgrade?", map,new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 169;
                    message.obj = deviceName;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 170;
                    message.obj = entity.getMsg();
                    callBackUiThread(message);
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

}
