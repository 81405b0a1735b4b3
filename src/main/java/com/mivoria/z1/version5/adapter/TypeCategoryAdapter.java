/*
 * The home page's scene modes as a grid of shortcuts, one cell per mode of the caller's list: the
 * mode's picture (the installed theme's for its code, else its own) over its name. A tap tells the
 * listener the mode's position, and the home page runs that mode.
 */
package com.mivoria.z1.version5.adapter;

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
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class TypeCategoryAdapter extends RecyclerView.Adapter<TypeCategoryAdapter.CategoryHolder> {
    private final Context mContext;
    private final List<TimeSetEntity.DataBean> mModes;
    private OnRecyclerClickListener mOnItemClickListener;

    public TypeCategoryAdapter(Context context, List<TimeSetEntity.DataBean> modes) {
        mContext = context;
        mModes = modes;
    }

    public void setmOnItemClickListener(OnRecyclerClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(mContext).inflate(R.layout.item_type_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        TimeSetEntity.DataBean mode = mModes.get(position);
        // The mode name is preferred, and the plain name is used when the mode name is null or
        // empty.
        holder.name.setText(TextUtils.isEmpty(mode.getModelName()) ? mode.getName() : mode.getModelName());
        // A picture from the installed theme for this code wins. An empty result means the theme
        // has none, so the mode's own icon is tried next.
        String url = AddressNameUtil.getThemeIcon(mode.getCode());
        if (url.isEmpty()) {
            url = mode.getIcon();
        }
        // With no URL at all, the built-in custom-scene picture is set directly. This also
        // replaces any picture a recycled cell still shows from an earlier mode. The same drawable
        // is the placeholder while Glide loads.
        if (TextUtils.isEmpty(url)) {
            holder.icon.setImageResource(R.drawable.icon_scene_custom);
        } else {
            GlideExts.INSTANCE.load(url, holder.icon, R.drawable.icon_scene_custom);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a cell that has moved reports its current
            // index. A NO_POSITION tap is dropped.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return mModes == null ? 0 : mModes.size();
    }

    /**
     * Looks up the picture and label views once for each inflated cell, so binding does not search
     * the layout again.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        CategoryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_category_icon);
            name = view.findViewById(R.id.tv_category_name);
        }
    }
}
