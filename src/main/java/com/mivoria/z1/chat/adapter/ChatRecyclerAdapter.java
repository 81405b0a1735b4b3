package com.mivoria.z1.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivoria.z1.R;
import com.mivoria.z1.chat.db.ChatMessageBean;
import com.mivoria.z1.chat.widget.MediaManager;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the chat page, oldest at the top: a line of type 1 on the right with the user's
 * picture, any other on the left with the sender's picture and name. A line whose exceptionType
 * is not 0 (an exchange that failed) is drawn red. The time shows above a line when it differs
 * from the line before. A picture line shows the picture; a voice line shows its length and plays
 * through MediaManager when tapped (a second tap stops it). setData replaces the rows,
 * addData(line) adds a new line at the bottom, addData(lines) puts an older page above the rows.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.ChatHolder> {
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_USER = 1;

    private final Context mContext;
    private final List<ChatMessageBean> mDatas = new ArrayList<>();
    /** The line whose voice is playing, or null. */
    private ChatMessageBean playing;

    public ChatRecyclerAdapter(Context context, List<ChatMessageBean> datas) {
        mContext = context;
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /** The rows become these lines. */
    public void setData(List<ChatMessageBean> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /** A new line at the bottom. */
    public void addData(ChatMessageBean bean) {
        mDatas.add(bean);
        notifyItemInserted(mDatas.size() - 1);
        if (mDatas.size() > 1) {
            notifyItemChanged(mDatas.size() - 2);
        }
    }

    /** An older page of lines above the rows. */
    public void addData(List<ChatMessageBean> older) {
        if (older == null || older.isEmpty()) {
            return;
        }
        mDatas.addAll(0, older);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getType() == TYPE_USER ? TYPE_USER : TYPE_OTHER;
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_USER ? R.layout.item_chat_user : R.layout.item_chat_other;
        return new ChatHolder(LayoutInflater.from(mContext == null ? parent.getContext() : mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        ChatMessageBean bean = mDatas.get(position);
        boolean mine = bean.getType() == TYPE_USER;
        String time = bean.getTime();
        boolean sameTime = position > 0 && TextUtils.equals(time, mDatas.get(position - 1).getTime());
        holder.time.setText(time);
        holder.time.setVisibility(TextUtils.isEmpty(time) || sameTime ? View.GONE : View.VISIBLE);

        String icon = mine ? SharedpreferencesUtil.get("usericon", "") : bean.getImageIconUrl();
        if (TextUtils.isEmpty(icon)) {
            Glide.with(holder.icon.getContext()).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.icon_headportrait);
        } else {
            GlideExts.INSTANCE.loadCircleCrop(icon, holder.icon);
        }
        if (holder.name != null) {
            holder.name.setText(bean.getUserName());
            holder.name.setVisibility(TextUtils.isEmpty(bean.getUserName()) ? View.GONE : View.VISIBLE);
        }

        boolean failed = bean.getExceptionType() != 0;
        if (mine) {
            holder.content.setBackgroundResource(failed ? R.drawable.rectangle_red_right : R.drawable.rectangle_normal_right);
        } else {
            holder.content.setBackgroundResource(failed ? R.drawable.rectangle_red_left : R.drawable.rectangle_normal_left);
        }
        String voice = !TextUtils.isEmpty(bean.getUserVoiceUrl()) ? bean.getUserVoiceUrl() : bean.getUserVoicePath();
        if (!TextUtils.isEmpty(voice)) {
            holder.content.setText(holder.itemView.getContext().getString(
                    bean == playing ? R.string.chat_voice_playing : R.string.chat_voice_length, Math.round(bean.getUserVoiceTime())));
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setOnClickListener(v -> playVoice(bean, voice));
        } else {
            holder.content.setText(bean.getUserContent());
            holder.content.setVisibility(TextUtils.isEmpty(bean.getUserContent()) ? View.GONE : View.VISIBLE);
            holder.content.setOnClickListener(null);
        }
        String picture = !TextUtils.isEmpty(bean.getImageUrl()) ? bean.getImageUrl() : bean.getImageLocal();
        if (TextUtils.isEmpty(picture)) {
            holder.picture.setVisibility(View.GONE);
        } else {
            holder.picture.setVisibility(View.VISIBLE);
            Glide.with(holder.picture.getContext()).load(picture).into(holder.picture);
        }
    }

    private void playVoice(ChatMessageBean bean, String voice) {
        ChatMessageBean was = playing;
        MediaManager.pause();
        playing = null;
        if (was != null) {
            notifyRow(was);
        }
        if (was == bean) {
            return;
        }
        playing = bean;
        notifyRow(bean);
        MediaManager.playSound(voice, mp -> {
            if (playing == bean) {
                playing = null;
                notifyRow(bean);
            }
        });
    }

    private void notifyRow(ChatMessageBean bean) {
        int at = mDatas.indexOf(bean);
        if (at >= 0) {
            notifyItemChanged(at);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final ImageView icon;
        final TextView name;
        final TextView content;
        final ImageView picture;

        ChatHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_chat_time);
            icon = view.findViewById(R.id.iv_chat_icon);
            name = view.findViewById(R.id.tv_chat_name);
            content = view.findViewById(R.id.tv_chat_content);
            picture = view.findViewById(R.id.iv_chat_picture);
        }
    }
}
