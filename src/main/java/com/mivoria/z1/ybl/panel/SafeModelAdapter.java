/*
 * Shows a house's scene modes, one row each with the mode's name, and ticks the chosen one: the
 * row at the chosen position, or the row whose mode id is the chosen id (so a caller can mark the
 * mode it already uses before it knows the row). A position of 100 or more with an empty id
 * ticks no row. The list is the caller's own: the caller refills it and calls
 * notifyDataSetChanged; row taps reach the caller through its RecyclerView's item listener.
 */
package com.mivoria.z1.ybl.panel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;

import java.util.List;

public class SafeModelAdapter extends RecyclerView.Adapter<SafeModelAdapter.ModelViewHolder> {
    private final List<TimeSetEntity.DataBean> mDatas;
    private final Context mContext;
    private int selectPosition;
    private String selectModelId;

    public SafeModelAdapter(List<TimeSetEntity.DataBean> datas, Context context, int selectPosition, String selectModelId) {
        this.mDatas = datas;
        this.mContext = context;
        this.selectPosition = selectPosition;
        this.selectModelId = selectModelId;
    }

    /**
     * Chooses the row to tick; the caller then calls notifyDataSetChanged.
     */
    public void setIsShowSelcet(int position, String modelId) {
        this.selectPosition = position;
        this.selectModelId = modelId;
    }

    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_safe_model, parent, false);
        return new ModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModelViewHolder holder, int position) {
        TimeSetEntity.DataBean bean = mDatas.get(position);
        String name = TextUtils.isEmpty(bean.getModelName()) ? bean.getName() : bean.getModelName();
        holder.nameTv.setText(name);
        boolean chosen = position == selectPosition
                || (!TextUtils.isEmpty(selectModelId) && selectModelId.equals(bean.getModelId()));
        holder.checkIv.setVisibility(chosen ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class ModelViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final ImageView checkIv;

        ModelViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_model_name);
            checkIv = itemView.findViewById(R.id.iv_model_check);
        }
    }
}
