/*
 * The camera channels of the home as a horizontal strip of cards, each with a picture and the
 * channel's name (the home page renames a channel to its room and device). A tap on a card opens
 * the live view of that channel (MediaPlayActivity with its UUID); a channel without a UUID opens
 * nothing. The list is the home page's own, refilled in place.
 */
package com.lorreno.demo.mivoria;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.mediaplay.MediaPlayActivity;
import com.mivoria.z1.R;

import java.util.ArrayList;

public class LechengChannelAdapter extends RecyclerView.Adapter<LechengChannelAdapter.ChannelHolder> {
    private final Context mContext;
    private final ArrayList<ChannelInfo> mChannels;

    public LechengChannelAdapter(Context context, ArrayList<ChannelInfo> channels) {
        mContext = context;
        mChannels = channels;
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lecheng_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        ChannelInfo channel = mChannels.get(position);
        holder.name.setText(TextUtils.isEmpty(channel.getDeviceName()) ? channel.getName() : channel.getDeviceName());
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION || TextUtils.isEmpty(mChannels.get(at).getUuid())) {
                return;
            }
            Intent intent = new Intent(mContext, MediaPlayActivity.class);
            intent.putExtra("UUID", mChannels.get(at).getUuid());
            intent.putExtra("TYPE", 1);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mChannels == null ? 0 : mChannels.size();
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ChannelHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_channel_name);
        }
    }
}
