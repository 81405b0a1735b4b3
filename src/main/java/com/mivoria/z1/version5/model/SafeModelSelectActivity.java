/*
 * Picks the scene mode that a lock's linkage runs. ModelBindActivity opens it for a result
 * (request 132) with "id" (the lock's device id), "configKey", "keyName" and "modelId" (the mode
 * it runs now, "" for none). It lists the current house's own scene modes (activated presets and
 * custom ones, scene/houseScene/selectModelTime) with the current one ticked; a tap ticks
 * another. The title's save hands back "modelSelect" (the mode's id) and "modelName" and closes
 * the screen; with no mode ticked it only asks for one. Back leaves without a result.
 */
package com.mivoria.z1.version5.model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.ybl.panel.SafeModelAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SafeModelSelectActivity extends BaseActivity {
    private final List<TimeSetEntity.DataBean> mDatas = new ArrayList<>();
    private SafeModelAdapter mAdapter;
    private TextView noModelTv;
    /**
     * The ticked mode, at first the one the lock runs now.
     */
    private String modelId = "", modelName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_model_select);
        initView();
        selectModelTime();
    }

    private void initView() {
        if (getIntent().getStringExtra("modelId") != null) {
            modelId = getIntent().getStringExtra("modelId");
        }
        if (getIntent().getStringExtra("keyName") != null) {
            modelName = getIntent().getStringExtra("keyName");
        }
        TitleView titleView = findViewById(R.id.title_safe_model_select);
        titleView.setHead("选择情景模式");
        titleView.setHeadColor(Color.BLACK);
        titleView.setHeadFuntionTxtAndSise16("保存");
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                if (TextUtils.isEmpty(modelId)) {
                    ToastUtil.show("请选择情景模式");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("modelSelect", modelId);
                data.putExtra("modelName", modelName);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFunctionText() {
            }
        });
        noModelTv = findViewById(R.id.tv_no_model);
        SwipeMenuRecyclerView recyclerView = findViewById(R.id.rv_safe_model);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        mAdapter = new SafeModelAdapter(mDatas, this, 100, modelId);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setSwipeItemClickListener((itemView, position) -> choose(position));
    }

    /**
     * Ticks the mode of a tapped row.
     */
    private void choose(int position) {
        modelId = mDatas.get(position).getModelId();
        modelName = TextUtils.isEmpty(mDatas.get(position).getModelName())
                ? mDatas.get(position).getName() : mDatas.get(position).getModelName();
        mAdapter.setIsShowSelcet(position, modelId);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 157:
                List<TimeSetEntity.DataBean> data = ((TimeSetEntity) msg.obj).getData();
                mDatas.clear();
                if (data != null) {
                    mDatas.addAll(data);
                }
                for (TimeSetEntity.DataBean bean : mDatas) {
                    if (!TextUtils.isEmpty(modelId) && TextUtils.equals(modelId, bean.getModelId())) {
                        modelName = TextUtils.isEmpty(bean.getModelName()) ? bean.getName() : bean.getModelName();
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
                noModelTv.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 158:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    private void selectModelTime() {
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // the house's own modes: the presets it has activated and its custom ones
        map.put("isCustom", "1");
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                TimeSetEntity entity = JSON.parseObject(respone, TimeSetEntity.class);
                // A refusal's message was shown already by NetWorkUtil.
                if (entity.getFlag() == 1) {
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
}
