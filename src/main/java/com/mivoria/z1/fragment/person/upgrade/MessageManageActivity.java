/*
 * Shows the user's houses as a list of SMS safety-alert switches, lets the user toggle them
 * locally, and uploads the whole list in one request. onResume fetches the houses, and the network
 * callbacks hand results to callBackUiThread by message code: 268 replaces homeList and refreshes
 * the adapter, 14 forces a new login, and 270 and 271 close the loading dialog after a save.
 * homeList is the one list the adapter displays, the click handler edits and the save request
 * serialises, so all three see the same entries. The loading dialog is created only when a save
 * starts, before any path that dismisses it.
 */
package com.mivoria.z1.fragment.person.upgrade;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.MessageManageEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc 短信提醒管理
 */
public class MessageManageActivity extends BaseActivity {


    private RecyclerView homeManagerRv;
    private MessageManageAdapter mHomeManageAdapter;
    /**
     * Shared by reference with the adapter; it is changed in place with clear and addAll, so the
     * adapter keeps showing the current contents.
     */
    private List<MessageManageEntity.DataBean> homeList;
    private TitleView mTitleView;
    private Button bt_start_config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manage);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume replaces any unsaved toggles with the server's current
        // values.
        queryHouses();
    }

    private void initView() {
        homeList = new ArrayList<MessageManageEntity.DataBean>();
        homeManagerRv = findViewById(R.id.rv_home_manage);
        bt_start_config = findViewById(R.id.bt_start_config);
        // The activity itself is the click listener; its onClick dispatches by view id.
        bt_start_config.setOnClickListener(this);

        mTitleView = findViewById(R.id.title_home_manage);
        mTitleView.setHead("短信提醒管理");
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {

            @Override
            public void onFunction() {
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunctionText() {

            }
        });

        mHomeManageAdapter = new MessageManageAdapter(MessageManageActivity.this, homeList);
        RecyclerViewNoBugLinearLayoutManager mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        homeManagerRv.setHasFixedSize(true);
        homeManagerRv.setLayoutManager(mLayoutManager);
        homeManagerRv.setAdapter(mHomeManageAdapter);
        mHomeManageAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Flips the local flag: 1 becomes 0, and any other value, including 0, becomes 1.
                // Nothing is sent until the save button is pressed.
                if (homeList.get(position).getSafeSmsSwitch() == 1) {
                    homeList.get(position).setSafeSmsSwitch(0);
                } else {
                    homeList.get(position).setSafeSmsSwitch(1);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start_config:
                userSmsNotifyManager();
                break;
        }
    }

    /**
     * Created lazily by initLoadDialog. The 270 and 271 cases rely on it being non-null, which
     * holds because only the save request produces those codes and it always calls initLoadDialog
     * first.
     */
    private LoadingDialog mLoadingDialog;

    private void userSmsNotifyManager() {
        initLoadDialog();
        Map<String, String> parms = new HashMap<>();
        // The query map stays empty; the whole list, with every house's current switch value, goes
        // as the JSON body.
        NetWorkUtil.instans().requestPostByAsyBody("userSms/safetySmsNotifyManager?", parms, JSONObject.toJSONString(homeList), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("SmsNotifyManager", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                // Only a flag of 1 counts as success. Any other flag, like a transport failure,
                // goes to 271, which only closes the dialog, so the server's message is not shown.
                if (1 == entty.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 270;
                    message.obj = entty;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 271;
                    message.obj = entty.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 271;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Code 14 comes from a -401 flag on the house query: the socket is closed, the stored
            // session and token are blanked, and after a 1000 ms delay the login screen opens and
            // this activity finishes.
            case 14:
                NettyClient.closeCtx();
                ToastUtil.show("用户在其他手机登陆");
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                /** 延迟跳转到登录页 */
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MessageManageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
                break;
            case 268:
                MessageManageEntity houseEntty = (MessageManageEntity) msg.obj;
                // Clearing and then adding keeps the adapter's list reference valid.
                homeList.clear();
                homeList.addAll(houseEntty.getData());
                mHomeManageAdapter.notifyDataSetChanged();
                break;
            case 270:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show("保存成功");
                break;
            case 271:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;
        }
    }

    /**
     * 获取房屋列表
     */
    private void queryHouses() {
        Map<String, String> parms = new HashMap<>();
        parms.put("autoCreate", "0");
        NetWorkUtil.instans().requestGetByAsy("house/userHouse/list?", parms, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryHouses", "UpdatePwActivity onSuccess()" + respone);
                MessageManageEntity houseEntty = JSON.parseObject(respone, MessageManageEntity.class);
                // Flags other than -401 and 1 send no message, so the list stays as it was.
                if (-401 == houseEntty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 14;
                    callBackUiThread(msg);
                } else if (1 == houseEntty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 268;
                    msg.obj = houseEntty;
                    callBackUiThread(msg);
                }

            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                // No case in callBackUiThread handles 269, so a failed fetch produces no visible
                // change.
                msg.what = 269;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void initLoadDialog() {
        // Reused across saves, so repeated presses show the same dialog instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(MessageManageActivity.this);
        }
        mLoadingDialog.show();
    }

}
