/*
 * Shows one page of scenes or devices in a RecyclerView and sends each on/off toggle the user
 * makes to the server. The parent creates each instance through getInstance, passing the list it
 * owns, a timeType and a houseCategory. onCreateView binds that same list to a
 * DeviceManagerAdapter and registers the click listener. A toggle first edits the bean in place.
 * It then sends a collect request when timeType is 2, or a show-flag request for scenes or devices
 * otherwise. Request results come back through callBackUiThread as Message codes, and failure text
 * is shown as a toast.
 */
package com.mivoria.z1.version5.manager;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entitya2.AddModelEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceManagerFragment extends BaseFragment {
    private View fragView;
    private DeviceManagerAdapter modelAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout cardView_add;
    private TitleView mTitleView;
    /**
     * Sets the mode for the whole page: 0 is the scene list keyed by modelId, 2 sends collect
     * requests, and any other value sends device show-flag requests keyed by deviceId.
     */
    private int timeType;
    /**
     * Holds the list passed to getInstance by reference, and the same list is passed to the
     * adapter, so the click listener's edits reach the caller's list.
     */
    private List<TimeSetEntity.DataBean> mDatas = new ArrayList<>();
    private TextView tv_no_timer;
    private String isScene = "false";
    private int houseCategory;

    public static DeviceManagerFragment getInstance(List<TimeSetEntity.DataBean> mDatas, int timeType, int houseCategory) {
        DeviceManagerFragment sf = new DeviceManagerFragment();
        sf.mDatas = mDatas;
        sf.timeType = timeType;
        sf.houseCategory = houseCategory;
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root gets no parent layout params.
        fragView = View.inflate(getActivity(), R.layout.fragment_time_manager, null);
        initView(fragView);
        return fragView;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        cardView_add = (LinearLayout) view.findViewById(R.id.cardView_add);
        tv_no_timer = (TextView) view.findViewById(R.id.tv_no_timer);

        // initView always sets the device wording; for scenes, onResume replaces it later.
        tv_no_timer.setText("暂无设备");
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // timeType 0 is the scene list, so the empty-state text is switched to the scene wording
        // each time the page resumes.
        if (timeType == 0) {
            isScene = "true";
            tv_no_timer.setText("暂无场景");
        }
    }

    @Override
    public void onRefreshData() {
        // DeviceTypeFragment calls this when the page is selected in its pager; modelAdapter
        // exists only after onCreateView has run setData.
        modelAdapter.notifyDataSetChanged();
    }

    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // An empty payload string ends handling; otherwise the list is redrawn and a
            // ChooseHomeEvent carrying "10" is posted on the default EventBus.
            case 295:
                if (((String) msg.obj).isEmpty()) {
                    return;
                }
                modelAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ChooseHomeEvent("10"));
                break;
            // These codes carry a message string that is shown as a toast; updateModelTime sends
            // 162 when the reply flag is not 1 or the request fails.
            case 158:
            case 162:
            case 296:
                String msg1 = (String) msg.obj;
                ToastUtil.show(msg1);
                break;
        }
    }

    /**
     * pos indexes mDatas, the list the adapter was built from, so adapter positions line up with
     * it; flag is the new toggle value, where 1 means on.
     */
    OnRecyclerTypeClickListener mOnRecyclerTypeClickListener = new OnRecyclerTypeClickListener() {
        @Override
        public void onClick(View view, int pos, int flag) {
            //修改本地数据源
            TimeSetEntity.DataBean dataBean = mDatas.get(pos);
            String modelId = "";
            // Both branches store the flag; they differ only in the id sent: modelId for scenes,
            // deviceId for everything else.
            if (timeType == 0) {
                dataBean.setShowFlag(flag);
                modelId = mDatas.get(pos).getModelId();
            } else {
                dataBean.setShowFlag(flag);
                modelId = mDatas.get(pos).getDeviceId();
            }
            // Collect mode also sets the collect flag locally before the request; the local change
            // is undone if the request fails or the server rejects it.
            if (timeType == 2) {
                dataBean.setCollect(flag == 1);
                collectDevice(modelId, flag, mDatas.get(pos));
            } else {
                // Any flag other than 1 is sent as 0.
                if (flag == 1) {
                    updateModelTime(modelId, 1, mDatas.get(pos).getDeviceModel(), mDatas.get(pos).getDeviceType());
                } else {
                    updateModelTime(modelId, 0, mDatas.get(pos).getDeviceModel(), mDatas.get(pos).getDeviceType());
                }
            }
            // dataBean is already the element at pos, so this puts back the same reference.
            mDatas.set(pos, dataBean);
        }

        @Override
        public void onLongClick(RecyclerView.ViewHolder holder, int position) {

        }
    };

    /**
     * open is "true" only when flag is 1; houseId comes from shared preferences rather than from
     * this page.
     */
    private void collectDevice(String deviceId, int flag, TimeSetEntity.DataBean deviceInfo) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> paramsBoody = new HashMap<String, String>();
        paramsBoody.put("deviceId", deviceId);
        paramsBoody.put("deviceModel", deviceInfo.getDeviceModel());
        paramsBoody.put("deviceType", deviceInfo.getDeviceType());
        paramsBoody.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        paramsBoody.put("open", flag == 1 ? "true" : "false");
        netWorkUtil.requestPostByAsynewApi("collectdevice/open?", paramsBoody, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                AddModelEntity jsonModel = JSON.parseObject(respone, AddModelEntity.class);
                if (1 != jsonModel.getFlag()) {
                    restoreToggle(deviceInfo, flag);
                }
            }

            @Override
            public void onFail(String message) {
                restoreToggle(deviceInfo, flag);
            }
        });
    }

    private void restoreToggle(TimeSetEntity.DataBean dataBean, int flag) {
        if (dataBean == null) {
            return;
        }
        dataBean.setShowFlag(flag == 1 ? 0 : 1);
        if (timeType == 2) {
            dataBean.setCollect(flag != 1);
        }
        modelAdapter.notifyDataSetChanged();
    }

    private TimeSetEntity.DataBean findBean(String idStr) {
        for (TimeSetEntity.DataBean bean : mDatas) {
            String id = timeType == 0 ? bean.getModelId() : bean.getDeviceId();
            if (id != null && id.equals(idStr)) {
                return bean;
            }
        }
        return null;
    }


    /**
     * The add card is shown only when the list is empty at the time the view is built; refreshes
     * do not check it again.
     */
    private void setData() {

        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        modelAdapter = new DeviceManagerAdapter(getContext(), mDatas, timeType, houseCategory);
        mRecyclerView.setAdapter(modelAdapter);
        if (mDatas.size() != 0) {
            cardView_add.setVisibility(View.GONE);
        } else {
            cardView_add.setVisibility(View.VISIBLE);
        }
        modelAdapter.setmOnItemClickListener(mOnRecyclerTypeClickListener);

    }


    /**
     * A reply flag of 1 becomes message 161, which callBackUiThread has no case for, so success
     * shows nothing; any other flag, or a failed request, becomes 162 and its text is toasted.
     */
    private void updateModelTime(String idStr, int flag, String deviceModel, String deviceType) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> paramsBoody = new HashMap<String, String>();

        paramsBoody.put("showFlag", String.valueOf(flag));
        String apistr = "";
        if (timeType == 0) {// 情景
            paramsBoody.put("modeId", idStr);
            apistr = "scene/setShowFlag?";
        } else {
            paramsBoody.put("deviceId", idStr);
            paramsBoody.put("deviceModel", deviceModel);
            paramsBoody.put("deviceType", deviceType);
            apistr = "subset/setShowFlag?";
        }

        netWorkUtil.requestPostByAsynewApi(apistr, paramsBoody, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateModelTime", "ShareDeviceActivity onSuccess()" + respone);

                AddModelEntity jsonModel = JSON.parseObject(respone, AddModelEntity.class);
                if (1 == jsonModel.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 161;
                    msg.obj = jsonModel;
                    callBackUiThread(msg);
                } else {
                    restoreToggle(findBean(idStr), flag);
                    Message msg = Message.obtain();
                    msg.what = 162;
                    msg.obj = jsonModel.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                restoreToggle(findBean(idStr), flag);
                Message msg = Message.obtain();
                msg.what = 162;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

}
