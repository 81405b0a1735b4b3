/*
 * Binds the house's scene modes to cards. Each card has an icon, a name, an on/off stage text and
 * a schedule line, and an enabled card also holds a nested two-column grid of its exec items
 * through ModelExecAdapter. All clicks go to one OnRecyclerTypeClickListener as (view, position,
 * code), where the code tells the caller what was tapped: -1 for the activate label, 100 for the
 * card or a nested item of type 100, the exec index for type 0, and index+150 for other types.
 * setWeek turns the weekday flags into the schedule text.
 */
package com.mivoria.z1.version5.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.NewSceneEntity;
import com.mivoria.z1.exts.GlideExts;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.AppIdUtil;

import java.util.List;

public class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.MessageViewHolder> {
    private List<NewSceneEntity.DataBean> mDataBeans;
    private Context mContext;
    private List<String> photos = null;

    public ModelAdapter(Context context , List<NewSceneEntity.DataBean> mDataBeans ) {
        this.mDataBeans = mDataBeans;
        this.mContext = context;
    }
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int attachToRoot) {
        View views = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model_type,parent,false);
        MessageViewHolder holder=new MessageViewHolder(views);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.setViews(holder,position);
    }

    @Override
    public int getItemCount() {
        // No extra row here, unlike ModelActiveAdapter; a null list gives an empty grid.
        return mDataBeans !=null? mDataBeans.size():0;
    }
    class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvModelPic;
        TextView mTvModelName;
        TextView mTvModelStage;
        TextView  onceTimeHome;
        TextView  weekTvHome;
        TextView activeModel;
        TextView modelUseless;
        RelativeLayout mLlBg;
        RecyclerView recyclerView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            mIvModelPic = itemView.findViewById(R.id.iv_model_type_pic);
            mTvModelName = itemView.findViewById(R.id.tv_model_name_home);
            mTvModelStage = itemView.findViewById(R.id.tv_model_stage_home);
            onceTimeHome = itemView.findViewById(R.id.tv_once_time_home);
            weekTvHome = itemView.findViewById(R.id.tv_week_home);
           activeModel = itemView.findViewById(R.id.tv_active_model);
           modelUseless = itemView.findViewById(R.id.tv_model_useless);
           mLlBg = itemView.findViewById(R.id.ll_bg);
           recyclerView = itemView.findViewById(R.id. recyclerView);
        }

        /**
         * Every view state is set again on each bind, since holders are recycled between enabled
         * and disabled modes.
         */
        public void setViews(final RecyclerView.ViewHolder holder, final int position) {
            //设置图标
            String URL = AddressNameUtil.getThemeIcon(mDataBeans.get(position).getModelType());
            mIvModelPic.setVisibility(View.VISIBLE);
            // The themed URL for the mode type takes priority; an empty one falls back to the
            // item's own icon.
            if (!URL.isEmpty()) {
                GlideExts.INSTANCE.load(URL, mIvModelPic);
            } else {
                GlideExts.INSTANCE.load(mDataBeans.get(position).getIcon(), mIvModelPic);
            }

            mTvModelName.setText(mDataBeans.get(position).getModelName());
            // A basicSwitch of 0 marks the mode as off: the stage reads closed, the activate label
            // and nested grid are hidden and the disabled label shows. Any other value reverses
            // all four.
            if(mDataBeans.get(position).getBasicSwitch()==0){
                mTvModelStage.setText(R.string.timing_close);
                activeModel.setVisibility(View.INVISIBLE);
                modelUseless.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else {
                mTvModelStage.setText(R.string.timing_open);
                activeModel.setVisibility(View.VISIBLE);
                modelUseless.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                if(AppIdUtil.isChuangWei(  )
                        ){
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext,2));
                }else {

                    recyclerView.setLayoutManager(new GridLayoutManager(mContext,2));
                }

                // A fresh ModelExecAdapter and layout manager are created each time an enabled
                // mode is bound.
                ModelExecAdapter adapter = new ModelExecAdapter(mContext, mDataBeans.get(position).getModeExecs());
                recyclerView.setAdapter(adapter);
                adapter.setmOnItemClickListener(new OnRecyclerTypeClickListener() {
                    @Override
                    public void onClick(View view, int index, int type) {
                        // Translates the nested callback into the outer code so one listener can
                        // tell the cases apart. For example, exec index 2 reports 2 with type 0
                        // and 152 with type 3, and type 100 reports 100 whatever the index.
                        if(type==100){
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(view, position,100);
                        }
                        }else if(type==0){
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onClick(view, position,index);
                            }
                        }else {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onClick(view, position,index+150);
                            }
                        }

                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder holder, int position) {

                    }
                });
            }
            // The schedule line is blanked when the mode is off or openFlag is 0. Otherwise it
            // shows execTime, if present, and the weekday text from setWeek.
            onceTimeHome.setText("");
            if(mDataBeans.get(position).getBasicSwitch()==0||mDataBeans.get(position).getOpenFlag()==0){
                if(mDataBeans.get(position).getExecTime()!=null){
                    onceTimeHome.setText("");
                }
                weekTvHome.setText("");
            }else {
                //设置定时设置
                if(mDataBeans.get(position).getExecTime()!=null){
                    onceTimeHome.setText(mDataBeans.get(position).getExecTime());
                }

                setWeek(mDataBeans.get(position),weekTvHome);
            }



            //添加点击监听
            activeModel.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position,-1);
                    }
                }
            });






            //添加点击监听
            mLlBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // A tap on the card reports 100, the same code as a nested item of type
                        // 100.
                        mOnItemClickListener.onClick(v, position,100);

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

    private OnRecyclerTypeClickListener mOnItemClickListener;


    /**
     * Until this is set, the null checks drop every click.
     */
    public void setmOnItemClickListener(OnRecyclerTypeClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * With onceFlag 0 and weekNum1 present, appends the localized day name for each weekNum flag
     * equal to "1", in Monday-to-Sunday order and with no separator. For example, flags
     * 1,0,1,0,0,0,0 give the Monday and Wednesday names joined together. If weekNum1 is null, the
     * text view is left unchanged. Any nonzero onceFlag shows the once-only string instead.
     */
    private void setWeek(NewSceneEntity.DataBean objEntity, TextView weekTv){
        String weekName="";


        if(objEntity.getOnceFlag()==0){
            if(objEntity.getWeekNum1()!=null){
                if(objEntity.getWeekNum1().equals("1")){
                    weekName=weekName+mContext.getString(R.string.Monday);
                }

                if(objEntity.getWeekNum2().equals("1")){
                    weekName=weekName+mContext.getString(R.string.Tuesday);
                }

                if(objEntity.getWeekNum3().equals("1")){
                    weekName=weekName+mContext.getString(R.string.Wednesday);
                }

                if(objEntity.getWeekNum4().equals("1")){
                    weekName=weekName+mContext.getString(R.string.Thursday);
                }

                if(objEntity.getWeekNum5().equals("1")){
                    weekName=weekName+mContext.getString(R.string.Friday);
                }

                if(objEntity.getWeekNum6().equals("1")){
                    weekName=weekName+mContext.getString(R.string.Saturday);
                }

                if(objEntity.getWeekNum7().equals("1")){
                    weekName=weekName+mContext.getString(R.string.Sunday);
                }
                weekTv.setText(weekName);
            }

        }else {
            weekTv.setText(R.string.once_time);
        }
    }

}
