/*
 * Shows a titled, single-column list and fills it with homepage article data fetched once each
 * time the view is built. onCreateView inflates the layout, and initView sets up the title bar,
 * adapter and layout manager before it starts the request. The response is parsed into a
 * FindEntity and passed as a Message to callBackUiThread, which either gives the entity to the
 * adapter or shows the returned text as a toast. mContext must be set in onCreate first, because
 * the adapter and layout manager are built with it.
 */
package com.mivoria.z1.version5.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.FindEntity;
import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.adapter.FindRecycleAdapter;
import com.mivoria.z1.version5.weidget.MyStaggerGrildLayoutManger;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class FindFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View fragView;
    private RecyclerView recyclerView;
    private TitleView mTitleView;
    private FindRecycleAdapter findRecycleAdapter;
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mContext is already set when initView uses it.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container's layout params are not
        // applied to the root view.
        fragView = View.inflate(getActivity(), R.layout.fragment_find, null);
        initView();
        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mTitleView = fragView.findViewById(R.id.title_version5);
        mTitleView.clearBackGroud();
        mTitleView.setHead("发现");
        mTitleView.setHeadHomeVisible();
        mTitleView.setHeadFuntionGone();
        recyclerView = fragView.findViewById(R.id.rv_content);
        // The adapter gets the activity's fragment manager, not this fragment's child fragment
        // manager.
        findRecycleAdapter = new FindRecycleAdapter(getActivity().getSupportFragmentManager(),mContext);
        recyclerView.setAdapter(findRecycleAdapter);
        // A span count of 1 with vertical orientation gives a single column.
        MyStaggerGrildLayoutManger myStaggerGrildLayoutManger = new MyStaggerGrildLayoutManger(mContext,1,StaggeredGridLayoutManager.VERTICAL);
        RecyclerViewNoBugLinearLayoutManager recyclerViewNoBugLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(myStaggerGrildLayoutManger);
        // The request is sent from view creation, not from onResume, so coming back to the
        // fragment does not reload the data.
        getCmsArticleHomepage();

    }

    private void getCmsArticleHomepage(){
        NetWorkUtil.instans()
                .requestGetByAsy("cms/article/homepage?", new HashMap<String, String>(), new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String respone) {
                        FindEntity findEntity = JSON.parseObject(respone,FindEntity.class);
                        // A flag of 1 means success; any other flag is handled as an error that
                        // carries the server's message.
                        if(1 == findEntity.getFlag()){
                            Message msg = Message.obtain();
                            msg.what = 226;
                            msg.obj = findEntity;
                            // callBackUiThread is called directly, not through a Handler, so the
                            // adapter update runs on the thread that NetWorkUtil uses for the
                            // callback.
                            callBackUiThread(msg);

                        }else {
                            Message msg = Message.obtain();
                            msg.what = 158;
                            msg.obj = findEntity.getMsg();
                            callBackUiThread(msg);
                        }
                    }
                    @Override
                    public void onFail(String msg) {
                        // A transport failure uses the same code 158 as a server-side error, so
                        // both show a toast.
                        Message message = Message.obtain();
                        message.what = 158;
                        message.obj = msg;
                        callBackUiThread(message);
                    }
                });

    }

    private void callBackUiThread(Message msg) {
        // Code 226 fills the adapter, while 302 and 158 share the toast branch; any other code is
        // ignored.
        switch (msg.what) {
            case 226:
                FindEntity entity = (FindEntity) msg.obj;
                findRecycleAdapter.setAllDevicebean(entity);

                break;
            case 302:
            case 158:
                ToastUtil.show((String) msg.obj);
                break;

        }
    }
}
