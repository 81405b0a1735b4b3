/*
 * The timers of one device, opened from the timer row of a device page (lights, switches, air
 * conditioners, fresh air, floor heating, valves, thermostats). It lists the device's timers from
 * device/timer/selectTimerSwitch: a clock timer shows its time, its weekdays ("1" Sunday to "7"
 * Saturday, none for once) and whether it turns the device on or off; a countdown shows its
 * minutes. Each row's switch arms or pauses the timer (device/timer/updateTimer) and its delete
 * removes it (device/timer/deleteTimer). The form above the list adds a clock timer (time picker,
 * weekdays) or a countdown (minutes, 1 to 1440) that turns the device on or off
 * (device/timer/addTimer); the list is then reloaded. Back on the device page, its next-timer line
 * is read again from device/timer/queryTimerNext. Extras: "ziId" (the hub), "id" (the device),
 * "deviceType", "deviceModel"; a page whose device is not loaded yet sends no "id", and the screen
 * says so and adds nothing. Replies come back through callBackUiThread: 11 the list, 12 a change
 * refused (its text shown, the list reloaded), 13 a change made (reload), 14 the list not had.
 */
package com.mivoria.z1.version4.childdevice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SwitcherTimeActivity extends BaseActivity {
    /** The weekday boxes, Sunday ("1") to Saturday ("7"). */
    private static final int[] WEEK_BOXES = {R.id.cb_week_1, R.id.cb_week_2, R.id.cb_week_3,
            R.id.cb_week_4, R.id.cb_week_5, R.id.cb_week_6, R.id.cb_week_7};
    private static final int[] WEEK_NAMES = {R.string.Sunday, R.string.Monday, R.string.Tuesday,
            R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday};

    /**
     * The hub, device, type and model come from the intent extras, and they go with every list and
     * add request through deviceParams; the arm and delete requests send only the timer id.
     */
    private String ziId;
    private String deviceId;
    private String deviceType;
    private String deviceModel;
    /**
     * These are the rows the adapter shows. Each list reply replaces them all, in the cloud's
     * order.
     */
    private final List<JSONObject> timers = new ArrayList<>();
    private TimerAdapter adapter;
    private TextView emptyTv;
    private RadioGroup modeGroup;
    private TimePicker timePicker;
    private View weekRow;
    private EditText minEt;
    private RadioGroup cmdGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switcher_time);
        ziId = extra("ziId");
        deviceId = extra("id");
        deviceType = extra("deviceType");
        deviceModel = extra("deviceModel");
        initView();
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtil.show(R.string.timer_no_device);
        } else {
            loadTimers();
        }
    }

    private String extra(String key) {
        // An intent with no extras gives null from getExtras, so it is checked first. Values go
        // through toString, so an extra passed as a number works the same as a string.
        Object v = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        // A missing extra becomes "" rather than null, so onCreate and addTimer can test deviceId
        // with TextUtils.isEmpty.
        return v == null ? "" : v.toString();
    }

    private void initView() {
        TitleView titleView = findViewById(R.id.title_switcher_time);
        titleView.setHead(R.string.timer_title);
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
        emptyTv = findViewById(R.id.tv_timer_empty);
        modeGroup = findViewById(R.id.rg_timer_mode);
        timePicker = findViewById(R.id.tp_timer);
        timePicker.setIs24HourView(true);
        weekRow = findViewById(R.id.ll_timer_week);
        minEt = findViewById(R.id.et_timer_min);
        cmdGroup = findViewById(R.id.rg_timer_cmd);
        // The listener covers later changes of mode. The direct call after it sets the visibility
        // for whichever button the layout starts with checked.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> showMode());
        showMode();

        RecyclerView list = findViewById(R.id.rv_timer_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setNestedScrollingEnabled(false);
        adapter = new TimerAdapter();
        list.setAdapter(adapter);

        Button addBt = findViewById(R.id.bt_timer_add);
        addBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                addTimer();
            }
        });
    }

    /** A clock timer shows the time and weekdays; a countdown shows the minutes. */
    private void showMode() {
        // Only the countdown button counts as countdown mode. Any other state, including no button
        // checked, shows the clock form.
        boolean countdown = modeGroup.getCheckedRadioButtonId() == R.id.rb_timer_countdown;
        timePicker.setVisibility(countdown ? View.GONE : View.VISIBLE);
        weekRow.setVisibility(countdown ? View.GONE : View.VISIBLE);
        minEt.setVisibility(countdown ? View.VISIBLE : View.GONE);
    }

    private HashMap<String, String> deviceParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceId", deviceId);
        map.put("deviceType", deviceType);
        map.put("deviceModel", deviceModel);
        return map;
    }

    private void loadTimers() {
        NetWorkUtil.instans().requestGetByAsy("device/timer/selectTimerSwitch?", deviceParams(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                if (json.getIntValue("flag") == 1) {
                    post(11, json.getJSONArray("data"));
                } else {
                    post(14, json.getString("msg"));
                }
            }

            @Override
            public void onFail(String message) {
                post(14, message);
            }
        });
    }

    /** Checks the form and sends the new timer; an empty countdown or an unchosen action is refused here. */
    private void addTimer() {
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtil.show(R.string.timer_no_device);
            return;
        }
        JSONObject body = new JSONObject();
        // getCheckedRadioButtonId returns -1 when neither action is checked, so the test below
        // refuses it.
        int cmd = cmdGroup.getCheckedRadioButtonId();
        if (cmd != R.id.rb_timer_on && cmd != R.id.rb_timer_off) {
            ToastUtil.show(R.string.timer_choose_cmd);
            return;
        }
        body.put("cmdType", cmd == R.id.rb_timer_on ? "1" : "0");
        if (modeGroup.getCheckedRadioButtonId() == R.id.rb_timer_countdown) {
            String min = minEt.getText().toString().trim();
            int minutes;
            try {
                // Empty or non-numeric text becomes 0, and so does a number too large for an int.
                // All of these fail the range check. For example, "abc" gives 0 and is refused,
                // and "1441" is refused too.
                minutes = Integer.parseInt(min);
            } catch (NumberFormatException e) {
                minutes = 0;
            }
            if (minutes < 1 || minutes > 1440) {
                ToastUtil.show(R.string.timer_min_range);
                return;
            }
            // For a countdown the body holds cmdType and min, with no time or week.
            body.put("min", String.valueOf(minutes));
        } else {
            // Locale.ROOT keeps the digits ASCII and zero-padded, so 7:05 is sent as "07:05".
            body.put("time", String.format(Locale.ROOT, "%02d:%02d", timePicker.getHour(), timePicker.getMinute()));
            StringBuilder week = new StringBuilder();
            // Box i stands for day i+1. With Monday and Wednesday checked, boxes 1 and 3 give
            // "2,4". With no box checked the week is "", which weekText shows as once.
            for (int i = 0; i < WEEK_BOXES.length; i++) {
                if (((CheckBox) findViewById(WEEK_BOXES[i])).isChecked()) {
                    if (week.length() > 0) {
                        week.append(',');
                    }
                    week.append(i + 1);
                }
            }
            body.put("week", week.toString());
        }
        // The device fields go in params and the timer fields in the JSON body. The map is copied
        // because this call takes Object values.
        HashMap<String, Object> params = new HashMap<>(deviceParams());
        NetWorkUtil.instans().requestPostByAsyBody("device/timer/addTimer?", params, body.toJSONString(), changeCallBack());
    }

    private void switchTimer(String id, boolean open) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        // openFlag "1" arms the timer and "0" pauses it. The row's checkbox state is sent as it
        // stands after the tap.
        map.put("openFlag", open ? "1" : "0");
        NetWorkUtil.instans().requestPostByAsynewApi("device/timer/updateTimer?", map, changeCallBack());
    }

    private void deleteTimer(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        NetWorkUtil.instans().requestPostByAsynewApi("device/timer/deleteTimer?", map, changeCallBack());
    }

    /** A change that succeeded reloads the list; a refusal shows the cloud's text and reloads too. */
    private NetWorkUtil.ReqCallBack changeCallBack() {
        // A new callback is made for each request. A reply with flag 1 posts 13. Any other flag,
        // or a failed request, posts 12 with the message text.
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                post(json.getIntValue("flag") == 1 ? 13 : 12, json.getString("msg"));
            }

            @Override
            public void onFail(String message) {
                post(12, message);
            }
        };
    }

    private void post(int what, Object obj) {
        // Message.obtain takes a message from Android's pool. what carries the reply code and obj
        // carries the array or the text.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        callBackUiThread(msg);
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 11:
                timers.clear();
                // The array is null when the reply has no "data". In that case the list is emptied
                // and the empty text is shown.
                JSONArray data = (JSONArray) msg.obj;
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        timers.add(data.getJSONObject(i));
                    }
                }
                emptyTv.setVisibility(timers.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 12:
                ToastUtil.show((String) msg.obj);
                // Reloading after a refusal puts each row's switch back to the state the cloud
                // holds. Without it, a flipped switch the cloud refused would keep showing the
                // wrong state.
                loadTimers();
                break;
            case 13:
                ToastUtil.show((String) msg.obj);
                loadTimers();
                break;
            case 14:
                // A failed list load only shows the text. The rows already on screen stay as they
                // were.
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /** "周一 周三", "每天" for all seven, "仅一次" for none. */
    private String weekText(String week) {
        if (TextUtils.isEmpty(week)) {
            return getString(R.string.timer_once);
        }
        String[] days = week.split(",");
        // Any seven entries count as every day, without checking which days they are.
        if (days.length == 7) {
            return getString(R.string.timer_every_day);
        }
        StringBuilder sb = new StringBuilder();
        for (String d : days) {
            // Day "1" maps to index 0, which is Sunday. Numbers outside 1 to 7 are skipped. For
            // example, "2,4" gives the Monday and Wednesday names joined by a space.
            int i = Integer.parseInt(d.trim()) - 1;
            if (i >= 0 && i < WEEK_NAMES.length) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(getString(WEEK_NAMES[i]));
            }
        }
        return sb.toString();
    }

    /**
     * The adapter reads the activity's timers list directly. Only callBackUiThread changes that
     * list and then calls notifyDataSetChanged.
     */
    private class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final TextView time;
            final TextView week;
            final TextView cmd;
            final CheckBox open;
            final TextView delete;

            Holder(View v) {
                super(v);
                time = v.findViewById(R.id.tv_timer_time);
                week = v.findViewById(R.id.tv_timer_week);
                cmd = v.findViewById(R.id.tv_timer_cmd);
                open = v.findViewById(R.id.cb_timer_open);
                delete = v.findViewById(R.id.tv_timer_delete);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switcher_timer, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder h, int position) {
            JSONObject t = timers.get(position);
            // The id is captured here so the switch and delete handlers of this row act on this
            // timer, even after the list is reloaded.
            String id = t.getString("id");
            // A row with a non-empty "min" is a countdown: it shows its minutes and "leftMin".
            // Otherwise it is a clock timer, showing "time" and its weekdays.
            if (!TextUtils.isEmpty(t.getString("min"))) {
                h.time.setText(getString(R.string.timer_countdown_min, t.getString("min")));
                h.week.setText(getString(R.string.timer_countdown_left, t.getString("leftMin")));
            } else {
                h.time.setText(t.getString("time"));
                h.week.setText(weekText(t.getString("week")));
            }
            // cmdType "1" shows the on action. Any other value, including a missing one, shows
            // off.
            h.cmd.setText("1".equals(t.getString("cmdType")) ? R.string.timer_cmd_on : R.string.timer_cmd_off);
            // The old listener is removed before setChecked. Otherwise setting the state of a
            // recycled row would fire switchTimer, possibly for the timer the row showed before.
            h.open.setOnCheckedChangeListener(null);
            h.open.setChecked("1".equals(t.getString("openFlag")));
            // The listener is added only after the state is set, so only a user's tap sends
            // updateTimer.
            h.open.setOnCheckedChangeListener((button, checked) -> switchTimer(id, checked));
            h.delete.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    deleteTimer(id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return timers.size();
        }
    }
}
