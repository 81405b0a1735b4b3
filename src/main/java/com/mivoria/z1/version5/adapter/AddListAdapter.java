/*
 * The add-device catalogue: one row per category, its name over a three-column grid of its
 * models, each with its kind's picture and its name (a model not on sale yet, postStatus 0, is
 * drawn faded; the screen says so when it is tapped). A tap on a model tells the listener the
 * category's position and the model's position in it (groupPosition and itemPosition; the code is
 * the model's type code).
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.AllDeviceTypeEntity;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

/**
 * Builds each catalogue row by rebuilding its model grid on every bind, with one freshly inflated
 * cell per model in list order. Each cell's tap handler keeps its model and its index, and reads
 * the row's position only when tapped, so the listener gets current positions even after rows
 * shift. Taps are dropped while no listener is set.
 */
public class AddListAdapter extends RecyclerView.Adapter<AddListAdapter.CategoryHolder> {
    private final Context mContext;
    private final List<AllDeviceTypeEntity.DataBean> mCategories;
    private OnExbandItemClickListener mOnItemClickListener;

    public AddListAdapter(Context context, List<AllDeviceTypeEntity.DataBean> categories) {
        mContext = context;
        mCategories = categories;
    }

    public void setmOnItemClickListener(OnExbandItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(mContext).inflate(R.layout.item_add_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        AllDeviceTypeEntity.DataBean category = mCategories.get(position);
        holder.name.setText(category.getName());
        // Holders are reused across categories, so the cells of the previously bound category must
        // go before this one's are added; otherwise a grid would keep old cells and grow on each
        // rebind.
        holder.models.removeAllViews();
        List<AllDeviceTypeEntity.DataBean.DeviceModelsBean> models = category.getDeviceModels();
        // A category with no model list keeps its name but shows an empty grid.
        if (models == null) {
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            holder.models.addView(modelView(holder, models.get(i), i));
        }
    }

    private View modelView(CategoryHolder holder, AllDeviceTypeEntity.DataBean.DeviceModelsBean model, int index) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_model, holder.models, false);
        // Width 0 with column weight 1 lets GridLayout split the row evenly, so each cell gets the
        // same share whatever the length of its name.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(view.getLayoutParams());
        params.width = 0;
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        view.setLayoutParams(params);
        ImageView icon = view.findViewById(R.id.iv_model_icon);
        // The default picture is set first, then setdeviceIcon is given the model's type code,
        // code and sub-type.
        icon.setImageResource(R.drawable.adddevice_default);
        AddressNameUtil.setdeviceIcon(icon, model.getDeviceTypeCode(), model.getCode(), model.getSubType());
        ((TextView) view.findViewById(R.id.tv_model_name)).setText(model.getName());
        // Only postStatus 0 fades the cell to 0.4; any other status draws it fully.
        view.setAlpha(model.getPostStatus() == 0 ? 0.4f : 1f);
        view.setOnClickListener(v -> {
            // The captured index stays right because the grid is rebuilt on every bind, while the
            // row position is read now since rows may have moved; NO_POSITION means the row is
            // leaving.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at, index, 0, 0, model.getDeviceTypeCode());
            }
        });
        return view;
    }

    @Override
    public int getItemCount() {
        // A null category list gives no rows.
        return mCategories == null ? 0 : mCategories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final GridLayout models;

        CategoryHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_category_name);
            models = view.findViewById(R.id.gl_category_models);
        }
    }
}
