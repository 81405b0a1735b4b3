/*
 * Picks the scene mode that one key of a scene panel runs. The panel's pages open it with the
 * panel's "id", "deviceModel", "ziId", "deviceType" (a situational trigger sends "041"; without it
 * the panel is a scene panel, "018"), the key's number "configKey" ("1" to "6"), and what the key
 * runs now: "keyName" and "modelId". It lists the current house's modes: the four preset rows
 * (home, away, sleep, wake-up) and the house's own modes below them, with a tick on the one the
 * key runs. The title's save button binds the ticked mode to the key (pushKey "key" + configKey)
 * and closes the screen; the panel's pages read the keys again when they show.
 */
package com.mivoria.z1.ybl.panel;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PanelModelSelectActivity extends BaseActivity {
    private static final int LOADED = 157;
    private static final int SAVED = 293;
    private static final int FAILED = 294;
    /** The preset modes by their type, "1" home to "4" wake-up, in the order of the rows. */
    private static final String[] PRESET_TYPES = {"1", "2", "3", "4"};

    private final int[] presetRows = {R.id.rl_in_home_model, R.id.rl_out_home_model, R.id.rl_in_bed_model, R.id.rl_out_bed_model};
    private final ImageView[] presetTicks = new ImageView[4];
    /** The house's preset modes by row, null while the house has none of that type. */
    private final TimeSetEntity.DataBean[] presets = new TimeSetEntity.DataBean[4];
    /** The house's own modes; the adapter holds this list. */
    private final List<TimeSetEntity.DataBean> customList = new ArrayList<>();
    private SafeModelAdapter mAdapter;
    /** The chosen mode; empty until one is ticked. */
    private String modelId;
    private String keyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_model_select);
        modelId = text("modelId");
        keyName = text("keyName");

        TitleView titleView = findViewById(R.id.title_model_select);
        titleView.setHead("选择配置的场景");
        titleView.setHeadFuntionTxtAndSise16("保存");
        titleView.clearBackGroud();
        titleView.setHeadColor(Color.BLACK);
        titleView.setBackFuntion(R.drawable.icon_nav_back_black);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                if (TextUtils.isEmpty(modelId)) {
                    ToastUtil.show("请选择情景模式");
                } else {
                    bindKey();
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
        int[] ticks = {R.id.ImageView01, R.id.ImageView02, R.id.ImageView03, R.id.ImageView04};
        for (int i = 0; i < 4; i++) {
            presetTicks[i] = findViewById(ticks[i]);
            findViewById(presetRows[i]).setOnClickListener(this);
        }
        findViewById(R.id.rl_user_defined).setVisibility(View.GONE);

        SwipeMenuRecyclerView listView = findViewById(R.id.my_share_list);
        mAdapter = new SafeModelAdapter(customList, this, 100, modelId);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setSwipeItemClickListener((itemView, position) -> {
            TimeSetEntity.DataBean bean = customList.get(position);
            choose(bean.getModelId(), bean.getModelName());
        });
        listView.setAdapter(mAdapter);
        loadModes();
    }

    private String text(String key) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < 4; i++) {
            if (v.getId() == presetRows[i]) {
                if (presets[i] == null) {
                    ToastUtil.show("该场所还没有这个模式");
                } else {
                    choose(presets[i].getModelId(), presets[i].getModelName());
                }
            }
        }
    }

    /** Ticks the mode, wherever its row is, and clears every other tick. */
    private void choose(String id, String name) {
        modelId = id == null ? "" : id;
        keyName = name == null ? "" : name;
        for (int i = 0; i < 4; i++) {
            boolean chosen = presets[i] != null && modelId.equals(presets[i].getModelId());
            presetTicks[i].setVisibility(chosen ? View.VISIBLE : View.GONE);
        }
        mAdapter.setIsShowSelcet(100, modelId);
        mAdapter.notifyDataSetChanged();
    }

    /** All the house's modes: the presets by type, and its own modes for the list. */
    private void loadModes() {
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                TimeSetEntity entity = JSON.parseObject(respone, TimeSetEntity.class);
                Message msg = getHandler().obtainMessage(1 == entity.getFlag() ? LOADED : FAILED);
                msg.obj = 1 == entity.getFlag() ? entity : entity.getMsg();
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(FAILED);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void bindKey() {
        String deviceType = text("deviceType");
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", text("id"));
        map.put("deviceModel", text("deviceModel"));
        map.put("deviceType", deviceType.isEmpty() ? "018" : deviceType);
        map.put("pushKey", "key" + text("configKey"));
        map.put("ziId", text("ziId"));
        map.put("modelId", modelId);
        NetWorkUtil.instans().requestPostByAsyBody("subset/scene/setScene?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                Message msg = getHandler().obtainMessage(1 == entity.getFlag() ? SAVED : FAILED);
                msg.obj = entity.getMsg();
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(FAILED);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case LOADED:
                List<TimeSetEntity.DataBean> modes = ((TimeSetEntity) msg.obj).getData();
                customList.clear();
                for (int i = 0; i < 4; i++) {
                    presets[i] = null;
                }
                if (modes != null) {
                    for (TimeSetEntity.DataBean mode : modes) {
                        int row = -1;
                        for (int i = 0; i < 4; i++) {
                            if (PRESET_TYPES[i].equals(mode.getModelType())) {
                                row = i;
                            }
                        }
                        if (row >= 0) {
                            presets[row] = mode;
                        } else {
                            customList.add(mode);
                        }
                    }
                }
                // The key may name its mode only by name (a key set up elsewhere).
                if (TextUtils.isEmpty(modelId) && !TextUtils.isEmpty(keyName)) {
                    for (TimeSetEntity.DataBean mode : modes == null ? new ArrayList<TimeSetEntity.DataBean>() : modes) {
                        if (keyName.equals(mode.getModelName())) {
                            modelId = mode.getModelId();
                        }
                    }
                }
                choose(modelId, keyName);
                break;
            case SAVED:
                ToastUtil.show("保存成功");
                finish();
                break;
            case FAILED:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
