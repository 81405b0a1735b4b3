/*
 * The run time of one scene mode: when it runs ("HH:mm") and on which days (or once). The mode's
 * page opens it for a result (request 1012) with the mode's "model" type, "modelId", "houseId",
 * "isAdd" and "timeId", the id of the mode's timed entry ("" while it has none). It shows that
 * entry as the cloud holds it; the time row opens a picker, the repeat row ReapetTimeActivity. The
 * title's confirm button updates the entry, or adds one when the mode has none yet, and on success
 * hands back "setTime" (the time) and "repeatTime" (the days as they read, "" for a single run)
 * and closes. Back closes without a result.
 */
package com.mivoria.z1.version5.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.AddModelEntity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.model.ReapetTimeActivity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the screen's state in timeId and week and moves it between the cloud, the two rows and the
 * request it sends. onCreate reads the extras and calls loadTime. Its reply reaches
 * callBackUiThread as LOADED, which picks one entry and lets show fill both rows and set timeId
 * and week. The repeat picker's result can then replace week and the repeat row's text. save
 * builds its request from the time row, week and timeId, and its reply comes back to the same
 * callBackUiThread as SAVED or FAILED; SAVED builds the result from what the rows then show.
 */
public class ModelTimeActivity extends BaseActivity {
    /**
     * Request code of the repeat picker; onActivityResult acts only on a result that carries it.
     */
    private static final int REQUEST_REPEAT = 1012;
    /**
     * Message codes given to callBackUiThread: LOADED carries a TimeSetEntity, while SAVED and
     * FAILED carry text for a toast.
     */
    private static final int LOADED = 157;
    private static final int SAVED = 155;
    private static final int FAILED = 156;

