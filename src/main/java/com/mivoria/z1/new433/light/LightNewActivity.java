/*
 * Lists the smart-switch sub-devices under one gateway and lets the user switch each light, delete
 * it, turn voice control on or off, or change its room. onCreate builds the views and adapter
 * before the first list query. Results and events come back as Message objects through
 * callBackUiThread, keyed by message.what. The flat device list is cut into one row per run of
 * equal panelId, and those rows go into mDatas, which the adapter and every click handler index as
 * mDatas.get(row).get(child). A title button moves the page into and out of a delete mode or a
 * relocate mode, and only one of the two is ever on.
 */
package com.mivoria.z1.new433.light;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import androidx.recyclerview.widget.OrientationHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.LightDetaiEntity;
import com.mivoria.z1.database.entity.LightListEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.tcpudp.NettyManager;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.utils.ToolsUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.PositionPopupWindow;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 智能开关
 */
public class LightNewActivity extends BaseActivity {
    private TitleView mTitleView;
    private SwipeMenuRecyclerView mRecyclerView;//列表控件
    private LightNewAdapter mLightAdapter;

    /**
     * 智能开关信息列表
     */
    private List<List<LightDetaiEntity>> mDatas;

    /**
     * Row and child index of the light whose voice flag is being toggled. They are saved before
     * allowVoiceControll runs and are read back in case 71, so they must point at the same item
     * when the reply arrives.
     */
    private int voiceChildPosition;//位置
    private int voicePosition;//位置

    private LoadingDialog mLoadingDialog;

    private String ziId;//直接点进去的网关id
    private String userId;

    /**
     * The two mode flags are mutually exclusive: the menu that sets either one only opens while
     * both are false.
     */
    private boolean isDeleteChild = false;//是否删除上一页选择的子设备
    private boolean isModifyPosition = false;//是否修改位置

    /**
     * 同一面板下的子设备
     */
    private List<LightDetaiEntity> mChildData = new ArrayList<>();
    /**
     * Running cursor in convertList; it holds the panelId of the group being filled and changes
     * whenever a different panelId turns up.
     */
    private String panelId;//panelId
    /**
     * Room filter sent with requests; an incoming "14" is stored as "0".
     */
    private String addressId;//位置信息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtains);

        // initView must run first because it creates mDatas and mLightAdapter, which the list
        // reply in case 57 fills and refreshes.
        initView();

