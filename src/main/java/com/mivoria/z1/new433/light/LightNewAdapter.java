/*
 * Lists a gateway's smart-switch lights for LightNewActivity: one row per switch panel, holding a
 * line for each light of that panel (its way number and room). In the normal mode a line offers
 * the on and off buttons and the voice-control switch; in the delete mode only a delete button;
 * in the relocate mode (setIsLearn) a tap on the line asks to change the light's room. Every tap
 * goes to the OnItemLightClickListener with the panel row and the light's index in it.
 */
package com.mivoria.z1.new433.light;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.LightDetaiEntity;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class LightNewAdapter extends RecyclerView.Adapter<LightNewAdapter.PanelHolder> {

    /**
     * Taps on a light line. onLearnLightClick: tag 1 switches the light on, 0 off.
     * onLightDeleteClick: the delete button. onVoiceClick: tag 1 asks to turn voice control
     * on, 2 to turn it off, 3 to change the light's room.
     */
    public interface OnItemLightClickListener {
        void onLearnLightClick(int position, int learnLightTag, int childPostion);

        void onLightDeleteClick(int position, int childPostion);

        void onVoiceClick(int position, int voiceControlTag, int childPostion);
    }

    private final Context mContext;
    /** The activity's own list, read at each bind: one inner list per panel. */
    private final List<List<LightDetaiEntity>> mDatas;
    private boolean isLearn;
    private boolean isDelete;
    private OnItemLightClickListener mListener;

    public LightNewAdapter(Context context, List<List<LightDetaiEntity>> datas, boolean isLearn, boolean isDelete) {
        this.mContext = context;
        this.mDatas = datas;
        this.isLearn = isLearn;
        this.isDelete = isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsLearn(boolean isLearn) {
        this.isLearn = isLearn;
    }

    public void setOnItemLightClickListener(OnItemLightClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public PanelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PanelHolder(LayoutInflater.from(mContext).inflate(R.layout.item_light_new, parent, false));
    }

    @Override
    public void onBindViewHolder(PanelHolder holder, int position) {
        holder.children.removeAllViews();
        List<LightDetaiEntity> lights = mDatas.get(position);
        for (int i = 0; i < lights.size(); i++) {
            holder.children.addView(childView(holder.children, lights.get(i), position, i));
        }
    }

    private View childView(ViewGroup parent, LightDetaiEntity light, final int position, final int child) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_light_new_child, parent, false);
        ((TextView) view.findViewById(R.id.tv_light_name)).setText(mContext.getString(R.string.light_new_way, child + 1));
        ((TextView) view.findViewById(R.id.tv_light_position)).setText(AddressNameUtil.getAddressName(light.getAddressId()));
        TextView on = view.findViewById(R.id.tv_light_on);
        TextView off = view.findViewById(R.id.tv_light_off);
        TextView voice = view.findViewById(R.id.tv_light_voice);
        TextView delete = view.findViewById(R.id.tv_light_delete);
        final boolean voiceOn = "1".equals(light.getVoiceFlag());
        voice.setText(voiceOn ? R.string.light_new_voice_on : R.string.light_new_voice_off);
        voice.setTextColor(mContext.getResources().getColor(voiceOn ? R.color.z1_398dee : R.color.z1_999999));

        boolean normal = !isDelete && !isLearn;
        on.setVisibility(normal ? View.VISIBLE : View.GONE);
        off.setVisibility(normal ? View.VISIBLE : View.GONE);
        voice.setVisibility(normal ? View.VISIBLE : View.GONE);
        delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);

        on.setOnClickListener(v -> {
            if (mListener != null) mListener.onLearnLightClick(position, 1, child);
        });
        off.setOnClickListener(v -> {
            if (mListener != null) mListener.onLearnLightClick(position, 0, child);
        });
        voice.setOnClickListener(v -> {
            if (mListener != null) mListener.onVoiceClick(position, voiceOn ? 2 : 1, child);
        });
        delete.setOnClickListener(v -> {
            if (mListener != null) mListener.onLightDeleteClick(position, child);
        });
        if (isLearn) {
            view.setOnClickListener(v -> {
                if (mListener != null) mListener.onVoiceClick(position, 3, child);
            });
        }
        return view;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class PanelHolder extends RecyclerView.ViewHolder {
        final LinearLayout children;

        PanelHolder(View itemView) {
            super(itemView);
            children = itemView.findViewById(R.id.ll_light_children);
        }
    }
}
