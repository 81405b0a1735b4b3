package com.mivoria.z1.fragment.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.AdInfo;
import com.mivoria.z1.database.entity.entitya2.MessageAllEntity;
import com.mivoria.z1.database.entity.entitya2.SafeLogEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.messagecenter.MssageCenterActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DateUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.NetworkImageHolderView;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.view.BadgeView;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity   {
    private TitleView mTitleView;
    private TextView safeNum;
    private TextView sysNum;
    private static BadgeView safeBadge;
    private static BadgeView systemBadge;
    private RelativeLayout systemMsgRl,safeMsgRl,storeMsgRl;
    private ConvenientBanner bannerMainTop;
    private List<AdInfo> adInfoList = new ArrayList<>();
    private TextView safeTxt,sysTxt;

    private LoadingDialog mLoadingDialog;
    private void initLoadDialog(){
        if (mLoadingDialog == null){
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private MessageAllEntity messageAllEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message);
        initView();


        MainActivity4.isRefreshMessage = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // 进入系统消息、安防消息页面后返回接口重新获取数据
        getListMessage();
    }

    private void initView() {
        sysNum = findViewById(R.id.tv_system_message_red_circle);
        safeNum = findViewById(R.id.tv_safe_message_red_circle);
        safeTxt = (TextView)findViewById(R.id.tv_safe_text);
        sysTxt = (TextView)findViewById(R.id.tv_sys_text);
        safeBadge = new BadgeView(this, safeNum);
        systemBadge = new BadgeView(this,sysNum);
        bannerMainTop = findViewById(R.id.cb_store);
        systemMsgRl = findViewById(R.id.rl_person_system_message);
        safeMsgRl = findViewById(R.id.rl_safe_message);
        storeMsgRl = findViewById(R.id.rl_person_store_message);

        mTitleView = findViewById(R.id.title_message);
        mTitleView.setHead(R.string.message_center_true);
        mTitleView.setHeadFuntionTxtAndSise16("清除未读");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                MessageActivity.this.finish();
            }

            @Override
            public void onFunction() {
                sysmsgClearunread();
            }

            @Override
            public void onFunctionText() {
            }
        });

        systemMsgRl.setOnClickListener(this);
        safeMsgRl.setOnClickListener(this);
        storeMsgRl.setOnClickListener(this);

        AdInfo adInfo = new AdInfo();
        adInfo.setAdUrl(R.drawable.pic_index_scene);
        adInfo.setShareNumber(SharedpreferencesUtil.get("userphone",""));
        if (adInfoList.size() == 0){
            adInfoList.add(0, adInfo);
        }

        bannerMainTop.setPages(new CBViewHolderCreator() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, adInfoList).setPageIndicator(new int[]{R.drawable.kuang_corners_white_five, R.drawable.kuang_corners_red_dian_five})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    /**
     * 确认未读消息已读
     */
    private void sysmsgClearunread() {
        initLoadDialog();
        NetWorkUtil.instans().requestPostByAsynewApi("msg/clearUnread?", new HashMap<String, String>(),
                new NetWorkUtil.ReqCallBack() {

                    @Override
                    public void onSuccess(String respone) {
                        LogUtils.INSTANCE.i("sysmsgClearunread", "ShareDeviceActivity onSuccess()" + respone);
                        SafeLogEntity entity = JSON.parseObject(respone, SafeLogEntity.class);
                        if (1 == entity.getFlag()) {
                            Message msg = Message.obtain();
                            msg.what = 49;
                            msg.obj = entity.getObj();
                            callBackUiThread(msg);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        Message msg = Message.obtain();
                        msg.what = 50;
                        msg.obj = message;
                        callBackUiThread(msg);
                    }
                });
    }

    /**
     * 消息数量显示
     * @param messageAllEntity
     */
    public void setViewDate(MessageAllEntity messageAllEntity) {
        if (messageAllEntity.getObj() == null){
            safeNum.setVisibility(View.GONE);
            safeTxt.setVisibility(View.GONE);
        } else{
            int s = messageAllEntity.getObj().getSysMsg().getNum();//系统消息数量
            int b = messageAllEntity.getObj().getSafeMsg().getNum();//安防消息数量
            if (s == 0){
                if (messageAllEntity.getObj().getSysMsg().getMsgInfo()  == null ||  messageAllEntity.getObj().getSysMsg().getMsgInfo().isEmpty()){
                    sysTxt.setVisibility(View.GONE);
                } else {
                    sysTxt.setVisibility(View.VISIBLE);
                    sysTxt.setText(messageAllEntity.getObj().getSysMsg().getMsgInfo());
                }
                sysNum.setVisibility(View.GONE);
                if (systemBadge != null && systemBadge.isShown()){
                    systemBadge.hide();
                }
            } else {
                if (messageAllEntity.getObj().getSysMsg().getMsgInfo()  == null ||  messageAllEntity.getObj().getSysMsg().getMsgInfo().isEmpty()){
                    sysTxt.setVisibility(View.GONE);
                } else {
                    sysTxt.setVisibility(View.VISIBLE);
                    sysTxt.setText(messageAllEntity.getObj().getSysMsg().getMsgInfo());
                }
                sysNum.setVisibility(View.VISIBLE);
                remindSystem(sysNum,s);
            }
            if (b == 0){
                //隐藏安防数量
                setSafeTxt(messageAllEntity);
                safeNum.setVisibility(View.GONE);
                if (safeBadge != null && safeBadge.isShown()){
                    safeBadge.hide();
                }
            } else {
                setSafeTxt(messageAllEntity);
                safeNum.setVisibility(View.VISIBLE);
                remindSafe(safeNum,b);
            }
        }
    }


    // 设置安防文本
    private void setSafeTxt(MessageAllEntity messageAllEntity) {
        if (messageAllEntity.getObj().getSafeMsg().getExecTime()  == null || messageAllEntity.getObj().getSafeMsg().getExecTime().isEmpty()){
            safeTxt.setVisibility(View.GONE);
        } else {
            safeTxt.setVisibility(View.VISIBLE);
            safeTxt.setText(messageAllEntity.getObj().getSafeMsg().getExecTime());
            String date = DateUtil.getDateStr(this, messageAllEntity.getObj().getSafeMsg().getExecTime());
            if (messageAllEntity.getObj().getSafeMsg().getDeviceType() != null) {
                switch (messageAllEntity.getObj().getSafeMsg().getDeviceType()) {
                    case "012":
                        safeTxt.setText(date + " 门磁报警器发出警报");
                        break;
                    case "013":
                        safeTxt.setText(date + " 红外报警器发出警报");
                        break;
                    case "015":
                        safeTxt.setText(date + " 燃气报警器发出警报");
                        break;
                    case "016":
                        safeTxt.setText(date + " 水浸报警器发出警报");
                        break;
                    case "024":
                        safeTxt.setText(date + " 无线紧急按钮发出报警");
                        break;
                    case "020":
                        safeTxt.setText(date + " 智能摄像头发生画面变动");
                        break;
                    case "053":
                        safeTxt.setText(date + " 安防机械手发出报警");
                        break;
                    case "014":
                        safeTxt.setText(date + " 烟雾报警器发出警报");
                        break;
                    case "023":
                        safeTxt.setText(date + " 智能门锁被打开");
                        break;
                    case "048":
                        safeTxt.setText(date + " 安防触发器发出报警");
                        break;
                    case "025":
                        safeTxt.setText(date + " 红外幕帘探测器发出报警");
                        break;
                    default:
                        safeTxt.setText(date + " 未知设备发出报警");
                        break;
                }
            }
        }
    }

    private void remindSystem(View retView, int num) {
        systemBadge.setText("" + num);
        systemBadge.setBadgePosition(Gravity.RIGHT);
        systemBadge.setTextColor(Color.WHITE);
        systemBadge.setBadgeBackgroundColor(Color.RED);
        systemBadge.setTextSize(12);
        systemBadge.setBadgeMargin(40, 3);
        systemBadge.show();
    }

    private void remindSafe(View retView, int num) {
        safeBadge.setText(""+num);
        safeBadge.setBadgePosition(Gravity.RIGHT);
        safeBadge.setTextColor(Color.WHITE);
        safeBadge.setBadgeBackgroundColor(Color.RED);
        safeBadge.setTextSize(12);
        safeBadge.setBadgeMargin(40, 3);
        safeBadge.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_person_system_message:
                Intent intents = new Intent(this,MssageCenterActivity.class);
                startActivity(intents);
                break;
            case R.id.rl_safe_message:
                Intent intent = new Intent(this,SafeMessageActivity.class);
                intent.putExtra("isOwner","1");
                startActivity(intent);
                break;
            case R.id.rl_person_store_message:
                Intent intentsw = new Intent(this,MssageCenterActivity.class);
                startActivity(intentsw);
                break;
            default:
                break;
        }
    }

    /**
     * 获取消息列表
     */
    private void getListMessage() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        NetWorkUtil.instans().requestPostByAsynew("sysMsg/getUserMsgs?", paramMap,  new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getListMessage", "onSuccess: " + respone);
                MessageAllEntity entity = JSON.parseObject(respone, MessageAllEntity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 224;
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 225;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 49:
                if (mLoadingDialog != null){
                    mLoadingDialog.dismiss();
                }
                getListMessage();
                break;
            case 50:
                if (mLoadingDialog != null){
                    mLoadingDialog.dismiss();
                }
                break;
            case 224:
                setViewDate((MessageAllEntity) msg.obj);
                break;
            default:
                break;
        }
    }
}
