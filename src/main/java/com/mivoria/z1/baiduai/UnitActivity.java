/*
 * The voice assistant's dialogue, opened from the main screen's voice button with the current
 * home's name as "homeName". The user says (types) a command such as "打开客厅灯"; it goes with
 * the stored houseId to chat/message/send, and the assistant's answer (the reply's data) takes the
 * place of the "…" line shown while it is on its way. Each sent line travels with a chat-kit
 * Message, which NetWorkUtil hands back with the answer or the failure, so the two are paired.
 */
package com.mivoria.z1.baiduai;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//语音助手对话
public class UnitActivity extends BaseActivity {
    /** The dialogue's lines: the text, and whether the user said it. */
    private final List<String[]> lines = new ArrayList<>();
    /** A line on its way -> the index of its answer's "…" line. */
    private final Map<com.baidu.aip.chatkit.model.Message, Integer> waiting = new HashMap<>();
    private LinesAdapter adapter;
    private ListView listView;
    private EditText sayEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        TitleView titleView = findViewById(R.id.title_unit);
        Object homeName = getIntent().getExtras() == null ? null : getIntent().getExtras().get("homeName");
        titleView.setHead(homeName == null ? getString(R.string.unit_title) : getString(R.string.unit_title_home, homeName.toString()));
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
        listView = findViewById(R.id.lv_unit);
        adapter = new LinesAdapter();
        listView.setAdapter(adapter);
        sayEt = findViewById(R.id.et_unit_say);
        findViewById(R.id.bt_unit_send).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The text is trimmed first, so input of only spaces counts as empty: it shows a
                // toast and nothing is sent.
                String text = sayEt.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(R.string.unit_empty);
                } else {
                    // The field is cleared before sending, so the user can type the next command
                    // while the answer is on its way.
                    sayEt.setText("");
                    say(text);
                }
            }
        });
        addLine(getString(R.string.unit_welcome), false);
    }

    /**
     * Appends the line, refreshes the list and scrolls to the new last row, then returns that
     * row's index. Lines are only ever appended here and never removed, so an index returned
     * earlier still points at the same line later.
     */
    private int addLine(String text, boolean mine) {
        lines.add(new String[]{text, mine ? "1" : "0"});
        adapter.notifyDataSetChanged();
        listView.setSelection(lines.size() - 1);
        return lines.size() - 1;
    }

    /**
     * The user's line goes in first and the "…" placeholder right after it. The placeholder's
     * index is stored under the chat-kit Message before the request starts, so an answer that
     * arrives at any time can find its own line.
     */
    private void say(String text) {
        addLine(text, true);
        com.baidu.aip.chatkit.model.Message chatMessage = new com.baidu.aip.chatkit.model.Message();
        waiting.put(chatMessage, addLine("…", false));
        HashMap<String, String> params = new HashMap<>();
        // With no stored houseId the request carries an empty string.
        params.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        params.put("content", text);
        NetWorkUtil.instans().requestPostByAsyId("chat/message/send?", params, chatMessage, new NetWorkUtil.ReqCallId() {
            @Override
            public void onSuccess(String respone, com.baidu.aip.chatkit.model.Message chatMessage) {
                // A flag of 1 puts the reply's data into the dialogue. Any other flag puts the
                // reply's msg there instead, so a refusal from the server is also shown to the
                // user as the answer.
                SimpleEntty entty = JSON.parseObject(respone, SimpleEntty.class);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = new Object[]{chatMessage, 1 == entty.getFlag() ? entty.getData() : entty.getMsg()};
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message, com.baidu.aip.chatkit.model.Message chatMessage) {
                Message msg = Message.obtain();
                msg.what = 1;
                // A failed request still answers its own placeholder: the "…" line is replaced
                // with the failure text.
                msg.obj = new Object[]{chatMessage, getString(R.string.unit_fail)};
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        // What 1 is the only message this screen handles.
        if (msg.what == 1) {
            Object[] answer = (Object[]) msg.obj;
            // Removing the entry means the placeholder is answered only once. A second answer for
            // the same Message finds no index and is added as a new line.
            Integer index = waiting.remove(answer[0]);
            // A null or empty answer is shown as the failure text rather than as a blank line.
            String text = TextUtils.isEmpty((String) answer[1]) ? getString(R.string.unit_fail) : (String) answer[1];
            if (index != null) {
                // The answer overwrites the "…" line where it stands, so it appears directly under
                // the command it answers, even if the user has sent more lines since.
                lines.get(index)[0] = text;
                adapter.notifyDataSetChanged();
            } else {
                addLine(text, false);
            }
        }
    }

    /** One line a row: the user's on the right in blue, the assistant's on the left. */
    private class LinesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so getView sets the text, background, colour and gravity on every
            // call. This way no row keeps the look of the line it showed before.
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_unit_line, parent, false);
            TextView text = row.findViewById(R.id.tv_unit_line);
            boolean mine = "1".equals(lines.get(position)[1]);
            text.setText(lines.get(position)[0]);
            text.setBackgroundResource(mine ? R.drawable.btn_round_398dee : R.drawable.btn_round_e3e3e3_5dp);
            text.setTextColor(getResources().getColor(mine ? R.color.z1_ffffff : R.color.z1_333333));
            // The cast requires item_unit_line to keep its text view directly inside a
            // FrameLayout. The gravity set here is what moves the user's lines to the right and
            // the assistant's to the left.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) text.getLayoutParams();
            params.gravity = mine ? Gravity.END : Gravity.START;
            text.setLayoutParams(params);
            return row;
        }
    }
}
