/*
 * Shows the house's device log as a paged list with search and filter controls. getListMessage
 * builds the query from the filter fields and the page counter, and callBackUiThread handles the
 * result by message code. A fresh query (search, filter result or first load) resets to page 1 and
 * replaces the list. Scrolling to the end fetches the next page, guarded by isLoadMore. The filter
 * screen is opened through launcher with the current filter values, and its RESULT_OK values
 * replace those fields before a fresh query.
 */
package com.mivoria.z1.devicelog.v2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.mydevice.DeviceLogEntity;
import com.mivoria.z1.mine.mydevice.LogAdapter;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DensityUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.LoadMoreRecyclerView;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class DeviceLogV2Activity extends BaseActivity {

    private TitleView mTitleView;
    private LoadingDialog mLoadingDialog;
    private ImageView ivSearchFilter;
    private LoadMoreRecyclerView mLogRecycler;
    private LogAdapter logAdapter;
    /**
     * Blocks overlapping page requests. It is set when a next page is requested and cleared when
     * case 49 appends records, when that request fails, or when a fresh query starts.
     */
    private boolean isLoadMore = false;
    /**
     * Incremented for every request so that responses of superseded requests are ignored.
     */
    private int requestSeq = 0;
    private int DATA_TYPE = 0;
    /**
     * The page number starts at 1 and is reset to 1 by any fresh query.
     */
    private int page = 1;
    /**
     * ziId may first come from the launching intent. The other filters come back from the filter
     * screen, and search comes from the text box.
     */
    private String ziId, logType, startTime, endTime, search;
    private Button logSearchBtn;
    private EditText etSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_log_v2);
        initView();
        initData();
    }

    private void initData() {
        DATA_TYPE = 1000001;
        if (DensityUtil.isNetworkConnected(this)) {
            getListMessage(true);
        }
    }

    private void initView() {
        mTitleView = findViewById(R.id.title_device_log4);
        ivSearchFilter = findViewById(R.id.log_search_filter);
        logSearchBtn = findViewById(R.id.log_search_btn);
        etSearchText = findViewById(R.id.et_search_text);
        mLogRecycler = findViewById(R.id.log_recyclerview);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_edit_search);
        // setCompoundDrawables draws with the drawable's current bounds, so they must be set
        // before the call for the icon to appear at this size.
        drawable.setBounds(0, 0, 40, 40);// 第一0是距左边距离，第二0是距上边距离，40分别是长宽（根据自己需求可随意写）
        etSearchText.setCompoundDrawables(drawable, null, null, null);// 只放左边
        if (null != getIntent().getExtras()) {
            ziId = getIntent().getExtras().getString("ziId");
        }
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.VERTICAL);
        mLogRecycler.setLayoutManager(linearLayoutManager);
        logAdapter = new LogAdapter();
        mLogRecycler.setAdapter(logAdapter);

        // The next page is only requested while no other page request is pending.
        mLogRecycler.setOnLoadDataListener(() -> {
            if (!isLoadMore) {
                isLoadMore = true;
                page = page + 1;
                DATA_TYPE = 1000002;
                getListMessage(false);
            }
        });

        mTitleView.setHead(R.string.device_log);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                DeviceLogV2Activity.this.finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });

        logSearchBtn.setOnClickListener(this);
        ivSearchFilter.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.log_search_filter:
                // Passes the current filter so the filter screen opens with those values already
                // selected.
                Intent intent = new Intent(DeviceLogV2Activity.this, DeviceLogFilterActivity.class);
                intent.putExtra("ziId", ziId);
                intent.putExtra("logType", logType);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                launcher.launch(intent);
                break;
            case R.id.log_search_btn:
                // The text is only read when the button is pressed. Blank text drops the search
                // parameter from the query.
                search = etSearchText.getText().toString();
                getListMessage(true);
                break;
        }
    }


    /**
     * Registration has to happen before the activity starts, and a field initializer runs during
     * construction, which meets that rule.
     */
    private ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Cancel or back returns without RESULT_OK, so the current filters and list stay
                // as they are.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    logType = result.getData().getStringExtra("logType");
                    ziId = result.getData().getStringExtra("ziId");
                    startTime = result.getData().getStringExtra("startTime");
                    endTime = result.getData().getStringExtra("endTime");
                    getListMessage(true);
                }
            });

    private void openLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void closeLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void getListMessage(boolean showLoadingDialog) {
        // A fresh query always starts from the first page.
        if (showLoadingDialog) {
            page = 1;
            isLoadMore = false;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("page", String.valueOf(page));
        if (StrUtil.isNotBlank(ziId)) {
            map.put("ziId", ziId);
        }
        // Only null is skipped here, unlike the isNotBlank checks around it. The filter screen
        // sends null for "all".
        if (logType != null) {
            map.put("logType", logType);
        }
        if (StrUtil.isNotBlank(search)) {
            map.put("search", search);
        }
        if (StrUtil.isNotBlank(startTime)) {
            map.put("startTime", startTime);
        }
        if (StrUtil.isNotBlank(endTime)) {
            map.put("endTime", endTime);
        }
        // Asks the server for 20 records per page.
        map.put("limit", "20");
        NetWorkUtil instans = NetWorkUtil.instans();
        if (showLoadingDialog) {
            openLoadDialog();
        }
        final int seq = ++requestSeq;
        instans.requestGetByAsy("device/log/page?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getListState", "onSuccess: " + respone);
                if (seq != requestSeq) {
                    return;
                }
                SimpleEntty deviceEntity = JSON.parseObject(respone, SimpleEntty.class);
                Message msg_success = Message.obtain();
                List<DeviceLogEntity.DataBean.RecordsBean> records = null;
                // On flag 1, data holds a JSON string with records and total. The total is passed
                // to callBackUiThread in arg1.
                if (1 == deviceEntity.getFlag()) {
                    msg_success.what = 49;
                    JSONObject dataBean = JSON.parseObject(deviceEntity.getData());
                    records = JSONArray.parseArray(dataBean.getString("records")
                            , DeviceLogEntity.DataBean.RecordsBean.class);
                    msg_success.obj = records;
                    msg_success.arg1 = dataBean.getInteger("total");
                } else {
                    msg_success.what = 50;
                    msg_success.obj = deviceEntity.getMsg();
                }
                // For a fresh query the list is replaced and scrolled to the top before the
                // message is handled.
                if (showLoadingDialog) {
                    closeLoading();
                    if (records != null) {
                        logAdapter.clearData();
                        logAdapter.addData(records);
                        mLogRecycler.scrollToPosition(0);
                    }
                }
                callBackUiThread(msg_success);
            }

            @Override
            public void onFail(String message) {
                if (seq != requestSeq) {
                    return;
                }
                if (!showLoadingDialog) {
                    isLoadMore = false;
                    page = page - 1;
                }
                Message msg_error = Message.obtain();
                msg_error.what = 316;
                msg_error.obj = message;
                if (showLoadingDialog) {
                    closeLoading();
                }
                callBackUiThread(msg_error);
            }
        });
    }


    @Override
    public void callBackUiThread(Message message) {
        switch (message.what) {
            case 49:
                int total = message.arg1;
                List<DeviceLogEntity.DataBean.RecordsBean> records = (List<DeviceLogEntity.DataBean.RecordsBean>) message.obj;
                // The end test uses integer division. Example: total 35 gives 35 / 10 + 1 = 4, so
                // a page of 5, or any empty page, shows the end or empty toast.
                if (records.size() == 0 || page > total / 10 + 1) {
                    if (page == 1 && records.size() == 0) {
                        ToastUtil.show("搜索结果为空");
                    } else {
                        Toast.makeText(this, "我是有底线的", Toast.LENGTH_LONG).show();
                    }
                } else {
                    logAdapter.addData(records);
                    // Clearing the guard lets the next scroll to the end request another page.
                    isLoadMore = false;
                    DATA_TYPE = -1;
                }
                break;
            case 316:
                String failure = String.valueOf(message.obj);
                // The request failure text is compared to "timeout" to show a shorter message.
                if ("timeout".equals(failure)) {
                    String msg = "超时";
                    // The extra hint appears only when no gateway is chosen.
                    if (StrUtil.isBlank(ziId)) {
                        msg += ",请在筛选中选择具体网关后再尝试";
                    }
                    ToastUtil.show(msg);
                } else {
                    ToastUtil.show(failure);
                }
                break;
        }
    }
}
