/*
 * The security alarm popup over the main screen: the alarms just received (safety log entries),
 * one group per day, newest first as they came, with an alert icon for smoke, gas and water
 * alarms. MainActivity4 makes it with the activity and the list of new entries and shows it; when
 * more alarms arrive it closes this one (eixtDioalog) and shows a new one. The close button
 * dismisses it. FullDialogActivity is the same popup as a screen, for when another screen is in
 * front.
 */
package com.mivoria.z1.devicea2.safedevice.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.SafeLogEntity;
import com.mivoria.z1.fragment.message.SafeLogAdapter;
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;
import com.mivoria.z1.view.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FullDialogFragment extends DialogFragment {
    private static final String ALARMS = "addBeans";

    /** The alarms shown, as they came. */
    private List<SafeLogEntity.DataBean> alarms = new ArrayList<>();

    public FullDialogFragment() {
    }

    /** The popup for these new alarms (a list of SafeLogEntity.DataBean). */
    @SuppressWarnings("unchecked")
    public FullDialogFragment(Activity activity, List alarms) {
        if (alarms != null) {
            this.alarms = new ArrayList<>((List<SafeLogEntity.DataBean>) alarms);
        }
        Bundle args = new Bundle();
        args.putSerializable(ALARMS, (Serializable) this.alarms);
        setArguments(args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        if (getArguments() != null && getArguments().getSerializable(ALARMS) != null) {
            alarms = (List<SafeLogEntity.DataBean>) getArguments().getSerializable(ALARMS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_dialog, container, false);
        ImageView alertIv = view.findViewById(R.id.iv_alert_color);
        for (SafeLogEntity.DataBean alarm : alarms) {
            String type = alarm.getDeviceType();
            if ("014".equals(type) || "015".equals(type) || "016".equals(type)) {
                alertIv.setImageResource(R.drawable.icon_popup_alert);
            }
        }
        LoadMoreRecyclerView list = view.findViewById(R.id.log_recyclerview);
        list.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getContext()));
        list.setAdapter(new SafeLogAdapter(getContext(), byDay(alarms)));
        view.findViewById(R.id.dialog_cancel_ok).setOnClickListener(v -> eixtDioalog());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Runs of entries of the same day (the first ten characters of createDate), in order. */
    private static List<List<SafeLogEntity.DataBean>> byDay(List<SafeLogEntity.DataBean> alarms) {
        List<List<SafeLogEntity.DataBean>> days = new ArrayList<>();
        String day = null;
        for (SafeLogEntity.DataBean alarm : alarms) {
            String date = alarm.getCreateDate() == null ? "" : alarm.getCreateDate();
            String thisDay = date.length() >= 10 ? date.substring(0, 10) : date;
            if (!thisDay.equals(day)) {
                days.add(new ArrayList<>());
                day = thisDay;
            }
            days.get(days.size() - 1).add(alarm);
        }
        return days;
    }

    /** Closes the popup, even after the activity has saved its state. */
    public void eixtDioalog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
