/*
 * Shows the signed-in user's own page. It fills the name and avatar first from values cached in
 * SharedpreferencesUtil. Then, if the network is up, it requests user/getUserInfoDetail and
 * replaces them with the server data. Replies become Messages whose what code (12 success, 13
 * failure, 14 for flag -401) is passed to callBackUiThread, which acts only on 12 by storing mMine
 * and redrawing. Row clicks route through onClick to other screens, and the avatar opens the
 * profile screen for result 1006, whose reply updates the name and icon here. Logging out asks for
 * confirmation, blanks the cached account keys and returns to the login screen.
 */
package com.mivoria.z1.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.aboutversion.AboutVersionActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.feedback.FeedBackActivity;
import com.mivoria.z1.mine.messagecenter.MssageCenterActivity;
import com.mivoria.z1.mine.mydevice.MyDeviceActivity;
import com.mivoria.z1.mine.personcenter.PersonCenterActivity;
import com.mivoria.z1.mine.sevicecenter.SeviceCenterActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppGenerUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.CircleImageView;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

/**
 * 个人设置-设置
 *
 */

public class PersonalActivity extends BaseActivity {
    private TitleView mTitle;
    private CircleImageView mUserIcon;
    private TextView mUsername;
    private RelativeLayout mydeviceRl;
    private RelativeLayout feedBackRl;
    private RelativeLayout messageCenterRl;
    private RelativeLayout serviceCenterRl;
    private RelativeLayout aboutVersionRl;
    private Button mExit;
    private TextView redCircleMe;
    private TextView redCircleFind;
    private CheckBox voiceCb;
    /**
     * Phone number read from the "userphone" preference in initView and sent as the userId
     * parameter of the detail request, so initView must run before initUserData.
     */
    private String userId;
    /**
     * Last successful detail response, set in callBackUiThread. It stays null until that reply
     * arrives, and until then the profile screen receives a null "user" extra.
     */
    private ResponeEntity.Obj mMine;
    /**
     * Becomes 1 once the profile screen returns a new icon. From then on onClick starts the
     * profile screen without the "user" extra.
     */
    private int iconTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // initView must come first because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();

