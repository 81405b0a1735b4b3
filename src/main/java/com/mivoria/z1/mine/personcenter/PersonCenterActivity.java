/*
 * Shows and edits the signed-in user's profile: avatar, nickname, masked phone number, password
 * change, account deletion and WeChat binding. The flow starts in onCreate, where initData fetches
 * the profile. Server callbacks wrap their results in Message objects with a code in "what".
 * callBackUiThread routes each code to the view updates or the next step. Avatar changes run
 * camera or album, then CutImageViewActivity (handing bitmaps through its static fields), then
 * MediaStore, then UploadHeadIconService. WeChat binding runs sendReq, then onResp, then a
 * WxLoginEvent on EventBus, then onEventMainThread, then quickLogin.
 */
package com.mivoria.z1.mine.personcenter;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entitya2.WxLoginEvent;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.login.forgetpw.ForgetPWActivity;
import com.mivoria.z1.login.register.WxRegisterActivity;
import com.mivoria.z1.mine.PersonalActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.service.UploadHeadIconService;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.PermissionUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人中心
 */
public class PersonCenterActivity extends BaseActivity  implements IWXAPIEventHandler {

    private TextView userNicknameTv, userPhoneTv, phoneNumberTv;
    private RelativeLayout userIcaonRl, userModifyPwRl, userNicknameRl, changePhoneRl, userDeleteRl, userWxRl;
    private ImageView userIconCiv;
    /**
     * Content URI string of the last cropped avatar saved to MediaStore. It stays null until a
     * crop succeeds, and it is returned to the caller as the "icon" extra only when set.
     */
    private String imageIconFile;
    private TitleView mTitle;
    /**
     * The avatar source picker. setIcon builds a new PopupWindow each time it runs, and the
     * listeners inside it call dismiss on whichever window this field holds at that moment.
     */
    private PopupWindow popPricture;
    private View layoutPricture;
    /**
     * Anchor view for the picker, which is shown along the bottom edge of this layout.
     */
    private RelativeLayout relativeLayout;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. CUT_IMAGE is
     * the crop screen started after either picture source returns.
     */
    public static final int TAKING_PICTURES = 4001;//拍照
    public static final int PHOTO_ALBUM = 4002;//相册
    public static final int CUT_IMAGE = 4005;

    /**
     * Codes placed in Message.what and dispatched by callBackUiThread. The literal 12 marks loaded
     * profile data.
     */
    private static final int QUICK_LOGIN_SUC = 14;
    private static final int WX_LOGIN = 213;
    private static final int CANCLE_BANDING_SUC = 214;
    private static final int GET_OPENID_TOKEN_FAIL = 215;
    private static final int OTHER_LOGIN = 216;

    private File Image;
    private IWXAPI iwxapi;

    /**
     * The text of this label doubles as the binding state: onClick compares it with the bound text
     * to decide between unbinding and starting a WeChat login.
     */
    private TextView wx_binding;

    /**
     * Last profile data received, stored by the code 12 branch of callBackUiThread.
     */
    private ResponeEntity.DataBean detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. The layout must exist before initView looks up views, listeners need
        // those views, and initData runs last because its response writes into them.
        setContentView(R.layout.activity_personal_center);
        initView();
        initListener();
        initData();

