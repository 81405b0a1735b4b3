/*
 * Rows of ElectricQuantityActivity's monthly list: one row per month that the plug reported
 * (subset/plug/electricQuantity's status), showing the month's name and its use in kWh. A tap on a
 * row tells the OnExbandItemClickListener the row's position as groupPosition (itemPosition -1,
 * the rows have no children) and the month's name as code, which the month screen puts before
 * its total.
 */
package com.mivoria.z1.wifi.switcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.ElectricQuantityEntity;
import com.mivoria.z1.listener.OnExbandItemClickListener;

import java.util.List;

public class ElectricAllAdapter extends RecyclerView.Adapter<ElectricAllAdapter.MonthViewHolder> {
    private final Context mContext;
    private final List<ElectricQuantityEntity.DataBean.StatusBean> mDatas;
    private OnExbandItemClickListener mOnItemClickListener;

    public ElectricAllAdapter(Context context, List<ElectricQuantityEntity.DataBean.StatusBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public void setmOnItemClickListener(OnExbandItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The month a date names, e.g. "2024-05" or "05" gives "5月"; a date that ends in no month
     * number is shown as it is.
     */
    static String monthName(String date) {
        if (date == null) {
            return "";
        }
        String month = date.substring(date.lastIndexOf('-') + 1);
        if (month.matches("\\d{1,2}")) {
            return Integer.parseInt(month) + "月";
        }
        return date;
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_electric_month, parent, false);
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        final ElectricQuantityEntity.DataBean.StatusBean month = mDatas.get(position);
        final String name = monthName(month.getDate());
        holder.name.setText(name);
        holder.value.setText(month.getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, holder.getAdapterPosition(), -1, 0, 0, name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class MonthViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;

        MonthViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_month_name);
            value = itemView.findViewById(R.id.tv_month_value);
        }
    }
}
