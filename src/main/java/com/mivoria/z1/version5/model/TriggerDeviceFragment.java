/*
 * Shows one page of devices in a vertical list. Tapping an item with type 100 opens
 * TriggerDeviceFunctionActivity, carrying that device's gateway, type, id, model and name together
 * with the host activity's deviceId, deviceModel, deviceType, ziId and pushKey extras. getInstance
 * stores the list, page index and supportType in fields, and initView passes that list and index
 * to an AutoDeviceAdapter. A UIHandle holding only a weak reference forwards messages to
 * callBackUiThread, which either refreshes the list or shows a toast.
 */
package com.mivoria.z1.version5.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity5.AutoDeviceEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.auto.AutoDeviceAdapter;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 触发设备的适配
 */
public class TriggerDeviceFragment extends BaseFragment {

    private UIHandle mHandler;
    private String isScene = "false";
    private View fragView;
    private TitleView mTitleView;
    private AutoDeviceAdapter mAutoDeviceAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout cardView_add;
    /**
     * Empty by default; getInstance replaces it with the caller's list object itself, not a copy.
     */
    private List<AutoDeviceEntity.DataBean> mDatas = new ArrayList<>();
    /**
     * Holds the page index given by the activity (0 for the all-devices page) and is forwarded to
     * the adapter.
     */
    private int timeType;
    private String supportType;

    /**
     * The values are assigned straight into fields rather than through an arguments Bundle.
     */
    public static TriggerDeviceFragment getInstance(List<AutoDeviceEntity.DataBean> list, int timeType,String supportType) {

        TriggerDeviceFragment fragment = new TriggerDeviceFragment();
            fragment.mDatas = list;
        fragment.timeType = timeType;
        fragment.supportType=supportType;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in onCreate, before any view exists, so it can receive messages
        // as soon as the fragment is created.
        mHandler = new UIHandle(TriggerDeviceFragment.this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        fragView = View.inflate(getActivity(), R.layout.fragment_time_manager, null);
        initView(fragView);
        return fragView;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        cardView_add = view.findViewById(R.id.cardView_add);

        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter is given the same mDatas list, so the position passed to the click listener
        // indexes directly into mDatas.
        mAutoDeviceAdapter = new AutoDeviceAdapter(getContext(), mDatas, timeType);
        mRecyclerView.setAdapter(mAutoDeviceAdapter);

        if (mDatas.size() != 0) {
            cardView_add.setVisibility(View.GONE);
        } else {
            cardView_add.setVisibility(View.GONE);
        }

        mAutoDeviceAdapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {
            @Override
            public void onClick(View view, int position, int type) {
                // Only clicks reported with type 100 open the next screen; other types do nothing.
                if (type == 100) {
                    Intent intent = new Intent(getContext(), TriggerDeviceFunctionActivity.class);
                    intent.putExtra("gatewayId", mDatas.get(position).getZiId());
                    intent.putExtra("bindDeviceType", mDatas.get(position).getDeviceType());
                    intent.putExtra("bindDeviceId", mDatas.get(position).getId());
                    intent.putExtra("bindDeviceModel", mDatas.get(position).getDeviceModel());
                    intent.putExtra("deviceName", mDatas.get(position).getName());
                    intent.putExtra("supportType",supportType);
                    // The host activity's intent must carry deviceId, deviceModel, deviceType,
                    // ziId and pushKey, or this tap fails when toString is called on a missing
                    // value.
                    intent.putExtra("deviceId",getActivity().getIntent().getExtras().get("deviceId").toString());
                    intent.putExtra("deviceModel",getActivity().getIntent().getExtras().get("deviceModel").toString());
                    intent.putExtra("deviceType",getActivity().getIntent().getExtras().get("deviceType").toString());
                    intent.putExtra("ziId",getActivity().getIntent().getExtras().get("ziId").toString());
                    intent.putExtra("pushKey",getActivity().getIntent().getExtras().get("pushKey").toString());
                    // Marks the next screen as adding a new binding.
                    intent.putExtra("isAdd",true);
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

    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 295:
                // Empty text stops here, with no refresh and no event posted.
                if (((String) msg.obj).isEmpty()){
                    return;
                }
                mAutoDeviceAdapter.notifyDataSetChanged();
                // Posted only after a refresh, so subscribers are told after the list has been
                // redrawn.
                EventBus.getDefault().post(new ChooseHomeEvent("10"));
                break;

            // These codes all carry plain text, which is shown unchanged as a toast.
            case 158:
            case 162:
            case 296:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    static class UIHandle extends Handler {

        /**
         * The weak reference keeps queued messages from holding the fragment in memory after it is
         * gone.
         */
        WeakReference<TriggerDeviceFragment> weakReference;

        public UIHandle(TriggerDeviceFragment activity) {
            this.weakReference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TriggerDeviceFragment fragment = weakReference.get();
            // the fragment may already have been collected
            if (fragment != null) {
                fragment.callBackUiThread(msg);
            }
        }
    }
}
