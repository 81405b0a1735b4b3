/*
 * Lists the user's houses for the move screen, one row each with the house's name. A tap marks
 * that row as the chosen house (a check shows on it alone) and reports its position.
 */
package com.mivoria.z1.homemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;

import java.util.List;

public class HomeMoveAdapter extends RecyclerView.Adapter<HomeMoveAdapter.HomeViewHolder> {
    private final Context mContext;
    private final List<HomeListEntity.DataBean> mHomeList;
    private OnRecyclerClickListener mOnItemClickListener;
    /** The chosen row, -1 for none. */
    private int selected = -1;

    public HomeMoveAdapter(Context context, List<HomeListEntity.DataBean> homeList) {
        this.mContext = context;
        this.mHomeList = homeList;
    }

    public void setmOnItemClickListener(OnRecyclerClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /** Clears the chosen row, for a list that is filled again. */
    public void clearSelected() {
        selected = -1;
    }

    @NonNull
    @Override
    public HomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_move, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeViewHolder holder, int position) {
        holder.homeNameTv.setText(mHomeList.get(position).getName());
        holder.checkIv.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            selected = at;
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHomeList.size();
    }

    static class HomeViewHolder extends RecyclerView.ViewHolder {
        final TextView homeNameTv;
        final ImageView checkIv;

        HomeViewHolder(View itemView) {
            super(itemView);
            homeNameTv = itemView.findViewById(R.id.tv_home_name);
            checkIv = itemView.findViewById(R.id.iv_home_check);
        }
    }
}
