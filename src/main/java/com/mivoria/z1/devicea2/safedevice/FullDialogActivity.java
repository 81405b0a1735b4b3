/*
 * Shows a popup list of safety log entries received in the "addBeans" extra, grouped by day for
 * SafeLogAdapter. initView sets up the recycler and feeds the extra through callBackUiThread as
 * message 49, which picks the alert icon and calls onSuccess. onSuccess removes entries already
 * shown, then either rebuilds the day groups or appends to them depending on DATA_TYPE, and
 * refreshes the adapter. Any EventBusEntity delivered to onEventMainThread closes the screen
 * through message 1008.
 */
package com.mivoria.z1.devicea2.safedevice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entitya2.SafeLogEntity;
import com.mivoria.z1.fragment.message.SafeLogAdapter;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerLoadDataListener;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FullDialogActivity extends BaseActivity {

    private ImageView dialog_cancel_ok;
    private Toolbar toolbar;
    private LoadMoreRecyclerView mLogRecycler;
    private List<SafeLogEntity.DataBean> mDatas;
    /**
     * 1000001 makes onSuccess rebuild all groups and 1000002, set by load-more, makes it append;
     * it is reset to -1 after each non-empty batch.
     */
    private int DATA_TYPE;
    /**
     * Advances by 20 on each accepted load-more.
     */
    private int page = 0;
    /**
     * Set on load-more and cleared at the end of onSuccess, so repeated load-more calls before a
     * batch arrives advance page only once.
     */
    private boolean isLoadMore;
    private boolean isRefresh;
    private SafeLogAdapter mLogAdapter;
    /**
     * One list per calendar day; the adapter holds this same list, so changing it and calling
     * notifyDataSetChanged updates the screen.
     */
    private List<List<SafeLogEntity.DataBean>> mDatasRercord = new ArrayList<>();
    ImageView iv_alert_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dialog);
        DATA_TYPE = 1000001;
        initView();
        initListener();
    }

    /**
     * Reacts to every EventBusEntity, whatever its text, by finishing via message 1008.
     */
    public void onEventMainThread(EventBusEntity message) {
        String msg = message.getMsg();
        LogUtils.INSTANCE.e("nettyUtil", msg);
        Message msg1 = new Message();
        msg1.what = 1008;
        callBackUiThread(msg1);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        dialog_cancel_ok = (ImageView) findViewById(R.id.dialog_cancel_ok);
        mLogRecycler = (LoadMoreRecyclerView) findViewById(R.id.log_recyclerview);
        iv_alert_color = (ImageView) findViewById(R.id.iv_alert_color);
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLogRecycler.setLayoutManager(linearLayoutManager);
        mDatas = new ArrayList<>();

        mLogAdapter = new SafeLogAdapter(this, mDatasRercord);
        mLogRecycler.setAdapter(mLogAdapter);
        mLogRecycler.setOnLoadDataListener(new OnRecyclerLoadDataListener() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {

                } else {
                    isLoadMore = true;
                    page = page + 20;
                    DATA_TYPE = 1000002;
                }
            }
        });
        // The extra must be a serializable List of DataBean; without it nothing is loaded.
        if (getIntent().getExtras() != null && null != getIntent().getExtras().get("addBeans")) {
            List<SafeLogEntity.DataBean> addBeans = (List<SafeLogEntity.DataBean>) getIntent().getSerializableExtra("addBeans");
            Message msg = Message.obtain();
            msg.what = 49;
            msg.obj = addBeans;
            callBackUiThread(msg);
        }

    }

    private void initListener() {
        dialog_cancel_ok.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Closes the activity returned by UniKongApp.getActivity(), which is not
                // necessarily this instance.
                UniKongApp.getActivity().finish();
            }
        });
    }

    public void eixt() {
        finish();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 49:
                if (null != msg.obj) {
                    List<SafeLogEntity.DataBean> addDatas = (List<SafeLogEntity.DataBean>) msg.obj;
                    // Types "014", "015" and "016" switch the header to the alert icon; other
                    // types keep the layout's image.
                    for (int a = 0; a < addDatas.size(); a++) {
                        String deviceType = addDatas.get(a).getDeviceType();
                        switch (deviceType) {
                            case "014":
                                iv_alert_color.setImageResource(R.drawable.icon_popup_alert);
                                break;
                            case "015":
                                iv_alert_color.setImageResource(R.drawable.icon_popup_alert);
                                break;
                            case "016":
                                iv_alert_color.setImageResource(R.drawable.icon_popup_alert);
                                break;
                        }
                    }
                    // The same list object is passed on, and onSuccess removes duplicates from it
                    // in place.
                    onSuccess((List<SafeLogEntity.DataBean>) msg.obj);
                }

                break;
            case 1008:
                finish();
                break;
        }
    }

    private void onSuccess(List<SafeLogEntity.DataBean> beanList) {
        // Drops new entries whose id already appears in any shown group, comparing every shown
        // entry with every new one.
        for (int i = 0; i < mDatasRercord.size(); i++) {
            for (int k = 0; k < mDatasRercord.get(i).size(); k++) {
                String messageId = mDatasRercord.get(i).get(k).getId();
                for (int j = 0; j < beanList.size(); j++) {
                    if (beanList.get(j).getId().equals(messageId)) {
                        beanList.remove(beanList.get(j));
                    }
                }
            }
        }

        // If no entries are left after this, nothing changes, not even the flags or DATA_TYPE.
        if (beanList.size() > 0) {
            // The day key is the first 10 characters of createDate; a shorter value throws
            // StringIndexOutOfBoundsException.
            String recordData = beanList.get(0).getCreateDate().substring(0, 10);
            // Proceeds when nothing is shown yet or when the first new entry's id differs from the
            // first shown one.
            if (mDatasRercord.size() == 0 ||
                    (mDatasRercord.get(0) != null && beanList != null && beanList.size() > 0 && !beanList.get(0).getId().equals(mDatasRercord.get(0).get(0).getId()))) {
                if (DATA_TYPE == 1000001) {
                    //清空
                    isRefresh = false;
                    mDatas = new ArrayList<>();
                    mDatasRercord.clear();
                    // Splits the batch into runs of the same day, e.g. dates D1, D1, D2 give [[D1,
                    // D1], [D2]]; a new group starts whenever the day changes.
                    for (int k = 0; k < beanList.size(); k++) {
                        if (beanList.get(k).getCreateDate().substring(0, 10).toString().equals(recordData)) {
                            mDatas.add(beanList.get(k));
                        } else {
                            recordData = beanList.get(k).getCreateDate().substring(0, 10).toString();
                            mDatasRercord.add(mDatas);
                            mDatas = new ArrayList<>();
                            mDatas.add(beanList.get(k));
                        }
                        //处理最后一个条目
                        if (mDatas.size() == beanList.size()) {
                            mDatasRercord.add(mDatas);
                        } else if (k == beanList.size() - 1) {
                            mDatasRercord.add(mDatas);
                        }
                    }

                } else {
                    //下一页
                    isLoadMore = false;

                    // When the current group mDatas ends on the batch's first day, new same-day
                    // entries go straight into that group.
                    if (mDatas != null &&
                            mDatas.get(mDatas.size() - 1).getCreateDate().substring(0, 10).equals(recordData)) {
                        //数据可能为追加相同时间的的数据
                        for (int k = 0; k < beanList.size(); k++) {
                            if (beanList.get(k).getCreateDate().substring(0, 10).toString().equals(recordData)) {
                                mDatas.add(beanList.get(k));
                            } else {
                                recordData = beanList.get(k).getCreateDate().substring(0, 10).toString();
                                mDatasRercord.add(mDatas);
                                mDatas = new ArrayList<>();
                                mDatas.add(beanList.get(k));
                            }
                        }
                    } else {
                        // Otherwise the batch starts a fresh group.
                        mDatas = new ArrayList<>();
                        for (int k = 0; k < beanList.size(); k++) {
                            if (beanList.get(k).getCreateDate().substring(0, 10).toString().equals(recordData)) {
                                mDatas.add(beanList.get(k));
                            } else {
                                recordData = beanList.get(k).getCreateDate().substring(0, 10).toString();
                                mDatasRercord.add(mDatas);
                                mDatas = new ArrayList<>();
                                mDatas.add(beanList.get(k));
                            }
                        }
                    }
                }
                // The adapter is refreshed only when this block has changed the groups.
                mLogAdapter.notifyDataSetChanged();

            }
            // Clears both flags and DATA_TYPE after each non-empty batch, so a later batch takes
            // the append path unless DATA_TYPE is set to 1000001 again.
            isRefresh = false;
            isLoadMore = false;
            DATA_TYPE = -1;
        }
    }


}