        // Without a connection only a toast is shown, and the page keeps the cached name and icon
        // that initView applied.
        if (DensityUtil.isNetworkConnected(this)) {
            initUserData();
        } else {
            ToastUtil.show(R.string.Unconnected_network);
        }
    }

    private void initView() {
        voiceCb = (CheckBox) findViewById(R.id.cb_voice);
        redCircleMe = (TextView) findViewById(R.id.tv_notify_red_circle);
        redCircleFind = (TextView) findViewById(R.id.tv_notify_red_circle_find);
        mExit = (Button) findViewById(R.id.btn_exit);
        // Read here so initUserData, which runs after initView, can send it.
        userId = SharedpreferencesUtil.get("userphone", "");
        mUserIcon = (CircleImageView) findViewById(R.id.civ_personl);
        mUsername = (TextView) findViewById(R.id.tv_user);
        mydeviceRl = (RelativeLayout) findViewById(R.id.rl_person_mydevice);
        serviceCenterRl = (RelativeLayout) findViewById(R.id.rl_person_service_center);
        messageCenterRl = (RelativeLayout) findViewById(R.id.rl_person_message_center);
        aboutVersionRl = (RelativeLayout) findViewById(R.id.rl_person_about_version);
        feedBackRl = findViewById(R.id.rl_person_iv_person_feed_back);
        mTitle = (TitleView) findViewById(R.id.title_personl);
        mTitle.setHead(R.string.mine);
        mTitle.clearBackGroud();

        if ((SharedpreferencesUtil.get("usericon", "")).toString() != null) {
            GlideExts.INSTANCE.load(SharedpreferencesUtil.get("usericon", "").toString(), mUserIcon);
        }
        if ((SharedpreferencesUtil.get("userName", "")).toString() != null) {
            mUsername.setText((SharedpreferencesUtil.get("userName", "")).toString());
        }
        // Constans.msgViewNum is a shared static counter. Any nonzero value shows the count on the
        // find badge and a plain dot on the me badge, and onResume re-evaluates both badges with
        // its own rules.
        if (Constans.msgViewNum != 0) {
            redCircleFind.setText(Constans.msgViewNum + "");
            redCircleFind.setVisibility(View.VISIBLE);
        }

        if (Constans.msgViewNum != 0) {
            redCircleMe.setVisibility(View.VISIBLE);
        }

        //语音开关
        if (SharedpreferencesUtil.get("voice")) {
            voiceCb.setChecked(true);
        } else {
            voiceCb.setChecked(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to this screen because the static counter may have changed
        // meanwhile. Unlike initView, this branch also hides the badge when the count is zero.
        if (Constans.msgViewNum != 0) {
            redCircleFind.setText(Constans.msgViewNum + "");
            redCircleFind.setVisibility(View.VISIBLE);
        } else {
            redCircleFind.setVisibility(View.GONE);
        }

        // Here the me badge follows the version check instead of the message count. It shows while
        // Constans.versionId differs from the installed version name, for example "1.2.0" against
        // "1.1.0", and hides when they match. It is left as it was if the version name cannot be
        // read.
        if (AppGenerUtil.getVersionName(this) != null) {
            if (!Constans.versionId.equals(AppGenerUtil.getVersionName(this))) {
                redCircleMe.setVisibility(View.VISIBLE);
            } else {
                redCircleMe.setVisibility(View.GONE);
            }
        }
    }

    private void initListener() {
        // Every row shares this activity as its listener, and onClick tells them apart by view id.
        voiceCb.setOnClickListener(this);
        mUserIcon.setOnClickListener(this);
        mydeviceRl.setOnClickListener(this);
        serviceCenterRl.setOnClickListener(this);
        messageCenterRl.setOnClickListener(this);
        aboutVersionRl.setOnClickListener(this);
        feedBackRl.setOnClickListener(this);
        mExit.setOnClickListener(this);

        mTitle.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                PersonalActivity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity.onClick runs first for every tap, before the id-specific handling below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cb_voice:
                // The checkbox has already toggled when the click fires, so its new state is what
                // gets saved.
                if (voiceCb.isChecked()) {
                    SharedpreferencesUtil.save("voice", true);
                } else {
                    SharedpreferencesUtil.save("voice", false);
                }
                break;
            case R.id.civ_personl:
                Intent intent = new Intent(this, PersonCenterActivity.class);
                // The cached user object is attached only while iconTag is 0.
                if (iconTag == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", mMine);
                    intent.putExtras(bundle);
                }
                // Request code 1006 ties this launch to the branch in onActivityResult.
                startActivityForResult(intent, 1006);
                break;
            case R.id.rl_person_mydevice:
                startActivity(new Intent(this, MyDeviceActivity.class));
                break;
            case R.id.rl_person_service_center:
                startActivity(new Intent(this, SeviceCenterActivity.class));
                break;
            case R.id.rl_person_message_center:
                startActivity(new Intent(this, MssageCenterActivity.class));
                break;
            case R.id.rl_person_about_version:
                startActivity(new Intent(this, AboutVersionActivity.class));
                break;
            case R.id.rl_person_iv_person_feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.btn_exit:
                logOut();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is cleared until the user confirms. setCancelable(false) stops back presses from
     * dismissing the dialog, so one of its buttons decides.
     */
    private void logOut() {

        ConfirmDialog dialog = new ConfirmDialog(this, new Callback() {
            @Override
            public void callback(int position) {
                // Position 1 is the confirm button; any other position leaves the session in
                // place.
                if (position == 1) {
                    // Clears the account keys by writing empty strings. "usericon" and "voice" are
                    // not in this list, so they keep their values after logout.
                    SharedpreferencesUtil.save("userphone", "");
                    SharedpreferencesUtil.save("userId", "");
                    SharedpreferencesUtil.save("userName", "");
                    SharedpreferencesUtil.save("usersex", "");
                    SharedpreferencesUtil.save("sessionId", "");
                    SharedpreferencesUtil.save("password", "");
                    PersonalActivity.this.finish();
                    Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing login activity in the task is
                    // reused and the activities above it are closed, instead of a new one being
                    // stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PersonalActivity.this.startActivity(intent);
                }
            }
        });
        dialog.setContent(R.string.sure_exit);
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.sure);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Asynchronous GET of the profile. The callback maps the server flag to a message code: flag 1
     * gives 12 with the data, -401 gives 14, and anything else gives 13 with the server text.
     * Transport failures also become 13.
     */
    private void initUserData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        LogUtils.INSTANCE.i("personals", "PersonalActivity initUserData()");
        NetWorkUtil.instans().requestGetByAsy("user/getUserInfoDetail?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("personals", respone);
                // fastjson maps the JSON body onto ResponeEntity, whose flag decides the branch
                // below.
                ResponeEntity responeEntity = JSON.parseObject(respone, ResponeEntity.class);
                if (responeEntity.getFlag() == -401) {
                    Message message = Message.obtain();
                    message.what = 14;
                    message.obj = responeEntity.getData();
                    callBackUiThread(message);
                } else if (responeEntity.getFlag() == 1) {
                    Message message = Message.obtain();
                    message.what = 12;
                    message.obj = responeEntity.getData();
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 13;
                    message.obj = responeEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                LogUtils.INSTANCE.i("personal", message);
                Message message1 = Message.obtain();
                message1.what = 13;
                message1.obj = message;
                callBackUiThread(message1);
            }
        });
    }

    /**
     * Only code 12 is handled. Codes 13 and 14 arrive here but leave the screen as initView left
     * it.
     */
    @Override
    public void callBackUiThread(Message msg) {
        if (msg.what == 12) {
            mMine = (ResponeEntity.Obj) msg.obj;
            initViewData((ResponeEntity.Obj) msg.obj);
        }
    }

    /**
     * Builds the avatar URL from the photo base address and the user id. Photo version "0" gives
     * <id>.png and any other version gives <id>_<version>.png, so id 42 with version 3 gives
     * 42_3.png. The URL is cached under "usericon" so the next initView shows it before the
     * network replies.
     */
    private void initViewData(ResponeEntity.Obj mine) {
        if (mine != null) {
            if (mine.getPhotoVersion().toString() != null
                    && "0".equals(mine.getPhotoVersion().toString())) {
                String icon = NetWorkUrl.SERVER_URL_PHOTO + mine.getUser().getId() + ".png";
                GlideExts.INSTANCE.load(icon, mUserIcon);
                SharedpreferencesUtil.save("usericon", icon);
            } else {
                String icon = NetWorkUrl.SERVER_URL_PHOTO + mine.getUser().getId() + "_" + mine.getPhotoVersion() + ".png";
                GlideExts.INSTANCE.load(icon, mUserIcon);
                SharedpreferencesUtil.save("usericon", icon);
            }
            if (mine.getUserName() != null) {
                mUsername.setText(mine.getUserName());
            }
        } else {
            // With no data object, the stored phone number is used both as the label and as the
            // avatar file name.
            mUsername.setText(SharedpreferencesUtil.get("userphone", ""));
            String icon = NetWorkUrl.SERVER_URL_PHOTO +
                    SharedpreferencesUtil.get("userphone", "") + ".png";
            GlideExts.INSTANCE.load(icon, mUserIcon);
        }
    }

    /**
     * Handles the reply from the profile screen started with 1006. A "data" extra is the new name,
     * which is applied to the label and to mMine so a later avatar click passes it on. An "icon"
     * extra is loaded directly and sets iconTag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1006) {
            // data is null when the profile screen finishes without setting a result intent.
            if (data != null && data.getExtras().get("data") != null) {
                mUsername.setText((String) data.getExtras().get("data"));
                if (mMine != null)
                    mMine.setUserName((String) data.getExtras().get("data"));
            }
            if (data != null && data.getExtras().get("icon") != null) {
                GlideExts.INSTANCE.load(data.getExtras().get("icon").toString(), mUserIcon);
                iconTag = 1;
            }
        }
    }
}
