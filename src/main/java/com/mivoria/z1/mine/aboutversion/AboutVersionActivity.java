/*
 * Runs the about screen. It shows the installed version, runs an update check against the stored
 * server version on open, and wires rows to the agreement and privacy pages, store rating, version
 * notes, a server version refresh and a hotline call. Tapping version update posts to
 * userInfo/updateUserInfoOfState?, and a flag of 1 becomes message 51. The handler for 51 copies
 * the server version id and download URL into static fields and repeats the update check in mode
 * 2. The activity also registers with the WeChat open SDK, which showDioalog uses to build an
 * image share request for a chat or the timeline.
 */
package com.mivoria.z1.mine.aboutversion;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.VersionEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.person.PersonFragment;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.util.ScoreUtils;
import com.mivoria.z1.mine.aboutversion.util.UpdateAppUtils;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppGenerUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutVersionActivity extends BaseActivity implements IWXAPIEventHandler {


    /**
     * Created and registered in onCreate with the app's WeChat id. showDioalog uses it to check
     * that WeChat is installed and to send the share request.
     */
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_version);
        // handleIntent routes the launching intent to onReq/onResp, and registerApp has to happen
        // before any sendReq.
        iwxapi = WXAPIFactory.createWXAPI(this, DifferConstans.WX_APP_ID, false);
        iwxapi.handleIntent(this.getIntent(), this);
        iwxapi.registerApp(DifferConstans.WX_APP_ID);
        TitleView title = (TitleView) findViewById(R.id.title_about_version);
        title.setHead(R.string.about_version);
        title.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                AboutVersionActivity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });

        RelativeLayout to_score = (RelativeLayout) findViewById(R.id.rl_to_score);
        TextView customer_service_hotline = (TextView) findViewById(R.id.tv_customer_service_hotline);
        RelativeLayout version_declare = (RelativeLayout) findViewById(R.id.rl_version_declare);
        RelativeLayout version_update = (RelativeLayout) findViewById(R.id.rl_version_update);
        ImageView pub_code = (ImageView) findViewById(R.id.iv_code);
        TextView public_goto = (TextView) findViewById(R.id.tv_public_goto);
        TextView version = (TextView) findViewById(R.id.tv_version);
        version.setText("V" + AppGenerUtil.getPackageVersion(this));
        // Mode 1 check runs at once against whatever MainActivity4.versionId already holds; mode 2
        // is used after a fresh server reply.
        checkUpdate(1);

        // Both legal pages open WebViewActivity and differ only in the "platform" extra passed to
        // it.
        findViewById(R.id.tv_user_agreement).setOnClickListener(v -> {
            Intent i = new Intent(AboutVersionActivity.this, WebViewActivity.class);
            i.putExtra("platform", "userAgreement");
            startActivity(i);
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> {
            Intent i = new Intent(AboutVersionActivity.this, WebViewActivity.class);
            i.putExtra("platform", "register");
            startActivity(i);
        });

        //公众号二维码
        pub_code.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View view) {
                showDioalog();
            }
        });

        //去公众号查看详情
        public_goto.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                super.onClick(v);
            }
        });

        //前往评分
        to_score.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Collects installed package names, narrows them with SelectedInstalledAPPs, and
                // opens this app's detail page in the first remaining package.
                ArrayList<String> infos = ScoreUtils.InstalledAPPs(getApplicationContext());
                ArrayList<String> home_score = ScoreUtils.SelectedInstalledAPPs(getApplicationContext(), infos);
                ScoreUtils.launchAppDetail(AboutVersionActivity.this, "com.mivoria.z1", home_score.get(0));
            }
        });

        //版本说明
        version_declare.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Passes the caller name under the "activity" extra.
                Intent intent = new Intent(AboutVersionActivity.this, VersionDecalreActivity.class);
                intent.putExtra("activity", "AboutVersionActivity");
                startActivity(intent);
            }
        });

        //版本更新
        version_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the server version before checking, whereas onCreate checks against the
                // cached value.
                updataUserState();
            }
        });

        //客服专线
        customer_service_hotline.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                callHotline();
            }
        });

    }

    private void callHotline() {
        // The dialog is attached to UniKongApp.getActivity() rather than this. Position 1, the
        // call button, dials, and other positions do nothing.
        ConfirmDialog dialog = new ConfirmDialog(UniKongApp.getActivity(), new Callback() {

            @Override
            public void callback(int position) {
                if (position == 1) {
                    callPhone("02012345678");
                }
            }
        });
        dialog.setContent("020-12345678");
        dialog.setCancleBtn(R.string.cancel);
        dialog.setSureBtn(R.string.call);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 拨打电话
     *
     * @param phoneNum 电话号码
     */
    public void callPhone(final String phoneNum) {
        // SoulPermission asks for CALL_PHONE if it is not yet granted, and a denial only shows a
        // toast. On success the grant is checked again before ACTION_CALL, which places the call
        // directly; without the grant it returns without dialing.
        SoulPermission
                .getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CALL_PHONE), new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + phoneNum);
                        intent.setData(data);
                        if (ActivityCompat.checkSelfPermission(AboutVersionActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        ToastUtil.show("请开启权限");
                    }
                });
    }

    private void checkUpdate(int how) {
        // Takes the part of MainActivity4.versionId after the first underscore as the server
        // version name, so "android_2.3.1" gives "2.3.1". With no underscore, indexOf returns -1
        // and substring(0) keeps the whole id. The check mode, download mode and how are passed to
        // the builder as they are, and the update is not forced.
        int i = MainActivity4.versionId.indexOf("_");
        String versId = MainActivity4.versionId.substring(i + 1);
        UpdateAppUtils.from(this)
                .checkBy(1001)//更新检测方式
                .serverVersionName(versId)
                .apkPath(DifferConstans.versionUrl)
                .downloadBy(1003)//下载方式
                .isForce(false)
                .update(how);
    }


    private void showDioalog() {
        // Stops with a toast if WeChat is not installed.
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(this, getString(R.string.not_installed_Wechat), Toast.LENGTH_SHORT).show();
            return;
        }
        // The full bitmap becomes the image payload and a 60x60 scaled copy becomes the thumbnail
        // bytes.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pic_public_code);
        //初始化一个WXImageObject对象，添加图片数据
        WXImageObject imgObj = new WXImageObject(bmp);
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
        msg.thumbData = PersonFragment.bmpToByteArray(thumbBmp, true); // 设置缩略图
        //构造一个Req
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("Req");

        // One request object serves both targets, and only its scene is set in the callback.
        // Position 1 sends to the timeline, 3 to a chat session, and any other position is
        // ignored.
        DeviceBottomDialog dialog = new DeviceBottomDialog(this, new Callback() {
            @Override
            public void callback(int position) {
                switch (position) {
                    case 1:
                        //发送到朋友圈
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        iwxapi.sendReq(req);
                        break;
                    case 3:
                        //发送到会话
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        iwxapi.sendReq(req);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setContent();
        dialog.setTop(getString(R.string.WeChat_friends));
        dialog.setBottom(getString(R.string.WeChat_friends_circle));
        dialog.setLearn();
        dialog.setOtherNameGone();
        dialog.setCancelable(false);

        // Bottom gravity and a MATCH_PARENT width make the dialog a full-width sheet at the screen
        // bottom. The params are applied before show.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        dialog.show();

    }

    /**
     * Appends the current milliseconds to the type, so "Req" at 12345 ms gives "Req12345" and each
     * send gets a distinct transaction id. A null type yields just the milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Required by IWXAPIEventHandler; both callbacks ignore SDK events.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    public void callBackUiThread(Message msg) {
        // Only 51 is handled. It overwrites the static version id and download URL so later checks
        // see the new values, then runs check mode 2. Codes 14 and 52 are ignored here.
        if (msg.what == 51) {
            VersionEntity.ObjEntity obj = (VersionEntity.ObjEntity) msg.obj;
            MainActivity4.versionId = obj.getVersionInfo().getVersionId();
            DifferConstans.versionUrl = obj.getVersionInfo().getServiceUrl();

            checkUpdate(2);
        }
    }

    /**
     * Posts the stored phone number as userId along with the app id and brand id.
     */
    private void updataUserState() {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", SharedpreferencesUtil.get("userphone", ""));
        map.put("appId", DifferConstans.APPID_S);
        map.put("appBrandId", DifferConstans.APPID_S_VOICE);
        util.requestPostByAsynew("userInfo/updateUserInfoOfState?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                Log.i("updataUserState", "onSuccess: " + respone);
                // Replies shorter than 100 characters are dropped before parsing, so no message is
                // produced for them.
                if (respone.length() < 100) return;
                VersionEntity versionEntity = JSON.parseObject(respone, VersionEntity.class);
                // Flag 1 yields message 51 with the version object and -401 yields 14. Other
                // flags, and transport failures below, yield 52 with the message text.
                if (-401 == versionEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(14);
                    message.obj = versionEntity;
                    callBackUiThread(message);
                } else if (1 == versionEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(51);
                    message.obj = versionEntity.getObj();
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(52);
                    message.obj = versionEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(52);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

}