    private TextView timeSetTv;
    private TextView onceTimeTv;
    private LoadingDialog mLoadingDialog;
    private String modelId;
    private String modelType;
    private String houseId;
    /** The mode's timed entry; empty until the cloud shows one or one is added. */
    private String timeId;
    /** Seven '0'/'1', Monday first; all '0' (or empty) for a single run. */
    private String week = "";
    /** Whether the cloud's timed entries have been read. */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting4);
        Bundle extras = getIntent().getExtras();
        // Each extra comes through text(), so a missing one is "". A missing timeId therefore
        // makes save add a new entry rather than update one.
        modelId = text(extras, "modelId");
        modelType = text(extras, "model");
        houseId = text(extras, "houseId");
        timeId = text(extras, "timeId");

        TitleView titleView = findViewById(R.id.title_time_set);
        titleView.setHead(R.string.set_time);
        titleView.setHeadFuntionTxt(R.string.ok);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                save();
            }

            @Override
            public void onFunctionText() {
            }
        });
        findViewById(R.id.rl_model_select).setVisibility(View.GONE);
        timeSetTv = findViewById(R.id.tv_time_set);
        onceTimeTv = findViewById(R.id.tv_once_time);
        onceTimeTv.setText(R.string.once_time);
        findViewById(R.id.rl_time_set).setOnClickListener(this);
        findViewById(R.id.rl_repeat_time).setOnClickListener(this);
        // Until this load's LOADED reply sets loaded, a save with a non-empty timeId only asks for
        // the entries again instead of saving.
        loadTime();
    }

    /**
     * Any extra type is turned into text with toString, so an int id of 42 becomes "42"; a null
     * bundle or an absent key gives "".
     */
    private static String text(Bundle extras, String key) {
        Object value = extras == null ? null : extras.get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_time_set) {
            // The type flags run year, month, day, hour, minute, second, so only hours and minutes
            // are offered. A pick of 7:05 is written to the row as "07:05".
            TimePickerView picker = new TimePickerBuilder(this, (date, view) ->
                    timeSetTv.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(date)))
                    .setType(new boolean[]{false, false, false, true, true, false})
                    .setLabel("", "", "", getString(R.string.hour), getString(R.string.Minute), "")
                    .build();
            // The wheel opens at the current clock time, not at the time the row shows.
            picker.setDate(Calendar.getInstance());
            picker.show();
        } else if (v.getId() == R.id.rl_repeat_time) {
            Intent intent = new Intent(this, ReapetTimeActivity.class);
            // Only a full seven-day mask is passed on, so for a single run ("" here) the picker
            // opens with nothing preset.
            if (week.length() == 7) {
                intent.putExtra("repeatTime", week);
            }
            startActivityForResult(intent, REQUEST_REPEAT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPEAT && resultCode == RESULT_OK && data != null) {
            String days = data.getStringExtra("modelRepeat");
            // A missing "week" becomes "", which repeats() reads as a single run; an empty day
            // label shows once_time.
            week = data.getStringExtra("week") == null ? "" : data.getStringExtra("week");
            onceTimeTv.setText(TextUtils.isEmpty(days) ? getString(R.string.once_time) : days);
        }
    }

    /** The mode's timed entries; the one named timeId (else the first) is shown. */
    private void loadTime() {
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        map.put("modelId", modelId);
        // A reply whose flag is not 1 sends no message, so loaded stays false and the row keeps
        // its text.
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                TimeSetEntity entity = JSON.parseObject(respone, TimeSetEntity.class);
                if (entity != null && 1 == entity.getFlag()) {
                    Message msg = getHandler().obtainMessage(LOADED);
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(FAILED);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * timeId is taken from the shown entry. An entry shown only because it came first therefore
     * becomes the one that later saves update.
     */
    private void show(TimeSetEntity.ObjEntity entry) {
        timeId = entry.getId();
        timeSetTv.setText(entry.getExecTime());
        // onceFlag 0 means a weekly repeat; any other value is treated as a single run.
        if (entry.getOnceFlag() == 0) {
            String[] days = {entry.getWeekNum1(), entry.getWeekNum2(), entry.getWeekNum3(), entry.getWeekNum4(),
                    entry.getWeekNum5(), entry.getWeekNum6(), entry.getWeekNum7()};
            int[] names = {R.string.repeat_week_1, R.string.repeat_week_2, R.string.repeat_week_3,
                    R.string.repeat_week_4, R.string.repeat_week_5, R.string.repeat_week_6, R.string.repeat_week_7};
            StringBuilder mask = new StringBuilder();
            StringBuilder label = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                // Only the exact text "1" counts as on. For example, weekNum1 and weekNum3 set to
                // "1" give the mask "1010000" and a label made of the first and third day names
                // joined by two spaces.
                boolean on = "1".equals(days[i]);
                mask.append(on ? '1' : '0');
                if (on) {
                    label.append(label.length() == 0 ? "" : "  ").append(getString(names[i]));
                }
            }
            week = mask.toString();
            // With no day on, week is "0000000" but the row reads once_time, and repeats() is
            // false.
            onceTimeTv.setText(label.length() == 0 ? getString(R.string.once_time) : label.toString());
        } else {
            week = "";
            onceTimeTv.setText(R.string.once_time);
        }
    }

    private boolean repeats() {
        // Both "" and "0000000" count as a single run.
        return week.length() == 7 && week.contains("1");
    }

    private void save() {
        String time = timeSetTv.getText().toString();
        if (time.isEmpty()) {
            ToastUtil.show("时间设置不能为空");
            return;
        }
        // When the mode has an entry that has not been read yet, this tap only starts a new load,
        // and the user must confirm again once it arrives.
        if (!TextUtils.isEmpty(timeId) && !loaded) {
            loadTime();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("modelType", modelType);
        map.put("execTime", time);
        // A repeat sends onceFlag "0" together with the mask, e.g. week "1010000". A single run
        // sends "1" and no week key at all.
        map.put("onceFlag", repeats() ? "0" : "1");
        if (repeats()) {
            map.put("week", week);
        }
        map.put("houseId", houseId);
        String path;
        // Without a timed entry, a new one is added under the mode's id; with one, that entry is
        // updated by its id.
        if (TextUtils.isEmpty(timeId)) {
            map.put("modelId", modelId);
            path = "scene/houseScene/addModelTime?";
        } else {
            map.put("id", timeId);
            path = "timeManager/updateSceneTime?";
        }
        // The dialog is made on the first save and reused by later ones.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        NetWorkUtil.instans().requestPostByAsynewApi(path, map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                AddModelEntity entity = JSON.parseObject(respone, AddModelEntity.class);
                // A flag of 1 means success; the reply's msg text is carried either way, for the
                // toast.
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
        switch (msg.what) {
            case LOADED:
                // loaded is set even when the list is empty, so a later save goes ahead with
                // whatever timeId the screen already holds.
                loaded = true;
                List<TimeSetEntity.ObjEntity> entries = ((TimeSetEntity) msg.obj).getObj();
                if (entries == null || entries.isEmpty()) {
                    break;
                }
                // The first entry is the fallback. The loop switches to the entry whose id equals
                // timeId, and if several match, the last one wins.
                TimeSetEntity.ObjEntity shown = entries.get(0);
                for (TimeSetEntity.ObjEntity entry : entries) {
                    if (entry.getId() != null && entry.getId().equals(timeId)) {
                        shown = entry;
                    }
                }
                show(shown);
                break;
            case SAVED:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show("保存成功");
                Intent data = new Intent();
                data.putExtra("setTime", timeSetTv.getText().toString());
                // repeatTime is the repeat row's day label only for a repeat. A single run hands
                // back "" even though the row shows once_time.
                data.putExtra("repeatTime", repeats() ? onceTimeTv.getText().toString() : "");
                setResult(RESULT_OK, data);
                finish();
                break;
            case FAILED:
                // A failed load never showed the dialog, so it is dismissed only when it is
                // actually showing.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
