/*
 * Picks the devices whose actions a preset scene mode (home, away, sleep, wake-up) runs. Started
 * by ModelSettingActivity with "model" (the mode type, 1 to 4) and "respone" (the mode's detail
 * reply as text, or null). It lists all the user's devices by gateway in ChooseDeviceAdapter,
 * with the devices already linked to the mode ticked: their links come from "respone" when given,
 * else from scene/houseScene/selectModelDetail. The title's save button posts the newly ticked
 * devices to scene/houseScene/addModelControl and the links of unticked ones to
 * scene/houseScene/delModelControl, then closes; ModelSettingActivity reloads when it resumes.
 * A refused request shows the server's message and keeps the screen open.
 */
package com.mivoria.z1.model;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceAllEntity;
import com.mivoria.z1.database.entity.entitya2.ModelSetEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class ChooseDeviceActivity extends BaseActivity {
    private static final int MSG_DETAIL = 145;
    private static final int MSG_DEVICES = 147;
    private static final int MSG_ADDED = 149;
    private static final int MSG_SAVED = 151;
    private static final int MSG_FAIL = 152;

    private ExpandableListView mListView;
    private TextView emptyTv;
    private LoadingDialog mLoadingDialog;
    private ChooseDeviceAdapter mAdapter;
    private int model;
    /**
     * The mode's linked actions; null until known (nothing is ticked then).
     */
    private List<ModelSetEntity.DataBean.ControlListEntity> controlList;
    /**
     * The ids of the links to remove, kept between the two save requests.
     */
    private String delIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        model = extras.get("model") != null ? Integer.parseInt(extras.get("model").toString()) : 1;
        TitleView mTitleView = findViewById(R.id.title_choose_device);
        mTitleView.setHead(R.string.choose_device_title);
        mTitleView.setHeadFuntionTxt(R.string.save);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                save();
            }

            @Override
            public void onFunctionText() {
            }
        });
        mListView = findViewById(R.id.el_choose_device);
        emptyTv = findViewById(R.id.tv_choose_device_empty);

        String respone = extras.getString("respone");
        ModelSetEntity detail = TextUtils.isEmpty(respone) ? null : JSON.parseObject(respone, ModelSetEntity.class);
        if (detail != null && detail.getData() != null) {
            controlList = detail.getData().getControlList();
            selectAllDevice();
        } else {
            selectModelDetail();
        }
    }

    private void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case MSG_DETAIL:
                ModelSetEntity detail = (ModelSetEntity) msg.obj;
                controlList = detail.getData() == null ? null : detail.getData().getControlList();
                selectAllDevice();
                break;
            case MSG_DEVICES:
                dismissLoading();
                DeviceAllEntity devices = (DeviceAllEntity) msg.obj;
                mAdapter = new ChooseDeviceAdapter(this, devices.getObj(), controlList);
                mListView.setAdapter(mAdapter);
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                boolean empty = mAdapter.getGroupCount() == 0;
                emptyTv.setVisibility(empty ? View.VISIBLE : View.GONE);
                mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
                break;
            case MSG_ADDED:
                if (delIds.isEmpty()) {
                    saved();
                } else {
                    delModelControl();
                }
                break;
            case MSG_SAVED:
                saved();
                break;
            case MSG_FAIL:
                dismissLoading();
                ToastUtil.show(msg.obj == null ? "" : msg.obj.toString());
                break;
            default:
                break;
        }
    }

    private void saved() {
        dismissLoading();
        ToastUtil.show(R.string.model_detail_saved);
        finish();
    }

    /**
     * Works out what changed (the adapter's builders are emptied after reading, so a retry starts
     * afresh) and posts it: additions first, then removals.
     */
    private void save() {
        if (mAdapter == null) {
            return;
        }
        StringBuilder addBuilder = mAdapter.getCheckBoxAdd();
        String adds = addBuilder.toString();
        addBuilder.setLength(0);
        StringBuilder delBuilder = mAdapter.getCheckBoxDel();
        delIds = delBuilder.toString();
        delBuilder.setLength(0);
        if (adds.isEmpty() && delIds.isEmpty()) {
            ToastUtil.show(R.string.model_detail_no_change);
            return;
        }
        showLoading();
        if (adds.isEmpty()) {
            delModelControl();
        } else {
            addModelControl(adds);
        }
    }

    private NetWorkUtil.ReqCallBack reply(final int okWhat) {
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("ChooseDeviceActivity", "onSuccess()" + respone);
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                Message message = Message.obtain();
                if (entity != null && entity.getFlag() == 1) {
                    message.what = okWhat;
                } else {
                    message.what = MSG_FAIL;
                    message.obj = entity == null ? null : entity.getMsg();
                }
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = MSG_FAIL;
                msg.obj = message;
                callBackUiThread(msg);
            }
        };
    }

    /**
     * POST scene/houseScene/addModelControl? with modelType and controls, "ziId_deviceType_deviceId,"
     * for each device to link.
     */
    private void addModelControl(String controls) {
        HashMap<String, String> map = new HashMap<>();
        map.put("modelType", String.valueOf(model));
        map.put("controls", controls);
        NetWorkUtil.instans().requestPostByAsynewApi("scene/houseScene/addModelControl?", map, reply(MSG_ADDED));
    }

    /**
     * POST scene/houseScene/delModelControl? with modelType and ids, the comma-separated ids of
     * the links to remove.
     */
    private void delModelControl() {
        HashMap<String, String> map = new HashMap<>();
        map.put("modelType", String.valueOf(model));
        map.put("ids", delIds);
        NetWorkUtil.instans().requestPostByAsynewApi("scene/houseScene/delModelControl?", map, reply(MSG_SAVED));
    }

    /**
     * GET scene/houseScene/selectModelDetail? with modelType: {flag, msg, data: {flag,
     * controlList: [{id, ziId, conndeviceId, deviceName, cmdType}]}}.
     */
    private void selectModelDetail() {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("modelType", String.valueOf(model));
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectModelDetail?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                ModelSetEntity entity = JSON.parseObject(respone, ModelSetEntity.class);
                Message message = Message.obtain();
                if (entity != null && entity.getFlag() == 1) {
                    message.what = MSG_DETAIL;
                    message.obj = entity;
                } else {
                    message.what = MSG_FAIL;
                    message.obj = entity == null ? null : entity.getMsg();
                }
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = MSG_FAIL;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * GET scene/houseScene/selectAllDevice?: {flag, msg, obj: [{deviceAddress, list, lightLlist,
     * blindList, plugList, safeList}]}, one entry per gateway.
     */
    private void selectAllDevice() {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("modelType", String.valueOf(model));
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectAllDevice?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                DeviceAllEntity entity = JSON.parseObject(respone, DeviceAllEntity.class);
                Message message = Message.obtain();
                if (entity != null && entity.getFlag() == 1) {
                    message.what = MSG_DEVICES;
                    message.obj = entity;
                } else {
                    message.what = MSG_FAIL;
                    message.obj = entity == null ? null : entity.getMsg();
                }
                callBackUiThread(message);
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = MSG_FAIL;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
}
