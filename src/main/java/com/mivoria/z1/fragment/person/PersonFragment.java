/*
 * Shows the signed-in user's personal-center tab: it builds the view, hides or shows rows
 * according to the app edition, and sends each row tap to its own screen through one onClick
 * switch. On every resume it asks the server for the user's profile and renders the result. The
 * result is kept in mMine so the profile screen can receive it and so edits returned from that
 * screen can be applied to it. It also shares an invite to WeChat through the WeChat SDK and runs
 * the log-out flow. Lifecycle order matters: onCreate registers the WeChat API, onCreateView runs
 * initView before initListener, and onResume starts the profile request that ends in initViewData.
 */
package com.mivoria.z1.fragment.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.company.CompanyManagerActivity;
import com.mivoria.z1.database.entity.ResponeEntity;
import com.mivoria.z1.database.entity.entitya2.MessageAllEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.fragment.message.MessageActivity;
import com.mivoria.z1.fragment.person.upgrade.DeviceUpgradeActivity;
import com.mivoria.z1.fragment.person.upgrade.UpgradeSmsActivity;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.aboutversion.AboutVersionActivity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.feedback.FeedBackActivity;
import com.mivoria.z1.mine.mydevice.MyDeviceActivity;
import com.mivoria.z1.mine.personcenter.PersonCenterActivity;
import com.mivoria.z1.mine.sevicecenter.SeviceCenterActivity;
import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.code.MyCodeActivity;
import com.mivoria.z1.version5.manager.DeviceManagerActivity;
import com.mivoria.z1.version5.time.TimeManagerActivity;
import com.mivoria.z1.view.CircleImageView;
import com.mivoria.z1.view.TitleView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

