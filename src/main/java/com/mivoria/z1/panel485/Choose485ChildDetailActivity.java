/*
 * Lets the user pick how many gangs a switch panel under a 485 device has, then either registers
 * it with the server or opens a per-light setup screen. onCreate reads the intent extras and fills
 * a three-column grid whose options depend on deviceTypeCode. A grid tap stores the chosen index
 * in nowPosition. The next button branches on the type. "018" calls subsetAdd, whose network
 * result is routed through callBackUiThread as message 169 or 170. "008" builds numbered YblEntity
 * items and starts Light485ListActivity. Any EventBusEntity received on the main thread closes the
 * screen.
 */
package com.mivoria.z1.panel485;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.HouseEntity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.YblEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entity5.YBLBodyEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;
import com.mivoria.z1.ybl.panel.YblPanelDetailActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Choose485ChildDetailActivity extends BaseActivity {

    private RecyclerView chooseHouseTypeRv;
    private TitleView mTitleView;
    private Button bt_start_config;
    private LoadingDialog mLoadingDialog;
    /**
     * Index in this list equals the grid position, so nowPosition reads the chosen option's code
     * straight from it.
     */
    private List<HouseEntity.DataBean> dataList = new ArrayList<>();
    private Child485DetailAdapter mAdapter;
    /**
     * Starts at 0, so pressing next without tapping any cell uses the first entry ("一位", code
     * "1").
     */
    private int nowPosition;
    private String deviceTypeCode;
    /**
     * A LinkedHashSet keeps the order the entities were added, which is the order of their ids
     * 1..n.
     */
    private Set<YblEntity> mNettyEntities = new LinkedHashSet<>();
    private  String deviceModel = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_485_child);
        initView();
        initListener();
    }

    /**
     * Every EventBusEntity closes the screen, whatever its text; the message is only logged.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        String msg = eventBusEntity.getMsg();

        LogUtils.INSTANCE.e("nettyUtil", msg);
        finish();

    }

    private void initView() {
        // Only deviceModel is optional. The other extras are read with toString(), which throws if
        // the key is absent.
        if (getIntent().getExtras().get("deviceModel")!=null){
            deviceModel = getIntent().getExtras().get("deviceModel").toString();
        }
        deviceTypeCode = getIntent().getExtras().get("deviceTypeCode").toString();
        bt_start_config = (Button) findViewById(R.id.bt_start_config);
        chooseHouseTypeRv = (RecyclerView) findViewById(R.id.rv_choose_house_type);
        mTitleView = (TitleView) findViewById(R.id.title_house_name);
        mTitleView.clearBackGroud();
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setHead("选择开关面板类型");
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
        // Runs after deviceTypeCode is read because every option is tagged with it and the switch
        // inside chooses the option set by it.
        getListByParentid();
    }

    private void initListener() {
        bt_start_config.setText(R.string.next);
        bt_start_config.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Only "018" and "008" act; for any other type the button does nothing, and the
                // grid is empty as well.
                switch (deviceTypeCode) {
                    case "018":
                        subsetAdd();
                        break;
                    case "008":
                        mNettyEntities.clear();
                        // Builds one entry per gang. For example, choosing index 2 ("三位") yields
                        // ids "1", "2" and "3", each with lightCount 1, and deviceCount "3". This
                        // works because the "008" codes are exactly position + 1.
                        for (int i=0;i<nowPosition+1;i++){
                            YblEntity entity = new YblEntity();
                            entity.setLightCount(1);
                            entity.setYblId(""+(i+1));
                            mNettyEntities.add(entity);
                        }
                        Intent intent_panel = new Intent(Choose485ChildDetailActivity.this,Light485ListActivity.class);
                        // The set is cast so the Serializable overload of putExtra is chosen;
                        // LinkedHashSet implements Serializable.
                        intent_panel.putExtra("mNettyEntities",(Serializable)mNettyEntities);
                        intent_panel.putExtra("ziId",getIntent().getExtras().get("ziId").toString());
                        // The incoming addressId extra is forwarded under the key deviceAddress.
                        intent_panel.putExtra("deviceAddress",getIntent().getExtras().get("addressId").toString());
                        intent_panel.putExtra("deviceModel","5");
                        intent_panel.putExtra("deviceType",deviceTypeCode);
                        intent_panel.putExtra("code",getIntent().getExtras().get("code").toString());
                        intent_panel.putExtra("deviceId",getIntent().getExtras().get("deviceId").toString());

                        intent_panel.putExtra("addressNo",getIntent().getExtras().get("addressNo").toString());
                        intent_panel.putExtra("deviceCount",""+(nowPosition+1));
                        startActivity(intent_panel);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private void getListByParentid() {
        HouseEntity.DataBean dataBean1 = new HouseEntity.DataBean();
        dataBean1.setName("一位");
        dataBean1.setCode("1");
        dataBean1.setDeviceType(deviceTypeCode);

        HouseEntity.DataBean dataBean2 = new HouseEntity.DataBean();
        dataBean2.setName("二位");
        dataBean2.setCode("2");
        dataBean2.setDeviceType(deviceTypeCode);

        HouseEntity.DataBean dataBean3 = new HouseEntity.DataBean();
        dataBean3.setName("三位");
        dataBean3.setCode("3");
        dataBean3.setDeviceType(deviceTypeCode);


        // "018" offers codes 1, 2, 3, 4 and 6, so index 4 maps to code "6" rather than position +
        // 1. Any type other than "018" or "008" adds nothing.
        switch (deviceTypeCode) {
            case "018":
                HouseEntity.DataBean dataBean4 = new HouseEntity.DataBean();
                dataBean4.setName("四位");
                dataBean4.setDeviceType(deviceTypeCode);
                dataBean4.setCode("4");

                HouseEntity.DataBean dataBean5 = new HouseEntity.DataBean();
                dataBean5.setName("六位");
                dataBean5.setDeviceType(deviceTypeCode);
                dataBean5.setCode("6");

                dataList.add(dataBean1);
                dataList.add(dataBean2);
                dataList.add(dataBean3);
                dataList.add(dataBean4);
                dataList.add(dataBean5);
                break;
            case "008":
                HouseEntity.DataBean dataBean4_CK = new HouseEntity.DataBean();
                dataBean4_CK.setName("四位");
                dataBean4_CK.setCode("4");
                dataBean4_CK.setDeviceType(deviceTypeCode);

                dataList.add(dataBean1);
                dataList.add(dataBean2);
                dataList.add(dataBean3);
                dataList.add(dataBean4_CK);
                break;
        }

        // Three columns, so the five "018" options wrap onto a second row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        chooseHouseTypeRv.setLayoutManager(layoutManager);
        mAdapter = new Child485DetailAdapter(this, dataList);
        chooseHouseTypeRv.setAdapter(mAdapter);

        mAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The index is kept for the button handler, and the adapter is told which cell to
                // mark as selected.
                nowPosition = position;
                mAdapter.setNowPosition(position);
            }
        });
    }


    /**
     * Dispatches on message codes. 303 replaces the option list with server data. 169 and 170 are
     * the success and failure results of subsetAdd. 304 shows a plain toast.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 303: {
                HouseEntity model = (HouseEntity) msg.obj;
                dataList = model.getData();
                GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                chooseHouseTypeRv.setLayoutManager(layoutManager);
                // A new adapter instance is created here, so the item listener has to be attached
                // again or taps would stop updating nowPosition.
                mAdapter = new Child485DetailAdapter(this, dataList);
                chooseHouseTypeRv.setAdapter(mAdapter);

                mAdapter.setmOnItemClickListener(new OnRecyclerClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        nowPosition = position;
                        mAdapter.setNowPosition(position);
                    }
                });
                break;
            }

            // subsetAdd succeeded. The loading dialog is closed and the panel detail screen is
            // opened for the id the server returned.
            case 169: {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                BaseVersion5Entity baseBean = (BaseVersion5Entity) msg.obj;
                // Broadcasts a close event so screens listening through onEventMainThread finish
                // themselves.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                Intent intent = new Intent(this, YblPanelDetailActivity.class);
                intent.putExtra("ziId", getIntent().getExtras().get("ziId").toString());
                intent.putExtra("deviceModel", "3");
                intent.putExtra("addressId", getIntent().getExtras().get("addressId").toString());
                intent.putExtra("id", baseBean.getData().getId());
                // panelType is the selected option's code; index 4 on "018" sends "6".
                intent.putExtra("panelType", dataList.get(nowPosition).getCode());
                intent.putExtra("deviceAddress", getIntent().getExtras().get("addressId").toString());
                intent.putExtra("from", "PanelTestAndAddActivity");
                startActivity(intent);

                break;
            }
            case 304:
                ToastUtil.show((String) msg.obj);
                break;
            // Handles both a server reply whose flag is not 1 and a transport failure. The dialog
            // is dismissed so the user can try again.
            case 170:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
        }

    }

    /**
     * Reuses one dialog instance across repeated presses and creates it only on first use.
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }


    /**
     * 提交子设备添加请求（subset/add）
     */
    private void subsetAdd() {
        // The dialog shown here is dismissed only in the 169 and 170 branches of callBackUiThread.
        initLoadDialog();

        YBLBodyEntity yblBodyEntity = new YBLBodyEntity();
        // The selected code serves as both the body's deviceCount and the subtype query parameter.
        yblBodyEntity.setDeviceCount(dataList.get(nowPosition).getCode());
        yblBodyEntity.setAddressNo(getIntent().getExtras().get("addressNo").toString());
        yblBodyEntity.setParentId(getIntent().getExtras().get("deviceId").toString());
        // sendSetAddress is optional and is left unset in the body when the extra is missing.
        if (getIntent().getExtras().get("sendSetAddress") != null) {
            yblBodyEntity.setSendSetAddress(getIntent().getExtras().get("sendSetAddress").toString());
        }
        // The map supplies the request parameters, and the body is the JSON form of yblBodyEntity.
        NetWorkUtil.instans().requestPostByAsyBody("subset/add?", new HashMap<String, Object>() {
            {
                put("deviceModel", "3");
                put("deviceType", deviceTypeCode);
                put("ziId", getIntent().getExtras().get("ziId").toString());
                put("subtype", dataList.get(nowPosition).getCode());
                put("addressId", getIntent().getExtras().get("addressId").toString());
                put("modelId", "153");


            }
        }, JSONObject.toJSONString(yblBodyEntity), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("subsetAdd", "ShareDeviceActivity onSuccess()" + result);
                BaseVersion5Entity baseVersion5Entity = JSON.parseObject(result, BaseVersion5Entity.class);
                // A flag of 1 means success. The whole entity is passed on because case 169 needs
                // the new id from getData().
                if (1 == baseVersion5Entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = baseVersion5Entity;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    // On rejection only the server's message text is passed on, which case 170
                    // shows as a toast.
                    msg.obj = baseVersion5Entity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                // Network failures go through the same 170 path, so the dialog is closed and the
                // error text is shown.
                Message message = Message.obtain();
                message.what = 170;
                message.obj = msg;
                callBackUiThread(message);
            }
        });
    }
}
