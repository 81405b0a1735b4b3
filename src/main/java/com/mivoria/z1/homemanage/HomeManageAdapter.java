/*
 * The user's homes, one row each: the home's name, a mark on the home the app is showing now (the
 * stored houseId) and one on a home that another user shared with this one (isOwner not 1). A tap
 * on a row tells the listener its position. The list is the screen's own, refilled in place.
 */
package com.mivoria.z1.homemanage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.List;

public class HomeManageAdapter extends RecyclerView.Adapter<HomeManageAdapter.HomeHolder> {
    private final Context mContext;
    private final List<HomeListEntity.DataBean> mHomes;
    private OnRecyclerClickListener mOnItemClickListener;

    public HomeManageAdapter(Context context, List<HomeListEntity.DataBean> homes) {
        mContext = context;
        mHomes = homes;
    }

    public void setmOnItemClickListener(OnRecyclerClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, int position) {
        HomeListEntity.DataBean home = mHomes.get(position);
        holder.name.setText(home.getName());
        String now = SharedpreferencesUtil.get("houseId", "");
        holder.now.setVisibility(!TextUtils.isEmpty(now) && now.equals(home.getId()) ? View.VISIBLE : View.GONE);
        holder.shared.setVisibility(home.getIsOwner() == 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHomes == null ? 0 : mHomes.size();
    }

    static class HomeHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView now;
        final TextView shared;

        HomeHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_home_name);
            now = view.findViewById(R.id.tv_home_now);
            shared = view.findViewById(R.id.tv_home_shared);
        }
    }
}