        selectInfoByZi();

    }

    /**
     * 消息通知
     *
     * @param eventBusEntity mEvent
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        // Any event at all, whatever its text, closes the page by routing code 1008 through
        // callBackUiThread.
        String mMsg = eventBusEntity.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", mMsg);
        //本地控制
        Message message = new Message();
        message.what = 1008;
        callBackUiThread(message);
    }

    private void initView() {
        // The launching Intent must carry both "ziId" and "addressId" extras; if either is
        // missing, toString throws here.
        ziId = getIntent().getExtras().get("ziId").toString();//网关id
        //14代表全部房间
        if (getIntent().getExtras().get("addressId").toString().equals("14")) {
            // For example, an addressId extra of "14" becomes "0" and an extra of "3" stays "3".
            addressId = "0";
        } else {
            addressId = getIntent().getExtras().get("addressId").toString();
        }
        //登录的账号
        userId = SharedpreferencesUtil.get("userphone", "");

        mTitleView = (TitleView) findViewById(R.id.title_curtains);
        mTitleView.setHead(R.string.light);
        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
        mTitleView.clearBackGroud();
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                // With no mode active, the function button opens the action sheet; with a mode
                // active, the same button confirms it and leaves that mode.
                if (isModifyPosition == false && isDeleteChild == false) {
                    DeviceBottomDialog mDialog = new DeviceBottomDialog(LightNewActivity.this, new Callback() {
                        @Override
                        public void callback(int position) {
                            // Sheet positions: 1 starts delete mode, 2 starts double-control
                            // learning (network required), 3 opens voice declaration for type
                            // "008", and 4 starts relocate mode.
                            switch (position) {
                                case 1://删除子设备
                                    isDeleteChild = true;
                                    mLightAdapter.setIsDelete(isDeleteChild);
                                    mLightAdapter.notifyDataSetChanged();

                                    // Back is hidden and the icon is replaced by confirm text, so
                                    // the only way out of the mode is to tap the function button
                                    // again.
                                    mTitleView.setHeadFuntionTxt(R.string.sure);
                                    mTitleView.setHeadFuntionGone();
                                    mTitleView.setBackGone();
                                    break;

                                case 2://双控学习
                                    if (DensityUtil.isNetworkConnected(LightNewActivity.this)) {
                                        showLightBottom("008");
                                    } else {
                                        ToastUtil.show(R.string.net_error);
                                    }
                                    break;

                                case 3://声明语音
                                    Intent intent = new Intent(LightNewActivity.this, VoiceDeclareActivity.class);
                                    intent.putExtra("tag", "008");
                                    startActivity(intent);
                                    break;

                                case 4://修改位置
                                    isModifyPosition = true;
                                    mLightAdapter.setIsLearn(isModifyPosition);
                                    mLightAdapter.notifyDataSetChanged();

                                    mTitleView.setHeadFuntionTxt(R.string.sure);
                                    mTitleView.setHeadFuntionGone();
                                    mTitleView.setBackGone();
                                    break;

                            }
                        }
                    });
                    mDialog.setContent(R.string.Add_Light);
                    mDialog.setLearnTxt(R.string.Modify_light_location);
                    mDialog.setSureBtnTxt(R.string.Delete_light);
                    mDialog.setCancelable(false);
                    Window window = mDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);

                    mDialog.show();
                } else {
                    // Restores the more icon and the back button, and tells the adapter to redraw
                    // its rows in normal mode.
                    if (isDeleteChild == true) {
                        isDeleteChild = false;
                        mLightAdapter.setIsDelete(isDeleteChild);
                        mLightAdapter.notifyDataSetChanged();

                        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
                        mTitleView.setHeadFuntionTxtGone();
                        mTitleView.setBackVisible();
                    }
                    if (isModifyPosition == true) {
                        isModifyPosition = false;
                        mLightAdapter.setIsLearn(isModifyPosition);
                        mLightAdapter.notifyDataSetChanged();

                        mTitleView.setHeadFuntion(R.drawable.icon_device_more);
                        mTitleView.setHeadFuntionTxtGone();
                        mTitleView.setBackVisible();
                    }
                }
            }

            @Override
            public void onFunctionText() {

            }
        });

        // Starts empty; the adapter shows nothing until the list reply fills it.
        mDatas = new ArrayList<>();
        mLightAdapter = new LightNewAdapter(this, mDatas, isModifyPosition, isDeleteChild);
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.smr_parent_device_list);
        RecyclerViewNoBugLinearLayoutManager mLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setHasFixedSize(true);//解决刷新的问题
        // With a view cache of zero, rows scrolled back into view are always rebound, so mode and
        // voice-flag changes show up on them.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mLightAdapter);

        //子控件点击事件
        mLightAdapter.setOnItemLightClickListener(new LightNewAdapter.OnItemLightClickListener() {
            @Override
            public void onLearnLightClick(final int position, int learnLightTag, int childPostion) {
                // Tag 0 sends the light's off code and tag 1 sends its on code; any other tag is
                // ignored.
                switch (learnLightTag) {
                    case 0://关灯
                        setShake();
                        // In local mode the code is wrapped by completeAiInfo with "01" and sent
                        // straight through NettyManager, with no loading dialog; otherwise the
                        // loading dialog opens first.
                        if (Constans.isLocalControl == true) {
                            NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo(mDatas.get(position).get(childPostion).getOffInfrared(), "01"));
                        } else {
                            initLoadDialog();
                            String controlString = mDatas.get(position).get(childPostion).getOffInfrared();
                            studyAndControllLight(controlString);
                        }

                        break;

                    case 1://开灯
                        setShake();
                        if (Constans.isLocalControl == true) {
                            NettyManager.sendBleMsg2Server(ToolsUtil.completeAiInfo(mDatas.get(position).get(childPostion).getOnInfrared(), "01"));
                        } else {
                            initLoadDialog();
                            String controlString = mDatas.get(position).get(childPostion).getOnInfrared();
                            studyAndControllLight(controlString);
                        }

                        break;
                }
            }

            @Override
            public void onLightDeleteClick(final int position, final int childPostion) {
                // Asks for confirmation and deletes the chosen light only when the dialog
                // returns 1.
                ConfirmDialog confirmDialog = new ConfirmDialog(LightNewActivity.this, new Callback() {
                    @Override
                    public void callback(int position1) {
                        switch (position1) {
                            case 1://删除
                                delLightEntity(position, childPostion);
                                break;
                        }
                    }
                });
                confirmDialog.setContent(R.string.sure_delete_device);
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn(R.string.sure);
                confirmDialog.setCancelable(false);//点击返回键不取消
                confirmDialog.show();
            }

            @Override
            public void onVoiceClick(final int position, int voiceControlTag, final int childPostion) {
                switch (voiceControlTag) {
                    case 1://显示开启语音控制
                        setShake();
                        ConfirmDialog confirmDialog = new ConfirmDialog(LightNewActivity.this, new Callback() {
                            @Override
                            public void callback(int position1) {
                                switch (position1) {
                                    case 1://开启
                                        // The indices are saved only after the user confirms, so
                                        // cancelling leaves the earlier values in place.
                                        voicePosition = position;
                                        voiceChildPosition = childPostion;
                                        allowVoiceControll(1, mDatas.get(position).get(childPostion).getId());
                                        break;
                                }
                            }
                        });
                        confirmDialog.setContent("开启语音控制？");
                        confirmDialog.setCancleBtn(R.string.cancel);
                        confirmDialog.setSureBtn(R.string.sure);
                        confirmDialog.setCancelable(false);//点击返回键不取消
                        confirmDialog.show();
                        break;

                    case 2://显示关闭语音控制
                        setShake();
                        ConfirmDialog CloseDialog = new ConfirmDialog(LightNewActivity.this, new Callback() {
                            @Override
                            public void callback(int position1) {
                                switch (position1) {
                                    case 1://关闭
                                        voicePosition = position;
                                        voiceChildPosition = childPostion;
                                        allowVoiceControll(0, mDatas.get(position).get(childPostion).getId());
                                        break;
                                }
                            }
                        });
                        CloseDialog.setContent("关闭语音控制？");
                        CloseDialog.setCancleBtn(R.string.cancel);
                        CloseDialog.setSureBtn(R.string.sure);
                        CloseDialog.setCancelable(false);//点击返回键不取消
                        CloseDialog.show();
                        break;
                    case 3:
                        // Room "14" goes to the position picker as "0", the same mapping initView
                        // applies to the page filter.
                        if (mDatas.get(position).get(childPostion).getAddressId().equals("14")) {
                            showPositionBottom(mDatas.get(position).get(childPostion).getId().toString(), "0");
                        } else {
                            showPositionBottom(mDatas.get(position).get(childPostion).getId().toString(), mDatas.get(position).get(childPostion).getAddressId());
                        }
                        break;
                }
            }

        });
    }

    private void showPositionBottom(final String id, String addressId) {
        View root = LayoutInflater.from(LightNewActivity.this).inflate(R.layout.activity_curtains,
                null);
        PositionPopupWindow addMenuWindow = new PositionPopupWindow(LightNewActivity.this, addressId,
                new PositionPopupWindow.OnCompleteListener() {

                    @Override
                    public void onComplete(String text, List<String> arr) {
                        LogUtils.INSTANCE.i("showPositionBottom", "SwitcherActivity onComplete()" + text + arr.toString());

                        // Maps the picker result to an address id: "13" becomes "0", and any other
                        // index n becomes n+1, for example "2" becomes "3". A non-numeric text
                        // would make Integer.valueOf throw.
                        if (text.equals("13")) {
                            updateLightEntityName("0", id);
                        } else {
                            updateLightEntityName(String.valueOf(Integer.valueOf(text) + 1), id);
                        }

                    }
                });
        //相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移或无偏移
        addMenuWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void callBackUiThread(Message message) {
        // Dispatches on message.what: 1008 closes the page, 57 loads the list, 71 acknowledges a
        // voice toggle, 63 and 169 query again, and 67 and 68 only end loading (68 also shows
        // message.obj as a toast).
        switch (message.what) {
            case 1008://返回界面
                finish();
                break;

            case 57://查询智能开关列表
                // The list can arrive without any prior initLoadDialog call, so the dialog is
                // null-checked here before it is dismissed.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                LightListEntity mEntity = (LightListEntity) message.obj;
                List<LightDetaiEntity> mObjEntity = mEntity.getObj();
                // A null list also forces delete mode off, for example after the last light has
                // been deleted, so the title bar returns to normal.
                if (mObjEntity == null) {
                    isDeleteChild = false;
                    mLightAdapter.setIsDelete(isDeleteChild);
                    mLightAdapter.notifyDataSetChanged();

                    mTitleView.setHeadFuntion(R.drawable.icon_device_more);
                    mTitleView.setHeadFuntionTxtGone();
                    mTitleView.setBackVisible();
                }

                // convertList appends into mDatas and returns that same list, so clearing first is
                // what stops the old rows from appearing twice.
                mDatas.clear();
                mDatas = convertList(mObjEntity);
                mLightAdapter.notifyDataSetChanged();
                break;

            case 71://语音控制开关
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // The reply carries no flag, so the stored flag is flipped: "1" becomes "0", and
                // any other value becomes "1".
                if (mDatas.get(voicePosition).get(voiceChildPosition).getVoiceFlag().equals("1")) {
                    mDatas.get(voicePosition).get(voiceChildPosition).setVoiceFlag("0");
                    ToastUtil.show("关闭语音成功");
                } else {
                    mDatas.get(voicePosition).get(voiceChildPosition).setVoiceFlag("1");
                    ToastUtil.show("开启语音成功");
                }
                // Refreshes the whole panel row, because the adapter position is the outer row
                // index, not the child.
                mLightAdapter.notifyItemChanged(voicePosition);
                break;

            case 63:
                selectInfoByZi();
                break;

            case 169://刷新本页面
                selectInfoByZi();
                break;

            case 67:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                break;

            case 68:
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) message.obj);
                break;

        }
    }


    /**
     * 转化列表信息
     *
     * @param mObjEntity entity
     * @return 标准
     */
    private List<List<LightDetaiEntity>> convertList(List<LightDetaiEntity> mObjEntity) {
        // Groups consecutive items by panelId and does not sort first. For example, panels A,A,B
        // give [[A,A],[B]], but A,B,A gives [[A],[B],[A]]. A null or empty input leaves mDatas
        // unchanged.
        if (mObjEntity != null && !mObjEntity.isEmpty()) {
            mChildData.clear();
            // mChildData is a field, so the first group reuses the list object left over from the
            // previous call, which the cleared mDatas no longer holds.
            panelId = mObjEntity.get(0).getPanelId();
            for (int i = 0; i < mObjEntity.size(); i++) {
                if (mObjEntity.get(i).getPanelId().equals(panelId)) {
                    mChildData.add(mObjEntity.get(i));
                } else {
                    // A new panelId closes the current group: the group is added to mDatas and a
                    // fresh list is started with this item.
                    panelId = mObjEntity.get(i).getPanelId().toString();
                    mDatas.add(mChildData);
                    mChildData = new ArrayList<>();
                    mChildData.add(mObjEntity.get(i));
                }
                //添加最后数据
                if (mChildData.size() == mObjEntity.size()) {
                    mDatas.add(mChildData);
                } else if (i == mObjEntity.size() - 1) {
                    mDatas.add(mChildData);
                }
            }
        }
        // The return value is always the mDatas field itself, never a new list.
        return mDatas;
    }

    /**
     * 处理集合去除相同（用作去除相同项）
     *
     * @param strings 标准
     * @return 标准
     */
    public static List<String> removeDuplicate(List<String> strings) {
        // A LinkedHashSet keeps the first occurrence of each item in its original order; for
        // example, [a, b, a] becomes [a, b]. The passed list is changed in place and then
        // returned.
        Set set = new LinkedHashSet<String>();
        set.addAll(strings);
        strings.clear();
        strings.addAll(set);
        return strings;
    }

    /**
     * 设置震动通知
     */
    private void setShake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // With this pattern the vibration has no start delay and lasts 100 ms; the -1 repeat index
        // plays it once.
        long[] pattern = {0, 100};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 初始化加载dialog
     */
    private void initLoadDialog() {
        // The dialog is made once and reused, so repeated commands show the same instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void allowVoiceControll(int i, String id) {
        initLoadDialog();
        postLight("subset/setVoice?", id, "voiceFlag", String.valueOf(i), 71);
    }

    private void delLightEntity(int position, int number) {
        initLoadDialog();
        postLight("subset/delete?", mDatas.get(position).get(number).getId(), null, null, 63);
    }

    /**
     * Lists the gateway's lights in the room filter ("0" all rooms) as code 57; a refusal or a
     * failure closes the loading dialog and is shown as a toast.
     */
    private void selectInfoByZi() {
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", "008");
        map.put("addressId", addressId);
        map.put("userId", userId);
        NetWorkUtil.instans().requestGetByAsy("subset/light/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LightListEntity entity = JSON.parseObject(respone, LightListEntity.class);
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 57;
                    msg.obj = entity;
                    callBackUiThread(msg);
                } else {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    ToastUtil.show(entity.getMsg());
                }
            }

            @Override
            public void onFail(String message) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show(message);
            }
        });
    }

    private void showLightBottom(final String deviveType) {
    }

    /** Sends a light's on or off code to the gateway: 67 when sent, 68 with the reason if not. */
    private void studyAndControllLight(String infrared) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cmd", infrared);
        map.put("ziId", ziId);
        NetWorkUtil.instans().requestGetByAsy("exec/send?", map, reply(67));
    }

    private void updateLightEntityName(String addressId, String id) {
        initLoadDialog();
        postLight("subset/modify?", id, "addressId", addressId, 169);
    }

    /** Posts one light's change with an empty JSON body; flag 1 gives code ok, else 68. */
    private void postLight(String path, String id, String key, String value, int ok) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", id);
        map.put("deviceType", "008");
        map.put("ziId", ziId);
        if (key != null) {
            map.put(key, value);
        }
        NetWorkUtil.instans().requestPostByAsyBody(path, map, "{}", reply(ok));
    }

    private NetWorkUtil.ReqCallBack reply(final int ok) {
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message msg = Message.obtain();
                msg.what = 1 == entty.getFlag() ? ok : 68;
                msg.obj = entty.getMsg();
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 68;
                msg.obj = message;
                callBackUiThread(msg);
            }
        };
    }

}
