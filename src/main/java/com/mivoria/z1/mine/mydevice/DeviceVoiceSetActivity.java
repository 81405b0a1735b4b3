/*
 * The quiet hours of one smart device (a gateway with a speaker): from when to when it speaks
 * more softly, at which volume, and which volume it goes back to after. The device's page opens it
 * for an online device with its "ziId", "isOwner", "voiceSwitch", "voiceId" (the id of the
 * device's quiet-hours setting, "" while it has none), "voiceControl" (the quiet volume),
 * "voiceControlRe" (the volume after) and "voiceTime" ("00:00 - 20:00"). The time rows open a
 * picker, the bars set the volumes (1 to 10); the title's save button sends the setting, switched
 * on, to the cloud (aiDevice/config/setNoDisturb) and closes the screen on success. The device's
 * page reads the device again when it shows.
 */
package com.mivoria.z1.mine.mydevice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads its starting values once from the launching extras through text(), which turns any missing
 * extra into an empty string, so level() and the time split always get text to work on. The picked
 * times and the bar positions live only in the views: the time rows write into their labels, and
 * the bars keep their labels in step. save() reads the setting back from those views and posts it,
 * and callBackUiThread() then either closes the screen or keeps it open with the cloud's message.
 * Nothing is sent before the save button.
 */
public class DeviceVoiceSetActivity extends BaseActivity {
    private static final int SAVED = 116;
    private static final int FAILED = 109;

    private TextView startTv;
    private TextView endTv;
    private SeekBar quietBar;
    private SeekBar restoreBar;
    private TextView quietTv;
    private TextView restoreTv;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_voice_set);
        TitleView titleView = findViewById(R.id.title_voice_set);
        titleView.setHead(R.string.voice_set_title);
        titleView.setHeadFuntionTxt(R.string.save);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                // Ownership is checked at save time, against the extra as text: only "1" may save,
                // so a non-owner can move the bars and times but never sends them.
                if ("1".equals(text("isOwner"))) {
                    save();
                } else {
                    ToastUtil.show("仅设备主人可以设置免打扰");
                }
            }

            @Override
            public void onFunctionText() {
            }
        });
        startTv = findViewById(R.id.tv_start_time);
        endTv = findViewById(R.id.tv_end_time);
        quietBar = findViewById(R.id.sb_quiet_volume);
        restoreBar = findViewById(R.id.sb_restore_volume);
        quietTv = findViewById(R.id.tv_quiet_volume);
        restoreTv = findViewById(R.id.tv_restore_volume);

        // "00:00 - 20:00" splits into "00:00 " and " 20:00", which are trimmed to the two times;
        // an empty value gives one part and "a-b-c" gives three, and both make the rows fall back
        // to 00:00 and 20:00.
        String[] times = text("voiceTime").split("-");
        startTv.setText(times.length == 2 ? times[0].trim() : "00:00");
        endTv.setText(times.length == 2 ? times[1].trim() : "20:00");
        // Volumes are clamped to 1..10, so "15" becomes 10 and "0" becomes 1; text that is no
        // number, including the empty text of a missing extra, falls back to 1 for the quiet
        // volume and 6 for the volume after.
        bindBar(quietBar, quietTv, R.string.voice_set_quiet_volume, level(text("voiceControl"), 1));
        bindBar(restoreBar, restoreTv, R.string.voice_set_restore_volume, level(text("voiceControlRe"), 6));
        findViewById(R.id.rl_start_time).setOnClickListener(this);
        findViewById(R.id.rl_end_time).setOnClickListener(this);
    }

    private String text(String key) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : value.toString();
    }

    private static int level(String text, int otherwise) {
        try {
            return Math.max(1, Math.min(10, Integer.parseInt(text.trim())));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * Volume v sits on the bar as progress v - 1, and every read adds the 1 back, so the bar's
     * zero is volume 1.
     */
    private void bindBar(SeekBar bar, TextView label, int format, int value) {
        // The listener is set before the progress so the label follows every later drag; a drag
        // itself sends nothing, since save() reads the bar at the end.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                label.setText(getString(format, String.valueOf(progress + 1)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bar.setProgress(value - 1);
        // The label is also written directly because setting the bar to the progress it already
        // has, such as 0 for volume 1, need not call the listener.
        label.setText(getString(format, String.valueOf(value)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_start_time) {
            pickTime(startTv);
        } else if (v.getId() == R.id.rl_end_time) {
            pickTime(endTv);
        }
    }

    private void pickTime(TextView target) {
        // The picker opens on the current time, not the row's shown time, and of the six flags
        // (year to second) only hour and minute are on; the choice is written as "HH:mm", so 7:05
        // shows as "07:05", the form save() sends.
        TimePickerView picker = new TimePickerBuilder(this, (date, view) ->
                target.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(date)))
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", getString(R.string.hour), getString(R.string.Minute), "")
                .build();
        picker.setDate(Calendar.getInstance());
        picker.show();
    }

    private void save() {
        String start = startTv.getText().toString();
        String end = endTv.getText().toString();
        // Only equal times are refused, compared as text; a start after the end, such as 22:00 to
        // 07:00, is sent as it is.
        if (start.equals(end)) {
            ToastUtil.show("开始时间与结束时间不能相同");
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The id goes as received, so the cloud gets the existing setting's id or an empty one;
        // open is always "1", so saving here also switches the quiet hours on.
        map.put("id", text("voiceId"));
        map.put("ziId", text("ziId"));
        map.put("open", "1");
        map.put("volume", String.valueOf(quietBar.getProgress() + 1));
        map.put("preVolume", String.valueOf(restoreBar.getProgress() + 1));
        map.put("startTime", start);
        map.put("endTime", end);
        NetWorkUtil.instans().requestPostByAsynewApi("aiDevice/config/setNoDisturb?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                // Any flag other than 1 becomes FAILED and shows the cloud's message; on SAVED the
                // message goes unused.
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
        // The loading dialog closes for every outcome before the switch, so a failure leaves the
        // form open and ready to save again.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case SAVED:
                ToastUtil.show("设置成功");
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