/**
 * Implements OnClickListener so that one onClick serves most rows, and IWXAPIEventHandler so that
 * handleIntent can deliver WeChat SDK requests and responses to onReq and onResp.
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener, IWXAPIEventHandler {
    private View fragView;
    // 个人中心的用户头像图片展示
    private CircleImageView mUserIcon;
    // 个人中心的用户名展示
    private TextView mUsername;
    /**
     * Read from the "userphone" preference in initView, with an empty-string default. It is sent
     * as the userId parameter of the profile request.
     */
    private String userId;
    private RelativeLayout normalSettingRl;// 普通设置
    private RelativeLayout personScoreRl;// 个人积分
    private RelativeLayout serviceCenterRl, serviceCenterRl1;// 服务中心
    private RelativeLayout xiaoaiRl, xiaoaiRl1;// 小爱同学
    private RelativeLayout dingdongRl, dingdongRl1;// 叮咚课堂
    private RelativeLayout deviceUpgradeRl;// 设备升级
    private RelativeLayout deviceSmsRl;// 设备短信
    /**
     * Typed as a plain View and looked up only when APPID_S_VOICE differs from "110303"; otherwise
     * it stays null, so every use below sits behind that same check or inside a branch that
     * implies it.
     */
    private View rl_pay_point;// 充值
    private RelativeLayout rl_xiaodu, rl_xiaomi;//小度，小米
    private RelativeLayout rl_chuangwei, rl_chuangwei1;//创维
    private RelativeLayout deviceManagerRl;//设备管理
    private RelativeLayout feedBackRl;//意见反馈
    private RelativeLayout aboutVersionRl;// 关于版本
    private RelativeLayout timeManagerRl;// 亲情时间设置模块
    private RelativeLayout messageCenterRl;// 邀请好友
    private RelativeLayout tMallRl; // 天猫精灵
    private TextView mExit;
    /**
     * redCircleMe is toggled by isShowRedCircle; redCircleFind shows the unread total passed to
     * setMessageNum.
     */
    private TextView redCircleMe, redCircleFind;// 红点   按钮
    private RelativeLayout rl_person_top;
    private RelativeLayout companyManagerRl;
    private LinearLayout valueAddServiceLl; // 增值服务
    private TitleView mTitleView;
    /**
     * Created and registered in onCreate, then used in onClick to check that WeChat is installed
     * and to send the share request.
     */
    private IWXAPI iwxapi;
    /**
     * Shown or hidden by setBindCircle according to the online-bind flag of the message summary.
     */
    private TextView tv_bind_red_circle;
    private ImageView iv_device_manager_help;
    private ImageView iv_my_code;
    private CheckBox voiceCb;
    /**
     * Static, so the value is shared by every instance and readable without one. It holds true
     * until a profile loads, then initViewData overwrites it with the server's setting, and it
     * keeps the last loaded value after that.
     */
    public static boolean isAutoOtaUpgrade = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the application context rather than the activity, so the API object does not
        // hold on to the screen; the false argument turns off the SDK's signature check.
        iwxapi = WXAPIFactory.createWXAPI(UniKongApp.appContext, DifferConstans.WX_APP_ID, false);
        // Passes the hosting activity's launch intent to the SDK; if that intent carries a WeChat
        // callback, it is routed to onReq or onResp on this fragment.
        iwxapi.handleIntent(getActivity().getIntent(), this);
        // Registration has to happen before sendReq in the share dialog; otherwise WeChat does not
        // accept the request.
        iwxapi.registerApp(DifferConstans.WX_APP_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        fragView = View.inflate(getActivity(), R.layout.fragment_person, null);
        // initView must come first, because initListener attaches listeners to the fields that
        // initView assigns and would hit null fields otherwise.
        initView();
        initListener();
        return fragView;
    }

    /**
     * 初始化控件ID
     */
    private void initView() {
        LinearLayout ll_device;
        // Local only; it is hidden by the business-edition block and by the branch of the ZhiKong
        // block that tests isChuangWei.
        ll_device = fragView.findViewById(R.id.ll_declare);
        mTitleView = (TitleView) fragView.findViewById(R.id.title_me);
        redCircleMe = (TextView) fragView.findViewById(R.id.tv_notify_red_circle);
        redCircleFind = (TextView) fragView.findViewById(R.id.tv_notify_red_circle_find);
        mExit = (TextView) fragView.findViewById(R.id.btn_exit);

        // 默认用户手机号为用户名
        userId = SharedpreferencesUtil.get("userphone", "");
        mUserIcon = (CircleImageView) fragView.findViewById(R.id.civ_personl);
        mUsername = (TextView) fragView.findViewById(R.id.tv_user);

        normalSettingRl = (RelativeLayout) fragView.findViewById(R.id.rl_normal_setting);
        personScoreRl = (RelativeLayout) fragView.findViewById(R.id.rl_person_score);
        serviceCenterRl = (RelativeLayout) fragView.findViewById(R.id.rl_person_service_center);
        serviceCenterRl1 = (RelativeLayout) fragView.findViewById(R.id.rl_person_service_center1);

        messageCenterRl = (RelativeLayout) fragView.findViewById(R.id.rl_person_message_center);
        timeManagerRl = (RelativeLayout) fragView.findViewById(R.id.rl_time_manager);// 亲情时间设置
        companyManagerRl = fragView.findViewById(R.id.rl_company_manager);
        aboutVersionRl = (RelativeLayout) fragView.findViewById(R.id.rl_person_about_version);
        feedBackRl = (RelativeLayout) fragView.findViewById(R.id.rl_person_iv_person_feed_back);
        // 增值服务
        valueAddServiceLl = (LinearLayout) fragView.findViewById(R.id.ll_value_add_service);
        // 天猫精灵
        tMallRl= (RelativeLayout) fragView.findViewById(R.id.rl_tmall);
        // 小爱同学
        xiaoaiRl= (RelativeLayout) fragView.findViewById(R.id.rl_xiaoai);
        xiaoaiRl1= (RelativeLayout) fragView.findViewById(R.id.rl_xiaoai1);
        // 叮咚课堂
        dingdongRl= (RelativeLayout) fragView.findViewById(R.id.rl_dingdong);
        dingdongRl1= (RelativeLayout) fragView.findViewById(R.id.rl_dingdong1);
        // 小米
        rl_xiaomi= (RelativeLayout) fragView.findViewById(R.id.rl_xiaomi);
        // 创维
        rl_chuangwei= (RelativeLayout) fragView.findViewById(R.id.rl_chuangwei);
        rl_chuangwei1 = fragView.findViewById(R.id.rl_chuangwei1);
        // 小度
        rl_xiaodu= (RelativeLayout) fragView.findViewById(R.id.rl_xiaodu);
        // 设备升级
        deviceUpgradeRl = (RelativeLayout) fragView.findViewById(R.id.rl_device_upgrade);
        RelativeLayout rl_value_service = fragView.findViewById(R.id.rl_value_service);
        rl_person_top = fragView.findViewById(R.id.rl_person_top);
        deviceSmsRl = (RelativeLayout) fragView.findViewById(R.id.rl_device_sms);
        // Only in this case is the pay row looked up; the same comparison guards every later use
        // of rl_pay_point.
        if (!Objects.equals(DifferConstans.APPID_S_VOICE, CommonConstant.APPTYPE_YAGENE)) {
            rl_pay_point = fragView.findViewById(R.id.rl_pay_point);
        }
        deviceManagerRl = fragView.findViewById(R.id.rl_device_manager);
        tv_bind_red_circle = fragView.findViewById(R.id.tv_bind_red_circle);
        // 说明
        iv_device_manager_help = fragView.findViewById(R.id.iv_device_manager_help);
        iv_my_code = fragView.findViewById(R.id.iv_my_code);
        // 个人头像和个人名称
        if (SharedpreferencesUtil.get("usericon", "").toString() != null) {
            GlideExts.INSTANCE.load(SharedpreferencesUtil.get("usericon", "").toString(), mUserIcon);
        }
        if (SharedpreferencesUtil.get("userName", "").toString() != null) {
            mUsername.setText(SharedpreferencesUtil.get("userName", "").toString());
        }
        mTitleView.setHead(R.string.me_page);
        mTitleView.setHeadBackGone();
        mTitleView.setHeadFuntionGone();
        mTitleView.clearBackGroud();
        // The server address is only logged here and is not used for anything else in this method.
        String server = NetWorkUrl.getSERVER();
        LogUtils.INSTANCE.i("server", "PersonFragment initView()" + server);
        // 标准版中的特定应用，需要隐藏有些功能
        if (AppIdUtil.isStandard()) {
            if (DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_STANDARD)) {
                tMallRl.setVisibility(View.VISIBLE);
                dingdongRl.setVisibility(View.VISIBLE);
                timeManagerRl.setVisibility(View.GONE);
                // rl_pay_point is non-null here: APPID_S_VOICE equals "110101", which is not
                // "110303", so initView looked it up.
                rl_pay_point.setVisibility(View.GONE);
                deviceSmsRl.setVisibility(View.GONE);
            }
        } else {
            valueAddServiceLl.setVisibility(View.GONE);
            tMallRl.setVisibility(View.GONE);
            dingdongRl.setVisibility(View.GONE);
        }
        //商业版本
        if (AppIdUtil.isWork()) {
            // The business edition drops the invite and score rows and the declaration block, and
            // shows company management instead.
            messageCenterRl.setVisibility(View.GONE);
            personScoreRl.setVisibility(View.GONE);
            ll_device.setVisibility(View.GONE);
            companyManagerRl.setVisibility(View.VISIBLE);
        }
        // 智控版本
        if (AppIdUtil.isZhiKong()) {
            // Inside ZhiKong, the isChuangWei case hides the value-service row and the declaration
            // block; every other case shows the SMS row and, behind the usual guard, the pay row.
            if (AppIdUtil.isChuangWei()) {
                rl_value_service.setVisibility(View.GONE);
                ll_device.setVisibility(View.GONE);
            } else {
                deviceSmsRl.setVisibility(View.VISIBLE);
                if (!Objects.equals(DifferConstans.APPID_S_VOICE, CommonConstant.APPTYPE_YAGENE)) {
                    rl_pay_point.setVisibility(View.VISIBLE);
                }
            }
            // These rows are set for every ZhiKong build, whatever the isChuangWei result.
            deviceUpgradeRl.setVisibility(View.GONE);
            messageCenterRl.setVisibility(View.GONE);
            personScoreRl.setVisibility(View.GONE);
            valueAddServiceLl.setVisibility(View.VISIBLE);
            tMallRl.setVisibility(View.VISIBLE);
            xiaoaiRl.setVisibility(View.VISIBLE);
            dingdongRl.setVisibility(View.VISIBLE);
            rl_chuangwei1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is reloaded on every resume, including the return from PersonCenterActivity.
        // When the device is offline only a toast is shown, and the cached name and icon stay on
        // screen.
        if (DensityUtil.isNetworkConnected(getActivity())) {
            initUserData();
        } else {
            ToastUtil.show(R.string.Unconnected_network);
        }

    }

    /**
     * 显示和不显示设备缩略界面中的红点
     *
     * @param isShow
     */
    public void isShowRedCircle(boolean isShow) {
        if (redCircleMe != null) {
            if (isShow) {
                redCircleMe.setVisibility(View.VISIBLE);
            } else {
                redCircleMe.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 初始化点击事件的监听
     */
    private void initListener() {
        mUserIcon.setOnClickListener(this);
        personScoreRl.setOnClickListener(this);
        serviceCenterRl.setOnClickListener(this);
        serviceCenterRl1.setOnClickListener(this);
        messageCenterRl.setOnClickListener(this);
        timeManagerRl.setOnClickListener(this);
        companyManagerRl.setOnClickListener(this);

        aboutVersionRl.setOnClickListener(this);
        feedBackRl.setOnClickListener(this);

        mExit.setOnClickListener(this);
        normalSettingRl.setOnClickListener(this);
        xiaoaiRl.setOnClickListener(this);
        xiaoaiRl1.setOnClickListener(this);
        tMallRl.setOnClickListener(this);
        dingdongRl.setOnClickListener(this);
        dingdongRl1.setOnClickListener(this);
        deviceUpgradeRl.setOnClickListener(this);
        deviceSmsRl.setOnClickListener(this);
        // Uses the same guard as the lookup in initView. The pay row gets its own anonymous
        // listener, which opens SeviceCenterActivity with a platform extra, instead of going
        // through onClick.
        if (!Objects.equals(DifferConstans.APPID_S_VOICE, CommonConstant.APPTYPE_YAGENE)) {
            rl_pay_point.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SeviceCenterActivity.class);
                    intent.putExtra("platform", "lecheng");
                    startActivity(intent);
                }
            });
        }
        rl_xiaodu.setOnClickListener(this);
        rl_xiaomi.setOnClickListener(this);
        rl_chuangwei.setOnClickListener(this);
        rl_chuangwei1.setOnClickListener(this);
        rl_person_top.setOnClickListener(this);
        deviceManagerRl.setOnClickListener(this);
        iv_device_manager_help.setOnClickListener(this);
        iv_my_code.setOnClickListener(this);
    }

    /**
     * Stays 0 until onActivityResult receives a new icon and sets it to 1. From then on, for the
     * rest of this fragment instance, opening the profile screen sends no "user" bundle.
     */
    private int iconTag = 0;

    @Override
    public void onClick(View v) {
        // Each row id selects a target screen. Most integration rows open the same activity and
        // differ only in the "platform" string extra they pass.
        switch (v.getId()) {
            // Both rows share one case, so they open the same screen with the same platform tag.
            case R.id.rl_xiaoai: // 小爱说明
            case R.id.rl_xiaoai1: // 小爱说明
                Intent intentXiaoa = new Intent(getActivity(), FeedBackActivity.class);
                intentXiaoa.putExtra("platform", "xiaoai");
                startActivity(intentXiaoa);

                break;
            case R.id.rl_tmall:// 天猫精灵
                Intent intentTmall = new Intent(getActivity(), WebViewActivity.class);
                intentTmall.putExtra("platform", "tmall");
                startActivity(intentTmall);
                break;
            case R.id.rl_dingdong: // 叮咚课堂
            case R.id.rl_dingdong1: // 叮咚课堂
                Intent intentKetang = new Intent(getActivity(), MyCodeActivity.class);
                intentKetang.putExtra("platform", "dingdong");
                startActivity(intentKetang);
                break;
            case R.id.btn_exit:// 个人中心退出登录
                logOut();
                break;
            case R.id.civ_personl:
            case R.id.rl_person_top:
                Intent intent = new Intent(getActivity(), PersonCenterActivity.class);
                // While iconTag is 0 the loaded profile is passed as the "user" serializable.
                // mMine can still be null if no profile has loaded yet, in which case null is put
                // in the bundle.
                if (iconTag == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", mMine);
                    intent.putExtras(bundle);
                }
                // Request code 1006 is the one onActivityResult matches to apply a changed name or
                // icon.
                startActivityForResult(intent, 1006);
                break;
            case R.id.rl_normal_setting:// 普通设置
                startActivity(new Intent(getActivity(), NormalSetingActivity.class));
                break;
            case R.id.rl_person_score:// 个人积分
                Intent dcitent = new Intent(getActivity(), DeviceConnectActivity.class);
                dcitent.putExtra("isFirst", "0");
                startActivity(dcitent);
                break;
            case R.id.rl_person_service_center:// 服务中心
            case R.id.rl_person_service_center1: // 服务中心
                startActivity(new Intent(getActivity(), SeviceCenterActivity.class));
                break;
            case R.id.rl_person_message_center:// 邀请好友，分享到微信
                // Checks first that the WeChat app is installed; if it is not, a toast is shown
                // and nothing is built or sent.
                if (!iwxapi.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), getString(R.string.not_installed_Wechat), Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.standard.z1";
                WXMediaMessage wxMessage = new WXMediaMessage(webpage);
                wxMessage.title = getString(R.string.app_name);
                wxMessage.description = getString(R.string.Welcome_download)
                        + "\u300e" + getString(R.string.app_name) + "APP\u300f";
                // The decoded launcher bitmap is used only for this thumbnail, so it is recycled
                // right after it is encoded.
                wxMessage.thumbData = bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.app_lan), true);
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction tag is "Req" followed by the current time in milliseconds; at
                // 123456 ms it would be "Req123456".
                req.transaction = buildTransaction("Req");
                req.message = wxMessage;
                // req is final because the dialog callback captures it. The callback sets only the
                // scene before sending: position 1 sends to the timeline and position 3 to a chat
                // session, and any other position sends nothing.
                DeviceBottomDialog shareDialog = new DeviceBottomDialog(getContext(), new Callback() {
                    @Override
                    public void callback(int position) {
                        switch (position) {
                            case 1:// 朋友圈
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                iwxapi.sendReq(req);
                                break;
                            case 3:// 微信好友
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                iwxapi.sendReq(req);
                                break;
                        }
                    }
                });
                shareDialog.setContent();
                shareDialog.setTop(getString(R.string.WeChat_friends));
                shareDialog.setBottom(getString(R.string.WeChat_friends_circle));
                shareDialog.setLearn();
                shareDialog.setModifyName();
                shareDialog.setOtherNameGone();
                // Not cancelable, so the dialog closes only through its own controls and not by
                // back press or an outside tap.
                shareDialog.setCancelable(false);
                // The window is pinned to the bottom and stretched to full width before show(), so
                // the dialog appears as a bottom sheet.
                Window dialogWindow = shareDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(layoutParams);
                shareDialog.show();
                break;
            case R.id.rl_person_mydevice:// 我的设备
                startActivity(new Intent(getActivity(), MyDeviceActivity.class));
                break;
            case R.id.rl_time_manager:// 亲情时间设置
                // In a virtual home the tips are shown and the method returns instead of opening
                // the time screen.
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()){
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                startActivity(new Intent(getActivity(), TimeManagerActivity.class));
                break;
            case R.id.rl_company_manager: // 企业管理
                startActivity(new Intent(getActivity(), CompanyManagerActivity.class));
                break;
            case R.id.rl_person_about_version:// 关于版本
                startActivity(new Intent(getActivity(), AboutVersionActivity.class));
                break;
            case R.id.rl_person_iv_person_feed_back:// 帮助反馈
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.rl_device_upgrade:// 设备升级
                startActivity(new Intent(getActivity(), DeviceUpgradeActivity.class));
                break;
            case R.id.rl_device_sms:// 设备短信
                startActivity(new Intent(getActivity(), UpgradeSmsActivity.class));
                break;
            case R.id.rl_xiaodu: // 小度
                Intent intentXiaodu = new Intent(getActivity(), WebViewActivity.class);
                intentXiaodu.putExtra("platform", "xiaodu");
                startActivity(intentXiaodu);
                break;
            case R.id.rl_xiaomi: // 小米
                Intent intentXiaomi = new Intent(getActivity(), WebViewActivity.class);
                intentXiaomi.putExtra("platform", "xiaomi");
                startActivity(intentXiaomi);
                break;
            case R.id.rl_chuangwei1: // 创维
            case R.id.rl_chuangwei: // 创维
                Intent intentChuangwei = new Intent(getActivity(), WebViewActivity.class);
                intentChuangwei.putExtra("platform", "chuangwei");
                startActivity(intentChuangwei);
                break;
            case R.id.rl_device_manager:
                // Network is checked before the virtual-home check, so an offline user sees the
                // network message even inside a virtual home.
                if (!DensityUtil.isNetConnected(getContext())) {
                    ToastUtil.show(R.string.net_error_info);
                    return;
                }
                if (VirtualHouseUtils.INSTANCE.isVirtualHome()){
                    VirtualHouseUtils.INSTANCE.showTips();
                    return;
                }
                startActivity(new Intent(getActivity(), DeviceManagerActivity.class));
                break;
            case R.id.iv_device_manager_help:
                Intent intentManager=new Intent(getActivity(), WebViewActivity.class);
                intentManager.putExtra("platform", "manager");
                startActivity(intentManager);
                break;
            case R.id.iv_my_code:
                Intent intentMyCode=new Intent(getActivity(), WebViewActivity.class);
                intentMyCode.putExtra("platform", "mycode");
                startActivity(intentMyCode);
                break;
            default:
                break;
        }
    }

    /**
     * 退出登陆
     */
    private void logOut() {
        // Asks for confirmation first. Only callback position 1 logs out; any other position does
        // nothing in this callback.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), new Callback() {
            @Override
            public void callback(final int position) {
                switch (position) {
                    case 1:
                        // Clears the session, token, password and background URL. The "userphone",
                        // "usericon" and "userName" preferences are left as they are.
                        SharedpreferencesUtil.save("sessionId", "");
                        SharedpreferencesUtil.save("tokenId", "");
                        SharedpreferencesUtil.save("password", "");
                        SharedpreferencesUtil.save("mainBgUrl", "");
                        // The persistent Netty connection is closed before the screen is left.
                        NettyClient.closeCtx();
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // CLEAR_TOP removes any activities above an existing LoginActivity
                        // instance in the task instead of stacking a new one on top of them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                }
            }
        });
        // The dialog text and buttons come from string resources; they must be set before show().
        confirmDialog.setContent(R.string.sure_exit);
        confirmDialog.setCancleBtn(R.string.cancel);
        confirmDialog.setSureBtn(R.string.sure);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * 访问http，初始化用户的信息
     */
    private void initUserData() {
        // Sends only the userId read in initView; if no phone is stored, that value is the empty
        // string.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        LogUtils.INSTANCE.i("personals", "PersonalActivity initUserData()");
        NetWorkUtil.instans().requestGetByAsy("user/getUserInfoDetail?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("personals", respone);
                // Maps the response flag to a message code: -401 gives 14 carrying the data, 1
                // gives 12 carrying the data, and any other flag gives 13 carrying the server
                // message. Only code 12 leads to any change on screen.
                ResponeEntity responeEntity = JSON.parseObject(respone, ResponeEntity.class);
                if (responeEntity.getFlag() == -401) {
                    Message obtain = Message.obtain();
                    obtain.what = 14;
                    obtain.obj = responeEntity.getData();
                    callBackUiThread(obtain);
                } else if (responeEntity.getFlag() == 1) {
                    Message obtain = Message.obtain();
                    obtain.what = 12;
                    obtain.obj = responeEntity.getData();
                    callBackUiThread(obtain);

                } else {
                    Message obtain = Message.obtain();
                    obtain.what = 13;
                    obtain.obj = responeEntity.getMsg();
                    callBackUiThread(obtain);
                }
            }

            @Override
            public void onFail(String respone) {
                // A failure is sent as code 13, which callBackUiThread ignores, so the screen
                // keeps showing the cached name and icon.
                LogUtils.INSTANCE.i("personal", respone);
                Message obtain = Message.obtain();
                obtain.what = 13;
                obtain.obj = respone;
                callBackUiThread(obtain);
            }
        });
    }

    /**
     * Called directly from the request callbacks, so it runs on whatever thread NetWorkUtil
     * delivers them on. It reacts only to code 12, and casts obj to DataBean in that case.
     */
    private void callBackUiThread(Message msg) {
        if (msg.what == 12) {
            // The profile is stored before rendering so that a later tap on the header can pass it
            // to PersonCenterActivity.
            mMine = (ResponeEntity.DataBean) msg.obj;
            initViewData(mMine);
        }
    }

    /**
     * Null until the first successful load; onActivityResult updates its user name when the
     * profile screen returns a new one.
     */
    private ResponeEntity.DataBean mMine;

    /**
     * 将访问来的数据，展示给用户
     *
     * @param mine
     */
    private void initViewData(ResponeEntity.DataBean mine) {
        if (mine != null) {
            // Refreshes the shared static with the server's auto-OTA setting every time a profile
            // is rendered.
            isAutoOtaUpgrade = mine.isAutoOtaUpgrade();
            if (mine.getNickName() != null) {
                mUsername.setText(mine.getNickName());
            }
            // A non-null avatar is both shown and cached under "usericon", so initView shows it
            // straight away next time. A null avatar loads and caches the empty string, which
            // replaces the previously cached icon.
            if (mine.getAvatar() != null) {
                GlideExts.INSTANCE.load(mine.getAvatar(), mUserIcon);
                SharedpreferencesUtil.save("usericon", mine.getAvatar());
            } else {
                GlideExts.INSTANCE.load("", mUserIcon);
                SharedpreferencesUtil.save("usericon", "");
            }
        } else {
            // Without data, the stored phone becomes the name and the photo URL is built as
            // SERVER_URL_PHOTO plus phone plus ".png"; phone "123" gives SERVER_URL_PHOTO +
            // "123.png".
            mUsername.setText(SharedpreferencesUtil.get("userphone", ""));
            String userIcon = NetWorkUrl.SERVER_URL_PHOTO + SharedpreferencesUtil.get("userphone", "") + ".png";
            GlideExts.INSTANCE.load(userIcon, mUserIcon);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 1006 launch from the header is handled here. resultCode is not checked, so any
        // extras that are present are applied.
        switch (requestCode) {
            case 1006:
                // A returned "data" extra is the new name: it is shown and also copied into mMine
                // through setUserName.
                if (data != null && data.getExtras().get("data") != null) {
                    mUsername.setText((String) data.getExtras().get("data"));
                    if (mMine != null) {
                        mMine.setUserName((String) data.getExtras().get("data"));
                    }
                }
                // A returned "icon" extra is shown and cached, and iconTag is set to 1, so later
                // header taps send no "user" bundle.
                if (data != null && data.getExtras().get("icon") != null) {
                    GlideExts.INSTANCE.load(data.getExtras().get("icon").toString(), mUserIcon);
                    SharedpreferencesUtil.save("usericon", data.getExtras().get("icon").toString());
                    iconTag = 1;
                }
                break;
        }
    }

    /**
     * Incoming WeChat requests are only logged.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.INSTANCE.i("BaseReq111", baseReq.openId + "---" + baseReq.transaction);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.INSTANCE.i("BaseReq111", baseResp.openId + "---" + baseResp.transaction+"===" +baseResp.errCode +"==" +baseResp.errStr);
        // All three known result codes end in empty branches, and any other code is ignored as
        // well, so a share result only shows up in the log line above.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                break;
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                break;
        }
    }
    /**
     * Handler that holds its fragment through a WeakReference and forwards each message to
     * callBackUiThread. Its constructor takes no Looper, so it is bound to the looper of the
     * thread that creates it.
     */
    static class UIHandle extends Handler {
        WeakReference<PersonFragment> weakReference;

        public UIHandle(PersonFragment activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            weakReference.get().callBackUiThread(msg);
        }
    }
    /**
     * Encodes the bitmap as PNG; PNG is lossless, so the quality value of 100 has no effect. When
     * needRecycle is true the bitmap is recycled after compress has read its pixels, so the caller
     * must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are copied out before the stream is closed; closing a ByteArrayOutputStream
        // does not discard its buffer, and any failure there is only printed.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * A non-zero online-bind flag shows the dot, while a zero flag or a null obj hides it. The
     * view null checks allow calls before onCreateView, but messageAllEntity itself must not be
     * null.
     */
    public void setBindCircle(MessageAllEntity messageAllEntity){
        if (messageAllEntity.getObj()!=null && tv_bind_red_circle!=null){
            if (messageAllEntity.getObj().getOnlineBindFlag()!=0){
                tv_bind_red_circle.setVisibility(View.VISIBLE);
            }else{
                tv_bind_red_circle.setVisibility(View.GONE);
            }
        }else{
            if (tv_bind_red_circle!=null){
                tv_bind_red_circle.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Shows the unread total as text, so a total of 5 shows "5", and hides the dot for 0 or a null
     * obj. redCircleFind is not null-checked, so this must only be called after onCreateView.
     */
    public void setMessageNum(MessageAllEntity messageAllEntity){
        if (messageAllEntity.getObj()!=null ){
            if (messageAllEntity.getObj().getTotalNum()!=0){
                redCircleFind.setText(""+messageAllEntity.getObj().getTotalNum());
                redCircleFind.setVisibility(View.VISIBLE);
            }else{
                redCircleFind.setVisibility(View.GONE);
            }
        }else{
            redCircleFind.setVisibility(View.GONE);
        }
    }


    /**
     * A null type yields the time in milliseconds alone; otherwise the type is prefixed, which
     * keeps the tags of separate sends distinct as long as they fall in different milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
