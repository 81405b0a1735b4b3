/*
 * The voice of one smart device (a gateway with a speaker): whether it speaks, and how loud (1 to
 * 10). The device's page opens it for an online device with its "ziId", "isOwner" (1 for the
 * device's owner, who alone may change it), "voiceControl" (the volume) and "voiceSwitch" ("1"
 * speaks, "0" silent). The switch and the volume bar send the change to the cloud at once; the
 * screen shows what the cloud accepted, and the gateway's own report (VolumeEvent,
 * ChangeVolumeEvent over the socket) is confirmed with a toast. The device's page reads the
 * device again when it shows.
 */
package com.mivoria.z1.mine.mydevice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.ChangeVolumeEvent;
import com.mivoria.z1.database.entity.VolumeEvent;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

public class DeviceVoiceActivity extends BaseActivity {
    private static final int SWITCHED = 108;
    private static final int VOLUME_SET = 110;
    private static final int FAILED = 109;

    private CheckBox voiceCb;
    private SeekBar volumeBar;
    private TextView levelTv;
    private View levelLl;
    private LoadingDialog mLoadingDialog;
    private String ziId;
    /** The volume the cloud holds, 1 to 10. */
    private int volume;

    /** The gateway reports its voice switched on ("打开成功") or off ("关闭成功"). */
    public void onEventMainThread(VolumeEvent event) {
        ToastUtil.show("打开成功".equals(event.getMsg()) ? "设备声音已打开" : "设备声音已关闭");
    }

    /** The gateway reports its new volume. */
    public void onEventMainThread(ChangeVolumeEvent event) {
        ToastUtil.show("音量已调节");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_voice);
        ziId = text("ziId");
        volume = level(text("voiceControl"));
        boolean owner = "1".equals(text("isOwner"));

        TitleView titleView = findViewById(R.id.title_device_voice);
        titleView.setHead(R.string.device_voice_title);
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
        voiceCb = findViewById(R.id.cb_voice_switch);
        volumeBar = findViewById(R.id.sb_voice_level);
        levelTv = findViewById(R.id.tv_voice_level);
        levelLl = findViewById(R.id.ll_voice_level);
        findViewById(R.id.tv_voice_owner_tip).setVisibility(owner ? View.GONE : View.VISIBLE);
        voiceCb.setEnabled(owner);
        volumeBar.setEnabled(owner);
        showSwitch("1".equals(text("voiceSwitch")));
        showVolume(volume);

        voiceCb.setOnClickListener(this);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                levelTv.setText(getString(R.string.device_voice_level, String.valueOf(progress + 1)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() + 1 != volume) {
                    send("device/aiDevice/voiceControl?", "volume", String.valueOf(seekBar.getProgress() + 1), VOLUME_SET);
                }
            }
        });
    }

    private String text(String key) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : value.toString();
    }

    /** A volume from its text, within 1 to 10 (6 when it is not a number). */
    private static int level(String text) {
        try {
            return Math.max(1, Math.min(10, Integer.parseInt(text.trim())));
        } catch (NumberFormatException e) {
            return 6;
        }
    }

    private void showSwitch(boolean on) {
        voiceCb.setChecked(on);
        levelLl.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private void showVolume(int value) {
        volumeBar.setProgress(value - 1);
        levelTv.setText(getString(R.string.device_voice_level, String.valueOf(value)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cb_voice_switch) {
            // The box has already flipped: it goes back until the cloud accepts the change.
            boolean wanted = voiceCb.isChecked();
            voiceCb.setChecked(!wanted);
            send("device/aiDevice/voiceSwitch?", "open", wanted ? "1" : "0", SWITCHED);
        }
    }

    private void send(String path, String key, String value, int success) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put(key, value);
        NetWorkUtil.instans().requestPostByAsynewApi(path, map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BaseVersion5Entity entity = JSON.parseObject(respone, BaseVersion5Entity.class);
                boolean ok = 1 == entity.getFlag();
                Message msg = getHandler().obtainMessage(ok ? success : FAILED);
                msg.obj = ok ? value : entity.getMsg();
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
            case SWITCHED:
                showSwitch("1".equals(msg.obj));
                break;
            case VOLUME_SET:
                volume = level((String) msg.obj);
                showVolume(volume);
                break;
            case FAILED:
                // The bar goes back to the volume the cloud holds.
                showVolume(volume);
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
