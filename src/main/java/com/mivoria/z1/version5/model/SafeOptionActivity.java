/*
 * The common part of a security device's option screens (its alarm notice interval, its notice
 * types, the function of a security manipulator): a column of options with ticks. The device's
 * page opens them for a result (request 1012) with the device's "deviceId", "deviceType", "ziId"
 * and "deviceModel". With one choice, a tap on an option saves it at once; with several, taps
 * tick and untick and the title's save button saves them. A saved setting goes to the cloud's
 * subset/safety/config with the device's ids; on success an EventBusEntity tells the device's
 * page to read the device again, the result is RESULT_OK and the screen closes.
 */
package com.mivoria.z1.version5.model;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public abstract class SafeOptionActivity extends BaseActivity {
    private static final int SAVED = 1;
    private static final int FAILED = 2;

    private View[] ticks;
    private boolean[] chosen;
    private LoadingDialog mLoadingDialog;

    /** The title. */
    protected abstract String title();

    /** The line above the options. */
    protected abstract String tip();

    /** The options, top to bottom. */
    protected abstract String[] options();

    /** Whether several options may be ticked (saved with the title's button). */
    protected abstract boolean several();

    /** Whether the option is ticked when the screen opens (from the caller's extras). */
    protected abstract boolean chosenAtStart(int index);

    /** What to save for the ticked options; null refuses the choice (after saying why). */
    protected abstract Map<String, Object> setting(boolean[] chosen);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_option_select);
        TitleView titleView = findViewById(R.id.title_safe_option);
        titleView.setHead(title());
        if (several()) {
            titleView.setHeadFuntionTxt(R.string.save);
        }
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                if (several()) {
                    save();
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
        ((TextView) findViewById(R.id.tv_safe_option_tip)).setText(tip());
        LinearLayout list = findViewById(R.id.ll_safe_options);
        String[] options = options();
        ticks = new View[options.length];
        chosen = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_safe_option, list, false);
            ((TextView) row.findViewById(R.id.tv_safe_option)).setText(options[i]);
            ticks[i] = row.findViewById(R.id.iv_safe_option_check);
            chosen[i] = chosenAtStart(i);
            final int index = i;
            row.setOnClickListener(v -> choose(index));
            list.addView(row);
        }
        showTicks();
    }

    private void choose(int index) {
        if (several()) {
            chosen[index] = !chosen[index];
            showTicks();
        } else {
            for (int i = 0; i < chosen.length; i++) {
                chosen[i] = i == index;
            }
            showTicks();
            save();
        }
    }

    private void showTicks() {
        for (int i = 0; i < ticks.length; i++) {
            ticks[i].setVisibility(chosen[i] ? View.VISIBLE : View.GONE);
        }
    }

    /** An extra as text, "" when absent. */
    protected String extra(String key) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : value.toString();
    }

    private void save() {
        Map<String, Object> setting = setting(chosen.clone());
        if (setting == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>(setting);
        map.put("deviceId", extra("deviceId"));
        map.put("deviceType", extra("deviceType"));
        map.put("deviceModel", extra("deviceModel"));
        map.put("ziId", extra("ziId"));
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        NetWorkUtil.instans().requestPostByAsyBody("subset/safety/config?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                Message msg = getHandler().obtainMessage(1 == entity.getFlag() ? SAVED : FAILED);
                msg.obj = entity.getMsg();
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
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case SAVED:
                ToastUtil.show("设置成功");
                EventBus.getDefault().post(new EventBusEntity("设置成功"));
                setResult(RESULT_OK);
                finish();
                break;
            case FAILED:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
