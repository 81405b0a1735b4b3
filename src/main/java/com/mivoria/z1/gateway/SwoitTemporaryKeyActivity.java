/*
 * A temporary key for a door lock behind a gateway (the third-party lock page): a six-digit code
 * that opens the lock a chosen number of times until a chosen deadline. The lock's page opens it
 * with the lock's "deviceId", its gateway "ziId" and "isExpire" ("true" when the lock's last key
 * has lapsed). The user picks how long the key works (from now) and how many openings it has,
 * then asks the cloud for it (subset/doorLock/getSnapKey); the new key is shown with its deadline
 * and count, and replaces any earlier one.
 */
package com.mivoria.z1.gateway;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Builds a request for a temporary lock key from two picker choices and shows the cloud's answer.
 * The deadline picker turns a span into a formatted time counted from the moment of picking, and
 * the count picker turns a row into a number from one to ten. Both are kept as strings that stay
 * empty until picked, and getKey refuses to send the request before both are set. The reply, or a
 * failure, goes through callBackUiThread, which closes the loading dialog and then either fills
 * the key, deadline and remaining-count lines or shows the error text.
 */
public class SwoitTemporaryKeyActivity extends BaseActivity {
    /**
     * Message codes passed from the request callback to callBackUiThread.
     */
    private static final int GOT_KEY = 301;
    private static final int FAILED = 302;
    /** How long a key may work, as offered, and in hours. */
    private static final List<String> SPANS = Arrays.asList("1小时", "2小时", "6小时", "12小时", "1天", "3天", "7天");
    /**
     * Runs parallel to SPANS: the picked row's index selects the hours, so "3天" at index 5 gives
     * 72.
     */
    private static final int[] SPAN_HOURS = {1, 2, 6, 12, 24, 72, 168};

    private TextView snapKeyTv;
    private TextView expireTv;
    private TextView residueTv;
    private TextView deadlineTv;
    private TextView countTv;
    private LoadingDialog mLoadingDialog;
    /** The chosen deadline ("yyyy-MM-dd HH:mm") and number of openings; empty until chosen. */
    private String deadline = "";
    private String count = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swoit_temporary_key);
        TitleView titleView = findViewById(R.id.title_swoit_temporary_key);
        titleView.clearBackGroud();
        titleView.setHead(R.string.temporary_key_title);
        titleView.setHeadColor(Color.BLACK);
        titleView.setBackFuntion(R.drawable.icon_nav_back_black);
        titleView.setTitleListener(new OnTitleItemClickListener() {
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
        snapKeyTv = findViewById(R.id.tv_snap_key);
        expireTv = findViewById(R.id.tv_key_expire);
        residueTv = findViewById(R.id.tv_key_residue);
        deadlineTv = findViewById(R.id.tv_key_deadline);
        countTv = findViewById(R.id.tv_key_count);
        // Until a key is fetched, the key line says either that the last key has lapsed (a "true"
        // isExpire extra) or that there is none.
        snapKeyTv.setText("true".equals(text("isExpire")) ? R.string.temporary_key_expired : R.string.temporary_key_none);
        // Clicks on the two choice rows and on the request button all go to onClick below.
        findViewById(R.id.rl_key_deadline).setOnClickListener(this);
        findViewById(R.id.rl_key_count).setOnClickListener(this);
        findViewById(R.id.bt_get_key).setOnClickListener(this);
    }

    private String text(String key) {
        // Reads the extra whatever its type and turns it into text, so a number passed as deviceId
        // still works; a missing extra, or no extras at all, gives an empty string.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_key_deadline) {
            OptionsPickerView<String> picker = new OptionsPickerBuilder(this, (options1, options2, options3, view) -> {
                // The L suffix makes the product a long number of milliseconds: "7天" gives 168 ×
                // 3,600,000 = 604,800,000 ms added to now. The deadline is fixed when it is
                // picked, not when the key is requested.
                long until = System.currentTimeMillis() + SPAN_HOURS[options1] * 3600_000L;
                deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(until);
                deadlineTv.setText(deadline);
            }).setTextColorCenter(Color.BLACK).build();
            picker.setPicker(SPANS);
            picker.show();
        } else if (id == R.id.rl_key_count) {
            List<String> counts = new ArrayList<>();
            for (int i = 1; i <= 10; i++) {
                counts.add(i + "次");
            }
            OptionsPickerView<String> picker = new OptionsPickerBuilder(this, (options1, options2, options3, view) -> {
                // Picker rows are zero-based, so the third row, "3次", stores "3".
                count = String.valueOf(options1 + 1);
                countTv.setText(counts.get(options1));
            }).setTextColorCenter(Color.BLACK).build();
            picker.setPicker(counts);
            picker.show();
        } else if (id == R.id.bt_get_key) {
            getKey();
        }
    }

    private void getKey() {
        if (TextUtils.isEmpty(deadline)) {
            ToastUtil.show("请设置截止时间");
            return;
        }
        if (TextUtils.isEmpty(count)) {
            ToastUtil.show("请设置使用次数");
            return;
        }
        // The dialog is made once and reused for later requests.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", text("deviceId"));
        map.put("ziId", text("ziId"));
        map.put("expirationDate", deadline);
        map.put("number", count);
        NetWorkUtil.instans().requestGetByAsy("subset/doorLock/getSnapKey?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                // Only a flag of 1 together with a data object counts as success. Otherwise the
                // cloud's msg is shown, or an empty text when the reply did not parse.
                boolean ok = json != null && json.getIntValue("flag") == 1 && json.getJSONObject("data") != null;
                Message msg = getHandler().obtainMessage(ok ? GOT_KEY : FAILED);
                msg.obj = ok ? json.getJSONObject("data") : (json == null ? "" : json.getString("msg"));
                // The message is handed straight to callBackUiThread rather than sent through the
                // handler, so here it only carries what and obj.
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(FAILED);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Either outcome closes the loading dialog first.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case GOT_KEY:
                // The key, its deadline and its remaining openings come from the reply's data
                // object. They replace whatever was shown before, including the initial note.
                JSONObject key = (JSONObject) msg.obj;
                snapKeyTv.setText(key.getString("snapKey"));
                expireTv.setText(getString(R.string.temporary_key_expire, key.getString("expireDate")));
                expireTv.setVisibility(View.VISIBLE);
                residueTv.setText(getString(R.string.temporary_key_residue, key.getString("number")));
                residueTv.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
