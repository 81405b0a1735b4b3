/*
 * Binds the preset scene-mode list to rows and appends one extra custom-mode row after the last
 * item. Each preset row's icon comes from a themed URL looked up by its code, falling back to the
 * item's own icon. Clicks go to a single OnRecyclerListener together with the row position: the
 * activate label reports taps on every row, while the row background only reports taps on the
 * custom row.
 */
package com.mivoria.z1.version5.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerListener;
import com.mivoria.z1.utils.AddressNameUtil;

import java.util.List;

public class ModelActiveAdapter extends RecyclerView.Adapter<ModelActiveAdapter.MessageViewHolder> {
    /**
     * The same list instance the activity owns, so its edits appear here after a notify call.
     */
    private List<TimeSetEntity.DataBean> mDataBeans;
    private Context mContext;
    private List<String> photos = null;

    public ModelActiveAdapter(Context context , List<TimeSetEntity.DataBean> mDataBeans ) {
        this.mDataBeans = mDataBeans;
        this.mContext = context;
    }
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int attachToRoot) {
        View views = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model_active,parent,false);
        MessageViewHolder holder=new MessageViewHolder(views);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.setViews(holder,position);
    }

    @Override
    public int getItemCount() {
        // One more than the data size, with the last index being the custom row. For example, 4
        // presets give 5 rows and index 4 is the custom entry.
        return mDataBeans !=null? mDataBeans.size()+1:1;
    }
    class MessageViewHolder extends RecyclerView.ViewHolder {
       ImageView mIvModelPic;
       TextView mTvModelName;
       TextView mTvModelStage;
       TextView  onceTimeHome;
       TextView  weekTvHome;
       TextView activeModel;
       RelativeLayout mLlBg;

       public MessageViewHolder(View itemView) {
            super(itemView);
            mIvModelPic = itemView.findViewById(R.id.iv_model_type_pic);
            mTvModelName = itemView.findViewById(R.id.tv_model_name_home);
            mTvModelStage = itemView.findViewById(R.id.tv_model_stage_home);
            onceTimeHome = itemView.findViewById(R.id.tv_once_time_home);
            weekTvHome = itemView.findViewById(R.id.tv_week_home);
           activeModel = itemView.findViewById(R.id.tv_active_model);
            mLlBg = itemView.findViewById(R.id.ll_bg);
        }

        /**
         * The position decides the row kind: a position equal to the data size is the custom row,
         * which shows a fixed label and hides the activate label and the stage and week texts. Any
         * other position shows the preset name and a visible activate label. Visibility is set in
         * both branches because holders are recycled between the two kinds.
         */
        public void setViews(final RecyclerView.ViewHolder holder, final int position) {
            if(position==mDataBeans.size()){
                // Themed icon for the custom row; an empty result falls back to the custom-mode
                // icon in every edition.
                String URL = AddressNameUtil.getThemeIcon("254");
                mIvModelPic.setVisibility(View.VISIBLE);

                if (!URL.isEmpty()) {
                    GlideExts.INSTANCE.load(URL, mIvModelPic);
                } else {
                    mIvModelPic.setImageResource(R.drawable.icon_scene_custom);
                }
                mTvModelName.setText("自定义模式");
                mTvModelStage.setVisibility(View.INVISIBLE);
                onceTimeHome.setVisibility(View.GONE);

                weekTvHome.setVisibility(View.INVISIBLE);
                activeModel.setVisibility(View.INVISIBLE);
            }else {
                mTvModelName.setText(mDataBeans.get(position).getName());
                mTvModelStage.setVisibility(View.INVISIBLE);
                onceTimeHome.setVisibility(View.GONE);

                weekTvHome.setVisibility(View.INVISIBLE);
                activeModel.setVisibility(View.VISIBLE);
                //设置图标
                String URL = AddressNameUtil.getThemeIcon(mDataBeans.get(position).getCode());
                mIvModelPic.setVisibility(View.VISIBLE);
                // The themed URL for the preset code wins; an empty one falls back to the item's
                // own icon.
                if (!URL.isEmpty()) {
                    GlideExts.INSTANCE.load(URL, mIvModelPic);
                } else {
                    GlideExts.INSTANCE.load(mDataBeans.get(position).getIcon(), mIvModelPic);
                }
            }


            //添加点击监听
            activeModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener is attached for every row, including the custom row, where the
                    // label is invisible.
                    if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(v, position);
                    }
                }
            });





            //添加点击监听
            mLlBg.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Background taps only count on the custom row; preset rows are activated
                        // through the label.
                        if(position==mDataBeans.size()){
                            mOnItemClickListener.onClick(v, position );
                        }

                    }
                }
            });
            //添加长按监听
            mLlBg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onLongClick(holder,position);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    private OnRecyclerListener mOnItemClickListener;


    /**
     * Until this is set, the null checks drop every click.
     */
    public void setmOnItemClickListener(OnRecyclerListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }



}
