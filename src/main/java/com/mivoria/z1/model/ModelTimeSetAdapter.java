/*
 * Rows of ModelTimeSetActivity's list: one timed scene-mode entry each, with its HH:mm time, the
 * mode it starts (home, away, sleep or wake-up), whether it runs once or on which weekdays, and a
 * switch. Flipping the switch reports the row's position with the new state as the action code
 * (1 on, 0 off); a tap on the rest of the row is left to the list's own row listener.
 */
package com.mivoria.z1.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.listener.OnRecyclerItemClickListener;

import java.util.List;

public class ModelTimeSetAdapter extends RecyclerView.Adapter<ModelTimeSetAdapter.TimeHolder> {
    /**
     * Mode names by type, index 0 being type 1.
     */
    private static final int[] MODEL_NAMES = {R.string.model_select_home,
            R.string.model_select_away, R.string.model_select_sleep, R.string.model_select_wake};
    private static final int[] DAY_NAMES = {R.string.repeat_week_1, R.string.repeat_week_2,
            R.string.repeat_week_3, R.string.repeat_week_4, R.string.repeat_week_5,
            R.string.repeat_week_6, R.string.repeat_week_7};

    private final Context mContext;
    private final List<TimeSetEntity.ObjEntity> mDatas;
    private OnRecyclerItemClickListener mOnItemClickListener;

    public ModelTimeSetAdapter(Context context, List<TimeSetEntity.ObjEntity> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setmOnItemClickListener(OnRecyclerItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public TimeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model_time_set, parent, false);
        return new TimeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TimeHolder holder, int position) {
        TimeSetEntity.ObjEntity entity = mDatas.get(position);
        holder.time.setText(entity.getExecTime());
        holder.model.setText(modelName(entity.getModelType()));
        holder.repeat.setText(repeatName(entity));
        holder.open.setChecked(entity.getOpenFlag() == 1);
        holder.open.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The box has already flipped, so its state is the one asked for.
            int openFlag = holder.open.isChecked() ? 1 : 0;
            mDatas.get(pos).setOpenFlag(openFlag);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, pos, null, openFlag);
            }
        });
    }

    private String modelName(String modelType) {
        try {
            int type = Integer.parseInt(modelType);
            if (type >= 1 && type <= 4) {
                return mContext.getString(MODEL_NAMES[type - 1]);
            }
        } catch (NumberFormatException e) {
            // not a preset
        }
        return modelType == null ? "" : modelType;
    }

    private String repeatName(TimeSetEntity.ObjEntity entity) {
        if (entity.getOnceFlag() != 0) {
            return mContext.getString(R.string.once_time);
        }
        String[] flags = {entity.getWeekNum1(), entity.getWeekNum2(), entity.getWeekNum3(), entity.getWeekNum4(),
                entity.getWeekNum5(), entity.getWeekNum6(), entity.getWeekNum7()};
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ("1".equals(flags[i])) {
                if (name.length() > 0) {
                    name.append(" ");
                }
                name.append(mContext.getString(DAY_NAMES[i]));
            }
        }
        return name.toString();
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class TimeHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView model;
        final TextView repeat;
        final CheckBox open;

        TimeHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_time_exec);
            model = itemView.findViewById(R.id.tv_time_model);
            repeat = itemView.findViewById(R.id.tv_time_repeat);
            open = itemView.findViewById(R.id.cb_time_open);
        }
    }
}
