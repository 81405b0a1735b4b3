/*
 * Binds the current home's custom scene modes (SceneFragment's list) to rows: the mode's icon
 * (the installed theme's icon for its type, else its own, else the custom-mode icon), its name,
 * and its run time with the repeat days when it has one. The start label reports type 0 and a
 * tap on the rest of the row type 1, each with the row's position; a long press hands the row's
 * holder on, so that the list can start dragging it.
 */
package com.mivoria.z1.version5.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class ModelNewAdapter extends RecyclerView.Adapter<ModelNewAdapter.ModelHolder> {
    private static final int[] DAY_NAMES = {R.string.repeat_week_1, R.string.repeat_week_2,
            R.string.repeat_week_3, R.string.repeat_week_4, R.string.repeat_week_5,
            R.string.repeat_week_6, R.string.repeat_week_7};

    /**
     * The caller's list itself, so that a drag that reorders it shows once the adapter is told.
     */
    private final List<TimeSetEntity.DataBean> mDatas;
    private final Context mContext;
    private OnRecyclerTypeClickListener mOnItemClickListener;

    public ModelNewAdapter(Context context, List<TimeSetEntity.DataBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setmOnItemClickListener(OnRecyclerTypeClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ModelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model_new, parent, false);
        return new ModelHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ModelHolder holder, int position) {
        TimeSetEntity.DataBean bean = mDatas.get(position);
        String url = AddressNameUtil.getThemeIcon(bean.getModelType());
        if (TextUtils.isEmpty(url)) {
            url = bean.getIcon();
        }
        if (TextUtils.isEmpty(url)) {
            holder.icon.setImageResource(R.drawable.icon_scene_custom);
        } else {
            GlideExts.INSTANCE.load(url, holder.icon, R.drawable.icon_scene_custom);
        }
        holder.name.setText(bean.getModelName());
        holder.time.setText(bean.getExecTime() == null ? "" : bean.getExecTime());
        holder.week.setText(TextUtils.isEmpty(bean.getExecTime()) ? "" : repeatName(bean));

        // Positions are read when the tap comes, so that rows moved by a drag report where they
        // are now.
        holder.start.setOnClickListener(v -> click(v, holder, 0));
        holder.itemView.setOnClickListener(v -> click(v, holder, 1));
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onLongClick(holder, pos);
            }
            return true;
        });
    }

    private void click(View v, ModelHolder holder, int type) {
        int pos = holder.getAdapterPosition();
        if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
            mOnItemClickListener.onClick(v, pos, type);
        }
    }

    /**
     * A one-time run (onceFlag not 0) reads as such; otherwise the days flagged "1", Monday first.
     */
    private String repeatName(TimeSetEntity.DataBean bean) {
        if (bean.getOnceFlag() != 0) {
            return mContext.getString(R.string.once_time);
        }
        String[] flags = {bean.getWeekNum1(), bean.getWeekNum2(), bean.getWeekNum3(), bean.getWeekNum4(),
                bean.getWeekNum5(), bean.getWeekNum6(), bean.getWeekNum7()};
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

    static class ModelHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView time;
        final TextView week;
        final TextView start;

        ModelHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_model_type_pic);
            name = itemView.findViewById(R.id.tv_model_name_home);
            time = itemView.findViewById(R.id.tv_once_time_home);
            week = itemView.findViewById(R.id.tv_week_home);
            start = itemView.findViewById(R.id.tv_active_model);
        }
    }
}
