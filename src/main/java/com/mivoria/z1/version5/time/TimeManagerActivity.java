/*
 * The time manager of the person page: the scene modes of the current house (the stored houseId)
 * with the time each runs at, as scene/houseScene/selectModelTime lists them (the house's own
 * modes, isCustom 1) on every resume. A mode with a time shows it, its repeat days and a switch
 * that turns the timing on or off (timeManager/updateSceneTime openFlag, then the list reloads);
 * a mode without one says so. A tap opens TimeSetting5Activity for the mode, to change its time
 * or give it one, with the extras the mode's own screen passes.
 */
package com.mivoria.z1.version5.time;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.homemanage.TimeSetting5Activity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//时间管理
public class TimeManagerActivity extends BaseActivity {
    /**
     * Index 0 to 6 pairs with weekNum1 to weekNum7 in repeatText.
     */
    private static final int[] DAY_NAMES = {R.string.repeat_week_1, R.string.repeat_week_2,
            R.string.repeat_week_3, R.string.repeat_week_4, R.string.repeat_week_5,
            R.string.repeat_week_6, R.string.repeat_week_7};

    /** The house's modes, each with its run time when it has one. */
    private final List<TimeSetEntity.DataBean> modes = new ArrayList<>();
    /** The house's timed entries, for their on/off state. */
    private final List<TimeSetEntity.ObjEntity> timers = new ArrayList<>();
    private ModesAdapter adapter;
    private TextView emptyTv;
    /**
     * houseId is read once from the stored preferences when the screen is created, with "" as the
     * default. All three requests use it.
     */
    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_manager);
        houseId = SharedpreferencesUtil.get("houseId", "");
        TitleView titleView = findViewById(R.id.title_time_manager);
        titleView.setHead(R.string.time_manager_title);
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
        TextView houseTv = findViewById(R.id.tv_my_home);
        // The house name is shown only when the shared home list is loaded and the selected index
        // lies inside it. Otherwise the layout's own text stays.
        if (Constans.getHomeListEntity() != null && Constans.getHomeListEntity().getData() != null
                && Constans.deviceNumListPosition < Constans.getHomeListEntity().getData().size()) {
            houseTv.setText(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getName());
        }
        emptyTv = findViewById(R.id.tv_no_mode);
        ListView listView = findViewById(R.id.lv_time_manager);
        adapter = new ModesAdapter();
        listView.setAdapter(adapter);
        // The row position indexes straight into modes, because the adapter lists modes in the
        // same order.
        listView.setOnItemClickListener((parent, view, position, id) -> openTime(modes.get(position)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, so a time set or changed in TimeSetting5Activity shows
        // on return.
        selectModelTime();
    }

    private void openTime(TimeSetEntity.DataBean mode) {
        int model;
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so either case falls back to model 1.
        try {
            model = Integer.parseInt(mode.getModelType());
        } catch (NumberFormatException e) {
            model = 1;
        }
        Intent intent = new Intent(this, TimeSetting5Activity.class);
        intent.putExtra("model", model);
        intent.putExtra("houseId", houseId);
        // isAdd is true exactly when the mode already has an id. A mode without one gets modelId
        // "" and is identified by nullmodelId, which carries its modelId.
        intent.putExtra("isAdd", !TextUtils.isEmpty(mode.getId()));
        intent.putExtra("modelId", mode.getId() == null ? "" : mode.getId());
        intent.putExtra("nullmodelId", mode.getModelId());
        startActivity(intent);
    }

    /** The house's modes and times: flag 1 goes to 157. */
    private void selectModelTime() {
        HashMap<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        map.put("isCustom", "1");
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/selectModelTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                TimeSetEntity entity = JSON.parseObject(respone, TimeSetEntity.class);
                // Only flag 1 reaches the list. Any other flag, and onFail, leave the rows as they
                // were.
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    // 157 is the only code callBackUiThread handles.
                    msg.what = 157;
                    msg.obj = entity;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /** Turns a timed entry on (1) or off (0); the list reloads either way. */
    private void switchTime(String id, int openFlag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("openFlag", String.valueOf(openFlag));
        map.put("houseId", houseId);
        // Reloading after both success and failure makes a switch the cloud refused snap back to
        // the cloud's state.
        NetWorkUtil.instans().requestPostByAsynewApi("timeManager/updateSceneTime?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                // a refusal's message is shown by NetWorkUtil; the list shows the cloud's state
                selectModelTime();
            }

            @Override
            public void onFail(String message) {
                selectModelTime();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (msg.what == 157) {
            TimeSetEntity entity = (TimeSetEntity) msg.obj;
            // Both lists are emptied before refilling, so a mode or timer the cloud dropped
            // disappears. The empty text follows modes only.
            modes.clear();
            timers.clear();
            if (entity.getData() != null) {
                modes.addAll(entity.getData());
            }
            if (entity.getObj() != null) {
                timers.addAll(entity.getObj());
            }
            adapter.notifyDataSetChanged();
            emptyTv.setVisibility(modes.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This is a linear search for the first timer whose id equals the given id. Timers with a null
     * id are skipped, and null comes back when nothing matches.
     */
    private TimeSetEntity.ObjEntity timerOf(String id) {
        for (TimeSetEntity.ObjEntity timer : timers) {
            if (timer.getId() != null && timer.getId().equals(id)) {
                return timer;
            }
        }
        return null;
    }

    private String repeatText(TimeSetEntity.DataBean mode) {
        // A non-zero onceFlag wins over the weekday flags.
        if (mode.getOnceFlag() != 0) {
            return getString(R.string.once_time);
        }
        String[] flags = {mode.getWeekNum1(), mode.getWeekNum2(), mode.getWeekNum3(), mode.getWeekNum4(),
                mode.getWeekNum5(), mode.getWeekNum6(), mode.getWeekNum7()};
        StringBuilder days = new StringBuilder();
        int count = 0;
        // Each weekday flag equal to "1" adds its name, separated by a space. For example,
        // weekNum1 and weekNum3 give the names at DAY_NAMES[0] and DAY_NAMES[2]. When all seven
        // are set, the every-day text replaces the list, and when none are set the text is "".
        for (int i = 0; i < 7; i++) {
            if ("1".equals(flags[i])) {
                count++;
                days.append(days.length() > 0 ? " " : "").append(getString(DAY_NAMES[i]));
            }
        }
        return count == 7 ? getString(R.string.repeat_every_day) : days.toString();
    }

    private class ModesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return modes.size();
        }

        @Override
        public Object getItem(int position) {
            return modes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old views and listener, so every branch below sets them
            // again. The switch's listener is cleared when there is no timer, so the row cannot
            // act on another mode's entry.
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_time_manager, parent, false);
            TimeSetEntity.DataBean mode = modes.get(position);
            TextView nameTv = row.findViewById(R.id.tv_model_name);
            TextView timeTv = row.findViewById(R.id.tv_model_time);
            CheckBox openCb = row.findViewById(R.id.cb_model_time);
            nameTv.setText(mode.getModelName());
            // A mode counts as timed only when it has an id and a timer with that id is in the
            // list.
            TimeSetEntity.ObjEntity timer = TextUtils.isEmpty(mode.getId()) ? null : timerOf(mode.getId());
            if (timer == null) {
                timeTv.setText(R.string.time_manager_not_set);
                openCb.setVisibility(View.GONE);
                openCb.setOnClickListener(null);
            } else {
                timeTv.setText(mode.getExecTime() + "  " + repeatText(mode));
                openCb.setVisibility(View.VISIBLE);
                openCb.setChecked(timer.getOpenFlag() == 1);
                // A click listener rather than a check-change listener means setChecked above
                // never sends a request. By the time the click arrives the box has already
                // toggled, so unchecked to checked sends openFlag 1.
                openCb.setOnClickListener(v -> switchTime(timer.getId(), openCb.isChecked() ? 1 : 0));
            }
            return row;
        }
    }
}
