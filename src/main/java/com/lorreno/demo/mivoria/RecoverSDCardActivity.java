/*
 * The memory card of one camera: whether it has one and in which state, how full it is, and
 * formatting it (which also recovers a card the camera reports as abnormal). The camera's detail
 * pages open it with "UUID": a channel's UUID (the camera layer's ChannelInfo, "serial-0") or
 * the camera's serial itself. The state comes from the cloud (thirdDevice/sdcard/status) by the
 * camera's serial; the button formats the card after a confirmation (thirdDevice/sdcard/recover)
 * and shows the state again.
 */
package com.lorreno.demo.mivoria;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;
import java.util.Locale;

public class RecoverSDCardActivity extends BaseActivity {
    /**
     * Message codes that reply() hands to callBackUiThread: STATUS and RECOVERED carry the reply's
     * data object, while FAILED carries a text to show.
     */
    private static final int STATUS = 1;
    private static final int RECOVERED = 2;
    private static final int FAILED = 3;

    private TextView statusTv;
    private TextView capacityTv;
    private View recoverBt;
    /**
     * Created on the first format only and shown just while that request runs; callBackUiThread
     * takes it down on any reply.
     */
    private LoadingDialog mLoadingDialog;
    /** The camera's serial. */
    private String serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_sdcard);
        String uuid = getIntent().getStringExtra("UUID");
        // A missing UUID becomes empty, and an empty one skips the channel lookup.
        uuid = uuid == null ? "" : uuid;
        ChannelInfo channel = uuid.isEmpty() ? null : Business.getInstance().getChannel(uuid);
        // The device code of a channel that Business knows is the serial; otherwise the UUID
        // itself is used as it stands, so a camera serial passed directly also works.
        serial = channel != null && channel.getDeviceCode() != null ? channel.getDeviceCode() : uuid;

        TitleView titleView = findViewById(R.id.title_recover_sdcard);
        titleView.setHead(R.string.sdcard_title);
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
        statusTv = findViewById(R.id.tv_sd_status);
        capacityTv = findViewById(R.id.tv_sd_capacity);
        recoverBt = findViewById(R.id.bt_sd_recover);
        recoverBt.setOnClickListener(this);
        // Stays off until a status reply shows a card, normal or abnormal, so there is nothing to
        // format before then.
        recoverBt.setEnabled(false);
        loadStatus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_sd_recover) {
            ConfirmDialog dialog = new ConfirmDialog(this, position -> {
                // Only position 1 from the dialog starts formatting; any other answer leaves the
                // card as it is.
                if (position == 1) {
                    recover();
                }
            });
            dialog.setContent("格式化将清除存储卡中的全部录像，确定格式化吗？");
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn(R.string.sure);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Builds the callback that both requests share: flag 1 turns into the given success code
     * carrying "data", and anything else turns into FAILED carrying the reply's "msg", or "" when
     * parsing gives no object.
     */
    private NetWorkUtil.ReqCallBack reply(int success) {
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                boolean ok = json != null && json.getIntValue("flag") == 1;
                Message msg = getHandler().obtainMessage(ok ? success : FAILED);
                // A successful reply without "data" carries null, which the STATUS case reads as
                // no card.
                msg.obj = ok ? json.getJSONObject("data") : (json == null ? "" : json.getString("msg"));
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(FAILED);
                msg.obj = message;
                callBackUiThread(msg);
            }
        };
    }

    private void loadStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", serial);
        // GET by serial; the answer arrives as STATUS, or as FAILED.
        NetWorkUtil.instans().requestGetByAsy("thirdDevice/sdcard/status?", map, reply(STATUS));
    }

    private void recover() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // Shown before the request so the user waits for the format; callBackUiThread dismisses it
        // whatever the outcome.
        mLoadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", serial);
        // POST by serial; success comes back as RECOVERED, which then reloads the state.
        NetWorkUtil.instans().requestPostByAsynewApi("thirdDevice/sdcard/recover?", map, reply(RECOVERED));
    }

    /** 1536 MB reads "1.5GB". */
    private static String size(long megabytes) {
        // Below 1024 the value stays in whole megabytes, e.g. 1000 reads "1000MB"; from 1024 up it
        // is divided and rounded to one decimal, e.g. 30000 / 1024 = 29.30 reads "29.3GB".
        return megabytes >= 1024 ? String.format(Locale.CHINA, "%.1fGB", megabytes / 1024f) : megabytes + "MB";
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Taken down first on every message, so a failed format does not leave the dialog up.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case STATUS:
                JSONObject card = (JSONObject) msg.obj;
                // A null card counts as no card, and any status other than "normal" or "abnormal"
                // also shows the empty text.
                String status = card == null ? "empty" : card.getString("status");
                if ("normal".equals(status)) {
                    statusTv.setText(R.string.sdcard_normal);
                } else if ("abnormal".equals(status)) {
                    statusTv.setText(R.string.sdcard_abnormal);
                } else {
                    statusTv.setText(R.string.sdcard_empty);
                }
                boolean present = "normal".equals(status) || "abnormal".equals(status);
                // card cannot be null here, because present requires a status read from it.
                capacityTv.setText(present ? getString(R.string.sdcard_capacity_value,
                        size(card.getLongValue("usedMB")), size(card.getLongValue("totalMB"))) : "");
                recoverBt.setEnabled(present);
                break;
            case RECOVERED:
                ToastUtil.show("格式化成功");
                // The state is asked again so that the formatted card's state and capacity show.
                loadStatus();
                break;
            case FAILED:
                // The text can be empty when the reply had no readable message.
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
