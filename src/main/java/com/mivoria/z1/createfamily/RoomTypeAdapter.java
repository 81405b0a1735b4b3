/*
 * Feeds a grid of rooms (HouseEntity.DataBean, shown by their addressTypeName): a room that the
 * screen marks (picked) is drawn in the app's blue with white text, the others grey. A tap is
 * reported to the listener with the room's position in the list.
 */
package com.mivoria.z1.createfamily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.listener.OnRecyclerClickListener;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomTypeAdapter extends RecyclerView.Adapter<RoomTypeAdapter.RoomViewHolder> {

    /** Tells whether a room is shown picked. */
    public interface Marked {
        boolean isMarked(HouseEntity.DataBean room);
    }

    private final Context mContext;
    private final List<HouseEntity.DataBean> mRooms;
    private final Marked mMarked;
    private final OnRecyclerClickListener mListener;

    public RoomTypeAdapter(Context context, List<HouseEntity.DataBean> rooms, Marked marked,
                           OnRecyclerClickListener listener) {
        this.mContext = context;
        this.mRooms = rooms;
        this.mMarked = marked;
        this.mListener = listener;
    }

    /**
     * The room types a house can have (AddressNameUtil's table, "1" 客厅 to "11" 其他), as rooms
     * without a floor.
     */
    public static List<HouseEntity.DataBean> roomTypes() {
        List<HouseEntity.DataBean> rooms = new ArrayList<>();
        for (String id : AddressNameUtil.getRoomTypeIds()) {
            HouseEntity.DataBean room = new HouseEntity.DataBean();
            room.setAddressTypeCode(id);
            room.setAddressTypeName(AddressNameUtil.getAddressName(id));
            rooms.add(room);
        }
        return rooms;
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_type, parent, false);
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
        HouseEntity.DataBean room = mRooms.get(position);
        boolean marked = mMarked.isMarked(room);
        holder.nameTv.setText(room.getAddressTypeName());
        holder.nameTv.setSelected(marked);
        holder.nameTv.setBackgroundResource(marked ? R.color.z1_398dee : R.color.z1_f0f0fa);
        holder.nameTv.setTextColor(mContext.getResources().getColor(marked ? R.color.z1_ffffff : R.color.z1_333333));
        holder.nameTv.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                mListener.onClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRooms.size();
    }

    static class RoomViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        RoomViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_room_name);
        }
    }
}
