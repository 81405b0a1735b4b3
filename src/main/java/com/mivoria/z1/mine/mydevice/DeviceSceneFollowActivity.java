/*
 * Lets the user choose which other gateway device a central-air subdevice follows in scenes, or
 * clear that choice. initView builds the title, the clear and confirm actions and the adapter.
 * initData then loads the house's device list, drops the entry for the current gateway ziId and
 * marks the currently followed entry as selected. The adapter's nowPosition is the shared
 * selection: followDevice reads it to build the request, with -1 meaning no follow. A response
 * with flag 1 shows the toast and closes the screen, while a failed request shows its message.
 */
package com.mivoria.z1.mine.mydevice;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity5.BaseModelEntity;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.mydevice.adapter.SyncGatewayListAdapter;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DeviceSceneFollowActivity extends BaseActivity {

    /**
     * Created in initView before the list is requested, so the network callback and followDevice
     * can rely on it being non-null.
     */
    SyncGatewayListAdapter adapter;
    private String followZiId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scene_follow);
        initView();
        initData();
    }

    private void initData() {
        airList();
    }

    /**
     * Sends the current selection for this deviceId and houseId. The toast text is passed in so
     * that confirm and clear share the call.
     */
    final void followDevice(String toast) {
        String houseId = getIntent().getStringExtra("houseId");
        String deviceId = getIntent().getStringExtra("deviceId");
        // nowPosition -1 means nothing is selected and is sent as an empty followZiId. Otherwise
        // the selected item's id, not its ziId, is sent.
        if (adapter.nowPosition == -1) {
            followZiId = "";
        } else {
            followZiId = adapter.getData().get(adapter.nowPosition).getId();
        }

        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("followZiId", followZiId);
        params.put("houseId", houseId);
        util.requestPostByAsyBody("subset/centralair/setSceneFollow?", params, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BaseModelEntity entity = JSONObject.parseObject(respone, BaseModelEntity.class);
                if (entity.getFlag() == 1) {
                    ToastUtil.show(toast);
                    finish();
                }
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(message);
            }
        });
    }

    private void airList() {
        String houseId = getIntent().getStringExtra("houseId");
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        util.requestGetByAsy("device/aiDevice/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                String ziId = getIntent().getStringExtra("ziId");
                DeviceSimpleEntity entity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                // The current gateway is filtered out before the preselection search, so
                // nowPosition indexes the list the adapter will show. With devices A, B and C
                // where B matches ziId, a followId equal to C's id gives position 1.
                Iterator<DeviceSimpleEntity.DataBean> iterator = entity.getData().iterator();
                while (iterator.hasNext()) {
                    DeviceSimpleEntity.DataBean next = iterator.next();
                    if (next.getZiId().equals(ziId)) {
                        iterator.remove();
                    }
                }
                String followId = getIntent().getStringExtra("followId");
                // With no followId, this code leaves nowPosition untouched and preselects no row.
                if (followId != null && !followId.isEmpty()) {
                    for (int i = 0; i < entity.getData().size(); i++) {
                        if (entity.getData().get(i).getId().equals(followId)) {
                            adapter.nowPosition = i;
                            break;
                        }
                    }
                }

                // The list is handed over last so the adapter renders with nowPosition already
                // set.
                adapter.setList(entity.getData());
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    private void initView() {
        String deviceName = getIntent().getStringExtra("deviceName");
        TitleView title = findViewById(R.id.title_view);
        title.setHead(deviceName);
        title.getBackView().setOnClickListener(v -> finish());
        findViewById(R.id.iv_tips).setOnClickListener(v -> showTpisDialog());

        String followId = getIntent().getStringExtra("followId");
        // Clearing only applies when a follow exists, so the action is hidden when followId is
        // missing or empty.
        if (followId == null || followId.isEmpty()) {
            findViewById(R.id.tv_clear).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_clear).setOnClickListener(v -> {
            new ConfirmDialog(DeviceSceneFollowActivity.this)
                    .setContent("是否确定要清除？")
                    .setSureCallback(new Function1<ConfirmDialog, Unit>() {
                        @Override
                        public Unit invoke(ConfirmDialog confirmDialog) {
                            // The selection is reset and redrawn before the request, so
                            // followDevice reads -1 and sends an empty followZiId.
                            adapter.nowPosition = -1;
                            adapter.notifyDataSetChanged();
                            followDevice("清除成功");
                            return null;
                        }
                    })
                    .show();
        });
        // Confirm sends whatever row is selected; with nothing selected it also sends an empty
        // followZiId.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            followDevice("设置成功");
        });
        RecyclerView gatewayListRv = findViewById(R.id.rv_gateway_list);
        gatewayListRv.setAdapter(adapter = new SyncGatewayListAdapter());
    }

    private void showTpisDialog() {
        // Shows a one-button explanation of the scene follow feature, left-aligned, with the
        // cancel button hidden.
        new ConfirmDialog(this)
                .setContent("情景跟随用途")
                .setTip("    将网关B19系列下的空调/新风/地暖设置到另一个网关下，结合情景模式的单独或组合执行功能，在同一情景模式下可以按需执行不同房间下的空调/新风/地暖。")
                .setTipGravity(Gravity.START)
                .setCancleGone()
                .show();
    }

    @Override
    public void callBackUiThread(Message msg) {

    }
}
