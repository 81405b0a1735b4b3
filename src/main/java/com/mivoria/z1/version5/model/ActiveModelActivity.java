/*
 * Shows the house's preset scene modes that can still be activated, plus one trailing custom
 * entry, and sends activation requests to the server. initView sets up the title bar and starts
 * getScenemodelList, whose result comes back to callBackUiThread as message 157 (the list) or 158
 * (an error). Picking a preset asks for confirmation and picking the custom row opens a copy
 * dialog; both go through addModelBasic, whose result returns as 295 or 296. Every request reads
 * the house id from shared preferences, and a successful add also posts a ChooseHomeEvent on the
 * EventBus.
 */
package com.mivoria.z1.version5.model;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.AddPanelModelEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity5.NewSceneEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnRecyclerListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.ui.dialog.CopySceneDialog;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ActiveModelActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    /**
     * Shared by reference with ModelActiveAdapter, so clearing, refilling or removing items here
     * changes what the adapter shows once it is notified.
     */
    private List<TimeSetEntity.DataBean> mDatas = new ArrayList<TimeSetEntity.DataBean>();
    private ModelActiveAdapter modelAdapter;
    private TitleView mTitleView;
    /**
     * Created lazily by showLoading and reused for every request; dismissLoading tolerates it
     * still being null.
     */
    private LoadingDialog loadingDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scene5);
        initView();


    }


    /**
     * The back arrow finishes the activity and the other two title actions do nothing. The
     * RecyclerView gets no layout manager or adapter here; they are only attached when message 157
     * arrives.
     */
    private void initView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mTitleView = findViewById(R.id.title_scene);
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setHead("场景激活");
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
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

        getScenemodelList();
    }
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 157:
                TimeSetEntity entity = ((TimeSetEntity) msg.obj);
                // Replaces the contents rather than the list object, so the adapter built below
                // keeps pointing at mDatas.
                mDatas.clear();
                mDatas.addAll(entity.getData());
                // 1,垂直方向的LinearLayoutManager
              RecyclerViewNoBugLinearLayoutManager   mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
                // 3, 为RecyclerView设置Adapter
                modelAdapter = new ModelActiveAdapter(this, mDatas);
                mRecyclerView.setAdapter(modelAdapter);
                // A new layout manager, adapter and listener are built on every 157 message,
                // replacing any earlier ones.
                modelAdapter.setmOnItemClickListener(new OnRecyclerListener() {
                    @Override
                    public void onClick(View view, int position) {

                        // The adapter reports one extra row after the data, so position == size is
                        // the custom entry. For example, with three presets, position 3 opens the
                        // copy dialog and positions 0 to 2 ask for confirmation.
                        if(position==mDatas.size()){
                            // The scenes that can be copied come from the launching intent under
                            // the "sceneList" key.
                            ArrayList<NewSceneEntity.DataBean> sceneList = getIntent().getParcelableArrayListExtra("sceneList");
                            CopySceneDialog dialog = new CopySceneDialog(ActiveModelActivity.this);
                            dialog.setSceneList(sceneList);
                            dialog.setSureCallback(new Function2<String, NewSceneEntity.DataBean, Unit>() {
                                @Override
                                public Unit invoke(String modelName, NewSceneEntity.DataBean dataBean) {

                                    // A null choice means a blank custom mode: modelId becomes
                                    // empty and addModelBasic leaves copyModeId out.
                                    String modelId= dataBean==null?"":dataBean.getModelId();
                                    // modelType is passed empty, which later makes message 295
                                    // finish the activity.
                                    addModelBasic(modelName,"",modelId);
                                    return null;
                                }
                            });
                            dialog.show();
                        }else {
                            ConfirmDialog dialog = new ConfirmDialog(ActiveModelActivity.this, new Callback() {
                                @Override
                                public void callback(int value) {
                                    // Only a callback value of 1 activates the preset; any other
                                    // value leaves the list untouched.
                                    if (value==1){
                                        // Presets send their name and code with no copy id. The
                                        // row is removed from mDatas and the list is redrawn when
                                        // message 295 arrives.
                                        addModelBasic(mDatas.get(position).getName(),mDatas.get(position).getCode(),"");
                                    }

                                }
                            });
                            dialog.setContent("是否确定激活该场景模式？");
                            dialog.setCancleBtn(R.string.cancel);
                            dialog.setSureBtn(R.string.sure);
                            dialog.setCancelable(false);
                            dialog.show();
                        }



                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder holder, int position) {

                    }
                });
                break;

            case 158:
                ToastUtil.show((String) msg.obj);
                break;

            case 295:
                String modelType = (String) msg.obj;
                // msg.obj here is the modelType sent with the request. It is empty for a custom
                // mode, so the screen closes; a preset code keeps the screen open, removes that
                // row and redraws the list.
                if(modelType.isEmpty()){
                    finish();
                }else {
                    for (int i = 0; i < mDatas.size(); i++) {
                        if (modelType.equals(mDatas.get(i).getCode())) {
                            mDatas.remove(i);
                            break;
                        }
                    }
                    modelAdapter.notifyDataSetChanged();
                }
                // Posted after every successful add, whether the screen closes or stays open.
                EventBus.getDefault().post(new ChooseHomeEvent("10"));
                break;

            case 296:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts scene/add with houseId and modelName, adding copyModeId and modelType only when they
     * are non-empty. A custom mode sends neither, a copied mode sends copyModeId and a preset
     * sends modelType. Both arguments must be non-null because isEmpty is called on them. The
     * loading dialog closes in both callbacks, and a response whose flag is not 1 sends no
     * message.
     */
    private void addModelBasic(String modelName,String modelType,String modelId) {
        showLoading();
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("houseId" , SharedpreferencesUtil.get("houseId",""));
        mParams.put("modelName" ,modelName );
        if (!modelId.isEmpty()) {
            mParams.put("copyModeId", modelId);
        }
        if (!modelType.isEmpty()) {
            mParams.put("modelType", modelType);
        }
        netWorkUtil.requestPostByAsynewApi("scene/add?", mParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                dismissLoading();
                LogUtils.INSTANCE.i("addModelBasic", "onSuccess()"+respone);
                AddPanelModelEntity info = JSON.parseObject(respone, AddPanelModelEntity.class);
                if (1 == info.getFlag()) {
                    Message msg2 = Message.obtain();
                    msg2.what = 295;
                    // modelType is echoed back so case 295 can tell a custom add from a preset
                    // activation.
                    msg2.obj = modelType;
                    callBackUiThread(msg2);

                }

            }

            @Override
            public void onFail(String message) {
                dismissLoading();
                Message msg2 = Message.obtain();
                msg2.what = 296;
                msg2.obj = message;
                callBackUiThread(msg2);
            }

        });

    }

    /**
     * Fetches the preset list for the current house with no loading dialog. Only a flag of 1
     * produces message 157, and onFail becomes message 158 carrying the error text.
     */
    private void getScenemodelList() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("houseId" , SharedpreferencesUtil.get("houseId",""));
        netWorkUtil.requestGetByAsy("scene/scenemode/syslist?", mParams, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
              TimeSetEntity info = JSON.parseObject(respone, TimeSetEntity.class);
                if (1 == info.getFlag()) {
                    Message msg2 = Message.obtain();
                    msg2.what = 157;
                    msg2.obj = info;
                    callBackUiThread(msg2);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg2 = Message.obtain();
                msg2.what = 158;
                msg2.obj = message;
                callBackUiThread(msg2);
            }
        });
    }
}
