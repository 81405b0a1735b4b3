/*
 * Hosts the device list: it wraps the list handed to getInstance in AutoDeviceAdapter and turns a
 * row tap into a launch of AutoDeviceFunctionActivity carrying that device's identifiers.
 * getInstance must run before the view is created, because initView builds the adapter from the
 * fields it sets. An empty list shows the add card instead of rows. Messages passed through
 * UIHandle to callBackUiThread either show a toast or refresh the list and post a ChooseHomeEvent.
 */
package com.mivoria.z1.version5.auto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity5.AutoDeviceEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoDeviceFragment extends BaseFragment {
    private View fragView;
    /**
     * getInstance replaces this with the caller's list, and the adapter then shares that same
     * object.
     */
    private List<AutoDeviceEntity.DataBean> mDatas = new ArrayList<>();
    private TitleView mTitleView;
    private RecyclerView mRecyclerView;
    private AutoDeviceAdapter mAutoDeviceAdapter;
    private LinearLayout cardView_add;
    private String isScene = "false";
    private int timeType ;
    private String supportType ;


    /**
     * Sets the fields directly on the new instance; dataBeans must be non-null because initView
     * calls size() on it.
     */
    public static AutoDeviceFragment getInstance(List<AutoDeviceEntity.DataBean> dataBeans, int timeType, String supportType) {
        AutoDeviceFragment autoDeviceFragment = new AutoDeviceFragment();
        autoDeviceFragment.mDatas = dataBeans;
        autoDeviceFragment.timeType = timeType;
        autoDeviceFragment.supportType = supportType;
        return autoDeviceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = View.inflate(getActivity(), R.layout.fragment_time_manager, null);

        initView(fragView);

        return fragView;
    }

    /**
     * 初始化view
     */
    private void initView(View convertView) {
        mRecyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);
        cardView_add = convertView.findViewById(R.id.cardView_add);

        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAutoDeviceAdapter = new AutoDeviceAdapter(getContext(), mDatas, timeType);
        mRecyclerView.setAdapter(mAutoDeviceAdapter);
        // The add card appears only when there are no devices to list.
        if (mDatas.size() != 0) {
            cardView_add.setVisibility(View.GONE);
        } else {
            cardView_add.setVisibility(View.VISIBLE);
        }
        mAutoDeviceAdapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {
            @Override
            public void onClick(View view, int position, int type) {
                // Only type 100, the value the adapter sends for row taps, launches the function
                // screen.
                if (type == 100) {
                    Intent intent = new Intent(getContext(), AutoDeviceFunctionActivity.class);
                    // Sends ziId as gatewayId, together with the device's id, type, model, name
                    // and subType and this fragment's supportType; isAdd is always true from this
                    // screen.
                    intent.putExtra("gatewayId", mDatas.get(position).getZiId());
                    intent.putExtra("deviceType", mDatas.get(position).getDeviceType());
                    intent.putExtra("deviceId", mDatas.get(position).getId());
                    intent.putExtra("deviceModel", mDatas.get(position).getDeviceModel());
                    intent.putExtra("deviceName", mDatas.get(position).getName());
                    intent.putExtra("subType", mDatas.get(position).getSubType());
                    intent.putExtra("supportType", supportType);
                    intent.putExtra("isAdd", true);
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder holder, int position) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * msg.obj must be a String for every handled code, since it is cast directly; unlisted codes
     * are ignored.
     */
    public void callBackUiThread(Message msg) {
        String message;
        switch (msg.what) {
            case 158:
            case 162:
            case 296:
                ToastUtil.show((String) msg.obj);
                break;
            case 295: {
                message = (String) msg.obj;
                // An empty string returns before any refresh or event is posted.
                if (message.isEmpty())
                    return;
                // Redraws from the shared list, then notifies EventBus subscribers with a
                // ChooseHomeEvent.
                mAutoDeviceAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ChooseHomeEvent("10"));
            }
            break;
        }
    }

    /**
     * Holds the fragment weakly, so a pending message does not keep it reachable; handleMessage
     * forwards every message to callBackUiThread while the fragment is still reachable.
     */
    static class UIHandle extends Handler {
        WeakReference<AutoDeviceFragment> weakReference;

        public UIHandle(AutoDeviceFragment fragment) {
            weakReference = new WeakReference<AutoDeviceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoDeviceFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }

}
