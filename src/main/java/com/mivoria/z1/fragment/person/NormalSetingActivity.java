/*
 * Shows a general-settings screen whose switches take their starting state from stored preferences
 * or static flags and write each change straight back. initView binds the views, sets each check
 * box and registers click handlers. Clicks on the voice and firmware-update boxes and on the
 * location and language rows go to onClick, while the virtual-home and collect boxes use their own
 * lambdas. The firmware-update switch changes the static flag on PersonFragment and also posts the
 * choice to the server through saveAppSetting. The language row shows a label picked from the
 * current language type.
 */
package com.mivoria.z1.fragment.person;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.qw.soul.permission.SoulPermission;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.person.language.ChangeLanguageActivity;
import com.mivoria.z1.fragment.person.language.Languagetils;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

/**
 * 普通设置
 */
public class NormalSetingActivity extends BaseActivity {

    private TitleView mTitleView;          //标题
    private RelativeLayout positionSet;            //定位设置
    private TextView tv_language; //显示当前选择的语言
    private RelativeLayout changeLanguage;//多语言切换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_normal_setting);

        initView();
    }
    private CheckBox voiceCb; //音箱背景音乐开关
    private CheckBox solidUpdateCb; //固件更新开关

    /**
     * 获取控件
     */
    private void initView() {

        // The virtual-home row and its tips are forced visible. The box mirrors VirtualHouseUtils
        // and writes back isChecked() on each click, which is already the toggled value when the
        // listener runs.
        findViewById(R.id.rl_virtual).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_virtual_tips).setVisibility(View.VISIBLE);
        CheckBox virtualCB = findViewById(R.id.cb_virtual);
        virtualCB.setChecked(VirtualHouseUtils.INSTANCE.isCreateVirtualHome());
        virtualCB.setOnClickListener(v -> VirtualHouseUtils.INSTANCE.setIsCreateVirtualHome(virtualCB.isChecked()));

        tv_language = findViewById(R.id.tv_language);
        positionSet = findViewById(R.id.rl_position_set);
        changeLanguage = findViewById(R.id.rl_change_language);

        voiceCb = findViewById(R.id.cb_voice);
        solidUpdateCb = findViewById(R.id.cb_solid_update);

        CheckBox ziCollect = findViewById(R.id.cb_device_collect);
        ziCollect.setChecked(CommonConstant.isShowCollect);
        findViewById(R.id.rl_device_collect).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_device_collect_tips).setVisibility(View.VISIBLE);
        // The collect flag lives in two places: persisted under the app id plus "_isShowCollect",
        // and in the static CommonConstant.isShowCollect that was read just above to set the box.
        // Both are updated on each click so they stay equal.
        ziCollect.setOnClickListener(v -> {
            SPUtils.getInstance().put(DifferConstans.APPID_S_VOICE + "_isShowCollect", ziCollect.isChecked());
            CommonConstant.isShowCollect = ziCollect.isChecked();
        });
        // These four views share onClick below, which picks the action by view id.
        voiceCb.setOnClickListener(this);
        solidUpdateCb.setOnClickListener(this);
        positionSet.setOnClickListener(this);
        changeLanguage.setOnClickListener(this);

        mTitleView = findViewById(R.id.title_normal_set);
        mTitleView.setHead(R.string.normal_setting);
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

        //设置背景音乐、固件更新初始化状态
        if (SharedpreferencesUtil.get("voice")) {
            // The voice box starts from the "voice" preference and the firmware box from
            // PersonFragment.isAutoOtaUpgrade, the same values onClick writes.
            voiceCb.setChecked(true);
        } else {
            voiceCb.setChecked(false);
        }
        if (PersonFragment.isAutoOtaUpgrade) {
            solidUpdateCb.setChecked(true);
        } else {
            solidUpdateCb.setChecked(false);
        }

        // 按语言类型显示对应的语言名称
        switch (Languagetils.getLanguageType(this)) {
            // Type 0 and 2 both show the simplified Chinese label and 1 shows English. Type 3 and
            // any other value fall back to the traditional Chinese label.
            case 0:
                tv_language.setText(R.string.setting_simplified_chinese);
                break;
            case 1:
                tv_language.setText(R.string.setting_language_english);
                break;
            case 2:
                tv_language.setText(R.string.setting_simplified_chinese);
                break;
            case 3:
                tv_language.setText(R.string.setting_traditional_chinese);
                break;
            default:
                tv_language.setText(R.string.setting_traditional_chinese);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Receives the clicks registered with this in initView. An id not listed here falls
        // through the switch and is ignored.
        switch (v.getId()) {
            //定位设置
            case R.id.rl_position_set:
                // Opens the app's permission settings screen through SoulPermission rather than
                // asking for a permission in place.
                SoulPermission.getInstance().goPermissionSettings();
                break;
            case R.id.rl_change_language: //切换语言
                startActivity(new Intent(NormalSetingActivity.this, ChangeLanguageActivity.class));
                break;
            case R.id.cb_voice:
                // The box has already toggled when the click arrives, so isChecked() is the new
                // state to store.
                if (voiceCb.isChecked()) {
                    SharedpreferencesUtil.save("voice", true);
                } else {
                    SharedpreferencesUtil.save("voice", false);
                }
                break;
            case R.id.cb_solid_update:
                if (solidUpdateCb.isChecked()) {
                    // The static flag is set before the request is sent, and neither request
                    // callback touches it afterwards.
                    PersonFragment.isAutoOtaUpgrade = true;
                    saveAppSetting(true);
                } else {
                    PersonFragment.isAutoOtaUpgrade = false;
                    saveAppSetting(false);
                }
                break;
        }
    }


    /**
     * Posts the choice asynchronously to userInfo/saveAppSetting, with autoOtaUpgrade sent as the
     * string "true" or "false". Success only logs the response and failure does nothing.
     */
    private void saveAppSetting(boolean b) {
        HashMap params = new HashMap<>();
        params.put("autoOtaUpgrade", b + "");
        NetWorkUtil.instans().requestPostByAsynewApi("userInfo/saveAppSetting?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("saveAppSetting", "UpdatePwActivity onSuccess()" + respone);
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * 到设置页面
     */
    private void getAppDetailSettingIntent(Context context) {
        // Tries the launch intents of two specific packages in order and opens the first one that
        // resolves. Only when neither resolves does it fall back to the system app-details screen
        // for this package.
        Intent localIntent = null;
        if ((localIntent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure")) != null) {
            context.startActivity(localIntent);
            return;
        }
        if ((localIntent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe")) != null) {
            context.startActivity(localIntent);
            return;
        }


        localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the standard app-details action is used with a "package:" URI. On older
        // releases the settings app's InstalledAppDetails class is targeted directly, with the
        // package name as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }


    @Override
    public void callBackUiThread(Message message) {

    }

}
