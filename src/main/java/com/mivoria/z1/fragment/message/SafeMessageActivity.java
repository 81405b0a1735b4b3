/*
 * Shows the user's safety log, fetched from the server in pages and grouped by calendar day.
 * selectSafetyLog and clearSafetyLog post requests whose callbacks turn each outcome into a
 * Message code: 49 for a page of data, 19 for a cleared log and 50 for any failure.
 * callBackUiThread acts on that code and hands page data to onSuccess. onSuccess drops entries
 * already shown and splits the rest into per-day lists inside mDatasRercord, the same list
 * instance the adapter renders. DATA_TYPE tells onSuccess whether a page came from the first load
 * or from load-more, and it is reset after each non-empty page.
 */
package com.mivoria.z1.fragment.message;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.SafeLogEntity;
import com.mivoria.z1.listener.OnRecyclerLoadDataListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.LoadMoreRecyclerView;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SafeMessageActivity extends BaseActivity {
    private LoadMoreRecyclerView mLogRecycler;
    private List<SafeLogEntity.DataBean> mDatas;
    private SafeLogAdapter mLogAdapter;
    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    /**
     * Mode of the pending request: 1000001 for the first load, 1000002 for load-more, and -1 once
     * a non-empty page has been processed.
     */
    private int DATA_TYPE;
    /**
     * Offset sent as startNo; it starts at 0 and each load-more adds 20, so the requests ask for
     * 0, 20, 40 and so on.
     */
    private int page = 0;
    private boolean isRefresh;
    /**
     * Blocks a second load-more while one is pending; onSuccess clears it once a page has been
     * processed, and a failed load-more clears it and takes the offset back.
     */
    private boolean isLoadMore;
    private RelativeLayout mNoRecord;
    /**
     * One inner list per day, in the order of arrival; the adapter holds this exact instance, so
     * it is only ever mutated in place and followed by notifyDataSetChanged.
     */
    private List<List<SafeLogEntity.DataBean>> mDatasRercord;

/**
 * 安全消息
 * **/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_log);
        // Created before initView because initView builds the adapter around this same list.
        mDatasRercord = new ArrayList<>();
        initView();
        // 1000001：首次加载
        DATA_TYPE = 1000001;

        // page is still 0 here, so the first request asks for startNo 0.
        loadListViewData(page);
    }


    /**
     * 按页加载安全日志
     */
    private void loadListViewData(int pageIndex) {
        // Without a connection only a toast is shown: no request is sent and no loading dialog
        // appears.
        if (DensityUtil.isNetworkConnected(this)) {
            selectSafetyLog(pageIndex);
        } else {
            ToastUtil.show(R.string.net_error);
        }
    }



    /**
     * Shows the loading dialog first; only callBackUiThread or onSuccess dismiss it later. The
     * server flag 1 yields code 49 carrying the entry list, any other flag yields code 50 with the
     * server message, and a transport failure also yields code 50. onLoadMore calls this directly,
     * without the connectivity check in loadListViewData.
     */
    private void selectSafetyLog(int pageNum) {
        initLoadDialog();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("viewFlag", "1");
        hashMap.put("startNo", pageNum + "");
        instans.requestPostByAsynew("safety/selectSafetyLog?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("selectSafetyLog", "ShareDeviceActivity onSuccess()" + respone);
                SafeLogEntity safeLogEntity = JSON.parseObject(respone, SafeLogEntity.class);
                if (1 == safeLogEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 49;
                    msg.obj = safeLogEntity.getObj();
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 50;
                    msg.obj = safeLogEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 50;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


    /**
     * Keeps a single dialog instance, so every later dismiss acts on the dialog that was shown
     * here.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
    }

    private void initView() {
        mLogRecycler = (LoadMoreRecyclerView) findViewById(R.id.log_recyclerview);
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        // 1：纵向
        linearLayoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
        mLogRecycler.setLayoutManager(linearLayoutManager);
        mDatas = new ArrayList<>();
        mLogAdapter = new SafeLogAdapter(this, mDatasRercord);
        mNoRecord = (RelativeLayout) findViewById(R.id.ll_no_record);
        mLogRecycler.setAdapter(mLogAdapter);
        mLogRecycler.setOnLoadDataListener(new OnRecyclerLoadDataListener() {
            @Override
            public void onLoadMore() {
                // For example, with page at 0 the first scroll to the end sets page to 20 and
                // requests from 20; while isLoadMore stays true, further scroll events do nothing.
                if (!isLoadMore) {
                    isLoadMore = true;
                    page += 20;
                    // 1000002：加载更多
                    DATA_TYPE = 1000002;
                    selectSafetyLog(page);

                }
            }
        });
        mTitleView = (TitleView) findViewById(R.id.title_device_log);
        mTitleView.setHead(R.string.safe_device_log);

        // The extras must carry isOwner, because the chain dereferences it directly; only the
        // string "1" shows the clear action.
        if (getIntent().getExtras().get("isOwner").toString().equals("1")) {
            mTitleView.setHeadFuntionTxt("清除");
        } else {
            mTitleView.setHeadFuntionTxtGone();
        }
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                //请求接口清空所有安全日志
                clearSafetyLog();
            }

            @Override
            public void onFunctionText() {

            }
        });


    }


    /**
     * Sends no parameters; on a flag of 1 it posts code 19, otherwise code 50. Either way the
     * response reaches callBackUiThread.
     */
    private void clearSafetyLog() {
        initLoadDialog();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> hashMap = new HashMap<>();
        instans.requestPostByAsynew("safety/clearSafetyLog?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("clearSafetyLog", "ShareDeviceActivity onSuccess()" + respone);
                SafeLogEntity safeLogEntity = JSON.parseObject(respone, SafeLogEntity.class);
                if (1 == safeLogEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 19;
                    msg.obj = safeLogEntity.getObj();
                    callBackUiThread(msg);
                    return;
                } else {
                    Message msg = Message.obtain();
                    msg.what = 50;
                    msg.obj = safeLogEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 50;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Every branch dismisses the loading dialog. For code 49, a null list shows the empty panel
     * and hides the clear action only during the first load; a null result during load-more
     * changes nothing on screen.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // 获取日志成功
            case 49:
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                if (msg.obj != null) {
                    onSuccess((List<SafeLogEntity.DataBean>) msg.obj);
                } else {
                    if (DATA_TYPE == 1000001) {
                        mNoRecord.setVisibility(View.VISIBLE);
                        mTitleView.setHeadFuntionTxtGone();
                    }
                }
                break;
            // 请求失败
            case 50:
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                if (DATA_TYPE == 1000002 && isLoadMore) {
                    isLoadMore = false;
                    page -= 20;
                }
                ToastUtil.show((String) msg.obj);
                break;
            // 清除日志成功
            case 19:
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();
                // Clears the shared list in place rather than replacing it, so the adapter sees
                // the empty data.
                mDatasRercord.clear();
                mLogAdapter.notifyDataSetChanged();
                mNoRecord.setVisibility(View.VISIBLE);
                mTitleView.setHeadFuntionTxtGone();
                break;
            default:
                break;
        }
    }

    /**
     * The first pass removes every incoming entry whose id already appears in any day group. If
     * nothing is left afterwards, only isLoadMore is cleared, leaving the dialog as it is. Day
     * boundaries compare the first 10 characters of createDate.
     */
    private void onSuccess(List<SafeLogEntity.DataBean> objectBeen) {

        // 去掉已显示过的日志
        for (int j = 0; j < mDatasRercord.size(); j++) {
            for (int s = 0; s < mDatasRercord.get(j).size(); s++) {
                String id = mDatasRercord.get(j).get(s).getId();
                for (int i = 0; i < objectBeen.size(); i++) {
                    if (objectBeen.get(i).getId().equals(id)) {
                        objectBeen.remove(objectBeen.get(i));
                    }
                }
            }
        }

        if (objectBeen.size() > 0) {
            String lastDate = objectBeen.get(0).getCreateDate().substring(0, 10);

            // Once groups exist, a page whose first id matches the first id on screen is treated
            // as already shown, and only the dialog is dismissed.
            if (mDatasRercord.size() != 0 && (mDatasRercord.get(0) == null || objectBeen == null
                    || objectBeen.size() <= 0
                    || objectBeen.get(0).getId().equals(mDatasRercord.get(0).get(0).getId()))) {
                if (mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
            } else {
                // 按日期分组
                if (DATA_TYPE == 1000001) {
                    isRefresh = false;
                    mDatas = new ArrayList<>();
                    mDatasRercord.clear();
                    for (int i = 0; i < objectBeen.size(); i++) {
                        if (objectBeen.get(i).getCreateDate().substring(0, 10).toString().equals(lastDate)) {
                            mDatas.add(objectBeen.get(i));
                        } else {
                            lastDate = objectBeen.get(i).getCreateDate().substring(0, 10).toString();
                            mDatasRercord.add(mDatas);
                            mDatas = new ArrayList<>();
                            mDatas.add(objectBeen.get(i));
                        }
                        if (mDatas.size() == objectBeen.size()) {
                            mDatasRercord.add(mDatas);
                        } else {
                            if (i == objectBeen.size() - 1) {
                                mDatasRercord.add(mDatas);
                            }
                        }
                    }
                } else {
                    // mDatas is the day list filled last. If it ends on the same date as the new
                    // page's first entry, the matching entries are appended to it and so appear
                    // under that existing day. Each date change moves the current list into
                    // mDatasRercord, unless it is shown there already, and starts a new list.
                    isLoadMore = false;
                    if (mDatas != null && mDatas.get(mDatas.size() - 1).getCreateDate().substring(0, 10).equals(lastDate)) {
                        for (int i = 0; i < objectBeen.size(); i++) {
                            if (objectBeen.get(i).getCreateDate().substring(0, 10).toString().equals(lastDate)) {
                                mDatas.add(objectBeen.get(i));
                            } else {
                                lastDate = objectBeen.get(i).getCreateDate().substring(0, 10).toString();
                                if (!mDatasRercord.contains(mDatas))
                                    mDatasRercord.add(mDatas);
                                mDatas = new ArrayList<>();
                                mDatas.add(objectBeen.get(i));
                            }
                        }
                    } else {
                        // The new page starts on a different day from the last shown entry, so
                        // grouping begins with a fresh list.
                        mDatas = new ArrayList<>();
                        for (int i = 0; i < objectBeen.size(); i++) {
                            if (objectBeen.get(i).getCreateDate().substring(0, 10).toString().equals(lastDate)) {
                                mDatas.add(objectBeen.get(i));
                            } else {
                                lastDate = objectBeen.get(i).getCreateDate().substring(0, 10).toString();
                                mDatasRercord.add(mDatas);
                                mDatas = new ArrayList<>();
                                mDatas.add(objectBeen.get(i));
                            }
                        }
                    }
                    // The day filled last is shown too, once.
                    if (!mDatasRercord.contains(mDatas))
                        mDatasRercord.add(mDatas);
                }

                // Compares references, not contents: when the first two groups are the same list
                // instance, the second copy is removed.
                if (mDatasRercord.size() >= 2 && mDatasRercord.get(0) == mDatasRercord.get(1)) {
                    mDatasRercord.remove(1);
                }

                mLogAdapter.notifyDataSetChanged();
            }
            isRefresh = false;
            isLoadMore = false;
            // Resetting to -1 means a later null page is not taken as an empty first load.
            DATA_TYPE = -1;
            if (mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();
        } else {
            isLoadMore = false;
        }

    }
}