        // Creates the WeChat API and passes it the launching intent through handleIntent, so an
        // SDK response carried by that intent reaches onResp. Registering the app id lets later
        // sendReq calls go through.
        iwxapi = WXAPIFactory.createWXAPI(UniKongApp.appContext, DifferConstans.WX_APP_ID, true);
        iwxapi.handleIntent(getIntent(), this);
        iwxapi.registerApp(DifferConstans.WX_APP_ID);
    }



    private void initView() {
        wx_binding=findViewById(R.id.wx_binding);
        userNicknameTv = findViewById(R.id.tv_user_nickname);
        userPhoneTv = findViewById(R.id.tv_user_phone);
        phoneNumberTv = findViewById(R.id.tv_change_phone);
        relativeLayout = findViewById(R.id.relativeLayout);
        userIconCiv = findViewById(R.id.HeadImage);
        userIcaonRl = findViewById(R.id.rl_user_icon);
        userModifyPwRl = findViewById(R.id.rl_user_modifyPw);
        userWxRl = findViewById(R.id.rl_user_wx);
        userNicknameRl = findViewById(R.id.rl_user_nickname);
        changePhoneRl = findViewById(R.id.rl_change_phone);
        userDeleteRl = findViewById(R.id.rl_user_delete);

        mTitle = findViewById(R.id.title_personl_center);
        mTitle.setHead(R.string.person_center);
        mTitle.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                Intent intent = new Intent(PersonCenterActivity.this, PersonalActivity.class);
                intent.putExtra("data", userNicknameTv.getText().toString().trim());
                if (imageIconFile != null)
                    intent.putExtra("icon", imageIconFile);
                setResult(1006, intent);
                finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });
        // Shows an initial image from the value stored under "usericon". updateDetail replaces it
        // once the profile arrives.
        if (!TextUtils.isEmpty(SharedpreferencesUtil.get("usericon", "").toString())) {
            GlideExts.INSTANCE.load(SharedpreferencesUtil.get("usericon", ""), userIconCiv);

        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PersonCenterActivity.this, PersonalActivity.class);
        intent.putExtra("data", userNicknameTv.getText().toString().trim());
        if (imageIconFile != null)
            intent.putExtra("icon", imageIconFile);
        setResult(1006, intent);
        finish();
    }

    private void initListener() {
        // The activity itself handles these clicks. onClick tells the rows apart by view id.
        userIcaonRl.setOnClickListener(this);
        userNicknameRl.setOnClickListener(this);
        changePhoneRl.setOnClickListener(this);
        userDeleteRl.setOnClickListener(this);
        userModifyPwRl.setOnClickListener(this);
        userWxRl.setOnClickListener(this);
    }

    private void initData() {
        // Fetches the profile with the stored "userphone" value as userId. Flag 1 sends code 12
        // carrying the data. Any other flag, or a network failure, sends code 13 with a text.
        HashMap<String, String> paramsFresh = new HashMap<>();
        paramsFresh.put("userId", SharedpreferencesUtil.get("userphone", ""));
        NetWorkUtil.instans().requestGetByAsy("user/getUserInfoDetail?", paramsFresh, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("personal", respone);
                ResponeEntity res = JSON.parseObject(respone, ResponeEntity.class);
                if (res.getFlag() == 1) {
                    Message msg = Message.obtain();
                    msg.what = 12;
                    msg.obj = res.getData();
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 13;
                    msg.obj = res.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 13;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_icon: // 用户头像
                setIcon();
                break;
            case R.id.rl_user_nickname: // 用户名
                Intent nicknameIntent = new Intent(PersonCenterActivity.this, NickNameActivity.class);
                nicknameIntent.putExtra("content", userNicknameTv.getText().toString());
                // Nickname, phone and delete screens all share request code 1006. onActivityResult
                // copies their "data" extra into the nickname label.
                startActivityForResult(nicknameIntent, 1006);
                break;
            case R.id.rl_change_phone:// 修改手机号
                Intent phoneIntent = new Intent(PersonCenterActivity.this, ChangePhoneActivity.class);
                phoneIntent.putExtra("content", userPhoneTv.getText().toString());
                startActivityForResult(phoneIntent, 1006);
                break;
            case R.id.rl_user_delete:// 注销用户
                Intent deleteIntent = new Intent(PersonCenterActivity.this, UserDeleteActivity.class);
                deleteIntent.putExtra("content", userPhoneTv.getText().toString());
                startActivityForResult(deleteIntent, 1006);
                break;

            case R.id.rl_user_modifyPw:
                //修改登录密码
                Intent pwIntent = new Intent(PersonCenterActivity.this, ForgetPWActivity.class);
                // The tag tells ForgetPWActivity which screen opened it. No result is expected
                // back.
                pwIntent.putExtra("tag","PersonCenterActivity");

                startActivity(pwIntent);
                break;

            case R.id.rl_user_wx:
                // When the label reads bound, a non-cancelable confirm dialog opens, and only
                // callback code 1 (the sure button) triggers cancleBinding. Otherwise, a login is
                // started only if the WeChat app is installed.
                if(wx_binding.getText().equals("已绑定")){
                    ConfirmDialog cDialog = new ConfirmDialog(this, new Callback() {
                        @Override
                        public void callback(int code) {
                            if(code==1){
                                cancleBinding();
                            }
                        }
                    });

                    cDialog.setContent("解除绑定？");
                    cDialog.setCancleBtn(R.string.cancel);
                    cDialog.setSureBtn(R.string.sure);
                    cDialog.setCancelable(false);
                    cDialog.show();
                }else if(!iwxapi.isWXAppInstalled()){
                    Toast.makeText(this, getString(R.string.not_installed_Wechat),Toast.LENGTH_SHORT).show();
                }else {
                    wxLogin();
                }

                break;
        }
    }

    private void wxLogin() {
        // Asks WeChat for an auth code with user-info scope. The answer arrives in onResp, not
        // here. The state string is echoed back in the response.
        SendAuth.Req req = new SendAuth.Req();
        //应用的作用域，获取个人信息
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        iwxapi.sendReq(req);
    }

    private void cancleBinding(){
        // The map is empty, so the request carries no user fields of its own.
        HashMap<String, String> params = new HashMap<>();
        NetWorkUtil.instans().requestPostByAsynewApi("login/cancleBinding?",params,new NetWorkUtil.ReqCallBack(){
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("cancleBinding", "onSuccess: " + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // Flag 1 sets the label to unbound through CANCLE_BANDING_SUC. Any other flag
                // reports the server message through GET_OPENID_TOKEN_FAIL, which shows it as a
                // toast.
                if(1 == entty.getFlag()){
                    Message msg = Message.obtain();
                    msg.what = CANCLE_BANDING_SUC;
                    msg.obj = entty;
                    callBackUiThread(msg);
                }else {
                    Message msg = Message.obtain();
                    msg.what = GET_OPENID_TOKEN_FAIL;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }

    //修改头像
    private void setIcon() {
        // A fresh layout is inflated unless the picker is showing. In that case the window is
        // dismissed and its current layout is reused for the new window built below.
        if (popPricture == null || !popPricture.isShowing()) {
            layoutPricture = getLayoutInflater().inflate(R.layout.pop_user_icon_send, null);
        } else {
            popPricture.dismiss();
        }

        Button photograph = layoutPricture.findViewById(R.id.photograph);
        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A permission refused before only opens the settings hint and stops. Otherwise
                // permission is requested, and on grant the camera is launched without an output
                // URI, so the result carries a small bitmap in the "data" extra.
                if (PermissionUtil.INSTANCE.isRejectPermission(Manifest.permission.CAMERA)) {
                    PermissionUtil.INSTANCE.showOpenPermissionDialog(PersonCenterActivity.this, "您未允许获取相机权限，您可在系统“设置”-“权限”中开启", "");
                    return;
                }
                SoulPermission.getInstance().checkAndRequestPermissions(
                        Permissions.build(Manifest.permission.CAMERA), new CheckRequestPermissionsListener() {
                            @Override
                            public void onAllPermissionOk(Permission[] allPermissions) {
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                startActivityForResult(intent, TAKING_PICTURES);
                                popPricture.dismiss();
                            }

                            @Override
                            public void onPermissionDenied(Permission[] refusedPermissions) {
                                PermissionUtil.INSTANCE.rejectPermission(refusedPermissions);
                            }
                        });
            }
        });

        Button albumbutton = layoutPricture.findViewById(R.id.album);
        albumbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album path needs storage permission, then lets the user pick any image
                // through ACTION_GET_CONTENT. Unlike the camera path, a denial here also shows the
                // settings hint at once.
                if (PermissionUtil.INSTANCE.isRejectPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtil.INSTANCE.showOpenPermissionDialog(PersonCenterActivity.this, "您未允许获取存储权限，您可在系统“设置”-“权限”中开启", "");
                    return;
                }
                SoulPermission.getInstance().checkAndRequestPermissions(
                        Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE), new CheckRequestPermissionsListener() {
                            @Override
                            public void onAllPermissionOk(Permission[] allPermissions) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, PHOTO_ALBUM);
                                popPricture.dismiss();
                            }

                            @Override
                            public void onPermissionDenied(Permission[] refusedPermissions) {
                                PermissionUtil.INSTANCE.rejectPermission(refusedPermissions);
                                PermissionUtil.INSTANCE.showOpenPermissionDialog(PersonCenterActivity.this, "您未允许获取存储权限，您可在系统“设置”-“权限”中开启", "");
                            }
                        });
            }
        });


        Button cancelbutton = layoutPricture.findViewById(R.id.cancel);
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                popPricture.dismiss();
            }
        });


        // Full width and only as tall as its content, so the picker sits as a sheet along the
        // bottom of the screen.
        popPricture = new PopupWindow(layoutPricture, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popPricture.update();
        popPricture.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popPricture.setTouchable(true);

        // Outside touches reach the interceptor below as ACTION_OUTSIDE. It dismisses the picker
        // and consumes the event, and every other touch passes through to the buttons.
        popPricture.setOutsideTouchable(true);
        popPricture.setTouchable(true);
        popPricture.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 0);
        popPricture.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {


            }
        });
        popPricture.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popPricture.dismiss();
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    public void callBackUiThread(Message msg) {
        // Single dispatch point for every result code sent by the request callbacks, the EventBus
        // handler and the WeChat flow.
        switch (msg.what) {
            case 12:
                detail=(ResponeEntity.DataBean) msg.obj;
                updateDetail(detail);
                break;
            case 13:
            case 2:
                ToastUtil.show((String) msg.obj);
                break;
            case QUICK_LOGIN_SUC:
                startActivity(new Intent(this, LoginActivity.class));
                wx_binding.setText("未绑定");
                break;
            case GET_OPENID_TOKEN_FAIL:
                // This one server text is dropped without any message. Every other failure text is
                // shown as a toast.
                if("获取openid或token失败".equals(msg.obj)){
                    return;
                }
                ToastUtil.show((String) msg.obj);
                break;
            case CANCLE_BANDING_SUC:
                wx_binding.setText("未绑定");
                break;
            case WX_LOGIN:
                // The WeChat auth code from onEventMainThread is handed to the server to finish
                // binding.
                String code=(String)msg.obj;
                quickLogin(code);
                break;
            case OTHER_LOGIN:
                // The server matched the WeChat identity to no bindable account here. Its wxId,
                // headUrl and userName are forwarded to WxRegisterActivity, tagged with this
                // screen.
                ResponeEntity respone=(ResponeEntity)msg.obj;
                Intent intent = new Intent(this, WxRegisterActivity.class);
                intent.putExtra("wxId", respone.getObj().getWxId());
                intent.putExtra("headUrl", respone.getObj().getHeadUrl());
                intent.putExtra("userName", respone.getObj().getUserName());
                intent.putExtra("tag","PersonCenterActivity");
                startActivity(intent);
                break;
        }

    }

    private void quickLogin(String code){
        NetWorkUtil util=NetWorkUtil.instans();
        HashMap<String, String> params = new HashMap<>();
        // Sends the WeChat auth code together with the app id, so the server can trade the code
        // for the user's WeChat identity.
        params.put("code",code);
        params.put("appId",DifferConstans.APPID_S);
        util.requestPostByAsynewApi("login/quickLogin?",params,new NetWorkUtil.ReqCallBack(){
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("quickLogin", "onSuccess: " + respone);
                ResponeEntity entty = JSON.parseObject(respone, ResponeEntity.class);
                // Flag 1 sends CANCLE_BANDING_SUC, flags 1011 and 1013 both send OTHER_LOGIN, and
                // any other flag sends GET_OPENID_TOKEN_FAIL with the server message.
                if(1 == entty.getFlag()){
                    Message msg = Message.obtain();
                    msg.what = CANCLE_BANDING_SUC;
                    msg.obj = entty;
                    callBackUiThread(msg);
                }else if(1011 == entty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = OTHER_LOGIN;
                    msg.obj = entty;
                    callBackUiThread(msg);
                }else if(1013 == entty.getFlag()){
                    Message msg = Message.obtain();
                    msg.what = OTHER_LOGIN;
                    msg.obj = entty;
                    callBackUiThread(msg);
                }else {
                    Message msg = Message.obtain();
                    msg.what = GET_OPENID_TOKEN_FAIL;
                    msg.obj = entty.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });

    }

    /**
     * Fills the screen from the profile, falling back to stored values. With a null profile, the
     * avatar URL is built from the stored phone alone and the nickname falls back to the phone.
     * The phone row is set in every case.
     */
    private void updateDetail(ResponeEntity.DataBean detail) {
        if(detail!=null){
            if (detail.getAvatar()!=null) {
                GlideExts.INSTANCE.loadCircleCrop(detail.getAvatar(), userIconCiv);
            } else {
                // With no avatar in the profile, the image URL is built by joining the stored
                // phone, the user id and ".png".
                String url = "https://api.app.example:443/" + SharedpreferencesUtil.get("userphone", "") + detail.getUser().getId() + ".png";
                GlideExts.INSTANCE.loadCircleCrop(url, userIconCiv);
            }

            if (detail.getNickName() != null) {
                userNicknameTv.setText(detail.getNickName());
            } else {
                userNicknameTv.setText(SharedpreferencesUtil.get("userphone", ""));
            }

            // Any non-empty wxId counts as bound. A null or empty one shows unbound.
            if(detail.getWxId()!=null&&!TextUtils.isEmpty(detail.getWxId())){
                wx_binding.setText("已绑定");
            }else{
                wx_binding.setText("未绑定");
            }
        }else{
            String iconheed = "https://api.app.example:443/" + SharedpreferencesUtil.get("userphone", "") + ".png";
            GlideExts.INSTANCE.loadCircleCrop(iconheed, userIconCiv);
            userNicknameTv.setText(SharedpreferencesUtil.get("userphone", ""));
        }
        userPhoneTv.setText(SharedpreferencesUtil.get("userphone", ""));
        // Only the masked row changes when setPhone gets seven or more characters. Shorter or
        // empty values leave it as it was.
        setPhone(SharedpreferencesUtil.get("userphone", ""));
    }

    // 手机号第4到第7位显示为*
    private void setPhone(String pNumber) {
        // Characters at indexes 3 through 6 are replaced. For example, "0123456789" becomes
        // "012****789", and a seven-character "0123456" becomes "012****".
        if (!TextUtils.isEmpty(pNumber) && pNumber.length() > 6) {
            StringBuilder sBuffer = new StringBuilder();
            for (int i = 0; i < pNumber.length(); i++) {
                char cId = pNumber.charAt(i);
                if ((i >= 3) && (i <= 6)) {

                    sBuffer.append('*');
                } else {
                    sBuffer.append(cId);
                }
            }
            phoneNumberTv.setText(sBuffer.toString());
        }
    }

    /**
     * File system path of the saved crop, resolved by uri2Path and sent to the upload service.
     */
    String headPath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results skip both picture sources. Each source hands its bitmap to
        // the cropper through the static CutImageViewActivity.myBitmap field.
        if (resultCode != RESULT_CANCELED && data != null) {

            if (requestCode == PHOTO_ALBUM) {

                ContentResolver resolver = getContentResolver();
                Uri originalUri = data.getData(); // 获得图片的uri

                try {
                    // Reads the chosen image's bytes through the content resolver and decodes them
                    // into a bitmap. Any failure is printed and reported to the user, and the
                    // cropper is then not started.
                    Bitmap bit = CutImageViewActivity.getPicFromBytes(CutImageViewActivity.readStream(resolver.openInputStream(Uri.parse(originalUri.toString()))), null);//显得到bitmap图片
                    CutImageViewActivity.myBitmap = bit;

                    startActivityForResult(new Intent(PersonCenterActivity.this, CutImageViewActivity.class), CUT_IMAGE);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("图片读取失败");
                }
            }

            if (requestCode == TAKING_PICTURES) {
                Bundle bundle = data.getExtras();
                Bitmap bitmap = (Bitmap) bundle.get("data");
                CutImageViewActivity.myBitmap = bitmap;
                startActivityForResult(new Intent(PersonCenterActivity.this, CutImageViewActivity.class), CUT_IMAGE);
            }
        }
        // Runs regardless of resultCode and data. It saves the static cutBitmap into MediaStore,
        // and insertImage returns the new item's URI string, or null if saving failed, in which
        // case nothing further happens.
        if (requestCode == CUT_IMAGE) {

            Bitmap bitmap = CutImageViewActivity.cutBitmap;
            ContentResolver cr = getContentResolver();
            String savePath = MediaStore.Images.Media.insertImage(cr, bitmap, null, null);
            // 得到imageUri路径
            if (savePath != null) {
                Uri savePathUri = Uri.parse(savePath);
                imageIconFile = savePathUri.toString();
                // The upload service is given a file path, not the content URI, so the URI is
                // resolved through the MediaStore DATA column.
                headPath = uri2Path(savePathUri);

                GlideExts.INSTANCE.loadCircleCrop(imageIconFile, userIconCiv);

                ArrayList<String> list = new ArrayList<>();

                // Uploads the single new avatar path in a list under "data", with the stored phone
                // as "parentId".
                Intent intent = new Intent(PersonCenterActivity.this, UploadHeadIconService.class);
                list.add(headPath);
                intent.putExtra("data", list);
                intent.putExtra("parentId", SharedpreferencesUtil.get("userphone", null));
                startService(intent);
            }
        }
        // Results from the nickname, phone and delete screens. Only a non-null "data" extra
        // changes the nickname label.
        if (requestCode == 1006) {
            if (data != null) {
                if (data.getExtras().get("data") != null) {
                    userNicknameTv.setText((String) data.getExtras().get("data"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queries the DATA column for the given MediaStore URI and returns the value from the first
     * row as a file path.
     */
    private String uri2Path(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor.getString(actual_image_column_index);
        actualimagecursor.close();
        return img_path;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Receives the SDK response for the auth request sent by wxLogin. On ERR_OK the auth code
        // is posted as a WxLoginEvent, so handling continues in onEventMainThread. Other error
        // codes are only logged.
        LogUtils.INSTANCE.i("BaseReq", baseResp.openId + "---" + baseResp.transaction+"==="+baseResp.errCode+"=="+baseResp.errStr);
        String code = ((SendAuth.Resp) baseResp).code;
        LogUtils.INSTANCE.i("BaseReq", "LoginActivity onResp()" + code);
        if(baseResp.errCode== BaseResp.ErrCode.ERR_OK){
            String tips = getString(R.string.Share_success);
            EventBus.getDefault().post(new WxLoginEvent(code));
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Following greenrobot EventBus's naming convention, this runs on the main thread for each
     * posted WxLoginEvent while the activity is registered. It forwards the auth code as WX_LOGIN,
     * which leads to quickLogin.
     */
    public void onEventMainThread(WxLoginEvent event){
        String msg=event.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message msgR = new Message();
        msgR.what = WX_LOGIN;
        msgR.obj = msg;
        callBackUiThread(msgR);
    }
}
