/*
 * The system message centre: shows the latest system message and how many are unread, from the
 * message summary (sysMsg/getUserMsgs for the current house) fetched each time the screen comes
 * to the front, or a "no messages" line when there is none. "清除未读" in the title marks the
 * messages read (msg/clearUnread) and fetches the summary again. Opened from the message page,
 * the message centre and the person page, with no extras.
 */
package com.mivoria.z1.mine.messagecenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entitya2.MessageAllEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

/**
 * The four views are looked up once in onCreate and changed only in callBackUiThread, where case
 * 224 toggles between the system message row and the no-message text.
 */
public class MssageCenterActivity extends BaseActivity {
    private RelativeLayout mSysMessageRl;
    private TextView mSysMessageTv;
    private TextView mSysNumTv;
    private TextView mNoMessageTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        mSysMessageRl = findViewById(R.id.rl_sys_message);
        mSysMessageTv = findViewById(R.id.tv_sys_message);
        mSysNumTv = findViewById(R.id.tv_sys_num);
        mNoMessageTv = findViewById(R.id.tv_no_message);
        TitleView titleView = findViewById(R.id.title_message_center);
        titleView.setHead(R.string.message_system);
        titleView.setHeadFuntionTxtAndSise16(getString(R.string.message_center_clear));
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                clearUnread();
            }

            @Override
            public void onFunctionText() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume, not only in onCreate, makes the screen show the current
        // summary after the first start and again whenever the user returns to it.
        getUserMsgs();
    }

    /** The summary of the current house's messages; flag 1 goes to 224. */
    private void getUserMsgs() {
        HashMap<String, String> map = new HashMap<>();
        // With no stored house the empty default is sent as the houseId.
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        NetWorkUtil.instans().requestPostByAsynew("sysMsg/getUserMsgs?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getUserMsgs", "MssageCenterActivity onSuccess()" + respone);
                MessageAllEntity entity = JSON.parseObject(respone, MessageAllEntity.class);
                // Only flag 1 updates the screen; another flag, or a failure (onFail does
                // nothing), leaves whatever was shown before.
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 224;
                    // The parsed entity rides on the message so that case 224 can read the
                    // summary.
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /** Marks the messages read; flag 1 goes to 49, which fetches the summary again. */
    private void clearUnread() {
        // Sent with an empty parameter map: no house or message id goes with the request.
        NetWorkUtil.instans().requestPostByAsynewApi("msg/clearUnread?", new HashMap<String, String>(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("clearUnread", "MssageCenterActivity onSuccess()" + respone);
                // Only flag 1 leads to a new fetch; on any other flag or a failure the shown count
                // stays as it was.
                if (1 == JSON.parseObject(respone, SimpleEntty.class).getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 49;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 224:
                MessageAllEntity entity = (MessageAllEntity) msg.obj;
                // A reply with no obj, or an obj with no sysMsg, ends in the no-message view just
                // as an empty message does.
                MessageAllEntity.SysMsgBean sysMsg = entity.getObj() == null ? null : entity.getObj().getSysMsg();
                // A message with empty text counts as none even when its unread number is above
                // zero.
                if (sysMsg == null || TextUtils.isEmpty(sysMsg.getMsgInfo())) {
                    mSysMessageRl.setVisibility(View.GONE);
                    mNoMessageTv.setVisibility(View.VISIBLE);
                } else {
                    mNoMessageTv.setVisibility(View.GONE);
                    mSysMessageRl.setVisibility(View.VISIBLE);
                    mSysMessageTv.setText(sysMsg.getMsgInfo());
                    // The count shows only when above zero, e.g. num 3 fills the unread string
                    // with 3; at 0 the text is cleared so an earlier count does not linger after
                    // unread messages are cleared.
                    mSysNumTv.setText(sysMsg.getNum() > 0 ? getString(R.string.message_center_unread, sysMsg.getNum()) : "");
                }
                break;
            case 49:
                // After a successful clear the summary is fetched again so that the row shows the
                // cloud's new count.
                getUserMsgs();
                break;
            default:
                break;
        }
    }
}
