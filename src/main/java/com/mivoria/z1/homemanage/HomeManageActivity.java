/*
 * Shows the user's homes in a list and lets them open a home, create a new one, and turn automatic
 * home switching on or off. Each time the screen becomes visible, onResume fetches the home list
 * and the family info again. Every network callback reports through callBackUiThread with a
 * message code: 268 refills homeList for the adapter, 274 sets the checkbox, 270 re-queries the
 * list after a create, 271 shows an error, and 14 logs the user out. The adapter and the row click
 * handler share the single homeList instance, which is cleared and refilled in place.
 */
package com.mivoria.z1.homemanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.CreateFamilyActivity;
import com.mivoria.z1.database.entity.entity4.FamilyInfoEntity;
import com.mivoria.z1.database.entity.entity4.HomeDetailEntity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeManageActivity extends BaseActivity {

    private TitleView mTitleView;
    private RelativeLayout bulidNewHomeRl;
    private RecyclerView homeManagerRv;
    private HomeManageAdapter mHomeManageAdapter;
    /**
     * The same instance is handed to the adapter, and the row click handler reads it by adapter
     * position, so it is cleared and refilled rather than reassigned.
     */
    private List<HomeListEntity.DataBean> homeList;
    private CheckBox autoChangeHomeCb;
    /**
     * initLoadDialog creates this lazily, and only addHouse shows it. The list and family-info
     * callbacks check for null because they can arrive before any dialog exists.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_manage);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both queries run on every resume rather than once in onCreate, so changes made in
        // MyNewHomeActivity or CreateFamilyActivity show up on return.
        queryHouses();
        queryFamilyInfo();
    }
    /**
     * homeList is created first because the adapter built further down receives it.
     */
    private void initView() {
        homeList = new ArrayList<>();
        bulidNewHomeRl = (RelativeLayout) findViewById(R.id.rl_new_build_home);
        autoChangeHomeCb = (CheckBox) findViewById(R.id.cb_auto_change_home);
        homeManagerRv = (RecyclerView) findViewById(R.id.rv_home_manage);
        mTitleView = findViewById(R.id.title_home_manage);
        mTitleView.setHead(R.string.home_manage);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                HomeManageActivity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }

        });

        // Passing this works because BaseActivity acts as the View.OnClickListener. Both clicks
        // are handled in onClick(View) below.
        autoChangeHomeCb.setOnClickListener(this);
        bulidNewHomeRl.setOnClickListener(this);
        mHomeManageAdapter = new HomeManageAdapter(this, homeList);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeManagerRv.setHasFixedSize(true);
        homeManagerRv.setLayoutManager(layoutManager);
        homeManagerRv.setAdapter(mHomeManageAdapter);
        mHomeManageAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View v, int position) {
                //跳转我的新家
                Intent intent = new Intent(HomeManageActivity.this, MyNewHomeActivity.class);
                // position indexes homeList directly, so a virtual home appended by queryHouses
                // opens here the same way as a real one. The id, name and isOwner extras all come
                // from that one entry.
                intent.putExtra("id", homeList.get(position).getId());
                intent.putExtra("name", homeList.get(position).getName());
                intent.putExtra("isOwner", homeList.get(position).getIsOwner());
                startActivity(intent);
            }
        });

    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The CheckBox has already toggled when the click arrives, so isChecked() is the new
        // state. That new state is sent to the server, and the box is not reverted if saving
        // fails.
        if (id == R.id.cb_auto_change_home) {
            //保存家庭切换标志
            if (autoChangeHomeCb.isChecked()) {
                saveAppSetting(true);
            } else {
                saveAppSetting(false);
            }
        } else if (id == R.id.rl_new_build_home){
             // AppIdUtil.isBaseZhiKong() chooses the path. When true, the full
             // CreateFamilyActivity flow opens, tagged with a "from" extra. Otherwise a name
             // dialog creates the home inline.
             if(AppIdUtil.isBaseZhiKong()){
                 Intent intent = new Intent(HomeManageActivity.this, CreateFamilyActivity.class);
                 intent.putExtra("from", "HomeManageActivity");
                 startActivity(intent);
             }else {
                 showModifyPop();
             }

        }
    }
    public void showModifyPop() {
        RenameNameDialog mResetClockNameDialog = new RenameNameDialog(this, new Callback1() {
            @Override
            public void callback(int type, final String name) {
                // Only callback type 1 leads to a create, and any other type is ignored. A name of
                // "   " trims to "", so it shows the empty-name toast and sends nothing.
                if (type == 1) {
                    if(TextUtils.isEmpty(name.trim())){
                        ToastUtil.show("房间名不能为空");
                        return;
                    }
                    // The name is sent untrimmed, so " Home " is stored with its spaces. Only the
                    // empty check uses the trimmed value.
                    addHouse(name);
                }
            }
        });
        // The input is capped at 12 ems. setCancelable(false) means the dialog closes only through
        // its cancel or create buttons.
        mResetClockNameDialog.setMaxEms(12);
        mResetClockNameDialog.setHintName("");
        mResetClockNameDialog.setContent(R.string.Enter_home_name);
        mResetClockNameDialog.setCancleBtn(R.string.cancel);
        mResetClockNameDialog.setSureBtn(R.string.Establish);
        mResetClockNameDialog.setCancelable(false);
        mResetClockNameDialog.show();
    }
    @Override
    public void callBackUiThread(Message msg) {
        // Routes results by the codes set in the request callbacks. Any code without a case here,
        // such as 269 or 275, does nothing.
        switch (msg.what) {
            case 270:// 新建家庭成功
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // After a successful create, the whole list is fetched again instead of inserting
                // the returned entity, so ordering and the virtual home come from queryHouses.
                queryHouses();
            break;
            case 271:// 新建家庭失败
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // For 271, obj is always a String: either the server's msg from addHouse or the
                // failure text from onFail.
                String errorMsg = (String) msg.obj;
                ToastUtil.show(errorMsg);
                break;
            case 268:// 获取家房屋列表数据成功
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                HomeListEntity mHomeListEntity = (HomeListEntity) msg.obj;
                homeList.clear();
                // The list is cleared and refilled in place before notifyDataSetChanged, so the
                // adapter's positions match homeList again.
                homeList.addAll(mHomeListEntity.getData());
                mHomeManageAdapter.notifyDataSetChanged();
            break;
            case 274:// 显示自动切换标志
                FamilyInfoEntity bean = (FamilyInfoEntity) msg.obj;
                autoChangeHomeCb.setChecked(bean.getData().isAutoSwitchHouseFlag());
                break;
            case 14:// 别处登陆
                // Logout path: close the Netty connection and blank the stored sessionId and
                // tokenId. Then, after 1000 ms so the toast can be read, open LoginActivity and
                // finish this screen.
                NettyClient.closeCtx();
                ToastUtil.show("用户在其他手机登陆");
                SharedpreferencesUtil.save("sessionId", "");
                SharedpreferencesUtil.save("tokenId", "");
                delayExec(() -> {
                    startActivity(new Intent(HomeManageActivity.this, LoginActivity.class));
                    finish();
                    return null;
                }, 1000L);
                break;
        }
    }
    /**
     * Shows the loading dialog before the request goes out. Every outcome sends 270 or 271, and
     * both cases dismiss the dialog.
     */
    private void addHouse(String name) {
        initLoadDialog();
        HomeDetailEntity.DataBean bean = new HomeDetailEntity.DataBean();
        bean.setName(name);
        // The body is a HomeDetailEntity.DataBean serialised to JSON with the typed name and
        // houseCategory 1. The query map is empty.
        bean.setHouseCategory(1);
        String json = JSONObject.toJSONString(bean);
        NetWorkUtil.instans().requestPostByAsyBody("house/addHouse?", new HashMap<String, String>(), json, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("addHouse", "ShareDeviceActivity onSuccess()" + respone);
                HomeDetailEntity entity = JSON.parseObject(respone, HomeDetailEntity.class);
                // Flag 1 sends the parsed entity as 270. Any other flag sends the server's msg as
                // 271, and a transport failure below also becomes 271.
                if (1 == entity.getFlag()) {// 新建成功
                    Message message = Message.obtain();
                    message.what = 270;
                    message.obj = entity;
                    HomeManageActivity.this.callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 271;
                    message.obj = entity.getMsg();
                    HomeManageActivity.this.callBackUiThread(message);
                }
            }
            @Override
            public void onFail(String message) {
                Message failMessage = Message.obtain();
                failMessage.what = 271;
                failMessage.obj = message;
                HomeManageActivity.this.callBackUiThread(failMessage);
            }
        });
    }
    private void queryHouses() {
        HashMap<String, String> parms = new HashMap<String, String>();
        // Sends autoCreate as "0" with the list request.
        parms.put("autoCreate", "0");
        NetWorkUtil.instans().requestGetByAsy("house/userHouse/list?", parms, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                HomeListEntity entity = JSON.parseObject(respone, HomeListEntity.class);
                // Flag -401 maps to code 14, which forces the logout above. Flag 1 delivers the
                // list. Every other flag and any request failure become 269.
                if (-401 == entity.getFlag()) {//别处登陆
                    Message message = Message.obtain();
                    message.what = 14;
                    HomeManageActivity.this.callBackUiThread(message);
                } else if (1 == entity.getFlag()) {
                    if(VirtualHouseUtils.INSTANCE.isCreateVirtualHome()){
                        // The virtual home is added after the server's homes, so it is always the
                        // last row and takes the last position.
                        entity.getData().add(VirtualHouseUtils.INSTANCE.getVirtualHomeInfo());
                    }
                    Message message = Message.obtain();
                    message.what = 268;
                    message.obj = entity;
                    HomeManageActivity.this.callBackUiThread(message);
                } else {
                    Message failMessage = Message.obtain();
                    failMessage.what = 269;
                    failMessage.obj = entity.getMsg();
                    HomeManageActivity.this.callBackUiThread(failMessage);
                }
            }

            @Override
            public void onFail(String message) {
                Message failMessage = Message.obtain();
                failMessage.what = 269;
                failMessage.obj = message;
                HomeManageActivity.this.callBackUiThread(failMessage);
            }
        });
    }
    /**
     * 查询家庭信息
     */
    private void queryFamilyInfo() {
        // The request carries no parameters. On flag 1 the parsed entity goes out as 274, which
        // sets the auto-switch checkbox from isAutoSwitchHouseFlag().
        HashMap<String, String> updateNewParms = new HashMap<String, String>();
        NetWorkUtil.instans().requestPostByAsynewApi("house/queryFamilyInfo?", updateNewParms, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryFamilyInfo", "UpdatePwActivity onSuccess()" + respone);
                FamilyInfoEntity entity = JSON.parseObject(respone, FamilyInfoEntity.class);
                if (1 == entity.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 274;
                    message.obj = entity;
                    HomeManageActivity.this.callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    // Failures use code 275, so the checkbox keeps whatever state it had.
                    message.what = 275;
                    message.obj = entity.getMsg();
                    HomeManageActivity.this.callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message failMessage = Message.obtain();
                failMessage.what = 275;
                failMessage.obj = message;
                HomeManageActivity.this.callBackUiThread(failMessage);
            }
        });
    }
    private void saveAppSetting(boolean isChecked) {//保存家庭切换标志
        HashMap<String, String> mSaveRingParms = new HashMap<String, String>();
        // "" + isChecked turns the flag into the text "true" or "false" for the autoSwitchHouse
        // parameter.
        mSaveRingParms.put("autoSwitchHouse", "" + isChecked);
        NetWorkUtil.instans().requestPostByAsynewApi("userInfo/saveAppSetting?", mSaveRingParms, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // Nothing is done with the response: success is only logged and failure is
                // ignored.
                LogUtils.INSTANCE.i("saveAppSetting", "UpdatePwActivity onSuccess()" + respone);
            }

            @Override
            public void onFail(String message) {
            }
        });
    }
    /**
     * One dialog instance is reused for every create, so repeated creates show the same dialog.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }
}
