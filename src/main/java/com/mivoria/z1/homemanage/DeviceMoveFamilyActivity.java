/*
 * Lets the user pick another house for one device and send a request that moves the device there.
 * onResume fetches the user's houses into homeList, which the adapter shows. Tapping a row stores
 * its index in currrentPosition, and the confirm button sends that house's id together with the
 * device's "ziId" intent extra. Both network callbacks pack their result into a Message with a
 * numeric code and pass it to callBackUiThread. That method refreshes the list, shows a toast, or
 * closes the screen after a successful move.
 */
package com.mivoria.z1.homemanage;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//移至其他家庭
public class DeviceMoveFamilyActivity extends BaseActivity {
    private RecyclerView homeManagerRv;
    private TitleView mTitleView;
    private Button mSureButton;
    private HomeMoveAdapter mHomeMoveAdapter;
    /**
     * The same list instance is handed to HomeMoveAdapter in initView and is cleared and refilled
     * in place, so the adapter always sees the current data.
     */
    private List<HomeListEntity.DataBean> homeList;
    /**
     * Index into homeList of the chosen house; -1 means nothing has been chosen yet (or since the
     * list was last reloaded), which the confirm button checks before sending.
     */
    private int currrentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_move_famliy);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen comes back into view, so the house list is fetched again each
        // time, not only at creation.
        queryHouses();
    }

    //初始化布局&设置监听
    private void initView() {
        // Created before the adapter is built, because the adapter receives this reference.
        homeList = new ArrayList<>();
        homeManagerRv = findViewById(R.id.rv_home_manage);
        mSureButton = findViewById(R.id.button_move_complete);
        mTitleView = findViewById(R.id.title_move_family);
        mTitleView.setHead("场所列表");
        mTitleView.clearBackGroud();
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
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
        mHomeMoveAdapter = new HomeMoveAdapter(this, homeList);
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeManagerRv.setHasFixedSize(true);
        homeManagerRv.setLayoutManager(linearLayoutManager);


        homeManagerRv.setAdapter(mHomeMoveAdapter);
        mHomeMoveAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Only records the index; no request is sent until the confirm button is pressed.
                currrentPosition = position;
            }
        });

        // NoDoubleClickListener keeps a quick double tap from sending the move twice.
        mSureButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // With no row tapped the index is still -1, and homeList.get would be called with
                // it, so a toast asks for a choice instead.
                if(currrentPosition!=-1) {
                    moveDevice();
                }else {
                    ToastUtil.show("请选择一个家庭");
                }
            }
        });

    }

    //转出至其他家庭
    private void moveDevice() {
        NetWorkUtil oknetUtil = NetWorkUtil.instans();
        HashMap<String, String> hashMap = new HashMap<>();
        // Requires the starting intent to carry a "ziId" extra, which DeviceNumberActivity puts.
        // Without extras or that key, toString is called on null and throws.
        hashMap.put("ziId", getIntent().getExtras().get("ziId").toString());
        // Looks up the id of the house at the tapped row; for example, position 2 sends the third
        // house's id.
        hashMap.put("houseId",homeList.get(currrentPosition).getId());
        oknetUtil.requestPostByAsynewApi("house/moveDevice?", hashMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("moveDevice", "SolidVersionActivity onSuccess()" + respone);
                DeviceSimpleEntity deviceSimpleEntity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                // A flag of 1 means the server accepted the move; any other flag sends the
                // server's msg text down the failure path with code 279.
                if (1 == deviceSimpleEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(278);
                    message.obj = deviceSimpleEntity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(279);
                    message.obj = deviceSimpleEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                // A network failure reuses code 279, so its text is shown the same way as a server
                // rejection.
                Message mainMessage = getHandler().obtainMessage(279);
                mainMessage.obj = message;
                callBackUiThread(mainMessage);
            }
        });
    }

    //异步回调处理
    @Override
    public void callBackUiThread(Message msg) {
        // A failed house query (269) shows its error text as a toast.
        switch (msg.what) {
            // 场所列表查询成功
            case 268:
                HomeListEntity homeListEntity = (HomeListEntity) msg.obj;
                // Cleared before adding, so repeated onResume queries do not duplicate houses.
                homeList.clear();
                currrentPosition = -1;
                mHomeMoveAdapter.clearSelected();
                this.homeList.addAll(homeListEntity.getData());
                mHomeMoveAdapter.notifyDataSetChanged();
                break;
            // 转出成功
            case 278:
                ToastUtil.show(R.string.Turn_out_success);
                // Finishing is delayed by 1000 ms so the success toast can be seen before the
                // screen closes.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

                break;
            // 转出失败
            case 279:
                // msg.obj here is either the server's msg or the network error text; both are
                // Strings.
                ToastUtil.show((String) msg.obj);
                break;
            // 场所列表查询失败
            case 269:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    //查询所有场所
    private void queryHouses() {
        // The list request takes no parameters, but an empty map is still passed.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        NetWorkUtil.instans().requestGetByAsy("house/userHouse/list?", paramsMap, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryHouses", "UpdatePwActivity onSuccess()" + respone);
                HomeListEntity deviceEntity = JSON.parseObject(respone, HomeListEntity.class);
                // Only flag 1 fills the list via code 268; any other flag carries the server
                // message with code 269.
                if (1 == deviceEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(268);
                    message.obj = deviceEntity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(269);
                    message.obj = deviceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message mainMessage = getHandler().obtainMessage(269);
                mainMessage.obj = message;
                callBackUiThread(mainMessage);
            }
        });
    }
}
