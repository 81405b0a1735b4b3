/*
 * Shows a lock's open and close history as pages of records grouped by calendar day. It fetches
 * page 1 on start and the next page each time the list scrolls to its end. The intent's
 * deviceModel extra decides which of two endpoints is called. Both turn a good reply into a
 * Message with what 49, with the records in obj and the total page count in arg1, and failures
 * into 50. callBackUiThread chooses between showing records, the empty view or an end-of-list
 * toast. onSuccess merges new records into mDatasRercord, a list of per-day lists the adapter
 * renders. DATA_TYPE and isLoadMore record whether the pending reply is a first load or an
 * appended page.
 */
package com.mivoria.z1.gateway;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.LockLogEntity;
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

public class UnlockRecordActivity extends BaseActivity {
    /**
     * One inner list per day, in the order received; it is handed to LockLogAdapter at creation,
     * and onSuccess changes it in place and then calls notifyDataSetChanged.
     */
    private List<List<LockLogEntity.DataBean.RecordsBean>> mDatasRercord=new ArrayList<>();
    private LockLogAdapter mLogAdapter;
    private LoadMoreRecyclerView mLogRecycler;
    private RelativeLayout ll_no_record;
    /**
     * The day group being filled; it is kept between pages so a new page whose records continue
     * the last day can be appended to it.
     */
    private List<LockLogEntity.DataBean.RecordsBean> mDatas;
    private RelativeLayout mNoRecord;
    private TitleView mTitleView;
    /**
     * Set when a load-more request goes out and cleared by onSuccess, so repeated scroll events do
     * not send overlapping requests.
     */
    private boolean isLoadMore;
    private boolean isRefresh;
    /**
     * The last page requested; load-more increments it before asking, and callBackUiThread
     * compares it with the server's page total.
     */
    private int page = 1;
    /**
     * 1000001 marks the pending reply as the first load, 1000002 as an appended page, and -1 means
     * the last reply has been handled.
     */
    private int DATA_TYPE;
    /**
     * 加载状态
     */
    private LoadingDialog mLoadingDialog;
    private <T> List<T> jsonToList(String json, Class<T> cls) {
        return JSONArray.parseArray(json,cls);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_state_log);
        initView();
        initListener();
        // Set before the first request so that its reply takes the first-load branch in onSuccess.
        DATA_TYPE=1000001;
        /*第一次进来的时候加载数据*/
        initLoadDialog();
        loadListViewData(page);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what){
            case 49://开关锁记录列表
                if (mLoadingDialog!=null&&mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                int totle=msg.arg1;
                // Records are shown only while page is within the reported total. If a first page
                // reports 0 pages, the empty view appears. If page 4 is requested when arg1 is 3,
                // only the end-of-list toast is shown.
                if (msg.obj!=null&&page<=totle){
                    ll_no_record.setVisibility(View.GONE);
                    onSuccess((List<LockLogEntity.DataBean.RecordsBean>)msg.obj);
                }else if (page==1){
                    ll_no_record.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this,"我是有底线的",Toast.LENGTH_LONG).show();
                }
                break;
            case 50://请求失败
                if (mLoadingDialog!=null&&mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                if (isLoadMore){
                    isLoadMore=false;
                    page--;
                }
                ToastUtil.show((String) msg.obj);
                break;
            case 55:
                // Empties every day group at once and redraws the list.
                mDatasRercord.clear();
                mLogAdapter.notifyDataSetChanged();
                break;
            case 56:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }

    private void loadListViewData(int page) {
        // Without a network connection no request is sent at all.
        if (DensityUtil.isNetworkConnected(this)){
            // A deviceModel extra selects the subset endpoint; otherwise the thirdDevice endpoint
            // is used. Load-more makes the same choice, so a session never mixes the two.
            if (getIntent().getExtras().get("deviceModel")!=null){
                subsetDoorLockRecords(page);
            }else {
                findDoorLockRecords(page);
            }

        }
    }


    private void initView() {
        ll_no_record=(RelativeLayout)findViewById(R.id.ll_no_record);
        mTitleView = (TitleView) findViewById(R.id.title_unlock_record);
        mTitleView.clearBackGroud();
        mTitleView.setHead("开锁记录");
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onFunction() {}
            @Override
            public void onFunctionText() {}
        });

        mLogRecycler = (LoadMoreRecyclerView) findViewById(R.id.log_recyclerview);
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);//垂直方向
        mLogRecycler.setLayoutManager(linearLayoutManager);
        mDatas=new ArrayList<LockLogEntity.DataBean.RecordsBean>();
        mLogAdapter = new LockLogAdapter(this, mDatasRercord);
        mNoRecord = (RelativeLayout) findViewById(R.id.ll_no_record);
        mLogRecycler.setAdapter(mLogAdapter);
        mLogRecycler.setOnLoadDataListener(new OnRecyclerLoadDataListener() {
            @Override
            public void onLoadMore() {
                // Ignores further scroll-end events until onSuccess clears the flag.
                if (!isLoadMore){
                    isLoadMore=true;

                    page++;
                    // Marks the coming reply as an appended page, so onSuccess adds to the
                    // existing groups instead of rebuilding them.
                    DATA_TYPE=1000002;
                    if (getIntent().getExtras().get("deviceModel")!=null){
                        subsetDoorLockRecords(page);
                    }else {
                        findDoorLockRecords(page);
                    }
                }
            }
        });
    }

    // 获取开关锁记录列表
    private synchronized void findDoorLockRecords(final int page) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();

        map.put("pageNo",""+page);//页码
        map.put("deviceId",getIntent().getExtras().get("deviceId").toString());//设备id
        util.requestGetByAsy("thirdDevice/findDoorLockRecords?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {

                LogUtils.INSTANCE.i("findDoorLockRecords","onSuccess()"+result);
                LockLogEntity lockKeyEntity = JSON.parseObject(result, LockLogEntity.class);
                    // A flag of 1 sends the records; any other flag sends the server's message
                    // to callBackUiThread as a failure.
                    if (1==lockKeyEntity.getFlag()){
                        android.os.Message message = android.os.Message.obtain();
                        message.what = 49;
                        message.obj=lockKeyEntity.getData().getRecords();
                        // arg1 carries the server's total page count, which callBackUiThread
                        // checks against the requested page.
                        message.arg1=lockKeyEntity.getData().getPages();
                        callBackUiThread(message);
                    }else {
                        android.os.Message message = android.os.Message.obtain();
                        message.what = 50;
                        message.obj=lockKeyEntity.getMsg();
                        callBackUiThread(message);
                    }
            }

            @Override
            public void onFail(String value) {
                android.os.Message message = android.os.Message.obtain();
                message.what = 50;
                message.obj=value;
                callBackUiThread(message);
            }
        });
    }

    //获取开关锁记录列表
    private synchronized void subsetDoorLockRecords(final int page) {
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();

        map.put("pageNo",""+page);//页码
        // This endpoint is sent a fixed page size of 20 and fixed device type and model values,
        // whatever the intent carries.
        map.put("pageSize","20");//每页条数
        map.put("deviceType","023");//设备类型
        map.put("deviceModel","2");//设备型号
        // The subset endpoint also needs a ziId extra; without one this line throws.
        map.put("ziId",getIntent().getExtras().get("ziId").toString());
        map.put("deviceId",getIntent().getExtras().get("deviceId").toString());//设备id
        util.requestGetByAsy("subset/doorLock/findDoorLockRecords?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {

                LogUtils.INSTANCE.i("findDoorLockRecords","onSuccess()"+result);
                LockLogEntity lockKeyEntity = JSON.parseObject(result, LockLogEntity.class);
                if (1==lockKeyEntity.getFlag()){
                    android.os.Message message = android.os.Message.obtain();
                    message.what = 49;
                    message.obj=lockKeyEntity.getData().getRecords();
                    message.arg1=lockKeyEntity.getData().getPages();
                    callBackUiThread(message);
                }else {
                    android.os.Message message = android.os.Message.obtain();
                    message.what = 50;
                    message.obj=lockKeyEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String value) {
                android.os.Message message = android.os.Message.obtain();
                message.what = 50;
                message.obj=value;
                callBackUiThread(message);
            }
        });
    }

    private void initListener() {

    }
    /**
     * 初始化加载状态
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * 加载成功时调用
     * @param logEntities
     */
    private void onSuccess(List<LockLogEntity.DataBean.RecordsBean> logEntities) {
        /*不相同的数据*/
        for (int j1=0;j1<mDatasRercord.size();j1++){
            // Records already held in any day group are taken out of the new page, so an
            // overlapping page adds only unseen entries; the match relies on how RecordsBean
            // implements equals.
            for (int j=0;j<logEntities.size();j++){
                if (mDatasRercord.get(j1).contains(logEntities.get(j))){
                    logEntities.remove(logEntities.get(j));
                    j--;
                }
            }
        }
        // When the page is empty after duplicates are removed, only the flags are reset.
        if (logEntities.size()>0){
            // The first ten characters of a record's time act as its day key; records with equal
            // keys share a group, so every time string must be at least ten characters long.
            String time = logEntities.get(0).getTime().substring(0,10);
            if (mDatasRercord.size()!=0){
                // If the page starts with the same record id as the first shown record, it is
                // treated as nothing new: the dialog is dismissed, the flags are reset and the
                // list is left as it is.
                if (mDatasRercord.get(0)==null||logEntities==null||logEntities.size()<=0||logEntities.get(0).getId().equals(mDatasRercord.get(0).get(0).getId())){
                    if (mLoadingDialog.isShowing()){
                        mLoadingDialog.dismiss();
                    }
                    isRefresh=false;
                    isLoadMore=false;
                    DATA_TYPE=-1;

                    return;
                }
            }
            // The first load rebuilds the groups from scratch, dropping anything that was held
            // before.
            if (DATA_TYPE==1000001){//首次加载
                isRefresh=false;
                DATA_TYPE=-1;
                mDatas=new ArrayList<>();
                mDatasRercord.clear();

                // Worked example: with day keys A, A, B, indexes 0 and 1 go into one group. At
                // index 2 that group is stored and a new one starts with B, and since it is the
                // last index, [B] is stored as well, giving [[A, A], [B]].
                for (int i=0;i<logEntities.size();i++){
                    if (logEntities.get(i).getTime().substring(0,10).toString().equals(time)){
                        mDatas.add(logEntities.get(i));
                    }else {
                        time = logEntities.get(i).getTime().substring(0,10).toString();
                        mDatasRercord.add(mDatas);
                        mDatas=new ArrayList<>();
                        mDatas.add(logEntities.get(i));
                    }
                    /*直到最后一个数据*/
                    if (mDatas.size()==logEntities.size()){
                        mDatasRercord.add(mDatas);
                    }else if (i==logEntities.size()-1){  //最后数据
                        mDatasRercord.add(mDatas);
                    }
                }

            }else {  //上拉加载更多
                isLoadMore=false;
                DATA_TYPE=-1;

                        /*数据相加，相邻的时间一致*/
                if (mDatas!=null&&mDatas.get(mDatas.size()-1).getTime().substring(0, 10).equals(time)) {
                    mDatasRercord.remove(mDatas);  // re-added below, once, with this page's records
                    for (int i = 0; i < logEntities.size(); i++) {
                        if (logEntities.get(i).getTime().substring(0, 10).toString().equals(time)) {
                            mDatas.add(logEntities.get(i));
                        } else {  //时间不同则分组
                            time = logEntities.get(i).getTime().substring(0, 10).toString();
                            mDatasRercord.add(mDatas);
                            mDatas = new ArrayList<LockLogEntity.DataBean.RecordsBean>();
                            mDatas.add(logEntities.get(i));
                        }
                    }
                } else {
                    // Otherwise a new group is started for the page's first day.
                    mDatas = new ArrayList<LockLogEntity.DataBean.RecordsBean>();
                    for (int i = 0; i < logEntities.size(); i++) {
                        if (logEntities.get(i).getTime().substring(0, 10).toString().equals(time)) {
                            mDatas.add(logEntities.get(i));
                        } else {
                            time = logEntities.get(i).getTime().substring(0, 10).toString();
                            mDatasRercord.add(mDatas);
                            mDatas = new ArrayList<LockLogEntity.DataBean.RecordsBean>();
                            mDatas.add(logEntities.get(i));
                        }
                    }
                }
                mDatasRercord.add(mDatas);  // the page's last day
                // With two or more groups, the second is removed if its first record's time
                // matches the first group's, and the last is removed if it matches the one before
                // it.
                if (mDatasRercord.size()>=2) {
                    if (mDatasRercord.get(0).get(0).getTime()==mDatasRercord.get(1).get(0).getTime()) {
                        mDatasRercord.remove(1);
                    }
                    if (mDatasRercord.get(mDatasRercord.size()-1).get(0).getTime()==mDatasRercord.get(mDatasRercord.size()-2).get(0).getTime()) {
                        mDatasRercord.remove(mDatasRercord.size()-1);
                    }
                }
            }
            // mLoadingDialog is never null here because onCreate always creates it before the
            // first request.
            mLogAdapter.notifyDataSetChanged();

            isRefresh=false;
            isLoadMore=false;
            DATA_TYPE=-1;

            if (mLoadingDialog.isShowing()){
                mLoadingDialog.dismiss();
            }
        }else {
            isRefresh=false;
            isLoadMore=false;
            DATA_TYPE=-1;
        }
    }
}
