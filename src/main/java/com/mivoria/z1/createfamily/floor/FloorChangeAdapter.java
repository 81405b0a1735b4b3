/*
 * A RecyclerView adapter that lists a house's floors from highest to lowest, followed by one extra
 * row for room or area management. The constructor splits the floor string, reverses it and
 * chooses the highlighted floor from SharedPreferences or the top floor. Rows read the current
 * home from Constans.getHomeListEntity() at index Constans.deviceNumListPosition. A floor click
 * reports the floor name to the listener, and the last row starts the room setup screen before
 * reporting a fixed text.
 */
package com.mivoria.z1.createfamily.floor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.createfamily.ChooseRoomTypeActivity;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class FloorChangeAdapter extends RecyclerView.Adapter<FloorChangeAdapter.MessageViewHolder> {
    private List<String> mStringList = new ArrayList<>();
    private List<String> mImgList = new ArrayList<>();
    private Context mContext;
    private onItemClickListener onItemClickListener;
    /**
     * Floor label to highlight; nothing in this adapter changes it after construction, so the
     * caller must rebuild or reset the adapter to move the highlight.
     */
    private String nowSeleteName = "";


    public FloorChangeAdapter(Context mContext, String floorListStr) {
        this.mContext = mContext;

        List<String> floorList = Arrays.asList((floorListStr == null ? "" : floorListStr).split(","));
        // Splitting an empty string gives one empty element, so an empty or missing floor string
        // leaves the list empty and only the management row is shown.
        if (floorList.size() == 1 && TextUtils.isEmpty(floorList.get(0))) {
            return;
        }
        // show the floors from top to bottom
        for (int i1 = floorList.size() - 1; i1 >= 0; i1--) {
            mStringList.add(floorList.get(i1));
        }
        // A floor saved under the current home's id wins; otherwise the first entry, which is the
        // top floor after the reversal, is highlighted.
        if (Constans.getHomeListEntity() != null && mStringList.size() != 0) {
            if (!TextUtils.isEmpty(SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), ""))) {
                nowSeleteName = SharedpreferencesUtil.get(Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getId(), "");

            } else {
                nowSeleteName = mStringList.get(0);

            }

        }

    }

    public void setOnItemClickListener(FloorChangeAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public FloorChangeAdapter.MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_floor_change, viewGroup, false);
        return new MessageViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(FloorChangeAdapter.MessageViewHolder holder, int i) {
        holder.setViews(holder, i);

    }

    @Override
    public int getItemCount() {
        // The extra position is the management row after all floors.
        return mStringList != null ? mStringList.size() + 1 : 1;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView itemTextView;
        ImageView title_img;
        TextView tv_bottom;
        LinearLayout ll_top;

        public MessageViewHolder(View itemView) {
            super(itemView);
            title_img = itemView.findViewById(R.id.title_img);
            itemTextView = itemView.findViewById(R.id.tv_ranking_title_item);
            tv_bottom = itemView.findViewById(R.id.tv_bottom);
            ll_top = itemView.findViewById(R.id.ll_top);
        }

        /**
         * Requires the home list entity to be loaded, because homeList is read for every row,
         * including floor rows.
         */
        public void setViews(RecyclerView.ViewHolder holder, int position) {
            List<HomeListEntity.DataBean> homeList = Constans.getHomeListEntity().getData();
            if (position < mStringList.size()) {
                itemTextView.setText(mStringList.get(position) + "层");
                title_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_floor));

                // Compares raw floor strings, so the saved value must match the floor text
                // exactly, without the "层" suffix.
                if (mStringList.get(position).equals(nowSeleteName)) {
                    itemTextView.setTextColor(mContext.getResources().getColor(R.color.z1_398dee));
                    tv_bottom.setVisibility(View.VISIBLE);
                } else {
                    itemTextView.setTextColor(mContext.getResources().getColor(R.color.z1_333333));
                    tv_bottom.setVisibility(View.GONE);
                }
            } else {
                // the last item opens room management
                if (Constans.getHomeListEntity() != null && (homeList.get(Constans.deviceNumListPosition).getHouseCategory() == 3 || homeList.get(Constans.deviceNumListPosition).getHouseCategory() == 5)) {
                    // Houses of category 3 or 5 get the area label; every other category gets the
                    // room-management label.
                    itemTextView.setText("区域管理");
                } else {
                    itemTextView.setText("房间管理");
                }
                title_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_room_setup));

            }
            ll_top.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Floor rows only notify the listener; the last row starts the setup screen.
                    if (position < mStringList.size()) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(mStringList.get(position));
                        }
                    } else {

                        Intent intent = null;
                        // A home with no floor list goes to ChooseRoomTypeActivity with its
                        // category; otherwise ChooseFloorRoomActivity receives its floors and
                        // category "2".
                        if (TextUtils.isEmpty(homeList.get(Constans.deviceNumListPosition).getFloorList())) {
                            intent = new Intent(mContext, ChooseRoomTypeActivity.class);
                            intent.putExtra("houseCategory", homeList.get(Constans.deviceNumListPosition).getHouseCategory());
                        } else {
                            intent = new Intent(mContext, ChooseFloorRoomActivity.class);
                            intent.putExtra("floorList", homeList.get(Constans.deviceNumListPosition).getFloorList());
                            intent.putExtra("houseCategory", "2");
                        }
                        intent.putExtra("houseTypeCode", homeList.get(Constans.deviceNumListPosition).getHouseTypeCode());
                        if (homeList.get(Constans.deviceNumListPosition).getHouseCategory() == 3 || homeList.get(Constans.deviceNumListPosition).getHouseCategory() == 5) {
                            intent.putExtra("houseTypeName", "办公区域");
                        } else {
                            intent.putExtra("houseTypeName", "房间设置");
                        }
                        intent.putExtra("houseName", Constans.getHomeListEntity().getData().get(Constans.deviceNumListPosition).getName());
                        intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""));
                        // Required because the activity is started from the application context
                        // rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.getApplicationContext().startActivity(intent);

                        if (onItemClickListener != null) {
                            // Fired after the navigation starts, with a fixed label instead of a
                            // floor name.
                            onItemClickListener.onItemClick("其他房间");
                        }
                    }
                }
            });

        }
    }


    /**
     * Callback for row clicks: it receives a floor string or, for the management row, a fixed
     * label.
     */
    public interface onItemClickListener {
        void onItemClick(String addRoomText);
    }

}
