/*
 * Opens a company management screen that asks the server for the company list and the user's own
 * join records as soon as it is created. Each request runs asynchronously through NetWorkUtil and
 * reports back by building a Message and passing it to callBackUiThread: what 157 carries the
 * parsed company list, and what 158 carries error text. On a 157 message, every company id in the
 * list triggers three more requests, for company info, the join list and the area list.
 */
package com.mivoria.z1.company;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;
import java.util.List;

public class CompanyManagerActivity extends BaseActivity {
    private TitleView mTitleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because findViewById there looks the title
        // view up in this inflated layout.
        setContentView(R.layout.activity_company_manager);

        initView();
    }

    private void initView(){
        mTitleView = (TitleView) findViewById(R.id.title_company_manager);
        mTitleView.setHeadHomeVisible(R.drawable.icon_nav_back_black);
        mTitleView.setHomeNameTxt("示例公司");
        mTitleView.setHeadFuntion(R.drawable.icon_nav_add_black);
        // Back closes the screen through finish.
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
        // Both requests start at once and are asynchronous, so their replies can arrive in either
        // order.
        getCompanyList();
        getOfficeJoinMy();
    }

    private void getCompanyList(){
        // Sends an empty parameter map, so the company list request carries no query values of its
        // own.
        NetWorkUtil.instans().requestGetByAsy("office/company/list?", new HashMap<String, String>(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // The body is parsed into TimeSetEntity; a flag of 1 forwards the whole entity as
                // what 157, and any other flag forwards only the server's msg text as what 158.
                TimeSetEntity t = JSON.parseObject(respone,TimeSetEntity.class);
                if(1==t.getFlag()){
                    Message msg = Message.obtain();
                    msg.what = 157;
                    msg.obj = t;
                    callBackUiThread(msg);
                }else{
                    Message msg = Message.obtain();
                    msg.what = 158;
                    msg.obj = t.getMsg();
                    callBackUiThread(msg);
                }
            }
            // A transport failure uses the same code 158 as a server-reported error, so a handler
            // for 158 cannot tell the two apart.
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * Sends the given company id as the single parameter "id".
     */
    private void getCompanyInfo(String id){
        HashMap<String, String> map = new HashMap<>();
        map.put("id",id);
        NetWorkUtil.instans().requestGetByAsy("office/company/info?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

            }
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void getOfficeJoinList(String companyId){
        HashMap<String, String> map = new HashMap<>();
        map.put("companyId",companyId);
        NetWorkUtil.instans().requestGetByAsy("office/join/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

            }
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void getOfficeJoinMy(){
        NetWorkUtil.instans().requestGetByAsy("office/join/my?", new HashMap<String, String>(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

            }
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    private void getOfficeAreaList(String companyId){
        HashMap<String, String> map = new HashMap<>();
        map.put("companyId",companyId);
        // Unlike the other requests here, this one goes through requestPostByAsynewApi instead of
        // requestGetByAsy, with companyId in the map.
        NetWorkUtil.instans().requestPostByAsynewApi("office/area/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {

            }
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 158;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // 157: company list loaded, fetch the details of each company
        if(msg.what == 157) {
            TimeSetEntity t = (TimeSetEntity)msg.obj;
            List<TimeSetEntity.DataBean> dataBeanList = t.getData();
            // Each company fans out into three requests, so a list of 2 companies produces 6 calls
            // in flight together.
            for(int i = 0;i<dataBeanList.size();i++){
                // The same getId value serves as id for the info call and as companyId for the
                // join and area calls.
                getCompanyInfo(dataBeanList.get(i).getId());
                getOfficeJoinList(dataBeanList.get(i).getId());
                getOfficeAreaList(dataBeanList.get(i).getId());
            }
        }
    }

}
