/*
 * The keys of an RGB light strip's remote as a grid of buttons, chosen by the remote's model: model
 * "1" has the small remote (a power key that toggles, brightness, the colours and four effects);
 * any other model the large one (separate on and off keys, brightness, each colour channel up and
 * down, more colours, effects, speed and six DIY keys). A tap tells the listener the key's name
 * (power, red, jump3...), which the screen sends or learns. While learning (isLearn) the keys are
 * drawn in the app's blue.
 */
package com.mivoria.z1.version5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.listener.OnRecyclerNameClickListener;

public class RGBLightAdapter extends RecyclerView.Adapter<RGBLightAdapter.KeyHolder> {
    /** Key names and labels of the small remote (model "1"). */
    private static final String[][] SMALL = {
            {"power", "开关"}, {"zoomplus", "亮度+"}, {"zoomminus", "亮度-"}, {"white", "白"},
            {"red", "红"}, {"green", "绿"}, {"blue", "蓝"}, {"orange", "橙"},
            {"lemonYellow", "柠檬黄"}, {"skyBlue", "天蓝"}, {"purple", "紫"}, {"pink", "粉色"},
            {"strobe", "频闪"}, {"jump3", "跳变3"}, {"gradient3", "渐变3"}, {"smoothGradient", "平滑渐变"}};
    /** Key names and labels of the large remote (the other models). */
    private static final String[][] LARGE = {
            {"power", "开"}, {"poweroff", "关"}, {"zoomplus", "亮度+"}, {"zoomminus", "亮度-"},
            {"red", "红"}, {"green", "绿"}, {"blue", "蓝"}, {"white", "白"},
            {"redPlus", "红色+"}, {"greenPlus", "绿色+"}, {"bluePlus", "蓝色+"}, {"auto", "自动调整"},
            {"redLess", "红色-"}, {"greenLess", "绿色-"}, {"blueLess", "蓝色-"}, {"strobe", "频闪"},
            {"vermilion", "朱砂红"}, {"grassGreen", "草绿"}, {"darkBlue", "深蓝"}, {"pink", "粉色"},
            {"orange", "橙"}, {"acidBlue", "湖蓝"}, {"bluishViolet", "蓝紫"}, {"azure", "蔚蓝"},
            {"orangeYellow", "橙黄"}, {"skyBlue", "天蓝"}, {"redPurple", "红紫"}, {"amber", "琥珀"},
            {"jump3", "跳变3"}, {"jump7", "跳变7"}, {"gradient3", "渐变3"}, {"gradient7", "渐变7"},
            {"speedPlus", "速度+"}, {"speedLess", "速度-"}, {"diy1", "DIY1"}, {"diy2", "DIY2"},
            {"diy3", "DIY3"}, {"diy4", "DIY4"}, {"diy5", "DIY5"}, {"diy6", "DIY6"}};

    private final Context mContext;
    private final String[][] mKeys;
    private final boolean isLearn;
    private OnRecyclerNameClickListener mOnItemClickListener;

    public RGBLightAdapter(Context context, String deviceModel, boolean isLearn) {
        mContext = context;
        mKeys = "1".equals(deviceModel) ? SMALL : LARGE;
        this.isLearn = isLearn;
    }

    public void setmOnItemClickListener(OnRecyclerNameClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public KeyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KeyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rgb_key, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull KeyHolder holder, int position) {
        holder.key.setText(mKeys[position][1]);
        holder.key.setBackgroundResource(isLearn ? R.color.z1_398dee : R.color.z1_f0f0fa);
        holder.key.setTextColor(mContext.getResources().getColor(isLearn ? R.color.z1_ffffff : R.color.z1_333333));
        holder.key.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, mKeys[at][0]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mKeys.length;
    }

    static class KeyHolder extends RecyclerView.ViewHolder {
        final TextView key;

        KeyHolder(View view) {
            super(view);
            key = view.findViewById(R.id.tv_rgb_key);
        }
    }
}
