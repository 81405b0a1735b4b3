/*
 * Shows a filter form for the device log (gateway, log type, start and end time) and returns the
 * chosen values to the screen that opened it. The current filter arrives as intent extras and is
 * kept in ziId, logType, startTime and endTime while the user edits. Gateways load asynchronously
 * and come back through callBackUiThread, which builds the grid adapter. OK checks the time range
 * and returns all four values with RESULT_OK. Cancel closes without a result. Times are always
 * kept as strings in the "yyyy-MM-dd HH:mm" pattern, so the pickers, the labels and the range
 * check all share one format.
 */
package com.mivoria.z1.devicelog.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity;
import com.mivoria.z1.devicelog.v2.adapter.LogFilterGatewayAdapter;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DeviceLogFilterActivity extends BaseActivity {

    private LogGridView gvGateway;
    private Button btnOk;
    private Button btnCancel;
    private TextView tvTypeAll;
    private TextView tvTypeAi;
    private TextView tvTypeSubset;
    /**
     * setTypeSelected resets every label in this list before it highlights one, so the three
     * labels must be added before its first call.
     */
    private List<TextView> tvTypes = new ArrayList<>();
    /**
     * Index 0 is always the placeholder added in initView; fetched gateways are appended after it.
     */
    private List<DeviceSimpleEntity.DataBean> gatewayList;
    private LogFilterGatewayAdapter logFilterGatewayAdapter;
    /**
     * Used as a layout height, so the value is in pixels. It only applies when the grid has more
     * than 12 entries.
     */
    private static final int SCROLL_HEIGHT = 460;
    private NestedScrollView svButtonGateway;
    /**
     * Loaded once in onStart and replayed each time the screen becomes visible.
     */
    private Animation toTranslateIn;
    private TextView tvStartTime;
    TimePickerView tpvStartTime;
    private TextView tvEndTime;
    TimePickerView tpvEndTime;
    //选中的网关ID
    private String ziId;
    //选中的日志类型
    private String logType;
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, and setContentView only
        // runs later in initView, so this order is required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        //沉浸式状态栏
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        // Without extras all four filters stay null, so the form opens with "all" highlighted and
        // no times shown.
        if (getIntent().getExtras() != null) {
            //选中的网关ID
            ziId = getIntent().getExtras().getString("ziId");
            //选中的日志类型
            logType = getIntent().getExtras().getString("logType");
            //开始时间
            startTime = getIntent().getExtras().getString("startTime");
            //结束时间
            endTime = getIntent().getExtras().getString("endTime");
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_device_log_filter);
        gvGateway = findViewById(R.id.gv_button_gateway);
        btnOk = findViewById(R.id.btn_log_filter_ok);
        btnCancel = findViewById(R.id.btn_log_filter_cancel);
        tvTypeAll = findViewById(R.id.tv_log_type_all);
        tvTypeAi = findViewById(R.id.tv_log_type_ai);
        tvTypeSubset = findViewById(R.id.tv_log_type_subset);
        tvTypes.add(tvTypeAll);
        tvTypes.add(tvTypeAi);
        tvTypes.add(tvTypeSubset);
        tvStartTime = findViewById(R.id.tv_log_filter_start);
        tvEndTime = findViewById(R.id.tv_log_filter_end);
        svButtonGateway = findViewById(R.id.sv_button_gateway);
        // Highlights the type passed in by the caller before any click can change logType.
        setTypeSelected();
        gatewayList = new ArrayList<>();
        // This placeholder is never given a ziId, so picking it hands the caller no gateway and
        // the log list then sends no ziId parameter.
        DeviceSimpleEntity.DataBean first = new DeviceSimpleEntity.DataBean();
        first.setZiName("全部网关");
        gatewayList.add(first);
        loadAiDevices();
        // Only updates local state and the highlight. The caller sees the choice only after OK.
        gvGateway.setOnItemClickListener((parent, view, position, id) -> {
            DeviceSimpleEntity.DataBean dataBean = logFilterGatewayAdapter.getItem(position);
            ziId = dataBean.getZiId();
            logFilterGatewayAdapter.setSelected(dataBean.getZiId());
        });
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvTypeAll.setOnClickListener(this);
        tvTypeAi.setOnClickListener(this);
        tvTypeSubset.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        // The callback stores minute precision, and setType hides the seconds column. This matches
        // the pattern parsed in onClick and parseSelectedDate.
        tpvStartTime = new TimePickerBuilder(this, (date, v) -> {
            startTime = DateUtil.format(date, "yyyy-MM-dd HH:mm");
            parseSelectedDate(startTime, tpvStartTime, tvStartTime);
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒").isCyclic(true)
                .setTitleText("选择开始时间").build();
        tpvEndTime = new TimePickerBuilder(this, (date, v) -> {
            endTime = DateUtil.format(date, "yyyy-MM-dd HH:mm");
            parseSelectedDate(endTime, tpvEndTime, tvEndTime);
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒").isCyclic(true)
                .setTitleText("选择结束时间").build();
        // Runs after both pickers are built, because parseSelectedDate pushes the passed-in time
        // into the picker as well as the label.
        parseSelectedDate(startTime, tpvStartTime, tvStartTime);
        parseSelectedDate(endTime, tpvEndTime, tvEndTime);
    }

    /**
     * 加载智能设备
     */
    private void loadAiDevices() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // A success is posted as what 266 with the device list. A server error or a failed request
        // is posted as 267 with text for a toast.
        instans.requestGetByAsy("device/aiDevice/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                DeviceSimpleEntity mMeDevicesRecordsEntity = JSON.parseObject(respone, DeviceSimpleEntity.class);
                // A flag of 1 marks success. Any other value carries a message in getMsg.
                if (1 == mMeDevicesRecordsEntity.getFlag()) {
                    Message msg_success = Message.obtain();
                    msg_success.what = 266;
                    msg_success.obj = mMeDevicesRecordsEntity.getData();
                    msg_success.arg1 = 0;
                    callBackUiThread(msg_success);
                } else {
                    Message msg_error = Message.obtain();
                    msg_error.what = 267;
                    msg_error.obj = mMeDevicesRecordsEntity.getMsg();
                    callBackUiThread(msg_error);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg_error = Message.obtain();
                msg_error.what = 267;
                msg_error.obj = message;
                callBackUiThread(msg_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_log_filter_ok:
                // The order is only checked when both ends are set. A range with only one end
                // passes straight through.
                if (StrUtil.isNotBlank(startTime) && StrUtil.isNotBlank(endTime)) {
                    DateTime start = DateUtil.parse(startTime, "yyyy-MM-dd HH:mm");
                    DateTime end = DateUtil.parse(endTime, "yyyy-MM-dd HH:mm");
                    // Example: a start of 10:30 and an end of 09:15 on the same day gives a larger
                    // start millisecond value, so a toast is shown and the form stays open.
                    if (start.getTime() > end.getTime()) {
                        //若开始时间大于结束时间
                        Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Uses the same four keys read in onCreate. Null values are put too, so the caller
                // reads null for any filter that is cleared.
                Intent intent = new Intent();
                intent.putExtra("ziId", ziId);
                intent.putExtra("logType", logType);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                setResult(Activity.RESULT_OK, intent);
                finish();

                break;
            case R.id.btn_log_filter_cancel:
                finish();
                break;
            case R.id.tv_log_type_all:
                // Null means all types. The caller then omits the logType parameter from its
                // query.
                logType = null;
                setTypeSelected();
                break;
            case R.id.tv_log_type_ai:
                logType = "ai";
                setTypeSelected();
                break;
            case R.id.tv_log_type_subset:
                logType = "su";
                setTypeSelected();
                break;
            case R.id.tv_log_filter_start:
                tpvStartTime.show();
                break;
            case R.id.tv_log_filter_end:
                tpvEndTime.show();
                break;
        }
    }

    //把选中的时间设置给时间选择器和文本
    private void parseSelectedDate(String time, TimePickerView tpv, TextView tv) {
        // A blank time leaves the label's layout text and the picker's default date unchanged.
        if (StrUtil.isBlank(time)) {
            return;
        }
        tv.setText(time);
        DateTime timeDate = DateUtil.parse(time, "yyyy-MM-dd HH:mm");
        Calendar cal_start = Calendar.getInstance();
        cal_start.setTime(timeDate);
        // Presetting the picker makes it reopen on the chosen time instead of its default.
        tpv.setDate(cal_start);
    }

    @Override
    public void callBackUiThread(Message message) {
        switch (message.what) {
            case 266: {
                // Example: 12 fetched gateways plus the placeholder make 13 entries, which is more
                // than 12, so the grid is capped at SCROLL_HEIGHT and scrolls.
                gatewayList.addAll((List<DeviceSimpleEntity.DataBean>) message.obj);
                if (gatewayList.size() > 12) {
                    setScrollViewHeight(SCROLL_HEIGHT);
                }
                // The adapter is only created here, so the grid has no items to click until the
                // list arrives. setSelected highlights the gateway passed in by the caller.
                logFilterGatewayAdapter = new LogFilterGatewayAdapter(gatewayList, R.layout.item_log_filter_gateway);
                logFilterGatewayAdapter.setSelected(ziId);
                gvGateway.setAdapter(logFilterGatewayAdapter);
                break;
            }
            case 267: {
                Toast.makeText(this, String.valueOf(message.obj), Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * 设置布局的高度
     *
     * @param height
     */
    private void setScrollViewHeight(int height) {
        // The cast requires the scroll view's parent to be a RelativeLayout; otherwise it throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) svButtonGateway.getLayoutParams();
        layoutParams.height = height;
        svButtonGateway.setLayoutParams(layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (toTranslateIn == null) {
            //平移动画
            toTranslateIn = AnimationUtils.loadAnimation(this, R.anim.view_to_translate_in);
            // The view keeps the animation's end state, and the animation starts 200 ms after
            // startAnimation.
            toTranslateIn.setFillAfter(true);
            toTranslateIn.setStartOffset(200);
        }
        View view = findViewById(R.id.view_log_filter);
        view.startAnimation(toTranslateIn);
    }

    /**
     * 设置选中的日志类型
     */
    private void setTypeSelected() {
        // Clears every highlight first, so only one label stands out at a time.
        for (TextView textView : tvTypes) {
            textView.setTextColor(getResources().getColor(R.color.color_log_tv_text));
            textView.setBackgroundColor(getResources().getColor(R.color.color_log_tv_bg));
        }
        TextView selectedTextView = null;
        // Blank and null are treated alike as "all". "ai" and "su" are the values set by the
        // matching label clicks.
        if (StrUtil.isBlank(logType)) {
            selectedTextView = tvTypeAll;
        } else if ("ai".equals(logType)) {
            selectedTextView = tvTypeAi;
        } else if ("su".equals(logType)) {
            selectedTextView = tvTypeSubset;
        }
        selectedTextView.setTextColor(getResources().getColor(R.color.color_selected_tv_text));
        selectedTextView.setBackgroundColor(getResources().getColor(R.color.color_selected_tv_bg));
    }
}
