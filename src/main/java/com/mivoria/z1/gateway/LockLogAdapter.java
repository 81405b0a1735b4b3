/*
 * A lock's open and close records, one row per calendar day: the day ("yyyy-MM-dd" and its
 * weekday) over the times of that day's records, in the order they came. It renders the list of
 * day groups that the record screen owns and fills in place.
 */
package com.mivoria.z1.gateway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.LockLogEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Renders a lock's records grouped by day. Each position of the outer list is one day: its heading
 * is the date taken from that day's first record plus the weekday, and its body is one inflated
 * line per record showing the time of day. The list is kept by reference, so changes the owner
 * makes to it show at the next bind. A null list counts as empty.
 */
public class LockLogAdapter extends RecyclerView.Adapter<LockLogAdapter.DayHolder> {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final Context mContext;
    private final List<List<LockLogEntity.DataBean.RecordsBean>> mDays;

    public LockLogAdapter(Context context, List<List<LockLogEntity.DataBean.RecordsBean>> days) {
        this.mContext = context;
        this.mDays = days;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lock_log_day, parent, false));
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        List<LockLogEntity.DataBean.RecordsBean> day = mDays.get(position);
        // Holders are reused across days, so the previous day's time lines are cleared first;
        // without this they would pile up under the new heading. A null or empty day shows a blank
        // heading and no lines.
        holder.entries.removeAllViews();
        if (day == null || day.isEmpty()) {
            holder.day.setText("");
            return;
        }
        // The day comes from the first ten characters of the first record's time, its "yyyy-MM-dd"
        // part, and is used as the heading for every record in the group.
        String date = day.get(0).getTime().substring(0, 10);
        holder.day.setText(date + "  " + weekOf(date));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (LockLogEntity.DataBean.RecordsBean record : day) {
            TextView time = (TextView) inflater.inflate(R.layout.item_lock_log_entry, holder.entries, false);
            String t = record.getTime();
            // The time of day after "yyyy-MM-dd ".
            time.setText(t.length() > 11 ? t.substring(11) : t);
            holder.entries.addView(time);
        }
    }

    @Override
    public int getItemCount() {
        return mDays == null ? 0 : mDays.size();
    }

    private static String weekOf(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
            // WEEK: a Wednesday gives 4, which selects WEEK[3]. A date that does not parse gives
            // no weekday.
            return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView day;
        final LinearLayout entries;

        DayHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.tv_lock_log_day);
            entries = itemView.findViewById(R.id.ll_lock_log_entries);
        }
    }
}
