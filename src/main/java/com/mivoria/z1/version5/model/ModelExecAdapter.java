/*
 * The grid inside a scene-mode card (ModelAdapter): one cell per device group the mode runs
 * (its name, else its gateway's name), then a cell that adds one. A tap on a group's cell reports type
 * 0 (run the mode on that group), a tap on its "more" mark type 1 (the group's menu), each with
 * the group's index; the add cell reports type 100 with the index past the last group.
 */
package com.mivoria.z1.version5.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.NewSceneEntity;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;

import java.util.List;

public class ModelExecAdapter extends RecyclerView.Adapter<ModelExecAdapter.ExecHolder> {
    private final Context mContext;
    private final List<NewSceneEntity.DataBean.ModeExecsBean> mExecs;
    private OnRecyclerTypeClickListener mOnItemClickListener;

    public ModelExecAdapter(Context context, List<NewSceneEntity.DataBean.ModeExecsBean> execs) {
        mContext = context;
        mExecs = execs;
    }

    public void setmOnItemClickListener(OnRecyclerTypeClickListener listener) {
        mOnItemClickListener = listener;
    }

    private int execCount() {
        return mExecs == null ? 0 : mExecs.size();
    }

    @NonNull
    @Override
    public ExecHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model_exec, parent, false);
        return new ExecHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExecHolder holder, final int position) {
        if (position == execCount()) {
            holder.name.setText(mContext.getString(R.string.scene_model_add_exec));
            holder.more.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> report(v, position, 100));
            return;
        }
        NewSceneEntity.DataBean.ModeExecsBean exec = mExecs.get(position);
        holder.name.setText(TextUtils.isEmpty(exec.getGroupName()) ? exec.getZiName() : exec.getGroupName());
        holder.more.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(v -> report(v, position, 0));
        holder.more.setOnClickListener(v -> report(v, position, 1));
    }

    private void report(View v, int index, int type) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(v, index, type);
        }
    }

    @Override
    public int getItemCount() {
        return execCount() + 1;
    }

    static class ExecHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView more;

        ExecHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_exec_name);
            more = itemView.findViewById(R.id.tv_exec_more);
        }
    }
}
