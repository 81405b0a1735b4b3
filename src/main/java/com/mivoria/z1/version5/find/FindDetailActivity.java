/*
 * Shows a list of articles from one of two feeds, chosen by the "platform" extra, and opens a
 * tapped item in WebViewActivity. initView reads the extra, sets the title and starts getLatest or
 * getPdg. It then wires the RecyclerView to a FindDetailAdapter that holds the same records list.
 * Each request's callbacks build a Message and pass it to callBackUiThread. That method either
 * shows a toast or replaces the records and refreshes the adapter.
 */
package com.mivoria.z1.version5.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.FindEntity;
import com.mivoria.z1.fragment.person.WebViewActivity;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindDetailActivity extends BaseActivity {


    private RecyclerView mRecyclerView;
    private TitleView mTitleView;
    /**
     * Feed selector read from the intent. Only "latest" and "pdg" start a request; any other value
     * leaves the title unset, sends no request and keeps the list empty.
     */
    private String platform;

    private FindDetailAdapter findDetailAdapter;
    /**
     * Passed to FindDetailAdapter by reference, so it must be refilled in place with clear then
     * addAll. Replacing it with a new list would leave the adapter bound to the old one.
     */
    private List<FindEntity.DataBean.RecordsBean> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_detail);
        initView();
    }

    private void initView() {
        platform = getIntent().getExtras().get("platform").toString();


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mTitleView = (TitleView) findViewById(R.id.title_find_detail);
        if (platform.equals("latest")) {
            mTitleView.setHead("最新发布");
            // The request runs asynchronously. Its result reaches callBackUiThread, which fills
            // records and notifies findDetailAdapter.
            getLatest();
        } else if (platform.equals("pdg")) {
            mTitleView.setHead("产品教程");
            getPdg();
        }
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });
        RecyclerViewNoBugLinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        findDetailAdapter = new FindDetailAdapter(this, records);
        mRecyclerView.setAdapter(findDetailAdapter);
        // position indexes into records, the same list the adapter binds rows from. The third
        // argument is ignored here. WebViewActivity receives the article's link and title together
        // with platform "find".
        findDetailAdapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {
            @Override
            public void onClick(View view, int position, int TfLag) {
                Intent intent=new Intent(FindDetailActivity.this, WebViewActivity.class);
                intent.putExtra("platform","find");
                intent.putExtra("linkUrl",records.get(position).getLinkUrl());
                intent.putExtra("title",records.get(position).getTitle());
                startActivity(intent);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder viewHolder, int position) {

            }
        });

    }

    @Override
    public void callBackUiThread(Message msg) {
        // Two codes are handled. 158 carries a String shown as a toast; 226 carries a parsed
        // FindEntity whose records replace the current list. Any other code is ignored.
        switch (msg.what) {
            case 158:
                ToastUtil.show((String) msg.obj);
                break;
            case 226:
                FindEntity entity = (FindEntity) msg.obj;
                // Clearing first means a repeated response replaces the list instead of appending
                // to it. notifyDataSetChanged then rebinds every row.
                records.clear();
                records.addAll(entity.getData().getRecords());
                findDetailAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 更多最新发布
     */
    private void getLatest() {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // The paging values are fixed at current 0 and size 20, and no later page is ever
        // requested. The screen therefore shows only what this one response returns.
        map.put("current", "0");
        map.put("size", "20");

        netWorkUtil.requestGetByAsy("cms/article/more/latest?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                FindEntity response = JSON.parseObject(respone, FindEntity.class);
                // Only flag 1 counts as success. Any other flag sends the server's msg text down
                // the toast path and leaves the list untouched.
                if (1 == response.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 226;
                    message.obj = response;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = response.getMsg();
                    callBackUiThread(message);
                }
            }

            // Transport failures share the toast path with rejected responses, so the list keeps
            // whatever it already held.
            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 更多产品教程
     */
    private void getPdg() {
        // Same flow as getLatest, differing only in the endpoint path. Both feeds use the same
        // message codes, so callBackUiThread cannot tell which feed answered.
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("current", "0");
        map.put("size", "20");

        netWorkUtil.requestGetByAsy("cms/article/more/pdg?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                FindEntity response = JSON.parseObject(respone, FindEntity.class);
                if (1 == response.getFlag()) {
                    Message message = Message.obtain();
                    message.what = 226;
                    message.obj = response;
                    callBackUiThread(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 158;
                    message.obj = response.getMsg();
                    callBackUiThread(message);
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
