/*
 * Lists the user's houses, each with its safety SMS switch ticked when safeSmsSwitch is 1. A tap
 * on a row goes to the item click listener, which flips the house's flag in the shared list; the
 * row is then drawn again so that its switch shows the new value.
 */
package com.mivoria.z1.fragment.person.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.MessageManageEntity;
import com.mivoria.z1.listener.OnRecyclerClickListener;

import java.util.List;

/**
 * Keeps the caller's list itself, not a copy, so a change made to a house in that list shows the
 * next time its row is bound. Binding reads each house's name and switch value. A tap on a row
 * calls the listener first and only then rebinds that row, so the box shows whatever the listener
 * left in the house.
 */
public class MessageManageAdapter extends RecyclerView.Adapter<MessageManageAdapter.HouseHolder> {
    private final Context mContext;
    private final List<MessageManageEntity.DataBean> mHouses;
    private OnRecyclerClickListener mOnItemClickListener;

    public MessageManageAdapter(Context context, List<MessageManageEntity.DataBean> houses) {
        mContext = context;
        mHouses = houses;
    }

    /**
     * The listener is read at tap time, so one set or replaced later applies to rows already
     * shown; with none set, a tap still redraws the row.
     */
    public void setmOnItemClickListener(OnRecyclerClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public HouseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HouseHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final HouseHolder holder, int position) {
        MessageManageEntity.DataBean house = mHouses.get(position);
        holder.name.setText(house.getName());
        // Only the value 1 ticks the box; 0 or any other value leaves it clear.
        holder.smsSwitch.setChecked(house.getSafeSmsSwitch() == 1);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time because the one given to onBindViewHolder
                // can go stale after rows are added or removed; NO_POSITION means the row is being
                // removed or is not laid out yet.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, at);
                }
                notifyItemChanged(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHouses == null ? 0 : mHouses.size();
    }

    static class HouseHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox smsSwitch;

        HouseHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_house_name);
            smsSwitch = itemView.findViewById(R.id.cb_sms_switch);
        }
    }
}
