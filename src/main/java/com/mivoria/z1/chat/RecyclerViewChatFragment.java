/*
 * The chat screen that the message page opens (a tap on either bubble, or pulling the page up),
 * with no extras: the current house's latest chat records between the user and its devices, from
 * the first page of chat/message/list (all devices), oldest at the top, then each voice exchange
 * pushed while it is open (voiceControll: the user's words, then the device's reply). The user's
 * words are on the right and the others on the left; an exchange whose exceptionType is not "0"
 * is drawn red. With no records a single line says so. It slides out at the bottom when closed,
 * as it slid in.
 */
package com.mivoria.z1.chat;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.VoiceChatEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The screen keeps every line it shows in mRows, in screen order: history records first, then any
 * pushed exchanges. Lines are added in two places: the first page of records from getMsgList,
 * delivered as message 1 to callBackUiThread, and each voiceControll push in onEventMainThread.
 * The placeholder line appears only when mRows would otherwise be empty.
 */
public class RecyclerViewChatFragment extends BaseActivity {
    /** senderType of the user's own words. */
    private static final int SENDER_USER = 2;

    private RecyclerView mChatRv;
    /**
     * The adapter reads this list directly, so every change to it must be followed by showRows. A
     * placeholder row is only ever the sole row.
     */
    private final List<Row> mRows = new ArrayList<>();
    private final ChatAdapter mAdapter = new ChatAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record);
        TitleView titleView = findViewById(R.id.title_chat_record);
        titleView.setHead(R.string.chat_record_title);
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
        mChatRv = findViewById(R.id.rv_chat_record);
        mChatRv.setLayoutManager(new LinearLayoutManager(this));
        mChatRv.setAdapter(mAdapter);
        // The records are asked for once per creation; pushes that arrive before the reply are
        // kept by callBackUiThread.
        getMsgList();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
    }

    /** A voice exchange pushed while the screen is open goes below the records. */
    public void onEventMainThread(AppControlEvent event) {
        NettyEntity entity = JSON.parseObject(event.getMsg(), NettyEntity.class);
        // Pushes of any other command type leave the list untouched.
        if (entity == null || !"voiceControll".equals(entity.getCmdType())) {
            return;
        }
        // A null exceptionType also counts as an error, since only the exact text "0" passes; when
        // it fails, both rows of the exchange turn red.
        boolean error = !"0".equals(entity.getExceptionType());
        // The push has no time of its own, so both rows carry the phone's time of arrival.
        String time = formatTime(System.currentTimeMillis());
        // The empty notice is dropped so the first exchange is not shown under it.
        if (mRows.size() == 1 && mRows.get(0).placeholder) {
            mRows.clear();
        }
        // The user's row gets an empty name, which hides the name view; the reply is labelled with
        // the device's macId.
        mRows.add(new Row(true, "", entity.getVoice(), time, error, false));
        mRows.add(new Row(false, entity.getMacId(), entity.getReply(), time, error, false));
        showRows();
    }

    /** The first page of the current house's records, all devices; flag 1 goes to 1. */
    private void getMsgList() {
        HashMap<String, String> map = new HashMap<>();
        // With no stored house, an empty houseId is sent.
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // ziId and scopeType are sent empty, which is how the request covers all devices rather
        // than one.
        map.put("ziId", "");
        map.put("scopeType", "");
        map.put("page", "1");
        map.put("limit", "20");
        NetWorkUtil.instans().requestGetByAsy("chat/message/list?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("getMsgList", "RecyclerViewChatFragment onSuccess()" + respone);
                VoiceChatEntity entity = JSON.parseObject(respone, VoiceChatEntity.class);
                // Any other flag posts nothing, so the list keeps whatever it holds, with no empty
                // notice.
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    // The data may be null; callBackUiThread then treats it as no records.
                    msg.obj = entity.getData();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
                LogUtils.INSTANCE.i("getMsgList", "RecyclerViewChatFragment onFail()" + message);
                ToastUtil.show(message);
                Message msg = Message.obtain();
                msg.what = 1;
                // A failure is delivered as message 1 with no obj, so it takes the no-records path
                // and shows the empty notice unless pushes have arrived.
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // Only message 1, the record page, is handled here.
        if (msg.what != 1) {
            return;
        }
        VoiceChatEntity.DataBean data = (VoiceChatEntity.DataBean) msg.obj;
        List<Row> records = new ArrayList<>();
        if (data != null && data.getRecords() != null) {
            // Newest first on the wire, oldest first on screen.
            for (int i = data.getRecords().size() - 1; i >= 0; i--) {
                VoiceChatEntity.RecordsBean record = data.getRecords().get(i);
                // History rows are never drawn red; only pushes carry an error state. For example,
                // records r3, r2, r1 arrive newest first and are shown as r1, r2, r3.
                records.add(new Row(record.getSenderType() == SENDER_USER, record.getName(), record.getContent(),
                        formatTime(record.getCreateDate()), false, false));
            }
        }
        // Pushes that came in before the records stay below them.
        List<Row> pushed = new ArrayList<>();
        // For example, if mRows holds a user push and its reply when three records arrive, the
        // result is r1, r2, r3, the push, the reply. A placeholder left from before is dropped
        // here.
        for (Row row : mRows) {
            if (!row.placeholder) {
                pushed.add(row);
            }
        }
        mRows.clear();
        mRows.addAll(records);
        mRows.addAll(pushed);
        if (mRows.isEmpty()) {
            // This row is on the left and has no name, and it is stamped with the current time.
            mRows.add(new Row(false, "", getString(R.string.chat_record_empty), formatTime(System.currentTimeMillis()), false, true));
        }
        showRows();
    }

    private void showRows() {
        mAdapter.notifyDataSetChanged();
        // This is never -1: both callers leave at least one row in the list.
        mChatRv.scrollToPosition(mRows.size() - 1);
    }

    private static String formatTime(long millis) {
        // The short form is used for both records and pushes; for example, 5 March at 14:07 shows
        // as "03-05 14:07".
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** One line of the chat. */
    private static final class Row {
        final boolean mine;
        final String name;
        final String content;
        final String time;
        final boolean error;
        /**
         * True only for the "no records" notice, which is replaced as soon as real lines come in.
         */
        final boolean placeholder;

        Row(boolean mine, String name, String content, String time, boolean error, boolean placeholder) {
            this.mine = mine;
            this.name = name;
            this.content = content;
            this.time = time;
            this.error = error;
            this.placeholder = placeholder;
        }
    }

    private final class ChatAdapter extends RecyclerView.Adapter<RowHolder> {
        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            Row row = mRows.get(position);
            holder.time.setText(row.time);
            holder.name.setText(row.name);
            // Names are hidden on the user's own rows and on any row with an empty name.
            holder.name.setVisibility(row.mine || TextUtils.isEmpty(row.name) ? View.GONE : View.VISIBLE);
            holder.content.setText(row.content);
            // Gravity and background are set on every bind because a recycled holder may last have
            // shown the other side.
            int side = row.mine ? Gravity.END : Gravity.START;
            ((LinearLayout.LayoutParams) holder.name.getLayoutParams()).gravity = side;
            ((LinearLayout.LayoutParams) holder.content.getLayoutParams()).gravity = side;
            if (row.mine) {
                holder.content.setBackgroundResource(row.error ? R.drawable.rectangle_red_right : R.drawable.rectangle_normal_right);
            } else {
                holder.content.setBackgroundResource(row.error ? R.drawable.rectangle_red_left : R.drawable.rectangle_normal_left);
            }
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }

    private static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView name;
        final TextView content;

        RowHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_chat_time);
            name = itemView.findViewById(R.id.tv_chat_name);
            content = itemView.findViewById(R.id.tv_chat_content);
        }
    }
}
