/*
 * Shows a safety log one day a row: the day (yyyy-MM-dd and its weekday) over that day's entries,
 * each with its time (HH:mm), the device that raised it and what happened. It renders the
 * caller's own list of day lists, so the caller changes that list in place and notifies.
 */
package com.mivoria.z1.fragment.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.SafeLogEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SafeLogAdapter extends RecyclerView.Adapter<SafeLogAdapter.DayHolder> {
    /**
     * Ordered Sunday first, so that Calendar.DAY_OF_WEEK minus one (Sunday 1 to Saturday 7)
     * indexes it directly.
     */
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final Context mContext;
    /**
     * Held by reference, not copied: each inner list is one day's entries, and the caller edits
     * this list and notifies.
     */
    private final List<List<SafeLogEntity.DataBean>> mDays;

    public SafeLogAdapter(Context context, List<List<SafeLogEntity.DataBean>> days) {
        mContext = context;
        mDays = days;
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(mContext).inflate(R.layout.item_safe_log_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        List<SafeLogEntity.DataBean> day = mDays.get(position);
        // Holders are recycled, so the previous day's entry rows must be removed first, or rows of
        // other days would pile up under this title.
        holder.entries.removeAllViews();
        // A null or empty day still takes a row but shows a blank title and no entries.
        if (day == null || day.isEmpty()) {
            holder.day.setText("");
            return;
        }
        // The title comes from the first entry alone, so every entry of a day list is taken to
        // share its date.
        holder.day.setText(dayTitle(day.get(0).getCreateDate()));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (SafeLogEntity.DataBean bean : day) {
            View row = inflater.inflate(R.layout.item_safe_log_entry, holder.entries, false);
            // The time is characters 11 to 16 of a date such as "2024-05-03 08:15:00", giving
            // "08:15"; a null date becomes "" and a date shorter than 16 characters is shown
            // whole.
            String date = bean.getCreateDate() == null ? "" : bean.getCreateDate();
            ((TextView) row.findViewById(R.id.tv_log_time)).setText(date.length() >= 16 ? date.substring(11, 16) : date);
            // The device name ends in a space before the content, e.g. "Door " + "opened"; with no
            // name, only the content is shown.
            String device = TextUtils.isEmpty(bean.getDeviceName()) ? "" : bean.getDeviceName() + " ";
            ((TextView) row.findViewById(R.id.tv_log_content)).setText(device + (bean.getContent() == null ? "" : bean.getContent()));
            holder.entries.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return mDays == null ? 0 : mDays.size();
    }

    /** "2024-05-03 ..." -> "2024-05-03 星期五"; a date that can't be read is shown as it is. */
    private static String dayTitle(String createDate) {
        // A date too short to hold yyyy-MM-dd is returned unchanged, with null turned into "".
        if (createDate == null || createDate.length() < 10) {
            return createDate == null ? "" : createDate;
        }
        String day = createDate.substring(0, 10);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day));
            // For example, 2024-05-03 parses to a Friday, DAY_OF_WEEK 6, which picks WEEK[5].
            return day + " " + WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            // When the first ten characters don't parse, they are shown without a weekday.
            return day;
        }
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView day;
        final LinearLayout entries;

        DayHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.tv_log_day);
            entries = itemView.findViewById(R.id.ll_log_entries);
        }
    }
}
